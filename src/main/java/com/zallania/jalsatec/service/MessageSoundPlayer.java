/*
 * Plays short notification sounds for messages and check-ins on the music stream, with optional
 * vibration, and changes the stream volume while a sound plays. handleIntentSound is the entry
 * point: it reads flags from the intent and the "sound_set" preference and decides whether to
 * play. When no alert, panic, sensor or release sound owns the stream, it saves the current music
 * volume into Constants.sysVolum, then calls playSound. On completion, stopSound restores that
 * volume under the same guards, releases both players and resets the static flags. All state is
 * static and shared across the process.
 */
package com.zallania.jalsatec.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.sensir.Sensir;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;
import logging.DebugLog;
import logging.Logger;

public class MessageSoundPlayer {
    /**
     * A new player is created for each message sound. After stopSound it is released but still
     * referenced.
     */
    static MediaPlayer tweetPlayer;
    static MediaPlayer checkInPlayer; // checked in completed sound after
    // checking in
    public static boolean messageSoundPlaying = false;// check the sound of
    // message whether or not
    // is playing or stoped.
    static AudioManager audioManager;
    /**
     * False while a request is being handled, and true again after stopSound or when no sound is
     * needed.
     */
    public static boolean soundIdle = true;
    static public boolean checkInSoundActive = false;// check the sound of
    // checking in whether or
    // not is playing or
    // stoped.
    static Vibrator v;

