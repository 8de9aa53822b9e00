/*
 * Chooses the text for the adapter's long-press menu from a stored type code and sends it with the
 * message and position. The menu is anchored at the captured LinearLayout. Depending on the type,
 * the text comes from the thumbnail bytes, the message content, one of two TextViews or the file
 * name, and is never null when passed on.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.jalsatec.entity.MessageEntity;

import logging.Logger;

class LongClickContentListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final TextView contentView;
    final LinearLayout layout;
    final MessageEntity message;
    final TextView secondaryView;
    /**
     * The type code is set at construction; each branch below checks it to pick the text source.
     */
    final int type;
    final int position;

    LongClickContentListener(ChatMessageAdapter adapter, int type, MessageEntity message, TextView contentView, TextView secondaryView, LinearLayout layout, int position) {
        this.adapter = adapter;
        this.type = type;
        this.message = message;
        this.contentView = contentView;
        this.secondaryView = secondaryView;
        this.layout = layout;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // Pick the text handed to the long-press menu by message type
        String fileName;
        int i = this.type;
        // Type 20 turns the thumbnail bytes into a String using the default charset and trims it;
        // type 19 takes the message content. A missing source yields "".
        if (i == 20 || i == 19) {
            if (this.type == 20) {
                fileName = this.message.getThumbBytes() != null ? new String(this.message.getThumbBytes()).trim() : "";
            } else if (this.message.getMessageContent() != null) {
                fileName = this.message.getMessageContent();
            } else {
                fileName = "";
            }
        } else if (i == 1 || i == 17 || i == 15) {
            Logger.log("zhangsan", "tv_msg_text_content=" + this.contentView.getText().toString());
            fileName = "" + this.contentView.getText().toString();
        } else if (i == 18) {
            fileName = this.secondaryView.getText().toString();
        } else if (i != 31) {
            fileName = this.message.getFileName();
        } else {
            fileName = "";
        }
        // A null from any branch, typically the file-name path, is replaced by "" so the menu
        // always gets a String.
        if (fileName == null) {
            fileName = "";
        }
        this.adapter.showLongClickMenu(this.layout, this.message, this.position, fileName);
        // Returning false reports the long click as unhandled.
        return false;
    }
}
