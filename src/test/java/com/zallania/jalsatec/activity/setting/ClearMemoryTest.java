package com.zallania.jalsatec.activity.setting;

import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Clearing memory from the general settings lists the groups that hold files and deletes the picked groups' files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ClearMemoryTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        Constants.isLogin = true;
        Constants.account = "alice";
    }

    private static GroupEntity group(long id, String name) {
        GroupEntity g = new GroupEntity();
        g.setGroupId(id);
        g.setGroupType((byte) 1);
        g.setNoticeGroupName(name);
        NoticeGroupsActivity.groupList.add(g);
        return g;
    }

    @Test
    public void pickedGroupsFilesAreDeleted() throws Exception {
        group(5001, "Riverside High Staff");
        group(5002, "District Safety Team");
        File picture = new File(Constants.getSDPath() + "/JalsaTec/alice/notice/5001/image/p1.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[2048]);
        }

        // as the general settings' clear memory row opens it
        ClearMemoryActivity screen = Robolectric.buildActivity(ClearMemoryActivity.class).setup().get();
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
