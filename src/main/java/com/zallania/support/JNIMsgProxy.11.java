package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Message;

import api.ServiceListRefreshListener;
import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.db.JalsaTecMsgDao;
import com.jalsatec.alarm.utils.Comparators;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.viewmodel.PlaySoundViewModel;
import com.jalsatec.oleddisplay.RotaryKnobEventReceiver;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.entity.TimestampedItem;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import com.zallania.jalsatec.mustering.activity.StartMusterEventActivity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import logging.DebugLog;
import logging.Logger;
import model.AlertMessage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives server responses as raw byte arrays. Every handler except the check-in list returns at
 * once when Constants.isSiyataAlarm is set.
 */
public class JNIMsgProxy {

	/**
	 * Static, so every instance notifies the same listeners.
	 */
	public static List<ServiceListRefreshListener> SERVICE_LIST_LISTENERS = new ArrayList<ServiceListRefreshListener>();

	public void muster_start_info(int msgSeq, int status, byte[] data)
	{
		if (Constants.isSiyataAlarm) {
			return;
		}

		String s = new String(data);
		Logger.log("JNIMsgProxy", "muster_start_info data="+s.trim());
		try{
			// An exception in one listener stops the remaining listeners, but the notice handler
			// below still gets the message.
			for(int j=0;j<MusterEventDetailsActivity.eventListeners.size();j++)
			{
				MusterEventDetailsActivity.eventListeners.get(j).eventStart(new String(data).trim());
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(NoticeSender.noticeHandler!=null)
		{
			Message msg = new Message();
			msg.what = 45;
			// Unlike muster_start_res, the JSON is forwarded untrimmed.
			msg.getData().putString("jsonData", new String(data));	
			msg.getData().putInt("msgSeq",msgSeq);	
			NoticeSender.noticeHandler.sendMessage(msg);
		}
	}

	// 集合开始结果：通知事件详情监听者，并转发给当前界面或通知处理器
	public void muster_start_res(int msgSeq, int status, byte[] data)
	{
		if (Constants.isSiyataAlarm) {
			return;
		}

		String s = new String(data);
		Logger.log("JNIMsgProxy", "muster_start_res data="+s.trim());
		try{
			for(int j=0;j<MusterEventDetailsActivity.eventListeners.size();j++)
			{
				MusterEventDetailsActivity.eventListeners.get(j).eventStart(new String(data).trim());
			}	
		}catch(Exception e){
			e.printStackTrace();
		}

		String jsonData = new String(data);
		// When the start-muster screen is current and has a handler, only it receives the result.
		// Otherwise the notice handler gets it.
		if(Constants.mContext!=null 
		&& Constants.mContext instanceof StartMusterEventActivity 
		&& StartMusterEventActivity.handler!=null)
		{
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putInt("msgSeq", msgSeq);
			msg.getData().putString("jsonData", jsonData.trim());
			StartMusterEventActivity.handler.sendMessage(msg);					
		}
		else if(NoticeSender.noticeHandler!=null)
		{
			Message msg = new Message();
			msg.what = 43;
			msg.getData().putInt("msgSeq", msgSeq);
			msg.getData().putString("jsonData", jsonData.trim());
			NoticeSender.noticeHandler.sendMessage(msg);		
		}
	}

    // 我的服务列表：解析服务分组并通知监听者
    public void my_service_list_res(int msgSeq, int status, byte[] data)
	{
		if (Constants.isSiyataAlarm) {
			return;
		}

		if (Constants.softClientType == 1) {
			Logger.log("lujingang","my_service_list_res data.len="+data.length);
			
			List<TimestampedItem> timestampedItems = new ArrayList<TimestampedItem>();			
			int seq = 0;
			// The first two bytes hold the item count. Shorter data leaves the count at 0, so
			// listeners still get called with an empty list.
			if(data.length>=2)
			{
				byte[] byteSeq = new byte[2];
				System.arraycopy(data, 0, byteSeq, 0, 2);
				seq = ByteUtil.bytesToShort(byteSeq, 0);
			}
			// The count is read as a signed short, so a negative value skips parsing just like
			// zero.
			if(seq>0)
			{
				Logger.log("lujingang","count="+seq);
				int off = 2;
				for(int i=0;i<seq;i++)
				{
					// Each item starts with a 3-byte header: one type byte, then a two-byte
					// payload length. Parsing stops once a header no longer fits.
					if(off+3>data.length)
					{
						break;
					}
					byte[] itemType = new byte[1];	
					byte[] itemLen = new byte[2];		
					System.arraycopy(data, off, itemType, 0, 1);
					System.arraycopy(data, off+1, itemLen, 0, 2);
					int nItemDataLen = ByteUtil.bytesToShort(itemLen, 0);
					// The payload must fit in what follows the header. For example, with 80 bytes
					// of data and off = 2, the length can be at most 75. A negative signed length
					// also stops parsing.
					if(nItemDataLen<0 || nItemDataLen>data.length-off-3)
					{
						break;
					}
					byte[] itemData = new byte[nItemDataLen];
					System.arraycopy(data, off+3, itemData, 0, nItemDataLen);
					// Moves past the header and payload, so the next item starts right after this
					// one.
					off += nItemDataLen+3;
					Logger.log("lujingang","seqBytes="+itemType[0]);
					switch(itemType[0])
					{
					case 1:
					{
						// A type 1 item carries a 4-byte int. A shorter payload is skipped without
						// logging it.
						if(itemData.length<4)
						{
							break;
						}
						int nResult = ByteUtil.bytesToInt(itemData, 0);
						Logger.log("lujingang","result="+nResult);
					}break;
					case 2:
					{
						// Type 2 layout: an 8-byte group id, a 64-byte name, then a state byte at
						// offset 72, which makes 73 bytes.
						if(itemData.length<73)
						{
							break;
						}
						byte[] byteGroupId = new byte[8];
						byte[] byteName = new byte[64];
						byte[] byteState = new byte[1];		
						System.arraycopy(itemData, 0, byteGroupId, 0, 8);
						System.arraycopy(itemData, 8, byteName, 0, 64);
						System.arraycopy(itemData, 72, byteState, 0, 1);
						long nGroupId = ByteUtil.bytesToLong(byteGroupId, 0);
						String strGroupName = new String(byteName).trim();
						byte nState = byteState[0];
						// Only groups with state 2 reach the listeners. The group id goes into the
						// timestamp field and the state into the count field.
						if(nState==2){
							TimestampedItem timestampedItem = new TimestampedItem();
							timestampedItem.setTimestamp(nGroupId);
							timestampedItem.setCount(nState);
                            timestampedItem.setLabel(strGroupName);
							Logger.log("lujingang","groupName="+strGroupName+"groupId="+nGroupId);
							timestampedItems.add(timestampedItem);
						}
					}break;
					}
				}
			}

			// Listeners are always called for this client type, even when nothing was parsed.
			if(SERVICE_LIST_LISTENERS.size()>0){
                // 将解析出的服务数据通知给监听者
				for (ServiceListRefreshListener listener : SERVICE_LIST_LISTENERS) {
					listener.onServiceListRefreshed(timestampedItems);
				}
			}
		}else {
			// Other client types forward the raw bytes unparsed.
			Message msg = new Message();
			msg.what = 5;
			msg.getData().putByteArray("data", data);
			if(SubscribeActivity.sHandler!=null){
				SubscribeActivity.sHandler.sendMessage(msg);
			}
		}
	}

	public void new_bst_info(int alertType, byte type, String info, byte state, long time)
	{
		if (Constants.isSiyataAlarm) {
			return;
		}
	}

	public void new_checkin_ongoing_list_res(int msgSeq, int status, byte[] data)
	{
        // This guard is the reverse of the other handlers: the check-in list is processed only
        // when Constants.isSiyataAlarm is set.
        if(!Constants.isSiyataAlarm){
            return;
        }
		try{
			List<AlertMessage> results = new ArrayList<AlertMessage>();
            String jsonData =new String(data);
			DebugLog.log("JNIMsgProxy","get_unread_ongoing_checkin_list_res jsonData="+jsonData);
            JSONObject json = new JSONObject(jsonData);
            // Any result other than 1 drops the whole batch. A missing key throws and is caught by
            // the outer catch.
            int result = json.getInt("result");
            if(result!=1){
                return;
            }
            long groupId = json.getLong("group_id");
            JSONArray checkInListObj = json.getJSONArray("check_in_list");
            if(checkInListObj==null){
                return;
            }
            for (int t=0;t<checkInListObj.length(); t++){
                 // A malformed item is skipped while the others are kept.
                 try {
                    JSONObject checkInItem = checkInListObj.getJSONObject(t);
                    String subject = checkInItem.getString("check_in_subject");
                    long checkInId = checkInItem.getLong("check_in_id");
                    long sendTime = checkInItem.getLong("send_time");
                    String senderName = checkInItem.getString("sender_name");
                    long senderUserId = checkInItem.getLong("sender_user_id");
                    // 跳过自己发出的打点
                    if(senderUserId==DeviceInfo.userId){
                        continue;
                    }
                    AlertMessage message = new AlertMessage();
                    message.setSenderName(senderName);
                    message.setCheckInId(checkInId);
                    message.setSenderUserId(senderUserId);
                    message.setSendTime(sendTime);
                    message.setSubject(subject);
                    message.setRawJson(checkInItem.toString());
                    message.setType(100);
                    message.setGroupId(groupId);
                    JSONObject extra = new JSONObject();
                    extra.put("sound", new JSONArray(DeviceInfo.CHECKIN_SOUND_JSON));
                    String displayFormat = DeviceInfo.CHECKIN_TITLE_TEMPLATE;
                    // Fills the {check_in_subject} placeholder of the title template.
                    String displayTitle = displayFormat.replace("{check_in_subject}", subject);
                    extra.put("display", displayTitle);
                    extra.put("checkIn", checkInItem);
                    extra.put("revLocalTime", System.currentTimeMillis());
                    message.setExtra(extra.toString());
                    results.add(message);
                 } catch (JSONException e) {
                    e.printStackTrace();
				 }
             }

			// Sorted before insertion, so sounds are queued in comparator order.
			Collections.sort(results, Comparators.ASCENDING_BY_POINT);

			boolean isHaveNewMessage = false;
            // Spans the whole batch: at most one priority-0 sound is queued per call. Non-zero
            // priorities are always queued.
            boolean isPlayed = false;

			for(AlertMessage message :results){
				//保存bst到数据库
				JalsaTecMsgDao jalsaTecMsgDao = new JalsaTecMsgDao(MyApplication.getInstance());
				// Only messages the DAO reports as inserted can trigger sound, volume changes or
				// unread entries.
				boolean isSuccess = jalsaTecMsgDao.insertMessage(message);
				DebugLog.log("JNIMsgProxy","get_unread_ongoing_checkin_list_res isSuccess="+isSuccess);
				if(isSuccess){
			        //判断数据小于24小时：
					long currentTimeMillis = System.currentTimeMillis();
					long bstMessageSendTime = message.getSendTime();
                    // 24 h = 86,400,000 ms. Older messages stay stored but do not alert and are
                    // not added to the unread list.
                    if(currentTimeMillis-bstMessageSendTime<=24*60*60*1000){

                        try {
                            int alertMode = DeviceInfo.alertMode;
                            if(alertMode==0){
                                JSONObject extraObj = new JSONObject(message.getExtra());
                                JSONArray soundArray = extraObj.getJSONArray("sound");
                                for(int j=0;j<soundArray.length();j++){
                                    boolean isContinue;
                                    JSONObject soundItem = soundArray.getJSONObject(j);
                                    int priority;
                                    if(soundItem.has("priority")){
                                        priority = soundItem.getInt("priority");
                                        try {
                                            // A priority-0 sound is dropped while the alert player
                                            // is already playing. If that check throws, the sound
                                            // is kept.
                                            if (priority == 0
                                                    && AppBootstrap.getInstance().deviceViewModel.alertPlayer != null
                                                    && AppBootstrap.getInstance().deviceViewModel.alertPlayer.isPlaying()) {
                                                    isContinue = false;
                                            } else {
                                                    isContinue = true;
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            isContinue = true;
                                        }
                                        try {
                                            // A priority-0 sound is also dropped within 20000 ms
                                            // of DeviceInfo.startTime while running with sent
                                            // alerts pending.
                                            if(isContinue && priority==0 && DeviceInfo.isRunning && DeviceInfo.sentAlerts.size()>0
                                                    && (System.currentTimeMillis()-DeviceInfo.startTime<=20000)){
                                                isContinue = false;
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }else{
                                        // A sound without a priority counts as 0 but bypasses both
                                        // skip checks.
                                        priority = 0;
                                        isContinue = true;
                                    }
                                    if(isContinue){
                                        if(priority==0 && !isPlayed){
                                            PlaySoundViewModel.pendingSounds.add(soundArray.getJSONObject(j));
                                            isPlayed = true;
                                        }else if(priority!=0){
                                            PlaySoundViewModel.pendingSounds.add(soundArray.getJSONObject(j));
                                        }
                                    }

                                }
                                // pendingSounds is static, so this checks the shared queue, not
                                // only this message's sounds.
                                if (PlaySoundViewModel.pendingSounds.size() == 0) {
                                    // 没有音频文件播放，设置一个默认通知
                                    AppBootstrap.getInstance().deviceViewModel.startVibration(DeviceInfo.MAX_ATTEMPTS);
                                } else {
                                    // 播放告警音效
                                    AppBootstrap.getInstance().deviceViewModel.playAlert();
                                }
                            }else if(alertMode==1){
                                // Any alertMode other than 0 or 1 neither plays sound nor
                                // vibrates, but the volume step below still runs.
                                AppBootstrap.getInstance().deviceViewModel.startVibration(DeviceInfo.MAX_ATTEMPTS);
                            }

                            // 1: 调到最大音量；2: 仅记录当前音量；3: 按比例设置音量
                            int isOpenMax = DeviceInfo.maxRepeats;
                            if (isOpenMax == 1) {
                                AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                int sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                if (sysVolume < maxVolume) {
                                    // Raises the volume only. It never lowers it.
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                }
                            } else if (isOpenMax == 2) {
                                AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                int sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                DebugLog.log("JNIMsgProxy","sysVolume=" + sysVolume);
                            } else if (isOpenMax == 3) {
                                AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                // Example: max 15 with threshold 0.6 gives round(9.0), so the
                                // volume is set to 9.
                                double volume = Math.round(maxVolume * DeviceInfo.threshold);
                                DebugLog.log("JNIMsgProxy","maxVolume=" + maxVolume + " volume=" + volume);
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


						insertToUnreadList(message);
						isHaveNewMessage = true;
					}
				}
			}
			
			// Runs once per batch. Cancelling first leaves only one unread check scheduled.
			if(isHaveNewMessage){
				RotaryKnobEventReceiver.showUnReadPages(null);
				AppBootstrap.getInstance().cancelUnreadCheck();
				AppBootstrap.getInstance().scheduleUnreadCheck(300L);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void new_fast_alert_lists_res(int msgSeq, int status, byte[] data)
	{
		if (Constants.isSiyataAlarm) {
			return;
		}

		String alertPrepareInfo = new String(data);
		DebugLog.log("lujingang","new_fast_alert_lists_get_res "+alertPrepareInfo);
		// The preferences file is per account. commit() writes synchronously, so the main handler
		// reads the new list.
		SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences("fast_alert_types_"+Constants.account,Context.MODE_PRIVATE).edit();
		editor.putString("new_fast_alert_lists",alertPrepareInfo);
		editor.putBoolean("is_need_update_from_fast_data",false);
		editor.commit();

		if(MainActivity.mainHandler!=null)
		{
			MainActivity.mainHandler.sendEmptyMessage(99);
		}
	}

}
