/*
 * Firebase instance-ID service that logs when it starts. On each token refresh it reads the
 * current token from FirebaseInstanceId, logs it and passes it to sendRegistrationToServer.
 */
package com.zallania.jalsatec.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyIDService extends FirebaseInstanceIdService {

    private static final String TAG = "appdev";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "fcm Token register start");
    }

    /**
     * Called when the InstanceID token is generated or updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().i();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
    }

}
