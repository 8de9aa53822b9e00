package com.zallania.jalsatec.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bluetooth and Wi-Fi state changes (receivers MyApplication registers) redraw the open ongoing alerts list. */
@RunWith(RobolectricTestRunner.class)
public class RadioStateReceiversTest {

    @Test
    public void bluetoothAndWifiChangesRedrawTheOngoingAlerts() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        GroupEntity group = new GroupEntity();
        group.setGroupId(7);
        ChatActivity.currentGroup2 = group;
        Constants.isOffline = true;
        OngoingAlertActivity screen = Robolectric.buildActivity(OngoingAlertActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AtomicInteger redraws = new AtomicInteger();
        ((ListView) screen.findViewById(R.id.lv_alerts)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws.incrementAndGet();
            }
        });

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, redraws.get());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, redraws.get());
    }
}
