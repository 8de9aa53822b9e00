package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallania.jalsatec.utils.Constants;

import logging.Logger;

/**
 * Told when a package is added, removed or fully removed (MyApplication registers it with the
 * "package" data scheme). It records the change in the log.
 */
public class AppUninstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		String packageName = intent.getData() == null ? "" : intent.getData().getSchemeSpecificPart();
		Logger.log("AppUninstallReceiver", intent.getAction() + " package=" + packageName);
	}

}
