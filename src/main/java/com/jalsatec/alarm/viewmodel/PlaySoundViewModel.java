/*
 * Plays audio for an alarm app along two paths, with vibration and speech alongside. The message
 * path, playMessageAudio, finds an alert's audio file under RevAudio and plays it, downloading it
 * first when it is missing. While one plays, DeviceInfo.lastUpdateTime holds that alert's id, and
 * AppBootstrap.refreshData is called each time that id changes. The queue path adds JSON sound
 * items to the static pendingSounds through queueSound, then calls playAlert. playAlert starts one
 * worker thread that holds a wake lock, plays, vibrates or speaks each item in order, and cleans
 * up when the queue is empty. stopAlert and stopMessageAudio end the two paths, and onCleared ends
 * both.
 */
package com.jalsatec.alarm.viewmodel;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.utils.RetrofitUtils;
import com.jalsatec.alarm.utils.WakeLockUtil2;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import logging.DebugLog;
import logging.LogWriter;
import model.AlertAttachment;
import model.AlertMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view model shares its queue state through static fields, so the queue, the running flag and
 * the worker counter are common to every instance.
 */
public class PlaySoundViewModel extends AndroidViewModel {
    public final static String TAG = "PlaySoundViewModel";


    /**
     * Holds the timed vibration from startVibration. stopVibration cancels it, either directly or
     * through handler message 1.
     */
    Vibrator vibrator;
    /**
     * Holds the worker's own vibration, which lasts about 200 seconds. The worker sets it when it
     * starts and cancels it when it cleans up.
     */
    Vibrator alertVibrator;

    boolean vibrationEnabled = false;

    /**
     * Appends to a Vector, so concurrent adds are synchronized. stopAlert is the only shown code
     * that empties this list.
     */
    public void addPendingItem(AlertAttachment pendingItem) {
        pendingItems.add(pendingItem);
    }

    Vector<AlertAttachment> pendingItems = new Vector<>();

    /**
     * 语音对象
     */
    TextToSpeech textToSpeech;

    /**
     * Delivers the delayed stop message that ends a timed vibration.
     */
    Handler handler;

