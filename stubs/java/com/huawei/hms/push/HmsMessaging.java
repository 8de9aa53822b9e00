// Stand-in for Huawei push kit (com.huawei.hms:push, not served by Maven Central): the per-app push
// switch, kept in the app's preferences.
package com.huawei.hms.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
    private static final String PREFS = "hms_push";
    private static final String KEY_ON = "push_on";
    private static HmsMessaging instance;
    private final SharedPreferences prefs;

    private HmsMessaging(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging(context);
        }
        return instance;
    }

    public Task<Void> turnOnPush() {
        Task<Void> task = new Task<>();
        prefs.edit().putBoolean(KEY_ON, true).apply();
        task.complete(null, null);
        return task;
    }

    public boolean isPushOn() {
        return prefs.getBoolean(KEY_ON, true);
    }
}
