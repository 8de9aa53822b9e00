package com.zallania.jalsatec.broadcastreceiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.service.AlertSoundPlayer;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Swiping away the app's message notification stops the alert tone (its delete intent reaches NotificationReceiver). */
@RunWith(RobolectricTestRunner.class)
public class NotificationDismissTest {

    @Test
    public void dismissingTheMessageNotificationStopsTheAlertTone() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Application app = RuntimeEnvironment.getApplication();
        Constants.mContext = Robolectric.buildActivity(LoginActivity.class).get();
        AlertSoundPlayer.playAlertSound("1", null, "0");
        assertTrue(AlertSoundPlayer.alertSoundPlaying);

        MessageEntity text = new MessageEntity();
        text.setSenderId(10002);
        text.setSenderName("bob");
        text.setMessageType((byte) 0);
        Message msg = new Message();
        msg.what = 1;
        msg.getData().putSerializable("messageEntity", text);
        BackgroundViewModel.notificationHandler.sendMessage(msg);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(1);
        assertNotNull(shown);
        shown.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AlertSoundPlayer.alertSoundPlaying);
    }
}
