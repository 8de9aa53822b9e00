package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class AccountMember implements Serializable {

    private String name = "";
    private String userId = "";

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
