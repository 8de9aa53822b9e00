package com.jalsatec.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The alarm flavour's start: MyApplication on the radio builds AppBootstrap, which queues its keep-alive worker and whose status check
 * reaches the stand-in server and binds the radio's account; the launcher hands over to the SOS
 * screen, which shows that account; the login then signs that account in on the stand-in, and the
 * screen shows it signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class AlarmStartTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void radioStartsTheAlarmAppAndItsSosScreen() throws Exception {
        assertNotNull(AppBootstrap.instance);
        // and keeps its keep-alive worker queued, every 15 minutes
        List<WorkInfo> keepLive = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag("KEEP_LIVE").get();
        assertEquals(1, keepLive.size());
        assertEquals(WorkInfo.State.ENQUEUED, keepLive.get(0).getState());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create().get();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity sos = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView status = sos.findViewById(R.id.tv_login_status);
        long end = System.currentTimeMillis() + 20000;
        while (!status.getText().toString().endsWith("(bob)")) {
            if (System.currentTimeMillis() > end) {
                fail("the status check did not bind the radio's account: " + status.getText());
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(sos.getString(R.string.sd7_send_sos), ((TextView) sos.findViewById(R.id.tv_sos_info)).getText().toString());

        // with the account bound, the login's account check and the message link sign bob in
        while (DeviceInfo.userId != 10002) {
            if (System.currentTimeMillis() > end) {
                fail("the radio's account was not signed in: " + DeviceInfo.userId);
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // the signed-in answer tells the SOS screen, which shows it beside the account
        while (!status.getText().toString().equals("Login Success(bob)")) {
            if (System.currentTimeMillis() > end) {
                fail("the SOS screen does not show the sign-in: " + status.getText());
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        // Back asks before quitting the alarm app (confirming ends the process); cancelling keeps the screen
        sos.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(sos.getString(R.string.sd7_dialog_quite), ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertFalse(sos.isFinishing());
    }
}
