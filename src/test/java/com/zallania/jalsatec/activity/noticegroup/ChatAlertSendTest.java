package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsatec.slideview.SlideView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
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

        send(chat, "Fire", true, "Smoke in the east wing", "East wing");
        send(chat, "Lockdown", false, "Intruder seen", "Main gate");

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
        // the alert comes back to the group's members with its information
        SignedInApp.await("the drill pushed back", () -> MainActivity.ongoingAlertMaps.get("5001") != null
                && MainActivity.ongoingAlertMaps.get("5001").values().stream().anyMatch(a -> "Smoke in the east wing".equals(a.getMessage())));
    }

    private static void send(ChatActivity chat, String type, boolean drill, String information, String location) throws Exception {
        GridView tiles = chat.findViewById(R.id.function_grideview);
        tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0);
        SendAlertActivity pick = Robolectric.buildActivity(SendAlertActivity.class,
                SignedInApp.awaitStarted(SendAlertActivity.class)).setup().get();
        TextView next = pick.findViewById(R.id.tv_send);
        // nothing picked: the next step stays off
        assertFalse(next.isEnabled());
        ListView types = pick.findViewById(R.id.lv_alerts);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            android.view.View row = types.getAdapter().getView(i, null, types);
            if (type.equals(((TextView) row.findViewById(R.id.tv_alert_type)).getText().toString())) {
                row.performClick();
            }
        }
        next.performClick();

        ConfirmSendAlertActivity confirm = Robolectric.buildActivity(ConfirmSendAlertActivity.class,
                shadowOf(pick).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) confirm.findViewById(R.id.et_information)).setText(information);
        ((EditText) confirm.findViewById(R.id.et_alert_location_details)).setText(location);
        if (drill) {
            confirm.findViewById(R.id.drill_view).performClick();
        }
        SlideView slide = confirm.findViewById(R.id.slider_send);
        slide.getSeekBar().setProgress(100);
        slide.getSeekBar().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        SignedInApp.await("the server's answer closes the screen", confirm::isFinishing);
        assertEquals(1, shadowOf(confirm).getResultCode());
    }
}
