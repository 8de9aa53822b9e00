package com.zallania.jalsatec.handler;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.LocationInfo;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.DebugLog;
import logging.Logger;

public class NoticeSender {
	private static final String TAG = "BadgeUtil";
	private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
	private static final String BADGE_COUNT_CLASS_KEY = "badge_count_class_name";

	public static MyMessageDialog messageDialog;

	public static Map<String, String> stringCache = new HashMap<>();

	public static int currentMode = 1;

	/**
	 * Returns the sequence number the proxy assigns to the request.
	 */
	public static int requestStatusSync()
	{
		int sequence_number = JniRequestSender.msgProxy.proxy_Request_send((short) 5009, (short) 0, null);
		return sequence_number;
	}

	/**
	 * Builds a fixed-layout packet of three 4-byte fields. Each id array must hold at least 4
	 * bytes; only the first 4 are copied, and a shorter array throws
	 * ArrayIndexOutOfBoundsException. Nothing is sent while offline.
	 */
	public static void sendPacket3047(byte[] private_sender_id,byte[] private_receiver_id, byte[] type_id) {
		if(Constants.isOffline)
		{
			return;
		}
		// The 23-byte size is 2 title bytes plus three fields, each 1 type byte, 2 length bytes
		// and a 4-byte value: 2 + 3 × 7 = 23.
		byte[] buffer = new byte[23];

		byte[] title = ByteUtil.shortToByte((short)3);
		byte[] title_type = new byte[1];
		title_type[0] = 0x01;

		byte[] title_length = ByteUtil.shortToByte((short)4);

		byte[] message_type = new byte[1];
		message_type[0] = 0x02;

		byte[] message_length = ByteUtil.shortToByte((short)4);

		byte[] opener = new byte[1];
		opener[0] = 0x04;

		byte[] opener_length = ByteUtil.shortToByte((short)4);

		int write_pos = 0;

		System.arraycopy(title, 0, buffer, write_pos, 2);
		write_pos += 2;
		System.arraycopy(title_type, 0, buffer, write_pos, 1);
		write_pos += 1;
		System.arraycopy(title_length, 0, buffer, write_pos, 2);
		write_pos += 2;
		System.arraycopy(private_sender_id, 0, buffer, write_pos, 4);
		write_pos += 4;
		System.arraycopy(message_type, 0, buffer, write_pos, 1);
		write_pos += 1;
		System.arraycopy(message_length, 0, buffer, write_pos, 2);
		write_pos += 2;
		System.arraycopy(private_receiver_id, 0, buffer, write_pos, 4);
		write_pos += 4;
		System.arraycopy(opener, 0, buffer, write_pos, 1);
		write_pos += 1;
		System.arraycopy(opener_length, 0, buffer, write_pos, 2);
		write_pos += 2;
		System.arraycopy(type_id, 0, buffer, write_pos, 4);

		JniRequestSender.msgProxy.proxy_Request_send((short)3047, (short)buffer.length, buffer);
	}

	/**
	 * With no cached data for the current account, the full data is requested. Otherwise only the
	 * list request goes out. Always returns 0.
	 */
	public static int syncFastAlertTypes() {
		SharedPreferences alertSp = MyApplication.getInstance().getSharedPreferences("fast_alert_types_" + Constants.account, Context.MODE_PRIVATE);
		String fast_alert_data = alertSp.getString("fast_alert_data", "");
		if (fast_alert_data.equals("")) {
			requestFastAlertData();
		} else {
			sendNewFastAlertListGet();
		}
		return 0;
	}


