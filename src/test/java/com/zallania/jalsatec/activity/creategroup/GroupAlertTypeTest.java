package com.zallania.jalsatec.activity.creategroup;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** A new group's alert type, added on its alert type screen, goes out with the group and the server keeps it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GroupAlertTypeTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void addedAlertTypeGoesOutWithTheGroup() throws Exception {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        ActivityController<CreateGroupMainActivity> hub = Robolectric.buildActivity(CreateGroupMainActivity.class,
                GroupEditorScreens.createIntent(main)).setup();
        CreateGroupMainActivity create = hub.get();
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Bus Drivers");

        create.findViewById(R.id.lay_group_alert_types_setting).performClick();
        hub.pause();
        GroupBasicAlertTypeActivity alertTypes = Robolectric.buildActivity(GroupBasicAlertTypeActivity.class,
                SignedInApp.awaitStarted(GroupBasicAlertTypeActivity.class)).setup().get();
        ((EditText) alertTypes.findViewById(R.id.et_alertType)).setText("Flat Tire");
        alertTypes.findViewById(R.id.img_add).performClick();
        alertTypes.findViewById(R.id.back_btn).performClick();
        hub.resume();
        create.findViewById(R.id.btn_create_group).performClick();

        SignedInApp.await("the server creates the group", create::isFinishing);
        JSONArray kept = StandInServer.groupAlertTypes("Bus Drivers");
        assertEquals(1, kept.length());
        assertEquals("Flat Tire", kept.getJSONObject(0).getString("alert_type"));
    }
}
