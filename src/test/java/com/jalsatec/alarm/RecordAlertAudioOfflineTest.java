package com.jalsatec.alarm;

import static com.jalsatec.alarm.RadioApplication.await;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.jalsatec.alarm.myservice.SOSServices;
import com.jalsatec.alarm.viewmodel.RecordAlertAudioViewModel;
import com.siyata.pttExtensions.LedDisplay;
import com.zallania.android.mobile_emergency.app.activity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The same radio as RecordAlertAudioTest's, whose network goes while it records the alert audio:
 * the upload and its retry fail, so the display must not tell the audio sent (a test class of its
 * own, as each alarm test class runs one app in its own fork).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class RecordAlertAudioOfflineTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void anAlertAudioTheServerNeverGotIsNotToldSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "standin-radio-2");
        MainActivity sos = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();

        sos.findViewById(R.id.tv_sos).performClick();
        Intent[] started = new Intent[1];
        await("SosReceiver did not start SOSServices", () -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && SOSServices.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        Robolectric.buildService(SOSServices.class, started[0]).create().startCommand(0, 1);

        // the network goes while the radio records: neither the upload nor its retry gets through
        await("the radio did not record", () -> RecordAlertAudioViewModel.isCapturing);
        StandInServer.stop();
        LedDisplay display = LedDisplay.getInstance(app, "com.jalsatec.alarm");
        String sending = app.getString(R.string.sd7_sending_audio);
        String sent = app.getString(R.string.sd7_recording_audio_send_success);
        await("the display did not tell the audio sending", () -> display.getMessage() != null
                && (display.getMessage().toString().contains(sending) || display.getMessage().toString().contains(sent)));
        for (int i = 0; i < 60; i++) {
            assertFalse("the display told an audio sent that never reached the server",
                    display.getMessage().toString().contains(sent));
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
