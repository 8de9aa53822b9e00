/*
 * Registers circular geofences from a server response delivered by broadcast, and reports the
 * device's current inside/outside state for each area. onReceive parses the registerData extra,
 * saves it under geofences in GEO_REGISTER_DATA for GeofenceReSendBroadcastReceiver, and passes
 * the built LocationInfo list to registerGeoAreas. registerGeoAreas replaces the geofences tied to
 * one PendingIntent, then polls the app's position on a pool thread and sends changed states.
 * updateTypesFromLastLocation is the fallback when no position arrives. A failed send is queued
 * through GeofenceReSendBroadcastReceiver.saveGeoEntryOrExitData, and the user id and uuid kept in
 * fields go with every send.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.maps.android.SphericalUtil;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.LocationInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.HttpCallback;
import logging.DebugLog;
import logging.Logger;

public class GeofencingRegisterReceiver extends BroadcastReceiver {

    final String TAG = "GeofencingRegisterReceiver";

    /**
     * Created lazily on the first registerGeoAreas call and reused afterwards.
     */
    GeofencingClient geofencingClient;

    /**
     * Cached so that, within this instance, removeGeofences and addGeofences refer to the same
     * PendingIntent. The geofences removed are therefore those registered earlier through it.
     */
    PendingIntent geofencePendingIntent;

    final int maxRetryCount = 100;

    /**
     * Registered geofences do not time out; they stay until removed.
     */
    final long expirationDuration = Geofence.NEVER_EXPIRE;

    public static final String REGISTER_ACTION = "com.zallania.jalsatec.geofencing.register";

    List<LocationInfo> geoAreas = new ArrayList<>();


    /**
     * Set from the registration response in onReceive. If the response lacks them, they stay 0 and
     * empty and are sent that way.
     */
    long userId = 0;
    String userUuid = "";

    private PendingIntent getGeofencePendingIntent() {
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }
        // Transitions are delivered to GeofenceBroadcastReceiver with this action. FLAG_MUTABLE
        // lets the location service add the transition details to the intent when it fires.
        Intent intent = new Intent(MyApplication.getInstance(), GeofenceBroadcastReceiver.class);
        intent.setAction("com.jalsatec.geofencing.msg.receiver");
        return geofencePendingIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), 0, intent, PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Expects each area's accuracy field to hold its radius in metres, as onReceive sets it. An
     * empty list skips registration and instead removes every geofence registered through the
     * cached PendingIntent.
     */
    public void registerGeoAreas(List<LocationInfo> areas) {
        if(null == geofencingClient) {
            geofencingClient = LocationServices.getGeofencingClient(MyApplication.getInstance());
        }
        List<Geofence> geofenceList = new ArrayList<>();
        // 构建Geofence对象
        for(int i = 0;i< areas.size();i++) {
            LocationInfo info = areas.get(i);
            Logger.log(TAG, "registerGeoAreas " + info.getRegion() + "," + info.getLatitude() + "," + info.getLongitude() + "," + (int) info.getAccuracy());
            // The radius is cast to int for the geofence, which drops the fraction. A radius of
            // 150.7 registers a 150 m circle, while the distance checks below compare against the
            // full 150.7.
            geofenceList.add(new Geofence.Builder()
                    // 标记事件的ID
                    .setRequestId(info.getRegion())
                    // 标记需要监听的地理位置半径
                    .setCircularRegion(info.getLatitude(), info.getLongitude(), (int) info.getAccuracy())
                    // 配置要监听的事件，进入或退出
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    // 设置有效时间
                    .setExpirationDuration(expirationDuration)
                    .build());
        }
        if(geofenceList.size() > 0) {

            GeofencingRequest.Builder geofenceRequest = new GeofencingRequest.Builder();
            //设置进入触发的时间方式
            geofenceRequest.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
            //设置需要加入的围栏实例
            geofenceRequest.addGeofences(geofenceList);

            // 检查 ACCESS_FINE_LOCATION
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                //添加此句保证一定去掉相同的地理围栏点，重新添加新的地理围栏点
                geofencingClient.removeGeofences(getGeofencePendingIntent());
                //添加围栏点
                geofencingClient.addGeofences(geofenceRequest.build(), getGeofencePendingIntent())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                DebugLog.log(TAG, "addGeofences onSuccess");
                                // NoticeSender is told about the areas only after the add succeeds
                                // and only while not offline. A failed add is only logged.
                                if (!Constants.isOffline) {
                                    NoticeSender.registerGeoFencingAreas(areas);
                                }

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                DebugLog.log(TAG, "addGeofences onFailure error=" + e.toString());
                            }
                        });
            }


            // This block runs whether or not the permission check above passed, so states are
            // still computed and sent even when no geofences were added.
            try {
                // Marks geofence-driven location as active. If real-time location was not already
                // started, task -1050 is cancelled before being started again, and the location
                // service is restarted so the poll below can get a fix.
                Constants.isGeoFencingLocationRunning = true;
                if (!MyApplication.relTimeLocationStarted) {
                    DebugLog.log(TAG, "GEOFENCING_LOCATION_TIMER start");
                    TaskHandler.cancelTask(-1050);
                    TaskHandler.startTask(-1050);
                    MyApplication.getInstance().restartLocationService();
                }
                // The poll runs on LoginActivity's thread pool, so its one-second sleeps do not
                // block the thread running onReceive.
                LoginActivity.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean isValid = false;
                        // 每秒检查一次当前位置
                        for (int count = 0; count <= 10; count++) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            double my_lat = MyApplication.getInstance().getMyLatLngOrZero().latitude;
                            double my_lon = MyApplication.getInstance().getMyLatLngOrZero().longitude;

                            // A zero latitude or longitude is taken as no fix yet, and that second
                            // is skipped. The loop runs eleven times (count 0 through 10) and
                            // keeps checking after the first fix.
                            if (my_lat == 0 || my_lon == 0) {
                                continue;
                            }

                            LatLng mLatLng = new LatLng(my_lat, my_lon);
                            boolean isDataChanged = false;
                            for (int i = 0;i< areas.size();i++) {
                                LocationInfo info = areas.get(i);
                                double distanceBetween = SphericalUtil.computeDistanceBetween(mLatLng, new LatLng(info.getLatitude(), info.getLongitude()));
                                // Index 1 is set when the distance is within the radius, 2
                                // otherwise. Example: with a 200.0 radius, a distance of 180 gives
                                // 1 and 250 gives 2. isDataChanged turns true only when some index
                                // differs from its previous value, so a second with no change
                                // sends nothing.
                                if ((distanceBetween) <= info.getAccuracy()) {
                                    if (info.getIndex() != 1) {
                                        info.setIndex(1);
                                        isDataChanged = true;
                                    }
                                } else {
                                    if (info.getIndex() != 2) {
                                        info.setIndex(2);
                                        isDataChanged = true;
                                    }
                                }
                                DebugLog.log(TAG, "distanceBetween1=" + distanceBetween + " buildingUUID=" + info.getRegion() + " isDataChanged=" + isDataChanged + " type=" + info.getIndex()+" getRadius="+info.getAccuracy());
                            }
                            if(isDataChanged) {
                                // The whole list is sent, including areas whose index did not
                                // change.
                                HttpAPIUtils.geofencingMsgSendReq(userId, userUuid, areas, new HttpCallback() {
                                    @Override
                                    public void http_send_res(String data) {
                                        DebugLog.log(TAG,"geofencingMsgSendRes data="+data);
                                        try {
                                            JSONObject json_obj = new JSONObject(data);
                                            int result_code = json_obj.getInt("result_code");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        super.http_send_res(data);
                                    }

                                    @Override
                                    public void requestFailed() {
                                        // Every area in the list is queued with the index it holds
                                        // when the failure is reported, which later seconds of the
                                        // poll may already have changed.
                                        DebugLog.log(TAG,"geofencingMsgSendRes requestFailed");
                                        // kept, and sent again once the app is back online
                                        GeofenceReSendBroadcastReceiver.saveGeoEntryOrExitData(areas);
                                        super.requestFailed();
                                    }
                                });
                            }
                            // Set once any second produced a non-zero position, whether or not a
                            // send followed.
                            isValid = true;
                        }
                        // Only when all eleven checks saw no fix does it fall back to the last
                        // known location.
                        if(!isValid) {
                            try {
                                updateTypesFromLastLocation(areas, userId, userUuid);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            geofencingClient.removeGeofences(getGeofencePendingIntent());
        }
    }

    /**
     * Reads the fused provider's last known location. Without ACCESS_FINE_LOCATION, or when that
     * location is null, nothing is computed or sent. The result arrives on a listener after this
     * method returns.
     */
    public void updateTypesFromLastLocation(List<LocationInfo> areas, long userId, String userUuid) {
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(MyApplication.getInstance());
            fusedLocationClient.getLastLocation();
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            DebugLog.log(TAG, "FusedLocationProviderClient onSuccess1");
                            if (location != null) {
                                double my_lat = location.getLatitude();
                                double my_lon = location.getLongitude();
                                LatLng mLatLng = new LatLng(my_lat, my_lon);
                                for (int i = 0;i< areas.size();i++) {
                                    LocationInfo info = areas.get(i);
                                    double distanceBetween = SphericalUtil.computeDistanceBetween(mLatLng, new LatLng(info.getLatitude(), info.getLongitude()));
                                    // Applies the same within-radius rule as the poll, but the
                                    // list is sent even if no index changed.
                                    if ((distanceBetween) <= info.getAccuracy()) {
                                        if(info.getIndex() != 1) {
                                            info.setIndex(1);
                                        }
                                    } else {
                                        if(info.getIndex() != 2) {
                                            info.setIndex(2);
                                        }
                                    }
                                    DebugLog.log(TAG, "distanceBetween2=" + distanceBetween+" buildingUUID="+info.getRegion());
                                }

                                HttpAPIUtils.geofencingMsgSendReq(userId, userUuid, areas, new HttpCallback() {
                                    @Override
                                    public void http_send_res(String data) {
                                        DebugLog.log(TAG,"geofencingMsgSendRes data="+data);
                                        try {
                                            JSONObject json_obj = new JSONObject(data);
                                            int result_code = json_obj.getInt("result_code");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        super.http_send_res(data);
                                    }

                                    @Override
                                    public void requestFailed() {
                                        DebugLog.log(TAG,"geofencingMsgSendRes requestFailed");
                                        // kept, and sent again once the app is back online
                                        GeofenceReSendBroadcastReceiver.saveGeoEntryOrExitData(areas);
                                        super.requestFailed();
                                    }
                                });
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            DebugLog.log(TAG, "FusedLocationProviderClient onFailure error=" + e.toString());
                        }
                    });
        }

    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent and its action are null-checked, and any other action is ignored.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(REGISTER_ACTION)) {
            Bundle bundle = intent.getExtras();
            // A missing registerData extra yields an empty string, which fails to parse as JSON.
            // The exception is caught below and nothing is registered.
            String registerData = bundle.getString("registerData", "");
            JSONObject json_obj;
            try {
                DebugLog.log(TAG, "onReceive registerData=" + registerData);
                json_obj = new JSONObject(registerData);
                int result = json_obj.getInt("result");
                // Only result 1 is handled. Any other result leaves both the saved response and
                // the registered geofences unchanged.
                if(result == 1) {
                    if (json_obj.has("user_id")) {
                        userId = json_obj.getLong("user_id");
                    }
                    if (json_obj.has("user_uuid")) {
                        userUuid = json_obj.getString("user_uuid");
                    }

                    Context ctx = MyApplication.getInstance();
                    SharedPreferences settings = ctx.getSharedPreferences("GEO_REGISTER_DATA", ctx.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // The raw response is saved before the geofence elements are parsed, so it is
                    // stored even if parsing below fails.
                    editor.putString("geofences", registerData);
                    editor.commit();

                    JSONArray geofences = json_obj.getJSONArray("geofences");
                    List<LocationInfo> areas = new ArrayList<>();
                    for (int i = 0; i < geofences.length(); i++) {
                        json_obj = geofences.getJSONObject(i);
                        String building_name = json_obj.getString("building_name");
                        String building_uuid = json_obj.getString("building_uuid");
                        double radius = json_obj.getDouble("radius");
                        double latitude = json_obj.getDouble("latitude");
                        double longitude = json_obj.getDouble("longitude");
                        long update_time = json_obj.getLong("update_time");
                        LocationInfo info = new LocationInfo();
                        info.setCity(building_name);
                        info.setRegion(building_uuid);
                        // The radius is kept in the accuracy field, which registerGeoAreas and the
                        // distance checks read as the radius.
                        info.setAccuracy(radius);
                        info.setLatitude(latitude);
                        info.setLongitude(longitude);
                        info.setTimestamp(update_time);
                        areas.add(info);
                    }
                    registerGeoAreas(areas);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
