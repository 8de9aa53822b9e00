package com.zallania.jalsatec.handler;

import android.os.Build;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.android.mobile_emergency.app.db.MultiDeviceMsgDao;
import com.zallania.android.mobile_emergency.app.entity.Notice;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.android.mobile_emergency.app.entity.TimeRecord;
import com.zallania.application.MyApplication;
import com.zallania.buffer.IoBuffer;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.sipjni.JniRequestSender;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import logging.DebugLog;
import logging.Logger;

public class NoticeSender {
	private static final String TAG = "BadgeUtil";
	
	private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
	private static final String BADGE_COUNT_CLASS_KEY = "badge_count_class_name";
	/**
	 * Shell sort of the first count notices, with gaps of count / 2 halved down to 1. Names are
	 * compared by the pinyin sort key of the lower-cased name. The order is not stable, and a null
	 * name throws a NullPointerException.
	 */
	public static void sortByName(List<Notice> notices, int count) {
		
		int increment = count / 2;
		while (increment > 0) {
			for (int i = 0; i < increment; i++) {
				for (int j = i + increment; j < count; j += increment) {
					// Insertion sort within one gap sequence. The elements are shifted only when
					// the current one sorts before its gap neighbour.
					if (PinyinHelper.toSortKey(notices.get(j).getName()
							.toLowerCase())
							.compareTo(PinyinHelper.toSortKey(notices.get(j - increment)
									.getName().toLowerCase())) < 0) {
						Notice tmpPerson = notices.get(j);
						int k = j - increment;
						while (k >= 0
								&& PinyinHelper
										.toSortKey(notices.get(k)
												.getName().toLowerCase())
										.compareTo(PinyinHelper.toSortKey(tmpPerson
												.getName().toLowerCase())) > 0) {
							notices.set(k + increment,
									notices.get(k));
							k = k - increment;
						}
						notices.set(k + increment, tmpPerson);
					}
				}
			}
			increment /= 2;
		}
	}
	
