package com.jalsatec.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.db.ConfirmReadMsgDao;
import com.jalsatec.alarm.db.HistoryMessageDao;
import com.jalsatec.alarm.utils.DeviceInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

import model.AlertMessage;

import standin.StandInServer;

/**
 * The alarm's WebSocket link (AlarmViewModel, built by AppBootstrap): once the radio has signed
 * in from the app's start, the link opens to the status check's wss_url with the signed-in token;
 * the server's answer to the token check reaches the link's status, and an alert the server pushes
 * is kept in the radio's history under its notification id and acknowledged as received, the
 * acknowledgement kept pending until the server confirms it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class AlarmLinkTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail(what);
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void thePushedAlertIsKeptAndAcknowledged() throws Exception {
        await("the radio's account was not signed in", () -> DeviceInfo.isInitialized && DeviceInfo.userId == 10002);
        // Alice (10001) raises an alert to bob, the radio's account
        StandInServer.alarmLink().inform("bob", new JSONObject().put("notificationId", 7001)
                .put("textToSpeech", "Fire, building A").put("silenceMode", 2)
                .put("extend", new JSONObject().put("senderUserId", 10001)));

        await("the radio did not acknowledge the pushed alert",
                () -> StandInServer.alarmLink().delivery("bob", 7001) == 2);
        assertEquals(Integer.valueOf(1), AppBootstrap.getInstance().alarmViewModel.getStatusLiveData().getValue());
        ConfirmReadMsgDao pending = new ConfirmReadMsgDao(RuntimeEnvironment.getApplication());
        await("the server's confirmation did not clear the pending acknowledgement",
                () -> pending.getAllMessages().isEmpty());
        // kept in the history under its notification id, as the pushed alert (type -2) it is
        List<AlertMessage> history = new HistoryMessageDao(RuntimeEnvironment.getApplication()).getRecentReadMessages(10);
        assertEquals(1, history.size());
        assertEquals(7001, history.get(0).getMsgId());
        assertEquals(-2, history.get(0).getMsgType());
        assertEquals("Fire, building A", new JSONObject(history.get(0).getMsgJson()).getString("textToSpeech"));
    }
}
