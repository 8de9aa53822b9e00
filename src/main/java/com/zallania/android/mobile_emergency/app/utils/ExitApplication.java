/*
 * Tracks live activities in a singleton list and tears the app down on demand. Activities are
 * added and removed as they come and go. On message 0, closeHandler dismisses shared dialogs and
 * notifications and finishes the activity in Constants.mContext, every tracked activity and the
 * PeriodActivity stack. exitHandler kills the process on any message, and initKillHandler must be
 * called before it is used.
 */
package com.zallania.android.mobile_emergency.app.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.utils.Constants;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ExitApplication extends Application {
	/**
	 * Ordered by add time; finishOtherActivities treats index 0 as the one to keep.
	 */
	private List<Activity> activities = new LinkedList();
	private static ExitApplication instance;
	public static Handler exitHandler;
	Activity currentActivity;
	boolean exiting = false;

	private ExitApplication() {
	}

	public static ExitApplication getInstance() {
		if (instance == null)
			instance = new ExitApplication();
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishOtherActivities() {
		if (activities != null && activities.size() > 1) {
			// Activities stay in the list after finish; removeActivity takes them out.
			for (int i = 1; i < activities.size(); i++) {
				activities.get(i).finish();
			}
		}
	}

	public void finishActivity(Activity activity) {
		removeActivity(activity);
		activity.finish();
	}

	public List<Activity> getActivities() {
		// Returns the live list, not a copy, so changes made by callers alter the tracking.
		return activities;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void initKillHandler() {
		// Bound to the calling thread's Looper, so the call must come from a thread that has one.
		exitHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (Exception e) {

				}
				super.handleMessage(msg);
			}
		};
	}

	public void removeActivity(Activity activity) {
		// List.remove drops only the first occurrence, and addActivity does not prevent
		// duplicates.
		if (activity != null)
			activities.remove(activity);
	}

	public void setActivities(List<Activity> activities) {
		this.activities = activities;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	/**
	 * Created with the instance, on the Looper of the thread that first calls getInstance.
	 */
	Handler closeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				if (BackgroundViewModel.ipAlertDialog != null) {
					try {
						if (BackgroundViewModel.ipAlertDialog.isShowing())
							BackgroundViewModel.ipAlertDialog.cancel();
					} catch (Exception ex) {

					}
				}
				if (BusinessMainActivity.loadingDialog != null) {
					if (BusinessMainActivity.loadingDialog.isShowing())
						BusinessMainActivity.loadingDialog.dismiss();
				}

				if (BusinessLoginActivity.notificationManager != null)
					BusinessLoginActivity.notificationManager.cancelAll();

				if (Constants.mContext != null)
					((Activity) Constants.mContext).finish();
				try {
					// remove through the iterator so every tracked activity gets finished
					Iterator<Activity> iterator = activities.iterator();
					while (iterator.hasNext()) {
						Activity activity = iterator.next();
						if (activity != null) {
							activity.finish();
							iterator.remove();
						}
					}
				} catch (Exception ex) {

				}
				// With exactly one entry the stack is left as it is; with more, each entry is
				// finished and the stack is cleared.
				if (PeriodActivity.activityStack.size() > 1) {
					for (int i = 0; i < PeriodActivity.activityStack.size(); i++) {
						((Activity) PeriodActivity.activityStack.get(i)).finish();
					}
					PeriodActivity.activityStack.clear();
				}
			}
			super.handleMessage(msg);
		}
	};

}
