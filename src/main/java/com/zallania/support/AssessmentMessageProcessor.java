package com.zallania.support;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import logging.DebugLog;

/**
 * Drains pendingBundles on one pool thread. Assessment start (messageType 1) and close
 * (messageType 2) JSON payloads become MessageEntity records that update shared maps, preferences,
 * the database and UI handlers.
 */
public class AssessmentMessageProcessor {

	/**
	 * Producers append to the end and the worker always takes index 0, so bundles are handled in
	 * arrival order.
	 */
	public static Vector<Bundle> pendingBundles = new Vector<Bundle>();
	public static volatile boolean isRunning = false;

	/**
	 * Calls made while a worker runs return at once. Bundles added before the running worker's
	 * queue empties are still handled by that worker.
	 */
	public void processAssessmentMessages() {
		DebugLog.log("devtrace", "AssessmentMessageDelThread isRunining=" + isRunning);
		boolean idle;
		synchronized (AssessmentMessageProcessor.class) {
			idle = !isRunning;
			isRunning = true;
		}
		if (idle) {

			Runnable r = new Runnable() {
				@Override
				public void run() {
					Map<String, String> resetGroupMaps = new HashMap<String, String>();
					DebugLog.log("devtrace", "AssessmentMessageDelThread start size="
							+ pendingBundles.size());
					while (pendingBundles.size() > 0) {
						// Polls every 200 ms until the synchronous data response has arrived or
						// the client goes offline.
						while (JNIMsgProxy.is_synchronous_data_res == false
								&& Constants.isOffline == false) {
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Going offline drops every queued bundle. The continue then ends the
						// outer loop, because the size is now 0.
						if (Constants.isOffline == true) {
							pendingBundles.clear();
							continue;
						}

						boolean bDone = true;
						// Repeats the same wait at 100 ms. It normally exits at once, since the
						// loop above already saw the condition.
						while (bDone) {
							if (JNIMsgProxy.is_synchronous_data_res == false
									&& Constants.isOffline == false) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								bDone = false;
							}
						}
						if (Constants.isOffline == true) {
							pendingBundles.clear();
							continue;
						}

						try {
							Bundle bundle = pendingBundles.get(0);
							MessageEntity message = null;

							// Every key read below is required. A missing key makes JSONObject
							// throw, and the outer catch then drops the bundle.
							if (bundle.getInt("messageType") == 1) {
								byte[] buffer = bundle.getByteArray("data");

								// Decodes the bytes with the platform default charset.
								String encoding = new String(buffer);

								JSONObject reportJsonObject = new JSONObject(
										encoding);

								long notice_id = reportJsonObject
										.getLong("notice_id");
								long group_id = reportJsonObject
										.getLong("group_id");
								String group_name = reportJsonObject
										.getString("group_name");
								long assessment_id = reportJsonObject
										.getLong("assessment_id");
								String assessment_name = reportJsonObject
										.getString("assessment_name");
								long handle_user_id = reportJsonObject
										.getLong("handle_user_id");
								String handle_user_name = reportJsonObject
										.getString("handle_user_name");
								String handle_user_alias=reportJsonObject
										.getString("handle_user_alias");
								String handle_information = reportJsonObject
										.getString("handle_information");
								long handle_time = reportJsonObject
										.getLong("handle_time");
								int assessment_type = reportJsonObject
										.getInt("assessment_type");
								
								if (MainActivity.mainHandler != null) {
									Message msg = new Message();
									msg.what = 115;
									msg.getData().putLong("group_id", group_id);
									msg.getData().putInt("assessmentType",
											assessment_type);
									MainActivity.mainHandler.sendMessage(msg);
								}

								// One try wraps the whole loop, so a throwing listener skips the
								// listeners after it but still lets the record be built.
								try{
									for (int i = 0; i < MainActivity.assessmentListeners.size(); i++) {
										MainActivity.assessmentListeners.get(i).onAssessmentStart(
											assessment_id);
									}
								}catch (Exception e){
									e.printStackTrace();
								}

								message = new MessageEntity();
								message.setMsgType((byte) 110);
								message.setNoticeId(notice_id);
								message.setGroupName(group_name);
								message.setAssessmentType(assessment_type);
								message.setAssessmentId(assessment_id);
								message.setAssessmentName(assessment_name);
								message.setGroupId(group_id);
								message.setSenderShortNum(handle_user_id);
								message.setSenderName(handle_user_name);
								message.setReportJson(encoding);
								message.setHandleInformation(handle_information);
								// handle_time is in milliseconds and is stored in seconds. For
								// example, 5250 becomes 5.
								message.setSendTime(handle_time / 1000);
								message.setCreateTime(handle_time / 1000);
								message.setTextEncrypt((byte) 1);
								// The alias replaces the sender name only when groupTypeMap holds
								// type 0 for this group. An unknown group keeps the real name.
								if(handle_user_alias!=null&&!handle_user_alias.equals("")){
									Byte groupType = NoticeGroupsActivity.groupTypeMap
											.get("" + group_id);
									if (groupType != null&&groupType.byteValue()==0) {
										message.setSenderName(handle_user_alias);
										message.setShowAlias(true);
									}
								}
								// Ongoing starts are kept per group, keyed by string ids. The
								// first start for an assessment wins and a duplicate does not
								// overwrite it.
								ConcurrentHashMap<String, MessageEntity> checkInMaps = Constants.ongoingAssessmentMessages
										.get(group_id + "");
								if (checkInMaps == null) {
									checkInMaps = new ConcurrentHashMap<String, MessageEntity>();
									Constants.ongoingAssessmentMessages.put(group_id + "",
											checkInMaps);
								}
								if (checkInMaps.get("" + assessment_id) == null) {
									resetGroupMaps.put(group_id + "", group_id
											+ "");
									checkInMaps.put("" + assessment_id, message);
								}

							}else if (bundle.getInt("messageType") == 2) {
								byte[] buffer = bundle.getByteArray("data");

								String encoding = new String(buffer);

								JSONObject reportJsonObject = new JSONObject(
										encoding);

								long notice_id = reportJsonObject
										.getLong("notice_id");
								long group_id = reportJsonObject
										.getLong("group_id");
								String group_name = reportJsonObject
										.getString("group_name");
								long assessment_id = reportJsonObject
										.getLong("assessment_id");

								int assessment_type = reportJsonObject
										.getInt("assessment_type");
								String assessment_name = reportJsonObject
										.getString("assessment_name");
								long handle_user_id = reportJsonObject
										.getLong("handle_user_id");
								String handle_user_name = reportJsonObject
										.getString("handle_user_name");
                                String handle_user_alias=reportJsonObject
                                        .getString("handle_user_alias");
								String handle_information = reportJsonObject
										.getString("handle_information");
								long handle_time = reportJsonObject
										.getLong("handle_time");
								
								// Uses the handling user's id as both key and value.
								Constants.completedAssessmentIDs.put(""+handle_user_id, ""+handle_user_id);
								
								if (MainActivity.mainHandler != null) {
									Message msg = new Message();
									msg.what = 115;
									msg.getData().putLong("group_id", group_id);
									msg.getData().putInt("assessmentType",
											assessment_type);
									MainActivity.mainHandler.sendMessage(msg);
								}
								
								message = new MessageEntity();
								message.setMsgType((byte) 111);
								message.setNoticeId(notice_id);
								message.setAssessmentId(assessment_id);
								message.setAssessmentName(assessment_name);
								message.setAssessmentType(assessment_type);
								message.setGroupId(group_id);
								message.setGroupName(group_name);
								message.setSenderShortNum(handle_user_id);
								message.setSenderName(handle_user_name);
								message.setSendTime(handle_time / 1000);
								message.setCreateTime(handle_time / 1000);
								message.setTextEncrypt((byte) 1);
								message.setReportJson(encoding);
								message.setHandleInformation(handle_information);
								if(handle_user_alias!=null&&!handle_user_alias.equals("")){
									Byte groupType = NoticeGroupsActivity.groupTypeMap
											.get("" + group_id);
									if (groupType != null&&groupType.byteValue()==0) {
										message.setSenderName(handle_user_alias);
										message.setShowAlias(true);
									}
								}
								ConcurrentHashMap<String, MessageEntity> checkInMaps = Constants.ongoingAssessmentMessages
										.get(group_id + "");
								// A close with no recorded start leaves the ongoing map untouched.
								if (checkInMaps != null
										&& checkInMaps.get("" + assessment_id) != null) {
									resetGroupMaps.put(group_id + "", group_id
											+ "");
									checkInMaps.remove("" + assessment_id);
								}

							}

							// Any failure from here on is swallowed, and the bundle is still
							// removed below.
							try {
								if (message != null) {

									boolean ismute = false;
									List<GroupEntity> mGroupList = NoticeGroupsActivity.groupList;
									if (mGroupList != null) {
										// Mute comes from the first group with a matching id. A
										// group not in the list counts as unmuted.
										for (GroupEntity gr : mGroupList) {
											if (message.getGroupId() == gr
													.getGroupId()) {
												ismute = gr.isMute();
												break;
											}
										}
									}

									if (MainActivity.mainHandler != null) {
										Message messagee = new Message();
										messagee.what = 33;
										message.setRefreshFlag(1);
										messagee.getData().putSerializable(
												"messageEntity", message);
										MainActivity.mainHandler.sendMessage(messagee);
									}

									// When an alias is shown for another user, the short number is
									// cleared to 0, so the checks against Constants.shortNum below
									// treat it as someone else.
									if (message.getSenderShortNum() == Constants.shortNum
											|| !message.isAliasShown()) {
									} else {
										message.setSenderShortNum(0);

									}
									boolean isCheckOrCloseMessage = false;
									SharedPreferences sharedPreferences = null;
									// Each account has separate preference files for start and
									// close ids. isCheckOrCloseMessage marks an id already held in
									// MainActivity's list.
									if (message.getMsgType() == 110) {

										sharedPreferences = MyApplication
												.getInstance()
												.getSharedPreferences(
														Constants.account
																+ "assessment_start",
														Activity.MODE_PRIVATE);
										for (int i = 0; i < MainActivity.assessmentStartMessages
												.size(); i++) {
											if (MainActivity.assessmentStartMessages.get(i).getAssessmentId() == message.getAssessmentId()) {

												isCheckOrCloseMessage = true;
												break;

											}
										}
									} else if (message.getMsgType() == 111) {
										sharedPreferences = MyApplication
												.getInstance()
												.getSharedPreferences(
														Constants.account
																+ "assessment_close",
														Activity.MODE_PRIVATE);
										for (int i = 0; i < MainActivity.assessmentCloseMessages
												.size(); i++) {
											if (MainActivity.assessmentCloseMessages.get(i).getAssessmentId() == message.getAssessmentId()) {
												isCheckOrCloseMessage = true;
												break;
											}
										}

									}
									// -1 means the id was never seen. The id is written right
									// after the read, so only the first arrival of an assessment
									// id notifies.
									long assessment_id = -1;
									if (sharedPreferences != null) {
										assessment_id = sharedPreferences
												.getLong(
														message.getAssessmentId()
																+ "", -1);
										Editor editor = sharedPreferences
												.edit();
										editor.putLong(
												message.getAssessmentId()
														+ "",
												message
														.getAssessmentId());
										editor.commit();
									}
									DebugLog.log("devtrace", "getAssessment_id reportId="
											+ assessment_id
											+ " getSenderShortNum="
											+ message.getSenderShortNum() + (sharedPreferences!=null));

									// Notifies only on first sight, from another user, when the id
									// is not already listed. The sound additionally needs the
									// group to be unmuted.
									if (assessment_id == -1
											&& (message.getSenderShortNum() != Constants.shortNum&&isCheckOrCloseMessage==false)) {
										if (message.getSenderShortNum() != Constants.shortNum&&ismute==false) {

											if (MainActivity.mainHandler != null) {
												Message msg = new Message();
												msg.getData()
														.putBoolean(
																"isNeedPlaySound",
																true);
												if (message.getMsgType() == 110) {
													msg.getData()
															.putBoolean(
																	"isCheckInSound",
																	true);
												}
												msg.what = 20;
												MainActivity.mainHandler.sendMessage(msg);
											}

										}

										if (MainActivity.mainHandler != null
												&& message.getSenderShortNum() != Constants.shortNum) {
											Message msg = new Message();
											if (message.getMsgType() == 110) {
												msg.getData()
														.putSerializable(
																"assessmentStartMessageEntity",
																message);
												msg.what = 113;
												MainActivity.mainHandler.sendMessage(msg);
											} else if (message.getMsgType() == 111) {
												msg.getData()
														.putSerializable(
																"assessmentCloseMessageEntity",
																message);
												msg.what = 114;
												MainActivity.mainHandler.sendMessage(msg);
											}

										}

									}

									MessageDao messageDao = new MessageDao();
									// While the chat screen is current, the message only goes to
									// the chat handler. It is not saved or counted as unread here.
									if (Constants.mContext != null
											&& Constants.mContext instanceof ChatActivity) {

										boolean isalreadyExists = messageDao
												.isMessageExists(message);
										if (ChatActivity.messageHandler != null
												&& !isalreadyExists) {
											Message msg = Message.obtain();
											Bundle bundles = new Bundle();
											bundles.putSerializable("message",
													message);
											msg.setData(bundles);
											msg.what = 10;
											ChatActivity.messageHandler
													.sendMessage(msg);
										}

									} else {

										// This reduces to skipping only when the sender is the
										// local user and the device UUID matches this device.
										if (!(message.getSenderShortNum() == Constants.shortNum
												&& (message
														.getSenderShortNum() != Constants.shortNum || message
														.getDeviceUuid()
														.equals(UUIDUtils
																.getDeviceUUID(Constants.mContext)))))

										{

											boolean alreadyExists = messageDao
													.isMessageExists(message);
											if (!alreadyExists) {
												messageDao
														.saveMessage(
																message,
																Constants.account);

											}

											// 更新到群列表中
											GroupEntity groupEntity = MainActivity.groupMap
													.get(message
															.getGroupId()
															+ "");
											if (groupEntity != null) {

												// Replaces the group's last message on a newer
												// timestamp, or on an equal timestamp with a higher
												// msgSeq.
												MessageEntity lastMessage = groupEntity
														.getLastMessageEntity();
												if (lastMessage == null) {
													groupEntity
															.setLastMessageEntity(message);

												}

												else if (lastMessage
														.getTimestamp() < message
														.getTimestamp())

												{
													groupEntity
															.setLastMessageEntity(message);
												} else if (lastMessage
														.getTimestamp() == message
														.getTimestamp()) {
													if (message.getMsgSeq() > lastMessage
															.getMsgSeq()) {
														groupEntity
																.setLastMessageEntity(message);
													}
												}
											} else {
												// Groups not yet in groupMap keep their latest
												// message here, using the same ordering rule.
												MessageEntity cachedMessage = MainActivity.lastMessageWithoutGroupMap
														.get(message
																.getGroupId()
																+ "");
												if (cachedMessage == null) {
													MainActivity.lastMessageWithoutGroupMap
															.put(
																	message
																			.getGroupId()
																			+ "",
																	message);
												} else {
													if (cachedMessage
															.getTimestamp() < message
															.getTimestamp()) {
														MainActivity.lastMessageWithoutGroupMap
																.put(
																		message
																				.getGroupId()
																				+ "",
																		message);
													} else if (cachedMessage
															.getTimestamp() == message
															.getTimestamp()) {
														if (message.getMsgSeq() > cachedMessage
																.getMsgSeq()) {
															MainActivity.lastMessageWithoutGroupMap
																	.put(
																			message
																					.getGroupId()
																					+ "",
																			message);
														}
													}
												}

												DebugLog.log("devtrace",
														"GetMessage setLastMessageEntity groupEntity==null");

											}


											// Overwritten unconditionally, unlike the ordered
											// updates above.
											MainActivity.latestMessageMap
													.put(
															message
																	.getGroupId()
																	+ "",
															message);


											if (Constants.mContext != null
													&& (message.getSenderShortNum() != Constants.shortNum || message
													.getMsgCmd() == 11)) {
												// Counts as unread only when the group has no read
												// mark or the seq is beyond the last read seq.
												if (MainActivity.readMarkMap
														.get(message
																.getGroupId()
																+ "") == null
														|| message
														.getMsgSeq() > MainActivity.readMarkMap
														.get(message
																.getGroupId()
																+ "")) {
													SharedPreferences sharedPrefe = Constants.mContext
															.getSharedPreferences(
																	Constants.account
																			+ "unread_info",
																	Activity.MODE_PRIVATE);
													Editor editor = sharedPrefe
															.edit();
													int count = sharedPrefe
															.getInt(
																	"sys_group_unread_"
																			+ message
																					.getGroupId(),
																	0);
													// The per-group counter sys_group_unread_<groupId>
													// goes up by one, for example from 3 to 4.
													count = count + 1;
													editor.putInt(
															"sys_group_unread_"
																	+ message
																			.getGroupId(),
															count);
													editor.commit();

													if (MyApplication.isAppInBackground()
															&& message
															.getSenderShortNum() != Constants.shortNum) {
														// Background count includes only other users'
														// messages.
														Constants.backgroundUnReadCount += 1;
													}

												}

											}

											else if (MyApplication.isAppInBackground()
													&& message
													.getSenderShortNum() != Constants.shortNum) {
												Constants.backgroundUnReadCount += 1;
											}

											if (Constants.mContext != null
													&& Constants.isInGroup
													&& ChatActivity.currentGroup2 != null
													&& message
													.getGroupId() == ChatActivity.currentGroup2
													.getGroupId()) {

												if (ChatActivity.messageHandler != null) {
													Message msg = new Message();
													msg.what = 67;
													msg.getData()
															.putSerializable(
																	"messageEntity",
																	message);
													ChatActivity.messageHandler
															.sendMessage(msg);
												}
											}

											if(MainActivity.mainHandler != null)
											{
												MainActivity.mainHandler.sendEmptyMessage(30);
											}

											if (Constants.mContext instanceof NoticeGroupsActivity
													&& NoticeGroupsActivity.noticeHandler != null) {
												NoticeGroupsActivity.noticeHandler
														.sendEmptyMessage(3);
											}
										}
									}
									// While the app is in the background, the badge is refreshed
									// for every processed message, even skipped ones.
									if (MyApplication.isAppInBackground()) {
										NoticeSender
												.resetBadge(
														Constants.mContext,
														Constants.backgroundUnReadCount);
									}
								}

							} catch (Exception e) {
							}
							// Removed only after handling. On failure, the catch below removes it
							// too, so a bad bundle cannot block the queue.
							pendingBundles.remove(0);

						} catch (Exception e1) {
							try {
								pendingBundles.remove(0);
							} catch (Exception e) {
							}
						}

					}
					// Cleared only once the queue is empty; a bundle added meanwhile starts a new run.
					isRunning = false;
					if (pendingBundles.size() > 0) {
						processAssessmentMessages();
					}

				}
			};
			LoginActivity.threadPool.execute(r);

		}

	}

}
