package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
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

import standin.StandInServer;

/**
 * Mustering, a member's details: a manager opens an unreported member from the event's member list, picks a point and
 * submits on the member's behalf; the server's answer marks the member reported there and closes the details, and the
 * event list's download stores the report under the member. The reported member's details then open the report
 * (MusterMemberSubmitActivity), read-only for a report that is not the manager's own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = MapReady.class)
public class MusterMemberDetailsTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void memberIsReportedFromTheirDetails() throws Exception {
        StartedMusterEvent started = new StartedMusterEvent();
        MusterEventListActivity list = started.list;
        MusterSummary event = started.event;
        long musterId = started.musterId;

        // Bob's row in the member list (MusterUsersActivity) opens his details
        MusterUser bob = null;
        for (MusterUser u : new MusterUsersDao().getUnReportedList(musterId)) {
            bob = u.getUserId() == 10002 ? u : bob;
        }
        MusterMemberDetailsActivity details = Robolectric.buildActivity(MusterMemberDetailsActivity.class,
                new Intent(list, MusterMemberDetailsActivity.class).putExtra("musterUserEntity", bob)
                        .putExtra("musteringEntity", event)).setup().get();
        TextView submit = details.findViewById(R.id.tv_submit);
        assertFalse(submit.isEnabled());
        LinearLayout points = details.findViewById(R.id.muster_point_view);
        assertEquals(2, points.getChildCount());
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
        MusterUser reported = new MusterUsersDao().getReportedList(musterId, event).get(0);
        assertEquals(10002, reported.getUserId());
        MusterMemberDetailsActivity again = Robolectric.buildActivity(MusterMemberDetailsActivity.class,
                new Intent(list, MusterMemberDetailsActivity.class).putExtra("musterUserEntity", reported)
                        .putExtra("musteringEntity", event)).setup().get();
        assertTrue(again.submitView.isEnabled());
        again.submitView.performClick();
        Intent shown = shadowOf(again).getNextStartedActivity();
        assertEquals(MusterMemberSubmitActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(field.getSignTime(), ((MusterUser) shown.getSerializableExtra("musterUserEntity")).getPushTime());
        MusterMemberSubmitActivity report = Robolectric.buildActivity(MusterMemberSubmitActivity.class, shown).setup().get();
        assertFalse(report.isMyReport);
    }
}
