/*
 * Long-click listener that hands the clicked view, the stored message and position, and an empty
 * copy text to the adapter's menu.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.entity.MessageEntity;

/** Same shape as ViewPlainLongClick. */
class ViewPlainLongClickBis implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    private final MessageEntity message;
    private final int position;

    ViewPlainLongClickBis(ChatMessageAdapter adapter, MessageEntity message, int position) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View sender) {
        // Message and position are fixed at construction; only the view comes from the click
        // itself.
        adapter.showLongClickMenu(sender, message, position, "");
        // Returning false leaves the event open to Android's default long-click handling.
        return false;
    }
}
