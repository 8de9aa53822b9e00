package com.jalsatec.alarm;

import static com.jalsatec.alarm.CheckInPushTest.select;
import static com.jalsatec.alarm.RadioApplication.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.siyata.pttExtensions.LedDisplay;
import com.zallania.android.mobile_emergency.app.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * A check-in pushed over the alarm's WebSocket link is answered from the radio's display: the
 * option chosen goes over the link, the server keeps it, and its answer shows the success dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class LinkCheckInAnswerTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aLinkCheckInAnsweredOnTheDisplayIsKeptByTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        await("the radio's link status did not become signed in (1)", () -> DeviceInfo.isInitialized
                && Integer.valueOf(1).equals(AppBootstrap.getInstance().alarmViewModel.getStatusLiveData().getValue()));
        // (one pushed while the fetch after sign-in is on its way can be listed by both)
        await("the radio did not fetch after sign-in", () -> StandInServer.alarmLink().fetches("bob") > 0);
        // its options as the link's re-send reads them (optionList) and as the display lists them (checkIn)
        StandInServer.alarmLink().informCheckIn("bob", new JSONObject().put("notificationId", 8201)
                .put("sendTime", System.currentTimeMillis()).put("alarmAppDisplay", "Check in, gym").put("display", "Check in, gym")
                .put("optionList", new JSONArray().put(new JSONObject().put("checkInOptionId", 4).put("name", "Safe")))
                .put("checkIn", new JSONObject().put("check_in_option_list", new JSONArray()
                        .put(new JSONObject().put("check_in_option_id", 4).put("check_in_option", "Safe")))));
        await("the check-in was not acknowledged", () -> StandInServer.alarmLink().delivery("bob", 8201) == 2);
        LedDisplay display = LedDisplay.getInstance(app, app.getPackageName());

        assertEquals("[1] Check in, gym", select(app, display));
        assertEquals(app.getString(R.string.sd7_message_replay), select(app, display));
        assertEquals("Safe", select(app, display));
        assertEquals(app.getString(R.string.sd7_option_report_waiting), select(app, display));
        await("the server did not keep the answer", () -> StandInServer.alarmLink().checkInAnswer("bob", 8201) == 4);
        await("the server's answer did not show", () -> app.getString(R.string.sd7_check_submit_result_success)
                .equals(display.getMessage().optString("line1")));
    }
}
