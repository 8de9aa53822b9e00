/*
 * Lazily creates one shared instance on the first getInstance call, and at that moment starts a
 * Timer and schedules an empty task to run once after 2000 ms.
 */
package com.jalsatec.alarm.timer;

import java.util.Timer;
import java.util.TimerTask;

public class SingletonTimer {
 
    static SingletonTimer instance;
    static Timer timer;
    static  TimerTask pendingTask;
 
    public static SingletonTimer getInstance()
    {
        if (instance == null) {
            instance = new SingletonTimer();
            timer = new Timer();
            pendingTask = new TimerTask() {
                @Override
                public void run() {

                }
            };
            timer.schedule(pendingTask, 2000l);
        }
 
        return instance;
    }
}
