package com.jalsatec.alarm;

import static org.junit.Assert.assertEquals;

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
 * The radio display from the app's data files: the start gives it the device options menu, and the
 * rotary knob (through RotaryKnobEventReceiver) steps through the channels of the channel and zone
 * list, showing each channel with its zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class ChannelKnobTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    static JSONObject turn(Application app, int keyCode) {
        app.sendBroadcast(new Intent("com.br.intent.action.ROTARY_KNOB")
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        ShadowLooper.idleMainLooper();
        return LedDisplay.getInstance(app, "com.jalsatec.alarm").getMessage();
    }

    @Test
    public void knobStepsThroughTheChannelsOfTheZoneList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LedDisplay display = LedDisplay.getInstance(app, "com.jalsatec.alarm");
        assertEquals("ZONES_ID", display.getDeviceOptions().getJSONArray("values").getJSONObject(0).getString("id"));

        JSONObject shown = turn(app, KeyEvent.KEYCODE_F9);
        assertEquals("CH_1_1", shown.getString("id"));
        assertEquals("Operations", shown.getString("line1"));
        assertEquals("Zone 1", shown.getString("line2"));
        // back from the first channel wraps to the zone's last
        assertEquals("Maintenance", turn(app, KeyEvent.KEYCODE_F10).getString("line1"));
    }
}
