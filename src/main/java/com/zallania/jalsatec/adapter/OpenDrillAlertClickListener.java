/*
 * Starts the drill alert description screen for a message. It passes the message's create time as
 * the alert_id extra and raises ChatActivity's static checkInPending flag first.
 */
package com.zallania.jalsatec.adapter;

import android.content.Intent;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DrillAlertDescriptionActivity;
import com.zallania.jalsatec.entity.MessageEntity;

class OpenDrillAlertClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity entity;

    OpenDrillAlertClickListener(ChatMessageAdapter adapter, MessageEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.getContext(), DrillAlertDescriptionActivity.class);
        // Unlike the alert details click, no reply info is consulted here, so create time is
        // always the id.
        intent.putExtra("alert_id", entity.getCreateTime());
        ChatActivity.checkInPending = true;
        adapter.getContext().startActivity(intent);
    }
}
