/*
 * Opens a stored file on tap through OpenFile with an animation, then reports the event named in
 * the message JSON. A started flag separates failures before the launch, which show a toast and
 * skip reporting, from failures after it, which are ignored so the report still runs.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.OpenFile;

import org.json.JSONObject;

class OpenFileClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;

    final String filePath;
    final String json;
    final MessageEntity message;

    OpenFileClickListener(ChatMessageAdapter ChatMessageAdapter,
                          String path, String json, MessageEntity message) {
        this.adapter=ChatMessageAdapter;
        filePath = path;
        this.json = json;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        boolean started = false;
        try {
            Intent intent = new OpenFile().open(filePath);
            intent.putExtra(
                    "isNeedAnim", true);
            ChatMessageAdapter.getActivity(adapter).startActivity(intent);
            // Set right after the launch, so an exception later in overridePendingTransition still
            // lets the report run.
            started = true;
            (ChatMessageAdapter.getActivity(adapter)).overridePendingTransition(
                    R.anim.my_scale_action,
                    R.anim.my_alpha_action);
        } catch (Exception e) {
            if (!started) {
                // Any failure before the launch, not only a missing handler app, shows this toast.
                Toast.makeText(view.getContext(), R.string.notice_str184, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Runs only when the file was started. The event is reported only if the JSON parses
        // and has an event_id key.
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.get("event_id") != null) {
                String event_id=jsonObject.get("event_id").toString();
                adapter.reportEvent(""+event_id, ChatMessageAdapter.getActivity(adapter), ""+message.getGroupId());
            }
        }
        catch (Exception e){

        }
    }
}
