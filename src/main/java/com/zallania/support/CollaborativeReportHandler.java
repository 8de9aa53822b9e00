package com.zallania.support;

import android.os.Bundle;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.CollaborativeReport.activity.TeamXManagerMainActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import logging.DebugLog;

/**
 * Drains the collaborative report and TeamX task events that JNIMsgProxy queues (messageType 1
 * start, 2 submit or status, 3 close, 4 assignee edit, 5 previous task completed) on one pool
 * thread. Each event refreshes its group's counts on the main screen and, when that group's TeamX
 * screen is open, the screen itself. A task another member ended (close) waits for the TeamX end popup
 * (MainActivity.teamXCloseList, main what 108) unless its end was read on another device.
 */
public class CollaborativeReportHandler {

    public static Vector<Bundle> pendingBundles = new Vector<Bundle>();
    public static volatile boolean collaborativeDelRunning = false;

    public void processPending() {
        synchronized (CollaborativeReportHandler.class) {
            if (collaborativeDelRunning) {
                return;
            }
            collaborativeDelRunning = true;
        }
        LoginActivity.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                while (pendingBundles.size() > 0) {
                    Bundle bundle = pendingBundles.remove(0);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(bundle.getByteArray("data")));
                        long group_id = jsonObject.getLong("group_id");
                        DebugLog.log("samlee", "collaborative messageType=" + bundle.getInt("messageType") + " group_id=" + group_id);

                        JSONObject domain_list_json = new JSONObject();
                        JSONArray domainListJsonArray = new JSONArray();
                        domainListJsonArray.put(group_id);
                        domain_list_json.put("group_ids", domainListJsonArray);
                        if (MainActivity.mHandler != null) {
                            Message msg = new Message();
                            msg.what = 109;
                            msg.getData().putString("groupsJson", domain_list_json.toString());
                            MainActivity.mHandler.sendMessage(msg);
                        }
                        long taskId = jsonObject.optLong("taskm_id");
                        if (bundle.getInt("messageType") == 3 && jsonObject.optLong("handle_user_id") != Constants.shortNum
                                && JNIMsgProxy.teamX_close_read_info_map.get("" + taskId) == null) {
                            MessageEntity closed = new MessageEntity();
                            closed.setGroupId(group_id);
                            closed.setTaskId(taskId);
                            closed.setReceiverName(jsonObject.optString("taskm_name"));
                            closed.setSenderName(jsonObject.optString("handle_user_name"));
                            closed.setSendTime(jsonObject.optLong("handle_time") / 1000);
                            MainActivity.teamXCloseList.add(closed);
                            if (MainActivity.mHandler != null) {
                                MainActivity.mHandler.sendEmptyMessage(108);
                            }
                        }
                        if (Constants.mContext instanceof TeamXManagerMainActivity && TeamXManagerMainActivity.uiHandler != null
                                && ChatActivity.currentGroup != null && ChatActivity.currentGroup.getGroupId() == group_id) {
                            TeamXManagerMainActivity.uiHandler.sendEmptyMessage(7);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                synchronized (CollaborativeReportHandler.class) {
                    collaborativeDelRunning = false;
                    if (pendingBundles.size() > 0) {
                        processPending();
                    }
                }
            }
        });
    }
}
