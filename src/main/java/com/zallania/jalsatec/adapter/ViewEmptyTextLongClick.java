/*
 * Long-click listener that shows the adapter's menu for the clicked view, the stored message and
 * position, with an empty copy text.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.entity.MessageEntity;

/** Long click → showLongClickMenu(sender, message, pos, ""). */
class ViewEmptyTextLongClick implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    private final MessageEntity message;
    private final int position;

    ViewEmptyTextLongClick(ChatMessageAdapter adapter, MessageEntity message, int position) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View sender) {
        // The view that received the click is passed directly, not a stored layout.
        adapter.showLongClickMenu(sender, message, position, "");
        // The event stays unconsumed, so default long-click handling can still run.
        return false;
    }
}
