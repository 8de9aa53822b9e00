package com.zallania.jalsatec.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.util.Pair;
import android.webkit.WebView;

import com.obvovan.sdk.lmprinter.PrinterModel;
import com.obvovan.sdk.lmprinter.PrinterService;
import com.obvovan.sdk.lmprinter.setting.PrintImageSettings;
import com.obvovan.sdk.lmprinter.setting.PrintSettings;
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings;
import com.zallania.jalsatec.broadcastreceiver.USBBroadcastPermissionReceiver;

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
        PrinterService.printed.clear();
    }

    @Test
    public void aPagesPrintReachesThePairedPrinterWithTheChosenLabelAndThePageHearsSuccess() throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("QL-820NWB");
        String image = png();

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

    @Test
    public void aPagesPrintToAUsbPrinterWaitsForTheUsersPermissionAndThenPrints() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbConfiguration config = new UsbConfiguration(1, "", 0, 0);
        config.setInterfaces(new Parcelable[] {new UsbInterface(0, 0, "", UsbConstants.USB_CLASS_PRINTER, 1, 2)});
        UsbDevice printer = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x04f9, 0x209d, 0, 0, 0, "Brother",
                "QL-820NWB", "1.0", new UsbConfiguration[] {config}, "", false, false, false, false, false)
                .build(ReflectionHelpers.createNullProxy(IUsbSerialReader.class));
        UsbManager usb = app.getSystemService(UsbManager.class);
        shadowOf(usb).addOrUpdateUsbDevice(printer, false);

        WebView webView = askToPrint(Collections.emptySet(), "{\"imageType\":\"png\",\"fileBase64\":\"" + png() + "\"}");
        Intent answerTo = new Intent(USBBroadcastPermissionReceiver.USB_PERMISSION_ACTION).setPackage(app.getPackageName());
        PendingIntent asked;
        long end = System.currentTimeMillis() + 20000;
        while ((asked = PendingIntent.getBroadcast(app, 0, answerTo, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE)) == null) {
            if (System.currentTimeMillis() > end) {
                fail("the user was not asked to allow the USB printer");
            }
            Thread.sleep(50);
        }
        assertTrue(PrinterService.printed.isEmpty());

        // the user allows it, and the system hands the app's request back
        shadowOf(usb).addOrUpdateUsbDevice(printer, true);
        asked.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, printer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        awaitAnswer(webView, "'PrintError','NoError'");
        assertEquals(1, PrinterService.printed.size());
        assertEquals(PrinterModel.QL_820NWB, ((QLPrintSettings) PrinterService.printed.get(0).second).getPrinterModel());
    }

    /** A 30 x 20 PNG, as the page sends it. */
    private static String png() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /** Opens the page, asks its bridge to print with the paired devices given, and waits for the page's answer. */
    private static void print(Set<BluetoothDevice> paired, String json, String answer) throws Exception {
        awaitAnswer(askToPrint(paired, json), answer);
    }

    /** Opens the page and asks its bridge to print with the paired devices given; returns the page's view. */
    private static WebView askToPrint(Set<BluetoothDevice> paired, String json) throws Exception {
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
        return webView;
    }

    /** Waits for the page's answer to its print. */
    private static void awaitAnswer(WebView webView, String answer) throws Exception {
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
