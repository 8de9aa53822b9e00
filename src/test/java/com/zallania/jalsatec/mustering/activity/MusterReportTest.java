package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.handler.NoticeSender;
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
 * Mustering: a member opens an ongoing event from the group's muster list, picks a point on its details screen and
 * submits; the server counts the report, and the list shows the event as reported with one member checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MusterReportTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static MusterEventListActivity openList(ChatActivity chat) {
        ((GridView) chat.findViewById(R.id.function_grideview)).performItemClick(null, 5, 0);
        return Robolectric.buildActivity(MusterEventListActivity.class, shadowOf(chat).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void pickedPointIsReportedAndCounted() throws Exception {
        SignedInApp.signIn("alice", "alice-pass-1");
        ChatActivity chat = StandInSignIn.openChat(5001, "Riverside High Staff", true);
        MusterPlan plan = new MusterPlan();
        plan.setSubject("Fire drill");
        for (String name : new String[] {"Car park", "Field"}) {
            MusterPoint point = new MusterPoint();
            point.setName(name);
            plan.getMusterPoints().add(point);
        }
        Robolectric.buildActivity(StartMusterEventActivity.class, new Intent(chat, StartMusterEventActivity.class)
                .putExtra("musterTemplateEntity", plan)).setup().get().viewBinding.startText.performClick();

        MusterEventListActivity list = openList(chat);
        ListView ongoing = list.findViewById(R.id.lv_ongoing);
        StandInSignIn.await(() -> ongoing.getCount() == 1
                && ((MusterSummary) ongoing.getItemAtPosition(0)).getAbnormalCount() > 0, "the server's ongoing event");
        View row = ongoing.getAdapter().getView(0, null, ongoing);
        assertEquals(list.getString(R.string.CheckInOngoingAdapter_str2),
                ((TextView) row.findViewById(R.id.tv_state_info)).getText().toString());

        // the row opens the event's details, where the member picks the second point and submits
        row.performClick();
        MusterEventDetailsActivity details = Robolectric.buildActivity(MusterEventDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        LinearLayout points = details.findViewById(R.id.my_report_muster_point_view);
        assertEquals(2, points.getChildCount());
        points.getChildAt(1).findViewById(R.id.point_left_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // the screen's submit line (enabled by the pick) is the one the binding labels and wires
        assertTrue(details.submitText.isEnabled());
        assertEquals(details.getString(R.string.Submit), details.submitText.getText().toString());
        details.submitText.performClick();
        StandInSignIn.await(details::isFinishing, "the server's answer to the report");

        // the server counts the report at the picked point; the list shows it reported, one member checked
        MusterEventListActivity again = openList(chat);
        ListView reported = again.findViewById(R.id.lv_ongoing);
        StandInSignIn.await(() -> reported.getCount() == 1
                && ((MusterSummary) reported.getItemAtPosition(0)).getPendingCount() == 1, "the counted report");
        MusterSummary listed = (MusterSummary) reported.getItemAtPosition(0);
        assertEquals(2L, listed.getExpireTime());
        assertEquals(list.getString(R.string.CheckInOngoingAdapter_str1), ((TextView) reported.getAdapter()
                .getView(0, null, reported).findViewById(R.id.tv_state_info)).getText().toString());
        assertTrue(listed.getAbnormalCount() > 0);

        // a manager's sync of the group's events (GroupEditHandler) downloads who reported: the stored row keeps the
        // point and the reporter the server names
        long musterId = listed.getEndTime();
        new MusterReportUsersDao().deleteByMusterId(musterId);
        NoticeSender.loadOngoingMusterEvents(5001, (byte) 1);
        StandInSignIn.await(() -> new MusterReportUsersDao().findReportByUserId(musterId, Constants.shortNum) != null,
                "the downloaded report");
        MusterUser downloaded = new MusterReportUsersDao().findReportByUserId(musterId, Constants.shortNum);
        assertEquals(2L, downloaded.getReplyTime());
        assertEquals(Constants.shortNum, downloaded.getLocationTime());
        assertTrue(downloaded.getSendTime() > 0);

        // opened again, the event shows the member's report: submit opens it instead of sending another
        reported.getAdapter().getView(0, null, reported).performClick();
        MusterEventDetailsActivity reopened = Robolectric.buildActivity(MusterEventDetailsActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        reopened.submitText.performClick();
        Intent shown = shadowOf(reopened).getNextStartedActivity();
        assertEquals(MusterMemberSubmitActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(shown.getBooleanExtra("isMyReport", false));
    }
}
