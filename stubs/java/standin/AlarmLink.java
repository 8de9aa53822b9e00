// Stand-in for the alarm flavour's WebSocket server (see StandInServer), the link AlarmViewModel
// opens to the status check's wss_url: a Java-WebSocket server on the loopback address, to which
// HttpFront hands each upgrade request it gets. It signs a link in when its CG_REQ_CHECK_TOKEN
// carries a token the sign-in handed out (Store.tokens), keeps the alerts informed to each account,
// pushes them (CG_RES_INFORM_OTHERS_FOR_NEW_ALERT) to the account's signed-in links, keeps and
// confirms the delivery statuses the radio sends, keeps and pushes the check-ins sent to an account
// (CG_RES_INFORM_OTHERS_FOR_NEW_CHECK_IN) and its sessions' messages (CG_REFRESH_PUSH_MESSAGE),
// pushes other radios' alert audio (CG_RES_PUSH_ALARM_ALERT), and keeps and confirms the radio's
// check-in answers to those alerts and check-ins, its read marks and its keep-alive PINGs. The
// radio's fetch after sign-in (getLatestNotificationList) lists the alerts and check-ins it has no
// delivery status for and its sessions' messages after its read mark.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AlarmLink extends WebSocketServer {
    private final Store store;
    /** Per account, the alerts informed to it by notificationId (their content as pushed). */
    private final Map<String, Map<Long, JSONObject>> alerts = new HashMap<>();
    /** Per account, the check-ins sent to it by notificationId (their checkInfo as pushed). */
    private final Map<String, Map<Long, JSONObject>> checkIns = new HashMap<>();
    /** Per account, the last delivery status type the radio sent for each notificationId. */
    private final Map<String, Map<Long, Integer>> deliveries = new HashMap<>();
    /** Per account, its sessions' messages by messageId (as pushed). */
    private final Map<String, Map<Long, JSONObject>> messages = new HashMap<>();
    /** Per account, the radio's answer (checkInOptionId, checkInOptionName, comment) to each alert or check-in. */
    private final Map<String, Map<Long, JSONObject>> answers = new HashMap<>();
    /** Per account, the last message the radio marked read in each session. */
    private final Map<String, Map<Long, Long>> reads = new HashMap<>();
    /** Per account, the keep-alive PINGs its signed-in links sent. */
    private final Map<String, Integer> pings = new HashMap<>();
    private final Map<String, Integer> fetches = new HashMap<>();

    AlarmLink(Store store) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.store = store;
        setReuseAddr(true);
    }

    /** Starts serving and waits until the port is bound. */
    void open() throws InterruptedException {
        start();
        while (getPort() == 0) {
            Thread.sleep(10);
        }
    }

    /** Carries one upgrade request (its head, already read) and the rest of its connection here. */
    void carry(String[] head, InputStream in, OutputStream out) throws IOException {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), getPort())) {
            s.getOutputStream().write((String.join("\r\n", head) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            Thread back = new Thread(() -> copy(inStream(s), out), "standin-alarm-link");
            back.setDaemon(true);
            back.start();
            copy(in, s.getOutputStream());
        }
    }

    private static InputStream inStream(Socket s) {
        try {
            return s.getInputStream();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] b = new byte[8192];
        try {
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
                out.flush();
            }
        } catch (IOException closed) {
        }
    }

    /** Another user's alert to an account: kept, and pushed to its signed-in links at once. */
    public void inform(String account, JSONObject content) throws JSONException {
        synchronized (this) {
            alerts.computeIfAbsent(account, k -> new LinkedHashMap<>()).put(content.getLong("notificationId"), content);
        }
        for (WebSocket c : getConnections()) {
            if (account.equals(c.getAttachment())) {
                c.send(push(content));
            }
        }
    }

    /** A check-in sent to an account (its checkInfo: notificationId, sendTime, options): kept, and pushed to its signed-in links at once. */
    public void informCheckIn(String account, JSONObject checkInfo) throws JSONException {
        synchronized (this) {
            checkIns.computeIfAbsent(account, k -> new LinkedHashMap<>()).put(checkInfo.getLong("notificationId"), checkInfo);
        }
        String push = new JSONObject().put("cmd", "CG_RES_INFORM_OTHERS_FOR_NEW_CHECK_IN").put("timestamp", System.currentTimeMillis())
                .put("content", new JSONObject().put("operateType", 1).put("checkInfo", checkInfo)).toString();
        for (WebSocket c : getConnections()) {
            if (account.equals(c.getAttachment())) {
                c.send(push);
            }
        }
    }

    /** A message of a session to an account (messageId, sessionId, type, content, sender): kept, and pushed to its signed-in links. */
    public void informMessage(String account, JSONObject message) throws JSONException {
        synchronized (this) {
            messages.computeIfAbsent(account, k -> new LinkedHashMap<>()).put(message.getLong("messageId"), message);
        }
        String push = new JSONObject().put("cmd", "CG_REFRESH_PUSH_MESSAGE").put("timestamp", System.currentTimeMillis())
                .put("content", message).toString();
        for (WebSocket c : getConnections()) {
            if (account.equals(c.getAttachment())) {
                c.send(push);
            }
        }
    }

    /**
     * Another radio's alert audio (the recording attached to its alert) to an account: pushed to
     * its signed-in links as CG_RES_PUSH_ALARM_ALERT (notificationId, attachmentUrl, fileSeq,
     * requestUserId), which the radio plays from the URL and acknowledges.
     */
    public void informAlertAudio(String account, JSONObject content) throws JSONException {
        String push = new JSONObject().put("cmd", "CG_RES_PUSH_ALARM_ALERT").put("timestamp", System.currentTimeMillis())
                .put("content", content).toString();
        for (WebSocket c : getConnections()) {
            if (account.equals(c.getAttachment())) {
                c.send(push);
            }
        }
    }

    /** Whether a link of the account is signed in. */
    public boolean linked(String account) {
        for (WebSocket c : getConnections()) {
            if (account.equals(c.getAttachment())) {
                return true;
            }
        }
        return false;
    }

    /**
     * getLatestNotificationList (HTTP, the radio's fetch after its link signs in): the alerts and
     * check-ins informed to the token's account that it has sent no delivery status for, and its
     * sessions' messages after the session's read mark (by session, with their sender as
     * senderUserName and senderUserId).
     */
    synchronized JSONObject latest(String token) throws JSONException {
        Store.Account a = token == null ? null : store.tokens.get(token);
        if (a == null) {
            return new JSONObject().put("resultCode", 0);
        }
        fetches.merge(a.account, 1, Integer::sum);
        JSONArray missed = new JSONArray();
        Map<Long, Integer> done = deliveries.getOrDefault(a.account, new HashMap<>());
        for (JSONObject alert : alerts.getOrDefault(a.account, new HashMap<>()).values()) {
            if (!done.containsKey(alert.getLong("notificationId"))) {
                missed.put(alert);
            }
        }
        JSONArray checkInList = new JSONArray();
        for (JSONObject checkIn : checkIns.getOrDefault(a.account, new HashMap<>()).values()) {
            if (!done.containsKey(checkIn.getLong("notificationId"))) {
                checkInList.put(checkIn);
            }
        }
        Map<Long, Long> read = reads.getOrDefault(a.account, new HashMap<>());
        Map<Long, JSONArray> bySession = new LinkedHashMap<>();
        for (JSONObject m : messages.getOrDefault(a.account, new HashMap<>()).values()) {
            long session = m.getLong("sessionId");
            if (m.getLong("messageId") > read.getOrDefault(session, 0L)) {
                JSONObject listed = new JSONObject(m.toString()).put("senderUserName", m.optString("senderName"))
                        .put("senderUserId", m.optLong("senderId"));
                bySession.computeIfAbsent(session, k -> new JSONArray()).put(listed);
            }
        }
        JSONArray sessionList = new JSONArray();
        for (Map.Entry<Long, JSONArray> s : bySession.entrySet()) {
            sessionList.put(new JSONObject().put("sessionId", s.getKey()).put("messageList", s.getValue()));
        }
        return new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("notificationList", missed)
                .put("sessionList", sessionList).put("checkInList", checkInList));
    }

    /** The radio's answer (its checkInOptionId) to an alert or check-in of the account, or 0 for none. */
    public synchronized long checkInAnswer(String account, long notificationId) {
        JSONObject answer = answers.getOrDefault(account, new HashMap<>()).get(notificationId);
        return answer == null ? 0 : answer.optLong("checkInOptionId");
    }

    /** The last message of a session the account's radio marked read, or 0 for none. */
    public synchronized long lastRead(String account, long sessionId) {
        return reads.getOrDefault(account, new HashMap<>()).getOrDefault(sessionId, 0L);
    }

    /** The fetches after sign-in (getLatestNotificationList) the account's radio made. */
    public synchronized int fetches(String account) {
        return fetches.getOrDefault(account, 0);
    }

    /** The keep-alive PINGs the account's signed-in links sent. */
    public synchronized int pings(String account) {
        return pings.getOrDefault(account, 0);
    }

    /** The delivery status type the account's radio last sent for an alert, or 0 for none. */
    public synchronized int delivery(String account, long notificationId) {
        return deliveries.getOrDefault(account, new HashMap<>()).getOrDefault(notificationId, 0);
    }

    private static String push(JSONObject content) throws JSONException {
        return new JSONObject().put("cmd", "CG_RES_INFORM_OTHERS_FOR_NEW_ALERT")
                .put("timestamp", System.currentTimeMillis()).put("content", content).toString();
    }

    private static JSONObject reply(JSONObject req, String cmd, JSONObject content) throws JSONException {
        return new JSONObject().put("id", req.opt("id")).put("cmd", cmd)
                .put("timestamp", System.currentTimeMillis()).put("content", content);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        try {
            if (!text.trim().startsWith("{")) {
                // the radio's keep-alive "PING" is answered by the link staying open
                if ("PING".equals(text.trim()) && conn.getAttachment() != null) {
                    synchronized (this) {
                        pings.merge(conn.getAttachment(), 1, Integer::sum);
                    }
                }
                return;
            }
            JSONObject req = new JSONObject(text);
            JSONObject content = req.optJSONObject("content") == null ? new JSONObject() : req.getJSONObject("content");
            String account = conn.getAttachment();
            List<String> out = new ArrayList<>();
            synchronized (this) {
                switch (req.optString("cmd")) {
                    case "CG_REQ_CHECK_TOKEN": {
                        Store.Account a = store.tokens.get(content.optString("token"));
                        conn.setAttachment(a == null ? null : a.account);
                        out.add(reply(req, "CG_RES_CHECK_TOKEN", new JSONObject().put("code", a == null ? 0 : 1)).toString());
                        break;
                    }
                    case "CG_REQ_IOT_NOTIFICATION_DELIVERY_STATUS": {
                        if (account == null) {
                            return;
                        }
                        JSONArray list = content.optJSONArray("notificationList") == null ? new JSONArray()
                                : content.getJSONArray("notificationList");
                        Map<Long, Integer> mine = deliveries.computeIfAbsent(account, k -> new HashMap<>());
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject d = list.getJSONObject(i);
                            mine.put(d.getLong("notificationId"), d.getInt("type"));
                        }
                        out.add(reply(req, "CG_RES_IOT_NOTIFICATION_DELIVERY_STATUS", new JSONObject().put("code", 1)
                                .put("data", new JSONObject().put("notificationList", list))).toString());
                        break;
                    }
                    case "CG_IOT_REQ_SUBMIT_CHECK_IN": {
                        long id = content.getLong("notificationId");
                        boolean known = account != null && (alerts.getOrDefault(account, new HashMap<>()).containsKey(id)
                                || checkIns.getOrDefault(account, new HashMap<>()).containsKey(id));
                        if (known) {
                            answers.computeIfAbsent(account, k -> new HashMap<>()).put(id, new JSONObject()
                                    .put("checkInOptionId", content.optLong("checkInOptionId"))
                                    .put("checkInOptionName", content.optString("checkInOptionName"))
                                    .put("comment", content.optString("comment")));
                        }
                        out.add(reply(req, "CG_IOT_RES_SUBMIT_CHECK_IN", new JSONObject().put("code", known ? 1 : 0)
                                .put("data", new JSONObject().put("notificationId", id))).toString());
                        break;
                    }
                    case "CG_IOT_REQ_PUSH_SESSION_MESSAGE_USER_READ":
                        if (account != null) {
                            reads.computeIfAbsent(account, k -> new HashMap<>()).merge(content.optLong("sessionId"),
                                    content.optLong("lastReadMessageId"), Math::max);
                        }
                        out.add(reply(req, "CG_IOT_RES_PUSH_SESSION_MESSAGE_USER_READ", new JSONObject()
                                .put("code", account == null ? 0 : 1).put("data", new JSONObject()
                                        .put("lastReadMessageId", content.optLong("lastReadMessageId")))).toString());
                        break;
                    default:
                        return;
                }
            }
            for (String m : out) {
                conn.send(m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
