package com.zallania.jalsatec.handler;
import android.content.Context;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.GroupMemberInfo;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import java.util.ArrayList;
import java.util.List;

public class NoticeSender {

	public static int sendPanicStart(GroupEntity groupEntity, Context mContext){
		// Offline, nothing is sent or stored and 0 is returned as the send id.
		if(Constants.isOffline){
			return 0;
		}
		int mSendId = 0;
		String inviteCode = groupEntity.getInviteCode();
		byte[] longitudeByte = ByteUtil.DoubleToArray(0);
		byte[] latitudeByte = ByteUtil.DoubleToArray(0);
		byte[] locationByte = new byte[16];
		System.arraycopy(longitudeByte, 0, locationByte, 0, 8);
		System.arraycopy(latitudeByte, 0, locationByte, 8, 8);
		String messageContent = mContext.getString(R.string.panic_start).replace("[%1]",inviteCode);
		MessageEntity messageEntity = new MessageEntity();
		messageEntity.setGroupId(groupEntity.getGroupId());
		messageEntity.setChannelType((byte) 0x11);
		messageEntity.setMessageContent(messageContent);
		messageEntity.setSenderName(groupEntity.getInviteCode());
		messageEntity.setSenderShortNum(Constants.shortNum);
		// Time is in whole seconds.
		messageEntity.setMessageTime(System.currentTimeMillis()/1000);
		messageEntity.setMessageTime(System.currentTimeMillis()/1000);
		messageEntity.setFileUrl("");
		messageEntity.setFileSize(0);
		messageEntity.setFileLastTime(0);
		messageEntity.setMessageState(1);
		messageEntity.setStateCode((byte)0x1);
		messageEntity.setPriority((byte)0);
		messageEntity.setFileFlags((short) 0);

		byte[] shortNumBytes = ByteUtil.int2byte((int) Constants.shortNum);
		byte[] groupInfoBytesPanic = new byte[64];

		String pMessage = groupEntity.getInviteCode();

		// Sender info is zero-padded or truncated to 64 bytes
		if (pMessage == null)
			pMessage = "";
		// A 10-byte invite code fills bytes 0–9 and leaves 54 zero bytes.
		if (pMessage.getBytes().length <= 64) {
			System.arraycopy(pMessage.getBytes(), 0, groupInfoBytesPanic, 0, pMessage.getBytes().length);
		} else {
			System.arraycopy(pMessage.getBytes(), 0, groupInfoBytesPanic, 0, 64);
		}

		// The only recipient listed is the sender's own short number.
		List<GroupMemberInfo> listMember = new ArrayList<GroupMemberInfo>();
		GroupMemberInfo member = new GroupMemberInfo();
		member.setUserId(Constants.shortNum);
		listMember.add(member);
		mSendId = sendNotice(
				groupEntity.getGroupId(), (byte) 0x11, messageContent, null,
				(byte) 0x01, (byte) 0x0, (byte) 0x01, (short) 1, listMember, 0,
				0, null, null, null, 0L, (int)Constants.shortNum, null, null,
				null, groupInfoBytesPanic, shortNumBytes, null);
		// The notice is already sent here, so storage or UI errors are only printed and the send
		// id is still returned.
		try {
			MessageDao mdao = new MessageDao();
			messageEntity.setMessageId(mdao.insert(messageEntity, Constants.account));
			ChatActivity.panicSendId = mSendId;
			// Keyed by the send id as a string, so later status for this send can find the stored
			// entity.
			ChatActivity.sendingMessages.put(mSendId + "",
					messageEntity);

			GroupEntity groupEntity21 = MainActivity.groupMap.get(messageEntity.getGroupId() + "");
			if (groupEntity21 != null) {
				MessageEntity entitys = groupEntity21.getSettings();
				// The group keeps only its newest message, replaced when absent or older by send
				// time.
				if (entitys == null) {
					groupEntity21.setSettings(messageEntity);
				} else {
					if (entitys.getSendTime() < messageEntity.getSendTime())
						groupEntity21.setSettings(messageEntity);
				}
			}
			// The chat screen is told only when it is open on this same group and its handler
			// exists; message 128 carries the stored entity.
			if (Constants.mContext != null && Constants.isInGroup && Constants.inGroupId == groupEntity.getGroupId() && ChatActivity.messageHandler != null) {
				Message msg = new Message();
				msg.what = 128;
				msg.getData().putSerializable("messageEntity", messageEntity);
				ChatActivity.messageHandler.sendMessage(msg);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		return mSendId;
	}
}
