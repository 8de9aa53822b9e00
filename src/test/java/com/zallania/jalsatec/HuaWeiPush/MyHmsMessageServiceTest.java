package com.zallania.jalsatec.HuaWeiPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hms.push.HmsMessageService;
import com.zallania.android.mobile_emergency.app.activity.MySystemDialog;
import com.zallania.jalsatec.fcm.MyMessagingService;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A Huawei push reaches the app: its alert pops up over a closed app, sounds, and later pushes go to that pop-up's handler. */
@RunWith(RobolectricTestRunner.class)
public class MyHmsMessageServiceTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.mContext = null;
        Constants.isActive = false;
        Constants.isLogin = false;
        Constants.isScreenOn = true;
        MySystemDialog.handler = null;
        MyMessagingService.offlineInfos.clear();
        AlertSoundService.alertSoundPlaying = false;
    }

    private static Intent push(String content, String alertId) {
        return new Intent(HmsMessageService.ACTION_MESSAGING_EVENT).putExtra(HmsMessageService.EXTRA_DATA,
                "{\"data\":{\"info_type\":\"1\",\"content\":\"" + content + "\",\"alert_audio\":\"Lockdown.mp3\","
                        + "\"alert_id\":\"" + alertId + "\",\"badge\":\"1\"}}");
    }

    @Test
    public void alertPushOpensThePopUpWithSoundThenFeedsItsHandler() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MyHmsMessageService.class, push("Lockdown at Riverside High", "77")).create().startCommand(0, 1);

        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertNotNull(popUp);
        assertEquals(MySystemDialog.class.getName(), popUp.getComponent().getClassName());
        assertEquals("Lockdown at Riverside High", popUp.getStringExtra("msg"));
        Intent sound = shadowOf(app).getNextStartedService();
        assertEquals(AlertSoundService.class.getName(), sound.getComponent().getClassName());
        assertEquals("12", sound.getStringExtra("audioType"));
        // signed out: the alert id is kept for after sign-in
        assertEquals("77", app.getSharedPreferences("emergency_msg", Context.MODE_PRIVATE).getString("77", null));

        // with the pop-up up, the next alert goes to its handler instead of a second pop-up
        List<String> delivered = new ArrayList<>();
        MySystemDialog.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                delivered.add(msg.getData().getString("msg"));
            }
        };
        Robolectric.buildService(MyHmsMessageService.class, push("Evacuate the gym", "78")).create().startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Evacuate the gym"), delivered);
        assertTrue(MyMessagingService.offlineInfos.contains("Lockdown at Riverside High"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** An alert whose sound object names a sound but no play flag still pops up. */
    @Test
    public void alertWithASoundObjectWithoutItsFlagStillPopsUp() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MyHmsMessageService.class, new Intent(HmsMessageService.ACTION_MESSAGING_EVENT).putExtra(
                HmsMessageService.EXTRA_DATA, "{\"data\":{\"info_type\":\"1\",\"content\":\"Hold in place\",\"alert_audio\":\"Lockdown.mp3\","
                        + "\"alert_id\":\"79\",\"badge\":\"1\",\"sound_obj\":\"{\\\"local_sound_name\\\":\\\"hold.mp3\\\"}\"}}"))
                .create().startCommand(0, 1);

        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertNotNull(popUp);
        assertEquals("Hold in place", popUp.getStringExtra("msg"));
    }
}