    /**
     * A check-in sound stops any check-in sound still playing and starts a new one. A message
     * sound is ignored while one is already playing. Either player calls stopSound on completion.
     */
    public static void playSound(boolean isCheckInSound) {

        if (isCheckInSound) {
            try {
                // isPlaying on a player that stopSound already released throws
                // IllegalStateException, which the catch absorbs.
                if (checkInPlayer != null && checkInPlayer.isPlaying()) {
                    checkInPlayer.stop();
                    checkInPlayer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkInPlayer = MediaPlayer.create(MyApplication.getInstance(),
                    R.raw.check_in_sound);// Get audio source
            checkInPlayer.setLooping(false);// Set the loop
            try {
                checkInPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            int playCount = 0;

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                messageSoundPlaying = false;
                                stopSound();
                            }
                        });
            } catch (Exception e) {
            }
            if (checkInPlayer != null) {
                // The stream type is set before start, so the volume set on STREAM_MUSIC applies
                // to this sound.
                checkInPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                checkInPlayer.start();
            }
        } else {
            try {
                if (tweetPlayer != null && tweetPlayer.isPlaying())
                    return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            tweetPlayer = MediaPlayer.create(MyApplication.getInstance(),
                    R.raw.tweet);// Get audio source
            tweetPlayer.setLooping(false);// Set the loop
            try {
                tweetPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            int playCount = 0;

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (isCheckInSound && playCount <= 9) {
                                    try {
                                        tweetPlayer.start();
                                    } catch (Exception e) {
                                    }
                                    playCount++;
                                } else {
                                    messageSoundPlaying = false;
                                    stopSound();
                                }
                            }
                        });
            } catch (Exception e) {
            }
            if (tweetPlayer != null) {
                tweetPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                tweetPlayer.start();
            }
        }
    }

    /**
     * The pattern waits 500 ms, vibrates 500 ms, and does not repeat (-1). A background thread
     * cancels after 1000 ms and nulls v.
     */
    public static void startVibration() {
        if (null == v) {
            long[] pattern = {500, 500};
            v = (Vibrator) MyApplication.getInstance().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                //兼容8.0以下
                v.vibrate(pattern, -1);
            } else {
                // On Android 8.0 and later the same pattern runs as a VibrationEffect with alarm
                // usage.
                VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern, -1);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                v.vibrate(vibrationEffect, audioAttributes);
            }
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        if (v != null) {
                            v.cancel();
                            v = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.run();
                }
            }.start();
        }

    }

    public static void handleIntentSound(Intent intent) {
        boolean isCheckInSound = false;
        if (intent != null) {
            isCheckInSound = intent.getBooleanExtra("isCheckInSound", false);
        }
        // A check-in request preempts a playing message sound. Any other request while a sound
        // plays is dropped.
        if (messageSoundPlaying && !checkInSoundActive && isCheckInSound) {
            try {
                stopSound();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (messageSoundPlaying) {
            return;
        }

        audioManager = (AudioManager) MyApplication.getInstance()
                .getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);

        DebugLog.log("devtag",
                "getRingerMode=" + audioManager.getRingerMode()
                        + "isMessageSoundPlaying=" + messageSoundPlaying);
        SharedPreferences settings = MyApplication.getInstance()
                .getApplicationContext().getSharedPreferences("sound_set", Context.MODE_PRIVATE);
        // Defaults to 1. Value 2 silences the sound, 1 needs a nonzero music volume, 0 plays at
        // maximum volume.
        int inAppMsgSound = settings.getInt("inAppMsgSound", 1);

        // Vibration runs before the mute checks below, so it still happens when the sound itself
        // is suppressed.
        if (Constants.isVibrateOn) {
            startVibration();

        }

        int messageSound = 0;
        if (intent == null || inAppMsgSound == 2) {
            stopSound();
            return;
        }

        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
                && inAppMsgSound == 1) {
            stopSound();
            return;
        }
        // Silent and vibrate ringer modes both suppress the sound.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL){
            stopSound();
            return;
        }
        try {
            // The volume is saved only when no other feature controls the music stream, so
            // stopSound restores the user's level rather than another feature's.
            if (audioManager != null && !AlertSoundPlayer.alertSoundPlaying && !com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.alertActive && !BusinessMainActivity.isSensorServiceRunning
                    && !PanicSound.panicActive && !PlayReleaseSoundService.releasing) {
                Constants.sysVolum = audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
        }

        Logger.log("devtag", "onStart2");

        boolean isNeedPlaySound = intent.getBooleanExtra("isNeedPlaySound",
                false);
        boolean isCheckIn = intent.getBooleanExtra("isCheckInSound", false);

        soundIdle = false;
        if (isNeedPlaySound) {
            Logger.log("devtag", "onStart3");
            int maxSound = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // With a maximum of 15, value 0 gives 15 and value 1 keeps the saved level. Any other
            // value leaves 0.
            if (inAppMsgSound == 0) {
                messageSound = audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            } else if (inAppMsgSound == 1) {
                messageSound = Constants.sysVolum;
            }
            Logger.log("devtag", "messageSound=" + messageSound
                    + "inAppMsgSound=" + inAppMsgSound + "Constants.sysVolum="
                    + Constants.sysVolum);
            messageSoundPlaying = true;
            if (isCheckIn)
                checkInSoundActive = true;

            // The volume is applied only when no panic, alert, sensor or release sound is active.
            // Playback still starts either way.
            if (!PanicSound.panicActive && !AlertSoundPlayer.alertSoundPlaying
                    && !com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.alertActive
                    && !Sensir.running && !PlayReleaseSoundService.releasing) {// PanicSound
                // NOT
                // Playing
                DebugLog.log("MessageSoundService", "setStreamVolume="
                        + messageSound + "inAppMsgSound=" + inAppMsgSound
                        + "maxSound=" + maxSound);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        messageSound, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
            try {
                Logger.log("devtag", "onStart4 isCheckInSound=" + isCheckIn);
                playSound(isCheckIn);
                Logger.log("devtag", "onStart5");
            } catch (Exception e) {
                stopSound();
            }
        } else {
            soundIdle = true;
            stopSound();
        }


    }

    /**
     * Restores the saved volume under the same guards used when saving it.
     */
    public static void stopSound() {
        try {
            if (audioManager != null && !AlertSoundPlayer.alertSoundPlaying && !com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.alertActive && !BusinessMainActivity.isSensorServiceRunning
                    && !PanicSound.panicActive && !PlayReleaseSoundService.releasing) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        Constants.sysVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        } catch (Exception e) {
        }
        messageSoundPlaying = false;
        checkInSoundActive = false;
        try {
            if (tweetPlayer != null) {
                tweetPlayer.stop();
                tweetPlayer.release();

            }
        } catch (Exception e) {
        }

        try {
            if (checkInPlayer != null) {
                checkInPlayer.stop();
                checkInPlayer.release();
            }
        } catch (IllegalStateException e) {

            e.printStackTrace();
        }
        soundIdle = true;
    }


}
