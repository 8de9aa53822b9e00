/*
 * Posts message code 140, carrying the tapped message entity under "messageEntity", to the chat
 * screen's static handler when the attached view is clicked.
 */
package com.zallania.jalsatec.adapter;

import android.os.Message;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

class BubbleMessage140Click implements View.OnClickListener {

    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;

    BubbleMessage140Click(ChatMessageAdapter outer, MessageEntity entity) {
        adapter = outer;
        messageEntity = entity;
    }

    @Override
    public void onClick(View v) {
        // The handler is read again on each click, and nothing is sent while it is null.
        if (ChatActivity.messageHandler != null) {
            Message msg = new Message();
            msg.getData().putSerializable("messageEntity", messageEntity);
            msg.what = 140;
            ChatActivity.messageHandler.sendMessage(msg);
        }
    }
}
