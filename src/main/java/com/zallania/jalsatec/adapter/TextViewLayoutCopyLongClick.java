/*
 * Long-click listener for a text message row: on each long click it reads the text view's current
 * text and passes it, with the stored layout, message and position, to the adapter's menu.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.jalsatec.entity.MessageEntity;

/** Snapshot then copy. */
class TextViewLayoutCopyLongClick implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    private final TextView textView;
    private final LinearLayout layout;
    private final MessageEntity message;
    private final int position;

    TextViewLayoutCopyLongClick(ChatMessageAdapter adapter, TextView textView, LinearLayout layout, MessageEntity message, int position) {
        this.adapter = adapter;
        this.textView = textView;
        this.layout = layout;
        this.message = message;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        // The text is taken at click time, so the menu sees whatever the view shows then.
        String text = textView.getText().toString();
        if (text == null) { text = ""; }
        // The stored layout is passed rather than the view that received the click.
        adapter.showLongClickMenu(layout, message, position, text);
        // Returning false leaves the event unconsumed, so default long-click handling can still
        // run.
        return false;
    }
}
