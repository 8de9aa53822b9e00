package com.jalsatec.alarm;

import static com.jalsatec.alarm.RadioApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.jalsatec.alarm.myservice.SOSServices;
import com.siyata.pttExtensions.LedDisplay;
import com.zallania.android.mobile_emergency.app.activity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import standin.SosDesk;
import standin.StandInServer;

/**
 * A radio whose status check asks for a voice recording (sos_voice_recording max_length 2):
 * once the server confirms its SOS, SOSServices has AppBootstrap record an alert audio through
 * RecordAlertAudioViewModel, which uploads it as the SOS's attachment; the display tells it sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class RecordAlertAudioTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static SosDesk.Session session() {
        for (SosDesk.Session s : StandInServer.sos().sessions()) {
            if ("standin-radio-2".equals(s.androidId)) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void anSosRecordsAndUploadsAnAlertAudio() throws Exception {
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

        await("no audio reached the SOS", () -> session() != null && !session().attachments.isEmpty());
        assertEquals("carol", session().account);
        assertTrue(session().attachments.containsKey(0));
        LedDisplay display = LedDisplay.getInstance(app, "com.jalsatec.alarm");
        String sent = app.getString(R.string.sd7_recording_audio_send_success);
        await("the display did not tell the audio sent", () -> display.getMessage() != null
                && display.getMessage().toString().contains(sent));
    }
}
