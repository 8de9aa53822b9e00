/*
 * Expand callback for a folding text view in the chat list: it sets the view's fold flag and
 * records the message in a static map that the chat screen holds.
 */
package com.zallania.jalsatec.adapter;

import com.zallania.jalsatec.MyView.EllipsizeText;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

/** Expand + remember the expanded message in ChatActivity.colorMap. */
class EllipsizeExpandHandler implements EllipsizeText.ExpandListener {
    private final ChatMessageAdapter adapter;
    private final EllipsizeText text;
    private final MessageEntity message;

    EllipsizeExpandHandler(ChatMessageAdapter adapter, EllipsizeText text, MessageEntity message) {
        this.adapter = adapter;
        this.text = text;
        this.message = message;
    }

    @Override
    public void expandText() {
        // The flag is set on the stored view, not on any view passed in by the caller.
        text.setIsFold(true);
        // The key is the thread id followed by the message id as text, so thread 12 and message
        // 345 give "12345"; the stored value is an empty string.
        ChatActivity.colorMap.put("" + message.getThreadId() + message.getMessageId(), "");
    }
}
