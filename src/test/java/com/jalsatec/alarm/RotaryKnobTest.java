package com.jalsatec.alarm;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jalsatec.alarm.utils.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The radio display's settings menu reaches RotaryKnobEventReceiver as a broadcast: choosing a
 * font size sets the display's font mode and keeps it for the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class RotaryKnobTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static int select(Application app, String menuItem) {
        app.sendBroadcast(new Intent("com.jalsatec.alarm_SETTINGS_MENU_OPERATION")
                .putExtra("msi.intent.extra.option.id", menuItem).putExtra("msi.intent.extra.key", "SELECT"));
        ShadowLooper.idleMainLooper();
        return app.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("fontSize", -1);
    }

    @Test
    public void fontSizeChosenOnTheDisplayIsUsedAndKept() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(1, select(app, "cg_menu_settings_font_normal"));
        assertEquals(1, DeviceInfo.mode);
        assertEquals(0, select(app, "cg_menu_settings_sound_large"));
        assertEquals(0, DeviceInfo.mode);
    }
}
