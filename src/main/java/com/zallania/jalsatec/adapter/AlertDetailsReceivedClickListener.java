/*
 * Opens the alert details screen for a chat message and passes it the alert id, alert_state 1 and
 * the group id. The alert id starts as the message's notice id and is replaced by "alert_id" from
 * the message's alert JSON when that JSON is present and not empty.
 */
package com.zallania.jalsatec.adapter;

import android.content.Intent;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.AlertDetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

import org.json.JSONException;
import org.json.JSONObject;

class AlertDetailsReceivedClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;

    AlertDetailsReceivedClickListener(ChatMessageAdapter adapter, MessageEntity messageEntity) {
        this.adapter = adapter;
        this.messageEntity = messageEntity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(ChatMessageAdapter.getContext(adapter), AlertDetailsActivity.class);
        long alertId = messageEntity.getNoticeId();
        try {
            // If the JSON has no "alert_id" key or does not parse, the JSONException is caught and
            // the notice id is kept. For example, notice id 10 with {"alert_id":42} gives 42,
            // while {} gives 10.
            if (messageEntity.getAlertJson() != null && !messageEntity.getAlertJson().equals("")) {
                JSONObject jsonObject = new JSONObject(messageEntity.getAlertJson());
                alertId = jsonObject.getLong("alert_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("alert_id", alertId);
        // The sent-side listener passes 2 here.
        intent.putExtra("alert_state", 1);
        intent.putExtra("group_id", messageEntity.getGroupId());
        // The static flag is set before startActivity, so it is already true when the new screen
        // is requested.
        ChatActivity.isStartingActivity = true;
        ChatMessageAdapter.getContext(adapter).startActivity(intent);
    }
}
