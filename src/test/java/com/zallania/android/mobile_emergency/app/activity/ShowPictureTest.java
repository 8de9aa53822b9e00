package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.file.FileCrypto;

/** A student's photo, kept encrypted, opens full screen from a decrypted copy. */
@RunWith(RobolectricTestRunner.class)
public class ShowPictureTest {

    @Test
    public void anEncryptedPhotoIsShownFromItsDecryptedCopy() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.account = "tester";
        standin.DeviceKeyStore.install();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File plain = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File kept = new File(dir, "student-42.png");
        FileCrypto.encryptFile(plain, kept);
        assertTrue(FileCrypto.isEncryptedFile(kept));

        // as the roster's student card opens a cached photo
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShowPictureActivity.class)
                .putExtra("path", kept.getAbsolutePath()).putExtra("isShowSinglePic", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<ShowPictureActivity> controller = Robolectric.buildActivity(ShowPictureActivity.class, open).setup();
        controller.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();

        ViewPager pager = controller.get().findViewById(R.id.viewpager1);
        assertEquals(1, pager.getAdapter().getCount());
        ImageView page = (ImageView) ((ViewGroup) pager).getChildAt(0);
        assertNotNull(page.getDrawable());
        File copy = new File(Constants.getSDPath() + "/JalsaTec/tester/temp/.temp_preview" + kept.getName());
        assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(copy.toPath()));
    }
}
