/*
 * Reacts to EllipsizeText's expand callback by showing the full TextView in place of the
 * ellipsized one. It also writes the message's entry into ChatActivity's static colorMap, the same
 * map the other expand listeners update.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.TextView;

import com.zallania.jalsatec.MyView.EllipsizeText;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

class ExpandTextShowListener implements EllipsizeText.ExpandListener {
    final ChatMessageAdapter adapter;
    final EllipsizeText ellipsizeText;
    final MessageEntity message;
    final TextView textView;

    /**
     * Captures the views and message at bind time; the callback uses these fields, not the current
     * row contents.
     */
    ExpandTextShowListener(ChatMessageAdapter chatMessageAdapter, TextView textView, EllipsizeText ellipsizeText, MessageEntity messageEntity) {
        this.adapter = chatMessageAdapter;
        this.textView = textView;
        this.ellipsizeText = ellipsizeText;
        this.message = messageEntity;
    }

    /**
     * Swaps to the full TextView; the ellipsized view is GONE, so it stops taking layout space.
     */
    @Override
    public void expandText() {
        this.textView.setVisibility(View.VISIBLE);
        this.ellipsizeText.setVisibility(View.GONE);
        // The key is the thread id followed by the message id, so thread 3 and message 120 give
        // "3120", mapped to "".
        ChatActivity.colorMap.put("" + this.message.getThreadId() + this.message.getMessageId(), "");
    }
}
