/*
 * Loads the school contact directory from an encrypted XML file into the contact database as flat
 * rows, and provides sort orders and letter-index lookups for contact lists. readLocalContacts
 * skips loading when the stored version matches. Otherwise it uses parseContactGroupXml for a file
 * named contact2.xml (element-based layout) or parseContactXml (attribute-based layout), then
 * records or clears the version and posts handler messages. Both parsers clear the table, buffer
 * SchoolContact rows and insert them 1000 at a time. The static isParsing flag and parseGeneration
 * counter let a new parse stop an older one and keep the older one from clearing the flag
 * afterwards.
 */
package com.zallania.android.mobile_emergency.app.activity.school_contact;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Xml;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.entity.OrgNode;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.android.mobile_emergency.app.entity.ReportInfo;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.JNIMsgProxy;
import app.file.FileCrypto;
import logging.DebugLog;
import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parse state that spans events lives on the instance (currentMember, inDept, currentDeptId,
 * needCopy). The status flags and the generation counter are static and so shared by every loader,
 * which means two instances parsing at once still see and cancel each other.
 */
public class ContactXmlLoader {
    public static boolean contactsLoaded = false;
    /**
     * Cleared at the start of readLocalContacts and set true when an XML parse fails; it goes back
     * to false when the fallback parseContactXml then succeeds.
     */
    public static boolean hasError = false;
    /**
     * Set by readLocalContacts when a file exists but no parse completed; nothing in this class
     * sets it back to false.
     */
    public static boolean needsRefresh = false;
    /**
     * Maps a top-level dept id to its dept name, filled by parseContactGroupXml when it reads a
     * level-0 deptName. It is not cleared when a parse starts, so ids from a previous file keep
     * their entries unless the new file reuses those ids.
     */
    public static Map<String, String> deptNames = new HashMap();

    /**
     * The element-based member being filled between a ContactMember start tag and its end tag. It
     * is null outside a member, and that null is what stops field tags such as firstName from
     * being read elsewhere in the file.
     */
    ProfileInfo currentMember = null;
    public static boolean isBusy = false;
    /**
     * Serves as both a running flag and a stop request: a parse sets it true, and a newer parse
     * sets it false to make the running loop return at its next start tag.
     */
    public static boolean isParsing = false;
    /**
     * Incremented by each parse on entry; a parse that finishes clears isParsing only if its
     * number is still the latest. Example: parse 1 is asked to stop and parse 2 takes generation
     * 2, so even if parse 1 reached its end it would see 1 != 2 and leave the flag to parse 2.
     */
    private static int parseGeneration = 0;
    /**
     * True from a top-level ContactDept start tag until that dept's end tag brings level back to
     * 0. It decides whether a ContactDept start is top-level and gates the dept field tags.
     */
    boolean inDept = false;
    /**
     * Set true by readLocalContacts only after one of the parsers returns without an exception; it
     * then decides whether the contact version is stored or cleared.
     */
    boolean needCopy = false;
    /**
     * Text of the most recent did element. The deptName branch reads it, so each dept needs its
     * did to come before its deptName.
     */
    String currentDeptId = "";

    /**
     * Returns the index letter for a name: the uppercased first character when it is an ASCII
     * letter, otherwise "#". Examples: "wang" gives "W", " li" gives "L" after trimming, "3m"
     * gives "#", and null or all-space input gives "#".
     */
    private String getSectionLetter(String part1) {
        if (part1 == null || part1.trim().length() == 0) {
            return "#";
        }

        char first;
        // The blank check above guarantees that at least one character remains after trim, so
        // substring(0, 1) cannot fail. Trimming first also means the space inside the pattern's
        // character class never matches here.
        String firstStr = part1.toLowerCase().trim().substring(0, 1);

        first = firstStr.charAt(0);

        String patternstr = "^[A-Z a-z]{1}";

        Pattern pattern = Pattern.compile(patternstr);
        // The pattern is tested against that single character, so only a-z and A-Z can match.
        Matcher isNum = pattern.matcher(first + "");
        String letterStr = "";
        if (isNum.matches()) {
            letterStr = first + "";
            // The character was lowercased above, so it is uppercased again to give the section
            // header form.
            letterStr = letterStr.toUpperCase();
        } else {
            letterStr = "#";
        }
        return letterStr;
    }

