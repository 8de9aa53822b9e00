package com.jalsatec.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.siyata.pttExtensions.LedDisplay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The radio's device options (the settings file the start gives the display): choosing Zones
 * lists the zones with the current one marked, and choosing a zone makes the knob step through
 * that zone's channels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class DeviceOptionsTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Chooses a device option, as the radio's display does. */
    private static void choose(Application app, String id) {
        app.sendBroadcast(new Intent("com.mcx.intent.action.PTT_LED_OPTIONS_INFO")
                .putExtra("msi.intent.extra.option.id", id).putExtra("msi.intent.extra.key", "SELECT"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aZoneChosenFromTheDeviceOptionsGivesTheKnobItsChannels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LedDisplay display = LedDisplay.getInstance(app, "com.jalsatec.alarm");
        choose(app, "ZONES_ID");
        JSONObject zones = display.getDeviceOptions();
        assertEquals("Zones", zones.getString("name"));
        assertTrue(zones.getJSONArray("values").getJSONObject(0).getBoolean("current"));

        choose(app, "Zone_2");
        JSONObject shown = ChannelKnobTest.turn(app, KeyEvent.KEYCODE_F9);
        assertEquals("Front Office", shown.getString("line1"));
        assertEquals("Zone 2", shown.getString("line2"));
    }
}
