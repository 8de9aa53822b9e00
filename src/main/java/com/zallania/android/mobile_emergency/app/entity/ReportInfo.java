/*
 * Carries one record of many fields: report text, contact and address details, building, role and
 * user identifiers, GPS and premises data, license bytes, and several one-byte flags. Nearly every
 * String field starts as "", so its getter returns "" until set. Only setExtra and setFileName
 * turn a null argument back into ""; any other setter given null stores null, and the matching
 * getter then returns null. Byte array fields start as null and are stored and returned by
 * reference, never copied. Counts and sizes such as gpsCount, licenseSize and premisesCount are
 * kept apart from the data they accompany and are not derived from it.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class ReportInfo implements Serializable {

    /**
     * flag and type are Java bytes, which are signed and hold -128 to 127; for example, the int
     * 200 cast to byte arrives as -56.
     */
    private byte flag;
    private byte type;
    private int version;
    /**
     * Because the strings start as "", a freshly built instance returns non-null values from these
     * getters without any setter having been called.
     */
    private String title = "";
    private String brief = "";
    private String location = "";
    private String email = "";
    private String phone = "";
    private String status = "";
    private String owner = "";
    private String code = "";
    private String reason = "";
    private String note = "";
    private String content = "";
    private String detail = "";
    private String time = "";
    private String createdAt = "";
    private String updatedAt = "";
    private String fileName = "";
    private String imageUrl = "";
    private String caption = "";
    private String mode = "";
    private String region = "";
    private String subject = "";
    private String tagLine = "";
    private String zone = "";
    private String lastName = "";
    private String firstName = "";
    private String nickname = "";
    /**
     * Kept as the same array reference, so changing the array after setPayload or after getPayload
     * changes what this object holds.
     */
    private byte[] payload;
    private String extra = "";

    public String getDetail() {
        return detail;
    }

    public String getExtra() {
        return extra;
    }

    public String getPhone() {
        return phone;
    }

    public String getFileName() {
        return fileName;
    }

    public String getRegion() {
        return region;
    }

    public String getNickname() {
        return nickname;
    }

    public void setTagLine(String tagLine) {
        this.tagLine = tagLine;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTagLine() {
        return tagLine;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSubject() {
        return subject;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public byte getType() {
        return type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContent() {
        return content;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getZone() {
        return zone;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getOwner() {
        return owner;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public String getCode() {
        return code;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBrief() {
        return brief;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getStatus() {
        return status;
    }

    public void setExtra(String extra) {
        // Null is stored as "", so extra cannot become null through this setter.
        this.extra = extra == null ? "" : extra;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMode() {
        return mode;
    }

    public void setFileName(String fileName) {
        // Follows the same null-to-empty rule as setExtra; setTitle, setNote and the other string
        // setters have no such guard.
        this.fileName = fileName == null ? "" : fileName;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getVersion() {
        return version;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCaption() {
        return caption;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getNote() {
        return note;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLocation() {
        return location;
    }

    public String getReason() {
        return reason;
    }

    public String getTitle() {
        return title;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public byte getFlag() {
        return flag;
    }

    public String getTime() {
        return time;
    }

    private String address = "";
    /**
     * Like flag and type, alertRelease, assistant, country and orderCount are signed bytes, so an
     * orderCount of 128 or more cannot be stored as a positive value.
     */
    private byte alertRelease;
    private byte assistant;
    private String buildingGroup = "";
    private String buildingId = "";
    private String buildingName = "";
    private String category = "";
    private String cellPhone = "";
    private String contactCategory = "";
    private byte country;
    private String countryCode = "";
    private String crisisGroup = "";
    private String department = "";
    private String extra10 = "";
    private String extra11 = "";
    private String extra12 = "";
    private String extra9 = "";
    private String gender = "";
    /**
     * gpsCount is an int set independently of gpsData and gpsList. Nothing here checks that the
     * count matches the array's length or the list string.
     */
    private int gpsCount;
    private byte[] gpsData;
    private String gpsList = "";
    private String homePhone = "";
    /**
     * license is paired with licenseSize, but the size is a separate int and is not computed from
     * license.length.
     */
    private byte[] license;
    private int licenseSize;
    private String loginId = "";
    private byte orderCount;
    private String phoneCountryCode = "";
    private String premises = "";
    /**
     * premisesBytes, premisesCount and premises are three independent fields, and setting one does
     * not update the others.
     */
    private byte[] premisesBytes;
    private int premisesCount;
    private String roleGroup = "";
    private int roleType;
    private int rosterPermission;
    private String staffId = "";
    private String teacherId = "";
    private String userId = "";
    private int userType;
    private String workExtension = "";
    private String workPhone = "";

    public String getAddress() {
        return address;
    }

    public byte getAlertRelease() {
        return alertRelease;
    }

    public void setAlertRelease(byte alertRelease) {
        this.alertRelease = alertRelease;
    }

    public byte getAssistant() {
        return assistant;
    }

    public void setAssistant(byte assistant) {
        this.assistant = assistant;
    }

    public String getBuildingGroup() {
        return buildingGroup;
    }

    public void setBuildingGroup(String buildingGroup) {
        this.buildingGroup = buildingGroup;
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

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getContactCategory() {
        return contactCategory;
    }

    public void setContactCategory(String contactCategory) {
        this.contactCategory = contactCategory;
    }

    public byte getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCrisisGroup() {
        return crisisGroup;
    }

    public void setCrisisGroup(String crisisGroup) {
        this.crisisGroup = crisisGroup;
    }

    public String getDepartment() {
        return department;
    }

    public String getExtra10() {
        return extra10;
    }

    public String getExtra11() {
        return extra11;
    }

    public String getExtra12() {
        return extra12;
    }

    public String getExtra9() {
        return extra9;
    }

    public String getGender() {
        return gender;
    }

    public void setGpsCount(int gpsCount) {
        this.gpsCount = gpsCount;
    }

    public void setGpsData(byte[] gpsData) {
        this.gpsData = gpsData;
    }

    public void setGpsList(String gpsList) {
        this.gpsList = gpsList;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public byte[] getLicense() {
        return license;
    }

    public int getLicenseSize() {
        return licenseSize;
    }

    public String getLoginId() {
        return loginId;
    }

    public byte getOrderCount() {
        return orderCount;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public void setPremises(String premises) {
        this.premises = premises;
    }

    public void setPremisesBytes(byte[] premisesBytes) {
        this.premisesBytes = premisesBytes;
    }

    public void setPremisesCount(int premisesCount) {
        this.premisesCount = premisesCount;
    }

    public String getRoleGroup() {
        return roleGroup;
    }

    public void setRoleGroup(String roleGroup) {
        this.roleGroup = roleGroup;
    }

    public int getRoleType() {
        return roleType;
    }

    public int getRosterPermission() {
        return rosterPermission;
    }

    public void setRosterPermission(int rosterPermission) {
        this.rosterPermission = rosterPermission;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getTeacherId() {
        // Reads staffId, so getTeacherId and getStaffId return the same value and setStaffId
        // changes both; this getter does not read the teacherId field.
        return staffId;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getWorkExtension() {
        return workExtension;
    }

    public void setWorkExtension(String workExtension) {
        this.workExtension = workExtension;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }
}
