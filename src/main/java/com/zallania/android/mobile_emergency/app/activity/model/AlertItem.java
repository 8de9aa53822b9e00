package com.zallania.android.mobile_emergency.app.activity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlertItem implements Serializable {

    private List<AlertItem> children = new ArrayList<>();
    private String displayName = "";
    private int itemType;
    private String name = "";
    private String userId = "";

    public List<AlertItem> getChildren() {
        return children;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getItemType() {
        return itemType;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }
}
