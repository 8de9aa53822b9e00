/*
 * Long-click listener for a chat bubble: it asks the adapter to show its long-click menu for the
 * stored bubble, message and list position, with an empty copy text.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.entity.MessageEntity;

/** Bubble long click → showLongClickMenu; errors are ignored. */
class BubbleCopyTryLongClick implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    private final MessageEntity message;
    private final BubbleLayout layout;
    private final int position;

    BubbleCopyTryLongClick(ChatMessageAdapter adapter, MessageEntity message, BubbleLayout layout, int position) {
        this.adapter = adapter;
        this.message = message;
        this.layout = layout;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View sender) {
        try {
            // The value read here is discarded, so only a thrown exception changes the outcome; if
            // it throws, the menu is skipped.
            message.getAlertName();
            adapter.showLongClickMenu(layout, message, position, "");
        } catch (Exception e) {}
        // Returning false leaves the long click unconsumed, so the view's default long-click
        // handling can still run.
        return false;
    }
}
