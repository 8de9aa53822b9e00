/*
 * Plays one local video file fitted to the screen, first decrypting it into a temporary file when
 * FileCrypto reports it as encrypted. Playback begins only when the SurfaceView's surface is
 * created: initPlayer builds the MediaPlayer, startPlayback prepares and starts it, and the public
 * static messageHandler then takes close (1), refit (2) and force-portrait (3) messages.
 * OrientationListener maps sensor angles to one of four requested orientations, unless a
 * main-screen dialog is showing, and queues a refit after each switch. Completion, back, stop and
 * a failed start each release the player, clear messageHandler and finish; onDestroy deletes the
 * temporary file.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import app.file.FileCrypto;
import logging.Logger;

import java.io.File;
import java.util.List;

public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer;
    SurfaceView surfaceView;
    /**
     * Public and static, so it outlives this instance; it is assigned in initPlayer and set to
     * null on each exit path, and the posts in this class check it for null first.
     */
    public static Handler messageHandler;
    boolean active = true;
    String path = "";
    /**
     * Target for the decrypted copy of an encrypted video; it is built once per instance from
     * Constants, so it uses Constants.account as it was at creation time, and it is deleted on
     * completion and in onDestroy.
     */
    String tempPath = Constants.getSDPath() +"/JalsaTec/"+Constants.account+"/.temp_preview";
    int state = Configuration.ORIENTATION_UNDEFINED;
    OrientationListener orientationListener;
    /**
     * Last bucket requested by this class: -1 none yet, 0 portrait, 1 landscape, 2 reverse
     * landscape, 3 reverse portrait. It only decides whether a switch also queues a refit message.
     */
    int lastOrientation = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the shared stop flag and points Constants.mContext at this activity; onRestart
        // and onResume repeat this.
        Constants.isStop = false;
        Constants.mContext = this;
        // Window-level keep-screen-on; initPlayer also sets it on the surface holder.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.video_player_activity);
        // Only registers the surface callback; the player itself is built later in surfaceCreated.
        initSurface();
        orientationListener = new OrientationListener(this);
        // The system auto-rotate setting is only logged; the listener below rotates regardless of
        // it.
        int autoRotateOn = Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);

        Logger.log("appdebug", "autoRotateOn=" + (autoRotateOn == 1));

        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    /**
     * Turns sensor angles into requested screen orientations for this activity; it is enabled in
     * onCreate and disabled in onDestroy.
     */
    class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        public OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Do not rotate while one of the main screen's dialogs is showing
            try {
                // Each dialog check sits in its own try block, so an exception while reading one
                // set of MainActivity statics is ignored and the remaining checks still run. A
                // check blocks rotation only when its list is non-empty, MainActivity.current is
                // set and its dialog is showing.
                List<Alert> alerts = MainActivity.alerts;
                if (alerts != null && alerts.size() > 0 && MainActivity.current != null) {
                    Dialog dialog = MainActivity.alertsDialog;
                    if (dialog != null && dialog.isShowing()) {
                        return;
                    }
                }
            } catch (Exception e) {
            }
            try {
                List<Alert> otherAlerts = MainActivity.otherAlerts;
                if (otherAlerts != null && otherAlerts.size() > 0 && MainActivity.current != null) {
                    Dialog dialog = MainActivity.otherAlertsDialog;
                    if (dialog != null && dialog.isShowing()) {
                        return;
                    }
                }
            } catch (Exception e) {
            }
            try {
                List<LocationReport> locationReports = MainActivity.locationReports;
                if (locationReports != null && locationReports.size() > 0 && MainActivity.current != null) {
                    Dialog dialog = MainActivity.locationReportsDialog;
                    if (dialog != null && dialog.isShowing()) {
                        return;
                    }
                }
            } catch (Exception e) {
            }
            try {
                List<LocationReport> otherLocationReports = MainActivity.otherLocationReports;
                if (otherLocationReports != null && otherLocationReports.size() > 0 && MainActivity.current != null) {
                    Dialog dialog = MainActivity.otherLocationReportsDialog;
                    if (dialog != null && dialog.isShowing()) {
                        return;
                    }
                }
            } catch (Exception e) {
            }
            try {
                List<SortableEntry> sortableEntries = MainActivity.sortableEntries;
                if (sortableEntries != null && sortableEntries.size() > 0 && MainActivity.current != null) {
                    Dialog dialog = MainActivity.sortableEntriesDialog;
                    if (dialog != null && dialog.isShowing()) {
                        return;
                    }
                }
            } catch (Exception e) {
            }
            try {
                // The release alert dialog blocks rotation whenever it is showing, with no list
                // condition.
                Dialog dialog = BackgroundViewModel.releaseAlertDialog;
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
            } catch (Exception e) {
            }
            // This is the orientation currently requested, compared against the requested bucket
            // below.
            int screenOrientation = VideoPlayerActivity.this.getRequestedOrientation();

            Logger.log("appdebug2", "SCREEN_ORIENTATION screenOrientation=" + screenOrientation);
            // Orientation is in degrees from the sensor. For example, 30 or 330 select portrait,
            // 270 landscape, 90 reverse landscape and 180 reverse portrait. The exact boundaries
            // 45, 135, 225 and 315 fall in no branch, and neither does -1 (orientation unknown),
            // so the current orientation is kept.
            if (((orientation >= 0) && (orientation < 45)) || (orientation > 315)) { //设置竖屏
                // Either portrait form already counts as upright, so a screen in reverse portrait
                // stays reversed when the device returns to near 0 degrees.
                if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) { //调用屏幕处于横屏，应该切换到竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if (lastOrientation != 0) {
                        Logger.log("appdebug2", "SCREEN_ORIENTATION 竖屏");
                        // The refit is posted only when the bucket differs from the last one
                        // requested here; the 500 ms delay lets the rotation apply before message
                        // 2 reads the display size.
                        if (surfaceView != null && messageHandler != null)
                            messageHandler.sendEmptyMessageDelayed(2, 500);
                    }
                    lastOrientation = 0;
                }
            } else if ((orientation > 225) && (orientation < 315)) { //设置横屏
                if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { //当前设置为竖屏，应该切换到横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    if (lastOrientation != 1) {
                        Logger.log("appdebug2", "SCREEN_ORIENTATION 横屏");
                        if (surfaceView != null && messageHandler != null)
                            messageHandler.sendEmptyMessageDelayed(2, 500);
                    }
                    lastOrientation = 1;
                }
            } else if ((orientation > 45) && (orientation < 135)) { //设置反向横屏
                if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) { //当前设置为正向横屏，应该切换到反向横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    if (lastOrientation != 2) {
                        Logger.log("appdebug2", "SCREEN_ORIENTATION 反向横屏");
                        if (surfaceView != null && messageHandler != null)
                            messageHandler.sendEmptyMessageDelayed(2, 500);
                    }
                    lastOrientation = 2;
                }
            } else if ((orientation > 135) && (orientation < 225)) { //反向竖屏
                if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) { //应该切换到反向竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    if (lastOrientation != 3) {
                        Logger.log("appdebug2", "SCREEN_ORIENTATION 反向竖屏");
                        if (surfaceView != null && messageHandler != null)
                            messageHandler.sendEmptyMessageDelayed(2, 500);
                    }
                    lastOrientation = 3;
                }
            }

        }
    }

    /**
     * Playback is tied to the surface lifecycle: nothing can be drawn until surfaceCreated, so
     * player setup waits for it.
     */
    public void initSurface() {
        surfaceView = (SurfaceView) findViewById(R.id.video_play_surface);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // startPlayback attaches the player to this holder, so it must run after the
                // surface exists.
                initPlayer();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

        });
    }

    /**
     * Called from surfaceCreated, it creates both the player and the message handler; a failed
     * start has already finished the activity before the handler is assigned.
     */
    public void initPlayer() {
        surfaceView.getHolder().setKeepScreenOn(true);
        // A missing "path" extra gives null, and new File(null) then throws inside startPlayback,
        // which shows the error toast and finishes.
        path = getIntent().getStringExtra("path");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();//重置为初始状态
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            startPlayback();
        } catch (Exception e) {
            Toast.makeText(this, R.string.emergency_str263, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // The handler is built after startPlayback returns, so no message can reach it during
        // setup.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 closes the player screen; the player is stopped and released only if
                // it is still playing.
                if (msg.what == 1) {
                    if(getMediaPlayer(VideoPlayerActivity.this) != null && getMediaPlayer(VideoPlayerActivity.this).isPlaying()) {
                        getMediaPlayer(VideoPlayerActivity.this).stop();
                        getMediaPlayer(VideoPlayerActivity.this).release();
                        setMediaPlayer(VideoPlayerActivity.this, null);
                    }
                    active = false;
                    messageHandler = null;
                    finish();
                }else if(msg.what == 2){
                    try {
                        int videoWidth = getMediaPlayer(VideoPlayerActivity.this).getVideoWidth();
                        int videoHeight = getMediaPlayer(VideoPlayerActivity.this).getVideoHeight();

                        int y = surfaceView.getWidth();
                        int h = surfaceView.getHeight();

                        int screenWidth = VideoPlayerActivity.this.getWindowManager().getDefaultDisplay().getWidth();
                        int screenHeight = VideoPlayerActivity.this
                                .getWindowManager().getDefaultDisplay().getHeight();
                        float widthScale = screenWidth * 1.0f / videoWidth;//视频宽度与屏幕宽度的比例
                        float heightScale = screenHeight * 1.0f / videoHeight;//视频高度与屏幕高度的比例
                        if (widthScale > heightScale) {
                            screenWidth = (int) (videoWidth * heightScale);
                        } else {
                            screenHeight = (int) (videoHeight * widthScale);
                        }

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
                        layoutParams.width = screenWidth;
                        layoutParams.height = screenHeight;
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        surfaceView.setLayoutParams(layoutParams);

                        SurfaceHolder surfaceHolder2 = surfaceView.getHolder();
                        surfaceHolder2.setFixedSize(screenWidth, screenHeight);
                        getMediaPlayer(VideoPlayerActivity.this).setDisplay(surfaceHolder2);
                    }catch(Exception ee){

                    }
                }else if(msg.what == 3){
                    // Message 3 reads the current configuration orientation and requests portrait
                    // unless it already matches a portrait value. It queues a refit if the last
                    // bucket was not portrait.
                    int screenOrientation = getResources().getConfiguration().orientation;

                    if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) { //调用屏幕处于横屏，应该切换到竖屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        if (lastOrientation != 0) {
                            Logger.log("appdebug2", "SCREEN_ORIENTATION 竖屏");
                            if (surfaceView != null && messageHandler != null)
                                messageHandler.sendEmptyMessageDelayed(2, 500);
                        }
                        lastOrientation = 0;
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Static accessors used by the anonymous callbacks to read and clear the outer activity's
     * player.
     */
    static MediaPlayer getMediaPlayer(VideoPlayerActivity activity) {
        return activity.mediaPlayer;
    }
    static void setMediaPlayer(VideoPlayerActivity activity, MediaPlayer mediaPlayer) {
        activity.mediaPlayer = mediaPlayer;
    }



    /**
     * Order matters: data source, display, prepare, completion listener, start, then sizing,
     * because starting and reading the video size need a prepared player. Any exception, including
     * one from decryption or prepare, lands in the outer catch, which shows a toast, releases the
     * player and finishes.
     */
    public void startPlayback() {
        try {
            File file = new File(path);
            // Encrypted files are decrypted in full to tempPath and played from there; plain files
            // play from path directly.
            if (FileCrypto.isEncryptedFile(file)) {
                FileCrypto.decryptFile(file, new File(tempPath));
                mediaPlayer.setDataSource(tempPath);
            } else {
                mediaPlayer.setDataSource(path);
            }
            // A failure to attach the display is ignored here; the holder is set again after
            // sizing.
            try {
                mediaPlayer.setDisplay(surfaceView.getHolder());
            } catch (Exception ee) {

            }
            // prepare is synchronous, so it returns only once the player is ready to start.
            mediaPlayer.prepare();
            // 播放完毕回调
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    // The decrypted copy is deleted before the player is released; File.delete
                    // simply returns false when no temporary file exists.
                    try {
                        if(tempPath != null){
                            File deleteFile = new File(tempPath);
                            deleteFile.delete();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    try {
                        getMediaPlayer(VideoPlayerActivity.this).stop();
                        getMediaPlayer(VideoPlayerActivity.this).release();
                        setMediaPlayer(VideoPlayerActivity.this, null);
                    }catch (Exception ee){

                    }
                    active = false;
                    messageHandler = null;
                    finish();
                }
            });
            mediaPlayer.start();
            try {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Integer percentage of the music stream volume: 1 of 15 gives 6 and shows the
                // warning, while 2 of 15 gives 13 and does not. A maximum of 0 throws
                // ArithmeticException, which the catch swallows.
                int volumnPercen = volume * 100 / maxVolume;

                if (volumnPercen <= 10) {
                    // The application context is used, so the toast can outlive this activity.
                    Toast.makeText(MyApplication.getInstance(), R.string.volumn_lower_info, Toast.LENGTH_LONG).show();
                }
            }catch(Exception ee){

            }

            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();

            int y = surfaceView.getWidth();
            int h = surfaceView.getHeight();

            int screenWidth = VideoPlayerActivity.this.getWindowManager().getDefaultDisplay().getWidth();
            int screenHeight = VideoPlayerActivity.this
                    .getWindowManager().getDefaultDisplay().getHeight();
            // Aspect fit: the smaller scale wins so the whole frame fits. For example, a 1080x1920
            // screen and a 1280x720 video give widthScale 0.84375 and heightScale 2.67, so the
            // height becomes 720 * 0.84375 = 607 after truncation and the surface is 1080x607,
            // centred. If the player reports 0x0, both scales are Infinity, the else branch runs,
            // and 0 * Infinity is NaN, which casts to a height of 0.
            float widthScale = screenWidth * 1.0f / videoWidth;//视频宽度与屏幕宽度的比例
            float heightScale = screenHeight * 1.0f / videoHeight;//视频高度与屏幕高度的比例
            if (widthScale > heightScale) {
                screenWidth = (int) (videoWidth * heightScale);
            } else {
                screenHeight = (int) (videoHeight * widthScale);
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceView.setLayoutParams(layoutParams);

            SurfaceHolder surfaceHolder2 = surfaceView.getHolder();
            // setFixedSize makes the surface buffer match the fitted size rather than the view's
            // measured size.
            surfaceHolder2.setFixedSize(screenWidth, screenHeight);
            try {
                mediaPlayer.setDisplay(surfaceHolder2);
            }catch (Exception ee){

            }
            // Recomputes the same fit whenever the player reports a new video size, so the surface
            // follows the stream's actual dimensions.
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int arg1, int arg2) {
                    int videoWidth = getMediaPlayer(VideoPlayerActivity.this).getVideoWidth();
                    int videoHeight = getMediaPlayer(VideoPlayerActivity.this).getVideoHeight();

                    int y = surfaceView.getWidth();
                    int h = surfaceView.getHeight();

                    int screenWidth = VideoPlayerActivity.this.getWindowManager().getDefaultDisplay().getWidth();
                    int screenHeight = VideoPlayerActivity.this
                            .getWindowManager().getDefaultDisplay().getHeight();
                    float widthScale = screenWidth * 1.0f / videoWidth;//视频宽度与屏幕宽度的比例
                    float heightScale = screenHeight * 1.0f / videoHeight;//视频高度与屏幕高度的比例
                    if (widthScale > heightScale) {
                        screenWidth = (int) (videoWidth * heightScale);
                    } else {
                        screenHeight = (int) (videoHeight * widthScale);
                    }

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
                    layoutParams.width = screenWidth;
                    layoutParams.height = screenHeight;
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    surfaceView.setLayoutParams(layoutParams);

                    SurfaceHolder surfaceHolder2 = surfaceView.getHolder();
                    surfaceHolder2.setFixedSize(screenWidth, screenHeight);
                    try {
                        getMediaPlayer(VideoPlayerActivity.this).setDisplay(surfaceHolder2);
                    }catch (Exception ee){

                    }
                }
            });

        } catch (Exception e) {
            Toast.makeText(this, R.string.emergency_str263, Toast.LENGTH_SHORT).show();
            // The player may be null or unprepared here; it is released and nulled so later exit
            // paths skip it.
            if(mediaPlayer!=null) {
                if(mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            active = false;
            messageHandler = null;
            finish();
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) { // MediaPlayer缓存进度
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
    }

    @Override
    public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Releases the player before leaving so audio stops at once; onStop later finds
        // mediaPlayer null and skips the release.
        if(mediaPlayer!=null) {
            if(mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        active = false;
        messageHandler = null;
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The temporary file is removed here as well, covering exits that skip the completion
        // callback.
        try{
            if(tempPath != null){
                File deleteFile = new File(tempPath);
                deleteFile.delete();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Stops sensor callbacks once the activity is gone.
        if(orientationListener != null){
            orientationListener.disable();
        }
        messageHandler = null;
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // Clears the stop flag set in onStop and restores this activity as Constants.mContext.
        Constants.isStop = false;
        Constants.mContext = this;
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        if(BackgroundViewModel.dialogHandler != null)
            BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(16, 1000);
        super.onResume();
        // If the app is flagged inactive, the activity finishes straight after resuming.
        if (!Constants.isActive) {
            finish();
        }

        if (NoticeSender.handler != null){
            Message msg = new Message();

            // The background unread count is reset before message 5 is sent to NoticeSender's
            // handler.
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.handler.sendMessage(msg);
        }
    }

    @Override
    protected void onStop() {
        // Leaving the screen ends playback for good: the activity finishes and the player is
        // released, so the video does not resume on return.
        Constants.isStop = true;
        messageHandler = null;
        finish();
        if(mediaPlayer!=null) {
            if(mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        active = false;
        super.onStop();
    }
}
