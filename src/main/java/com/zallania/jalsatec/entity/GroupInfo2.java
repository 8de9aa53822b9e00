/*
 * Carries a group or notice record in one serializable bean, with paging and query settings, lists
 * of messages, sessions and users, and a second set of tip and check-in fields. Several accessors
 * under different names share one field. keyword backs the description and file name accessors,
 * and title backs the tip name, tip type name, type name and report type accessors. users backs
 * the members accessors, and notifyMode backs getPriorityType. Writing through any of these names
 * overwrites what the others return, and lists are held by reference, so setters keep the caller's
 * list and getters return the live one.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupInfo2  implements Serializable {
    private String title = "";
    private String coverUrl = "";
    private boolean hidden = false;

    private byte mode = 0; // 通知类型
    /**
     * pageNum and pageSize both start at 0, and nothing here checks that either is positive.
     */
    private int pageNum = 0;
    private boolean finished = false;
    private long createTime = 0;
    private long updateTime = 0;
    private long endTime = 0;// 结束时间
    private int status = 0;//状态
    private String keyword = "";//查询关键字
    private int totalCount = 0;//总数
    /**
     * Starts at 1, not 0, so an unset priority reads back as 1.
     */
    private byte priority = 1; // 优先级
    /**
     * Starts at 3, so getLevel returns 3 until setLevel is called.
     */
    private byte level = 3; // 级别
    private int pageSize = 0;

    private List<GroupEntity> messages = new ArrayList<GroupEntity>();//群组消息列表

    private List<ConversationInfo> sessions = new ArrayList<ConversationInfo>();

    private List<UserInfo> users = new ArrayList<UserInfo>();

    /**
     * startTime and endTime are independent, and setting one never checks it against the other.
     */
    private long startTime = 0;//开始时间
    private int sortOrder = 0;//排序方式



    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setMessages(List<GroupEntity> messages) {
        this.messages = messages;
    }

    public void setUsers(List<UserInfo> users) {
        this.users = users;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSessions(List<ConversationInfo> sessions) {
        this.sessions = sessions;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getPageNum() {
        return pageNum;
    }

    public byte getMode() {
        return mode;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public byte getPriority() {
        return priority;
    }

    public byte getLevel() {
        return level;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<GroupEntity> getMessages() {
        return messages;
    }

    public List<UserInfo> getUsers() {
        return users;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public long getStartTime() {
        return startTime;
    }

    public List<ConversationInfo> getSessions() {
        return sessions;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * The fields from here on start at "" for strings and at 0 or false otherwise.
     */
    private int bullyType;
    private boolean changed;
    private long checkInId;
    /**
     * Held as a String although its setter takes a long; see setCheckInOptionId.
     */
    private String checkInOptionId = "";
    private String fileUrl = "";
    private int jurisdiction;
    private int listType;
    private int memberCount;
    private String name = "";
    /**
     * Read both by getNotifyMode and by getPriorityType, so setNotifyMode((byte) 2) makes both
     * return 2.
     */
    private byte notifyMode;
    private byte operateType;
    private long optionId;
    private long reportId;
    private byte sendMode;
    private long timestamp;
    private byte tipType;
    private int type;
    private String url = "";

    public int getBullyType() {
        return bullyType;
    }

    public void setBullyType(int bullyType) {
        this.bullyType = bullyType;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public long getCheckInId() {
        return checkInId;
    }

    public void setCheckInId(long checkInId) {
        this.checkInId = checkInId;
    }

    public String getCheckInOptionId() {
        return checkInOptionId;
    }

    /** A tip's description: the tip file picked for it (SelectTipFilesActivity), its keyword. */
    public String getDescription() {
        // Shares keyword with getKeyword and getFileName, so after setKeyword("fire") this returns
        // "fire".
        return keyword;
    }

    public void setDescription(String description) {
        // Overwrites keyword, so it also replaces what getKeyword and getFileName return;
        // whichever of setKeyword, setDescription and setFileName runs last wins.
        this.keyword = description;
    }

    /** The tip template's file name: the keyword the tip lists download it under. */
    public String getFileName() {
        return keyword;
    }

    public void setFileName(String fileName) {
        // Writes keyword too: setDescription("a") followed by setFileName("b.xml") leaves
        // getDescription returning "b.xml".
        this.keyword = fileName;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getJurisdiction() {
        return jurisdiction;
    }

    public int getListType() {
        return listType;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /** A tip's receivers: its users, as the group edit request sends them. */
    public List<UserInfo> getMembers() {
        // Returns the same list object as getUsers, so adding to it also changes what getUsers
        // returns.
        return users;
    }

    public void setMembers(List<UserInfo> members) {
        // Replaces users, so getUsers afterwards returns this list.
        this.users = members;
    }

    public String getName() {
        return name;
    }

    public byte getNotifyMode() {
        return notifyMode;
    }

    public void setNotifyMode(byte notifyMode) {
        this.notifyMode = notifyMode;
    }

    public byte getOperateType() {
        return operateType;
    }

    public void setOptionId(long optionId) {
        this.optionId = optionId;
    }

    /** A tip's priority: its notify mode, as the priority screen sets it. */
    public byte getPriorityType() {
        return notifyMode;
    }

    public long getReportId() {
        return reportId;
    }

    public void setReportId(long reportId) {
        this.reportId = reportId;
    }

    /** A check-in's report type is its tip type's name, the title. */
    public void setReportType(String reportType) {
        // Replaces title, which getTitle, getTipName, getTipTypeName and getTypeName all return.
        this.title = reportType;
    }

    public byte getSendMode() {
        return sendMode;
    }

    public void setSendMode(byte sendMode) {
        this.sendMode = sendMode;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** A tip's name: its title, the tip type's name. */
    public String getTipName() {
        return title;
    }

    public byte getTipType() {
        return tipType;
    }

    /** The tip type's name: its title, which the tip lists key their template downloads by. */
    public String getTipTypeName() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        // Another reader of title, so it returns whatever setTitle, setTypeName or setReportType
        // wrote last.
        return title;
    }

    public void setTypeName(String typeName) {
        // Writes title as well; for example, setTypeName("Drill") makes getTipName return "Drill".
        this.title = typeName;
    }

    public String getUrl() {
        return url;
    }

    public void setCheckInOptionId(long checkInOptionId) {
        // Turns the long into its decimal text, so 42 is stored as "42" and getCheckInOptionId
        // returns that string, while a negative id such as -5 becomes "-5".
        this.checkInOptionId = "" + checkInOptionId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
