/*
 * Holds the summary of one muster event for lists and detail screens: title, times, counts, sender
 * and organizer, status text and the event's muster points. Many accessors are aliases over the
 * same fields rather than fields of their own: the subject and status label share statusText, the
 * group id shares createTime, the muster id shares endTime, the reported point shares expireTime,
 * the reporter shares updateTime and reportUrl, and the reported and unreported counts read
 * pendingCount and abnormalCount. A write through any of these names changes the value read under
 * the others, so readers and writers must agree on which name they use.
 */
package com.zallania.jalsatec.mustering.entity;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable, so every non-transient field, including the values stored under alias names, is
 * carried along when the object is serialized.
 */
public class MusterSummary extends BaseObservable implements Serializable {
    private String title = "";
    private long createTime = 0;
    private long endTime = 0;
    private int totalCount = 0;
    private int doneCount = 0;
    private String sender = "";
    private String statusText = "";

    /**
     * setMusterPoints replaces this with the caller's list itself, not a copy.
     */
    private List<MusterPoint> musterPoints = new ArrayList<>();

    private long finishTime = 0;
    private long startTime = 0;
    private long closeTime = 0;

    private long sendTime = 0;
    private String organizer = "";
    private String remark = "";
    private long lastCheckTime = 0;
    private String location = "";
    private long expireTime = 0;
    private String notice = "";
    /**
     * Package-private, as are the counts and reminderTime below, so code in this package can write
     * them without the setters.
     */
    String instruction = "";
    int pendingCount = 0;
    int abnormalCount = 0;
    long reminderTime = 0;

    private int signedCount = 0;
    private int failedCount = 0;
    private long updateTime = 0;
    private String reportUrl = "";
    /**
     * Public and starting at 1, so it can be changed without setPriority.
     */
    public int priority = 1;

    /**
     * Reads statusText, the field also returned by getStatusText and getSubject.
     */
    @Bindable
    public String getStatusLabel() {
        return this.statusText;
    }

    /**
     * Notifies the binding on every call, even when the text is unchanged; setSubject writes the
     * same field without any notice.
     */
    public void setStatusText(String statusText) {
        this.statusText = statusText;
        notifyPropertyChanged(43);
    }

    public String getOrganizer() {
        return  this.organizer ;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }



    /**
     * createTime also holds the group id through setGroupId and getGroupId, so these calls
     * overwrite each other.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
    }

    /**
     * Also the muster id: setEndTime and setMusterId overwrite each other.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Shares its field with setMusterPointId and setMyCheckPointId, so any of the three replaces
     * the value the others wrote.
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * Also read back as getMusterPointId.
     */
    public void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getInstruction() {
        return instruction;
    }

    /**
     * Read back through getReportedCount as well as getPendingCount.
     */
    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    /**
     * Read back through getUnreportedCount as well as getAbnormalCount.
     */
    public void setAbnormalCount(int abnormalCount) {
        this.abnormalCount = abnormalCount;
    }

    public void setMusterPoints(List<MusterPoint> musterPoints) {
        this.musterPoints = musterPoints;
    }

    public void setDoneCount(int doneCount) {
        this.doneCount = doneCount;
    }

    public void setSignedCount(int signedCount) {
        this.signedCount = signedCount;
    }

