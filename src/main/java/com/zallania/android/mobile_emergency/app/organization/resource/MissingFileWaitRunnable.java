/*
 * Runs on the UI thread after MissingFileWaitThread sees the newly downloaded map's entry removed.
 * If the update panel is still visible and ResourceMapsActivity is the current context, it hides
 * the panel and opens the map, unless the activity is paused.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import com.zallania.jalsatec.utils.Constants;

class MissingFileWaitRunnable implements Runnable {
    final MissingFileWaitThread outer;

    MissingFileWaitRunnable(MissingFileWaitThread thread) {
        this.outer = thread;
    }

    public void run() {
        if(outer.outer.outer.outerActivity.updateFileView != null && outer.outer.outer.outerActivity.updateFileView.getVisibility() == 0) {
            if(!(Constants.mContext instanceof ResourceMapsActivity)) {
                return;
            }
            // Hiding the panel, with 8 as View.GONE, also makes any later poll by other wait
            // threads on this panel stop.
            outer.outer.outer.outerActivity.updateFileView.setVisibility(8);
            if(this.outer.outer.val$resource != null && !outer.outer.outer.outerActivity.paused) {
                outer.outer.outer.outerActivity.openMap(outer.outer.val$resource);
            }

        }
    }
}
