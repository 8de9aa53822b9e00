package com.zallania.jalsatec.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.utils.Constants;

import app.file.FileCrypto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * FileCrypto through ReBootReceiver: on boot a password kept in plain text is stored encrypted
 * instead, and on the next boot the encrypted one is read back, so direct login still starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredPasswordTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static Intent boot(Application app) {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void plainPasswordIsEncryptedAtBootAndReadBackAtTheNext() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences settings = app.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        settings.edit().putString("account", "alice").putString("alice_pwd", "alice-pass-1")
                .putBoolean("isDirectLogin", true).commit();

        assertEquals(true, boot(app).getBooleanExtra("isAutoStart", false));
        assertFalse(settings.contains("alice_pwd"));
        String stored = settings.getString("aliceencrypt_pwd", "");
        assertNotEquals("", stored);
        assertFalse(stored.contains("alice-pass-1"));

        assertEquals(true, boot(app).getBooleanExtra("isAutoStart", false));
        assertEquals(stored, settings.getString("aliceencrypt_pwd", ""));
        // what the next boot read back (and the password screens decrypt the same way)
        assertEquals("alice-pass-1", FileCrypto.decryptString(stored, Constants.getEncriptyKey()));
    }
}
