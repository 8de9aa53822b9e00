package com.zallania.jalsatec.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Pair;
import android.webkit.WebView;

import com.obvovan.sdk.lmprinter.PrinterModel;
import com.obvovan.sdk.lmprinter.PrinterService;
import com.obvovan.sdk.lmprinter.setting.PrintImageSettings;
import com.obvovan.sdk.lmprinter.setting.PrintSettings;
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.Collections;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * A web page's label print through the "jalsatec" bridge: the printer search finds the paired
 * label printer, the printer SDK's driver opens its channel, reads the loaded label, prints the
 * page's image with the label settings the app chose, and the page is told the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelPrintTest {

    @Before
    public void noCrashExit() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void aPagesPrintReachesThePairedPrinterWithTheChosenLabelAndThePageHearsSuccess() throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("QL-820NWB");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        String image = Base64.getEncoder().encodeToString(png.toByteArray());

        print(Collections.singleton(printer), "{\"numCopies\":2,\"autoCut\":false,\"printOrientation\":\"Portrait\","
                + "\"imageType\":\"png\",\"fileBase64\":\"" + image + "\"}", "'PrintError','NoError'");

        assertEquals(1, PrinterService.printed.size());
        Pair<Bitmap, PrintSettings> job = PrinterService.printed.get(0);
        assertEquals(30, job.first.getWidth());
        assertEquals(20, job.first.getHeight());
        QLPrintSettings settings = (QLPrintSettings) job.second;
        assertEquals(PrinterModel.QL_820NWB, settings.getPrinterModel());
        // The printer reports black ink, so the app picks the 60 x 86 mm die-cut label.
        assertEquals(QLPrintSettings.LabelSize.DieCutW60H86, settings.getLabelSize());
        assertEquals(2, settings.getNumCopies());
        assertFalse(settings.isAutoCut());
        assertEquals(PrintImageSettings.Orientation.Portrait, settings.getPrintOrientation());
    }

    @Test
    public void withNoPrinterPairedThePageIsToldNoneWasFound() throws Exception {
        print(Collections.emptySet(), "{\"imageType\":\"png\",\"fileBase64\":\"\"}",
                "'PrinterSearchError','PrinterNotFound'");
    }

    /** Opens the page, asks its bridge to print with the paired devices given, and waits for the page's answer. */
    private static void print(Set<BluetoothDevice> paired, String json, String answer) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(paired);

        Intent intent = new Intent(app, MyGlobalWebView.class).putExtra("url", "https://http-localhost/eoc").putExtra("title", "");
        MyGlobalWebView page = Robolectric.buildActivity(MyGlobalWebView.class, intent).create().get();
        WebView webView = ReflectionHelpers.getField(page, "webView");
        Object bridge = shadowOf(webView).getJavascriptInterface("jalsatec");
        assertNotNull(bridge);
        Method print = bridge.getClass().getMethod("printBrotherLabel", String.class, String.class);
        print.setAccessible(true);
        print.invoke(bridge, json, "cb7");

        String expected = "javascript:printBrotherLabelCallback('cb7'," + answer + ")";
        long end = System.currentTimeMillis() + 20000;
        while (!expected.equals(shadowOf(webView).getLastLoadedUrl())) {
            if (System.currentTimeMillis() > end) {
                fail("the page was not answered: " + shadowOf(webView).getLastLoadedUrl());
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
