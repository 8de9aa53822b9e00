/*
 * Handles the open button when an update is pending but not running. It opens the category's
 * current on-disk map through openSmartMap and leaves the update undone.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.view.View;

import com.zallania.jalsatec.entity.CategoryNode;

class MapOpenClickListener implements View.OnClickListener {
    final CategoryNode category;
    final MapItemClickListener listener;

    MapOpenClickListener(MapItemClickListener listener, CategoryNode category) {
        this.listener = listener;
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        listener.mapsActivity.openSmartMap(category);

    }
}
