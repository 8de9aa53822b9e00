// Stand-in for the app's server (see StandInServer): the binary link that the MsgProxy stand-in
// library opens at sign-in. Each native call arrives as a Frame; answers and pushes go back as
// frames naming the JNIMsgProxy callback, in the item-list and JSON formats that JNIMsgProxy and
// NoticeSender build and parse.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class MsgServer {
    /** Result codes of auth_res that LoginActivity shows. */
    static final int AUTH_OK = 1, AUTH_WRONG_PASSWORD = 118, AUTH_NO_ACCOUNT = 119, AUTH_TERMS_NOT_ACCEPTED = 121;

    private final Store store;
    private final ServerSocket socket;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();

    MsgServer(Store store) throws IOException {
        this.store = store;
        ServerSocket s = null;
        int base = 20000 + (int) (ProcessHandle.current().pid() % 10000);
        for (int p = base; s == null && p < base + 2000; p++) {
            try {
                s = new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
            } catch (IOException busy) {
                // next port
            }
        }
        if (s == null) {
            throw new IOException("no free port below 32768");
        }
        socket = s;
        // a published document changes the organisation's document listing: signed-in clients are told
        store.docs.onPublish = () -> {
            byte[] info = "{\"doc_update_status\":1}".getBytes(StandardCharsets.UTF_8);
            for (Session member : sessions) {
                if (member.account != null) {
                    member.call("resources_update_info", "(II[B)V", 0, 0, info);
                }
            }
        };
        Thread t = new Thread(this::accept, "standin-msg");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() throws IOException {
        socket.close();
        for (Session s : sessions) {
            s.close();
        }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Session s = new Session(socket.accept());
                sessions.add(s);
                Thread t = new Thread(s, "standin-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** One connected client; account is set once it signed in. */
    final class Session implements Runnable {
        final Socket conn;
        final OutputStream out;
        volatile Store.Account account;
        /** What the app last told its library of itself (app_foregroud_state): 1 foreground, 0 background, -1 nothing yet. */
        volatile int foreground = -1;
        /** How often the signed-in app asked for its organisation's info (org_info_req). */
        volatile int orgInfoAsked;

        Session(Socket conn) throws IOException {
            this.conn = conn;
            this.out = conn.getOutputStream();
        }

        void call(String name, String sig, Object... args) {
            try {
                Frame.write(out, 0, name, sig, args);
            } catch (IOException gone) {
                close();
            }
        }

        void set(String key, String value) {
            call("=set", "(Ljava/lang/String;[B)V", key, value.getBytes(StandardCharsets.UTF_8));
        }

        void close() {
            sessions.remove(this);
            try {
                conn.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try (InputStream in = conn.getInputStream()) {
                Frame f;
                while ((f = Frame.read(in)) != null) {
                    try {
                        handle(this, f);
                    } catch (Exception bad) {
                        // A request the stand-in cannot read gets no answer; the link stays up.
                        System.err.println("standin: " + f.name + " not handled: " + bad);
                    }
                }
            } catch (Exception e) {
                if (!conn.isClosed()) {
                    e.printStackTrace();
                }
            } finally {
                close();
            }
        }
    }

    private void handle(Session s, Frame f) throws Exception {
        switch (f.name) {
            case "proxy_auth_in_with_omas":
                // the sign-in's account, password and whether the user accepted the terms (appType)
                auth(s, Tlv.text(f.b(2)), Tlv.text(f.b(3)), f.i(6) == 1);
                break;
            case "org_info_req":
                if (s.account != null) {
                    s.orgInfoAsked++;
                    byte[] org = store.orgInfo(s.account).toString().getBytes(StandardCharsets.UTF_8);
                    s.call("org_info_res", "(IBI[B)V", f.seq, (byte) 1, org.length, org);
                }
                break;
            case "user_info_set_req":
                if (s.account != null) {
                    passwordChange(s, f.seq, (byte) f.i(0), f.b(1));
                }
                break;
            case "personal_info_set_req":
                if (s.account != null) {
                    profileSave(s, f.seq, f.b(0));
                }
                break;
            case "on_alarm_timer":
                // the keep-alive tick: the link stays up, and the library asks the app to wake it
                // again after the echo interval
                if (s.account != null) {
                    s.call("set_alarm_timer", "(I)V", 60);
                }
                break;
            case "proxy_logout":
                s.account = null;
                break;
            case "app_foregroud_state":
                s.foreground = f.i(0);
                break;
            case "internal_notice_group_list_req":
                if (s.account != null) {
                    byte[] list = noticeGroupList(s.account.shortNum);
                    s.call("internal_notice_group_list_res", "(II[B)V", f.seq, list.length / 42, list);
                }
                break;
            case "special_notice_group_list_req":
                if (s.account != null) {
                    byte[] list = specialGroupList(s.account.shortNum);
                    // special_notice_group_list_res(result, count, records)
                    s.call("special_notice_group_list_res", "(II[B)V", 1, list.length / 240, list);
                }
                break;
            case "internal_notice_group_create_req":
            case "internal_notice_group_modify_req":
            case "internal_notice_group_delete_req":
            case "internal_notice_group_details_req":
                if (s.account != null) {
                    noticeGroupEdit(s, f);
                }
                break;
            case "alert_group_create_req":
            case "alert_group_modify_req":
            case "alert_group_delete_req":
                if (s.account != null) {
                    alertGroupEdit(s, f);
                }
                break;
            case "alert_group_list_req":
                if (s.account != null) {
                    byte[] list = alertGroupList(s.account.shortNum);
                    s.call("alert_group_list_res", "(II[BI[B)V", f.seq, list.length / 200, list, 0, new byte[0]);
                }
                break;
            case "enhanced_alert_req":
                if (s.account != null) {
                    orgAlert(s, f.seq, f.b(1));
                }
                break;
            case "alert_release_req":
                if (s.account != null) {
                    orgAlertRelease(s, f.seq, f.i(0), f.b(1));
                }
                break;
            case "notice_submit_req":
                if (s.account != null) {
                    noticeSubmit(s, f.seq, f.b(1));
                }
                break;
            case "organization_notice_group_message_get_req":
            case "organization_notices_message_details_get_req":
                if (s.account != null) {
                    notices(s, f.seq, new JSONObject(new String(f.b(1), StandardCharsets.UTF_8)),
                            f.name.startsWith("organization_notices"));
                }
                break;
            case "organization_message_readed_state_set_req":
                if (s.account != null) {
                    noticeReadState(s, f.seq, new JSONObject(new String(f.b(1), StandardCharsets.UTF_8)));
                }
                break;
            case "special_text_notice_send_req":
                if (s.account != null) {
                    specialTextNotice(s, f.seq, f.b(1));
                }
                break;
            case "special_notice_group_create_req":
                if (s.account != null) {
                    specialGroupCreate(s, f.b(1));
                }
                break;
            case "mm_notice_send_req":
            case "special_mm_notice_send_req":
                if (s.account != null) {
                    fileNoticeSend(s, f);
                }
                break;
            case "mm_notice_send_out_info":
            case "special_mm_notice_send_out_info":
                if (s.account != null) {
                    fileNoticeSendOut(s, f);
                }
                break;
            case "proxy_Request_send":
                if (s.account != null) {
                    request(s, f.seq, f.i(0) & 0xffff, f.b(2));
                }
                break;
            default:
                System.err.println("standin: no answer for " + f.name);
        }
    }

    /**
     * user_info_set_req of type 2, an organisation account's password change (PasswordChangeActivity):
     * the new password in bytes 0-31, the current one in 32-63. The current one must be the
     * account's; then the new one is. user_info_set_res(seq, result, type): 1 changed, 0 refused.
     */
    private void passwordChange(Session s, int seq, byte type, byte[] data) {
        byte result = 0;
        synchronized (store) {
            if (type == 2 && data != null && data.length >= 64
                    && s.account.password.equals(Tlv.text(java.util.Arrays.copyOfRange(data, 32, 64)))) {
                String newPassword = Tlv.text(java.util.Arrays.copyOfRange(data, 0, 32));
                if (!newPassword.isEmpty()) {
                    s.account.password = newPassword;
                    result = 1;
                }
            }
        }
        s.call("user_info_set_res", "(IBB)V", seq, result, type);
    }

    /**
     * personal_info_set_req, an organisation account's profile save (PasswordChangeActivity): first
     * name in bytes 0-19, last name in 20-39 (the e-mail and phone that follow change through their
     * own verification). The name is kept as the account's; org_info_res's staff profile then
     * carries it. personal_info_set_res(seq, result).
     */
    private void profileSave(Session s, int seq, byte[] profile) {
        byte result = 0;
        if (profile != null && profile.length >= 40) {
            String first = Tlv.text(java.util.Arrays.copyOfRange(profile, 0, 20));
            String last = Tlv.text(java.util.Arrays.copyOfRange(profile, 20, 40));
            if (!first.isEmpty() && !last.isEmpty()) {
                synchronized (store) {
                    s.account.name = first + " " + last;
                }
                result = 1;
            }
        }
        s.call("personal_info_set_res", "(IB)V", seq, result);
    }

    /**
     * The member's special notice groups as special_notice_group_list_res carries them: 240-byte
     * records of id (4), name (30), the member's role (1), alias (64, none), creator (8), the
     * group's type (1), the members' version (4, taken from their list) and its address (128).
     */
    private byte[] specialGroupList(long member) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        synchronized (store) {
            for (Store.SpecialGroup g : store.specialGroups.values()) {
                if (g.members.containsKey(member)) {
                    out.writeBytes(Tlv.le(g.id, 4));
                    out.writeBytes(Tlv.fixed(g.name, 30));
                    out.writeBytes(new byte[] {(byte) (int) g.members.get(member)});
                    out.writeBytes(new byte[64]);
                    out.writeBytes(Tlv.le(g.creator, 8));
                    out.writeBytes(new byte[] {(byte) g.type});
                    out.writeBytes(Tlv.le(Long.parseLong(Store.version(store.specialGroupXml(g.id))), 4));
                    out.writeBytes(Tlv.fixed("https://http-localhost" + Store.SPECIAL_GROUPS + g.id + ".xml", 128));
                }
            }
        }
        return out.toByteArray();
    }

    /** The member's notice groups as internal_notice_group_list_res carries them: 42-byte records of id (4), name (30) and creator (8). */
    private byte[] noticeGroupList(long member) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        synchronized (store) {
            for (Store.NoticeGroup g : store.noticeGroupsOf(member)) {
                out.writeBytes(Tlv.le(g.id, 4));
                out.writeBytes(Tlv.fixed(g.name, 30));
                out.writeBytes(Tlv.le(g.creator, 8));
            }
        }
        return out.toByteArray();
    }

    /**
     * A notice group's create (30-byte name, member count, 8-byte member ids; an account with the
     * notice_group_create right), modify (group, member count, member ids), delete (group) and
     * details (group: its 8-byte member ids), as CreateNoticeGroupActivity and GrroupDetailsActivity
     * send them; modify and delete are the creator's. The members' signed-in apps are told of a
     * changed group (internal_notice_group_change_info type 1, which makes them ask for the list and
     * the details again) and the other members of a deleted one (type 2).
     */
    private void noticeGroupEdit(Session s, Frame f) {
        long me = s.account.shortNum;
        Store.NoticeGroup g;
        byte result = 0;
        byte change = 1;
        synchronized (store) {
            switch (f.name) {
                case "internal_notice_group_create_req":
                    g = "1".equals(s.account.permission.optString("notice_group_create"))
                            ? store.createNoticeGroup(Tlv.text(f.b(0)), me, ids(f.b(2), f.i(1))) : null;
                    s.call("internal_notice_group_create_res", "(IIB)V", f.seq, g == null ? 0 : (int) g.id, (byte) (g == null ? 0 : 1));
                    break;
                case "internal_notice_group_modify_req":
                    g = store.noticeGroups.get((long) f.i(0));
                    if (g != null && g.creator == me) {
                        g.members.clear();
                        g.members.addAll(ids(f.b(2), f.i(1)));
                        result = 1;
                    }
                    s.call("internal_notice_group_modify_res", "(IB)V", f.seq, result);
                    g = result == 1 ? g : null;
                    break;
                case "internal_notice_group_delete_req":
                    g = store.noticeGroups.get((long) f.i(0));
                    if (g != null && g.creator == me) {
                        store.noticeGroups.remove(g.id);
                        result = 1;
                        change = 2;
                    }
                    s.call("internal_notice_group_delete_res", "(IB)V", f.seq, result);
                    g = result == 1 ? g : null;
                    break;
                default:
                    g = store.noticeGroups.get((long) f.i(0));
                    java.io.ByteArrayOutputStream members = new java.io.ByteArrayOutputStream();
                    if (g != null && g.members.contains(me)) {
                        for (long m : g.members) {
                            members.writeBytes(Tlv.le(m, 8));
                        }
                    }
                    s.call("internal_notice_group_details_res", "(III[B)V", f.seq, f.i(0), members.size() / 8, members.toByteArray());
                    return;
            }
        }
        if (g != null) {
            for (Session member : sessions) {
                Store.Account a = member.account;
                if (a != null && g.members.contains(a.shortNum) && (change == 1 || member != s)) {
                    member.call("internal_notice_group_change_info", "(IB)V", (int) g.id, change);
                }
            }
        }
    }

    /**
     * The alert groups the member is in as alert_group_list_res carries them: 200-byte records of
     * id (4), name (64), the members' version (4, taken from their list) and the address of that
     * list (128).
     */
    private byte[] alertGroupList(long member) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        synchronized (store) {
            for (Store.AlertGroup g : store.alertGroups.values()) {
                if (g.members.contains(member) || g.creator == member) {
                    out.writeBytes(Tlv.le(g.id, 4));
                    out.writeBytes(Tlv.fixed(g.name, 64));
                    out.writeBytes(Tlv.le(Long.parseLong(Store.version(store.alertGroupXml(g.id))), 4));
                    out.writeBytes(Tlv.fixed("https://http-localhost" + Store.ALERT_GROUPS + g.id + ".xml", 128));
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * The alert report's alert groups as CreateAlertGroupActivity and AlertGroupDeatilsActivity
     * send them: create (64-byte name, member count, 8-byte member ids; an account with the
     * alert_group_create right), modify (group, member count, member ids) and delete (group), the
     * last two by the group's creator. The answers carry the result and, for a new group, its id.
     */
    private void alertGroupEdit(Session s, Frame f) {
        long me = s.account.shortNum;
        byte result = 0;
        synchronized (store) {
            if (f.name.equals("alert_group_create_req")) {
                Store.AlertGroup g = "1".equals(s.account.permission.optString("alert_group_create"))
                        ? store.createAlertGroup(Tlv.text(f.b(0)), me, ids(f.b(2), f.i(1))) : null;
                s.call("alert_group_create_res", "(IIB[B[BI[B)V", f.seq, g == null ? 0 : (int) g.id, (byte) (g == null ? 0 : 1),
                        new byte[0], new byte[0], 0, new byte[0]);
                return;
            }
            Store.AlertGroup g = store.alertGroups.get((long) f.i(0));
            if (g != null && g.creator == me) {
                result = 1;
                if (f.name.equals("alert_group_delete_req")) {
                    store.alertGroups.remove(g.id);
                } else {
                    g.members.clear();
                    g.members.addAll(ids(f.b(2), f.i(1)));
                }
            }
        }
        if (f.name.equals("alert_group_delete_req")) {
            s.call("alert_group_delete_res", "(IBI[B)V", f.seq, result, f.i(0), new byte[0]);
        } else {
            s.call("alert_group_modify_res", "(IB[B[BI[B)V", f.seq, result, new byte[0], new byte[0], f.i(0), new byte[0]);
        }
    }

    /**
     * enhanced_alert_req, an organisation alert a member reports (ReportActivity): key (100), from
     * (32), subject (100), text (100), scope type (1: 2 the district, 4 an alert group with its
     * 4-byte id, else the units' 24-byte ids after a 2-byte count). The alert is kept with its
     * time; enhanced_alert_res gives the server's alert id with the sender's silence settings
     * (none), and the alert is pushed to its recipients (pushOrgAlert).
     */
    private void orgAlert(Session s, int seq, byte[] data) throws Exception {
        JSONObject alert;
        synchronized (store) {
            alert = new JSONObject().put("id", store.orgAlerts.size() + 1).put("sender", s.account.shortNum)
                    .put("key", Tlv.text(java.util.Arrays.copyOfRange(data, 0, 100)))
                    .put("from", Tlv.text(java.util.Arrays.copyOfRange(data, 100, 132)))
                    .put("subject", Tlv.text(java.util.Arrays.copyOfRange(data, 132, 232)))
                    .put("text", Tlv.text(java.util.Arrays.copyOfRange(data, 232, 332))).put("scope", data[332])
                    .put("time", System.currentTimeMillis() / 1000);
            if (data[332] == 4) {
                alert.put("alert_group", Tlv.le(java.util.Arrays.copyOfRange(data, 333, 337)));
            } else if (data[332] != 2) {
                JSONArray units = new JSONArray();
                int n = (data[333] & 0xff) | (data[334] & 0xff) << 8;
                for (int i = 0; i < n; i++) {
                    units.put(Tlv.text(java.util.Arrays.copyOfRange(data, 335 + 24 * i, 359 + 24 * i)));
                }
                alert.put("units", units);
            }
            store.orgAlerts.add(alert);
        }
        s.call("enhanced_alert_res", "(IIBI[BIJ)V", seq, alert.getInt("id"), (byte) 1, 0, new byte[0], 0, 0L);
        pushOrgAlert(alert, 1);
    }

    /**
     * Whether the organisation alert is for the account: a member of one of its units (scope 3), of
     * its alert group (4, the members and the creator) or of the organisation (2, the district).
     */
    private boolean orgAlertFor(JSONObject alert, Store.Account a) throws Exception {
        if (alert.getInt("scope") == 2) {
            return a.unit > 0;
        }
        Store.AlertGroup g = store.alertGroups.get(alert.optLong("alert_group"));
        return alert.getInt("scope") == 4 ? g != null && (g.members.contains(a.shortNum) || g.creator == a.shortNum)
                : toUnit(alert, a.unit);
    }

    /** Whether the organisation alert went to this unit (its scope's unit ids). */
    private static boolean toUnit(JSONObject alert, int unit) {
        JSONArray units = alert.optJSONArray("units");
        for (int i = 0; units != null && i < units.length(); i++) {
            if (units.optString(i).equals("" + unit)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The organisation alert as v50_biz_alert_info and biz_alert_list_info carry it (AlertQueueWorker
     * reads it): type 1 the alert, type 2 its release (the release's text and time), with its
     * sender's name and unit, and the names of the units or the alert group it went to.
     */
    private JSONObject orgAlertInfo(JSONObject alert, int type) throws Exception {
        Store.Account sender = store.byShortNum(alert.getLong("sender"));
        Store.AlertGroup g = store.alertGroups.get(alert.optLong("alert_group"));
        JSONArray units = new JSONArray();
        String senderUnit = "";
        for (int i = 0; i < store.units.length(); i++) {
            JSONObject u = store.units.getJSONObject(i);
            if (toUnit(alert, u.getInt("id"))) {
                units.put(new JSONObject().put("unit_name", u.getString("name")));
            }
            senderUnit = u.getInt("id") == sender.unit ? u.getString("name") : senderUnit;
        }
        return new JSONObject().put("alert_id", alert.getInt("id")).put("type", type).put("alert_type", alert.getString("key"))
                .put("action", alert.getString("subject")).put("alert_info", alert.getString(type == 1 ? "text" : "release"))
                .put("alert_time", alert.getLong(type == 1 ? "time" : "release_time")).put("sender_account", alert.getString("from"))
                .put("sender_name", sender.name).put("alert_scope", alert.getInt("scope")).put("alert_group_name", g == null ? "" : g.name)
                .put("district_name", store.orgName).put("alert_units", units)
                .put("sender_unit", new JSONArray().put(new JSONObject().put("unit_name", senderUnit)));
    }

    /** Pushes the organisation alert (type 1) or its release (type 2) to its recipients' signed-in apps but the sender's. */
    private void pushOrgAlert(JSONObject alert, int type) throws Exception {
        for (Session member : sessions) {
            Store.Account a = member.account;
            byte[] info;
            synchronized (store) {
                if (a == null || a.shortNum == alert.getLong("sender") || !orgAlertFor(alert, a)) {
                    continue;
                }
                info = orgAlertInfo(alert, type).toString().getBytes(StandardCharsets.UTF_8);
            }
            member.call("v50_biz_alert_info", "(I[BIJI)V", info.length, info, 0, 0L, 0);
        }
    }

    /** After sign-in: the unreleased organisation alerts others reported for the account (biz_alert_list_info), if any. */
    private void orgAlertList(Session s) throws Exception {
        JSONArray list = new JSONArray();
        synchronized (store) {
            for (JSONObject alert : store.orgAlerts) {
                if (!alert.has("release") && alert.getLong("sender") != s.account.shortNum && orgAlertFor(alert, s.account)) {
                    list.put(orgAlertInfo(alert, 1));
                }
            }
        }
        byte[] json = list.toString().getBytes(StandardCharsets.UTF_8);
        if (list.length() > 0) {
            s.call("biz_alert_list_info", "(II[BI[B)V", list.length(), json.length, json, 0, new byte[0]);
        }
    }

    /**
     * alert_release_req, the release of an organisation alert its sender reported (the alert report
     * screen's history): the alert's id and the release text. The release is kept with the alert
     * and its time; alert_release_res gives the result (0 for an alert that is not the member's)
     * with the member's silence settings (none), and the release is pushed to the alert's recipients.
     */
    private void orgAlertRelease(Session s, int seq, int id, byte[] text) throws Exception {
        JSONObject released = null;
        synchronized (store) {
            for (JSONObject alert : store.orgAlerts) {
                if (alert.getInt("id") == id && alert.getLong("sender") == s.account.shortNum) {
                    released = alert.put("release", Tlv.text(text)).put("release_time", System.currentTimeMillis() / 1000);
                }
            }
        }
        s.call("alert_release_res", "(IIBIJ)V", seq, id, (byte) (released == null ? 0 : 1), 0, 0L);
        if (released != null) {
            pushOrgAlert(released, 2);
        }
    }

    /** count 8-byte member ids. */
    private static List<Long> ids(byte[] list, int count) {
        List<Long> ids = new java.util.ArrayList<>();
        for (int i = 0; list != null && i < count && 8 * i + 8 <= list.length; i++) {
            ids.add(Tlv.le(java.util.Arrays.copyOfRange(list, 8 * i, 8 * i + 8)));
        }
        return ids;
    }

    /**
     * notice_submit_req, a text sent into a notice group's thread (InternalNoticeSendActivity):
     * content length (4), content, attachment type (4), the attachment block (its length (4), then
     * the group's 30-byte name buffer, which names the sender's group), parent reply id (4). The
     * notice is kept in the group; notice_submit_res gives the server's time and notice id, and the
     * other members' apps are told the group changed.
     */
    private void noticeSubmit(Session s, int seq, byte[] buf) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(buf).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        byte[] content = new byte[b.getInt()];
        b.get(content);
        b.getInt();
        byte[] attachment = new byte[b.getInt()];
        b.get(attachment);
        Store.NoticeGroup group = null;
        Store.Notice n = null;
        synchronized (store) {
            for (Store.NoticeGroup g : store.noticeGroupsOf(s.account.shortNum)) {
                if (g.name.equals(Tlv.text(attachment))) {
                    group = g;
                    n = store.addNotice(g, s.account.shortNum, (byte) 4, new String(content, StandardCharsets.UTF_8), attachment);
                }
            }
        }
        s.call("notice_submit_res", "(IBII)V", seq, (byte) (n == null ? 0 : 1), n == null ? 0 : (int) n.time, n == null ? 0 : (int) n.id);
        for (Session member : sessions) {
            Store.Account a = member.account;
            if (group != null && member != s && a != null && group.members.contains(a.shortNum)) {
                member.call("internal_notice_group_change_info", "(IB)V", (int) group.id, (byte) 1);
                readInfo(member, group.id, 1);
            }
        }
    }

    /**
     * special_text_notice_send_req, a text sent into a special group's thread: the group (4), the
     * text's length (4), the text, group type (1), receiver type (1), receiver count (4) and their
     * 8-byte ids. A member's text is kept in the group with the members it mentions (its
     * receivers); special_text_notice_send_res(seq, notice id, result, 16, extend: the server's
     * time in bytes 12-15), and the group's other signed-in members get it (special_notice_info).
     */
    private void specialTextNotice(Session s, int seq, byte[] buf) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(buf).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        long groupId = b.getInt();
        byte[] content = new byte[b.getInt()];
        b.get(content);
        b.getShort();   // group type, receiver type
        int count = b.getInt();
        Store.Notice n = null;
        Store.SpecialGroup g;
        synchronized (store) {
            g = store.specialGroups.get(groupId);
            if (g != null && g.members.containsKey(s.account.shortNum)) {
                n = store.fileNotice(s.account.shortNum, (byte) 4, new String(content, StandardCharsets.UTF_8));
                n.time = System.currentTimeMillis() / 1000;
                n.receivers.addAll(ids(java.util.Arrays.copyOfRange(buf, b.position(), buf.length), count));
                g.notices.add(n);
            }
        }
        s.call("special_text_notice_send_res", "(IIBI[B)V", seq, n == null ? 0 : (int) n.id, (byte) (n == null ? 0 : 1), 16,
                timeExtend(16, n == null ? 0 : n.time));
        if (n != null) {
            pushSpecialNotice(s, g, n);
        }
    }

    /**
     * A special group's new notice, pushed to its other signed-in members: a text as
     * special_notice_info(group, 30-byte name, notice id, data: text length (4), text, time (8),
     * 4 bytes, sender (8)); a file as special_mm_notice_info(group, name, notice id, content:
     * type (1), text (100), address (128), sender's number as text (8), time (8), file name (50),
     * 4 bytes, sender (8)).
     */
    private void pushSpecialNotice(Session s, Store.SpecialGroup g, Store.Notice n) {
        byte[] text = n.content.getBytes(StandardCharsets.UTF_8);
        java.nio.ByteBuffer data;
        if (n.url.isEmpty()) {
            data = java.nio.ByteBuffer.allocate(text.length + 24).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                    .putInt(text.length).put(text).putLong(n.time).putInt(0).putLong(n.senderId);
        } else {
            data = java.nio.ByteBuffer.allocate(307).order(java.nio.ByteOrder.LITTLE_ENDIAN).put(n.type)
                    .put(Tlv.fixed(n.content, 100)).put(Tlv.fixed(n.url, 128)).put(Tlv.fixed("" + n.senderId, 8))
                    .putLong(n.time).put(Tlv.fixed(n.url.substring(n.url.lastIndexOf('/') + 1), 50)).putInt(0).putLong(n.senderId);
        }
        for (Session member : sessions) {
            Store.Account a = member.account;
            if (member != s && a != null && g.members.containsKey(a.shortNum)) {
                member.call(n.url.isEmpty() ? "special_notice_info" : "special_mm_notice_info", "(I[BI[B)V", (int) g.id,
                        Tlv.fixed(g.name, 30), (int) n.id, data.array());
                readInfo(member, g.id, 2);
            }
        }
    }

    /** A special notice answer's extend of this size, its last 4 bytes the server's time (where the app reads it). */
    private static byte[] timeExtend(int size, long time) {
        return java.nio.ByteBuffer.allocate(size).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(size - 4, (int) time).array();
    }

    /**
     * special_notice_group_create_req (CreateNoticeGroupActivity, group messaging on): the 30-byte
     * name, the group's type (1 byte), the managers' 64-byte alias, the manager count (4) and the
     * member count (4), then their 8-byte ids, managers first. The group is made with its creator
     * and managers as role 1, its members as role 0; special_notice_group_create_res(group,
     * member count, result, ...): 1 made, 0 refused (no name or nobody). Its members are told.
     */
    private void specialGroupCreate(Session s, byte[] req) {
        Store.SpecialGroup g = null;
        if (req != null && req.length >= 103) {
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(req).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            int managers = b.getInt(95);
            int members = b.getInt(99);
            String name = Tlv.text(java.util.Arrays.copyOfRange(req, 0, 30));
            if (!name.isEmpty() && managers >= 0 && members >= 0 && managers + members > 0 && req.length >= 103 + 8 * (managers + members)) {
                synchronized (store) {
                    g = new Store.SpecialGroup();
                    for (long id : store.specialGroups.keySet()) {
                        g.id = Math.max(g.id, id);
                    }
                    g.id++;
                    g.name = name;
                    g.type = req[30];
                    g.creator = s.account.shortNum;
                    g.members.put(g.creator, 1);
                    for (int i = 0; i < managers + members; i++) {
                        g.members.put(b.getLong(103 + 8 * i), i < managers ? 1 : 0);
                    }
                    store.specialGroups.put(g.id, g);
                }
            }
        }
        s.call("special_notice_group_create_res", "(IIB[B[B)V", g == null ? 0 : (int) g.id, g == null ? 0 : g.members.size(),
                (byte) (g == null ? 0 : 1), new byte[0], new byte[0]);
        // its members' signed-in apps are told of it (special_notice_group_change_info, type 1:
        // they ask for the group list and its thread): type (1), operation (1), name (30), alias
        // (64), operator type (1), time (4), member list address (128)
        for (Session member : sessions) {
            Store.Account a = member.account;
            if (g != null && a != null && g.members.containsKey(a.shortNum)) {
                byte[] info = new byte[229];
                info[0] = 1;
                System.arraycopy(Tlv.fixed(g.name, 30), 0, info, 2, 30);
                System.arraycopy(Tlv.le(System.currentTimeMillis() / 1000, 4), 0, info, 97, 4);
                System.arraycopy(Tlv.fixed("https://http-localhost" + Store.SPECIAL_GROUPS + g.id + ".xml", 128), 0, info, 101, 128);
                member.call("special_notice_group_change_info", "(I[B)V", (int) g.id, info);
            }
        }
    }

    /** Notices sent with a file, by id, until their send-out puts them into their group (and, for a special group's, the group they are for). */
    private final Map<Long, Store.Notice> sendingNotices = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<Long, Long> sendingToSpecialGroup = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * mm_notice_send_req (type: 1 voice, 2 video, 3 picture; 100-byte text; 50-byte file name) and
     * special_mm_notice_send_req (the special group first): the notice gets its id and an address
     * to upload its file to ("?c=upload", kept by HttpFront), answered by mm_notice_send_res /
     * special_mm_notice_send_res(seq, id, address, ..., result 1, the server's time: the last
     * argument / bytes 12-15 of the extend).
     */
    private void fileNoticeSend(Session s, Frame f) {
        boolean special = f.name.startsWith("special_");
        int k = special ? 1 : 0;
        Store.Notice n;
        synchronized (store) {
            n = store.fileNotice(s.account.shortNum, (byte) f.i(k), Tlv.text(f.b(k + 1)));
            n.time = System.currentTimeMillis() / 1000;
        }
        String name = Tlv.text(f.b(k + 2));
        n.url = StandInServer.keepNoticeFile(name.isEmpty() ? "file" : name, new byte[0]);
        sendingNotices.put(n.id, n);
        byte[] address = (n.url + "?c=upload").getBytes(StandardCharsets.UTF_8);
        if (special) {
            sendingToSpecialGroup.put(n.id, (long) f.i(0));
            s.call("special_mm_notice_send_res", "(II[B[BBI[B)V", f.seq, (int) n.id, address, new byte[30], (byte) 1, 16,
                    timeExtend(16, n.time));
        } else {
            s.call("mm_notice_send_res", "(II[B[BBI)V", f.seq, (int) n.id, address, new byte[0], (byte) 1, (int) n.time);
        }
    }

    /**
     * mm_notice_send_out_info (the notice's id, result, the 4-byte group) and
     * special_mm_notice_send_out_info (group (4), notice id (4), role, receivers...): once its file
     * reached its address, the notice goes into the sender's group with the server's time (a
     * special group's with its receivers); mm_notice_send_out_info_res(seq, result, id, time) /
     * special_mm_notice_send_out_info_res. The other members' apps are told an ordinary group
     * changed, or get a special group's notice (special_mm_notice_info).
     */
    private void fileNoticeSendOut(Session s, Frame f) {
        boolean special = f.name.startsWith("special_");
        byte[] b = special ? f.b(1) : f.b(2);
        long groupId = Tlv.le(java.util.Arrays.copyOfRange(b, 0, 4));
        long id = special ? Tlv.le(java.util.Arrays.copyOfRange(b, 4, 8)) : f.i(0);
        Store.Notice n = sendingNotices.get(id);
        byte[] file = n == null ? null : StandInServer.keptFile(n.url);
        Store.NoticeGroup group = null;
        Store.SpecialGroup toSpecial = null;
        synchronized (store) {
            Store.SpecialGroup sg = store.specialGroups.get(groupId);
            if (n == null || n.senderId != s.account.shortNum || file == null || file.length == 0) {
                n = null;
            } else if (special && sg != null && sg.members.containsKey(n.senderId) && Long.valueOf(groupId).equals(sendingToSpecialGroup.get(id))) {
                toSpecial = sg;
                n.receivers.addAll(ids(java.util.Arrays.copyOfRange(b, Math.min(14, b.length), b.length),
                        b.length >= 14 ? (int) Tlv.le(java.util.Arrays.copyOfRange(b, 10, 14)) : 0));
                sg.notices.add(n);
            } else if (!special && store.noticeGroups.get(groupId) != null && store.noticeGroups.get(groupId).members.contains(n.senderId)) {
                group = store.noticeGroups.get(groupId);
                group.notices.add(n);
            } else {
                n = null;
            }
            if (n != null) {
                n.time = System.currentTimeMillis() / 1000;
                sendingNotices.remove(id);
                sendingToSpecialGroup.remove(id);
            }
        }
        byte result = (byte) (n == null ? 0 : 1);
        int time = n == null ? 0 : (int) n.time;
        if (special) {
            s.call("special_mm_notice_send_out_info_res", "(IBI[B)V", f.seq, result, 12, timeExtend(12, time));
        } else {
            s.call("mm_notice_send_out_info_res", "(IBII)V", f.seq, result, (int) id, time);
        }
        if (toSpecial != null) {
            pushSpecialNotice(s, toSpecial, n);
        }
        for (Session member : sessions) {
            Store.Account a = member.account;
            if (group != null && member != s && a != null && group.members.contains(a.shortNum)) {
                member.call("internal_notice_group_change_info", "(IB)V", (int) group.id, (byte) 1);
                readInfo(member, group.id, 1);
            }
        }
    }

    /**
     * organization_message_readed_state_set_req: how far the member has read notice groups (type 1)
     * or special groups (2), kept per member and group (never moving back);
     * organization_message_readed_state_set_res(result, the groups' read states) answers, and the
     * member's other signed-in apps get the new counts (organization_message_read_info).
     */
    private void noticeReadState(Session s, int seq, JSONObject req) throws Exception {
        JSONArray notices = req.getJSONArray("notices");
        JSONArray states = new JSONArray();
        long me = s.account.shortNum;
        synchronized (store) {
            for (int i = 0; i < notices.length(); i++) {
                JSONObject n = notices.getJSONObject(i);
                int type = n.optInt("notice_group_type", 1);
                if (store.noticeReadState(me, n.getLong("group_id"), type) != null) {
                    store.noticeReadUpTo.merge(me + ":" + type + ":" + n.getLong("group_id"), n.getLong("readed_notice_id"), Math::max);
                    states.put(store.noticeReadState(me, n.getLong("group_id"), type));
                }
            }
        }
        byte[] data = new JSONObject().put("result", 1).put("notices", states).toString().getBytes(StandardCharsets.UTF_8);
        s.call("organization_message_readed_state_set_res", "(II[B)V", seq, data.length, data);
        byte[] info = new JSONObject().put("notices", states).toString().getBytes(StandardCharsets.UTF_8);
        for (Session other : sessions) {
            if (other != s && other.account != null && other.account.shortNum == me) {
                other.call("organization_message_read_info", "(II[B)V", 0, info.length, info);
            }
        }
    }

    /** organization_message_read_info to a member's app: its read state (unread count) in this notice group (type 1) or special group (2). */
    private void readInfo(Session member, long groupId, int type) {
        try {
            JSONObject state = store.noticeReadState(member.account.shortNum, groupId, type);
            byte[] data = new JSONObject().put("notices", new JSONArray().put(state)).toString().getBytes(StandardCharsets.UTF_8);
            member.call("organization_message_read_info", "(II[B)V", 0, data.length, data);
        } catch (org.json.JSONException bad) {
            throw new IllegalStateException(bad);
        }
    }

    /**
     * A notice group's thread (organization_notice_group_message_get_req: its notice ids, newest
     * first, read_count of them, older than read_start_position_notice_id when set) and the notices
     * named (organization_notices_message_details_get_req), for a member of the group; of the special
     * group for notice_group_type 2. A file a member sent is named by the address it was uploaded to.
     */
    private void notices(Session s, int seq, JSONObject req, boolean details) throws Exception {
        long groupId = req.getLong("group_id");
        int type = req.optInt("notice_group_type", 1);
        JSONArray found = new JSONArray();
        synchronized (store) {
            Store.NoticeGroup g = store.noticeGroups.get(groupId);
            // a special group's thread (type 2) is the special group's
            Store.SpecialGroup sg = type == 2 ? store.specialGroups.get(groupId) : null;
            if (type == 2) {
                g = sg == null ? null : new Store.NoticeGroup();
            }
            if (sg != null) {
                g.creator = sg.creator;
                g.members.addAll(sg.members.keySet());
                g.notices.addAll(sg.notices);
            }
            List<Long> wanted = new java.util.ArrayList<>();
            JSONArray asked = req.optJSONArray("notice_ids") == null ? new JSONArray() : req.getJSONArray("notice_ids");
            for (int i = 0; i < asked.length(); i++) {
                wanted.add(asked.getLong(i));
            }
            long before = req.optLong("read_start_position_notice_id");
            for (int i = g == null || !g.members.contains(s.account.shortNum) ? -1 : g.notices.size() - 1; i >= 0; i--) {
                Store.Notice n = g.notices.get(i);
                if (details && wanted.contains(n.id)) {
                    String file = !n.url.isEmpty() ? n.url.substring(n.url.lastIndexOf('/') + 1)
                            : n.file.isEmpty() ? "" : java.nio.file.Paths.get(n.file).getFileName().toString();
                    found.put(new JSONObject().put("n_id", n.id).put("msg_type", n.type).put("msg_content", n.content)
                            .put("file_name", file).put("file_path", !n.url.isEmpty() ? n.url : file.isEmpty() ? "" : "https://http-" + StandInServer.ADDRESS + Store.NOTICE_ATTACHMENTS + n.id + "/" + file)
                            .put("sender_id", n.senderId).put("sender_name", n.senderName)
                            .put("time", n.time).put("sender_role", n.senderId == g.creator ? 2 : 0).put("rev_scope", n.receivers.isEmpty() ? 0 : 1)
                            .put("rev_count", n.receivers.size()).put("revs", new JSONArray(n.receivers)));
                } else if (!details && (before <= 0 || n.id < before) && found.length() < req.optInt("read_count", 20)) {
                    found.put(n.id);
                }
            }
            JSONObject res = details
                    ? new JSONObject().put("result", g == null ? 0 : 1).put("g_id", groupId).put("g_type", type).put("notices", found)
                    : new JSONObject().put("result", g == null ? 0 : 1).put("group_id", groupId).put("notice_group_type", type).put("notice_ids", found);
            byte[] data = res.toString().getBytes(StandardCharsets.UTF_8);
            s.call(details ? "organization_notices_message_details_get_res" : "organization_notice_group_message_get_res", "(II[B)V", seq, data.length, data);
        }
    }

    /** Whether the account's signed-in app last said it is in the foreground (1), the background (0) or nothing (-1). */
    int foreground(String account) {
        for (Session s : sessions) {
            if (s.account != null && s.account.account.equals(account)) {
                return s.foreground;
            }
        }
        return -1;
    }

    /** How often the account's signed-in app asked for its organisation's info. */
    int orgInfoAsked(String account) {
        for (Session s : sessions) {
            if (s.account != null && s.account.account.equals(account)) {
                return s.orgInfoAsked;
            }
        }
        return 0;
    }

    /** Sign-in with the account and password that proxy_auth_in_with_omas carries. */
    private void auth(Session s, String account, String password, boolean acceptsTerms) throws Exception {
        Store.Account a;
        synchronized (store) {
            a = store.signInAccount(account);
        }
        if (a == null || !a.password.equals(password)) {
            s.call("auth_res", "(IIJ)V", a == null ? AUTH_NO_ACCOUNT : AUTH_WRONG_PASSWORD, 0, 0L);
            return;
        }
        // an account that has not accepted the terms signs in only with a sign-in that accepts them
        synchronized (store) {
            a.termsAccepted |= acceptsTerms;
        }
        if (!a.termsAccepted) {
            s.call("auth_res", "(IIJ)V", AUTH_TERMS_NOT_ACCEPTED, 0, 0L);
            return;
        }
        // one session per account: signing in elsewhere kicks the older session off
        for (Session other : sessions) {
            if (other != s && other.account == a) {
                other.account = null;
                other.call("kick_off", "()V");
            }
        }
        s.account = a;
        String token = UUID.randomUUID().toString();
        store.tokens.put(token, a);
        s.set("echo_info", "{\"echo\":60,\"timeout\":180}");
        s.set("online_token", token);
        // the account's own settings (the data file's settings: silence_mode, alert_property, org_property, ...)
        for (java.util.Iterator<String> it = a.settings.keys(); it.hasNext(); ) {
            String key = it.next();
            s.set(key, a.settings.optString(key));
        }
        // the account's own number in its organisation (its contact file's perId; none outside one)
        s.call("auth_res", "(IIJ)V", AUTH_OK, (int) a.shortNum, a.unit > 0 ? a.shortNum : 0L);
        // the library asks the app to wake it for the keep-alive every echo interval
        s.call("set_alarm_timer", "(I)V", 60);
        ordinaryAccountInfo(s);
        safetyInfo(s);
        orgAlertList(s);
    }

    /**
     * The account's settings the server hands over after sign-in and on the sync: the most groups it may create and
     * members each may hold (item 2, its circle_limits in the data file, when it has some) and where its tip list is
     * (item 3, TipLists).
     */
    private void ordinaryAccountInfo(Session s) {
        Store.Account a = s.account;
        Tlv items = new Tlv().add(1, new byte[]{1});
        if (a.circleLimits != null) {
            java.io.ByteArrayOutputStream limits = new java.io.ByteArrayOutputStream();
            limits.writeBytes(Tlv.le(a.circleLimits.optInt("max_created"), 4));
            limits.writeBytes(Tlv.le(a.circleLimits.optInt("max_members"), 4));
            items.add(2, limits.toByteArray());
        }
        byte[] info = items.add(3, TipLists.listItem(a)).bytes();
        s.call("ordinary_account_info_res", "(II[B)V", 0, info.length, info);
    }

    private void request(Session s, int seq, int type, byte[] body) throws Exception {
        switch (type) {
            case 3013:
                accountInfo(s, seq);
                break;
            case 3011:
                accountModify(s, seq, body);
                break;
            case 3025:
                groupList(s, seq);
                break;
            case 3077:
                // the sync after sign-in brings the account's groups (the groups tab asks for
                // them itself only once a first list has failed to arrive) and its account info
                // (the circle editor asks for this, for the account's circle limits)
                groupList(s, seq);
                ordinaryAccountInfo(s);
                break;
            case 3021:
                groupEdit(s, seq, body);
                break;
            case 3081:
                memberEdit(s, seq, body);
                break;
            case 3027:
                groupInfo(s, seq, body);
                break;
            case 3029:
                groupSetting(s, seq, body);
                break;
            case 3015:
                sendNotice(s, seq, body);
                break;
            case 5075:
                messageIds(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5079:
                messageDetails(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5081:
                messageDelete(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5083:
                clearHistory(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5097:
                apiUrls(s);
                break;
            case 5007:
                channelNews(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5005:
                channelQuit(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 4019:
                ongoingActivities(s, seq);
                break;
            case 3039:
                serviceSearch(s, seq, Tlv.parse(body));
                break;
            case 3033:
                joinApply(s, seq, Tlv.parse(body));
                break;
            case 3041:
                myApplications(s, seq);
                break;
            case 3083:
                joinApplyList(s, seq, Tlv.parse(body));
                break;
            case 5221:
            case 5223:
                resources(s, seq, type == 5221, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5095:
                fastAlert(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5187:
            case 5185:
                fastAlertLists(s, seq, type == 5187);
                break;
            case 5055:
                alertState(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 4051:
                alertStatus(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5271:
                alertAdditional(s, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5259:
                alertConfirm(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5257:
                checkInConfirm(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5261: {
                // GEO_FENCING_CONFIG_DATA: the buildings the account's devices watch
                byte[] data = store.geofences(s.account).toString().getBytes(StandardCharsets.UTF_8);
                s.call("geo_fencing_config_data_res", "(II[B)V", seq, data.length, data);
                break;
            }
            case 5263:
                geofenceRegister(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5205:
                releaseStudent(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5015:
                checkInTemplateAdd(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5017:
            case 5019:
                checkInTemplateChange(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)), type == 5019);
                break;
            case 5011:
                checkInTemplates(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5013:
                checkInTemplate(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5035:
                checkInOptionMembers(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5149:
                checkInUnreportedSearch(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5021:
                checkInSend(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5111:
                smsEmailReceivers(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5025:
                checkInReport(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5037:
                checkInClose(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5147:
                unreadTasks(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5129:
                unreportedCount(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5125:
            case 5127:
                ongoingCheckIns(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)), type == 5127);
                break;
            case 5031:
                checkInStatus(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5033:
                checkInDetail(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5191:
            case 5193:
                reportChat(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)), type == 5193);
                break;
            case 5247:
                musterStart(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5249:
                musterClose(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5251:
                musterReport(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5071:
                readState(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5063:
                checkInReadState(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5203:
                reunificationParentInfo(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5167:
                reunificationStudents(s, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5175:
                reunificationState(s, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5273:
                reunificationBuildings(s, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5281:
                buildingList(s);
                break;
            case 5275:
                reunificationStaffLocation(s, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 5279:
                reunificationSiteMap(s, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            case 3031:
                groupFiles(s, seq, body);
                break;
            case 3059:
                offlinePush(s, seq, Tlv.parse(body));
                break;
            case 5109:
                vipVerify(s, seq, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                break;
            default:
                System.err.println("standin: no answer for request " + type);
        }
    }

    /**
     * SERVICE_SEARCH: a group looked up by its id (item 1, 8 bytes; the subscribe screen's search
     * and scan); service_search_res carries result 1 (item 1) and the group found as item 2: its
     * 8-byte id and 64-byte name. A search by other fields finds none here.
     */
    private void serviceSearch(Session s, int seq, Map<Integer, byte[]> req) {
        Tlv res = new Tlv().add(1, Tlv.le(1, 4));
        synchronized (store) {
            Store.Group g = req.containsKey(1) ? store.groups.get(Tlv.le(req.get(1))) : null;
            if (g != null) {
                byte[] found = new byte[72];
                System.arraycopy(Tlv.le(g.id, 8), 0, found, 0, 8);
                System.arraycopy(Tlv.fixed(g.name, 64), 0, found, 8, 64);
                res.add(2, found);
            }
        }
        byte[] data = res.bytes();
        s.call("service_search_res", "(II[B)V", seq, 0, data);
    }

    /**
     * SERVICE_SUBSCRIBE: the account applies to join the group in item 1; the application is kept
     * for the group's managers. service_subscribe_res carries 1 (item 1, one byte) once kept, 0 for
     * no such group or a member already.
     */
    private void joinApply(Session s, int seq, Map<Integer, byte[]> req) {
        byte result = 0;
        synchronized (store) {
            Store.Group g = req.containsKey(1) ? store.groups.get(Tlv.le(req.get(1))) : null;
            if (g != null && !g.members.containsKey(s.account.shortNum)) {
                g.applicants.add(s.account.shortNum);
                result = 1;
            }
        }
        byte[] data = new Tlv().add(1, new byte[]{result}).bytes();
        s.call("service_subscribe_res", "(II[B)V", seq, 0, data);
    }

    /**
     * MY_SERVICE_LIST: the groups the account has applied to join, pending (the subscribe screen
     * applies only to a group not listed): result 1 (item 1), then per group an item 2 of its 8-byte
     * id, 64-byte name and state 2 (pending).
     */
    private void myApplications(Session s, int seq) {
        Tlv res = new Tlv().add(1, Tlv.le(1, 4));
        synchronized (store) {
            for (Store.Group g : store.groups.values()) {
                if (g.applicants.contains(s.account.shortNum)) {
                    byte[] item = new byte[73];
                    System.arraycopy(Tlv.le(g.id, 8), 0, item, 0, 8);
                    System.arraycopy(Tlv.fixed(g.name, 64), 0, item, 8, 64);
                    item[72] = 2;
                    res.add(2, item);
                }
            }
        }
        byte[] data = res.bytes();
        s.call("my_service_list_res", "(II[B)V", seq, 1, data);
    }

    /**
     * NOTICE_GROUP_JOIN_APPLY_LIST: the group (item 1) and, to its managers, one item 2 per pending
     * application: the applicant's 4-byte id and 64-byte name.
     */
    private void joinApplyList(Session s, int seq, Map<Integer, byte[]> req) {
        long groupId = Tlv.le(req.getOrDefault(1, new byte[0]));
        Tlv res = new Tlv().add(1, Tlv.le(groupId, 8));
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            for (long applicant : g != null && g.members.getOrDefault(s.account.shortNum, 0) != 0 ? g.applicants : java.util.Set.<Long>of()) {
                Store.Account a = store.byShortNum(applicant);
                byte[] apply = new byte[68];
                System.arraycopy(Tlv.le(applicant, 4), 0, apply, 0, 4);
                System.arraycopy(Tlv.fixed(a == null ? "" : a.name, 64), 0, apply, 4, 64);
                res.add(2, apply);
            }
        }
        byte[] data = res.bytes();
        s.call("notice_group_join_apply_list_res", "(II[B)V", seq, data.length, data);
    }

    /** Offline push registrations by account: the device's push token, and whether it wants offline messages. */
    final Map<String, JSONObject> offlinePush = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * OFFLINE_MSG_MUTE: item 1 turns offline messages on (1) or off (0) for the push token in
     * item 2 (256 bytes) of the device named in item 6; the answer gives the result (item 1) and
     * the operation (item 2).
     */
    private void offlinePush(Session s, int seq, Map<Integer, byte[]> req) throws Exception {
        byte on = req.getOrDefault(1, new byte[]{0})[0];
        String token = Tlv.text(req.get(2));
        int result = token.isEmpty() ? 0 : 1;
        if (result == 1) {
            offlinePush.put(s.account.account, new JSONObject().put("token", token).put("receive", on == 1)
                    .put("device", Tlv.text(req.get(6))));
        }
        byte[] data = new Tlv().add(1, Tlv.le(result, 4)).add(2, new byte[]{on}).bytes();
        s.call("offline_msg_mute_res", "(II[B)V", seq, data.length, data);
    }

    /**
     * VIP_VERIFY (5109) with vip_verify_req (a VIP code and its password, NoticeSender.verifyVip):
     * this server knows no VIP code, so vip_verify_res refuses it (item 1, result 0) and names no
     * VIP, whose limits stay as they are. A vip_info_req (a VIP group's info) is not answered: no
     * group here has a VIP.
     */
    private void vipVerify(Session s, int seq, JSONObject req) {
        if (!req.has("vip_verify_req")) {
            System.err.println("standin: no answer for request 5109");
            return;
        }
        byte[] data = new Tlv().add(1, Tlv.le(0, 4)).bytes();
        s.call("vip_verify_res", "(II[B)V", seq, data.length, data);
    }

    /** ACCOUNT_INFO: the signed-in account's name, account, phone and email. */
    private void accountInfo(Session s, int seq) {
        Store.Account a = s.account;
        byte[] data;
        synchronized (store) {
            data = new Tlv().add(1, new byte[]{1}).add(2, a.name).add(3, a.account).add(5, a.phone)
                    .add(6, a.email).bytes();
        }
        s.call("account_info_res", "(II[B)V", seq, data.length, data);
    }

    /** ACCOUNT_MODIFY (NoticeSender.sendCombinedData's items by their tags): the account's own name (1), password (3), phone (4) and email (5). */
    private void accountModify(Session s, int seq, byte[] body) {
        Map<Integer, byte[]> items = Tlv.parse(body);
        Store.Account a = s.account;
        synchronized (store) {
            if (items.containsKey(1) && !Tlv.text(items.get(1)).isEmpty()) {
                a.name = Tlv.text(items.get(1));
            }
            if (items.containsKey(3) && !Tlv.text(items.get(3)).isEmpty()) {
                a.password = Tlv.text(items.get(3));
            }
            if (items.containsKey(4)) {
                a.phone = Tlv.text(items.get(4));
            }
            if (items.containsKey(5)) {
                a.email = Tlv.text(items.get(5));
            }
        }
        byte[] res = new Tlv().add(1, Tlv.le(1, 4)).bytes();
        s.call("account_modify_res", "(II[B)V", seq, res.length, res);
    }

    /**
     * NOTICE_GROUP_LIST: a result item, then one 92-byte record per group of the account, and
     * item 4 naming each group's chat type, alert types and tips.
     */
    private void groupList(Session s, int seq) throws Exception {
        Tlv list = new Tlv().add(1, new byte[]{1});
        JSONArray chatTypes = new JSONArray();
        synchronized (store) {
            for (Store.Group g : store.groupsOf(s.account.shortNum)) {
                byte[] r = new byte[92];
                System.arraycopy(Tlv.le(g.id, 8), 0, r, 0, 8);
                System.arraycopy(Tlv.fixed(g.name, 64), 0, r, 8, 64);
                r[72] = 1;
                System.arraycopy(Tlv.le(g.creator, 8), 0, r, 73, 8);
                r[81] = 0;
                r[82] = g.type;
                System.arraycopy(Tlv.le(g.updateTime, 8), 0, r, 83, 8);
                r[91] = (byte) (int) g.members.get(s.account.shortNum);
                list.add(2, r);
                // each group's entry also carries its alert types (GroupListRefresher.readAlertTypes) and tips
                chatTypes.put(new JSONObject().put("group_id", g.id).put("chat_type", 0).put("alert_types", g.alertTypes)
                        .put("tips", g.tips));
            }
        }
        list.add(4, new JSONObject().put("group_chat_types", chatTypes).toString());
        byte[] data = list.bytes();
        s.call("notice_group_list_res", "(II[B)V", seq, data.length, data);
    }

    /**
     * NOTICE_GROUP_EDIT: transaction id 0 creates a group named by item 5 with the sender as its
     * creator; another id renames that group when the sender manages it, or deletes it when item 2
     * (the operation) is 2 and the sender created it, and its members are told. Its alert types (item 41,
     * JSON) and tips (item 29 each: 64-byte name, 64-byte keyword, 128-byte url, 2-byte user count,
     * 8-byte user ids, then tip type, operate type, priority and bully type) are kept.
     * notice_group_edit_res carries the result (item 1) and the group id (item 3).
     */
    private void groupEdit(Session s, int seq, byte[] body) throws Exception {
        Map<Integer, byte[]> items = Tlv.parse(body);
        long id = items.containsKey(1) ? Tlv.le(items.get(1)) : 0;
        String name = Tlv.text(items.get(5));
        byte type = items.containsKey(4) ? items.get(4)[0] : 1;
        int result = 0;
        Store.Group deleted = null;
        boolean created = false;
        synchronized (store) {
            Store.Group g = store.groups.get(id);
            if (items.containsKey(2) && items.get(2)[0] == 2) {
                // item 2 names the operation (1 create, 2 delete, 3 edit); only the creator deletes
                if (g != null && g.creator == s.account.shortNum) {
                    deleted = store.groups.remove(id);
                    result = 1;
                }
            } else if (id == 0 && !name.isEmpty()) {
                g = store.createGroup(name, type, s.account.shortNum);
                id = g.id;
                result = 1;
                created = true;
            } else if (g != null && g.members.getOrDefault(s.account.shortNum, 0) != 0) {
                if (!name.isEmpty()) {
                    g.name = name;
                }
                g.updateTime = System.currentTimeMillis() / 1000;
                result = 1;
            }
            if (result == 1 && items.containsKey(41)) {
                g.alertTypes = new JSONArray(new String(items.get(41), StandardCharsets.UTF_8));
            }
            if (result == 1 && items.containsKey(43)) {
                // its reunification data (JSON: buildings, assign_roles), which its info gives back (item 54)
                g.reunificationData = new String(items.get(43), StandardCharsets.UTF_8);
            }
            List<byte[]> tips = Tlv.all(body, 29);
            if (result == 1 && !tips.isEmpty()) {
                g.tips = new JSONArray();
                for (byte[] t : tips) {
                    JSONArray users = new JSONArray();
                    int n = (t[256] & 0xff) | (t[257] & 0xff) << 8;  // the user count
                    for (int u = 0; u < n; u++) {
                        users.put(Tlv.le(java.util.Arrays.copyOfRange(t, 258 + 8 * u, 266 + 8 * u)));
                    }
                    g.tips.put(new JSONObject().put("name", Tlv.text(java.util.Arrays.copyOfRange(t, 0, 64)))
                            .put("file", Tlv.text(java.util.Arrays.copyOfRange(t, 64, 128)))
                            .put("url", Tlv.text(java.util.Arrays.copyOfRange(t, 128, 256))).put("users", users));
                }
            }
        }
        // the group id is item 3, where the circle editor's create answer reads it
        byte[] res = new Tlv().add(1, Tlv.le(result, 4)).add(3, Tlv.le(id, 8)).bytes();
        s.call("notice_group_edit_res", "(II[B)V", seq, res.length, res);
        if (created) {
            // the creator's group list, now with the new group, is pushed to it (a list answer
            // to no request), as the circle editor waits for the new group to reach the list
            groupList(s, 0);
        }
        if (deleted != null) {
            // the deleted group's members are told (operate type 2)
            pushGroupChange(null, id, deleted.members, 2);
        }
    }

    /** notice_group_edit_info (the group, the operate type) to the group's signed-in members, but not to except. */
    private void pushGroupChange(Session except, long groupId, Map<Long, Integer> members, int operate) {
        byte[] info = new Tlv().add(1, Tlv.le(groupId, 8)).add(2, new byte[]{(byte) operate}).bytes();
        for (Session member : sessions) {
            if (member != except && member.account != null && members.containsKey(member.account.shortNum)) {
                member.call("notice_group_edit_info", "(II[BIJ)V", 0, info.length, info, 0, 0L);
            }
        }
    }

    /**
     * The member changes of a group (NoticeSender.sendUserRoleChanges): the group (item 1) and in
     * item 2 a user count, then per user a 4-byte id, the change (1 add, 2 remove, 3 update) and
     * the role. A manager or the creator may make them; notice_group_member_edit_res carries the
     * result in item 1's first byte, as CircleEditActivity reads it; the group's signed-in members are
     * then told of the change (notice_group_edit_info, operate type 3).
     */
    private void memberEdit(Session s, int seq, byte[] body) {
        Map<Integer, byte[]> items = Tlv.parse(body);
        long groupId = items.containsKey(1) ? Tlv.le(items.get(1)) : 0;
        byte[] users = items.getOrDefault(2, new byte[0]);
        int result = 0;
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (g != null && g.members.getOrDefault(s.account.shortNum, 0) != 0) {
                int n = users.length < 2 ? 0 : (users[0] & 0xff) | (users[1] & 0xff) << 8;
                for (int u = 0, at = 2; u < n && at + 6 <= users.length; u++, at += 6) {
                    long user = Tlv.le(java.util.Arrays.copyOfRange(users, at, at + 4));
                    if (users[at + 4] == 2) {
                        g.members.remove(user);
                    } else if (users[at + 4] == 1 || users[at + 4] == 3) {
                        g.members.put(user, (int) users[at + 5]);
                    }
                }
                // the members' version (the group info's item 7) is new after each change
                g.updateTime = Math.max(g.updateTime + 1, System.currentTimeMillis() / 1000);
                result = 1;
            }
        }
        byte[] res = new Tlv().add(1, new byte[]{(byte) result}).bytes();
        s.call("notice_group_member_edit_res", "(II[B)V", seq, res.length, res);
        Store.Group changed = store.groups.get(groupId);
        if (result == 1 && changed != null) {
            // the group changed (operate type 3) for its signed-in members, the saver's too, whose
            // circle editor then asks for the group's info and its new member list
            pushGroupChange(null, groupId, changed.members, 3);
        }
    }

    /**
     * NOTICE_GROUP_SETTING: the sender's alias (item 2) in the group (item 1) and the sender's mute
     * of the group (item 3: 1 muted, 0 not), both kept for the member; notice_group_setting_res
     * carries 1 when taken, 2 for a group the sender is not in.
     */
    private void groupSetting(Session s, int seq, byte[] body) {
        Map<Integer, byte[]> items = Tlv.parse(body);
        long groupId = items.containsKey(1) ? Tlv.le(items.get(1)) : 0;
        int result = 2;
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (g != null && g.members.containsKey(s.account.shortNum)) {
                if (!Tlv.text(items.get(2)).isEmpty()) {
                    g.aliases.put(s.account.shortNum, Tlv.text(items.get(2)));
                }
                if (items.containsKey(3) && items.get(3).length > 0) {
                    if (items.get(3)[0] == 1) {
                        g.muted.add(s.account.shortNum);
                    } else {
                        g.muted.remove(s.account.shortNum);
                    }
                }
                result = 1;
            }
        }
        byte[] res = new Tlv().add(1, Tlv.le(result, 4)).bytes();
        s.call("notice_group_setting_res", "(II[B)V", seq, res.length, res);
    }

    /**
     * NOTICE_GROUP_INFO_GET: the group's name, type, the asker's role, the members' version and where
     * their list is (item 8); its channels (item 10 each: channel, on), and in its functions (item 0x35) whether the
     * asker may manage muster templates and start muster events: a manager or the creator may;
     * the reunification role assignment (item 0x23) and the asker's mute (item 28).
     */
    private void groupInfo(Session s, int seq, byte[] body) throws Exception {
        Map<Integer, byte[]> items = Tlv.parse(body);
        long groupId = items.containsKey(1) ? Tlv.le(items.get(1)) : 0;
        Tlv info = new Tlv();
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (g == null || !g.members.containsKey(s.account.shortNum)) {
                info.add(1, Tlv.le(0, 4)).add(2, Tlv.le(groupId, 8));
            } else {
                info.add(1, Tlv.le(1, 4)).add(2, Tlv.le(g.id, 8)).add(4, new byte[]{g.type}).add(5, g.name)
                        .add(6, new byte[]{(byte) (int) g.members.get(s.account.shortNum)})
                        .add(7, Tlv.le(g.updateTime, 8)).add(0x16, new byte[]{0}).add(0x18, new byte[]{1})
                        .add(8, ("https://http-" + StandInServer.ADDRESS + Store.MEMBERS + g.id + "?v=" + g.updateTime).getBytes(StandardCharsets.UTF_8))
                        .add(28, new byte[]{(byte) (g.muted.contains(s.account.shortNum) ? 1 : 0)});
                for (int i = 0; i < g.channels.length(); i++) {
                    info.add(10, new byte[]{(byte) g.channels.getInt(i), 1});
                }
                int manager = g.members.get(s.account.shortNum) != 0 ? 1 : 0;
                info.add(0x35, new JSONObject().put("muster_manage_permission", manager).put("muster_start_permission", manager).toString());
                if (!g.roles.isEmpty()) {
                    // the reunification role assignment: a 4-byte count, then a user id (8 bytes) and its role each
                    java.io.ByteArrayOutputStream roles = new java.io.ByteArrayOutputStream();
                    roles.writeBytes(Tlv.le(g.roles.size(), 4));
                    for (Map.Entry<Long, Integer> r : g.roles.entrySet()) {
                        roles.writeBytes(Tlv.le(r.getKey(), 8));
                        roles.write(r.getValue());
                    }
                    info.add(0x23, roles.toByteArray());
                }
                if (g.reunificationData != null) {
                    // the reunification data (buildings, assign_roles) as the group's last edit sent it
                    info.add(54, g.reunificationData);
                }
            }
        }
        byte[] data = info.bytes();
        s.call("notice_group_info_get_res", "(II[B)V", seq, data.length, data);
    }

    /**
     * NOTICE_SEND: stores the message, answers the sender through notice_send_res and pushes it
     * to every signed-in member of the group through new_notice_info, the sender's too.
     */
    private void sendNotice(Session s, int seq, byte[] body) {
        Map<Integer, byte[]> items = Tlv.parse(body);
        long groupId = items.containsKey(1) ? Tlv.le(items.get(1)) : 0;
        byte type = items.containsKey(2) ? items.get(2)[0] : 1;
        String content = items.containsKey(3) ? new String(items.get(3), StandardCharsets.UTF_8) : "";
        Store.Message m;
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (g == null || !g.members.containsKey(s.account.shortNum)) {
                byte[] refused = new Tlv().add(1, Tlv.le(0, 4)).add(6, new byte[]{type}).bytes();
                s.call("notice_send_res", "(II[BIJ)V", seq, refused.length, refused, 0, 0L);
                return;
            }
            m = store.addMessage(groupId, type, content, s.account);
            if (type == 15 && items.containsKey(14)) {
                // an alert sent to the group names its alert type in item 14
                m.alertType = new String(items.get(14), StandardCharsets.UTF_8);
            }
            if (type == 15 && items.containsKey(5) && items.get(5)[0] == 4 && items.containsKey(16)) {
                // state 4 releases the group's alert named in item 16
                Store.Message alert = store.message(Tlv.le(items.get(16)));
                m.releases = alert != null && alert.groupId == groupId ? alert.id : 0;
                if (m.releases != 0 && m.alertType.isEmpty()) {
                    // the release names the type of the alert it releases
                    m.alertType = alert.alertType;
                }
            }
            if (type == 17) {
                // a panic: its state in item 5, whose panic it is in item 18
                m.panicState = items.containsKey(5) ? items.get(5)[0] : 1;
                m.panicUser = items.containsKey(18) ? Tlv.le(items.get(18)) : s.account.shortNum;
            }
            if (type == 31 && items.containsKey(5) && items.get(5)[0] == 13) {
                // a reunification started from the group's chat (state 13): it runs under its message's id, with
                // its description and the sites its commander chose (the builder's last item, 65: a JSON array)
                try {
                    g.reunification = new JSONObject().put("id", m.id).put("info", content).put("message_id", m.id)
                            .put("sites", new JSONArray(new String(items.getOrDefault(65, "[]".getBytes()), StandardCharsets.UTF_8)));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            if ((type == 0x13 || type == 0x14) && items.containsKey(30)) {
                // an SMS or e-mail to the group: the send type in item 30, an e-mail's subject and content in 26 and 27
                m.sendType = items.get(30)[0];
                m.subject = type == 0x14 ? new String(items.getOrDefault(26, new byte[0]), StandardCharsets.UTF_8) : "";
                m.body = type == 0x14 ? new String(items.getOrDefault(27, new byte[0]), StandardCharsets.UTF_8) : "";
            }
        }
        Tlv answer = new Tlv().add(1, Tlv.le(1, 4)).add(2, Tlv.le(m.id, 8)).add(6, new byte[]{type})
                .add(9, Tlv.le(m.timeMillis / 1000, 4));
        if ((type == 18 || type == 3 || type == 4 || type == 5) && items.containsKey(4)) {
            // a tip sent with its report file's name (item 4), or a video, picture or file with its
            // name: item 3 names where the file goes
            answer.add(3, ("https://http-" + StandInServer.ADDRESS + TipLists.UPLOAD + "?id=" + m.id).getBytes(StandardCharsets.UTF_8));
        }
        byte[] res = answer.bytes();
        s.call("notice_send_res", "(II[BIJ)V", seq, res.length, res, 0, 0L);
        pushNotice(m);
    }

    /**
     * REPORT_CHAT_GROUP_GET (5191) / REPORT_CHAT_GROUP_CREATE (5193): the chat group that follows a
     * tip (a type 18 message) by its report id, the message's id. Creating it makes a group of the
     * reporter, the tip group's managers and the caller. The get answers result 2 while the tip
     * has none, and both answer 0 for a report the caller's groups do not hold.
     */
    private void reportChat(Session s, int seq, JSONObject req, boolean create) throws Exception {
        JSONObject res = new JSONObject().put("result", 0);
        synchronized (store) {
            Store.Message tip = store.message(req.optLong("report_id"));
            Store.Group g = tip == null || tip.type != 18 ? null : store.groups.get(tip.groupId);
            if (g != null && g.members.containsKey(s.account.shortNum)) {
                Store.Group chat = store.groups.get(tip.reportChat);
                if (chat == null && create) {
                    chat = store.createGroup("Report " + tip.id, (byte) 1, tip.senderId);
                    for (Map.Entry<Long, Integer> m : g.members.entrySet()) {
                        if (m.getValue() > 0) {
                            chat.members.putIfAbsent(m.getKey(), 1);
                        }
                    }
                    chat.members.putIfAbsent(s.account.shortNum, 1);
                    tip.reportChat = chat.id;
                }
                res = chat == null ? res.put("result", 2)
                        : res.put("result", 1).put("group_id", chat.id).put("group_name", chat.name);
            }
        }
        byte[] data = res.toString().getBytes(StandardCharsets.UTF_8);
        s.call(create ? "report_chat_group_create_res" : "report_chat_group_get_res", "(II[B)V", seq, data.length, data);
    }

    /**
     * NOTICE_GROUP_NOTICE_READED_STATE_SET: records how far the member has read; the answer and
     * the member's other signed-in devices get the new read state.
     */
    private void readState(Session s, int seq, JSONObject req) throws Exception {
        JSONArray notices = req.getJSONArray("notices");
        JSONArray states = new JSONArray();
        synchronized (store) {
            for (int i = 0; i < notices.length(); i++) {
                JSONObject n = notices.getJSONObject(i);
                long groupId = n.getLong("group_id");
                Store.Group g = store.groups.get(groupId);
                if (g != null && g.members.containsKey(s.account.shortNum)) {
                    store.markRead(s.account.shortNum, groupId, n.getLong("readed_notice_id"));
                    states.put(store.readState(s.account.shortNum, groupId));
                }
            }
        }
        byte[] data = new JSONObject().put("notices", states).toString().getBytes(StandardCharsets.UTF_8);
        s.call("notice_group_notice_readed_state_set_res", "(II[B)V", seq, 0, data);
        for (Session other : sessions) {
            Store.Account a = other.account;
            if (other != s && a != null && a.shortNum == s.account.shortNum) {
                other.call("notice_group_notice_read_info", "(II[B)V", 0, 0, data);
            }
        }
    }

    /** NOTICE_GROUP_CHECKIN_READED_STATE_SET: the member has read check-ins (their ids in their groups); the answer names those kept. */
    private void checkInReadState(Session s, int seq, JSONObject req) throws Exception {
        JSONArray ids = req.getJSONArray("check_in_ids");
        JSONArray kept = new JSONArray();
        synchronized (store) {
            for (int i = 0; i < ids.length(); i++) {
                Store.CheckIn c = store.checkIn(ids.getJSONObject(i).getLong("check_in_id"));
                Store.Group g = c == null ? null : store.groups.get(c.groupId);
                if (g != null && c.groupId == ids.getJSONObject(i).getLong("group_id") && g.members.containsKey(s.account.shortNum)) {
                    Store.Message m = store.message(c.noticeMsgId);
                    m.readBy.add(s.account.shortNum);
                    kept.put(ids.getJSONObject(i));
                }
            }
        }
        byte[] data = new JSONObject().put("check_in_ids", kept).toString().getBytes(StandardCharsets.UTF_8);
        s.call("notice_group_checkin_readed_state_set_res", "(II[B)V", seq, data.length, data);
    }

    /** Sends res(seq, length, json) to the sender and push (if any) to the group's other sessions. */
    private void answerAndPush(Session s, int seq, String res, String push, long groupId, JSONObject json) {
        byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
        s.call(res, "(II[B)V", seq, data.length, data);
        if (push == null) {
            return;
        }
        for (Session member : sessions) {
            Store.Account a = member.account;
            Store.Group g = store.groups.get(groupId);
            if (member != s && a != null && g != null && g.members.containsKey(a.shortNum)) {
                member.call(push, "(II[B)V", 0, data.length, data);
            }
        }
    }

    /**
     * safety_info_sys_res, pushed after sign-in: the safety channels the account subscribes to
     * (subscribed_channels, as the groups tab lists them), each with its newest news' time and, as
     * the server keeps no reads, its news count as unread.
     */
    private void safetyInfo(Session s) throws Exception {
        JSONArray subscribed = new JSONArray();
        synchronized (store) {
            for (int i = 0; i < store.channels.length(); i++) {
                JSONObject c = store.channels.getJSONObject(i);
                JSONArray subscribers = c.optJSONArray("subscribers");
                for (int j = 0; subscribers != null && j < subscribers.length(); j++) {
                    if (subscribers.getLong(j) == s.account.shortNum) {
                        JSONArray news = c.optJSONArray("news") == null ? new JSONArray() : c.getJSONArray("news");
                        long newest = 0;
                        for (int k = 0; k < news.length(); k++) {
                            newest = Math.max(newest, news.getJSONObject(k).getLong("push_timestamp"));
                        }
                        subscribed.put(new JSONObject().put("channel_id", c.get("channel_id"))
                                .put("channel_name", c.optString("channel_name")).put("channel_logo_url", "")
                                .put("channel_type", c.optString("channel_type")).put("update_time", newest)
                                .put("unread_count", news.length()));
                    }
                }
            }
        }
        byte[] data = new JSONObject().put("subscribed_channels", subscribed).toString().getBytes(StandardCharsets.UTF_8);
        s.call("safety_info_sys_res", "(II[B)V", 0, 0, data);
    }

    /**
     * SAFETY_NEWS: a channel's news, newest first, ten at a time; with last_news_time, those
     * pushed before it (the next older page). safety_news_res carries them under news.
     */
    private void channelNews(Session s, int seq, JSONObject req) throws Exception {
        long before = req.has("last_news_time") && req.optLong("last_news_time") > 0 ? req.optLong("last_news_time") : Long.MAX_VALUE;
        List<JSONObject> found = new java.util.ArrayList<>();
        synchronized (store) {
            for (int i = 0; i < store.channels.length(); i++) {
                JSONObject c = store.channels.getJSONObject(i);
                if (!c.optString("channel_id").equals(req.optString("channel_id"))) {
                    continue;
                }
                JSONArray news = c.optJSONArray("news") == null ? new JSONArray() : c.getJSONArray("news");
                for (int j = 0; j < news.length(); j++) {
                    if (news.getJSONObject(j).getLong("push_timestamp") < before) {
                        found.add(new JSONObject(news.getJSONObject(j).toString()).put("channel_id", c.get("channel_id")));
                    }
                }
            }
        }
        found.sort((a, b) -> Long.compare(b.optLong("push_timestamp"), a.optLong("push_timestamp")));
        byte[] data = new JSONObject().put("news", new JSONArray(found.subList(0, Math.min(10, found.size()))))
                .toString().getBytes(StandardCharsets.UTF_8);
        s.call("safety_news_res", "(II[B)V", seq, 0, data);
    }

    /**
     * SAFETY_CHANNEL_QUIT: the account leaves the channel's subscribers; safety_channel_quit_res
     * names the channel, result 1 when the account had subscribed.
     */
    private void channelQuit(Session s, int seq, JSONObject req) throws Exception {
        int result = 0;
        synchronized (store) {
            for (int i = 0; i < store.channels.length(); i++) {
                JSONObject c = store.channels.getJSONObject(i);
                JSONArray subscribers = c.optJSONArray("subscribers");
                for (int j = 0; subscribers != null && c.optString("channel_id").equals(req.optString("channel_id"))
                        && j < subscribers.length(); j++) {
                    if (subscribers.getLong(j) == s.account.shortNum) {
                        subscribers.remove(j);
                        result = 1;
                        break;
                    }
                }
            }
        }
        byte[] data = new JSONObject().put("result", result).put("channel_id", req.optString("channel_id")).toString()
                .getBytes(StandardCharsets.UTF_8);
        s.call("safety_channel_quit_res", "(II[B)V", seq, 0, data);
    }

    /** JALSATEC_API_GET: where the app's HTTP services are (all on the stand-in's HTTP side). */
    private void apiUrls(Session s) throws Exception {
        String base = "https://http-" + StandInServer.ADDRESS;
        byte[] data = new JSONObject().put("result", 1).put("api_service_main_url", base + "/api")
                .put("watch_scan_api_url", base + "/api/watchScan").put("roster_event_api_url", base + "/api/rosterEvent")
                .put("drill_details_api_url", base + "/api/drillDetails")
                .put("de_escalation_api_main_url", base + "/api/deEscalation")
                .put("alert_details_api_main_url", base + "/api/alertDetails").put("map_api_main_url", base + "/api/map")
                .put("site_assessment_main_url", base + "/api/siteAssessment")
                .put("threat_assessment_main_url", base + "/api/threatAssessment")
                .put("sms_detail_url", base + "/api/smsDetail").put("email_detail_url", base + "/api/emailDetail")
                // the app appends its parameters to these two, each starting with '&'
                .put("my_user_info_api_url", base + HttpFront.USER_INFO + "?view=app")
                .put("message_scan_api_url", base + HttpFront.MESSAGE_SCAN + "?view=app")
                .toString().getBytes(StandardCharsets.UTF_8);
        s.call("jalsatec_api_get_res", "(II[B)V", 0, data.length, data);
    }

    /**
     * SYNCHRONOUS_DATA (after sign-in): per kind of ongoing activity, the account's groups that
     * have one - unit 4 the groups' latest unreleased alert (group id and its time), unit 5 the running
     * reunifications (group id and a time), unit 9 the open
     * check-ins (group id and check-in id); each unit a count and 16-byte entries; unit 12 the groups
     * with open TeamX tasks ({"taskm":[{"group_id"}]}).
     */
    private void ongoingActivities(Session s, int seq) throws org.json.JSONException {
        Map<Long, Long> alerts = new java.util.LinkedHashMap<>();
        Map<Long, Long> reunifications = new java.util.LinkedHashMap<>();
        java.io.ByteArrayOutputStream checkIns = new java.io.ByteArrayOutputStream();
        int openCheckIns = 0;
        synchronized (store) {
            for (Store.Message m : store.messages) {
                Store.Group g = store.groups.get(m.groupId);
                if (m.type == 15 && g != null && g.members.containsKey(s.account.shortNum)
                        && store.ongoingAlerts(m.groupId).contains(m)) {
                    alerts.put(m.groupId, m.timeMillis / 1000);
                }
            }
            for (Store.Group g : store.groups.values()) {
                if (g.reunification != null && g.members.containsKey(s.account.shortNum)) {
                    reunifications.put(g.id, g.updateTime);
                }
            }
            for (Store.CheckIn c : store.checkIns) {
                Store.Group g = store.groups.get(c.groupId);
                if (c.open && g != null && g.members.containsKey(s.account.shortNum)) {
                    checkIns.writeBytes(Tlv.le(c.groupId, 8));
                    checkIns.writeBytes(Tlv.le(c.id, 8));
                    openCheckIns++;
                }
            }
        }
        Tlv units = new Tlv();
        if (!alerts.isEmpty()) {
            java.io.ByteArrayOutputStream unit = new java.io.ByteArrayOutputStream();
            unit.writeBytes(Tlv.le(alerts.size(), 2));
            for (Map.Entry<Long, Long> e : alerts.entrySet()) {
                unit.writeBytes(Tlv.le(e.getKey(), 8));
                unit.writeBytes(Tlv.le(e.getValue(), 8));
            }
            units.add(4, unit.toByteArray());
        }
        if (!reunifications.isEmpty()) {
            java.io.ByteArrayOutputStream unit = new java.io.ByteArrayOutputStream();
            unit.writeBytes(Tlv.le(reunifications.size(), 2));
            for (Map.Entry<Long, Long> e : reunifications.entrySet()) {
                unit.writeBytes(Tlv.le(e.getKey(), 8));
                unit.writeBytes(Tlv.le(e.getValue(), 8));
            }
            units.add(5, unit.toByteArray());
        }
        if (openCheckIns > 0) {
            byte[] entries = checkIns.toByteArray();
            byte[] unit = new byte[2 + entries.length];
            System.arraycopy(Tlv.le(openCheckIns, 2), 0, unit, 0, 2);
            System.arraycopy(entries, 0, unit, 2, entries.length);
            units.add(9, unit);
        }
        JSONArray taskGroups = new JSONArray();
        synchronized (store) {
            java.util.Set<Long> seen = new java.util.HashSet<>();
            for (Store.Task t : store.tasks) {
                Store.Group g = store.groups.get(t.groupId);
                if (t.open && g != null && g.members.containsKey(s.account.shortNum) && seen.add(t.groupId)) {
                    taskGroups.put(new JSONObject().put("group_id", t.groupId));
                }
            }
        }
        if (taskGroups.length() > 0) {
            units.add(12, new JSONObject().put("taskm", taskGroups).toString());
        }
        byte[] data = units.bytes();
        s.call("synchronous_data_res", "(II[B)V", seq, data.length, data);
    }

    /** A TeamX task started in its group (HttpFront's startTaskM): the group's other signed-in members get the sync again. */
    void taskStarted(Store.Task t) throws Exception {
        for (Session member : sessions) {
            Store.Group g = store.groups.get(t.groupId);
            if (member.account != null && member.account != t.starter && g != null && g.members.containsKey(member.account.shortNum)) {
                ongoingActivities(member, 0);
            }
        }
    }

    /** A TeamX task ended (HttpFront's modifyTaskMStatus): taskm_close_info to the group's other signed-in members, naming the task and who ended it when. */
    void taskEnded(Store.Task t) throws Exception {
        byte[] data = new JSONObject().put("group_id", t.groupId).put("taskm_id", t.id).put("taskm_name", t.name)
                .put("handle_user_name", t.ender.name).put("handle_user_id", t.ender.shortNum).put("handle_time", t.endTime)
                .toString().getBytes(StandardCharsets.UTF_8);
        for (Session member : sessions) {
            Store.Group g = store.groups.get(t.groupId);
            if (member.account != null && member.account != t.ender && g != null && g.members.containsKey(member.account.shortNum)) {
                member.call("taskm_close_info", "(II[B)V", 0, data.length, data);
            }
        }
    }

    /**
     * NOTICE_GROUP_TASKM_UNREAD_ONGOING (5147): the group's open TeamX tasks, each with its starter,
     * start time and start information.
     */
    private void unreadTasks(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        JSONArray list = new JSONArray();
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            for (Store.Task t : store.tasks) {
                if (t.open && t.groupId == groupId && g != null && g.members.containsKey(s.account.shortNum)) {
                    list.put(new JSONObject().put("notice_id", t.id).put("taskm_id", t.id).put("taskm_name", t.name)
                            .put("handle_user_name", t.starter.name).put("handle_user_alias", g.aliases.getOrDefault(t.starter.shortNum, ""))
                            .put("handle_user_id", t.starter.shortNum).put("handle_time", t.startTime).put("handle_information", t.info));
                }
            }
        }
        byte[] data = new JSONObject().put("result", 1).put("group_id", groupId).put("unread_ongoing_taskm", list)
                .toString().getBytes(StandardCharsets.UTF_8);
        s.call("notice_group_taskm_unread_ongoing_res", "(II[B)V", seq, data.length, data);
    }

    /**
     * RESOURCES_MAP_GET / RESOURCES_DOC_GET: one page of the organisation's map files (by
     * building, the data file's maps) or documents (the data file's categories with the files
     * published into them).
     */
    private void resources(Session s, int seq, boolean maps, JSONObject req) throws Exception {
        JSONObject res = new JSONObject().put("result", 1)
                .put("resource_down_api", "https://http-" + StandInServer.ADDRESS + "/api/resources/download")
                .put("read_start_page", req.optInt("read_start_page", 1)).put("page_size", req.optInt("page_size"))
                .put("unread_page_count", 0).put(maps ? "maps" : "docs", maps ? store.maps : store.docs.listing());
        byte[] data = res.toString().getBytes(StandardCharsets.UTF_8);
        s.call(maps ? "resources_map_get_res" : "resources_doc_get_res", "(II[B)V", seq, 0, data);
    }

    /** new_notice_info's item list for a stored message (and alert). */
    private byte[] noticeItems(Store.Message m) {
        Tlv t = new Tlv().add(1, Tlv.le(m.groupId, 8)).add(2, new byte[]{m.type}).add(3, m.content)
                .add(22, m.senderName).add(23, Tlv.le(m.senderId, 4)).add(50, Tlv.le(m.id, 8))
                .add(52, Tlv.le(m.timeMillis / 1000, 4)).add(53, Tlv.le(m.timeMillis, 8));
        if (m.type == 15) {
            // state 3: ongoing; a release is state 4 and names the released alert in item 16
            t.add(5, new byte[]{(byte) (m.releases != 0 ? 4 : 3)}).add(13, m.alertType).add(62, m.information)
                    .add(63, m.fastAlertJson);
            if (m.releases != 0) {
                t.add(16, Tlv.le(m.releases, 8));
            } else {
                // item 66: the alert's sound, as its group's alert type sets it
                t.add(66, "{\"alert_sound_type\":" + store.alertSoundType(m.groupId, m.alertType) + "}");
            }
            // a fast alert's location as its sender gave it (item 68: the alert's location infos)
            if (!m.alert.optString("location_name").isEmpty()) {
                try {
                    t.add(68, new JSONObject().put("alert_location_infos", locationInfos(m)).toString());
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Store.Group g = store.groups.get(m.groupId);
        if (m.type == 31 && g != null && g.reunification != null && g.reunification.optLong("message_id") == m.id) {
            // the running reunification's start (state 13) with its sites (item 70), which the app keeps it by
            t.add(5, new byte[]{13}).add(70, "{\"sites\":" + g.reunification.optJSONArray("sites") + "}");
        }
        if (m.type == 17) {
            // a panic's state and whose panic it is, which a release matches the group's panics by
            t.add(5, new byte[]{m.panicState}).add(18, Tlv.le(m.panicUser, 4));
        }
        return t.bytes();
    }

    /** A fast alert's location as its sender gave it, as alert_location_infos lists it (one entry). */
    private static JSONArray locationInfos(Store.Message m) throws org.json.JSONException {
        return new JSONArray().put(new JSONObject().put("building_name", "").put("location_name", m.alert.optString("location_name"))
                .put("street_number", "").put("street_name", m.alert.optString("address"))
                .put("latitude", m.alert.optDouble("latitude", 0)).put("longitude", m.alert.optDouble("longitude", 0))
                .put("group_id", m.groupId));
    }

    /** Pushes a stored message to every signed-in member of its group, the sender's too. */
    private void pushNotice(Store.Message m) {
        byte[] push = noticeItems(m);
        for (Session member : sessions) {
            Store.Account a = member.account;
            Store.Group g = store.groups.get(m.groupId);
            if (a != null && g != null && g.members.containsKey(a.shortNum)) {
                member.call("new_notice_info", "(II[BIJI)V", 0, push.length, push, 0, 0L, 0);
            }
        }
    }

    /**
     * FAST_ALERT_SEND: one alert per listed group the sender belongs to, under one fast-alert id;
     * fast_alert_send_res lists them and each group's members get the alert pushed.
     */
    private void fastAlert(Session s, int seq, JSONObject req) throws Exception {
        JSONArray groups = req.optJSONArray("alert_group_list");
        JSONArray sent = new JSONArray();
        List<Store.Message> alerts = new java.util.ArrayList<>();
        synchronized (store) {
            long fastId = store.newFastAlertId();
            for (int i = 0; groups != null && i < groups.length(); i++) {
                JSONObject g = groups.getJSONObject(i);
                Store.Group group = store.groups.get(g.getLong("group_id"));
                if (group == null || !group.members.containsKey(s.account.shortNum)) {
                    continue;
                }
                String content = g.optString("alert_content", req.optString("alert_type"));
                Store.Message m = store.addMessage(group.id, (byte) 15, content, s.account);
                m.alertType = req.optString("alert_type");
                m.information = req.optString("alert_information");
                m.alert = new JSONObject().put("drill", req.optInt("drill")).put("location_name", req.optString("location_name"))
                        .put("address", req.optString("address")).put("latitude", req.optDouble("latitude", 0))
                        .put("longitude", req.optDouble("longitude", 0));
                alerts.add(m);
                sent.put(new JSONObject().put("alert_id", m.id).put("group_id", group.id));
            }
            String fastJson = new JSONObject().put("fast_alert_id", fastId).put("fast_alert_group_list", sent).toString();
            for (Store.Message m : alerts) {
                m.fastAlertJson = fastJson;
            }
        }
        JSONObject res = new JSONObject().put("result", sent.length() > 0 ? 1 : 0)
                .put("alert_type", req.optString("alert_type")).put("fast_alert_group_list", sent);
        byte[] data = res.toString().getBytes(StandardCharsets.UTF_8);
        s.call("fast_alert_send_res", "(II[B)V", seq, data.length, data);
        for (Store.Message m : alerts) {
            pushNotice(m);
        }
    }

    /**
     * FAST_ALERT_DATA (5187, fast_alert_data_res) and NEW_FAST_ALERT_LIST_GET (5185,
     * new_fast_alert_lists_res): the account's fast alert tab, the data file's fast_alerts with
     * the account's groups offering each name: for an alert type the groups holding it that the
     * account may send it in (alert_sender_type 0: managers only), for a report tip the groups
     * holding a tip of that name. Each entry: title, fast_type (0: an alert), order and group_ids;
     * a name no group of the account offers is left out.
     */
    private void fastAlertLists(Session s, int seq, boolean data) throws Exception {
        JSONObject lists = new JSONObject();
        synchronized (store) {
            for (String list : new String[]{"critical_alerts", "important_alerts", "report_tips"}) {
                boolean tip = list.equals("report_tips");
                JSONArray names = store.fastAlerts.optJSONArray(list);
                JSONArray entries = new JSONArray();
                for (int i = 0; names != null && i < names.length(); i++) {
                    JSONArray ids = new JSONArray();
                    for (Store.Group g : store.groupsOf(s.account.shortNum)) {
                        JSONArray offered = tip ? g.tips : g.alertTypes;
                        for (int k = 0; k < offered.length(); k++) {
                            JSONObject o = offered.getJSONObject(k);
                            if (names.getString(i).equals(o.optString(tip ? "name" : "alert_type"))
                                    && (tip || o.optInt("alert_sender_type") != 0 || g.members.get(s.account.shortNum) != 0)) {
                                ids.put(g.id);
                                break;
                            }
                        }
                    }
                    if (ids.length() > 0) {
                        JSONObject entry = new JSONObject().put("title", names.getString(i)).put("order", i + 1).put("group_ids", ids);
                        entries.put(tip ? entry : entry.put("fast_type", 0));
                    }
                }
                lists.put(list, entries);
            }
        }
        byte[] d = lists.toString().getBytes(StandardCharsets.UTF_8);
        s.call(data ? "fast_alert_data_res" : "new_fast_alert_lists_res", "(II[B)V", seq, data ? d.length : 1, d);
    }

    /**
     * ALERT_ADDITIONAL_STATUS (5271): for each asked-for alert of a group the member is in, what its
     * alert type offers besides the alert (the group's alert type's is_support_risk_report and
     * risk_additional_data; no smart EOC event here), pushed as message 0x1498, as JNIMsgProxy's
     * xmpp_rx_message reads it.
     */
    private void alertAdditional(Session s, JSONObject req) throws Exception {
        JSONArray asked = req.optJSONArray("alerts");
        JSONArray alerts = new JSONArray();
        synchronized (store) {
            for (int i = 0; asked != null && i < asked.length(); i++) {
                Store.Message m = store.message(asked.getJSONObject(i).optLong("alert_id"));
                Store.Group g = m == null ? null : store.groups.get(m.groupId);
                if (m == null || m.type != 15 || g == null || !g.members.containsKey(s.account.shortNum)) {
                    continue;
                }
                JSONObject info = new JSONObject().put("group_id", g.id).put("alert_id", m.id)
                        .put("is_support_smart_eoc", 0).put("eoc_event_id", 0).put("is_support_risk_report", 0);
                for (int k = 0; k < g.alertTypes.length(); k++) {
                    JSONObject type = g.alertTypes.getJSONObject(k);
                    if (m.alertType.equals(type.optString("alert_type")) && type.optInt("is_support_risk_report") == 1) {
                        info.put("is_support_risk_report", 1).put("risk_additional_data", type.getJSONObject("risk_additional_data"));
                    }
                }
                alerts.put(info);
            }
        }
        byte[] data = new JSONObject().put("result", 1).put("alerts", alerts).toString().getBytes(StandardCharsets.UTF_8);
        s.call("xmpp_rx_message", "(III[BIJI)V", 0x1498, 0, data.length, data, 0, 0L, 0);
    }

    /** NOTICE_GROUP_ALERT_READED_STATE_SET: the member confirms alerts; their other devices hear it. */
    private void alertState(Session s, int seq, JSONObject req) throws Exception {
        JSONArray alerts = req.getJSONArray("alerts");
        JSONArray done = new JSONArray();
        synchronized (store) {
            for (int i = 0; i < alerts.length(); i++) {
                JSONObject a = alerts.getJSONObject(i);
                Store.Message m = store.message(a.getLong("alert_id"));
                if (m != null && m.groupId == a.getLong("group_id")) {
                    m.confirmedBy.add(s.account.shortNum);
                    m.readBy.add(s.account.shortNum);
                    done.put(a);
                }
            }
        }
        byte[] data = new JSONObject().put("result", 1).put("alerts", done).toString().getBytes(StandardCharsets.UTF_8);
        s.call("notice_group_alert_readed_state_set_res", "(II[B)V", seq, data.length, data);
        for (Session other : sessions) {
            Store.Account a = other.account;
            if (other != s && a != null && a.shortNum == s.account.shortNum) {
                other.call("notice_group_alert_read_info", "(II[B)V", 0, data.length, data);
            }
        }
    }

    /**
     * NOTICE_GROUP_ALERT_STATUS (4051): the group's alerts that no release names (each with its drill
     * flag and, as sent, its location), as new_notice_group_alert_status_res's JSON (NoticeGroupAlertReceiver reads it); alert_timestamp
     * is the group's latest alert or release (ms), which the app keeps to order the answers.
     */
    private void alertStatus(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        JSONObject res = new JSONObject().put("result", 0).put("group_id", groupId).put("alert_timestamp", 0)
                .put("alert_info", new JSONArray());
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (g != null && g.members.containsKey(s.account.shortNum)) {
                long latest = 0;
                for (Store.Message m : store.messages) {
                    if (m.type == 15 && m.groupId == groupId) {
                        latest = Math.max(latest, m.timeMillis);
                    }
                }
                JSONArray alerts = new JSONArray();
                for (Store.Message m : store.ongoingAlerts(groupId)) {
                    JSONObject alert = new JSONObject().put("alert_id", m.id).put("alert_sender_id", m.senderId)
                            .put("alert_sender_name", m.senderName).put("alert_sender_alias", g.aliases.getOrDefault(m.senderId, ""))
                            .put("alert_sender_role_type", g.members.getOrDefault(m.senderId, 0))
                            .put("alert_group_id", g.id).put("alert_group_name", g.name).put("alert_type", m.alertType)
                            .put("alert_information", m.information).put("alert_send_time", m.timeMillis)
                            .put("read_state", m.confirmedBy.contains(s.account.shortNum) ? 1 : 0)
                            .put("alert_sound_obj", new JSONObject().put("alert_sound_type", store.alertSoundType(groupId, m.alertType)))
                            .put("drill", m.alert.optInt("drill"));
                    if (!m.alert.optString("location_name").isEmpty()) {
                        // a fast alert's location as its sender gave it
                        alert.put("alert_location_infos", locationInfos(m));
                    }
                    alerts.put(alert);
                }
                res.put("result", 1).put("alert_timestamp", latest).put("alert_info", alerts);
            }
        }
        byte[] data = res.toString().getBytes(StandardCharsets.UTF_8);
        s.call("new_notice_group_alert_status_res", "(II[B)V", res.getInt("result"), data.length, data);
    }

    /** ALERT_READ_CONFIRM: confirms alerts by id alone. */
    private void alertConfirm(Session s, int seq, JSONObject req) throws Exception {
        JSONArray ids = req.getJSONArray("alert_ids");
        synchronized (store) {
            for (int i = 0; i < ids.length(); i++) {
                Store.Message m = store.message(ids.getLong(i));
                Store.Group g = m == null ? null : store.groups.get(m.groupId);
                if (g != null && g.members.containsKey(s.account.shortNum)) {
                    m.confirmedBy.add(s.account.shortNum);
                }
            }
        }
        byte[] data = new JSONObject().put("result", 1).put("alert_ids", ids).toString().getBytes(StandardCharsets.UTF_8);
        s.call("alert_read_confirm_res", "(II[B)V", 1, seq, data);
    }

    /** CHECKIN_READ_CONFIRM: a member has read check-ins (their notice messages), as alertConfirm for alerts. */
    private void checkInConfirm(Session s, int seq, JSONObject req) throws Exception {
        JSONArray ids = req.getJSONArray("check_in_ids");
        synchronized (store) {
            for (int i = 0; i < ids.length(); i++) {
                Store.Message m = store.message(ids.getLong(i));
                Store.Group g = m == null ? null : store.groups.get(m.groupId);
                if (g != null && g.members.containsKey(s.account.shortNum)) {
                    m.confirmedBy.add(s.account.shortNum);
                }
            }
        }
        byte[] data = new JSONObject().put("result", 1).put("check_in_ids", ids).toString().getBytes(StandardCharsets.UTF_8);
        s.call("checkin_read_confirm_res", "(II[B)V", 1, seq, data);
    }

    /** The geofences each account's device last registered (GEO_FENCING_AREA_REGIST), by account. */
    final Map<String, JSONArray> geofenceAreas = new java.util.concurrent.ConcurrentHashMap<>();

    /** GEO_FENCING_AREA_REGIST: the device has set up its geofences; they are kept for the account. */
    private void geofenceRegister(Session s, int seq, JSONObject req) throws Exception {
        JSONArray areas = req.optJSONArray("geofences");
        int result = areas == null ? 0 : 1;
        if (areas != null) {
            geofenceAreas.put(s.account.account, areas);
        }
        byte[] data = new JSONObject().put("result", result).toString().getBytes(StandardCharsets.UTF_8);
        s.call("geo_fencing_area_regist_res", "(II[B)V", seq, data.length, data);
    }

    /**
     * RELEASE_REUNIFICATION_STUDENT: records that a member of the group released the student to
     * a guardian; the answer goes to the releaser and to the group's other devices.
     */
    private void releaseStudent(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("groupId");
        JSONObject res = new JSONObject();
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            boolean released = false;
            for (JSONObject r : store.releases) {
                released |= r.getLong("groupId") == groupId && r.getString("stuId").equals(req.getString("stuId"));
            }
            if (g == null || !g.members.containsKey(s.account.shortNum) || released) {
                res.put("resultCode", 0);
            } else {
                JSONObject record = new JSONObject(req.toString()).put("releasedBy", s.account.shortNum)
                        .put("releasedByName", s.account.name).put("releaseTime", System.currentTimeMillis());
                store.releases.add(record);
                res.put("resultCode", 1).put("data", record);
                // the student's state is released (4): one more change to the reunification's students
                for (int i = 0; i < g.students.length(); i++) {
                    if (g.students.getJSONObject(i).getString("stuId").equals(req.getString("stuId"))) {
                        g.students.getJSONObject(i).put("state", 4);
                        g.studentSeq++;
                    }
                }
            }
        }
        answerAndPush(s, seq, "release_reunification_student_res", res.getInt("resultCode") == 1
                ? "release_reunification_student_res" : null, groupId, res);
    }

    /**
     * REUNIFICATION_PARENT_INFO: a code (qrCode) looked up in the group's reunification; a student's
     * id (stuId or cleverStudentId) answers the student with its parents (qrCodeType 2, the scan
     * result), a parent's id (parentID) the parent with the children it picks up (qrCodeType 1, the
     * parent's details: parentName, email, phone, childs). An unknown code or a non-member gets
     * resultCode 0.
     */
    private void reunificationParentInfo(Session s, int seq, JSONObject req) throws Exception {
        JSONObject res = new JSONObject().put("resultCode", 0);
        synchronized (store) {
            Store.Group g = store.groups.get(req.optLong("groupId"));
            String code = req.optString("qrCode").trim();
            for (int i = 0; g != null && g.members.containsKey(s.account.shortNum) && i < g.students.length(); i++) {
                JSONObject student = g.students.getJSONObject(i);
                if (student.getString("stuId").equals(code) || student.optString("cleverStudentId").equals(code)) {
                    res.put("resultCode", 1).put("qrCodeType", 2).put("data", new JSONObject(student.toString()));
                }
                JSONArray parents = student.optJSONArray("parents");
                for (int p = 0; parents != null && p < parents.length(); p++) {
                    JSONObject parent = parents.getJSONObject(p);
                    if (parent.optString("parentID").equals(code)) {
                        if (res.optInt("qrCodeType") != 1) {
                            res.put("resultCode", 1).put("qrCodeType", 1).put("data", new JSONObject()
                                    .put("parentName", parent.getString("parentName")).put("email", parent.optString("email"))
                                    .put("phone", parent.optString("phone")).put("childs", new JSONArray()));
                        }
                        JSONObject child = new JSONObject(student.toString());
                        child.remove("parents");
                        res.getJSONObject("data").getJSONArray("childs").put(child);
                    }
                }
            }
        }
        byte[] data = res.toString().getBytes(StandardCharsets.UTF_8);
        s.call("get_reunification_parent_info_res", "(II[B)V", seq, data.length, data);
    }

    /**
     * GET_REUNIFICATION_STATUS: whether the group's reunification runs (reunification_state 1, with
     * its id and sites) or not (0), as the sync after sign-in names the groups that have one.
     */
    private void reunificationState(Session s, JSONObject req) throws Exception {
        long groupId = req.optLong("group_id");
        JSONObject res = new JSONObject().put("group_id", groupId).put("reunification_state", 0);
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (g != null && g.reunification != null && g.members.containsKey(s.account.shortNum)) {
                res.put("reunification_state", 1).put("reunification_id", g.reunification.getLong("id"))
                        .put("sites", g.reunification.optJSONArray("sites"));
            }
        }
        byte[] data = res.toString().getBytes(StandardCharsets.UTF_8);
        s.call("get_reunification_status_res", "(II[B)V", 0, data.length, data);
    }

    /**
     * REUNIFICATION_BUILDING_DETAILS: the organisation's buildings (its units) asked for by id
     * (building_ids; all of them when none is named), each with the reunification sites it holds,
     * pushed as message 0x149A.
     */
    private void reunificationBuildings(Session s, JSONObject req) throws Exception {
        JSONArray asked = req.optJSONArray("building_ids");
        JSONArray buildings = new JSONArray();
        synchronized (store) {
            for (int i = 0; i < store.units.length(); i++) {
                JSONObject unit = store.units.getJSONObject(i);
                boolean named = asked == null;
                for (int j = 0; asked != null && j < asked.length(); j++) {
                    named |= asked.getString(j).equals(unit.getString("id"));
                }
                if (named) {
                    buildings.put(new JSONObject().put("building_id", unit.getString("id")).put("name", unit.getString("name"))
                            .put("sites", unit.optJSONArray("sites") == null ? new JSONArray() : unit.getJSONArray("sites")));
                }
            }
        }
        byte[] data = new JSONObject().put("result", 1).put("buildings", buildings).toString().getBytes(StandardCharsets.UTF_8);
        s.call("xmpp_rx_message", "(III[BIJI)V", 0x149A, 0, data.length, data, 0, 0L, 0);
    }

    /** The organisation's buildings (the data file's units) for the reunification school pick: reunification_buildings_get_res. */
    private void buildingList(Session s) throws Exception {
        JSONArray buildings = new JSONArray();
        synchronized (store) {
            for (int i = 0; i < store.units.length(); i++) {
                JSONObject unit = store.units.getJSONObject(i);
                buildings.put(new JSONObject().put("building_id", unit.getString("id")).put("building_name", unit.getString("name")));
            }
        }
        byte[] data = new JSONObject().put("buildings", buildings).toString().getBytes(StandardCharsets.UTF_8);
        s.call("reunification_buildings_get_res", "(II[B)V", 0, data.length, data);
    }

    /**
     * REUNIFICATION_EVENT_STAFF_LOCATION_SET: where a member of the group stands at the running
     * reunification's sites (sites: site_id and location each), kept per member; pushed back as
     * message 0x149C (result 0: no running reunification of that id among the member's groups).
     */
    private void reunificationStaffLocation(Session s, JSONObject req) throws Exception {
        long id = req.optLong("reunification_event_id");
        JSONObject res = new JSONObject().put("result", 0).put("reunification_event_id", id);
        synchronized (store) {
            for (Store.Group g : store.groups.values()) {
                if (g.reunification != null && g.reunification.getLong("id") == id && g.members.containsKey(s.account.shortNum)) {
                    g.staffLocations.put("" + s.account.shortNum, req.optJSONArray("sites"));
                    res.put("result", 1);
                }
            }
        }
        byte[] data = res.toString().getBytes(StandardCharsets.UTF_8);
        s.call("xmpp_rx_message", "(III[BIJI)V", 0x149C, 0, data.length, data, 0, 0L, 0);
    }

    /**
     * REUNIFICATION_EVENT_SITE_MAP_DATA: the running reunification's site map for a member of its
     * group, pushed as message 0x14A0: no drawn shapes (mapData's features; the data file draws
     * none) and where its members stand (staffLocations: name, roleName (no role names here),
     * staffUserId, location), each at the first site it set.
     */
    private void reunificationSiteMap(Session s, JSONObject req) throws Exception {
        long id = req.optLong("reunification_event_id");
        JSONArray staff = new JSONArray();
        synchronized (store) {
            for (Store.Group g : store.groups.values()) {
                if (g.reunification != null && g.reunification.getLong("id") == id && g.members.containsKey(s.account.shortNum)) {
                    for (java.util.Iterator<String> it = g.staffLocations.keys(); it.hasNext(); ) {
                        String member = it.next();
                        JSONArray sites = g.staffLocations.optJSONArray(member);
                        if (sites != null && sites.length() > 0) {
                            staff.put(new JSONObject().put("name", store.byShortNum(Long.parseLong(member)).name).put("roleName", "")
                                    .put("staffUserId", Long.parseLong(member)).put("location", sites.getJSONObject(0).getJSONObject("location")));
                        }
                    }
                }
            }
        }
        byte[] data = new JSONObject().put("mapData", new JSONObject().put("features", new JSONArray()))
                .put("staffLocations", staff).toString().getBytes(StandardCharsets.UTF_8);
        s.call("xmpp_rx_message", "(III[BIJI)V", 0x14A0, 0, data.length, data, 0, 0L, 0);
    }

    /**
     * NEW_NOTICE_GROUP_REUNIFICATION_STATUS: the students of the group's running reunification as
     * the app's student list (ReunificationStuXMLReader's XML), all of them (type 2) for an app
     * that holds none of this reunification's yet (its local_student_status_seq 0, or another
     * reunification_id), else as the changes since its seq (type 4: the whole list again, which
     * the app applies over its own). result 0: no running reunification, or not a member.
     */
    private void reunificationStudents(Session s, JSONObject req) throws Exception {
        long groupId = req.optLong("group_id");
        int local = req.optInt("local_student_status_seq");
        JSONObject res = new JSONObject().put("result", 0).put("group_id", groupId);
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (g != null && g.reunification != null && g.members.containsKey(s.account.shortNum)) {
                long id = g.reunification.getLong("id");
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                javax.xml.stream.XMLStreamWriter xml = javax.xml.stream.XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
                xml.writeStartElement("reunification");
                xml.writeAttribute("student_status_seq", "" + g.studentSeq);
                xml.writeAttribute("reunification_id", "" + id);
                xml.writeStartElement("students");
                for (int i = 0; i < g.students.length(); i++) {
                    JSONObject st = g.students.getJSONObject(i);
                    String[] name = (st.getString("name") + " ").split(" ", 2);
                    xml.writeStartElement("building");
                    xml.writeAttribute("name", st.optString("school"));
                    xml.writeAttribute("id", st.optString("buildingId"));
                    xml.writeEmptyElement("s");
                    String[][] attrs = {{"id", st.getString("stuId")}, {"c_id", st.optString("cleverStudentId")},
                            {"n", st.getString("name")}, {"f_n", name[0]}, {"l_n", name[1].trim()}, {"g", st.optString("grade")},
                            {"st", "" + st.getInt("state")}, {"comm", ""}, {"comm_t", ""}, {"comm_u_n", ""},
                            {"g_id", ""}, {"g_n", ""}, {"g_p", ""}, {"g_s", ""}};
                    for (String[] a : attrs) {
                        xml.writeAttribute(a[0], a[1]);
                    }
                    xml.writeEndElement();
                }
                xml.writeEndElement();
                xml.writeEndElement();
                xml.close();
                boolean full = local == 0 || req.optLong("reunification_id") != id;
                res.put("result", 1).put("type", full ? 2 : 4).put("latest_reunification_id", id)
                        .put("student_status_seq", g.studentSeq).put("local_student_status_seq", local)
                        .put("student_status_xml_content", new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        }
        byte[] data = res.toString().getBytes(StandardCharsets.UTF_8);
        s.call("new_notice_group_reunification_status_res", "(II[B)V", 0, data.length, data);
    }

    /**
     * NOTICE_GROUP_FILES_EDIT: each file the app is about to send (item 1: its name) gets an
     * address to upload it to (its url with "&c=upload") and to fetch it from ("&c=download"),
     * which HttpFront keeps; the answer's item 1 is the result, item 2 the addresses
     * ([{"url"}] in the files' order).
     */
    private void groupFiles(Session s, int seq, byte[] body) throws Exception {
        JSONArray urls = new JSONArray();
        for (byte[] name : Tlv.all(body, 1)) {
            urls.put(new JSONObject().put("url", StandInServer.keepNoticeFile(new String(name, StandardCharsets.UTF_8), new byte[0]) + "?f=1"));
        }
        byte[] data = new Tlv().add(1, Tlv.le(1, 4)).add(2, urls.toString()).bytes();
        // answered after a network round trip's time: the app keeps the request's sequence number
        // (ReunificationOperateActivity.pageIndex) only once its send has returned
        Thread.sleep(100);
        s.call("notice_group_files_edit_res", "(II[B)V", seq, data.length, data);
    }

    /** CHECK_IN_SEND: a member asks the group to check in. */
    private void checkInSend(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        JSONObject res = new JSONObject().put("group_id", groupId).put("device_uuid", req.optString("device_uuid"));
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (g == null || !g.members.containsKey(s.account.shortNum)) {
                answerAndPush(s, seq, "check_in_send_res", null, groupId, res.put("result", 0)
                        .put("result_desc", "not a member of the group"));
                return;
            }
            Store.CheckIn c = store.startCheckIn(groupId, req.getJSONObject("check_in"), s.account);
            c.delivery = new JSONObject(req.toString());
            c.delivery.remove("check_in");
            res.put("result", 1).put("notice_msg_id", c.noticeMsgId).put("check_in", c.checkIn);
        }
        answerAndPush(s, seq, "check_in_send_res", "check_in_info", groupId, res);
        if (res.getInt("result") == 1) {
            for (Session member : sessions) {
                if (member != s && member.account != null) {
                    unreadCheckIns(member, groupId);
                }
            }
        }
    }

    /**
     * get_unread_ongoing_checkin_list_res, sent to the group's other members when a check-in starts:
     * the group's open check-ins the member has not read, each with its sender and options.
     */
    private void unreadCheckIns(Session member, long groupId) throws Exception {
        JSONArray list = new JSONArray();
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (g == null || !g.members.containsKey(member.account.shortNum)) {
                return;
            }
            for (Store.CheckIn c : store.checkIns) {
                Store.Message m = store.message(c.noticeMsgId);
                if (!c.open || c.groupId != groupId || m != null && m.readBy.contains(member.account.shortNum)) {
                    continue;
                }
                long senderId = c.checkIn.optLong("sender_user_id");
                Store.Account sender = store.byShortNum(senderId);
                JSONArray options = new JSONArray();
                JSONArray sent = c.checkIn.optJSONArray("check_in_option_list");
                for (int i = 0; sent != null && i < sent.length(); i++) {
                    int order = sent.getJSONObject(i).optInt("check_in_option_order");
                    options.put(new JSONObject().put("check_in_option_id", order + 1).put("check_in_option_order", order)
                            .put("check_in_option", sent.getJSONObject(i).optString("check_in_option")));
                }
                list.put(new JSONObject().put("check_in_id", c.id).put("check_in_subject", c.checkIn.optString("check_in_subject"))
                        .put("send_time", c.checkIn.optLong("send_time")).put("sender_user_id", senderId)
                        .put("sender_alias", g.aliases.getOrDefault(senderId, "")).put("sender_name", sender == null ? "" : sender.name)
                        .put("check_in_option_list", options));
            }
        }
        byte[] data = new JSONObject().put("result", 1).put("group_id", groupId).put("check_in_list", list)
                .toString().getBytes(StandardCharsets.UTF_8);
        member.call("get_unread_ongoing_checkin_list_res", "(II[B)V", 0, 1, data);
    }

    /**
     * SMS_OR_EMAIL_RECEIVERS_INFO (type 1 SMS, 2 e-mail): how many members the group has and how
     * many of them have a phone (an e-mail address) to be reached at; the group's own SMS or
     * e-mail members outside the app, which the data file names none of, are counted apart.
     */
    private void smsEmailReceivers(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        int type = req.optInt("type");
        String kind = type == 1 ? "sms" : "email";
        JSONObject res = new JSONObject().put("group_id", groupId).put("type", type).put("result", 0);
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (g != null && g.members.containsKey(s.account.shortNum)) {
                int reachable = 0;
                for (long member : g.members.keySet()) {
                    Store.Account a = store.byShortNum(member);
                    String address = a == null ? "" : type == 1 ? a.phone : a.email;
                    reachable += address != null && !address.isEmpty() ? 1 : 0;
                }
                res.put("result", 1).put("all_group_members_nums", g.members.size())
                        .put("avaliable_group_members_" + kind + "_nums", reachable)
                        .put("all_" + kind + "_members_nums", 0).put("avaliable_" + kind + "_members_nums", 0);
            }
        }
        byte[] data = res.toString().getBytes(StandardCharsets.UTF_8);
        s.call("sms_or_email_receivers_info_res", "(II[B)V", seq, 0, data);
    }

    /** CHECK_IN_REPORT: a member (or a reporter for the listed report_users) answers a check-in. */
    private void checkInReport(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        JSONObject report = req.getJSONObject("report");
        long now = System.currentTimeMillis();
        JSONObject res = new JSONObject().put("group_id", groupId).put("device_uuid", req.optString("device_uuid"))
                .put("report", report).put("report_time", now);
        JSONObject info;
        synchronized (store) {
            Store.CheckIn c = store.checkIn(report.getLong("check_in_id"));
            Store.Group g = store.groups.get(groupId);
            if (c == null || !c.open || c.groupId != groupId || g == null || !g.members.containsKey(s.account.shortNum)) {
                answerAndPush(s, seq, "check_in_report_res", null, groupId, res.put("result", 0));
                return;
            }
            report.put("report_time", now);
            JSONArray users = report.optJSONArray("report_users");
            if (users == null) {
                c.reports.put(s.account.shortNum, report);
            } else {
                for (int i = 0; i < users.length(); i++) {
                    c.reports.put(users.getJSONObject(i).getLong("id"), report);
                }
            }
            c.version++;
            report.put("check_in_subject", c.checkIn.optString("check_in_subject"));
            res.put("result", 1).put("report_id", c.id * 100000 + s.account.shortNum);
            // the member reported (the first of report_users, else the reporter), who reported, and the check-in's options
            long memberId = users == null || users.length() == 0 ? s.account.shortNum : users.getJSONObject(0).getLong("id");
            Store.Account reported = store.byShortNum(memberId);
            JSONObject member = new JSONObject().put("member_id", memberId).put("member_name", reported == null ? "" : reported.name)
                    .put("report_by_member_id", s.account.shortNum).put("report_by_member_name", s.account.name);
            if (users != null) {
                member.put("report_users", users);
            }
            JSONArray options = new JSONArray();
            JSONArray sent = c.checkIn.optJSONArray("check_in_option_list");
            for (int i = 0; sent != null && i < sent.length(); i++) {
                int order = sent.getJSONObject(i).optInt("check_in_option_order");
                options.put(new JSONObject().put("check_in_option_id", order + 1)
                        .put("check_in_option", sent.getJSONObject(i).optString("check_in_option")));
            }
            info = new JSONObject().put("group_id", groupId).put("version", c.version)
                    .put("reported_member_num", c.reports.size()).put("report", report)
                    .put("report_id", res.getLong("report_id")).put("device_uuid", req.optString("device_uuid"))
                    .put("member", member).put("check_in_subject", c.checkIn.optString("check_in_subject"))
                    .put("check_in_options", options);
        }
        answerAndPush(s, seq, "check_in_report_res", null, groupId, res);
        byte[] data = info.toString().getBytes(StandardCharsets.UTF_8);
        for (Session member : sessions) {
            Store.Account a = member.account;
            if (member != s && a != null && store.groups.get(groupId).members.containsKey(a.shortNum)) {
                member.call("check_in_report_info", "(II[B)V", 0, data.length, data);
            }
        }
    }

    /** CHECK_IN_CLOSED: its sender or a manager of the group closes an open check-in. */
    private void checkInClose(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        JSONObject res = new JSONObject(req.toString()).put("close_sender_user_id", s.account.shortNum)
                .put("close_time", System.currentTimeMillis());
        synchronized (store) {
            Store.CheckIn c = store.checkIn(req.optLong("check_in_id"));
            Store.Group g = store.groups.get(groupId);
            boolean allowed = c != null && c.open && c.groupId == groupId && g != null
                    && (c.checkIn.optLong("sender_user_id") == s.account.shortNum
                    || g.members.getOrDefault(s.account.shortNum, 0) != 0);
            if (!allowed) {
                answerAndPush(s, seq, "check_in_closed_res", null, groupId, res.put("result", 0));
                return;
            }
            c.open = false;
            c.version++;
            c.closeTime = res.getLong("close_time");
            // the closer's name as the app sends it (its alias rules applied)
            c.closeUserName = req.optString("close_sender_name", s.account.name);
            // the close is the group's check-in close message (its id is the close_id), named by the check-in's subject
            String subject = c.checkIn.optString("check_in_subject");
            res.put("check_in_subject", subject).put("close_id", store.addMessage(groupId, (byte) 101, subject, s.account).id);
        }
        answerAndPush(s, seq, "check_in_closed_res", "check_in_closed_info", groupId, res.put("result", 1));
    }

    /**
     * Ongoing check-in list (the request the list screen sends with read_count and
     * read_start_index): the group's open check-ins, newest first, with whether the caller has
     * reported and how many have; the completed list (5127) the closed ones, with when and by whom.
     */
    private void ongoingCheckIns(Session s, int seq, JSONObject req, boolean completed) throws Exception {
        long groupId = req.getLong("group_id");
        int start = req.optInt("read_start_index"), count = req.optInt("read_count");
        JSONArray list = new JSONArray();
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            List<Store.CheckIn> open = new java.util.ArrayList<>();
            for (Store.CheckIn c : store.checkIns) {
                if (c.open != completed && c.groupId == groupId && g != null && g.members.containsKey(s.account.shortNum)) {
                    open.add(0, c);
                }
            }
            for (int i = start; i < open.size() && i < start + count; i++) {
                Store.CheckIn c = open.get(i);
                Store.Account sender = store.byShortNum(c.checkIn.optLong("sender_user_id"));
                list.put(new JSONObject().put("check_in_id", c.id)
                        .put("check_in_title", c.checkIn.optString("check_in_subject"))
                        .put("start_time", c.checkIn.optLong("send_time"))
                        .put("sender_name", sender == null ? "" : sender.name)
                        .put("sender_user_id", c.checkIn.optLong("sender_user_id"))
                        .put("report_state", c.reports.containsKey(s.account.shortNum) ? 1 : 0)
                        .put("reported_count", c.reports.size()));
                if (completed) {
                    list.getJSONObject(list.length() - 1).put("end_time", c.closeTime).put("ender_name", c.closeUserName);
                }
            }
        }
        byte[] data = new JSONObject().put("result", 1).put("group_id", groupId).put("read_count", count)
                .put("read_start_index", start).put("check_in_list", list).toString().getBytes(StandardCharsets.UTF_8);
        s.call(completed ? "completed_checkin_list_res" : "ongoing_checkin_list_res", "(II[B)V", seq, data.length, data);
    }

    /** The last unreported count's time stamp: each answer's is newer than the one before (the app keeps the newest). */
    private long unreportedStamp;

    /**
     * ONGOING_CHECKIN_UNREPORT_COUNT (5129, after a check-in report or close): how many of the
     * group's open check-ins the caller has not reported, with a time stamp.
     */
    private void unreportedCount(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        JSONObject res = new JSONObject().put("group_id", groupId);
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            int count = 0;
            for (Store.CheckIn c : store.checkIns) {
                count += c.open && c.groupId == groupId && !c.reports.containsKey(s.account.shortNum) ? 1 : 0;
            }
            unreportedStamp = Math.max(unreportedStamp + 1, System.currentTimeMillis());
            res.put("result", g != null && g.members.containsKey(s.account.shortNum) ? 1 : 0)
                    .put("unreported_count", count).put("time_stamp", unreportedStamp);
        }
        byte[] data = res.toString().getBytes(StandardCharsets.UTF_8);
        s.call("ongoing_checkin_unreport_count_res", "(II[B)V", seq, data.length, data);
    }

    /**
     * A check-in as the caller sees it (the status request of the check-in screens): its subject
     * and options (the option's order is its id), whether and which one the member asked about
     * (user_id, else the caller) has reported and who reported it. A closed one answers
     * CHECK_IN_CLOSED, save to a manager of the group asking for itself (its results).
     */
    private void checkInStatus(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        long member = req.optLong("user_id", s.account.shortNum);
        JSONObject res = new JSONObject().put("group_id", groupId);
        synchronized (store) {
            Store.CheckIn c = store.checkIn(req.optLong("check_in_id"));
            Store.Group g = store.groups.get(groupId);
            if (c == null || c.groupId != groupId || g == null || !g.members.containsKey(s.account.shortNum)) {
                res.put("result", 0).put("result_desc", "NO_CHECK_IN");
            } else if (!c.open && (g.members.get(s.account.shortNum) == 0 || member != s.account.shortNum)) {
                res.put("result", 0).put("result_desc", "CHECK_IN_CLOSED");
            } else {
                JSONObject mine = c.reports.get(member);
                JSONArray options = new JSONArray();
                JSONArray sent = c.checkIn.optJSONArray("check_in_option_list");
                for (int i = 0; sent != null && i < sent.length(); i++) {
                    int order = sent.getJSONObject(i).optInt("check_in_option_order");
                    options.put(new JSONObject().put("check_in_option_id", order + 1)
                            .put("check_in_option", sent.getJSONObject(i).optString("check_in_option"))
                            .put("check_in_option_order", order)
                            .put("selected", mine != null && mine.optLong("check_in_option_id") == order + 1 ? 1 : 0));
                }
                res.put("result", 1).put("result_desc", "").put("check_in", new JSONObject(c.checkIn.toString())
                        .put("check_in_report_state", mine == null ? 0 : 1)
                        .put("comment", mine == null ? "" : mine.optString("comment"))
                        .put("report_by_user_id", mine == null ? 0 : mine.optLong("report_by_user_id"))
                        .put("report_by_user_name", mine == null ? "" : mine.optString("report_by_user_name"))
                        .put("check_in_option_list", options));
            }
        }
        byte[] data = res.toString().getBytes(StandardCharsets.UTF_8);
        s.call("check_in_selected_status_res", "(II[B)V", seq, data.length, data);
    }

    /**
     * CHECK_IN_DETAIL: a check-in as its manager sees it: subject, sender, start, version, how
     * many members of the group have and have not reported, and each option with how many chose it.
     */
    private void checkInDetail(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        JSONObject res = new JSONObject().put("group_id", groupId);
        synchronized (store) {
            Store.CheckIn c = store.checkIn(req.optLong("check_in_id"));
            Store.Group g = store.groups.get(groupId);
            if (c == null || c.groupId != groupId || g == null || !g.members.containsKey(s.account.shortNum)) {
                res.put("result", 0);
            } else {
                JSONArray options = new JSONArray();
                JSONArray sent = c.checkIn.optJSONArray("check_in_option_list");
                for (int i = 0; sent != null && i < sent.length(); i++) {
                    int order = sent.getJSONObject(i).optInt("check_in_option_order");
                    int chose = 0;
                    for (JSONObject r : c.reports.values()) {
                        chose += r.optLong("check_in_option_id") == order + 1 ? 1 : 0;
                    }
                    options.put(new JSONObject().put("check_in_option_id", order + 1).put("check_in_option_order", order)
                            .put("check_in_option", sent.getJSONObject(i).optString("check_in_option"))
                            .put("option_reported_member_num", chose));
                }
                Store.Account sender = store.byShortNum(c.checkIn.optLong("sender_user_id"));
                res.put("result", 1).put("check_in", new JSONObject().put("check_in_id", c.id)
                        .put("check_in_subject", c.checkIn.optString("check_in_subject")).put("version", c.version)
                        .put("reported_member_num", c.reports.size()).put("unreported_member_num", unreported(c, g, "").size())
                        .put("check_in_start_time", c.checkIn.optLong("send_time"))
                        .put("check_in_sender_name", sender == null ? "" : sender.name).put("check_in_options", options));
            }
        }
        byte[] data = res.toString().getBytes(StandardCharsets.UTF_8);
        s.call("check_in_detail_res", "(II[B)V", seq, data.length, data);
    }

    /** The group's members who have not reported the check-in, those whose name holds the words (any case). */
    private List<Store.Account> unreported(Store.CheckIn c, Store.Group g, String words) {
        List<Store.Account> list = new java.util.ArrayList<>();
        for (long member : g.members.keySet()) {
            Store.Account a = store.byShortNum(member);
            if (a != null && !c.reports.containsKey(member) && a.name.toLowerCase().contains(words.toLowerCase().trim())) {
                list.add(a);
            }
        }
        return list;
    }

    /** CHECK_IN_TPL_ADD: a member of the group creates a check-in template; it is kept with an id of its own. */
    private void checkInTemplateAdd(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        JSONObject res = new JSONObject().put("group_id", groupId);
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (g == null || !g.members.containsKey(s.account.shortNum)) {
                res.put("result", 0);
            } else {
                // a new id: one past the newest kept (a deleted template's id is not given again)
                int kept = store.checkInTemplates.size();
                long id = kept == 0 ? 1 : store.checkInTemplates.get(kept - 1).getLong("check_in_tpl_id") + 1;
                JSONObject tpl = req.getJSONObject("check_in_tpl").put("check_in_tpl_id", id)
                        .put("group_id", groupId).put("creator_user_id", s.account.shortNum);
                numberOptions(tpl);
                store.checkInTemplates.add(tpl);
                res.put("result", 1).put("check_in_tpl", tpl);
            }
        }
        byte[] data = res.toString().getBytes(StandardCharsets.UTF_8);
        s.call("check_in_tpl_add_res", "(II[B)V", seq, data.length, data);
    }

    /** Each option of a template is kept with an id of its own, its place in the list. */
    private static void numberOptions(JSONObject tpl) throws Exception {
        JSONArray options = tpl.optJSONArray("check_in_tpl_option_list");
        for (int i = 0; options != null && i < options.length(); i++) {
            options.getJSONObject(i).put("check_in_tpl_option_id", i + 1);
        }
    }

    /**
     * CHECK_IN_TPL_MOD (5017) and CHECK_IN_TPL_DEL (5019): a member of the group changes one of its
     * templates, by check_in_tpl_id: the edit replaces it under the same id, keeping its group and
     * creator (its options numbered as a new template's); the delete removes it.
     */
    private void checkInTemplateChange(Session s, int seq, JSONObject req, boolean delete) throws Exception {
        long groupId = req.getLong("group_id");
        JSONObject res = new JSONObject().put("group_id", groupId).put("result", 0);
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            JSONObject sent = req.optJSONObject("check_in_tpl");
            long id = delete ? req.optLong("check_in_tpl_id", -1) : sent == null ? -1 : sent.optLong("check_in_tpl_id", -1);
            res.put("check_in_tpl_id", id);
            for (int i = 0; g != null && g.members.containsKey(s.account.shortNum) && i < store.checkInTemplates.size(); i++) {
                JSONObject t = store.checkInTemplates.get(i);
                if (t.getLong("group_id") != groupId || t.getLong("check_in_tpl_id") != id) {
                    continue;
                }
                if (delete) {
                    store.checkInTemplates.remove(i);
                } else {
                    JSONObject tpl = new JSONObject(sent.toString()).put("group_id", groupId)
                            .put("creator_user_id", t.getLong("creator_user_id"));
                    numberOptions(tpl);
                    store.checkInTemplates.set(i, tpl);
                    res.put("check_in_tpl", tpl);
                }
                res.put("result", 1);
                break;
            }
        }
        byte[] data = res.toString().getBytes(StandardCharsets.UTF_8);
        s.call(delete ? "check_in_tpl_del_res" : "check_in_tpl_mod_res", "(II[B)V", seq, data.length, data);
    }

    /** CHECK_IN_TPL_LIST: the check-in templates of the caller's group, with who created them, and its safety check-ins. */
    private void checkInTemplates(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        JSONObject res = new JSONObject().put("group_id", groupId);
        JSONArray list = new JSONArray();
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            res.put("result", g != null && g.members.containsKey(s.account.shortNum) ? 1 : 0);
            for (JSONObject t : store.checkInTemplates) {
                if (res.getInt("result") == 1 && t.getLong("group_id") == groupId) {
                    list.put(new JSONObject().put("check_in_tpl_id", t.getLong("check_in_tpl_id"))
                            .put("check_in_tpl_subject", t.optString("check_in_tpl_subject"))
                            .put("check_in_creator_id", t.getLong("creator_user_id"))
                            .put("private_tpl_state", t.optInt("private_tpl_state")));
                }
            }
        }
        JSONArray safety = new JSONArray();
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            for (int i = 0; res.getInt("result") == 1 && i < g.safetyCheckIns.length(); i++) {
                JSONObject c = g.safetyCheckIns.getJSONObject(i);
                safety.put(new JSONObject().put("safety_check_in_id", c.getLong("safety_check_in_id"))
                        .put("safety_check_in_name", c.getString("safety_check_in_name")));
            }
        }
        res.put("safety_check_in_list", safety);
        byte[] data = res.put("check_in_tpl_list", list).toString().getBytes(StandardCharsets.UTF_8);
        s.call("check_in_tpl_list_res", "(II[B)V", seq, data.length, data);
    }

    /** CHECK_IN_TPL_DETAIL: one template (or safety check-in, by safety_check_in_id) of the caller's group, with its options. */
    private void checkInTemplate(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        JSONObject res = new JSONObject().put("group_id", groupId).put("result", 0);
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            for (JSONObject t : store.checkInTemplates) {
                if (g != null && g.members.containsKey(s.account.shortNum) && t.getLong("group_id") == groupId
                        && t.getLong("check_in_tpl_id") == req.optLong("check_in_tpl_id", -1)) {
                    res.put("result", 1).put("check_in_tpl", t);
                }
            }
            for (int i = 0; g != null && g.members.containsKey(s.account.shortNum) && i < g.safetyCheckIns.length(); i++) {
                if (g.safetyCheckIns.getJSONObject(i).getLong("safety_check_in_id") == req.optLong("safety_check_in_id", -1)) {
                    res.put("result", 1).put("safety_check_in", g.safetyCheckIns.getJSONObject(i));
                }
            }
        }
        byte[] data = res.toString().getBytes(StandardCharsets.UTF_8);
        s.call("check_in_tpl_deltal_res", "(II[B)V", seq, data.length, data);
    }

    /** CHECK_IN_OPTION_SELECTED_MEMBERS: a page of the members whose report chose the option, with who reported them. */
    private void checkInOptionMembers(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        long optionId = req.optLong("check_in_option_id");
        int start = req.optInt("page_start");
        // a page size of -1 asks for all of them (the manager's select mode)
        int size = req.optInt("page_size", 20) < 0 ? Integer.MAX_VALUE : req.optInt("page_size", 20);
        JSONArray list = new JSONArray();
        JSONObject res = new JSONObject().put("group_id", groupId).put("check_in_option_id", optionId).put("page_start", start);
        synchronized (store) {
            Store.CheckIn c = store.checkIn(req.optLong("check_in_id"));
            Store.Group g = store.groups.get(groupId);
            if (c == null || c.groupId != groupId || g == null || !g.members.containsKey(s.account.shortNum)) {
                res.put("result", 0);
            } else if (optionId == -1) {
                // option -1: the members who have not reported
                List<Store.Account> left = unreported(c, g, "");
                for (int i = start; i < left.size() && list.length() < size; i++) {
                    list.put(new JSONObject().put("member_type", 0).put("member_id", left.get(i).shortNum)
                            .put("member_name", left.get(i).name).put("report_time", 0).put("comment", ""));
                }
                res.put("result", 1);
            } else {
                int n = 0;
                for (Map.Entry<Long, JSONObject> r : c.reports.entrySet()) {
                    JSONObject report = r.getValue();
                    if (report.optLong("check_in_option_id") != optionId || n++ < start || list.length() >= size) {
                        continue;
                    }
                    Store.Account member = store.byShortNum(r.getKey());
                    long by = report.optLong("report_by_user_id", r.getKey());
                    Store.Account reporter = store.byShortNum(by);
                    list.put(new JSONObject().put("member_type", 0).put("member_id", r.getKey())
                            .put("member_name", member == null ? "" : member.name).put("report_time", report.optLong("report_time"))
                            .put("comment", report.optString("comment")).put("report_by_member_id", by)
                            .put("report_by_member_name", reporter == null ? "" : reporter.name));
                }
                res.put("result", 1);
            }
        }
        byte[] data = res.put("member_list", list).toString().getBytes(StandardCharsets.UTF_8);
        s.call("check_in_option_seleced_member_list_res", "(II[B)V", seq, data.length, data);
    }

    /** CHECK_IN_UNREPORTED_MEMBER_SEARCH: a page of the members who have not reported, by words in their name. */
    private void checkInUnreportedSearch(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        String words = req.optString("search_key_words");
        JSONArray list = new JSONArray();
        JSONObject res = new JSONObject().put("group_id", groupId).put("search_key_words", words)
                .put("page_start", req.optInt("page_start")).put("result", 0);
        synchronized (store) {
            Store.CheckIn c = store.checkIn(req.optLong("check_in_id"));
            Store.Group g = store.groups.get(groupId);
            if (c != null && c.groupId == groupId && g != null && g.members.containsKey(s.account.shortNum)) {
                List<Store.Account> found = unreported(c, g, words);
                for (int i = req.optInt("page_start"); i < found.size() && list.length() < req.optInt("page_size", 20); i++) {
                    list.put(new JSONObject().put("member_type", 0).put("member_id", found.get(i).shortNum)
                            .put("member_name", found.get(i).name));
                }
                res.put("result", 1);
            }
        }
        byte[] data = res.put("member_list", list).toString().getBytes(StandardCharsets.UTF_8);
        s.call("checkin_unreported_member_search_res", "(II[B)V", seq, data.length, data);
    }

    /** MUSTER_START: a member starts a muster event in the group. */
    private void musterStart(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        JSONObject res = new JSONObject().put("group_id", groupId).put("device_uuid", req.optString("device_uuid"));
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (g == null || !g.members.containsKey(s.account.shortNum)) {
                answerAndPush(s, seq, "muster_start_res", null, groupId, res.put("result", 0)
                        .put("result_desc", "not a member of the group"));
                return;
            }
            // kept with the event: the ways (app, SMS, e-mail) its members are called by
            req.getJSONObject("muster").put("notification_method", req.optJSONObject("notification_method"));
            Store.Muster m = store.startMuster(groupId, req.getJSONObject("muster"), s.account);
            res.put("result", 1).put("notice_msg_id", m.noticeMsgId).put("muster", m.muster);
        }
        answerAndPush(s, seq, "muster_start_res", "muster_start_info", groupId, res);
        Store.Group changed = store.groups.get(groupId);
        if (res.getInt("result") == 1 && changed != null) {
            // the group changed (operate type 3) for its other members, whose app then loads its ongoing muster events
            pushGroupChange(s, groupId, changed.members, 3);
        }
    }

    /** MUSTER_CLOSE: the starter or a manager of the group closes an open muster event. */
    private void musterClose(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        JSONObject res = new JSONObject(req.toString()).put("close_sender_user_id", s.account.shortNum)
                .put("close_time", System.currentTimeMillis());
        synchronized (store) {
            Store.Muster m = store.muster(req.getLong("muster_id"));
            Store.Group g = store.groups.get(groupId);
            boolean allowed = m != null && m.open && m.groupId == groupId && g != null
                    && (m.muster.optLong("sender_user_id") == s.account.shortNum
                    || g.members.getOrDefault(s.account.shortNum, 0) != 0);
            if (!allowed) {
                answerAndPush(s, seq, "muster_close_res", null, groupId, res.put("result", 0));
                return;
            }
            m.open = false;
            m.version++;
            m.closeTime = res.getLong("close_time");
            m.closeUserName = s.account.name;
            // the close is the group's muster close message (its id is the close_id), named by the event's subject
            String subject = m.muster.optString("muster_subject");
            res.put("muster_subject", subject).put("close_id", store.addMessage(groupId, (byte) 114, subject, s.account).id);
        }
        answerAndPush(s, seq, "muster_close_res", "muster_close_info", groupId, res.put("result", 1));
    }

    /** MUSTER_MY_REPORT: a member reports at a muster point of an open event. */
    private void musterReport(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        JSONObject report = req.getJSONObject("report");
        JSONObject res = new JSONObject().put("group_id", groupId).put("device_uuid", req.optString("device_uuid"))
                .put("report", report).put("report_time", System.currentTimeMillis());
        synchronized (store) {
            Store.Muster m = store.muster(report.getLong("muster_id"));
            Store.Group g = store.groups.get(groupId);
            if (m == null || !m.open || m.groupId != groupId || g == null || !g.members.containsKey(s.account.shortNum)) {
                answerAndPush(s, seq, "muster_report_res", null, groupId, res.put("result", 0));
                return;
            }
            // a report names the members it is for (report_users, on their behalf) or, without them, the reporter
            JSONArray forUsers = report.optJSONArray("report_users");
            List<Long> reported = new java.util.ArrayList<>();
            for (int i = 0; forUsers != null && i < forUsers.length(); i++) {
                reported.add(forUsers.getJSONObject(i).getLong("id"));
            }
            if (reported.isEmpty()) {
                reported.add(s.account.shortNum);
            }
            for (long id : reported) {
                m.reports.put(id, report.getLong("muster_point_id"));
                m.reportTimes.put(id, res.getLong("report_time"));
                m.reportBy.put(id, s.account.shortNum);
                m.reportByName.put(id, report.optString("report_by_user_name", s.account.name));
            }
            m.version++;
            JSONArray points = m.muster.optJSONArray("muster_point_list");
            int point = (int) report.getLong("muster_point_id") - 1;
            report.put("muster_subject", m.muster.optString("muster_subject"))
                    .put("muster_point_name", points != null && point >= 0 && point < points.length()
                            ? points.getJSONObject(point).optString("muster_point_name") : "")
                    .put("user_id", s.account.shortNum).put("user_name", s.account.name)
                    .put("report_time", res.getLong("report_time"));
            JSONObject member = new JSONObject().put("member_id", reported.get(0)).put("member_name", s.account.name)
                    .put("report_by_member_id", s.account.shortNum).put("report_by_member_name", s.account.name);
            if (forUsers != null && forUsers.length() > 0) {
                member.put("report_users", forUsers);
            }
            res.put("result", 1).put("report_id", m.id * 100000 + reported.get(0))
                    .put("reported_member_num", m.reports.size()).put("version", m.version).put("member", member);
        }
        answerAndPush(s, seq, "muster_report_res", "muster_report_info", groupId, res);
    }

    /** NOTICE_GROUP_MESSAGE_GET: the group's message ids from read_start_position_notice_id on. */
    private void messageIds(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        long start = req.optLong("read_start_position_notice_id");
        JSONObject res = new JSONObject().put("group_id", groupId).put("read_start_position_notice_id", start);
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (g == null || !g.members.containsKey(s.account.shortNum)) {
                res.put("result", 0).put("ids", new JSONArray());
            } else {
                res.put("result", 1).put("ids", new JSONArray(store.messageIds(groupId, start, s.account.shortNum)));
            }
        }
        s.call("notice_group_message_get_res", "(II[B)V", seq, 0, res.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** NOTICE_GROUP_MESSAGE_DELETE: the member's deleted messages of one group, no longer listed to the member. */
    private void messageDelete(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        JSONArray ids = req.optJSONArray("delete_notice_ids");
        int result = 0;
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (g != null && g.members.containsKey(s.account.shortNum)) {
                result = 1;
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    Store.Message m = store.message(ids.getLong(i));
                    if (m != null && m.groupId == groupId) {
                        m.deletedBy.add(s.account.shortNum);
                    }
                }
            }
        }
        JSONObject res = new JSONObject().put("result", result).put("group_id", groupId)
                .put("delete_notice_ids", ids == null ? new JSONArray() : ids);
        s.call("notice_group_message_delete_res", "(II[B)V", seq, 0, res.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * NOTICE_GROUP_CLEAR_HISTORY: the member's messages of one group up to the latest it received, no longer listed to
     * the member.
     */
    private void clearHistory(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        long latest = req.optLong("latest_received_notice_id");
        int result = 0;
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (g != null && g.members.containsKey(s.account.shortNum)) {
                result = 1;
                for (Store.Message m : store.messages) {
                    if (m.groupId == groupId && m.id <= latest) {
                        m.deletedBy.add(s.account.shortNum);
                    }
                }
            }
        }
        JSONObject res = new JSONObject().put("result", result).put("group_id", groupId)
                .put("latest_received_notice_id", latest);
        s.call("notice_group_clear_history_res", "(II[B)V", seq, 0, res.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** NOTICES_MESSAGE_DETAILS_GET: the asked messages of one group. */
    private void messageDetails(Session s, int seq, JSONObject req) throws Exception {
        long groupId = req.getLong("group_id");
        JSONArray ids = req.optJSONArray("ids");
        JSONArray notices = new JSONArray();
        int result = 0;
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (g != null && g.members.containsKey(s.account.shortNum)) {
                result = 1;
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    Store.Message m = store.message(ids.getLong(i));
                    if (m == null || m.groupId != groupId) {
                        continue;
                    }
                    notices.put(new JSONObject().put("n_id", m.id).put("msg_type", m.type)
                            .put("msg_content", m.content).put("sender_name", m.senderName)
                            .put("sender_id", m.senderId).put("time", m.timeMillis)
                            .put("msg_state", m.mapShare != null ? 22 : m.readBy.contains(s.account.shortNum) ? 1 : 0));
                    if (m.mapShare != null) {
                        // a shared map: state 22 and the map it names
                        notices.getJSONObject(notices.length() - 1).put("map_share_json", m.mapShare);
                    }
                    for (Store.CheckIn c : store.checkIns) {
                        if (c.noticeMsgId == m.id) {
                            // a check-in's start: the check-in it starts
                            notices.getJSONObject(notices.length() - 1).put("check_in_start_json", new JSONObject().put("check_in", c.checkIn));
                        }
                    }
                }
            }
        }
        JSONObject res = new JSONObject().put("result", result).put("g_id", groupId).put("notices", notices);
        s.call("notices_message_details_get_res", "(II[B)V", seq, 0, res.toString().getBytes(StandardCharsets.UTF_8));
    }
}
