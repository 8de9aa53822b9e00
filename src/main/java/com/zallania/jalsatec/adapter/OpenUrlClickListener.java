/*
 * Opens a given URL in MyWebView on tap, titled with the current group's name, then reports the
 * event named in the message JSON to the adapter. Reporting is attempted only after the web view
 * is started.
 */
package com.zallania.jalsatec.adapter;

import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

import org.json.JSONObject;

class OpenUrlClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;

   final String url;
   final String json;
    final MessageEntity message;

    OpenUrlClickListener(ChatMessageAdapter ChatMessageAdapter,
                         String url, String json, MessageEntity message) {
        adapter=ChatMessageAdapter;
        this.url = url;
        this.json = json;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(ChatMessageAdapter.getActivity(adapter), MyWebView.class);
        intent.putExtra("type", 11);
        intent.putExtra("url", url);
        // currentGroup2 is read here with no null check, so it must be set when this listener
        // fires.
        intent.putExtra("title", ChatActivity.currentGroup2.getNoticeGroupName());
        ChatMessageAdapter.getActivity(adapter).startActivity(intent);

        // Unparsable JSON or a missing event_id skips the report silently; the web view is already
        // open.
        try {
            JSONObject jsonObject1 = new JSONObject(json);

            if (jsonObject1.get("event_id") != null) {
                String event_id=jsonObject1.get("event_id").toString();
                adapter.reportEvent(""+event_id, ChatMessageAdapter.getActivity(adapter), ""+message.getGroupId());
            }
        }
        catch (Exception e){

        }
    }
}
