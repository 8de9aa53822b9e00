/*
 * Serializable settings record for one notice: a title, a url and a local path, start, end and
 * update times, a priority and a level, and enabled and locked flags. It only stores values.
 * Nothing here checks that startTime comes before endTime, ties path to url or interprets priority
 * and level. All fields start at Java defaults (null, 0, false).
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class NoticeRecord implements Serializable{
    private String title;
    private String url;
    private String path;
    private long startTime;
    private long endTime;
    private long updateTime;
    private int priority;
    private int level;
    /**
     * Both flags default to false, so a new record is disabled and unlocked until set.
     */
    private boolean enabled;
    private boolean locked;

    public long getStartTime() {
        return startTime;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getLevel() {
        return level;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
