package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.setting.FeedbackWebActivity;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The me tab's rows show on screen and open the settings, feedback, office, profile and training screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MeEntriesTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        Constants.isLogin = true;
        Constants.account = "alice";
        Constants.shortNum = 10001;
        Constants.online_token = "token-1";
        Constants.isSupportMyOffice = true;
    }

    private static Intent tap(MeActivity me, int row) throws InterruptedException {
        // the tab ignores a tap that follows another within half a second (of the wall clock)
        Thread.sleep(600);
        me.findViewById(row).performClick();
        return shadowOf(me).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("alice", Context.MODE_PRIVATE).edit()
                .putString("trainingCenterUrl", "https://localhost/training?user=").commit();
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();

        // each row is laid out on screen with a height to tap
        View screen = me.getWindow().getDecorView();
        for (int row : new int[] {R.id.lay_set, R.id.feedback_Lay, R.id.my_office_lay, R.id.lay_name, R.id.lay_account, R.id.training_lay}) {
            View view = me.findViewById(row);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(view.getHeight() > 0 && at[1] + view.getHeight() <= screen.getHeight());
        }

        assertEquals(MySettingsActivity.class.getName(), tap(me, R.id.lay_set).getComponent().getClassName());
        // the feedback row: the feedback page for the signed-in account
        Constants.URL_FEEDBACK_WEB = "https://localhost/web/feedback_web";
        Intent feedback = tap(me, R.id.feedback_Lay);
        assertEquals(FeedbackWebActivity.class.getName(), feedback.getComponent().getClassName());
        String page = shadowOf((android.webkit.WebView) Robolectric.buildActivity(FeedbackWebActivity.class, feedback)
                .setup().get().findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://localhost/web/feedback_web?account=alice&"));
        assertEquals(MyOfficeActivity.class.getName(), tap(me, R.id.my_office_lay).getComponent().getClassName());

        Intent profile = tap(me, R.id.lay_name);
        assertEquals(MyWebView.class.getName(), profile.getComponent().getClassName());
        assertEquals(21, profile.getIntExtra("type", 0));
        assertEquals(true, profile.getStringExtra("url").contains("&token=token-1"));

        // the training page is the organisation's stored address with the user's number
        Intent training = tap(me, R.id.training_lay);
        assertEquals(MyWebView.class.getName(), training.getComponent().getClassName());
        assertEquals("https://localhost/training?user=10001&isNewVersion=1", training.getStringExtra("url"));

        // a second tap within half a second opens nothing
        me.findViewById(R.id.lay_set).performClick();
        me.findViewById(R.id.lay_set).performClick();
        shadowOf(me).getNextStartedActivity();
        assertNull(shadowOf(me).getNextStartedActivity());
    }
}
