package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** The me tab's name row opens the signed-in account's own page from the server, at the address the API addresses name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AccountPagesTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void nameRowOpensTheAccountsPage() throws Exception {
        MainActivity main = SignedInApp.signIn("bob", "bob-pass-2");
        SignedInApp.await("the API addresses", () -> !Constants.my_user_info_api_url.isEmpty());
        Intent meTab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_ME)).getContentAsIntent();
        MeActivity me = Robolectric.buildActivity(MeActivity.class, meTab).setup().get();
        Thread.sleep(600);
        me.findViewById(R.id.lay_name).performClick();
        MyWebView page = Robolectric.buildActivity(MyWebView.class, SignedInApp.awaitStarted(MyWebView.class)).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        String html = StandInSignIn.page(url);
        assertTrue(html, html.contains("<p id=\"account\">bob</p>"));
        assertTrue(html, html.contains("<p id=\"qr_code\">" + Constants.shortNum + "</p>"));
    }
}
