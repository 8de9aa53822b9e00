package com.zallania.support;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;

import com.jalsatec.alarm.MainActivity;
import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.db.JalsaTecMsgDao;
import com.jalsatec.alarm.utils.Comparators;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.viewmodel.PlaySoundViewModel;
import com.jalsatec.oleddisplay.RotaryKnobEventReceiver;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import logging.DebugLog;
import logging.Logger;
import model.AlertMessage;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns response callbacks into Handler messages or, in Siyata alarm mode, into stored messages
 * and sounds. Every method checks Constants.isSiyataAlarm first.
 */
public class JNIMsgProxy {

	//time: znacznik czasu
	public void notice_submit_res(int seq_tmp, byte result,  int time, int noticeId)
	{
        // In Siyata alarm mode submit results are ignored.
        if(Constants.isSiyataAlarm)
            return;

		Message msg = new Message();
		msg.what = 2;
		Bundle temp = new Bundle();
		temp.putByte("result", result);
		temp.putInt("time", time);
		temp.putInt("seq", seq_tmp);
		temp.putInt("id", noticeId);
		msg.setData(temp);

		Logger.log("mhollis", "notice_submit_res noticeId=" + noticeId);
        // The message is sent only when JniRequestSender.sharedText is exactly
        // "InternalNoticeActiviy". Otherwise the built message is dropped, and what 2 is always
        // replaced by 5 before sending.
        if(JniRequestSender.sharedText.equals("InternalNoticeActiviy")){
            msg.what = 5;
            if(InternalNoticeSendActivity.noticeHandler != null)
                InternalNoticeSendActivity.noticeHandler.sendMessage(msg);
        }
	}

