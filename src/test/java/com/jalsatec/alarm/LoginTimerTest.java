package com.jalsatec.alarm;

import static com.jalsatec.alarm.RadioApplication.await;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;

import com.jalsatec.alarm.bstreceiver.AlarmReceiver;
import com.jalsatec.alarm.utils.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;


import standin.StandInServer;

/**
 * The radio's login timer: when its server goes away the radio tries to sign in again and finds
 * none; the login timer that try set reaches AlarmReceiver, which signs it in once the server is
 * back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class LoginTimerTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theLoginTimerSignsTheRadioInOnceItsServerIsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        await("the radio's account was not signed in", () -> DeviceInfo.isInitialized && DeviceInfo.userId == 10002);

        StandInServer.stop();
        await("the radio did not notice its server gone", () -> !DeviceInfo.isInitialized);
        Thread.sleep(1000); // its sign-in try finds no server
        StandInServer.start();

        PendingIntent timer = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation != null && AlarmReceiver.ACTION_XMPP_LOGIN_TIMER.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                timer = alarm.operation;
            }
        }
        if (timer == null) {
            fail("no login timer was set");
        }
        timer.send();
        await("the login timer did not sign the radio in", () -> DeviceInfo.isInitialized);
    }
}
