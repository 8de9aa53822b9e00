package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class ChatMessage implements Serializable {

    private String content = "";
    private long conversationId;
    private long eventId;
    private int eventState;
    private String id = "";
    private long messageId;
    private String messageJson = "";
    private long messageTime;
    private String messageType = "";

    public String getContent() {
        return content;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setEventState(int eventState) {
        this.eventState = eventState;
    }

    public String getId() {
        return id;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setMessageJson(String messageJson) {
        this.messageJson = messageJson;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
