package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.webview.MyGlobalWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** The login screen's web pages, at the addresses the server information names: forgot password, and the kiosk that kiosk/kiosk signs in to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class LoginPagesTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void forgotPasswordOpensTheServersPage() throws Exception {
        LoginActivity login = StandInSignIn.launchWithServerInfo();
        login.findViewById(R.id.tv_forgot_pwd).performClick();
        Intent open = StandInSignIn.awaitStarted(MyWebView.class);
        MyWebView page = Robolectric.buildActivity(MyWebView.class, open).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("https://http-localhost/web/forgot_password", url);
        assertTrue(StandInSignIn.page(url).contains("<h1>Forgot password</h1>"));
    }

    @Test
    public void kioskSignInOpensTheKioskPage() throws Exception {
        LoginActivity login = StandInSignIn.launchWithServerInfo();
        ((EditText) login.findViewById(R.id.et_account)).setText("kiosk");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("kiosk");
        login.findViewById(R.id.tv_login).performClick();
        Intent open = StandInSignIn.awaitStarted(MyGlobalWebView.class);
        assertTrue(open.getBooleanExtra("isKiosk", false));
        MyGlobalWebView kiosk = Robolectric.buildActivity(MyGlobalWebView.class, open).setup().get();
        String url = shadowOf((WebView) kiosk.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("https://http-localhost/web/kiosk", url);
        assertTrue(StandInSignIn.page(url).contains(" kiosk</h1>"));
    }
}
