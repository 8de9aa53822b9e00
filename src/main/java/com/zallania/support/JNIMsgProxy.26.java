package com.zallania.support;

import android.os.Bundle;
import android.os.Message;
import com.jalsatec.alarm.utils.ByteUtils;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.handler.NoticeHandler;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ChooseChatMemberActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.RosterEventActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns incoming message callbacks into handler messages, queued bundles and follow-up requests.
 * All work is skipped when Constants.isSiyataAlarm is set, except a reduced form of
 * synchronous_data_res.
 */
public class JNIMsgProxy {
	/**
	 * Set to true once a non-Siyata sync response has been handled. It is never reset in this
	 * class.
	 */
	public static boolean is_synchronous_data_res = false;

	public void sys_info(int id, byte type, long sNumSender, int msgLen, byte[] MsgContent, byte[] time,
			int reportCount) {
		// The log line is wrapped so that a null MsgContent cannot stop the notice from being
		// handled.
		try{
			DebugLog.log("sys_info" , "id="+id+"type="+type+"msg="+new String(MsgContent).trim());
		}catch(Exception e){}
		if(Constants.isSiyataAlarm){
			return;
		}
		try {
			Bundle bundle = new Bundle();
			bundle.putInt("id", id);
			bundle.putByte("type", type);
			bundle.putLong("sNumSender", sNumSender);
			bundle.putInt("msgLen", msgLen);
			bundle.putByteArray("msg", MsgContent);
			bundle.putByteArray("time", time);
			Message msg = new Message();
			msg.setData(bundle);
			// Filled by get_current_msgId. Trailing padding is removed with trim() wherever the id
			// is logged.
			byte[] confirmMessageId = new byte[30];
			
			JniRequestSender.msgProxy.get_current_msgId(confirmMessageId);
			if(type == 1){
				msg.what = 1;
				if(BackgroundViewModel.backgroundHandler!=null){
					BackgroundViewModel.backgroundHandler.sendMessage(msg);
				}
				
			}else if(type == 2){
				DebugLog.log("lujingang", "sys confirmMessageId="+new String(confirmMessageId).trim()+"tire="+BusinessLoginActivity.loginTier);

				// Type 2 notices are dropped when loginTier is 0.
				if(BusinessLoginActivity.loginTier == 0){
					return;
				}
				// IncidentInfo fields carry the raw callback values: reportCount as the update
				// time, the sender number as the description, and id as the latitude. The title
				// joins reportCount and id, so reportCount 2 and id 15 give "2 15". The report
				// count is fixed at 4.
				IncidentInfo incidentInfo = new IncidentInfo();
				incidentInfo.setUpdateTime(reportCount);
				incidentInfo.setDescription(sNumSender+"");
				incidentInfo.setLatitude(id);
				incidentInfo.setRemark(new String(MsgContent).trim());
				incidentInfo.setTimestamp(ByteUtil.byteToLong(time));
				incidentInfo.setTitle(reportCount+" "+id);
				incidentInfo.setReportCount(4);
				Message m = new Message();
				Bundle b = new Bundle();
				b.putSerializable("internalNotice", incidentInfo);
				b.putByteArray("confirmMessageId", confirmMessageId);
				m.what = 4;
				m.setData(b);
				// The bundle is queued before the running check, so a processor that is already
				// running picks it up. "is_sys_info" is set only on the bundle whose call starts a
				// new processor.
				NoticeHandler.pendingBundles.add(b);
				if(!NoticeHandler.noticeRunning){
					NoticeHandler noticeHandler = new NoticeHandler();
					b.putBoolean("is_sys_info", true);
					noticeHandler.processNotices();
				}
			}else if(type == 3){
				if(NoticeSender.senderHandler!=null){
					// Message 14 is delayed by one second, not sent at once.
					NoticeSender.senderHandler.sendEmptyMessageDelayed(14, 1000);
				}
			}
		} catch (Exception e) {

		}
	}
	public void taskm_close_info(int id, int msgLen, byte[] msg){
		if(Constants.isSiyataAlarm){
			return;
		}
		DebugLog.log("lujingang", "taskm_close_info="+new String(msg));
		Bundle b = new Bundle();
		b.putByteArray("data", msg);
		b.putInt("messageType", 3);
		// The close report is queued, and a new processor is started only if none is running.
		// Otherwise the running one drains the queue.
		CollaborativeReportHandler.pendingReports.add(b);
		if(!CollaborativeReportHandler.isRunning){
			new CollaborativeReportHandler().processReports();
		}
	}

