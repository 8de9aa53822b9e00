/*
 * Background poller started by MapDownloadWaitClickListener after it begins downloading an update.
 * Every 500 ms it checks whether any child of the category still has an entry in
 * Constants.downingResourceMapIds. It stops when no child has one, or earlier if the update panel
 * is hidden or no longer holds this category's label. After one more second it checks again. If
 * the downloads ended and the activity is live and current, it posts DownloadWaitRunnable so the
 * map opens on the UI thread.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.view.View;

import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

class DownloadWaitThread extends Thread {
    final MapDownloadWaitClickListener clickListener;

    DownloadWaitThread(MapDownloadWaitClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void run() {
        // This is set only when the loop ends because no child is downloading, not when the panel
        // closes or switches category, so those exits never open a map.
        boolean downloadFinished = false;
        // poll until none of the category's map files is still downloading
        while (clickListener.listener.mapsActivity.updateFileView != null &&
                clickListener.listener.mapsActivity.updateFileView.getVisibility() == View.VISIBLE &&
                clickListener.listener.mapsActivity.pendingMap != null &&
                clickListener.listener.mapsActivity.pendingMap.getLabel() == clickListener.category.getLabel()) {
            boolean downloading = false;
            try {
                List<CategoryNode> children = clickListener.category.getChildren();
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
        if (!clickListener.listener.mapsActivity.isFinishing() && downloadFinished && Constants.mContext instanceof ResourceMapsActivity) {
            // The panel checks run again after the pause, since the user may have closed the panel
            // or tapped another map during it.
            if (clickListener.listener.mapsActivity.updateFileView != null &&
                    clickListener.listener.mapsActivity.updateFileView.getVisibility() == View.VISIBLE &&
                    clickListener.listener.mapsActivity.pendingMap != null &&
                    clickListener.listener.mapsActivity.pendingMap.getLabel() == clickListener.category.getLabel()) {
                // Opening the map touches views, so it is posted to the UI thread. The thread
                // passes itself so the runnable can reach the listener and category.
                clickListener.listener.mapsActivity.runOnUiThread(new DownloadWaitRunnable(this));
            }
        }
        super.run();
    }
}
