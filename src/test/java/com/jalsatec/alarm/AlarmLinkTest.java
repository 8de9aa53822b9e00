package com.jalsatec.alarm;

import static com.jalsatec.alarm.RadioApplication.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.db.CheckInDao;
import com.jalsatec.alarm.db.ConfirmReadMsgDao;
import com.jalsatec.alarm.db.JalsaTecMsgDao;
import com.jalsatec.alarm.db.MessageDao;
import com.jalsatec.alarm.utils.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.List;

import model.AlertMessage;

import standin.StandInServer;

/**
 * The alarm's WebSocket link (AlarmViewModel, built by AppBootstrap): once the radio has signed
 * in from the app's start, the link opens to the status check's wss_url with the signed-in token;
 * the server's answer to the token check reaches the link's status. An alert raised while the link
 * was down comes with the fetch after sign-in, one raised while it is open is pushed over it and its
 * voice entry spoken: each is kept in the radio's history under its notification id and
 * acknowledged as received, the acknowledgement kept pending until the server confirms it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class AlarmLinkTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Alice (10001) raises an alert to bob, the radio's account (its text as the radio speaks, lists and displays it). */
    static void inform(long id, String text, JSONArray voice) throws Exception {
        StandInServer.alarmLink().inform("bob", new JSONObject().put("notificationId", id)
                .put("textToSpeech", text).put("alarmAppDisplay", text).put("display", text).put("alarmAppVoice", voice)
                .put("extend", new JSONObject().put("senderUserId", 10001).put("startTime", System.currentTimeMillis())));
    }

    @Test
    public void alertsReachTheRadioAndAreAcknowledged() throws Exception {
        // raised before the radio signs in: its link is not open yet, so it fetches it after sign-in
        inform(7001, "Fire, building A", new JSONArray());
        await("the radio's account was not signed in", () -> DeviceInfo.isInitialized && DeviceInfo.userId == 10002);
        await("the radio's link did not sign in", () -> StandInServer.alarmLink().linked("bob"));
        // the link's status follows once the server's token check answer reaches the radio
        await("the radio's link status did not become signed in (1)",
                () -> Integer.valueOf(1).equals(AppBootstrap.getInstance().alarmViewModel.getStatusLiveData().getValue()));
        await("the radio did not acknowledge the fetched alert",
                () -> StandInServer.alarmLink().delivery("bob", 7001) == 2);
        // raised while the link is open: pushed over it
        inform(7002, "Lockdown, building B", new JSONArray().put(new JSONObject().put("action", "talk")
                .put("loop", 2).put("text", "Lockdown").put("language", "en_US").put("priority", 1)));
        await("the radio did not acknowledge the pushed alert",
                () -> StandInServer.alarmLink().delivery("bob", 7002) == 2);
        // its voice entry is spoken as many times as it loops
        await("the pushed alert was not spoken twice", () -> shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
                .getSpokenTextList().equals(Arrays.asList("Lockdown", "Lockdown")));
        ConfirmReadMsgDao pending = new ConfirmReadMsgDao(RuntimeEnvironment.getApplication());
        await("the server's confirmations did not clear the pending acknowledgements",
                () -> pending.getAllMessages().isEmpty());

        // both kept in the history under their notification ids, as pushed alerts (type -2)
        List<AlertMessage> history = new JalsaTecMsgDao(RuntimeEnvironment.getApplication()).getRecentReadMessages(10);
        assertEquals(2, history.size());
        for (AlertMessage kept : history) {
            assertEquals(-2, kept.getMsgType());
            String text = kept.getMsgId() == 7001 ? "Fire, building A" : kept.getMsgId() == 7002 ? "Lockdown, building B" : "";
            assertEquals(text, new JSONObject(kept.getMsgJson()).getString("alarmAppDisplay"));
        }

        // a check-in sent over the link is kept as not yet answered, in the history as a check-in (type -1), and acknowledged
        StandInServer.alarmLink().informCheckIn("bob", new JSONObject().put("notificationId", 8001)
                .put("sendTime", System.currentTimeMillis()).put("alarmAppDisplay", "Check in, building A")
                .put("optionList", new JSONArray().put(new JSONObject().put("checkInOptionId", 1).put("name", "Safe"))));
        await("the radio did not acknowledge the check-in", () -> StandInServer.alarmLink().delivery("bob", 8001) == 2);
        List<AlertMessage> unanswered = new CheckInDao(RuntimeEnvironment.getApplication()).getUnReadMessages();
        assertEquals(1, unanswered.size());
        assertEquals(8001, unanswered.get(0).getMessageId());
        assertEquals("Check in, building A", new JSONObject(unanswered.get(0).getMsgJson()).getString("alarmAppDisplay"));
        history = new JalsaTecMsgDao(RuntimeEnvironment.getApplication()).getRecentReadMessages(10);
        assertEquals(-1, history.stream().filter(m -> m.getMsgId() == 8001).findFirst().get().getMsgType());

        // two messages of a session pushed over the link are both kept, each under its own id
        for (long id : new long[] {9001, 9002}) {
            StandInServer.alarmLink().informMessage("bob", new JSONObject().put("messageId", id).put("sessionId", 77)
                    .put("type", 0).put("sendTime", System.currentTimeMillis()).put("senderName", "Alice Moreno")
                    .put("senderId", 10001).put("alarmAppDisplay", "Message " + id).put("content", "[{\"text\":\"Gate 3\"}]"));
        }
        MessageDao messages = new MessageDao(RuntimeEnvironment.getApplication());
        await("the session's two messages were not both kept", () -> messages.getUnReadMessages().size() == 2);
        assertEquals(new java.util.HashSet<>(Arrays.asList(9001L, 9002L)), messages.getUnReadMessages().stream()
                .map(AlertMessage::getMsgId).collect(java.util.stream.Collectors.toSet()));
    }
}
