/*
 * Handles the result of an alert-list file download started by AlertQueueWorker. On success it
 * parses the saved file into entries and deletes it. Each entry then goes through the worker's
 * steps for a new alert: drop ids already held, add to BusinessLoginActivity.messageList, mark the
 * id in the per-account preferences, and queue notification, unit-alert and sound requests.
 * Afterwards it posts the same summary messages the worker sends when its run ends. On failure,
 * unless offline, it puts the request bundle back on the shared queue so the download is tried
 * again.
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

class AlertFileDownloadListener implements MyRetrofitUtils.ObjectDownloadListener {
    /**
     * The worker that started the download; this listener writes that worker's hasUnitAlerts,
     * soundPending and soundName fields and reads hasUnitAlerts back at the end.
     */
    final AlertQueueWorker owner;
    /**
     * Request the worker built (url, jsonLen, isAlertInfo false, and alertJson when present); it
     * is re-queued unchanged when the download fails.
     */
    final Bundle bundle;

    AlertFileDownloadListener(AlertQueueWorker worker, Bundle bundle) {
        owner = worker;
        this.bundle = bundle;
    }

    /**
     * Any exception while re-queuing is swallowed, so nothing thrown here reaches the downloader.
     */
    @Override
    public <T> void downFailed(T... t) {
        DebugLog.log("DownAlertInfoListFile", "onDownloadFail");
        try {
            if (!Constants.isOffline) {
                AlertInfoLoader infoLoader = new AlertInfoLoader();
                // pendingAlerts and running are static, so this fresh AlertInfoLoader shares the
                // queue and flag with any worker already running; startProcessing checks running
                // again under the class lock before it starts one.
                infoLoader.pendingAlerts.add(this.bundle);
                if (!infoLoader.running) {
                    infoLoader.startProcessing();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public <T> void downSuccess(T... t) {
        // The first argument is taken as the saved file path; a missing or non-String argument
        // throws here, before any entry is handled.
        String destFilePath = (String) t[0];
        DebugLog.log("DownAlertInfoListFile", "onDownloadSuccess destFilePath=" + destFilePath);

        File file = new File(destFilePath);
        RosterXmlReader reader = new RosterXmlReader();
        List<SortableEntry> elements = reader.readAlerts(file);

        // The file is deleted right after parsing, whatever happens to the entries below.
        file.delete();

        boolean hasNewAlert = false;
        boolean hasNewEmergency = false;

        // First-seen entries from other accounts, collected while dialogHandler exists and posted
        // one by one as message 68 after the loop.
        List<SortableEntry> argAlertList = new ArrayList();

        for (int j = 0; j < elements.size(); j++) {
            SortableEntry emergency = elements.get(j);

            JNIMsgProxy.isAlert = true;
            if (BackgroundViewModel.emergencyHandler != null) {

                Logger.log("jdoe", "alert_info2");
                DebugLog.log("alert_info", "1");
                boolean isExistId = false;
                // Entries are matched by getLastModified against messageList and
                // allReleaseEmergencies, then JNIMsgProxy.emergencies; a match in any of them
                // drops the entry.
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

                if (isExistId) {
                    try {
                        // Removing index j shifts the rest left and j-- makes the loop look at
                        // slot j again. Example: with three entries and entry 1 a duplicate, entry
                        // 2 moves to index 1 and is handled next. The continue also skips
                        // pendingCount++.
                        elements.remove(j);
                        j--;
                    } catch (Exception e2) {
                    }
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
                    try {
                        elements.remove(j);
                        j--;
                    } catch (Exception e5) {
                    }
                    continue;
                }

                DebugLog.log("alert_info", "3");
                BusinessLoginActivity.messageList.add(emergency);

                Context mContext = Constants.mContext;
                if (mContext != null) {
                    // Per-account preference file keyed by entry id; an empty result for an id
                    // means it has not yet been seen under this account.
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("alertSharePreference" + Constants.account, Context.MODE_PRIVATE);

                    String id = sharedPreferences.getString("" + emergency.getLastModified(), "");

                    DebugLog.log("jdoe", "receiverEmergencyHandler id=" + id + "account" + Constants.account + "emergency.getId()=" + emergency.getLastModified());
                    if (id.equals("")) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Key and value are both the id, e.g. 1024 is stored as "1024" -> "1024",
                        // so the next lookup returns non-empty and the entry is not treated as
                        // first seen again.
                        editor.putString("" + emergency.getLastModified(), "" + emergency.getLastModified());
                        editor.commit();
                        DebugLog.log("jdoe", "receiverEmergencyHandler commit22222222 id=" + id + "account" + Constants.account + "emergency.getId()=" + emergency.getLastModified() + "get=" + sharedPreferences.getString("" + emergency.getLastModified(), "") + "loginAccount=" + Constants.account + "account=" + emergency.getPrefix());

                        if (BackgroundViewModel.dialogHandler != null) {
                            String from = new String(emergency.getPrefix()).trim();
                            // Only entries whose trimmed prefix differs from the logged-in account
                            // count as unit alerts.
                            if (!from.equals(Constants.account)) {
                                owner.hasUnitAlerts = true;
                                argAlertList.add(emergency);
                            }
                        }
                        // Message 3 with msgType 1 and the entry goes out only while the app is in
                        // the background or the screen is locked.
                        if (BackgroundViewModel.isAppInBackground || Constants.isScreenLocaked) {
                            Message msg = new Message();
                            msg.what = 3;
                            msg.getData().putByte("msgType", (byte) 1);
                            msg.getData().putSerializable("emergency", emergency);
                            BackgroundViewModel.notificationHandler.sendMessage(msg);
                        }
                    }

                    // A sound is requested only for a first-seen entry from another account, with
                    // no alert already playing and pendingFlag clear; each later qualifying entry
                    // overwrites soundName.
                    if (!AlertSoundPlayer.alertActive
                            && !ReportEmergencyActivity.pendingFlag
                            && id.equals("")
                            && !new String(emergency.getPrefix()).trim().equals(Constants.account)) {
                        owner.soundPending = true;
                        owner.soundName = "" + emergency.getSeparator();
                    }

                    // Every entry that reaches here sets hasNewAlert; only first-seen ones also
                    // set hasNewEmergency.
                    if (id.equals("")) {
                        hasNewEmergency = true;
                        hasNewAlert = true;
                    } else {
                        hasNewAlert = true;
                    }
                }
            }
            // Counted for every entry not dropped as a duplicate, even when emergencyHandler is
            // null and nothing else was done with it.
            BusinessMainActivity.pendingCount++;
        }

        // Message 26 goes out for any handled entry, 25 only when at least one was first seen.
        if (hasNewAlert) {
            if (ReportEmergencyActivity.messageHandler != null) {
                ReportEmergencyActivity.messageHandler.sendEmptyMessage(26);
            }
            if (ReportEmergencyActivity.messageHandler != null && hasNewEmergency) {
                ReportEmergencyActivity.messageHandler.sendEmptyMessage(25);
            }
        }

        // owner.hasUnitAlerts may also have been set by the worker's own run, but only this call's
        // argAlertList is posted.
        if (owner.hasUnitAlerts && BusinessMainActivity.isGroupLoading) {
            if (BusinessLoginActivity.messageList.size() > 0) {
                for (int j = 0; j < argAlertList.size(); j++) {
                    try {
                        if (MainActivity.ic != null) {
                            Message msg = new Message();
                            msg.what = 68;
                            msg.getData().putSerializable("emergency", argAlertList.get(j));
                            MainActivity.ic.sendMessage(msg);
                        }
                    } catch (Exception e2) {
                    }
                    try {
                        // Posts are spaced 80 ms apart, so five unit alerts hold this thread for
                        // about 400 ms.
                        Thread.sleep(80);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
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
    }

    @Override
    public <T> void downProgress(float v, T... t) {
    }
}
