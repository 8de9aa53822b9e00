/*
 * Serializable record of an incident or notice: sender, times, counters, texts, images as byte
 * arrays, target ids, flags and a list of child records. Several getters and setters near the end
 * reuse existing fields under other names: getGroupId reads updateTime, setReceiverNames writes
 * content, getSendTime reads timestamp, getSenderName reads note, setSeq writes status and
 * isSpecial reads deleted. Writing through either name changes what the other returns.
 * getPhotoPath, getNote and getRemark replace a null field with "" and store it, while the other
 * getters return fields as they are.
 */
package com.zallania.android.mobile_emergency.app.entity;

import com.zallania.jalsatec.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IncidentInfo implements Serializable{

    private String sender;
    private double latitude;
    private long timestamp;
    private long createTime;
    private long updateTime;
    private long deadline;
    private long syncTime;
    private int reportCount;
    private int severity;
    private int status;
    private int order;
    private int level;
    private int category;

    /**
     * May be null until set; the first call to getPhotoPath turns null into "".
     */
    private String photoPath;

    private String title;
    private String description;
    private String creator;
    private String phone;
    private String ownerId;

    /**
     * content starts as "" and is also where setReceiverNames stores receiver names, so setContent
     * and setReceiverNames overwrite each other.
     */
    private String content = "";
    /**
     * Both images start null and are serialized with the record. Their setters keep the caller's
     * array, not a copy.
     */
    private byte[] thumbnail = null;
    private byte[] attachment = null;

    /**
     * Null until setTargetIds is called; getTargetIds returns the stored list itself.
     */
    private List<Long> targetIds;

    /**
     * note backs both getNote and getSenderName, but only getNote turns null into "".
     */
    private String note;
    private boolean confirmed;
    /**
     * read and deleted start false explicitly, and deleted is also what isSpecial reports.
     */
    private boolean read = false;
    private boolean deleted = false;
    private boolean shared;
    private boolean uploaded;

    private String remark = "";
    /**
     * Starts as an empty ArrayList. setChildren replaces it with the caller's list, which addChild
     * and removeChild then modify, so passing null there makes those calls throw
     * NullPointerException.
     */
    private List<IncidentInfo> children = new ArrayList<IncidentInfo>();

    public String getSender() {
        return sender;
    }

    public double getLatitude() {
        return latitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getDeadline() {
        return deadline;
    }

    public int getReportCount() {
        return reportCount;
    }

    public int getSeverity() {
        return severity;
    }

    public int getStatus() {
        return status;
    }

    public int getOrder() {
        return order;
    }

    public int getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreator() {
        return creator;
    }

    public String getPhone() {
        return phone;
    }

    public String getContent() {
        return content;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public List<Long> getTargetIds() {
        return targetIds;
    }

    public int getCategory() {
        return category;
    }

    public String getPhotoPath() {
        if (photoPath == null) {
            photoPath = "";
        }
        // Rewrites a path under the old storage root to the current root plus "/JalsaTec",
        // replacing every occurrence. The result is saved in the field, so the rewritten path is
        // also what gets serialized.
        if (!photoPath.equals("") && photoPath.contains(Constants.oldJalsaTecSDPath())) {
            // Example with old root O and current root N: "O/img/a.jpg" becomes
            // "N/JalsaTec/img/a.jpg". A path that does not contain O is returned unchanged.
            photoPath = photoPath.replace(Constants.oldJalsaTecSDPath(), Constants.getSDPath()+"/JalsaTec");
        }
        return photoPath;
    }

    public List<IncidentInfo> getChildren() {
        return children;
    }

    public String getNote() {
        if (note == null) {
            note = "";
        }
        return note;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Appends even when the same record is already present, so a record can appear twice.
     */
    public void addChild(IncidentInfo info) {
        children.add(info);
    }

    /**
     * List.remove(Object) removes only the first element equal to info. IncidentInfo does not
     * override equals, so this means the same instance, and nothing happens if it is absent.
     */
    public void removeChild(IncidentInfo info) {
        children.remove(info);
    }

    public void setAttachment(byte[] attachment) {
        this.attachment = attachment;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    /**
     * updateTime is also read as the group id by getGroupId.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setChildren(List<IncidentInfo> children) {
        this.children = children;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public byte[] getAttachment() {
        return attachment;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTargetIds(List<Long> targetIds) {
        this.targetIds = targetIds;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * status also holds the request sequence written by setSeq.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public String getRemark() {
        if (remark == null) {
            remark = "";
        }
        return remark;
    }

    /**
     * Starts as "", so getToken returns empty text until setToken runs.
     */
    private String token = "";

    /**
     * The group id travels in updateTime (NoticeDao's groupId column).
     */
    public long getGroupId() {
        return updateTime;
    }

    /**
     * Receiver names are kept in content (NoticeDao's revStr column).
     */
    public void setReceiverNames(String receiverNames) {
        this.content = receiverNames;
    }

    /**
     * Returns the same value as getTimestamp.
     */
    public long getSendTime() {
        return timestamp;
    }

    /**
     * Returns note as stored, so it can be null where getNote would give "". Calling getNote first
     * stores "" in note.
     */
    public String getSenderName() {
        return note;
    }

    /**
     * The request sequence of a notice being sent is kept in status, as memberMap keys it.
     */
    public void setSeq(int seq) {
        this.status = seq;
    }

    /**
     * Special (tactics) notices are the ones marked deleted, as NoticeDao reads and writes them.
     */
    public boolean isSpecial() {
        return deleted;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
