package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class AttachmentInfo2 implements Serializable {

    private long createTime;
    private int duration;
    private String path = "";
    private int sortOrder;
    private String title = "";
    private int type;
    private String url = "";

    public long getCreateTime() {
        return createTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }
}
