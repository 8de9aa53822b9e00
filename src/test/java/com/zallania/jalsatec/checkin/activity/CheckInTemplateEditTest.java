package com.zallania.jalsatec.checkin.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Check-in templates edited and deleted: the manager renames both of her two templates from their rows, and the list
 * shows the new names; she deletes one, which leaves the list; a new template list from the server has the other one
 * under its new name, with its options.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class CheckInTemplateEditTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static String name(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_check_in_type_name)).getText().toString();
    }

    /** A template without options, as another client may keep it (the editor here saves none such): the template list listing it. */
    private static CheckInTypeListActivity templateWithoutOptions(ChatActivity chat) throws Exception {
        com.zallania.jalsatec.handler.NoticeSender.sendCheckInTplAdd(new org.json.JSONObject().put("group_id", 5001)
                .put("check_in_tpl", new org.json.JSONObject().put("check_in_tpl_subject", "Roll call").put("sound", 1)
                        .put("private_tpl_state", 0).put("check_in_tpl_option_list", new org.json.JSONArray())).toString());
        return CheckInSteps.templates(CheckInSteps.checkIns(chat), 1);
    }

    @Test
    public void detailsOfATemplateWithoutOptionsShowItsSubject() throws Exception {
        CheckInTypeDetailsActivity details = CheckInSteps.openTemplate(templateWithoutOptions(SignedInApp.groupChat("alice", "alice-pass-1")), 0);
        assertEquals("Roll call", details.subjectInput.getText().toString());
    }

    @Test
    public void editorOfATemplateWithoutOptionsShowsItsSubject() throws Exception {
        CheckInTypeListActivity templates = templateWithoutOptions(SignedInApp.groupChat("alice", "alice-pass-1"));
        templates.listView.getAdapter().getView(0, null, templates.listView).findViewById(R.id.lay_slide1).performClick();
        CheckInTypeEditActivity editor = Robolectric.buildActivity(CheckInTypeEditActivity.class,
                StandInSignIn.awaitStarted(CheckInTypeEditActivity.class)).setup().get();
        assertEquals("Roll call", editor.subjectEdit.getText().toString());
    }

    @Test
    public void editsAreKeptAndADeletedTemplateIsGone() throws Exception {
        ChatActivity chat = SignedInApp.groupChat("alice", "alice-pass-1");
        CheckInTypeListActivity templates = CheckInSteps.templates(CheckInSteps.checkIns(chat), 0);
        CheckInSteps.newTemplate(templates, "Roll call", "Present", "Away");
        CheckInSteps.newTemplate(templates, "Shelter", "Inside", "Outside");
        CheckInSteps.editTemplate(templates, 0, "Morning roll call");
        CheckInSteps.editTemplate(templates, 1, "Shelter drill");
        assertEquals("Morning roll call", name(templates.listView, 0));
        assertEquals("Shelter drill", name(templates.listView, 1));

        templates.listView.getAdapter().getView(0, null, templates.listView).findViewById(R.id.iv_clear).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        StandInSignIn.await(() -> templates.listView.getAdapter().getCount() == 1, "the server's delete");

        CheckInTypeListActivity again = CheckInSteps.templates(CheckInSteps.checkIns(chat), 1);
        assertEquals("Shelter drill", name(again.listView, 0));
        CheckInTypeDetailsActivity details = CheckInSteps.openTemplate(again, 0);
        assertEquals("Shelter drill", details.subjectInput.getText().toString());
        assertEquals("Outside", CheckInTypeDetailsActivity.options.get(1).getOption());
    }
}
