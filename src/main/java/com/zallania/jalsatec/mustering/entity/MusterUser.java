/*
 * Represents one member in a muster as a data-binding observable: identity and name parts,
 * department, timing, report state and a selection flag. The display name is built lazily from the
 * first and last name when no user name is set. A second layer of accessors gives other names to
 * the same fields, and most of them write the field directly without a change notice, while
 * setComment and setEmail go through the notifying setters. toJsonString serializes the object
 * with Gson, so the JSON uses the underlying field names.
 */
package com.zallania.jalsatec.mustering.entity;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import logging.Logger;

import java.io.Serializable;

public class MusterUser extends BaseObservable implements Serializable {
    /**
     * Package-private selection flag behind setSelected and isSelected; the select-all header row
     * is marked separately with headerItem.
     */
    boolean selected = false;
    private long user_id = 0;
    /**
     * Holds the user id as well: setUserId, setMemberId and setDepartmentId all write it, and
     * getUserId, getMemberId and getDepartmentId all read it, so the last write wins for all six.
     */
    private long department_id = 0;
    private String user_name = "";
    private String first_name = "";
    private String last_name = "";
    private long reply_time = 0;
    private String mobile = "";
    private long send_time = 0;
    private long location_time = 0;
    private String address = "";
    private String department = "";

    private long push_time = 0;
    private String avatar = "";
    private int sign_state = 0;
    private long confirm_time = 0;
    private long read_time = 0;
    private int type = 0;
    private String remark = "";

    private long create_time = 0;
    /**
     * Public fields like this one can be written directly, which skips the null check and the
     * change notice in their setters.
     */
    public String status = "";
    public String extraInfo = "";
    public long messageId = 0;
    public String userCode = "";

    public String sortKey = "";

    private String deviceToken = "";

    private String pictureUrl = "";
    private String nickname = "";

