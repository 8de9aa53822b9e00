package com.zallania.support;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.jalsatec.alarm.db.JalsaTecConfirmMsgDao;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.AlertGroupDeatilsActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.CreateAlertGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.DebugLog;
import logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import requests.BadgeCounter;

/**
 * Receives alert-related responses and notifications and forwards them to UI handlers or caches.
 * Almost every callback returns early when Constants.isSiyataAlarm is set; alert_read_confirm_res
 * is the reverse and runs only in that mode.
 */
public class JNIMsgProxy {
    /**
     * Newest silence timestamp applied so far. It only ever grows: an update with an equal or
     * older silence_time is ignored. For example, with 100 stored, an incoming 100 is dropped and
     * 150 is applied.
     */
    public static long local_silence_time = 0;
    public static long alert_group_last_res_time = 0;
    public static boolean is_alert_group_list_res = false;

    /**
     * Does nothing in either mode.
     */
    public void alert_send_res(int ReqSeq, int ResSeq, byte[] ExternData) {
        if (Constants.isSiyataAlarm) {
            return;
        }
    }

    public void alert_release_res(int reqSeq, int alertId, byte result, int silence_mode, long silence_time) {
        if (Constants.isSiyataAlarm) {
            // Siyata mode keeps the same newest-wins rule on silence_time but records the result
            // in DeviceInfo instead of the mute flags.
            if (local_silence_time < silence_time) {
                local_silence_time = silence_time;
                if (silence_mode == 1) {

                    // With silence_mode 1, a zero retryCount sets lastErrorCode to 1 and any other
                    // retryCount becomes 1. Any other mode clears both to 0.
                    if (DeviceInfo.retryCount == 0) {
                        DeviceInfo.lastErrorCode = 1;
                    } else {
                        DeviceInfo.retryCount = 1;
                    }
                } else {
                    DeviceInfo.retryCount = 0;
                    DeviceInfo.lastErrorCode = 0;
                }
            }
            return;
        }
        // The mute flags and the three screens' refresh messages only change when silence_time is
        // newer. The result below is forwarded to the report screen either way.
        if (local_silence_time < silence_time) {
            local_silence_time = silence_time;
            // Any silence_mode other than 1 counts as unmuted.
            if (silence_mode == 1) {
                Constants.onLineMute = 1;
            } else {
                Constants.onLineMute =0;
            }
            if (BusinessMainActivity.mainHandler != null) {
                BusinessMainActivity.mainHandler.sendEmptyMessage(31);
            }
            if (NoticeGroupsActivity.noticeHandler != null) {
                NoticeGroupsActivity.noticeHandler.sendEmptyMessage(22);
            }
            if (FastAlertActivity.messageHandler != null) {
                FastAlertActivity.messageHandler.sendEmptyMessage(9);
            }
        }
        DebugLog.log("lujingang", "alert_release_res msgSeq=" + reqSeq + "silence_time=" + silence_time + "silence_mode=" + silence_mode);
        Handler mHandler1 = ReportEmergencyActivity.messageHandler;
        Bundle mBundle1 = new Bundle();
        mBundle1.putInt("alertId", alertId);
        mBundle1.putByte("result", result);
        mBundle1.putInt("msgSeq", reqSeq);
        // what=7 carries alertId, result and msgSeq for ReportEmergencyActivity. It is dropped if
        // that handler is null.
        Message msg1 = new Message();
        msg1.what = 7;
        msg1.setData(mBundle1);

        if (mHandler1 != null) {
            mHandler1.sendMessage(msg1);
        }
    }

