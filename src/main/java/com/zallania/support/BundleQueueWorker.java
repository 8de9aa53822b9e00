/*
 * startWorker returns at once while running is true. Otherwise it sets the flag and schedules a
 * pool task that waits until pendingBundles is emptied elsewhere, then clears running.
 */
package com.zallania.support;

import android.os.Bundle;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;

import java.util.Vector;

public class BundleQueueWorker {

    public static Vector<Bundle> pendingBundles = new Vector<Bundle>();
    public static boolean running = false;

    public void startWorker() {
        if (!running) {
            running = true;
        } else {
            return;
        }

        LoginActivity.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // spins until the queue has been emptied elsewhere
                while (pendingBundles.size() > 0) {
                }

                running = false;
            }
        });
    }
}
