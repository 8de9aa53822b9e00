package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FastAlertInfo implements Serializable {

    private String content = "";
    private int fastType;
    private List<GroupEntity> items = new ArrayList<>();
    private int order;
    private String title = "";

    public String getContent() {
        return content;
    }

    public int getFastType() {
        return fastType;
    }

    public void setFastType(int fastType) {
        this.fastType = fastType;
    }

    /** The alert's groups: its items. */
    public List<GroupEntity> getGroupList() {
        return items;
    }

    public List<GroupEntity> getItems() {
        return items;
    }

    /** The name the lists sort by: the title. */
    public String getName() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /** The groups the send screen offers for the alert: its items. */
    public List<GroupEntity> getPriority() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
