package com.jalsatec.alarm;

import static com.jalsatec.alarm.CheckInPushTest.select;
import static com.jalsatec.alarm.RadioApplication.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.siyata.pttExtensions.LedDisplay;
import com.zallania.android.mobile_emergency.app.activity.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Alerts pushed over the alarm's WebSocket link on the radio's display: counted on the unread line,
 * opened with the knob's select page by page (newest first; opening one confirms it read over the
 * link), and listed by the settings menu's history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class LinkAlertDisplayTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Selects a settings menu entry, as the radio's display does. */
    private static void menu(Application app, String id) {
        app.sendBroadcast(new Intent("com.jalsatec.alarm_SETTINGS_MENU_OPERATION")
                .putExtra("msi.intent.extra.option.id", id).putExtra("msi.intent.extra.key", "SELECT"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void twoPushedAlertsShowPageByPageAndInTheHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        await("the radio's link status did not become signed in (1)", () -> DeviceInfo.isInitialized
                && Integer.valueOf(1).equals(AppBootstrap.getInstance().alarmViewModel.getStatusLiveData().getValue()));
        // (one pushed while the fetch after sign-in is on its way can be listed by both)
        await("the radio did not fetch after sign-in", () -> StandInServer.alarmLink().fetches("bob") > 0);
        AlarmLinkTest.inform(7101, "Fire, building A", new JSONArray());
        await("the first alert was not acknowledged", () -> StandInServer.alarmLink().delivery("bob", 7101) == 2);
        AlarmLinkTest.inform(7102, "Lockdown, building B", new JSONArray());
        await("the second alert was not acknowledged", () -> StandInServer.alarmLink().delivery("bob", 7102) == 2);
        LedDisplay display = LedDisplay.getInstance(app, app.getPackageName());
        assertEquals("2 unread pages", display.getMessage().getString("line1"));

        assertEquals("[1] Lockdown, building B", select(app, display));
        assertEquals(app.getString(R.string.sd7_message_next), select(app, display));
        await("opening the alert did not confirm it read", () -> StandInServer.alarmLink().delivery("bob", 7102) == 3);
        assertEquals("[2] Fire, building A", select(app, display));

        menu(app, "cg_menu");
        assertEquals(app.getString(R.string.sd7_menu_history) + "(2)",
                display.getSettingsMenu().getJSONArray("values").getJSONObject(0).getString("name"));
        menu(app, "cg_menu_history");
        assertEquals("[1] Lockdown, building B", display.getMessage().getString("line1"));
    }
}
