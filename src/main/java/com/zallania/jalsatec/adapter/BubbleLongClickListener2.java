/*
 * Long-press handler for one chat message that calls the chat adapter's showLongClickMenu with the
 * captured bubble layout in place of the pressed view, plus the captured message entity, its
 * position and an empty text argument.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.view.View.OnLongClickListener;

import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.entity.MessageEntity;

class BubbleLongClickListener2 implements OnLongClickListener {
    final ChatMessageAdapter adapter;
    final BubbleLayout bubbleLayout;
    final MessageEntity messageEntity;
    final int position;

    BubbleLongClickListener2(final ChatMessageAdapter chatMessageAdapter, final BubbleLayout bubbleLayout, final MessageEntity messageEntity, final int n) {
        this.adapter = chatMessageAdapter;
        this.bubbleLayout = bubbleLayout;
        this.messageEntity = messageEntity;
        this.position = n;
    }

    @Override
    public boolean onLongClick(final View view) {
        this.adapter.showLongClickMenu(this.bubbleLayout, this.messageEntity, this.position, "");
        // Returning false reports the long press as not consumed by this listener.
        return false;
    }
}
