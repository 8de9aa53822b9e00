package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class InternalNotice implements Serializable {

    private String groupId = "";
    private boolean special;

    public String getGroupId() {
        return groupId;
    }

    public boolean isSpecial() {
        return special;
    }
}
