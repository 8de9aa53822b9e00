/*
 * Receives download events for an attachment started by AttachmentClickListener; each event
 * carries the attachment url as its first argument. On the calling thread it updates the static
 * caches in SubTaskDetailsActivity, the adapter's failedDownloads map and the item's selected
 * flag. It then posts a Runnable to the UI thread of the adapter's context to change the row's
 * views.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.app.Activity;

import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import logging.Logger;

class DownloadCallback implements MyRetrofitUtils.ObjectDownloadListener {
    final AttachmentClickListener listener;

    DownloadCallback(AttachmentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public <T> void downFailed(T... t) {
        // t[0] is the url that was passed to asyncDownFile. Recording it in failedDownloads and
        // clearing the selected flag lets a later tap start the download again.
        String file_url = (String) t[0];
        listener.adapter.failedDownloads.put("" + file_url, "" + file_url);
        SubTaskDetailsActivity.intCache.remove(file_url);
        SubTaskDetailsActivity.stringCache.remove(file_url);
        listener.item.setSelected(false);
        try {
            // The cast requires the context to be an Activity; a ClassCastException is caught and
            // ignored, so only the view update is skipped.
            if (listener.adapter.context != null) {
                ((Activity) listener.adapter.context).runOnUiThread(new DownloadFailedRunnable(this, file_url));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public <T> void downProgress(float progress, T... t) {
        String url = (String) t[0];
        // intCache keeps the latest progress truncated to an int; for example, 37.8 is stored as
        // 37.
        SubTaskDetailsActivity.intCache.put(url, (int) progress);
        try {
            Logger.debug("jdoe", "onUpdateProgress1 progress=" + progress + "url=" + url);
            if (listener.adapter.context != null) {
                ((Activity) listener.adapter.context).runOnUiThread(new ProgressUpdateRunnable(this, url, progress));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public <T> void downSuccess(T... t) {
        String url = (String) t[0];
        // Success clears the in-progress flag and both caches, and drops any earlier failure
        // record for the url.
        listener.item.setSelected(false);
        SubTaskDetailsActivity.intCache.remove(url);
        SubTaskDetailsActivity.stringCache.remove(url);
        listener.adapter.failedDownloads.remove("" + url);
        try {
            if (listener.adapter.context != null) {
                ((Activity) listener.adapter.context).runOnUiThread(new DownloadSuccessRunnable(this, url));
            }
        } catch (Exception e) {
            Logger.debug("jdoe", "e" + e.toString());
        }
    }
}
