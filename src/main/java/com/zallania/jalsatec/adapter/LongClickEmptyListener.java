/*
 * Routes a long press to the adapter's menu anchored at the pressed view, with the stored message,
 * its position and an empty text argument.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.entity.MessageEntity;

class LongClickEmptyListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity message;
    final int position;

    LongClickEmptyListener(ChatMessageAdapter chatMessageAdapter, MessageEntity messageEntity, int position) {
        this.adapter = chatMessageAdapter;
        this.message = messageEntity;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // The position is the one captured at bind time, not looked up again on press.
        this.adapter.showLongClickMenu(view, this.message, this.position, "");
        // Returning false reports the long click as not consumed.
        return false;
    }
}
