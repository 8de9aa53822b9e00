package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class BusinessUserInfo implements Serializable {

    private byte alertRelease;
    private String assistant = "";
    private String buildingGroup = "";
    private String cellPhone = "";
    private String contactCategory = "";
    private String crisisGroup = "";
    private int crisisGroupCount;
    private byte[] crisisGroupIds;
    private String email = "";
    private String firstName = "";
    private String homePhone = "";
    private String lastName = "";
    private String phoneCountryCode = "";
    private String premises = "";
    private byte[] premisesBytes;
    private int premisesCount;
    private String roleGroup = "";
    private byte rosterPermission;
    private String staffId = "";
    private String workExtension = "";
    private String workPhone = "";

    public byte getAlertRelease() {
        return alertRelease;
    }

    public void setAlertRelease(byte alertRelease) {
        this.alertRelease = alertRelease;
    }

    public String getAssistant() {
        return assistant;
    }

    public void setAssistant(String assistant) {
        this.assistant = assistant;
    }

    public String getBuildingGroup() {
        return buildingGroup;
    }

    public void setBuildingGroup(String buildingGroup) {
        this.buildingGroup = buildingGroup;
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

    public String getCrisisGroup() {
        return crisisGroup;
    }

    public void setCrisisGroup(String crisisGroup) {
        this.crisisGroup = crisisGroup;
    }

    public void setCrisisGroupCount(int crisisGroupCount) {
        this.crisisGroupCount = crisisGroupCount;
    }

    public void setCrisisGroupIds(byte[] crisisGroupIds) {
        this.crisisGroupIds = crisisGroupIds;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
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

    public byte getRosterPermission() {
        return rosterPermission;
    }

    public void setRosterPermission(byte rosterPermission) {
        this.rosterPermission = rosterPermission;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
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
