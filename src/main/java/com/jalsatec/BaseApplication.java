/*
 * Stores the Application in a static field during onCreate; getAppContext returns it, or null
 * before then.
 */
package com.jalsatec;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {
    static BaseApplication instance;
    @Override
    public void onCreate() {
        super.onCreate();
        instance= this;
    }

    public static Context getAppContext() {
        return instance;
    }
}
