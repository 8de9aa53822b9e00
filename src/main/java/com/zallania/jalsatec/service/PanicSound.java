/*
 * Plays a looping alarm sound while any entry in MainActivity.panicMap holds a non-empty
 * collection, and tears the alarm down once none does. start() checks the map, starts vibration
 * through VibrateManager, saves the music-stream volume into Constants.sysVolum and raises the
 * stream to maximum, takes audio focus and recreates the shared MediaPlayer. It then schedules a
 * recheck two seconds later, and brings AlphaActivity forward when the app is in the background.
 * stop() undoes this: it ends vibration and playback, restores the saved volume unless another
 * sound source is flagged active, and abandons focus. All state lives in static fields shared by
 * both methods and read by other classes.
 */
package com.zallania.jalsatec.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.utils.Constants;

import java.util.Iterator;

import logging.DebugLog;
import logging.Logger;

public class PanicSound
{
    /**
     * Holds the single player reused across calls; start() releases any earlier one before
     * creating a new one.
     */
    static MediaPlayer mediaPlayer = null;
    /**
     * Read by start() as the previous state before being set, and cleared by stop().
     */
    static public boolean panicActive = false;
    static AudioManager audioManager;
    /**
     * Created once and kept, so the object passed to abandonAudioFocus in stop() is the same one
     * passed to requestAudioFocus.
     */
    static AudioManager.OnAudioFocusChangeListener afChangeListener;
    public static void start(Intent intent)
    {
        if(intent == null)
        {
            DebugLog.log("lujingang","PanicSoundService intent==null");
            return;
        }

        boolean hasPanic = false;
        // The scan stops at the first key whose value is non-empty. Every value must be non-null,
        // because size() is called on it directly.
        Iterator iterator = MainActivity.panicMap.keySet().iterator();
        String key;
        while(iterator.hasNext() && !hasPanic)
        {
            key = (String) iterator.next();
            if(MainActivity.panicMap.get(key).size() != 0)
            {
                hasPanic = true;
            }
        }
        DebugLog.log("PanicAoundService","hasPanic=" + hasPanic);
        if(!hasPanic)
        {
            stop();
            return;
        }
        // Vibration is skipped if it is already running or Constants.IS_DISTURB_MODEL is set; the
        // intent's type 1 selects the 100/150 ms pattern in VibrateManager.
        if(!VibrateManager.isVibrating && !Constants.IS_DISTURB_MODEL) {
            Intent intent_vi = new Intent();
            intent_vi.putExtra("type", 1);
            VibrateManager.start(intent_vi);
        }
        // The previous flag decides whether this is the first start of an alarm. Example: the user
        // volume is 5 of 15; the first start saves 5 and raises the stream to 15; a second start
        // skips the save, so stop() restores 5 rather than 15.
        boolean wasActive = panicActive;
        panicActive = true;
        audioManager = (AudioManager) (MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE));

