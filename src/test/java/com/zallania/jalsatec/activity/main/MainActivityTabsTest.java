package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The screen after login hosts the three tabs and hands them the login's extras. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTabsTest {

    @Test
    public void loginIntentOpensGroupTabWithTheLoginExtras() {
        // The Intent LoginActivity starts MainActivity with after a direct login.
        Intent login = new Intent(Robolectric.setupActivity(android.app.Activity.class), MainActivity.class)
                .putExtra("isNeedShowFastView", false)
                .putExtra("isFirstStartMain", true)
                .putExtra("messageType", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login).setup().get();

        TabHost tabs = main.getTabHost();
        assertEquals(MainActivity.TAB_GROUPS, tabs.getCurrentTabTag());
        assertTrue(MainActivity.isMainStarted());
        assertNotNull(MainActivity.mainHandler);
        String[][] expected = {
                {MainActivity.TAB_GROUPS, "com.zallania.jalsatec.activity.main.NoticeGroupsActivity"},
                {MainActivity.TAB_FAST_ALERT, "com.zallania.jalsatec.activity.main.FastAlertActivity"},
                {MainActivity.TAB_ME, "com.zallania.jalsatec.activity.main.MeActivity"}};
        for (String[] tab : expected) {
            TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tab[0]);
            assertNotNull(tab[0], spec);
            Intent screen = shadowOf(spec).getContentAsIntent();
            assertEquals(tab[1], screen.getComponent().getClassName());
            assertTrue(screen.getBooleanExtra("isFirstStartMain", false));
            assertEquals(1, screen.getIntExtra("messageType", 0));
        }
    }
}
