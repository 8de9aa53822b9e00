package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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

/** Alerts pushed while the app is open pop up one over another; each OK shows the one before, the last closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMessageTest {

    private static RemoteMessage alert(String id, String text) {
        return new RemoteMessage.Builder("standin@fcm").addData("info_type", "1").addData("content", text)
                .addData("alert_id", id).addData("badge", "1").build();
    }

    private static String shownMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void pushedAlertsAreShownNewestFirstUntilAcknowledged() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        Constants.isScreenOn = true;
        Constants.mContext = RuntimeEnvironment.getApplication();
        MyMessagingService service = Robolectric.buildService(MyMessagingService.class).create().get();
        service.onMessageReceived(alert("91", "Gas leak in block C"));
        Intent popUp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OfflineMessageActivity.class.getName(), popUp.getComponent().getClassName());

        OfflineMessageActivity screen = Robolectric.buildActivity(OfflineMessageActivity.class, popUp).setup().get();
        assertEquals("Gas leak in block C", shownMessage());

        // a second alert goes to the open screen
        service.onMessageReceived(alert("92", "Evacuate block C"));
        ShadowLooper.idleMainLooper();
        assertEquals("Evacuate block C", shownMessage());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Gas leak in block C", shownMessage());
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        last.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals(0, MyMessagingService.emergancyOfflineInfos.size());
    }
}
