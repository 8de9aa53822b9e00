package com.zallania.jalsatec.handler;
import com.zallania.android.mobile_emergency.app.db.MultiDeviceMsgDao;
import com.zallania.android.mobile_emergency.app.entity.TimeRecord;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupMemberInfo;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.sipjni.JniRequestSender;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.DebugLog;
import logging.Logger;

/**
 * Static builders for notice requests. Each method encodes a body and passes it to
 * JniRequestSender.msgProxy.proxy_Request_send with a fixed request code, returning that call's
 * result.
 */
public class NoticeSender {
	private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
	public static int requestSeq = 1;
	private static final String TAG = "BadgeUtil";

	/**
	 * queryListStr 为null时，请求长度为0
	 */
	public static int sendNoticeGroupAlertStatusReq(String queryListStr) {
		Logger.log(
				"qinmoran",
				"new_notice_group_alert_status_req=" + queryListStr);

		if (queryListStr == null) {
			return JniRequestSender.msgProxy.proxy_Request_send((short) 4051, 0, null);
		} else {
			// The string's default-charset bytes are sent unchanged, with the length cast to
			// short.
			byte[] requestBuf = queryListStr.getBytes();
			return JniRequestSender.msgProxy.proxy_Request_send((short) 4051, (short) requestBuf.length,
					requestBuf);
		}

	}