    /**
     * When user_name is null or empty, builds and caches a display name: with both parts it is
     * first, a space, then last, so first "F" and last "L" give "F L"; one part alone is used as
     * it is; with neither, the current null or empty value is returned. The cached name is set
     * without a change notice, and first_name and last_name must be non-null here because equals
     * is called on them.
     */
    @Bindable
    public String getUserName() {
        if(this.user_name == null || this.user_name.equals("")){
            if(!last_name.equals("") && !first_name.equals("")){//全名
                this.user_name = first_name + " " + last_name;
            }else if(!last_name.equals("")){
                this.user_name = last_name;
            }else if(!first_name.equals("")){
                this.user_name = first_name;
            }
        }
        // Logs on every read, including reads through getName.
        Logger.log("MusterUserEntity","userName=" + user_name);

        return this.user_name;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Ignores null and unchanged input, so only a real change notifies the bound view.
     */
    public void setUserCode(String userCode) {
        if(userCode != null && !userCode.equals(this.userCode)){
            this.userCode = userCode;
            notifyPropertyChanged(3);
        }
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /**
     * Same rule as setUserCode; setEmail relies on it.
     */
    public void setStatus(String status) {
        if(status != null && !status.equals(this.status)){
            this.status = status;
            notifyPropertyChanged(7);
        }
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Changing a name part does not reset user_name, so a display name already composed in
     * getUserName keeps the old parts; setLastName behaves the same way.
     */
    public void setFirstName(String first_name) {
        this.first_name = first_name;

    }

    public void setConfirmTime(long confirm_time) {
        this.confirm_time = confirm_time;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setLastName(String last_name) {
        this.last_name = last_name;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /** The member's user id is the department_id the muster DAOs store and read as userId. */
    public void setUserId(long user_id) {
        this.department_id = user_id;
    }

    public void setReadTime(long read_time) {
        this.read_time = read_time;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setLocationTime(long location_time) {
        this.location_time = location_time;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setReplyTime(long replyTime) {
        this.reply_time = replyTime;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSignState(int sign_state) {
        this.sign_state = sign_state;
    }

    public void setSendTime(long send_time) {
        this.send_time = send_time;
    }

    public void setCreateTime(long create_time) {
        this.create_time = create_time;
    }

    @Bindable
    public String getUserCode(){
        return  this.userCode;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setPushTime(long push_time) {
        this.push_time = push_time;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Bindable
    public String getStatus() {
       return  this.status;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setDepartmentId(long department_id) {
        this.department_id = department_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFirstName() {
        return first_name;
    }

    /**
     * Ignores null and unchanged input. Passing "" clears the cached name, so the next getUserName
     * builds it again from the parts.
     */
    public void setUserName(String userName) {
        if(userName != null && !userName.equals(this.user_name)){
            this.user_name = userName;
            notifyPropertyChanged(48);
        }
    }

    public long getConfirmTime() {
        return confirm_time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getLastName() {
        return last_name;
    }

    public String getSortKey() {
        return sortKey;
    }

    public long getUserId() {
        return department_id;
    }

    public long getReadTime() {
        return read_time;
    }

    public String getRemark() {
        return remark;
    }

    public String getDepartment() {
        return department;
    }

    public long getLocationTime() {
        return location_time;
    }

    public String getAddress() {
        return address;
    }

    public long getReplyTime() {
        return reply_time;
    }

    public String getMobile() {
        return mobile;
    }

    public int getSignState() {
        return sign_state;
    }

    public long getSendTime() {
        return send_time;
    }

    public long getCreateTime() {
        return create_time;
    }

    public long getPushTime() {
        return push_time;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public long getDepartmentId() {
        return department_id;
    }

    // The names below are the same values under the names the muster DAOs' column comments give:
    // musterId:readTime, groupId:confirmTime, userId:departmentId, reportStatus:signState,
    // reportTimestamp:createTime, reportTime:sendTime, reportPointId:replyTime,
    // reportByUserId:locationTime, reportByUserName:address, reportComment:userCode,
    // manualMemberUUID:sortKey, memberType:type, email:status, staffID:extraInfo,
    // lastInBadgeTime:messageId, point name:mobile, depName:deviceToken, depUUID:avatar.
    private String extInfo = "";
    private long fromId;
    private String groupName = "";
    private boolean headerItem;
    private String recStatus = "";
    private int submitStatus;
    private long time;
    private String token = "";
    private long userListVersion;
    private long version;

    public String getComment() {
        return userCode;
    }

    /**
     * Goes through setUserCode, so null is ignored and a change notifies; getReportComment reads
     * the same value.
     */
    public void setComment(String comment) {
        setUserCode(comment);
    }

    public String getDepartmentName() {
        return deviceToken;
    }

    public void setDepartmentName(String departmentName) {
        this.deviceToken = departmentName;
    }

    public String getDepartmentUuid() {
        return avatar;
    }

    public void setDepartmentUuid(String departmentUuid) {
        this.avatar = departmentUuid;
    }

    public String getEmail() {
        return status;
    }

    /**
     * Goes through setStatus, so null is ignored and a change notifies.
     */
    public void setEmail(String email) {
        setStatus(email);
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public long getGroupId() {
        return confirm_time;
    }

    public void setGroupId(long groupId) {
        this.confirm_time = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isHeaderItem() {
        return headerItem;
    }

    public void setHeaderItem(boolean headerItem) {
        this.headerItem = headerItem;
    }

    /**
     * Stores into the public messageId, so getMessageId returns it.
     */
    public void setLastBadgeInTime(long lastBadgeInTime) {
        this.messageId = lastBadgeInTime;
    }

    public String getManualMemberUUID() {
        return sortKey;
    }

    public long getMemberId() {
        return department_id;
    }

    public void setMemberId(long memberId) {
        this.department_id = memberId;
    }

    public int getMemberType() {
        return type;
    }

    public void setMemberType(int memberType) {
        this.type = memberType;
    }

    /** The member list's version, which MusterUsersDao stores as memberTimestamp. */
    public long getMessageIdOrZero() {
        return userListVersion;
    }

    /**
     * The muster event id, the muster id and the read time all share read_time.
     */
    public void setMusterEventId(long musterEventId) {
        this.read_time = musterEventId;
    }

    /** The event version the reported users came with is the reportTimestamp the next download starts from. */
    public void setMusterEventVersion(long musterEventVersion) {
        this.create_time = musterEventVersion;
    }

    public long getMusterId() {
        return read_time;
    }

    public void setMusterId(long musterId) {
        this.read_time = musterId;
    }

    public long getMusterPointId() {
        return reply_time;
    }

    /**
     * setPointId and setMusterPointId both write reply_time, which getMusterPointId and
     * getReportPointId read back.
     */
    public void setMusterPointId(long musterPointId) {
        this.reply_time = musterPointId;
    }

    public void setMusterPointName(String musterPointName) {
        this.mobile = musterPointName;
    }

    /**
     * Delegates to getUserName, so it may build and cache the name, and it logs on each call.
     */
    public String getName() {
        return getUserName();
    }

    /**
     * The operation time is the report time: both are stored in send_time.
     */
    public void setOpTime(long opTime) {
        this.send_time = opTime;
    }

    /**
     * Operator, reporter and report-by ids all share location_time, and the matching names share
     * address.
     */
    public void setOpUserId(long opUserId) {
        this.location_time = opUserId;
    }

    public void setOpUserName(String opUserName) {
        this.address = opUserName;
    }

    public void setPointId(long pointId) {
        this.reply_time = pointId;
    }

    public String getPointName() {
        return mobile;
    }

    public void setPointName(String pointName) {
        this.mobile = pointName;
    }

    public String getRecStatus() {
        return recStatus;
    }

    public long getReportById() {
        return location_time;
    }

    public void setReportById(long reportById) {
        this.location_time = reportById;
    }

    public String getReportByName() {
        return address;
    }

    public void setReportByName(String reportByName) {
        this.address = reportByName;
    }

    public long getReportByUserId() {
        return location_time;
    }

    public void setReportByUserId(long reportByUserId) {
        this.location_time = reportByUserId;
    }

    public String getReportByUserName() {
        return address;
    }

    public void setReportByUserName(String reportByUserName) {
        this.address = reportByUserName;
    }

    public String getReportComment() {
        return userCode;
    }

    public long getReportPointId() {
        return reply_time;
    }

    public int getReportState() {
        return sign_state;
    }

    /**
     * getReportState returns the same sign_state.
     */
    public int getReportStatus() {
        return sign_state;
    }

    public void setReportStatus(int reportStatus) {
        this.sign_state = reportStatus;
    }

    public long getReportTime() {
        return send_time;
    }

    public void setReportTime(long reportTime) {
        this.send_time = reportTime;
    }

    public long getReportTimestamp() {
        return create_time;
    }

    public long getReporterId() {
        return location_time;
    }

    public String getReporterName() {
        return address;
    }

    /** The select-all row is the header row the unreported list puts first in multi-select. */
    public boolean isSelectAllItem() {
        return headerItem;
    }

    public String getStaffId() {
        return extraInfo;
    }

    /**
     * Writes the public extraInfo directly, the same value setExtraInfo sets.
     */
    public void setStaffId(String staffId) {
        this.extraInfo = staffId;
    }

    public int getSubmitStatus() {
        return submitStatus;
    }

    public long getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }

    public void setUserListVersion(long userListVersion) {
        this.userListVersion = userListVersion;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /** The member as a JSON object string. */
    public String toJsonString() {
        // Gson writes fields under their Java names, so an aliased value appears once under the
        // shared field, such as a user id under department_id.
        return new com.google.gson.Gson().toJson(this);
    }
}