    public PlaySoundViewModel(@NonNull Application application) {
        super(application);

        // Initialization is asynchronous, and onInit only logs the status it gets.
        textToSpeech = new TextToSpeech(application, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                DebugLog.log(TAG, "TextToSpeech status=" + status);
            }
        });
        // English is the default language. A talk item switches the engine to its own language
        // before it speaks.
        textToSpeech.setLanguage(Locale.ENGLISH);
        // These callbacks only log. The worker learns when speech has ended by polling isSpeaking.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                DebugLog.log(TAG, "textToSpeech onStart");
            }

            @Override
            public void onDone(String utteranceId) {
                DebugLog.log(TAG, "textToSpeech onDone");
            }

            @Override
            public void onError(String utteranceId) {
                DebugLog.log(TAG, "textToSpeech onError");
            }
        });

        // A Handler built with no arguments binds to the Looper of the thread that builds the view
        // model, and handleMessage runs on that thread.
        handler = new Handler() {

            @Override
            public void handleMessage(@NonNull Message msg) {

                // What code 1 is the only message used. startVibration sends it after the
                // vibration length.
                if (msg.what == 1) {
                    stopVibration();
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Holds each URL that has a download in flight, so repeated calls for the same audio start
     * only one download. Both download callbacks remove the URL. The list is static, so it is
     * shared by every instance.
     */
    public static List<String> downloadingUrls = new ArrayList<>();

    // 真正的播放设备
    public MediaPlayer alertPlayer;
    /**
     * Holds the current message player. Each new message releases the previous player first, so
     * only one message plays at a time.
     */
    MediaPlayer messagePlayer;


    /**
     * Synchronized on this instance. The method records id as the playing message, applies the
     * configured volume, and finds the alert in activeAlerts, falling back to pendingAlerts. It
     * takes the audio file name from the alert's content JSON. It then plays the local file, or
     * downloads it and plays it only if id is still the current message when the download ends.
     */
    public synchronized void playMessageAudio(String url, long id) {
        // The log shows the previous playing id, because lastUpdateTime is overwritten on the next
        // line.
        DebugLog.log(TAG, "playMessageAudio playingAudioId=" + DeviceInfo.lastUpdateTime + " url=" + url);
        DeviceInfo.lastUpdateTime = id;
        AppBootstrap.getInstance().refreshData();
        {
            // sosVolumeType selects the volume mode. 1 raises STREAM_MUSIC to max, 2 only logs the
            // current level, and 3 sets max * sosVolumeLevel rounded. Any other value leaves the
            // volume alone.
            if (DeviceInfo.sosVolumeType == 1) {
                //最大音量
                AudioManager am = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // The volume is raised only when it is below max and is never lowered.
                if (current < max) {
                    // FLAG_REMOVE_SOUND_AND_VIBRATE stops the platform from playing its own tone
                    // or vibration for the volume change.
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            } else if (DeviceInfo.sosVolumeType == 2) {
                //系统音量
                AudioManager am = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                DebugLog.log(TAG, "sysVolume=" + current);
            } else if (DeviceInfo.sosVolumeType == 3) {
                //相对音量
                AudioManager am = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // For example, max 15 and sosVolumeLevel 0.6 give 9.0, so the stream is set to 9.
                double volume = max * DeviceInfo.sosVolumeLevel;
                volume = Math.round(volume);
                DebugLog.log(TAG, "maxVolume=" + max + " volume=" + volume);
                // The int is compared with the rounded double. A current level of 9 against 9.0
                // counts as equal, and the volume is not set.
                if (current != volume) {
                    // volume is already rounded, so the int cast loses nothing.
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
        }

        AlertMessage tempMsg = null;
        // The loop has no break, so if ids repeat, the last matching alert wins.
        for (int i = 0; i < DeviceInfo.activeAlerts.size(); i++) {
            AlertMessage message = DeviceInfo.activeAlerts.get(i);
            if (message.getId() == id) {
                tempMsg = message;
            }
        }
        // pendingAlerts is searched only when no active alert matched.
        if (tempMsg == null && DeviceInfo.pendingAlerts.size() > 0) {
            for (int i = 0; i < DeviceInfo.pendingAlerts.size(); i++) {
                AlertMessage message = DeviceInfo.pendingAlerts.get(i);
                if (message.getId() == id) {
                    tempMsg = message;
                }
            }
        }

        // fileName stays empty when no alert matched or parsing fails before any entry. The path
        // then ends in "id_".
        String fileName = "";
        if (tempMsg != null) {
            JSONObject tempContent = null;
            try {
                tempContent = new JSONObject(tempMsg.getContentJson());

                JSONArray array = tempContent.getJSONArray("content");
                // Each entry overwrites fileName, so the last one wins. For example, content
                // [{fileName:"a.mp3"},{fileName:"b.mp3"}] yields b.mp3, and an empty array leaves
                // fileName empty.
                for (int i = 0; i < array.length(); i++) {
                    fileName = array.getJSONObject(i).getString("fileName");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // For example, id 42 and fileName b.mp3 give filesDir/RevAudio/42_b.mp3. The download
        // below writes to this same path, so a later call for 42 finds the file.
        File file = new File(getApplication().getFilesDir() + "/RevAudio/"
                + id + "_"
                + fileName);
        // A fileName with ".." segments that resolves outside RevAudio stops the method here.
        // Nothing is played or downloaded, and lastUpdateTime keeps the id set above.
        if (!isInsideDirectory(new File(getApplication().getFilesDir(), "RevAudio"), file)) {
            DebugLog.log(TAG, "playMessageAudio unexpected fileName=" + fileName);
            return;
        }
        DebugLog.log(TAG, "audio file=" + file.getName() + " " + file.exists());

        if (file.exists()) {
            // Releasing before replacing keeps at most one message player alive.
            if (messagePlayer != null) {
                messagePlayer.release();
            }
            messagePlayer = MediaPlayer.create(MyApplication.getInstance(), Uri.fromFile(file));
            // create returns null when the file cannot be played; this ends like an error.
            if (messagePlayer == null) {
                DebugLog.log(TAG, "playMessageAudio  onError");
                DeviceInfo.lastUpdateTime = 0;
                AppBootstrap.getInstance().refreshData();
                return;
            }
            messagePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    DebugLog.log(TAG, "playMessageAudio finished");
                    mp.release();
                    // The identity check keeps a newer player in the field if a later call has
                    // already replaced this one.
                    if (messagePlayer == mp) {
                        messagePlayer = null;
                    }
                    DeviceInfo.lastUpdateTime = 0;
                    AppBootstrap.getInstance().refreshData();
                }
            });

            messagePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    DebugLog.log(TAG, "playMessageAudio  onError");
                    DeviceInfo.lastUpdateTime = 0;
                    AppBootstrap.getInstance().refreshData();
                    // Returning false makes MediaPlayer also call the completion listener, which
                    // releases the player.
                    return false;
                }
            });
            messagePlayer.start();
        } else {
            // A download for this URL is already running. That download's callback starts playback
            // only if lastUpdateTime then equals its own id.
            if (downloadingUrls.contains(url)) {
                return;
            }
            downloadingUrls.add(url);
            DebugLog.log(TAG, "playMessageAudio down audio downFileName=" + file.getName() + " downUrl=" + url);

            RetrofitUtils retrofitUtils = new RetrofitUtils.RetrofitUtilsBuilder().setUrl(url)
                    .setFilePath(file.getAbsolutePath()).build();

            retrofitUtils.downloadFileAsync(new RetrofitUtils.SimpleDownloadCallback() {
                @Override
                public void downFailed() {
                    DebugLog.log(TAG, "playMessageAudio downFailed");
                    // Removing the URL on failure lets a later call try the download again.
                    downloadingUrls.remove(url);
                }

                @Override
                public void downProgress(float bfb) {

                }

                @Override
                public void downSuccess() {
                    DebugLog.log(TAG, "playMessageAudio downSuccess");
                    downloadingUrls.remove(url);

                    // Playback is skipped if another message has started, or stopMessageAudio has
                    // reset the id, while the download ran.
                    if (DeviceInfo.lastUpdateTime == id) {
                        if (messagePlayer != null) {
                            messagePlayer.release();
                        }
                        // This follows the local-file path above, with the same null check and the
                        // same listeners.
                        messagePlayer = MediaPlayer.create(MyApplication.getInstance(), Uri.fromFile(file));
                        // create returns null when the file cannot be played; this ends like an error.
                        if (messagePlayer == null) {
                            DebugLog.log(TAG, "playMessageAudio  onError");
                            DeviceInfo.lastUpdateTime = 0;
                            AppBootstrap.getInstance().refreshData();
                            return;
                        }
                        messagePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                DebugLog.log(TAG, "playMessageAudio finished");
                                mp.release();
                                if (messagePlayer == mp) {
                                    messagePlayer = null;
                                }
                                DeviceInfo.lastUpdateTime = 0;
                                AppBootstrap.getInstance().refreshData();
                            }
                        });

                        messagePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                DebugLog.log(TAG, "playMessageAudio  onError");
                                DeviceInfo.lastUpdateTime = 0;
                                AppBootstrap.getInstance().refreshData();
                                return false;
                            }
                        });
                        messagePlayer.start();
                    }
                }
            });
        }
    }

    /**
     * Canonical paths resolve "..", "." and links before the prefix test. The appended separator
     * stops a sibling from matching: with base ".../RevAudio/", the path ".../RevAudio2/x" fails.
     * An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Holds the static FIFO of JSON items, each with action, soundUrl, loop, length and priority.
     * The worker reads the head and removes it only after handling it.
     */
    public static Vector<JSONObject> pendingSounds = new Vector<>();
    /**
     * Stays true while a worker owns the queue. stopAlert clears it, which also ends any repeating
     * talk item.
     */
    public static boolean alertRunning = false;
    // Counts started workers; only the newest one cleans up when it ends.
    private static int alertWorker = 0;

    /** Queues the default alarm sound (the siren, SOUND_FILES[1]) for the given seconds, as startVibration takes them, and plays the queue. */
    public void playDefaultSound(int seconds) {
        queueSound("sound", DeviceInfo.SOUND_FILES[1], seconds);
    }

    /** Queues the message reminder sound for the given seconds and plays the queue. */
    public void playReminder(int seconds) {
        try {
            // Action and soundUrl come from the first entry of MESSAGE_SOUND_JSON. If parsing
            // fails, nothing is queued and playAlert is not called.
            JSONObject reminder = new JSONArray(DeviceInfo.MESSAGE_SOUND_JSON).getJSONObject(0);
            queueSound(reminder.getString("action"), reminder.getString("soundUrl"), seconds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every item built here has loop 1 and priority 0, so the worker may skip it under the
     * priority rules below. length sets both how long the sound loops and how long the phone
     * vibrates. If a put fails, the item is not queued but playAlert still runs.
     */
    private void queueSound(String action, String soundFile, int seconds) {
        try {
            JSONObject sound = new JSONObject();
            sound.put("action", action);
            sound.put("soundUrl", soundFile);
            sound.put("loop", 1);
            sound.put("length", seconds);
            sound.put("priority", 0);
            pendingSounds.add(sound);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        playAlert();
    }

    /**
     * When a worker is already running, this returns and that worker picks up new items as it
     * loops. Otherwise it takes the next worker number and acquires the wake lock. It uses the
     * same lock as the worker's cleanup block.
     */
    synchronized public void playAlert() {
        // 开启线程播放
        if (alertRunning) {
            return;
        }
        alertRunning = true;
        // The worker keeps its own number, so it can tell at the end whether a newer worker has
        // started since.
        final int worker = ++alertWorker;
        WakeLockUtil2.acquireWakeLock(MyApplication.getInstance());
        new Thread() {
            @Override
            public void run() {
                // 200 pairs make 400 timings. The first value of each pair is 200 ms off and the
                // second 800 ms on, so each pair takes one second and the whole pattern about 200
                // seconds. With repeat -1 the pattern plays once.
                int vibrationSeconds = 200;

                int size = vibrationSeconds * 2;
                long pattern[] = new long[size];
                int amplitudes[] = new int[size];
                for (int i = 0; i < amplitudes.length; i++) {
                    amplitudes[i] = 255;
                    if (i % 2 == 0) {
                        pattern[i] = 200;
                    } else {
                        pattern[i] = 800;
                    }
                }
                try {

                    LogWriter.log(TAG, "soundVib start1");

                    // Cancels a vibration left by an earlier worker before starting a new one.
                    if (alertVibrator != null) {
                        alertVibrator.cancel();
                        alertVibrator = null;
                    }

                    alertVibrator = (Vibrator) MyApplication.getInstance().getSystemService(Service.VIBRATOR_SERVICE);
                    // Before API 26 the long[] overload is used. From API 26 the waveform is sent
                    // with alarm usage attributes.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        alertVibrator.vibrate(pattern, -1);
                    } else {
                        VibrationEffect effect = VibrationEffect.createWaveform(pattern, -1);
                        AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_ALARM).build();
                        alertVibrator.vibrate(effect, attributes);
                    }

                    LogWriter.log(TAG, "soundVib start2");
                } catch (Exception e) {
                    LogWriter.log(TAG, "soundVib error=" + e.toString());
                    e.printStackTrace();
                }

                // The size is checked on every pass, so items added during playback are played by
                // this same worker.
                while (pendingSounds.size() > 0) {
                    try {
                        // The head is only read here. It is removed after the try, even when
                        // handling it threw, so a bad item does not block the queue.
                        JSONObject object = pendingSounds.get(0);
                        String action = object.getString("action");
                        // Only talk items use loop.
                        int loop = object.getInt("loop");

                        boolean playing = true;

                        // Only priority 0 can be skipped. Items with other priorities, or with no
                        // priority, always play.
                        if (object.has("priority")) {
                            int priority = object.getInt("priority");
                            try {
                                if (priority == 0 && alertPlayer != null && alertPlayer.isPlaying()) {
                                    playing = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //若已经存在高优先级的告警，则不播放低优先级的，30秒被切
                            try {
                                // For example, with isRunning true and an active alert, an item
                                // handled 10 s after startTime is skipped, while one handled 31 s
                                // after it plays.
                                if (playing && priority == 0 && DeviceInfo.isRunning && DeviceInfo.activeAlerts.size() > 0 && System.currentTimeMillis() - DeviceInfo.startTime <= 30000) {
                                    playing = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // startTime is reset for every item, skipped ones included, so the
                        // 30-second window counts from the last item handled.
                        DeviceInfo.startTime = System.currentTimeMillis();

                        // When playing is false, both sound branches are passed over and the item
                        // is simply removed. The talk branch does not check playing.
                        if (action.equals("local_sound") && playing) {
                            String soundUrl = object.getString("soundUrl");
                            long length = object.getLong("length");

                            if (soundUrl.equals("checkin.mp3")) {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.didi2_auddio);
                            } else {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.didi2_auddio);
                            }

                            // The listener releases the player and nulls the field, which ends the
                            // wait loop below. A looping player does not complete, so this runs
                            // only for length 0.
                            alertPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    DebugLog.log(TAG, "delRevVoiceMsgs finished");


                                    try {
                                        if (alertPlayer != null) {
                                            alertPlayer.stop();
                                            alertPlayer.release();
                                            alertPlayer = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Returning false also calls the completion listener. Whichever runs
                            // second finds the field null and does nothing.
                            alertPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    DebugLog.log(TAG, "delRevVoiceMsgs  onError");


                                    try {
                                        if (alertPlayer != null) {
                                            alertPlayer.stop();
                                            alertPlayer.release();
                                            alertPlayer = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            });
                            // With length 0 the sound plays once. Any other length loops the sound
                            // and vibrates for length seconds.
                            if (length == 0) {
                                alertPlayer.setLooping(false);
                            } else {
                                alertPlayer.setLooping(true);
                                startVibration((int) length);
                            }
                            alertPlayer.start();

                            // The counter named seconds counts milliseconds in 100 ms steps. For
                            // length 5 it allows up to 50 sleeps, about 5 s. It ends sooner if the
                            // player stops or is nulled, or if isPlaying throws on a released
                            // player.
                            if (length != 0) {
                                int seconds = 0;
                                while (seconds < length * 1000) {
                                    try {
                                        if (alertPlayer != null && alertPlayer.isPlaying()) {

                                        } else {
                                            break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    seconds = seconds + 100;
                                }
                            } else {
                                // Waits until the completion or error listener, or stopAlert,
                                // nulls the player, or until it stops playing.
                                try {
                                    while (true) {
                                        if (alertPlayer != null && alertPlayer.isPlaying()) {

                                        } else {
                                            break;
                                        }
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                            // Only the timed vibration from startVibration is cancelled here. The
                            // worker's alertVibrator keeps running.
                            stopVibration();

                            //至此播放完毕，释放
                            try {
                                // A looping player never completes, so a timed sound is stopped
                                // and released here once its time is up.
                                if (alertPlayer != null) {
                                    alertPlayer.stop();
                                    alertPlayer.release();
                                    alertPlayer = null;
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (action.equals("sound") && playing) {
                            String soundUrl = object.getString("soundUrl");
                            long length = object.getLong("length");

                            // Names are compared in lower case, so Siren.MP3 matches the siren.
                            // The fallback URI below uses the original case.
                            String tempSoundUrl = "" + soundUrl.toLowerCase();
                            // An item naming SOUND_FILES[0] is dropped without sound. It is
                            // removed here, and continue skips the removal at the bottom, so it is
                            // not removed twice.
                            if (tempSoundUrl.equals(DeviceInfo.SOUND_FILES[0])) {
                                try {
                                    pendingSounds.remove(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                continue;
                            } else if (tempSoundUrl.equals("siren.mp3")) {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.siren);
                            } else if (tempSoundUrl.equals("hardlock_down.mp3")) {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.hardlock_down);
                            } else if (tempSoundUrl.equals("shelter_in_place.mp3")) {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.shelter_in_place);
                            } else if (tempSoundUrl.equals("alert_tones_escalation1.mp3")) {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.alert_tones_escalation1);
                            } else if (tempSoundUrl.equals("alert_tones_escalation2.mp3")) {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.alert_tones_escalation2);
                            } else if (tempSoundUrl.equals("alert_tones_escalation3.mp3")) {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.alert_tones_escalation3);
                            } else if (tempSoundUrl.equals("alert_tones_escalation4.mp3")) {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.alert_tones_escalation4);
                            } else if (tempSoundUrl.equals("alert_tones_escalation5.mp3")) {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.alert_tones_escalation5);
                            } else if (tempSoundUrl.equals("alert_tones_escalation6.mp3")) {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.alert_tones_escalation6);
                            } else if (tempSoundUrl.equals("evacuate_the_building.mp3")) {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.evacuate_the_building);
                            } else if (tempSoundUrl.equals("hold_in_the_classroom.mp3")) {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.hold_in_the_classroom);
                            } else if (tempSoundUrl.equals("lockdown.mp3")) {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.lockdown);
                            } else if (tempSoundUrl.equals("lockout.mp3")) {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.lockout);
                            } else if (tempSoundUrl.equals("shelter_for_tornado.mp3")) {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.shelter_for_tornado);
                            } else if (tempSoundUrl.equals("hold.mp3")) {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.hold);
                            } else if (tempSoundUrl.equals("secure.mp3")) {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.secure);
                            } else if (tempSoundUrl.equals("shelter.mp3")) {
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.shelter);
                            } else {
                                // Any other name is parsed as a URI. If create cannot open it, it
                                // returns null, and the setter below throws. The outer catch logs
                                // the exception and the item is removed without sound.
                                Uri uri = Uri.parse(soundUrl);
                                alertPlayer = MediaPlayer.create(MyApplication.getInstance(), uri);
                            }

                            alertPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    DebugLog.log(TAG, "delRevVoiceMsgs finished");


                                    try {
                                        if (alertPlayer != null) {
                                            alertPlayer.stop();
                                            alertPlayer.release();
                                            alertPlayer = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            alertPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    DebugLog.log(TAG, "delRevVoiceMsgs  onError");


                                    try {
                                        if (alertPlayer != null) {
                                            alertPlayer.stop();
                                            alertPlayer.release();
                                            alertPlayer = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            });
                            if (length == 0) {
                                alertPlayer.setLooping(false);
                            } else {
                                alertPlayer.setLooping(true);
                                startVibration((int) length);
                            }
                            alertPlayer.start();

                            // This uses the same timing as local_sound. The outer condition stays
                            // true, so only the breaks end the loop.
                            if (length != 0) {
                                int seconds = 0;
                                while (length != 0) {
                                    if (seconds < length * 1000) {
                                        try {
                                            if (alertPlayer != null && alertPlayer.isPlaying()) {

                                            } else {
                                                break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            break;
                                        }
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        seconds = seconds + 100;
                                    } else {
                                        break;
                                    }
                                }
                            } else {
                                try {
                                    while (true) {
                                        if (alertPlayer != null && alertPlayer.isPlaying()) {

                                        } else {
                                            break;
                                        }
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                            stopVibration();

                            //至此播放完毕，释放
                            try {
                                if (alertPlayer != null) {
                                    alertPlayer.stop();
                                    alertPlayer.release();
                                    alertPlayer = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (action.equals("talk")) {
                            String language = object.getString("language");
                            String text = object.getString("text");
                            textToSpeech.setLanguage(new Locale(language));

                            int count = 0;
                            while (count < loop && alertRunning) {
                                // QUEUE_ADD appends the utterance behind any speech still queued
                                // instead of cutting it off.
                                textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, "");

                                try {
                                    // 200毫秒延迟
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // If speech has not started within the 200 ms wait, isSpeaking is
                                // already false and the repeat is counted at once.
                                while (true) {
                                    if (textToSpeech != null && textToSpeech.isSpeaking()) {
                                        try {
                                            // 100毫秒延迟
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        count = count + 1;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // If stopAlert emptied the queue meanwhile, remove(0) throws, and the
                        // exception is caught here.
                        pendingSounds.remove(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only the newest worker cleans up. It cancels the vibration and releases the wake
                // lock, then clears the flag before re-checking the queue. playAlert can then start
                // a new worker for items that arrived after the loop's last size check.
                synchronized (PlaySoundViewModel.this) {
                    // This runs under the same lock as playAlert, so no new worker can start
                    // between the number check and clearing the flag. Older workers exit without
                    // touching any shared state.
                    if (worker == alertWorker) {
                        try {
                            if (alertVibrator != null) {
                                alertVibrator.cancel();
                                alertVibrator = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        WakeLockUtil2.releaseWakeLock();

                        alertRunning = false;
                        if (pendingSounds.size() > 0) {
                            playAlert();
                        }
                    }
                }

                // A Thread created without a Runnable does nothing in run, so this call has no
                // effect.
                super.run();
            }
        }.start();
    }

    /**
     * Builds seconds pairs of 200 ms off and 800 ms on. For example, 3 gives
     * [200,800,200,800,200,800], about 3 s. It cancels any earlier timed vibration, starts the new
     * one, then schedules message 1 to stop it after seconds times 1000 ms.
     */
    public void startVibration(int seconds) {
        LogWriter.log(TAG, "initVibrator seconds=" + seconds);
        int vibrationSeconds = seconds;

        int size = vibrationSeconds * 2;
        long pattern[] = new long[size];
        int amplitudes[] = new int[size];
        for (int i = 0; i < amplitudes.length; i++) {
            amplitudes[i] = 255;
            if (i % 2 == 0) {
                pattern[i] = 200;
            } else {
                pattern[i] = 800;
            }
        }
        try {
            LogWriter.log(TAG, "initVibrator start1");

            stopVibration();

            vibrator = (Vibrator) MyApplication.getInstance().getSystemService(Service.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                vibrator.vibrate(pattern, -1);
            } else {
                VibrationEffect effect = VibrationEffect.createWaveform(pattern, -1);
                AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM).build();
                vibrator.vibrate(effect, attributes);
            }
            LogWriter.log(TAG, "initVibrator start2");

            if (handler != null) {
                // Removing pending stop messages first keeps a stop queued for an earlier
                // vibration from cutting this one short.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, seconds * 1000);
            }
        } catch (Exception e) {
            LogWriter.log(TAG, "initVibrator start error=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Cancels and forgets only the timed vibration. alertVibrator is left running.
     */
    public void stopVibration() {
        try {
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        vibrator = null;
    }

    /**
     * Clears the flag, then cancels the timed vibration the same way stopVibration does.
     */
    public void clearVibration() {
        vibrationEnabled = false;
        stopVibration();
    }

    /**
     * Stops speech, clears the running flag and the sound queue, releases the current alert
     * player, and empties pendingItems. The worker's wait loops see the null player and exit, and
     * the worker's own loop then finds the queue empty.
     */
    public void stopAlert() {
        DebugLog.log(TAG, "stopPlayAlert");
        try {
            if (textToSpeech != null && textToSpeech.isSpeaking()) {
                textToSpeech.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The flag is cleared first so a talk item stops repeating. With the flag cleared, the
            // next playAlert can start a fresh worker, and the older one then skips its cleanup.
            alertRunning = false;
            pendingSounds.clear();

            try {
                if (alertPlayer != null) {
                    alertPlayer.stop();
                    alertPlayer.release();
                    alertPlayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            pendingItems.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the playing id and stops and releases the player only if it is playing. Stopping does
     * not call the completion listener, so refreshData is called here instead.
     */
    public void stopMessageAudio() {
        try {
            DebugLog.log(TAG, "stopPlayMessageAudio playingAudioId" + DeviceInfo.lastUpdateTime);
            DeviceInfo.lastUpdateTime = 0;
            if (messagePlayer != null && messagePlayer.isPlaying()) {
                messagePlayer.stop();
                messagePlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppBootstrap.getInstance().refreshData();
    }

    /**
     * Removes the pending stop message, stops vibration, and clears the static alert queue, which
     * affects every instance. It then releases the message player and shuts down speech.
     */
    @Override
    protected void onCleared() {
        handler.removeCallbacksAndMessages(null);
        stopVibration();
        stopAlert();
        if (messagePlayer != null) {
            messagePlayer.release();
            messagePlayer = null;
        }
        textToSpeech.shutdown();
        super.onCleared();
    }
}
