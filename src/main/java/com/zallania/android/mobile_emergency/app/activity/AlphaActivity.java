/*
 * Invisible activity that finishes itself about 200 ms after creation through a delayed Handler
 * message. When launched with isClickOfflineMsg set to true, it clears the offlineMsgCount
 * preferences. While it is shown, it keeps Constants.isActivityOnStop and isStop current. It
 * finishes at once if Constants.isActive is false, and it resets the background unread count with
 * a notice to NoticeSender.noticeHandler.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.lang.ref.WeakReference;

import logging.DebugLog;
import logging.Logger;

public class AlphaActivity extends Activity {

	public void initFinishHandler() {
		finishHandler = new FinishHandler(this);
	}

	FinishHandler finishHandler;
	/**
	 * The class is static and holds only a weak reference, so a pending delayed message does not
	 * keep the activity in memory; if the activity is gone or already finishing, the message is
	 * ignored.
	 */
	static class FinishHandler extends Handler {
		
	    private final WeakReference<AlphaActivity> activityRef;

	    FinishHandler(AlphaActivity activity) {
	        activityRef = new WeakReference<AlphaActivity>(activity);
	    }

	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	
	        AlphaActivity activity = activityRef.get();
	        if (activity != null && !activity.isFinishing()) {
				DebugLog.log("AlphaActivity", "handler finish");
	            activity.finish();
	        }
	    }
	}

	@Override
	public void onBackPressed() {
		// Dropping the field does not remove the message already queued; the isFinishing check in
		// handleMessage keeps finish from running twice.
		finishHandler = null;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.log("lujingang", "start4");
		super.onCreate(savedInstanceState);
		DebugLog.log("AlphaActivity", "onCreate");

		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		// An alpha of 0 makes the window fully invisible, on top of the Transparent theme.
		lp.alpha = 0.0f;
		win.setAttributes(lp);
		setTheme(R.style.Transparent);

		setContentView(R.layout.my_system_dialog);
		
		// Close this invisible activity shortly after it is shown
		initFinishHandler();
		// handleMessage does not check msg.what, so any message finishes the activity.
		finishHandler.sendEmptyMessageDelayed(1, 200);
		
		if(getIntent().getBooleanExtra("isClickOfflineMsg", false)){
			SharedPreferences Sp = getSharedPreferences("offlineMsgCount", MODE_PRIVATE);
	        SharedPreferences.Editor edit = Sp.edit();
	        // clear removes every key in offlineMsgCount, and commit writes the change
	        // synchronously.
	        edit.clear();
	        edit.commit();
		}
	}

	@Override
	protected void onDestroy() {
		DebugLog.log("AlphaActivity", "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		Constants.isStop = false;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		DebugLog.log("AlphaActivity", "onResume1111");
		Constants.isActivityOnStop = false;
		super.onResume();
		// finish does not return from the method, so the notice below is still sent.
		if(!Constants.isActive){
			finish();
		}
		if(NoticeSender.noticeHandler != null){
			// The notice is sent only when the shared handler exists; the unread count is reset
			// only in that case too.
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			NoticeSender.noticeHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onStop() {
		Constants.isActivityOnStop = true;
		super.onStop();
	}
	

}
