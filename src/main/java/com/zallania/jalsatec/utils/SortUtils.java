/*
 * Holds a set of shared, stateless Comparator constants that sort the app's entities and strings.
 * Callers pass them to sorting calls such as Collections.sort or List.sort. Each comparator checks
 * its keys in a fixed order and returns as soon as one key differs. Flags come first, written as
 * (e2 flag ? 1 : 0) - (e1 flag ? 1 : 0), so flagged items go ahead. Numbers or ranks come next,
 * and text comes last after trim and toLowerCase, sometimes passed through PinyinHelper.toPinyin.
 * The returned values such as 2, -5 or 10 vary, but callers that follow the Comparator contract
 * use only their sign. A few comparators read static state at compare time (Constants,
 * ChatActivity fields), so the same input can sort differently as that state changes.
 */
package com.zallania.jalsatec.utils;

import android.annotation.SuppressLint;

import model.CheckInOption;
import logging.Logger;

import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.android.mobile_emergency.app.entity.ContactInfo;
import com.zallania.android.mobile_emergency.app.entity.ReportInfo;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.jalsatec.CollaborativeReport.Entity.Assignee;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.AlertType;
import com.zallania.jalsatec.entity.Notification2;
import com.zallania.jalsatec.entity.TreeNode;
import com.zallania.jalsatec.entity.PlaceInfo;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.entity.EventInfo;
import com.zallania.jalsatec.entity.DataPoint;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.MuterPointEntity;
import com.zallania.jalsatec.entity.MenuItemConfig;
import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.entity.TextPair;
import com.zallania.jalsatec.entity.LocationInfo2;
import com.zallania.jalsatec.entity.FastAlertInfo;
import com.zallania.jalsatec.entity.AttachmentInfo2;
import com.zallania.jalsatec.entity.PlaceInfo2;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.mustering.entity.MusterPoint;

import java.util.Comparator;

/**
 * Has no instance state; every member is a public static final comparator, so the instances are
 * created once when the class loads and are shared across all callers and threads.
 */
