/*
 * Long-press handler that anchors the adapter's menu at the pressed view. It passes the current
 * text of a separately captured TextView, with null replaced by "".
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.TextView;

import com.zallania.jalsatec.entity.MessageEntity;

class LongClickBubbleViewTextListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity message;
    final int position;
    final TextView textView;

    LongClickBubbleViewTextListener(ChatMessageAdapter chatMessageAdapter, TextView textView, MessageEntity messageEntity, int position) {
        this.adapter = chatMessageAdapter;
        this.textView = textView;
        this.message = messageEntity;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // The text comes from the stored TextView, not from the pressed view, and is read when the
        // press happens.
        String charSequence = this.textView.getText().toString();
        if (charSequence == null) {
            charSequence = "";
        }
        // Unlike the bubble variants, the anchor here is the view that received the long press.
        this.adapter.showLongClickMenu(view, this.message, this.position, charSequence);
        // False leaves the long click unconsumed.
        return false;
    }
}
