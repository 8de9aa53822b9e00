package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.entity.GroupEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import standin.StandInServer;

/**
 * The start's job: signing in from LoginActivity with an account of the stand-in server reaches
 * MainActivity with its groups, fast-alert and me tabs.
 */
@RunWith(RobolectricTestRunner.class)
// the same sandbox as StartApp: the MsgProxy stand-in library loads into one class loader per JVM
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SignInTest {

    @Before
    public void startServer() {
        // MyApplication's CrashHandler ends the process on an uncaught exception; here a stray
        // background thread's failure is reported by the test runner instead.
        Thread.setDefaultUncaughtExceptionHandler(null);
        StandInServer.start();
        // a device has an ANDROID_ID and a name; the login sends both
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "standin-device-1");
        android.provider.Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "device_name", "Robolectric phone");
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Runs the main looper until the app starts this screen; returns the Intent it used. */
    static Intent awaitStarted(Class<? extends Activity> screen) {
        return StandInSignIn.awaitStarted(screen);
    }

    /** Signs in from the launcher LoginActivity and opens the MainActivity the app starts. */
    static MainActivity signIn(String account, String password) throws InterruptedException {
        // each sign-in starts signed out (a method before may have signed in; statics stay)
        com.zallania.jalsatec.utils.Constants.isLogin = false;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        return Robolectric.buildActivity(MainActivity.class, awaitStarted(MainActivity.class)).setup().get();
    }

    /** Opens the groups tab as MainActivity hosts it. */
    static NoticeGroupsActivity openGroupsTab(MainActivity main) {
        return Robolectric.buildActivity(NoticeGroupsActivity.class,
                shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_GROUPS)).getContentAsIntent()).setup().get();
    }

    @Test
    public void signInReachesMainActivityWithItsTabs() throws Exception {
        MainActivity main = signIn("alice", "alice-pass-1");
        ShadowTabHost tabs = shadowOf(main.getTabHost());
        assertEquals(NoticeGroupsActivity.class.getName(),
                shadowOf(tabs.getSpecByTag(MainActivity.TAB_GROUPS)).getContentAsIntent().getComponent().getClassName());
        assertEquals(FastAlertActivity.class.getName(),
                shadowOf(tabs.getSpecByTag(MainActivity.TAB_FAST_ALERT)).getContentAsIntent().getComponent().getClassName());
        assertEquals(MeActivity.class.getName(),
                shadowOf(tabs.getSpecByTag(MainActivity.TAB_ME)).getContentAsIntent().getComponent().getClassName());

        // the groups tab asks the server for alice's groups and lists them
        NoticeGroupsActivity groups = openGroupsTab(main);
        ListView list = groups.findViewById(R.id.lv_noticegroups);
        assertEquals(Arrays.asList("District Safety Team", "Lunch Circle", "Riverside High Staff"), awaitGroupNames(list, 3));

        // on screen: the list's rows are laid out under the menu's views (target/signin-groups.png)
        int height = draw(groups, "target/signin-groups.png");
        assertTrue(list.getTop() >= groups.findViewById(R.id.create_circle_view).getBottom());
        assertEquals(list.getAdapter().getCount(), list.getChildCount());
        View last = list.getChildAt(list.getChildCount() - 1);
        int[] at = new int[2];
        last.getLocationInWindow(at);
        assertTrue(last.getHeight() > 0 && at[1] + last.getHeight() <= height);
    }

    /** Lays the screen out at the display's size and draws it into a PNG, as StartApp does; returns the height. */
    static int draw(Activity screen, String file) throws Exception {
        View decor = screen.getWindow().getDecorView();
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(new File(System.getProperty("user.dir"), file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return height;
    }

    /** Runs the main looper until the list shows n groups; returns their names, sorted. */
    static List<String> awaitGroupNames(ListView list, int n) throws InterruptedException {
        List<String> names = new ArrayList<>();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            names.clear();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                GroupEntity g = (GroupEntity) list.getAdapter().getItem(i);
                if (g.getGroupId() > 0) {
                    names.add(g.getNoticeGroupName());
                }
            }
            if (names.size() >= n) {
                break;
            }
            Thread.sleep(50);
        }
        Collections.sort(names);
        return names;
    }
}