public class SortUtils {
    /**
     * Sorts muster points by ascending sort order. It uses < and > rather than subtraction, and
     * equal orders return 0, so a stable sort keeps such points in their input order.
     */
    public static final Comparator<MusterPoint> musterPointSort = new Comparator<MusterPoint>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(MusterPoint e1, MusterPoint e2) {
            return e1.getSortOrder()>e2.getSortOrder() ? 1 : (e1.getSortOrder()<e2.getSortOrder() ? -1 : 0);
        }
    };

    /**
     * Puts checked muster points ahead of unchecked ones, then sorts each group by ascending sort
     * order.
     */
    public static final Comparator<MusterPoint> musterStartedMessageOptionComparator = new Comparator<MusterPoint>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(MusterPoint e1, MusterPoint e2) {
            int temp = 0;
            // With e1 checked and e2 unchecked, temp is 0 - 1 = -1 and the method returns -1, so
            // e1 comes first. With both checked or both unchecked, temp is 0 and the sort order
            // decides.
            temp = (e2.isChecked() ? 1 : 0) - (e1.isChecked() ? 1 : 0);

            if (temp != 0) {
                return temp > 0 ? 2 : -1;
            }

            // The sort order values are subtracted as ints. A positive difference means e1 has the
            // larger order and goes after e2; for orders 3 and 7, temp is -4 and the method
            // returns -2.
            temp = e1.getSortOrder() - e2.getSortOrder();
            if (temp != 0) {
                return temp > 0 ? 1 : -2;
            }

            return temp;
        }
    };

    /**
     * Gives check-in options the same two-key order that musterStartedMessageOptionComparator
     * gives muster points: checked options first, then ascending sort order.
     */
    public static final Comparator<CheckInOption> checkInStartedMessageOptionComparator = new Comparator<CheckInOption>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(CheckInOption e1, CheckInOption e2) {
            int temp = 0;
            temp = (e2.isChecked() ? 1 : 0) - (e1.isChecked() ? 1 : 0);

            if (temp != 0) {
                return temp > 0 ? 2 : -1;
            }

            temp = e1.getSortOrder() - e2.getSortOrder();
            if (temp != 0) {
                return temp > 0 ? 1 : -2;
            }

            return temp;
        }
    };

    /**
     * Sorts check-in options by ascending sort order alone. The checked state is ignored, unlike
     * checkInStartedMessageOptionComparator.
     */
    public static final Comparator<CheckInOption> checkInOptionComparator = new Comparator<CheckInOption>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(CheckInOption e1, CheckInOption e2) {
            return e1.getSortOrder()>e2.getSortOrder() ? 1 : (e1.getSortOrder()<e2.getSortOrder() ? -1 : 0);
        }
    };

    /**
     * Sorts map tile data points by descending minimum zoom. For min zooms 12 and 8, 12 < 8 is
     * false and 12 > 8 is true, so the method returns -1 and the zoom-12 point comes first.
     */
    public static final Comparator<DataPoint> mbtilesMinZoomComparator = new Comparator<DataPoint>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(DataPoint e1, DataPoint e2) {
            return e1.getMinZoom()<e2.getMinZoom() ? 1 : (e1.getMinZoom()>e2.getMinZoom() ? -1 : 0);
        }
    };

    /**
     * Sorts places by ascending accuracy value, so the smallest accuracy number comes first. Equal
     * accuracies return 0.
     */
    public static final Comparator<PlaceInfo2> PlaceEntityAccuracyComparator = new Comparator<PlaceInfo2>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(PlaceInfo2 e1, PlaceInfo2 e2) {
            return e1.getAccuracy()>e2.getAccuracy() ? 1 : (e1.getAccuracy()<e2.getAccuracy() ? -1 : 0);
        }
    };

    /**
     * Sorts by name, ascending and case-insensitive, after trimming. getName() is dereferenced
     * directly, so a null name throws NullPointerException out of the sort.
     */
    public static final Comparator<LocationInfo2> courseComparator = new Comparator<LocationInfo2>() {
        @Override
        public int compare(LocationInfo2 e1, LocationInfo2 e2) {
            int temp=0;
            String char1 = e1.getName().trim().toLowerCase();
            String char2 = e2.getName().trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 2 : -1;
            }
            return temp;
        }
    };

    /**
     * Sorts reunify sites by trimmed, lower-cased name in ascending order. A null name throws
     * NullPointerException because trim() is called on it directly.
     */
    public static final Comparator<PlaceInfo> reunifySitesComparator = new Comparator<PlaceInfo>() {
        @Override
        public int compare(PlaceInfo e1, PlaceInfo e2) {
            int temp=0;
            String char1 = e1.getName().trim().toLowerCase();

            String char2 = e2.getName().trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 2 : -1;
            }
            return temp;
        }

    };
    /**
     * Sorts muster users newest time first, then by last name, then by first name. The names are
     * compared trimmed and case-insensitive.
     */
    public static final Comparator<MusterUser> musterUserComparator = new Comparator<MusterUser>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(MusterUser e1, MusterUser e2) {
            long temp=0;
            // The subtraction is e2 minus e1, which reverses the order. For e1.getTime() = 100 and
            // e2.getTime() = 200, temp is 100 and the method returns 4, so e2 (the later time)
            // comes first.
            temp=(e2.getTime() - e1.getTime());
            if (temp!=0){
                return temp>0?4:-1;
            }
            // The "" + prefix turns a null last name into the text "null", so null names sort as
            // that word instead of throwing.
            temp = ((""+e1.getLastName()).trim().toLowerCase().compareTo(("" + e2.getLastName()).trim().toLowerCase()));
            if (temp != 0) {
                return temp > 0 ? 3 : -2;
            }
            temp = (("" + e1.getFirstName()).trim().toLowerCase().compareTo(("" + e2.getFirstName()).trim().toLowerCase()));

            if (temp != 0) {
                return temp > 0 ? 2 : -3;
            }
            // temp is 0 at this point, because every earlier non-zero key has already returned.
            return (int)temp;
        }
    };

    /**
     * Sorts attachment items by ascending sort order, using explicit comparisons so equal orders
     * return 0.
     */
    public static final Comparator<AttachmentInfo2> orgItemComparator = new Comparator<AttachmentInfo2>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(AttachmentInfo2 e1, AttachmentInfo2 e2) {
            return e1.getSortOrder() > e2.getSortOrder() ? 1 : (e1.getSortOrder() < e2.getSortOrder() ? -1 : 0);
        }
    };
    /**
     * Sorts menu items by their channel id read as a number, ascending.
     */
    public static final Comparator<MenuItemConfig> channelComparator = new Comparator<MenuItemConfig>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(MenuItemConfig e1, MenuItemConfig e2) {
            long temp=0;
            long id1=0;
            // Long.parseLong throws NumberFormatException for a null or non-numeric id. The
            // exception is swallowed and the id stays 0, so for ids "abc" and "5", temp is 0 - 5
            // and "abc" comes first.
            try{
                id1=Long.parseLong(e1.getChannelId());
            }catch (Exception ignored){}
            long id2=0;
            try{
                id2=Long.parseLong(e2.getChannelId());
            }catch (Exception ignored){}
            temp = id1-id2;
            if(temp==0){
                return 0;
            }else{
                return temp>0?1:-5;
            }
        }
    };

    /**
     * Sorts category nodes by floor number, highest first, then by name. Names that cannot be read
     * as a floor share the key -1000, so they go after every parsed floor above -1000.
     */
    public static final Comparator<CategoryNode> resourceMapSort = new Comparator<CategoryNode>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(CategoryNode e1, CategoryNode e2) {
            int temp=0;

            // "3f" is floor 3, "b1" becomes -1 (basement); anything else counts as -1000
            int a=-1000;
            int b=-1000;
            try{
                // Any name containing "f" takes the first branch, even if it also contains "b".
                // For "cafe", removing "f" gives "cae", parseInt throws, and the catch leaves
                // -1000. If neither letter appears, a keeps its initial -1000.
                if(e1.getName().toLowerCase().contains("f")){
                    a=Integer.parseInt(e1.getName().toLowerCase().replace("f",""));
                }else if(e1.getName().toLowerCase().contains("b")){
                    a=Integer.parseInt(e1.getName().toLowerCase().replace("b","-"));
                }
            }catch (Exception e){
                e.printStackTrace();
                a=-1000;
            }
            try{
                // e2 is parsed the same way. The catch does not reset b, but b is assigned only
                // after parseInt succeeds, so a failed parse still leaves b at -1000.
                if(e2.getName().toLowerCase().contains("f")){
                    b=Integer.parseInt(e2.getName().toLowerCase().replace("f",""));
                }else if(e2.getName().toLowerCase().contains("b")){
                    b=Integer.parseInt(e2.getName().toLowerCase().replace("b","-"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // b - a puts the larger floor first. For "3f" and "b1", a = 3 and b = -1, so temp is
            // -4 and the method returns -1, placing "3f" ahead of "b1".
            temp=b-a;
            if(temp!=0){
                return temp>0?2:-1;
            }else{
                // Reached when both floor keys are equal, for example "3f" and "3F", or two
                // unparsable names both at -1000. The name, trimmed and lower-cased, then breaks
                // the tie.
                String char1 = ("" + e1.getName()).trim().toLowerCase();

                String char2 = ("" + e2.getName()).trim().toLowerCase();
                temp = (char1.compareTo(char2));
                if (temp != 0) {
                    return temp > 0 ? 1 : -2;
                }
            }
            return temp;
        }
    };

    /**
     * Sorts category nodes by their code, trimmed and case-insensitive, ascending. A null code
     * compares as the text "null".
     */
    public static final Comparator<CategoryNode> mapBuildingNameSort = new Comparator<CategoryNode>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(CategoryNode e1, CategoryNode e2) {
            int temp=0;
            String char1 = ("" + e1.getCode()).trim().toLowerCase();
            String char2 = ("" + e2.getCode()).trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 1 : -2;
            }
            return temp;
        }

    };

    /**
     * Sorts file nodes by category name, case-insensitive and ascending. A null category name
     * sorts as "null".
     */
    public static final Comparator<FileNode> docCategoryNameSort = new Comparator<FileNode>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(FileNode e1, FileNode e2) {
            int temp=0;
            String char1 = ("" + e1.getCategoryName()).trim().toLowerCase();
            String char2 = ("" + e2.getCategoryName()).trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 1 : -2;
            }
            return temp;
        }
    };

    /**
     * Sorts file nodes by file name, case-insensitive and ascending. A null file name sorts as
     * "null".
     */
    public static final Comparator<FileNode> docFileNameSort = new Comparator<FileNode>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(FileNode e1, FileNode e2) {
            int temp=0;
            String char1 = ("" + e1.getFileName()).trim().toLowerCase();
            String char2 = ("" + e2.getFileName()).trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 1 : -2;
            }
            return temp;
        }
    };

    /**
     * Sorts places by ascending distance. The difference of the two distances is cast to int, and
     * only its sign decides the result.
     */
    public static final Comparator<PlaceInfo2> PlaceEntityComparator = new Comparator<PlaceInfo2>() {
        @Override
        public int compare(PlaceInfo2 e1, PlaceInfo2 e2) {
            int temp=0;
            temp = (int)(e1.getDistance() - e2.getDistance());
            if (temp != 0) {
                return temp > 0 ? 2 : -1;
            }
            return temp;
        }
    };
    /**
     * Sorts subtasks by ascending sequence number, using the difference held in a long. Equal
     * sequence numbers return 0.
     */
    public static final Comparator<SubTask> SubTaskEntitySeqSortComparator = new Comparator<SubTask>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(SubTask e1, SubTask e2) {
            long temp=0;
            temp=(e1.getSeq()-e2.getSeq());
            if(temp!=0){
                return temp>0?2:-1;
            }else{
                return 0;
            }
        }
    };
    /**
     * Sorts assignees by trimmed, lower-cased name, ascending. A null name throws
     * NullPointerException.
     */
    public static final Comparator<Assignee> subTaskTemplateEntityComparator = new Comparator<Assignee>() {
        @Override
        public int compare(Assignee e1, Assignee e2) {
            int temp = 0;
            String char1 = e1.getName().trim().toLowerCase();

            String char2 = e2.getName().trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 2 : -1;
            }
            return temp;
        }
    };
    /**
     * Puts contacts whose short number equals Constants.shortNum first, then sorts by name. The
     * Constants value is read on each comparison.
     */
    public static final Comparator<SchoolContact> taskMAssigneesSort = new Comparator<SchoolContact>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(SchoolContact e1, SchoolContact e2) {
            int temp = 0;

            // Constants.shortNum is turned into text with "" + and compared with equals. A null
            // getShortNum() throws NullPointerException. When e2 matches and e1 does not, temp is
            // 1 and the method returns 2, so e2 comes first.
            temp = (e2.getShortNum().equals("" + Constants.shortNum) ? 1 : 0) - (e1.getShortNum().equals("" + Constants.shortNum) ? 1 : 0);
            if (temp != 0) {
                return temp > 0 ? 2 : -1;
            }
            String char1 = ("" + e1.getName()).trim().toLowerCase();
            String char2 = ("" + e2.getName()).trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 1 : -2;
            }
            return temp;
        }
    };
    /**
     * Sorts text pairs by the PinyinHelper.toPinyin form of their name, trimmed and lower-cased. A
     * null result compares as "null" because of the "" + prefix.
     */
    public static final Comparator<TextPair> countryNameSort = new Comparator<TextPair>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(TextPair e1, TextPair e2) {
            int temp=0;
            String char1 = ("" + PinyinHelper.toPinyin(e1.getName())).trim().toLowerCase();
            String char2 = ("" + PinyinHelper.toPinyin(e2.getName())).trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 1 : -2;
            }
            return temp;
        }
    };
    /**
     * Sorts alert records by grade: numeric grades by value, then grades of equal value or
     * non-numeric grades by their text.
     */
    public static final Comparator<AlertRecord> REUNIFICATION_SORT_BY_GRADE = new Comparator<AlertRecord>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(AlertRecord e1, AlertRecord e2) {
            long temp = 0;
            // numeric grades sort ahead of non-numeric ones
            long a = 0;
            int isNumber1 = 0;
            try {
                // Only NumberFormatException is caught here. A null grade makes trim() throw
                // NullPointerException, which escapes the comparator. Every non-numeric grade
                // prints a stack trace on every comparison it takes part in.
                a = Long.parseLong(e1.getGrade().trim());
                isNumber1 = 1;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            long b = 0;
            int isNumber2 = 0;
            try {
                b = Long.parseLong(e2.getGrade().trim());
                isNumber2 = 1;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // When e1's grade is numeric and e2's is not, temp is 0 - 1 = -1 and the method
            // returns -1, so the numeric grade goes first.
            temp = isNumber2 - isNumber1;
            if (temp != 0) {
                return temp > 0 ? 3 : -1;
            }
            // Grades are compared by value, not as text. For "2" and "10", temp is 2 - 10 = -8 and
            // the method returns -2, so grade 2 comes before grade 10. Two non-numeric grades both
            // have 0 here and fall through.
            temp = a - b;
            if (temp != 0) {
                return temp > 0 ? 2 : -2;
            }
            // Breaks ties between grades of equal value, such as "07" and "7", and orders two
            // non-numeric grades. The grades are compared as trimmed, lower-cased text, so "07"
            // comes before "7".
            temp = (("" + e1.getGrade()).trim().toLowerCase().compareTo(("" + e2.getGrade()).trim().toLowerCase()));
            if (temp != 0) {
                return temp > 0 ? 1 : -3;
            }
            return 0;
        }
    };
    /**
     * Applies the grade ordering of REUNIFICATION_SORT_BY_GRADE to school contacts: numeric grades
     * first, then by value, then by text. A null grade throws NullPointerException past the
     * NumberFormatException catch.
     */
    public static final Comparator<SchoolContact> ROSTER_SORT_BY_GRADE = new Comparator<SchoolContact>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(SchoolContact e1, SchoolContact e2) {
            long temp = 0;
            // numeric grades sort ahead of non-numeric ones
            long a = 0;
            int isNumber1 = 0;
            try {
                a = Long.parseLong(e1.getGrade().trim());
                isNumber1 = 1;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            long b = 0;
            int isNumber2 = 0;
            try {
                b = Long.parseLong(e2.getGrade().trim());
                isNumber2 = 1;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // A positive value means only e2's grade parsed as a number, so e2 goes first and the
            // method returns 3.
            temp = isNumber2 - isNumber1;
            if (temp != 0) {
                return temp > 0 ? 3 : -1;
            }
            temp = a - b;
            if (temp != 0) {
                return temp > 0 ? 2 : -2;
            }
            temp = (("" + e1.getGrade()).trim().toLowerCase().compareTo(("" + e2.getGrade()).trim().toLowerCase()));
            if (temp != 0) {
                return temp > 0 ? 1 : -3;
            }
            return 0;
        }
    };
    /**
     * Sorts event infos by trimmed, lower-cased name, ascending. A null name throws
     * NullPointerException.
     */
    public static final Comparator<EventInfo> alertLocationEntityComparator = new Comparator<EventInfo>() {
        @Override
        public int compare(EventInfo e1, EventInfo e2) {
            int temp = 0;
            String char1 = e1.getName().trim().toLowerCase();
            String char2 = e2.getName().trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 2 : -1;
            }
            return temp;
        }
    };
    /**
     * Sorts notification entries, such as sound choices, by trimmed, case-insensitive name,
     * ascending.
     */
    public static final Comparator<Notification2> customAlertSoundComparator = new Comparator<Notification2>() {
        @Override
        public int compare(Notification2 e1, Notification2 e2) {
            int temp = 0;
            String char1 = e1.getName().trim().toLowerCase();
            String char2 = e2.getName().trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 2 : -1;
            }
            return temp;
        }
    };
    /**
     * Sorts alert types by trimmed, lower-cased name, ascending. getName() must not return null.
     */
    public static final Comparator<AlertType> alertTypeComparator = new Comparator<AlertType>() {
        @Override
        public int compare(AlertType e1, AlertType e2) {
            int temp = 0;
            String char1 = e1.getName().trim().toLowerCase();
            String char2 = e2.getName().trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 2 : -1;
            }
            return temp;
        }
    };
    /**
     * Sorts fast alert entries by name alone. fastAlertEntityComparator sorts the same type by
     * order, item presence and name.
     */
    public static final Comparator<FastAlertInfo> fastAlertTypeComparator = new Comparator<FastAlertInfo>() {
        @Override
        public int compare(FastAlertInfo e1, FastAlertInfo e2) {
            int temp = 0;
            String char1 = e1.getName().trim().toLowerCase();
            String char2 = e2.getName().trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 2 : -1;
            }
            return temp;
        }
    };
    /**
     * Sorts messages by ascending notice id. Any exception thrown while reading the ids is printed
     * and the pair is treated as equal.
     */
    public static final Comparator<MessageEntity> messageEntityComparatorByNoticeId = new Comparator<MessageEntity>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(MessageEntity e1, MessageEntity e2) {
            int temp=0;
            try {
                long diff = e1.getNoticeId() - e2.getNoticeId();
                if(diff != 0){
                    return diff > 0 ? 1 : -5;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return temp;
        }
    };
    /**
     * Sorts groups by trimmed, lower-cased group name, ascending. A null group name sorts as
     * "null".
     */
    public static final Comparator<GroupEntity> groupNameSort = new Comparator<GroupEntity>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(GroupEntity e1, GroupEntity e2) {
            int temp=0;
            String char1 = ("" + e1.getGroupName()).trim().toLowerCase();
            String char2 = ("" + e2.getGroupName()).trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 1 : -2;
            }
            return temp;
        }
    };
    /**
     * Sorts plain strings case-insensitively after trimming. A null element is turned into the
     * text "null" rather than throwing.
     */
    public static final Comparator<String> stringNameSort = new Comparator<String>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(String e1, String e2) {
            int temp=0;
            String char1 = ("" + e1).trim().toLowerCase();
            String char2 = ("" + e2).trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 1 : -2;
            }
            return temp;
        }
    };
    /**
     * Puts the group whose id matches ChatActivity.currentGroup2 first, then sorts the rest by
     * group name. The static field is read on every comparison, so the result depends on which
     * group is current when the sort runs.
     */
    public static final Comparator<GroupEntity> broadcastAlertGroupSort = new Comparator<GroupEntity>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(GroupEntity e1, GroupEntity e2) {
            int temp = 0;

            // When currentGroup2 is null both flags are 0, so no group is lifted and the order
            // comes from the names alone.
            temp = (ChatActivity.currentGroup2 != null && e2.getGroupId() == ChatActivity.currentGroup2.getGroupId() ? 1 : 0) - (ChatActivity.currentGroup2 != null && e1.getGroupId() == ChatActivity.currentGroup2.getGroupId() ? 1 : 0);
            if (temp != 0) {
                return temp > 0 ? 2 : -1;
            }

            String char1 = ("" + e1.getGroupName()).trim().toLowerCase();
            String char2 = ("" + e2.getGroupName()).trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 1 : -2;
            }
            return temp;
        }
    };

    /**
     * Sorts strings by their PinyinHelper.toPinyin form, trimmed and lower-cased. Unlike
     * stringNameSort, the result of toPinyin is used directly, with no "" + guard.
     */
    public static final Comparator<String> StringComparator = new Comparator<String>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(String e1, String e2) {
            int temp=0;
            String char1 = PinyinHelper.toPinyin(e1).trim().toLowerCase();
            String char2 = PinyinHelper.toPinyin(e2).trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 2 : -1;
            }
            return temp;
        }
    };

    /**
     * Sorts groups by the PinyinHelper.toPinyin form of their type name. Appending "" first passes
     * a null type name in as the text "null".
     */
    public static final Comparator<GroupInfo2> tipTypeNameComparator = new Comparator<GroupInfo2>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(GroupInfo2 e1, GroupInfo2 e2) {
            int temp = 0;
            String char1 = PinyinHelper.toPinyin(e1.getTypeName() + "").trim().toLowerCase();
            String char2 = PinyinHelper.toPinyin(e2.getTypeName() + "").trim().toLowerCase();
            temp = (char1.compareTo(char2));

            if (temp != 0) {
                return temp > 0 ? 1 : -1;
            }

            return temp;
        }
    };

    /**
     * Puts groups with jurisdiction first and then sorts by the toPinyin form of the type name. A
     * group counts as having jurisdiction if getJurisdiction() is 1 or if
     * ChatActivity.memberRoleMap maps its type name to a value whose text is "1".
     */
    public static final Comparator<GroupInfo2> tipListcomparator = new Comparator<GroupInfo2>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(GroupInfo2 e1, GroupInfo2 e2) {
            int temp=0;

            String isJurisdiction1 = "" ;
            try {
                // The key is the type name, lower-cased and trimmed. A missing key gives null +
                // "", which is "null", not "1". Any exception, such as a null type name or map, is
                // swallowed and leaves "".
                isJurisdiction1 = ChatActivity.memberRoleMap.get(e1.getTypeName().toLowerCase().trim())+"";
            }catch (Exception e){}
            String isJurisdiction2 = "" ;
            try {
                isJurisdiction2 = ChatActivity.memberRoleMap.get(e2.getTypeName().toLowerCase().trim())+"";
            }catch (Exception e){}

            // When e2 qualifies and e1 does not, temp is 1 and the method returns 2, so e2 goes
            // first. When both qualify or neither does, the pinyin name decides.
            temp = (e2.getJurisdiction() == 1 || isJurisdiction2.equals("1")? 1 : 0)- (e1.getJurisdiction() == 1 || isJurisdiction1.equals("1")? 1 : 0);

            if (temp != 0) {
                return temp > 0 ? 2 : -4;
            }
            String char1 = PinyinHelper.toPinyin(e1.getTypeName() + "").trim().toLowerCase();
            String char2 = PinyinHelper.toPinyin(e2.getTypeName() + "").trim().toLowerCase();
            temp = (char1.compareTo(char2));

            if (temp != 0) {
                return temp > 0 ? 1 : -5;
            }

            return temp;
        }
    };

    /**
     * Sorts incident details by time, oldest first. The times are held as strings and parsed as
     * longs.
     */
    public static final Comparator<IncidentDetail> safetyNewsComparator = new Comparator<IncidentDetail>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(IncidentDetail e1, IncidentDetail e2) {
            long temp=0;
            // Long.parseLong throws NumberFormatException for a null, empty or non-numeric time.
            // That exception is not caught and ends the sort.
            temp = Long.parseLong(e1.getTime()) - Long.parseLong(e2.getTime());
            if (temp != 0) {
                return temp > 0 ? 1 : -5;
            }
            return 0;
        }
    };

    /**
     * Sorts messages by ascending timestamp. Messages with equal timestamps are then sorted by
     * ascending notice id.
     */
    public static final Comparator<MessageEntity> messageEntityListcomparator = new Comparator<MessageEntity>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(MessageEntity e1, MessageEntity e2) {
            long temp = 0;
            temp = e1.getTimestamp() - e2.getTimestamp();
            if (temp != 0) {
                return temp > 0 ? 2 : -4;
            }

            temp = e1.getNoticeId() - e2.getNoticeId();
            if (temp != 0) {
                return temp > 0 ? 1 : -5;
            }
            return 0;
        }
    };

    /**
     * Sorts boxed doubles in ascending order. Unboxing a null element throws NullPointerException.
     */
    public static final Comparator<Double> doubleComparator = new Comparator<Double>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(Double e1, Double e2) {
            double temp = 0;
            // If either value is NaN, the difference is NaN. NaN != 0 is true and NaN > 0 is
            // false, so the method returns -5.
            temp = e1 - e2;

            if (temp != 0) {
                return temp > 0 ? 1 : -5;
            }
            return 0;
        }
    };

    /**
     * Sorts users by several tiers: user type 0 first. Next come users in
     * Constants.main_building_name, then those whose building is a key in
     * Constants.other_buildings_by_name, then those in Constants.manager_scope_by_name. Last,
     * users are sorted by building name.
     */
    public static final Comparator<com.zallania.jalsatec.entity.UserInfo> vipListComparator = new Comparator<com.zallania.jalsatec.entity.UserInfo>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(com.zallania.jalsatec.entity.UserInfo e1, com.zallania.jalsatec.entity.UserInfo e2) {
            int temp = 0;
            // getBuildingName() must not return null, because equals is called on it directly.
            temp = (e2.getUserType() == 0 ? 1 : 0)- (e1.getUserType() == 0 ? 1 : 0);

            if (temp != 0) {
                return temp > 0 ? 5 : -1;
            }

            // Constants.main_building_name + "" turns a null constant into the text "null" before
            // the comparison. A user in the main building goes ahead of one who is not, and the
            // method returns -2 when e1 is that user.
            temp = (e2.getBuildingName().equals(Constants.main_building_name+"")?1:0)-(e1.getBuildingName().equals(Constants.main_building_name+"")?1:0);
            if (temp != 0) {
                return temp > 0 ? 4 : -2;
            }
            // A building counts as listed when the map lookup returns a non-null value. A building
            // that maps to a null value counts the same as an absent one.
            temp = ((Constants.other_buildings_by_name.get(e2.getBuildingName() + "") == null ? 0 : 1) - (Constants.other_buildings_by_name.get(e1.getBuildingName() + "") == null ? 0 : 1));
            if (temp != 0) {
                return temp > 0 ? 3 : -3;
            }
            temp = ((Constants.manager_scope_by_name.get(e2.getBuildingName() + "") == null ? 0 : 1) - (Constants.manager_scope_by_name.get(e1.getBuildingName() + "") == null ? 0 : 1));
            if (temp != 0) {
                return temp > 0 ? 2 : -4;
            }
            // Reached only when both users tie on all four tiers. The building names are then
            // compared as trimmed, lower-cased text.
            String char1 = (e1.getBuildingName() + "").trim().toLowerCase();
            String char2 = (e2.getBuildingName() + "").trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 1 : -5;
            }
            return 0;
        }
    };


    /**
     * Sorts users by first name followed by last name, passed through PinyinHelper.toPinyin,
     * ascending.
     */
    public static final Comparator<UserInfo> userEntityComparator = new Comparator<UserInfo>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(UserInfo e1, UserInfo e2) {
            int temp = 0;
            String a = "";
            String b = "";
            // a ends up holding getFirstName() whether the name is empty or not, because an empty
            // name is replaced by the same "". A null first name throws NullPointerException at
            // equals.
            if (!e1.getFirstName().equals("")) {
                a = e1.getFirstName();
            }
            if (!e2.getFirstName().equals("")) {
                b = e2.getFirstName();
            }

            // Here the text is lower-cased before toPinyin, not after. First "Ann" and last "Lee"
            // give "annlee". A null last name is appended as "null", so first "Ann" and last null
            // give "annnull".
            String char1 = PinyinHelper.toPinyin((a + e1.getLastName() + "").trim().toLowerCase());
            String char2 = PinyinHelper.toPinyin((b + e2.getLastName() + "").trim().toLowerCase());
            temp = (char1.compareTo(char2));

            if (temp != 0) {
                return temp > 0 ? 1 : -5;
            }

            return temp;
        }
    };

    /**
     * Builds the same first-plus-last key as userEntityComparator and sorts it in reverse
     * alphabetical order.
     */
    public static final Comparator<UserInfo> userEntityComparatorDESC = new Comparator<UserInfo>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(UserInfo e1, UserInfo e2) {
            int temp=0;
            String a = "";
            String b = "";
            if (!e1.getFirstName().equals("")) {
                a = e1.getFirstName();
            }
            if (!e2.getFirstName().equals("")) {
                b = e2.getFirstName();
            }
            String char1 = PinyinHelper.toPinyin((a + e1.getLastName() + "").trim().toLowerCase());
            String char2 = PinyinHelper.toPinyin((b + e2.getLastName() + "").trim().toLowerCase());
            // Comparing char2 to char1 swaps the order, so a name that would come later in
            // userEntityComparator gets a positive result here from the other side and goes first.
            temp = (char2.compareTo(char1));

            if (temp != 0) {
                return temp > 0 ? 1 : -5;
            }
            return temp;
        }
    };

    /**
     * Sorts fast alert entries by ascending order value, then puts entries with a non-empty item
     * list first, then sorts by pinyin name.
     */
    public static final Comparator<FastAlertInfo> fastAlertEntityComparator = new Comparator<FastAlertInfo>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(FastAlertInfo e1, FastAlertInfo e2) {
            int temp = 0;
            temp = e1.getOrder() - e2.getOrder();
            if (temp != 0) {
                return temp > 0 ? 5 : -1;
            }

            // getItems() is dereferenced, so a null list throws NullPointerException. When e1 has
            // items and e2 has none, temp is -1 and the method returns -2, so e1 goes first.
            temp = (e2.getItems().size() > 0?1:0)-(e1.getItems().size() > 0?1:0);
            if (temp != 0) {
                return temp > 0 ? 4 : -2;
            }

            String char1 = PinyinHelper.toPinyin(e1.getName()).trim().toLowerCase();
            String char2 = PinyinHelper.toPinyin(e2.getName()).trim().toLowerCase();
            temp = (char1.compareTo(char2));

            if (temp != 0) {
                return temp > 0 ? 3 : -3;
            }

            return temp;
        }

    };

    /**
     * Sorts floor labels from the highest floor to the lowest, using the same reading of the
     * labels as resourceMapSort.
     */
    public static final Comparator<String> floorComparator = new Comparator<String>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(String e1, String e2) {
            // "3f" is floor 3, "b1" becomes -1 (basement); anything else counts as 0
            int a=0;
            int b=0;

            // There is no try here. A label containing "f" or "b" that does not parse after the
            // replacement, such as "floor", throws NumberFormatException out of the sort.
            if(e1.toLowerCase().contains("f")){
                a=Integer.parseInt(e1.toLowerCase().replace("f",""));
            }else if(e1.toLowerCase().contains("b")){
                a=Integer.parseInt(e1.toLowerCase().replace("b","-"));
            }

            if(e2.toLowerCase().contains("f")){
                b=Integer.parseInt(e2.toLowerCase().replace("f",""));
            }else if(e2.toLowerCase().contains("b")){
                b=Integer.parseInt(e2.toLowerCase().replace("b","-"));
            }
            // The result is descending: for a = 3 and b = -1, a > b, so the method returns -1 and
            // floor 3 comes first. Two labels with neither letter both count as 0 and compare
            // equal.
            return a<b?1:(a>b?-1:0);
        }
    };
    /**
     * Sorts profiles by the PinyinHelper.toPinyin form of their name, trimmed and lower-cased,
     * ascending.
     */
    public static final Comparator<ProfileInfo> memberNameComparator = new Comparator<ProfileInfo>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(ProfileInfo e1, ProfileInfo e2) {
            String name1 = "" ;
            String name2 = "" ;
            name1=e1.getName();
            name2=e2.getName();

            int temp=0;
            String char1 = PinyinHelper.toPinyin(name1).trim().toLowerCase();
            String char2 = PinyinHelper.toPinyin(name2).trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 1 : -5;
            }
            return temp;
        }
    };

    /**
     * Sorts roster contacts by first name joined to last name, each compared through
     * PinyinHelper.toPinyin.
     */
    public static final Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact> rosterFirstNameComparator = new Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e1, com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e2) {
            String name1 = "";
            String name2 = "";
            // The names are joined with no separator, so first "Ann" and last "Lee" give "AnnLee".
            // A null part is appended as "null".
            name1 = e1.getFirstName() + e1.getLastName();
            name2 = e2.getFirstName() + e2.getLastName();

            int temp = 0;
            String char1 = PinyinHelper.toPinyin(name1).trim().toLowerCase();
            String char2 = PinyinHelper.toPinyin(name2).trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 1 : -5;
            }
            return temp;
        }
    };

    /**
     * Sorts roster contacts by last name joined to first name; last "Lee" and first "Ann" give
     * "LeeAnn" before conversion.
     */
    public static final Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact> rosterLastNameComparator = new Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e1, com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e2) {
            String name1 = "";
            String name2 = "";
            name1 = e1.getLastName() + e1.getFirstName();
            name2 = e2.getLastName() + e2.getFirstName();

            int temp = 0;
            String char1 = PinyinHelper.toPinyin(name1).trim().toLowerCase();
            String char2 = PinyinHelper.toPinyin(name2).trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 1 : -5;
            }
            return temp;
        }
    };

    /**
     * Puts group entries ahead of individual contacts. Groups are then sorted by their name and
     * individuals by last name plus first name, all through PinyinHelper.toPinyin.
     */
    public static final Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact> contactLastNameComparator = new Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e1, com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e2) {
            int temp = 0;
            temp = (e2.isGroup() ? 1 : 0) - (e1.isGroup() ? 1 : 0);

            if (temp != 0) {
                return temp > 0 ? 5 : -1;
            }
            String name1 = "", name2 = "";
            // A group has no first or last name in this key; its plain name is used instead, so
            // groups and people are each keyed by one string.
            name1 = e1.isGroup() ? e1.getName() : e1.getLastName() + e1.getFirstName();
            name2 = e2.isGroup() ? e2.getName() : e2.getLastName() + e2.getFirstName();

            String char1 = PinyinHelper.toPinyin(name1).trim().toLowerCase();
            String char2 = PinyinHelper.toPinyin(name2).trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 4 : -2;
            }
            return temp;
        }
    };

    /**
     * Puts groups first like contactLastNameComparator, but keys individuals by first name plus
     * last name. A third key breaks the remaining ties.
     */
    public static final Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact> contactFirstNameComparator = new Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e1, com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e2) {
            int temp = 0;
            temp = (e2.isGroup() ? 1 : 0) - (e1.isGroup() ? 1 : 0);

            if (temp != 0) {
                return temp > 0 ? 5 : -1;
            }

            String name1 = "", name2 = "";
            name1 = e1.isGroup() ? e1.getName() : e1.getFirstName() + e1.getLastName();
            name2 = e2.isGroup() ? e2.getName() : e2.getFirstName() + e2.getLastName();

            String char1 = PinyinHelper.toPinyin(name1).trim().toLowerCase();
            String char2 = PinyinHelper.toPinyin(name2).trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 4 : -2;
            }

            // Used only when the joined keys match. Splitting the same letters differently, as in
            // "Ann"+"Lee" and "An"+"nLee", gives equal joined text, so the last names alone then
            // decide, comparing "Lee" and "nLee" through toPinyin.
            String temp_name1 = "", temp_name2 = "";
            temp_name1 = e1.isGroup() ? e1.getName() : e1.getLastName();
            temp_name2 = e2.isGroup() ? e2.getName() : e2.getLastName();
            char1 = PinyinHelper.toPinyin(temp_name1).trim().toLowerCase();
            char2 = PinyinHelper.toPinyin(temp_name2).trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 3 : -3;
            }
            return temp;
        }
    };

    /**
     * Sorts school contact nodes by the PinyinHelper.toPinyin form of their name, ascending.
     */
    public static final Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact> nodeComparator = new Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e1, com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e2) {
            int temp=0;
            String char1 = PinyinHelper.toPinyin(e1.getName()).trim().toLowerCase();
            String char2 = PinyinHelper.toPinyin(e2.getName()).trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 1 : -5;
            }
            return temp;
        }
    };

    /**
     * Puts individual entries ahead of groups, the reverse of contactLastNameComparator, and then
     * sorts by the pinyin name.
     */
    public static final Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact> checklistActionNodeComparator = new Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e1, com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e2) {
            int temp = 0;
            // The subtraction is e1 minus e2. When e1 is a group and e2 is not, temp is 1 and the
            // method returns 2, so the group goes after.
            temp = (e1.isGroup() ? 1 : 0) - (e2.isGroup() ? 1 : 0);

            if (temp != 0) {
                return temp > 0 ? 2 : -1;
            }

            String char1 = PinyinHelper.toPinyin(e1.getName()).trim().toLowerCase();
            String char2 = PinyinHelper.toPinyin(e2.getName()).trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 1 : -2;
            }
            return temp;
        }
    };
    /**
     * Sorts emergency contact reports by last name, then by first name, both through
     * PinyinHelper.toPinyin.
     */
    public static final Comparator<ReportInfo> emergencyContactLastNameComparator = new Comparator<ReportInfo>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(ReportInfo e1, ReportInfo e2) {
            int temp = 0;
            // Any exception, for example a null result from toPinyin, is printed, and temp is
            // returned as it stands. That is 0 whether the exception came in the first stage or
            // after the last names matched, so the pair counts as equal.
            try {
                String char1 = PinyinHelper.toPinyin(e1.getLastName()).trim().toLowerCase();
                String char2 = PinyinHelper.toPinyin(e2.getLastName()).trim().toLowerCase();
                temp = (char1.compareTo(char2));
                if (temp != 0) {
                    return temp > 0 ? 2 : -1;
                }
                String char3 = PinyinHelper.toPinyin(e1.getFirstName()).trim().toLowerCase();
                String char4 = PinyinHelper.toPinyin(e2.getFirstName()).trim().toLowerCase();
                temp = (char3.compareTo(char4));
                if (temp != 0) {
                    return temp > 0 ? 1 : -2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return temp;
        }
    };

    /**
     * Sorts emergency contact reports by first name, then last name. Exceptions are caught and
     * printed, and the pair is treated as equal.
     */
    public static final Comparator<ReportInfo> emergencyContactFirstNameComparator = new Comparator<ReportInfo>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(ReportInfo e1, ReportInfo e2) {
            int temp = 0;

            try {
                String char1 = PinyinHelper.toPinyin(e1.getFirstName()).trim().toLowerCase();
                String char2 = PinyinHelper.toPinyin(e2.getFirstName()).trim().toLowerCase();
                temp = (char1.compareTo(char2));
                if (temp != 0) {
                    return temp > 0 ? 2 : -1;
                }

                String char3 = PinyinHelper.toPinyin(e1.getLastName()).trim().toLowerCase();
                String char4 = PinyinHelper.toPinyin(e2.getLastName()).trim().toLowerCase();
                temp = (char3.compareTo(char4));
                if (temp != 0) {
                    return temp > 0 ? 1 : -2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return temp;
        }
    };

    /**
     * Sorts student contact infos by last name, then first name, through PinyinHelper.toPinyin. A
     * failure in either stage makes the pair compare equal.
     */
    public static final Comparator<ContactInfo> studentLastNameComparator = new Comparator<ContactInfo>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(ContactInfo e1, ContactInfo e2) {
            int temp = 0;
            try {
                String char1 = PinyinHelper.toPinyin(e1.getLastName()).trim().toLowerCase();
                String char2 = PinyinHelper.toPinyin(e2.getLastName()).trim().toLowerCase();
                temp = (char1.compareTo(char2));
                if (temp != 0) {
                    return temp > 0 ? 2 : -1;
                }
                String char3 = PinyinHelper.toPinyin(e1.getFirstName()).trim().toLowerCase();
                String char4 = PinyinHelper.toPinyin(e2.getFirstName()).trim().toLowerCase();
                temp = (char3.compareTo(char4));
                if (temp != 0) {
                    return temp > 0 ? 1 : -2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return temp;
        }
    };

    /**
     * Sorts student contact infos by first name, then last name. It handles errors the same way as
     * studentLastNameComparator.
     */
    public static final Comparator<ContactInfo> studentFirstNameComparator = new Comparator<ContactInfo>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(ContactInfo e1, ContactInfo e2) {
            int temp = 0;
            try {
                String char1 = PinyinHelper.toPinyin(e1.getFirstName()).trim().toLowerCase();
                String char2 = PinyinHelper.toPinyin(e2.getFirstName()).trim().toLowerCase();
                temp = (char1.compareTo(char2));
                if (temp != 0) {
                    return temp > 0 ? 2 : -1;
                }
                String char3 = PinyinHelper.toPinyin(e1.getLastName()).trim().toLowerCase();
                String char4 = PinyinHelper.toPinyin(e2.getLastName()).trim().toLowerCase();
                temp = (char3.compareTo(char4));
                if (temp != 0) {
                    return temp > 0 ? 1 : -2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return temp;
        }
    };

    /**
     * Ranks emergency contacts by relation: "mother" 4, "father" 3, "parent" 2, and anything else,
     * including null, 1. Higher ranks go first, and contact name breaks ties.
     */
    public static final Comparator<AlertRecord> emergencyContactComparator = new Comparator<AlertRecord>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(AlertRecord e1, AlertRecord e2) {
            String relation1 = e1.getRelation();
            String relation2 = e2.getRelation();
            int relation1counp = 1;
            int relation2counp = 1;

            int temp = 0;
            // The relation is trimmed and lower-cased before the check, so " Mother " counts as
            // mother. A null relation goes straight to the rank-1 branch.
            if (relation1 != null && relation1.trim().toLowerCase().equals("mother")) {
                relation1counp = 4;
            }else if (relation1 != null && relation1.trim().toLowerCase().equals("father")) {
                relation1counp = 3;
            }else if (relation1 != null && relation1.trim().toLowerCase().equals("parent")) {
                relation1counp = 2;
            }else {
                relation1counp = 1;
            }

            if (relation2 != null && relation2.trim().toLowerCase().equals("mother")) {
                relation2counp = 4;
            }else if (relation2 != null && relation2.trim().toLowerCase().equals("father")) {
                relation2counp = 3;
            }else if (relation2 != null && relation2.trim().toLowerCase().equals("parent")) {
                relation2counp = 2;
            }else {
                relation2counp = 1;
            }

            // For e1 "father" (3) and e2 "mother" (4), temp is 1 and the method returns 2, so the
            // mother entry goes first.
            temp = relation2counp - relation1counp;
            if (temp != 0) {
                return temp > 0 ? 2 : -1;
            }

            // getContactName() is dereferenced directly and is not caught, so a null contact name
            // throws NullPointerException out of the sort.
            String char1 = e1.getContactName().trim().toLowerCase();
            String char2 = e2.getContactName().trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 1 : -2;
            }

            return temp;
        }
    };

    /**
     * Uses the relation ranking of emergencyContactComparator for contacts. An unrecognized
     * relation drops to -1 when the contact id is -1, placing such contacts after all others. Name
     * breaks ties.
     */
    public static final Comparator<Contact> reunifyContactComparator = new Comparator<Contact>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(Contact e1, Contact e2) {
            // Logs under the "cg" tag on every comparison, so a sort of n contacts writes about n
            // log n lines.
            Logger.log("cg", "reunifyContactComparator");
            String relation1 = e1.getRelation();
            String relation2 = e2.getRelation();
            int relation1counp = 1;
            int relation2counp = 1;

            int temp = 0;
            if (relation1 != null && relation1.trim().toLowerCase().equals("mother")) {
                relation1counp = 4;
            } else if (relation1 != null && relation1.trim().toLowerCase().equals("father")) {
                relation1counp = 3;
            } else if (relation1 != null && relation1.trim().toLowerCase().equals("parent")) {
                relation1counp = 2;
            } else if (e1.getContactId() != -1) {
                relation1counp = 1;
            } else {
                relation1counp = -1;
            }

            if (relation2 != null && relation2.trim().toLowerCase().equals("mother")) {
                relation2counp = 4;
            } else if (relation2 != null && relation2.trim().toLowerCase().equals("father")) {
                relation2counp = 3;
            } else if (relation2 != null && relation2.trim().toLowerCase().equals("parent")) {
                relation2counp = 2;
            } else if (e2.getContactId() != -1) {
                relation2counp = 1;
            } else {
                relation2counp = -1;
            }

            temp = relation2counp - relation1counp;
            if (temp != 0) {
                return temp > 0 ? 2 : -1;
            }

            String char1 = e1.getName().trim().toLowerCase();
            String char2 = e2.getName().trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 1 : -2;
            }

            return temp;
        }
    };

    /**
     * Puts pickers ahead of non-pickers, then orders contacts by relation rank and then name. It
     * logs the pair under "cg" on each comparison that passes the picker check.
     */
    public static final Comparator<Contact> pickerComparator = new Comparator<Contact>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(Contact e1, Contact e2) {
            int temp = 0;
            // When e2 is a picker and e1 is not, temp is 1 and the method returns 10, so e2 goes
            // first.
            temp = (e2.isPicker() ? 1 : 0) - (e1.isPicker() ? 1 : 0);

            if (temp != 0) {
                return temp > 0 ? 10 : -1;
            }
            // The relation rank and name below are reached only when both or neither contact is a
            // picker. Otherwise the check above has already returned.
            String relation1 = e1.getRelation();
            String relation2 = e2.getRelation();
            Logger.log("cg", "isPicker a1=" + e1.isPicker() + " " + e1.getName() + " a2=" + e2.isPicker() + " " + e2.getName());
            int relation1counp = 1;
            int relation2counp = 1;

            if (relation1 != null && relation1.trim().toLowerCase().equals("mother")) {
                relation1counp = 4;
            } else if (relation1 != null && relation1.trim().toLowerCase().equals("father")) {
                relation1counp = 3;
            } else if (relation1 != null && relation1.trim().toLowerCase().equals("parent")) {
                relation1counp = 2;
            } else {
                relation1counp = 1;
            }

            if (relation2 != null && relation2.trim().toLowerCase().equals("mother")) {
                relation2counp = 4;
            } else if (relation2 != null && relation2.trim().toLowerCase().equals("father")) {
                relation2counp = 3;
            } else if (relation2 != null && relation2.trim().toLowerCase().equals("parent")) {
                relation2counp = 2;
            } else {
                relation2counp = 1;
            }

            // The ranks match those in emergencyContactComparator, with null and unknown relations
            // at 1. For two pickers marked "parent" and "mother", the mother goes first.
            temp = relation2counp - relation1counp;
            if (temp != 0) {
                return temp > 0 ? 9 : -2;
            }

            String char1 = e1.getName().trim().toLowerCase();
            String char2 = e2.getName().trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 8 : -3;
            }

            return temp;
        }
    };

    /**
     * Orders contacts by picker status first, then by relation rank, then by name. Both relation
     * ranks are computed before the picker check, even when that check returns.
     */
    public static final Comparator<Contact> reunifyPickerContactComparator = new Comparator<Contact>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(Contact e1, Contact e2) {
            String relation1 = e1.getRelation();
            Logger.log("cg", "isPicker a1=" + e1.isPicker() + " " + e1.getName() + " a2=" + e2.isPicker() + " " + e2.getName());
            int isPicker1 = 0;
            int isPicker2 = 0;
            // A picker scores 5 and others 0. Only the sign of the difference is used, so 5 works
            // the same as 1 would.
            isPicker1 = e1.isPicker() ? 5 : 0;
            // isPicker2 is 5 when e2 is a picker and 0 otherwise, matching isPicker1 for
            // e1.
            isPicker2 = e2.isPicker() ? 5 : 0;
            int relation1counp = 1;
            int relation2counp = 1;

            int temp = 0;
            if (relation1 != null && relation1.trim().toLowerCase().equals("mother")) {
                relation1counp = 4;
            } else if (relation1 != null && relation1.trim().toLowerCase().equals("father")) {
                relation1counp = 3;
            } else if (relation1 != null && relation1.trim().toLowerCase().equals("parent")) {
                relation1counp = 2;
            } else {
                relation1counp = 1;
            }

            String relation2 = e2.getRelation();
            if (relation2 != null && relation2.trim().toLowerCase().equals("mother")) {
                relation2counp = 4;
            } else if (relation2 != null && relation2.trim().toLowerCase().equals("father")) {
                relation2counp = 3;
            } else if (relation2 != null && relation2.trim().toLowerCase().equals("parent")) {
                relation2counp = 2;
            } else {
                relation2counp = 1;
            }

            // e1 a picker and e2 not gives 0 - 5 = -5, so the method returns -1 and e1 goes first.
            temp = isPicker2 - isPicker1;
            if (temp != 0) {
                return temp > 0 ? 3 : -1;
            }

            // The relation rank decides the order only when both or neither contact is a picker.
            // Otherwise the step above has already returned.
            temp = relation2counp - relation1counp;
            if (temp != 0) {
                return temp > 0 ? 2 : -2;
            }

            String char1 = e1.getName().trim().toLowerCase();
            String char2 = e2.getName().trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 1 : -3;
            }

            return temp;
        }

    };

    /**
     * Sorts school contacts by the PinyinHelper.toPinyin form of their code. An exception is
     * printed and the pair is treated as equal.
     */
    public static final Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact> reunificationStuComparator3 = new Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact>() {
        @Override
        public int compare(com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e1, com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e2) {
            int temp=0;
            try {
                String char1 = PinyinHelper.toPinyin(e1.getCode()).trim().toLowerCase();
                String char2 = PinyinHelper.toPinyin(e2.getCode()).trim().toLowerCase();
                temp = (char1.compareTo(char2));
                if (temp != 0) {
                    return temp > 0 ? 2 : -1;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return temp;
        }

        // Returns false for every argument, this comparator included, so any equals check against
        // it fails.
        @Override
        public boolean equals(Object o) {
            return false;
        }
    };

    /**
     * Sorts alert records by the pinyin form of their title. It also overrides equals to return
     * false for every argument.
     */
    public static final Comparator<AlertRecord> reunificationStuComparator2 = new Comparator<AlertRecord>() {
        @Override
        public int compare(AlertRecord e1, AlertRecord e2) {
            int temp=0;
            try {
                String char1 = PinyinHelper.toPinyin(e1.getTitle()).trim().toLowerCase();
                String char2 = PinyinHelper.toPinyin(e2.getTitle()).trim().toLowerCase();
                temp = (char1.compareTo(char2));
                if (temp != 0) {
                    return temp > 0 ? 2 : -1;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return temp;
        }

        @Override
        public boolean equals(Object o) {
            return false;
        }
    };
    /**
     * Sorts alert records by the PinyinHelper.toPinyin form of the student name, ascending.
     * Exceptions make the pair compare equal.
     */
    public static final Comparator<AlertRecord> reunificationStuComparator = new Comparator<AlertRecord>() {
        @Override
        public int compare(AlertRecord e1, AlertRecord e2) {
            int temp=0;
            try {
                String char1 = PinyinHelper.toPinyin(e1.getStudentName()).trim().toLowerCase();
                String char2 = PinyinHelper.toPinyin(e2.getStudentName()).trim().toLowerCase();
                temp = (char1.compareTo(char2));
                if (temp != 0) {
                    return temp > 0 ? 2 : -1;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return temp;
        }
    };
    /**
     * Sorts muster point entities by trimmed, lower-cased name, ascending. A null name throws
     * NullPointerException.
     */
    public static final Comparator<MuterPointEntity> musterDepComparator = new Comparator<MuterPointEntity>() {
        @Override
        public int compare(MuterPointEntity e1, MuterPointEntity e2) {
            int temp = 0;
            String char1 = e1.getName().trim().toLowerCase();
            String char2 = e2.getName().trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 2 : -1;
            }
            return temp;
        }
    };

    /**
     * Sorts alert records by pinyin title, like reunificationStuComparator2 but without the equals
     * override.
     */
    public static final Comparator<AlertRecord> reunificationTitleComparator = new Comparator<AlertRecord>() {
        @Override
        public int compare(AlertRecord e1, AlertRecord e2) {
            int temp=0;
            try {
                String char1 = PinyinHelper.toPinyin(e1.getTitle()).trim().toLowerCase();
                String char2 = PinyinHelper.toPinyin(e2.getTitle()).trim().toLowerCase();
                temp = (char1.compareTo(char2));
                if (temp != 0) {
                    return temp > 0 ? 2 : -1;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return temp;
        }
    };

    /**
     * Sorts alert records by the pinyin form of their code. Exceptions are printed and the pair is
     * treated as equal.
     */
    public static final Comparator<AlertRecord> reunificationBuildingComparator = new Comparator<AlertRecord>() {
        @Override
        public int compare(AlertRecord e1, AlertRecord e2) {
            int temp=0;
            try {
                String char1 = PinyinHelper.toPinyin(e1.getCode()).trim().toLowerCase();
                String char2 = PinyinHelper.toPinyin(e2.getCode()).trim().toLowerCase();
                temp = (char1.compareTo(char2));
                if (temp != 0) {
                    return temp > 0 ? 2 : -1;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return temp;
        }
    };

    /**
     * Sorts alert records by first name, then last name, through PinyinHelper.toPinyin. Any
     * exception leaves the current temp, which is 0.
     */
    public static final Comparator<AlertRecord> reunificationFirstNameComparator = new Comparator<AlertRecord>() {
        @Override
        public int compare(AlertRecord e1, AlertRecord e2) {
            int temp = 0;

            try {
                String char1 = PinyinHelper.toPinyin(e1.getFirstName()).trim().toLowerCase();
                String char2 = PinyinHelper.toPinyin(e2.getFirstName()).trim().toLowerCase();
                temp = (char1.compareTo(char2));
                if (temp != 0) {
                    return temp > 0 ? 2 : -1;
                }
                String char3 = PinyinHelper.toPinyin(e1.getLastName()).trim().toLowerCase();
                String char4 = PinyinHelper.toPinyin(e2.getLastName()).trim().toLowerCase();
                temp = (char3.compareTo(char4));
                if (temp != 0) {
                    return temp > 0 ? 1 : -2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return temp;
        }
    };


    /**
     * Sorts school contacts by the pinyin form of their code. It has no try, so an exception from
     * getCode or toPinyin escapes the sort.
     */
    public static final Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact> ReunificationSelectBuildComparator = new Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e1, com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e2) {
            int temp=0;

            String char1 = PinyinHelper.toPinyin(e1.getCode()).trim().toLowerCase();
            String char2 = PinyinHelper.toPinyin(e2.getCode()).trim().toLowerCase();
            temp = (char1.compareTo(char2));
            if (temp != 0) {
                return temp > 0 ? 2 : -1;
            }

            return temp;
        }
    };

    /**
     * Puts buildings of type 2 first, then sorts by the pinyin form of the code. Exceptions
     * propagate to the caller.
     */
    public static final Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact> ReunificationSelectBuildComparator2 = new Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e1, com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e2) {
            int temp=0;

            // type 2 sorts ahead of all other types
            int a = e1.getBuildingType() == 2 ? 1 : 2;
            int b = e2.getBuildingType() == 2 ? 1 : 2;
            // A type-2 building gets the smaller key. With e1 of type 2 and e2 of type 5, a=1 and
            // b=2, so a-b is -1 and the method returns -1, which places e1 before e2.
            temp = a-b;
            if(temp!=0){
                return temp>0?2:-1;
            }else{
                String char1 = PinyinHelper.toPinyin(e1.getCode()).trim().toLowerCase();
                String char2 = PinyinHelper.toPinyin(e2.getCode()).trim().toLowerCase();
                temp = (char1.compareTo(char2));
                if (temp != 0) {
                    return temp > 0 ? 1 : -2;
                }
            }

            return temp;
        }
    };

    /**
     * Sorts school contacts whose name holds a grade. Numeric names come first and sort by value,
     * then by text, like REUNIFICATION_SORT_BY_GRADE but read from getName().
     */
    public static final Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact> reunificationselectgradeComparator = new Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact>() {
        @Override
        public int compare(com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e1, com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e2) {
            long temp = 0;
            // The outer catch picks up errors the inner NumberFormatException catches miss, such
            // as a null name. The method then ends at the final return 0, so the pair counts as
            // equal.
            try {
                // numeric grades sort ahead of non-numeric ones
                long a = 0;
                int isNumber1 = 0;
                try{
                    a = Long.parseLong(e1.getName().trim());
                    isNumber1 = 1;
                }catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                long b  = 0;
                int isNumber2 = 0;
                try{
                    b = Long.parseLong(e2.getName().trim());
                    isNumber2 = 1;
                }catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                temp = isNumber2 - isNumber1;
                if(temp!=0){
                    return temp>0?3:-1;
                }
                // For names "9" and "11", temp is -2 and the method returns -2, so grade 9 comes
                // before 11. Two non-numeric names both have 0 and move on to the text comparison.
                temp = a-b;
                if(temp!=0){
                    return temp>0?2:-2;
                }else{
                    temp = ((""+e1.getName()).trim().toLowerCase().compareTo(("" + e2.getName()).trim().toLowerCase()));

                    if (temp != 0) {
                        return temp > 0 ? 1 : -3;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached when every key ties or an exception is caught, so such a pair always
            // compares equal.
            return 0;
        }

        // Reports this comparator as unequal to every object, itself included.
        @Override
        public boolean equals(Object o) {
            return false;
        }
    };
    /**
     * Sorts school contacts by the pinyin form of their name. Exceptions are printed and the pair
     * counts as equal.
     */
    public static final Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact> reunificationselectbuildComparator = new Comparator<com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e1, com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact e2) {
            int temp=0;
            try {
                String char1 = PinyinHelper.toPinyin(e1.getName()).trim().toLowerCase();
                String char2 = PinyinHelper.toPinyin(e2.getName()).trim().toLowerCase();
                temp = (char1.compareTo(char2));
                if (temp != 0) {
                    return temp > 0 ? 2 : -1;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return temp;
        }
    };


    /**
     * Sorts tree nodes by the PinyinHelper.toPinyin form of their name, ascending. A null name or
     * failed conversion is caught, and the pair compares equal.
     */
    public static final Comparator<TreeNode> reunificationSetComparator = new Comparator<TreeNode>() {
        @Override
        public int compare(TreeNode e1, TreeNode e2) {
            int temp=0;
            try {
                String char1 = PinyinHelper.toPinyin(e1.getName()).trim().toLowerCase();
                String char2 = PinyinHelper.toPinyin(e2.getName()).trim().toLowerCase();
                temp = (char1.compareTo(char2));
                if (temp != 0) {
                    return temp > 0 ? 2 : -1;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return temp;
        }

    };
}