    /**
     * Maps each lowercase section letter to the row where that letter's run starts, treating mlist
     * followed by emergencyList as one list. Letters come from the pinyin of the last name. Each
     * list is scanned on its own, so the first item of each list always opens a run, and emergency
     * rows are offset by mlist.size(). A later run with the same letter replaces the earlier
     * index. Example: three mlist names starting a, b, b and one emergency name starting a give
     * a:0 and b:1, then a:3 replaces a:0.
     */
    public ConcurrentHashMap<String, Integer> getAlphaPositions(
            List<ReportInfo> mlist, List<ReportInfo> emergencyList) {
        int order = 0;
        String currentAlpha;
        // A single space never equals a returned letter or "#", so the first row of a list always
        // records a position.
        String previewAlpha = " ";
        ConcurrentHashMap<String, Integer> alphaPostions = new ConcurrentHashMap<String, Integer>();

        for (order = 0; order < mlist.size(); order++) {
            ReportInfo group0 = mlist.get(order);
            currentAlpha = PinyinHelper.toPinyin(group0.getLastName());
            currentAlpha = getSectionLetter(currentAlpha);

            // The previous row's letter is recomputed from its name rather than carried over from
            // the last pass.
            if (order - 1 >= 0) {
                ReportInfo group2 = mlist.get(order - 1);
                previewAlpha = PinyinHelper.toPinyin(group2.getLastName());
                previewAlpha = getSectionLetter(previewAlpha);
            } else {
                previewAlpha = " ";
            }
            if (!previewAlpha.equals(currentAlpha)) {
                Logger.log("tomhale", "alphaPostions.put="+currentAlpha);
                // Keys are stored lowercase, so "#" stays "#" and "B" is stored as "b"; lookups
                // must use lowercase letters.
                alphaPostions.put(currentAlpha.toLowerCase(), order);
            }

        }
        // The same scan runs over the emergency rows, restarting at index 0 of that list. Its
        // first row therefore always opens a run, even when it shares the letter of mlist's last
        // row.
        for (order = 0; order < emergencyList.size(); order++) {
            ReportInfo group0 = emergencyList.get(order);
            currentAlpha = PinyinHelper.toPinyin(group0.getLastName());
            currentAlpha = getSectionLetter(currentAlpha);
            if (order - 1 >= 0) {
                ReportInfo group2 = emergencyList.get(order - 1);
                previewAlpha = PinyinHelper.toPinyin(group2.getLastName());
                previewAlpha = getSectionLetter(previewAlpha);
            } else {
                previewAlpha = " ";
            }
            if (!previewAlpha.equals(currentAlpha)) {
                Logger.log("tomhale", "alphaPostions.put="+currentAlpha);
                // Positions are shifted by mlist.size() because emergency rows come after all of
                // mlist. Example: with 3 rows in mlist, emergency index 0 is stored as 3.
                alphaPostions.put(currentAlpha.toLowerCase(), mlist.size() + order);
            }
        }
        return alphaPostions;
    }
    /**
     * Returns the same result shape as getAlphaPositions, but the letter comes from the pinyin of
     * the first name followed by the last name. The first name decides the section whenever it is
     * non-empty; an empty first name falls back to the last name's first letter.
     */
    public ConcurrentHashMap<String, Integer> getAlphaPositionsByFullName(
            List<ReportInfo> mlist, List<ReportInfo> emergencyList) {
        int order = 0;
        String currentAlpha;
        String previewAlpha = " ";
        ConcurrentHashMap<String, Integer> alphaPostions = new ConcurrentHashMap<String, Integer>();

        for (order = 0; order < mlist.size(); order++) {
            ReportInfo group0 = mlist.get(order);
            // The two names are joined with no separator, which only matters for the first
            // character taken from the result.
            String userName = group0.getFirstName()+group0.getLastName();
            userName = PinyinHelper.toPinyin(userName);
            currentAlpha = getSectionLetter(userName);

            if (order - 1 >= 0) {
                ReportInfo group2 = mlist.get(order - 1);
                String userName2 = group2.getFirstName()+group2.getLastName();
                userName2 = PinyinHelper.toPinyin(userName2);
                previewAlpha = getSectionLetter(userName2);
            } else {
                previewAlpha = " ";
            }
            if (!previewAlpha.equals(currentAlpha)) {
                Logger.log("tomhale", "alphaPostions.put="+currentAlpha);
                alphaPostions.put(currentAlpha.toLowerCase(), order);
            }

        }
        // Emergency rows are scanned separately and offset by mlist.size(), as in
        // getAlphaPositions.
        for (order = 0; order < emergencyList.size(); order++) {
            ReportInfo group0 = emergencyList.get(order);
            String userName = group0.getFirstName()+group0.getLastName();
            userName = PinyinHelper.toPinyin(userName);
            currentAlpha = getSectionLetter(userName);

            if (order - 1 >= 0) {
                ReportInfo group2 = emergencyList.get(order - 1);
                String userName2 = group2.getFirstName()+group2.getLastName();
                userName2 = PinyinHelper.toPinyin(userName2);
                previewAlpha = getSectionLetter(userName2);
            } else {
                previewAlpha = " ";
            }

            if (!previewAlpha.equals(currentAlpha)) {
                Logger.log("tomhale", "alphaPostions.put="+currentAlpha);
                alphaPostions.put(currentAlpha.toLowerCase(), mlist.size() + order);
            }
        }
        return alphaPostions;
    }

