package com.zallania.jalsatec.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.webkit.WebView;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.webview.MyGlobalWebView;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * A page in the NFC web window, opened by the kiosk page's bridge after the kiosk account's sign-in, asks the bridge to
 * read a tag; the tag's id and text come back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcWebViewTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void readTagReachesThePage() throws Exception {
        // the kiosk account's sign-in opens its page, whose script opens an NFC window by the bridge
        LoginActivity login = StandInSignIn.launchWithServerInfo();
        ((EditText) login.findViewById(R.id.et_account)).setText("kiosk");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("kiosk");
        login.findViewById(R.id.tv_login).performClick();
        MyGlobalWebView kiosk = Robolectric.buildActivity(MyGlobalWebView.class,
                StandInSignIn.awaitStarted(MyGlobalWebView.class)).setup().get();
        Object page = shadowOf((WebView) kiosk.findViewById(R.id.web_view)).getJavascriptInterface("jalsatec");
        Method open = page.getClass().getMethod("openNFCWebViewWin", String.class, String.class);
        open.setAccessible(true);
        open.invoke(page, "Badge check", "https://http-localhost/nfc");
        ActivityController<MyNFCWebViewActivity> controller = Robolectric.buildActivity(MyNFCWebViewActivity.class,
                shadowOf(kiosk).getNextStartedActivity()).setup();
        WebView web = controller.get().findViewById(R.id.web_view);
        Object bridge = shadowOf(web).getJavascriptInterface("jalsatec");
        Method start = bridge.getClass().getMethod("startNFCReading");
        start.setAccessible(true);
        start.invoke(bridge);
        ShadowLooper.idleMainLooper();
        assertEquals(true, shadowOf(web).getLastLoadedUrl().startsWith("javascript:onStartNFCReading("));

        // the reader hands the tag over as a new intent
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "Room 101"));
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x04, 0x52, (byte) 0x9C})
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message}));
        String call = shadowOf(web).getLastLoadedUrl();
        assertEquals(true, call.startsWith("javascript:onNFCReading("));
        JSONObject record = new JSONObject(call.substring("javascript:onNFCReading(".length(), call.length() - 1))
                .getJSONArray("message").getJSONObject(0);
        assertEquals("Room 101", record.getString("data"));
        assertEquals("04:52:9C", record.getString("id"));
        assertEquals("en", record.getString("lang"));
        assertEquals("T", record.getString("recordType"));
    }
}
