package com.zallania.android.mobile_emergency.app.activity.changePwd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.file.FileCrypto;

/** Account: a password change is sent and, once the server accepts it, becomes the kept password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = false;
        Constants.account = "alice";
        BusinessConfig.isSupportorganization = true;
        // the signed-in password, kept encrypted as the login keeps it
        Constants.pwd = FileCrypto.encryptString("alice-pass-1", Constants.getEncriptyKey());
    }

    private static String keptPassword() {
        return FileCrypto.decryptString(Constants.pwd, Constants.getEncriptyKey());
    }

    @Test
    public void anAcceptedChangeBecomesTheKeptPassword() {
        // as the organisation home's password tile starts it
        PasswordChangeActivity screen = Robolectric.buildActivity(PasswordChangeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PasswordChangeActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.change_pwd_oldpwd)).setText("wrong-pass-9");
        ((EditText) screen.findViewById(R.id.change_pwd_newpwd)).setText("harbour42Gate");
        ((EditText) screen.findViewById(R.id.change_pwd_repwd)).setText("harbour42Gate");
        screen.findViewById(R.id.tv_send).performClick();
        // a wrong current password sends nothing
        assertEquals(0, PasswordChangeActivity.pendingPasswords.size());

        ((EditText) screen.findViewById(R.id.change_pwd_oldpwd)).setText("alice-pass-1");
        screen.findViewById(R.id.tv_send).performClick();
        assertEquals(1, PasswordChangeActivity.pendingPasswords.size());
        // still the old one until the server answers
        assertEquals("alice-pass-1", keptPassword());

        // no link in this test: the request went out as sequence 0, and the accepting reply comes in
        new JNIMsgProxy().user_info_set_res(0, (byte) 1, (byte) 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("harbour42Gate", keptPassword());
        // the change's broadcast (KickOffReceiver, type 5) keeps it where the next login reads it
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", 0)
                .getString("aliceencrypt_pwd", "");
        assertEquals("harbour42Gate", FileCrypto.decryptString(stored, Constants.getEncriptyKey()));
    }
}
