package com.zallania.jalsatec.entity;

import java.io.Serializable;

/**
 * A step of a tip's handling history, as RosterXmlReader.readTipHandles reads it. The history
 * rows (TipDetailsAdapter) read the shown time as mime type, the handler's name as url, the comment
 * as path, a forward's text as title and the state as thumbnail; the sorts key on the time.
 */
public class MediaItem implements Serializable {

    private String comments = "";
    private String content = "";
    private String showTime = "";
    private String state = "";
    private long time;
    private long userId;
    private String userName = "";

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMimeType() {
        return showTime;
    }

    public String getPath() {
        return comments;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getSortKey() {
        return "" + time;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getThumbnail() {
        return state;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return content;
    }

    public String getUrl() {
        return userName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
