/*
 * Background poller started by ResourceMapsActivity$2 when the user picks a map that is already
 * downloading. It polls every 500 ms while three things hold: the update panel is shown, the sort
 * key is still in Constants.downingResourceMapIds, and selectedMap has the same sort key. It then
 * waits one second and posts DownloadingMapRunnable only if the entry has been removed and the
 * panel and selection are unchanged.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.utils.Constants;

class DownloadingMapThread extends Thread {
    final ResourceMapsActivity$2  outer;

    /**
     * The map picked in onMapSelected. Its sort key is compared with selectedMap, so selecting
     * another map stops the wait without opening this one.
     */
    final CategoryNode val$resource;

    DownloadingMapThread(ResourceMapsActivity$2 listener, CategoryNode resource) {
        this.outer=listener;
        this.val$resource = resource;
    }

    public void run() {
        // Example: with sort key 42 the loop looks up "42". It ends as soon as that entry is gone,
        // the panel is hidden, or a map with another sort key is selected.
        while(outer.outerActivity.updateFileView != null && outer.outerActivity.updateFileView.getVisibility() == 0 && Constants.downingResourceMapIds.get("" + this.val$resource.getSortKey()) != null
        && outer.outerActivity.selectedMap != null && outer.outerActivity.selectedMap.getSortKey() == this.val$resource.getSortKey()) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // If the activity is finishing, or another activity has become the current context,
        // nothing is posted.
        if(!outer.outerActivity.isFinishing() && Constants.mContext instanceof ResourceMapsActivity) {
            if(Constants.downingResourceMapIds.get("" + this.val$resource.getSortKey()) == null) {
                if(outer.outerActivity.updateFileView != null && outer.outerActivity.updateFileView.getVisibility() == 0) {
                    if(outer.outerActivity.selectedMap != null && outer.outerActivity.selectedMap.getSortKey() == this.val$resource.getSortKey()) {
                        outer.outerActivity.runOnUiThread(new DownloadingMapRunnable(this));
                    }

                }
            }
        }

        super.run();
    }
}
