/*
 * Receives HMS push data messages and turns each one into an offline-message notification, an
 * alert screen or dialog, and an alert sound, vibration or short message sound. onMessageReceived
 * turns push on, wakes the device when Constants.isScreenOn is false, and passes the raw payload
 * string to handlePushData. handlePushData parses the JSON, reads user settings from the
 * "mysettings" preferences into Constants and picks a sound. It then calls handleOfflineMessage,
 * which appends the text to MyMessagingService.offlineInfos before showOfflineNotification reads
 * the last entry of that list, and afterwards starts the sound and vibration services. State is
 * shared through static fields of Constants, MyMessagingService and the sound services, whose busy
 * flags are set here so that a second message does not start a second player.
 */
package com.zallania.jalsatec.HuaWeiPush;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.HmsMessaging;
import com.huawei.hms.push.RemoteMessage;
import com.zallania.logging.AppLogger;
import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.MySystemDialog;
import com.zallania.android.mobile_emergency.app.activity.OfflineMessageActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.Notification2;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.support.AlertSoundDownloader;
import com.zallania.jalsatec.fcm.FcmPush;
import com.zallania.jalsatec.fcm.MyMessagingService;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.MessageSoundPlayer;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyBadgeUtil;
import com.zallania.jalsatec.utils.WakeLockUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below live only as long as this service instance, so volumeRecorded and
 * lastNotification start over whenever Android creates the service again.
 */
public class MyHmsMessageService extends HmsMessageService {
    final String logTag = "HUAWEI_PUSH";
    /**
     * Holds the notification most recently built by showOfflineNotification; each new offline
     * message overwrites it before it is badged and posted.
     */
    Notification lastNotification;
    /**
     * Set by recordSystemVolume; once true, later type "2" messages handled by this instance keep
     * the Constants.sysVolum value that was recorded first.
     */
    boolean volumeRecorded = false;

