package com.zallania.jalsatec.activity.setting;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** Clearing memory from the general settings lists the groups that hold files and deletes the picked groups' files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ClearMemoryTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static <T extends Activity> T tap(Activity from, int row, Class<T> screen) throws Exception {
        // the rows ignore a tap within half a second of the last (wall clock)
        Thread.sleep(600);
        from.findViewById(row).performClick();
        return Robolectric.buildActivity(screen, SignedInApp.awaitStarted(screen)).setup().get();
    }

    @Test
    public void pickedGroupsFilesAreDeleted() throws Exception {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        // the groups tab lists the server's groups
        Robolectric.buildActivity(NoticeGroupsActivity.class, shadowOf(
                shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_GROUPS)).getContentAsIntent()).setup();
        SignedInApp.await("the group list", () -> NoticeGroupsActivity.groupList.size() >= 2);
        // a picture group 5001's chat kept
        File picture = new File(Constants.getSDPath() + "/JalsaTec/alice/notice/5001/image/p1.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[2048]);
        }

        Intent meTab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_ME)).getContentAsIntent();
        MeActivity me = Robolectric.buildActivity(MeActivity.class, meTab).setup().get();
        MySettingsActivity settings = tap(me, R.id.lay_set, MySettingsActivity.class);
        GeneralSettingActivity general = tap(settings, R.id.lay_general_setting, GeneralSettingActivity.class);
        ClearMemoryActivity screen = tap(general, R.id.lay_clear_memory, ClearMemoryActivity.class);
        ListView list = screen.findViewById(R.id.lv_groups);
        // only the group holding files is listed
        SignedInApp.await("the scanned groups", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        screen.findViewById(R.id.select_all_lay).performClick();
        screen.findViewById(R.id.delete_lay).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();

        SignedInApp.await("the deletion closes the screen", screen::isFinishing);
        assertFalse(picture.exists());
    }
}
