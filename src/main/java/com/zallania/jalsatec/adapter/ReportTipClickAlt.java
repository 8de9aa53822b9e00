/*
 * Reacts to a tap on the tip only by sending the hosting screen a keyboard-state message, with no
 * other effect.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;

class ReportTipClickAlt implements View.OnClickListener {

    final ChatMessageAdapter adapter;

    ReportTipClickAlt(ChatMessageAdapter outer) {
        adapter = outer;
    }

    @Override
    public void onClick(View v) {
        // A chat screen host receives code 71 when soft input is not shown, and a report screen
        // host receives code 18 when its keyboard is not hidden. Other hosts are ignored.
        if (ChatMessageAdapter.getContext(adapter) instanceof ChatActivity) {
            if (!ChatActivity.softInputShown && ChatActivity.messageHandler != null)
                ChatActivity.messageHandler.sendEmptyMessage(71);
        } else if (ChatMessageAdapter.getContext(adapter) instanceof ReportChatActivity) {
            if (!ReportChatActivity.isKeyboardHidden && ReportChatActivity.uiHandler != null) {
                ReportChatActivity.uiHandler.sendEmptyMessage(18);
            }
        }
    }
}
