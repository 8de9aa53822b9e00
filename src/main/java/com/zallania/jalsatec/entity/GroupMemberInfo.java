package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupMemberInfo implements Serializable {

    private boolean active;
    private boolean addItem;
    private boolean admin;
    private byte age;
    private String avatar = "";
    private int buildingId;
    private String buildingName = "";
    private List<GroupMemberInfo> children = new ArrayList<>();
    private int count;
    private String cover = "";
    private boolean deleted;
    private String description = "";
    private int deviceArea;
    private String email = "";
    private long emailType;
    private String firstName = "";
    private byte gender;
    private List<Notification2> groups = new ArrayList<>();
    private boolean hidden;
    private int index;
    private long joinTime;
    private long lastMsgTime;
    private String lastName = "";
    private double latitude;
    private byte level;
    private double longitude;
    private int memberCount;
    private int messageCount;
    private String name = "";
    private String nickName = "";
    private int order;
    private String organizationName = "";
    private String phone = "";
    private int reunificationLevel;
    private int role;
    private byte roleType;
    private long smsType;
    private boolean supportAlert;
    private boolean supportCheckIn;
    private boolean supportEmail;
    private boolean supportPanic;
    private boolean supportSms;
    private String tipTemplateUrl = "";
    private long tipTimestamp;
    private int type;
    private long unreadCount;
    private long updateTime;
    private long userId;
    private String userName = "";
    private byte userType;
    private String vipCode = "";
    private String vipId = "";
    private String vipLogoUrl = "";

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAddItem() {
        return addItem;
    }

    public void setAddItem(boolean addItem) {
        this.addItem = addItem;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAge(byte age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setChildren(List<GroupMemberInfo> children) {
        this.children = children;
    }

    public int getCount() {
        return count;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getDescription() {
        return description;
    }

    public int getDeviceArea() {
        return deviceArea;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailType(long emailType) {
        this.emailType = emailType;
    }

    public String getFirstName() {
        return firstName;
    }

    public byte getGender() {
        return gender;
    }

    public void setGender(byte gender) {
        this.gender = gender;
    }

    public List<Notification2> getGroups() {
        return groups;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public String getLastName() {
        return lastName;
    }

    public double getLatitude() {
        return latitude;
    }

    public byte getLevel() {
        return level;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getReunificationLevel() {
        return reunificationLevel;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public byte getRoleType() {
        return roleType;
    }

    public void setSmsType(long smsType) {
        this.smsType = smsType;
    }

    public void setSupportAlert(boolean supportAlert) {
        this.supportAlert = supportAlert;
    }

    public void setSupportCheckIn(boolean supportCheckIn) {
        this.supportCheckIn = supportCheckIn;
    }

    public void setSupportEmail(boolean supportEmail) {
        this.supportEmail = supportEmail;
    }

    public void setSupportPanic(boolean supportPanic) {
        this.supportPanic = supportPanic;
    }

    public void setSupportSms(boolean supportSms) {
        this.supportSms = supportSms;
    }

    public void setTipTemplateUrl(String tipTemplateUrl) {
        this.tipTemplateUrl = tipTemplateUrl;
    }

    public void setTipTimestamp(long tipTimestamp) {
        this.tipTimestamp = tipTimestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUnreadCount() {
        return unreadCount;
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

    public byte getUserType() {
        return userType;
    }

    public void setUserType(byte userType) {
        this.userType = userType;
    }

    public void setVipCode(String vipCode) {
        this.vipCode = vipCode;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    public void setVipLogoUrl(String vipLogoUrl) {
        this.vipLogoUrl = vipLogoUrl;
    }

    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
