/*
 * Shared base for the app's screens. It drops a second touch-down that comes within 300 ms of the
 * last accepted one, and it forces a locale and a font scale of 1, taken from a saved language
 * choice, onto the application's Resources. It also records each live instance in
 * Constants.activities. On each resume it checks static dialog queues held by MainActivity,
 * BackgroundViewModel and NoticeSender. It posts messages to their handlers when a pending dialog
 * is missing, hidden, flagged by needsReshow or measured at zero size. Last, it syncs an optional
 * panic-sound button in the subclass layout with PanicSound.panicActive and the shared flag
 * ChatActivity.panicSoundPlaying.
 */
package com.zallania.jalsatec.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import badger.BadgeUtil;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import logging.DebugLog;
import logging.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply the layout. The panic-sound methods only work when that layout has a view with
 * id iv_panic_sound, and the four conversation callbacks below are empty hooks to override.
 */
public class BaseActivity extends Activity {

	/**
	 * Set in onCreate from this activity, so subclasses can inflate views any time after
	 * super.onCreate has run.
	 */
	protected LayoutInflater inflater;
	/**
	 * Looked up lazily by showPanicSoundBtn or initOnResumePanicSoundBtn. It stays null until one
	 * of them runs and finds the view.
	 */
	ImageView iv_panic_sound;
	/**
	 * Time of the last accepted touch-down in milliseconds. It starts at 0, so the first touch is
	 * never treated as a double click.
	 */
	private long lastClickTime = 0;
	/**
	 * False between onResume and onStop. It starts true, so a new instance counts as stopped until
	 * its first resume.
	 */
	boolean isActivityOnStop = true;