    /**
     * The reporter id written by setReportById is stored here too.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * The reporter name written by setReportByName is stored here too.
     */
    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
    public long getStartTime() {
        return startTime;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public long getSendTime(){
        return sendTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }



    public String getRemark() {
        return remark;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    /**
     * Returns the same value as getGroupId.
     */
    public long getCreateTime() {
        return this.createTime;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getSender() {
        return sender;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public long getReminderTime() {
        return reminderTime;
    }

    /**
     * Returns the muster id when it was set through setMusterId.
     */
    public long getEndTime() {
        return endTime;
    }

    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Returns whichever of setExpireTime, setMusterPointId or setMyCheckPointId was called last.
     */
    public long getExpireTime() {
        return expireTime;
    }

    public String getNotice() {
        return notice;
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    public String getLocation() {
        return location;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public int getAbnormalCount() {
        return abnormalCount;
    }

    public List<MusterPoint> getMusterPoints() {
        return musterPoints;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public int getSignedCount() {
        return signedCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public long getCloseTime() {
        return closeTime;
    }

    private long checkPointId;
    private long eventId;
    private long eventVersion;
    private String information = "";
    private String jsonData = "";
    private long messageId;
    private String musterPointName = "";
    private String name = "";
    private int readStatus;
    private String reportInfo = "";
    private int reportPermission;
    private String senderAlias = "";
    private String senderName = "";
    private long senderUserId;
    private long syncCheckPointId;
    private int syncNumOfChecked;
    private int syncNumOfUnchecked;

    public void setCheckPointId(long checkPointId) {
        this.checkPointId = checkPointId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setEventVersion(long eventVersion) {
        this.eventVersion = eventVersion;
    }

    /**
     * Returns createTime, which is zero until setGroupId or setCreateTime writes it.
     */
    public long getGroupId() {
        return createTime;
    }

    public void setGroupId(long groupId) {
        this.createTime = groupId;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public long getMessageId() {
        return messageId;
    }

    /** The event id is kept as the end time and the group id as the create time (as the lists and MusterDao set them). */
    public long getMusterId() {
        return endTime;
    }

    /**
     * Stores the id in endTime, so a later setEndTime replaces it.
     */
    public void setMusterId(long musterId) {
        this.endTime = musterId;
    }

    /** The point picked on the details screen, kept as the last check time. */
    public long getMusterPointId() {
        return lastCheckTime;
    }

    /** A reported point is kept as the expire time, as setMyCheckPointId keeps it and MusterDao2 stores it. */
    public void setMusterPointId(long musterPointId) {
        this.expireTime = musterPointId;
    }

    public String getMusterPointName() {
        return musterPointName;
    }

    /** The caller's reported point is kept as the expire time (as the details screen, list rows and MusterDao read it). */
    public void setMyCheckPointId(long myCheckPointId) {
        this.expireTime = myCheckPointId;
    }

    public String getName() {
        return name;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    /** The reporter is kept as the update time and report url, where MusterDao2 stores it. */
    public void setReportById(long reportById) {
        this.updateTime = reportById;
    }

    public void setReportByName(String reportByName) {
        this.reportUrl = reportByName;
    }

    public String getReportInfo() {
        return reportInfo;
    }

    public void setReportPermission(int reportPermission) {
        this.reportPermission = reportPermission;
    }

    /** The members reported at the event: num_of_checked, which the event readers keep as pendingCount. */
    public int getReportedCount() {
        return pendingCount;
    }

    public void setSenderAlias(String senderAlias) {
        this.senderAlias = senderAlias;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderUserId(long senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getStatusText() {
        return statusText;
    }

    /** The muster's subject: the event list and MusterDao keep it as the status text. */
    public String getSubject() {
        return statusText;
    }

    /**
     * Writes without a notice, unlike setStatusText, so a bound status label is not refreshed by
     * this call.
     */
    public void setSubject(String subject) {
        this.statusText = subject;
    }

    public void setSyncCheckPointId(long syncCheckPointId) {
        this.syncCheckPointId = syncCheckPointId;
    }

    public void setSyncNumOfChecked(int syncNumOfChecked) {
        this.syncNumOfChecked = syncNumOfChecked;
    }

    public void setSyncNumOfUnchecked(int syncNumOfUnchecked) {
        this.syncNumOfUnchecked = syncNumOfUnchecked;
    }

    /** The members not reported: num_of_unchecked, which the event readers keep as abnormalCount. */
    public int getUnreportedCount() {
        return abnormalCount;
    }
}
