/*
 * Plays the video whose address arrives in the launching intent's "url" extra. The video plays
 * full screen, in landscape, with the screen kept on, and the activity closes with a short toast
 * when playback ends or fails. onCreate parses the address and attaches a media controller, and
 * onStart loads the URI, installs the listeners and starts playback. onPause records the position,
 * releases the player and sets released; onResume then reloads and restarts when that flag is set,
 * and seeks back to the recorded position. Android calls onStart before onResume, so after a stop
 * and restart onStart does the reload and onResume only seeks.
 */
package com.zallania.android.mobile_emergency.app.activity.videoSms;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;

public class VideoPlayer extends BaseActivity {

	public static final String TAG = "VideoPlayer";
	private VideoView videoView;
	private MediaController mediaController;
	private Uri videoUri;
	/**
	 * Playback position in milliseconds recorded by onPause; -1 means no seek is pending.
	 */
	private int savedPosition = -1;
	/**
	 * Set once onPause has released the player, so onResume knows the URI must be loaded again.
	 */
	private boolean released = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_player);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		videoView = (VideoView) findViewById(R.id.video_view);
		String uri = getIntent().getStringExtra("url");
		videoUri = Uri.parse(uri);
		mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		mediaController.setVisibility(View.VISIBLE);
		mediaController.setSelected(true);
		videoView.setMediaController(mediaController);
		videoView.requestFocus();
		mediaController.requestFocus();

		LoadingDialog dialog = new LoadingDialog();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		int i = widthPixels / heightPixels;
	}

	@Override
	public void onPause() {


		// Read before stopPlayback, because releasing the player loses the position.
		savedPosition = videoView.getCurrentPosition();
		videoView.stopPlayback();
		released = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		// Only true after a pause; on first launch onStart has already loaded and started the
		// video and cleared the flag.
		if (released) {
			videoView.setVideoURI(videoUri);
			videoView.start();
			released = false;
		}
		// Example: paused at 42000 ms, the seek goes to 42000 and the value returns to -1 so a
		// later resume does not jump back again.
		if (savedPosition >= 0) {
			videoView.seekTo(savedPosition);
			savedPosition = -1;
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		// Runs on every start, including a return from the stopped state, so the URI is reloaded
		// and released is cleared before onResume checks it.
		videoView.setVideoURI(videoUri);
		released = false;
		videoView.setPressed(true);
		videoView.setZOrderOnTop(true);
		videoView.requestFocus();
		videoView.setSelected(true);
		// On a playback error or at the end of the video, each listener shows a short message and
		// closes the activity.
		videoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(VideoPlayer.this, "文件播放出错", Toast.LENGTH_SHORT).show();
				finish();
				return false;
			}
		});
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Toast.makeText(VideoPlayer.this, "文件播放结束", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Once the stream is prepared, the controller is shown and the view is focused
				// again and kept on top with setZOrderOnTop.
				mediaController.setVisibility(View.VISIBLE);
				mediaController.requestFocusFromTouch();
				mediaController.setKeepScreenOn(true);

				videoView.setPressed(true);
				videoView.setZOrderOnTop(true);
				videoView.requestFocus();
				videoView.setSelected(true);

			}
		});
		videoView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
			}
		});
		videoView.start();
		super.onStart();
	}

}
