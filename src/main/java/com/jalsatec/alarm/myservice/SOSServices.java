/*
 * Runs one SOS session as a started service. onStartCommand reads the SOS id, type and audio flag
 * from the intent, goes to the foreground, starts location and sends a status request. A
 * successful status reply stores server settings in DeviceInfo, posts the first location report,
 * and arms two timers spaced by location_update_interval seconds: Handler message 4 and an
 * AlarmManager wake-up. Each report reply updates the SOS id and type, shows alerts, and stops the
 * service when the type becomes 0. Failed status requests are retried every 10 seconds through
 * message 3. State is shared through static fields and DeviceInfo, which the Retrofit callbacks
 * and the handler both read and write.
 */
package com.jalsatec.alarm.myservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.jalsatec.alarm.MainActivity;
import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.bstreceiver.AlarmReceiver;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.utils.RetrofitUtils;
import com.jalsatec.alarm.viewmodel.LocationViewModel;
import com.jalsatec.oleddisplay.RotaryKnobEventReceiver;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;

import java.lang.ref.WeakReference;

import logging.DebugLog;
import logging.Logger;

import model.AlertMessage;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//sos status check
public class SOSServices extends Service {

    /**
     * Set true just before the first request; cleared by onDestroy, by a cancel reply, or when a
     * status reply can't be parsed.
     */
    public static boolean running = false;
    /**
     * Created on each fresh start and set to null in onDestroy; callbacks check it for null before
     * scheduling, so late replies after destroy queue nothing.
     */
    public static MyHandler handler;
    /**
     * Both the manager and the PendingIntent are set in onStartCommand before any request is sent,
     * and the status callback relies on that.
     */
    AlarmManager alarmManager;
    PendingIntent alarmIntent;
    /**
     * Copied from location_update_interval on each successful status reply and 0 until then.
     */
    long alarmIntervalSeconds = 0;
    final String tag = "SOSServices";
    /**
     * Comes from the isNeedRecordAudio extra, default true; decides whether the start sound and
     * the recording upload run when the SOS first starts.
     */
    boolean needRecordAudio = true;
    /**
     * Counts status retries; at 6 an error alert is shown once, and each failure keeps scheduling
     * another retry.
     */
    int reSendingCount = 0;
    /**
     * Reset on each fresh start and read from sosClickCount; a positive value shows the send-info
     * alert.
     */
    public static int clickCount = 0;
    /**
     * Wall-clock time of the last postSosData send; messages 1 and 4 skip a post when fewer than
     * lastDelay - 1 seconds have passed.
     */
    static long lastPostTime = 0;
    long ongoingSosId = 0;//0 before running, returned in data
    int ongoingSosType = 0;//0 before running,returned in data
    /**
     * Becomes true on the first reply that confirms the SOS (type 1 or 2, or an id matching
     * DeviceInfo.totalBytes), so the start alerts and sound happen once per instance.
     */
    boolean sosStarted = false;
    /**
     * Lets the send-failed message appear at most once per instance.
     */
    boolean sosFailedNotified = false;
    boolean retryExhausted = false;