	public static int requestAlertAdditionalStatus(long groupId, long alertId)
	{
		if(Constants.isOffline)
		{
			return 0;
		}
		// Throttles repeat requests per "groupId_alertId" key, e.g. "12_345". A second call for
		// the same key within 60 seconds returns 0 without sending. Math.abs also blocks the
		// request when the clock has moved back by less than a minute.
		if(Constants.alertAdditionalStatusRequestMap.get(groupId+"_"+alertId) != null)
		{
			long lastTime = Constants.alertAdditionalStatusRequestMap.get(groupId+"_"+alertId);
			if (Math.abs(System.currentTimeMillis() - lastTime) < 60 * 1000) {
				return 0;
			}
		}
		// The time is recorded before sending, so even a failed send blocks retries for that alert
		// for a minute.
		Constants.alertAdditionalStatusRequestMap.put(groupId+"_"+alertId,System.currentTimeMillis());
		JSONObject json  = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject innerObj = new JSONObject();
			innerObj.put("group_id",groupId);
			innerObj.put("alert_id",alertId);
			jsonArray.put(innerObj);
			json.put("alerts", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put fails, the partially built JSON is still sent.
		String jsonStr = json.toString();
		Logger.log("BadgeUtil","ALERT_ADDITIONAL_STATUS_REQ jsonStr=" + jsonStr);
		// The length passed to the proxy is the byte count after encoding, not the character
		// count, so non-ASCII text stays consistent.
		byte[] jsonByte = jsonStr.getBytes();
		return JniRequestSender.msgProxy.proxy_Request_send((short)5271, (short)jsonByte.length, jsonByte);
	}

	public static int requestAlertExtendedData(long groupId, long alertId)
	{
		if(Constants.isOffline)
		{
			return 0;
		}
		JSONObject json  = new JSONObject();
		try {
			json.put("group_id",groupId);
			json.put("alert_id",alertId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonStr = json.toString();
		Logger.log("BadgeUtil","ALERT_EXTENDED_DATA_REQ jsonStr=" + jsonStr);
		byte[] jsonByte = jsonStr.getBytes();
		return JniRequestSender.msgProxy.proxy_Request_send((short)5235, (short)jsonByte.length, jsonByte);
	}

	/**
	 * An empty list sends an empty "geofences" array. If building fails, the partial JSON built so
	 * far is still sent.
	 */
	public static int registerGeoFencingAreas(List<LocationInfo> locationInfos)
	{
		if(Constants.isOffline)
		{
			return 0;
		}
		JSONObject json  = new JSONObject();
		try {
			json.put("user_id", Constants.shortNum);
			JSONArray geofencesArray = new JSONArray();
			for(int i=0; i<locationInfos.size(); i++) {
				LocationInfo locationInfo = locationInfos.get(i);
				JSONObject infoJson = new JSONObject();
				infoJson.put("building_name", locationInfo.getBuildingName());
				infoJson.put("building_uuid", locationInfo.getBuildingUuid());
				infoJson.put("radius", locationInfo.getRadius());
				infoJson.put("latitude", locationInfo.getLatitude());
				infoJson.put("longitude", locationInfo.getLongitude());
				geofencesArray.put(infoJson);
			}
			json.put("geofences", geofencesArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String jsonStr = json.toString();
		Logger.log("BadgeUtil","geo_fencing_area_regist_req jsonStr=" + jsonStr);
		byte[] jsonByte = jsonStr.getBytes();
		return JniRequestSender.msgProxy.proxy_Request_send((short)5263, (short)jsonByte.length, jsonByte);
	}

	/**
	 * Every path sends the same request. Coordinates are zero when location is not wanted,
	 * permission is missing, the fix is null, the lookup fails or setup throws. On the location
	 * path the send happens later in a callback, so this method returns 0 there.
	 */
	public static int requestGeoFencingConfig(boolean isNeedLocation)
	{
		if(Constants.isOffline)
		{
			return 0;
		}
		int squence_number = 0;
		try {
			// 0 is PackageManager.PERMISSION_GRANTED.
			if (isNeedLocation && ContextCompat.checkSelfPermission(MyApplication.getInstance(), "android.permission.ACCESS_FINE_LOCATION") == 0) {
				FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(MyApplication.getInstance());
				Task<Location> task = fusedLocationClient.getLastLocation();
				task = fusedLocationClient.getLastLocation();
				// Removing before adding keeps a single pending entry for this request. Both
				// callbacks remove it again once the lookup ends.
				TaskHandler.removeTask(-1051);
				TaskHandler.addTask(-1051);
				task.addOnSuccessListener(new OnSuccessListener<Location>() {
					@Override
					public void onSuccess(Location location) {
						TaskHandler.removeTask(-1051);
						DebugLog.log("BadgeUtil", "geo_fencing_config_data_req onSuccess1");
						double latitude = 0;
						double longitude = 0;
						double accuracy = 0;
						// getLastLocation can deliver null when no fix is cached, and then the
						// zero defaults are sent.
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							accuracy = location.getAccuracy();
						}
						JSONObject json = new JSONObject();
						try {
							json.put("user_id", Constants.shortNum);
							json.put("device_latitude", latitude);
							json.put("device_longitude", longitude);
							json.put("accuracy", accuracy);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						String jsonStr = json.toString();
						Logger.log("BadgeUtil", "geo_fencing_config_data_req jsonStr=" + jsonStr);
						byte[] jsonByte1 = jsonStr.getBytes();
						JniRequestSender.msgProxy.proxy_Request_send((short) 5261, (short) jsonByte1.length, jsonByte1);
					}
				}).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						TaskHandler.removeTask(-1051);
						DebugLog.log("BadgeUtil", "geo_fencing_config_data_req onFailure error=" + e.toString());
						JSONObject json  = new JSONObject();
						try {
							json.put("user_id", Constants.shortNum);
							json.put("device_latitude", 0);
							json.put("device_longitude", 0);
							json.put("accuracy", 0);
						} catch (JSONException ee) {
							ee.printStackTrace();
						}
						String jsonStr = json.toString();
						Logger.log("BadgeUtil","geo_fencing_config_data_req jsonStr=" + jsonStr);
						byte[] jsonByte1 = jsonStr.getBytes();
						JniRequestSender.msgProxy.proxy_Request_send((short)5261, (short)jsonByte1.length, jsonByte1);
					}
				});
			} else {
				JSONObject json  = new JSONObject();
				try {
					json.put("user_id", Constants.shortNum);
					json.put("device_latitude", 0);
					json.put("device_longitude", 0);
					json.put("accuracy", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String jsonStr = json.toString();
				DebugLog.log("BadgeUtil","geo_fencing_config_data_req1 jsonStr=" + jsonStr + " isNeedLocation=" + isNeedLocation);
				byte[] jsonByte = jsonStr.getBytes();
				squence_number = JniRequestSender.msgProxy.proxy_Request_send((short)5261, (short)jsonByte.length, jsonByte);
			}
		} catch (Exception e) {
			JSONObject json  = new JSONObject();
			try {
				json.put("user_id", Constants.shortNum);
				json.put("device_latitude", 0);
				json.put("device_longitude", 0);
				json.put("accuracy", 0);
			} catch (JSONException ee) {
				ee.printStackTrace();
			}
			String jsonStr = json.toString();
			DebugLog.log("BadgeUtil","geo_fencing_config_data_req2 jsonStr=" + jsonStr);
			byte[] jsonByte = jsonStr.getBytes();
			squence_number = JniRequestSender.msgProxy.proxy_Request_send((short)5261, (short)jsonByte.length, jsonByte);
			e.printStackTrace();
		}
		return squence_number;
	}

	/**
	 * Reports the current position for alerts with status 3 that this user sent from this client
	 * type. Any exception, whether from the alert maps or the location getters, returns 0 and
	 * sends nothing.
	 */
	public static int sendAlertLocationUpdate()
	{
		if(Constants.isOffline)
		{
			return 0;
		}
		try {
			JSONObject json  = new JSONObject();

			JSONArray alertArray = new JSONArray();
			Set<String> set = MainActivity.alertMap.keySet();
			Iterator<String> it = set.iterator();
			List<String> alertIdList = new ArrayList<>();
			while (it.hasNext()) {
				String groupId = it.next();
				// The key is already a String, so the concatenation produces the same key.
				ConcurrentHashMap<String, Alert> groupAlertMap = MainActivity.alertMap.get("" + groupId);
				if (groupAlertMap != null) {
					Set<String> set_alert = groupAlertMap.keySet();
					Iterator<String> it_alert = set_alert.iterator();
					while (it_alert.hasNext()) {
						String alertId = it_alert.next();
						Alert alert = groupAlertMap.get(alertId);
						if (alert.getAlertStatus() == 3
								&& alert.getSenderClientType() == Constants.clientType
								&& alert.getSenderId().equals("" + Constants.shortNum)
								&& !alertIdList.contains(alert.getAlertId() + "")
						) {
							alertArray.put(alert.getAlertId());
							alertIdList.add(alert.getAlertId() + "");
						}
					}
				}
			}

			json.put("alert_ids", alertArray);

			MyApplication myApp = MyApplication.getInstance();
			json.put("lat", myApp.getLatLng().latitude);
			json.put("lon", myApp.getLatLng().longitude);
			json.put("floor", myApp.getFloor());
			json.put("address", myApp.getAddress());
			json.put("accuracy", myApp.getAccuracy());

			String jsonStr = json.toString();
			Logger.log("BadgeUtil","ALERT_LOCATION_UPDATE_REQ jsonStr=" + jsonStr);
			byte[] jsonByte = jsonStr.getBytes();
			return JniRequestSender.msgProxy.proxy_Request_send((short)5231, (short)jsonByte.length, jsonByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int requestReportDetails(long groupId, long reportId)
	{
		if(Constants.isOffline)
		{
			return 0;
		}
		JSONObject json  = new JSONObject();
		try {
			json.put("group_id", groupId);
			json.put("report_id", reportId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String jString = json.toString();
		byte[] bt = jString.getBytes();
		Logger.log("zhangsan", "REPORT_DETAILS_REQ =" + jString);
		return JniRequestSender.msgProxy.proxy_Request_send((short) 5189, (short)bt.length, bt);
	}
	/**
	 * Sends a 20-byte packet: 2 title bytes, then 1 + 2 + 4 for the token and 1 + 2 + 8 for the
	 * zone. token_inner needs at least 4 bytes and zone_id at least 8. Returns the proxy's
	 * sequence number, or 0 when offline.
	 */
	public static int sendPacket3053(byte[]token_inner, byte[] zone_id)
	{
		if(Constants.isOffline)
		{
			return 0;
		}
		byte[] bytes = new byte[20];

		byte[] title = ByteUtil.shortToByte((short)12);
		byte[] title_type = new byte[1];
		title_type[0] = 0x01;

		byte[] title_length = ByteUtil.shortToByte((short)4);

		byte[] message_type = new byte[1];
		message_type[0] = 0x02;

		byte[] message_length = ByteUtil.shortToByte((short)8);

		int write_pos = 0;
		System.arraycopy(title, 0, bytes, write_pos, 2);
		write_pos += 2;
		System.arraycopy(title_type, 0, bytes, write_pos, 1);
		write_pos += 1;
		System.arraycopy(title_length, 0, bytes, write_pos, 2);
		write_pos += 2;
		System.arraycopy(token_inner, 0, bytes, write_pos, 4);
		write_pos += 4;
		System.arraycopy(message_type, 0, bytes, write_pos, 1);
		write_pos += 1;
		System.arraycopy(message_length, 0, bytes, write_pos, 2);
		write_pos += 2;
		System.arraycopy(zone_id, 0, bytes, write_pos, 8);
		int squenseNumber = JniRequestSender.msgProxy.proxy_Request_send((short)3053, (short)bytes.length, bytes);
		return squenseNumber;
	}

	public static int createReportChatGroup(long reportId)
	{
		if(Constants.isOffline)
		{
			return 0;
		}
		JSONObject json  = new JSONObject();
		try {
			json.put("report_id", reportId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String jString = json.toString();
		byte[] bt = jString.getBytes();
		Logger.log("zhangsan", "REPORT_CHAT_GROUP_CREATE_REQ =" + jString);
		return JniRequestSender.msgProxy.proxy_Request_send((short) 5193, (short)bt.length, bt);
	}

	public static int getReportChatGroup(long reportId)
	{
		if(Constants.isOffline)
		{
			return 0;
		}
		JSONObject json  = new JSONObject();
		try {
			json.put("report_id", reportId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String jString = json.toString();
		byte[] bt = jString.getBytes();
		Logger.log("zhangsan", "REPORT_CHAT_GROUP_GET_REQ =" + jString);
		return JniRequestSender.msgProxy.proxy_Request_send((short) 5191, (short)bt.length, bt);
	}

	/**
	 * A null account returns 0 without sending. A null password is not checked here, and
	 * org.json's put with a null value removes the key rather than adding it.
	 */
	public static int verifyVip(String vipAccount, String vipPwd)
	{
		if(Constants.isOffline || vipAccount == null)
		{
			return 0;
		}
		try {
			JSONObject json  = new JSONObject();
			JSONObject verifyJson  = new JSONObject();
			verifyJson.put("vip_code", vipAccount);
			verifyJson.put("vip_pwd", vipPwd);
			json.put("vip_verify_req", verifyJson);

			String jsonStr = json.toString();
			// the password is kept out of the log
			Logger.log("zhangsan","vip_verify_req vip_code=" + vipAccount);
			byte[] jsonByte = jsonStr.getBytes();
			return JniRequestSender.msgProxy.proxy_Request_send((short)5109, (short)jsonByte.length, jsonByte);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Builds one entry per enabled group. A group whose entry throws is skipped silently, and the
	 * remaining groups are still sent. Returns the proxy's sequence number, or 0 when offline.
	 */
	public static int sendFastAlert(List<GroupEntity> enableGroupEntities, String alertTypeName, String alertInformation, int drillInt, String locationNameStr, double lon, double lat, String buildingId, double accuracy, String addressStr) {
		if(Constants.isOffline)
		{
			return 0;
		}
		JSONObject json  = new JSONObject();

		JSONArray alertArray = new JSONArray();
		for(int i=0; i<enableGroupEntities.size(); i++) {
			try {
				GroupEntity groupEntity = enableGroupEntities.get(i);
				byte userType = groupEntity.getRoleType();
				String sendAlias = groupEntity.getUserName();
				// Role type 0 uses the display alias and other roles use the alias. A null or
				// blank value falls back to the user name, but only in the message text.
				if (userType != 0) {
					if (groupEntity.getAlias() != null && !groupEntity.getAlias().trim().equals("")) {
						sendAlias = groupEntity.getAlias().trim();
					}
				} else {
					if (groupEntity.getDisplayAlias() != null && !groupEntity.getDisplayAlias().trim().equals("")) {
						sendAlias = groupEntity.getDisplayAlias().trim();
					}
				}

				String alertContent = sendAlias + " " + Constants.mContext.getString(R.string.OngoingAlertActivity_str10) + " "
						+ alertTypeName + " " + Constants.mContext.getString(R.string.OngoingAlertActivity_str9);
				// These flags repeat the choice above, so the alias field and the name in the
				// content agree. The field is an empty string when no alias applies.
				boolean hasAnnouncement = groupEntity.getDisplayAlias() != null && !groupEntity.getDisplayAlias().trim().equals("") && groupEntity.getRoleType() == 0;
				boolean hasAlias = groupEntity.getAlias() != null && !groupEntity.getAlias().trim().equals("") && groupEntity.getRoleType() != 0;

				JSONObject alertJson = new JSONObject();
				alertJson.put("group_id", groupEntity.getGroupId());
				alertJson.put("alert_sender_id", Constants.shortNum);
				if (hasAnnouncement) {
					alertJson.put("alert_sender_alias", groupEntity.getDisplayAlias());
				} else if (hasAlias) {
					alertJson.put("alert_sender_alias", groupEntity.getAlias());
				} else {
					alertJson.put("alert_sender_alias", "");
				}
				alertJson.put("alert_sender_name", groupEntity.getUserName());
				alertJson.put("alert_sender_role_type", userType);
				alertJson.put("alert_content", alertContent);

				alertArray.put(alertJson);
			} catch (Exception e) {

			}
		}
		// An exception here stops the later puts, but the request is still sent with whatever
		// fields were set.
		try {
			json.put("alert_group_list", alertArray);
			json.put("alert_type", alertTypeName);
			json.put("alert_information", alertInformation);
			json.put("drill", drillInt);
			json.put("location_name", locationNameStr);
			json.put("address", addressStr);
			json.put("longitude", lon);
			json.put("latitude", lat);
			json.put("floor", buildingId);
			json.put("accuracy", accuracy);
		} catch (Exception e) {

		}

		String jsonData = json.toString();
		byte[] sendBytes = jsonData.getBytes();
		Logger.log("zhangsan", "fast_alert_send_req jsonData=" + jsonData);
		return JniRequestSender.msgProxy.proxy_Request_send((short)5095, (short)sendBytes.length, sendBytes);
	}

	public static void sendPacket3043(byte[] alertId, byte[] sender_short_num, byte[] sender_account, byte[] content){
		if(Constants.isOffline)
		{
			return;
		}
		// Each field takes 1 type byte, 2 length bytes and its value. For example, lengths 8, 4,
		// 10 and 20 give 2 + 4 × 3 + 42 = 56 bytes. Lengths are written as shorts, so each array
		// and the whole buffer must stay below 32768 bytes.
		byte[] buffer = new byte[2 + 1 + 2 + alertId.length + 1 + 2 + sender_short_num.length + 1 + 2 + sender_account.length + 1 + 2 + content.length];

		byte[] title = ByteUtil.shortToByte((short)4);
		// the type bytes of this packet are left as zero
		byte[] alertId_type = new byte[1];

		// The length bytes must match the value bytes copied below, because the receiver reads
		// each value by its stated length.
		byte[] alertId_length = ByteUtil.shortToByte((short)alertId.length);

		byte[] sender_short_num_type = new byte[2];

		byte[] sender_short_num_length = ByteUtil.shortToByte((short)sender_short_num.length);

		byte[] type_3 = new byte[3];

		byte[] type_3_length = ByteUtil.shortToByte((short)sender_account.length);

		byte[] type_4 = new byte[4];

		byte[] type_4_length = ByteUtil.shortToByte((short)content.length);

		int write_pos = 0;

		System.arraycopy(title, 0, buffer, write_pos, 2);
		write_pos += 2;
		System.arraycopy(alertId_type, 0, buffer, write_pos, 1);
		write_pos += 1;
		System.arraycopy(alertId_length, 0, buffer, write_pos, 2);
		write_pos += 2;
		System.arraycopy(alertId, 0, buffer, write_pos, alertId.length);
		write_pos += alertId.length;

		System.arraycopy(sender_short_num_type, 0, buffer, write_pos, 1);
		write_pos += 1;
		System.arraycopy(sender_short_num_length, 0, buffer, write_pos, 2);
		write_pos += 2;
		System.arraycopy(sender_short_num, 0, buffer, write_pos, sender_short_num.length);
		write_pos += sender_short_num.length;

		System.arraycopy(type_3, 0, buffer, write_pos, 1);
		write_pos += 1;
		System.arraycopy(type_3_length, 0, buffer, write_pos, 2);
		write_pos += 2;
		System.arraycopy(sender_account, 0, buffer, write_pos, sender_account.length);
		write_pos += sender_account.length;

		System.arraycopy(type_4, 0, buffer, write_pos, 1);
		write_pos += 1;
		System.arraycopy(type_4_length, 0, buffer, write_pos, 2);
		write_pos += 2;
		System.arraycopy(content, 0, buffer, write_pos, content.length);

		JniRequestSender.msgProxy.proxy_Request_send((short)3043, (short)buffer.length, buffer);
	}

	/**
	 * Counts the group's tips with no stored value in its per-account, per-group preferences, and
	 * caches the result. If the group has no tip list, the exception is caught, 0 is returned and
	 * the cached count is left unchanged.
	 */
	public static int countUnreadTips(long groupId)
	{
		try {
			List<String> tipList = MainActivity.tipListMap.get("" + groupId);
			SharedPreferences tipSp = Constants.mContext.getSharedPreferences("tip_" + Constants.account + "_" + groupId, Context.MODE_PRIVATE);
			int countUnreadTips = 0;
			for (int i = 0; i < tipList.size(); i++) {
				if (tipSp.getString(tipList.get(i), "").equals("")) {// 只计算未读的
					countUnreadTips += 1;
				}

			}
			// The cached count is updated only when counting succeeds.
			MainActivity.unreadTipCountMap.put("" + groupId, countUnreadTips);
			return countUnreadTips;
		}catch (Exception e)
		{
			return 0;
		}
	}
}
