/*
 * Opens the adapter's long-press menu anchored on the layout. It passes the text currently shown
 * in the TextView rather than a field of the entity.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class TextViewLongClickListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final TextView textView;
    final LinearLayout layout;
    final com.zallania.jalsatec.entity.MessageEntity entity;
    final int position;

    TextViewLongClickListener(ChatMessageAdapter adapter, TextView textView, LinearLayout layout, com.zallania.jalsatec.entity.MessageEntity entity, int position) {
        this.adapter = adapter;
        this.textView = textView;
        this.layout = layout;
        this.entity = entity;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // The menu receives exactly what the TextView displays, so any formatting applied while
        // binding the row is included.
        String messageContent = textView.getText().toString();
        if (messageContent == null) {
            messageContent = "";
        }
        adapter.showLongClickMenu(layout, entity, position, messageContent);
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