	/**
	 * 获取消息详情请求
	 * {"group_id":1234,"ids":[54,23,43,324,543]}
	 */
	public static int getNoticeMessageDetails(long groupId,
			List<Long> messageIdList) {
		// When offline, nothing is sent and 0 is returned. Body example:
		// {"group_id":1234,"ids":[54,23]}. Any exception, including one from a null messageIdList,
		// is swallowed, and an empty body of length 0 is sent.
		if (Constants.isOffline) {
			return 0;
		}
		String jsonSendMsg = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("group_id", groupId);
			JSONArray messageIdArray = new JSONArray();
			for (int i = 0; i < messageIdList.size(); i++) {
				messageIdArray.put(messageIdList.get(i));
			}
			jsonObject.put("ids", messageIdArray);
			jsonSendMsg = jsonObject.toString();

		} catch (Exception e) {
		}
		byte[] requestBuf = jsonSendMsg.getBytes();
		Logger.log("qinmoran", "NOTICES_MESSAGE_DETAILS_GET_REQ jsonData="
				+ jsonSendMsg);
		return JniRequestSender.msgProxy.proxy_Request_send(
				(short) 5079,
				(short) requestBuf.length, requestBuf);

	}

	/*
	 * Builds the notice send request (tag, length, value items) and sends it.
	 * Returns the request id, or a local sequence number if sending failed.
	 */
	public static int sendNoticeAlert(long group_id, byte message_type,
			String text, byte ack, byte lang, byte report_cnt,
			short send_mode, List<GroupMemberInfo> member_list,
			String request_id, long settingTime, byte[] senderName,
			byte[] sendId, String senderRemark, String extraInfo,
			String deviceName, int ios_tag_reason, Alert alertObj) {

		String allText = text;
		// Any nonzero lang is sent as 1, so the sender type item is only ever 0 or 1.
		if (lang != 0) {
			lang = 1;
		}
		// Sizing and writing are two passes over one layout. This pass sums the buffer length and
		// item count, and the later pass writes the items. Each item is a 1-byte tag, a 2-byte
		// length and the value, so each counted item adds 3 plus its value length. Every condition
		// here must match its twin in the writing pass exactly. Otherwise the copies run past the
		// end of buff, or leave zero bytes behind a wrong item count. The start of 17 is the
		// 2-byte count, plus group_id (1+2+8), plus message_type (1+2+1), which are the two items
		// msgNum starts with.
		int msgLen = 17, msgNum = 2;
		if (allText != null) {
			allText = allText.trim();
		}
		// The text is trimmed before it is measured, and a text that is blank after trimming is
		// left out. Both passes take the length from getBytes(), so they must keep using the same
		// charset.
		if ((allText != null && !"".equals(allText))) {
			msgLen += 3 + allText.getBytes().length;
			msgNum++;
		}
		if (ack != 0) {
			msgLen += 4;
			msgNum++;
		}
		// seq=6, seq=7
		msgLen += 8;
		msgNum += 2;
		// seq=8
		msgLen += 5;
		msgNum++;
		if (member_list != null && member_list.size() != 0) {
			msgLen += 3 + 8 * member_list.size();
			msgNum++;
		}
		if (request_id != null && !"".equals(request_id)) {
			msgLen += 3;
			msgNum++;
			msgLen += request_id.getBytes().length;
		} 
		byte timeT = 1; // 默认
		// Only settingTime 0 drops the time item; a negative value is sent unchanged, just like a
		// positive one.
		if (settingTime < 0) {
			timeT = -1;
		} else if (settingTime == 0) {
			timeT = 0;
		} else {
			timeT = 1;
		}
		if (timeT != 0) {
			msgLen += 11;
			msgNum++;
		}

		if (extraInfo != null) {
			msgLen += 3;
			msgNum++;
			msgLen += extraInfo.getBytes().length;
		}

		if (senderName != null) {
			msgNum++;
			msgLen += 67;

			try {
				String stringSenderName = new String(senderName);
				if (stringSenderName.trim().equals("")) {
					// A blank sender name is replaced by the login user's name in a new 64-byte
					// array, zero-padded or cut at 64 bytes. The cut counts bytes, so it can split
					// a multi-byte character.
					senderName = new byte[64];
					String username = Constants.loginUser.getName();

					username = username.trim();

					if (username != null && !username.equals("")) {

						if (username.getBytes().length <= 64) {
							System
									.arraycopy(username.getBytes(), 0,
											senderName, 0,
											username.getBytes().length);
						} else {
							System.arraycopy(username.getBytes(), 0,
									senderName, 0, 64);
						}

					}

				}

			} catch (Exception e) {

			}

		}

		if (sendId != null) {
			msgNum++;
			msgLen += 7;
		}

		if (senderRemark != null && !senderRemark.equals("")) {
			msgNum++;
			msgLen += 67;
		}


		String device_uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
		if (device_uuid != null && !device_uuid.equals("")) {
			msgNum++;

			msgLen += 3;
			msgLen += device_uuid.getBytes().length;
		}

		if (deviceName != null && !deviceName.equals("")) {
			msgNum++;
			msgLen += 3;
			msgLen += deviceName.getBytes().length;
		}
		String locationTypeStr = "";
		// alertObj and its location name must not be null; both are read unconditionally.
		Logger.log("qin", "send alertgetAlert_location_type=" + alertObj.getAlertLocationType());
		// msgNum and msgLen change only after toString succeeds. A JSONException therefore keeps
		// the string empty, and the writing pass skips this item too.
		if (!alertObj.getLocationName().equals("")) {
			try {
				JSONObject locationTypeJSON = new JSONObject();
				locationTypeJSON.put("location_name", alertObj.getLocationName());
				locationTypeStr = locationTypeJSON.toString();
				msgNum++;
				msgLen += 3;
				msgLen += locationTypeStr.getBytes().length;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		byte[] triggerSource =  { (byte) ios_tag_reason };
		String locationGPSAddressJson = "";
		// GPS data is sent only when both latitude and longitude are nonzero, so a point on the
		// equator or prime meridian counts as no position.
		if (alertObj.getLatitude() != 0 && alertObj.getLongitude() != 0) {
			try {
				JSONObject locationGPSAddressJSON = new JSONObject();

				locationGPSAddressJSON.put("latitude",
						alertObj.getLatitude());
		        locationGPSAddressJSON.put("longitude",
		        		alertObj.getLongitude());
				locationGPSAddressJSON.put("floor",
						alertObj.getFloor());
				locationGPSAddressJSON.put("accuracy",
						alertObj.getAccuracy());
				locationGPSAddressJSON.put("address", alertObj.getAddress());
				locationGPSAddressJson = locationGPSAddressJSON
						.toString();
				Logger.log("sendAlert", "locationGPSAddressJson=" + locationGPSAddressJson);
				msgNum++;
				msgLen += 3;
				msgLen += locationGPSAddressJson.getBytes().length;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String alertReceiverJson = "";
		// Each channel adds its type only when its flag equals 1, and the receiver item is sent if
		// either flag does.
		if (alertObj.getSendAlertToEmail() == 1 || alertObj.getSendAlertToSms() == 1) {
			try {
				JSONObject receiverJSON = new JSONObject();
				if (alertObj.getSendAlertToEmail() == 1)
					receiverJSON.put("send_alert_to_email_type", alertObj.getSendAlertToEmailType());
				if (alertObj.getSendAlertToSms() == 1)
					receiverJSON.put("send_alert_to_sms_type", alertObj.getSendAlertToSmsType());
				alertReceiverJson = receiverJSON.toString();
				msgNum++;
				msgLen += 3;
				msgLen += alertReceiverJson.getBytes().length;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The trigger source item (tag 0x3d) is always sent as 1+2+1 bytes. Only the low byte of
		// ios_tag_reason is kept.
		msgNum++;
		msgLen += 4;
		
		byte[] deviceParamsData = null;
		// Device parameters go only with message type 17 when ack is not 2, or with type 15 when
		// ack is 3. A JSONException leaves deviceParamsData null, so the item is neither counted
		// nor written.
		if((message_type == 17 && ack != 2) || (message_type == 15 && ack == 3)){
			try {
				String wifiName = Constants.getWifiName();
				String ip = Constants.getMyWifiIp();
				String localDeviceName = Constants.getDeviceName();
				JSONObject deviceParamJSON = new JSONObject();
				deviceParamJSON.put("wifi_name", wifiName);
				deviceParamJSON.put("device_name", localDeviceName);
				// For type 15 with ack 3, floor and accuracy come from the alert, with a blank
				// floor when it has no coordinates. Otherwise they come from the application's
				// current beacon floor and location accuracy.
				if(message_type == 15 && ack == 3){
					if (alertObj.getLatitude() != 0 && alertObj.getLongitude() != 0) {
						//经纬度不为0，用告警的楼层
						deviceParamJSON.put("floor", alertObj.getFloor());
					} else {
						//经纬度为0，用空字符串
						deviceParamJSON.put("floor", "");
					}
					deviceParamJSON.put("accuracy", alertObj.getAccuracy());
				} else {
					deviceParamJSON.put("floor", MyApplication.getInstance().getBeaconFloor());
					deviceParamJSON.put("accuracy", MyApplication.getInstance().getLocationAccuracyF());
				}
				deviceParamJSON.put("address", MyApplication.getInstance().getLocationText());
				
				//设备ip地址
		        JSONArray ip_addrs = new JSONArray();
		        ip_addrs.put(ip);
		        deviceParamJSON.put("local_ip", ip_addrs);
				
		        String deviceParamString = deviceParamJSON.toString();
		        Logger.log("sendAlert", "deviceInfoJson=" + deviceParamString);
				deviceParamsData = deviceParamString.getBytes();
				msgNum++;
				msgLen += 3;
				msgLen += deviceParamsData.length;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Worked size: text "hi", ack 1, settingTime 0, an empty device uuid and every other
		// optional item absent gives 17 + 5 + 4 + 8 + 5 + 4 = 43 bytes and 8 items.
		byte[] buff = new byte[msgLen];
		// 消息条数
		byte[] codeByte = ByteUtil.shortToByte((short) msgNum);
		System.arraycopy(codeByte, 0, buff, 0, 2);

		// seq = 1 group_id=1
		Logger.log("qinmoran", "notice_send_req seq=1");
		byte[] code = { 0x01 };
		byte[] valueLen = ByteUtil.shortToByte((short) 8);
		byte[] value = ByteUtil.longToByte(group_id);

		System.arraycopy(code, 0, buff, 2, 1);
		System.arraycopy(valueLen, 0, buff, 3, 2);
		System.arraycopy(value, 0, buff, 5, 8);

		Logger.log("qinmoran", "notice_send_req seq=2 ");
		// seq=2 message_type
		code = new byte[] { 0x02 };
		valueLen = ByteUtil.shortToByte((short) 1);
		value = new byte[] { message_type };

		System.arraycopy(code, 0, buff, 13, 1);
		System.arraycopy(valueLen, 0, buff, 14, 2);
		System.arraycopy(value, 0, buff, 16, 1);

		int start = 17;
		if ((allText != null && !"".equals(allText))) {
			// seq=3 text
			Logger.log("qinmoran", "notice_send_req seq=3");
			code = new byte[] { 0x03 };
			// Lengths are cast to short, so each value must stay below 32768 bytes to keep its
			// length field correct.
			valueLen = ByteUtil.shortToByte((short) allText.getBytes().length);

			System.arraycopy(code, 0, buff, start++, 1);

			System.arraycopy(valueLen, 0, buff, start, 2);
			start += 2;
			System.arraycopy(allText.getBytes(), 0, buff, start,
					allText.getBytes().length);
			start += allText.getBytes().length;
		}

		if (ack != 0) {
			// seq=5 ack
			Logger.log("qinmoran", "notice_send_req seq=5");
			code = new byte[] { 0x05 };
			valueLen = ByteUtil.shortToByte((short) 1);

			System.arraycopy(code, 0, buff, start++, 1);
			System.arraycopy(valueLen, 0, buff, start, 2);
			start += 2;
			System.arraycopy(new byte[] { ack }, 0, buff, start++, 1);
		}

		Logger.log("qinmoran", "notice_send_req seq=6" + "senderType="+lang);
		// seq=6 senderType
		code = new byte[] { 0x06 };
		valueLen = ByteUtil.shortToByte((short) 1);
		value = new byte[] { lang };

		System.arraycopy(code, 0, buff, start++, 1);
		System.arraycopy(valueLen, 0, buff, start, 2);
		start += 2;
		System.arraycopy(value, 0, buff, start++, 1);

		Logger.log("qinmoran", "notice_send_req seq=7");
		// seq=7 report_cnt
		code = new byte[] { 0x07 };
		valueLen = ByteUtil.shortToByte((short) 1);
		value = new byte[] { report_cnt };

		System.arraycopy(code, 0, buff, start++, 1);
		System.arraycopy(valueLen, 0, buff, start, 2);
		start += 2;
		System.arraycopy(value, 0, buff, start++, 1);

		Logger.log("qinmoran", "notice_send_req seq=8");
		// seq=8 send mode
		code = new byte[] { 0x08 };
		valueLen = ByteUtil.shortToByte((short) 2);
		value = ByteUtil.shortToByte((short) send_mode);

		System.arraycopy(code, 0, buff, start++, 1);
		System.arraycopy(valueLen, 0, buff, start, 2);
		start += 2;
		System.arraycopy(value, 0, buff, start, 2);
		start += 2;

		// seq=9 member_list
		if (member_list != null && member_list.size() != 0) {
			Logger.log("qinmoran", "notice_send_req seq=9");
			code = new byte[] { 0x09 };
			// The same short limit means at most 4095 members, since each id takes 8 bytes.
			valueLen = ByteUtil.shortToByte((short) (8 * member_list.size()));

			System.arraycopy(code, 0, buff, start++, 1);
			System.arraycopy(valueLen, 0, buff, start, 2);
			start += 2;

			for (GroupMemberInfo jalsaTecUserInfo : member_list) {
				code = ByteUtil.longToByte(jalsaTecUserInfo.getUserId());
				System.arraycopy(code, 0, buff, start, 8);
				start += 8;
			}
		}

		// request_id
		if (request_id != null && !"".equals(request_id)) {
			Logger.log("qinmoran", "notice_send_req seq=14");
			code = new byte[] { 0x0e };
			valueLen = ByteUtil.shortToByte((short) request_id.getBytes().length);

			System.arraycopy(code, 0, buff, start++, 1);
			System.arraycopy(valueLen, 0, buff, start, 2);
			start += 2;

			System.arraycopy(request_id.getBytes(), 0, buff, start,
					request_id.getBytes().length);
			start += request_id.getBytes().length;
		}
		if (timeT != 0) {
			Logger.log("qinmoran", "notice_send_req seq=16");
			code = new byte[] { 0x10 };
			valueLen = ByteUtil.shortToByte((short) 8);
			value = ByteUtil.longToByte(settingTime);

			System.arraycopy(code, 0, buff, start++, 1);
			System.arraycopy(valueLen, 0, buff, start, 2);
			start += 2;
			System.arraycopy(value, 0, buff, start, value.length);
			start += 8;

		}

		if (senderName != null) {
			Logger.log("qinmoran", "notice_send_req seq=21");
			code = new byte[] { 0x16 };
			valueLen = ByteUtil.shortToByte((short) 64);

			System.arraycopy(code, 0, buff, start++, 1);
			System.arraycopy(valueLen, 0, buff, start, 2);
			start += 2;
			// senderName must be at most 64 bytes. The copy writes its full length, but the slot
			// is fixed at 64 and was counted as 67. A shorter array leaves the rest of the slot
			// zero.
			System.arraycopy(senderName, 0, buff, start, senderName.length);
			start += 64;
		}


		// seq=23 sendId
		if (sendId != null) {
			Logger.log("qinmoran", "notice_send_req seq=21");
			code = new byte[] { 0x17 };
			valueLen = ByteUtil.shortToByte((short) 4);

			System.arraycopy(code, 0, buff, start++, 1);
			System.arraycopy(valueLen, 0, buff, start, 2);
			start += 2;
			// Exactly 4 bytes are taken, so sendId needs at least 4 bytes; any extra bytes are
			// ignored.
			System.arraycopy(sendId, 0, buff, start, 4);
			start += 4;
		}

		// 评论
		if (senderRemark != null && !senderRemark.equals("")){
			code = new byte[] { 0x18 };
			valueLen = ByteUtil.shortToByte((short) 64);
			// The remark is cut or zero-padded to exactly 64 bytes, matching the 67 counted above.
			byte[] senderRemarkBtye = new byte[64];
			if (senderRemark.getBytes().length <= 64) {
				System.arraycopy(senderRemark.getBytes(), 0, senderRemarkBtye, 0,
						senderRemark.getBytes().length);
			} else {
				System.arraycopy(senderRemark.getBytes(), 0, senderRemarkBtye, 0, 64);
			}
			System.arraycopy(code, 0, buff, start++, 1);
			System.arraycopy(valueLen, 0, buff, start, 2);
			start += 2;
			System.arraycopy(senderRemarkBtye, 0, buff, start, 64);
			start += 64;
		}

		// Items are written in a different order from the one they were counted in; only the
		// totals must agree. extraInfo is sent even when empty, as a bare 3-byte item.
		if (extraInfo != null) {
			code = new byte[] { 0x3a };
			valueLen = ByteUtil.shortToByte((short) extraInfo.getBytes().length);
			byte[] extraInfoBytes = extraInfo.getBytes();
			System.arraycopy(code, 0, buff, start, 1);
			System.arraycopy(valueLen, 0, buff, start + 1, 2);
			start += 3;
			System.arraycopy(extraInfoBytes, 0, buff, start,
					extraInfoBytes.length);
			start += extraInfoBytes.length;
		}
		if (device_uuid != null && !device_uuid.equals("")) {
			byte[] deviceUUIDBytes = device_uuid.getBytes();
			code = new byte[] { 0x3b };
			valueLen = ByteUtil.shortToByte((short) deviceUUIDBytes.length);
			System.arraycopy(code, 0, buff, start, 1);
			System.arraycopy(valueLen, 0, buff, start + 1, 2);
			start += 3;
			System.arraycopy(deviceUUIDBytes, 0, buff, start,
					deviceUUIDBytes.length);
			start += deviceUUIDBytes.length;
		}
		if (deviceName != null && !deviceName.equals("")) {
			byte[] deviceNameBytes = deviceName.getBytes();
			code = new byte[] { 0x3c };
			valueLen = ByteUtil.shortToByte((short) deviceNameBytes.length);
			System.arraycopy(code, 0, buff, start, 1);
			System.arraycopy(valueLen, 0, buff, start + 1, 2);
			start += 3;
			System.arraycopy(deviceNameBytes, 0, buff, start,
					deviceNameBytes.length);
			start += deviceNameBytes.length;
		}
		//这里传入告警来源参数
		code = new byte[] { 0x3d };
		valueLen = ByteUtil.shortToByte((short) 1);
		System.arraycopy(code, 0, buff, start, 1);
		System.arraycopy(valueLen, 0, buff, start + 1, 2);
		System.arraycopy(triggerSource, 0, buff, start + 3, 1);
		start += 4;
		// seq=62 location info, location_name json
		if (locationTypeStr != null && !locationTypeStr.equals("")) {
			Logger.log("qin", "locationJsonStr=" + locationTypeStr);
			byte[] locationTypeTobytes = locationTypeStr.getBytes();
			code = new byte[] { 0x3e };
			valueLen = ByteUtil.shortToByte((short) locationTypeTobytes.length);
			System.arraycopy(code, 0, buff, start, 1);
			System.arraycopy(valueLen, 0, buff, start + 1, 2);
			start += 3;
			System.arraycopy(locationTypeTobytes, 0, buff, start,
					locationTypeTobytes.length);
			start += locationTypeTobytes.length;
		}
		// alert receiervJson
		if (alertReceiverJson != null && !alertReceiverJson.equals("")) {
			Logger.log("qin", "alertReceiverJsonStr=" + alertReceiverJson);
			byte[] alertReceiverJsonTobytes = alertReceiverJson.getBytes();
			code = new byte[] { 0x3f };
			valueLen = ByteUtil.shortToByte((short) alertReceiverJsonTobytes.length);
			System.arraycopy(code, 0, buff, start, 1);
			System.arraycopy(valueLen, 0, buff, start + 1, 2);
			start += 3;
			System.arraycopy(alertReceiverJsonTobytes, 0, buff, start,
					alertReceiverJsonTobytes.length);
			start += alertReceiverJsonTobytes.length;

		}
		// location GPS address Json
		if (locationGPSAddressJson != null && !locationGPSAddressJson.equals("")) {
			Logger.log("qin","locationGPSAddressJson=" + locationGPSAddressJson);
			byte[] locationGPSAddressJsonTobytes = locationGPSAddressJson.getBytes();
			code = new byte[] { 0x42 };
			valueLen = ByteUtil.shortToByte((short) locationGPSAddressJsonTobytes.length);
			System.arraycopy(code, 0, buff, start, 1);
			System.arraycopy(valueLen, 0, buff, start + 1, 2);
			start += 3;
			System.arraycopy(locationGPSAddressJsonTobytes, 0, buff, start,
					locationGPSAddressJsonTobytes.length);
			start += locationGPSAddressJsonTobytes.length;
		}
		//设备参数
		if (deviceParamsData != null) {
			code = new byte[] { 0x43 };
			valueLen = ByteUtil.shortToByte((short) deviceParamsData.length);
			System.arraycopy(code, 0, buff, start, 1);
			System.arraycopy(valueLen, 0, buff, start + 1, 2);
			start += 3;
			System.arraycopy(deviceParamsData, 0, buff, start,
					deviceParamsData.length);
			start += deviceParamsData.length;
		}



		DebugLog.log(
				"SendNotice",
				"sendId="
						+ ByteUtil.bytesToInt(sendId, 0)
						+ "messageContent="
						+ allText + "messageType="
						+ message_type);
		Logger.log("hexiaobo", "notice_send_req_1 data.length=" + buff.length);
		int num = JniRequestSender.msgProxy.proxy_Request_send(
				(short) 3015, buff.length, buff);
		Logger.log("hexiaobo", "notice_send_req_2");
		if (num <= 0) {
			// A failed send (result 0 or below) still returns a fresh positive number. The shared
			// counter is bumped first, so the first failure returns 2.
			requestSeq++;
			num = requestSeq;
		}
		return num;
	}

	public static int getGroupAlertInfo(long alertId) {
		// When offline, nothing is sent and 0 is returned.
		if (Constants.isOffline) {
			return 0;
		}
		JSONObject jsonObject = new JSONObject();

		try {

			jsonObject.put("group_id", alertId);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		String jsonSendMsg = jsonObject.toString();
		byte[] requestBuf = jsonSendMsg.getBytes();
		return JniRequestSender.msgProxy.proxy_Request_send(
				(short) 5217,
				(short) requestBuf.length, requestBuf);

	}

	public static int setNoticeGroupAlertReadState(String groupId, long alertId,
			long readTime, boolean saveLocal) {

		// A null or unparsable groupId falls back to group id 0, for both the local record and the
		// request.
		long group_id = 0;
		try {
			group_id = Long.parseLong(groupId);
		} catch (Exception e) {
		}

		try {
			// The read time is stored locally as record type 2 when asked, or whenever offline. A
			// failed insert is ignored and does not stop the request.
			if (saveLocal || Constants.isOffline) {
				TimeRecord timeRecord = new TimeRecord();
				timeRecord.setGroupId(group_id);
				timeRecord.setAlertId(alertId);
				timeRecord.setRecordType(2);
				timeRecord.setRecordTime(readTime);
				new MultiDeviceMsgDao().insert(timeRecord);
			}
		} catch (Exception e) {
		}

		// When offline, the read state is only stored locally and 0 is returned.
		if (Constants.isOffline) {
			return 0;
		}
		JSONObject jsonObject = new JSONObject();
		String jsonSendMsg = "";
		try {
			JSONObject alert = new JSONObject();
			alert.put("group_id", group_id);
			alert.put("alert_id", alertId);
			// readTime travels under "alert_state", giving for example
			// {"alerts":[{"group_id":12,"alert_id":34,"alert_state":5}]}. A JSON failure sends an
			// empty body.
			alert.put("alert_state", readTime);

			JSONArray alertArray = new JSONArray();
			alertArray.put(alert);
			jsonObject.put("alerts", alertArray);
			jsonSendMsg = jsonObject.toString();
		} catch (Exception e) {
		}

		byte[] requestBuf = jsonSendMsg.getBytes();
		Logger.log("qinmoran", "notice_group_alert_readed_state_set_req="
				+ jsonSendMsg);
		return JniRequestSender.msgProxy.proxy_Request_send(
				(short) 5055,
				(short) requestBuf.length, requestBuf);
	}

}
