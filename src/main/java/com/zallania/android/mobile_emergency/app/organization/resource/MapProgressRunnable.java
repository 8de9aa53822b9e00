/*
 * Runs on the UI thread after MapProgressThread sees an update download end. If the update panel
 * is still visible and the maps activity is current, it hides the panel. Unless the activity is
 * paused, it then opens the category's refreshed map.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.view.View;

import com.zallania.jalsatec.utils.Constants;

class MapProgressRunnable implements Runnable {
    final MapProgressThread thread;

    MapProgressRunnable(MapProgressThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        if (thread.listener.mapsActivity.updateFileView != null &&
                thread.listener.mapsActivity.updateFileView.getVisibility() == View.VISIBLE &&
                Constants.mContext instanceof ResourceMapsActivity) {
            thread.listener.mapsActivity.updateFileView.setVisibility(View.GONE);
            if (thread.category != null && !thread.listener.mapsActivity.paused) {
                thread.listener.mapsActivity.openSmartMap(thread.category);
            }
        }
    }
}
