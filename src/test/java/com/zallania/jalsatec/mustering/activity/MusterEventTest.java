package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;

import java.util.HashSet;
import java.util.Set;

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
 * Mustering, an event's end: the manager ends the started event from its statistics; the event list's completed tab
 * lists it from the server, with who started and ended it, and its row opens the ended event, whose statistics'
 * counts open its members: those who never reported come from the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = MapReady.class)
public class MusterEventTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** The statistics tab of the event details the list's screen started. */
    private static MusterEventStaticsActivity statics(MusterEventListActivity list) {
        MusterEventDetailsActivity details = Robolectric.buildActivity(MusterEventDetailsActivity.class,
                StandInSignIn.awaitStarted(MusterEventDetailsActivity.class)).setup().get();
        return Robolectric.buildActivity(MusterEventStaticsActivity.class,
                shadowOf(shadowOf(details.getTabHost()).getSpecByTag("one")).getContentAsIntent()).setup().get();
    }

    @Test
    public void endedEventIsCompletedWithItsUnreportedMembers() throws Exception {
        StartedMusterEvent started = new StartedMusterEvent();
        ListView ongoing = started.list.findViewById(R.id.lv_ongoing);
        ongoing.getAdapter().getView(0, null, ongoing).performClick();
        MusterEventStaticsActivity running = statics(started.list);
        ViewGroup subject = running.findViewById(R.id.subject_view);
        assertEquals("Fire drill", ((TextView) subject.getChildAt(0)).getText().toString());
        assertEquals("Meet at the field", ((TextView) ((ViewGroup) subject.getParent()).getChildAt(2)).getText().toString());
        assertEquals(View.VISIBLE, running.binding.valueText.getVisibility());
        // on screen (target/muster-statics.png): the end button, the counts and both points' rows under the map
        int height = SignedInApp.draw(running, "target/muster-statics.png");
        assertTrue(SignedInApp.onScreen(running.binding.valueText, height));
        assertTrue(SignedInApp.onScreen(running.findViewById(R.id.statics_un_report_view), height));
        ViewGroup points = running.findViewById(R.id.statics_muster_point_view);
        assertTrue(SignedInApp.onScreen(points.getChildAt(1), height));
        assertTrue(points.getChildAt(1).getTop() >= points.getChildAt(0).getBottom());
        running.binding.valueText.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();

        MusterEventListActivity list = StartedMusterEvent.eventList(started.chat);
        StandInSignIn.await(() -> list.completeList.size() == 1, "the completed event");
        MusterSummary completed = list.completeList.get(0);
        assertEquals("Fire drill", completed.getStatusText());
        assertEquals("Alice Moreno", completed.getOrganizer());
        assertEquals("Alice Moreno", completed.getRemark());

        list.completeAdapter.getView(0, null, list.findViewById(R.id.lv_completed)).performClick();
        MusterEventStaticsActivity ended = statics(list);
        java.lang.reflect.Field counts = ended.binding.getClass().getDeclaredField("staticsLayout");
        counts.setAccessible(true);
        ((View) counts.get(ended.binding)).performClick();
        MusterUsersActivity users = Robolectric.buildActivity(MusterUsersActivity.class,
                shadowOf(ended).getNextStartedActivity()).setup().get();
        StandInSignIn.await(() -> users.unreportUsers.size() == 2, "the unreported members from the server");
        Set<Long> ids = new HashSet<>();
        for (MusterUser u : users.unreportUsers) {
            ids.add(u.getUserId());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(10001L, 10002L)), ids);
    }
}
