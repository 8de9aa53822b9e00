package com.zallania.application;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: runs the app under Robolectric (MyApplication from the manifest, then the
 * launcher LoginActivity with its layout) and saves a screenshot of the login screen as
 * target/start-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // the app's server (the stand-in on this machine) answers what the login screen asks
        StandInServer.start();
        // MyApplication's CrashHandler ends the process on an uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoginActivity.class.getName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();

        View decor = login.getWindow().getDecorView();
        int width = login.getResources().getDisplayMetrics().widthPixels;
        int height = login.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));

        File out = new File(System.getProperty("user.dir"), "target/start-login.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
        StandInServer.stop();
    }
}
