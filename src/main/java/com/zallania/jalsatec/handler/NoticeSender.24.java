package com.zallania.jalsatec.handler;

import com.zallania.android.mobile_emergency.app.db.MultiDeviceMsgDao;
import com.zallania.android.mobile_emergency.app.entity.TimeRecord;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.sipjni.JniRequestSender;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import logging.DebugLog;
import logging.Logger;

public class NoticeSender {
    private static final String TAG = "BadgeUtil";
    private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    public static int requestSeq = 1;
    public static List<String> pendingEntries = new ArrayList<>();

    /**
     * 组装通知发送请求（字段序号 + 2字节长度 + 内容），通过代理发送 (3015)。
     * @return 请求序号；代理返回值不大于 0 时使用本地递增序号
     */
    public static int sendNotice( long noticeId,byte noticeType,String noticeData,String messageId,byte senderId,
                                   byte senderType, byte sendTo, short sendToType, List<UserInfo> userInfoList,
                                   int enterpriseId, int employeeId,byte[] panicImageData,
                                   byte[] imageData, String alert_id, long activationTime,int panicId,
                                   byte[] sendDataD,byte[] sendDataE, byte[] sendDataF,
                                   byte[] groupNameData,byte[] userIdData, String bcGroupID, byte[] addressData,
                                   byte[] addressDataPP, byte alertState,String mediaType,String chatroomAttr,String commandExec){
        // Builds a field list in two passes: first count the fields and total bytes, then fill an
        // array of exactly that size. Each field is a 1-byte id, a 2-byte length from
        // ByteUtil.shortToByte, then the value. Fields 1, 2, 6, 7 and 8 are always present; the
        // others depend on their inputs. For example, noticeData "hi", messageId "m1", a 36-byte
        // device UUID and no other optional input give 8 fields and 17 + 5 + 5 + 13 + 39 = 79
        // bytes.
        int position = 0;

        // Normalizes senderType to 0 or 1; any non-zero input is sent as 1.
        if((byte) 0 != senderType){
            senderType = 1;
        }

        if (noticeData != null) {
            noticeData = noticeData.trim();
        }

        // The "encrypt_" marker is removed from the id. If nothing is left, the current time in
        // milliseconds is used so that field 4 is still sent. An id that is null or empty on entry
        // is left out.
        if (messageId != null && !messageId.equals("")) {
            messageId = messageId.replace("encrypt_", "");
            if (messageId.equals("")) {
                messageId = "" + System.currentTimeMillis();
            }
        }

        // 总字段数 2个字节 + 字段1 (11个字节) + 字段2 (4个字节)
        int dataLength = 17;
        int itemCount = 2;

        if (noticeData != null && !"".equals(noticeData)) {
            itemCount++;
            // Lengths count the encoded bytes from getBytes(), not characters, so a multi-byte
            // character adds more than one. The write pass calls getBytes() the same way, which
            // keeps both passes in step.
            dataLength = 3 + dataLength + noticeData.getBytes().length;
        }
        if (messageId != null && !"".equals(messageId)) {
            itemCount++;
            dataLength = 3 + dataLength + messageId.getBytes().length;
        }
        if(senderId != (byte) 0){
            itemCount++;
            dataLength = dataLength + 4;
        }

        // 字段6、7、8
        itemCount += 3;
        // Fields 6, 7 and 8 are mandatory: 1 + 1 + 2 value bytes plus three 3-byte headers, 13
        // bytes in all.
        dataLength = dataLength + 13;

        if(userInfoList != null && userInfoList.size()!=0){
            itemCount++;
            // Field 9 holds 8 bytes per user id; for example, 3 users take 3 + 24 = 27 bytes.
            dataLength = dataLength + 3 + (8 * userInfoList.size());
        }

        if(enterpriseId != 0){
            itemCount++;
            dataLength = dataLength + 7;
        }

        if(employeeId != 0){
            itemCount++;
            dataLength = dataLength + 7;
        }

        if(alert_id != null && !"".equals(alert_id)){
            itemCount++;
            dataLength = dataLength + 3;
            dataLength = dataLength + alert_id.getBytes().length;
        }

        if(panicImageData != null && panicImageData.length > 0){
            itemCount++;
            dataLength = dataLength + 3;
            dataLength = dataLength + panicImageData.length;
        }

        boolean activationTimeValid = false;
        // Any non-zero activationTime, including a negative one, sends field 16; only 0 means
        // absent.
        if (activationTime < 0) {
            activationTimeValid = true;
        } else if (activationTime == 0) {
            activationTimeValid = false;
        } else {
            activationTimeValid = true;
        }
        if(activationTimeValid){
            itemCount++;
            dataLength = dataLength + 11;
        }
        if(panicId != 0){
            itemCount++;
            dataLength = dataLength + 7;
        }

        // Only null omits field 58; an empty string still counts as a field, with a zero-length
        // value.
        if(mediaType != null){
            itemCount++;
            dataLength = 3 + dataLength + mediaType.getBytes().length;
        }

        if(groupNameData != null){
            itemCount++;
            dataLength = dataLength + 3 + 64;
            int length = 0;
            try {
                // A blank name is replaced by a zeroed 64-byte buffer holding the login user's
                // name, cut at 64 bytes. Any exception is ignored, and the name stays as it was at
                // that point.
                String senderName = new String(groupNameData).trim();
                if(senderName.equals("")){
                    // 为空时使用登录用户名，最多 64 个字节
                    groupNameData = new byte[64];
                    String groupname = Constants.loginUser.getName().trim();
                    if(groupname != null && !groupname.equals("")){
                        length = groupname.getBytes().length;
                        if (length <= 64) {
                            System.arraycopy(groupname.getBytes(), 0, groupNameData, 0,
                                    groupname.getBytes().length);
                        } else {
                            System.arraycopy(groupname.getBytes(), 0, groupNameData, 0, 64);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if(userIdData != null){
            itemCount++;
            dataLength = dataLength + 7;
        }

        if(sendDataD != null){
            itemCount++;
            dataLength = 3 + dataLength + sendDataD.length;
        }

        if(sendDataE != null){
            itemCount++;
            dataLength = 3 + dataLength + sendDataE.length;
        }

        if(sendDataF != null){
            itemCount++;
            dataLength = 3 + dataLength + sendDataF.length;
        }

        if(imageData != null && imageData.length > 0){
            itemCount++;
            dataLength = 3 + dataLength + imageData.length;
        }

        if(bcGroupID != null && !bcGroupID.equals("")){
            itemCount++;
            dataLength = dataLength + 3 + 64;
        }

        // Address fields 26 and 27 are sent only for notice type 0x14. Field 30 is sent for types
        // 0x13 and 0x14. The write pass repeats these exact checks.
        if(noticeType == 0x14){
            if(addressData != null){
                itemCount++;
                dataLength = 3 + dataLength + addressData.length;
            }
            if(addressDataPP != null){
                itemCount++;
                dataLength = 3 + dataLength + addressDataPP.length;
            }
        }

        if(noticeType == 0x14 || noticeType == 0x13){
            itemCount++;
            dataLength = dataLength + 4;
        }

        // The UUID is read once here and reused when writing field 59, so the size counted here
        // always matches the bytes written.
        String deviceUUID = UUIDUtils.getDeviceUUID(Constants.mContext);
        if(deviceUUID != null && !deviceUUID.equals("")){
            itemCount++;
            dataLength = dataLength + 3 + deviceUUID.getBytes().length;
        }

        if(chatroomAttr != null && !chatroomAttr.equals("")){
            itemCount++;
            dataLength = dataLength + 3 + chatroomAttr.getBytes().length;
        }

        if(commandExec != null && !commandExec.equals("")){
            itemCount++;
            dataLength = dataLength + 3 + commandExec.getBytes().length;
        }

        // The buffer is sized exactly from the first pass. Every field written below must use the
        // same condition and add the same byte count as in that pass. A mismatch either throws
        // ArrayIndexOutOfBoundsException or leaves trailing zero bytes that are sent as part of
        // the body.
        byte[] data = new byte[dataLength];
        byte[] numberOfMfields = ByteUtil.shortToByte((short) itemCount);// 总字段数 2个字节
        System.arraycopy(numberOfMfields, 0, data, 0, 2);
        position += 2;

        Logger.log("liuming", "notice_send_req seq=1");
        byte[] hseq1 = {1};
        byte[] vlen1 = ByteUtil.shortToByte((short) 8);// 字段的长度 2个字节
        byte[] noticeIdByte = ByteUtil.longToByte(noticeId);
        System.arraycopy(hseq1, 0, data, position, 1);// 字段的序列号,1个字节
        System.arraycopy(vlen1, 0, data, position + 1, 2);// 字段的长度 2个字节
        System.arraycopy(noticeIdByte, 0, data, position + 3, 8);// 内容 8个字节
        position += 11;



        Logger.log("liuming", "notice_send_req seq=2 ");

        byte[] hseq2 = {2};
        byte[] vlen2 = ByteUtil.shortToByte((short) 1);// 字段的长度 2个字节
        byte[] noticeTypeByte = {noticeType};
        System.arraycopy(hseq2, 0, data, position, 1);// 字段的序列号,1个字节
        System.arraycopy(vlen2, 0, data, position + 1, 2);// 字段的长度 2个字节
        System.arraycopy(noticeTypeByte, 0, data, position + 3, 1);// 内容 1个字节
        position += 4;


        if (noticeData != null && !"".equals(noticeData)) {
            Logger.log("liuming", "notice_send_req seq=3");

            byte[] hseq8 = {3};
            byte[] vlen8 = ByteUtil.shortToByte((short) noticeData.getBytes().length);// 字段的长度 2个字节
            System.arraycopy(hseq8, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen8, 0, data, position + 1, 2);// 字段的长度 2个字节

            System.arraycopy(noticeData.getBytes(), 0, data, position + 3,
                    noticeData.getBytes().length);// noticeData 若干字节
            position += 3 + noticeData.getBytes().length;
        }
        if (messageId != null && !"".equals(messageId)) {
            Logger.log("liuming", "notice_send_req seq=4");

            byte[] hseq4 = {4};
            byte[] vlen4 = ByteUtil
                    .shortToByte((short) messageId.getBytes().length);// 字段的长度 2个字节
            System.arraycopy(hseq4, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen4, 0, data, position + 1, 2);// 字段的长度 2个字节

            System.arraycopy(messageId.getBytes(), 0, data, position + 3,
                    messageId.getBytes().length);// messageId 若干字节
            position += 3 + messageId.getBytes().length;
        }

        if (senderId != (byte) 0){
            Logger.log("liuming", "notice_send_req seq=5");

            byte[] hseq3 = {5};
            byte[] vlen3 = ByteUtil.shortToByte((short) 1);// 字段的长度 2个字节
            System.arraycopy(hseq3, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen3, 0, data, position + 1, 2);// 字段的长度 2个字节
            byte[] datasenderId = {senderId};
            System.arraycopy(datasenderId, 0, data, position + 3, 1);
            position += 4;


        }

        Logger.log("liuming", "notice_send_req seq=6" + "senderType=" + senderType);

        byte[] hseq6 = {6};
        byte[] vlen6 = ByteUtil.shortToByte((short) 1);// 字段的长度 2个字节
        System.arraycopy(hseq6, 0, data, position, 1);// 字段的序列号,1个字节
        System.arraycopy(vlen6, 0, data, position + 1, 2);// 字段的长度 2个字节
        byte[] datasenderType = {senderType};
        System.arraycopy(datasenderType, 0, data, position + 3, 1);
        position += 4;

        Logger.log("liuming", "notice_send_req seq=7");

        byte[] hseq7 = {7};
        byte[] vlen7 = ByteUtil.shortToByte((short) 1);// 字段的长度 2个字节
        System.arraycopy(hseq7, 0, data, position, 1);// 字段的序列号,1个字节
        System.arraycopy(vlen7, 0, data, position + 1, 2);// 字段的长度 2个字节
        byte[] datasendTo = {sendTo};
        System.arraycopy(datasendTo, 0, data, position + 3, 1);
        position += 4;

        Logger.log("liuming", "notice_send_req seq=8");

        byte[] hseq8 = {8};
        byte[] vlen8 = ByteUtil.shortToByte((short) 2);// 字段的长度 2个字节
        System.arraycopy(hseq8, 0, data, position, 1);// 字段的序列号,1个字节
        System.arraycopy(vlen8, 0, data, position + 1, 2);// 字段的长度 2个字节
        byte[] datasendTotype = ByteUtil.shortToByte(sendToType);
        System.arraycopy(datasendTotype, 0, data, position + 3, 2);
        position += 5;



        if(userInfoList != null && userInfoList.size()!=0){
            Logger.log("liuming", "notice_send_req seq=9");

            byte[] hseq9 = {9};
            // The length header is a short, so at most 4095 users (4095 × 8 = 32760 bytes) keep
            // this value unchanged. Every variable field below likewise needs its value length to
            // fit in a short.
            byte[] vlen9 = ByteUtil.shortToByte((short) (userInfoList.size() * 8));// 字段的长度 2个字节
            System.arraycopy(hseq9, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen9, 0, data, position + 1, 2);// 字段的长度 2个字节
            position += 3;
            for (UserInfo info:userInfoList) {
                System.arraycopy(ByteUtil.longToByte(info.getUserId()), 0, data, position, 8);
                position += 8;
            }
        }
        if(enterpriseId != 0){
            Logger.log("liuming", "notice_send_req seq=10");

            byte[] hseq10 = {10};
            byte[] vlen10 = ByteUtil.shortToByte((short) 4);// 字段的长度 2个字节
            byte[] dataenterpriseId = ByteUtil.int2byte(enterpriseId);// 内容 4个字节
            System.arraycopy(hseq10, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen10, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(dataenterpriseId, 0, data, position + 3, 4);
            position += 7;
        }

        if(employeeId != 0){
            Logger.log("liuming", "notice_send_req seq=11");

            byte[] hseq11 = {11};
            byte[] vlen11 = ByteUtil.shortToByte((short) 4);// 字段的长度 2个字节
            byte[] dataemployeeId = ByteUtil.int2byte(employeeId);// 内容 4个字节
            System.arraycopy(hseq11, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen11, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(dataemployeeId, 0, data, position + 3, 4);
            position += 7;
        }
        if(panicImageData != null && panicImageData.length > 0){
            Logger.log("liuming", "notice_send_req seq=12");

            byte[] hseq12 = {12};
            byte[] vlen12 = ByteUtil.shortToByte((short) panicImageData.length);
            System.arraycopy(hseq12, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen12, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(panicImageData, 0, data, position + 3, panicImageData.length);
            position += 3 + panicImageData.length;
        }
        if(imageData != null && imageData.length > 0){
            Logger.log("liuming", "notice_send_req seq=13");

            byte[] hseq13 = {13};
            byte[] vlen13 = ByteUtil.shortToByte((short) imageData.length);
            System.arraycopy(hseq13, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen13, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(imageData, 0, data, position + 3, imageData.length);
            position += 3 + imageData.length;
        }
        if(alert_id != null && !"".equals(alert_id)){
            Logger.log("liuming", "notice_send_req seq=14");

            byte[] hseq14 = {14};
            byte[] vlen14 = ByteUtil.shortToByte((short) alert_id.getBytes().length);// 字段的长度 2个字节
            System.arraycopy(hseq14, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen14, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(alert_id.getBytes(), 0, data, position + 3,
                    alert_id.getBytes().length);
            position += 3 + alert_id.getBytes().length;
        }
        if(activationTimeValid){
            Logger.log("liuming", "notice_send_req seq=16");

            byte[] hseq11 = {16};
            byte[] vlen11 = ByteUtil.shortToByte((short) 8);
            byte[] tmp = ByteUtil.longToByte(activationTime);
            System.arraycopy(hseq11, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen11, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(tmp, 0, data, position + 3, tmp.length);
            position += 11;
        }
        if(panicId != 0){
            Logger.log("liuming", "notice_send_req seq=18");
            byte[] hseq13 = {18};
            byte[] vlen13 = ByteUtil.shortToByte((short) 4);// 字段的长度 2个字节
            System.arraycopy(hseq13, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen13, 0, data, position + 1, 2);// 字段的长度 2个字节
            Logger.log("chenhao","notice_send before panicObjectId:"+panicId);
            byte[] tmip = ByteUtil.int2byte(panicId);
            Logger.log("chenhao","notice_send panicObjectId:"+ByteUtil.bytesToInt(tmip,0));
            System.arraycopy(tmip, 0, data, position + 3, tmip.length);
            position += 7;
        }

        if(sendDataD != null){
            Logger.log("liuming", "notice_send_req seq=19");

            // From here the ids are written in hex: 0x13 through 0x18 are 19 through 24, following
            // field 18.
            byte[] hseq14 = {0x13};
            byte[] vlen14 = ByteUtil.shortToByte((short) sendDataD.length);// 字段的长度 2个字节
            System.arraycopy(hseq14, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen14, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(sendDataD, 0, data, position + 3,
                    sendDataD.length);
            position += 3 + sendDataD.length;
        }
        if(sendDataE != null){

            Logger.log("liuming", "notice_send_req seq=20");
            byte[] hseq20 = {0x14};
            byte[] vlen20 = ByteUtil.shortToByte((short) sendDataE.length);// 字段的长度 2个字节
            System.arraycopy(hseq20, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen20, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(sendDataE, 0, data, position + 3,
                    sendDataE.length);
            position += 3 + sendDataE.length;
        }

        if(sendDataF != null){

            Logger.log("liuming", "notice_send_req seq=21");
            byte[] hseq21 = {0x15};
            byte[] vlen21 = ByteUtil.shortToByte((short) sendDataF.length);// 字段的长度 2个字节
            System.arraycopy(hseq21, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen21, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(sendDataF, 0, data, position + 3,
                    sendDataF.length);
            position += 3 + sendDataF.length;
        }

        if(groupNameData != null ){

            Logger.log("liuming", "notice_send_req seq=21");
            byte[] hseq21 = {0x16};
            byte[] vlen21 = ByteUtil.shortToByte((short) 64);// 字段的长度 2个字节
            System.arraycopy(hseq21, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen21, 0, data, position + 1, 2);// 字段的长度 2个字节
            // The header always declares 64 and the cursor moves by 67, but the copy uses
            // groupNameData.length. A caller-supplied array is therefore expected to be exactly 64
            // bytes.
            System.arraycopy(groupNameData, 0, data, position + 3,
                    groupNameData.length);
            position += 3 + 64;
        }

        if(userIdData != null ){

            Logger.log("liuming", "notice_send_req seq=21");
            byte[] hseq21 = {0x17};
            byte[] vlen21 = ByteUtil.shortToByte((short) 4);// 字段的长度 2个字节
            System.arraycopy(hseq21, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen21, 0, data, position + 1, 2);// 字段的长度 2个字节
            // Exactly the first 4 bytes of userIdData are sent, so it must hold at least 4.
            System.arraycopy(userIdData, 0, data, position + 3,
                    4);
            position += 3 + 4;
        }
        // bcGroupID is zero-padded to 64 bytes and sent as field 0x18.
        if(bcGroupID != null && !bcGroupID.equals("")){
            byte[] sequenceNumberBytes = {(byte) 0x18};
            byte[] valueLengthBytes = ByteUtil.shortToByte((short) 64);//字段的长度 2个字节
            // 固定 64 个字节，超出部分截断
            byte[] data2 = new byte[64];
            if (bcGroupID.getBytes().length <= 64) {
                System.arraycopy(bcGroupID.getBytes(), 0, data2, 0, bcGroupID.getBytes().length);
            } else {
                System.arraycopy(bcGroupID.getBytes(), 0, data2, 0, 64);
            }
            System.arraycopy(sequenceNumberBytes, 0, data, position, 1);
            System.arraycopy(valueLengthBytes, 0, data, position + 1, 2);
            System.arraycopy(data2, 0, data, position + 3,
                    64);
            position += 3 + 64;
        }

        if(noticeType == 0x14){
            if(addressData != null){
                byte[] hseq26 = {26};
                byte[] vlen26 = ByteUtil.shortToByte((short) addressData.length);// 字段的长度 2个字节
                System.arraycopy(hseq26, 0, data, position, 1);// 字段的序列号,1个字节
                System.arraycopy(vlen26, 0, data, position + 1, 2);// 字段的长度 2个字节
                System.arraycopy(addressData, 0, data, position + 3,
                        addressData.length);
                position += 3 + addressData.length;
            }

            if(addressDataPP != null){
                byte[] hseq27 = {27};
                byte[] vlen27 = ByteUtil.shortToByte((short) addressDataPP.length);// 字段的长度 2个字节
                System.arraycopy(hseq27, 0, data, position, 1);// 字段的序列号,1个字节
                System.arraycopy(vlen27, 0, data, position + 1, 2);// 字段的长度 2个字节
                System.arraycopy(addressDataPP, 0, data, position + 3,
                        addressDataPP.length);
                position += 3 + addressDataPP.length;
            }
        }

        // Field 30 carries alertState. For other notice types alertState is not sent, so its value
        // does not matter.
        if(noticeType == 0x14 || noticeType == 0x13){
            byte[] hseq23 = {30};
            byte[] vlen23 = ByteUtil.shortToByte((short) 1);// 字段的长度 2个字节
            byte[] tmp = {alertState};
            System.arraycopy(hseq23, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen23, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(tmp, 0, data, position + 3,
                    1);
            position += 4;
        }

        if(mediaType != null){
            byte[] hseq17 = {58};
            byte[] vlen17 = ByteUtil
                    .shortToByte((short) mediaType.getBytes().length);// 字段的长度 2个字节
            byte[] tmp = mediaType.getBytes();
            System.arraycopy(hseq17, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen17, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(tmp, 0, data, position + 3,
                    tmp.length);
            position += 3 + tmp.length;
        }

        if(deviceUUID != null && !deviceUUID.equals("")){
            byte[] dataDeviceUUID = deviceUUID.getBytes();
            byte[] sequenceNumberBytes = {(byte)59}; // deviceUUID
            byte[] valueLengthBytes = ByteUtil.shortToByte((short) dataDeviceUUID.length);//字段的长度 2个字节
            System.arraycopy(sequenceNumberBytes, 0, data, position, 1);
            System.arraycopy(valueLengthBytes, 0, data, position + 1, 2);
            System.arraycopy(dataDeviceUUID, 0, data, position + 3,
                    dataDeviceUUID.length);
            position += 3 + dataDeviceUUID.length;

        }
        if(chatroomAttr != null && !chatroomAttr.equals("")){
            byte[] dataChatroomAttr = chatroomAttr.getBytes();
            byte[] sequenceNumberBytes = {(byte)60}; //chatroom.
            byte[] valueLengthBytes = ByteUtil.shortToByte((short) dataChatroomAttr.length);//字段的长度 2个字节
            System.arraycopy(sequenceNumberBytes, 0, data, position, 1);
            System.arraycopy(valueLengthBytes, 0, data, position + 1, 2);
            System.arraycopy(dataChatroomAttr, 0, data, position + 3,
                    dataChatroomAttr.length);
            position += 3 + dataChatroomAttr.length;

        }
        // Field 81 is written last, so the cursor is not advanced after it.
        if(commandExec != null && !commandExec.equals("")){
            byte[] dataCommandExec = commandExec.getBytes();
            byte[] sequenceNumberBytes = {(byte)81};
            byte[] valueLengthBytes = ByteUtil.shortToByte((short) dataCommandExec.length);//字段的长度 2个字节
            System.arraycopy(sequenceNumberBytes, 0, data, position, 1);
            System.arraycopy(valueLengthBytes, 0, data, position + 1, 2);
            System.arraycopy(dataCommandExec, 0, data, position + 3,
                    dataCommandExec.length);
        }

        DebugLog.log("SendNotice", "sendId=" + ByteUtil.bytesToInt(userIdData,0) + "messageContent="
                +noticeData+"messageType="+noticeType);

        Logger.log("chenhao", "notice_send_req_1 data.length=" + data.length);
        int seq2 = JniRequestSender.msgProxy.proxy_Request_send((short) 3015, data.length, data);
        Logger.log("chenhao", "notice_send_req_2");

        // A proxy result of 0 or less is replaced by a pre-incremented local counter. The first
        // fallback therefore returns 2, and later ones keep rising.
        if (seq2 <= 0) {
            seq2 = ++requestSeq;
        }

        return seq2;
    }

    /*
     * 请求 通知群组列表 信息
     */
    public static int sendGroupListRequest(long tipid){
        // When offline, nothing is sent and 0 is returned, and nothing is added to pendingEntries.
        if(Constants.isOffline){
            return 0;
        }

        byte[] data = null;

        byte[] numberOfMfieldst = ByteUtil.shortToByte((short) 2);// 总字段数 2个字节
        byte[] hseqt1 = {1};// 字段编号 1个字节
        byte[] vlent1 = ByteUtil.shortToByte((short) 1);// 字段长度 2个字节
        byte[] valuet1 = {2};// 内容 1个字节

        byte[] hseqt2 = {2};// 字段编号 1个字节

        byte[] vlent2 = ByteUtil.shortToByte((short) 8);// 字段长度 2个字节
        byte[] tipidbyte = ByteUtil.longToByte(tipid);// tipid 8个字节

        // Fixed 17-byte layout: a 2-byte field count, then field 1 (id, length 1, value 2) at
        // offsets 2–5, then field 2 carrying the 8-byte tipid at offsets 6–16.
        data = new byte[17];

        System.arraycopy(numberOfMfieldst, 0, data, 0, 2);
        System.arraycopy(hseqt1, 0, data, 2, 1);// 字段的序列号
        System.arraycopy(vlent1, 0, data, 3, 2);// 字段的长度 2个字节
        System.arraycopy(valuet1, 0, data, 5, 1);

        System.arraycopy(hseqt2, 0, data, 6, 1);// 字段的序列号

        System.arraycopy(vlent2, 0, data, 7, 2);// 字段的长度 2个字节
        System.arraycopy(tipidbyte, 0, data, 9, 8);

        Logger.log("chenhao", "notice_group_list_req_1 tipid="+tipid);
        int seq2 = JniRequestSender.msgProxy.proxy_Request_send((short) 3025, (short) data.length, data);
        Logger.log("chenhao", "notice_group_list_req_2");
        // The sequence is stored as its decimal string, whatever the proxy returned, so lookups in
        // pendingEntries must use the same string form.
        pendingEntries.add(seq2 + "");

        return seq2;

    }

    /**
     * For each group in fast_alert_group_list, this may record a TimeRecord of type 2, then sends
     * one 5055 request whose "alerts" array holds only that group. The alert_id parameter is sent
     * as alert_state. Malformed JSON or a missing key ends the loop silently.
     */
    public static void markGroupAlertsRead(final String alert_list, final long alert_id, boolean backupInfo){

        try {
            JSONObject alertsObject = new JSONObject(alert_list);
            JSONArray groups = alertsObject.getJSONArray("fast_alert_group_list");
            for (int i1 = 0; i1 < groups.length(); i1++) {
                JSONObject jobj1 = groups.getJSONObject(i1);
                // alert_id is read with getInt, so a value outside int range throws. The outer
                // catch then silently ends processing of the remaining groups; requests already
                // sent for earlier groups stay sent.
                long res = jobj1.getInt("alert_id");
                long groud_id = jobj1.getLong("group_id");

                String sendState = "";
                try {
                    // The local record is written when backupInfo is set or when offline. A failed
                    // insert is ignored, and the send below still happens.
                    if (backupInfo || Constants.isOffline) {
                        TimeRecord timeRecord = new TimeRecord();
                        timeRecord.setGroupId(groud_id);
                        timeRecord.setAlertId(res);
                        timeRecord.setRecordType(2);
                        timeRecord.setAlertState(alert_id);
                        MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
                        multiDeviceMsgDao.insert(timeRecord);
                    }
                } catch (Exception e) {
                }

                // When offline, this returns from the whole method, not just this iteration,
                // before any request is sent.
                if(Constants.isOffline)
                    return;


                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("group_id", groud_id);
                    jsonObj.put("alert_id", res);
                    jsonObj.put("alert_state", alert_id);
                    JSONArray jsonArr = new JSONArray();
                    jsonArr.put(jsonObj);
                    JSONObject sendobj = new JSONObject();
                    sendobj.put("alerts", jsonArr);
                    sendState = sendobj.toString();
                } catch (Exception e) {
                }

                // If building the JSON failed, sendState is still "" and a zero-length 5055
                // request is sent anyway.
                byte[] sData1 = sendState.getBytes();
                Logger.log("liuming", "notice_group_alert_readed_state_set_req=" + sendState);
                JniRequestSender.msgProxy.proxy_Request_send((short) 5055, (short)sData1.length, sData1);

            }
        } catch (Exception e) {
        }
    }

}
