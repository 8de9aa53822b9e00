/*
 * Routes a download response the same way as DownloadCallback but pairs it with
 * LoggingDownloadWriteTask. Each HTTP response is written on a new cached thread pool, and a
 * transport failure is logged, then reported through downFailed with the stored args.
 */
package com.zallania.jalsatec.utils;

import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import logging.Logger;

class LoggingDownloadCallback implements Callback<ResponseBody> {
    final MyRetrofitUtils utils;
    final MyRetrofitUtils.ObjectDownloadListener listener;
    final Object[] args;
    LoggingDownloadCallback(MyRetrofitUtils myRetrofitUtils, MyRetrofitUtils.ObjectDownloadListener listener, Object[] args) {
        this.utils = myRetrofitUtils;
        this.listener = listener;
        this.args = args;
    }
    @Override
    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        // A pool created per response keeps the blocking write off Retrofit's callback thread.
        Executors.newCachedThreadPool().execute(new LoggingDownloadWriteTask(this,response));
    }
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Logger.log("lu", "MyRetrofitUtils test error");
        listener.downFailed(args);
    }
}
