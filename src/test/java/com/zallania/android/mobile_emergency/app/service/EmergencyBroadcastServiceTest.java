package com.zallania.android.mobile_emergency.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The tone for a message received in the app follows the in-app sound setting: full volume, system volume or none. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyBroadcastServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ServiceController<EmergencyBroadcastService> tone(int inAppSetting) {
        app.getSharedPreferences("sound_set", Context.MODE_PRIVATE).edit().putInt("inAppMsgSound", inAppSetting).commit();
        // as the background service starts it for a received message
        return Robolectric.buildService(EmergencyBroadcastService.class,
                new Intent(app, EmergencyBroadcastService.class)).create().startCommand(0, 1);
    }

    @Test
    public void theToneFollowsTheInAppSoundSetting() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        Constants.sysVolum = 3;
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // "none": nothing plays
        ServiceController<EmergencyBroadcastService> silent = tone(2);
        assertNull(silent.get().player);
        assertTrue(shadowOf(silent.get()).isStoppedBySelf());

        // "full volume": plays at the music stream's maximum, then the volume goes back
        ServiceController<EmergencyBroadcastService> loud = tone(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(loud.get().player).getState());
        assertTrue(EmergencyBroadcastService.isPlaying);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(loud.get()).isStoppedBySelf());
        loud.destroy();
        assertFalse(EmergencyBroadcastService.isPlaying);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
