/*
 * Toggles one message in or out of the adapter's shared selection map and swaps the row's check
 * icon to match. It then reports the new selection size to the adapter's selection listener.
 * Before toggling, it sends the same keyboard-gated handler message (71 or 18) as a plain tap on
 * the chat area.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.ImageView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;

class CheckToggleClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final com.zallania.jalsatec.entity.MessageEntity message;
    final ImageView iconView;

    CheckToggleClickListener(ChatMessageAdapter adapter, com.zallania.jalsatec.entity.MessageEntity message, ImageView iconView) {
        this.adapter = adapter;
        this.message = message;
        this.iconView = iconView;
    }

    @Override
    public void onClick(View view) {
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
        // Entries are keyed by the thread id as a string, so thread 42 uses key "42". A missing
        // key means unselected: the message is added and the checked icon shown. An existing key
        // means it is removed and the unchecked icon shown.
        if (ChatMessageAdapter.getSelectedMessages(adapter).get("" + message.getThreadId()) == null) {
            ChatMessageAdapter.getSelectedMessages(adapter).put("" + message.getThreadId(), message);
            iconView.setImageResource(R.mipmap.iv_checked);
        } else {
            ChatMessageAdapter.getSelectedMessages(adapter).remove("" + message.getThreadId());
            iconView.setImageResource(R.mipmap.iv_no_checked);
        }
        // The listener is optional. When set, it receives the size after this toggle, so with 2
        // selected, adding a third reports 3.
        if (ChatMessageAdapter.getSelectionListener(adapter) != null) {
            ChatMessageAdapter.getSelectionListener(adapter).onCheckedCountChanged(ChatMessageAdapter.getSelectedMessages(adapter).size());
        }

    }
}
