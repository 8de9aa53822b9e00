/*
 * Routes a Retrofit download like the other download callbacks but also carries a shared
 * ConcurrentHashMap. The map is passed along with the Call to TrackedDownloadWriteTask, so the
 * write can stop and cancel once the download's entry leaves the map.
 */
package com.zallania.jalsatec.utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Response;

import logging.Logger;

class TrackedDownloadCallback implements Callback<ResponseBody> {
    final MyRetrofitUtils utils;
    final MyRetrofitUtils.ObjectDownloadListener listener;
    final Object[] args;
    /**
     * Raw map shared with other code; while the download's owner-id key is present, the download
     * continues.
     */
    final ConcurrentHashMap map;
    TrackedDownloadCallback(MyRetrofitUtils myRetrofitUtils, MyRetrofitUtils.ObjectDownloadListener listener, Object[] args,ConcurrentHashMap map) {
        this.utils = myRetrofitUtils;
        this.listener = listener;
        this.args = args;
        this.map = map;
    }

    @Override
    public void onResponse(retrofit2.Call<ResponseBody> call, final Response<ResponseBody> response) {
        Executors.newCachedThreadPool().execute(new TrackedDownloadWriteTask(this,response,call));
    }



    @Override
    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
        Logger.log("lu", "MyRetrofitUtils test error");
        listener.downFailed(args);
    }
}
