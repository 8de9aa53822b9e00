package com.zallania.jalsatec.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.WakeLockUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/** The device-state broadcasts MyApplication registers for: volume, screen and battery. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateReceiversTest {

    private Application app;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        app = RuntimeEnvironment.getApplication();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's music volume is kept as the level to give back, except while an app sound plays. */
    @Test
    public void volumeChangesAreKeptUnlessAnAlertSoundPlays() {
        Constants.isActive = true;
        Constants.mContext = app;
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        send(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        assertEquals(5, Constants.sysVolum);

        AlertSoundService.alertSoundPlaying = true;
        try {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            send(new Intent("android.media.VOLUME_CHANGED_ACTION"));
            assertEquals(5, Constants.sysVolum);
        } finally {
            AlertSoundService.alertSoundPlaying = false;
        }
    }

    /**
     * Screen off marks the screen off and locked, shortens the panic location interval and keeps
     * the CPU awake; screen on clears both flags and lets it sleep.
     */
    @Test
    public void screenOffAndOnSetTheScreenFlags() {
        Constants.isActive = true;
        MyApplication.relTimeLocationStarted = false;
        Constants.panicSendTimeTask = 0;
        WakeLockUtil.releaseWakeLock();  // statics outlive a test
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(Constants.isScreenOn);
        assertTrue(Constants.isScreenLocaked);
        assertEquals(30 * 1000, Constants.panicSendTimeTask);
        PowerManager.WakeLock awake = ShadowPowerManager.getLatestWakeLock();
        assertTrue(awake.isHeld());

        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(Constants.isScreenOn);
        assertFalse(Constants.isScreenLocaked);
        assertFalse(awake.isHeld());
    }

    /** A battery change is logged with its level and state, then further changes wait three minutes. */
    @Test
    public void batteryChangesAreLoggedAtMostEveryThreeMinutes() {
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("voltage", 3900)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD));
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 56)
                .putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertTrue(logged("Battery percent=57 status: BATTERY_STATUS_CHARGING 3900mV --- BATTERY_HEALTH_GOOD"));
        assertFalse(logged("Battery percent=56"));
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("lu").stream().anyMatch(item -> item.msg.startsWith(text));
    }
}
