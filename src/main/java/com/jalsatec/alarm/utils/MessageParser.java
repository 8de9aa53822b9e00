/*
 * Turns a received byte buffer into an AlertMessage. The buffer starts with a two-byte block
 * count, followed by type-length-value blocks: each has a one-byte type, a two-byte unsigned
 * length and that many value bytes, and each known type fills one field of the message. Three
 * locals gathered in that loop (the group id, the alert sound index and the alert info JSON) carry
 * over into a second phase, which builds playback JSON from DeviceInfo templates. Only plain
 * messages (type 1, state 0), voice records (type 2, state 0) and alerts (type 15, state 3)
 * produce a result. A truncated buffer, any other combination or an exception in the second phase
 * yields null.
 */
package com.jalsatec.alarm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallania.application.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.zallania.jalsatec.utils.SortUtils;
import model.AlertMessage;
import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {
	static final String TAG = "MessageUtils";
	/**
	 * 解析透过底层返回的"推播讯息明细"
	 *
	 * @param packsec - SD6接收的讯息用户资料内容byte数量
	 * @param packbuf - SD6接收的讯息用户资料内容
	 */
	public static AlertMessage parseMessage(int packsec, byte[] packbuf) {
		// A non-positive byte count skips all parsing and falls through to the final null. The
		// usable length is clamped to the array, so a count larger than the buffer never reads
		// past it, and bytes beyond the count are ignored.
		if (packsec > 0) {
			int limit = Math.min(packsec, packbuf.length);
			// The two-byte block count must fit, so a buffer with one usable byte returns null.
			if (limit < 2) {
				return null;
			}
			AlertMessage currentMessage = new AlertMessage();

			// ......讯息块的数量(Unsigned Short -> 2Byte)
			byte[] moreMessageByte = new byte[2];
			System.arraycopy(packbuf, 0, moreMessageByte, 0, 2);
			int totalINTEGER = ByteUtils.readUnsignedShort(moreMessageByte, 0);
			// currentPlace is the read cursor, and each block moves it by 3 header bytes plus its
			// length. Example: the count bytes followed by one block of type 3 and length 2 end at
			// offset 2 + 3 + 2 = 7.
			int currentPlace = 2;
			String extMessageJson = "";
			long groupId = 0;
			int alertSoundType = 0;
			// ......如果有一个以上的讯息块.......
			if (totalINTEGER > 0) {
				// A count of zero leaves every field at its default and goes straight to the
				// second phase.
				for (int j = 0; j < totalINTEGER; j++) {
					// Each block header needs 3 bytes. With limit 7 and currentPlace 5 the test 8
					// > 7 holds, so the message is rejected instead of reading a partial header.
					if (currentPlace + 3 > limit) {
						return null;
					}
					// ......Type
					byte[] typeByte = new byte[1];
					System.arraycopy(packbuf, currentPlace, typeByte, 0, 1);
					byte type = typeByte[0];
					currentPlace = currentPlace + 1;

					// ......Length
					byte[] lengthByte = new byte[2];
					System.arraycopy(packbuf, currentPlace, lengthByte, 0, 2);
					currentPlace = currentPlace + 2;
					int length = ByteUtils.readUnsignedShort(lengthByte, 0);
					// The value must fit in what remains. With limit 7 and currentPlace 5, length
					// 2 passes (2 > 2 is false) and length 3 returns null. Because it is read as
					// unsigned, the length ranges from 0 to 65535 and is never negative.
					if (length > limit - currentPlace) {
						return null;
					}

					// ......Value
					byte[] valueByte = new byte[length];
					System.arraycopy(packbuf, currentPlace, valueByte, 0, length);
					currentPlace = currentPlace + length;

					// Zero-length blocks and unknown types are skipped after the cursor has moved
					// past them. A repeated type overwrites the value set by the earlier block.
					if (length > 0) {
						switch (type) {
							case 1:// = 0x01 - MESSAGE_GROUPID_TYPE
								// groupId is also kept as a local, because the fast alert and
								// broadcast name lists in the second phase compare group ids
								// against it.
								groupId = ByteUtils.bytesToLong(valueByte, 0);
								Logger.log("jdoe","revMessage groupId="+groupId);
								currentMessage.setGroupId(groupId);
								break;
							case 2:// = 0x02 - message type
								// Only the first value byte becomes the message type; any further
								// bytes are ignored.
								currentMessage.setMessageType(valueByte[0]);
								break;
							case 3:// = 0x03 - MESSAGE_CONTENT_TYPE
								String revMessage = ByteUtils.readString(valueByte, 0, length);
								currentMessage.setContent(revMessage);
								Logger.log("parseRevMessage", "revMessage content:" + revMessage);
								break;
							case 5:// = 0x05 - MESSAGE_STATECODE_TYPE - 推播讯息类别
							    byte stateCode = valueByte[0];
                                Logger.log("jdoe","msgHandler328 stateCode="+stateCode);
								currentMessage.setStateCode(stateCode);
								break;
							case 14:// = 0x0E - MESSAGE_ADDITIONAL_TYPE - 推播讯息的FastAlert通知
								currentMessage.setFastAlert(ByteUtils.readString(valueByte, 0, length));
								break;
							case 16:// = 0x10 - MESSAGE_ALERTID_TYPE 危机ID
								long revAlertId = 0;
								// If the conversion throws, the alert id keeps its previous value
								// and parsing goes on with the next block.
								try {
									revAlertId = ByteUtils.bytesToLong(valueByte);
									currentMessage.setAlertId(revAlertId);
								} catch (Exception e) {
								}
								break;
							case 22:// = 0x16 - MESSAGE_SENDERNAME_TYPE - 发送者姓名
                                String senderName = ByteUtils.readString(valueByte, 0, length);
                                Logger.log("jdoe","senderName1111="+senderName);
								currentMessage.setSenderName(senderName);
								break;
							case 23:// = 0x17 - MESSAGE_SENDERSHORTNUMBER_TYPE - 发送者ShortNumber
								long shortNumber = ByteUtils.readInt(valueByte, 0);
								DebugLog.log(TAG, "senderShortNum");
								currentMessage.setSenderShortNum(shortNumber);
								break;
							case 24:// = 0x18
								try {
									String revHeadStr = new String(valueByte).toString().trim();
									if (revHeadStr != null && !revHeadStr.equals("")) {
									}
								} catch (Exception ex) {

								}
								break;
							case 50:// = 0x32 - MESSAGE_NOTICEID_TYPE 告示板ID
								long noticId = ByteUtils.bytesToLong(valueByte);
								Logger.log("jdoe","noticeId="+noticId);
								currentMessage.setNoticeId(noticId);
								break;
							case 51:// = 0x33 - MESSAGE_LANGUAGE_FILE_TYPE - 多语系档案
								String mResponseStr = ByteUtils.readString(valueByte, 0, length);
								// The download parameter is appended as-is to whatever text the
								// block holds.
								mResponseStr = mResponseStr + "&c=download";
								currentMessage.setLanguageFileUrl(mResponseStr);
								break;
							case 53:// = 0x35 - MESSAGE_BULLETIN_TIMESTAMP_TYPE - 任务板时间戳记
								long timestamp = ByteUtils.bytesToLong(valueByte, 0);
								currentMessage.setBulletinTimestamp(timestamp);

								break;
							case 58:// = 0x3A - MESSAGE_JSONINFO_TYPE
								// 广播警报
								String broadcastAlertJsonInfo = new String(valueByte).toString();
								currentMessage.setBroadcastAlertJson(broadcastAlertJsonInfo);

								Logger.log("MessageUtils","broadcastAlertJsonInfo=" + broadcastAlertJsonInfo);
								break;
							case 60:
								// A value that is not JSON, or that lacks group_name, prints the
								// error and leaves the sender group name unchanged.
								try {
									JSONObject senderInfo = new JSONObject(
											new String(valueByte).toString());
									String senderGroupName = senderInfo
											.getString("group_name");
									currentMessage.setSenderGroupName(senderGroupName);
								} catch (JSONException e) {
									e.printStackTrace();
								}

								break;
							case 61:
								String uuid = new String(valueByte).trim();
								currentMessage.setUuid(uuid);
                                Logger.log("jdoe","message uuid="+uuid);
								break;
							case 62:
								String revGPSInfo = new String(valueByte).trim();
								currentMessage.setGpsInfo(revGPSInfo);
								break;
							case 63:// = 0x3F - MESSAGE_SOUNDURL_TYPE
								String soundUrl = new String(valueByte);
								currentMessage.setSoundUrl(soundUrl);
								break;
							case 65:// = 0x41 - MESSAGE_SYNTHESIZETYPE_TYPE
								try {
									// The byte widens with sign extension, so a value byte of 0xFF
									// gives -1.
									int synthesizeType = valueByte[0];
									currentMessage.setSynthesizeType(synthesizeType);

								} catch (Exception ex) {
									ex.printStackTrace();
								}

								break;
							case 66:// = 0x42 - alert sound settings (JSON)
								try {
									String mTextResponseStr = new String(valueByte).trim();
									Logger.log(TAG,"AlertSoundJSON=" + mTextResponseStr);
									JSONObject mAlertSoundJSON = new JSONObject(mTextResponseStr);
									// When the key is present, its value is stored in
									// alertSoundType even if it is outside the SOUND_FILES range;
									// only an in-range index picks a built-in sound name. The
									// second phase later checks this local to decide whether fast
									// alert groups may choose the sound.
									if (mAlertSoundJSON.has("alert_sound_type")) {
										alertSoundType = mAlertSoundJSON.getInt("alert_sound_type");
										if (alertSoundType >= 0 && alertSoundType < DeviceInfo.SOUND_FILES.length) {
											String mAlertSoundName = DeviceInfo.SOUND_FILES[alertSoundType];

											Logger.log("TAG","alertSoundName=" + mAlertSoundName);
											currentMessage.setAlertSoundName(mAlertSoundName);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Second, independent parse of the same JSON. When
								// custom_alert_sound_type and all of its keys are present, the
								// sound URL replaces any built-in name chosen above. When any of
								// them is missing, the exception is swallowed and the earlier
								// result stands.
								try {
									//Update if detect Custom Alert Sound
									String mCustomSoundTypeJsonStr = new String(valueByte).trim();
									JSONObject mCustomSoundType = new JSONObject(mCustomSoundTypeJsonStr);
									JSONObject mCustomSoundTypeJSON = mCustomSoundType.getJSONObject("custom_alert_sound_type");
									String mAlertSoundName = mCustomSoundTypeJSON.getString("sound_name");
									String mVipId = mCustomSoundTypeJSON.getString("vip_id");
									SharedPreferences mPreferences = MyApplication.getInstance().getSharedPreferences("ALERT_SOUND" + mVipId, Context.MODE_PRIVATE);
									String mAlertSoundUrl = mCustomSoundTypeJSON.getString("alert_sound_url");
									long mSoundTimestamp = mCustomSoundTypeJSON.getLong("sound_timestamp");
									long mCachedSoundTimestamp = mPreferences.getLong(mAlertSoundUrl, 0L);

									//Update AlertSoundName to Customized Sound
									currentMessage.setAlertSoundName(mAlertSoundUrl);
									Logger.log("TAG","alertSoundName=" + mAlertSoundUrl);
								} catch (Exception ex) {
									ex.printStackTrace();
								}

								break;
							case 71:// = 0x47 - 其他扩充栏位(Json)
								// Json String Type
								currentMessage.setExtraInfoJson(new String(valueByte).trim());
								break;
							case 80:// = 0x50 - MESSAGE_ALERT_INFO_TYPE
								// Kept in a local as well, since a non-empty value here changes
								// the message type after the loop.
								extMessageJson = new String(valueByte).toString();
								currentMessage.setAlertInfoJson(extMessageJson);
								break;
						}
					}
				}
			}
			// Any exception from here on, including malformed JSON on the escalation path, lands
			// in the catch below and the method returns null.
			try {
				DebugLog.log(TAG, "extMessageJson=" + extMessageJson + " msgType="
						+ currentMessage.getMessageType() + " getStateCode="
						+ currentMessage.getStateCode());
				// Alert info other than blank or "{}" sets type 112, which none of the branches
				// below accept, so such a message returns null.
				if (!extMessageJson.trim().equals("")
						&& !extMessageJson.trim().equals("{}")) {
					currentMessage.setMessageType(112);
				}
				// Plain text message: the playback JSON holds the shared message sound, the
				// template filled with sender and content, and the local receive time in
				// milliseconds.
				if (currentMessage.getMessageType() == 1
						&& currentMessage.getStateCode() == 0) {
					JSONObject obj = new JSONObject();
					JSONArray message_sound_json = new JSONArray(
							DeviceInfo.MESSAGE_SOUND_JSON);
					obj.put("sound", message_sound_json);
					String message_template = DeviceInfo.MESSAGE_TEMPLATE
							.replace("{sender_name}",
									currentMessage.getSenderName())
							.replace(
									"{message_content}",
									currentMessage.getContent());
					obj.put("display", message_template);
					obj.put("revLocalTime", System.currentTimeMillis());
					currentMessage.setPlaybackJson(obj.toString());
					return currentMessage;
				} else if (currentMessage.getMessageType() == 2
						&& currentMessage.getStateCode() == 0) {
					// Voice record: built like the text case, except the display template takes
					// only the sender name and a one-element content array carries the file URL
					// and file name.
					JSONObject obj = new JSONObject();
					JSONArray message_sound_json = new JSONArray(
							DeviceInfo.MESSAGE_SOUND_JSON);
					obj.put("sound", message_sound_json);
					String message_template = DeviceInfo.VOICE_RECORD_TEMPLATE
							.replace("{sender_name}",
									currentMessage.getSenderName());
					obj.put("display", message_template);
					JSONArray contentArr = new JSONArray();
					JSONObject contentObj = new JSONObject();
					contentObj.put("url",
							currentMessage.getFileUrl());
					contentObj.put("fileName",
							currentMessage.getFileName());
					contentArr.put(contentObj);
					obj.put("content", contentArr);
					obj.put("revLocalTime", System.currentTimeMillis());
					currentMessage.setPlaybackJson(obj.toString());
					return currentMessage;
				} else if (currentMessage.getMessageType() == 15
						&& currentMessage.getStateCode() == 3) {

					// For the notice id, fast alert data takes priority over broadcast alert data.
					// Either one replaces any id read from a notice id block.
					if (!currentMessage.getFastAlert().equals("")) {// fastAlert
						try {
							String fastAlert = currentMessage.getFastAlert();
							JSONObject fastAlertobj = new JSONObject(
									fastAlert);
							long fast_alert_id = fastAlertobj
									.getLong("fast_alert_id");
							currentMessage.setNoticeId(fast_alert_id);

							// Groups may choose the sound only when no alert sound block set a
							// type, or it set type 0.
							if (alertSoundType == 0) {
								JSONArray fast_alert_group_list = fastAlertobj.getJSONArray("fast_alert_group_list");
								for (int i = 0; i < fast_alert_group_list.length(); i++) {
									// The default of 4 means a group whose sound object lacks
									// alert_sound_type is not treated as type 0, so the walk stops
									// at that group.
									int mAlertSoundType = 4;
									JSONObject fastAlert_group_Obj = fast_alert_group_list.getJSONObject(i);
									JSONObject alert_sound_obj = null;
									// A group without alert_sound_obj throws here and is skipped,
									// because the catch sits inside the loop.
									try {
										alert_sound_obj = fastAlert_group_Obj.getJSONObject("alert_sound_obj");
										if (alert_sound_obj.has("alert_sound_type")) {
											mAlertSoundType = alert_sound_obj.getInt("alert_sound_type");

											if (mAlertSoundType >= 0 && mAlertSoundType < DeviceInfo.SOUND_FILES.length) {
												String alertSoundName = DeviceInfo.SOUND_FILES[mAlertSoundType];
												Logger.log("TAG","alertSoundName="
																+ alertSoundName);
												currentMessage.setAlertSoundName(alertSoundName);
											}
										}
										// A custom sound overrides any built-in name set just
										// above and ends the walk.
										if (alert_sound_obj.has("custom_alert_sound_type")) {
											JSONObject mAlertSoundObj = alert_sound_obj.getJSONObject("custom_alert_sound_type");
											String mAlertSoundName = mAlertSoundObj.getString("sound_name");
											String mAlertSoundUrl = mAlertSoundObj.getString("alert_sound_url");
											currentMessage.setAlertSoundName(mAlertSoundUrl);
											break;
										}
										// Type 0 has already set the SOUND_FILES[0] name but lets
										// a later group override it. If every group is type 0,
										// that name remains.
										if (mAlertSoundType == 0)
											continue;
										// the first group with a sound other than type 0 decides
										break;
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						} catch (Exception ex) {
							// the display data is still built from what was read so far
						}
					} else if (!currentMessage.getBroadcastAlertJson().equals("")) {// broadcast alert
						try {
							String broadcastAlertJsonInfo = currentMessage
									.getBroadcastAlertJson();
							JSONObject broadcastAlertObj = new JSONObject(
									broadcastAlertJsonInfo);

							// The broadcast alert's alert_id becomes the notice id; a parse
							// failure leaves the previous value in place.
							currentMessage.setNoticeId(
									broadcastAlertObj
											.getLong("alert_id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					JSONObject obj = new JSONObject();
					// The building name for the talk and display text comes from the first branch
					// whose JSON is present: escalation, then fast alert, then broadcast.
					String broadcastGroupName = "";

					// The escalation JSON is also copied whole into the playback object.
					if (!currentMessage.getEscalationJson().equals("")) {// Escalation
						String escalation = currentMessage.getEscalationJson();
						JSONObject escalationObj = new JSONObject(
								escalation);
						obj.put("escalationGroups", escalationObj);

						if (escalationObj.has("escalation_groups")) {
							JSONArray escalationGroups = escalationObj
									.getJSONArray("escalation_groups");
							// The message's own group goes in first, and escalation groups with
							// that same id are skipped, so it appears only once before sorting.
							List<String> groupNameList = new ArrayList<String>();
							groupNameList
									.add(currentMessage.getGroupName());
							for (int i = 0; i < escalationGroups
									.length(); i++) {
								JSONObject escalationGroupsObj = escalationGroups
										.getJSONObject(i);
								String group_name = escalationGroupsObj
										.getString("group_name");
								long group_id = escalationGroupsObj
										.getLong("group_id");
								if (group_id != currentMessage
										.getGroupId()) {
									groupNameList.add(group_name);
								}
							}
							// Sort List
							try {
								Collections.sort(groupNameList, SortUtils.stringNameSort);
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							// Names are joined with ", ": a sorted list A, B, C gives "A, B, C",
							// and a single name stands alone.
							broadcastGroupName = "";
							for (String groupName : groupNameList) {
								if (broadcastGroupName.equals(""))
									broadcastGroupName = groupName;
								else
									broadcastGroupName = broadcastGroupName
											+ ", " + groupName;
							}
						}

					} else if (!currentMessage.getFastAlert()
							.equals("")) {// fastAlert
						try {
							JSONObject obj_2 = new JSONObject(
									currentMessage.getFastAlert());
							JSONArray fast_alert_group_list = obj_2
									.getJSONArray("fast_alert_group_list");
							// An empty group list leaves the name blank, so the fallback below
							// applies.
							if (fast_alert_group_list.length() > 0) {
								List<String> groupNameList = new ArrayList<String>();
								for (int i = 0; i < fast_alert_group_list
										.length(); i++) {
									JSONObject fast_alert_group_list_Obj = fast_alert_group_list
											.getJSONObject(i);
									String group_name = fast_alert_group_list_Obj
											.getString("group_name");
									long alert_id = fast_alert_group_list_Obj
											.getLong("alert_id");
									long group_id = fast_alert_group_list_Obj
											.getLong("group_id");
									// The message's own group name is not pre-added here. A group
									// is listed if its id, as a decimal string, is a key in the
									// settings cache or equals the id from the group id block.
									if (null != DeviceInfo.settingsCache.get(group_id+"")
											|| group_id == groupId) {
										groupNameList.add(group_name);
									}
								}
								// Sort List
								try {
									Collections.sort(groupNameList, SortUtils.stringNameSort);
								} catch (Exception ex) {
									ex.printStackTrace();
								}

								broadcastGroupName = "";
								for (String groupName : groupNameList) {
									if (broadcastGroupName.equals(""))
										broadcastGroupName = groupName;
									else
										broadcastGroupName = broadcastGroupName
												+ ", " + groupName;
								}
							}
						} catch (Exception ex) {
							// falls back to the message's own group name below
						}
					} else if (!currentMessage.getBroadcastAlertJson().equals("")) {// Broadcast
						try {
							JSONObject obj_3 = new JSONObject(
									currentMessage.getBroadcastAlertJson());
							// The name is reset before parsing, so any failure in this branch,
							// including the sort, leaves it empty and triggers the fallback.
							broadcastGroupName = "";
							JSONArray alertScopeArr = obj_3
									.getJSONArray("alert_scope");
							List<String> groupNameList = new ArrayList<String>();
							// The own group name comes first, then scope groups that are in the
							// settings cache and differ from the group id block's id.
							groupNameList
									.add(currentMessage.getGroupName());
							Logger.log("MessageUtils","broadcast groupname="
											+ currentMessage.getGroupName());
							for (int i = 0; i < alertScopeArr.length(); i++) {
								JSONObject alertScopeObj = alertScopeArr
										.getJSONObject(i);
								String group_name = alertScopeObj
										.getString("group_name");
								long group_id = alertScopeObj
										.getLong("group_id");
								if (null != DeviceInfo.settingsCache.get(group_id+"")
										&& groupId != group_id) {
									groupNameList.add(group_name);
								}
							}
							// Sort List
							Collections.sort(groupNameList, SortUtils.stringNameSort);

							broadcastGroupName = "";
							for (String groupName : groupNameList) {
								if (broadcastGroupName.equals(""))
									broadcastGroupName = groupName;
								else
									broadcastGroupName = broadcastGroupName
											+ ", " + groupName;
							}
						} catch (Exception ex) {
							// falls back to the message's own group name below
						}
					}
					// When no branch produced a name, the message's own group name is used.
					if (broadcastGroupName.equals("")) {
						broadcastGroupName = currentMessage.getGroupName();
					}
					// The action list is parsed fresh from the template on each call, so the edits
					// below apply only to this message's copy.
					JSONArray soundJsonArray = new JSONArray(
							DeviceInfo.ALERT_ACTIONS_JSON);
					for (int i = 0; i < soundJsonArray.length(); i++) {
						try {
							JSONObject soundJson = soundJsonArray.getJSONObject(i);
							String action = soundJson.getString("action");
							// A sound action gets the chosen sound name or URL only if it already
							// has a soundUrl key. A JSON error in one action is logged, and the
							// remaining actions are still processed.
							if (action.equals("sound")) {
								if (soundJson.has("soundUrl")) {
									soundJson.remove("soundUrl");
									soundJson.put("soundUrl",currentMessage.getAlertSoundName() );
								}

							} else if (action.equals("talk")) {
								if (soundJson.has("text")) {
									// alert_type
									String talkText = soundJson.getString("text");
									talkText = talkText.replace("{alert_type}", currentMessage.getAlertType());
									// sender_name
									talkText = talkText.replace("{sender_name}", currentMessage.getSenderName());
									// building_name
									talkText = talkText.replace("{building_name}", broadcastGroupName);

									soundJson.remove("text");
									// When the chosen sound is the first entry of SOUND_FILES, the
									// spoken text is blanked instead of filled.
									if (DeviceInfo.SOUND_FILES[0].equals(currentMessage.getAlertSoundName())) {
										soundJson.put("text", "");
									} else {
										soundJson.put("text", talkText);
									}
								}

							}
						} catch (JSONException e) {
							Logger.log(TAG, "soundJsonArray error=" + e.toString());
							e.printStackTrace();
						}
					}
					Logger.log(TAG, "soundJsonArray=" + soundJsonArray.toString());

					obj.put("sound", soundJsonArray);

					String display = DeviceInfo.ALERT_TEXT_TEMPLATE;
					display = display.replace("{alert_type}", currentMessage.getAlertType());
					// A blank alert information removes the placeholder together with its leading
					// space and trailing comma. This has an effect only if the template contains
					// exactly " {alert_information},".
					if (!currentMessage.getAlertInformation().equals("")) {
						display = display.replace("{alert_information}", currentMessage.getAlertInformation());
					} else {
						display = display.replace(" {alert_information},", "");
					}
					display = display.replace("{building_name}", broadcastGroupName);
					display = display.replace("{sender_name}", currentMessage.getSenderName());

					obj.put("display", display);
					// The raw fast alert JSON is passed along inside the playback object.
					if (!currentMessage.getFastAlert().equals("")) {
						obj.put("fastAlert", currentMessage.getFastAlert());
					}
					obj.put("revLocalTime", System.currentTimeMillis());

					currentMessage.setPlaybackJson(obj.toString());

					return currentMessage;
				}
			} catch (Exception ex) {
				// The logging is guarded on its own, so a failure while printing the buffer cannot
				// escape; the method then returns null.
				try {
					DebugLog.log(TAG, "error=" + ex.toString() + "data=" + Arrays.toString(packbuf));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Reached for a non-positive byte count, a type and state pair with no branch, or an
		// exception in the second phase.
		return null;
	}
}
