package com.zallania.jalsatec.utils;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

/**
 * The unread count on the app's launcher icon, sent as the BADGE_COUNT_UPDATE broadcast that
 * launchers with badges listen for. A count of 0 clears the badge.
 */
public class MyBadgeUtil {

    /** The count goes with the notification too, for launchers that read it from there. */
    public static void setBadgeCount(Context context, NotificationCompat.Builder builder, Notification notification, int count) {
        builder.setNumber(count);
        if (notification != null) {
            notification.number = count;
        }
        updateBadgeCount(context, count);
    }

    public static void updateBadgeCount(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }
}
