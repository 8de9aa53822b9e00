/*
 * Opens the adapter's long-press menu at the pressed view for the stored message and position,
 * with an empty text argument.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.entity.MessageEntity;

class LongClickPlainListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity message;
    final int position;

    LongClickPlainListener(ChatMessageAdapter chatMessageAdapter, MessageEntity messageEntity, int position) {
        this.adapter = chatMessageAdapter;
        this.message = messageEntity;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // The position is the one captured at bind time, and the text is always "".
        this.adapter.showLongClickMenu(view, this.message, this.position, "");
        // Returning false reports the long click as not consumed.
        return false;
    }
}
