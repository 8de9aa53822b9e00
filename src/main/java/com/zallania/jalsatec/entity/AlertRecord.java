package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlertRecord implements Serializable {

    private boolean active;
    private String address = "";
    private String aec = "";
    private int alertGuardian;
    private int alertGuardianIsExpires;
    private String alertId = "";
    private int alertMedial;
    private int alertMedialIsExpires;
    private String allEmergencyContact = "";
    private String areaCode = "";
    private String areaName = "";
    private String arrivedName = "";
    private String arrivedTime = "";
    private String arrivedUserId = "";
    private String buildingId = "";
    private String buildingName = "";
    private String category = "";
    private String channel = "";
    private String city = "";
    private String cleverStuId = "";
    private String cleverStudentId = "";
    private String code = "";
    private String comment = "";
    private String contact = "";
    private String contactName = "";
    private String delay = "";
    private String description = "";
    private String detail = "";
    private boolean disabled;
    private String displayName = "";
    private String distance = "";
    private String district = "";
    private String endTime = "";
    private String estimateTime = "";
    private String estimateUserId = "";
    private String estimateUserName = "";
    private String extra = "";
    private String extras = "";
    private String firstName = "";
    private String fromGuardianNum = "";
    private String gcId = "";
    private String gcName = "";
    private String ggId = "";
    private String ggName = "";
    private String graduationYear = "";
    private String groupName = "";
    private String guardianCheckerId = "";
    private String guardianCheckerName = "";
    private int guardianExpires;
    private int guardianFlag;
    private String guardianGreeterId = "";
    private String guardianGreeterName = "";
    private String guardianId = "";
    private String guardianName = "";
    private String guardianVerifiedTime = "";
    private String guardian_id = "";
    private String headIconState = "";
    private String id = "";
    private String identificationCode = "";
    private String identificationExpiring = "";
    private String identificationExpiringName = "";
    private String identificationExpiringType = "";
    private String infoContent = "";
    private boolean isRemove;
    private String kidherdId = "";
    private String kidholdName = "";
    private String kindId = "";
    private String kindJoinTime = "";
    private String kindName = "";
    private String lastName = "";
    private String latitude = "";
    private String level = "";
    private String location = "";
    private String locationType = "";
    private String maxRetry = "";
    private String mc = "";
    private int medialExpires;
    private int medicalFlag;
    private String medicalState = "";
    private String missInfo = "";
    private String missingComment = "";
    private String missingType = "";
    private String moId = "";
    private String moName = "";
    private String mode = "";
    private String ms = "";
    private String mt = "";
    private String name = "";
    private String note = "";
    private String noteUserId = "";
    private String operateTime = "";
    private String operatorId = "";
    private String operatorName = "";
    private String optionId = "";
    private String otherContactInfo = "";
    private String otherInfo = "";
    private String owner = "";
    private int pageIndex;
    private String parentInfo = "";
    private String parentName = "";
    private String phone = "";
    private String photoId = "";
    private String photoName = "";
    private String pickUpContactId = "";
    private String pickUpContactName = "";
    private String pickUpTime = "";
    private int priority;
    private String priorityLabel = "";
    private boolean pushed;
    private String reason = "";
    private String receiptConfirmations = "";
    private String recipient = "";
    private String recordId = "";
    private String reference = "";
    private List<AlertRecord> relatedAlerts = new ArrayList<>();
    private String relation = "";
    private String relationship = "";
    private String releaseDetail = "";
    private String releaseName = "";
    private String releaseStaffId = "";
    private String releaseStaffName = "";
    private String releaseTime = "";
    private String remark = "";
    private int repeatCount;
    private String reporter = "";
    private String reunificationSite = "";
    private String reunifierId = "";
    private String reunifierName = "";
    private String rfid = "";
    private String rsId = "";
    private String rsName = "";
    private String rt = "";
    private String schoolId = "";
    private String sendState = "";
    private String sender = "";
    private String shortNum = "";
    private String signature = "";
    private String silent = "";
    private int sortOrder;
    private String source = "";
    private String startIndex = "";
    private String state = "";
    private String status = "";
    private String stuNum = "";
    private String studentGuardianId = "";
    private String studentGuardianName = "";
    private boolean studentGuardianPicEnable;
    private String subType = "";
    private String tag = "";
    private String time = "";
    private String timeStr = "";
    private String title = "";
    private String toGuardianNum = "";
    private String transferFullName = "";
    private String transferStaffId = "";
    private String transferStaffName = "";
    private String transferStatus = "";
    private String transferTime = "";
    private String transferUserName = "";
    private boolean transferring;
    private int type;
    private String uniqueReunificationId = "";
    private boolean urgent;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAec(String aec) {
        this.aec = aec;
    }

    public void setAlertGuardian(int alertGuardian) {
        this.alertGuardian = alertGuardian;
    }

    public void setAlertGuardianIsExpires(int alertGuardianIsExpires) {
        this.alertGuardianIsExpires = alertGuardianIsExpires;
    }

    public String getAlertId() {
        return alertId;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public void setAlertMedial(int alertMedial) {
        this.alertMedial = alertMedial;
    }

    public void setAlertMedialIsExpires(int alertMedialIsExpires) {
        this.alertMedialIsExpires = alertMedialIsExpires;
    }

    public String getAllEmergencyContact() {
        return allEmergencyContact;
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

    public void setArrivedName(String arrivedName) {
        this.arrivedName = arrivedName;
    }

    public void setArrivedTime(String arrivedTime) {
        this.arrivedTime = arrivedTime;
    }

    public void setArrivedUserId(String arrivedUserId) {
        this.arrivedUserId = arrivedUserId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCleverStuId() {
        return cleverStuId;
    }

    public void setCleverStudentId(String cleverStudentId) {
        this.cleverStudentId = cleverStudentId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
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

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEstimateTime(String estimateTime) {
        this.estimateTime = estimateTime;
    }

    public void setEstimateUserId(String estimateUserId) {
        this.estimateUserId = estimateUserId;
    }

    public void setEstimateUserName(String estimateUserName) {
        this.estimateUserName = estimateUserName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFromGuardianNum(String fromGuardianNum) {
        this.fromGuardianNum = fromGuardianNum;
    }

    public void setGcId(String gcId) {
        this.gcId = gcId;
    }

    public void setGcName(String gcName) {
        this.gcName = gcName;
    }

    public void setGgId(String ggId) {
        this.ggId = ggId;
    }

    public void setGgName(String ggName) {
        this.ggName = ggName;
    }

    /** The student's grade, which a student record keeps in remark. */
    public String getGrade() {
        return remark;
    }

    public void setGrade(String grade) {
        this.remark = grade;
    }

    public void setGraduationYear(String graduationYear) {
        this.graduationYear = graduationYear;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGuardianCheckerId() {
        return guardianCheckerId;
    }

    public void setGuardianCheckerId(String guardianCheckerId) {
        this.guardianCheckerId = guardianCheckerId;
    }

    public String getGuardianCheckerName() {
        return guardianCheckerName;
    }

    public void setGuardianCheckerName(String guardianCheckerName) {
        this.guardianCheckerName = guardianCheckerName;
    }

    public void setGuardianExpires(int guardianExpires) {
        this.guardianExpires = guardianExpires;
    }

    public int getGuardianFlag() {
        return guardianFlag;
    }

    public String getGuardianGreeterId() {
        return guardianGreeterId;
    }

    public void setGuardianGreeterId(String guardianGreeterId) {
        this.guardianGreeterId = guardianGreeterId;
    }

    public String getGuardianGreeterName() {
        return guardianGreeterName;
    }

    public void setGuardianGreeterName(String guardianGreeterName) {
        this.guardianGreeterName = guardianGreeterName;
    }

    public String getGuardianId() {
        return guardianId;
    }

    public String getGuardianName() {
        return guardianName;
    }

    public void setGuardianName(String guardianName) {
        this.guardianName = guardianName;
    }

    public String getGuardianVerifiedTime() {
        return guardianVerifiedTime;
    }

    public void setGuardianVerifiedTime(String guardianVerifiedTime) {
        this.guardianVerifiedTime = guardianVerifiedTime;
    }

    public String getGuardian_id() {
        return guardian_id;
    }

    public void setHeadIconState(String headIconState) {
        this.headIconState = headIconState;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdentificationCode(String identificationCode) {
        this.identificationCode = identificationCode;
    }

    public void setIdentificationExpiring(String identificationExpiring) {
        this.identificationExpiring = identificationExpiring;
    }

    public void setIdentificationExpiringName(String identificationExpiringName) {
        this.identificationExpiringName = identificationExpiringName;
    }

    public void setIdentificationExpiringType(String identificationExpiringType) {
        this.identificationExpiringType = identificationExpiringType;
    }

    public String getInfoContent() {
        return infoContent;
    }

    public void setInfoContent(String infoContent) {
        this.infoContent = infoContent;
    }

    public void setIsRemove(boolean isRemove) {
        this.isRemove = isRemove;
    }

    public String getKidherdId() {
        return kidherdId;
    }

    public String getKidholdName() {
        return kidholdName;
    }

    public void setKindId(String kindId) {
        this.kindId = kindId;
    }

    public void setKindJoinTime(String kindJoinTime) {
        this.kindJoinTime = kindJoinTime;
    }

    public void setKindName(String kindName) {
        this.kindName = kindName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getMaxRetry() {
        return maxRetry;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    public void setMedialExpires(int medialExpires) {
        this.medialExpires = medialExpires;
    }

    public int getMedicalFlag() {
        return medicalFlag;
    }

    public String getMedicalState() {
        return medicalState;
    }

    public String getMissInfo() {
        return missInfo;
    }

    public String getMissingComment() {
        return missingComment;
    }

    public void setMissingComment(String missingComment) {
        this.missingComment = missingComment;
    }

    public String getMissingType() {
        return missingType;
    }

    public void setMoId(String moId) {
        this.moId = moId;
    }

    public void setMoName(String moName) {
        this.moName = moName;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNoteUserId(String noteUserId) {
        this.noteUserId = noteUserId;
    }

    public void setOperateTime(String operateTime) {
        this.operateTime = operateTime;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOptionId() {
        return optionId;
    }

    public String getOtherContactInfo() {
        return otherContactInfo;
    }

    public void setOtherContactInfo(String otherContactInfo) {
        this.otherContactInfo = otherContactInfo;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /** The student's group (the student list names it so), which the cache keeps as areaName (group_id). */
    public void setOwnerGroupId(String ownerGroupId) {
        this.areaName = ownerGroupId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getParentInfo() {
        return parentInfo;
    }

    public String getParentName() {
        return parentName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getPhotoName() {
        return photoName;
    }

    public String getPickUpContactId() {
        return pickUpContactId;
    }

    public void setPickUpContactId(String pickUpContactId) {
        this.pickUpContactId = pickUpContactId;
    }

    public String getPickUpContactName() {
        return pickUpContactName;
    }

    public void setPickUpContactName(String pickUpContactName) {
        this.pickUpContactName = pickUpContactName;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getPriorityLabel() {
        return priorityLabel;
    }

    public void setPriorityLabel(String priorityLabel) {
        this.priorityLabel = priorityLabel;
    }

    public void setPushed(boolean pushed) {
        this.pushed = pushed;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReceiptConfirmations() {
        return receiptConfirmations;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getReference() {
        return reference;
    }

    public List<AlertRecord> getRelatedAlerts() {
        return relatedAlerts;
    }

    public String getRelation() {
        return relation;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public void setReleaseDetail(String releaseDetail) {
        this.releaseDetail = releaseDetail;
    }

    public String getReleaseName() {
        return releaseName;
    }

    public String getReleaseStaffId() {
        return releaseStaffId;
    }

    public void setReleaseStaffId(String releaseStaffId) {
        this.releaseStaffId = releaseStaffId;
    }

    public String getReleaseStaffName() {
        return releaseStaffName;
    }

    public void setReleaseStaffName(String releaseStaffName) {
        this.releaseStaffName = releaseStaffName;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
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

    public String getReporter() {
        return reporter;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }

    public String getReunificationSite() {
        return reunificationSite;
    }

    public void setReunificationSite(String reunificationSite) {
        this.reunificationSite = reunificationSite;
    }

    public void setReunifierId(String reunifierId) {
        this.reunifierId = reunifierId;
    }

    public void setReunifierName(String reunifierName) {
        this.reunifierName = reunifierName;
    }

    /** The reunification state ("1" to "4"), which every writer keeps in city. */
    public String getReunifyState() {
        return city;
    }

    public String getRfid() {
        return rfid;
    }

    public void setRsId(String rsId) {
        this.rsId = rsId;
    }

    public void setRsName(String rsName) {
        this.rsName = rsName;
    }

    public void setRt(String rt) {
        this.rt = rt;
    }

    public void setSchool(String school) {
        this.owner = school;
    }

    public String getSchoolId() {
        return schoolId;
    }

    /** The student's school, which a student record keeps in owner (its building's name). */
    public String getSchoolName() {
        return owner;
    }

    public String getSendState() {
        return sendState;
    }

    public void setSendState(String sendState) {
        this.sendState = sendState;
    }

    public String getSender() {
        return sender;
    }

    public void setShortNum(String shortNum) {
        this.shortNum = shortNum;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSilent() {
        return silent;
    }

    public void setSilent(String silent) {
        this.silent = silent;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(String startIndex) {
        this.startIndex = startIndex;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** The student's id, which the cache keeps in contact (stu_id). */
    public String getStuId() {
        return contact;
    }

    public void setStuNum(String stuNum) {
        this.stuNum = stuNum;
    }

    public void setStudentGuardianId(String studentGuardianId) {
        this.studentGuardianId = studentGuardianId;
    }

    public void setStudentGuardianName(String studentGuardianName) {
        this.studentGuardianName = studentGuardianName;
    }

    public void setStudentGuardianPicEnable(boolean studentGuardianPicEnable) {
        this.studentGuardianPicEnable = studentGuardianPicEnable;
    }

    /** The student's id, which a student record keeps in contact (stu_id), as getStuId reads it. */
    public String getStudentId() {
        return contact;
    }

    public void setStudentId(String studentId) {
        this.contact = studentId;
    }

    /** The student's name, which a student record keeps in description (stu_name). */
    public String getStudentName() {
        return description;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTime() {
        return time;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToGuardianNum(String toGuardianNum) {
        this.toGuardianNum = toGuardianNum;
    }

    public String getTransferFullName() {
        return transferFullName;
    }

    public String getTransferStaffId() {
        return transferStaffId;
    }

    public void setTransferStaffId(String transferStaffId) {
        this.transferStaffId = transferStaffId;
    }

    public String getTransferStaffName() {
        return transferStaffName;
    }

    public void setTransferStaffName(String transferStaffName) {
        this.transferStaffName = transferStaffName;
    }

    public String getTransferStatus() {
        return transferStatus;
    }

    public String getTransferTime() {
        return transferTime;
    }

    public void setTransferTime(String transferTime) {
        this.transferTime = transferTime;
    }

    public String getTransferUserName() {
        return transferUserName;
    }

    public void setTransferring(boolean transferring) {
        this.transferring = transferring;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUniqueReunificationId(String uniqueReunificationId) {
        this.uniqueReunificationId = uniqueReunificationId;
    }

    public boolean isUrgent() {
        return urgent;
    }
}
