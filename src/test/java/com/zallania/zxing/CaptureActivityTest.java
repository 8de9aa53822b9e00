package com.zallania.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The scanner opened as a circle's scan icon opens it (type 2, a numeric code of up to 10 digits):
 * a code the camera reads goes back to the caller; a longer one is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static CaptureActivity scan(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("type", 2);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        scanner.onScanResultCallback(new Result(code, null, null, BarcodeFormat.QR_CODE));
        ShadowLooper.idleMainLooper();
        return scanner;
    }

    @Test
    public void numericCodeGoesBackToTheCaller() {
        CaptureActivity scanner = scan("1234567890");
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("1234567890", shadowOf(scanner).getResultIntent().getStringExtra("qrcode"));

        assertFalse(scan("12345678901").isFinishing());
    }
}
