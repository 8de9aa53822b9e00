/*
 * Bundles what is known about one conversation as a serializable bean: its identity, timing,
 * settings, members and extra key-value data, plus a second set of report fields. Each field has
 * its own getter or setter, except that getReportId and getTipId both read tipId, so setTipId
 * changes both answers. Collections are held by reference: setters keep the list or map they are
 * given and getters hand back the live object, so changes a caller makes through either show up in
 * this instance.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationInfo implements Serializable {
    /**
     * Defaults to 0, and setType accepts any int without checking it.
     */
    private int type = 0;// 会话类型
    private String groupName = "";//会话名称
    private String avatar = "";//头像
    /**
     * Has no initializer, so it keeps the Java default of 0 until setGroupId is called.
     */
    private long groupId;//会话Id
    private long createTime = 0;//创建时间
    private long updateTime = 0;//更新时间
    private String description = "";//描述
    private int status;//状态
    private boolean muted = false;//是否显示免打扰
    /**
     * Kept as a byte, so setRole only accepts values from -128 to 127.
     */
    private byte role = 0; //会话用户角色
    private String remark ="";//备注
    private long lastReadTime = 0;//上次已读会话时间戳
    private String announcement ="";//群公告
    private int maxMembers = 0;//最大成员数
    /**
     * Starts at 0 and is set on its own, so it is not derived from the size of any member list.
     */
    private int onlineCount = 0;//在线人数

    /**
     * Starts as an empty HashMap; setExtras replaces it with the caller's map, and passing null
     * makes getExtras return null.
     */
    private Map<String, String> extras = new HashMap<String, String>();
    /**
     * members, memberIds and userInfos are separate lists, and nothing in this class keeps them in
     * step, so replacing one leaves the other two as they were.
     */
    private List<OrgNode> members = new ArrayList<OrgNode>();//成员
    private List<Long> memberIds = new ArrayList<Long>();//成员id列表
    private List<UserInfo> userInfos = new ArrayList<UserInfo>();//成员（详细信息）
    /**
     * Starts at 1 rather than 0, so an instance that never calls setLevel reports level 1.
     */
    private int level = 1;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public void setMemberIds(List<Long> memberIds) {
        // Stores the caller's list itself, not a copy, so later additions to that list appear in
        // getMemberIds.
        this.memberIds = memberIds;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setMembers(List<OrgNode> members) {
        this.members = members;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public void setUserInfos(List<UserInfo> userInfos) {
        this.userInfos = userInfos;
    }

    public String getDescription() {
        return description;
    }

    public byte getRole() {
        return role;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getLevel() {
        return level;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public List<Long> getMemberIds() {
        return memberIds;
    }

    public int getStatus() {
        return status;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getType() {
        return type;
    }

    public long getGroupId() {
        return groupId;
    }

    public List<OrgNode> getMembers() {
        return members;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getRemark() {
        return remark;
    }

    public int getMaxMembers() {
        return maxMembers;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public List<UserInfo> getUserInfos() {
        return userInfos;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRole(byte role) {
        this.role = role;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * The strings below start as "" and the numbers as 0, matching the defaults above.
     */
    private String address = "";
    private byte deleted;
    private String fileUrl = "";
    private long handlerTime;
    private String id = "";
    private long reportTime;
    private int reporterId;
    private String reporterName = "";
    private int result;
    private String senderAccount = "";
    private String senderName = "";
    private int state;
    private long tipId;
    private String tipType = "";
    private String title = "";
    private int tplType;
    private String url = "";

    public String getAddress() {
        return address;
    }

    public void setDeleted(byte deleted) {
        this.deleted = deleted;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setHandlerTime(long handlerTime) {
        this.handlerTime = handlerTime;
    }

    public String getId() {
        return id;
    }

    /** A tip's report id is its tip id (the id the tip's send answer returns). */
    public long getReportId() {
        return tipId;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public void setReporterId(int reporterId) {
        this.reporterId = reporterId;
    }

    public void setReporterName(String reporterName) {
        this.reporterName = reporterName;
    }

    public int getResult() {
        return result;
    }

    public String getSenderAccount() {
        return senderAccount;
    }

    public String getSenderName() {
        return senderName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTipId() {
        return tipId;
    }

    /**
     * Because getReportId also returns tipId, this setter changes the report id too; for example,
     * setTipId(57) makes both getters return 57.
     */
    public void setTipId(long tipId) {
        this.tipId = tipId;
    }

    public void setTipType(String tipType) {
        this.tipType = tipType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTplType(int tplType) {
        this.tplType = tplType;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
