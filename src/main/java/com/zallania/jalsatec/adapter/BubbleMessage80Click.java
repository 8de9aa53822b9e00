/*
 * On a tap, signals the hosting screen about its keyboard state, then sends message code 80 with
 * the tapped entity under "messageEntity" to the chat screen's static handler.
 */
package com.zallania.jalsatec.adapter;

import android.os.Message;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

class BubbleMessage80Click implements View.OnClickListener {

    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;

    BubbleMessage80Click(ChatMessageAdapter outer, MessageEntity entity) {
        adapter = outer;
        messageEntity = entity;
    }

    @Override
    public void onClick(View v) {
        // Code 71 goes to the chat screen only while its soft input is not shown; code 18 goes to
        // the report screen only while its keyboard is not hidden.
        if (ChatMessageAdapter.getContext(adapter) instanceof ChatActivity) {
            if (!ChatActivity.softInputShown && ChatActivity.messageHandler != null)
                ChatActivity.messageHandler.sendEmptyMessage(71);
        } else if (ChatMessageAdapter.getContext(adapter) instanceof ReportChatActivity) {
            if (!ReportChatActivity.isKeyboardHidden && ReportChatActivity.uiHandler != null) {
                ReportChatActivity.uiHandler.sendEmptyMessage(18);
            }
        }
        // This step runs for either host, because it does not depend on the host check above.
        if (ChatActivity.messageHandler != null) {
            Message msg = new Message();
            msg.getData().putSerializable("messageEntity", messageEntity);
            msg.what = 80;
            ChatActivity.messageHandler.sendMessage(msg);
        }
    }
}
