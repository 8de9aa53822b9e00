/*
 * Long-click listener that opens the adapter's menu for the view that was clicked, with the stored
 * message and position and no copy text.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.entity.MessageEntity;

/** Plain long click → showLongClickMenu. */
class ViewPlainLongClick implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    private final MessageEntity message;
    private final int position;

    ViewPlainLongClick(ChatMessageAdapter adapter, MessageEntity message, int position) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View sender) {
        // The sender is used as the menu's view, so one listener instance serves only the message
        // it was built with.
        adapter.showLongClickMenu(sender, message, position, "");
        // Returning false lets Android continue its own long-click handling.
        return false;
    }
}
