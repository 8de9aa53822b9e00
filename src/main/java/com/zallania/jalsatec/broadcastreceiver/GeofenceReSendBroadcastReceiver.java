/*
 * Keeps a queue of per-building inside/outside states whose upload failed, and sends it again when
 * an online broadcast arrives. The queue lives in the GEO_REGISTER_DATA preferences under
 * geoEntryOrExitData as a JSON array of {building_uuid, type} objects. saveGeoEntryOrExitData
 * merges into it, removeGeoEntryOrExitData drops entries after a successful send, and onReceive
 * reads it back. onReceive also needs the response saved under geofences by
 * GeofencingRegisterReceiver, because the queue holds only a uuid and a type while the send needs
 * the full area record. Each of the three methods rebuilds the queue as a map keyed by uuid, so at
 * most one state per building is kept.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import api.HttpCallback;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.LocationInfo;
import com.zallania.jalsatec.utils.HttpAPIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.DebugLog;

/**
 * A receiver whose only handled action is ONLINE_ACTION. The two static helpers are called
 * directly by GeofencingRegisterReceiver and by the send callback in onReceive.
 */
public class GeofenceReSendBroadcastReceiver extends BroadcastReceiver {
    static final String TAG = "GeofenceReSendBroadcastReceiver";

    /**
     * Action string that onReceive compares against. Broadcasts with any other action, or with
     * none, are logged and ignored.
     */
    public static final String ONLINE_ACTION = "com.jalsatec.geofencing.app.online";

