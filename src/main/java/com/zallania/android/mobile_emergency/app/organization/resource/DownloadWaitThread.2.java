/*
 * Background poller started by the ResourceMapsActivity$2$2 update button. Every 500 ms it checks
 * three things: the update panel is still visible, Constants.downingResourceMapIds still has an
 * entry for the map's sort key, and the activity's selectedMap still has that sort key. Once any
 * of them fails, it waits one more second. It then posts DownloadWaitRunnable to the UI thread
 * only if the entry is gone and both the panel and the selection are unchanged.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import com.zallania.jalsatec.utils.Constants;

class DownloadWaitThread extends Thread {
    final ResourceMapsActivity$2$2  outer;

    DownloadWaitThread(ResourceMapsActivity$2$2 listener) {
        this.outer = listener;
    }

    public void run() {
        // The key is the sort key turned into a string, the same form the button passed to
        // downloadResourceMap. For example, sort key 42 looks up "42".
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

        // The loop can end three ways. Only a removed entry leads to opening the map; a closed
        // panel or a different selected map opens nothing.
        if(!outer.outer.outerActivity.isFinishing() && Constants.mContext instanceof ResourceMapsActivity) {
            if(Constants.downingResourceMapIds.get("" + outer.val$resource.getSortKey()) == null) {
                if(outer.outer.outerActivity.updateFileView != null && outer.outer.outerActivity.updateFileView.getVisibility() == 0) {
                    if(outer.outer.outerActivity.selectedMap != null && outer.outer.outerActivity.selectedMap.getSortKey() == outer.val$resource.getSortKey()) {
                        // The panel and the map are changed on the UI thread, so the step is
                        // posted rather than run on this thread.
                        outer.outer.outerActivity.runOnUiThread(new DownloadWaitRunnable(this));
                    }

                }
            }
        }

        super.run();
    }
}
