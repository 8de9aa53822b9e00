/*
 * Long-click listener that picks the copy text by message type and opens the adapter's menu for
 * the stored bubble, message and position. Type 20 takes the text from the thumbnail bytes; any
 * other type takes the message content.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.entity.MessageEntity;

/** Typed bubble long click → showLongClickMenu. */
class TypedBubbleLongClick implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    /**
     * Type code that selects the text source; 20 is the only value handled separately.
     */
    private final int type;
    private final MessageEntity message;
    private final BubbleLayout layout;
    private final int position;

    TypedBubbleLongClick(ChatMessageAdapter adapter, int type, MessageEntity message, BubbleLayout layout, int position) {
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
                // Decoded with the platform default charset and trimmed: bytes for "  hi\n" give
                // "hi"; null bytes leave the empty string.
                copyText = new String(this.message.getThumbBytes()).trim();
            }
        } else if (this.message.getMessageContent() != null) {
            copyText = this.message.getMessageContent();
        }
        if (copyText == null) {
            copyText = "";
        }
        adapter.showLongClickMenu(layout, message, position, copyText);
        // The click is left unconsumed, so Android can continue its default handling.
        return false;
    }
}
