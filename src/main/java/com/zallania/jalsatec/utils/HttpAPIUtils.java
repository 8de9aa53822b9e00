/*
 * Builds JSON request bodies for many backend endpoints and sends each one asynchronously with
 * OkHttp or Retrofit. The endpoints cover location resolving, muster events, collaborative tasks,
 * student and staff information, documents, configuration and Google Maps lookups. Static methods
 * report to the callback their caller passes in. Instance methods report to the HttpCallback given
 * to the constructor, and for the Retrofit ones the integer reqType decides which listener method
 * gets the reply. Most bodies take the session values `shortNum`, `online_token` and `clientType`
 * from Constants, and most base URLs also come from Constants. Each request is only enqueued, so
 * every method returns before its reply arrives, and the reply is handled later on a library
 * thread.
 */
package com.zallania.jalsatec.utils;

import com.jalsatec.BaseApplication;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.entity.BatchInfo;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.entity.LocationInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import api.HttpCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ble.BleScanParser;
import com.jalsatec.alarm.utils.GzipRequestInterceptor;

import retrofit2.Retrofit;

import logging.DebugLog;
import logging.Logger;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public class HttpAPIUtils {
    final String TAG = "HTTPAPIUtils";
    /**
     * Every reply and failure from an instance method goes to this listener. It is set once by the
     * constructor, so one HttpAPIUtils instance serves exactly one listener.
     */
    HttpCallback httpDataResListener;

    public HttpAPIUtils(HttpCallback httpDataResListener) {
        this.httpDataResListener = httpDataResListener;
    }


    /**
     * Created lazily and used only by `location_service_api`. Every location upload after the
     * first reuses the same connection pool.
     */
    static OkHttpClient locationHttpsClient = null;

    public static OkHttpClient getLocationClient() {
        if (locationHttpsClient == null) {
            // Built on the first call with 30-second connect, read and write timeouts and the
            // GzipRequestInterceptor. Later calls return this same instance.
            locationHttpsClient = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).addInterceptor(new GzipRequestInterceptor()).writeTimeout(30L, TimeUnit.SECONDS).build();
        }
        return locationHttpsClient;
    }
    /**
     * Posts one location snapshot (GPS fix, recent BLE beacons and Wi-Fi scan results) to
     * `resolveLocation` under `Constants.location_service_api`. The Retrofit callback gets the raw
     * response, so reading the body and treating errors are the caller's job. If building the body
     * throws, nothing is sent and the callback is never invoked.
     */
    public static void  location_service_api(ConcurrentHashMap<String, BatchInfo> allWifi, List<BleScanParser.BeaconEntry> scanDevice, retrofit2.Callback<ResponseBody> callback, double longitude, double latitude, double accuracy, int formatted_address) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", Constants.shortNum);
            jsonObject.put("device_type", Constants.clientType);
            jsonObject.put("online_token", Constants.online_token);
            // Device clock time in milliseconds since the epoch, taken when the body is built
            // rather than when it is sent.
            jsonObject.put("device_timestamp", System.currentTimeMillis());
            JSONObject jsonGps = new JSONObject();//gps
            jsonGps.put("latitude", latitude);//gps
            jsonGps.put("longitude", longitude);//gps
            jsonGps.put("accuracy", accuracy);//gps
            // On Android, `JSONObject.put` throws for NaN or infinite doubles. An invalid fix such
            // as `accuracy = NaN` therefore ends in the outer catch, and no request is made at
            // all.
            jsonObject.put("gps", jsonGps);
            JSONArray jsonArrayBle = new JSONArray();
            // The filter below removes entries, so it works on a copy. The caller's `scanDevice`
            // list is never changed by this method.
            List<BleScanParser.BeaconEntry> copyBleList = new ArrayList<>();
            copyBleList.addAll(scanDevice);
            for (int i = 0; i < copyBleList.size(); i++) {
                BleScanParser.BeaconEntry bleInfo = copyBleList.get(i);
                List<Long> copyEntryList = new ArrayList<>();
                // The cutoff is 60,000 ms. A beacon last seen 70,000 ms ago is dropped, and one
                // seen 59,000 ms ago is sent.
                if ((System.currentTimeMillis() - bleInfo.lastSeen) > (1000 * 60)) {
                    //超过1分钟的过滤掉
                    copyBleList.remove(i);
                    // Stepping `i` back after `remove(i)` makes the next pass read the element
                    // that has just moved into slot `i`, so none is skipped.
                    i--;
                } else {
                    // The timestamps are copied before they are serialised, so the loop below
                    // reads a stable list.
                    copyEntryList.addAll(bleInfo.timestamps);
                    JSONObject jsonBle = new JSONObject();
                    jsonBle.put("name", bleInfo.name);
                    jsonBle.put("uuid", bleInfo.uuid);
                    jsonBle.put("major", bleInfo.major);
                    jsonBle.put("minor", bleInfo.minor);
                    jsonBle.put("measured_power", bleInfo.measuredPower);
                    jsonBle.put("mac_addr", bleInfo.address);
                    jsonBle.put("rssi", bleInfo.rssi);

                    try {
                        JSONArray update_times = new JSONArray();
                        for (int j = 0; j < copyEntryList.size(); j++) {
                            update_times.put(copyEntryList.get(j));
                        }
                        jsonBle.put("update_times", update_times);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArrayBle.put(jsonBle);
                }
            }
            // The `ble` array and `formatted_address` are added only when at least one beacon
            // passed the age filter. With no fresh beacons, neither key appears in the body.
            if (jsonArrayBle.length() > 0) {
                jsonObject.put("ble", jsonArrayBle);
                jsonObject.put("formatted_address", formatted_address);
            }


            JSONArray jsonArrayWifi = new JSONArray();
            try {
                // Any exception inside this loop ends it. The Wi-Fi entries already added are
                // still sent, and the rest are skipped.
                Iterator iter = allWifi.keySet().iterator();
                while (iter.hasNext()) {
                    JSONObject jsonWifi = new JSONObject();
                    String wifi_key = (String) iter.next();
                    BatchInfo wifiInfo = allWifi.get(wifi_key);
                    jsonWifi.put("bssid", wifiInfo.getBssid());
                    jsonWifi.put("ssid", wifiInfo.getSsid());
                    jsonWifi.put("strength", wifiInfo.getStrength());
                    jsonWifi.put("frequency", wifiInfo.getFrequency());
                    jsonWifi.put("connected", wifiInfo.isConnected());

                    try {
                        JSONArray update_times = new JSONArray();
                        // The map is looked up a second time by the same key to read the
                        // timestamps, which are serialised the same way as the BLE ones.
                        List<Long> wifiTime = allWifi.get(wifi_key).getUpdateTimes();
                        for (int j = 0; j < wifiTime.size(); j++) {
                            update_times.put(wifiTime.get(j));
                        }
                        jsonWifi.put("update_times", update_times);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArrayWifi.put(jsonWifi);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike `ble`, the `wifi` key is always present, as an empty array when the scan map
            // is empty.
            jsonObject.put("wifi", jsonArrayWifi);
            String jsonStr = jsonObject.toString();
            // The body is logged before the endpoint check, so it appears in the log even when the
            // method then returns without sending.
            Logger.info("devtrace", "location_service_api=" + jsonStr);

            // With no configured endpoint the method returns quietly, and the callback is never
            // called.
            if (Constants.location_service_api == null || Constants.location_service_api.equals("")) {
                return;
            }
            // Retrofit rejects a base URL that does not end in '/'. The slash is appended to the
            // shared constant itself, so the change stays for every later caller.
            if (!Constants.location_service_api.endsWith("/")) {
                Constants.location_service_api += "/";
            }


            try {
                Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
                OkHttpClient locationClient = getLocationClient();
                retrofitBuilder.baseUrl(Constants.location_service_api);
                retrofitBuilder.client(locationClient).build();
                GetJSONDataForPost data_send = retrofitBuilder.build().create(GetJSONDataForPost.class);
                // The endpoint name is fixed here and goes through the `{path}` placeholder of
                // `getResJson`.
                String path = "resolveLocation";
                retrofit2.Call<ResponseBody> repos = data_send.getResJson(path, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonStr));
                // The call is only queued. Retrofit on Android delivers `onResponse` or
                // `onFailure` to the supplied callback on the main thread.
                repos.enqueue(callback);

            } catch (Exception e) {
                DebugLog.log("location_service_api", "error2=" + e.toString());
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the template id and version to the pop-up template endpoint under
     * `api_service_main_url`. The raw OkHttp response goes to `callback`.
     */
    public static void getPopUpTemplate(long popUpTemplateId,long popUpTemplateVersion,Callback callback) {
        // A fresh client with OkHttp's default timeouts is built for each call. The shared
        // location client is not used.
        OkHttpClient popUpTemplateClient = new OkHttpClient().newBuilder().build();
        JSONObject json = new JSONObject();

        try {
            json.put("popUpTemplateId", popUpTemplateId);
            json.put("popUpTemplateVersion", popUpTemplateVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a `put` failed, the exception is only printed, and the body sent holds whatever keys
        // were added before it.
        String jsonStr = json.toString();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonStr);
        // Unlike the Retrofit paths, the session identity travels in the `token`, `userId` and
        // `deviceType` headers and not in the body. `clientType` is cast to int, so the header
        // carries its integer form.
        Request request = new Request.Builder().url(Constants.api_service_main_url + "/jalsatec-cloud-notification/http/notification/popUpTemplate/v1.0/getPopUpTemplate"
        ).method("POST", requestBody)
                .addHeader("token", Constants.online_token)
                .addHeader("userId", Constants.shortNum + "")
                .addHeader("deviceType", (int) Constants.clientType + "")
                .build();
        Call call = popUpTemplateClient.newCall(request);
        // OkHttp runs this callback on its own dispatcher thread, not the main thread. UI work
        // inside it must be posted back.
        call.enqueue(callback);
    }

    /**
     * Posts a click action to a full URL supplied by the caller, with the session identity and the
     * given `value` object placed in the body. The raw response goes to `callback`.
     */
    public static void clickPostAction(String url,long openMessageId,long featureId,JSONObject value, Callback callback){
        OkHttpClient clickPostActionClient = new OkHttpClient().newBuilder().build();
        JSONObject json = new JSONObject();
        try {
            json.put("openMessageId",openMessageId);
            json.put("featureId",featureId);
            json.put("userId",Constants.shortNum);
            json.put("token",Constants.online_token);
            json.put("source",Constants.clientType);
            // Android's `JSONObject.put` with a null value removes the key, so a null `value`
            // leaves `value` out of the body.
            json.put("value",value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = json.toString();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonStr);
        // This request sets no headers. The user id, token and source travel only in the JSON
        // body.
        Request request = new Request.Builder()
                .url(url)
                .method("POST", requestBody)
                .build();
        Call call = clickPostActionClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Posts the session identity to `getBizConfig` under the config API URL. The reply text
     * reaches `callback.http_send_res`.
     */
    public static void getBizConfig(HttpCallback callback) {
        try {
            // When the config URL is unset, failure is reported synchronously on the calling
            // thread, before any network work.
            if(Constants.JALSATEC_CONFIG_API!=null && !Constants.JALSATEC_CONFIG_API.equals("")) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("onlineToken", Constants.online_token);
                jsonObject.put("userId", Constants.shortNum);
                jsonObject.put("source", Constants.clientType);
                String jsonStr = jsonObject.toString();
                // This goes through the static dispatcher, so the callback's `http_send_res`
                // receives the reply text.
                initRetrofitRequest(Constants.JALSATEC_CONFIG_API, "getBizConfig", jsonStr, callback);
            }else {
                if (callback != null) {
                    callback.requestFailed();
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.requestFailed();
            }
            e.printStackTrace();
        }
    }

    /**
     * The static counterpart of the instance dispatcher. It always POSTs `jsonParams` to `apiUrl`
     * + `requestName` and hands the body text to `callback.http_send_res`. Failures call the
     * single `requestFailed()`, and there is no reqType routing.
     */
    public static void initRetrofitRequest(String apiUrl, String requestName, String jsonParams, HttpCallback callback) {
        DebugLog.log("nettrace", "Retrofit apiUrl=" + apiUrl + " requestName=" + requestName + " requestJson=" + jsonParams);
        // Only null or empty is caught here. A URL such as "null/" passes this check, then
        // `baseUrl` throws, and the catch below reports the failure.
        if (apiUrl == null || apiUrl.equals("")) {
            if (callback != null) {
                callback.requestFailed();
            }
            return;
        }
        try {
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            // A new client with 30-second timeouts is built for every request. Clients are not
            // shared between calls here.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS).build();
            retrofitBuilder.baseUrl(apiUrl);
            retrofitBuilder.client(client).build();
            HttpAPIUtils.GetJSONDataForPost data_send = retrofitBuilder.build().create(HttpAPIUtils.GetJSONDataForPost.class);
            String path = requestName;
            // `requestName` fills `{path}`, so the request goes to `apiUrl` + `requestName`. For
            // example, the muster base + "/" with "getMusterEventDetail" becomes
            // `<muster_api>/getMusterEventDetail`.
            retrofit2.Call<ResponseBody> repos = data_send.getResJson(path, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonParams));
            repos.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    try {
                        // For a non-2xx status, Retrofit's `body()` returns null, so this line
                        // throws. An HTTP error therefore ends in `requestFailed` and never in
                        // `http_send_res`.
                        String resultJson = response.body().string();
                        Logger.info("devtrace", "Retrofit requestName=" + requestName + "resultJson=" + resultJson);
                        callback.http_send_res(resultJson);
                    } catch (Exception e) {
                        try {
                            DebugLog.log("devtrace", "resultJson error=" + e.toString());
                            callback.requestFailed();
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                    // Reached on transport failures such as a timeout or no connection. The
                    // throwable's message is logged only when it has one.
                    Logger.info("nettrace", "Retrofit failed requestName=" + requestName + "apiurl=" + apiUrl);
                    if (t != null) {
                        try {
                            if (t.getMessage() != null) {
                                DebugLog.log("nettrace", "Retrofit failed apiUrl=" + apiUrl + " error=" + t.getMessage());
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                    }
                    if (callback != null) {
                        callback.requestFailed();
                    }
                }
            });
        } catch (Exception e) {
            // This catch handles synchronous failures before enqueueing, such as a base URL that
            // Retrofit rejects.
            DebugLog.log("nettrace", "Retrofit error requestName=" + requestName + "apiUrl=" + apiUrl + "e=" + e.toString());
            if (callback != null) {
                callback.requestFailed();
            }
            e.printStackTrace();
        }

    }

    /**
     * Retrofit service used by every request here. The {path} placeholder takes the request name,
     * so each endpoint is a path below the base URL rather than a separate method; only the place
     * details lookup goes by its full URL.
     */
    public interface GetJSONDataForPost {
        /**
         * Posts the given body to base URL + path. The location upload and both
         * `initRetrofitRequest` overloads use this method.
         */
        @POST("{path}")
        retrofit2.Call<ResponseBody> getResJson(
                @Path("path") String path,
                @Body RequestBody request
        );

        /**
         * The same POST, with four request headers taken from the arguments. Only
         * `initRetrofitRequestByHeaderParams` calls it.
         */
        @POST("{path}")
        retrofit2.Call<ResponseBody> getResJsonAddHeaderParams(
                @Path("path") String path,
                @Body RequestBody request,
                @Header(value = "userId") String userId,
                @Header(value = "token") String token,
                @Header(value = "deviceType") String deviceType,
                @Header(value = "source") String source

        );

        /**
         * A GET of the full URL, query string included, for the place details lookup (reqType 45).
         */
        @GET
        retrofit2.Call<ResponseBody> getResJsonByUrl(@Url String url);


    }


    /**
     * Requests one page of completed muster events for a group. `page_read_count` is the page size
     * and `read_start_page_index` is the starting page. The reply goes to the static dispatcher's
     * callback.
     */
    public static void musterCompleteEventListReq(long groupId, int pageReadCount, int readStartPageIndex, HttpCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", Constants.shortNum);
            jsonObject.put("device_type", Constants.clientType);
            jsonObject.put("online_token", Constants.online_token);
            jsonObject.put("group_id", groupId);
            jsonObject.put("page_read_count", pageReadCount);
            jsonObject.put("read_start_page_index", readStartPageIndex);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "getMusterCompletedEventList=" + jsonStr);
            // The trailing slash is added here because `muster_api` is stored without one. A null
            // `muster_api` becomes "null/", which Retrofit then rejects.
            initRetrofitRequest(Constants.muster_api + "/", "getMusterCompletedEventList", jsonStr, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the details of one muster event. The body carries only the session fields and the
     * event id.
     */
    public static void musterEventDetailsReq(long musterEventId, HttpCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", Constants.shortNum);
            jsonObject.put("device_type", Constants.clientType);
            jsonObject.put("online_token", Constants.online_token);
            jsonObject.put("muster_event_id", musterEventId);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "getMusterEventDetailReq=" + jsonStr);
            initRetrofitRequest(Constants.muster_api + "/", "getMusterEventDetail", jsonStr, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same body as the details request, sent to the status endpoint instead.
     */
    public static void musterEventStatusReq(long musterEventId, HttpCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", Constants.shortNum);
            jsonObject.put("device_type", Constants.clientType);
            jsonObject.put("online_token", Constants.online_token);
            jsonObject.put("muster_event_id", musterEventId);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "getMusterEventStatus=" + jsonStr);
            initRetrofitRequest(Constants.muster_api + "/", "getMusterEventStatus", jsonStr, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends keyboard-scanner input with `scanner_type` fixed at 3 and the data under `b64data`.
     * `musterScanReq` instead sends the caller's type under `scanned_data`.
     */
    public static void musterKeyboardScanReq(long groupId, String scannedData, HttpCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", Constants.shortNum);
            jsonObject.put("device_type", Constants.clientType);
            jsonObject.put("online_token", Constants.online_token);
            jsonObject.put("group_id", groupId);
            jsonObject.put("scanner_type", 3);
            jsonObject.put("b64data", scannedData);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "getScannedUserInfo=" + jsonStr);
            initRetrofitRequest(Constants.muster_api + "/", "getScannedUserInfo", jsonStr, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller builds the entire body. It is logged and forwarded unchanged, with no session
     * fields added.
     */
    public static void musterManualAddMemberReq(String jsonStr, HttpCallback callback) {
        try {
            Logger.info("devtrace", "musterManualAddMemberReq=" + jsonStr);
            initRetrofitRequest(Constants.muster_api + "/", "addMusterMember", jsonStr, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same paging fields as the completed-event list, sent to the ongoing-event endpoint.
     */
    public static void musterOngoingEventListReq(long groupId, int pageReadCount, int readStartPageIndex, HttpCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", Constants.shortNum);
            jsonObject.put("device_type", Constants.clientType);
            jsonObject.put("online_token", Constants.online_token);
            jsonObject.put("group_id", groupId);
            jsonObject.put("page_read_count", pageReadCount);
            jsonObject.put("read_start_page_index", readStartPageIndex);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "getMusterOngoingEventList=" + jsonStr);
            initRetrofitRequest(Constants.muster_api + "/", "getMusterOngoingEventList", jsonStr, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the `getMusterEventCheckedUsers` endpoint with `musterReportedUsersReq`, and adds
     * `point_id` to narrow the result to one point.
     */
    public static void musterReportedUsersByPointReq(long groupId, long musterEventId, long pointId, long userListVersion, HttpCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", Constants.shortNum);
            jsonObject.put("device_type", Constants.clientType);
            jsonObject.put("online_token", Constants.online_token);
            jsonObject.put("muster_event_id", musterEventId);
            jsonObject.put("point_id", pointId);
            // The caller's `userListVersion` goes out under the key `muster_event_version`.
            jsonObject.put("muster_event_version", userListVersion);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "musterReportedUsersByPointReq=" + jsonStr);
            initRetrofitRequest(Constants.muster_api + "/", "getMusterEventCheckedUsers", jsonStr, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the users already checked in to a muster event. It is the same request as the
     * by-point one, without `point_id`.
     */
    public static void musterReportedUsersReq(long groupId, long musterEventId, long userListVersion, HttpCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", Constants.shortNum);
            jsonObject.put("device_type", Constants.clientType);
            jsonObject.put("online_token", Constants.online_token);
            jsonObject.put("muster_event_id", musterEventId);
            jsonObject.put("muster_event_version", userListVersion);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "musterReportedUsersReq=" + jsonStr);
            initRetrofitRequest(Constants.muster_api + "/", "getMusterEventCheckedUsers", jsonStr, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends scanned data with the caller-supplied scanner type. The reply is the scanned user's
     * information, delivered to `callback`.
     */
    public static void musterScanReq(long groupId, int scanType, String scannedData, HttpCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", Constants.shortNum);
            jsonObject.put("device_type", Constants.clientType);
            jsonObject.put("online_token", Constants.online_token);
            jsonObject.put("group_id", groupId);
            jsonObject.put("scanner_type", scanType);
            jsonObject.put("scanned_data", scannedData);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "getScannedUserInfo=" + jsonStr);
            initRetrofitRequest(Constants.muster_api + "/", "getScannedUserInfo", jsonStr, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The template JSON is prepared by the caller and sent unchanged to `saveMusterTemplate`. The
     * same endpoint serves both create and edit.
     */
    public static void musterTemplateCreateOrEditReq(String jsonObject, HttpCallback callback) {
        try {
            Logger.info("devtrace", "musterTemplateCreateReq=" + jsonObject);
            initRetrofitRequest(Constants.muster_api + "/", "saveMusterTemplate", jsonObject, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes one muster template of a group, identified by `template_id`.
     */
    public static void musterTemplateDeleteReq(long groupId, long templateId, HttpCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", Constants.shortNum);
            jsonObject.put("device_type", Constants.clientType);
            jsonObject.put("online_token", Constants.online_token);
            jsonObject.put("group_id", groupId);
            jsonObject.put("template_id", templateId);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "musterTemplateDeleteReq=" + jsonStr);
            initRetrofitRequest(Constants.muster_api + "/", "delMusterTemplate", jsonStr, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the muster templates of a group. Only the session fields and `group_id` are sent.
     */
    public static void musterTemplateListReq(long groupId,HttpCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", Constants.shortNum);
            jsonObject.put("device_type", Constants.clientType);
            jsonObject.put("online_token", Constants.online_token);
            jsonObject.put("group_id", groupId);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "musterTemplateListReq=" + jsonStr);
            initRetrofitRequest(Constants.muster_api + "/", "getMusterTemplateList", jsonStr, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the users not yet checked in to an event, with the version sent as
     * `muster_event_version`.
     */
    public static void musterUnReportedUsersReq(long groupId, long musterEventId, long userListVersion, HttpCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", Constants.shortNum);
            jsonObject.put("device_type", Constants.clientType);
            jsonObject.put("online_token", Constants.online_token);
            jsonObject.put("group_id", groupId);
            jsonObject.put("muster_event_id", musterEventId);
            jsonObject.put("muster_event_version", userListVersion);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "musterUnReportedUsersReq=" + jsonStr);
            initRetrofitRequest(Constants.muster_api + "/", "getMusterEventUncheckedUsers", jsonStr, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void musterUsersReq(long groupId, long musterEventId, long userListVersion, HttpCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", Constants.shortNum);
            jsonObject.put("device_type", Constants.clientType);
            jsonObject.put("online_token", Constants.online_token);
            jsonObject.put("group_id", groupId);
            jsonObject.put("muster_event_id", musterEventId);
            // This request sends the version as `user_list_version`, while the checked and
            // unchecked user requests call it `muster_event_version`.
            jsonObject.put("user_list_version", userListVersion);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "musterUsersReq=" + jsonStr);
            initRetrofitRequest(Constants.muster_api + "/", "getMusterEventUserList", jsonStr, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports geofence crossings to `crossGeofenceEvent` under the muster base URL. Each
     * LocationInfo becomes one element of the `geofence` array.
     */
    public static void geofencingMsgSendReq(long groupId, String geofenceUUid, List<LocationInfo> locationInfoList, HttpCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", groupId);
            jsonObject.put("device_type", Constants.clientType);
            jsonObject.put("user_uuid", geofenceUUid);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < locationInfoList.size(); i++) {
                LocationInfo locationInfo = locationInfoList.get(i);
                JSONObject jsonObject1 = new JSONObject();
                // Index 1 gives type "entry" and index 2 gives "exit". Any other index leaves
                // `type` out of that element.
                if (locationInfo.getIndex() == 1) {
                    jsonObject1.put("type", "entry");
                } else if (locationInfo.getIndex() == 2) {
                    jsonObject1.put("type", "exit");
                }
                jsonObject1.put("building_name", locationInfo.getCity());
                jsonObject1.put("building_uuid", locationInfo.getRegion());
                jsonObject1.put("latitude", locationInfo.getLatitude());
                jsonObject1.put("longitude", locationInfo.getLongitude());
                // The LocationInfo accuracy value is what goes out as the geofence `radius`.
                jsonObject1.put("radius", locationInfo.getAccuracy());
                jsonArray.put(jsonObject1);
            }
            jsonObject.put("geofence", jsonArray);

            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "geoRegisterSuccessUpdateReq=" + jsonStr);
            initRetrofitRequest(Constants.muster_api + "/", "crossGeofenceEvent", jsonStr, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the Google geocoding service for the address at latitude `N` and longitude `E`. The
     * reply text, or "" on any failure, comes back through `getReverseGeocodingAddressByGoogleRes`
     * together with `requestId`.
     */
    public void getReverseGeocodingAddressByGoogle(double N, double E, int requestId) {
        String api_key = "";
        try {
            // The key is read from the manifest meta-data entry. If the package lookup fails, the
            // key stays "" and the request is still sent.
            api_key = BaseApplication.getAppContext().getPackageManager().getApplicationInfo(BaseApplication.getAppContext().getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData.getString("com.jalsatec.GOOGLE_PLACE_API_KEY");
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // The doubles are joined as text. For example, N=1.5 and E=2.25 give
            // `latlng=1.5,2.25`. The 1 here is `generalHttpsReq`'s own type, separate from the
            // dispatcher's reqType numbers.
            generalHttpsReq("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + N + "," + E + "&key=" + api_key, 1, requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the Google Places nearby search around (`N`, `E`). The reply text, or "" on failure,
     * returns through `getNearbyPlacesByGoogleRes` with `requestId`.
     */
    public void getNearbyPlacesByGoogle(double N, double E, int requestId) {
        String api_key = "";
        try {
            api_key = BaseApplication.getAppContext().getPackageManager().getApplicationInfo(BaseApplication.getAppContext().getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData.getString("com.jalsatec.GOOGLE_PLACE_API_KEY");
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // The search radius is fixed at 100 metres, and type 2 routes the reply to the
            // nearby-places listener method.
            generalHttpsReq("https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + N + "," + E + "&radius=100&key=" + api_key, 2, requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole query string, place id included, travels in the request name, and apiUrl +
     * requestName is fetched with a GET. The reply comes back as reqType 45, with apiUrl +
     * requestName as the second argument.
     */
    public void getGooglePlaceLocationByPlaceId(String place_id) {
        // The key comes from the same manifest meta-data entry as the other Google lookups, and
        // falls back to "".
        String api_key = "";
        try {
            api_key = BaseApplication.getAppContext().getPackageManager().getApplicationInfo(BaseApplication.getAppContext().getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData.getString("com.jalsatec.GOOGLE_PLACE_API_KEY");
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The request JSON is empty and the id is 0, since type 45 sends a GET and ignores the
        // body.
        initRetrofitRequest("https://maps.googleapis.com/", "maps/api/place/details/json?&key=" + api_key + "&placeid=" + place_id, "",45,0);
    }


    /**
     * Sends a plain GET with OkHttp and maps its own type codes to listener methods: 1 goes to
     * reverse geocoding and 2 to nearby places. Any other type is only logged, and no listener
     * method is called.
     */
    public void generalHttpsReq(String apiUrl, int reqType, int requestId) {
        try {
            DebugLog.log("generalHttpsReq", "apiUrl=" + apiUrl + "reqType=" + reqType);
            // A fresh client per call, with OkHttp's default timeouts and not the 30-second ones
            // used elsewhere here.
            OkHttpClient client = new OkHttpClient().newBuilder().build();

            // 构造Request对象
            Request request = new Request.Builder().url(apiUrl).build();

            // 通过Request的对象去构造得到一个Call对象
            Call call = client.newCall(request);
            // OkHttp calls these methods on a background dispatcher thread, so the listener
            // receives Google replies off the main thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DebugLog.log("generalHttpsReq", "onFailure e=" + e.toString());
                    // A transport failure is reported as an empty string through the normal result
                    // method. There is no separate failure callback.
                    if (reqType == 1) {
                        httpDataResListener.getReverseGeocodingAddressByGoogleRes("", requestId);
                    } else if (reqType == 2) {
                        httpDataResListener.getNearbyPlacesByGoogleRes("", requestId);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // OkHttp keeps the body for error statuses too, so a 4xx or 5xx reply text is
                    // passed to the listener like a success. Only this log line shows the status
                    // code.
                    DebugLog.log("generalHttpsReq", "onResponse code=" + response.code() + "reqType=" + reqType);
                    try {
                        String resultJson;
                        resultJson = response.body().string();
                        DebugLog.log("generalHttpsReq", "onResponse resultJson=" + resultJson + "reqType=" + reqType);

                        if (reqType == 1) {
                            httpDataResListener.getReverseGeocodingAddressByGoogleRes(resultJson, requestId);
                        } else if (reqType == 2) {
                            httpDataResListener.getNearbyPlacesByGoogleRes(resultJson, requestId);
                        }
                    } catch (Exception e) {
                        DebugLog.log("generalHttpsReq", "onResponse error=" + e.toString());
                        if (reqType == 1) {
                            httpDataResListener.getReverseGeocodingAddressByGoogleRes("", requestId);
                        } else if (reqType == 2) {
                            httpDataResListener.getNearbyPlacesByGoogleRes("", requestId);
                        }
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // A synchronous failure, such as a URL that `Request.Builder` rejects, is also turned
            // into an empty result for the listener.
            DebugLog.log("offlineMsgRes", "onFailure e2=" + e.toString());
            if (reqType == 1) {
                httpDataResListener.getReverseGeocodingAddressByGoogleRes("", requestId);
            } else if (reqType == 2) {
                httpDataResListener.getNearbyPlacesByGoogleRes("", requestId);
            }
            e.printStackTrace();
        }


    }

    /**
     * Acknowledges one offline message to `apiUrl` by POSTing its id in a one-element `msg_ids`
     * array. The outcome is only logged, and the listener is not called.
     */
    public void offlineMsgRes(String msgId, String apiUrl, long userId) {

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray msgIds = new JSONArray();
            // The server expects an array, so the single id is wrapped. For example, "42" is sent
            // as `["42"]`.
            msgIds.put(msgId);
            jsonObject.put("msg_ids", msgIds);
            jsonObject.put("user_id", userId);
            jsonObject.put("device_type", Constants.clientType);
            String jsonStr = jsonObject.toString();
            DebugLog.log("offlineMsgRes", "jsonStr=" + jsonStr);
            OkHttpClient client = new OkHttpClient().newBuilder().build();


            // 创建requestBody，传入要提交的参数
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonStr);

            // 创建一个Request
            Request request = new Request.Builder().url(apiUrl).post(requestBody).build();
            // 通过Request的对象去构造得到一个Call对象
            Call call = client.newCall(request);
            // Both outcomes are only logged. A failed acknowledgement is not retried or reported
            // to the caller.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DebugLog.log("offlineMsgRes", "onFailure e=" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    DebugLog.log("offlineMsgRes", "onResponse code=" + response.code());
                }
            });
        } catch (Exception e) {
            DebugLog.log("offlineMsgRes", "onFailure e2=" + e.toString());
            e.printStackTrace();
        }


    }

    /**
     * Core dispatcher for instance requests. Posts requestJson to apiUrl + requestName (reqType 45
     * fetches that URL with a GET instead) and routes the reply text to the listener method for
     * reqType, so apiUrl must end in '/'. On any failure
     * both requestFailed(id, reqType) and requestFailed(id) are called, so a listener implementing
     * both sees two notifications for one failure. reqTypes 1 to 22 pass id to their handler; from
     * 23 on only the text is passed.
     */
    public void initRetrofitRequest(String apiUrl, String requestName, String requestJson, int reqType, long id) {
        // reqType 40 carries the account and password, and it is the only type whose request is
        // not logged.
        if (reqType != 40) {
            DebugLog.log("nettrace", "Retrofit apiUrl=" + apiUrl + " requestName=" + requestName + " requestJson=" + requestJson);
        }
        // A missing base URL fails at once on the calling thread, using the same failure path as a
        // network error.
        if (apiUrl == null || apiUrl.equals("")) {
            if (httpDataResListener != null) {
                httpDataResListener.requestFailed(id, reqType);
                httpDataResListener.requestFailed(id);
            }
            return;
        }
        try {
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            // Each dispatch builds a new client and Retrofit instance with 30-second timeouts.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS).build();
            retrofitBuilder.baseUrl(apiUrl);
            retrofitBuilder.client(client).build();
            GetJSONDataForPost data_send = retrofitBuilder.build().create(GetJSONDataForPost.class);
            String path = requestName;
            // Only reqType 45 is a GET, of the full URL `apiUrl` + `requestName`, and its
            // `requestJson` is ignored. Every other reqType POSTs `requestJson` as UTF-8 JSON to
            // `apiUrl` + `requestName`.
            retrofit2.Call<ResponseBody> repos = reqType == 45 ? data_send.getResJsonByUrl(apiUrl + requestName) : data_send.getResJson(path, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), requestJson));
            repos.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    try {
                        // reqType 37 replies are files, not text. They are handled before the
                        // generic body read and always return from this branch.
                        if (reqType == 37) {
                            int resCode = response.code();
                            DebugLog.log("devtrace", "resultJson file resCode=" + resCode);
                            // A 404 is reported as an empty path, meaning there is no photo.
                            if (resCode == 404) {
                                httpDataResListener.getStudentPhotoInfo_res("");
                                return;
                            }

                            // Retrofit on Android runs `onResponse` on the main thread, so the
                            // body is streamed to disk on a new thread. The listener is then
                            // called from that thread.
                            new Thread() {
                                public void run() {
                                    File f = null;
                                    try {
                                        // The file is named with a leading dot and the current
                                        // millisecond time, in the cache folder under
                                        // `FileUtils.getSDPath()`.
                                        f = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + System.currentTimeMillis());
                                        InputStream inputStream = response.body().byteStream();
                                        // The `CGMD5` response header holds the expected MD5 of
                                        // the file, for the check after the download.
                                        String resultFileMD5 = response.headers().get("CGMD5");
                                        Logger.info("devtrace", "resultJson=" + 37);
                                        FileOutputStream outputStream = new FileOutputStream(f);
                                        byte[] bytes = new byte[1024];
                                        int count = -1;
                                        // Copies in 1024-byte chunks until `read` returns -1 at
                                        // end of stream.
                                        while ((count = inputStream.read(bytes)) != -1) {
                                            outputStream.write(bytes, 0, count);
                                        }
                                        outputStream.flush();
                                        outputStream.close();
                                        inputStream.close();
                                        String fileMD5 = FileUtils.getFileMD5(f);
                                        Logger.info("devtrace", "resultFileMD5=" + fileMD5 + "fileMD5=" + resultFileMD5);
                                        // The file is deleted when its computed MD5 differs from
                                        // the header, including when the header is absent. If the
                                        // MD5 computation returns null or "", the file is kept
                                        // without a check.
                                        if (fileMD5 != null && !fileMD5.equals("")) {
                                            if (!fileMD5.equals(resultFileMD5)) {
                                                f.delete();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Logger.info("devtrace", "resultJson file read finished=" + 37 + " file.len=" + f.length());
                                    httpDataResListener.getStudentPhotoInfo_res(f.getAbsolutePath());
                                    super.run();
                                }
                            }.start();
                            return;
                        }
                        // For a non-2xx status, Retrofit's `body()` returns null, so this line
                        // throws and the catch reports `requestFailed` instead of calling a result
                        // method.
                        String resultJson = response.body().string();
                        Logger.info("devtrace", "Retrofit requestName=" + requestName + "resultJson=" + resultJson);
                        // For example, `startTaskM` dispatches with reqType 5 and id = groupId, so
                        // the listener receives `startTaskM_res(groupId, text)`.
                        if (reqType == 1) {
                            httpDataResListener.getToDoTaskNums_res(id, resultJson);
                        } else if (reqType == 2) {
                            httpDataResListener.getOngoingTaskMList_res(id, resultJson);
                        } else if (reqType == 3) {
                            httpDataResListener.getCollaborateTasksAssginToUser_res(id, resultJson);
                        } else if (reqType == 4) {

                        } else if (reqType == 5) {
                            httpDataResListener.startTaskM_res(id, resultJson);
                        } else if (reqType == 6) {
                            httpDataResListener.getSubtaskTpls_res(id, resultJson);
                        } else if (reqType == 7) {
                            httpDataResListener.getSubtaskTplDetail_res(id, resultJson);
                        } else if (reqType == 8) {
                            httpDataResListener.getTaskMTpls_res(id, resultJson);
                        } else if (reqType == 9) {
                            httpDataResListener.getCollaborateTaskTplDetail_res(id, resultJson);
                        } else if (reqType == 10) {
                            httpDataResListener.getTaskMTplSubtasks_res(id, resultJson);
                        } else if (reqType == 11) {
                            httpDataResListener.getTaskMTplSubtaskDetail_res(id, resultJson);
                        } else if (reqType == 12) {
                            httpDataResListener.createCollaborateTaskTpl_res(id, resultJson);
                        } else if (reqType == 13) {
                            httpDataResListener.modifyCollaborateTaskTpl_res(id, resultJson);
                        } else if (reqType == 14) {
                            httpDataResListener.removeTaskMTpl_res(id, resultJson);
                        } else if (reqType == 15) {
                            httpDataResListener.getCollaborateTaskDetail_res(id, resultJson);
                        } else if (reqType == 16) {
                            httpDataResListener.getSubTaskList_res(id, resultJson);
                        } else if (reqType == 17) {
                            httpDataResListener.getSubtaskReportDetail_res(id, resultJson);
                        } else if (reqType == 18) {
                            httpDataResListener.getCompletedtaskMList_res(id, resultJson);
                        } else if (reqType == 19) {
                            httpDataResListener.endTaskM_res(id, resultJson);
                        } else if (reqType == 20) {
                            httpDataResListener.reportSubtask_res(id, resultJson);
                        } else if (reqType == 21) {
                            httpDataResListener.startCollaborateTaskFromTemplate_res(id, resultJson);
                        } else if (reqType == 22) {
                            httpDataResListener.getSubtaskDetail_res(id, resultJson);
                        } else if (reqType == 23) {
                            httpDataResListener.getJalsatecAcademyStatus_res(resultJson);
                        } else if (reqType == 24) {
                            httpDataResListener.getJalsatecAcademyLoginUrl_res(resultJson);
                        } else if (reqType == 25) {
                            httpDataResListener.restartTaskM_res(resultJson);
                        } else if (reqType == 26) {
                            httpDataResListener.createSubTasks_res(resultJson);
                        } else if (reqType == 27) {
                            httpDataResListener.getTaskMAndSubtaskHistory_res(resultJson);
                        } else if (reqType == 28) {
                            httpDataResListener.modifySubTaskStatus_res(resultJson);
                        } else if (reqType == 29) {
                            httpDataResListener.modifyTaskMandSubTaskDueTime_res(resultJson);
                        } else if (reqType == 30) {
                            httpDataResListener.modifySubTaskAssignee_res(resultJson);
                        } else if (reqType == 31) {
                            httpDataResListener.addDependency_res(resultJson);
                        } else if (reqType == 32) {
                            httpDataResListener.getDependencyList_res(resultJson);
                        } else if (reqType == 33) {
                            httpDataResListener.getSubtaskUnReportDetail_res(resultJson);
                        } else if (reqType == 34) {
                            httpDataResListener.gettaskMStatus_res(resultJson);
                        } else if (reqType == 35) {
                            httpDataResListener.deleteDependency_res(resultJson);
                        } else if (reqType == 36) {
                            httpDataResListener.getAssessToDoNums_res(resultJson);
                        } else if (reqType == 37) {
                            httpDataResListener.getStudentPhotoInfo_res(resultJson);
                        } else if (reqType == 38) {
                            httpDataResListener.getStudentGuardianMedialInfo_res(resultJson);
                        } else if (reqType == 39) {
                            httpDataResListener.getOMASInfo_res(resultJson);
                        } else if (reqType == 40) {
                            httpDataResListener.check_account_res(resultJson);
                        } else if (reqType == 41) {
                            DebugLog.log("devtrace","getQRCode_info_res="+resultJson);
                            httpDataResListener.getQRCode_info_res(resultJson);
                        } else if (reqType == 42) {
                            DebugLog.log("devtrace","getScanQrCodeResult_res="+resultJson);
                            httpDataResListener.getScanQrCodeResult_res(resultJson);
                        } else if (reqType == 43) {
                            DebugLog.log("devtrace","getJalsatecConfigUrl_res="+resultJson);
                            httpDataResListener.getJalsatecConfigUrl_res(resultJson);
                        } else if (reqType == 44) {
                            DebugLog.log("devtrace","getGooglePlaceSearchResult="+resultJson);
                            httpDataResListener.getGooglePlaceSearchResult(resultJson);
                        } else if (reqType == 45) {
                            DebugLog.log("devtrace","getGooglePlaceLocationByPlaceIdRes1="+resultJson);
                            // The listener also receives the full URL that was fetched, so it can
                            // tell which place id the reply answers.
                            httpDataResListener.getGooglePlaceLocationByPlaceIdRes(resultJson, apiUrl + requestName);
                        }else if (reqType == 46) {
                            DebugLog.log("devtrace","getIpLocalRes="+resultJson);
                            httpDataResListener.getIpLocalRes(resultJson);

                        }else if (reqType == 49) {
                            DebugLog.log("devtrace","offlineMsgRes="+resultJson);
                            // reqTypes 49 to 51 are routed here too. The document upload and
                            // delete methods also have their own handling in the header-parameter
                            // dispatcher.
                            httpDataResListener.offlineMsgRes(resultJson);

                        }else if (reqType == 50) {
                            httpDataResListener.docUploadRes(resultJson);

                        }else if (reqType == 51) {
                            httpDataResListener.docDeleteRes(resultJson);

                        }
                    } catch (Exception e) {
                        // Reading or routing failed, for example because of a null body or a
                        // listener exception. This is reported as a failure of the same reqType
                        // and id. A reqType with no branch above reaches neither this catch nor
                        // any listener, and its reply is only logged.
                        try {
                            DebugLog.log("devtrace", "resultJson error=" + e.toString() + "reqType=" + reqType);
                            httpDataResListener.requestFailed(id, reqType);
                            httpDataResListener.requestFailed(id);
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                    // Transport failures such as a timeout, DNS error or refused connection end
                    // here.
                    Logger.info("nettrace", "Retrofit failed requestName=" + requestName + "apiurl=" + apiUrl);
                    if (t != null) {
                        try {
                            if (t.getMessage() != null) {
                                DebugLog.log("nettrace", "Retrofit failed apiUrl=" + apiUrl + " error=" + t.getMessage());
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                    }
                    // Only this failure path and the synchronous ones check the listener for null.
                    // The `onResponse` path calls it directly.
                    if (httpDataResListener != null) {
                        httpDataResListener.requestFailed(id, reqType);
                        httpDataResListener.requestFailed(id);
                    }
                }
            });
        } catch (Exception e) {
            // Catches synchronous setup errors, most often a base URL that Retrofit rejects, for
            // example one without a trailing '/'.
            DebugLog.log("nettrace", "Retrofit error requestName=" + requestName + "apiUrl=" + apiUrl + "e=" + e.toString());
            if (httpDataResListener != null) {
                httpDataResListener.requestFailed(id, reqType);
                httpDataResListener.requestFailed(id);
            }
            e.printStackTrace();
        }
    }

    /**
     * 获取配置地址
     */
    public void getJalsatecConfigUrl() {
        try {
            // An unset config URL is reported as a reqType 43 failure straight away, on the
            // calling thread.
            if(Constants.JALSATEC_CONFIG_API!=null && !Constants.JALSATEC_CONFIG_API.equals("")) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("onlineToken", Constants.online_token);
                jsonObject.put("userId", Constants.shortNum);
                jsonObject.put("source", Constants.clientType);
                String jsonStr = jsonObject.toString();
                // The reply reaches `getJalsatecConfigUrl_res`. The static `getBizConfig` posts
                // the same kind of body to the same base URL.
                initRetrofitRequest(Constants.JALSATEC_CONFIG_API, "getJalsatecConfig", jsonStr, 43, 0);
            }else {
                if (httpDataResListener != null) {
                    httpDataResListener.requestFailed(0, 43);
                    httpDataResListener.requestFailed(0);
                }
            }
        } catch (Exception e) {
            if (httpDataResListener != null) {
                httpDataResListener.requestFailed(0, 43);
                httpDataResListener.requestFailed(0);
            }
            e.printStackTrace();
        }
    }

    /**
     * 通过queryCode获取url
     */
    public void getScanQRCodeResult(String code) {
        // A null `code` makes `trim()` throw, and the catch below reports a reqType 42 failure.
        try {
            Logger.info("nettrace", "Retrofit 1 QR_CODE_INFO_API="+Constants.QR_CODE_INFO_API);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", Constants.shortNum);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            // Surrounding whitespace is removed from the scanned code before it is sent.
            jsonObject.put("qrCodeId", code.trim());
            // The device's whole-hour UTC offset as text, as computed by `getGmtTimeZone`.
            jsonObject.put("timeZone", getGmtTimeZone());
            String jsonStr = jsonObject.toString();
            initRetrofitRequest(Constants.QR_CODE_INFO_API, "getScanQrCodeResult", jsonStr, 42, 0);
        } catch (Exception e) {
            if (httpDataResListener != null) {
                httpDataResListener.requestFailed(0, 42);
                httpDataResListener.requestFailed(0);
            }
            e.printStackTrace();
        }
    }


    /**
     * 校验账号
     */
    public void checkAccountReq(String account, String pwd, String deviceId, int deviceVersion, int deviceToken, String deviceModel, String systemVersion, int appVersion, int deviceType, int network) {

        // Only JSONException is caught, so any other exception from building the request reaches
        // the caller.
        try {
            // A network value of 0 is sent as 4. Any other value is sent unchanged.
            if (network == 0) {
                network = 4;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account", account);
            jsonObject.put("password", pwd);
            jsonObject.put("device_uuid", deviceId);
            // The parameters go out under different key names: `deviceVersion` as `login_type` and
            // `deviceToken` as `auth_type`.
            jsonObject.put("login_type", deviceVersion);
            jsonObject.put("auth_type", deviceToken);
            jsonObject.put("device_model", deviceModel);
            jsonObject.put("system_version", systemVersion);
            jsonObject.put("app_version", appVersion);
            jsonObject.put("device_type", deviceType);
            jsonObject.put("network", network);
            String jsonStr = jsonObject.toString();
            DebugLog.log("devtrace", "checkAccountReq");
            // The host is "http-" followed by `serverAddr`, and the request name is empty, so the
            // body is posted to the base URL itself. The reply goes to `check_account_res`.
            initRetrofitRequest("https://http-" + Constants.serverAddr + "/", "", jsonStr, 40, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getOMASInfo(String deviceId, int deviceVersion, int deviceToken, String deviceModel, String systemVersion, int appVersion, int deviceType, int network) {

        // The same 0-to-4 network rule as in the account check, applied before the body is built.
        if (network == 0) {
            network = 4;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // Empty account and password values are sent to the same endpoint as the account
            // check. The reply is routed by reqType 39.
            jsonObject.put("account", "");
            jsonObject.put("password", "");
            jsonObject.put("device_uuid", deviceId);
            jsonObject.put("login_type", deviceVersion);
            jsonObject.put("auth_type", deviceToken);
            jsonObject.put("device_model", deviceModel);
            jsonObject.put("system_version", systemVersion);
            jsonObject.put("app_version", appVersion);
            jsonObject.put("device_type", deviceType);
            jsonObject.put("network", network);
            String jsonStr = jsonObject.toString();
            DebugLog.log("devtrace", "getOMASInfo=" + jsonStr);
            // With reqType 39, the reply reaches `getOMASInfo_res`.
            initRetrofitRequest("https://http-" + Constants.serverAddr + "/", "", jsonStr, 39, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取学生监护人及医疗信息
     */
    public void getStudentGuardianMedialInfo(long groupId, long userId, String stuId, String stuName) {


        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("source", 2);
            jsonObject.put("token", Constants.online_token);
            // `stuId` must not be null. A null throws a NullPointerException, which the
            // JSONException catch does not handle. `schUid` is sent only when `stuId` is
            // non-empty.
            if (!stuId.equals("")) {
                jsonObject.put("schUid", stuId);//schUid
            }
            // The `stuName` argument is what goes out under the key `stuId`.
            jsonObject.put("stuId", stuName);//stuId
            // `type` is 2 when no group is given (groupId 0) and 1 otherwise.
            if (groupId == 0) {
                jsonObject.put("type", 2);
            } else {
                jsonObject.put("type", 1);
            }
            String jsonStr = jsonObject.toString();
            // groupId is passed as the id, but reqType 38 results carry only the text. The id
            // reaches the listener only through `requestFailed`.
            initRetrofitRequest(Constants.REUNIFICATION_STUDENT_INFO_API, "getStudentGuardianMedialInfo", jsonStr, 38, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取学生照片信息
     */
    public void getSafetyiPassStudentPhotoInfo(long groupId, long userId, String accountUId, String childId, long schId) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("source", 2);
            jsonObject.put("token", Constants.online_token);
            // This request always sends type 4 with a `workSpaceId`, and not the `schUid`/type 1-2
            // scheme of `getStudentPhotoInfo`.
            jsonObject.put("type", 4);
            jsonObject.put("workSpaceId", schId);
            jsonObject.put("stuId", childId);//stuId
            String jsonStr = jsonObject.toString();
            // reqType 37 takes the file-download branch, so the listener receives a local file
            // path and not JSON.
            initRetrofitRequest(Constants.REUNIFICATION_STUDENT_INFO_API, "getStudentPhotoInfo", jsonStr, 37, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取学生照片信息
     */
    public void getStudentPhotoInfo(long groupId, long userId, String stuId, String stuName) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("source", 2);
            jsonObject.put("token", Constants.online_token);
            // `type` is 1 when a `schUid` is sent and 2 when `stuId` is empty. `stuId` must not be
            // null.
            if (!stuId.equals("")) {
                jsonObject.put("schUid", stuId);//schUid
                jsonObject.put("type", 1);
            } else {
                jsonObject.put("type", 2);
            }
            jsonObject.put("stuId", stuName);//stuId
            String jsonStr = jsonObject.toString();
            // The reply is downloaded to a file in the same way as the other reqType 37 requests.
            initRetrofitRequest(Constants.REUNIFICATION_STUDENT_INFO_API, "getStudentPhotoInfo", jsonStr, 37, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取教工照片信息
     */
    public void getStaffPhotoInfo(long userId, String staffId, long schId) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("source", 2);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("type", 4);
            jsonObject.put("staffId", staffId);
            jsonObject.put("workSpaceId", schId);
            String jsonStr = jsonObject.toString();
            // Staff photos share reqType 37 with student photos, so their file path also arrives
            // at `getStudentPhotoInfo_res`.
            initRetrofitRequest(Constants.REUNIFICATION_STUDENT_INFO_API, "getStaffPhotoInfo", jsonStr, 37, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Academy登入时的URL
     */
    public void getJalsatecAcademyLoginUrl(long userId) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("onlineToken", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "getJalsatecAcademyLoginUrl jsonStr=" + jsonStr);

            // The login URL request and the status request both go to the academy base URL. Only
            // the endpoint name and the reqType differ.
            initRetrofitRequest(Constants.academy_api_url, "getJalsatecAcademyLoginUrl", jsonStr, 24, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Academy开关信息
     */
    public void getJalsatecAcademyStatus(long userId) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("onlineToken", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "getJalsatecAcademyStatus jsonStr=" + jsonStr);

            // With reqType 23, the reply reaches `getJalsatecAcademyStatus_res`.
            initRetrofitRequest(Constants.academy_api_url, "getJalsatecAcademyStatus", jsonStr, 23, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除协作任务依赖关系
     */
    public void deleteDependency(int type, int pre_next, long taskMId, long subtaskId, String subtaskUuid, long groupId) {

        try {

            JSONObject jsonObject = new JSONObject();
            // Identifies the subtask by both `subtaskId` and `subtaskUuid`. `pre_next` is sent as
            // `dependencyType`. The user id comes from the session, not from a parameter.
            jsonObject.put("userId", Constants.shortNum);
            jsonObject.put("groupId", groupId);
            jsonObject.put("taskMId", taskMId);
            jsonObject.put("subtaskId", subtaskId);
            jsonObject.put("subtaskUuid", subtaskUuid);
            jsonObject.put("dependencyType", pre_next);
            jsonObject.put("type", type);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "gettaskMStatus jsonStr=" + jsonStr);
            // Sent to the task API base URL, and the reply reaches `deleteDependency_res`.
            initRetrofitRequest(Constants.TeamXAPIUrl, "deleteDependency", jsonStr, 35, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取协作任务状态
     */
    public void gettaskMStatus(long taskMId, long groupId) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", Constants.shortNum);
            jsonObject.put("groupId", groupId);
            jsonObject.put("taskMId", taskMId);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "gettaskMStatus jsonStr=" + jsonStr);
            // Asks for a task's current status, using the session user id.
            initRetrofitRequest(Constants.TeamXAPIUrl, "gettaskMStatus", jsonStr, 34, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取协作任务子任务未汇报信息
     */
    public void getSubtaskUnReportDetail(long subTaskId, long groupId) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", Constants.shortNum);
            jsonObject.put("groupId", groupId);
            jsonObject.put("subTaskId", subTaskId);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "getSubtaskUnReportDetail jsonStr=" + jsonStr);
            // Asks for the not-yet-reported detail of one subtask, for the session user.
            initRetrofitRequest(Constants.TeamXAPIUrl, "getSubtaskUnReportDetail", jsonStr, 33, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取协作任务依赖关系列表
     */

    public void getDependencyList(long groupId, long userId, long taskMId, long subTaskId, int type, int pre_next) {

        try {

            JSONObject jsonObject = new JSONObject();
            // Unlike the two requests above, this one sends the caller's `userId` and not the
            // session's.
            jsonObject.put("userId", userId);
            jsonObject.put("taskMId", taskMId);
            jsonObject.put("groupId", groupId);
            jsonObject.put("subTaskId", subTaskId);
            jsonObject.put("type", type);
            jsonObject.put("dependencyType", pre_next);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "getDependencyList jsonStr=" + jsonStr);
            // The `type` and `dependencyType` fields select which dependency list is returned. The
            // reply goes to `getDependencyList_res`.
            initRetrofitRequest(Constants.TeamXAPIUrl, "getDependencyList", jsonStr, 32, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 协作任务添加依赖关系
     */

    public void addDependency(long groupId, long userId, long taskMId, long subTaskId, String subtaskUuid, int type, int pre_next, List<SubTask> subTasks, long subtaskTplId) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("groupId", groupId);
            jsonObject.put("type", type);
            if (type == 2) {
                jsonObject.put("subtaskTplId", subtaskTplId);
            } else {
                jsonObject.put("subtaskTplId", subtaskTplId);
            }
            jsonObject.put("dependencyType", pre_next);
            jsonObject.put("subTaskId", subTaskId);
            jsonObject.put("subtaskUuid", subtaskUuid);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            JSONArray jsonArray = new JSONArray();
            // Each linked subtask goes into `taskInfos` by id and uuid. An empty list sends an
            // empty array.
            for (int i = 0; i < subTasks.size(); i++) {
                SubTask subTask = subTasks.get(i);
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("subtaskId", subTask.getSubtaskId());
                jsonObject1.put("subtaskUuid", subTask.getSubtaskUuid());
                jsonArray.put(jsonObject1);
            }
            jsonObject.put("taskInfos", jsonArray);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "addDependency jsonStr=" + jsonStr);
            // With reqType 31, the reply reaches `addDependency_res`.
            initRetrofitRequest(Constants.TeamXAPIUrl, "addDependency", jsonStr, 31, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 修改协作任务子任务负责人
     */

    public void modifySubTaskAssignee(long groupId, long userId, long taskMId, long subTaskId, Map<String, SchoolContact> assigneeList) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("taskMId", taskMId);
            jsonObject.put("groupId", groupId);
            jsonObject.put("subTaskId", subTaskId);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);

            JSONArray assignee = new JSONArray();
            // Only the map's values are used. The keys are ignored, and each contact's user id is
            // sent as a number.
            Iterator keys = assigneeList.keySet().iterator();
            while (keys.hasNext()) {
                try {
                    String key = (String) keys.next();
                    SchoolContact schoolContact = assigneeList.get(key);
                    try {
                        // A user id that is not numeric is skipped, and the rest of the list is
                        // still sent.
                        assignee.put(Long.parseLong(schoolContact.getUserId()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            jsonObject.put("subtaskAssgineeIds", assignee);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "modifySubTaskAssignee jsonStr=" + jsonStr);
            // The whole assignee list replaces the old one in a single request, with the reply
            // sent to `modifySubTaskAssignee_res`.
            initRetrofitRequest(Constants.TeamXAPIUrl, "modifySubTaskAssignee", jsonStr, 30, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 协作任务延期
     */

    public void modifyTaskMandSubTaskDueTime(long groupId, long userId, long taskMId, long subTaskId, long dueTime, int modifyType) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("taskMId", taskMId);
            jsonObject.put("groupId", groupId);
            // `subTaskId` is sent only when `modifyType` is 2. Other types change the due time of
            // the task as a whole.
            if (modifyType == 2) {
                jsonObject.put("subTaskId", subTaskId);
            }
            jsonObject.put("dueTime", dueTime);
            jsonObject.put("modifyType", modifyType);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "modifyTaskMandSubTaskDueTime jsonStr=" + jsonStr);
            // The caller supplies `dueTime` and it is forwarded unchanged. The reply goes to
            // `modifyTaskMandSubTaskDueTime_res`.
            initRetrofitRequest(Constants.TeamXAPIUrl, "modifyTaskMandSubTaskDueTime", jsonStr, 29, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 协作任务子任务状态修改
     */

    public void modifySubTaskStatus(long groupId, long userId, long taskMId, long subTaskId, int status) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("taskMId", taskMId);
            jsonObject.put("groupId", groupId);
            jsonObject.put("subTaskId", subTaskId);
            // The caller's `status` goes out as `subTaskStatus`.
            jsonObject.put("subTaskStatus", status);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "modifySubTaskStatus jsonStr=" + jsonStr);
            initRetrofitRequest(Constants.TeamXAPIUrl, "modifySubTaskStatus", jsonStr, 28, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 协作任务历史查询接口
     */

    public void getTaskMAndSubtaskHistory(long groupId, long userId, long id, int type, int pageIndex, int pageSize) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            // `type` goes out as `historyType`, and `id` is sent as given. Paging uses `pageIndex`
            // and `pageSize`.
            jsonObject.put("id", id);
            jsonObject.put("groupId", groupId);
            jsonObject.put("historyType", type);
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "createSubTasks jsonStr=" + jsonStr);
            initRetrofitRequest(Constants.TeamXAPIUrl, "getTaskMAndSubtaskHistory", jsonStr, 27, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建协作任务子任务
     */
    public void createSubTasks(long userId, long taskMId, long groupId, SubTask subTask) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("taskMId", taskMId);
            jsonObject.put("groupId", groupId);
            JSONObject subTaskJson = new JSONObject();
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            // An empty uuid is filled in on the caller's own SubTask object, so the caller sees
            // the generated uuid after this call.
            if (subTask.getSubtaskUuid().equals("")) {
                subTask.setSubtaskUuid(UUIDUtils.getUUID());
            }
            subTaskJson.put("subtaskUuid", subTask.getSubtaskUuid());
            subTaskJson.put("subtaskName", subTask.getSubtaskName());
            subTaskJson.put("subtaskSqe", subTask.getSubtaskSqe());
            subTaskJson.put("dueTime", subTask.getDueTime());
            // The subtask's own type and template are sent only when it has a template and type 0.
            // For example, type 0 with template 12 sends (0, 12), type 0 with template 0 sends (1,
            // 0), and type 2 with template 12 sends (1, 0).
            if (subTask.getReportTplId() != 0
                    && subTask.getSubtaskType() == 0) {
                subTaskJson.put("subtaskType", subTask.getSubtaskType());
                subTaskJson.put("reportTplId", subTask.getReportTplId());
            } else {
                subTaskJson.put("subtaskType", 1);
                subTaskJson.put("reportTplId", 0);
            }
            JSONArray assignee = new JSONArray();
            List<SchoolContact> selectedUserList = subTask.getAssignedUsers();
            for (int j = 0; j < selectedUserList.size(); j++) {
                // A non-numeric user id throws NumberFormatException. That is not a JSONException,
                // so it escapes this method and nothing is sent.
                assignee.put(Long.parseLong(selectedUserList.get(j).getUserId()));
            }
            subTaskJson.put("subtaskAssgineeIds", assignee);

            JSONArray jsonArray1 = new JSONArray();
            // The dependencies go out under `pretask` and `nexttask` here, while the template and
            // start requests use `preSubtaskUuids` and `nextSubtaskUuids`.
            for (int i = 0; i < subTask.getPreSubTasks().size(); i++) {
                jsonArray1.put(subTask.getPreSubTasks().get(i).getSubtaskUuid());
            }

            subTaskJson.put("pretask", jsonArray1);

            JSONArray jsonArray2 = new JSONArray();
            for (int i = 0; i < subTask.getNextSubTasks().size(); i++) {
                jsonArray2.put(subTask.getNextSubTasks().get(i).getSubtaskUuid());
            }
            subTaskJson.put("nexttask", jsonArray2);

            jsonObject.put("subtask", subTaskJson);

            String jsonStr = jsonObject.toString();
            Logger.info("devtrace", "createSubTasks jsonStr=" + jsonStr);
            // With reqType 26, the reply reaches `createSubTasks_res`.
            initRetrofitRequest(Constants.TeamXAPIUrl, "createSubTasks", jsonStr, 26, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits a report text for one subtask to `submitTaskReport`. The reply reaches
     * `reportSubtask_res` together with groupId.
     */
    public void reportSubtask(long groupId, long userId, long taskMId, long subtaskId, String reportContent) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("taskMId", taskMId);
            jsonObject.put("subtaskId", subtaskId);
            jsonObject.put("reportContent", reportContent);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            initRetrofitRequest(Constants.TeamXAPIUrl, "submitTaskReport", jsonStr, 20, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a task through `modifyTaskMStatus` with the caller's closing `info`. The reply reaches
     * `endTaskM_res` with groupId.
     */
    public void endTaskM(long groupId, long userId, long taskMId, String info) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("taskMId", taskMId);
            // The status is fixed at 2. This method only ever sends that one status change.
            jsonObject.put("status", 2);
            jsonObject.put("info", info);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            initRetrofitRequest(Constants.TeamXAPIUrl, "modifyTaskMStatus", jsonStr, 19, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for one page of completed tasks for a user in a group.
     */
    public void getCompletedtaskMList(long groupId, long userId, int pageIndex, int pageSize) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            initRetrofitRequest(Constants.TeamXAPIUrl, "getCompletedtaskMList", jsonStr, 18, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getSubtaskReportDetail(long subTaskId, long groupId) {

        try {

            JSONObject jsonObject = new JSONObject();
            // The user id comes from the session here, and the id passed to the listener is 0, not
            // groupId.
            jsonObject.put("userId", Constants.shortNum);
            jsonObject.put("groupId", groupId);
            jsonObject.put("subTaskId", subTaskId);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            initRetrofitRequest(Constants.TeamXAPIUrl, "getSubtaskReportDetail", jsonStr, 17, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the subtasks of a running task.
     */
    public void getSubTaskList(long groupId, long userId, long taskMTplId) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            // The parameter named `taskMTplId` goes out under the key `taskMId`.
            jsonObject.put("taskMId", taskMTplId);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            initRetrofitRequest(Constants.TeamXAPIUrl, "getSubTaskList", jsonStr, 16, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for one subtask's details. With reqType 22, the reply reaches `getSubtaskDetail_res`
     * with groupId.
     */
    public void getSubtaskDetail(long groupId, long userId, long subtaskId) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("subtaskId", subtaskId);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            initRetrofitRequest(Constants.TeamXAPIUrl, "getSubTaskDetail", jsonStr, 22, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one task template by its `taskMTplId`.
     */
    public void removeTaskMTpl(long groupId, long userId, long taskMTplId) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("taskMTplId", taskMTplId);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            initRetrofitRequest(Constants.TeamXAPIUrl, "removeTaskMTpl", jsonStr, 14, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the full edited template to `modifyTaskMTpl`, with every subtask and its links.
     * Subtasks without a uuid get one generated on the caller's object.
     */
    public void modifyCollaborateTaskTpl(long groupId, long userId, long taskMTplId, String taskMTplName, List<SubTask> subTaskList) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("taskMTplId", taskMTplId);
            jsonObject.put("taskMTplName", taskMTplName);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < subTaskList.size(); i++) {
                SubTask subTask = subTaskList.get(i);
                JSONObject jsonObject1 = new JSONObject();
                // Generating the uuid here, before the links are serialised, lets other subtasks
                // refer to this one. A subtask added later in the editor still has a stable uuid.
                if (subTask.getSubtaskUuid().equals("")) {
                    subTask.setSubtaskUuid(UUIDUtils.getUUID());
                }
                jsonObject1.put("subtaskUuid", subTask.getSubtaskUuid());
                jsonObject1.put("subtaskName", subTask.getSubtaskName());
                jsonObject1.put("subtaskSqe", subTask.getSubtaskSqe());
                // The same type and template rule as in `createSubTasks`: the own values are sent
                // only for type 0 with a non-zero template.
                if (subTask.getReportTplId() != 0
                        && subTask.getSubtaskType() == 0) {
                    jsonObject1.put("subtaskType", subTask.getSubtaskType());
                    jsonObject1.put("reportTplId", subTask.getReportTplId());
                } else {
                    jsonObject1.put("subtaskType", 1);
                    jsonObject1.put("reportTplId", 0);
                }
                JSONArray assignee = new JSONArray();
                List<SchoolContact> selectedUserList = subTask.getAssignedUsers();
                for (int j = 0; j < selectedUserList.size(); j++) {
                    assignee.put(Long.parseLong(selectedUserList.get(j).getUserId()));
                }
                jsonObject1.put("subtaskAssgineeIds", assignee);
                JSONArray jsonArray1 = new JSONArray();
                for (int j = 0; j < subTask.getPreSubTasks().size(); j++) {
                    jsonArray1.put(subTask.getPreSubTasks().get(j).getSubtaskUuid());
                }
                jsonObject1.put("preSubtaskUuids", jsonArray1);
                JSONArray jsonArray2 = new JSONArray();
                for (int j = 0; j < subTask.getNextSubTasks().size(); j++) {
                    jsonArray2.put(subTask.getNextSubTasks().get(j).getSubtaskUuid());
                }
                jsonObject1.put("nextSubtaskUuids", jsonArray2);
                jsonArray.put(jsonObject1);
            }
            jsonObject.put("subtasks", jsonArray);
            String jsonStr = jsonObject.toString();
            // A non-numeric assignee id throws NumberFormatException out of this method, since
            // only JSONException is caught.
            initRetrofitRequest(Constants.TeamXAPIUrl, "modifyTaskMTpl", jsonStr, 13, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a task template from the given subtasks. Each subtask is sent with its current uuid,
     * and no uuid is generated, so an empty one goes out as "".
     */
    public void createCollaborateTaskTpl(long groupId, long userId, String taskMTplName, List<SubTask> subTaskList) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("taskMTplName", taskMTplName);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < subTaskList.size(); i++) {
                SubTask subTask = subTaskList.get(i);
                JSONObject jsonObject1 = new JSONObject();
                // The pre and next links refer to these uuids, so every linked subtask must
                // already carry one for the links to resolve on the server.
                jsonObject1.put("subtaskUuid", subTask.getSubtaskUuid());
                jsonObject1.put("subtaskName", subTask.getSubtaskName());
                jsonObject1.put("subtaskSqe", subTask.getSubtaskSqe());
                if (subTask.getReportTplId() != 0
                        && subTask.getSubtaskType() == 0) {
                    jsonObject1.put("subtaskType", subTask.getSubtaskType());
                    jsonObject1.put("reportTplId", subTask.getReportTplId());
                } else {
                    jsonObject1.put("subtaskType", 1);
                    jsonObject1.put("reportTplId", 0);
                }
                JSONArray assignee = new JSONArray();
                List<SchoolContact> selectedUserList = subTask.getAssignedUsers();
                for (int j = 0; j < selectedUserList.size(); j++) {
                    assignee.put(Long.parseLong(selectedUserList.get(j).getUserId()));
                }
                jsonObject1.put("subtaskAssgineeIds", assignee);
                JSONArray jsonArray1 = new JSONArray();
                for (int j = 0; j < subTask.getPreSubTasks().size(); j++) {
                    jsonArray1.put(subTask.getPreSubTasks().get(j).getSubtaskUuid());
                }
                jsonObject1.put("preSubtaskUuids", jsonArray1);
                JSONArray jsonArray2 = new JSONArray();
                for (int j = 0; j < subTask.getNextSubTasks().size(); j++) {
                    jsonArray2.put(subTask.getNextSubTasks().get(j).getSubtaskUuid());
                }
                jsonObject1.put("nextSubtaskUuids", jsonArray2);
                jsonArray.put(jsonObject1);
            }
            jsonObject.put("subtasks", jsonArray);

            String jsonStr = jsonObject.toString();
            // With reqType 12, the reply reaches `createCollaborateTaskTpl_res` with groupId.
            initRetrofitRequest(Constants.TeamXAPIUrl, "createTaskMTpl", jsonStr, 12, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for one subtask of a template by `subtaskId`.
     */
    public void getTaskMTplSubtaskDetail(long groupId, long userId, long subTaskId) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("subtaskId", subTaskId);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            initRetrofitRequest(Constants.TeamXAPIUrl, "getTaskMTplSubtaskDetail", jsonStr, 11, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for all subtasks of a task template.
     */
    public void getTaskMTplSubtasks(long groupId, long userId, long taskMId) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            // The parameter named `taskMId` goes out under the key `taskMTplId`.
            jsonObject.put("taskMTplId", taskMId);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            initRetrofitRequest(Constants.TeamXAPIUrl, "getTaskMTplSubtasks", jsonStr, 10, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the task templates of a group. The reply goes to `getTaskMTpls_res` with groupId.
     */
    public void getTaskMTpls(long groupId, long userId) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            initRetrofitRequest(Constants.TeamXAPIUrl, "getTaskMTpls", jsonStr, 8, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for one subtask template's detail.
     */
    public void getSubtaskTplDetail(long groupId, long userId, int sourceType, long subtaskTplId) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("subtaskTplType", sourceType);
            // `sourceType` is sent as `subtaskTplType` and `subtaskTplId` as `reportTplId`.
            jsonObject.put("reportTplId", subtaskTplId);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            initRetrofitRequest(Constants.TeamXAPIUrl, "getSubtaskTplDetail", jsonStr, 7, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists subtask templates, always asking for template type 0.
     */
    public void getSubtaskTpls(long groupId, long userId) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("subtaskTplType", 0);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            initRetrofitRequest(Constants.TeamXAPIUrl, "getSubtaskTpls", jsonStr, 6, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new task from the given subtasks. Every client-side uuid is swapped for a freshly
     * generated one, so a template can be started many times without reusing ids. The links
     * between subtasks are rewritten to match the new uuids.
     */
    public void startTaskM(long groupId, long userId, String taskMName, long dueTime, List<SubTask> subTaskList, String taskInfo) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("taskMName", taskMName);
            jsonObject.put("startInfo", taskInfo);
            jsonObject.put("dueTime", dueTime);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);

            JSONArray jsonArray = new JSONArray();
            // Maps each old uuid to its new one, so every reference to the same subtask gets the
            // same new uuid. For example, if A links next to B and B links pre to A, both links
            // resolve to the two uuids generated on first sight.
            Map<String, String> uuidList = new HashMap<>();
            for (int i = 0; i < subTaskList.size(); i++) {
                SubTask subTask = subTaskList.get(i);
                JSONObject jsonObject1 = new JSONObject();
                // The key is built with "" + uuid, so a null uuid becomes the key "null". Every
                // subtask with a null uuid therefore shares one generated uuid.
                if (uuidList.get("" + subTask.getSubtaskUuid()) == null) {
                    uuidList.put("" + subTask.getSubtaskUuid(), UUIDUtils.getUUID());
                }
                jsonObject1.put("subtaskUuid", uuidList.get("" + subTask.getSubtaskUuid()));
                jsonObject1.put("subtaskName", subTask.getSubtaskName());
                if (subTask.getReportTplId() != 0
                        && subTask.getSubtaskType() == 0) {
                    jsonObject1.put("subtaskType", subTask.getSubtaskType());
                    jsonObject1.put("reportTplId", subTask.getReportTplId());
                } else {
                    jsonObject1.put("subtaskType", 1);
                    jsonObject1.put("reportTplId", 0);
                }
                jsonObject1.put("subtaskSqe", subTask.getSubtaskSqe());
                jsonObject1.put("dueTime", subTask.getDueTime());
                JSONArray assignee = new JSONArray();
                List<SchoolContact> selectedUserList = subTask.getAssignedUsers();
                for (int j = 0; j < selectedUserList.size(); j++) {
                    assignee.put(Long.parseLong(selectedUserList.get(j).getUserId()));
                }
                jsonObject1.put("subtaskAssgineeIds", assignee);
                JSONArray jsonArray1 = new JSONArray();
                for (int j = 0; j < subTask.getPreSubTasks().size(); j++) {
                    // A linked subtask may appear here before its own entry in the list, so it is
                    // given its new uuid on first reference. Its own entry later reuses that uuid.
                    if (uuidList.get("" + subTask.getPreSubTasks().get(j).getSubtaskUuid()) == null) {
                        uuidList.put("" + subTask.getPreSubTasks().get(j).getSubtaskUuid(), UUIDUtils.getUUID());
                    }
                    jsonArray1.put(uuidList.get("" + subTask.getPreSubTasks().get(j).getSubtaskUuid()));
                }
                jsonObject1.put("preSubtaskUuids", jsonArray1);
                JSONArray jsonArray2 = new JSONArray();
                for (int j = 0; j < subTask.getNextSubTasks().size(); j++) {
                    if (uuidList.get("" + subTask.getNextSubTasks().get(j).getSubtaskUuid()) == null) {
                        uuidList.put("" + subTask.getNextSubTasks().get(j).getSubtaskUuid(), UUIDUtils.getUUID());
                    }
                    jsonArray2.put(uuidList.get("" + subTask.getNextSubTasks().get(j).getSubtaskUuid()));
                }
                jsonObject1.put("nextSubtaskUuids", jsonArray2);
                jsonArray.put(jsonObject1);
            }
            jsonObject.put("subtasks", jsonArray);
            String jsonStr = jsonObject.toString();
            // Sent to `startTaskM` with reqType 5, and the reply reaches `startTaskM_res` with
            // groupId.
            initRetrofitRequest(Constants.TeamXAPIUrl, "startTaskM", jsonStr, 5, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the tasks assigned to a user, filtered by `status`. The endpoint is named
     * `getSubTasksAssignedToUser`.
     */
    public void getCollaborateTasksAssginToUser(long groupId, long userId, int status) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("status", status);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            initRetrofitRequest(Constants.TeamXAPIUrl, "getSubTasksAssignedToUser", jsonStr, 3, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the ongoing tasks, with the caller's `filterType` forwarded unchanged.
     */
    public void getOngoingTaskMList(long groupId, long userId, int filterType) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("filterType", filterType);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            initRetrofitRequest(Constants.TeamXAPIUrl, "getOngoingTaskMList", jsonStr, 2, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取协作任务个数
     */
    public void getToDoTaskNums(long groupId, long userId) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("source", Constants.clientType);
            String jsonStr = jsonObject.toString();
            // With reqType 1, the reply reaches `getToDoTaskNums_res` with groupId.
            initRetrofitRequest(Constants.TeamXAPIUrl, "getToDoTaskNums", jsonStr, 1, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the same endpoint name as `getToDoTaskNums`, but under the assessment base URL and
     * with reqType 36. `source` is hard-coded to 2 instead of using `clientType`.
     */
    public void getAssessToDoNums(long groupId, long userId, int type) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            jsonObject.put("userId", userId);
            jsonObject.put("source", 2);
            jsonObject.put("token", Constants.online_token);
            jsonObject.put("assessmentType", type);
            String jsonStr = jsonObject.toString();
            initRetrofitRequest(Constants.assessAPIUrl, "getToDoTaskNums", jsonStr, 36, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the device's current UTC offset in whole hours as text. Daylight saving is included,
     * since the offset is taken for the current moment.
     */
    public String getGmtTimeZone() {
        int zoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        // Integer division truncates toward zero. For example, an offset of 28,800,000 ms gives
        // "8", 19,800,000 ms (+5:30) gives "5", and -12,600,000 ms (-3:30) gives "-3".
        String timeZone = String.valueOf(zoneOffset / (60 * 60 * 1000));
        //根据zoneOffset的数值计算出时区，
        return timeZone;
    }

    /**
     * 上传新创建的文档
     */
    public void uploadDocFile(FileNode fileNode) {
        try {
            // When the base URL is unset, only the single-argument `requestFailed(0)` is called.
            // The `(id, reqType)` variant is not called on this path.
            if (Constants.api_service_main_url != null && !Constants.api_service_main_url.equals("")) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("categoryId", fileNode.getCategoryId());
                // The node's path is what goes out as `fileUuid`. The `list` array always holds
                // exactly this one document.
                jsonObject1.put("fileUuid", fileNode.getPath());
                jsonObject1.put("docName", fileNode.getDocName());

                jsonArray.put(jsonObject1);
                jsonObject.put("list", jsonArray);
                String jsonStr = jsonObject.toString();
                // Uses the header variant, so the user id, token and device type travel as headers
                // and the body holds only the document list. The reply reaches `docUploadRes`.
                initRetrofitRequestByHeaderParams(Constants.api_service_main_url + "/ecomm-biz-http/icontrol/http/safety/resource/v1.0/", "addDocAutoPublish", jsonStr, 50, 0);
            } else {
                if (httpDataResListener != null) {
                    httpDataResListener.requestFailed(0);
                }
            }
        } catch (Exception e) {
            if (httpDataResListener != null) {
                httpDataResListener.requestFailed(0);
            }
            e.printStackTrace();
        }
    }

    /**
     * 删除新创建的文档
     */
    public void deleteDocFile(List<FileNode> fileNodeList) {
        try {
            // This method checks and uses `map_api_main_url`, while the upload uses
            // `api_service_main_url`.
            if (Constants.map_api_main_url != null && !Constants.map_api_main_url.equals("")) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("token", Constants.online_token);
                jsonObject.put("userId", Constants.shortNum);
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < fileNodeList.size(); i++) {
                    FileNode fileNode = fileNodeList.get(i);
                    jsonArray.put(fileNode.getDocId());
                    // `categoryId` is overwritten on each pass, so the last node's category is
                    // sent. An empty list sends no `categoryId` and an empty `docIdList`.
                    jsonObject.put("categoryId", fileNode.getCategoryId());
                }
                jsonObject.put("docIdList", jsonArray);
                String jsonStr = jsonObject.toString();
                Logger.info("HTTPAPIUtils", "deleteDocFile=" + jsonStr);
                // Uses the plain dispatcher, so the token and user id travel in the body. reqType
                // 51 routes the reply to `docDeleteRes`.
                initRetrofitRequest(Constants.map_api_main_url + "/ecomm-biz-http/icontrol/http/safety/resource/v1.0/", "deleteDoc", jsonStr, 51, 0);
            } else {
                if (httpDataResListener != null) {
                    httpDataResListener.requestFailed(0);
                }
            }
        } catch (Exception e) {
            if (httpDataResListener != null) {
                httpDataResListener.requestFailed(0);
            }
            e.printStackTrace();
        }
    }

    /**
     * 带请求头参数的请求
     */
    public void initRetrofitRequestByHeaderParams(String apiUrl, String requestName, String jsonParams, int reqType, long id) {
        // Works like the instance dispatcher, except that the session identity goes into request
        // headers and only reqTypes 50 and 51 are routed. Any other reqType has its reply logged
        // and no listener method called.
        if (reqType != 40) {
            DebugLog.log("nettrace", "Retrofit apiUrl=" + apiUrl + " requestName=" + requestName + " requestJson=" + jsonParams);
        }
        if (apiUrl == null || apiUrl.equals("")) {
            if (httpDataResListener != null) {
                httpDataResListener.requestFailed(id, reqType);
                httpDataResListener.requestFailed(id);
            }
            return;
        }
        try {
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS).build();
            retrofitBuilder.baseUrl(apiUrl);
            retrofitBuilder.client(client).build();
            HttpAPIUtils.GetJSONDataForPost data_send = retrofitBuilder.build().create(HttpAPIUtils.GetJSONDataForPost.class);
            // The headers are filled in this order: `userId`, `token`, `deviceType` as integer
            // text, and `source` fixed at "1".
            retrofit2.Call<ResponseBody> repos = data_send.getResJsonAddHeaderParams(requestName, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonParams), Constants.shortNum + "", Constants.online_token, (int) Constants.clientType + "", "1");
            repos.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    try {

                        String resultJson = response.body().string();
                        Logger.info("devtrace", "Retrofit requestName=" + requestName + "resultJson=" + resultJson);

                        // A non-2xx status leaves the body null, so the read above throws and the
                        // catch reports a failure instead of calling these methods.
                        if (reqType == 50) {
                            httpDataResListener.docUploadRes(resultJson);
                        } else if (reqType == 51) {
                            httpDataResListener.docDeleteRes(resultJson);
                        }
                    } catch (Exception e) {
                        try {
                            DebugLog.log("devtrace", "resultJson error=" + e.toString() + "reqType=" + reqType);
                            httpDataResListener.requestFailed(id, reqType);
                            httpDataResListener.requestFailed(id);
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                    Logger.info("nettrace", "Retrofit failed requestName=" + requestName + "apiurl=" + apiUrl);
                    if (t != null) {
                        try {
                            if (t.getMessage() != null) {
                                DebugLog.log("nettrace", "Retrofit failed apiUrl=" + apiUrl + " error=" + t.getMessage());
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                    }
                    // Transport failures notify both `requestFailed` variants, as in the plain
                    // dispatcher.
                    if (httpDataResListener != null) {
                        httpDataResListener.requestFailed(id, reqType);
                        httpDataResListener.requestFailed(id);
                    }
                }
            });
        } catch (Exception e) {
            DebugLog.log("nettrace", "Retrofit error requestName=" + requestName + "apiUrl=" + apiUrl + "e=" + e.toString());
            if (httpDataResListener != null) {
                httpDataResListener.requestFailed(id, reqType);
                httpDataResListener.requestFailed(id);
            }
            e.printStackTrace();
        }
    }


}
