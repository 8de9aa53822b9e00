package com.zallania.jalsatec.handler;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.entity.IndexScale;
import com.zallania.jalsatec.entity.SelectionEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.sipjni.SipRequests;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.DebugLog;

/**
 * Builds a group edit request as a flat buffer of TLV fields (1-byte type, 2-byte length, value)
 * and hands it to the SIP proxy.
 */
public class NoticeSender {
	

	private static final String TAG = "BadgeUtil";
	private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
	
	/**
	 * Works in two passes: first it counts the fields and adds up their sizes, then it fills a
	 * buffer of exactly that size. Each optional field must use the same condition in both passes,
	 * or the write offset drifts from the size that was reserved. A value of -1 in a byte
	 * argument, or null in an object argument, leaves that field out.
	 */
	public static int buildGroupEditRequest(byte[] tran_id, byte[] sendClientType, byte operateType, byte taskType, String temp, String taskName,
			String desc, List<IndexScale> scaleList, List<SelectionEntity> selectionList12, List<SelectionEntity> selectionList13, List<SelectionEntity> selectionList14, List<SelectionEntity> selectionList15, List<SelectionEntity> selectionList16, List<SelectionEntity> selectionList17,
			byte[] groupSenderType, byte[] drillSenderType, List<Alert> alertList ,byte[] gpsPingStatus, byte groupMessageType, byte orgPushType, byte[] emailAutoSummery, byte[] messageReceipt, List<GroupInfo2> tipsList, String userId, byte gpsStateData, String type, String language,List<UserInfo> groupMemberList, byte checkInState, Boolean guardGroupTipTutorialFlag, List<SchoolContact> listBuildings, Map<String, UserInfo> rolesMap, byte mStatus, byte mSendOption)
	{
		// Starts at 2 because the header block and the send-client-type TLV are always written and
		// each counts as one field.
		int tlen = 2;// tlv count
		int msgLen = 0;
		int offset = 0;

		// Fixed part: 2-byte field count + 3-byte header (version, length) + 8-byte transaction id
		// + 4-byte client type TLV = 17 bytes, the same as 8 + 3 + 3 + 3.
		msgLen += 8 + 3 + 3 + 3;// necessary field

		if (operateType != -1)
		{
			tlen++;
			msgLen += 4;
		}
		if (taskType != -1)
		{
			tlen++;
			msgLen += 4;
		}
		if (temp != null && !"".equals(temp))
		{
			tlen++;
			// Fixed 64-byte value plus 1 type byte and 2 length bytes gives 67.
			msgLen += 67;
		}
		// An empty task name or description is still sent, as 64 zero bytes; only null leaves it
		// out.
		if (taskName != null)
		{
			tlen++;
			msgLen += 67;
		}
		if (desc != null)
		{
			tlen++;
			msgLen += 67;
		}
		if (checkInState != -1) {
			tlen++;
			msgLen += 4;
		}
		if (mStatus != -1) {
			tlen++;
			msgLen += 4;
		}
		if (mSendOption != -1) {
			tlen++;
			msgLen += 4;
		}
		if (guardGroupTipTutorialFlag != null) {
			tlen++;
			msgLen += 4;
		}
		
		if (scaleList != null && scaleList.size() != 0)
		{
			// Each scale is 1 type + 2 length + 2 value bytes. For example, three scales add 15
			// bytes and three fields.
			msgLen += 5 * scaleList.size();//TL + value
			tlen += scaleList.size();
		}

		if (selectionList12 != null && selectionList12.size() != 0){
			// Each entry costs the same fixed 199 bytes whatever its text length, so the reserved
			// size does not depend on the strings.
			msgLen += 199 * selectionList12.size();// T + L + 196-byte value
			tlen += selectionList12.size();
		}
		if (selectionList13 != null && selectionList13.size() != 0){
			msgLen += 199 * selectionList13.size();// T + L + 196-byte value
			tlen += selectionList13.size();
		}
		if (selectionList14 != null && selectionList14.size() != 0){
			msgLen += 199 * selectionList14.size();// T + L + 196-byte value
			tlen += selectionList14.size();
		}
		if (selectionList15 != null && selectionList15.size() != 0) {
			msgLen += 199 * selectionList15.size();// T + L + 196-byte value
			tlen += selectionList15.size();
		}
		if (selectionList16 != null && selectionList16.size() != 0) {
			msgLen += 199 * selectionList16.size();// T + L + 196-byte value
			tlen += selectionList16.size();
		}
		if (selectionList17 != null && selectionList17.size() != 0) {
			msgLen += 199 * selectionList17.size();// T + L + 196-byte value
			tlen += selectionList17.size();
		}

		JSONArray alertJsonArray = new JSONArray();
		String alertJsonString = "";
		// Every alert goes into one JSON array that is sent as a single type-41 field, so the
		// field count goes up by one, not by the list size.
		if (alertList != null && alertList.size() != 0) {
			for (int i = 0; i < alertList.size(); i++) {
				Alert alert = alertList.get(i);

				try {
					JSONObject alertJson = new JSONObject();
					alertJson.put("alert_type",alert.getAlertType());
					alertJson.put("operate_type", alert.getOperateType());
					alertJson.put("drill_send_type", alert.getDrillSendType());
					alertJson.put("alert_sender_type", alert.getAlertSenderType());

					if (alert.isCustomAlertSound()) {
						JSONObject soundJson = new JSONObject();
						soundJson.put("sound_name", alert.getSoundName());

						alertJson.put("custom_alert_sound_type", soundJson);
					}else {
						// If the sound type is not numeric, the fallback 4 is sent.
						int alert_sound_type = 4;
						try {
							alert_sound_type = Integer.parseInt(alert.getAlertSoundType());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

						alertJson.put("alert_sound_type", alert_sound_type);
					}

					alertJsonArray.put(alertJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}



			}
			alertJsonString = alertJsonArray.toString();
			// The byte length comes from the same getBytes() call used when writing, so multi-byte
			// characters are counted the same in both passes.
			msgLen += 3 + alertJsonString.getBytes().length;
			tlen ++;
		}

		if (tipsList != null && tipsList.size() > 0){
			for (int i = 0; i < tipsList.size(); i++) {
				GroupInfo2 tips = tipsList.get(i);
				logging.Logger.log("jdoe", "tip size=" + tips.getUsers().size());
				// Each tip value is 262 + 8 per user bytes (64 name, 64 keyword, 128 url, 2 user
				// count, 8 per user id, 4 single-byte flags), plus 3 bytes of type and length. For
				// example, two users give 278 + 3 = 281.
				int nLen = 265 + tips.getUsers().size() * 8;
				logging.Logger.log("jdoe", "tip len=" + nLen);
				msgLen += nLen;
			}

			tlen = tlen + tipsList.size();
		}

		// The field is sent only for non-negative values.
		if(groupMessageType >= 0 && groupMessageType != -1) {
			tlen++;
			msgLen += 4;
		}
		if(orgPushType >= 0 && orgPushType != -1) {
			tlen++;
			msgLen += 4;
		}
		if (userId != null && !userId.trim().equals("")) {
			msgLen += 3;
			msgLen += userId.getBytes().length;
			tlen++;
		}
		// A byte is never above 127, so this field is sent for every value from -1 up and skipped
		// only below -1.
		if(gpsStateData >= -1){
			tlen++;
			msgLen += 4;
		}

		JSONArray usersJSONArray = new JSONArray();
		JSONArray assignRolesJSONArray = new JSONArray();
		String reunificationAssignRoles = "";
		try {
			// The building list is only sent inside the reunification object, so buildings given
			// without a roles map are dropped.
			if (listBuildings != null && listBuildings.size() != 0) {
				for (int i = 0; i < listBuildings.size(); i++) {
					SchoolContact building = listBuildings.get(i);
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("building_name", building.getBuildingName());
					jsonObj.put("building_id", building.getBuildingId());
					usersJSONArray.put(jsonObj);
				}
			}
			// reunification data is only sent when a roles map is given
			if (rolesMap != null) {
				// An empty roles map still sends the object, with an empty assign_roles array and
				// whatever buildings were given.
				if (rolesMap.size() != 0) {
					Iterator<Entry<String, UserInfo>> iterator = rolesMap.entrySet().iterator();
					while (iterator.hasNext()) {
						Entry<String, UserInfo> entry = iterator.next();
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("role_type", entry.getValue().getRoleType());
						jsonObj.put("role_id", entry.getValue().getRoleId());
						jsonObj.put("user_name", entry.getValue().getUserName());
						jsonObj.put("user_id", entry.getKey());
						assignRolesJSONArray.put(jsonObj);
					}
				}
				// Size and field count are added only after the whole string is built. If an
				// exception occurs first, the string stays empty and the write pass skips type 43
				// as well.
				JSONObject data = new JSONObject();
				data.put("buildings", usersJSONArray);
				data.put("assign_roles", assignRolesJSONArray);
				reunificationAssignRoles = data.toString();
				logging.Logger.log("msmith", "reunificationdata:" + reunificationAssignRoles);
				msgLen += 3 + reunificationAssignRoles.getBytes().length;
				tlen++;
			}
			logging.Logger.log("msmith", "reunificationcount:" + tlen);
		} catch (JSONException e) {
			logging.Logger.log("msmith", "reunifidata exception" + e);
		}
		
		// Java zero-fills new arrays, so any part of a fixed-width value that is not written stays
		// zero.
		byte[] sipMsg = new byte[msgLen];

		// tlv count
		byte[] count;
		count = ByteUtil.shortToByte((short) tlen);
		System.arraycopy(count, 0, sipMsg, offset, 2);
		offset += 2;


		// tlv header
		byte[] msgVersion = new byte[] { 0x01 };
		byte[] msgHeaderLen;
		msgHeaderLen = ByteUtil.shortToByte((short) 8);
		// Header version 1 with length 8, followed by the 8-byte transaction id. tran_id must hold
		// at least 8 bytes and sendClientType at least 1.
		System.arraycopy(msgVersion, 0, sipMsg, offset, 1);
		offset += 1;
		System.arraycopy(msgHeaderLen, 0, sipMsg, offset, 2);
		offset += 2;
		
		// transaction ID
		System.arraycopy(tran_id, 0, sipMsg, offset, 8);
		offset += 8;
		
		// send client type
		byte[] _type = new byte[] { 2 };
		// Type 2 is always present. Its single value byte is the first byte of sendClientType.
		byte[] _len = ByteUtil.shortToByte((short) 1);
		System.arraycopy(_type, 0, sipMsg, offset, 1);
		offset += 1;
		System.arraycopy(_len, 0, sipMsg, offset, 2);
		offset += 2;
		System.arraycopy(sendClientType, 0, sipMsg, offset, 1);
		offset += 1;

		// operateType
		if (operateType != -1) {
			_type = new byte[] { 3 };
			_len = ByteUtil.shortToByte((short) 1);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			System.arraycopy(new byte[] { operateType }, 0, sipMsg, offset, 1);
			offset += 1;
		}

		// task type
		if (taskType != -1) {
			_type = new byte[] { 4 };
			_len = ByteUtil.shortToByte((short) 1);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			System.arraycopy(new byte[] { taskType }, 0, sipMsg, offset, 1);
			offset += 1;
		}

		// group Id
		if(temp != null && !"".equals(temp)){
			_type = new byte[] { 5 };
			_len = ByteUtil.shortToByte((short) 64);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			// Group id is cut to its first 64 bytes or zero-padded up to 64.
			byte[] byteTemp = new byte[64];
			if (temp.getBytes().length <= 64) {
				System.arraycopy(temp.getBytes(), 0, byteTemp, 0, temp.getBytes().length);
			} else {
				System.arraycopy(temp.getBytes(), 0, byteTemp, 0, 64);
			}
			System.arraycopy(byteTemp, 0, sipMsg, offset, 64);
			offset += 64;
		}
		
		// task name
		if (taskName != null) {
			_type = new byte[] { 6 };
			_len = ByteUtil.shortToByte((short) 64);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			// Unlike the group id, the name is copied without a 64-byte scratch array. The offset
			// still moves a full 64 bytes, so shorter names end in zeros from the new buffer.
			byte[] taskNameByte = taskName.getBytes();
			System.arraycopy(taskNameByte, 0, sipMsg, offset, taskNameByte.length);
			offset += 64;
		}
		
		// task description
		if (desc!= null) {
			_type = new byte[] { 9 };
			_len = ByteUtil.shortToByte((short) 64);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			byte[] taskNameByte = desc.getBytes();
			System.arraycopy(taskNameByte, 0, sipMsg, offset, taskNameByte.length);
			offset += 64;
		}

		if(scaleList != null && scaleList.size() != 0){
			for (int i = 0; i < scaleList.size(); i++) {
				IndexScale scale = scaleList.get(i);
				logging.Logger.log("jdoe", "msgTypeByte="+scale.getMsgType() + "operateType" + scale.getOperateType());
				_type = new byte[] { 10 };
				_len = ByteUtil.shortToByte((short) 2);
				byte[] msgType = new byte[]{(byte)scale.getMsgType()};
				byte[] opType = new byte[]{(byte) scale.getOperateType()};
				
				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				System.arraycopy(msgType, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(opType, 0, sipMsg, offset, 1);
				offset += 1;
			}
		}
		
		// selections: name and description sit at value offsets 4 and 68 of a 196-byte value
		if(selectionList12 != null && selectionList12.size() != 0){
			// Types 12 through 17 share one layout. The first 4 value bytes stay zero, the name
			// starts at +4, and the description starts at +68, leaving 128 bytes before the value
			// ends at 196.
			for (int i = 0; i < selectionList12.size(); i++) {
				_type = new byte[] { 12 };
				_len = ByteUtil.shortToByte((short) 196);

				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				SelectionEntity selection = selectionList12.get(i);
				String _name = selection.getName();
				String _description = selection.getDescription();
				byte[] nameByte = _name.getBytes();
				byte[] desByte = _description.getBytes();
				System.arraycopy(nameByte, 0, sipMsg, offset + 4, nameByte.length);
				System.arraycopy(desByte, 0, sipMsg, offset + 4 + 64, desByte.length);
				offset += 196;
			}
		}

		if(selectionList13 != null && selectionList13.size() != 0){
			for (int i = 0; i < selectionList13.size(); i++) {
				_type = new byte[] { 13 };
				_len = ByteUtil.shortToByte((short) 196);

				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				SelectionEntity selection = selectionList13.get(i);
				String _name = selection.getName();
				String _description = selection.getDescription();
				byte[] nameByte = _name.getBytes();
				byte[] desByte = _description.getBytes();
				System.arraycopy(nameByte, 0, sipMsg, offset + 4, nameByte.length);
				System.arraycopy(desByte, 0, sipMsg, offset + 4 + 64, desByte.length);
				offset += 196;
			}
		}

		if(selectionList14 != null && selectionList14.size() != 0){
			for (int i = 0; i < selectionList14.size(); i++) {
				_type = new byte[] { 14 };
				_len = ByteUtil.shortToByte((short) 196);

				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				SelectionEntity selection = selectionList14.get(i);
				String _name = selection.getName();
				String _description = selection.getDescription();
				byte[] nameByte = _name.getBytes();
				byte[] desByte = _description.getBytes();
				System.arraycopy(nameByte, 0, sipMsg, offset + 4, nameByte.length);
				System.arraycopy(desByte, 0, sipMsg, offset + 4 + 64, desByte.length);
				offset += 196;
			}
		}

		if(selectionList15 != null && selectionList15.size() != 0){
			for (int i = 0; i < selectionList15.size(); i++) {
				_type = new byte[] { 15 };
				_len = ByteUtil.shortToByte((short) 196);

				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				SelectionEntity selection = selectionList15.get(i);
				String _name = selection.getName();
				String _description = selection.getDescription();
				byte[] nameByte = _name.getBytes();
				byte[] desByte = _description.getBytes();
				System.arraycopy(nameByte, 0, sipMsg, offset + 4, nameByte.length);
				System.arraycopy(desByte, 0, sipMsg, offset + 4 + 64, desByte.length);
				offset += 196;
			}
		}

		if(selectionList16 != null && selectionList16.size() != 0){
			for (int i = 0; i < selectionList16.size(); i++) {
				_type = new byte[] { 16 };
				_len = ByteUtil.shortToByte((short) 196);

				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				SelectionEntity selection = selectionList16.get(i);
				String _name = selection.getName();
				String _description = selection.getDescription();
				byte[] nameByte = _name.getBytes();
				byte[] desByte = _description.getBytes();
				System.arraycopy(nameByte, 0, sipMsg, offset + 4, nameByte.length);
				System.arraycopy(desByte, 0, sipMsg, offset + 4 + 64, desByte.length);
				offset += 196;
			}
		}

		if(selectionList17 != null && selectionList17.size() != 0){
			for (int i = 0; i < selectionList17.size(); i++) {
				_type = new byte[] { 17 };
				_len = ByteUtil.shortToByte((short) 196);

				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				SelectionEntity selection = selectionList17.get(i);
				String _name = selection.getName();
				String _description = selection.getDescription();
				byte[] nameByte = _name.getBytes();
				byte[] desByte = _description.getBytes();
				System.arraycopy(nameByte, 0, sipMsg, offset + 4, nameByte.length);
				System.arraycopy(desByte, 0, sipMsg, offset + 4 + 64, desByte.length);
				offset += 196;
			}
		}

		// Group MessageType message
		if(groupMessageType >= 0 && groupMessageType != -1) {
			_type = new byte[] { 22 };
			_len = ByteUtil.shortToByte((short) 1);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			System.arraycopy(new byte[] { groupMessageType }, 0, sipMsg, offset, 1);
			offset += 1;
		}
		// Org push type
		if(orgPushType >= 0 && orgPushType != -1) {
			_type = new byte[] { 24 };
			_len = ByteUtil.shortToByte((short) 1);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			System.arraycopy(new byte[] { orgPushType }, 0, sipMsg, offset, 1);
			offset += 1;
		}

		if(tipsList != null && tipsList.size() > 0){
			for (int i = 0; i < tipsList.size(); i++) {
				GroupInfo2 tips = tipsList.get(i);
				DebugLog.log("GroupEditReq", "changedTipType="+tips.getTipName()+ "operateType=" + tips.getOperateType()+ "tipname=" + tips.getTipName() + "url=" + tips.getUrl().trim());
				_type = new byte[] { 29 };// 0x1d
				// Length must match the 262 + 8 per user sizing used in the first pass.
				_len = ByteUtil.shortToByte((short) (262 + tips.getUsers().size() * 8));
				
				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				
				byte[] tipNameByte = new byte[64];
				byte[] _tipNameByte = tips.getTipName().getBytes();
				logging.Logger.log("jdoe", "edit tipname=" + tips.getTipName());
				// Name, keyword and url are each cut or zero-padded to their fixed width (64, 64,
				// 128). A null or empty keyword is sent as all zeros.
				if (_tipNameByte.length > 64) {
					System.arraycopy(_tipNameByte, 0, tipNameByte, 0, 64);
				} else {
					System.arraycopy(_tipNameByte, 0, tipNameByte, 0, _tipNameByte.length);
				}
				System.arraycopy(tipNameByte, 0, sipMsg, offset, 64);
				offset += 64;
				
				byte[] tipKeyWordByte = new byte[64];
				String tipKeyWordString = tips.getKeyword();
				if(tipKeyWordString!=null&&!tipKeyWordString.equals("")){
					if (tipKeyWordString.getBytes().length <= 64) {
						System.arraycopy(tipKeyWordString.getBytes(), 0, tipKeyWordByte, 0, tipKeyWordString.getBytes().length);
					} else {
						System.arraycopy(tipKeyWordString.getBytes(), 0, tipKeyWordByte, 0, 64);
					}
				}
				System.arraycopy(tipKeyWordByte, 0, sipMsg, offset, 64);
				offset += 64;
				
				byte[] strUrl = new byte[128];
				String url = tips.getUrl().trim();
				if(url!=null&&!url.equals("")){
					if (url.getBytes().length <= 128) {
						System.arraycopy(url.getBytes(), 0, strUrl, 0, url.getBytes().length);
					} else {
						System.arraycopy(url.getBytes(), 0, strUrl, 0, 128);
					}
				}
				System.arraycopy(strUrl, 0, sipMsg, offset, 128);
				offset += 128;
				
				// The 2-byte user count comes before the 8-byte user ids, followed by tip type,
				// operate type, priority type and bully type, one byte each.
				byte[] userByte = ByteUtil.shortToByte((short)tips.getUsers().size());
				System.arraycopy(userByte, 0, sipMsg, offset, userByte.length);
				
				offset += 2;
				
				for(int index = 0; index < tips.getUsers().size(); index++){
					UserInfo _user = (UserInfo) tips.getUsers().get(index);
        			System.arraycopy(ByteUtil.longToByte(_user.getUserId()), 0, sipMsg, offset, 8);
        			offset += 8;
        		}
				System.arraycopy(new byte[] { Byte.valueOf((byte)tips.getTipType()) }, 0, sipMsg, offset, 1);
				offset += 1;
				
				System.arraycopy(new byte[] { tips.getOperateType() }, 0, sipMsg, offset, 1);
				offset += 1;
				logging.Logger.log("jdoe", "create group getPriorityType=" + tips.getPriorityType() + " getBullyType=" + tips.getBullyType());
				System.arraycopy(new byte[] { tips.getPriorityType() }, 0, sipMsg, offset, 1);
				offset += 1;
				
				System.arraycopy(new byte[] { tips.getBullyType() }, 0, sipMsg, offset, 1);
				offset += 1;
			}
		}

		// Same condition as in the sizing pass, so every value from -1 up takes 4 bytes.
		if(gpsStateData >= -1){
			_type = new byte[] {32};
			byte[] gpsStateDataBytes = new byte[]{gpsStateData};
			_len = ByteUtil.shortToByte((short) 1);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			System.arraycopy(gpsStateDataBytes, 0, sipMsg, offset, 1);
			offset += 1;
		}
		logging.Logger.log("jdoe", "userId=" + userId + "gpsStateData=" + gpsStateData + " reunifidata=" + reunificationAssignRoles);

		// Type 43 goes out before type 37, in a fixed order that differs from the sizing order.
		// Only the totals need to agree, not the order.
		if (reunificationAssignRoles != null && !reunificationAssignRoles.equals("")) {
			System.arraycopy(new byte[]{43}, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(ByteUtil.shortToByte((short) reunificationAssignRoles.getBytes().length), 0, sipMsg, offset, 2);
			offset += 2;
			System.arraycopy(reunificationAssignRoles.getBytes(), 0, sipMsg, offset, reunificationAssignRoles.getBytes().length);
			offset += reunificationAssignRoles.getBytes().length;
		}
		logging.Logger.log("jdoe", "notice_group_edit reunificationAssignRoles");
		// The trimmed user id is what gets written, and its own byte length goes in the length
		// field.
		if (userId != null && !userId.equals("")) {
			_type = new byte[]{37};
			byte[] userIdByte = userId.trim().getBytes();
			byte[] h = ByteUtil.shortToByte((short) userIdByte.length);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(h, 0, sipMsg, offset, 2);
			offset += 2;
			logging.Logger.log("jdoe", "create group userId="+userId);
			
			System.arraycopy(userIdByte, 0, sipMsg, offset, userIdByte.length);
			offset += userIdByte.length;
		}

			// guard message status
			if (checkInState != -1) {
				logging.Logger.log("jdoe", "notice_group_edit_req checkInState=" + checkInState);
				_type = new byte[] { 40 };
				byte[] _value = new byte[] { checkInState };
				_len = ByteUtil.shortToByte((short) 1);

				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				System.arraycopy(_value, 0, sipMsg, offset, 1);
				offset += 1;
		}

		if (alertList != null && alertList.size() != 0) {
			logging.Logger.log("jdoe", "notice_group_edit_req alertJsonString=" + alertJsonString);
			_type = new byte[] { 41 };
			byte[] value = alertJsonString.getBytes();
			_len = ByteUtil.shortToByte((short) value.length);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			System.arraycopy(value, 0, sipMsg, offset, value.length);
			offset+=value.length;
		}

			if (guardGroupTipTutorialFlag != null) {
				logging.Logger.log("jdoe", "notice_group_edit_req checkInState=" + checkInState);
				_type = new byte[] {42};
				byte[] flagTrue = new byte[]{0};
				// The Boolean is sent as one byte: 1 for true, 0 for false.
				if(guardGroupTipTutorialFlag){
					flagTrue = new byte[]{1};
				}
				_len = ByteUtil.shortToByte((short) 1);

				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				System.arraycopy(flagTrue, 0, sipMsg, offset, flagTrue.length);
				offset += flagTrue.length;
		}

		if (mStatus != -1) {
			// Muster state
			logging.Logger.log("jdoe", "notice_group_edit_req musterState=" + mStatus);
			_type = new byte[] { 44 };
			byte[] _value = new byte[] { mStatus };
			_len = ByteUtil.shortToByte((short) 1);

			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			System.arraycopy(_value, 0, sipMsg, offset, 1);
			offset += 1;
		}

		if (mSendOption != -1) {
			// Send message option
			logging.Logger.log("jdoe", "notice_group_edit_req memberMessageVisibilityType=" + mSendOption);
			_type = new byte[] { 45 };
			byte[] _value = new byte[] { mSendOption };
			_len = ByteUtil.shortToByte((short) 1);

			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			System.arraycopy(_value, 0, sipMsg, offset, 1);
			offset += 1;
		}

		logging.Logger.log("jdoe", "group_edit_req");
		// The request goes out under code 3021 with the total computed in the first pass as its
		// length.
		return SipRequests.instance.proxy_Request_send((short) 3021, (short) msgLen, sipMsg);
	}
	
}
