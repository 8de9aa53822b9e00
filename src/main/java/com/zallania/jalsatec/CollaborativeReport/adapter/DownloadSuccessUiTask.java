/*
 * Runs on the UI thread once an attachment download succeeds. It hides every progress view tied to
 * that URL: the ones found in the adapter's static maps and the ones held by the click listener.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

class DownloadSuccessUiTask implements Runnable {
    final AttachmentDownloadListener listener;
    final String url;

    DownloadSuccessUiTask(AttachmentDownloadListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    public void run() {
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

        // The failure task shows this download icon again; on success it is hidden instead.
        if (SubTaskTemplateDetailsAdapter.imageViewsByUrl != null) {
            ImageView image = SubTaskTemplateDetailsAdapter.imageViewsByUrl.get("" + this.url);
            if (image != null) {
                image.setVisibility(View.GONE);
            }
        }

        // The status image is hidden only when readOnly is 1, the same condition under which the
        // failure task shows it.
        if (this.listener.outer.statusImageView1 != null && this.listener.outer.adapter.readOnly == 1) {
            this.listener.outer.statusImageView1.setVisibility(View.GONE);
        }

    }
}
