package com.zallania.jalsatec.handler;

import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.entity.UserInfo;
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

public class NoticeSender {

	private static final String TAG = "BadgeUtil";
    private final static String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
	
	/**
	 * Fallback sequence counter shared by all callers. It only advances when the native send
	 * returns 0 or less.
	 */
	public static int requestSeq = 1;
	
	/**
	 * Builds a TLV notice packet and sends it as request 3015. The packet starts with a 2-byte
	 * entry count, followed by one entry per field. Empty strings, empty arrays and zero numbers
	 * are left out, so a latitude or longitude of exactly 0 is never sent. Returns the native
	 * sequence number or a local fallback.
	 */
	public static int sendNotice(long receiver, byte messageType,
			String message, String audioMessage,
			byte checkedType, byte checkInteractive, byte bindTemplateType,
			short bindTemplateId, List<UserInfo> list, int latitude,
			int longitude, byte[] audioData, byte[] thumbData,
			String update_time, long magic_id, int panicObjectId, byte[] tp_info, byte[] tp_code,
			byte[] tp_id, byte[] sender_name, byte[] sender_id, String tags,
			byte[] totalSize, byte[] startPosition, String tagName,
			List<SchoolContact> buildSchoolContact, String pkid) {

		// tags 1 (receiver) and 2 (message type) are always sent
		int length = 2;
		// Each TLV entry costs 3 header bytes: a 1-byte tag and a 2-byte value length. value_len
		// sums those headers, starting with the two for tags 1 and 2.
		int value_len = 3 + 3;
		// Despite its name, type sums value bytes only. It starts with 8 for the receiver long and
		// 1 for the message type.
		int type = 8 + 1;
		if (message != null && !"".equals(message)) {
			length++;
			value_len += 3;
			type += message.getBytes().length;
		}
		if (audioMessage != null && !"".equals(audioMessage)) {
			length++;
			value_len += 3;
			type += audioMessage.getBytes().length;
		}
		if (checkedType != 0) {
			length++;
			value_len += 3;
			type += 1;
		}
		// Tags 6, 7 and 8 are always sent, carrying 1, 1 and 2 value bytes.
		length++;
		value_len += 3;
		type += 1;
		length++;
		value_len += 3;
		type += 1;
		length++;
		value_len += 3;
		type += 2;
		if (list != null && list.size() != 0) {
			length++;
			value_len += 3;
			type += 8 * list.size();
		}
		if (latitude != 0) {
			length++;
			value_len += 3;
			type += 4;
		}
		if (longitude != 0) {
			length++;
			value_len += 3;
			type += 4;
		}
		if (update_time != null && !"".equals(update_time)) {
			length++;
			value_len += 3;
			type += update_time.getBytes().length;
		}
		if (audioData != null && audioData.length > 0) {
			length++;
			value_len += 3;
			type += audioData.length;
		}
		if (magic_id != 0) {
			length++;
			value_len += 3;
			type += 8;
		}
		if (panicObjectId != 0) {
			length++;
			value_len += 3;
			type += 4;
		}
		if (pkid != null && !pkid.equals("")) {
			length++;
			value_len += 3;
			type += pkid.getBytes().length;
		}
		// Sender name is always a fixed 64-byte field whenever the array is non-null. When its
		// content is blank, the login user's name is written into the caller's array in place,
		// truncated to 64 bytes. A shorter array throws there, and the exception is ignored so the
		// field is still sent.
		if (sender_name != null) {
			length++;
			value_len += 3;
			type += 64;
			try {
				String sendername = new String(sender_name);
				if(sendername.trim().equals("") && Constants.loginUser!=null){
					sendername = Constants.loginUser.getName().trim();
					if(sendername != null && !sendername.equals("")){
						if(sendername.getBytes().length <= 64) {
							System.arraycopy(sendername.getBytes(), 0, sender_name, 0, sendername.getBytes().length);
						} else {
							System.arraycopy(sendername.getBytes(), 0, sender_name, 0, 64);
						}
					}
				}

			} catch (Exception e) {

			}

		}
		if (sender_id != null) {
			length++;
			value_len += 3;
			type += 4;
		}
		if (tp_info != null) {
			length++;
			value_len += 3;
			type += tp_info.length;
		}
		if (tp_code != null) {
			length++;
			value_len += 3;
			type += tp_code.length;
		}
		if (tp_id != null) {
			length++;
			value_len += 3;
			type += tp_id.length;
		}
		if (thumbData != null && thumbData.length > 0) {
			length++;
			value_len += 3;
			type += thumbData.length;
		}
		// Tags are padded or truncated to exactly 64 bytes, so the count is 64 whatever the string
		// length.
		if (tags != null && !tags.equals("")) {
			length++;
			value_len += 3;
			type += 64;
		}
		// Tags 26 and 27 exist only for message type 20. Their arrays are ignored for every other
		// type.
		if(messageType==20){
			if(totalSize!=null){
				length++;
				value_len += 3;
				type += totalSize.length;
			}
			if(startPosition!=null){
				length++;
				value_len += 3;
				type += startPosition.length;
			}
		}
		// Counted once here. It is written below as tag 57 when checkedType is 19, and as tag 56
		// otherwise.
		if (tagName != null && !tagName.equals("")) {
			length++;
			value_len += 3;
			type += tagName.getBytes().length;
		}
		// Read once and reused by the writing pass, so both passes see the same value.
		String equipment_id = UUIDUtils.getDeviceUUID(Constants.mContext);

		if (equipment_id != null && !equipment_id.equals("")) {
			length++;
			value_len += 3;
			type += equipment_id.getBytes().length;
		}

		JSONArray jsonArray = new JSONArray();
		String str = "";
		// The building list goes out as {"buildings":[{"building_name":..,"building_id":..}]}.
		// Counters change only after str is built, so on a JSONException str stays empty and tag
		// 64 is neither counted nor written.
		try{
			if(buildSchoolContact!=null){
				if(buildSchoolContact.size()!=0){
					for(int i = 0 ;i<buildSchoolContact.size(); i++) {
						SchoolContact bs = buildSchoolContact.get(i);
						JSONObject js = new JSONObject();
						js.put("building_name",bs.getBuildingName());
						js.put("building_id",bs.getBuildingId());
						jsonArray.put(js);
					}
					JSONObject js = new JSONObject();
					js.put("buildings",jsonArray);
					str = js.toString();
					value_len+=3;
					type += str.getBytes().length;
					length++;
				}
			}
		}catch (JSONException e){
            Logger.log("dev_reunify", "reunifidata exception"+e);
		}
		// Both passes must test exactly the same conditions as the sizing code above. A field that
		// is counted but not written leaves zero bytes at the end, and one that is written but not
		// counted overruns the array. With only the five always-sent tags (1, 2, 6, 7, 8),
		// length=5, value_len=15 and type=8+1+1+1+2=13, so the buffer is 2+15+13=30 bytes.
		byte[] data = new byte[2 + value_len + type];
		byte[] len = ByteUtil.shortToByte((short) length);
		System.arraycopy(len, 0, data, 0, 2);
		int dstPos = 2;

		Logger.log("dev_notice", "notice_send_req seq=1");
		byte[] sq = { 1 };
		byte[] msgLen = ByteUtil.shortToByte((short) 8);
		System.arraycopy(sq, 0, data, dstPos, 1);
		dstPos += 1;
		System.arraycopy(msgLen, 0, data, dstPos, 2);
		dstPos += 2;
		System.arraycopy(ByteUtil.longToByte(receiver), 0, data, dstPos, 8);
		dstPos += 8;

		Logger.log("dev_notice", "notice_send_req seq=2 ");
		sq = new byte[] { 2 };
		msgLen = ByteUtil.shortToByte((short) 1);
		System.arraycopy(sq, 0, data, dstPos, 1);
		dstPos += 1;
		System.arraycopy(msgLen, 0, data, dstPos, 2);
		dstPos += 2;
		System.arraycopy(new byte[] { messageType }, 0, data, dstPos, 1);

		dstPos += 1;
		if (message != null && !"".equals(message)) {

			Logger.log("dev_notice", "notice_send_req seq=3");
			sq = new byte[] { 3 };
			msgLen = ByteUtil.shortToByte((short) message.getBytes().length);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(message.getBytes(), 0, data, dstPos,
					message.getBytes().length);
			dstPos += message.getBytes().length;
		}
		if (audioMessage != null && !"".equals(audioMessage)) {

			Logger.log("dev_notice", "notice_send_req seq=4");
			sq = new byte[] { 4 };
			msgLen = ByteUtil
					.shortToByte((short) audioMessage.getBytes().length);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(audioMessage.getBytes(), 0, data, dstPos,
					audioMessage.getBytes().length);
			dstPos += audioMessage.getBytes().length;
		}
		if (checkedType != 0) {

			Logger.log("dev_notice", "notice_send_req seq=5");
			sq = new byte[] { 5 };
			msgLen = ByteUtil.shortToByte((short) 1);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(new byte[] { checkedType }, 0, data, dstPos, 1);
			dstPos += 1;
		}
		// Any non-zero checkInteractive is sent as 1, so the wire value is always 0 or 1.
		byte senderType = 0;
		if (checkInteractive != 0) {
			senderType =  (byte) 1;
		}
		Logger.log("dev_notice", "notice_send_req seq=6"
                + "senderType=" + senderType);
		sq = new byte[] { 6 };
		msgLen = ByteUtil.shortToByte((short) 1);
		System.arraycopy(sq, 0, data, dstPos, 1);
		dstPos += 1;
		System.arraycopy(msgLen, 0, data, dstPos, 2);
		dstPos += 2;
		System.arraycopy(new byte[] { senderType }, 0, data, dstPos, 1);
		dstPos += 1;

		Logger.log("dev_notice", "notice_send_req seq=7");
		sq = new byte[] { 7 };
		msgLen = ByteUtil.shortToByte((short) 1);
		System.arraycopy(sq, 0, data, dstPos, 1);
		dstPos += 1;
		System.arraycopy(msgLen, 0, data, dstPos, 2);
		dstPos += 2;
		System.arraycopy(new byte[] { bindTemplateType }, 0, data, dstPos, 1);
		dstPos += 1;

		Logger.log("dev_notice", "notice_send_req seq=8");
		sq = new byte[] { 8 };
		msgLen = ByteUtil.shortToByte((short) 2);
		System.arraycopy(sq, 0, data, dstPos, 1);
		dstPos += 1;
		System.arraycopy(msgLen, 0, data, dstPos, 2);
		dstPos += 2;
		System.arraycopy(ByteUtil.shortToByte(bindTemplateId), 0, data, dstPos,
				2);
		dstPos += 2;

		if (list != null && list.size() != 0) {

			Logger.log("dev_notice", "notice_send_req seq=9");
			sq = new byte[] { 9 };
			msgLen = ByteUtil.shortToByte((short) (8 * list.size()));
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			for (UserInfo userInfo : list) {
				System.arraycopy(ByteUtil.longToByte(userInfo.getUserId()), 0,
						data, dstPos, 8);
				dstPos += 8;
			}
		}
		if (latitude != 0) {

			Logger.log("dev_notice", "notice_send_req seq=10");
			sq = new byte[] { 10 };
			msgLen = ByteUtil.shortToByte((short) 4);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(ByteUtil.int2byte(latitude), 0, data, dstPos, 4);
			dstPos += 4;
		}
		if (longitude != 0) {

			Logger.log("dev_notice", "notice_send_req seq=11");
			sq = new byte[] { 11 };
			msgLen = ByteUtil.shortToByte((short) 4);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(ByteUtil.int2byte(longitude), 0, data, dstPos, 4);
			dstPos += 4;

		}
		if (audioData != null && audioData.length > 0) {

			Logger.log("dev_notice", "notice_send_req seq=12");
			sq = new byte[] { 12 };
			msgLen = ByteUtil.shortToByte((short) audioData.length);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(audioData, 0, data, dstPos, audioData.length);
			dstPos += audioData.length;
		}

		if (thumbData != null && thumbData.length > 0) {

			Logger.log("dev_notice", "notice_send_req seq=13");
			sq = new byte[] { 13 };
			msgLen = ByteUtil.shortToByte((short) thumbData.length);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(thumbData, 0, data, dstPos, thumbData.length);
			dstPos += thumbData.length;

		}
		if (update_time != null && !"".equals(update_time)) {

			Logger.log("dev_notice", "notice_send_req seq=14");
			sq = new byte[] { 14 };
			msgLen = ByteUtil.shortToByte((short) update_time.getBytes().length);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(update_time.getBytes(), 0, data, dstPos,
                    update_time.getBytes().length);
			dstPos += update_time.getBytes().length;
		}
		if (magic_id != 0) {

			Logger.log("dev_notice", "notice_send_req seq=16");
			sq = new byte[] { 16 };
			msgLen = ByteUtil.shortToByte((short) 8);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			byte[] magic = ByteUtil.longToByte(magic_id);
			System.arraycopy(magic, 0, data, dstPos, magic.length);
			dstPos += 8;
		}
		if (panicObjectId != 0) {

			Logger.log("dev_notice", "notice_send_req seq=18");
			sq = new byte[] { 18 };
			msgLen = ByteUtil.shortToByte((short) 4);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			Logger.log("dev_seq",
					"notice_send before panicObjectId:"
							+ panicObjectId);
			byte panicObjectIdBytes[] = ByteUtil.int2byte(panicObjectId);
			Logger.log("dev_seq",
					"notice_send panicObjectId:"
							+ ByteUtil.bytesToInt(panicObjectIdBytes, 0));
			System.arraycopy(panicObjectIdBytes, 0, data, dstPos,
					panicObjectIdBytes.length);
			dstPos += 4;
		}
		if (tp_info != null) {

			Logger.log("dev_notice", "notice_send_req seq=19");
			sq = new byte[] { 19 };
			msgLen = ByteUtil.shortToByte((short) tp_info.length);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;

			System.arraycopy(tp_info, 0, data, dstPos, tp_info.length);
			dstPos += tp_info.length;
		}
		if (tp_code != null) {

			Logger.log("dev_notice", "notice_send_req seq=20");
			sq = new byte[] { 20 };
			msgLen = ByteUtil.shortToByte((short) tp_code.length);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;

			System.arraycopy(tp_code, 0, data, dstPos, tp_code.length);
			dstPos += tp_code.length;
		}
		if (tp_id != null) {

			Logger.log("dev_notice", "notice_send_req seq=21");
			sq = new byte[] { 21 };
			msgLen = ByteUtil.shortToByte((short) tp_id.length);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;

			System.arraycopy(tp_id, 0, data, dstPos, tp_id.length);
			dstPos += tp_id.length;
		}
		if (sender_name != null) {

			Logger.log("dev_notice", "notice_send_req seq=21");
			sq = new byte[] { 22 };
			msgLen = ByteUtil.shortToByte((short) 64);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(sender_name, 0, data, dstPos, sender_name.length);
			dstPos += 64;
		}
		if (sender_id != null) {

			Logger.log("dev_notice", "notice_send_req seq=21");
			sq = new byte[] { 23 };
			msgLen = ByteUtil.shortToByte((short) 4);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(sender_id, 0, data, dstPos, 4);
			dstPos += 4;
		}
		if (tags != null && !tags.equals("")) {
			sq = new byte[] { 24 };
			msgLen = ByteUtil.shortToByte((short) 64);

			// Zero-filled 64-byte buffer: shorter tags are padded with zeros and longer ones are
			// cut at 64 bytes.
			byte tagByte[] = new byte[64];

			if((tags.getBytes().length)<=64){
				System.arraycopy(tags.getBytes(), 0, tagByte, 0, tags.getBytes().length);
			}else{
				System.arraycopy(tags.getBytes(), 0, tagByte, 0, 64);
			}

			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(tagByte, 0, data, dstPos, 64);
			dstPos += 64;
		}
		if(messageType == 20){
			if(totalSize != null){
				sq = new byte[] { 26 };
				msgLen = ByteUtil.shortToByte((short) totalSize.length);
				System.arraycopy(sq, 0, data, dstPos, 1);
				dstPos += 1;
				System.arraycopy(msgLen, 0, data, dstPos, 2);
				dstPos += 2;
				System.arraycopy(totalSize, 0, data, dstPos, totalSize.length);
				dstPos += totalSize.length;
			}
			if(startPosition != null){
				sq = new byte[] { 27 };
				msgLen = ByteUtil.shortToByte((short) startPosition.length);
				System.arraycopy(sq, 0, data, dstPos, 1);
				dstPos += 1;
				System.arraycopy(msgLen, 0, data, dstPos, 2);
				dstPos += 2;
				System.arraycopy(startPosition, 0, data, dstPos, startPosition.length);
				dstPos += startPosition.length;
			}
		}
		// Same tagName, different tag: 57 for checked type 19, 56 for all others.
		if(checkedType == 19){
			if (tagName != null && !tagName.equals("")) {
				byte[] tag = tagName.getBytes();

				sq = new byte[] { 57 };
				msgLen = ByteUtil.shortToByte((short) tag.length);
				System.arraycopy(sq, 0, data, dstPos, 1);
				dstPos += 1;
				System.arraycopy(msgLen, 0, data, dstPos, 2);
				dstPos += 2;
				System.arraycopy(tag, 0, data, dstPos, tag.length);
				dstPos += tag.length;
			}
		}else {
			if (tagName != null && !tagName.equals("")) {
				byte[] tag = tagName.getBytes();

				sq = new byte[] { 56 };
				msgLen = ByteUtil.shortToByte((short) tag.length);
				System.arraycopy(sq, 0, data, dstPos, 1);
				dstPos += 1;
				System.arraycopy(msgLen, 0, data, dstPos, 2);
				dstPos += 2;
				System.arraycopy(tag, 0, data, dstPos, tag.length);
				dstPos += tag.length;
			}
		}


		if(str!=null&&!str.equals("")){
			sq = new byte[] { 64 };
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;

			msgLen = ByteUtil.shortToByte((short) str.getBytes().length);

			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;

			System.arraycopy(str.getBytes(), 0, data, dstPos,
					str.getBytes().length);
			dstPos += str.getBytes().length;
		}

		if (equipment_id != null && !equipment_id.equals("")) {
			byte[] tag = equipment_id.getBytes();

			sq = new byte[] { 59 };
			msgLen = ByteUtil.shortToByte((short) tag.length);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(tag, 0, data, dstPos, tag.length);
			dstPos += tag.length;
		}

        // Last entry, so dstPos is not advanced. Any field appended after this one must advance
        // it.
        if(pkid != null && !pkid.equals("")){
            byte[] pkidBytes = pkid.getBytes();

            sq = new byte[] { 65 };
            msgLen = ByteUtil.shortToByte((short) pkidBytes.length);
            System.arraycopy(sq, 0, data, dstPos, 1);
            dstPos += 1;
            System.arraycopy(msgLen, 0, data, dstPos, 2);
            dstPos += 2;
            System.arraycopy(pkidBytes, 0, data, dstPos, pkidBytes.length);
        }

		DebugLog.log("SendNotice", "sendId="+ByteUtil.bytesToInt(sender_id, 0) +
				"messageContent="+message+"messageType="+messageType);
		Logger.log("dev_seq", "notice_send_req_1 data.length=" + data.length);
		int seq = JniRequestSender.instance.proxy_Request_send(
				(short) 3015, data.length, data);
		Logger.log("dev_seq", "notice_send_req_2 seq=" + seq);
		// When the native sender returns 0 or less, a local counter is used instead. The first
		// fallback returns 2.
		if (seq <= 0) {
			seq = ++requestSeq;
		}
		return seq;
	}
	
