package com.zallania.jalsatec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** Test helper: the app signed in to the stand-in server from its launcher screen, and waits on the main looper. */
public final class SignedInApp {
    private SignedInApp() {
    }

    /** Starts the stand-in server and signs the account in; returns the MainActivity the app opens. */
    public static MainActivity signIn(String account, String password) throws InterruptedException {
        // each sign-in starts signed out (a method before may have signed in; statics stay)
        com.zallania.jalsatec.utils.Constants.isLogin = false;
        Thread.setDefaultUncaughtExceptionHandler(null);
        StandInServer.start();
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "standin-device-c");
        android.provider.Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "device_name", "Robolectric phone");
        org.robolectric.shadows.ShadowLog.stream = System.out;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        return Robolectric.buildActivity(MainActivity.class, awaitStarted(MainActivity.class)).setup().get();
    }

    /** Runs the main looper until the app starts this screen; returns the Intent it used. */
    public static Intent awaitStarted(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(screen.getSimpleName() + " was not started", () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail(what);
    }
}
