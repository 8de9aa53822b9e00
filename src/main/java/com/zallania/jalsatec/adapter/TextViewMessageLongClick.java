/*
 * Long-click listener that shows the adapter's menu for the clicked view, the stored message and
 * position, using the text view's current text as the copy text.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.TextView;

import com.zallania.jalsatec.entity.MessageEntity;

/** Snapshot textView text, then show long click menu. */
class TextViewMessageLongClick implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    private final MessageEntity message;
    private final int position;
    private final TextView textView;

    TextViewMessageLongClick(ChatMessageAdapter adapter, MessageEntity message, int position, TextView textView) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
        this.textView = textView;
    }

    @Override
    public boolean onLongClick(View v) {
        // Unlike the layout variants, the clicked view v is passed to the menu, and the text is
        // read at click time.
        adapter.showLongClickMenu(v, message, position, textView.getText().toString());
        // Returning false lets default long-click handling continue.
        return false;
    }
}
