package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.mustering.entity.MusterPoint;

import org.json.JSONArray;
import org.json.JSONObject;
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
 * Muster templates: a manager (whose permissions come with the group's info) opens the templates from the event
 * list's new-event button and creates a template with two points, each given a location on the point editor's map
 * and a picture taken on its picture screen (uploaded with the save); the template's row starts an event from it,
 * whose department row picks the organisation's two departments. The started event is for both, its points where
 * they were picked with the address of the building nearest each, with their pictures at the server. The template's
 * row then deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = MapReady.class)
public class MusterTemplateCreateTest {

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
    public void createdTemplateStartsAnEventForTwoDepartments() throws Exception {
        ChatActivity chat = SignedInApp.groupChat("alice", "alice-pass-1");
        MusterTemplateListActivity templates = StartedMusterEvent.templates(chat);
        assertEquals(View.VISIBLE, templates.createButton.getVisibility());
        MusterTemplateCreateActivity create = StartedMusterEvent.fillTemplate(templates);
        // on screen (target/muster-template.png): the two points added, one under the other
        int height = SignedInApp.draw(create, "target/muster-template.png");
        LinearLayout points = create.findViewById(R.id.pointLinearLayout);
        assertEquals(2, points.getChildCount());
        assertTrue(SignedInApp.onScreen(points.getChildAt(0), height));
        assertTrue(SignedInApp.onScreen(points.getChildAt(1), height));
        assertTrue(points.getChildAt(1).getTop() >= points.getChildAt(0).getBottom());
        StartedMusterEvent.save(create);

        MusterTemplateListActivity again = StartedMusterEvent.templates(chat);
        StartMusterEventActivity start = StartedMusterEvent.startScreen(again).get();
        ListView list = again.templateListView;
        assertEquals("Fire drill", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_check_in_type_name)).getText().toString());
        assertEquals("Field", start.musterLiveData.getValue().getMusterPoints().get(1).getName());
        assertEquals("2", start.viewBinding.endText.getText().toString());

        start.viewBinding.startText.performClick();
        StandInSignIn.await(() -> musterMessage() != null, "the started event");
        JSONObject event = new JSONObject(musterMessage().getLocalPath());
        assertEquals(2, event.getJSONArray("departments").length());
        JSONArray field = event.getJSONArray("muster_point_list").getJSONObject(1).getJSONArray("detail");
        assertEquals(StartedMusterEvent.FIELD.latitude, field.getJSONObject(1).getDouble("lat"), 1e-9);
        assertEquals(StartedMusterEvent.FIELD.longitude, field.getJSONObject(1).getDouble("lon"), 1e-9);
        // each point carries the address of the building nearest it
        assertEquals("3750 Elm St, Riverside, CA 92505", field.getJSONObject(1).getString("address"));
        assertEquals("4020 Riverside Ave, Riverside, CA 92506", event.getJSONArray("muster_point_list").getJSONObject(0)
                .getJSONArray("detail").getJSONObject(1).getString("address"));
        JSONObject picture = field.getJSONObject(2).getJSONArray("files").getJSONObject(0);
        assertEquals("Field.jpg", picture.getString("file_name"));
        assertTrue(picture.getString("file_path").startsWith("https://"));

        // the template's row deletes it: gone from the list once the server has deleted it
        ListView rows = StartedMusterEvent.templates(chat).templateListView;
        StandInSignIn.await(() -> rows.getAdapter().getCount() == 1, "the listed template");
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_clear).performClick();
        StandInSignIn.await(() -> rows.getAdapter().getCount() == 0, "the server's delete");
    }

    /** A loaded template's first point deleted, then a point added: the two points left have different sort indexes. */
    @Test
    public void pointAddedAfterADeleteTakesItsOwnSortIndex() {
        ChatActivity.currentGroup2 = new GroupEntity();
        MusterPlan plan = new MusterPlan();
        plan.setSubject("Fire drill");
        for (String name : new String[]{"Car park", "Field"}) {
            MusterPoint point = new MusterPoint();
            point.setName(name);
            plan.getMusterPoints().add(point);
        }
        MusterTemplateCreateActivity create = Robolectric.buildActivity(MusterTemplateCreateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusterTemplateCreateActivity.class)
                        .putExtra("musterTemplateEntity", plan)).setup().get();
        ((LinearLayout) create.findViewById(R.id.pointLinearLayout)).getChildAt(0)
                .findViewById(R.id.lay_delete_option).performClick();
        MusterPoint gate = new MusterPoint();
        gate.setName("Gate");
        create.onActivityResult(1, 1, new Intent().putExtra("musteringPointEntity", gate));
        java.util.List<MusterPoint> points = create.templateLiveData.getValue().getMusterPoints();
        assertEquals(2, points.size());
        assertNotEquals(points.get(0).getSortIndex(), points.get(1).getSortIndex());
    }

    /** With search text entered, the deleted template's row leaves the filtered list and the empty view shows. */
    @Test
    public void templateDeletedWhileSearchingLeavesTheList() throws Exception {
        ChatActivity chat = SignedInApp.groupChat("alice", "alice-pass-1");
        StartedMusterEvent.createTemplate(StartedMusterEvent.templates(chat));
        MusterTemplateListActivity templates = StartedMusterEvent.templates(chat);
        ListView rows = templates.templateListView;
        StandInSignIn.await(() -> rows.getAdapter().getCount() == 1, "the listed template");
        templates.searchInput.setText("fire");
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_clear).performClick();
        StandInSignIn.await(() -> templates.noDataView.getVisibility() == View.VISIBLE, "the server's delete");
        assertEquals(0, rows.getAdapter().getCount());
    }
}
