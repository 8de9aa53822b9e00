package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BatchInfo implements Serializable {

    private long batchNumber;
    private String bssid = "";
    private boolean connected;
    private String description = "";
    private int done;
    private boolean finished;
    private String frequency = "";
    private List<Long> itemIds = new ArrayList<>();
    private String label = "";
    private String ssid = "";
    private String strength = "";
    private int total;
    private List<Long> updateTimes = new ArrayList<>();

    public long getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(long batchNumber) {
        this.batchNumber = batchNumber;
    }

    public String getBssid() {
        return bssid;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getFrequency() {
        return frequency;
    }

    public List<Long> getItemIds() {
        return itemIds;
    }

    public void setItemIds(List<Long> itemIds) {
        this.itemIds = itemIds;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSsid() {
        return ssid;
    }

    public String getStrength() {
        return strength;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Long> getUpdateTimes() {
        return updateTimes;
    }
}
