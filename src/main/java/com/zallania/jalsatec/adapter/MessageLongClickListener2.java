/*
 * Long-press handler that hands the pressed view, the captured message entity and its position to
 * the chat adapter's showLongClickMenu, with an empty string as the text argument.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.view.View.OnLongClickListener;

import com.zallania.jalsatec.entity.MessageEntity;

class MessageLongClickListener2 implements OnLongClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;
    final int position;

    MessageLongClickListener2(final ChatMessageAdapter chatMessageAdapter, final MessageEntity messageEntity, final int n) {
        this.adapter = chatMessageAdapter;
        this.messageEntity = messageEntity;
        this.position = n;
    }

    @Override
    public boolean onLongClick(final View view) {
        this.adapter.showLongClickMenu(view, this.messageEntity, this.position, "");
        // False marks the long press as not consumed.
        return false;
    }
}
