/*
 * On each broadcast it is registered for, logs whether GuardianService's static running flag is
 * set, and does nothing else.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zallania.jalsatec.service.GuardianService;

public class GuardianProcessReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("appdev", "GuardianProcessReceiver isRunning000000=" + GuardianService.running);
	}

}
