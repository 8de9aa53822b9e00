/*
 * Holds a phone number, name and address as a serializable bean whose three strings start empty
 * and can become null only through a setter.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class UserProfile  implements Serializable {
    private String phone = "";
    private String name = "";

    private String address = "";
    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }
}
