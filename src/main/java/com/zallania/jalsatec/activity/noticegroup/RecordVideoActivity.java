/*
 * Runs a camera screen that records a short video, and in mixed mode also takes a photo, then
 * hands the resulting file path back to the calling activity as its result. onCreate reads the
 * intent extras, frees a legacy camera held by another screen, builds the views, the message
 * handler and the listeners, then binds CameraX preview and capture use cases. Starting a
 * recording writes to a fixed temporary file and launches timer threads that post countdown and
 * time-limit messages to the static messageHandler. CameraX's Finalize event then either discards
 * a too-short take or shows a thumbnail and encrypts or renames the temporary file to recordPath,
 * which the send controls return. isRecording, clickStartTime and pressDownTime are read by both
 * the UI thread and worker threads, and a new clickStartTime tells timer threads from an earlier
 * recording to exit.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.core.TorchState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.FallbackStrategy;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.MediaStoreOutputOptions;
import androidx.camera.video.Quality;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.common.util.concurrent.ListenableFuture;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.CircleProgressView;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.zxing.CameraConfig;
import app.file.FileCrypto;
import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Activity that is itself the click listener for the preview image, camera switch and send
 * controls; the other controls get their own anonymous listeners in initListener.
 */
public class RecordVideoActivity extends BaseAppCompatActivity implements
        OnClickListener {

    /**
     * Set from the "isTipFileRecord" extra in onCreate before initView runs; when true, initView
     * relabels the right button with the ok string.
     */
    boolean tipFileRecord = false;

    boolean unusedFlag = false;

    boolean previewReady = false;

    CameraConfig cameraConfig;

    /**
     * Final destination of the current video, chosen in startRecording; the send paths return it
     * as the "path" extra, and it stays empty until a recording has started.
     */
    String recordPath = "";

    /**
     * Read from the "groupid" long extra in initHandler, defaulting to 0, and used to build the
     * non-organization video and image folders; the organization branches instead read a "groupId"
     * string extra.
     */
    private long groupId;
    PreviewView previewView;
    /**
     * Obtained again on every bindCamera call; its get() blocks until the provider is ready.
     */
    ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Result of the last successful bindToLifecycle; null until binding succeeds, and the torch
     * and flash helpers do nothing while it is null.
     */
    Camera camera;
    /**
     * Built only in mixed mode (onlyRecordVideo false), which is also the only mode whose
     * short-tap path reaches takePhoto.
     */
    ImageCapture imageCapture;
    /**
     * Replaced on every bindCamera call with a new Recorder; startRecording prepares each
     * recording from whichever instance is current.
     */
    VideoCapture<Recorder> videoCapture;
    /**
     * Handle of the active or most recent recording; stopRecording calls stop on it, and it is not
     * cleared after the recording ends.
     */
    Recording recording;

    LinearLayout recordFinishedLayout;
    ImageView deleteButton;
    ImageView selectButton;
    RelativeLayout bottomRecordLayout;

    ImageView recordingIcon;
    ImageView recordBeforeIcon;

    /**
     * Progress is counted in milliseconds, with a maximum of durationLimit * 1000 set in
     * resetRecordView and startRecording.
     */
    CircleProgressView progressView;

    /**
     * Reset to 0 in startRecording and increased once per elapsed second by the timer thread; the
     * countdown on screen comes from message data, not from this field.
     */
    long recordSeconds = 0;
    /**
     * Torch state requested through the flash button; enableTorch2 sets it back to false when no
     * camera is bound.
     */
    boolean torchOn  = false;

    /**
     * Wall-clock milliseconds at which the progress thread began; the ring shows now minus this
     * value.
     */
    long progressStartTime = 0;

    /**
     * Set at the start of each recording and used as a generation marker: timer threads capture it
     * and exit once it changes, and the Finalize handler measures from it to discard takes under
     * one second.
     */
    long clickStartTime = 0;

    /**
     * Nonzero only while the elapsed time of the current recording has not been shown; the limit
     * handler and the Finalize handler show whole seconds since it and then reset it to 0, so the
     * label is written once and later countdown messages are ignored.
     */
    long recordStartTime = 0;

    TextView recordInfoText;


    /**
     * Together with cameraErrorShown, records which error dialog is up, so that a second error
     * (codes 4 and 5 in the handler) turns the open dialog's text into the combined
     * camera-and-microphone message instead of opening another dialog.
     */
    boolean micErrorShown = false;
    boolean cameraErrorShown = false;
    /**
     * Maximum recording length in seconds, overwritten in onCreate from the "videoDurationLimit"
     * extra (default 30); the timer runs one loop pass per second up to it.
     */
    int durationLimit = 30;
    /**
     * From the "isNeedEncryptFile" extra: when true the thumbnail is read from the temporary file
     * and the recording is encrypted into recordPath; when false the thumbnail is read from
     * recordPath and the temporary file is renamed there.
     */
    boolean encryptFile = true;

    /**
     * Replaced in initView by the "isOnlyRecordVideo" extra (default true). When false, a short
     * press takes a photo, a held press records, and bindCamera also binds an ImageCapture use
     * case, so initView must run before bindCamera.
     */
    boolean onlyRecordVideo = true;

    /**
     * Lens toggled by switchCamera; bindCamera switches to the front lens whenever Constants.isArc
     * is set, whatever this field holds.
     */
    int cameraFacing = CameraSelector.LENS_FACING_BACK;

    /**
     * The error dialog currently shown and its builder are kept so that a later error can update
     * the open dialog's message rather than stack a second one.
     */
    MyMessageDialog messageDialog;
    MyMessageDialog.Builder dialogBuilder;


    /**
     * Sets torchOn and turns the torch on through setTorch; with no bound camera the flag is put
     * back to false and nothing else happens.
     */
    private void enableTorch2() {
        torchOn = true;
        if (camera == null) {
            torchOn = false;
            return;
        }
        setTorch(true);
    }

    /**
     * torchOn is cleared first, so the flag reads off even when no camera is bound and the torch
     * cannot be reached.
     */
    private void disableTorch() {
        torchOn = false;
        if (camera == null) {
            return;
        }
        setTorch(false);
    }

    /**
     * Starts a counting thread, which in turn starts a progress thread that refreshes the ring
     * every 200 ms; the counting thread posts a countdown (code 2) each second and code 3 when
     * durationLimit seconds have passed. Both threads compare the clickStartTime snapshot on every
     * pass and stop as soon as recording ends or a newer recording changes it, so threads left
     * from an earlier recording cannot drive the current one.
     */
    public void startTimer() {
        // Snapshot that identifies the recording this timer belongs to.
        final long startedAt = clickStartTime;
        Thread thread = new Thread() {
            public void run() {
                // If recording already stopped before this thread got to run, there is nothing to
                // time.
                if (!isRecording) return;
                // Captured once so the countdown values stay consistent; the loop bound below
                // still reads the field.
                final int limit = durationLimit;
                progressStartTime = System.currentTimeMillis();
                Thread progressThread = new Thread() {
                    public void run() {
                        // Progress is the elapsed milliseconds since progressStartTime, on the
                        // same scale as the ring's maximum of durationLimit * 1000; the update is
                        // posted to the UI thread because views may only be touched there.
                        while (isRecording && clickStartTime == startedAt) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressView != null) {
                                        progressView.setProgress((int)(System.currentTimeMillis() - progressStartTime));
                                    }

                                }
                            });

                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        super.run();
                    }
                };
                progressThread.start();
                // One pass per second for durationLimit seconds. The check comes after the sleep,
                // so a stop is noticed up to a second late, but no message is sent for that last
                // second.
                for (int i = 0; i<durationLimit; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!isRecording || clickStartTime != startedAt) {
                        return;
                    }
                    recordSeconds++;
                    if (messageHandler != null) {
                        Message message =new Message();
                        message.what = 2;
                        Bundle taskBundle = new Bundle();
                        // Posts the seconds left at the start of this second: with a limit of 30
                        // the first pass (i = 0) shows 00:30 and the last (i = 29) shows 00:01,
                        // then code 3 follows.
                        taskBundle.putInt("time", limit - i);
                        message.setData(taskBundle);
                        messageHandler.sendMessage(message);
                    }

                }
                // Reached only when every second passed while still recording under the same
                // clickStartTime; code 3 makes the handler stop at the limit and offer to send.
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(3);
                }
                super.run();
            }
        };
        thread.start();
    }
    /**
     * Asks CameraX to switch the torch only when a camera is bound and reports a flash unit;
     * otherwise the request is ignored without error.
     */
    public void setTorch(boolean enable) {
        if (camera!=null) {
            if (hasFlash()) {
                camera.getCameraControl().enableTorch(enable);
            }

        }
    }
    /**
     * False when no camera is bound, so callers hide the flash button until binding has succeeded.
     */
    public boolean hasFlash() {
        boolean flash = false;
        if (camera != null) {
            flash = camera.getCameraInfo().hasFlashUnit();
        }
        return flash;
    }

    /**
     * Formats a count of seconds as two-digit fields. Under 10 it shows 00:0s (7 gives 00:07),
     * from 10 to 58 it shows 00:ss (42 gives 00:42), and from 59 up to 3599 it splits into minutes
     * and seconds (125 gives 02:05). Counts of 3600 or more match no branch and leave the text
     * unchanged.
     */
    public void showRecordTime(TextView textView, long recordSeconds) {
        Logger.log("initTime", "recordSeconds="+recordSeconds);
        if (recordSeconds < 10) {
            textView.setText("00:"+"0"+recordSeconds);
        } else if (recordSeconds < 59) {
            textView.setText("00:"+recordSeconds);
        } else if (recordSeconds < 60*60) {
            // Worked: 125 seconds gives floor(125 / 60) = 2 minutes and 125 % 60 = 5 seconds.
            int minutes = (int)Math.floor(((double)recordSeconds)/60.0);
            int seconds = (int)(((double)recordSeconds)%60.0);

            String secondTxt = "";
            // Pads single digits with a leading zero, so 5 becomes 05.
            if (seconds < 10) {
                secondTxt = "0" + seconds;
            } else if (seconds <= 59) {
                secondTxt =  "" + seconds;
            }

            String minutesTxt = "";
            if (minutes < 10) {
                minutesTxt ="0" + minutes;
            } else if (minutes <= 59) {
                minutesTxt = "" + minutes;
            }
            if (minutes <= 59) {
                textView.setText(minutesTxt+":"+secondTxt);
            } else {
                int hours = (int)Math.floor(((double)minutes)/60.0);
                int remainMinutes = (int)(((double)minutes)%60.0);
                String hoursTxt = "";
                if (hours < 10) {
                    hoursTxt = "0" + hours;
                } else {
                    hoursTxt = "" + hours;
                }

                if (remainMinutes < 10) {
                    minutesTxt = "0" + remainMinutes;
                } else if (remainMinutes <= 59) {
                    minutesTxt = "" + remainMinutes;
                }
                textView.setText(hoursTxt + ":"+minutesTxt + ":"+secondTxt);
            }

        }
    }

    /**
     * Wires the record control, flash, camera switch, preview, send, left, delete and confirm
     * buttons. The record control uses a tap toggle when Constants.isArc is set and a
     * press-and-hold touch listener otherwise; both end in startRecording and stopRecording, and
     * in mixed mode a short tap calls takePhoto instead. Must run after initView, since every view
     * it dereferences is looked up there.
     */
    public void initListener() {
        if (Constants.isArc) {
            recordVideoLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Each tap toggles on isRecording: the first starts a recording, the next
                    // stops it.
                    if (!isRecording) {
                        pressDownTime = System.currentTimeMillis();
                        startRecording();
                    } else {
                        stopRecording();

                    }
                }
            });
        } else {
            recordVideoLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {

                    // Release ends the gesture. In video-only mode it always goes to
                    // stopRecording, which does nothing if no recording has ever been created.
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        if (onlyRecordVideo) {
                            stopRecording();
                        } else {
                            // a short tap takes a photo instead of recording
                            if (pressDownTime != 0 && System.currentTimeMillis() - pressDownTime < 500) {
                                // Zeroing pressDownTime is what cancels the pending 500 ms hold
                                // check started on press, so no recording begins after a photo
                                // tap.
                                pressDownTime = 0;
                                isTakePic = true;
                                Logger.log("lu", "ACTION_UP isTakePic=" + isTakePic);
                                takePhoto();
                                return true;
                            }

                            stopRecording();
                        }

                    } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        // The press time is shared with the worker below and the release branch; a
                        // release within 500 ms zeroes it and so cancels the delayed start.
                        pressDownTime = System.currentTimeMillis();
                        isTakePic = false;
                        if (onlyRecordVideo) {
                            startRecording();
                        } else {
                            // start recording only if the press is still held after about 500 ms
                            LoginActivity.threadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Ten 50 ms sleeps make up the 500 ms hold threshold that
                                    // matches the short-tap limit on release; the loop ends early
                                    // once a release has zeroed pressDownTime.
                                    for (int i = 0; i < 10; i++) {
                                        try {
                                            Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        if (pressDownTime == 0) {
                                            break;
                                        }
                                    }

                                    // Still held after 500 ms: code 7 has the handler start
                                    // recording on the UI thread, since startRecording changes
                                    // views.
                                    if (pressDownTime != 0) {
                                        if (messageHandler != null) {
                                            messageHandler.sendEmptyMessage(7);
                                        }

                                    }

                                }
                            });
                        }
                    }
                    // Every event is consumed, so the layout does no click handling of its own.
                    return true;
                }
            });
        }

        flashButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Flash toggle; the icon follows the requested state and the torch itself is set
                // through enableTorch2 or disableTorch.
                if (!torchOn) {
                    torchOn = true;
                    enableTorch2();
                    flashButton.setImageResource(R.mipmap.flash_state_open_icon);
                } else {
                    torchOn = false;
                    disableTorch();
                    flashButton.setImageResource(R.mipmap.flash_state_close_icon);
                }

            }
        });

        switchCameraButton.setOnClickListener(this);

        previewImage.setOnClickListener(this);

        rightButton.setOnClickListener(this);
        // The left button serves as both retake and cancel: when its text is the retake string a
        // result is on screen, so it returns to the live preview; otherwise it leaves through
        // onBackPressed with a cancelled result.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String takePic = getString(R.string.activity_take_picture_str2);
                if (takePic != null && leftButton.getText().toString().equals(takePic)) {
                    leftButton.setText(R.string.cancel);
                    resetRecordView();
                } else {
                    onBackPressed();
                }
            }
        });


        // Discards the shown result and brings back the recording controls; nothing here deletes
        // the file already written at recordPath or resultPath.
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                leftButton.setText(R.string.cancel);
                resetRecordView();
                recordFinishedLayout.setVisibility(View.GONE);
                bottomRecordLayout.setVisibility(View.VISIBLE);
            }
        });
        // Confirms the result. A photo goes through finishWithResult, which may move the file; a
        // video returns recordPath both as a direct "path" extra and inside a "bundle" extra.
        // Nulling messageHandler first makes the timer threads skip their posts while the activity
        // finishes.
        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTakePic) {
                    finishWithResult();
                } else {
                    Intent data = new Intent();
                    data.putExtra("path", recordPath);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", recordPath);
                    Logger.log("lujingang", "recordPath="+recordPath);
                    data.putExtra("bundle", bundle);
                    setResult(RESULT_OK, data);
                    messageHandler = null;
                    ChatActivity.checkInPending = false;
                    finish();
                }

            }
        });

    }

    ImageView flashButton;
    TextView timeText;

    RelativeLayout recordVideoLayout;

    ImageView videoIcon;

    TextView leftButton;
    TextView rightButton;

    ImageView switchCameraButton;

    ImageView previewImage;

    /**
     * Returns the screen to its ready-to-record state: torch off, live preview instead of a still,
     * flash button only when the bound camera has a flash, timer hidden and zeroed, and the
     * progress ring reset with a maximum of durationLimit * 1000 ms. Used after a discard, a
     * too-short or failed recording, and a missing audio permission. On Arc devices the switch and
     * flash buttons end up invisible rather than gone, so the layout keeps their space.
     */
    public void resetRecordView() {
        disableTorch();
        flashButton.setImageResource(R.mipmap.flash_state_close_icon);

        previewReady = true;

        previewImage.setVisibility(View.GONE);
        previewView.setVisibility(View.VISIBLE);
        if (hasFlash()) {
            flashButton.setVisibility(View.VISIBLE);
        } else {
            flashButton.setVisibility(View.GONE);
        }
        recordVideoLayout.setVisibility(View.VISIBLE);
        videoIcon.setVisibility(View.GONE);

        timeText.setText("00:00");
        timeText.setVisibility(View.GONE);

        rightButton.setVisibility(View.GONE);

        recordingIcon.setVisibility(View.GONE);

        recordBeforeIcon.setVisibility(View.VISIBLE);

        progressView.setVisibility(View.GONE);
        progressView.setProgress(0);
        progressView.setMaxProgress(durationLimit * 1000);

        switchCameraButton.setVisibility(View.VISIBLE);
        recordInfoText.setVisibility(View.VISIBLE);

        if (Constants.isArc) {
            switchCameraButton.setVisibility(View.INVISIBLE);
            flashButton.setVisibility(View.INVISIBLE);
        }



    }

    /**
     * Looks up every view this activity uses and sets the first labels and visibility. It also
     * reads the "isOnlyRecordVideo" extra into onlyRecordVideo, which bindCamera depends on.
     */
    public void initView() {

        previewView = findViewById(R.id.previewView);

        recordFinishedLayout = (LinearLayout) findViewById(R.id.record_finished_lay);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        selectButton = (ImageView) findViewById(R.id.iv_select);

        bottomRecordLayout = findViewById(R.id.bottom_record_lay);

        previewReady = true;


        recordingIcon = (ImageView) findViewById(R.id.iv_recording);
        progressView = (CircleProgressView) findViewById(R.id.process_view);

        recordBeforeIcon = (ImageView) findViewById(R.id.iv_record_before);

        recordInfoText = (TextView) findViewById(R.id.tv_record_info);

        // The hint depends on mode: video-only has one string for Arc devices, which use a tap
        // toggle, and another for press-and-hold; mixed photo and video uses a third.
        onlyRecordVideo = getIntent().getBooleanExtra("isOnlyRecordVideo", true);
        if (onlyRecordVideo) {
            if (Constants.isArc) {
                recordInfoText.setText(R.string.record_audio_str5);
            } else {
                recordInfoText.setText(R.string.record_audio_str1);
            }
        } else {
            recordInfoText.setText(R.string.record_audio_str4);
        }

        recordVideoLayout = (RelativeLayout) findViewById(R.id.record_video_lay);

        leftButton = (TextView) findViewById(R.id.tv_left);
        rightButton = (TextView) findViewById(R.id.tv_right);

        videoIcon = (ImageView) findViewById(R.id.iv_video_icon);
        switchCameraButton = (ImageView) findViewById(R.id.iv_switch);
        switchCameraButton.setVisibility(View.VISIBLE);
        previewImage = (ImageView) findViewById(R.id.iv_preview);
        if (tipFileRecord) {
            rightButton.setText(R.string.ok);
        }
        rightButton.setVisibility(View.GONE);

        timeText = (TextView) findViewById(R.id.tv_time);
        timeText.setVisibility(View.GONE);

        flashButton = (ImageView) findViewById(R.id.iv_switch_flash);
        flashButton.setVisibility(View.VISIBLE);

        // With Constants.isArc the camera is fixed to the front lens, so neither the switch nor
        // the flash control is offered.
        if (Constants.isArc) {
            switchCameraButton.setVisibility(View.INVISIBLE);
            flashButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the group id and installs the static messageHandler. It is created on the UI thread
     * during onCreate, so its messages run there. Codes: 1 shows the record control, 2 updates the
     * countdown, 3 handles reaching the time limit, 4 and 5 show camera and microphone error
     * dialogs, 6 stops and shows the send controls, and 7 starts a held recording.
     */
    public void initHandler() {
        groupId = getIntent().getLongExtra("groupid", 0);
        messageHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (recordVideoLayout !=null ) {
                        recordVideoLayout.setVisibility(View.VISIBLE);
                    }

                } else if (msg.what == 2) {
                    // Countdown messages are ignored once recordStartTime has been reset to 0
                    // after the elapsed time was shown.
                    if (recordStartTime > 0) {
                        int time = msg.getData().getInt("time");
                        showRecordTime(timeText, time);
                    }

                } else if (msg.what == 3) {
                    // Acts only if Constants.mContext, which onCreate and onResume set, still
                    // points at this activity; otherwise the limit message is dropped.
                    if (Constants.mContext == null || !( Constants.mContext instanceof RecordVideoActivity )) {
                        //当前不在录视频界面
                        return;
                    }
                    // The limit was reached while still recording: stop, switch to the result
                    // controls, show the elapsed time and a thumbnail, then ask whether to send.
                    if (isRecording) {
                        recordFinishedLayout.setVisibility(View.VISIBLE);
                        bottomRecordLayout.setVisibility(View.GONE);
                        stopRecording();
                        recordVideoLayout.setVisibility(View.GONE);
                        videoIcon.setVisibility(View.VISIBLE);

                        rightButton.setVisibility(View.VISIBLE);
                        leftButton.setVisibility(View.VISIBLE);
                        if (timeText != null) {
                            timeText.setText("00:00");
                        }
                        Logger.log("lujingang", "startRecordTime="+recordStartTime);
                        if (recordStartTime > 0) {
                            // The cast applies before the division, so the millisecond difference
                            // is truncated to int and then divided: 30 450 ms gives 30.
                            int lastTime =(int)(System.currentTimeMillis() - recordStartTime) / 1000;
                            timeText.setText(lastTime + "'s");
                            recordStartTime = 0;
                            Logger.log("lujingang", "showPreview lastTime="+lastTime);
                        }
                        // The thumbnail comes from the temporary file when encrypting, since that
                        // holds the plain recording. If no frame can be read, bmp is null or the
                        // exception is logged, and the live preview stays visible.
                        MediaMetadataRetriever retriever = null;
                        try {
                            retriever = new MediaMetadataRetriever();
                            if (encryptFile) {
                                retriever.setDataSource(tempRecordPath);
                            } else {
                                retriever.setDataSource(recordPath);
                            }
                            Bitmap bmp = retriever.getFrameAtTime();
                            if (bmp != null) {
                                previewView.setVisibility(View.GONE);
                                previewImage.setVisibility(View.VISIBLE);
                                previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                previewImage.setAdjustViewBounds(true);
                                previewImage.setImageBitmap(bmp);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (retriever != null) {
                                try {
                                    retriever.release();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Send returns recordPath with RESULT_OK and finishes; cancel only closes
                        // the dialog and leaves the result controls on screen.
                        MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(RecordVideoActivity.this);
                        customBuilder.setTitleRes(R.string.dialog_title);
                        customBuilder.setMessageRes(R.string.RecordVideoActivity_str1);
                        customBuilder.setNegativeButtonRes(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        customBuilder.setPositiveButtonRes(R.string.Send,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent data = new Intent();
                                        data.putExtra("path", recordPath);
                                        setResult(RESULT_OK, data);
                                        messageHandler = null;
                                        ChatActivity.checkInPending = false;
                                        finish();
                                    }
                                });

                        MyMessageDialog customDialog = customBuilder.buildAlertDialog();
                        customDialog.show();

                    }

                } else if (msg.what == 4) {
                    // Camera error. If the microphone error dialog is already open its text
                    // becomes the combined message; if any other dialog is open nothing happens;
                    // otherwise a non-cancelable camera error dialog appears whose OK leaves
                    // through onBackPressed with a cancelled result.
                    if (isFinishing()){
                        return ;
                    }
                    if (micErrorShown && messageDialog != null && messageDialog.isShowing() && dialogBuilder != null) {
                        dialogBuilder.updateMessageString(RecordVideoActivity.this.getString(R.string.camera_and_mic_error));
                    } else if (messageDialog != null && messageDialog.isShowing()) {
                        return;
                    }else {
                        cameraErrorShown = true;
                        dialogBuilder = new MyMessageDialog.Builder(RecordVideoActivity.this);
                        dialogBuilder.setMessageRes(R.string.camera_error);
                        dialogBuilder.setPositiveButtonRes(
                                R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        cameraErrorShown = false;
                                        onBackPressed();
                                    }
                                });
                        dialogBuilder.setTitleRes(R.string.camera_error_title);
                        dialogBuilder.setNegativeHidden(true);
                        messageDialog = dialogBuilder.buildAlertDialog();
                        messageDialog.setCancelable(false);
                        messageDialog.show();
                    }
                } else if (msg.what == 5) {
                    // Microphone error, the mirror of code 4: it upgrades an open camera error
                    // dialog to the combined message, does nothing if another dialog is open, and
                    // otherwise shows a non-cancelable dialog whose OK leaves the screen.
                    if (isFinishing()){
                        return ;
                    }
                    if (cameraErrorShown && messageDialog != null && messageDialog.isShowing() && dialogBuilder != null) {
                        dialogBuilder.updateMessageString(RecordVideoActivity.this.getString(R.string.camera_and_mic_error));
                    } else if (messageDialog != null && messageDialog.isShowing()) {
                        return;
                    }else {
                        micErrorShown = true;
                        dialogBuilder = new MyMessageDialog.Builder(RecordVideoActivity.this);
                        dialogBuilder.setMessageRes(R.string.mic_error);
                        dialogBuilder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        micErrorShown = false;
                                        onBackPressed();
                                    }
                                });
                        dialogBuilder.setTitleRes(R.string.mic_error_title);
                        dialogBuilder.setNegativeHidden(true);
                        messageDialog = dialogBuilder.buildAlertDialog();
                        messageDialog.setCancelable(false);
                        messageDialog.show();
                    }

                } else if (msg.what == 6) {

                    // Stops any running recording and shows the send controls, without the
                    // thumbnail or send dialog that code 3 adds.
                    if (isRecording) {
                        stopRecording();

                    }
                    recordVideoLayout.setVisibility(View.GONE);
                    videoIcon.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);


                } else if (msg.what == 7) {
                    // pressDownTime is cleared before starting, so the later release does not
                    // count as a short tap and goes to stopRecording instead of taking a photo.
                    pressDownTime = 0;
                    startRecording();
                }
                super.handleMessage(msg);
            }
        };

    }


    /**
     * Reads the current value of CameraX's torch state; returns false when no camera is bound.
     */
    public boolean isTorchOn() {
        if (camera != null) {
            return camera.getCameraInfo().getTorchState().getValue() == TorchState.ON;
        }
        return false;
    }


    /**
     * Every exit without a result ends here: the static handler is cleared so later timer posts
     * are skipped, and the caller gets RESULT_CANCELED with an empty "path" extra. super is not
     * called, so finish is the only navigation step.
     */
    @Override
    public void onBackPressed() {
        ChatActivity.checkInPending = false;
        messageHandler = null;
        Intent intent = new Intent();
        intent.putExtra("path", "");
        this.setResult(RESULT_CANCELED, intent);
        this.finish();
        return;
    }

    /**
     * Handles the controls registered with this activity: tapping the still opens
     * VideoPlayerActivity with recordPath for a video and is ignored for a photo, the switch
     * button rebinds to the other lens and refreshes flash visibility, and the right button
     * returns the result the same way the confirm button does.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_preview:
                if (isTakePic) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("path", recordPath);
                Logger.log("lujingang", "iv_preview click path="+recordPath);
                intent.setClass(this, VideoPlayerActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_switch:
                // switchCamera rebinds before returning, since bindCamera blocks on the provider,
                // so hasFlash below already reads the newly bound camera.
                switchCamera();
                if (hasFlash()) {
                    flashButton.setVisibility(View.VISIBLE);
                } else {
                    flashButton.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_right:
                Logger.log("lu", "send isTakePic="+isTakePic);
                if (isTakePic) {
                    finishWithResult();
                } else {
                    Intent intent2 = new Intent();
                    intent2.putExtra("path", recordPath);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", recordPath);
                    Logger.log("lujingang", "recordPath="+recordPath);
                    intent2.putExtra("bundle", bundle);
                    setResult(RESULT_OK, intent2);
                    messageHandler = null;
                    ChatActivity.checkInPending = false;
                    finish();
                }
                break;
            case R.id.img_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * The order matters: extras are read first, the legacy camera is released, then initView sets
     * onlyRecordVideo, initHandler installs the handler, initListener wires the views that
     * initView found, and bindCamera needs both the preview view and the mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity shows, so a screen timeout cannot stop the
        // activity, which would end the recording in onStop.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_record_video);
        // Marks this activity as the current screen; code 3 in the handler checks this before
        // acting.
        Constants.mContext = this;

        durationLimit = getIntent().getIntExtra("videoDurationLimit", 30);

        encryptFile =  getIntent().getBooleanExtra("isNeedEncryptFile", true);

        tipFileRecord =  getIntent().getBooleanExtra("isTipFileRecord", false);

        // Any android.hardware.Camera left open in BusinessMainActivity is released, with flash
        // off, before CameraX binds, so the device is not held by two clients. If setting the
        // parameters fails, the camera is still released.
        try {
            // If setting the flash parameters throws, the catch branch still releases the camera
            // through BusinessMainActivity.releaseCamera.
            android.hardware.Camera camera = BusinessMainActivity.camera;

            if (camera != null) {
                android.hardware.Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.release();
                BusinessMainActivity.camera = null;
                BusinessMainActivity.isFlashOn = false;
            }
        } catch (Exception e) {
            BusinessMainActivity.releaseCamera();
        }




        initView();
        initHandler();
        initListener();
        bindCamera(cameraFacing, previewView);
    }

    /**
     * Deletes a leftover temporary preview file in the account folder before teardown; any failure
     * is only logged.
     */
    @Override
    protected void onDestroy() {
        try {
            String existPath = Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/.temp_preview";
            File existFile = new File(existPath);
            if (existFile.exists()) {
                existFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Sets the shared Constants.isStop flag, which onResume clears again.
     */
    @Override
    protected void onPause() {
        Constants.isStop = true;
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Registers this activity as current again and clears the stop flag; if Constants.isActive is
     * false the activity finishes at once. When NoticeSender's handler exists, the background
     * unread count is reset and code 5 is posted to it.
     */
    @Override
    protected void onResume() {
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();
        if (!Constants.isActive) {
            finish();
        }
        if (NoticeSender.handler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.handler.sendMessage(msg);
        }
    }

    /**
     * Leaving the screen ends an active recording. isRecording is cleared first, which also makes
     * the timer threads exit at their next check.
     */
    @Override
    protected void onStop() {
        if (isRecording) {
            isRecording = false;
            stopRecording();
        }
        super.onStop();
    }

    /**
     * Static so that worker threads can post to it; every path that finishes with a result or
     * cancel sets it to null, and the timer threads check for null before posting.
     */
    public static Handler messageHandler;
    /**
     * Time of the last press in milliseconds, or 0 once a short tap or a delayed start has
     * consumed it; 0 cancels the pending hold check.
     */
    long pressDownTime = 0;
    /**
     * True from startRecording until a stop, a Finalize event or a start failure; the timer
     * threads read it from their own threads, and the Arc tap toggle branches on it.
     */
    boolean isRecording = false;


    /**
     * Fixed temporary file in the account folder that CameraX writes each recording to; it is
     * deleted before each start and afterwards encrypted or renamed to recordPath. The path is
     * built when the activity object is created, from the account held in Constants at that
     * moment.
     */
    String tempRecordPath = Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/.temp_record";

    /**
     * Fixed temporary file each photo is captured to before it is encrypted into resultPath.
     */
    String tempPicPath = Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/.temp_pic_preview.png";

    /**
     * Returns the photo at resultPath with "file_type" 1. For organization groups ("isOrgGroup")
     * the file is first moved into the organization notice record folder, into a subfolder named
     * by the "groupId" extra when present, under a name built from the current milliseconds; an
     * exception there is swallowed and leaves resultPath unchanged.
     */
    public void finishWithResult() {
        messageHandler = null;
        // Disabling the send button keeps a second tap from running this again while the activity
        // finishes.
        rightButton.setEnabled(false);

        if (getIntent().getBooleanExtra("isOrgGroup", false)) {



            try {
                File encryptJpeg = new File(resultPath);

                // This local string from the "groupId" extra hides the long groupId field.
                String groupId = getIntent().getStringExtra("groupId");

                String orgFilePath;

                if (groupId != null) {
                    File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record" + "/" + groupId);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    orgFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record" + "/" + groupId + "/" + System.currentTimeMillis() + ".jpg";
                } else {
                    File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    orgFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record" + "/encrypt_" + System.currentTimeMillis() + ".jpg";
                }

                File orgFile = new File(orgFilePath);

                encryptJpeg.renameTo(orgFile);

                // resultPath now names the organization file, so the caller receives the moved
                // location.
                resultPath = orgFilePath;


            } catch (Exception e) {
            }
        }


        Intent intent = new Intent();
        intent.putExtra("path", resultPath);
        intent.putExtra("file_type", 1);
        setResult(RESULT_OK, intent);
        ChatActivity.checkInPending = false;
        finish();


    }

    /**
     * Set in takePhoto once the photo has been encrypted, and possibly replaced by
     * finishWithResult after moving the file.
     */
    String resultPath = "";

    /**
     * Builds a Recorder that prefers SD quality, falling back to the closest lower quality or else
     * the closest higher one, wraps it in VideoCapture, and binds it with a preview, plus
     * ImageCapture in mixed mode, to this activity's lifecycle. Each call replaces videoCapture.
     * The cameraFacing parameter hides the field, and any failure, such as a missing lens, is only
     * logged and leaves camera with its previous value.
     */
    public void bindCamera(int cameraFacing, PreviewView previewView) {

        Logger.log("RecordVideoActivity", "test1");
        List<Quality> specQuality = new ArrayList<>();
        specQuality.add(Quality.SD);
        QualitySelector qualitySelector =
                QualitySelector.fromOrderedList(specQuality,
                        FallbackStrategy.lowerQualityOrHigherThan(Quality.SD));
        try {
            Logger.log("RecordVideoActivity", "qualitySelector="+qualitySelector);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Recorder recorder = new Recorder.Builder()
                .setExecutor(Executors.newSingleThreadExecutor())
                .setQualitySelector(qualitySelector)
                .build();

        Logger.log("RecordVideoActivity", "test3");

        videoCapture = VideoCapture.withOutput(recorder);
        Logger.log("RecordVideoActivity", "test4");

        try {
            Preview preview = null;
            // Arc devices use a 90-degree target rotation for the preview, other devices the
            // natural 0.
            if (Constants.isArc) {
                preview =  new Preview.Builder()
                        .setTargetRotation(Surface.ROTATION_90)
                        .build();
            } else {
                preview =  new Preview.Builder()
                        .setTargetRotation(Surface.ROTATION_0)
                        .build();
            }

            Logger.log("RecordVideoActivity", "test5");

            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            Logger.log("RecordVideoActivity", "test6");

            cameraProviderFuture = ProcessCameraProvider.getInstance(this);


            CameraSelector cameraSelector = null;
            if (Constants.isArc) {
                cameraFacing = CameraSelector.LENS_FACING_FRONT;
            }
            if (cameraFacing == CameraSelector.LENS_FACING_FRONT) {
                cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
            } else {
                cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
            }
            // On a rebind, as after switchCamera, the earlier use cases are unbound first so they
            // are not kept bound next to the new ones; on the first bind camera is null and this
            // is skipped.
            if (camera != null) {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                cameraProvider.unbindAll();
            }

            // get() blocks the UI thread until the provider is available.
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            // The preview and video capture are bound, plus photo capture in mixed mode, and
            // camera is replaced by this binding.
            if (onlyRecordVideo) {
                camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, videoCapture);
            } else {
                imageCapture = new ImageCapture.Builder().build();
                camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, videoCapture, imageCapture);
            }

        } catch (Exception e) {
            Logger.log("RecordVideoActivity", "bindToLifecycle error="+e.toString());
        }
    }

    /**
     * Chooses the final recordPath, records with audio into the temporary file, and handles
     * CameraX's Finalize event: a take under one second is discarded, otherwise a thumbnail is
     * shown and the file is encrypted or moved to recordPath. Without the audio permission it
     * resets to the ready state without recording. The UI changes and startTimer at the end run
     * only when starting did not throw.
     */
    public void startRecording() {
        // The new clickStartTime makes any timer threads left from an earlier recording exit.
        clickStartTime = System.currentTimeMillis();
        recordSeconds = 0;

        switchCameraButton.setVisibility(View.INVISIBLE);
        flashButton.setVisibility(View.INVISIBLE);

        isRecording = true;
        recordStartTime = System.currentTimeMillis();
        timeText.setVisibility(View.VISIBLE);
        // Organization groups store the video in the organization notice record folder for the
        // "groupId" string extra, named from BusinessLoginActivity.lastTime followed by a 17-digit
        // timestamp from the pattern yyyyMMddHHmmssSSS.
        if (getIntent().getBooleanExtra("isOrgGroup", false)) {
            String   groupId = getIntent().getStringExtra("groupId");
            Date curDate = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String timestamp = formatter.format(curDate);
            File file = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account + "/organization/" + Constants.account + "/notice/record/"+ groupId);
            if (!file.exists()) {
                file.mkdirs();
            }
            recordPath = Constants.getSDPath()+"/JalsaTec/"+Constants.account + "/organization/" + Constants.account + "/notice/record/"+ groupId + "/encrypt_" + BusinessLoginActivity.lastTime+ timestamp + ".mp4";


        } else {
            Date curDate = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String timestamp = formatter.format(curDate);
            // Other chats use the notice folder for groupId; a non-empty "file_dir" extra replaces
            // that destination, though the default folder is still created.
            File file = new File(FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/notice/"+groupId + "/recordVideo");
            if (!file.exists()) {
                file.mkdirs();
            }

            String file_dir = getIntent().getStringExtra("file_dir");

            if (file_dir != null && !file_dir.equals("")) {
                File file2 = new File(file_dir);
                if (!file2.exists()) {
                    file2.mkdirs();
                }
                recordPath = file_dir+"/encrypt_" + timestamp +".mp4";
            } else {
                recordPath = FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/notice/"+groupId + "/recordVideo/encrypt_" + timestamp +".mp4";
            }


        }

        // Every recording goes to the same temporary file, deleted first so no earlier data
        // remains, and its parent folder is created if missing.
        File recordFile = new File(tempRecordPath);

        recordFile.delete(); //防止之前有录制的文件

        File recordFolder = recordFile.getParentFile();
        if (!recordFolder.exists()) {
            recordFolder.mkdirs();
        }

        // withAudioEnabled below needs RECORD_AUDIO, so without it the view resets and no
        // recording starts.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            isRecording = false;
            resetRecordView();
            return;
        }

        FileOutputOptions fileOutputOptions = new FileOutputOptions.Builder(recordFile).build();
        try {

            String name = "CameraX-recording-" +
                    System.currentTimeMillis() + ".mp4";
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);


            // built but not used; the recording goes to the temporary file
            MediaStoreOutputOptions mediaStoreOutputOptions = new MediaStoreOutputOptions.Builder(getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI).setContentValues(contentValues).build();


            // Events are delivered on the main executor, so this callback can change views
            // directly.
            recording = videoCapture.getOutput().
                    prepareRecording(this, fileOutputOptions)
                    .withAudioEnabled()
                    .start(ContextCompat.getMainExecutor(this), new Consumer<VideoRecordEvent>() {
                        @Override
                        public void accept(VideoRecordEvent videoRecordEvent) {
                            if (videoRecordEvent instanceof VideoRecordEvent.Start) {
                                Logger.log("lu", "VideoRecordEvent Start");
                            } else if (videoRecordEvent instanceof VideoRecordEvent.Pause) {
                                Logger.log("lu", "VideoRecordEvent Pause");
                            } else if (videoRecordEvent instanceof VideoRecordEvent.Resume) {
                                Logger.log("lu", "VideoRecordEvent Resume");
                            } else if (videoRecordEvent instanceof VideoRecordEvent.Finalize) {
                                Logger.log("lu", "VideoRecordEvent Finalize file len="+recordFile.length());
                                int error = ((VideoRecordEvent.Finalize) videoRecordEvent).getError();
                                // Success. A take that ends less than one second after it started
                                // is discarded: the screen resets and the temporary file is
                                // neither shown nor moved.
                                if (error == VideoRecordEvent.Finalize.ERROR_NONE) {
                                    isRecording = false;
                                    long startTime = System.currentTimeMillis();
                                    if (startTime - clickStartTime < 1000) {
                                        leftButton.setText(R.string.cancel);
                                        leftButton.setVisibility(View.VISIBLE);
                                        resetRecordView();
                                        recordFinishedLayout.setVisibility(View.GONE);
                                        bottomRecordLayout.setVisibility(View.VISIBLE);
                                        return;
                                    }

                                    Logger.log("lujingang", "startRecordTime=" + recordStartTime);
                                    MediaMetadataRetriever retriever = null;

                                    // Shows the elapsed whole seconds once, for example 12's after
                                    // 12 400 ms, then clears recordStartTime so the timer's
                                    // countdown messages stop changing the label.
                                    if (recordStartTime > 0) {
                                        int lastTime = (int) (System.currentTimeMillis() - recordStartTime) / 1000;
                                        timeText.setText(lastTime + "'s");
                                        recordStartTime = 0;
                                        Logger.log("lujingang", "showPreview lastTime=" + lastTime);
                                    }

                                    try {
                                        retriever = new MediaMetadataRetriever();
                                        // The thumbnail is read before the file is encrypted or
                                        // moved, while the plain recording is still at
                                        // tempRecordPath.
                                        if (encryptFile) {
                                            retriever.setDataSource(tempRecordPath);
                                        } else {
                                            retriever.setDataSource(recordPath);
                                        }

                                        Bitmap bmp = retriever.getFrameAtTime();
                                        if (bmp != null) {
                                            previewView.setVisibility(View.GONE);
                                            previewImage.setVisibility(View.VISIBLE);
                                            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            previewImage.setAdjustViewBounds(true);
                                            previewImage.setImageBitmap(bmp);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (retriever != null) {
                                            try {
                                                retriever.release();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // The temporary file becomes recordPath only after the
                                    // thumbnail has been read: it is encrypted into it, or renamed
                                    // there when encryption is off.
                                    if (encryptFile) {
                                        FileCrypto.encryptFileReplacing(new File(tempRecordPath), new File(recordPath));
                                    } else {
                                        File tempFile = new File(tempRecordPath);
                                        File destFile = new File(recordPath);
                                        tempFile.renameTo(destFile);
                                    }


                                    Logger.log("lu", "onVideoSaved2");
                                    // Switches to the result controls; the left button now reads
                                    // as retake, which its listener uses to tell a shown result
                                    // from the ready state.
                                    recordVideoLayout.setVisibility(View.GONE);
                                    videoIcon.setVisibility(View.VISIBLE);

                                    rightButton.setVisibility(View.VISIBLE);
                                    leftButton.setVisibility(View.VISIBLE);
                                    leftButton.setText(R.string.activity_take_picture_str2);
                                    recordFinishedLayout.setVisibility(View.VISIBLE);
                                    bottomRecordLayout.setVisibility(View.GONE);
                                    if (System.currentTimeMillis() - clickStartTime < 600) {
                                        leftButton.setText(R.string.cancel);
                                        resetRecordView();
                                        recordFinishedLayout.setVisibility(View.GONE);
                                        bottomRecordLayout.setVisibility(View.VISIBLE);
                                    }
                                    Logger.log("lu", "onVideoSaved3");

                                } else {
                                    // Any Finalize error discards the attempt and returns to the
                                    // ready state without touching recordPath.
                                    Logger.log("lu", "VideoRecordEvent Finalize error="+error);
                                    isRecording = false;
                                    leftButton.setText(R.string.cancel);
                                    leftButton.setVisibility(View.VISIBLE);
                                    resetRecordView();
                                    recordFinishedLayout.setVisibility(View.GONE);
                                    bottomRecordLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });




        } catch (Exception e) {
            // A failure while starting is handled the same way as a Finalize error, and the return
            // skips the recording UI and the timer.
            Logger.log("lu", "onVideoSaved1 onError="+e.toString());
                isRecording = false;
                leftButton.setText(R.string.cancel);
                leftButton.setVisibility(View.VISIBLE);
                resetRecordView();
                recordFinishedLayout.setVisibility(View.GONE);
                bottomRecordLayout.setVisibility(View.VISIBLE);
                return;
        }


        // Reached only once recording has started: shows the recording icon, resets the ring to a
        // maximum of durationLimit * 1000 ms, hides the left button and hint, and starts the
        // timer.
        recordingIcon.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.video_record_btn_anim);

        recordBeforeIcon.clearAnimation();
        recordBeforeIcon.startAnimation(anim);
        recordBeforeIcon.setVisibility(View.GONE);

        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(0);
        progressView.setMaxProgress(durationLimit * 1000);

        leftButton.setVisibility(View.GONE);
        leftButton.setText(R.string.activity_take_picture_str2);

        recordInfoText.setVisibility(View.GONE);


        startTimer();

    }

    /**
     * Only requests the stop; the file is finished and handled later in the Finalize callback. It
     * does nothing before the first recording has been created, and it turns the torch off.
     */
    public void stopRecording() {
        if (recording != null) {
            isRecording = false;
            disableTorch();
            recording.stop();

        }
    }

    /**
     * Set by a short tap in mixed mode; it decides whether confirming returns the photo or the
     * video, and makes a tap on the still do nothing.
     */
    boolean isTakePic = false;

    /**
     * Flips the lens, turns the torch off and resets its icon, then rebinds so the new lens takes
     * effect; the flash button's visibility is refreshed by the caller.
     */
    public void switchCamera() {
        if (cameraFacing == CameraSelector.LENS_FACING_FRONT) {
            cameraFacing = CameraSelector.LENS_FACING_BACK;
        } else {
            cameraFacing = CameraSelector.LENS_FACING_FRONT;
        }
        torchOn = false;
        disableTorch();
        flashButton.setImageResource(R.mipmap.flash_state_close_icon);
        try {
            bindCamera(cameraFacing, previewView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Captures a still into tempPicPath on a new single-thread executor. On success it loads the
     * file with Glide on the UI thread, and the load's success callback shows the result controls,
     * picks resultPath and encrypts the temporary photo into it. Capture failures are only logged.
     * imageCapture exists only in mixed mode, the only mode that calls this.
     */
    public void takePhoto() {
        File photoFile = new File(tempPicPath);
        photoFile.delete(); //防止之前有录制的文件

        ImageCapture.OutputFileOptions options =
                new ImageCapture.OutputFileOptions.Builder(photoFile).build();

        imageCapture.takePicture(options, Executors.newSingleThreadExecutor(), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                Logger.log("lu", "takepic3 file len="+photoFile.length());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            previewImage.setVisibility(View.VISIBLE);
                            previewView.setVisibility(View.GONE);
                            disableTorch();
                            Logger.log("lu", "takepic4 file len="+photoFile.length());
                            // Clearing first drops any earlier image request still attached to
                            // this view.
                            Glide.with(RecordVideoActivity.this).clear(previewImage);
                            Logger.log("lu", "takepic5");
                            // Caching is turned off below because every photo uses the same path,
                            // so a cached copy would show an older picture.
                            Glide.with(RecordVideoActivity.this).load(photoFile).addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    Logger.log("lu", "takepic onLoadFailed");
                                    previewImage.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    Logger.log("lu", "takepic onResourceReady");
                                    isRecording = false;
                                    previewView.setVisibility(View.GONE);
                                    previewImage.setVisibility(View.VISIBLE);
                                    flashButton.setVisibility(View.GONE);
                                    recordVideoLayout.setVisibility(View.GONE);
                                    videoIcon.setVisibility(View.GONE);
                                    timeText.setVisibility(View.GONE);

                                    rightButton.setVisibility(View.VISIBLE);
                                    leftButton.setVisibility(View.VISIBLE);
                                    leftButton.setText(R.string.activity_take_picture_str2);
                                    recordFinishedLayout.setVisibility(View.VISIBLE);
                                    bottomRecordLayout.setVisibility(View.GONE);
                                    if (System.currentTimeMillis() - clickStartTime < 600) {
                                        leftButton.setText(R.string.cancel);
                                        resetRecordView();
                                        recordFinishedLayout.setVisibility(View.GONE);
                                        bottomRecordLayout.setVisibility(View.VISIBLE);
                                    }

                                    switchCameraButton.setVisibility(View.GONE);

                                    // A non-empty "file_dir" extra sets the photo's folder;
                                    // otherwise it goes to the image folder of the notice folder
                                    // for groupId, named from the current milliseconds.
                                    String file_dir = getIntent().getStringExtra("file_dir");

                                    if (file_dir != null && !file_dir.equals("")) {
                                        File file2 = new File(file_dir);
                                        if (!file2.exists()) {
                                            file2.mkdirs();
                                        }
                                        resultPath = file_dir+"/encrypt_" + System.currentTimeMillis() +".jpg";
                                    } else {
                                        resultPath = FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/notice/"+groupId + "/image/encrypt_" + System.currentTimeMillis() +".jpg";
                                    }

                                    // Encryption happens only after the preview has loaded, so a
                                    // photo Glide cannot decode never produces a resultPath.
                                    FileCrypto.encryptFileReplacing(new File(tempPicPath), new File(resultPath));

                                    // Returning false lets Glide go on to set the drawable on
                                    // previewImage.
                                    return false;
                                }
                            }).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(previewImage);
                            Logger.log("lu", "takepic6");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
            @Override
            public void onError(@NonNull ImageCaptureException e) {
                Logger.log("lu", "Photo capture failed: " + e.getMessage());
            }
        });

    }

}
