/*
 * Long-click listener that shows the adapter's menu for a message row, using the text view's
 * content at click time as the copy text together with the stored layout, message and position.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.jalsatec.entity.MessageEntity;

/** Layout long click, copy text from textView (returns false). */
class TextViewLayoutCopyLongClickBis implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    private final TextView textView;
    private final LinearLayout layout;
    private final MessageEntity message;
    private final int position;

    TextViewLayoutCopyLongClickBis(ChatMessageAdapter adapter, TextView textView, LinearLayout layout, MessageEntity message, int position) {
        this.adapter = adapter;
        this.textView = textView;
        this.layout = layout;
        this.message = message;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        // Reading the text here rather than in the constructor means the menu reflects the view's
        // current content.
        String text = textView.getText().toString();
        if (text == null) { text = ""; }
        // The stored layout is passed in place of the view that received the click.
        adapter.showLongClickMenu(layout, message, position, text);
        // Returning false leaves the long click open to default handling.
        return false;
    }
}
