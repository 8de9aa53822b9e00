package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;

import com.zallania.support.BusinessConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The organisation home's torch tile (carol signed in, the hub opened from the main screen) lights the back camera's flash as a torch and puts it out
 * again on the next tap, releasing the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class TorchTileTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void theTorchTileTurnsTheBackCameraFlashToTorchAndBackOff() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the phone's back camera has a flash that can be lit as a torch
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera device = Camera.open(BusinessConfig.BackCameraId);
        Camera.Parameters flash = device.getParameters();
        shadowOf(flash).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        device.release();

        // carol's organisation switches the torch on (org_functions_status flash_light)
        BusinessMainActivity home = OrgHub.open("carol", "carol-pass-3");
        OrgHub.tap(home, "Flashlight");
        await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(flash.getFlashMode()));
        Camera lit = BusinessMainActivity.camera;
        assertTrue(BusinessMainActivity.isFlashOn);
        assertTrue(shadowOf(lit).isPreviewing());

        OrgHub.tap(home, "Flashlight");
        await(() -> BusinessMainActivity.camera == null);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash.getFlashMode());
        assertFalse(BusinessMainActivity.isFlashOn);
        assertTrue(shadowOf(lit).isReleased());
        assertNull(BusinessMainActivity.camera);
    }

    /** The tile toggles on a worker thread and reports to the screen's handler. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
