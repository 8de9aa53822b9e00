// Stand-in for the app's server, which cannot be had here: one process-wide instance on the
// loopback address, holding real state (Store, loaded from stubs/server/org.json) and answering
// both ways the app reaches its server - the binary link of the MsgProxy stand-in library
// (MsgServer) and HTTP(S) (HttpFront, which hands WebSocket upgrades to AlarmLink). Tests and the
// start command call start() before the app signs in and stop() to drop the state.
package standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    /** The server address for the app's "ip" setting (Constants.serverAddr). */
    public static final String ADDRESS = "localhost";
    private static final String KEYSTORE = "stubs/server/standin.p12";
    private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();

    private static MsgServer msg;
    private static HttpFront http;
    private static SosDesk sos;
    private static AlarmLink alarmLink;
    private static Store store;

    private StandInServer() {
    }

    /**
     * Starts the server once (later calls keep the running one) and points the JVM's HTTP(S)
     * proxy and trust store at it, so that the app's https://http-localhost/... requests reach it.
     */
    public static synchronized void start() {
        if (msg != null) {
            return;
        }
        try {
            Path data = Paths.get(System.getProperty("standin.data", "stubs/server/org.json")).toAbsolutePath();
            store = Store.load(data);
            sos = SosDesk.load(data, store);
            alarmLink = new AlarmLink(store);
            alarmLink.open();
            Path keys = Paths.get(System.getProperty("standin.keystore", KEYSTORE)).toAbsolutePath();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keys.toFile())) {
                ks.load(in, KEYSTORE_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            msg = new MsgServer(store);
            http = new HttpFront(store, tls, msg.port());
            http.msg = msg;
            String port = "" + http.port();
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("javax.net.ssl.trustStore", keys.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(KEYSTORE_PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Stops the server; the next start() reloads the data file. */
    public static synchronized void stop() {
        try {
            if (msg != null) {
                msg.close();
            }
            if (http != null) {
                http.close();
            }
            if (alarmLink != null) {
                alarmLink.stop();
            }
        } catch (Exception ignored) {
        }
        msg = null;
        http = null;
        sos = null;
        alarmLink = null;
    }

    /** The alarm flavour's WebSocket side (its radios' links, the alerts informed to them). */
    public static synchronized AlarmLink alarmLink() {
        return alarmLink;
    }

    /** The SOS alarm side of the running server (its radios' sessions and feedback uploads). */
    public static synchronized SosDesk sos() {
        return sos;
    }

    /** The buildings a device (user_uuid) last reported entering or leaving, by building_uuid. */
    public static synchronized java.util.Map<String, String> geofencePresence(String userUuid) {
        synchronized (http.geofencePresence) {
            return new java.util.HashMap<>(http.geofencePresence.getOrDefault(userUuid, new java.util.HashMap<>()));
        }
    }

    /** The attendance reports the roster's checkRoster post delivered, oldest first. */
    public static synchronized java.util.List<org.json.JSONObject> attendance() {
        synchronized (http.attendance) {
            return new java.util.ArrayList<>(http.attendance);
        }
    }

    /** The documents published on the server (id, name, categoryId, size, md5, publisher). */
    public static synchronized org.json.JSONArray documents() throws Exception {
        return http.docs.list();
    }

    /** Keeps a file a member attached to an internal notice; the address the notice names it by. */
    public static synchronized String keepNoticeFile(String name, byte[] data) {
        String path = HttpFront.NOTICE_FILES + (http.noticeFiles.size() + 1) + "/" + name;
        http.noticeFiles.put(path, data);
        return "https://http-" + ADDRESS + path;
    }

    /** The file kept at an address the server handed out (keepNoticeFile, a group files edit), or null. */
    public static synchronized byte[] keptFile(String address) {
        String path = java.net.URI.create(address).getPath();
        return http.noticeFiles.get(path);
    }

    /** The reunification releases the groups' members made (stuId, groupId, guardianSignature, photos, releasedBy), oldest first. */
    public static synchronized java.util.List<org.json.JSONObject> reunificationReleases() {
        synchronized (store) {
            return new java.util.ArrayList<>(store.releases);
        }
    }

    /** Where a member stands at the sites of the running reunification of this id (site_id and location each), or null. */
    public static synchronized org.json.JSONArray reunificationStaffLocation(long reunificationId, long member) {
        synchronized (store) {
            for (Store.Group g : store.groups.values()) {
                if (g.reunification != null && g.reunification.optLong("id") == reunificationId) {
                    return g.staffLocations.optJSONArray("" + member);
                }
            }
            return null;
        }
    }

    /** The alert types the named group's last edit set (alert_type, alert_sound_type, ... each), or null. */
    public static synchronized org.json.JSONArray groupAlertTypes(String groupName) {
        Store.Group g = group(groupName);
        return g == null ? null : g.alertTypes;
    }

    /**
     * The alerts sent to the group (newest last): alert_type, alert_information and, for a fast
     * alert, drill, location_name, address, latitude and longitude as sent.
     */
    public static synchronized java.util.List<org.json.JSONObject> alerts(long groupId) throws org.json.JSONException {
        java.util.List<org.json.JSONObject> alerts = new java.util.ArrayList<>();
        synchronized (store) {
            for (Store.Message m : store.messages) {
                if (m.groupId == groupId && m.type == 15 && m.releases == 0) {
                    alerts.add(new org.json.JSONObject(m.alert.toString()).put("alert_type", m.alertType)
                            .put("alert_information", m.information));
                }
            }
        }
        return alerts;
    }

    /** The texts of the group's messages of this type (17: panics) with their senders' short numbers, oldest first. */
    public static synchronized java.util.List<String> messages(long groupId, int type) {
        java.util.List<String> found = new java.util.ArrayList<>();
        synchronized (store) {
            for (Store.Message m : store.messages) {
                if (m.groupId == groupId && m.type == type) {
                    found.add(m.senderId + ": " + m.content);
                }
            }
        }
        return found;
    }

    /** The ids of the group's messages the server lists to the member (those the member has not deleted), newest first. */
    public static synchronized java.util.List<Long> messageIds(long groupId, long member) {
        return store.messageIds(groupId, 0, member);
    }

    /** The named group's type (6: with reunification), -1 for none. */
    public static synchronized int groupType(String groupName) {
        Store.Group g = group(groupName);
        return g == null ? -1 : g.type;
    }

    /** The schools (building names) the named group's edits keep as its reunification data, none without. */
    public static synchronized java.util.List<String> groupSchools(String groupName) {
        Store.Group g = group(groupName);
        java.util.List<String> names = new java.util.ArrayList<>();
        try {
            org.json.JSONArray kept = g == null || g.reunificationData == null ? new org.json.JSONArray()
                    : new org.json.JSONObject(g.reunificationData).getJSONArray("buildings");
            for (int i = 0; i < kept.length(); i++) {
                names.add(kept.getJSONObject(i).getString("building_name"));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    private static Store.Group group(String groupName) {
        synchronized (store) {
            for (Store.Group g : store.groups.values()) {
                if (g.name.equals(groupName)) {
                    return g;
                }
            }
            return null;
        }
    }

    /** The named group's members (user id: role), or null. */
    public static synchronized java.util.Map<Long, Integer> groupMembers(String groupName) {
        Store.Group g = group(groupName);
        return g == null ? null : new java.util.HashMap<>(g.members);
    }

    /** Whether the member muted the named group (its group setting's mute, kept per member). */
    public static synchronized boolean groupMuted(String groupName, long member) {
        Store.Group g = group(groupName);
        synchronized (store) {
            return g != null && g.muted.contains(member);
        }
    }

    /** The accounts (short numbers) with a pending application to join the named group, oldest first. */
    public static synchronized java.util.List<Long> joinApplicants(String groupName) {
        Store.Group g = group(groupName);
        synchronized (store) {
            return g == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(g.applicants);
        }
    }

    /** The named notice group's members (the organisation's internal notice groups), or null for none. */
    public static synchronized java.util.List<Long> noticeGroupMembers(String name) {
        Store.NoticeGroup g = noticeGroup(name);
        return g == null ? null : new java.util.ArrayList<>(g.members);
    }

    /** The named special notice group's members and their roles (1 manager, 0 member), or null for none. */
    public static synchronized java.util.Map<Long, Integer> specialGroupMembers(String name) {
        synchronized (store) {
            for (Store.SpecialGroup g : store.specialGroups.values()) {
                if (g.name.equals(name)) {
                    return new java.util.TreeMap<>(g.members);
                }
            }
            return null;
        }
    }

    /** The texts sent into the named notice group, oldest first, or null for no such group. */
    public static synchronized java.util.List<String> noticeTexts(String name) {
        Store.NoticeGroup g = noticeGroup(name);
        java.util.List<String> texts = g == null ? null : new java.util.ArrayList<>();
        for (int i = 0; g != null && i < g.notices.size(); i++) {
            texts.add(g.notices.get(i).content);
        }
        return texts;
    }

    /**
     * The files members sent into the named notice group or special group (mm_notice_send_req), oldest
     * first, each as its type (1 voice, 2 video, 3 picture), a space and its file name, once its
     * file reached the server.
     */
    public static synchronized java.util.List<String> noticeFiles(String name) {
        java.util.List<String> files = new java.util.ArrayList<>();
        synchronized (store) {
            java.util.List<Store.Notice> notices = new java.util.ArrayList<>();
            for (Store.NoticeGroup g : store.noticeGroups.values()) {
                if (g.name.equals(name)) {
                    notices.addAll(g.notices);
                }
            }
            for (Store.SpecialGroup g : store.specialGroups.values()) {
                if (g.name.equals(name)) {
                    notices.addAll(g.notices);
                }
            }
            for (Store.Notice n : notices) {
                byte[] file = n.url.isEmpty() ? null : keptFile(n.url);
                if (file != null && file.length > 0) {
                    files.add(n.type + " " + n.url.substring(n.url.lastIndexOf('/') + 1));
                }
            }
        }
        return files;
    }

    /** The organisation alerts members reported, oldest first (id, sender, from, subject, text, scope...). */
    public static synchronized java.util.List<org.json.JSONObject> orgAlerts() {
        synchronized (store) {
            return new java.util.ArrayList<>(store.orgAlerts);
        }
    }

    /** The named alert group's members, or null for none. */
    public static synchronized java.util.List<Long> alertGroupMembers(String name) {
        synchronized (store) {
            for (Store.AlertGroup g : store.alertGroups.values()) {
                if (g.name.equals(name)) {
                    return new java.util.ArrayList<>(g.members);
                }
            }
            return null;
        }
    }

    private static Store.NoticeGroup noticeGroup(String name) {
        synchronized (store) {
            for (Store.NoticeGroup g : store.noticeGroups.values()) {
                if (g.name.equals(name)) {
                    return g;
                }
            }
            return null;
        }
    }

    /** The tips the named group's last edit set (name, file, url, users: user ids each), or null. */
    public static synchronized org.json.JSONArray groupTips(String groupName) {
        synchronized (store) {
            for (Store.Group g : store.groups.values()) {
                if (g.name.equals(groupName)) {
                    return g.tips;
                }
            }
            return null;
        }
    }

    /** The named group's messages of a type, each as id, type, content, sendType and (an e-mail's) subject and body. */
    public static synchronized java.util.List<org.json.JSONObject> groupMessages(String groupName, int type) throws Exception {
        java.util.List<org.json.JSONObject> found = new java.util.ArrayList<>();
        synchronized (store) {
            Store.Group g = group(groupName);
            for (Store.Message m : store.messages) {
                if (g != null && m.groupId == g.id && m.type == type) {
                    found.add(new org.json.JSONObject().put("id", m.id).put("type", m.type).put("content", m.content)
                            .put("sendType", m.sendType).put("subject", m.subject).put("body", m.body));
                }
            }
        }
        return found;
    }

    /** The risk reports received (their form fields: textInfo, notificationId, location; reporter; files: how many). */
    public static synchronized java.util.List<org.json.JSONObject> riskReports() {
        return http.riskReports();
    }

    /** The file uploaded for this message (TipLists.upload: a tip's report file, a sent picture's, ...), or null. */
    public static synchronized byte[] tipReport(long messageId) {
        synchronized (store) {
            Store.Message m = store.message(messageId);
            return m == null ? null : m.file;
        }
    }

    /** The texts of the report chat that follows the tip sent as this message (none while it has no chat). */
    public static synchronized java.util.List<String> reportChat(long messageId) {
        java.util.List<String> chat = new java.util.ArrayList<>();
        synchronized (store) {
            Store.Message tip = store.message(messageId);
            for (Store.Message m : store.messages) {
                if (tip != null && tip.reportChat != 0 && m.groupId == tip.reportChat) {
                    chat.add(m.content);
                }
            }
        }
        return chat;
    }

    /** Whether the account's signed-in app last told the server it is in the foreground (1), the background (0) or nothing (-1). */
    public static synchronized int foreground(String account) {
        return msg == null ? -1 : msg.foreground(account);
    }

    /** How often the account's signed-in app asked for its organisation's info (org_info_req). */
    public static synchronized int orgInfoAsked(String account) {
        return msg == null ? 0 : msg.orgInfoAsked(account);
    }

    /** How the check-in with this subject was to be delivered (its send's notification_method, scope and content), or null. */
    public static synchronized org.json.JSONObject checkInDelivery(String subject) {
        synchronized (store) {
            for (Store.CheckIn c : store.checkIns) {
                if (c.checkIn.optString("check_in_subject").equals(subject)) {
                    return c.delivery;
                }
            }
            return null;
        }
    }

    /** A muster event as its starter sent it (subject, departments, notification ways), or null. */
    public static synchronized org.json.JSONObject muster(long musterId) throws org.json.JSONException {
        synchronized (store) {
            Store.Muster m = store.muster(musterId);
            return m == null ? null : new org.json.JSONObject(m.muster.toString());
        }
    }

    /** The muster point a member is reported at in a muster event (0 while unreported). */
    public static synchronized long musterReportPoint(long musterId, long userId) {
        synchronized (store) {
            Store.Muster m = store.muster(musterId);
            return m == null ? 0 : m.reports.getOrDefault(userId, 0L);
        }
    }

    /** The TeamX task templates kept (each createTaskMTpl request's template with its subtasks), oldest first. */
    public static synchronized java.util.List<org.json.JSONObject> taskTemplates() {
        synchronized (store) {
            return new java.util.ArrayList<>(store.taskTemplates);
        }
    }

    /** An account's offline push registration (token, receive, device), or null. */
    public static synchronized org.json.JSONObject offlinePush(String account) {
        return msg.offlinePush.get(account);
    }

    /** The verification code last sent to an address (an e-mail, or a phone as the request gave it), as its inbox holds it; null if none. */
    public static synchronized String sentCode(String address) {
        return http.sentCodes.get(address);
    }

    /** An account's e-mail on the server. */
    public static synchronized String email(String account) {
        synchronized (store) {
            return store.accounts.get(account).email;
        }
    }

    /** An account's phone on the server. */
    public static synchronized String phone(String account) {
        synchronized (store) {
            return store.accounts.get(account).phone;
        }
    }

    /** An account's password and name on the server. */
    public static synchronized String password(String account) {
        synchronized (store) {
            return store.accounts.get(account).password;
        }
    }

    public static synchronized String name(String account) {
        synchronized (store) {
            return store.accounts.get(account).name;
        }
    }

    /** The most members of each circle the account may have on the server (its circle_limits' max_members). */
    public static synchronized int circleMemberLimit(String account) {
        synchronized (store) {
            return store.accounts.get(account).circleLimits.optInt("max_members");
        }
    }

    /** The port of the binary link (what the account check hands the app as its server). */
    public static synchronized int msgPort() {
        return msg == null ? 0 : msg.port();
    }

    /** The port of the HTTP(S) side (the JVM's proxy while the server runs). */
    public static synchronized int httpPort() {
        return http == null ? 0 : http.port();
    }
}
