/*
 * Takes queued group-alert push payloads off a queue on one background worker and turns each alert
 * in them into an Alert entry in the app's shared static state. Callers add a Bundle whose "data"
 * bytes hold JSON to pendingBundles and then call startReceiving. The isRunning flag, claimed
 * under the class lock, lets one worker drain the queue from its head at a time. For each alert
 * the worker records a per-group timestamp, queues custom sound downloads, tracks handled ids in
 * per-account shared preferences, fills MainActivity.groupAttendanceMap and unreadAlertList, and
 * posts handler messages. When the queue is empty it signals the current screens by message code,
 * clears the flag and restarts if more work has arrived.
 */
package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ChooseChatMemberActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.Notification2;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.service.AlertSoundPlayer;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no input per call: work arrives through the static pendingBundles queue, and the instance
 * only holds the preference handle that the worker reuses across bundles.
 */
public class NoticeGroupAlertReceiver {

    /**
     * Shared work queue. The worker always reads the head with get(0) and removes it only after
     * the whole bundle is handled, so the head stays in place while it is processed. Vector's
     * per-call locking lets producers append while the worker reads.
     */
    public static Vector<Bundle> pendingBundles = new Vector<>();
    /**
     * Set before the task is submitted and cleared only as the task's last step. A bundle added
     * after the loop ends but before this flag is cleared starts a new run there.
     */
    public static volatile boolean isRunning;
    /**
     * Per-account preferences named "emergency_msg" plus Constants.account, used as a set of
     * handled alert ids: a key whose value is its own id marks that alert as already seen or read.
     * The field is refreshed for each bundle only when Constants.mContext is non-null; otherwise
     * it keeps its previous value, which may be null.
     */
    SharedPreferences emergencyPrefs;

    public NoticeGroupAlertReceiver() {
    }

