/*
 * Background poller started by the ResourceMapsActivity$2$7 button after the download of a map
 * with no local file begins. Every 500 ms it checks that the update panel is visible, the sort key
 * is still in Constants.downingResourceMapIds, and selectedMap still has the same sort key. After
 * one more second it posts MissingFileWaitRunnable, but only if the entry is gone while the panel
 * and selection are unchanged.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import com.zallania.jalsatec.utils.Constants;

class MissingFileWaitThread extends Thread {
    final ResourceMapsActivity$2$7 outer;

    MissingFileWaitThread(ResourceMapsActivity$2$7 listener) {
        this.outer = listener;
    }

    public void run() {
        // Example: sort key 42 is looked up as "42". Selecting a map with another sort key, or
        // closing the panel, ends the loop without opening anything.
        while(outer.outer.outerActivity.updateFileView != null && outer.outer.outerActivity.updateFileView.getVisibility() == 0 && Constants.downingResourceMapIds.get("" + outer.val$resource.getSortKey()) != null
        && outer.outer.outerActivity.selectedMap != null && outer.outer.outerActivity.selectedMap.getSortKey() == outer.val$resource.getSortKey()) {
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

        // A finishing activity, or a different current context, gets nothing posted.
        if(!outer.outer.outerActivity.isFinishing() && Constants.mContext instanceof ResourceMapsActivity) {
            if(Constants.downingResourceMapIds.get("" + outer.val$resource.getSortKey()) == null) {
                if(outer.outer.outerActivity.updateFileView != null && outer.outer.outerActivity.updateFileView.getVisibility() == 0) {
                    if(outer.outer.outerActivity.selectedMap != null && outer.outer.outerActivity.selectedMap.getSortKey() == outer.val$resource.getSortKey()) {
                        outer.outer.outerActivity.runOnUiThread(new MissingFileWaitRunnable(this));
                    }

                }
            }
        }

        super.run();
    }
}
