/*
 * Posted to the UI thread for each progress callback. It pushes the truncated progress value into
 * the progress bar the adapter keeps for this URL and into the click listener's seek bar, logging
 * trace points along the way.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.widget.ProgressBar;

import logging.Logger;

class DownloadProgressUiTask implements Runnable {
    final AttachmentDownloadListener listener;
    final String url;
    final float progress;

    DownloadProgressUiTask(AttachmentDownloadListener listener, String url, float progress) {
        this.listener = listener;
        this.url = url;
        this.progress = progress;
    }

    public void run() {
        Logger.log("devtrace", "onUpdateProgress2");
        if (SubTaskTemplateDetailsAdapter.progressBarsByKey != null) {
            Logger.log("devtrace", "onUpdateProgress3 size=" + SubTaskTemplateDetailsAdapter.progressBarsByKey.size());
            ProgressBar bar = SubTaskTemplateDetailsAdapter.progressBarsByKey.get("" + this.url);
            if (bar != null) {
                Logger.log("devtrace", "onUpdateProgress4");
                // Both bars get the same int, e.g. a progress of 63.9 becomes 63.
                bar.setProgress((int)this.progress);
            }
        }

        if (this.listener.outer.seekBar != null) {
            Logger.log("devtrace", "onUpdateProgress4");
            this.listener.outer.seekBar.setProgress((int)this.progress);
        }

    }
}