    /**
     * Claims the worker flag under the class lock and submits the drain task only if no run was
     * active. A call made while a run is active submits nothing and relies on that run picking up
     * the newly queued bundle. The method returns at once in both cases.
     */
    public void startReceiving() {
        DebugLog.log("alert_dev", "NoticeGroupAlertRevThread");
        boolean idle;
        // The test and the set happen together under the lock, so two concurrent callers cannot
        // both see idle and submit two workers.
        synchronized (NoticeGroupAlertReceiver.class) {
            idle = !isRunning;
            isRunning = true;
        }
        if (idle) {
            LoginActivity.threadPool.execute(new Runnable() {
                // Belongs to a single run: it records whether any alert in this run was added to
                // the unread list, so that one extra message 1 goes out after the loop.
                boolean isAddedUnReadAlert = false;

                @Override
                public void run() {
                    DebugLog.log("alert_dev", "NoticeGroupAlertRevThread2");
                    // Drains until the queue is empty. A bundle stays at the head until its
                    // processing ends, so every continue in the waits below retries the same
                    // bundle.
                    while (pendingBundles.size() > 0) {
                        try {
                            // Holds the bundle back until a group list is loaded: with a null or
                            // empty list the worker sleeps one second and retries, with no limit
                            // on the number of tries.
                            if (NoticeGroupsActivity.groupList == null
                                    || NoticeGroupsActivity.groupList.size() == 0) {
                                Thread.sleep(1000L);
                                continue;
                            } else {
                                // Processing also waits while no group is usable. A group counts
                                // as usable only if it is not forbidden and neither its id nor its
                                // type is -3. For example, a list holding only a group with id -3
                                // keeps the worker sleeping.
                                boolean allGroupForbidden = true;
                                for (int i = 0; i < NoticeGroupsActivity.groupList.size(); i++) {
                                    if (!NoticeGroupsActivity.groupList.get(i).isForbidden()
                                            && NoticeGroupsActivity.groupList.get(i).getGroupId() != -3L
                                            && NoticeGroupsActivity.groupList.get(i).getGroupType() != -3) {
                                        allGroupForbidden = false;
                                        break;
                                    }
                                }
                                if (allGroupForbidden) {
                                    // 如果所有Group都被封杀，则停顿1秒
                                    Thread.sleep(1000L);
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                            // 出现异常，则跳出去
                        }
                        try {
                            // Reads the head without removing it. The removal after processing
                            // runs whether or not processing threw, so a payload that fails to
                            // parse is dropped and not retried.
                            Bundle bundle = pendingBundles.get(0);
                            byte[] data = bundle.getByteArray("data");
                            // new String(byte[]) decodes with the platform default charset.
                            String dataStr = new String(data);
                            JSONObject noticeGroupAlertReq = new JSONObject(dataStr);
                            // The result value is read and discarded. A payload missing result,
                            // group_id or alert_timestamp throws here, and the outer catch then
                            // skips the whole bundle.
                            noticeGroupAlertReq.getInt("result");
                            long groupid = noticeGroupAlertReq.getLong("group_id");
                            // 判断这条推送是不是版本号小的 版本号大的覆盖版本号小的
                            long alert_timestamp = noticeGroupAlertReq.getLong("alert_timestamp");
                            // A stored stamp newer than this push marks the push as stale: the
                            // stored stamp is reset to 0 and a status request for the group is
                            // sent. Example: stored 2000 and pushed 1500 resets it to 0; pushed
                            // 2500 stores 2500; an equal stamp is simply stored again. The alerts
                            // below are processed in both cases.
                            if (Constants.alert_group_status_time_stamps.get(groupid + "") != null
                                    && Constants.alert_group_status_time_stamps.get(groupid + "") > alert_timestamp) {
                                DebugLog.log("alert_dev", "status_res1 alert_group_status_time_stamps=" + Constants.alert_group_status_time_stamps.get(groupid + "") + " alert_timestamp=" + alert_timestamp + "groupid=" + groupid);
                                try {
                                    Constants.alert_group_status_time_stamps.put(groupid + "", 0L);
                                    JSONObject jsonObject1 = new JSONObject();
                                    jsonObject1.put("group_id", groupid);
                                    // The request carries only the group id and a fixed app
                                    // version code of 330.
                                    jsonObject1.put("app_version_code", 330);

                                    NoticeSender
                                            .sendNoticeGroupAlertStatusReq(jsonObject1.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Constants.alert_group_status_time_stamps.put(groupid + "", alert_timestamp);
                                DebugLog.log("alert_dev", "status_res2  save alert_timestamp=" + alert_timestamp + "groupid=" + groupid);
                            }
                            // Without a context the field keeps the handle from an earlier bundle,
                            // or null if none was set. A null handle makes the read-marking steps
                            // throw into their empty catches and blocks the unread step.
                            if (Constants.mContext != null) {
                                emergencyPrefs = Constants.mContext.getSharedPreferences(
                                        "emergency_msg" + Constants.account, Context.MODE_PRIVATE);
                            }
                            // 清除掉保存的groupsattendance数据
                            if (MainActivity.groupAttendanceMap.get(groupid + "") != null) {
                                // Clearing the group's map instead of removing it drops alerts
                                // that are missing from this push, while the same map object is
                                // reused further down.
                                MainActivity.groupAttendanceMap.get(groupid + "").clear();
                            }
                            // Each entry of alert_info becomes one Alert. A missing alert_id or
                            // other required field throws out of this loop, so the remaining
                            // entries of the bundle are skipped too.
                            JSONArray alertArray = noticeGroupAlertReq.getJSONArray("alert_info");
                            for (int i = 0; i < alertArray.length(); i++) {
                                Alert alertEntity = new Alert();
                                JSONObject alertInfo = alertArray.getJSONObject(i);
                                long alertId = alertInfo.getLong("alert_id");
                                // Release type defaults to 0 when absent. Location data and
                                // escalation groups are kept as raw JSON array text.
                                int alertReleaseTYpe = 0;
                                if (alertInfo.has("alert_release_type")) {
                                    alertReleaseTYpe = alertInfo.getInt("alert_release_type");
                                }
                                if (alertInfo.has("alert_location_infos")) {
                                    String locationInfo = alertInfo.getJSONArray(
                                            "alert_location_infos").toString();
                                    alertEntity.setAlertLocationInfos(locationInfo);
                                }
                                if (alertInfo.has("alert_location_type")) {
                                    alertEntity.setAlertLocationType(alertInfo.getInt("alert_location_type"));
                                }
                                if (alertInfo.has("escalation_groups")) {
                                    try {
                                        String escalationGroups = alertInfo.getJSONArray("escalation_groups").toString();
                                        alertEntity.setEscalationGroups(escalationGroups);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The sound type stays 0 when alert_sound_obj or its
                                // alert_sound_type key is missing. A missing object throws into
                                // the catch below, which only logs.
                                int alert_sound_type = 0;
                                try {
                                    JSONObject alert_sound_obj = alertInfo
                                            .getJSONObject("alert_sound_obj");
                                    if (alert_sound_obj.has("alert_sound_type")) {
                                        alert_sound_type = alert_sound_obj
                                                .getInt("alert_sound_type");
                                    }
                                    try {
                                        if (alert_sound_obj.has("custom_alert_sound_type")) {
                                            //有新铃声下发，判断此铃声是否下载过，没下载或升级则立即下载
                                            JSONObject custom_alert_sound_type = alert_sound_obj.getJSONObject("custom_alert_sound_type");
                                            // Every custom sound key is required. A missing one
                                            // throws into the catch that logs, and the sound type
                                            // already read stays as it is.
                                            String sound_name = custom_alert_sound_type.getString("sound_name");
                                            String sender_id = custom_alert_sound_type.getString("vip_id");
                                            String sound_url = custom_alert_sound_type.getString("alert_sound_url");
                                            long sound_timestamp = custom_alert_sound_type.getLong("sound_timestamp");
                                            // The last downloaded stamp is kept in preferences
                                            // named "ALERT_SOUND" plus the sender id, keyed by the
                                            // sound URL, and reads as 0 when nothing is stored.
                                            long old_timestamp = MyApplication.instance2.getSharedPreferences(
                                                    "ALERT_SOUND" + sender_id, Context.MODE_PRIVATE).getLong(sound_url, 0);
                                            // The alert is marked as custom even while a download
                                            // is still pending. This also stops the fast-alert
                                            // scan below from replacing the sound.
                                            alertEntity.setCustomSoundName(sound_name);
                                            alertEntity.setCustomSound(true);
                                            alertEntity.setCustomSoundVipId(sender_id);

                                            String alertSoundFolder = Constants.ALERT_SOUNDFILE_PATH
                                                    + "/" + sender_id;
                                            // The local file name is FileUtils.bytesToHexString of
                                            // the sound name's bytes, inside a folder per sender
                                            // id. The same name from two senders therefore maps to
                                            // two different files.
                                            String fileName = FileUtils
                                                    .bytesToHexString(sound_name.getBytes());
                                            File alertSoundExitsFile = new File(alertSoundFolder + "/"
                                                    + fileName);
                                            if (old_timestamp != sound_timestamp || !alertSoundExitsFile.exists()) {
                                                //如果缓存中没保存，或者保存了但时间戳跟下发的不一致，或者下载的接收铃声文件被删除了则需要重新下载声音
                                                Notification2 alertSound = new Notification2();
                                                alertSound.setSoundUrl(sound_url);
                                                alertSound.setSoundTimestamp(sound_timestamp);
                                                alertSound.setSoundName(sound_name);
                                                alertSound.setVipId(sender_id);
                                                // The request is appended to the downloader's static
                                                // queue and a new downloader instance is started for
                                                // it. The stored stamp is not updated here.
                                                AlertSoundDownloader.alertSoundQueue.add(alertSound);
                                                AlertSoundDownloader alertSoundDownloader = new AlertSoundDownloader();
                                                alertSoundDownloader.startAlertSoundDownload();
                                            }
                                        }
                                    } catch (JSONException jsonException) {
                                        DebugLog.log("alert_dev", "alert rev error=" + jsonException.toString());
                                        jsonException.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    DebugLog.log("alert_dev", "alert rev error2=" + e.toString());
                                    e.printStackTrace();
                                }
                                // From here on, alert_sender_name, alert_sender_alias,
                                // alert_sender_role_type, alert_group_name, alert_group_id,
                                // alert_type and alert_send_time are required. A missing one
                                // throws past every inner catch and ends processing of this
                                // bundle. The role type is read and discarded.
                                String alert_sender_name = alertInfo
                                        .getString("alert_sender_name");
                                String alert_sender_alias = alertInfo
                                        .getString("alert_sender_alias");
                                alertInfo.getInt("alert_sender_role_type");
                                String alert_group_name = alertInfo
                                        .getString("alert_group_name");
                                long alert_group_id = alertInfo.getLong("alert_group_id");
                                String alert_type = alertInfo.getString("alert_type");
                                long alert_send_time = alertInfo.getLong("alert_send_time");
                                // The optional fields that follow fall back to defaults: sender id
                                // 0, client type 0, empty attachment text, empty information and
                                // drill 0.
                                long alert_sender_id = 0;
                                try {
                                    alert_sender_id = alertInfo
                                            .getLong("alert_sender_id");
                                } catch (Exception e) {
                                }
                                int sender_client_type = 0;
                                if (alertInfo.has("sender_client_type")) {
                                    sender_client_type = alertInfo.getInt("sender_client_type");
                                }
                                String attachment_files = "";
                                try {
                                    //attachment_files
                                    if (alertInfo.has("attachment_files")) {
                                        // Attachments are kept as the raw JSON array text.
                                        JSONArray attachment_file_jsons = alertInfo.getJSONArray("attachment_files");
                                        attachment_files = attachment_file_jsons.toString();
                                    }
                                } catch (Exception e) {
                                }
                                Log.i("alert list", "attachment_files=" + attachment_files + " alertId=" + alertId + "groupid=" + groupid);
                                String alert_information = "";
                                try {
                                    alert_information = alertInfo
                                            .getString("alert_information");
                                } catch (Exception e) {
                                }
                                int drill_type = 0;
                                try {
                                    drill_type = alertInfo
                                            .getInt("drill");
                                } catch (Exception e) {
                                }
                                // Becomes 1 when a listed group reports unread and this alert's id
                                // is not yet recorded. Any nonzero value forces the unread step
                                // below, even if later steps record the id as handled.
                                int read_state = 0;
                                try {
                                    // fast_alert_json is optional. If it, or any required key in
                                    // it, is missing, the remaining group entries are skipped and
                                    // the sound and read state gathered so far are kept.
                                    JSONObject fast_alert_json = alertInfo.getJSONObject("fast_alert_json");
                                    fast_alert_json.getLong("fast_alert_id");
                                    JSONArray fast_alert_group_list = fast_alert_json
                                            .getJSONArray("fast_alert_group_list");
                                    // Each entry carries a group id, an alert id and a read state
                                    // for one group in the list.
                                    for (int fastGroupListIndex = 0; fastGroupListIndex < fast_alert_group_list.length(); fastGroupListIndex++) {
                                        JSONObject fastAlertGroupListObj = fast_alert_group_list.getJSONObject(fastGroupListIndex);
                                        int fast_read_state = fastAlertGroupListObj.getInt("read_state");
                                        long alert_id = fastAlertGroupListObj.getLong("alert_id");
                                        if (alert_sound_type == 0) {
                                            //第一个群组的铃声为空时，才往后面找铃声
                                            if (!alertEntity.isCustomSound()) {
                                                // Only groups present in groupMemberMap can supply a
                                                // sound type. The first nonzero type found ends the
                                                // search, because alert_sound_type is no longer 0.
                                                long group_id = fastAlertGroupListObj.getLong("group_id");
                                                JSONObject fastAlertObjTmp = null;
                                                try {
                                                    fastAlertObjTmp = fastAlertGroupListObj.getJSONObject("alert_sound_obj");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                if (fastAlertObjTmp != null) {
                                                    try {
                                                        int fast_sound_type = fastAlertObjTmp.getInt("alert_sound_type");
                                                        if (fast_sound_type != 0) {
                                                            if (MainActivity.groupMemberMap.get(group_id + "") != null) {
                                                                alertEntity.setAlertSoundType(fast_sound_type + "");
                                                                alert_sound_type = fast_sound_type;
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        // A custom sound in this group's object is adopted
                                                        // with no membership check, and it is downloaded
                                                        // under the same stamp and file checks as above.
                                                        // getJSONObject throws rather than returning null
                                                        // when the key is absent. Once isCustomSound is set,
                                                        // later entries are not examined.
                                                        JSONObject custom_alert_sound_type = fastAlertObjTmp.getJSONObject("custom_alert_sound_type");
                                                        if (custom_alert_sound_type != null) {
                                                            String sound_name = custom_alert_sound_type.getString("sound_name");
                                                            String sender_id = custom_alert_sound_type.getString("vip_id");
                                                            String sound_url = custom_alert_sound_type.getString("alert_sound_url");
                                                            long sound_timestamp = custom_alert_sound_type.getLong("sound_timestamp");
                                                            long old_timestamp = MyApplication.instance2.getSharedPreferences(
                                                                    "ALERT_SOUND" + sender_id, Context.MODE_PRIVATE).getLong(sound_url, 0);
                                                            alertEntity.setCustomSoundName(sound_name);
                                                            alertEntity.setCustomSound(true);
                                                            alertEntity.setCustomSoundVipId(sender_id);

                                                            String alertSoundFolder = Constants.ALERT_SOUNDFILE_PATH
                                                                    + "/" + sender_id;
                                                            String fileName = FileUtils
                                                                    .bytesToHexString(sound_name.getBytes());
                                                            File alertSoundExitsFile = new File(alertSoundFolder + "/"
                                                                    + fileName);
                                                            if (old_timestamp != sound_timestamp || !alertSoundExitsFile.exists()) {
                                                                //如果缓存中没保存，或者保存了但时间戳跟下发的不一致，或者下载的接收铃声文件被删除了则需要重新下载声音
                                                                Notification2 alertSound = new Notification2();
                                                                alertSound.setSoundUrl(sound_url);
                                                                alertSound.setSoundTimestamp(sound_timestamp);
                                                                alertSound.setSoundName(sound_name);
                                                                alertSound.setVipId(sender_id);
                                                                AlertSoundDownloader.alertSoundQueue.add(alertSound);
                                                                AlertSoundDownloader alertSoundDownloader = new AlertSoundDownloader();
                                                                alertSoundDownloader.startAlertSoundDownload();
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                        }
                                        if (fast_read_state == 1) {//1 已读，2 未读
                                            try {
                                                // A group marked read records that group's alert id
                                                // as handled, not this alert's id.
                                                SharedPreferences.Editor edit = emergencyPrefs.edit();
                                                edit.putString(alert_id + "", alert_id
                                                        + "");
                                                edit.commit();
                                            } catch (Exception ex) {

                                            }

                                        } else if (fast_read_state == 2) {
                                            //fast alert 中 有一个未读
                                            try {
                                                if (emergencyPrefs.getString(alertId + "", "").equals("")) {
                                                    //一个的如果未读,
                                                    read_state = 1;
                                                }
                                            } catch (Exception ex) {

                                            }
                                        }
                                    }
                                    if (!fast_alert_json.toString().equals("")) {
                                        alertEntity.setFastAlertJson(fast_alert_json.toString());
                                    }

                                } catch (Exception ex) {
                                }
                                try {
                                    // When the alert's own read_state is 1, its id is recorded as
                                    // handled. That keeps the alert off the unread list below
                                    // unless the fast-alert scan set read_state.
                                    if (alertInfo.getInt("read_state") == 1) {
                                        SharedPreferences.Editor edit = emergencyPrefs.edit();
                                        edit.putString(alertId + "", alertId
                                                + "");
                                        edit.commit();
                                    }
                                } catch (Exception ex2) {

                                }
                                // endTime holds the server alert id, and alertId holds the send
                                // time divided by 1000; for example, a send time of 5000123 gives
                                // 5000. playingAlertId below reads the server id through
                                // getEndTime.
                                alertEntity.setAttachmentFiles(attachment_files);
                                alertEntity.setEndTime(alertId);
                                alertEntity.setAlertReleaseType(alertReleaseTYpe);
                                alertEntity.setAlertSoundType(alert_sound_type + "");
                                alertEntity.setAlertType(alert_type);
                                alertEntity.setMessageType(3);//groupalert type=3
                                alertEntity.setAlertId(alert_send_time / 1000);
                                alertEntity.setSenderName(alert_sender_name);
                                alertEntity.setSenderId(alert_sender_id + "");
                                // The tag carries the group id from the push itself, while
                                // alert_group_id comes from the alert entry.
                                alertEntity.setTag(groupid + "");
                                alertEntity.setAlertGroupName(alert_group_name);
                                alertEntity.setAlertGroupId(alert_group_id);
                                alertEntity.setAlertInformation(alert_information);
                                alertEntity.setDrill(drill_type);
                                alertEntity.setSenderClientType(sender_client_type);
                                DebugLog.log("alert_dev", "alert rev alert_id=" + alertId + " alert_sound_type=" + alert_sound_type + " custom=" + alertEntity.getCustomSoundName());
                                //等待群组成员信息获取到
                                try {
                                    // Polls at most five times, one second apart, so an alert can
                                    // be delayed by about five seconds. If the entry never
                                    // appears, the alias step below throws into its catch and the
                                    // server's sender name stays.
                                    if (MainActivity.groupMemberMap.get(groupid + "") == null) {
                                        for (int tryCount = 0; tryCount < 5; tryCount++) {
                                            if (MainActivity.groupMemberMap.get(groupid + "") != null) {
                                                break;
                                            } else {
                                                Thread.sleep(1000);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    // When the group's member entry has role type 0 and an alias
                                    // is given, the displayed name switches to the sender alias.
                                    byte roleType = (byte) MainActivity.groupMemberMap.get(groupid + "").getRoleType();
                                    if (alert_sender_alias != null && !alert_sender_alias.equals("")) {
                                        if (roleType == 0) {
                                            alertEntity.setSenderName(alert_sender_alias);
                                        }
                                    }
                                } catch (Exception e2) {
                                }
                                try {//标记此条alert为已读
                                    // alertJson is set only when alert_scope exists. If any
                                    // sub_alert_id in the scope is already recorded in the
                                    // preferences, this alert's id is recorded as well.
                                    JSONArray alert_scope = alertInfo.getJSONArray("alert_scope");
                                    alertEntity.setAlertJson(alertInfo.toString());
                                    for (int index = 0; index < alert_scope.length(); index++) {
                                        JSONObject scope = alert_scope.getJSONObject(index);
                                        long scopeSubAlertID = scope.getLong("sub_alert_id");
                                        String key = emergencyPrefs.getString(scopeSubAlertID + "", "");
                                        if (key != null && !key.equals("")) {
                                            SharedPreferences.Editor edit = emergencyPrefs.edit();
                                            edit.putString(alertId + "", alertId
                                                    + "");
                                            edit.commit();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    // Applies the alias rule again after the scope step, this time
                                    // logging the name, role and alias, and logging any lookup
                                    // failure.
                                    byte roleType = (byte) MainActivity.groupMemberMap.get(groupid + "").getRoleType();
                                    DebugLog.log("EmergencyStatus", "alains=alertEntity.getname=" + alertEntity.getSenderName() + "roleType=" + roleType + "alert_sender_alias=" + alert_sender_alias + "groupId=" + groupid);
                                    if (alert_sender_alias != null && !alert_sender_alias.equals("")) {
                                        if (roleType == 0) {
                                            alertEntity.setSenderName(alert_sender_alias);
                                        }
                                    }
                                } catch (Exception e2) {
                                    DebugLog.log("EmergencyStatus", "error=" + e2.toString());
                                }

                                // Adds the alert under its id in the group's map. An entry that is
                                // already there keeps its object and only takes the new sender
                                // name.
                                if (MainActivity.groupAttendanceMap.get(groupid + "") != null) {
                                    ConcurrentHashMap<String, Alert> grouAttendanceTmp = MainActivity.groupAttendanceMap
                                            .get(groupid + "");
                                    Alert preAlert = grouAttendanceTmp.get(alertId + "");
                                    if (preAlert == null) {
                                        grouAttendanceTmp.put(alertId + "", alertEntity);
                                        MainActivity.groupAttendanceMap.put(groupid + "", grouAttendanceTmp);
                                    } else {
                                        preAlert.setSenderName(alertEntity.getSenderName());
                                    }
                                } else {
                                    // A group with no map yet gets a new one that holds just this
                                    // alert.
                                    ConcurrentHashMap<String, Alert> grouAttendanceTmp = new ConcurrentHashMap<String, Alert>();
                                    grouAttendanceTmp.put(alertId + "", alertEntity);
                                    MainActivity.groupAttendanceMap.put(groupid + "", grouAttendanceTmp);
                                }
                                // An alert counts as new when its id is not yet recorded or the
                                // fast-alert scan set read_state. With null preferences, nothing
                                // is added to the unread list.
                                if (emergencyPrefs != null
                                        && (emergencyPrefs.getString(alertId + "", "").equals("")
                                        || read_state != 0)) {
                                    // Alerts whose sender id equals Constants.shortNum are skipped
                                    // without being recorded, so they are checked again on the
                                    // next push.
                                    if (alert_sender_id == Constants.shortNum) {
                                        continue;
                                    }
                                    DebugLog.log("NoticeEmergencyStatue ", "alertId=" + alertId + " emergencySharePreference.id=" + emergencyPrefs.getString(alertId + "", "") + "alertTime=" + alert_send_time);
                                    // The id is recorded before the alert is queued, so a repeated
                                    // push of the same alert is not listed again unless read_state
                                    // forces it.
                                    SharedPreferences.Editor edit = emergencyPrefs.edit();
                                    edit.putString(alertId + "",
                                            alertId + "");
                                    edit.commit();
                                    MainActivity.unreadAlertList.add(alertEntity);
                                    isAddedUnReadAlert = true;
                                    if (MainActivity.mainHandler != null) {
                                        try {
                                            // The alert is sent to the main handler only when no
                                            // sound is playing and its sound type is not "0".
                                            // Otherwise it is listed without a message of its own,
                                            // and only message 1 after the loop follows from it.
                                            if (!AlertSoundPlayer.alertSoundPlaying && !alertEntity.getAlertSoundType().equals("0")) {
                                                //第一个接收到的未读的fast alert notice的铃声播放出来
                                                if (!AlertSoundPlayer.alertSoundPlaying && Constants.mContext != null && !Constants.IS_DISTURB_MODEL && Constants.onLineMute == 0) {
                                                    // playingAlertId is set only outside disturb mode
                                                    // and with onLineMute at 0, while message 19 below
                                                    // is sent in either case.
                                                    MainActivity.playingAlertId = alertEntity.getEndTime() + "";

                                                }

                                                // Message 19 carries the alert as a Serializable
                                                // extra, and message 1 is sent right after it.
                                                Message msg = new Message();
                                                msg.getData().putSerializable("alertEntity", alertEntity);
                                                msg.what = 19;

                                                MainActivity.mainHandler.sendMessage(msg);
                                                if (MainActivity.mainHandler != null) {
                                                    Message msg2 = new Message();
                                                    msg2.what = 1;
                                                    MainActivity.mainHandler.sendMessage(msg2);
                                                }
                                            }
                                        } catch (Exception ex) {
                                        }

                                    }
                                }
                            }
                        } catch (Exception e1) {
                        }
                        // After each bundle, whether it succeeded or not, the member-choosing
                        // screen gets message 5 if it is the current context.
                        if (Constants.mContext != null && (Constants.mContext instanceof ChooseChatMemberActivity) && ChooseChatMemberActivity.handler != null) {
                            ChooseChatMemberActivity.handler.sendEmptyMessage(5);
                        }
                        try {
                            // Removal happens here even when processing threw. The catch absorbs
                            // the error that an already empty queue would raise.
                            pendingBundles.remove(0);
                        } catch (Exception e) {

                        }

                        // A short pause when the queue runs dry lets bundles that arrive within
                        // 500 ms join this run, rather than starting a new one.
                        if (pendingBundles.size() == 0) {
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Once the queue is drained, the run sends its completion messages: 2 to the
                    // application handler, 1 to the main handler if any alert was listed as
                    // unread, 27 to the main handler, and 6 to the group list after 500 ms.
                    if (MyApplication.messageHandler != null) {
                        MyApplication.messageHandler.sendEmptyMessage(2);
                    }
                    if (isAddedUnReadAlert) {//如果有新增的alert,则通知主线程去提示
                        if (MainActivity.mainHandler != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            MainActivity.mainHandler.sendMessage(msg);
                        }

                    }
                    if (MainActivity.mainHandler != null) {
                        MainActivity.mainHandler.sendEmptyMessage(27);
                    }
                    Logger.log("alert_dev", "EmergancyStatue updateadapter1");
                    if (NoticeGroupsActivity.noticeHandler != null) {//通知更新列表

                        Logger.log("alert_dev", "EmergancyStatue updateadapter2 size=" + MainActivity.alertStatusList.size());
                        NoticeGroupsActivity.noticeHandler
                                .sendEmptyMessageDelayed(6, 500);
                    }
                    // Only the screen held in Constants.mContext gets a targeted message: 3 for
                    // the ongoing alerts screen or 18 for the chat screen.
                    Context mContext = Constants.mContext;
                    if (mContext instanceof OngoingAlertActivity) {
                        // 更新Alerts列表
                        Handler ongoingHandler = OngoingAlertActivity.messageHandler;
                        if (ongoingHandler != null) {
                            ongoingHandler.sendEmptyMessage(3);
                        }
                    } else if (mContext instanceof ChatActivity) {
                        Handler chatHandler = ChatActivity.messageHandler;
                        if (chatHandler != null) {
                            chatHandler.sendEmptyMessage(18);
                        }
                    }
                    isRunning = false;
                    if (pendingBundles.size() > 0) {
                        // The restart goes through the same locked check, so if another caller has
                        // already claimed the flag, no second worker is submitted.
                        startReceiving();
                    }
                }
            });
        }
    }

}
