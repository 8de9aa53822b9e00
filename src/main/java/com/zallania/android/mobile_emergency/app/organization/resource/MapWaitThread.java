/*
 * Background poller started by ResourceMapsActivity$5$3 for a node whose children each have their
 * own download entry. Every 500 ms it scans the children for any sort key still present in
 * Constants.downingResourceMapIds, as long as the update panel is shown and pendingMap's label
 * matches the node's. When a scan finds none, it sets a flag and leaves the loop. After one more
 * second it posts MapWaitRunnable, provided the panel and pendingMap are unchanged.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

class MapWaitThread extends Thread {
    final ResourceMapsActivity$5$3 outer;

    MapWaitThread(ResourceMapsActivity$5$3 listener) {
        this.outer = listener;
    }

    public void run() {
        // set once none of the map's children is still downloading
        boolean lenIns = false;

        // Unlike the single-map threads, this one follows pendingMap and matches it by label
        // rather than following selectedMap by sort key.
        while(outer.outer.outerActivity.updateFileView != null && outer.outer.outerActivity.updateFileView.getVisibility() == 0 && outer.outer.outerActivity.pendingMap != null
                && outer.outer.outerActivity.pendingMap.getLabel() == outer.val$resource.getLabel()) {
            boolean downloading = false;

            // An exception while reading the children, such as a null list, is printed and counts
            // as nothing downloading. The loop then ends with the flag set.
            try {
                List<CategoryNode> children = outer.val$resource.getChildren();

                // Example: children with sort keys 7 and 8, where only "8" has an entry, set
                // downloading to true. The thread then sleeps and scans again.
                for(int i = 0; i < children.size(); ++i) {
                    CategoryNode child = children.get(i);
                    if(Constants.downingResourceMapIds.get("" + child.getSortKey()) != null) {
                        downloading = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(!downloading) {
                lenIns = true;
                break;
            }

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

        // The flag tells a finished scan apart from the loop ending because the panel closed or
        // pendingMap changed. Only a finished scan opens the map.
        if(!outer.outer.outerActivity.isFinishing() && lenIns && Constants.mContext instanceof ResourceMapsActivity) {
            if(outer.outer.outerActivity.updateFileView != null && outer.outer.outerActivity.updateFileView.getVisibility() == 0) {
                if(outer.outer.outerActivity.pendingMap != null && outer.outer.outerActivity.pendingMap.getLabel() == outer.val$resource.getLabel()) {
                    outer.outer.outerActivity.runOnUiThread(new MapWaitRunnable(this));
                }
            }
        }

        super.run();
    }
}
