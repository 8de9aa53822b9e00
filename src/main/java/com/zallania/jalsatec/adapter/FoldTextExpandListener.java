/*
 * Handles EllipsizeText's expand callback by putting the same view into fold mode with
 * setIsFold(true), without swapping views. It then marks the message in ChatActivity's static
 * colorMap.
 */
package com.zallania.jalsatec.adapter;

import com.zallania.jalsatec.MyView.EllipsizeText;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

class FoldTextExpandListener implements EllipsizeText.ExpandListener {
    final ChatMessageAdapter adapter;
    final EllipsizeText ellipsizeText;
    final MessageEntity message;

    FoldTextExpandListener(ChatMessageAdapter chatMessageAdapter, EllipsizeText ellipsizeText, MessageEntity messageEntity) {
        this.adapter = chatMessageAdapter;
        this.ellipsizeText = ellipsizeText;
        this.message = messageEntity;
    }

    @Override
    public void expandText() {
        this.ellipsizeText.setIsFold(true);
        // Uses the same key scheme as the other expand listeners: thread 5 and message 9 give
        // "59", stored with an empty value.
        ChatActivity.colorMap.put("" + this.message.getThreadId() + this.message.getMessageId(), "");
    }
}
