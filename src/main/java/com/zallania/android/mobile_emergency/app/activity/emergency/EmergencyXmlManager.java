package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.util.Log;
import android.util.Xml;

import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.RosterManager;
import com.zallania.android.mobile_emergency.app.activity.roster.RosterReader;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.AlertGroupMemberDao;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao2;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.android.mobile_emergency.app.entity.ItemInfo;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.android.mobile_emergency.app.entity.UserProfile;
import com.zallania.jalsatec.utils.Constants;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.file.FileCrypto;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The organisation's emergency data read from its XML files (emergency list, roster units,
 * contacts, maps), kept in statics that the screens share, with the flags that tell them what is
 * being read and what changed.
 */
public class EmergencyXmlManager {

    /** Districts and contacts of the emergency list. */
    public static List<SchoolContact> emergencyDistricts = new ArrayList<>();
    /** The organisation tree of the roster, and its nodes by key. */
    public static List<SchoolContact> rosterNodes = new ArrayList<>();
    public static Map<String, SchoolContact> rosterTreeNodes = new ConcurrentHashMap<>();
    public static Map<String, SchoolContact> nodeMap = new ConcurrentHashMap<>();
    /** Map and document items by id, by role, and the roster units that have maps. */
    public static Map<String, ItemInfo> itemMap = new ConcurrentHashMap<>();
    public static Map<String, ItemInfo> roleItemMap = new ConcurrentHashMap<>();
    public static Map<String, ItemInfo> mapRosterUnits = new ConcurrentHashMap<>();
    public static Map<String, ItemInfo> newEmergencyMyXml = new ConcurrentHashMap<>();
    public static Map<String, List<ItemInfo>> permissionCheckList = new ConcurrentHashMap<>();
    public static List<String> permissionRosterUnits = new ArrayList<>();
    /** Disaster plans: all, those of the selected role, and by role. */
    public static List<UserProfile> disasterList = new ArrayList<>();
    public static List<UserProfile> disastersList = new ArrayList<>();
    public static List<UserProfile> tempCheckLists = new ArrayList<>();
    public static Map<String, List<UserProfile>> disasterMapsByRole = new ConcurrentHashMap<>();
    public static ItemInfo emergencyContactEntry;

    public static String disasterUrl = "";
    public static String workspace = "";
    public static String workspaceId = "";

    /** 0 not read yet, 1 reading, 2 read. */
    public static int readState;
    public static int parseIndex;

    public static boolean emergencyContactChanged;
    public static boolean emergencyContactDownFailed;
    public static boolean isContactLoading;
    public static boolean isEmgListChanged;
    public static boolean isExternalXmlLoading;
    public static boolean isLoadFinished;
    public static boolean isLoadFinished2;
    public static boolean isMapReadReady;
    public static boolean isNeedReadEmergency;
    public static boolean isReadingContacts;
    public static boolean isReadingEmgList;
    public static boolean isRosterChanged;
    public static boolean loadDone;
    public static boolean loadFinished;
    public static boolean localReadInProgress;
    public static boolean mapReadPending;
    public static boolean mapSyncDone;
    public static boolean readFinished;
    public static boolean showUpdateLayout;
    public static boolean xmlLoaded;

    /** Refreshes the units' map files (JNIMsgProxy.mapUrlList) in the background. */
    public void startMapReadThread() {
        new MapSyncThread(this).start();
    }

    /** Downloads the permission lists of these roles that are out of date, in the background. */
    public void startAsyncSave(List<ItemInfo> items) {
        new PermissionCheckThread(this, items).start();
    }

    /** Deletes a file; a file that is not there, or cannot be deleted, is left alone. */
    public static boolean deleteFileSafely(File file) {
        return file != null && file.exists() && file.delete();
    }

    // Member lists of notice, special and alert groups: <g id="group"> holding one
    // <u id="user id" n="name" t="role"/> per member, the form RosterXmlReader reads for basic
    // groups. The callers download a list into the organisation's xml folder and then read it into
    // the group's member table.

