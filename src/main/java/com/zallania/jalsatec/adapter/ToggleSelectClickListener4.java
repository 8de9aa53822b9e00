/*
 * Switches a chat message's selection in the adapter's shared map, keyed by its thread id as a
 * string, and changes the row's check icon to match. After posting the same host-dependent empty
 * message as the other row listeners, it tells the selection listener the new count, if a listener
 * is set.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.ImageView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

class ToggleSelectClickListener4 implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity entity;
    final ImageView checkIcon;

    ToggleSelectClickListener4(ChatMessageAdapter adapter, MessageEntity entity, ImageView icon) {
        this.adapter = adapter;
        this.entity = entity;
        this.checkIcon = icon;
    }

    @Override
    public void onClick(View v) {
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

        // No entry means the message was not selected, so it is stored. For example, thread id 9
        // goes under "9" and the count moves from 1 to 2; the next click removes it. One key
        // serves all messages with that thread id.
        if (adapter.getSelectedMessages().get("" + entity.getThreadId()) == null) {
            adapter.getSelectedMessages().put("" + entity.getThreadId(), entity);
            checkIcon.setImageResource(R.mipmap.iv_checked);
        } else {
            adapter.getSelectedMessages().remove("" + entity.getThreadId());
            checkIcon.setImageResource(R.mipmap.iv_no_checked);
        }

        // The reported count is read after the toggle, so it matches the icon just set.
        if (adapter.getSelectionListener() != null) {
            adapter.getSelectionListener().onCheckedCountChanged(adapter.getSelectedMessages().size());
        }
    }
}
