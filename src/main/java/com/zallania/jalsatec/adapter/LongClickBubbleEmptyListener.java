/*
 * Routes a long press to the adapter's menu for a single message, using a BubbleLayout captured at
 * construction as the anchor and an empty string as the text.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.entity.MessageEntity;

class LongClickBubbleEmptyListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final BubbleLayout bubbleLayout;
    final MessageEntity message;
    final int position;

    LongClickBubbleEmptyListener(ChatMessageAdapter chatMessageAdapter, BubbleLayout bubbleLayout, MessageEntity messageEntity, int position) {
        this.adapter = chatMessageAdapter;
        this.bubbleLayout = bubbleLayout;
        this.message = messageEntity;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // The anchor is the bubble field, not the pressed view, so a press on any view with this
        // listener places the menu at the same bubble.
        this.adapter.showLongClickMenu(this.bubbleLayout, this.message, this.position, "");
        // Not consuming the event leaves Android free to handle the long click further.
        return false;
    }
}
