package com.zallania.jalsatec.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.ReportToGroupListActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The rows of more screens' lists, filled from the data those screens hold. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRowsTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.account = "alice";
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static GroupEntity group(long id, String name) {
        GroupEntity group = new GroupEntity();
        group.setGroupId(id);
        group.setNoticeGroupName(name);
        return group;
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
}
