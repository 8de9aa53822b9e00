package com.jalsatec.alarm;

import static org.junit.Assert.fail;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zallania.application.MyApplication;

import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * MyApplication as it starts on the radio the alarm flavour runs on (model toronto_sd7), with the
 * stand-in server up and the radio's ANDROID_ID set (the status check MyApplication's start sends
 * carries it).
 */
public class RadioApplication extends MyApplication {
    public static final String RADIO_ID = "standin-radio-1";

    @Override
    public void onCreate() {
        // MyApplication's CrashHandler would end the test JVM on a stray thread's failure
        Thread.setDefaultUncaughtExceptionHandler(null);
        ShadowBuild.setModel("toronto_sd7");
        StandInServer.start();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, RADIO_ID);
        // the alarm reads it through Settings.System, which a device answers from Secure (a moved
        // key); Robolectric's settings keep the two apart
        Settings.System.putString(getContentResolver(), Settings.Secure.ANDROID_ID, RADIO_ID);
        // a device always has its name (the sign-in sends it); Robolectric's settings hold none
        Settings.Global.putString(getContentResolver(), Settings.Global.DEVICE_NAME, "toronto_sd7");
        // and its mobile network names its kind (Robolectric's default network has no subtype name)
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(lte, "mSubtypeName", "LTE");
        Shadows.shadowOf(getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(lte);
        // Retrofit picks its platform once, by the VM's name: on a device its callbacks run on the
        // main thread (the alarm's view models set LiveData in them); Robolectric runs on a JVM
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        super.onCreate();
    }

    /** Runs the main looper until the radio's state holds (its server's answers arrive on other threads); fails with what after 20 s. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail(what);
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
