/*
 * Passes a tap straight to the adapter's toggleCheck with the stored image view and message
 * entity, adding no keyboard handling of its own.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.ImageView;

import com.zallania.jalsatec.entity.MessageEntity;

class CheckImageClick implements View.OnClickListener {

    final ChatMessageAdapter adapter;
    final ImageView checkBox;
    final MessageEntity messageEntity;

    CheckImageClick(ChatMessageAdapter outer, ImageView view, MessageEntity entity) {
        adapter = outer;
        checkBox = view;
        messageEntity = entity;
    }

    @Override
    public void onClick(View v) {
        adapter.toggleCheck(checkBox, messageEntity);
    }
}
