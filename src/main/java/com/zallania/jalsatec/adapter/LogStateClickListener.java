/*
 * Logs the state code of the clicked chat message, then posts a fixed empty message to the static
 * handler of the hosting chat screen. Nothing is posted while that handler is null.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

import logging.Logger;

class LogStateClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity entity;

    LogStateClickListener(ChatMessageAdapter adapter, MessageEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        // The int cast makes the state code log as a number whatever its declared type.
        Logger.info("asmith", "messageEntity.getStateCode()=" + (int) entity.getStateCode());

        // The adapter's context type picks the branch. Any other host does nothing after the log
        // line.
        if (adapter.getContext() instanceof ChatActivity) {
            if (ChatActivity.softInputShown == false) {
                if (ChatActivity.messageHandler != null)
                    ChatActivity.messageHandler.sendEmptyMessage(71);
            }
        } else if (adapter.getContext() instanceof ReportChatActivity) {
            if (ReportChatActivity.isKeyboardHidden == false)
                if (ReportChatActivity.uiHandler != null)
                    ReportChatActivity.uiHandler.sendEmptyMessage(18);
        }
    }
}
