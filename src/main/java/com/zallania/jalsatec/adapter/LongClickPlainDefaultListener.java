/*
 * Passes a long press to the adapter's menu for one message and position, anchored at the pressed
 * view, with "" as the text.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.entity.MessageEntity;

class LongClickPlainDefaultListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity message;
    final int position;

    LongClickPlainDefaultListener(ChatMessageAdapter chatMessageAdapter, MessageEntity messageEntity, int position) {
        this.adapter = chatMessageAdapter;
        this.message = messageEntity;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // No view text is read, so the menu receives an empty string.
        this.adapter.showLongClickMenu(view, this.message, this.position, "");
        // False leaves the long click unconsumed.
        return false;
    }
}
