/*
 * Plays the R.raw.tweet tone once for each start command, but only after a chain of checks, any of
 * which stops the service silently: music volume at zero in mode 1, a null intent, mode 2, the
 * do-not-disturb or online-mute flags, or a ringer mode other than normal. The mode comes from the
 * "inAppMsgSound" int in the "sound_set" preferences and defaults to 1. Before playing, mode 0
 * raises the music stream to its maximum and mode 1 sets it to Constants.sysVolum. The service
 * stops itself when playback ends or fails, and onDestroy clears the shared isPlaying flag,
 * restores the music volume and frees the player.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.sensir.Sensir;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.service.PanicAoundService;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.MessageSoundPlayer;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.logging.AppLogger;

public class EmergencyBroadcastService extends Service {

    AudioManager audioManager;
    /**
     * Static so other classes can read it; it is set just before playback in onStart and cleared
     * in onDestroy.
     */
    public static boolean isPlaying = false;
    MediaPlayer player;
    Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Releases any earlier player before creating a new one, so repeated starts do not keep
     * several players alive. onStart replaces the completion listener set here before calling
     * start(), so on that path isPlaying is cleared by onDestroy after stopSelf rather than by
     * this listener.
     */
    public void preparePlayer() {
        if (player != null) {
            player.release();
        }
        // MediaPlayer.create returns null when the resource cannot be prepared; the next call then
        // throws, which onStart catches and answers with stopSelf.
        player = MediaPlayer.create(this, R.raw.tweet);
        player.setLooping(false);

        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                isPlaying = false;
                EmergencyBroadcastService.this.stopSelf();
            }

        });
    }

    @Override
    public void onStart(Intent intent, int countId) {
        Log.i("devtrace", "EmergencyBroadcastService onstart");

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        AppLogger.log("devtrace", "getRingerMode=" + audioManager.getRingerMode() + "isMessageSoundPlaying=" + isPlaying);
        SharedPreferences sharedPreferences = getSharedPreferences("sound_set", Context.MODE_PRIVATE);
        int inApp = sharedPreferences.getInt("inAppMsgSound", 1);

        // Vibration runs ahead of every check below, so it happens even when the tone is
        // suppressed.
        if (Constants.isVibrateOn) {
            MessageSoundPlayer.startVibration();
        }

        // In mode 1 the tone plays at the user's music volume, so a muted music stream leaves
        // nothing to play.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 && inApp == 1) {
            stopSelf();
            return;
        }

        if (intent == null) {
            stopSelf();
            return;
        }

        if (inApp == 2) {
            stopSelf();
            return;
        }

        if (Constants.IS_DISTURB_MODEL || Constants.onLineMute == 1) {
            stopSelf();
            return;
        }

        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            stopSelf();
            return;
        }

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int nowVolume = 0;

        // Mode 0 targets the stream maximum and mode 1 the saved Constants.sysVolum; nowVolume is
        // applied only in the mode 1 branch below.
        if (inApp == 0) {
            nowVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } else if (inApp == 1) {
            nowVolume = Constants.sysVolum;
        }

        isPlaying = true;
        if (inApp == 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } else if (inApp == 2) {
            stopSelf();
            return;
        } else if (inApp == 1) {
            // The volume is changed only when none of the panic, alert, emergency receiver or
            // sensor sounds is active, so this short tone does not reset the level those sounds
            // set.
            if (!PanicAoundService.isPlaying && !AlertSoundService.alertSoundPlaying &&
                    !ReceiverEmergencyService.running && !Sensir.running) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nowVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
        try {
            preparePlayer();
            if (player != null) {
                player.setOnCompletionListener(new OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        EmergencyBroadcastService.this.stopSelf();

                    }

                });
                player.start();
            }
        } catch (Exception e) {
            // Any failure while preparing or starting stops the service; onDestroy then restores
            // the volume and releases whatever player exists.
            EmergencyBroadcastService.this.stopSelf();
        }

        super.onStart(intent, countId);

    }

    @Override
    public void onDestroy() {
        isPlaying = false;

        try {
            // Music volume returns to Constants.sysVolum only when no other sound source, the
            // sensor service or the release sound is still active, so ending this tone does not
            // change their volume. audioManager is null if onStart never ran.
            if (audioManager != null && !AlertSoundService.alertSoundPlaying
                    && !PanicAoundService.isPlaying && !ReceiverEmergencyService.running
                    && !BusinessMainActivity.isSensorServiceRunning && !PlayReleaseSoundService.releasing) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Constants.sysVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }

        } catch (Exception e) {
        }

        try {
            // stop and release are tried together; any exception, such as stopping a player in a
            // state that forbids it, is swallowed so super.onDestroy still runs.
            if (player != null) {
                player.stop();
                player.release();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

}
