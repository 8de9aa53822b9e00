/*
 * Runs on the UI thread after a download, showing the saved picture in its item and hiding that
 * item's placeholder and progress bar.
 */
package com.zallania.jalsatec.mustering.activity;

import android.view.View;

class PicShowTask implements Runnable {
    final PicDownloadListener listener;
    final String path;

    PicShowTask(PicDownloadListener listener, String path) {
        this.listener = listener;
        this.path = path;
    }

    @Override
    public void run() {
        listener.activity.showPicture(path, listener.previewImage);
        listener.defaultImage.setVisibility(View.GONE);
        listener.progressBar.setVisibility(View.GONE);
    }
}
