/*
 * Long-click listener holding a bubble, message and position; each long click shows the adapter's
 * menu for that message with no copy text.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.entity.MessageEntity;

/** Same as BubblePlainLongClick. */
class BubblePlainLongClickBis implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    private final BubbleLayout layout;
    private final MessageEntity message;
    private final int position;

    BubblePlainLongClickBis(ChatMessageAdapter adapter, BubbleLayout layout, MessageEntity message, int position) {
        this.adapter = adapter;
        this.layout = layout;
        this.message = message;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View sender) {
        // The menu receives the stored bubble, not the view passed in.
        adapter.showLongClickMenu(layout, message, position, "");
        // Returning false lets Android go on with its default handling after the menu call.
        return false;
    }
}
