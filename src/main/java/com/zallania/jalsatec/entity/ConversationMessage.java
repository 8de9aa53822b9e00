package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class ConversationMessage implements Serializable {

    private String completeJson = "";
    private String createTime = "";
    private String eventId = "";
    private String eventType = "";
    private String groupId = "";

    public String getCompleteJson() {
        return completeJson;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventType() {
        return eventType;
    }

    public String getGroupId() {
        return groupId;
    }
}
