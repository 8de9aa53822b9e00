/*
 * Applies queued notice-group deletions on the shared thread pool. Each Bundle names a group id
 * and whether the group is special; the worker removes that id from the matching pair of in-memory
 * maps and notifies the open screens. startDeleteThread uses the class lock and the running flag,
 * so a call made while a worker is active returns at once, and the worker checks for an empty
 * queue under that same lock before exiting. deletedIds records removed ids that matched the group
 * open in the send screen. deleteRecursively is a separate file-tree helper that the worker does
 * not call.
 */
package com.zallania.support;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.ChooseNoticeMembersActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.GrroupDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeActiviy;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.OrganizationGroupMemberCreateActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.OrganizationGroupMemberListActivity;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.Constants;
import logging.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class NoticeCleanupTask {
    /**
     * FIFO of Bundles with an int "id" and a boolean "isSpecial"; the head is read and then
     * removed after handling.
     */
    static public Vector<Bundle> pendingQueue = new Vector<Bundle>();
    static public volatile boolean running = false;
    /**
     * Keys are decimal group ids and values are always "", so the map works as a set; this class
     * only adds to it.
     */
    static public Map<String,String> deletedIds = new HashMap<String,String>();

    /**
     * Deletes files, recurses into subdirectories, then deletes root itself. If listFiles returns
     * null, nothing is deleted, root included. Delete results are ignored, so one file that fails
     * keeps its parent directories as well.
     */
    public void deleteRecursively(File root) {
        File[] fList = root.listFiles();
        if (fList != null) {
            for (int i = 0; i < fList.length; i++) {
                if (fList[i].isFile()) fList[i].delete();
                else if (fList[i].isDirectory()) deleteRecursively(fList[i]);
            }
            root.delete();
        }
    }

    /**
     * Same start guard as the join task: the test and the set of running happen together under the
     * class lock.
     */
    public void startDeleteThread() {
        synchronized (NoticeCleanupTask.class) {
            if (running)
                return;
            running = true;
        }
        LoginActivity.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    synchronized (NoticeCleanupTask.class) {
                        // The exit decision and the running reset happen under the lock that
                        // startDeleteThread takes, so a concurrent call either sees running true
                        // before this point or false after it.
                        if (pendingQueue.size() == 0) {
                            running = false;
                            // Callers test running before they call, so an entry queued just now
                            // is started here.
                            if (pendingQueue.size() > 0) {
                                startDeleteThread();
                            }
                            return;
                        }
                    }
                    try {
                        Bundle bundle = pendingQueue.get(0);
                        // Bundle.getInt gives 0 when "id" is absent, so such an entry is processed
                        // as group 0.
                        int noticeId = bundle.getInt("id");
                        if (bundle.getBoolean("isSpecial")) {
                            // Keys are the id as a string; for example, id 42 removes key "42"
                            // from both maps. Removing an absent key does nothing.
                            MainActivity.specialGroupMap.remove("" + noticeId);
                            BackgroundViewModel.specialGroups.remove("" + noticeId);
                        } else {
                            MainActivity.internalGroupMap.remove("" + noticeId);
                            BackgroundViewModel.internalGroups.remove("" + noticeId);
                        }
                        // Screen notifications fire only when the send screen's current group is
                        // the deleted one, and the id is recorded in deletedIds first. A null
                        // groupId makes equals throw, and the catch then skips the rest of the
                        // entry.
                        if (InternalNoticeSendActivity.groupId.equals("" + noticeId)) {
                            deletedIds.put("" + noticeId, "");
                            Context context = Constants.mContext;
                            // Exactly one branch runs, chosen by the class of the current context.
                            // Each screen gets its own code (4, 7, 2, 7 with id, 1 with id, 2),
                            // and screens not listed get nothing.
                            if (context != null && context instanceof InternalNoticeSendActivity) {
                                Handler atHintHandler = InternalNoticeSendActivity.atHintHandler;
                                if (atHintHandler != null) {
                                    atHintHandler.sendEmptyMessage(4);
                                }
                            } else if (context != null && context instanceof GrroupDetailsActivity) {
                                Handler uiHandler = GrroupDetailsActivity.uiHandler;
                                if (uiHandler != null) {
                                    uiHandler.sendEmptyMessage(7);
                                }
                            } else if (context != null && context instanceof OrganizationGroupMemberListActivity) {
                                Handler handler = OrganizationGroupMemberListActivity.handler;
                                if (handler != null) {
                                    handler.sendEmptyMessage(2);
                                }
                            }  else if (context != null && context instanceof CreateNoticeGroupActivity) {
                                if (CreateNoticeGroupActivity.resultHandler != null) {
                                    Logger.debug("wanghao", "noticeGroupDelete5");
                                    Message msg = new Message();
                                    msg.what = 7;
                                    msg.getData().putInt("id", noticeId);
                                    CreateNoticeGroupActivity.resultHandler.sendMessage(msg);
                                }
                            } else if (context != null && context instanceof ChooseNoticeMembersActivity) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.getData().putInt("id", noticeId);
                                ChooseNoticeMembersActivity.noticeHandler.sendMessage(msg);
                            } else if (context != null && context instanceof OrganizationGroupMemberCreateActivity) {
                                Handler messageHandler = OrganizationGroupMemberCreateActivity.messageHandler;
                                if (messageHandler != null) {
                                    messageHandler.sendEmptyMessage(2);
                                }
                            }
                        }
                        // Runs for every deletion, matched or not, sending message 1 with the id
                        // in arg1.
                        if (InternalNoticeActiviy.handler != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = noticeId;
                            InternalNoticeActiviy.handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // The head is removed even if handling threw, so one bad entry is not
                        // retried forever.
                        pendingQueue.remove(0);
                    } catch (Exception ee) {
                    }
                }
            }
        });
    }
}
