package com.zallania.jalsatec.conversation;

/**
 * Kinds of event-conversation messages, by the message_type text a message carries: an event
 * started, or an event released.
 */
public enum ConversationMessageType {
    START_EVENT("start_event"),
    RELEASE_EVENT("release_event");

    private final String value;

    ConversationMessageType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
