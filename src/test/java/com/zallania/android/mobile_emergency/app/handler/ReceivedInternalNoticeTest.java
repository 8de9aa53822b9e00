package com.zallania.android.mobile_emergency.app.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceivedInternalNoticeTest {

    @Test
    public void aReceivedInternalNoticeIsStoredOnceForItsGroup() throws Exception {
        Constants.account = "tester";
        BusinessLoginActivity.lastTime = 1001;
        BusinessLoginActivity.loginResult = 1;
        JNIMsgProxy proxy = new JNIMsgProxy();
        byte[] sent = ByteUtil.longToByte(1700000000L);
        proxy.mm_notice_info(7, 2002, 55, (byte) 4, "Fire drill at 10".getBytes(), new byte[0],
                "Ann".getBytes(), sent, new byte[0]);
        List<IncidentInfo> stored = waitForNotices("7", 1);
        // the same notice delivered again is not stored twice
        proxy.mm_notice_info(7, 2002, 55, (byte) 4, "Fire drill at 10".getBytes(), new byte[0],
                "Ann".getBytes(), sent, new byte[0]);
        stored = waitForNotices("7", 1);

        assertEquals(1, stored.size());
        assertEquals("Fire drill at 10", stored.get(0).getRemark());
    }

    private static List<IncidentInfo> waitForNotices(String groupId, int count) throws InterruptedException {
        List<IncidentInfo> stored = new NoticeDao().getNoticeByCount(groupId, 20, false, 0);
        for (int i = 0; i < 100 && (stored.size() < count || NoticeHandler.noticeRunning); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            stored = new NoticeDao().getNoticeByCount(groupId, 20, false, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return new NoticeDao().getNoticeByCount(groupId, 20, false, 0);
    }
}
