package com.zallania.jalsatec.activity.myaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.support.BusinessConfig;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An organisation member's e-mail, from the server's profile answer, shows on the verify screen the profile's e-mail row opens, and its change opens the e-mail editor. */
@RunWith(RobolectricTestRunner.class)
public class MyVerifyInfoTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        Constants.isLogin = true;
        Constants.isOffline = false;
        Constants.account = "alice";
        Constants.organizationShortNum = 1;
        BusinessConfig.isSupportorganization = true;
        // signed in as an organisation member, the groups load from the organisation
        BusinessMainActivity.isGroupLoading = true;
    }

    private static void put(byte[] data, int at, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, data, at, bytes.length);
    }

    @Test
    public void profileEmailShowsAsBoundAndOpensItsEditor() {
        // the server's profile answer: e-mail at 40, phone country code at 140, cell phone at 150
        byte[] profile = new byte[461];
        put(profile, 40, "alice@riverside.example");
        put(profile, 140, "1");
        put(profile, 150, "5550101");
        new JNIMsgProxy().personal_info_get_res(0, profile);
        shadowOf(Looper.getMainLooper()).idle();

        PasswordChangeActivity profileScreen = Robolectric.buildActivity(PasswordChangeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PasswordChangeActivity.class)).setup().get();
        profileScreen.findViewById(R.id.ly_email).performClick();
        Intent toVerify = shadowOf(profileScreen).getNextStartedActivity();
        assertEquals(MyVerifyInfoActivity.class.getName(), toVerify.getComponent().getClassName());

        MyVerifyInfoActivity verify = Robolectric.buildActivity(MyVerifyInfoActivity.class, toVerify).setup().get();
        // a bound e-mail: the screen offers to unbind it (an unbound one offers only to bind)
        assertEquals(View.VISIBLE, verify.findViewById(R.id.btn_unbind).getVisibility());
        assertEquals(View.VISIBLE, verify.findViewById(R.id.tv_my_info).getVisibility());

        verify.findViewById(R.id.btn_change).performClick();
        Intent toEdit = shadowOf(verify).getNextStartedActivity();
        assertEquals(EditAccountActivity.class.getName(), toEdit.getComponent().getClassName());
        assertEquals(2, toEdit.getIntExtra("type", 0));
        assertEquals("alice@riverside.example", toEdit.getStringExtra("mailbox"));
    }
}
