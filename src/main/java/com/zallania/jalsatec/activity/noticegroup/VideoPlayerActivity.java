/*
 * Plays one video file full-screen, fitted to the display with its aspect ratio kept, and closes
 * when playback ends, fails or the user leaves. onCreate inflates the layout and registers a
 * surface callback. The first surfaceCreated runs initPlayer, which builds the MediaPlayer, calls
 * startPlayback and then installs the static playerHandler. An encrypted source is first decrypted
 * into a temporary file, which is deleted on completion and in onDestroy. An orientation listener
 * turns sensor angles into requested orientations and asks the handler to refit the surface 500 ms
 * later, once the rotated window has its new size.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Context;
import android.content.pm.ActivityInfo;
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
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import app.file.FileCrypto;
import logging.Logger;

import java.io.File;

public class VideoPlayerActivity extends BaseActivity implements

		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Static so other classes can post to it: what 1 stops playback and finishes, 2 refits the
	 * surface to the current window, 3 forces portrait. It is nulled on back, stop, destroy,
	 * completion and failure, so senders must test it for null.
	 */
	public static Handler playerHandler;
	SurfaceView surfaceView;
	boolean playing = true;
	String videoPath = "";
	/**
	 * Makes initPlayer run on the first surfaceCreated only, since the surface can be created
	 * again after being destroyed.
	 */
	boolean surfaceReady = false;
	/**
	 * Copied from the system auto-rotate setting in initPlayer; while false the orientation
	 * listener ignores every sensor event, including those that arrive before the surface exists.
	 */
	boolean autoRotateOn = false;
	int pendingOrientation = 0;
	/**
	 * Hidden scratch file that receives the decrypted copy of an encrypted video; the path is
	 * built when the activity object is created, from Constants.account at that moment.
	 */
	String tempPath = Constants.getSDPath() + "/JalsaTec/"
			+ Constants.account + "/.temp_preview";
	VideoOrientationListener orientationListener;

	/**
	 * Last orientation applied: -1 none yet, 0 portrait, 1 landscape, 2 reverse landscape, 3
	 * reverse portrait. A surface refit is scheduled only when this code changes.
	 */
	int currentOrientation = -1;

	/**
	 * Set to null after release, so the stop paths test it before use.
	 */
	private MediaPlayer mediaPlayer;// 媒体播放器

	/**
	 * Runs from the first surfaceCreated, so the holder handed to the player already has a
	 * surface. The video path comes from the "path" extra, and a missing auto-rotate setting
	 * leaves rotation off.
	 */
	public void initPlayer() {

		surfaceView.getHolder().setKeepScreenOn(true);
		videoPath = getIntent().getStringExtra("path");
		int autoRotate = 0;
		try {
			autoRotate = Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		if (autoRotate == 1) {
			autoRotateOn = true;
		}

		mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();
		// The music stream is the one whose volume startPlayback checks for the low-volume
		// warning.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			// startPlayback catches its own errors and finishes the activity, so this toast
			// appears only for exceptions that escape its catch block.
			startPlayback();
		} catch (Exception e1) {
			Toast.makeText(VideoPlayerActivity.this, R.string.notice_str40,
					Toast.LENGTH_SHORT).show();
			e1.printStackTrace();

		}

		// The no-argument Handler binds to the looper of the calling thread; surfaceCreated runs
		// on the UI thread, so messages are handled there.
		playerHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Message 1 is an outside request to stop: it releases the player and closes the
				// screen.
				if (msg.what == 1) {
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					playing = false;
					playerHandler = null;
					ChatActivity.checkInPending = false;
					finish();
				} else if (msg.what == 2) {
					try {
						if (surfaceView != null && mediaPlayer != null) {
							final int mVideoWidth = mediaPlayer.getVideoWidth();
							final int mVideoHeight = mediaPlayer
									.getVideoHeight();
							int surfaceWidth = surfaceView.getWidth();
							final int surfaceHeight = surfaceView.getHeight();

							// The fit is measured against the full display size.
							int width = getWindowManager().getDefaultDisplay()
									.getWidth();
							int height = getWindowManager().getDefaultDisplay()
									.getHeight();
							int width1 = width;
							int height1 = height;

							float windowRatio = (float) width1
									/ (float) height1;
							float videoRatio = (float) mVideoWidth
									/ (float) mVideoHeight;

							// A window wider than the video keeps the height and shrinks the
							// width; otherwise the width stays and the height shrinks. Example: a
							// 1080x1920 window and 1280x720 video give 0.5625 < 1.78, so height =
							// 720/1280*1080 = 607 and the surface is 1080x607, centred.
							if (windowRatio > videoRatio) {
								width1 = (int) (videoRatio * height1);
							} else {
								height1 = (int) ((float) mVideoHeight / (float) mVideoWidth * width1);
							}
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									width1, height1);
							lp.width = width1;
							lp.height = height1;
							lp.addRule(RelativeLayout.CENTER_IN_PARENT);
							Logger.log("jdoe", "setOnVideoSizeChangedListener width1="
									+ width1 + "height1=" + height1 + "mVideoWidth="
									+ mVideoWidth + "mVideoHeight=" + mVideoHeight);

							surfaceView.setLayoutParams(lp);
							SurfaceHolder holder = surfaceView.getHolder();
							// Fixing the buffer size and re-attaching the display makes the player
							// draw at the new size; errors are swallowed so a failed refit never
							// stops playback.
							holder.setFixedSize(width1, height1);
							try {
								mediaPlayer.setDisplay(holder);
							} catch (Exception e) {
							}
						}
					} catch (Exception e) {
					}
				} else if (msg.what == 3) {
						int orientation = getResources().getConfiguration().orientation;
						if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT &&  orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							
							if(currentOrientation!=0){
								Logger.log("jroe","SCREEN_ORIENTATION 竖屏");
								if (surfaceView != null && playerHandler != null) {
									playerHandler.sendEmptyMessageDelayed(2,
											500);
								}
							}
							currentOrientation = 0;
							
						}
				}
				super.handleMessage(msg);
			}

		};
	}

	/**
	 * Must run after setContentView. Playback waits for the surface callback because the player
	 * cannot draw before the surface exists.
	 */
	public void setupSurface() {
		surfaceView = ((SurfaceView) findViewById(R.id.video_play_surface));
		// Push-buffer type is required for video on old Android releases; newer ones set it
		// themselves.
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Only creation is acted on; size changes and destruction leave the player with the holder
		// it already has.
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
					int arg3) {
			}

			public void surfaceCreated(SurfaceHolder arg0) {
				if (!surfaceReady) {
					surfaceReady = true;
					initPlayer();
				}
			}

			public void surfaceDestroyed(SurfaceHolder arg0) {
			}
		});
	}

	/**
	 * Expects a freshly created mediaPlayer and a bound surfaceView. Any exception from here to
	 * the size listener shows the error toast, releases the player and finishes the activity.
	 */
	public void startPlayback() {

		// 使用MediaPlayer播放视频
		try {
			Logger.log("jdoe","mediaPlayer path="+videoPath);
			// An encrypted file is decrypted in full to tempPath and the player reads that copy; a
			// plain file is played in place.
			if(FileCrypto.isEncryptedFile(new File(videoPath))){
					FileCrypto.decryptFile(new File(videoPath), new File(tempPath));
					mediaPlayer.setDataSource(tempPath);
			}else{
				mediaPlayer.setDataSource(videoPath);
			}

			try {
				mediaPlayer.setDisplay(surfaceView.getHolder());
			} catch (Exception e1) {

			}
			// Synchronous prepare; the sizing below reads the video dimensions after it, and the
			// size-changed listener refits if they are reported later.
			mediaPlayer.prepare();// 缓冲
			// Completion deletes the decrypted copy, releases the player and closes the screen, so
			// each launch plays the video once.
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer arg0) {
							try {
								if (tempPath != null) {
									File file = new File(tempPath);
									file.delete();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								mediaPlayer.stop();
								mediaPlayer.release();
								mediaPlayer = null;
							} catch (Exception e) {
							}
							playing = false;
							playerHandler = null;
							ChatActivity.checkInPending = false;
							finish();
						}
					});
			mediaPlayer.start();// 开始播放视频

			// Warns when media volume is at or below 10% of the maximum, e.g. 1 of 15 gives 100/15
			// = 6. A zero maximum throws on the division, and that exception is swallowed,
			// skipping the warning.
			try {
				AudioManager audiomanage = (AudioManager) this
						.getSystemService(Context.AUDIO_SERVICE);
				int currentVolume = audiomanage
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				int maxVolume = audiomanage
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int number = (currentVolume * 100) / maxVolume;
				if (number <= 10) {
					Toast.makeText(
							MyApplication.getInstance(),
							R.string.volumn_lower_info,
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
			// Same aspect fit as message 2, applied once right after playback starts.
			final int mVideoWidth = mediaPlayer.getVideoWidth();
			final int mVideoHeight = mediaPlayer.getVideoHeight();
			int surfaceWidth = surfaceView.getWidth();
			final int surfaceHeight = surfaceView.getHeight();

			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = getWindowManager().getDefaultDisplay().getHeight();
			int width1 = width;
			int height1 = height;

			float windowRatio = (float) width1 / (float) height1;
			// Float division keeps zero dimensions from throwing: a 0 video height makes the ratio
			// infinite or NaN, the comparison fails, and the surface height comes out as 0.
			float videoRatio = (float) mVideoWidth / (float) mVideoHeight;

			if (windowRatio > videoRatio) {
				width1 = (int) (videoRatio * height1);
			} else {
				height1 = (int) ((float) mVideoHeight / (float) mVideoWidth * width1);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					width1, height1);
			lp.width = width1;
			lp.height = height1;
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);

			surfaceView.setLayoutParams(lp);
			SurfaceHolder holder = surfaceView.getHolder();
			holder.setFixedSize(width1, height1);
			try {
				mediaPlayer.setDisplay(holder);
			} catch (Exception e) {
			}
			// Runs the same fit whenever the decoder reports new dimensions, reading them from the
			// player field instead of the callback arguments.
			mediaPlayer
			.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp,
											   int width, int height) {
					final int mVideoWidth = mediaPlayer.getVideoWidth();
					final int mVideoHeight = mediaPlayer.getVideoHeight();
					int surfaceWidth = surfaceView.getWidth();
					final int surfaceHeight = surfaceView.getHeight();

					int width1 = getWindowManager().getDefaultDisplay()
							.getWidth();
					int height1 = getWindowManager().getDefaultDisplay()
							.getHeight();
					int width2 = width1;
					int height2 = height1;

					float windowRatio = (float) width2
							/ (float) height2;
					float videoRatio = (float) mVideoWidth
							/ (float) mVideoHeight;

					if (windowRatio > videoRatio) {
						width2 = (int) (videoRatio * height2);
					} else {
						height2 = (int) ((float) mVideoHeight / (float) mVideoWidth * width2);
					}
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
							width2, height2);
					lp1.width = width2;
					lp1.height = height2;
					lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
					Logger.log("jdoe", "setOnVideoSizeChangedListener width1="
							+ width2 + "height1=" + height2 + "mVideoWidth="
							+ mVideoWidth + "mVideoHeight=" + mVideoHeight);
					surfaceView.setLayoutParams(lp1);
					SurfaceHolder holder1 = surfaceView.getHolder();
					holder1.setFixedSize(width2, height2);
					try {
						mediaPlayer.setDisplay(holder1);
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e1) {
			// Setup or start failure: the player is stopped if it is playing, then released and
			// nulled, and the screen closes the same way as for message 1.
			Toast.makeText(VideoPlayerActivity.this, R.string.notice_str40,
					Toast.LENGTH_SHORT).show();
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			playing = false;
			playerHandler = null;
			ChatActivity.checkInPending = false;
			finish();
			e1.printStackTrace();
			return;
		}

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		return false;
	}

	/**
	 * Releases the player only while it is playing, clears the static handler and the chat flag,
	 * then finishes.
	 */
	@Override
	public void onBackPressed() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playing = false;
		playerHandler = null;
		ChatActivity.checkInPending = false;
		finish();
		super.onBackPressed();
	}

	/**
	 * Keeps the screen on for the whole window. The auto-rotate value read here is only logged;
	 * the flag that gates rotation is set later in initPlayer.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_player);
		Constants.mContext = this;
		setupSurface();
		orientationListener = new VideoOrientationListener(
				VideoPlayerActivity.this);
		int autoRotate = Settings.System.getInt(getContentResolver(), 
				android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
		boolean rotate = autoRotate == 1;
		Logger.log("jdoe","autoRotateOn="+rotate);
		if (orientationListener != null) {
			// Sensor callbacks begin now but are ignored until initPlayer sets autoRotateOn.
			orientationListener.enable();
		}

	}

	@Override
	protected void onDestroy() {
		try {
			File file = new File(tempPath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (orientationListener != null) {
			orientationListener.disable();
		}
		playerHandler = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Marks the app as in the background through the shared flag that onResume clears.
		Constants.isStop = true;
		super.onPause();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;

		Constants.isStop = false;
		super.onResume();

		if (Constants.isActive == false) {
			finish();
		}

		if (NoticeSender.uiHandler != null) {
			Message m = new Message();
			Constants.backgroundUnReadCount = 0;
			m.what = 5;
			NoticeSender.uiHandler.sendMessage(m);
		}
	}

	@Override
	protected void onStop() {
		playerHandler = null;
		ChatActivity.checkInPending = false;
		finish();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playing = false;
		super.onStop();
	}

	/**
	 * Maps sensor angles to the four screen orientations while auto-rotate is on and no
	 * main-screen dialog is visible.
	 */
	class VideoOrientationListener extends OrientationEventListener {

		public VideoOrientationListener(Context context) {
			super(context);
		}

		public VideoOrientationListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {

			if (autoRotateOn == false) {
				return;
			}

			// Leave the orientation alone while one of the main screen's dialogs is showing
			try {
				// Each dialog check has its own try, so an exception from one is swallowed without
				// skipping the rest.
				if (MainActivity.alertQueue != null && MainActivity.alertQueue.size() > 0
						&& MainActivity.instance != null
						&& MainActivity.alertQueueDialog != null) {
					if (MainActivity.alertQueueDialog.isShowing()) {
						return;
					}
				}
			} catch (Exception e) {
			}
			try {
				if (MainActivity.alertList != null && MainActivity.alertList.size() > 0
						&& MainActivity.instance != null
						&& MainActivity.alertListDialog != null) {
					if (MainActivity.alertListDialog.isShowing()) {
						return;
					}
				}
			} catch (Exception e) {
			}
			try {
				if (MainActivity.reportQueue != null && MainActivity.reportQueue.size() > 0
						&& MainActivity.instance != null
						&& MainActivity.reportQueueDialog != null) {
					if (MainActivity.reportQueueDialog.isShowing()) {
						return;
					}
				}
			} catch (Exception e) {
			}
			try {
				if (MainActivity.reportList != null && MainActivity.reportList.size() > 0
						&& MainActivity.instance != null
						&& MainActivity.reportListDialog != null) {
					if (MainActivity.reportListDialog.isShowing()) {
						return;
					}
				}
			} catch (Exception e) {
			}
			try {
				if (MainActivity.entryList != null && MainActivity.entryList.size() > 0
						&& MainActivity.instance != null
						&& MainActivity.entryListDialog != null) {
					if (MainActivity.entryListDialog.isShowing()) {
						return;
					}
				}
			} catch (Exception e) {
			}
			try {
				if (BackgroundViewModel.releaseAlertDialog != null) {
					if (BackgroundViewModel.releaseAlertDialog.isShowing()) {
						return;
					}
				}
			} catch (Exception e) {
			}

			// Compares with the orientation this activity last requested, not the physical one, so
			// each zone triggers only one request.
			int screenOrientation = getRequestedOrientation();
			Logger.log("jroe","SCREEN_ORIENTATION screenOrientation="+screenOrientation);
			// Angles are in degrees. The exact boundaries 45, 135, 225 and 315, and -1 when the
			// sensor cannot tell (device lying flat), match no branch and leave the orientation
			// unchanged. Example: 270 falls in 225 to 315 and requests landscape.
			if ((orientation >= 0 && orientation < 45) || orientation > 315) {//设置竖屏
				if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
						&& screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					if(currentOrientation!=0){
						Logger.log("jroe","SCREEN_ORIENTATION 竖屏");
						if (surfaceView != null && playerHandler != null) {
							// The 500 ms delay lets the rotated window report its new size before
							// message 2 reads it.
							playerHandler.sendEmptyMessageDelayed(2, 500);
						}
					}
					currentOrientation = 0;
				}
			} else if (orientation > 225 && orientation < 315) { //设置横屏
				if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					if(currentOrientation!=1){
						Logger.log("jroe","SCREEN_ORIENTATION 横屏");
						if (surfaceView != null && playerHandler != null) {
							playerHandler.sendEmptyMessageDelayed(2, 500);
						}
					}
					currentOrientation = 1;
				}
			} else if (orientation > 45 && orientation < 135) { // 设置反向横屏（自动感应设置）
				if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					if(currentOrientation!=2){
						Logger.log("jroe","SCREEN_ORIENTATION 反向横屏");
						if (surfaceView != null && playerHandler != null) {
							playerHandler.sendEmptyMessageDelayed(2, 500);
						}
					}
					currentOrientation = 2;
				}
			} else if (orientation > 135 && orientation < 225) {//反向竖屏
				if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					if(currentOrientation!=3){
						Logger.log("jroe","SCREEN_ORIENTATION 反向竖屏");
						if (surfaceView != null && playerHandler != null) {
							playerHandler.sendEmptyMessageDelayed(2, 500);
						}
					}
					currentOrientation = 3;
				}
			}
		}
	}
}
