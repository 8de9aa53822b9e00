package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class NoticeReceiver implements Serializable {

    private String alainName = "";
    private byte[] alainNameBytes;
    private String aliasName = "";
    private byte[] aliasNameBytes;
    private byte[] dropTime;
    private byte groupFlag;
    private int groupId;
    private String groupName = "";
    private byte[] groupNameBytes;
    private byte[] groupNameLength;
    private byte groupRole;
    private int id;
    private long lastTimestamp;
    private String memberAlainName = "";
    private String memberAliasName = "";
    private String memberIds = "";
    private String memberNames = "";
    private byte memberRole;
    private byte memberType;
    private String memberTypes = "";
    private boolean special;
    private long timestamp;
    private String url = "";
    private byte[] whenCreated;
    private byte xmlVersion;

    public void setAlainName(String alainName) {
        this.alainName = alainName;
    }

    public void setAlainNameBytes(byte[] alainNameBytes) {
        this.alainNameBytes = alainNameBytes;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setAliasNameBytes(byte[] aliasNameBytes) {
        this.aliasNameBytes = aliasNameBytes;
    }

    public void setDropTime(byte[] dropTime) {
        this.dropTime = dropTime;
    }

    public void setGroupFlag(byte groupFlag) {
        this.groupFlag = groupFlag;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupNameBytes(byte[] groupNameBytes) {
        this.groupNameBytes = groupNameBytes;
    }

    public byte[] getGroupNameLength() {
        return groupNameLength;
    }

    public void setGroupNameLength(byte[] groupNameLength) {
        this.groupNameLength = groupNameLength;
    }

    public void setGroupRole(byte groupRole) {
        this.groupRole = groupRole;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public void setMemberAlainName(String memberAlainName) {
        this.memberAlainName = memberAlainName;
    }

    public void setMemberAliasName(String memberAliasName) {
        this.memberAliasName = memberAliasName;
    }

    public String getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(String memberIds) {
        this.memberIds = memberIds;
    }

    public String getMemberNames() {
        return memberNames;
    }

    public void setMemberNames(String memberNames) {
        this.memberNames = memberNames;
    }

    public void setMemberRole(byte memberRole) {
        this.memberRole = memberRole;
    }

    public void setMemberType(byte memberType) {
        this.memberType = memberType;
    }

    public String getMemberTypes() {
        return memberTypes;
    }

    public void setMemberTypes(String memberTypes) {
        this.memberTypes = memberTypes;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWhenCreated(byte[] whenCreated) {
        this.whenCreated = whenCreated;
    }

    public byte getXmlVersion() {
        return xmlVersion;
    }

    public void setXmlVersion(byte xmlVersion) {
        this.xmlVersion = xmlVersion;
    }
}
