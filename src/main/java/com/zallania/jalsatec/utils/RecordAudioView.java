/*
 * Runs a record-and-send panel for short recordings: recordAudio starts a CameraRecorder writing a
 * timestamp-named .mp4, and a background thread posts a once-per-second countdown to the UI thread
 * until the duration runs out or recording stops. The stop, send and delete paths finish the
 * recorder and hide or switch the panel's buttons. The stop paths also read the file's length with
 * MediaPlayer, first decrypting it to a temporary file when FileCrypto marks it encrypted. The
 * touch listener, the tick thread and the Handler all share recordMp4File, recordAudioFileState (0
 * idle, 1 recording, 2 finished), audioRecordFilePath and the finger-position flags.
 * showAudioRecord must run before any recording, because it resets that state and attaches the
 * listeners. A sent path is handed on through RecordAudioListener.
 */
package com.zallania.jalsatec.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.RippleBackground;
import com.zallania.jalsatec.alert.riskReport.activity.RiskReportActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.support.CameraRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.file.FileCrypto;
import callback.RecordListener;

import logging.DebugLog;
import logging.Logger;

/**
 * Holds view references from the caller and drives them directly. Every method here touches views,
 * so all of them expect the UI thread; the tick thread reaches the views only through
 * runOnUiThread.
 */
public class RecordAudioView {
   //  录制语音录像布局
    LinearLayout lay_record_audio;
    // 装扬声器的遮罩布局
    FrameLayout bottom_frame_lay;
    // 按钮控件
    ImageView iv_audio_icon, iv_record_audio_cancel,iv_delete_audio,iv_select_audio;
    TextView tv_audio_time;
    /**
     * Reused by isInChangeImageZone on every touch event and created on its first use, so a move
     * gesture does not allocate a new Rect per event.
     */
    private Rect mChangeImageBackgroundRect = null;
    /**
     * The recording in progress, or null when nothing is recording. The tick thread compares it
     * with the recorder it started with, to notice that recording was stopped or replaced.
     */
    CameraRecorder recordMp4File;
    // 当前语音录像Activity
    Context mContext;
    // 关联的SessionID
    String groupId;
    //当前要录音录像的控件
    View audio_record_lay;
    // 语音录像播放控件
    RippleBackground record_audio_anim;
    //录像开始时间
    long startTime = 0;
    //判断是否手指放在删除按钮上
    boolean isOnDeleteAudioView  = false;
    //判断是否手指放在送出按钮上
    boolean isOnSelectAudioView = false;
    //录制的语音录像文件路径
    String destFilePath = "";
    String audioRecordFilePath = "";
    //录制语音报警状态  0 尚未开始录制，1,正在录制，2结束录制
    int recordAudioFileState = 0;
    //判断是否手指放在开始录制语音图片按钮上
    boolean isOnAduidoRecordStartView = false;

