/*
 * Opens the adapter's long-press menu on a text message, anchored on the given layout. The content
 * string depends on the message type.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.LinearLayout;

class TextContentLongClickListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final int type;
    final com.zallania.jalsatec.entity.MessageEntity entity;
    final LinearLayout layout;
    final int position;

    TextContentLongClickListener(ChatMessageAdapter adapter, int type, com.zallania.jalsatec.entity.MessageEntity entity, LinearLayout layout, int position) {
        this.adapter = adapter;
        this.type = type;
        this.entity = entity;
        this.layout = layout;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        String messageContent;
        // Type 20 takes its text from the thumbnail bytes, decoded with the platform default
        // charset and trimmed. Other types use the message content. A null source gives an empty
        // string in both cases.
        if (type == 20) {
            if (entity.getThumbBytes() != null) {
                messageContent = new String(entity.getThumbBytes()).trim();
            } else {
                messageContent = "";
            }
        } else {
            if (entity.getMessageContent() != null) {
                messageContent = entity.getMessageContent();
            } else {
                messageContent = "";
            }
        }
        if (messageContent == null) {
            messageContent = "";
        }
        adapter.showLongClickMenu(layout, entity, position, messageContent);
        // Returning false leaves the long press unconsumed, as in the other long-press listeners.
        return false;
    }
}
