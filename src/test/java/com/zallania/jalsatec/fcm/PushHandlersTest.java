package com.zallania.jalsatec.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.zallania.android.mobile_emergency.app.activity.MySystemDialog;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Alert pushes through Firebase and Xiaomi push reach a signed-out app: the alert pops up (Xiaomi's is also notified) and its id is kept for after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class PushHandlersTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.mContext = null;
        Constants.isActive = false;
        Constants.isLogin = false;
        Constants.isScreenOn = true;
        MySystemDialog.handler = null;
    }

    @Test
    public void firebaseAlertPopsUpAndIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        MyMessagingService service = Robolectric.buildService(MyMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("standin@fcm").addData("info_type", "1")
                .addData("content", "Lockdown at Riverside High").addData("alert_audio", "Lockdown.mp3")
                .addData("alert_id", "81").addData("badge", "1").build());

        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertNotNull(popUp);
        assertEquals(MySystemDialog.class.getName(), popUp.getComponent().getClassName());
        assertEquals("Lockdown at Riverside High", popUp.getStringExtra("msg"));
        assertEquals("81", app.getSharedPreferences("emergency_msg", Context.MODE_PRIVATE).getString("81", null));
    }

    @Test
    public void xiaomiPassThroughAlertPopsUpAndIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        String push = "{\"data\":{\"info_type\":\"1\",\"content\":\"Evacuate\",\"alert_id\":\"82\",\"badge\":\"1\"}}";
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage("m1", push)));
        ShadowLooper.idleMainLooper();
        assertEquals("82", app.getSharedPreferences("emergency_msg", Context.MODE_PRIVATE).getString("82", null));

        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertNotNull(popUp);
        assertEquals(MySystemDialog.class.getName(), popUp.getComponent().getClassName());
        assertEquals("Evacuate", popUp.getStringExtra("msg"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Evacuate", shadowOf(notifications).getNotification(3).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void xiaomiPassThroughWithoutContentIsPassedOver() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage("m2", null)));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
