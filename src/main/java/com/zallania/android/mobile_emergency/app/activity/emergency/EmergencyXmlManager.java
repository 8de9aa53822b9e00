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
import com.zallania.android.mobile_emergency.app.entity.Article;
import com.zallania.android.mobile_emergency.app.entity.ItemInfo;
import com.zallania.android.mobile_emergency.app.entity.NamedValue;
import com.zallania.android.mobile_emergency.app.entity.OptionItem;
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
import java.util.HashMap;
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
    /** The plans alerts are reported for, each holding its actions (the alert report's rows). */
    public static List<SchoolContact> rosterNodes = new ArrayList<>();
    /** The roster's nodes by key. */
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
                File tmp = new File(file.getPath() + ".tmp");
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
                return tmp.renameTo(file);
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
     * RosterDatabase), a &lt;district id n/&gt; per district (emergencyDistricts), one
     * &lt;contact url ver f/&gt; for the emergency contacts file (emergencyContactEntry), a
     * &lt;checklist group role url ver/&gt; per role whose plans a role group sees (the group's
     * permissionCheckList, the role's roleItemMap entry and its node in emergencyDistricts; the
     * url ends in the id its permission file is asked for by) and a &lt;plan id n&gt; holding an
     * &lt;action id n/&gt; per action for each plan alerts are reported for (rosterNodes).
     */
    public void readLocalEmgListXml(File file) {
        isReadingEmgList = true;
        Map<String, List<ItemInfo>> checkLists = new HashMap<>();
        Map<String, ItemInfo> roles = new HashMap<>();
        List<SchoolContact> plans = new ArrayList<>();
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
                } else if (tag.equals("checklist")) {
                    ItemInfo item = new ItemInfo();
                    String role = "" + parser.getAttributeValue(null, "role");
                    String group = ("" + parser.getAttributeValue(null, "group")).toLowerCase();
                    item.setHint(role);
                    item.setContent("" + parser.getAttributeValue(null, "url"));
                    item.setUrl(item.getContent());
                    item.setTitle("" + parser.getAttributeValue(null, "ver"));
                    item.setVersion(item.getTitle());
                    if (!checkLists.containsKey(group)) {
                        checkLists.put(group, new ArrayList<ItemInfo>());
                    }
                    checkLists.get(group).add(item);
                    roles.put(role.toLowerCase(), item);
                } else if (tag.equals("plan")) {
                    SchoolContact plan = new SchoolContact("" + parser.getAttributeValue(null, "n"));
                    plan.setId("" + parser.getAttributeValue(null, "id"));
                    plan.setGroup(true);
                    plan.setTopLevel(true);
                    plans.add(plan);
                } else if (tag.equals("action") && !plans.isEmpty()) {
                    SchoolContact plan = plans.get(plans.size() - 1);
                    SchoolContact action = new SchoolContact("" + parser.getAttributeValue(null, "n"));
                    action.setId("" + parser.getAttributeValue(null, "id"));
                    action.setParentName(plan.getName());
                    action.setLevel(1);
                    plan.addChild(action);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "readLocalEmgListXml " + file + " " + e);
            return;
        } finally {
            isReadingEmgList = false;
        }
        permissionCheckList.clear();
        permissionCheckList.putAll(checkLists);
        newEmergencyMyXml.clear();
        for (Map.Entry<String, List<ItemInfo>> group : checkLists.entrySet()) {
            newEmergencyMyXml.put(group.getKey(), group.getValue().get(0));
        }
        roleItemMap.clear();
        roleItemMap.putAll(roles);
        for (ItemInfo item : roles.values()) {
            boolean listed = false;
            for (SchoolContact node : emergencyDistricts) {
                listed |= node.isEmergencyRole() && node.getRole().equalsIgnoreCase(item.getHint());
            }
            if (!listed) {
                SchoolContact node = new SchoolContact(item.getHint());
                node.setRole(item.getHint());
                node.setTitle(item.getHint());
                node.setEmergencyRole(true);
                node.setMarked(true);
                node.setSelectable(true);
                node.setVisible(true);
                emergencyDistricts.add(node);
            }
        }
        rosterNodes.clear();
        rosterNodes.addAll(plans);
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
     * Reads a role's plan file (xml/permission/&lt;role&gt;, which PermissionCheckThread downloads):
     * a &lt;plan id n&gt; per plan, holding an &lt;action id n&gt; per action, which holds a
     * &lt;building n&gt; per building with its checklist, an &lt;item type n&gt; per item (checkbox,
     * textbox, header, dropdown or multi-dropdown, the last two with an &lt;option n v/&gt; per
     * choice), and a &lt;contact n v/&gt; per contact to reach for the action. Each plan becomes a
     * UserProfile (its name as user name, its id as level and user id, the role as signature, the
     * checklists by action name and id, then building, as contact groups, the contacts by action
     * name and id as groups), which replaces the role's plans in disasterList; returns the tree
     * the role's node opens to: each plan (level 1) holding a node per action and building
     * (level 2) that names its plan (father name, position) for DisastersActivity.
     */
    private static List<SchoolContact> readPlans(File file, String role) throws Exception {
        List<SchoolContact> tree = new ArrayList<>();
        List<UserProfile> plans = new ArrayList<>();
        try (InputStream in = FileCrypto.getDecryptedInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            UserProfile plan = null;
            SchoolContact planNode = null;
            String action = "";
            int actionId = 0;
            List<Article> items = null;
            Article item = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                String name = "" + parser.getAttributeValue(null, "n");
                if (tag.equals("plan")) {
                    plan = new UserProfile();
                    plan.setUserId("" + parser.getAttributeValue(null, "id"));
                    plan.setUserName(name);
                    plan.setLevel(Integer.parseInt(plan.getUserId()));
                    plan.setSignature(role);
                    plan.setContactGroups(new HashMap<String, HashMap<String, List<Article>>>());
                    plan.setGroups(new HashMap<String, List<NamedValue>>());
                    plans.add(plan);
                    planNode = new SchoolContact(name);
                    planNode.setTitle(name);
                    planNode.setRole(role);
                    planNode.setType(1);
                    planNode.setLevel(1);
                    tree.add(planNode);
                } else if (tag.equals("action") && plan != null) {
                    action = name;
                    actionId = Integer.parseInt("" + parser.getAttributeValue(null, "id"));
                    plan.getContactGroups().put(action + actionId, new HashMap<String, List<Article>>());
                    plan.getGroups().put(action + actionId, new ArrayList<NamedValue>());
                } else if (tag.equals("building") && plan != null) {
                    items = new ArrayList<>();
                    plan.getContactGroups().get(action + actionId).put(name, items);
                    SchoolContact node = new SchoolContact(action);
                    node.setTitle(action);
                    node.setRole(role);
                    node.setType(2);
                    node.setLevel(2);
                    node.setAction(action);
                    node.setActionId(actionId);
                    node.setBuildingName(name);
                    node.setFatherName(plan.getUserName());
                    node.setPosition(plan.getLevel());
                    planNode.addChild(node);
                } else if (tag.equals("item") && items != null) {
                    item = new Article();
                    item.setTitle(name);
                    item.setSummary("" + parser.getAttributeValue(null, "type"));
                    items.add(item);
                } else if (tag.equals("option") && item != null) {
                    OptionItem option = new OptionItem();
                    option.setName(name);
                    option.setValue("" + parser.getAttributeValue(null, "v"));
                    item.getEntries().add(option);
                } else if (tag.equals("contact") && plan != null) {
                    NamedValue contact = new NamedValue();
                    contact.setName(name);
                    contact.setValue("" + parser.getAttributeValue(null, "v"));
                    plan.getGroups().get(action + actionId).add(contact);
                }
            }
        }
        synchronized (disasterList) {
            for (int i = disasterList.size() - 1; i >= 0; i--) {
                if (role.equalsIgnoreCase(disasterList.get(i).getSignature())) {
                    disasterList.remove(i);
                }
            }
            disasterList.addAll(plans);
        }
        disasterMapsByRole.put(role.toLowerCase(), plans);
        return tree;
    }

    /** Reads a role's plan file (readPlans) and returns the plans the role's node opens to. */
    public List<SchoolContact> readRoleNodes(File file, String title) throws Exception {
        List<SchoolContact> top = readPlans(file, title);
        Log.d(TAG, "readRoleNodes " + title + " " + top.size());
        return top;
    }

    /**
     * On a background thread: downloads each roster school's file (xml/roster/&lt;id&gt;.xml) that is
     * missing or older than its version and reads it (RosterReader; the school keeps the version
     * read, which RosterManager compares), rebuilds the roster lists
     * (RosterManager, which shows them). The waiting screens see it done: the update banners' flags and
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
                isContactLoading = false;
                readFinished = true;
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

    /** Reads a role's downloaded plan file into its plans (readPlans). */
    public void readLocalEmergency(File file, String role) {
        try {
            readPlans(file, role);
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
