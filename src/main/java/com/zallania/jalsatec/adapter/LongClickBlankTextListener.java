/*
 * Opens the adapter's long-press menu for one message and list position. The menu is anchored at
 * the pressed view and receives an empty string as its text.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.entity.MessageEntity;

class LongClickBlankTextListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity message;
    final int position;

    LongClickBlankTextListener(ChatMessageAdapter chatMessageAdapter, MessageEntity messageEntity, int position) {
        this.adapter = chatMessageAdapter;
        this.message = messageEntity;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        this.adapter.showLongClickMenu(view, this.message, this.position, "");
        // Returning false leaves the long click unconsumed, so Android does not treat it as
        // handled here.
        return false;
    }
}
