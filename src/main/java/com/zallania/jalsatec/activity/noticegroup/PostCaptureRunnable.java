/*
 * Runs on the UI thread once a shot is written to its temp file, and decides where that file goes.
 * After hiding the capture overlays, turning the torch off and clearing any earlier preview load,
 * it crops the shot when cameraDataType is 1 or 2. Kiosk mode then returns the crop, or the raw
 * capture when there is none, to the caller at once and finishes. Other modes load the crop, the
 * raw capture or a rotated copy into ivPreview, with a listener that completes the review state
 * and sets destSavePath. Any exception cancels the result and finishes.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;

import logging.DebugLog;

class PostCaptureRunnable implements Runnable {

    final CaptureSaveCallback callback;

    PostCaptureRunnable(CaptureSaveCallback callback) {
        this.callback = callback;
    }


    @Override
    public void run() {
        try {
            callback.activity.tvCaptureTitle.setVisibility(View.GONE);
            callback.activity.viewfinderView.setVisibility(View.GONE);
            callback.activity.scanHeaderViewfinderView.setVisibility(View.GONE);
            callback.activity.ivPreview.setVisibility(View.VISIBLE);
            callback.activity.previewView.setVisibility(View.INVISIBLE);
            TakePicActivity.disableFlashFor(callback.activity);


            DebugLog.log("dev", "takepic4 file len="+callback.file.length());
            // Cancels any earlier Glide request on ivPreview, so an older image cannot replace the
            // one loaded below.
            Glide.with(callback.activity).clear(callback.activity.ivPreview);
            DebugLog.log("dev", "takepic5");
            if ((callback.activity.cameraDataType == 1 || callback.activity.cameraDataType == 2)) {
                // cropAndSaveViewfinderImage returns a new path under myImage even when writing
                // fails, so the file's existence is what shows whether a crop is usable.
                callback.activity.viewFinderPicPath = callback.activity.cropAndSaveViewfinderImage(callback.file.getAbsolutePath(), callback.activity.cameraDataType);
                File viewFinderPicFile = new File(callback.activity.viewFinderPicPath);
                if (viewFinderPicFile.exists()) {
                    if (callback.activity.isKiosk) {
                        // Kiosk mode skips review. The handler is cleared, the confirm button is
                        // disabled and the crop's path is returned as the "path" result with
                        // RESULT_OK.
                        TakePicActivity.setHandler(callback.activity, null);
                        callback.activity.tvRight.setEnabled(false);

                        Intent intent = new Intent();
                        intent.putExtra("path", viewFinderPicFile.getAbsolutePath());
                        callback.activity.setResult(Activity.RESULT_OK, intent);
                        DebugLog.log("TakePicActivity", "3");
                        ChatActivity.checkInPending = false;
                        callback.activity.finish();
                        return;
                    }
                    DebugLog.log("TakePicActivity", "viewFinderPicFile.len="+viewFinderPicFile.length());
                    // Memory and disk caching are both off, so each load reads the file as it is
                    // now rather than a cached image.
                    Glide.with(callback.activity).load(viewFinderPicFile)
                            .addListener(new ViewfinderLoadListener(this, viewFinderPicFile))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(callback.activity.ivPreview);
                } else {
                    DebugLog.log("TakePicActivity", "viewFinderPicFile not exits");
                    if (callback.activity.isKiosk) {

                        // The raw capture is moved out of the temp folder, which onDestroy
                        // deletes, into the group's notice image folder before its path is
                        // returned. It is never encrypted on this route.
                        callback.activity.destSavePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" +
                                TakePicActivity.getGroupId(callback.activity) + "/image/" +
                                System.currentTimeMillis() + ".jpg";
                        File outputFile = new File(callback.activity.destSavePath);
                        if (outputFile.exists()) outputFile.delete();
                        File parentFile = outputFile.getParentFile();
                        if(!parentFile.exists()) parentFile.mkdirs();
                        callback.file.renameTo(outputFile);

                        TakePicActivity.setHandler(callback.activity, null);
                        callback.activity.tvRight.setEnabled(false);

                        Intent intent = new Intent();
                        intent.putExtra("path", outputFile.getAbsolutePath());
                        callback.activity.setResult(Activity.RESULT_OK, intent);
                        DebugLog.log("TakePicActivity", "3");
                        ChatActivity.checkInPending = false;
                        callback.activity.finish();
                        return;
                    }

                    // No crop file: the uncropped capture is previewed, and NoticeFileLoadListener
                    // saves it.
                    Glide.with(callback.activity).load(callback.file)
                            .addListener(new NoticeFileLoadListener(this))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(callback.activity.ivPreview);

                }
            }else if (callback.activity.isKiosk) {

                // Kiosk without a viewfinder type takes the same move-and-return route, skipping
                // rotation and review.
                callback.activity.destSavePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" +
                        TakePicActivity.getGroupId(callback.activity) + "/image/" + System.currentTimeMillis() + ".jpg";
                File outputFile = new File(callback.activity.destSavePath);
                if (outputFile.exists()) outputFile.delete();
                File parentFile = outputFile.getParentFile();
                if(!parentFile.exists()) parentFile.mkdirs();
                callback.file.renameTo(outputFile);

                TakePicActivity.setHandler(callback.activity, null);
                callback.activity.tvRight.setEnabled(false);

                Intent intent = new Intent();
                intent.putExtra("path", outputFile.getAbsolutePath());
                callback.activity.setResult(Activity.RESULT_OK, intent);
                DebugLog.log("TakePicActivity", "3");
                ChatActivity.checkInPending = false;
                callback.activity.finish();
                return;
            } else {

                // Other modes preview a rotated copy written under myImage; OrgRecordLoadListener
                // then saves the original temp capture, not this copy.
                String rotatePath = callback.activity.rotateAndSaveImage(callback.file.getAbsolutePath());
                File rotatePathFile = new File(rotatePath);
                Glide.with(callback.activity).load(rotatePathFile)
                        .addListener(new OrgRecordLoadListener(this))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(callback.activity.ivPreview);

            }
            DebugLog.log("dev", "takepic6");
        } catch (Exception e) {
            // Any failure, e.g. a null bitmap from a failed decode, cancels the result and
            // finishes through finishCapture.
            DebugLog.log("dev", "takepic5 error="+e.toString());
            e.printStackTrace();
            callback.activity.setResult(Activity.RESULT_CANCELED);
            callback.activity.finishCapture();
        }

    }
}
