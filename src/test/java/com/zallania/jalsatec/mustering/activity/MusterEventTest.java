package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zallania.android.mobile_emergency.app.db.MessageDao;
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

/** Mustering: a manager starts a muster event; it is kept as the group's muster message, and its details open on the statistics tab. */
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
    public void startedEventIsKeptAndOpensOnItsStatistics() throws Exception {
        StandInSignIn.signIn("alice", "alice-pass-1");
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
