// Stand-in for Xiaomi push (MiPush SDK, not served by Maven Central): a message the push service
// hands to the app.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private final String messageId;
    private final String content;

    public MiPushMessage(String messageId, String content) {
        this.messageId = messageId;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "messageId={" + messageId + "},content={" + content + "}";
    }
}
