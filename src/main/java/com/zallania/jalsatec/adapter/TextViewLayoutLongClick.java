/*
 * Long-click listener for a message row: it reads the text view's current text at click time and
 * hands it, with the stored layout, message and position, to the adapter's menu.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.jalsatec.entity.MessageEntity;

/** Snapshot textView text, then long click → showLongClickMenu(layout, msg, pos, text). */
class TextViewLayoutLongClick implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    private final TextView textView;
    private final LinearLayout layout;
    private final MessageEntity message;
    private final int position;

    TextViewLayoutLongClick(ChatMessageAdapter adapter, TextView textView, LinearLayout layout, MessageEntity message, int position) {
        this.adapter = adapter;
        this.textView = textView;
        this.layout = layout;
        this.message = message;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        // The text is fetched on every click, so changes to the view after binding reach the menu.
        String text = textView.getText().toString();
        if (text == null) {
            text = "";
        }
        // The stored layout goes to the menu, not the clicked view v.
        adapter.showLongClickMenu(layout, message, position, text);
        // The event is left unconsumed, so Android's default long-click handling can follow.
        return false;
    }
}
