/*
 * Long-click listener for a message row: each long click reads the text view's current content and
 * opens the adapter's menu for the stored layout, message and position with that text.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.jalsatec.entity.MessageEntity;

/** Snapshot then copy. */
class TextViewLayoutCopyLongClickAlt implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    private final TextView textView;
    private final LinearLayout layout;
    private final MessageEntity message;
    private final int position;

    TextViewLayoutCopyLongClickAlt(ChatMessageAdapter adapter, TextView textView, LinearLayout layout, MessageEntity message, int position) {
        this.adapter = adapter;
        this.textView = textView;
        this.layout = layout;
        this.message = message;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        // The content is fetched when the click happens, so later edits to the view are included.
        String text = textView.getText().toString();
        if (text == null) { text = ""; }
        // The menu gets the stored layout, not the clicked view v.
        adapter.showLongClickMenu(layout, message, position, text);
        // The click is reported as not consumed, so Android may continue its own handling.
        return false;
    }
}
