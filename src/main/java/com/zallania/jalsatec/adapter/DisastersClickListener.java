/*
 * Opens DisastersActivity for a chat message, passing the message's alert type as "alertType". A
 * null entity makes the click do nothing.
 */
package com.zallania.jalsatec.adapter;

import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.emergency.DisastersActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.Constants;

class DisastersClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final MessageEntity messageEntity;

    DisastersClickListener(ChatMessageAdapter adapter, MessageEntity messageEntity) {
        this.adapter = adapter;
        this.messageEntity = messageEntity;
    }

    @Override
    public void onClick(View view) {
        if (messageEntity != null) {
            // The intent is built against Constants.mContext, but it is started through the
            // adapter's context.
            Intent intent = new Intent(Constants.mContext, DisastersActivity.class);
            intent.putExtra("alertType", messageEntity.getAlertType());
            ChatMessageAdapter.getContext(adapter).startActivity(intent);
        }
    }
}
