/*
 * Opens the adapter's long-press menu for one message, anchored at the captured BubbleLayout
 * rather than the view that was pressed. It passes an empty string as the text.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.entity.MessageEntity;

class LongClickBubbleBlankListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final BubbleLayout bubbleLayout;
    final MessageEntity message;
    final int position;

    LongClickBubbleBlankListener(ChatMessageAdapter chatMessageAdapter, BubbleLayout bubbleLayout, MessageEntity messageEntity, int position) {
        this.adapter = chatMessageAdapter;
        this.bubbleLayout = bubbleLayout;
        this.message = messageEntity;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // The anchor is the bubble given at construction, so the menu lines up with the bubble
        // even when a child view took the press.
        this.adapter.showLongClickMenu(this.bubbleLayout, this.message, this.position, "");
        // False leaves the long click unconsumed for Android.
        return false;
    }
}
