/*
 * Reacts to connectivity broadcasts by telling the main screen about the change and, when no
 * mobile or Wi-Fi network is active, setting Constants.isOffline and calling each muster event
 * listener's offlineChanged. Both paths end in switchNetworkPreference with type 0, which only
 * acts when Wi-Fi and mobile are connected at the same time. The screen is notified by message 20
 * on BusinessMainActivity's static handler, and only while Constants.mContext is that activity and
 * the handler is set.
 */
package com.zallania.android.mobile_emergency.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import com.zallania.jalsatec.utils.Constants;

import logging.Logger;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    public static boolean connected = false;
    public static boolean networkCheckEnabled = true;

    /**
     * Type 0 prefers mobile and type 1 prefers Wi-Fi; any other value sets no preference but still
     * reaches the Wi-Fi disconnect when both networks are connected.
     */
    public void switchNetworkPreference(int type, Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device that reports no mobile or no Wi-Fi network info returns here with preferences
        // untouched.
        if (mobileInfo == null || wifiInfo == null) {
            return;
        }
        NetworkInfo.State mobileState = mobileInfo.getState();
        NetworkInfo.State wifiState = wifiInfo.getState();
        NetworkInfo[] networkInfos = mConnectivityManager.getAllNetworkInfo();
        Logger.log("lujingang", "networkInfos1 mobileState=" + mobileState.toString() + "wifiState=" + wifiState);
        // both networks connected: set the requested preference and drop the Wi-Fi connection
        if (wifiState == NetworkInfo.State.CONNECTED && mobileState == NetworkInfo.State.CONNECTED) {
            if (type == 0) {

                mConnectivityManager.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);

            } else if (type == 1) {

                mConnectivityManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
            wifiManager.disconnect();
        }
    }

    private static int lastNetworkType = -2;


    @Override
    public void onReceive(Context context, Intent intent) {
        // While Constants.isSiyataAlarm is set, every connectivity change is ignored, including
        // the offline flag and the UI message.
        if (Constants.isSiyataAlarm) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            int netType = activeNetInfo.getType();
            // Only mobile and Wi-Fi count as online; an active network of any other type falls
            // through to the offline path below.
            if (netType == ConnectivityManager.TYPE_MOBILE
                    || netType == ConnectivityManager.TYPE_WIFI) {
                //通知界面
                if (Constants.mContext != null && Constants.mContext instanceof BusinessMainActivity)
                    if (BusinessMainActivity.mainHandler != null)
                        BusinessMainActivity.mainHandler.sendEmptyMessage(20);

                switchNetworkPreference(0, context);
                // The online path returns without touching Constants.isOffline.
                return;
            }
        }
        Constants.isOffline = true;
        //通知界面
        if (Constants.mContext != null && Constants.mContext instanceof BusinessMainActivity)
            if (BusinessMainActivity.mainHandler != null)
                BusinessMainActivity.mainHandler.sendEmptyMessage(20);
        try {
            // Listeners are called by index, and any exception in the loop is caught and printed
            // so the preference switch below still runs.
            for (int i = 0; i < MusterEventDetailsActivity.eventListeners.size(); i++) {
                MusterEventDetailsActivity.eventListeners.get(i).offlineChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        switchNetworkPreference(0, context);
    }


}
