package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class Contact implements Serializable {

    private String description = "";
    private String mobilePhone = "";

    public String getDescription() {
        return description;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }
}
