package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.main.SSOLoginActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.webview.MyGlobalWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The login screen's web pages, at the addresses the server information names: forgot password, the kiosk that kiosk/kiosk signs in to, and the SSO sign-in. */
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

    /** The SSO page's result refuses the sign-in: the page's bridge, on its own thread, shows the notice and closes the screen. */
    @Test
    public void refusedSsoSignInShowsTheNotice() throws Exception {
        Constants.URL_SSO_WEB = "https://http-localhost/web/sso_web";
        SSOLoginActivity sso = Robolectric.buildActivity(SSOLoginActivity.class).setup().get();
        WebView web = sso.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://http-localhost/web/sso_web/result");
        SSOLoginActivity.SourceResultBridge bridge = (SSOLoginActivity.SourceResultBridge) shadowOf(web).getJavascriptInterface("java_obj");
        String html = "<head><title>Print Env Variables</title></head><body><p>retAdfsDesc:"
                + "{\"account\":\"alice\",\"token\":\"\",\"result_code\":\"1\",\"error_code\":0}</p></body>";
        Throwable[] thrown = new Throwable[1];
        Thread bridgeThread = new Thread(() -> {
            try {
                bridge.showSource(html);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        ShadowLooper.idleMainLooper();
        assertEquals(null, thrown[0]);
        assertEquals(sso.getString(R.string.SSOLoginActivity_str2), ShadowToast.getTextOfLatestToast());
        assertTrue(sso.isFinishing());
    }
}
