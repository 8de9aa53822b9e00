// Stand-in for the app's server (see StandInServer): its document files. A signed-in user uploads
// a file in MD5-checked segments (uploadFileByBreakPoint: segment -1 asks whether the server
// already holds a file with that MD5), publishes the finished file into a document category
// (addDocAutoPublish), and downloads a published document by id (resources/download).
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class DocDesk {
    static final class Doc {
        long id;
        String name;
        String categoryId;
        String fileUuid;
        long publisher;
        long timestamp;
    }

    private final Store store;
    /** Finished files by uuid, and the uuid of each file's MD5. */
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> uuidOfMd5 = new HashMap<>();
    /** Segments received so far, by the whole file's MD5. */
    private final Map<String, byte[][]> pending = new HashMap<>();
    final Map<Long, Doc> docs = new LinkedHashMap<>();
    /** The categories: category_id, category_name, category_description, category_permission (2: may upload). */
    JSONArray categories = new JSONArray();
    /** Tells the signed-in clients that the document listing changed (set by MsgServer). */
    Runnable onPublish = () -> { };

    DocDesk(Store store) {
        this.store = store;
    }

    private Store.Account account(String token, String userId) {
        Store.Account a = store.tokens.get(token == null ? "" : token);
        return a != null && ("" + a.shortNum).equals(userId) ? a : null;
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** uploadFileByBreakPoint: the existence check (segment -1) or one segment of a file. */
    synchronized JSONObject upload(String contentType, byte[] body) throws Exception {
        Map<String, byte[]> form = multipart(contentType, body);
        String md5 = text(form, "fileMD5").toLowerCase();
        if (account(text(form, "token"), text(form, "userId")) == null || md5.isEmpty()) {
            return new JSONObject().put("resultCode", 0).put("message", "not accepted");
        }
        int segment = Integer.parseInt(text(form, "segmentNum"));
        if (segment < 0) {
            String uuid = uuidOfMd5.get(md5);
            JSONObject data = new JSONObject().put("exist", uuid == null ? 0 : 1);
            return new JSONObject().put("resultCode", 1).put("data", uuid == null ? data : data.put("fileUuid", uuid));
        }
        int count = Integer.parseInt(text(form, "segmentSumNum"));
        byte[] bytes = form.getOrDefault("file", new byte[0]);
        if (segment >= count || !md5(bytes).equalsIgnoreCase(text(form, "segmentMD5"))) {
            return new JSONObject().put("resultCode", 0).put("message", "segment refused");
        }
        byte[][] parts = pending.computeIfAbsent(md5, k -> new byte[count][]);
        parts[segment] = bytes;
        JSONObject data = new JSONObject().put("segmentNum", segment);
        java.io.ByteArrayOutputStream whole = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts) {
            if (p == null) {
                return new JSONObject().put("resultCode", 1).put("data", data);
            }
            whole.write(p);
        }
        pending.remove(md5);
        if (!md5(whole.toByteArray()).equals(md5)) {
            return new JSONObject().put("resultCode", 0).put("message", "file MD5 differs");
        }
        String uuid = UUID.randomUUID().toString();
        files.put(uuid, whole.toByteArray());
        uuidOfMd5.put(md5, uuid);
        return new JSONObject().put("resultCode", 1).put("data", data.put("fileUuid", uuid));
    }

    /** addDocAutoPublish: each listed uploaded file becomes a document of its category. */
    synchronized JSONObject publish(Map<String, String> headers, String body) throws Exception {
        Store.Account a = account(headers.get("token"), headers.get("userid"));
        JSONArray list = new JSONObject(body).optJSONArray("list");
        if (a == null || list == null) {
            return new JSONObject().put("resultCode", 0).put("message", "not accepted");
        }
        JSONArray ids = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (!files.containsKey(item.optString("fileUuid")) || item.optString("docName").isEmpty()
                    || category(item.optString("categoryId")) == null) {
                return new JSONObject().put("resultCode", 0).put("message", "no such file");
            }
            Doc d = new Doc();
            d.id = docs.size() + 1;
            d.name = item.getString("docName");
            d.categoryId = item.getString("categoryId");
            d.fileUuid = item.getString("fileUuid");
            d.publisher = a.shortNum;
            d.timestamp = System.currentTimeMillis() / 1000;
            docs.put(d.id, d);
            ids.put(d.id);
        }
        onPublish.run();
        return new JSONObject().put("resultCode", 1).put("data", new JSONObject().put("docIdList", ids));
    }

    /** resources/download?id=&token=&userId=: a published document's (else the organisation map file's) bytes, or null. */
    synchronized byte[] download(String query) throws Exception {
        Map<String, String> q = new HashMap<>();
        for (String pair : query.split("&")) {
            int k = pair.indexOf('=');
            if (k > 0) {
                q.put(pair.substring(0, k), java.net.URLDecoder.decode(pair.substring(k + 1), "UTF-8"));
            }
        }
        Doc d = docs.get(Long.parseLong(q.getOrDefault("id", "0")));
        if (account(q.get("token"), q.get("userId")) == null) {
            return null;
        }
        return d == null ? store.mapFile(Long.parseLong(q.getOrDefault("id", "0"))) : files.get(d.fileUuid);
    }

    private JSONObject category(String id) throws Exception {
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).optString("category_id").equals(id)) {
                return categories.getJSONObject(i);
            }
        }
        return null;
    }

    /** The document listing's docs: each category with its published files (name, id, time_stamp, file_size). */
    synchronized JSONArray listing() throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = new JSONObject(categories.getJSONObject(i).toString());
            JSONArray files = new JSONArray();
            for (Doc d : docs.values()) {
                if (d.categoryId.equals(c.optString("category_id"))) {
                    files.put(new JSONObject().put("name", d.name).put("id", d.id).put("time_stamp", d.timestamp)
                            .put("file_size", this.files.get(d.fileUuid).length));
                }
            }
            out.put(c.put("files", files));
        }
        return out;
    }

    /** The published documents: id, name, category, size and MD5 of each. */
    synchronized JSONArray list() throws Exception {
        JSONArray out = new JSONArray();
        for (Doc d : docs.values()) {
            byte[] f = files.get(d.fileUuid);
            out.put(new JSONObject().put("id", d.id).put("name", d.name).put("categoryId", d.categoryId)
                    .put("size", f.length).put("md5", md5(f)).put("publisher", d.publisher));
        }
        return out;
    }

    private static String text(Map<String, byte[]> form, String name) {
        return new String(form.getOrDefault(name, new byte[0]), StandardCharsets.UTF_8).trim();
    }

    /** A multipart/form-data body's parts by name (ISO-8859-1 keeps the bytes as they are). */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> form = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return form;
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            form.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return form;
    }
}
