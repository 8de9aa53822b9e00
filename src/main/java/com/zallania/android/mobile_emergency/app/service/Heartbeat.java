/*
 * Starts a daemon thread on construction that sleeps in 2-second steps until interrupted, then
 * prints the stack trace and ends; as a daemon it does not keep the JVM running. SleepTask is a
 * Runnable that sleeps once for 2 seconds.
 */
package com.zallania.android.mobile_emergency.app.service;

public class Heartbeat {
    Thread heartbeatThread;

    public Heartbeat() {
        heartbeatThread = new Thread() {
            @Override
            public void run() {

                while (true) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        return;
                    }
                }
            }
        };
        heartbeatThread.setDaemon(true);
        heartbeatThread.start();
    }

    public class SleepTask implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }
}
