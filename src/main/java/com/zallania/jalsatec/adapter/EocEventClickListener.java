/*
 * Opens an in-app web view on the EOC event endpoint. The URL is built from Constants values, the
 * language part from AppLanguageUtils, the event id from the message's additional alert JSON and
 * the message's group id.
 */
package com.zallania.jalsatec.adapter;

import android.content.Intent;
import android.view.View;

import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.webview.MyGlobalWebView;

import org.json.JSONException;
import org.json.JSONObject;

class EocEventClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;

    EocEventClickListener(ChatMessageAdapter adapter, MessageEntity messageEntity) {
        this.adapter = adapter;
        this.messageEntity = messageEntity;
    }

    @Override
    public void onClick(View view) {
        // Stays 0 when the additional JSON is empty, has no "eoc_event_id" key, or fails to parse,
        // so the URL then carries "&eocEventId=0".
        long eocEventId = 0;
        if (!messageEntity.getAlertAdditionalJson().equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(messageEntity.getAlertAdditionalJson());
                if (jsonObject.has("eoc_event_id")) {
                    eocEventId = jsonObject.getLong("eoc_event_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.setClass(ChatMessageAdapter.getContext(adapter), MyGlobalWebView.class);
        // Parameters are joined by plain concatenation onto Constants.eocEventAPI, and the first
        // added part begins with "&". The language part is inserted exactly as returned, with no
        // separator added here.
        String urlStr = Constants.eocEventAPI + "&userId=" + Constants.shortNum + "&deviceType=" + (int) Constants.clientType + AppLanguageUtils.getEocAPIMyLanguage() + "&token=" + Constants.online_token + "&eocEventId=" + eocEventId + "&groupId=" + messageEntity.getGroupId();
        intent.putExtra("url", urlStr);
        // An empty title is passed with the URL.
        intent.putExtra("title", "");
        ChatMessageAdapter.getContext(adapter).startActivity(intent);
    }
}