    /**
     * 从已保存的进出数据中移除这些区域
     * @param areas 要移除的区域
     */
    public static void removeGeoEntryOrExitData(List<LocationInfo> areas) {
        // Any failure, such as a malformed stored string or a missing key, is caught and printed.
        // In that case nothing is written back, so the stored queue stays as it was.
        try {
            Context context = MyApplication.getInstance();
            SharedPreferences settings = context.getSharedPreferences("GEO_REGISTER_DATA", context.MODE_PRIVATE);
            String geoEntryOrExitData = settings.getString("geoEntryOrExitData", "");
            Map<String, LocationInfo> dataQueue = new HashMap<>();
            // An empty stored string, the getString default, means no pending entries. Parsing is
            // skipped, the map starts empty, and the method then writes an empty array.
            if(!geoEntryOrExitData.equals("")) {
                JSONArray json_array_geo = new JSONArray(geoEntryOrExitData);
                for (int i = 0; i < json_array_geo.length(); i++) {
                    JSONObject json_obj = json_array_geo.getJSONObject(i);
                    String uuid = json_obj.getString("building_uuid");
                    int type = json_obj.getInt("type");
                    LocationInfo info = new LocationInfo();
                    info.setRegion(uuid);
                    info.setIndex(type);
                    // Entries are keyed by uuid, so if the stored array held the same uuid twice,
                    // the later element wins.
                    dataQueue.put(uuid,info);
                }
            }


            for (int i = 0; i < areas.size(); i++) {
                LocationInfo area = areas.get(i);
                LocationInfo stored = dataQueue.get(area.getRegion());
                // An entry is removed only when its stored type equals the type that was sent.
                // Example: a send carried building A with type 1, and while it was in flight a
                // save replaced A with type 2. The stored 2 differs from the sent 1, so A stays
                // queued for the next resend.
                if (stored != null && stored.getIndex() == area.getIndex()) {
                    dataQueue.remove(area.getRegion());
                }
            }
            // The whole array is rebuilt from the remaining map entries and replaces the stored
            // string. The order follows HashMap iteration, not the original array.
            SharedPreferences.Editor editor = settings.edit();
            Iterator<String> sIterator = dataQueue.keySet().iterator();
            JSONArray json_array = new JSONArray();
            while (sIterator.hasNext()) {
                String key = sIterator.next();
                LocationInfo info = dataQueue.get(key);
                JSONObject json_obj = new JSONObject();
                String region = info.getRegion();
                int index = info.getIndex();
                json_obj.put("building_uuid", region);
                json_obj.put("type", index);
                json_array.put(json_obj);
            }
            DebugLog.log(TAG,"removeGeoEntryOrExitData geoEntryOrExitData="+json_array.toString());
            editor.putString("geoEntryOrExitData", json_array.toString());
            // commit writes the change synchronously on the calling thread before returning.
            editor.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存区域的进出类型数据
     * @param areas 要保存的区域
     */
    public static void saveGeoEntryOrExitData(List<LocationInfo> areas) {
        // Same read-merge-write cycle as removeGeoEntryOrExitData, with the same catch-all. A
        // parse failure leaves the stored queue untouched and the new areas unsaved.
        try {
            Context context = MyApplication.getInstance();
            SharedPreferences settings = context.getSharedPreferences("GEO_REGISTER_DATA", context.MODE_PRIVATE);
            String geoEntryOrExitData = settings.getString("geoEntryOrExitData", "");
            Map<String, LocationInfo> dataQueue = new HashMap<>();
            if(!geoEntryOrExitData.equals("")) {
                JSONArray json_array_geo = new JSONArray(geoEntryOrExitData);
                for (int i = 0; i < json_array_geo.length(); i++) {
                    JSONObject json_obj = json_array_geo.getJSONObject(i);
                    String uuid = json_obj.getString("building_uuid");
                    int type = json_obj.getInt("type");
                    LocationInfo info = new LocationInfo();
                    info.setRegion(uuid);
                    info.setIndex(type);
                    dataQueue.put(uuid,info);
                }
            }

            // Incoming areas overwrite any queued entry for the same uuid, so the newest type
            // wins. Example: stored {A:1, B:2} plus saved [A type 2] gives {A:2, B:2}. Only region
            // and index are copied; coordinates and radius are not persisted here.
            for (int i = 0; i < areas.size(); i++) {
                LocationInfo area = areas.get(i);
                String uuid = area.getRegion();
                int type = area.getIndex();
                LocationInfo info = new LocationInfo();
                info.setRegion(uuid);
                info.setIndex(type);
                dataQueue.put(uuid,info);
            }
            SharedPreferences.Editor editor = settings.edit();
            Iterator<String> sIterator = dataQueue.keySet().iterator();
            JSONArray json_array = new JSONArray();
            while (sIterator.hasNext()) {
                String key = sIterator.next();
                LocationInfo info = dataQueue.get(key);
                JSONObject json_obj = new JSONObject();
                String region = info.getRegion();
                int index = info.getIndex();
                json_obj.put("building_uuid", region);
                json_obj.put("type", index);
                json_array.put(json_obj);
            }
            DebugLog.log(TAG,"saveGeoEntryOrExitData geoEntryOrExitData="+json_array.toString());
            editor.putString("geoEntryOrExitData", json_array.toString());
            editor.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log(TAG,"onReceive action="+intent.getAction());
        // getAction is checked for null before equals. Any other action leaves the method after
        // the log line.
        if (intent.getAction() != null && (intent.getAction().equals(ONLINE_ACTION))) {
            Context ctx = MyApplication.getInstance();
            SharedPreferences settings = ctx.getSharedPreferences("GEO_REGISTER_DATA", ctx.MODE_PRIVATE);
            Map<String, LocationInfo> dataQueue = new HashMap<>();
            try {
                String geoEntryOrExitData = settings.getString("geoEntryOrExitData", "");
                DebugLog.log(TAG,"geoEntryOrExitData="+geoEntryOrExitData);
                // With nothing queued, no geofence data is read and nothing is sent.
                if(!geoEntryOrExitData.equals("")) {
                    JSONArray json_array_geo = new JSONArray(geoEntryOrExitData);
                    for (int i = 0; i < json_array_geo.length(); i++) {
                        JSONObject json_obj = json_array_geo.getJSONObject(i);
                        String uuid = json_obj.getString("building_uuid");
                        int type = json_obj.getInt("type");
                        LocationInfo info = new LocationInfo();
                        info.setRegion(uuid);
                        info.setIndex(type);
                        dataQueue.put(uuid,info);
                    }


                    DebugLog.log(TAG,"resend saved data0 size="+dataQueue.size());
                    if(dataQueue.size() > 0) {
                        // The registration response saved by GeofencingRegisterReceiver.onReceive.
                        // Without it, queued entries cannot be matched to coordinates and nothing
                        // is sent.
                        String registerData = settings.getString("geofences", "");
                        long userId = 0;
                        String userUuid = "";
                        List<LocationInfo> areas = new ArrayList<>();
                        if (registerData != null && !registerData.equals("")) {
                            JSONObject json_obj;
                            try {
                                DebugLog.log(TAG,"resend saved data1 registerData="+registerData);
                                json_obj = new JSONObject(registerData);
                                int result = json_obj.getInt("result");
                                // A stored response whose result is not 1 ends onReceive with the
                                // queue untouched.
                                if(result != 1) {
                                    return;
                                } else {
                                    DebugLog.log(TAG,"resend saved data2");
                                    // user_id and user_uuid are optional. When absent, the send
                                    // goes out with 0 and an empty uuid.
                                    if (json_obj.has("user_id")) {
                                        userId = json_obj.getLong("user_id");
                                    }
                                    if (json_obj.has("user_uuid")) {
                                        userUuid = json_obj.getString("user_uuid");
                                    }
                                    JSONArray geofences = json_obj.getJSONArray("geofences");
                                    // Full area records keyed by building_uuid, so each queued
                                    // entry is matched with one lookup.
                                    Map<String, LocationInfo> queue = new HashMap<>();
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
                                        info.setAccuracy(radius);
                                        info.setLatitude(latitude);
                                        info.setLongitude(longitude);
                                        info.setTimestamp(update_time);
                                        queue.put(building_uuid, info);
                                    }

                                    // Only queued buildings still present in the stored geofence
                                    // list are sent, and the queued index is copied onto the full
                                    // record. A queued uuid absent from that list is skipped but
                                    // stays in preferences, since only sent areas are later
                                    // removed.
                                    Set<String> set = dataQueue.keySet();
                                    for (String key : set) {
                                        LocationInfo info = dataQueue.get(key);
                                        String region = info.getRegion();
                                        int index = info.getIndex();
                                        if(queue.get(region) != null ) {
                                            queue.get(region).setIndex(index);
                                            areas.add(queue.get(region));
                                        }
                                    }
                                    DebugLog.log(TAG,"resend saved data3");
                                    if(areas.size() > 0) {
                                        DebugLog.log(TAG,"resend saved data4");
                                        // The request is asynchronous. The callback captures
                                        // areas, so a later removal covers exactly the buildings
                                        // and types that were sent.
                                        HttpAPIUtils.geofencingMsgSendReq(userId, userUuid, areas, new HttpCallback() {
                                            @Override
                                            public void http_send_res(String data) {
                                                DebugLog.log(TAG,"geofencingMsgSendRes data="+data);
                                                try {
                                                    JSONObject json_obj = new JSONObject(data);
                                                    int result_code = json_obj.getInt("result_code");
                                                    // Removal happens only on result_code 1. Any other
                                                    // code, an unparsable body, or requestFailed leaves
                                                    // the queue for the next online broadcast.
                                                    if(result_code == 1) {
                                                        removeGeoEntryOrExitData(areas);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                super.http_send_res(data);
                                            }

                                            @Override
                                            public void requestFailed() {
                                                DebugLog.log(TAG,"geofencingMsgSendRes requestFailed");
                                                super.requestFailed();
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

}
