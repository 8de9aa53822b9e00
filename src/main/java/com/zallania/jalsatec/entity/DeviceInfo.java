package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    private String answer = "";
    private String brand = "";
    private String comment = "";
    private String ip = "";
    private String model = "";
    private String name = "";
    private String os = "";
    private String time = "";
    private long updateTime;
    private String values = "";

    public String getAnswer() {
        return answer;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getComment() {
        return comment;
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

    public String getTime() {
        return time;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getValues() {
        return values;
    }
}
