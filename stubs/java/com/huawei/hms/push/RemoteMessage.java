// Stand-in for Huawei push kit (com.huawei.hms:push, not served by Maven Central): a message the
// push service hands to the app; its data is the payload string the sender put in.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
