/*
 * Opens the adapter's long-press menu at the pressed view, passing a captured TextView's current
 * text. A null text is replaced by "".
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.TextView;

import com.zallania.jalsatec.entity.MessageEntity;

class LongClickNullSafeTextListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity message;
    final int position;
    final TextView textView;

    LongClickNullSafeTextListener(ChatMessageAdapter chatMessageAdapter, TextView textView, MessageEntity messageEntity, int position) {
        this.adapter = chatMessageAdapter;
        this.textView = textView;
        this.message = messageEntity;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // The text is read on each press, so it matches what the TextView currently shows.
        String charSequence = this.textView.getText().toString();
        if (charSequence == null) {
            charSequence = "";
        }
        // The anchor is the view that received the press, not the TextView that supplied the text.
        this.adapter.showLongClickMenu(view, this.message, this.position, charSequence);
        // False leaves the long click unconsumed.
        return false;
    }
}
