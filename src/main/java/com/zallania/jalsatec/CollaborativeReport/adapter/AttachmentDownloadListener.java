/*
 * Receives the download callbacks for a tip attachment, where args[0] is the attachment URL given
 * when the download started. Each callback first updates shared state on the calling thread: the
 * static per-URL caches on SubTaskDetailsActivity, the adapter's failedDownloads map, and the
 * tip's selected flag that marks a running download. It then posts a matching Runnable to the
 * activity's UI thread to change the views.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.app.Activity;

import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import logging.Logger;

class AttachmentDownloadListener implements MyRetrofitUtils.ObjectDownloadListener {
    final TipAttachmentClickListener outer;

    AttachmentDownloadListener(TipAttachmentClickListener outer) {
        this.outer = outer;
    }

    public <T> void downFailed(T... args) {
        String url = (String)args[0];
        // The URL is recorded as both key and value so the adapter can tell which attachments
        // failed; downSuccess removes the same key.
        this.outer.adapter.failedDownloads.put("" + url, "" + url);
        SubTaskDetailsActivity.intCache.remove(url);
        SubTaskDetailsActivity.stringCache.remove(url);
        // Clearing selected lets a later click on the attachment start a new download.
        this.outer.tip.setSelected(false);

        try {
            if (this.outer.adapter.context != null) {
                ((Activity)this.outer.adapter.context).runOnUiThread(new DownloadFailedUiTask(this, url));
            }
        } catch (Exception e) {
        }

    }

    public <T> void downProgress(float progress, T... args) {
        String url = (String)args[0];
        // Progress is truncated to an int before caching, e.g. 42.7 is stored as 42.
        SubTaskDetailsActivity.intCache.put(url, (int)progress);

        try {
            Logger.log("devtrace", "onUpdateProgress1 progress=" + progress + "url=" + url);
            if (this.outer.adapter.context != null) {
                ((Activity)this.outer.adapter.context).runOnUiThread(new DownloadProgressUiTask(this, url, progress));
            }
        } catch (Exception e) {
        }

    }

    public <T> void downSuccess(T... args) {
        String url = (String)args[0];
        this.outer.tip.setSelected(false);
        SubTaskDetailsActivity.intCache.remove(url);
        SubTaskDetailsActivity.stringCache.remove(url);
        this.outer.adapter.failedDownloads.remove("" + url);

        try {
            if (this.outer.adapter.context != null) {
                ((Activity)this.outer.adapter.context).runOnUiThread(new DownloadSuccessUiTask(this, url));
            }
        } catch (Exception e) {
            Logger.log("devtrace", "e" + e.toString());
        }

    }
}
