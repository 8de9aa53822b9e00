/*
 * Holds one contact's details: short name, mobile, email, address, priority, summary, remark, an
 * enabled flag, and two maps from string keys to lists of NamedValue and Article. The class is
 * Serializable and Cloneable, and clone makes a shallow copy, so a clone and its original share
 * the same map and list objects. A list changed through one of them is therefore seen through the
 * other. Except for summary, every getter returns its field exactly as set, including null.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ContactDetail implements Serializable, Cloneable {

    private String shortName;
    private String mobile;
    private String email;
    private String address;
    private int priority;
    private String summary;
    private String remark;
    private boolean enabled;
    private Map<String, List<NamedValue>> groupedRecords;
    private Map<String, List<Article>> attachments;

    public String getRemark() {
        return remark;
    }

    /**
     * A null summary is replaced by the empty string and written back, so the field is no longer
     * null after this call; setSummary(null) followed by getSummary() yields "".
     */
    public String getSummary() {
        if (summary == null)
            summary = "";
        return summary;
    }

    public Map<String, List<NamedValue>> getGroupedRecords() {
        return groupedRecords;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
          return super.clone();
    }
    public String getAddress() {
        return address;
    }

    public int getPriority() {
        return priority;
    }

    public String getShortName() {
        return shortName;
    }

    public Map<String, List<Article>> getAttachments() {
        return attachments;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGroupedRecords(Map<String, List<NamedValue>> groupedRecords) {
        this.groupedRecords = groupedRecords;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setAttachments(Map<String, List<Article>> attachments) {
        this.attachments = attachments;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }


}
