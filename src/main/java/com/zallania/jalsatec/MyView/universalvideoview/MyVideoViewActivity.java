package com.zallania.jalsatec.MyView.universalvideoview;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zallania.jalsatec.activity.main.BaseActivity;

/**
 * Full-screen player for the video file or address in the extra "videoPath". handler message 1
 * (sent when an alert dialog must be shown over it) turns the screen back to portrait.
 */
public class MyVideoViewActivity extends BaseActivity {

	public static Handler handler;
	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		videoView = new VideoView(this);
		root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		};
		String videoPath = getIntent().getStringExtra("videoPath");
		if (videoPath == null || videoPath.equals("")) {
			finish();
			return;
		}
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(videoPath);
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null && videoView.isPlaying()) videoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) videoView.stopPlayback();
		handler = null;
	}
}
