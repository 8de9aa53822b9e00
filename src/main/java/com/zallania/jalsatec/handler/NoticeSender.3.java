package com.zallania.jalsatec.handler;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.db.MultiDeviceMsgDao;
import com.zallania.android.mobile_emergency.app.db.DeleteNoticeDao;
import com.zallania.android.mobile_emergency.app.entity.TimeRecord;
import com.zallania.buffer.IoBuffer;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.sipjni.JniRequestSender;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.DebugLog;
import logging.Logger;

/**
 * Builds and sends notice-group requests through the native message proxy. Most methods return 0
 * without sending while Constants.isOffline is set, so a 0 result can also mean nothing went out.
 */
public class NoticeSender {

    /**
     * Set by requestGroupList just before its send.
     */
    public static long lastRequestTime = 0L;

    public static Map<String, String> cache=new HashMap<>();
    /**
     * Keys have the form groupId_alertId; requestAlertAttachFiles skips any key listed here.
     */
    public static List<String> pendingIds=new ArrayList<>();

    private static final String TAG = "BadgeUtil";
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * The request carries no body; only the command code is sent.
     */
    public static int requestNoticeSync() {
        if (Constants.isOffline)
            return 0;

        int ret=0;
        ret = JniRequestSender.msgProxy.proxy_Request_send((short) 3077, 0, null);
        return ret;
    }

    public static int requestOptionalTlv(byte[] groupId, byte[] intValue) {
        if (Constants.isOffline)
            return 0;

        // number of TLV entries that follow, one per non-null argument
        int count = groupId != null ? 1 : 0;
        if (intValue != null)
            count++;

        // Body layout is a 2-byte entry count, then per entry a 1-byte tag, a 2-byte length and
        // the value. With both arguments the body is 2 + 11 + 7 = 20 bytes; with neither it is
        // just a count of zero.
        IoBuffer buffer = IoBuffer.allocate(10);
        buffer.setAutoExpand(true);
        buffer.put(ByteUtil.shortToByte((short) count));
        // The declared lengths assume groupId is 8 bytes and intValue 4, but whatever array is
        // passed is written in full.
        if (groupId != null) {
            buffer.put((byte) 1);
            buffer.put(ByteUtil.shortToByte((short) 8));
            buffer.put(groupId);
        }
        if (intValue != null) {
            buffer.put((byte) 2);
            buffer.put(ByteUtil.shortToByte((short) 4));
            buffer.put(intValue);
        }
        // An auto-expanding buffer's backing array can be longer than what was written, so only
        // position() bytes are copied out.
        int len = buffer.position();
        byte[] data = new byte[len];
        System.arraycopy(buffer.array(), 0, data, 0, len);
        return JniRequestSender.msgProxy.proxy_Request_send((short) 3033, (short) len, data);
    }

