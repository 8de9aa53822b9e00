/*
 * Serves as a shared base for the app's activities. It registers each instance in
 * Constants.activities from onCreate until onDestroy, and it forces the locale and font scale
 * through getResources. On every resume it nudges static popup handlers to show again any queued
 * dialog that is missing, hidden, flagged for a reshow or measured at zero size. It also manages a
 * panic-sound image button whose visibility follows the PanicSound.panicActive and
 * ChatActivity.panicSoundPlaying flags.
 */
package com.zallania.android.mobile_emergency.app.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import badger.BadgeUtil;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import logging.DebugLog;
import logging.Logger;

public class BaseActivity extends Activity {
	/**
	 * Holds only the most recent dialog from createProgressDialog; a second call before dismissing
	 * overwrites it, so the earlier dialog can no longer be reached through dismissProgressDialog.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Looked up lazily from R.id.iv_panic_sound by the panic-button methods; it stays null in
	 * activities whose layout lacks that view.
	 */
	ImageView iv_panic_sound;
	public final static int TIME = 0;

	/**
	 * Starts true, is set false at the top of onResume and true again in onStop, so it is false
	 * only while the activity is between resume and stop.
	 */
	public boolean isActivityOnStop = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate, so the instance is already in the shared collection
		// while subclass setup runs.
		Constants.activities.add(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, mirroring the registration in onCreate.
		Constants.activities.remove(this);
		super.onDestroy();
	}

	/**
	 * 弹出对话框
	 */
	protected void createProgressDialog(String text) {
		// Each call builds and shows a new dialog with the given message; pair it with
		// dismissProgressDialog.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(text);
		mProgressDialog.show();
	}

