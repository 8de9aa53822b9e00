/*
 * Receives geofence broadcasts from Google Play services and reports to the server, through
 * HttpAPIUtils.geofencingMsgSendReq, which stored buildings the device has entered (index 1) or
 * left (index 2). The building list is a JSON document stored under "geofences" in the
 * "GEO_REGISTER_DATA" preferences. onReceive first copies server settings into Constants, then
 * reports the buildings named by the triggering fences, and then calls initMyGeoBuildings, which
 * tags every stored building by its distance from one position and reports the whole list again.
 * When a request fails, saveGeoData merges the records into a pending JSON list under
 * "geoEntryOrExitData" in the same preferences, and removeGeoData deletes entries from that list.
 * showNotification shows a message as a toast and as a high-priority notification.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.jalsatec.alarm.myservice.NotificationChannelFactory;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.maps.android.SphericalUtil;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.LocationInfo;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.DebugLog;
import logging.Logger;

/**
 * Holds no per-instance state: each broadcast rebuilds its data from SharedPreferences, and the
 * static helpers work through MyApplication.getInstance() instead of a caller-supplied Context.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    static final String TAG = "GeofenceBroadcastReceiver";
    public static final String GEOFENCE_MSG_ACTION = "com.jalsatec.geofencing.msg.receiver";
    /**
     * Fixed id passed to notify, so each notification from showNotification replaces the one
     * posted before it rather than stacking.
     */
    public static int NOTIFICATION_ID = 5;

    /**
     * Deletes the given buildings from the pending list. It reads the stored JSON array into a map
     * keyed by building_uuid, removes each region found in returnLocList, and writes the rest
     * back. Only the uuid and the type survive the round trip. Any parse or write error is
     * printed, and because commit comes last, the stored value then stays as it was.
     */
    public static void removeGeoData(List<LocationInfo> returnLocList) {
        try {
            Context context = MyApplication.getInstance();
            SharedPreferences preferences = context.getSharedPreferences("GEO_REGISTER_DATA", Context.MODE_PRIVATE);
            // An empty default means nothing has been stored yet. The map then starts empty, and
            // the method still writes an empty array "[]".
            String geoEntryOrExitData = preferences.getString("geoEntryOrExitData", "");

            // Keyed by building uuid, so duplicate uuids in the stored array collapse to the last
            // one read.
            Map<String, LocationInfo> beaconsMap = new HashMap<>();
            if (!geoEntryOrExitData.equals("")) {
                JSONArray array = new JSONArray(geoEntryOrExitData);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String B_uuid = jsonObject.getString("building_uuid");
                    int type = jsonObject.getInt("type");
                    LocationInfo info = new LocationInfo();
                    info.setRegion(B_uuid);
                    info.setIndex(type);

                    beaconsMap.put(B_uuid, info);
                }
            }
            // Regions not present in the map are skipped, because removing an absent key leaves
            // the map unchanged.
            for (int i = 0; i < returnLocList.size(); i++) {
                beaconsMap.remove(returnLocList.get(i).getRegion());
            }
            SharedPreferences.Editor editor = preferences.edit();
            Iterator<String> keys = beaconsMap.keySet().iterator();
            JSONArray array = new JSONArray();
            // HashMap iteration order is unspecified, so the rewritten array may not keep the
            // order it was stored in.
            while (keys.hasNext()) {
                String key = keys.next();
                LocationInfo info = beaconsMap.get(key);

                JSONObject jsonObject = new JSONObject();
                String B_uuid = info.getRegion();
                int type = info.getIndex();
                jsonObject.put("building_uuid", B_uuid);
                jsonObject.put("type", type);
                array.put(jsonObject);
            }

            DebugLog.log(TAG, "removeGeoEntryOrExitData geoEntryOrExitData=" + array.toString());
            editor.putString("geoEntryOrExitData", array.toString());
            // commit writes synchronously, so the reduced list is persisted before the method
            // returns, unless commit reports failure.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the given records into the pending list and keeps one entry per building. Existing
     * entries are loaded into a map keyed by uuid, and each input record is put over them.
     * Example: stored [{A,1}] and input [{A,2},{B,1}] give A with type 2 and B with type 1. Only
     * region and index are copied into fresh LocationInfo objects, so a record's coordinates, name
     * and radius are not stored. Errors are printed and leave the stored value as it was.
     */
    public static void saveGeoData(List<LocationInfo> returnLocList) {
        try {
            Context context = MyApplication.getInstance();
            SharedPreferences preferences = context.getSharedPreferences("GEO_REGISTER_DATA", Context.MODE_PRIVATE);
            String geoEntryOrExitData = preferences.getString("geoEntryOrExitData", "");

            Map<String, LocationInfo> beaconsMap = new HashMap<>();
            if (!geoEntryOrExitData.equals("")) {
                JSONArray array = new JSONArray(geoEntryOrExitData);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String B_uuid = jsonObject.getString("building_uuid");
                    int type = jsonObject.getInt("type");
                    LocationInfo info = new LocationInfo();
                    info.setRegion(B_uuid);
                    info.setIndex(type);

                    beaconsMap.put(B_uuid, info);
                }
            }

            // Input records are applied after the stored ones, so a newer type overrides an older
            // one for the same building.
            for (int i = 0; i < returnLocList.size(); i++) {
                LocationInfo info = returnLocList.get(i);
                String B_uuid = info.getRegion();
                int type = info.getIndex();
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setRegion(B_uuid);
                locationInfo.setIndex(type);
                // put replaces any earlier entry with the same uuid, including one from earlier in
                // this same input list, so the last record for a uuid wins.
                beaconsMap.put(B_uuid, locationInfo);
            }

            SharedPreferences.Editor editor = preferences.edit();
            Iterator<String> keys = beaconsMap.keySet().iterator();
            JSONArray array = new JSONArray();
            while (keys.hasNext()) {
                String key = keys.next();
                LocationInfo info = beaconsMap.get(key);

                JSONObject jsonObject = new JSONObject();
                String B_uuid = info.getRegion();
                int type = info.getIndex();
                jsonObject.put("building_uuid", B_uuid);
                jsonObject.put("type", type);
                array.put(jsonObject);
            }

            DebugLog.log(TAG, "saveGeoEntryOrExitData geoEntryOrExitData=" + array.toString());

            editor.putString("geoEntryOrExitData", array.toString());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows message twice: as a short toast, and as a notification whose tap opens LoginActivity
     * with extras flag=1 and isClickOfflineMsg=true. The toast sits in its own try/catch so that a
     * toast failure still lets the notification be posted. The system service comes from the
     * application instance, while the title and the toast use the passed context.
     */
    public void showNotification(Context context, final String message) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        NotificationManager notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Notification channels exist only from Android O. The channel id must match the one given
        // to the builder below, or the notification will not appear on O and later.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.O) {
            String channelId = "new_offline_panic_sound";
            // Calling createNotificationChannel again with an existing id does not change that
            // channel's importance, so a later change to IMPORTANCE_HIGH here reaches only devices
            // that lack the channel.
            NotificationChannel notificationChannel = NotificationChannelFactory.createChannel(channelId, "JalsaTec", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }


        // The tap target carries the extras a LoginActivity can read to tell that it was opened
        // from this notification.
        Intent intent = new Intent(context,
                com.zallania.android.mobile_emergency.app.activity.LoginActivity.class);
        intent.putExtra("flag", 1);
        intent.putExtra("isClickOfflineMsg", true);
        long when = System.currentTimeMillis();
        // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already at the top of its task and
        // delivers the intent through onNewIntent, instead of stacking a second instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 1 keeps this PendingIntent apart from the full-screen one below, which uses
        // 2. FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getInstance().getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE);


        // Same channel id as the one created above. On versions before O the id is ignored.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getInstance().getApplicationContext(), "new_offline_panic_sound");
        builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
        builder.setContentTitle(context.getResources().getString(com.binioter.guideview.R.string.app_name));
        builder.setContentText(message);
        builder.setTicker(message);
        // Timestamp shown on the notification, taken when the intent was built.
        builder.setWhen(when);
        builder.setAutoCancel(true);

        Logger.log("testuser", "Build.VERSION.SDK_INT=" + currentapiVersion);

        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        // Priority and public visibility govern heads-up and lock-screen display before Android O.
        // From O on, the channel's importance decides.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setCategory(Notification.CATEGORY_MESSAGE);


        // ARGB opaque green, with the LED 800 ms on and 800 ms off. Lights are set per
        // notification only before Android O.
        builder.setLights(0xff00ff00, 800, 800);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setContentIntent(pendingIntent);


        // Explicit broadcast to NotificationReceiver with its own action string, fired when the
        // user dismisses the notification.
        Intent delIntent = new Intent("com.zallania.jalsatec.broadcastreceiver.NotificationReceiver.delete", null, MyApplication.getInstance().getApplicationContext(), NotificationReceiver.class);
        PendingIntent delPendingIntent = PendingIntent.getBroadcast(context, 0, delIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setDeleteIntent(delPendingIntent);

        // The second argument, true, marks the full-screen intent as high priority. Request code 2
        // keeps it distinct from the content intent.
        builder.setFullScreenIntent(PendingIntent.getActivity(MyApplication.getInstance().getApplicationContext(), 2, new Intent(), PendingIntent.FLAG_IMMUTABLE), true);
        Notification notification = builder.build();
        // Posting with the shared fixed id replaces any earlier notification from this method.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }


    /**
     * Recomputes enter or exit for every stored building from a single position and reports all of
     * them. It uses the event's triggering location when that has non-zero coordinates. Otherwise,
     * if fine-location permission is granted, it asks the fused provider for the last known
     * location and does the same work in the success callback. Without permission, or without a
     * usable fix, nothing is sent. Exceptions are printed and never reach onReceive.
     */
    public void initMyGeoBuildings(GeofencingEvent intent) {
        try {
            DebugLog.log(TAG, "initMyGeoBuildings1");
            Location triggeringLocation = intent.getTriggeringLocation();
            // A null location or a zero longitude falls through to the else branch, which tries
            // the last known location.
            if (triggeringLocation != null && triggeringLocation.getLongitude() != 0 && triggeringLocation.getLongitude() != 0) {
                DebugLog.log(TAG, "initMyGeoBuildings1 triggeringLocation=" + triggeringLocation.getLatitude() + "," + triggeringLocation.getLongitude() + "," + triggeringLocation.getAccuracy() + "," + triggeringLocation.getProvider());
                double latitude = triggeringLocation.getLatitude();
                double longitude = triggeringLocation.getLongitude();
                // A zero coordinate is taken as no fix, and this branch then sends nothing.
                if (latitude != 0 && longitude != 0) {
                    try {
                        SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("GEO_REGISTER_DATA", Context.MODE_PRIVATE);
                        // An empty string makes new JSONObject throw. The catch below absorbs it,
                        // so nothing is sent before geofences have been stored.
                        String dataJson = sharedPreferences.getString("geofences", "");

                        JSONObject jsonObject = new JSONObject(dataJson);
                        // getInt throws when "result" is missing. Any value other than 1 skips the
                        // report.
                        int result_code = jsonObject.getInt("result");
                        if (result_code == 1) {
                            // user_id and user_uuid are optional in the stored document and
                            // default to 0 and the empty string.
                            long user_id = 0L;
                            if (jsonObject.has("user_id"))
                                user_id = jsonObject.getLong("user_id");
                            String user_uuid = "";
                            if (jsonObject.has("user_uuid"))
                                user_uuid = jsonObject.getString("user_uuid");
                            JSONArray geofences = jsonObject.getJSONArray("geofences");
                            List<LocationInfo> locList = new ArrayList<>();
                            // Each entry must have all six fields. One missing or mistyped field
                            // throws and aborts the whole report.
                            for (int i = 0; i < geofences.length(); i++) {
                                JSONObject geoObj = geofences.getJSONObject(i);
                                String building_name = geoObj.getString("building_name");
                                String building_uuid = geoObj.getString("building_uuid");
                                double radius = geoObj.getDouble("radius");
                                double latitude2 = geoObj.getDouble("latitude");
                                double longitude2 = geoObj.getDouble("longitude");
                                long update_time = geoObj.getLong("update_time");


                                LocationInfo locationInfo = new LocationInfo();
                                locationInfo.setCity(building_name);
                                locationInfo.setRegion(building_uuid);
                                // The fence radius is kept in the accuracy field and read back
                                // below as the inside/outside threshold.
                                locationInfo.setAccuracy(radius);
                                locationInfo.setLatitude(latitude2);
                                locationInfo.setLongitude(longitude2);
                                locationInfo.setTimestamp(update_time);
                                locList.add(locationInfo);
                            }

                            // 判断是进入还是出去
                            LatLng center = new LatLng(triggeringLocation.getLatitude(), triggeringLocation.getLongitude());
                            for (int i = 0; i < locList.size(); i++) {
                                LocationInfo info = locList.get(i);
                                LatLng edge = new LatLng(info.getLatitude(), info.getLongitude());

                                // Great-circle distance in meters between the device position and
                                // the building centre.
                                double distance = SphericalUtil.computeDistanceBetween(center, edge);

                                // Example: with a radius of 100, a distance of 80 gives index 1
                                // (inside) and a distance of 120 gives 2 (outside). A distance
                                // exactly equal to the radius counts as inside.
                                if (distance <= info.getAccuracy()) {
                                    info.setIndex(1);
                                } else {
                                    info.setIndex(2);
                                }
                                DebugLog.log(TAG, "initMyGeoBuildings distance=" + distance + " B_UUID=" + info.getRegion() + " type=" + info.getIndex() + " getRadius=" + info.getAccuracy());
                            }

                            // user_id and user_uuid are assigned conditionally, so they are not
                            // effectively final. These copies let the anonymous callback capture
                            // them.
                            long finalUser_id = user_id;
                            String finalUser_uuid = user_uuid;
                            // Sends the full building list with the computed types, not only the
                            // fences that triggered.
                            HttpAPIUtils.geofencingMsgSendReq(finalUser_id, finalUser_uuid, locList, new api.HttpCallback() {

                                @Override
                                public void http_send_res(String Res) {
                                    DebugLog.log(TAG, "initMyGeoBuildings Res data=" + Res);
                                    try {
                                        JSONObject jsonObject = new JSONObject(Res);
                                        int result_code = jsonObject.getInt("result_code");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Lets the base HttpCallback run its own handling after the
                                    // response is logged.
                                    super.http_send_res(Res);
                                }

                                @Override
                                public void requestFailed() {
                                    DebugLog.log(TAG, "initMyGeoBuildings requestFailed");
                                    // kept, and sent again once the app is back online
                                    saveGeoData(locList);
                                    // The base class handling still runs after the list has been
                                    // saved.
                                    super.requestFailed();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Without fine-location permission the method ends here and sends nothing.
                if (ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    DebugLog.log(TAG, "initMyGeoBuildings2");
                    // The provider reads a cached position instead of requesting a new fix.
                    FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(MyApplication.getInstance());
                    fusedLocationProviderClient.getLastLocation();

                    // getLastLocation may complete with null when no recent fix exists, and the
                    // success callback then does nothing.
                    fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            DebugLog.log(TAG, "initMyGeoBuildings onSuccess1");
                            // From here on, the parsing, the distance tagging and the reporting
                            // match the triggering-location branch, centred on the last known
                            // location instead.
                            if (location != null) {
                                double latitude = location.getLatitude();
                                double longitude = location.getLongitude();
                                if (latitude != 0 && longitude != 0) {
                                    try {
                                        SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("GEO_REGISTER_DATA", Context.MODE_PRIVATE);
                                        String dataJson = sharedPreferences.getString("geofences", "");

                                        // Missing or empty stored data throws here and is caught
                                        // below, so no report goes out.
                                        JSONObject jsonObject = new JSONObject(dataJson);
                                        int result_code = jsonObject.getInt("result");
                                        if (result_code == 1) {
                                            long user_id = 0L;
                                            if (jsonObject.has("user_id"))
                                                user_id = jsonObject.getLong("user_id");
                                            String user_uuid = "";
                                            if (jsonObject.has("user_uuid"))
                                                user_uuid = jsonObject.getString("user_uuid");
                                            JSONArray geofences = jsonObject.getJSONArray("geofences");
                                            List<LocationInfo> locList = new ArrayList<>();
                                            for (int i = 0; i < geofences.length(); i++) {
                                                JSONObject geoObj = geofences.getJSONObject(i);
                                                String building_name = geoObj.getString("building_name");
                                                String building_uuid = geoObj.getString("building_uuid");
                                                double radius = geoObj.getDouble("radius");
                                                double latitude2 = geoObj.getDouble("latitude");
                                                double longitude2 = geoObj.getDouble("longitude");
                                                long update_time = geoObj.getLong("update_time");


                                                LocationInfo locationInfo = new LocationInfo();
                                                locationInfo.setCity(building_name);
                                                locationInfo.setRegion(building_uuid);
                                                locationInfo.setAccuracy(radius);
                                                locationInfo.setLatitude(latitude2);
                                                locationInfo.setLongitude(longitude2);
                                                locationInfo.setTimestamp(update_time);
                                                locList.add(locationInfo);
                                            }

                                            // 判断是进入还是出去
                                            LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
                                            for (int i = 0; i < locList.size(); i++) {
                                                LocationInfo info = locList.get(i);
                                                LatLng edge = new LatLng(info.getLatitude(), info.getLongitude());

                                                double distance = SphericalUtil.computeDistanceBetween(center, edge);

                                                // The rule is the same as above: index 1 when the
                                                // distance is at most the stored radius, otherwise
                                                // 2.
                                                if (distance <= info.getAccuracy()) {
                                                    info.setIndex(1);
                                                } else {
                                                    info.setIndex(2);
                                                }
                                                DebugLog.log(TAG, "initMyGeoBuildings distance=" + distance + " B_UUID=" + info.getRegion() + " type=" + info.getIndex() + " getRadius=" + info.getAccuracy());
                                            }

                                            long finalUser_id = user_id;
                                            String finalUser_uuid = user_uuid;
                                            // Runs on the Tasks callback thread, and the request
                                            // carries the same fields as the other branch.
                                            HttpAPIUtils.geofencingMsgSendReq(finalUser_id, finalUser_uuid, locList, new api.HttpCallback() {

                                                @Override
                                                public void http_send_res(String Res) {
                                                    DebugLog.log(TAG, "initMyGeoBuildings Res data=" + Res);
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(Res);
                                                        int result_code = jsonObject.getInt("result_code");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    super.http_send_res(Res);
                                                }

                                                @Override
                                                public void requestFailed() {
                                                    DebugLog.log(TAG, "initMyGeoBuildings requestFailed");
                                                    // A failed request stores every building with its
                                                    // computed type in the pending list through
                                                    // saveGeoData.
                                                    saveGeoData(locList);
                                                    super.requestFailed();
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // A failed location lookup is only logged, and no report is sent.
                            DebugLog.log(TAG, "initMyGeoBuildings onFailure error=" + e.toString());
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for the geofence broadcast. It reloads server settings into Constants, decodes
     * the event, and matches each triggering fence's request id to a stored building tagged 1 for
     * enter or 2 for exit. It then reports that list and finally runs initMyGeoBuildings for a
     * distance-based report of all buildings.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log(TAG, "onReceive action=" + intent.getAction());
        try {
            // Copies the server address and account from "mysettings" into the static Constants
            // fields. The string resource supplies the address when none has been saved.
            SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
            Constants.serverAddr = sharedPreferences.getString("ip", MyApplication.getInstance().getString(R.string.EditAddressActivity_str2));
            Constants.account = sharedPreferences.getString("account", "");

            // URL settings are stored per server: the preferences file name is "register_url_res"
            // followed by the address, so a different address reads a different set. Missing keys
            // become empty strings, or 0 for the frequency.
            sharedPreferences = MyApplication.getInstance().getSharedPreferences("register_url_res" + Constants.serverAddr, Context.MODE_PRIVATE);
            Constants.URL_REGISTER = sharedPreferences.getString("URL_REGISTER", "");
            Constants.URL_FAQ = sharedPreferences.getString("URL_FAQ", "");
            Constants.URL_USERS = sharedPreferences.getString("URL_USERS", "");
            Constants.URL_FEATURES = sharedPreferences.getString("URL_FEATURES", "");
            Constants.URL_TERMS = sharedPreferences.getString("URL_TERMS", "");
            Constants.URL_PRIVACY = sharedPreferences.getString("URL_PRIVACY", "");
            Constants.REQ_NEWS_FREQUENCY = sharedPreferences.getInt("REQ_NEWS_FREQUENCY", 0);
            Constants.URL_FEEDBACK_ATTACHMENT = sharedPreferences.getString("URL_FEEDBACK_ATTACHMENT", "");
            Constants.URL_FORGET_PWD = sharedPreferences.getString("URL_FORGET_PWD", "");
            Constants.URL_SSO_WEB = sharedPreferences.getString("URL_SSO_WEB", "");
            Constants.URL_FEEDBACK_WEB = sharedPreferences.getString("URL_FEEDBACK_WEB", "");
            Constants.OMAS_JSON_INFO = sharedPreferences.getString("OMAS_JSON_INFO", "");
            Constants.welcome_url = sharedPreferences.getString("welcome_url", "");
            Constants.location_service_api = sharedPreferences.getString("location_service_api", "");
            Constants.muster_api = sharedPreferences.getString("muster_api", "");
        } catch (Exception e) {

        }
        // Builds the event from the extras carried by the broadcast intent.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // On error, the status code is turned into a readable name for the log and the broadcast
        // is dropped without any report.
        if (geofencingEvent.hasError()) {
            String errorMessage = GeofenceStatusCodes
                    .getStatusCodeString(geofencingEvent.getErrorCode());
            DebugLog.log(TAG, "onReceive errorMessage=" + errorMessage);
            return;
        } else {
            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            // Test that the reported transition was of interest.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                    geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                // The request ids of these fences are matched against building_uuid below.
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                // Holds every stored building keyed by uuid, each tagged with this event's
                // transition before the triggering fences are picked out.
                Map<String, LocationInfo> beaconsMap = new HashMap<>();

                SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("GEO_REGISTER_DATA", Context.MODE_PRIVATE);
                String registerData = sharedPreferences.getString("geofences", "");

                // Defaults used when the stored data lacks these keys or cannot be read. The
                // report below is still sent with them.
                long user_id = 0L;
                String user_uuid = "";
                List<LocationInfo> locList = new ArrayList<>();

                // With no stored data, or a JSON error while parsing it, locList stays empty, and
                // the request below is still made with that empty list.
                if (registerData != null && !registerData.equals("")) {
                    try {
                        DebugLog.log(TAG, "onReceive registerData=" + registerData);
                        JSONObject jsonObject = new JSONObject(registerData);
                        int result_code = jsonObject.getInt("result");
                        // Any other result value leaves locList empty.
                        if (result_code == 1) {

                            if (jsonObject.has("user_id"))
                                user_id = jsonObject.getLong("user_id");
                            if (jsonObject.has("user_uuid"))
                                user_uuid = jsonObject.getString("user_uuid");
                            JSONArray geofences = jsonObject.getJSONArray("geofences");
                            for (int i = 0; i < geofences.length(); i++) {
                                JSONObject geoObj = geofences.getJSONObject(i);
                                String building_name = geoObj.getString("building_name");
                                String building_uuid = geoObj.getString("building_uuid");
                                double radius = geoObj.getDouble("radius");
                                double latitude = geoObj.getDouble("latitude");
                                double longitude = geoObj.getDouble("longitude");
                                long update_time = geoObj.getLong("update_time");


                                LocationInfo locationInfo = new LocationInfo();
                                locationInfo.setCity(building_name);
                                locationInfo.setRegion(building_uuid);
                                locationInfo.setAccuracy(radius);
                                locationInfo.setLatitude(latitude);
                                locationInfo.setLongitude(longitude);
                                locationInfo.setTimestamp(update_time);
                                // 1 marks enter and 2 marks exit, the same codes that
                                // initMyGeoBuildings derives from distance.
                                if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                                    locationInfo.setIndex(1);
                                } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                                    locationInfo.setIndex(2);
                                }
                                beaconsMap.put(building_uuid, locationInfo);
                            }

                            // Only fences whose request id matches a stored building_uuid are
                            // reported, and unknown ids are only logged. Example: with stored
                            // buildings A, B and C and triggering ids B and X, locList becomes
                            // [B].
                            for (int a = 0; a < triggeringGeofences.size(); a++) {
                                String requestId = triggeringGeofences.get(a).getRequestId();
                                DebugLog.log(TAG, "triggeringGeofences getRequestId=" + requestId);

                                if (beaconsMap.get(requestId) != null) {
                                    LocationInfo info = beaconsMap.get(requestId);
                                    locList.add(info);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // Both branches make the same request with the same callbacks. The transition
                    // already travels in each record's index.
                    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                        HttpAPIUtils.geofencingMsgSendReq(user_id, user_uuid, locList, new api.HttpCallback() {

                            @Override
                            public void http_send_res(String Res) {
                                DebugLog.log(TAG, "geofencingMsgSendRes data=" + Res);
                                try {
                                    JSONObject jsonObject = new JSONObject(Res);
                                    int result_code = jsonObject.getInt("result_code");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                super.http_send_res(Res);
                            }

                            @Override
                            public void requestFailed() {
                                DebugLog.log(TAG, "geofencingMsgSendRes requestFailed");
                                // kept, and sent again once the app is back online
                                saveGeoData(locList);
                                super.requestFailed();
                            }
                        });
                    } else {
                        // Exit path, which sends the records tagged with index 2.
                        HttpAPIUtils.geofencingMsgSendReq(user_id, user_uuid, locList, new api.HttpCallback() {

                            @Override
                            public void http_send_res(String Res) {
                                DebugLog.log(TAG, "geofencingMsgSendRes data=" + Res);
                                try {
                                    JSONObject jsonObject = new JSONObject(Res);
                                    int result_code = jsonObject.getInt("result_code");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                super.http_send_res(Res);
                            }

                            @Override
                            public void requestFailed() {
                                DebugLog.log(TAG, "geofencingMsgSendRes requestFailed");
                                // kept, and sent again once the app is back online
                                saveGeoData(locList);
                                super.requestFailed();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DebugLog.log(TAG, "onReceive geofenceTransition=" + geofenceTransition);
                // The full distance-based report follows, whether or not the per-fence list above
                // was empty, so one broadcast can lead to two requests.
                initMyGeoBuildings(geofencingEvent);
            } else {
                // Dwell and any other transition are logged and otherwise ignored.
                DebugLog.log(TAG, "onReceive error geofenceTransition=" + geofenceTransition);
            }
        }


    }
}
