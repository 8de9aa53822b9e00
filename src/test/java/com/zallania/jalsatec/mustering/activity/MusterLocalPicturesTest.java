package com.zallania.jalsatec.mustering.activity;

import static com.zallania.jalsatec.ScreenOpens.opens;
import static com.zallania.jalsatec.ScreenOpens.to;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A muster point's picture chooser (SelectPicActivityEventHandler's local upload) opens on the device's pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MusterLocalPicturesTest {

    @Test
    public void devicePicturesOpen() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        // the caller runs signed in, with the app in use, in a group's chat (the screen closes otherwise)
        Constants.isActive = true;
        Constants.isLogin = true;
        Constants.account = "alice";
        Constants.shortNum = 10001;
        GroupEntity group = new GroupEntity();
        group.setGroupId(5001);
        ChatActivity.currentGroup = group;
        ChatActivity.currentGroup2 = group;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        opens(to(MusterChooseLocalPicActivity.class).putExtra("chooseType", 1).putExtra("maxFiles", 6), R.id.lv_files);
    }
}