    /**
     * Reads the attribute-based layout: a Contact root holding Building elements, which hold
     * nested ContactDept elements and user elements. Each Building and ContactDept becomes a group
     * row and each user a member row, all written through ContactDao. It then posts refresh
     * messages and releases isParsing. A stop request makes it return early with no flush and no
     * messages, and a parse error leaves only the batches inserted before it.
     */
    public void parseContactXml(File contactFile) throws XmlPullParserException, IOException {
        // If another parse is running, this call clears the flag that parse polls and waits one
        // second. The wait is fixed, and the other loop stops only when it next reaches a start
        // tag.
        if (isParsing) {
            // ask a running parse to stop and give it time to exit
            isParsing = false;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        isParsing = true;
        // The number is taken after the wait, so this parse is the latest until another one
        // starts.
        final int generation = ++parseGeneration;
        List<SchoolContact> mlist = new ArrayList<SchoolContact>();
        ContactDao cDao = new ContactDao();
        // The table is emptied before anything is read, so after a stop or a parse error it holds
        // only the batches this call inserted.
        cDao.clearContacts();
        XmlPullParser xpp = Xml.newPullParser();
        InputStream is = null;
        is = FileCrypto.getDecryptedInputStream(contactFile);
        try {
        if (is != null) {
            xpp.setInput(is, "UTF-8");
        }
        xpp.getEventType();
        int type;
        SchoolContact currentContact;
        // buildId and level carry the enclosing Building. deptId is the innermost open
        // ContactDept, and outerDeptIds keeps the ids of the depts around it, pushed on each dept
        // start and popped on its end.
        String buildId = "";
        int level=0;
        String deptId="";
        List<String> outerDeptIds = new ArrayList<String>();
        // Taken from the Contact element and stamped on every row that follows. It stays "" if no
        // Contact tag comes first, and becomes null if the tag lacks the attribute.
        String timestamp="";
        // Events are read until END_DOCUMENT; TEXT and other events are ignored because every
        // value here comes from attributes.
        while ((type = xpp.next()) != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_TAG:
                    // Stop requests are seen only at start tags, so after isParsing is cleared the
                    // parse returns at the next element and skips the final flush and the
                    // messages.
                    if (!isParsing) return;
                    // Elements are told apart by name only. Nesting is tracked through level,
                    // buildId, deptId and the ids of the depts that hold the current one.
                    if (xpp.getName().equals("Contact")) {
                        timestamp = xpp.getAttributeValue(null, "timestamp");
                    }  else if (xpp.getName().equals("ContactGroup")) {
                        // ContactGroup attributes are read and dropped; the element adds no row
                        // and leaves level and ids unchanged.
                        xpp.getAttributeValue(null, "gid");
                        xpp.getAttributeValue(null, "name");
                    } else if (xpp.getName().equals("Building")) {
                        // A Building row is level 0 and resets the dept chain. Level becomes 1 for
                        // depts directly inside it and deptId goes back to "", so users inside the
                        // building but outside any dept get level 1 and an empty deptId.
                        buildId = xpp.getAttributeValue(null, "id");
                        String bldName = xpp.getAttributeValue(null, "name");
                        SchoolContact contact1 = new SchoolContact(bldName);
                        contact1.setBuildingId(buildId);
                        contact1.setGroupName(bldName);
                        contact1.setTimestamp(timestamp);
                        contact1.setGroup(true);
                        contact1.setBuildingId(buildId);
                        contact1.setLevel(0);
                        mlist.add(contact1);
                        // write to the database in batches of 1000
                        if (mlist.size() == 1000) {
                            cDao.insertContacts(mlist);
                            // Clearing the list after each insert keeps the buffer at no more than
                            // 1000 rows, since the same size check follows every add.
                            mlist.clear();
                        }
                        level=1;
                        deptId = "";
                    } else if (xpp.getName().equals("ContactDept")) {
                        // The enclosing dept id is pushed before deptId is replaced, so the
                        // matching end tag can restore it. Example: a Building holding dept 5,
                        // which holds dept 7, pushes "" and then "5"; closing 7 restores 5, and
                        // closing 5 restores "".
                        outerDeptIds.add(deptId);
                        deptId = xpp.getAttributeValue(null, "id");
                        String gname = xpp.getAttributeValue(null, "name");
                        SchoolContact contact1 = new SchoolContact(gname);
                        contact1.setBuildingId(deptId);
                        contact1.setGroupName(gname);
                        contact1.setTimestamp(timestamp);
                        contact1.setGroup(true);
                        // The id set as buildingId a few lines up is replaced here, so the dept
                        // row carries its Building's id in buildingId and its own id in deptId.
                        contact1.setBuildingId(buildId);
                        contact1.setDeptId(deptId);
                        // The dept row takes the current level, and then level is raised for its
                        // contents. Example: inside a Building level is 1, so a top dept row is
                        // level 1, a dept nested in it is level 2, and users in the nested dept
                        // are level 3.
                        contact1.setLevel(level);
                        level=level+1;
                        mlist.add(contact1);
                        if (mlist.size() == 1000) {
                            cDao.insertContacts(mlist);
                            mlist.clear();
                        }
                    } else if (xpp.getName().equals("user")) {
                        // Each field comes from an attribute of the same name. A missing attribute
                        // yields null from getAttributeValue and is stored as null. The display
                        // name is the first and last name joined with a space.
                        String account = xpp.getAttributeValue(null, "account");
                        String firstName = xpp.getAttributeValue(null, "firstName");
                        String lastName = xpp.getAttributeValue(null, "lastName");
                        String perId = xpp.getAttributeValue(null, "perId");
                        String shortNum = xpp.getAttributeValue(null, "shortNum");
                        String roleGroup = xpp.getAttributeValue(null, "roleGroup");
                        String email = xpp.getAttributeValue(null, "email");
                        String accountType = xpp.getAttributeValue(null, "accountType");
                        String contactCategory = xpp.getAttributeValue(null, "contactCategory");
                        String phoneCountryCode = xpp.getAttributeValue(null, "phoneCountryCode");
                        String cellPhone = xpp.getAttributeValue(null, "cellPhone");
                        String workPhone = xpp.getAttributeValue(null, "workPhone");
                        String workExtension = xpp.getAttributeValue(null, "workExtension");
                        String homePhone = xpp.getAttributeValue(null, "homePhone");
                        String buildingGroup = xpp.getAttributeValue(null, "buildingGroup");
                        String adminRole = xpp.getAttributeValue(null, "adminRole");
                        String staffId = xpp.getAttributeValue(null, "staffId");
                        String assistant = xpp.getAttributeValue(null, "assistant");
                        String crisisGroup = xpp.getAttributeValue(null, "crisisGroup");
                        currentContact = new SchoolContact(firstName+" "+lastName);
                        currentContact.setGroup(false);
                        // Level is 0 only before the first Building or after a Building has closed
                        // at top level. Such users get the last buildId seen and no deptId.
                        if(level==0){
                            currentContact.setBuildingId(buildId);
                            currentContact.setLevel(0);
                        }else {
                            currentContact.setBuildingId(buildId);
                            currentContact.setDeptId(deptId);
                            currentContact.setLevel(level);
                        }
                        currentContact.setAccount(account);
                        currentContact.setFirstName(firstName);
                        currentContact.setLastName(lastName);
                        currentContact.setPerId(perId);
                        currentContact.setShortNum(shortNum);
                        currentContact.setRoleGroup(roleGroup);
                        currentContact.setEmail(email);
                        currentContact.setAccountType(accountType);
                        currentContact.setContactCategory(contactCategory);
                        currentContact.setPhoneCountryCode(phoneCountryCode);
                        currentContact.setCellPhone(cellPhone);
                        currentContact.setWorkExtension(workExtension);
                        currentContact.setWorkPhone(workPhone);
                        currentContact.setHomePhone(homePhone);
                        currentContact.setBuildingGroup(buildingGroup);
                        currentContact.setAdminRole(adminRole);
                        currentContact.setStaffId(staffId);
                        currentContact.setAssistant(assistant);
                        currentContact.setCrisisGroup(crisisGroup);
                        currentContact.setTimestamp(timestamp);
                        mlist.add(currentContact);
                        if (mlist.size() == 1000) {
                            cDao.insertContacts(mlist);
                            mlist.clear();
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                    break;
                case XmlPullParser.END_TAG:
                    // Each closer undoes one step of depth: closing a Building takes level from 1
                    // back to 0, and closing a dept undoes the increment its start tag made.
                    if ((xpp.getName().equals("ContactDept") || xpp.getName().equals("Building"))) {
                        level=level-1;
                    }
                    // Closing a dept returns to the dept that holds it.
                    if (xpp.getName().equals("ContactDept")) {
                        deptId = outerDeptIds.remove(outerDeptIds.size() - 1);
                    }
                    break;
                default:
                    break;
            }
        }
        } finally {
            if (is != null) {
                is.close();
            }
        }

        // Flushes the last partial batch; this is reached only when the loop runs to END_DOCUMENT.
        if (mlist.size() > 0) {
            cDao.insertContacts(mlist);
            mlist.clear();
        }
        // Handlers are notified only when the matching activity is the current context.
        // listHandler gets 3 and reportHandler gets 2.
        if (Constants.mContext != null && Constants.mContext instanceof EmergencyContactsActivity) {
            if (EmergencyContactsActivity.listHandler != null) {
                EmergencyContactsActivity.listHandler.sendEmptyMessage(3);
            }
        }
        if (Constants.mContext != null && Constants.mContext instanceof ReportActivity) {
            ReportActivity.reportHandler.sendEmptyMessage(2);
        }
        // Not reached when parsing throws. In that case isParsing stays true and the next call
        // waits the full second before it starts. A newer parse started meanwhile keeps the flag.
        if (generation == parseGeneration) {
            isParsing = false;
        }
    }

    /**
     * Loads the contact file unless the stored version already matches, choosing the parser by
     * file name and falling back to parseContactXml after an XML error. On success with isnotify
     * equal to 1 it stores the current version. On failure outside emergency mode it clears the
     * version so the next call loads again. It then posts handler messages, except when it
     * returned early on a matching version.
     */
    public void readLocalContacts(File contactFile, int isemergency, int isnotify) {
        hasError = false;
        // Held false while loading and set true on every path that reaches the end of the outer
        // try, including when an exception escapes it. The early return on a matching version
        // leaves it false.
        EmergencyXmlManager.isNeedReadEmergency = false;
        DebugLog.log("tomhale", "readLocalContact1");
        try {
            // Versions are kept per account, in a preferences file named "xml" plus the account.
            SharedPreferences spf = MyApplication.getInstance().getSharedPreferences(
                    "xml" + Constants.account, android.content.Context.MODE_PRIVATE);
            String old_vson = spf.getString("contactVersion", "");
            // the stored contacts already match the current version
            if (!old_vson.equals("")
                    && Constants.internal_contact_url_version.equals(old_vson)) {
                // Returning here skips parsing and every handler message below.
                JNIMsgProxy.isContactChanged=false;
                return;
            }
            DebugLog.log("tomhale", "readLocalContact2");
            // A null or missing file skips parsing and leaves the stored version, needCopy and
            // needsRefresh as they were, then falls through to the messages.
            if (contactFile != null && contactFile.exists()) {
                try {
                    needCopy=false;
                    try {
                        DebugLog.log("tomhale", "readLocalContact3");
                        // A file named contact2.xml is parsed as the element-based layout; any
                        // other name is parsed as the attribute-based layout.
                        if (contactFile.getName().equals("contact2.xml")) {
                            parseContactGroupXml(contactFile);
                        } else {
                            parseContactXml(contactFile);
                        }
                        DebugLog.log("tomhale", "readLocalContact4");
                        // Set only when the parse completes, so an I/O failure leaves needCopy false.
                        needCopy=true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (XmlPullParserException e) {
                    DebugLog.log("readLocalContact", "readContact error=" + e.toString());
                    hasError = true;
                    {
                        if(!BusinessMainActivity.isEmergency)
                        {
                            try{
                                needCopy=false;
                                parseContactXml(contactFile);
                                needCopy=true;
                                hasError = false;
                            }catch(Exception e1){
                                hasError = true;
                            }
                        }
                    }
                }
                DebugLog.log("tomhale", "readLocalContact5 needCopy=" + needCopy
                        + "BusinessLoginActivity.isEmergency=" + BusinessMainActivity.isEmergency);
                // A completed parse outside emergency mode stores the version only when isnotify
                // is 1; with any other value the stored version stays as it was.
                if (needCopy && !BusinessMainActivity.isEmergency) {
                    if (isnotify == 1) {
                        SharedPreferences.Editor editor = spf.edit();
                        editor.putString("contactVersion",
                                Constants.internal_contact_url_version + "");
                        editor.commit();
                        JNIMsgProxy.isContactChanged=false;
                    }
                } else {
                    // Reached when no parse completed, or in emergency mode. Outside emergency
                    // mode the stored version is emptied, which stops the early-return check from
                    // matching next time, and isContactChanged is raised.
                    if (!BusinessMainActivity.isEmergency) {
                        SharedPreferences.Editor editor1 = spf.edit();
                        editor1.putString("contactVersion", "");
                        editor1.commit();
                        JNIMsgProxy.isContactChanged=true;
                    }
                    // A completed parse in emergency mode also reaches this branch, but needCopy
                    // is true there, so only an incomplete parse asks for a refresh.
                    if (!needCopy) {
                        needsRefresh = true;
                    }
                }
            }
            EmergencyXmlManager.isNeedReadEmergency = true;
        } catch (Exception e) {
            EmergencyXmlManager.isNeedReadEmergency = true;
            e.printStackTrace();
        }
        // Sent when the shared text names the emergency contacts screen: message what 4 with arg1
        // 1, posted to updateHandler when it exists.
        if (JniRequestSender.sharedText
                .equals("EmergencyContactsActivity")) {
            if (EmergencyContactsActivity.updateHandler != null) {
                Logger.log("tomhale", "contact finished2");
                Message msg6 = new Message();
                msg6.arg1 = 1;
                msg6.what = 4;
                EmergencyContactsActivity.updateHandler.sendMessage(msg6);
            }
        }
        // updateHandler also gets an empty message 1 when that activity is the current context, so
        // both messages can go out in one call.
        if (Constants.mContext != null && Constants.mContext instanceof EmergencyContactsActivity) {
            if (EmergencyContactsActivity.updateHandler != null) {
                EmergencyContactsActivity.updateHandler.sendEmptyMessage(1);
            }
        }
        // mainHandler gets 11 after every load attempt that did not return early on a matching
        // version.
        if (BusinessMainActivity.mainHandler != null) {
            BusinessMainActivity.mainHandler.sendEmptyMessage(11);
        }
    }

    /**
     * Orders group rows before member rows, then by the pinyin of the group name or last name,
     * then by the group name or first name, each lowercased and trimmed. Only the sign of the
     * result matters to a Comparator, so the fixed values 5, 4, 3 and -1, -2, -3 only mark which
     * key decided. Example: two members whose last-name pinyin is li and wang return -2, so li
     * comes first.
     */
    Comparator<SchoolContact> sortByNameComparator = new Comparator<SchoolContact>() {
        @Override
        public int compare(SchoolContact group1, SchoolContact group2) {
            int flag = 0;
            int a1 = group1.isGroup() ? 1 : 0;
            int a2 = group2.isGroup() ? 1 : 0;
            // x is 1 when only group2 is a group and -1 when only group1 is, so a group on the
            // left returns -1 and sorts first.
            int x = a2- a1;

            if (x!=0) {
                if (x>0) {
                    return 5;
                } else {
                    return -1;
                }
            }
            
            String groupname1 = (group1.isGroup() ? group1.getGroupName() : group1.getLastName());
            String groupname2 = (group2.isGroup() ? group2.getGroupName() : group2.getLastName());
            flag = PinyinHelper.toPinyin(groupname1).trim().toLowerCase().compareTo(PinyinHelper.toPinyin(groupname2).trim().toLowerCase());
            
            if (flag != 0) {
                if (flag > 0) {
                    return 4;
                } else {
                    return -2;
                }

            }
            
            // For two groups both keys are the group name, so equal group names fall through to 0.
            String fullname1 = (group1.isGroup() ? group1.getGroupName() : group1.getFirstName());
            String fullname2 = (group2.isGroup() ? group2.getGroupName() : group2.getFirstName());
            flag = PinyinHelper.toPinyin(fullname1).trim().toLowerCase().compareTo(PinyinHelper.toPinyin(fullname2).trim().toLowerCase());
            if (flag != 0) {
                if (flag > 0) {
                    return 3;
                } else {
                    return -3;
                }

            }
            return 0;
        }
    };

    /**
     * Works like sortByNameComparator with the two name keys swapped: after groups-first it
     * compares first names, then last names, matching a first-name-first display.
     */
    Comparator<SchoolContact> sortByDisplayComparator = new Comparator<SchoolContact>() {
        @Override
        public int compare(SchoolContact group1, SchoolContact group2) {
            int flag = 0;
            int a1 = group1.isGroup() ? 1 : 0;
            int a2 = group2.isGroup() ? 1 : 0;
            int x = a2- a1;

            if (x!=0) {
                if (x>0) {
                    return 5;
                } else {
                    return -1;
                }
            }
            
            String groupname1 = (group1.isGroup() ? group1.getGroupName() : group1.getFirstName());
            String groupname2 = (group2.isGroup() ? group2.getGroupName() : group2.getFirstName());
            flag = PinyinHelper.toPinyin(groupname1).trim().toLowerCase().compareTo(PinyinHelper.toPinyin(groupname2).trim().toLowerCase());
            
            if (flag != 0) {
                if (flag > 0) {
                    return 4;
                } else {
                    return -2;
                }

            }
            
            String fullname1 = (group1.isGroup() ? group1.getGroupName() : group1.getLastName());
            String fullname2 = (group2.isGroup() ? group2.getGroupName() : group2.getLastName());
            flag = PinyinHelper.toPinyin(fullname1).trim().toLowerCase().compareTo(PinyinHelper.toPinyin(fullname2).trim().toLowerCase());
            if (flag != 0) {
                if (flag > 0) {
                    return 3;
                } else {
                    return -3;
                }

            }
            return 0;
        }
    };

    /**
     * Sorts ReportInfo items by the pinyin of the first name, then of the last name, both
     * lowercased. It takes raw Objects. If either one is not a ReportInfo, the cast throws, the
     * exception is logged, both names stay empty and the result is 0.
     */
    class UserNameComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            ReportInfo item1 = null;
            ReportInfo item2 = null;
            String userName1 = "";
            String userName2 = "";
            String userAddress1 = "";
            String userAddress2 = "";
            try {
                item1 = ((ReportInfo) obj1);
                item2 = ((ReportInfo) obj2);
                userName1 = PinyinHelper.toPinyin(item1.getFirstName());
                userName2 = PinyinHelper.toPinyin(item2.getFirstName());

            } catch (Exception e1) {
                DebugLog.log("tomhale", "ReadContactXmlByPull sort error1192 e1=" + e1.toString());
            }
            // Empty names from a failed lookup compare equal, which sends the pair on to the
            // last-name check.
            int flag1 = userName1.toLowerCase().compareTo(userName2.toLowerCase());
            if (flag1 != 0) {
                if (flag1 > 0) {
                    return 2;
                } else {
                    return -1;
                }
            } else {
                // Reached only on equal first names; a failure here is logged and the pair counts
                // as equal.
                try {
                    userAddress1 = PinyinHelper.toPinyin(item1.getLastName());
                    userAddress2 = PinyinHelper.toPinyin(item2.getLastName());
                    int flag2 = userAddress1.toLowerCase().compareTo(userAddress2.toLowerCase());
                    if (flag2 != 0) {
                        if (flag2 > 0) {
                            return 1;
                        } else {
                            return -2;
                        }
                    }
                } catch (Exception e1) {
                    DebugLog.log("tomhale", "ReadContactXmlByPull sort error1192 e1=" + e1.toString());
                }

            }
            return 0;
        }
    }

    /**
     * Works like UserNameComparator with the keys reversed: last name first, then first name.
     */
    class UserAccountComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            ReportInfo item1 = null;
            ReportInfo item2 = null;
            String userName1 = "";
            String userName2 = "";
            String userAddress1 = "";
            String userAddress2 = "";
            try {
                item1 = ((ReportInfo) obj1);
                item2 = ((ReportInfo) obj2);
                userName1 = PinyinHelper.toPinyin(item1.getLastName());
                userName2 = PinyinHelper.toPinyin(item2.getLastName());

            } catch (Exception e1) {
                DebugLog.log("tomhale", "ReadContactXmlByPull sort error1192 e1=" + e1.toString());
            }
            int flag1 = userName1.toLowerCase().compareTo(userName2.toLowerCase());
            if (flag1 != 0) {
                if (flag1 > 0) {
                    return 2;
                } else {
                    return -1;
                }
            } else {
                try {
                    userAddress1 = PinyinHelper.toPinyin(item1.getFirstName());
                    userAddress2 = PinyinHelper.toPinyin(item2.getFirstName());
                    int flag2 = userAddress1.toLowerCase().compareTo(userAddress2.toLowerCase());
                    if (flag2 != 0) {
                        if (flag2 > 0) {
                            return 1;
                        } else {
                            return -2;
                        }
                    }
                } catch (Exception e1) {
                    DebugLog.log("tomhale", "ReadContactXmlByPull sort error1192 e1=" + e1.toString());
                }

            }
            return 0;
        }
    }

