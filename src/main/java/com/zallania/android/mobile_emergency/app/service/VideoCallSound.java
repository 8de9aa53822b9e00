/*
 * Plays the call sound resource in a loop for as long as the service is started, with the static
 * isRunning flag showing whether it is active. On start it checks for a wired headset and, if one
 * is on, sets the music stream volume to 10, then requests audio focus. onDestroy stops and
 * releases the player, sets the music volume back to Constants.sysVolum when a headset was found,
 * and abandons focus.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.IBinder;
import android.view.KeyEvent;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.Constants;

import logging.Logger;

public class VideoCallSound extends Service {
    public static boolean isRunning = false;

    MediaPlayer mediaPlayer;
    AudioManager audioManager;
    /**
     * Overwritten in onStart by the real headset check; onDestroy restores volume only when this
     * is true and audioManager has been obtained.
     */
    boolean wiredHeadset = true;
    private Visualizer visualizer = null;
    private byte[] waveformBuffer = null;
    /**
     * Focus changes are ignored; the listener is kept in a field so the same object is passed to
     * both requestAudioFocus and abandonAudioFocus.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    public void setupVisualizer() {

        // Audio session 0 attaches the Visualizer to the output mix; the capture size is set while
        // it is disabled, since Visualizer refuses size changes when enabled, and 128 bytes
        // matches waveformBuffer.
        visualizer = new Visualizer(0);
        waveformBuffer = new byte[128];

        if (visualizer.getEnabled()) visualizer.setEnabled(false);
        visualizer.setCaptureSize(waveformBuffer.length);
        visualizer.setEnabled(true);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

    }


    /**
     * Logs the name of the media key a button broadcast carries and takes no playback action.
     */
    private class MediaButtonReceiver extends BroadcastReceiver {

        String tag = "MediaButtonReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Logger.log(tag, "Action ---->" + action + "  " + "KeyEvent----->" + keyEvent.toString());
            if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                //获得按下按键的按键码
                int keyCode = keyEvent.getKeyCode();
                int keyAction = keyEvent.getAction();
                long downTime = keyEvent.getEventTime();
                StringBuilder sb = new StringBuilder();

                // The checks are separate ifs, but a key code matches at most one of them, so sb
                // holds one name or stays empty.
                if (KeyEvent.KEYCODE_MEDIA_NEXT == keyCode) {
                    sb.append("KEYCODE_MEDIA_NEXT");
                }
                if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
                    sb.append("KEYCODE_MEDIA_PLAY_PAUSE");
                }
                if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode) {
                    sb.append("KEYCODE_HEADSETHOOK");
                }
                if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode) {
                    sb.append("KEYCODE_MEDIA_PREVIOUS");
                }
                if (KeyEvent.KEYCODE_MEDIA_STOP == keyCode) {
                    sb.append("KEYCODE_MEDIA_STOP");
                }
                Logger.log(tag, sb.toString());

            }
        }
    }

    @Override
    public void onDestroy() {

        isRunning = false;
        // Constants.sysVolum is the level the music stream goes back to; without a headset at
        // start the volume was never changed, so it is left alone.
        if (wiredHeadset && audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Constants.sysVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioManager != null)
            audioManager.abandonAudioFocus(audioFocusListener);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {

        // create prepares the player itself and returns null on failure, in which case the service
        // stops before isRunning is set.
        mediaPlayer = MediaPlayer.create(this, R.raw.call);
        if (mediaPlayer == null) {
            this.stopSelf();
            return;
        } else {
            isRunning = true;
        }

        audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        // The headset is checked once per start, so plugging one in later does not change the
        // volume handling.
        wiredHeadset = audioManager.isWiredHeadsetOn();
        if (wiredHeadset) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 10, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // The media button receiver is unregistered only when focus is granted; a refused request
        // still lets the sound play.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {//如果获取音频焦点成功
            ComponentName componentName = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
            audioManager.unregisterMediaButtonEventReceiver(componentName);//注销按键事件接收器
        }
        // With looping on, the sound never ends by itself and runs until onDestroy stops it.
        mediaPlayer.setLooping(true);
        mediaPlayer.start();// no need to call prepare(); create() does that
        // for you

        super.onStart(intent, startId);
    }
}
