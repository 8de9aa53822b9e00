/*
 * Drains a shared queue of JSON panic lists on LoginActivity.threadPool, one entry at a time,
 * after waiting for a real notice group to be loaded. For a message whose result is 1, the group's
 * panics in MainActivity.groupPanics and in its GroupEntity are replaced by the listed ones.
 * Panics not yet recorded in per-account preferences and whose user is not Constants.shortNum are
 * added to MainActivity.newPanics and announced to the main handler. The group's stored chat
 * messages then have their send state reset from whether their panic is still listed. Once the
 * queue is empty, open screens are told to refresh, receiving is cleared, and a new drain starts
 * if entries arrived meanwhile.
 */
package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ChooseChatMemberActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.utils.Constants;
import logging.DebugLog;
import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeGroupPanicReceiver {
	/**
	 * Set under the class lock in startReceiving and cleared by the drain task after its loop
	 * exits; while it is true, further calls schedule nothing.
	 */
	public static volatile boolean receiving = false;
	/**
	 * The drain reads the head with get(0) and removes it only after processing, so the loop's
	 * size check stays true while an entry is being handled.
	 */
	public static Vector<String> pendingMessages = new Vector<String>();
	public static Map<String, LocationReport> panicCache = new HashMap<String, LocationReport>();
	/**
	 * Keys are panic ids already seen; a non-empty value suppresses the alert for that panic.
	 * Reloaded at the start of each drain run.
	 */
	SharedPreferences emergencyPrefs;

	public void startReceiving() {
		DebugLog.log("tmarlowe", "NoticeGroupAlertRevThread");
		synchronized (NoticeGroupPanicReceiver.class) {
			if (!receiving) {
				receiving = true;
			} else {
				return;
			}
		}

		LoginActivity.threadPool.execute(new Runnable() {

			// Set when any newly seen panic from a user other than Constants.shortNum was recorded
			// in this run.
			boolean alertPending = false;
			// Set when a listed panic has user id Constants.shortNum and
			// MyApplication.relTimeLocationStarted is false; acted on once after the loop.
			boolean panicPending = false;

			@Override
			public void run() {

				DebugLog.log("tmarlowe", "NoticeGroupPanicRevThread2");
				emergencyPrefs = MyApplication.getInstance().getSharedPreferences("emergency_msg" + Constants.account, Context.MODE_PRIVATE);

				// Entries are not consumed while no group qualifies: each pass sleeps one second
				// and rechecks.
				while (pendingMessages.size() > 0) {
					try {
						if (NoticeGroupsActivity.groupList == null || NoticeGroupsActivity.groupList.size() == 0) {
							Thread.sleep(1000);
							continue;
						}
						// wait until at least one real group has been loaded
						boolean stillWaiting = true;
						// A group qualifies when it is not a placeholder and neither its id nor
						// its type equals -3.
						for (int i = 0; i < NoticeGroupsActivity.groupList.size(); i++) {
							if (!NoticeGroupsActivity.groupList.get(i).isPlaceholder() && NoticeGroupsActivity.groupList.get(i).getGroupId() != -3
									&& NoticeGroupsActivity.groupList.get(i).getGroupType() != -3) {
								stillWaiting = false;
								break;
							}
						}
						if (stillWaiting) {
							Thread.sleep(1000);
							continue;
						}
					} catch (Exception e) {
					}
					// Any exception in the wait check above is swallowed, and processing continues
					// here with the head, which is only peeked.
					String message = pendingMessages.get(0);
					try {
						List<LocationReport> panics = new ArrayList<LocationReport>();

						// A missing required key throws JSONException, which abandons the whole
						// message; accuracy is the only optional field.
						JSONObject json = new JSONObject(message);

						int result = json.getInt("result");
						long noticeGroupId = json.getLong("group_id");
						JSONArray panicList = json.getJSONArray("panics");
						for (int i = 0; i < panicList.length(); i++) {

							JSONObject panicJson = panicList.getJSONObject(i);
							long panicId = panicJson.getLong("panic_id");
							long userId = panicJson.getLong("user_id");
							String userName = panicJson.getString("user_name");
							long panicTime = panicJson.getLong("panic_time");
							long panicUpdateTime = panicJson.getLong("location_update_time");
							double latitude = panicJson.getDouble("latest_latitude");
							double longitude = panicJson.getDouble("latest_longitude");
							String floor = panicJson.getString("floor");

							double accuracy = 0;

							if (panicJson.has("accuracy")) {
								accuracy = panicJson.getDouble("accuracy");
							}

							int readState = panicJson.getInt("read_state");
							String clientUUID = panicJson.getString("client_uuid");
							int clientType = panicJson.getInt("client_type");
							try {
								Logger.log("tmarlowe", "panic readState=" + readState);
								// Storing the id here makes the check further down treat the panic
								// as seen, so already-read panics never alert.
								if (readState == 1) {// remember panics that are already read
									SharedPreferences.Editor edt = emergencyPrefs.edit();

									edt.putString(panicId + "", panicId + "");
									edt.commit();
								}
							} catch (Exception e) {
							}

							LocationReport panicInfo = new LocationReport();

							panicInfo.setUserId(userId);
							// Integer division by 1000; for example, 1700000000999 becomes
							// 1700000000. location_update_time is stored unscaled.
							panicInfo.setPanicTime(panicTime / 1000);

							panicInfo.setUserName(userName);
							panicInfo.setDisplayName(userName);
							panicInfo.setAccuracy(accuracy);
							panicInfo.setPanicId(panicId);
							panicInfo.setStatus(1);
							panicInfo.setFloor(floor);
							panicInfo.setLatitude(latitude);
							panicInfo.setLongitude(longitude);
							panicInfo.setLocationUpdateTime(panicUpdateTime);
							panicInfo.setClientUuid(clientUUID);
							// The cast keeps the low 8 bits; for example, a client_type of 300
							// becomes 44.
							panicInfo.setClientType((byte) clientType);
							panics.add(panicInfo);
						}

						// Messages with any other result are parsed and then discarded without
						// touching shared state.
						if (result == 1) {
							// Clearing in place makes the group's panics exactly those in this
							// message; an empty panics array leaves the group with none.
							if (MainActivity.groupPanics.get(noticeGroupId + "") != null) {
								MainActivity.groupPanics.get(noticeGroupId + "").clear();
								DebugLog.log("tmarlowe", "panic remove2 groupId=" + noticeGroupId);
							}
							if (MainActivity.groupMap.get(noticeGroupId + "") != null) {
								MainActivity.groupMap.get(noticeGroupId + "").getPanicList().clear();
							}
							if (panics.size() > 0) {
								for (int i = 0; i < panics.size(); i++) {
									LocationReport panic = panics.get(i);

									panic.setGroupId(noticeGroupId + "");
									DebugLog.log("NoticeEmergencyStatue ", "panicId=" + panic.getPanicId() + " time=" + panic.getPanicTime() + "sender="
											+ panic.getUserName());
									// Just after the clear, an entry found here normally means the
									// same panic_id appeared earlier in this message; only its
									// user name is refreshed, and the earlier object is kept.
									ConcurrentHashMap<String, LocationReport> temp = MainActivity.groupPanics.get(noticeGroupId + "");
									if (temp != null) {
										LocationReport temp2 = temp.get(panic.getPanicId() + "");
										if (temp2 != null) {
											temp2.setUserName(panic.getUserName());
										} else {
											try {
												// A location report under the same panic id in this
												// group overrides the JSON coordinates; lookup
												// errors are ignored.
												ConcurrentHashMap<String, LocationReport> locations = MainActivity.groupLocations.get(noticeGroupId + "");
												if (locations != null) {
													LocationReport tt = locations.get(panic.getPanicId() + "");
													if (tt != null) {
														panic.setLongitude(tt.getLongitude());
														panic.setLatitude(tt.getLatitude());
													}
												}
											} catch (Exception e) {
											}
											temp.put(panic.getPanicId() + "", panic);
											MainActivity.groupPanics.put(noticeGroupId + "", temp);
										}
									} else {
										try {
											ConcurrentHashMap<String, LocationReport> locations = MainActivity.groupLocations.get(noticeGroupId + "");
											if (locations != null) {
												LocationReport tt = locations.get(panic.getPanicId() + "");
												if (tt != null) {
													panic.setLongitude(tt.getLongitude());
													panic.setLatitude(tt.getLatitude());
												}
											}
										} catch (Exception e) {
										}
										temp = new ConcurrentHashMap<String, LocationReport>();
										temp.put(panic.getPanicId() + "", panic);

										MainActivity.groupPanics.put(noticeGroupId + "", temp);

									}

									if (MainActivity.groupMap.get(noticeGroupId + "") != null) {
										// Added for each listed panic, so the group's list follows
										// the order of the panics array.
										MainActivity.groupMap.get(noticeGroupId + "").getPanicList().add(panic);
									}

									// The id is stored before any alert, so later messages listing
									// the same panic skip this block. Panics whose user is
									// Constants.shortNum are marked but never alert.
									if (emergencyPrefs != null && emergencyPrefs.getString(panic.getPanicId() + "", "").equals("")) {
										SharedPreferences.Editor edt = emergencyPrefs.edit();

										edt.putString(panic.getPanicId() + "", panic.getPanicId() + "");
										edt.commit();
										if (panic.getUserId() != Constants.shortNum) {
											MainActivity.newPanics.add(panic);
											alertPending = true;
											// Alerts need the main handler and an inactive
											// PanicSound. alertKey is set only outside disturb
											// mode with onLineMute at 0. The what=18 message
											// carries the panic id and is followed by what=48.
											if (MainActivity.mainHandler != null && !PanicSound.panicActive) {
												if (!PanicSound.panicActive && Constants.mContext != null) {
													if (!Constants.IS_DISTURB_MODEL) {
														if (Constants.onLineMute == 0) {
															MainActivity.alertKey = panic.getAlertKey() + "";
														}
													}
												}
												Message msg = new Message();
												msg.what = 18;
												msg.getData().putString("panicId", panic.getPanicId() + "");
												MainActivity.mainHandler.sendMessage(msg);
												if (MainActivity.mainHandler != null) {
													Message mm = new Message();
													mm.what = 48;
													MainActivity.mainHandler.sendMessage(mm);
												}
											}
										}
									}
									if (panic.getUserId() == Constants.shortNum && !MyApplication.relTimeLocationStarted) {
										panicPending = true;
									}
								}
							}

							// Group id 0 skips message-state reconciliation and the member-chooser
							// refresh below.
							if (noticeGroupId != 0) {
								try {

									ConcurrentHashMap<String, LocationReport> table = MainActivity.groupPanics.get(noticeGroupId + "");
									boolean hasPanic = false;
									// check whether the current user still has a panic in this group
									if (table != null && table.size() > 0) {
										try {
											Iterator<String> it2 = table.keySet().iterator();
											while (it2.hasNext()) {
												String tID = it2.next();
												LocationReport report = table.get(tID);
												if (report.getUserId() == Constants.shortNum) {
													hasPanic = true;

													try {
														report.getPanicId();
													} catch (Exception e) {
													}
													break;
												}
											}
										} catch (Exception e) {
										}
									}
									MessageDao dao = new MessageDao();
									MessageEntity lastMsg = dao.getLastMessage(noticeGroupId + "");
									List<MessageEntity> sendingMessages = dao.getSendingMessages(noticeGroupId + "");
									List<MessageEntity> failedMessages = dao.getFailedMessages(noticeGroupId + "");
									List<MessageEntity> updateMsg = new ArrayList<MessageEntity>();

									// Becomes 0 when hasPanic is true and 2 otherwise; it is
									// rewritten only when its state was not already 0.
									if (lastMsg != null && lastMsg.getSendState() != 0) {
										if (hasPanic) {
											lastMsg.setSendState(0);
											updateMsg.add(lastMsg);
										} else {
											lastMsg.setSendState(2);
											updateMsg.add(lastMsg);
										}

									}
									// If a message's panic is still listed, it becomes state 2, or
									// is dropped from the update when it is already 2; otherwise
									// it becomes 0. After a removal, i-- revisits the slot:
									// removing index 1 from [a,b,c] moves c into index 1.
									for (int i = 0; i < sendingMessages.size(); i++) {
										MessageEntity entity = sendingMessages.get(i);
										long panicId = entity.getPanicId();
										LocationReport records = null;
										if (table != null)
											records = table.get(panicId + "");

										try {
											if (records != null) {
												if (entity.getSendState() == 2) {
													sendingMessages.remove(i);
													i--;
												} else {
													entity.setSendState(2);
												}
											} else {
												entity.setSendState(0);
											}
										} catch (Exception e) {
										}
									}

									Logger.log("tmarlowe", "releaseFailedMesages size=" + failedMessages.size() + "getGroupId=" + noticeGroupId);
									for (int i = 0; i < failedMessages.size(); i++) {
										MessageEntity entity = failedMessages.get(i);
										long panicId = entity.getPanicId();
										LocationReport records = null;
										if (table != null)
											records = table.get(panicId + "");

										Logger.log("tmarlowe", "panicId1=" + panicId + (records != null));
										try {
											if (records != null) {
												if (entity.getSendState() == 2) {
													failedMessages.remove(i);
													i--;
												} else {
													entity.setSendState(2);
												}
											} else {
												entity.setSendState(0);
											}
										} catch (Exception e) {
										}
									}

									updateMsg.addAll(sendingMessages);
									updateMsg.addAll(failedMessages);

									if (updateMsg.size() > 0) {
										dao.updateMessages(updateMsg);

										try {
											// If Constants.shortNum sent the group's in-memory
											// latest message and its state is 2 or 4, it takes the
											// state of any updated message with the same message
											// id or nonzero panic id, with the last match winning.
											GroupEntity group = MainActivity.groupMap.get(noticeGroupId + "");
											if (group != null) {
												MessageEntity tempMsgEntity = group.getLatestMessage();
												if (tempMsgEntity != null) {
													if (tempMsgEntity.getSenderId() == Constants.shortNum) {

														if (tempMsgEntity.getSendState() == 2 || tempMsgEntity.getSendState() == 4) {
															for (int i = 0; i < updateMsg.size(); i++) {
																if (updateMsg.get(i).getMessageId() == tempMsgEntity.getMessageId()
																		|| (updateMsg.get(i).getPanicId() != 0 && updateMsg.get(i).getPanicId() == tempMsgEntity
																				.getPanicId())) {
																	tempMsgEntity.setSendState(updateMsg.get(i).getSendState());
																}
															}
														}

													}

												}
											}
										} catch (Exception e) {
										}
									}

									// The chat screen gets 89 only when it shows this group and
									// some message was updated; ids are compared as strings.
									if (Constants.mContext != null && Constants.mContext instanceof ChatActivity) {
										Handler hhh = ChatActivity.messageHandler;
										if (ChatActivity.messageHandler != null && updateMsg.size() > 0
												&& ChatActivity.currentGroup2 != null
												&& (ChatActivity.currentGroup2.getGroupId() + "").equals(noticeGroupId + "")) {
											hhh.sendEmptyMessage(89);
										}
									}

								} catch (Exception e) {
									DebugLog.log("tmarlowe", "NoticeGroupPanicRevThread error=" + e.toString());
								}

								// Sent after every result-1 message with a nonzero group id, even
								// when the reconciliation above threw.
								if (Constants.mContext != null && Constants.mContext instanceof ChooseChatMemberActivity) {
									if (ChooseChatMemberActivity.handler != null)
										ChooseChatMemberActivity.handler.sendEmptyMessage(5);
								}
							}
						}
					} catch (JSONException e) {
						// A malformed message is skipped but is still removed below.
						e.printStackTrace();
					}
					try {
						pendingMessages.remove(0);
					} catch (Exception e) {
					}
					// When the queue has just emptied, the 500 ms pause lets entries queued
					// meanwhile be drained by this same run before the loop condition is
					// rechecked.
					if (pendingMessages.size() == 0) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
				// Runs once per drain: what=49 at once and what=34 after 5000 ms.
				if (panicPending) {
					if (MainActivity.mainHandler != null && !MyApplication.relTimeLocationStarted) {
						Message msg2 = new Message();
						msg2.what = 49;
						MainActivity.mainHandler.sendMessage(msg2);
						MainActivity.mainHandler.sendEmptyMessageDelayed(34, 5000);
					}
				}
				if (alertPending) {
					if (MainActivity.mainHandler != null) {
						Message mm = new Message();
						mm.what = 48;
						MainActivity.mainHandler.sendMessage(mm);
					}
				}

				if (MainActivity.mainHandler != null)
					MainActivity.mainHandler.sendEmptyMessage(27);

				Logger.log("tmarlowe", "NoticeGroupPanicRevThread updateadapter1");
				if (NoticeGroupsActivity.noticeHandler != null) {
					Logger.log("tmarlowe", "NoticeGroupPanicRevThread updateadapter2 size=" + MainActivity.groupPanics.size());
					NoticeGroupsActivity.noticeHandler.sendEmptyMessageDelayed(6, 500);

				}
				// The chat screen gets 18 after every drain whenever it is the current context,
				// regardless of group.
				if (Constants.mContext instanceof ChatActivity) {
					Handler hhh = ChatActivity.messageHandler;
					if (ChatActivity.messageHandler != null)
						hhh.sendEmptyMessage(18);
				}

				// Until this line, startReceiving returns without scheduling anything, so an entry
				// queued after the loop has exited is started here.
				receiving = false;
				if (pendingMessages.size() > 0) {
					startReceiving();
				}

			}
		});
	}

}
