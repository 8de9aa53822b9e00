// Stand-in for Xiaomi push (MiPush SDK, not served by Maven Central): registering gives this
// install a registration id (kept in the app's preferences) and answers with a "register" command
// result broadcast to the app's own PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    private static final String PREFS = "mipush";
    private static final String KEY_REG_ID = "reg_id";

    public static void registerPush(Context context, String appId, String appKey) {
        Context app = context.getApplicationContext();
        MiPushCommandMessage result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new MiPushCommandMessage(COMMAND_REGISTER, null, 70000001L,
                    "missing app id or app key");
        } else {
            SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String regId = prefs.getString(KEY_REG_ID + appId, null);
            if (regId == null) {
                regId = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_REG_ID + appId, regId).apply();
            }
            result = new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId),
                    0L, null);
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(app.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, result);
        app.sendBroadcast(intent);
    }
}
