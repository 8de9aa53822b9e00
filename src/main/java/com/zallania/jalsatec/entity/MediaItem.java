package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class MediaItem implements Serializable {

    private String comments = "";
    private String content = "";
    private String mimeType = "";
    private String path = "";
    private String showTime = "";
    private String sortKey = "";
    private String state = "";
    private String thumbnail = "";
    private long time;
    private String title = "";
    private String url = "";
    private long userId;
    private String userName = "";

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
