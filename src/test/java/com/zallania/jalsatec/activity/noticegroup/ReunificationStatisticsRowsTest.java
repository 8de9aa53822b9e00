package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.reunification.activity.ReunificationStaticsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * ReunificationStatisticsAdapter: the statistics' missing count, opened from the reunification the chat's message
 * enters, lists the running reunification's missing students by name (the server's Cid Park).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapReady.class)
public class ReunificationStatisticsRowsTest {

    @Before
    public void noCachedStudents() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        new ReunificationStudentDb(RuntimeEnvironment.getApplication()).deleteByGroup("5001");
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void statisticsDetailsListTheMissingStudents() {
        MyApplication.googlePlayAvailable = true;
        ReunificationOperateActivity operate = ReunificationFromChatTest.openFromChat().get();
        ListView students = operate.findViewById(R.id.lv_students);
        StandInSignIn.await(() -> students.getAdapter().getCount() == 1, "the reunification's students");
        operate.findViewById(R.id.tv_statistics).performClick();
        ReunificationStaticsActivity statics = Robolectric.buildActivity(ReunificationStaticsActivity.class,
                StandInSignIn.awaitStarted(ReunificationStaticsActivity.class)).setup().get();
        StandInSignIn.await(() -> "1".equals(((TextView) statics.findViewById(R.id.tv_missing_count)).getText().toString()),
                "the missing count");

        statics.findViewById(R.id.rel_missing).performClick();
        ReunificationStatisticsDetailsActivity screen = Robolectric.buildActivity(ReunificationStatisticsDetailsActivity.class,
                StandInSignIn.awaitStarted(ReunificationStatisticsDetailsActivity.class)).setup().get();
        ListView list = screen.listView;
        StandInSignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, "the missing students");
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Cid Park", ((TextView) row.findViewById(R.id.stu_name)).getText().toString());
    }
}
