/*
 * Long-click listener bound to one bubble, message and list position; each long click passes these
 * to the adapter's menu, with no text to copy.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.entity.MessageEntity;

/** Bubble long click → showLongClickMenu. */
class BubblePlainLongClick implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    private final BubbleLayout layout;
    private final MessageEntity message;
    private final int position;

    BubblePlainLongClick(ChatMessageAdapter adapter, BubbleLayout layout, MessageEntity message, int position) {
        this.adapter = adapter;
        this.layout = layout;
        this.message = message;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View sender) {
        // The stored bubble is passed, not the view that received the click.
        adapter.showLongClickMenu(layout, message, position, "");
        // False marks the event as not consumed, so Android can continue its own long-click
        // handling.
        return false;
    }
}
