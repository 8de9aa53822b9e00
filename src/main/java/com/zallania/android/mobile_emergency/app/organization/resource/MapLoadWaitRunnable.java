/*
 * Runs on the UI thread after MapLoadWaitThread sees the first download end. If the update panel
 * is still visible and the maps activity is current, it hides the panel. Unless the activity is
 * paused, it then opens the waited-for category.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.view.View;

import com.zallania.jalsatec.utils.Constants;

class MapLoadWaitRunnable implements Runnable {
    final MapLoadWaitThread thread;

    MapLoadWaitRunnable(MapLoadWaitThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        if (thread.listener.mapsActivity.updateFileView != null && thread.listener.mapsActivity.updateFileView.getVisibility() == View.VISIBLE && Constants.mContext instanceof ResourceMapsActivity) {
            thread.listener.mapsActivity.updateFileView.setVisibility(View.GONE);
            // When the activity is paused the panel is still hidden, so nothing on this path opens
            // the map later.
            if (thread.category != null && !thread.listener.mapsActivity.paused) {
                thread.listener.mapsActivity.openSmartMap(thread.category);
            }
        }
    }
}
