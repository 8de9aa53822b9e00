/*
 * Describes one option row: an icon resource id, a title, a summary and a member count. It extends
 * BaseObservable, but its setters only store values and send no change notification.
 */
package com.zallania.jalsatec.entity;

import androidx.databinding.BaseObservable;

import java.io.Serializable;

public class BindableOption extends BaseObservable implements Serializable {

    /**
     * 0 until setIconRes is called; Android never assigns 0 to a resource, so 0 means no icon has
     * been given.
     */
    private int iconRes = 0;

    private String title = "";

    private String summary = "";

    private int membersCount = 0;

    public int getMembersCount() {
        return membersCount;
    }

    public void setMembersCount(int membersCount) {
        this.membersCount = membersCount;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
