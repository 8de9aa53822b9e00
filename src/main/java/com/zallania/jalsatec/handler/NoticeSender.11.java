package com.zallania.jalsatec.handler;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.DebugLog;
import logging.Logger;

public class NoticeSender
{

	private static final String TAG = "BadgeUtil";

	private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

	// fallback sequence number used when the native send returns no valid one
	public static int requestSeq = 1;

	/**
	 * Builds a notice request and hands it to the native proxy as command 3015. The payload is a
	 * 2-byte TLV count followed by TLVs, each a 1-byte type, a 2-byte length and the value.
	 * Returns the proxy's sequence number, or a local fallback when that is not positive.
	 */
	public static int sendNoticeRequest(long sender, byte messageType, String messageContent, String messageTitle,
			byte messageSubType, byte senderType, byte priority, short priorityLevel, List<UserInfo> receiver,
			int sendReplyCheck, int responseRequired, byte[] picData, byte[] audioData, String latLng,
			long addressCode, int panicObjectId, byte[] imageInfo, byte[] videoInfo, byte[] fileInfo, byte[] name,
			byte[] sendId, String remark, byte[] fwdCapTmpID, byte[] fwdCapTmpSet,String trigger, List<SchoolContact>receiverbuilding)
	{
		// any non-zero sender type is sent as 1
		senderType = senderType != 0 ? (byte) 1 : senderType;
		
		int seq;
		// The fixed part is 2 bytes for the TLV count, plus the sender TLV (3+8=11), plus the
		// message type TLV (3+1=4), giving 17.
		int dataLenth = 17;
		// These are the sender and message type TLVs, which are always written.
		int tlvCount = 2;
		if (messageContent != null && !"".equals(messageContent))
		{
			tlvCount++;
			dataLenth += 3;
			// The size counts encoded bytes, not characters, because the writing pass copies
			// getBytes() too. For example, "é" takes 2 bytes under UTF-8.
			dataLenth += messageContent.getBytes().length;
		}
		if (messageTitle != null && !"".equals(messageTitle))
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += messageTitle.getBytes().length;
		}

		if (messageSubType != 0)
		{
			tlvCount++;
			// This is the 3-byte header plus the 1-byte subtype.
			dataLenth += 4;
		}
		// Sender type, priority and priority level are always written.
		tlvCount += 3;
		// The values are 1 + 1 + 2 bytes, and the three headers add 9 more, so the total here is
		// 13.
		dataLenth += 3 + 10;// senderType, priority, priorityLevel

		// Recipient
		if (receiver != null && receiver.size() != 0)
		{
			tlvCount++;
			dataLenth += 3;
			// Each receiver is an 8-byte user id. For example, 3 receivers give a 24-byte value
			// and a 27-byte TLV.
			dataLenth += 8 * receiver.size();
		}