        if (audioManager != null) {
            try {
                // The volume is not saved while any of these flags is set; stop() checks the same
                // flags before restoring, so the saved value is written and read only when no
                // other player is marked active.
                if (!wasActive && !AlertSoundPlayer.alertSoundPlaying && !AlertSoundService.alertSoundPlaying &&!BusinessMainActivity.isSensorServiceRunning && !PlayReleaseSoundService.releasing && !MessageSoundPlayer.messageSoundPlaying) {
                    Constants.sysVolum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
            } catch (Exception e) {

            }
        }
        // The stream is raised only when it is below its maximum; FLAG_REMOVE_SOUND_AND_VIBRATE
        // keeps the change itself silent.
        if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
        {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
        if (afChangeListener == null) {
            // Focus changes are ignored, so losing focus to another app does not pause or duck the
            // alarm.
            afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            };
        }
        {
            int  result = audioManager.requestAudioFocus(afChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
            {
                // A result of 1 is AUDIOFOCUS_REQUEST_GRANTED; only then is the
                // MediaButtonReceiver component unregistered.
                if (result == 1)
                {
                    ComponentName myEventReceiver = new ComponentName(MyApplication.getInstance().getPackageName(), MediaButtonReceiver.class.getName());
                    audioManager.unregisterMediaButtonEventReceiver(myEventReceiver);

                }
            }

        }

        // Stays empty if reading the extra throws; getStringExtra returns null when the extra is
        // absent, and the single-chat check below handles both cases.
        String panicId = "";
        try
        {
            panicId = intent.getStringExtra("panicId");
            Logger.log("lujingang", "playSoundPanicId=" + panicId);
        }
        catch(Exception e)
        {

        }
        try
        {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // MediaPlayer.create returns null on failure, so setLooping would then throw; the
            // catch logs it and the rest of start() still runs.
            mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), R.raw.panic);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
        catch(Exception e)
        {
            DebugLog.log("PanicSoundService","MediaPlayer error="+e.toString());
        }

        try
        {
            // The no-argument Handler binds to the calling thread's Looper. On a thread without
            // one the constructor throws, and the catch below prints the trace and skips the
            // recheck.
            Handler handler2=new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what==1){
                        boolean hasPanic = false;
                        Iterator iterator = MainActivity.panicMap.keySet().iterator();
                        String key;
                        while(iterator.hasNext() && !hasPanic)
                        {
                            key = (String) iterator.next();
                            if(MainActivity.panicMap.get(key).size() != 0)
                            {
                                hasPanic = true;
                            }
                        }
                        DebugLog.log("PanicAoundService","hasPanic2=" + hasPanic);
                        if(!hasPanic)
                        {
                            stop();
                            return;
                        }
                    }
                    super.handleMessage(msg);
                }
            };
            // Two seconds later the map is scanned again, and the alarm stops if every entry has
            // been emptied in the meantime.
            handler2.sendEmptyMessageDelayed(1, 2000);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        if (MyApplication.isAppInBackground()) {
            Logger.log("lujingang","start screen1");
            Constants.isStop = false;
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context rather than from an Activity.
            Intent it_alpha = new Intent(MyApplication.getInstance(), AlphaActivity.class);
            it_alpha.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Logger.log("lujingang","start screen1-1");
            MyApplication.getInstance().startActivity(it_alpha);
            Logger.log("lujingang","start screen1-2");
        }

        //如果是单聊panic，则自动关闭警报
        if(panicId != null && !panicId.equals(""))
        {
            // Sound, vibration and the activity launch have already started at this point; a
            // panicId found in singlePanicMap makes stop() undo them straight away.
            if(MainActivity.singlePanicMap.get(panicId)!=null)
            {
                stop();
                return;
            }
        }

    }

    /**
     * Can be called when nothing is playing: each step checks its own field or flag, and failures
     * in playback or volume handling are swallowed.
     */
    public static void stop()
    {
        if(ChatActivity.messageHandler!=null)
            ChatActivity.messageHandler.sendEmptyMessage(127);

        panicActive = false;

        // Clearing isVibrating before VibrateManager.stop() also ends VibrateManager's watcher
        // loop at its next poll.
        if(VibrateManager.isVibrating)
        {
            VibrateManager.isVibrating = false;
            VibrateManager.stop();
        }
        try
        {
            if(mediaPlayer!=null)
            {
                mediaPlayer.stop();
                mediaPlayer.release();
            }

        }
        catch(Exception e)
        {

        }
        try
        {
            if (audioManager != null) {
                // The saved volume is restored only while no other listed sound source is flagged,
                // matching the check used when it was saved.
                if (!AlertSoundPlayer.alertSoundPlaying && !AlertSoundService.alertSoundPlaying
                        &&!BusinessMainActivity.isSensorServiceRunning && !PlayReleaseSoundService.releasing && !MessageSoundPlayer.messageSoundPlaying) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Constants.sysVolum,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
        }
        catch(Exception e)
        {

        }
        if(audioManager!=null)
        {
            audioManager.abandonAudioFocus(afChangeListener);
        }
    }
    /**
     * Logs media-button broadcasts, appending the name of each of the five matched key codes to a
     * single log line.
     */
    private class MediaButtonReceiver extends BroadcastReceiver{
        String tag ="MediaButtonReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            KeyEvent event = (KeyEvent) intent
                    .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            String log = "Action ---->" + action + "  KeyEvent----->" + event.toString();
            Logger.log(tag,log);

            if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                // 获取event键码
                int keyCode = event.getKeyCode();
                // 获取按下键的动作
                int keyAction = event.getAction();
                // 获取按下时长
                long downtime = event.getEventTime();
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

                Logger.log(tag,sb.toString());
            }
        }
    }
}
