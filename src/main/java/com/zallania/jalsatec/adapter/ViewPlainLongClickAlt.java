/*
 * Long-click listener that shows the adapter's menu for the clicked view together with the stored
 * message and position, passing an empty copy text.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.entity.MessageEntity;

/** Same shape as ViewPlainLongClick. */
class ViewPlainLongClickAlt implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    private final MessageEntity message;
    private final int position;

    ViewPlainLongClickAlt(ChatMessageAdapter adapter, MessageEntity message, int position) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View sender) {
        // The clicked view is passed through, while message and position come from construction.
        adapter.showLongClickMenu(sender, message, position, "");
        // The long click is reported as not consumed, so default handling may follow.
        return false;
    }
}
