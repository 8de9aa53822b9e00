package com.zallania.jalsatec;

import android.app.Activity;
import android.content.Intent;

import com.zallania.jalsatec.activity.main.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helper: the app signed in to the stand-in server from its launcher screen (through StandInSignIn), with MainActivity built. */
public final class SignedInApp {
    private SignedInApp() {
    }

    /** Starts the stand-in server and signs the account in; returns the MainActivity the app opens. */
    public static MainActivity signIn(String account, String password) throws InterruptedException {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        return Robolectric.buildActivity(MainActivity.class, StandInSignIn.submitLogin(account, password)).setup().get();
    }

    /** Runs the main looper until the app starts this screen; returns the Intent it used. */
    public static Intent awaitStarted(Class<? extends Activity> screen) throws InterruptedException {
        return StandInSignIn.awaitStarted(screen);
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        StandInSignIn.await(done, what);
    }
}
