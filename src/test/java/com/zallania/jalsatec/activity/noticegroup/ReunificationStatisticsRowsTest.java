package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.SignedInApp;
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
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * ReunificationStatisticsAdapter: the statistics' missing count, opened from the reunification the chat's message
 * enters, lists the running reunification's missing students by name (the server's Cid Park); the statistics page shows
 * its pie and counts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = MapReady.class)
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
    public void statisticsDetailsListTheMissingStudents() throws Exception {
        MyApplication.googlePlayAvailable = true;
        ReunificationOperateActivity operate = ReunificationFromChatTest.openFromChat().get();
        ListView students = operate.findViewById(R.id.lv_students);
        StandInSignIn.await(() -> students.getAdapter().getCount() == 1, "the reunification's students");
        operate.findViewById(R.id.tv_statistics).performClick();
        ReunificationStaticsActivity statics = Robolectric.buildActivity(ReunificationStaticsActivity.class,
                StandInSignIn.awaitStarted(ReunificationStaticsActivity.class)).setup().get();
        StandInSignIn.await(() -> "1".equals(((TextView) statics.findViewById(R.id.tv_missing_count)).getText().toString()),
                "the missing count");
        // on screen (target/reunification-statistics.png): the pie, drawn with its slices, and the counts' rows
        int height = SignedInApp.draw(statics, "target/reunification-statistics.png");
        View pie = statics.findViewById(R.id.mPieChart);
        assertTrue(SignedInApp.onScreen(pie, height));
        Bitmap drawn = Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888);
        pie.draw(new Canvas(drawn));
        boolean missingSlice = false;
        for (int x = 0; x < drawn.getWidth() && !missingSlice; x += 2) {
            for (int y = 0; y < drawn.getHeight() && !missingSlice; y += 2) {
                missingSlice = drawn.getPixel(x, y) == 0xFFF5222D;
            }
        }
        assertTrue("the pie's missing slice", missingSlice);
        assertTrue(SignedInApp.onScreen(statics.findViewById(R.id.tv_missing_count), height));
        assertTrue(SignedInApp.onScreen(statics.findViewById(R.id.tv_Released_count), height));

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
