/*
 * Builds request payloads for a message proxy and hands them to one shared MsgProxy instance. Most
 * methods serialize a small JSON object to bytes and pass it, with a numeric request code, to
 * proxy_Request_send. The login method and the notice-group list request pack fixed binary
 * tag/length/value buffers instead. Most senders first check DeviceInfo.isInitialized and return 0
 * without sending when it is false. Alert and check-in confirmations can also be written to a
 * local confirmation table. resendConfirmMessages sorts a list of messages by type into one batch
 * of alert ids and one batch of check-in ids.
 */
package com.zallania.sipjni;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jalsatec.alarm.db.JalsaTecConfirmMsgDao;
import com.jalsatec.alarm.utils.ByteUtils;
import com.jalsatec.alarm.utils.DeviceIdUtil;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.utils.NetworkChecker;
import com.jalsatec.android.libs.msgproxy.MsgProxy;
import com.zallania.application.MyApplication;

import model.AlertMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.DebugLog;
import logging.Logger;

/**
 * Every member is static, so all state lives in the static fields below and is shared by all
 * callers.
 */
public class JniRequestSender {
    /**
     * sendProxyAuthIn has a parameter of the same name, which hides this field inside that method.
     */
    public static String sharedText = "";
    final static String TAG = "JniConfig";
    /**
     * A single proxy is used by every sender; resetMsgProxy swaps in a fresh instance, and every
     * send made afterwards goes through the new one.
     */
    public static MsgProxy msgProxy = new MsgProxy();