    /**
     * Queues a received alert for AlertInfoLoader. Non-Siyata clients handle it only when
     * softClientType is 1.
     */
    public void alert_info(int GroupId, byte msgType, byte[] GroupName, byte[] MsgId, byte[] SourceId, byte[] Content, byte[] ProcessStatus, int AlertType, int silence_mode, long silence_time, int releasedSoundMode) {
        if (Constants.isSiyataAlarm) {
            if (local_silence_time < silence_time) {
                local_silence_time = silence_time;
                if (silence_mode == 1) {

                    if (DeviceInfo.retryCount == 0) {
                        DeviceInfo.lastErrorCode = 1;
                    } else {
                        DeviceInfo.retryCount = 1;
                    }
                } else {
                    DeviceInfo.retryCount = 0;
                    DeviceInfo.lastErrorCode = 0;
                }
            }
            return;
        }
        if (Constants.softClientType != (byte) 1) {
            return;
        }
        // 0 is treated as unset and replaced by sound mode 2.
        if(releasedSoundMode == 0){
            releasedSoundMode = 2;
        }
        Bundle mBundle1 = new Bundle();
        // The bundle keys do not match the parameter names (GroupName goes under "alertType",
        // Content under "time", and so on). Consumers must read these exact keys.
        mBundle1.putInt("alertId", GroupId);
        mBundle1.putByte("msgType", msgType);
        mBundle1.putByteArray("alertType", GroupName);
        mBundle1.putByteArray("type", MsgId);
        mBundle1.putByteArray("account", SourceId);
        mBundle1.putByteArray("time", Content);
        mBundle1.putByteArray("msg1", ProcessStatus);
        mBundle1.putInt("releasedSoundMode", releasedSoundMode);
        DebugLog.log("alert_info", "revAlertThread  isRunining=" + AlertInfoLoader.running + "alertId=" + GroupId + "silence_mode=" + silence_mode + "silence_time=" + silence_time+"releasedSoundMode=" + releasedSoundMode);
        if (local_silence_time < silence_time) {
            local_silence_time = silence_time;
            // Unlike alert_release_res, a mute while onLineMute is 0 sets currentOnLineMute and
            // leaves onLineMute at 0. onLineMute is set to 1 only when it is already nonzero.
            if (silence_mode == 1) {
                if (Constants.onLineMute == 0) {
                    Constants.currentOnLineMute = 1;
                } else {
                    Constants.onLineMute = 1;
                }
            } else {
                Constants.onLineMute = 0;
                Constants.currentOnLineMute = 0;
            }
            if (BusinessMainActivity.mainHandler != null) {
                BusinessMainActivity.mainHandler.sendEmptyMessage(31);
            }
            if (NoticeGroupsActivity.noticeHandler != null) {
                NoticeGroupsActivity.noticeHandler.sendEmptyMessage(22);
            }
            if (FastAlertActivity.messageHandler != null) {
                FastAlertActivity.messageHandler.sendEmptyMessage(9);
            }
        }
        AlertInfoLoader thread = new AlertInfoLoader();
        // The bundle is queued before the running check so a loader that is already running can
        // pick it up. A new loader is started only when none is running.
        AlertInfoLoader.pendingAlerts.add(mBundle1);
        if (!AlertInfoLoader.running) {
            thread.startProcessing();
        }
    }


