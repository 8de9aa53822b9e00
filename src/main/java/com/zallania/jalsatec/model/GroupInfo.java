package com.zallania.jalsatec.model;

import java.io.Serializable;

public class GroupInfo implements Serializable {

    private String account = "";
    private int groupMaxMemberNum;
    private int hasCreateNum;
    private int maxGroupNum;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setGroupMaxMemberNum(int groupMaxMemberNum) {
        this.groupMaxMemberNum = groupMaxMemberNum;
    }

    public void setHasCreateNum(int hasCreateNum) {
        this.hasCreateNum = hasCreateNum;
    }

    public void setMaxGroupNum(int maxGroupNum) {
        this.maxGroupNum = maxGroupNum;
    }
}
