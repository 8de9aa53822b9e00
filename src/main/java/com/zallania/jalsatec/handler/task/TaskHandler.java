package com.zallania.jalsatec.handler.task;

import com.zallania.jalsatec.utils.WakeLockUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * One-shot timers keyed by event: startTask schedules the event, and when it fires
 * TimerEventHandler handles it; cancelTask drops it before then. At most one task per event is
 * kept. Events are the TimerEventCodes values or message sequences waiting for their reply.
 */
public class TaskHandler {
    /** Delay of the background login retry (BG_LOGIN_TIMER). */
    public static long backgroundLoginDelayTime = 3 * 60 * 1000;
    /** Delay of the torch blink while vibrating (NOTICE_GROUPS_TIMER). */
    public static long flashlightDelay = 2000;
    /** Delay of the offline message register retry (MY_SETTINGS_TIMER). */
    public static long offlineRegisterDelay = 60 * 1000;

    private static final long DEFAULT_DELAY = 10000;

    private static Timer timer = new Timer();
    private static Map<TimerTaskSource, DelayedTimerTask> tasks = Collections.synchronizedMap(new HashMap<TimerTaskSource, DelayedTimerTask>());

    static long delayOf(int timerEvent) {
        switch (timerEvent) {
            case TimerEventCodes.BG_LOGIN_TIMER:
                return backgroundLoginDelayTime;
            case TimerEventCodes.NOTICE_GROUPS_TIMER:
                return flashlightDelay;
            case TimerEventCodes.MY_SETTINGS_TIMER:
                return offlineRegisterDelay;
            case TimerEventCodes.WAKE_LOCK_TIMER:
                return WakeLockUtil.APP_WAKEUP_TIMER_DELAY;
            default:
                return DEFAULT_DELAY;
        }
    }

    /** Schedules the event; one already pending for it is replaced. Two threads may re-arm one event at once. */
    public static synchronized void startTask(int timerEvent) {
        cancelTask(timerEvent);
        TimerTaskSource source = new TimerTaskSource(timerEvent);
        DelayedTimerTask task = new DelayedTimerTask(source, delayOf(timerEvent));
        tasks.put(source, task);
        timer.schedule(task, task.getDelay());
    }

    /** Returns true when a task for the event was pending (and is now cancelled). */
    public static synchronized boolean cancelTask(int timerEvent) {
        DelayedTimerTask task = removeTask(new TimerTaskSource(timerEvent));
        if (task != null) {
            task.cancel();
            return true;
        }
        return false;
    }

    public static DelayedTimerTask removeTask(TimerTaskSource source) {
        return tasks.remove(source);
    }
}
