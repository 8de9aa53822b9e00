/*
 * Runs on the UI thread after DownloadingMapThread sees the map's download entry cleared. If the
 * update panel is still visible and ResourceMapsActivity is the current context, it hides the
 * panel and opens the map, unless the activity is paused.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import com.zallania.jalsatec.utils.Constants;

class DownloadingMapRunnable implements Runnable {
    final DownloadingMapThread outer;

    DownloadingMapRunnable(DownloadingMapThread thread) {
        this.outer = thread;
    }

    public void run() {
        if(outer.outer.outerActivity.updateFileView != null && outer.outer.outerActivity.updateFileView.getVisibility() == 0) {
            if(!(Constants.mContext instanceof ResourceMapsActivity)) {
                return;
            }
            outer.outer.outerActivity.updateFileView.setVisibility(8);
            // The node opened here is the one stored on the thread itself, which is the map picked
            // in onMapSelected.
            if(outer.val$resource != null && !outer.outer.outerActivity.paused) {
                outer.outer.outerActivity.openMap(outer.val$resource);
            }

        }
    }

}
