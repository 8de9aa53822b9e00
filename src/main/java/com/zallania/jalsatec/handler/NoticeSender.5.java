package com.zallania.jalsatec.handler;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.PanicReadStateDao;
import com.zallania.android.mobile_emergency.app.entity.PanicReadState;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.SipJni;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeSender {
	private static final String TAG = "BadgeUtil";
	  private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
	
	public static int sendPanicReadedState(String gId,long panic_id,long panic_state
			,boolean insertdb){
		// An unparsable gId leaves the group id at 0. That 0 is then both saved and sent.
		long g_id=0;
		try {
			g_id =Long.parseLong(gId);
		} catch (Exception e) {
		}
		try {
			// Offline, the state is always stored locally, even when insertdb is false. Storage
			// errors are ignored.
			if(insertdb||Constants.isOffline){
				PanicReadState pnr=new PanicReadState();
				pnr.setGroupId(g_id);
				pnr.setPanicId(panic_id);
				pnr.setType(3);
				pnr.setPanicState(panic_state);
				PanicReadStateDao pnrdb =new PanicReadStateDao();
				pnrdb.save(pnr);				
			}
			
		} catch (Exception e) {
		}
		
		// Offline nothing is sent, and 0 is returned.
		if(Constants.isOffline){
			return 0;
		}
		// If building the JSON fails, json stays empty and a zero-length request is sent. The
		// normal payload is {"panics":[{"group_id":..,"panic_id":..,"panic_state":..}]}.
		String json ="";
		try {
			JSONObject obj=new JSONObject();
			obj.put("group_id", g_id);
			obj.put("panic_id", panic_id);
			obj.put("panic_state",panic_state);
			
			JSONArray arry = new JSONArray();
			arry.put(obj);
			
			JSONObject obj2=new JSONObject();
			obj2.put("panics", arry);
			json =obj2.toString();
		} catch (Exception e) {
		}
		// getBytes() uses the platform default charset.
		byte[] bytes =json.getBytes();
		
		Logger.log("jdoe","notice_group_panic_readed_state_set_req="+json);
		return SipJni.msgProxy.proxy_Request_send((short)5059,(short)bytes.length, bytes);
	}	

	public static MessageEntity parseMessage(short length,byte[] value){

		byte message[] =value;
		// Returns null when length is not positive or the buffer cannot hold the 2-byte item
		// count. Beyond that check, length is not used; bounds come from value.length.
		if(length>0&&message!=null&&message.length>=2){
			MessageEntity entity =new MessageEntity();

			byte reserveByte[] =new byte[2];
			System.arraycopy(message, 0,reserveByte,0,2);
			// Item count from the first 2 bytes. Items are read from offset 2.
			int itemCount =ByteUtil.bytesToShort(reserveByte,0);
			int position=2;
			byte stateCode =0;
			String registName="";
			long noticeId =0;
			long groupId =0;
			boolean hasTipInfo =false;
			boolean setContactName = false;
			// tip fields are shared by all tip tags; a failed parse keeps the earlier values
			String tipType = "";
			String tipSenderName = "";
			int logTime = 0;
			long tipIdBytes = 0;

			// each item: tag (1 byte), length (2 bytes), value
			for(int i = 0; i < itemCount; i++)
			{
				// A truncated or malformed buffer ends the loop early and returns a partly filled
				// entity instead of throwing. Items past the first bad one are lost.
				if(message.length - position < 3){
					break;
				}
				byte data_tag[] = new byte[1];
				System.arraycopy(message, position, data_tag, 0, 1);
				position += 1;
				byte TagNumber = data_tag[0];
				byte data_length[] = new byte[2];
				System.arraycopy(message, position, data_length, 0, 2);
				position += 2;
				int dataLength = ByteUtil.bytesToShort(data_length, 0);
				// A negative or oversized length would make the copy below throw, so parsing stops
				// here instead.
				if(dataLength < 0 || dataLength > message.length - position){
					break;
				}
				byte data_value[] = new byte[dataLength];
				System.arraycopy(message, position, data_value, 0, dataLength);
				position += dataLength;
				// Zero-length items are consumed but never applied, so every case below has at
				// least one byte in data_value.
				if(dataLength > 0){

					switch(TagNumber){
					case 1: // group id
						groupId =ByteUtil.bytesToLong(data_value,0);
						Logger.log("jdoe","revMessage groupId="+groupId);
						entity.setGroupId(groupId);
						break;
					case 2:
						entity.setDirection(data_value[0]);
						break;
					case 3: // message content
						String content =ByteUtil.getStringFromByteArray(data_value, 0, dataLength) ;
						entity.setContent(content);
						Logger.log("parseRevMessage","revMessage content:"+content);
						break;
					case 4: // message extra content
						String extra_content=ByteUtil.getStringFromByteArray(data_value, 0, dataLength);		

						entity.setExtraContent(extra_content);		

						break;
					case 5: // message state code
						stateCode =data_value[0];

						Logger.log("jdoe","msgHandler328 stateCode="+stateCode);
						entity.setStateCode(stateCode);
						break;
					case 6: // sender type
						byte senderType =data_value[0];
						Logger.log("jdoe","senderType="+senderType);
						entity.setSenderType(senderType);
						break;
					case 7: // receiver type
						byte revType =data_value[0];
						Logger.log("jdoe","revType="+revType);
						entity.setRevType(revType);
						break;

					case 9: // receiver array
						String receiverStr=null;
						try {

							// Trailing bytes that do not fill a whole 8-byte id are dropped. A
							// 20-byte value yields 2 ids, stored as "a,b".
							int revCount= dataLength/8;
							Logger.log("jdoe","接收者列表  revCount="+revCount);
							for(int j=0;j<revCount;j++){
								byte[] revNumByte =new byte[8];
								System.arraycopy(data_value, j*8,revNumByte,0,8);

								long revNum =ByteUtil.bytesToLong(revNumByte,0);

								if(receiverStr==null){
									receiverStr=revNum+"";
								}									
								else{
									receiverStr=receiverStr+","+revNum;
								}
							}
							Logger.log("jdoe","revStr="+receiverStr);
							if(receiverStr!=null)
							entity.setReceivers(receiverStr);
						} catch (Exception e) {
						}

						break;
					case 10:
						// Tags 10 and 30 both set the receiver count, so the one that comes later
						// in the buffer wins.
						entity.setReceiverCount(ByteUtil.bytesToInt(data_value,0));
						break;
					case 11:
						entity.setResponseCount(ByteUtil.bytesToInt(data_value,0));
						break;
					case 12: // location
					// Values under 16 bytes are ignored, leaving latitude and longitude unset.
					if(data_value.length >= 16)
					{
						byte[] latitudeByte =new byte[8];
						byte[] longitudeByte =new byte[8];
						System.arraycopy(data_value,0,latitudeByte,0,8);
						System.arraycopy(data_value,8,longitudeByte,0,8);
						double latitude =ByteUtil.getDouble(latitudeByte);
						double longitude =ByteUtil.getDouble(longitudeByte);
						entity.setLatitude(latitude);
						entity.setLongitude(longitude);
					}
					break;
					case 13:
						Logger.log("rsmith","Reunification状态改变信息"+data_value);
						entity.setReunificationState(data_value);
						break;
					case 14:
						entity.setReportGroupName(ByteUtil.getStringFromByteArray(data_value, 0, dataLength));
						break;
					case 16: // read status
						try {
							entity.setReadStatus(ByteUtil.byteToLong(data_value));
						} catch (Exception e) {
						}
						break;

					case 19: // tip
					{
						byte[] tipValueBytes =data_value;
						byte tipIdByte[] = new byte[8];
						// The first 8 bytes hold the id, zero-padded when the value is shorter.
						// Any bytes after them are the tip type, so an 8-byte value gives an empty
						// type.
						System.arraycopy(tipValueBytes,0,tipIdByte,0,Math.min(8,tipValueBytes.length));

						if(tipValueBytes.length-8>0){
							byte tipContentByte[] = new byte[tipValueBytes.length-8];
							System.arraycopy(tipValueBytes,8,tipContentByte,0,tipValueBytes.length-8);
							tipType =new String(tipContentByte).trim();
						}else{
							tipType ="";
						}

						tipIdBytes =ByteUtil.bytesToInt(tipIdByte, 0);

						Logger.log("jdoe", "tipType="+tipType+"tipIdBytes="+tipIdBytes);
						entity.setTipId(tipIdBytes) ;
						entity.setTipType(tipType);
						// Only this tag sets hasTipInfo. Tags 20 and 21 do not, so the sender-name
						// copy at the end skips them.
						hasTipInfo =true;
					}
					break;

					case 20: // shared tip
					{
						String comment="";
						try {
							byte[] tipValueBytes =data_value;
							byte tipTypeByte[] = new byte[64];
							byte tipIdByte[] = new byte[8];
							byte senderNameByte[] = new byte[32];
							byte logTimeByte[] = new byte[4];
							byte commentSize[]= new byte[2];

							// Layout: id at 0-7, type at 8-71, sender name at 72-103, log time at
							// 104-107, comment size at 108-109, comment from 110. A short value
							// throws at the first copy that runs past its end. Fields read before
							// that keep their new values, and the rest keep values from an earlier
							// tip tag, since the setters below still run.
							System.arraycopy(tipValueBytes,0,tipIdByte,0,8);
							tipIdBytes =ByteUtil.bytesToInt(tipIdByte, 0);

							System.arraycopy(tipValueBytes,8,tipTypeByte,0,64);
							tipType =new String(tipTypeByte).trim();//类型

							System.arraycopy(tipValueBytes,72,senderNameByte,0,32);
							tipSenderName =new String(senderNameByte).trim();

							System.arraycopy(tipValueBytes,104,logTimeByte,0,4);
							logTime = ByteUtil.bytesToInt(logTimeByte,0);

							System.arraycopy(tipValueBytes,108,commentSize,0,2);
							comment = new String(tipValueBytes,110,ByteUtil.bytesToShort(commentSize,0)).trim();

							Logger.log("jdoe", "tipType1="+tipType+"tipIdBytes="+tipIdBytes+"tipSenderName="+tipSenderName
									+"comment="+comment+"tipSenderTime="+logTime);
						} catch (Exception e) {
						}

						Logger.log("jdoe", "tipType2="+tipType+"tipIdBytes="+tipIdBytes+"tipSenderName="+tipSenderName
								+"comment="+comment+"tipSenderTime="+logTime);

						entity.setTipId(tipIdBytes) ;
						entity.setTipType(tipType);
						entity.setTipSenderName(tipSenderName);
						entity.setTipSenderTime(logTime);
						entity.setTipComment(comment);
					}
					break;

					case 21: // forwarded tip
					{
						String comment="";
						String forwardgroup = "";
						try {
							byte[] tipValueBytes =data_value;
							byte tipTypeByte[] = new byte[64];
							byte tipIdByte[] = new byte[8];
							byte senderNameByte[] = new byte[32];
							byte logTimeByte[] = new byte[4];
							byte commentSize[]= new byte[2];
							byte forwardgroupByte[] = new byte[64];

							System.arraycopy(tipValueBytes,0,tipIdByte,0,8);
							tipIdBytes =ByteUtil.bytesToInt(tipIdByte, 0);

							System.arraycopy(tipValueBytes,8,tipTypeByte,0,64);
							tipType =new String(tipTypeByte).trim();//类型

							System.arraycopy(tipValueBytes,72,senderNameByte,0,32);
							tipSenderName =new String(senderNameByte).trim();
							Logger.log("jdoe","forward tipSenderName="+tipSenderName+"valueBytes="+tipValueBytes+"valueBytes.len="+tipValueBytes.length);

							System.arraycopy(tipValueBytes,104,logTimeByte,0,4);
							logTime = ByteUtil.bytesToInt(logTimeByte,0);
							Logger.log("jdoe", "forward tipSenderTime=" + logTime);

							// Unlike tag 20, the comment size sits at bytes 124-125 and the
							// comment starts at 126, so bytes 108-123 are skipped. With a size of
							// 10 the forward group is read from 136 to 199, so the value must hold
							// at least 200 bytes for it.
							System.arraycopy(tipValueBytes,124,commentSize,0,2);
							int commentSz =  ByteUtil.bytesToShort(commentSize,0);
							Logger.log("jdoe", "forward commentLen1=" + commentSz);
							byte comment1[] = new byte[commentSz];

							System.arraycopy(tipValueBytes,126,comment1,0,commentSz);
							comment =new String(comment1).trim();

							// A separate catch lets the comment survive when the 64 forward-group
							// bytes are missing; the forward group then stays empty.
							try {
								System.arraycopy(tipValueBytes, 126+commentSz, forwardgroupByte, 0, 64);
								forwardgroup = new String(forwardgroupByte).trim();
								Logger.log("jdoe", "tipType1="+tipType+"tipIdBytes="+tipIdBytes+"tipSenderName="+tipSenderName
										+"comment="+comment+"tipSenderTime="+logTime+"forwardGroup="+forwardgroup);
							} catch (Exception e) {
							}
						} catch (Exception e) {
						}
						Logger.log("jdoe", "tipType2="+tipType+"tipIdBytes="+tipIdBytes+"tipSenderName="+tipSenderName
								+"comment="+comment+"tipSenderTime="+logTime+"forwardGroup="+forwardgroup);


						entity.setTipId(tipIdBytes) ;
						entity.setTipType(tipType);
						entity.setTipSenderName(tipSenderName);
						entity.setTipSenderTime(logTime);
						entity.setTipComment(comment);
						entity.setTipForwardGroup(forwardgroup);
					}
					break;

					case 22: // sender name
						String senderName =ByteUtil.getStringFromByteArray(data_value, 0, dataLength) ;
						Logger.log("jdoe","senderName1111="+senderName);
						entity.setSenderName(senderName);
						break;
					case 23:
						entity.setSenderShortNum(ByteUtil.bytesToInt(data_value,0));
						break;
					case 24: // sender alias
						try {
							// The alias is only kept here. It is applied after the loop, depending
							// on state code, direction and group type.
							registName =new String(data_value).toString().trim();
							if(!registName.equals("")){
								setContactName =true;
							}
						} catch (Exception e) {
						}
						break;
					case 26:
						entity.setSenderEmail(data_value);
						break;
					case 27:
						entity.setReceiverNames(data_value);
						break;
					case 30:
						entity.setReceiverCount(data_value[0]);
						break;

					case 50: // notice id
						noticeId =ByteUtil.byteToLong(data_value);
						Logger.log("jdoe","noticeId="+noticeId);
						entity.setNoticeId(noticeId);
						break;

					case 51: // account name
						String account_name=ByteUtil.getStringFromByteArray(data_value, 0, dataLength);
						entity.setAccountName(account_name);
						break;   
					case 52: // report timestamp
						long report_timestampTemp =ByteUtil.bytesToInt(data_value,0);
						entity.setReportTimestamp( report_timestampTemp);
						// The same timestamp also becomes the create time.
						entity.setCreateTime(report_timestampTemp);
						break;
					case 53: // report group id
						long report_group_id =ByteUtil.bytesToLong(data_value,0);
						entity.setReportGroupId(report_group_id);
						break;
					case 56:
						entity.setThreatLevelName(new String(data_value).toString().trim());
						break;
					case 57:
						String threat_level_name =new String(data_value).toString().trim();
						entity.setThreatLevelName(threat_level_name);
						break;
					case 58: // category title
						entity.setCategoryTitle(new String(data_value).trim());
						break;
					case 60: // group name
						try {
							// A group name set here is overwritten after the loop when the group
							// id is found in MainActivity.groupMap.
							JSONObject obj=new JSONObject(new String(data_value).toString());
							entity.setGroupName(obj.getString("group_name"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						break;
					case 61:
						String uuid = new String(data_value).trim();
						entity.setUuid(uuid);
						Logger.log("jdoe","message uuid="+uuid);
						break;
					case 62:
						String threat_level = new String(data_value).trim();
						entity.setThreatLevel(threat_level);
						break;
					case 64:
					{
						String str = new String(data_value).trim();
						Logger.log("jdoe", "setRoster_event_json_data="+str);
						entity.setRosterEventJson(str);
						try {
							JSONObject j=new JSONObject(str);
							String roster_event_uuid2 = j.getString("roster_event_uuid");
							long roster_event_id2 = j.getLong("roster_event_id");
							entity.setRosterEventId(roster_event_id2);
							entity.setRosterEventUuid(roster_event_uuid2);
						} catch (Exception e) {
						}
					}
					break;
					case 65:
					{
						try {
							entity.setPanicReleaseType(data_value[0]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
					case 67:
					{
						String infojson = new String(data_value);
						Logger.log("jdoe", "new_notice_info mapJson="+infojson);
						entity.setNewNoticeInfo(infojson);
					}
					break;
					case 68:
					{
						String alert_location_infos = new String(data_value);
						try {
							JSONObject jsonObject = new JSONObject(alert_location_infos);
							// A missing alert_location_infos key throws before the type is read,
							// so neither field is set.
							entity.setAlertLocationInfos(jsonObject.getJSONArray("alert_location_infos").toString());

							if (jsonObject.has("alert_location_type")){
								entity.setAlertLocationType(jsonObject.getInt("alert_location_type"));
							}
							if (jsonObject.has("is_share_rel_time_location")){
								// A value of 1 forces type 3 whatever alert_location_type said.
								// The put only changes this local object, not the stored infos
								// string.
								if (jsonObject.getInt("is_share_rel_time_location") == 1){
									jsonObject.put("alert_location_type",3);
									entity.setAlertLocationType(3);
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						Logger.log("jdoe", "new_notice_info alertLocationJson="+alert_location_infos);
					}
					break;
					case 70:
					{
						String str = new String(data_value);
						Logger.log("BadgeUtil", "select_building_json="+str);
						entity.setSelectBuildingJson(str);
					}
					break;
					case 71:
					{
						try {
							String jsonInfo = new String(data_value);
							Logger.log("jdoe", "new_notice_info escalationJSON="+jsonInfo);

							JSONObject jsonObject=new JSONObject(jsonInfo);
							entity.setEscalationGroups(jsonObject.getJSONArray("escalation_groups").toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					break;

					case 72:
					{
						String tipJson = new String(data_value).trim();
						// Tags 72 to 78 all write tip JSON, so the last one in the buffer wins.
						entity.setTipJson(tipJson);
						Logger.log("jdoe", "rev message tipJson1="+tipJson);
					}
					break;

					case 73:
					{
						String tipJson = new String(data_value).trim();
						entity.setTipJson(tipJson);
						Logger.log("jdoe", "rev message tipJson2="+tipJson);
					}
					break;
					case 74:
					{
						String tipJson2 = new String(data_value).trim();
						entity.setTipJson(tipJson2);
						Logger.log("jdoe", "rev message tipJson3="+tipJson2);
					}
					break;

					case 75:
					{
						String comment = new String(data_value).trim();
						entity.setTipJson(comment);
						Logger.log("jdoe", "rev message tipJson4="+comment);
					}
					break;

					case 76:
					{
						String file = new String(data_value).trim();
						entity.setTipJson(file);
						Logger.log("jdoe", "rev message tipJson5="+file);
					}
					break;
					case 77:
					{
						String fileName = new String(data_value).trim();
						entity.setTipJson(fileName);
						Logger.log("jdoe", "rev message tipJson6="+fileName);
					}
					break;	
					case 78:
					{
						String forwardFrom = new String(data_value).trim();
						entity.setTipJson(forwardFrom);
						Logger.log("jdoe", "rev message tipJson7="+forwardFrom);
					}
					break;	

					case 80:
						entity.setExtendedInfo(new String(data_value).toString());
						break;
					case 81:
					{
						String panicReleaseJson = new String(data_value).toString();
						Logger.log("jd", "panic_release_json="+panicReleaseJson);
						entity.setPanicReleaseJson(panicReleaseJson);
					}
					break;
					default://default
						break;
					}
				}
			}
			// without a tip id, the notice id is used as tip id
			if(entity.getTipId()==0&&(stateCode==7||stateCode==12)){
				// noticeId is the value of the last tag 50 seen, or 0 if none was present.
				entity.setTipId(noticeId) ;
			}			

			try {
				if(MainActivity.groupMap.get(""+entity.getGroupId())!=null){
					entity.setGroupName(MainActivity.groupMap.get(""+entity.getGroupId()).getGroupName());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
			try {//处理匿名	
				// An anonymous report hides the sender by zeroing the short number, unless the
				// sender is the local user (Constants.shortNum). A missing key throws
				// JSONException, and the short number is then left unchanged.
				if(entity.getTipJsonType()==1){//report_new的情况
					JSONObject obj =null;
					obj = new JSONObject(entity.getTipJson());
					JSONObject obj2=obj.getJSONObject("report_new");
					if(obj2.getInt("is_anonymous")==1){
						if(entity.getSenderShortNum()!=Constants.shortNum){
							entity.setSenderShortNum(0) ;//设置为匿名
						}
					}
				}else if(entity.getTipJsonType()==7){
					JSONObject obj =null;
					obj = new JSONObject(entity.getTipJson());
					JSONObject obj2 = obj.getJSONObject("report_escalation_from");
					if(obj2.getInt("is_anonymous")==1){
						if(entity.getSenderShortNum()!=Constants.shortNum){
							entity.setSenderShortNum(0) ;//设置为匿名
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			try {
				// For message types 17-19 the subject in the extra-content JSON replaces any
				// content from tag 3. A missing subject throws, and that exception is ignored.
				if(entity.getMessageType()==17&&entity.getExtraContent()!=null&&!entity.getExtraContent().equals("")){
					JSONObject obj  =new JSONObject(entity.getExtraContent());
					if(obj.get("subject")!=null){
						entity.setContent(obj.get("subject").toString());
					}				
				}else if(entity.getMessageType()==18&&entity.getExtraContent()!=null&&!entity.getExtraContent().equals("")){
					JSONObject obj  =new JSONObject(entity.getExtraContent());
					if(obj.get("subject")!=null){
						entity.setContent(obj.get("subject").toString());
					}				
				}else if(entity.getMessageType()==19&&entity.getExtraContent()!=null&&!entity.getExtraContent().equals("")){
					JSONObject obj  =new JSONObject(entity.getExtraContent());
					if(obj.get("subject")!=null){
						entity.setContent(obj.get("subject").toString());
					}				
				}
			} catch (Exception e) {
			}

			// The alias rules are skipped only for notice type 31 combined with message type 15.
			if(entity.getNoticeType()!=31||entity.getMessageType()!=15){
				if(stateCode==3||stateCode==4){
					Byte groupType=NoticeGroupsActivity.groupTypeMap.get(entity.getGroupId()+"");
					// The alias replaces the sender name only in groups whose type is 0.
					if(registName != null &&(!registName.equals(""))&& groupType != null && groupType == 0){
						entity.setSenderName(registName);
					}else if(registName != null && (!registName.equals(""))){
					}
				}

				Logger.log("jdoe", "revMessage senderAlias="+registName);

				// For outgoing messages (direction 0) the alias is only flagged for display. For
				// direction 1 it replaces the sender name.
				if(entity.getDirection()==0&&setContactName){
					entity.setShowSenderAlias(true);
				}	

				else if(entity.getDirection()==1&&registName != null &&(!registName.equals(""))&& NoticeGroupsActivity.groupTypeMap.get(groupId+"")!=null&&NoticeGroupsActivity.groupTypeMap.get(groupId+"")== 0){
					entity.setSenderName(registName);
					entity.setSenderAliasUsed(true);
				}		 
			}			
			if(entity.getNoticeType()==15&&entity.getMessageType()==3){
				entity.setContent(entity.getDescription());
			}else if(entity.getNoticeType()==15&&entity.getMessageType()==4){
				if(NoticeGroupsActivity.groupTypeMap.get(groupId+"")!=null&&
						NoticeGroupsActivity.groupTypeMap.get(groupId+"")!= 0){
					try {
						String messageMask = Constants.mContext.getString(R.string.OngoingAlertActivity_str8);
						messageMask = messageMask.replace("[%1]", entity.getSenderName());
						messageMask = messageMask.replace("[%2]", entity.getDescription());
						entity.setContent(messageMask);
					} catch (Exception e) {
					}			
				}
			}

			if(entity.getNoticeType()==18&&hasTipInfo){
				entity.setTipSenderName(entity.getSenderName());
			}	   

			return entity;
		}

		return null;

	}

	
}
