package com.jalsatec.alarm;

import static com.jalsatec.alarm.RadioApplication.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.jalsatec.alarm.db.CheckInDao;
import com.jalsatec.alarm.db.MessageDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import model.AlertMessage;
import standin.StandInServer;

/**
 * A check-in and a session's message sent to the radio's account while its link is down are kept
 * by the server and come with the radio's fetch after sign-in: the check-in is kept as not yet
 * answered and acknowledged, the message with its session and sender.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class LinkFetchTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void checkInsAndSessionMessagesSentWhileTheLinkWasDownComeWithTheFetch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer.alarmLink().informCheckIn("bob", new JSONObject().put("notificationId", 8101)
                .put("sendTime", System.currentTimeMillis()).put("alarmAppDisplay", "Check in, gym")
                .put("optionList", new JSONArray().put(new JSONObject().put("checkInOptionId", 1).put("name", "Safe"))));
        StandInServer.alarmLink().informMessage("bob", new JSONObject().put("messageId", 9101).put("sessionId", 78)
                .put("type", 0).put("sendTime", System.currentTimeMillis()).put("senderName", "Alice Moreno")
                .put("senderId", 10001).put("alarmAppDisplay", "Bus late").put("content", "[{\"text\":\"Bus 4\"}]"));

        await("the fetched check-in was not acknowledged", () -> StandInServer.alarmLink().delivery("bob", 8101) == 2);
        assertEquals(8101, new CheckInDao(app).getUnReadMessages().get(0).getMessageId());
        MessageDao messages = new MessageDao(app);
        await("the fetched session message was not kept", () -> messages.getUnReadMessages().size() == 1);
        AlertMessage kept = messages.getUnReadMessages().get(0);
        assertEquals(9101, kept.getMsgId());
        assertEquals(78, kept.getSessionId());
        assertEquals("Alice Moreno", kept.getSenderName());
    }
}
