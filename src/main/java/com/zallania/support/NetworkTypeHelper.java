/*
 * Classifies the active network into a single integer code: none, Wi-Fi, a cellular generation, or
 * other. getNetType asks ConnectivityManager for the active NetworkInfo and maps mobile subtypes
 * to 2G, 3G, 4G or 5G codes. Each result is stored in the static netType before it is returned, so
 * the last result can be read later without a Context.
 */
package com.zallania.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import logging.DebugLog;

public class NetworkTypeHelper {

    /**
     * The code values do not follow network speed (3G is 2, 4G is 5, 2G is 6, 5G is 7). Compare
     * them only for equality.
     */
    public static final int NET_WIFI = 1;
    private static final int NET_3G = 2;
    private static final int NET_2G = 6;
    private static final int NET_4G = 5;
    private static final int NET_5G = 7;
    private static final int NET_NONE = 0;


    public static final int NET_OTHER = 4;
    public static int netType;
    /**
     * This is an instance method, but it writes a static field, so every instance overwrites the
     * same netType.
     */
    public int  getNetType(Context mContext){
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = manager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no default network, for example in
        // airplane mode.
        if (info==null) {
            DebugLog.log("devtrace","getNetType netinfo=null");
            netType=NET_NONE;
            return netType;
        }
        if(!info.isAvailable()){
            DebugLog.log("devtrace","getNetType unAvailable");
            netType=NET_NONE;
            return netType;
        }
        // Types other than mobile and Wi-Fi, such as Ethernet or Bluetooth tethering, get
        // NET_OTHER. That is the same code as an unlisted cellular subtype.
        int type = info.getType();
        DebugLog.log("devtrace", "getNetType=" + type);
        if (type == ConnectivityManager.TYPE_MOBILE) {
            int subType = info.getSubtype();
            String subtypeName = info.getSubtypeName();
            DebugLog.log("devtrace", "subType="+subType+"subTypeName="+subtypeName);
            switch(subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                {
                    netType=NET_2G;
                }
                break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                {
                    netType=NET_3G;
                }
                break;
                // For example, an LTE connection yields NET_4G, so netType becomes 5.
                case TelephonyManager.NETWORK_TYPE_LTE:
                {
                    netType=NET_4G;
                }
                break;
                case TelephonyManager.NETWORK_TYPE_NR:
                {
                    netType=NET_5G;
                }
                break;
                // This covers NETWORK_TYPE_UNKNOWN and any subtype not listed above, which all map
                // to NET_OTHER (4).
                default:
                {
                    // Unknown, NET_OTHER
                    netType=NET_OTHER;
                }
                break;
            }
        }
        else if (type == ConnectivityManager.TYPE_WIFI) {
            // Wi-Fi is reported as NET_WIFI (1), with no subtype check.
            netType=NET_WIFI;
        }
        else
            netType=NET_OTHER;
        return netType;
    }


}
