/*
 * Long-press handler that reads a captured TextView's text when the press happens. It opens the
 * adapter's menu at the pressed view with that text, the message and its position.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.TextView;

import com.zallania.jalsatec.entity.MessageEntity;

class LongClickBubbleLabelListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity message;
    final int position;
    final TextView textView;

    LongClickBubbleLabelListener(ChatMessageAdapter chatMessageAdapter, MessageEntity messageEntity, int position, TextView textView) {
        this.adapter = chatMessageAdapter;
        this.message = messageEntity;
        this.position = position;
        this.textView = textView;
    }

    @Override
    public boolean onLongClick(View view) {
        // The text is read at press time, so any edits made to the TextView after binding are
        // included.
        this.adapter.showLongClickMenu(view, this.message, this.position, this.textView.getText().toString());
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
