/*
 * Holds the static queue of alert bundles and starts an AlertQueueWorker on
 * LoginActivity.threadPool only when the running flag, checked and set under the class lock, is
 * clear.
 */
package com.zallania.support;

import android.os.Bundle;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;

import java.util.Vector;

public class AlertInfoLoader {
    public static Vector<Bundle> pendingAlerts = new Vector<Bundle>();
    public static volatile boolean running = false;

    public void startProcessing() {
        synchronized (AlertInfoLoader.class) {
            if (!running) {
                running = true;
                LoginActivity.threadPool.execute(new AlertQueueWorker(this));
            }
        }
    }
}
