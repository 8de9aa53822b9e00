/*
 * Handles a tap on a bubble by logging the message's state code and signalling the hosting screen
 * about its keyboard. Only for state code 13 does it then open the role assignment screen for the
 * message's file id.
 */
package com.zallania.jalsatec.adapter;

import android.content.Intent;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.activity.noticegroup.RoleAssignmentActivity;
import com.zallania.jalsatec.entity.MessageEntity;

import logging.Logger;

class BubbleRoleClick implements View.OnClickListener {

    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;

    BubbleRoleClick(ChatMessageAdapter outer, MessageEntity entity) {
        adapter = outer;
        messageEntity = entity;
    }

    @Override
    public void onClick(View v) {
        Logger.log("janedoe", "messageEntity.getStateCode()=" + messageEntity.getStateCode());
        // The context type picks the receiver. The chat screen gets code 71; the report screen
        // gets code 18 only while its keyboard is not hidden; any other context goes straight to
        // the state check.
        if (ChatMessageAdapter.getContext(adapter) instanceof ChatActivity) {
            if (!ChatActivity.softInputShown && ChatActivity.messageHandler != null)//键盘未打开
                ChatActivity.messageHandler.sendEmptyMessage(71);
        } else if (ChatMessageAdapter.getContext(adapter) instanceof ReportChatActivity) {
            if (!ReportChatActivity.isKeyboardHidden && ReportChatActivity.uiHandler != null) {
                ReportChatActivity.uiHandler.sendEmptyMessage(18);
            }
        }
        // Any other state code ends the tap after the keyboard step.
        if (messageEntity.getStateCode() == 13) {
            // The intent starts the role assignment screen from the adapter's context, with the
            // details flag set to true and the file id passed under the key "Rreunification".
            Intent intent = new Intent(ChatMessageAdapter.getContext(adapter), RoleAssignmentActivity.class);
            intent.putExtra("isShowDetails", true);
            Logger.log("johndoe", "跳转reunification2" + messageEntity.getFileId());
            intent.putExtra("Rreunification", messageEntity.getFileId());
            ChatMessageAdapter.getContext(adapter).startActivity(intent);
        }
    }
}
