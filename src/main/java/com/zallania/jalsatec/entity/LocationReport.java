package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class LocationReport implements Serializable {

    private double accuracy;
    /** The sender's name: a pushed panic's sender (setSenderName), a status answer's member (setDisplayName). */
    private String address = "";
    private String alertKey = "";
    private byte clientType;
    private String clientUuid = "";
    private String device = "";
    private long duration;
    private String floor = "";
    private boolean floorChanged;
    private String groupId = "";
    private String groupName = "";
    private long id;
    private double latitude;
    private String location = "";
    private long locationUpdateTime;
    private boolean locationValid;
    private double longitude;
    private long messageId;
    private long panicId;
    private long panicTime;
    private long reportTime;
    private int senderId;
    private long shortNum;
    private byte state;
    private int status;
    private String text = "";
    private int time;
    private long updateTime;
    private long userId;
    private String userName = "";
    private String uuid = "";

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public String getAddress() {
        return address;
    }

    public String getAlertKey() {
        return alertKey;
    }

    /** The panic's group id, which the panic dialog looks the group up by. */
    public String getCity() {
        return groupId;
    }

    public byte getClientType() {
        return clientType;
    }

    public void setClientType(byte clientType) {
        this.clientType = clientType;
    }

    public void setClientUuid(String clientUuid) {
        this.clientUuid = clientUuid;
    }

    public String getDevice() {
        return device;
    }

    public void setDisplayName(String displayName) {
        this.address = displayName;
    }

    public long getDuration() {
        return duration;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setFloorChanged(boolean floorChanged) {
        this.floorChanged = floorChanged;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocationUpdateTime(long locationUpdateTime) {
        this.locationUpdateTime = locationUpdateTime;
    }

    public void setLocationValid(boolean locationValid) {
        this.locationValid = locationValid;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getMessageId() {
        return messageId;
    }

    public long getPanicId() {
        return panicId;
    }

    public void setPanicId(long panicId) {
        this.panicId = panicId;
    }

    public long getPanicTime() {
        return panicTime;
    }

    public void setPanicTime(long panicTime) {
        this.panicTime = panicTime;
    }

    public long getReportTime() {
        return reportTime;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.address = senderName;
    }

    public long getShortNum() {
        return shortNum;
    }

    /** When the panic started, in seconds: the status answer's panic time, else a pushed start's message time. */
    public long getStartTime() {
        return panicTime != 0 ? panicTime : time;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The panic's group name, shown where the group is not in the group list. */
    public String getStreet() {
        return groupName;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /** The panic's state as the message gives it (1 started, 2 or 5 released). */
    public int getType() {
        return state;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
