/*
 * Takes the result of one asynchronous picture upload for a StartMusterUploadThread. On success
 * with result_code 1, the returned url becomes the picture's file path, which marks it as
 * uploaded. Any other code, a body that fails to parse, or a failure leaves the path empty, so the
 * thread's next pass picks the picture up again. Both the success and failure methods lower the
 * thread's in-flight counter once.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import com.zallania.jalsatec.mustering.entity.MusterPicture;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import org.json.JSONException;
import org.json.JSONObject;

class StartMusterUploadCallback implements MyRetrofitUtils.ObjectUploadListener {
    StartMusterUploadThread uploadThread;
    MusterPicture picture;
    StartMusterUploadCallback(StartMusterUploadThread uploadThread, MusterPicture p){
        this.uploadThread = uploadThread;
        picture = p;
    }
    @Override
    public <T> void uploadFailed(T... t) {
        logging.Logger.log("StartMusterActivityEventHandler", "uploadFailed");
        uploadThread.uploadCount.decrementAndGet();
    }
    @Override
    public <T> void uploadSuccess(String resonseInfo, T... t) {
        logging.Logger.log("StartMusterActivityEventHandler", "resonseInfo=" + resonseInfo);
        try {
            JSONObject bodyInfo = new JSONObject(resonseInfo);
            int resultCode = bodyInfo.getInt("result_code");
            if (resultCode == 1) {
                String url = bodyInfo.getString("url");
                picture.setFilePath(url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the JSON handling, even when parsing threw, so the thread's wait loop is not
        // left waiting on a bad body.
        uploadThread.uploadCount.decrementAndGet();

    }
    @Override
    public <T> void uploadProgress(float progress, T... t) {
    }
}
