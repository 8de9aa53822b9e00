package com.zallania.jalsatec.alert.riskReport.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.AttachmentItem;
import com.zallania.jalsatec.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.StandInServer;

/**
 * Risk report voice clip (RecordAudioView): the record button opens the hold-to-record panel; holding its
 * icon records, letting go stops, and the send icon adds the clip to the report's attachments as an audio
 * item, the recording moved to its own file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class RiskReportAudioTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** A touch on view as the panel reads it: screen position, less the status bar. */
    private static void touch(View panel, View target, int action) {
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        Resources res = Resources.getSystem();
        int statusBar = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        long now = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                at[0] + target.getWidth() / 2f, at[1] - statusBar + target.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void heldClipIsAddedToTheReport() throws Exception {
        RiskReportActivity report = RiskReportScreen.open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the device's recordings last three seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        int before = report.riskReport.getFiles().size();
        report.findViewById(R.id.tv_record_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = report.findViewById(R.id.audio_record_lay);
        View icon = report.findViewById(R.id.iv_audio_record_icon);
        View send = report.findViewById(R.id.iv_select_audio);
        assertEquals(View.VISIBLE, panel.getVisibility());

        touch(panel, icon, MotionEvent.ACTION_DOWN);
        // what the microphone gives the recorder, in the file it records into
        byte[] voice = "voice clip".getBytes();
        Files.write(new File(Constants.getSDPath() + "/JalsaTec/alice/.temp_record").toPath(), voice);
        touch(panel, icon, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, send.getVisibility());

        touch(panel, send, MotionEvent.ACTION_DOWN);
        touch(panel, send, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, panel.getVisibility());
        List<AttachmentItem> files = report.riskReport.getFiles();
        assertEquals(before + 1, files.size());
        AttachmentItem clip = files.get(files.size() - 2);
        assertEquals(2, clip.getType());
        assertTrue(clip.getName().endsWith(".mp4"));
        assertArrayEquals(voice, Files.readAllBytes(new File(clip.getName()).toPath()));
    }

    /** While a clip records, send and delete wait for its first two seconds. */
    @Test
    public void sendWaitsForTwoSecondsOfRecording() throws Exception {
        RiskReportActivity report = RiskReportScreen.open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        report.findViewById(R.id.tv_record_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = report.findViewById(R.id.audio_record_lay);
        View icon = report.findViewById(R.id.iv_audio_record_icon);
        touch(panel, icon, MotionEvent.ACTION_DOWN);
        // the recording's first timer tick, half a second in
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, report.findViewById(R.id.iv_select_audio).getVisibility());
        touch(panel, icon, MotionEvent.ACTION_UP);
    }

    /** A clip of an hour or more shows its hours on its tile. */
    @Test
    public void anHourLongClipShowsItsHours() throws Exception {
        RiskReportActivity report = RiskReportScreen.open();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3725000, 0));
        AttachmentItem clip = new AttachmentItem();
        clip.setName(new File(RuntimeEnvironment.getApplication().getCacheDir(), "long.mp4").getPath());
        clip.setType(2);
        report.riskReport.getFiles().add(0, clip);
        RecyclerView files = report.findViewById(R.id.file_recycle_view);
        RecyclerView.ViewHolder tile = files.getAdapter().createViewHolder(files, files.getAdapter().getItemViewType(0));
        files.getAdapter().bindViewHolder(tile, 0);
        assertEquals("01:02:05", ((TextView) tile.itemView.findViewById(R.id.tv_time)).getText().toString());
    }
}
