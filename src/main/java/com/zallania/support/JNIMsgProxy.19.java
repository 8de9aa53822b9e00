package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.SendAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.SendAlertLocationActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.entity.ConversationInfo;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import logging.DebugLog;
import logging.Logger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JNI message callback class: handles the notice-group, tip and
 * send-result messages that arrive from native code and forwards them to the UI.
 */
public class JNIMsgProxy {
	public static long local_silence_time = 0;
	
	public void notice_group_taskm_unread_ongoing_res(int gs_notice_packet_type, int gs_notice_len, byte[] notice_buf) {
		if(Constants.isSiyataAlarm){
			return;
		}
		Map<String, String> groupIdsMap=new HashMap<String, String>();
		String jsonStr = new String(notice_buf).trim();
		DebugLog.print("sample_dev", "notice_group_taskm_unread_ongoing_res jsonStr="+jsonStr);
		MessageEntity alertMsg = null;
		try {
			if (jsonStr != null) {
				JSONObject repoet_json = new JSONObject(jsonStr);
				int res = repoet_json.getInt("result");
				
				if (res == 1) {
					long group_id = repoet_json.getLong("group_id");
					ConcurrentHashMap<String, MessageEntity> messageEntitys=new ConcurrentHashMap<String, MessageEntity>();
					JSONArray unread_ongoing_array = repoet_json.getJSONArray("unread_ongoing_taskm");
					if(unread_ongoing_array!=null){
						for (int i = 0; i < unread_ongoing_array.length(); i++) {
							JSONObject unread_ongoing_json = unread_ongoing_array.getJSONObject(i);
							long notice_id = unread_ongoing_json.getLong("notice_id");
							long taskId = unread_ongoing_json.getLong("taskm_id");
							String taskName=unread_ongoing_json.getString("taskm_name");
							String handleUserName=unread_ongoing_json.getString("handle_user_name");
							String handle_user_alias = "";
							handle_user_alias = unread_ongoing_json.getString("handle_user_alias");
							long handle_user_id=unread_ongoing_json.getLong("handle_user_id");
							long handle_time=unread_ongoing_json.getLong("handle_time");
							String handle_information=unread_ongoing_json.getString("handle_information");
							MessageEntity messageEntity=new MessageEntity();
							messageEntity.setGroupId(group_id);
							messageEntity.setTaskId(taskId);
							messageEntity.setTaskName(taskName);
							messageEntity.setHandleInformation(handle_information);
							messageEntity.setUserName(handleUserName);
							messageEntity.setUserId(handle_user_id);
							// handle_time is divided by 1000, so 1234567 becomes 1234.
							messageEntity.setSendTime(handle_time / 1000);
							messageEntity.setUpdateTime(handle_time / 1000);
							messageEntity.setMessageType((byte) (103));
							if (handle_user_alias != null && !handle_user_alias.equals("")) {
								try {
									// The alias replaces the user name only for groups whose type
									// is 0.
									if (NoticeGroupsActivity.groupTypeMap.get(group_id + "") != null&&
											NoticeGroupsActivity.groupTypeMap.get(group_id + "").byteValue()==0) {
										messageEntity.setUserName(handle_user_alias);
										messageEntity.setMentioned(true);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							//已完成的回复不保存
							if(Constants.completedTeamXReportsIDs.get(taskId+"")==null){
								messageEntitys.put(taskId+"", messageEntity);
								SharedPreferences preferences = MyApplication.getInstance()
										.getSharedPreferences(Constants.account+"received_collaborative_report_start",
												Context.MODE_PRIVATE);
								// -1 means this task id has never been stored for this account.
								// The put below records it, so a task alerts only on the first
								// response that contains it.
								long startTime = preferences.getLong("" + messageEntity.getTaskId(), -1);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putLong("" + messageEntity.getTaskId(), messageEntity.getTaskId());
								editor.commit();
								boolean isHas=false;
								// Only tasks first seen here, handled by someone other than the
								// current user and not already in ongoingTaskList, produce an
								// alert. When several qualify, alertMsg ends up holding the last
								// one, so at most one alert is raised per response.
								if(startTime == -1&&messageEntity.getUserId()!=Constants.shortNum){
								for(int k=0;k<MainActivity.ongoingTaskList.size();k++){
									if(MainActivity.ongoingTaskList.get(k).getTaskId()==messageEntity.getTaskId()){
										isHas=true;
										break;
									}
								}
								if(!isHas){
									if(messageEntity.getUserId()!=Constants.shortNum){
										alertMsg=messageEntity;
									}
										MainActivity.ongoingTaskList.add(messageEntity);
									}
								}
							}
						}
					}
					groupIdsMap.put(group_id + "", group_id + "");
					// Replaces the whole ongoing-report map for this group, so tasks missing from
					// this response drop out.
					Constants.ongoingCollaborativeReports.put(group_id + "", messageEntitys);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// groupIdsMap is filled only when result is 1. The notice-group screen takes priority; the
		// chat screen is refreshed only if it shows this same group.
		if(groupIdsMap.size()>0){
			if (Constants.mContext != null && Constants.mContext instanceof NoticeGroupsActivity
					&& NoticeGroupsActivity.noticeHandler != null) {
				NoticeGroupsActivity.noticeHandler.sendEmptyMessage(6);
			} else if(Constants.isInGroup&&groupIdsMap.get(Constants.inGroupId+"")!=null) {
				if (ChatActivity.messageHandler != null) {
					ChatActivity.messageHandler.sendEmptyMessage(132);
				}
			}
		}
		if(alertMsg!=null){
			if (MainActivity.mainHandler != null) {
				Message msg=new Message();
				msg.what=33;
				alertMsg.setNotifyType(1);
				msg.getData().putSerializable("messageEntity", alertMsg);
				MainActivity.mainHandler.sendMessage(msg);
			}
			boolean isMuted=false;
			if(NoticeGroupsActivity.groupList!=null){
				for(GroupEntity gp:NoticeGroupsActivity.groupList){
					if(alertMsg.getGroupId()==gp.getGroupId()){
						//群组是否已经静音
						isMuted=gp.isMuted();
						break;
					}
				}
			}
			if(!isMuted&&alertMsg.getUserId()!=Constants.shortNum&&MainActivity.mainHandler!=null){
				Message msg=new Message();
				msg.getData().putBoolean("isNeedPlaySound", true);
				msg.getData().putBoolean("isCheckInSound", true);
				msg.what=20;
				MainActivity.mainHandler.sendMessage(msg);
			}
			if(MainActivity.mainHandler!=null&&alertMsg.getUserId()!=Constants.shortNum){
				Message msg=new Message();
				msg.what=107;
				MainActivity.mainHandler.sendMessage(msg);
			}
		}
	}

	public void notice_group_tip_status_res(int gs_notice_packet_type, int gs_notice_len, byte[] notice_buf) {
		if(Constants.isSiyataAlarm){
			return;
		}
		try {
			List<ConversationInfo> tipStauts=new ArrayList<ConversationInfo>();
			List<String> unreadTips=new ArrayList<String>();
			JSONObject responseJson = new JSONObject(new String(notice_buf));
			long groupId = responseJson.getLong("group_id");
			JSONArray tipsArray = responseJson.getJSONArray("tips");
			SharedPreferences groupSp = MyApplication.getInstance().getSharedPreferences(
					"tip_" + Constants.account + "_" + groupId, Context.MODE_PRIVATE);
			// Groups with notifyState 0 count as silenced. For them no tip states or unread ids
			// are collected, groupTipsMap keeps its previous value, and the unread count is stored
			// as 0.
			boolean isSilence=false;
			try {
				for(int j=0;j<NoticeGroupsActivity.groupList.size();j++){
					if(NoticeGroupsActivity.groupList.get(j).getGroupId()==groupId){
						//静音
						if(NoticeGroupsActivity.groupList.get(j).getNotifyState()==0){
							isSilence=true;
						}
						break;
					}
				}
			} catch (Exception e) {
			}
			for (int i = 0; i < tipsArray.length(); i++) {
				JSONObject tipJson = tipsArray.getJSONObject(i);
				long tipId = tipJson.getLong("id");
				int state = tipJson.getInt("state");
				int is_readed = tipJson.getInt("is_readed");
				if(!isSilence){
					if(state==1||state==2){
						unreadTips.add(tipId+"");
					}
					try {
						// Throws and is ignored when there is no set for this group yet.
						MainActivity.unreadTipIdsMap.get(groupId+"").add(tipId+"");
					} catch (Exception e) {
					}
					// Tips not in state 1 or 2 lose their local _1 and _2 markers.
					if(state != 1&&state != 2){
						try {
							SharedPreferences.Editor sp_edit = groupSp.edit();
							sp_edit.remove(tipId+"_1");
							sp_edit.remove(tipId+"_2");
							sp_edit.commit();
							} catch (Exception e) {
						}
					}
					ConversationInfo tipStatus=new ConversationInfo();
					tipStatus.setState(state);
					tipStatus.setTipId(tipId);
					tipStauts.add(tipStatus);
				}
				// The key equal to the plain tip id marks a tip as read locally. 1 sets it, 2
				// clears it, and 0 sets it only if a local _1 or _2 marker exists.
				if (is_readed == 1) {
					SharedPreferences mySharedPreferences= MyApplication.getInstance().getSharedPreferences(
							"tip_" + Constants.account + "_" + groupId, Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = mySharedPreferences.edit();
					edit.remove(tipId+"_1");
					edit.remove(tipId+"_2");
					edit.putString(tipId+"", tipId+"");
					edit.commit();
				} else if(is_readed == 2){
					SharedPreferences mySharedPreferences= MyApplication.getInstance().getSharedPreferences(
							"tip_" + Constants.account + "_" + groupId, Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = mySharedPreferences.edit();
					edit.remove(tipId+"_1");
					edit.remove(tipId+"_2");
					edit.remove(tipId+"");
					edit.commit();
				}else if (is_readed == 0) {
					SharedPreferences mySharedPreferences= MyApplication.getInstance().getSharedPreferences(
							"tip_" + Constants.account + "_" + groupId, Context.MODE_PRIVATE);
					if(!mySharedPreferences.getString(tipId+"_1", "").equals("")||
							!mySharedPreferences.getString(tipId+"_2", "").equals("")){
						SharedPreferences.Editor editEdit = mySharedPreferences.edit();
						editEdit.putString(tipId+"", tipId+"");
						editEdit.commit();
					}
				}
			}
			if(!isSilence){
				Constants.groupTipsMap.put(groupId+"", tipStauts);
			}
			MainActivity.tipIdsByGroup.put(groupId+"", unreadTips);

			SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(
					"tip_" + Constants.account + "_" + groupId, Context.MODE_PRIVATE);
			int unreadCount = 0;
			// Counts tips in state 1 or 2 that have no local read key.
			for (int i = 0; i < unreadTips.size(); i++) {
				if (sp.getString(unreadTips.get(i), "").equals("")) {
					unreadCount++;
				}
			}
			MainActivity.unreadTipCountMap.put(groupId+"", unreadCount);

			if (MainActivity.mainHandler != null)
				MainActivity.mainHandler.sendEmptyMessage(27);
			if (NoticeGroupsActivity.noticeHandler != null) {
				// Delayed by 500 ms, unlike the immediate main-screen update above.
				NoticeGroupsActivity.noticeHandler.sendEmptyMessageDelayed(6, 500);
			}
			
			if (Constants.mContext != null&&Constants.mContext instanceof ChatActivity) {
				if (ChatActivity.messageHandler != null) {
					ChatActivity.messageHandler.sendEmptyMessage(106);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void notice_send_out_res(final int seq, int gs_notice_len, byte[] notice_buf) {
		Logger.log("JNIMsgProxy", "notice_send_out_res_len" + gs_notice_len);
		if(Constants.isSiyataAlarm){
			return;
		}
		DebugLog.print("notice_send_out_res", "seq="+seq);
		new Thread() {
			public void run() {
				// Runs off the callback thread so the sleep does not block it. Tries once more
				// after 200 ms if the first stop fails; the outcome is only logged.
				boolean stopTimerTaskMsg=TaskHandler.stopTimerTaskMsg(seq);
				if(!stopTimerTaskMsg){
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					stopTimerTaskMsg=TaskHandler.stopTimerTaskMsg(seq);
				}
				Logger.log("JNIMsgProxy", "notice_send_out_res_stopTimerTaskMsg:" + stopTimerTaskMsg);
			};
		}.start();
		
		if (Constants.mContext != null && Constants.mContext instanceof TipTypeActivity
				&& TipTypeActivity.uiHandler != null&&TipTypeActivity.currentTipId==seq) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// Lengths above 32767 wrap when cast to short, e.g. 40000 becomes -25536.
			bundle.putShort("len", (short) gs_notice_len);
			bundle.putByteArray("data", notice_buf);
			bundle.putInt("seq", seq);
			msg.setData(bundle);
			msg.what = 2;
			TipTypeActivity.uiHandler.sendMessage(msg);
		} else if (ChatActivity.messageHandler !=null ) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putShort("len", (short) gs_notice_len);
			bundle.putByteArray("data", notice_buf);
			bundle.putInt("seq", seq);
			msg.setData(bundle);
			msg.what = 14;
			ChatActivity.messageHandler.sendMessage(msg);
		}
	}

	public void notice_send_res(final int msgSeq, final int gs_notice_len, byte[] notice_buf,int silence_mode,long silence_time) {
		if(Constants.isSiyataAlarm){
			 // Same newest-wins rule as the normal path, but for the alarm state. A mute request
			 // while not already silenced is only recorded as pending; turning mute off clears
			 // both the current and the pending mode.
			 if (JNIMsgProxy.local_silence_time < silence_time) {
				 JNIMsgProxy.local_silence_time = silence_time;
				 if (silence_mode == 1) {
					 if(com.jalsatec.alarm.utils.AlarmState.silenceMode==0){
						 com.jalsatec.alarm.utils.AlarmState.pendingSilenceMode=1;
					 }else{
						 com.jalsatec.alarm.utils.AlarmState.silenceMode=1;
					 }
				 } else {
					 com.jalsatec.alarm.utils.AlarmState.silenceMode=0;
					 com.jalsatec.alarm.utils.AlarmState.pendingSilenceMode=0;
				 }
			 }
			 return;
		}
		Logger.log("JNIMsgProxy", "notice_send_res_len:" + gs_notice_len);
		DebugLog.print("notice_send_res", "msgSeq="+msgSeq+"len="+gs_notice_len+"silence_mode="+silence_mode+"silence_time="+silence_time);
		ChatActivity.idNameMap.remove(msgSeq+"");
		 // Later silence settings only: a response whose silence_time is not greater than the last
		 // one applied is ignored, so a delayed older response cannot undo a newer mute state.
		 // Starting from 0, the first positive silence_time is always applied.
		 if (JNIMsgProxy.local_silence_time < silence_time) {
			 JNIMsgProxy.local_silence_time = silence_time;
			 if (silence_mode == 1) {
				 Constants.onLineMute = 1;
			 } else {
				 Constants.onLineMute = 0;
			 }
			 if (BusinessMainActivity.mainHandler != null)
				 BusinessMainActivity.mainHandler.sendEmptyMessage(31);
			 if (NoticeGroupsActivity.noticeHandler != null)
				 NoticeGroupsActivity.noticeHandler.sendEmptyMessage(22);
			 if (FastAlertActivity.messageHandler != null)
				 FastAlertActivity.messageHandler.sendEmptyMessage(9);
		 }

		new Thread() {
			public void run() {
				// Same one-retry pattern with a 300 ms wait.
				boolean stopTimerTaskMsg=TaskHandler.stopTimerTaskMsg(msgSeq);
				if(!stopTimerTaskMsg){
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					stopTimerTaskMsg=TaskHandler.stopTimerTaskMsg(msgSeq);
				}
				Logger.log("JNIMsgProxy", "notice_send_res_stopTimerTaskMsg:" + stopTimerTaskMsg);
			};
		}.start();

		// Payload: 2-byte entry count, then entries of 1-byte type, 2-byte length and value
		byte[] lenBytes = new byte[2];
		int infoCount = 0;
		if (notice_buf != null && notice_buf.length >= 2) {
			System.arraycopy(notice_buf, 0, lenBytes, 0, 2);
			infoCount = ByteUtil.bytesToShort(lenBytes, 0);
		}
		long noticeId = 0;
		long handleTime = 0;
		byte noticeTypeToGroup=0;
		// Entries start after the 2-byte count. Each entry is a 1-byte type, a 2-byte length and
		// the value, so a type-2 entry with an 8-byte value moves pos from 2 to 13.
		int pos = 2;
		int result=0;
		// infoCount stays 0 for a null or 1-byte buffer, so no entries are read.
		for (int i = 0; i < infoCount; i++) {
			// Stops at the first entry whose 3-byte header would run past the buffer. Fields read
			// before that point are kept.
			if (pos + 3 > notice_buf.length) {
				break;
			}
			byte[] valueType = new byte[1];
			System.arraycopy(notice_buf, pos, valueType, 0, 1);
			byte[] valueLenBytes = new byte[2];
			System.arraycopy(notice_buf, pos + 1, valueLenBytes, 0, 2);
			int valueLen = ByteUtil.bytesToShort(valueLenBytes, 0);
			// A negative length, or one longer than what is left after the header, ends parsing
			// instead of copying out of bounds.
			if (valueLen < 0 || valueLen > notice_buf.length - pos - 3) {
				break;
			}
			byte[] value = new byte[valueLen];
			System.arraycopy(notice_buf, pos + 3, value, 0, valueLen);
			Logger.log("sample_dev", "seq[0]=" + valueType[0]);
			pos += 3 + valueLen;
			switch (valueType[0]) {
			case 1:
				result = ByteUtil.bytesToInt(value, 0);
				Logger.log("sample_dev", "result=" + result);
				DebugLog.print("notice_send_res", "result="+result);
				break;
			case 2:
				noticeId = ByteUtil.bytesToLong(value, 0);
				Logger.log("sample_dev", "noticeId=" + noticeId);
				break;
			case 6:
				noticeTypeToGroup=value[0];
				Logger.log("sample_dev", "noticeType=" + noticeTypeToGroup);
				if(noticeTypeToGroup==17){
					if (Constants.mContext != null && Constants.mContext instanceof OngoingAlertActivity) {
						if (OngoingAlertActivity.messageHandler != null) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putByteArray("data", notice_buf);
							bundle.putInt("msgSeq", msgSeq);
							msg.setData(bundle);
							msg.what = 1;
							OngoingAlertActivity.messageHandler.sendMessage(msg);
						}
					}
				}
				if(noticeTypeToGroup==15){
					if (Constants.mContext != null && Constants.mContext instanceof OngoingAlertActivity) {
						if (OngoingAlertActivity.messageHandler != null) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putByteArray("data", notice_buf);
							bundle.putInt("msgSeq", msgSeq);
							msg.setData(bundle);
							msg.what = 1;
							OngoingAlertActivity.messageHandler.sendMessage(msg);
						}
					}else if (Constants.mContext != null && Constants.mContext instanceof SendAlertActivity) {
						if(SendAlertActivity.handler!=null){
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putByteArray("data",notice_buf);
							msg.setData(bundle);
							msg.what = 1;
							SendAlertActivity.handler.sendMessage(msg);
						}
					} else if (Constants.mContext != null && Constants.mContext instanceof SendAlertLocationActivity) {
						if (SendAlertLocationActivity.uiHandler != null) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putByteArray("data", notice_buf);
							msg.setData(bundle);
							msg.what = 1;
							SendAlertLocationActivity.uiHandler.sendMessage(msg);
						}
					}
				}
				break;
			case 9:
				handleTime = ByteUtil.bytesToInt(value, 0);

				break;
			case 17:
				String alertLocationJson = new String(value).trim();
				Logger.log("sample_dev", "notice_send_res alertLocationJson=" + alertLocationJson);
				break;
			default:
				break;
			}
		}
		if (ChatActivity.panicSendId == msgSeq || ChatActivity.stopPanicSeq == msgSeq) {
			if (ChatActivity.messageHandler != null)
				ChatActivity.messageHandler.sendEmptyMessage(42);
		}

		try {
			// A resent tip takes the notice id and time from this response and goes back to
			// NoticeSender. The early return skips all screen and SOS-dialog routing for it. Any
			// exception here is swallowed and normal routing continues.
			if (TipTypeActivity.reSendTipMap.get(msgSeq + "") != null) {
				MessageEntity messageEntity = TipTypeActivity.reSendTipMap.get(msgSeq+"");
				messageEntity.setNoticeId(noticeId);
				messageEntity.setSendTime(handleTime);
				messageEntity.setUpdateTime(handleTime);
				if (NoticeSender.senderHandler != null) {
					Message noticeMsg = new Message();
					noticeMsg.getData().putSerializable("messageEntity", messageEntity);
					noticeMsg.what = 18;
					NoticeSender.senderHandler.sendMessage(noticeMsg);
				}
				return;
			}
		} catch (Exception e) {
		}
		if (Constants.mContext != null && Constants.mContext instanceof TipTypeActivity
				&& TipTypeActivity.uiHandler != null
				&& TipTypeActivity.sendingRequestIds.get(msgSeq+"")!=null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putShort("len", (short) gs_notice_len);
			bundle.putByteArray("data", notice_buf);
			bundle.putInt("seq", msgSeq);
			msg.setData(bundle);
			msg.what = 1;
			TipTypeActivity.uiHandler.sendMessage(msg);
		} else if (ChatActivity.messageHandler !=null ) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putShort("len", (short) gs_notice_len);
			bundle.putByteArray("data", notice_buf);
			bundle.putInt("seq", msgSeq);
			msg.setData(bundle);
			msg.what = 15;
			DebugLog.print("notice_send_res", "notice_send_res sendHandler 15");
			ChatActivity.messageHandler.sendMessage(msg);
		}
		// Uses the last type-6 value in the payload: 17 maps to message 2 and 15 maps to message 1
		// on the SOS dialog.
		if(com.zallania.jalsatec.soinm.Dialog.SosSendDialog.messageHandler!=null &&noticeTypeToGroup==17) {
			Message msg = new Message();
			msg.getData().putInt("result", result);
			msg.getData().putInt("msgSeq", msgSeq);
			msg.what = 2;
			com.zallania.jalsatec.soinm.Dialog.SosSendDialog.messageHandler.sendMessage(msg);
		}else if(com.zallania.jalsatec.soinm.Dialog.SosSendDialog.messageHandler!=null&&noticeTypeToGroup==15){
			Message msg = new Message();
			msg.getData().putInt("result", result);
			msg.getData().putInt("msgSeq", msgSeq);
			msg.what = 1;
			com.zallania.jalsatec.soinm.Dialog.SosSendDialog.messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Nothing is done with this response in either mode.
	 */
	public void notice_receiver_list_res(final int res, int list_num, int card_list_size, byte[] notice_buf) {
		if(Constants.isSiyataAlarm){
			return;
		}
	}
	
}
