/*
 * Long-click listener holding a bubble, message and position; each long click opens the adapter's
 * menu for them with an empty copy text.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.entity.MessageEntity;

/** Same as BubblePlainLongClick. */
class BubblePlainLongClickAlt implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    private final BubbleLayout layout;
    private final MessageEntity message;
    private final int position;

    BubblePlainLongClickAlt(ChatMessageAdapter adapter, BubbleLayout layout, MessageEntity message, int position) {
        this.adapter = adapter;
        this.layout = layout;
        this.message = message;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View sender) {
        // The stored bubble is passed rather than the clicked view.
        adapter.showLongClickMenu(layout, message, position, "");
        // The event is reported as not consumed, so default long-click handling can follow.
        return false;
    }
}
