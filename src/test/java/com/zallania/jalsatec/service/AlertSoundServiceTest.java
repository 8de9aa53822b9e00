package com.zallania.jalsatec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.huawei.hms.push.HmsMessageService;
import com.zallania.jalsatec.HuaWeiPush.MyHmsMessageService;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The alert tone a push starts loops at full music volume with vibration, and stopping it gives the user's volume back. */
@RunWith(RobolectricTestRunner.class)
public class AlertSoundServiceTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = false;
        Constants.isLogin = false;
        Constants.isScreenOn = true;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void pushedAlertLoopsTheToneLoudThenRestoresTheVolume() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        Robolectric.buildService(MyHmsMessageService.class, new Intent(HmsMessageService.ACTION_MESSAGING_EVENT)
                .putExtra(HmsMessageService.EXTRA_DATA, "{\"data\":{\"info_type\":\"1\",\"content\":\"Lockdown\","
                        + "\"alert_audio\":\"Lockdown.mp3\",\"alert_id\":\"77\",\"badge\":\"1\"}}")).create().startCommand(0, 1);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AlertSoundService.class.getName(), start.getComponent().getClassName());

        ServiceController<AlertSoundService> sound = Robolectric.buildService(AlertSoundService.class, start).create().startCommand(0, 1);
        assertTrue(AlertSoundService.alertSoundPlaying);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(sound.get().mediaPlayer.isLooping());
        assertTrue(sound.get().mediaPlayer.isPlaying());
        Intent vibrate = shadowOf(app).getNextStartedService();
        assertEquals(VibrateService.class.getName(), vibrate.getComponent().getClassName());
        assertEquals(2, vibrate.getIntExtra("type", 0));

        sound.destroy();
        assertFalse(AlertSoundService.alertSoundPlaying);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(VibrateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
