/*
 * Each tap passes the incident's getLocation() value to adapter.playVideo with the adapter's
 * context. It then calls handleItemClick with the incident, the context and the message's group
 * id.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

/**
 * Same body as ItemActionClickListener: plays the incident's video, then reports the item click
 * for the message's group.
 */
class SecondActionClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final com.zallania.jalsatec.entity.IncidentDetail incident;
    final com.zallania.jalsatec.entity.MessageEntity message;

    SecondActionClickListener(ChatMessageAdapter adapter, com.zallania.jalsatec.entity.IncidentDetail incident, com.zallania.jalsatec.entity.MessageEntity message) {
        this.adapter = adapter;
        this.incident = incident;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        adapter.playVideo(ChatMessageAdapter.getContext(adapter), incident.getLocation());
        // The group id is turned into its decimal string, so group 7 becomes "7". This call runs
        // only after playVideo returns.
        adapter.handleItemClick(incident, ChatMessageAdapter.getContext(adapter), "" + message.getGroupId());
    }
}
