/*
 * A one-shot java.util.TimerTask that, when it fires, reads the event code from its
 * TimerTaskSource, removes that source through TaskHandler, dispatches the code through its own
 * TimerEventHandler and then cancels itself.
 */
package com.zallania.jalsatec.handler.task;

import java.util.TimerTask;

public class DelayedTimerTask extends TimerTask {
    private TimerTaskSource task;
    private long delay;

    private TimerEventHandler timerHandler = new TimerEventHandler();

    public DelayedTimerTask(TimerTaskSource task, long delay) {
        this.task = task;
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }

    public TimerTaskSource getTask() {
        return task;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setTask(TimerTaskSource task) {
        this.task = task;
    }

    @Override
    public void run() {
        int timerEvent = task.getTimerEvent();
        // The source is removed before dispatching, so a handler that restarts this same code can
        // register a new task.
        TaskHandler.removeTask(task);
        timerHandler.handleTimerEvent(timerEvent);
        cancel();
    }
}