    public static int sendUserRoleChanges(byte[] groupId, List<UserInfo> users) {
        if (Constants.isOffline)
            return 0;

        // each user entry: user id (4 bytes), op (1 byte), role (1 byte)
        int totalLength = users.size() * 6 + 18;
        byte[] data = new byte[totalLength];

        byte[] count = ByteUtil.shortToByte((short) 2);
        byte[] type1 = {1};
        byte[] len1 = ByteUtil.shortToByte((short) 8);
        System.arraycopy(count, 0, data, 0, 2);
        System.arraycopy(type1, 0, data, 2, 1);
        System.arraycopy(len1, 0, data, 3, 2);
        // groupId must hold at least 8 bytes; only the first 8 are copied.
        System.arraycopy(groupId, 0, data, 5, 8);

        byte[] type2 = {2};
        // The second entry's length covers the 2-byte user count plus 6 bytes per user, e.g. 20
        // for 3 users. The short cast wraps from 5461 users on, where the length reaches 32768.
        byte[] len2 = ByteUtil.shortToByte((short) (users.size() * 6 + 2));
        byte[] num = ByteUtil.shortToByte((short) users.size());
        System.arraycopy(type2, 0, data, 13, 1);
        System.arraycopy(len2, 0, data, 14, 2);
        System.arraycopy(num, 0, data, 16, 2);

        for (int i = 0; i < users.size(); i++) {
            UserInfo user = users.get(i);
            Logger.log("noticeDev",
                    "changed user=" + user.getUserId() + "role=" + (int) user.getRole() + "userEntity.getop=" + (int) user.getOp());
            // Only the low 32 bits of the user id fit in the 4-byte slot.
            byte[] userId = ByteUtil.int2byte((int) users.get(i).getUserId());
            byte[] op = {users.get(i).getOp()};
            byte[] role = {users.get(i).getRole()};
            // Entries start at byte 18 and are 6 bytes each: id at +0, op at +4, role at +5.
            int offset = i * 6;
            System.arraycopy(userId, 0, data, offset + 18, 4);
            System.arraycopy(op, 0, data, offset + 22, 1);
            System.arraycopy(role, 0, data, offset + 23, 1);
        }
        return JniRequestSender.msgProxy.proxy_Request_send((short) 3081, totalLength, data);
    }

    public static void requestGroupList() {
        if (Constants.isOffline)
            return;

        // Six bytes: a count of one entry, then tag 1, length 1 and the single value byte 1.
        int tlv_len = 2 + 1 + 2 + 1;
        byte[] data = new byte[tlv_len];

        byte[] type = ByteUtil.shortToByte((short) 1);
        byte[] fg = new byte[1];
        fg[0] = 1;
        byte[] len = ByteUtil.shortToByte((short) 1);
        byte[] action = new byte[1];
        action[0] = 1;

        //set_request_body
        System.arraycopy(type, 0, data, 0, 2);
        System.arraycopy(fg, 0, data, 2, 1);
        System.arraycopy(len, 0, data, 2 + 1, 2);
        System.arraycopy(action,0, data, 5, 1);

        Logger.log("syncDev", "notice_group_list_req_1");

        // Stamped before the send, so it records when the request was attempted even if the send
        // fails.
        lastRequestTime = System.currentTimeMillis();
        int ret = JniRequestSender.msgProxy.proxy_Request_send((short) 3025, (short) tlv_len, data);

        // The send's return value becomes a key with an empty value; a repeated return value
        // overwrites the same key.
        cache.put(ret+"","");
        Logger.log("syncDev", "notice_group_list_req_2");

    }

    public static int requestGroupInfo(byte[] groupID) {
        if (Constants.isOffline)
            return 0;

        // Adds up to 20 bytes: count (2), tag (1), length (2), group id (8), tag (1), length (2),
        // version (4).
        int tlv_len = 2 + 2 + 8  + 2 + 2 + 4;
        byte[] data = new byte[tlv_len];

        // The leading short is the entry count, two here, not a tag.
        byte[] type2 = ByteUtil.shortToByte((short)2);
        byte[] fg = new byte[1];
        fg[0] = 1;
        byte[] len = ByteUtil.shortToByte((short) 8);

        //set_request_body
        System.arraycopy(type2, 0, data, 0, 2);
        System.arraycopy(fg, 0, data, 2, 1);
        System.arraycopy(len, 0, data, 3, 2);
        System.arraycopy(groupID, 0, data, 5, 8);

        byte[] type3 = new byte[1];
        type3[0] = 2;
        byte[] len3 = ByteUtil.shortToByte((short) 4);
        byte[] version = ByteUtil.int2byte(Constants.versionCode);

        //set_request_body
        System.arraycopy(type3, 0, data, 13, 1);
        System.arraycopy(len3, 0, data, 14, 2);
        System.arraycopy(version, 0, data, 16, 4);

        Logger.log("noticeDev", "NOTICE_GROUP_INFO_GET_REQ");
        int result = JniRequestSender.msgProxy.proxy_Request_send((short) 3027, (short) tlv_len, data);
        return result;
    }

