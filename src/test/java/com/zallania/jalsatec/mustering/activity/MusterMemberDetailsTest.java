package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.OtherMember;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.mustering.BindingAdapter.MusterBindingAdapter;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Mustering, a member's details: a manager opens an unreported member from the event's member list, picks a point and
 * submits on the member's behalf; the server's answer marks the member reported there and closes the details, and the
 * event list's download stores the report under the member. The reported member's details then open the report
 * (MusterMemberSubmitActivity), read-only for a report that is not the manager's own; the reported row and the details
 * show the reporter and today's report time. A report on the manager by another member names him in her own report.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = MapReady.class)
public class MusterMemberDetailsTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /**
     * The event's members as the manager reaches them: the list's event row opens the event details, whose statistics
     * tab's counts open the member list (MusterUsersActivity).
     */
    private static MusterUsersActivity members(MusterEventListActivity list) {
        ListView ongoing = list.findViewById(R.id.lv_ongoing);
        StandInSignIn.await(() -> ongoing.getCount() == 1, "the server's ongoing event");
        ongoing.getAdapter().getView(0, null, ongoing).performClick();
        MusterEventDetailsActivity details = Robolectric.buildActivity(MusterEventDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        MusterEventStaticsActivity statics = Robolectric.buildActivity(MusterEventStaticsActivity.class,
                shadowOf(shadowOf(details.getTabHost()).getSpecByTag("one")).getContentAsIntent()).setup().get();
        try {
            java.lang.reflect.Field counts = statics.binding.getClass().getDeclaredField("staticsLayout");
            counts.setAccessible(true);
            ((View) counts.get(statics.binding)).performClick();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(MusterUsersActivity.class, shadowOf(statics).getNextStartedActivity()).setup().get();
    }

    @Test
    public void memberIsReportedFromTheirDetails() throws Exception {
        StartedMusterEvent started = new StartedMusterEvent();
        MusterSummary event = started.event;
        long musterId = started.musterId;

        // Bob's row in the member list's unreported page opens his details
        MusterUsersActivity users = members(started.list);
        int bobRow = users.unreportUsers.get(0).getUserId() == 10002 ? 0 : 1;
        users.unreportListView.performItemClick(null, bobRow, 0);
        MusterMemberDetailsActivity details = Robolectric.buildActivity(MusterMemberDetailsActivity.class,
                shadowOf(users).getNextStartedActivity()).setup().get();
        assertEquals(10002, details.musterUser.getUserId());
        // Bob has never badged in nor reported (times 0): his details show no badge or report time line (each read
        // 1/1/70 12:00 AM)
        for (String time : new String[]{"badgeText", "statusText"}) {
            java.lang.reflect.Field line = details.binding.getClass().getDeclaredField(time);
            line.setAccessible(true);
            assertFalse(time, ((View) line.get(details.binding)).isShown());
        }
        TextView submit = details.findViewById(R.id.tv_submit);
        assertFalse(submit.isEnabled());
        LinearLayout points = details.findViewById(R.id.muster_point_view);
        assertEquals(2, points.getChildCount());
        // on screen (target/muster-member-details.png): the submit line and the points, neither over the other
        int height = SignedInApp.draw(details, "target/muster-member-details.png");
        View point = points.getChildAt(1);
        int[] at = new int[2], line = new int[2];
        point.getLocationInWindow(at);
        submit.getLocationInWindow(line); 
        assertTrue(SignedInApp.onScreen(submit, height) && SignedInApp.onScreen(point, height)
                && (line[1] >= at[1] + point.getHeight() || at[1] >= line[1] + submit.getHeight()));
        points.getChildAt(1).findViewById(R.id.point_left_view).performClick();
        assertTrue(submit.isEnabled());
        submit.performClick();

        // the server's answer marks Bob reported at Field by the manager
        StandInSignIn.await(() -> details.musterUser.getReplyTime() != 0, "the server's answer");
        MusterPoint field = event.getMusterPoints().get(1);
        assertEquals(field.getSignTime(), details.musterUser.getReplyTime());
        assertEquals("Field", details.musterUser.getMobile());
        assertEquals(Constants.shortNum, details.musterUser.getLocationTime());
        assertTrue(details.isFinishing());

        // the event list's download of who reported stores it under Bob
        started.downloadReport(10002);
        assertEquals(field.getSignTime(), new MusterReportUsersDao().findReportByUserId(musterId, 10002).getReplyTime());

        // Bob's row in the reported list opens his details again, whose submit opens the report, which the manager
        // can view but not send again
        MusterUsersActivity reported = members(StartedMusterEvent.eventList(started.chat));
        assertEquals(10002, reported.reportedUsers.get(0).getUserId());
        // his row names the manager as reporter, at today's date (the server's report time)
        View row = reported.reportedListView.getAdapter().getView(0, null, reported.reportedListView);
        String today = new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date());
        assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString().startsWith(today));
        assertTrue(((TextView) row.findViewById(R.id.tv_report_by_name)).getText().toString().contains("Alice Moreno"));
        reported.reportedListView.performItemClick(null, 0, 0);
        MusterMemberDetailsActivity again = Robolectric.buildActivity(MusterMemberDetailsActivity.class,
                shadowOf(reported).getNextStartedActivity()).setup().get();
        java.lang.reflect.Field time = again.binding.getClass().getDeclaredField("statusText");
        time.setAccessible(true);
        assertTrue(((TextView) time.get(again.binding)).getText().toString()
                .startsWith(android.text.format.DateFormat.getDateFormat(again).format(new java.util.Date())));
        assertTrue(again.submitView.isEnabled());
        again.submitView.performClick();
        Intent shown = shadowOf(again).getNextStartedActivity();
        assertEquals(MusterMemberSubmitActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(field.getSignTime(), ((MusterUser) shown.getSerializableExtra("musterUserEntity")).getPushTime());
        MusterMemberSubmitActivity report = Robolectric.buildActivity(MusterMemberSubmitActivity.class, shown).setup().get();
        assertFalse(report.isMyReport);
        // on screen (target/muster-report.png): the report's lines one under the other, none over another
        height = SignedInApp.draw(report, "target/muster-report.png");
        android.view.ViewGroup lines = (android.view.ViewGroup) report.findViewById(R.id.point_left_view).getParent();
        for (int i = 0; i < lines.getChildCount(); i++) {
            View one = lines.getChildAt(i);
            for (int j = 0; j < i && one.getHeight() > 0; j++) {
                View other = lines.getChildAt(j);
                assertTrue(other.getHeight() == 0 || one.getTop() >= other.getBottom());
            }
        }
        assertTrue(SignedInApp.onScreen(report.findViewById(R.id.point_left_view), height));

        // Bob (on another device) reports the manager at Field: her own report, from her event's details, names him
        try (OtherMember bob = new OtherMember("bob", "bob-pass-2")) {
            bob.reportMusterFor(5001, musterId, field.getSignTime(), 10001, "Alice Moreno");
        }
        started.downloadReport(10001);
        ListView rows = StartedMusterEvent.eventList(started.chat).findViewById(R.id.lv_ongoing);
        StandInSignIn.await(() -> rows.getCount() == 1, "the event");
        rows.getAdapter().getView(0, null, rows).performClick();
        MusterEventDetailsActivity mine = Robolectric.buildActivity(MusterEventDetailsActivity.class,
                StandInSignIn.awaitStarted(MusterEventDetailsActivity.class)).setup().get();
        mine.submitText.performClick();
        MusterMemberSubmitActivity myReport = Robolectric.buildActivity(MusterMemberSubmitActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        assertTrue(myReport.binding.submitText.getText().toString().contains("Bob Chen"));
    }

    /** A member named with angle brackets, such as "Ann <Lab>", is named as written in the member's report line. */
    @Test
    public void reportLineNamesTheMemberAsWritten() {
        MusterUser ann = new MusterUser();
        ann.setUserName("Ann <Lab>");
        ann.setDepartmentId(Constants.shortNum + 1);
        TextView line = new TextView(RuntimeEnvironment.getApplication());
        MusterBindingAdapter.setReportedDescriptionText(line, ann);
        assertTrue(line.getText().toString().contains("Ann <Lab>"));
    }

    @Test
    public void searchThatMatchesNoOneStaysEmptyAfterARefresh() throws Exception {
        MusterUsersActivity users = members(new StartedMusterEvent().list);
        users.unreportSearchInput.setText("nobody");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // the lists are reloaded, as on coming back from a member's details
        users.refreshUsers();
        assertEquals(View.VISIBLE, users.unreportNoDataView.getVisibility());
        assertEquals(View.GONE, users.unreportListView.getVisibility());
    }
}
