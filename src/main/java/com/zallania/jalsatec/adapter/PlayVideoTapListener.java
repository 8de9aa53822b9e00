package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.MessageEntity;

import org.json.JSONObject;

/**
 * Plays the message's video through the adapter, then reports its event.
 */
class PlayVideoTapListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;

    final String json;
    final MessageEntity message;

    PlayVideoTapListener(ChatMessageAdapter ChatMessageAdapter,
                         String json, MessageEntity message) {
        this.adapter=ChatMessageAdapter;
        this.json = json;
        this.message = message;
    }

    @Override
    public void onClick(View view) {

        // A single try block covers both steps. A missing media_video_url key makes get throw, so
        // neither playback nor reporting happens, and a failure in playVideo also skips the
        // report.
        // A video that was not started is told to the user.
        boolean started = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String video_url = "";

            if (jsonObject.get("media_video_url") != null)
                video_url = jsonObject.get("media_video_url").toString();

            adapter.playVideo(ChatMessageAdapter.getActivity(adapter), video_url);
            started = true;

            JSONObject jsonObject1 = new JSONObject(json);

            if (jsonObject1.get("event_id") != null) {
                String event_id=jsonObject1.get("event_id").toString();
                adapter.reportEvent(""+event_id, ChatMessageAdapter.getActivity(adapter), ""+message.getGroupId());
            }
        }
        catch (Exception e){
            if (!started) {
                Toast.makeText(view.getContext(), R.string.notice_str184, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
