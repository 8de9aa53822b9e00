/*
 * Delegates a tap on an incident image to ChatMessageAdapter.openImageDetail. It passes the tapped
 * ImageView and the incident that were captured when the listener was built.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.ImageView;

class ImageClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final ImageView iconView;
    final com.zallania.jalsatec.entity.IncidentDetail incident;

    ImageClickListener(ChatMessageAdapter adapter, ImageView iconView, com.zallania.jalsatec.entity.IncidentDetail incident) {
        this.adapter = adapter;
        this.iconView = iconView;
        this.incident = incident;
    }

    @Override
    public void onClick(View view) {
        ChatMessageAdapter.openImageDetail(adapter, iconView, incident);
    }
}
