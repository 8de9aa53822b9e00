/*
 * Holds a start time, an end time and a step; step starts at 1 and both times at 0, and no setter
 * checks that start comes before end or that step is positive.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class TimeSpan implements Serializable {

    private long startTime = 0L;

    private int step = 1;

    private long endTime = 0L;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getStep() {
        return step;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStep(int step) {
        this.step = step;
    }

}
