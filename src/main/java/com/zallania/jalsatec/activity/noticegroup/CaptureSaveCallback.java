/*
 * Receives the outcome of one ImageCapture write to a temp file. A success is handed to
 * PostCaptureRunnable; a failure only logs and clears the activity's capturing flag.
 */
package com.zallania.jalsatec.activity.noticegroup;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import java.io.File;

import logging.DebugLog;

class CaptureSaveCallback implements ImageCapture.OnImageSavedCallback {

    final TakePicActivity activity;
    final File file;

    CaptureSaveCallback (TakePicActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
        //保存
        DebugLog.log("dev", "takepic3 file len="+file.length());
        // Runs on the capture executor, so all view work is posted to the UI thread.
        activity.runOnUiThread(new PostCaptureRunnable(this));
    }

    @Override
    public void onError(@NonNull ImageCaptureException exception) {
        activity.capturing = false;
        DebugLog.log("TakePicActivity", "Photo capture failed: " + exception.getMessage());
    }
}
