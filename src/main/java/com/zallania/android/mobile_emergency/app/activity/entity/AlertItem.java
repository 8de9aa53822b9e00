package com.zallania.android.mobile_emergency.app.activity.entity;

import java.io.Serializable;

public class AlertItem implements Serializable {

    private String name = "";
    private String userId = "";
    private String userName = "";

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public AlertItem() {
    }

    public AlertItem(String name) {
        this.name = name;
    }
}
