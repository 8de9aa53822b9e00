/*
 * Main SOS screen: it asks for runtime permissions in two stages, shows the login status and lets
 * the user start or release an SOS. A start is handed to SosReceiver as a broadcast. A release
 * stops SOSServices locally and then posts release data to the server. Other code updates this
 * screen by sending numbered messages to the static handler, which runs them on the UI thread.
 * State is shared through the static SOSServices.running and sosActive flags and the DeviceInfo
 * fields, and a running SOS is only treated as releasable or animated when both flags are true.
 */
package com.jalsatec.alarm;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.bstreceiver.SosReceiver;
import com.jalsatec.alarm.myservice.SOSServices;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.utils.RetrofitUtils;
import com.jalsatec.alarm.utils.RippleBackground;
import com.zallania.android.mobile_emergency.app.activity.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import logging.Logger;

public class MainActivity extends AppCompatActivity {

    /**
     * Read together with SOSServices.running: a release tap, and messages 3 and 5, act only when
     * both are true, so a running service with this flag false shows no ripple and ignores taps on
     * the button.
     */
    public static boolean sosActive = false;

    /**
     * Static so that code outside this screen can post messages to it; it is created in onCreate
     * and cleared in onDestroy, so every sender has to null-check it first, as onResume does.
     */
    public static MyHandler handler;

    final String TAG = "MainActivity";

    TextView sosInfoText, sosButton, locationInfoText;

    RippleBackground rippleBackground;

