package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServer;

/**
 * Internal notices: a picture and a voice recording picked with the composer's file option are sent
 * into the thread (mm_notice_send_req, the file's upload, mm_notice_send_out_info), kept in the group
 * on the server and listed in the thread as sent.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeFileSendTest {

    @Test
    public void aPictureAndAVoiceNoticeReachTheServer() throws Exception {
        InternalNoticeSendActivity thread = NoticeThreadSteps.frontOffice();
        File picture = pick(thread, "gym-door.png");
        File voice = pick(thread, "roll-call.m4a");

        SignedInApp.await("both files kept in the group", () -> {
            ShadowLooper.idleMainLooper();
            return StandInServer.noticeFiles("Front office").size() == 2;
        });
        assertEquals(Arrays.asList("3 gym-door.png", "1 roll-call.m4a"), StandInServer.noticeFiles("Front office"));
        SignedInApp.await("both listed as sent", () -> {
            ShadowLooper.idleMainLooper();
            return thread.notices.stream().filter(n -> (picture.getPath().equals(n.getPhotoPath())
                    || voice.getPath().equals(n.getPhotoPath())) && n.getLevel() == 0).count() == 2;
        });
    }

    /** Writes a file, taps the composer's more button and its file option, and returns the file as the chooser picks it. */
    static File pick(InternalNoticeSendActivity thread, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), ("the " + name + " bytes").getBytes());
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
