/*
 * Reacts to a tap on a calendar media message by reading five keys from its JSON and branching on
 * calendar_type. Type 2 opens a stored image with OpenFile and an animation, reports the event and
 * returns. Types 1 and 3 set the detail or video URL on a MyWebView intent, report, then launch
 * it. Unknown or empty types, and unparsable JSON, open MyWebView with no url extra. The title is
 * read from the static ChatActivity.currentGroup2.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.OpenFile;

import org.json.JSONObject;

class CalendarMediaClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;

    /**
     * Message JSON, parsed once per key inside onClick.
     */
    final String json;
    final MessageEntity message;

    /**
     * The parameter named ChatMessageAdapter hides the class only inside this constructor; in
     * onClick the same name resolves to the class for the static getActivity calls.
     */
    CalendarMediaClickListener(ChatMessageAdapter ChatMessageAdapter,
                               String json, MessageEntity message) {
        this.adapter=ChatMessageAdapter;
        this.json = json;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(ChatMessageAdapter.getActivity(adapter), MyWebView.class);
        intent.putExtra("type", 11);
        if (ChatActivity.currentGroup2 != null) {
            intent.putExtra("title", ChatActivity.currentGroup2.getNoticeGroupName());
        }
        String video_url = "";
        // A missing key or a parse failure is caught, leaving that variable at the empty string.
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.get("media_video_url") != null)
                video_url = jsonObject.get("media_video_url").toString();
        } catch (Exception ignored) {
        }

        String detail_url = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.get("msg_detail_url") != null)
                detail_url = jsonObject.get("msg_detail_url").toString();
        } catch (Exception ignored) {
        }

        String image_url = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.get("media_image_url") != null)
                image_url = jsonObject.get("media_image_url").toString();
        } catch (Exception ignored) {
        }

        String calendar_type = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.get("calendar_type") != null)
                calendar_type = jsonObject.get("calendar_type").toString();
        } catch (Exception ignored) {
        }

        String event_id = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.get("event_id") != null)
                event_id = jsonObject.get("event_id").toString();
        } catch (Exception ignored) {
        }

        // type 2 opens the downloaded image, types 1 and 3 open a web page
        if (calendar_type != null && calendar_type.equals("2")) {
            String fileName = "";
            try {
                // Takes the last path segment and appends .data, e.g. x/y/map.png gives
                // map.png.data; without a slash the whole URL is used.
                fileName = image_url.substring(image_url.lastIndexOf("/") + 1)
                        + ".data";
            } catch (Exception e) {

            }

            try {
                // Example: group 42 and event 7 give <SD
                // path>/SafeNotify/<account>/42/download/calendar/7/mediaimage_map.png.data.
                String targetPath = FileUtils.getSDPath() + "/SafeNotify/"
                        + Constants.account + "/" + message.getGroupId()
                        + "/download/calendar/" + event_id + "/mediaimage_" + fileName;
                Intent intent2 = new OpenFile().open(targetPath);
                intent2.putExtra("isNeedAnim", true);
                // The transition call right after startActivity animates this launch; failures are
                // swallowed and reporting still follows.
                ChatMessageAdapter.getActivity(adapter).startActivity(intent2);
                (ChatMessageAdapter.getActivity(adapter)).overridePendingTransition(
                        R.anim.my_scale_action,
                        R.anim.my_alpha_action);
            } catch (Exception e) {
            }

            try {
                adapter.reportEvent(""+event_id, ChatMessageAdapter.getActivity(adapter), ""+message.getGroupId());
            } catch (Exception e) {
            }
            // Returning keeps the MyWebView intent from being launched for type 2.
            return;
        } else if (calendar_type != null && calendar_type.equals("1")) {
            // The url extra is added only for a non-empty URL.
            if (detail_url != null && !detail_url.equals("")) {
                intent.putExtra("url", detail_url);
            }
            try {
                adapter.reportEvent(""+event_id, ChatMessageAdapter.getActivity(adapter), ""+message.getGroupId());
            } catch (Exception e) {
            }
        } else if (calendar_type != null && calendar_type.equals("3")) {
            if (video_url != null && !video_url.equals("")) {
                intent.putExtra("url", video_url);
            }
            try {
                adapter.reportEvent(""+event_id, ChatMessageAdapter.getActivity(adapter), ""+message.getGroupId());
            } catch (Exception e) {
            }
        }

        // Runs for types 1 and 3 and for any other calendar_type, including the empty default.
        ChatMessageAdapter.getActivity(adapter).startActivity(intent);
    }
}
