package com.zallania.support;

import android.os.Message;

import com.zallania.jalsatec.activity.setting.FeadBackActivity;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import logging.Logger;

/**
 * Sends the feedback screen's report: the zipped logs go to the attachment address, then the
 * feedback address is called with the text in its query. The outcome reaches
 * FeadBackActivity.feedbackHandler as message 1 with the byte "result", 1 when both succeeded.
 * The zip is deleted either way; the logs it was made from stay until the screen sees success.
 */
public class FeedbackUploader {
    boolean uploaded = false;

    public void upload(String attachmentUrl, String zipPath, String postUrl, String zipName) {
        byte result = 0;
        MyRetrofitUtils utils = new MyRetrofitUtils.Builder()
                .setSrcUrl(attachmentUrl)
                .setDesFilePath(zipPath)
                .create();
        utils.syncUploadFile(new MyRetrofitUtils.UploadListener() {
            @Override
            public void uploadProgress(float rate) {
            }

            @Override
            public void uploadSuccess(String returnInfo) {
                uploaded = true;
            }

            @Override
            public void uploadFailed() {
            }
        });
        if (uploaded) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(postUrl).openConnection();
                try {
                    conn.setConnectTimeout(40000);
                    conn.setReadTimeout(40000);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        result = 1;
                    }
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                Logger.log("feedBack", "post error=" + e);
            }
        }
        Logger.log("feedBack", "upload " + zipName + " uploaded=" + uploaded + " result=" + result);
        new File(zipPath).delete();
        if (FeadBackActivity.feedbackHandler != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.getData().putByte("result", result);
            FeadBackActivity.feedbackHandler.sendMessage(msg);
        }
    }
}
