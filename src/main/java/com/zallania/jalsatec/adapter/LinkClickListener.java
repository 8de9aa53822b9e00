/*
 * Opens a message's link when tapped. An empty URL does nothing, and parameter flag 1 appends
 * user, group, token and notice ids to the URL. Open type 1 shows the link in the in-app MyWebView
 * with type 13; any other value hands the parsed URI to the system browser through
 * OpenIntentUtils.
 */
package com.zallania.jalsatec.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.OpenIntentUtils;

class LinkClickListener implements View.OnClickListener {
    private final MessageEntity entity;
    final ChatMessageAdapter adapter;

    LinkClickListener(ChatMessageAdapter adapter, MessageEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        String link_url = this.entity.getLinkUrl();
        if (!link_url.equals("")) {
            if (this.entity.getLinkParamFlag() == 1) {
                // The added pairs start with '&', so they extend a query string the stored URL is
                // expected to carry already. For example, "page?a=1" becomes
                // "page?a=1&user_id=…&group_id=…&token=…&notice_id=…".
                link_url += ("&user_id=" + Constants.shortNum + "&group_id=" + entity.getGroupId() + "&token=" + Constants.online_token + "&notice_id=" + entity.getMessageId());
            }
            if (this.entity.getLinksOpenType() == 1) {
                Intent intent = new Intent(ChatMessageAdapter.getContext(this.adapter), MyWebView.class);
                intent.putExtra("url", link_url);
                intent.putExtra("type", 13);
                ChatMessageAdapter.getContext(this.adapter).startActivity(intent);
            } else {
                Uri uri = Uri.parse(link_url);
                OpenIntentUtils.openSysBrowser(ChatMessageAdapter.getContext(this.adapter), uri);
            }
        }
    }
}