	public static int sendCheckInStatus(String data) {
		byte[] dataBytes;
		Logger.log("dev_checkin", "check_in_status_req="+data);
		// A null payload is sent as length 0 with no data, not as an empty string.
		if(data==null){
			dataBytes = null;
			return JniRequestSender.instance.proxy_Request_send(
					(short) 5029, 0, dataBytes);
		} else{
			dataBytes = data.getBytes();
			// getBytes uses the platform default charset. The length is the byte count, not the
			// character count.
			return JniRequestSender.instance.proxy_Request_send(
					(short) 5029, (short) dataBytes.length, dataBytes);
		}
	}

	public static int sendChannelReadSet(String channel_id) {
		// Offline mode returns 0 without sending anything.
		if(Constants.isOffline){
			return 0;
		}
		JSONObject obj = new JSONObject();
		// A JSONException is only printed, and whatever fields were put are still sent.
		// readed_type is always 2 here.
		try {
			obj.put("channel_id", channel_id);
			obj.put("readed_type", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		byte[] dataBytes = data.getBytes();
		Logger.log("dev_checkin", "safety_channel_readed_set_req ="+data);
		return JniRequestSender.instance.proxy_Request_send(
                (short) 5199, (short) dataBytes.length,
                dataBytes);
	}

	/**
	 * Fixed 13-byte packet: a count of 1, tag 1, length 8, then the first 8 bytes of accountId.
	 * accountId must hold at least 8 bytes or arraycopy throws.
	 */
	public static int sendPacket3017(byte[] accountId) {
		int messageLength = 2 + 3 + 8;
		byte[] packet = new byte[messageLength];
		byte[] tagCount = ByteUtil.shortToByte((short) 1);
		byte[] tag = {1};
		byte[] valueLength = ByteUtil.shortToByte((short) 8);
		System.arraycopy(tagCount, 0, packet, 0, 2);
		System.arraycopy(tag, 0, packet, 2, 1);
		System.arraycopy(valueLength, 0, packet, 3, 2);
		System.arraycopy(accountId, 0, packet, 5, 8);
		return JniRequestSender.instance.proxy_Request_send((short) 3017, (short) messageLength, packet);
	}

	public static  int sendCheckInTplAdd(String data) {
		byte[] dataBytes;
		Logger.log("dev_checkin", "check_in_tpl_add_req="+data);
		if(data==null){
			dataBytes = null;
			return JniRequestSender.instance.proxy_Request_send(
					(short) 5015, 0, dataBytes);
		} else{
			dataBytes = data.getBytes();
			return JniRequestSender.instance.proxy_Request_send(
					(short) 5015, (short) dataBytes.length, dataBytes);
		}
	}
}
