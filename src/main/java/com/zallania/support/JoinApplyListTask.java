/*
 * Decodes queued join-application list replies on the shared thread pool and passes the resulting
 * Notice lists to whichever screen is in front. Producers append Bundles holding a "data" byte
 * array to pendingQueue and call startProcessing. The running flag is tested and set under the
 * class lock, so a call made while a worker is draining returns at once. Each payload is a 2-byte
 * record count followed by type-length-value records: type 1 sets the current group id, and type 2
 * adds one applicant as a Notice. When the queue is empty the worker clears running, signals the
 * main screen and restarts itself if entries arrived in the meantime.
 */
package com.zallania.support;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NotificationCenterActivity;
import com.zallania.jalsatec.entity.Notice;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class JoinApplyListTask {

    private static final String TAG = "NoticeInfoThread";

    /**
     * Shared FIFO of raw replies. The worker reads index 0 and removes it only after handling it,
     * so a producer's add always lands behind the entry being decoded.
     */
    static public Vector<Bundle> pendingQueue = new Vector<Bundle>();
    /**
     * Volatile so the worker's final reset to false is seen by threads that later call
     * startProcessing.
     */
    static public volatile boolean running;

    /**
     * Returns at once if a worker is already running; otherwise it marks running and submits
     * exactly one Runnable to LoginActivity.threadPool.
     */
    public void startProcessing() {
        synchronized (JoinApplyListTask.class) {
            if (running)
                return;
            running = true;
        }
        LoginActivity.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Size is re-checked on each pass, so entries appended during processing are
                // handled in this same run.
                while (pendingQueue.size() > 0) {
                    try {
                        Bundle bundle = pendingQueue.get(0);
                        byte wholeData [] = bundle.getByteArray("data");
                        byte docombineData[] = new byte[2];
                        System.arraycopy(wholeData, 0, docombineData,0,2);
                        int recoptr = 0;

                        // recoptr walks wholeData. Example: an 84-byte payload with count 2 holds
                        // a type-1 record (type at 2, length at 3–4 = 8, group id at 5–12) and a
                        // type-2 record (type at 13, length at 14–15 = 68, data at 16–83).
                        int realNoticeDataTotalCount = ByteUtil.bytesToShort(docombineData, recoptr);
                        recoptr = recoptr + 2;

                        List<Notice> result = new ArrayList<>();
                        // groupId carries over between records, so each type-2 record uses the
                        // latest type-1 value seen before it, or 0 if none came first. It is also
                        // the value the message reports.
                        long groupId = 0;
                        // A zero or negative count skips parsing, and an empty list is still sent
                        // below.
                        if(realNoticeDataTotalCount > 0) {
                            for (int i = 0; i < realNoticeDataTotalCount; i++) {
                                byte docombineDatanew[] = new byte[1];
                                System.arraycopy(wholeData, recoptr, docombineDatanew,0,1);
                                byte noticeDataType = docombineDatanew[0];
                                recoptr = recoptr + 1;

                                byte docombineDatanewLen[] = new byte[2];
                                System.arraycopy(wholeData, recoptr, docombineDatanewLen,0,2);
                                recoptr = recoptr + 2;


                                int realNoticeDataLen = ByteUtil.bytesToShort(docombineDatanewLen,0);
                                byte docombineDatanewrealdata[] = new byte[realNoticeDataLen];
                                // A length that runs past the end of wholeData makes arraycopy
                                // throw; the catch below then drops the whole entry and no message
                                // is sent for it.
                                System.arraycopy(wholeData, recoptr, docombineDatanewrealdata,0,realNoticeDataLen);
                                recoptr = recoptr + realNoticeDataLen;

                                Logger.debug(TAG,"notice_group_join_apply_list_res seq:"+noticeDataType+"length="+realNoticeDataLen);

                                // Zero-length records and types other than 1 and 2 are skipped,
                                // since recoptr has already moved past them.
                                if (realNoticeDataLen > 0) {
                                    switch (noticeDataType) {
                                        case 1:
                                            groupId = ByteUtil.bytesToLong(docombineDatanewrealdata, 0);
                                            Logger.debug(TAG,"notice_group_join_apply_list_res groupId:"+groupId);
                                            break;
                                        case 2:
                                            // A type-2 payload is a 4-byte user id followed by a
                                            // 64-byte name, so it needs at least 68 bytes or the
                                            // copy throws.
                                            byte userIdByte[] = new byte[4];
                                            byte userNameByte[] = new byte[64];
                                            System.arraycopy(docombineDatanewrealdata, 0, userIdByte, 0, 4);
                                            System.arraycopy(docombineDatanewrealdata, 4, userNameByte, 0, 64);
                                            int userId = ByteUtil.bytesToInt(docombineDatanewrealdata, 0);
                                            Logger.debug(TAG,"notice_group_join_apply_list_res userId:"+userId);
                                            String userName = ByteUtil.getStringFromByteArray(userNameByte, 0, userNameByte.length);
                                            Logger.debug(TAG,"notice_group_join_apply_list_res userName:"+userName);
                                            // The Notice fields are used as they stand: createTime
                                            // holds the group id, updateTime the user id, content
                                            // the name, and type is 0.
                                            Notice notice = new Notice();
                                            notice.setCreateTime(groupId);
                                            notice.setUpdateTime(userId);
                                            notice.setContent(userName);
                                            notice.setType((byte)0);
                                            result.add(notice);
                                            break;
                                    }
                                }
                            }
                        }
                        Context context = Constants.mContext;
                        // When the notification center is in front it gets message 8; otherwise
                        // the main screen gets 53. If the notification center is in front but its
                        // handler is null, nothing is sent. Both messages carry groupId in data
                        // and the list in obj.
                        if (context != null && context instanceof NotificationCenterActivity) {
                            if (NotificationCenterActivity.messageHandler != null) {
                                Message msg = new Message();
                                msg.what = 8;
                                msg.getData().putLong("groupId", groupId);
                                msg.obj = result;
                                NotificationCenterActivity.messageHandler.sendMessage(msg);
                            }
                        } else if (MainActivity.mainHandler != null) {
                            Message msg = new Message();
                            msg.what = 53;
                            msg.getData().putLong("groupId", groupId);
                            msg.obj = result;
                            MainActivity.mainHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // The head is removed even when decoding threw, so a malformed entry
                        // cannot stall the loop.
                        pendingQueue.remove(0);
                    } catch (Exception ee) {}
                    // With no current context, the worker pauses one second between entries.
                    if (Constants.mContext == null){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // running is cleared before the final size check. An entry queued after the loop
                // exits is either caught by that check or finds running false when its producer
                // calls startProcessing.
                running = false;
                Handler dateHandler = MainActivity.mainHandler;
                if (dateHandler != null) {
                    // Message 30 goes to the main screen once per drained run, whether or not any
                    // entry parsed.
                    dateHandler.sendEmptyMessage(30);
                }
                if (pendingQueue.size() > 0) {
                    startProcessing();
                }
            }
        });
    }
}
