/*
 * Runs on the UI thread after an attachment download fails and resets the views for that URL. It
 * hides the progress bars found by URL in the adapter's two static maps and the click listener's
 * own seek bar and progress bar. It then shows the download icon again, plus the status image when
 * the adapter is read-only.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

class DownloadFailedUiTask implements Runnable {
    final AttachmentDownloadListener listener;
    final String url;

    DownloadFailedUiTask(AttachmentDownloadListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    public void run() {
        // Each static map may be null or may lack the URL, so every lookup is guarded and quietly
        // skipped.
        if (SubTaskTemplateDetailsAdapter.progressBarsByKey != null) {
            ProgressBar keyBar = SubTaskTemplateDetailsAdapter.progressBarsByKey.get("" + this.url);
            if (keyBar != null) {
                keyBar.setVisibility(View.GONE);
            }
        }

        if (this.listener.outer.seekBar != null) {
            this.listener.outer.seekBar.setVisibility(View.GONE);
        }

        if (SubTaskTemplateDetailsAdapter.progressBarsByUrl != null) {
            ProgressBar urlBar = SubTaskTemplateDetailsAdapter.progressBarsByUrl.get("" + this.url);
            if (urlBar != null) {
                urlBar.setVisibility(View.GONE);
            }
        }

        if (this.listener.outer.progressBar != null) {
            this.listener.outer.progressBar.setVisibility(View.GONE);
        }

        // Show the download icon again so the user can retry
        if (SubTaskTemplateDetailsAdapter.imageViewsByUrl != null) {
            ImageView image = SubTaskTemplateDetailsAdapter.imageViewsByUrl.get("" + this.url);
            if (image != null) {
                image.setVisibility(View.VISIBLE);
            }
        }

        // statusImageView1 reappears only when readOnly equals 1; for any other value it keeps its
        // current visibility.
        if (this.listener.outer.statusImageView1 != null && this.listener.outer.adapter.readOnly == 1) {
            this.listener.outer.statusImageView1.setVisibility(View.VISIBLE);
        }

    }
}
