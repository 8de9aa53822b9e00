/*
 * Background poller started by MapItemClickListener when a tapped category has no file yet but its
 * download is already running. Every 500 ms it checks the category's children against
 * Constants.downingResourceMapIds. It ends once none of them is downloading, or early if the
 * update panel is hidden or no longer holds this category's label. After one more second it
 * rechecks the activity and panel, and if the download finished it posts MapLoadWaitRunnable to
 * open the map on the UI thread.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.view.View;

import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

class MapLoadWaitThread extends Thread {
    final MapItemClickListener listener;
    final CategoryNode category;

    MapLoadWaitThread(MapItemClickListener listener, CategoryNode category) {
        this.listener = listener;
        this.category = category;
    }

    public void run() {
        // This stays false when the loop ends because the panel closed or changed, so the map is
        // not opened in those cases.
        boolean downloadFinished = false;
        // poll until none of the category's map files is still downloading
        while (listener.mapsActivity.updateFileView != null && listener.mapsActivity.updateFileView.getVisibility() == View.VISIBLE && listener.mapsActivity.pendingMap != null && listener.mapsActivity.pendingMap.getLabel() == category.getLabel()) {
            boolean downloading = false;
            try {
                List<CategoryNode> children = category.getChildren();
                for (int i = 0; i < children.size(); i++) {
                    CategoryNode node = children.get(i);
                    if (Constants.downingResourceMapIds.get(node.getSortKey() + "") != null) {
                        downloading = true;
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty child list also counts as finished on the first pass.
            if (!downloading) {
                downloadFinished = true;
                break;
            }
            try {
                sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The isFinishing and Constants.mContext checks keep the thread from posting to an
        // activity that is closing or no longer current.
        if (!listener.mapsActivity.isFinishing() && downloadFinished && Constants.mContext instanceof ResourceMapsActivity) {
            if (listener.mapsActivity.updateFileView != null &&
                    listener.mapsActivity.updateFileView.getVisibility() == View.VISIBLE &&
                    listener.mapsActivity.pendingMap != null && listener.mapsActivity.pendingMap.getLabel() == category.getLabel()) {
                listener.mapsActivity.runOnUiThread(new MapLoadWaitRunnable(this));
            }
        }
        super.run();
    }
}
