/*
 * Wraps the channel-id Notification.Builder constructor (API 26+), which both foreground services
 * use to build their notification.
 */
package com.jalsatec.alarm.myservice;

// Factory for creating notification builders.
public final class NotificationBuilderFactory {

    public static android.app.Notification.Builder createBuilder(
            android.content.Context context, String channelId) {
        return new android.app.Notification.Builder(context, channelId);
    }
}
