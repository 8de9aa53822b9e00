/*
 * A tap on the chat area sends a fixed empty message to the static handler of whichever chat
 * activity hosts the adapter. ChatActivity gets 71 only while softInputShown is false,
 * ReportChatActivity gets 18 only while isKeyboardHidden is false, and nothing is sent when the
 * handler is null.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;

class ChatScreenClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;

    ChatScreenClickListener(ChatMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The adapter's context decides which activity's static flag and handler are used; a
        // context that is neither activity makes the tap do nothing.
        if (ChatMessageAdapter.getContext(adapter) instanceof ChatActivity) {
            if (!ChatActivity.softInputShown) {
                if (ChatActivity.messageHandler != null) {
                    ChatActivity.messageHandler
                            .sendEmptyMessage(71);
                }
            }
        } else if (ChatMessageAdapter.getContext(adapter) instanceof ReportChatActivity) {
            if (!ReportChatActivity.isKeyboardHidden) {
                if (ReportChatActivity.uiHandler != null) {
                    ReportChatActivity.uiHandler.sendEmptyMessage(18);
                }
            }
        }
    }
}
