/*
 * Forwards a conversation to ChatActivity's static messageHandler as a Message with what 141. The
 * conversation is placed in the message data under the serializable key tipEntity.
 */
package com.zallania.jalsatec.adapter;

import android.os.Message;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.ConversationInfo;

class TipEntityClickListener2 implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final ConversationInfo conversation;

    TipEntityClickListener2(ChatMessageAdapter adapter, ConversationInfo conversation) {
        this.adapter = adapter;
        this.conversation = conversation;
    }

    @Override
    public void onClick(View v) {
        Message message = new Message();
        message.what = 141;
        message.getData().putSerializable("tipEntity", conversation);
        // A null handler means the prepared Message is discarded and the click has no effect at
        // all.
        if (ChatActivity.messageHandler != null)
            ChatActivity.messageHandler.sendMessage(message);
    }
}
