package com.zallania.jalsatec.mustering.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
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

import standin.StandInServer;

/**
 * Muster templates: from the template list a manager creates a template with a point named on the point editor;
 * the server keeps it, and the template list, asked again, lists it with its point.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MusterTemplateCreateTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void createdTemplateIsKeptAndListed() throws Exception {
        SignedInApp.signIn("alice", "alice-pass-1");
        ChatActivity chat = StandInSignIn.openChat(5001, "Riverside High Staff", true);
        MusterTemplateListActivity templates = Robolectric.buildActivity(MusterTemplateListActivity.class,
                new Intent(chat, MusterTemplateListActivity.class)).setup().get();
        templates.createButton.performClick();
        MusterTemplateCreateActivity create = Robolectric.buildActivity(MusterTemplateCreateActivity.class,
                StandInSignIn.awaitStarted(MusterTemplateCreateActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.et_muster_subject)).setText("Fire drill");

        // a point, named on the point editor the create screen opens
        create.binding.pointLayout.performClick();
        Intent pointIntent = StandInSignIn.awaitStarted(MusterPointEditActivity.class);
        MusterPointEditActivity point = Robolectric.buildActivity(MusterPointEditActivity.class, pointIntent).setup().get();
        ((EditText) point.findViewById(R.id.et_muster_subject)).setText("Car park");
        point.findViewById(R.id.tv_save).performClick();
        shadowOf(create).receiveResult(pointIntent, shadowOf(point).getResultCode(), shadowOf(point).getResultIntent());

        create.findViewById(R.id.tv_create).performClick();
        StandInSignIn.await(create::isFinishing, "the server's answer to the saved template");

        MusterTemplateListActivity again = Robolectric.buildActivity(MusterTemplateListActivity.class,
                new Intent(chat, MusterTemplateListActivity.class)).setup().get();
        ListView list = again.templateListView;
        StandInSignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, "the listed template");
        assertEquals("Fire drill", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_check_in_type_name)).getText().toString());
        assertEquals("Car park", again.musterTemplates.get(0).getMusterPoints().get(0).getName());
    }
}
