package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Alert implements Serializable, Cloneable {

    private double accuracy;
    private String address = "";
    private long alertGroupId;
    private String alertGroupName = "";
    /** The alert's time in seconds, as the sender and the rows show it (the id is endTime). */
    private long alertId;
    private String alertJson = "";
    private String alertLevel = "";
    private String alertLocationJson = "";
    private int alertLocationType;
    private String alertName = "";
    private int alertReleaseType;
    private long alertSendTime;
    private String alertSenderType = "";
    private String alertSoundType = "";
    private int alertStatus;
    private String alertTime = "";
    private String areaCode = "";
    private String areaName = "";
    private String attachmentFiles = "";
    private String audioType = "";
    private String broadcastAlertJson = "";
    private byte channel;
    private boolean callE911;
    private String city = "";
    private String code = "";
    private GroupEntity contact;
    private int controlDrillAlert;
    private boolean customAlertSound;
    private boolean customSound;
    private String customSoundFileName = "";
    private String customSoundInfo = "";
    private String customSoundName = "";
    private String customSoundVipId = "";
    private int delay;
    private boolean deleted;
    private String description = "";
    private String detail = "";
    private int distance;
    private String district = "";
    private String drillSendType = "";
    /** The alert's id (the server's notice id): ongoing alerts are keyed and released by it. */
    private long endTime;
    private String escalationGroups = "";
    private String escalationGroupsJson = "";
    private String extra = "";
    private String fastAlertJson = "";
    private String floor = "";
    private String groupId = "";
    private String groupName = "";
    private String groupVipId = "";
    private double latitude;
    private byte level;
    private String location = "";
    private String locationName = "";
    private int locationType;
    private boolean locked;
    private double longitude;
    private String managerAlain = "";
    private String maxRetry = "";
    private String memo = "";
    private String message = "";
    private int messageType;
    private String note = "";
    private String operateType = "";
    private FastAlertInfo options;
    private String phone = "";
    private byte priority;
    private String province = "";
    private double radius;
    private String reason = "";
    /** The sender's name: pushed alerts set it as the recipient, the group alert status as the sender name. */
    private String recipient = "";
    private List<GroupEntity> recipients = new ArrayList<>();
    private String reference = "";
    private String remark = "";
    private int repeatCount;
    private int sendAlertToEmail;
    private String sendAlertToEmailType = "";
    private int sendAlertToSms;
    private String sendAlertToSmsType = "";
    private byte sendType;
    private Object senderAccount;
    private int senderClientType;
    private String shortNum = "";
    private int sortOrder;
    private String soundName = "";
    private String soundType = "";
    private String source = "";
    private double speed;
    private String startIndex = "";
    private byte state;
    private int stateCode;
    private int status;
    private String subject = "";
    private String tag = "";
    private int timestamp;
    private int tipMessageType;
    private int type;
    private boolean urgent;
    private String userName = "";

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public String getAddress() {
        return address;
    }

    public void setAlertGroupId(long alertGroupId) {
        this.alertGroupId = alertGroupId;
    }

    public void setAlertGroupName(String alertGroupName) {
        this.alertGroupName = alertGroupName;
    }

    public long getAlertId() {
        return alertId;
    }

    public void setAlertId(long alertId) {
        this.alertId = alertId;
    }

    /** The information typed with the alert: the alert status answer's name for message. */
    public void setAlertInformation(String alertInformation) {
        this.message = alertInformation;
    }

    public void setAlertJson(String alertJson) {
        this.alertJson = alertJson;
    }

    public String getAlertLevel() {
        return alertLevel;
    }

    /** The alert's location infos (a JSON array), which the dialogs and rows read as its reference. */
    public void setAlertLocationInfos(String alertLocationInfos) {
        this.reference = alertLocationInfos;
    }

    public String getAlertLocationJson() {
        return alertLocationJson;
    }

    public void setAlertLocationJson(String alertLocationJson) {
        this.alertLocationJson = alertLocationJson;
    }

    public int getAlertLocationType() {
        return alertLocationType;
    }

    public void setAlertLocationType(int alertLocationType) {
        this.alertLocationType = alertLocationType;
    }

    public String getAlertName() {
        return alertName;
    }

    public void setAlertReleaseType(int alertReleaseType) {
        this.alertReleaseType = alertReleaseType;
    }

    public void setAlertSendTime(long alertSendTime) {
        this.alertSendTime = alertSendTime;
    }

    public String getAlertSenderType() {
        return alertSenderType;
    }

    public String getAlertSoundType() {
        return alertSoundType;
    }

    public void setAlertSoundType(String alertSoundType) {
        this.alertSoundType = alertSoundType;
    }

    public int getAlertStatus() {
        return alertStatus;
    }

    public String getAlertTime() {
        return alertTime;
    }

    /** The alert's type (a group alert status names it alert_type), which the dialogs and rows read as its reason. */
    public String getAlertType() {
        return reason;
    }

    public void setAlertType(String alertType) {
        this.reason = alertType;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAttachmentFiles() {
        return attachmentFiles;
    }

    public void setAttachmentFiles(String attachmentFiles) {
        this.attachmentFiles = attachmentFiles;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public void setBroadcastAlertJson(String broadcastAlertJson) {
        this.broadcastAlertJson = broadcastAlertJson;
    }

    public void setCallE911(boolean callE911) {
        this.callE911 = callE911;
    }

    public byte getChannel() {
        return channel;
    }

    public void setChannel(byte channel) {
        this.channel = channel;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public GroupEntity getContact() {
        return contact;
    }

    public void setContact(GroupEntity contact) {
        this.contact = contact;
    }

    public void setControlDrillAlert(int controlDrillAlert) {
        this.controlDrillAlert = controlDrillAlert;
    }

    public boolean isCustomAlertSound() {
        return customAlertSound;
    }

    public boolean isCustomSound() {
        return customSound;
    }

    public void setCustomSound(boolean customSound) {
        this.customSound = customSound;
    }

    public String getCustomSoundFileName() {
        return customSoundFileName;
    }

    public String getCustomSoundInfo() {
        return customSoundInfo;
    }

    public String getCustomSoundName() {
        return customSoundName;
    }

    public void setCustomSoundName(String customSoundName) {
        this.customSoundName = customSoundName;
    }

    public void setCustomSoundVipId(String customSoundVipId) {
        this.customSoundVipId = customSoundVipId;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetail() {
        return detail;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getDistrict() {
        return district;
    }

    /** 1 for a drill: the received alert's name for type, which the rows read (0 a real alert). */
    public void setDrill(int drill) {
        this.type = drill;
    }

    public String getDrillSendType() {
        return drillSendType;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEscalationGroups(String escalationGroups) {
        this.escalationGroups = escalationGroups;
    }

    public String getEscalationGroupsJson() {
        return escalationGroupsJson;
    }

    public void setEscalationGroupsJson(String escalationGroupsJson) {
        this.escalationGroupsJson = escalationGroupsJson;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFastAlertJson(String fastAlertJson) {
        this.fastAlertJson = fastAlertJson;
    }

    public String getFloor() {
        return floor;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupVipId() {
        return groupVipId;
    }

    /** The information typed with the alert (new_notice_info's item 62): the message the rows show. */
    public void setInformation(String information) {
        this.message = information;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public byte getLevel() {
        return level;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setManagerAlain(String managerAlain) {
        this.managerAlain = managerAlain;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getMaxRetry() {
        return maxRetry;
    }

    public void setMaxRetry(String maxRetry) {
        this.maxRetry = maxRetry;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getOperateType() {
        return operateType;
    }

    public FastAlertInfo getOptions() {
        return options;
    }

    public void setOptions(FastAlertInfo options) {
        this.options = options;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public byte getPriority() {
        return priority;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public List<GroupEntity> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<GroupEntity> recipients) {
        this.recipients = recipients;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getSendAlertToEmail() {
        return sendAlertToEmail;
    }

    public String getSendAlertToEmailType() {
        return sendAlertToEmailType;
    }

    public int getSendAlertToSms() {
        return sendAlertToSms;
    }

    public String getSendAlertToSmsType() {
        return sendAlertToSmsType;
    }

    public void setSendType(byte sendType) {
        this.sendType = sendType;
    }

    public void setSenderAccount(Object senderAccount) {
        this.senderAccount = senderAccount;
    }

    public int getSenderClientType() {
        return senderClientType;
    }

    public void setSenderClientType(int senderClientType) {
        this.senderClientType = senderClientType;
    }

    /** The sender's short number: the phone the pushed alert's item 23 and the alert screens set, which the ongoing rows read. */
    public String getSenderId() {
        return phone;
    }

    public void setSenderId(String senderId) {
        this.phone = senderId;
    }

    public String getSenderName() {
        return recipient;
    }

    public void setSenderName(String senderName) {
        this.recipient = senderName;
    }

    public String getShortNum() {
        return shortNum;
    }

    /** The alert's additional data (its EOC and risk report settings) as the alert history keeps it: its description. */
    public String getSignature() {
        return description;
    }

    public void setSignature(String signature) {
        this.description = signature;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSoundName() {
        return soundName;
    }

    public void setSoundType(String soundType) {
        this.soundType = soundType;
    }

    public String getSource() {
        return source;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public String getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(String startIndex) {
        this.startIndex = startIndex;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The alert dialog's name for the state the message processor sets: 3 (or 0) started, 4 released. */
    public int getSubType() {
        return state;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getTipMessageType() {
        return tipMessageType;
    }

    /** An alert type's name, as the alert type lists show it: the reason. */
    public String getTitle() {
        return reason;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public String getUserName() {
        return userName;
    }

    /** A field-by-field copy (the recipient list is shared); OngoingAlertActivity edits the copy it releases. */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
