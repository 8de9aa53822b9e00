package com.jalsatec.alarm;

import static com.jalsatec.alarm.RadioApplication.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.viewmodel.PlaySoundViewModel;
import com.siyata.pttExtensions.LedDisplay;
import com.zallania.android.mobile_emergency.app.activity.R;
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

import model.AlertMessage;
import standin.StandInServer;

/**
 * A check-in pushed to the radio (check_in_info, as the message link hands it on) is kept unread
 * under its notice message id with its display (titled as the radio's status check set) and sound
 * JSON, counted on the radio's display and rung by PlaySoundViewModel with its tone and vibration. A
 * second one within 20 s while the screen is on (ScreenBroadcastReceiver) holds its tone back and
 * the default siren rings instead; the knob opens the newest from the unread line and pages on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class CheckInPushTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static void push(long checkInId, String subject) throws Exception {
        byte[] data = new JSONObject().put("group_id", 7).put("notice_msg_id", 880000 + checkInId)
                .put("check_in", new JSONObject().put("check_in_id", checkInId).put("check_in_subject", subject)
                        .put("send_time", System.currentTimeMillis() / 1000).put("sender_alias", "Alice")
                        .put("sender_name", "Alice").put("sender_user_id", 10001).put("sound", 1))
                .toString().getBytes(StandardCharsets.UTF_8);
        new JNIMsgProxy().check_in_info(0, data.length, data);
    }

    /** Selects what the display shows, as the radio's select key does, and returns the next line shown. */
    static String select(Application app, LedDisplay display) throws Exception {
        app.sendBroadcast(new Intent("com.jalsatec.alarm_SETTINGS_MENU_OPERATION")
                .putExtra("msi.intent.extra.option.id", display.getMessage().getString("id"))
                .putExtra("msi.intent.extra.key", "SELECT"));
        ShadowLooper.idleMainLooper();
        return display.getMessage().getString("line1");
    }

    /** The resource the player was created from, while it plays. */
    private static int playing(PlaySoundViewModel sound) {
        MediaPlayer player = sound.alertPlayer;
        try {
            return player != null && player.isPlaying() ? shadowOf(player).getSourceResId() : 0;
        } catch (IllegalStateException released) {
            return 0;
        }
    }

    @Test
    public void aPushedCheckInIsKeptShownAndRung() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        await("the radio's account was not signed in", () -> DeviceInfo.isInitialized && DeviceInfo.userId == 10002);
        // its alarm link signed in too: the link's sign-in loads the kept history in place of an empty in-memory list
        await("the radio's link status did not become signed in (1)",
                () -> Integer.valueOf(1).equals(AppBootstrap.getInstance().alarmViewModel.getStatusLiveData().getValue()));
        // the radio's status check (DeviceInitViewModel) handed it the server's check-in title
        assertEquals("Please check in - {check_in_subject}",
                app.getSharedPreferences("display_template", Context.MODE_PRIVATE).getString("checkin", ""));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(true, DeviceInfo.isRunning);

        push(501, "Roll call");
        AlertMessage kept = DeviceInfo.sentAlerts.get(0);
        assertEquals(880501, kept.getMsgId());
        assertEquals("Please check in - Roll call", new JSONObject(kept.getMsgJson()).getString("display"));
        LedDisplay display = LedDisplay.getInstance(app, app.getPackageName());
        assertEquals("1 unread pages", display.getMessage().getString("line1"));

        PlaySoundViewModel sound = AppBootstrap.getInstance().deviceViewModel;
        await("the check-in tone did not ring", () -> playing(sound) == R.raw.didi2_auddio);
        assertEquals(true, sound.alertPlayer.isLooping());
        assertEquals(true, shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        await("the check-in tone did not end", () -> !PlaySoundViewModel.alertRunning);

        push(502, "Second roll call");
        assertEquals("2 unread pages", display.getMessage().getString("line1"));
        await("the siren did not ring for the held-back tone", () -> playing(sound) == R.raw.siren);

        // the knob's select on the unread line opens the newest check-in on the display; its menu's
        // next marks it read and pages on to the other
        assertEquals("[1] Please check in - Second roll call", select(app, display));
        assertEquals(app.getString(R.string.sd7_message_replay), select(app, display));
        app.sendBroadcast(new Intent("com.br.intent.action.ROTARY_KNOB")
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5)));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.sd7_message_next), display.getMessage().getString("line1"));
        assertEquals("[2] Please check in - Roll call", select(app, display));
        assertEquals(1, DeviceInfo.sentAlerts.size());
    }
}
