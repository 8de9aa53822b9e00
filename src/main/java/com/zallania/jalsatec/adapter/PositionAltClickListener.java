/*
 * Forwards a tap to the adapter's selectItem with the list position and message captured when the
 * listener was built, so a later change in the list does not change them.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.entity.MessageEntity;

class PositionAltClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final int position;
    final MessageEntity message;

    PositionAltClickListener(ChatMessageAdapter chatMessageAdapter, int position, MessageEntity message) {
        this.adapter=chatMessageAdapter;
        this.position = position;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        adapter.selectItem(position, message);
    }
}
