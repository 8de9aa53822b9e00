package com.zallania.android.mobile_emergency.app.service;

import static org.junit.Assert.assertEquals;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.entity.CallLog;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeDaoTest {

    private static IncidentInfo notice(long groupId, double mmId, String sender, long time, String text) {
        IncidentInfo n = new IncidentInfo();
        n.setUpdateTime(groupId);
        n.setLatitude(mmId);
        n.setDescription(sender);
        n.setTimestamp(time);
        n.setRemark(text);
        return n;
    }

    @Test
    public void internalNoticesAreStoredPerGroupAndKindAndOwnOnesFollowTheNewest() {
        Constants.account = "tester";
        BusinessLoginActivity.lastTime = 1001;
        NoticeDao dao = new NoticeDao();
        // The app's database helper is one per process, so notices other tests stored are cleared.
        dao.deleteAllNotices();
        dao.saveNotice(notice(7, 1, "2002", 500, "fire drill at 10"), false);
        dao.saveNotice(notice(7, 2, "1001", 20, "on my way"), false);
        dao.saveNotice(notice(8, 3, "2002", 900, "other group"), false);
        dao.saveNotice(notice(7, 4, "2002", 950, "special notice"), true);

        List<IncidentInfo> group7 = new NoticeDao().getNoticeByCount("7", 20, false, 0);
        assertEquals(2, group7.size());
        assertEquals("fire drill at 10", group7.get(0).getRemark());
        assertEquals("on my way", group7.get(1).getRemark());
        // the own notice is placed one after the newest stored time of its group
        assertEquals(501, group7.get(1).getTimestamp());
        assertEquals(4.0, new NoticeDao().getMaxMmId(), 0.0);
    }

    /** The notice groups list marks a group with the time of its newest stored notice. */
    @Test
    public void aListedGroupTakesItsNewestNoticesTime() {
        Constants.account = "tester";
        new NoticeDao().deleteAllNotices();
        new NoticeDao().saveNotice(notice(8, 3, "2002", 900, "other group"), false);
        MediaMessage group = new MediaMessage();
        group.setSize(8);
        new NoticeDao().updateGroupLastTime(Collections.singletonList(group));
        assertEquals(900, group.getReceiveTime());
    }

    /** Call logs are searched by digits in the number and by other text in the display name. */
    @Test
    public void callLogsAreFoundByNumberDigitsAndByName() {
        BusinessLoginActivity.lastTime = 1001;
        new CallLogDao().clearForLogin();
        new CallLogDao().insert(new CallLog(1, "5550123", "Front Office", "office", 30, 0, 0, 1));
        assertEquals("Front Office", new CallLogDao().search("0123").get(0).getDisplayName());
        assertEquals("5550123", new CallLogDao().search("Office").get(0).getNumber());
    }

    /** A received batch is stored whole, an own notice in it included. */
    @Test
    public void aBatchWithAnOwnNoticeIsStoredWhole() {
        Constants.account = "tester";
        BusinessLoginActivity.lastTime = 1001;
        new NoticeDao().deleteAllNotices();
        new NoticeDao().insertNotices(Arrays.asList(notice(7, 1, "1001", 20, "on my way"), notice(7, 2, "2002", 500, "fire drill at 10")));
        assertEquals(2, new NoticeDao().getNoticeByCount("7", 20, false, 0).size());
    }
}
