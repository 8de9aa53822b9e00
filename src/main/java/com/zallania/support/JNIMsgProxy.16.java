package com.zallania.support;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.db.DeleteNoticeDao;
import com.zallania.android.mobile_emergency.app.db.MultiDeviceMsgDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ExtMembersActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import logging.DebugLog;
import logging.Logger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method handles one native message, given a sequence or release value, a length and the body
 * bytes. All but notice_group_edit_info return at once when isSiyataAlarm is set.
 */
public class JNIMsgProxy {
	/**
	 * Highest silence_time applied so far; it starts at 0, so the first positive value always
	 * applies.
	 */
	public static  long  local_silence_time = 0;
	/**
	 * Used as a set: the key and value are both the id as a string.
	 */
	public static ConcurrentHashMap<String,String> check_in_release_read_info_map = new ConcurrentHashMap<String,String>();
	public static ConcurrentHashMap<String,String> check_in_start_read_info_map = new ConcurrentHashMap<String,String>();
	public static ConcurrentHashMap<String,String> teamX_start_read_info_map;
	public static ConcurrentHashMap<String,String> teamX_close_read_info_map;
	
	
	/**
	 * Replaces the group's entry in ongoingAssessmentMessages with a fresh map, even when the
	 * array is empty. If a key is missing, the JSONException stops parsing and no screen refresh
	 * is sent. Entities already appended to assessmentList still stay, and if one was kept for the
	 * alert, that alert still fires.
	 */
	public void notice_group_assessment_unread_ongoing_res(int release, int len, byte[] data)
	{
		if (Constants.isSiyataAlarm) {
			return;
		}
		MessageEntity highestMessageEntity = null;

		String json = new String(data).trim();
		Map<String, String> setGroupFlag = new HashMap<String, String>();
		DebugLog.log("testuser", "notice_group_assessment_unread_ongoing_res jsonStr="+json);
		boolean isSuccess = false;
		long groupId = 0;
		long assessment_id = 0, notice_id = 0;
		int assessment_type = 0;
		String assessment_name = "";
		long handle_user_id = 0;
		String handle_user_name = "";
		String handle_user_alias = "";
		long handle_time = 0;
		String handle_information = "";
		String groupName = "";
		ConcurrentHashMap<String, MessageEntity> messageList = null;
		JSONObject allObject,object;
		JSONArray assessArray;
		if (json != null) {
			try {
				allObject = new JSONObject(json);
				int result = allObject.getInt("result");
				if (result == 1) {
					groupId = allObject.getLong("group_id");
					groupName = allObject.getString("group_name");
					messageList = new ConcurrentHashMap<String, MessageEntity>();
					assessArray = allObject.getJSONArray("unread_ongoing_assessment");
					if (assessArray != null) {
						for (int i = 0; i < assessArray.length(); i++) {
							object = assessArray.getJSONObject(i);
							notice_id = object.getLong("notice_id");
							assessment_id = object.getLong("assessment_id");
							assessment_name = object.getString("assessment_name");
							assessment_type = object.getInt("assessment_type");
							handle_user_name = object.getString("handle_user_name");
							handle_user_alias = object.getString("handle_user_alias");
							handle_user_id = object.getLong("handle_user_id");
							handle_time = object.getLong("handle_time");
							handle_information = object.getString("handle_information");

							MessageEntity messageEntity = new MessageEntity();
							messageEntity.setGroupId(groupId);
							messageEntity.setAssessmentId(assessment_id);
							messageEntity.setAssessmentName(assessment_name);
							messageEntity.setAssessmentInfo(handle_information);
							messageEntity.setSenderName(handle_user_name);
							messageEntity.setSenderId(handle_user_id);
							messageEntity.setGroupName(groupName);
							// The time is divided by 1000 with truncation; for example, 1234567
							// becomes 1234.
							messageEntity.setSendTime(handle_time/1000);
							messageEntity.setUpdateTime(handle_time/1000);
							messageEntity.setAssessmentType(assessment_type);
							messageEntity.setNoticeId(notice_id);
							messageEntity.setMsgType((byte)110);

							try {
								// The alias replaces the name only when the group's type entry is
								// 0. A failure here is caught, so it never aborts parsing of the
								// rest of the array.
								if (handle_user_alias != null && !handle_user_alias.equals("") && NoticeGroupsActivity.groupTypeMap.get(""+groupId) != null && NoticeGroupsActivity.groupTypeMap.get(""+groupId) == 0) {
									messageEntity.setSenderName(handle_user_alias);
									messageEntity.setUseAlias(true);
								}
							}catch (Exception e){
								e.printStackTrace();
							}

							// Assessments already in completedAssessmentIDs are neither listed nor
							// recorded in preferences.
							if (Constants.completedAssessmentIDs.get("" + assessment_id) == null)
							{
								messageList.put("" + assessment_id, messageEntity);

								// The stored value is read before it is written, so -1 means this
								// account has never seen the assessment; writing afterwards keeps
								// later responses from announcing it again.
								SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences(Constants.account+"assessment_start", 0);
								long first_string = sharedPreferences.getLong(""+messageEntity.getAssessmentId(), -1);
								SharedPreferences.Editor sharedata = sharedPreferences.edit();
								sharedata.putLong(""+messageEntity.getAssessmentId(), messageEntity.getAssessmentId());
								sharedata.commit();

								// only a newly seen assessment from another user is added and announced
								if (first_string == -1 && messageEntity.getSenderId() != Constants.shortNum) {
									boolean existed = false;
									for (int k = 0; k < MainActivity.assessmentList.size(); k++) {
										if (MainActivity.assessmentList.get(k).getAssessmentId() == messageEntity.getAssessmentId()) {
											existed = true;
											break;
										}
									}
									if (existed == false) {
										if (messageEntity.getSenderId() != Constants.shortNum) {
											// Only one alert is raised per response; it is for the
											// last new assessment in array order.
											highestMessageEntity = messageEntity;
										}
										MainActivity.assessmentList.add(messageEntity);
									}
								}
							}

						}
					}

					setGroupFlag.put("" + groupId, "" + groupId);
					Constants.ongoingAssessmentMessages.put("" + groupId,messageList);
					isSuccess = true;
				}
			} catch (JSONException e) {
				Logger.log("testuser", "notice_group_assessment_unread_ongoing_res error="+e.toString());
				e.printStackTrace();
			}
		}
		
		if (isSuccess){
			// A foreground NoticeGroupsActivity takes precedence; the chat screen is refreshed
			// only if the open group is the one in this response.
			if(Constants.mContext != null && Constants.mContext  instanceof NoticeGroupsActivity && NoticeGroupsActivity.handler!=null ){
				NoticeGroupsActivity.handler.sendEmptyMessage(6);
			}else if(Constants.isInGroup && setGroupFlag.get(""+Constants.inGroupId) != null){
				if(ChatActivity.handler!=null){
					ChatActivity.handler.sendEmptyMessage(132);
				}
			}
		}
		
		if(highestMessageEntity!=null){
			if(MainActivity.handler!=null){
				Message m = new Message();
				m.what=33;
				highestMessageEntity.setUnreadFlag(1);
				m.getData().putSerializable("messageEntity", highestMessageEntity);
				MainActivity.handler.sendMessage(m);
			}
			
			// play sound
			long sendSoundTime=0;
			
			// The sound and message 113 are delayed 6000 ms when the group is not yet in groupMap,
			// and sent at once otherwise.
			if(MainActivity.groupMap.get(""+groupId) == null){
				sendSoundTime=6000;
				DebugLog.log("testuser", "notice_group_assessment_unread_ongoing_res groupId="+groupId);
			}
			
			
			boolean silence_mode = false;
			List<GroupEntity> groupList=NoticeGroupsActivity.groupList;
			// A group not found in the list counts as not silenced.
			if(groupList != null){
				for(GroupEntity entity:groupList){
					if(highestMessageEntity.getGroupId() == entity.getGroupId()){
						silence_mode = entity.isSilenceMode();
						break;
					}
				}
			}else{
				silence_mode = false;
			}
			
			if(highestMessageEntity.getSenderId()!=Constants.shortNum&&!silence_mode&&MainActivity.handler != null){
				
				Message m = new Message();
				m.getData().putBoolean("isNeedPlaySound", true);
				m.getData().putBoolean("isCheckInSound", true);
				m.what = 20;
				MainActivity.handler.sendMessageDelayed(m,sendSoundTime);
			}
			
			// Unlike the sound, this message is sent even in silence mode.
			if(MainActivity.handler != null && highestMessageEntity.getSenderId()!=Constants.shortNum){
				Message m = new Message();
				m.what = 113;
				MainActivity.handler.sendMessageDelayed(m,sendSoundTime);
			}
		}
	}
	
/**
 * A check-in with a state other than 1 is only recorded in the release map. State 1 is persisted
 * and removed from checkInList. An exception ends processing of all remaining entries.
 */
public void notice_group_checkin_read_info(int release, int len, byte[] data)
{
	if (Constants.isSiyataAlarm) {
		return;
	}
	JSONObject object,allObject;
	JSONArray jsonArray;
	try{
		
		String json = new String(data).trim();
		
		DebugLog.log("testuser", "notice_group_checkin_read_info="+json);
		
		allObject = new JSONObject(json);
		jsonArray = allObject.getJSONArray("check_in_ids");
		for(int i = 0;i < jsonArray.length();i++){
			object = jsonArray.getJSONObject(i);
			
			long group_id =object.getLong("group_id");
			long check_in_id =object.getLong("check_in_id");
			int check_in_state =object.getInt("check_in_state");
			
			if (check_in_state != 1)
			{
				check_in_release_read_info_map.put(""+check_in_id, ""+check_in_id);
				continue;
			}
			
			//save check_in_id to shared preferences
			try {
				SharedPreferences  sharedPreferences = MyApplication.getInstance().getSharedPreferences(Constants.account+"received_check_in_message", 0);
				SharedPreferences.Editor sharedata = sharedPreferences.edit();
				sharedata.putLong(""+check_in_id, check_in_id);
				sharedata.commit();
			}catch(Exception e){
				
			}
			
			// With no checkInList, the id is not put into the start map either.
			if (MainActivity.checkInList == null) {
				continue ;
			}
			
			// the start map is only marked when the main screen was not notified
			boolean notified = false;
			for(int j = 0; j < MainActivity.checkInList.size(); j++)
			{
				MessageEntity entity = MainActivity.checkInList.get(j);
				if (entity.getCheckInId() != check_in_id)
				{
					continue;
				}
				
				// Removing during the loop is only sound because the loop breaks right after.
				MainActivity.checkInList.remove(entity);
				if (MainActivity.handler != null)
				{
					Message m = new Message();
					m.what=94;
					m.getData().putBoolean("isCheckInReadInfo", true);
					MainActivity.handler.sendMessage(m);
					notified = true;
				}
				break;
			}
			
			// If the entry was not listed or no handler exists, the id is kept in the start map
			// for later.
			if (!notified) {
				check_in_start_read_info_map.put(""+check_in_id, ""+check_in_id);
			}
			
		}
	}catch (Exception e) {
		
	}
	
}


public void notice_group_checkin_readed_state_set_res(int release, int len, byte[] data)
{
	if (Constants.isSiyataAlarm) {
		return;
	}
	final String json = new String(data);
	Logger.log("testuser", "notice_group_checkin_readed_state_set_res data="+json);
	// Parsing and the database write run on the executor, so this callback returns before anything
	// is saved. Any malformed entry silently ends the loop.
	LoginActivity.executor.execute(new Runnable() {
		
		@Override
		public void run() {
			long group_id = 0;
			long check_in_id = 0;
			int check_in_state = 0;
			try{
				JSONObject object,allObject;
				JSONArray jsonArray;
				allObject = new JSONObject(json);
				jsonArray = allObject.getJSONArray("check_in_ids");
				for(int i = 0;i < jsonArray.length();i++){
					object = jsonArray.getJSONObject(i);
					
					group_id =object.getLong("group_id");
					check_in_id =object.getLong("check_in_id");
					check_in_state =object.getInt("check_in_state");
					MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
					multiDeviceMsgDao.saveReadState(4, check_in_id, group_id, check_in_state);
				}
				
			}catch(Exception e){
			}
			
		}
	});
}

public void notice_group_clear_history_res(int release, int len, byte[] data)
{
	if (Constants.isSiyataAlarm) {
		return;
	}
	final String json = new String(data);
	Logger.log("testuser", "NOTICE_GROUP_ALERT_READED_STATE_SET_RES data="+json);
	LoginActivity.executor.execute(new Runnable() {
		
		@Override
		public void run() {
			int result = 0;
			long group_id = 0;
			long latest_received_notice_id = 0;
			JSONObject allObject = null;
			try {
				allObject = new JSONObject(json);
				result = allObject.getInt("result");
				// A clear record is saved only when result is 1.
				if(result == 1){
					group_id = allObject.getLong("group_id");
					latest_received_notice_id = allObject.getLong("latest_received_notice_id");
					DeleteNoticeDao dao = new DeleteNoticeDao();
					dao.saveClearRecord(1, group_id, latest_received_notice_id, 1);
				}
			} catch (Exception e) {
			}
			
		}
	});
}

public void notice_group_collaborative_report_readed_info(int release, int len, byte[] data)
{
	if (Constants.isSiyataAlarm) {
		return;
	}
	JSONObject object,allObject;
	JSONArray jsonArray;
	try{

		String json = new String(data).trim();

		DebugLog.log("testuser", "notice_group_collaborative_report_readed_info="+json);

		allObject = new JSONObject(json);
		jsonArray = allObject.getJSONArray("collaborative_reports");
		for(int i = 0;i < jsonArray.length();i++){
			object = jsonArray.getJSONObject(i);

			long group_id =object.getLong("group_id");
			long report_id =object.getLong("report_id");
			int report_state =object.getInt("report_state");

			// Any report_state other than 1 is handled as a close.
			if (report_state == 1)//start
			{
				try {
					SharedPreferences  sharedPreferences = MyApplication.getInstance().getSharedPreferences(Constants.account+"teamX_start", 0);
					SharedPreferences.Editor sharedata = sharedPreferences.edit();
					sharedata.putLong(""+report_id, report_id);
					sharedata.commit();
				}catch(Exception e){

				}

				teamX_start_read_info_map.put(""+report_id, ""+report_id);

				if (MainActivity.checkInList == null) {
					continue ;
				}

				for(int j = 0; j < MainActivity.teamXStartList.size(); j++)
				{
					MessageEntity entity = MainActivity.teamXStartList.get(j);
					if (entity.getReportId() != report_id)
					{
						continue;
					}

					MainActivity.teamXStartList.remove(entity);
					if (MainActivity.handler != null)
					{
						Message m = new Message();
						m.what=107;
						m.getData().putBoolean("isTeamXStartReadInfo", true);
						MainActivity.handler.sendMessage(m);
					}
					break;
				}
			}
			else {
				try {
					SharedPreferences  sharedPreferences = MyApplication.getInstance().getSharedPreferences(Constants.account+"teamX_close", 0);
					SharedPreferences.Editor sharedata = sharedPreferences.edit();
					sharedata.putLong(""+report_id, report_id);
					sharedata.commit();
				}catch(Exception e){

				}

				teamX_close_read_info_map.put(""+report_id, ""+report_id);

				if (MainActivity.teamXCloseList == null) {
					continue ;
				}

				for(int j = 0; j < MainActivity.teamXCloseList.size(); j++)
				{
					MessageEntity entity = MainActivity.teamXCloseList.get(j);
					if (entity.getReportId() != report_id)
					{
						continue;
					}

					MainActivity.teamXCloseList.remove(entity);
					if (MainActivity.handler != null)
					{
						Message m = new Message();
						m.what=108;
						m.getData().putBoolean("isTeamXCloseReadInfo", true);
						MainActivity.handler.sendMessage(m);
					}
					break;
				}
			}

		}
	}catch (Exception e) {

	}

}

public void notice_group_collaborative_report_readed_state_set_res(int release, int len, byte[] data)
{
	if (Constants.isSiyataAlarm) {
		return;
	}
	final String json = new String(data).trim();
	DebugLog.log("testuser", "notice_group_collaborative_report_readed_state_set_res="+json);

	try {
		// The JSON is parsed on the calling thread, so an unparsable body is dropped before
		// anything is queued. The array is read on the executor.
		final JSONObject allObject = new JSONObject(json);
		LoginActivity.executor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject object;
				long group_id = 0;
				long report_id = 0;
				int report_state = 0;
				try{
					JSONArray jsonArray = allObject.getJSONArray("collaborative_reports");
					for(int i = 0;i < jsonArray.length();i++){
						object = jsonArray.getJSONObject(i);

						group_id = object.getLong("group_id");
						report_id = object.getLong("report_id");
						report_state = object.getInt("report_state");
						MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
						multiDeviceMsgDao.saveReadState(10, report_id, group_id, report_state);
					}
				}catch (Exception e){
					DebugLog.log("testuser", "notice_group_collaborative_report_readed_state_set_res error="+e.toString());
				}
			}
		});

	}catch (Exception e){

	}
}

	public void notice_group_edit_info(int msgSeq, int  len, byte[] msgBody,int silence_mode,long silence_time)
	{

		DebugLog.log("notice_group_edit_info", "msgSeq=" + msgSeq
				+ "silence_mode=" + silence_mode
				+ "local_silence_time=" + local_silence_time
				+ "silence_time=" +silence_time);


		if (Constants.isSiyataAlarm) {
			// In this mode the silence flag only sets DeviceInfo.retryCount, and the group list is
			// requested without going through the edit queue.
			if (local_silence_time < silence_time) {
				local_silence_time = silence_time;
				if (silence_mode == 1) {
					DeviceInfo.retryCount = 1;
				}else {
					DeviceInfo.retryCount = 0;
				}
			}

			JniRequestSender.sendNoticeGroupListReq();
			return ;
		}


		// Mute state changes only for a strictly newer silence_time; an equal or older value
		// leaves onLineMute and the screens untouched.
		if (local_silence_time < silence_time) {
			local_silence_time = silence_time;
			if (silence_mode == 1) {
				Constants.onLineMute = 1;
			}else {
				Constants.onLineMute = 0;
			}

			if (BusinessMainActivity.handler != null) {
				BusinessMainActivity.handler.sendEmptyMessage(31);
			}

			if (NoticeGroupsActivity.handler != null) {
				NoticeGroupsActivity.handler.sendEmptyMessage(22);
			}

			if (FastAlertActivity.handler != null) {
				FastAlertActivity.handler.sendEmptyMessage(9);
			}
		}

		TaskHandler.cancelTask(-1034);
		Bundle bundle = new Bundle();
		bundle.putInt("msgSeq", msgSeq);
		bundle.putByteArray("data", msgBody);
		// len is narrowed to short, so lengths above 32767 wrap; for example, 40000 is stored as
		// -25536.
		bundle.putShort("len", (short) len);

		// 将任务添加到队列中进行串行处理
		TaskHandler.cancelTask(-1034);
		GroupEditHandler.pendingBundles.add(bundle);

		// A new GroupEditHandler is started only when none is processing, so queued bundles are
		// handled one at a time in arrival order.
		if (!GroupEditHandler.processing) {
			GroupEditHandler groupEditHandler = new GroupEditHandler();
			groupEditHandler.processPendingBundles();
		}

	}

