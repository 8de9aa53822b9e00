package com.zallania.jalsatec.activity.creategroup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.DeviceKeyStore;
import standin.StandInServer;

/** A tip added to a group in its editor (name, receiver from the group's members, tip file) goes out with the group's edit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GroupTipTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void tipAddedInTheEditorGoesOutWithTheGroup() throws Exception {
        DeviceKeyStore.install();
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the group list and the tip files", () -> MainActivity.groupMap.get("5001") != null
                && new File(Constants.getSDPath() + "/JalsaTec/alice/tips/0/tips.xml").exists());
        ActivityController<CreateGroupMainActivity> hub = Robolectric.buildActivity(CreateGroupMainActivity.class,
                GroupEditorScreens.editIntent(main)).setup();

        hub.get().findViewById(R.id.lay_group_tips_setting).performClick();
        hub.pause();
        ActivityController<TipCreateActivity> tips = Robolectric.buildActivity(TipCreateActivity.class,
                SignedInApp.awaitStarted(TipCreateActivity.class)).setup();
        tips.get().findViewById(R.id.iv_switch_tip).performClick();
        tips.get().findViewById(R.id.iv_add_tip).performClick();
        tips.pause();
        ActivityController<TipEditActivity> edit = Robolectric.buildActivity(TipEditActivity.class,
                SignedInApp.awaitStarted(TipEditActivity.class)).setup();
        View form = row(edit.get().findViewById(R.id.lv_revs), 0);
        ((EditText) form.findViewById(R.id.et_tip_name)).setText("Hall Pass");

        form.findViewById(R.id.img_add).performClick();
        edit.pause();
        ChooseTipReceiversActivity receivers = Robolectric.buildActivity(ChooseTipReceiversActivity.class,
                SignedInApp.awaitStarted(ChooseTipReceiversActivity.class)).setup().get();
        View bobRow = row(receivers.findViewById(R.id.lv_list), 1);
        assertEquals("Bob Chen", ((TextView) bobRow.findViewById(R.id.tv_at_member_name)).getText().toString());
        bobRow.performClick();
        receivers.onBackPressed();
        edit.resume();

        form.findViewById(R.id.lay_file).performClick();
        edit.pause();
        SelectTipFilesActivity files = Robolectric.buildActivity(SelectTipFilesActivity.class,
                SignedInApp.awaitStarted(SelectTipFilesActivity.class)).setup().get();
        row(files.findViewById(R.id.lv_report_files), 0).findViewById(R.id.iv_check_file).performClick();
        files.onBackPressed();
        edit.resume();
        edit.get().onBackPressed();
        tips.resume();
        tips.get().onBackPressed();
        hub.resume();
        hub.get().findViewById(R.id.btn_create_group).performClick();

        SignedInApp.await("the server takes the edit", hub.get()::isFinishing);
        JSONObject tip = StandInServer.groupTips("Riverside High Staff").getJSONObject(0);
        assertEquals("Hall Pass", tip.getString("name"));
        assertEquals("[10002]", tip.getJSONArray("users").toString());
        assertEquals("Bullying", tip.getString("file"));
    }

    private static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }
}
