/*
 * Opens the adapter's long-press menu for a message bubble. The menu is anchored on the bubble
 * layout, and the message's file name is passed as the menu content.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;

class BubbleLongClickListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final com.zallania.jalsatec.entity.MessageEntity entity;
    final BubbleLayout layout;
    final int position;

    BubbleLongClickListener(ChatMessageAdapter adapter, com.zallania.jalsatec.entity.MessageEntity entity, BubbleLayout layout, int position) {
        this.adapter = adapter;
        this.entity = entity;
        this.layout = layout;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        String messageContent = entity.getFileName();
        // A missing file name becomes an empty string, so showLongClickMenu never receives null
        // content.
        if (messageContent == null) {
            messageContent = "";
        }
        adapter.showLongClickMenu(layout, entity, position, messageContent);
        // Returning false leaves the long press unconsumed, so the view may still carry on with
        // its usual handling after the menu is requested.
        return false;
    }
}