/**
 * The result is read from bytes 5 to 8 of msgBody. A body shorter than 9 bytes throws, the
 * exception is swallowed, and forwarding below still happens.
 */
public void notice_group_edit_res(int msgSeq, int len, byte[] msgBody)
{
	Logger.log("JNIMsgProxy", "notice_group_edit_res:"+len);
	if (Constants.isSiyataAlarm) {
		return;
	}
	try{
		byte[] rawResult = new byte[4];
		System.arraycopy(msgBody, 5, rawResult, 0, 4);
		int result = ByteUtil.bytesToInt(rawResult, 0);
		
		if(result ==1){//success
			// The group id is found by msgSeq in mapAccessLog; without an entry, message 88 is not
			// sent.
			String groupId = NoticeSender.mapAccessLog.get(""+msgSeq);
		
			if(result == 1 && groupId != null && MainActivity.handler!=null){
				Message m = new Message();
				m.what=88;
				m.getData().putString("groupId", groupId);
				if(MainActivity.handler!=null)
				MainActivity.handler.sendMessage(m);
			}
			
		}
	}catch(Exception e){
		
	}
	
	
	
	
	
	// The raw body is forwarded whatever the result; CreateGroupMainActivity takes precedence over
	// CircleEditActivity.
	if(Constants.mContext != null && Constants.mContext  instanceof CreateGroupMainActivity){
		if(CreateGroupMainActivity.handler!=null){
			Message message = Message.obtain();
			message.what = 3;
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", msgBody);
			bundle.putInt("seq", msgSeq);
			message.setData(bundle);
			CreateGroupMainActivity.handler.sendMessage(message);
		}
	}else if(Constants.mContext != null && Constants.mContext instanceof CircleEditActivity && CircleEditActivity.handler!=null){
		Message message = Message.obtain();
		message.what = 4;
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", msgBody);
		bundle.putInt("seq", msgSeq);
		message.setData(bundle);
		CircleEditActivity.handler.sendMessage(message);
	}
	
	Logger.log("testuser", "notice_group_edit_res");
	
	return;

}

	public void notice_group_emergency_status_res(int msgSeq, int len, byte[] msgBody,int silence_mode,long silence_time)
	{
		if (Constants.isSiyataAlarm) {
			return ;
		}
	}
	/**
	 * The raw body is dropped when no ExtMembersActivity handler exists.
	 */
	public void notice_group_ext_member_get_res(final int seq, final int len, final byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		Message m = new Message();
		m.what=3;
		m.getData().putByteArray("data", data);
		m.getData().putInt("msgSeq", seq);
		if(ExtMembersActivity.handler!=null)
		ExtMembersActivity.handler.sendMessage(m);
	}
}
