/*
 * Provides the app's HTTP helpers. Static methods collect device identifiers, battery, location,
 * beacon and Wi‑Fi data into JSON reports and post them with Retrofit or plain OkHttp. Instance
 * methods move one file at a time using the url, filePath and postJson fields, which are set
 * through the setters or RetrofitUtilsBuilder before a transfer method is called. Each transfer
 * method splits url into a base URL ending in "/" and a relative path, builds a fresh client with
 * 30-second timeouts, and reports through one of the callback interfaces. Downloads stream into a
 * hidden temp file beside filePath, check an MD5 header when one is sent, and then rename the
 * file. Uploads wrap the file body in ProgressRequestBody, which calls onProgress on a
 * ProgressCallback that forwards to the caller.
 */
package com.jalsatec.alarm.utils;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.jalsatec.alarm.bstreceiver.SosReceiver;
import com.jalsatec.alarm.myservice.SOSServices;
import com.jalsatec.alarm.viewmodel.LocationViewModel;
import com.jalsatec.oleddisplay.LedDisplayController;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.BatchInfo;
import com.zallania.jalsatec.utils.FileUtils;
import ble.BleScanParser;
import logging.DebugLog;
import logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Instances carry the state of a single transfer. Several transfer methods also rewrite the url
 * field when it has a query but no path, so the same instance should not be used for two transfers
 * at once.
 */
public class RetrofitUtils {
    public RetrofitUtils() {
    }

    protected String url = "";
    /**
     * Local file for the transfer. Uploads read from it and downloads write to it. For downloads,
     * its parent folder is created if needed and must exist as a path component, because
     * getParentFile() is dereferenced.
     */
    protected String filePath = "";
    /**
     * JSON body for downloads. When it is non-empty, the download methods POST it as
     * application/json; when it is empty, they POST with no body. It must not be null because the
     * download methods call postJson.equals("").
     */
    protected String postJson = "";

    /**
     * Callback used by downloadFileAsync and downloadFileSync. The progress value is a whole
     * percentage computed with long arithmetic and widened to float, so it moves in steps of 1.
     */
    public interface SimpleDownloadCallback {
        void downProgress(float progress);

        void downSuccess();

        void downFailed();
    }
    /**
     * Same three events as SimpleDownloadCallback, but every call hands back the caller's varargs
     * t unchanged, so one callback object can tell several concurrent downloads apart.
     */
    public interface DownloadCallback2 {
        <T> void downProgress(float progress, T... t);

        <T> void downSuccess(T... t);

        <T> void downFailed(T... t);
    }

    /**
     * The success call carries the response text.
     */
    public interface SendCallback {
        void sendSuccess(String res);

        void sendFailed();
    }

    /**
     * Callback used by the upload methods. On success they call uploadProgress(100) first and then
     * uploadSuccess with the raw response body text; every failure path calls uploadFailed with no
     * detail.
     */
    public interface UploadCallback {
        void uploadProgress(float progress);

        void uploadSuccess(String res);

        void uploadFailed();
    }

    /**
     * Argument-carrying form of UploadCallback. uploadFileWithArgs and ProgressUploadCallback pass
     * the caller's varargs through on every event.
     */
    public interface ArgsUploadCallback {
        <T> void uploadProgress(float progress, T... t);

        <T> void uploadSuccess(String res, T... t);

        <T> void uploadFailed(T... t);
    }

    public interface PostApi {
        @POST
        Call<ResponseBody> postData(@Url String filePath, @Body RequestBody requestBody);

        @POST("{path}")
        Call<ResponseBody> getResJson(@Path("path") String path, @Body RequestBody requestBody);

        @POST("{path}")
        Call<ResponseBody> getResJson(@Path("path") String path, @Body RequestBody requestBody, @QueryMap Map<String, String> reqMap);
    }

    public interface DownloadApi {
        @POST
        @Streaming
        Call<ResponseBody> download(@Url String url);

        @POST
        @Streaming
        Call<ResponseBody> download(@Url String url, @Body RequestBody requestBody);

        @GET
        @Streaming
        Call<ResponseBody> downloadByGetMethod(@Url String url);

        @POST("{path}")
        @Streaming
        Call<ResponseBody> getResJson(@Path("path") String path);

        @POST("{path}")
        @Streaming
        Call<ResponseBody> getResJson(@Path("path") String path, @Body RequestBody requestBody);

        @POST("{path}")
        @Streaming
        Call<ResponseBody> getResJson(@Path("path") String path, @QueryMap Map<String, String> reqMap);

        @POST("{path}")
        @Streaming
        Call<ResponseBody> getResJson(@Path("path") String path, @Body RequestBody requestBody, @QueryMap Map<String, String> reqMap);
    }

    public interface UploadApi {

        @Multipart
        @POST("{path}")
        Call<ResponseBody> upload(@Path("path") String fileUrl, @Part MultipartBody.Part file);

        @POST
        Call<ResponseBody> upload(@Url String path, @Body RequestBody requestBody);

        @Multipart
        @POST("{path}")
        Call<ResponseBody> uploadMultipartPath(@Path("path") String fileUrl, @Part MultipartBody.Part file,
                                               @Part MultipartBody.Part json, @Part MultipartBody.Part t, @Part MultipartBody.Part a, @Part MultipartBody.Part b, @Part MultipartBody.Part c);

        @Multipart
        @POST("{path1}/{path2}/{path3}")
        Call<ResponseBody> uploadMultipartThreePath(@Path("path1") String fileUrl1, @Path("path2") String fileUrl2,
                                                    @Path("path3") String fileUrl3, @Part MultipartBody.Part json);

        @Multipart
        @POST("{path}")
        Call<ResponseBody> uploadMultipartWithParams(@Path("path") String filePath, @Part MultipartBody.Part uploadFile, @Part MultipartBody.Part token, @Part MultipartBody.Part userId, @Part MultipartBody.Part bizType, @Part MultipartBody.Part moduleName, @Part MultipartBody.Part json);

        @Multipart
        @POST("{path}")
        Call<ResponseBody> uploadMultipartFields(@Path("path") String fileUrl, @Part MultipartBody.Part file, @Query("source") String source, @Query("userId") String userId,
                                                 @Query("workspaceId") String worspaceId, @Query("bizType") String bizType, @Query("moduleName") String moduleName);

        @Multipart
        @POST("/file-service/file/uploadMultiFileBatch")
        Call<ResponseBody> uploadMultiFileBatch(@Part MultipartBody.Part body);
    }

    /**
     * The single JSON post endpoint shared by loginAccount, refreshToken, sosUplink,
     * uploadAudioSync and checkAccount. No converter is registered, so responses come back as raw
     * ResponseBody.
     */
    public interface JsonApi {
        @POST("{path}")
        Call<ResponseBody> getResJson(@Path("path") String path, @Body RequestBody requestBody);
    }

    private static String extractQuery(String url) {
        String trim_url = url.trim();
        String[] split = trim_url.split("[?]");
        String query = null;
        if (trim_url.length() > 1 && split.length > 1) {
            query = split[1];
            if (query == null) {
                return null;
            }
        }
        return query;
    }

    /**
     * Builds a key-to-value map from the url's query without URL-decoding. Pairs with no '=' are
     * dropped, only the text before a second '=' is kept as the value, and a repeated key keeps
     * its last value. Example: "x?a=1&b&c=2=3&a=9" gives {a=9, c=2}. An empty map tells the upload
     * methods to use the multipart branch.
     */
    public static Map<String, String> parseQueryMap(String param) {
        String query = extractQuery(param);
        Map<String, String> map = new HashMap<>();
        if (query == null) return map;
        String[] split = query.split("[&]");
        for (String s : split) {
            String[] temp = s.split("[=]");
            if (temp.length > 1) {
                map.put(temp[0], temp[1]);
            }
        }
        return map;
    }

    /**
     * Produces two lowercase hex digits per byte, so a 16-byte MD5 digest becomes 32 characters.
     * Example: bytes {0x0A, (byte)0xFF} give "0aff". A null or empty array returns null rather
     * than "".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder ciphertext = new StringBuilder("");
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; ++i) {
                // Masking with 255 turns a negative byte such as -1 into 255, so toHexString
                // yields "ff" instead of the sign-extended "ffffffff".
                String tmp = Integer.toHexString(bytes[i] & 255);
                // A value below 16 produces a single digit, such as "a" for 10, so a leading zero
                // keeps every byte at exactly two characters.
                if (tmp.length() < 2) {
                    ciphertext.append(0);
                }

                ciphertext.append(tmp);
            }

            return ciphertext.toString();
        } else {
            return null;
        }
    }

    /**
     * Streams the file through MD5 in 1024-byte reads and returns the digest as lowercase hex
     * through toHex. It returns null for a directory or a missing path. The download methods
     * compare this string directly with the server's header value, so the comparison is
     * case-sensitive.
     */
    public static String fileMd5(File file) throws NoSuchAlgorithmException, IOException {
        if (!file.isFile()) {
            return null;
        } else {
            byte[] buffer = new byte[1024];
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);

            int len;
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                messageDigest.update(buffer, 0, len);
            }

