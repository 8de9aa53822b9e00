package badger;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zallania.jalsatec.utils.MyBadgeUtil;

/**
 * Launcher badges: which launcher is the home screen, and posting a count.
 */
public class BadgeUtil {

    /** The package of the current home-screen app, or "" when there is none. */
    public static String getLauncherName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return "";
        }
        return info.activityInfo.packageName;
    }

    /** Shows the notification, when one is given, and sets the badge to count. */
    public static void sendBadgeNotification(Notification notification, int notificationId, Context context, int thisNotifyCount, int count) {
        if (notification != null) {
            notification.number = thisNotifyCount;
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
        }
        MyBadgeUtil.updateBadgeCount(context, count);
    }
}