    /**
     * Read once in the constructor, so a later rotation is not seen by isInChangeImageZone's
     * landscape adjustment.
     */
    int ori;
    /**
     * Keeps the screen on while the panel is in use. The cast is wrapped in try because mContext
     * may not be an Activity; in that case the flag is silently not set.
     */
    public RecordAudioView(ImageView iv_record_audio_cancel,ImageView iv_audio_icon,String groupId,FrameLayout bottom_frame_lay,Context mContext,View audio_record_lay,LinearLayout lay_record_audio,
                           ImageView iv_select_audio,ImageView iv_delete_audio,RippleBackground record_audio_anim,TextView tv_audio_time,RecordAudioListener listener){
        this.record_audio_anim = record_audio_anim;
        this.mContext = mContext;
        this.tv_audio_time = tv_audio_time;
        this.iv_select_audio = iv_select_audio;
        this.iv_delete_audio = iv_delete_audio;
        this.lay_record_audio = lay_record_audio;
        this.iv_audio_icon = iv_audio_icon;
        this.iv_record_audio_cancel = iv_record_audio_cancel;

        this.groupId = groupId;
        this.bottom_frame_lay = bottom_frame_lay;
        this.audio_record_lay = audio_record_lay;
        this.listener = listener;
        ori = mContext.getResources().getConfiguration().orientation;
        try {
            ((Activity)mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e){

        }
    }
    /**
     * Called only from audioSendBtnClick, with the sent file path or "" when no path was
     * available.
     */
    RecordAudioListener listener;
    public interface RecordAudioListener{
        void recordFinished(String filePath);
    }
    /***
     * 判断点是否在控件控件上
     */
    private boolean isInChangeImageZone(View view, int x, int y) {
        // getDrawingRect supplies the view's width and height. The code then moves the rect to the
        // view's screen position and shifts it up by the status bar height.
        if (null == mChangeImageBackgroundRect) {
            mChangeImageBackgroundRect = new Rect();
        }
        view.getDrawingRect(mChangeImageBackgroundRect);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        mChangeImageBackgroundRect.left = location[0];
        // Example: a view at screen position (100, 500) with an unscrolled drawing rect of
        // (0,0,80,80) and a 60 px status bar gives left 100 and top 440. The next two lines then
        // give right 180 and bottom 520.
        mChangeImageBackgroundRect.top = location[1] - getStatusBarHeight(mContext);

        mChangeImageBackgroundRect.right += location[0];
        mChangeImageBackgroundRect.bottom = mChangeImageBackgroundRect.bottom + location[1]-getStatusBarHeight(mContext);
        // In landscape the touch x is shifted right by the navigation bar height before the test,
        // so x=300 with a 48 px bar is tested as 348.
        if(ori==Configuration.ORIENTATION_LANDSCAPE) {
            int naviHeight = getNavigationBarHeight();
            return mChangeImageBackgroundRect.contains(x+naviHeight, y);
        }else{
            return mChangeImageBackgroundRect.contains(x, y);
        }
    }
    /**
     * 获取底部虚拟按键的高度.有的手机是没有这个东西的
     */
    private int getNavigationBarHeight() {
        Resources resources = mContext.getResources();
        // getIdentifier returns 0 when the platform defines no dimen with this name.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }
    /**
     * 手动关闭录制语音录像
     */
    public void audioDeleteBtnClick(){
        if(recordMp4File != null){
            recordMp4File.finishRecording();
            recordMp4File = null;
        }
        //删除
        lay_record_audio.setVisibility(View.GONE);
        audio_record_lay.setVisibility(View.GONE);
        bottom_frame_lay.setVisibility(View.GONE);
        tv_audio_time.setText("");
        if(record_audio_anim != null){
            record_audio_anim.stopRippleAnimation();
        }
        try {
            ((Activity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e){

        }
    }
    /**
     * 停止录制语音录像,并送出
     */
    public String audioSendBtnClick(){
        if(recordMp4File != null){
            // The output path is read before finishRecording, because recordMp4File is set to null
            // right after. With no active recorder, the path saved earlier by audioStopRecord or
            // the tick thread is sent instead.
            audioRecordFilePath = recordMp4File.getOutputPath();
            if(audioRecordFilePath == null) {
                audioRecordFilePath = "";
            }
            recordMp4File.finishRecording();
            recordMp4File = null;
        }
        //送出
        lay_record_audio.setVisibility(View.GONE);
        audio_record_lay.setVisibility(View.GONE);
        bottom_frame_lay.setVisibility(View.GONE);
        tv_audio_time.setText("");
        if(record_audio_anim != null){
            record_audio_anim.stopRippleAnimation();
        }
        // Always called, even when nothing was recorded. In that case the listener receives "", or
        // whatever path was left over from the last finished recording.
        listener.recordFinished(audioRecordFilePath);
        try {
            ((Activity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e){

        }
        return audioRecordFilePath;
    }
    /***
     * 停止录制语音录像
     */
    public String audioStopRecord(){
        if(recordMp4File != null){
            audioRecordFilePath = recordMp4File.getOutputPath();
            if(audioRecordFilePath == null) {
                audioRecordFilePath = "";
            }
            // Only this stop path catches failures from finishRecording. The send, delete and tick
            // paths let them propagate.
            try {
                recordMp4File.finishRecording();
            }catch (Exception e){
                e.printStackTrace();
            }
            recordMp4File = null;
            if(record_audio_anim != null){
                record_audio_anim.stopRippleAnimation();
            }
            // Despite its name, this value ends up holding whole seconds of playable length. Any
            // failure leaves it at 0, and 0 is treated as "no usable recording".
            int millisecond = 0;
            File tempDecryptedFile = null;
            android.media.MediaPlayer mp = null;
            try {
                File encryptedFile = new File(audioRecordFilePath);
                boolean isEncrypted = FileCrypto.isEncryptedFile(encryptedFile);
                mp = new android.media.MediaPlayer();
                if (isEncrypted) {
                    // A fixed scratch path under the account folder holds the decrypted copy. It
                    // is overwritten on each probe and deleted in finally, whether or not prepare
                    // succeeds.
                    tempDecryptedFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/.temp_audio_preview");
                    FileCrypto.decryptFile(encryptedFile, tempDecryptedFile);
                    mp.setDataSource(tempDecryptedFile.getAbsolutePath());
                    mp.prepare();
                } else {
                    mp.setDataSource(audioRecordFilePath);
                    mp.prepare();
                }
                // Example: a 2600 ms duration becomes 2.6f, which rounds to 3. Anything under 500
                // ms rounds to 0 and is handled like a failed recording.
                millisecond = Math.round((float) mp.getDuration() / 1000);
            } catch (Exception e) {
                millisecond = 0;
            } finally {
                if (mp != null) mp.release();
                if (tempDecryptedFile != null) tempDecryptedFile.delete();
            }
            // A playable file shows the send and delete buttons and hides cancel. Otherwise the
            // state goes back to idle, the path is cleared and the start prompt is shown again.
            if(millisecond>0) {
                iv_select_audio.setVisibility(View.VISIBLE);
                iv_delete_audio.setVisibility(View.VISIBLE);
                iv_record_audio_cancel.setVisibility(View.GONE);
                // While the finger rests on delete or send, their hint text stays in the label
                // instead of the length.
                if(!isOnDeleteAudioView && !isOnSelectAudioView) {
                    tv_audio_time.setText(millisecond + "'s");
                }
            }else{
                iv_select_audio.setVisibility(View.GONE);
                iv_delete_audio.setVisibility(View.GONE);
                iv_record_audio_cancel.setVisibility(View.VISIBLE);
                recordAudioFileState = 0;
                audioRecordFilePath = "";
                if(Constants.isArc){
                    tv_audio_time.setText(R.string.record_audio_str5);
                }else{
                    tv_audio_time.setText(R.string.record_audio_str1);
                }
            }
        }
        // Runs even when no recorder was active, so the ripple stops in every case.
        if(record_audio_anim != null){
            record_audio_anim.stopRippleAnimation();
        }
        return audioRecordFilePath;
    }

    /**
     * Reads the internal status_bar_height dimen id by reflection. Any failure is logged and the
     * method returns 0, so hit tests then use unshifted screen coordinates.
     */
    public int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        //获取status_bar_height资源的ID
        try {
            Class c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("jsmith", "statusBarHeight=" + statusBarHeight);
        return statusBarHeight;
    }

    /**
     * Writes a seconds count as mm:ss. For example, 7 becomes "00:07", 45 becomes "00:45", 59
     * falls through to the minute branch and becomes "00:59", and 125 becomes "02:05". Values of
     * 3600 or more leave the label unchanged.
     */
    public void initTime(TextView tv_date, long recordSeconds){
        Logger.log("initTime", "recordSeconds=" + recordSeconds);
        if (recordSeconds < 10) {
            tv_date.setText("00:0" + recordSeconds);
        } else if (recordSeconds < 59) {
            tv_date.setText("00:" + recordSeconds);
        } else if (recordSeconds < 3600) {
            int minute = (int) Math.floor((double) recordSeconds / 60);
            int seconds = (int) ((double) recordSeconds % 60);
            String secondsString = "";
            String minuteString = "";
            if (seconds < 10) {
                secondsString = "0" + seconds;
            } else if (seconds <= 59) {
                secondsString = seconds + "";
            }
            if (minute < 10) {
                minuteString = "0" + minute;
            } else if (minute <= 59) {
                minuteString = minute + "";
            }
            if (minute <= 59) {
                tv_date.setText(minuteString + ":" + secondsString);
            } else {
                String hourString = "";
                int hour = (int) Math.floor((double) minute / 60);
                if (hour < 10) {
                    hourString = "0" + hour;
                } else {
                    hourString = hour + "";
                }
                minute = (int) ((double) minute % 60);
                if (minute < 10) {
                    minuteString = "0" + minute;
                } else if (minute <= 59) {
                    minuteString = minute + "";
                }
                tv_date.setText(hourString + ":" +minuteString + ":" + secondsString);
            }
        }
    }
    /**
     * 开始录制语音录像
     */
    public void recordAudio(String groupId, File...storageDirs){
        if(record_audio_anim != null){
            record_audio_anim.startRippleAnimation();
        }
        String fileName;
        Date date = new Date();
        // The file name is 17 digits, from the year down to milliseconds, so two starts within the
        // same millisecond would produce the same name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        fileName = format.format(date);
        File dir;
        // A non-null first directory is used as given and created if it is missing. Otherwise the
        // default path below it is kept.
        if(storageDirs != null && storageDirs.length > 0 && storageDirs[0] != null) {
            dir = storageDirs[0];
            if (!dir.exists()) dir.mkdirs();
        } else {
            dir = null;
        }
        // Default location: a recordAudio folder for this group under the account's notice folder.
        // This line always builds it, and the dir branch below replaces it.
        String filePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId + "/recordAudio/" + fileName + ".mp4";

        if (dir != null) {
            filePath = dir.getAbsolutePath() + "/" + fileName + ".mp4";
        }
        // Only an audio error leads to any action: it posts message 1 to the Handler, which stops
        // recording and shows the microphone error dialog. Finish and video errors are only
        // logged.
        recordMp4File = new CameraRecorder(filePath, new RecordListener() {
            @Override
            public void onRecordFinish() {
                DebugLog.log("jsmith", "onRecordFinish");
            }
            @Override
            public void onRecordAudioError() {
                DebugLog.log("jsmith", "onRecordAudioError");
                if (handler != null) handler.sendEmptyMessage(1);
            }

            @Override
            public void onRecordVideoError() {
                DebugLog.log("jsmith", "onRecordVideoError");
            }
        });
        // Set just before recording begins. Every tick works out elapsed and remaining time from
        // this value.
        startTime=System.currentTimeMillis();
        // Recordings started while Constants.mContext is the risk report screen go through the
        // encrypted recording call. That is why each duration probe checks the file with
        // FileCrypto.isEncryptedFile.
        if (Constants.mContext != null && Constants.mContext instanceof RiskReportActivity) {
            recordMp4File.resumeRecordingEncrypted(false);
        } else {
            recordMp4File.resumeRecording();
        }

        // A final copy of this run's recorder. Each tick, and the closing runnable, compare it
        // with recordMp4File, so a thread left over from an earlier recording does not touch a
        // newer one.
        final CameraRecorder recorder = recordMp4File;
        new Thread(){
            @Override
            public void run() {
                int i = 0;
                // One tick per second. The loop ends after recordDuration ticks, as soon as the
                // static CameraRecorder.recording flag is false, or once this recorder is no longer
                // the current one, whichever comes first. With a
                // negative duration it runs no ticks.
                while (i < recordDuration && CameraRecorder.recording && recordMp4File == recorder){
                    ((Activity)lay_record_audio.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the update once this recorder has been stopped or replaced,
                            // since a tick may already be queued when that happens.
                            if (recordMp4File != recorder) return;
                            long currentTime = System.currentTimeMillis();
                            // Remaining whole seconds, not elapsed ones. With a 60 s duration and
                            // 12500 ms elapsed, integer division gives 12, so the label shows
                            // "00:48".
                            int second = (int)(recordDuration - (currentTime-startTime)/1000);
                            int playSecond = 0;
                            // Time is up: the ripple stops, the file is finished and kept, and the
                            // state becomes finished, even if the loop itself has not yet counted
                            // all its ticks.
                            if(recordDuration - (currentTime-startTime)/1000<=0){
                                if(record_audio_anim != null){
                                    record_audio_anim.stopRippleAnimation();
                                }
                                tv_audio_time.setText("");
                                iv_select_audio.setVisibility(View.VISIBLE);
                                iv_delete_audio.setVisibility(View.VISIBLE);
                                iv_record_audio_cancel.setVisibility(View.GONE);
                                if(recordMp4File != null){
                                    audioRecordFilePath = recordMp4File.getOutputPath();
                                    recordMp4File.finishRecording();
                                    recordMp4File = null;
                                }
                                recordAudioFileState = 2;
                            }else{
                                playSecond = second;
                                // Send and delete appear only after two seconds of recording.
                                // Before that, only cancel can end the panel.
                                if(currentTime-startTime >= 2000) {
                                    if (iv_select_audio != null) {
                                        iv_select_audio.setVisibility(View.VISIBLE);
                                    }
                                    if (iv_delete_audio != null) {
                                        iv_delete_audio.setVisibility(View.VISIBLE);
                                    }
                                    iv_record_audio_cancel.setVisibility(View.GONE);
                                }
                                if(!isOnDeleteAudioView && !isOnSelectAudioView) {
                                    initTime(tv_audio_time, playSecond);
                                }
                            }
                        }
                    });
                    try {
                        // The loop counts sleeps rather than checking the clock, so its end can
                        // drift from startTime. The remaining-time check above covers that drift.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i++;
                }
                ((Activity)lay_record_audio.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Leaves if a different recorder is now current. It goes on when
                        // recordMp4File is null, which happens when another path already finished
                        // this recording, and then re-reads whatever audioRecordFilePath holds.
                        if (recordMp4File != null && recordMp4File != recorder) return;
                        if(record_audio_anim != null){
                            record_audio_anim.stopRippleAnimation();
                        }
                        // Marked finished before the length check. The check below returns it to 0
                        // when the file has no usable length, for example when the path is "".
                        recordAudioFileState = 2;
                        if(recordMp4File != null){
                            audioRecordFilePath = recordMp4File.getOutputPath();
                            recordMp4File.finishRecording();
                            recordMp4File = null;
                        }
                        int millisecond = 0;
                        File tempDecryptedFile = null;
                        android.media.MediaPlayer mp = null;
                        try {
                            File encryptedFile = new File(audioRecordFilePath);
                            boolean isEncrypted = FileCrypto.isEncryptedFile(encryptedFile);
                            mp = new android.media.MediaPlayer();
                            if (isEncrypted) {
                                tempDecryptedFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/.temp_audio_preview");
                                FileCrypto.decryptFile(encryptedFile, tempDecryptedFile);
                                mp.setDataSource(tempDecryptedFile.getAbsolutePath());
                                mp.prepare();
                            } else {
                                mp.setDataSource(audioRecordFilePath);
                                mp.prepare();
                            }
                            millisecond = Math.round((float) mp.getDuration() / 1000);
                        } catch (Exception e) {
                            millisecond = 0;
                        } finally {
                            if (mp != null) mp.release();
                            if (tempDecryptedFile != null) tempDecryptedFile.delete();
                        }
                        if(millisecond>0) {
                            iv_select_audio.setVisibility(View.VISIBLE);
                            iv_delete_audio.setVisibility(View.VISIBLE);
                            iv_record_audio_cancel.setVisibility(View.GONE);
                            if(!isOnDeleteAudioView && !isOnSelectAudioView) {
                                tv_audio_time.setText(millisecond + "'s");
                            }
                        }else{
                            iv_select_audio.setVisibility(View.GONE);
                            iv_delete_audio.setVisibility(View.GONE);
                            iv_record_audio_cancel.setVisibility(View.VISIBLE);
                            recordAudioFileState = 0;
                            audioRecordFilePath = "";
                            if(Constants.isArc){
                                tv_audio_time.setText(R.string.record_audio_str5);
                            }else{
                                tv_audio_time.setText(R.string.record_audio_str1);
                            }
                        }

                    }
                });
                super.run();
            }
        }.start();
    }
    //设置录音时间  秒
    int recordDuration = 60;
    public void setRecordAudioDuration(int duration){
        // Zero is ignored and the current value is kept, so setRecordAudioDuration(0) leaves a 60
        // s limit at 60.
        if(duration != 0){
            recordDuration = duration;
        }

    }

    /**
     * 麦克风错误提示对话框
     */
    MyMessageDialog audioErorDialog;
    /**
     * 反馈信息录制语音录像布局
     */
    public void showAudioRecord(File...storageDirs){
        recordAudioFileState = 0;
        isOnAduidoRecordStartView = false;
        isOnDeleteAudioView  = false;
        isOnSelectAudioView = false;
        audioRecordFilePath = "";
        iv_record_audio_cancel.setVisibility(View.VISIBLE);
        iv_select_audio.setVisibility(View.GONE);
        iv_delete_audio.setVisibility(View.GONE);
        if(Constants.isArc){
            tv_audio_time.setText(R.string.record_audio_str5);
        }else {
            tv_audio_time.setText(R.string.record_audio_str1);
        }
        // Cancel is always a plain click that abandons the recording, in both input modes.
        iv_record_audio_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioDeleteBtnClick();
            }
        });
        TranslateAnimation animation = AnimationUtil.moveToViewLocation();
        bottom_frame_lay.setVisibility(View.VISIBLE);
        bottom_frame_lay.setAnimation(animation);
        audio_record_lay.setVisibility(View.VISIBLE);
        if(lay_record_audio != null) {
            iv_audio_icon.setImageResource(R.mipmap.audio_record_start_icon);
            lay_record_audio.setVisibility(View.VISIBLE);
        }
        if(iv_select_audio != null){
            iv_select_audio.setImageResource(R.mipmap.audio_select_normal);
        }
        if(iv_delete_audio != null){
            iv_delete_audio.setImageResource(R.mipmap.audio_delete_normal);
        }

        // Tap mode: the first tap on the icon starts recording and a second tap stops it. Taps in
        // state 2 do nothing until send, delete or showAudioRecord resets the state.
        if(Constants.isArc){
            iv_audio_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (recordAudioFileState == 0) {
                        recordAudioFileState = 1;
                        recordAudio(groupId, storageDirs);
                    } else if (recordAudioFileState == 1) {
                        recordAudioFileState = 2;
                        audioStopRecord();
                    }
                }
            });
            iv_select_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    audioSendBtnClick();

                }
            });
            iv_delete_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    audioDeleteBtnClick();
                }
            });
        }else {
            // Press mode: one touch listener on the whole panel handles every gesture, checking
            // where the finger is on each event.
            audio_record_lay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false while the error dialog shows leaves the event unconsumed, so
                    // the rest of this gesture is not delivered here.
                    if(audioErorDialog != null && audioErorDialog.isShowing()){
                        return false;
                    }
                    // The three flags are recomputed on every down, move and up event from the
                    // event's x and y, so dragging between buttons updates them as the finger
                    // moves.
                    isOnDeleteAudioView = isInChangeImageZone(iv_delete_audio, (int) event.getX(), (int) event.getY());
                    isOnSelectAudioView = isInChangeImageZone(iv_select_audio, (int) event.getX(), (int) event.getY());
                    isOnAduidoRecordStartView = isInChangeImageZone(iv_audio_icon, (int) event.getX(), (int) event.getY());
                    Logger.log("jsmith", "isOnAduidoRecordStartView=" + isOnDeleteAudioView + " " + isOnSelectAudioView + " " + isOnAduidoRecordStartView);
                    // Checked in order: delete first, then send, then the start icon. The matching
                    // hint text and pressed image follow the finger.
                    if (isOnDeleteAudioView) {
                        if (iv_delete_audio != null) {
                            tv_audio_time.setText(R.string.record_audio_str3);
                            iv_delete_audio.setImageResource(R.mipmap.audio_delete_pressed);
                        }
                    } else if (isOnSelectAudioView) {
                        if (iv_select_audio != null) {
                            tv_audio_time.setText(R.string.record_audio_str2);
                            iv_select_audio.setImageResource(R.mipmap.audio_select_pressed);
                        }
                    } else if (isOnAduidoRecordStartView) {
                        // Touching the icon starts a recording only when idle. Moving over it
                        // again while recording or finished does nothing.
                        if (recordAudioFileState == 0) {
                            recordAudioFileState = 1;
                            recordAudio(groupId, storageDirs);
                        }
                    } else {
                        if (iv_select_audio != null && audio_record_lay != null && audio_record_lay.getVisibility() == View.VISIBLE) {
                            iv_select_audio.setImageResource(R.mipmap.audio_select_normal);
                        }
                        if (iv_delete_audio != null && audio_record_lay != null && audio_record_lay.getVisibility() == View.VISIBLE) {
                            iv_delete_audio.setImageResource(R.mipmap.audio_delete_normal);
                        }
                        // With the finger away from all buttons after a finished recording, the
                        // file is probed again on each such event, so the label shows its length
                        // and the button images return to normal.
                        if (audioRecordFilePath != null && !audioRecordFilePath.equals("") && recordAudioFileState == 2) {
                            int millisecond = 0;
                            File tempDecryptedFile = null;
                            android.media.MediaPlayer mp = null;
                            try {
                                File encryptedFile = new File(audioRecordFilePath);
                                boolean isEncrypted = FileCrypto.isEncryptedFile(encryptedFile);
                                mp = new android.media.MediaPlayer();
                                if (isEncrypted) {
                                    tempDecryptedFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/.temp_audio_preview");
                                    FileCrypto.decryptFile(encryptedFile, tempDecryptedFile);
                                    mp.setDataSource(tempDecryptedFile.getAbsolutePath());
                                    mp.prepare();
                                } else {
                                    mp.setDataSource(audioRecordFilePath);
                                    mp.prepare();
                                }
                                millisecond = Math.round((float) mp.getDuration() / 1000);
                            } catch (Exception e) {
                                millisecond = 0;
                            } finally {
                                if (mp != null) mp.release();
                                if (tempDecryptedFile != null) tempDecryptedFile.delete();
                            }
                            if (millisecond > 0) {
                                iv_select_audio.setVisibility(View.VISIBLE);
                                iv_delete_audio.setVisibility(View.VISIBLE);
                                iv_record_audio_cancel.setVisibility(View.GONE);
                                if(!isOnDeleteAudioView && !isOnSelectAudioView) {
                                    tv_audio_time.setText(millisecond + "'s");
                                }
                            } else {
                                recordAudioFileState = 0;
                                audioRecordFilePath = "";
                                iv_select_audio.setVisibility(View.GONE);
                                iv_delete_audio.setVisibility(View.GONE);
                                iv_record_audio_cancel.setVisibility(View.VISIBLE);
                                if (Constants.isArc) {
                                    tv_audio_time.setText(R.string.record_audio_str5);
                                } else {
                                    tv_audio_time.setText(R.string.record_audio_str1);
                                }
                            }
                        } else {
                            // Idle with no file: the start prompt is put back. A recording in
                            // progress keeps its countdown text.
                            if (recordAudioFileState == 0) {
                                if (Constants.isArc) {
                                    tv_audio_time.setText(R.string.record_audio_str5);
                                } else {
                                    tv_audio_time.setText(R.string.record_audio_str1);
                                }
                            }
                        }

                    }
                    // Release acts on the last flags: over delete it abandons, over send it sends,
                    // and anywhere else, including the start icon itself, it stops an ongoing
                    // recording. So press, hold and release records for the length of the hold.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (isOnDeleteAudioView) {
                            if (iv_delete_audio != null) {
                                //删除
                                audioDeleteBtnClick();
                            }
                        } else if (isOnSelectAudioView) {
                            if (iv_select_audio != null) {
                                //送出
                                audioSendBtnClick();
                            }
                        } else {
                            if (recordAudioFileState == 1) {
                                recordAudioFileState = 2;
                                audioStopRecord();
                            }
                        }
                    }
                    // Always consumes the event after the dialog check, so move and up events keep
                    // arriving for the gesture.
                    return true;
                }
            });
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that creates this object. That is normally the UI thread, where the recorder's error
     * callback needs to land.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                // Acts only while a recording is active. An error reported after stop, or with the
                // dialog already up, is dropped.
                if (recordAudioFileState == 1 && recordMp4File != null && CameraRecorder.recording) {
                    if (audioErorDialog == null || !audioErorDialog.isShowing()) {
                        // The recording is stopped and its length checked before the dialog
                        // appears, so the panel already shows send and delete or the start prompt
                        // when the user dismisses it.
                        recordAudioFileState = 2;
                        audioStopRecord();
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(mContext);
                        builder.setMessageRes(R.string.mic_error);
                        builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setTitleRes(R.string.mic_error_title);
                        builder.setNegativeHidden(true);
                        audioErorDialog = builder.buildAlertDialog();
                        audioErorDialog.show();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };
}
