package com.zallania.jalsatec.checkin.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Check-in templates: from the check-in list, the manager opens the template list and creates a template; the
 * server keeps it, the editor closes, and the template list shows the new template by its subject.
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
    public void createdTemplateIsListed() {
        StandInSignIn.signIn("alice", "alice-pass-1");
        ChatActivity chat = StandInSignIn.openChat(5001, "Riverside High Staff", true);
        CheckInListActivity checkIns = Robolectric.buildActivity(CheckInListActivity.class,
                new Intent(chat, CheckInListActivity.class)).setup().get();
        checkIns.sendButton.performClick();
        CheckInTypeListActivity templates = Robolectric.buildActivity(CheckInTypeListActivity.class,
                StandInSignIn.awaitStarted(CheckInTypeListActivity.class)).setup().get();
        templates.sendButton.performClick();
        CheckInTypeEditActivity editor = Robolectric.buildActivity(CheckInTypeEditActivity.class,
                StandInSignIn.awaitStarted(CheckInTypeEditActivity.class)).setup().get();

        editor.subjectEdit.setText("Roll call");
        editor.addOptionLayout.performClick();
        ((EditText) editor.optionsLayout.getChildAt(editor.optionsLayout.getChildCount() - 1)
                .findViewById(R.id.et_check_in_option)).setText("Present");
        editor.sendButton.performClick();
        StandInSignIn.await(editor::isFinishing, "the server's answer to the new template");

        ListView list = templates.listView;
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Roll call", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_check_in_type_name)).getText().toString());
    }
}
