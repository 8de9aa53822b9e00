package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class AlertEntity implements Serializable {

    private String alertName = "";
    private int alertType;
    private String broadcastScope = "";
    private String buildingLatitude = "";
    private String buildingLongitude = "";
    private boolean callE911;
    private String groupId = "";
    private int locationType;
    private String managerAlain = "";
    private String name = "";
    private String note = "";
    private long noticeId;
    private long sendTime;
    private String senderId = "";
    private Object senderName;
    private String vipId = "";

    public String getAlertName() {
        return alertName;
    }

    public int getAlertType() {
        return alertType;
    }

    public void setBroadcastScope(String broadcastScope) {
        this.broadcastScope = broadcastScope;
    }

    public String getBuildingLatitude() {
        return buildingLatitude;
    }

    public String getBuildingLongitude() {
        return buildingLongitude;
    }

    public void setCallE911(boolean callE911) {
        this.callE911 = callE911;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setManagerAlain(String managerAlain) {
        this.managerAlain = managerAlain;
    }

    public String getName() {
        return name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(Object senderName) {
        this.senderName = senderName;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }
}
