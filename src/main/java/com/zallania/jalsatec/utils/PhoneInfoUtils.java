/*
 * Collects the device's own phone numbers with every '+' removed, so "+123456" becomes "123456".
 * Numbers come first from each active subscription. Only when that step yields none does the code
 * read the line number from TelephonyManager. The returned list is never null but can be empty.
 */
package com.zallania.jalsatec.utils;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * @Title: PhoneInfoUtils
 * @Package com.zallania.jalsatec.utils
 */
public class PhoneInfoUtils {
    /**
     * The parameter is a Context despite its name; it supplies both the subscription service and
     * the telephony service.
     */
    public static List<String> getSimInfoBySubscriptionManager(Context telephonyManager) {
        List<String> orderGroupList = new ArrayList<>();
        try {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(telephonyManager);
            List<SubscriptionInfo> activeSubscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            for (SubscriptionInfo subscriptionInfo : activeSubscriptionInfoList) {
                Logger.log("xiaoming", "getNumber=" + subscriptionInfo.getNumber());
                if (subscriptionInfo.getNumber() != null && !subscriptionInfo.getNumber().equals("")) {
                    orderGroupList.add(subscriptionInfo.getNumber().replace("+", ""));
                }
            }
        } catch (Exception e) {
            Logger.log("xiaoming", "getSimInfoBySubscriptionManager error=" + e.toString());
            e.printStackTrace();
        }
        try {
            // The fallback runs only when the subscription step added nothing; empty and null
            // numbers are never added.
            if (orderGroupList.size() == 0) {
                TelephonyManager telephonyManager1 = (TelephonyManager) telephonyManager.getSystemService(Context.TELEPHONY_SERVICE);
                String mobileNumber = telephonyManager1.getLine1Number();
                Logger.log("xiaoming", "getNumber2=" + mobileNumber + " " + telephonyManager1.getDeviceId() + " " + telephonyManager1.getSimSerialNumber() + " " + telephonyManager1.getSubscriberId());
                if (mobileNumber != null && !mobileNumber.equals("")) {
                    orderGroupList.add(mobileNumber.replace("+", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderGroupList;
    }
}
