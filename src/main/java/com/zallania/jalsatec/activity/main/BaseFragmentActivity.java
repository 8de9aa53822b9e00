/*
 * Base activity for the app's fragment screens. It adds each instance to the shared
 * Constants.activities list in onCreate and removes it in onDestroy. getResources applies the
 * saved language and font scale, and there are helpers for toasts, hiding the keyboard, launcher
 * detection and tap debouncing. On each resume it re-posts show messages for queued dialogs kept
 * as static state in MainActivity, BackgroundViewModel and NoticeSender, so a dialog that was
 * never shown or was laid out at zero size is shown again. It also drives a panic-sound button
 * whose visibility follows the static ChatActivity.panicSoundPlaying and PanicSound.panicActive
 * flags, which every instance reads and writes.
 */
package com.zallania.jalsatec.activity.main;

import android.content.Context;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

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

public class BaseFragmentActivity extends FragmentActivity {
	
	/**
	 * Created once in onCreate from this activity's context, so it is null before super.onCreate
	 * returns.
	 */
	protected LayoutInflater inflater;
	/**
	 * Display size in pixels, read once in onCreate; later size changes are not picked up unless
	 * onCreate runs again.
	 */
	protected int screenWidth;
	protected int screenHeight;
	/**
	 * True from construction until the first onResume, then false while resumed and true again
	 * from onStop.
	 */
	boolean stopped=true;
	/**
	 * Found lazily by the panic-sound methods; it stays null if the layout has no
	 * R.id.iv_panic_sound view, and each later call retries the lookup.
	 */
	ImageView panicSoundBtn;
	/**
	 * Time in milliseconds of the last click that isFastDoubleClick accepted. It starts at 0, so
	 * the first check always passes on a normal clock.
	 */
	private long lastClickTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only Chromebook builds keep the screen on for as long as this window is visible.
		if (Constants.isChromeBook) {
			getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Registration comes right after super.onCreate, and onDestroy removes it, so the shared
		// list holds only activities that have not yet been destroyed.
		Constants.activities.add(this);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		inflater = LayoutInflater.from(this);
		// Hardware volume keys adjust the music stream while this activity is in front, not the
		// ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onDestroy() {
		// Removal happens before super.onDestroy so the list never holds an activity whose
		// destruction is under way.
		Constants.activities.remove(this);
		super.onDestroy();
	}
	
	/**
	 * Works on the application-wide Resources object, not this activity's own. Every call writes
	 * the configuration back with updateConfiguration, so the chosen locale and font scale affect
	 * every user of those Resources.
	 */
	public Resources getResources() {
        MyApplication application = MyApplication.getInstance();
        Resources activity_res = application.getResources();
        // The language choice is stored under key "name" in the private "language" preferences
        // file; a missing entry reads as an empty string.
        SharedPreferences languageState = this.getSharedPreferences("language", Context.MODE_PRIVATE);
        String language_var = languageState.getString("name", "");

        Configuration configuration = activity_res.getConfiguration();
        // Font scale is pinned to 1 so the system font-size setting never enlarges text in these
        // screens.
        configuration.fontScale = (float) 1;

        // Choices are matched against fixed positions in Constants.languageArrays. Entries 0 and 7
        // both map to US English, 1 to UK English, and 2 to 6 to Spanish, French, Chinese,
        // Japanese and Portuguese.
        if (language_var.equals(Constants.languageArrays[0]) || language_var.equals(Constants.languageArrays[7])) {
            configuration.setLocale(Locale.US);
        } else if (language_var.equals(Constants.languageArrays[1])) {
            configuration.setLocale(Locale.UK);
        } else if (language_var.equals(Constants.languageArrays[2])) {
            configuration.setLocale(new Locale("es"));
        } else if (language_var.equals(Constants.languageArrays[3])) {
            configuration.setLocale(new Locale("fr"));
        } else if (language_var.equals(Constants.languageArrays[4])) {
            configuration.setLocale(new Locale("zh"));
        } else if (language_var.equals(Constants.languageArrays[5])) {
            configuration.setLocale(new Locale("ja"));
        } else if (language_var.equals(Constants.languageArrays[6])) {
            configuration.setLocale(new Locale("pt"));
        } else {
            // An empty value means the user never chose a language, so the saved system language
            // from Constants.myLocalSystemLanguage is used. Any other unmatched value falls back
            // to plain English.
            if (language_var.equals("")) {
                configuration.setLocale(new Locale(Constants.myLocalSystemLanguage));
            } else {
                configuration.setLocale(Locale.ENGLISH);
            }
        }
        activity_res.updateConfiguration(configuration, activity_res.getDisplayMetrics());
        return activity_res;
    }
	
