package com.zallania.jalsatec;

import static com.zallania.jalsatec.ScreenOpens.opens;
import static com.zallania.jalsatec.ScreenOpens.to;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.ViewGroup;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.CollaborativeReport.activity.SubTemplateDetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.mustering.activity.MusterChooseLocalPicActivity;
import com.zallania.jalsatec.mustering.activity.MusterPicFileSelectActivity;
import com.zallania.jalsatec.mustering.activity.MusterPointDetailsActivity;
import com.zallania.jalsatec.mustering.activity.MusterSelectDepartmentActivity;
import com.zallania.jalsatec.mustering.entity.MusterPicture;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The remaining Part E screens open from the Intent their callers build, with their layout and without an exception. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class PartEScreensTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        // the callers run signed in, with the app in use, in a group's chat (the screens close otherwise)
        Constants.isActive = true;
        Constants.isLogin = true;
        Constants.account = "alice";
        Constants.shortNum = 10001;
        GroupEntity group = new GroupEntity();
        group.setGroupId(5001);
        group.setGroupName("Riverside High Staff");
        ChatActivity.currentGroup = group;
        ChatActivity.currentGroup2 = group;
    }

    @Test
    public void teamXSubtaskScreens() {
        SubTask subTask = new SubTask();
        subTask.setName("Sweep floor 1");
        // nothing starts it; it reads its subtask under "subTaskEntity"
        opens(to(SubTemplateDetailsActivity.class).putExtra("subTaskEntity", subTask), R.id.et_sub_task_name);
    }

    @Test
    public void musterPointPictureAndDepartmentScreens() throws Exception {
        MusterPlan plan = new MusterPlan();
        plan.setSubject("Fire drill");
        // StartMusterActivityEventHandler's department row
        opens(to(MusterSelectDepartmentActivity.class).putExtra("musterTemplateEntity", plan), R.id.lv_department);

        MusterPoint point = new MusterPoint();
        point.setName("Car park");
        // MusterPointEditActivityHandler's picture row: the grid with its add tile
        Activity pictures = opens(to(MusterPicFileSelectActivity.class).putExtra("musteringPointEntity", point)
                .putExtra("isViewMusterTemplate", false).putExtra("templateId", 0L), R.id.grid_view);
        assertEquals(1, ((android.widget.GridView) pictures.findViewById(R.id.grid_view)).getAdapter().getCount());

        // SelectPicActivityEventHandler's local upload: the device's pictures
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        opens(to(MusterChooseLocalPicActivity.class).putExtra("chooseType", 1).putExtra("maxFiles", 6), R.id.lv_files);

        // MusterEventDetailsActivity's point arrow: the point with its picture, kept on the device already
        MusterSummary event = new MusterSummary();
        event.setMusterId(41);
        event.setSubject("Fire drill");
        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "newMusterFiles/41/gate.jpg");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        MusterPicture picture = new MusterPicture();
        picture.setFileName("gate.jpg");
        picture.setFilePath("https://http-localhost/muster/files/gate.jpg");
        point.setPictures(new ArrayList<>(Collections.singletonList(picture)));
        Activity details = opens(to(MusterPointDetailsActivity.class).putExtra("musteringPointEntity", point)
                .putExtra("musteringEntity", event), R.id.pic_views);
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.pic_views)).getChildCount());
    }
}
