/*
 * Forwards upload failure and progress from MyRetrofitUtils.RetrofitCallback to an UploadListener
 * without extra arguments. onSuccess only writes a log line, so the listener hears nothing on
 * success.
 */
package com.zallania.jalsatec.utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import logging.Logger;

class SyncUploadCallback extends MyRetrofitUtils.RetrofitCallback<ResponseBody> {
    final MyRetrofitUtils utils;
    final MyRetrofitUtils.UploadListener listener;
    long uploadedBytes = 0;

    SyncUploadCallback(MyRetrofitUtils myRetrofitUtils, MyRetrofitUtils.UploadListener listener) {
        // The qualified super call supplies the enclosing MyRetrofitUtils instance that the inner
        // RetrofitCallback class requires.
        myRetrofitUtils.super();
        this.utils = myRetrofitUtils;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
        Logger.log("cg", "syncUploadFile callback onSuccess");
    }
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        Logger.log("cg", "syncUploadFile callback onFailure");
        listener.uploadFailed();
    }
    @Override
    public void onLoading(float progress) {
        Logger.log("cg", "syncUploadFile callback progress=" + progress);
        // The progress float is passed through as received.
        listener.uploadProgress(progress);
    }
}
