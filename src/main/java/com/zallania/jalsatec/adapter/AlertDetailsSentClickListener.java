/*
 * Opens the alert details screen for a chat message and passes it the alert id, alert_state 2 and
 * the group id. Unlike the received-side listener, the starting id is the message's alert id, not
 * its notice id.
 */
package com.zallania.jalsatec.adapter;

import android.content.Intent;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.AlertDetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

import org.json.JSONException;
import org.json.JSONObject;

class AlertDetailsSentClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;

    AlertDetailsSentClickListener(ChatMessageAdapter adapter, MessageEntity messageEntity) {
        this.adapter = adapter;
        this.messageEntity = messageEntity;
    }

    @Override
    public void onClick(View view) {
        long alertId = messageEntity.getAlertId();
        try {
            // The alert JSON's "alert_id" wins when that JSON is present. A missing key or bad
            // JSON throws JSONException, which is caught, so getAlertId() stays in place.
            if (messageEntity.getAlertJson() != null && !messageEntity.getAlertJson().equals("")) {
                JSONObject jsonObject = new JSONObject(messageEntity.getAlertJson());
                alertId = jsonObject.getLong("alert_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(ChatMessageAdapter.getContext(adapter), AlertDetailsActivity.class);
        intent.putExtra("alert_id", alertId);
        intent.putExtra("alert_state", 2);
        intent.putExtra("group_id", messageEntity.getGroupId());
        // Set to true just before the launch, as the other alert details listener does.
        ChatActivity.isStartingActivity = true;
        ChatMessageAdapter.getContext(adapter).startActivity(intent);
    }
}