	/**
	 * Builds the mute request as tag, 2-byte length and value parameters. Sends nothing and
	 * returns 0 when offline.
	 */
	public static int sendOfflineMuteRequest(byte sendId0, byte[] phoneUUID,
			byte[] friendId0, int offineType) {
		if (Constants.isOffline) {

			return 0;
		}

		IoBuffer data = IoBuffer.allocate(10);
		data.setAutoExpand(true);
		// The base 5 covers tags 1, 2, 3, 4 and 6. Tag 5 is added for types 100 and 101, and tag 8
		// is added only for 100.
		short param_count = 5;
		if (offineType == 100 || offineType == 101) {
			param_count = 6;
		}
		if (offineType == 100) {
			param_count = (short) (param_count + 1);
		}
		data.put(ByteUtil.shortToByte(param_count));

		data.put((byte) 1);
		data.put(ByteUtil.shortToByte((short) 1));
		data.put(sendId0);
		data.put((byte) 2);
		// The length field says 256, so phoneUUID must be exactly 256 bytes.
		data.put(ByteUtil.shortToByte((short) 256));
		data.put(phoneUUID);
		data.put((byte) 3);
		data.put(ByteUtil.shortToByte((short) 1));
		DebugLog.log("jdoe", "Constants.clientType="+Constants.clientType+" offineType="+offineType);
		data.put(Constants.clientType);
		data.put((byte) 4);
		// friendId0 must be exactly 4 bytes to match this length.
		data.put(ByteUtil.shortToByte((short) 4));
		data.put(friendId0);

		if (offineType == 100 || offineType == 101) {
			data.put((byte) 5);
			data.put(ByteUtil.shortToByte((short) 1));
			data.put((byte) offineType);
		}
		String description = UUIDUtils.getDeviceUUID(Constants.mContext);
		try {
			DebugLog.log("OFFLINE_MSG_MUTE_REQ", "ID="+description+"regId="+new String(phoneUUID).trim()+"Build.BRAND="+Build.BRAND);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (description != null) {
			data.put((byte) 6);
			data.put(ByteUtil.shortToByte((short) 256));
			// The device id is zero-padded to 256 bytes, or cut to its first 256 bytes.
			byte[] des = new byte[256];
			byte[] desByte = description.getBytes();
			if (desByte.length <= 256) {
				System.arraycopy(desByte, 0, des, 0, desByte.length);
			} else {
				System.arraycopy(desByte, 0, des, 0, 256);
			}
			data.put(des);
		}
		if (offineType == 100) {
			// Re-reads the stored setting so the flag sent reflects the current preference.
			Constants.IS_DISTURB_MODEL = MyApplication.getInstance()
					.getSharedPreferences("mysettings", 0)
					.getBoolean("isDisturbModel", false);
			data.put((byte) 8);
			data.put(ByteUtil.shortToByte((short) 1));
			if (Constants.IS_DISTURB_MODEL) {
				data.put((byte) 1);
			} else {
				data.put((byte) 0);
			}
		}

		// The buffer grows automatically from 10 bytes. Copying only up to position() drops the
		// unused capacity.
		byte[] userInfo = new byte[data.position()];
		System.arraycopy(data.array(), 0, userInfo, 0, data.position());

		return JniRequestSender.msgProxy.proxy_Request_send((short) 3059, (short) userInfo.length,
				userInfo);
	}
	
	public static int sendCheckInTemplateRequest(
			String checkinMsg) {
		Logger.log("jdoe", "check_in_tpl_mod_req=" + checkinMsg);
		byte[] data;
		int sendId;
		// A null message sends request 5017 with an empty payload. There is no offline check here.
		if(checkinMsg == null)
		{
			data = null;
			sendId = JniRequestSender.msgProxy.proxy_Request_send((short) 5017, 0,
					data);
		}else {
			data = checkinMsg.getBytes();
			sendId = JniRequestSender.msgProxy.proxy_Request_send((short) 5017, (short) data.length,
					data);
		}
		return sendId;
	}
	

	public static int sendNotice(long groupId, byte messagetype,
			String messageContent, String sendName, byte mediaType,
			byte uploadType, byte priority, short multiSentType,
			List<UserInfo> receivers, int panicuserId,
			int version, byte[] latitude, byte[] conversionText,
			String subType, long closedate, int panicObjectId,
			byte[] residential, byte[] cellphone, byte[] homephone,
			byte[] sid, byte[] sid4Byte, String title) {
		byte[] sidValue = sid;
		// any non-zero sender type is sent as 1
		if (uploadType != 0) {
			uploadType = 1;
		}

		// Counts the group id and message type, which are always sent. The total becomes the
		// 2-byte parameter count at offset 0.
		int items = 2;
		String uu = null;
		// add non-zero params
		int minSize = 17;

		if (messageContent != null) {
			uu = messageContent.trim();
		}

		if (uu != null && !"".equals(uu)) {
			// Sizing and writing both call getBytes() with the default charset, so the byte counts
			// agree. Counting characters instead would undercount multi-byte text.
			byte[] arr = uu.getBytes();
			minSize += arr.length + 3;
			items++;
		}

		if (sendName != null && !"".equals(sendName)) {
			minSize += 3;
			items++;
			minSize += sendName.getBytes().length;

		}

		if (mediaType != 0) {
			minSize += 4;
			items++;
		}

		// Sender type (4), priority (4) and multi-send type (5) are always sent.
		minSize += 13;
		items += 3;

		if (panicuserId != 0) {
			minSize += 7;
			items++;
		}

		if (version != 0) {
			minSize += 7;
			items++;
		}

		if (receivers != null && receivers.size() != 0) {
			minSize += 3;
			minSize += receivers.size() * 8;
			items++;
		}

		if (subType != null && !"".equals(subType)) {
			minSize += 3;
			minSize += subType.getBytes().length;
			items++;
		}

		if (latitude != null && latitude.length > 0) {
			minSize += 3;
			minSize += latitude.length;
			items++;
		}

		boolean hasClosedate = closedate == 0 ? false : true;
		if (hasClosedate) {
			minSize += 11;
			items++;
		}

		if (panicObjectId != 0) {
			minSize += 7;
			items++;
		}

		// a blank sid is replaced by the login user's name
		if (sid != null) {
			// The sid is sent at a fixed length of 64, so it costs 3 + 64 bytes.
			minSize += 67;
			items++;
			try {
				// A sid that is empty after trimming becomes a 64-byte buffer. It holds the login
				// name, cut to 64 bytes and zero-padded, or 64 zero bytes when the name is empty.
				// Any exception leaves the sid as passed.
				if (new String(sid).trim().equals("")) {
					sidValue = new byte[64];
					String loginName = Constants.loginUser.getName().trim();
					if (loginName != null && !loginName.equals("")) {
						if (loginName.getBytes().length <= 64) {
							System.arraycopy(loginName.getBytes(), 0, sidValue, 0, loginName.getBytes().length);
						} else {
							System.arraycopy(loginName.getBytes(), 0, sidValue, 0, 64);
						}
					}
				}
			} catch (Exception e) {
			}
		}
		if (sid4Byte != null) {
			minSize += 7;
			items++;
		}

		if (residential != null) {
			minSize+=3;
			minSize += residential.length;
			items++;
		}
		if (cellphone != null) {
			minSize+=3;
			minSize += cellphone.length;
			items++;
		}
		if (homephone != null) {
			minSize += 3;
			minSize += homephone.length;
			items++;
		}
		if (conversionText != null && conversionText.length > 0) {
			minSize += 3;
			minSize += conversionText.length;
			items++;
		}
		// title parameter
		if (title != null && !title.equals("")) {
			// The title is always sent as 64 bytes, so it costs 3 + 64.
			minSize+=67;
			items++;
		}
		String dd = UUIDUtils
				.getDeviceUUID(Constants.mContext);
		if (dd != null && !dd.equals("")) {
			minSize+=3;
			minSize += dd.getBytes().length;
			items++;
		}

		byte[] data = new byte[minSize];

		byte[] dd41 = ByteUtil.shortToByte((short) items); // parameter count
		System.arraycopy(dd41, 0,
				data, 0, 2);
		
		int start = 2;
		

		{
			Logger.log("jdoe", "notice_send_req seq=1");
			// group id
			short groupid = 1;
			byte[] _param1 = new byte[] { (byte) groupid };
			byte[] _param1_value_size = ByteUtil
					.shortToByte((short) 8);// 2 bytes
			byte[] groupId_value = ByteUtil.longToByte(groupId);
			System.arraycopy(_param1, 0, data,
					start, 1);
			System.arraycopy(_param1_value_size, 0,
					data, start + 1, 2);
			System.arraycopy(groupId_value, 0, data,
					start + 1 + 2, 8);
			// 2-byte count plus the 11-byte group id parameter.
			start = 13;
		}

		{
			// message type
			Logger.log("jdoe", "notice_send_req seq=2 ");
			short mt = 2;
			byte[] param2 = new byte[] { (byte) mt };
			byte[] param2_value_length = ByteUtil
					.shortToByte((short) 1);
			byte[] param2_value = new byte[] { messagetype };
			System.arraycopy(param2, 0, data, start,
					1);
			System.arraycopy(param2_value_length, 0,
					data, start + 1, 2);
			System.arraycopy(param2_value, 0, data,
					start + 1 + 2, 1);
			start += 4;
		}

		{
			// message content
			if (uu != null && !"".equals(uu)) {
				byte[] uueArr = uu.getBytes();
				int content_length = uueArr.length;
				Logger.log("jdoe", "notice_send_req seq=3");
				short messagecontent = 3;
				byte[] param3 = new byte[] { (byte) messagecontent };
				// Lengths are stored in 2 bytes, so each value must fit in a short.
				byte[] param3_value_size = ByteUtil
						.shortToByte((short) content_length);

				System.arraycopy(param3, 0, data,
						start, 1);
				System.arraycopy(param3_value_size, 0,
						data, start + 1, 2);
				System.arraycopy(uueArr, 0, data,
						start + 1 + 2, content_length);
				start += 3 + content_length;
			}
		}

		{
			// send user name
			if (sendName != null && !"".equals(sendName)) {
				Logger.log("jdoe", "notice_send_req seq=4");
				short send = 4;
				byte[] send_param = new byte[] { (byte) send };
				byte[] sn_value = sendName.getBytes();
				byte[] send_value_size = ByteUtil
						.shortToByte((short) sn_value.length);

				System.arraycopy(send_param, 0, data,
						start, 1);
				System.arraycopy(send_value_size, 0,
						data, start + 1, 2);
				System.arraycopy(sn_value, 0, data,
						start + 1 + 2, sn_value.length);
				start += 3 + sn_value.length;
			}
		}

		{
			// media type
			if (mediaType != 0) {
				Logger.log("jdoe", "notice_send_req seq=5");
				short media = 5;
				byte[] m_param = new byte[] { (byte) media };
				byte[] m_value = ByteUtil.shortToByte((short) 1);
				// media value
				byte[] mt_value = new byte[] { mediaType };
				System.arraycopy(m_param, 0, data, start,
						1);
				System.arraycopy(m_value, 0, data,
						start + 1, 2);
				System.arraycopy(mt_value, 0, data,
						start + 3, 1);
				start += 4;
			}
		}

		{
			// sender type
			Logger.log("jdoe", "notice_send_req seq=6senderType="+uploadType);
			short upload = 6;
			byte[] u_param = new byte[] { (byte) upload };
			byte[] u_value = ByteUtil.shortToByte((short) 1);
			byte[] ut_value = new byte[] { uploadType };
			System.arraycopy(u_param, 0, data, start,
					1);
			System.arraycopy(u_value, 0, data,
					start + 1, 2);
			System.arraycopy(ut_value, 0, data,
					start + 3, 1);
		}

		{
			// priority
			Logger.log("jdoe", "notice_send_req seq=7");
			short priority_pc = 7;
			byte[] priority_param = new byte[] { (byte) priority_pc };
			byte[] priority_param_length = ByteUtil.shortToByte((short) 1);
			byte[] priority_param_value = new byte[] { priority };
			System.arraycopy(priority_param, 0,
					data, start + 4, 1);
			System.arraycopy(priority_param_length, 0,
					data, start + 5, 2);
			System.arraycopy(priority_param_value, 0,
					data, start + 7, 1);
		}

		{
			// multi-send type
			Logger.log("jdoe", "notice_send_req seq=8");
			short send = 8;
			byte[] send_param = new byte[] { (byte) send };

			byte[] u_value = ByteUtil.shortToByte((short) 2);
			byte[] uid_value = ByteUtil.shortToByte(multiSentType);
			System.arraycopy(send_param, 0, data,
					start + 8, 1);
			System.arraycopy(u_value, 0, data,
					start + 9, 2);
			System.arraycopy(uid_value, 0, data,
					start + 11, 2);
			start += 13;
		}

		{
			// receiver ids
			if (receivers != null && receivers.size() != 0) {
				Logger.log("jdoe", "notice_send_req seq=9");
				short send = 9;
				byte[] send_param = new byte[] { (byte) send };

				byte[] u_value = ByteUtil
						.shortToByte((short) (8 * receivers.size()));
				// Each receiver id is sent as an 8-byte long, in list order.
				byte[] uid_value = new byte[8 * receivers.size()];
				int index = 0;
				for (UserInfo user : receivers) {
					long userid = user.getUserId();
					byte[] _user1_value = ByteUtil.longToByte(userid);
					System.arraycopy(_user1_value, 0, uid_value, index, 8);
					index += 8;
				}

				System.arraycopy(send_param, 0, data,
						start, 1);
				System.arraycopy(u_value, 0, data,
						start + 1, 2);
				System.arraycopy(uid_value, 0, data,
						start + 3, uid_value.length);

				start += 3 + uid_value.length;
			}
		}

		{
			// panic user id
			if (panicuserId != 0) {
				Logger.log("jdoe", "notice_send_req seq=10");
				short pid = 10;
				byte[] p_param = new byte[] { (byte) pid };
				byte[] pid_value = ByteUtil.shortToByte((short) 4);
				// panic value
				byte[] userId_value = ByteUtil.int2byte(panicuserId);

				System.arraycopy(p_param, 0, data, start,
						1);
				System.arraycopy(pid_value, 0, data,
						start + 1, 2);
				System.arraycopy(userId_value, 0, data,
						start + 3, userId_value.length);

				start += 3 + 4;
			}
		}

		{
			// message version
			if (version != 0) {
				Logger.log("jdoe", "notice_send_req seq=11");
				short version_ = 11;
				byte[] _param = new byte[] { (byte) version_ };
				byte[] _value = ByteUtil.shortToByte((short) 4);// 2 bytes
				byte[] version_value = ByteUtil.int2byte(version);
				System.arraycopy(_param, 0, data, start,
						1);
				System.arraycopy(_value, 0, data,
						start + 1, 2);
				System.arraycopy(version_value, 0, data,
						start + 3, 4);
				start += 7;
			}
		}

		{
			// location
			if (latitude != null && latitude.length > 0) {
				Logger.log("jdoe", "notice_send_req seq=12");
				short location = 12;
				byte[] loction_param = new byte[] { (byte) location };
				byte[] location_value = ByteUtil
						.shortToByte((short) latitude.length);
				byte[] lantitude_value = latitude;
				System.arraycopy(loction_param, 0,
						data, start, 1);
				System.arraycopy(location_value, 0,
						data, start + 1, 2);
				System.arraycopy(lantitude_value, 0,
						data, start + 1 + 2, lantitude_value.length);
				start += 1 + 2 + lantitude_value.length;
			}
		}

		{
			// converse text
			if (conversionText != null && conversionText.length > 0) {
				Logger.log("jdoe", "notice_send_req seq=13");
				short conversion = 13;
				byte[] converse_param = new byte[] { (byte) conversion };
				byte[] converse_value = ByteUtil
						.shortToByte((short) conversionText.length);

				byte[] conText = conversionText;
				System.arraycopy(converse_param, 0,
						data, start, 1);
				System.arraycopy(converse_value, 0,
						data, start + 1, 2);
				System.arraycopy(conText, 0, data,
						start + 1 + 2, conText.length);
				start += 1 + 2 + conText.length;
			}
		}

		{
			// sub type
			if (subType != null && !"".equals(subType)) {
				Logger.log("jdoe", "notice_send_req seq=14");
				short sub = 14;
				byte[] sub_param = new byte[] { (byte) sub };
				byte[] st_value = subType.getBytes();
				byte[] sub_value = ByteUtil.shortToByte((short) st_value.length);
				System.arraycopy(sub_param, 0, data,
						start, 1);
				System.arraycopy(sub_value, 0, data,
						start + 1, 2);
				System.arraycopy(st_value, 0, data,
						start + 3, st_value.length);
				start += 3 + st_value.length;
			}
		}

		{
			// close date
			if (hasClosedate) {
				// Tag 16 follows tag 14 and tag 18 follows 16. The tags are not contiguous, so
				// keep the numbers as written.
				Logger.log("jdoe", "notice_send_req seq=16");
				byte closeCode = 16;
				byte[] close_param = new byte[] { (byte) closeCode };
				byte[] close_value = ByteUtil.shortToByte((short) 8);
				System.arraycopy(close_param, 0,
						data, start, 1);
				System.arraycopy(close_value, 0,
						data, start + 1, 2);
				byte[] col = ByteUtil.longToByte(closedate);
				System.arraycopy(col, 0, data,
						start + 3, col.length);
				start += 3 + col.length;
			}
		}

		{
			// panic object id
			if (panicObjectId != 0) {
				Logger.log("jdoe", "notice_send_req seq=18");
				byte panicTypeCode = 18;
				byte[] panicType_param = new byte[] { panicTypeCode };
				byte[] panicType_value = ByteUtil.shortToByte((short) 4);
				System.arraycopy(panicType_param, 0,
						data, start, 1);
				System.arraycopy(panicType_value, 0,
						data, start + 1, 2);
				Logger.log("rroe", "notice_send before panicObjectId:"+panicObjectId);
				byte[] sid4B4 = ByteUtil.int2byte(panicObjectId);
				Logger.log("rroe", "notice_send panicObjectId:"+ByteUtil.bytesToInt(sid4B4, 0));
				System.arraycopy(sid4B4, 0, data,
						start + 3, sid4B4.length);
				start += 3 + sid4B4.length;
			}
		}

		{
			// residential info
			if (residential != null) {
				Logger.log("jdoe", "notice_send_req seq=19");
				short location = 19;
				byte[] loction_param = new byte[] { (byte) location };
				byte[] location_value = ByteUtil
						.shortToByte((short) residential.length);
				byte[] lantitude_value = residential;
				System.arraycopy(loction_param, 0,
						data, start, 1);
				System.arraycopy(location_value, 0,
						data, start + 1, 2);
				System.arraycopy(lantitude_value, 0,
						data, start + 1 + 2, lantitude_value.length);
				start += 1 + 2 + lantitude_value.length;
			}
		}

		{
			// cell info
			if (cellphone != null) {
				Logger.log("jdoe", "notice_send_req seq=20");
				short location = 20;
				byte[] loction_param = new byte[] { (byte) location };
				byte[] location_value = ByteUtil
						.shortToByte((short) cellphone.length);
				byte[] lantitude_value = cellphone;
				System.arraycopy(loction_param, 0,
						data, start, 1);
				System.arraycopy(location_value, 0,
						data, start + 1, 2);
				System.arraycopy(lantitude_value, 0,
						data, start + 1 + 2, lantitude_value.length);
				start += 1 + 2 + lantitude_value.length;
			}
		}

		{
			// home phone
			byte[] homes = homephone;
			if (homes != null) {
				Logger.log("jdoe", "notice_send_req seq=21");
				byte homesCode = 21;
				byte[] homes_param = new byte[] { homesCode };
				byte[] homes_value = ByteUtil.shortToByte((short) homes.length);
				System.arraycopy(homes_param, 0,
						data, start, 1);
				System.arraycopy(homes_value, 0,
						data, start + 1, 2);
				System.arraycopy(homes, 0, data,
						start + 3, homes.length);
				start += 3 + homes.length;
			}
		}

		{
			// sid
			if (sidValue != null) {
				Logger.log("jdoe", "notice_send_req seq=21");
				short priority_pc = 22;
				byte[] priority_param = new byte[] { (byte) priority_pc };
				byte[] priority_param_length = ByteUtil
						.shortToByte((short) 64);
				byte[] priority_param_value = sidValue;
				System.arraycopy(priority_param, 0,
						data, start, 1);
				System.arraycopy(priority_param_length, 0,
						data, start + 1, 2);
				// The length field always says 64, so the value must be exactly 64 bytes to stay
				// in step with the size counted above.
				System.arraycopy(priority_param_value, 0,
						data, start + 3, sidValue.length);
				start += 3 + 64;
			}
		}

		{
			// 4-byte sid
			if (sid4Byte != null) {
				Logger.log("jdoe", "notice_send_req seq=21");
				short priority_pc = 23;
				byte[] priority_param = new byte[] { (byte) priority_pc };
				byte[] priority_param_length = ByteUtil.shortToByte((short) 4);
				byte[] priority_param_value = sid4Byte;
				System.arraycopy(priority_param, 0,
						data, start, 1);
				System.arraycopy(priority_param_length, 0,
						data, start + 1, 2);
				// Exactly 4 bytes are copied, so sid4Byte must hold at least 4.
				System.arraycopy(priority_param_value, 0,
						data, start + 3, 4);
				start += 3 + 4;
			}
		}
		{
			// title parameter
			if (title != null && !title.equals("")) {
				byte title_code = 24;
				byte[] title_param = new byte[] { title_code };
				byte[] title_value = ByteUtil.shortToByte((short) 64);
				// Zero-padded to 64 bytes, or cut to the first 64 bytes when longer.
				byte[] title_byte = new byte[64];
				if(title.getBytes().length <=64){
					System.arraycopy(title.getBytes(), 0, title_byte, 0, title.getBytes().length);
				}else{
					System.arraycopy(title.getBytes(), 0, title_byte, 0, 64);
				}
				System.arraycopy(title_param, 0, data, start, 1);
				System.arraycopy(title_value, 0, data, start + 1, 2);
				System.arraycopy(title_byte, 0, data, start + 3,64);
				start += 3 + 64;
			}
		}
		// device UUID
		if (dd != null && !dd.equals("")) {
			short priority_pc = 59;
			byte[] priority_param = new byte[] { (byte) priority_pc };
			byte[] priority_param_length = ByteUtil
					.shortToByte((short) dd.getBytes().length);
			byte[] priority_param_value = dd.getBytes();
			System.arraycopy(priority_param, 0,
					data, start, 1);
			System.arraycopy(
					priority_param_length, 0, data,
					start + 1, 2);
			System.arraycopy(priority_param_value, 0,
					data, start + 3, dd.getBytes().length);
		}
		DebugLog.log("SendNotice", "sendId=" + ByteUtil.bytesToInt(sid4Byte, 0)
				+ "messageContent=" + uu + "messageType=" + messagetype);
		Logger.log("rroe", "notice_send_req_1 data.length=" + data.length);
		int sendId = JniRequestSender.msgProxy.proxy_Request_send((short) 3015, data.length,
				data);
		Logger.log("rroe", "notice_send_req_2");
		return sendId;
	}

	/**
	 * Records the state locally first, even when offline. The alert id is stored as the update
	 * time and the status as the create time. Local failures are ignored.
	 */
	public static int setOrganizationAlertReadedState(SortableEntry sortItem, int status) {
		try {
			{
				TimeRecord tr = new TimeRecord();
				tr.setUpdateTime(sortItem.getLastModified());
				tr.setStatus(6);
				tr.setCreateTime(status);
				MultiDeviceMsgDao mdmd = new MultiDeviceMsgDao();
				mdmd.insert(tr);
			}
		} catch (Exception e1) {
		}
		try {
			if (Constants.isOffline) {
				return 0;
			}
			int resultCode = 0;
			try {
				// If building the JSON fails, the empty string is sent as the payload.
				String jsonData = "";
				JSONObject sendObj = new JSONObject();
				JSONArray sendArray = new JSONArray();
				try {
					{
						JSONObject obj = new JSONObject();
						obj.put("alert_id", sortItem.getLastModified());
						obj.put("alert_state", status);
						sendArray.put(obj);
					}
					// Payload shape: {"alerts":[{"alert_id":..., "alert_state":...}]}, with one
					// entry per call.
					sendObj.put("alerts", sendArray);
					jsonData = sendObj.toString();
					Logger.log("jdoe",
							"ORGANIZATION_ALERT_READED_STATE_SET_REQ jsonData="
									+ jsonData);
				} catch (Exception e) {
				}
				byte[] myData = jsonData.getBytes();
				resultCode = JniRequestSender.msgProxy.organization_alert_readed_state_set_req(
						myData.length, myData);
			} catch (Exception e) {
			}
			// Returns 0 when offline or when sending throws.
			return resultCode;
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Requests a restart of a group's check-in.
	 * 
	 * @param groupId
	 * @param checkInId
	 */
	public static int sendCheckinRestartRequest(long groupId, long checkInId) {
		if (Constants.isOffline) {
			return 0;
		}

		// Stays 0 when offline or when building or sending fails.
		int sendId = 0;
		try {
			JSONObject obj = new JSONObject();
			obj.put("group_id", groupId);
			obj.put("check_in_id", checkInId);
			byte[] data = obj.toString().getBytes();
			DebugLog.log("jdoe", "checkin_restart_req=" + obj.toString());
			sendId = JniRequestSender.msgProxy.proxy_Request_send((short) 5133,
					(short) data.length, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sendId;
	}
	
	/**
	 * Requests the Sonim SOS group.
	 * 
	 */
	public static int requestSonimSosGroup() {
		if (Constants.isOffline) {
			return 0;
		}
		DebugLog.log("jdoe", "sonim_sos_group_get_req 5107");
		// This request carries no payload.
		return JniRequestSender.msgProxy.proxy_Request_send((short) 5107,
				0, null);
	}
}
