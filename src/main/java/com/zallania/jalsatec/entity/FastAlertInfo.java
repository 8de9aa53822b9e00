package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FastAlertInfo implements Serializable {

    private String content = "";
    private int fastType;
    private List<GroupInfo2> groupList = new ArrayList<>();
    private List<GroupEntity> items = new ArrayList<>();
    private String name = "";
    private int order;
    private List<GroupEntity> priority = new ArrayList<>();
    private String title = "";

    public String getContent() {
        return content;
    }

    public int getFastType() {
        return fastType;
    }

    public List<GroupInfo2> getGroupList() {
        return groupList;
    }

    public List<GroupEntity> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public List<GroupEntity> getPriority() {
        return priority;
    }

    public String getTitle() {
        return title;
    }
}
