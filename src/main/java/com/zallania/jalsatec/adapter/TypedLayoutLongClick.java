/*
 * Long-click listener for a LinearLayout row that picks the copy text by message type and shows
 * the adapter's menu for the stored layout, message and position. Type 20 reads the thumbnail
 * bytes; other types read the message content.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.zallania.jalsatec.entity.MessageEntity;

/** Typed LinearLayout long click → showLongClickMenu. */
class TypedLayoutLongClick implements View.OnLongClickListener {
    private final ChatMessageAdapter adapter;
    /**
     * Selects the text source; only type 20 takes the thumbnail-bytes path.
     */
    private final int type;
    private final MessageEntity message;
    private final LinearLayout layout;
    private final int position;

    TypedLayoutLongClick(ChatMessageAdapter adapter, int type, MessageEntity message, LinearLayout layout, int position) {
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
                // for " ok " give "ok".
                copyText = new String(this.message.getThumbBytes()).trim();
            }
        } else if (this.message.getMessageContent() != null) {
            copyText = this.message.getMessageContent();
        }
        if (copyText == null) {
            copyText = "";
        }
        // The stored layout is passed rather than the clicked view.
        adapter.showLongClickMenu(layout, message, position, copyText);
        // Returning false leaves the event unconsumed.
        return false;
    }
}