    /**
     * Called for each incoming data message. A null message skips all handling and only reaches
     * the base class call at the end.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLogger.log("huawei", "onMessageReceived isnull=" + (remoteMessage == null));
        // Push is switched on again for every message. The call completes asynchronously, so its
        // result is only logged and the handling below does not wait for it.
        if (remoteMessage != null) {
            //handle push message
            //turn on switch
            HmsMessaging.getInstance(this).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.i(logTag, "turnOnPush Complete");
                    } else {
                        Log.e(logTag, "turnOnPush failed: ret=" + task.getException().getMessage());
                    }
                }
            });

            AppLogger.log(logTag, "MyHmsMessageService onMessageReceived " + remoteMessage.getData());
            // The data string must be a JSON object with a nested "data" object; otherwise
            // handlePushData throws JSONException, which the catch below logs.
            String data = remoteMessage.getData();
            // When getData() returns null nothing is parsed, and only the base class call runs.
            if (data != null) {
                try {
                    // Runs only while the screen is off: task -1039 is cancelled and then started
                    // again, and a wake lock is taken through Constants.mContext. Any exception
                    // here is caught and logged, and parsing below still runs.
                    if (!Constants.isScreenOn) {
                        TaskHandler.cancelTask(-1039);
                        TaskHandler.startTask(-1039);
                        WakeLockUtil.revMessageAcquireWakeLock(Constants.mContext);
                    }
                } catch (Exception e) {
                    AppLogger.log("jdoe", "onMessageReceived e=" + e.toString());
                }

                try {
                    AppLogger.log("jdoe", "onMessageReceived remoteMessage");
                    // This service is passed as the context, so notifications, preferences and
                    // service starts in handlePushData all go through it. Any exception it raises
                    // is logged here rather than propagated.
                    handlePushData(data, this);
                } catch (Exception e) {
                    AppLogger.log("jdoe", "onMessageReceived error=" + e.toString());
                    e.printStackTrace();
                }
            }
        }

        // The base class is called after the message has been handled, and also when remoteMessage
        // is null.
        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onMessageDelivered(String s, Exception e) {
        super.onMessageDelivered(s, e);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    @Override
    public void onNewToken(String token) {
        // The new token is stored in Constants.regId even when it is empty, but only a non-empty
        // token is passed to HmsTokenManager.updateToken.
        AppLogger.log("huawei", "onNewToken token=" + token);
        Constants.regId = token;
        if (!TextUtils.isEmpty(token)) {
            HmsTokenManager.updateToken(token);
        }

        super.onNewToken(token);
    }

    private void sendTokenToServer(String token) {
        Log.i(logTag, "sending token to server. token:" + token);
    }

    @Override
    public void onNewToken(String token, Bundle bundle) {
        super.onNewToken(token, bundle);
    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
    }

    @Override
    public void onTokenError(Exception e, Bundle bundle) {
        super.onTokenError(e, bundle);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void doMsgReceived(Intent intent) {
        super.doMsgReceived(intent);
    }

    /**
     * Posts the single offline-message notification, or replaces it. Precondition:
     * MyMessagingService.offlineInfos must not be empty, because its last entry becomes the text;
     * handleOfflineMessage adds to it before calling here. offlineMsgCount only shapes the title
     * and the badge.
     */
    @SuppressLint("NewApi")
    public void showOfflineNotification(int offlineMsgCount, Context context) {

        // On Android 8.0 and later the "channel_2" channel must exist before the builder below
        // posts to it. Creating it again with the same id on each call does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0+ needs a notification channel
            NotificationChannel channel = new NotificationChannel("channel_2", "AlertDesk", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i = null;

        // A tap opens AlphaActivity when Constants.mContext is set. Otherwise it opens
        // LoginActivity, built from FcmPush.context.
        if (Constants.mContext != null) {
            i = new Intent(Constants.mContext, AlphaActivity.class);
        } else {
            i = new Intent(FcmPush.context, LoginActivity.class);
        }

        // The extras flag=1 and isClickOfflineMsg=true travel with the tap intent to whichever
        // activity was chosen above.
        i.putExtra("flag", 1);
        i.putExtra("isClickOfflineMsg", true);

        // size() - 1 picks the newest text. On an empty list get(-1) throws
        // IndexOutOfBoundsException, which leaves this method before anything is posted.
        String eventInfo = MyMessagingService.offlineInfos.get(MyMessagingService.offlineInfos.size() - 1);

        long when = System.currentTimeMillis();
        // SINGLE_TOP together with CLEAR_TOP reuses an existing instance of the target activity,
        // clearing the activities above it, instead of stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // replace its extras with the ones set here.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(context.getApplicationContext(), "channel_2");
        // On API 21 and later the alpha variant of the status-bar icon is used; older releases get
        // the other drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mBuilder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
        else
            mBuilder.setSmallIcon(R.drawable.emergency_logo_notice_bar);

        // With more than one pending message the count goes into the title. For example, 3 gives
        // the app name followed by "(3 " + offline_msg_count_tag + ")". With 0 or 1 only the app
        // name is shown.
        if (offlineMsgCount > 1) {
            mBuilder.setContentTitle((CharSequence)
                    (context.getResources().getString(com.huawei.hms.stats.R.string.app_name) + "("
                            + offlineMsgCount
                            + " " + context.getResources().getString(R.string.offline_msg_count_tag) + ")"));
        } else {
            mBuilder.setContentTitle((CharSequence) context.getResources().getString(com.huawei.hms.stats.R.string.app_name));
        }


        // Text and ticker show only the newest message, not all pending ones.
        mBuilder.setContentText((CharSequence) eventInfo);
        mBuilder.setTicker((CharSequence) eventInfo);
        mBuilder.setWhen(when);
        mBuilder.setAutoCancel(true);
        Log.i("jdoe", "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // From API 21 the notification is public on the lock screen, has maximum priority and the
        // "msg" category, and carries a full-screen intent with request code 2 in addition to the
        // tap intent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mBuilder.setCategory("msg");
            mBuilder.setLights(Color.GREEN, 800, 800);
            // Only DEFAULT_LIGHTS is applied, so the notification itself has no default sound or
            // vibration; those come from the services that handlePushData starts.
            mBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
            mBuilder.setContentIntent(resultPendingIntent);

            mBuilder.setFullScreenIntent(PendingIntent.getActivity(context.getApplicationContext(), (2), new Intent(), PendingIntent.FLAG_UPDATE_CURRENT), true);
        } else {
            mBuilder.setLights(Color.GREEN, 800, 800);
            mBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
            mBuilder.setContentIntent(resultPendingIntent);
        }

        // The notification is built once, so MyBadgeUtil and notify() work on the same
        // Notification object.
        lastNotification = mBuilder.build();

        // The launcher badge is updated only while Constants.isOffline is true; otherwise the
        // count appears only in the title.
        if (Constants.isOffline) {
            MyBadgeUtil.setBadgeCount(context, mBuilder, lastNotification, offlineMsgCount);
        }

        // The fixed id 3 makes each call replace the previous offline notification instead of
        // adding another one.
        notificationManager.notify(3, lastNotification);
    }

    /**
     * Records msg and refreshes the notification. For msgType "1" or "3" it also forwards the
     * message to an alert screen that is already open, through its Handler, or starts a new one.
     * sound here is the audioType code from handlePushData, not a file name. msgType must not be
     * null.
     */
    public void handleOfflineMessage(String msg, String sound, String msgType, int messageNum, Context context) {
        // A null msg is not added, so the notification then repeats the previous newest text, or
        // throws if the list is still empty.
        if (msg != null) {
            MyMessagingService.offlineInfos.add(msg);
        }
        showOfflineNotification(messageNum, context);


        // Only types "1" and "3" are kept in emergancyOfflineInfos and shown on an alert screen;
        // other types end once the notification is posted.
        if (msgType.equals("1") || msgType.equals("3")) {
            MyMessagingService.emergancyOfflineInfos.add(msg);

            Intent intent = new Intent();
            intent.putExtra("msg", msg);
            intent.putExtra("alertAudio", sound);
            // NEW_TASK is required because context is normally this service, and an activity
            // started from a non-activity context needs that flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Log.i("jdeo", "rev offline1");

            // While the app is active and Constants.mContext is set, the intent targets
            // OfflineMessageActivity. Otherwise it targets MySystemDialog, started from the given
            // context.
            if (Constants.mContext != null && Constants.isActive) {
                Log.i("jdeo", "rev offline2");
                intent.setClass(Constants.mContext, OfflineMessageActivity.class);
            } else {
                Log.i("jdeo", "rev offline3");
                intent.setClass(context, MySystemDialog.class);
            }

            // If MySystemDialog's static handler is set and the app is not active, the text goes
            // to that dialog as a Message instead of a new activity start. AlphaActivity is also
            // brought up when the app is in the background, and any failure in that step is
            // ignored.
            if (MySystemDialog.handler != null && (Constants.mContext == null || !Constants.isActive)) {
                AppLogger.log("jdeo", "rev offline4");
                Message msgObj = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("msg", msg);
                msgObj.setData(bundle);
                MySystemDialog.handler.sendMessage(msgObj);

                try {
                    if (MyApplication.isAppInBackground()) {
                        Intent intent4 = new Intent();
                        intent4.setClass(context, AlphaActivity.class);
                        intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent4);
                    }
                } catch (Exception e) {

                }

            } else if (OfflineMessageActivity.messageHandler != null && Constants.mContext != null && Constants.isActive) {
                // Same delivery to an open OfflineMessageActivity while the app is active and
                // Constants.mContext is set.
                AppLogger.log("jdeo", "rev offline4");
                Message msgObj = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("msg", msg);
                msgObj.setData(bundle);
                OfflineMessageActivity.messageHandler.sendMessage(msgObj);

                try {
                    if (MyApplication.isAppInBackground()) {
                        Intent intent4 = new Intent();
                        intent4.setClass(context, AlphaActivity.class);
                        intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent4);
                    }
                } catch (Exception e) {

                }
            } else {
                // With no matching handler, the prepared intent is started. The two conditions
                // below cover every case, so the intent is started either way; a failure is only
                // logged.
                try {
                    if (Constants.mContext == null || !Constants.isActive) {
                        AppLogger.log("jdeo", "rev offline startActivity");
                        context.startActivity(intent);
                    } else {
                        if (Constants.mContext != null && Constants.isActive) {
                            AppLogger.log("jdeo", "rev offline startActivity2");
                            context.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.log("jdoe", "error=" + e.toString());
                }
            }

        }
    }

    /**
     * Saves the current STREAM_MUSIC volume into Constants.sysVolum. handlePushData calls this at
     * most once per service instance, before the first type "2" message sound.
     */
    public void recordSystemVolume(Context context) {
        volumeRecorded = true;
        AudioManager audioMana = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Constants.sysVolum = audioMana.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.i("jdoe", "Constants.sysVolum=" + Constants.sysVolum);
    }

    /**
     * Parses one payload and drives all of its effects. Two paths repeat the same steps. With a
     * non-empty "sound_obj", that object may override the sound and queue a custom sound download,
     * and the custom name and vip_id go to AlertSoundService. Without it, the "alert_audio" value
     * is used as given. Absent fields keep their defaults ("" or -1). A missing "data" object
     * throws JSONException to the caller.
     */
    public void handlePushData(String remoteMessage, Context context) throws JSONException {

        Context gcmServiceContext = context;

        JSONObject jsonObject = new JSONObject(remoteMessage);
        // getJSONObject throws JSONException when "data" is absent or not an object. That ends
        // handling of this message before any preference, notification or service is touched.
        JSONObject dataJsonParam = jsonObject.getJSONObject("data");
        // Publishes the context in the static MyMessagingService.gcmServiceContext, where other
        // code shares it.
        MyMessagingService.gcmServiceContext = gcmServiceContext;

        SharedPreferences preferences = gcmServiceContext.getSharedPreferences("mysettings", gcmServiceContext.MODE_PRIVATE);

        // Do-not-disturb defaults to false and vibration to true when never set. Both are re-read
        // for every message, so a changed setting applies to the next one.
        Constants.IS_DISTURB_MODEL = preferences.getBoolean("isDisturbModel", false);
        Constants.isVibrateOn = preferences.getBoolean("vibrate", true);

        int messageNumber = 0;

        // The badge is read as a string and trimmed; for example, " 3 " gives 3. An empty value,
        // or a non-numeric one such as "3a", leaves messageNumber at 0, and the
        // NumberFormatException is only printed.
        try {
            String messageNum = "";
            if (dataJsonParam.has("badge")) {
                messageNum = dataJsonParam.getString("badge").trim();
                if (!messageNum.equals("")) {
                    messageNumber = Integer.parseInt(messageNum);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String msgType = "";
        String msg = "";
        String sound = "";
        String alertId = "";
        // Each getter runs only after has(), so absent keys keep these defaults. A present
        // "new_msg_type" that is not numeric still throws JSONException out of this method.
        int new_msg_type = -1;
        if (dataJsonParam.has("info_type")) {
            msgType = dataJsonParam.getString("info_type");
        }
        if (dataJsonParam.has("content")) {
            msg = dataJsonParam.getString("content");
        }

        if (dataJsonParam.has("alert_audio")) {
            sound = dataJsonParam.getString("alert_audio");
        }
        if (dataJsonParam.has("alert_id")) {
            alertId = dataJsonParam.getString("alert_id");
        }

        if (dataJsonParam.has("new_msg_type")) {
            new_msg_type = dataJsonParam.getInt("new_msg_type");
        }

        // account names the per-account preference files used when alert ids are saved below; it
        // is "" when no account was ever stored.
        String account = preferences.getString("account", "");
        String sound_obj_str = "";

        if (dataJsonParam.has("sound_obj")) {
            sound_obj_str = dataJsonParam.getString("sound_obj");
        }

        AppLogger.log("jdoe", "FCM sound_obj_str=" + sound_obj_str);
        // A non-empty "sound_obj" takes this path. Everything inside sits in one try, so an
        // exception in an early step skips all later steps, including the notification and the
        // services.
        if (sound_obj_str != null && !sound_obj_str.equals("")) {
            String vip_id = "";
            String customSoundName = "";
            try {
                // A "sound_obj" that is not valid JSON or lacks "is_need_play_sound" keeps the
                // "alert_audio" value, and the message is still handled.
                JSONObject sound_obj = new JSONObject();
                // -1 means the flag was not given or the JSON could not be parsed. Then neither
                // branch below runs, and sound keeps the "alert_audio" value.
                int is_need_play_sound = -1;
                try {
                    sound_obj = new JSONObject(sound_obj_str);
                    is_need_play_sound = sound_obj.getInt("is_need_play_sound");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 0 turns sound into "disable", which later sets isDisable and suppresses the
                // alert and type "2" sounds. 1 replaces sound with "local_sound_name" when that
                // key is present.
                if (is_need_play_sound == 0) {
                    sound = "disable";
                } else if (is_need_play_sound == 1) {
                    try {
                        sound = sound_obj.getString("local_sound_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (sound == null) {
                        sound = "";
                    }

                    try {
                        // getJSONObject throws instead of returning null when "custom_sound_type"
                        // is missing; the catch below then leaves customSoundName and vip_id as
                        // "". If a later key is missing, fields read before it keep their values.
                        JSONObject custom_sound_type_obj = sound_obj.getJSONObject("custom_sound_type");
                        if (custom_sound_type_obj != null) {
                            customSoundName = custom_sound_type_obj.getString("sound_name");
                            String soundUrl = custom_sound_type_obj.getString("alert_sound_url");
                            vip_id = custom_sound_type_obj.getString("vip_id");
                            try {
                                // The stored timestamp is keyed by the sound URL in the
                                // "ALERT_SOUND"+vip_id preferences and is 0 when never saved. On
                                // the first message it therefore differs from any non-zero
                                // sound_timestamp.
                                long timeStamp = custom_sound_type_obj.getLong("sound_timestamp");
                                SharedPreferences alertSoundPreference = MyApplication.getInstance().getSharedPreferences("ALERT_SOUND" + vip_id, gcmServiceContext.MODE_PRIVATE);
                                long localTimeStamp = alertSoundPreference.getLong(soundUrl, 0);
                                // The local file is expected under ALERT_SOUNDFILE_PATH/vip_id/,
                                // named by FileUtils.bytesToHexString of the sound name's bytes in
                                // the platform default charset.
                                String customSoundFile = Constants.ALERT_SOUNDFILE_PATH + "/" + vip_id;
                                String name = FileUtils.bytesToHexString(customSoundName.getBytes());
                                File file = new File(customSoundFile + "/" + name);

                                // queue a download when the custom sound is outdated or missing locally
                                if (localTimeStamp != timeStamp || !file.exists()) {
                                    // The download request carries the URL as source, the
                                    // timestamp as time, the sound name as url and vip_id as code.
                                    // It is appended to the shared static alertSoundQueue, and a
                                    // new AlertSoundDownloader is asked to start.
                                    Notification2 vipSoundInfoVO =
                                            new Notification2();
                                    vipSoundInfoVO.setSource(soundUrl);
                                    vipSoundInfoVO.setTime(timeStamp);
                                    vipSoundInfoVO.setUrl(customSoundName);
                                    vipSoundInfoVO.setCode(vip_id);
                                    AlertSoundDownloader.alertSoundQueue.add(vipSoundInfoVO);
                                    new AlertSoundDownloader().startAlertSoundDownload();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // When not logged in, the alert id is written as both key and value into three
                // preference files: "emergency_msg", "emergency_msg"+account and
                // "alertSharePreference"+account. commit() writes synchronously, and each write
                // has its own try, so one failure does not skip the others.
                if (!alertId.equals("") && !Constants.isLogin) {
                    try {
                        SharedPreferences emgMessage = gcmServiceContext.getSharedPreferences("emergency_msg", gcmServiceContext.MODE_PRIVATE);
                        SharedPreferences.Editor editor = emgMessage.edit();
                        editor.putString("" + alertId, "" + alertId);
                        editor.commit();
                    } catch (Exception e) {

                    }

                    try {
                        SharedPreferences emgMessage = gcmServiceContext.getSharedPreferences("emergency_msg" + account, gcmServiceContext.MODE_PRIVATE);
                        SharedPreferences.Editor editor = emgMessage.edit();
                        editor.putString("" + alertId, "" + alertId);
                        editor.commit();
                    } catch (Exception e) {

                    }

                    try {
                        SharedPreferences emgMessage = gcmServiceContext.getSharedPreferences("alertSharePreference" + account, gcmServiceContext.MODE_PRIVATE);
                        SharedPreferences.Editor editor = emgMessage.edit();
                        editor.putString("" + alertId, "" + alertId);
                        editor.commit();
                    } catch (Exception e) {

                    }
                }
                // audioType stays a single space when sound is not in the table below or msgType
                // is not "1" or "3". isDisable becomes 1 only for the "disable" sound.
                String audioType = " ";
                int isDisable = 0;
                Log.i("jdoe", "sound=" + sound + "msgType.trim()=" + msgType.trim() + "msg=" + msg + "alertId=" + alertId + "Constants.isOffline=" + Constants.isOffline);
                AppLogger.log("OfflineMsgInfo", "processName="
                        + "msg=" + msg + "sound=" + sound
                        + "msgType=" + msgType.trim() + "isOffline=" + Constants.isOffline + "account=" + account + "alertId=" + alertId
                        + "isLogin=" + Constants.isLogin + "IS_DISTURB_MODEL=" + Constants.IS_DISTURB_MODEL
                        + "isAlertSoundPlaying=" + AlertSoundService.alertSoundPlaying);
                if (sound != null && sound.trim().equals("disable")) {
                    isDisable = 1;
                } else {
                    if (msgType.trim().equals("1") || msgType.trim().equals("3")) {
                        if (sound != null) {
                            // Lower-casing makes the match case-insensitive; for example,
                            // "Siren.MP3" gives "1". On this path the named tones map to "1" to
                            // "17", while panic.wav and alertsound1 to alertsound8 map to the
                            // names "panic" and "alertsound1" to "alertsound8".
                            sound = sound.toLowerCase();
                            if (sound.equals("siren.mp3"))
                                audioType = "1";
                            else if (sound.equals("hardlock_down.mp3"))
                                audioType = "2";
                            else if (sound.equals("shelter_in_place.mp3"))
                                audioType = "3";
                            else if (sound.equals("alert_tones_escalation1.mp3"))
                                audioType = "4";
                            else if (sound.equals("alert_tones_escalation2.mp3"))
                                audioType = "5";
                            else if (sound.equals("alert_tones_escalation3.mp3"))
                                audioType = "6";
                            else if (sound.equals("alert_tones_escalation4.mp3"))
                                audioType = "7";
                            else if (sound.equals("alert_tones_escalation5.mp3"))
                                audioType = "8";
                            else if (sound.equals("alert_tones_escalation6.mp3"))
                                audioType = "9";
                            else if (sound.equals("evacuate_the_building.mp3"))
                                audioType = "10";
                            else if (sound.equals("hold_in_the_classroom.mp3"))
                                audioType = "11";
                            else if (sound.equals("lockdown.mp3"))
                                audioType = "12";
                            else if (sound.equals("lockout.mp3"))
                                audioType = "13";
                            else if (sound.equals("shelter_for_tornado.mp3"))
                                audioType = "14";
                            else if (sound.equals("hold.mp3"))
                                audioType = "15";
                            else if (sound.equals("secure.mp3"))
                                audioType = "16";
                            else if (sound.equals("shelter.mp3"))
                                audioType = "17";
                            else if (sound.equals("panic.wav"))
                                audioType = "panic";
                            else if (sound.equals("alertsound1.mp3"))
                                audioType = "alertsound1";
                            else if (sound.equals("alertsound2.mp3"))
                                audioType = "alertsound2";
                            else if (sound.equals("alertsound3.mp3"))
                                audioType = "alertsound3";
                            else if (sound.equals("alertsound4.mp3"))
                                audioType = "alertsound4";
                            else if (sound.equals("alertsound5.mp3"))
                                audioType = "alertsound5";
                            else if (sound.equals("alertsound6.mp3"))
                                audioType = "alertsound6";
                            else if (sound.equals("alertsound7.mp3"))
                                audioType = "alertsound7";
                            else if (sound.equals("alertsound8.mp3"))
                                audioType = "alertsound8";
                        }
                    }
                }


                // Runs before any sound service starts, so the notification and the alert screen
                // are requested first.
                handleOfflineMessage(msg, audioType, msgType, messageNumber, gcmServiceContext);

                Log.i("jdoe", AlertSoundService.alertSoundPlaying + " " + isDisable + " " + Constants.isOffline);

                if (msgType.equals("1") || msgType.equals("3")) {
                    // The alert sound starts only if none is playing, the sound is not disabled
                    // and do-not-disturb is off. alertSoundPlaying is set to true here, before the
                    // service starts, so a second message arriving in the meantime skips this
                    // block.
                    if (!AlertSoundService.alertSoundPlaying && isDisable == 0 && !Constants.IS_DISTURB_MODEL) {
                        TaskHandler.cancelTask(-1015);
                        TaskHandler.startTask(-1015);
                        AlertSoundService.alertSoundPlaying = true;
                        Intent alertServiceIntent = new Intent(gcmServiceContext, AlertSoundService.class);
                        alertServiceIntent.putExtra("audioType", audioType);
                        alertServiceIntent.putExtra("isGCM", true);
                        // Only this path passes the custom sound name and vip_id; both are "" when
                        // no custom sound was given.
                        alertServiceIntent.putExtra("custom_alert_sound_name", customSoundName);
                        alertServiceIntent.putExtra("vip_id", vip_id);
                        // From Android 8.0 a background app cannot start a plain service, so
                        // startForegroundService is used then, and the extra marks the intent as
                        // started that way.
                        if (MyApplication.isAppInBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            alertServiceIntent.putExtra("isStartForegroundService", true);
                            gcmServiceContext.startForegroundService(alertServiceIntent);
                        } else {
                            gcmServiceContext.startService(alertServiceIntent);
                        }
                    }

                    // Vibration does not depend on isDisable: a disabled sound still vibrates for
                    // types "1" and "3" unless do-not-disturb is on or a vibration is already
                    // running. isVibrating is set to true before the start, and 2 is passed as the
                    // vibration type.
                    if (!VibrateService.isVibrating && !Constants.IS_DISTURB_MODEL) {
                        TaskHandler.cancelTask(-1017);
                        TaskHandler.startTask(-1017);
                        VibrateService.isVibrating = true;
                        Intent vibrateServiceIntent = new Intent(gcmServiceContext, VibrateService.class);
                        vibrateServiceIntent.putExtra("type", 2);
                        if (MyApplication.isAppInBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrateServiceIntent.putExtra("isStartForegroundService", true);
                            gcmServiceContext.startForegroundService(vibrateServiceIntent);
                        } else {
                            gcmServiceContext.startService(vibrateServiceIntent);
                        }
                    }
                }
                else if (msgType.equals("2") && isDisable != 1) {
                    // Type "2" messages play a short sound unless the sound is disabled. sound is
                    // not lower-cased on this path, so the file-name matches below are
                    // case-sensitive.
                    AppLogger.log("jdoe", "outAppMsgSoundType1=" + isDisable + "msgType=" + msgType + " MessageSoundPlayUtils.isDestroy=" + MessageSoundPlayer.soundIdle + "sound=" + sound);
                    if (sound != null && sound.equals("release_sound.mp3")) {
                        try {
                            // The release sound is skipped while one is already releasing or
                            // do-not-disturb is on.
                            if (!PlayReleaseSoundService.releasing && !Constants.IS_DISTURB_MODEL) {
                                Intent intent2 = new Intent(gcmServiceContext, PlayReleaseSoundService.class);
                                intent2.putExtra("isOffline", true);
                                PlayReleaseSoundService.playReleaseSound(intent2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // The music volume is captured once per service instance, before the
                            // first message sound, even when do-not-disturb then prevents
                            // playback.
                            if (!volumeRecorded) {
                                recordSystemVolume(gcmServiceContext);
                            }
                            if (!Constants.IS_DISTURB_MODEL) {
                                if (!MessageSoundPlayer.messageSoundPlaying) {
                                    Intent soundServiceIntent = new Intent();
                                    // check_in.mp3 adds isCheckInSound=true; any other name sends
                                    // only isNeedPlaySound. Nothing is sent while a message sound
                                    // is already playing.
                                    if (sound != null && sound.equals("check_in.mp3")) {
                                        soundServiceIntent.putExtra("isCheckInSound", true);
                                    }
                                    soundServiceIntent.putExtra("isNeedPlaySound", true);
                                    MessageSoundPlayer.handleIntentSound(soundServiceIntent);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Without "sound_obj", the same steps run with "alert_audio" as given, with no custom
            // sound and no download. This path has no enclosing try, so an exception from
            // handleOfflineMessage propagates to onMessageReceived, while each service start below
            // has its own try.
            if (!alertId.equals("") && !Constants.isLogin) {
                try {
                    SharedPreferences emgMessage = gcmServiceContext.getSharedPreferences("emergency_msg", gcmServiceContext.MODE_PRIVATE);
                    SharedPreferences.Editor editor = emgMessage.edit();
                    editor.putString("" + alertId, "" + alertId);
                    editor.commit();
                } catch (Exception e) {

                }

                try {
                    SharedPreferences emgMessage = gcmServiceContext.getSharedPreferences("emergency_msg" + account, gcmServiceContext.MODE_PRIVATE);
                    SharedPreferences.Editor editor = emgMessage.edit();
                    editor.putString("" + alertId, "" + alertId);
                    editor.commit();
                } catch (Exception e) {

                }

                try {
                    SharedPreferences emgMessage = gcmServiceContext.getSharedPreferences("alertSharePreference" + account, gcmServiceContext.MODE_PRIVATE);
                    SharedPreferences.Editor editor = emgMessage.edit();
                    editor.putString("" + alertId, "" + alertId);
                    editor.commit();
                } catch (Exception e) {

                }
            }
            String audioType = " ";
            int isDisable = 0;
            Log.i("jdoe", "sound=" + sound + "msgType.trim()=" + msgType.trim() + "msg=" + msg + "alertId=" + alertId + "Constants.isOffline=" + Constants.isOffline);
            AppLogger.log("OfflineMsgInfo", "processName="
                    + "msg=" + msg + "sound=" + sound
                    + "msgType=" + msgType.trim() + "isOffline=" + Constants.isOffline + "account=" + account + "alertId=" + alertId
                            + "isLogin=" + Constants.isLogin + "IS_DISTURB_MODEL=" + Constants.IS_DISTURB_MODEL
                    + "isAlertSoundPlaying=" + AlertSoundService.alertSoundPlaying);
            if (sound != null && sound.trim().equals("disable")) {
                isDisable = 1;
            } else {
                if (msgType.trim().equals("1") || msgType.trim().equals("3")) {
                    if (sound != null) {
                        sound = sound.toLowerCase();
                        // On this path panic.wav and alertsound1 to alertsound8 map to the numbers
                        // "18" to "26" instead of names. AlertSoundService therefore receives a
                        // different audioType for the same file depending on whether "sound_obj"
                        // was present.
                        if (sound.equals("siren.mp3"))
                            audioType = "1";
                        else if (sound.equals("hardlock_down.mp3"))
                            audioType = "2";
                        else if (sound.equals("shelter_in_place.mp3"))
                            audioType = "3";
                        else if (sound.equals("alert_tones_escalation1.mp3"))
                            audioType = "4";
                        else if (sound.equals("alert_tones_escalation2.mp3"))
                            audioType = "5";
                        else if (sound.equals("alert_tones_escalation3.mp3"))
                            audioType = "6";
                        else if (sound.equals("alert_tones_escalation4.mp3"))
                            audioType = "7";
                        else if (sound.equals("alert_tones_escalation5.mp3"))
                            audioType = "8";
                        else if (sound.equals("alert_tones_escalation6.mp3"))
                            audioType = "9";
                        else if (sound.equals("evacuate_the_building.mp3"))
                            audioType = "10";
                        else if (sound.equals("hold_in_the_classroom.mp3"))
                            audioType = "11";
                        else if (sound.equals("lockdown.mp3"))
                            audioType = "12";
                        else if (sound.equals("lockout.mp3"))
                            audioType = "13";
                        else if (sound.equals("shelter_for_tornado.mp3"))
                            audioType = "14";
                        else if (sound.equals("hold.mp3"))
                            audioType = "15";
                        else if (sound.equals("secure.mp3"))
                            audioType = "16";
                        else if (sound.equals("shelter.mp3"))
                            audioType = "17";
                        else if (sound.equals("panic.wav"))
                            audioType = "18";
                        else if (sound.equals("alertsound1.mp3"))
                            audioType = "19";
                        else if (sound.equals("alertsound2.mp3"))
                            audioType = "20";
                        else if (sound.equals("alertsound3.mp3"))
                            audioType = "21";
                        else if (sound.equals("alertsound4.mp3"))
                            audioType = "22";
                        else if (sound.equals("alertsound5.mp3"))
                            audioType = "23";
                        else if (sound.equals("alertsound6.mp3"))
                            audioType = "24";
                        else if (sound.equals("alertsound7.mp3"))
                            audioType = "25";
                        else if (sound.equals("alertsound8.mp3"))
                            audioType = "26";
                    }
                }
            }


            handleOfflineMessage(msg, audioType, msgType, messageNumber, gcmServiceContext);

            Log.i("jdoe", AlertSoundService.alertSoundPlaying + " " + isDisable + " " + Constants.isOffline);
            if (msgType.equals("1") || msgType.equals("3")) {
                if (!AlertSoundService.alertSoundPlaying && isDisable == 0 && !Constants.IS_DISTURB_MODEL) {
                    try {
                        TaskHandler.cancelTask(-1015);
                        TaskHandler.startTask(-1015);
                        AlertSoundService.alertSoundPlaying = true;
                        Intent alertServiceIntent = new Intent(gcmServiceContext, AlertSoundService.class);
                        alertServiceIntent.putExtra("audioType", audioType);
                        alertServiceIntent.putExtra("isGCM", true);
                        // No custom sound name or vip_id extras are added here. The
                        // foreground-service choice follows the same Android 8.0 rule as above.
                        if (MyApplication.isAppInBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            alertServiceIntent.putExtra("isStartForegroundService", true);
                            gcmServiceContext.startForegroundService(alertServiceIntent);
                        } else {
                            gcmServiceContext.startService(alertServiceIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!VibrateService.isVibrating && !Constants.IS_DISTURB_MODEL) {
                    try {
                        TaskHandler.cancelTask(-1017);
                        TaskHandler.startTask(-1017);
                        VibrateService.isVibrating = true;
                        Intent vibrateServiceIntent = new Intent(gcmServiceContext, VibrateService.class);
                        vibrateServiceIntent.putExtra("type", 2);
                        if (MyApplication.isAppInBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrateServiceIntent.putExtra("isStartForegroundService", true);
                            gcmServiceContext.startForegroundService(vibrateServiceIntent);
                        }else {
                            gcmServiceContext.startService(vibrateServiceIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (msgType.equals("2") && isDisable != 1) {
                // Same type "2" handling as on the "sound_obj" path: the release sound for
                // release_sound.mp3, otherwise the message sound through MessageSoundPlayer.
                AppLogger.log("jdoe", "outAppMsgSoundType1=" + isDisable + "msgType=" + msgType + " MessageSoundPlayUtils.isDestroy=" + MessageSoundPlayer.soundIdle + "sound=" + sound);
                if (sound != null && sound.equals("release_sound.mp3")) {
                    try {
                        if (!PlayReleaseSoundService.releasing && !Constants.IS_DISTURB_MODEL) {
                            Intent intent2 = new Intent(gcmServiceContext, PlayReleaseSoundService.class);
                            intent2.putExtra("isOffline", true);
                            PlayReleaseSoundService.playReleaseSound(intent2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (!volumeRecorded) {
                            recordSystemVolume(gcmServiceContext);
                        }
                        if (!Constants.IS_DISTURB_MODEL) {
                            if (!MessageSoundPlayer.messageSoundPlaying) {
                                Intent soundServiceIntent = new Intent();
                                if (sound != null && sound.equals("check_in.mp3")) {
                                    soundServiceIntent.putExtra("isCheckInSound", true);
                                }

                                soundServiceIntent.putExtra("isNeedPlaySound", true);
                                MessageSoundPlayer.handleIntentSound(soundServiceIntent);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
