package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The chat's alert tile lists the group's alert types from the server; each picked type, confirmed
 * with its information, location and drill choice, reaches the server with them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ChatAlertSendTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void alertTypesPickedFromTheChatAreSentWithWhatWasTyped() throws Exception {
        SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the group's alert types", () -> MainActivity.groupMap.get("5001") != null
                && MainActivity.groupMap.get("5001").getAlerts().size() == 2);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatActivity.class).putExtra("groupEntity", MainActivity.groupMap.get("5001"))).setup().get();

        SignedInApp.sendAlert(chat, "Fire", true, "Smoke in the east wing", "East wing");
        SignedInApp.sendAlert(chat, "Lockdown", false, "Intruder seen", "Main gate");

        List<JSONObject> alerts = StandInServer.alerts(5001);
        assertEquals(2, alerts.size());
        assertEquals("Fire", alerts.get(0).getString("alert_type"));
        assertEquals("Smoke in the east wing", alerts.get(0).getString("alert_information"));
        assertEquals("East wing", alerts.get(0).getString("location_name"));
        assertEquals(1, alerts.get(0).getInt("drill"));
        assertEquals("Lockdown", alerts.get(1).getString("alert_type"));
        assertEquals("Intruder seen", alerts.get(1).getString("alert_information"));
        assertEquals("Main gate", alerts.get(1).getString("location_name"));
        assertEquals(0, alerts.get(1).getInt("drill"));
        // the alert comes back to the group's members with its information and location
        SignedInApp.await("the drill pushed back", () -> MainActivity.ongoingAlertMaps.get("5001") != null
                && MainActivity.ongoingAlertMaps.get("5001").values().stream().anyMatch(a -> "Smoke in the east wing".equals(a.getMessage())
                        && a.getReference().contains("East wing")));
    }
}
