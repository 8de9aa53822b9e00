/*
 * Passes a tap on to the adapter's selectItem with the position and message fixed at construction
 * time; it keeps no state of its own.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.entity.MessageEntity;

class PositionClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;

    final int position;
    final MessageEntity message;

    PositionClickListener(ChatMessageAdapter ChatMessageAdapter,
                          int position, MessageEntity message) {
        this.adapter=ChatMessageAdapter;
        this.position = position;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        adapter.selectItem(position, message);
    }
}
