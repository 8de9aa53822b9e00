/*
 * Drives the alarm vibration and a TaskHandler task, with all state in static fields that
 * PanicSound reads and clears directly. start() reads a type from the intent, bumps a generation
 * counter, marks isVibrating, may restart the -1025 task, plays a waveform through startVibration,
 * and spawns a watcher thread. The watcher calls stopIfRunning when its wait ends, unless a newer
 * start() has superseded it. stop() cancels the task, notifies NoticeGroupsActivity's handler and
 * cancels the Vibrator.
 */
package com.zallania.jalsatec.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.concurrent.atomic.AtomicInteger;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.Constants;

import logging.DebugLog;
import logging.Logger;

public class VibrateManager
{
    /**
     * Volatile because the watcher thread polls it while other threads clear it; without this, the
     * loop might not see the cleared value.
     */
    public static volatile boolean isVibrating = false;
    public static Vibrator vibrator;
    /**
     * Each start() takes the next value; a watcher whose value is no longer current exits without
     * stopping, so an earlier 30 s timer cannot cut short a newer vibration.
     */
    private static final AtomicInteger watcherGeneration = new AtomicInteger();

    /**
     * Types 1 and 2 build the same pattern; any other type uses a slower one. Repeat index -1
     * plays the pattern once.
     */
    public static void startVibration(boolean single_or_group,int type)
    {
        long pattern[];
        if(type == 1)
        {
            // 6*10+60 = 120 entries. Entries alternate off and on, starting with the off delay, so
            // 60 pairs of 100 ms off and 150 ms on last 60 × 250 = 15 000 ms.
            int leng = (6*10+60);
            pattern = new long[leng];
            for(int i = 0;i<pattern.length;i++)
            {
                if(i % 2 == 0)
                {
                    pattern[i] = 100;
                }
                else
                {
                    pattern[i] = 150;
                }
            }

            vibrator = (Vibrator) MyApplication.getInstance().getSystemService(MyApplication.getInstance().VIBRATOR_SERVICE);
            // Below API 26 the legacy pattern call is used; from API 26 the same pattern becomes a
            // VibrationEffect tagged with alarm usage.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                vibrator.vibrate(pattern, -1);
            } else {
                VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern,-1);
                @SuppressLint("WrongConstant") AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                vibrator.vibrate(vibrationEffect,audioAttributes);
            }
        }else if(type == 2){
            int leng = (6*10+60);
            pattern = new long[leng];
            for(int i = 0;i<pattern.length;i++)
            {
                if(i % 2 == 0)
                {
                    pattern[i] = 100;
                }
                else
                {
                    pattern[i] = 150;
                }
            }
            vibrator = (Vibrator) MyApplication.getInstance().getSystemService(MyApplication.getInstance().VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                vibrator.vibrate(pattern, -1);
            } else {
                VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern,-1);
                @SuppressLint("WrongConstant") AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                vibrator.vibrate(vibrationEffect,audioAttributes);
            }


        }else {
            // 60 entries of 500 ms alternate off and on, giving 30 pairs and 30 000 ms in total.
            pattern = new long[60];
            for (int i = 0; i < pattern.length; i++) {
                pattern[i] = 500;
            }

            vibrator = (Vibrator) MyApplication.getInstance().getSystemService(MyApplication.getInstance().VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                vibrator.vibrate(pattern, -1);
            } else {
                VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern,-1);
                @SuppressLint("WrongConstant") AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                vibrator.vibrate(vibrationEffect,audioAttributes);
            }
        }
    }
    public static void start(Intent intent)
    {
        // A null intent gives type 0, the slow pattern; an intent without the extra gives type 1.
        int type = 0;
        if(intent!=null )
        type = intent.getIntExtra("type",1);
        DebugLog.log("VibrateService","type="+type+"Constants.sound_flash_type="+Constants.sound_flash_type
                +"MsgManager.start_flashlight_delay="+ TaskHandler.flashlightDelay+(Constants.mContext==null));

        Logger.log("lujingang","Constants.sound_flash_type="+Constants.sound_flash_type);
        final int generation = watcherGeneration.incrementAndGet();
        VibrateManager.isVibrating = true;
        if(Constants.sound_flash_type == 1 && Constants.onLineMute == 0)
        {
            // The task is not restarted while TakePicActivity or RecordVideoActivity is the
            // current context.
            if(Constants.mContext==null || !(Constants.mContext instanceof TakePicActivity ||Constants.mContext instanceof  RecordVideoActivity)){
                // The delay is set before the task is cancelled and started again.
                TaskHandler.flashlightDelay = 2000;
                TaskHandler.cancelTask(-1025);
                TaskHandler.startTask(-1025);
            }
        }

        startVibration(true,type);
        // Polls every 500 ms. The loop ends when isVibrating is cleared, a newer start() begins, or
        // after 30 s, whichever comes first. Math.abs keeps a backward clock jump from stretching the wait indefinitely.
        new Thread()
        {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                while(isVibrating && generation == watcherGeneration.get())
                {
                    if( Math.abs(System.currentTimeMillis() - currentTime) > 30 * 1000)
                    {
                        break;
                    }
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt only prints its trace; the loop keeps polling until one of
                        // its exit conditions holds.
                        e.printStackTrace();
                    }
                }
                DebugLog.log("VibrateService", "onDestroy1 isVibrateServiceRunning=" + isVibrating);
                // Only the newest watcher stops the vibration.
                if(generation == watcherGeneration.get())
                    stopIfRunning();
                super.run();
            }
        }.start();
    }

    /**
     * Calls stop() only while isVibrating is set, and prints rather than propagates any exception.
     */
    public static void stopIfRunning()
    {
        try
        {
            if(isVibrating)
            {
                stop();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void stop()
    {
        DebugLog.log("VibrateService", "onDestroy1");
        {
            TaskHandler.cancelTask(-1025);
        }
        // The handler is notified even when no vibrator has been obtained yet.
        if(NoticeGroupsActivity.noticeHandler!=null)
            NoticeGroupsActivity.noticeHandler.sendEmptyMessage(14);
        if(vibrator!=null)
        {
            isVibrating = false;
            vibrator.cancel();
        }
    }

}
