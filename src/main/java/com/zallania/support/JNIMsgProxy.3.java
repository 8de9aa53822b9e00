package com.zallania.support;
import android.os.Bundle;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.db.AlertHistoryDB;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.WakeLockUtil;
import java.util.ArrayList;
import java.util.List;

import logging.AppLog;
import logging.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JNIMsgProxy {

    public void alert_smart_eoc_status_res(int msgId, int seqNo, byte[] data) {
        try {
            // new String uses the platform default charset, which is UTF-8 on Android.
            String resultData = new String(data);
            AppLog.log("JNIMsgProxy", "alert_smart_eoc_status_res resultData="+resultData);
            JSONObject jsonObject = new JSONObject(resultData);
            int result = jsonObject.getInt("result");
            // Any result other than 1 saves nothing and triggers no screen refresh.
            if (result == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("smart_eoc_status");
                List<Alert> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A bad entry is logged and skipped, so the other entries in the array are
                    // still saved.
                    try {
                        JSONObject json = jsonArray.getJSONObject(i);
                        long group_id = json.getLong("group_id");
                        long alert_id = json.getLong("alert_id");
                        // read only to make sure the fields are present
                        json.getInt("is_support_smart_eoc");
                        json.getLong("eoc_event_id");
                        Alert alert = new Alert();
                        // The stored Alert carries alert_id in endTime, group_id as a string in
                        // tag, and the whole entry JSON in signature.
                        alert.setEndTime(alert_id);
                        alert.setTag(group_id+"");
                        alert.setSignature(json.toString());
                        list.add(alert);
                    } catch (JSONException e) {
                        AppLog.log("JNIMsgProxy", "alert_smart_eoc_status_res1 error="+e.toString());
                        e.printStackTrace();

                    }
                }
                // The list may be empty here if the array was empty or every entry failed to
                // parse.
                AlertHistoryDB dbManager = new AlertHistoryDB();
                dbManager.saveAlerts(list);
                if (ChatActivity.messageHandler != null) {
                    // removeMessages followed by a delayed send collapses a burst of responses
                    // into a single refresh, 500 ms after the last one. The same applies to the
                    // block below.
                    ChatActivity.messageHandler.removeMessages(37);
                    ChatActivity.messageHandler.sendEmptyMessageDelayed(37, 500);
                }
                if (OngoingAlertActivity.messageHandler != null) {
                    OngoingAlertActivity.messageHandler.removeMessages(4);
                    OngoingAlertActivity.messageHandler.sendEmptyMessageDelayed(4, 500);
                }
            }

        } catch (JSONException e) {
            AppLog.log("JNIMsgProxy", "alert_smart_eoc_status_res2 error="+e.toString());
            e.printStackTrace();
        }
    }


    public void app_wakeup() {
        if (Constants.isSiyataAlarm) {
            return;
        }
        AppLog.log("devuser", "app_wakeup");
        // The wakeup timer, command and wake lock are used only while the screen is off.
        if(!Constants.isScreenOn){
            WakeLockUtil.APP_WAKEUP_TIMER_DELAY = 3000L;
            TaskHandler.removeCommand(-1039);
            TaskHandler.postCommand(-1039);
            WakeLockUtil.revMessageAcquireWakeLock(MyApplication.getInstance());
        }
    }

    public void assessment_close_info(int msgId,int seqNo,byte[] data){
        if (Constants.isSiyataAlarm) {
            return;
        }
        DebugLog.log("devuser", "assessment_close_info="+ new String(data));
        Bundle bd = new Bundle();
        bd.putByteArray("data", data);
        // messageType 2 marks a close. assessment_start_info queues the same bundle shape with 1.
        bd.putInt("messageType",2);
        // The bundle is always queued. A new processor is started only when none is running, so a
        // running one must pick this bundle up.
        AssessmentMessageProcessor.pendingBundles.add(bd);
        if (!AssessmentMessageProcessor.isRunning) {
            AssessmentMessageProcessor assessmentMessageProcessor = new AssessmentMessageProcessor();
            assessmentMessageProcessor.processAssessmentMessages();
        }
    }

    public void assessment_start_info(int msgId,int seqNo,byte[] data){
        if (Constants.isSiyataAlarm) {
            return;
        }
        DebugLog.log("devuser", "assessment_start_info="+ new String(data));
        Bundle bd = new Bundle();
        bd.putByteArray("data", data);
        bd.putInt("messageType",1);
        AssessmentMessageProcessor.pendingBundles.add(bd);
        if (!AssessmentMessageProcessor.isRunning) {
            AssessmentMessageProcessor assessmentMessageProcessor = new AssessmentMessageProcessor();
            assessmentMessageProcessor.processAssessmentMessages();
        }
    }


    public void assessment_task_assignee_edit_info(int msgId,int seqNo,byte[] data){
        if (Constants.isSiyataAlarm) {
            return;
        }
        try {
            String jsonData = new String(data);
            DebugLog.log("devuser", "assessment_task_assignee_edit_info jsonData="+ jsonData);
            JSONObject JsonObject = new JSONObject(jsonData);
            long group_id = JsonObject.getLong("group_id");
            int assessmentType = JsonObject.getInt("assessment_type");
            // If MainActivity has no handler, the event is dropped after parsing.
            if(MainActivity.mainHandler != null){
                Message message = new Message();
                message.what = 115;
                message.getData().putLong("group_id",group_id);
                message.getData().putInt("assessmentType",assessmentType);
                MainActivity.mainHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void assessment_task_status_submit_info(int msgId,int seqNo,byte[] data){
        if (Constants.isSiyataAlarm) {
            return;
        }
        try {
            String jsonData = new String(data);
            DebugLog.log("devuser", "assessment_task_status_submit_info jsonData="+ jsonData);
            JSONObject JsonObject = new JSONObject(jsonData);
            long group_id = JsonObject.getLong("group_id");
            int assessmentType = JsonObject.getInt("assessment_type");
            if(MainActivity.mainHandler != null){
                Message message = new Message();
                // This sends the same what=115 and keys as assessment_task_assignee_edit_info, so
                // the main handler cannot tell the two events apart.
                message.what = 115;
                message.getData().putLong("group_id",group_id);
                message.getData().putInt("assessmentType",assessmentType);
                MainActivity.mainHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
