package com.jalsatec.alarm;

import static com.jalsatec.alarm.RadioApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalsatec.alarm.db.JalsaTecConfirmMsgDao;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.siyata.pttExtensions.LedDisplay;
import com.zallania.support.JNIMsgProxy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * A check-in the knob opens while the radio is signed out: its read confirmation is kept
 * (JalsaTecConfirmMsgDao) and sent once the radio signs in again (auth_res hands the kept rows to
 * JniRequestSender.resendConfirmMessages); the server's answer clears it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class CheckInReadConfirmTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Selects what the display shows, as the radio's select key does. */
    private static void select(Application app, LedDisplay display) throws Exception {
        app.sendBroadcast(new Intent("com.jalsatec.alarm_SETTINGS_MENU_OPERATION")
                .putExtra("msi.intent.extra.option.id", display.getMessage().getString("id"))
                .putExtra("msi.intent.extra.key", "SELECT"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aCheckInReadWhileSignedOutIsConfirmedOnTheNextSignIn() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo lte = cm.getActiveNetworkInfo();
        await("the radio's account was not signed in", () -> DeviceInfo.isInitialized && DeviceInfo.userId == 10002);
        Thread.sleep(2100); // the network receiver leaves the first 2 s after the start to the start's own login
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(DeviceInfo.isInitialized);

        byte[] data = new JSONObject().put("group_id", 7).put("notice_msg_id", 880601)
                .put("check_in", new JSONObject().put("check_in_id", 601).put("check_in_subject", "Roll call")
                        .put("send_time", System.currentTimeMillis() / 1000).put("sender_alias", "Alice")
                        .put("sender_name", "Alice").put("sender_user_id", 10001).put("sound", 1))
                .toString().getBytes(StandardCharsets.UTF_8);
        new JNIMsgProxy().check_in_info(0, data.length, data);
        // the knob opens the unread line, then the check-in itself
        LedDisplay display = LedDisplay.getInstance(app, app.getPackageName());
        select(app, display);
        select(app, display);
        JalsaTecConfirmMsgDao kept = new JalsaTecConfirmMsgDao(app);
        assertEquals(1, kept.getAllMessages().size());
        assertEquals(880601, kept.getAllMessages().get(0).getMessageId());

        shadowOf(cm).setActiveNetworkInfo(lte);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("the radio did not sign in again", () -> DeviceInfo.isInitialized);
        await("the server's answer did not clear the kept read confirmation", () -> kept.getAllMessages().isEmpty());
    }
}
