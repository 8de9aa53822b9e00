package com.zallania.jalsatec.utils;

import android.os.Build;

public class MIUIUtils {

    /** True on a Xiaomi device, whose system is MIUI. */
    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
