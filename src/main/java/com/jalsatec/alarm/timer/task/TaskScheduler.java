/*
 * Keeps one static Timer and a synchronized map from id to pending DelayedTask. scheduleById and
 * scheduleDefault build a TaskId and pass through scheduleTask, which first registers the task and
 * then puts it on the timer. A firing task removes its own entry, and cancelById or cancelTask
 * removes and cancels one early. Scheduling errors are printed, not thrown.
 */
package com.jalsatec.alarm.timer.task;

import com.jalsatec.alarm.application.AppBootstrap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds at most one entry per id. Registering an id again replaces the map entry and cancels the
 * earlier task on the timer.
 */
public class TaskScheduler {
    /**
     * Only scheduleOnTimer, which holds the class lock, reads or replaces this after start-up.
     */
    private static Timer timer = new Timer();
    private static Map<TaskId, DelayedTask> tasks =  Collections.synchronizedMap(new HashMap<TaskId, DelayedTask>());

    public static void register(TaskId taskId, DelayedTask task) {
        synchronized (tasks) {
            DelayedTask previous = tasks.put(taskId, task);
            // Registering the same instance again leaves it uncancelled.
            if (previous != null && previous != task) {
                previous.cancel();
            }
        }
    }

    public static void scheduleDefault(int id) {
        TaskId taskId = new TaskId();
        taskId.setTaskId(id);
        DelayedTask task = new DelayedTask(taskId, 10000l);
        scheduleTask(taskId, task);
    }

    public static DelayedTask unregister(TaskId  taskId) {
        synchronized (tasks) {
            return tasks.remove(taskId);
        }
    }

    public static boolean isRegistered(int msgId) {
        TaskId taskId = new TaskId();
        taskId.setTaskId(msgId);
        // A fresh key finds the entry because TaskId compares by its int value.
        DelayedTask task = tasks.get(taskId);
        if (task != null) {
            return true;
        }
        return false;
    }
    public static void scheduleTask(TaskId taskId, DelayedTask task) {
        try {
            register(taskId, task);
            scheduleOnTimer(task);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A task already scheduled or cancelled is rejected by both timers; the fresh timer is then
     * cancelled so its thread ends, and the exception reaches scheduleTask's catch.
     */
    private static synchronized void scheduleOnTimer(DelayedTask task) {
        try {
            timer.schedule(task, task.getDelay());
        } catch (IllegalStateException e) {
            // The timer thread ends when a task throws, so later tasks need a new timer.
            Timer fresh = new Timer();
            try {
                fresh.schedule(task, task.getDelay());
            } catch (IllegalStateException again) {
                fresh.cancel();
                throw again;
            }
            // Swapped in only after a successful schedule, so the old timer stays when both
            // attempts fail.
            timer = fresh;
        }
    }

    public static void scheduleById(int msgId) {
        long delay = 10000l;
        // Example: with pingIntervalSeconds at 30, id -5 waits 30 * 1000 + 1000 = 31000 ms;
        // unlisted ids wait 10000 ms.
        switch(msgId) {
            case -1:
                delay = 50000l;
                break;
            case -2:
                delay = 60000l;
                break;
            case -3:
                delay = 500l;
                break;
            case -4:
                delay = 10000l;
                break;
            case -5:
                delay = AppBootstrap.pingIntervalSeconds * 1000L + 1000l;
                break;

            default:
                delay = 10000l;
        }

        try {
            TaskId taskId = new TaskId();
            taskId.setTaskId(msgId);
            DelayedTask task = new DelayedTask(taskId, delay);
            scheduleTask(taskId, task);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean cancelTask(TaskId taskId) {
        // Returns false when nothing is registered, including after the task has fired, since run
        // unregisters it first.
        DelayedTask task = unregister(taskId);
        if (task != null) {
            task.cancel();
            return true;
        }
        return false;
    }

    public static boolean cancelById(int msgId) {
        try {
            TaskId taskId = new TaskId();
            taskId.setTaskId(msgId);
            return cancelTask(taskId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
