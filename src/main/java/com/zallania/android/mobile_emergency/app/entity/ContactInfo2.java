/*
 * Holds a contact's name, phone, email, address and region as plain strings with no validation.
 * Every field stays null until its setter runs, so a fresh object returns null rather than empty
 * text.
 */
package com.zallania.android.mobile_emergency.app.entity;

public class ContactInfo2 {
    private String address;
    private String name;
    private String region;
    private String email;
    private String phone;

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getRegion() {
        return region;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
