/*
 * Keeps one WebSocket link to the alert server, signs in with a token and turns pushed commands
 * into stored history, delivery acknowledgements, sounds, speech, vibration and display updates.
 * connect opens the socket and onOpen sends the token. A CG_RES_CHECK_TOKEN reply with code 1
 * marks DeviceInfo as logged in, resends stored statuses, pulls missed alerts through getAlertList
 * and starts pinging. Alerts that should sound add JSON entries to the static pendingSounds queue,
 * which playAlertQueue drains on one worker thread at a time. A Handler carries status codes to
 * statusLiveData and runs delayed pings, redraws and vibration stops.
 */
package com.jalsatec.alarm.viewmodel;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.jalsatec.alarm.MainActivity;
import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.bstreceiver.AlarmReceiver;
import com.jalsatec.alarm.myservice.SOSServices;
import com.jalsatec.alarm.utils.Comparators;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.utils.NetworkChecker;
import com.jalsatec.alarm.utils.RetrofitUtils;
import com.jalsatec.alarm.utils.WakeLockUtil2;
import com.jalsatec.alarm.db.CheckInDao;
import com.jalsatec.alarm.db.ConfirmReadMsgDao;
import com.jalsatec.alarm.db.JalsaTecMsgDao;
import com.jalsatec.alarm.db.MessageDao;
import com.jalsatec.alarm.db.ReceivedMessageIdDao;
import com.jalsatec.oleddisplay.RotaryKnobEventReceiver;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import model.AlertAttachment;
import model.AlertEntity;
import model.AlertMessage;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmViewModel extends AndroidViewModel {
    /**
     * Log tag for nearly every DebugLog and Logger call here; the device-id logs in sendToken and
     * the release logs in postSosRelease use their own tags.
     */
    final String tag="WebSocketViewModel";
    /**
     * Set in onOpen to the socket OkHttp hands back, and read by sendMessage, the ping methods and
     * closeSocket. Until the first open it is null, and sendMessage then drops whatever it is
     * given. Acknowledgements built before that point survive only because the ack methods also
     * store them in ConfirmReadMsgDao.
     */
    WebSocket socket;

    Application application;
    /**
     * Table of alert ids seen so far. insertMessageId reports whether the id was newly added;
     * getAlertList uses that result to decide whether an alert still needs sound and a history
     * entry, while the push handler inserts ids only to record them.
     */
    ReceivedMessageIdDao receivedMessageIdDao;
    /**
     * Store for session messages. Besides insertMessage it tracks read receipts: sendMsgRead calls
     * saveLastRead, the CG_IOT_RES_PUSH_SESSION_MESSAGE_USER_READ reply calls confirmRead, and
     * syncCheckIns re-sends whatever getUnconfirmedReads still returns.
     */
    MessageDao sessionMessageDao;
    /**
     * Store for check-in requests. submitCheckIn marks an entry through saveSubmitting, a
     * CG_IOT_RES_SUBMIT_CHECK_IN reply with code 1 calls confirmSubmitted, and syncCheckIns
     * resubmits every entry getUnsubmitted returns after each login.
     */
    CheckInDao checkInDao;
    /**
     * History store shared by alerts, session messages and check-ins. Its insertMessage result
     * decides in several branches whether the unread pages and AppBootstrap data are refreshed.
     * getAlertList deletes rows from it when DeviceInfo.sentAlerts grows past 2000 entries.
     */
    JalsaTecMsgDao historyMessageDao;
    TextToSpeech textToSpeech;
    Handler handler;
    AlarmManager alarmManager;
    /**
     * Broadcast used as the ping alarm. The same PendingIntent object is passed to every cancel
     * and set call, and AlarmManager.set replaces an alarm with an equal intent, so only one ping
     * alarm from it is pending at a time.
     */
    PendingIntent pingIntent;
    /**
     * Player for the alert queue. The worker thread assigns it; its completion and error listeners
     * and the worker itself release it and set it back to null; stopPlayAlert may release it from
     * another thread. While it is playing, priority 0 entries are dropped.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Player for a session message's recorded audio. It is kept apart from the alert queue's
     * player so the two never release each other's player.
     */
    MediaPlayer messageAudioPlayer;
    /**
     * Non-null while a vibration started by vibrate2 is in progress. vibrate2 returns early when
     * it is set, and stopVibrate cancels and clears it.
     */
    Vibrator vibrator;
    /**
     * Attachments handed in through addAttachment; stopPlayAlert empties it. Being a Vector, each
     * add and clear is synchronized on the list.
     */
    Vector<AlertAttachment> attachmentList = new Vector<>();
    Map<String, List<String>> pendingMap = new HashMap<>();

    /**
     * Guards connect against starting a second attempt while one is pending. It is set before the
     * client is built and cleared by onOpen, by any incoming frame, and by onClosing, onClosed and
     * onFailure.
     */
    boolean socketConnecting = false;
    boolean active = false;
    /**
     * Wall-clock time in milliseconds of the last PING text sent by sendPing or sendPingDelayed.
     * Both compare against it, so whichever of the two timers fires later within the same interval
     * skips its send.
     */
    long lastPingTime = 0L;
    /**
     * URLs whose audio download is in flight. It is static, so every instance sees the same set.
     * playMessageAudio skips a URL already listed, and the download callbacks remove it on success
     * or failure.
     */
    public static  List<String> downloadingAudioUrls = new ArrayList<>();
    boolean alarmPlaying = false;
    /**
     * Carries login and connection status to observers. Values arrive only through handler code 1:
     * the code field of a CG_RES_CHECK_TOKEN reply, or 6 or 7 when the socket closes or fails.
     */
    MutableLiveData<Integer> statusLiveData = new MutableLiveData<>();

    public MutableLiveData<Integer> getStatusLiveData() {
        return statusLiveData;
    }

    /**
     * Builds the stores, the ping alarm intent, the speech engine and the Handler once per view
     * model. The Handler uses the looper of the thread running this constructor, so everything it
     * handles, including statusLiveData.setValue, runs on that thread.
     */
    public AlarmViewModel(@NonNull Application app) {
        super(app);
        application = app;
        receivedMessageIdDao = new ReceivedMessageIdDao(app);
        sessionMessageDao = new MessageDao(app);
        checkInDao = new CheckInDao(app);
        historyMessageDao = new JalsaTecMsgDao(app);
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The intent names AlarmReceiver explicitly and carries the ping action, so the alarm
        // broadcast goes only to that receiver.
        Intent intent = new Intent(MyApplication.getInstance(),AlarmReceiver.class);
        intent.setAction("com.jalsatec.websocket.ping");
        // Request code 0 with this explicit intent gives an equal PendingIntent on every call,
        // which lets alarmManager.cancel(pingIntent) remove an alarm set earlier. FLAG_IMMUTABLE
        // keeps the intent from being filled in by whoever sends it.
        pingIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        textToSpeech = new TextToSpeech(app, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                logging.DebugLog.log(tag, "TextToSpeech status="+status);

            }
        });
        textToSpeech.setLanguage(Locale.ENGLISH);
        // These callbacks only log. The alert worker does not use them; it polls isSpeaking to
        // learn when an utterance has ended.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                logging.DebugLog.log(tag, "textToSpeech onStart");
            }

            @Override
            public void onDone(String utteranceId) {
                logging.DebugLog.log(tag, "textToSpeech onDone");
            }

            @Override
            public void onError(String utteranceId) {
                logging.DebugLog.log(tag, "textToSpeech onError");
            }
        });
        // Code 1 pushes arg1 into statusLiveData, code 2 runs sendPingDelayed, code 3 runs
        // showLedMessages and code 4 runs stopVibrate. Socket callbacks run on OkHttp threads, so
        // they post code 1 here rather than touching the LiveData themselves. removeMessages on
        // codes 2 and 4 before each new delay keeps one delayed instance of each pending.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what==1){
                    statusLiveData.setValue(msg.arg1);
                } else if (msg.what==2){
                    sendPingDelayed();
                } else if (msg.what==3){
                    logging.DebugLog.log(tag,"showLedMessagesDelay2");
                    showLedMessages();
                } else if (msg.what==4){
                    stopVibrate();
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Starts one connection attempt unless the device is already logged in or an attempt is still
     * pending. The check and the setup run inside synchronized(this), so two callers can't both
     * pass the check. The connection itself completes later on OkHttp's threads through the
     * listener built here, and a new OkHttpClient is built on every call.
     */
    public void connect(){
        synchronized (this) {
            logging.DebugLog.log(tag, "initSocket1");
            if (DeviceInfo.isLogin || socketConnecting) {
                logging.DebugLog.log(tag, "initSocket return");
                return;
            }
            socketConnecting = true;
            // pingInterval makes OkHttp send WebSocket ping frames every DeviceInfo.timeoutSec
            // seconds and fail the socket, reaching onFailure, when a pong doesn't come back. A
            // read timeout of 0 disables the read timeout, so a quiet socket is not dropped just
            // for lack of data.
            OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder()
                    .pingInterval(DeviceInfo.timeoutSec, TimeUnit.SECONDS)
                    .readTimeout(0L, TimeUnit.SECONDS);
            OkHttpClient client = okHttpClient.build();
            Request request = new Request
                    .Builder()
                    .url(DeviceInfo.wssUrl)
                    .build();

            // Every callback below runs on an OkHttp thread. They share socket, socketConnecting
            // and the static DeviceInfo fields with the rest of the class, and reach UI state only
            // through the handler.
            WebSocketListener webSocketListener = new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    super.onOpen(webSocket, response);
                    // The socket must be stored before sendToken, because sendMessage drops
                    // messages while socket is null; the token request is the first frame sent.
                    socket = webSocket;
                    sendToken();
                    logging.DebugLog.log(tag, "onMessageResponseClient onOpen=" + response);
                    socketConnecting = false;
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    super.onMessage(webSocket, text);
                    // Any text frame ends the connecting phase, including frames that arrive
                    // before the token reply.
                    socketConnecting = false;
                    try {
                        logging.DebugLog.log(tag, "onMessageResponseClient resultJson=" + text);
                        JSONObject jsonObject = new JSONObject(text);
                        // Each frame is routed by its cmd string, and unknown commands are
                        // ignored. A frame without cmd, or a required field missing in a branch,
                        // throws JSONException into the catch at the end, which logs it and drops
                        // the rest of that frame's work.
                        String cmd = jsonObject.getString("cmd");
                        if (cmd.equals("CG_RES_CHECK_TOKEN")) {
                            int code;
                            try {
                                JSONObject jsonObjectContent = jsonObject.getJSONObject("content");
                                code = jsonObjectContent.getInt("code");
                                // The login code is posted before anything else, so observers
                                // learn about a rejected token even though the socket is closed
                                // right afterwards.
                                if (handler != null) {
                                    Message msgHandler = new Message();
                                    msgHandler.what = 1;
                                    msgHandler.arg1 = code;
                                    handler.sendMessage(msgHandler);
                                }
                                if (code == 1) {
                                    // the link is signed in until it closes (onClosing, onClosed and onFailure clear it)
                                    DeviceInfo.isLogin = true;
                                    // History is loaded from the database only when the in-memory
                                    // list is empty, as on the first successful login of the
                                    // process; later logins keep the list getAlertList has been
                                    // merging into. The limit of 2000 matches the cap getAlertList
                                    // trims to.
                                    if (DeviceInfo.sentAlerts.size() == 0) {
                                        DeviceInfo.sentAlerts = new JalsaTecMsgDao(MyApplication.getInstance()).getRecentReadMessages(2000);
                                        RotaryKnobEventReceiver.showUnReadPages(null);
                                        AppBootstrap.getInstance().refreshData();
                                        // AppBootstrap is asked to refresh twice, once now and
                                        // once 300 ms later; every branch that adds history does
                                        // the same.
                                        AppBootstrap.getInstance().refreshDataWithDelay(300L);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply without content or code returns here, leaving the socket
                                // open and DeviceInfo.isLogin unchanged.
                                return;
                            }
                            // After a successful login the steps run in this order: resend stored
                            // delivery statuses, resubmit check-ins and read receipts, then fetch
                            // alerts missed while offline over HTTP.
                            if (code == 1) {
                                try {
                                    // ConfirmReadMsgDao holds the statuses written by
                                    // sendAckReceived and sendAckConfirmed. They are re-sent
                                    // together in one request, and any failure here is logged
                                    // without stopping the sync steps that follow.
                                    List<AlertMessage> pendingMessages = new ConfirmReadMsgDao(MyApplication.getInstance()).getAllMessages();
                                    if (pendingMessages.size() > 0) {
                                        sendDeliveryStatus(pendingMessages);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                syncCheckIns();
                                getAlertList();
                            }
                            // Pinging starts only when a positive interval is configured. Two
                            // timers run: handler code 2 fires sendPingDelayed after 20 s, which
                            // keeps rescheduling itself, and an ELAPSED_REALTIME_WAKEUP alarm
                            // fires the ping broadcast after 10 s even if the device sleeps.
                            // Cancelling first drops any alarm left from an earlier connection.
                            if (code == 1 && DeviceInfo.pingIntervalSec > 0) {
                                try {
                                    if (handler != null) {
                                        handler.removeMessages(2);
                                        handler.sendEmptyMessageDelayed(2, 20 * 1000);
                                    }
                                    try {
                                        alarmManager.cancel(pingIntent);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // The first alarm fires 10 s after login; each sendPing call
                                    // re-arms it for pingIntervalSec seconds.
                                    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10 * 1000, pingIntent);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            // Any code other than 1 closes the socket with a normal close;
                            // onClosing and onClosed then clear DeviceInfo.isLogin, which lets
                            // connect run again.
                            if (code != 1) {
                                closeSocket();
                            }
                        } else if (cmd.equals("CG_RES_IOT_NOTIFICATION_DELIVERY_STATUS")) {
                            try {
                                JSONObject jsonObjectContent = jsonObject.getJSONObject("content");
                                int code = jsonObjectContent.getInt("code");
                                // Only a reply with code 1 removes entries. On any other code
                                // every stored status stays, and sendDeliveryStatus sends it again
                                // after the next login.
                                if (code == 1) {
                                    JSONObject jsonObjectContentNotification = jsonObjectContent.getJSONObject("data");
                                    JSONArray jsonArrayNotification = jsonObjectContentNotification.getJSONArray("notificationList");
                                    ConfirmReadMsgDao confirmReadMsgDao1 = new ConfirmReadMsgDao(MyApplication.getInstance());
                                    // Each entry updates the stored delivery status for its id.
                                    // This is what ends the re-sending of that entry through
                                    // getAllMessages after the next login.
                                    for (int j = 0; j < jsonArrayNotification.length(); j++) {
                                        JSONObject notification = jsonArrayNotification.getJSONObject(j);
                                        long notificationId = notification.getLong("notificationId");
                                        int type = notification.getInt("type");
                                        confirmReadMsgDao1.deleteMessageById(notificationId, type);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (cmd.equals("CG_RES_INFORM_OTHERS_FOR_NEW_ALERT")) {
                            try {
                                JSONObject contentObject = jsonObject.getJSONObject("content");
                                long time = System.currentTimeMillis();
                                // The envelope's timestamp becomes the history send time when
                                // present; otherwise the local receive time is used.
                                long createTime = jsonObject.has("timestamp") ? jsonObject.getLong("timestamp") : time;
                                long notificationId = contentObject.getLong("notificationId");
                                // getAlertList sounds and stores an entry only when its own
                                // insertMessageId call succeeds. This insert records pushed ids in the
                                // same table.
                                logging.DebugLog.log(tag, "insertId isSuccess=" + receivedMessageIdDao.insertMessageId(notificationId) + " alertId=" + notificationId);
                                if (contentObject.has("msgUuid")) {
                                    String msgUuid = contentObject.getString("msgUuid");
                                    // The sender is answered before any of the checks below, so
                                    // even pushes that end early, such as releases or the device's
                                    // own alerts, still echo their msgUuid.
                                    sendInformSenderForReply(msgUuid);
                                }
                                JSONObject extend = contentObject.getJSONObject("extend");
                                long senderUserId = extend.has("senderUserId") ? extend.getLong("senderUserId") : 0L;
                                // A missing senderUserId counts as 0 and a missing operateType as
                                // 1, so only an explicit operateType other than 1 takes the
                                // release path below.
                                int operateType = contentObject.has("operateType") ? contentObject.getInt("operateType") : 1;
                                if (operateType != 1) {
                                    // The alert this device raised itself was released
                                    if (notificationId == DeviceInfo.ongoingAlertId) {
                                        // For the device's own alert, the SOS service is marked
                                        // stopped and then stopped, the id is kept in
                                        // DeviceInfo.releasedAlertId, the release is posted over
                                        // HTTP, and MainActivity's handler, when set, receives
                                        // message 8.
                                        SOSServices.running = false;
                                        DeviceInfo.releasedAlertId = notificationId;
                                        logging.Logger.log(tag, "releaseId=" + notificationId);
                                        MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), SOSServices.class));
                                        postSosRelease();
                                        Handler mainHandler = MainActivity.handler;
                                        if (mainHandler != null) {
                                            mainHandler.sendEmptyMessage(8);
                                        }
                                    }
                                    // Every push with an operateType other than 1 is acknowledged
                                    // and ends here, whether or not it matched the ongoing alert;
                                    // nothing is stored or sounded.
                                    List<Long> ids = new ArrayList<>();
                                    ids.add(notificationId);
                                    sendAckReceived(ids);
                                    return;
                                }
                                // Alerts sent by this user are acknowledged but neither shown nor
                                // sounded. The next check covers the same case by alert id instead
                                // of by sender.
                                if (senderUserId == DeviceInfo.userId) {
                                    logging.Logger.log(tag, "rev my alert return1");
                                    List<Long> ids = new ArrayList<>();
                                    ids.add(notificationId);
                                    sendAckReceived(ids);
                                    return;
                                }
                                if (DeviceInfo.ongoingAlertId == notificationId) {
                                    logging.Logger.log(tag, "rev my alert return2");
                                    List<Long> ids = new ArrayList<>();
                                    ids.add(notificationId);
                                    sendAckReceived(ids);
                                    return;
                                }
                                try {
                                    // Acquire with ACQUIRE_CAUSES_WAKEUP to turn the screen on
                                    WakeLockUtil2.wakeScreen();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // textToSpeech must be present; without it getString throws, the
                                // catch of this branch logs the error, and nothing after this
                                // point runs.
                                String speechText = contentObject.getString("textToSpeech");
                                // The display text wins over the speech text as title, and both
                                // kinds of entry get type -2. Example: alarmAppDisplay "Lockdown"
                                // with textToSpeech "Go inside" stores title "Lockdown". An empty
                                // alarmAppDisplay stores nothing even when textToSpeech has text,
                                // because the else branch is skipped once the key exists.
                                if (contentObject.has("alarmAppDisplay")) {
                                    String alarmAppDisplay = contentObject.getString("alarmAppDisplay");
                                    if (alarmAppDisplay != null && !alarmAppDisplay.equals("")) {
                                        AlertMessage message = new AlertMessage();
                                        message.setType(-2);
                                        message.setId(notificationId);
                                        message.setTitle(alarmAppDisplay);
                                        message.setContent(contentObject.toString());
                                        message.setSendTime(createTime);
                                        message.setCreateTime(System.currentTimeMillis());
                                        // isOnlineMsg true marks entries that arrived by push,
                                        // while entries pulled by getAlertList carry false. It is
                                        // written after setContent, so only the raw JSON copy
                                        // holds it.
                                        contentObject.put("isOnlineMsg",true);
                                        message.setRawJson(contentObject.toString());
                                        historyMessageDao.insertMessage(message);
                                        RotaryKnobEventReceiver.showUnReadPages(message);
                                        AppBootstrap.getInstance().refreshData();
                                        AppBootstrap.getInstance().refreshDataWithDelay(300L);
                                    }
                                } else if (speechText != null && !speechText.equals("")) {
                                    AlertMessage message = new AlertMessage();
                                    message.setType(-2);
                                    message.setId(notificationId);
                                    message.setContent(contentObject.toString());
                                    message.setTitle(speechText);
                                    message.setSendTime(createTime);
                                    message.setCreateTime(System.currentTimeMillis());
                                    contentObject.put("isOnlineMsg",true);
                                    message.setRawJson(contentObject.toString());
                                    historyMessageDao.insertMessage(message);
                                    RotaryKnobEventReceiver.showUnReadPages(message);
                                    AppBootstrap.getInstance().refreshData();
                                    AppBootstrap.getInstance().refreshDataWithDelay(300L);
                                }
                                // The acknowledgement goes out after storing and before any sound,
                                // so a failure in the sound step can't hold it back.
                                List<Long> ids = new ArrayList<>();
                                ids.add(notificationId);
                                sendAckReceived(ids);
                                // silenceMode 0 plays the voice entries, 1 vibrates for
                                // DeviceInfo.vibrateSeconds instead, and any other value does
                                // neither. A missing key counts as 0.
                                int silenceMode = 0;
                                if (contentObject.has("silenceMode")) {
                                    silenceMode = contentObject.getInt("silenceMode");
                                }
                                try {
                                    // Voice entries are filtered before queueing. A priority 0
                                    // entry is dropped while the alert player is playing, and
                                    // also, while DeviceInfo.isRunning with active alerts, if the
                                    // last sound started within 20 s. All other entries are
                                    // queued. If isPlaying throws, the entry is allowed.
                                    if (contentObject.has("alarmAppVoice") && silenceMode == 0) {
                                        JSONArray jsonArrayAlarmAppVoice = contentObject.getJSONArray("alarmAppVoice");
                                        for (int j = 0; j < jsonArrayAlarmAppVoice.length(); j++) {
                                            JSONObject soundEntry = jsonArrayAlarmAppVoice.getJSONObject(j);
                                            boolean can = false;
                                            if (soundEntry.has("priority") && soundEntry.getInt("priority") == 0) {
                                                try {
                                                    if (mediaPlayer != null && mediaPlayer.isPlaying())
                                                        can = false;
                                                    else
                                                        can = true;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    can = true;
                                                }
                                            } else {
                                                can = true;
                                            }
                                            if (can && soundEntry.has("priority") && soundEntry.getInt("priority") == 0 && DeviceInfo.isRunning && DeviceInfo.activeAlerts.size() > 0) {
                                                long now = System.currentTimeMillis();
                                                // Example: a priority 0 entry arriving 15 s after
                                                // DeviceInfo.lastSoundTime is dropped here, while
                                                // one arriving after 25 s is queued. The worker
                                                // applies a 30 s window again when the entry reaches
                                                // the head of the queue.
                                                if (now - DeviceInfo.lastSoundTime > 20 * 1000) {
                                                } else {
                                                    can = false;
                                                }
                                            }
                                            if (can) {
                                                pendingSounds.add(jsonArrayAlarmAppVoice.getJSONObject(j));
                                            }
                                        }
                                    } else {
                                        if (silenceMode == 1){
                                            vibrate2(DeviceInfo.vibrateSeconds);
                                        }
                                    }
                                    // Called even when nothing was queued. A running worker makes
                                    // it return at once; otherwise a worker starts and ends as
                                    // soon as it finds the queue empty.
                                    playAlertQueue();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // volumeMode 1 raises the music stream to its maximum when it is
                                // below it; 2 leaves the volume alone and only logs it; 3 sets it
                                // to the fraction DeviceInfo.sosVolumeLevel of the maximum. Other
                                // values change nothing.
                                if (DeviceInfo.volumeMode ==1) {
                                    AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                    if (volume < maxVolume) {
                                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
                                                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                    }
                                }else if (DeviceInfo.volumeMode==2){
                                    AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                    logging.DebugLog.log(tag,"sysVolume="+volume);

                                }else if (DeviceInfo.volumeMode ==3) {
                                    AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                    // Example: a maximum of 15 with sosVolumeLevel 0.6 gives
                                    // round(9.0) = 9. The cast then passes 9 to setStreamVolume.
                                    double volume = Math.round(maxVolume*DeviceInfo.sosVolumeLevel);
                                    logging.DebugLog.log(tag,"maxVolume="+maxVolume+" volume="+volume);
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume,
                                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                }
                            } catch (Exception e) {
                                logging.Logger.log(tag, "error1=" + e.toString());
                                e.printStackTrace();
                            }
                        } else if (cmd.equals("CG_RES_PUSH_ALARM_ALERT")) {
                            // Plays a single audio attachment for an alert. Unlike the alert push
                            // above, silenceMode 1 is acknowledged with no vibration, and the
                            // volume is set before the sound is queued.
                            JSONObject contentObject = jsonObject.getJSONObject("content");
                            long notificationId = contentObject.getLong("notificationId");
                            if (contentObject.has("msgUuid")){
                                String msgUuid = contentObject.getString("msgUuid");
                                sendInformSenderForReply(msgUuid);
                            }
                            String attachmentUrl = contentObject.getString("attachmentUrl");
                            int fileSeq = contentObject.getInt("fileSeq");
                            long requestUserId = contentObject.getLong("requestUserId");
                            int silenceMode = 0;
                            if (contentObject.has("silenceMode")){
                                silenceMode = contentObject.getInt("silenceMode");
                            }

                            if (silenceMode == 1){
                                List<Long> ids = new ArrayList<>();
                                ids.add(notificationId);
                                sendAckReceived(ids);
                                return;
                            }
                            // After the silence check, the device's own alert by id and alerts
                            // requested by this user are acknowledged without sound.
                            if (DeviceInfo.ongoingAlertId == notificationId){
                                logging.Logger.log(tag,"rev my alert audio return1");
                                List<Long> ids = new ArrayList<>();
                                ids.add(notificationId);
                                sendAckReceived(ids);
                                return;
                            }
                            if (requestUserId == DeviceInfo.userId){
                                logging.Logger.log(tag,"rev my alert audio return2");
                                List<Long> ids = new ArrayList<>();
                                ids.add(notificationId);
                                sendAckReceived(ids);
                                return;
                            }
                            if (DeviceInfo.volumeMode ==1) {
                                AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                if (volume < maxVolume) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
                                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                }
                            }else if (DeviceInfo.volumeMode==2){
                                AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                logging.DebugLog.log(tag,"sysVolume="+volume);

                            }else if (DeviceInfo.volumeMode ==3) {
                                AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                double volume = Math.round(maxVolume*DeviceInfo.sosVolumeLevel);
                                logging.DebugLog.log(tag,"maxVolume="+maxVolume+" volume="+volume);
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume,
                                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }
                            // The attachment becomes a queue entry with priority 1, so neither the
                            // 20 s nor the 30 s window drops it, and length 0 plays it once. A URL
                            // that matches no bundled file name reaches MediaPlayer.create as a
                            // Uri.
                            JSONObject localAudio = new JSONObject();
                            localAudio.put("loop", 1);
                            localAudio.put("soundUrl", attachmentUrl);
                            localAudio.put("action", "sound");
                            localAudio.put("priority", 1);
                            localAudio.put("length", 0);
                            pendingSounds.add(localAudio);
                            playAlertQueue();
                            List<Long> ids = new ArrayList<>();
                            ids.add(notificationId);
                            sendAckReceived(ids);
                        } else if (cmd.equals("CG_REFRESH_PUSH_MESSAGE")) {
                            // A new session message wakes the screen, is sounded under the same
                            // rules as alerts, and is then stored in the session store and in
                            // history.
                            JSONObject contentObject = jsonObject.getJSONObject("content");
                            AlertMessage message = new AlertMessage();
                            long notificationId = contentObject.getLong("messageId");
                            long sessionId = contentObject.getLong("sessionId");
                            int type = contentObject.getInt("type");
                            long sendTime = contentObject.getLong("sendTime");
                            String senderName = contentObject.getString("senderName");
                            long senderId = contentObject.getLong("senderId");
                            int silenceMode = 0;
                            if (contentObject.has("silenceMode")){
                                silenceMode = contentObject.getInt("silenceMode");
                            }
                            try {
                                WakeLockUtil2.wakeScreen();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (contentObject.has("alarmAppVoice") && silenceMode == 0) {
                                    JSONArray jsonArrayAlarmAppVoice = contentObject.getJSONArray("alarmAppVoice");
                                    for (int j = 0; j < jsonArrayAlarmAppVoice.length(); j++) {
                                        JSONObject soundEntry = jsonArrayAlarmAppVoice.getJSONObject(j);
                                        boolean can = false;
                                        if (soundEntry.has("priority") && soundEntry.getInt("priority") == 0) {
                                            try {
                                                if (mediaPlayer != null && mediaPlayer.isPlaying())
                                                    can = false;
                                                else
                                                    can = true;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                can = true;
                                            }
                                        } else {
                                            can = true;
                                        }
                                        if (can && soundEntry.has("priority") && soundEntry.getInt("priority") == 0 && DeviceInfo.isRunning && DeviceInfo.activeAlerts.size() > 0) {
                                            long time = System.currentTimeMillis();
                                            if (time - DeviceInfo.lastSoundTime > 20 * 1000) {
                                            } else {
                                                can = false;
                                            }
                                        }
                                        if (can) {
                                            pendingSounds.add(jsonArrayAlarmAppVoice.getJSONObject(j));
                                        }
                                    }
                                } else {
                                    if (silenceMode == 1){
                                        vibrate2(DeviceInfo.vibrateSeconds);
                                    }
                                }
                                playAlertQueue();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            message.setSessionId(sessionId);
                            message.setType(type);
                            message.setSendTime(sendTime);
                            message.setId(notificationId);
                            message.setSenderName(senderName);
                            message.setSenderId(senderId);
                            String msgTitle = "";
                            if (contentObject.has("alarmAppDisplay")){
                                msgTitle = contentObject.getString("alarmAppDisplay");
                            }
                            // content arrives as a string that itself holds a JSON array, and it
                            // is stored wrapped together with the title. Example: a content string
                            // holding [{text: Hi}] with alarmAppDisplay Drill is stored as
                            // {alarmAppDisplay: Drill, content: [{text: Hi}]}. A string that isn't
                            // an array throws after the sounds were queued but before anything is
                            // stored.
                            JSONArray jsonArrayContent = new JSONArray(contentObject.getString("content"));
                            JSONObject json = new JSONObject();
                            json.put("alarmAppDisplay",msgTitle);
                            json.put("content",jsonArrayContent);
                            message.setContent(json.toString());
                            // The session store gets the message with the wrapped content before
                            // createTime and the raw JSON are set on it.
                            sessionMessageDao.insertMessage(message);
                            message.setCreateTime(System.currentTimeMillis());

                            contentObject.put("isOnlineMsg",true);
                            message.setRawJson(contentObject.toString());
                            // Pages and AppBootstrap data are refreshed only when
                            // historyMessageDao.insertMessage returns true.
                            if(historyMessageDao.insertMessage(message)){
                                RotaryKnobEventReceiver.showUnReadPages(message);
                                AppBootstrap.getInstance().refreshData();
                                AppBootstrap.getInstance().refreshDataWithDelay(300L);
                            }
                        } else if (cmd.equals("CG_RES_INFORM_OTHERS_FOR_NEW_CHECK_IN")) {
                            // Only operateType 1 is handled; any other value is ignored without
                            // storage or acknowledgement. The voice list is read from checkInfo,
                            // while silenceMode comes from the outer content.
                            JSONObject contentObject = jsonObject.getJSONObject("content");
                            AlertMessage message = new AlertMessage();
                            JSONObject checkInfo = contentObject.getJSONObject("checkInfo");
                            long notificationId = checkInfo.getLong("notificationId");
                            int operateType = contentObject.getInt("operateType");
                            if (operateType == 1){
                                int silenceMode = 0;
                                if (contentObject.has("silenceMode")){
                                    silenceMode = contentObject.getInt("silenceMode");
                                }
                                try {
                                    if (checkInfo.has("alarmAppVoice") && silenceMode == 0) {
                                        JSONArray jsonArrayAlarmAppVoice = checkInfo.getJSONArray("alarmAppVoice");
                                        for (int j = 0; j < jsonArrayAlarmAppVoice.length(); j++) {
                                            JSONObject soundEntry = jsonArrayAlarmAppVoice.getJSONObject(j);
                                            boolean can = false;
                                            if (soundEntry.has("priority") && soundEntry.getInt("priority") == 0) {
                                                try {
                                                    if (mediaPlayer != null && mediaPlayer.isPlaying())
                                                        can = false;
                                                    else
                                                        can = true;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    can = true;
                                                }
                                            } else {
                                                can = true;
                                            }
                                            if (can && soundEntry.has("priority") && soundEntry.getInt("priority") == 0 && DeviceInfo.isRunning && DeviceInfo.activeAlerts.size() > 0) {
                                                long time = System.currentTimeMillis();
                                                if (time - DeviceInfo.lastSoundTime > 20 * 1000) {
                                                } else {
                                                    can = false;
                                                }
                                            }
                                            if (can) {
                                                pendingSounds.add(jsonArrayAlarmAppVoice.getJSONObject(j));
                                            }

                                        }
                                    } else {
                                        if (silenceMode == 1){
                                            vibrate2(DeviceInfo.vibrateSeconds);
                                        }
                                    }
                                    playAlertQueue();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Here the screen is woken after the sounds are queued, whereas
                                // the alert and session branches wake it first.
                                try {
                                    WakeLockUtil2.wakeScreen();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // sendTime is required in checkInfo; without it the branch throws
                                // after the sounds were queued but before storing and
                                // acknowledging.
                                long time = checkInfo.getLong("sendTime");
                                message.setSendTime(time);
                                message.setType(-1);
                                message.setId(notificationId);
                                message.setContent(checkInfo.toString());
                                // Type -1 marks check-ins in history. The check-in store receives
                                // the entry before its create time and raw JSON are set.
                                checkInDao.insertMessage(message);
                                message.setCreateTime(System.currentTimeMillis());
                                contentObject.put("isOnlineMsg",true);
                                message.setRawJson(contentObject.toString());
                                if (historyMessageDao.insertMessage(message)) {
                                    RotaryKnobEventReceiver.showUnReadPages(message);
                                    AppBootstrap.getInstance().refreshData();
                                    AppBootstrap.getInstance().refreshDataWithDelay(300L);
                                }
                                List<Long> ids = new ArrayList<>();
                                ids.add(notificationId);
                                sendAckReceived(ids);
                            }
                        } else if (cmd.equals("CG_IOT_RES_SUBMIT_CHECK_IN")) {
                            // Reply to submitCheckIn. data.notificationId is read before code is
                            // checked, so a reply without it throws whatever the code. With code 1
                            // the entry is marked submitted, and the success screen shows only
                            // when the id matches RotaryKnobEventReceiver.pendingCheckInId.
                            JSONObject contentObject = jsonObject.getJSONObject("content");
                            int code = contentObject.getInt("code");
                            JSONObject data = contentObject.getJSONObject("data");
                            long notificationId = data.getLong("notificationId");
                            if (code == 1){
                                checkInDao.confirmSubmitted(notificationId);
                                logging.Logger.log(tag,"CheckIn Report res notificationId="+notificationId+" submittingCheckInId="+ RotaryKnobEventReceiver.pendingCheckInId);
                                if (notificationId == RotaryKnobEventReceiver.pendingCheckInId){
                                    RotaryKnobEventReceiver.showCheckInSuccess();
                                }
                            }
                        } else if (cmd.equals("CG_IOT_RES_PUSH_SESSION_MESSAGE_USER_READ")) {
                            // Reply to sendMsgRead. With code 1 confirmRead records
                            // lastReadMessageId; otherwise nothing is recorded here, and reads
                            // that getUnconfirmedReads still returns are re-sent by syncCheckIns
                            // after the next login.
                            JSONObject contentObject = jsonObject.getJSONObject("content");
                            int code = contentObject.getInt("code");

                            JSONObject data = contentObject.getJSONObject("data");
                            long lastReadMessageId = data.getLong("lastReadMessageId");
                            if (code == 1){
                                sessionMessageDao.confirmRead(lastReadMessageId);
                            }
                        }
                    } catch (Exception error) {
                        // Catches anything the command branches throw, so a bad frame is only
                        // logged.
                        logging.Logger.log(tag, "error=" + error.toString());
                        error.printStackTrace();
                    }

                }

                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {
                    super.onMessage(webSocket, bytes);
                    socketConnecting = false;
                    logging.DebugLog.log(tag, "onMessageResponseClient onMessage bytes=" + bytes.toString());
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    logging.DebugLog.log(tag, "onMessageResponseClient onClosed=" + reason);
                    // Clearing both flags is what lets the next connect call pass its guard.
                    DeviceInfo.isLogin = false;
                    socketConnecting = false;
                    if (handler!=null) {
                        Message msg = new Message();
                        msg.what=1;
                        int networkState = 1;
                        try {
                            networkState = new NetworkChecker().getNetworkType(MyApplication.getInstance());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // getNetworkType returning 0 reports status 7. Any other result reports
                        // 6, and so does a failed check, which keeps the default of 1.
                        if (networkState != 0){
                            msg.arg1 = 6;
                            handler.sendMessage(msg);
                        } else {
                            msg.arg1 = 7;
                            handler.sendMessage(msg);
                        }
                    }
                    super.onClosed(webSocket, code, reason);
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    logging.DebugLog.log(tag, "onMessageResponseClient onClosing=" + reason);
                    // onClosing is reported once the peer starts closing; the flags are cleared
                    // already here, so connect is not blocked while the close completes.
                    DeviceInfo.isLogin = false;
                    socketConnecting = false;
                    super.onClosing(webSocket, code, reason);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    logging.DebugLog.log(tag, "onMessageResponseClient onFailure=" + response);
                    // A failed connection attempt or a failed open socket ends here. The stored
                    // socket is asked to close, and the same 6 or 7 status as in onClosed is
                    // posted.
                    DeviceInfo.isLogin = false;
                    socketConnecting = false;
                    closeSocket();
                    if (handler!=null) {
                        Message msg = new Message();
                        msg.what=1;
                        int networkState = 1;
                        try {
                            networkState =  new NetworkChecker().getNetworkType(MyApplication.getInstance());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (networkState != 0){
                            msg.arg1 = 6;
                            handler.sendMessage(msg);
                        } else {
                            msg.arg1 = 7;
                            handler.sendMessage(msg);
                        }
                    }
                    super.onFailure(webSocket, t, response);
                }
            };

            // newWebSocket returns at once; the connection, the token exchange and every frame are
            // handled later through the listener.
            client.newWebSocket(request, webSocketListener);
            // The client is local to this call, so its dispatcher executor is shut down right
            // away. ExecutorService.shutdown still lets the connect task already queued run, while
            // refusing new ones.
            client.dispatcher().executorService().shutdown();
            logging.Logger.log(tag, "initSocket2");
        }
    }

    /**
     * Fetches alerts, session messages and check-ins in the sosCheckLengthAtLogin range. Each one is stored,
     * sounded and acknowledged following the same rules as pushed messages.
     */
    public void getAlertList(){
        JSONObject json = new JSONObject();
        try {
            json.put("rangeTime",DeviceInfo.sosCheckLengthAtLogin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The token goes in the query string and the body is {rangeTime: sosCheckLengthAtLogin}.
        // If building the body fails, an empty object is sent.
        RetrofitUtils.getAlertList(DeviceInfo.capiUrl + "/ecomm-biz-http/icontrol/http/alarm/sd7/v1.0/getLatestNotificationList?token=" + DeviceInfo.authToken, json.toString(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logging.DebugLog.log(tag,"getAlertListReq onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response is only logged. Inside, any JSONException not caught by the
                // small inner catches aborts the rest of the list, including later
                // acknowledgements and the merge into DeviceInfo.sentAlerts.
                if (response.isSuccessful()) {
                    try {
                        String responseJson = response.body().string();
                        logging.DebugLog.log(tag, "getAlertListReq responseJson=" + responseJson);
                        JSONObject jsonObject = new JSONObject(responseJson);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 1) {
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            // One silenceMode from data applies to every alert, session message
                            // and check-in in the response, and it is copied into each stored raw
                            // JSON.
                            int silenceMode = 0;
                            if (jsonObjectData.has("silenceMode")){
                                silenceMode = jsonObjectData.getInt("silenceMode");
                            }
                            // Collects the entries to merge into DeviceInfo.sentAlerts at the end.
                            List<AlertMessage> messageList = new ArrayList<>();
                            JSONArray jsonArrayTaskList = jsonObjectData.getJSONArray("notificationList");
                            for (int i = 0; i < jsonArrayTaskList.length(); i++) {

                                AlertEntity alertEntity = new AlertEntity();
                                JSONObject jsonObjectNotification = jsonArrayTaskList.getJSONObject(i);
                                long notificationId = jsonObjectNotification.getLong("notificationId");
                                // insertMessageId succeeds only for ids that are not yet in the table.
                                // This gates sound and history below, so an alert that was already
                                // pushed is only acknowledged again.
                                boolean isSuccess = receivedMessageIdDao.insertMessageId(notificationId);
                                // extend, startTime and senderUserId are required; a missing one
                                // throws and stops the whole response.
                                JSONObject jsonObjectAlert = jsonObjectNotification.getJSONObject("extend");
                                long startTime = jsonObjectAlert.getLong("startTime");
                                long senderUserId = jsonObjectAlert.getLong("senderUserId");

                                List<AlertAttachment> alertAttachments = new ArrayList<>();
                                // fileList is optional: a missing list or a bad entry is logged,
                                // and the attachments collected so far are kept.
                                try {
                                    JSONArray jsonArrayAttachmentList = jsonObjectAlert.getJSONArray("fileList");
                                    for (int j = 0; j < jsonArrayAttachmentList.length(); j++) {
                                        JSONObject fileInfo = jsonArrayAttachmentList.getJSONObject(j);
                                        String attachmentUrl = fileInfo.getString("attachmentUrl");
                                        int fileType = fileInfo.getInt("fileSeq");
                                        AlertAttachment attachment = new AlertAttachment();
                                        attachment.setFileSeq(fileType);
                                        attachment.setAttachmentUrl(attachmentUrl);
                                        alertAttachments.add(attachment);
                                    }
                                } catch (JSONException e) {
                                    logging.DebugLog.log(tag, "getAlertListReq error=" + e.toString());
                                    e.printStackTrace();
                                }
                                // alarmAppDisplay is required on every alert, even when it is
                                // empty.
                                String alarmAppDisplay = jsonObjectNotification.getString("alarmAppDisplay");
                                alertEntity.setSilenceMode(silenceMode);
                                alertEntity.setNotificationId(notificationId);
                                alertEntity.setStartTime(startTime);
                                alertEntity.setSenderUserId(senderUserId);
                                alertEntity.setAlarmAppDisplay(alarmAppDisplay);
                                // Sorted by ascending fileSeq, so attachment sounds queue in that
                                // order. Example: fileSeq 3, 1, 2 are queued as 1, 2, 3.
                                Collections.sort(alertAttachments, attachmentComparator);
                                logging.DebugLog.log(tag, "getAlertListReq insertId isSuccess=" + isSuccess + " notificationId=" + notificationId);
                                if (isSuccess) {
                                    try {
                                        // Voice entries pass the same filter as pushed alerts:
                                        // priority 0 is dropped while a sound plays, or within 20
                                        // s of the last one while DeviceInfo.isRunning with active
                                        // alerts, and silenceMode 1 vibrates instead.
                                        if (jsonObjectNotification.has("alarmAppVoice") && silenceMode == 0) {
                                            JSONArray jsonArrayAlarmAppVoice = jsonObjectNotification.getJSONArray("alarmAppVoice");
                                            for (int j = 0; j < jsonArrayAlarmAppVoice.length(); j++) {
                                                JSONObject soundEntry = jsonArrayAlarmAppVoice.getJSONObject(j);
                                                boolean can = false;
                                                if (soundEntry.has("priority") && soundEntry.getInt("priority") == 0) {
                                                    try {
                                                        if (mediaPlayer != null && mediaPlayer.isPlaying())
                                                            can = false;
                                                        else
                                                            can = true;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        can = true;
                                                    }
                                                } else {
                                                    can = true;
                                                }
                                                if (can && soundEntry.has("priority") && soundEntry.getInt("priority") == 0 && DeviceInfo.isRunning && DeviceInfo.activeAlerts.size() > 0) {
                                                    long time = System.currentTimeMillis();
                                                    if (time - DeviceInfo.lastSoundTime > 20 * 1000) {
                                                    } else {
                                                        can = false;
                                                    }
                                                }
                                                if (can) {
                                                    pendingSounds.add(jsonArrayAlarmAppVoice.getJSONObject(j));
                                                }
                                            }
                                        } else {
                                            if (silenceMode == 1){
                                                vibrate2(DeviceInfo.vibrateSeconds);
                                            }
                                        }
                                        playAlertQueue();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Each attachment is queued with priority 1 and length 0 after
                                    // the voice entries, whatever silenceMode is.
                                    for (int j = 0; j < alertAttachments.size(); j++) {
                                        AlertAttachment alertAttachment = alertAttachments.get(j);
                                        JSONObject soundEntry = new JSONObject();
                                        soundEntry.put("loop", 1);
                                        soundEntry.put("soundUrl", alertAttachment.getAttachmentUrl());
                                        soundEntry.put("action", "sound");
                                        soundEntry.put("priority", 1);
                                        soundEntry.put("length", 0);
                                        pendingSounds.add(soundEntry);
                                    }
                                    playAlertQueue();
                                    // Only an alert with display text gets a history entry of type
                                    // -2 and joins messageList. isOnlineMsg false marks it as
                                    // pulled rather than pushed.
                                    if (alarmAppDisplay != null && !alarmAppDisplay.equals("")) {
                                        AlertMessage message = new AlertMessage();
                                        message.setType(-2);
                                        message.setId(notificationId);
                                        message.setContent(jsonObjectNotification.toString());
                                        message.setTitle(alarmAppDisplay);
                                        message.setSendTime(startTime);
                                        message.setCreateTime(System.currentTimeMillis());
                                        jsonObjectNotification.put("isOnlineMsg",false);
                                        jsonObjectNotification.put("silenceMode",silenceMode);
                                        message.setRawJson(jsonObjectNotification.toString());
                                        historyMessageDao.insertMessage(message);
                                        logging.DebugLog.log(tag, "insertHistoryMessage id=" + message.getId());
                                        messageList.add(message);
                                    }
                                }
                                // Every listed alert is acknowledged as received, new or repeated,
                                // so the server sees delivery even for ids already handled by a
                                // push.
                                List<Long> notificationIdConfirmList = new ArrayList<>();
                                notificationIdConfirmList.add(notificationId);
                                sendAckReceived(notificationIdConfirmList);
                            }
                            if (jsonObjectData.has("sessionList")) {
                                JSONArray jsonArrayData = jsonObjectData.getJSONArray("sessionList");
                                // Session messages are stored in the session store and in history.
                                // Sound depends on the session insert succeeding, while joining
                                // messageList depends on the history insert.
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    JSONObject j = jsonArrayData.getJSONObject(i);
                                    long sessionId = j.getLong("sessionId");
                                    JSONArray jsonArrayMessageList = j.getJSONArray("messageList");
                                    for (int k = 0; k < jsonArrayMessageList.length(); k++) {
                                        AlertMessage message1 = new AlertMessage();
                                        JSONObject alert = jsonArrayMessageList.getJSONObject(k);
                                        long messageId = alert.getLong("messageId");
                                        String msgTitle = alert.getString("alarmAppDisplay");
                                        int type = alert.getInt("type");
                                        long sendTime = alert.getLong("sendTime");
                                        String senderUserName = alert.getString("senderUserName");
                                        long senderUserId = alert.getLong("senderUserId");
                                        message1.setType(type);
                                        message1.setSendTime(sendTime);
                                        message1.setId(messageId);
                                        message1.setSessionId(sessionId);
                                        message1.setSenderName(senderUserName);
                                        message1.setSenderId(senderUserId);
                                        JSONArray jsonArrayContent = new JSONArray(alert.getString("content"));
                                        JSONObject json = new JSONObject();
                                        json.put("alarmAppDisplay",msgTitle);
                                        json.put("content",jsonArrayContent);
                                        message1.setContent(json.toString());
                                        // The session insert result is kept for the sound decision
                                        // below.
                                        boolean success = sessionMessageDao.insertMessage(message1);
                                        message1.setCreateTime(System.currentTimeMillis());

                                        // isOnlineMsg and silenceMode are added to the session
                                        // object, so each message's raw JSON holds its whole
                                        // session entry, including the full messageList.
                                        j.put("isOnlineMsg",false);
                                        j.put("silenceMode",silenceMode);
                                        message1.setRawJson(j.toString());
                                        if (historyMessageDao.insertMessage(message1)) {
                                            messageList.add(message1);
                                            logging.DebugLog.log(tag, "insertHistoryMessage id=" + message1.getId());
                                        } else {
                                            logging.DebugLog.log(tag, "insertHistoryMessage exits id=" + message1.getId());
                                        }
                                        if (success) {

                                            try {
                                                if (alert.has("alarmAppVoice") && silenceMode == 0) {
                                                    JSONArray jsonArrayAlarmAppVoice = alert.getJSONArray("alarmAppVoice");
                                                    for (int m = 0; m < jsonArrayAlarmAppVoice.length(); m++) {
                                                        JSONObject soundEntry = jsonArrayAlarmAppVoice.getJSONObject(m);
                                                        boolean can = false;
                                                        if (soundEntry.has("priority") && soundEntry.getInt("priority") == 0) {
                                                            try {
                                                                if (mediaPlayer != null && mediaPlayer.isPlaying())
                                                                    can = false;
                                                                else
                                                                    can = true;
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                can = true;
                                                            }
                                                        } else {
                                                            can = true;
                                                        }
                                                        if (can && soundEntry.has("priority") && soundEntry.getInt("priority") == 0 && DeviceInfo.isRunning && DeviceInfo.activeAlerts.size() > 0) {
                                                            long time = System.currentTimeMillis();
                                                            if (time - DeviceInfo.lastSoundTime > 20 * 1000) {
                                                            } else {
                                                                can = false;
                                                            }
                                                        }
                                                        if (can) {
                                                            pendingSounds.add(jsonArrayAlarmAppVoice.getJSONObject(m));
                                                        }
                                                    }
                                                } else {
                                                    if (silenceMode == 1){
                                                        vibrate2(DeviceInfo.vibrateSeconds);
                                                    }
                                                }
                                                playAlertQueue();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }
                            }
                            // Check-ins follow the session pattern with type -1: sound depends on
                            // the check-in insert, joining messageList on the history insert, and
                            // each one is acknowledged.
                            if (jsonObjectData.has("checkInList")) {
                                JSONArray jsonArrayCheckInList = jsonObjectData.getJSONArray("checkInList");
                                for (int i = 0; i < jsonArrayCheckInList.length(); i++) {
                                    JSONObject checkInfo = jsonArrayCheckInList.getJSONObject(i);
                                    long checkInNotificationId = checkInfo.getLong("notificationId");
                                    long sendTime = checkInfo.getLong("sendTime");
                                    AlertMessage checkInMessage = new AlertMessage();
                                    checkInMessage.setType(-1);
                                    checkInMessage.setId(checkInNotificationId);
                                    checkInMessage.setSendTime(sendTime);
                                    checkInMessage.setContent(checkInfo.toString());

                                    boolean successCheckIn = checkInDao.insertMessage(checkInMessage);
                                    checkInMessage.setCreateTime(System.currentTimeMillis());
                                    checkInfo.put("isOnlineMsg",false);
                                    checkInfo.put("silenceMode",silenceMode);
                                    checkInMessage.setRawJson(checkInfo.toString());
                                    if (historyMessageDao.insertMessage(checkInMessage)) {
                                        messageList.add(checkInMessage);
                                    }
                                    if (successCheckIn) {
                                        try {
                                            if (checkInfo.has("alarmAppVoice") && silenceMode == 0) {
                                                JSONArray jsonArrayAlarmAppVoice = checkInfo.getJSONArray("alarmAppVoice");
                                                for (int m = 0; m < jsonArrayAlarmAppVoice.length(); m++) {
                                                    JSONObject soundEntry = jsonArrayAlarmAppVoice.getJSONObject(m);
                                                    boolean can = false;
                                                    if (soundEntry.has("priority") && soundEntry.getInt("priority") == 0) {
                                                        try {
                                                            if (mediaPlayer != null && mediaPlayer.isPlaying())
                                                                can = false;
                                                            else
                                                                can = true;
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            can = true;
                                                        }
                                                    } else {
                                                        can = true;
                                                    }
                                                    if (can && soundEntry.has("priority") && soundEntry.getInt("priority") == 0 && DeviceInfo.isRunning && DeviceInfo.activeAlerts.size() > 0) {
                                                        long time = System.currentTimeMillis();
                                                        if (time - DeviceInfo.lastSoundTime > 20 * 1000) {
                                                        } else {
                                                            can = false;
                                                        }
                                                    }
                                                    if (can) {
                                                        pendingSounds.add(jsonArrayAlarmAppVoice.getJSONObject(m));
                                                    }
                                                }
                                            } else {
                                                if (silenceMode == 1){
                                                    vibrate2(DeviceInfo.vibrateSeconds);
                                                }
                                            }
                                            playAlertQueue();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    List<Long> notificationIdConfirmList = new ArrayList<>();
                                    notificationIdConfirmList.add(checkInNotificationId);
                                    sendAckReceived(notificationIdConfirmList);
                                }
                            }

                            // New entries are sorted with Comparators.DESCENDING_BY_POINT and
                            // inserted from last to first, each at the front, so the sorted order
                            // survives at the head of DeviceInfo.sentAlerts. Example: sorted A, B,
                            // C inserts C, then B, then A, giving A, B, C followed by the old
                            // entries.
                            Collections.sort(messageList, Comparators.DESCENDING_BY_POINT);
                            for(int k = messageList.size()-1;k>=0;k--){
                                AlertMessage message = messageList.get(k);
                                JalsaTecMsgDao historyMessageDao = new JalsaTecMsgDao(MyApplication.getInstance());
                                // While an unread page is being shown, new entries go to index 1,
                                // so the entry at index 0 stays put. Example: X, Y plus sorted A,
                                // B inserts B then A at index 1, giving X, A, B, Y.
                                if (DeviceInfo.sentAlerts.size()>0 && RotaryKnobEventReceiver.unReadShowPosition>=0 && RotaryKnobEventReceiver.currentUnReadMessage!=null){
                                    DeviceInfo.sentAlerts.add(1,message);
                                    // The list is capped at 2000. Each entry past index 1999 is
                                    // deleted from the history table and then from the list.
                                    // Example: a size of 2001 removes one entry, the last one.
                                    if (DeviceInfo.sentAlerts.size()>2000){
                                        while (2000 < DeviceInfo.sentAlerts.size()) {
                                            historyMessageDao.deleteMessageById(DeviceInfo.sentAlerts.get(2000).getId());
                                            DeviceInfo.sentAlerts.remove(2000);
                                        }
                                    }
                                }else {
                                    DeviceInfo.sentAlerts.add(0,message);
                                    if (DeviceInfo.sentAlerts.size()>2000){
                                        while (2000 < DeviceInfo.sentAlerts.size()) {
                                            historyMessageDao.deleteMessageById(DeviceInfo.sentAlerts.get(2000).getId());
                                            DeviceInfo.sentAlerts.remove(2000);
                                        }
                                    }
                                }
                            }
                            // The display is redrawn once after the merge, and only when something
                            // entered messageList.
                            if (messageList.size()>0) {
                                RotaryKnobEventReceiver.showUnReadPages(null);
                                AppBootstrap.getInstance().refreshData();
                                AppBootstrap.getInstance().refreshDataWithDelay(300L);
                            }
                        }
                    } catch (JSONException e) {
                        logging.DebugLog.log(tag, "getAlertListReq error=" + e.toString());
                        e.printStackTrace();
                    }
                }else {
                    logging.DebugLog.log(tag,"getAlertListReq isSuccessful=false");
                }
            }
        });

    }

    /**
     * Orders attachments by ascending fileSeq. Comparing instead of subtracting returns 1, -1 or 0
     * with no risk of int overflow for large or negative values.
     */
    public static  final Comparator<AlertAttachment> attachmentComparator = new Comparator<AlertAttachment>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(AlertAttachment o1, AlertAttachment o2) {
            return o1.getFileSeq() > o2.getFileSeq() ? 1 : (o1.getFileSeq() < o2.getFileSeq() ? -1 : 0);
        }
    };

    /**
     * Sends a normal close, code 1000 with no reason. socket keeps its reference, so later sends
     * go to a closing socket and OkHttp's send returns false; errors are only logged.
     */
    public void closeSocket() {
        try {
            if (socket != null)
                socket.close(1000,null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears alarmPlaying and stops any vibration; the sound queue keeps running.
     */
    public void resetAlarm() {
        alarmPlaying = false;
        stopVibrate();
    }

    /**
     * Stops alert audio in three steps: speech stops, the queue is emptied and alertQueueRunning
     * cleared, then the current player is stopped and released. A worker still looping sees the
     * player gone or the flag cleared, finishes its current entry and exits. Meanwhile a
     * playAlertQueue call may start a fresh worker, and the worker counter leaves cleanup to that
     * newer one.
     */
    public void stopPlayAlert() {
        logging.DebugLog.log(tag,"stopPlayAlert");
        try {
            if (textToSpeech != null && textToSpeech.isSpeaking())
                textToSpeech.stop();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            alertQueueRunning = false;
            pendingSounds.clear();
            try {
                if (mediaPlayer != null){
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            attachmentList.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static queue of JSON sound entries shared by every instance. Entries carry action
     * (local_sound, sound or talk) and loop, and, depending on the action, soundUrl, length,
     * priority, language and text. The head stays in place while it plays and is removed
     * afterwards.
     */
    public static Vector<JSONObject> pendingSounds = new Vector<>();
    /**
     * True from the start of a worker until the newest worker's cleanup or stopPlayAlert; while it
     * is true, playAlertQueue returns at once.
     */
    public static boolean alertQueueRunning = false;
    // Counts started workers; only the newest one cleans up when it ends.
    private static int alertQueueWorker = 0;

    /**
     * Starts a worker thread unless one is marked running. The check and set run under this
     * instance's monitor, and the worker plays entries one at a time from pendingSounds until it
     * is empty. A wake lock is acquired for each start and released by the newest worker's
     * cleanup.
     */
    public synchronized void playAlertQueue(){
        if (alertQueueRunning)
            return;
        alertQueueRunning = true;
        // Example: worker 1 is stopped by stopPlayAlert and worker 2 starts; when worker 1 leaves
        // its loop it sees the counter at 2 and skips cleanup.
        final int worker = ++alertQueueWorker;

        WakeLockUtil2.acquireWakeLock(MyApplication.getInstance());
        Thread mqttThiead = new Thread() {
            @Override
            public void run() {
                while (pendingSounds.size() > 0) {
                    try {
                        // The head is read, not removed; removal happens after the entry, even
                        // when it threw.
                        JSONObject soundFile = pendingSounds.get(0);
                        // action and loop are required; an entry missing either throws and is
                        // removed without being played.
                        String action = soundFile.getString("action");
                        int loop = soundFile.getInt("loop");
                        // Priority 0 sounds are skipped while another sound plays,
                        // or shortly after the last one while messages are on screen
                        boolean can = false;
                        if (soundFile.has("priority") && soundFile.getInt("priority") == 0) {
                            try {
                                if (mediaPlayer != null && mediaPlayer.isPlaying())
                                    can = false;
                                else
                                    can = true;
                            }catch (Exception e){
                                e.printStackTrace();
                                can = true;
                            }

                        } else {
                            can = true;
                        }
                        // The window here is 30 s. Example: an entry queued 25 s after the last
                        // sound passed the 20 s check at enqueue time but is skipped when it
                        // reaches the head at once.
                        if (can && soundFile.has("priority") && soundFile.getInt("priority") == 0 && DeviceInfo.isRunning && DeviceInfo.activeAlerts.size() > 0) {
                            try {
                                long time = System.currentTimeMillis();
                                if (time - DeviceInfo.lastSoundTime > 30 * 1000) {
                                } else {
                                    can = false;
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // The time is updated for every dequeued entry, skipped ones included, so
                        // a skipped priority 0 entry also restarts both windows.
                        DeviceInfo.lastSoundTime = System.currentTimeMillis();
                        // local_sound entries play the bundled resource R.raw.didi2_auddio;
                        // soundUrl must still be present.
                        if (action.equals("local_sound") && can) {
                            String loclalSound = soundFile.getString("soundUrl");
                            long length = soundFile.getLong("length");
                            if (loclalSound.equals("checkin.mp3")) {
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.didi2_auddio);
                            } else {
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.didi2_auddio);
                            }
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer arg0) {
                                    logging.DebugLog.log(tag, "delRevVoiceMsgs finished");
                                    try {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    logging.DebugLog.log(tag, "delRevVoiceMsgs  onError");
                                    try {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            });
                            // length 0 plays once, and the worker waits until playback ends. A
                            // non-zero length loops the sound, vibrates for that many seconds and
                            // waits up to length seconds in 100 ms steps. Example: length 5 allows
                            // 50 polls, about 5000 ms, unless playback stops earlier.
                            if (length == 0)
                                mediaPlayer.setLooping(false);
                            else {
                                mediaPlayer.setLooping(true);
                                vibrate2((int) length * 1);
                            }
                            mediaPlayer.start();
                            if (length != 0) {
                                int i = 0;
                                while (i < length*1000) {
                                    try {
                                        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                                            break;
                                        }
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e1) {
                                            e1.printStackTrace();
                                        }
                                        i+=100;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                            } else {
                                try {
                                    // Waits until the completion or error listener sets
                                    // mediaPlayer to null or isPlaying turns false; a throw from a
                                    // released player leaves the loop through the catch.
                                    while (mediaPlayer != null) {
                                        if (!mediaPlayer.isPlaying()) {
                                            break;
                                        }
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Each entry ends with the vibration stopped and the player released,
                            // so the next entry starts with no player.
                            stopVibrate();

                            try {
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }else if (action.equals("sound") && can) {
                            String loclalSound = soundFile.getString("soundUrl");
                            long length = soundFile.getLong("length");

                            // The lowercased name is matched against bundled raw sounds; any other
                            // value, such as an attachment URL, is passed unchanged to
                            // MediaPlayer.create as a Uri. MediaPlayer.create returns null when it
                            // can't prepare the source; the next call then throws into the entry's
                            // catch, and the entry is dropped.
                            String alertsound = "" + loclalSound.toLowerCase();
                            if (alertsound.equals("siren.mp3"))
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.siren);
                            else if (alertsound.equals("hardlock_down.mp3"))
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.hardlock_down);
                            else if (alertsound.equals("shelter_in_place.mp3"))
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.shelter_in_place);
                            else if (alertsound.equals("alert_tones_escalation1.mp3"))
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.alert_tones_escalation1);
                            else if (alertsound.equals("alert_tones_escalation2.mp3"))
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.alert_tones_escalation2);
                            else if (alertsound.equals("alert_tones_escalation3.mp3"))
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.alert_tones_escalation3);
                            else if (alertsound.equals("alert_tones_escalation4.mp3"))
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.alert_tones_escalation4);
                            else if (alertsound.equals("alert_tones_escalation5.mp3"))
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.alert_tones_escalation5);
                            else if (alertsound.equals("alert_tones_escalation6.mp3"))
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.alert_tones_escalation6);
                            else if (alertsound.equals("evacuate_the_building.mp3"))
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.evacuate_the_building);
                            else if (alertsound.equals("hold_in_the_classroom.mp3"))
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.hold_in_the_classroom);
                            else if (alertsound.equals("lockdown.mp3"))
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.lockdown);
                            else if (alertsound.equals("lockout.mp3"))
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.lockout);
                            else if (alertsound.equals("shelter_for_tornado.mp3"))
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.shelter_for_tornado);
                            else if (alertsound.equals("hold.mp3"))
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.hold);
                            else if (alertsound.equals("secure.mp3"))
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.secure);
                            else if (alertsound.equals("shelter.mp3"))
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.shelter);
                            else
                                mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), Uri.parse(loclalSound));
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer arg0) {
                                    logging.DebugLog.log(tag, "delRevVoiceMsgs finished");
                                    try {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    logging.DebugLog.log(tag, "delRevVoiceMsgs  onError");
                                    try {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            });
                            if (length == 0)
                                mediaPlayer.setLooping(false);
                            else {
                                mediaPlayer.setLooping(true);
                                vibrate2((int) length*1);
                            }
                            mediaPlayer.start();
                            if (length != 0) {
                                int i = 0;
                                while (i < length * 1000) {
                                    try {
                                        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                                            break;
                                        }
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e1) {
                                            e1.printStackTrace();
                                        }
                                        i+=100;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                            } else {
                                try {
                                    while (mediaPlayer != null) {
                                        if (!mediaPlayer.isPlaying()) {
                                            break;
                                        }
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            stopVibrate();

                            try {
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (action.equals("talk") && can) {
                            // talk entries set the speech language from language and speak text
                            // loop times, one after another. Each round queues the utterance,
                            // sleeps 200 ms, then polls isSpeaking every 100 ms. Clearing
                            // alertQueueRunning stops further rounds. Example: loop 3 speaks the
                            // text three times.
                            String language = soundFile.getString("language");
                            String text = soundFile.getString("text");
                            // The engine language changes with each talk entry and stays changed
                            // for later ones.
                            textToSpeech.setLanguage(new Locale(language));
                            int i = 0;
                            while (i < loop && alertQueueRunning) {
                                textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, "");
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                while (textToSpeech != null) {
                                    if (!textToSpeech.isSpeaking()) {
                                        break;
                                    }
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                i++;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The head is removed whatever happened to it. If stopPlayAlert already
                        // emptied the queue, the removal throws and is logged, and the loop
                        // condition ends the worker.
                        pendingSounds.remove(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only the newest worker cleans up. It releases the wake lock, then clears the flag
                // before the queue is checked again. An entry added after the loop exited, whose
                // caller saw the flag still set, then starts a fresh worker here.
                synchronized (AlarmViewModel.this) {
                    if (worker == alertQueueWorker) {
                        WakeLockUtil2.releaseWakeLock();
                        alertQueueRunning = false;
                        if (pendingSounds.size() > 0) {
                            playAlertQueue();
                        }
                    }
                }
                super.run();
            }
        };
        mqttThiead.start();
    }

    public void addAttachment(AlertAttachment attachment) {
        attachmentList.add(attachment);
    }

    /**
     * Plays the recorded audio of one message, downloading it first when the file isn't stored
     * yet. DeviceInfo.lastUpdateTime holds the requested message id and is reset to 0 when
     * playback ends or fails. A finished download plays only if the id still equals messageId, so
     * a later request or stopPlayMessageAudio cancels a pending download's playback.
     */
    public synchronized void playMessageAudio(String url, long messageId) {
        logging.DebugLog.log(tag, "playMessageAudio playingAudioId="+DeviceInfo.lastUpdateTime+" url=" + url);
        DeviceInfo.lastUpdateTime = messageId;
        // The display is redrawn right after the id is stored, before any audio starts.
        showLedMessages();
        if (DeviceInfo.volumeMode ==1) {
            AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (volume < maxVolume) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }else if (DeviceInfo.volumeMode==2){
            AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            logging.DebugLog.log(tag,"sysVolume="+volume);

        }else if (DeviceInfo.volumeMode ==3) {
            AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            int sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Example: a maximum of 15 with sosVolumeLevel 0.4 rounds 6.0 to 6; if the stream is
            // already at 6, nothing is written.
            double volume = Math.round(maxVolume*DeviceInfo.sosVolumeLevel);
            logging.DebugLog.log(tag,"maxVolume="+maxVolume+" volume="+volume);
            if (sysVolume != (int)volume) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }

        String appFile = "";
        AlertMessage hisMessage = null;
        // The message is looked up in activeAlerts, then in pendingAlerts only when not found; the
        // last match in a list wins. appFile takes the fileName of the last entry in the content
        // array. Example: content [{fileName: a}, {fileName: b}] gives b. Without a match, or on a
        // parse error, appFile stays empty.
        for (int i = 0; i < DeviceInfo.activeAlerts.size(); i++) {
            AlertMessage message = DeviceInfo.activeAlerts.get(i);
            if (message.getId()==messageId)
                hisMessage = message;
        }
        if (hisMessage == null) {
            if (DeviceInfo.pendingAlerts.size()>0) {
                for (int i = 0; i < DeviceInfo.pendingAlerts.size(); i++) {
                    AlertMessage message = DeviceInfo.pendingAlerts.get(i);
                    if (message.getId() == messageId)
                        hisMessage = message;
                }
            }
        }
        if (hisMessage != null) {
            try {
                // The message content must be JSON with a content array whose entries each carry
                // fileName.
                JSONObject jsonObject = new JSONObject(hisMessage.getContent());
                JSONArray jsonArrayMessages = jsonObject.getJSONArray("content");
                for (int j = 0; j < jsonArrayMessages.length(); j++) {
                    JSONObject json = jsonArrayMessages.getJSONObject(j);
                    appFile = json.getString("fileName");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Audio is stored in RevAudio under the app's files directory, named messageId,
        // underscore, fileName. Example: id 42 with fileName v.m4a gives RevAudio/42_v.m4a.
        File audioDir = new File(getApplication().getFilesDir(), "RevAudio");
        File alertSound = new File(audioDir, messageId + "_" + appFile);
        // fileName comes from message content, so the resolved path is checked. A name such as
        // ../x that resolves outside RevAudio is refused, the playing id is reset and the display
        // redrawn.
        if (!isInsideDirectory(audioDir, alertSound)) {
            logging.DebugLog.log(tag, "playMessageAudio invalid fileName=" + appFile);
            DeviceInfo.lastUpdateTime = 0;
            showLedMessages();
            return;
        }
        logging.DebugLog.log(tag, "audio file=" + alertSound.getName() + " " + alertSound.exists());
        if (alertSound.exists()) {
            messageAudioPlayer = MediaPlayer.create(MyApplication.getInstance(), Uri.fromFile(alertSound));
            messageAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                    logging.DebugLog.log(tag, "playMessageAudio finished");
                    // The listener releases its own player and clears the field only when it still
                    // points at that player, so a newer player started meanwhile is kept.
                    arg0.release();
                    if (messageAudioPlayer == arg0)
                        messageAudioPlayer = null;
                    DeviceInfo.lastUpdateTime = 0;
                    showLedMessages();
                }
            });
            messageAudioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    logging.DebugLog.log(tag, "playMessageAudio  onError");
                    // Returning false makes MediaPlayer also call the completion listener, which
                    // releases the player.
                    DeviceInfo.lastUpdateTime = 0;
                    showLedMessages();
                    return false;
                }
            });
            messageAudioPlayer.start();
        } else {
            // A download already in flight for this URL is not started a second time.
            if (downloadingAudioUrls.contains(url))
                return;
            // The URL is marked before the download starts and cleared in both callbacks.
            downloadingAudioUrls.add(url);
            logging.DebugLog.log(tag, "playMessageAudio down audio downFileName=" + alertSound.getName() + " downUrl=" + url);
            RetrofitUtils.RetrofitUtilsBuilder mB = new RetrofitUtils.RetrofitUtilsBuilder()
                    .setUrl(url)
                    .setFilePath(alertSound.getAbsolutePath());
            RetrofitUtils retrofitUtils = mB.build();
            retrofitUtils.downloadFileAsync(new RetrofitUtils.SimpleDownloadCallback() {
                @Override
                public void downProgress(float progress) {

                }

                @Override
                public void downFailed() {
                    logging.DebugLog.log(tag, "playMessageAudio downFailed");
                    downloadingAudioUrls.remove(url);
                }

                @Override
                public void downSuccess() {
                    logging.DebugLog.log(tag, "playMessageAudio downSuccess");
                    downloadingAudioUrls.remove(url);
                    // Plays only if this message is still the requested one; a download finishing
                    // after another request or a stop stays on disk but is not played.
                    if (DeviceInfo.lastUpdateTime==messageId) {
                        messageAudioPlayer = MediaPlayer.create(MyApplication.getInstance(), Uri.fromFile(alertSound));
                        messageAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer arg0) {
                                logging.DebugLog.log(tag, "playMessageAudio finished");
                                arg0.release();
                                if (messageAudioPlayer == arg0)
                                    messageAudioPlayer = null;
                                DeviceInfo.lastUpdateTime = 0;
                                showLedMessages();
                            }
                        });
                        messageAudioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                logging.DebugLog.log(tag, "playMessageAudio  onError");
                                DeviceInfo.lastUpdateTime = 0;
                                showLedMessages();
                                return false;
                            }
                        });
                        messageAudioPlayer.start();
                    }

                }
            });
        }


    }

    /**
     * Resolves both paths canonically and appends the separator before the prefix test, so a
     * sibling such as RevAudio2 doesn't pass as inside RevAudio. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reports the release of this device's SOS alert over HTTP. A failed call is ignored, and a
     * reply is only logged; a missing body or bad JSON is caught and logged.
     */
    public void postSosRelease() {

        RetrofitUtils.sosUplink("https://sos-api.example/", RetrofitUtils.buildReleaseJson(), new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
            }

            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    String responseData = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseData);
                    int resultCode = jsonObject.getInt("result_code");
                    logging.Logger.log("devuser","Retrofit postSosReleaseData resultJson=" + responseData);
                    if (resultCode == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int ongoingSosType = data.getInt("ongoing_sos_type");
                        long ongoingSosId = data.getLong("ongoing_sos_id");
                        long locationUpdateInterval = data.getLong("location_update_interval");

                    }
                } catch (Exception e) {
                    logging.Logger.log("devuser","Retrofit postSosReleaseData error=" + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called after each login to send what may have been lost offline. Every check-in
     * getUnsubmitted returns is resubmitted with the checkInOptionId of the last entry in its
     * optionList, or 0 when the list is empty; then each read getUnconfirmedReads returns is
     * re-sent. Example: options with ids 5 and 7 submit 7.
     */
    public void syncCheckIns() {
        List<AlertMessage> messages = checkInDao.getUnsubmitted();
        for (int i=0;i<messages.size();i++){
            try {
                AlertMessage message = messages.get(i);
                JSONObject jsonObject = new JSONObject(message.getContent());
                JSONArray jsonArray = jsonObject.getJSONArray("optionList");
                long optionId = 0L;
                for(int j=0;j<jsonArray.length();j++){
                    JSONObject option = jsonArray.getJSONObject(j);
                    optionId = option.getLong("checkInOptionId");
                }
                submitCheckIn(message.getId(),optionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        List<AlertMessage> messages2 = sessionMessageDao.getUnconfirmedReads();
        for (int i=0;i<messages2.size();i++){
            AlertMessage message = messages2.get(i);
            sendMsgRead(message.getId(),message.getSessionId());
        }
    }

    /**
     * Marks the check-in as submitting before sending, so a CG_IOT_RES_SUBMIT_CHECK_IN reply with
     * code 1 can confirm it. requestWorkspaceId takes DeviceInfo.lastSentTime, and the option name
     * and comment are sent empty. With no socket, the request is dropped.
     */
    public void submitCheckIn(long notificationId,long optionId) {
        if(checkInDao!=null)
            checkInDao.saveSubmitting(notificationId);
        JSONObject request = new JSONObject();
        try {
            // Every request this class builds uses DeviceInfo.requestId as its id, so onMessage
            // tells replies apart by cmd, not by id.
            request.put("id", DeviceInfo.requestId);
            request.put("cmd","CG_IOT_REQ_SUBMIT_CHECK_IN");
            request.put("timestamp",System.currentTimeMillis());
            request.put("service","BIZ");
            JSONObject content = new JSONObject();
            content.put("requestUserId",DeviceInfo.userId);
            content.put("requestWorkspaceId",DeviceInfo.lastSentTime);
            content.put("notificationId",notificationId);
            content.put("checkInOptionId",optionId);
            content.put("checkInOptionName","");
            content.put("comment","");
            request.put("content",content);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(request.toString());
    }

    /**
     * Records the read locally first, then sends it; the unread count is reset to 0 whether or not
     * the send succeeded.
     */
    public void sendMsgRead(long messageId,long sessionId) {
        if(sessionMessageDao!=null)
            sessionMessageDao.saveLastRead(messageId);
        JSONObject request = new JSONObject();
        try {
            request.put("id", DeviceInfo.requestId);
            request.put("cmd","CG_IOT_REQ_PUSH_SESSION_MESSAGE_USER_READ");
            request.put("timestamp",System.currentTimeMillis());
            request.put("service","BIZ");
            JSONObject content = new JSONObject();
            content.put("sessionId",sessionId);
            content.put("lastReadMessageId",messageId);
            content.put("userId",DeviceInfo.userId);
            request.put("content",content);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logging.Logger.log(tag, "webSocketSendMsgRead= " + request.toString());
        sendMessage(request.toString());
        DeviceInfo.unreadCount = 0;
    }

    /**
     * Echoes msgUuid back as CG_REQ_INFORM_SENDER_FOR_REPLY; both alert push branches call it
     * before their other checks.
     */
    public void sendInformSenderForReply(String msgUuid) {
        JSONObject request = new JSONObject();
        try {
            request.put("id", DeviceInfo.requestId);
            request.put("cmd","CG_REQ_INFORM_SENDER_FOR_REPLY");
            request.put("timestamp",System.currentTimeMillis());
            request.put("service","BIZ");
            JSONObject content = new JSONObject();
            content.put("msgUuid",msgUuid);
            request.put("content",content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(request.toString());
    }

    /**
     * Re-sends stored statuses in one request, each with its own deliveryType. Unlike the ack
     * methods it stores nothing, since the entries came from ConfirmReadMsgDao.
     */
    public void sendDeliveryStatus(List<AlertMessage> messageList) {
        JSONObject request = new JSONObject();
        try {
            request.put("id", DeviceInfo.requestId);
            request.put("cmd", "CG_REQ_IOT_NOTIFICATION_DELIVERY_STATUS");
            request.put("timestamp", System.currentTimeMillis());
            request.put("service", "BIZ");
            JSONObject content = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i=0;i<messageList.size();i++){
                AlertMessage message = messageList.get(i);
                JSONObject j = new JSONObject();
                j.put("notificationId", message.getId());
                j.put("type", message.getDeliveryType());
                jsonArray.put(j);
            }
            content.put("notificationList",jsonArray);
            content.put("requestUserId",DeviceInfo.userId);
            request.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logging.Logger.log(tag, "sendMessageConfirmRes= " + request.toString());
        sendMessage(request.toString());
    }

    /**
     * Builds a delivery-status request with type 3 for each id and stores each in
     * ConfirmReadMsgDao before sending. It is then re-sent after every login until a code 1 reply
     * deletes it. An exception partway through the list leaves the later ids neither stored nor
     * listed.
     */
    public void sendAckConfirmed(List<Long> notificationIdlist) {
        JSONObject request = new JSONObject();
        try {
            request.put("id", DeviceInfo.requestId);
            request.put("cmd","CG_REQ_IOT_NOTIFICATION_DELIVERY_STATUS");
            request.put("timestamp",System.currentTimeMillis());
            request.put("service","BIZ");
            JSONObject content = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i=0;i<notificationIdlist.size();i++){
                JSONObject j = new JSONObject();
                j.put("notificationId",notificationIdlist.get(i));
                j.put("type",3);
                jsonArray.put(j);
                AlertMessage message= new AlertMessage();
                message.setId(notificationIdlist.get(i).longValue());
                message.setDeliveryType(3);
                new ConfirmReadMsgDao(MyApplication.getInstance()).insertMessage(message);
            }
            content.put("notificationList",jsonArray);
            content.put("requestUserId",DeviceInfo.userId);
            request.put("content",content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logging.Logger.log(tag, "sendMessageConfirmRes= " + request.toString());
        sendMessage(request.toString());
    }

    /**
     * Drops the message when no socket has been opened yet. OkHttp's send queues the text and
     * returns false when the socket is closing, closed or failed, or when its outgoing queue is
     * full; the result is only logged.
     */
    public void sendMessage(String message) {
        if (socket == null){
            return;
        }
        boolean isSuccess = socket.send(message);
        logging.DebugLog.log(tag, "sendMessage isSuccess=" + isSuccess);
    }

    /**
     * Same as sendAckConfirmed, but with type 2. Example: ids 11 and 12 send notificationList
     * [{notificationId 11, type 2}, {notificationId 12, type 2}] and store two rows; a code 1
     * reply naming both deletes them.
     */
    public void sendAckReceived(List<Long> notificationIdlist){
        JSONObject request = new JSONObject();
        try {
            request.put("id", DeviceInfo.requestId);
            request.put("cmd","CG_REQ_IOT_NOTIFICATION_DELIVERY_STATUS");
            request.put("timestamp",System.currentTimeMillis());
            request.put("service","BIZ");
            JSONObject content = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i=0;i<notificationIdlist.size();i++){
                JSONObject j = new JSONObject();
                j.put("notificationId",notificationIdlist.get(i));
                j.put("type",2);
                jsonArray.put(j);
                AlertMessage message= new AlertMessage();
                message.setId(notificationIdlist.get(i).longValue());
                message.setDeliveryType(2);
                new ConfirmReadMsgDao(MyApplication.getInstance()).insertMessage(message);
            }
            content.put("notificationList",jsonArray);
            content.put("requestUserId",DeviceInfo.userId);
            request.put("content",content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logging.Logger.log(tag, "sendMessageRevRes= " + request.toString());
        sendMessage(request.toString());
    }

    /**
     * Re-arms the wake-up alarm for pingIntervalSec seconds, then sends a PING text if the last
     * one is at least pingIntervalSec - 1 seconds old. Example: with 60 s the threshold is 59000
     * ms, so after a handler ping 40 s ago this call sends nothing, but the alarm is still
     * re-armed. Without a socket, a login or a positive interval nothing happens.
     */
    public void sendPing(){
        if (socket == null || !DeviceInfo.isLogin || DeviceInfo.pingIntervalSec<=0){
            logging.DebugLog.log(tag, "sendPing failed isLogin="+ DeviceInfo.isLogin+"APP_PINT_INTERVAL="+ DeviceInfo.pingIntervalSec);
            return;
        }
        try {
            alarmManager.cancel(pingIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + DeviceInfo.pingIntervalSec * 1000, pingIntent);

            if (System.currentTimeMillis()-lastPingTime>=(DeviceInfo.pingIntervalSec -1)*1000){
                boolean isSuccess = socket.send("PING");
                lastPingTime = System.currentTimeMillis();
                logging.DebugLog.log(tag, "sendPing isSuccess=" + isSuccess);
            }else {
                logging.DebugLog.log(tag, "sendPing return");
            }

    }

    /**
     * Handler-driven twin of sendPing with the same guard and threshold; afterwards it reschedules
     * itself as handler code 2 after pingIntervalSec + 10 seconds. Example: 60 s gives a 70 s
     * delay. It doesn't touch the alarm, and once the guard fails it stops rescheduling until the
     * next login starts it again.
     */
    public void sendPingDelayed(){
        if (socket == null || !DeviceInfo.isLogin || DeviceInfo.pingIntervalSec<=0){
            logging.DebugLog.log(tag, "sendPing2 failed isLogin="+ DeviceInfo.isLogin+"APP_PINT_INTERVAL="+ DeviceInfo.pingIntervalSec);
            return;
        }
            if (System.currentTimeMillis()-lastPingTime>=(DeviceInfo.pingIntervalSec -1)*1000){
                boolean isSuccess = socket.send("PING");
                lastPingTime = System.currentTimeMillis();
                logging.DebugLog.log(tag, "sendPing2 isSuccess=" + isSuccess);
            }else {
                logging.DebugLog.log(tag, "sendPing2 return");
            }

        if (handler!=null) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, (DeviceInfo.pingIntervalSec+10)*1000);
        }
    }

    /**
     * Closing the socket when the view model is cleared ends the link; the socket's close
     * callbacks then clear the login flag.
     */
    @Override
    protected void onCleared() {
        closeSocket();
        super.onCleared();
    }

    /**
     * Schedules a display redraw through handler code 3 after time milliseconds.
     */
    public void showLedMessagesDelay(long time){
        if(handler!=null){
            logging.DebugLog.log(tag,"showLedMessagesDelay1");
            handler.sendEmptyMessageDelayed(3, time);
        }
    }

    /**
     * Redraws the display from DeviceInfo state. With active alerts it draws the head entry, or
     * the first type -5 entry while RecordAlertAudioViewModel.isCapturing. Types -6, -5 and -4 get
     * a message screen, -5 with a send-audio option and -4 with a close option; other types draw
     * nothing. Without active alerts it shows unread pages when sentAlerts has entries, or
     * refreshes history when only pendingAlerts does.
     */
    public void showLedMessages(){
        try {
            logging.DebugLog.log(tag, "showLedMessages showLedMessages");
            // With all three lists empty nothing is drawn and the screen is not woken.
            if (DeviceInfo.activeAlerts.size()==0 && DeviceInfo.sentAlerts.size()==0 && DeviceInfo.pendingAlerts.size()==0) {
                logging.DebugLog.log(tag, "showLedMessages return");
                return;
            }

            // The screen is woken only when DeviceInfo.isRunning is false.
            if (!DeviceInfo.isRunning) {
                try {
                    WakeLockUtil2.wakeScreen();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (DeviceInfo.activeAlerts.size() > 0) {


                AlertMessage message = DeviceInfo.activeAlerts.get(0);
                if (RecordAlertAudioViewModel.isCapturing && message.getType() != -5) {
                    for (int i = 0; i < DeviceInfo.activeAlerts.size(); i++) {
                        AlertMessage message1 = DeviceInfo.activeAlerts.get(i);
                        if (message1.getType() == -5) {
                            message = message1;
                            break;
                        }
                    }
                }
                logging.DebugLog.log(tag, "showLedMessages type="+message.getType());
                if (message.getType() == -6) {
                    // Message audio is stopped before the alert screen is drawn.
                    RotaryKnobEventReceiver.stopPlayMessageAudio();
                    JSONObject json;
                    try {
                        json = new JSONObject();
                        JSONObject jsonId = new JSONObject();
                        jsonId.put("id",message.getId());
                        jsonId.put("msgType",message.getType());

                        // id holds a nested JSON object with the message id and type, encoded as a
                        // string.
                        json.put("id",jsonId.toString());
                        json.put("line1",message.getTitle());
                        json.put("fontsize",DeviceInfo.mode);
                        // With DeviceInfo.soundEnabled the screen gets manualscroll set to
                        // DeviceInfo.vibrateMode and a manualscrolltimeout of 2000.
                        if (DeviceInfo.soundEnabled) {
                            json.put("manualscroll",DeviceInfo.vibrateMode);
                            json.put("manualscrolltimeout",2000);
                        }
                        // An empty line2 is added only when DeviceInfo.lastMessage equals this
                        // fixed value.
                        if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U"))
                            json.put("line2","");
                        json.put("timeout",false);
                        json.put("eventallowed",0);
                        AppBootstrap.getInstance().getDisplayManager().drawMsgText2(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (message.getType() == -5) {
                    RotaryKnobEventReceiver.stopPlayMessageAudio();
                    JSONObject json;
                    try {
                        json = new JSONObject();
                        JSONObject jsonId = new JSONObject();
                        jsonId.put("id",message.getId());
                        jsonId.put("msgType",message.getType());

                        json.put("id",jsonId.toString());
                        json.put("line1",message.getTitle());
                        json.put("fontsize",DeviceInfo.mode);
                        if (DeviceInfo.soundEnabled) {
                            json.put("manualscroll",DeviceInfo.vibrateMode);
                            json.put("manualscrolltimeout",2000);
                        }
                        if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U"))
                            json.put("line2","");
                        json.put("timeout",false);
                        json.put("eventallowed",0);
                        JSONArray jsonArray = new JSONArray();
                        // The single option's text comes from the sd7_send_audio string resource.
                        jsonArray.put(MyApplication.getInstance().getString(R.string.sd7_send_audio));
                        json.put("optionlist",jsonArray);
                        AppBootstrap.getInstance().getDisplayManager().drawMsgText2(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (message.getType() == -4) {
                    RotaryKnobEventReceiver.stopPlayMessageAudio();
                    JSONObject json;
                    try {
                        json = new JSONObject();
                        JSONObject jsonId = new JSONObject();
                        jsonId.put("id",message.getId());
                        jsonId.put("msgType",message.getType());

                        json.put("id",jsonId.toString());
                        json.put("line1",message.getTitle());
                        json.put("fontsize",DeviceInfo.mode);
                        if (DeviceInfo.soundEnabled) {
                            json.put("manualscroll", DeviceInfo.vibrateMode);
                            json.put("manualscrolltimeout",2000);
                        }
                        if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U"))
                            json.put("line2","");
                        json.put("timeout",false);
                        json.put("eventallowed",0);
                        JSONArray jsonArray = new JSONArray();
                        // The single option's text comes from the sd7_close_dialog string
                        // resource.
                        jsonArray.put(MyApplication.getInstance().getString(R.string.sd7_close_dialog));
                        json.put("optionlist",jsonArray);
                        AppBootstrap.getInstance().getDisplayManager().drawMsgText2(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if(DeviceInfo.sentAlerts.size()>0) {
                    RotaryKnobEventReceiver.showUnReadPages(null);
                }else if(DeviceInfo.pendingAlerts.size()>0)
                    RotaryKnobEventReceiver.refreshHistoryOnScreen();
            }
        }catch (Exception e){
            logging.DebugLog.log(tag, "showLedMessages error="+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Draws a plain dialog with the given text, id "1" and a single OK option, using the same font
     * and scroll settings as the alert screens.
     */
    public void showTextDialog(String text) {
        try {
            JSONObject json = new JSONObject();
            json.put("id","1");
            json.put("line1",text);
            json.put("fontsize",DeviceInfo.mode);
            if (DeviceInfo.soundEnabled) {
                json.put("manualscroll",DeviceInfo.vibrateMode);
                json.put("manualscrolltimeout",2000);
            }
            if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U"))
                json.put("line2","");
            json.put("timeout",false);
            json.put("eventallowed",0);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("OK");
            json.put("optionlist",jsonArray);
            AppBootstrap.getInstance().getDisplayManager().drawMsgText2(json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resetting DeviceInfo.lastUpdateTime to 0 first keeps a download still in flight from playing
     * when it finishes. The player is stopped and released only while it is playing, and the
     * display is redrawn either way.
     */
    public void stopPlayMessageAudio(){
        try {
            logging.DebugLog.log(tag,"stopPlayMessageAudio playingAudioId"+DeviceInfo.lastUpdateTime);
            DeviceInfo.lastUpdateTime = 0;
            if (messageAudioPlayer != null && messageAudioPlayer.isPlaying()){
                messageAudioPlayer.stop();
                messageAudioPlayer.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        showLedMessages();
    }

    /**
     * Clearing the field is what lets the next vibrate2 call start a new vibration.
     */
    public void stopVibrate(){
        try {
            if (vibrator!=null)
                vibrator.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
        vibrator = null;
    }

    /**
     * Vibrates for second seconds unless a vibration is already running, in which case it returns
     * and leaves that one alone. The pattern alternates 200 ms off and 800 ms on and plays once.
     * Example: second 3 builds [200, 800, 200, 800, 200, 800], 3000 ms in all. Handler code 4
     * after second × 1000 ms calls stopVibrate, which cancels it and clears the field.
     */
    public void vibrate2(int second) {
        logging.Logger.log(tag,"initVibrator seconds="+second);

        int count = 2*second;
        long[] pattern = new long[count];
        int[] amplitudes = new int[count];
        for (int i=0;i<count;i+=1){
            amplitudes[i] = 255;
            if (i%2 == 0){
                pattern[i] = 200;
            }else {
                pattern[i] = 800;
            }
        }
        // The running-vibration check comes after the pattern is built, so a request of a
        // different length made meanwhile is ignored.
        try {
            if (vibrator !=null){
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if (handler!=null)
                handler.removeMessages(4);
            vibrator = (Vibrator) MyApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            // Repeat index -1 plays the pattern once. Removing any pending code 4 first keeps an
            // older stop from cutting the new vibration short.
            vibrator.vibrate(pattern, -1);
            if (handler!=null)
                handler.sendEmptyMessageDelayed(4,second*1000);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sends the login request, CG_REQ_CHECK_TOKEN under service LOGIN, with the auth token and a
     * device description. Each identifier is read in its own try, so a missing permission leaves
     * serial, imei or androidId empty instead of failing the request; the device id is only
     * logged. The battery level is refreshed into DeviceInfo.batteryLevel, and the stored value is
     * sent when that read fails.
     */
    public void sendToken() {
        JSONObject request = new JSONObject();
        try {
            request.put("id", DeviceInfo.requestId);
            request.put("cmd","CG_REQ_CHECK_TOKEN");
            request.put("timestamp",System.currentTimeMillis());
            request.put("service","LOGIN");
            JSONObject content = new JSONObject();
            content.put("token",DeviceInfo.authToken);
            String deviceName = DeviceInfo.getDeviceName();
            JSONArray deviceIps = DeviceInfo.getIpAddresses();
            String deviceModel = Build.MODEL;
            String serial;
            try {
                // Build.getSerial throws SecurityException without the needed permission, which
                // lands in the catch and sends an empty serial.
                serial = Build.getSerial();
            } catch (Exception e) {
                e.printStackTrace();
                serial = "";
            }
            String androidId = "";
            try {
                // android_id is read from Settings.System by key name; on failure the empty
                // default is sent.
                androidId = Settings.System.getString(MyApplication.getInstance().getContentResolver(), "android_id");
                logging.Logger.log("cg", "getStateCheckJson ANDROID_ID=" + androidId);
            } catch (Exception e) {
                logging.Logger.log("cg", "getStateCheckJson ANDROID_ID=" + e.toString());
                e.printStackTrace();
            }
            try {
                logging.Logger.log("cg", "getStateCheckJson DEVICE_ID="
                        + ((TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
            } catch (Exception e) {
                logging.Logger.log("cg", "getStateCheckJson DEVICE_ID=" + e.toString());
                e.printStackTrace();
            }
            String imei;
            try {
                imei = ((TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            } catch (Exception e) {
                e.printStackTrace();
                imei = "";
            }
            String macAddr = DeviceInfo.getWlanMacAddress();
            String systemVersion = "" + Build.VERSION.SDK_INT;
            JSONObject device = new JSONObject();
            device.put("deviceType",23);
            device.put("deviceName",deviceName);
            device.put("deviceModel",deviceModel);
            device.put("deviceIp",deviceIps);
            device.put("imei",imei);
            device.put("macAddr",macAddr);
            device.put("serialNumber",serial);
            device.put("systemVersion",systemVersion);
            device.put("androidId",androidId);
            device.put("appVersion","6.28.0");
            try {
                DeviceInfo.batteryLevel = ((BatteryManager) MyApplication.getInstance().getSystemService(Context.BATTERY_SERVICE))
                        .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            device.put("battery",DeviceInfo.batteryLevel);
            content.put("device",device);
            request.put("content",content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(request.toString());
    }

    private JSONObject getDeviceOptions() throws JSONException {
        logging.Logger.log(tag, "getDeviceOptions()");
        JSONObject item1 = new JSONObject();
        item1.put("name", "br-item1");
        item1.put("id", "ITEM1_ID");
        item1.put("type", 1);
        item1.put("priority", true);
        JSONObject item2 = new JSONObject();
        item2.put("name", "br-item2");
        item2.put("id", "ITEM2_ID");
        item2.put("type", 1);
        item2.put("priority", false);
        JSONArray values = new JSONArray();
        values.put(item1);
        values.put(item2);
        JSONObject options = new JSONObject();
        options.put("name", "PTT App Options");
        options.put("type", 1);
        options.put("showoptions", true);
        options.put("values", values);
        return options;
    }

}
