/*
 * Plays the bundled release sound once at full music-stream volume, then puts the volume and audio
 * focus back, all through static methods and state rather than an Android service instance.
 * playReleaseSound saves the current volume only when none of the other alert, sensor, panic or
 * message sound flags is set. It then raises the stream to its maximum, requests focus and starts
 * the clip. Completion, a null player or an exception each lead to stopReleaseSound, which
 * restores the saved volume under the same flag check and abandons focus. After starting the
 * sound, it may bring AlphaActivity to the front.
 */
package com.zallania.jalsatec.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;

import logging.DebugLog;
import logging.Logger;

public class PlayReleaseSoundService {
    /**
     * Holds the player for the current clip and is replaced on each playReleaseSound call.
     */
    static MediaPlayer mediaPlayer;
    /**
     * Takes no action on focus changes. The same instance is passed to abandonAudioFocus, which
     * matches the earlier request by its listener.
     */
    static final AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };
    /**
     * Set true just before the focus request and cleared on completion or by stopReleaseSound.
     */
    public static boolean releasing = false;
    public static boolean audioBusy;

    public static void playReleaseSound(Intent intent) {
        if (intent == null){
            DebugLog.log("lujingang", "PlayReleaseSoundService intent==null");
            return;
        }
        /** 首先，先获得一个audio manager*/
        AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // 只有在其他音频都没有播放的时候才记录音量大小
        if (audioManager != null) {
            try {
                if (!AlertSoundPlayer.alertSoundPlaying && !AlertSoundService.alertSoundPlaying && !BusinessMainActivity.isSensorServiceRunning && !PanicSound.panicActive && !MessageSoundPlayer.messageSoundPlaying){
                    Constants.sysVolum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
            } catch (Exception e) {
            }
        }

        // The volume is raised only after it has been recorded, so Constants.sysVolum keeps the
        // earlier level. FLAG_REMOVE_SOUND_AND_VIBRATE asks the system to drop any feedback sound
        // or vibration for the change.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)<audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)){
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }

        releasing = true;
        int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            //取消监听远程按钮事件
            audioManager.unregisterMediaButtonEventReceiver(new ComponentName(MyApplication.getInstance().getPackageName(), MediaButtonReceiver.class.getName()));
        }

        try {
            // MediaPlayer.create returns an already prepared player, or null if the resource
            // cannot be loaded, so start follows with no prepare call. The null case goes straight
            // to stopReleaseSound to restore the volume.
            mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.release_sound);
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(false);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        releasing = false;
                        stopReleaseSound();
                    }
                });
                mediaPlayer.start();
            }else {
                DebugLog.log("lujingang", "PlayReleaseSoundService mediaPlayer==null");
                stopReleaseSound();
            }
        } catch (Exception e) {
            DebugLog.log("lujingang", "PlayReleaseSoundService error="+e.toString());
            e.printStackTrace();
            stopReleaseSound();
        }

        // isOffline is read after the sound has started. When it is true, the activity launch is
        // skipped.
        boolean isOffline = intent.getBooleanExtra("isOffline", false);

        if (MyApplication.isAppInBackground() && !isOffline) {
            Logger.log("lujingang", "start screen1");
            Constants.isStop = false;
            Intent it = new Intent(MyApplication.getInstance(), AlphaActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context, not from an activity.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Logger.log("lujingang", "start screen1-1");
            MyApplication.getInstance().startActivity(it);
            Logger.log("lujingang", "start screen1-2");
        }
    }

    /**
     * Each step has its own try block, so a failure while stopping the player still lets the
     * volume restore and focus release run. The volume returns to Constants.sysVolum, the last
     * level saved there, and only when none of the five other sound flags is set.
     */
    public static void stopReleaseSound() {
        try {
            releasing = false;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception e) {
        }
        try {
            AudioManager mAudioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager != null && !AlertSoundPlayer.alertSoundPlaying && !AlertSoundService.alertSoundPlaying && !BusinessMainActivity.isSensorServiceRunning && !PanicSound.panicActive && !MessageSoundPlayer.messageSoundPlaying){
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,Constants.sysVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
            if (mAudioManager != null) {
                mAudioManager.abandonAudioFocus(focusChangeListener);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Logs media button broadcasts only: the action, then the name of whichever of five media keys
     * the key code matches, or an empty line for any other key. It takes no action on the key.
     */
    private class MediaButtonReceiver extends BroadcastReceiver{
        String tag = "MediaButtonReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Logger.log(tag, "Action ---->" + intentAction +
                    "  KeyEvent----->" + keyEvent.toString());
            if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                int keyCode = keyEvent.getKeyCode();
                int keyAction = keyEvent.getAction();
                long keyTime = keyEvent.getEventTime();
                StringBuilder stringBuilder = new StringBuilder();
                if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                    stringBuilder.append("KEYCODE_MEDIA_NEXT");
                }
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    stringBuilder.append("KEYCODE_MEDIA_PLAY_PAUSE");
                }
                if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                    stringBuilder.append("KEYCODE_HEADSETHOOK");
                }
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                    stringBuilder.append("KEYCODE_MEDIA_PREVIOUS");
                }
                if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                    stringBuilder.append("KEYCODE_MEDIA_STOP");
                }
                Logger.log(tag, stringBuilder.toString());

            }
        }
    }
}
