/*
 * Flips a message's membership in the adapter's checked-messages map on each tap and updates the
 * icon to match. Before that it sends code 71 to ChatActivity or code 18 to ReportChatActivity,
 * depending on the adapter's context and the soft-input flags. Afterwards the selection listener,
 * if present, receives the map's new size.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.ImageView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

class ToggleSelectRepeatClickListener implements View.OnClickListener {
    private final MessageEntity entity;
    private final ImageView checkIcon;
    final ChatMessageAdapter adapter;

    ToggleSelectRepeatClickListener(ChatMessageAdapter adapter, MessageEntity entity, ImageView checkIcon) {
        this.adapter = adapter;
        this.entity = entity;
        this.checkIcon = checkIcon;
    }

    @Override
    public void onClick(View v) {
        if (ChatMessageAdapter.getContext(this.adapter) instanceof ChatActivity) {
            if (!ChatActivity.softInputShown && ChatActivity.messageHandler != null) {
                ChatActivity.messageHandler.sendEmptyMessage(71);
            }
        } else if (ChatMessageAdapter.getContext(this.adapter) instanceof ReportChatActivity) {
            if (!ReportChatActivity.isKeyboardHidden) {
                if (ReportChatActivity.uiHandler != null) {
                    ReportChatActivity.uiHandler.sendEmptyMessage(18);
                }
            }
        }
        //选择或者取消选择messageEntity
        if (ChatMessageAdapter.getCheckedMessages(this.adapter).get(this.entity.getThreadId() + "") == null) {
            // The stored entry is keyed by getThreadId() as text, so one thread id can hold only
            // one entity. Example: an empty map gets "12" added and the count 1 reported; the next
            // tap removes it and reports 0.
            ChatMessageAdapter.getCheckedMessages(this.adapter).put(this.entity.getThreadId() + "", entity);
            this.checkIcon.setImageResource(R.mipmap.iv_checked);
        } else {
            ChatMessageAdapter.getCheckedMessages(this.adapter).remove(this.entity.getThreadId() + "");
            this.checkIcon.setImageResource(R.mipmap.iv_no_checked);
        }
        if (ChatMessageAdapter.getSelectionListener(this.adapter) != null) {
            ChatMessageAdapter.getSelectionListener(this.adapter).onCheckedCountChanged(ChatMessageAdapter.getCheckedMessages(this.adapter).size());
        }
    }
}
