/*
 * Forwards a tap on a map message to ChatActivity's static handler as code 137, carrying the bound
 * map id under key map_id. When there is no handler the tap is ignored.
 */
package com.zallania.jalsatec.adapter;

import android.os.Message;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

class MapClickListener implements View.OnClickListener {
    private final long mapId;
    final ChatMessageAdapter adapter;

    MapClickListener(ChatMessageAdapter adapter, long mapId) {
        this.adapter = adapter;
        this.mapId = mapId;
    }

    @Override
    public void onClick(View v) {
        if (ChatActivity.messageHandler != null) {
            Message msg = new Message();
            msg.getData().putLong("map_id", this.mapId);
            msg.what = 137;
            ChatActivity.messageHandler.sendMessage(msg);
        }
    }
}
