/*
 * Passes a long press to the adapter's menu for one message and position. The menu is anchored at
 * a BubbleLayout captured at construction, with "" as the text.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.entity.MessageEntity;

class LongClickBubbleUnsetListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final BubbleLayout bubbleLayout;
    final MessageEntity message;
    final int position;

    LongClickBubbleUnsetListener(ChatMessageAdapter chatMessageAdapter, BubbleLayout bubbleLayout, MessageEntity messageEntity, int position) {
        this.adapter = chatMessageAdapter;
        this.bubbleLayout = bubbleLayout;
        this.message = messageEntity;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // The anchor is the stored bubble rather than the view argument, so the menu placement
        // does not depend on which child was pressed.
        this.adapter.showLongClickMenu(this.bubbleLayout, this.message, this.position, "");
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
