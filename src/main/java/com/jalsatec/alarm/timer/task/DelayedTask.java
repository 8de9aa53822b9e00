/*
 * One-shot timer task holding an id and a delay in milliseconds; TaskScheduler reads the delay to
 * schedule it, and when it fires it passes the id to its own TimerMessageProcessor.
 */
package com.jalsatec.alarm.timer.task;

import java.util.TimerTask;

public class DelayedTask extends TimerTask {
    private long delay;
    private TaskId taskId;

    private TimerMessageProcessor processor;

    public DelayedTask(TaskId taskId, long delay) {
        this.taskId = taskId;
        this.delay = delay;
        processor = new TimerMessageProcessor();
    }

    public long getDelay() {
        return delay;
    }
    public TaskId getTaskId() {
        return taskId;
    }
    public void setDelay(long delay) {
        this.delay = delay;
    }
    public void setTaskId(TaskId taskId) {
        this.taskId = taskId;
    }
    @Override
    public void run() {
        int msgId = this.taskId.getTaskId();
        // Unregistering before handling keeps any task that handleMessage registers again for the
        // same id in the map.
        TaskScheduler.unregister(this.taskId);
        processor.handleMessage(msgId);
        this.cancel();
    }

}
