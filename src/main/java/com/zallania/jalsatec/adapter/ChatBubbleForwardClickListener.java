/*
 * Hands a tapped chat bubble's message to ChatActivity's static handler as a Serializable under
 * "messageEntity" with what = 80. Before that, it sends the same select-mode notice that the copy
 * listener sends.
 */
package com.zallania.jalsatec.adapter;

import android.os.Message;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

class ChatBubbleForwardClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;

    ChatBubbleForwardClickListener(ChatMessageAdapter adapter, MessageEntity messageEntity) {
        this.adapter = adapter;
        this.messageEntity = messageEntity;
    }

    @Override
    public void onClick(View view) {
        // The host type picks which static handler gets the empty message. A host of any other
        // type skips this step.
        if (ChatMessageAdapter.getContext(adapter) instanceof ChatActivity) {
            if (!ChatActivity.isSelectMode && ChatActivity.Handler_Main_Activity != null) {
                ChatActivity.Handler_Main_Activity.sendEmptyMessage(71);
            }
        } else if (ChatMessageAdapter.getContext(adapter) instanceof ReportChatActivity) {
            if (!ReportChatActivity.isSelectMode && ReportChatActivity.uiHandler != null) {
                ReportChatActivity.uiHandler.sendEmptyMessage(18);
            }
        }
        // This step always targets ChatActivity's handler, so even with a ReportChatActivity host
        // the entity goes to ChatActivity.Handler_Main_Activity whenever that handler is not null.
        if (ChatActivity.Handler_Main_Activity != null) {
            Message message = new Message();
            // getData() on a new Message creates its Bundle, so the entity travels there and not
            // in obj.
            message.getData().putSerializable("messageEntity", messageEntity);
            message.what = 80;
            ChatActivity.Handler_Main_Activity.sendMessage(message);
        }
    }
}
