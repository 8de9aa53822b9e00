package com.zallania.jalsatec.handler;
import android.content.Context;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.db.MultiDeviceMsgDao;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.android.mobile_emergency.app.entity.TimeRecord;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.myservice.SeeLocationActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.JNIMsgProxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public class NoticeSender {
	private static final String TAG = "BadgeUtil";
	private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

	/**
	 * Each alert is first recorded locally as a TimeRecord with status 6, whose update time is the
	 * alert's last-modified value and whose create time is the state. This happens even offline.
	 * Returns 0 when offline or when sending throws.
	 */
	public static int setAlertsReadState(List<SortableEntry> alertList, int state) {
		int result = 0;
		try {
			for (int i = 0; i < alertList.size(); i++) {
				SortableEntry a = alertList.get(i);
				TimeRecord t = new TimeRecord();
				t.setUpdateTime(a.getLastModified());
				t.setStatus(6);
				t.setCreateTime(state);
				MultiDeviceMsgDao dao = new MultiDeviceMsgDao();
				dao.insert(t);
			}
		} catch (Exception e) {
		}
		// The offline check comes after the local insert, so the read state is still recorded
		// without a connection.
		if (Constants.isOffline)
			return 0;
		try {
			String jsonData = "";
			try {
				JSONObject json = new JSONObject();
				JSONArray arrayInfo = new JSONArray();
				for (int i = 0; i < alertList.size(); i++) {
					SortableEntry a = alertList.get(i);
					JSONObject jsontemp = new JSONObject();
					// The alert's last-modified value is what goes out as alert_id.
					jsontemp.put("alert_id", a.getLastModified());
					jsontemp.put("alert_state", state);
					arrayInfo.put(jsontemp);
				}
				json.put("alerts", arrayInfo);
				jsonData = json.toString();
				Logger.log("hanmoyu","ORGANIZATION_ALERT_READED_STATE_SET_REQ jsonData="+jsonData);
			} catch (Exception e) {

			}
			byte[] data = jsonData.getBytes();
			result = JniRequestSender.SipRequests.organization_alert_readed_state_set_req(data.length,
					data);
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Reports how far a group was read: count is the position reached and startIndex is where
	 * reading began. Returns 0 when offline or on failure.
	 */
	public static int sendGroupReadProgress(long gid,int count,int startIndex) {
		if (Constants.isOffline)
			return 0;
		int result = 0;
		try {
			JSONObject jsontemp = new JSONObject();
			jsontemp.put("group_id", gid);
			jsontemp.put("read_count", count);  //读到了第几条
			jsontemp.put("read_start_index", startIndex);    //从第几条开始读
			byte[] data = jsontemp.toString().getBytes();
			result = JniRequestSender.SipRequests.proxy_Request_send((short) 0x1407, (short) data.length,
					data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int requestSynchronousData() {
		Logger.log("hanmoyu", "synchronous_data_req");
		// The returned value is also kept in JNIMsgProxy.synchronous_data_req_msg_seq. This
		// request carries no body and skips the offline check.
		return JNIMsgProxy.synchronous_data_req_msg_seq = JniRequestSender.SipRequests.proxy_Request_send(
				(short) 0xFB3, (short) 0x00, null);
	}

	/**
	 * Records the read position locally first, even offline. gtype 1 gives status 7 and any other
	 * value gives status 8, and the later of the two calls is the one that counts.
	 */
	public static int setMessageReadState(long nid, int gtype, long setid) {
		try {
			TimeRecord t = new TimeRecord();
			t.setUpdateTime(setid);
			t.setStatus(6);
			t.setDeadline(nid);
			if (gtype == 1) {
				t.setStatus(7);
			} else {
				t.setStatus(8);
			}
			MultiDeviceMsgDao dao = new MultiDeviceMsgDao();
			dao.insert(t);
		} catch (Exception e) {
		}
		// Returns 0 when offline or when sending throws, otherwise the value returned by the
		// sender.
		if (Constants.isOffline)
			return 0;
		try {
			String jsonData = "";
			try {
				JSONArray arrayInfo = new JSONArray();
				JSONObject jsontemp = new JSONObject();
				// nid goes out as the group id and setid as the id of the last read notice.
				// Exactly one entry is sent.
				jsontemp.put("group_id", nid);
				jsontemp.put("readed_notice_id", setid);
				jsontemp.put("notice_group_type", gtype);
				arrayInfo.put(jsontemp);
				JSONObject json = new JSONObject();
				
				json.put("notices", arrayInfo);
				jsonData = json.toString();
				Logger.log("hanmoyu","ORGANIZATION_MESSAGE_READED_STATE_SET_REQ jsonData="+jsonData);

			} catch (Exception e) {

			}

			byte[] data = jsonData.getBytes();
			int result = JniRequestSender.SipRequests.organization_message_readed_state_set_req(
					data.length, data);
			return result;
		} catch (Exception ex) {
		}
		return 0;
	}
	
	public static int sendIdPairRequest(long sender_id,long receiver_id) {
		if (Constants.isOffline)
			return 0;
		// With softClientType 2 nothing is sent and 0 is returned, the same as offline.
		if(Constants.softClientType == 2)
			return 0;
		byte tlvTag = 1;
		// Layout: 2-byte prefix 0x01, 1-byte tag, 2-byte value length 16, 8-byte sender id, 8-byte
		// receiver id. That gives 2+1+2+8+8 = 21 bytes.
		byte[] idPairArray = new byte[21];
		byte[] tlvValueLength = ByteUtil.shortToByte((short) 16);
		byte[] senderIdArray = ByteUtil.longToByte(sender_id);
		System.arraycopy(ByteUtil.shortToByte((short) 0x01), 0, idPairArray, 0, 2);
		System.arraycopy(new byte[] { tlvTag }, 0, idPairArray, 2, 1);
		System.arraycopy(tlvValueLength, 0, idPairArray, 3, 2);
		System.arraycopy(senderIdArray, 0, idPairArray, 5, 8);

		byte[] receiverIdArray = ByteUtil.longToByte(receiver_id);

		System.arraycopy(receiverIdArray, 0, idPairArray, 13, 8);
		return JniRequestSender.SipRequests.proxy_Request_send((short) 0xC07, (short) idPairArray.length,
				idPairArray);
	}

	public static void updateAlertLocation(final long groupId,final long alertId,final JSONArray jsonarray){
		// Runs on LoginActivity.threadPool, so the database lookup and merge happen off the
		// caller's thread. The screen is reached only through its handler.
		LoginActivity.threadPool.execute(new Runnable() {
            
        	@Override
            public void run() {         
        		                                
        		Logger.log("cg","alert_location_update_info1");
        		
        		MessageDao messageDao = new MessageDao();
        		MessageEntity tempMessage = messageDao.findMessage(groupId,alertId);
        		if(tempMessage!=null){
        			try {
        				Logger.log("cg","alert_location_update_info2");
						String alertLocationJson =  tempMessage.getRemindText();
						JSONObject jsonObject = new JSONObject();
						JSONArray typeJsonArray = new JSONArray(alertLocationJson);
						
						// Incoming entries are merged by position into the stored array. Any entry
						// at an index past the stored array's length is dropped, so this never
						// adds new locations.
						for(int i=0;i<jsonarray.length();i++){
							JSONObject oneJsonObject = jsonarray.getJSONObject(i);
							// latitude, longitude and floor are required. If one is missing, a
							// JSONException skips the whole update, and neither the database nor
							// the screen changes.
							double latitude = oneJsonObject.getDouble("latitude");
							double longitude = oneJsonObject.getDouble("longitude");
							String floor = oneJsonObject.getString("floor");
							
							// When accuracy is absent, 0.0 is written, replacing any earlier
							// stored accuracy.
							double accuracy = 0.0;
							if (oneJsonObject.has("accuracy")) {
								accuracy = oneJsonObject.getDouble("accuracy");
							}
							if(i<typeJsonArray.length()){
								JSONObject typeJsonObject = typeJsonArray.getJSONObject(i);
								typeJsonObject.put("latitude", latitude);
								typeJsonObject.put("longitude", longitude);
								typeJsonObject.put("floor", floor);	
								typeJsonObject.put("accuracy", accuracy);			
								if(oneJsonObject.has("mbtiles_building_scope")){
									typeJsonObject.put("mbtiles_building_scope", oneJsonObject.getJSONArray("mbtiles_building_scope"));
								}
								if (oneJsonObject.has("location_address") && oneJsonObject.getString("location_address") != null) {
									String l_address = oneJsonObject.getString("location_address");	
									typeJsonObject.put("location_address", l_address);
								}					
								if (oneJsonObject.has("group_default_building_name") && oneJsonObject.getString("group_default_building_name") != null) {
									String l_building_name= oneJsonObject.getString("group_default_building_name");		
									typeJsonObject.put("group_default_building_name", l_building_name);
								}
								if (oneJsonObject.has("group_default_address") && oneJsonObject.getString("group_default_address") != null) {
									String l_defult_address = oneJsonObject.getString("group_default_address");		
									typeJsonObject.put("group_default_address", l_defult_address);
								}
								if (oneJsonObject.has("location_update_time")) {
									long l_update_time = oneJsonObject.getLong("location_update_time");
									typeJsonObject.put("location_update_time", l_update_time);
								}
								if (oneJsonObject.has("group_default_location_type")) {
									int l_default_location_type = oneJsonObject.getInt("group_default_location_type");
									typeJsonObject.put("group_default_location_type", l_default_location_type);
								}
							}
						}
						
						jsonObject.put("alert_location_type", tempMessage.getAlertLocationType());
						try {
							jsonObject.put("alert_location_infos", typeJsonArray);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						String updateJSON = jsonObject.toString();	
						// The open location screen is only notified when it shows this alert, it
						// is the current context and the chat's group matches. Otherwise only the
						// database is updated.
						if(SeeLocationActivity.alertId==alertId){
							Context context = Constants.mContext;
							if(context!=null){
								if(context instanceof SeeLocationActivity){
									GroupEntity currentGroup = ChatActivity.currentGroup2;
									if(currentGroup!=null){
										if(currentGroup.getGroupId()==groupId){
												Message locationMessage = new Message();
												// what=2 with the "locationJson" key carries only
												// the merged array, while the database gets the
												// wrapping object with alert_location_type.
												locationMessage.what=2;
												Logger.log(TAG, "SeeLocationActivity updateJSON="+typeJsonArray.toString());
												locationMessage.getData().putString("locationJson", typeJsonArray.toString());
												SeeLocationActivity.locationHandler.sendMessage(locationMessage);
										}
									}
								}
							}
						}		     						
						messageDao.updateLocationJson(groupId,alertId,updateJSON);
						return;

					} catch (JSONException e) {
						Logger.log("cg","alert_location_update_info4="+e.toString());
						e.printStackTrace();
					}
        			
        		}else{
        			Logger.log("cg","alert_location_update_info5");
        			if(SeeLocationActivity.alertId==alertId){
        				if(Constants.mContext!=null && SeeLocationActivity.lastRefreshTime2!=0){
							if(Constants.mContext instanceof SeeLocationActivity){
								GroupEntity currentGroup = ChatActivity.currentGroup2;
								if(currentGroup!=null){
									if(currentGroup.getGroupId()==groupId){
										// No stored message matches alertId, so the message keyed
										// by SeeLocationActivity.lastRefreshTime2 is used as the
										// base instead. The merged result is still written under
										// alertId below.
										MessageEntity tempMessage2 = messageDao.findMessage(groupId,SeeLocationActivity.lastRefreshTime2);
										if (tempMessage2!=null) {
											try {
												Logger.log("cg","alert_location_update_info2");
												String alertLocationJson =  tempMessage2.getRemindText();
												JSONObject jsonObject = new JSONObject();
												JSONArray typeJsonArray = new JSONArray(alertLocationJson);
												
												for(int i=0;i<jsonarray.length();i++){
													JSONObject oneJsonObject = jsonarray.getJSONObject(i);
													double latitude = oneJsonObject.getDouble("latitude");
													double longitude = oneJsonObject.getDouble("longitude");
													String floor = oneJsonObject.getString("floor");
													
													double accuracy = 0.0;
													if (oneJsonObject.has("accuracy")) {
														accuracy = oneJsonObject.getDouble("accuracy");
													}
													if(i<typeJsonArray.length()){
														JSONObject typeJsonObject = typeJsonArray.getJSONObject(i);
														typeJsonObject.put("latitude", latitude);
														typeJsonObject.put("longitude", longitude);
														typeJsonObject.put("floor", floor);	
														typeJsonObject.put("accuracy", accuracy);
														if(oneJsonObject.has("mbtiles_building_scope")){
															typeJsonObject.put("mbtiles_building_scope", oneJsonObject.getJSONArray("mbtiles_building_scope"));
														}														
														if (oneJsonObject.has("location_address") && oneJsonObject.getString("location_address") != null) {
															String l_address = oneJsonObject.getString("location_address");	
															typeJsonObject.put("location_address", l_address);
														}					
														if (oneJsonObject.has("group_default_building_name") && oneJsonObject.getString("group_default_building_name") != null) {
															String l_building_name= oneJsonObject.getString("group_default_building_name");		
															typeJsonObject.put("group_default_building_name", l_building_name);
														}
														if (oneJsonObject.has("group_default_address") && oneJsonObject.getString("group_default_address") != null) {
															String l_defult_address = oneJsonObject.getString("group_default_address");		
															typeJsonObject.put("group_default_address", l_defult_address);
														}

														if (oneJsonObject.has("location_update_time")) {
															long l_update_time = oneJsonObject.getLong("location_update_time");
															typeJsonObject.put("location_update_time", l_update_time);
														}
														if (oneJsonObject.has("group_default_location_type")) {
															int l_default_location_type = oneJsonObject.getInt("group_default_location_type");
															typeJsonObject.put("group_default_location_type", l_default_location_type);
														}
													}
												}
												
												jsonObject.put("alert_location_type", tempMessage2.getAlertLocationType());
												try {
													jsonObject.put("alert_location_infos", typeJsonArray);
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
												String updateJSON = jsonObject.toString();	
								
												if(SeeLocationActivity.alertId==alertId){
													Context context = Constants.mContext;
													if(context!=null){
														if(context instanceof SeeLocationActivity){
															GroupEntity group = ChatActivity.currentGroup2;
															if(group!=null){
																if(group.getGroupId()==groupId){
																		Message locationMessage = new Message();
																		locationMessage.what=2;
																		locationMessage.getData().putString("locationJson", typeJsonArray.toString());
																		Logger.log(TAG, "SeeLocationActivity updateJSON="+typeJsonArray.toString());
																		SeeLocationActivity.locationHandler.sendMessage(locationMessage);
																}
															}
														}
													}
												}		     								
												messageDao.updateLocationJson(groupId,alertId,updateJSON);
												return;

											} catch (JSONException e) {
												Logger.log("cg","alert_location_update_info4="+e.toString());
												e.printStackTrace();
											}
											
										}else{
											if(SeeLocationActivity.alertId==alertId){
												Context context = Constants.mContext;
												if(context!=null){
													if(context instanceof SeeLocationActivity){
														GroupEntity group = ChatActivity.currentGroup2;
														if(group!=null){
															if(group.getGroupId()==groupId){
																ConcurrentHashMap<String, Alert> labelsMap2 = MainActivity.alertsByGroup.get(""+groupId);
																if (labelsMap2!=null) {
																	Alert a2 = labelsMap2.get(""+alertId);						
																	if (a2!=null) {
																		String alertLocationJson = "";
																		Logger.log("cg","alert_location_update_info test1");
																		  try {
																			alertLocationJson = a2.getReference();
																			Logger.log("cg","alert_location_update_info test2 alertLocationJson="+alertLocationJson);
																				  if(SeeLocationActivity.alertId==alertId){
																					Context innerContext = Constants.mContext;
											      										if(innerContext!=null){
											      											if(innerContext instanceof SeeLocationActivity){
											      												GroupEntity innerGroup = ChatActivity.currentGroup2;
											      												if(innerGroup!=null){
											      													if(innerGroup.getGroupId()==groupId){
											      														Logger.log("cg","alert_location_update_info test2");
											      															Message locationMessage = new Message();
											      															locationMessage.what=2;
											      															Logger.log(TAG, "SeeLocationActivity updateJSON2="+alertLocationJson.toString());
											      															locationMessage.getData().putString("locationJson", alertLocationJson);
											      															SeeLocationActivity.locationHandler.sendMessage(locationMessage);
											      													}
											      												}
											      											}
											      										}
												    					  }
			      				  
																		  } catch (Exception e) {
			      				  
																			  e.printStackTrace();
																		  }
																	}
																}
															}
														}
													}
												}
												
											}
											
										}
										// This return keeps the fallback at the end of run() from
										// firing a second time once this branch has handled the
										// open screen.
										return;
									}
									
								}
								
							}    								
        					    								
        				}
        			}
        			// Last resort when no stored message could be merged. The raw reference string
        			// of the cached Alert is pushed to the screen unchanged, and nothing is
        			// written to the database.
        			if(SeeLocationActivity.alertId==alertId){
      					Context context = Constants.mContext;
      					if(context!=null){
      						if(context instanceof SeeLocationActivity){
      							GroupEntity currentGroup = ChatActivity.currentGroup2;
      							if(currentGroup!=null){
      								if(currentGroup.getGroupId()==groupId){
      									// alertsByGroup is keyed by the decimal string of the
      									// group id, and each inner map by the decimal string of
      									// the alert id.
      									ConcurrentHashMap<String, Alert> labelsMap = MainActivity.alertsByGroup.get(""+groupId);
      									if (labelsMap!=null) {
											Alert a = labelsMap.get(""+alertId);
											if (a!=null) {
												String alertLocationJson = "";
												Logger.log("cg","alert_location_update_info test1");
												  try {
													alertLocationJson = a.getReference();
													Logger.log("cg","alert_location_update_info test2 alertLocationJson="+alertLocationJson);
														  if(SeeLocationActivity.alertId==alertId){
															Context innerContext = Constants.mContext;
				      										if(innerContext!=null){
				      											if(innerContext instanceof SeeLocationActivity){
				      												GroupEntity innerGroup = ChatActivity.currentGroup2;
				      												if(innerGroup!=null){
				      													if(innerGroup.getGroupId()==groupId){
				      														Logger.log("cg","alert_location_update_info test2");
				      															Message locationMessage = new Message();
				      															locationMessage.what=2;
				      															Logger.log(TAG, "SeeLocationActivity updateJSON2="+alertLocationJson.toString());
				      															locationMessage.getData().putString("locationJson", alertLocationJson);
				      															SeeLocationActivity.locationHandler.sendMessage(locationMessage);
				      													}
				      												}
				      											}
				      										}
					    					  }
	      				  
												  } catch (Exception e) {
	      				  
													  e.printStackTrace();
												  }
												
											}
										}
      										       									
      								}
      							}
      								
      						}
      					}    								
        					    								
        			}
        		}        		
            }
        });			  	
	}

	public static int sendAccountAliasSet(byte[] accountAlias,byte aliasType) {
		if (Constants.isOffline)
			return 0;
		int accountAliasLen = accountAlias.length;
		// Layout: 2-byte prefix 0x02, then tag 1 with a 2-byte length and the alias bytes, then
		// tag 2 with 2 more bytes and a 1-byte value. A 10-byte alias gives 5 + 10 + 4 = 19 bytes.
		int tlvLen = 5 + accountAliasLen + 4;
		byte[] data = new byte[tlvLen];
		System.arraycopy(ByteUtil.shortToByte((short) 02), 0, data, 0, 2);
		byte tlvType = (byte) 1;
		byte[] tlvValueLength = ByteUtil.shortToByte((short) accountAliasLen);
		System.arraycopy(new byte[] { tlvType }, 0, data, 2, 1);
		System.arraycopy(tlvValueLength, 0, data, 2 + 1, 2);
		System.arraycopy(accountAlias, 0, data, 2 + 1 + 2, accountAliasLen);
		
	    byte ta_type = 2;
		byte[] ta_length = ByteUtil.shortToByte((short) aliasType);
		byte[] ta_value = new byte[1];
		ta_value[0] = aliasType;
		// The second TLV starts right after the alias, at offset 5 + accountAliasLen.
		System.arraycopy(new byte[] { ta_type }, 0, data, 5+accountAliasLen, 1);
		System.arraycopy(ta_length, 0, data, 5+accountAliasLen+1, 2);
		System.arraycopy(ta_value, 0, data, 5+accountAliasLen+3, 1);
		
		Logger.log("hanmoyu", "ACCOUNT_ALIAS_SET_REQ data.length="+data.length+"accountAliasLen="+accountAliasLen);

		int reqresult = JniRequestSender.SipRequests.proxy_Request_send((short) 0xC0f, (short) data.length, data);
		return reqresult;

	}
	
	/**
	 * Each map entry becomes one notice, with the key as group id and the value as the last read
	 * notice id. An empty map sends an empty "notices" array.
	 */
	public static int setNoticeReadStates(Map<String, Long> group_ids) {
		if (Constants.isOffline)
			return 0;
		try {
			String jsonData = "";
			try {
				JSONArray arrayInfo = new JSONArray();

				for (String key : group_ids.keySet()) {
					JSONObject jsontemp = new JSONObject();
					long setid = group_ids.get(key).longValue();
					// Keys must parse as a long, and values must not be null. Otherwise the
					// exception leaves jsonData empty, and a zero-length body is sent.
					jsontemp.put("group_id", Long.parseLong(key));
					jsontemp.put("readed_notice_id", setid);
					arrayInfo.put(jsontemp);
				}
				JSONObject json = new JSONObject();
				json.put("notices", arrayInfo);
				jsonData = json.toString();
				Logger.log("hanmoyu","ORGANIZATION_MESSAGE_READED_STATE_SET_REQ jsonData="+jsonData);

			} catch (Exception e) {

			}

			byte[] data = jsonData.getBytes();
			int result = JniRequestSender.SipRequests.organization_notice_group_message_get_req(data.length,
					data);
			return result;
		} catch (Exception ex) {
		}
		return 0;
	}

}
