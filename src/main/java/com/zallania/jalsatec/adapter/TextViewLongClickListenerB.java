/*
 * On a long press, reads the captured TextView's text and calls the chat adapter's
 * showLongClickMenu with the pressed view, the captured message, its position and that text.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.TextView;

import com.zallania.jalsatec.entity.MessageEntity;

class TextViewLongClickListenerB implements OnLongClickListener {
    final ChatMessageAdapter adapter;
    final TextView textView;
    final MessageEntity messageEntity;
    final int position;

    TextViewLongClickListenerB(final ChatMessageAdapter chatMessageAdapter, final TextView textView, final MessageEntity messageEntity, final int n) {
        this.adapter = chatMessageAdapter;
        this.textView = textView;
        this.messageEntity = messageEntity;
        this.position = n;
    }

    @Override
    public boolean onLongClick(final View view) {
        // Text comes from the TextView at press time, and null is replaced with an empty string so
        // the menu always receives a string.
        String charSequence = this.textView.getText().toString();
        if (charSequence == null) {
            charSequence = "";
        }
        this.adapter.showLongClickMenu(view, this.messageEntity, this.position, charSequence);
        return false;
    }
}
