/*
 * Holds a contact's account, name, numeric status, remark and blocked flag as plain get/set state.
 * The field initializers and the constructor both set the same defaults: empty strings, status 0
 * and not blocked.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class ContactEntity implements Serializable{
    private String account="";
    private String name="";
    private int status=0;
    private String remark="";
    private boolean blocked=false;
    public ContactEntity() {
        super();
        account="";
        name="";
        status=0;
        remark="";
        blocked=false;
    }

    public String getAccount() {
        return account;
    }

    public int getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores any int as given, with no range check.
     */
    public void setStatus(int status) {
        this.status = status;

    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getName() {
        return name;
    }
}
