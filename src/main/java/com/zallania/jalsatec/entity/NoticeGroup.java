package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class NoticeGroup implements Serializable {

    private MessageEntity autoOpenMessage;
    private long groupId;
    private String groupName = "";
    private byte groupOption;
    private byte groupRoleType;
    private byte groupSubType;
    private String logoUrl = "";
    private int primaryStatus;
    private byte privateWebType;
    private int secondaryStatus;
    private int siteAssessment;
    private byte supportInvitation;
    private boolean taskEnabled;
    private boolean taskStatusNotification;
    private int threatAssessment;
    private String vipCodeId = "";
    private String vipId = "";

    public MessageEntity getAutoOpenMessage() {
        return autoOpenMessage;
    }

    public void setAutoOpenMessage(MessageEntity autoOpenMessage) {
        this.autoOpenMessage = autoOpenMessage;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupOption(byte groupOption) {
        this.groupOption = groupOption;
    }

    public byte getGroupRoleType() {
        return groupRoleType;
    }

    public void setGroupRoleType(byte groupRoleType) {
        this.groupRoleType = groupRoleType;
    }

    public byte getGroupSubType() {
        return groupSubType;
    }

    public void setGroupSubType(byte groupSubType) {
        this.groupSubType = groupSubType;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getPrimaryStatus() {
        return primaryStatus;
    }

    public void setPrivateWebType(byte privateWebType) {
        this.privateWebType = privateWebType;
    }

    public int getSecondaryStatus() {
        return secondaryStatus;
    }

    public void setSiteAssessment(int siteAssessment) {
        this.siteAssessment = siteAssessment;
    }

    public void setSupportInvitation(byte supportInvitation) {
        this.supportInvitation = supportInvitation;
    }

    public void setTaskEnabled(boolean taskEnabled) {
        this.taskEnabled = taskEnabled;
    }

    public void setTaskStatusNotification(boolean taskStatusNotification) {
        this.taskStatusNotification = taskStatusNotification;
    }

    public void setThreatAssessment(int threatAssessment) {
        this.threatAssessment = threatAssessment;
    }

    public String getVipCodeId() {
        return vipCodeId;
    }

    public void setVipCodeId(String vipCodeId) {
        this.vipCodeId = vipCodeId;
    }

    public String getVipId() {
        return vipId;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }
}
