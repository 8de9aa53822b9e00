/*
 * Carries one assignee's name, user id and status as a serializable bean with plain getters and
 * setters; a new instance holds an empty name, user id 0 and status 1 until set.
 */
package com.zallania.jalsatec.CollaborativeReport.Entity;

import java.io.Serializable;

public class Assignee implements Serializable {
    private String name = "";
    private long userId = 0;
    private int status = 1;

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