    private static final String TAG = "EmergencyXmlManager";
    private static final OkHttpClient HTTP = new OkHttpClient();

    private static String xmlFolder() {
        return Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml";
    }

    /** Saves what url answers into file; false when the server or the network fails. */
    private static boolean fetch(String url, File file) {
        try {
            file.getParentFile().mkdirs();
            Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    return false;
                }
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
                return true;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** Downloads a notice or special group's members to xml/group_members/&lt;groupId&gt;.xml. Callers pass mode 1. */
    public void downloadNoticeMembersXml(String url, int mode, int groupId, long version) {
        fetch(url, new File(xmlFolder() + "/group_members/" + groupId + ".xml"));
    }

    /** Downloads an alert group's members to xml/alertgroup/&lt;groupId&gt;.xml. Callers pass mode 1. */
    public void downloadAlertGroupXmlSync(String url, int mode, int groupId, long version) {
        fetch(url, new File(xmlFolder() + "/alertgroup/" + groupId + ".xml"));
    }

    private static List<ProfileInfo> readMembers(File file, String version) throws Exception {
        InputStream in = file.exists() ? FileCrypto.getDecryptedInputStream(file) : null;
        if (in == null) {
            throw new FileNotFoundException(file.getPath());
        }
        List<ProfileInfo> members = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("u")) {
                    String id = "" + parser.getAttributeValue(null, "id");
                    String name = parser.getAttributeValue(null, "n");
                    ProfileInfo member = new ProfileInfo();
                    member.setUserId(id);
                    member.setBio(id);
                    member.setName(name == null || name.equals("") ? id : name);
                    String first = parser.getAttributeValue(null, "f"), last = parser.getAttributeValue(null, "l");
                    member.setFirstName(first == null ? "" : first);
                    member.setLastName(last == null ? "" : last);
                    try {
                        member.setMemberRole(Integer.parseInt(parser.getAttributeValue(null, "t")));
                    } catch (Exception e) {
                        member.setMemberRole(0);
                    }
                    member.setVersion(version);
                    member.setLang(version);
                    members.add(member);
                }
            }
        } finally {
            in.close();
        }
        return members;
    }

    /** Replaces a special (or notice) group's stored members with the list in file, at version. */
    public void readAdminUsersXml(String groupId, String version, File file) throws Exception {
        List<ProfileInfo> members = readMembers(file, version);
        GroupMemberDao2 dao = new GroupMemberDao2();
        dao.deleteAllMembers(Constants.account, groupId);
        dao.insertMembers(members, Constants.account, groupId);
        dao.updateVersion(Constants.account, groupId, version);
    }

    /** Replaces an alert group's stored members with the list in file, at version. */
    public void importUsersXml(String version, String groupId, File file) throws Exception {
        List<ProfileInfo> members = readMembers(file, version);
        AlertGroupMemberDao dao = new AlertGroupMemberDao();
        dao.clearGroupMembers(Constants.account, groupId);
        dao.insertMembers(members, Constants.account, groupId);
        dao.setGroupVersion(Constants.account, groupId, version);
    }

    /**
     * Reads xml/emg_list.xml, the organisation's emergency list: a &lt;unit id n url ver f/&gt; per
     * roster unit (into mapRosterUnits; a unit whose file is not on the device stays unselected),
     * a &lt;roster id n url ver/&gt; per unit roster file (kept as that school of the roster,
     * RosterDatabase), a &lt;district id n/&gt; per district (emergencyDistricts) and one
     * &lt;contact url ver f/&gt; for the emergency contacts file (emergencyContactEntry).
     */
    public void readLocalEmgListXml(File file) {
        isReadingEmgList = true;
        try (InputStream in = FileCrypto.getDecryptedInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if (tag.equals("unit") || tag.equals("contact")) {
                    ItemInfo item = new ItemInfo();
                    item.setId("" + parser.getAttributeValue(null, "id"));
                    item.setName("" + parser.getAttributeValue(null, "n"));
                    item.setUrl("" + parser.getAttributeValue(null, "url"));
                    item.setVersion("" + parser.getAttributeValue(null, "ver"));
                    item.setFileName("" + parser.getAttributeValue(null, "f"));
                    item.setSelected(new File(xmlFolder(), item.getFileName()).exists());
                    if (tag.equals("unit")) {
                        mapRosterUnits.put(item.getId(), item);
                    } else {
                        emergencyContactEntry = item;
                    }
                } else if (tag.equals("roster")) {
                    keepRoster("" + parser.getAttributeValue(null, "id"), "" + parser.getAttributeValue(null, "n"),
                            "" + parser.getAttributeValue(null, "url"), "" + parser.getAttributeValue(null, "ver"), "");
                } else if (tag.equals("district")) {
                    SchoolContact district = new SchoolContact("" + parser.getAttributeValue(null, "n"));
                    district.setId("" + parser.getAttributeValue(null, "id"));
                    emergencyDistricts.add(district);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "readLocalEmgListXml " + file + " " + e);
        } finally {
            isReadingEmgList = false;
        }
    }

    /**
     * Keeps a unit's roster file as a school of the roster (id, name, address, version, and once
     * read, the version read); the roster is out of date (isReadingContacts, showUpdateLayout: the
     * screens' update banners) while a school's file is missing or older than its version.
     */
    private static void keepRoster(String id, String name, String url, String version, String read) {
        SchoolContact school = new SchoolContact(name);
        school.setSchoolId(id);
        school.setUrl(url);
        school.setVersion(version);
        school.setReadedVersion(read);
        RosterDatabase db = new RosterDatabase();
        if (db.isSchoolExists(id, Constants.account)) {
            db.updateSchool(school, Constants.account);
        } else {
            db.insertSchool(school, Constants.account);
        }
        boolean changed = false;
        for (SchoolContact s : db.getSchools("", Constants.account)) {
            changed |= !s.getVersion().equals(s.getFileVersion()) || !new File(xmlFolder() + "/roster/" + s.getSchoolId() + ".xml").exists();
        }
        isReadingContacts = changed;
        showUpdateLayout = changed;
    }

    /** Reads the emergency list again from scratch, for a list the server has changed. */
    public void reReadEmgList(File file) {
        mapRosterUnits.clear();
        emergencyDistricts.clear();
        readLocalEmgListXml(file);
    }

    /**
     * Reads a roster or role tree file: nested &lt;node id n&gt; elements, each a SchoolContact with
     * its child nodes. Returns the top nodes and records every node in rosterTreeNodes.
     */
    public List<SchoolContact> readRoleNodes(File file, String title) throws Exception {
        List<SchoolContact> top = new ArrayList<>();
        List<SchoolContact> open = new ArrayList<>();
        try (InputStream in = FileCrypto.getDecryptedInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("node")) {
                    SchoolContact node = new SchoolContact("" + parser.getAttributeValue(null, "n"));
                    node.setId("" + parser.getAttributeValue(null, "id"));
                    node.setLevel(open.size());
                    if (open.isEmpty()) {
                        top.add(node);
                    } else {
                        open.get(open.size() - 1).addChild(node);
                    }
                    rosterTreeNodes.put(node.getId(), node);
                    open.add(node);
                    parseIndex++;
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("node")) {
                    open.remove(open.size() - 1);
                }
            }
        }
        Log.d(TAG, "readRoleNodes " + title + " " + top.size());
        return top;
    }

    /**
     * On a background thread: downloads each roster school's file (xml/roster/&lt;id&gt;.xml) that is
     * missing or older than its version and reads it (RosterReader; the school keeps the version
     * read, which RosterManager compares), rebuilds the roster lists
     * (RosterManager, which shows them), then reads the roster (xml/roster.xml) into rosterNodes and
     * rosterTreeNodes. The waiting screens see it done: the update banners' flags and
     * PeriodActivity.isEmergencyActive cleared, isLoadFinished, isLoadFinished2, readFinished.
     */
    public void readRosterXmlAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RosterDatabase db = new RosterDatabase();
                for (SchoolContact school : db.getSchools("", Constants.account)) {
                    File file = new File(xmlFolder() + "/roster/" + school.getSchoolId() + ".xml");
                    if ((!school.getVersion().equals(school.getFileVersion()) || !file.exists()) && fetch(school.getUrl(), file)) {
                        new RosterReader().readRosterXml(school.getSchoolId(), school.getVersion(), false, false);
                        keepRoster(school.getSchoolId(), school.getName(), school.getUrl(), school.getVersion(), school.getVersion());
                    }
                }
                isReadingContacts = false;
                showUpdateLayout = false;
                PeriodActivity.isEmergencyActive = false;
                RosterManager roster = RosterManager.getInstance();
                synchronized (roster) {
                    roster.refreshRoster();
                }
                isLoadFinished = true;
                isLoadFinished2 = true;
                try {
                    List<SchoolContact> nodes = readRoleNodes(new File(xmlFolder(), "roster.xml"), "roster");
                    rosterNodes.clear();
                    rosterNodes.addAll(nodes);
                } catch (Exception e) {
                    Log.d(TAG, "readRosterXmlAsync " + e);
                } finally {
                    isContactLoading = false;
                    readFinished = true;
                }
            }
        }).start();
    }

    /** Downloads the emergency contacts file of the given version to xml/emergency_contact.xml. */
    public void downloadEmergencyContactXml(String url, String version) {
        emergencyContactDownFailed = !fetch(url, new File(xmlFolder(), "emergency_contact.xml"));
        emergencyContactChanged = !emergencyContactDownFailed;
    }

    /**
     * Downloads the emergency list of the given version from url to xml/emg_list.xml and reads it.
     * Mode 1 is the check list the login and permission replies ask for.
     */
    public void downloadEmgListXml(int mode, String version, String url) {
        File file = new File(xmlFolder(), "emg_list.xml");
        if (fetch(url, file)) {
            reReadEmgList(file);
            isEmgListChanged = true;
        }
        Log.d(TAG, "downloadEmgListXml mode=" + mode + " version=" + version);
    }

    /**
     * Reads a role's emergency plan file (xml/permission/...): a &lt;disaster id n/&gt; per plan,
     * kept under the role in disasterMapsByRole.
     */
    public void readLocalEmergency(File file, String role) {
        List<UserProfile> plans = new ArrayList<>();
        try (InputStream in = FileCrypto.getDecryptedInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("disaster")) {
                    UserProfile plan = new UserProfile();
                    plan.setUserId("" + parser.getAttributeValue(null, "id"));
                    plan.setSignature("" + parser.getAttributeValue(null, "n"));
                    plans.add(plan);
                }
            }
            disasterMapsByRole.put(role, plans);
        } catch (Exception e) {
            Log.d(TAG, "readLocalEmergency " + file + " " + e);
        }
    }

    /** Reads a unit's map list: a &lt;map id n url ver f/&gt; per map, into itemMap by id. */
    public void readMapXml(File file) throws Exception {
        try (InputStream in = FileCrypto.getDecryptedInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("map")) {
                    ItemInfo map = new ItemInfo();
                    map.setId("" + parser.getAttributeValue(null, "id"));
                    map.setName("" + parser.getAttributeValue(null, "n"));
                    map.setUrl("" + parser.getAttributeValue(null, "url"));
                    map.setVersion("" + parser.getAttributeValue(null, "ver"));
                    map.setFileName("" + parser.getAttributeValue(null, "f"));
                    itemMap.put(map.getId(), map);
                }
            }
        }
    }
}