    public static int requestGroupMessages(long groupId, int groupType, long lastGroupMsgId) {
        if (Constants.isOffline)
            return 0;

        int result;

        JSONObject jsonObject;
        String jsonData="";
        try {
            String uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
            jsonObject = new JSONObject();
            jsonObject.put("group_id", groupId);
            jsonObject.put("device_uuid", uuid);

            jsonObject.put("read_start_position_notice_id", lastGroupMsgId);

            jsonData = jsonObject.toString();
            Logger.log("noticeDev", "NOTICE_GROUP_MESSAGE_GET_REQ jsonData=" + jsonData);
        } catch (Exception e) {
        }

        // If building the JSON fails, jsonData stays empty and a zero-length request is still
        // sent. getBytes uses the platform default charset, and the short cast wraps bodies longer
        // than 32767 bytes.
        byte[] data = jsonData.getBytes();
        result = JniRequestSender.msgProxy.proxy_Request_send((short) 5075, (short) data.length, data);

        return result;
    }

    public static int requestOrganizationMessages(long groupId, int groupType,long lastGroupMsgId,int ownPriority){
        if (Constants.isOffline)
            return 0;

        int result=0;
        JSONObject jsonObject;
        String jsonData="";

        try {
            String uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
            try {
                jsonObject = new JSONObject();

                jsonObject.put("group_id", groupId);
                // ownPriority is sent under the read_count key.
                jsonObject.put("read_count", ownPriority);
                jsonObject.put("device_uuid", uuid);
                jsonObject.put("notice_group_type",groupType);
                jsonObject.put("read_start_position_notice_id", lastGroupMsgId);

                jsonData = jsonObject.toString();
                Logger.log("noticeDev", "organization_notice_group_message_get_req jsonData=" + jsonData);
            } catch (Exception e) {
            }

            byte[] data = jsonData.getBytes();

            // This path uses its own native call, which takes an int length. Any exception from it
            // leaves the result at 0.
            result = JniRequestSender.msgProxy.organization_notice_group_message_get_req(data.length,data);
        }catch (Exception e){

        }

        return result;
    }

