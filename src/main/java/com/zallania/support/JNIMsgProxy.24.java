package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import com.jalsatec.alarm.application.AppBootstrap;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.db.MultiDeviceMsgDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.ChannelDetailsActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.main.NotificationCenterActivity;
import com.zallania.jalsatec.activity.main.SafetyChannelActivity;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ExtMembersActivity;
import com.zallania.jalsatec.activity.noticegroup.SendSMSorEmailActivity;
import com.zallania.jalsatec.checkin.activity.StartCheckInSmsEmailSettingActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import java.util.ArrayList;
import java.util.List;

import listener.GroupDeleteListener;
import logging.DebugLog;
import logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives server responses and notifications as raw byte payloads and forwards them to whichever
 * screen handler is live, or records the result directly. Every handler except set_alarm_timer and
 * set_nat_heartbeat returns at once when Constants.isSiyataAlarm is set.
 */
public class JNIMsgProxy {
	/**
	 * Iterated in service_subscribe_delete_res; adding or removing a listener during that loop
	 * throws ConcurrentModificationException.
	 */
	public static List<GroupDeleteListener> SERVICE_DELETE_LISTENERS = new ArrayList<>();

	public void roster_event_read_set_res(int seq, int event_id, byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		// new String(data) decodes with the platform default charset; trim also drops trailing NUL
		// characters, because it strips every char up to U+0020.
		String jsonData = new String(data);
		jsonData = jsonData.trim();
		DebugLog.log("lujingang", "roster_event_read_set_res=" + jsonData);
		try {
			// Parsed on the calling thread, so malformed JSON ends here silently and nothing is
			// queued.
			JSONObject root = new JSONObject(jsonData);
			LoginActivity.executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						JSONArray jsonArray = root.getJSONArray("roster_events");
						// The first bad entry aborts the remaining ones; earlier entries are
						// already deleted.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							long group_id = jsonObject.getLong("group_id");
							long roster_event_id = jsonObject.getLong("roster_event_id");
							int roster_event_state = jsonObject.getInt("roster_event_state");
							MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
							multiDeviceMsgDao.deleteExact(9, roster_event_id, group_id, roster_event_state);
						}
					} catch (Exception e) {
						DebugLog.log("lujingang", "roster_event_read_set_res error=" + e.toString());
					}
				}

			});
		} catch (Exception e) {
		}

	}

	public void  safety_channel_join_info(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		String jsonData = new String(data);
		jsonData = jsonData.trim();
		Message msgInfo = new Message();
		//接下来是数据信息
		msgInfo.getData().putInt("seq", seq);
		//接下来是数据信息
		msgInfo.getData().putString("jsonData", jsonData);
		// 12 goes to NotificationCenterActivity; when only NoticeSender is alive the code switches
		// to 31. With neither handler alive the message is dropped.
		msgInfo.what =12;
		if (NotificationCenterActivity.handler!=null) {
			NotificationCenterActivity.handler.sendMessage(msgInfo);
		} else if (NoticeSender.handler != null) {
			msgInfo.what =31;
			NoticeSender.handler.sendMessage(msgInfo);
		}
		DebugLog.log("lujingang","safety_channel_join_info jsonStr=" + jsonData);
	};
	public void  safety_channel_join_res(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		String jsonData = new String(data);
		jsonData = jsonData.trim();
		Message msgInfo = new Message();
		//接下来是数据信息
		msgInfo.getData().putInt("seq", seq);
		//接下来是数据信息
		msgInfo.getData().putString("jsonData", jsonData);
		msgInfo.what =12;

		if (NotificationCenterActivity.handler!=null) {
			NotificationCenterActivity.handler.sendMessage(msgInfo);
		}
		DebugLog.log("lujingang", "safety_channel_join_res jsonStr=" + jsonData);
	};

	public void  safety_channel_quit_info(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		String jsonData = new String(data);
		jsonData = jsonData.trim();
		Message msgInfo = new Message();
		//接下来是数据信息
		msgInfo.getData().putInt("seq", seq);
		//接下来是数据信息
		msgInfo.getData().putString("jsonData", jsonData);
		msgInfo.what =1;

		// SafetyChannelActivity only gets the update (what 7) while it is the current context.
		// Otherwise ChannelDetailsActivity gets what 1, and NoticeSender gets 32 as the last
		// fallback.
		if (SafetyChannelActivity.handler!=null && Constants.mContext!=null && Constants.mContext instanceof SafetyChannelActivity) {
			msgInfo.what =7;
			SafetyChannelActivity.handler.sendMessage(msgInfo);
		} else if (ChannelDetailsActivity.handler != null) {
			ChannelDetailsActivity.handler.sendMessage(msgInfo);
		} else if (NoticeSender.handler != null) {
			msgInfo.what =32;
			NoticeSender.handler.sendMessage(msgInfo);
		}

		DebugLog.log("lujingang","safety_channel_quit_info jsonStr=" + jsonData);
	};

	public void  safety_channel_quit_res(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		String jsonData = new String(data);
		jsonData = jsonData.trim();
		Message msgInfo = new Message();
		//接下来是数据信息
		msgInfo.getData().putInt("seq", seq);
		//接下来是数据信息
		msgInfo.getData().putString("jsonData", jsonData);
		msgInfo.what =1;

		if (ChannelDetailsActivity.handler != null) {
			ChannelDetailsActivity.handler.sendMessage(msgInfo);

		}
		DebugLog.log("lujingang", "SAFETY_CHANNEL_QUIT_RES jsonStr=" + jsonData);
	};

	public void safety_channel_readed_set_info(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		try {
			String jsonData = new String(data);
			Logger.log("lujingang", "safety_channel_readed_set_info jsonData=" + jsonData);

			// Only readed_type 1 changes state; other values are parsed and ignored.
			JSONObject jsonObject = new JSONObject(jsonData);
			long channel_id = jsonObject.getLong("channel_id");
			int readed_type=jsonObject.getInt("readed_type");
			if (readed_type == 1) {
				int menuType = 0;
				if (jsonObject.has("menu_type")) {
					try {
						menuType = jsonObject.getInt("menu_type");


						// Channels are matched by their extras string, e.g. channel_id 42 matches
						// extras "42". Only the first matching channel and its first matching menu
						// entry are changed.
						for (int i = 0; i < NoticeGroupsActivity.channelList.size(); i++) {
							if (NoticeGroupsActivity.channelList.get(i).getExtras().equals("" + channel_id)) {
								String memberRole = NoticeGroupsActivity.channelList.get(i).getMemberRole();
								// memberRole holds a JSON array of menu entries; it is
								// re-serialized and written back so the cleared has_new_update
								// flag persists.
								JSONArray channelDetailJsonArray = new JSONArray(memberRole);
								for (int j = 0; j < channelDetailJsonArray.length(); j++) {
									JSONObject channelDetailJsonObject = channelDetailJsonArray.getJSONObject(j);
									int menu_type = channelDetailJsonObject.getInt("menu_type");
									if (menu_type == menuType) {
										channelDetailJsonObject.put("has_new_update", 0);
										Logger.log("lujingang", "safety_channel_readed_set_res set jsonData=" + channelDetailJsonArray.toString());
										NoticeGroupsActivity.channelList.get(i).setMemberRole(channelDetailJsonArray.toString());
										if (NoticeGroupsActivity.handler != null) {
											NoticeGroupsActivity.handler.sendEmptyMessage(19);
										}
										break;
									}
								}
								break;
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// These notifications are sent even when menu_type is absent and the list was not
				// touched.
				if (SafetyChannelActivity.handler != null) {
					Message msgInfo = new Message();
					msgInfo.what = 8;
					msgInfo.getData().putLong("channel_id", channel_id);
					SafetyChannelActivity.handler.sendMessage(msgInfo);
				}
				if (MainActivity.handler!=null) {
					MainActivity.handler.sendEmptyMessage(77);
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	};

	public void  safety_channel_readed_set_res(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		try {
			String jsonData = new String(data);
			Logger.log("lujingang", "safety_channel_readed_set_res jsonData=" + jsonData);

			JSONObject jsonObject = new JSONObject(jsonData);
			int result = jsonObject.getInt("result");
			long channel_id = jsonObject.getLong("channel_id");
			int readed_type=jsonObject.getInt("readed_type");
			// Same list update as safety_channel_readed_set_info, but no screen is notified;
			// result is read but not checked.
			if (readed_type == 1) {
				int menuType = 0;
				if (jsonObject.has("menu_type")) {
					try {
						menuType = jsonObject.getInt("menu_type");


						for (int i = 0; i < NoticeGroupsActivity.channelList.size(); i++) {
							if (NoticeGroupsActivity.channelList.get(i).getExtras().equals("" + channel_id)) {
								String memberRole = NoticeGroupsActivity.channelList.get(i).getMemberRole();
								JSONArray channelDetailJsonArray = new JSONArray(memberRole);
								for (int j = 0; j < channelDetailJsonArray.length(); j++) {
									JSONObject channelDetailJsonObject = channelDetailJsonArray.getJSONObject(j);
									int menu_type = channelDetailJsonObject.getInt("menu_type");
									if (menu_type == menuType) {
										channelDetailJsonObject.put("has_new_update", 0);
										Logger.log("lujingang", "safety_channel_readed_set_res set jsonData=" + channelDetailJsonArray.toString());
										NoticeGroupsActivity.channelList.get(i).setMemberRole(channelDetailJsonArray.toString());
										if (NoticeGroupsActivity.handler != null) {
											NoticeGroupsActivity.handler.sendEmptyMessage(19);
										}
										break;
									}
								}
								break;
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}



			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	};


	public void  safety_info_sys_res(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		String jsonStr = new String(data);
		jsonStr = jsonStr.trim();
		Message msgInfo = new Message();
		msgInfo.what = 20;

		//接下来是数据信息
		msgInfo.getData().putString("jsonData", jsonStr);
		msgInfo.getData().putInt("msgSeq", seq);
		// NoticeGroupsActivity gets what 23 at once. The NoticeSender fallback keeps what 20 and
		// is delivered 5000 ms later.
		if (NoticeGroupsActivity.handler!=null) {
			DebugLog.log("lujingang", "SAFETY_INFO_SYS_RES1 jsonStr=" + jsonStr);
			msgInfo.what = 23;
			NoticeGroupsActivity.handler.sendMessage(msgInfo);
		} else if (NoticeSender.handler != null) {
			DebugLog.log("lujingang", "SAFETY_INFO_SYS_RES2 jsonStr=" + jsonStr);
			NoticeSender.handler.sendMessageDelayed(msgInfo, 5000);
		} else {
			DebugLog.log("lujingang", "SAFETY_INFO_SYS_RES3 jsonStr=" + jsonStr);
		}
	};

	public void  safety_news_res(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		String jsonData = new String(data);
		jsonData = jsonData.trim();
		DebugLog.log("lujingang","SAFETY_NEWS_RES jsonData="+jsonData);
		// Responses whose seq differs from SafetyChannelActivity.newsSeq are dropped, so an older
		// request cannot overwrite a newer one.
		if (Constants.mContext!=null && Constants.mContext instanceof SafetyChannelActivity &&
				SafetyChannelActivity.newsSeq == seq && SafetyChannelActivity.handler!=null) {
			Message msgInfo =new Message();
			msgInfo.what=5;
			msgInfo.getData().putString("jsonData", jsonData);
			SafetyChannelActivity.handler.sendMessage(msgInfo);
		}
	};

	public void  server_pong_received(){
		if (Constants.isSiyataAlarm) {
			return;
		}
		Logger.log("lujingang","server_pong_received");
	};

	public void  service_search_res(int search_seq, int search_event_id,byte[] data){
		// Logged before the isSiyataAlarm check, unlike the other handlers.
		Logger.log("lujingang","service_search_res");
		if (Constants.isSiyataAlarm) {
			return;
		}
		if (SubscribeActivity.handler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putByteArray("data", data);
			SubscribeActivity.handler.sendMessage(msg);
		}
	};

	public void  service_subscribe_delete_res(int msg_seq, int data_len,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		Logger.log("zhujian","service_subscribe_delete_res_len:"+data_len);
		// Stays 2 unless a tag-1 entry with a non-empty value is found.
		int result = 2;
		// Layout: a 2-byte entry count, then per entry a 1-byte tag, a 2-byte length and that many
		// value bytes. For one tag-1 entry with a 4-byte value, offset moves 0→2→3→5→9.
		if(data_len>0 && data!=null && data.length>=2){
			int offset=0;
			byte[] bv=new byte[2];
			System.arraycopy(data, offset, bv, 0, bv.length);
			offset+=bv.length;
			int tcount=ByteUtil.bytesToShort(bv, 0);
			if(tcount>0)
			{
				byte[] bt=new byte[1];
				byte[] bl=new byte[2];
				for(int i=0;i<tcount;i++)
				{
					// Both checks stop parsing instead of reading past the end of truncated data;
					// a negative decoded length also stops it.
					if(offset+bt.length+bl.length>data.length)
						break;
					System.arraycopy(data, offset, bt, 0, bt.length);
					offset+=bt.length;

					System.arraycopy(data, offset, bl, 0, bl.length);
					offset+=bl.length;
					int count=ByteUtil.bytesToShort(bl, 0);
					if(count<0 || count>data.length-offset)
						break;
					byte[] value = new byte[count];
					System.arraycopy(data, offset, value, 0, value.length);
					offset+=value.length;
					if(count>0)
					{
						if(bt[0]==1)
							result = ByteUtil.bytesToInt(value,0);
					}
				}
			}
		}

		// The group id was stored under the request seq when the delete was sent; it is null for
		// an unknown seq.
		String  groupId = (String) NoticeSender.mapAccessLog
				.get(msg_seq + "");

		if(result==1 && groupId!=null)
		{
			if(MainActivity.handler!=null)
			{
				Message msg =new Message();
				msg.what = 88;
				msg.getData().putString("groupId", groupId);
			}

			if(Constants.mContext!=null && Constants.mContext instanceof ChatActivity && ChatActivity.handler!=null)
			{
				Message msg =new Message();
				msg.what = 129;
				msg.getData().putString("groupId", groupId);
				ChatActivity.handler.sendMessage(msg);
			}
			try {
				MainActivity.subscribedServices.remove(""+groupId);
			}catch (Exception e){

			}
		}

		// Listeners are told on every response, including failures, and groupId may be null.
		if(SERVICE_DELETE_LISTENERS!=null)
		{
			for(GroupDeleteListener l:SERVICE_DELETE_LISTENERS)
			{
				l.onServiceDeleted(result, groupId);
			}
		}
	};

	public void  service_subscribe_res(int service_subscribe_seq, int service_subscribe_event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		Logger.log("lujingang","service_subscribe_res data.len="+data.length);
		try {
			// The parse only runs while an auto-subscribe is pending (id > 0).
			if (LoginActivity.autoSubscribeGroupId>0) {
				byte result = 0;
				int offset = 0;
				byte[] bt = new byte[1];
				byte[] bv = new byte[2];
				System.arraycopy(data, offset, bv, 0, bv.length);
				offset += bv.length;
				int tcount = ByteUtil.bytesToShort(bv, 0);
				if (tcount > 0) {
					byte[] bl = new byte[2];
					for (int i = 0; i < tcount; i++) {
						// Unlike the delete parser, offset advances only after the whole entry is
						// checked.
						if (offset + bt.length + bl.length > data.length) {
							break;
						}
						System.arraycopy(data, offset, bt, 0, bt.length);
						System.arraycopy(data, offset + bt.length, bl, 0, bl.length);
						int count = ByteUtil.bytesToShort(bl, 0);
						if (count < 0 || count > data.length - offset - bt.length - bl.length) {
							break;
						}
						byte[] value = new byte[count];
						System.arraycopy(data, offset + bt.length + bl.length, value, 0, value.length);
						offset += bt.length + bl.length + value.length;
						// A zero-length tag-1 value makes value[0] throw. The catch below then
						// skips the auto-subscribe check, but the dispatch after it still runs.
						if (bt[0] == 1) {
							result = value[0];
							Logger.log("lujingang", "result=" + result);
						}
					}
				}
				if (result == 1) {
					String subscribeGroupId = SubscribeActivity.subscribeSeqMap.get("" + service_subscribe_seq);
					if (subscribeGroupId != null && subscribeGroupId.equals("" + LoginActivity.autoSubscribeGroupId)) {
						Logger.log("lujingang", "service_subscribe_res autosubscribe success subscribeGroupId=" + LoginActivity.autoSubscribeGroupId);
						// Resetting to -1 keeps later responses from repeating this parse.
						LoginActivity.autoSubscribeGroupId = -1;
					}
				}
			}
		}catch (Exception e){

		}
		// Matching on seq delivers the response only to the screen that issued that subscribe.
		// ChatActivity takes precedence over SubscribeActivity.
		if(SafetyChannelActivity.handler != null && SafetyChannelActivity.subscribeSeq == service_subscribe_seq)
		{
			SafetyChannelActivity.handler.sendEmptyMessage(4);
		}

		if(ChatActivity.handler != null && ChatActivity.subscribeSeq == service_subscribe_seq)
		{
			ChatActivity.handler.sendEmptyMessage(93);
		}
		else if (SubscribeActivity.handler != null) {
			Message msg = new Message();
			msg.what = 2;
			msg.getData().putByteArray("data", data);
			msg.getData().putInt("seq", service_subscribe_seq);
			SubscribeActivity.handler.sendMessage(msg);
		}
	};

	public void  service_subscribe_result_info(int service_result_subscribe_seq, int service_result_subscribe_event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		Logger.log("zhujian","service_subscribe_result_info");
	};

	public void  set_alarm_timer(int second){
		DebugLog.log("lu","set_alarm_timer second="+second);
		if (Constants.isSiyataAlarm) {
			AppBootstrap.unusedCounter = System.currentTimeMillis();
			AppBootstrap.getInstance().schedulePing();
		} else {
			// Seconds are converted to milliseconds, e.g. 30 becomes 30000.
			MyApplication.pingIntervalMillis = second * 1000;
			MyApplication.lastSavedTime = System.currentTimeMillis();
			MyApplication.getInstance().resetAlarmTimer();
		}
	};

	public void  set_nat_heartbeat(String heartbeat_name, int max_heart){
		DebugLog.log("lu","set_nat_heartbeat name="+heartbeat_name+"max_heart="+max_heart);
		if (Constants.isSiyataAlarm) {
			// Both branches write the same "set_nat_heartbeat" file; mode 0 equals MODE_PRIVATE.
			// commit writes synchronously before returning.
			SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences("set_nat_heartbeat",
					Context.MODE_PRIVATE).edit();
			editor.putInt(heartbeat_name, max_heart);
			editor.commit();
		} else {
			SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences("set_nat_heartbeat", 0);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(heartbeat_name, max_heart);
			editor.commit();
		}
	};

	public void  sms_or_email_receivers_info_res(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}

		DebugLog.log("lujingang","sms_or_email_receivers_info_res="+new String(data));
		if(Constants.mContext!=null && Constants.mContext instanceof SendSMSorEmailActivity && SendSMSorEmailActivity.handler!=null) {
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("data", new String(data));
			SendSMSorEmailActivity.handler.sendMessage(msg);
		}else if(Constants.mContext!=null && Constants.mContext instanceof StartCheckInSmsEmailSettingActivity && StartCheckInSmsEmailSettingActivity.handler!=null) {
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("data", new String(data));
			StartCheckInSmsEmailSettingActivity.handler.sendMessage(msg);
		}else if(Constants.mContext!=null && Constants.mContext instanceof ExtMembersActivity && ExtMembersActivity.handler!=null) {
			Message msg = new Message();
			msg.what = 3;
			msg.getData().putString("data", new String(data));
			ExtMembersActivity.handler.sendMessage(msg);
		}
	};

	public void  sonim_group_list_get_res(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
	};

	public void  sonim_sos_group_get_res(int seq, int event_id,byte[] data){
		if (Constants.isSiyataAlarm) {
			return;
		}
		Logger.log("lujingang", "sonim_sos_group_get_res=" + new String(data).toString().trim());
		try {
			String jsonData =new String(data).trim();
			try {
				// The raw JSON is stored before parsing, so it is kept even if the parsing below
				// fails.
				SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences("sonim_group", Context.MODE_PRIVATE).edit();
				editor.putString("sonim_group_json", jsonData);
				editor.commit();
			}catch (Exception e){
				e.printStackTrace();
			}
			JSONObject jsonObject = new JSONObject(jsonData);
			String group_name = jsonObject.getString("group_name");
			long group_id = jsonObject.getLong("group_id");
			int role_type = jsonObject.getInt("role_type");
			String manager_alias = jsonObject.getString("manager_alias");
			String member_alias = jsonObject.getString("member_alias");
			String my_alias = jsonObject.getString("my_alias");
			int alert_switch_state = jsonObject.getInt("alert_switch_state");
			int panic_switch_state = jsonObject.getInt("panic_switch_state");
			List<Alert> alertList=new ArrayList<Alert>();
			// A bad alert entry stops the loop but keeps the alerts read so far; the group is
			// still built.
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("alert_types");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject alertObject = jsonArray.getJSONObject(i);
					String alert_type = alertObject.getString("alert_type");
					int alert_sound_type = alertObject.getInt("alert_sound_type");
					int alert_send_role_type = alertObject.getInt("alert_send_role_type");
					Alert alert = new Alert();
					alert.setReason(alert_type);
					alert.setExtra(alert_sound_type+"");
					alert.setLevel((byte) alert_send_role_type);
					alertList.add(alert);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// GroupEntity fields are reused for this data. my_alias goes in the invite code,
			// manager_alias in the avatar URL, member_alias in the announcement, and role_type in
			// the share mode.
			GroupEntity groupEntity = new GroupEntity();
			groupEntity.setGroupId(group_id);
			groupEntity.setNoticeGroupName(group_name);
			groupEntity.setInviteCode(my_alias);
			groupEntity.setAvatarUrl(manager_alias);
			groupEntity.setAnnouncement(member_alias);
			groupEntity.setShareMode((byte)role_type);
			groupEntity.setAttachments(alertList);
			// Only state 1 sets the flag; any other value leaves the entity's default.
			if(alert_switch_state == 1){
				groupEntity.setArchived(true);
			}
			if (panic_switch_state == 1){
				groupEntity.setDoNotDisturb(true);
			}
			// Replaced only after every required field parsed; a missing field leaves the previous
			// entity in place.
			Constants.avalialeGroupEntity = groupEntity;

		}catch (JSONException e){
			e.printStackTrace();
		}
	};
}
