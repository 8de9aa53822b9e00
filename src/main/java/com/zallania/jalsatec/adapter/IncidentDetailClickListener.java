/*
 * Opens MyWebView for a tapped incident, sending the incident's getStatus value as url and
 * getPhone value as title with type 11, then passes the incident, activity and group id to the
 * adapter's handleItemClick.
 */
package com.zallania.jalsatec.adapter;

import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.entity.MessageEntity;

class IncidentDetailClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final IncidentDetail incident;
    final MessageEntity message;

    IncidentDetailClickListener(ChatMessageAdapter chatMessageAdapter, IncidentDetail incident, MessageEntity message) {
        this.adapter=chatMessageAdapter;
        this.incident = incident;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(ChatMessageAdapter.getActivity(adapter), MyWebView.class);
        intent.putExtra("type", 11);
        intent.putExtra("url", incident.getStatus());
        intent.putExtra("title", incident.getPhone());
        ChatMessageAdapter.getActivity(adapter).startActivity(intent);
        // Runs after the web view is launched and outside any try, so an exception from
        // handleItemClick is not caught in this method.
        adapter.handleItemClick(incident, ChatMessageAdapter.getActivity(adapter), ""+message.getGroupId());
    }
}