	/**
	 * 关闭对话框
	 */
	protected void dismissProgressDialog() {
		// The null guard makes this a no-op when no dialog was ever created; an already dismissed
		// dialog is dismissed again.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/*
	 * 设置语言
	 */
	@Override
	public Resources getResources() {
			// Works on the application's Resources rather than this activity's, so the
			// configuration change made below is applied to that shared object on every call.
			Resources res = MyApplication.getInstance().getResources();
			Configuration config = res.getConfiguration();
			// 应用用户选择语言
			SharedPreferences sharedPreferences = getSharedPreferences(
					"language", MODE_PRIVATE);
			// An empty string is the default when no language has been saved under the "name" key
			// of the "language" preferences.
			String languageToLoad = sharedPreferences.getString("name", "");
			// Pinning the font scale to 1.0 makes text ignore the system font-size setting.
			config.fontScale = 1.0f;
			// Entries 0 and 7 of Constants.languageArrays both map to US English; for example, a
			// stored value equal to languageArrays[7] takes this branch.
			if (languageToLoad.equals(Constants.languageArrays[0])
					|| languageToLoad.equals(Constants.languageArrays[7])) {
				config.setLocale(Locale.US);
		    } else if (languageToLoad.equals(Constants.languageArrays[1])){
				config.setLocale(Locale.UK);
			} else if (languageToLoad.equals(Constants.languageArrays[2])){
				config.setLocale(new Locale("es"));
			}else if (languageToLoad.equals(Constants.languageArrays[3])){
				config.setLocale(new Locale("fr"));
			}else if (languageToLoad.equals(Constants.languageArrays[4])){
				config.setLocale(new Locale("zh"));
			}else if (languageToLoad.equals(Constants.languageArrays[5])){
				config.setLocale(new Locale("ja"));
			}else if (languageToLoad.equals(Constants.languageArrays[6])){
				config.setLocale(new Locale("pt"));
			}else if (languageToLoad.equals("")){

				// With nothing saved, the locale comes from Constants.myLocalSystemLanguage.
				config.setLocale(new Locale(Constants.myLocalSystemLanguage));
			}
			else {
				// Any non-empty value matching none of entries 0 to 7 falls back to plain English.
				config.setLocale(Locale.ENGLISH);
			}
			// The updated configuration is written back before returning, so resources loaded
			// through the returned object use the chosen locale.
			res.updateConfiguration(config, res.getDisplayMetrics());
			return res;
	}
	protected void showMsg(int resId){
		// resId must be a string resource id, because this Toast.makeText overload takes a
		// resource.
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
	
	protected void openActivity(Class<?> clazz){
		// Starts the target activity with an empty explicit intent; no extras or flags are added.
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		startActivity(intent);
	}
	@Override
	protected void onResume() {
		Logger.info("jsmith", "BaseActivity onResume1");

		// Cleared before super.onResume, so anything that runs during the resume already sees the
		// activity as not stopped.
		isActivityOnStop = false;
		super.onResume();
		// Re-post pending popups whose dialog is not (properly) shown
		try {
			// Runs only when popups are queued. If the handler exists and the dialog is absent,
			// hidden or flagged by needsReshow, message 34 is posted after 500 ms. Otherwise a
			// showing dialog gets a size check below. Each block has its own try/catch, so an
			// exception in one does not stop the later blocks.
			if (BackgroundViewModel.popUpList != null && BackgroundViewModel.popUpList.size() > 0) {
				if (BackgroundViewModel.dialogHandler != null
						&& (BackgroundViewModel.globalMessageDialog == null
								|| !BackgroundViewModel.globalMessageDialog.isShowing() || MainActivity.popupBuilder94
								.needsReshow())) {
					BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(34, 500);
				} else {
					if (BackgroundViewModel.dialogHandler != null && BackgroundViewModel.globalMessageDialog != null
							&& BackgroundViewModel.globalMessageDialog.isShowing()) {
						View view = BackgroundViewModel.globalMessageDialog.getWindow()
								.getDecorView();
						// With UNSPECIFIED mode and size 0 the spec is simply 0, letting the decor
						// view report its natural size. The variable is then reused for the
						// measured pixel size.
						int width = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int height = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);

						view.measure(width, height);

						height = view.getMeasuredHeight();// 視窗的高度
						width = view.getMeasuredWidth(); // 視窗的寬度
						DebugLog.log("jsmith", "dialog.width=" + width
								+ "dialog.height=" + height);
						// A dialog that is showing but measures 0 in either dimension counts as
						// not properly displayed. For example, 0×480 triggers the same 500 ms
						// re-post.
						if (width == 0 || height == 0) {
							BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(34, 500);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Same pattern as above, driven by MainActivity's static queue, dialog and builder.
			// The message code posted to mainHandler matches the number in the field names, here
			// 103.
			if (MainActivity.pendingPopups103 != null && MainActivity.pendingPopups103.size() > 0) {
				if (MainActivity.mainHandler != null
						&& (MainActivity.popupDialog103 == null || !MainActivity.popupDialog103.isShowing() || MainActivity.popupBuilder103.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(103, 500);
				} else {
					if (MainActivity.mainHandler != null && MainActivity.popupDialog103 != null
							&& MainActivity.popupDialog103.isShowing()) {
						View view = MainActivity.popupDialog103
								.getWindow().getDecorView();
						int width = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int height = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						view.measure(width, height);

						height = view.getMeasuredHeight();// 視窗的高度
						width = view.getMeasuredWidth(); // 視窗的寬度
						DebugLog.log("jsmith", "dialog.width=" + width
								+ "dialog.height=" + height);
						if (width == 0 || height == 0) {
							MainActivity.mainHandler.sendEmptyMessageDelayed(103,
									500);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Same re-post pattern for queue 102, posting message 102.
			if (MainActivity.pendingPopups102 != null
					&& MainActivity.pendingPopups102.size() > 0) {
				if (MainActivity.mainHandler != null
						&& (MainActivity.popupDialog102 == null
								|| !MainActivity.popupDialog102.isShowing() || MainActivity.popupBuilder102.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(102,
							500);
				} else {
					if (MainActivity.mainHandler != null && MainActivity.popupDialog102 != null
							&& MainActivity.popupDialog102.isShowing()) {
						View view = MainActivity.popupDialog102
								.getWindow().getDecorView();
						int width = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int height = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						view.measure(width, height);

						height = view.getMeasuredHeight();// 視窗的高度
						width = view.getMeasuredWidth(); // 視窗的寬度
						DebugLog.log("jsmith", "dialog.width=" + width
								+ "dialog.height=" + height);
						if (width == 0 || height == 0) {
							MainActivity.mainHandler.sendEmptyMessageDelayed(102, 500);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Same re-post pattern for queue 82, posting message 82.
			if (MainActivity.pendingPopups82 != null
					&& MainActivity.pendingPopups82.size() > 0) {
				if (MainActivity.mainHandler != null
						&& (MainActivity.popupDialog82 == null
								|| !MainActivity.popupDialog82.isShowing() || MainActivity.popupBuilder82.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(82,
							500);
				} else {
					if (MainActivity.mainHandler != null && MainActivity.popupDialog82 != null
							&& MainActivity.popupDialog82.isShowing()) {
						View view = MainActivity.popupDialog82
								.getWindow().getDecorView();
						int width = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int height = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						view.measure(width, height);

						height = view.getMeasuredHeight();// 視窗的高度
						width = view.getMeasuredWidth(); // 視窗的寬度
						DebugLog.log("jsmith", "dialog.width=" + width
								+ "dialog.height=" + height);
						if (width == 0 || height == 0) {
							MainActivity.mainHandler.sendEmptyMessageDelayed(82, 500);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Same re-post pattern for queue 1, posting message 1 to mainHandler.
			if (MainActivity.pendingPopups1 != null
					&& MainActivity.pendingPopups1.size() > 0) {
				if (MainActivity.mainHandler != null
						&& (MainActivity.popupDialog1 == null
								|| !MainActivity.popupDialog1.isShowing() || MainActivity.popupBuilder1.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(1, 500);
				} else {
					if (MainActivity.mainHandler != null && MainActivity.popupDialog1 != null
							&& MainActivity.popupDialog1.isShowing()) {
						View view = MainActivity.popupDialog1
								.getWindow().getDecorView();
						int width = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int height = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						view.measure(width, height);

						height = view.getMeasuredHeight();// 視窗的高度
						width = view.getMeasuredWidth(); // 視窗的寬度
						DebugLog.log("jsmith", "dialog.width=" + width
								+ "dialog.height=" + height);
						if (width == 0 || height == 0) {
							MainActivity.mainHandler.sendEmptyMessageDelayed(1, 500);
						}
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// Same re-post pattern for queue 68, posting message 68.
			if (MainActivity.pendingPopups68 != null
					&& MainActivity.pendingPopups68.size() > 0) {
				if (MainActivity.mainHandler != null
						&& (MainActivity.popupDialog68 == null
								|| !MainActivity.popupDialog68.isShowing() || MainActivity.popupBuilder68.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(68,
							500);
				} else {
					if (MainActivity.mainHandler != null && MainActivity.popupDialog68 != null
							&& MainActivity.popupDialog68.isShowing()) {
						View view = MainActivity.popupDialog68
								.getWindow().getDecorView();
						int width = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int height = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						view.measure(width, height);

						height = view.getMeasuredHeight();// 視窗的高度
						width = view.getMeasuredWidth(); // 視窗的寬度
						DebugLog.log("jsmith", "dialog.width=" + width
								+ "dialog.height=" + height);
						if (width == 0 || height == 0) {
							MainActivity.mainHandler.sendEmptyMessageDelayed(68, 500);
						}
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// Same re-post pattern for queue 81, posting message 81.
			if (MainActivity.pendingPopups81 != null
					&& MainActivity.pendingPopups81.size() > 0) {
				if (MainActivity.mainHandler != null
						&& (MainActivity.popupDialog81 == null
								|| !MainActivity.popupDialog81.isShowing() || MainActivity.popupBuilder81.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(81,
							500);
				} else {
					if (MainActivity.mainHandler != null && MainActivity.popupDialog81 != null
							&& MainActivity.popupDialog81.isShowing()) {
						View view = MainActivity.popupDialog81
								.getWindow().getDecorView();
						int width = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int height = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						view.measure(width, height);

						height = view.getMeasuredHeight();// 視窗的高度
						width = view.getMeasuredWidth(); // 視窗的寬度
						DebugLog.log("jsmith", "dialog.width=" + width
								+ "dialog.height=" + height);
						if (width == 0 || height == 0) {
							MainActivity.mainHandler.sendEmptyMessageDelayed(81, 500);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Same re-post pattern for queue 48, posting message 48.
			if (MainActivity.pendingPopups48 != null
					&& MainActivity.pendingPopups48.size() > 0) {
				if (MainActivity.mainHandler != null
						&& (MainActivity.popupDialog48 == null
								|| !MainActivity.popupDialog48.isShowing() || MainActivity.popupBuilder48.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(48,
							500);
				} else {
					if (MainActivity.mainHandler != null && MainActivity.popupDialog48 != null
							&& MainActivity.popupDialog48.isShowing()) {
						View view = MainActivity.popupDialog48
								.getWindow().getDecorView();
						int width = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int height = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						view.measure(width, height);

						height = view.getMeasuredHeight();// 視窗的高度
						width = view.getMeasuredWidth(); // 視窗的寬度
						DebugLog.log("jsmith", "dialog.width=" + width
								+ "dialog.height=" + height);
						if (width == 0 || height == 0) {
							MainActivity.mainHandler.sendEmptyMessageDelayed(48, 500);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Same re-post pattern for queue 94, posting message 94.
			if (MainActivity.pendingPopups94 != null
					&& MainActivity.pendingPopups94.size() > 0) {
				if (MainActivity.mainHandler != null
						&& (MainActivity.popupDialog94 == null
								|| !MainActivity.popupDialog94.isShowing() || MainActivity.popupBuilder94.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(94,
							500);
				} else {
					if (MainActivity.mainHandler != null && MainActivity.popupDialog94 != null
							&& MainActivity.popupDialog94.isShowing()) {
						View view = MainActivity.popupDialog94
								.getWindow().getDecorView();
						int width = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int height = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						view.measure(width, height);

						height = view.getMeasuredHeight();// 視窗的高度
						width = view.getMeasuredWidth(); // 視窗的寬度
						DebugLog.log("jsmith", "dialog.width=" + width
								+ "dialog.height=" + height);
						if (width == 0 || height == 0) {
							MainActivity.mainHandler.sendEmptyMessageDelayed(94, 500);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Same re-post pattern for queue 125, posting message 125.
			if (MainActivity.pendingPopups125 != null
					&& MainActivity.pendingPopups125.size() > 0) {
				if (MainActivity.mainHandler != null
						&& (MainActivity.popupDialog125 == null
								|| !MainActivity.popupDialog125.isShowing() || MainActivity.popupBuilder125.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(125,
							500);
				} else {
					if (MainActivity.mainHandler != null && MainActivity.popupDialog125 != null
							&& MainActivity.popupDialog125.isShowing()) {
						View view = MainActivity.popupDialog125
								.getWindow().getDecorView();
						int width = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int height = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						view.measure(width, height);

						height = view.getMeasuredHeight();// 視窗的高度
						width = view.getMeasuredWidth(); // 視窗的寬度
						DebugLog.log("jsmith", "dialog.width=" + width
								+ "dialog.height=" + height);
						if (width == 0 || height == 0) {
							MainActivity.mainHandler.sendEmptyMessageDelayed(125, 500);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// This block is gated on releaseAlertDialog being non-null, so the null test inside
			// the condition below is always false at that point. Its re-post and its zero-size
			// re-post both go to the emergency handler with the same code.
			if (BackgroundViewModel.releaseAlertDialog != null
					&& BackgroundViewModel.alertEmergencies.size() > 0) {
				if (BackgroundViewModel.emergencyHandler != null
						&& (BackgroundViewModel.releaseAlertDialog == null
								|| !BackgroundViewModel.releaseAlertDialog.isShowing() || BackgroundViewModel.releaseDialogBuilder.needsReshow())) {
					// Message 4 goes to emergencyHandler rather than mainHandler.
					BackgroundViewModel.emergencyHandler.sendEmptyMessageDelayed(4,
							500);
				} else {
					if (BackgroundViewModel.emergencyHandler != null && BackgroundViewModel.releaseAlertDialog != null
							&& BackgroundViewModel.releaseAlertDialog.isShowing()) {
						View view = BackgroundViewModel.releaseAlertDialog
								.getWindow().getDecorView();
						int width = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int height = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						view.measure(width, height);

						height = view.getMeasuredHeight();// 視窗的高度
						width = view.getMeasuredWidth(); // 視窗的寬度
						DebugLog.log("jsmith", "dialog.width=" + width
								+ "dialog.height=" + height);
						if (width == 0 || height == 0) {
							BackgroundViewModel.emergencyHandler.sendEmptyMessageDelayed(4, 500);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Same re-post pattern for queue 107, posting message 107.
			if (MainActivity.pendingPopups107 != null
					&& MainActivity.pendingPopups107.size() > 0) {
				if (MainActivity.mainHandler != null
						&& (MainActivity.popupDialog107 == null
								|| !MainActivity.popupDialog107.isShowing() || MainActivity.popupBuilder107.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(107,
							500);
				} else {
					if (MainActivity.mainHandler != null && MainActivity.popupDialog107 != null
							&& MainActivity.popupDialog107.isShowing()) {
						View view = MainActivity.popupDialog107
								.getWindow().getDecorView();
						int width = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int height = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						view.measure(width, height);

						height = view.getMeasuredHeight();// 視窗的高度
						width = view.getMeasuredWidth(); // 視窗的寬度
						DebugLog.log("jsmith", "dialog.width=" + width
								+ "dialog.height=" + height);
						if (width == 0 || height == 0) {
							MainActivity.mainHandler.sendEmptyMessageDelayed(107, 500);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Same re-post pattern for queue 108, posting message 108.
			if (MainActivity.pendingPopups108 != null
					&& MainActivity.pendingPopups108.size() > 0) {
				if (MainActivity.mainHandler != null
						&& (MainActivity.popupDialog108 == null
								|| !MainActivity.popupDialog108.isShowing() || MainActivity.popupBuilder108.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(108,
							500);
				} else {
					if (MainActivity.mainHandler != null && MainActivity.popupDialog108 != null
							&& MainActivity.popupDialog108.isShowing()) {
						View view = MainActivity.popupDialog108
								.getWindow().getDecorView();
						int width = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int height = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						view.measure(width, height);

						height = view.getMeasuredHeight();// 視窗的高度
						width = view.getMeasuredWidth(); // 視窗的寬度
						DebugLog.log("jsmith", "dialog.width=" + width
								+ "dialog.height=" + height);
						if (width == 0 || height == 0) {
							MainActivity.mainHandler.sendEmptyMessageDelayed(108, 500);
						}
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// Same re-post pattern for queue 113, posting message 113.
			if (MainActivity.pendingPopups113 != null
					&& MainActivity.pendingPopups113.size() > 0) {
				if (MainActivity.mainHandler != null
						&& (MainActivity.popupDialog113 == null
								|| !MainActivity.popupDialog113.isShowing() || MainActivity.popupBuilder113.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(113,
							500);
				} else {
					if (MainActivity.mainHandler != null && MainActivity.popupDialog113 != null
							&& MainActivity.popupDialog113.isShowing()) {
						View view = MainActivity.popupDialog113
								.getWindow().getDecorView();
						int width = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int height = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						view.measure(width, height);

						height = view.getMeasuredHeight();// 視窗的高度
						width = view.getMeasuredWidth(); // 視窗的寬度
						DebugLog.log("jsmith", "dialog.width=" + width
								+ "dialog.height=" + height);
						if (width == 0 || height == 0) {
							MainActivity.mainHandler.sendEmptyMessageDelayed(113, 500);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Same re-post pattern for queue 114, posting message 114.
			if (MainActivity.pendingPopups114 != null
					&& MainActivity.pendingPopups114.size() > 0) {
				if (MainActivity.mainHandler != null
						&& (MainActivity.popupDialog114 == null
								|| !MainActivity.popupDialog114.isShowing() || MainActivity.popupBuilder114.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(114,
							500);
				} else {
					if (MainActivity.mainHandler != null && MainActivity.popupDialog114 != null
							&& MainActivity.popupDialog114.isShowing()) {
						View view = MainActivity.popupDialog114
								.getWindow().getDecorView();
						int width = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int height = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						view.measure(width, height);

						height = view.getMeasuredHeight();// 視窗的高度
						width = view.getMeasuredWidth(); // 視窗的寬度
						DebugLog.log("jsmith", "dialog.width=" + width
								+ "dialog.height=" + height);
						if (width == 0 || height == 0) {
							MainActivity.mainHandler.sendEmptyMessageDelayed(114, 500);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Same pattern for queue 126, posting message 126. Here the reshow test is asked of
			// the dialog object itself rather than a builder field.
			if (MainActivity.pendingPopups126 != null
					&& MainActivity.pendingPopups126.size() > 0) {
				if (MainActivity.mainHandler != null
						&& (MainActivity.popupDialog126 == null
								|| !MainActivity.popupDialog126.isShowing() || MainActivity.popupDialog126.needsReshow())) {
					MainActivity.mainHandler.sendEmptyMessageDelayed(126,
							500);
				} else {
					if (MainActivity.mainHandler != null && MainActivity.popupDialog126 != null
							&& MainActivity.popupDialog126.isShowing()) {
						View view = MainActivity.popupDialog126
								.getWindow().getDecorView();
						int width = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						int height = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						view.measure(width, height);

						height = view.getMeasuredHeight();// 視窗的高度
						width = view.getMeasuredWidth(); // 視窗的寬度
						DebugLog.log("jsmith", "dialog.width=" + width
								+ "dialog.height=" + height);
						if (width == 0 || height == 0) {
							MainActivity.mainHandler.sendEmptyMessageDelayed(126, 500);
						}
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			// Only while the kick-off flag is set and its handler exists. Message 3 is sent
			// immediately, with no 500 ms delay, when the dialog is missing, hidden or reports a
			// different context.
			if (JNIMsgProxy.isKickOff
					&& NoticeSender.kickOffHandler != null) {
				if (NoticeSender.messageDialog == null
						|| !NoticeSender.messageDialog.isShowing()
						|| NoticeSender.messageDialog.isDifferentContext()) {
					NoticeSender.kickOffHandler.sendEmptyMessage(3);
				}
			}
		} catch (Exception e) {
		}

		try {
			// Asks MainActivity's handler with message 127 on each resume while the force-login
			// flag stays set. This is the only block whose catch prints the stack trace.
			if (JNIMsgProxy.isNeedForceLoginAgain) {
				if (MainActivity.mainHandler != null) {
					MainActivity.mainHandler.sendEmptyMessage(127);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// While any spanned notices are queued, message 97 is sent at once on every resume.
			// There is no dialog-state check, unlike the popup blocks.
			if (MainActivity.pendingSpannedNotices != null
					&& MainActivity.pendingSpannedNotices.size() > 0) {
				if (MainActivity.mainHandler != null) {
					MainActivity.mainHandler.sendEmptyMessage(97);
				}
			}
		} catch (Exception e) {
		}
		// Runs last. The delayed popup messages posted above have not run yet, so the button state
		// is set before any re-shown dialog appears.
		initOnResumePanicSoundBtn();
	}

	@Override
	protected void onStop() {
		// Set before super.onStop so the flag reads true from the start of the stop callback.
		isActivityOnStop = true;
		Logger.info("jsmith", "basic on Stop");
		super.onStop();
	}

	/**
	 * 检测是否为MIUI系统
	 */
	public boolean isMIUI() {
		BadgeUtil b = new BadgeUtil();
		// The launcher package name comes from BadgeUtil for the application context.
		String LAUNCHER_PACKAGE_NAMW = b.getLauncherName(getApplicationContext());

		List<String> lstHands = Arrays.asList(new String[]{"com.miui.miuilite", "com.miui.home", "com.miui.miuihome", "com.miui.miuihome2", "com.miui.mihome", "com.miui.mihome2"});
		// Returns true only for a non-empty name that exactly matches one of the six listed
		// package names. A null or empty name returns false.
		if (!TextUtils.isEmpty(LAUNCHER_PACKAGE_NAMW) && lstHands.contains(LAUNCHER_PACKAGE_NAMW)) {
			return true;
		} else {
			return false;
		}
	}

	public void showPanicSoundBtn() {
		// The lookup and listener setup happen only on the first call that finds the view. If the
		// view is absent, later calls try the lookup again.
		if(iv_panic_sound==null) {
			iv_panic_sound = (ImageView) findViewById(R.id.iv_panic_sound);
			if(iv_panic_sound==null)
				return;
			// The listener is attached once here or in initOnResumePanicSoundBtn, whichever first
			// finds the view; the other method then skips setup.
			iv_panic_sound.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the flag first lets the fade-out end callback hide the button
					// unless something sets the flag true again during the 1500 ms fade.
					ChatActivity.panicSoundPlaying = false;
					if (PanicSound.panicActive) {
						iv_panic_sound.setImageResource(R.mipmap.panic_sound_paly_stop_icon);
						// Fades alpha from 1 to 0 over 1500 ms. fillAfter keeps it transparent
						// until the end callback sets GONE.
						Animation getIn = new AlphaAnimation(1, 0);
						getIn.setDuration(1500);
						getIn.setFillAfter(true);
						getIn.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								Logger.info("jsmith", "iv_panic_sound onAnimationEnd");
								// If showPanicSoundBtn set the flag true during the fade, the
								// button is left in place rather than hidden.
								if (iv_panic_sound != null && !ChatActivity.panicSoundPlaying) {
									iv_panic_sound.setAnimation(null);
									iv_panic_sound.setVisibility(View.GONE);
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
						iv_panic_sound.startAnimation(getIn);
					} else {
						// With no active panic sound, the button is hidden at once without a fade.
						iv_panic_sound.setAnimation(null);
						iv_panic_sound.setVisibility(View.GONE);
					}
					// In both branches the task with id -1007 is cancelled and the sound is
					// stopped.
					TaskHandler.cancelTask(-1007);
					PanicSound.stop();
				}
			});
		}
		if(iv_panic_sound!=null) {
			// When the panic sound is active, this method itself sets panicSoundPlaying true. The
			// resume variant below only keeps an already set flag.
			if(PanicSound.panicActive) {
				ChatActivity.panicSoundPlaying=true;
				iv_panic_sound.setImageResource(R.drawable.panic_sound_anim);
				iv_panic_sound.setVisibility(View.VISIBLE);
				// Alpha is reset to 1 because an earlier fade may have left the view transparent
				// through fillAfter.
				iv_panic_sound.setAlpha((float) 1);
				((AnimationDrawable)iv_panic_sound.getDrawable()).start();
			}else {
				ChatActivity.panicSoundPlaying = false;
				iv_panic_sound.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Unlike showPanicSoundBtn, this method never turns the flag on. It shows the button only if
	 * panicSoundPlaying and panicActive are both already true.
	 */
	public void initOnResumePanicSoundBtn() {
		Logger.info("jsmith", "msg.what==128");
		// Same lazy lookup and one-time listener setup as in showPanicSoundBtn.
		if (iv_panic_sound == null) {
			iv_panic_sound = (ImageView) findViewById(R.id.iv_panic_sound);
			if (iv_panic_sound == null)
				return;
			iv_panic_sound.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the flag so that the end-of-fade check below hides the button.
					ChatActivity.panicSoundPlaying = false;
					if (PanicSound.panicActive) {
						iv_panic_sound.setImageResource(R.mipmap.panic_sound_paly_stop_icon);
						// Fades alpha from 1 to 0 over 1500 ms, then sets the button to GONE in
						// the end callback.
						Animation getIn = new AlphaAnimation(1, 0);
						getIn.setDuration(1500);
						getIn.setFillAfter(true);
						getIn.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								Logger.info("jsmith", "iv_panic_sound onAnimationEnd");
								if (iv_panic_sound != null && !ChatActivity.panicSoundPlaying) {
									iv_panic_sound.setAnimation(null);
									iv_panic_sound.setVisibility(View.GONE);
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
						iv_panic_sound.startAnimation(getIn);
					} else {
						iv_panic_sound.setAnimation(null);
						iv_panic_sound.setVisibility(View.GONE);
					}
					// The task is cancelled and the sound stopped whether or not it was active.
					TaskHandler.cancelTask(-1007);
					PanicSound.stop();
				}
			});
		}
		if (iv_panic_sound != null) {
			// Case table: flag and panicActive both true shows the animation; flag true but
			// panicActive false clears the flag and hides; flag false hides.
			if (ChatActivity.panicSoundPlaying) {
				if (PanicSound.panicActive) {
					iv_panic_sound.setImageResource(R.drawable.panic_sound_anim);
					iv_panic_sound.setVisibility(View.VISIBLE);
					// Full alpha undoes any fade that fillAfter left in place.
					iv_panic_sound.setAlpha((float) 1);
					((AnimationDrawable) iv_panic_sound.getDrawable()).start();
				} else {
					ChatActivity.panicSoundPlaying = false;
					iv_panic_sound.setVisibility(View.GONE);
				}
			} else {
				ChatActivity.panicSoundPlaying = false;
				iv_panic_sound.setVisibility(View.GONE);
			}
		}
	}
	public void dismissPanicSoundBtn() {
		// The fade is used only when the button is visible and Constants.mContext is a
		// ChatActivity. Any other non-null button is hidden at once in the else branch.
		if(iv_panic_sound!=null && Constants.mContext!=null && iv_panic_sound.getVisibility() == View.VISIBLE && Constants.mContext instanceof ChatActivity) {
			// Fades alpha from 1 to 0 over 1500 ms, keeping the final state through fillAfter.
			Animation getIn = new AlphaAnimation(1, 0);
			getIn.setDuration(1500);
			getIn.setFillAfter(true);
			getIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Logger.info("jsmith", "iv_panic_sound onAnimationEnd");
					// Hides only if no show call has set the flag true since the dismiss began.
					if (iv_panic_sound != null && !ChatActivity.panicSoundPlaying) {
						iv_panic_sound.setAnimation(null);
						iv_panic_sound.setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			iv_panic_sound.startAnimation(getIn);
			// The flag is cleared right after the fade starts and before its end callback runs, so
			// the callback's check passes unless the flag is set again meanwhile.
			ChatActivity.panicSoundPlaying = false;
        } else if(iv_panic_sound!=null){
            // Hides immediately and clears the flag when the fade conditions are not met.
            iv_panic_sound.setAnimation(null);
            iv_panic_sound.setVisibility(View.GONE);
            ChatActivity.panicSoundPlaying = false;
		}
	}
}