    /**
     * Only the first response is forwarded while ReportEmergencyActivity.pendingReset is true.
     * Later ones are dropped until something else clears the flag.
     */
    public void alert_report_res(int ReqSeq, int ResSeq, byte result) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        if (ReportEmergencyActivity.pendingReset) {
            return;
        }
        DebugLog.log("lujingang", "alert_report_res result=" + result + "msgSeq=" + ReqSeq);
        ReportEmergencyActivity.pendingReset = true;
        Bundle mBundle1 = new Bundle();
        // Java bytes are signed, so this matches only 127. Raw values 128-255 arrive negative and
        // pass through unchanged.
        if (result >= (byte) 127) {
            result = 2;// values from 127 up are reported as 2
        }
        mBundle1.putByte("result", result);
        mBundle1.putInt("id", ResSeq);
        mBundle1.putInt("msgSeq", ReqSeq);
        Message msg = new Message();
        msg.setData(mBundle1);
        msg.what = 1;
        if (ReportActivity.reportHandler != null)
            ReportActivity.reportHandler.sendMessage(msg);
    }

    /**
     * Expects JSON with group_id, alert_id and an optional attachment_files array. Bad or empty
     * input only prints a stack trace.
     */
    public void alert_attach_files_update_info(int alert_id, int time_stamp, byte[] value) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        final String resultData = new String(value);
        DebugLog.log("cg", "alert_attach_files_update_info jsonStr=" + resultData);
        try {
            JSONObject jsonObject = new JSONObject(resultData);
            long group_id = jsonObject.getLong("group_id");
            long alert_id_l = jsonObject.getLong("alert_id");
            JSONArray attachment_files = null;
            if (jsonObject.has("attachment_files")) {
                attachment_files = jsonObject.getJSONArray("attachment_files");
                // An absent or empty attachment_files array changes nothing, neither the database
                // nor the cache.
                if (attachment_files.length() > 0) {
                    MessageDao messageDao = new MessageDao();
                    // The database row is updated even when the alert is not in the in-memory map.
                    messageDao.updateAttachmentFiles(group_id, alert_id_l, attachment_files.toString());
                    // groupAlertMap is keyed by the group id as a decimal string, and each inner
                    // map by the alert id as a decimal string.
                    ConcurrentHashMap<String, Alert> alerts_map = MainActivity.groupAlertMap.get(group_id + "");
                    if (alerts_map != null && alerts_map.get(alert_id_l + "") != null) {
                        alerts_map.get(alert_id_l + "").setAttachmentFiles(attachment_files.toString());
                        // The ongoing-alert screen is refreshed only when it is the current
                        // context.
                        if (Constants.mContext != null && Constants.mContext instanceof OngoingAlertActivity && OngoingAlertActivity.messageHandler != null) {
                            OngoingAlertActivity.messageHandler.sendEmptyMessage(4);
                        }
                    }
                    // The chat screen is told only when it is current and showing this group.
                    if (Constants.mContext != null && Constants.mContext instanceof ChatActivity && Constants.inGroupId == group_id && ChatActivity.messageHandler != null) {
                        Message message = new Message();
                        message.what = 149;
                        message.getData().putLong("group_id", group_id);
                        message.getData().putLong("alert_id", alert_id_l);
                        message.getData().putString("attachment_files", attachment_files.toString());
                        ChatActivity.messageHandler.sendMessage(message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Merges pushed alert locations into the cached alert, then passes the new array on through
     * NoticeSender.updateAlertLocation.
     */
    public void alert_location_update_info(int alert_id,int update_time,byte[] value) {
        if(Constants.isSiyataAlarm) {
            return;
        }
        final String resultData = new String(value);
        Logger.log("cg","alert_location_update_info=" + resultData);
        try {
            JSONObject jsonObject = new JSONObject(resultData);
            long group_id = jsonObject.getLong("group_id");
            long alert_id_l = jsonObject.getLong("alert_id");
            JSONArray jsonArrayNew = jsonObject.getJSONArray("alert_locations");
            // An empty array returns before NoticeSender is called.
            if(jsonArrayNew.length()<=0){
                return;
            }
            ConcurrentHashMap<String,Alert> alerts_map = MainActivity.groupAlertMap.get(group_id + "");
            if(alerts_map != null){
                // The alert is found by comparing getAlertId() on each value, not by looking up
                // the key.
                Iterator<String> iterator = alerts_map.keySet().iterator();
                Alert alert = null;
                String key = null;
                boolean found = false;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    alert = alerts_map.get(key);
                    long alertId = alert.getAlertId();
                    if(alertId == alert_id_l){
                        found = true;
                        break;
                    }
                }
                if (found) {
                    // merge the received locations into the stored ones of the alert
                    try {
                        String alertLocationJson = alert.getAlertLocationJson();
                        JSONArray jsonArrayGet = new JSONArray(alertLocationJson);
                        // Entries are matched by index. New entries past the stored length are
                        // dropped, and stored entries past the new length are kept. For example, 2
                        // stored and 3 new updates the first 2 and ignores the third.
                        for (int i = 0; i < jsonArrayNew.length(); i++) {
                            JSONObject jsonObjectNew = jsonArrayNew.getJSONObject(i);

                            // A missing latitude, longitude or floor throws here, and the inner
                            // catch abandons the whole merge for this alert. NoticeSender is still
                            // called afterwards.
                            double latitude = jsonObjectNew.getDouble("latitude");

                            double longitude = jsonObjectNew.getDouble("longitude");

                            String floor = jsonObjectNew.getString("floor");

                            // When accuracy is absent, the stored accuracy is overwritten with 0.
                            double accuracy = 0;

                            if(jsonObjectNew.has("accuracy"))
                            {
                                accuracy = jsonObjectNew.getDouble("accuracy");
                            }

                            if(i < jsonArrayGet.length()){
                                JSONObject jsonObjectGet = jsonArrayGet.getJSONObject(i);

                                jsonObjectGet.put("latitude", latitude);

                                jsonObjectGet.put("longitude", longitude);

                                jsonObjectGet.put("floor", floor);

                                jsonObjectGet.put("accuracy", accuracy);

                                // The remaining fields overwrite stored values only when present
                                // in the new entry.
                                if(jsonObjectNew.has("location_address") && jsonObjectNew.getString("location_address") != null)
                                {
                                    jsonObjectGet.put("location_address",jsonObjectNew.getString("location_address"));
                                }

                                if(jsonObjectNew.has("group_default_building_name") && jsonObjectNew.getString("group_default_building_name") != null) {
                                    jsonObjectGet.put("group_default_building_name",jsonObjectNew.getString("group_default_building_name"));
                                }

                                if(jsonObjectNew.has("group_default_address") && jsonObjectNew.getString("group_default_address") != null) {
                                    jsonObjectGet.put("group_default_address",jsonObjectNew.getString("group_default_address"));
                                }

                                if(jsonObjectNew.has("location_update_time"))
                                {
                                    jsonObjectGet.put("location_update_time",jsonObjectNew.getLong("location_update_time"));
                                }

                                if(jsonObjectNew.has("group_default_location_type"))
                                {
                                    jsonObjectGet.put("group_default_location_type",jsonObjectNew.getInt("group_default_location_type"));
                                }

                            }
                        }
                        String locationJson = jsonArrayGet.toString();
                        Logger.log("cg","alertLocationJson upadte="+locationJson);
                        // The merged JSON is stored on whatever alert is currently mapped to the
                        // matching key.
                        alert = alerts_map.get(key);
                        alert.setAlertLocationJson(locationJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Reached even when the group is not cached or the alert was not found.
            NoticeSender.updateAlertLocation(group_id, alert_id_l,jsonArrayNew);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same merge as alert_location_update_info, but it also copies mbtiles_building_scope when
     * present.
     */
    public void alert_location_get_res(int alert_id,int update_time,byte[] value) {
        if(Constants.isSiyataAlarm) {
            return;
        }
        final String resultData = new String(value);
        Logger.log("cg","alert_location_get_res=" + resultData);
        try {
            JSONObject jsonObject = new JSONObject(resultData);
            long group_id = jsonObject.getLong("group_id");
            long alert_id_l = jsonObject.getLong("alert_id");
            JSONArray jsonArrayNew = jsonObject.getJSONArray("alert_locations");


            if(jsonArrayNew.length()<=0){
                return;
            }

            ConcurrentHashMap<String,Alert> alerts_map = MainActivity.groupAlertMap.get(group_id + "");
            if(alerts_map != null){
                Iterator<String> iterator = alerts_map.keySet().iterator();
                Alert alert = null;
                String key = null;
                boolean found = false;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    alert = alerts_map.get(key);
                    long alertId = alert.getAlertId();
                    if(alertId == alert_id_l){
                        found = true;
                        break;
                    }
                }
                // Mirrors the merge in alert_location_update_info, and the same index rules apply.
                if (found) {
                    // merge the received locations into the stored ones of the alert
                    try {
                        String alertLocationJson = alert.getAlertLocationJson();
                        JSONArray jsonArrayGet = new JSONArray(alertLocationJson);
                        for (int i = 0; i < jsonArrayNew.length(); i++) {
                            JSONObject jsonObjectNew = jsonArrayNew.getJSONObject(i);

                            double latitude = jsonObjectNew.getDouble("latitude");

                            double longitude = jsonObjectNew.getDouble("longitude");

                            String floor = jsonObjectNew.getString("floor");

                            double accuracy = 0;

                            if(jsonObjectNew.has("accuracy"))
                            {
                                accuracy = jsonObjectNew.getDouble("accuracy");
                            }

                            if(i < jsonArrayGet.length()){
                                JSONObject jsonObjectGet = jsonArrayGet.getJSONObject(i);

                                jsonObjectGet.put("latitude", latitude);

                                jsonObjectGet.put("longitude", longitude);

                                jsonObjectGet.put("floor", floor);

                                jsonObjectGet.put("accuracy", accuracy);

                                // This field is copied only by this method, not by
                                // alert_location_update_info.
                                if(jsonObjectNew.has("mbtiles_building_scope"))
                                {
                                    jsonObjectGet.put("mbtiles_building_scope",jsonObjectNew.getJSONArray("mbtiles_building_scope"));
                                }

                                if(jsonObjectNew.has("location_address") && jsonObjectNew.getString("location_address") != null)
                                {
                                    jsonObjectGet.put("location_address",jsonObjectNew.getString("location_address"));
                                }

                                if(jsonObjectNew.has("group_default_building_name") && jsonObjectNew.getString("group_default_building_name") != null)
                                {
                                    jsonObjectGet.put("group_default_building_name",jsonObjectNew.getString("group_default_building_name"));
                                }

                                if(jsonObjectNew.has("group_default_address") && jsonObjectNew.getString("group_default_address") != null)
                                {
                                    jsonObjectGet.put("group_default_address",jsonObjectNew.getString("group_default_address"));
                                }

                                if(jsonObjectNew.has("location_update_time"))
                                {
                                    jsonObjectGet.put("location_update_time",jsonObjectNew.getLong("location_update_time"));
                                }

                                if(jsonObjectNew.has("group_default_location_type"))
                                {
                                    jsonObjectGet.put("group_default_location_type",jsonObjectNew.getInt("group_default_location_type"));
                                }

                            }
                        }
                        String locationJson = jsonArrayGet.toString();
                        Logger.log("cg","alertLocationJson upadte="+locationJson);
                        alert = alerts_map.get(key);
                        alert.setAlertLocationJson(locationJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Reached even when the group is not cached or the alert was not found.
            NoticeSender.updateAlertLocation(group_id, alert_id_l,jsonArrayNew);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only, and runs in both modes.
     */
    public void alert_location_update_res(int rtnCode, int rspSeqNo, byte[] value) {
        Logger.log("JNIMsgProxy", "alert_location_update_res resultData=" + new String(value));
    }

    public void alert_read_confirm_res(int rtnCode, int rspSeqNo, byte[] value) {
        // This response is handled only in Siyata mode.
        if (!Constants.isSiyataAlarm) {
            return;
        }
        try {
            String resultData = new String(value).trim();
            DebugLog.log("JNIMsgProxy", "ALERT_READ_CONFIRM_RES resultJson=" + resultData);
            // A blank payload after trimming is ignored.
            if (!resultData.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(resultData);
                    int result = jsonObject.getInt("result");
                    // Only result 1 deletes the stored confirm records, one per id in alert_ids.
                    if (result == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("alert_ids");
                        JalsaTecConfirmMsgDao dao = new JalsaTecConfirmMsgDao(MyApplication.getInstance());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            long alert_id = jsonArray.getLong(i);
                            dao.deleteMessageById(alert_id);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no Siyata check, so it runs in both modes.
     */
    public void alert_extended_data_res(int rtnCode, int rspSeqNo, byte[] value) {
        try {
            String resultData = new String(value);
            Logger.log("JNIMsgProxy", "alert_extended_data_res=" + resultData);
            JSONObject jsonObject = new JSONObject(resultData);
            int result = jsonObject.getInt("result");
            // Only result 1 is applied. Any other value is silently ignored.
            if (result == 1) {
                try {
                    long alert_id = jsonObject.getLong("alert_id");
                    long group_id = jsonObject.getLong("group_id");
                    int alert_release_type = jsonObject.getInt("alert_release_type");
                    ConcurrentHashMap<String, Alert> alerts_map = MainActivity.groupAlertMap.get(group_id + "");
                    if (alerts_map != null) {
                        Alert alert = alerts_map.get(alert_id + "");
                        if (alert != null) {
                            alert.setAlertReleaseType(alert_release_type);
                        }
                    }

                    // The refresh is sent even when the alert is not cached.
                    if (OngoingAlertActivity.messageHandler != null) {
                        OngoingAlertActivity.messageHandler.sendEmptyMessage(7);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static Map<String, IncidentDetail> map = new HashMap<String, IncidentDetail>();

    public void alert_group_create_res(int ReqSeq, int ResSeq, byte result, byte[] content, byte[] BgPath, int MemSize, byte[] members) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        // Forwards the result only when removing pending request -1035 reports true. Otherwise the
        // response is dropped.
        if (BadgeCounter.removePendingRequest(-1035)) {
            Message msg = new Message();
            msg.what = 1;
            Bundle data;
            data = new Bundle();
            data.putByte("result", result);
            // The response sequence is passed under the key "alertId".
            data.putInt("alertId", ResSeq);
            data.putByteArray("time", content);
            data.putByteArray("url", BgPath);
            msg.setData(data);
            if (CreateAlertGroupActivity.messageHandler != null) {
                CreateAlertGroupActivity.messageHandler.sendMessage(msg);
            }
        }

    }

    public void alert_group_modify_res(int ReqSeq, byte result, byte[] StartDate, byte[] EndDate, int GroupId, byte[] MemberList) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        Logger.log("lujingang", "alert_group_modify_res");
        // Clears the same pending request as creation, but the return value is ignored and the
        // result is always forwarded.
        BadgeCounter.removePendingRequest(-1035);
        Bundle data = new Bundle();
        data.putByte("result", result);
        Message msg = new Message();
        msg.what = 3;
        msg.setData(data);
        if (CreateAlertGroupActivity.messageHandler != null) {
            CreateAlertGroupActivity.messageHandler.sendMessage(msg);
        }
    }

    public void alert_group_list_res(int ReqSeq, int listCount, byte[] list, int external_size, byte[] externalData) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        // Logging is wrapped because list or externalData may be null. A failure here must not
        // stop the dispatch below.
        try {
            DebugLog.log("lujingang", "alert_group_list_res1 listCnt=" + listCount + "externSize=" + external_size + "externData=" + externalData.length + "list.size=" + list.length);
        } catch (Exception e) {
        }
        Message msg = new Message();
        // This is overwritten with 9 before sending, so receivers only ever see what=9.
        msg.what = 13;
        Bundle bundle1;
        bundle1 = new Bundle();
        bundle1.putInt("listCnt", listCount);
        bundle1.putByteArray("list", list);
        msg.setData(bundle1);
        BadgeCounter.removePendingRequest(-1048);
        // The flag and timestamp are set even when no handler receives the list.
        is_alert_group_list_res = true;
        alert_group_last_res_time = System.currentTimeMillis();
        if (NoticeSender.messageHandler != null) {
            msg.what = 9;
            NoticeSender.messageHandler.sendMessage(msg);
        }
        try {
            DebugLog.log("lujingang", "alert_group_list_res2 ");
        } catch (Exception e) {
        }
    }

    public void alert_group_delete_res(int ReqSeq, byte result, int GroupId, byte[] MemberList) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        // The pending request is cleared before the handler check, so it is removed even when no
        // screen shows the result.
        BadgeCounter.removePendingRequest(-1036);
        Message msg = new Message();
        msg.what = 2;
        Bundle data;
        data = new Bundle();
        data.putByte("result", result);
        msg.setData(data);
        if (AlertGroupDeatilsActivity.handler != null) {
            AlertGroupDeatilsActivity.handler.sendMessage(msg);
        }
    }

    public void alert_group_change_info(int ReqSeq, byte badgeType, byte[] title, byte[] BgPath, int GroupId, byte[] members) {
        // This is logged before the Siyata check, so it appears in both modes.
        Logger.log("lujingang", "alert_group_change_info opType=" + badgeType);
        if (Constants.isSiyataAlarm) {
            return;
        }
        if (BackgroundViewModel.dialogHandler != null) {
            BackgroundViewModel.dialogHandler.sendEmptyMessage(23);
        }

    }


}