	/**
	 * Hides the panic-sound button. It fades out over 1.5 s only when the button is visible and
	 * the screen in Constants.mContext is a ChatActivity; in every other case it hides the button
	 * at once.
	 */
	public void dismissPanicSoundBtn() {
		// All four conditions must hold to fade. For example, a visible button on a non-chat
		// screen goes to the else branch and disappears with no animation.
		if (iv_panic_sound != null && Constants.mContext != null
				&& iv_panic_sound.getVisibility() == View.VISIBLE && Constants.mContext instanceof ChatActivity) {
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(1500);
			// Fill-after keeps the view at alpha 0 once the animation ends, so it does not flash
			// back to full opacity before it is set to GONE.
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					DebugLog.log("hanmei", "7iv_panic_sound onAnimationEnd");
					// The flag is read again at the end of the fade. If showPanicSoundBtn set it
					// true during the 1.5 s, the button stays visible instead of being hidden.
					if (iv_panic_sound != null && !ChatActivity.panicSoundPlaying) {
						iv_panic_sound.setAnimation(null);
						iv_panic_sound.setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			iv_panic_sound.startAnimation(animation);
			// The flag is cleared right after the fade starts, so unless something sets it again,
			// the end callback will hide the view.
			ChatActivity.panicSoundPlaying = false;
		} else {
			// A null button means no lookup has happened or the layout lacks the view. In that
			// case the shared flag is left untouched.
			if (iv_panic_sound != null) {
				iv_panic_sound.setAnimation(null);
				iv_panic_sound.setVisibility(View.GONE);
				ChatActivity.panicSoundPlaying = false;
			}
		}
	}

	//重写dispatchTouchEvent 方法，在方法中拦截Touch事件，进行处理
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the down event is filtered. Move and up events of the same gesture still reach
		// super, so views may get a gesture with no down event.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (isFastDoubleClick()) {
				// Returning true marks the event as consumed, so no view in the window receives
				// this touch-down.
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	//通过时间差来判断是否快速点击
	public boolean isFastDoubleClick() {
		// The window is measured from the last accepted click, not the last attempt. With
		// lastClickTime 1000, a touch at 1200 gives 200, which is rejected and leaves 1000 in
		// place. A touch at 1350 gives 350, which is accepted and stores 1350.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A negative gap, such as after the wall clock moves backwards, falls outside 0..300. That
		// touch is accepted and resets lastClickTime.
		if (0 <= timeD && timeD <= 300) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * Every call rebuilds the locale from the "language" preferences entry named "name". It then
	 * writes it into the application-wide Resources and returns those, not this activity's own.
	 */
	@Override
	public Resources getResources() {
		Resources res = MyApplication.getInstance().getResources();
		Configuration config = res.getConfiguration();
		SharedPreferences sp = getSharedPreferences("language", MODE_PRIVATE);
		String language = sp.getString("name", "");
		// Font scale is forced to 1 on every call, so the system font-size setting never scales
		// this app's text.
		config.fontScale = (float) 1;
		// Entries 0 and 7 of Constants.languageArrays both map to US English, and entry 1 maps to
		// UK English. Each remaining index picks one language code.
		if (language.equals(Constants.languageArrays[0]) || language.equals(Constants.languageArrays[7])) {
			config.setLocale(Locale.US);
		} else if (language.equals(Constants.languageArrays[1])) {
			config.setLocale(Locale.UK);
		} else if (language.equals(Constants.languageArrays[2])) {
			config.setLocale(new Locale("es"));
		} else if (language.equals(Constants.languageArrays[3])) {
			config.setLocale(new Locale("fr"));
		} else if (language.equals(Constants.languageArrays[4])) {
			config.setLocale(new Locale("zh"));
		} else  if (language.equals(Constants.languageArrays[5])) {
			config.setLocale(new Locale("ja"));
		} else  if (language.equals(Constants.languageArrays[6])) {
			config.setLocale(new Locale("pt"));
		} else if (language.equals("")) {
			config.setLocale(new Locale(Constants.myLocalSystemLanguage));
		} else {
			config.setLocale(Locale.ENGLISH);
		}
		// The Configuration object comes from the shared Resources and is changed in place.
		// updateConfiguration therefore affects every component using the application Resources,
		// and it runs again on every getResources call.
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Hides the keyboard using the window token of the focused view.
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Without a focused view there is no window token to pass, so nothing is hidden.
		if (getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Returns true only when the launcher package reported by BadgeUtil exactly matches one of the
	 * six names in the list below.
	 */
	public boolean isMIUI() {
		BadgeUtil badgeUtil = new BadgeUtil();
		String launcherName = badgeUtil.getLauncherName(this.getApplicationContext());
		List<String> miuiList = Arrays.asList("com.miui.miuilite", "com.miui.home", "com.miui.miuihome", "com.miui.miuihome2", "com.miui.mihome", "com.miui.mihome2");
		// A null or empty launcher name returns false rather than being looked up in the list.
		if (!TextUtils.isEmpty(launcherName) && miuiList.contains(launcherName)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When Constants.isChromeBook is set, the screen stays on while this window is visible.
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Added here and removed in onDestroy, so the shared list holds each created activity
		// until it is destroyed.
		Constants.activities.add(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		inflater = LayoutInflater.from(this);
		// Hardware volume keys on this screen adjust the music stream instead of the ringer.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so the registry no longer lists this instance while the
		// framework tears it down.
		Constants.activities.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.log("hanmei", "BaseActivity onNewIntent");
		super.onNewIntent(intent);
	}

	// Re-posts queued dialogs whose dialog is missing, hidden, stale or was measured with zero size
	@Override
	protected void onResume()
	{
		Logger.log("hanmei", "BaseActivity onResume1");
		// Cleared before super.onResume, so subclass code run from the resume chain already sees
		// the activity as not stopped.
		isActivityOnStop = false;
		super.onResume();

		try {
			// When a forced re-login is pending, message 127 goes to MainActivity's handler right
			// away, with no delay.
			if(JNIMsgProxy.isNeedForceLoginAgain)
			{
				if(MainActivity.mainHandler != null)
				{
					MainActivity.mainHandler.sendEmptyMessage(127);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

		try {
			// The same pattern holds for every queue below. If the queue has items, the handler
			// exists, and the dialog is null, hidden or flagged by needsReshow, the message is
			// posted after 500 ms. Otherwise, if the dialog is showing, its size is checked. Each
			// block has its own try so that one failure cannot skip the blocks after it.
			if((MainActivity.pendingList126 != null && MainActivity.pendingList126.size() > 0))
			{
				if(MainActivity.mainHandler != null && (MainActivity.pendingDialog126 == null || !MainActivity.pendingDialog126.isShowing() || MainActivity.pendingDialog126.needsReshow()))
				{
					MainActivity.mainHandler.sendEmptyMessageDelayed(126, 500);
				}
				else if(MainActivity.mainHandler != null && (MainActivity.pendingDialog126 != null && MainActivity.pendingDialog126.isShowing()))
				{
					// Measuring the decor view with UNSPECIFIED specs gives its wanted content
					// size, whatever room the window currently has.
					View view=MainActivity.pendingDialog126.getWindow().getDecorView();  
					int w = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					int h = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					view.measure(w, h);  
					int height = view.getMeasuredHeight();  
					int width =view.getMeasuredWidth(); 
					DebugLog.log("hanmei", "dialog.width=" + width 
							+ "dialog.height=" + height);
					// A zero width or height is taken as a dialog that did not really appear, so
					// the same message is posted again after 500 ms.
					if(width == 0 || height == 0)
					{
						MainActivity.mainHandler.sendEmptyMessageDelayed(126, 500);
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// From this queue on, the reshow flag is read from the matching dialog builder, not
			// from the dialog as with queue 126.
			if((MainActivity.pendingList103 != null && MainActivity.pendingList103.size() > 0))
			{
				if(MainActivity.mainHandler != null && (MainActivity.pendingDialog103 == null || !MainActivity.pendingDialog103.isShowing() || MainActivity.pendingDialogBuilder103.needsReshow()))
				{
					MainActivity.mainHandler.sendEmptyMessageDelayed(103, 500);
				}
				else if(MainActivity.mainHandler != null && (MainActivity.pendingDialog103 != null && MainActivity.pendingDialog103.isShowing()))
				{
					View view=MainActivity.pendingDialog103.getWindow().getDecorView();  
					int w = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					int h = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					view.measure(w, h);  
					int height = view.getMeasuredHeight();  
					int width =view.getMeasuredWidth(); 
					DebugLog.log("hanmei", "dialog.width=" + width 
							+ "dialog.height=" + height);
					if(width == 0 || height == 0)
					{
						MainActivity.mainHandler.sendEmptyMessageDelayed(103, 500);
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// Queue 102 uses message code 102, under the same rules.
			if((MainActivity.pendingList102 != null && MainActivity.pendingList102.size() > 0))
			{
				if(MainActivity.mainHandler != null && (MainActivity.pendingDialog102 == null || !MainActivity.pendingDialog102.isShowing() || MainActivity.pendingDialogBuilder102.needsReshow()))
				{
					MainActivity.mainHandler.sendEmptyMessageDelayed(102, 500);
				}
				else if(MainActivity.mainHandler != null && (MainActivity.pendingDialog102 != null && MainActivity.pendingDialog102.isShowing()))
				{
					View view=MainActivity.pendingDialog102.getWindow().getDecorView();  
					int w = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					int h = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					view.measure(w, h);  
					int height = view.getMeasuredHeight();  
					int width =view.getMeasuredWidth(); 
					DebugLog.log("hanmei", "dialog.width=" + width 
							+ "dialog.height=" + height);
					if(width == 0 || height == 0)
					{
						MainActivity.mainHandler.sendEmptyMessageDelayed(102, 500);
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// Queue 82 uses message code 82, under the same rules.
			if((MainActivity.pendingList82 != null && MainActivity.pendingList82.size() > 0))
			{
				if(MainActivity.mainHandler != null && (MainActivity.pendingDialog82 == null || !MainActivity.pendingDialog82.isShowing() || MainActivity.pendingDialogBuilder82.needsReshow()))
				{
					MainActivity.mainHandler.sendEmptyMessageDelayed(82, 500);
				}
				else if(MainActivity.mainHandler != null && (MainActivity.pendingDialog82 != null && MainActivity.pendingDialog82.isShowing()))
				{
					View view=MainActivity.pendingDialog82.getWindow().getDecorView();  
					int w = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					int h = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					view.measure(w, h);  
					int height = view.getMeasuredHeight();  
					int width =view.getMeasuredWidth(); 
					DebugLog.log("hanmei", "dialog.width=" + width 
							+ "dialog.height=" + height);
					if(width == 0 || height == 0)
					{
						MainActivity.mainHandler.sendEmptyMessageDelayed(82, 500);
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// Queue 1 uses message code 1, under the same rules.
			if((MainActivity.pendingList1 != null && MainActivity.pendingList1.size() > 0))
			{
				if(MainActivity.mainHandler != null && (MainActivity.pendingDialog1 == null || !MainActivity.pendingDialog1.isShowing() || MainActivity.pendingDialogBuilder1.needsReshow()))
				{
					MainActivity.mainHandler.sendEmptyMessageDelayed(1, 500);
				}
				else if(MainActivity.mainHandler != null && (MainActivity.pendingDialog1 != null && MainActivity.pendingDialog1.isShowing()))
				{
					View view=MainActivity.pendingDialog1.getWindow().getDecorView();  
					int w = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					int h = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					view.measure(w, h);  
					int height = view.getMeasuredHeight();  
					int width =view.getMeasuredWidth(); 
					DebugLog.log("hanmei", "dialog.width=" + width 
							+ "dialog.height=" + height);
					if(width == 0 || height == 0)
					{
						MainActivity.mainHandler.sendEmptyMessageDelayed(1, 500);
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// Queue 68 uses message code 68, under the same rules.
			if((MainActivity.pendingList68 != null && MainActivity.pendingList68.size() > 0))
			{
				if(MainActivity.mainHandler != null && (MainActivity.pendingDialog68 == null || !MainActivity.pendingDialog68.isShowing() || MainActivity.pendingDialogBuilder68.needsReshow()))
				{
					MainActivity.mainHandler.sendEmptyMessageDelayed(68, 500);
				}
				else if(MainActivity.mainHandler != null && (MainActivity.pendingDialog68 != null && MainActivity.pendingDialog68.isShowing()))
				{
					View view=MainActivity.pendingDialog68.getWindow().getDecorView();  
					int w = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					int h = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					view.measure(w, h);  
					int height = view.getMeasuredHeight();  
					int width =view.getMeasuredWidth(); 
					DebugLog.log("hanmei", "dialog.width=" + width 
							+ "dialog.height=" + height);
					if(width == 0 || height == 0)
					{
						MainActivity.mainHandler.sendEmptyMessageDelayed(68, 500);
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// Queue 81 uses message code 81, under the same rules.
			if((MainActivity.pendingList81 != null && MainActivity.pendingList81.size() > 0))
			{
				if(MainActivity.mainHandler != null && (MainActivity.pendingDialog81 == null || !MainActivity.pendingDialog81.isShowing() || MainActivity.pendingDialogBuilder81.needsReshow()))
				{
					MainActivity.mainHandler.sendEmptyMessageDelayed(81, 500);
				}
				else if(MainActivity.mainHandler != null && (MainActivity.pendingDialog81 != null && MainActivity.pendingDialog81.isShowing()))
				{
					View view=MainActivity.pendingDialog81.getWindow().getDecorView();  
					int w = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					int h = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					view.measure(w, h);  
					int height = view.getMeasuredHeight();  
					int width =view.getMeasuredWidth(); 
					DebugLog.log("hanmei", "dialog.width=" + width 
							+ "dialog.height=" + height);
					if(width == 0 || height == 0)
					{
						MainActivity.mainHandler.sendEmptyMessageDelayed(81, 500);
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// Queue 48 uses message code 48, under the same rules.
			if((MainActivity.pendingList48 != null && MainActivity.pendingList48.size() > 0))
			{
				if(MainActivity.mainHandler != null && (MainActivity.pendingDialog48 == null || !MainActivity.pendingDialog48.isShowing() || MainActivity.pendingDialogBuilder48.needsReshow()))
				{
					MainActivity.mainHandler.sendEmptyMessageDelayed(48, 500);
				}
				else if(MainActivity.mainHandler != null && (MainActivity.pendingDialog48 != null && MainActivity.pendingDialog48.isShowing()))
				{
					View view=MainActivity.pendingDialog48.getWindow().getDecorView();  
					int w = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					int h = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					view.measure(w, h);  
					int height = view.getMeasuredHeight();  
					int width =view.getMeasuredWidth(); 
					DebugLog.log("hanmei", "dialog.width=" + width 
							+ "dialog.height=" + height);
					if(width == 0 || height == 0)
					{
						MainActivity.mainHandler.sendEmptyMessageDelayed(48, 500);
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// Queue 94 uses message code 94, under the same rules.
			if((MainActivity.pendingList94 != null && MainActivity.pendingList94.size() > 0))
			{
				if(MainActivity.mainHandler != null && (MainActivity.pendingDialog94 == null || !MainActivity.pendingDialog94.isShowing() || MainActivity.pendingDialogBuilder94.needsReshow()))
				{
					MainActivity.mainHandler.sendEmptyMessageDelayed(94, 500);
				}
				else if(MainActivity.mainHandler != null && (MainActivity.pendingDialog94 != null && MainActivity.pendingDialog94.isShowing()))
				{
					View view=MainActivity.pendingDialog94.getWindow().getDecorView();  
					int w = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					int h = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					view.measure(w, h);  
					int height = view.getMeasuredHeight();  
					int width =view.getMeasuredWidth(); 
					DebugLog.log("hanmei", "dialog.width=" + width 
							+ "dialog.height=" + height);
					if(width == 0 || height == 0)
					{
						MainActivity.mainHandler.sendEmptyMessageDelayed(94, 500);
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// Queue 125 uses message code 125, under the same rules.
			if((MainActivity.pendingList125 != null && MainActivity.pendingList125.size() > 0))
			{
				if(MainActivity.mainHandler != null && (MainActivity.pendingDialog125 == null || !MainActivity.pendingDialog125.isShowing() || MainActivity.pendingDialogBuilder125.needsReshow()))
				{
					MainActivity.mainHandler.sendEmptyMessageDelayed(125, 500);
				}
				else if(MainActivity.mainHandler != null && (MainActivity.pendingDialog125 != null && MainActivity.pendingDialog125.isShowing()))
				{
					View view=MainActivity.pendingDialog125.getWindow().getDecorView();  
					int w = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					int h = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					view.measure(w, h);  
					int height = view.getMeasuredHeight();  
					int width =view.getMeasuredWidth(); 
					DebugLog.log("hanmei", "dialog.width=" + width 
							+ "dialog.height=" + height);
					if(width == 0 || height == 0)
					{
						MainActivity.mainHandler.sendEmptyMessageDelayed(125, 500);
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// Queue 107 uses message code 107, under the same rules.
			if((MainActivity.pendingList107 != null && MainActivity.pendingList107.size() > 0))
			{
				if(MainActivity.mainHandler != null && (MainActivity.pendingDialog107 == null || !MainActivity.pendingDialog107.isShowing() || MainActivity.pendingDialogBuilder107.needsReshow()))
				{
					MainActivity.mainHandler.sendEmptyMessageDelayed(107, 500);
				}
				else if(MainActivity.mainHandler != null && (MainActivity.pendingDialog107 != null && MainActivity.pendingDialog107.isShowing()))
				{
					View view=MainActivity.pendingDialog107.getWindow().getDecorView();  
					int w = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					int h = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					view.measure(w, h);  
					int height = view.getMeasuredHeight();  
					int width =view.getMeasuredWidth(); 
					DebugLog.log("hanmei", "dialog.width=" + width 
							+ "dialog.height=" + height);
					if(width == 0 || height == 0)
					{
						MainActivity.mainHandler.sendEmptyMessageDelayed(107, 500);
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// Queue 108 uses message code 108, under the same rules.
			if((MainActivity.pendingList108 != null && MainActivity.pendingList108.size() > 0))
			{
				if(MainActivity.mainHandler != null && (MainActivity.pendingDialog108 == null || !MainActivity.pendingDialog108.isShowing() || MainActivity.pendingDialogBuilder108.needsReshow()))
				{
					MainActivity.mainHandler.sendEmptyMessageDelayed(108, 500);
				}
				else if(MainActivity.mainHandler != null && (MainActivity.pendingDialog108 != null && MainActivity.pendingDialog108.isShowing()))
				{
					View view=MainActivity.pendingDialog108.getWindow().getDecorView();  
					int w = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					int h = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					view.measure(w, h);  
					int height = view.getMeasuredHeight();  
					int width =view.getMeasuredWidth(); 
					DebugLog.log("hanmei", "dialog.width=" + width 
							+ "dialog.height=" + height);
					if(width == 0 || height == 0)
					{
						MainActivity.mainHandler.sendEmptyMessageDelayed(108, 500);
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// Emergency alerts are kept in BackgroundViewModel. Here the outer check needs the
			// release dialog to be non-null and alertEmergencies to be non-empty, and the message
			// is 4 on emergencyHandler.
			if((BackgroundViewModel.releaseAlertDialog != null && BackgroundViewModel.alertEmergencies.size() > 0))
			{
				if(BackgroundViewModel.emergencyHandler != null && (BackgroundViewModel.releaseAlertDialog == null || !BackgroundViewModel.releaseAlertDialog.isShowing() || BackgroundViewModel.releaseDialogBuilder.needsReshow()))
				{
					BackgroundViewModel.emergencyHandler.sendEmptyMessageDelayed(4, 500);
				}
				else if(BackgroundViewModel.emergencyHandler != null && (BackgroundViewModel.releaseAlertDialog != null && BackgroundViewModel.releaseAlertDialog.isShowing()))
				{
					View view=BackgroundViewModel.releaseAlertDialog.getWindow().getDecorView();  
					int w = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					int h = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					view.measure(w, h);  
					int height = view.getMeasuredHeight();  
					int width =view.getMeasuredWidth(); 
					DebugLog.log("hanmei", "dialog.width=" + width 
							+ "dialog.height=" + height);
					if(width == 0 || height == 0)
					{
						BackgroundViewModel.emergencyHandler.sendEmptyMessageDelayed(4, 500);
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// Queue 113 uses message code 113, under the same rules.
			if((MainActivity.pendingList113 != null && MainActivity.pendingList113.size() > 0))
			{
				if(MainActivity.mainHandler != null && (MainActivity.pendingDialog113 == null || !MainActivity.pendingDialog113.isShowing() || MainActivity.pendingDialogBuilder113.needsReshow()))
				{
					MainActivity.mainHandler.sendEmptyMessageDelayed(113, 500);
				}
				else if(MainActivity.mainHandler != null && (MainActivity.pendingDialog113 != null && MainActivity.pendingDialog113.isShowing()))
				{
					View view=MainActivity.pendingDialog113.getWindow().getDecorView();  
					int w = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					int h = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					view.measure(w, h);  
					int height = view.getMeasuredHeight();  
					int width =view.getMeasuredWidth(); 
					DebugLog.log("hanmei", "dialog.width=" + width 
							+ "dialog.height=" + height);
					if(width == 0 || height == 0)
					{
						MainActivity.mainHandler.sendEmptyMessageDelayed(113, 500);
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// Queue 114 uses message code 114, under the same rules.
			if((MainActivity.pendingList114 != null && MainActivity.pendingList114.size() > 0))
			{
				if(MainActivity.mainHandler != null && (MainActivity.pendingDialog114 == null || !MainActivity.pendingDialog114.isShowing() || MainActivity.pendingDialogBuilder114.needsReshow()))
				{
					MainActivity.mainHandler.sendEmptyMessageDelayed(114, 500);
				}
				else if(MainActivity.mainHandler != null && (MainActivity.pendingDialog114 != null && MainActivity.pendingDialog114.isShowing()))
				{
					View view=MainActivity.pendingDialog114.getWindow().getDecorView();  
					int w = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					int h = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					view.measure(w, h);  
					int height = view.getMeasuredHeight();  
					int width =view.getMeasuredWidth(); 
					DebugLog.log("hanmei", "dialog.width=" + width 
							+ "dialog.height=" + height);
					if(width == 0 || height == 0)
					{
						MainActivity.mainHandler.sendEmptyMessageDelayed(114, 500);
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// Global pop-ups in BackgroundViewModel.popUpList are posted as message 34 on
			// dialogHandler after 500 ms.
			if((BackgroundViewModel.popUpList != null && BackgroundViewModel.popUpList.size() > 0))
			{
				if(BackgroundViewModel.dialogHandler != null && (BackgroundViewModel.globalMessageDialog == null || !BackgroundViewModel.globalMessageDialog.isShowing() || MainActivity.pendingDialogBuilder94.needsReshow()))
				{
					BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(34, 500);
				}
				else if(BackgroundViewModel.dialogHandler != null && (BackgroundViewModel.globalMessageDialog != null && BackgroundViewModel.globalMessageDialog.isShowing()))
				{
					View view=BackgroundViewModel.globalMessageDialog.getWindow().getDecorView();  
					int w = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					int h = View.MeasureSpec.makeMeasureSpec(0,  
							View.MeasureSpec.UNSPECIFIED);  
					view.measure(w, h);  
					int height = view.getMeasuredHeight();  
					int width =view.getMeasuredWidth(); 
					DebugLog.log("hanmei", "dialog.width=" + width 
							+ "dialog.height=" + height);
					if(width == 0 || height == 0)
					{
						BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(34, 500);
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// After a kick-off, message 3 is sent right away when the notice dialog is absent,
			// hidden, or reports isDifferentContext. This check uses no size test.
			if(JNIMsgProxy.isKickOff) {
				if (NoticeSender.kickOffHandler != null) {
					if (null == NoticeSender.messageDialog || !NoticeSender.messageDialog.isShowing() || NoticeSender.messageDialog.isDifferentContext()) {
						NoticeSender.kickOffHandler.sendEmptyMessage(3);
					}
				}
			}
		} catch (Exception e) {
		} 

		try {
			// Pending spanned messages trigger message 97 right away whenever the list is
			// non-empty. No dialog state is checked.
			if(MainActivity.spannedMessages != null && MainActivity.spannedMessages.size() > 0)
			{
				if(MainActivity.mainHandler != null)
				{
					MainActivity.mainHandler.sendEmptyMessage(97);
				}
			}
		} catch (Exception e) {
		}

		// Runs last, after super.onResume and all dialog posts, so the button shows the current
		// state of the shared panic flags.
		initOnResumePanicSoundBtn();
	}
	
	@Override
	protected void onStop() {
		// Set before super.onStop, so the flag already reads true while the rest of the stop runs.
		isActivityOnStop = true;
		super.onStop();
	}

	/**
	 * Short toast from a string resource id.
	 */
	public void showAlertMessage(int resId){
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Short toast with literal text.
	 */
	public void showAlertMessage(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** An event conversation's page of messages (JSON), for the screen showing it; nothing here. */
	public void onConversationGetMessageListRes(String info) {
	}

	/** An event of a conversation was closed (JSON with conversation_id and message_id). */
	public void onConversationEventCloseInfo(String info) {
	}

	/** An event of a conversation was started (JSON with conversation_id and message_id). */
	public void onConversationEventStartInfo(String info) {
	}

	/** The conversations' ongoing events changed. */
	public void onConversationGetOngoingEventsUpdate(String info) {
	}

	/**
	 * Shows the button and starts its frame animation when PanicSound.panicActive is set;
	 * otherwise it hides the button. The result is also written to ChatActivity.panicSoundPlaying.
	 */
	public void showPanicSoundBtn() {
		if(iv_panic_sound == null)
		{
			// The view is looked up once and cached. In a layout without it, the method returns
			// and leaves the shared flag unchanged.
			iv_panic_sound = findViewById(R.id.iv_panic_sound);
			if(iv_panic_sound == null)
			{
				return;
			}
			// The click listener is attached only on the first successful lookup, so repeated
			// calls do not stack listeners.
			iv_panic_sound.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The flag is cleared first, so the end of the fade sees it false and hides
					// the button.
					ChatActivity.panicSoundPlaying = false;
					if (PanicSound.panicActive) { //PanicSound playing
						// While sound is active, the icon switches to the stop image and fades out
						// over 1.5 s. When sound is not active, the button is hidden at once.
						iv_panic_sound.setImageResource(R.mipmap.panic_sound_paly_stop_icon);
						AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
						animation.setDuration(1500);
						animation.setFillAfter(true);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								DebugLog.log("hanmei", "6iv_panic_sound onAnimationEnd");
								if (iv_panic_sound != null && !ChatActivity.panicSoundPlaying) {
									iv_panic_sound.setAnimation(null);
									iv_panic_sound.setVisibility(View.GONE);
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
						iv_panic_sound.startAnimation(animation);
					} else {
						iv_panic_sound.setAnimation(null);
						iv_panic_sound.setVisibility(View.GONE);
					}
					// Both branches start task -1007 and then stop PanicSound, whether or not the
					// sound was active.
					TaskHandler.startTask(-1007);
					PanicSound.stop();
				}
			});
		}
		if(iv_panic_sound != null)
		{
			// panicActive decides visibility here, whatever panicSoundPlaying held before, and
			// both branches rewrite that flag.
			if(PanicSound.panicActive)
			{
				ChatActivity.panicSoundPlaying = true;
				// The panic_sound_anim drawable must be an AnimationDrawable, because the cast on
				// the line after setAlpha needs it to start the frames.
				iv_panic_sound.setImageResource(R.drawable.panic_sound_anim);
				iv_panic_sound.setVisibility(View.VISIBLE);
				// Alpha is reset to 1 because an earlier fade may have left the view transparent.
				iv_panic_sound.setAlpha(1f);
				((AnimationDrawable) iv_panic_sound.getDrawable()).start();
			}
			else
			{
				ChatActivity.panicSoundPlaying = false;
				iv_panic_sound.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the button only if ChatActivity.panicSoundPlaying was already true, so resuming
	 * restores a button that was showing but never shows one anew. It uses the same lazy lookup
	 * and click listener as showPanicSoundBtn.
	 */
	public void initOnResumePanicSoundBtn() {
		Logger.log("hanmei", "msg.what==" + 128);
		if(iv_panic_sound == null)
		{
			iv_panic_sound = findViewById(R.id.iv_panic_sound);
			if(iv_panic_sound == null)
			{
				return;
			}
			iv_panic_sound.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChatActivity.panicSoundPlaying = false;
					if (PanicSound.panicActive) { //PanicSound playing
						iv_panic_sound.setImageResource(R.mipmap.panic_sound_paly_stop_icon);
						AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
						animation.setDuration(1500);
						animation.setFillAfter(true);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								DebugLog.log("hanmei", "5iv_panic_sound onAnimationEnd");
								if (iv_panic_sound != null && !ChatActivity.panicSoundPlaying) {
									iv_panic_sound.setAnimation(null);
									iv_panic_sound.setVisibility(View.GONE);
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
						iv_panic_sound.startAnimation(animation);
					} else {
						iv_panic_sound.setAnimation(null);
						iv_panic_sound.setVisibility(View.GONE);
					}
					TaskHandler.startTask(-1007);
					PanicSound.stop();
				}
			});
		}
		// Both flags must be set to show the button. If sound stopped while the flag stayed true,
		// the flag is cleared and the button hidden.
		if(iv_panic_sound != null && ChatActivity.panicSoundPlaying)
		{
			if(PanicSound.panicActive)
			{
				iv_panic_sound.setImageResource(R.drawable.panic_sound_anim);
				iv_panic_sound.setVisibility(View.VISIBLE);
				iv_panic_sound.setAlpha(1f);
				((AnimationDrawable)iv_panic_sound.getDrawable()).start();
			}
			else
			{
				ChatActivity.panicSoundPlaying = false;
				iv_panic_sound.setVisibility(View.GONE);
			}
		}
		else if(iv_panic_sound != null) {
			ChatActivity.panicSoundPlaying = false;
			iv_panic_sound.setVisibility(View.GONE);
		}

	}

}
