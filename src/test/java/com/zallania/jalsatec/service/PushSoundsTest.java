package com.zallania.jalsatec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;

import com.google.firebase.messaging.RemoteMessage;
import com.zallania.jalsatec.fcm.MyMessagingService;
import com.zallania.jalsatec.utils.Constants;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The sound helpers a Firebase push drives: an alert vibrates (VibrateManager) until the alert tone
 * is stopped, a release plays its tone loud once (PlayReleaseSoundService), a message plays its
 * tone at the in-app level (MessageSoundPlayer); each gives the user's volume back when it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSoundsTest {

    private Application app;
    private AudioManager audio;
    private int max;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.mContext = null;
        Constants.isActive = false;
        Constants.isLogin = false;
        Constants.isScreenOn = true;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
    }

    private void push(String infoType, String sound) {
        Robolectric.buildService(MyMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("standin@fcm").addData("info_type", infoType).addData("content", "Notice")
                        .addData("alert_audio", sound).addData("alert_id", "90").addData("badge", "1").build());
    }

    @Test
    public void anAlertVibratesUntilItsToneIsStopped() {
        push("1", "Lockdown.mp3");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(VibrateManager.isVibrating);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(AlertSoundPlayer.alertSoundPlaying);

        // as the alert pop-up's button stops it
        AlertSoundPlayer.stopAlertSound();
        assertFalse(VibrateManager.isVibrating);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aReleasePlaysItsToneLoudOnce() {
        push("2", "release_sound.mp3");
        assertTrue(PlayReleaseSoundService.releasing);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(PlayReleaseSoundService.releasing);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aMessagePlaysAtTheInAppLevel() throws InterruptedException {
        app.getSharedPreferences("sound_set", Context.MODE_PRIVATE).edit().putInt("inAppMsgSound", 0).commit();
        push("2", "message.mp3");
        assertTrue(MessageSoundPlayer.messageSoundPlaying);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(MessageSoundPlayer.messageSoundPlaying);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // its short vibration is cancelled by its own thread a second later, in real time; that cancel reached the
        // vibrator of the alert test run next on a loaded machine, so it is waited for here
        long end = System.currentTimeMillis() + 10000;
        while (MessageSoundPlayer.v != null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNull(MessageSoundPlayer.v);
    }
}
