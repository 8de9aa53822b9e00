package com.zallania.jalsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsatec.slideview.SlideView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.SendAlertActivity;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;

import java.util.function.BooleanSupplier;

import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;

/** Test helper: the app signed in to the stand-in server from its launcher screen (through StandInSignIn), with MainActivity built. */
public final class SignedInApp {
    private SignedInApp() {
    }

    /** Starts the stand-in server and signs the account in; returns the MainActivity the app opens. */
    public static MainActivity signIn(String account, String password) throws InterruptedException {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        return Robolectric.buildActivity(MainActivity.class, StandInSignIn.submitLogin(account, password)).setup().get();
    }

    /**
     * Signs the account in (after another in the same test: its groups, kept in statics a new process starts without,
     * are dropped first) and opens group 5001's chat as the group list keeps it, once the chat has the group's info
     * (its channels, the user's muster permissions).
     */
    public static com.zallania.jalsatec.activity.noticegroup.ChatActivity groupChat(String account, String password)
            throws InterruptedException {
        MainActivity.groupMap.clear();
        signIn(account, password);
        await("the group list", () -> account.equals(com.zallania.jalsatec.utils.Constants.account)
                && MainActivity.groupMap.get("5001") != null);
        com.zallania.jalsatec.activity.noticegroup.ChatActivity chat = Robolectric.buildActivity(
                com.zallania.jalsatec.activity.noticegroup.ChatActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.zallania.jalsatec.activity.noticegroup.ChatActivity.class)
                        .putExtra("groupEntity", MainActivity.groupMap.get("5001"))).setup().get();
        await("the group's info", () -> com.zallania.jalsatec.activity.noticegroup.ChatActivity.currentGroup2.getIndexScaleList().size() > 0);
        return chat;
    }

    /** Opens the groups tab of the signed-in app and, once it lists the group, its chat by a tap on its row. */
    public static ChatActivity openChat(MainActivity main, long groupId) throws InterruptedException {
        tapGroupsRow(main, groupId);
        return Robolectric.buildActivity(ChatActivity.class, awaitStarted(ChatActivity.class)).setup().get();
    }

    /** Opens the groups tab of the signed-in app ({@link #groupsTab}) and, once it lists the group or channel of this id, taps its row. */
    public static void tapGroupsRow(MainActivity main, long groupId) throws InterruptedException {
        ListView groups = groupsTab(main).findViewById(R.id.lv_noticegroups);
        int[] row = {-1};
        await("the group's row", () -> {
            for (int i = 0; i < groups.getAdapter().getCount(); i++) {
                if (((GroupEntity) groups.getAdapter().getItem(i)).getGroupId() == groupId) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        Shadows.shadowOf(groups).performItemClick(row[0]);
    }

    /** Opens the groups tab of the signed-in app (5 s pass first: the sign-in's safety info, its channels, reaches the tab then). */
    public static NoticeGroupsActivity groupsTab(MainActivity main) {
        NoticeGroupsActivity tab = Robolectric.buildActivity(NoticeGroupsActivity.class, Shadows.shadowOf(
                Shadows.shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_GROUPS)).getContentAsIntent()).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        return tab;
    }

    /** The group details that the open chat's details word (its title's right) opens. */
    public static com.zallania.jalsatec.activity.noticegroup.DetailsActivity openDetails(ChatActivity chat)
            throws InterruptedException {
        chat.findViewById(R.id.title_right_imageview).performClick();
        return Robolectric.buildActivity(com.zallania.jalsatec.activity.noticegroup.DetailsActivity.class,
                awaitStarted(com.zallania.jalsatec.activity.noticegroup.DetailsActivity.class)).setup().get();
    }

    /**
     * The group editor that the open chat's details start with their edit action (the circle editor for a circle),
     * taken once the chat's member download has stored the group's members (kept encrypted: the device's key store,
     * standin.DeviceKeyStore, is installed before the chat opens); returns its Intent.
     */
    public static Intent openEditor(ChatActivity chat, Class<? extends Activity> editor) throws InterruptedException {
        String group = "" + ChatActivity.currentGroup2.getGroupId();
        await("the group's members", () -> ChatActivity.downloadDone && !new com.zallania.android.mobile_emergency.app.db
                .GroupMemberDao3().getMembers(com.zallania.jalsatec.utils.Constants.account, group).isEmpty());
        android.view.View edit = openDetails(chat).findViewById(R.id.tv_send);
        org.junit.Assert.assertTrue(edit.isShown());
        edit.performClick();
        return awaitStarted(editor);
    }

    /** Lays the screen's window out at the display's size and draws it into a PNG (path under the build folder); returns the height. */
    public static int draw(Activity screen, String file) throws Exception {
        return draw(screen.getWindow().getDecorView(), file);
    }

    /** Lays a window's decor view out at the display's size and draws it into a PNG; returns the height. */
    public static int draw(android.view.View decor, String file) throws Exception {
        int width = decor.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getResources().getDisplayMetrics().heightPixels;
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream stream = new java.io.FileOutputStream(new java.io.File(System.getProperty("user.dir"), file))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, stream);
        }
        return height;
    }

    /** Whether the view is shown and laid out with a size inside a window of this height. */
    public static boolean onScreen(android.view.View view, int height) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= height;
    }

    /** Runs the main looper until the app starts this screen; returns the Intent it used. */
    public static Intent awaitStarted(Class<? extends Activity> screen) throws InterruptedException {
        return StandInSignIn.awaitStarted(screen);
    }

    /** Runs the main looper until the condition holds (120 s at most). */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        StandInSignIn.await(done, what);
    }

    /**
     * Alice signs in and sends group 5001 an alert of this type from its chat; back in the chat,
     * its ongoing alerts bar opens the ongoing alerts screen, which is returned.
     */
    public static OngoingAlertActivity sendAndOpenOngoing(String type) throws Exception {
        signIn("alice", "alice-pass-1");
        await("the group's alert types", () -> MainActivity.groupMap.get("5001") != null
                && MainActivity.groupMap.get("5001").getAlerts().size() == 2);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupEntity", MainActivity.groupMap.get("5001"))).setup();
        sendAlert(chat.get(), type, false, "Intruder seen", "Main gate");
        await("the alert pushed back", () -> MainActivity.ongoingAlertMaps.get("5001") != null
                && !MainActivity.ongoingAlertMaps.get("5001").isEmpty());
        chat.pause().resume();
        chat.get().findViewById(R.id.tv_ongoing_list).performClick();
        return Robolectric.buildActivity(OngoingAlertActivity.class, awaitStarted(OngoingAlertActivity.class)).setup().get();
    }

    /**
     * Taps the confirm screen on its group name: the group popup opens over the screen with the group's name
     * (drawn to the file), and its close mark shuts it again.
     */
    public static void openGroupPopup(ConfirmSendAlertActivity confirm, String group, String file) throws Exception {
        tapText(confirm, group);
        android.view.View popup = confirm.findViewById(R.id.current_group_content_view);
        TextView name = confirm.findViewById(R.id.tv_pop_group_name);
        assertEquals(group, name.getText().toString());
        org.junit.Assert.assertTrue(onScreen(name, draw(confirm, file)));
        confirm.findViewById(R.id.iv_close_pop).performClick();
        assertFalse(popup.isShown());
    }

    /** Taps the shown text as a finger does: the tap goes to the nearest tappable view holding it. */
    public static void tapText(Activity screen, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !view.isShown());
        android.view.View tapped = found.get(0);
        while (!tapped.isClickable() && tapped.getParent() instanceof android.view.View) {
            tapped = (android.view.View) tapped.getParent();
        }
        org.junit.Assert.assertTrue("a tap on " + text + " reaches a row", tapped.performClick());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Sends the group an alert of this type from its chat: the alert tile, the type picked, then the confirm screen with what is typed, slid to send. */
    public static void sendAlert(ChatActivity chat, String type, boolean drill, String information, String location) throws Exception {
        GridView tiles = chat.findViewById(R.id.function_grideview);
        tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0);
        SendAlertActivity pick = Robolectric.buildActivity(SendAlertActivity.class,
                SignedInApp.awaitStarted(SendAlertActivity.class)).setup().get();
        TextView next = pick.findViewById(R.id.tv_send);
        // nothing picked: the next step stays off
        assertFalse(next.isEnabled());
        ListView types = pick.findViewById(R.id.lv_alerts);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            android.view.View row = types.getAdapter().getView(i, null, types);
            if (type.equals(((TextView) row.findViewById(R.id.tv_alert_type)).getText().toString())) {
                row.performClick();
            }
        }
        next.performClick();

        ConfirmSendAlertActivity confirm = Robolectric.buildActivity(ConfirmSendAlertActivity.class,
                shadowOf(pick).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) confirm.findViewById(R.id.et_information)).setText(information);
        ((EditText) confirm.findViewById(R.id.et_alert_location_details)).setText(location);
        // on screen (target/alert-confirm.png): the information and location boxes, the drill switch and the slider, none over another
        int height = draw(confirm, "target/alert-confirm.png");
        openGroupPopup(confirm, ChatActivity.currentGroup2.getNoticeGroupName(), "target/alert-group-popup.png");
        // the location row holds its Locating: a tap there opens the location picker
        tapText(confirm, confirm.getString(R.string.locating));
        awaitStarted(com.zallania.jalsatec.activity.noticegroup.SendAlertLocationActivity.class);
        int[] ids = {R.id.et_information, R.id.et_alert_location_details, R.id.drill_view, R.id.slider_send};
        for (int i = 0; i < ids.length; i++) {
            android.view.View one = confirm.findViewById(ids[i]);
            org.junit.Assert.assertTrue(onScreen(one, height));
            for (int j = 0; j < i; j++) {
                android.view.View other = confirm.findViewById(ids[j]);
                int[] a = new int[2], b = new int[2];
                one.getLocationInWindow(a);
                other.getLocationInWindow(b);
                org.junit.Assert.assertTrue(a[1] >= b[1] + other.getHeight() || b[1] >= a[1] + one.getHeight());
            }
        }
        // in order: the drill's check icon in its row, the slider under the boxes it sends, the group picker's lines hidden till it opens
        android.view.View row = confirm.findViewById(R.id.drill_view), icon = confirm.findViewById(R.id.iv_drill_check_icon);
        android.view.View box = confirm.findViewById(R.id.et_information);
        int[] r = new int[2], c = new int[2], b = new int[2], s = new int[2];
        row.getLocationInWindow(r);
        icon.getLocationInWindow(c);
        box.getLocationInWindow(b);
        confirm.findViewById(R.id.slider_send).getLocationInWindow(s);
        org.junit.Assert.assertTrue(c[1] >= r[1] && c[1] + icon.getHeight() <= r[1] + row.getHeight() && s[1] >= b[1] + box.getHeight());
        assertFalse(confirm.findViewById(R.id.lv_groups).isShown() || confirm.findViewById(R.id.select_all_view).isShown());
        if (drill) {
            confirm.findViewById(R.id.drill_view).performClick();
        }
        SlideView slide = confirm.findViewById(R.id.slider_send);
        slide.getSeekBar().setProgress(100);
        slide.getSeekBar().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        SignedInApp.await("the server's answer closes the screen", confirm::isFinishing);
        assertEquals(1, shadowOf(confirm).getResultCode());
    }
}