		if (sendReplyCheck != 0)
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += 4;
		}
		if (responseRequired != 0)
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += 4;
		}
		if (latLng != null && !"".equals(latLng))
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += latLng.getBytes().length;
		}
		
		if (picData != null && picData.length > 0)
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += picData.length;
		}
		// Any non-zero address code is sent, including a negative one.
		int hasAddressCode = addressCode < 0 ? -1 : addressCode == 0 ? 0 : 1;
		if (hasAddressCode != 0)
		{
			tlvCount++;
			// This is the 3-byte header plus the 8-byte address code.
			dataLenth += 11;
		}
		
		if (panicObjectId != 0)
		{
			tlvCount++;
			dataLenth += 7;
		}
		if(name != null)
		{
			tlvCount++;
			// The name always takes a 64-byte value, whatever its length.
			dataLenth += 2 + 1 + 64;
			try {
				// a blank name is filled with the logged-in user's name
				if(new String(name).trim().equals(""))
				{
					String cName = Constants.loginUser.getName().trim();
					if(cName != null && !cName.equals(""))
					{
						if(cName.getBytes().length <= 64)
						{
							System.arraycopy(cName.getBytes(), 0, name, 0, cName.getBytes().length);
							
						}
						else
						{
							System.arraycopy(cName.getBytes(), 0, name, 0, 64);
						}
					}
				}
				
			} catch (Exception e) {
				// the name is sent as given
			}
			
		}
		if(sendId != null)
		{
			tlvCount++;
			dataLenth += 3 + 4;
		}
		if (imageInfo != null)
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += imageInfo.length;
		}
		if (videoInfo != null)
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += videoInfo.length;
		}
		if (fileInfo != null)
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += fileInfo.length;
		}
		if (audioData != null && audioData.length > 0)
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += audioData.length;
		}
		if (remark != null && !remark.equals(""))
		{
			tlvCount++;
			dataLenth += 3;
			// The remark is always sent as exactly 64 bytes, padded or cut to fit.
			dataLenth += 64;
		}
		// The forwarded template TLVs exist only for message type 20. The writing pass below uses
		// the same gate.
		if (messageType == 20)
		{
			if (fwdCapTmpID != null)
			{
				tlvCount++;
				dataLenth += 3;
				dataLenth += fwdCapTmpID.length;
			}
			if (fwdCapTmpSet != null)
			{
				tlvCount++;
				dataLenth += 3;
				dataLenth += fwdCapTmpSet.length;
			}
		}
		// The trigger is counted whatever the subtype. Only its tag differs later, so its size is
		// the same either way.
		if (trigger != null && !trigger.equals(""))
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += trigger.getBytes().length;
		}
		String deviceId = UUIDUtils.getDeviceUUID(Constants.mContext);
		if (deviceId != null && !deviceId.equals("")){
			tlvCount++;
			dataLenth += 3;
			dataLenth += deviceId.getBytes().length;
		}
		
		// The building JSON is finished before anything is counted. A JSONException therefore
		// leaves both reunifiData empty and the count unchanged, and the writing pass then skips
		// it.
		JSONArray buildingArr = new JSONArray();
		String reunifiData = "";
		if (receiverbuilding != null)
		{
			try {
				reunifiData = "";
				if(receiverbuilding.size() != 0)
				{
					for(int i = 0 ; i < receiverbuilding.size(); i ++)
					{
						SchoolContact buildingItem = receiverbuilding.get(i);
						JSONObject buildingObj = new JSONObject();
						buildingObj.put("building_name",buildingItem.getBuildingName());
						buildingObj.put("building_id",buildingItem.getBuildingId());
						buildingArr.put(buildingObj);
					}
					
					JSONObject uReunifiData = new JSONObject();
					uReunifiData.put("buildings",buildingArr);
					reunifiData = uReunifiData.toString();
					
					tlvCount++;
					dataLenth += 3;
					dataLenth += reunifiData.getBytes().length;
				}
			} catch (JSONException e) {
				Logger.debug("baoxiaopeng","reunifidata exception" + e);
			}
		}
		byte[] deviceInfoData = null;
		// Device info is sent for type 17 unless the subtype is 2, and for type 15 with subtype 3.
		// If building the JSON fails, deviceInfoData stays null and nothing is counted.
		if ((messageType == 17 && messageSubType != 2) || (messageType == 15 && messageSubType == 3))
		{
			try {
				String wifiName = Constants.getWifiName();
				String wifiIp = Constants.getMyWifiIp();
				String deviceName = Constants.getDeviceName();
				JSONObject locObj = new JSONObject();
				locObj.put("wifi_name", wifiName);
				locObj.put("device_name", deviceName);
				locObj.put("accuracy", MyApplication.getInstance().getAccuracy());
				locObj.put("floor", MyApplication.getInstance().getFloor());
				locObj.put("address", MyApplication.getInstance().getAddress());
				JSONArray localIPs = new JSONArray();
				localIPs.put(wifiIp);
				locObj.put("local_ip", localIPs);
				
				String msg = locObj.toString();
				
				Logger.debug("sendPanic", "deviceInfoJson="+msg+" messageType="+messageType);
				// Only the byte form is kept, so the writing pass reuses exactly the bytes counted
				// here.
				deviceInfoData = msg.getBytes();
				tlvCount++;
				dataLenth += 3;
				dataLenth += deviceInfoData.length;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The buffer is sized from the pass above. Every TLV written below must use the same
		// condition and size as its counterpart there. Otherwise the copies run past the end, or
		// zero bytes are left at the tail.
		byte[] data = new byte[dataLenth];
		int pos = 0;
		byte[] len;
		// The TLV count header comes first and must equal the number of TLVs written below.
		System.arraycopy(ByteUtil.shortToByte((short) tlvCount), 0, data, pos,
				2);
		pos += 2;
		// sender
		Logger.debug("lujinagng", "notice_send_req seq=1");
		byte[] type = new byte[1];
		type[0] = 0x01;
		len = ByteUtil.shortToByte((short) 8);
		System.arraycopy(type, 0, data, pos, 1);
		pos++;
		System.arraycopy(len, 0, data, pos, 2);
		pos += 2;
		System.arraycopy(ByteUtil.longToByte(sender), 0, data, pos, 8);
		pos += 8;
		// message Type
		Logger.debug("lujinagng", "notice_send_req seq=2 ");
		type = new byte[1];
		type[0] = 0x02;
		len = ByteUtil.shortToByte((short) 1);
		System.arraycopy(type, 0, data, pos, 1);
		pos++;
		System.arraycopy(len, 0, data, pos, 2);
		pos += 2;
		byte[] notType = new byte[1];
		notType[0] = messageType;
		System.arraycopy(notType, 0, data, pos, notType.length);
		pos += notType.length;

		// message Content
		if (messageContent != null && !"".equals(messageContent))
		{
			Logger.debug("lujinagng", "notice_send_req seq=3");
			type = new byte[1];
			type[0] = 0x03;
			int length = messageContent.getBytes().length;
			len = ByteUtil.shortToByte((short) length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(messageContent.getBytes(), 0, data, pos, length);
			pos += length;
		}
		// message title
		if (messageTitle != null && !"".equals(messageTitle))
		{
			Logger.debug("lujinagng", "notice_send_req seq=4");
			type = new byte[1];
			type[0] = 0x04;
			int length = messageTitle.getBytes().length;
			len = ByteUtil.shortToByte((short) length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(messageTitle.getBytes(), 0, data, pos, length);
			pos += length;
		}
		// Message Subtype
		if (messageSubType != 0)
		{
			Logger.debug("lujinagng", "notice_send_req seq=5");
			type = new byte[1];
			type[0] = 0x05;
			len = ByteUtil.shortToByte((short) 1);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			byte[] subType = new byte[1];
			subType[0] = messageSubType;
			System.arraycopy(subType, 0, data, pos, subType.length);
			pos += subType.length;
		}
		// sender type
		Logger.debug("lujinagng", "notice_send_req seq=6" + "senderType="+senderType);
		type = new byte[1];
		type[0] = (byte)0x06;
		len = ByteUtil.shortToByte((short) 1);
		System.arraycopy(type, 0, data, pos, 1);
		pos++;
		System.arraycopy(len, 0, data, pos, 2);
		pos += 2;
		byte[] senderTypeData = new byte[1];
		senderTypeData[0] = senderType;
		System.arraycopy(senderTypeData, 0, data, pos, senderTypeData.length);
		pos += senderTypeData.length;
		
		// priority
		Logger.debug("lujinagng", "notice_send_req seq=7");
		type = new byte[1];
		type[0] = (byte)0x07;
		len = ByteUtil.shortToByte((short) 1);
		System.arraycopy(type, 0, data, pos, 1);
		pos++;
		System.arraycopy(len, 0, data, pos, 2);
		pos += 2;
		byte[] priorityData = new byte[1];
		priorityData[0] = priority;
		System.arraycopy(priorityData, 0, data, pos, priorityData.length);
		pos += priorityData.length;
		
		// priorityLevel
		Logger.debug("lujinagng", "notice_send_req seq=8");
		type = new byte[1];
		type[0] = (byte)0x08;
		len = ByteUtil.shortToByte((short) 2);
		System.arraycopy(type, 0, data, pos, 1);
		pos++;
		System.arraycopy(len, 0, data, pos, 2);
		pos += 2;
		byte[] priorityLevelData = ByteUtil.shortToByte(priorityLevel);
		System.arraycopy(priorityLevelData, 0, data, pos, priorityLevelData.length);
		pos += priorityLevelData.length;
		
		// receiver
		if (receiver != null && receiver.size() != 0)
		{
			Logger.debug("lujinagng", "notice_send_req seq=9");
			type = new byte[1];
			type[0] = (byte)0x09;
			// The length is the receiver count times 8, written as a short.
			len = ByteUtil.shortToByte((short) (receiver.size() * 8));
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			for (UserInfo user : receiver)
			{
				byte[] b = ByteUtil.longToByte(user.getUserId());
				System.arraycopy(b, 0, data, pos, b.length);
				pos += b.length;
			}			
		}

		if (sendReplyCheck != 0)
		{
			Logger.debug("lujinagng", "notice_send_req seq=10");
			type = new byte[1];
			type[0] = 0x0A;
			len = ByteUtil.shortToByte((short) 4);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			byte[] c = ByteUtil.int2byte(sendReplyCheck);
			System.arraycopy(c, 0, data, pos, c.length);
			pos += c.length;
		}
		if (responseRequired != 0)
		{
			Logger.debug("lujinagng", "notice_send_req seq=11");
			type = new byte[1];
			type[0] = 0x0B;
			len = ByteUtil.shortToByte((short) 4);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			byte[] d = ByteUtil.int2byte(responseRequired);
			System.arraycopy(d, 0, data, pos, d.length);
			pos += d.length;
		}

		if (picData != null && picData.length > 0)
		{
			Logger.debug("lujinagng", "notice_send_req seq=12");
			type = new byte[1];
			type[0] = 0x0C;
			len = ByteUtil.shortToByte((short) picData.length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(picData, 0, data, pos, picData.length);
			pos += picData.length;

		}
		if (audioData != null && audioData.length > 0)
		{
			Logger.debug("lujinagng", "notice_send_req seq=13");
			type = new byte[1];
			type[0] = 0x0D;
			int length = audioData.length;
			len = ByteUtil.shortToByte((short) length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(audioData, 0, data, pos, length);
			pos += length;
		}
		if (latLng != null && !"".equals(latLng))
		{
			Logger.debug("lujinagng", "notice_send_req seq=14");
			type = new byte[1];
			type[0] = 0x0E;
			int length = latLng.getBytes().length;
			len = ByteUtil.shortToByte((short) length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(latLng.getBytes(), 0, data, pos, length);
			pos += length;
		}
		if (hasAddressCode != 0)
		{
			Logger.debug("lujinagng", "notice_send_req seq=16");
			type = new byte[1];
			type[0] = 0x10;
			len = ByteUtil.shortToByte((short) 8);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			byte[] g = ByteUtil.longToByte(addressCode);
			System.arraycopy(g, 0, data, pos, g.length);
			pos += g.length;
		}
		if (panicObjectId != 0)
		{
			Logger.debug("lujinagng", "notice_send_req seq=18");
			type = new byte[1];
			type[0] = 0x12;
			len = ByteUtil.shortToByte((short) 4);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			Logger.debug("zhujian","notice_send before panicObjectId:"+panicObjectId);
			byte[] i = ByteUtil.int2byte(panicObjectId);
			Logger.debug("zhujian","notice_send panicObjectId:"+ByteUtil.bytesToInt(i, 0));
			System.arraycopy(i, 0, data, pos, i.length);
			pos += i.length;
		}
		if (imageInfo != null)
		{
			Logger.debug("lujinagng", "notice_send_req seq=19");
			type = new byte[1];
			type[0] = 0x13;
			len = ByteUtil.shortToByte((short) imageInfo.length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(imageInfo, 0, data, pos, imageInfo.length);
			pos += imageInfo.length;
		}
		if (videoInfo != null)
		{
			Logger.debug("lujinagng", "notice_send_req seq=20");
			type = new byte[1];
			type[0] = 0x14;
			len = ByteUtil.shortToByte((short) videoInfo.length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(videoInfo, 0, data, pos, videoInfo.length);
			pos += videoInfo.length;
		}
		if (fileInfo != null)
		{
			Logger.debug("lujinagng", "notice_send_req seq=21");
			type = new byte[1];
			type[0] = 0x15;
			len = ByteUtil.shortToByte((short) fileInfo.length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(fileInfo, 0, data, pos, fileInfo.length);
			pos += fileInfo.length;

		}
		if(name != null)
		{
			Logger.debug("lujinagng", "notice_send_req seq=21");
			type = new byte[1];
			type[0] = 0x16;
			// The declared length is 64, and pos advances by 64 no matter how many name bytes are
			// copied.
			len = ByteUtil.shortToByte((short) 64);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(name, 0, data, pos, name.length);
			pos += 64;
		}
		
		if(sendId != null)
		{
			Logger.debug("lujinagng", "notice_send_req seq=21");
			type = new byte[1];
			type[0] = 0x17;
			len = ByteUtil.shortToByte((short) 4);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(sendId, 0, data, pos, 4);
			pos += 4;
		}
		
		if (remark != null && !remark.equals(""))
		{
			type = new byte[1];
			type[0] = 0x18;
			len = ByteUtil.shortToByte((short) 64);
			// Short remarks are zero-padded to 64 bytes and longer ones are cut at byte 64.
			byte[] remarkData = new byte[64];
			if(remark.getBytes().length <= 64)
			{
				System.arraycopy(remark.getBytes(), 0, remarkData, 0, remark.getBytes().length);
			}
			else
			{
				System.arraycopy(remark.getBytes(), 0, remarkData, 0, 64);
			}
			
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(remarkData, 0, data, pos, remarkData.length);
			pos += remarkData.length;
		}
		
		if (messageType == 20)
		{
			if (fwdCapTmpID != null)
			{
				type = new byte[1];
				type[0] = 0x1A;
				len = ByteUtil.shortToByte((short) fwdCapTmpID.length);
				System.arraycopy(type, 0, data, pos, 1);
				pos++;
				System.arraycopy(len, 0, data, pos, 2);
				pos += 2;
				System.arraycopy(fwdCapTmpID, 0, data, pos, fwdCapTmpID.length);
				pos += fwdCapTmpID.length;
			}
			if (fwdCapTmpSet != null)
			{
				type = new byte[1];
				type[0] = 0x1B;
				len = ByteUtil.shortToByte((short) fwdCapTmpSet.length);
				System.arraycopy(type, 0, data, pos, 1);
				pos++;
				System.arraycopy(len, 0, data, pos, 2);
				pos += 2;
				System.arraycopy(fwdCapTmpSet, 0, data, pos,
						fwdCapTmpSet.length);
				pos += fwdCapTmpSet.length;
			}
		}
		
		// Subtype 19 sends the trigger under tag 0x39. Every other subtype sends it under 0x38.
		if (messageSubType == 19)
		{
			if (trigger != null && !trigger.equals(""))
			{
				byte[] triggerData = trigger.getBytes();
				type = new byte[1];
				type[0] = 0x39;
				len = ByteUtil.shortToByte((short) triggerData.length);
				System.arraycopy(type, 0, data, pos, 1);
				pos++;
				System.arraycopy(len, 0, data, pos, 2);
				pos += 2;
				System.arraycopy(triggerData, 0, data, pos,
						triggerData.length);
				pos += triggerData.length;
			}
		}else
		{
			if (trigger != null && !trigger.equals(""))
			{
				byte[] triggerData = trigger.getBytes();
				type = new byte[1];
				type[0] = 0x38;
				len = ByteUtil.shortToByte((short) triggerData.length);
				System.arraycopy(type, 0, data, pos, 1);
				pos++;
				System.arraycopy(len, 0, data, pos, 2);
				pos += 2;
				System.arraycopy(triggerData, 0, data, pos,
						triggerData.length);
				pos += triggerData.length;
			}
		}
		// An empty reunifiData means there were no buildings or the JSON failed. This matches the
		// sizing pass.
		if (reunifiData != null && !reunifiData.equals(""))
		{
			byte[] reunifiDataByte = reunifiData.getBytes();
			type = new byte[1];
			type[0] = 0x40;
			len = ByteUtil.shortToByte((short) reunifiDataByte.length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(reunifiDataByte, 0, data, pos,
					reunifiDataByte.length);
			pos += reunifiDataByte.length;
		}
		if (deviceId != null && !deviceId.equals("")){
			byte[] deviceIdByte = deviceId.getBytes();
			type = new byte[1];
			type[0] = 0x3B;
			len = ByteUtil.shortToByte((short) deviceIdByte.length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(deviceIdByte, 0, data, pos,
					deviceIdByte.length);
			pos += deviceIdByte.length;
		}
		if (deviceInfoData != null)
		{
			// This is the last TLV, so pos is not advanced after it.
			byte[] index = new byte[1];
			index[0] = 0x43;
			len = ByteUtil.shortToByte((short) deviceInfoData.length);
			System.arraycopy(index, 0, data, pos, 1); pos += 1;
			System.arraycopy(len, 0, data, pos, 2); pos += 2;
			System.arraycopy(deviceInfoData, 0, data, pos, deviceInfoData.length);
		}
		
		DebugLog.log("SendNotice", "sendId=" + ByteUtil.bytesToInt(sendId, 0) + "messageContent="+ messageContent + "messageType=" + messageType );
		Logger.debug("zhujian","notice_send_req_1 data.length="+data.length);
		// The whole buffer is sent, and its length is the total computed in the sizing pass.
		seq=com.zallania.sipjni.JniRequestSender.msgProxy.proxy_Request_send((short) 3015, data.length, data);
		Logger.debug("zhujian","notice_send_req_2 seq="+seq);
		// A non-positive result falls back to the shared counter, raised by one on each such
		// failure. Starting from 1, the first fallback returns 2 and the next returns 3.
		if (seq <= 0)
		{
			seq=NoticeSender.requestSeq + 1;
			NoticeSender.requestSeq = seq;
		}
		
		return seq;
	}

	/**
	 * Asks for the check-in template list with command 5011. The proxy's sequence number is
	 * returned as is, with no fallback.
	 */
	public static int requestCheckInTplList(String address)
	{
		int seq;
		Logger.debug("lujingang", "check_in_tpl_list_req=" + address);
		// A null address sends the request with no payload. Otherwise the address's raw bytes are
		// the payload.
		if (address == null)
		{
			seq = com.zallania.sipjni.JniRequestSender.msgProxy.proxy_Request_send(
					(short) 5011, 0, null);
		} else
		{
			byte[] data = address.getBytes();
			seq = com.zallania.sipjni.JniRequestSender.msgProxy.proxy_Request_send(
					(short) 5011,
					(short) data.length, data);
		}

		return seq;
	}
}
