package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InternalNoticeActiviyTest {

    /**
     * The hub's notice tile lists the notice groups the server holds for the account; a group's
     * thread lists the notice sent into it on its first opening, and a text sent there is kept in the group on the server.
     */
    @Test
    public void theNoticeTileListsTheServersGroupAndItsThread() throws Exception {
        BusinessMainActivity hub = OrgHub.open("carol", "carol-pass-3");
        InternalNoticeActiviy screen = Robolectric.buildActivity(InternalNoticeActiviy.class,
                OrgHub.tap(hub, hub.getString(R.string.ORGNOTICE_emergency_str188))).setup().get();
        ListView list = screen.findViewById(R.id.notice_list);
        SignedInApp.await("the server's notice group", () -> {
            ShadowLooper.idleMainLooper();
            return row(screen, "Front office") >= 0;
        });
        list.performItemClick(null, row(screen, "Front office"), 0);

        Intent open = shadowOf(screen).getNextStartedActivity();
        // its first opening lists the notices the server holds
        InternalNoticeSendActivity thread = Robolectric.buildActivity(InternalNoticeSendActivity.class, open).setup().get();
        SignedInApp.await("the notice sent into the group", () -> {
            ShadowLooper.idleMainLooper();
            return thread.notices.stream().anyMatch(n -> "Fire drill at 10:00".equals(n.getRemark()));
        });
        ((EditText) thread.findViewById(R.id.et_chat_content)).setText("All clear");
        thread.findViewById(R.id.btn_chat_send).performClick();
        SignedInApp.await("the text kept in the group", () ->
                StandInServer.noticeTexts("Front office").contains("All clear"));
    }

    private static int row(InternalNoticeActiviy screen, String name) {
        for (int i = 0; i < screen.noticeList.size(); i++) {
            if (name.equals(screen.noticeList.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void tappingAGroupOpensItsNoticeThread() {
        Constants.isOffline = true;
        Constants.account = "tester";
        MediaMessage group = new MediaMessage();
        group.setSize(42);
        group.setName("Staff");
        group.setPreview(ByteUtil.longToByte(7L));
        BackgroundViewModel.internalGroups.put("42", group);

        InternalNoticeActiviy screen = Robolectric.buildActivity(InternalNoticeActiviy.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.notice_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(InternalNoticeSendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("groupId"));
        assertEquals("Staff", next.getStringExtra("name"));
    }

    /**
     * A group the server says is gone (internal_notice_group_change_info, type 2) is taken off the
     * notice groups by NoticeCleanupTask: its open thread closes and the list drops it.
     */
    @Test
    public void aDeletedGroupLeavesTheListAndItsOpenThreadCloses() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = true;
        Constants.account = "tester";
        Constants.isActive = true;
        MediaMessage group = new MediaMessage();
        group.setSize(43);
        group.setName("Office");
        group.setPreview(ByteUtil.longToByte(7L));
        BackgroundViewModel.internalGroups.clear();
        BackgroundViewModel.specialGroups.clear();
        BackgroundViewModel.internalGroups.put("43", group);
        InternalNoticeActiviy screen = Robolectric.buildActivity(InternalNoticeActiviy.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.notice_list);
        list.performItemClick(null, 0, 0);
        InternalNoticeSendActivity thread = Robolectric.buildActivity(InternalNoticeSendActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!thread.isFinishing());

        new com.zallania.support.JNIMsgProxy().internal_notice_group_change_info(43, (byte) 2);
        for (int i = 0; i < 100 && (com.zallania.support.NoticeCleanupTask.running || !thread.isFinishing()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(thread.isFinishing());
        assertTrue(com.zallania.support.NoticeCleanupTask.deletedIds.containsKey("43"));
        assertEquals(null, BackgroundViewModel.internalGroups.get("43"));
        // the list below has dropped it
        assertEquals(0, list.getAdapter().getCount());
    }
}
