/*
 * Stores the wired headset state from the plug broadcast's "state" extra in the public static
 * headsetState, where other code can read it. Broadcasts are ignored while Constants.isSiyataAlarm
 * is set.
 */
package com.zallania.android.mobile_emergency.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallania.jalsatec.utils.Constants;

import logging.Logger;

public class HeadsetPlugReceiver extends BroadcastReceiver {
    public static boolean headsetPlugged = false;
    public static int headsetState;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Constants.isSiyataAlarm) {
            return;
        }

        Logger.log("lujingang", "state0");
        if (intent != null) {
            Logger.log("lujingang", "state1");
            if (intent.hasExtra("state")) {
                Logger.log("lujingang", "state2");
                // Only the values 0 and 1 are stored; any other value, a missing extra or a null
                // intent leaves headsetState as it was.
                if (intent.getIntExtra("state", 0) == 0) {
                    Logger.log("lujingang", "state=0");
                    headsetState = 0;
                } else if (intent.getIntExtra("state", 0) == 1) {
                    Logger.log("lujingang", "state=1");
                    headsetState = 1;
                }
            }
        }
    }
}
