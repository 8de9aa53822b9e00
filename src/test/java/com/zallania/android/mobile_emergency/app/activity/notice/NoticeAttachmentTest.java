package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.android.mobile_emergency.app.service.NoticeListDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import app.file.FileCrypto;
import standin.DeviceKeyStore;
import standin.StandInServer;

/**
 * Internal notices: a file another member attached to a group's notice is downloaded from the
 * address the notice names by a tap on its row (DownloadThread), kept encrypted in the group's
 * download folder, and a tap on the downloaded row opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeAttachmentTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        StandInServer.start();
        DeviceKeyStore.install();
        Constants.isOffline = false;
        Constants.account = "tester";
        BusinessLoginActivity.lastTime = 1001;
        // as the organisation sign-in's answer leaves it (JNIMsgProxy)
        BusinessMainActivity.isEmergency = false;
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void attachedFileIsDownloadedAndOpened() throws Exception {
        byte[] content = new byte[20000];
        new Random(3).nextBytes(content);
        // the group, and a notice member 2002 sent to it with a file, as the notice receipt stores them
        MediaMessage group = new MediaMessage();
        group.setSize(42);
        group.setName("Staff");
        group.setPreview(ByteUtil.longToByte(7L));
        ConcurrentHashMap<String, MediaMessage> groups = new ConcurrentHashMap<>();
        groups.put("42", group);
        new NoticeListDao().deleteAll();
        new NoticeListDao().insertAll(groups);
        BackgroundViewModel.internalGroups = new NoticeListDao().loadAll();
        new NoticeDao().deleteAllNotices();
        IncidentInfo notice = new IncidentInfo();
        notice.setUpdateTime(42);
        notice.setDescription("2002");
        notice.setLatitude(5);
        notice.setRemark("");
        notice.setTitle(StandInServer.keepNoticeFile("evac-map.png", content));
        notice.setPhotoPath("evac-map.png");
        notice.setReportCount(3);
        notice.setTimestamp(System.currentTimeMillis() / 1000);
        new NoticeDao().saveNotice(notice, false);

        InternalNoticeActiviy list = Robolectric.buildActivity(InternalNoticeActiviy.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) list.findViewById(R.id.notice_list)).performItemClick(null, 0, 0);
        InternalNoticeSendActivity thread = Robolectric.buildActivity(InternalNoticeSendActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = thread.findViewById(R.id.his_notice_list);
        View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(R.id.bubbleLay).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File kept = new File(Constants.getSDPath() + "/JalsaTec/tester/organization/tester/notice/download/42/1001_evac-map.png");
        long until = System.currentTimeMillis() + 20000;
        while (!(kept.exists() && DownloadThread.downloadTasks.isEmpty()) && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        assertTrue(kept.exists());
        File plain = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain.png");
        FileCrypto.decryptFile(kept, plain);
        assertArrayEquals(content, Files.readAllBytes(plain.toPath()));

        // the downloaded row opens the kept file
        Thread.sleep(600);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.bubbleLay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(thread).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/png", open.getType());
    }
}
