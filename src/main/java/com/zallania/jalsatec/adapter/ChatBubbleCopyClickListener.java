/*
 * Handles the copy action on a chat bubble. It first sends a fixed empty message to whichever chat
 * screen hosts the adapter, then passes the message's id, type, sender, shown text and creation
 * time to the adapter's callback.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.TextView;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

class ChatBubbleCopyClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;
    final TextView textView;

    ChatBubbleCopyClickListener(ChatMessageAdapter adapter, MessageEntity messageEntity, TextView textView) {
        this.adapter = adapter;
        this.messageEntity = messageEntity;
        this.textView = textView;
    }

    @Override
    public void onClick(View view) {
        // Only ChatActivity and ReportChatActivity hosts get a message, each on its own static
        // handler with its own code (71 or 18). The message is sent only when that screen is not
        // in select mode and its handler exists.
        if (ChatMessageAdapter.getContext(adapter) instanceof ChatActivity) {
            if (!ChatActivity.isSelectMode && ChatActivity.Handler_Main_Activity != null) {
                ChatActivity.Handler_Main_Activity.sendEmptyMessage(71);
            }
        } else if (ChatMessageAdapter.getContext(adapter) instanceof ReportChatActivity) {
            if (!ReportChatActivity.isSelectMode && ReportChatActivity.uiHandler != null) {
                ReportChatActivity.uiHandler.sendEmptyMessage(18);
            }
        }
        // With no callback set, nothing is copied, but the host screen has already been messaged
        // above.
        if (ChatMessageAdapter.getCallback(adapter) != null) {
            // The copied text is read from the TextView at click time, not from the entity.
            ChatMessageAdapter.getCallback(adapter).onCopy(messageEntity.getMessageId(), messageEntity.getMessageType(), messageEntity.getSenderId(), textView.getText().toString(), messageEntity.getCreateTime());
        }
    }
}
