/*
 * Runs on the UI thread after a download succeeds and hides everything tied to the url: the bars
 * in the adapter's static progressBarsByKey and progressBarsByUrl maps, the listener's seek bar
 * and progress bar, and the url's image view in imageViewsByUrl. It mirrors
 * DownloadFailedRunnable, except that the image view and the file icon are hidden instead of
 * shown.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.Map;

class DownloadSuccessRunnable implements Runnable {
    final DownloadCallback callback;
    final String url;

    DownloadSuccessRunnable(DownloadCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void run() {
        // Lookups use the url string as key; a null map or a missing entry leaves that view
        // untouched.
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
                // Hidden on success, while a failure makes the same view visible.
                imageView.setVisibility(View.GONE);
            }
        }

        // The file icon is hidden only when adapter.readOnly equals 1.
        if (callback.listener.fileIconView != null && callback.listener.adapter.readOnly == 1) {
            callback.listener.fileIconView.setVisibility(View.GONE);
        }
    }
}
