package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.file.FileCrypto;

/**
 * Internal notices: a file another member attached to a group's notice is downloaded from the
 * address the notice names by a tap on its row (DownloadThread), kept encrypted in the group's
 * download folder, and a tap on the downloaded row opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeAttachmentTest {

    @Test
    public void attachedFileIsDownloadedAndOpened() throws Exception {
        // alice's picture notice in Front office (the data file's), seen from carol's thread
        InternalNoticeSendActivity thread = NoticeThreadSteps.frontOffice();
        File kept = NoticeThreadSteps.download(thread, "evac-map.png");
        File plain = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain.png");
        FileCrypto.decryptFile(kept, plain);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/notices/evac-map.png")), Files.readAllBytes(plain.toPath()));

        // the downloaded row opens the kept file
        NoticeThreadSteps.tap(thread, "evac-map.png");
        Intent open = shadowOf(thread).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/png", open.getType());
    }
}
