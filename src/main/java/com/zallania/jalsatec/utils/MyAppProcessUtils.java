/*
 * Reports whether the app is in the background; the double negation makes the result equal
 * MyApplication.isAppInBackground() exactly.
 */
package com.zallania.jalsatec.utils;

import android.content.Context;

import com.zallania.application.MyApplication;

public class MyAppProcessUtils {
    /**
     * 判断当前应用程序是否后台
     */
    public static boolean isApplicationBroughtToBackground(Context context){
        boolean isForeground = !MyApplication.isAppInBackground();
        return !isForeground;
    }
}
