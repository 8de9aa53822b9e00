/*
 * Runs on the UI thread after DownloadWaitThread sees that the downloads have ended. If the update
 * panel is still visible and the maps activity is still the current context, it hides the panel.
 * Unless the activity is paused, it then opens the category's map.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.view.View;

import com.zallania.jalsatec.utils.Constants;

class DownloadWaitRunnable implements Runnable{
    final DownloadWaitThread waitThread;

    DownloadWaitRunnable(DownloadWaitThread waitThread) {
        this.waitThread = waitThread;
    }

    @Override
    public void run() {
        // The checks are repeated here because the panel or the current screen may change between
        // posting this runnable and running it.
        if (waitThread.clickListener.listener.mapsActivity.updateFileView != null && waitThread.clickListener.listener.mapsActivity.updateFileView.getVisibility() == View.VISIBLE && Constants.mContext instanceof ResourceMapsActivity) {
            waitThread.clickListener.listener.mapsActivity.updateFileView.setVisibility(View.GONE);
            if (waitThread.clickListener.category != null && !waitThread.clickListener.listener.mapsActivity.paused) {
                waitThread.clickListener.listener.mapsActivity.openSmartMap(waitThread.clickListener.category);
            }
        }
    }
}
