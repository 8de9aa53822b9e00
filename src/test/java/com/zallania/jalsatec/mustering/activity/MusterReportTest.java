package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.MmanagePointItemBinding;
import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

import standin.StandInServer;

/**
 * Mustering: once the manager has started an event, a member (bob, signed in on the app after her) opens it from the
 * group's muster list, picks a point on its details screen and submits; the server counts the report, his list shows
 * the event as reported, and reopening it opens his report. The manager's sync of the group's events downloads who
 * reported; her event details open on the statistics tab (with her own report's tab beside it), whose point row
 * counts the report and whose counts open the members, listing bob as reported.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = MapReady.class)
public class MusterReportTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** The list's event row: the server's event once it counts this many reported members. */
    private static ListView ongoing(MusterEventListActivity list, int reported) {
        ListView ongoing = list.findViewById(R.id.lv_ongoing);
        StandInSignIn.await(() -> ongoing.getCount() == 1
                && ((MusterSummary) ongoing.getItemAtPosition(0)).getPendingCount() == reported, "the server's event");
        return ongoing;
    }

    @Test
    public void memberReportIsCountedAndShownToTheManager() throws Exception {
        StartedMusterEvent started = new StartedMusterEvent();
        long field = started.event.getMusterPoints().get(1).getSignTime();

        StandInSignIn.logOut();
        ChatActivity bobChat = SignedInApp.groupChat("bob", "bob-pass-2");
        MusterEventListActivity list = StartedMusterEvent.eventList(bobChat);
        ListView rows = ongoing(list, 0);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(list.getString(R.string.CheckInOngoingAdapter_str2),
                ((TextView) row.findViewById(R.id.tv_state_info)).getText().toString());
        row.performClick();
        MusterEventDetailsActivity details = Robolectric.buildActivity(MusterEventDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        LinearLayout points = details.findViewById(R.id.my_report_muster_point_view);
        assertEquals(2, points.getChildCount());
        // on screen (target/muster-details.png): both points' rows, one under the other
        int height = SignedInApp.draw(details, "target/muster-details.png");
        assertTrue(SignedInApp.onScreen(points.getChildAt(1).findViewById(R.id.point_left_view), height));
        assertTrue(points.getChildAt(1).getTop() >= points.getChildAt(0).getBottom());
        points.getChildAt(1).findViewById(R.id.point_left_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(details.submitText.isEnabled());
        details.submitText.performClick();
        StandInSignIn.await(details::isFinishing, "the server's answer to the report");
        assertEquals(field, StandInServer.musterReportPoint(started.musterId, 10002));

        // bob's list shows the event reported; opened again, submit opens his report instead of sending another
        MusterEventListActivity again = StartedMusterEvent.eventList(bobChat);
        ListView reported = ongoing(again, 1);
        assertEquals(list.getString(R.string.CheckInOngoingAdapter_str1), ((TextView) reported.getAdapter()
                .getView(0, null, reported).findViewById(R.id.tv_state_info)).getText().toString());
        reported.getAdapter().getView(0, null, reported).performClick();
        MusterEventDetailsActivity reopened = Robolectric.buildActivity(MusterEventDetailsActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        reopened.submitText.performClick();
        Intent shown = shadowOf(reopened).getNextStartedActivity();
        assertEquals(MusterMemberSubmitActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(shown.getBooleanExtra("isMyReport", false));

        // alice's sync of the group's events (GroupEditHandler) downloads who reported: bob, at the point, by himself
        StandInSignIn.logOut();
        ChatActivity chat = SignedInApp.groupChat("alice", "alice-pass-1");
        NoticeSender.loadOngoingMusterEvents(5001, (byte) 1);
        StandInSignIn.await(() -> new MusterReportUsersDao().findReportByUserId(started.musterId, 10002) != null,
                "the downloaded report");
        MusterUser downloaded = new MusterReportUsersDao().findReportByUserId(started.musterId, 10002);
        assertEquals(field, downloaded.getReplyTime());
        assertEquals(10002, downloaded.getLocationTime());

        // her event details: the statistics tab and her own report's tab; the Field row counts bob's report
        MusterEventListActivity managerList = StartedMusterEvent.eventList(chat);
        ListView managerRows = ongoing(managerList, 1);
        managerRows.getAdapter().getView(0, null, managerRows).performClick();
        MusterEventDetailsActivity managerDetails = Robolectric.buildActivity(MusterEventDetailsActivity.class,
                shadowOf(managerList).getNextStartedActivity()).setup().get();
        ShadowTabHost tabs = shadowOf(managerDetails.getTabHost());
        assertNotNull(tabs.getSpecByTag("two"));
        MusterEventStaticsActivity statics = Robolectric.buildActivity(MusterEventStaticsActivity.class,
                shadowOf(tabs.getSpecByTag("one")).getContentAsIntent()).setup().get();
        View fieldRow = ((ViewGroup) statics.findViewById(R.id.statics_muster_point_view)).getChildAt(1);
        assertEquals("1", ((MmanagePointItemBinding) DataBindingUtil.getBinding(fieldRow)).countText.getText().toString());

        // the statistics' counts open the members: bob among the reported
        java.lang.reflect.Field counts = statics.binding.getClass().getDeclaredField("staticsLayout");
        counts.setAccessible(true);
        ((View) counts.get(statics.binding)).performClick();
        MusterUsersActivity users = Robolectric.buildActivity(MusterUsersActivity.class,
                shadowOf(statics).getNextStartedActivity()).setup().get();
        assertEquals(1, users.reportedUsers.size());
        assertEquals(10002, users.reportedUsers.get(0).getUserId());
    }
}
