package com.zallania.jalsatec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import com.zallania.jalsatec.fcm.FcmPush;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Offline push: after sign-in OfflineMsgUtils registers the device's push token with the server
 * for offline messages; turning offline messages off in the settings tells the server, and its
 * answer, taken by the main screen, marks the setting confirmed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class OfflinePushTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theTokenIsRegisteredAndOfflineMessagesTurnedOff() throws Exception {
        FcmPush.updateToken("push-token-alice");
        SignedInApp.signIn("alice", "alice-pass-1");
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        SignedInApp.await("the registration's answer", () -> settings.getBoolean("offline_set_res_alice", false));
        JSONObject registered = StandInServer.offlinePush("alice");
        assertEquals("push-token-alice", registered.getString("token"));
        assertTrue(registered.getBoolean("receive"));

        MySettingsActivity screen = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
        screen.findViewById(R.id.iv_check_offline_msg).performClick();
        assertFalse(settings.getBoolean("isRevOfflineMsg_alice", true));
        SignedInApp.await("the server to turn offline messages off", () -> {
            JSONObject now = StandInServer.offlinePush("alice");
            return now != null && !now.optBoolean("receive", true);
        });
        SignedInApp.await("the answer to confirm it", () -> settings.getBoolean("offline_set_res_alice", false));
    }
}
