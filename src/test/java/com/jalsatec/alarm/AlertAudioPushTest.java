package com.jalsatec.alarm;

import static com.jalsatec.alarm.RadioApplication.await;
import static org.junit.Assert.assertEquals;

import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.viewmodel.AlarmViewModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * Another radio's alert audio pushed over the alarm's link (CG_RES_PUSH_ALARM_ALERT): the radio
 * plays the attachment from its URL through AlarmViewModel's sound queue and acknowledges it as
 * received; its own alert's audio (requestUserId its own user) is acknowledged and not played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class AlertAudioPushTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static void push(long id, long sender, String url) throws Exception {
        StandInServer.alarmLink().informAlertAudio("bob", new JSONObject().put("notificationId", id)
                .put("attachmentUrl", url).put("fileSeq", 0).put("requestUserId", sender));
    }

    @Test
    public void anotherRadiosAlertAudioIsPlayedAndAcknowledged() throws Exception {
        List<DataSource> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        await("the radio's account was not signed in", () -> DeviceInfo.isInitialized && DeviceInfo.userId == 10002);
        await("the radio's link did not sign in", () -> StandInServer.alarmLink().linked("bob"));

        // the URLs are never fetched: Robolectric's player takes what the provider says of them
        push(7101, 10002, "https://alarm.standin.test/audio/own.aac");
        await("the radio did not acknowledge its own alert's audio", () -> StandInServer.alarmLink().delivery("bob", 7101) == 2);
        String url = "https://alarm.standin.test/audio/7102-0.aac";
        push(7102, 10001, url);
        await("the radio did not acknowledge the other radio's audio", () -> StandInServer.alarmLink().delivery("bob", 7102) == 2);
        // the player ends on the main looper's clock, which runs on here
        await("the other radio's audio was not played through", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return !played.isEmpty() && !AlarmViewModel.alertQueueRunning;
        });
        assertEquals(Collections.singletonList(DataSource.toDataSource(url)), played);
    }
}
