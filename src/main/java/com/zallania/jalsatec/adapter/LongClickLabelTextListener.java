/*
 * Opens the adapter's long-press menu at the pressed view, using a captured TextView's current
 * text as the menu text.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.TextView;

import com.zallania.jalsatec.entity.MessageEntity;

class LongClickLabelTextListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity message;
    final int position;
    final TextView textView;

    LongClickLabelTextListener(ChatMessageAdapter chatMessageAdapter, MessageEntity messageEntity, int position, TextView textView) {
        this.adapter = chatMessageAdapter;
        this.message = messageEntity;
        this.position = position;
        this.textView = textView;
    }

    @Override
    public boolean onLongClick(View view) {
        // The text is read when the press happens, so later changes to the TextView are included.
        this.adapter.showLongClickMenu(view, this.message, this.position, this.textView.getText().toString());
        // False leaves the long click unconsumed for Android.
        return false;
    }
}
