package com.zallania.jalsatec.activity.creategroup;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Group creation: the groups tab's create entry opens the new-group screen, and the server creates the named group. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class CreateGroupTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void createEntryMakesTheGroupOnTheServer() throws Exception {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        Intent createIntent = GroupEditorScreens.createIntent(main);
        assertEquals((byte) 1, createIntent.getByteExtra("operateType", (byte) 0));

        CreateGroupMainActivity create = Robolectric.buildActivity(CreateGroupMainActivity.class, createIntent).setup().get();
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Bus Drivers");
        ((EditText) create.findViewById(R.id.et_group_description)).setText("Morning routes");
        create.findViewById(R.id.btn_create_group).performClick();

        SignedInApp.await("the server's answer closes the screen", create::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.create_group_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondNewGroupStartsEmpty() throws Exception {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        CreateGroupMainActivity create = Robolectric.buildActivity(CreateGroupMainActivity.class,
                GroupEditorScreens.createIntent(main)).setup().get();
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Bus Drivers");
        ((EditText) create.findViewById(R.id.et_group_description)).setText("Morning routes");
        create.findViewById(R.id.btn_create_group).performClick();
        SignedInApp.await("the server's answer closes the screen", create::isFinishing);

        CreateGroupMainActivity next = Robolectric.buildActivity(CreateGroupMainActivity.class,
                GroupEditorScreens.createIntent(main)).setup().get();
        assertEquals("", ((EditText) next.findViewById(R.id.et_group_name)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.et_group_description)).getText().toString());
    }
}
