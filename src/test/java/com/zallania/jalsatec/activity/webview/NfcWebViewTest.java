package com.zallania.jalsatec.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.webkit.WebView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.Constants;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** A page in the NFC web window asks the bridge to read a tag; the tag's id and text come back to the page. */
@RunWith(RobolectricTestRunner.class)
public class NfcWebViewTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        Constants.isLogin = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @Test
    public void readTagReachesThePage() throws Exception {
        // as MyGlobalWebView's openNFCWebViewWin opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyNFCWebViewActivity.class)
                .putExtra("title", "Badge check").putExtra("url", "https://localhost/nfc");
        ActivityController<MyNFCWebViewActivity> controller = Robolectric.buildActivity(MyNFCWebViewActivity.class, intent).setup();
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
