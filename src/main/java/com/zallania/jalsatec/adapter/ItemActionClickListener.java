package com.zallania.jalsatec.adapter;

import android.view.View;

/**
 * Plays the incident's video (its location field holds the video url, as in the news list), then
 * reports the click with the message's group id as a string.
 */
class ItemActionClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final com.zallania.jalsatec.entity.IncidentDetail incident;
    final com.zallania.jalsatec.entity.MessageEntity message;

    ItemActionClickListener(ChatMessageAdapter adapter, com.zallania.jalsatec.entity.IncidentDetail incident, com.zallania.jalsatec.entity.MessageEntity message) {
        this.adapter = adapter;
        this.incident = incident;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        adapter.playVideo(ChatMessageAdapter.getContext(adapter), incident.getLocation());
        adapter.handleItemClick(incident, ChatMessageAdapter.getContext(adapter), "" + message.getGroupId());
    }
}