    public static int requestAlertDetail(long groupId, long alertId) {

        if (Constants.isOffline)
            return 0;

        int result = 0;

        JSONObject jsonObject = new JSONObject();

        {
            try {
                jsonObject.put("group_id", groupId);
                jsonObject.put("alert_id", alertId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String jsonData = jsonObject.toString();
            byte[] data = jsonData.getBytes();
            result = JniRequestSender.msgProxy.proxy_Request_send(
                    (short) 5219, (short) data.length, data);
        }

        return result;
    }

    public static void sendRawCommand(short command, byte[] dataBuf) {
        if (Constants.isOffline)
            return;

        // Ten fixed bytes precede the payload, so a 4-byte dataBuf gives a 14-byte body. dataBuf
        // must not be null.
        byte[] data = new byte[2 + 1 + 2 + 2 + 1 + 2 + dataBuf.length];

        byte[] type2 = ByteUtil.shortToByte((short)2);
        byte[] fg = new byte[1];
        fg[0] = 1;
        byte[] len = ByteUtil.shortToByte((short) 8);

        //set_request_body
        System.arraycopy(type2, 0,  data, 0, 2);
        System.arraycopy(fg, 0,  data, 2, 1);
        System.arraycopy(len, 0, data, 3, 2);
        // The command code takes the two bytes after the first entry's length field, at offset 5.
        System.arraycopy(ByteUtil.shortToByte(command), 0, data, 5, 2);

        byte[] type3 = new byte[1];
        type3[0] = 2;
        byte[] len3 = ByteUtil.shortToByte((short) dataBuf.length);

        //set_request_body
        System.arraycopy(type3, 0, data,  7, 1);
        System.arraycopy(len3, 0, data, 8, 2);

        // The payload starts at offset 10, right after the second entry's length.
        System.arraycopy(dataBuf, 0, data, 10, dataBuf.length);

        JniRequestSender.msgProxy.proxy_Request_send((short) 3045, (short) data.length, data);
    }

    public static int setTaskReadState(long groupId, long taskId, long state, boolean bAddDB) {
        int result = 0;
        try {
            // The local record is written before the offline check, so a change made offline is
            // still stored. Status 10 marks a task read state; deadline, updateTime and createTime
            // carry the group id, task id and state.
            if (bAddDB || Constants.isOffline) {
                TimeRecord timeRecord = new TimeRecord();
                timeRecord.setDeadline(groupId);
                timeRecord.setUpdateTime(taskId);
                timeRecord.setStatus(10);
                timeRecord.setCreateTime(state);

                MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
                multiDeviceMsgDao.insert(timeRecord);
            }
        } catch (Exception e) {

        }

        if (Constants.isOffline) {
            return 0;
        }
        String jsonData = "";
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("group_id", groupId);
            jsonObject.put("taskm_id", taskId);
            jsonObject.put("taskm_state", state);

            JSONArray jsonArray = new JSONArray();
            // The body holds a one-element taskm array, so each call reports a single task.
            jsonArray.put(jsonObject);

            JSONObject jsonObject_data = new JSONObject();
            jsonObject_data.put("taskm", jsonArray);

            jsonData = jsonObject_data.toString();
        } catch (Exception e) {
        }
        byte[] data = jsonData.getBytes();

        Logger.log("noticeDev", "notice_group_taskm_readed_state_set_req=" + jsonData);

        result = JniRequestSender.msgProxy.proxy_Request_send((short) 5143, (short) data.length, data);

        return result;
    }

    public static int requestTipProcessInfo(byte[] groupID, byte[] alertNoticeID) {
        if (Constants.isOffline)
            return 0;

        Logger.log("noticeDev", "TIP_PROCESS_INFO_REQ");

        int tlv_len = 2 + 2 + 8 + 1 + 2 + 8;
        byte[] data = new byte[tlv_len];

        byte[] type = ByteUtil.shortToByte((short)2);
        byte[] fg = new byte[1];
        fg[0] = 1;
        byte[] len = ByteUtil.shortToByte((short) 8);

        byte[] type2 = new byte[1];
        type2[0] = 2;
        byte[] len2 = ByteUtil.shortToByte((short) 8);

        //set_request_body
        System.arraycopy(type, 0, data, 0, 2);
        System.arraycopy(fg, 0, data, 2, 1);
        System.arraycopy(len, 0, data, 3, 2);
        System.arraycopy(groupID, 0, data, 5, 8);

        System.arraycopy(type2, 0, data, 13, 1);
        System.arraycopy(len2, 0, data, 14, 2);
        System.arraycopy(alertNoticeID, 0, data, 16, 8);

        Logger.log("noticeDev", "notice_group_emergency_status_req");
        int result = JniRequestSender.msgProxy.proxy_Request_send((short) 3067, (short) data.length, data);

        return result;
    }

    public static int requestEmergencyStatus(byte[] groupId) {
        if (Constants.isOffline)
            return 0;

        // 13 bytes: count (2), tag (1), length (2), group id (8).
        int tlv_len = 2 + 2 + 1 + 8;
        byte[] data = new byte[tlv_len];

        byte[] type = ByteUtil.shortToByte((short)1);
        byte[] fg = new byte[1];
        fg[0] = 1;
        byte[] len = ByteUtil.shortToByte((short) 8);

        //set_request_body
        System.arraycopy(type, 0, data, 0, 2);
        System.arraycopy(fg, 0, data, 2, 1);
        System.arraycopy(len, 0, data, 3, 2);
        System.arraycopy(groupId, 0, data, 5, 8);

        DebugLog.log("noticeDev", "notice_group_emergency_status_req");
        int result = JniRequestSender.msgProxy.proxy_Request_send((short) 3089, (short) data.length, data);

        return result;
    }

    public static int requestAlertAttachFiles(long groupId, long alertId) {

        if (Constants.isOffline)
            return 0;

        int result = 0;
        String key=groupId+"_"+alertId;
        // A key such as 12_34 found in pendingIds suppresses the request and returns 0. This
        // method reads the list but never adds to it.
        if(pendingIds.contains(key)){
            return result;
        }
        JSONObject jsonObject = new JSONObject();

        {
            try {
                jsonObject.put("group_id", groupId);
                jsonObject.put("alert_id", alertId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String jsonData = jsonObject.toString();

            byte[] data = jsonData.getBytes();
            Logger.log("cg", "alert_attach_files_get_req jsonStr=" + jsonData);
            result = JniRequestSender.msgProxy.proxy_Request_send(
                    (short) 5227, (short) data.length, data);
        }


        return result;
    }

    public static int requestUserIdValidation(List<UserInfo> users) {
        if (Constants.isOffline)
            return 0;

        Logger.log("syncDev","USER_ID_VALIDATION_QUERY_REQ");
        int userNums=users==null?0:users.size();
        // 10 fixed bytes plus 8 per user id. 3 users give 34 bytes; null or empty users give 10
        // bytes with a count of zero.
        int totalLength=2 + 1 + 2 + 2 + 1 + 2 + userNums*8;
        byte[] data=new byte[totalLength];
        // Two entries: tag 2 carries the 2-byte user count, tag 3 carries the packed 8-byte ids.
        byte[] tlv1 = ByteUtil.shortToByte((short) 2);
        byte[] type1={2};
        byte[] len1 = ByteUtil.shortToByte((short) 2);
        byte[] num = ByteUtil.shortToByte((short) userNums);
        System.arraycopy(tlv1, 0, data, 0, 2);
        System.arraycopy(type1, 0, data, 2, 1);
        System.arraycopy(len1, 0, data, 3, 2);
        System.arraycopy(num, 0, data, 5, 2);

        byte[] type2={3};
        byte[] len2 = ByteUtil.shortToByte((short) (userNums*8) );
        System.arraycopy(type2, 0, data, 7, 1);
        System.arraycopy(len2, 0, data, 8, 2);
        if(users!=null) {
            for (int i = 0; i < users.size(); i++) {
                byte[] userId = ByteUtil.longToByte(users.get(i).getUserId());
                // Ids are written back to back from offset 10 in list order.
                System.arraycopy(userId, 0, data, 10 + i * 8, userId.length);
            }
        }

        return JniRequestSender.msgProxy.proxy_Request_send((short) 3071, (short) totalLength, data);
    }

    public static int requestGroupDetail(long groupId) {


        if (Constants.isOffline)
            return 0;

        int result = 0;

        JSONObject jsonObject = new JSONObject();

        {
            try {
                jsonObject.put("group_id", groupId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String jsonData = jsonObject.toString();
            byte[] data = jsonData.getBytes();
            try {
                result = JniRequestSender.msgProxy.proxy_Request_send((short) 5129, (short) data.length, data);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static int requestUnreadCount() {
        if (Constants.isOffline)
            return 0;

        Logger.log("noticeDev", "NOTICE_GROUP_GET_UNREAD_COUNT_REQ");
        int ret = JniRequestSender.msgProxy.proxy_Request_send((short) 5053, 0, null);
        return ret;
    }

    public static int requestUnreadOngoingTasks(String jsonStr) {
        if (Constants.isOffline)
            return 0;

        // The UI handler gets the raw string (what 109) before parsing, so it is notified even if
        // the JSON turns out invalid.
        if (MainActivity.ic != null) {
            Message message = new Message();
            message.what = 109;
            message.getData().putString("groupsJson", jsonStr);
            MainActivity.ic.sendMessage(message);
        }

        int result = 0;
        JSONArray groups = null;
        long group_id;
        try {
            JSONObject jo = new JSONObject(jsonStr);
            groups = jo.getJSONArray("group_ids");
            // One request goes out per group id. The result is the last send's value, or 0 when
            // group_ids is empty. A parse error stops the loop, and requests already sent stay
            // sent.
            for (int i = 0; i < groups.length(); i++) {
                group_id = groups.getLong(i);

                JSONObject object = new JSONObject();
                object.put("group_id", group_id);

                String jsonData = object.toString();
                byte[] data = jsonData.getBytes();
                DebugLog.log("noticeDev", "notice_group_taskm_unread_ongoing_req=" + jsonData);
                result = JniRequestSender.msgProxy.proxy_Request_send((short) 5147, (short) data.length, data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    public static int setGroupReadCount(long groupId, int unread, int startPosition) {
        if (Constants.isOffline)
            return 0;

        int result = 0;
        String jsonData;

        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("group_id", groupId);
            jsonObject.put("read_count", unread);
            jsonObject.put("read_start_index", startPosition);

            jsonData = jsonObject.toString();
            byte[] data = jsonData.getBytes();
            result = JniRequestSender.msgProxy.proxy_Request_send((short) 5125, (short) data.length, data);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int requestChatGroupTemplate(long groupId) {
        if (Constants.isOffline)
            return 0;

        JSONObject object = new JSONObject();
        try {
            object.put("group_id", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonData = object.toString();
        byte[] jsonBytes = jsonData.getBytes();

        Logger.log("noticeDev", "TEMPLATE_CHAT_GROUP_EDN_REQ =" + jsonData);

        return JniRequestSender.msgProxy.proxy_Request_send(
                (short) 5197, (short) jsonBytes.length, jsonBytes);
    }

    public static int setAssessmentReadState(long groupId, long assessmentId, int unreadCount, boolean bAddDB) {


        if (Constants.isOffline)
            return 0;

        // The offline return above runs first, so this record is written only when bAddDB is set
        // while online. Status 11 marks an assessment entry.
        if (bAddDB || Constants.isOffline) {
            try {
                TimeRecord timeRecord = new TimeRecord();
                timeRecord.setDeadline(groupId);
                timeRecord.setUpdateTime(assessmentId);
                timeRecord.setStatus(11);
                timeRecord.setCreateTime(unreadCount);

                MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
                multiDeviceMsgDao.insert(timeRecord);
            } catch (Exception e) {

            }
        }

        int result = 0;
        String jsonData = "";
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("group_id", groupId);
            jsonObject.put("assessment_id", assessmentId);
            jsonObject.put("assessment_state", unreadCount);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);

            JSONObject jsonObject_data = new JSONObject();
            jsonObject_data.put("assessment", jsonArray);

            jsonData = jsonObject_data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] data = jsonData.getBytes();

        Logger.log("noticeDev", "notice_group_tassessment_readed_state_set_req=" + jsonData);

        result = JniRequestSender.msgProxy.proxy_Request_send((short) 5157, (short) data.length, data);

        return result;
    }

    public static int sendMergedBuffers(
            List<byte[]> assessment,
            List<byte[]> task,
            List<byte[]> muster) {
        // This sender has no offline check. Each array is appended as-is, so every element must
        // already be a complete encoded entry. The 2-byte count is the total across all three
        // lists, with null lists counting as zero.
        IoBuffer mergedBuf = IoBuffer.allocate(10);
        mergedBuf.setAutoExpand(true);
        int num = 0;
        if (assessment != null)
            num += assessment.size();
        if (task != null)
            num += task.size();
        if (muster != null)
            num += muster.size();
        mergedBuf.put(ByteUtil.shortToByte((short) num));

        if (assessment != null) {
            for (int i = 0; i < assessment.size(); i++) {
                mergedBuf.put(assessment.get(i));
            }
        }

        if (task != null) {
            for (int i = 0; i < task.size(); i++) {
                mergedBuf.put(task.get(i));
            }
        }

        if (muster != null) {
            for (int i = 0; i < muster.size(); i++) {
                mergedBuf.put(muster.get(i));
            }
        }

        byte[] array = mergedBuf.array();
        int len = mergedBuf.position();
        byte[] data = new byte[len];
        System.arraycopy(array, 0, data, 0, len);

        Logger.log("syncDev", "JniConfig.jniUtil.proxy_Request_send_1");
        int ret = JniRequestSender.msgProxy.proxy_Request_send((short) 3031, (short) data.length, data);

        Logger.log("syncDev", "JniConfig.jniUtil.proxy_Request_send_2");
        return ret;
    }

    public static int setMusterReadState(long groupId, long musterId, long musterState, boolean bAddDB) {
        // Status 12 marks a muster read state. As with tasks, the record is stored even when
        // offline.
        if (bAddDB || Constants.isOffline) {
            try {
                TimeRecord timeRecord = new TimeRecord();
                timeRecord.setDeadline(groupId);
                timeRecord.setUpdateTime(musterId);
                timeRecord.setStatus(12);
                timeRecord.setCreateTime(musterState);

                MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
                multiDeviceMsgDao.insert(timeRecord);
            } catch (Exception e) {

            }
        }

        if (Constants.isOffline)
            return 0;

        int result = 0;
        String jsonData = "";
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("group_id", groupId);
            jsonObject.put("muster_id", musterId);
            jsonObject.put("muster_state", musterState);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);

            JSONObject jsonObject_data = new JSONObject();
            jsonObject_data.put("muster_ids", jsonArray);

            jsonData = jsonObject_data.toString();
        } catch (Exception e) {

        }
        byte[] data = jsonData.getBytes();

        Logger.log("noticeDev", "NOTICE_GROUP_MUSTER_READED_STATE_SET_REQ=" + jsonData);

        result = JniRequestSender.msgProxy.proxy_Request_send(
                (short) 5243,
                (short) data.length,
                data);

        return result;

    }

    public static int deleteGroupNotices(long groupId, List<Long> messageIds, boolean bAddDB) {
        try {
            // Stored locally when asked or when offline. Any failure here is ignored so the
            // request below still goes out.
            if (bAddDB || Constants.isOffline) {
                new DeleteNoticeDao().insertNotices(1, groupId, messageIds, 0);
            }
        } catch (Exception e) {

        }

        if (Constants.isOffline)
            return 0;

        int result = 0;
        String jsonData = "";
        try {
            String uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("group_id", groupId);
            jsonObject.put("device_uuid", uuid);

            JSONArray noticeIDs = new JSONArray();
            for (int i = 0; i < messageIds.size(); i++) {
                noticeIDs.put(messageIds.get(i).longValue());
            }
            jsonObject.put("delete_notice_ids", noticeIDs);

            jsonData = jsonObject.toString();
        } catch (Exception e) {

        }

        Logger.log("noticeDev", "NOTICE_GROUP_MESSAGE_DELETE_REQ jsonData=" + jsonData);
        byte[] data = jsonData.getBytes();

        result = JniRequestSender.msgProxy.proxy_Request_send(
                (short) 5081,
                (short) data.length,
                data);

        return result;
    }

    public static int requestSmsEmailReceivers(long alertId, int alertType) {
        if (Constants.isOffline)
            return 0;

        int result = 0;

        try {
            JSONObject jsonObject = new JSONObject();
            // The alertId argument is sent under the group_id key.
            jsonObject.put("group_id", alertId);
            jsonObject.put("type", alertType);

            Logger.log("noticeDev", "SMS_OR_EMAIL__RECEIVERS_INFO_REQ=" + jsonObject.toString());

            byte[] data = jsonObject.toString().getBytes();
            result = JniRequestSender.msgProxy.proxy_Request_send(
                    (short) 5111,
                    (short) data.length,
                    data);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