    /**
     * Sends one batch read confirmation under request code 5259; for example, ids [7, 9] become
     * {"alert_ids":[7,9]}, and an empty list still sends {"alert_ids":[]}. Returns 0 when the
     * device info is not initialized or when building or sending throws; otherwise it returns the
     * proxy result. A null list throws at the log call, before the initialization check.
     */
    public static int sendAlertReadConfirm(List<Long> alert_ids){
    	DebugLog.log(TAG, "ALERT_READ_CONFIRM_REQ alert_ids=" + alert_ids.size());

    	if(!DeviceInfo.isInitialized)
    		return 0;
        int proxy_request_ack=0;
        try {
            JSONObject jsonObject = new JSONObject();

            JSONArray jsonArray = new JSONArray();
            for(int i=0; i<alert_ids.size(); i++)
            	jsonArray.put(alert_ids.get(i));

            jsonObject.put("alert_ids", jsonArray);
            String jsonData = jsonObject.toString();
            byte[] put_ontext_s = jsonData.getBytes();
            // The length is cast to short, so a payload longer than 32767 bytes would be passed as
            // a negative length.
            proxy_request_ack = msgProxy.proxy_Request_send((short)5259,
                    (short)put_ontext_s.length, put_ontext_s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return proxy_request_ack;
    }

    /**
     * Later sends from every method use the new instance.
     */
    public static void resetMsgProxy()
    {
    	msgProxy = new MsgProxy();
    }

    /**
     * Assembles the 112-byte login buffer and several zero-terminated byte strings, then passes
     * them with the caller's credential and photo arrays to proxy_auth_in_with_omas. It returns
     * nothing, so any outcome has to come back through the proxy. The user array must hold at
     * least 64 bytes, because exactly 64 are copied into the buffer.
     */
    public static void sendProxyAuthIn(byte[] user, String sharedText,
                                int login_state, int reserv_state,byte clentinit, int logint ,
                                byte auth_type , byte[] omas_min ,
                                byte[] omas_max ,
                                short mobile_photo_length,
                                byte[] mobile_photo_date,
                                short complete_photo_length,
                                byte[] complete_photo_date,
                                byte[] federal_id ,
                                short auth_method, short resv2_len)
    {
    	byte[] sharedText_ssl = null;
    	// A non-empty shared text becomes a fixed 32-byte field. Shorter text is zero-padded, and
    	// longer text is cut, so 40 bytes keeps the first 32. Null or empty text leaves the field
    	// null.
    	if(sharedText != null && !sharedText.equals(""))
    	{
    		sharedText_ssl = new byte[32];
    		if(sharedText.getBytes().length <= 32)
    			System.arraycopy(sharedText.getBytes(), 0, sharedText_ssl, 0, sharedText.getBytes().length);
    		else
    			System.arraycopy(sharedText.getBytes(), 0, sharedText_ssl, 0, 32);
    	}


        MyApplication app = MyApplication.getInstance();
        String uuid = DeviceIdUtil.getDeviceUuid(app);
        byte[] uuid_b = uuid.getBytes();

        //编码：6字节头部 + 7个TLV字段
        int len = 112;
        // 112 is the exact size of a 6-byte header plus six tag/length/value fields of 3+64, 3+8,
        // 3+4, 3+4, 3+4 and 3+4 bytes, which adds up to 6+106.
        byte[] buf = new byte[len];
        int tlv_len = 0;
        byte[] tlv_len_s = null;
        byte[] tlv_tag = null;
        byte[] tlv_value = null;

        // Header bytes 0-5 store the length before the tag, the reverse of the body fields. They
        // hold short 7 and tag 0x01 at bytes 0-2, then short 1 and 0x01 at bytes 3-5.
        tlv_tag = new byte[1];
        tlv_tag[0] = 0x01;
        tlv_len = 7;
        tlv_len_s = ByteUtils.shortToBytes((short) tlv_len);
        System.arraycopy(tlv_len_s, 0, buf, 0, 2);
        System.arraycopy(tlv_tag, 0, buf, 2, tlv_tag.length);


        tlv_len = 1;
        tlv_len_s = ByteUtils.shortToBytes((short) tlv_len);
        tlv_tag = new byte[1];
        tlv_tag[0] = 0x01;
        System.arraycopy(tlv_len_s, 0, buf, 3, 2);
        System.arraycopy(tlv_tag, 0, buf, 5, tlv_tag.length);


        // Body fields are written as tag, then a two-byte length, then the value. Field 0x02
        // occupies bytes 6-72 and holds the first 64 bytes of user.
        tlv_len = 64;
        tlv_len_s = ByteUtils.shortToBytes((short) tlv_len);
        tlv_tag = new byte[1];
        tlv_tag[0] = 0x02;
        System.arraycopy(tlv_tag, 0, buf, 6, tlv_tag.length);
        System.arraycopy(tlv_len_s, 0, buf, 7, 2);
        System.arraycopy(user, 0, buf, 9, 64);


        // Each later offset is 6 plus the bytes already written. 6+67 follows the user field, 6+78
        // adds 11 for this 8-byte field, and each 4-byte field adds 7 more (85, 92, 99), so field
        // 0x07 ends exactly at byte 111.
        tlv_len = 8;
        tlv_len_s = ByteUtils.shortToBytes((short) tlv_len);
        tlv_tag = new byte[1];
        tlv_tag[0] = 0x03;
        // Fields 0x03, 0x04 and 0x05 carry fixed zero values of 8, 4 and 4 bytes.
        tlv_value = ByteUtils.longToBytes(0);
        System.arraycopy(tlv_tag, 0, buf, 6 + 67, tlv_tag.length);
        System.arraycopy(tlv_len_s, 0, buf, 6 + 67 + 1, 2);
        System.arraycopy(tlv_value, 0, buf, 6 + 67 + 3, 8);


        tlv_len = 4;
        tlv_len_s = ByteUtils.shortToBytes((short) tlv_len);
        tlv_tag = new byte[1];
        tlv_tag[0] = 0x04;
        tlv_value = ByteUtils.intToBytes(0);
        System.arraycopy(tlv_tag, 0, buf, 6 + 78, tlv_tag.length);
        System.arraycopy(tlv_len_s, 0, buf, 6 + 78 + 1, 2);
        System.arraycopy(tlv_value, 0, buf, 6 + 78 + 3, 4);


        tlv_len = 4;
        tlv_len_s = ByteUtils.shortToBytes((short) tlv_len);
        tlv_tag = new byte[1];
        tlv_tag[0] = 0x05;
        tlv_value = ByteUtils.intToBytes(0);
        System.arraycopy(tlv_tag, 0, buf, 6 + 85, tlv_tag.length);
        System.arraycopy(tlv_len_s, 0, buf, 6 + 85 + 1, 2);
        System.arraycopy(tlv_value, 0, buf, 6 + 85 + 3, 4);

        tlv_len = 4;
        tlv_len_s = ByteUtils.shortToBytes((short) tlv_len);
        tlv_tag = new byte[1];
        tlv_tag[0] = 0x06;
        // Field 0x06 carries login_state, and field 0x07 carries DeviceInfo.PROTOCOL_VERSION.
        tlv_value = ByteUtils.intToBytes(login_state);
        System.arraycopy(tlv_tag, 0, buf, 6 + 92, tlv_tag.length);
        System.arraycopy(tlv_len_s, 0, buf, 6 + 92 + 1, 2);
        System.arraycopy(tlv_value, 0, buf, 6 + 92 + 3, 4);

        tlv_len = 4;
        tlv_len_s = ByteUtils.shortToBytes((short) tlv_len);
        tlv_tag = new byte[1];
        tlv_tag[0] = 0x07;
        tlv_value = ByteUtils.intToBytes(DeviceInfo.PROTOCOL_VERSION);
        System.arraycopy(tlv_tag, 0, buf, 6 + 99, tlv_tag.length);
        System.arraycopy(tlv_len_s, 0, buf, 6 + 99 + 1, 2);
        System.arraycopy(tlv_value, 0, buf, 6 + 99 + 3, 4);


        // The per-account log directory sits under the app files directory, and its path is passed
        // to the proxy, so it is created first. Creation errors are swallowed and the mkdirs
        // result is not checked, so the path is passed even when the directory could not be made.
        String dirLog = MyApplication.getInstance().getFilesDir() + "/" + DeviceInfo.userAccount + DeviceInfo.LOG_PATH;

        try{
            File destDir = new File(dirLog);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
        }catch (Exception e)
        {

        }

        // The path bytes get two trailing zero bytes; the strings further below get one each.
        byte[] path_b = new byte[dirLog.getBytes().length + 2];
        System.arraycopy(dirLog.getBytes(), 0, path_b, 0, dirLog.getBytes().length);



        // The network label starts with NetworkChecker.clientName and gets a suffix: mobile
        // appends _ and the subtype name, Wi-Fi appends _ and the SSID, and anything else appends
        // _unknown. For example, a client name A on Wi-Fi with no connection info gives A_null,
        // because strSSid stays null.
        String strNetname = "";
        strNetname += NetworkChecker.clientName;

        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // 无可用网络时按未知类型处理
        int networkType = info != null ? info.getType() : -1;

        if(networkType == ConnectivityManager.TYPE_MOBILE) {

            int subtype = info.getSubtype();
            String subtypeName = info.getSubtypeName();
            strNetname += "_" + subtypeName;

        } else if(networkType == ConnectivityManager.TYPE_WIFI) {

            WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            int wifiState = wifiManager.getWifiState();

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            String strSSid = null;

            if( wifiInfo != null ) {
                strSSid = wifiInfo.getSSID();
            }

            strNetname += "_" + strSSid;
        }else{
            strNetname +="_unknown";
        }

        // trim() strips leading and trailing zero bytes and spaces from the account bytes, for the
        // log only.
        DebugLog.log(TAG, "proxy_auth_in account" + new String(user).trim()+"path="+dirLog
                +"softVersion="+login_state
                + "clientType=" + (int) DeviceInfo.PROTOCOL_VERSION
                + "loginType=" +logint+ "netName="+strNetname);
        // Each string here is copied into an array one byte longer than its encoding, which leaves
        // a trailing zero byte. getBytes uses the platform default charset.
        byte[] netName_b = new byte[strNetname.getBytes().length + 1];
        System.arraycopy(strNetname.getBytes(), 0, netName_b, 0, strNetname.getBytes().length);


        byte[] device_name_s = DeviceInfo.getDeviceName().getBytes();
        byte[] device_name = new byte[device_name_s.length + 1];
        System.arraycopy(device_name_s, 0, device_name, 0, device_name_s.length);

        byte[] wifi_ip_s = DeviceInfo.getWifiIpAddress().getBytes();
        byte[] wifi_ip = new byte[wifi_ip_s.length + 1];
        System.arraycopy(wifi_ip_s, 0, wifi_ip, 0, wifi_ip_s.length);

        byte[] network_type_s = DeviceInfo.getNetworkType().getBytes();
        byte[] network_type = new byte[network_type_s.length + 1];
        System.arraycopy(network_type_s, 0, network_type, 0, network_type_s.length);

        // The literal 112 must match the size of buf. logint is narrowed to a byte, so a value
        // such as 200 arrives as -56. The caller's arrays are passed by reference.
        msgProxy.proxy_auth_in_with_omas(112, buf, user, sharedText_ssl,
                path_b, DeviceInfo.connectionStatus, clentinit,
                (byte) logint, uuid_b, auth_type, omas_min, omas_max,
                mobile_photo_length,
                mobile_photo_date,
                complete_photo_length,
                complete_photo_date,
                federal_id,netName_b,device_name, wifi_ip,network_type);
    }

    /**
     * Sends {"group_id":id} under code 5255; for example, 12 gives {"group_id":12}. Returns 0 when
     * the device info is not initialized or on any exception; otherwise it returns the proxy
     * result.
     */
    public static int sendGroupRequest(long groupId)
    {
    	if(!DeviceInfo.isInitialized)
    		return 0;

    	int proxy_request;
    	try {
        	JSONObject jsonObject = new JSONObject();
        	jsonObject.put("group_id", groupId);

        	String jsonData = jsonObject.toString();
        	byte[] put_ontext_s = jsonData.getBytes();
        	proxy_request = msgProxy.proxy_Request_send((short)5255,(short)put_ontext_s.length,put_ontext_s);

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return proxy_request;
    }

	/**
	 * 按通知id获取通知详细
	 * @param group_id
	 * @param ids
	 */
	public static int getNoticeMessageDetails(long group_id,List<Long> ids){



		// The payload holds group_id and an ids array and is sent under 5079. If building the JSON
		// fails, jsonData stays empty and a zero-length request is still sent. The proxy call sits
		// outside the try, so an exception from it reaches the caller.
		if(!DeviceInfo.isInitialized)
			return 0;
		String jsonData = "";

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("group_id", group_id);

			JSONArray jsonArray = new JSONArray();
			for(int j=0; j<ids.size(); j++)
				jsonArray.put(ids.get(j));

			jsonObject.put("ids", jsonArray);

			jsonData = jsonObject.toString();
		} catch (Exception e) {
		}
		byte[] put_ontext_s = jsonData.getBytes();
		Logger.log("jdoe","NOTICES_MESSAGE_DETAILS_GET_REQ jsonData="+jsonData);
		return msgProxy.proxy_Request_send((short)5079, (short) put_ontext_s.length, put_ontext_s);
	}

    /**
     * 保存并发送单条警报的确认状态
     * @param alertMessage
     */
    public static int sendAlertState(AlertMessage alertMessage, boolean isToSelf){

		// Stores the message locally when it is addressed to self or the device info is not
		// initialized. Storage errors are ignored and do not stop the send.
		try{
			if(isToSelf || !DeviceInfo.isInitialized)
			{
				JalsaTecConfirmMsgDao confirmMsgDao = new JalsaTecConfirmMsgDao(MyApplication.getInstance());
				confirmMsgDao.insertMessage(alertMessage);
			}
		}catch(Exception e)
		{

		}

        // When the device info is not initialized, the message was stored above, nothing is sent,
        // and 0 is returned.
        if(!DeviceInfo.isInitialized)
            return 0;
		String jsonData = "";
		try{
            // One entry is wrapped in a list under the alerts key, with alert_state fixed at 1,
            // and sent under 5055. If building the JSON fails, an empty payload is still sent.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", alertMessage.getGroupId());
            jsonObject.put("alert_id", alertMessage.getMessageId());
            jsonObject.put("alert_state", 1);

            JSONArray alert_list = new JSONArray();
            alert_list.put(jsonObject);

  			JSONObject jsonObject_send = new JSONObject();
  			jsonObject_send.put("alerts", alert_list);
			jsonData = jsonObject_send.toString();
		}catch(Exception e)
		{

		}

		byte[] put_ontext_s = jsonData.getBytes();
		return msgProxy.proxy_Request_send((short)5055, (short) put_ontext_s.length, put_ontext_s);
	}
    /**
     * 保存并发送单条签到的确认状态
     * @param alertMessage
     */
    public static int sendCheckInState(AlertMessage alertMessage, boolean isToSelf){

      	try{
  			if(isToSelf || !DeviceInfo.isInitialized)
  			{
  				JalsaTecConfirmMsgDao confirmMsgDao = new JalsaTecConfirmMsgDao(MyApplication.getInstance());
  				confirmMsgDao.insertMessage(alertMessage);
  			}
  		}catch(Exception e)
  		{

  		}

        if(!DeviceInfo.isInitialized)
            return 0;
   		String jsonData = "";
   		try{
   			// This uses the same store-then-send order as sendAlertState, but keys the entry by
   			// check_in_id with check_in_state 1 inside a check_in_ids list, under code 5063.
   			JSONObject jsonObject_alert = new JSONObject();
   			jsonObject_alert.put("group_id", alertMessage.getGroupId());
   			jsonObject_alert.put("check_in_id", alertMessage.getMessageId());
   			jsonObject_alert.put("check_in_state", 1);

   			JSONArray jsonArray_alert = new JSONArray();
   			jsonArray_alert.put(jsonObject_alert);

   			JSONObject jsonObject_send = new JSONObject();
   			jsonObject_send.put("check_in_ids", jsonArray_alert);
   			jsonData = jsonObject_send.toString();
   		}catch(Exception e)
   		{

   	  	}
   		byte[] put_ontext_s = jsonData.getBytes();
        return msgProxy.proxy_Request_send((short)5063, (short) put_ontext_s.length, put_ontext_s);
	}

	/**
     * 组消息状态
     * @param alertMessage
	 * @param isToSelf
     */
    public static void sendFastAlertGroupStates(AlertMessage alertMessage, boolean isToSelf){
		// messageInfo is parsed twice, because its fastAlert member is itself a JSON string; each
		// fast_alert_group_list entry then yields one alert. Any parse failure, or an entry
		// lacking alert_id or group_id, ends the loop silently and keeps the sends already made.
		try{
			JSONObject jsonObject = new JSONObject(new JSONObject(alertMessage.getMessageInfo()).getString("fastAlert"));
			JSONArray fastAlertGroupList = jsonObject.getJSONArray("fast_alert_group_list");
			for(int i=0; i<fastAlertGroupList.length(); i++) {
				JSONObject alertInfoJson = fastAlertGroupList.getJSONObject(i);
				long alert_id = alertInfoJson.getLong("alert_id");
				long group_id = alertInfoJson.getLong("group_id");
				try{
					// When isToSelf holds, the same alertMessage is stored once per list entry.
					// When the device info is not initialized, it is stored on the first entry and
					// the method returns at the check below, so a three-entry list stores once and
					// sends nothing.
					if(isToSelf || !DeviceInfo.isInitialized)
					{
						JalsaTecConfirmMsgDao confirmMsgDao = new JalsaTecConfirmMsgDao(MyApplication.getInstance());
						confirmMsgDao.insertMessage(alertMessage);
					}
				}catch(Exception e)
				{

				}

				if(!DeviceInfo.isInitialized)
					return;
				String alertData = "";

				try{
					JSONObject jsonMessageObject = new JSONObject();
					jsonMessageObject.put("group_id", group_id);
					jsonMessageObject.put("alert_id", alert_id);
					jsonMessageObject.put("alert_state", 1);

					JSONArray alert_list = new JSONArray();
					alert_list.put(jsonMessageObject);

					JSONObject jsonObject_send = new JSONObject();
					jsonObject_send.put("alerts", alert_list);
					alertData = jsonObject_send.toString();
				}catch(Exception e)
				{
				}
				byte[] alertDataByte = alertData.getBytes();
				// Each entry goes out as its own 5055 request with a one-element alerts list, and
				// the results are discarded.
				msgProxy.proxy_Request_send((short)5055, (short) alertDataByte.length, alertDataByte);
			}

		} catch (Exception e) {
		}
	}

     
   
	 
	  /**
   	 * 获取到多通道列表
   	 */
    public static void sendNoticeGroupListReq()
	{
		// Sends a six-byte binary payload in the same length-then-tag shape as the login header
		// (short 1, tag 0x01, short 1, value 0x01) under code 3025. The proxy result is not
		// returned.
		if(!DeviceInfo.isInitialized)
			return;
		byte[] put_on_text = new byte[1+2+3];
		byte[] tlv_len = ByteUtils.shortToBytes((short)(1));
		byte[] tag_value = new byte[]{(byte)0x01};
		byte[] alert_type_len = ByteUtils.shortToBytes((short)(1));
		byte[] alert_type_value = new byte[]{(byte)0x01};
		System.arraycopy(tlv_len, 0, put_on_text, 0, 2);
		System.arraycopy(tag_value, 0, put_on_text, 2, tag_value.length);
		System.arraycopy(alert_type_len, 0, put_on_text, 3, 2);
		System.arraycopy(alert_type_value, 0, put_on_text, 5, alert_type_value.length);
		Logger.log("rroe","notice_group_list_req_1");
		msgProxy.proxy_Request_send((short)3025,(short)put_on_text.length,put_on_text);
		Logger.log("rroe","notice_group_list_req_2");
}
  
    
    
	public static int getNoticeGroupMessages(long group_id,int direction,long read_start_position_notice_id)
  	{
  		if(!DeviceInfo.isInitialized)
  			return 0;
  		String jsonData = "";
  		try {
  			// The payload carries group_id, this device's UUID and the starting notice id, sent
  			// under 5075. On a JSON failure, an empty payload is still sent.
  			String device_uuid = DeviceIdUtil.getDeviceUuid(MyApplication.getInstance());
  			JSONObject jsonObject = new JSONObject();
  			jsonObject.put("group_id", group_id);
  			jsonObject.put("device_uuid", device_uuid);
  			jsonObject.put("read_start_position_notice_id", read_start_position_notice_id);

  			jsonData = jsonObject.toString();
			Logger.log("jdoe","NOTICE_GROUP_MESSAGE_GET_REQ jsonData="+jsonData);
  		} catch (Exception e) {
  		}

     	byte[] put_ontext_s = jsonData.getBytes();
  		return msgProxy.proxy_Request_send((short)5075, (short) put_ontext_s.length, put_ontext_s);
 	}
 	
    /**
     * The three check-in senders forward caller JSON as-is under 5033, 5025 and 5029. A null
     * argument sends a zero-length request with null data. None of them checks
     * DeviceInfo.isInitialized.
     */
    public static int sendCheckInDetailReq(String jsonData){
    	Logger.log("jdoe", "check_in_detail_req="+jsonData);
		if(jsonData == null)
			return msgProxy.proxy_Request_send((short)5033, 0, null);

     	byte[] put_ontext_s = jsonData.getBytes();
    	return msgProxy.proxy_Request_send((short)5033, (short)put_ontext_s.length, put_ontext_s);
	}
    public static int sendCheckInReport(String jsonData){
     	Logger.log("jdoe", "check_in_report_req jsonData="+jsonData);
		if(jsonData == null)
			return msgProxy.proxy_Request_send((short)5025, 0, null);

     	byte[] put_ontext_s = jsonData.getBytes();
    	return msgProxy.proxy_Request_send((short)5025,put_ontext_s.length, put_ontext_s);
	}
    public static int sendCheckInStatusReq(String jsonData){
    	Logger.log("jdoe", "check_in_status_req="+jsonData);

		if(jsonData == null)
			return msgProxy.proxy_Request_send((short)5029, 0, null);

     	byte[] put_ontext_s = jsonData.getBytes();
    	return msgProxy.proxy_Request_send((short)5029, (short)put_ontext_s.length, put_ontext_s);
	}
	/**
	 * 消息确认总入口
	 * @param messages
	 */
	public static void resendConfirmMessages(List<AlertMessage> messages)
	{
		// Collects ids from a list of messages. For example, a type-100 message with id 4, a
		// type-15 message whose fast alert lists 8 and 9, a type-15 message with id 11 and no
		// fastAlert, and a type-3 message with id 20 give alert_ids [8, 9, 11] and check_in_ids
		// [4].
		List<Long> alert_ids = new ArrayList<Long>();
		List<Long> check_in_ids = new ArrayList<Long>();

		DebugLog.log(TAG, "reSendConfirmMessage size=" + messages.size());

		for(int i=0; i<messages.size(); i++)
		{
			AlertMessage alertModel = messages.get(i);

			DebugLog.log(TAG, "reSendConfirmMessage type=" + alertModel.getMsgType());

			// Type 100 goes to check_in_ids and type 15 to alert_ids; messages of any other type
			// are skipped.
			if(alertModel.getMsgType() == 100)
				check_in_ids.add(alertModel.getMessageId());
			else if(alertModel.getMsgType() == 15)
			{
				String messageInfo = alertModel.getMessageInfo();

				String fastAliftJson = "";

				try {
					JSONObject jsonObject = new JSONObject(messageInfo);

					if(jsonObject.has("fastAlert"))
					{
						fastAliftJson = jsonObject.getString("fastAlert");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A fast alert contributes every alert id in its group list. When no id can be
				// read, for example because messageInfo is not JSON or lacks fastAlert, the
				// message's own id is used instead.
				List<Long> ids = getFastAlertIds(fastAliftJson);
				if(ids.size()>0)
					alert_ids.addAll(ids);
				else
					alert_ids.add(alertModel.getMessageId());
			}
		}

		DebugLog.log(TAG, "reSendConfirmMessage alert_ids=" + alert_ids.size() + " check_in_ids=" + check_in_ids.size());

		// Each batch is sent at most once, empty batches are not sent, and the send results are
		// discarded.
		if(alert_ids.size()>0)
			sendAlertReadConfirm(alert_ids);
		if(check_in_ids.size()>0)
			sendCheckInReadConfirm(check_in_ids);
	}

	/**
	 * 确认消息
	 * @param check_in_ids
	 * @return
	 */
	public static int sendCheckInReadConfirm(List<Long> check_in_ids){
		DebugLog.log(TAG, "CHECKIN_READ_CONFIRM_REQ check_in_ids=" + check_in_ids.size());

		if(!DeviceInfo.isInitialized)
    		return 0;
		int proxy_request_ack=0;
   		try {
			JSONObject jsonObject = new JSONObject();

			JSONArray jsonArray = new JSONArray();
			for(int i=0; i<check_in_ids.size(); i++)
				jsonArray.put(check_in_ids.get(i));

			jsonObject.put("check_in_ids", jsonArray);
			String jsonData = jsonObject.toString();
			byte[] put_ontext_s = jsonData.getBytes();
			proxy_request_ack = msgProxy.proxy_Request_send((short)5257,
					(short)put_ontext_s.length, put_ontext_s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return proxy_request_ack;
	}

	/**
	 * Returns the alert_id of each fast_alert_group_list entry in list order; null or empty input
	 * gives an empty list. Parse errors are swallowed and the ids collected so far are kept. An
	 * entry missing group_id, which is read but not used, stops the loop after the earlier ids.
	 */
	public static List<Long> getFastAlertIds(String fastAlertJson)
	{
		List<Long> alert_ids = new ArrayList<Long>();
		if(fastAlertJson == null || fastAlertJson.equals(""))
			return alert_ids;

		DebugLog.log(TAG, "getFastAlertIds fastAlertJson=" + fastAlertJson);
		try{

			JSONObject jsonObject = new JSONObject(fastAlertJson);
			JSONArray fastAlertGroupList = jsonObject.getJSONArray("fast_alert_group_list");

			for(int i=0; i<fastAlertGroupList.length(); i++) {
				JSONObject alertInfoJson = fastAlertGroupList.getJSONObject(i);

				long alert_id = alertInfoJson.getLong("alert_id");
				long group_id = alertInfoJson.getLong("group_id");

				alert_ids.add(alert_id);
			}
		}catch(Exception e)
		{

		}

		return alert_ids;
	}


	/**
	 * Sends group_id, read_count and read_start_index under code 5125; for example, (3, 10, 20)
	 * sets them to 3, 10 and 20. Returns 0 when the device info is not initialized or on an
	 * exception.
	 */
	public static int sendNoticeGroupReadCount(long groupId, int readCount, int readStartIndex)
	{
		if(!DeviceInfo.isInitialized)
			return 0;

		int proxy_request_ack=0;

		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("group_id", groupId);
			jsonObject.put("read_count", readCount);
			jsonObject.put("read_start_index", readStartIndex);
			String jsonData = jsonObject.toString();
			byte[] put_ontext_s = jsonData.getBytes();
			proxy_request_ack = msgProxy.proxy_Request_send((short)5125,
					(short)put_ontext_s.length, put_ontext_s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return proxy_request_ack;
	}


  	/**
  	 * Forwards caller JSON under code 4051 without an initialization check; null sends an empty
  	 * request.
  	 */
  	public static int sendNewNoticeGroupAlertStatus(String jsonData){
     	Logger.log("jdoe", "new_notice_group_alert_status_req="+jsonData);
		if(jsonData == null)
			return msgProxy.proxy_Request_send((short)4051, 0, null);

     	byte[] put_ontext_s = jsonData.getBytes();

    	return msgProxy.proxy_Request_send((short)4051, (short)put_ontext_s.length, put_ontext_s);

	}
}
