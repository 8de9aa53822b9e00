/*
 * On the first start call, sets the static running flag and submits an empty task to
 * LoginActivity.threadPool; later calls see the flag set and return, and pendingBundles is not
 * touched here.
 */
package com.zallania.support;

import android.os.Bundle;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;

import java.util.Vector;

public class NoOpWorker {

    public static boolean running = false;
    public static Vector<Bundle> pendingBundles = new Vector<>();

    public void startNoOpWorker() {
        if (!running) {
            running = true;
            LoginActivity.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The task body is empty; running is never reset.
                }
            });
        }
    }
}
