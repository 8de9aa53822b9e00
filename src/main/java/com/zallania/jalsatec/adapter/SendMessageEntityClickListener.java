/*
 * Hands a chat message back to ChatActivity by posting it to the static messageHandler. The
 * message is stored serializably under messageEntity with what set to 140.
 */
package com.zallania.jalsatec.adapter;

import android.os.Message;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

class SendMessageEntityClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity entity;

    SendMessageEntityClickListener(ChatMessageAdapter adapter, MessageEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        // With no handler the click does nothing, because the Message is only built once a handler
        // exists.
        if (ChatActivity.messageHandler != null) {
            Message message = new Message();
            message.getData().putSerializable("messageEntity", entity);
            message.what = 140;
            ChatActivity.messageHandler.sendMessage(message);
        }
    }
}
