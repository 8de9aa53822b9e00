// Stand-in for the SOS alarm flavour's server (see StandInServer): the radios bound to accounts
// ("sos_devices" in the data file, each found by the ANDROID_ID its posts carry, with the settings
// the status check hands it), the SOS sessions they open with the locations each post carries,
// and the log archives the feedback uploads. It answers the alarm's "sosuplink" posts (event type
// statuscheck, sos, sos_attachment, release) and the feedback upload.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SosDesk {
    /** One SOS of one radio, open until the radio releases it. */
    public static final class Session {
        public long id;
        public String androidId;
        public String account;
        public int type;
        public boolean released;
        /** The sos posts' events as they came (lat, lon, accuracy, sos_click_count, ...). */
        public final List<JSONObject> posts = new ArrayList<>();
        /** The recorded audio the radio attached (sos_attachment posts), by file_seq: its bytes. */
        public final Map<Integer, byte[]> attachments = new LinkedHashMap<>();
    }

    private final Store store;
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    private final List<String> feedbackFiles = new ArrayList<>();
    private final Map<String, JSONObject> statusChecks = new LinkedHashMap<>();
    private long nextSessionId = 1;

    private SosDesk(Store store) {
        this.store = store;
    }

    static SosDesk load(Path file, Store store) throws IOException, JSONException {
        JSONObject root = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        SosDesk d = new SosDesk(store);
        JSONArray list = root.optJSONArray("sos_devices");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject dev = list.getJSONObject(i);
            d.devices.put(dev.getString("android_id"), dev);
        }
        return d;
    }

    /** The sessions so far, oldest first. */
    public synchronized List<Session> sessions() {
        return new ArrayList<>(sessions);
    }

    /** The file names of the feedback archives received. */
    public synchronized List<String> feedbackFiles() {
        return new ArrayList<>(feedbackFiles);
    }

    /** A radio's latest status check (its event with the location: lat, lon, accuracy, location_type; the wifi and ble it heard), or null. */
    public synchronized JSONObject lastStatusCheck(String androidId) {
        return statusChecks.get(androidId);
    }

    private Session open(String androidId) {
        for (Session s : sessions) {
            if (s.androidId.equals(androidId) && !s.released) {
                return s;
            }
        }
        return null;
    }

    /** A sosuplink post: {"device": {..., "android_id"}, "event": {"type", ...}}. */
    synchronized JSONObject uplink(JSONObject req, String base) throws JSONException {
        String androidId = req.optJSONObject("device") == null ? "" : req.getJSONObject("device").optString("android_id");
        JSONObject dev = devices.get(androidId);
        Store.Account account = dev == null ? null : store.accounts.get(dev.getString("account"));
        if (account == null) {
            return new JSONObject().put("result_code", 0).put("message", "unknown device " + androidId);
        }
        JSONObject event = req.optJSONObject("event") == null ? new JSONObject() : req.getJSONObject("event");
        String type = event.optString("type");
        Session s = open(androidId);
        JSONObject data = new JSONObject().put("location_update_interval", dev.getLong("location_update_interval"));
        if ("statuscheck".equals(type)) {
            statusChecks.put(androidId, req);
            for (Iterator<String> it = dev.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!"android_id".equals(k) && !"account".equals(k)) {
                    data.put(k, dev.get(k));
                }
            }
            String host = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
            data.put("user_account", account.account).put("user_password", account.password)
                    .put("capi_url", host).put("wss_url", host.replaceFirst("^http", "ws") + "/alarm")
                    .put("location_update_stop", false);
        } else if ("sos".equals(type)) {
            if (s == null) {
                s = new Session();
                s.id = nextSessionId++;
                s.androidId = androidId;
                s.account = account.account;
                s.type = 1;
                sessions.add(s);
                data.put("description", "SOS received");
            }
            s.posts.add(event);
        } else if ("sos_attachment".equals(type)) {
            if (s == null || s.id != event.optLong("ongoing_sos_id")) {
                return new JSONObject().put("result_code", 0).put("message", "no open SOS " + event.optLong("ongoing_sos_id"));
            }
            s.attachments.put(event.optInt("file_seq"), Base64.getMimeDecoder().decode(event.optString("file_b64data")));
        } else if ("release".equals(type)) {
            if (s != null) {
                s.released = true;
                data.put("description", "SOS released");
            }
            return new JSONObject().put("result_code", 1).put("data", data.put("ongoing_sos_type", 0)
                    .put("ongoing_sos_id", s == null ? 0 : s.id));
        } else {
            return new JSONObject().put("result_code", 0).put("message", "unknown event " + type);
        }
        return new JSONObject().put("result_code", 1).put("data", data.put("ongoing_sos_type", s == null ? 0 : s.type)
                .put("ongoing_sos_id", s == null ? 0 : s.id));
    }

    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** A feedback upload: a multipart body whose "file" part is the log archive; null without one. */
    synchronized JSONObject feedback(String body) throws JSONException {
        Matcher m = FILE_NAME.matcher(body);
        if (!m.find()) {
            return null;
        }
        feedbackFiles.add(m.group(1));
        return new JSONObject().put("result_code", 1);
    }
}
