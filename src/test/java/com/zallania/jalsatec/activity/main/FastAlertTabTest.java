package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsatec.slideview.SlideView;
import com.jalsatec.slideview.Slider;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.creategroup.GroupBasicAlertTypeActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The fast alert tab after sign-in: the server's fast alert lists (5187) over alice's groups fill
 * its critical, important and report pages, and a critical alert opens the send screen for its group.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class FastAlertTabTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theTabListsTheAlertsAndTipsOfAlicesGroups() throws Exception {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_FAST_ALERT)).getContentAsIntent();
        FastAlertActivity fast = Robolectric.buildActivity(FastAlertActivity.class, tab).setup().get();
        SignedInApp.await("the three fast alert pages", () -> MainActivity.topTabCount == 3
                && fast.fast_alert_viewpager.getAdapter().getCount() == 3 && MainActivity.reportTips.size() == 2);
        assertEquals(View.VISIBLE, fast.top_menu_view.getVisibility());
        // on screen (target/fast-alert.png): the three page tabs and the critical page's two rows
        int height = SignedInApp.draw(fast, "target/fast-alert.png");
        assertTrue(SignedInApp.onScreen(fast.critical_top_menu, height));
        assertTrue(SignedInApp.onScreen(fast.report_top_menu, height));
        assertEquals(2, fast.lv_critical.getChildCount());
        assertTrue(SignedInApp.onScreen(fast.lv_critical.getChildAt(1), height));

        View first = fast.lv_critical.getAdapter().getView(0, null, fast.lv_critical);
        assertEquals("Lockdown", ((TextView) first.findViewById(R.id.item_text)).getText().toString());
        View second = fast.lv_critical.getAdapter().getView(1, null, fast.lv_critical);
        assertEquals("Evacuate", ((TextView) second.findViewById(R.id.item_text)).getText().toString());
        assertEquals("Severe Weather", text(fast.lv_important, 0));
        assertEquals("Fire", text(fast.lv_important, 1));
        assertEquals("Bullying", text(fast.lv_report, 0));
        assertEquals("Weapon on campus", text(fast.lv_report, 1));

        first.performClick();
        Intent started = SignedInApp.awaitStarted(ConfirmSendAlertActivity.class);
        Alert alert = (Alert) started.getSerializableExtra("alertEntity");
        assertEquals("Lockdown", alert.getReason());
        assertEquals(5001, alert.getContact().getGroupId());
        // its confirm screen (target/fast-alert-confirm.png): a tap on the group's name opens the group popup
        ConfirmSendAlertActivity confirm = Robolectric.buildActivity(ConfirmSendAlertActivity.class, started).setup().get();
        SignedInApp.draw(confirm, "target/fast-alert-confirm.png");
        SignedInApp.openGroupPopup(confirm, alert.getContact().getNoticeGroupName(), "target/fast-alert-group-popup.png");
    }

    @Test
    public void aLockdownOfTwoGroupsShowsHowManyArePicked() throws Exception {
        ConfirmSendAlertActivity confirm = confirmLockdownOfTwoGroups();
        // its group row opens the group picker: one of the two picked and saved, the row shows the name and (1)
        String name = pickFirstGroup(confirm);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ArrayList<View> found = new ArrayList<>();
        confirm.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !view.isShown());
        TextView count = (TextView) ((ViewGroup) found.get(0).getParent()).getChildAt(1);
        assertTrue(count.isShown());
        assertEquals("(1)", count.getText().toString());
    }

    @Test
    public void aSlideSendsOnlyOnceAGroupIsPicked() throws Exception {
        ConfirmSendAlertActivity confirm = confirmLockdownOfTwoGroups();
        EditText information = confirm.findViewById(R.id.et_information);
        information.setText("Intruder at the gate");
        // no group picked: the slide shows its notice, sends nothing and keeps the screen with the text
        slide(confirm);
        assertEquals(confirm.getString(R.string.send_alert_str15), ShadowToast.getTextOfLatestToast());
        assertTrue(information.isEnabled());
        assertFalse(confirm.isFinishing());
        // one group picked and saved: the slide sends the alert to it
        String name = pickFirstGroup(confirm);
        slide(confirm);
        SignedInApp.await("the server's answer closes the screen", confirm::isFinishing);
        long id = 0;
        for (GroupEntity group : MainActivity.groupMap.values()) {
            id = name.equals(group.getNoticeGroupName()) ? group.getGroupId() : id;
        }
        List<JSONObject> sent = StandInServer.alerts(id);
        assertEquals("Intruder at the gate", sent.get(sent.size() - 1).getString("alert_information"));
    }

    /** Alice makes a second group with a Lockdown alert, signs in again and opens the Lockdown of both from the fast alert tab. */
    private static ConfirmSendAlertActivity confirmLockdownOfTwoGroups() throws Exception {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        // alice makes a second group with a Lockdown alert
        SignedInApp.groupsTab(main).findViewById(R.id.create_group_view).performClick();
        ActivityController<CreateGroupMainActivity> hub = Robolectric.buildActivity(CreateGroupMainActivity.class,
                SignedInApp.awaitStarted(CreateGroupMainActivity.class)).setup();
        ((EditText) hub.get().findViewById(R.id.et_group_name)).setText("Bus Drivers");
        hub.get().findViewById(R.id.lay_group_alert_types_setting).performClick();
        hub.pause();
        GroupBasicAlertTypeActivity types = Robolectric.buildActivity(GroupBasicAlertTypeActivity.class,
                SignedInApp.awaitStarted(GroupBasicAlertTypeActivity.class)).setup().get();
        ((EditText) types.findViewById(R.id.et_alertType)).setText("Lockdown");
        types.findViewById(R.id.img_add).performClick();
        types.findViewById(R.id.back_btn).performClick();
        hub.resume();
        hub.get().findViewById(R.id.btn_create_group).performClick();
        SignedInApp.await("the server creates the group", hub.get()::isFinishing);
        // signed in again, the app asks the server for its fast alert lists
        main = SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the Lockdown of both groups", () -> !MainActivity.criticalAlerts.isEmpty()
                && MainActivity.criticalAlerts.get(0).getItems().size() == 2);

        Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_FAST_ALERT)).getContentAsIntent();
        FastAlertActivity fast = Robolectric.buildActivity(FastAlertActivity.class, tab).setup().get();
        fast.lv_critical.getAdapter().getView(0, null, fast.lv_critical).performClick();
        ConfirmSendAlertActivity confirm = Robolectric.buildActivity(ConfirmSendAlertActivity.class,
                SignedInApp.awaitStarted(ConfirmSendAlertActivity.class)).setup().get();
        return confirm;
    }

    /** The confirm screen's group row opens the group picker; its first group is picked and saved. Returns its name. */
    private static String pickFirstGroup(ConfirmSendAlertActivity confirm) {
        SignedInApp.tapText(confirm, confirm.getString(R.string.send_alert_str14));
        ListView picker = confirm.findViewById(R.id.lv_groups);
        View picked = picker.getAdapter().getView(0, null, picker);
        String name = ((TextView) picked.findViewById(R.id.tv_group_name)).getText().toString();
        picked.findViewById(R.id.lay_group).performClick();
        confirm.findViewById(R.id.tv_selected_save).performClick();
        return name;
    }

    /** A finger on the slider's thumb slides it to the end and lifts. */
    private static void slide(ConfirmSendAlertActivity confirm) {
        Slider slider = ((SlideView) confirm.findViewById(R.id.slider_send)).getSeekBar();
        Rect thumb = slider.getThumb().getBounds();
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, thumb.centerX(), thumb.centerY(), 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, slider.getWidth(), thumb.centerY(), 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, slider.getWidth(), thumb.centerY(), 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private static String text(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(android.R.id.text1)).getText().toString();
    }
}
