/*
 * Receives the result of one picture download started by MusterPointDetailsActivity.loadPicViews
 * and holds the views of that picture's item. On success it records the downloaded path on the
 * picture and posts a PicShowTask to the UI thread to show it. Progress and failure calls change
 * nothing, so the placeholder and progress bar stay as loadPicViews left them.
 */
package com.zallania.jalsatec.mustering.activity;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zallania.jalsatec.mustering.entity.MusterPicture;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

class PicDownloadListener implements MyRetrofitUtils.ObjectDownloadListener {
    final MusterPointDetailsActivity activity;
    final MusterPicture picture;
    final ImageView previewImage;
    final ImageView defaultImage;
    final ProgressBar progressBar;

    PicDownloadListener(MusterPointDetailsActivity activity, MusterPicture picture, ImageView previewImage, ImageView defaultImage, ProgressBar progressBar) {
        this.activity = activity;
        this.picture = picture;
        this.previewImage = previewImage;
        this.defaultImage = defaultImage;
        this.progressBar = progressBar;
    }

    @Override
    public <T> void downProgress(float p, T... objects) {

    }

    @Override
    public <T> void downSuccess(T... objects) {
        String path = null;
        try {
            // objects[0] is taken as the destination path passed by loadPicViews. If it is missing
            // or not a String, the exception is logged and the item is left unchanged.
            path = (String) objects[0];
            picture.setLocalPath(path);
            activity.runOnUiThread(new PicShowTask(this, path));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public <T> void downFailed(T... objects) {

    }
}
