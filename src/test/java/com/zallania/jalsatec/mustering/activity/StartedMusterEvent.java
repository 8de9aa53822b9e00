package com.zallania.jalsatec.mustering.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.android.mobile_emergency.app.db.MusterUsersDao;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;

import org.robolectric.Robolectric;

/**
 * Test helper for the muster member screens: alice signed in, the event "Fire drill" with the points Car park and Field
 * started from group 5001's chat, and the event list its muster tile opens, once the list shows the event and the
 * event's two members are stored.
 */
final class StartedMusterEvent {
    final ChatActivity chat;
    final MusterEventListActivity list;
    final MusterSummary event;
    final long musterId;

    StartedMusterEvent() throws Exception {
        // the group as the group list keeps it: the event list syncs members only for the groups it lists
        chat = SignedInApp.groupChat("alice", "alice-pass-1");
        MusterPlan plan = new MusterPlan();
        plan.setSubject("Fire drill");
        for (String name : new String[] {"Car park", "Field"}) {
            MusterPoint point = new MusterPoint();
            point.setName(name);
            plan.getMusterPoints().add(point);
        }
        Robolectric.buildActivity(StartMusterEventActivity.class, new Intent(chat, StartMusterEventActivity.class)
                .putExtra("musterTemplateEntity", plan)).setup().get().viewBinding.startText.performClick();

        ((GridView) chat.findViewById(R.id.function_grideview)).performItemClick(null, 5, 0);
        list = Robolectric.buildActivity(MusterEventListActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        ListView ongoing = list.findViewById(R.id.lv_ongoing);
        StandInSignIn.await(() -> ongoing.getCount() == 1, "the server's ongoing event");
        event = (MusterSummary) ongoing.getItemAtPosition(0);
        musterId = event.getEndTime();
        StandInSignIn.await(() -> new MusterUsersDao().getUnReportedList(musterId).size() == 2, "the event's members");
    }

    /** Opens the event list again from the chat's muster tile, whose download of who reported stores the member's report. */
    void downloadReport(long userId) {
        ((GridView) chat.findViewById(R.id.function_grideview)).performItemClick(null, 5, 0);
        Robolectric.buildActivity(MusterEventListActivity.class, shadowOf(chat).getNextStartedActivity()).setup();
        StandInSignIn.await(() -> new MusterReportUsersDao().findReportByUserId(musterId, userId) != null,
                "the member's report downloaded");
    }
}
