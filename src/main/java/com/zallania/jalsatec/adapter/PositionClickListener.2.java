package com.zallania.jalsatec.adapter;

import android.view.View;

/**
 * Passes the position captured when this listener was built, together with the message, to
 * selectItem.
 */
class PositionClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final int position;
    final com.zallania.jalsatec.entity.MessageEntity message;

    PositionClickListener(ChatMessageAdapter adapter, int position, com.zallania.jalsatec.entity.MessageEntity message) {
        this.adapter = adapter;
        this.position = position;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        adapter.selectItem(position, message);
    }
}
