package com.zallania.jalsatec.handler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.support.NetworkTypeHelper;
import com.zallania.sipjni.JniRequestSender;
import app.file.FileCrypto;
import logging.DebugLog;
import logging.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds binary request payloads and hands them to the native message proxy. Notice payloads are a
 * 2-byte field count followed by TLV fields: a 1-byte type, a 2-byte length, then the value.
 */
public class NoticeSender {
    private static final String TAG = "BadgeUtil";
    private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    /**
     * Fallback sequence number, used only when the native send returns zero or less. Each fallback
     * raises it by one.
     */
    public static int requestSeq = 1;
    public static long lastRequestTime = 0;
    public static Map<String, String> cache = new HashMap<String, String>();
    /**
     * The buffer length and field count are both worked out before any bytes are written. Each
     * optional field must be counted in both passes under the same condition, or the writes run
     * past the array or leave zero bytes at its end. Strings are measured and written with the
     * same getBytes(), so both passes use the same byte count.
     */
    public static int sendNotice(long sendId, byte messageType, String messageContent, byte noticeSubType, byte senderType, byte messageTypeSub, short altitude, List<UserInfo> users, String location, final long msgId, final int forwardMsgId, byte[] sendName, byte[] sipUserId, String sendRole, String fakeOmasMsg) {

        int i = 0;
        byte fieldCount = 0;
        int length = 0;
        // any non-zero sender type is sent as 1
        if(senderType!=0){
            senderType = 1;
        }
        if (messageContent != null && !"".equals(messageContent)) {
            fieldCount += 3; // sendId len 以及 messageType len 和 messageContent len
            // 17 = 2 (field count) + 11 (sendId: 1+2+8) + 4 (messageType: 1+2+1). Content adds 3
            // header bytes plus its bytes, so "abc" gives 17 + 6 = 23.
            length += 17 + (messageContent.getBytes().length + 3); //sendId, messageType length and messageContent length              
        } else {
            fieldCount += 2; // sendId len以及 messageType len
            length += 17; //sendId, messageType length                
        }
        // Sub type 0 means the field is left out entirely.
        if (noticeSubType != 0) {
            fieldCount++; // MessagePanicType len;
            length += 4; //MessagePanicType type, length, value               
        }

        fieldCount += 3; // senderType, messageTypeSub and altitude len
        // Three fixed fields: senderType 1+2+1, messageTypeSub 1+2+1 and altitude 1+2+2, so 4 + 4
        // + 5 = 13.
        length += 10 + 3; //senderType, messageTypeSub and altitude               
        if (users != null && users.size() != 0) {
            fieldCount++; // touser len;
            // Each recipient is an 8-byte user id, so 3 users add 3 + 24 = 27 bytes.
            length += 3 + users.size() * 8;
        }
        if (location != null && !"".equals(location)) {

            fieldCount++; // location len;
            length += 3;
            length += location.getBytes().length; //location type, length, value

        } 
        // Zero ids mean "absent" for both event fields.
        if(msgId != 0){
            fieldCount++; // eventId len
            length += 1 + 2 + 8; //eventId type, length, value
        }

        if(forwardMsgId != 0){
            fieldCount++; // forwardeventId len
            length += 1 + 2 + 4; //messageNoticeForwardEventId type, length, value
        }

        // The sender name always takes a fixed 64-byte slot, whatever the array holds.
        if(sendName != null){
            fieldCount++;
            length += 1 + 2 + 64;
            try {
                // A blank name array is filled in place with the login user's name, cut to 64
                // bytes. This changes the caller's array. Any failure, such as no login user, is
                // swallowed and the name stays blank.
                if (new String(sendName).trim().equals("")) {
                    String userName = Constants.loginUser.getName().trim();
                    if (userName != null && !userName.equals("")) {
                        if (userName.getBytes().length <= 64) {
                            System.arraycopy(userName.getBytes(),
                                    0, sendName, 0,
                                    userName.getBytes().length);
                        } else {
                            System.arraycopy(userName.getBytes(),
                                    0, sendName, 0, 64);
                        }
                    }
                }
            }catch (Exception e){}

        }
        if(sipUserId != null){
            fieldCount++;
            length += 1 + 2 + 4;
        }

        // The role is always padded or cut to 64 bytes, so its length is fixed like the name.
        if(sendRole != null && !sendRole.equals("")){
            fieldCount++; // sendRole len;
            length += 1 +2+ 64;
        } 

        String deviceUUID = UUIDUtils.getDeviceUUID(Constants.mContext);
        if(deviceUUID != null && !deviceUUID.equals("")){
            fieldCount++;
            length += 1 +2;
            length += deviceUUID.getBytes().length;
        }

        if(fakeOmasMsg != null && !fakeOmasMsg.equals("")){
            fieldCount++;
            length += 1 +2;
            length += fakeOmasMsg.getBytes().length;
        }


        byte[] sendData = new byte[length];
        i = 0;
        // The count of TLV fields that follow. The byte counter is widened to the 2-byte header.
        System.arraycopy(ByteUtil.shortToByte((short) fieldCount), 0, sendData, i, 2);
        i += 2;

        Logger.log("hollis", "notice_send_req seq=" + 1);
        byte[] senderIdType = new byte[1];
        senderIdType[0] = 1;
        byte[] senderIdLength = ByteUtil.shortToByte((short) 8);
        System.arraycopy(senderIdType, 0, sendData, i, 1);
        i += 1;
        System.arraycopy(senderIdLength, 0, sendData, i, 2);
        i += 2;
        System.arraycopy(ByteUtil.longToByte(sendId), 0, sendData, i, 8);
        i += 8;
       
        Logger.log("hollis", "notice_send_req seq=" + 2 + " ");
        
        byte[] messageTypeType = new byte[1];
        messageTypeType[0] = 2;
        byte[] messageTypeLength = ByteUtil.shortToByte((short) 1);
        System.arraycopy(messageTypeType, 0, sendData, i, 1);
        i += 1;
        System.arraycopy(messageTypeLength, 0, sendData, i, 2);
        i += 2;
        byte[] messageTypeValue = new byte[1];
        messageTypeValue[0] = messageType;
        System.arraycopy(messageTypeValue, 0, sendData, i, 1);
        i += 1;

        if (messageContent != null && !"".equals(messageContent)) {
            Logger.log("hollis", "notice_send_req seq=" + 3);
            byte[] messageContenType = new byte[1];
            messageContenType[0] = 3;
            int messageContentLength = messageContent.getBytes().length;
            byte[] send_messageContentLength = ByteUtil.shortToByte((short) messageContentLength);
            System.arraycopy(messageContenType, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(send_messageContentLength, 0, sendData, i, 2);
            i += 2;
            System.arraycopy(messageContent.getBytes(), 0, sendData, i, messageContent.getBytes().length);
            i += messageContent.getBytes().length;
        }
        if (noticeSubType != 0) {
            Logger.log("hollis", "notice_send_req seq=" + 5);
            byte[] MessagePanicType = new byte[1];
            MessagePanicType[0] = 5;
            byte[] MessagePanicTypeLength = ByteUtil.shortToByte((short) 1);
            System.arraycopy(MessagePanicType, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(MessagePanicTypeLength, 0, sendData, i, 2);
            i += 2;
            byte[] MessagePanicTypeValue = new byte[1];
            MessagePanicTypeValue[0] = noticeSubType;
            System.arraycopy(MessagePanicTypeValue, 0, sendData, i, 1);
            i += 1;
        }

        Logger.log("hollis", "notice_send_req seq=" + 6 + "senderType=" + senderType);
        byte[] messageSenderType = new byte[1];
        messageSenderType[0] = 6;
        byte[] messageSenderTypeLength = ByteUtil.shortToByte((short) 1);
        System.arraycopy(messageSenderType, 0, sendData, i, 1);
        i += 1;
        System.arraycopy(messageSenderTypeLength, 0, sendData, i, 2);
        i += 2;
        byte[] messageSenderTypeValue = new byte[1];
        messageSenderTypeValue[0] = senderType;
        System.arraycopy(messageSenderTypeValue, 0, sendData, i, 1);
        i += 1;

        Logger.log("hollis", "notice_send_req seq=" + 7);
        byte[] messageTypeSubType = new byte[1];
        messageTypeSubType[0] = 7;
        byte[] messageTypeSubLength = ByteUtil.shortToByte((short) 1);
        System.arraycopy(messageTypeSubType, 0, sendData, i, 1);
        i += 1;
        System.arraycopy(messageTypeSubLength, 0, sendData, i, 2);
        i += 2;
        byte[] messageTypeSubValue = new byte[1];
        messageTypeSubValue[0] = messageTypeSub;
        System.arraycopy(messageTypeSubValue, 0, sendData, i, 1);
        i += 1;


        Logger.log("hollis", "notice_send_req seq=" + 8);		
        byte[] altitudeType = new byte[1];
        altitudeType[0] = 8;
        byte[] altitudeLength = ByteUtil.shortToByte((short) 2);
        System.arraycopy(altitudeType, 0, sendData, i, 1);
        i += 1;
        System.arraycopy(altitudeLength, 0, sendData, i, 2);
        i += 2;
        byte[] altitudeValue = ByteUtil.shortToByte(altitude);
        System.arraycopy(altitudeValue, 0, sendData, i, 2);
        i += 2;

        if (users != null && users.size() != 0) {
            Logger.log("hollis", "notice_send_req seq=" + 9);
            byte[] toUserType = new byte[1];
            toUserType[0] = 9;

            // The length is the total bytes of all ids, 8 per user, not the user count.
            byte[] toUserLengthBuffer = ByteUtil.shortToByte((short) (8 * users.size()));
            System.arraycopy(toUserType, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(toUserLengthBuffer, 0, sendData, i, 2);
            i += 2;
            for (UserInfo user : users) {
                byte[] toUserBuffer = ByteUtil.longToByte(user.getUserId());
                System.arraycopy(toUserBuffer, 0, sendData, i, 8);
                i += 8;
            }
        }

        // Location is UTF-style variable length: its length field is its byte count.
        if (location != null && !"".equals(location)) {
            Logger.log("hollis",
                    "notice_send_req seq=" + 14);
            byte[] locationType = new byte[1];
            locationType[0] = 14;
            int locationLength = location.getBytes().length;
            byte[] send_locationLength = ByteUtil.shortToByte((short) locationLength);
            System.arraycopy(locationType, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(send_locationLength, 0, sendData, i, 2);
            i += 2;
            System.arraycopy(location.getBytes(), 0, sendData, i, locationLength);
            i += locationLength;
        }

        if(msgId != 0){
            Logger.log("hollis", "notice_send_req seq=" + 16);
            byte[] eventIdType = new byte[1];
            eventIdType[0] = 16;
            byte[] eventIdLength = ByteUtil.shortToByte((short) 8);
            System.arraycopy(eventIdType, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(eventIdLength, 0, sendData, i, 2);
            i += 2;
            byte[] eventId = ByteUtil.longToByte(
                    msgId);
            System.arraycopy(eventId, 0, sendData, i, eventId.length);
            i += eventId.length;
        }

        if(forwardMsgId != 0){
            Logger.log("hollis", "notice_send_req seq=" + 18);
            byte[] forwardEventIdType = new byte[1];
            forwardEventIdType[0] = 18;
            byte[] forwardEventIdLength = ByteUtil.shortToByte((short) 4);
            System.arraycopy(forwardEventIdType, 0, sendData,
                    i, 1);
            i += 1;
            System.arraycopy(forwardEventIdLength, 0, sendData,
                    i, 2);
            i += 2;
            Logger.log("brandt",
                    "notice_send before panicObjectId:" + forwardMsgId);
            // The forwarded id is a 4-byte int, unlike the 8-byte event id above.
            byte[] forwardEventId = ByteUtil.int2byte(
                    forwardMsgId);
            Logger.log("brandt",
                    "notice_send panicObjectId:"
                            + ByteUtil
                            .bytesToInt(forwardEventId, 0));
            System.arraycopy(forwardEventId, 0, sendData,
                    i, forwardEventId.length);
            i += forwardEventId.length;
        }

        if (sendName != null) {
            Logger.log("hollis", "notice_send_req seq=" + 21);
            byte[] messageSenderName = new byte[1];
            messageSenderName[0] = 22;
            byte[] messageSenderNameLength = ByteUtil.shortToByte((short) 64);
            System.arraycopy(messageSenderName, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(messageSenderNameLength, 0, sendData, i, 2);
            i += 2;
            // The write pointer moves by 64, the declared slot size, not by the array length.
            System.arraycopy(sendName, 0, sendData, i, sendName.length);
            i += 64;
        }

        if (sipUserId != null) {
            Logger.log("hollis", "notice_send_req seq=" + 21);
            byte[] sipUserIdType = new byte[1];
            sipUserIdType[0] = 23;
            byte[] sipUserIdTypeLength = ByteUtil.shortToByte((short) 4);
            System.arraycopy(sipUserIdType, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(sipUserIdTypeLength, 0, sendData, i, 2);
            i += 2;
            // Exactly 4 bytes are taken, so sipUserId must hold at least 4.
            System.arraycopy(sipUserId, 0, sendData, i, 4);
            i += 4;
        }

        if(sendRole != null && !sendRole.equals("")){
            byte[] sendRoleId = new byte[1];
            sendRoleId[0] = 24;
            byte[] sendRoleLength = ByteUtil.shortToByte((short) 64);
            byte[] sendRoleBuffer = new byte[64];
            if(sendRole.getBytes().length <=64){
                System.arraycopy(sendRole.getBytes(), 0, sendRoleBuffer, 0, sendRole.getBytes().length);
            }else{
                System.arraycopy(sendRole.getBytes(), 0, sendRoleBuffer, 0, 64);
            }
            System.arraycopy(sendRoleId, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(sendRoleLength, 0, sendData, i, 2);
            i += 2;
            System.arraycopy(sendRoleBuffer, 0, sendData, i, 64);
            i += 64;

        }

        if(deviceUUID != null && !deviceUUID.equals("")){
            byte[] deviceUUIDBuffer = deviceUUID.getBytes();
            byte[] deviceUUIDId = new byte[1];
            deviceUUIDId[0] = 59; //0x3B
            byte[] deviceUUIDLength = ByteUtil.shortToByte((short) deviceUUIDBuffer.length);
            System.arraycopy(deviceUUIDId, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(deviceUUIDLength, 0, sendData, i, 2);
            i += 2;
            System.arraycopy(deviceUUIDBuffer, 0, sendData, i, deviceUUIDBuffer.length);
            i += deviceUUIDBuffer.length;
        }

        // This is the last field, so the write pointer is not moved after it.
        if(fakeOmasMsg != null && !fakeOmasMsg.equals("")){
            byte[] fakeOmasMsgBuffer = fakeOmasMsg.getBytes();
            byte[] fakeOmasMsgId = new byte[1];
            fakeOmasMsgId[0] = 60; //0x3C
            byte[] fakeOmasMsgLength = ByteUtil.shortToByte((short) fakeOmasMsgBuffer.length);
            System.arraycopy(fakeOmasMsgId, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(fakeOmasMsgLength, 0, sendData, i, 2);
            i += 2;
            System.arraycopy(fakeOmasMsgBuffer, 0, sendData, i, fakeOmasMsgBuffer.length);
        }

        int seq = 0;
        DebugLog.log("SendNotice", "sendId="+ByteUtil.bytesToInt(sipUserId, 0)+"messageContent="+messageContent+"messageType="+messageType);
        Logger.log("brandt", "notice_send_req_1 data.length=" + sendData.length);
        // 3015 is the request code passed to the native proxy with the whole buffer.
        seq = JniRequestSender.msgProxy.proxy_Request_send((short) 3015, sendData.length, sendData);
        Logger.log("brandt", "notice_send_req_2 seq=" + seq);

        // A non-positive native result is replaced with a local counter so the caller still gets a
        // number. With requestSeq at 1, this returns 2 and stores 2.
        if (seq <= 0) {
            seq = requestSeq + 1;
            requestSeq = seq;
        }
        return seq;
    }


    /**
     * Returns 0 without sending when offline or when the JSON cannot be built. Otherwise it
     * returns the native sequence number for request 5169.
     */
    public static int sendUserId(long user_id) {
        if (Constants.isOffline) {
            return 0;
        }
        int seq = 0;
        try {
            JSONObject object = new JSONObject();
            object.put("user_id", user_id);
            byte[] data = object.toString().getBytes();
            seq = JniRequestSender.msgProxy.proxy_Request_send((short) 5169, (short) data.length, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return seq;
    }

    /**
     * 获取启动Activity的名称
     */
    private static String getLauncherActivityName(Context context) {
        PackageManager localPackageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setPackage(context.getPackageName());
        intent.addCategory("android.intent.category.LAUNCHER");
        // MATCH_DEFAULT_ONLY finds only activities that also declare the DEFAULT category. The
        // retry with flags 0 drops that filter.
        ResolveInfo localResolveInfo = localPackageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (localResolveInfo == null) {
            localResolveInfo = localPackageManager.resolveActivity(intent, 0);
        }
        return localResolveInfo.activityInfo.name;
    }

    /**
     * Sends login data to the native proxy. The fixed 112-byte header goes alongside the raw
     * fields passed as separate arguments.
     */
    public static void sendProxyAuth(byte[] account, String password, int softVersion, int tcpflag, byte appType, int csClientType, byte osType, byte[] locationAllowed, byte[] voipPushToken,
             short voipPushType, final byte[] resolutionInfo, short timeZoneOffset, byte[] countryCode, byte[] languageCode, short deviceidLen, short osTypeLen) {
		byte[] password_loginBytes = null;
		// The stored password is decrypted, then placed in a zero-padded 32-byte buffer and cut at
		// 32 bytes. An empty password passes null instead.
		if (password != null && !password.equals("")) {
			String asciiKey = FileCrypto.decryptString(password, Constants.getEncriptyKey());
			password_loginBytes = new byte[32];

			if (asciiKey.getBytes().length <= 32) {
				System.arraycopy(asciiKey.getBytes(), 0, password_loginBytes,
						0, asciiKey.getBytes().length);
			} else {
				System.arraycopy(asciiKey.getBytes(), 0, password_loginBytes,
						0, 32);
			}
		}
		String deviceUUID = UUIDUtils.getDeviceUUID(Constants.mContext);
		// Layout: count(2) then seven TLVs.
		byte[] sendData = new byte[112];
		byte[] type1 = ByteUtil.shortToByte((short) 7);
		byte[] type2 = {1};//Version==1
		byte[] type3 = ByteUtil.shortToByte((short) 1);
		byte[] type4 = {1};//Session index
		byte[] type5 = {2};//Account

		byte[] type6 = ByteUtil.shortToByte((short) 64);
		byte[] type7 = {3};//Cryptography Key

		byte[] type8 = ByteUtil.shortToByte((short) 8);
		byte[] type9 = ByteUtil.longToByte(0);
		byte[] type10 = {4};//Reserve
		byte[] type11 = ByteUtil.shortToByte((short) 4);
		byte[] type12 = ByteUtil.int2byte(0);
		byte[] type13 = {5};//Counter
		byte[] type14 = ByteUtil.shortToByte((short) 4);
		byte[] type15 = ByteUtil.int2byte(0);
		System.arraycopy(type1, 0, sendData, 0, 2);
		System.arraycopy(type2, 0, sendData, 2, 1);
		System.arraycopy(type3, 0, sendData, 3, 2);
		System.arraycopy(type4, 0, sendData, 5, 1);
		System.arraycopy(type5, 0, sendData, 6, 1);
		System.arraycopy(type6, 0, sendData, 7, 2);
		// Exactly 64 bytes of account are copied, so the array must hold at least 64.
		System.arraycopy(account, 0, sendData, 9, 64);
		System.arraycopy(type7, 0, sendData, 73, 1);
		System.arraycopy(type8, 0, sendData, 74, 2);
		System.arraycopy(type9, 0, sendData, 76, 8);
		System.arraycopy(type10, 0, sendData, 84, 1);
		System.arraycopy(type11, 0, sendData, 85, 2);
		System.arraycopy(type12, 0, sendData, 87, 4);
		System.arraycopy(type13, 0, sendData, 91, 1);
		System.arraycopy(type14, 0, sendData, 92, 2);
		System.arraycopy(type15, 0, sendData, 94, 4);
		byte[] type16 = {6};//Soft version
		byte[] type17 = ByteUtil.shortToByte((short) 4);
		byte[] type18 = ByteUtil.int2byte(softVersion);

		byte[] type19 = {7};//client
		byte[] type20 = ByteUtil.shortToByte((short) 4);
		// The header carries Constants.clientType. csClientType goes separately, narrowed to a
		// byte.
		byte[] type21 = ByteUtil.int2byte(Constants.clientType);
		System.arraycopy(type16, 0, sendData, 98, 1);
		System.arraycopy(type17, 0, sendData, 99, 2);
		System.arraycopy(type18, 0, sendData, 101, 4);
		System.arraycopy(type19, 0, sendData, 105, 1);
		System.arraycopy(type20, 0, sendData, 106, 2);
		System.arraycopy(type21, 0, sendData, 108, 4);

		String path = Constants.getSDPath() + "/JalsaTec/" + Constants.account +
				Constants.XMPP_MESSAGE_STORAGE_PATH;
        // Creating the storage directory is best effort; failures are ignored.
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }catch (Exception e){}
		// The path is copied into a buffer 2 bytes longer, so it ends in two zero bytes.
		byte[] pathBuffer = new byte[path.getBytes().length+2];
		System.arraycopy(path.getBytes(), 0, pathBuffer, 0, path.getBytes().length);
		String netTypeName;
		String netType = NetworkTypeHelper.netType + "";
		ConnectivityManager cm = (ConnectivityManager) MyApplication.
				getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiManager wifiMgr = (WifiManager) MyApplication.
					getInstance().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			int wifiState = wifiMgr.getWifiState();
			WifiInfo info = wifiMgr.getConnectionInfo();
			String wifiId = info != null ? info.getSSID() : null;
			// The name is the network type joined to the Wi-Fi SSID, the mobile subtype name, or
			// "unknown". For example, type 1 on an unknown network gives "1_unknown".
			netTypeName = netType + "_" + wifiId;
		} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			int networktype = activeNetInfo.getSubtype();
			netTypeName = netType + "_" + activeNetInfo.getSubtypeName();
		} else {
			netTypeName = netType + "_" + "unknown";
		}
		DebugLog.log("hollis", "proxy_auth_in account" + new String(account).trim() + "path=" + path
				+ "softVersion=" + softVersion + "clientType=" + Constants.clientType + "loginType=" +
				csClientType + "netName=" + netTypeName);
		byte[] netNameBytes = netTypeName.getBytes();
		// Each string below gets one extra zero byte after its text.
		byte[] netNameBuffer = new byte[netNameBytes.length + 1];
		System.arraycopy(netNameBytes, 0, netNameBuffer, 0, netNameBytes.length);
		byte[] deviceModelBytes = Constants.getDeviceName().getBytes();
		byte[] deviceModelBuffer = new byte[deviceModelBytes.length + 1];
		System.arraycopy(deviceModelBytes, 0, deviceModelBuffer, 0, deviceModelBytes.length);
		byte[] myWifiIpBytes = Constants.getMyWifiIp().getBytes();
		byte[] myWifiIpBuffer = new byte[myWifiIpBytes.length + 1];
		System.arraycopy(myWifiIpBytes, 0, myWifiIpBuffer, 0, myWifiIpBytes.length);
		byte[] wifiNameBytes = Constants.getWifiName().getBytes();
		byte[] wifiNameBuffer = new byte[wifiNameBytes.length + 1];
		System.arraycopy(wifiNameBytes, 0, wifiNameBuffer, 0, wifiNameBytes.length);
        JniRequestSender.msgProxy.proxy_auth_in_with_omas(112, sendData, account, password_loginBytes, pathBuffer, Constants.netType, appType, (byte) csClientType,
                deviceUUID.getBytes(), osType, locationAllowed, voipPushToken, voipPushType, resolutionInfo, timeZoneOffset, countryCode, languageCode,
                netNameBuffer, deviceModelBuffer, myWifiIpBuffer, wifiNameBuffer);
	}

    /**
     * Requests the reunification building details for the given buildings.
     */
    public static int sendReunificationBuildings(List<SchoolContact> schools) {
        // Offline returns 0 without sending.
        if (Constants.isOffline) {
            return 0;
        }
        JSONObject object = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // A null or empty list sends "{}" with no building_ids key. Ids 3 and 7 give
        // {"building_ids":[3,7]}.
        if (schools != null) {
            try {
                if (schools.size() != 0) {
                    jsonArray = new JSONArray();
                    for (int i = 0; i < schools.size(); i++) {
                        jsonArray.put(schools.get(i).getBuildingId());
                    }
                    object.put("building_ids", jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String jsonStr = object.toString();
        Logger.log(TAG, "REUNIFICATION_BUILDING_DETAILS_REQ jsonStr=" + jsonStr);
        byte[] data = jsonStr.getBytes();
        return JniRequestSender.msgProxy.proxy_Request_send((short) 5273, (short) data.length, data);
    }


}
