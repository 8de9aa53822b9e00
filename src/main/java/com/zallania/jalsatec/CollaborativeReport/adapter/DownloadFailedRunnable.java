/*
 * Runs on the UI thread after a download fails and hides every progress indicator for the url: the
 * bars in the adapter's static progressBarsByKey and progressBarsByUrl maps, plus the listener's
 * own seek bar and progress bar. It then makes the url's image view visible again.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.Map;

class DownloadFailedRunnable implements Runnable {
    final DownloadCallback callback;
    final String url;

    DownloadFailedRunnable(DownloadCallback callback, String file_url) {
        this.callback = callback;
        this.url = file_url;
    }

    @Override
    public void run() {
        // Both static maps are keyed by the url string; either map may be null or may lack the
        // url, so each lookup is guarded.
        Map<String, ProgressBar> progressBarsByKey = SubTaskTemplateDetailsAdapter.progressBarsByKey;
        if (progressBarsByKey != null) {
            ProgressBar bar = progressBarsByKey.get("" + url);
            if (bar != null) {
                bar.setVisibility(View.GONE);
            }
        }

        if (callback.listener.seekBar != null) {
            callback.listener.seekBar.setVisibility(View.GONE);
        }

        Map<String, ProgressBar> progressBarsByUrl = SubTaskTemplateDetailsAdapter.progressBarsByUrl;
        if (progressBarsByUrl != null) {
            ProgressBar urlProgress = progressBarsByUrl.get("" + url);
            if (urlProgress != null) {
                urlProgress.setVisibility(View.GONE);
            }
        }

        if (callback.listener.progressBar != null) {
            callback.listener.progressBar.setVisibility(View.GONE);
        }
        Map<String, ImageView> imageViewsByUrl = SubTaskTemplateDetailsAdapter.imageViewsByUrl;
        if (imageViewsByUrl != null) {
            ImageView imageView = imageViewsByUrl.get("" + url);
            if (imageView != null) {
                // Shown again on failure, where DownloadSuccessRunnable hides the same view.
                imageView.setVisibility(View.VISIBLE);
            }
        }
        // The file icon is restored only when adapter.readOnly equals 1.
        if (callback.listener.fileIconView != null && callback.listener.adapter.readOnly == 1) {
            callback.listener.fileIconView.setVisibility(View.VISIBLE);
        }
    }
}
