package com.zallania.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.time.Duration;

/**
 * The scanner opened as a circle's scan icon opens it (type 2, a numeric code of up to 10 digits):
 * a code the camera reads goes back to the caller; a longer one is refused (type 3 likewise, up to 19
 * digits). Also the scan button's page mode (type 6) with its torch and "my QR code" buttons, and a
 * web page's batch scan.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static CaptureActivity scan(int type, String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("type", type);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        scanner.onScanResultCallback(new Result(code, null, null, BarcodeFormat.QR_CODE));
        ShadowLooper.idleMainLooper();
        return scanner;
    }

    @Test
    public void numericCodeGoesBackToTheCaller() {
        CaptureActivity scanner = scan(2, "1234567890");
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("1234567890", shadowOf(scanner).getResultIntent().getStringExtra("qrcode"));

        assertFalse(scan(2, "12345678901").isFinishing());
        // the service subscription's scan (type 3) takes codes of up to 19 digits
        assertEquals("1234567890123456789", shadowOf(scan(3, "1234567890123456789")).getResultIntent().getStringExtra("qrcode"));
        assertFalse(scan(3, "12345678901234567890").isFinishing());
    }

    /** The torch button turns the back camera's flash on and off; the "my QR code" button opens the user's own code page. */
    @Test
    public void torchAndMyQrCodeButtons() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("type", 6);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();

        scanner.findViewById(R.id.iv_switch_flash).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(scanner.getCameraScan().isTorchEnabled());
        scanner.findViewById(R.id.iv_switch_flash).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(scanner.getCameraScan().isTorchEnabled());

        scanner.findViewById(R.id.iv_my_qrcode).performClick();
        Intent page = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MyWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(21, page.getIntExtra("type", 0));
        assertEquals(scanner.getString(R.string.main_str53), page.getStringExtra("title"));
    }

    /** The groups tab's scan button (type 6): a scanned code opens the message scan page for it. */
    @Test
    public void scanButtonCodeOpensTheMessageScanPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("type", 6);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        scanner.onScanResultCallback(new Result("MSG-42", null, null, BarcodeFormat.QR_CODE));
        ShadowLooper.idleMainLooper();

        Intent page = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MyWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(22, page.getIntExtra("type", 0));
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("&qr_code_id=MSG-42&type=1"));
        assertFalse(scanner.isFinishing());
    }

    /** A watch code (type 6) goes to the watch page with its Base64 form intact in the query, '+' and line breaks too. */
    @Test
    public void watchCodeReachesTheWatchPageIntact() throws Exception {
        String code = "android_watch:device=W-1?>&key=~~~?>>/0123456789abcdefghijklmnopqrstuvwxyz";
        Constants.watch_scan_api_url = "https://watch.example/scan";
        try {
            CaptureActivity scanner = scan(6, code);
            String url = shadowOf(scanner).getNextStartedActivity().getStringExtra("url");
            String sent = URLDecoder.decode(url.substring(url.indexOf("&qrcode=") + 8), "UTF-8");
            assertEquals(code, new String(java.util.Base64.getMimeDecoder().decode(sent), "UTF-8"));
        } finally {
            Constants.watch_scan_api_url = "";
        }
    }

    /** A web page's batch scan (as MyGlobalWebView's startScan opens it): the codes read go back together, each once. */
    @Test
    public void webPageBatchScanReturnsItsCodesTogether() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("isKiosk", false)
                .putExtra("screenOrientationType", 0).putExtra("scanBarCodeType", 0).putExtra("cameraMode", 0)
                .putExtra("isWebViewScan", true).putExtra("language", "en");
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        for (String code : new String[]{"A1", "B2", "A1"}) {
            scanner.onScanResultCallback(new Result(code, null, null, BarcodeFormat.QR_CODE));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));

        assertTrue(scanner.isFinishing());
        assertEquals(1, shadowOf(scanner).getResultCode());
        assertEquals("[{\"result\":\"A1\"},{\"result\":\"B2\"}]", shadowOf(scanner).getResultIntent().getStringExtra("scanResult"));
    }
}
