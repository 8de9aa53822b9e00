/*
 * Opens the incident in the MyWebView activity and then reports the item click with the message's
 * group id as a string. The url extra comes from the incident's getTime() value and the title from
 * getRemark().
 */
package com.zallania.jalsatec.adapter;

import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;

class WebViewClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final com.zallania.jalsatec.entity.IncidentDetail incident;
    final com.zallania.jalsatec.entity.MessageEntity message;

    WebViewClickListener(ChatMessageAdapter adapter, com.zallania.jalsatec.entity.IncidentDetail incident, com.zallania.jalsatec.entity.MessageEntity message) {
        this.adapter = adapter;
        this.incident = incident;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(ChatMessageAdapter.getContext(adapter), MyWebView.class);
        // The web view is started with type 11, a fixed value shared with other callers only by
        // convention.
        intent.putExtra("type", 11);
        intent.putExtra("url", incident.getTime());
        intent.putExtra("title", incident.getRemark());
        ChatMessageAdapter.getContext(adapter).startActivity(intent);
        // The click is reported right after startActivity returns, before the new screen appears.
        adapter.handleItemClick(incident, ChatMessageAdapter.getContext(adapter), "" + message.getGroupId());
    }
}
