/*
 * Long-click listener that passes the clicked view, the stored message and position, and the text
 * view's current text to the adapter's menu.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.TextView;

import com.zallania.jalsatec.entity.MessageEntity;

/** Same as TextViewMessageLongClick. */
class TextViewMessageLongClickAlt implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    private final MessageEntity message;
    private final int position;
    private final TextView textView;

    TextViewMessageLongClickAlt(ChatMessageAdapter adapter, MessageEntity message, int position, TextView textView) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
        this.textView = textView;
    }

    @Override
    public boolean onLongClick(View sender) {
        // The sender itself is handed to the menu, and the text is read when the click happens,
        // not at construction.
        adapter.showLongClickMenu(sender, message, position, textView.getText().toString());
        // False keeps the event unconsumed for Android's default handling.
        return false;
    }
}
