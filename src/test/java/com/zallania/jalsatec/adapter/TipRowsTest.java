package com.zallania.jalsatec.adapter;

import static com.zallania.jalsatec.adapter.Rows.row;
import static com.zallania.jalsatec.adapter.Rows.text;
import static com.zallania.jalsatec.adapter.Rows.start;
import static com.zallania.jalsatec.adapter.Rows.group;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.ReportToGroupListActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipDetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypesListActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.entity.MediaItem;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The tip lists: the fast alert tab's report tips and their group chooser, a group's tip types, a tip's handling history.
 * The server's data offers each tip in one group only, one tip a group, and serves no handling history: the lists are
 * filled here.
 */
@RunWith(RobolectricTestRunner.class)
public class TipRowsTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.account = "alice";
    }

    /**
     * The fast alert tab's report tips (FastAlertActivity, FastAlertImportantAdapter2) are listed by
     * the tip type's title; a tip sent to several groups opens the group chooser
     * (ReportToGroupListActivity, FastReportToAdapter), whose tapped group is picked for Next.
     */
    @Test
    public void fastAlertReportTipsOpenTheGroupChooser() {
        GroupInfo2 tip = new GroupInfo2();
        tip.setTitle("Bullying");
        tip.setMessages(new ArrayList<>(Arrays.asList(group(7, "Staff"), group(8, "Gym team"))));
        MainActivity.reportTips.clear();
        MainActivity.reportTips.add(tip);
        Constants.isOffline = false;

        FastAlertActivity fast = start(FastAlertActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FastAlertActivity.class));
        ListView tips = fast.findViewById(R.id.lv_report);
        View tipRow = row(tips, 0);
        assertEquals("Bullying", ((TextView) tipRow.findViewById(android.R.id.text1)).getText().toString());
        tips.performItemClick(tipRow, 0, 0);
        Intent chooser = shadowOf(fast).getNextStartedActivity();
        assertEquals(ReportToGroupListActivity.class.getName(), chooser.getComponent().getClassName());

        Activity groups = start(ReportToGroupListActivity.class, chooser);
        ListView list = groups.findViewById(R.id.lv_groups);
        View gym = row(list, 1);
        assertEquals("Gym team", text(gym, R.id.tv_group_name));
        assertFalse(groups.findViewById(R.id.tv_send).isEnabled());
        gym.performClick();
        assertEquals(R.mipmap.radio_btn_check,
                shadowOf(((ImageView) row(list, 1).findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId());
        assertTrue(groups.findViewById(R.id.tv_send).isEnabled());
    }

    private static GroupInfo2 tipType(String title, byte mode) {
        GroupInfo2 tip = new GroupInfo2();
        tip.setTitle(title);
        tip.setKeyword(title.toLowerCase() + ".tip");
        tip.setMode(mode);
        return tip;
    }

    /**
     * A group's tip types (TipTypesListActivity, TipTypesListAdapter) are its owners by title, each
     * mode under its header; a tapped type without a web address opens its form (TipTypeActivity).
     */
    @Test
    public void tipTypesListTheGroupsTipsAndOpenTheTappedForm() throws InterruptedException {
        GroupEntity group = group(5004, "Staff");
        group.setOwners(new ArrayList<>(Arrays.asList(tipType("Bullying", (byte) 0), tipType("Maintenance", (byte) 1))));
        ChatActivity.currentGroup2 = group;
        Constants.isActive = true;
        Constants.isInGroup = true;
        TipTypesListActivity screen = start(TipTypesListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TipTypesListActivity.class));
        ListView list = screen.findViewById(R.id.lv_tips);
        assertEquals(2, list.getAdapter().getCount());
        View second = row(list, 1);
        assertEquals("Maintenance", text(second, R.id.tv_type_name));
        assertEquals(View.VISIBLE, second.findViewById(R.id.split_view).getVisibility());
        row(list, 0).findViewById(R.id.relay_tip_item).performClick();
        Intent form = SignedInApp.awaitStarted(TipTypeActivity.class);
        assertEquals("Bullying", ((GroupInfo2) form.getSerializableExtra("tip")).getTitle());
    }

    /**
     * A tip's handling history (TipDetailsActivity, TipDetailsAdapter): a step as the tip's history
     * file is read (time, handler, comment, state) shows who handled it when, their comment and
     * the closed state.
     */
    @Test
    public void tipHistoryShowsTheHandlingStep() {
        MediaItem step = new MediaItem();
        step.setShowTime("12/16/2026 09:30 AM");
        step.setTime(1797413400L);
        step.setComments("Comment: Office informed");
        step.setUserName("Carol Diaz");
        step.setUserId(1003);
        step.setState("3");
        TipDetailsActivity.tipList.clear();
        TipDetailsActivity.tipList.add(step);
        Constants.isOffline = true;
        TipDetailsActivity history = start(TipDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TipDetailsActivity.class));
        View row = row(history.findViewById(R.id.lv_report_preview), 0);
        assertEquals("Carol Diaz", text(row, R.id.tv_sender));
        assertEquals("12/16/2026 09:30 AM", text(row, R.id.tv_time));
        assertEquals("Comment: Office informed", text(row, R.id.tv_comment_info));
        assertEquals(history.getString(R.string.ShowTipAdapter_str4), text(row, R.id.tv_action_info));
        assertEquals(View.GONE, row.findViewById(R.id.tv_info).getVisibility());
    }

    /** A tip's receivers (TipEditAdapter): the signed-in user, named nowhere in the group, shows by the name stored for the account. */
    @Test
    public void tipReceiversNameTheSignedInUser() {
        Constants.shortNum = 1001;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("userinfo_alice", Context.MODE_PRIVATE).edit().putString("name", "Alice Park").commit();
        CreateGroupMainActivity.currentGroup = group(5004, "Staff");
        UserInfo me = new UserInfo();
        me.setUserId(1001);
        ListView list = new ListView(activity);
        list.setAdapter(new TipEditAdapter(new ArrayList<>(Arrays.asList(me)), activity));
        assertEquals("Alice Park", text(row(list, 0), R.id.tv_rev));
    }
}
