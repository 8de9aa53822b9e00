/*
 * Adapts a ProgressCallback to an UploadCallback that takes no arguments: failure goes to
 * uploadFailed, each progress value to uploadProgress, and success is only logged.
 */
package com.jalsatec.alarm.utils;

import com.jalsatec.alarm.utils.RetrofitUtils.ProgressCallback;
import com.jalsatec.alarm.utils.RetrofitUtils.UploadCallback;

import logging.Logger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

class SyncUploadCallbackOne extends ProgressCallback<ResponseBody> {
    final UploadCallback callback;
    final RetrofitUtils utils;

    SyncUploadCallbackOne(RetrofitUtils utils, UploadCallback callback) {
        // Qualified superclass constructor call; ProgressCallback is an inner class of
        // RetrofitUtils and needs utils as its enclosing instance.
        utils.super();
        this.utils = utils;
        this.callback = callback;
    }

    long lastProgressTime = 0;

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Logger.log("cg", "syncUploadFile callback onFailure");
        callback.uploadFailed();
    }

    @Override
    public void onProgress(float progress) {
        Logger.log("cg", "syncUploadFile callback progress=" + progress);
        // Called for every progress event that ProgressCallback raises, unfiltered.
        callback.uploadProgress(progress);
    }

    @Override
    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
        Logger.log("cg", "syncUploadFile callback onSuccess");
    }
}
