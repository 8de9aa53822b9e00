/*
 * Receives the result of a Retrofit download call: a failure goes straight to downFailed with the
 * caller's args, and a response is handed to a FileDownloadTask on a new cached thread pool so the
 * body is written to disk off the callback thread.
 */
package com.jalsatec.alarm.utils;

import com.jalsatec.alarm.utils.RetrofitUtils.DownloadCallback2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DownloadCallback implements Callback<ResponseBody> {
    final RetrofitUtils utils;
    final DownloadCallback2 callback;
    final Object[] args;

    DownloadCallback(RetrofitUtils utils, DownloadCallback2 objectCallback, Object[] args) {
        this.utils = utils;
        this.callback = objectCallback;
        this.args = args;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        callback.downFailed(args);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        ExecutorService threadPool = Executors.newCachedThreadPool();
        threadPool.execute(new FileDownloadTask(this, response));
    }
}
