package com.zallania.jalsatec.entity;

import java.io.Serializable;

/**
 * A checklist item's stored answer (DisasterOperatedDao): name holds the comment, model the typed
 * answer, brand the ticked or picked items as JSON, updateTime when it was answered.
 */
public class DeviceInfo implements Serializable {

    private String brand = "";
    private String ip = "";
    private String model = "";
    private String name = "";
    private String os = "";
    private long updateTime;

    public String getAnswer() {
        return model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getComment() {
        return name;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public long getTime() {
        return updateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getValues() {
        return brand;
    }
}
