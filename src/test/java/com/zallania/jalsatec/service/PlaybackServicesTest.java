package com.zallania.jalsatec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ImageView;

import app.file.FileCrypto;

import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.jalsatec.adapter.ShowMultimediaAdapter;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import standin.DeviceKeyStore;

/** The services the app starts to play a voice clip, vibrate for an alert and bring itself to the front. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServicesTest {

    private Application app;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * A stored (encrypted) voice clip tapped in a message list plays from a decrypted temp copy while
     * its row is marked playing and its icon runs the play animation; when it ends the copy and the
     * mark are gone and the service stops.
     */
    @Test
    public void anEncryptedVoiceClipPlaysFromItsDecryptedCopy() throws Exception {
        DeviceKeyStore.install();
        Constants.account = "alice";
        File plain = new File(app.getCacheDir(), "voice.amr");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            out.write("#!AMR voice clip".getBytes());
        }
        File stored = FileCrypto.encryptFile(plain, new File(app.getCacheDir(), "voice.enc.amr"));
        File copy = new File(Constants.getSDPath() + "/JalsaTec/alice/temp/.temp_preview" + stored.getName());
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                source.equals(DataSource.toDataSource(copy.getAbsolutePath())) ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);

        // as ShowMultimediaAdapter's voice row starts it, handing the service its icon
        AudioPlayService.playIcon = new ImageView(app);
        Intent play = new Intent(app, AudioPlayService.class).putExtra("path", stored.getAbsolutePath()).putExtra("playID", "m-1");
        ServiceController<AudioPlayService> service = Robolectric.buildService(AudioPlayService.class, play).create().startCommand(0, 1);
        assertEquals(stored.getAbsolutePath(), AudioPlayService.currentPath);
        assertTrue(ShowMultimediaAdapter.sPendingPaths.containsKey("m-1"));
        assertEquals("#!AMR voice clip", new String(Files.readAllBytes(copy.toPath())));
        assertTrue(((AnimationDrawable) AudioPlayService.playIcon.getDrawable()).isRunning());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", AudioPlayService.currentPath);
        assertFalse(ShowMultimediaAdapter.sPendingPaths.containsKey("m-1"));
        assertFalse(copy.exists());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** A second voice clip started while the first plays, as a tip row's tap starts it, plays in its place. */
    @Test
    public void aClipStartedWhileAnotherPlaysTakesItsPlace() throws Exception {
        File first = new File(app.getCacheDir(), "first.amr");
        File second = new File(app.getCacheDir(), "second.amr");
        Files.write(first.toPath(), "#!AMR first".getBytes());
        Files.write(second.toPath(), "#!AMR second".getBytes());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // a player in the wrong state throws, as on a device
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        AudioPlayService.currentPath = "";
        ServiceController<AudioPlayService> service = Robolectric.buildService(AudioPlayService.class,
                new Intent(app, AudioPlayService.class).putExtra("path", first.getAbsolutePath())).create().startCommand(0, 1);
        assertEquals(first.getAbsolutePath(), AudioPlayService.currentPath);

        service.withIntent(new Intent(app, AudioPlayService.class).putExtra("path", second.getAbsolutePath())).startCommand(0, 2);
        assertEquals(second.getAbsolutePath(), AudioPlayService.currentPath);
    }

    /** An alert's vibration (type 2, as AlertSoundService starts it) repeats until the service is stopped. */
    @Test
    public void anAlertsVibrationRepeatsUntilStopped() {
        Constants.sound_flash_type = 0;
        ServiceController<VibrateService> service = Robolectric.buildService(VibrateService.class,
                new Intent(app, VibrateService.class).putExtra("type", 2)).create().startCommand(0, 1);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(0, vibrator.getRepeat());
        assertEquals(120, vibrator.getPattern().length);
        assertTrue(VibrateService.isVibrating);

        service.destroy();
        assertFalse(vibrator.isVibrating());
        assertFalse(VibrateService.isVibrating);
    }

    /** Bringing the app to the front plays the silent clip, opens AlphaActivity in a new task and stops. */
    @Test
    public void changingToTheForegroundOpensAlphaActivity() {
        ChangedToForgroundActivityService service = Robolectric.buildService(ChangedToForgroundActivityService.class,
                new Intent(app, ChangedToForgroundActivityService.class)).create().startCommand(0, 1).get();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AlphaActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
