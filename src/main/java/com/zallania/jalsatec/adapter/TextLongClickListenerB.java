/*
 * On a long press, passes the pressed view, the captured message entity and position, and the
 * captured TextView's current text to the chat adapter's showLongClickMenu.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.TextView;

import com.zallania.jalsatec.entity.MessageEntity;

class TextLongClickListenerB implements OnLongClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;
    final int position;
    final TextView textView;

    TextLongClickListenerB(final ChatMessageAdapter chatMessageAdapter, final MessageEntity messageEntity, final int n, final TextView textView) {
        this.adapter = chatMessageAdapter;
        this.messageEntity = messageEntity;
        this.position = n;
        this.textView = textView;
    }

    @Override
    public boolean onLongClick(final View view) {
        // Reading the text here gives the menu the TextView's contents as they are when pressed.
        this.adapter.showLongClickMenu(view, this.messageEntity, this.position, this.textView.getText().toString());
        return false;
    }
}
