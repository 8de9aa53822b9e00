package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

/**
 * Every string field starts as "", so an unset field reads as empty rather than null. Only
 * setExtra and setFileName keep that rule once set; the other string setters store null as given.
 */
public class ReportInfo implements Serializable {

    /**
     * flag and type are signed bytes, range -128 to 127.
     */
    private byte flag;
    private byte type;
    private int version;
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
     * The only field without a default. It stays null until setPayload is called.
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

    /**
     * Keeps the caller's array, and getPayload returns that same instance, so a write on either
     * side shows on the other.
     */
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
        // null becomes "", so getExtra never returns null.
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
        // null becomes "", so getFileName never returns null.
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
}
