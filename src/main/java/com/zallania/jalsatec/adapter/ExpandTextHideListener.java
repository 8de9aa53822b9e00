package com.zallania.jalsatec.adapter;

import android.widget.TextView;

import com.zallania.jalsatec.MyView.EllipsizeText;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

class ExpandTextHideListener implements EllipsizeText.ExpandListener {
    final ChatMessageAdapter adapter;
    final EllipsizeText ellipsizeText;
    final MessageEntity message;
    final TextView textView;

    ExpandTextHideListener(ChatMessageAdapter chatMessageAdapter, TextView textView, EllipsizeText ellipsizeText, MessageEntity messageEntity) {
        this.adapter = chatMessageAdapter;
        this.textView = textView;
        this.ellipsizeText = ellipsizeText;
        this.message = messageEntity;
    }

    /**
     * Shows the full TextView (0 is VISIBLE) and removes the ellipsized view from layout (8 is
     * GONE).
     */
    @Override
    public void expandText() {
        this.textView.setVisibility(0);
        this.ellipsizeText.setVisibility(8);
        // The leading "" makes + join the ids as text: thread 7, message 42 gives "742".
        ChatActivity.colorMap.put("" + this.message.getThreadId() + this.message.getMessageId(), "");
    }
}
