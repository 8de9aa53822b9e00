/*
 * Drains AlertInfoLoader.pendingAlerts on a pool thread, one bundle at a time from the head. A
 * bundle holds one alert as a JSON object, a JSON array of alerts, or the URL of an alert-list
 * file whose download is handed to AlertFileDownloadListener together with this worker. Listed
 * alerts and type 1 alerts not already known are added to BusinessLoginActivity.messageList and
 * marked in per-account preferences; type 2 alerts are recorded in
 * JNIMsgProxy.allReleaseEmergencies. Flags gathered across all bundles drive summary messages to
 * UI handlers once the queue is empty, then running is cleared and a new worker starts if bundles
 * arrived meanwhile.
 */
package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

class AlertQueueWorker implements Runnable {

    final AlertInfoLoader infoLoader;
    /**
     * Set when a first-seen alert from another account should play a sound, by this worker or by
     * its download listener.
     */
    boolean soundPending;
    /**
     * Sound of the latest qualifying alert; each later one overwrites it, so only the last
     * survives the run.
     */
    String soundName;
    /**
     * True once an alert from another account was collected for message 68; the download listener
     * may set it too.
     */
    boolean hasUnitAlerts;
    /**
     * True once a type 2 alert was recorded while emergencyHandler existed; it makes the run end
     * with message 76.
     */
    boolean hasReleased;

    AlertQueueWorker(AlertInfoLoader loader) {
        this.infoLoader = loader;
        this.soundPending = false;
        this.soundName = "";
        this.hasUnitAlerts = false;
        this.hasReleased = false;
    }

