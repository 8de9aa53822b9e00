package com.zallania.jalsatec.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Collections;

/**
 * A web page's label print through the "jalsatec" bridge: the printer search finds the paired
 * label printer, the printer SDK's driver opens its channel, and the page is told the outcome
 * (the stand-in device can't be reached, so the channel's open error).
 */
@RunWith(RobolectricTestRunner.class)
public class LabelPrintTest {

    @Before
    public void noCrashExit() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void aPagesPrintRequestReachesThePairedPrinterAndAnswersThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("QL-820NWB");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        Intent intent = new Intent(app, MyGlobalWebView.class).putExtra("url", "https://http-localhost/eoc").putExtra("title", "");
        MyGlobalWebView page = Robolectric.buildActivity(MyGlobalWebView.class, intent).create().get();
        WebView webView = ReflectionHelpers.getField(page, "webView");
        Object bridge = shadowOf(webView).getJavascriptInterface("jalsatec");
        assertNotNull(bridge);
        Method print = bridge.getClass().getMethod("printBrotherLabel", String.class, String.class);
        print.setAccessible(true);
        print.invoke(bridge, "{\"timeout\":1,\"numCopies\":1,\"imageType\":\"png\",\"fileBase64\":\"\"}", "cb7");

        String expected = "javascript:printBrotherLabelCallback('cb7','OpenChannelError','OpenStreamFailure')";
        long end = System.currentTimeMillis() + 20000;
        while (!expected.equals(shadowOf(webView).getLastLoadedUrl())) {
            if (System.currentTimeMillis() > end) {
                fail("the page was not answered: " + shadowOf(webView).getLastLoadedUrl());
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, shadowOf(webView).getLastLoadedUrl());
    }
}
