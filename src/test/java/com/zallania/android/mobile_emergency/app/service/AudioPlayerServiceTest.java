package com.zallania.android.mobile_emergency.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** A notice's voice message plays when its row is tapped, and a second tap on the playing message stops it. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {

    @Test
    public void aVoiceNotePlaysAndASecondTapStopsIt() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.account = "alice";
        Application app = RuntimeEnvironment.getApplication();
        File note = new File(app.getFilesDir(), "1_note.amr");
        Files.write(note.toPath(), "voice note from the drill".getBytes(StandardCharsets.UTF_8));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        // as the notice thread's voice row starts it
        Intent play = new Intent(app, AudioPlayerService.class).putExtra("path", note.getPath());
        ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class, play)
                .create().startCommand(0, 1);
        ShadowMediaPlayer shadow = shadowOf(service.get().mediaPlayer);
        assertEquals(DataSource.toDataSource(note.getPath()), shadow.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());

        // played to its end, the next tap plays it again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadow.getState());
        service.withIntent(play).startCommand(0, 2);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.get().mediaPlayer).getState());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // a tap while it plays stops it
        service.withIntent(play).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("", AudioPlayerService.currentPath);
    }
}
