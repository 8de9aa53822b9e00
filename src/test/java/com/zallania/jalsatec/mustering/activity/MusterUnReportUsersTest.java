package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.android.mobile_emergency.app.db.MusterUsersDao;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Mustering, unreported members: the event list downloads the event's members; a muster point's search opens the
 * members who have not reported, and a manager reports one of them at that point on their behalf. The server keeps
 * the report, the event list's download stores it under that member with the point and the reporter, and the member
 * leaves the list. A person outside the group is then added there by hand and reported under the id the server gives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = MapReady.class)
public class MusterUnReportUsersTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void unreportedMemberIsReportedOnTheirBehalf() throws Exception {
        StartedMusterEvent started = new StartedMusterEvent();
        MusterSummary event = started.event;
        long musterId = started.musterId;

        // the Field point's search (its report-by button's search) lists who has not reported
        MusterPoint field = event.getMusterPoints().get(1);
        MusterReportedPointDetailsActivity point = MusterScanTest.pointOf(started, 1);
        point.findViewById(R.id.report_by_view).performClick();
        point.findViewById(R.id.search_view).performClick();
        MusterUnReportUsersActivity unreported = Robolectric.buildActivity(MusterUnReportUsersActivity.class,
                shadowOf(point).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Field", ((TextView) unreported.findViewById(R.id.tv_point_name)).getText().toString());
        ListView users = unreported.findViewById(R.id.lv_users);
        assertEquals(2, users.getCount());
        int bobRow = "Bob Chen".equals(((MusterUser) users.getItemAtPosition(0)).getUserName().trim()) ? 0 : 1;
        assertEquals("Bob Chen", ((TextView) users.getAdapter().getView(bobRow, null, users)
                .findViewById(R.id.tv_name)).getText().toString().trim());

        // report Bob there: the server keeps the report; the event list's download of who reported stores it under
        // Bob with the point and the reporter, and the list no longer shows him
        users.getAdapter().getView(bobRow, null, users).findViewById(R.id.report_by_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(() -> !unreported.loadingDialog.isShowing(), "the server's answer");
        started.downloadReport(10002);
        MusterUser stored = new MusterReportUsersDao().findReportByUserId(musterId, 10002);
        assertEquals(field.getSignTime(), stored.getReplyTime());
        assertEquals(Constants.shortNum, stored.getLocationTime());
        assertEquals("Alice Moreno", stored.getAddress());
        unreported.refreshReportList();
        assertEquals(1, users.getAdapter().getCount());
        assertEquals(Constants.shortNum, ((MusterUser) users.getAdapter().getItem(0)).getUserId());

        // a person not in the group is added by hand at the point (MusterManualAddMemberActivity from the list's add
        // line): stored as submitting there, the server gives them a user id and both tables take it
        unreported.findViewById(R.id.add_member_view).performClick();
        MusterManualAddMemberActivity manual = Robolectric.buildActivity(MusterManualAddMemberActivity.class,
                shadowOf(unreported).getNextStartedActivity()).setup().get();
        TextView submit = manual.findViewById(R.id.tv_submit);
        assertFalse(submit.isEnabled());
        manual.binding.emailEdit.setText("Dana Park");
        manual.binding.phoneEdit.setText("dana@example.org");
        manual.binding.nameEdit.setText("visitor");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertTrue(manual.isFinishing());
        StandInSignIn.await(() -> new MusterUsersDao().getSubmittingList(musterId).size() == 1
                && new MusterUsersDao().getSubmittingList(musterId).get(0).getUserId() > 0, "the server's id for Dana");
        MusterUser added = new MusterUsersDao().getSubmittingList(musterId).get(0);
        assertEquals("Dana Park", added.getUserName().trim());
        assertEquals("dana@example.org", added.getEmail());
        assertEquals(field.getSignTime(), added.getReportPointId());
        assertEquals(Constants.shortNum, added.getReportById());
        assertNotNull(new MusterReportUsersDao().findReportByUserId(musterId, added.getUserId()));
    }
}
