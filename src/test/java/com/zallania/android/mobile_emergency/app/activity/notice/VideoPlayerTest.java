package com.zallania.android.mobile_emergency.app.activity.notice;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import app.file.FileCrypto;
import standin.DeviceKeyStore;

/** A notice's stored (encrypted) video plays from its decrypted copy; when it ends the copy is gone and the player closes. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void anEncryptedNoticeVideoPlaysFromItsDecryptedCopy() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        DeviceKeyStore.install();
        Constants.account = "alice";
        Constants.isActive = true;
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File plain = new File(dir, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            out.write("ftypmp42 notice clip".getBytes());
        }
        File stored = FileCrypto.encryptFile(plain, new File(dir, "notice-clip.mp4"));
        File copy = new File(Constants.getSDPath() + "/JalsaTec/alice/.temp_preview");
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                source.equals(DataSource.toDataSource(copy.getAbsolutePath())) ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);

        // as the notice screen's video row starts it
        Intent play = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("path", stored.getAbsolutePath());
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
        assertEquals("ftypmp42 notice clip", new String(Files.readAllBytes(copy.toPath())));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(copy.exists());
        assertTrue(player.isFinishing());
    }
}
