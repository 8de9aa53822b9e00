package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.android.mobile_emergency.app.service.NoticeListDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.OtherMember;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** Internal notices: a text written in a group's thread is sent and kept as the group's notice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class InternalNoticeSendTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = false;
        Constants.account = "tester";
        BusinessLoginActivity.lastTime = 1001;
    }

    @Test
    public void aTextSentInAGroupIsStoredAsItsNotice() throws Exception {
        // the group list as the list reply stores it and the next sign-in reads it back
        MediaMessage group = new MediaMessage();
        group.setSize(42);
        group.setName("Staff");
        group.setPreview(ByteUtil.longToByte(7L));
        ConcurrentHashMap<String, MediaMessage> groups = new ConcurrentHashMap<>();
        groups.put("42", group);
        NoticeListDao lists = new NoticeListDao();
        lists.deleteAll();
        lists.insertAll(groups);
        BackgroundViewModel.internalGroups = new NoticeListDao().loadAll();
        new NoticeDao().deleteAllNotices();

        InternalNoticeActiviy list = Robolectric.buildActivity(InternalNoticeActiviy.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView groupList = list.findViewById(R.id.notice_list);
        groupList.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();

        InternalNoticeSendActivity thread = Robolectric.buildActivity(InternalNoticeSendActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // on screen (target/notice-more.png): the more button's four options, the file option last
        thread.findViewById(R.id.btn_chat_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int height = SignedInApp.draw(thread, "target/notice-more.png");
        GridView options = thread.findViewById(R.id.gv);
        assertEquals(4, options.getChildCount());
        assertTrue(SignedInApp.onScreen(options.getChildAt(3), height));
        ((EditText) thread.findViewById(R.id.et_chat_content)).setText("gather at the gym");
        thread.findViewById(R.id.btn_chat_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<IncidentInfo> stored = new NoticeDao().getNoticeByCount("42", 20, false, 0);
        assertEquals(1, stored.size());
        assertEquals("gather at the gym", stored.get(0).getRemark());
        assertEquals("", ((EditText) thread.findViewById(R.id.et_chat_content)).getText().toString());
    }

    /** In carol's special group Night shift, two typed texts are sent, kept and listed; alice, its other manager, lists them in her thread too. */
    @Test
    public void twoTextsInASpecialGroupAreShownAlsoToItsOtherMember() throws Exception {
        InternalNoticeSendActivity thread = NoticeThreadSteps.open("carol", "carol-pass-3", "Night shift");
        for (String text : new String[] {"lock the west door", "keys at the desk"}) {
            ((EditText) thread.findViewById(R.id.et_chat_content)).setText(text);
            thread.findViewById(R.id.btn_chat_send).performClick();
        }
        SignedInApp.await("both sent", () -> shown(thread).equals("[lock the west door, keys at the desk]")
                && thread.notices.stream().allMatch(n -> n.getLevel() == 0));
        InternalNoticeSendActivity other = NoticeThreadSteps.open("alice", "alice-pass-1", "Night shift");
        SignedInApp.await("alice's thread lists them", () -> shown(other).equals("[lock the west door, keys at the desk]"));
    }

    /**
     * Carol makes a special group with bob and dana: her text that mentions bob names him in dana's
     * thread, and the texts and picture she sends while it is open come into it.
     */
    @Test
    public void carolsNoticesComeIntoDanasOpenThread() throws Exception {
        standin.StandInServer.start();
        try (OtherMember carol = new OtherMember("carol", "carol-pass-3")) {
            long group = carol.createSpecialGroup("Stair watch", 10002, 10006);
            carol.sendSpecialText(group, "bring the vests", 10002);
            InternalNoticeSendActivity thread = NoticeThreadSteps.open("dana", "dana-pass-6", "Stair watch");
            SignedInApp.await("bob named", () -> shown(thread).equals("[@Bob Chen bring the vests]"));
            carol.sendSpecialText(group, "meet at stair B");
            carol.sendSpecialText(group, "lock the doors");
            carol.sendSpecialPicture(group, "stairs.png", "the stairs.png bytes".getBytes());
            SignedInApp.await("carol's notices listed", () -> shown(thread).endsWith(", meet at stair B, lock the doors, ]")
                    && "stairs.png".equals(thread.notices.get(3).getPhotoPath()));
        }
    }

    /**
     * Carol makes the ordinary group R6 west hall with dana: her text sent while dana's groups are
     * shown is kept and marks the group's row with its time and one unread (gone once dana opens
     * the thread), and her text sent while dana's thread is open comes into it.
     */
    @Test
    public void carolsOrdinaryNoticesReachDanaLive() throws Exception {
        standin.StandInServer.start();
        try (OtherMember carol = new OtherMember("carol", "carol-pass-3")) {
            long group = carol.createNoticeGroup("R6 west hall", 10003, 10006);
            InternalNoticeActiviy groups = NoticeThreadSteps.groups("dana", "dana-pass-6", "R6 west hall");
            // the notice store is a process-wide database: an earlier test's notices under this group id (the stand-in,
            // restarted, gives its ids again) are not dana's here
            new NoticeDao().deleteNoticesByGroup("" + group, false);
            carol.sendNotice("R6 west hall", "close the fire door");
            ListView rows = groups.findViewById(R.id.notice_list);
            java.util.function.Supplier<android.view.View> row = () -> {
                ShadowLooper.idleMainLooper();
                int i = groups.noticeList.stream().map(MediaMessage::getName).collect(java.util.stream.Collectors.toList()).indexOf("R6 west hall");
                return rows.getAdapter().getView(i, null, rows);
            };
            SignedInApp.await("kept, the group marked with its time and one unread", () -> new NoticeDao().getNoticeByCount("" + group, 20, false, 0).size() == 1
                    && row.get().findViewById(R.id.group_time).getVisibility() == android.view.View.VISIBLE
                    && row.get().findViewById(R.id.rev_num1).getVisibility() == android.view.View.VISIBLE
                    && "1".equals(((TextView) row.get().findViewById(R.id.rev_num1)).getText().toString()));
            SignedInApp.draw(groups, "target/notice-unread.png");
            InternalNoticeSendActivity thread = NoticeThreadSteps.open(groups, "R6 west hall");
            assertEquals(android.view.View.INVISIBLE, row.get().findViewById(R.id.rev_num1).getVisibility());
            SignedInApp.await("listed", () -> shown(thread).equals("[close the fire door]"));
            carol.sendNotice("R6 west hall", "R6 is clear");
            SignedInApp.await("carol's second listed", () -> shown(thread).equals("[close the fire door, R6 is clear]"));
        }
    }

    /** The texts of the thread's rows, in order. */
    private static String shown(InternalNoticeSendActivity thread) {
        ShadowLooper.idleMainLooper();
        ListView rows = thread.findViewById(R.id.his_notice_list);
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView text = rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_msg_text_content);
            texts.add(text == null ? "" : text.getText().toString());
        }
        return texts.toString();
    }
}
