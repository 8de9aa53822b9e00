package com.zallania.jalsatec.handler;

import android.content.Context;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.SendAlertActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupMemberInfo;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.sipjni.JniRequestSender;
import java.util.Iterator;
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
     * Local fallback sequence counter. It starts at 1, so the first fallback id handed out is 2.
     */
    public static int requestSeq = 1;

    /**
     * Sends an alert notice for the group and records a local copy of the message under the
     * returned sequence id.
     */
    public static int sendAlertMessage(Alert alert, GroupEntity groupEntity, Context mContext) {
        int seqId;
        byte[] title = new byte[0];
        byte[] tick = new byte[0];
        byte type = 15;
        String alertName = "";
        String msgContent = "";
        if (alert != null) {
            alertName = alert.getReason();
            String name = groupEntity.getInviteCode();
            // When shareMode is nonzero, a non-blank avatar URL replaces the invite code as the
            // display name. Otherwise a non-blank announcement does.
            if (groupEntity.getShareMode() != 0) {
                if (groupEntity.getAvatarUrl() != null && !groupEntity.getAvatarUrl().trim().equals("")) {
                    name = groupEntity.getAvatarUrl().trim();
                }
            } else {
                if (groupEntity.getAnnouncement() != null && !groupEntity.getAnnouncement().trim().equals("")) {
                    name = groupEntity.getAnnouncement().trim();
                }
            }
            String template = mContext.getString(R.string.sonim_str5);
            // [%1] is replaced by the chosen name and [%2] by the alert reason.
            msgContent = template.replace("[%1]", name).replace("[%2]", alertName);
        }

        MessageEntity msg = new MessageEntity();
        msg.setGroupId(groupEntity.getGroupId());
        msg.setMessageType(type);
        msg.setMessageContent(msgContent);
        msg.setSenderName(groupEntity.getInviteCode());
        msg.setSenderShortNum(Constants.shortNum);
        msg.setMessageTime(System.currentTimeMillis() / 1000);
        msg.setMessageTime(System.currentTimeMillis() / 1000);
        msg.setFileName(null);
        msg.setFileUrl("");
        msg.setFileSize(0);
        msg.setAlertName(alertName);
        msg.setFileLastTime(0);
        msg.setMessageState(1);
        msg.setStateCode((byte) 3);
        msg.setPriority((byte) 0);
        msg.setFileFlags((short) 0);

        // The sender id is the 4-byte form of Constants.shortNum, cut to an int.
        byte[] sendId = ByteUtil.int2byte((int) Constants.shortNum);

        boolean changeName = false;
        boolean changeAvatar = false;

        // The nickname is zero-padded to 64 bytes and truncated by bytes, so a multi-byte
        // character can be cut at the end.
        byte[] tagNickName = new byte[64];
        String groupName = groupEntity.getInviteCode();
        // changeName needs shareMode 0 and changeAvatar needs a nonzero shareMode, so at most one
        // is true and the branch order below does not matter.
        if (groupEntity.getAnnouncement() != null && !groupEntity.getAnnouncement().trim().equals("") && groupEntity
                .getShareMode() == 0) {
            changeName = true;
        }
        if (groupEntity.getAvatarUrl() != null && !groupEntity.getAvatarUrl().trim().equals("") && groupEntity.getShareMode() != 0) {
            changeAvatar = true;
        }

        // the nickname field holds at most 64 bytes
        if (groupName.getBytes().length <= 64) {
            System.arraycopy(groupName.getBytes(), 0, tagNickName, 0, groupName.getBytes().length);
        } else {
            System.arraycopy(groupName.getBytes(), 0, tagNickName, 0, 64);
        }

        if (changeName) {
            seqId = sendNotice(groupEntity.getGroupId(), type, msgContent, null, (byte) 3, (byte) 0, (byte) 0, (short)
                    0, null, 0, 0, title, tick,alert.getReason(), 0, 0, null, null, null, tagNickName, sendId,
                    groupEntity.getAnnouncement());
        } else {
            if (changeAvatar) {
                seqId = sendNotice(groupEntity.getGroupId(), type, msgContent, null, (byte) 3, (byte) 0, (byte) 0, (short)
                        0, null, 0, 0, title, tick,alert.getReason(), 0, 0, null, null, null, tagNickName, sendId,
                        groupEntity.getAvatarUrl());
            } else {
                seqId = sendNotice(groupEntity.getGroupId(), type, msgContent, null, (byte) 3, (byte) 0, (byte) 0, (short)
                        0, null, 0, 0, title, tick,alert.getReason(), 0, 0, null, null, null, tagNickName, sendId,
                        null);
            }

        }
        // The pending message is keyed by the decimal string of the sequence id, and the same id
        // is published in sendState.
        ChatActivity.sendingMessages.put(seqId + "", msg);
        SendAlertActivity.sendState = seqId;
        return seqId;
    }

    /**
     * Builds the notice payload as a 2-byte field count followed by fields of a 1-byte tag, a
     * 2-byte length and the value, then sends it as request 3015. A first pass counts fields and
     * bytes and a second pass writes them. Returns the proxy's sequence id, or a local one if the
     * proxy gives none.
     */
    public static int buildAndSendNotice(long mCurUserId, byte messageType, String messageContent, String title,
                                         byte msgSendType, byte senderType, byte mpriority, short messageFlag, List<GroupMemberInfo> list,
                                         int feedbackID, int forwardingID, byte[] mLatitude, byte[] mLongitude, String senderTime, long alertId,
                                         int panicObjectId, byte[] groupName, byte[] groupImg, byte[] groupShortNum, byte[] groupMemeber, byte[] sendId,
                                         String inviteCode, byte[] mRootThreadId, byte[] mThreadId) {
        // Any nonzero sender type is sent as 1.
        if (senderType != 0) {
            senderType = 1;
        }

        // The count starts at 3 for tags 1, 2 and 3 (content). The size starts at 17: a 2-byte
        // count, 11 bytes for tag 1 (3 plus an 8-byte id) and 4 bytes for tag 2 (3 plus 1). With
        // no optional fields the result is 30 bytes and a count of 5.
        int msgContLen = 3;
        int common = 17;
        if (messageContent == null || "".equals(messageContent)) {
            msgContLen = 2;
        } else {
            byte[] msgContByte = messageContent.getBytes();
            common = common + 3 + msgContByte.length;
        }

        if (title == null || "".equals(title)) {

        } else {
            byte[] msgTitleByte = title.getBytes();
            msgContLen = msgContLen + 1;
            common = common + 3 + msgTitleByte.length;
        }
        if (msgSendType != 0) {
            common = common + 4;
            msgContLen = msgContLen + 1;
        }
        // sender type, priority and message flag
        common = common + 4 + 4 + 5;
        msgContLen = msgContLen + 3;
        if (list == null || list.size() == 0) {

        } else {
            // Each member adds an 8-byte user id, so 3 members add 3 + 24 = 27 bytes.
            common = common + 3 + 8 * list.size();
            msgContLen = msgContLen + 1;

        }
        // 7 bytes: a 3-byte header and a 4-byte int. The forwarding id and panic object id are
        // sized the same way.
        if (feedbackID != 0) {
            msgContLen = msgContLen + 1;
            common = common + 7;
        }
        if (forwardingID != 0) {
            msgContLen = msgContLen + 1;
            common = common + 7;
        }

        if (senderTime == null || "".equals(senderTime)) {

        } else {
            msgContLen = msgContLen + 1;
            common = common + 3 + senderTime.getBytes().length;
        }

        if (mLatitude != null && mLatitude.length > 0) {
            msgContLen = msgContLen + 1;
            common = common + 3 + mLatitude.length;
        }

        // 11 bytes: a 3-byte header and an 8-byte alert id.
        if (alertId != 0) {
            msgContLen = msgContLen + 1;
            common = common + 11;
        }
        if (panicObjectId != 0) {// 添加报警对象id
            msgContLen = msgContLen + 1;
            common = common + 7;
        }
        // This slot is counted as a fixed 64-byte value (3 + 64), so callers pass a 64-byte array.
        if (groupMemeber != null) {
            msgContLen = msgContLen + 1;
            common = common + 67;
            try {
                // an empty name falls back to the logged-in user's name
                if (new String(groupMemeber).trim().equals("")) {
                    String name = Constants.loginUser.getName().trim();
                    if (name != null && !name.equals("")) {
                        if (name.getBytes().length <= 64) {
                            System.arraycopy(name.getBytes(), 0, groupMemeber, 0, name.getBytes().length);
                        } else {
                            System.arraycopy(name.getBytes(), 0, groupMemeber, 0, 64);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        if (sendId != null) {
            msgContLen = msgContLen + 1;
            common = common + 3 + 4;
        }
        if (groupName != null) {
            msgContLen = msgContLen + 1;
            common = common + 3 + groupName.length;
        }
        if (groupImg != null) {
            msgContLen = msgContLen + 1;
            common = common + 3 + groupImg.length;
        }
        if (groupShortNum != null) {
            msgContLen = msgContLen + 1;
            common = common + 3 + groupShortNum.length;
        }
        if (mLongitude != null && mLongitude.length > 0) {
            msgContLen = msgContLen + 1;
            common = common + 3 + mLongitude.length;
        }
        if (inviteCode != null && !inviteCode.equals("")) {
            msgContLen = msgContLen + 1;
            common = common + 67;
        }
        // Thread ids are counted only for message type 20, matching the 0x14 check in the write
        // pass.
        if (messageType == 20) {
            if (mRootThreadId != null) {
                msgContLen = msgContLen + 1;
                common = common + 3 + mRootThreadId.length;
            }
            if (mThreadId != null) {
                msgContLen = msgContLen + 1;
                common = common + 3 + mThreadId.length;
            }
        }
        // Read once so the size pass and the write pass see the same string. A second read could
        // differ in length.
        String deviceUuid = UUIDUtils.getDeviceUUID(Constants.mContext);
        if (deviceUuid != null && !deviceUuid.equals("")) {
            msgContLen = msgContLen + 1;
            common = common + 3 + deviceUuid.getBytes().length;
        }

        byte[] deviceInfoJson = null;
        // Device info is added only for type 17 unless msgSendType is 2, and for type 15 only with
        // msgSendType 3.
        if ((messageType == 17 && msgSendType != 2)
                || (messageType == 15 && msgSendType == 3)) {
            try {
                //获取当前wifi名字
                String wifiName = Constants.getWifiName();

                // 获取本地IP地址
                String localIp = Constants.getMyWifiIp();
                String deviceName = Constants.getDeviceName();

                JSONObject deviceInfo = new JSONObject();
                deviceInfo.put("wifi_name", wifiName);
                deviceInfo.put("device_name", deviceName);
                deviceInfo.put("accuracy", MyApplication.getInstance().getLocationAccuracyF());
                deviceInfo.put("floor", MyApplication.getInstance().getBeaconFloor());
                deviceInfo.put("address",MyApplication.getInstance().getLocationText());
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(localIp);
                deviceInfo.put("local_ip", jsonArray);

                String deviceInfoString = deviceInfo.toString();
                Logger.log("sendPanic", "deviceInfoJson=" + deviceInfoString + " messageType=" + messageType);
                deviceInfoJson = deviceInfoString.getBytes();
                msgContLen = msgContLen + 1;
                common = common + 3 + deviceInfoJson.length;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The buffer is sized exactly from the pass above, and every write below must mirror one
        // of those size steps under the same condition. Otherwise arraycopy overruns the array or
        // zero bytes are left at the end.
        byte[] data = new byte[common];
        byte[] msgCont = ByteUtil.shortToByte((short) msgContLen);
        System.arraycopy(msgCont, 0, data, 0, 2);
        Logger.log("lujinagng", "notice_send_req seq=" + 1);
        byte[] seq = new byte[]{1};
        byte[] length = ByteUtil.shortToByte((short) 8);
        System.arraycopy(seq, 0, data, 2, 1);
        System.arraycopy(length, 0, data, 3, 2);
        System.arraycopy(ByteUtil.longToByte(mCurUserId), 0, data, 5, 8);

        Logger.log("lujinagng", "notice_send_req seq=" + 2 + " ");
        seq = new byte[]{2};
        length = ByteUtil.shortToByte((short) 1);
        System.arraycopy(seq, 0, data, 13, 1);
        System.arraycopy(length, 0, data, 14, 2);
        System.arraycopy(new byte[]{messageType}, 0, data, 16, 1);

        // The write position starts after the fixed header of count, tag 1 and tag 2.
        int i = 17;
        if (messageContent == null || "".equals(messageContent)) {

        } else {
            Logger.log("lujinagng", "notice_send_req seq=" + 3);
            byte[] msgContByte = messageContent.getBytes();
            byte[] seq2 = new byte[]{3};
            length = ByteUtil.shortToByte((short) msgContByte.length);
            System.arraycopy(seq2, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(messageContent.getBytes(), 0, data, i + 3, msgContByte.length);
            i = i + 3 + msgContByte.length;
        }

        if (title == null || "".equals(title)) {

        } else {
            Logger.log("lujinagng", "notice_send_req seq=" + 4);
            byte[] msgTitleByte = title.getBytes();
            byte[] seq4 = new byte[]{4};
            length = ByteUtil.shortToByte((short) msgTitleByte.length);
            System.arraycopy(seq4, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(title.getBytes(), 0, data, i + 3, msgTitleByte.length);
            i = i + 3 + msgTitleByte.length;
        }
        if (msgSendType != 0) {
            Logger.log("lujinagng", "notice_send_req seq=" + 5);
            byte[] seq5 = new byte[]{5};
            length = ByteUtil.shortToByte((short) 1);
            System.arraycopy(seq5, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(new byte[]{msgSendType}, 0, data, i + 3, 1);
            i = i + 4;
        }
        Logger.log("lujinagng", "notice_send_req seq=" + 6 + "senderType=" + senderType);
        byte[] seq6 = new byte[]{6};
        length = ByteUtil.shortToByte((short) 1);
        System.arraycopy(seq6, 0, data, i, 1);
        System.arraycopy(length, 0, data, i + 1, 2);
        System.arraycopy(new byte[]{senderType}, 0, data, i + 3, 1);
        Logger.log("lujinagng", "notice_send_req seq=" + 7);
        byte[] seq7 = new byte[]{7};
        length = ByteUtil.shortToByte((short) 1);
        System.arraycopy(seq7, 0, data, i + 4, 1);
        System.arraycopy(length, 0, data, i + 5, 2);
        System.arraycopy(new byte[]{mpriority}, 0, data, i + 7, 1);
        Logger.log("lujinagng", "notice_send_req seq=" + 8);
        byte[] seq8 = new byte[]{8};
        length = ByteUtil.shortToByte((short) 2);
        System.arraycopy(seq8, 0, data, i + 8, 1);
        System.arraycopy(length, 0, data, i + 9, 2);
        System.arraycopy(ByteUtil.shortToByte(messageFlag), 0, data, i + 11, 2);
        // Skips past tags 6, 7 and 8 (3 × 4 bytes plus 1 extra for the 2-byte flag).
        i = i + 13;

        if (list == null || list.size() == 0) {

        } else {
            Logger.log("lujinagng", "notice_send_req seq=" + 9);
            byte[] seq9 = new byte[]{9};
            // The length is 8 bytes per member, written in list order.
            length = ByteUtil.shortToByte((short) (list.size() * 8));
            System.arraycopy(seq9, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            int temp = i + 3;
            Iterator<GroupMemberInfo> iterator = list.iterator();
            while (iterator.hasNext()) {
                byte[] member = ByteUtil.longToByte(iterator.next().getUserId());
                System.arraycopy(member, 0, data, temp, 8);
                temp = temp + 8;
            }
            i = temp;
        }
        if (feedbackID != 0) {
            Logger.log("lujinagng", "notice_send_req seq=" + 10);
            byte[] seq10 = new byte[]{10};
            length = ByteUtil.shortToByte((short) 4);
            System.arraycopy(seq10, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(ByteUtil.int2byte(feedbackID), 0, data, i + 3, 4);
            i = i + 3 + 4;
        }

        if (forwardingID != 0) {
            Logger.log("lujinagng", "notice_send_req seq=" + 11);
            byte[] seq11 = new byte[]{11};
            length = ByteUtil.shortToByte((short) 4);
            System.arraycopy(seq11, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(ByteUtil.int2byte(forwardingID), 0, data, i + 3, 4);
            i = i + 3 + 4;
        }

        // Fields are written in a different order than they were sized, for example longitude
        // after latitude here. Only the totals have to agree.
        if (mLatitude == null || mLatitude.length <= 0) {

        } else {
            Logger.log("lujinagng", "notice_send_req seq=" + 12);
            byte[] seq12 = new byte[]{12};
            length = ByteUtil.shortToByte((short) mLatitude.length);
            System.arraycopy(seq12, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(mLatitude, 0, data, i + 3, mLatitude.length);
            i = i + 3 + mLatitude.length;
        }

        if (mLongitude == null || mLongitude.length <= 0) {

        } else {
            Logger.log("lujinagng", "notice_send_req seq=" + 13);
            byte[] seq13 = new byte[]{13};
            length = ByteUtil.shortToByte((short) mLongitude.length);
            System.arraycopy(seq13, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(mLongitude, 0, data, i + 3, mLongitude.length);
            i = i + 3 + mLongitude.length;
        }

        if (senderTime == null || "".equals(senderTime)) {

        } else {
            Logger.log("lujinagng", "notice_send_req seq=" + 14);
            byte[] seq14 = new byte[]{14};
            byte[] vcardBuffer = senderTime.getBytes();
            length = ByteUtil.shortToByte((short) vcardBuffer.length);
            System.arraycopy(seq14, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(senderTime.getBytes(), 0, data, i + 3, vcardBuffer.length);
            i = i + 3 + vcardBuffer.length;
        }

        if (alertId != 0) {
            Logger.log("lujinagng", "notice_send_req seq=" + 16);
            byte[] seq16 = new byte[]{16};
            length = ByteUtil.shortToByte((short) 8);
            System.arraycopy(seq16, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            byte[] alertIdLong = ByteUtil.longToByte(alertId);
            System.arraycopy(alertIdLong, 0, data, i + 3, alertIdLong.length);
            i = i + 3 + 8;
        }
        if (panicObjectId != 0) {// 添加panicId
            Logger.log("lujinagng", "notice_send_req seq=" + 18);
            byte[] seq18 = new byte[]{18};
            length = ByteUtil.shortToByte((short) 4);
            System.arraycopy(seq18, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            Logger.log("zhujian", "notice_send before panicObjectId:" + panicObjectId);
            byte[] panBytes = ByteUtil.int2byte(panicObjectId);
            Logger.log("zhujian", "notice_send panicObjectId:" + ByteUtil.bytesToInt(panBytes, 0));
            System.arraycopy(panBytes, 0, data, i + 3, panBytes.length);
            i = i + 3 + 4;
        }

        if (groupName != null) {
            Logger.log("lujinagng", "notice_send_req seq=" + 19);
            byte[] seq19 = new byte[]{19};
            length = ByteUtil.shortToByte((short) groupName.length);
            System.arraycopy(seq19, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(groupName, 0, data, i + 3, groupName.length);
            i = i + 3 + groupName.length;
        }
        if (groupImg != null) {
            Logger.log("lujinagng", "notice_send_req seq=" + 20);
            byte[] seq20 = new byte[]{20};
            length = ByteUtil.shortToByte((short) groupImg.length);
            System.arraycopy(seq20, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(groupImg, 0, data, i + 3, groupImg.length);
            i = i + 3 + groupImg.length;
        }
        if (groupShortNum != null) {
            Logger.log("lujinagng", "notice_send_req seq=" + 21);
            byte[] seq21 = new byte[]{21};
            length = ByteUtil.shortToByte((short) groupShortNum.length);
            System.arraycopy(seq21, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(groupShortNum, 0, data, i + 3, groupShortNum.length);
            i = i + 3 + groupShortNum.length;
        }
        if (groupMemeber != null) {
            Logger.log("lujinagng", "notice_send_req seq=" + 21);
            byte[] seq22 = new byte[]{22};
            length = ByteUtil.shortToByte((short) 64);
            System.arraycopy(seq22, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(groupMemeber, 0, data, i + 3, groupMemeber.length);
            i = i + 3 + 64;
        }
        if (sendId != null) {
            Logger.log("lujinagng", "notice_send_req seq=" + 21);
            byte[] seq23 = new byte[]{23};
            length = ByteUtil.shortToByte((short) 4);
            System.arraycopy(seq23, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(sendId, 0, data, i + 3, 4);
            i = i + 3 + 4;
        }
        // The invite code is zero-padded or cut to exactly 64 bytes, which matches the 67 bytes
        // counted for it.
        if (inviteCode != null && !inviteCode.equals("")) {
            byte[] seq24 = new byte[]{24};
            length = ByteUtil.shortToByte((short) 64);
            byte[] tag = new byte[64];
            if (inviteCode.getBytes().length <= 64) {
                System.arraycopy(inviteCode.getBytes(), 0, tag, 0, inviteCode.getBytes().length);
            } else {
                System.arraycopy(inviteCode.getBytes(), 0, tag, 0, 64);
            }
            System.arraycopy(seq24, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(tag, 0, data, i + 3, 64);
            i = i + 3 + 64;
        }

        if (messageType == 0x14) {
            if (mRootThreadId != null) {
                byte[] seq26 = new byte[]{26};
                length = ByteUtil.shortToByte((short) mRootThreadId.length);
                System.arraycopy(seq26, 0, data, i, 1);
                System.arraycopy(length, 0, data, i + 1, 2);
                System.arraycopy(mRootThreadId, 0, data, i + 3, mRootThreadId.length);
                i = i + 3 + mRootThreadId.length;
            }
            if (mThreadId != null) {
                byte[] seq27 = new byte[]{27};
                length = ByteUtil.shortToByte((short) mThreadId.length);
                System.arraycopy(seq27, 0, data, i, 1);
                System.arraycopy(length, 0, data, i + 1, 2);
                System.arraycopy(mThreadId, 0, data, i + 3, mThreadId.length);
                i = i + 3 + mThreadId.length;
            }
        }

        if (deviceUuid != null && !deviceUuid.equals("")) {
            byte[] tlv = deviceUuid.getBytes();
            byte[] seq59 = new byte[]{59};
            length = ByteUtil.shortToByte((short) tlv.length);
            System.arraycopy(seq59, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(tlv, 0, data, i + 3, tlv.length);
            i = i + 3 + tlv.length;
        }
        // This is the last field, so the write position is not advanced.
        if(deviceInfoJson != null) {
            byte[] seq67 = new byte[]{67};
            length = ByteUtil.shortToByte((short) deviceInfoJson.length);
            System.arraycopy(seq67, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(deviceInfoJson, 0, data, i + 3, deviceInfoJson.length);
        }

        DebugLog.log("SendNotice", "sendId=" + ByteUtil.bytesToInt(sendId, 0) + "messageContent=" + messageContent +
                "messageType=" + messageType);
        Logger.log("zhujian", "notice_send_req_1 data.length=" + data.length);
        int seqId = JniRequestSender.msgProxy.proxy_Request_send((short) 3015, data.length, data);
        Logger.log("zhujian", "notice_send_req_2 seq=" + seqId);
        // A non-positive id from the proxy is replaced by the next value of the local counter, so
        // the caller still gets a key to track the send by.
        if (seqId <= 0) {
            // 生成一个seqId
            return ++requestSeq;
        } else {
            return seqId;
        }
    }

    /**
     * Sends request 5019. A null tag sends it with no payload, and otherwise the string's bytes
     * are the payload.
     */
    public static int sendStringRequest(String mCustomTagMdm) {
        int seqId;
        if (mCustomTagMdm == null) {
            seqId = JniRequestSender.msgProxy.proxy_Request_send((short) 5019, 0, null);
        } else {
            byte[] data = mCustomTagMdm.getBytes();
            seqId = JniRequestSender.msgProxy.proxy_Request_send((short) 5019, (short) data.length, data);
        }

        return seqId;
    }
}
