// Stand-in for the app's server (see StandInServer): its HTTP side. The JVM's proxy settings point
// here, so every http:// and https:// request of the app (but those to localhost itself, which
// the JVM sends direct) reaches this one port, whatever host the code names: a CONNECT is
// answered and the tunnel's TLS is ended here with the stand-in's own certificate
// (stubs/server/standin.p12, for http-localhost, the name the app builds from the "ip" setting
// "localhost", for the placeholder hosts the alarm flavour names and for the maps host whose reverse
// geocoding Geocoding answers); then the request is served from the Store like a plain one.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONObject;

final class HttpFront {
    private final Store store;
    /** Document files (the store's): segment uploads, publishing and downloads. */
    final DocDesk docs;
    /** Internal notice attachments by the path a notice names (NOTICE_FILES + number + "/" + file name), and the files a group files edit named. */
    static final String NOTICE_FILES = "/notice/files/";
    final Map<String, byte[]> noticeFiles = new java.util.concurrent.ConcurrentHashMap<>();
    /** Muster point pictures by the path they are served at (MUSTER_FILES + number + "/" + file name). */
    static final String MUSTER_FILES = "/muster/files/";
    final Map<String, byte[]> musterFiles = new java.util.concurrent.ConcurrentHashMap<>();
    private final SSLContext tls;
    private final int msgPort;
    /** The binary link, told of the TeamX tasks started and ended here. */
    MsgServer msg;
    private final ServerSocket socket;

