package com.zallania.jalsatec.handler;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.activity.main.MainActivity;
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
 * Builds and sends binary requests through the SIP proxy. Each request body is a sequence of TLV
 * fields: a 1-byte tag, a 2-byte length and then the value bytes.
 */
public class NoticeSender {
    private static final String TAG = "BadgeUtil";
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static int requestSeq = 1;

    // Builds the TLV-encoded notice request (tag, 2-byte length, value) and sends it through the SIP proxy
    public static int sendNoticeRequest(long groupId, byte msgType, String content, String scheduleTime, byte notice_provider_type, byte notice_sender_type,
            byte check_in_flag, short block_type, List<GroupMemberInfo> gmList, int areaId, int buildId, byte[] ai, byte[] addressInfo, String groupName,
                                        long objectId, int panicObjectId, byte[] livebroadcastAddr, byte[] join_type, byte[] noticeFeature,
                                        byte[] senderNameBytes, byte[] senderIdBytes, String emergency_note, byte[] package_description, byte[] noticeObJ, String noticeSourceId, List<SchoolContact> buildingList,String assessId) {

        if (notice_sender_type != 0) {
            notice_sender_type = 1;
        }

        // The first pass only measures the body, and the second pass fills a buffer of exactly
        // that size. Every optional field must use the same condition in both passes. If the write
        // pass emits more than was counted, arraycopy throws ArrayIndexOutOfBoundsException. If it
        // emits less, the buffer ends in zero bytes that are still sent. The two passes list
        // fields in different orders, so only the totals need to match.
        int data_len = 2;
        // The starting 17 bytes are the 2-byte field count, tag 1 (3 + 8 = 11) and tag 2 (3 + 1 =
        // 4). data_len starts at 2 to count those two fields.
        int dataLen = (short) 17;
        if (content != null) {
            if (!"".equals(content)) {
                dataLen += 3 + content.getBytes().length;
                data_len++;
            }
        }
        if (scheduleTime != null) {
            if (!"".equals(scheduleTime)) {
                dataLen += 3 + scheduleTime.getBytes().length;
                data_len++;
            }
        }
        if (notice_provider_type != 0) {
            data_len++;
            dataLen += 4;
        }
        // sender type, check-in flag and block type are always present
        data_len += 3;
        // These three fields are always present: tag 6 is 3 + 1, tag 7 is 3 + 1 and tag 8 is 3 +
        // 2, which totals 13 bytes.
        dataLen += 3 + 10;
        if (gmList != null && gmList.size() != 0) {
            data_len++;
            // Each member takes an 8-byte user id. For example, 3 members add 3 + 24 = 27 bytes.
            // The length is written as a short, so the list must stay under 4096 members (4096 * 8
            // = 32768).
            dataLen += 3 + gmList.size() * 8;
        }
        if (areaId != 0) {
            data_len++;
            dataLen += 3 + 4;
        }
        if (buildId != 0) {
            data_len++;
            dataLen += 3 + 4;
        }
        if (groupName != null && !"".equals(groupName)) {
            data_len++;
            dataLen += 3;
            dataLen += groupName.getBytes().length;
        }

        if(assessId!=null&&!assessId.equals("")){
            data_len++;
            dataLen+=3;
            dataLen+=assessId.getBytes().length;
        }

        if (ai != null && ai.length > 0) {
            data_len++;
            dataLen += 3;
            dataLen += ai.length;
        }
        if (objectId != 0) {
            data_len++;
            dataLen += 3;
            dataLen += 8;
        }
        if (panicObjectId != 0) {
            data_len++;
            dataLen += 3;
            dataLen += 4;
        }
        if (senderNameBytes != null) {
            data_len++;
            dataLen += 3;
            // The sender name is always a fixed 64-byte value, whatever its content. The write
            // pass copies senderNameBytes.length bytes but advances 64, so the array must be
            // exactly 64 bytes long.
            dataLen += 64;
            try {
                String senderName = new String(senderNameBytes);
                // A blank name is filled in place with the logged-in user's name, cut to at most
                // 64 bytes. This changes the caller's array. Any exception here is swallowed, and
                // the array is then sent as it was passed in.
                if (senderName.trim().equals("")) {
                    String name = Constants.loginUser.getName().trim();
                    if (name != null && !name.equals("")) {
                        if (name.getBytes().length <= 64) {
                            System.arraycopy(name.getBytes(), 0, senderNameBytes, 0,
                                    name.getBytes().length);
                        } else {
                            System.arraycopy(name.getBytes(), 0, senderNameBytes, 0, 64);
                        }
                    }
                }
            }catch (Exception e){}

        }
        if (senderIdBytes != null) {
            data_len++;
            dataLen += 3;
            dataLen += 4;
        }
        if (livebroadcastAddr != null) {
            data_len++;
            dataLen += 3;
            dataLen += livebroadcastAddr.length;
        }
        if (join_type != null) {
            data_len++;
            dataLen += 3;
            dataLen += join_type.length;
        }
        if (noticeFeature != null) {
            data_len++;
            dataLen += 3;
            dataLen += noticeFeature.length;
        }
        if (addressInfo != null && addressInfo.length > 0) {
            data_len++;
            dataLen += 3;
            dataLen += addressInfo.length;
        }
        if (emergency_note != null && !emergency_note.equals("")) {
            data_len++;
            // The emergency note is 3 header bytes plus a value padded or cut to 64 bytes. Cutting
            // happens on a byte boundary, so a multi-byte character at the end can be split.
            dataLen += 67;
        }
        // Tags 26 and 27 are only counted for message type 20. The write pass applies the same
        // gate.
        if (msgType == 20) {
            if (package_description != null) {
                data_len++;
                dataLen += 3;
                dataLen += package_description.length;
            }
            if (noticeObJ != null) {
                data_len++;
                dataLen += 3;
                dataLen += noticeObJ.length;
            }
        }

        String noticeSource="";
        if(noticeSourceId!=null){
            noticeSource=noticeSourceId;
            // Only the size is counted here. Whether this goes out as tag 56 or tag 57 depends on
            // the provider type and is decided in the write pass.
            if (!noticeSource.equals("")){
                dataLen+=3;
                dataLen+=noticeSource.getBytes().length;
                data_len++;
            }
        }

        String buildingInfo="";
        String uuid="";

        // The device UUID is read on every call and sent as tag 59 when it is non-empty.
        uuid=UUIDUtils.getDeviceUUID(Constants.mContext);
        if (uuid!=null&&!uuid.equals("")){
            dataLen+=3;
            dataLen+=uuid.getBytes().length;
            data_len++;
        }
        JSONArray jsonArray=new JSONArray();
        if (buildingList!=null){
            try {
                buildingInfo="";
                // An empty list produces no tag 64 at all. If a JSONException occurs, buildingInfo
                // stays empty and nothing is counted, which matches the write pass skipping it.
                if (buildingList.size()!=0){
                    for (int i = 0; i <buildingList.size() ; i++) {
                        SchoolContact building=buildingList.get(i);
                        JSONObject jsonObject=new JSONObject();
                        jsonObject.put("building_name",building.getBuildingName());
                        jsonObject.put("building_id",building.getBuildingId());
                        jsonArray.put(jsonObject);
                    }

                    JSONObject json= new JSONObject();
                    json.put("buildings",jsonArray);
                    buildingInfo=json.toString();
                    dataLen+=3;
                    // The size is measured on the same serialized string that is written later.
                    // Re-serializing the JSON could change its length.
                    dataLen+=buildingInfo.getBytes().length;
                    data_len++;


                }
            }catch (JSONException e){
                Logger.log("samfield","reunifidata exception"+e);
            }
        }

        int data_index = 0;
        byte[] data = new byte[dataLen];

        // The body starts with the number of TLV fields, not a byte length.
        byte[] s1_data = ByteUtil.shortToByte((short) data_len);
        System.arraycopy(s1_data, 0, data, data_index, 2);
        data_index += 2;
        Logger.log("kevinstone","notice_send_req seq="+1);
        byte S_session_id_tag = 1;
        // Tag 1 carries the group id as an 8-byte value.
        byte[] s2_data = ByteUtil.shortToByte((short) 8);
        System.arraycopy(new byte[]{S_session_id_tag}, 0, data, data_index, 1);
        data_index += 1;
        System.arraycopy(s2_data, 0, data, data_index, 2);
        data_index += 2;
        System.arraycopy(ByteUtil.longToByte(groupId), 0, data, data_index, 8);
        data_index += 8;
        Logger.log("kevinstone","notice_send_req seq=2 ");
        byte params_seq_tag = 2;
        // Tag 2 holds the single message type byte.
        byte[] params_seq_data = ByteUtil.shortToByte((short) 1);
        System.arraycopy(new byte[]{params_seq_tag}, 0, data, data_index, 1);
        data_index += 1;
        System.arraycopy(params_seq_data, 0, data, data_index, 2);
        data_index += 2;
        System.arraycopy(new byte[]{msgType}, 0, data, data_index, 1);
        data_index += 1;
        // String lengths come from getBytes() with the default charset in both passes. This keeps
        // the counted sizes equal to the bytes actually written.
        if (content != null) {
            if (!"".equals(content)) {
                Logger.log("kevinstone","notice_send_req seq=3");
                byte notice_content_tag = 3;
                byte[] notice_content_data = ByteUtil.shortToByte((short) content.getBytes().length);
                System.arraycopy(new byte[]{notice_content_tag}, 0, data, data_index, 1);
                data_index += 1;
                System.arraycopy(notice_content_data, 0, data, data_index, 2);
                data_index += 2;
                System.arraycopy(content.getBytes(), 0, data, data_index, content.getBytes().length);
                data_index += content.getBytes().length;
            }
        }
        if (scheduleTime != null) {
            if (!"".equals(scheduleTime)) {
                Logger.log("kevinstone","notice_send_req seq=4");
                byte schedule_time_tag = 4;
                byte[] schedule_time_len_data = ByteUtil.shortToByte((short) scheduleTime.getBytes().length);
                System.arraycopy(new byte[]{schedule_time_tag}, 0, data, data_index, 1);
                data_index += 1;
                System.arraycopy(schedule_time_len_data, 0, data, data_index, 2);
                data_index += 2;
                System.arraycopy(scheduleTime.getBytes(), 0, data, data_index,
                        scheduleTime.getBytes().length);
                data_index += scheduleTime.getBytes().length;
            }
        }
        if (notice_provider_type != 0) {
            Logger.log("kevinstone","notice_send_req seq=5");
            byte notice_provider_type_tag = 5;
            byte[] notice_provider_type_data = ByteUtil.shortToByte((short) 1);
            System.arraycopy(new byte[]{notice_provider_type_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(notice_provider_type_data, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(new byte[]{notice_provider_type}, 0, data, data_index, 1);
            data_index += 1;
        }
        // notice_sender_type has already been reduced to 0 or 1 above.
        Logger.log("kevinstone","notice_send_req seq="+6+"senderType="+notice_sender_type);
        byte notice_sender_type_tag = 6;
        byte[] notice_sender_type_data = ByteUtil.shortToByte((short) 1);
        System.arraycopy(new byte[]{notice_sender_type_tag}, 0, data, data_index, 1);
        data_index += 1;
        System.arraycopy(notice_sender_type_data, 0, data, data_index, 2);
        data_index += 2;
        System.arraycopy(new byte[]{notice_sender_type}, 0, data, data_index, 1);
        data_index += 1;
        Logger.log("kevinstone","notice_send_req seq="+7);
        byte CHECK_IN_FLAG_TAG = 7;
        byte[] CHECK_IN_FLAG_data = ByteUtil.shortToByte((short) 1);
        System.arraycopy(new byte[]{CHECK_IN_FLAG_TAG}, 0, data, data_index, 1);
        data_index += 1;
        System.arraycopy(CHECK_IN_FLAG_data, 0, data, data_index, 2);
        data_index += 2;
        System.arraycopy(new byte[]{check_in_flag}, 0, data, data_index, 1);
        data_index += 1;
        Logger.log("kevinstone","notice_send_req seq="+8);
        byte NET_TYPE_tag = 8;
        byte[] NET_TYPE_data = ByteUtil.shortToByte((short) 2);
        System.arraycopy(new byte[]{NET_TYPE_tag}, 0, data, data_index, 1);
        data_index += 1;
        System.arraycopy(NET_TYPE_data, 0, data, data_index, 2);
        data_index += 2;
        // block_type is written as two bytes. This matches the 2-byte length declared for tag 8.
        System.arraycopy(ByteUtil.shortToByte(block_type), 0, data, data_index, 2);
        data_index += 2;
        if (gmList != null && gmList.size() != 0) {
            Logger.log("kevinstone","notice_send_req seq="+9);
            byte TOKEN_tag = 9;
            byte[] TOKEN_data = ByteUtil.shortToByte((short) (gmList.size() * 8));
            System.arraycopy(new byte[]{TOKEN_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(TOKEN_data, 0, data, data_index, 2);
            data_index += 2;
            // User ids are written in list order.
            for (GroupMemberInfo member : gmList) {
                System.arraycopy(ByteUtil.longToByte(member.getUserId()), 0, data, data_index, 8);
                data_index += 8;
            }
        }
        if (areaId != 0) {
            Logger.log("kevinstone","notice_send_req seq="+10);
            byte NET_TYPE_IDEN_tag = 10;
            byte[] NET_TYPE_IDEN_data = ByteUtil.shortToByte((short) 4);
            System.arraycopy(new byte[]{NET_TYPE_IDEN_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(NET_TYPE_IDEN_data, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(ByteUtil.int2byte(areaId), 0, data, data_index, 4);
            data_index += 4;
        }
        if (buildId != 0) {
            Logger.log("kevinstone","notice_send_req seq="+11);
            byte NET_IDEN_tag = 11;
            byte[] NET_IDEN_data = ByteUtil.shortToByte((short) 4);
            System.arraycopy(new byte[]{NET_IDEN_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(NET_IDEN_data, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(ByteUtil.int2byte(buildId), 0, data, data_index, 4);
            data_index += 4;
        }
        if (ai != null && ai.length > 0) {
            Logger.log("kevinstone","notice_send_req seq="+12);
            byte ai_tag = 12;
            byte[] ai_data = ByteUtil.shortToByte((short) ai.length);
            System.arraycopy(new byte[]{ai_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(ai_data, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(ai, 0, data, data_index, ai.length);
            data_index += ai.length;
        }
        if (addressInfo != null && addressInfo.length > 0) {
            Logger.log("kevinstone","notice_send_req seq="+13);
            byte address_info_tag = 13;
            byte[] address_info_data = ByteUtil.shortToByte((short) addressInfo.length);
            System.arraycopy(new byte[]{address_info_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(address_info_data, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(addressInfo, 0, data, data_index, addressInfo.length);
            data_index += addressInfo.length;
        }
        if (groupName != null) {
            if (!"".equals(groupName)) {
                Logger.log("kevinstone","notice_send_req seq="+14);
                byte params_seq_tag_ = 14;
                byte[] params_seq_data_ = ByteUtil.shortToByte((short) groupName.getBytes().length);
                System.arraycopy(new byte[]{params_seq_tag_}, 0, data, data_index, 1);
                data_index += 1;
                System.arraycopy(params_seq_data_, 0, data, data_index, 2);
                data_index += 2;
                System.arraycopy(groupName.getBytes(), 0, data, data_index, groupName.getBytes().length);
                data_index += groupName.getBytes().length;
            }
        }
        if (objectId != 0) {
            Logger.log("kevinstone","notice_send_req seq="+16);
            byte params_seq_tag_ = 16;
            byte[] params_seq_data_ = ByteUtil.shortToByte((short) 8);
            System.arraycopy(new byte[]{params_seq_tag_}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(params_seq_data_, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(ByteUtil.longToByte(objectId), 0, data, data_index,
                    ByteUtil.longToByte(objectId).length);
            data_index += 8;
        }

        if (panicObjectId != 0) {
            Logger.log("kevinstone","notice_send_req seq=18");
            byte params_seq_tag_ = 18;
            byte[] params_seq_data_ = ByteUtil.shortToByte((short) 4);
            System.arraycopy(new byte[]{params_seq_tag_}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(params_seq_data_, 0, data, data_index, 2);
            data_index += 2;
            Logger.log("markreed","notice_send before panicObjectId:"+panicObjectId);
            byte[] panicObjectIdBytes = ByteUtil.int2byte(panicObjectId);
            Logger.log("markreed","notice_send panicObjectId:"+ByteUtil.bytesToInt(panicObjectIdBytes,0));
            System.arraycopy(panicObjectIdBytes, 0, data, data_index,
                    panicObjectIdBytes.length);
            data_index += 4;
        }
        if (livebroadcastAddr != null) {
            Logger.log("kevinstone","notice_send_req seq="+19);
            byte notification_way_tag = 19;
            byte[] notification_way_data = ByteUtil.shortToByte((short) livebroadcastAddr.length);
            System.arraycopy(new byte[]{notification_way_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(notification_way_data, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(livebroadcastAddr, 0, data, data_index, livebroadcastAddr.length);
            data_index += livebroadcastAddr.length;
        }
        if (join_type != null) {
            Logger.log("kevinstone","notice_send_req seq="+20);
            byte notification_way_tag = 20;
            byte[] notification_way_data = ByteUtil.shortToByte((short) join_type.length);
            System.arraycopy(new byte[]{notification_way_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(notification_way_data, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(join_type, 0, data, data_index, join_type.length);
            data_index += join_type.length;
        }
        if (noticeFeature != null) {
            Logger.log("kevinstone","notice_send_req seq="+21);
            byte notification_way_tag = 21;
            byte[] notification_way_data = ByteUtil.shortToByte((short) noticeFeature.length);
            System.arraycopy(new byte[]{notification_way_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(notification_way_data, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(noticeFeature, 0, data, data_index, noticeFeature.length);
            data_index += noticeFeature.length;
        }
        // The buffer offset advances by the fixed 64 bytes counted for this field, not by the
        // array's length.
        if (senderNameBytes != null) {
            Logger.log("kevinstone","notice_send_req seq="+21);
            byte[] data_body_tag_arry = new byte[1];
            byte[] data_body_len_arry = new byte[2];
            data_body_tag_arry[0] = 22;
            data_body_len_arry = ByteUtil.shortToByte((short) 64);
            System.arraycopy(data_body_tag_arry, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(data_body_len_arry, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(senderNameBytes, 0, data, data_index, senderNameBytes.length);
            data_index += 64;
        }
        if (senderIdBytes != null) {
            Logger.log("kevinstone","notice_send_req seq="+21);
            byte[] data_body_tag_arry = new byte[1];
            byte[] data_body_len_arry = new byte[2];
            data_body_tag_arry[0] = 23;
            data_body_len_arry = ByteUtil.shortToByte((short) 4);
            System.arraycopy(data_body_tag_arry, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(data_body_len_arry, 0, data, data_index, 2);
            data_index += 2;
            // Exactly 4 bytes are taken from senderIdBytes, so it needs at least 4 bytes.
            System.arraycopy(senderIdBytes, 0, data, data_index, 4);
            data_index += 4;
        }
        if (emergency_note != null && !emergency_note.equals("")) {
            byte notification_way_tag = 24;
            byte[] notification_way_data = ByteUtil.shortToByte((short) 64);
            byte empail[] = new byte[64];
            // Shorter notes are zero-padded up to 64 bytes.
            if (emergency_note.getBytes().length <= 64) {
                System.arraycopy(emergency_note.getBytes(), 0, empail, 0,
                        emergency_note.getBytes().length);
            } else {
                System.arraycopy(emergency_note.getBytes(), 0, empail, 0, 64);
            }
            System.arraycopy(new byte[]{notification_way_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(notification_way_data, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(empail, 0, data, data_index, empail.length);
            data_index += empail.length;
        }
        if (msgType == 20) {
            if (package_description != null) {
                byte params_seq_tag_ = 26;
                byte[] params_seq_data_ = ByteUtil.shortToByte((short) package_description.length);
                System.arraycopy(new byte[]{params_seq_tag_}, 0, data, data_index, 1);
                data_index += 1;
                System.arraycopy(params_seq_data_, 0, data, data_index, 2);
                data_index += 2;
                System.arraycopy(package_description, 0, data, data_index,
                        package_description.length);
                data_index += package_description.length;
            }

            if (noticeObJ != null) {
                byte params_seq_tag_ = 27;
                byte[] params_seq_data_ = ByteUtil.shortToByte((short) noticeObJ.length);
                System.arraycopy(new byte[]{params_seq_tag_}, 0, data, data_index, 1);
                data_index += 1;
                System.arraycopy(params_seq_data_, 0, data, data_index, 2);
                data_index += 2;
                System.arraycopy(noticeObJ, 0, data, data_index,
                        noticeObJ.length);
                data_index += noticeObJ.length;
            }
        }
        // The same source id is sent under tag 57 for provider type 19 and under tag 56 for every
        // other type. The counted size is the same either way.
        if (notice_provider_type == 19) {
            if (noticeSource != null && !noticeSource.equals("")) {
                byte[] str = noticeSource.getBytes();
                byte notice_way_tag4 = 57;
                byte[] notice_way_len_data4 = ByteUtil.shortToByte((short) str.length);
                System.arraycopy(new byte[]{notice_way_tag4}, 0, data, data_index,1);
                data_index += 1;
                System.arraycopy(notice_way_len_data4, 0, data, data_index, 2);
                data_index += 2;
                System.arraycopy(str,0,data,data_index, str.length);
                data_index+=str.length;
            }
        }else {
            if (noticeSource != null && !noticeSource.equals("")) {
                byte[] str = noticeSource.getBytes();
                byte notice_way_tag4 = 56;
                byte[] notice_way_len_data4 = ByteUtil.shortToByte((short) str.length);
                System.arraycopy(new byte[]{notice_way_tag4}, 0, data, data_index,1);
                data_index += 1;
                System.arraycopy(notice_way_len_data4, 0, data, data_index, 2);
                data_index += 2;
                System.arraycopy(str,0,data,data_index, str.length);
                data_index+=str.length;
            }
        }
        if (buildingInfo != null && !buildingInfo.equals("")) {
            byte[] str = buildingInfo.getBytes();
            byte notice_way_tag4 = 64;
            byte[] notice_way_len_data4 = ByteUtil.shortToByte((short) str.length);
            System.arraycopy(new byte[]{notice_way_tag4}, 0, data, data_index,1);
            data_index += 1;
            System.arraycopy(notice_way_len_data4, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(str,0,data,data_index, str.length);
            data_index+=str.length;
        }

        if (uuid!=null&&!uuid.equals("")){
            byte[] str = uuid.getBytes();
            byte notice_way_tag4 = 59;
            byte[] notice_way_len_data4 = ByteUtil.shortToByte((short) str.length);
            System.arraycopy(new byte[]{notice_way_tag4}, 0, data, data_index,1);
            data_index += 1;
            System.arraycopy(notice_way_len_data4, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(str,0,data,data_index, str.length);
            data_index+=str.length;
        }
        if (assessId != null && !assessId.equals("")) {
            byte[] str = assessId.getBytes();
            byte notice_way_tag4 = 64;
            byte[] notice_way_len_data4 = ByteUtil.shortToByte((short) str.length);
            System.arraycopy(new byte[]{notice_way_tag4}, 0, data, data_index,1);
            data_index += 1;
            System.arraycopy(notice_way_len_data4, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(str,0,data,data_index, str.length);
        }

        DebugLog.log("SendNotice","sendId="+ByteUtil.bytesToInt(senderIdBytes,0)+"messageContent="+content+"messageType="+msgType+" checkInfoJson="+assessId);

        Logger.log("markreed","notice_send_req_1 data.length="+data.length);
        // The whole buffer is sent as command 3015.
        int seq = JniRequestSender.SipRequests.proxy_Request_send((short) 3015, data.length, data);
        Logger.log("markreed","notice_send_req_2 seq="+seq);
        // A sequence of zero or less from the proxy is replaced by the next value of a local
        // counter. The counter starts above 1, so callers always receive a positive number.
        if(seq <=0 ){
            seq = ++requestSeq;
        }
        return seq;

    }

    /**
     * Asks for the group's unread assessment state with command 5161. The JSON body carries only
     * the group id, and assessmentType is passed solely in the posted Message. The method returns
     * the proxy's sequence number. It returns 0 when offline or when the JSON cannot be built.
     */
    public static int requestGroupAssessmentUnread(long groupId, int assessmentType) {
        // When offline, nothing is posted or sent.
        if (Constants.isOffline) {
            return 0;
        }
        if (MainActivity.ic != null) {
            // Message 115 is posted to MainActivity's handler before the request goes out,
            // carrying both the group id and the assessment type.
            Message msggm = new Message();
            msggm.what = 115;
            msggm.getData().putLong("group_id",groupId);
            msggm.getData().putInt("assessmentType",assessmentType);
            // If map_api_main_url is empty, the message is delayed by 15000 ms (15 seconds).
            // Otherwise it is delivered immediately.
            if (Constants.map_api_main_url.equals(""))
                MainActivity.ic.sendMessageDelayed(msggm, 15000);
            else {
                MainActivity.ic.sendMessage(msggm);
            }
        }
        int seq = 0;
        try {
            JSONObject jo = new JSONObject();
            jo.put("group_id", groupId);
            String jsonstr = jo.toString();
            byte[] datatem = jsonstr.getBytes();
            Logger.log("kevinstone","notice_group_assessment_unread_ongoing_req="+jsonstr);
            // The length is cast to short, so the body must stay under 32768 bytes. With only a
            // group id it is far below that.
            seq = JniRequestSender.SipRequests.proxy_Request_send((short) 5161, (short) datatem.length, datatem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return seq;
    }

}
