/*
 * Coalesces refresh requests so the main screen is told to refresh at most once every five
 * seconds. A single worker on LoginActivity.threadPool runs while the shared refreshing flag is
 * held. Both static fields are read and changed under the class lock in the two synchronized
 * helpers.
 */
package com.zallania.jalsatec.activity.main;

import android.os.Handler;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;

/**
 * 合并刷新请求，每5秒最多通知主界面刷新一次
 */
public class MainRefreshScheduler {
    public static boolean refreshing;
    public static int pendingRefreshes;

    private static synchronized boolean claimRefresh() {
        if (refreshing) {
            return false;
        }
        refreshing = true;
        return true;
    }

    /**
     * When work is pending, this resets the counter. Otherwise it releases refreshing under the
     * same lock, so the next startRefresh can claim it.
     */
    private static synchronized boolean takePending() {
        if (pendingRefreshes > 0) {
            pendingRefreshes = 0;
            return true;
        }
        refreshing = false;
        return false;
    }

    public void startRefresh() {
        if (claimRefresh()) {
            LoginActivity.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    while (takePending()) {
                        Handler mainHandler = MainActivity.mainHandler;
                        if (mainHandler != null) {
                            mainHandler.sendEmptyMessage(77);
                        }
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