            in.close();
            return toHex(messageDigest.digest());
        }
    }

    /**
     * Shared client, created lazily by getClient. In this class only sosUplink uses it; the other
     * methods build their own clients per call.
     */
    static OkHttpClient okHttpClient;

    /**
     * Creates the shared client on first use with 30-second connect, read and write timeouts and a
     * GzipRequestInterceptor, then returns the same instance. The null check has no lock, so two
     * threads arriving together may each build one, and the last assignment wins.
     */
    public static OkHttpClient getClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).
                    addInterceptor(new GzipRequestInterceptor()).writeTimeout(30L, TimeUnit.SECONDS).build();
        }
        return okHttpClient;
    }

    /**
     * Posts the login JSON asynchronously to a fixed endpoint under baseUrl. A null or empty
     * baseUrl returns at once without calling callback. Retrofit requires a base URL ending in
     * "/", and if baseUrl is malformed the builder throws; that exception is logged here and
     * callback is also never called.
     */
    public static void loginAccount(String baseUrl, String param, Callback<ResponseBody> callback) {
        if (baseUrl == null || baseUrl.equals("")) {
            return;
        }
        try {
            Retrofit.Builder builder = new Retrofit.Builder();
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).
                    writeTimeout(30L, TimeUnit.SECONDS);
            OkHttpClient client = okHttpBuilder.build();

            builder.baseUrl(baseUrl);
            builder.client(client).build();
            Retrofit retrofit = builder.build();
            // enqueue returns immediately. Retrofit delivers onResponse or onFailure later, and on
            // Android its default callback executor is the main thread.
            retrofit.create(JsonApi.class).getResJson("cloud-user/user/comm/login/v1.0/loginAccount",
                            RequestBody.create(MediaType.parse("application/json;charset=utf-8"), param))
                    .enqueue(callback);
        } catch (Exception jsonE) {
            Logger.log("jd", "initRetrofitAuthInReq failed apiUrl=" + baseUrl + " error=" + jsonE.toString());
            jsonE.printStackTrace();
        }
    }

    /**
     * Same flow as loginAccount but targets the token refresh endpoint. The same empty-URL and
     * bad-URL cases skip the callback.
     */
    public static void refreshToken(String baseUrl, String param, Callback<ResponseBody> callback) {
        if (baseUrl == null || baseUrl.equals("")) {
            return;
        }
        try {
            Retrofit.Builder builder = new Retrofit.Builder();
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).
                    writeTimeout(30L, TimeUnit.SECONDS);
            OkHttpClient client = okHttpBuilder.build();

            builder.baseUrl(baseUrl);
            builder.client(client).build();
            Retrofit retrofit = builder.build();
            retrofit.create(JsonApi.class).getResJson("cloud-user/user/comm/login/v1.0/getNewTokenByRefreshToken",
                            RequestBody.create(MediaType.parse("application/json;charset=utf-8"), param))
                    .enqueue(callback);
        } catch (Exception jsonE) {
            Logger.log("jd", "Retrofit failed apiUrl=" + baseUrl + " error=" + jsonE.toString());
            jsonE.printStackTrace();
        }
    }

    /**
     * Unlike the other JSON posts, this uses the shared getClient() instance, so the request
     * passes through GzipRequestInterceptor.
     */
    public static void sosUplink(String baseUrl, String param, Callback<ResponseBody> callback) {
        if (baseUrl == null || baseUrl.equals("")) {
            return;
        }
        try {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl);
            builder.client(getClient()).build();
            Retrofit retrofit = builder.build();
            retrofit.create(JsonApi.class).getResJson("sosuplink",
                            RequestBody.create(MediaType.parse("application/json;charset=utf-8"), param))
                    .enqueue(callback);
        } catch (Exception jsonE) {
            Logger.log("jd", "Retrofit failed apiUrl=" + baseUrl + " error=" + jsonE.toString());
            jsonE.printStackTrace();
        }
    }

    /**
     * Posts param to the same relative path as sosUplink, but blocks on the calling thread with
     * execute(), so it must not run on Android's main thread, where network I/O throws
     * NetworkOnMainThreadException. Results come back through sendCallback on the calling thread.
     * An empty baseUrl returns without any callback.
     */
    public static void uploadAudioSync(String baseUrl, String param, UploadCallback sendCallback) {
        if (baseUrl == null || baseUrl.equals("")) {
            return;
        }
        try {
            Retrofit.Builder builder = new Retrofit.Builder();
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).
                    writeTimeout(30L, TimeUnit.SECONDS);
            OkHttpClient client = okHttpBuilder.build();

            builder.baseUrl(baseUrl);
            builder.client(client).build();
            Retrofit retrofit = builder.build();
            Response<ResponseBody> response = retrofit.create(JsonApi.class).getResJson("sosuplink",
                            RequestBody.create(MediaType.parse("application/json;charset=utf-8"), param))
                    .execute();
            if (response != null) {
                response.message();
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body and closes it, so the body can be consumed
                        // only once. A read error turns into uploadFailed.
                        String resData = response.body().string();
                        sendCallback.uploadSuccess(resData);
                        DebugLog.log("initSynAudioFileRequest", "onResponse resData=" + resData);
                    } catch (IOException e) {
                        DebugLog.log("initSynAudioFileRequest", "onResponse error=" + e.toString());
                        sendCallback.uploadFailed();
                        e.printStackTrace();
                    }
                } else {
                    if (response.body() != null) {
                        try {
                            DebugLog.log("initSynAudioFileRequest", "errorBody=" + response.body().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        DebugLog.log("initSynAudioFileRequest", "errorBody=" + response.errorBody() + " code" + response.code());
                    }
                    // Every non-2xx response ends in uploadFailed, whichever branch logged the
                    // details.
                    sendCallback.uploadFailed();
                }
            }
        } catch (Exception jsonE) {
            sendCallback.uploadFailed();
            DebugLog.log("initSynAudioFileRequest", "Retrofit failed apiUrl=" + baseUrl + " error=" + jsonE.toString());
            jsonE.printStackTrace();
        }

    }

    /**
     * Sends postParam to the absolute url with plain OkHttp and a token header taken from
     * DeviceInfo.authToken. The connect timeout is OkHttp's default, while read and write are 30
     * seconds. The raw okhttp3.Callback runs on an OkHttp worker thread, not the main thread. A
     * null token makes addHeader throw before the call is queued.
     */
    public static void getAlertList(String url, String postParam, okhttp3.Callback callback) {
        if (url == null || url.equals("")) {
            return;
        }
        Logger.log("getAlertListRetrofitRequest", " requestJson=" + postParam);
        OkHttpClient client = new OkHttpClient().newBuilder().
                readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
                .build();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postParam);
        final Request request = new Request.Builder()
                .url(url)
                .method("POST", requestBody)
                .addHeader("token", DeviceInfo.authToken)
                .build();
        client.newCall(request).enqueue(callback);//Asynchronous[异步]
    }

    /**
     * Loads the whole file into memory and returns its Base64 text. Any failure, such as a missing
     * file, is printed and yields null. With Base64.DEFAULT, Android inserts a line break every 76
     * output characters, and those breaks end up inside the JSON string.
     */
    public static String fileToBase64(String filePath) {
        String base64String = null;
        InputStream in = null;
        try {
            File file = new File(filePath);
            // 读取文件
            in = new FileInputStream(file);
            // The array is sized from the file length cast to int, so the file must be smaller
            // than 2 GB to fit.
            byte[] bytes = new byte[(int) file.length()];
            in.read(bytes);
            // 转换为Base64字符串
            base64String = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64String;
    }

    /**
     * Builds the SOS report as a JSON string with a "device" object, an "event" object, and
     * optional "ble" and "wifi" arrays. Each identifier is read in its own try block, so a missing
     * permission leaves that field as "" instead of failing the report. A JSONException part way
     * through still returns whatever was added before it.
     */
    public static String buildSosJson(double latitude, double longitude, double accuracy, long ongoingSosType, long ongoingPriority
            , ArrayList<BleScanParser.BeaconEntry> devices, ConcurrentHashMap<String, BatchInfo> wifiRecords
            , int usingSystem, String wpsAddressErrorStr) {
        String deviceName = DeviceInfo.getDeviceName();
        JSONArray ipAddresses = DeviceInfo.getIpAddresses();
        String deviceModel = Build.MODEL;
        String serialNumber = "";
        try {
            // Build.getSerial needs phone-state permission; without it a SecurityException is
            // caught and the serial stays "".
            serialNumber = Build.getSerial();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String imei = "";
        try {
            // The IMEI lookup also needs phone-state permission. If it fails, the value stays "".
            imei = ((TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getImei();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String macAddr = DeviceInfo.getWlanMacAddress();
        String systemVersion = "" + Build.VERSION.SDK_INT;
        String ANDROID_ID = "";
        try {
            // The value is read through Settings.System using the Secure key name. If it comes
            // back null, JSONObject.put with null removes the key, so "android_id" would be absent
            // rather than empty.
            ANDROID_ID = Settings.System.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            Logger.log("cg", "getStateCheckJson ANDROID_ID=" + ANDROID_ID);
        } catch (Exception e) {
            Logger.log("cg", "getStateCheckJson ANDROID_ID=" + e.toString());
            e.printStackTrace();
        }
        JSONObject rootMsg = new JSONObject();
        try {
            JSONObject device = new JSONObject();
            // Milliseconds since the epoch at the moment the report is built. The server can use
            // it to order reports from the same device.
            device.put("device_timestamp", System.currentTimeMillis());
            device.put("device_name", deviceName);
            device.put("device_model", deviceModel);
            device.put("device_ip", ipAddresses);
            device.put("imei", imei);
            device.put("mac_addr", macAddr);
            device.put("serial_number", serialNumber);
            device.put("system_version", systemVersion);
            device.put("android_id", ANDROID_ID);
            // The app version is a literal repeated in all four report builders, so a version
            // change has to be made in each one.
            device.put("app_version", "6.28.0.2425");

            // These four fields copy DeviceInfo and display-controller values under fixed JSON
            // names. The server reads the keys, so they must stay as written even where they
            // differ from the field names.
            device.put("net_type", DeviceInfo.currentIndex);
            device.put("isLocationOn", DeviceInfo.isSyncing);
            device.put("device_os_build_time", DeviceInfo.lastHeartbeat);
            // The two values are joined with one space into a single string field.
            device.put("my_os_sdk_version", LedDisplayController.displayVersion + " " + DeviceInfo.lastMessage);
            try {
                //查看电池目前的电量值，会获取到电量值的百分比
                BatteryManager manager = (BatteryManager) MyApplication.getInstance().getSystemService(Context.BATTERY_SERVICE);
                // Refreshes the shared DeviceInfo.batteryLevel as a side effect. If the lookup
                // throws, the report sends the previously stored level instead.
                DeviceInfo.batteryLevel = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            device.put("battery", DeviceInfo.batteryLevel);
            rootMsg.put("device", device);

            JSONObject event = new JSONObject();
            event.put("type", "sos");
            event.put("lat", latitude);
            event.put("lon", longitude);
            event.put("accuracy", accuracy);
            event.put("location_type", usingSystem);
            // The error name is added only when it is non-empty, so the server sees no key at all
            // in the normal case.
            if (wpsAddressErrorStr != null && !wpsAddressErrorStr.equals("")) {
                event.put("wpsLocation_error_name", wpsAddressErrorStr);
            }

            event.put("ongoing_sos_type", ongoingSosType);
            // The ongoingPriority argument is sent under the "ongoing_sos_id" key.
            event.put("ongoing_sos_id", ongoingPriority);

            event.put("sos_click_count", SOSServices.clickCount);
            JSONArray sos_click_times = new JSONArray();
            // The click-time lists are static fields read by index. If an element access throws,
            // the array keeps the items read so far and the report still goes out.
            try {
                int i;
                for (i = 0; i < SosReceiver.sosUpClickTimes.size(); i++) {
                    sos_click_times.put(SosReceiver.sosUpClickTimes.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            event.put("sos_click_times", sos_click_times);


            JSONArray ui_click_times = new JSONArray();
            try {
                int i;
                for (i = 0; i < SosReceiver.sosButtonClickTimes.size(); i++) {
                    ui_click_times.put(SosReceiver.sosButtonClickTimes.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            event.put("ui_click_times", ui_click_times);

            rootMsg.put("event", event);

            // Only a non-null, non-empty list produces "ble". The loop removes stale beacons from
            // the caller's list itself, not from a copy, so the caller sees the pruned list
            // afterwards.
            if (devices != null && devices.size() > 0) {
                JSONArray bleArray = new JSONArray();
                int i = 0;
                for (; i < devices.size(); i++) {
                    BleScanParser.BeaconEntry device2 = devices.get(i);
                    // Beacons not seen within the last minute are dropped
                    if ((System.currentTimeMillis() - device2.lastSeen) > 1000 * 60) {
                        // Stepping i back after remove makes the next beacon, which has shifted
                        // into slot i, get checked. Example: with 3 beacons and the first 61,000
                        // ms old, it is removed, i goes from 0 to -1 and then back to 0, and the
                        // former second beacon is processed.
                        devices.remove(i);
                        i--;
                        continue;
                    }

                    // The timestamps are copied into a new list before the JSON array is built, so
                    // the array is filled from a snapshot rather than from device2.timestamps
                    // directly.
                    List<Long> times = new ArrayList<>();
                    times.addAll(device2.timestamps);
                    JSONObject device1 = new JSONObject();
                    device1.put("name", device2.name);
                    device1.put("uuid", device2.uuid);
                    device1.put("major", device2.major);
                    device1.put("minor", device2.minor);
                    device1.put("measured_power", device2.measuredPower);
                    device1.put("mac_addr", device2.address);
                    device1.put("rssi", device2.rssi);
                    try {
                        JSONArray update_times = new JSONArray();
                        for (int j = 0; j < times.size(); j++) {
                            update_times.put(times.get(j));
                        }
                        device1.put("update_times", update_times);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    bleArray.put(device1);
                }
                // If every beacon was stale the array is empty, and "ble" is left out instead of
                // being sent as [].
                if (bleArray.length() > 0) {
                    rootMsg.put("ble", bleArray);
                }
            }
            // Each Wi‑Fi record is written using BatchInfo's getters: label goes to bssid,
            // description to ssid, done to strength, total to frequency and finished to connected.
            if (wifiRecords != null && wifiRecords.size() > 0) {
                JSONArray wifiArray = new JSONArray();
                try {
                    // ConcurrentHashMap iteration does not throw when the map changes. A key
                    // removed meanwhile makes get return null, and the resulting
                    // NullPointerException is caught below, so records after it are skipped but
                    // the array built so far is still attached.
                    for (String key : wifiRecords.keySet()) {
                        JSONObject wifi1 = new JSONObject();
                        BatchInfo batchInfo = wifiRecords.get(key);
                        wifi1.put("bssid", batchInfo.getLabel());
                        wifi1.put("ssid", batchInfo.getDescription());
                        wifi1.put("strength", batchInfo.getDone());
                        wifi1.put("frequency", batchInfo.getTotal());
                        wifi1.put("connected", batchInfo.isFinished());
                        try {
                            JSONArray update_times = new JSONArray();
                            List<Long> times = wifiRecords.get(key).getItemIds();
                            for (int j = 0; j < times.size(); j++) {
                                update_times.put(times.get(j));
                            }
                            wifi1.put("update_times", update_times);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        wifiArray.put(wifi1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rootMsg.put("wifi", wifiArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned even after a JSONException, so callers may receive a report missing the later
        // sections.
        return rootMsg.toString();
    }

    /**
     * Builds the release report: the same device block as buildSosJson, without device_timestamp,
     * and an event holding only type "release". No location, beacon or Wi‑Fi data is included.
     */
    public static String buildReleaseJson() {
        String deviceName = DeviceInfo.getDeviceName();
        JSONArray ipAddresses = DeviceInfo.getIpAddresses();
        String deviceModel = Build.MODEL;
        String serialNumber = "";
        try {
            serialNumber = Build.getSerial();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String imei = "";
        try {
            imei = ((TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getImei();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String macAddr = DeviceInfo.getWlanMacAddress();
        String systemVersion = "" + Build.VERSION.SDK_INT;
        String ANDROID_ID = "";
        try {
            ANDROID_ID = Settings.System.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            Logger.log("cg", "getStateCheckJson ANDROID_ID=" + ANDROID_ID);
        } catch (Exception e) {
            Logger.log("cg", "getStateCheckJson ANDROID_ID=" + e.toString());
            e.printStackTrace();
        }
        JSONObject rootMsg = new JSONObject();
        try {
            JSONObject device = new JSONObject();
            device.put("device_name", deviceName);
            device.put("device_model", deviceModel);
            device.put("device_ip", ipAddresses);
            device.put("imei", imei);
            device.put("mac_addr", macAddr);
            device.put("serial_number", serialNumber);
            device.put("system_version", systemVersion);
            device.put("android_id", ANDROID_ID);
            device.put("app_version", "6.28.0.2425");


            device.put("net_type", DeviceInfo.currentIndex);
            device.put("isLocationOn", DeviceInfo.isSyncing);
            device.put("device_os_build_time", DeviceInfo.lastHeartbeat);
            device.put("my_os_sdk_version", LedDisplayController.displayVersion + " " + DeviceInfo.lastMessage);
            try {
                //查看电池目前的电量值，会获取到电量值的百分比
                BatteryManager manager = (BatteryManager) MyApplication.getInstance().getSystemService(Context.BATTERY_SERVICE);
                DeviceInfo.batteryLevel = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            device.put("battery", DeviceInfo.batteryLevel);
            rootMsg.put("device", device);

            JSONObject event = new JSONObject();
            // The event carries nothing but its type.
            event.put("type", "release");
            rootMsg.put("event", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootMsg.toString();
    }

    /**
     * Builds an attachment report that embeds the whole file as Base64 in "file_b64data". The
     * fileLen argument is sent as "file_seq", and the SOS type and id come from DeviceInfo instead
     * of parameters. The full file and its Base64 copy are both held in memory while the string is
     * built.
     */
    public static String buildAudioAttachmentJson(File attachment, int fileLen) {
        String deviceName = DeviceInfo.getDeviceName();
        JSONArray ipAddresses = DeviceInfo.getIpAddresses();
        String deviceModel = Build.MODEL;
        String serialNumber = "";
        try {
            serialNumber = Build.getSerial();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String imei = "";
        try {
            imei = ((TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getImei();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String macAddr = DeviceInfo.getWlanMacAddress();
        String systemVersion = "" + Build.VERSION.SDK_INT;
        String ANDROID_ID = "";
        try {
            ANDROID_ID = Settings.System.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            Logger.log("cg", "getStateCheckJson ANDROID_ID=" + ANDROID_ID);
        } catch (Exception e) {
            Logger.log("cg", "getStateCheckJson ANDROID_ID=" + e.toString());
            e.printStackTrace();
        }

        JSONObject rootMsg = new JSONObject();
        try {
            JSONObject device = new JSONObject();
            device.put("device_name", deviceName);
            device.put("device_model", deviceModel);
            device.put("device_ip", ipAddresses);
            device.put("imei", imei);
            device.put("mac_addr", macAddr);
            device.put("serial_number", serialNumber);
            device.put("system_version", systemVersion);
            device.put("android_id", ANDROID_ID);
            device.put("app_version", "6.28.0.2425");

            device.put("net_type", DeviceInfo.currentIndex);
            device.put("isLocationOn", DeviceInfo.isSyncing);
            device.put("device_os_build_time", DeviceInfo.lastHeartbeat);
            device.put("my_os_sdk_version", LedDisplayController.displayVersion + " " + DeviceInfo.lastMessage);
            try {
                //查看电池目前的电量值，会获取到电量值的百分比
                BatteryManager manager = (BatteryManager) MyApplication.getInstance().getSystemService(Context.BATTERY_SERVICE);
                DeviceInfo.batteryLevel = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            device.put("battery", DeviceInfo.batteryLevel);

            rootMsg.put("device", device);

            JSONObject event = new JSONObject();
            event.put("type", "sos_attachment");
            event.put("ongoing_sos_type", DeviceInfo.ongoingSosType);
            // The "ongoing_sos_id" value here is taken from DeviceInfo.totalBytes.
            event.put("ongoing_sos_id", DeviceInfo.totalBytes);
            event.put("file_seq", fileLen);
            String attachmentBase64 = "";
            try {
                // A null attachment throws here and leaves the field as "". If fileToBase64 fails
                // it returns null, and putting null removes "file_b64data" from the event.
                attachmentBase64 = fileToBase64(attachment.getAbsolutePath());
            } catch (Exception e) {
                DebugLog.log("getPostAudioBase64Json", "error=" + e.toString());
                e.printStackTrace();
            }
            event.put("file_b64data", attachmentBase64);
            rootMsg.put("event", event);
        } catch (JSONException e) {
            DebugLog.log("getPostAudioBase64Json", "error2=" + e.toString());
            e.printStackTrace();
        }
        return rootMsg.toString();
    }

    /**
     * Builds the status check report with device, location, beacon, wifi, system and app info.
     */
    public static String buildStatusCheckJson() {
        // The device block matches buildSosJson, but location, beacons and Wi‑Fi come from
        // LocationViewModel's static fields instead of parameters, and "sys_info" and "app_info"
        // are appended when available.
        String deviceName = DeviceInfo.getDeviceName();
        JSONArray ipAddresses = DeviceInfo.getIpAddresses();
        String deviceModel = Build.MODEL;
        String serialNumber = "";
        try {
            serialNumber = Build.getSerial();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ANDROID_ID = "";
        try {
            ANDROID_ID = Settings.System.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            Logger.log("cg", "getStateCheckJson ANDROID_ID=" + ANDROID_ID);
        } catch (Exception e) {
            Logger.log("cg", "getStateCheckJson ANDROID_ID=" + e.toString());
            e.printStackTrace();
        }
        // The telephony device id is only written to the log; it is not placed in the report.
        try {
            Logger.log("cg", "getStateCheckJson DEVICE_ID=" + ((TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        } catch (Exception e) {
            Logger.log("cg", "getStateCheckJson DEVICE_ID=" + e.toString());
            e.printStackTrace();
        }
        //手机IMEI号
        String imei = "";
        try {
            imei = ((TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getImei();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String macAddr = DeviceInfo.getWlanMacAddress();
        String systemVersion = "" + Build.VERSION.SDK_INT;

        JSONObject rootMsg = new JSONObject();
        try {
            JSONObject device = new JSONObject();
            device.put("device_timestamp", System.currentTimeMillis());
            device.put("device_name", deviceName);
            device.put("device_model", deviceModel);
            device.put("device_ip", ipAddresses);
            device.put("imei", imei);
            device.put("mac_addr", macAddr);
            device.put("serial_number", serialNumber);
            device.put("system_version", systemVersion);
            device.put("android_id", ANDROID_ID);
            device.put("app_version", "6.28.0.2425");


            device.put("net_type", DeviceInfo.currentIndex);
            device.put("isLocationOn", DeviceInfo.isSyncing);//地理位置是否打开
            device.put("device_os_build_time", DeviceInfo.lastHeartbeat);
            device.put("my_os_sdk_version", LedDisplayController.displayVersion + " " + DeviceInfo.lastMessage);

            try {
                //查看电池目前的电量值，会获取到电量值的百分比
                BatteryManager manager = (BatteryManager) MyApplication.getInstance().getSystemService(Context.BATTERY_SERVICE);
                DeviceInfo.batteryLevel = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            device.put("battery", DeviceInfo.batteryLevel);

            rootMsg.put("device", device);

            JSONObject event = new JSONObject();
            event.put("type", "statuscheck");
            //当前设备所处的经纬度位置
            event.put("lat", LocationViewModel.latitude);
            event.put("lon", LocationViewModel.longitude);

            event.put("accuracy", LocationViewModel.accuracy);
            event.put("location_type", LocationViewModel.locationType);

            rootMsg.put("event", event);

            // The shared beacon list is copied first, so the stale-beacon pruning below changes
            // only this local list and leaves LocationViewModel.devices untouched.
            ArrayList<BleScanParser.BeaconEntry> devices = new ArrayList<>();
            devices.addAll(LocationViewModel.devices);
            if (devices.size() > 0) {
                JSONArray bletooths = new JSONArray();
                for (int i = 0; i < devices.size(); i++) {
                    BleScanParser.BeaconEntry device2 = devices.get(i);
                    // Beacons not seen within the last minute are dropped
                    if ((System.currentTimeMillis() - device2.lastSeen) > 1000 * 60) {
                        // The same index step-back as in buildSosJson keeps the loop from skipping
                        // the beacon that moves into slot i.
                        devices.remove(i);
                        i--;
                        continue;
                    }

                    List<Long> times = new ArrayList<>();
                    times.addAll(device2.timestamps);
                    JSONObject device1 = new JSONObject();
                    device1.put("name", device2.name);
                    device1.put("uuid", device2.uuid);
                    device1.put("major", device2.major);
                    device1.put("minor", device2.minor);
                    device1.put("measured_power", device2.measuredPower);
                    device1.put("mac_addr", device2.address);
                    device1.put("rssi", device2.rssi);
                    try {
                        JSONArray update_times = new JSONArray();
                        for (int j = 0; j < times.size(); j++) {
                            update_times.put(times.get(j));
                        }
                        device1.put("update_times", update_times);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    bletooths.put(device1);
                }
                if (bletooths.length() > 0) {
                    rootMsg.put("ble", bletooths);
                }
            }

            // A local copy of the Wi‑Fi records is iterated, so later changes to the shared map do
            // not affect this report.
            ConcurrentHashMap<String, BatchInfo> wifiRecords = new ConcurrentHashMap<>();
            wifiRecords.putAll(LocationViewModel.wifiRecords);
            if (wifiRecords.size() > 0) {
                JSONArray wifis = new JSONArray();
                try {
                    for (String key : wifiRecords.keySet()) {
                        JSONObject wifi = new JSONObject();
                        BatchInfo batchInfo = wifiRecords.get(key);
                        wifi.put("bssid", batchInfo.getLabel());
                        wifi.put("ssid", batchInfo.getDescription());
                        wifi.put("strength", batchInfo.getDone());
                        wifi.put("frequency", batchInfo.getTotal());
                        wifi.put("connected", batchInfo.isFinished());
                        try {
                            JSONArray update_times = new JSONArray();
                            List<Long> times = wifiRecords.get(key).getItemIds();
                            for (int j = 0; j < times.size(); j++) {
                                update_times.put(times.get(j));
                            }
                            wifi.put("update_times", update_times);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        wifis.put(wifi);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rootMsg.put("wifi", wifis);
            }
            // Each extra section is added only when DeviceInfo returns a non-null object.
            JSONObject sysInfo = DeviceInfo.getSysInfoJson();
            if (sysInfo != null) {
                rootMsg.put("sys_info", sysInfo);
            }
            JSONObject appInfo = DeviceInfo.getAppInfoJson();
            if (appInfo != null) {
                rootMsg.put("app_info", appInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootMsg.toString();
    }

    /**
     * Builds the account-check JSON and posts it asynchronously to the root of a base URL formed
     * from DeviceInfo.LOGIN_HOST. Only JSONException is caught here, so a malformed host makes
     * Retrofit's builder throw straight to the caller, and in that case callback is never invoked.
     */
    public static void checkAccount(String mAccount, String mPwd, String deviceUuid, int login_type, int auth_type, String device_model, String system_version, int app_version, int device_type, int CGNetworkOLD, Callback<ResponseBody> callback) {
        JSONObject checkAccountJS = null;
        try {
            int network = CGNetworkOLD;
            // A network value of 0 is sent as 4, and any other value is sent as given. Example:
            // CGNetworkOLD 0 becomes 4, while 2 stays 2.
            if (CGNetworkOLD == 0) {
                network = 4;
            }
            checkAccountJS = new JSONObject();
            checkAccountJS.put("account", mAccount);//账号
            checkAccountJS.put("password", mPwd);//密码
            checkAccountJS.put("device_uuid", deviceUuid);
            checkAccountJS.put("login_type", login_type);//type
            checkAccountJS.put("auth_type", auth_type);//认证类型
            checkAccountJS.put("device_model", device_model);//手机型号
            checkAccountJS.put("system_version", system_version);//系统版本
            checkAccountJS.put("app_version", app_version);//软件版本
            checkAccountJS.put("device_type", device_type);//系统类型
            checkAccountJS.put("network", network);//网络类型

            String loginStr = checkAccountJS.toString();
            DebugLog.log("johndoe", "checkAccountReq");
            String HOST = "https://http-" + DeviceInfo.LOGIN_HOST + "/";
            Retrofit.Builder builder = new Retrofit.Builder();
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).
                    writeTimeout(30L, TimeUnit.SECONDS);
            OkHttpClient client = okHttpBuilder.build();

            builder.baseUrl(HOST);
            builder.client(client).build();
            Retrofit retrofit = builder.build();

            // The empty path posts to the base URL itself.
            retrofit.create(RetrofitUtils.JsonApi.class).getResJson(""
                    , RequestBody.create(MediaType.parse("application/json;charset=utf-8")
                            , loginStr))
                    .enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setUrl(String newUrl) {
        this.url = newUrl;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Download methods call postJson.equals, so pass "" rather than null for a bodyless request.
     */
    public void setPostJson(String postJson) {
        this.postJson = postJson;
    }

    /**
     * Every field defaults to "", so an unset postJson selects the bodyless download. build()
     * copies the current values into a new RetrofitUtils, so a builder can be reused to make
     * several independent instances.
     */
    public static class RetrofitUtilsBuilder {
        private String url = "";
        private String postJson = "";
        private String filePath = "";

        public RetrofitUtilsBuilder() {
        }

        public RetrofitUtilsBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RetrofitUtilsBuilder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public RetrofitUtilsBuilder setPostJson(String postJson) {
            this.postJson = postJson;
            return this;
        }

        public RetrofitUtils build() {
            RetrofitUtils myRetrofitUtils = new RetrofitUtils();
            myRetrofitUtils.setUrl(this.url);
            myRetrofitUtils.setFilePath(this.filePath);
            myRetrofitUtils.setPostJson(this.postJson);

            return myRetrofitUtils;
        }
    }

    /**
     * Decorates another RequestBody and reports upload progress to a ProgressCallback as bytes
     * pass through. It is an inner class, so it needs an enclosing RetrofitUtils instance. Content
     * type and length are passed through from the delegate unchanged.
     */
    public final class ProgressRequestBody<T> extends RequestBody {
        private RequestBody delegate;
        private ProgressCallback<T> listener;
        private BufferedSink bufferedSink;

        public ProgressRequestBody(RequestBody delegate, ProgressCallback<T> listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        boolean initialized = false;

        @Override
        public void writeTo(BufferedSink bufferedSink) throws IOException {
            Logger.log("cg", "syncUploadFile writeTo");
            // A new counting sink is wrapped on each writeTo call. If OkHttp writes the body more
            // than once, for example on a retry, the byte count restarts from zero.
            this.bufferedSink = Okio.buffer(sink(bufferedSink));
            delegate.writeTo(this.bufferedSink);
            // Flushing pushes the bytes still held in the buffered wrapper into OkHttp's sink.
            // Without it, the tail of the file could stay in the wrapper when writeTo returns.
            this.bufferedSink.flush();
        }

        // Wraps the sink to report upload progress at most every 500 ms
        private Sink sink(Sink sink) {
            Logger.log("cg", "syncUploadFile sink");
            // The counters live in the anonymous sink, so each write pass starts at zero bytes and
            // no timer.
            return new ForwardingSink(sink) {
                long bytesWritten = 0L;
                long contentLength = 0L;
                long listenerBeginTime = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // The length is fetched from the delegate on the first write and then cached.
                    // For a file body it equals the file size.
                    if (contentLength == 0) {
                        contentLength = contentLength();
                    }
                    Logger.log("cg", "syncUploadFile bytesWritten=" + (bytesWritten + byteCount) + " contentLength=" + contentLength);
                    bytesWritten += byteCount;

                    // The first write only starts the timer. A report fires on the first write
                    // that arrives more than 500 ms after the timer started, and the timer then
                    // restarts. Example: writes at 0, 300 and 650 ms start the timer at 0, skip
                    // 300, report at 650 and restart the timer at 650.
                    if(listenerBeginTime > 0 && System.currentTimeMillis() - listenerBeginTime > 500L) {
                        // The percentage is computed in long arithmetic before widening to float,
                        // so it truncates. Example: 2,599 of 10,000 bytes gives 259,900 / 10,000 =
                        // 25, reported as 25.0.
                        float progress = 100 * bytesWritten / contentLength;
                        ((ProgressRequestBody) ProgressRequestBody.this).listener.onProgress(progress);
                        listenerBeginTime = 0;
                    }

                    if(listenerBeginTime == 0) {
                        listenerBeginTime = System.currentTimeMillis();
                    }
                }
            };
        }
    }

    /**
     * Adapts Retrofit's Callback: a 2xx response goes to onSuccess, and anything else goes to
     * onFailure with a Throwable holding the HTTP status message. Subclasses also implement
     * onProgress, which ProgressRequestBody calls while the body is being sent.
     */
    public abstract class ProgressCallback<T> implements Callback<T> {
        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (response.isSuccessful()) {
                onSuccess(call, response);
            } else {
                onFailure(call, new Throwable(response.message()));
            }
        }

        public abstract void onProgress(float progress);

        public abstract void onSuccess(Call<T> call, Response<T> response);
    }

    /**
     * Forwards progress and the final outcome to a plain UploadCallback; the RetrofitUtils
     * constructor argument is not stored. uploadFileSync creates it as the progress listener for
     * its request body.
     */
    public class SyncUploadCallbackOne extends ProgressCallback<ResponseBody> {

        private UploadCallback callback;

        SyncUploadCallbackOne(RetrofitUtils uploadFile, UploadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onProgress(float progress) {
            Logger.log("cg", "syncUploadFile AsynchronousCallback.onProgress=" + progress);
            callback.uploadProgress(progress);
        }

        @Override
        public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response != null) {
                Logger.log("johndoe", "syncUploadFile onResponse");
                // Progress is forced to 100 before the body is read, so listeners see completion
                // even when the last throttled report was lower.
                callback.uploadProgress(100F);
                try {
                    String resData = response.body().string();
                    callback.uploadSuccess(resData);
                    Logger.log("johndoe", "syncUploadFile onResponse resData=" + resData + "response");
                } catch (IOException e) {
                    Logger.log("johndoe", "syncUploadFile onResponse error=" + e.toString());
                    callback.uploadFailed();
                    e.printStackTrace();
                }
            } else {
                callback.uploadFailed();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Logger.log("johndoe", "syncUploadFile onFailure=" + t.toString());

            callback.uploadFailed();
            // Connection failures get an extra log line, but the callback has already been told
            // about the failure either way.
            if (t instanceof ConnectException) {
                Logger.log("johndoe", "Connect Error=" + t.toString());
            }
            t.printStackTrace();
        }
    }
    /**
     * Uploads filePath to url and blocks the calling thread, so callbacks fire on that thread. It
     * returns the response text, or "" when the url is empty, the server rejects the request, or
     * any step throws.
     */
    public String uploadFileSync(UploadCallback callback) {
        String res = "";
        if (url == null || url.equals("")) {
            callback.uploadFailed();
            return res;
        }
        // Split the url into a base url ending with "/" and a relative path
        String HOST = "", path = "";
        if (url.toLowerCase().trim().contains("https://")) {
            int hostBegin = "https://".length();

            String hostAndPath = url.substring(hostBegin);
            int pathIndex = hostAndPath.indexOf("/");
            if (pathIndex > 0) {
                pathIndex = hostAndPath.lastIndexOf("/");
                HOST = url.substring(0, pathIndex + hostBegin) + "/";
                path = url.substring(pathIndex + hostBegin + 1);
                pathIndex = path.indexOf("?");
                if (pathIndex >= 0) {
                    path = path.substring(0, pathIndex);
                }
            } else {
                pathIndex = url.indexOf("?");
                if (pathIndex > 0) {
                    url = url.substring(0, pathIndex);
                }
                HOST = url + "/";
            }
        } else if (url.toLowerCase().trim().contains("http://")) {
            int hostBegin = "http://".length();

            String hostAndPath = url.substring(hostBegin);
            int pathIndex = hostAndPath.indexOf("/");
            if (pathIndex > 0) {
                pathIndex = hostAndPath.lastIndexOf("/");
                HOST = url.substring(0, pathIndex + hostBegin) + "/";
                path = url.substring(pathIndex + hostBegin + 1);
                pathIndex = path.indexOf("?");
                if (pathIndex >= 0) {
                    path = path.substring(0, pathIndex);
                }
            } else {
                pathIndex = url.indexOf("?");
                if (pathIndex > 0) {
                    url = url.substring(0, pathIndex);
                }
                HOST = url + "/";
            }
        }

        // The file is not opened here. OkHttp opens it when the body is written, so a missing file
        // surfaces as an exception from execute() and becomes uploadFailed.
        File file = new File(filePath);
        String key = file.getName();
        Map<String, String> queryMap = parseQueryMap(url);

        Logger.log("asyncDownFile", "MyRetrofitUtils syncUploadFile baseUrl=" + HOST + "path=" + path + " name=" + key + " srcUrl=" + url + "queryMap=" + queryMap.size() + "file=" + file.length() + " desFilePath=" + filePath);

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).
                writeTimeout(30, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(HOST).client(client)
                .addConverterFactory(GsonConverterFactory.create()).addConverterFactory(ScalarsConverterFactory.create()).build();

        // The declared media type is multipart/form-data. In the query branch this body, wrapped
        // for progress, is posted directly as the raw request body rather than as a multipart
        // form.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        SyncUploadCallbackOne syncUploadCallback = new SyncUploadCallbackOne(this, callback);
        ProgressRequestBody progressRequestBody = new ProgressRequestBody<>(requestFile, syncUploadCallback);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), progressRequestBody);
        String fullPath = url.substring(HOST.length());
        Logger.log("cg", "MyRetrofitUtils upload url=" + fullPath);

        Call<ResponseBody> call;
        // No query parameters means a multipart form with a part named "file" posted to path.
        // Otherwise the raw body goes to fullPath with its query.
        if (queryMap.size() == 0) {
            call = retrofit.create(UploadApi.class).upload(path, part);
        } else {
            call = retrofit.create(UploadApi.class).upload(fullPath, progressRequestBody);
        }
        try {
            // execute() blocks until the response or a timeout. The 30-second timeouts apply to
            // connecting and to each read or write, not to the whole transfer.
            Response<ResponseBody> response = call.execute();
            if (response != null) {
                String message = response.message();
                Logger.log("johndoe", "syncUploadFile onResponse isSuccessful=" + response.isSuccessful() + "message=" + message);
                if (response.isSuccessful()) {
                    Logger.log("johndoe", "syncUploadFile onResponse message=" + message);
                    callback.uploadProgress(100F);
                    try {
                        res = response.body().string();
                        callback.uploadSuccess(res);
                        Logger.log("johndoe", "syncUploadFile onResponse resData=" + res + "response");
                    } catch (IOException e) {
                        Logger.log("johndoe", "syncUploadFile onResponse error=" + e.toString());
                        callback.uploadFailed();
                        e.printStackTrace();
                    }
                } else {
                    if (response.errorBody() != null) {
                        try {
                            Logger.log("johndoe", "syncUploadFile errorBody=" + response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // A non-2xx status returns "" after uploadFailed; the error text only goes to
                    // the log.
                    callback.uploadFailed();
                }
            }
        } catch (Exception e) {
            callback.uploadFailed();
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Another progress forwarder to UploadCallback, used by uploadFileAsync. Its onSuccess checks
     * response.isSuccessful again before reporting and reads the body just like the synchronous
     * path.
     */
    public class SyncUploadCallbackTwo extends ProgressCallback<ResponseBody> {
        private UploadCallback callback;
        SyncUploadCallbackTwo(RetrofitUtils uploadFile, UploadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onProgress(float progress) {
            callback.uploadProgress(progress);
        }

        @Override
        public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response != null) {
                String message = response.message();
                Logger.log("johndoe", "syncUploadFile onResponse isSuccessful=" + response.isSuccessful() + "message=" + message);
                if (response.isSuccessful()) {
                    Logger.log("johndoe", "syncUploadFile onResponse message=" + message);
                    callback.uploadProgress(100F);
                    try {
                        String res = response.body().string();
                        callback.uploadSuccess(res);
                        Logger.log("johndoe", "syncUploadFile onResponse resData=" + res + "response");
                    } catch (IOException e) {
                        Logger.log("johndoe", "syncUploadFile onResponse error=" + e.toString());
                        callback.uploadFailed();
                        e.printStackTrace();
                    }
                } else {
                    if (response.errorBody() != null) {
                        try {
                            Logger.log("johndoe", "syncUploadFile errorBody=" + response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    callback.uploadFailed();
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Logger.log("johndoe", "syncUploadFile onFailure=" + t.toString());

            callback.uploadFailed();
            if (t instanceof ConnectException) {
                Logger.log("johndoe", "Connect Error=" + t.toString());
            }
            t.printStackTrace();
        }
    }
    /**
     * Same URL split and branch choice as uploadFileSync, but the call is queued and this method
     * returns "" at once in every case. The response text arrives only through uploadSuccess,
     * which Retrofit calls on Android's main thread.
     */
    public String uploadFileAsync(UploadCallback callback) {
        String res = "";
        if (url == null || url.equals("")) {
            callback.uploadFailed();
            return res;
        }
        String HOST = "", path = "";
        if (url.toLowerCase().trim().contains("https://")) {
            int hostBegin = "https://".length();

            String hostAndPath = url.substring(hostBegin);
            int pathIndex = hostAndPath.indexOf("/");
            if (pathIndex > 0) {
                pathIndex = hostAndPath.lastIndexOf("/");
                HOST = url.substring(0, pathIndex + hostBegin) + "/";
                path = url.substring(pathIndex + hostBegin + 1);
                pathIndex = path.indexOf("?");
                if (pathIndex >= 0) {
                    path = path.substring(0, pathIndex);
                }
            } else {
                pathIndex = url.indexOf("?");
                if (pathIndex > 0) {
                    url = url.substring(0, pathIndex);
                }
                HOST = url + "/";
            }
        } else if (url.toLowerCase().trim().contains("http://")) {
            int hostBegin = "http://".length();

            String hostAndPath = url.substring(hostBegin);
            int pathIndex = hostAndPath.indexOf("/");
            if (pathIndex > 0) {
                pathIndex = hostAndPath.lastIndexOf("/");
                HOST = url.substring(0, pathIndex + hostBegin) + "/";
                path = url.substring(pathIndex + hostBegin + 1);
                pathIndex = path.indexOf("?");
                if (pathIndex >= 0) {

                    path = path.substring(0, pathIndex);
                }
            } else {
                pathIndex = url.indexOf("?");
                if (pathIndex > 0) {
                    url = url.substring(0, pathIndex);
                }
                HOST = url + "/";
            }
        }

        File file = new File(filePath);
        String key = file.getName();
        Map<String, String> queryMap = parseQueryMap(url);

        Logger.log("asyncDownFile", "MyRetrofitUtils syncUploadFile baseUrl=" + HOST + "path=" + path + " name=" + key + " srcUrl=" + url + "queryMap=" + queryMap.size() + "file=" + file.length() + " desFilePath=" + filePath);

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).
                writeTimeout(30, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HOST).client(client)
                .addConverterFactory(GsonConverterFactory.create()).addConverterFactory(ScalarsConverterFactory.create()).build();

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        SyncUploadCallbackTwo progressCallback = new SyncUploadCallbackTwo(this, callback);
        ProgressRequestBody progressRequestBody = new ProgressRequestBody<>(requestFile, progressCallback);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), progressRequestBody);
        String fullPath = url.substring(HOST.length());
        Logger.log("cg", "MyRetrofitUtils upload url=" + fullPath);

        Call<ResponseBody> call;
        if (queryMap.size() == 0) {
            call = retrofit.create(UploadApi.class).upload(path, part);
        } else {
            call = retrofit.create(UploadApi.class).upload(fullPath, progressRequestBody);
        }
        try {
            // enqueue does not throw for network errors, so this catch covers only failures while
            // queuing. Network errors arrive in onFailure below.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null) {
                        String message = response.message();
                        Logger.log("johndoe", "syncUploadFile onResponse isSuccessful=" + response.isSuccessful() + "message=" + message);
                        if (response.isSuccessful()) {
                            Logger.log("johndoe", "syncUploadFile onResponse message=" + message);
                            callback.uploadProgress(100F);
                            try {
                                String res = response.body().string();
                                callback.uploadSuccess(res);
                                Logger.log("johndoe", "syncUploadFile onResponse resData=" + res + "response");
                            } catch (IOException e) {
                                Logger.log("johndoe", "syncUploadFile onResponse error=" + e.toString());
                                callback.uploadFailed();
                                e.printStackTrace();
                            }
                        } else {
                            if (response.errorBody() != null) {
                                try {
                                    Logger.log("johndoe", "syncUploadFile errorBody=" + response.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            callback.uploadFailed();
                        }
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // The Throwable is neither logged nor passed on; the caller learns only that
                    // the upload failed.
                    callback.uploadFailed();
                }
            });
        } catch (Exception e) {
            callback.uploadFailed();
            e.printStackTrace();
        }
        return res;
    }
    /**
     * Asynchronous upload like uploadFileAsync, but every callback event also carries the caller's
     * varargs t. An empty url reports failure with t right away.
     */
    public <T> void uploadFileWithArgs(ArgsUploadCallback callback, T...t) {
        if (url == null || url.equals("")) {
            callback.uploadFailed(t);
            return;
        }
        String HOST = "", path = "";
        if (url.toLowerCase().trim().contains("https://")) {
            int hostBegin = "https://".length();

            String hostAndPath = url.substring(hostBegin);
            int pathIndex = hostAndPath.indexOf("/");
            if (pathIndex > 0) {
                pathIndex = hostAndPath.lastIndexOf("/");
                HOST = url.substring(0, pathIndex + hostBegin) + "/";
                path = url.substring(pathIndex + hostBegin + 1);
                pathIndex = path.indexOf("?");
                if (pathIndex >= 0) {
                    path = path.substring(0, pathIndex);
                }
            } else {
                pathIndex = url.indexOf("?");
                if (pathIndex > 0) {
                    url = url.substring(0, pathIndex);
                }
                HOST = url + "/";
            }
        } else if (url.toLowerCase().trim().contains("http://")) {
            int hostBegin = "http://".length();

            String hostAndPath = url.substring(hostBegin);
            int pathIndex = hostAndPath.indexOf("/");
            if (pathIndex > 0) {
                pathIndex = hostAndPath.lastIndexOf("/");
                HOST = url.substring(0, pathIndex + hostBegin) + "/";
                path = url.substring(pathIndex + hostBegin + 1);
                pathIndex = path.indexOf("?");
                if (pathIndex >= 0) {

                    path = path.substring(0, pathIndex);
                }
            } else {
                pathIndex = url.indexOf("?");
                if (pathIndex > 0) {
                    url = url.substring(0, pathIndex);
                }
                HOST = url + "/";
            }
        }

        File file = new File(filePath);
        String key = file.getName();
        Map<String, String> queryMap = parseQueryMap(url);

        Logger.log("asyncDownFile", "MyRetrofitUtils syncUploadFile baseUrl=" + HOST + "path=" + path + " srcUrl=" + url + "queryMap=" + queryMap.size() + " file=" + file.length() + " name=" + key + " desFilePath=" + filePath);

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).
                writeTimeout(30, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HOST).client(client)
                .addConverterFactory(GsonConverterFactory.create()).addConverterFactory(ScalarsConverterFactory.create()).build();

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);


        // The progress listener is given t as well, so throttled progress events carry the same
        // arguments as the final result.
        ProgressUploadCallback progressCallback = new ProgressUploadCallback(this, callback, t);
        ProgressRequestBody progressRequestBody = new ProgressRequestBody<>(requestFile, progressCallback);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), progressRequestBody);
        String fullPath = url.substring(HOST.length());
        Logger.log("cg", "MyRetrofitUtils upload url=" + fullPath);

        Call<ResponseBody> call;
        if (queryMap.size() == 0) {
            call = retrofit.create(UploadApi.class).upload(path, part);
        } else {
            call = retrofit.create(UploadApi.class).upload(fullPath, progressRequestBody);
        }
        try {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Unlike uploadFileAsync, the response is not checked for null before
                    // isSuccessful is called.
                    if (response.isSuccessful()) {
                        Logger.log("johndoe", "syncUploadFile onResponse");
                        callback.uploadProgress(100F, t);
                        try {
                            String res = response.body().string();
                            callback.uploadSuccess(res, t);
                            Logger.log("johndoe", "syncUploadFile onResponse resData=" + res + "response");
                        } catch (IOException e) {
                            Logger.log("johndoe", "syncUploadFile onResponse error=" + e.toString());
                            callback.uploadFailed(t);
                            e.printStackTrace();
                        }
                    } else {
                        if (response.errorBody() != null) {
                            try {
                                Logger.log("johndoe", "syncUploadFile errorBody=" + response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        callback.uploadFailed(t);
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    callback.uploadFailed(t);
                }
            });
        } catch (Exception e) {
            callback.uploadFailed(t);
            e.printStackTrace();
        }
        return;
    }

    /**
     * Stores the caller's varargs and passes them to every ArgsUploadCallback event.
     * uploadFileWithArgs uses it as the progress listener for the request body.
     */
    public class ProgressUploadCallback<T> extends ProgressCallback<ResponseBody> {
        private ArgsUploadCallback callback;
        private T[] t;

        @SafeVarargs
        ProgressUploadCallback(RetrofitUtils uploadFile, ArgsUploadCallback callback, T... t) {
            this.callback = callback;
            this.t = t;
        }

        @Override
        public void onProgress(float progress) {
            callback.uploadProgress(progress, t);
        }

        @Override
        public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                Logger.log("johndoe", "syncUploadFile onResponse");
                callback.uploadProgress(100.0F, t);

                try {
                    String res = response.body().string();
                    callback.uploadSuccess(res, t);
                    Logger.log("johndoe", "syncUploadFile onResponse resData=" + res + "response");
                } catch (IOException e) {
                    Logger.log("johndoe", "syncUploadFile onResponse error=" + e.toString());
                    callback.uploadFailed(t);
                    e.printStackTrace();
                }
            } else {
                if (response.errorBody() != null) {
                    try {
                        Logger.log("johndoe", "syncUploadFile errorBody=" + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                callback.uploadFailed(t);
            }

        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable throwable) {
            callback.uploadFailed(t);
        }
    }

    /**
     * Queues a download of url into filePath and returns the Call so the caller can cancel it, or
     * null when url is empty. All results arrive through callback, with success and failure
     * reported from a worker thread.
     */
    public Call<ResponseBody> downloadFileAsync(SimpleDownloadCallback callback) {
        if (url == null || url.equals("")) {
            callback.downFailed();

            return null;
        }
        String HOST = "", path = "";
        if (url.toLowerCase().trim().contains("https://")) {
            int hostBegin = "https://".length();

            String hostAndPath = url.substring(hostBegin);
            int pathIndex = hostAndPath.indexOf("/");
            if (pathIndex > 0) {
                pathIndex = hostAndPath.indexOf("/");
                HOST = url.substring(0, pathIndex + hostBegin) + "/";
                path = url.substring(pathIndex + hostBegin + 1);
                pathIndex = path.indexOf("?");
                if (pathIndex >= 0) {
                    path = path.substring(0, pathIndex);
                }
            } else {
                pathIndex = url.indexOf("?");
                if (pathIndex > 0) {
                    url = url.substring(0, pathIndex);
                }
                HOST = url + "/";
            }
        } else if (url.toLowerCase().trim().contains("http://")) {
            int hostBegin = "http://".length();

            String hostAndPath = url.substring(hostBegin);
            int pathIndex = hostAndPath.indexOf("/");
            if (pathIndex > 0) {
                pathIndex = hostAndPath.indexOf("/");
                HOST = url.substring(0, pathIndex + hostBegin) + "/";
                path = url.substring(pathIndex + hostBegin + 1);
                pathIndex = path.indexOf("?");
                if (pathIndex >= 0) {
                    path = path.substring(0, pathIndex);
                }
            } else {
                pathIndex = url.indexOf("?");
                if (pathIndex > 0) {
                    url = url.substring(0, pathIndex);
                }
                HOST = url + "/";
            }
        }

        // The query map and the derived path are only logged here. The request itself uses url
        // minus HOST.
        Map<String, String> queryMap = parseQueryMap(url);

        Logger.log("asyncDownFile", "MyRetrofitUtils baseUrl=" + HOST + "path=" + path + " srcUrl=" + url + "queryMap=" + queryMap.size());

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).
                writeTimeout(30, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(HOST).client(client).build();
        Call<ResponseBody> call;
        // A non-empty postJson is posted as the JSON body; otherwise the request is still a POST,
        // sent with no body.
        if (!postJson.equals("")) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postJson);
            String path2 = url.substring(HOST.length());
            Logger.log("cg", "MyRetrofitUtils url=" + path2);
            call = retrofit.create(DownloadApi.class).download(path2, requestBody);
        } else {
            String path1 = url.substring(HOST.length());
            Logger.log("cg", "MyRetrofitUtils url=" + path1);
            call = retrofit.create(DownloadApi.class).download(path1);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                callback.downFailed();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is written to disk on a worker thread
                Executors.newCachedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // filePath must include a directory, because getParentFile() returning
                        // null would throw here, before the try, and no callback would fire.
                        File dest = new File(filePath);
                        File parentFolder = dest.getParentFile();
                        if (!parentFolder.exists()) {
                            parentFolder.mkdirs();
                        }
                        // The temp file sits in the destination folder, so the final renameTo
                        // stays on the same filesystem. The random UUID keeps parallel downloads
                        // into that folder from colliding.
                        File temp = new File(dest.getParentFile().getAbsolutePath()
                                + "/.tmp_" + UUID.randomUUID());
                        InputStream is = null;
                        FileOutputStream fos = null;
                        try {
                            int resCode = response.code();
                            Logger.log("jd", "MyRetrofitUtils resCode=" + resCode);
                            // For a non-2xx status Retrofit leaves body() null. The length lookup
                            // below swallows that, but byteStream() then throws into the outer
                            // catch, which reports downFailed.
                            if (response.errorBody() != null) {
                                Logger.log("jd", "MyRetrofitUtils error=" + response.errorBody().string());
                            }
                            long fileLength = 0L;
                            try {
                                // An unknown length comes back as -1, and the fileLength > 0 test
                                // below then suppresses progress for the whole download.
                                fileLength = response.body().contentLength();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The MD5 header is optional. When it is absent or empty, the file is
                            // accepted without a checksum check.
                            String fileMD5 = response.headers().get("CGMD5");
                            Logger.log("jd", "MyRetrofitUtils fileMD5=" + fileMD5 + " fileLength=" + fileLength + "resCode=" + resCode);
                            is = response.body().byteStream();// 获取输入流
                            fos = new FileOutputStream(temp);// 输出流
                            byte[] bs = new byte[2048];//缓冲区大小
                            int len;
                            long readBytes = 0L;
                            long beginMs = 0;
                            while ((len = is.read(bs)) != -1) {
                                fos.write(bs, 0, len);
                                readBytes += len;

                                //for progress
                                if (fileLength > 0 && beginMs > 0 && System.currentTimeMillis() - beginMs > 500) {
                                    // Progress uses the same throttle as uploads: never on the
                                    // first chunk, then at most once per 500 ms. Example:
                                    // 1,000,000 of 4,000,000 bytes gives 100,000,000 / 4,000,000 =
                                    // 25.
                                    callback.downProgress(100 * readBytes / fileLength);
                                    beginMs = 0;
                                }

                                if (beginMs == 0) {
                                    beginMs = System.currentTimeMillis();
                                }
                            }
                            // Both streams are closed before hashing and renaming, so the temp
                            // file is complete on disk when it is read back.
                            fos.flush();// 清除缓冲区，将数据输出
                            fos.close();// 关闭流
                            is.close();// 关闭流
                            //服务援在返回文件的时候的http头中使用CGMD5来传递下载文件的MD5值
                            if (fileMD5 != null) {
                                try {
                                    if (!fileMD5.equals("")) {
                                        File dir = new File(MyApplication.getInstance().getFilesDir() + "/temp");
                                        if (!dir.exists()) {
                                            dir.mkdirs();
                                        }
                                        String resultFileMD5 = fileMd5(temp);
                                        Logger.log("johndoe", "MyRetrofitUtils resultFileMD5=" + resultFileMD5
                                                + "fileMD5=" + fileMD5);
                                        // On mismatch the temp file is deleted, its length becomes
                                        // 0, and the check below reports failure. fileMd5 yields
                                        // lowercase hex, so an uppercase header value never
                                        // matches.
                                        if (resultFileMD5 != null && !resultFileMD5.equals("") && !resultFileMD5.equals(fileMD5)) {
                                            Logger.log("johndoe", "MyRetrofitUtils MD5 failed filename=" + temp.getName()
                                                    + " request=" + postJson
                                                    + " resultFileMD5=" + resultFileMD5 + " fileMD5=" + fileMD5);
                                            temp.delete();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Only a non-empty temp file counts as a download, so an empty 200
                            // response ends in downFailed. The renameTo result is not checked
                            // here, so downSuccess follows whether or not the move succeeded.
                            if (temp.length() > 0) {
                                temp.renameTo(dest);
                                callback.downSuccess();
                                return;
                            }
                            if (temp.exists()) {
                                temp.delete();
                            }
                            callback.downFailed();
                        } catch (Exception e) {
                            // Closing quietly releases whichever streams were opened before the
                            // error. The partly written temp file is not deleted on this path.
                            FileUtils.closeQuietly(is);
                            FileUtils.closeQuietly(fos);
                            callback.downFailed();
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        return call;
    }

    /**
     * Same request setup as downloadFileAsync, but the response is handled by DownloadCallback,
     * which passes the caller's varargs t to every event. Returns the Call for cancellation, or
     * null after reporting failure when url is empty.
     */
    public <T> Call<ResponseBody> downloadFileWithArgs(DownloadCallback2 callback, T...t) {
        if (url == null || url.equals("")) {
            callback.downFailed(t);

            return null;
        }
        String HOST = "", path = "";
        if (url.toLowerCase().trim().contains("https://")) {
            int hostBegin = "https://".length();

            String hostAndPath = url.substring(hostBegin);
            int pathIndex = hostAndPath.indexOf("/");
            if (pathIndex > 0) {
                pathIndex = hostAndPath.indexOf("/");
                HOST = url.substring(0, pathIndex + hostBegin) + "/";
                path = url.substring(pathIndex + hostBegin + 1);
                pathIndex = path.indexOf("?");
                if (pathIndex >= 0) {
                    path = path.substring(0, pathIndex);
                }
            } else {
                pathIndex = url.indexOf("?");
                if (pathIndex > 0) {
                    url = url.substring(0, pathIndex);
                }
                HOST = url + "/";
            }
        } else if (url.toLowerCase().trim().contains("http://")) {
            int hostBegin = "http://".length();

            String hostAndPath = url.substring(hostBegin);
            int pathIndex = hostAndPath.indexOf("/");
            if (pathIndex > 0) {
                pathIndex = hostAndPath.indexOf("/");
                HOST = url.substring(0, pathIndex + hostBegin) + "/";
                path = url.substring(pathIndex + hostBegin + 1);
                pathIndex = path.indexOf("?");
                if (pathIndex >= 0) {
                    path = path.substring(0, pathIndex);
                }
            } else {
                pathIndex = url.indexOf("?");
                if (pathIndex > 0) {
                    url = url.substring(0, pathIndex);
                }
                HOST = url + "/";
            }
        }

        Map<String, String> queryMap = parseQueryMap(url);

        Logger.log("asyncDownFile", "MyRetrofitUtils baseUrl=" + HOST + " path=" + path + " srcUrl=" + url + " queryMap=" + queryMap.size() + " postJson=" + postJson);

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).
                writeTimeout(30, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(HOST).client(client).build();
        Call<ResponseBody> call;
        if (!postJson.equals("")) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postJson);
            String path2 = url.substring(HOST.length());
            Logger.log("cg", "MyRetrofitUtils url=" + path2);
            call = retrofit.create(DownloadApi.class).download(path2, requestBody);
        } else {
            String path1 = url.substring(HOST.length());
            Logger.log("cg", "MyRetrofitUtils url=" + path1);
            call = retrofit.create(DownloadApi.class).download(path1);
        }
        //async
        call.enqueue(new DownloadCallback(this, callback, t));
        return call;
    }
    /**
     * Handles a download response for downloadFileWithArgs. It keeps the RetrofitUtils instance
     * rather than copies of its fields, so filePath and postJson are read when the response
     * arrives; changing them after the call is queued redirects the file.
     */
    public class DownloadCallback<T> implements Callback<ResponseBody> {
        private DownloadCallback2 callback;
        private RetrofitUtils item;
        private T[] t;

        DownloadCallback(RetrofitUtils item, DownloadCallback2 callback, T... t) {
            this.item = item;
            this.callback = callback;
            this.t = t;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Disk writing is moved onto a new cached pool so Retrofit's callback thread is not
            // tied up by the file write.
            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    File dest = new File(item.filePath);
                    File parentFolder = dest.getParentFile();
                    if (!parentFolder.exists()) {
                        parentFolder.mkdirs();
                    }
                    File temp = new File(dest.getParentFile().getAbsolutePath()
                            + "/.tmp_" + UUID.randomUUID());
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        int resCode = response.code();
                        Logger.log("jd", "MyRetrofitUtils resCode=" + resCode);
                        if (response.errorBody() != null) {
                            Logger.log("jd", "MyRetrofitUtils error=" + response.errorBody().string());
                        }
                        long fileLength = 0L;
                        try {
                            fileLength = response.body().contentLength();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String fileMD5 = response.headers().get("CGMD5");
                        Logger.log("jd", "MyRetrofitUtils fileMD5=" + fileMD5 + " fileLength=" + fileLength + "resCode=" + resCode);
                        is = response.body().byteStream();// 获取输入流
                        fos = new FileOutputStream(temp);// 输出流
                        byte[] bs = new byte[2048];//缓冲区大小
                        int len;
                        long readBytes = 0L;
                        long beginMs = 0;
                        while ((len = is.read(bs)) != -1) {
                            fos.write(bs, 0, len);
                            readBytes += len;

                            //for progress
                            if (fileLength > 0 && beginMs > 0 && System.currentTimeMillis() - beginMs > 500) {
                                callback.downProgress(100 * readBytes / fileLength, t);
                                beginMs = 0;
                            }

                            if (beginMs == 0) {
                                beginMs = System.currentTimeMillis();
                            }
                        }
                        fos.flush();// 清除缓冲区，将数据输出
                        fos.close();// 关闭流
                        is.close();// 关闭流
                        //服务援在返回文件的时候的http头中使用CGMD5来传递下载文件的MD5值
                        if (fileMD5 != null && !fileMD5.equals("")) {
                            File dir = new File(MyApplication.getInstance().getFilesDir() + "/temp");
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            String resultFileMD5 = fileMd5(temp);
                            Logger.log("johndoe", "MyRetrofitUtils resultFileMD5=" + resultFileMD5
                                    + "fileMD5=" + fileMD5);
                            if (resultFileMD5 != null && !resultFileMD5.equals("")) {
                                if (!resultFileMD5.equals(fileMD5)) {
                                    Logger.log("johndoe", "MyRetrofitUtils MD5 failed filename=" + temp.getName()
                                            + " request=" + item.postJson
                                            + " resultFileMD5=" + resultFileMD5 + " fileMD5=" + fileMD5);
                                    temp.delete();
                                }
                            }
                        }
                        if (temp.length() > 0) {
                            // The rename result decides the outcome: if the temp file cannot be
                            // moved onto dest, the caller gets downFailed and the temp file stays
                            // in place.
                            if (temp.renameTo(dest)) {
                                callback.downSuccess(t);
                            } else {
                                callback.downFailed(t);
                            }
                        } else {
                            if (temp.exists()) {
                                temp.delete();
                            }

                            callback.downFailed(t);
                        }

                    } catch (Exception e) {
                        FileUtils.closeQuietly(is);
                        FileUtils.closeQuietly(fos);
                        callback.downFailed(t);
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable throwable) {
            callback.downFailed(t);
        }
    }
    /**
     * Blocking download with varargs callbacks. It runs the request and the file write on the
     * calling thread, so it must not be called from Android's main thread.
     */
    public <T> void downloadFile(DownloadCallback2 callback, T...t) {
        if (url == null || url.equals("")) {
            callback.downFailed(t);

            return;
        }
        String HOST = "", path = "";
        if (url.toLowerCase().trim().contains("https://")) {
            int hostBegin = "https://".length();

            String hostAndPath = url.substring(hostBegin);
            int pathIndex = hostAndPath.indexOf("/");
            if (pathIndex > 0) {
                pathIndex = hostAndPath.indexOf("/");
                HOST = url.substring(0, pathIndex + hostBegin) + "/";
                path = url.substring(pathIndex + hostBegin + 1);
                pathIndex = path.indexOf("?");
                if (pathIndex >= 0) {
                    path = path.substring(0, pathIndex);
                }
            } else {
                pathIndex = url.indexOf("?");
                if (pathIndex > 0) {
                    url = url.substring(0, pathIndex);
                }
                HOST = url + "/";
            }
        } else if (url.toLowerCase().trim().contains("http://")) {
            int hostBegin = "http://".length();

            String hostAndPath = url.substring(hostBegin);
            int pathIndex = hostAndPath.indexOf("/");
            if (pathIndex > 0) {
                pathIndex = hostAndPath.indexOf("/");
                HOST = url.substring(0, pathIndex + hostBegin) + "/";
                path = url.substring(pathIndex + hostBegin + 1);
                pathIndex = path.indexOf("?");
                if (pathIndex >= 0) {
                    path = path.substring(0, pathIndex);
                }
            } else {
                pathIndex = url.indexOf("?");
                if (pathIndex > 0) {
                    url = url.substring(0, pathIndex);
                }
                HOST = url + "/";
            }
        }

        Map<String, String> queryMap = parseQueryMap(url);

        Logger.log("offlineMsgRes", "baseUrl=" + HOST + "path=" + path);

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).
                writeTimeout(30, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(HOST).client(client).build();
        Call<ResponseBody> call;
        if (!postJson.equals("")) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postJson);
            String path2 = url.substring(HOST.length());
            Logger.log("cg", "MyRetrofitUtils url=" + path2);
            call = retrofit.create(DownloadApi.class).download(path2, requestBody);
        } else {
            String path1 = url.substring(HOST.length());
            Logger.log("cg", "MyRetrofitUtils url=" + path1);
            call = retrofit.create(DownloadApi.class).download(path1);
        }
        //call synchronous
        Response<ResponseBody> response;
        File dest;
        File temp;
        try {
            response = call.execute();
            // A null response returns without calling any callback.
            if (response == null) {
                return;
            }
            dest = new File(filePath);
            File parentFolder = new File(dest.getParentFile().getAbsolutePath());
            if (!parentFolder.exists()) {
                parentFolder.mkdirs();
            }

            // The temp name comes from the current millisecond, so two downloads into the same
            // folder must not start in the same millisecond.
            temp = new File(dest.getParentFile().getAbsolutePath()
                    + "/.temp_" + System.currentTimeMillis());
        } catch (IOException e) {
            callback.downFailed(t);
            e.printStackTrace();
            return;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            int resCode = response.code();
            Logger.log("jd", "MyRetrofitUtils resCode=" + resCode);
            if (response.errorBody() != null) {
                Logger.log("jd", "MyRetrofitUtils error=" + response.errorBody().string());
            }
            long fileLength = 0L;
            try {
                fileLength = response.body().contentLength();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String fileMD5 = response.headers().get("CGMD5");
            Logger.log("jd", "MyRetrofitUtils fileMD5=" + fileMD5 + " fileLength=" + fileLength + "resCode=" + resCode);
            is = response.body().byteStream();// 获取输入流
            fos = new FileOutputStream(temp);// 输出流
            byte[] bs = new byte[2048];//缓冲区大小
            int len;
            long readBytes = 0L;
            long beginMs = 0;
            while ((len = is.read(bs)) != -1) {
                fos.write(bs, 0, len);
                readBytes += len;

                //for progress
                if(fileLength > 0 && beginMs > 0 && System.currentTimeMillis() - beginMs > 500) {
                    callback.downProgress(100*readBytes / fileLength, t);
                    beginMs = 0;
                }

                if(beginMs == 0) {
                    beginMs = System.currentTimeMillis();
                }
            }
            fos.flush();// 清除缓冲区，将数据输出
            fos.close();// 关闭流
            is.close();// 关闭流

            //服务援在返回文件的时候的http头中使用CGMD5来传递下载文件的MD5值
            try {
                // Checksum errors are swallowed in this inner try, so the file is still renamed. A
                // mismatch deletes the temp file, and the length check below then reports failure.
                if (fileMD5 != null && !fileMD5.equals("")) {
                    File dir = new File(MyApplication.getInstance().getFilesDir() + "/temp");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    String resultFileMD5 = fileMd5(temp);
                    Logger.log("johndoe", "MyRetrofitUtils resultFileMD5=" + resultFileMD5
                            + "fileMD5=" + fileMD5);
                    if (resultFileMD5 != null && !resultFileMD5.equals("")) {
                        if (!resultFileMD5.equals(fileMD5)) {
                            temp.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // As in downloadFileAsync, a non-empty temp file is renamed and reported as a success
            // without checking renameTo's result.
            if (temp.length() > 0) {
                temp.renameTo(dest);
                callback.downSuccess(t);
            } else {
                if (temp.exists()) {
                    temp.delete();
                }

                callback.downFailed(t);
            }
        } catch (Exception e) {
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(fos);
            callback.downFailed(t);
            e.printStackTrace();
        }
    }
    /**
     * Blocking download with SimpleDownloadCallback. It follows the same steps as downloadFile,
     * but reports 0% progress before the request and logs the final file size on success.
     */
    public void downloadFileSync(SimpleDownloadCallback callback) {
        if (url == null || url.equals("")) {
            callback.downFailed();

            return;
        }
        String HOST = "", path = "";
        if (url.toLowerCase().trim().contains("https://")) {
            int hostBegin = "https://".length();

            String hostAndPath = url.substring(hostBegin);
            int pathIndex = hostAndPath.indexOf("/");
            if (pathIndex > 0) {
                pathIndex = hostAndPath.indexOf("/");
                HOST = url.substring(0, pathIndex + hostBegin) + "/";
                path = url.substring(pathIndex + hostBegin + 1);
                pathIndex = path.indexOf("?");
                if (pathIndex >= 0) {
                    path = path.substring(0, pathIndex);
                }
            } else {
                pathIndex = url.indexOf("?");
                if (pathIndex > 0) {
                    url = url.substring(0, pathIndex);
                }
                HOST = url + "/";
            }
        } else if (url.toLowerCase().trim().contains("http://")) {
            int hostBegin = "http://".length();

            String hostAndPath = url.substring(hostBegin);
            int pathIndex = hostAndPath.indexOf("/");
            if (pathIndex > 0) {
                pathIndex = hostAndPath.indexOf("/");
                HOST = url.substring(0, pathIndex + hostBegin) + "/";
                path = url.substring(pathIndex + hostBegin + 1);
                pathIndex = path.indexOf("?");
                if (pathIndex >= 0) {
                    path = path.substring(0, pathIndex);
                }
            } else {
                pathIndex = url.indexOf("?");
                if (pathIndex > 0) {
                    url = url.substring(0, pathIndex);
                }
                HOST = url + "/";
            }
        }

        Map<String, String> queryMap = parseQueryMap(url);

        Logger.log("cg", "MyRetrofitUtils baseUrl=" + HOST + "path=" + path);

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).
                writeTimeout(30, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(HOST).client(client).build();
        Call<ResponseBody> call;
        if (!postJson.equals("")) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postJson);
            String path2 = url.substring(HOST.length());
            Logger.log("cg", "MyRetrofitUtils url=" + path2);
            call = retrofit.create(DownloadApi.class).download(path2, requestBody);
        } else {
            String path1 = url.substring(HOST.length());
            Logger.log("cg", "MyRetrofitUtils url=" + path1);
            call = retrofit.create(DownloadApi.class).download(path1);
        }
        //call synchronous
        Response<ResponseBody> response;
        File dest;
        File temp;
        try {
            // The 0% report is sent on the calling thread before the network call starts, so a
            // progress bar can appear before any bytes arrive.
            callback.downProgress(0f);
            response = call.execute();
            if (response == null) {
                return;
            }
            dest = new File(filePath);
            File parentFolder = new File(dest.getParentFile().getAbsolutePath());
            if (!parentFolder.exists()) {
                parentFolder.mkdirs();
            }

            temp = new File(dest.getParentFile().getAbsolutePath()
                    + "/.temp_" + System.currentTimeMillis());
        } catch (IOException e) {
            callback.downFailed();
            e.printStackTrace();
            return;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            int resCode = response.code();
            Logger.log("jd", "MyRetrofitUtils resCode=" + resCode);
            if (response.errorBody() != null) {
                Logger.log("jd", "MyRetrofitUtils error=" + response.errorBody().string());
            }
            long fileLength = 0L;
            try {
                fileLength = response.body().contentLength();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String fileMD5 = response.headers().get("CGMD5");
            Logger.log("jd", "MyRetrofitUtils fileMD5=" + fileMD5 + " fileLength=" + fileLength + "resCode=" + resCode);
            is = response.body().byteStream();// 获取输入流
            fos = new FileOutputStream(temp);// 输出流
            byte[] bs = new byte[2048];//缓冲区大小
            int len;
            long readBytes = 0L;
            long beginMs = 0;
            while ((len = is.read(bs)) != -1) {
                fos.write(bs, 0, len);
                readBytes += len;

                //for progress
                if(fileLength > 0 && beginMs > 0 && System.currentTimeMillis() - beginMs > 500) {
                    callback.downProgress(100*readBytes / fileLength);
                    beginMs = 0;
                }

                if(beginMs == 0) {
                    beginMs = System.currentTimeMillis();
                }
            }
            fos.flush();// 清除缓冲区，将数据输出
            fos.close();// 关闭流
            is.close();// 关闭流

            //服务援在返回文件的时候的http头中使用CGMD5来传递下载文件的MD5值
            try {
                if (fileMD5 != null && !fileMD5.equals("")) {
                    File dir = new File(MyApplication.getInstance().getFilesDir() + "/temp");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    String resultFileMD5 = fileMd5(temp);
                    Logger.log("johndoe", "MyRetrofitUtils resultFileMD5=" + resultFileMD5
                            + "fileMD5=" + fileMD5);
                    if (resultFileMD5 != null && !resultFileMD5.equals("")) {
                        if (!resultFileMD5.equals(fileMD5)) {
                            temp.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (temp.length() > 0) {
                temp.renameTo(dest);
                // The logged length is read from dest after the rename, so if the move did not
                // happen it shows the state of the destination, not the temp file.
                Logger.log("cg", "MyRetrofitUtils downSuccess dest.len=" + dest.length());
                callback.downSuccess();
            } else {
                if (temp.exists()) {
                    temp.delete();
                }

                callback.downFailed();
            }
        } catch (Exception e) {
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(fos);
            callback.downFailed();
            e.printStackTrace();
        }
    }

    /**
     * Uploads filePath as a multipart "file" part with plain OkHttp to a fixed batch endpoint
     * under DeviceInfo.capiUrl, sending DeviceInfo.authToken as the token header. The url field is
     * ignored. The client uses OkHttp's default timeouts, there is no intermediate progress, and
     * callbacks run on an OkHttp worker thread.
     */
    public void uploadMultiFileAsync(UploadCallback callback) {

        File file = new File(filePath);
        String key = file.getName();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();

        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file)
                )
                .build();
        final Request request = new Request.Builder()
                .url(DeviceInfo.capiUrl
                        + "/file-service/file/uploadMultiFileBatch?bizType=sd7&moduleName=alarm")
                .method("POST", multipartBody)
                .addHeader("token", DeviceInfo.authToken)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logger.log("johndoe", "syncUploadFile onResponse onFailure=" + e.toString());
                // onFailure tolerates a null callback, but onResponse below calls it without a
                // check.
                if (callback != null) {
                    callback.uploadFailed();
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                if (response != null) {
                    String message = response.message();
                    Logger.log("johndoe", "syncUploadFile onResponse isSuccessful=" + response.isSuccessful() + "message=" + message);
                    if (response.isSuccessful()) {
                        Logger.log("johndoe", "syncUploadFile onResponse message=" + message);
                        callback.uploadProgress(100F);
                        try {
                            String res = response.body().string();
                            callback.uploadSuccess(res);
                            Logger.log("johndoe", "syncUploadFile onResponse resData=" + res + "response");
                        } catch (IOException e) {
                            Logger.log("johndoe", "syncUploadFile onResponse error=" + e.toString());
                            callback.uploadFailed();
                            e.printStackTrace();
                        }
                    } else {
                        // For a failed status, the raw OkHttp body holds the server's error text,
                        // which is logged before uploadFailed.
                        if (response.body() != null) {
                            try {
                                Logger.log("johndoe", "syncUploadFile errorBody=" + response.body().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        callback.uploadFailed();
                    }
                }
            }
        });
    }

    /**
     * Blocking form of uploadMultiFileAsync, with the same endpoint, headers and multipart layout,
     * and callbacks on the calling thread. A network IOException is reported through uploadFailed
     * when a callback is given.
     */
    public void uploadMultiFileSync(UploadCallback callback) {

        File file = new File(filePath);
        String key = file.getName();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();

        MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file)
                )
                .build();
        final Request request = new Request.Builder()
                .url(DeviceInfo.capiUrl
                        + "/file-service/file/uploadMultiFileBatch?bizType=sd7&moduleName=alarm")
                .method("POST", multipartBody)
                .addHeader("token", DeviceInfo.authToken)
                .build();
        try {
            // execute() waits for the full response on the calling thread, so this method must not
            // run on Android's main thread.
            okhttp3.Response response = client.newCall(request).execute();
            if (response != null) {
                String message = response.message();
                Logger.log("johndoe", "syncUploadFile onResponse isSuccessful=" + response.isSuccessful() + "message=" + message);
                if (response.isSuccessful()) {
                    Logger.log("johndoe", "syncUploadFile onResponse message=" + message);
                    callback.uploadProgress(100F);
                    try {
                        String res = response.body().string();
                        callback.uploadSuccess(res);
                        Logger.log("johndoe", "syncUploadFile onResponse resData=" + res + "response");
                    } catch (IOException e) {
                        Logger.log("johndoe", "syncUploadFile onResponse error=" + e.toString());
                        callback.uploadFailed();
                        e.printStackTrace();
                    }
                } else {
                    if (response.body() != null) {
                        try {
                            Logger.log("johndoe", "syncUploadFile errorBody=" + response.body().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    callback.uploadFailed();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.uploadFailed();
            }
        }
    }
}
