package com.zallania.support;

import android.os.Message;
import com.zallania.android.mobile_emergency.app.db.MusterDao2;
import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import com.zallania.jalsatec.mustering.activity.MusterEventStaticsActivity;
import com.zallania.jalsatec.mustering.activity.MusterMemberDetailsActivity;
import com.zallania.jalsatec.mustering.activity.MusterMemberSubmitActivity;
import com.zallania.jalsatec.mustering.activity.MusterUnReportUsersActivity;
import com.zallania.jalsatec.mustering.activity.MusterUsersActivity;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import logging.DebugLog;
import logging.Logger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry points take a sequence number, a message type and raw JSON bytes. The bytes are decoded
 * with the platform default charset. Each result fans out to the DAOs, the screen handlers and the
 * MusterEventDetailsActivity listeners.
 */
public class JNIMsgProxy {
	int countSeq=0;
	/**
	 * Three independent stages run in order: store the report, raise a notice, notify listeners. A
	 * failure in one stage is caught and does not stop the next.
	 */
	public void muster_report_info(int msgSeq, int msgType, byte[] data){ // for receiving muster report update
		// With Siyata alarm mode on, nothing is logged, stored or forwarded.
		if(Constants.isSiyataAlarm){
			return;
		}
		// countSeq only counts calls for the log line and is never reset.
		countSeq++;
		// The trim is only for logging. The parser gets the untrimmed text.
		Logger.log( "JNIMsgProxy", "muster_report_info countSeq=" + countSeq + " test data=" + new String(data).trim());
		try {
            JSONObject mainJson = new JSONObject(new String(data));
            long gid = mainJson.getLong("group_id");
            long reportedMemberNum = mainJson.getLong("reported_member_num");
            long version = mainJson.getLong("version");
            JSONObject reportObj = mainJson.getJSONObject("report");
            long musterId = reportObj.getLong("muster_id");
            long musterPointId = reportObj.getLong("muster_point_id");
            String musterPointName = reportObj.getString("muster_point_name");
            long reportTime = reportObj.getLong("report_time");
            boolean ifHasReportUsers = false;
            // Every per-member field below is optional in this pass. Missing keys leave the
            // MusterUser setters uncalled.
            if (mainJson.has("member")){
                MusterUser musterUser = new MusterUser();
                musterUser.setGroupId(gid);
                musterUser.setMusterId(musterId);
                musterUser.setMusterPointName(musterPointName);
                musterUser.setMusterPointId(musterPointId);
                musterUser.setReportTime(reportTime);

                JSONObject submitterObj = mainJson.getJSONObject("member");
                if (submitterObj.has("member_id")) {
                    long memberId = submitterObj.getLong("member_id");
                    musterUser.setMemberId(memberId);
                }
                if (submitterObj.has("member_name")) {
                    String memberName = submitterObj.getString("member_name");
                }
                long lastReportById = 0;
                if (submitterObj.has("report_by_member_id")) {
                    lastReportById = submitterObj.getLong("report_by_member_id");
                    musterUser.setReportById(lastReportById);
                }
                String lastReportByName="";
                if (submitterObj.has("report_by_member_name")) {
                    lastReportByName = submitterObj.getString("report_by_member_name");
                    musterUser.setReportByName(lastReportByName);
                }
                JSONArray reportMembers = null;
                List<MusterUser> reportUsers = new ArrayList<>();
                if (submitterObj.has("report_users")) {
                    reportMembers = submitterObj.getJSONArray("report_users");
                    // The flag becomes true if any listed user has member_type 3. One such user
                    // triggers a muster users request for the whole muster.
                    ifHasReportUsers = false;
                    for (int i = 0; i < reportMembers.length(); i++) {
                        JSONObject memberJson = reportMembers.getJSONObject(i);
                        String name = memberJson.getString("name");
                        long id = memberJson.getLong("id");
                        int memberType = memberJson.getInt("member_type");
                        if (memberType == 3){
                            ifHasReportUsers = true;
                        }
                        String comment = "";
                        if (memberJson.has("comment")){
                            comment = memberJson.getString("comment");
                        }
                        MusterUser reportUser = new MusterUser();
                        reportUser.setMemberType(memberType);
                        reportUser.setMemberId(id);
                        reportUser.setGroupId(gid);
                        reportUser.setMusterId(musterId);
                        reportUser.setMusterPointName(musterPointName);
                        reportUser.setMusterPointId(musterPointId);
                        reportUser.setReportTime(reportTime);
                        reportUser.setReportById(lastReportById);
                        reportUser.setReportByName(lastReportByName);
                        reportUser.setComment(comment);
                        try {
                            // A summary row is saved whenever the listed user is
                            // Constants.shortNum. A failed save is swallowed and the user is still
                            // added to the batch.
                            if (id == Constants.shortNum){
                                MusterSummary musterSummary = new MusterSummary();
                                musterSummary.setMusterId(musterId);
                                musterSummary.setGroupId(gid);
                                musterSummary.setMusterPointId(musterPointId);
                                musterSummary.setReportById(lastReportById);
                                musterSummary.setReportByName(lastReportByName);
                                MusterDao2 musterDao2= new MusterDao2();
                                musterDao2.saveMusterSummary(musterSummary);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        reportUsers.add(reportUser);
                    }
                    // Report users are saved as one batch after the loop. One entry missing name,
                    // id or member_type throws out of the loop, so the batch is never saved. The
                    // outer catch then also skips requestMusterUsers and message 110.
                    try{
                        MusterReportUsersDao musterReportUsersDao = new MusterReportUsersDao();
                        musterReportUsersDao.saveReportUsers(reportUsers);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (musterUser.getMemberId() == Constants.shortNum){
                            MusterSummary musterSummary = new MusterSummary();
                            musterSummary.setMusterId(musterId);
                            musterSummary.setGroupId(gid);
                            musterSummary.setMusterPointId(musterUser.getMusterPointId());
                            musterSummary.setReportById(musterUser.getReportById());
                            musterSummary.setReportByName(musterUser.getReportByName());
                            MusterDao2 musterDao2= new MusterDao2();
                            musterDao2.saveMusterSummary(musterSummary);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        MusterReportUsersDao musterReportUsersDao = new MusterReportUsersDao();
                        musterReportUsersDao.saveReportUser(musterUser);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            try {
                if (ifHasReportUsers){
                    NoticeSender.requestMusterUsers(gid, musterId);
                }
                // The chat refresh (110) is sent even when the report has no "member" object, as
                // long as parsing reached this point.
                if (ChatActivity.messageHandler != null) {
                    ChatActivity.messageHandler.sendEmptyMessage(110);
                }
            } catch (Exception e){

            }
		} catch(Exception ex) {
		}

		Logger.log("JNIMsgProxy", "muster_report_info test2");

		if(NoticeSender.noticeHandler!=null)
		{
			// This second pass parses the same data again with stricter rules. report_id,
			// member_name, report_by_member_id and report_by_member_name are required here, so a
			// report that the first pass stored can still fail here. It is then only logged and
			// raises no notice.
			try {
				String test = new String(data);
				JSONObject mainObj = new JSONObject(test);
				long groupId = mainObj.getLong("group_id");
				long report_id = mainObj.getLong("report_id");
				String deviceUUID = "";
				try {
					deviceUUID = mainObj.getString("device_uuid");
				} catch (Exception e) {

				}
				JSONObject reportObj = mainObj.getJSONObject("member");
				long report_by_user_id = reportObj.getLong("member_id");
				String report_by_user_name = reportObj.getString("member_name");
				long lastReportById = reportObj.getLong("report_by_member_id");
				String lastReportByName = reportObj.getString("report_by_member_name");
				JSONArray reportMembers = null;
				List<UserInfo> usersInfos = new ArrayList<>();
				boolean ifHasUser = false;
				if (reportObj.has("report_users")){
                    reportMembers = reportObj.getJSONArray("report_users");
					for (int i = 0; i < reportMembers.length(); i++) {
						JSONObject memberJson = reportMembers.getJSONObject(i);
						String name = memberJson.getString("name");
						long id = memberJson.getLong("id");
						UserInfo userInfo = new UserInfo();
						userInfo.setName(name);
						userInfo.setUserId(id);
						usersInfos.add(userInfo);
						if (id == Constants.shortNum){
							ifHasUser = true;
						}
					}
				}
                // The alert path runs only when the report names Constants.shortNum as the
                // submitter, the last reporter or one of the listed users, and its device_uuid
                // differs from this device's UUID.
                if ((report_by_user_id == Constants.shortNum || lastReportById == Constants.shortNum || ifHasUser)&& !deviceUUID.equals(UUIDUtils.getDeviceUUID(MyApplication.getInstance()))) {

					JSONObject musterObj = mainObj.getJSONObject("report");
					long musterId = musterObj.getLong("muster_id");
					long reportTime = musterObj.getLong("report_time");
					// The point id is read as an int here but compared against long ids from the
					// list.
					int selected_muster_point_id = musterObj
							.getInt("muster_point_id");
					String muster_subject = mainObj.getString("muster_subject");

					String selected_muster_point_name = "";
					JSONArray mulsterPoints = mainObj
							.getJSONArray("muster_point_list");

					// The point name comes from muster_point_list by matching muster_point_id. If
					// no id matches, the name stays blank and message 41 is still sent.
					for (int i = 0; i < mulsterPoints.length(); i++) {
						JSONObject pointObj = mulsterPoints.getJSONObject(i);

						if (pointObj != null) {
							long id = pointObj.getLong("muster_point_id");
							String pointName = pointObj
									.getString("muster_point_name");
							if (selected_muster_point_id == id) {
								selected_muster_point_name = pointName;
								break;
							}
						}
					}

					Message msg = new Message();
					msg.what = 41;

					JSONObject muster = new JSONObject();

					muster.put("muster_id", musterId);
					muster.put("muster_subject", muster_subject);
					muster.put("deviceUUID", deviceUUID);
					muster.put("report_id", report_id);
					muster.put("group_id", groupId);
					muster.put("report_time", reportTime);
					muster.put("muster_point_id", selected_muster_point_id);
					muster.put("selected_muster_point_name",
							selected_muster_point_name);
					if (reportObj.has("report_users")) {
						JSONArray users = reportObj.getJSONArray("report_users");
						muster.put("report_users", users);
					}
					muster.put("report_by_user_id", lastReportById);
					muster.put("report_by_user_name", lastReportByName);

					msg.getData().putString("jsonData", muster.toString());
					msg.getData().putLong("musterId", musterId);
					msg.getData().putString("muster_subject", muster_subject);
					msg.getData().putString("deviceUUID", deviceUUID);
					msg.getData().putLong("report_id", report_id);
					msg.getData().putLong("group_id", groupId);
					msg.getData().putLong("report_time", reportTime);
					msg.getData().putInt("muster_point_id", selected_muster_point_id);
					msg.getData().putString("selected_muster_point_name",
							selected_muster_point_name);
					NoticeSender.noticeHandler.sendMessage(msg);

					// Sound is considered only for reports made by someone else: a reporter id of
					// 0 or Constants.shortNum never plays sound.
					if (lastReportById != 0 && lastReportById != Constants.shortNum) {

						boolean isNeedPlaySound = true;

						GroupEntity needCheckGroup = null;
						List<GroupEntity> tmpList = NoticeGroupsActivity.groupList;
						boolean userOneGroup = false;
						if (tmpList != null) {
							for (GroupEntity groupEntity : tmpList) {
								if (groupId == groupEntity.getGroupId()) {
									needCheckGroup = groupEntity;
									break;
								}
							}
						}
						if (needCheckGroup != null) {
							// Despite its name, userOneGroup holds the group's muted flag.
							userOneGroup = needCheckGroup.isMuted();
						}

						// A muted group silences the sound. So does an open, foreground
						// ChatActivity on this same group. Anywhere else, the sound plays.
						if (userOneGroup) {
							isNeedPlaySound = false;
						} else {
							if (Constants.mContext != null
									&& (Constants.mContext instanceof ChatActivity)) {
								if (ChatActivity.currentGroup2 != null
										&& ChatActivity.currentGroup2.getGroupId() == groupId
										&& !BackgroundViewModel.isBackground ) {
									isNeedPlaySound = false;
								} else {
									isNeedPlaySound = true;
								}
							} else {
								isNeedPlaySound = true;
							}
						}
						if (MainActivity.mainHandler != null && isNeedPlaySound) {
							msg = new Message();
							msg.what = 20;
							msg.getData().putBoolean("isNeedPlaySound", isNeedPlaySound);
							MainActivity.mainHandler.sendMessage(msg);

						}
					}

				}
			}
			catch(Exception ex)
			{
				Logger.log( "JNIMsgProxy", "muster_report_info error=" + ex.toString());
			}
		}

		Logger.log( "JNIMsgProxy", "muster_report_info test3");

		// Listeners get the trimmed raw text on every call, even when both parse passes failed or
		// noticeHandler is null.
		try
		{
			Logger.log( "JNIMsgProxy", "muster_report_info sendListener size==" + MusterEventDetailsActivity.listeners.size());
			
			for (int i = 0; i < MusterEventDetailsActivity.listeners.size(); i++) {				
				MusterEventDetailsActivity.listeners.get(i).musterReportInfo(new String(data).trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}

	public void muster_report_res(int msgSeq, int msgType, byte[] data) { // for receiving muster report submit response
		Logger.log( "JNIMsgProxy", "muster_report_res data=" + new String(data).trim());
		DebugLog.log("devlog","check_in_report_res msgSeq=" + msgSeq
				+ "data=" + new String(data));

		// Unlike muster_report_info, this path logs the response before the Siyata alarm check
		// returns.
		if(Constants.isSiyataAlarm){
			return;
		}

		// Only the first matching screen gets the response. MusterUsersActivity qualifies only
		// when the current group has user role 0 and muster permission 1. ChatActivity below is
		// checked on its own and can get message 150 as well.
		if ((Constants.mContext != null)
				&& ((Constants.mContext instanceof MusterEventDetailsActivity)||(Constants.mContext instanceof MusterEventStaticsActivity)
                ||((Constants.mContext instanceof MusterUsersActivity) && (MusterEventDetailsActivity.currentGroup != null && MusterEventDetailsActivity.currentGroup.getUserRole() == 0 && MusterEventDetailsActivity.currentGroup.getMusterPermission()==1)))
				&& (MusterEventDetailsActivity.musterHandler != null)) {
			Message msgRsp = new Message();
			msgRsp.what = 3;
			msgRsp.getData().putString("jsonData", new String(data));
			msgRsp.getData().putInt("msgSeq", msgSeq);
			if (MusterEventDetailsActivity.musterHandler != null) {				
				MusterEventDetailsActivity.musterHandler.sendMessage(msgRsp);
			}
		}else if((Constants.mContext != null)&&(Constants.mContext instanceof MusterMemberSubmitActivity) && (MusterMemberSubmitActivity.uiHandler != null)){
			Message msgRsp = new Message();
			msgRsp.what = 1;
			msgRsp.getData().putString("jsonData", new String(data));
			msgRsp.getData().putInt("msgSeq", msgSeq);
			MusterMemberSubmitActivity.uiHandler.sendMessage(msgRsp);
		}else if((Constants.mContext != null)&&(Constants.mContext instanceof MusterMemberDetailsActivity) && (MusterMemberDetailsActivity.handler != null)){
			Message msgRsp = new Message();
			msgRsp.what = 1;
			msgRsp.getData().putString("jsonData", new String(data));
			msgRsp.getData().putInt("msgSeq", msgSeq);
			MusterMemberDetailsActivity.handler.sendMessage(msgRsp);
		}else if((Constants.mContext != null)&&(Constants.mContext instanceof MusterUnReportUsersActivity) &&(MusterUnReportUsersActivity.uiHandler != null)){
			Message msgRsp = new Message();
			msgRsp.what = 2;
			msgRsp.getData().putString("jsonData", new String(data));
			msgRsp.getData().putInt("msgSeq", msgSeq);
			MusterUnReportUsersActivity.uiHandler.sendMessage(msgRsp);
		}

		if ((Constants.mContext != null)
				&& (Constants.mContext instanceof ChatActivity)
				&& (ChatActivity.messageHandler != null)) {
			Message msgRsp = new Message();
			msgRsp.what = 150;
			msgRsp.getData().putString("jsonData", new String(data));
			msgRsp.getData().putInt("msgSeq", msgSeq);

			ChatActivity.messageHandler.sendMessage(msgRsp);
		}

		if(NoticeSender.noticeHandler!=null)
		{
			try {
				String test = new String(data);
				JSONObject mainObj = new JSONObject(test);
				int result = mainObj.getInt("result");
				String result_desc = "";
				try {
					// A missing result_desc leaves it blank, so it never matches MUSTER_CLOSED.
					result_desc = mainObj.getString("result_desc");
				} catch (Exception e) {

				}
				long groupId = mainObj.getLong("group_id");
				long report_id = mainObj.getLong("report_id");
				String deviceUuid = "";
				try {
					deviceUuid = mainObj.getString("device_uuid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// report_time is read from the top level here, and the reporter fields are
				// report_by_user_id and report_by_user_name inside "report". These differ from the
				// report_info layout. report_users is required, so a success without it sends no
				// message 42.
				if (result == 1) {
					JSONObject musterObj = mainObj.getJSONObject("report");
					long musterId = musterObj.getLong("muster_id");
					String musterSubject = musterObj
							.getString("muster_subject");
					long reportTime = mainObj.getLong("report_time");
					long musterPointId = musterObj.getLong("muster_point_id");
					String musterPointName = musterObj
							.getString("muster_point_name");
					long lastReportById = musterObj.getLong("report_by_user_id");
					String lastReportByName = musterObj.getString("report_by_user_name");
					JSONArray reportMembers = null;
					reportMembers = musterObj.getJSONArray("report_users");
					List<MusterUser> reportUsers = new ArrayList<>();
					for (int i = 0;i < reportMembers.length();i++){
						JSONObject memberJson = reportMembers.getJSONObject(i);
						long id = memberJson.getLong("id");
						int memberType = memberJson.getInt("member_type");
						String name = memberJson.getString("name");
						String comment = "";
						if (memberJson.has("comment")){
							comment = memberJson.getString("comment");
						}
						MusterUser reportUser = new MusterUser();
						reportUser.setMemberId(id);
						reportUser.setMemberType(memberType);
						reportUser.setGroupId(groupId);
						reportUser.setMusterId(musterId);
						reportUser.setMusterPointId(musterPointId);
						reportUser.setReportById(lastReportById);
						reportUser.setReportByName(lastReportByName);
						reportUser.setReportTime(reportTime);
						reportUser.setComment(comment);
						try {
							if (id == Constants.shortNum){
								MusterSummary musterSummary = new MusterSummary();
								musterSummary.setMusterId(musterId);
								musterSummary.setGroupId(groupId);
								musterSummary.setMusterPointId(musterPointId);
								musterSummary.setReportById(lastReportById);
								musterSummary.setReportByName(lastReportByName);
								MusterDao2 musterDao2= new MusterDao2();
								musterDao2.saveMusterSummary(musterSummary);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						reportUsers.add(reportUser);
					}
					try {
						MusterReportUsersDao musterReportUsersDao = new MusterReportUsersDao();
						musterReportUsersDao.saveReportUsers(reportUsers);
					} catch (Exception e){
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = 42;
					// musterId travels as a String in message 42 but as a long in message 41.
					msg.getData().putString("musterId", "" + musterId);
					msg.getData().putLong("group_id", groupId);
					msg.getData().putLong("report_id", report_id);
					msg.getData().putLong("report_time", reportTime);
					msg.getData().putLong("muster_point_id", musterPointId);
					// If building jsonData fails, message 42 is still sent without it.
					try {
						JSONObject muster = new JSONObject();
						muster.put("muster_id", musterId);
						muster.put("muster_subject", musterSubject);
						muster.put("deviceUUID", deviceUuid);
						muster.put("report_id", report_id);
						muster.put("group_id", groupId);
						muster.put("report_time", reportTime);
						muster.put("muster_point_id", musterPointId);
						muster.put("selected_muster_point_name", musterPointName);
						if (musterObj.has("report_users")) {
							JSONArray users = musterObj.getJSONArray("report_users");
							muster.put("report_users", users);
						}
						muster.put("report_by_user_id", lastReportById);
						muster.put("report_by_user_name", lastReportByName);
						msg.getData().putString("jsonData", muster.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Save the info to the muster report message
					MessageEntity messageEntity = new MessageEntity();
					messageEntity.setUserId(Constants.shortNum);
					messageEntity.setMsgId(musterId);
					JSONObject muster = new JSONObject();
					muster.put("muster_id", musterId);
					muster.put("muster_subject", musterSubject);
					muster.put("muster_point_id", musterPointId);
					muster.put("muster_point_name", musterPointName);
					messageEntity.setContent(muster.toString());
					messageEntity.setMessageType((byte) 115);
					messageEntity.setSubject(musterSubject);
					messageEntity.setGroupId(groupId);
					// The chat message entry is keyed by the muster id as a string and stored
					// before message 42 is sent.
					ChatActivity.musterMessageMap.put(""+musterId, messageEntity);
					NoticeSender.noticeHandler.sendMessage(msg);
				} else if (result_desc.equals("MUSTER_CLOSED")) {
					try {
						JSONObject musterObj = mainObj.getJSONObject("report");
						long musterId = musterObj.getLong("muster_id");
						try {
							MusterReportUsersDao musterReportUsersDao = new MusterReportUsersDao();
							musterReportUsersDao.deleteByMusterId(musterId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			catch(Exception ex)
			{
				Logger.log("devlog","check_in_report_res error=" + ex.toString());
			}
			// In the response path, listeners are notified only when noticeHandler is non-null,
			// unlike muster_report_info.
			try {
				for (int i = 0; i < MusterEventDetailsActivity.listeners.size(); i++) {				
					MusterEventDetailsActivity.listeners.get(i).musterReportRes(new String(data).trim());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}

}
