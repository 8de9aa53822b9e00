/*
 * Forwards a tap on a check-in bubble to ChatActivity's static messageHandler as message 107, with
 * the CheckInEntity stored under "checkInMessageEntity". If that handler is null, the tap does
 * nothing.
 */
package com.zallania.jalsatec.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import model.CheckInEntity;

class CheckInBubbleClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final CheckInEntity checkInEntity;

    CheckInBubbleClickListener(ChatMessageAdapter adapter, CheckInEntity checkInEntity) {
        this.adapter = adapter;
        this.checkInEntity = checkInEntity;
    }

    @Override
    public void onClick(View v) {
        Message msg = new Message();
        msg.what = 107;
        msg.getData().putSerializable("checkInMessageEntity", checkInEntity);
        // The static handler is read once into a local, so the null check and the send use the
        // same instance.
        Handler handler = ChatActivity.messageHandler;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