    /**
     * Only an HTTP 200 reply with result_code 1 configures the session. Any other HTTP code, or a
     * network failure, schedules message 3 after 10 s, and that message calls this method again. A
     * 200 reply with a different result_code does nothing and schedules no retry.
     */
    public void initRetrofitRequest() {
        final String apiUrl = "https://sos-api.example/";
        String requestJson = RetrofitUtils.buildStatusCheckJson();
        DebugLog.log(tag, "initRetrofitRequest requestJson=" + requestJson);
        RetrofitUtils.sosUplink(apiUrl, requestJson, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        String res = response.body().string();
                        DebugLog.log(tag, "initRetrofitRequest res=" + res + " response_code=" + response.code());
                        JSONObject responseJson = new JSONObject(res);
                        int result_code = responseJson.getInt("result_code");
                        if (result_code == 1) {
                            JSONObject dataJson = responseJson.getJSONObject("data");
                            ongoingSosType = dataJson.getInt("ongoing_sos_type");
                            ongoingSosId = dataJson.getLong("ongoing_sos_id");
                            // Interval in seconds; it feeds the handler delay, the alarm time and
                            // the post throttle.
                            DeviceInfo.lastDelay = dataJson.getLong("location_update_interval");
                            boolean stopServices = false;
                            // location_update_stop is optional; when true the service still posts
                            // once and arms both timers, then stops itself at the end of this
                            // callback.
                            if (dataJson.has("location_update_stop"))
                                stopServices = dataJson.getBoolean("location_update_stop");
                            DeviceInfo.ongoingSosType = dataJson.getInt("ongoing_sos_type");
                            DeviceInfo.lastDelay = dataJson.getLong("location_update_interval");
                            DeviceInfo.capiUrl = dataJson.getString("capi_url");
                            DeviceInfo.wssUrl = dataJson.getString("wss_url");
                            JSONObject audioJson = dataJson.getJSONObject("sos_voice_recording");
                            DeviceInfo.lastSuccessTime = audioJson.getLong("max_length");
                            DeviceInfo.lastFailureTime = audioJson.getLong("per_length");
                            // Saves DeviceInfo.userAccount to the Account preferences; commit
                            // writes synchronously on the callback thread.
                            SharedPreferences.Editor getshare = MyApplication.getInstance().getSharedPreferences("Account", MODE_PRIVATE).edit();
                            getshare.putString("userAccount", DeviceInfo.userAccount);
                            getshare.commit();
                            if (dataJson.has("tts_repeat_times")) {
                                DeviceInfo.ttsRepeatTimes = dataJson.getInt("tts_repeat_times");
                            }
                            if (dataJson.has("sos_volume_type")) {
                                DeviceInfo.sosVolumeType = dataJson.getInt("sos_volume_type");
                            }
                            // The first location report goes out right after configuration;
                            // postSosData returns early if running is false.
                            postSosData();
                            if (handler != null) {
                                handler.removeMessages(4);
                                // Example: an interval of 30 gives (30 + 1) * 1000 = 31000 ms;
                                // removing any pending message 4 first keeps a single timer chain.
                                handler.sendEmptyMessageDelayed(4, (DeviceInfo.lastDelay + 1) * 1000);
                            }

                            try {
                                // Cancelling first replaces any earlier alarm, so only one wake-up
                                // is pending.
                                alarmManager.cancel(alarmIntent);
                            } catch (Exception ccc) {
                                ccc.printStackTrace();
                            }
                            alarmIntervalSeconds = DeviceInfo.lastDelay;
                            // The ELAPSED_REALTIME_WAKEUP alarm fires even while the device
                            // sleeps; on newer platforms set() is inexact, so the actual time may
                            // drift.
                            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarmIntervalSeconds * 1000, alarmIntent);

                            if (stopServices){
                                stopSelf();
                            }
                        }
                    } else {
                        DebugLog.log(tag, "initRetrofitRequest failed response_code=" + response.code());
                        if (handler != null) {
                            handler.removeMessages(3);
                            handler.sendEmptyMessageDelayed(3, 1000 * 10);
                        }
                    }
                } catch (Exception we) {
                    // A missing key or a parse error in a 200 reply ends the session: running is
                    // cleared, MainActivity gets message 2, and the service stops.
                    running = false;
                    if (MainActivity.handler != null)
                        MainActivity.handler.sendEmptyMessage(2);
                    stopSelf();
                    DebugLog.log(tag, "initRetrofitRequest onResponse error=" + we.toString());
                    we.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                try {
                    if (throwable != null && throwable.getMessage() != null) {
                        DebugLog.log(tag, "initRetrofitRequest failed apiUrl=" + apiUrl + " error=" + throwable.getMessage());
                    }

                } catch (Exception se) {
                    se.printStackTrace();
                }
                // A network failure retries after 10 s, the same as a non-200 reply.
                if (handler != null) {
                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, 1000 * 10);
                }

            }
        });
    }

    //play start audio
    public void playRecordStartSound() {
        // DeviceInfo.lastSuccessTime holds max_length from sos_voice_recording; 0 skips both the
        // sound and the upload.
        DebugLog.log(tag, "playRecordStartSound start voiceRecordingLength=" + DeviceInfo.lastSuccessTime);
        if (DeviceInfo.lastSuccessTime == 0)
            return;
        try {
            MediaPlayer mp = MediaPlayer.create(MyApplication.getInstance(), R.raw.record_audio);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    DebugLog.log(tag, "playRecordStartSound finsihed");
                    // The player releases itself when playback completes, so nothing keeps it
                    // alive afterwards.
                    mediaPlayer.release();
                }
            });
            mp.setLooping(false);
            mp.start();
        } catch (Exception eee) {
            DebugLog.log(tag, "playRecordStartSound start error=" + eee.toString());
            eee.printStackTrace();
        }
        // The upload starts right after playback begins, not when it ends, and it also runs if
        // playback failed.
        if (AppBootstrap.getInstance() != null) {
            AppBootstrap.getInstance().uploadRecording();
        }
    }

    /**
     * Sends one location report with the current SOS type and id, then handles the reply. It does
     * nothing when the service isn't running, or when DeviceInfo.lastPingTime is nonzero and equal
     * to DeviceInfo.totalBytes.
     */
    public void postSosData() {
        Logger.log("cg", "postSosData releaseId=" + DeviceInfo.lastPingTime + " ongoing_sos_id=" + DeviceInfo.totalBytes + "isSosServiceRunning=" + running);
        if (!running)
            return;
        // onStartCommand resets lastPingTime to 0, so a fresh session passes this check; with
        // lastPingTime 42 and totalBytes 42 the post is skipped.
        if (DeviceInfo.lastPingTime != 0 && DeviceInfo.lastPingTime == DeviceInfo.totalBytes) {
            Logger.log("cg", "postSosData return");
            return;
        }
        final String apiUrl = "https://sos-api.example/";
        // Set before sending, so the handler's throttle counts from the attempt, whether or not it
        // succeeds.
        lastPostTime = System.currentTimeMillis();
        AppBootstrap.getInstance().refreshLocation();
        // The report reads LocationViewModel's static values as they stand at this moment.
        String requestJson = RetrofitUtils.buildSosJson(LocationViewModel.latitude, LocationViewModel.longitude, LocationViewModel.accuracy, ongoingSosType, ongoingSosId, LocationViewModel.devices, LocationViewModel.wifiRecords, LocationViewModel.locationType, LocationViewModel.statusText);
        Logger.log("cg", "postSosData latitude=" + LocationViewModel.latitude + "longitude=" + LocationViewModel.longitude + " requestJson=" + requestJson);
        RetrofitUtils.sosUplink(apiUrl, requestJson, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Any exception while reading or parsing the reply is caught and logged, and
                    // state stays unchanged.
                    String resultJson = response.body().string();
                    Logger.log("cg", "postSosData resultJson=" + resultJson);
                    JSONObject responseJson = new JSONObject(resultJson);
                    int result_code = responseJson.getInt("result_code");
                    if (result_code == 1) {
                        JSONObject dataJson = responseJson.getJSONObject("data");
                        ongoingSosType = dataJson.getInt("ongoing_sos_type");
                        ongoingSosId = dataJson.getLong("ongoing_sos_id");
                        // The first reply whose id matches the id stored in DeviceInfo.totalBytes
                        // marks the SOS as started and refreshes the UI.
                        if (ongoingSosId != 0 && ongoingSosId == DeviceInfo.totalBytes && !sosStarted) {
                            sosStarted = true;
                            if (AppBootstrap.getInstance() != null) AppBootstrap.getInstance().refreshData();
                        }
                        // Zero ids are never stored, so DeviceInfo.totalBytes keeps the last
                        // nonzero SOS id.
                        if (ongoingSosId != 0)
                            DeviceInfo.totalBytes = ongoingSosId;
                        DeviceInfo.lastDelay = dataJson.getLong("location_update_interval");
                        // Type 0 shows the server description, or an empty alert, clears both
                        // active flags, sends MainActivity message 1 and stops the service; the
                        // branches below still run within this callback.
                        if (ongoingSosType == 0) {//0 cancels the SOS
                            String message = "";
                            if (dataJson.has("description"))
                                message = dataJson.getString("description");
                            showMessage(message);

                            MainActivity.sosActive = false;
                            running = false;
                            if (MainActivity.handler != null)
                                MainActivity.handler.sendEmptyMessage(1);
                            stopSelf();
                        }

                        // Types 1 and 2 are handled the same way: the first such reply shows the
                        // description and, if needRecordAudio is set, plays the start sound and
                        // starts the upload.
                        if (ongoingSosType == 1 && !sosStarted) {
                            sosStarted = true;
                            String message = "";
                            if (dataJson.has("description"))
                                message = dataJson.getString("description");
                            showMessage(message);
                            if (needRecordAudio)
                                playRecordStartSound();
                        } else if (ongoingSosType == 2 && !sosStarted) {
                            sosStarted = true;
                            String message = "";
                            if (dataJson.has("description"))
                                message = dataJson.getString("description");
                            showMessage(message);
                            if (needRecordAudio)
                                playRecordStartSound();
                        } else {
                            // Later replies with a nonzero id swap a leading send-info alert (type
                            // -4) for the re-send result text, telling the user the report was
                            // received.
                            if (ongoingSosId != 0) {
                                if (DeviceInfo.activeAlerts.size() > 0 && DeviceInfo.activeAlerts.get(0).getType() == -4 && DeviceInfo.activeAlerts.get(0).getText().equals(getString(R.string.sd7_alert_send_info))) {
                                    DeviceInfo.activeAlerts.remove(0);
                                    AlertMessage alert = new AlertMessage();
                                    alert.setType(-4);
                                    alert.setText(MyApplication.getInstance().getString(R.string.sd7_re_send_result));
                                    DeviceInfo.activeAlerts.add(0, alert);
                                    AppBootstrap.getInstance().refreshData();
                                }
                            }
                        }
                    } else {
                        // A failing result_code before any SOS id is known shows the send-failed
                        // text once.
                        if (ongoingSosId == 0 && !sosFailedNotified) {
                            sosFailedNotified = true;
                            showMessage(getResources().getString(R.string.sd7_sos_send_failed));
                        }

                    }

                    Logger.log("jdoe", "Retrofit postSosData resultJson=" + resultJson);
                } catch (Exception eee) {
                    Logger.log("jdoe", "Retrofit postSosData error=" + eee.toString());
                    eee.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // A network failure is reported only while no SOS id is known; this method retries
                // nothing, and the next timer tick sends again.
                if (ongoingSosId == 0 && !sosFailedNotified) {
                    sosFailedNotified = true;
                    showMessage("Error, please retry!");
                }
            }
        });
    }

    //print message
    public void showMessage(String message) {
        // Stops any message audio first; a failure here is only logged, so the alert is still
        // shown.
        try {
            RotaryKnobEventReceiver.stopPlayMessageAudio();
        } catch (Exception eee) {
            eee.printStackTrace();
        }
        AlertMessage alert = new AlertMessage();
        alert.setType(-4);
        alert.setText(message);
        // New alerts are inserted at index 0, which is where postSosData looks for the send-info
        // alert to replace.
        DeviceInfo.activeAlerts.add(0, alert);
        AppBootstrap.getInstance().refreshData();
    }

    /**
     * Builds the same notification as LocationServices, with channel channel_sos_forground and id
     * 1, so both services share one notification slot.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void showForegroundNotice() {
        PendingIntent pendingIntent = null;
        if (AppBootstrap.getInstance() != null) {
            try {
                Intent intent = new Intent(MyApplication.getInstance(), MainActivity.class);
                intent.putExtra("flag", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_MUTABLE);
            } catch (Exception eee) {
                Logger.log("jdoe", "AlertSoundService PendingIntent null error=" + eee.toString());
                eee.printStackTrace();
            }
        } else {
            Logger.log("jdoe", "AlertSoundService context isnull");
        }
        String text = getResources().getString(R.string.sd7_notification_running);
        long when = System.currentTimeMillis();
        String channelID = "channel_sos_forground";
        NotificationChannel channel = NotificationChannelFactory.createChannel(channelID, "SOS Alarm", NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        channel.setShowBadge(false);
        channel.setSound(null, null);
        notificationManager.createNotificationChannel(channel);
        Notification notification = new Notification();
        NoOpUtils.doNothing();
        Notification.Builder builder = NotificationBuilderFactory.createBuilder(getApplicationContext(), channelID);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setContentTitle(getResources().getString(com.binioter.guideview.R.string.app_name));
        builder.setContentText(text);
        builder.setTicker(text);
        builder.setWhen(when);
        if (pendingIntent != null)
            builder.setContentIntent(pendingIntent);
        builder.setSound(null);
        builder.setVibrate(null);
        notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(1, notification);
    }

    @Override
    public void onCreate() {
        DebugLog.log(tag, "onCreate");
        super.onCreate();
    }


    /**
     * Ends the session: setting the handler to null stops the callbacks and message 4 from
     * scheduling more, the location task and LocationServices are stopped, and the SOS-active flag
     * is cleared.
     */
    @Override
    public void onDestroy() {
        running = false;
        handler = null;
        AppBootstrap.getInstance().stopLocationTask();
        try{
            stopService(new Intent(this,LocationServices.class));
        }catch (Exception ee){
            ee.printStackTrace();
        }
        MainActivity.sosActive = false;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while already running is ignored, so extras from later intents never change the
        // current session.
        if (running) {
            DebugLog.log(tag,"onStartCommand return");
            return super.onStartCommand(intent, flags, startId);
        }

        // On a null intent the first call throws and is caught, and the three fields keep their
        // current values.
        try {
            needRecordAudio = intent.getBooleanExtra("isNeedRecordAudio", true);
            ongoingSosId = intent.getLongExtra("ongoing_sos_id", 0L);
            ongoingSosType = intent.getIntExtra("ongoing_sos_type", 0);
        } catch (Exception eee) {
            eee.printStackTrace();
        }
        DebugLog.log(tag,"onStartCommand ongoing_sos_type=" + ongoingSosType + "ongoing_sos_id=" + ongoingSosId);
        clickCount = 0;
        // Resetting lastPingTime to 0 lets the duplicate check in postSosData pass for this
        // session.
        DeviceInfo.lastPingTime = 0;
        if (intent != null) {
            clickCount = intent.getIntExtra("sosClickCount", 0);
        }

        if (clickCount > 0) {
            showMessage(getString(R.string.sd7_alert_send_info));
        }
        running = true;
        // MainActivity gets message 5 only when the flag changes to active, not when it was
        // already active.
        if (!MainActivity.sosActive) {
            MainActivity.sosActive = true;
            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(5);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showForegroundNotice();
        }
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent sosIntent = new Intent(MyApplication.getInstance(), AlarmReceiver.class);
        sosIntent.setAction("com.jalsatec.sendsos");
        // The request code is 0 and the intent is always the same, so each start gets the same
        // PendingIntent; FLAG_IMMUTABLE satisfies the mutability flag that Android 12 requires.
        alarmIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), 0, sosIntent, PendingIntent.FLAG_IMMUTABLE);

        // The handler takes the looper of the thread running onStartCommand, the main thread, so
        // its messages run there.
        handler = new MyHandler(this);
        AppBootstrap.getInstance().startLocation();
        // The handler and alarm fields must be set before this request, because its callback
        // schedules through both.
        initRetrofitRequest();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Drives the timers: message 1 posts if due and re-arms the alarm, message 3 retries the
     * status request, and message 4 posts if due and reschedules itself. It holds the service
     * weakly, so once the service is collected, messages do nothing.
     */
    public static class MyHandler extends Handler {
        private WeakReference<SOSServices> services;

        public MyHandler(SOSServices service) {
            this.services = new WeakReference(service);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                if (services.get() != null) {
                    if (msg.what == 1) {
                        try {
                            // Throttle example: with lastDelay 30, a post happens only if more
                            // than 29000 ms have passed; with lastDelay 0 the threshold is -1000,
                            // so every tick posts.
                            if (System.currentTimeMillis() - lastPostTime > (DeviceInfo.lastDelay - 1) * 1000) {
                                DebugLog.log(services.get().tag, "postSosData timer1");
                                services.get().postSosData();
                            } else {
                                DebugLog.log(services.get().tag, "postSosData timer1 return");
                            }
                            try {
                                services.get().alarmManager.cancel(services.get().alarmIntent);
                            } catch (Exception ccc) {
                                ccc.printStackTrace();
                            }
                            // Uses alarmIntervalSeconds, which stays 0 until a status reply
                            // arrives.
                            services.get().alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + services.get().alarmIntervalSeconds * 1000, services.get().alarmIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (msg.what == 3) {
                        try {
                            services.get().reSendingCount++;
                            DebugLog.log("SOSServices", "restart init reSendingCount=" + services.get().reSendingCount);
                            services.get().initRetrofitRequest();
                            // Retries continue after the sixth; the alert appears once, when the
                            // count first reaches 6.
                            if (services.get().reSendingCount >= 6 && !services.get().retryExhausted) {
                                services.get().retryExhausted = true;
                                services.get().showMessage("Error, please retry!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (msg.what == 4) {
                        try {
                            if (System.currentTimeMillis() - lastPostTime > (DeviceInfo.lastDelay - 1) * 1000) {
                                DebugLog.log(services.get().tag, "postSosData timer2");
                                services.get().postSosData();
                            } else {
                                DebugLog.log(services.get().tag, "postSosData timer2 return");
                            }
                            // Reschedules through the static handler, so the message 4 chain ends
                            // once onDestroy sets it to null.
                            if (handler != null) {
                                handler.removeMessages(4);
                                handler.sendEmptyMessageDelayed(4, (DeviceInfo.lastDelay + 1) * 1000);
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    }


}
