/*
 * Opens the adapter's long-press menu at the pressed view, with a captured TextView's current
 * text, the message and its position.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.TextView;

import com.zallania.jalsatec.entity.MessageEntity;

class LongClickTextListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity message;
    final int position;
    final TextView textView;

    LongClickTextListener(ChatMessageAdapter chatMessageAdapter, MessageEntity messageEntity, int position, TextView textView) {
        this.adapter = chatMessageAdapter;
        this.message = messageEntity;
        this.position = position;
        this.textView = textView;
    }

    @Override
    public boolean onLongClick(View view) {
        // The text is read at press time, so it includes any change made after binding.
        this.adapter.showLongClickMenu(view, this.message, this.position, this.textView.getText().toString());
        // False leaves the long click unconsumed.
        return false;
    }
}