    /**
     * Returns the requested permissions that are not yet granted, in their original order; a null
     * or empty input gives an empty array, and so does an input where every permission is already
     * granted.
     */
    public static String[] filterUngrantedPermissions(Context context, String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return new String[0];
        }
        List<String> ungrantedPermissions = new ArrayList<>();
        ungrantedPermissions.addAll(Arrays.asList(permissions));
        // Walks backward so that removing index i never shifts an entry not yet checked; for
        // example, with [FINE, COARSE, AUDIO] and only COARSE granted, i=2 keeps AUDIO, i=1
        // removes COARSE and i=0 keeps FINE, giving [FINE, AUDIO].
        for (int i = ungrantedPermissions.size() - 1; i >= 0; i--) {
            if (ContextCompat.checkSelfPermission(context, ungrantedPermissions.get(i)) == PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissions.remove(i);
            }
        }
        String[] filterPermissions = new String[ungrantedPermissions.size()];
        for (int i = 0; i < ungrantedPermissions.size(); i++) {
            filterPermissions[i] = ungrantedPermissions.get(i);
        }
        return filterPermissions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] permissions = null;
        // On API 31 (S) and above, the Bluetooth scan and connect runtime permissions are put in
        // front of the common location, phone-state and audio set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    "android.permission.READ_PRECISE_PHONE_STATE",
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    "android.permission.READ_PRECISE_PHONE_STATE",
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO
            };
        }
        // Only the missing permissions are requested, under request code 1;
        // onRequestPermissionsResult uses that code to start the second stage.
        String[] permissionsFilter = filterUngrantedPermissions(this, permissions);
        Logger.log("cg", "requestPermissions permissions=" + permissionsFilter.length);
        if (permissionsFilter.length > 0) {
            ActivityCompat.requestPermissions(this, permissionsFilter, 1);
        }
        // Background location is asked for in a separate request with code 3, after the foreground
        // set. It is asked here only when nothing from the first set is missing; otherwise it
        // waits for the result of request 1.
        if (permissionsFilter.length == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String[] permissions3 = new String[]{
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
            };
            String[] permissions3Filter = filterUngrantedPermissions(this, permissions3);
            Logger.log("cg", "requestPermissions permissions3=" + permissions3Filter.length);
            if (permissions3Filter.length > 0) {
                // The rationale flag is only logged; no explanation is shown to the user before
                // the request.
                Logger.log("cg", "requestPermissions permissions3 shouldShowRequestPermissionRationale=" + ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION));
                ActivityCompat.requestPermissions(this, permissions3Filter, 3);
            }
        }

        // The layout must be set before any of the findViewById calls below, or they return null.
        setContentView(R.layout.activity_siyata_alarm_main);

        // getSupportActionBar returns null when the theme has no action bar; the catch keeps that
        // case from stopping onCreate.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle("V6.28.0.2425 (" + getString(R.string.sd7_app_product_flavors_type1) + ")");
            actionBar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        loginStatusText = findViewById(R.id.tv_login_status);
        feedbackText = findViewById(R.id.tv_feedback);
        // Status shows userAccount in parentheses when it is non-empty. The same block runs in
        // onResume and for messages 6 and 7; keep the copies alike. userAccount must not be null.
        if (null != loginStatusText && !DeviceInfo.userAccount.equals("")) {
            if (DeviceInfo.isInitialized) {
                loginStatusText.setText("Login Success" + "(" + DeviceInfo.userAccount + ")");
            } else {
                loginStatusText.setText("Loading..." + "(" + DeviceInfo.userAccount + ")");
            }
        } else if (null != loginStatusText) {
            if (DeviceInfo.isInitialized) {
                loginStatusText.setText("Login Success");
            } else {
                loginStatusText.setText("Loading...");
            }
        }

        // A tap shows a short toast and submits feedback with false; the success toast comes
        // later, when message 9 reaches the handler.
        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Toast.makeText(MainActivity.this, "Feedback Sending...", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppBootstrap.getInstance().getMessageViewModel().submitFeedback(false);
            }
        });

        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so messages posted from other threads run on the UI thread. They run only after onCreate
        // returns, when the view fields set below are in place.
        handler = new MyHandler(this);
        rippleBackground = findViewById(R.id.alert_ripple);

        sosInfoText = findViewById(R.id.tv_sos_info);
        sosButton = findViewById(R.id.tv_sos);

        // When the screen is recreated while an SOS service is still running, the button label
        // starts as release instead of send.
        if (SOSServices.running) { //now SOS active
            sosInfoText.setText(R.string.sd7_release_sos);
        } else {
            sosInfoText.setText(R.string.sd7_send_sos);
        }

        locationInfoText = findViewById(R.id.tv_location_info);
        // The location line is hidden on creation.
        locationInfoText.setVisibility(View.GONE);

        // When no SOS is running, a tap sends an explicit broadcast with the sos_button action to
        // SosReceiver. When one is running, the tap releases it only if sosActive is also true;
        // otherwise it does nothing.
        sosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SOSServices.running) {
                    Intent intent = new Intent(MainActivity.this, SosReceiver.class);
                    intent.setAction("com.jalsatec.sos_button");
                    sendBroadcast(intent);
                } else {
                    if (sosActive) {
                        sosInfoText.setText(R.string.sd7_send_sos);
                        rippleBackground.stopAnimation();
                        // Clearing the flag before stopService means a later onResume, or message
                        // 3 or 5, no longer restarts the ripple for this SOS.
                        SOSServices.running = false;
                        DeviceInfo.lastPingTime = DeviceInfo.totalBytes;
                        Intent intent3 = new Intent(MainActivity.this, SOSServices.class);
                        stopService(intent3);

                        // The release is posted after the local state is already reset, so the UI
                        // shows the send state whatever the server answers.
                        postSosReleaseData();
                    }
                }
            }
        });
    }

    /**
     * Posts the JSON from buildReleaseJson through RetrofitUtils.sosUplink. The callback parses
     * the reply and, when result_code is 1, reads the fields in data. A null body, which Retrofit
     * gives for non-2xx responses, or any JSON error is caught and logged.
     */
    public void postSosReleaseData() {
        RetrofitUtils.sosUplink("https://sos-api.example/", RetrofitUtils.buildReleaseJson(), new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The OkHttp body can be read only once, so the text is kept in resultJson for
                    // both parsing and logging.
                    String resultJson = response.body().string();
                    JSONObject jsonObject = new JSONObject(resultJson);
                    int resultCode = jsonObject.getInt("result_code");
                    Logger.log("sos_dev", "Retrofit postSosReleaseData resultJson=" + resultJson);
                    if (resultCode == 1) {
                        // Reads the fields only; a missing one ends up in the catch below
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        dataObject.getInt("ongoing_sos_type");
                        dataObject.getLong("ongoing_sos_id");
                        dataObject.getLong("location_update_interval");
                    }
                } catch (Exception e) {
                    Logger.log("sos_dev", "Retrofit postSosReleaseData error=" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it asks for confirmation first. Close stops the
        // SOS service and background work and ends the process, and Cancel only dismisses the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.sd7_dialog_quite);
        builder.setPositiveButton(R.string.sd7_dialog_close,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The service and background work are stopped before System.exit, because
                        // nothing after exit runs.
                        Intent intent = new Intent(MainActivity.this, SOSServices.class);
                        stopService(intent);
                        AppBootstrap.getInstance().cancelBackgroundWork();
                        finish();
                        System.exit(0);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.sd7_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        Logger.log("cg", "onDestroy isSosServiceRunning=" + SOSServices.running);
        // Clears the static reference so that senders stop posting to a destroyed screen;
        // MyHandler's weak reference covers messages that are already queued.
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Logger.log("cg", "onRequestPermissionsResult requestCode=" + requestCode);
        // The result for request 1 starts the background location stage whether the user granted
        // or denied the first set; the filter alone decides whether code 3 is requested. Results
        // for code 3 are only logged and passed to super.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String[] permissions3 = new String[]{
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                };
                String[] permissions3Filter = filterUngrantedPermissions(this, permissions3);
                Logger.log("cg", "requestPermissions permissions3=" + permissions3Filter.length);
                if (permissions3Filter.length > 0) {
                    Logger.log("cg", "requestPermissions permissions3 shouldShowRequestPermissionRationale=" + ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION));
                    ActivityCompat.requestPermissions(this, permissions3Filter, 3);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        Logger.log("cg", "onResume isSosServiceRunning=" + SOSServices.running);
        // Restarts the ripple that onStop halted; message 3 is delayed by 500 ms and still checks
        // both SOS flags before animating.
        if (SOSServices.running) {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(3, 500);
            }
        }
        // Refreshed on every return, so a login that finishes while the screen is in the
        // background shows up when the user comes back.
        if (null != loginStatusText && !DeviceInfo.userAccount.equals("")) {
            if (DeviceInfo.isInitialized) {
                loginStatusText.setText("Login Success" + "(" + DeviceInfo.userAccount + ")");
            } else {
                loginStatusText.setText("Loading..." + "(" + DeviceInfo.userAccount + ")");
            }
        } else if (null != loginStatusText) {
            if (DeviceInfo.isInitialized) {
                loginStatusText.setText("Login Success");
            } else {
                loginStatusText.setText("Loading...");
            }
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        Logger.log("cg", "onStop isSosServiceRunning=" + SOSServices.running);
        // The animation is stopped while the screen is hidden, and onResume brings it back through
        // message 3.
        if (SOSServices.running) {
            rippleBackground.stopAnimation();
        }
        super.onStop();
    }

    /**
     * Maps message codes to UI updates: 1 and 2 end the SOS, with 2 also showing a failure toast;
     * 3 starts the ripple; 5 sets the release label and starts the ripple; 4 does nothing; 6 and 7
     * refresh the login status; 8 resets only the button; 9 shows a feedback toast. It holds the
     * activity weakly so queued messages don't keep a destroyed screen in memory, and it catches
     * exceptions so a failing update doesn't crash the UI thread.
     */
    public static class MyHandler extends Handler {
        private WeakReference<MainActivity> activityRef;

        public MyHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                if (activityRef.get() != null) {
                    // Messages 1 and 2 stop SOSServices and reset the button and ripple, but
                    // SOSServices.running is left as it is here.
                    if (msg.what == 1) { //sos done
                        activityRef.get().sosInfoText.setText(R.string.sd7_send_sos);
                        Intent intent = new Intent(activityRef.get(), SOSServices.class);
                        activityRef.get().stopService(intent);
                        activityRef.get().rippleBackground.stopAnimation();
                    } else if (msg.what == 2) {     //sos send failed
                        Toast.makeText(activityRef.get(), "SOS send failed, please try again.", Toast.LENGTH_SHORT).show();
                        activityRef.get().sosInfoText.setText(R.string.sd7_send_sos);
                        Intent intent = new Intent(activityRef.get(), SOSServices.class);
                        activityRef.get().stopService(intent);
                        activityRef.get().rippleBackground.stopAnimation();
                    } else if (msg.what == 3) { //Animation Running
                        // Message 3 changes nothing unless both SOSServices.running and sosActive
                        // are true.
                        if (SOSServices.running && sosActive) {
                            activityRef.get().rippleBackground.startAnimation();
                        }
                    } else if (msg.what == 5) { //ping response
                        if (SOSServices.running && sosActive) {
                            activityRef.get().sosInfoText.setText(R.string.sd7_release_sos);
                            activityRef.get().rippleBackground.startAnimation();
                        }
                    } else if (msg.what == 4) {
                    } else if (msg.what == 6) {
                        // Messages 6 and 7 run the same status block as onCreate and onResume, so
                        // a status change belongs in all four copies.
                        if (null != activityRef.get().loginStatusText && !DeviceInfo.userAccount.equals("")) {
                            if (DeviceInfo.isInitialized) {
                                activityRef.get().loginStatusText.setText("Login Success" + "(" + DeviceInfo.userAccount + ")");
                            } else {
                                activityRef.get().loginStatusText.setText("Loading..." + "(" + DeviceInfo.userAccount + ")");
                            }
                        } else if (null != activityRef.get().loginStatusText) {
                            if (DeviceInfo.isInitialized) {
                                activityRef.get().loginStatusText.setText("Login Success");
                            } else {
                                activityRef.get().loginStatusText.setText("Loading...");
                            }
                        }
                    } else if (msg.what == 7) {
                        if (null != activityRef.get().loginStatusText && !DeviceInfo.userAccount.equals("")) {
                            if (DeviceInfo.isInitialized) {
                                activityRef.get().loginStatusText.setText("Login Success" + "(" + DeviceInfo.userAccount + ")");
                            } else {
                                activityRef.get().loginStatusText.setText("Loading..." + "(" + DeviceInfo.userAccount + ")");
                            }
                        } else if (null != activityRef.get().loginStatusText) {
                            if (DeviceInfo.isInitialized) {
                                activityRef.get().loginStatusText.setText("Login Success");
                            } else {
                                activityRef.get().loginStatusText.setText("Loading...");
                            }
                        }
                    } else if (msg.what == 8) {//end sos,old sos changes to new sos,release old running sos for sos button
                        try {
                            activityRef.get().sosInfoText.setText(R.string.sd7_send_sos);
                            activityRef.get().rippleBackground.stopAnimation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (msg.what == 9) {//feedback success
                        try {
                            Toast.makeText(activityRef.get(), "Feedback Success.", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    super.handleMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    }

    boolean pendingFlag = false;
    /**
     * Looked up in onCreate; every status update null-checks it before writing to it.
     */
    TextView loginStatusText;
    TextView feedbackText;
}
