package com.zallania.jalsatec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * Test helper: another member's device on the stand-in's link, sending the frames its MsgProxy
 * library sends (a frame: seq, the native's name and JNI signature, its arguments): texts, alerts,
 * releases, an application to join a group, check-ins and their answers.
 */
public final class OtherMember implements AutoCloseable {
    private final Socket link;
    private final String account;

    /** Opens a link to the running stand-in and signs the account in on it. */
    public OtherMember(String account, String password) throws IOException {
        this.account = account;
        link = new Socket(InetAddress.getLoopbackAddress(), StandInServer.msgPort());
        signInOnTheLink(link, account, password);
    }

    /** The sign-in frame (int, byte arrays: key, account, password, path, then the bytes net type, terms accepted (appType) and client type). */
    public static void signInOnTheLink(Socket link, String account, String password) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream w = header(body, "proxy_auth_in_with_omas", "(I[B[B[B[BBBB)V");
        w.writeInt(0);
        for (String arg : new String[] {"", account, password, ""}) {
            byte[] b = arg.getBytes(StandardCharsets.UTF_8);
            w.writeInt(b.length);
            w.write(b);
        }
        w.write(new byte[] {0, 1, 0});
        send(link, body);
    }

    /** A text (type 1) to the group, as NOTICE_SEND's items (1 group, 2 type, 3 text) carry it; returns its id. */
    public long sendText(long groupId, String text) throws IOException {
        return notice(items(groupId, 1, text).toByteArray(), 3);
    }

    /** An alert of this type to the group (type 15, item 14 the alert type); returns its id. */
    public long sendAlert(long groupId, String alertType) throws IOException {
        ByteArrayOutputStream items = items(groupId, 15, alertType);
        item(items, 14, alertType.getBytes(StandardCharsets.UTF_8));
        return notice(items.toByteArray(), 4);
    }

    /** Releases the group's alert (type 15 in state 4, item 16 the alert's id). */
    public void release(long groupId, long alertId) throws IOException {
        ByteArrayOutputStream items = items(groupId, 15, "");
        item(items, 5, new byte[] {4});
        item(items, 16, le(alertId, 8));
        notice(items.toByteArray(), 5);
    }

    /** Releases an organisation alert this member reported, as the alert report's history does (alert_release_req: its id, the text). */
    public void releaseOrgAlert(long alertId, String text) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream w = header(body, "alert_release_req", "(I[B)I");
        w.writeInt((int) alertId);
        w.writeInt(text.getBytes(StandardCharsets.UTF_8).length);
        w.write(text.getBytes(StandardCharsets.UTF_8));
        send(link, body);
    }

    /** Applies to join the group, as the subscribe screen does (proxy_Request_send 3033, item 1 the group). */
    public void applyToJoin(long groupId) throws IOException {
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        list.write(le(1, 2), 0, 2);
        item(list, 1, le(groupId, 8));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream w = header(body, "proxy_Request_send", "(SI[B)I");
        w.writeShort(3033);
        w.writeInt(list.size());
        w.writeInt(list.size());
        list.writeTo(w);
        send(link, body);
    }

    /** Asks the group to check in (proxy_Request_send 5021, the check-in the app's send builds: subject and options); waits for its answer. */
    public void checkIn(long groupId, String subject, String... options) throws IOException, org.json.JSONException {
        org.json.JSONArray list = new org.json.JSONArray();
        for (int i = 0; i < options.length; i++) {
            list.put(new org.json.JSONObject().put("check_in_option", options[i]).put("check_in_option_order", i));
        }
        request(5021, new org.json.JSONObject().put("group_id", groupId).put("check_in", new org.json.JSONObject()
                .put("check_in_subject", subject).put("check_in_option_list", list)).toString().getBytes(StandardCharsets.UTF_8));
        answer("check_in_send_res");
    }

    /**
     * Answers a check-in for another member as the member's check-in screen does (proxy_Request_send 5025: group,
     * the report's check-in, option, comment, the member in report_users and the reporter); waits for its answer.
     */
    public void reportCheckInFor(long groupId, long checkInId, long optionId, long memberId, String memberName,
            long byId) throws IOException, org.json.JSONException {
        org.json.JSONArray users = new org.json.JSONArray().put(new org.json.JSONObject().put("id", memberId)
                .put("name", memberName).put("member_type", 0));
        request(5025, new org.json.JSONObject().put("group_id", groupId).put("report", new org.json.JSONObject()
                .put("check_in_id", checkInId).put("check_in_option_id", optionId).put("comment", "")
                .put("report_users", users).put("report_by_user_id", byId).put("report_by_user_name", account))
                .put("device_uuid", account + "-device").toString().getBytes(StandardCharsets.UTF_8));
        answer("check_in_report_res");
    }

    /** Starts a muster event in the group (proxy_Request_send 5247, the event the start screen sends); waits for its answer. */
    public void startMuster(long groupId, String subject, String information) throws IOException, org.json.JSONException {
        request(5247, new org.json.JSONObject().put("group_id", groupId).put("muster", new org.json.JSONObject()
                .put("muster_subject", subject).put("information", information)
                .put("sender_name", StandInServer.name(account))).toString().getBytes(StandardCharsets.UTF_8));
        answer("muster_start_res");
    }

    /** Reports a member at a muster point as the member details' submit does (proxy_Request_send 5251, the member in report_users); waits for its answer. */
    public void reportMusterFor(long groupId, long musterId, long pointId, long memberId, String memberName) throws IOException, org.json.JSONException {
        request(5251, new org.json.JSONObject().put("group_id", groupId).put("device_uuid", account + "-device").put("report", new org.json.JSONObject()
                .put("muster_id", musterId).put("muster_point_id", pointId).put("report_users", new org.json.JSONArray().put(new org.json.JSONObject()
                        .put("id", memberId).put("name", memberName).put("member_type", 0))).put("report_by_user_name", StandInServer.name(account)))
                .toString().getBytes(StandardCharsets.UTF_8));
        answer("muster_report_res");
    }

    /**
     * Starts a TeamX task in the group as the task screens do (startTaskM over HTTP, with the sign-in's
     * online token and number, which the link's sign-in answers carry); returns the task's id.
     */
    public long startTask(long groupId, String name, String info) throws Exception {
        return taskM("startTaskM", new org.json.JSONObject().put("groupId", groupId).put("taskMName", name)
                .put("startInfo", info).put("subtasks", new org.json.JSONArray())).getJSONObject("data").getLong("taskMId");
    }

    /** Ends the group's task as the task screen's end does (modifyTaskMStatus, status 2); returns the result code. */
    public int endTask(long groupId, long taskId) throws Exception {
        return taskM("modifyTaskMStatus", new org.json.JSONObject().put("groupId", groupId).put("taskMId", taskId)
                .put("status", 2)).getInt("resultCode");
    }

    private String token;
    private long userId;

    private org.json.JSONObject taskM(String call, org.json.JSONObject req) throws Exception {
        DataInputStream in = new DataInputStream(link.getInputStream());
        while (userId == 0) {
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            DataInputStream r = new DataInputStream(new ByteArrayInputStream(frame));
            r.readInt();
            String name = new String(r.readNBytes(r.readUnsignedShort()), StandardCharsets.UTF_8);
            r.skipBytes(r.readUnsignedShort());
            if ("=set".equals(name)) {
                String key = new String(r.readNBytes(r.readInt()), StandardCharsets.UTF_8);
                String value = new String(r.readNBytes(r.readInt()), StandardCharsets.UTF_8);
                token = "online_token".equals(key) ? value : token;
            } else if ("auth_res".equals(name)) {
                r.readInt();
                userId = r.readInt();
            }
        }
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(
                "http://http-localhost/api/v2.0/taskM/" + call).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        http.getOutputStream().write(req.put("token", token).put("userId", userId).toString().getBytes(StandardCharsets.UTF_8));
        return new org.json.JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Makes an ordinary notice group of this member and these (internal_notice_group_create_req: 30-byte name, count, 8-byte ids); returns its id. */
    public long createNoticeGroup(String name, long... members) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream w = header(body, "internal_notice_group_create_req", "([BI[B)I");
        w.writeInt(30);
        w.write(java.util.Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 30));
        w.writeInt(members.length);
        w.writeInt(8 * members.length);
        for (long m : members) {
            w.write(le(m, 8));
        }
        send(link, body);
        DataInputStream r = frame("internal_notice_group_create_res");
        r.readInt();
        return r.readInt();
    }

    /** A text into the ordinary notice group of this name (notice_submit_req, as the thread's composer lays it out); waits for its answer. */
    public void sendNotice(String groupName, String text) throws IOException {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        sendBytes("notice_submit_req", java.nio.ByteBuffer.allocate(46 + t.length).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .putInt(t.length).put(t).putInt(0).putInt(30).put(java.util.Arrays.copyOf(groupName.getBytes(StandardCharsets.UTF_8), 30)).array());
        frame("notice_submit_res");
    }

    /** Makes a special notice group of type 1 with these members (special_notice_group_create_req, as the create screen lays it out); returns its id. */
    public long createSpecialGroup(String name, long... members) throws IOException {
        java.nio.ByteBuffer g = java.nio.ByteBuffer.allocate(103 + 8 * members.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        g.put(java.util.Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 30)).put((byte) 1).position(99);
        g.putInt(members.length);
        for (long m : members) {
            g.putLong(m);
        }
        sendBytes("special_notice_group_create_req", g.array());
        return frame("special_notice_group_create_res").readInt();
    }

    /** A text to the special group mentioning these members (special_text_notice_send_req, as the composer lays it out); waits for its answer. */
    public void sendSpecialText(long groupId, String text, long... mentioned) throws IOException {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(14 + t.length + 8 * mentioned.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.putInt((int) groupId).putInt(t.length).put(t).put((byte) 1).put((byte) (mentioned.length > 0 ? 1 : 0)).putInt(mentioned.length);
        for (long m : mentioned) {
            b.putLong(m);
        }
        sendBytes("special_text_notice_send_req", b.array());
        frame("special_text_notice_send_res");
    }

    /** A picture to the special group as the composer sends a file: special_mm_notice_send_req, its upload to the address answered, then special_mm_notice_send_out_info. */
    public void sendSpecialPicture(long groupId, String fileName, byte[] picture) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream w = header(body, "special_mm_notice_send_req", "(IB[B[BI[B)I");
        w.writeInt((int) groupId);
        w.writeByte(3);
        for (byte[] arg : new byte[][] {new byte[100], java.util.Arrays.copyOf(fileName.getBytes(StandardCharsets.UTF_8), 50)}) {
            w.writeInt(arg.length);
            w.write(arg);
        }
        w.writeInt(0);
        w.writeInt(0);
        send(link, body);
        DataInputStream r = frame("special_mm_notice_send_res");
        r.readInt();
        int id = r.readInt();
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(
                new String(r.readNBytes(r.readInt()), StandardCharsets.UTF_8)).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.getOutputStream().write(picture);
        http.getInputStream().readAllBytes();
        sendBytes("special_mm_notice_send_out_info", java.nio.ByteBuffer.allocate(14).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .putInt((int) groupId).putInt(id).put((byte) 1).array());
        frame("special_mm_notice_send_out_info_res");
    }

    /** A frame (int, byte array) of this native's name: the array's length, then the array. */
    private void sendBytes(String name, byte[] data) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream w = header(body, name, "(I[B)I");
        w.writeInt(data.length);
        w.writeInt(data.length);
        w.write(data);
        send(link, body);
    }

    /** Waits for the frame of this name and returns a reader at its arguments. */
    private DataInputStream frame(String name) throws IOException {
        DataInputStream in = new DataInputStream(link.getInputStream());
        while (true) {
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            DataInputStream r = new DataInputStream(new ByteArrayInputStream(frame));
            r.readInt();
            if (name.equals(new String(r.readNBytes(r.readUnsignedShort()), StandardCharsets.UTF_8))) {
                r.skipBytes(r.readUnsignedShort());
                return r;
            }
        }
    }

    /** Starts a reunification in the group as its chat's start does (type 31 in state 13, item 65 the chosen site); returns its id. */
    public long startReunification(long groupId, String description, long siteId) throws IOException {
        ByteArrayOutputStream items = items(groupId, 31, description);
        item(items, 5, new byte[] {13});
        item(items, 65, ("[{\"id\":" + siteId + "}]").getBytes(StandardCharsets.UTF_8));
        return notice(items.toByteArray(), 5);
    }

    /** A panic message to the group (type 17, item 5 its state: 1 starts this member's panic, 2 quits it). */
    public void panic(long groupId, int state, String text) throws IOException {
        ByteArrayOutputStream items = items(groupId, 17, text);
        item(items, 5, new byte[] {(byte) state});
        notice(items.toByteArray(), 4);
    }

    private static ByteArrayOutputStream items(long groupId, int type, String text) {
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        item(items, 1, le(groupId, 8));
        item(items, 2, new byte[] {(byte) type});
        item(items, 3, text.getBytes(StandardCharsets.UTF_8));
        return items;
    }

    /**
     * proxy_Request_send(3015, length, the item list: a 2-byte count, then the items); waits for
     * notice_send_res (seq, length, its item list, ...) and returns its item 2, the message's id.
     */
    private long notice(byte[] items, int count) throws IOException {
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        list.write(le(count, 2), 0, 2);
        list.write(items, 0, items.length);
        request(3015, list.toByteArray());
        byte[] answer = answer("notice_send_res");
        for (int at = 2; at + 3 <= answer.length; at += 3 + (answer[at + 1] & 0xff) + ((answer[at + 2] & 0xff) << 8)) {
            if (answer[at] == 2) {
                long id = 0;
                for (int i = 7; i >= 0; i--) {
                    id = id << 8 | (answer[at + 3 + i] & 0xff);
                }
                return id;
            }
        }
        return 0;
    }

    /** proxy_Request_send(type, length, data). */
    private void request(int type, byte[] data) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream w = header(body, "proxy_Request_send", "(SI[B)I");
        w.writeShort(type);
        w.writeInt(data.length);
        w.writeInt(data.length);
        w.write(data);
        send(link, body);
    }

    /** Waits for the answer of this name (seq, length, data, ...) and returns its data. */
    private byte[] answer(String answerName) throws IOException {
        DataInputStream r = frame(answerName);
        r.readInt();
        r.readInt();
        byte[] answer = new byte[r.readInt()];
        r.readFully(answer);
        return answer;
    }

    private static void item(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(le(value.length, 2), 0, 2);
        out.write(value, 0, value.length);
    }

    private static byte[] le(long n, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (n >> (8 * i));
        }
        return b;
    }

    private static DataOutputStream header(ByteArrayOutputStream body, String name, String sig) throws IOException {
        DataOutputStream w = new DataOutputStream(body);
        w.writeInt(1);
        for (String text : new String[] {name, sig}) {
            w.writeShort(text.length());
            w.writeBytes(text);
        }
        return w;
    }

    private static void send(Socket link, ByteArrayOutputStream body) throws IOException {
        DataOutputStream out = new DataOutputStream(link.getOutputStream());
        out.writeInt(body.size());
        body.writeTo(out);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        link.close();
    }
}
