/*
 * Starts the alert details screen for an alert message. It passes the alert id, a fixed
 * alert_state of 2 and the message's group id as extras.
 */
package com.zallania.jalsatec.adapter;

import android.content.Intent;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.AlertDetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

import org.json.JSONException;
import org.json.JSONObject;

class OpenAlertDetailsClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity entity;

    OpenAlertDetailsClickListener(ChatMessageAdapter adapter, MessageEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.getContext(), AlertDetailsActivity.class);
        // Create time is the fallback id. A non-null, non-empty reply info JSON overrides it: for
        // example {"alert_id":42} yields 42, while malformed JSON or a missing key keeps the
        // create time.
        long alert_id = entity.getCreateTime();
        try {
            if (entity.getReplyInfo() != null) {
                if (!entity.getReplyInfo().equals("")) {
                    JSONObject object = new JSONObject(entity.getReplyInfo());
                    alert_id = object.getLong("alert_id");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("alert_id", alert_id);
        intent.putExtra("alert_state", 2);
        intent.putExtra("group_id", entity.getGroupId());
        // This static flag is raised before the launch, and this click never clears it.
        ChatActivity.checkInPending = true;
        adapter.getContext().startActivity(intent);
    }
}
