/*
 * Toggles a message in the adapter's checked-message map on each tap, swaps the checkbox icon to
 * match, and reports the new count to the adapter's check listener. Before any of this, it sends
 * the hosting screen its keyboard-state signal.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.ImageView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

class CheckBoxClick implements View.OnClickListener {

    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;
    /**
     * This is the icon view that is updated in place on each toggle.
     */
    final ImageView checkBox;

    CheckBoxClick(ChatMessageAdapter outer, MessageEntity entity, ImageView view) {
        adapter = outer;
        messageEntity = entity;
        checkBox = view;
    }

    @Override
    public void onClick(View v) {
        if (ChatMessageAdapter.getContext(adapter) instanceof ChatActivity) {
            if (!ChatActivity.softInputShown && ChatActivity.messageHandler != null)
                ChatActivity.messageHandler.sendEmptyMessage(71);
        } else if (ChatMessageAdapter.getContext(adapter) instanceof ReportChatActivity) {
            if (!ReportChatActivity.isKeyboardHidden && ReportChatActivity.uiHandler != null) {
                ReportChatActivity.uiHandler.sendEmptyMessage(18);
            }
        }
        // Entries are keyed by thread id as a string, so two messages sharing a thread id share
        // one entry. Example: with an empty map, a tap puts the entry and reports 1; tapping again
        // removes it and reports 0.
        if (ChatMessageAdapter.getCheckedMessages(adapter).get("" + messageEntity.getThreadId()) == null) {
            ChatMessageAdapter.getCheckedMessages(adapter).put("" + messageEntity.getThreadId(), messageEntity);
            checkBox.setImageResource(R.mipmap.iv_checked);
        } else {
            ChatMessageAdapter.getCheckedMessages(adapter).remove("" + messageEntity.getThreadId());
            checkBox.setImageResource(R.mipmap.iv_no_checked);
        }
        // The reported count is the map size after the toggle; with no listener, only the map and
        // icon change.
        if (ChatMessageAdapter.getCheckListener(adapter) != null) {
            ChatMessageAdapter.getCheckListener(adapter).onCheckedCountChanged(ChatMessageAdapter.getCheckedMessages(adapter).size());
        }
    }
}
