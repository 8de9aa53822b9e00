package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class Record implements Serializable {

    private String account = "";
    private String accountAlias = "";
    private String avatar = "";
    private String bindAccount = "";
    private String bindMailbox = "";
    private byte bindType;
    private String building = "";
    private String contactInfo = "";
    private String email = "";
    private byte emailAuthType;
    private int emailStatus;
    private int emailVerifyState;
    private String extra = "";
    private String firstName = "";
    private String grade = "";
    private int index;
    private String jobTitle = "";
    private String lastName = "";
    private String location = "";
    private String mailbox = "";
    private int mailboxVerified;
    private String name = "";
    private String note = "";
    private String phone = "";
    private byte phoneAuthType;
    private int phoneStatus;
    private int phoneVerified;
    private int phoneVerifyState;
    private String pwd = "";
    private String status = "";
    private String userName = "";
    private String zipcode = "";

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountAlias() {
        return accountAlias;
    }

    public void setAccountAlias(String accountAlias) {
        this.accountAlias = accountAlias;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setBindAccount(String bindAccount) {
        this.bindAccount = bindAccount;
    }

    public String getBindMailbox() {
        return bindMailbox;
    }

    public void setBindType(byte bindType) {
        this.bindType = bindType;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailAuthType(byte emailAuthType) {
        this.emailAuthType = emailAuthType;
    }

    public int getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(int emailStatus) {
        this.emailStatus = emailStatus;
    }

    public int getEmailVerifyState() {
        return emailVerifyState;
    }

    public void setEmailVerifyState(int emailVerifyState) {
        this.emailVerifyState = emailVerifyState;
    }

    public String getExtra() {
        return extra;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getIndex() {
        return index;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMailbox() {
        return mailbox;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public int getMailboxVerified() {
        return mailboxVerified;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneAuthType(byte phoneAuthType) {
        this.phoneAuthType = phoneAuthType;
    }

    public int getPhoneStatus() {
        return phoneStatus;
    }

    public void setPhoneStatus(int phoneStatus) {
        this.phoneStatus = phoneStatus;
    }

    public int getPhoneVerified() {
        return phoneVerified;
    }

    public int getPhoneVerifyState() {
        return phoneVerifyState;
    }

    public void setPhoneVerifyState(int phoneVerifyState) {
        this.phoneVerifyState = phoneVerifyState;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
