/*
 * Opens the adapter's long-press menu anchored on the pressed view itself, with an empty content
 * string for this message and position.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

class MessageLongClickListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final com.zallania.jalsatec.entity.MessageEntity entity;
    final int position;

    MessageLongClickListener(ChatMessageAdapter adapter, com.zallania.jalsatec.entity.MessageEntity entity, int position) {
        this.adapter = adapter;
        this.entity = entity;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        adapter.showLongClickMenu(view, entity, position, "");
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
