/*
 * Long-click listener that picks the copy text by message type and then shows the adapter's menu
 * for the stored bubble, message and position. When the type is 20 the text comes from the
 * message's thumbnail bytes; otherwise it is the message content.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.entity.MessageEntity;

/** Same behaviour as TypedBubbleLongClick. */
class TypedBubbleCopyLongClick implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    /**
     * Chooses where the copy text comes from; only the value 20 is treated differently.
     */
    private final int type;
    private final MessageEntity message;
    private final BubbleLayout layout;
    private final int position;

    TypedBubbleCopyLongClick(ChatMessageAdapter adapter, int type, MessageEntity message, BubbleLayout layout, int position) {
        this.adapter = adapter;
        this.type = type;
        this.message = message;
        this.layout = layout;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        String copyText = "";
        if (this.type == 20) {
            if (this.message.getThumbBytes() != null) {
                // The bytes are decoded with the platform default charset and trimmed, so bytes
                // for " hi " give "hi".
                copyText = new String(this.message.getThumbBytes()).trim();
            }
        } else if (this.message.getMessageContent() != null) {
            copyText = this.message.getMessageContent();
        }
        // Ensures the menu never receives a null copy text.
        if (copyText == null) {
            copyText = "";
        }
        adapter.showLongClickMenu(layout, message, position, copyText);
        // Returning false leaves the event unconsumed for default handling.
        return false;
    }
}
