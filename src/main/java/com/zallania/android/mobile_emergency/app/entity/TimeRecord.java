/*
 * Serializable record of three long times (create, update, deadline) and an integer status, all
 * starting at 0.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class TimeRecord implements Serializable{


    /**
     * Nothing here fixes a unit for these values, and a stored 0 looks the same as an unset time.
     */
    private long createTime = 0;
    private long updateTime = 0;
    private long deadline = 0;

    private int status = 0;

    public long getDeadline() {
        return deadline;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
