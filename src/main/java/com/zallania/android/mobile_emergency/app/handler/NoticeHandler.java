package com.zallania.android.mobile_emergency.app.handler;

import android.os.Bundle;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.application.BackgroundViewModel;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Drains the received internal notices that JNIMsgProxy queues in pendingBundles, one processor at
 * a time, and hands each new one to BackgroundViewModel.dialogHandler (what 4), which stores it,
 * and, when the notice thread is open on its group and kind, to its sendHandler (what 22), which lists it.
 * noticeIdCache holds the mmIds already handled (NoticeDao.cacheLastRevIds fills it at start), so a
 * notice delivered twice is stored once.
 */
public class NoticeHandler {
    public static Vector<Bundle> pendingBundles = new Vector<Bundle>();
    public static boolean noticeRunning = false;
    public static Map<String, String> noticeIdCache = new ConcurrentHashMap<String, String>();

    public void processNotices() {
        synchronized (NoticeHandler.class) {
            if (noticeRunning) {
                return;
            }
            noticeRunning = true;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    while (pendingBundles.size() > 0) {
                        Bundle bundle = pendingBundles.remove(0);
                        IncidentInfo notice = (IncidentInfo) bundle.getSerializable("internalNotice");
                        if (notice == null) {
                            continue;
                        }
                        String mmId = notice.getLatitude() + "";
                        if (noticeIdCache.put(mmId, mmId) != null) {
                            continue;
                        }
                        if (BackgroundViewModel.dialogHandler != null) {
                            Message message = new Message();
                            message.what = 4;
                            message.setData(bundle);
                            BackgroundViewModel.dialogHandler.sendMessage(message);
                        }
                        if (InternalNoticeSendActivity.atHintHandler != null && InternalNoticeSendActivity.sendHandler != null
                                && InternalNoticeSendActivity.groupId.equals(notice.getGroupId() + "")
                                && InternalNoticeSendActivity.isSpecialNotice == notice.isSpecial()) {
                            Message shown = new Message();
                            shown.what = 22;
                            shown.setData(bundle);
                            InternalNoticeSendActivity.sendHandler.sendMessage(shown);
                        }
                    }
                } finally {
                    synchronized (NoticeHandler.class) {
                        noticeRunning = false;
                    }
                    if (!pendingBundles.isEmpty()) {
                        processNotices();
                    }
                }
            }
        }.start();
    }
}
