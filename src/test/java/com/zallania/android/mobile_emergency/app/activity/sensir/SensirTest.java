package com.zallania.android.mobile_emergency.app.activity.sensir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The siren: started from the organisation home's siren tile (carol signed in from the launcher) it sounds at full music volume and
 * stops itself once the tile is switched off, giving back the audio focus it took.
 */
@RunWith(RobolectricTestRunner.class)
public class SensirTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        // the siren sound is a raw resource; the media stand-in plays any source for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void theSirenSoundsAtFullVolumeUntilTheTileTurnsItOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

        // carol's organisation switches the siren on (org_functions_status siren)
        BusinessMainActivity hub = OrgHub.open("carol", "carol-pass-3");
        shadowOf(hub).clearStartedServices();
        OrgHub.tap(hub, "Siren");
        Intent started = shadowOf(hub).getNextStartedService();
        assertEquals(Sensir.class.getName(), started.getComponent().getClassName());
        ServiceController<Sensir> siren = Robolectric.buildService(Sensir.class, started).create().startCommand(0, 1);
        assertTrue(Sensir.running);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Thread.sleep(1500);
        assertFalse(shadowOf(siren.get()).isStoppedBySelf());

        // the tile's second tap
        OrgHub.tap(hub, "Siren");
        Intent stopped;
        do {
            stopped = shadowOf(hub).getNextStoppedService();
        } while (!Sensir.class.getName().equals(stopped.getComponent().getClassName()));
        long end = System.currentTimeMillis() + 5000;
        while (!shadowOf(siren.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(siren.get()).isStoppedBySelf());
        siren.destroy();
        assertFalse(Sensir.running);
        // the audio focus it took is given back, so other sound is heard again
        assertSame(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }
}
