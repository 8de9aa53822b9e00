/*
 * Opens the drill alert description screen for a chat message, passing its alert id as "alert_id"
 * and raising ChatActivity's static starting flag first.
 */
package com.zallania.jalsatec.adapter;

import android.content.Intent;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DrillAlertDescriptionActivity;
import com.zallania.jalsatec.entity.MessageEntity;

class DrillDescriptionClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;

    DrillDescriptionClickListener(ChatMessageAdapter adapter, MessageEntity messageEntity) {
        this.adapter = adapter;
        this.messageEntity = messageEntity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(ChatMessageAdapter.getContext(adapter), DrillAlertDescriptionActivity.class);
        // The id comes straight from getAlertId(). Unlike the alert details listeners, no alert
        // JSON is read to override it.
        intent.putExtra("alert_id", messageEntity.getAlertId());
        // Set to true before startActivity is called.
        ChatActivity.isStartingActivity = true;
        ChatMessageAdapter.getContext(adapter).startActivity(intent);
    }
}
