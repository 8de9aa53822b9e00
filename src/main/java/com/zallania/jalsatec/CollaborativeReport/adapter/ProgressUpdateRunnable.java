/*
 * Runs on the UI thread for each progress event and sets the progress, truncated to an int, on the
 * url's bar in the adapter's static progressBarsByKey map and on the listener's seek bar.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.widget.ProgressBar;

import logging.Logger;

class ProgressUpdateRunnable implements Runnable {
    final DownloadCallback callback;
    final String url;
    final float progress;

    ProgressUpdateRunnable(DownloadCallback callback, String url, float progress) {
        this.callback = callback;
        this.url = url;
        this.progress = progress;
    }


    @Override
    public void run() {
        Logger.debug("jdoe", "onUpdateProgress2");
        if (SubTaskTemplateDetailsAdapter.progressBarsByKey != null) {
            Logger.debug("jdoe", "onUpdateProgress3 size=" + SubTaskTemplateDetailsAdapter.progressBarsByKey.size());
            // The url string is the key; a null map or a missing entry skips this bar.
            ProgressBar bar = SubTaskTemplateDetailsAdapter.progressBarsByKey.get("" + url);
            if (bar != null) {
                Logger.debug("jdoe", "onUpdateProgress4");
                bar.setProgress((int) progress);
            }
        }

        if (callback.listener.seekBar != null) {
            Logger.debug("jdoe", "onUpdateProgress4");
            // Truncation means, for example, that a reported 99.9 shows as 99.
            callback.listener.seekBar.setProgress((int) progress);
        }
    }
}
