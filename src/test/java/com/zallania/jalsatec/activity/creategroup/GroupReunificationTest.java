package com.zallania.jalsatec.activity.creategroup;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** A new group with reunification turned on in its reunification setting is created as a reunification group (type 6). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GroupReunificationTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void reunificationSwitchMakesAReunificationGroup() throws Exception {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        ActivityController<CreateGroupMainActivity> hub = Robolectric.buildActivity(CreateGroupMainActivity.class,
                GroupEditorScreens.createIntent(main)).setup();
        CreateGroupMainActivity create = hub.get();
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Pickup Point");

        create.findViewById(R.id.lay_group_reunification_setting).performClick();
        hub.pause();
        ReunificationSettingActivity setting = Robolectric.buildActivity(ReunificationSettingActivity.class,
                SignedInApp.awaitStarted(ReunificationSettingActivity.class)).setup().get();
        setting.findViewById(R.id.iv_switch_reunification).performClick();
        setting.findViewById(R.id.back_btn).performClick();
        // no school chosen yet: leave anyway
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        hub.resume();
        create.findViewById(R.id.btn_create_group).performClick();

        SignedInApp.await("the server creates the group", create::isFinishing);
        assertEquals(6, StandInServer.groupType("Pickup Point"));
    }
}
