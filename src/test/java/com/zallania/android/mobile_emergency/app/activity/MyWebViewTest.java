package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The in-app page: what the page calls on the "jalsatec" bridge, its image taps and its file chooser. */
@RunWith(RobolectricTestRunner.class)
public class MyWebViewTest {

    @Test
    public void pageCallsTheBridgeAndPicksAFile() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        // as AssessActivity's openNewWin opens a page
        Intent open = new Intent(Intent.ACTION_VIEW).putExtra("type", 16).putExtra("title", "Assessment")
                .putExtra("url", "https://assess.example/form");
        MyWebView page = Robolectric.buildActivity(MyWebView.class, open).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("https://assess.example/form", shadowOf(web).getLastLoadedUrl());
        MyWebView.JsBridge bridge = (MyWebView.JsBridge) shadowOf(web).getJavascriptInterface("jalsatec");
        assertNotNull(bridge);

        bridge.TitleShow("Step 2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Step 2", ((TextView) page.findViewById(R.id.tv_common_title)).getText().toString());

        bridge.openImage("https://assess.example/a.png");
        Intent picture = shadowOf(page).getNextStartedActivity();
        assertEquals(ShowPictureActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("https://assess.example/a.png", picture.getStringExtra("path"));

        // a plain page (type 0) once loaded gets the script that hands image taps to the bridge's openImage
        MyWebView plain = Robolectric.buildActivity(MyWebView.class, new Intent(open).putExtra("type", 0)).setup().get();
        WebView plainWeb = plain.findViewById(R.id.web_view);
        shadowOf(plainWeb).getWebViewClient().onPageFinished(plainWeb, "https://assess.example/form");
        String script = shadowOf(plainWeb).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:"));
        String bridgeName = script.replaceAll("(?s).*window\\.(\\w+)\\.openImage.*", "$1");
        assertNotNull(bridgeName, shadowOf(plainWeb).getJavascriptInterface(bridgeName));

        // the page's file input: the picker's answer goes back to the page
        Uri[][] picked = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, v -> picked[0] = v, null);
        ShadowActivity.IntentForResult ask = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.getAction());
        shadowOf(page).receiveResult(ask.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://files/report.pdf")));
        assertEquals("content://files/report.pdf", picked[0][0].toString());

        bridge.CloseNativeWin(1);
        assertTrue(page.isFinishing());
        assertEquals(1, shadowOf(page).getResultCode());
    }

    /** The user follows a link to another site: its page cannot close the window; back on the page's own site it can. */
    @Test
    public void anotherSitesPageCannotCloseTheWindow() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        Intent open = new Intent(Intent.ACTION_VIEW).putExtra("type", 16).putExtra("url", "https://assess.example/form");
        MyWebView page = Robolectric.buildActivity(MyWebView.class, open).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        MyWebView.JsBridge bridge = (MyWebView.JsBridge) shadowOf(web).getJavascriptInterface("jalsatec");

        shadowOf(web).getWebViewClient().onPageStarted(web, "https://news.example/today", null);
        bridge.CloseNativeWin();
        assertFalse(page.isFinishing());

        shadowOf(web).getWebViewClient().onPageStarted(web, "https://assess.example/form/done", null);
        bridge.CloseNativeWin();
        assertTrue(page.isFinishing());
    }
}
