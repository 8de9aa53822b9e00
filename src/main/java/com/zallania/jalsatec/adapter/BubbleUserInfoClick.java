/*
 * On a tap, signals the hosting screen about its keyboard, then looks up the sender in the current
 * group's member store and sends it to the chat screen's handler as message code 41. Several cases
 * end the tap without any message: a group total of one member, state code 12, a null handler, or
 * a gender other than 0.
 */
package com.zallania.jalsatec.adapter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;

class BubbleUserInfoClick implements View.OnClickListener {

    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;

    BubbleUserInfoClick(ChatMessageAdapter outer, MessageEntity entity) {
        adapter = outer;
        messageEntity = entity;
    }

    @Override
    public void onClick(View v) {
        if (ChatMessageAdapter.getContext(adapter) instanceof ChatActivity) {
            if (!ChatActivity.softInputShown && ChatActivity.messageHandler != null)
                ChatActivity.messageHandler.sendEmptyMessage(71);
        } else if (ChatMessageAdapter.getContext(adapter) instanceof ReportChatActivity) {
            if (!ReportChatActivity.isKeyboardHidden && ReportChatActivity.uiHandler != null) {
                ReportChatActivity.uiHandler.sendEmptyMessage(18);
            }
        }
        // A group whose member total is 1 stops here; a null current group does not stop the tap.
        if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getMemberTotal() == 1)
            return;
        if (ChatActivity.messageHandler != null && messageEntity.getStateCode() != 12) {
            Message msg = Message.obtain();
            msg.what = 41;
            // Without a current group, the lookup runs with an empty group id.
            String groupId = "";
            if (ChatActivity.currentGroup2 != null) {
                groupId = ChatActivity.currentGroup2.getGroupId() + "";
            }
            GroupMemberDao3 groupMemberDao2 = new GroupMemberDao3();
            // The sender short number is made into a string key for a lookup scoped to the current
            // account and group.
            UserInfo userEntity2 = groupMemberDao2.findMemberById(Constants.account, groupId, messageEntity.getSenderShortNum() + "");
            // When the sender is not found, a new user carrying only the sender's id is used in
            // its place.
            if (userEntity2 == null) {
                userEntity2 = new UserInfo();
                userEntity2.setUserId(messageEntity.getSenderShortNum());
            }
            // Only gender 0 continues to the send; any other value returns with nothing sent.
            if (userEntity2.getGender() == Byte.parseByte("0")) {
                userEntity2.setGender(userEntity2.getGender());
            } else {
                return;
            }
            Bundle b = new Bundle();
            b.putSerializable("userEntity", userEntity2);
            msg.setData(b);
            ChatActivity.messageHandler.sendMessage(msg);
        }
    }
}
