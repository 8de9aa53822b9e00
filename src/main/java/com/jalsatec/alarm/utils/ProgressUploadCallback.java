/*
 * Forwards upload progress and failure from a ProgressCallback to an ArgsUploadCallback, passing
 * along the args given at construction; onSuccess only logs.
 */
package com.jalsatec.alarm.utils;

import com.jalsatec.alarm.utils.RetrofitUtils.ArgsUploadCallback;
import com.jalsatec.alarm.utils.RetrofitUtils.ProgressCallback;

import logging.Logger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

class ProgressUploadCallback extends ProgressCallback<ResponseBody> {
    final RetrofitUtils utils;
    final ArgsUploadCallback callback;
    final Object[] args;

    ProgressUploadCallback(RetrofitUtils utils, ArgsUploadCallback callback, Object[] args) {
        // ProgressCallback is an inner class of RetrofitUtils, so its constructor needs utils as
        // the enclosing instance through this qualified super call.
        utils.super();
        this.utils = utils;
        this.callback = callback;
        this.args = args;
    }

    long lastProgressTime = 0;

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Logger.log("cg", "syncUploadFile callback onFailure");
        callback.uploadFailed(args);
    }

    @Override
    public void onProgress(float progress) {
        Logger.log("cg", "syncUploadFile callback progress=" + progress);
        // The progress value is passed on unchanged, with no throttling here.
        callback.uploadProgress(progress, args);
    }

    @Override
    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
        Logger.log("cg", "syncUploadFile callback onSuccess");
    }
}
