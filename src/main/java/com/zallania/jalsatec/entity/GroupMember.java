package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class GroupMember implements Serializable {

    private byte roleType;
    private long userId;
    private byte userType;

    public void setRoleType(byte roleType) {
        this.roleType = roleType;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserType(byte userType) {
        this.userType = userType;
    }
}
