package com.zallania.jalsatec.utils;

import android.content.Context;

import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;

public class MyAppProcessUtils {
    /**
     * 判断当前应用程序是否后台
     */
    public static boolean isApplicationBroughtToBackground(Context context){
        boolean isForeground = !CrashApplication.isInBackground();
        return !isForeground;
    }
}
