package com.zallania.jalsatec.checkin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Check-in templates: from the check-in list, the manager creates two templates with two options each; the server
 * keeps them, a new template list shows them from the server (and the group's two safety check-ins on its safety tab),
 * and a template's row opens its subject and options.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class CheckInTemplateCreateTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void createdTemplatesAreListedAndOpenWithTheirOptions() throws Exception {
        ChatActivity chat = SignedInApp.groupChat("alice", "alice-pass-1");
        CheckInTypeListActivity templates = CheckInSteps.templates(CheckInSteps.checkIns(chat), 0);
        CheckInSteps.newTemplate(templates, "Roll call", "Present", "Away");
        CheckInSteps.newTemplate(templates, "Shelter", "Inside", "Outside");

        CheckInTypeListActivity again = CheckInSteps.templates(CheckInSteps.checkIns(chat), 2);
        ListView list = again.listView;
        // on screen: the two templates on the templates tab (target/checkin-templates.png), the group's two safety
        // check-ins on the safety tab (target/checkin-safety.png)
        int height = SignedInApp.draw(again, "target/checkin-templates.png");
        assertEquals(2, list.getChildCount());
        assertTrue(SignedInApp.onScreen(list.getChildAt(1), height));
        StandInSignIn.await(() -> again.safetyListView.getAdapter().getCount() == 2, "the group's safety check-ins");
        again.tabSafety.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        SignedInApp.draw(again, "target/checkin-safety.png");
        assertEquals(2, again.safetyListView.getChildCount());
        assertTrue(SignedInApp.onScreen(again.safetyListView.getChildAt(1), height));
        again.tabNormal.performClick();
        assertEquals("Shelter", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.tv_check_in_type_name)).getText().toString());
        CheckInTypeDetailsActivity details = CheckInSteps.openTemplate(again, 1);
        assertEquals("Shelter", details.subjectInput.getText().toString());
        assertEquals(2, CheckInTypeDetailsActivity.options.size());
        assertEquals("Outside", CheckInTypeDetailsActivity.options.get(1).getOption());
        // its options one under the other, the second inside the window (target/checkin-template-details.png)
        android.view.ViewGroup rows = details.findViewById(R.id.options_lay);
        assertTrue(SignedInApp.onScreen(rows.getChildAt(1), SignedInApp.draw(details, "target/checkin-template-details.png")));
    }
}
