/*
 * Opens the adapter's long-press menu at the pressed view for one message and position, passing ""
 * as the text.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.entity.MessageEntity;

class LongClickDefaultListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity message;
    final int position;

    LongClickDefaultListener(ChatMessageAdapter chatMessageAdapter, MessageEntity messageEntity, int position) {
        this.adapter = chatMessageAdapter;
        this.message = messageEntity;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // No text source is captured, so the menu always receives an empty string.
        this.adapter.showLongClickMenu(view, this.message, this.position, "");
        // False leaves the long click unconsumed.
        return false;
    }
}
