package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * Muster templates: a manager (whose permissions come with the group's info) opens the templates from the event
 * list's new-event button, creates a template with two points named on the point editor, and the template's row
 * starts an event from it; the start screen's department row picks the organisation's two departments, and the
 * started event is for both.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MusterTemplateCreateTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, StandInSignIn.awaitStarted(screen)).setup().get();
    }

    /** The chat's mustering tile opens the event list, whose new-event button opens the templates. */
    private static MusterTemplateListActivity templates(ChatActivity chat) {
        ((GridView) chat.findViewById(R.id.function_grideview)).performItemClick(null, 2, 0);
        MusterEventListActivity events = Robolectric.buildActivity(MusterEventListActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        events.binding.countText.performClick();
        return Robolectric.buildActivity(MusterTemplateListActivity.class,
                shadowOf(events).getNextStartedActivityForResult().intent).setup().get();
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
        MusterTemplateListActivity templates = templates(chat);
        assertEquals(View.VISIBLE, templates.createButton.getVisibility());
        templates.createButton.performClick();
        MusterTemplateCreateActivity create = open(MusterTemplateCreateActivity.class);
        ((EditText) create.findViewById(R.id.et_muster_subject)).setText("Fire drill");
        for (String name : new String[] {"Car park", "Field"}) {
            create.binding.pointLayout.performClick();
            Intent pointIntent = StandInSignIn.awaitStarted(MusterPointEditActivity.class);
            MusterPointEditActivity point = Robolectric.buildActivity(MusterPointEditActivity.class, pointIntent).setup().get();
            ((EditText) point.findViewById(R.id.et_muster_subject)).setText(name);
            point.findViewById(R.id.tv_save).performClick();
            shadowOf(create).receiveResult(pointIntent, shadowOf(point).getResultCode(), shadowOf(point).getResultIntent());
        }
        create.findViewById(R.id.tv_create).performClick();
        StandInSignIn.await(create::isFinishing, "the server's answer to the saved template");

        MusterTemplateListActivity again = templates(chat);
        ListView list = again.templateListView;
        StandInSignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, "the listed template");
        assertEquals("Fire drill", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_check_in_type_name)).getText().toString());
        list.performItemClick(null, 0, 0);
        org.robolectric.android.controller.ActivityController<StartMusterEventActivity> startScreen = Robolectric.buildActivity(
                StartMusterEventActivity.class, shadowOf(again).getNextStartedActivityForResult().intent).setup();
        StartMusterEventActivity start = startScreen.get();
        assertEquals("Field", start.musterLiveData.getValue().getMusterPoints().get(1).getName());

        // the department row: "all" clears the template's departments, then each is picked
        start.viewBinding.placeLayout.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(start).getNextStartedActivityForResult();
        MusterSelectDepartmentActivity departments = Robolectric.buildActivity(MusterSelectDepartmentActivity.class,
                pick.intent).setup().get();
        ListView rows = departments.findViewById(R.id.lv_department);
        for (int row = 0; row < 3; row++) {
            rows.getAdapter().getView(row, null, rows).performClick();
        }
        departments.findViewById(R.id.tv_save).performClick();
        startScreen.pause();
        shadowOf(start).receiveResult(pick.intent, shadowOf(departments).getResultCode(), shadowOf(departments).getResultIntent());
        startScreen.resume();
        assertEquals("2", start.viewBinding.endText.getText().toString());

        start.viewBinding.startText.performClick();
        StandInSignIn.await(() -> musterMessage() != null, "the started event");
        assertEquals(2, new JSONObject(musterMessage().getLocalPath()).getJSONArray("departments").length());
    }
}
