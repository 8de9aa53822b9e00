package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FastAlertEntity implements Serializable {

    private String alertName = "";
    private List<GroupEntity> groups = new ArrayList<>();

    public String getAlertName() {
        return alertName;
    }

    public List<GroupEntity> getGroups() {
        return groups;
    }
}
