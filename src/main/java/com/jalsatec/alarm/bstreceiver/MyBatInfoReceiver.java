/*
 * Logs battery state and power modes from battery broadcasts, at most once every three minutes per
 * receiver instance. For a battery-changed broadcast it reads level, voltage, temperature, status
 * and health from the extras and maps the status and health codes to names. It also copies the
 * level into DeviceInfo.errorCount. Low and okay broadcasts only log the power-save and
 * device-idle flags. The fields keep the last values read and feed the log line.
 */
package com.jalsatec.alarm.bstreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import com.jalsatec.alarm.utils.DeviceInfo;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;

import logging.Logger;

public class MyBatInfoReceiver extends BroadcastReceiver {
    /**
     * Last values read from the extras; temperature stays in the raw tenths of a degree Celsius
     * and is scaled by 0.1 only when logged.
     */
    private int batteryLevel;
    private int batteryVoltage;
    private double batteryTemperature;

    private String batteryStatus;   //charging status of the battery
    private String batteryHealth;   //health state of the battery

    /**
     * Time of the last processed broadcast in ms; 0 lets the first one through. Because it is an
     * instance field, each registered instance throttles on its own.
     */
    long lastCheckTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (MyApplication.getInstance() != null) {
            if (!Constants.isSiyataAlarm) {
                return;
            }
        } else {
            if (Build.MODEL!=null &&Build.MODEL.toLowerCase().equals("toronto_sd7")) {
                Constants.isSiyataAlarm =true;
            }
            if (!Constants.isSiyataAlarm) {
                return;
            }
        }

        // Broadcasts within 180000 ms of the last processed one are dropped, whatever their
        // action. For example, with lastCheckTime at 1000000 a broadcast at 1100000 (gap 100000)
        // returns here, and one at 1200000 goes on. Math.abs also drops broadcasts when the clock
        // has moved back by up to three minutes.
        if (Math.abs(System.currentTimeMillis() - lastCheckTime) <= (3 * 60 * 1000)){
            return;
        }
        // The time is stamped before any work, so a broadcast that fails further down still counts
        // toward the throttle.
        lastCheckTime = System.currentTimeMillis();

        boolean isPowerSaveMode = false;
        boolean isDeviceIdleMode = false;
        // Both flags start false; if getting PowerManager or a query throws an Exception, each
        // flag keeps what was read before the throw.
        if (null != context) {
            try {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                isPowerSaveMode = powerManager.isPowerSaveMode();
                isDeviceIdleMode = powerManager.isDeviceIdleMode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        String action = intent.getAction();
        Logger.log("smith","mBatInfoReceiver action="+action);

        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // Missing extras read as 0, and the level is stored as given, without the scale extra.
            this.batteryLevel = intent.getIntExtra("level", 0);
            this.batteryVoltage = intent.getIntExtra("voltage", 0);
            this.batteryTemperature = intent.getIntExtra("temperature", 0);
            DeviceInfo.errorCount = batteryLevel;
            //extract battery status
            int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Only five status codes are named; any other value leaves batteryStatus at its
            // previous string, or null before the first match.
            switch (status) {
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    batteryStatus = "BATTERY_STATUS_UNKNOWN";
                    break;
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    batteryStatus = "BATTERY_STATUS_CHARGING";
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    batteryStatus = "BATTERY_STATUS_DISCHARGING";
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    batteryStatus = "BATTERY_STATUS_NOT_CHARGING";
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    batteryStatus = "BATTERY_STATUS_FULL";
                    break;
            }

            //extract battery health
            int health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
            // Only five health codes are named; others, such as cold or unspecified failure, keep
            // the previous string or null.
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    batteryHealth = "BATTERY_HEALTH_UNKNOWN";
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    batteryHealth = "BATTERY_HEALTH_GOOD";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    batteryHealth = "BATTERY_HEALTH_OVERHEAT";
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    batteryHealth = "BATTERY_HEALTH_DEAD";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    batteryHealth = "BATTERY_HEALTH_OVER_VOLTAGE";
                    break;
            }
            // The raw temperature is multiplied by 0.1 for display, so an extra of 250 logs as
            // 25.0 followed by the degree-Celsius sign.
            Logger.log("cg", "Battery percent=" + batteryLevel + " status: "+batteryStatus+" "+batteryVoltage+"mV"+" --- "+batteryHealth+" "+batteryTemperature*0.1+"\u2103"+" isPowerSaveMode="+isPowerSaveMode+"isDeviceIdleMode="+isDeviceIdleMode);
        } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
            Logger.log("cg", "Battery ACTION_BATTERY_LOW"+" isPowerSaveMode="+isPowerSaveMode+"isDeviceIdleMode="+isDeviceIdleMode);
        } else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
            Logger.log("cg", "Battery ACTION_BATTERY_OKAY"+" isPowerSaveMode="+isPowerSaveMode+"isDeviceIdleMode="+isDeviceIdleMode);
        }
    }

}
