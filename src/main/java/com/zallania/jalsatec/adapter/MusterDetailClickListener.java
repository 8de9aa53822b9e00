/*
 * Opens the muster detail for a chat message, but only after the adapter allows musters for the
 * current group's send duration. The muster id is parsed from JSON kept in the message's local
 * path field. It is handed to the adapter in a fresh MusterSummary together with the current
 * group's receiver id.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.mustering.entity.MusterSummary;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

class MusterDetailClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity entity;

    MusterDetailClickListener(ChatMessageAdapter adapter, MessageEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        // Reads the static ChatActivity.currentGroup2, so it must be set before any click. A
        // refusal ends the click without any feedback.
        if (!adapter.isMusterAllowed(ChatActivity.currentGroup2.getSendDuration())) {
            return;
        }

        // Stays 0 when the JSON cannot be parsed or lacks muster_id, and the detail is still
        // opened with that 0.
        long musterId = 0;
        String musterJSONStr = entity.getLocalPath();
        try {
            JSONObject object = new JSONObject(musterJSONStr);
            musterId = object.getLong("muster_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.info("asmith", "muster_id=" + musterId + " musterJSONStr=" + musterJSONStr);

        MusterSummary summary = new MusterSummary();
        summary.setEndTime(musterId);
        summary.setCreateTime(ChatActivity.currentGroup2.getReceiverId());

        adapter.openMusterDetail(summary);
    }
}
