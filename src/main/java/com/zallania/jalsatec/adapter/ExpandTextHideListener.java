/*
 * Swaps a collapsed EllipsizeText for its full TextView when EllipsizeText reports an expand. It
 * then records the message in ChatActivity's static colorMap, which the other expand listeners in
 * this package also write to.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.TextView;

import com.zallania.jalsatec.MyView.EllipsizeText;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

class ExpandTextHideListener implements EllipsizeText.ExpandListener {
    final ChatMessageAdapter adapter;
    final EllipsizeText ellipsizeText;
    final MessageEntity message;
    final TextView textView;

    /**
     * Keeps the two views to swap and the message whose ids build the colorMap key.
     */
    ExpandTextHideListener(ChatMessageAdapter chatMessageAdapter, TextView textView, EllipsizeText ellipsizeText, MessageEntity messageEntity) {
        this.adapter = chatMessageAdapter;
        this.textView = textView;
        this.ellipsizeText = ellipsizeText;
        this.message = messageEntity;
    }

    /**
     * Shows the full TextView and removes the ellipsized view from layout (GONE, not INVISIBLE).
     */
    @Override
    public void expandText() {
        this.textView.setVisibility(View.VISIBLE);
        this.ellipsizeText.setVisibility(View.GONE);
        // The key joins the thread id and then the message id as text, so thread 7 and message 42
        // give "742". The value stored is an empty string.
        ChatActivity.colorMap.put("" + this.message.getThreadId() + this.message.getMessageId(), "");
    }
}
