package com.zallania.android.mobile_emergency.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A received alert's sound loops at full volume until the alert is stopped, then the volume goes back. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverEmergencyServiceTest {

    @Test
    public void theAlertSoundLoopsAtFullVolumeUntilStopped() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Application app = RuntimeEnvironment.getApplication();
        Constants.isOffline = false;
        Constants.mContext = app;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);

        // as the alert receiver starts it for an alert whose sound the app has no file for
        JNIMsgProxy.alertAudioType = "3";
        ServiceController<ReceiverEmergencyService> service = Robolectric.buildService(ReceiverEmergencyService.class,
                new Intent(app, ReceiverEmergencyService.class)).create().startCommand(0, 1);
        ShadowMediaPlayer sound = shadowOf(service.get().player);
        assertEquals(R.raw.siren, sound.getSourceResId());   // the siren stands in
        assertTrue(service.get().player.isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        assertTrue(ReceiverEmergencyService.running);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        service.destroy();
        assertFalse(ReceiverEmergencyService.running);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** A second alert while the first still sounds replaces its sound and keeps the user's volume for the end. */
    @Test
    public void aSecondAlertReplacesTheSoundAndTheVolumeStillGoesBack() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Application app = RuntimeEnvironment.getApplication();
        Constants.isOffline = false;
        Constants.mContext = app;
        Constants.sysVolum = 0;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);

        // as BackGroundService starts it: the running flag is set first
        JNIMsgProxy.alertAudioType = "3";
        ReceiverEmergencyService.running = true;
        ServiceController<ReceiverEmergencyService> service = Robolectric.buildService(ReceiverEmergencyService.class,
                new Intent(app, ReceiverEmergencyService.class)).create().startCommand(0, 1);
        MediaPlayer first = service.get().player;
        service.startCommand(0, 2);
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());

        service.destroy();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
