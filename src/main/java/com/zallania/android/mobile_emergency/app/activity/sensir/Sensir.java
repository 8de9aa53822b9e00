/*
 * Plays a looping siren from a started service. onStart raises the music stream to its maximum
 * volume and requests audio focus, then creates the player, starts it and launches a watcher
 * thread. The watcher polls BusinessMainActivity.isSensorServiceRunning once per second and calls
 * stopSelf when it turns false, and onDestroy then abandons focus and stops and releases the
 * player. The static running flag tells other code whether the siren service is between onStart
 * and onDestroy.
 */
package com.zallania.android.mobile_emergency.app.activity.sensir;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.view.KeyEvent;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;

import java.io.IOException;

import logging.Logger;

public class Sensir extends Service {
    AudioManager audioManager;
    MediaPlayer player;
    /**
     * Static, so other code can check the siren state without binding: true from onStart until
     * onDestroy.
     */
    public static boolean running = false;
    /**
     * Ignores every focus change; the same instance must be passed to requestAudioFocus and
     * abandonAudioFocus so that the abandon matches the request.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                }
            };

    /**
     * Returning null means clients cannot bind; the service is only started and stopped.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    // Starts the siren and stops this service once the main activity clears its flag.
    public void stopWhenSirenEnds(boolean startPlayingNow) {
        if (startPlayingNow) {
            if (player != null) {
                player.start();
            }
        }

        // The wait happens on a background thread so the service's main thread is not blocked.
        // Stopping can lag the flag by up to about one second, and if the flag is already false
        // the service stops at once.
        new Thread() {
            @Override
            public void run() {
                while (BusinessMainActivity.isSensorServiceRunning) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // stopSelf leads to onDestroy, which stops and releases the player, so the siren
                // ends only through this path or an external stop.
                stopSelf();
                super.run();
            }
        }.start();
    }

    public void setupPlayer() {
        // MediaPlayer.create returns a prepared player, which is why stopWhenSirenEnds can call
        // start on it directly.
        player = MediaPlayer.create(this, R.raw.siren);
        player.setLooping(true);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinds, re-prepares and restarts the player, so the sound keeps going after it
                // finishes.
                mp.seekTo(0);
                try {
                    mp.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mp.start();
            }
        });
    }

    /**
     * Clears running first, then releases audio focus and the player. Any exception from stop or
     * release, for example when the player was never created, is swallowed so that super.onDestroy
     * still runs.
     */
    public void onDestroy() {
        running = false;
        if (audioManager != null)
            audioManager.abandonAudioFocus(focusListener);
        try {
            player.stop();
            player.release();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * The order matters: volume and focus are set up before setupPlayer creates the player and
     * stopWhenSirenEnds starts it, so playback begins at full volume.
     */
    public void onStart(Intent intent, int startId) {
        running = true;
        audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);


        // Changes the volume only when it is below the maximum; FLAG_PLAY_SOUND makes the system
        // play its feedback sound on the change.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                    AudioManager.FLAG_PLAY_SOUND);
        }

        int result = this.audioManager.requestAudioFocus(
                focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // The media-button component is unregistered only when focus was granted; otherwise the
        // siren still plays, but without focus.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            ComponentName component = new ComponentName(this
                    .getPackageName(), MediaButtonReceiver.class.getName());
            audioManager.unregisterMediaButtonEventReceiver(component);
        }


        setupPlayer();
        stopWhenSirenEnds(true);

        super.onStart(intent, startId);
    }

    /**
     * Logs the broadcast action and key event, then the name of each recognised media key; it does
     * not change playback. An unrecognised key code produces an empty log line.
     */
    private class MediaButtonReceiver extends BroadcastReceiver {
        String tag = "MediaButtonReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Logger.log(tag, "Action ---->" + intentAction + "  KeyEvent----->" + event.toString());
            if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                int keyCode = event.getKeyCode();
                event.getAction();
                event.getEventTime();
                StringBuilder sb = new StringBuilder();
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
}
