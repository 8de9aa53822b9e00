/*
 * Adapts upload events from MyRetrofitUtils.RetrofitCallback to an ObjectUploadListener, passing
 * the stored args with each failure and progress event. Success is only logged and not forwarded.
 */
package com.zallania.jalsatec.utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import logging.Logger;

class ObjectUploadCallback extends MyRetrofitUtils.RetrofitCallback<ResponseBody> {
    final MyRetrofitUtils utils;
    final MyRetrofitUtils.ObjectUploadListener listener;
    final Object[] args;
    long uploadedBytes = 0;

    ObjectUploadCallback(MyRetrofitUtils myRetrofitUtils, MyRetrofitUtils.ObjectUploadListener listener, Object[] args) {
        // RetrofitCallback is an inner class of MyRetrofitUtils, so this qualified super call is
        // required to bind the enclosing instance.
        myRetrofitUtils.super();
        this.utils = myRetrofitUtils;
        this.listener = listener;
        this.args = args;
    }

    @Override
    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
        Logger.log("cg", "syncUploadFile callback onSuccess");
    }
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        Logger.log("cg", "syncUploadFile callback onFailure");
        listener.uploadFailed(args);
    }
    @Override
    public void onLoading(float progress) {
        Logger.log("cg", "syncUploadFile callback progress=" + progress);
        // The progress float is forwarded unchanged.
        listener.uploadProgress(progress,args);
    }
}
