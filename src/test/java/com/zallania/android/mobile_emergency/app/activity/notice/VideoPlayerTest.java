package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** A notice's downloaded (encrypted) video plays from its decrypted copy; when it ends the copy is gone and the player closes. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void anEncryptedNoticeVideoPlaysFromItsDecryptedCopy() throws Exception {
        // alice's video notice in Front office (the data file's), downloaded from carol's thread
        InternalNoticeSendActivity thread = NoticeThreadSteps.frontOffice();
        File kept = NoticeThreadSteps.download(thread, "drill-clip.mp4");
        File copy = new File(Constants.getSDPath() + "/JalsaTec/carol/.temp_preview");
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                source.equals(DataSource.toDataSource(copy.getAbsolutePath())) ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);

        // the downloaded row opens the player on the kept file
        NoticeThreadSteps.tap(thread, "drill-clip.mp4");
        Intent play = shadowOf(thread).getNextStartedActivity();
        assertEquals(kept.getPath(), play.getStringExtra("path"));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        // the player starts once its surface is there
        android.view.SurfaceView surface = player.findViewById(com.zallania.android.mobile_emergency.app.activity.R.id.video_play_surface);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        Field f = VideoPlayerActivity.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        MediaPlayer media = (MediaPlayer) f.get(player);
        assertTrue(media.isPlaying());
        assertEquals(DataSource.toDataSource(copy.getAbsolutePath()), shadowOf(media).getDataSource());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/notices/drill-clip.mp4")), Files.readAllBytes(copy.toPath()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(copy.exists());
        assertTrue(player.isFinishing());
    }
}