    @Override
    public void run() {
        // Polls every 500 ms until both MainActivity.ic and emergencyHandler exist; an interrupt
        // is only printed, so the thread cannot leave this loop until both are set.
        while (MainActivity.ic == null || BackgroundViewModel.emergencyHandler == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        DebugLog.log("alert_info", "111 ");
        JSONObject alertObj;

        // These flags and pendingUnitAlerts span every bundle of the run and are acted on only
        // after the loop ends.
        boolean hasNewAlert = false;
        boolean hasNewEmergency = false;

        List<SortableEntry> pendingUnitAlerts = new ArrayList();

        // The head bundle is read in place and removed only once it is done, so a queue holding A
        // then B handles A, removes it, then handles B.
        while (true) {
            if (AlertInfoLoader.pendingAlerts.size() <= 0) {
                break;
            }
            String alertJson = null;
            try {
                alertJson = AlertInfoLoader.pendingAlerts.get(0).getString("alertJson");
                boolean isAlertInfo = AlertInfoLoader.pendingAlerts.get(0).getBoolean("isAlertInfo");
                AlertInfoLoader.pendingAlerts.get(0).getLong("alertCount");
                // Bundle getters give 0, false or null for absent keys, so a bundle re-queued by
                // the download listener reads soundMode 0 and isAlertInfo false.
                int soundMode = AlertInfoLoader.pendingAlerts.get(0).getInt("releasedSoundMode");
                String url = AlertInfoLoader.pendingAlerts.get(0).getString("url");
                int jsonLen = AlertInfoLoader.pendingAlerts.get(0).getInt("jsonLen");

                // a single alert object; otherwise a JSON list of alerts, or a list file to download
                if (isAlertInfo) {
                    alertObj = new JSONObject(alertJson);

                    // alert_id, type, alert_type, action, alert_info, alert_time, sender_account,
                    // sender_name, alert_scope, sender_unit and alert_units are required: a
                    // missing one throws JSONException, the outer catch swallows it, and the
                    // bundle is dropped by the common remove at the loop's end.
                    long alert_id = alertObj.getLong("alert_id");
                    int alertType = alertObj.getInt("type");

                    String alertTypeText = alertObj.getString("alert_type");
                    String title = alertObj.getString("action");
                    String summary = alertObj.getString("alert_info");
                    long createtime = alertObj.getLong("alert_time");
                    String account = alertObj.getString("sender_account");
                    String code = alertObj.getString("sender_name");

                    String district = "";
                    try {
                        district = alertObj.getString("district_name");
                    } catch (Exception e) {

                    }

                    // Optional fields keep their defaults when absent: a single space for the
                    // sound, empty strings for district and group name.
                    String alertSound =  " ";
                    try {
                        alertSound = alertObj.getString("alert_sound");
                    } catch (Exception e) {

                    }

                    int alertScope = 0;

                    alertScope = alertObj.getInt("alert_scope");
                    String alertGroupName = "";
                    try {
                        alertGroupName = alertObj.getString("alert_group_name");
                    } catch (Exception e) {

                    }

                    JSONArray senderUnitArray = alertObj.getJSONArray("sender_unit");
                    List<String> list_senderUnit = new ArrayList<String>();
                    for (int i = 0; i < senderUnitArray.length(); i++) {
                        JSONObject sender_unit = senderUnitArray.getJSONObject(i);
                        String unit_name = sender_unit.getString("unit_name");

                        list_senderUnit.add(unit_name);
                    }

                    JSONArray receiverUnitArray = alertObj.getJSONArray("alert_units");
                    List<String> list_receiverUnit = new ArrayList<String>();

                    // With no receiver units, a non-empty group name becomes the only receiver;
                    // with both empty the receiver list stays empty.
                    if (receiverUnitArray.length() > 0) {
                        for (int i = 0; i < receiverUnitArray.length(); i++) {
                            JSONObject receiver_units = receiverUnitArray.getJSONObject(i);
                            String unit_name = receiver_units.getString("unit_name");

                            list_receiverUnit.add(unit_name);
                        }
                    } else if (alertGroupName != null && !alertGroupName.equals("")) {
                        list_receiverUnit.add(alertGroupName);
                    }

                    // The id goes into lastModified, which every duplicate check and preference
                    // key below uses; sender account goes into keyword, alert time into fileSize,
                    // sound into separator, scope into rank, district into title.
                    SortableEntry emergency = new SortableEntry();
                    emergency.setLabel(alertTypeText);
                    emergency.setKeyword(account);
                    emergency.setFileSize(createtime);
                    emergency.setLastModified(alert_id);
                    emergency.setSummary(summary);
                    emergency.setNote(title);
                    emergency.setSeparator(alertSound);

                    emergency.setNames(list_receiverUnit);
                    emergency.setSelected(list_senderUnit);
                    emergency.setCode(code);
                    emergency.setRank(alertScope);
                    emergency.setTitle(district);

                    JNIMsgProxy.isAlert = true;

                    // Type 1 adds an alert and type 2 records a release; any other type falls
                    // through to the common remove without touching pendingCount.
                    if (alertType == 1) {
                        if (BackgroundViewModel.emergencyHandler != null) {
                            Logger.log("jdoe", "alert_info2");
                            DebugLog.log("alert_info", "1");

                            boolean isExistId = false;
                            // An id already in messageList, allReleaseEmergencies or
                            // JNIMsgProxy.emergencies means the alert is known and the bundle is
                            // dropped.
                            for (int j = 0; j < BusinessLoginActivity.messageList.size(); j++) {
                                if (BusinessLoginActivity.messageList.get(j).getLastModified() == emergency.getLastModified()) {
                                    isExistId = true;

                                    break;
                                }
                            }

                            for (int j = 0; j < JNIMsgProxy.allReleaseEmergencies.size(); j++) {
                                if (JNIMsgProxy.allReleaseEmergencies.get(j).getLastModified() == emergency.getLastModified()) {
                                    isExistId = true;
                                    break;
                                }
                            }

                            if (isExistId) {
                                try {
                                    // The head is removed here because continue jumps past the
                                    // common remove at the loop's end; without it the same bundle
                                    // would be read again forever.
                                    AlertInfoLoader.pendingAlerts.remove(0);
                                } catch (Exception e) {
                                }
                                continue;
                            }

                            DebugLog.log("alert_info", "2");
                            for (int j = 0; j < JNIMsgProxy.emergencies.size(); j++) {
                                if (JNIMsgProxy.emergencies.get(j).getLastModified() == emergency.getLastModified()) {
                                    isExistId = true;
                                    break;
                                }
                            }

                            if (isExistId) {
                                try {
                                    AlertInfoLoader.pendingAlerts.remove(0);
                                } catch (Exception e) {
                                }
                                continue;
                            }

                            DebugLog.log("alert_info", "3");
                            BusinessLoginActivity.messageList.add(emergency);

                            Context mContext = Constants.mContext;
                            if (mContext != null) {
                                SharedPreferences sharedPreferences = mContext.getSharedPreferences("alertSharePreference" + Constants.account, Context.MODE_PRIVATE);

                                // The sender's own alerts are marked before the lookup, so id
                                // comes back non-empty: they never notify, request a sound or set
                                // hasNewEmergency, but still set hasNewAlert.
                                if (emergency.getKeyword().equals(Constants.account)) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("" + emergency.getLastModified(), "" + emergency.getLastModified());
                                    editor.commit();
                                }
                                String id = sharedPreferences.getString("" + emergency.getLastModified(), "");

                                DebugLog.log("jdoe", "receiverEmergencyHandler id=" + id + "account" + Constants.account + "emergency.getId()=" + emergency.getLastModified());
                                // Example: alert 1024 from another account, first seen: the lookup
                                // returns "", "1024" is stored, the alert joins pendingUnitAlerts
                                // when dialogHandler exists, and a notification goes out if the
                                // app is hidden or the screen locked.
                                if (id.equals("")) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("" + emergency.getLastModified(), "" + emergency.getLastModified());
                                    editor.commit();
                                    DebugLog.log("jdoe", "receiverEmergencyHandler commit22222222 id=" + id + "account" + Constants.account + "emergency.getId()=" + emergency.getLastModified() + "get=" + sharedPreferences.getString("" + emergency.getLastModified(), "") + "loginAccount=" + Constants.account + "account=" + account);


                                    if (BackgroundViewModel.dialogHandler != null) {
                                        String from = new String(account).trim();
                                        if (!from.equals(Constants.account)) {
                                            hasUnitAlerts = true;
                                            pendingUnitAlerts.add(emergency);
                                        }
                                    }
                                    // Message 3 carries msgType 1 and the alert; it is sent only
                                    // while the app is backgrounded or the screen is locked.
                                    if (BackgroundViewModel.isAppInBackground || Constants.isScreenLocaked) {
                                        Message msg = new Message();
                                        msg.what = 3;
                                        msg.getData().putByte("msgType", (byte) 1);
                                        msg.getData().putSerializable("emergency", emergency);
                                        BackgroundViewModel.notificationHandler.sendMessage(msg);
                                    }
                                }

                                // A sound is requested only for a first-seen alert from another
                                // account while no alert is playing and pendingFlag is clear.
                                if (!AlertSoundPlayer.alertActive
                                        && !ReportEmergencyActivity.pendingFlag
                                        && id.equals("")
                                        && !new String(account).trim().equals(Constants.account)) {
                                    soundPending = true;
                                    soundName = "" + alertSound;
                                }

                                // Any alert reaching here sets hasNewAlert; only first-seen ones
                                // also set hasNewEmergency.
                                if (id.equals("")) {
                                    hasNewEmergency = true;
                                    hasNewAlert = true;
                                } else {
                                    hasNewAlert = true;
                                }
                            }
                        }
                        // Counted for every type 1 alert not dropped as known, even when
                        // emergencyHandler was null.
                        BusinessMainActivity.pendingCount++;
                    } else if (alertType == 2) {

                        DebugLog.log("alert_info", "7");
                        // An id present in org_alert_release_read_info is dropped before any other
                        // check, with no counting.
                        if (JNIMsgProxy.org_alert_release_read_info.get("" + alert_id) != null) {
                            try {
                                AlertInfoLoader.pendingAlerts.remove(0);
                            } catch (Exception e) {
                            }
                            continue;
                        }
                        String prefix = "";
                        // With emergencyHandler present, the release is recorded, matching entries
                        // leave messageList, and the handler chosen depends on whether the sender
                        // is the logged-in account.
                        if (BackgroundViewModel.emergencyHandler != null) {

                            DebugLog.log("alert_info", "8");
                            boolean isExistId = false;
                            for (int j = 0; j < JNIMsgProxy.allReleaseEmergencies.size(); j++) {
                                if (JNIMsgProxy.allReleaseEmergencies.get(j).getLastModified() == emergency.getLastModified()) {
                                    isExistId = true;
                                    break;
                                }
                            }

                            if (isExistId) {
                                try {
                                    AlertInfoLoader.pendingAlerts.remove(0);
                                } catch (Exception e) {
                                }
                                continue;
                            }

                            try {
                                // Each messageList entry with the same id is removed and its
                                // keyword becomes the release's prefix; with no match the prefix
                                // stays empty. Exceptions here are swallowed so the release is
                                // still recorded.
                                for (int j = 0; j < BusinessLoginActivity.messageList.size(); j++) {
                                    SortableEntry e = BusinessLoginActivity.messageList.get(j);
                                    if (e.getLastModified() == emergency.getLastModified()) {
                                        prefix = e.getKeyword();
                                        BusinessLoginActivity.messageList.remove(e);
                                    }
                                }
                            } catch (Exception e3) {
                            }

                            emergency.setPrefix(prefix);
                            JNIMsgProxy.allReleaseEmergencies.add(emergency);

                            hasReleased = true;


                            DebugLog.log("alert_info", "9");

                            DebugLog.log("alert_info", "10");

                            if (BackgroundViewModel.dialogHandler != null) {
                                BackgroundViewModel.dialogHandler.sendEmptyMessage(27);
                            }

                            DebugLog.log("alert_info", "11");

                            // Another account's release goes to emergencyHandler as message 2 with
                            // the alert and releasedSoundMode; the logged-in account's own release
                            // only sends 23 to ReportEmergencyActivity.
                            if (!emergency.getKeyword().equals(Constants.account)) {
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("emergency", emergency);
                                bundle.putInt("releasedSoundMode", soundMode);
                                msg.setData(bundle);
                                msg.what = 2;
                                if (BackgroundViewModel.emergencyHandler != null) {
                                    BackgroundViewModel.emergencyHandler.sendMessage(msg);
                                }
                            } else if (ReportEmergencyActivity.messageHandler != null) {
                                ReportEmergencyActivity.messageHandler.sendEmptyMessage(23);
                            }

                            DebugLog.log("alert_info", "12");
                        } else {
                            // Without emergencyHandler the release is only recorded: once in
                            // allReleaseEmergencies and, when messageList holds at least one
                            // entry, once in releaseEmergencies, since contains() stops repeats
                            // inside the loop. messageList is left alone and hasReleased stays
                            // false.
                            DebugLog.log("alert_info", "13");
                            boolean isExistId = false;
                            for (int j = 0; j < JNIMsgProxy.allReleaseEmergencies.size(); j++) {
                                if (JNIMsgProxy.allReleaseEmergencies.get(j).getLastModified() == emergency.getLastModified()) {
                                    isExistId = true;
                                    break;
                                }
                            }

                            if (!isExistId) {
                                JNIMsgProxy.allReleaseEmergencies.add(emergency);

                                DebugLog.log("alert_info", "14");
                                for (int j = 0; j < BusinessLoginActivity.messageList.size(); j++) {
                                    if (!JNIMsgProxy.releaseEmergencies.contains(emergency)) {
                                        JNIMsgProxy.releaseEmergencies.add(emergency);

                                    }
                                }
                                DebugLog.log("alert_info", "15");

                            } else {
                                try {
                                    AlertInfoLoader.pendingAlerts.remove(0);
                                } catch (Exception e) {
                                }
                                continue;
                            }
                        }
                        // Counted for every release that was not dropped as already known or read.
                        BusinessMainActivity.pendingCount++;

                    }
                } else if (alertJson != null && !alertJson.equals("") && jsonLen > 0) {
                    JSONArray jsonArray2 = new JSONArray(alertJson);

                    // Each array entry goes through the add steps of the single-alert type 1 path.
                    for (int j = 0; j < jsonArray2.length(); j++) {

                        JSONObject jsonObject = jsonArray2.getJSONObject(j);

                        // A missing required field throws out of this for loop, so entries after
                        // it in the same array are not handled and the bundle is dropped.
                        long alert_id = jsonObject.getLong("alert_id");
                        int alertType = jsonObject.getInt("type");
                        String alertTypeText = jsonObject.getString("alert_type");
                        String title = jsonObject.getString("action");
                        String summary = jsonObject.getString("alert_info");
                        long createtime = jsonObject.getLong("alert_time");
                        String account = jsonObject.getString("sender_account");
                        String code = jsonObject.getString("sender_name");
                        int isRead = 0;
                        try {
                            isRead = jsonObject.getInt("read_state");
                        } catch (Exception e3) {
                        }

                        // read_state 1 marks the id as seen before the checks below, so such an
                        // entry can still be listed but never notifies, requests a sound or sets
                        // hasNewEmergency.
                        if (isRead == 1) {
                            SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences("alertSharePreference" + Constants.account, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("" + alert_id, "" + alert_id);
                            editor.commit();
                        }

                        String alertSound =  " ";
                        try {
                            alertSound = jsonObject.getString("alert_sound");
                        } catch (Exception e) {

                        }

                        String district = "";
                        try {
                            district = jsonObject.getString("district_name");
                        } catch (Exception e) {

                        }

                        int alertScope = 0;
                        alertScope = jsonObject.getInt("alert_scope");


                        String alertGroupName = "";
                        try {
                            alertGroupName = jsonObject.getString("alert_group_name");
                        } catch (Exception e) {

                        }

                        JSONArray senderUnitArray = jsonObject.getJSONArray("sender_unit");
                        List<String> list_senderUnit = new ArrayList<String>();
                        for (int i = 0; i < senderUnitArray.length(); i++) {
                            JSONObject sender_unit = senderUnitArray.getJSONObject(i);
                            String unit_name = sender_unit.getString("unit_name");
                            list_senderUnit.add(unit_name);
                        }

                        JSONArray receiverUnitArray = jsonObject.getJSONArray("alert_units");
                        List<String> list_receiverUnit = new ArrayList<String>();
                        if (receiverUnitArray.length() > 0) {
                            for (int i = 0; i < receiverUnitArray.length(); i++) {
                                JSONObject receiver_units = receiverUnitArray.getJSONObject(i);
                                String unit_name = receiver_units.getString("unit_name");
                                list_receiverUnit.add(unit_name);
                            }
                        } else if (alertGroupName != null && !alertGroupName.equals("")) {
                            list_receiverUnit.add(alertGroupName);
                        }

                        SortableEntry emergency = new SortableEntry();
                        emergency.setLabel(alertTypeText);
                        emergency.setKeyword(account);
                        emergency.setFileSize(createtime);
                        emergency.setLastModified(alert_id);
                        emergency.setSummary(summary);
                        emergency.setNote(title);
                        emergency.setSeparator(alertSound);
                        emergency.setTitle(district);
                        emergency.setRank(alertScope);

                        emergency.setNames(list_receiverUnit);
                        emergency.setSelected(list_senderUnit);
                        emergency.setCode(code);

                        JNIMsgProxy.isAlert = true;

                        if (BackgroundViewModel.emergencyHandler != null) {

                            Logger.log("jdoe", "alert_info2");
                            DebugLog.log("alert_info", "1");
                            boolean isExistId = false;
                            for (int k = 0; k < BusinessLoginActivity.messageList.size(); k++) {

                                if (BusinessLoginActivity.messageList.get(k).getLastModified() == emergency.getLastModified()) {
                                    isExistId = true;
                                    break;
                                }
                            }

                            for (int k = 0; k < JNIMsgProxy.allReleaseEmergencies.size(); k++) {
                                if (JNIMsgProxy.allReleaseEmergencies.get(k).getLastModified() == emergency.getLastModified()) {
                                    isExistId = true;
                                    break;
                                }
                            }

                            // continue here moves to the next array entry, not the next bundle, so
                            // the bundle is still removed once at the end; a known entry also
                            // skips pendingCount++.
                            if (isExistId) {
                                continue;
                            }

                            DebugLog.log("alert_info", "2");
                            for (int k = 0; k < JNIMsgProxy.emergencies.size(); k++) {
                                if (JNIMsgProxy.emergencies.get(k).getLastModified() == emergency.getLastModified()) {
                                    isExistId = true;

                                    break;
                                }
                            }

                            if (isExistId) {
                                continue;
                            }

                            DebugLog.log("alert_info", "3");
                            BusinessLoginActivity.messageList.add(emergency);

                            Context mContext = Constants.mContext;
                            if (mContext != null) {
                                SharedPreferences sharedPreferences = mContext.getSharedPreferences("alertSharePreference" + Constants.account, Context.MODE_PRIVATE);

                                String id = sharedPreferences.getString("" + emergency.getLastModified(), "");

                                DebugLog.log("jdoe", "receiverEmergencyHandler id=" + id + "account" + Constants.account + "emergency.getId()=" + emergency.getLastModified());
                                if (id.equals("")) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("" + emergency.getLastModified(), "" + emergency.getLastModified());
                                    editor.commit();
                                    DebugLog.log("jdoe", "receiverEmergencyHandler commit22222222 id=" + id + "account" + Constants.account + "emergency.getId()=" + emergency.getLastModified() + "get=" + sharedPreferences.getString("" + emergency.getLastModified(), "") + "loginAccount=" + Constants.account + "account=" + account);


                                    if (BackgroundViewModel.dialogHandler != null) {
                                        String from = new String(account).trim();
                                        if (!from.equals(Constants.account)) {
                                            hasUnitAlerts = true;
                                            pendingUnitAlerts.add(emergency);
                                        }
                                    }
                                    if (BackgroundViewModel.isAppInBackground || Constants.isScreenLocaked) {
                                        Message msg = new Message();
                                        msg.what = 3;
                                        msg.getData().putByte("msgType", (byte) 1);
                                        msg.getData().putSerializable("emergency", emergency);
                                        BackgroundViewModel.notificationHandler.sendMessage(msg);
                                    }
                                }

                                if (!AlertSoundPlayer.alertActive
                                        && !ReportEmergencyActivity.pendingFlag
                                        && id.equals("")
                                        && !new String(account).trim().equals(Constants.account)) {
                                    soundPending = true;
                                    soundName = "" + alertSound;
                                }

                                if (id.equals("")) {
                                    hasNewEmergency = true;
                                    hasNewAlert = true;
                                } else {
                                    hasNewAlert = true;
                                }
                            }
                        }
                        BusinessMainActivity.pendingCount++;
                    }
                } else if (url != null) {
                    try {
                        if (!url.trim().equals("")) {
                            Bundle param = new Bundle();
                            try {
                                if (alertJson != null) {
                                    param.putString("alertJson", alertJson);
                                }
                                param.putString("url", new String(url));


                                param.putBoolean("isAlertInfo", false);
                                param.putInt("jsonLen", jsonLen);
                            } catch (Exception e2) {
                            }

                            try {
                                // The folder under the SD path is created on demand; the file name
                                // starts with a dot and carries the current time in milliseconds,
                                // so each download writes its own file.
                                File file = new File(Constants.getSDPath() + "/Responder/" + Constants.account + "/organization/" + Constants.account + "/xml/alert_list");
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                String destFilePath = Constants.getSDPath() + "/Responder/" + Constants.account + "/organization/" + Constants.account + "/xml/alert_list/." + System.currentTimeMillis() + "_alert_list.xml";
                                MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder()
                                        .setSrcUrl(url)
                                        .setDesFilePath(destFilePath)
                                        .setNeedAESEncrypt(true)
                                        .create();

                                // The listener gets this worker, so alerts read from the file set
                                // this worker's hasUnitAlerts and sound fields; the listener sends
                                // its own summary messages.
                                myRetrofitUtils.asyncDownFile(new AlertFileDownloadListener(this, param), new String[]{destFilePath});
                            } catch (Exception e2) {
                            }
                        }
                    } catch (Exception e2) {
                    }
                }
            } catch (Exception e2) {
            }

            try {
                // Common removal for bundles that finish their branch or throw; exceptions inside
                // the try above never stop the loop.
                AlertInfoLoader.pendingAlerts.remove(0);
            } catch (Exception e) {
            }

            // Pauses 100 ms when the queue is empty, giving late bundles a short window to be
            // picked up before the size check at the top ends the loop.
            if (AlertInfoLoader.pendingAlerts.size() == 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Message 26 goes out when any type 1 or listed alert was handled, 25 only when one was
        // first seen.
        if (hasNewAlert) {
            if (ReportEmergencyActivity.messageHandler != null) {
                ReportEmergencyActivity.messageHandler.sendEmptyMessage(26);
            }
            if (ReportEmergencyActivity.messageHandler != null && hasNewEmergency) {
                ReportEmergencyActivity.messageHandler.sendEmptyMessage(25);
            }
        }

        // Unit alerts are sent only while isGroupLoading is true.
        if (hasUnitAlerts && BusinessMainActivity.isGroupLoading) {
            // pendingUnitAlerts holds only alerts found by this run; alerts read from downloaded
            // files are posted by the download listener.
            if (BusinessLoginActivity.messageList.size() > 0) {
                for (int i = 0; i < pendingUnitAlerts.size(); i++) {
                    try {
                        if (MainActivity.ic != null) {
                            Message msg = new Message();
                            msg.what = 68;
                            msg.getData().putSerializable("emergency", pendingUnitAlerts.get(i));
                            MainActivity.ic.sendMessage(msg);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // Posts are spaced 80 ms apart, so ten unit alerts hold this thread for
                        // about 800 ms before the remaining messages go out.
                        Thread.sleep(80);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Message 76 is sent once for the whole run, however many releases were recorded.
        if (hasReleased) {
            if (MainActivity.ic != null) {
                MainActivity.ic.sendEmptyMessage(76);
            }
        }

        if (BackgroundViewModel.dialogHandler != null) {
            BackgroundViewModel.dialogHandler.sendEmptyMessage(28);
        }

        // Message 72 is sent to MainActivity.ic whether messageList is empty or not.
        if (BusinessLoginActivity.messageList.size() == 0) {
            if (MainActivity.ic != null) {
                MainActivity.ic.sendEmptyMessage(72);
            }
        } else {
            if (MainActivity.ic != null) {
                MainActivity.ic.sendEmptyMessage(72);
            }
        }

        // mainHandler gets 33 after every other summary message.
        if (BusinessMainActivity.mainHandler != null) {
            BusinessMainActivity.mainHandler.sendEmptyMessage(33);
        }

        // Clearing running lets startProcessing below, or any other caller, start a new worker.
        AlertInfoLoader.running = false;
        DebugLog.log("alert_info", "stoped  isRunining" + AlertInfoLoader.running + "isNeedShowDialog=" + hasUnitAlerts + "hasBusiness=" + BusinessMainActivity.isGroupLoading);
        // Callers test running before they call, so an alert queued after the loop ended is
        // started here.
        if (AlertInfoLoader.pendingAlerts.size() > 0) {
            infoLoader.startProcessing();
        }

    }
}
