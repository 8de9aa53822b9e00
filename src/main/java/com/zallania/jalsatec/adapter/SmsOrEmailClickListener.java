/*
 * On tap, sends ChatActivity's static messageHandler a message with what set to 133 and the
 * MessageEntity stored under "messageEntity". If the handler is null, nothing happens.
 */
package com.zallania.jalsatec.adapter;

import android.os.Message;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

class SmsOrEmailClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;

    SmsOrEmailClickListener(ChatMessageAdapter adapter, MessageEntity messageEntity) {
        this.adapter = adapter;
        this.messageEntity = messageEntity;
    }

    @Override
    public void onClick(View v) {
        if (ChatActivity.messageHandler != null) {
            Message msg = new Message();
            // The entity travels in the Message's data bundle as a Serializable, so the receiver
            // must read it back with the same key.
            msg.getData().putSerializable("messageEntity", messageEntity);
            msg.what = 133;
            ChatActivity.messageHandler.sendMessage(msg);
        }
    }
}
