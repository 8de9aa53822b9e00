/*
 * Creates a NotificationChannel from id, name and importance; callers configure it and register it
 * with NotificationManager.
 */
package com.jalsatec.alarm.myservice;

// Factory for creating notification channels.
public final class NotificationChannelFactory {

    public static android.app.NotificationChannel createChannel(
            String channelId, CharSequence name, int importance) {
        return new android.app.NotificationChannel(channelId, name, importance);
    }
}