	public void synchronous_data_res(int msgSeq, int len, byte[] info) {
		DebugLog.log("lujingang", ""+"synchronous_data_res len="+len+"msgSeq="+msgSeq);
		// A response needs at least the 2-byte unit count.
		if(info == null || info.length < 2){
			return;
		}
		if(Constants.isSiyataAlarm){
			// Siyata mode parses the same unit layout but handles only check-in units. It returns
			// before any cache is cleared.
			byte[] units_d = new byte[2];
			System.arraycopy(info, 0, units_d, 0, 2);
			int units = ByteUtils.readUnsignedShort(units_d, 0);
			ConcurrentHashMap<String, Boolean> activies = new ConcurrentHashMap<String, Boolean>();
			if(units > 0){
				int offset = 2;
				// Each unit: 1-byte sequence type, 2-byte payload length, then the payload
				for(int i = 0; i < units; i++){
					// A unit header is 3 bytes. Parsing stops once the header or payload would run
					// past the end of info. Units already handled keep their effect.
					if(offset + 3 > info.length){
						break;
					}
					byte[] seq = new byte[1];
					System.arraycopy(info, offset, seq, 0, 1);
					byte[] msg_length = new byte[2];
					System.arraycopy(info, offset+1, msg_length, 0, 2);
					int length = ByteUtils.readUnsignedShort(msg_length, 0);
					if(length < 0 || length > info.length - offset - 3){
						break;
					}
					byte[] message = new byte[length];
					System.arraycopy(info, offset+3, message, 0, length);
					offset+=3+length;
					Logger.log("lujingang", "synchronous_data_res seq[0]="+seq[0]);

					switch (seq[0]) {
					case 4:
					{
						// Payload layout is a 2-byte count, then 16-byte entries, each an 8-byte
						// group id followed by an 8-byte timestamp. Entry k spans bytes 2+16k to
						// 18+16k, so a count of 2 needs 34 bytes.
						if(message.length < 2){
							break;
						}
						byte[] activity_number = new byte[2];
						System.arraycopy(message, 0, activity_number, 0, 2);
						int number = ByteUtils.readUnsignedShort(activity_number, 0);
						int pos = 0;
						for(int activities_units = 0; activities_units < number; activities_units++){
							if(pos + 18 > message.length){
								break;
							}
							byte[] activity_groupId = new byte[8];
							System.arraycopy(message, pos+2, activity_groupId, 0, 8);
							ByteUtils.readLong(activity_groupId, 0);
							byte[] activity_timeStamp = new byte[8];
							System.arraycopy(message, pos+10, activity_timeStamp, 0, 8);
							ByteUtils.readLong(activity_timeStamp, 0);
							pos+=16;
						}
						break;
					}
					case 9:
						// This case has no bounds check. An out-of-range copy throws, is caught,
						// and skips the rest of this unit only.
						try{
							byte[] checkin_number = new byte[2];
							System.arraycopy(message, 0, checkin_number, 0, 2);
							int number = ByteUtils.readUnsignedShort(checkin_number, 0);
							int pos = 0;
							for(int checkinunits = 0; checkinunits < number; checkinunits++){
								byte[] checkin_groupId = new byte[8];
								System.arraycopy(message, pos+2, checkin_groupId, 0, 8);
								long  checkin_gid = ByteUtils.readLong(checkin_groupId, 0);
								byte[] checkin_timeStamp = new byte[8];
								System.arraycopy(message, pos+10, checkin_timeStamp, 0, 8);
								long checkin_timestamp = ByteUtils.readLong(checkin_timeStamp, 0);
								Logger.log("lujingang", "synchronous_data_res groupId="+checkin_gid+"checkInId="
										+checkin_timestamp);
								pos+=16;
								try{
									JSONObject j = new JSONObject();
									j.put("group_id", checkin_gid);
									JniRequestSender.sendCheckInQuery(j.toString());
								}catch(JSONException e){e.printStackTrace();}
								
							}
						}catch(Exception e){
							DebugLog.log("lujingang", ""+"synchronous_data_res checkIn error="+e.toString());

						}
						break;
					default:
						break;
					}
				}
			}
			return;
		}
		byte[] units_d = new byte[2];
		System.arraycopy(info, 0, units_d, 0, 2);
		// If the count reads as zero or negative, no unit is parsed. The caches below are still
		// cleared and the screens at the end are still refreshed.
		int units = ByteUtil.bytesToShort(units_d, 0);
		// The caches are cleared before parsing, so this response replaces the earlier sync state
		// instead of adding to it.
		Constants.ongoingCollaborativeReports.clear();
		Constants.ongoingCollaborativeReportsGroupTimestamps.clear();
		Constants.taskMToDoCount.clear();
		Constants.assessThreatToDoCount.clear();
		Constants.assessSiteToDoCount.clear();
		MainActivity.groupSyncCache.clear();
		is_synchronous_data_res = true;
		MainActivity.groupSyncStates.clear();
		// Group names collected from every group details unit of this response
		ConcurrentHashMap<String, String> activies = new ConcurrentHashMap<String, String>();
		if(units > 0){
			int offset = 2;
			for(int i = 0; i < units; i++){
				if(offset + 3 > info.length){
					break;
				}
				byte[] seq = new byte[1];
				System.arraycopy(info, offset, seq, 0, 1);
				byte[] msg_length = new byte[2];
				System.arraycopy(info, offset+1, msg_length, 0, 2);
				// The mask keeps lengths above 32767 positive, so the range check below is
				// meaningful for them.
				int length = ByteUtil.bytesToShort(msg_length, 0) & 0xFFFF;
				if(length > info.length - offset - 3){
					break;
				}
				byte[] message = new byte[length];
				System.arraycopy(info, offset+3, message, 0, length);
				offset+=3+length;
				Logger.log("lujingang", "synchronous_data_res seq[0]="+seq[0]);

				switch (seq[0]) {
				case 3:
				{
					if(message.length < 2){
						break;
					}
					byte[] panic_number = new byte[2];
					System.arraycopy(message, 0, panic_number, 0, 2);
					int number = ByteUtil.bytesToShort(panic_number, 0);
					int pos = 0;
					for(int panicUnits = 0; panicUnits < number; panicUnits++){
						// Same 16-byte entry layout as above. A short payload ends this unit's
						// loop without an exception.
						if(pos + 18 > message.length){
							break;
						}
						byte[] panic_groupId = new byte[8];
						System.arraycopy(message, pos+2, panic_groupId, 0, 8);
						long panic_gid = ByteUtil.bytesToLong(panic_groupId, 0);
						byte[] panic_timeStamp = new byte[8];
						System.arraycopy(message, pos+10, panic_timeStamp, 0, 8);
						pos+=16;
						long panic_timestamp = ByteUtil.bytesToLong(panic_timeStamp, 0);
						NoticeSender.requestPanicInfo(panic_gid);
						Logger.log("lujingang", "synchronous_data_res panic groupId="+panic_gid+"groupTimeStamp="
								+panic_timestamp);
					}
					break;
				}
				case 5:
				{
					if(message.length < 2){
						break;
					}
					byte[] reunification_number = new byte[2];
					System.arraycopy(message, 0, reunification_number, 0, 2);
					int number = ByteUtil.bytesToShort(reunification_number, 0);
					int pos = 0;
					for(int reunificationUnits = 0; reunificationUnits < number; reunificationUnits++){
						if(pos + 18 > message.length){
							break;
						}
						byte[] reunification_groupId = new byte[8];
						System.arraycopy(message, pos+2, reunification_groupId, 0, 8);
						long  reunification_gid = ByteUtil.bytesToLong(reunification_groupId, 0);
						byte[] reunification_timeStamp = new byte[8];
						System.arraycopy(message, pos+10, reunification_timeStamp, 0, 8);
						long reunification_timestamp = ByteUtil.bytesToLong(reunification_timeStamp, 0);
						Logger.log("lujingang", "synchronous_data_res reunification groupId="+reunification_gid+" timeStamp="
								+reunification_timestamp);
						NoticeSender.requestReunificationInfo(reunification_gid);
						pos+=16;
					}
					break;
				}
				case 4:
				{
					if(message.length < 2){
						break;
					}
					byte[] activity_number = new byte[2];
					System.arraycopy(message, 0, activity_number, 0, 2);
					int number = ByteUtil.bytesToShort(activity_number, 0);
					int pos = 0;
					boolean isClear = false;
					for(int activities_units = 0; activities_units < number; activities_units++){
						if(pos + 18 > message.length){
							break;
						}
						byte[] activity_groupId = new byte[8];
						System.arraycopy(message, pos+2, activity_groupId, 0, 8);
						long activity_gid = ByteUtil.bytesToLong(activity_groupId, 0);
						byte[] activity_timeStamp = new byte[8];
						System.arraycopy(message, pos+10, activity_timeStamp, 0, 8);
						long activity_timestamp = ByteUtil.bytesToLong(activity_timeStamp, 0);
						Logger.log("lujingang", "synchronous_data_res alert groupId="+activity_gid+"groupTimeStamp="
								+activity_timestamp);

						pos+=16;
						// A non-zero timestamp fetches alert details. A zero timestamp clears that
						// group's alert members instead.
						if(activity_timestamp!=0){
							try{
								JSONObject object = new JSONObject();
								object.put("group_id", activity_gid);
								object.put("app_version_code", 330);
								NoticeSender.requestAlertInfo(object.toString());
							}catch(Exception e){
							}
						}else{
							if(MainActivity.alertMembersMap.get(activity_gid+"")!=null){
								MainActivity.alertMembersMap.get(activity_gid+"").clear();
								isClear = true;
							}
						}

					}
					// Screens are refreshed once after all entries, and only if some group was
					// cleared.
					if(isClear){
						if(Constants.mContext!=null&&Constants.mContext instanceof ChooseChatMemberActivity){
							if(ChooseChatMemberActivity.chooseMemberHandler!=null)ChooseChatMemberActivity.chooseMemberHandler.sendEmptyMessage(5);
						}
						if(MainActivity.mainHandler!=null)	MainActivity.mainHandler.sendEmptyMessage(27);
						Logger.log("lujingang", "EmergancyStatue updateadapter1");
						if(NoticeGroupsActivity.groupsHandler!=null){
							Logger.log("lujingang", "EmergancyStatue updateadapter2 size="+MainActivity.alertGroups.size());

							NoticeGroupsActivity.groupsHandler.sendEmptyMessageDelayed(6, 500);
						}
						if(Constants.mContext!=null&&Constants.mContext instanceof OngoingAlertActivity){
							if(OngoingAlertActivity.ongoingAlertHandler!=null)OngoingAlertActivity.ongoingAlertHandler.sendEmptyMessage(3);
						}else if(Constants.mContext!=null&&Constants.mContext instanceof ChatActivity){
							if(ChatActivity.chatHandler!=null)ChatActivity.chatHandler.sendEmptyMessage(18);
						}
						
					
					}
					break;
				}
				case 10:
				{
					if(message.length < 2){
						break;
					}
					byte[] activity_number1 = new byte[2];
					System.arraycopy(message, 0, activity_number1, 0, 2);
					int number1 = ByteUtil.bytesToShort(activity_number1, 0);
					Logger.log("lujingang", "synchronous_data_res len="+length);
					// Entries here are 8-byte group ids with no timestamp. Entry k spans bytes
					// 2+8k to 10+8k.
					int i1 = 0;
					List<Long> gids = new ArrayList<Long>();
					for(int activities_units = 0; activities_units < number1; activities_units++){
						if(i1 + 10 > message.length){
							break;
						}
						byte[] activity_groupId = new byte[8];
						System.arraycopy(message, i1+2, activity_groupId, 0, 8);
						long activity_gid = ByteUtil.bytesToLong(activity_groupId, 0);
						String groupName = MainActivity.groupNames.get(activity_gid+"");
						
						if(groupName!=null){
							activies.put(activity_gid+"", groupName);
						}else{
							// An empty string is stored for a group with no known name, because
							// ConcurrentHashMap rejects null values.
							activies.put(activity_gid+"", "");
							
						}
						gids.add(activity_gid);
						i1+=8;
						Logger.log("lujingang", "synchronous_data_res groupId="+activity_gid);

						if(Constants.isInGroup){
							if(Constants.mContext!=null&&Constants.mContext instanceof RosterEventActivity){
								// The roster screen is signalled when the open group is in the
								// list but has no known name yet.
								if(Constants.inGroupId==activity_gid){
									String name = MainActivity.groupNames.get(activity_gid+"");
									if(name==null){
										if(RosterEventActivity.rosterHandler!=null)RosterEventActivity.rosterHandler.sendEmptyMessage(1);
									}
								}
							}
						}


					}
					if(Constants.isInGroup){
						if(Constants.mContext!=null&&Constants.mContext instanceof RosterEventActivity){
							String name = MainActivity.groupNames.get(Constants.inGroupId+"");
							String name1 = activies.get(Constants.inGroupId+"");
								
							// The roster screen is also signalled when the open group had a name
							// but is absent from the new list.
							if(name!=null){
								if(name1==null){
									if(RosterEventActivity.rosterHandler!=null)RosterEventActivity.rosterHandler.sendEmptyMessage(1);
								}
							}
						}
					}
					// groupNames is replaced wholesale. Groups missing from every group unit of
					// this response lose their names.
					MainActivity.groupNames.clear();
					MainActivity.groupNames.putAll(activies);
					try{
					// Group details are requested only when at least one id was parsed.
					if(gids.size()>0){
						NoticeSender.requestGroupsInfo(gids);
					}
					}catch(Exception e){}
					break;
				}
				case 8:

					// This case has no bounds check. A truncated payload throws, and only the rest
					// of this unit is skipped.
					try{
						byte[] activity_number2 = new byte[2];
						System.arraycopy(message, 0, activity_number2, 0, 2);
						int number2 = ByteUtil.bytesToShort(activity_number2, 0);
						int i2 = 0;

						for(int activities_units = 0; activities_units < number2; activities_units++){
							byte[] activity_groupId = new byte[8];
							System.arraycopy(message, i2+2, activity_groupId, 0, 8);
							long activity_gid = ByteUtil.bytesToLong(activity_groupId, 0);
							byte[] activity_timeStamp = new byte[8];
							System.arraycopy(message, i2+10, activity_timeStamp, 0, 8);
							long activity_timestamp = ByteUtil.bytesToLong(activity_timeStamp, 0);
							Logger.log("lujingang", "synchronous_data_res tip groupId="+activity_gid+"timestamp="+activity_timestamp);
							i2+=16;
							NoticeSender.requestTipInfo(activity_gid);
						}

					}catch(Exception e){
						Logger.log("lujingang", "synchronous_data_res tip error="+e.toString());

					}
					break;
				case 9:
					try{
						byte[] checkin_number = new byte[2];
						System.arraycopy(message, 0, checkin_number, 0, 2);
						int number = ByteUtil.bytesToShort(checkin_number, 0);
						int pos = 0;
						for(int checkinunits = 0; checkinunits < number; checkinunits++){
							byte[] checkin_groupId = new byte[8];
							System.arraycopy(message, pos+2, checkin_groupId, 0, 8);
							long  checkin_gid = ByteUtil.bytesToLong(checkin_groupId, 0);
							byte[] checkin_timeStamp = new byte[8];
							System.arraycopy(message, pos+10, checkin_timeStamp, 0, 8);
							long checkin_timestamp = ByteUtil.bytesToLong(checkin_timeStamp, 0);
							Logger.log("lujingang", "synchronous_data_res groupId="+checkin_gid+"checkInId="
									+checkin_timestamp);
							pos+=16;
							// Both the check-in details and the check-in status are requested for
							// each group.
							NoticeSender.requestCheckInInfo(checkin_gid);
							NoticeSender.requestCheckInStatus(checkin_gid);
						}
					}catch(Exception e){
						DebugLog.log("lujingang", ""+"synchronous_data_res checkIn error="+e.toString());

					}
					break;
				case 12:
					try{
						JSONObject jsonObject = new JSONObject();
						JSONObject jsonObject1 = new JSONObject(new String(message));
						Logger.log("lujingang", "synchronous_data_res taskm"+new String(message));
						JSONArray  array = jsonObject1.getJSONArray("taskm");
						JSONArray gs = new JSONArray();
						for(int j = 0; j < array.length(); j++){
							long id = array.getJSONObject(j).getLong("group_id");
							gs.put(id);
						}
						// All task group ids go out in a single request, and only when the array
						// is not empty.
						if(gs.length()>0){
						jsonObject.put("group_ids", gs);
						
						NoticeSender.requestTaskmInfo(jsonObject.toString());
						}
					}catch(Exception e){
						Logger.log("lujingang", "synchronous_data_res error"+e.toString());
						e.printStackTrace();
					}
					break;
				case 13:
					try{	
						JSONObject jsonObject = new JSONObject(new String(message));
						Logger.log("lujingang", "synchronous_data_res assessment"+new String(message));
						JSONArray  array = jsonObject.getJSONArray("site_assessment");
						for(int j = 0; j < array.length(); j++){
							long id = array.getJSONObject(j).getLong("group_id");
							// Site assessments use kind 1. Threat assessments below use kind 2.
							NoticeSender.requestAssessmentInfo(id, 1);
						}
					}catch(Exception e){
						Logger.log("lujingang", "synchronous_data_res error"+e.toString());
						e.printStackTrace();
					}
					
					break;
				case 14:
					try{	
						JSONObject jsonObject = new JSONObject(new String(message));
						Logger.log("lujingang", "synchronous_data_res assessment"+new String(message));
						JSONArray  array = jsonObject.getJSONArray("threat_assessment");
						for(int j = 0; j < array.length(); j++){
							long id = array.getJSONObject(j).getLong("group_id");
							NoticeSender.requestAssessmentInfo(id, 2);
						}
					}catch(Exception e){
						Logger.log("lujingang", "synchronous_data_res error"+e.toString());
						e.printStackTrace();
					}
					break;
				case 15:
					try{	
						byte[] activity_number2 = new byte[2];
						System.arraycopy(message, 0, activity_number2, 0, 2);
						int number2 = ByteUtil.bytesToShort(activity_number2, 0);
						int i2 = 0;

						for(int activities_units = 0; activities_units < number2; activities_units++){
							byte[] activity_groupId = new byte[8];
							System.arraycopy(message, i2+2, activity_groupId, 0, 8);
							long activity_gid = ByteUtil.bytesToLong(activity_groupId, 0);
							i2+=8;
							// Share mode is sent only for groups already in groupEntities. Unknown
							// ids are skipped.
							GroupEntity groupEntity = MainActivity.groupEntities.get(activity_gid+"");
								if(groupEntity!=null){
									NoticeSender.sendGroupShareMode(activity_gid, groupEntity.getShareMode());
								}
						
						}
					}catch(Exception e){
						Logger.log("lujingang", "error="+e.toString());
					}
					break;
				default:
					break;

				}
			}
		}
		
		// These refreshes run after every non-Siyata response, even one that had no units or
		// stopped early.
		if(NoticeGroupsActivity.groupsHandler!=null){
			NoticeGroupsActivity.groupsHandler.sendEmptyMessage(6);
		}
		if(Constants.isInGroup){
			if(ChatActivity.chatHandler!=null){
				ChatActivity.chatHandler.sendEmptyMessage(106);
			}
		}
	}
}
