package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class Emergency implements Serializable {

    private String audioType = "";
    private String id = "";
    private String source = "";
    private long time;
    private String typeName = "";

    public String getAudioType() {
        return audioType;
    }

    public String getId() {
        return id;
    }

    public String getSource() {
        return source;
    }

    public long getTime() {
        return time;
    }

    public String getTypeName() {
        return typeName;
    }
}
