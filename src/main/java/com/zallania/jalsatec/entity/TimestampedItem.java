package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class TimestampedItem implements Serializable {

    private int count;
    private String label = "";
    private long timestamp;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(long id) {
        this.timestamp = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.label = name;
    }

    public String getServiceName() {
        return label;
    }

    public int getState() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
