/*
 * Receives the outcome of one picture upload started by UploadThread. On success it parses the
 * reply as JSON and, when result_code is 1, stores the returned url as the picture's file path;
 * UploadThread's retry pass and allFilesUploaded read that path. Success and failure both
 * decrement pendingUploads, and the thread's wait loop ends when the count reaches zero.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import com.zallania.jalsatec.mustering.entity.MusterPicture;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

// upload photo
class FileUploadListener implements MyRetrofitUtils.ObjectUploadListener {
    final UploadThread uploadThread;
    private final MusterPicture musterPicture;
    FileUploadListener(UploadThread uploadListener, MusterPicture musterPicture){
        uploadThread = uploadListener;
        this.musterPicture = musterPicture;
    }
    @Override
    public <T> void uploadFailed(T... param) {
        Logger.log("CreateTempHandlerListener", "uploadFailed");
        uploadThread.pendingUploads.decrementAndGet();
    }

    @Override
    public <T> void uploadSuccess(String resonseInfo, T... param) {
        Logger.log("CreateTempHandlerListener", "resonseInfo=" + resonseInfo);
        try {
            JSONObject responseObject = new JSONObject(resonseInfo);
            int result_code = responseObject.getInt("result_code");
            // Any other result code leaves the file path empty. UploadThread then retries the
            // picture once, and after that the template is not sent.
            if(result_code == 1){
                String filePath = responseObject.getString("url");
                musterPicture.setFilePath(filePath);
            }
        } catch (JSONException e) {
            // A malformed reply is only logged, and the path stays empty as in the failure case.
            e.printStackTrace();
        }
        uploadThread.pendingUploads.decrementAndGet();
    }

    @Override
    public <T> void uploadProgress(float progress, T... param) {

    }
}
