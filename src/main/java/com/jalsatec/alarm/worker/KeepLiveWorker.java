/*
 * Runs as a WorkManager task that, if AppBootstrap.getInstance() is null, launches MainActivity in
 * a new task, and then always reports success.
 */
package com.jalsatec.alarm.worker;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalsatec.alarm.MainActivity;
import com.jalsatec.alarm.application.AppBootstrap;

import logging.DebugLog;

public class KeepLiveWorker extends Worker {
    final String tag = "KeepLiveWorker";
    Context context;

    public KeepLiveWorker(
            @NonNull Context context,
            @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        DebugLog.log(tag,"doWork");

        // 唤醒当前应用
        if(context != null && AppBootstrap.getInstance() == null){
            DebugLog.log(tag,"start application ");
            try {
                Intent mIntent = new Intent(context, MainActivity.class);
                // The worker's context is not an Activity, and starting an activity from a
                // non-Activity context needs FLAG_ACTIVITY_NEW_TASK or the call fails.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mIntent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Success is returned even when the launch threw, so a failed launch does not cause
        // WorkManager to retry this run.
        return Result.success();
    }
}
