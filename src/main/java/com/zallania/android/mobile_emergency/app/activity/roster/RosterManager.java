/*
 * Reads roster data for the current Constants.account from RosterDatabase and publishes it into
 * static fields of RosterReader, which other screens read. loadSchoolNodes and refreshRoster both
 * parse the stored dayalain JSON into RosterReader.dayalainItems. refreshRoster also settles
 * RosterReader.rosterDate and loads the school lists. It fills each school's staff or grade
 * children either fresh from the database or from the previous RosterReader lists, then replaces
 * RosterReader.studentRosters and unitRosters. The staff and section getters share one day filter
 * keyed on rosterDate, and progress is reported as empty messages to PeriodActivity.messageHandler
 * and BusinessMainActivity.mainHandler whenever those handlers are non-null.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import logging.DebugLog;
import logging.Logger;

import org.json.JSONObject;

public class RosterManager {

    private static RosterManager rosterManager;

    /**
     * Lazily creates the single instance; synchronized so two first calls on different threads
     * cannot each build one. refreshRoster also reads the static field directly for its nested
     * staff and grade lookups.
     */
    public static synchronized RosterManager getInstance() {
        if (rosterManager == null) {
            rosterManager = new RosterManager();
        }
        return rosterManager;
    }


    /***
     *
     * 读取dayalain列表
     */
    public void loadSchoolNodes() {
        // Collects only the keys actually accepted into dayalainItems, so its size tells whether
        // any usable entry was found.
        List<String> dayalainList = new ArrayList<String>();

        RosterDatabase db = new RosterDatabase();
        String dayalains = db.getSchoolDayAlains(Constants.account);
        try {
            // An empty string means no entries: the map is cleared and the empty-list branch below
            // runs.
            if (!dayalains.equals("")) {
                JSONObject jsonObject = new JSONObject(dayalains);
                Iterator<String> iterator = jsonObject.keys();
                RosterReader.dayalainItems.clear();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    // A missing or empty value falls back to the key itself, so a key "k" with
                    // value "" is stored as k -> "k".
                    if (value == null || value.equals("")) {
                        value = "" + key;
                    }
                    Logger.log("hanmeimei", "jsonArray.length key=" + key + "value=" + value);
                    // Blank or whitespace-only keys are skipped and never counted.
                    if (!key.trim().equals("")) {
                        RosterReader.dayalainItems.put(key, value);
                        dayalainList.add(key);
                    }
                }
            } else {
                RosterReader.dayalainItems.clear();
            }
        } catch (Exception ex) {
            Logger.log("hanmeimei", "jsonArray.length error=" + ex.toString());
        }
        // Reached with an empty list on empty input, on only blank keys, or when parsing threw
        // part way; the map is cleared again before message 30 so a partial parse is not left
        // behind.
        if (dayalainList.size() == 0) {
            if (PeriodActivity.messageHandler != null) {
                RosterReader.dayalainItems.clear();
                PeriodActivity.messageHandler.sendEmptyMessage(30);
            }
        }
    }


    /***
     *
     * 复用名单树
     */
    public void refreshRoster() {
        RosterDatabase db = new RosterDatabase();

        String dayalains = db.getSchoolDayAlains(Constants.account);
        DebugLog.log("readAllSchoolNodes", "dayalain=" + dayalains);
        // The date lookup runs only while rosterDate is still empty, so a value chosen earlier is
        // kept across refreshes.
        if (RosterReader.rosterDate.equals("") && MyApplication.getInstance() != null) {
            SharedPreferences dayalainTree = MyApplication.getInstance().getSharedPreferences("roster" + Constants.account, Context.MODE_PRIVATE);
            Date date = new Date();
            // The preference key is today's date in year-day-month order, so lookups only hit
            // entries stored under that same pattern.
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-dd-MM");
            String dayStr = ft.format(date);
            RosterReader.rosterDate = dayalainTree.getString("" + dayStr, "");
            // With no dayalain data the whole per-account roster preference file is wiped with a
            // synchronous commit; rosterDate was already read on the line above, so it keeps that
            // value.
            if (dayalains == null || dayalains.equals("")) {
                SharedPreferences.Editor editor = dayalainTree.edit();//获取编辑器
                editor.clear();
                editor.commit();
                if (Constants.mContext != null && Constants.mContext instanceof PeriodActivity) {
                    if (PeriodActivity.messageHandler != null) {
                        PeriodActivity.messageHandler.sendEmptyMessage(25);
                    }
                }
            }
        }

        try {
            // Same parsing rules as loadSchoolNodes: empty values fall back to the key and blank
            // keys are skipped.
            if (!dayalains.equals("")) {
                JSONObject jsonObject = new JSONObject(dayalains);
                Iterator<String> iterator = jsonObject.keys();
                RosterReader.dayalainItems.clear();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    if (value == null || value.equals("")) {
                        value = "" + key;
                    }
                    Logger.log("hanmeimei", "jsonArray.length key=" + key + "value=" + value);
                    if (!key.trim().equals("")) {
                        RosterReader.dayalainItems.put(key, value);
                    }
                }
            } else {
                RosterReader.dayalainItems.clear();
            }
            // Message 29 is sent only when parsing finished without throwing; message 26 below is
            // sent in either case.
            if (Constants.mContext != null && Constants.mContext instanceof PeriodActivity) {
                if (PeriodActivity.messageHandler != null) {
                    PeriodActivity.messageHandler.sendEmptyMessage(29);
                }
            }

        } catch (Exception ex) {
            Logger.log("hanmeimei", "jsonArray.length error=" + ex.toString());
        }
        if (Constants.mContext != null && Constants.mContext instanceof PeriodActivity) {
            if (PeriodActivity.messageHandler != null) {
                PeriodActivity.messageHandler.sendEmptyMessage(26);
            }
        }
        SharedPreferences dayalainSp = MyApplication.getInstance().getSharedPreferences("roster_permission" + Constants.account, Context.MODE_PRIVATE);
        String permissionRosterUnit = dayalainSp.getString("permissionRosterUnit", "");
        // Both lists come from identical queries; the first is used for the student pass and
        // becomes studentRosters, the second for the unit pass and becomes unitRosters.
        List<SchoolContact> schools = db.getSchools(RosterReader.rosterDate, Constants.account);
        List<SchoolContact> unitSchools = db.getSchools(RosterReader.rosterDate, Constants.account);
        boolean isChnaged = false;
        // The list counts as changed as soon as one school's version differs from its file
        // version, or it has an empty read version and no XML file at
        // <sdpath>/JalsaTec/<account>/organization/<account>/xml/roster/<schoolId>.xml; the loop
        // stops at the first such school.
        for (int i = 0; i < schools.size(); i++) {
            Logger.log("hanmeimei", "readAllSchoolNodes3");
            SchoolContact schoolContact = schools.get(i);
            File localFile = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/" + Constants.account
                    + "/xml/roster/" + schoolContact.getSchoolId() + ".xml");
            Logger.log("hanmeimei", "node.getVersion=" + schoolContact.getVersion()
                    + "node.getFileVersion()=" + schoolContact.getFileVersion()
                    + "node.getReadedVersion()=" + schoolContact.getReadedVersion() + " " + localFile.exists() + "getMyDays()=" + schoolContact.getDays() + "rosterTreeDay=" + RosterReader.rosterDate);
            if (!schoolContact.getVersion().equals(schoolContact.getFileVersion())
                    || ((schoolContact.getReadedVersion().equals("") && !localFile.exists()))) {
                isChnaged = true;
                break;
            }

        }
        EmergencyXmlManager.isEmgListChanged = isChnaged;
        for (int i = 0; i < schools.size(); i++) {
            SchoolContact schoolContact = schools.get(i);

            // The first school with a non-empty server URL fills PeriodActivity.serverUrl, and
            // only while that field is still empty.
            if (!schoolContact.getServerUrl().equals("") && PeriodActivity.serverUrl.equals("")) {
                PeriodActivity.serverUrl = schoolContact.getServerUrl();
            }
            DebugLog.log("hanmiemei", "staffs.szi=" + schoolContact.isPermission() + "node=" + schoolContact.getNode() + " " + schoolContact.getRosterPermission() + "rosterPermission=" + AppSettings.defaultIndex);

            // Staff are loaded fresh, limited to the current user's staff id, when
            // rosterPermission is "1" and either defaultIndex is 1 or the school has permission
            // and defaultIndex is not 3; every other school reuses or reloads children from the
            // previous studentRosters.
            if ((AppSettings.defaultIndex == 1 || (schoolContact.isPermission() && AppSettings.defaultIndex != 3)) && schoolContact.getRosterPermission().equals("1")) {
                List<SchoolContact> staffs = db.getStaffNodes(Constants.account, schoolContact.getSchoolId(), BackgroundViewModel.businessUser.getStaffId());
                Logger.log("hanmiemei", "staffs.szi=" + staffs.size());
                // Same day filter as getStaffsForSchool, applied only while dayalainItems has
                // entries.
                if (RosterReader.dayalainItems != null && RosterReader.dayalainItems.size() > 0) {
                    for (int j = 0; j < staffs.size(); j++) {
                        SchoolContact staff = staffs.get(j);
                        String myDays = staff.getDays();
                        Logger.log("hanmiemei", "staffs.myDays=" + myDays);
                        boolean isClass = false;
                        String[] items = null;
                        try {
                            // A null days value makes the split throw, leaving items null, so that
                            // staff is always kept.
                            items = myDays.toLowerCase().split(",");
                        } catch (Exception ex) {

                        }
                        try {
                            if (items != null && items.length > 0) {
                                for (int k = 0; k < items.length; k++) {
                                    String item = items[k];
                                    if (item.equals(RosterReader.rosterDate.toLowerCase())) {
                                        isClass = true;
                                        break;

                                    }
                                }
                            }
                        } catch (Exception ex) {

                        }
                        //按名单日期过滤
                        if (items != null && items.length > 0 && !RosterReader.rosterDate.equals("")) {
                            if (!isClass) {
                                staffs.remove(j);
                                // Steps the index back after a removal so the element shifted into
                                // slot j is not skipped.
                                j--;
                            }

                        } else {
                            // With no rosterDate, any staff whose days split into at least one
                            // item is removed, "" included, since it splits to one empty item.
                            // Only null days or days like "," that split to nothing survive.
                            if (RosterReader.rosterDate.equals("")) {
                                if (items != null && items.length > 0) {
                                    staffs.remove(j);
                                    j--;
                                }
                            }
                        }
                    }
                }
                schoolContact.getStaffNodes().addAll(staffs);
            } else {
                // The try wraps the whole lookup for this school, so an exception stops matching
                // further previous entries for this school but not for the next school.
                try {
                    for (int j = 0; j < RosterReader.studentRosters.size(); j++) {
                        SchoolContact node2 = RosterReader.studentRosters.get(j);
                        if (node2.getSchoolId().equals(schoolContact.getSchoolId())) {
                            // Children from the previous list are copied only when it had some and
                            // the version is unchanged; a version change makes the school start
                            // with none unless the reload below applies.
                            if (node2.getStaffNodes().size() > 0 && node2.getVersion().equals(schoolContact.getVersion())) {
                                schoolContact.getStaffNodes().addAll(node2.getStaffNodes());
                            } else {
                                // A reload from the database happens only for a previous entry
                                // that was all-selected with no children, and only once this
                                // school has a read version.
                                if (node2.getStaffNodes().size() == 0 && node2.isAllSelected() && !schoolContact.getReadedVersion().equals("")) {
                                    try {
                                        boolean isPermission = node2.isPermission();
                                        Logger.log("hanmeimei", "isPermission=" + isPermission + "BusinessConstants.rosterPermission=" + AppSettings.defaultIndex + "BackgroundViewModel.user.getStaffId()=" + BackgroundViewModel.businessUser.getStaffId());
                                        // This permission test uses the previous entry's
                                        // permission flag and omits the rosterPermission check
                                        // made above.
                                        if ((AppSettings.defaultIndex == 1 || (isPermission && AppSettings.defaultIndex != 3))) {
                                            List<SchoolContact> staffs = rosterManager.getStaffsForSchool(schoolContact.getSchoolId(), BackgroundViewModel.businessUser.getStaffId());
                                            schoolContact.getStaffNodes().addAll(staffs);

                                        } else {
                                            List<SchoolContact> staffs = rosterManager.getAllStaffsForSchool(schoolContact.getSchoolId());
                                            schoolContact.getStaffNodes().addAll(staffs);
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                            // The all-selected flag carries over from any previous entry with the
                            // same school id, whether or not children were copied.
                            if (node2.isAllSelected()) {
                                schoolContact.setAllSelected(true);
                            }
                        }
                    }
                } catch (Exception ex) {

                }
            }
        }

        // The unit pass mirrors the student pass for grade children and applies no permission or
        // day filtering.
        for (int i = 0; i < unitSchools.size(); i++) {
            SchoolContact schoolContact = unitSchools.get(i);
            try {
                for (int j = 0; j < RosterReader.unitRosters.size(); j++) {
                    SchoolContact node2 = RosterReader.unitRosters.get(j);
                    if (node2.getSchoolId().equals(schoolContact.getSchoolId())) {
                        if (node2.getGradeNodes().size() > 0 && node2.getVersion().equals(schoolContact.getVersion())) {
                            schoolContact.getGradeNodes().addAll(node2.getGradeNodes());
                        } else {
                            if (node2.getGradeNodes().size() == 0 && node2.isAllSelected()) {
                                if (!schoolContact.getReadedVersion().equals("")) {
                                    List<SchoolContact> grades = rosterManager.getSchoolGrades(schoolContact.getSchoolId());
                                    schoolContact.getGradeNodes().addAll(grades);
                                }
                            }
                        }
                        if (node2.isAllSelected()) {
                            schoolContact.setAllSelected(true);
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }

        // Both static lists are replaced only after every school is processed, then message 11
        // goes to the main handler and 15 to PeriodActivity.
        RosterReader.studentRosters = schools;
        RosterReader.unitRosters = unitSchools;
        if (BusinessMainActivity.mainHandler != null) {
            BusinessMainActivity.mainHandler.sendEmptyMessage(11);
        }
        if (PeriodActivity.messageHandler != null) {
            PeriodActivity.messageHandler.sendEmptyMessage(15);
        }
    }

    /***
     *
     * 读取年级信息
     */
    public List<SchoolContact> getSchoolGrades(String schoolId) {
        // The empty list is replaced by whatever the database call returns.
        List<SchoolContact> grades = new ArrayList<SchoolContact>();
        RosterDatabase db = new RosterDatabase();
        grades = db.getGrades(Constants.account, schoolId);
        Logger.log("hanmeimei", "readSchoolGrades grades.size=" + grades.size());
        return grades;
    }

    /***
     *
     * 读取学生信息
     */

    public List<SchoolContact> getStaffsForSchool(String schoolId, String staffId) {
        Logger.log("hanmeimei", "readSchoolStaffs schoolId=" + schoolId);
        List<SchoolContact> students = new ArrayList<SchoolContact>();

        RosterDatabase db = new RosterDatabase();
        // Fetches staff nodes for the given staff id, then applies the same rosterDate filter used
        // inside refreshRoster.
        students = db.getStaffNodes(Constants.account, schoolId, staffId);
        Logger.log("hanmeimei", "readSchoolStaffs staffs.size=" + students.size());
        if (RosterReader.dayalainItems != null && RosterReader.dayalainItems.size() > 0) {
            for (int j = 0; j < students.size(); j++) {
                SchoolContact staff = students.get(j);
                String myDays = staff.getDays();

                boolean isClass = false;
                String[] items = null;
                try {
                    items = myDays.toLowerCase().split(",");
                } catch (Exception ex) {

                }
                try {
                    if (items != null && items.length > 0) {
                        for (int k = 0; k < items.length; k++) {
                            String item = items[k];
                            if (item.equals(RosterReader.rosterDate.toLowerCase())) {
                                isClass = true;
                                break;

                            }
                        }
                    }
                } catch (Exception ex) {

                }
                if (items != null && items.length > 0 && !RosterReader.rosterDate.equals("")) {
                    if (!isClass) {
                        students.remove(j);
                        j--;
                    }

                } else {
                    if (RosterReader.rosterDate.equals("")) {
                        if (items != null && items.length > 0) {
                            students.remove(j);
                            j--;
                        }
                    }
                }
            }
        }
        return students;
    }

    /**
     * Fetches every staff row of the school through getStaffs, without a staff id, and then
     * filters it by day in the same way as getStaffsForSchool.
     */
    public List<SchoolContact> getAllStaffsForSchool(String schoolId) {
        Logger.log("hanmeimei", "readSchoolStaffs schoolId=" + schoolId);
        List<SchoolContact> students = new ArrayList<SchoolContact>();

        RosterDatabase db = new RosterDatabase();
        students = db.getStaffs(Constants.account, schoolId);
        Logger.log("hanmeimei", "readSchoolStaffs staffs.size=" + students.size());
        if (RosterReader.dayalainItems != null && RosterReader.dayalainItems.size() > 0) {
            for (int j = 0; j < students.size(); j++) {
                SchoolContact staff = students.get(j);
                String myDays = staff.getDays();

                boolean isClass = false;
                String[] items = null;
                try {
                    items = myDays.toLowerCase().split(",");
                } catch (Exception ex) {

                }
                try {
                    if (items != null && items.length > 0) {
                        for (int k = 0; k < items.length; k++) {
                            String item = items[k];
                            if (item.equals(RosterReader.rosterDate.toLowerCase())) {
                                isClass = true;
                                break;

                            }
                        }
                    }
                } catch (Exception ex) {

                }
                if (items != null && items.length > 0 && !RosterReader.rosterDate.equals("")) {
                    if (!isClass) {
                        students.remove(j);
                        j--;
                    }

                } else {
                    if (RosterReader.rosterDate.equals("")) {
                        if (items != null && items.length > 0) {
                            students.remove(j);
                            j--;
                        }
                    }
                }
            }
        }
        return students;
    }

    /***
     *
     * 读取sections信息
     */
    public List<SchoolContact> getSections(String schoolId, String gradeId,
                                           String staffId, String dayalains) {
        Logger.log("hanmeimei", "staffId=" + staffId);
        List<SchoolContact> sections = new ArrayList<SchoolContact>();
        RosterDatabase db = new RosterDatabase();
        // The dayalains argument is passed straight to the database query; the title-based filter
        // below is applied afterwards.
        sections = db.getSections(Constants.account, schoolId, gradeId, staffId, dayalains);
        Logger.log("hanmeimei", "readSections sections.size=" + sections.size());
        if (RosterReader.dayalainItems != null && RosterReader.dayalainItems.size() > 0) {
            for (int j = 0; j < sections.size(); j++) {
                SchoolContact section = sections.get(j);
                String content = section.getTitle();
                // indexOf("(") > 0 requires text before the parenthesis, so a title beginning with
                // "(" or lacking either parenthesis is never filtered out.
                if (content.indexOf("(") > 0 && content.indexOf(")", content.indexOf("(")) > 0) {
                    // Takes the text between the first "(" and the first ")" after it. For example, "X
                    // (a,b)" gives "a,b", which then goes through the same date rules as staff
                    // days.
                    String myDays = content.substring(content.indexOf("(") + 1, content.indexOf(")", content.indexOf("(")));
                    boolean isClass = false;
                    String[] items = null;
                    try {
                        items = myDays.toLowerCase().split(",");
                    } catch (Exception ex) {

                    }
                    try {
                        if (items != null && items.length > 0) {
                            for (int k = 0; k < items.length; k++) {
                                String item = items[k];
                                if (item.equals(RosterReader.rosterDate.toLowerCase())) {
                                    isClass = true;
                                    break;

                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                    // Same keep and remove rules as the staff filter, applied to the parsed day
                    // text.
                    if (items != null && items.length > 0 && !RosterReader.rosterDate.equals("")) {
                        if (!isClass) {
                            sections.remove(j);
                            j--;
                        }

                    } else {
                        if (RosterReader.rosterDate.equals("")) {
                            if (items != null && items.length > 0) {
                                sections.remove(j);
                                j--;
                            }
                        }
                    }
                }
            }
        }
        return sections;
    }

}
