/*
 * Logs battery level, voltage, temperature, charging status and health, together with the device's
 * power-save and idle modes, when the system sends a battery broadcast. One instance keeps the
 * last reading in its fields and the time of the last broadcast it let through. Any broadcast
 * within three minutes of that one is dropped before its action is checked. The results only go to
 * the debug log.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.zallania.jalsatec.utils.Constants;

import logging.DebugLog;
import logging.Logger;

public class MyBatInfoReceiver extends BroadcastReceiver {
	private int batteryLevel;
	private int batteryVoltage;
	private double batteryTemperature;
	/**
	 * These readings persist between broadcasts, so a status or health code not listed below keeps
	 * the previous string, or null before the first match.
	 */
	private String batteryStatus;
	private String batteryHealth;

    /**
     * Wall-clock milliseconds of the last broadcast let through; starting at 0 lets the first
     * broadcast pass.
     */
    long lastReceiveTime=0;

	@Override
	public void onReceive(Context context, Intent intent) {
        // Every handler returns at once while Constants.isSiyataAlarm is set.
        if(Constants.isSiyataAlarm) {
            return;
        }

        // Handle at most one battery broadcast every three minutes
        if (Math.abs(System.currentTimeMillis()-lastReceiveTime)<=3*60*1000){
            return;
        }else{
            lastReceiveTime=System.currentTimeMillis();
        }

        boolean isPowerSaveMode=false;
        boolean isDeviceIdleMode=false;
        if (context!=null){
            // If the power service lookup or either query throws, both flags stay false and the
            // broadcast is still logged.
            try{
                PowerManager powerManager=(PowerManager)context.getSystemService(Context.POWER_SERVICE);
                isPowerSaveMode=powerManager.isPowerSaveMode();
                isDeviceIdleMode=powerManager.isDeviceIdleMode();

            }catch (Exception e){
                e.printStackTrace();
            }
        }

		String action = intent.getAction();
		Logger.log("lu",  "mBatInfoReceiver action="+action);
		if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			batteryLevel = intent.getIntExtra("level", 0);
			batteryVoltage = intent.getIntExtra("voltage", 0);
			// The temperature extra is in tenths of a degree Celsius and is kept unscaled here;
			// the log below multiplies by 0.1, so 325 prints as 32.5.
			batteryTemperature = intent.getIntExtra("temperature", 0);
			
			int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
			switch(status){
			case BatteryManager.BATTERY_STATUS_CHARGING:
				batteryStatus = "BATTERY_STATUS_CHARGING";
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				batteryStatus = "BATTERY_STATUS_DISCHARGING";
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				batteryStatus = "BATTERY_STATUS_FULL";
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				batteryStatus = "BATTERY_STATUS_NOT_CHARGING";
				break;
			case BatteryManager.BATTERY_STATUS_UNKNOWN:
				batteryStatus = "BATTERY_STATUS_UNKNOWN";
				break;
			}
			
			int health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
			switch (health) {
			case BatteryManager.BATTERY_HEALTH_COLD:
				batteryHealth = "BATTERY_HEALTH_COLD";
				break;
			case BatteryManager.BATTERY_HEALTH_DEAD:
				batteryHealth = "BATTERY_HEALTH_DEAD";
				break;
			case BatteryManager.BATTERY_HEALTH_GOOD:
				batteryHealth = "BATTERY_HEALTH_GOOD";
				break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				batteryHealth = "BATTERY_HEALTH_OVERHEAT";
				break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				batteryHealth = "BATTERY_HEALTH_OVER_VOLTAGE";
				break;
			case BatteryManager.BATTERY_HEALTH_UNKNOWN:
				batteryHealth = "BATTERY_HEALTH_UNKNOWN";
				break;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				batteryHealth = "BATTERY_HEALTH_UNSPECIFIED_FAILURE";
				break;
			}
			DebugLog.debug("lu", "Battery percent="+batteryLevel+" status: "+batteryStatus
					                 +" "+batteryVoltage+"mV --- "+batteryHealth+" "+batteryTemperature*0.1
					                 +"\u2103 isPowerSaveMode="+isPowerSaveMode+"isDeviceIdleMode="+isDeviceIdleMode);

		} else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
			DebugLog.debug("lu", "Battery ACTION_BATTERY_LOW"+ " isPowerSaveMode="+isPowerSaveMode+"isDeviceIdleMode="+isDeviceIdleMode);
		} else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
			DebugLog.debug("lu", "Battery ACTION_BATTERY_OKAY"+ " isPowerSaveMode="+isPowerSaveMode+"isDeviceIdleMode="+isDeviceIdleMode);
		}
	}
}
