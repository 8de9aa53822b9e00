/*
 * Glide listener for previewing the cropped viewfinder image. When the crop is shown, it switches
 * the activity to the review state and records the crop's own path in destSavePath, with no
 * encryption or move, so confirm returns the file under myImage as written. A failed load only
 * hides the preview image and clears capturing, so the live camera stays usable.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zallania.android.mobile_emergency.app.activity.R;

import java.io.File;

import logging.DebugLog;

class ViewfinderLoadListener implements RequestListener<Drawable> {

    final PostCaptureRunnable postCaptureRunnable;
    /**
     * The cropped file that was loaded; its absolute path becomes the result.
     */
    final File file;
    ViewfinderLoadListener(PostCaptureRunnable postCaptureRunnable, File file) {
        this.postCaptureRunnable = postCaptureRunnable;
        this.file = file;
    }
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        DebugLog.log("dev", "takepic onLoadFailed");
        postCaptureRunnable.callback.activity.ivPreview.setVisibility(View.GONE);
        postCaptureRunnable.callback.activity.capturing = false;
        return false;
    }

    /**
     * Called on the main thread with the drawable ready; returning false lets Glide still set it
     * into ivPreview.
     */
    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        DebugLog.log("dev", "takepic onResourceReady");
        postCaptureRunnable.callback.activity.previewView.setVisibility(View.INVISIBLE);
        postCaptureRunnable.callback.activity.ivPreview.setVisibility(View.VISIBLE);
        postCaptureRunnable.callback.activity.loadingFlag = false;
        postCaptureRunnable.callback.activity.tvLeft.setEnabled(true);
        postCaptureRunnable.callback.activity.tvLeft.setVisibility(View.VISIBLE);
        postCaptureRunnable.callback.activity.ivSwitch.setVisibility(View.GONE);
        postCaptureRunnable.callback.activity.ivSwitchFlash.setVisibility(View.GONE);
        postCaptureRunnable.callback.activity.tvRight.setEnabled(true);
        postCaptureRunnable.callback.activity.tvRight.setVisibility(View.VISIBLE);
        postCaptureRunnable.callback.activity.takePicLayout.setVisibility(View.GONE);
        // This retake label is what makes handleClick treat the next left tap as a retake rather
        // than a cancel.
        if (!postCaptureRunnable.callback.activity.retakeText.isEmpty()) {
            postCaptureRunnable.callback.activity.tvLeft.setText(postCaptureRunnable.callback.activity.retakeText);
        } else {
            postCaptureRunnable.callback.activity.tvLeft.setText(R.string.activity_take_picture_str2);
        }

        postCaptureRunnable.callback.activity.destSavePath = file.getAbsolutePath();
        postCaptureRunnable.callback.activity.capturing = false;
        return false;
    }
}
