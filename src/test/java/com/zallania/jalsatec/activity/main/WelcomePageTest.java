package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.Constants;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The welcome page opens for the signed-in user; through the bridge it hides the title bar and closes itself. */
@RunWith(RobolectricTestRunner.class)
public class WelcomePageTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        Constants.isLogin = true;
        Constants.shortNum = 10001;
        Constants.online_token = "tok-9";
        Constants.welcome_url = "https://localhost/welcome?org=7001";
        Constants.isNeedShowWelcomeView = true;
    }

    private static void call(Object bridge, String name) throws Exception {
        Method m = bridge.getClass().getMethod(name);
        m.setAccessible(true);
        m.invoke(bridge);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pageOpensForTheUserAndClosesThroughTheBridge() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        WebView web = welcome.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://localhost/welcome?org=7001&user_id=10001&source="));
        assertTrue(url, url.contains("&token=tok-9"));

        Object bridge = shadowOf(web).getJavascriptInterface("jalsatec");
        call(bridge, "TitleDismiss");
        assertEquals(View.GONE, welcome.findViewById(R.id.common_actionbar).getVisibility());
        call(bridge, "CloseNativeWin");
        assertTrue(welcome.isFinishing());
        assertFalse(Constants.isNeedShowWelcomeView);
    }
}