	public void notices_message_details_get_res(
			int msgSeq, int seq_param, byte[] content) {
		if(Constants.isSiyataAlarm)
        {
            String jsonStr = new String(content);
            jsonStr=jsonStr.trim();
            DebugLog.log("mhollis", "notices_message_details_get_res jsonStr=" + jsonStr);
            try
            {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // "result" and "g_id" are required. If either is missing, the outer catch only
                // logs and nothing from the batch is stored.
                int res = jsonObject.getInt("result");
                Long g_id = jsonObject.getLong("g_id");

                if (res == 1) {
                    JSONArray jsonArray = jsonObject.getJSONArray("notices");



                    ArrayList<AlertMessage> arrayList_tmp = new ArrayList<AlertMessage>();
                    boolean isUnread = false;

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        AlertMessage alertMessage = new AlertMessage();
                        alertMessage.setGroupId(g_id);
                        JSONObject obj = jsonArray.getJSONObject(i);

                        // Each field has its own try, so a missing or mistyped key leaves that
                        // field at its default and the remaining fields still parse.
                        try {
                            alertMessage.setNoticeId(obj.getLong("n_id"));
                        }catch (Exception e){}
                        try {
                            alertMessage.setMsgType((byte) obj.getInt("msg_type"));
                        }catch (Exception e){}
                        try {
                            alertMessage.setMsgContent(obj.getString("msg_content"));
                        }catch (Exception e){}
                        try {
                            alertMessage.setMsgState((byte) obj.getInt("msg_state"));
                        }catch (Exception e){}

                        try {
                            String alertInfo = obj.getString("alert_information");
                            if(alertInfo != null)
                                alertMessage.setAlertInformation(alertInfo);
                        }catch (Exception e){}

                        try {
                            alertMessage.setDrill(obj.getInt("drill"));
                        }catch (Exception e){}
                        try {
                            alertMessage.setFileName(obj.getString("file_name"));
                        }catch (Exception e){}
                        try {
                            // "&c=download" is appended to the stored path. If file_path is
                            // missing, no path is set at all.
                            alertMessage.setFilePath(obj.getString("file_path") + "&c=download");
                        }catch (Exception e){}
                        try {
                            alertMessage.setSenderName(obj.getString("sender_name"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            alertMessage.setSenderId(obj.getLong("sender_id"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            obj.getString("sender_alias");
                        }catch (Exception e){}
                        try {

                            alertMessage.setTime(obj.getLong("time"));
                        }catch (Exception e){}

                        try {
                            alertMessage.setReleaseAlertId(obj.getLong("release_alert_id"));
                        }catch (Exception e){}

                        try {
                            alertMessage.setAlertType(obj.getString("alert_type"));
                        }catch (Exception e){}

                        try {
                            int alert_sound_type = obj.getInt("alert_sound_type");
                        }catch (Exception e){}

                        // Check-in fields overwrite sender, time and content even for a restarted
                        // check-in; only the type 100 and the check-in JSON wait for
                        // is_restart_check_in == 0. A missing key throws, and the earlier values
                        // stay.
                        try {
                            JSONObject check_in_json_object = obj.getJSONObject("check_in_start_json");
                            if(check_in_json_object != null)
                            {
                                JSONObject check_in_object = check_in_json_object.getJSONObject("check_in");
                                long send_time = check_in_object.getLong("send_time");
                                String sender_alias = check_in_object.getString("sender_alias");
                                String sender_name = check_in_object.getString("sender_name");
                                long sender_user_id = check_in_object.getLong("sender_user_id");
                                check_in_object.getInt("sound");
                                check_in_object.getLong("check_in_id");

                                String check_in_subject = check_in_object.getString("check_in_subject");

                                alertMessage.setSenderName(sender_name);
                                alertMessage.setSenderId(sender_user_id);
                                alertMessage.setTime(send_time);
                                alertMessage.setMsgContent(check_in_subject);


                                int is_restart_check_in = 0;
                                if(check_in_object.has("is_restart_check_in"))
                                {
                                    is_restart_check_in = check_in_object.getInt("is_restart_check_in");
                                }

                                if(is_restart_check_in == 0) {
                                    alertMessage.setMsgType((byte)100);
                                    alertMessage.setGroupId(g_id);
                                    alertMessage.setCheckInJson(check_in_object.toString());
                                }
                            }
                        }catch (Exception e){}

                        // This runs after the check-in block, so a non-empty "message" object sets
                        // type 112 even over a check-in type 100. Type 112 is never queued below.
                        try {
                            if(obj.has("message"))
                            {
                                JSONObject collaborationObject = obj.getJSONObject("message");
                                if(!collaborationObject.toString().equals("") &&  !collaborationObject.toString().trim().equals("{}"))
                                {
                                    alertMessage.setMsgType((byte) 112);
                                }
                            }
                        }catch (Exception e){}

                        // Types 1 and 2 whose sync time equals DeviceInfo.lastSyncTime are dropped
                        // before their alert JSON is built.
                        if(alertMessage.getMsgType() == 1 || alertMessage.getMsgType() == 2){
                            if(alertMessage.getSyncTime() == DeviceInfo.lastSyncTime){
                                continue;
                            }
                        }
                        // Only type 1 with state 0 and type 2 are kept. Every other type,
                        // including 100 and 112, is never inserted, played or marked unread.
                        if(alertMessage.getMsgType() == 1 && alertMessage.getMsgState() == 0)
                        {
                            JSONObject revJSONObject = new JSONObject();
                            JSONArray sound = new JSONArray(DeviceInfo.MESSAGE_SOUND_JSON);
                            revJSONObject.put("sound", sound);
                            // Sender name and content must be non-null here. String.replace throws
                            // on null, and the outer catch then drops the rest of the batch.
                            String msgTitle = DeviceInfo.MESSAGE_TEMPLATE.replace("{sender_name}", alertMessage.getSenderName());
                            String displayString = msgTitle.replace("{message_content}", alertMessage.getMsgContent());
                            revJSONObject.put("display", displayString);
                            revJSONObject.put("revLocalTime", System.currentTimeMillis());
                            alertMessage.setAlertJson(revJSONObject.toString());
                            arrayList_tmp.add(alertMessage);
                        }
                        else if(alertMessage.getMsgType() == 2)
                        {
                            JSONObject revJSONObject = new JSONObject();
                            JSONArray sound = new JSONArray(DeviceInfo.MESSAGE_SOUND_JSON);
                            revJSONObject.put("sound", sound);
                            String msgTitle = DeviceInfo.VOICE_RECORD_TEMPLATE.replace("{sender_name}", alertMessage.getSenderName());
                            revJSONObject.put("display", msgTitle);
                            JSONArray mediaArray = new JSONArray();
                            String audioUrl = alertMessage.getFilePath();
                            String fileName = alertMessage.getFileName();
                            JSONObject mediaObject = new JSONObject();
                            mediaObject.put("url",audioUrl);
                            mediaObject.put("fileName",fileName);
                            mediaArray.put(mediaObject);
                            revJSONObject.put("content", mediaArray);
                            revJSONObject.put("revLocalTime", System.currentTimeMillis());
                            alertMessage.setAlertJson(revJSONObject.toString());
                            arrayList_tmp.add(alertMessage);
                        }
                    }

                    // Sorting before the insert loop decides both insertion order and which
                    // message queues the single priority 0 sound.
                    Collections.sort(arrayList_tmp, Comparators.ASCENDING_BY_POINT);
                    JalsaTecMsgDao jalsaTecMsgDao = new JalsaTecMsgDao(MyApplication.getInstance());
                    // a priority 0 sound is queued only once for all messages
                    boolean isPlayRemind = true;
                    for(int j=0;j<arrayList_tmp.size();j++)
					{
						// Only messages for which insertMessage returns true are played or marked.
						// Messages it rejects are ignored.
						if(jalsaTecMsgDao.insertMessage(arrayList_tmp.get(j)))
						{

							// 86400000 ms is 24 hours. Newer messages alert and go to the unread
							// list; older ones are stored as read.
							if(System.currentTimeMillis()-arrayList_tmp.get(j).getTime()<=86400000)   // 86 400 000   1day
							{
								DebugLog.log("mhollis","notices_message_details_get_res isUnread=true");

                                try {
                                    // Mode 0 queues sounds and adjusts volume, and mode 1 only
                                    // plays the reminder. Other modes play nothing, but the
                                    // message still becomes unread.
                                    switch (DeviceInfo.backgroundMode)
                                    {
                                        case 0:
                                            JSONObject json = new JSONObject(arrayList_tmp.get(j).getAlertJson());
                                            JSONArray sound = json.getJSONArray("sound");
                                            for(int i = 0 ;i < sound.length();i++)
                                            {
                                                JSONObject param = sound.getJSONObject(i);
                                                int priority = 0;
                                                boolean playSound = true;
                                                // Both suppression checks run only when the sound
                                                // has a "priority" key. A sound without it counts as
                                                // priority 0 but is never suppressed, only limited
                                                // by isPlayRemind.
                                                if(param.has("priority")){
                                                    priority = param.getInt("priority");
                                                    try {
                                                        if(priority == 0 ){
                                                            if(AppBootstrap.getInstance().deviceViewModel.player!=null && AppBootstrap.getInstance().deviceViewModel.player.isPlaying())
                                                            {
                                                                playSound =false;
                                                            }
                                                        }
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }


                                                    try {
                                                        // A priority 0 sound is also held back for 20000 ms
                                                        // (20 s) after DeviceInfo.startTime while running
                                                        // with sent alerts pending.
                                                        if(playSound && priority == 0 && DeviceInfo.isRunning && DeviceInfo.sentAlerts.size() > 0){
                                                            long time = System.currentTimeMillis() - DeviceInfo.startTime;
                                                            if(time <= 20000L)
                                                            {
                                                                playSound = false;

                                                            }
                                                        }
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if(playSound){
                                                    if(priority == 0 && isPlayRemind) {
                                                        PlaySoundViewModel.pendingSounds.add(sound.getJSONObject(i));
                                                        isPlayRemind = false;
                                                    }
                                                    else if(priority != 0)
                                                        PlaySoundViewModel.pendingSounds.add(sound.getJSONObject(i));

                                                }


                                            }
                                            // If every sound was suppressed, the reminder plays
                                            // instead, so a new message is never silent in mode 0.
                                            if(PlaySoundViewModel.pendingSounds.size()==0){
                                                AppBootstrap.getInstance().deviceViewModel.playReminder(DeviceInfo.MAX_ATTEMPTS);
                                            }
                                            else
                                                AppBootstrap.getInstance().deviceViewModel.playPendingSounds();
                                            switch (DeviceInfo.maxRepeats)
                                            {
                                                case 1:
                                                    AudioManager mAudioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                                    int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
													int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                                    if(current < max){
                                                        // Flag 8 is
                                                        // AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE, so the
                                                        // volume changes without a UI beep. The volume is
                                                        // only ever raised here.
                                                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                                                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                                                                8);
                                                    }
                                                    break;
                                                case 2:
                                                    AudioManager am = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                                    // Mode 2 leaves the volume unchanged and only logs
                                                    // it.
                                                    int sysVolume = (int) am.getStreamVolume(AudioManager.STREAM_MUSIC);
                                                    DebugLog.log("JNIMsgProxy","sysVolume="+sysVolume);
                                                    break;
                                                case 3:
													AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                                    // Target is max volume times threshold, rounded. For
                                                    // example, max 15 with threshold 0.5 gives
                                                    // Math.round(7.5) = 8.
                                                    double volume = Math.round(maxVolume*DeviceInfo.threshold);
                                                    DebugLog.log("JNIMsgProxy","maxVolume="+maxVolume + " volume="+volume);
                                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int)volume , 8);
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 1:
                                            AppBootstrap.getInstance().deviceViewModel.playReminder(DeviceInfo.MAX_ATTEMPTS);
                                            break;
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                insertToUnreadList(arrayList_tmp.get(j));
                                isUnread = true;
							}
							else {
								DebugLog.log("mhollis","notices_message_details_get_res isUnread=false");
								jalsaTecMsgDao.markMessageAsRead(arrayList_tmp.get(j).getNoticeId());
							}
						}
					}
					// The display refreshes and the unread check is rescheduled only when at least
					// one recent message was inserted. Cancelling first leaves a single pending
					// check.
					if(isUnread)
					{
                        RotaryKnobEventReceiver.refreshDisplay(null);
						AppBootstrap.getInstance().cancelUnreadCheck();
						AppBootstrap.getInstance().scheduleUnreadCheck(300L);
                    }
                }
            } catch (Exception e)
            {
                DebugLog.log("mhollis", "Message_get_details_error="+ e.toString());
            }
			// The Siyata branch always returns here and never reaches the handler routing below.
			return;
		}

		String jsonStr = new String(content).trim();

		Message msg = new Message();
		msg.what = 116;
		// Message.getData() creates an empty Bundle when none is set, so these puts need no
		// setData.
		msg.getData().putString("json", jsonStr);
		msg.getData().putInt("msgSeq", msgSeq);

		DebugLog.log("mhollis", "notices_message_details_get_res jsonStr="+jsonStr);
		try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            long g_id = jsonObject.getLong("g_id");
            // Routing priority: an open ReportChatActivity for this group (what 9), then
            // ChatActivity in this group (what 116), then NoticeSender (what 35). A bad JSON or a
            // missing g_id sends nothing.
            if(Constants.mContext!=null && Constants.mContext instanceof ReportChatActivity
                    && (ReportChatActivity.uiHandler != null)&& ReportChatActivity.currentGroupId == g_id){
                msg.what = 9;
                ReportChatActivity.uiHandler.sendMessage(msg);
            }
            else{
                if(ChatActivity.messageHandler!=null&&Constants.isInGroup&&Constants.inGroupId==g_id){
                    ChatActivity.messageHandler.sendMessage(msg);
                }else if(NoticeSender.handler!=null){
                    msg.what = 35;
                    NoticeSender.handler.sendMessage(msg);
                }
            }
        }catch (Exception e){}
	}


    //Zejście z linii
    public void offline_info() {
        Logger.log("mhollis", "offline_info");
        DebugLog.log("JNIMsgProxy","offline_info");
        // Siyata mode only marks the device uninitialized, notifies MainActivity and logs in
        // again. None of the offline steps below run.
        if(Constants.isSiyataAlarm)
		{
            DeviceInfo.isInitialized = false;
			if(MainActivity.handler!=null)
				MainActivity.handler.sendEmptyMessage(6);
            if (AppBootstrap.getInstance() != null)
                AppBootstrap.getInstance().reLogin();
            return;
		}
        // The offline flag is set before any handler is notified, so receivers already see it.
        Constants.isOffline = true;

        // A failing detail view must not stop the notifications that follow.
        try {
        	for (int i = 0; i < MusterEventDetailsActivity.detailsList.size(); i++) {
				MusterEventDetailsActivity.detailsList.get(i).offlineChanged();
			}
        }catch(Exception e){
        	e.printStackTrace();
        }
        NoticeGroupsActivity.isMessageSyncing = false;
        NoticeGroupsActivity.isTitleUpdating = false;

        MyApplication.getInstance().onOffline();

        // NoticeSender receives 2 and then 1, in that order.
        if (NoticeSender.handler != null) {
            NoticeSender.handler.sendEmptyMessage(2);
        }
        if (NoticeSender.handler != null) {
            NoticeSender.handler.sendEmptyMessage(1);
        }
        if (NoticeGroupsActivity.noticeHandler != null) {
            NoticeGroupsActivity.noticeHandler.sendEmptyMessage(5);
        }
        if(FastAlertActivity.messageHandler != null)
        {
            FastAlertActivity.messageHandler.sendEmptyMessage(6);
        }

		// BusinessMainActivity is notified only while it is the current context.
		if(Constants.mContext!=null && Constants.mContext instanceof BusinessMainActivity)
		{
			if(BusinessMainActivity.mainHandler != null)
			{
				BusinessMainActivity.mainHandler.sendEmptyMessage(20);
			}
		}

		// These tasks run only while the app is in the background; an exception from them is
		// logged and ignored.
		if(MyApplication.isAppInBackground()){
			try {
				TaskHandler.runTask(-1041);
				TaskHandler.runTask(-1040);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
    }

}
