package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import standin.StandInServer;

/**
 * Internal notices: two pictures, a voice recording and a video picked with the composer's file option are
 * sent into the thread (mm_notice_send_req, the file's upload, mm_notice_send_out_info), kept in the
 * group on the server and listed in the thread as sent, each picture's row showing its picture on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class NoticeFileSendTest {

    @Test
    public void twoPicturesAVoiceAndAVideoNoticeReachTheServer() throws Exception {
        InternalNoticeSendActivity thread = NoticeThreadSteps.frontOffice();
        for (String name : new String[]{"gym-door.png", "side-door.png"}) {
            Files.copy(Paths.get("stubs/server/notices/evac-map.png"), new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath());
        }
        File picture = pick(thread, "gym-door.png");
        File picture2 = pick(thread, "side-door.png");
        File voice = pick(thread, "roll-call.m4a");
        File video = pick(thread, "exit-route.mp4");

        SignedInApp.await("the files kept in the group", () -> {
            ShadowLooper.idleMainLooper();
            return StandInServer.noticeFiles("Front office").size() == 4;
        });
        assertEquals(Arrays.asList("3 gym-door.png", "3 side-door.png", "1 roll-call.m4a", "2 exit-route.mp4"), StandInServer.noticeFiles("Front office"));
        SignedInApp.await("all listed as sent", () -> {
            ShadowLooper.idleMainLooper();
            return thread.notices.stream().filter(n -> Arrays.asList(picture.getPath(), picture2.getPath(), voice.getPath(),
                    video.getPath()).contains(n.getPhotoPath()) && n.getLevel() == 0).count() == 4;
        });
        // on screen (target/notice-pictures.png): both pictures' rows show their picture
        ListView rows = thread.findViewById(R.id.his_notice_list);
        rows.setSelection(thread.notices.size() - 4);
        int height = SignedInApp.draw(thread, "target/notice-pictures.png");
        int shown = 0;
        for (int c = 0; c < rows.getChildCount(); c++) {
            String path = thread.notices.get(rows.getFirstVisiblePosition() + c).getPhotoPath();
            if ((picture.getPath().equals(path) || picture2.getPath().equals(path))
                    && SignedInApp.onScreen(rows.getChildAt(c).findViewById(R.id.iv_picture), height)) {
                shown++;
            }
        }
        assertEquals(2, shown);
        // the video's row its video tile
        for (int i = 0; i < thread.notices.size(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (video.getPath().equals(thread.notices.get(i).getPhotoPath())) {
                assertTrue(row.findViewById(R.id.iv_video_default).getVisibility() == View.VISIBLE);
            }
        }
    }

    /** Writes a file (unless one is there), taps the composer's more button and its file option, and returns the file as the chooser picks it. */
    static File pick(InternalNoticeSendActivity thread, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        if (!file.exists()) {
            Files.write(file.toPath(), ("the " + name + " bytes").getBytes());
        }
        thread.findViewById(R.id.btn_chat_more).performClick();
        ShadowLooper.idleMainLooper();
        GridView options = ((ViewPager) thread.findViewById(R.id.vp_chat_more)).findViewById(R.id.gv);
        View fileOption = options.getAdapter().getView(3, null, options);
        options.performItemClick(fileOption, 3, 3);
        shadowOf(thread).receiveResult(shadowOf(thread).getNextStartedActivityForResult().intent, 100,
                new Intent().putExtra("filePath", file.getPath()));
        ShadowLooper.idleMainLooper();
        return file;
    }
}
