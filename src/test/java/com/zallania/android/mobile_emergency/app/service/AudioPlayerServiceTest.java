package com.zallania.android.mobile_emergency.app.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.NoticeThreadSteps;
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** A notice's voice message plays when its row is tapped, and a second tap on the playing message stops it. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {

    @Test
    public void aVoiceNotePlaysAndASecondTapStopsIt() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // alice's voice notice in Front office (the data file's), downloaded from carol's thread
        InternalNoticeSendActivity thread = NoticeThreadSteps.frontOffice();
        File kept = NoticeThreadSteps.download(thread, "drill-note.amr");
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        // the downloaded row plays the kept note from its decrypted copy
        NoticeThreadSteps.tap(thread, "drill-note.amr");
        ServiceController<AudioPlayerService> service = tapped(null);
        assertEquals(kept.getPath(), service.getIntent().getStringExtra("path"));
        File copy = new File(Constants.getSDPath() + "/JalsaTec/carol/temp/.temp_preview" + kept.getName());
        assertEquals(DataSource.toDataSource(copy.getPath()), shadowOf(service.get().mediaPlayer).getDataSource());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/notices/drill-note.amr")), Files.readAllBytes(copy.toPath()));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.get().mediaPlayer).getState());

        // played to its end, the next tap plays it again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(service.get().mediaPlayer).getState());
        NoticeThreadSteps.tap(thread, "drill-note.amr");
        service = tapped(service);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.get().mediaPlayer).getState());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // a tap while it plays stops it
        NoticeThreadSteps.tap(thread, "drill-note.amr");
        service = tapped(service);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("", AudioPlayerService.currentPath);
    }

    /** The tapped row stops the player service and starts it again on the row's file: the running one ends, a new one starts with that Intent. */
    private static ServiceController<AudioPlayerService> tapped(ServiceController<AudioPlayerService> running) {
        if (running != null) {
            running.destroy();
        }
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildService(AudioPlayerService.class, start).create().startCommand(0, 1);
    }
}
