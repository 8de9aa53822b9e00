/*
 * Handles the open button while an update downloads for an existing map. It opens the category's
 * map from the file already on disk, through the activity's openSmartMap.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.view.View;

import com.zallania.jalsatec.entity.CategoryNode;

class MapOpenAltClickListener implements View.OnClickListener {
    final CategoryNode category;
    final MapItemClickListener listener;

    MapOpenAltClickListener(MapItemClickListener listener, CategoryNode category) {
        this.listener = listener;
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        listener.mapsActivity.openSmartMap(category);
    }
}
