package com.zallania.jalsatec.checkin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Check-in from a template: the template's details (from the server) hand the subject and options on to the delivery
 * settings screen, which offers SMS for a group with that channel (its text naming the sender); the check-in goes out by app and SMS, and is kept
 * as the group's message with the template's options.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class TemplateCheckInSendTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    static MessageEntity checkInMessage() {
        for (MessageEntity m : new MessageDao().queryMessages("5001", 20, 0L)) {
            if (m.getMessageType() == 100) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void templateCheckInIsSentByAppAndSms() throws Exception {
        ChatActivity chat = SignedInApp.groupChat("alice", "alice-pass-1");
        StartCheckInSmsEmailSettingActivity settings = CheckInSteps.rollCallSettings(chat);

        settings.findViewById(R.id.iv_sms_icon).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.sms_lay).getVisibility());
        // the offered SMS text names the sender and the check-in
        String offered = ((EditText) settings.findViewById(R.id.et_sms_content)).getText().toString();
        assertTrue(offered, offered.contains("Alice Moreno") && offered.contains("Roll call"));
        ((EditText) settings.findViewById(R.id.et_sms_content)).setText("Roll call: answer in the app");
        settings.findViewById(R.id.tv_send).performClick();
        StandInSignIn.await(() -> checkInMessage() != null, "the sent check-in's message");

        MessageEntity sent = checkInMessage();
        assertEquals("Roll call", sent.getMessageContent());
        JSONObject checkIn = new JSONObject(sent.getCheckInInfo());
        assertEquals(1, checkIn.getLong("check_in_tpl_id"));
        assertEquals("Alice Moreno", checkIn.getString("sender_name"));
        assertEquals("Away", checkIn.getJSONArray("check_in_option_list").getJSONObject(1).getString("check_in_option"));
        JSONObject delivery = StandInServer.checkInDelivery("Roll call");
        assertEquals(1, delivery.getJSONObject("notification_method").getInt("sms"));
        assertEquals("Roll call: answer in the app", delivery.getJSONObject("content").getString("sms"));
    }
}
