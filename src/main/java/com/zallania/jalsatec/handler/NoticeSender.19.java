package com.zallania.jalsatec.handler;

import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.application.MyApplication;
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
 * Builds a notice request as a run of tag-length-value fields and hands it to the proxy sender.
 * The sizing pass adds 3 bytes (1-byte tag plus 2-byte length) and the value length to N1 for each
 * field, and adds 1 to N2.
 */
public class NoticeSender {
    private static final String TAG = "BadgeUtil";
    private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    /**
     * Fallback sequence number, returned when the proxy call gives back zero or less. It starts at
     * 1, so the first fallback returns 2.
     */
    public static int requestSeq = 1;

	// Builds the notice packet from its fields and hands it to the proxy sender;
	// returns the request sequence number.
	public static int sendNotice(long send_id, byte msg_type,
			String msg_content, String extra_info, byte ack_request, byte sender_type,
			byte priority, short flag, List<GroupMemberInfo> involvedMembers,
			int info1, int info2, byte[] info3, byte[] info4, String title,
			long group_id, int panic_object_id,
			byte[] enter_time, byte[] need_ack, byte[] report_id_data, byte[] owner_name, byte[] owner_contact_id, String address, byte[] vendorId, byte[] applyId, String gpsStr, List<SchoolContact> list_reunify, String sitesdata) {
		// Any nonzero sender type is sent as 1, so the field only ever carries 0 or 1.
		if(sender_type != 0){
			sender_type = 1;
		}

		// N1 is the total packet size and N2 is the number of fields. Both start with the 2-byte
		// field count plus tag 1 (3+8) and tag 2 (3+1): 2+11+4 = 17 bytes and 2 fields.
		int N1 = 17;
        int N2 = 2;
		
		if(msg_content != null && !"".equals(msg_content)){
			// Lengths are in bytes from getBytes(), not characters, so "é" counts as 2 under
			// UTF-8. The same getBytes() length must be used when the field is written below.
			N1 = N1 + 3 + msg_content.getBytes().length;
            N2 = N2  + 1;
		}

		if(extra_info != null && !"".equals(extra_info)){
			N1 = N1 + 3 + extra_info.getBytes().length;
            N2 = N2  + 1;
		}

		if (ack_request != 0) {
            N1 = N1 + 3 + 1;
            N2 = N2  + 1;
		}

        // Tags 6, 7 and 8 are always sent. A packet with no optional fields and no device id is
        // 17+4+4+5 = 30 bytes and holds 5 fields.
        N1 = N1  + 3 + 1;
        N2 = N2  + 1;


        N1 = N1  + 3 + 1;
        N2 = N2  + 1;


        N1 = N1  + 3 + 2;
        N2 = N2  + 1;

		if (involvedMembers != null && involvedMembers.size() != 0) {
			// Each member is an 8-byte user id, so 3 members add 3+24 bytes.
			N1 = N1 + 3 + involvedMembers.size()*8;
            N2 = N2  + 1;
		}

		if (info1 != 0) {
            N1 = N1  + 3 + 4;
            N2 = N2  + 1;
		}

		if (info2 != 0) {
            N1 = N1  + 3 + 4;
            N2 = N2  + 1;
		}

		if(title != null && !"".equals(title)){
			N1 = N1 + 3 + title.getBytes().length;
            N2 = N2  + 1;
		}

		if (info3 != null && info3.length > 0) {
            N1 = N1  + 3 + info3.length;
            N2 = N2  + 1;
		}
		
		if (group_id != 0) {
            N1 = N1  + 3 + 8;
            N2 = N2  + 1;
		}
		
		if (panic_object_id != 0) {
            N1 = N1  + 3 + 4;
            N2 = N2  + 1;
		}
		
		if(owner_name != null){
            // The owner name always takes 64 bytes, whatever the array's own length.
            N1 = N1  + 3 + 64;
            N2 = N2  + 1;
            // an empty owner name is filled with the logged-in user's name
            try {
                // Any exception here, such as no logged-in user, is swallowed and leaves
                // owner_name as given. The caller's array is filled in place.
                if (new String(owner_name).trim().equals("")) {
                    String username = Constants.loginUser.getName().trim();
                    if (username != null && !username.equals("") && username.getBytes().length <= 64) {
                        System.arraycopy(username.getBytes(), 0, owner_name, 0, username.getBytes().length);
                    } else if (username != null && !username.equals("") && username.getBytes().length > 64) {
                        System.arraycopy(username.getBytes(), 0, owner_name, 0, 64);
                    }
                }
            } catch (Exception e) {
            }
		}
		
		if(owner_contact_id != null){
            N1 = N1  + 3 + 4;
            N2 = N2  + 1;
		}
		
		if(enter_time != null){
            N1 = N1  + 3 + enter_time.length;
            N2 = N2  + 1;
		}
		
		if(need_ack != null){
            N1 = N1  + 3 + need_ack.length;
            N2 = N2  + 1;
		}

		if (info4 != null && info4.length > 0) {
            N1 = N1  + 3 + info4.length;
            N2 = N2  + 1;
		}
		
		// The address always takes 64 bytes, whatever its byte length.
		if (address != null && !address.equals("")) {
			N1 = N1 + 3 + 64;
            N2 = N2  + 1;
		}
		
		// Vendor and apply ids are sized and written only for message type 20. Both passes must
		// test the same condition.
		if (msg_type == 20) {
			if (vendorId!=null) {
				N1 = N1 + 3 + vendorId.length;
                N2 = N2  + 1;
			}
			
			if (applyId!=null) {
                N1 = N1 + 3 + applyId.length;
                N2 = N2  + 1;
			}
		}

		if(report_id_data != null){
            N1 = N1  + 3 + report_id_data.length;
            N2 = N2  + 1;
		}

		// This covers both tag 56 and tag 57, since only one of them is written, under the same
		// gpsStr test.
		if (gpsStr != null && !gpsStr.equals("")) {
            N1 = N1  + 3 + gpsStr.getBytes().length;
            N2 = N2  + 1;
		}


		// The device id is added as tag 59 whenever it is non-empty.
		String androidId = UUIDUtils.getDeviceUUID(Constants.mContext);
		if (androidId != null && !androidId.equals("")) {
            N1 = N1  + 3 +  androidId.getBytes().length;
            N2 = N2  + 1;
		}


		JSONArray jsonBuildings  = new JSONArray();
		String reunifidata = "";

        try {

            // The size is added only after the JSON string is complete. A JSONException, such as a
            // sitesdata that is not a JSON array, leaves reunifidata empty, so tag 64 is neither
            // counted nor written.
            if (list_reunify != null && list_reunify.size() != 0) {

                for (int i = 0; i < list_reunify.size(); i++) {
                    SchoolContact ss = list_reunify.get(i);
                    JSONObject object = new JSONObject();

                    object.put("building_name", ss.getBuildingName());
                    object.put("building_id", ss.getBuildingId());
                    jsonBuildings.put(object);
                }
                JSONObject object = new JSONObject();
                object.put("buildings",jsonBuildings);
                // With null sitesdata the "sites" key is left out and only "buildings" is sent.
                if (sitesdata!= null){
                    JSONArray jsonSites = new JSONArray(sitesdata);
                    object.put("sites",jsonSites);
                }
                reunifidata = object.toString();
                N1 = N1  + 3 + reunifidata.getBytes().length;
                N2 = N2 + 1;

            }

            Logger.log("start_reunification_req", "reunifidata =" + reunifidata);
        } catch (JSONException e) {
            Logger.log("dev_reunify", "reunifidata exception" + e);
        }

		byte[] gpsbyth =  null;
		// Device info (tag 67) goes with type 17 unless ack_request is 2, and with type 15 only
		// when ack_request is 3.
		if ((msg_type == 17 && ack_request!=2)|| (msg_type == 15&&ack_request==3)) {
			try {
				String wifiT = Constants.getWifiName();
				String wifiIP = Constants.getMyWifiIp();
				String deviceName = Constants.getDeviceName();
				JSONObject json = new JSONObject();

				String accuracy = MyApplication.getInstance().getLocationAccuracyF();
				String floor = MyApplication.getInstance().getBeaconFloor();
				String address_det = MyApplication.getInstance().getLocationText();

				json.put("wifi_name", wifiT);
				json.put("device_name", deviceName);
				json.put("accuracy", accuracy);
				json.put("floor", floor);
				json.put("address", address_det);

				JSONArray jsonarray = new JSONArray();
				jsonarray.put(wifiIP);
				json.put("local_ip", jsonarray);

				String deviceInfoJson = json.toString();

				Logger.log("sendPanic","deviceInfoJson="+deviceInfoJson+" messageType="+msg_type);

				gpsbyth = deviceInfoJson.getBytes();

				// The counts are bumped only after the bytes exist. A JSONException leaves gpsbyth
				// null and adds nothing.
				N2 = N2  + 1;
				N1 = N1  + 3 + gpsbyth.length;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The buffer is sized exactly from N1. Every field written below must use the same
		// condition and length as its sizing step, or the copy runs past the end or leaves unused
		// trailing bytes. The order of the sizing steps does not matter; only their sum does.
		byte[] bTmp = new byte[N1];

		byte[] bmsgid;
		// The first 2 bytes carry the field count N2, not a message id.
		short user_msgid = (short) N2;
		bmsgid = ByteUtil.shortToByte(user_msgid);
		System.arraycopy(bmsgid, 0, bTmp, 0, 2);
		// From here, offset advances by 1 (tag), 2 (length) and the value size for each field. It
		// should end equal to bTmp.length.
		int offset = 2;

		Logger.log("dev_notice","notice_send_req seq=1");
		System.arraycopy(new byte[] { 1 }, 0, bTmp, offset, 1);
		offset = offset + 1;
		short user_length = 8;
		byte[] bLength = ByteUtil.shortToByte(user_length);
		System.arraycopy(bLength, 0, bTmp, offset, 2);
		offset = offset + 2;
		byte[] bUserId = ByteUtil.longToByte(send_id);
		System.arraycopy(bUserId, 0, bTmp, offset, 8);
		offset = offset + 8;

		Logger.log("dev_notice","notice_send_req seq=2 ");
		System.arraycopy(new byte[] { 2 }, 0, bTmp, offset, 1);
		offset = offset + 1;
		user_length = 1;
		bLength = ByteUtil.shortToByte(user_length);
		System.arraycopy(bLength, 0, bTmp, offset, 2);
		offset = offset + 2;
		byte[] bMsgCmd = new byte[1];
		bMsgCmd[0] = msg_type;
		System.arraycopy(bMsgCmd, 0, bTmp, offset, 1);
		offset = offset + 1;

		if(msg_content != null && !"".equals(msg_content)){
			Logger.log("dev_notice","notice_send_req seq=3");
			System.arraycopy(new byte[]{3}, 0, bTmp, offset, 1);
			offset = offset + 1;
			// Each length is written as a 2-byte short.
			user_length = (short) msg_content.getBytes().length;
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;
			System.arraycopy(msg_content.getBytes(), 0, bTmp, offset, msg_content.getBytes().length);
			offset = offset + msg_content.getBytes().length;
		}

		if(extra_info != null && !"".equals(extra_info)){
			Logger.log("dev_notice","notice_send_req seq=4");
			System.arraycopy(new byte[]{4}, 0, bTmp, offset, 1);
			offset = offset + 1;
			user_length = (short) extra_info.getBytes().length;
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;
			System.arraycopy(extra_info.getBytes(), 0, bTmp, offset, extra_info.getBytes().length);
			offset = offset + extra_info.getBytes().length;
		}

		if (ack_request != 0) {
			Logger.log("dev_notice","notice_send_req seq=5");
			System.arraycopy(new byte[] { 5 }, 0, bTmp, offset, 1);
			offset = offset + 1;
			user_length = 1;
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;
			byte[] bMsgAckRst = new byte[1];
			bMsgAckRst[0] = ack_request;
			System.arraycopy(bMsgAckRst, 0, bTmp, offset, 1);
			offset = offset + 1;
		}
		Logger.log("dev_notice","notice_send_req seq=6senderType="+sender_type);
		System.arraycopy(new byte[] { 6 }, 0, bTmp, offset, 1);
		offset = offset + 1;
		user_length = 1;
		bLength = ByteUtil.shortToByte(user_length);
		System.arraycopy(bLength, 0, bTmp, offset, 2);
		offset = offset + 2;
		byte[] bSenderType = new byte[1];
		bSenderType[0] = sender_type;
		System.arraycopy(bSenderType, 0, bTmp, offset, 1);
		offset = offset + 1;
		Logger.log("dev_notice","notice_send_req seq=7");
		System.arraycopy(new byte[] { 7 }, 0, bTmp, offset, 1);
		offset = offset + 1;
		user_length = 1;
		bLength = ByteUtil.shortToByte(user_length);
		System.arraycopy(bLength, 0, bTmp, offset, 2);
		offset = offset + 2;
		byte[] bPriority = new byte[1];
		bPriority[0] = priority;
		System.arraycopy(bPriority, 0, bTmp, offset, 1);
		offset = offset + 1;
		Logger.log("dev_notice","notice_send_req seq=8");
		System.arraycopy(new byte[] { 8 }, 0, bTmp, offset, 1);
		offset = offset + 1;
		user_length = 2;
		bLength = ByteUtil.shortToByte(user_length);
		System.arraycopy(bLength, 0, bTmp, offset, 2);
		offset = offset + 2;
		byte[] bFlag = ByteUtil.shortToByte(flag);
		System.arraycopy(bFlag, 0, bTmp, offset, 2);
		offset = offset + 2;


		if (involvedMembers != null && involvedMembers.size() != 0) {
			Logger.log("dev_notice","notice_send_req seq=9");
			System.arraycopy(new byte[] { 9 }, 0, bTmp, offset, 1);
			offset = offset + 1;
			user_length = (short)(involvedMembers.size()*8);
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;
			// User ids are written in list order, 8 bytes each, matching the length of size*8.
			for (GroupMemberInfo G : involvedMembers) {
				System.arraycopy(ByteUtil.longToByte(G.getUserId()), 0,
						bTmp, offset, 8);
				offset = offset + 8;
			}
		}

		if (info1 != 0) {
			Logger.log("dev_notice","notice_send_req seq=10");
			System.arraycopy(new byte[] { 10 }, 0, bTmp, offset, 1);
			offset = offset + 1;
			user_length = (short)(4);
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;

			// info1, info2, group_id and panic_object_id are sent only when nonzero. A zero value
			// is indistinguishable from an absent one.
			byte[] tmpInfo = ByteUtil.int2byte(info1);
			System.arraycopy(tmpInfo, 0, bTmp, offset, 4);
			offset = offset + 4;
		}

		if (info2 != 0) {
			Logger.log("dev_notice","notice_send_req seq=11");
			System.arraycopy(new byte[] { 11 }, 0, bTmp, offset, 1);
			offset = offset + 1;
			user_length = (short)(4);
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;
			
			byte[] tmpInfo = ByteUtil.int2byte(info2);
			System.arraycopy(tmpInfo, 0, bTmp, offset, 4);
			offset = offset + 4;
		}
	
		if(info3 != null && info3.length > 0){
			Logger.log("dev_notice","notice_send_req seq=12");
			System.arraycopy(new byte[] { 12 }, 0, bTmp, offset, 1);
			offset = offset + 1;
			user_length = (short)(info3.length);
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;
			System.arraycopy(info3, 0, bTmp, offset, info3.length);
			offset = offset + info3.length;
		}

        if(info4 != null && info4.length > 0){
            Logger.log("dev_notice","notice_send_req seq=13");
            System.arraycopy(new byte[] { 13 }, 0, bTmp, offset, 1);
            offset = offset + 1;
            user_length = (short)(info4.length);
            bLength = ByteUtil.shortToByte(user_length);
            System.arraycopy(bLength, 0, bTmp, offset, 2);
            offset = offset + 2;
            System.arraycopy(info4, 0, bTmp, offset, info4.length);
            offset = offset + info4.length;
        }
		if (title != null && !"".equals(title)) {
			Logger.log("dev_notice","notice_send_req seq=14");
			System.arraycopy(new byte[] { 14 }, 0, bTmp, offset, 1);
			offset = offset + 1;
			user_length = (short) title.getBytes().length;
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;
			System.arraycopy(title.getBytes(), 0, bTmp, offset,
					title.getBytes().length);
			offset = offset + title.getBytes().length;
		}

		if (group_id != 0) {
			Logger.log("dev_notice","notice_send_req seq=16");
			System.arraycopy(new byte[] { 16 }, 0, bTmp, offset, 1);
			offset = offset + 1;
			user_length = (short)(8);
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;

			byte[] tmpInfo = ByteUtil.longToByte(group_id);
			System.arraycopy(tmpInfo, 0, bTmp, offset, tmpInfo.length);
			offset = offset + tmpInfo.length;
		}
		
		if (panic_object_id != 0) {
			Logger.log("dev_notice","notice_send_req seq=18");
			System.arraycopy(new byte[] { 18 }, 0, bTmp, offset, 1);
			offset = offset + 1;
			user_length = (short)(4);
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;

			Logger.log("dev_panic", "notice_send before panicObjectId:" + panic_object_id);
			byte[] tmpInfo = ByteUtil.int2byte(panic_object_id);
			Logger.log("dev_panic", "notice_send panicObjectId:" + ByteUtil.bytesToInt(tmpInfo,0));

			System.arraycopy(tmpInfo, 0, bTmp, offset, tmpInfo.length);
			offset = offset + tmpInfo.length;
		}
		
		if (enter_time != null) {
			Logger.log("dev_notice","notice_send_req seq=19");
			System.arraycopy(new byte[] { 19 }, 0, bTmp, offset, 1);
			offset = offset + 1;
			user_length = (short)(enter_time.length);
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;
			System.arraycopy(enter_time, 0, bTmp, offset, enter_time.length);
			offset = offset + enter_time.length;
		}
		
		if (need_ack != null) {
			Logger.log("dev_notice","notice_send_req seq=20");
			System.arraycopy(new byte[] { 20 }, 0, bTmp, offset, 1);
			offset = offset + 1;
			user_length = (short)(need_ack.length);
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;
			System.arraycopy(need_ack, 0, bTmp, offset, need_ack.length);
			offset = offset + need_ack.length;
		}

		if(report_id_data != null){
			Logger.log("dev_notice","notice_send_req seq=21");
			System.arraycopy(new byte[] { 21 }, 0, bTmp, offset, 1);
			offset = offset + 1;
			user_length = (short)(  report_id_data .length);
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;
			System.arraycopy(  report_id_data , 0, bTmp, offset,  report_id_data .length);
			offset = offset + report_id_data .length;
		}
		
		if (owner_name != null) {
			Logger.log("dev_notice","notice_send_req seq=21");
			System.arraycopy(new byte[] { 22 }, 0, bTmp, offset, 1);
			offset = offset + 1;
			user_length = (short)(64);
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;
			// offset advances a fixed 64 bytes. A shorter owner_name leaves the rest of the field
			// as the zero bytes the new buffer starts with.
			System.arraycopy(owner_name, 0, bTmp, offset, owner_name.length);
			offset = offset + 64;
		}
		
		if (owner_contact_id != null) {
			Logger.log("dev_notice","notice_send_req seq=21");
			System.arraycopy(new byte[] { 23 }, 0, bTmp, offset, 1);
			offset = offset + 1;
			user_length = (short)(4);
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;
			// Only the first 4 bytes of owner_contact_id are sent, matching the 4 counted in
			// sizing.
			System.arraycopy(owner_contact_id, 0, bTmp, offset, 4);
			offset = offset + 4;
		}
		
		if (address != null && !address.equals("")) {
			byte[] bmsg = new byte[1];
			bmsg[0] = 24;
			byte[] btmp = bmsg;
			System.arraycopy(btmp, 0, bTmp, offset, 1);
			offset = offset + 1;
			user_length = (short)(64);
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;
			
			// the address is sent in a fixed 64-byte field
			byte[] bAddr = new byte[64];
			if(address.getBytes().length <= 64)
				System.arraycopy(address.getBytes(), 0, bAddr, 0, address.getBytes().length);
			else
				System.arraycopy(address.getBytes(), 0, bAddr, 0, 64);
			System.arraycopy(bAddr, 0, bTmp, offset, 64);
			offset = offset + 64;
		}

		if (msg_type == 20) {

            if (vendorId != null) {
                System.arraycopy(new byte[]{26}, 0, bTmp, offset, 1);
                offset = offset + 1;
                user_length = (short) (vendorId.length);
                bLength = ByteUtil.shortToByte(user_length);
                System.arraycopy(bLength, 0, bTmp, offset, 2);
                offset = offset + 2;
                System.arraycopy(vendorId, 0, bTmp, offset, vendorId.length);
                offset = offset + vendorId.length;
            }

            if (applyId != null) {
                System.arraycopy(new byte[]{27}, 0, bTmp, offset, 1);
                offset = offset + 1;
                user_length = (short) (applyId.length);
                bLength = ByteUtil.shortToByte(user_length);
                System.arraycopy(bLength, 0, bTmp, offset, 2);
                offset = offset + 2;
                System.arraycopy(applyId, 0, bTmp, offset, applyId.length);
                offset = offset + applyId.length;
            }
        }

        // When ack_request is 19 the GPS string goes under tag 57, otherwise under tag 56. Only
        // one is written, so sizing counts it once.
        if (ack_request == 19) {

			if (gpsStr != null && !gpsStr.equals("")) {

				byte[] bs = gpsStr.getBytes();
				byte[] bmsg = new byte[1];
				bmsg[0] = 57;
				byte[] btmp = bmsg;
				System.arraycopy(btmp, 0, bTmp, offset, 1);
				offset = offset + 1;

				user_length = (short) (bs.length);
				bLength = ByteUtil.shortToByte(user_length);
				System.arraycopy(bLength, 0, bTmp, offset, 2);
				offset = offset + 2;
				System.arraycopy(bs, 0, bTmp, offset, bs.length);
				offset = offset + bs.length;
			}

		} else {

			if (gpsStr != null && !gpsStr.equals("")) {

				byte[] bs = gpsStr.getBytes();
				byte[] bmsg = new byte[1];
				bmsg[0] = 56;
				byte[] btmp = bmsg;
				System.arraycopy(btmp, 0, bTmp, offset, 1);
				offset = offset + 1;

				user_length = (short) (bs.length);
				bLength = ByteUtil.shortToByte(user_length);
				System.arraycopy(bLength, 0, bTmp, offset, 2);
				offset = offset + 2;
				System.arraycopy(bs, 0, bTmp, offset, bs.length);
				offset = offset + bs.length;
			}

		}


		//start_reunification
		if (reunifidata!=null&&!reunifidata.equals("")) {
			byte[] bmsg1 = new byte[1];
			bmsg1[0] = 64;
			byte[] btmp1 = bmsg1;
			System.arraycopy(btmp1, 0, bTmp, offset, 1);
			offset = offset + 1;
			user_length = (short) (reunifidata.getBytes().length);
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;
			System.arraycopy(reunifidata.getBytes(), 0, bTmp, offset, reunifidata.getBytes().length);
			offset = offset + reunifidata.getBytes().length;
		}


		if (androidId!=null&&!androidId.equals("")) {
			byte[] bpushidtmp = androidId.getBytes();
			byte[] bmsg1 = new byte[1];
			bmsg1[0] = 59;
			byte[] btmp1 = bmsg1;
			System.arraycopy(btmp1, 0, bTmp, offset, 1);
			offset = offset + 1;
			user_length = (short) (bpushidtmp.length);
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;
			System.arraycopy(bpushidtmp, 0, bTmp, offset, bpushidtmp.length);
			offset = offset + bpushidtmp.length;
		}

		if (gpsbyth!=null&&!gpsbyth.equals("")) {
			byte[] bmsg1 = new byte[1];
			
			bmsg1[0] = 67;
			
			byte[] btmp1 = bmsg1;
			System.arraycopy(btmp1, 0, bTmp, offset, 1);
			offset = offset + 1;
			user_length = (short) (gpsbyth.length);
			bLength = ByteUtil.shortToByte(user_length);
			System.arraycopy(bLength, 0, bTmp, offset, 2);
			offset = offset + 2;
			System.arraycopy(gpsbyth, 0, bTmp, offset,gpsbyth.length);
			offset = offset + gpsbyth.length;
		}
		DebugLog.log("SendNotice", "sendId=" + ByteUtil.bytesToInt(owner_contact_id, 0) + "messageContent=" + msg_content + "messageType=" + msg_type);
		Logger.log("dev_panic","notice_send_req_1 data.length="+bTmp.length);
		// The packet is sent as request 3015. The return value is used as the request's sequence
		// number.
		int co = JniRequestSender.msgProxy.proxy_Request_send((short) 3015, bTmp.length, bTmp);
		Logger.log("dev_panic", "notice_send_req_2 seq=" + co);
		// A result of zero or less falls back to the local counter, so callers always get a
		// positive number.
		if(co <= 0){

			co = requestSeq + 1;
			requestSeq = co;
		}

		return co;
	}
}
