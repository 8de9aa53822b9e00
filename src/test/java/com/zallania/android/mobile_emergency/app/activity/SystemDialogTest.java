package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.zallania.jalsatec.fcm.MyMessagingService;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


/**
 * Alerts pushed while the app is not open pop up over other apps (MySystemDialog): a later alert
 * reaches the open pop-up, OK goes back to the one before, and "open" starts the app from the
 * launcher screen, clearing the queue and the stored offline counts. AlphaActivity, which the push
 * starts when the app is in the background, closes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemDialogTest {

    private static RemoteMessage alert(String id, String text) {
        return new RemoteMessage.Builder("standin@fcm").addData("info_type", "1").addData("content", text)
                .addData("alert_id", id).addData("badge", "1").build();
    }

    private static String shownMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void alertsPopUpOverOtherAppsAndOpenTheApp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = false;
        Constants.isScreenOn = true;
        Constants.mContext = null;
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("offlineMsgCount", Context.MODE_PRIVATE).edit().putInt("count", 2).commit();
        MyMessagingService service = Robolectric.buildService(MyMessagingService.class).create().get();
        service.onMessageReceived(alert("81", "Gas leak in block C"));
        Intent popUp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MySystemDialog.class.getName(), popUp.getComponent().getClassName());
        MySystemDialog screen = Robolectric.buildActivity(MySystemDialog.class, popUp).setup().get();
        assertEquals("Gas leak in block C", shownMessage());

        service.onMessageReceived(alert("82", "Evacuate block C"));
        ShadowLooper.idleMainLooper();
        assertEquals("Evacuate block C", shownMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Gas leak in block C", shownMessage());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next;
        do {   // the second alert also started the background trampoline
            next = shadowOf(screen).getNextStartedActivity();
        } while (next != null && AlphaActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isClickOfflineMsg", false));
        assertTrue(screen.isFinishing());
        assertEquals(0, MyMessagingService.emergancyOfflineInfos.size());
        assertTrue(app.getSharedPreferences("offlineMsgCount", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void backgroundTrampolineClosesItself() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        AlphaActivity alpha = Robolectric.buildActivity(AlphaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlphaActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                .setup().get();
        assertTrue(!alpha.isFinishing());
        ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(alpha.isFinishing());
    }
}