	/**
	 * 隐藏输入法
	 */
	public void hideSoftInputView() {
		// Does nothing when no view has focus, because the window token comes from the focused
		// view.
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Returns true only when the launcher package name reported by BadgeUtil is one of the six
	 * listed names; a null or empty name gives false.
	 */
	public  boolean isMIUI()
	{
		BadgeUtil badgeUtil = new BadgeUtil();
		String launcherName = badgeUtil.getLauncherName(getApplicationContext());
		List<String> names = Arrays.asList("com.miui.miuilite", "com.miui.home", "com.miui.miuihome", "com.miui.miuihome2", "com.miui.mihome", "com.miui.mihome2");
		if(!TextUtils.isEmpty(launcherName) && names.contains(launcherName))
			return true;
		else
			return false;
	}
	
	/**
	 * msgid is a string resource id. The toast uses the short duration and this activity as its
	 * context.
	 */
	public void showAlertMessage(int msgid) {
		Toast.makeText(this, msgid, Toast.LENGTH_SHORT).show();
	}
	
	public void showAlertMessage(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Brings the panic-sound button in line with the shared flags when the screen resumes. It
	 * never sets ChatActivity.panicSoundPlaying to true itself; it only shows the button when the
	 * flag is already true and PanicSound.panicActive holds.
	 */
	public void initOnResumePanicSoundBtn()
	{
		DebugLog.log("devtrace", "initOnResumePanicSoundBtn BaseFragment"+(panicSoundBtn==null)+ ChatActivity.panicSoundPlaying);
		if(panicSoundBtn==null)
		{
			// The click listener is attached only the first time the view is found, so repeated
			// calls do not stack listeners on the same button.
			panicSoundBtn= this.findViewById(R.id.iv_panic_sound);
			if(panicSoundBtn==null)
				return;
			panicSoundBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The flag is cleared first, so the fade-out's end callback sees false and
					// hides the button unless something sets it to true again during the 1500 ms
					// fade.
					ChatActivity.panicSoundPlaying=false;
					if (PanicSound.panicActive) {
						// While panic sound is active, the icon switches to the stop image and
						// fades from fully opaque to transparent over 1500 ms. fillAfter keeps it
						// transparent until the end callback hides it.
						panicSoundBtn.setImageResource(R.mipmap.panic_sound_paly_stop_icon);
						AlphaAnimation aa = new AlphaAnimation(1, 0);
						aa.setDuration(1500);
						aa.setFillAfter(true);
						aa.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}
									@Override
									public void onAnimationEnd(Animation animation) {
										DebugLog.log("devtrace", "1iv_panic_sound onAnimationEnd");
										if(panicSoundBtn!=null&&!ChatActivity.panicSoundPlaying)
										{
											panicSoundBtn.setAnimation(null);
											panicSoundBtn.setVisibility(View.GONE);
										}
									}
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
								});
						panicSoundBtn.startAnimation(aa);
					} else {
						// With no active panic sound there is nothing to fade, so the button is
						// hidden at once and any leftover animation is cleared.
						panicSoundBtn.setAnimation(null);
						panicSoundBtn.setVisibility(View.GONE);
					}
					// Task -1007 is cancelled before PanicSound.stop on every tap, whichever
					// branch ran above.
					TaskHandler.cancelTask(-1007);

					PanicSound.stop();
				}
			});
		}
		if(panicSoundBtn!=null&&ChatActivity.panicSoundPlaying)
		{
			if(PanicSound.panicActive) {
				// The cast below requires R.drawable.panic_sound_anim to be an animation list; the
				// animation is started after the view is made visible at full alpha, which undoes
				// any earlier fade.
				panicSoundBtn.setImageResource(R.drawable.panic_sound_anim);

				panicSoundBtn.setVisibility(View.VISIBLE);
				panicSoundBtn.setAlpha(1f);
				AnimationDrawable animationDrawable = (AnimationDrawable) panicSoundBtn.getDrawable();
				animationDrawable.start();
			} else {
				// The shared flag says playing but no panic sound is active, so the flag is reset
				// and the button hidden to keep the two in step.
				ChatActivity.panicSoundPlaying=false;
				panicSoundBtn.setVisibility(View.GONE);
			}
		}
		else if(panicSoundBtn!=null) {
			ChatActivity.panicSoundPlaying=false;
			panicSoundBtn.setVisibility(View.GONE);
		}
	}
	/**
	 * Same lookup and click handling as initOnResumePanicSoundBtn, but when PanicSound.panicActive
	 * is true this method sets ChatActivity.panicSoundPlaying to true itself instead of waiting
	 * for the flag. With no active sound it clears the flag and hides the button.
	 */
	public void showPanicSoundBtn()
	{
		if(panicSoundBtn==null)
		{
			panicSoundBtn= this.findViewById(R.id.iv_panic_sound);
			if(panicSoundBtn==null)
				return;
			panicSoundBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ChatActivity.panicSoundPlaying=false;
					if (PanicSound.panicActive) {
						panicSoundBtn.setImageResource(R.mipmap.panic_sound_paly_stop_icon);
						AlphaAnimation aa = new AlphaAnimation(1, 0);
						aa.setDuration(1500);
						aa.setFillAfter(true);
						aa.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								DebugLog.log("devtrace", "2iv_panic_sound onAnimationEnd");
								if(panicSoundBtn!=null&&!ChatActivity.panicSoundPlaying)
								{
									panicSoundBtn.setAnimation(null);
									panicSoundBtn.setVisibility(View.GONE);
								}
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
						panicSoundBtn.startAnimation(aa);
					} else {
						panicSoundBtn.setAnimation(null);
						panicSoundBtn.setVisibility(View.GONE);
					}
					TaskHandler.cancelTask(-1007);

					PanicSound.stop();
				}
			});
		}
		if(panicSoundBtn!=null) {
			if (PanicSound.panicActive) {
				// Setting the shared flag before the animation starts means a fade still running
				// from an earlier dismissal will not hide the button when it ends.
				ChatActivity.panicSoundPlaying = true;
				panicSoundBtn.setImageResource(R.drawable.panic_sound_anim);

				panicSoundBtn.setVisibility(View.VISIBLE);
				panicSoundBtn.setAlpha(1f);
				AnimationDrawable animationDrawable = (AnimationDrawable) panicSoundBtn.getDrawable();
				animationDrawable.start();
			} else {
				ChatActivity.panicSoundPlaying=false;
				panicSoundBtn.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * The button fades out only when it is visible and Constants.mContext is a ChatActivity; in
	 * every other case it is hidden at once. Both paths clear ChatActivity.panicSoundPlaying.
	 * Nothing happens when the view was never found.
	 */
	public void dismissPanicSoundBtn()
	{
		if(panicSoundBtn!=null&&Constants.mContext!=null&&panicSoundBtn.getVisibility()==View.VISIBLE&& Constants.mContext instanceof ChatActivity) {
			AlphaAnimation aa = new AlphaAnimation(1, 0);
			aa.setDuration(1500);
			aa.setFillAfter(true);
			aa.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					DebugLog.log("devtrace", "3iv_panic_sound onAnimationEnd");
					if(panicSoundBtn!=null&&!ChatActivity.panicSoundPlaying)
					{
						panicSoundBtn.setAnimation(null);
						panicSoundBtn.setVisibility(View.GONE);
					}
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			// The flag is cleared right after the fade starts, so the end callback hides the
			// button 1500 ms later unless a show call sets the flag again in between.
			panicSoundBtn.startAnimation(aa);
			ChatActivity.panicSoundPlaying = false;
		}
		else if(panicSoundBtn!=null) {
			panicSoundBtn.setAnimation(null);
			panicSoundBtn.setVisibility(View.GONE);
			ChatActivity.panicSoundPlaying = false;
		}
	}
	/**
	 * A click counts as a double click when it comes 0 to 300 ms after the last accepted one. For
	 * example, lastClickTime 1000 and now 1200 gives 200, which returns true. Rejected clicks do
	 * not move lastClickTime, so taps at 1200 and 1290 are both rejected, while 1400 (400 ms) is
	 * accepted and becomes the new reference. A negative gap, from a clock that went backwards,
	 * counts as accepted and resets the reference.
	 */
	public boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if ( 0 <= timeD && timeD <= 300) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.log("devtrace","BaseFragmentActivity onNewIntent");
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		Logger.log("devtrace","BaseActivity onResume1");
		// Marked as running before super.onResume, so code that checks the flag during the resume
		// sees the activity as active.
		stopped = false;

		super.onResume();
		try {
			// Message 127 is sent at once, without delay, whenever the forced-login flag is set
			// and MainActivity's handler exists.
			if(JNIMsgProxy.isNeedForceLoginAgain&&MainActivity.mainHandler!=null)
			{
				MainActivity.mainHandler.sendEmptyMessage(127);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// For each pending popup queue: re-post the show message when its dialog is gone or was laid out with zero size
		try {
			// The 500 ms delay on each repost below lets the resumed window settle before a
			// handler tries to show a dialog. Measuring with UNSPECIFIED specs gives the decor
			// view's natural size. A width or height of 0 means the dialog is on screen with no
			// visible size, so its message is posted again.
			if(BackgroundViewModel.popUpList !=null&& BackgroundViewModel.popUpList.size()>0) {
				if (BackgroundViewModel.dialogHandler != null && (BackgroundViewModel.globalMessageDialog == null || !BackgroundViewModel.globalMessageDialog.isShowing() || MainActivity.globalMessageDialogBuilder.needsReshow())) {
					BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(34, 500);
				} else if (BackgroundViewModel.dialogHandler != null && BackgroundViewModel.globalMessageDialog != null && BackgroundViewModel.globalMessageDialog.isShowing()) {
					View decorView = BackgroundViewModel.globalMessageDialog.getWindow().getDecorView();
					decorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = decorView.getMeasuredHeight();
					int width = decorView.getMeasuredWidth();
					DebugLog.log("devtrace", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(34, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Every MainActivity block below follows this same pattern. Each one pairs a pending
			// list with its own dialog and builder, and the block's message number matches the
			// number in the field names. Each block has its own try, so a failure in one queue
			// does not stop the rest.
			if(MainActivity.pendingForMsg126!=null&& MainActivity.pendingForMsg126.size()>0) {
				if (MainActivity.mainHandler != null && (MainActivity.dialogForMsg126 == null || !MainActivity.dialogForMsg126.isShowing() || MainActivity.dialogForMsg126.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(126, 500);
				} else if (MainActivity.mainHandler != null && MainActivity.dialogForMsg126 != null && MainActivity.dialogForMsg126.isShowing()) {
					View decorView = MainActivity.dialogForMsg126.getWindow().getDecorView();
					decorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = decorView.getMeasuredHeight();
					int width = decorView.getMeasuredWidth();
					DebugLog.log("devtrace", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.mainHandler.sendEmptyMessageDelayed(126, 500);
					}
				}
			}
		} catch (Exception e) {

		}
		try {
			if(MainActivity.pendingForMsg103!=null&&MainActivity.pendingForMsg103.size()>0) {
				if (MainActivity.mainHandler != null && (MainActivity.dialogForMsg103 == null || !MainActivity.dialogForMsg103.isShowing() || MainActivity.builderForMsg103.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(103, 500);
				} else if (MainActivity.mainHandler != null && MainActivity.dialogForMsg103 != null && MainActivity.dialogForMsg103.isShowing()) {
					View decorView = MainActivity.dialogForMsg103.getWindow().getDecorView();
					decorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = decorView.getMeasuredHeight();
					int width = decorView.getMeasuredWidth();
					DebugLog.log("devtrace", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.mainHandler.sendEmptyMessageDelayed(103, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			if(MainActivity.pendingForMsg102!=null&&MainActivity.pendingForMsg102.size()>0) {
				if (MainActivity.mainHandler != null && (MainActivity.dialogForMsg102 == null || !MainActivity.dialogForMsg102.isShowing() || MainActivity.builderForMsg102.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(102, 500);
				} else if (MainActivity.mainHandler != null && MainActivity.dialogForMsg102 != null && MainActivity.dialogForMsg102.isShowing()) {
					View decorView = MainActivity.dialogForMsg102.getWindow().getDecorView();
					decorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = decorView.getMeasuredHeight();
					int width = decorView.getMeasuredWidth();
					DebugLog.log("devtrace", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.mainHandler.sendEmptyMessageDelayed(102, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			if(MainActivity.pendingForMsg82!=null&&MainActivity.pendingForMsg82.size()>0) {
				if (MainActivity.mainHandler != null && (MainActivity.dialogForMsg82 == null || !MainActivity.dialogForMsg82.isShowing() || MainActivity.builderForMsg82.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(82, 500);
				} else if (MainActivity.mainHandler != null && MainActivity.dialogForMsg82 != null && MainActivity.dialogForMsg82.isShowing()) {
					View decorView = MainActivity.dialogForMsg82.getWindow().getDecorView();
					decorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = decorView.getMeasuredHeight();
					int width = decorView.getMeasuredWidth();
					DebugLog.log("devtrace", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.mainHandler.sendEmptyMessageDelayed(82, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			if(MainActivity.pendingForMsg1!=null&&MainActivity.pendingForMsg1.size()>0) {
				if (MainActivity.mainHandler != null && (MainActivity.dialogForMsg1 == null || !MainActivity.dialogForMsg1.isShowing() || MainActivity.builderForMsg1.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(1, 500);
				} else if (MainActivity.mainHandler != null && MainActivity.dialogForMsg1 != null && MainActivity.dialogForMsg1.isShowing()) {
					View decorView = MainActivity.dialogForMsg1.getWindow().getDecorView();
					decorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = decorView.getMeasuredHeight();
					int width = decorView.getMeasuredWidth();
					DebugLog.log("devtrace", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.mainHandler.sendEmptyMessageDelayed(1, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			if(MainActivity.pendingForMsg68!=null&&MainActivity.pendingForMsg68.size()>0) {
				if (MainActivity.mainHandler != null && (MainActivity.dialogForMsg68 == null || !MainActivity.dialogForMsg68.isShowing() || MainActivity.builderForMsg68.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(68, 500);
				} else if (MainActivity.mainHandler != null && MainActivity.dialogForMsg68 != null && MainActivity.dialogForMsg68.isShowing()) {
					View decorView = MainActivity.dialogForMsg68.getWindow().getDecorView();
					decorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = decorView.getMeasuredHeight();
					int width = decorView.getMeasuredWidth();
					DebugLog.log("devtrace", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.mainHandler.sendEmptyMessageDelayed(68, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			if(MainActivity.pendingForMsg81!=null&&MainActivity.pendingForMsg81.size()>0) {
				if (MainActivity.mainHandler != null && (MainActivity.dialogForMsg81 == null || !MainActivity.dialogForMsg81.isShowing() || MainActivity.builderForMsg81.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(81, 500);
				} else if (MainActivity.mainHandler != null && MainActivity.dialogForMsg81 != null && MainActivity.dialogForMsg81.isShowing()) {
					View decorView = MainActivity.dialogForMsg81.getWindow().getDecorView();
					decorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = decorView.getMeasuredHeight();
					int width = decorView.getMeasuredWidth();
					DebugLog.log("devtrace", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.mainHandler.sendEmptyMessageDelayed(81, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			if(MainActivity.pendingForMsg48!=null&&MainActivity.pendingForMsg48.size()>0) {
				if (MainActivity.mainHandler != null && (MainActivity.dialogForMsg48 == null || !MainActivity.dialogForMsg48.isShowing() || MainActivity.builderForMsg48.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(48, 500);
				} else if (MainActivity.mainHandler != null && MainActivity.dialogForMsg48 != null && MainActivity.dialogForMsg48.isShowing()) {
					View decorView = MainActivity.dialogForMsg48.getWindow().getDecorView();
					decorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = decorView.getMeasuredHeight();
					int width = decorView.getMeasuredWidth();
					DebugLog.log("devtrace", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.mainHandler.sendEmptyMessageDelayed(48, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			if(MainActivity.pendingForMsg94!=null&&MainActivity.pendingForMsg94.size()>0) {
				if (MainActivity.mainHandler != null && (MainActivity.dialogForMsg94 == null || !MainActivity.dialogForMsg94.isShowing() || MainActivity.globalMessageDialogBuilder.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(94, 500);
				} else if (MainActivity.mainHandler != null && MainActivity.dialogForMsg94 != null && MainActivity.dialogForMsg94.isShowing()) {
					View decorView = MainActivity.dialogForMsg94.getWindow().getDecorView();
					decorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = decorView.getMeasuredHeight();
					int width = decorView.getMeasuredWidth();
					DebugLog.log("devtrace", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.mainHandler.sendEmptyMessageDelayed(94, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			if(MainActivity.pendingForMsg125!=null&&MainActivity.pendingForMsg125.size()>0) {
				if (MainActivity.mainHandler != null && (MainActivity.dialogForMsg125 == null || !MainActivity.dialogForMsg125.isShowing() || MainActivity.builderForMsg125.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(125, 500);
				} else if (MainActivity.mainHandler != null && MainActivity.dialogForMsg125 != null && MainActivity.dialogForMsg125.isShowing()) {
					View decorView = MainActivity.dialogForMsg125.getWindow().getDecorView();
					decorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = decorView.getMeasuredHeight();
					int width = decorView.getMeasuredWidth();
					DebugLog.log("devtrace", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.mainHandler.sendEmptyMessageDelayed(125, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// This block uses emergencyHandler message 4 and the release builder's shouldReshow.
			// It depends on BackgroundViewModel.releaseAlertDialog already being non-null and
			// alertEmergencies being non-empty.
			if(BackgroundViewModel.releaseAlertDialog!=null&&BackgroundViewModel.alertEmergencies.size()>0) {
				if (BackgroundViewModel.emergencyHandler != null && (BackgroundViewModel.releaseAlertDialog == null || !BackgroundViewModel.releaseAlertDialog.isShowing() || BackgroundViewModel.releaseDialogBuilder.shouldReshow())) {
					BackgroundViewModel.emergencyHandler.sendEmptyMessageDelayed(4, 500);
				} else if (BackgroundViewModel.emergencyHandler != null && BackgroundViewModel.releaseAlertDialog != null && BackgroundViewModel.releaseAlertDialog.isShowing()) {
					View decorView = BackgroundViewModel.releaseAlertDialog.getWindow().getDecorView();
					decorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = decorView.getMeasuredHeight();
					int width = decorView.getMeasuredWidth();
					DebugLog.log("devtrace", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						BackgroundViewModel.emergencyHandler.sendEmptyMessageDelayed(4, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			if(MainActivity.pendingForMsg107!=null&&MainActivity.pendingForMsg107.size()>0) {
				if (MainActivity.mainHandler != null && (MainActivity.dialogForMsg107 == null || !MainActivity.dialogForMsg107.isShowing() || MainActivity.builderForMsg107.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(107, 500);
				} else if (MainActivity.mainHandler != null && MainActivity.dialogForMsg107 != null && MainActivity.dialogForMsg107.isShowing()) {
					View decorView = MainActivity.dialogForMsg107.getWindow().getDecorView();
					decorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = decorView.getMeasuredHeight();
					int width = decorView.getMeasuredWidth();
					DebugLog.log("devtrace", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.mainHandler.sendEmptyMessageDelayed(107, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			if(MainActivity.pendingForMsg108!=null&&MainActivity.pendingForMsg108.size()>0) {
				if (MainActivity.mainHandler != null && (MainActivity.dialogForMsg108 == null || !MainActivity.dialogForMsg108.isShowing() || MainActivity.builderForMsg108.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(108, 500);
				} else if (MainActivity.mainHandler != null && MainActivity.dialogForMsg108 != null && MainActivity.dialogForMsg108.isShowing()) {
					View decorView = MainActivity.dialogForMsg108.getWindow().getDecorView();
					decorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = decorView.getMeasuredHeight();
					int width = decorView.getMeasuredWidth();
					DebugLog.log("devtrace", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.mainHandler.sendEmptyMessageDelayed(108, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			if(MainActivity.pendingForMsg113!=null&&MainActivity.pendingForMsg113.size()>0) {
				if (MainActivity.mainHandler != null && (MainActivity.dialogForMsg113 == null || !MainActivity.dialogForMsg113.isShowing() || MainActivity.builderForMsg113.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(113, 500);
				} else if (MainActivity.mainHandler != null && MainActivity.dialogForMsg113 != null && MainActivity.dialogForMsg113.isShowing()) {
					View decorView = MainActivity.dialogForMsg113.getWindow().getDecorView();
					decorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = decorView.getMeasuredHeight();
					int width = decorView.getMeasuredWidth();
					DebugLog.log("devtrace", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.mainHandler.sendEmptyMessageDelayed(113, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			if(MainActivity.pendingForMsg114!=null&&MainActivity.pendingForMsg114.size()>0) {
				if (MainActivity.mainHandler != null && (MainActivity.dialogForMsg114 == null || !MainActivity.dialogForMsg114.isShowing() || MainActivity.builderForMsg114.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(114, 500);
				} else if (MainActivity.mainHandler != null && MainActivity.dialogForMsg114 != null && MainActivity.dialogForMsg114.isShowing()) {
					View decorView = MainActivity.dialogForMsg114.getWindow().getDecorView();
					decorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = decorView.getMeasuredHeight();
					int width = decorView.getMeasuredWidth();
					DebugLog.log("devtrace", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.mainHandler.sendEmptyMessageDelayed(114, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// The kick-off dialog is re-requested at once with message 3 when it is missing,
			// hidden, or tied to a different context, as reported by isDifferentContext. No size
			// check is made here.
			if (JNIMsgProxy.isKickOff && NoticeSender.kickOffHandler != null) {
				if (NoticeSender.messageDialog == null || !NoticeSender.messageDialog.isShowing() || NoticeSender.messageDialog.isDifferentContext()) {
					NoticeSender.kickOffHandler.sendEmptyMessage(3);
				}
			}
		} catch (Exception e) {
		}

		try {
			// Queue 97 has no dialog check: message 97 is sent at once on each resume while its
			// list is non-empty.
			if (null != MainActivity.pendingForMsg97 && MainActivity.pendingForMsg97.size() > 0 && MainActivity.mainHandler != null) {

				MainActivity.mainHandler.sendEmptyMessage(97);
			}
		} catch (Exception e) {
		}
		// Runs last, after super.onResume and the dialog reposts, so the content view exists and
		// findViewById can find the button.
		initOnResumePanicSoundBtn();
	}

	@Override
	protected void onStop() {
		// Set before super.onStop so anything checking the flag during the stop already sees the
		// activity as stopped.
		stopped = true;
		super.onStop();
	}

}
