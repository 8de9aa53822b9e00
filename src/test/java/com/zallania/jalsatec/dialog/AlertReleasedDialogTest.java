package com.zallania.jalsatec.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.AlertInfoLoader;
import com.zallania.support.JNIMsgProxy;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** An organisation alert the account has seen, once released by the server, pops up the release dialog over the screen in use with the alert. */
@RunWith(RobolectricTestRunner.class)
public class AlertReleasedDialogTest {

    private static void bizAlert(int type) {
        byte[] data = ("{\"alert_id\":4501,\"type\":" + type + ",\"alert_type\":\"Fire\",\"action\":\"Evacuate\","
                + "\"alert_info\":\"Leave the building\",\"alert_time\":1700000000000,\"sender_account\":\"bob\","
                + "\"sender_name\":\"Bob\",\"alert_scope\":1,\"alert_group_name\":\"Staff\","
                + "\"sender_unit\":[{\"unit_name\":\"Office\"}],\"alert_units\":[]}").getBytes(StandardCharsets.UTF_8);
        new JNIMsgProxy().v50_biz_alert_info(data.length, data, 0, 0L, 1);
    }

    @Test
    public void releasedAlertPopsUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.account = "alice";
        Constants.isLogin = true;
        Constants.shortNum = 10001;
        // an organisation account signed in, its main screen in use
        BusinessMainActivity.isGroupLoading = true;
        Constants.mContext = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();

        bizAlert(1);
        StandInSignIn.await(() -> !AlertInfoLoader.running && BusinessLoginActivity.messageList.stream()
                .anyMatch(e -> e.getLastModified() == 4501), "the alert listed");
        bizAlert(2);
        StandInSignIn.await(() -> ShadowDialog.getLatestDialog() instanceof MyReleaseAlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), "the release dialog");
        Dialog released = ShadowDialog.getLatestDialog();
        assertEquals("Leave the building", ((TextView) released.findViewById(R.id.alert_info)).getText().toString());
        assertEquals("Fire/Evacuate", ((TextView) released.findViewById(R.id.tv_title2)).getText().toString());
        // no longer kept as an alert the account has seen
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("alertSharePreferencealice", Context.MODE_PRIVATE)
                .getString("4501", ""));
    }
}
