/*
 * Receives the outcome of an asynchronous Retrofit download. Any HTTP response goes to a
 * DownloadWriteTask on a newly created cached thread pool, while a transport failure calls
 * downFailed with the stored args.
 */
package com.zallania.jalsatec.utils;

import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DownloadCallback implements Callback<ResponseBody> {
    final MyRetrofitUtils utils;
    final MyRetrofitUtils.ObjectDownloadListener listener;
    final Object[] args;
    DownloadCallback(MyRetrofitUtils myRetrofitUtils, MyRetrofitUtils.ObjectDownloadListener listener, Object[] args) {
        this.utils = myRetrofitUtils;
        this.listener = listener;
        this.args = args;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {

        // Writing the body blocks on network reads, so it runs off Retrofit's callback thread.
        Executors.newCachedThreadPool().execute(new DownloadWriteTask(this,response));
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        listener.downFailed(args);
    }
}
