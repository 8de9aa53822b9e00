package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterPoint;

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
 * Mustering: a manager starts a muster event; it is kept as the group's muster message, the group's muster list
 * (the chat's mustering tile) lists it from the server, and its details open on the statistics tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MusterEventTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static MessageEntity musterMessage() {
        for (MessageEntity m : new MessageDao().queryMessages("5001", 20, 0L)) {
            if (m.getMessageType() == 113) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void startedEventIsKeptListedAndOpensOnItsStatistics() throws Exception {
        // the main screen the sign-in opens starts the app's account check, which names the muster server
        SignedInApp.signIn("alice", "alice-pass-1");
        ChatActivity chat = StandInSignIn.openChat(5001, "Riverside High Staff", true);

        MusterPlan plan = new MusterPlan();
        plan.setSubject("Fire drill");
        MusterPoint point = new MusterPoint();
        point.setName("Car park");
        plan.getMusterPoints().add(point);
        StartMusterEventActivity start = Robolectric.buildActivity(StartMusterEventActivity.class,
                new Intent(chat, StartMusterEventActivity.class).putExtra("musterTemplateEntity", plan)).setup().get();
        start.viewBinding.startText.performClick();
        StandInSignIn.await(() -> musterMessage() != null, "the started event's message");

        MessageEntity started = musterMessage();
        assertEquals("Fire drill", started.getSubject());
        // the server's event carries the point as the start screen sent it
        assertEquals("Car park", new org.json.JSONObject(started.getLocalPath()).getJSONArray("muster_point_list")
                .getJSONObject(0).getString("muster_point_name"));

        // the chat's mustering tile opens the group's muster list, which asks the server for the ongoing events
        ((GridView) chat.findViewById(R.id.function_grideview)).performItemClick(null, 5, 0);
        MusterEventListActivity list = Robolectric.buildActivity(MusterEventListActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        ListView ongoing = list.findViewById(R.id.lv_ongoing);
        StandInSignIn.await(() -> ongoing.getCount() == 1
                && ((MusterSummary) ongoing.getItemAtPosition(0)).getAbnormalCount() > 0, "the server's ongoing event");
        MusterSummary listed = (MusterSummary) ongoing.getItemAtPosition(0);
        assertEquals(started.getMusterId(), listed.getEndTime());
        assertEquals("Car park", listed.getMusterPoints().get(0).getName());
        assertEquals("Fire drill", ((TextView) ongoing.getAdapter().getView(0, null, ongoing)
                .findViewById(R.id.tv_sender_name)).getText().toString());

        // the chat's muster bubble opens the event (ChatMessageAdapter.sendMusterSummary)
        MusterSummary summary = new MusterSummary();
        summary.setEndTime(started.getMusterId());
        summary.setStatusText("Fire drill");
        Intent details = new Intent(chat, MusterEventDetailsActivity.class).putExtra("musteringEntity", summary)
                .putExtra("showMyReport", true);
        MusterEventDetailsActivity screen = Robolectric.buildActivity(MusterEventDetailsActivity.class, details).setup().get();
        ShadowTabHost tabs = shadowOf(screen.getTabHost());
        assertEquals(MusterEventStaticsActivity.class.getName(),
                shadowOf(tabs.getSpecByTag("one")).getContentAsIntent().getComponent().getClassName());
    }
}
