/*
 * Carries a contact's name, phone and email as a serializable bean whose three strings start
 * empty, so the getters return "" rather than null until a setter passes null.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class ContactInfo2  implements Serializable {
    private String name = "";
    private String phone = "";
    private String email = "";

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
