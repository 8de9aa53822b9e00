/*
 * Long-press handler that shows the adapter's menu for a message and position, anchored at a
 * captured BubbleLayout. No text is taken from any view; the text argument is "".
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.entity.MessageEntity;

class LongClickBubbleDefaultListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final BubbleLayout bubbleLayout;
    final MessageEntity message;
    final int position;

    LongClickBubbleDefaultListener(ChatMessageAdapter chatMessageAdapter, BubbleLayout bubbleLayout, MessageEntity messageEntity, int position) {
        this.adapter = chatMessageAdapter;
        this.bubbleLayout = bubbleLayout;
        this.message = messageEntity;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // The view argument is ignored; the menu is anchored at the bubble captured at bind time.
        this.adapter.showLongClickMenu(this.bubbleLayout, this.message, this.position, "");
        // Returning false reports the long click as not consumed.
        return false;
    }
}
