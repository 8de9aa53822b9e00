package com.zallania.jalsatec.handler;
import android.content.Context;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.sipjni.JniRequestSender;
import java.util.List;

import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles some request sending.
 */
public class NoticeSender {
    /**
     * Fallback sequence counter used when the native send returns no positive sequence number. It
     * starts at 1, so the first fallback value is 2.
     */
    public static int requestSeq = 1;
    private static final String TAG = "BadgeUtil";
    private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * Builds a notice request of tag-length-value items after a 2-byte item count and sends it as
     * request 3015. It returns the sequence number of the send. Optional items are left out when
     * their argument is null, empty or zero, as checked below. The length is computed in a first
     * pass, and the second pass fills the array.
     */
    public static int sendNotice(long groupId,
                                 byte noticeType,
                                 String noticeContent,
                                 String clientId,
                                 byte spare,
                                 byte senderType,
                                 byte panicCat,
                                 short panicPriority,
                                 List<UserInfo> receiverList,
                                 int longitude,
                                 int latitude,
                                 byte[] img,
                                 byte[] video,
                                 String extra,
                                 long attachId,
                                 int panicObjectId,
                                 byte[] areaId,
                                 byte[] fileName,
                                 byte[] blockCellId,
                                 byte[] senderName,
                                 byte[] sendId,
                                 String shortMsg,
                                 byte[] shortMsgImg,
                                 byte[] shortMsgVideo,
                                 byte authState,
                                 String customInputData,
                                 String tagText) {
        // any non-zero sender type is sent as 1
        if (senderType != 0) {
            senderType = 1;
        }
        if (noticeContent != null) {
            noticeContent = noticeContent.trim();
        }
        // Every "encrypt_" occurrence is removed from the client id. If nothing remains, as with
        // "encrypt_" alone, the current time in milliseconds is used so the id is not sent empty.
        // A null or empty id is left as is and omitted.
        if (clientId != null && !clientId.equals("")) {
            clientId = clientId.replace("encrypt_", "");
            if (clientId.equals("")) {
                clientId = "" + System.currentTimeMillis();
            }
        }
        // item count, groupId item and noticeType item
        int messageCount = 2;
        // Two bytes for the item count, then groupId (tag, size, 8 bytes) and noticeType (tag,
        // size, 1 byte), which are always present: 2 + 11 + 4 = 17. With content "hi" the length
        // becomes 17 + 3 + 2 = 22.
        int length = 2 + (1 + 2 + 8) + (1 + 2 + 1);
        // Strings are measured with getBytes(), the same call used when writing, so a multi-byte
        // character counts for more than one byte.
        if (noticeContent != null && !"".equals(noticeContent)) {
            messageCount++;
            length += (1 + 2) + noticeContent.getBytes().length;//1表示 tag,2表示长度
        }
        if (clientId != null && !"".equals(clientId)) {
            messageCount++;
            length += (1 + 2) + clientId.getBytes().length;
        }
        // A spare of 0 means item 5 is not sent.
        if (spare != 0) {
            messageCount++;
            length += (1 + 2) + 1;
        }
        // senderType, panicCat and panicPriority are always sent
        messageCount += 3;
        length += (1 + 2) + 1 + (1 + 2) + 1 + (1 + 2) + 2;
        if (receiverList != null && receiverList.size() != 0) {
            messageCount++;
            length += (1 + 2) + receiverList.size() * 8;
        }
        // Zero counts as absent, so a longitude or latitude of exactly 0 is never sent.
        if (longitude != 0) {
            messageCount++;
            length += (1 + 2) + 4;
        }
        if (latitude != 0) {
            messageCount++;
            length += (1 + 2) + 4;
        }
        if (extra != null && !"".equals(extra)) {
            messageCount++;
            length += (1 + 2) + extra.getBytes().length;
        }
        if (img != null && img.length > 0) {
            messageCount++;
            length += (1 + 2) + img.length;
        }
        if (attachId != 0L) {
            messageCount++;
            length += (1 + 2) + 8;
        }
        if (panicObjectId != 0) {
            messageCount++;
            length += (1 + 2) + 4;
        }
        // Only null omits this item; an empty string still sends a zero-length item.
        if (customInputData != null) {
            messageCount++;
            length += (1 + 2) + customInputData.getBytes().length;
        }
        if (senderName != null) {
            messageCount++;
            // The sender name item always takes 64 bytes in the length, whatever array is passed
            // in.
            length += (1 + 2) + 64;
            try {
                // a blank sender name is replaced by the logged-in user's name
                if (new String(senderName).trim().equals("")) {
                    // The login name is cut to 64 bytes if longer. A shorter name is followed by
                    // zero bytes because the array is fresh. Any exception in this block is
                    // swallowed, and the item is still written.
                    senderName = new byte[64];
                    String userName = Constants.loginUser.getName().trim();
                    if (userName != null && !userName.equals("")) {
                        if (userName.getBytes().length <= 64) {
                            System.arraycopy(userName.getBytes(), 0, senderName, 0, userName.getBytes().length);
                        } else {
                            System.arraycopy(userName.getBytes(), 0, senderName, 0, 64);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (sendId != null) {
            messageCount++;
            length += (1 + 2) + 4;
        }
        if (areaId != null) {
            messageCount++;
            length += (1 + 2) + areaId.length;
        }
        if (fileName != null) {
            messageCount++;
            length += (1 + 2) + fileName.length;
        }
        if (blockCellId != null) {
            messageCount++;
            length += (1 + 2) + blockCellId.length;
        }
        if (video != null && video.length > 0) {
            messageCount++;
            length += (1 + 2) + video.length;
        }
        // Only whether shortMsg is non-empty affects the length; its value always occupies 64
        // bytes.
        if (shortMsg != null && !shortMsg.equals("")) {
            messageCount++;
            length += (1 + 2) + 64;
        }
        // These items are sent only for notice type 20. A non-null empty array still yields a
        // zero-length item.
        if (noticeType == 20) {
            //如果带了图片
            if (shortMsgImg != null) {
                messageCount++;
                length += (1 + 2) + shortMsgImg.length;
            }
            //如果带了视频
            if (shortMsgVideo != null) {
                messageCount++;
                length += (1 + 2) + shortMsgVideo.length;
            }
        }
        // Types 19 and 20 always carry the one-byte auth state item.
        if (noticeType == 20 || noticeType == 19) {
            messageCount++;
            length += (1 + 2) + 1;
        }
        // The UUID is read once and reused when writing, so the counted length and the written
        // bytes come from the same value.
        String uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
        if (uuid != null && !uuid.equals("")) {
            messageCount++;
            length += (1 + 2) + uuid.getBytes().length;
        }
        if (tagText != null && !tagText.equals("")) {
            messageCount++;
            length += (1 + 2) + tagText.getBytes().length;
        }

        byte[] deviceInfoJsonbyte = null;
        // Device info JSON is added for type 17 unless spare is 2, and for type 15 only when spare
        // is 3.
        if ((noticeType == 17 && spare != 2) || (noticeType == 15 && spare == 3)) {
            try {
                String wifiName = Constants.getWifiName();
                String wifiIp = Constants.getMyWifiIp();
                String mDeviceName = Constants.getDeviceName();
                JSONObject obj = new JSONObject();
                obj.put("wifi_name", wifiName);
                obj.put("device_name", mDeviceName);
                obj.put("accuracy", MyApplication.getInstance().getLocationAccuracyF());
                obj.put("floor", MyApplication.getInstance().getBeaconFloor());
                obj.put("address", MyApplication.getInstance().getLocationText());
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(wifiIp);
                obj.put("local_ip", jsonArray);
                String deviceInfoJson = obj.toString();
                Logger.log("sendPanic", "deviceInfoJson=" + deviceInfoJson + " messageType=" + noticeType);
                deviceInfoJsonbyte = deviceInfoJson.getBytes();
                // The count and length grow only after the JSON is built. A JSONException
                // therefore skips the item without leaving a counted but unwritten slot.
                messageCount++;
                length += (1 + 2) + deviceInfoJsonbyte.length;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // each item is written as tag (1 byte), length (2 bytes) and value
        byte[] data = new byte[length];
        // The count and total length above must match the items written below exactly. A counted
        // item that is not written leaves zero bytes at the end and a wrong count. The counting
        // order need not follow the write order; only the write order sets the order on the wire.
        System.arraycopy(ByteUtil.shortToByte((short) (messageCount)), 0, data, 0, 2);
        int index = 2;
        Logger.log("mingtao", "notice_send_req seq=1");
        byte[] tag = new byte[]{0x01};
        byte[] size = ByteUtil.shortToByte((short) 8);
        System.arraycopy(tag, 0, data, index, 1);
        System.arraycopy(size, 0, data, index += 1, 2);
        System.arraycopy(ByteUtil.longToByte(groupId), 0, data, index += 2, 8);

        Logger.log("mingtao", "notice_send_req seq=2 ");
        tag = new byte[]{0x02};
        size = ByteUtil.shortToByte((short) 1);
        System.arraycopy(tag, 0, data, index += 8, 1);
        System.arraycopy(size, 0, data, index += 1, 2);
        byte[] noticeContent2 = new byte[]{noticeType};
        System.arraycopy(noticeContent2, 0, data, index += 2, 1);

        if (noticeContent != null && !"".equals(noticeContent)) {
            Logger.log("mingtao", "notice_send_req seq=3");
            tag = new byte[]{0x03};
            byte[] content = noticeContent.getBytes();
            int contentLength = content.length;
            // The (short) cast keeps only the low 16 bits. A value longer than 65535 bytes cannot
            // be described by its 2-byte size field, and the same holds for every item below.
            size = ByteUtil.shortToByte((short) contentLength);
            // After item 2, index points at the noticeType value byte, not past it, so this tag is
            // written one byte further on.
            System.arraycopy(tag, 0, data, index += 1, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(content, 0, data, index += 2, contentLength);
            index += contentLength;
        } else {
            // No content item, but index must still step past the noticeType value so the next
            // item starts right after the last written byte.
            index += 1;
        }

        if (clientId != null && !"".equals(clientId)) {
            Logger.log("mingtao", "notice_send_req seq=4");
            tag = new byte[]{0x04};
            byte[] cIdbyte = clientId.getBytes();
            int cIdbyteLength = cIdbyte.length;
            size = ByteUtil.shortToByte((short) cIdbyteLength);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(clientId.getBytes(), 0, data, index += 2, cIdbyteLength);
            index += cIdbyteLength;
        }

        if (spare != 0) {
            Logger.log("mingtao", "notice_send_req seq=5");
            tag = new byte[]{0x05};
            size = ByteUtil.shortToByte((short) 1);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(new byte[]{spare}, 0, data, index += 2, 1);
            index += 1;
        }

        Logger.log("mingtao", "notice_send_req seq=6" + "senderType=" + senderType);
        tag = new byte[]{0x06};
        size = ByteUtil.shortToByte((short) 1);
        System.arraycopy(tag, 0, data, index, 1);
        System.arraycopy(size, 0, data, index += 1, 2);
        System.arraycopy(new byte[]{senderType}, 0, data, index += 2, 1);

        Logger.log("mingtao", "notice_send_req seq=7");
        tag = new byte[]{0x07};
        size = ByteUtil.shortToByte((short) 1);
        // Unlike the items around it, index still points at the senderType value byte here. So the
        // tag goes at index+1, the size at index+2..3 and the value at index+4. Index is left on
        // that value byte, and item 8 steps past it with its first +1.
        System.arraycopy(tag, 0, data, index + 1, 1);
        System.arraycopy(size, 0, data, index + 2, 2);
        System.arraycopy(new byte[]{panicCat}, 0, data, index += 4, 1);

        Logger.log("mingtao", "notice_send_req seq=8");
        tag = new byte[]{0x08};
        size = ByteUtil.shortToByte((short) 2);
        System.arraycopy(tag, 0, data, index += 1, 1);
        System.arraycopy(size, 0, data, index += 1, 2);
        System.arraycopy(ByteUtil.shortToByte(panicPriority), 0, data, index += 2, 2);
        index += 2;

        if (receiverList != null && receiverList.size() != 0) {
            Logger.log("mingtao", "notice_send_req seq=9");
            tag = new byte[]{0x09};
            size = ByteUtil.shortToByte((short) (receiverList.size() * 8));
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            index += 2;
            for (UserInfo userInfo : receiverList) {
                // Each receiver takes 8 bytes for its user id, matching receiverList.size() * 8
                // above.
                byte[] temp = ByteUtil.longToByte((userInfo.getUserId()));
                System.arraycopy(temp, 0, data, index, 8);
                index += 8;
            }
        }
        if (longitude != 0) {
            Logger.log("mingtao", "notice_send_req seq=10");
            tag = new byte[]{0x0A};
            size = ByteUtil.shortToByte((short) 4);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(ByteUtil.int2byte(longitude), 0, data, index += 2, 4);
            index += 4;
        }
        if (latitude != 0) {
            Logger.log("mingtao", "notice_send_req seq=11");
            tag = new byte[]{0x0B};
            size = ByteUtil.shortToByte((short) 4);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(ByteUtil.int2byte(latitude), 0, data, index += 2, 4);
            index += 4;
        }
        if (img != null && img.length > 0) {
            Logger.log("mingtao", "notice_send_req seq=12");
            tag = new byte[]{0x0C};
            size = ByteUtil.shortToByte((short) (img.length));
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(img, 0, data, index += 2, img.length);
            index += img.length;
        }
        if (video != null && video.length > 0) {
            Logger.log("mingtao", "notice_send_req seq=13");
            tag = new byte[]{0x0D};
            int videoLength = video.length;
            size = ByteUtil.shortToByte((short) videoLength);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(video, 0, data, index += 2, videoLength);
            index += videoLength;
        }
        if (extra != null && !"".equals(extra)) {
            Logger.log("mingtao", "notice_send_req seq=14");
            tag = new byte[]{0x0E};
            byte[] extraByte = extra.getBytes();
            int extraByteLength = extraByte.length;
            size = ByteUtil.shortToByte((short) extraByteLength);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(extra.getBytes(), 0, data, index += 2, extraByteLength);
            index += extraByteLength;
        }

        if (attachId != 0L) {
            Logger.log("mingtao", "notice_send_req seq=16");
            tag = new byte[]{0x10};
            size = ByteUtil.shortToByte((short) 8);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            byte[] t = ByteUtil.longToByte(attachId);
            System.arraycopy(t, 0, data, index += 2, t.length);
            index += 8;
        }

        if (panicObjectId != 0) {
            Logger.log("mingtao", "notice_send_req seq=18");
            tag = new byte[]{0x12};
            size = ByteUtil.shortToByte((short) 4);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            Logger.log("weilin", "notice_send before panicObjectId:" + panicObjectId);
            byte[] temp = ByteUtil.int2byte(panicObjectId);
            Logger.log("weilin", "notice_send panicObjectId:" + ByteUtil.bytesToInt(temp, 0));
            System.arraycopy(temp, 0, data, index += 2, temp.length);
            index += 4;
        }

        if (areaId != null) {
            Logger.log("mingtao", "notice_send_req seq=19");
            tag = new byte[]{0x13};
            size = ByteUtil.shortToByte((short) areaId.length);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(areaId, 0, data, index += 2, areaId.length);
            index += areaId.length;
        }

        if (fileName != null) {
            Logger.log("mingtao", "notice_send_req seq=20");
            tag = new byte[]{0x14};
            size = ByteUtil.shortToByte((short) (fileName.length));
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(fileName, 0, data, index += 2, fileName.length);
            index += fileName.length;
        }

        if (blockCellId != null) {
            Logger.log("mingtao", "notice_send_req seq=21");
            tag = new byte[]{0x15};
            size = ByteUtil.shortToByte((short) (blockCellId.length));
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(blockCellId, 0, data, index += 2, blockCellId.length);
            index += blockCellId.length;
        }

        if (senderName != null) {
            Logger.log("mingtao", "notice_send_req seq=21");
            tag = new byte[]{0x16};
            // The size field and the advance are fixed at 64 to match the length counted above.
            size = ByteUtil.shortToByte((short) (64));
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(senderName, 0, data, index += 2, senderName.length);
            index += 64;
        }

        if (sendId != null) {
            Logger.log("mingtao", "notice_send_req seq=21");
            tag = new byte[]{0x17};
            size = ByteUtil.shortToByte((short) (4));
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(sendId, 0, data, index += 2, 4);
            index += 4;
        }
        if (shortMsg != null && !shortMsg.equals("")) {
            tag = new byte[]{0x18};
            size = ByteUtil.shortToByte((short) (64));
            byte[] shortMsgTemp = new byte[64];
            // The short message is cut or zero-padded to exactly 64 bytes. For example, "Fire"
            // fills 4 bytes followed by 60 zeros.
            if (shortMsg.getBytes().length <= 64) {
                System.arraycopy(shortMsg.getBytes(), 0, shortMsgTemp, 0, shortMsg.getBytes().length);
            } else {
                System.arraycopy(shortMsg.getBytes(), 0, shortMsgTemp, 0, 64);
            }
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(shortMsgTemp, 0, data, index += 2, 64);
            index += 64;
        }
        if (noticeType == 20) {
            if (shortMsgImg != null) {
                tag = new byte[]{0x1A};
                size = ByteUtil.shortToByte((short) (shortMsgImg.length));
                System.arraycopy(tag, 0, data, index, 1);
                System.arraycopy(size, 0, data, index += 1, 2);
                System.arraycopy(shortMsgImg, 0, data, index += 2, shortMsgImg.length);
                index += shortMsgImg.length;
            }
            if (shortMsgVideo != null) {
                tag = new byte[]{0x1B};
                size = ByteUtil.shortToByte((short) (shortMsgVideo.length));
                System.arraycopy(tag, 0, data, index, 1);
                System.arraycopy(size, 0, data, index += 1, 2);
                System.arraycopy(shortMsgVideo, 0, data, index += 2, shortMsgVideo.length);
                index += shortMsgVideo.length;
            }
        }
        if (noticeType == 20 || noticeType == 19) {
            tag = new byte[]{0x1E};
            size = ByteUtil.shortToByte((short) (1));
            byte[] temp = new byte[]{authState};
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(temp, 0, data, index += 2, 1);
            index += 1;
        }

        if (customInputData != null) {
            tag = new byte[]{0x3A};
            int customInputDataTemp = customInputData.getBytes().length;
            size = ByteUtil.shortToByte((short) customInputDataTemp);
            byte[] temp = customInputData.getBytes();
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(temp, 0, data, index += 2, customInputDataTemp);
            index += customInputDataTemp;
        }
        if (uuid != null && !uuid.equals("")) {
            byte[] uuidbyte = uuid.getBytes();

            tag = new byte[]{0x3B};
            size = ByteUtil.shortToByte((short) uuidbyte.length);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(uuidbyte, 0, data, index += 2, uuidbyte.length);
            index += uuidbyte.length;
        }
        if (tagText != null && !tagText.equals("")) {
            byte[] myTempTagText = tagText.getBytes();
            tag = new byte[]{0x3C};
            size = ByteUtil.shortToByte((short) myTempTagText.length);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(myTempTagText, 0, data, index += 2, myTempTagText.length);
            index += myTempTagText.length;
        }
        if (deviceInfoJsonbyte != null) {
            tag = new byte[]{0x43};
            size = ByteUtil.shortToByte((short) deviceInfoJsonbyte.length);
            System.arraycopy(tag, 0, data, index, 1);
            // This is the last item, so index is not advanced.
            System.arraycopy(size, 0, data, index + 1, 2);
            System.arraycopy(deviceInfoJsonbyte, 0, data, index + 3, deviceInfoJsonbyte.length);
        }
        DebugLog.log("SendNotice", "sendId=" + ByteUtil.bytesToInt(sendId, 0) + "messageContent=" + noticeContent + "messageType=" + noticeType);
        Logger.log("weilin", "notice_send_req_1 data.length=" + data.length);
        int seq = JniRequestSender.SipRequests.proxy_Request_send((short) 3015,
                data.length, data);
        Logger.log("weilin", "notice_send_req_2");

        // A non-positive result means no sequence number came back. The local counter is advanced
        // instead; for example, requestSeq 1 gives 2, which is stored for the next fallback.
        if (seq <= 0) {
            seq = requestSeq + 1;
            requestSeq = seq;
        }
        return seq;
    }

    /**
     * Sends the check-in template delta as request 5013. A null delta sends a length of 0 and null
     * data. Otherwise the (short) cast keeps only the low 16 bits of the byte length.
     */
    public static int sendCheckInTplDelta(String deltaStr) {
        Logger.log("mingtao", "check_in_tpl_deltal_req=" + deltaStr);
        int seq = 0;
        byte[] data;
        if (deltaStr == null) {
            seq = JniRequestSender.SipRequests
                    .proxy_Request_send((short) 5013, 0, null);
        } else {
            data = deltaStr.getBytes();
            seq = JniRequestSender.SipRequests
                    .proxy_Request_send((short) 5013, (short) data.length, data);
        }
        return seq;
    }

    public static void resetBadge(Context context, int badgeCount) {
    }

}
