/*
 * Opens an event link from a chat message in the in-app MyWebView, with type 11 and the current
 * group's name as its title. It then reads event_id from the captured JSON and reports it through
 * the adapter together with the message's group id.
 */
package com.zallania.jalsatec.adapter;

import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

import org.json.JSONObject;

class EventLinkClickListener implements View.OnClickListener {
    private final String url;
    final String json;
    private final MessageEntity entity;
    final ChatMessageAdapter adapter;

    EventLinkClickListener(ChatMessageAdapter adapter, String url, String json, MessageEntity entity) {
        this.adapter = adapter;
        this.url = url;
        this.json = json;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(ChatMessageAdapter.getContext(this.adapter), MyWebView.class);
        intent.putExtra("type", 11);
        intent.putExtra("url", url);
        intent.putExtra("title", ChatActivity.currentGroup2.getGroupName());
        ChatMessageAdapter.getContext(this.adapter).startActivity(intent);
        // The web view has already started before parsing, so bad JSON or a missing event_id only
        // skips the report. For a missing key, JSONObject.get throws rather than returning null,
        // and the empty catch absorbs that.
        try {
            JSONObject jb = new JSONObject(json);
            if (jb.get("event_id") != null) {
                String eventId = jb.get("event_id").toString();
                this.adapter.reportEvent("" + eventId, ChatMessageAdapter.getContext(this.adapter), "" + entity.getGroupId());
            }
        } catch (Exception e) {
        }
    }
}
