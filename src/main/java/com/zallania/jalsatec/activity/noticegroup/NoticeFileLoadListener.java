/*
 * Glide listener for previewing the raw captured JPEG. It is used when a viewfinder crop was
 * requested but no crop file exists and the screen is not in kiosk mode. Once the image is shown,
 * it switches the activity into its review state and picks a destination from intent extras and
 * activity flags. It then encrypts or moves the temp capture to that destination and stores the
 * path in destSavePath for the confirm button. A failed load only hides the preview image and
 * clears capturing, so the live camera stays in use.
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
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;

import app.file.FileCrypto;
import logging.DebugLog;

class NoticeFileLoadListener implements RequestListener<Drawable> {

    final PostCaptureRunnable postCaptureRunnable;
    NoticeFileLoadListener(PostCaptureRunnable postCaptureRunnable) {
        this.postCaptureRunnable = postCaptureRunnable;
    }
    /**
     * Returning false leaves Glide's normal failure handling for the target in place.
     */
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
        // INVISIBLE rather than GONE keeps the PreviewView's place in the layout while the still
        // image is shown.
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
        // The left button becomes the retake button; handleClick tells retake from cancel by
        // comparing this label with the cancel texts.
        if (!postCaptureRunnable.callback.activity.retakeText.isEmpty()) {
            postCaptureRunnable.callback.activity.tvLeft.setText(postCaptureRunnable.callback.activity.retakeText);
        } else {
            postCaptureRunnable.callback.activity.tvLeft.setText(R.string.activity_take_picture_str2);
        }
        String filePathDir = postCaptureRunnable.callback.activity.getIntent().getStringExtra("file_dir");

        // Destination precedence follows assignment order, because each later block overwrites
        // destSavePath. isOrgGroup beats the no-encryption path, which beats file_dir, which beats
        // the default notice image folder.
        if (filePathDir != null && !filePathDir.equals("")) {
            File dir = new File(filePathDir);
            if (!dir.exists()) dir.mkdirs();
            postCaptureRunnable.callback.activity.destSavePath = filePathDir + "/" + "encrypt_" + System.currentTimeMillis() + ".jpg";
        } else {

            postCaptureRunnable.callback.activity.destSavePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" +
                    TakePicActivity.getGroupId(postCaptureRunnable.callback.activity) + "/image/" + "encrypt_" + System.currentTimeMillis() + ".jpg";
        }
        // Without encryption, file_dir is never used and the encrypt_ prefix is dropped, e.g.
        // <sd>/JalsaTec/<account>/notice/<groupId>/image/<millis>.jpg.
        if (!postCaptureRunnable.callback.activity.isNeedEncryptFile) {
            postCaptureRunnable.callback.activity.destSavePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" +
                    TakePicActivity.getGroupId(postCaptureRunnable.callback.activity) + "/image/" + ""+System.currentTimeMillis() + ".jpg";
        }


        if (postCaptureRunnable.callback.activity.getIntent().getBooleanExtra("isOrgGroup", false)) {
            // Any exception while building the organization path is swallowed, leaving the path
            // chosen above.
            try {
                String savePath;
                String groupId = postCaptureRunnable.callback.activity.getIntent().getStringExtra("groupId");
                // The string extra groupId is separate from the long groupid extra read in
                // initData. With it, the file goes into record/<groupId> without the encrypt_
                // prefix; without it, into record with the prefix.
                if (groupId != null) {
                    File dir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" +
                            Constants.account + "/notice/" + "record/" + groupId);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    savePath = dir + "/" + System.currentTimeMillis() + ".jpg";
                } else {
                    File dir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" +
                            Constants.account + "/notice/" + "record");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    savePath = dir + "/" + "encrypt_" + System.currentTimeMillis() + ".jpg";
                }
                postCaptureRunnable.callback.activity.destSavePath = savePath;
            } catch (Exception e) {}
        }


        File outputFile = new File(postCaptureRunnable.callback.activity.destSavePath);
        // Encryption writes outputFile from the temp capture. Otherwise the temp capture is
        // renamed into place, after any old file of that name is deleted and the parent folder is
        // created.
        if (postCaptureRunnable.callback.activity.isNeedEncryptFile) {
            FileCrypto.encryptFileReplacing(postCaptureRunnable.callback.file, outputFile);
        } else {
            if (outputFile.exists()) outputFile.delete();
            File parentFile = outputFile.getParentFile();
            if (!parentFile.exists()) parentFile.mkdirs();
            postCaptureRunnable.callback.file.renameTo(outputFile);
        }


        // Lets the shutter start another countdown in handleClick.
        postCaptureRunnable.callback.activity.capturing = false;
        return false;
    }
}
