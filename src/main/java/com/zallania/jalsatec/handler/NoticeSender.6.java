package com.zallania.jalsatec.handler;

import android.content.Context;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MessageDbManager;
import com.zallania.android.mobile_emergency.app.db.ReadStateDbManager;
import com.zallania.android.mobile_emergency.app.entity.ReadStateEntity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.entity.NoticeGroupEntity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.sipjni.JniRequestSender;
import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;
import logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeSender {
    private static final String TAG = "BadgeUtil";
    private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * There is no offline check. A null jsonData sends the request with no body.
     */
    public static int sendCheckInClosedRequest(String jsonData) {
        Logger.log("lujingang", "check_in_closed_req=" + jsonData);
        int seq;
        if (jsonData == null) {
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)5037, 0, null);
        } else {
            byte[] jsonByte = jsonData.getBytes();
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)5037, (short)jsonByte.length, jsonByte);
        }

        return seq;
    }

    public static int sendPanicQuitMessage(NoticeGroupEntity noticeEntity, Context ctx) {
        // Offline, nothing is sent or stored, and 0 is returned.
        if (Constants.isOffline) {
            return 0;
        }
        byte type = 17;
        byte device = 2;
        byte[] contactNum = null;
        // The user name must not be null. String.replace throws on a null replacement.
        String noticeText = noticeEntity.getUserName();
        String separator = ctx.getString(R.string.panic_quit);
        String str = separator.replace("[%1]", noticeText);


        MessageEntity msg = new MessageEntity();
        msg.setGroupId(noticeEntity.getGroupId());
        msg.setMsgType(type);
        msg.setText(str);
        msg.setSenderName(noticeEntity.getUserName());
        msg.setSenderShortNum(Constants.shortNum);
        msg.setTimestamp(System.currentTimeMillis() / 1000);
        msg.setTimestamp(System.currentTimeMillis() / 1000);
        msg.setFilePath("");
        msg.setReadFlag(0);
        msg.setPlayedFlag(0);
        msg.setSendState(1);
        msg.setDeviceType((byte) device);
        msg.setCodeType((byte)0);
        msg.setOptionFlag((short)0);

        byte[] numberByte = ByteUtil.int2byte((int)Constants.shortNum);
        // sender name, padded or cut to 64 bytes
        byte[] send_user_shortNum1=new byte[64];
        String shortNumStr=noticeEntity.getUserName();
        if (shortNumStr == null) {
            shortNumStr = "";
        }
        if(shortNumStr.getBytes().length<=64){
            System.arraycopy(shortNumStr.getBytes(), 0, send_user_shortNum1, 0, shortNumStr.getBytes().length);
        }else {
            System.arraycopy(shortNumStr.getBytes(), 0, send_user_shortNum1, 0, 64);
        }
        List<UserEntity> mUserList = new ArrayList();
        UserEntity v1 = new UserEntity();
        v1.setShortNum(Constants.shortNum);
        mUserList.add(v1);

        // The sequence number returned here is the key that ties the reply to the locally stored
        // message. That is why the send comes before the database insert and the registration
        // below.
        int send_msg_seq = NoticeSender.sendNotice(noticeEntity.getGroupId(), type, str, null, (byte) device, (byte) 0, (byte) 1, (short) 1, mUserList, 0, 0, null, null, null, 0, (int)Constants.shortNum, null,contactNum,null,send_user_shortNum1,numberByte,null);

        try {
            msg.setId(new MessageDbManager().insertMessage(msg, Constants.account));
            ChatActivity.sendingSeq = send_msg_seq;
            ChatActivity.sendingMessages.put(send_msg_seq + "", msg);
            NoticeGroupEntity noticeEntity_chage = MainActivity.groupMap.get(msg.getGroupId() + "");
            if (noticeEntity_chage != null) {
                MessageEntity entity = noticeEntity_chage.getLatestMessage();
                if (entity == null) {
                    noticeEntity_chage.setLatestMessage(msg);
                } else {
                    // Timestamps are in seconds. A message from the same second does not replace
                    // the latest one.
                    if (entity.getTimestamp() < msg.getTimestamp()) {
                        noticeEntity_chage.setLatestMessage(msg);
                    }
                }
                if (Constants.mContext != null) {
                    // The chat screen is told only when it is showing this group.
                    if (Constants.isInGroup && Constants.inGroupId == noticeEntity.getGroupId()) {
                        if (ChatActivity.chatHandler != null) {
                            Message message = new Message();
                            message.what = 128;
                            message.getData().putSerializable(
                                    "messageEntity", msg);

                            ChatActivity.chatHandler.sendMessage(message);
                        }
                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return send_msg_seq;
    }

    public static int requestGroupPrivateChatMessages(long groupId,int noticeType,long readStartPositionNoticeId,long chat_to_user_id) {
        if (Constants.isOffline) {
            return 0;
        }

        String jsonData = "";
        try {
            String device_uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
            JSONObject obj = new JSONObject();
            obj.put("group_id", groupId);
            obj.put("device_uuid", device_uuid);
            obj.put("chat_to_user_id", chat_to_user_id);
            obj.put("read_start_position_notice_id", readStartPositionNoticeId);
            jsonData = obj.toString();
        } catch (Exception e) {

        }

        Logger.log("lujingang", "NOTICE_GROUP_PRIVATE_CHAT_MESSAGE_GET_REQ jsonData=" + jsonData);
        // getBytes uses the platform default charset, which is UTF-8 on Android. The length is
        // cast to short, so the body has to stay under 32768 bytes.
        byte[] byteData = jsonData.getBytes();
        int seqId =
                JniRequestSender.msgProxy.proxy_Request_send((short)5077, (short)byteData.length, byteData);

        return seqId;
    }

    /**
     * Same pattern as the check-in closed request, with no offline check. Null sends an empty
     * body.
     */
    public static int requestCheckInDetail(String jsonData) {
        Logger.log("lujingang", "check_in_detail_req=" + jsonData);
        int seq;
        if (jsonData == null) {
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)5033, 0, null);
        } else {
            byte[] jsonByte = jsonData.getBytes();
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)5033, (short)jsonByte.length, jsonByte);
        }

        return seq;
    }

    public static int  sendReunificationReleaseRequest(String stuId,long groupId, String guardianSignature,List<String>photos){
        if(Constants.isOffline){
            return 0;
        }
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("stuId", stuId);
            jsonObject.put("guardianSignature",guardianSignature);
            jsonObject.put("groupId",groupId);
            // photos must not be null. An empty list leaves the "photos" key out.
            if (photos.size()>0){
                JSONArray jsonArray=new JSONArray();
                for (int i=0;i<photos.size();i++){
                    jsonArray.put(photos.get(i));
                }
                jsonObject.put("photos",jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put failed, the object is sent with whatever keys were added before the error.
        String jsonStr=jsonObject.toString();
        byte[] byteArray=jsonStr.getBytes();
        DebugLog.log("lujingang", "releaseReunificationStudentReq =" + jsonStr);

        return JniRequestSender.msgProxy.proxy_Request_send((short)0x1455, byteArray.length, byteArray);
    }

    public static int setReportsReadedState(long group_id,long report_id,long latest_op_time,boolean is_report_group_mode) {
        //本地存储已读状态
        try {
            // Stored locally only in report-group mode or while offline. When offline, the method
            // then returns 0 without sending.
            if(is_report_group_mode || Constants.isOffline) {
                ReadStateEntity readedStateEntity=new ReadStateEntity();
                readedStateEntity.setGroupId(group_id);
                readedStateEntity.setReportId(report_id);
                readedStateEntity.setReadType(5);
                readedStateEntity.setLatestOpTime(latest_op_time);
                ReadStateDbManager dbManager = new ReadStateDbManager();
                dbManager.saveReadState(readedStateEntity);
            }
        } catch (Exception e) {}
        if (Constants.isOffline) {
            return 0;
        }
        //请求上网
        String jsonData = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("group_id", group_id);
            JSONArray report_ids = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("report_id", report_id);
            object.put("latest_op_time", latest_op_time);
            report_ids.put(object);
            obj.put("report_ids", report_ids);
            JSONArray reports=new JSONArray();
            reports.put(obj);
            JSONObject item = new JSONObject();
            item.put("reports", reports);
            jsonData = item.toString();
        } catch (Exception e) {

        }

        Logger.log("lujingang", "NOTICE_GROUP_REPORT_READED_STATE_SET_REQ=" + jsonData);
        byte[] byteData = jsonData.getBytes();
        return JniRequestSender.msgProxy.proxy_Request_send((short)5067, (short)byteData.length, byteData);
    }

    /**
     * Same pattern: no offline check, and null sends an empty body.
     */
    public static int requestCheckInSelectedMembers(String jsonData) {
        Logger.log("lujingang", "check_in_option_seleced_member_list_req=" + jsonData);
        int seq;
        if (jsonData == null) {
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)5035, 0, null);
        } else {
            byte[] jsonByte = jsonData.getBytes();
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)5035, (short)jsonByte.length, jsonByte);
        }

        return seq;
    }

    public static int requestDocResources(int readStartPage) {
        if (Constants.isOffline) {
            return 0;
        }
        JSONObject item = new JSONObject();
        String jsonData = "";
        try {
            item.put("read_start_page",readStartPage);
            item.put("page_size", Constants.resource_page_size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonData = item.toString();
        byte[] sendData = jsonData.getBytes();
        // Page 1 starts a new listing, so the stored request sequence is reset.
        if(readStartPage==1){
            Constants.docResourceRequestSeq=0;
        }
        Logger.log("cg", "resources_doc_get_req jsonStr=" + jsonData);
        int seq_id = JniRequestSender.msgProxy.proxy_Request_send((short)5223, (short)sendData.length, sendData);
        return seq_id;
    }

    /**
     * Builds a packet of TLVs. It starts with a 13-byte block: TLV count (2 bytes), version 1 (1
     * byte), length 8 (2 bytes), then 8 bytes of group code. The UUID TLV and the tip TLV are
     * added only when present. Example: with a UUID and tip_msg_type 0, len = 13 + 67 + 4 = 84,
     * the count is 3 and the tip TLV starts at 80.
     */
    public static void sendExtendedPacket(byte[] real_group_code, byte[] login_device_uuid,byte tip_msg_type){
        byte [] header = new byte[]{1};
        if(Constants.isOffline){
            return;
        }
        byte extended_content_tlv_cnt=1;
        // 13 is the fixed block. Each optional TLV adds 3 bytes of type and length plus its value.
        int len=13;

        if(login_device_uuid!=null&&login_device_uuid.length>0){
            extended_content_tlv_cnt++;
            len+=64+3;
        }

        // A negative tip_msg_type leaves the tip TLV out.
        if(tip_msg_type>=0){
            extended_content_tlv_cnt++;
            len+=4;
        }

        //long_groupcode +tip_msg_type
        byte[] extended_packet=new byte[len];
        byte[] extended_content_length= ByteUtil.shortToByte((short) 8);

        System.arraycopy(ByteUtil.shortToByte((short)extended_content_tlv_cnt), 0, extended_packet, 0, 2);
        //extended_content_version
        System.arraycopy(header, 0, extended_packet, 2, 1);
        //extended_content_length
        System.arraycopy(extended_content_length, 0, extended_packet, 3, 2);
        // real_group_code must hold at least 8 bytes, or arraycopy throws.
        System.arraycopy(real_group_code, 0, extended_packet, 5, 8);

        // The UUID field always takes 64 bytes. A shorter UUID leaves zero bytes after it, because
        // new arrays are zero-filled. A longer one is cut to 64 in the branch below.
        if(login_device_uuid!=null&&login_device_uuid.length>0&&login_device_uuid.length<=64){
            byte [] login_device_uuid_type = new byte[]{2};
            byte[] login_device_uuid_length= ByteUtil.shortToByte((short) 64);
            System.arraycopy(login_device_uuid_type, 0, extended_packet, 13, 1);
            System.arraycopy(login_device_uuid_length, 0, extended_packet, 14, 2);
            System.arraycopy(login_device_uuid, 0, extended_packet, 13+3, login_device_uuid.length);
        }else if(login_device_uuid!=null&&login_device_uuid.length>64){
            byte [] login_device_uuid_type = new byte[]{2};
            byte[] login_device_uuid_length= ByteUtil.shortToByte((short) 64);
            System.arraycopy(login_device_uuid_type, 0, extended_packet, 13, 1);
            System.arraycopy(login_device_uuid_length, 0, extended_packet, 14, 2);
            System.arraycopy(login_device_uuid, 0, extended_packet, 13+3, 64);
        }

        if(tip_msg_type>=0){
            // Works out the same offset as the UUID block above, so the tip TLV follows it
            // directly.
            int tlv_len=13;
            if(login_device_uuid!=null&&login_device_uuid.length>0){
                tlv_len+=64+3;
            }
            byte [] tip_msg_type_array_type = new byte[]{3};
            byte [] tip_msg_type_array = new byte[]{tip_msg_type};
            byte[] tip_msg_type_array_length= ByteUtil.shortToByte((short) 1);
            System.arraycopy(tip_msg_type_array_type, 0, extended_packet, tlv_len, 1);
            System.arraycopy(tip_msg_type_array_length, 0, extended_packet, tlv_len+1, 2);
            System.arraycopy(tip_msg_type_array, 0, extended_packet, tlv_len+3, tip_msg_type_array.length);
        }

        JniRequestSender.msgProxy.proxy_Request_send((short)3029, (short)len, extended_packet);

    }

    /**
     * Null sends an empty body. Here the length is passed without a short cast.
     */
    public static int requestCheckInReport(String jsonData) {
        Logger.log("lujingang", "check_in_report_req jsonData=" + jsonData);
        int seq;
        if (jsonData == null) {
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)5025, 0, null);
        } else {
            byte[] jsonByte = jsonData.getBytes();
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)5025, jsonByte.length, jsonByte);
        }

        return seq;
    }

    public static int requestMapResources(int readStartPage) {
        if (Constants.isOffline) {
            return 0;
        }
        JSONObject item = new JSONObject();
        String jsonData = "";
        try {
            item.put("read_start_page",readStartPage);
            item.put("page_size", Constants.resource_page_size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonData = item.toString();
        byte[] sendData = jsonData.getBytes();
        // Page 1 starts a new listing, so the stored map request sequence is reset.
        if(readStartPage==1){
            Constants.mapResourceRequestSeq=0;
        }
        Logger.log("cg", "resources_map_get_req jsonStr=" + jsonData);
        int seq_id = JniRequestSender.msgProxy.proxy_Request_send((short)5221, (short)sendData.length, sendData);
        return seq_id;
    }

    /**
     * Returns 0 when offline or when building or sending throws.
     */
    public static int requestGroupTipStatus(long group_id) {
        if (Constants.isOffline) {
            return 0;

        }
        try {
            JSONObject item = new JSONObject();
            item.put("group_id", group_id);
            byte[] sendData = item.toString().getBytes();
            Logger.log("lujingang", "NOTICE_GROUP_TIP_STATUS_REQ");
            return JniRequestSender.msgProxy.proxy_Request_send((short) 5171, (short) sendData.length, sendData);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Null sends an empty body, and there is no offline check.
     */
    public static int requestCheckInSend(String jsonData) {
        Logger.log("lujingang", "check_in_send_req=" + jsonData);
        int seq;
        if (jsonData == null) {
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)0x139d, 0, null);
        } else {
            byte[] jsonByte = jsonData.getBytes();
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)0x139d, (short)jsonByte.length, jsonByte);
        }

        return seq;
    }

    public static int reportSafetyChannelMenuReaded(String group_id,int menu_type) {
        //请求上网
        if (Constants.isOffline) {
            return 0;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("channel_id", group_id);
            // readed_type is always 1 here. The group id is sent under the key "channel_id".
            obj.put("readed_type", 1);
            obj.put("menu_type", menu_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonData = obj.toString();
        byte[] sendData = jsonData.getBytes();
        Logger.log("lujingang", "safety_channel_menu_readed_set_req =" + jsonData);
        int seq_id = JniRequestSender.msgProxy.proxy_Request_send((short)5199, (short)sendData.length, sendData);
        return seq_id;
    }
}
