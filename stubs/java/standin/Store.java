// Stand-in for the app's server (see StandInServer): the server's state. Accounts, the
// organisation and its groups come from the data file stubs/server/org.json; groups, messages,
// alerts and their read/confirm states, check-ins, muster events, TeamX tasks and reunification
// records then change through the app's own requests.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {
    static final class Account {
        String account;
        String password;
        long shortNum;
        String name;
        String phone;
        String email;
        /** The account's staff id in its unit's roster (staff_profile's staffId). */
        String staffId;
        /** The account's role group (staff_profile's roleGroup), which names the emergency plans it sees. */
        String roleGroup;
        int unit;
        JSONObject permission = new JSONObject();
        /** The account's tip templates (TipLists): name, tip_tpl_type, timestamp. */
        JSONArray tips = new JSONArray();
        /** Whether the account has accepted the terms and privacy policy (a sign-in accepting them sets it). */
        boolean termsAccepted = true;
        /** The account's entry badge (qr_code_id, the code it shows; category and its rgb() color), or null. */
        JSONObject badge;
        /** The account's settings sign-in hands over (silence_mode, alert_property, org_property, ...: the data file's settings). */
        JSONObject settings = new JSONObject();
        /** The account's circle limits (the data file's circle_limits: max_created groups, max_members each), or null. */
        JSONObject circleLimits;
    }

    static final class Group {
        long id;
        String name;
        byte type;
        long creator;
        long updateTime;
        /** Member short number to role. */
        final Map<Long, Integer> members = new LinkedHashMap<>();
        /** Member short number to the alias the member goes by in this group. */
        final Map<Long, String> aliases = new LinkedHashMap<>();
        /** The members who muted the group (its setting's mute flag, each member's own). */
        final Set<Long> muted = new HashSet<>();
        /** The accounts that applied to join the group (SERVICE_SUBSCRIBE), pending for its managers. */
        final Set<Long> applicants = new java.util.LinkedHashSet<>();
        /** The students of the group's reunification, with their parents, as the parent lookup answers them. */
        JSONArray students = new JSONArray();
        /** The group's running reunification (its id and sites), or null; its students' changes so far. */
        JSONObject reunification;
        int studentSeq = 1;
        /** Where each member (short number) stands at the running reunification's sites (site_id and location each). */
        JSONObject staffLocations = new JSONObject();
        /** The group's reunification role assignment: member short number to role. */
        final Map<Long, Integer> roles = new LinkedHashMap<>();
        /** The group's reunification data as its last edit sent it (item 43: its buildings and assign_roles), or null. */
        String reunificationData;
        /** The TeamX report templates a subtask can carry ({reportTplId, subtaskTplName, reportTplContent} each). */
        JSONArray reportTemplates = new JSONArray();
        /** The group's alert types as its last edit sent them (item 41: alert_type, alert_sound_type, ... each). */
        JSONArray alertTypes = new JSONArray();
        /** The group's tips as its last edit sent them (item 29 each: name, file, url, users). */
        JSONArray tips = new JSONArray();
        /** The message channels the group offers beyond the app (the data file's channels: 10 SMS, 11 e-mail). */
        JSONArray channels = new JSONArray();
        /** The safety check-ins the server offers the group's managers (the data file's safety_check_ins, as the details read them). */
        JSONArray safetyCheckIns = new JSONArray();
    }

    static final class Message {
        long id;
        long groupId;
        byte type;
        String content;
        long senderId;
        String senderName;
        long timeMillis;
        final Set<Long> readBy = ConcurrentHashMap.newKeySet();
        /** For an alert (type 15): its type, information, fast-alert JSON and who confirmed it. */
        String alertType = "";
        String information = "";
        String fastAlertJson = "";
        /** For a fast alert: its drill flag (1 a drill), location name, address, latitude and longitude as sent. */
        JSONObject alert = new JSONObject();
        final Set<Long> confirmedBy = ConcurrentHashMap.newKeySet();
        /** For an alert release (type 15 sent with state 4): the id of the alert it releases. */
        long releases;
        /** For a panic (type 17): its state as sent (1 started, 2 quit) and the member whose panic it is (item 18, else its sender). */
        byte panicState;
        long panicUser;
        /** For a tip (type 18): the report file its sender uploaded (TipLists.upload), and its report chat group; for a video, picture or file (3-5), its file. */
        byte[] file;
        long reportChat;
        /** For an SMS (type 0x13) or an e-mail (0x14): the send type its sender chose; an e-mail's subject and content. */
        int sendType;
        String subject = "";
        String body = "";
        /** For a map shared to the group (type 1, state 22): the map_share_json its message carries (map_share_id, map_name, information). */
        JSONObject mapShare;
        /** The members who deleted the message from their chat (NOTICE_GROUP_MESSAGE_DELETE): its id is no longer listed to them. */
        final Set<Long> deletedBy = ConcurrentHashMap.newKeySet();
    }

    /** An internal notice group of the organisation (data file's notice_groups, or made by a member), with the notices sent into it. */
    static final class NoticeGroup {
        long id;
        String name;
        long creator;
        final List<Long> members = new ArrayList<>();
        final List<Notice> notices = new ArrayList<>();
    }

    /** A special notice group (data file's special_notice_groups): its type (1: its senders @-mention members) and each member's role (1 manager, 0 member). */
    static final class SpecialGroup {
        long id;
        String name;
        long creator;
        int type;
        final Map<Long, Integer> members = new LinkedHashMap<>();
        final List<Notice> notices = new ArrayList<>();
    }

    /** A notice sent into a notice group's thread: its text, the attachment block it was sent with, and its file (data file's voice 1, video 2 or file 3 notices). */
    static final class Notice {
        long id;
        byte type;
        String content;
        /** The data file's attached file (its path beside the data file), or "". */
        String file = "";
        long senderId;
        String senderName;
        long time;
        byte[] attachment = new byte[0];
        /** A file a member sent (mm_notice_send_req): the address it was uploaded to, or "". */
        String url = "";
        /** A special group's notice: the members it mentions (its receivers), as its sender named them. */
        final List<Long> receivers = new ArrayList<>();
    }

    /** An alert group of the organisation (the alert report's groups): its name, creator and members. */
    static final class AlertGroup {
        long id;
        String name;
        long creator;
        final List<Long> members = new ArrayList<>();
    }

    /** A muster event: the muster JSON the starter sent plus the server's ids and times. */
    static final class Muster {
        long id;
        long groupId;
        long noticeMsgId;
        JSONObject muster;
        long startTime;
        boolean open = true;
        long version = 1;
        long closeTime;
        String closeUserName = "";
        /** Reporter short number to muster point id. */
        final Map<Long, Long> reports = new LinkedHashMap<>();
        /** Reporter short number to the report's time (ms). */
        final Map<Long, Long> reportTimes = new LinkedHashMap<>();
        /** Reported member's short number to who reported them (themselves, or a manager on their behalf). */
        final Map<Long, Long> reportBy = new LinkedHashMap<>();
        /** Reported member's short number to the reporter's name as the report gave it (else the reporter's account name). */
        final Map<Long, String> reportByName = new LinkedHashMap<>();
        final Set<Long> readBy = ConcurrentHashMap.newKeySet();
    }

    /** A check-in: the check_in JSON its sender sent plus the server's ids, and the reports. */
    static final class CheckIn {
        long id;
        long groupId;
        long noticeMsgId;
        JSONObject checkIn;
        boolean open = true;
        long version = 1;
        /** How its sender had it delivered beyond the app (the send's notification_method, scope and content). */
        JSONObject delivery;
        /** When (ms) and by whom it was closed. */
        long closeTime;
        String closeUserName = "";
        /** Reported member to the report JSON. */
        final Map<Long, JSONObject> reports = new LinkedHashMap<>();
    }

    /** A TeamX task started in a group, with the subtasks its starter listed. */
    static final class Task {
        long id;
        long groupId;
        String name;
        String info;
        Account starter;
        long startTime;
        long dueTime;
        JSONArray subtasks;
        boolean open = true;
        /** Who ended the task, and when (ms). */
        Account ender;
        long endTime;
    }

    long orgShortNum;
    String orgName;
    /** The organisation's domain (data file's organization.domain): its accounts also sign in as name@domain. */
    String domain;
    JSONArray units = new JSONArray();
    /** The safety channels (data file's channels), each with the news published in it. */
    JSONArray channels = new JSONArray();
    /** The tip forms (data file's tip_forms): one tip-template XML form per tip_tpl_type, which each tip of that type is served as. */
    JSONArray tipForms = new JSONArray();
    /** The pop-up message templates (data file's popup_templates): id, version and the popUpWindow they lay out. */
    JSONArray popUpTemplates = new JSONArray();
    /** Which of the organisation's functions are on (data file's organization.functions), as org_info_res's org_functions_status. */
    JSONObject functions = new JSONObject();
    /** Whether the organisation's members may see its internal contacts (1) or not (0). */
    int internalContactPermission;
    /** The organisation's map files by building (data file's maps): building_id, building_name and files (name, type, id, time_stamp, file beside the data file). */
    JSONArray maps = new JSONArray();
    /** The fast alert tab's lists (data file's fast_alerts): the alert type names of critical_alerts and important_alerts, the tip names of report_tips, in order. */
    JSONObject fastAlerts = new JSONObject();
    private Path dataDir;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    private long nextGroupId = 6001;
    final Map<Long, NoticeGroup> noticeGroups = new LinkedHashMap<>();
    private long nextNoticeGroupId = 301;
    final Map<Long, SpecialGroup> specialGroups = new LinkedHashMap<>();
    private long nextNoticeId = 1;

    /** The organisation alerts members reported (enhanced_alert_req): id, from, subject, text, scope type and its ids. */
    final List<JSONObject> orgAlerts = new ArrayList<>();
    final Map<Long, AlertGroup> alertGroups = new LinkedHashMap<>();
    private long nextAlertGroupId = 401;

    synchronized AlertGroup createAlertGroup(String name, long creator, List<Long> members) {
        while (alertGroups.containsKey(nextAlertGroupId)) {
            nextAlertGroupId++;
        }
        AlertGroup g = new AlertGroup();
        g.id = nextAlertGroupId++;
        g.name = name;
        g.creator = creator;
        g.members.addAll(members);
        alertGroups.put(g.id, g);
        return g;
    }

    /** A notice group a member creates with these members (the creator among them). */
    synchronized NoticeGroup createNoticeGroup(String name, long creator, List<Long> members) {
        while (noticeGroups.containsKey(nextNoticeGroupId)) {
            nextNoticeGroupId++;
        }
        NoticeGroup g = new NoticeGroup();
        g.id = nextNoticeGroupId++;
        g.name = name;
        g.creator = creator;
        for (long m : members) {
            if (!g.members.contains(m)) {
                g.members.add(m);
            }
        }
        noticeGroups.put(g.id, g);
        return g;
    }

    /** The notice groups the member is in. */
    synchronized List<NoticeGroup> noticeGroupsOf(long shortNum) {
        List<NoticeGroup> list = new ArrayList<>();
        for (NoticeGroup g : noticeGroups.values()) {
            if (g.members.contains(shortNum)) {
                list.add(g);
            }
        }
        return list;
    }

    synchronized Notice addNotice(NoticeGroup g, long senderId, byte type, String content, byte[] attachment) {
        Notice n = new Notice();
        n.id = nextNoticeId++;
        n.type = type;
        n.content = content;
        n.senderId = senderId;
        Account sender = byShortNum(senderId);
        n.senderName = sender == null ? "" : sender.name;
        n.time = System.currentTimeMillis() / 1000;
        n.attachment = attachment;
        g.notices.add(n);
        return n;
    }

    /** A notice a member is sending with a file (mm_notice_send_req), in no group until its send-out. */
    synchronized Notice fileNotice(long senderId, byte type, String content) {
        Notice n = new Notice();
        n.id = nextNoticeId++;
        n.type = type;
        n.content = content;
        n.senderId = senderId;
        Account sender = byShortNum(senderId);
        n.senderName = sender == null ? "" : sender.name;
        return n;
    }

    /** A group that a member creates; the creator is its first member. */
    synchronized Group createGroup(String name, byte type, long creator) {
        while (groups.containsKey(nextGroupId)) {
            nextGroupId++;
        }
        Group g = new Group();
        g.id = nextGroupId++;
        g.name = name;
        g.type = type;
        g.creator = creator;
        g.updateTime = System.currentTimeMillis() / 1000;
        g.members.put(creator, 2);
        groups.put(g.id, g);
        return g;
    }

    /** The newest message each member has read, by "shortNum:groupId". */
    final Map<String, Long> readUpTo = new ConcurrentHashMap<>();
    final List<Muster> musters = new ArrayList<>();
    /** Muster templates the groups' members saved (template as sent, with group_id, template_id and creator_user_id). */
    final List<JSONObject> musterTemplates = new ArrayList<>();
    final List<CheckIn> checkIns = new ArrayList<>();
    /** Check-in templates the groups' members created (check_in_tpl as sent, with the server's check_in_tpl_id). */
    final List<JSONObject> checkInTemplates = new ArrayList<>();
    private long nextCheckInId = 1;
    private long nextFastAlertId = 1;
    final List<Task> tasks = new ArrayList<>();
    /** TeamX task templates the groups' managers created (taskMTplName and subtasks as sent, with taskMTplId and groupId). */
    final List<JSONObject> taskTemplates = new ArrayList<>();
    /** Reunification records: the students released to a guardian, as released. */
    final List<JSONObject> releases = new ArrayList<>();
    private long nextTaskId = 1;
    private long nextSubtaskId = 1;

    synchronized Task startTask(long groupId, JSONObject req, Account starter) throws JSONException {
        Task t = new Task();
        t.id = nextTaskId++;
        t.groupId = groupId;
        t.name = req.optString("taskMName");
        t.info = req.optString("startInfo");
        t.starter = starter;
        t.startTime = System.currentTimeMillis();
        t.dueTime = req.optLong("dueTime");
        t.subtasks = req.optJSONArray("subtasks") == null ? new JSONArray() : req.getJSONArray("subtasks");
        for (int i = 0; i < t.subtasks.length(); i++) {
            t.subtasks.getJSONObject(i).put("subtaskId", nextSubtaskId++).put("status", 0);
        }
        tasks.add(t);
        return t;
    }

    synchronized Task taskById(long id) {
        for (Task t : tasks) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    synchronized void addSubtask(Task t, JSONObject subtask) throws JSONException {
        t.subtasks.put(subtask.put("subtaskId", nextSubtaskId++).put("status", 0));
    }

    synchronized long newFastAlertId() {
        return nextFastAlertId++;
    }
    /** Document categories (data file's doc_categories) and the files published into them. */
    final DocDesk docs = new DocDesk(this);
    /** The online tokens handed out at sign-in, which the HTTP requests carry. */
    final Map<String, Account> tokens = new ConcurrentHashMap<>();
    /** Message ids go on across the server's starts in one JVM, as a server's never come again (the app keeps its store). */
    private static long nextMessageId = 1;
    private long nextMusterId = 1;

    /** The bytes of the organisation's map file with this id, or null. */
    byte[] mapFile(long id) throws Exception {
        for (int i = 0; i < maps.length(); i++) {
            JSONArray files = maps.getJSONObject(i).getJSONArray("files");
            for (int j = 0; j < files.length(); j++) {
                if (files.getJSONObject(j).getLong("id") == id) {
                    return Files.readAllBytes(dataDir.resolve(files.getJSONObject(j).getString("file")));
                }
            }
        }
        return null;
    }

    /** Where a notice's attached file is served: NOTICE_ATTACHMENTS + notice id + "/" + file name. */
    static final String NOTICE_ATTACHMENTS = "/notice/attachments/";

    /** The bytes of the file attached to the notice served at this path, or null. */
    synchronized byte[] noticeFile(String path) throws IOException {
        for (NoticeGroup g : noticeGroups.values()) {
            for (Notice n : g.notices) {
                if (!n.file.isEmpty() && path.equals(NOTICE_ATTACHMENTS + n.id + "/" + Path.of(n.file).getFileName())) {
                    return Files.readAllBytes(dataDir.resolve(n.file));
                }
            }
        }
        return null;
    }

    /**
     * The account a sign-in name names: the account of that name, or an account of the organisation
     * (one of its units) named at the organisation's domain, e.g. carol@riverside, the user@domain
     * form the organisation's screens take the user's nick name from; null if none.
     */
    synchronized Account signInAccount(String name) {
        int at = name.lastIndexOf('@');
        Account a = accounts.get(name);
        if (a == null && at > 0 && name.substring(at + 1).equals(domain)) {
            a = accounts.get(name.substring(0, at));
            a = a != null && a.unit > 0 ? a : null;
        }
        return a;
    }

    static Store load(Path file) throws IOException, JSONException {
        JSONObject root = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        Store s = new Store();
        JSONObject org = root.getJSONObject("organization");
        s.orgShortNum = org.getLong("short_num");
        s.orgName = org.getString("name");
        s.domain = org.optString("domain");
        s.units = org.optJSONArray("units") == null ? new JSONArray() : org.getJSONArray("units");
        s.functions = org.optJSONObject("functions") == null ? new JSONObject() : org.getJSONObject("functions");
        s.internalContactPermission = org.optInt("internal_contact_permission");
        JSONArray accounts = root.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            Account acc = new Account();
            acc.account = a.getString("account");
            acc.password = a.getString("password");
            acc.shortNum = a.getLong("short_num");
            acc.name = a.getString("name");
            acc.phone = a.optString("phone");
            acc.email = a.optString("email");
            acc.staffId = a.optString("staff_id");
            acc.roleGroup = a.optString("role_group");
            acc.unit = a.optInt("unit");
            if (a.has("permission")) {
                acc.permission = a.getJSONObject("permission");
            }
            if (a.has("tips")) {
                acc.tips = a.getJSONArray("tips");
            }
            acc.badge = a.optJSONObject("badge");
            if (a.has("settings")) {
                acc.settings = a.getJSONObject("settings");
            }
            acc.termsAccepted = a.optBoolean("terms_accepted", true);
            acc.circleLimits = a.optJSONObject("circle_limits");
            s.accounts.put(acc.account, acc);
        }
        s.docs.categories = root.optJSONArray("doc_categories") == null ? new JSONArray() : root.getJSONArray("doc_categories");
        s.channels = root.optJSONArray("channels") == null ? new JSONArray() : root.getJSONArray("channels");
        s.tipForms = root.optJSONArray("tip_forms") == null ? new JSONArray() : root.getJSONArray("tip_forms");
        s.popUpTemplates = root.optJSONArray("popup_templates") == null ? new JSONArray() : root.getJSONArray("popup_templates");
        s.maps = root.optJSONArray("maps") == null ? new JSONArray() : root.getJSONArray("maps");
        s.fastAlerts = root.optJSONObject("fast_alerts") == null ? new JSONObject() : root.getJSONObject("fast_alerts");
        s.emergencyPlans = root.optJSONObject("emergency_plans") == null ? new JSONObject() : root.getJSONObject("emergency_plans");
        s.dataDir = file.toAbsolutePath().getParent();
        JSONArray noticeGroups = root.optJSONArray("notice_groups") == null ? new JSONArray() : root.getJSONArray("notice_groups");
        for (int i = 0; i < noticeGroups.length(); i++) {
            JSONObject g = noticeGroups.getJSONObject(i);
            List<Long> members = new ArrayList<>();
            for (int j = 0; j < g.getJSONArray("members").length(); j++) {
                members.add(g.getJSONArray("members").getLong(j));
            }
            s.nextNoticeGroupId = g.getLong("id");
            NoticeGroup group = s.createNoticeGroup(g.getString("name"), g.getLong("creator"), members);
            JSONArray notices = g.optJSONArray("notices") == null ? new JSONArray() : g.getJSONArray("notices");
            for (int j = 0; j < notices.length(); j++) {
                JSONObject n = notices.getJSONObject(j);
                s.addNotice(group, n.getLong("sender"), (byte) n.optInt("type", 4), n.optString("text"), new byte[0]).file = n.optString("file");
            }
        }
        JSONArray specialGroups = root.optJSONArray("special_notice_groups") == null ? new JSONArray() : root.getJSONArray("special_notice_groups");
        for (int i = 0; i < specialGroups.length(); i++) {
            JSONObject g = specialGroups.getJSONObject(i);
            SpecialGroup group = new SpecialGroup();
            group.id = g.getLong("id");
            group.name = g.getString("name");
            group.creator = g.getLong("creator");
            group.type = g.getInt("type");
            JSONObject members = g.getJSONObject("members");
            for (Iterator<String> it = members.keys(); it.hasNext(); ) {
                String k = it.next();
                group.members.put(Long.parseLong(k), members.getInt(k));
            }
            s.specialGroups.put(group.id, group);
        }
        JSONArray alertGroups = root.optJSONArray("alert_groups") == null ? new JSONArray() : root.getJSONArray("alert_groups");
        for (int i = 0; i < alertGroups.length(); i++) {
            JSONObject g = alertGroups.getJSONObject(i);
            List<Long> members = new ArrayList<>();
            for (int j = 0; j < g.getJSONArray("members").length(); j++) {
                members.add(g.getJSONArray("members").getLong(j));
            }
            s.nextAlertGroupId = g.getLong("id");
            s.createAlertGroup(g.getString("name"), g.getLong("creator"), members);
        }
        JSONArray groups = root.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            Group group = new Group();
            group.id = g.getLong("id");
            group.name = g.getString("name");
            group.type = (byte) g.getInt("type");
            group.creator = g.getLong("creator");
            group.updateTime = System.currentTimeMillis() / 1000;
            JSONObject members = g.getJSONObject("members");
            for (Iterator<String> it = members.keys(); it.hasNext(); ) {
                String k = it.next();
                group.members.put(Long.parseLong(k), members.getInt(k));
            }
            if (g.has("reunification_students")) {
                group.students = g.getJSONArray("reunification_students");
            }
            JSONObject roles = g.optJSONObject("assign_roles");
            for (Iterator<String> it = roles == null ? null : roles.keys(); it != null && it.hasNext(); ) {
                String k = it.next();
                group.roles.put(Long.parseLong(k), roles.getInt(k));
            }
            group.reunification = g.optJSONObject("reunification");
            // its saved reunification data (buildings, assign_roles), as a group edit keeps it (item 43)
            group.reunificationData = g.has("reunification_data") ? g.getJSONObject("reunification_data").toString() : null;
            if (g.has("report_templates")) {
                group.reportTemplates = g.getJSONArray("report_templates");
            }
            if (g.has("alert_types")) {
                group.alertTypes = g.getJSONArray("alert_types");
            }
            if (g.has("channels")) {
                group.channels = g.getJSONArray("channels");
            }
            if (g.has("tips")) {
                group.tips = g.getJSONArray("tips");
            }
            if (g.has("safety_check_ins")) {
                group.safetyCheckIns = g.getJSONArray("safety_check_ins");
            }
            s.groups.put(group.id, group);
            if (group.reunification != null) {
                // the running reunification's start message in the group's chat
                for (Account a : s.accounts.values()) {
                    if (a.shortNum == group.creator) {
                        Message start = s.addMessage(group.id, (byte) 31, group.reunification.optString("info"), a);
                        group.reunification.put("message_id", start.id);
                    }
                }
            }
            JSONArray shares = g.optJSONArray("map_shares");
            for (int j = 0; shares != null && j < shares.length(); j++) {
                // a map shared to the group on the map page: a message of its sharer in the group's chat
                JSONObject share = new JSONObject(shares.getJSONObject(j).toString());
                Message shared = s.addMessage(group.id, (byte) 1, "", s.byShortNum(share.getLong("by")));
                share.remove("by");
                shared.mapShare = share;
            }
        }
        return s;
    }

    /** Where HttpFront serves the emergency list that org_info_res names, and each unit's roster file (ROSTERS + unit id + ".xml"). */
    static final String EMG_LIST = "/organization/emg_list.xml";
    static final String ROSTERS = "/organization/roster/";

    /**
     * The emergency list in the form EmergencyXmlManager.readLocalEmgListXml reads: a roster (id,
     * name, address, version taken from its content) per unit that has one in the data file.
     */
    synchronized byte[] emgList() throws JSONException {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<emg_list>");
        for (int i = 0; i < units.length(); i++) {
            JSONObject u = units.getJSONObject(i);
            if (u.has("roster")) {
                x.append("<roster id=\"").append(u.getInt("id")).append("\" n=\"").append(attr(u.getString("name")))
                        .append("\" url=\"https://http-localhost").append(ROSTERS).append(u.getInt("id")).append(".xml\" ver=\"")
                        .append(version(rosterXml(u.getInt("id")))).append("\"/>");
            }
        }
        appendPlans(x);
        return x.append("</emg_list>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The data file's emergency_plans: roles (id, name, the role groups that see their plans) and plans (actions, their buildings' checklists and contacts). */
    JSONObject emergencyPlans = new JSONObject();
    /** Where the emergency list names each role's plan file: PLANS + role id, the id the file is asked for by (getDataSourceFromProxy). */
    static final String PLANS = "/organization/plans/";

    /**
     * The emergency list's plan entries: a checklist (role group, role, address, version of the
     * role's plan file) per role and group that sees it, and each plan with its actions' ids and
     * names (the plans alerts are reported for).
     */
    private void appendPlans(StringBuilder x) throws JSONException {
        JSONArray roles = emergencyPlans.optJSONArray("roles");
        for (int i = 0; roles != null && i < roles.length(); i++) {
            JSONObject r = roles.getJSONObject(i);
            for (int g = 0; g < r.getJSONArray("groups").length(); g++) {
                x.append("<checklist group=\"").append(attr(r.getJSONArray("groups").getString(g))).append("\" role=\"")
                        .append(attr(r.getString("name"))).append("\" url=\"https://http-localhost").append(PLANS).append(r.getInt("id"))
                        .append("\" ver=\"").append(version(planFile(r.getInt("id")))).append("\"/>");
            }
        }
        JSONArray plans = emergencyPlans.optJSONArray("plans");
        for (int i = 0; plans != null && i < plans.length(); i++) {
            JSONObject p = plans.getJSONObject(i);
            x.append("<plan id=\"").append(p.getInt("id")).append("\" n=\"").append(attr(p.getString("name"))).append("\">");
            JSONArray actions = p.getJSONArray("actions");
            for (int a = 0; a < actions.length(); a++) {
                x.append("<action id=\"").append(actions.getJSONObject(a).getInt("id")).append("\" n=\"")
                        .append(attr(actions.getJSONObject(a).getString("name"))).append("\"/>");
            }
            x.append("</plan>");
        }
    }

    /**
     * A role's plan file in the form EmergencyXmlManager.readPlans reads: each plan of the data
     * file's emergency_plans with its actions, each action's buildings with their checklist items
     * (type, text, a dropdown's options) and the action's contacts; null for no such role.
     */
    synchronized byte[] planFile(int role) throws JSONException {
        JSONArray roles = emergencyPlans.optJSONArray("roles");
        for (int i = 0; roles != null && i < roles.length(); i++) {
            if (roles.getJSONObject(i).getInt("id") != role) {
                continue;
            }
            StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plans role=\"")
                    .append(attr(roles.getJSONObject(i).getString("name"))).append("\">");
            JSONArray plans = emergencyPlans.getJSONArray("plans");
            for (int p = 0; p < plans.length(); p++) {
                JSONObject plan = plans.getJSONObject(p);
                x.append("<plan id=\"").append(plan.getInt("id")).append("\" n=\"").append(attr(plan.getString("name"))).append("\">");
                JSONArray actions = plan.getJSONArray("actions");
                for (int a = 0; a < actions.length(); a++) {
                    JSONObject action = actions.getJSONObject(a);
                    x.append("<action id=\"").append(action.getInt("id")).append("\" n=\"").append(attr(action.getString("name"))).append("\">");
                    JSONArray buildings = action.getJSONArray("buildings");
                    for (int b = 0; b < buildings.length(); b++) {
                        JSONObject building = buildings.getJSONObject(b);
                        x.append("<building n=\"").append(attr(building.getString("name"))).append("\">");
                        JSONArray items = building.getJSONArray("items");
                        for (int k = 0; k < items.length(); k++) {
                            JSONObject item = items.getJSONObject(k);
                            x.append("<item type=\"").append(attr(item.getString("type"))).append("\" n=\"").append(attr(item.getString("text"))).append("\">");
                            JSONArray options = item.optJSONArray("options");
                            for (int o = 0; options != null && o < options.length(); o++) {
                                x.append("<option n=\"").append(attr(options.getString(o))).append("\" v=\"").append(o).append("\"/>");
                            }
                            x.append("</item>");
                        }
                        x.append("</building>");
                    }
                    JSONArray contacts = action.optJSONArray("contacts");
                    for (int c = 0; contacts != null && c < contacts.length(); c++) {
                        x.append("<contact n=\"").append(attr(contacts.getJSONObject(c).getString("name"))).append("\" v=\"")
                                .append(attr(contacts.getJSONObject(c).getString("value"))).append("\"/>");
                    }
                    x.append("</action>");
                }
                x.append("</plan>");
            }
            return x.append("</plans>").toString().getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    /**
     * getDataSourceFromProxy (the API address's emergency_main_api_url): a signed-in account (its
     * token) asks for a data source by type and id; type 1 is a role's plan file, served to an
     * account whose role group sees the role. Null for anything else.
     */
    synchronized byte[] dataSource(String body) throws JSONException {
        JSONObject req = new JSONObject(body);
        Account a = tokens.get(req.optString("token"));
        JSONObject source = req.optJSONObject("dataSourceType");
        JSONArray roles = emergencyPlans.optJSONArray("roles");
        if (a == null || source == null || source.optInt("sourceType") != 1 || roles == null) {
            return null;
        }
        for (int i = 0; i < roles.length(); i++) {
            JSONObject r = roles.getJSONObject(i);
            if (("" + r.getInt("id")).equals(source.optString("id"))) {
                for (int g = 0; g < r.getJSONArray("groups").length(); g++) {
                    if (r.getJSONArray("groups").getString(g).equalsIgnoreCase(a.roleGroup)) {
                        return planFile(r.getInt("id"));
                    }
                }
            }
        }
        return null;
    }

    /**
     * A unit's roster file in the form RosterReader reads: the roster (attendance posted to the
     * stand-in's checkRoster), the unit, and each grade of the data file's roster with its students
     * (first and last name), then each staff member with their sections and the sections' students;
     * null for a unit without a roster.
     */
    synchronized byte[] rosterXml(int unit) throws JSONException {
        for (int i = 0; i < units.length(); i++) {
            JSONObject u = units.getJSONObject(i);
            if (u.getInt("id") == unit && u.has("roster")) {
                StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<roster timestamp=\"1\" dayalain=\"\" url=\"https://http-localhost/roster/index.php\">");
                x.append("<unit id=\"").append(unit).append("\" name=\"").append(attr(u.getString("name"))).append("\">");
                JSONArray grades = u.getJSONObject("roster").getJSONArray("grades");
                for (int g = 0; g < grades.length(); g++) {
                    x.append("<grade id=\"").append(attr(grades.getJSONObject(g).getString("id"))).append("\">");
                    JSONArray students = grades.getJSONObject(g).getJSONArray("students");
                    for (int k = 0; k < students.length(); k++) {
                        JSONObject st = students.getJSONObject(k);
                        x.append("<student id=\"").append(attr(st.getString("id"))).append("\" firstname=\"").append(attr(st.getString("first_name")))
                                .append("\" lastname=\"").append(attr(st.getString("last_name"))).append(guardians(st)).append("\"/>");
                    }
                    x.append("</grade>");
                }
                JSONArray staff = u.getJSONObject("roster").optJSONArray("staff");
                for (int t = 0; staff != null && t < staff.length(); t++) {
                    JSONObject st = staff.getJSONObject(t);
                    x.append("<staff id=\"").append(attr(st.getString("id"))).append("\" unit=\"").append(unit).append("\" firstname=\"")
                            .append(attr(st.getString("first_name"))).append("\" lastname=\"").append(attr(st.getString("last_name"))).append("\">");
                    JSONArray sections = st.getJSONArray("sections");
                    for (int c = 0; c < sections.length(); c++) {
                        JSONObject sec = sections.getJSONObject(c);
                        x.append("<section id=\"").append(attr(sec.getString("id"))).append("\" name=\"").append(attr(sec.getString("name")))
                                .append("\" period=\"").append(attr(sec.getString("period"))).append("\" grade=\"").append(attr(sec.getString("grade"))).append("\">");
                        JSONArray members = sec.getJSONArray("students");
                        for (int k = 0; k < members.length(); k++) {
                            x.append("<student id=\"").append(attr(members.getString(k))).append("\"/>");
                        }
                        x.append("</section>");
                    }
                    x.append("</staff>");
                }
                return x.append("</unit></roster>").toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** A roster student's guardians (the data file's guardians) as the allemergencycontactors attribute RosterReader reads: NAME, PHONE, RELATIONSHIP each; "" for none. */
    private static String guardians(JSONObject student) throws JSONException {
        JSONArray guardians = student.optJSONArray("guardians");
        if (guardians == null) {
            return "";
        }
        JSONArray contacts = new JSONArray();
        for (int i = 0; i < guardians.length(); i++) {
            JSONObject g = guardians.getJSONObject(i);
            contacts.put(new JSONObject().put("NAME", g.getString("name")).put("PHONE", g.getString("phone"))
                    .put("RELATIONSHIP", g.getString("relationship")));
        }
        return "\" allemergencycontactors=\"" + attr(contacts.toString());
    }

    /** The data file's roster student with this id (any unit's grades), or null. */
    synchronized JSONObject rosterStudent(String id) throws JSONException {
        for (int i = 0; i < units.length(); i++) {
            JSONObject roster = units.getJSONObject(i).optJSONObject("roster");
            JSONArray grades = roster == null ? new JSONArray() : roster.getJSONArray("grades");
            for (int g = 0; g < grades.length(); g++) {
                JSONArray students = grades.getJSONObject(g).getJSONArray("students");
                for (int k = 0; k < students.length(); k++) {
                    if (students.getJSONObject(k).getString("id").equals(id)) {
                        return students.getJSONObject(k);
                    }
                }
            }
        }
        return null;
    }

    /** A roster student's photo (the data file's photo, beside it), or null for none. */
    synchronized byte[] studentPhoto(String id) throws JSONException, IOException {
        JSONObject student = rosterStudent(id);
        return student == null || !student.has("photo") ? null : Files.readAllBytes(dataDir.resolve(student.getString("photo")));
    }

    /** Where HttpFront serves each alert group's member list (ALERT_GROUPS + id + ".xml"), which the alert group list names. */
    static final String ALERT_GROUPS = "/organization/alertgroup/";

    /**
     * An alert group's member list in the form EmergencyXmlManager.importUsersXml reads: the group
     * holding a u per member (short number, name, 1 for its creator); null for no such group.
     */
    synchronized byte[] alertGroupXml(long id) {
        AlertGroup g = alertGroups.get(id);
        if (g == null) {
            return null;
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<g id=\"").append(id).append("\">");
        for (long m : g.members) {
            Account a = byShortNum(m);
            x.append("<u id=\"").append(m).append("\" n=\"").append(attr(a == null || a.name == null ? "" + m : a.name))
                    .append("\" t=\"").append(m == g.creator ? 1 : 0).append("\"/>");
        }
        return x.append("</g>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Where HttpFront serves each special notice group's member list (SPECIAL_GROUPS + id + ".xml"), which the special group list names. */
    static final String SPECIAL_GROUPS = "/organization/specialgroup/";

    /**
     * A special notice group's member list in the form EmergencyXmlManager.readAdminUsersXml reads:
     * a u per member (short number, name, its first word and the rest, role); null for no such group.
     */
    synchronized byte[] specialGroupXml(long id) {
        SpecialGroup g = specialGroups.get(id);
        if (g == null) {
            return null;
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<g id=\"").append(id).append("\">");
        for (Map.Entry<Long, Integer> m : g.members.entrySet()) {
            Account a = byShortNum(m.getKey());
            String name = a == null || a.name == null ? "" + m.getKey() : a.name;
            int space = name.indexOf(' ');
            x.append("<u id=\"").append(m.getKey()).append("\" n=\"").append(attr(name))
                    .append("\" f=\"").append(attr(space < 0 ? name : name.substring(0, space)))
                    .append("\" l=\"").append(attr(space < 0 ? "" : name.substring(space + 1)))
                    .append("\" t=\"").append(m.getValue()).append("\"/>");
        }
        return x.append("</g>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Where HttpFront serves the organisation's contact file that org_info_res names. */
    static final String CONTACTS = "/organization/contact.xml";

    /**
     * The organisation's contact file in the form ContactXmlLoader reads: each unit a Building
     * holding its accounts as users (the name's first word as first name, the rest as last name);
     * its timestamp is the version of those buildings, which org_info_res names.
     */
    synchronized byte[] contactXml() throws JSONException {
        String buildings = contactBuildings();
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Contact timestamp=\"" + version(buildings.getBytes(StandardCharsets.UTF_8))
                + "\">" + buildings + "</Contact>").getBytes(StandardCharsets.UTF_8);
    }

    private String contactBuildings() throws JSONException {
        StringBuilder x = new StringBuilder();
        for (int i = 0; i < units.length(); i++) {
            JSONObject u = units.getJSONObject(i);
            x.append("<Building id=\"").append(u.getInt("id")).append("\" name=\"").append(attr(u.getString("name"))).append("\">");
            for (Account a : accounts.values()) {
                if (a.unit == u.getInt("id")) {
                    String name = a.name == null ? a.account : a.name;
                    int space = name.indexOf(' ');
                    x.append("<user account=\"").append(attr(a.account))
                            .append("\" firstName=\"").append(attr(space < 0 ? name : name.substring(0, space)))
                            .append("\" lastName=\"").append(attr(space < 0 ? "" : name.substring(space + 1)))
                            .append("\" perId=\"").append(a.shortNum).append("\" shortNum=\"").append(a.shortNum)
                            .append("\" email=\"").append(attr(a.email)).append("\" cellPhone=\"").append(attr(a.phone)).append("\"/>");
                }
            }
            x.append("</Building>");
        }
        return x.toString();
    }

    /** Where HttpFront serves a group's member list that the group info names: MEMBERS + group id. */
    static final String MEMBERS = "/notice/members/";

    /** A group's member list in the form RosterXmlReader.importVersionedRoster reads: <g id> with <u id n t(role)/> each; null for no group. */
    synchronized byte[] memberXml(long groupId) {
        Group g = groups.get(groupId);
        if (g == null) {
            return null;
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<g id=\"").append(g.id).append("\">");
        for (Map.Entry<Long, Integer> m : g.members.entrySet()) {
            Account a = byShortNum(m.getKey());
            x.append("<u id=\"").append(m.getKey()).append("\" n=\"").append(attr(a == null ? "" : a.name))
                    .append("\" t=\"").append(m.getValue()).append("\"/>");
        }
        return x.append("</g>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String attr(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** The organisation as org_info_res carries it to one account: its building first. */
    synchronized JSONObject orgInfo(Account a) throws JSONException {
        JSONObject main = null;
        JSONArray others = new JSONArray();
        JSONArray scope = new JSONArray();
        for (int i = 0; i < units.length(); i++) {
            JSONObject u = units.getJSONObject(i);
            JSONObject b = new JSONObject().put("building_uid", "" + u.getInt("id")).put("building_name", u.getString("name"));
            if (u.getInt("id") == a.unit) {
                main = b;
                scope.put(b);
            } else {
                others.put(b);
            }
        }
        JSONObject url = new JSONObject().put("internal_contact_ver", version(contactBuildings().getBytes(StandardCharsets.UTF_8))).put("internal_contact", "https://http-localhost" + CONTACTS)
                .put("emg_list_ver", "0").put("emg_list", "").put("absence_ver", "0").put("absence", "");
        JSONObject permission = new JSONObject(a.permission.toString()).put("internal_contact_permission", internalContactPermission);
        // the emergency list, naming the units' roster files
        url.put("emg_list_ver", version(emgList())).put("emg_list", "https://http-localhost" + EMG_LIST);
        return new JSONObject().put("district_name", orgName).put("org_name", orgName)
                .put("main_building", main == null ? new JSONObject() : main).put("other_buildings", others)
                .put("url", url).put("mgt_scope", new JSONObject().put("type", "1").put("buildings", scope))
                .put("permission", permission).put("staff_profile", staffProfile(a)).put("org_functions_status", functions);
    }

    /** A file's version as org_info_res names it: changes whenever the file's content does. */
    static String version(byte[] file) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(file);
        return Long.toString(crc.getValue());
    }

    /**
     * The buildings an account's devices watch, as geo_fencing_config_data_res carries them: its
     * unit's geofence (the data file's units), with the user id and uuid its crossings name.
     */
    synchronized JSONObject geofences(Account a) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < units.length(); i++) {
            JSONObject u = units.getJSONObject(i);
            JSONObject g = u.optJSONObject("geofence");
            if (g != null && u.getInt("id") == a.unit) {
                list.put(new JSONObject().put("building_name", u.getString("name")).put("building_uuid", "" + u.getInt("id"))
                        .put("radius", g.getDouble("radius")).put("latitude", g.getDouble("latitude"))
                        .put("longitude", g.getDouble("longitude")).put("update_time", g.getLong("update_time")));
            }
        }
        return new JSONObject().put("result", 1).put("user_id", a.shortNum)
                .put("user_uuid", java.util.UUID.nameUUIDFromBytes(a.account.getBytes(StandardCharsets.UTF_8)).toString())
                .put("geofences", list);
    }

    /** The account's own contact entry as org_info_res's staff_profile carries it. */
    private static JSONObject staffProfile(Account a) throws JSONException {
        String name = a.name == null ? a.account : a.name;
        int space = name.indexOf(' ');
        return new JSONObject().put("firstName", space < 0 ? name : name.substring(0, space))
                .put("lastName", space < 0 ? "" : name.substring(space + 1))
                .put("email", a.email == null ? "" : a.email).put("cellPhone", a.phone == null ? "" : a.phone).put("staffId", a.staffId)
                .put("roleGroup", a.roleGroup == null ? "" : a.roleGroup);
    }

    synchronized Account byShortNum(long shortNum) {
        for (Account a : accounts.values()) {
            if (a.shortNum == shortNum) {
                return a;
            }
        }
        return null;
    }

    synchronized List<Group> groupsOf(long shortNum) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(shortNum)) {
                list.add(g);
            }
        }
        return list;
    }

    synchronized Message addMessage(long groupId, byte type, String content, Account sender) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.groupId = groupId;
        m.type = type;
        m.content = content;
        m.senderId = sender.shortNum;
        m.senderName = sender.name;
        m.timeMillis = System.currentTimeMillis();
        m.readBy.add(sender.shortNum);
        messages.add(m);
        Group g = groups.get(groupId);
        if (g != null) {
            g.updateTime = m.timeMillis / 1000;
        }
        return m;
    }

    /** The group's message ids the member has not deleted, newest first, older than before (0: from the newest). */
    synchronized List<Long> messageIds(long groupId, long before, long member) {
        List<Long> ids = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.groupId == groupId && (before <= 0 || m.id < before) && !m.deletedBy.contains(member)) {
                ids.add(m.id);
            }
        }
        return ids;
    }

    synchronized Muster startMuster(long groupId, JSONObject muster, Account sender) throws JSONException {
        Muster m = new Muster();
        m.id = nextMusterId++;
        m.groupId = groupId;
        m.noticeMsgId = addMessage(groupId, (byte) 113, muster.optString("muster_subject"), sender).id;
        m.startTime = System.currentTimeMillis();
        m.muster = muster.put("muster_id", m.id).put("send_time", m.startTime)
                .put("sender_user_id", sender.shortNum);
        m.readBy.add(sender.shortNum);
        musters.add(m);
        return m;
    }

    synchronized CheckIn startCheckIn(long groupId, JSONObject checkIn, Account sender) throws JSONException {
        CheckIn c = new CheckIn();
        c.id = nextCheckInId++;
        c.groupId = groupId;
        c.noticeMsgId = addMessage(groupId, (byte) 100, checkIn.optString("check_in_subject"), sender).id;
        c.checkIn = checkIn.put("check_in_id", c.id).put("send_time", System.currentTimeMillis())
                .put("sender_user_id", sender.shortNum);
        if (!checkIn.has("sound")) {
            checkIn.put("sound", 0);
        }
        checkIns.add(c);
        return c;
    }

    synchronized CheckIn checkIn(long id) {
        for (CheckIn c : checkIns) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    synchronized Muster muster(long id) {
        for (Muster m : musters) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** Marks the group's messages up to id as read by the member (never moves back). */
    synchronized void markRead(long shortNum, long groupId, long id) {
        readUpTo.merge(shortNum + ":" + groupId, id, Math::max);
        for (Message m : messages) {
            if (m.groupId == groupId && m.id <= id) {
                m.readBy.add(shortNum);
            }
        }
    }

    /** Read state of one member in one group, in the JSON the read-state callbacks parse. */
    synchronized JSONObject readState(long shortNum, long groupId) throws JSONException {
        long latest = 0, furthestUnread = 0;
        int unread = 0;
        for (Message m : messages) {
            if (m.groupId != groupId) {
                continue;
            }
            latest = Math.max(latest, m.id);
            if (!m.readBy.contains(shortNum)) {
                unread++;
                furthestUnread = furthestUnread == 0 ? m.id : Math.min(furthestUnread, m.id);
            }
        }
        return new JSONObject().put("group_id", groupId)
                .put("readed_notice_id", readUpTo.getOrDefault(shortNum + ":" + groupId, 0L))
                .put("latest_notice_id", latest).put("unread_notice_count", unread)
                .put("furthest_unread_notice_id", furthestUnread);
    }

    /** The newest internal notice each member has read, by "shortNum:type:groupId" (type 1 notice group, 2 special group). */
    final Map<String, Long> noticeReadUpTo = new ConcurrentHashMap<>();

    /**
     * A member's read state in a notice group (type 1) or special group (type 2) as
     * organization_message_read_info carries it: the others' notices after the last one the
     * member read are unread. null if the member is not in the group.
     */
    synchronized JSONObject noticeReadState(long member, long groupId, int type) throws JSONException {
        NoticeGroup g = type == 1 ? noticeGroups.get(groupId) : null;
        SpecialGroup sg = type == 1 ? null : specialGroups.get(groupId);
        if (g == null ? sg == null || !sg.members.containsKey(member) : !g.members.contains(member)) {
            return null;
        }
        long read = noticeReadUpTo.getOrDefault(member + ":" + type + ":" + groupId, 0L);
        long latest = 0;
        int unread = 0;
        for (Notice n : g == null ? sg.notices : g.notices) {
            latest = Math.max(latest, n.id);
            unread += n.id > read && n.senderId != member ? 1 : 0;
        }
        return new JSONObject().put("group_id", groupId).put("readed_notice_id", read).put("unread_notice_count", unread)
                .put("latest_notice_id", latest).put("notice_group_type", type);
    }

    synchronized Message message(long id) {
        for (Message m : messages) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** The group's alerts (type 15) that no release names, oldest first. */
    synchronized List<Message> ongoingAlerts(long groupId) {
        Set<Long> released = new HashSet<>();
        for (Message m : messages) {
            if (m.type == 15 && m.releases != 0) {
                released.add(m.releases);
            }
        }
        List<Message> alerts = new ArrayList<>();
        for (Message m : messages) {
            if (m.type == 15 && m.groupId == groupId && m.releases == 0 && !released.contains(m.id)) {
                alerts.add(m);
            }
        }
        return alerts;
    }

    /** The sound type the group's alert types give an alert type (alert_sound_type), 4 (the app's default) where they name none. */
    synchronized int alertSoundType(long groupId, String alertType) {
        Group g = groups.get(groupId);
        for (int i = 0; g != null && i < g.alertTypes.length(); i++) {
            JSONObject t = g.alertTypes.optJSONObject(i);
            if (t != null && t.optString("alert_type").equals(alertType) && t.has("alert_sound_type")) {
                return t.optInt("alert_sound_type");
            }
        }
        return 4;
    }
}