    HttpFront(Store store, SSLContext tls, int msgPort) throws IOException {
        this.store = store;
        this.docs = store.docs;
        this.tls = tls;
        this.msgPort = msgPort;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "standin-http");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() throws IOException {
        socket.close();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                Thread t = new Thread(() -> serve(c), "standin-http-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket c) {
        try (Socket conn = c) {
            InputStream in = conn.getInputStream();
            OutputStream out = conn.getOutputStream();
            String[] head = readHead(in);
            if (head == null) {
                return;
            }
            if (head[0].startsWith("CONNECT ")) {
                String target = head[0].split(" ")[1];
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(conn, target.split(":")[0],
                        conn.getPort(), false);
                ssl.setUseClientMode(false);
                try (SSLSocket s = ssl) {
                    InputStream sin = s.getInputStream();
                    String[] inner = readHead(sin);
                    if (inner != null) {
                        answer(inner, sin, s.getOutputStream(), "https");
                    }
                }
                return;
            }
            answer(head, in, out, "http");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The request line and header lines, up to the empty line; null at the end of the stream. */
    private static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c, n = 0;
        while ((c = in.read()) != -1) {
            b.write(c);
            n = (c == '\r' || (c == '\n' && n % 2 == 1)) ? n + 1 : 0;
            if (n == 4) {
                return b.toString("ISO-8859-1").trim().split("\r\n");
            }
        }
        return null;
    }

    private void answer(String[] head, InputStream in, OutputStream out, String scheme) throws Exception {
        String[] line = head[0].split(" ");
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < head.length; i++) {
            int k = head[i].indexOf(':');
            if (k > 0) {
                headers.put(head[i].substring(0, k).trim().toLowerCase(Locale.ROOT), head[i].substring(k + 1).trim());
            }
        }
        if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
            StandInServer.alarmLink().carry(head, in, out);
            return;
        }
        byte[] body = readBody(in, headers);
        if ("gzip".equalsIgnoreCase(headers.get("content-encoding"))) {
            body = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes();
        }
        String path = line[1];
        if (path.startsWith("http://") || path.startsWith("https://")) {
            int slash = path.indexOf('/', path.indexOf("//") + 2);
            path = slash < 0 ? "/" : path.substring(slash);
        }
        int q = path.indexOf('?');
        String query = q >= 0 ? path.substring(q + 1) : "";
        if (q >= 0) {
            path = path.substring(0, q);
        }
        // escapes in the path are decoded, as a front server does (Retrofit's @Path sends "/" as %2F)
        path = java.net.URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        String base = scheme + "://" + headers.getOrDefault("host", "http-localhost") + "/";
        byte[] file = path.endsWith("/resources/download") ? docs.download(query) : null;
        if (path.startsWith(TipLists.PATH)) {
            file = TipLists.file(store, path.substring(TipLists.PATH.length()));
        }
        if (path.startsWith(TipLists.TEMPLATE)) {
            file = TipLists.template(store, path.substring(TipLists.TEMPLATE.length()));
        }
        if (path.startsWith(NOTICE_FILES) && !query.endsWith("c=upload")) {
            file = noticeFiles.get(path);
        }
        if (path.startsWith(Store.NOTICE_ATTACHMENTS)) {
            file = store.noticeFile(path);
        }
        if (path.startsWith(MUSTER_FILES)) {
            file = musterFiles.get(path);
        }
        if (path.equals(Store.CONTACTS)) {
            file = store.contactXml();
        }
        if (path.equals(Store.EMG_LIST)) {
            file = store.emgList();
        }
        if (path.endsWith("/v1.0/proxy/getDataSourceFromProxy")) {
            file = store.dataSource(new String(body, StandardCharsets.UTF_8));
        }
        if (path.startsWith(Store.ROSTERS) && path.endsWith(".xml")) {
            file = store.rosterXml(Integer.parseInt(path.substring(Store.ROSTERS.length(), path.length() - 4)));
        }
        if (path.startsWith(Store.ALERT_GROUPS) && path.endsWith(".xml")) {
            file = store.alertGroupXml(Long.parseLong(path.substring(Store.ALERT_GROUPS.length(), path.length() - 4)));
        }
        if (path.startsWith(Store.SPECIAL_GROUPS) && path.endsWith(".xml")) {
            file = store.specialGroupXml(Long.parseLong(path.substring(Store.SPECIAL_GROUPS.length(), path.length() - 4)));
        }
        if (path.endsWith("/v1.0/roster/getStudentPhotoInfo")) {
            file = studentPhoto(new String(body, StandardCharsets.UTF_8));
        }
        if (path.startsWith(Store.MEMBERS)) {
            file = store.memberXml(Long.parseLong(path.substring(Store.MEMBERS.length())));
        }
        String page = "GET".equals(line[0]) ? webPage(path, query) : null;
        if (page != null) {
            byte[] html = page.getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html;charset=utf-8\r\nContent-Length: " + html.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(html);
            out.flush();
            return;
        }
        if (file != null) {
            // CGMD5: the file's MD5, which the app's downloads check the file against
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + file.length
                    + "\r\nCGMD5: " + DocDesk.md5(file) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(file);
            out.flush();
            return;
        }
        JSONObject reply = path.endsWith("/riskIntelligence/eoc/v1.0/submitRiskIntelligence")
                ? riskReport(headers, new String(body, StandardCharsets.UTF_8))
                : path.endsWith("/cloud-file/fileConfig/uploadFileByBreakPoint") ? docs.upload(headers.get("content-type"), body)
                : path.equals(TipLists.UPLOAD) ? TipLists.upload(store, query, body)
                : path.startsWith(NOTICE_FILES) ? keepUpload(path, body)
                : path.equals("/muster/uploadMusterPointFile") ? musterPointFile(query, body, base)
                : path.endsWith("/alarm/sd7/v1.0/getLatestNotificationList") ? StandInServer.alarmLink().latest(headers.get("token"))
                : path.endsWith("/safety/resource/v1.0/addDocAutoPublish") ? docs.publish(headers, new String(body, StandardCharsets.UTF_8))
                : query.startsWith("method=checkRoster") ? attendance(new String(body, StandardCharsets.UTF_8))
                : path.equals(Geocoding.PATH) ? Geocoding.reverse(store, query)
                : path.endsWith("/v1.0/roster/getStudentGuardianMedialInfo") ? studentAlerts(new String(body, StandardCharsets.UTF_8))
                : route(line[0], path, new String(body, StandardCharsets.UTF_8), base);
        int status = reply == null ? 404 : 200;
        byte[] text = (reply == null ? new JSONObject().put("result_code", 0).put("message", "no such path " + path)
                : reply).toString().getBytes(StandardCharsets.UTF_8);
        String h = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: application/json;charset=utf-8\r\nContent-Length: " + text.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(h.getBytes(StandardCharsets.US_ASCII));
        out.write(text);
        out.flush();
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (headers.containsKey("content-length")) {
            int len = Integer.parseInt(headers.get("content-length"));
            for (int i = 0; i < len; i++) {
                int c = in.read();
                if (c < 0) {
                    break;
                }
                b.write(c);
            }
        } else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (;;) {
                StringBuilder size = new StringBuilder();
                int c;
                while ((c = in.read()) != -1 && c != '\n') {
                    if (c != '\r') {
                        size.append((char) c);
                    }
                }
                int n = Integer.parseInt(size.toString().split(";")[0].trim(), 16);
                for (int i = 0; i < n; i++) {
                    b.write(in.read());
                }
                in.read();
                in.read();
                if (n == 0) {
                    break;
                }
            }
        }
        return b.toByteArray();
    }

    /** A file sent to the address a group files edit gave it (MsgServer.groupFiles): kept there; result 1 once kept. */
    private JSONObject keepUpload(String path, byte[] body) throws Exception {
        if (!noticeFiles.containsKey(path) || body.length == 0) {
            return new JSONObject().put("result", 0);
        }
        noticeFiles.put(path, body);
        return new JSONObject().put("result", 1);
    }

    /** The reply for one request, or null for a path the stand-in does not serve. */
    private JSONObject route(String method, String path, String body, String base) throws Exception {
        JSONObject req = new JSONObject(body.isEmpty() || !body.trim().startsWith("{") ? "{}" : body);
        if ("/".equals(path) && "POST".equals(method)) {
            return accountCheck(req, base);
        }
        if ("/sosuplink".equals(path)) {
            return StandInServer.sos().uplink(req, base);
        }
        if ("/feedback/index.php".equals(path)) {
            return StandInServer.sos().feedback(body);
        }
        if ("/muster/getMusterOngoingEventList".equals(path)) {
            return musterList(req);
        }
        if ("/muster/getMusterEventDetail".equals(path)) {
            return musterDetail(req);
        }
        if ("/muster/saveMusterTemplate".equals(path)) {
            return saveMusterTemplate(req);
        }
        if ("/muster/getMusterTemplateList".equals(path)) {
            return musterTemplates(req);
        }
        if ("/muster/delMusterTemplate".equals(path)) {
            return deleteMusterTemplate(req);
        }
        if ("/muster/getMusterCompletedEventList".equals(path)) {
            return musterCompleted(req);
        }
        if ("/muster/getMusterEventUncheckedUsers".equals(path)) {
            return musterUncheckedUsers(req);
        }
        if ("/muster/getMusterEventCheckedUsers".equals(path)) {
            return musterCheckedUsers(req);
        }
        if ("/muster/getMusterEventUserList".equals(path)) {
            return musterUsers(req);
        }
        if ("/muster/addMusterMember".equals(path)) {
            return addMusterMember(req);
        }
        if ("/muster/getScannedUserInfo".equals(path)) {
            return scannedMusterUser(req);
        }
        if ("/muster/crossGeofenceEvent".equals(path)) {
            return geofenceCrossing(req);
        }
        if ("/location/resolveLocation".equals(path)) {
            return resolveLocation(req);
        }
        if ("/api/v1.0/safetyIPassApp/getScanQrCodeResult".equals(path)) {
            return scannedBadge(req);
        }
        if ("/api/jalsatec-cloud-notification/http/notification/popUpTemplate/v1.0/getPopUpTemplate".equals(path)) {
            return popUpTemplate(req);
        }
        if ("/api/v2.0/taskM/startTaskM".equals(path)) {
            return startTask(req);
        }
        if ("/api/v2.0/taskM/createTaskMTpl".equals(path)) {
            return createTaskTemplate(req);
        }
        if ("/api/v2.0/taskM/getTaskMTplSubtasks".equals(path)) {
            return templateSubtasks(req);
        }
        if ("/api/v2.0/taskM/getTaskMTplSubtaskDetail".equals(path)) {
            return templateSubtaskDetail(req);
        }
        if ("/api/v2.0/taskM/modifyTaskMTpl".equals(path)) {
            return modifyTaskTemplate(req);
        }
        if ("/api/v2.0/taskM/getTaskMTpls".equals(path)) {
            return taskTemplates(req);
        }
        if ("/api/v2.0/taskM/getSubTaskDetail".equals(path)) {
            return subtaskDetail(req);
        }
        if ("/api/v2.0/taskM/getSubTaskList".equals(path)) {
            return taskSubtasks(req);
        }
        if ("/api/v2.0/taskM/getSubtaskUnReportDetail".equals(path) || "/api/v2.0/taskM/getSubtaskReportDetail".equals(path)) {
            return subtaskReport(req);
        }
        if ("/api/v2.0/taskM/submitTaskReport".equals(path)) {
            return submitReport(req);
        }
        if ("/api/v2.0/taskM/getSubtaskTpls".equals(path) || "/api/v2.0/taskM/getSubtaskTplDetail".equals(path)) {
            return reportTemplates(req);
        }
        if ("/api/v2.0/taskM/getDependencyList".equals(path)) {
            return dependencies(req);
        }
        if ("/api/v2.0/taskM/addDependency".equals(path)) {
            return addDependency(req);
        }
        if ("/api/v2.0/taskM/createSubTasks".equals(path)) {
            return addSubtask(req);
        }
        if ("/api/v2.0/taskM/modifyTaskMStatus".equals(path)) {
            return endTask(req);
        }
        if ("/api/v2.0/taskM/getSubTasksAssignedToUser".equals(path)) {
            return assignedSubtasks(req);
        }
        if ("/api/v2.0/taskM/getOngoingTaskMList".equals(path)) {
            return ongoingTasks(req);
        }
        if ("/api/v2.0/taskM/getToDoTaskNums".equals(path)) {
            return toDoCount(req);
        }
        if ("/register/check".equals(path)) {
            return registerCheck(req);
        }
        if ("/web/register".equals(path) && "POST".equals(method)) {
            return register(req);
        }
        if ("/register/emailCode".equals(path) || "/register/smsCode".equals(path)) {
            return sendCode(req);
        }
        if ("/register/verify".equals(path)) {
            return verifyCode(req);
        }
        return null;
    }

    /** Attendance reports received (each the "Data" object of the roster's checkRoster post). */
    final java.util.List<JSONObject> attendance = new java.util.ArrayList<>();

    /**
     * checkRoster (at the address the roster file names): a teacher's attendance of one section,
     * the form field checkdata holding {"Data":{..., "StaffList":[...]}, "timestamp"}; a report
     * naming no staff is refused.
     */
    /**
     * getStudentGuardianMedialInfo: whether the data file's roster student (stuId, or schUid) has a
     * guardian alert and a medical alert (its alert_guardian, alert_medical); resultCode 0 for no such student.
     */
    private JSONObject studentAlerts(String body) throws Exception {
        JSONObject req = new JSONObject(body);
        JSONObject student = store.rosterStudent(req.optString("schUid", req.optString("stuId")));
        if (student == null) {
            return new JSONObject().put("resultCode", 0);
        }
        return new JSONObject().put("resultCode", 1).put("data", new JSONObject()
                .put("alertGuardian", student.optInt("alert_guardian")).put("alertMedial", student.optInt("alert_medical"))
                .put("alertGuardianIsExpires", 0).put("alertMedialIsExpires", 0));
    }

    /** getStudentPhotoInfo: the data file's roster student's photo (stuId, or schUid); none (404) without one. */
    private byte[] studentPhoto(String body) throws Exception {
        JSONObject req = new JSONObject(body.trim().startsWith("{") ? body : "{}");
        return store.studentPhoto(req.optString("schUid", req.optString("stuId")));
    }

    private JSONObject attendance(String body) throws Exception {
        for (String field : body.split("&")) {
            if (field.startsWith("checkdata=")) {
                JSONObject data = new JSONObject(java.net.URLDecoder.decode(field.substring(10), "UTF-8")).optJSONObject("Data");
                if (data != null && data.optJSONArray("StaffList") != null && data.getJSONArray("StaffList").length() > 0) {
                    synchronized (attendance) {
                        attendance.add(data);
                    }
                    return new JSONObject().put("result", 1);
                }
            }
        }
        return new JSONObject().put("result", 0);
    }

    /** Per user_uuid, each building's last reported crossing ("entry" or "exit"). */
    final Map<String, Map<String, String>> geofencePresence = new HashMap<>();

    /** crossGeofenceEvent: a device reports the buildings it entered or left; answers where it now is. */
    /** getPopUpTemplate: a pop-up message's template by id and version (as BackgroundViewModel lays it out: data.popUpWindow). */
    private JSONObject popUpTemplate(JSONObject req) throws Exception {
        synchronized (store) {
            for (int i = 0; i < store.popUpTemplates.length(); i++) {
                JSONObject t = store.popUpTemplates.getJSONObject(i);
                if (t.getLong("popUpTemplateId") == req.optLong("popUpTemplateId")
                        && t.getLong("popUpTemplateVersion") == req.optLong("popUpTemplateVersion")) {
                    return new JSONObject().put("result_code", 1).put("data", new JSONObject(t.toString()));
                }
            }
        }
        return new JSONObject().put("result_code", 0);
    }

    private JSONObject geofenceCrossing(JSONObject req) throws Exception {
        JSONArray crossings = req.optJSONArray("geofence");
        JSONArray inside = new JSONArray();
        synchronized (geofencePresence) {
            Map<String, String> presence = geofencePresence.computeIfAbsent(req.optString("user_uuid"), k -> new HashMap<>());
            for (int i = 0; crossings != null && i < crossings.length(); i++) {
                JSONObject c = crossings.getJSONObject(i);
                if (c.has("type")) {
                    presence.put(c.getString("building_uuid"), c.getString("type"));
                }
            }
            presence.forEach((building, type) -> {
                if ("entry".equals(type)) {
                    inside.put(building);
                }
            });
        }
        return new JSONObject().put("result_code", 1).put("inside", inside);
    }

    /** Per signed-in user (short number), the device's last location post: its GPS fix, Wi-Fi and BLE sightings. */
    final Map<Long, JSONObject> devicePositions = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * resolveLocation (location_service_api): a signed-in device (user_id and online_token) posts
     * its GPS fix with the Wi-Fi and BLE beacons it sees; the post is kept, and the answer places
     * the fix, named by the building whose geofence holds it.
     */
    private JSONObject resolveLocation(JSONObject req) throws Exception {
        Store.Account a = store.tokens.get(req.optString("online_token"));
        JSONObject gps = req.optJSONObject("gps");
        if (a == null || a.shortNum != req.optLong("user_id") || gps == null) {
            return new JSONObject().put("result_code", 0);
        }
        devicePositions.put(a.shortNum, req);
        double lat = gps.optDouble("latitude"), lon = gps.optDouble("longitude");
        String name = "";
        synchronized (store) {
            for (int i = 0; i < store.units.length(); i++) {
                JSONObject g = store.units.getJSONObject(i).optJSONObject("geofence");
                if (g != null && metres(lat, lon, g.getDouble("latitude"), g.getDouble("longitude")) <= g.getDouble("radius")) {
                    name = store.units.getJSONObject(i).getString("name");
                }
            }
        }
        return new JSONObject().put("result_code", 1).put("data", new JSONObject().put("latitude", lat).put("longitude", lon)
                .put("accuracy", gps.optDouble("accuracy")).put("floor", "").put("name", name));
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }

    /** Risk reports received, each the report's form fields plus its reporter and file count. */
    private final java.util.List<JSONObject> riskReports = new java.util.ArrayList<>();

    java.util.List<JSONObject> riskReports() {
        synchronized (riskReports) {
            return new java.util.ArrayList<>(riskReports);
        }
    }

    /**
     * submitRiskIntelligence: a signed-in user (userId and token headers) sends a risk report as a
     * multipart form (textInfo, notificationId, location, files); a report with neither text nor
     * file is refused.
     */
    private JSONObject riskReport(Map<String, String> headers, String body) throws Exception {
        Store.Account a = store.tokens.get(headers.getOrDefault("token", ""));
        JSONObject report = new JSONObject();
        int files = 0;
        for (String part : body.split("\r\n--")) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            if (part.substring(0, head).contains("filename=")) {
                files++;
            } else {
                report.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(head + 4));
            }
        }
        if (a == null || !("" + a.shortNum).equals(headers.get("userid"))
                || (report.optString("textInfo").trim().isEmpty() && files == 0)) {
            return new JSONObject().put("resultCode", 0).put("message", "not accepted");
        }
        synchronized (riskReports) {
            riskReports.add(report.put("reporter", a.shortNum).put("files", files));
            return new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("id", riskReports.size()));
        }
    }

    /**
     * getScanQrCodeResult: the entry badge whose code (qrCodeId) a signed-in user scanned, with its holder and the
     * badge's category, as the scanner shows it; a code no badge shows answers resultCode 0.
     */
    private JSONObject scannedBadge(JSONObject req) throws Exception {
        synchronized (store) {
            Store.Account a = store.tokens.get(req.optString("token"));
            if (a == null || a.shortNum != req.optLong("userId")) {
                return new JSONObject().put("resultCode", 0).put("message", "not signed in");
            }
            for (Store.Account holder : store.accounts.values()) {
                JSONObject badge = holder.badge;
                if (badge == null || !badge.getString("qr_code_id").equals(req.optString("qrCodeId"))) {
                    continue;
                }
                String unit = "";
                for (int i = 0; i < store.units.length(); i++) {
                    if (store.units.getJSONObject(i).getInt("id") == holder.unit) {
                        unit = store.units.getJSONObject(i).getString("name");
                    }
                }
                JSONObject category = new JSONObject().put("categoryName", badge.getString("category"))
                        .put("categoryColor", badge.getString("color"));
                return new JSONObject().put("resultCode", 1).put("data", new JSONObject(category.toString())
                        .put("qrCodeId", badge.getString("qr_code_id")).put("soundType", 0).put("unitName", unit)
                        .put("workSpaceId", store.orgShortNum).put("organizationName", store.orgName)
                        .put("reportTime", 0).put("userName", holder.name).put("userNum", "" + holder.shortNum)
                        .put("userType", 0).put("categoryList", new JSONArray().put(category)));
            }
            return new JSONObject().put("resultCode", 0).put("message", "no such badge");
        }
    }

    /** The TeamX caller (userId and token), when a member of the request's group. */
    private Store.Account teamMember(JSONObject req) {
        Store.Account a = store.tokens.get(req.optString("token"));
        Store.Group g = store.groups.get(req.optLong("groupId"));
        return a != null && a.shortNum == req.optLong("userId") && g != null && g.members.containsKey(a.shortNum)
                ? a : null;
    }

    /** startTaskM: a member starts a TeamX task in the group. */
    private JSONObject startTask(JSONObject req) throws Exception {
        synchronized (store) {
            Store.Account a = teamMember(req);
            if (a == null) {
                return new JSONObject().put("resultCode", 11006).put("message", "not a member of the group");
            }
            Store.Task t = store.startTask(req.getLong("groupId"), req, a);
            if (msg != null) {
                msg.taskStarted(t);
            }
            return new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("taskMId", t.id)
                    .put("groupId", t.groupId).put("subtasks", t.subtasks));
        }
    }

    /** createTaskMTpl: a group member's new task template is kept with an id of its own. */
    private JSONObject createTaskTemplate(JSONObject req) throws Exception {
        synchronized (store) {
            Store.Account a = teamMember(req);
            if (a == null) {
                return new JSONObject().put("resultCode", 11006).put("message", "not a member of the group");
            }
            JSONObject template = new JSONObject().put("taskMTplId", store.taskTemplates.size() + 1)
                    .put("groupId", req.getLong("groupId")).put("taskMTplName", req.getString("taskMTplName"))
                    .put("subtasks", keptSubtasks(req));
            store.taskTemplates.add(template);
            return new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("taskMTplId", template.getLong("taskMTplId")));
        }
    }

    /** The group's task template taskMTplId names, when the caller is a member of its group. */
    private JSONObject groupTemplate(JSONObject req) throws Exception {
        for (JSONObject t : store.taskTemplates) {
            if (teamMember(req) != null && t.getLong("taskMTplId") == req.optLong("taskMTplId")
                    && t.getLong("groupId") == req.optLong("groupId")) {
                return t;
            }
        }
        return null;
    }

    /** getTaskMTplSubtasks: a template's subtasks (numbered in order) with their assignees and neighbours by name. */
    private JSONObject templateSubtasks(JSONObject req) throws Exception {
        synchronized (store) {
            JSONObject t = groupTemplate(req);
            if (t == null) {
                return new JSONObject().put("resultCode", 11006).put("message", "no such template in the group");
            }
            JSONArray sent = t.getJSONArray("subtasks");
            Map<String, String> names = new HashMap<>();
            for (int i = 0; i < sent.length(); i++) {
                names.put(sent.getJSONObject(i).optString("subtaskUuid"), sent.getJSONObject(i).optString("subtaskName"));
            }
            JSONArray subtasks = new JSONArray();
            for (int i = 0; i < sent.length(); i++) {
                JSONObject st = sent.getJSONObject(i);
                JSONArray assignees = new JSONArray();
                JSONArray ids = st.optJSONArray("subtaskAssgineeIds");
                for (int j = 0; ids != null && j < ids.length(); j++) {
                    Store.Account member = store.byShortNum(ids.getLong(j));
                    assignees.put(new JSONObject().put("userId", ids.getLong(j)).put("userName", member == null ? "" : member.name));
                }
                JSONArray pre = new JSONArray();
                JSONArray next = new JSONArray();
                for (int n = 0; n < 2; n++) {
                    JSONArray links = st.optJSONArray(n == 0 ? "preSubtaskUuids" : "nextSubtaskUuids");
                    for (int j = 0; links != null && j < links.length(); j++) {
                        (n == 0 ? pre : next).put(new JSONObject().put("subtaskUuid", links.getString(j))
                                .put("subtaskName", names.getOrDefault(links.getString(j), "")));
                    }
                }
                subtasks.put(new JSONObject().put("subtaskId", st.getLong("subtaskId")).put("subtaskSqe", st.optInt("subtaskSqe"))
                        .put("subtaskName", st.optString("subtaskName")).put("subtaskType", st.optInt("subtaskType", 1))
                        .put("subtaskTplId", st.optLong("reportTplId")).put("subtaskUuid", st.optString("subtaskUuid"))
                        .put("reportTplId", st.optLong("reportTplId"))
                        .put("reportTplName", reportTemplate(t.getLong("groupId"), st.optLong("reportTplId")).optString("subtaskTplName"))
                        .put("subtaskAssginees", assignees).put("dependencyNum", pre.length())
                        .put("preSubtasks", pre).put("nextSubtasks", next));
            }
            return new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("taskMTplId", t.getLong("taskMTplId"))
                    .put("subtasks", subtasks));
        }
    }

    /** Ids given so far to task templates' subtasks, each its own over all templates. */
    private long templateSubtaskIds;

    /** A template's subtasks as sent, kept each with an id of its own (subtaskId). */
    private JSONArray keptSubtasks(JSONObject req) throws Exception {
        JSONArray subtasks = req.optJSONArray("subtasks") == null ? new JSONArray() : req.getJSONArray("subtasks");
        for (int i = 0; i < subtasks.length(); i++) {
            subtasks.getJSONObject(i).put("subtaskId", ++templateSubtaskIds);
        }
        return subtasks;
    }

    /** getTaskMTplSubtaskDetail: one subtask of the group's task templates, with its assignees and its report template's name and form. */
    private JSONObject templateSubtaskDetail(JSONObject req) throws Exception {
        synchronized (store) {
            Store.Group g = teamMember(req) == null ? null : store.groups.get(req.optLong("groupId"));
            for (int n = 0; g != null && n < store.taskTemplates.size(); n++) {
                JSONArray kept = store.taskTemplates.get(n).getJSONArray("subtasks");
                for (int i = 0; store.taskTemplates.get(n).getLong("groupId") == req.optLong("groupId") && i < kept.length(); i++) {
                    JSONObject st = kept.getJSONObject(i);
                    if (st.getLong("subtaskId") != req.optLong("subtaskId")) {
                        continue;
                    }
                    JSONArray assignees = new JSONArray();
                    JSONArray ids = st.optJSONArray("subtaskAssgineeIds");
                    for (int j = 0; ids != null && j < ids.length(); j++) {
                        Store.Account member = store.byShortNum(ids.getLong(j));
                        assignees.put(new JSONObject().put("userId", ids.getLong(j)).put("userName", member == null ? "" : member.name));
                    }
                    JSONObject form = reportTemplate(req.optLong("groupId"), st.optLong("reportTplId"));
                    return new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("subtaskId", st.getLong("subtaskId"))
                            .put("subtaskName", st.optString("subtaskName")).put("subtaskType", st.optInt("subtaskType", 1))
                            .put("reportTplId", st.optLong("reportTplId")).put("reportTplName", form.optString("subtaskTplName"))
                            .put("subtaskContent", form.optString("reportTplContent")).put("subtaskAssginees", assignees));
                }
            }
            return new JSONObject().put("resultCode", 11006).put("message", "no such template subtask in the group");
        }
    }

    /** The group's report template of that id (its name and form), or an empty one. */
    private JSONObject reportTemplate(long groupId, long reportTplId) throws Exception {
        Store.Group g = store.groups.get(groupId);
        for (int j = 0; g != null && j < g.reportTemplates.length(); j++) {
            if (g.reportTemplates.getJSONObject(j).getLong("reportTplId") == reportTplId) {
                return g.reportTemplates.getJSONObject(j);
            }
        }
        return new JSONObject();
    }

    /** modifyTaskMTpl: a group member renames a template and replaces its subtasks. */
    private JSONObject modifyTaskTemplate(JSONObject req) throws Exception {
        synchronized (store) {
            JSONObject t = groupTemplate(req);
            if (t == null || req.optString("taskMTplName").isEmpty()) {
                return new JSONObject().put("resultCode", 11006).put("message", "no such template in the group");
            }
            t.put("taskMTplName", req.getString("taskMTplName")).put("subtasks", keptSubtasks(req));
            return new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("taskMTplId", t.getLong("taskMTplId")));
        }
    }

    /** getTaskMTpls: the group's task templates with their subtask counts. */
    private JSONObject taskTemplates(JSONObject req) throws Exception {
        synchronized (store) {
            Store.Account a = teamMember(req);
            if (a == null) {
                return new JSONObject().put("resultCode", 11006).put("message", "not a member of the group");
            }
            JSONArray list = new JSONArray();
            for (JSONObject t : store.taskTemplates) {
                if (t.getLong("groupId") == req.getLong("groupId")) {
                    list.put(new JSONObject().put("taskMTplId", t.getLong("taskMTplId")).put("taskMTplName", t.getString("taskMTplName"))
                            .put("subtaskNum", t.getJSONArray("subtasks").length()));
                }
            }
            return new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("taskMTpls", list));
        }
    }

    /** getSubTaskList: one task of the group with its subtasks as started (uuid, name, order, due time, assignees). */
    private JSONObject taskSubtasks(JSONObject req) throws Exception {
        synchronized (store) {
            Store.Task t = groupTask(req);
            if (t == null) {
                return new JSONObject().put("resultCode", 11006).put("message", "no such task in the group");
            }
            JSONArray subtasks = new JSONArray();
            for (int i = 0; i < t.subtasks.length(); i++) {
                JSONObject sent = t.subtasks.getJSONObject(i);
                JSONArray assignees = new JSONArray();
                JSONArray ids = sent.optJSONArray("subtaskAssgineeIds");
                for (int j = 0; ids != null && j < ids.length(); j++) {
                    Store.Account member = store.byShortNum(ids.getLong(j));
                    assignees.put(new JSONObject().put("userId", ids.getLong(j)).put("userName", member == null ? "" : member.name));
                }
                JSONArray pre = uuids(sent.optJSONArray("preSubtaskUuids"));
                long due = sent.optLong("dueTime");
                subtasks.put(new JSONObject().put("subtaskId", sent.getLong("subtaskId")).put("subtaskUuid", sent.optString("subtaskUuid"))
                        .put("subtaskName", sent.optString("subtaskName")).put("subtaskSqe", sent.optInt("subtaskSqe"))
                        .put("subtaskStatus", sent.optInt("status")).put("subTaskDueTime", due)
                        .put("isExpire", due > 0 && due < System.currentTimeMillis() ? 1 : 0)
                        .put("dependenyNum", pre.length()).put("preSubtasks", pre)
                        .put("nextSubtasks", uuids(sent.optJSONArray("nextSubtaskUuids"))).put("assignee", assignees));
            }
            return new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("taskMId", t.id)
                    .put("taskMStartTime", t.startTime).put("taskMStartUserId", t.starter.shortNum)
                    .put("taskMStartUserName", t.starter.name).put("taskMEndTime", t.endTime)
                    .put("taskMEndUserId", t.ender == null ? 0 : t.ender.shortNum)
                    .put("taskMTEndUserName", t.ender == null ? "" : t.ender.name).put("taskMDueTime", t.dueTime)
                    .put("taskMStatus", t.open ? 1 : 2).put("subtasks", subtasks));
        }
    }

    /** getSubTaskDetail: one subtask of the group's tasks, with its assignees, neighbours and unfinished predecessors. */
    private JSONObject subtaskDetail(JSONObject req) throws Exception {
        synchronized (store) {
            if (teamMember(req) != null) {
                for (Store.Task t : store.tasks) {
                    for (int i = 0; t.groupId == req.optLong("groupId") && i < t.subtasks.length(); i++) {
                        JSONObject sent = t.subtasks.getJSONObject(i);
                        if (sent.getLong("subtaskId") != req.optLong("subtaskId")) {
                            continue;
                        }
                        JSONArray assignees = new JSONArray();
                        JSONArray ids = sent.optJSONArray("subtaskAssgineeIds");
                        for (int j = 0; ids != null && j < ids.length(); j++) {
                            Store.Account member = store.byShortNum(ids.getLong(j));
                            assignees.put(new JSONObject().put("userId", ids.getLong(j)).put("userName", member == null ? "" : member.name));
                        }
                        JSONArray pre = uuids(sent.optJSONArray("preSubtaskUuids"));
                        int unfinished = 0;
                        for (int j = 0; j < t.subtasks.length(); j++) {
                            JSONObject other = t.subtasks.getJSONObject(j);
                            for (int k = 0; k < pre.length(); k++) {
                                unfinished += pre.getJSONObject(k).getString("subtaskUuid").equals(other.optString("subtaskUuid"))
                                        && other.optInt("status") != 2 ? 1 : 0;
                            }
                        }
                        return new JSONObject().put("resultCode", 1).put("data", new JSONObject()
                                .put("subTaskId", sent.getLong("subtaskId")).put("subTaskName", sent.optString("subtaskName"))
                                .put("subtaskId", sent.getLong("subtaskId")).put("subtaskName", sent.optString("subtaskName"))
                                .put("subtaskContent", reportForm(sent, req.optLong("groupId"))).put("subTaskStatus", sent.optInt("status"))
                                .put("reportStatus", sent.has("reportContent") ? 1 : 0).put("reportUserId", sent.optLong("reportUserId"))
                                .put("reportUserName", sent.optString("reportUserName")).put("reportTime", sent.optLong("reportTime"))
                                .put("preTaskUncompletedNum", unfinished)
                                .put("subtaskAssginees", assignees).put("dependencyNum", pre.length()).put("preSubtasks", pre)
                                .put("nextSubtasks", uuids(sent.optJSONArray("nextSubtaskUuids"))));
                    }
                }
            }
            return new JSONObject().put("resultCode", 11006).put("message", "no such subtask in the group");
        }
    }

    /**
     * A subtask's report form, in the tip-template XML the report screens parse: the report last submitted for it, else
     * the form of the group's report template it carries (reportTplId), else none (empty: the report screens show no form).
     */
    private String reportForm(JSONObject subtask, long groupId) throws Exception {
        Store.Group g = store.groups.get(groupId);
        for (int i = 0; g != null && !subtask.has("reportContent") && i < g.reportTemplates.length(); i++) {
            if (g.reportTemplates.getJSONObject(i).getLong("reportTplId") == subtask.optLong("reportTplId")) {
                return g.reportTemplates.getJSONObject(i).getString("reportTplContent");
            }
        }
        return subtask.optString("reportContent");
    }

    /** A subtask of the group's tasks (its stored JSON, with its task's id as taskMId), or null. */
    private JSONObject groupSubtask(JSONObject req, long subtaskId) throws Exception {
        for (Store.Task t : store.tasks) {
            for (int i = 0; t.groupId == req.optLong("groupId") && i < t.subtasks.length(); i++) {
                if (t.subtasks.getJSONObject(i).getLong("subtaskId") == subtaskId) {
                    return t.subtasks.getJSONObject(i).put("taskMId", t.id);
                }
            }
        }
        return null;
    }

    /** getSubtaskUnReportDetail / getSubtaskReportDetail: a subtask's report form for a group member. */
    private JSONObject subtaskReport(JSONObject req) throws Exception {
        synchronized (store) {
            JSONObject sent = teamMember(req) == null ? null : groupSubtask(req, req.optLong("subTaskId"));
            if (sent == null) {
                return new JSONObject().put("resultCode", 11006).put("message", "no such subtask in the group");
            }
            return new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("subtaskId", sent.getLong("subtaskId"))
                    .put("reportContent", reportForm(sent, req.optLong("groupId"))));
        }
    }

    /** submitTaskReport: a group member reports a subtask of the task taskMId; the report is kept with the subtask. */
    private JSONObject submitReport(JSONObject req) throws Exception {
        synchronized (store) {
            Store.Account a = teamMember(req);
            JSONObject sent = a == null ? null : groupSubtask(req, req.optLong("subtaskId"));
            if (sent == null || sent.getLong("taskMId") != req.optLong("taskMId") || req.optString("reportContent").isEmpty()) {
                return new JSONObject().put("resultCode", 11006).put("message", "no such subtask in the task");
            }
            sent.put("reportContent", req.getString("reportContent")).put("reportUserId", a.shortNum)
                    .put("reportUserName", a.name).put("reportTime", System.currentTimeMillis());
            return new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("subtaskId", sent.getLong("subtaskId"))
                    .put("taskMId", sent.getLong("taskMId")));
        }
    }

    /** getSubtaskTpls: the group's report templates by id and name; getSubtaskTplDetail (reportTplId): one with its form. */
    private JSONObject reportTemplates(JSONObject req) throws Exception {
        synchronized (store) {
            Store.Group g = teamMember(req) == null ? null : store.groups.get(req.optLong("groupId"));
            if (g == null) {
                return new JSONObject().put("resultCode", 11006).put("message", "not a member of the group");
            }
            JSONArray list = new JSONArray();
            for (int i = 0; i < g.reportTemplates.length(); i++) {
                JSONObject t = g.reportTemplates.getJSONObject(i);
                if (!req.has("reportTplId")) {
                    list.put(new JSONObject().put("reportTplId", t.getLong("reportTplId")).put("subtaskTplName", t.getString("subtaskTplName")));
                } else if (t.getLong("reportTplId") == req.getLong("reportTplId")) {
                    return new JSONObject().put("resultCode", 1).put("data", t);
                }
            }
            return req.has("reportTplId") ? new JSONObject().put("resultCode", 11006).put("message", "no such template")
                    : new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("subtaskTpls", list));
        }
    }

    /** The started task holding the group's subtask subtaskId, or null. */
    private Store.Task subtaskTask(JSONObject req, long subtaskId) throws Exception {
        return groupSubtask(req, subtaskId) == null ? null : store.taskById(groupSubtask(req, subtaskId).getLong("taskMId"));
    }

    /** getDependencyList: a started subtask's predecessors (dependencyType 1) or successors (2) in its task. */
    private JSONObject dependencies(JSONObject req) throws Exception {
        synchronized (store) {
            Store.Task t = teamMember(req) == null ? null : subtaskTask(req, req.optLong("subTaskId"));
            if (t == null || t.id != req.optLong("taskMId")) {
                return new JSONObject().put("resultCode", 11006).put("message", "no such subtask in the task");
            }
            JSONArray links = groupSubtask(req, req.optLong("subTaskId"))
                    .optJSONArray(req.optInt("dependencyType") == 1 ? "preSubtaskUuids" : "nextSubtaskUuids");
            JSONArray list = new JSONArray();
            for (int i = 0; i < t.subtasks.length(); i++) {
                JSONObject st = t.subtasks.getJSONObject(i);
                for (int j = 0; links != null && j < links.length(); j++) {
                    if (links.getString(j).equals(st.optString("subtaskUuid"))) {
                        list.put(new JSONObject().put("subtaskId", st.getLong("subtaskId")).put("subtaskUuid", st.optString("subtaskUuid"))
                                .put("subtaskSqe", st.optInt("subtaskSqe")).put("subtaskName", st.optString("subtaskName"))
                                .put("taskDueTime", st.optLong("dueTime")).put("status", st.optInt("status")));
                    }
                }
            }
            return new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("dependencyType", req.optInt("dependencyType"))
                    .put("type", req.optInt("type")).put("dependency", list));
        }
    }

    /** addDependency: links a started subtask to others of its task as their successor (dependencyType 1) or predecessor (2). */
    private JSONObject addDependency(JSONObject req) throws Exception {
        synchronized (store) {
            Store.Task t = teamMember(req) == null ? null : subtaskTask(req, req.optLong("subTaskId"));
            JSONArray others = req.optJSONArray("taskInfos");
            if (t == null || others == null) {
                return new JSONObject().put("resultCode", 11006).put("message", "no such subtask in the group");
            }
            JSONObject subtask = groupSubtask(req, req.optLong("subTaskId"));
            boolean pre = req.optInt("dependencyType") == 1;
            for (int i = 0; i < others.length(); i++) {
                JSONObject other = groupSubtask(req, others.getJSONObject(i).optLong("subtaskId"));
                if (other == null || other.getLong("taskMId") != t.id) {
                    return new JSONObject().put("resultCode", 11006).put("message", "no such subtask in the task");
                }
                link(pre ? other : subtask, pre ? subtask : other);
            }
            return new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("subtaskId", subtask.getLong("subtaskId")));
        }
    }

    /** Makes first a predecessor of then (each keeps the other's uuid once). */
    private static void link(JSONObject first, JSONObject then) throws Exception {
        JSONArray next = first.optJSONArray("nextSubtaskUuids") == null ? new JSONArray() : first.getJSONArray("nextSubtaskUuids");
        JSONArray pre = then.optJSONArray("preSubtaskUuids") == null ? new JSONArray() : then.getJSONArray("preSubtaskUuids");
        if (!next.toString().contains("\"" + then.optString("subtaskUuid") + "\"")) {
            first.put("nextSubtaskUuids", next.put(then.optString("subtaskUuid")));
            then.put("preSubtaskUuids", pre.put(first.optString("subtaskUuid")));
        }
    }

    /** createSubTasks: a group member adds a subtask (its links under pretask/nexttask) to an open task. */
    private JSONObject addSubtask(JSONObject req) throws Exception {
        synchronized (store) {
            Store.Task t = groupTask(req);
            JSONObject sent = req.optJSONObject("subtask");
            if (t == null || !t.open || sent == null || sent.optString("subtaskName").isEmpty()) {
                return new JSONObject().put("resultCode", 11008).put("message", "the task is not open");
            }
            sent.put("preSubtaskUuids", sent.optJSONArray("pretask")).put("nextSubtaskUuids", sent.optJSONArray("nexttask"));
            store.addSubtask(t, sent);
            return new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("taskMId", t.id)
                    .put("subtaskId", sent.getLong("subtaskId")));
        }
    }

    /** modifyTaskMStatus with status 2: a group member ends an open task. */
    private JSONObject endTask(JSONObject req) throws Exception {
        synchronized (store) {
            Store.Task t = groupTask(req);
            if (t == null || !t.open || req.optInt("status") != 2) {
                return new JSONObject().put("resultCode", 11008).put("message", "the task is not open");
            }
            t.open = false;
            t.ender = teamMember(req);
            t.endTime = System.currentTimeMillis();
            if (msg != null) {
                msg.taskEnded(t);
            }
            return new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("taskMId", t.id).put("status", 2));
        }
    }

    /** A subtask's neighbours as the task screens read them ({subtaskUuid} each). */
    private static JSONArray uuids(JSONArray sent) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            list.put(new JSONObject().put("subtaskUuid", sent.getString(i)));
        }
        return list;
    }

    /** The task taskMId names, when the caller is a member of its group. */
    private Store.Task groupTask(JSONObject req) {
        if (teamMember(req) == null) {
            return null;
        }
        for (Store.Task t : store.tasks) {
            if (t.id == req.optLong("taskMId") && t.groupId == req.optLong("groupId")) {
                return t;
            }
        }
        return null;
    }

    /** getSubTasksAssignedToUser: the caller's subtasks in the group's open tasks, task by task. */
    private JSONObject assignedSubtasks(JSONObject req) throws Exception {
        JSONArray list = new JSONArray();
        synchronized (store) {
            Store.Account a = teamMember(req);
            if (a == null) {
                return new JSONObject().put("resultCode", 11006).put("message", "not a member of the group");
            }
            long now = System.currentTimeMillis();
            for (Store.Task t : store.tasks) {
                if (!t.open || t.groupId != req.getLong("groupId")) {
                    continue;
                }
                JSONArray mine = new JSONArray();
                for (int i = 0; i < t.subtasks.length(); i++) {
                    JSONObject sent = t.subtasks.getJSONObject(i);
                    JSONArray ids = sent.optJSONArray("subtaskAssgineeIds");
                    for (int j = 0; ids != null && j < ids.length(); j++) {
                        if (ids.getLong(j) == a.shortNum) {
                            long due = sent.optLong("dueTime");
                            mine.put(new JSONObject().put("subTaskId", sent.getLong("subtaskId"))
                                    .put("subTaskName", sent.optString("subtaskName")).put("dueTime", due)
                                    .put("subTaskState", sent.optInt("status")).put("isExpire", due > 0 && due < now ? 1 : 0));
                        }
                    }
                }
                if (mine.length() > 0) {
                    list.put(new JSONObject().put("taskMId", t.id).put("taskMName", t.name).put("subTasks", mine));
                }
            }
        }
        return new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("taskMList", list));
    }

    /** getToDoTaskNums: how many subtasks of the group's open tasks are assigned to the member and not done (state 0). */
    private JSONObject toDoCount(JSONObject req) throws Exception {
        JSONObject assigned = assignedSubtasks(req);
        if (assigned.getInt("resultCode") != 1) {
            return assigned;
        }
        int count = 0;
        JSONArray tasks = assigned.getJSONObject("data").getJSONArray("taskMList");
        for (int i = 0; i < tasks.length(); i++) {
            JSONArray subtasks = tasks.getJSONObject(i).getJSONArray("subTasks");
            for (int j = 0; j < subtasks.length(); j++) {
                count += subtasks.getJSONObject(j).getInt("subTaskState") == 0 ? 1 : 0;
            }
        }
        return new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("toDoNum", count));
    }

    /** getOngoingTaskMList: the group's open TeamX tasks (filterType is handed back as asked). */
    private JSONObject ongoingTasks(JSONObject req) throws Exception {
        JSONArray list = new JSONArray();
        synchronized (store) {
            if (teamMember(req) == null) {
                return new JSONObject().put("resultCode", 11006).put("message", "not a member of the group");
            }
            long now = System.currentTimeMillis();
            for (Store.Task t : store.tasks) {
                if (t.open && t.groupId == req.getLong("groupId")) {
                    list.put(new JSONObject().put("taskMId", t.id).put("taskMName", t.name)
                            .put("startUserName", t.starter.name).put("startTime", t.startTime)
                            .put("dueTime", t.dueTime).put("isExpire", t.dueTime > 0 && t.dueTime < now ? 1 : 0));
                }
            }
        }
        return new JSONObject().put("resultCode", 1).put("data", new JSONObject()
                .put("filterType", req.optInt("filterType")).put("taskMList", list));
    }

    /** Account name check of the sign-up form: result 1 when the name is free, 12001 when taken. */
    private JSONObject registerCheck(JSONObject req) throws Exception {
        synchronized (store) {
            return new JSONObject().put("result", store.accounts.containsKey(req.optString("account")) ? 12001 : 1);
        }
    }

    /** Sign-up: a free account name becomes an account with the next short number (result 1). */
    private JSONObject register(JSONObject req) throws Exception {
        synchronized (store) {
            String name = req.optString("account");
            if (name.isEmpty() || store.accounts.containsKey(name)) {
                return new JSONObject().put("result", 12001);
            }
            Store.Account a = new Store.Account();
            a.account = name;
            a.password = req.optString("password");
            a.name = req.optString("name");
            a.phone = "";
            a.email = "";
            for (Store.Account o : store.accounts.values()) {
                a.shortNum = Math.max(a.shortNum, o.shortNum);
            }
            a.shortNum++;
            store.accounts.put(name, a);
            return new JSONObject().put("result", 1);
        }
    }

    /** Verification codes sent, by the address (e-mail, or phone as the request gives it) they went to. */
    final Map<String, String> sentCodes = new java.util.concurrent.ConcurrentHashMap<>();

    /** The address a code request or check names: its email, else its phone, else the organisation's country code and phone. */
    private static String codeAddress(JSONObject req) {
        return req.has("email") ? req.optString("email").trim()
                : req.has("phone") ? req.optString("phone").trim()
                : req.optString("org_country_code") + " " + req.optString("org_phone").trim();
    }

    /**
     * A verification code (the register answer's email_verification_code_url and
     * sms_verification_code_url): a new six-digit code for the address, kept as sent there.
     */
    private JSONObject sendCode(JSONObject req) throws Exception {
        String address = codeAddress(req);
        if (address.trim().isEmpty()) {
            return new JSONObject().put("result", 0);
        }
        sentCodes.put(address, String.format(Locale.ROOT, "%06d", new java.util.Random().nextInt(1000000)));
        return new JSONObject().put("result", 1);
    }

    /**
     * A code check (sms_email_verify_url): the code sent to the address, by the signed-in account
     * (its online_token), makes the address that account's e-mail or phone (auth_type); a wrong
     * code changes nothing (result 0).
     */
    private JSONObject verifyCode(JSONObject req) throws Exception {
        String address = codeAddress(req);
        String code = sentCodes.get(address);
        synchronized (store) {
            Store.Account a = store.tokens.get(req.optString("online_token"));
            if (code == null || !code.equals(req.optString("auth_code").trim()) || a == null
                    || !a.account.equals(req.optString("account"))) {
                return new JSONObject().put("result", 0);
            }
            sentCodes.remove(address);
            if ("email".equals(req.optString("auth_type"))) {
                a.email = address;
            } else {
                a.phone = req.has("phone") ? address : req.optString("org_phone").trim();
            }
        }
        return new JSONObject().put("result", 1);
    }

    /**
     * The web pages the app opens in its web views: the forgot-password and kiosk pages (the server
     * information's forgot_password_url and kiosk_url, the organisation's), the signed-in account's
     * own page (the API addresses' my_user_info_api_url: its name, e-mail, phone and the user id its
     * QR code shows) and a scanned code's page (message_scan_api_url: the account whose user id the
     * code is); the last two for the account the page's token signed in. Null for any other path.
     */
    private String webPage(String path, String query) {
        Map<String, String> q = new HashMap<>();
        for (String pair : query.split("&")) {
            int k = pair.indexOf('=');
            if (k > 0) {
                q.put(pair.substring(0, k), java.net.URLDecoder.decode(pair.substring(k + 1), StandardCharsets.UTF_8));
            }
        }
        String title;
        StringBuilder body = new StringBuilder();
        synchronized (store) {
            Store.Account me = store.tokens.get(q.getOrDefault("token", ""));
            Store.Account shown = me;
            if ("/web/forgot_password".equals(path)) {
                title = "Forgot password";
                body.append("<p>The administrator of ").append(html(store.orgName)).append(" resets an account's password.</p>");
            } else if ("/web/kiosk".equals(path)) {
                title = html(store.orgName) + " kiosk";
            } else if (USER_INFO.equals(path) || MESSAGE_SCAN.equals(path)) {
                String code = q.getOrDefault("qr_code_id", "").trim();
                if (MESSAGE_SCAN.equals(path)) {
                    shown = me != null && code.matches("\\d{1,18}") ? store.byShortNum(Long.parseLong(code)) : null;
                }
                title = me == null ? "Not signed in" : shown == null ? "Unknown code " + html(code) : html(shown.name);
                if (me != null && shown != null) {
                    body.append("<p id=\"account\">").append(html(shown.account)).append("</p><p id=\"email\">")
                            .append(html(shown.email)).append("</p><p id=\"phone\">").append(html(shown.phone))
                            .append("</p><p id=\"qr_code\">").append(shown.shortNum).append("</p>");
                }
            } else {
                return null;
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    /** The signed-in account's page and a scanned code's page (the API addresses' my_user_info_api_url and message_scan_api_url). */
    static final String USER_INFO = "/web/user_info", MESSAGE_SCAN = "/web/message_scan";

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The account that an online_token from sign-in names, if it matches user_id. */
    private Store.Account caller(JSONObject req) {
        Store.Account a = store.tokens.get(req.optString("online_token"));
        return a != null && a.shortNum == req.optLong("user_id") ? a : null;
    }

    /** getMusterOngoingEventList: the group's open muster events as the caller sees them. */
    private JSONObject musterList(JSONObject req) throws Exception {
        Store.Account a = caller(req);
        long groupId = req.optLong("group_id");
        JSONArray list = new JSONArray();
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (a == null || g == null || !g.members.containsKey(a.shortNum)) {
                return new JSONObject().put("result_code", 0).put("message", "not allowed");
            }
            for (Store.Muster m : store.musters) {
                if (m.groupId == groupId && m.open) {
                    list.put(musterEvent(m, a, g));
                }
            }
        }
        JSONObject data = new JSONObject().put("page_read_count", req.optInt("page_read_count"))
                .put("read_start_page_index", req.optInt("read_start_page_index")).put("group_id", groupId)
                .put("ongoing_list", list);
        return new JSONObject().put("result_code", 1).put("data", data);
    }

    /** getMusterEventDetail: one muster event, open or closed, for a member of its group. */
    private JSONObject musterDetail(JSONObject req) throws Exception {
        Store.Account a = caller(req);
        synchronized (store) {
            Store.Muster m = store.muster(req.optLong("muster_event_id"));
            Store.Group g = m == null ? null : store.groups.get(m.groupId);
            if (a == null || g == null || !g.members.containsKey(a.shortNum)) {
                return new JSONObject().put("result_code", 0).put("message", "not allowed");
            }
            return new JSONObject().put("result_code", 1).put("data", musterEvent(m, a, g)
                    .put("close_time", m.closeTime).put("close_user_name", m.closeUserName));
        }
    }

    /** saveMusterTemplate: a group member's new template (template_id 0) is kept with an id of its own; a known id replaces it. */
    private JSONObject saveMusterTemplate(JSONObject req) throws Exception {
        Store.Account a = caller(req);
        long groupId = req.optLong("group_id");
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (a == null || g == null || !g.members.containsKey(a.shortNum)) {
                return new JSONObject().put("result_code", 0).put("message", "not allowed");
            }
            JSONObject template = req.getJSONObject("template").put("group_id", groupId);
            long id = template.optLong("template_id");
            for (int i = 0; i < store.musterTemplates.size(); i++) {
                if (id != 0 && store.musterTemplates.get(i).getLong("template_id") == id) {
                    template.put("creator_user_id", store.musterTemplates.get(i).getLong("creator_user_id"));
                    store.musterTemplates.set(i, template);
                    return new JSONObject().put("result_code", 1).put("data", new JSONObject().put("template_id", id));
                }
            }
            template.put("template_id", store.musterTemplates.size() + 1).put("creator_user_id", a.shortNum);
            store.musterTemplates.add(template);
            return new JSONObject().put("result_code", 1)
                    .put("data", new JSONObject().put("template_id", template.getLong("template_id")));
        }
    }

    /** getMusterTemplateList: the templates saved for the caller's group, with the departments an event can be for. */
    private JSONObject musterTemplates(JSONObject req) throws Exception {
        Store.Account a = caller(req);
        long groupId = req.optLong("group_id");
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (a == null || g == null || !g.members.containsKey(a.shortNum)) {
                return new JSONObject().put("result_code", 0).put("message", "not allowed");
            }
            // an event from a template can be for the organisation's departments (its units), each with
            // how many of the group's members it holds
            JSONArray departments = new JSONArray();
            for (int i = 0; i < store.units.length(); i++) {
                JSONObject u = store.units.getJSONObject(i);
                int members = 0;
                for (long member : g.members.keySet()) {
                    Store.Account m = store.byShortNum(member);
                    members += m != null && m.unit == u.getInt("id") ? 1 : 0;
                }
                departments.put(new JSONObject().put("uuid", "" + u.getInt("id")).put("name", u.getString("name"))
                        .put("members_count", members));
            }
            JSONArray list = new JSONArray();
            for (JSONObject t : store.musterTemplates) {
                if (t.getLong("group_id") == groupId) {
                    list.put(new JSONObject(t.toString()).put("departments", departments));
                }
            }
            return new JSONObject().put("result_code", 1).put("data", new JSONObject().put("template_list", list));
        }
    }

    /** delMusterTemplate: a manager of the group, or the template's creator, deletes a template of the group. */
    private JSONObject deleteMusterTemplate(JSONObject req) throws Exception {
        Store.Account a = caller(req);
        long groupId = req.optLong("group_id");
        long id = req.optLong("template_id");
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            for (int i = 0; a != null && g != null && g.members.containsKey(a.shortNum) && i < store.musterTemplates.size(); i++) {
                JSONObject t = store.musterTemplates.get(i);
                if (t.getLong("template_id") == id && t.getLong("group_id") == groupId
                        && (g.members.get(a.shortNum) != 0 || t.getLong("creator_user_id") == a.shortNum)) {
                    store.musterTemplates.remove(i);
                    return new JSONObject().put("result_code", 1).put("data", new JSONObject().put("template_id", id));
                }
            }
            return new JSONObject().put("result_code", 0).put("message", "not allowed");
        }
    }

    /** getMusterCompletedEventList: the group's closed muster events, newest closed first, one page from the start index. */
    private JSONObject musterCompleted(JSONObject req) throws Exception {
        Store.Account a = caller(req);
        long groupId = req.optLong("group_id");
        java.util.List<Store.Muster> closed = new java.util.ArrayList<>();
        JSONArray list = new JSONArray();
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            if (a == null || g == null || !g.members.containsKey(a.shortNum)) {
                return new JSONObject().put("result_code", 0).put("message", "not allowed");
            }
            for (Store.Muster m : store.musters) {
                if (m.groupId == groupId && !m.open) {
                    closed.add(0, m);
                }
            }
            int from = Math.max(0, req.optInt("read_start_page_index"));
            for (int i = from; i < closed.size() && i < from + req.optInt("page_read_count"); i++) {
                Store.Muster m = closed.get(i);
                Store.Account starter = store.byShortNum(m.muster.optLong("sender_user_id"));
                list.put(new JSONObject().put("muster_event_id", m.id).put("subject", m.muster.optString("muster_subject"))
                        .put("start_time", m.startTime).put("close_time", m.closeTime)
                        .put("start_user_name", starter == null ? "" : starter.name).put("close_user_name", m.closeUserName));
            }
        }
        JSONObject data = new JSONObject().put("page_read_count", req.optInt("page_read_count"))
                .put("read_start_page_index", req.optInt("read_start_page_index")).put("group_id", groupId)
                .put("completed_list", list);
        return new JSONObject().put("result_code", 1).put("data", data);
    }

    /** getMusterEventUncheckedUsers: the members of an event's group who are not reported at it. */
    private JSONObject musterUncheckedUsers(JSONObject req) throws Exception {
        Store.Account a = caller(req);
        synchronized (store) {
            Store.Muster m = store.muster(req.optLong("muster_event_id"));
            Store.Group g = m == null ? null : store.groups.get(m.groupId);
            if (a == null || g == null || !g.members.containsKey(a.shortNum)) {
                return new JSONObject().put("result_code", 0).put("message", "not allowed");
            }
            JSONArray users = new JSONArray();
            for (Map.Entry<Long, Integer> e : g.members.entrySet()) {
                Store.Account member = store.byShortNum(e.getKey());
                if (!m.reports.containsKey(e.getKey())) {
                    users.put(new JSONObject().put("user_id", e.getKey()).put("type", e.getValue())
                            .put("first_name", member == null ? "" : member.name).put("last_name", "")
                            .put("email", member == null ? "" : member.email));
                }
            }
            return new JSONObject().put("result_code", 1).put("data", new JSONObject().put("muster_event_id", m.id)
                    .put("muster_event_version", m.version).put("users", users));
        }
    }

    /**
     * uploadMusterPointFile: a muster point's picture (the request's body) from a member of the query's group, kept
     * under MUSTER_FILES; the answer's url is where the point's viewers download it.
     */
    private JSONObject musterPointFile(String query, byte[] body, String base) throws Exception {
        JSONObject q = new JSONObject();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Store.Account a = caller(q);
        String name = q.optString("filename").replaceAll("[^A-Za-z0-9._-]", "_");
        synchronized (store) {
            Store.Group g = store.groups.get(q.optLong("group_id"));
            if (a == null || g == null || !g.members.containsKey(a.shortNum) || body.length == 0 || name.isEmpty()) {
                return new JSONObject().put("result_code", 0).put("message", "not allowed");
            }
        }
        String path = MUSTER_FILES + (musterFiles.size() + 1) + "/" + name;
        musterFiles.put(path, body);
        return new JSONObject().put("result_code", 1).put("url", base + path.substring(1));
    }

    /** getMusterEventCheckedUsers: the members reported at an event (named as the user list names them), where, and by whom. */
    private JSONObject musterCheckedUsers(JSONObject req) throws Exception {
        Store.Account a = caller(req);
        synchronized (store) {
            Store.Muster m = store.muster(req.optLong("muster_event_id"));
            Store.Group g = m == null ? null : store.groups.get(m.groupId);
            if (a == null || g == null || !g.members.containsKey(a.shortNum)) {
                return new JSONObject().put("result_code", 0).put("message", "not allowed");
            }
            JSONArray users = new JSONArray();
            for (Map.Entry<Long, Long> r : m.reports.entrySet()) {
                long by = m.reportBy.getOrDefault(r.getKey(), r.getKey());
                Store.Account reporter = store.byShortNum(by), member = store.byShortNum(r.getKey());
                users.put(new JSONObject().put("user_id", r.getKey()).put("point_id", r.getValue())
                        .put("first_name", member == null ? "" : member.name).put("last_name", "")
                        .put("email", member == null ? "" : member.email)
                        .put("op_time", m.reportTimes.getOrDefault(r.getKey(), 0L)).put("op_user_id", by)
                        .put("op_user_name", m.reportByName.getOrDefault(r.getKey(), reporter == null ? "" : reporter.name)));
            }
            return new JSONObject().put("result_code", 1).put("data", new JSONObject().put("muster_event_id", m.id)
                    .put("muster_event_version", m.version).put("users", users));
        }
    }

    /** getMusterEventUserList: the members of an event's group, each with their group role as type. */
    private JSONObject musterUsers(JSONObject req) throws Exception {
        Store.Account a = caller(req);
        synchronized (store) {
            Store.Muster m = store.muster(req.optLong("muster_event_id"));
            Store.Group g = m == null ? null : store.groups.get(m.groupId);
            if (a == null || g == null || !g.members.containsKey(a.shortNum)) {
                return new JSONObject().put("result_code", 0).put("message", "not allowed");
            }
            JSONArray users = new JSONArray();
            for (Map.Entry<Long, Integer> e : g.members.entrySet()) {
                Store.Account member = store.byShortNum(e.getKey());
                users.put(new JSONObject().put("user_id", e.getKey()).put("type", e.getValue())
                        .put("first_name", member == null ? "" : member.name).put("last_name", "")
                        .put("email", member == null ? "" : member.email));
            }
            return new JSONObject().put("result_code", 1).put("data", new JSONObject().put("muster_event_id", m.id)
                    .put("group_id", m.groupId).put("user_list_version", m.version).put("users", users));
        }
    }

    /** Manual muster members added so far; each gets a user id of its own from 900001 on. */
    private long manualMembers;

    /**
     * addMusterMember: people added by hand at a point of an open event get user ids (member type 3, a manual member);
     * the adding app then reports them at that point under these ids.
     */
    private JSONObject addMusterMember(JSONObject req) throws Exception {
        Store.Account a = caller(req);
        JSONObject report = req.getJSONObject("report");
        synchronized (store) {
            Store.Muster m = store.muster(report.optLong("muster_id"));
            Store.Group g = m == null ? null : store.groups.get(m.groupId);
            if (a == null || g == null || !m.open || m.groupId != req.optLong("group_id") || !g.members.containsKey(a.shortNum)) {
                return new JSONObject().put("result_code", 0).put("message", "not allowed");
            }
            JSONArray users = report.getJSONArray("report_users");
            for (int i = 0; i < users.length(); i++) {
                users.getJSONObject(i).put("reporter_user_id", 900000 + ++manualMembers).put("reporter_member_type", 3);
            }
            return new JSONObject().put("result_code", 1).put("data", new JSONObject().put("group_id", m.groupId)
                    .put("report", report));
        }
    }

    /**
     * getScannedUserInfo: the group member a muster scan read. A member's own QR code (MyQRCodeActivity) shows their
     * user id, so a camera scan (scanner_type 1) names the member with that id; any other code names nobody.
     */
    private JSONObject scannedMusterUser(JSONObject req) throws Exception {
        Store.Account a = caller(req);
        String code = req.optString("scanned_data").trim();
        synchronized (store) {
            Store.Group g = store.groups.get(req.optLong("group_id"));
            if (a == null || g == null || !g.members.containsKey(a.shortNum)) {
                return new JSONObject().put("result_code", 0).put("message", "not allowed");
            }
            JSONArray users = new JSONArray();
            Store.Account member = req.optInt("scanner_type") == 1 && code.matches("\\d{1,18}")
                    ? store.byShortNum(Long.parseLong(code)) : null;
            if (member != null && g.members.containsKey(member.shortNum)) {
                users.put(new JSONObject().put("user_id", member.shortNum)
                        .put("group_member_type", g.members.get(member.shortNum)).put("user_name", member.name)
                        .put("email", member.email).put("role", "").put("staff_id", ""));
            }
            return new JSONObject().put("result_code", 1).put("data", new JSONObject().put("users", users));
        }
    }

    /** A muster event as the muster screens read it, with the counts at each point. */
    private static JSONObject musterEvent(Store.Muster m, Store.Account a, Store.Group g) throws Exception {
        // the points as the starter sent them (muster_point_name/_order, detail), named as the server lists
        // them; a point's id is its place in the event (1, 2, ...)
        JSONArray sent = m.muster.optJSONArray("muster_point_list");
        JSONArray points = new JSONArray();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject p = sent.getJSONObject(i);
            int n = 0;
            for (long point : m.reports.values()) {
                n += point == i + 1 ? 1 : 0;
            }
            points.put(new JSONObject().put("point_id", i + 1).put("name", p.optString("muster_point_name"))
                    .put("sort_index", p.optInt("muster_point_order"))
                    .put("detail", p.has("detail") ? p.getJSONArray("detail") : new JSONArray())
                    .put("num_of_checked", n));
        }
        int checked = m.reports.size();
        return new JSONObject().put("muster_event_id", m.id)
                .put("muster_event_read_status", m.readBy.contains(a.shortNum) ? 1 : 0)
                .put("muster_event_version", m.version)
                .put("subject", m.muster.optString("muster_subject"))
                .put("information", m.muster.optString("information"))
                .put("my_report_permission", 1).put("start_time", m.startTime)
                .put("sender_name", m.muster.optString("sender_name"))
                .put("sender_user_id", m.muster.optLong("sender_user_id"))
                .put("sender_alias", m.muster.optString("sender_alias"))
                .put("my_check_point_id", m.reports.getOrDefault(a.shortNum, 0L))
                .put("num_of_checked", checked).put("num_of_unchecked", g.members.size() - checked)
                .put("muster_point_list", points);
    }

    /**
     * The account check / server information post (HttpAPIUtils.checkAccountReq and getOMASInfo):
     * where the binary link is, the web pages, and the accounts that the name signs in as.
     */
    private JSONObject accountCheck(JSONObject req, String base) throws Exception {
        JSONObject omas = new JSONObject().put("ip", "127.0.0.1").put("port", "" + msgPort)
                .put("serv_domain", "localhost").put("serv_resource", "standin")
                .put("watchdog_timeout", "180").put("watchdog_delay", "60");
        JSONObject urls = new JSONObject();
        for (String page : new String[]{"faq", "features", "uses", "terms", "privacy", "forgot_password",
                "feedback_attachment", "feedback_web", "sso_web", "kiosk"}) {
            urls.put(page + "_url", base + "web/" + page);
        }
        urls.put("muster_api", base + "muster");
        urls.put("location_service_api", base + "location");
        JSONObject data = new JSONObject().put("omas_list", new JSONArray().put(omas)).put("url_list", urls)
                .put("news_frequency", "0")
                .put("register_api_res", new JSONObject().put("register_url", base + "web/register")
                        .put("session_id", "standin-register").put("account_name_check_url", base + "register/check")
                        .put("sms_verification_code_url", base + "register/smsCode")
                        .put("email_verification_code_url", base + "register/emailCode")
                        .put("sms_email_verify_url", base + "register/verify"))
                .put("is_sonim_account", 0);
        // the name signs in as the account of that name, or as each account with that phone or email
        String account = req.optString("account", "");
        JSONArray logins = new JSONArray();
        synchronized (store) {
            for (Store.Account a : store.accounts.values()) {
                if (a.account.equals(account) || !account.isEmpty() && (account.equals(a.phone) || account.equals(a.email))) {
                    logins.put(a.account);
                }
            }
        }
        if (logins.length() > 0) {
            data.put("login_accounts", logins);
        }
        return new JSONObject().put("result_code", 1).put("data", data);
    }
}
