package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;

import logging.Logger;

/**
 * On any intent that has an action, tells each open ConfirmSendAlertActivity and the active
 * ChatActivity and OngoingAlertActivity about a state change, always with status 0 and whatever
 * the action is. Each target is reached through a static reference that is null-checked first.
 */
public class BLEStateReceiver extends BroadcastReceiver {
    private static final String bluetoothStateOffAction = "android.bluetooth.BluetoothAdapter.STATE_OFF";
    private static final String bluetoothStateOnAction = "android.bluetooth.BluetoothAdapter.STATE_ON";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            Logger.log("BLEStateReceiver", "" + intent.getAction());

            // This loop has no try block, so an exception thrown by one instance's callback leaves
            // onReceive and skips the chat and ongoing-alert notices.
            if (ConfirmSendAlertActivity.activeInstances != null) {
                for (int i = 0; i < ConfirmSendAlertActivity.activeInstances.size(); i++) {
                    ConfirmSendAlertActivity.activeInstances.get(i).onProviderStatus(0);
                }
            }

            // The next two calls are wrapped separately, so a failure in one still lets the other
            // run.
            try {
                if (ChatActivity.activeInstance != null) {
                    ChatActivity.activeInstance.onBluetoothStateChanged(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (OngoingAlertActivity.activeInstance != null) {
                    OngoingAlertActivity.activeInstance.onProviderStatus(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
