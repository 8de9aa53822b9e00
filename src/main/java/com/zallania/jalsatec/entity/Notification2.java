package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class Notification2 implements Serializable {

    private String code = "";
    private String content = "";
    private String downloadUrl = "";
    private String name = "";
    private String soundName = "";
    private long soundTimestamp;
    private String soundUrl = "";
    private String source = "";
    private long time;
    private long timestamp;
    private String url = "";
    private String vipId = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getName() {
        return name;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public void setSoundTimestamp(long soundTimestamp) {
        this.soundTimestamp = soundTimestamp;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }
}
