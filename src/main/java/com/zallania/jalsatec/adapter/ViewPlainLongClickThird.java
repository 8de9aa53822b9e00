/*
 * Long-click listener that opens the adapter's menu for the clicked view, with the message and
 * position given at construction and no copy text.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.entity.MessageEntity;

/** Same shape as ViewPlainLongClick. */
class ViewPlainLongClickThird implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    private final MessageEntity message;
    private final int position;

    ViewPlainLongClickThird(ChatMessageAdapter adapter, MessageEntity message, int position) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View sender) {
        // The clicked view is passed directly, and the copy text is always empty.
        adapter.showLongClickMenu(sender, message, position, "");
        // False marks the long click as not consumed, so default handling can still run.
        return false;
    }
}
