package com.zallania.jalsatec.checkin.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Check-in from a template: the details screen hands the subject and options on to the delivery settings screen,
 * whose in-app send reaches the server; the started check-in is kept as the group's message with the template's options.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class TemplateCheckInSendTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static MessageEntity checkInMessage() {
        for (MessageEntity m : new MessageDao().queryMessages("5001", 20, 0L)) {
            if (m.getMessageType() == 100) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void templateCheckInIsSentFromTheDeliverySettings() throws Exception {
        StandInSignIn.signIn("alice", "alice-pass-1");
        ChatActivity chat = StandInSignIn.openChat(5001, "Riverside High Staff", true);

        // as the template list opens a template it has fetched
        Intent intent = new Intent(chat, CheckInTypeDetailsActivity.class)
                .putExtra("modifyCheckInTypeJson", "{\"check_in_tpl\":{\"check_in_tpl_id\":4,"
                        + "\"check_in_tpl_subject\":\"Roll call\",\"sound\":0,\"check_in_tpl_option_list\":["
                        + "{\"check_in_tpl_option_id\":1,\"check_in_tpl_option\":\"Present\",\"check_in_tpl_option_order\":0},"
                        + "{\"check_in_tpl_option_id\":2,\"check_in_tpl_option\":\"Away\",\"check_in_tpl_option_order\":1}]}}")
                .putExtra("isShowSafetyCheckIn", false);
        CheckInTypeDetailsActivity details = Robolectric.buildActivity(CheckInTypeDetailsActivity.class, intent).setup().get();
        details.sendButton.performClick();
        StartCheckInSmsEmailSettingActivity settings = Robolectric.buildActivity(StartCheckInSmsEmailSettingActivity.class,
                StandInSignIn.awaitStarted(StartCheckInSmsEmailSettingActivity.class)).setup().get();
        settings.findViewById(R.id.tv_send).performClick();
        StandInSignIn.await(() -> checkInMessage() != null, "the sent check-in's message");

        MessageEntity sent = checkInMessage();
        assertEquals("Roll call", sent.getMessageContent());
        JSONObject checkIn = new JSONObject(sent.getCheckInInfo());
        assertEquals(4, checkIn.getLong("check_in_tpl_id"));
        assertEquals("Away", checkIn.getJSONArray("check_in_option_list").getJSONObject(1).getString("check_in_option"));
    }
}