    /**
     * Reads the element-based layout: a ContactGroup, top-level ContactDept elements with did,
     * deptName and nested ContactDept children, and ContactMember elements whose fields are child
     * elements. Top depts become level-0 rows and record their names in deptNames; nested depts
     * and members carry the top dept's id as buildingId. Batching, stopping, messages and the
     * generation check work as in parseContactXml.
     */
    public void parseContactGroupXml(File contactFile) throws XmlPullParserException, IOException {
        if (isParsing) {
            // ask a running parse to stop and give it time to exit
            isParsing = false;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        isParsing = true;
        final int generation = ++parseGeneration;
        List<SchoolContact> mlist = new ArrayList<SchoolContact>();
        ContactDao cDao = new ContactDao();
        cDao.clearContacts();
        Logger.log("tomhale", "newPullParser1");
        XmlPullParser xpp = Xml.newPullParser();
        Logger.log("tomhale", "newPullParser2");
        InputStream is = null;
        is = FileCrypto.getDecryptedInputStream(contactFile);
        try {
        if (is != null) {
            xpp.setInput(is, "UTF-8");
        }
        Logger.log("tomhale", "newPullParser3");
        xpp.getEventType();
        int type;
        // m becomes 1 after a ContactGroup start tag and only gates the groupName tag.
        int m = 0;
        // inDept is an instance field, so it is reset at the start of each parse on this loader.
        inDept = false;
        // level counts the depts whose deptName has been read and whose end tag has not yet come.
        // deptId is the top dept's id, parentDeptId is the innermost nested dept, and outerDeptIds
        // holds the saved parentDeptId for each open ContactDept.
        int level=0;
        // Holds the name of the top dept most recently read and is copied onto each member as its
        // dept name; closing the dept does not reset it.
        String rootDeptName="";
        String deptId = "";
        String parentDeptId = "";
        List<String> outerDeptIds = new ArrayList<String>();
        // Values here come from element text, read by advancing the parser inside each start-tag
        // branch rather than through the TEXT case.
        while ((type = xpp.next()) != XmlPullParser.END_DOCUMENT) {

            switch (type) {
                case XmlPullParser.START_TAG:
                    if (!isParsing) return;
                    if (xpp.getName().equals("ContactGroup")) {
                        m = 1;
                    } else if (m == 1 && xpp.getName().equals("groupName")) {
                        // the group name text is read but not used
                        xpp.next();
                        try {
                            xpp.getText();
                        } catch (Exception e) {
                        }
                    } else if (inDept == false && xpp.getName().equals("ContactDept")) {
                        // A top-level dept saves the current parentDeptId and starts a fresh
                        // chain: no ids yet, and level 0 until its deptName is read.
                        outerDeptIds.add(parentDeptId);
                        inDept = true;
                        deptId = "";
                        parentDeptId="";
                        level=0;
                    } else if (inDept == true && xpp.getName().equals("did")) {
                        // Each value tag is handled by calling next() here, which consumes the
                        // following event. The loop's end-tag branch reacts only to ContactMember
                        // and ContactDept, so consuming a field's own events this way changes
                        // nothing there.
                        xpp.next();
                        try {
                            currentDeptId = xpp.getText();
                        } catch (Exception e) {
                        }

                        // A null text is stored as "".
                        if (currentDeptId == null) {
                            currentDeptId = "";
                        }
                    } else if (inDept == true && xpp.getName().equals("currentDeptNum")) {
                        // Count and limit tags are passed over by one event; their values are not
                        // read.
                        xpp.next();
                    } else if (inDept == true && xpp.getName().equals("currentInterGroupUserNum")) {
                        xpp.next();
                    } else if (inDept == true && xpp.getName().equals("currentLiveNum")) {
                        xpp.next();
                    } else if (inDept == true && xpp.getName().equals("currentUserNum")) {
                        xpp.next();
                    } else if (inDept == true && xpp.getName().equals("currentVodNum")) {
                        xpp.next();
                    } else if (inDept == true && xpp.getName().equals("maxInterGroupUserNum")) {
                        xpp.next();
                    } else if (inDept == true && xpp.getName().equals("maxLiveNum")) {
                        xpp.next();
                    } else if (inDept == true && xpp.getName().equals("maxVodNum")) {
                        xpp.next();
                    } else if (inDept == true && xpp.getName().equals("deptName")) {
                        xpp.next();
                        String deptName = "";
                        try {
                            deptName = xpp.getText();
                        } catch (Exception e) {
                        }

                        // The first deptName after a top-level ContactDept start, while level is
                        // still 0, describes the top dept itself.
                        if(level==0)
                        {
                            // deptId is fixed to the top dept's id, and it becomes the buildingId
                            // of every nested dept and member until the top dept closes.
                            deptId = currentDeptId;
                            SchoolContact contact1 = new SchoolContact(deptName);
                            contact1.setBuildingId(currentDeptId);
                            contact1.setGroupName(deptName);
                            contact1.setTimestamp("");
                            contact1.setGroup(true);
                            contact1.setBuildingId(currentDeptId);
                            contact1.setLevel(0);
                            // Records the top dept's name under its id; a later top dept with the
                            // same id overwrites the entry.
                            deptNames.put("" + currentDeptId, deptName);
                            mlist.add(contact1);
                            if (mlist.size() == 1000) {
                                cDao.insertContacts(mlist);
                                mlist.clear();
                            }
                            // A null deptName is kept as "" so that rootDeptName.equals("") in the
                            // ContactMember branch always has a string to call on.
                            if (deptName != null) {
                                rootDeptName = deptName;
                            } else {
                                rootDeptName = "";
                            }
                            // From here on, rows inside this dept are at least level 1.
                            level=level+1;
                        }else {
                            // A nested dept row keeps the top dept's id as buildingId and its own
                            // did as deptId. Example: top dept 10 with nested dept 11 gives a
                            // level-1 row with buildingId 10 and deptId 11, and members inside 11
                            // get level 2 with the same ids.
                            SchoolContact contact1 = new SchoolContact(deptName);
                            contact1.setGroupName(deptName);
                            contact1.setTimestamp("");
                            contact1.setGroup(true);
                            contact1.setBuildingId(deptId);
                            contact1.setDeptId(currentDeptId);
                            contact1.setLevel(level);
                            // Members read after this point, until this dept closes, carry it as
                            // their deptId.
                            parentDeptId=currentDeptId;
                            mlist.add(contact1);
                            if (mlist.size() == 1000) {
                                cDao.insertContacts(mlist);
                                mlist.clear();
                            }
                            level=level+1;
                        }

                    } else if (inDept == true && xpp.getName().equals("seqNum")) {
                        xpp.next();
                    } else if (inDept == true && xpp.getName().equals("ContactDept")) {
                        // A nested ContactDept start saves the current parentDeptId so its end tag
                        // can restore it. Level is not raised here but when the dept's deptName
                        // arrives.
                        outerDeptIds.add(parentDeptId);
                        OrgNode gp = new OrgNode();
                        gp.setLevel(level);
                    } else if (xpp.getName().equals("ContactMember")) {
                        // Starts a new member and pre-fills the top dept's name once one has been
                        // read. A ContactMember outside any dept still gets the name of the last
                        // top dept.
                        currentMember = new ProfileInfo();
                        if(!rootDeptName.equals("")) {
                            currentMember.setDeptName(rootDeptName);
                        }
                    } else if (currentMember != null
                            && xpp.getName().equals("userAccount")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        currentMember.setAccount(groupName);
                    } else if (currentMember != null
                            && xpp.getName().equals("firstName")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        currentMember.setFirstName(groupName);
                    } else if (currentMember != null
                            && xpp.getName().equals("lastName")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        currentMember.setLastName(groupName);
                    } else if (currentMember != null
                            && xpp.getName().equals("shortNum")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        currentMember.setShortNum(groupName);
                    } else if (currentMember != null
                            && xpp.getName().equals("accountType")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        currentMember.setAccountType(groupName);
                    } else if (currentMember != null
                            && xpp.getName().equals("roleGroup")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        currentMember.setRoleGroup(groupName);
                    } else if (currentMember != null
                            && xpp.getName().equals("email")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        currentMember.setEmail(groupName);
                    } else if (currentMember != null
                            && xpp.getName().equals("contactCategory")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        currentMember.setContactCategory(groupName);
                    } else if (currentMember != null
                            && xpp.getName().equals("phoneCountryCode")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        currentMember.setPhoneCountryCode(groupName);
                    } else if (currentMember != null
                            && xpp.getName().equals("cellPhone")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        currentMember.setCellPhone(groupName);
                    } else if (currentMember != null
                            && xpp.getName().equals("workPhone")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        currentMember.setWorkPhone(groupName);
                    } else if (currentMember != null
                            && xpp.getName().equals("workExtension")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        currentMember.setWorkExtension(groupName);
                    }  else if (currentMember != null
                            && xpp.getName().equals("homePhone")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        currentMember.setHomePhone(groupName);
                    } else if (currentMember != null
                            && xpp.getName().equals("buildingGroup")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        if (currentMember != null)
                            currentMember.setBuildingGroup(groupName);
                    } else if (currentMember != null
                            && xpp.getName().equals("adminRole")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        currentMember.setAdminRole(groupName);
                    } else if (currentMember != null
                            && xpp.getName().equals("teacherId")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        currentMember.setTeacherId(groupName);
                    } else if (currentMember != null
                            && xpp.getName().equals("Gmail")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        currentMember.setGmail(groupName);
                    }  else if (currentMember != null
                            && xpp.getName().equals("crisisGroup")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        // Repeated crisisGroup elements in one member accumulate, newest first,
                        // joined by a space. Example: values A and then B give "B A". An empty
                        // value instead replaces whatever was collected with "".
                        if(currentMember.getCrisisGroup()!=null && !currentMember.getCrisisGroup().trim().equals("") && !groupName.equals(""))
                        {
                            groupName = groupName+" "+currentMember.getCrisisGroup();
                        }
                        currentMember.setCrisisGroup(groupName);
                    } else if (currentMember != null
                            && xpp.getName().equals("uid")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        currentMember.setUid(groupName);
                    } else if (currentMember != null
                            && xpp.getName().equals("perId")) {
                        xpp.next();
                        String groupName = "";
                        try {
                            groupName = xpp.getText();
                        } catch (Exception e) {
                        }
                        if (groupName == null) {
                            groupName = "";
                        }
                        currentMember.setPerId(groupName);
                    }
                    break;
                case XmlPullParser.TEXT:

                    break;
                case XmlPullParser.END_TAG:
                    // On a member's end tag the collected fields are copied into a SchoolContact
                    // row placed by the current dept state, and currentMember is cleared so field
                    // tags outside a member are ignored.
                    if (currentMember != null && xpp.getName().equals("ContactMember")) {
                        try {
                            SchoolContact userListInfo = new SchoolContact(currentMember.getFirstName()+" "+currentMember.getLastName());
                            userListInfo.setGroup(false);
                            // Level 0 means the member is outside any named dept: its buildingId
                            // is deptId, which is "" between top-level depts, and it gets no
                            // deptId. Otherwise buildingId is the top dept and deptId is the
                            // innermost nested dept, or "" for members directly in the top dept.
                            if(level==0){
                                userListInfo.setBuildingId(deptId);
                                userListInfo.setLevel(0);
                            }else {
                                userListInfo.setBuildingId(deptId);
                                userListInfo.setDeptId(parentDeptId);
                                userListInfo.setLevel(level);
                            }
                            userListInfo.setAccount(currentMember.getAccount());
                            userListInfo.setFirstName(currentMember.getFirstName());
                            userListInfo.setLastName(currentMember.getLastName());
                            userListInfo.setPerId(currentMember.getPerId());
                            userListInfo.setShortNum(currentMember.getShortNum());
                            userListInfo.setRoleGroup(currentMember.getRoleGroup());
                            userListInfo.setEmail(currentMember.getEmail());
                            userListInfo.setAccountType(currentMember.getAccountType());
                            userListInfo.setContactCategory(currentMember.getContactCategory());
                            userListInfo.setPhoneCountryCode(currentMember.getPhoneCountryCode());
                            userListInfo.setCellPhone(currentMember.getCellPhone());
                            userListInfo.setWorkExtension(currentMember.getWorkExtension());
                            userListInfo.setWorkPhone(currentMember.getWorkPhone());
                            userListInfo.setHomePhone(currentMember.getHomePhone());
                            userListInfo.setBuildingGroup(currentMember.getBuildingGroup());
                            userListInfo.setAdminRole(currentMember.getAdminRole());
                            userListInfo.setStaffId(currentMember.getStaffId());
                            userListInfo.setAssistant(currentMember.getAssistant());
                            userListInfo.setCrisisGroup(currentMember.getCrisisGroup());
                            userListInfo.setTimestamp("");
                            mlist.add(userListInfo);
                            if (mlist.size() == 1000) {
                                cDao.insertContacts(mlist);
                                mlist.clear();
                            }
                            currentMember = null;
                        } catch (Exception e2) {
                        }
                    } else if ((xpp.getName().equals("ContactDept"))) {
                        // Each ContactDept end undoes one level and restores the parentDeptId
                        // saved at its start. Example: leaving nested dept 11 inside top dept 10
                        // takes level from 2 to 1 and parentDeptId back to ""; leaving dept 10
                        // then brings level to 0.
                        level=level-1;
                        parentDeptId = outerDeptIds.remove(outerDeptIds.size() - 1);
                        // At level 0 the top dept is closed, so deptId is cleared and the next
                        // ContactDept start is treated as top-level again.
                        if(level==0)
                        {
                            deptId="";
                            inDept = false;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        } finally {
            if (is != null) {
                is.close();
            }
        }

        // Remaining rows are inserted after the document ends; a stop request returns before this
        // point.
        if (mlist.size() > 0) {
            cDao.insertContacts(mlist);
            mlist.clear();
        }
        if (Constants.mContext != null && Constants.mContext instanceof EmergencyContactsActivity) {
            if (EmergencyContactsActivity.listHandler != null) {
                EmergencyContactsActivity.listHandler.sendEmptyMessage(3);
            }
        }
        if (Constants.mContext != null && Constants.mContext instanceof ReportActivity) {
            ReportActivity.reportHandler.sendEmptyMessage(2);
        }
        // As in parseContactXml, only the newest parse clears the flag.
        if (generation == parseGeneration) {
            isParsing = false;
        }
    }
}
