package com.zallania.jalsatec.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentHashMap;

/** The chat's ongoing alerts (OngoingAlertActivity, OngoingAertAdapter) from the group's alerts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class OngoingAlertRowsTest {

    private static final long GROUP = 8;
    private static final long ALERT_ID = 300;

    @Before
    public void groupWithAnAlert() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = true;
        OngoingAertAdapter.playingAlertId = 0;
        GroupEntity group = new GroupEntity();
        group.setGroupId(GROUP);
        group.setGroupName("Staff");
        ChatActivity.currentGroup2 = group;

        Alert alert = new Alert();
        alert.setEndTime(ALERT_ID);
        alert.setAlertId(1700000000L);
        alert.setType(0);
        alert.setReason("Lockdown");
        alert.setMessage("Stay in your rooms");
        alert.setPhone("bob");
        alert.setAttachmentFiles("[{\"file_uuid\":\"u1\",\"file_name\":\"siren.mp3\",\"type\":1,\"file_seq\":1,\"url\":\"siren\"}]");
        ConcurrentHashMap<String, Alert> alerts = new ConcurrentHashMap<>();
        alerts.put("" + ALERT_ID, alert);
        MainActivity.groupAlerts.put("" + GROUP, alerts);
    }

    @After
    public void clear() {
        Constants.isOffline = false;
        MainActivity.groupAlerts.remove("" + GROUP);
    }

    /**
     * The group's alert is listed with its reason, sender and message; a tap on it picks it for
     * sending; its sound button plays it (offline only once its sound file is on the device).
     */
    @Test
    public void alertRowShowsTheAlertPicksItAndPlaysItsSound() throws Exception {
        OngoingAlertActivity screen = Robolectric.buildActivity(OngoingAlertActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.lv_alerts);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Lockdown", ((TextView) row.findViewById(R.id.tv_alerttype)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_sender)).getText().toString().endsWith("bob"));
        assertTrue(((TextView) row.findViewById(R.id.tv_alert_information)).getText().toString().contains("Stay in your rooms"));

        row.findViewById(R.id.item_view).performClick();
        assertSame(MainActivity.groupAlerts.get("" + GROUP).get("" + ALERT_ID), OngoingAlertActivity.selectedAlert);
        assertTrue(screen.findViewById(R.id.tv_send).isEnabled());

        View sound = list.getChildAt(0).findViewById(R.id.btn_view1);
        assertEquals(View.VISIBLE, sound.getVisibility());
        sound.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, OngoingAertAdapter.playingAlertId);
        ShadowDialog.getLatestDialog().dismiss();

        File soundFile = new File(MyApplication.getInstance().getFilesDir() + "/AlertAttachFiles/" + ALERT_ID + "_siren.mp3");
        soundFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(soundFile)) {
            out.write(1);
        }
        list.getChildAt(0).findViewById(R.id.btn_view1).performClick();
        assertEquals(ALERT_ID, OngoingAertAdapter.playingAlertId);
    }
}
