package com.zallania.jalsatec.handler.task;

/**
 * The key of a scheduled task: its timer event (a TimerEventCodes value or a message sequence).
 * Two sources with the same event are equal.
 */
public class TimerTaskSource {
    private int timerEvent;

    public TimerTaskSource(int timerEvent) {
        this.timerEvent = timerEvent;
    }

    public int getTimerEvent() {
        return timerEvent;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof TimerTaskSource && ((TimerTaskSource) object).timerEvent == timerEvent;
    }

    @Override
    public int hashCode() {
        return timerEvent;
    }
}
