/*
 * Drains the shared pendingBundles queue on a worker from LoginActivity.threadPool. Each bundle's
 * len, data and confirmMessageId are forwarded to NoticeSender.handler as message 4. The same pass
 * decides whether any bundle in the run calls for a sound. When the queue empties, one message 20
 * reports that decision to MainActivity.mainHandler. isRunning limits this to one worker per
 * drain, and producers add bundles to the queue before calling startProcessing.
 */
package com.zallania.support;

import android.os.Bundle;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.util.Vector;

import logging.DebugLog;

public class MessagePoller {
    /**
     * Set to true only under the class lock in startProcessing, and cleared by the worker without
     * that lock.
     */
    public static volatile boolean isRunning = false;
    /**
     * Read and removed at index 0, so bundles are handled in insertion order.
     */
    public static Vector<Bundle> pendingBundles = new Vector<Bundle>();

    public void startProcessing() {
        DebugLog.log("GetMessage", "MessageThread 0" + " isRunining=" + isRunning);
        boolean idle;
        // The check and the set happen together under the class lock, so of two concurrent callers
        // only one sees the poller as idle and starts a worker.
        synchronized (MessagePoller.class) {
            idle = !isRunning;
            isRunning = true;
        }
        if (idle) {
            LoginActivity.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    DebugLog.log("GetMessage", "MessageThread 1");
                    try {
                        // The 300 ms pause before the first read lets bundles added during it be
                        // drained in the same run.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Stays true once any bundle in the run passes all the sound checks.
                    boolean isNeedPlaySound = false;
                    while (pendingBundles.size() > 0) {
                        byte[] dataByte = null;
                        short len = 0;
                        try {
                            dataByte = pendingBundles.get(0).getByteArray("data");
                            len = pendingBundles.get(0).getShort("len");
                            long groupId = pendingBundles.get(0).getLong("groupId");
                            // sendId is read as an int and widened to long to compare with
                            // Constants.shortNum.
                            long uid = pendingBundles.get(0).getInt("sendId");
                            int messagetype = pendingBundles.get(0).getInt("state");
                            int noticeType = pendingBundles.get(0).getInt("noticeType");
                            // A bundle without this key counts as wanting a tip.
                            boolean isNeedShowTip = pendingBundles.get(0).getBoolean("isNeedShowTip", true);
                            byte[] confirmMessageId = pendingBundles.get(0).getByteArray("confirmMessageId");
                            pendingBundles.get(0).getBoolean("isReunificationOperate");

                            try {
                                boolean isGroupMuted = false;
                                // Finds the group by id and stops at the first match; an unknown
                                // group or a null list counts as unmuted.
                                if (NoticeGroupsActivity.groupList != null) {
                                    for (GroupEntity g : NoticeGroupsActivity.groupList) {
                                        if (groupId == g.getGroupId()) {
                                            isGroupMuted = g.isMuted();
                                            break;
                                        }
                                    }
                                }

                                // Sound is considered only for states other than 15, messages from
                                // unmuted groups, and senders other than Constants.shortNum.
                                if (messagetype == 15) {
                                    // state 15 never plays a sound
                                } else if (!isGroupMuted && (uid != com.zallania.jalsatec.utils.Constants.shortNum)) {
                                    boolean needPlay = true;
                                    // No sound while ChatActivity is the current context, shows
                                    // this group, and the app is in the foreground.
                                    if ((Constants.mContext instanceof ChatActivity)
                                            && (ChatActivity.currentGroup2 != null)
                                            && (ChatActivity.currentGroup2.getGroupId() == groupId)
                                            && !BackgroundViewModel.isAppInBackground) {
                                        needPlay = false;
                                    }

                                    // noticeType 17 or 15 and state 9 or 20 never play a sound.
                                    if (noticeType == 17 || noticeType == 15 || messagetype == 9 || messagetype == 20) {
                                        needPlay = false;
                                    }

                                    // Together these branches suppress the sound whenever the
                                    // current context is a ReportChatActivity showing this group,
                                    // whatever isNeedShowTip and noticeType are.
                                    if (isNeedShowTip && noticeType == 18 && (Constants.mContext != null) && (Constants.mContext instanceof ReportChatActivity) && (ReportChatActivity.currentGroupId == groupId)) {
                                        needPlay = false;
                                    } else if ((Constants.mContext != null) && (Constants.mContext instanceof ReportChatActivity) && (ReportChatActivity.currentGroupId == groupId)) {
                                        needPlay = false;
                                    }

                                    if (needPlay) {
                                        isNeedPlaySound = true;
                                    }
                                }

                            } catch (Exception e) {
                                // An error in the sound decision is only logged, and the bundle is
                                // still forwarded.
                                DebugLog.log("GetMessage", "MessageThread error=" + e.toString());
                            }

                            // With no handler the bundle is dropped, though it is still removed
                            // below.
                            if (NoticeSender.handler != null) {
                                Bundle bundle = new Bundle();
                                bundle.putShort("len", len);
                                bundle.putByteArray("data", dataByte);
                                bundle.putByteArray("confirmMessageId", confirmMessageId);
                                Message message = new Message();
                                message.setData(bundle);
                                message.what = 4;
                                NoticeSender.handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                        }

                        try {
                            // Removal runs even when reading the bundle threw, so a malformed
                            // bundle cannot block the queue.
                            pendingBundles.remove(0);
                        } catch (Exception e) {
                        }
                        if (pendingBundles.size() == 0) {
                            try {
                                // The 200 ms wait on an empty queue happens before the loop
                                // condition is rechecked, so bundles arriving in that pause join
                                // this run.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    isRunning = false;

                    // Sent once per run, whether or not a sound is needed.
                    if (MainActivity.mainHandler != null) {
                        android.os.Message message = new android.os.Message();
                        message.what = 20;
                        message.getData().putBoolean("isNeedPlaySound", isNeedPlaySound);
                        MainActivity.mainHandler.sendMessage(message);
                    }
                    if (pendingBundles.size() > 0) {
                        // Covers bundles added after the loop ended but before isRunning was
                        // cleared. The call schedules a new worker instead of looping in this one.
                        startProcessing();
                    }
                }
            });
        }
    }

}
