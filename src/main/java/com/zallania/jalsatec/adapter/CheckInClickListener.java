/*
 * Turns a tap on a check-in message into a check-in request for the chat screen. The entity's
 * local path holds JSON whose check_in_id is combined with the current group's id in a fresh
 * model.CheckInEntity. That entity is posted to ChatActivity's static handler with code 107.
 * Nothing is sent when the adapter disallows check-in for the group or the JSON has no numeric
 * check_in_id.
 */
package com.zallania.jalsatec.adapter;

import android.os.Message;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class CheckInClickListener implements View.OnClickListener {
    private final MessageEntity entity;
    final ChatMessageAdapter adapter;

    CheckInClickListener(ChatMessageAdapter adapter, MessageEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        if (!this.adapter.isCheckInAllowed(ChatActivity.currentGroup2.getGroupKey())) {
            return;
        }

        // Here the local path carries JSON text rather than a file path; for example
        // {"check_in_id":42} gives checkInId 42.
        String checkInJSONStr = this.entity.getLocalPath();
        long checkInId = 0;
        try {
            JSONObject json = new JSONObject(checkInJSONStr);
            checkInId = json.getLong("check_in_id");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Logger.log("chat_debug", "check_in_id=" + checkInId + " checkInJSONStr=" + checkInJSONStr);
        model.CheckInEntity checkInEntity = new model.CheckInEntity();
        checkInEntity.setCheckInId(checkInId);
        checkInEntity.setGroupId(ChatActivity.currentGroup2.getGroupId());
        Message msg = new Message();
        msg.what = 107;
        msg.getData().putSerializable("checkInMessageEntity", checkInEntity);
        // Without a live handler the entity is built and then dropped.
        if (ChatActivity.messageHandler != null) {
            ChatActivity.messageHandler.sendMessage(msg);
        }
    }
}
