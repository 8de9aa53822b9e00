/*
 * Application subclass that sets up process-wide state at startup and implements PingScheduler
 * with an alarm that starts PingServerService. onCreate stores the singleton, reads the saved
 * region and language, applies the locale, and sets up push clients, crash handling, the image
 * loader and broadcast receivers. It also registers lifecycle callbacks that count started
 * activities. That count drives foreground and background detection: the first start and the last
 * stop each message BackGroundService's handler and cancel or restart two business timers.
 */
package com.zallania.android.mobile_emergency.app.catchexception;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.multidex.MultiDexApplication;

import com.zallania.logging.AppLogger;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.utils.CrashHandler;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.broadcastreceiver.AppUninstallReceiver;
import com.zallania.jalsatec.broadcastreceiver.ConnectionChangeReceiver;
import com.zallania.jalsatec.broadcastreceiver.KickOffReceiver;
import com.zallania.jalsatec.broadcastreceiver.MyVolumeReceiver;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.handler.task.TimerEventCodes;
import com.zallania.jalsatec.ping.PingScheduler;
import com.zallania.jalsatec.fcm.FcmPush;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.service.PingServerService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.GooglePlayServiceCheckUtils;
import com.zallania.jalsatec.utils.MIUIUtils;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class CrashApplication extends MultiDexApplication implements PingScheduler {
	ImageSize thumbSize;
	/**
	 * Both are built in onCreate and used by loadImage2 for every thumbnail load.
	 */
	DisplayImageOptions displayOptions;
	ConnectionChangeReceiver connectionChangeReceiver;
	MyVolumeReceiver volumeReceiver;
	KickOffReceiver kickOffReceiver;
	AppUninstallReceiver appUninstallReceiver;
	/**
	 * Value of the "name" key in the "language" preferences; empty means follow the system
	 * language in setAppLocale.
	 */
	String languageName = "";


	/**
	 * True only when a running process has this pid and is named exactly as the package, which is
	 * the default process rather than one with a ":suffix" name.
	 */
	private boolean isMainProcess() {
		List<ActivityManager.RunningAppProcessInfo> procs = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses();
		String currentPackageName = getPackageName();
		int currentPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo proc : procs) {
			if (proc.pid == currentPid && currentPackageName.equals(proc.processName)) {
				Log.i("doe", "shouldInit=true");
				return true;
			}
		}
		Log.i("doe", "shouldInit=false");
		return false;
	}

	@Override
	public void schedulePing() {
		schedulePingServer();
	}

	@Override
	public void cancelPing() {
		stopPingServer();
	}

	/**
	 * Rebuilds the same PendingIntent as schedulePingServer (same service, request code 0) so
	 * AlarmManager.cancel matches it, then cancels PING_TIMER. Any exception is printed and
	 * swallowed.
	 */
	public void stopPingServer() {
		try {
			AppLogger.log("jdoe","stopPingServer");
			Intent intent = new Intent(CrashApplication.getInstance(), PingServerService.class);
			PendingIntent sender = PendingIntent.getService(CrashApplication.getInstance(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(sender);
			TaskHandler.cancelTask(TimerEventCodes.PING_TIMER);
		}catch (Exception e){e.printStackTrace();}

	}

	public static CrashApplication getInstance() {
		// Null until onCreate has run.
		return instance;
	}

	public static long startTime;
	public static boolean googlePlayAvailable = true;
	public  static boolean isInChina = false;

	public static boolean isInBackground() {
		// True whenever no activity is between onStart and onStop, including at launch before the
		// first activity starts, since the count begins at 0.
		return activeActivityCount <= 0;
	}

	/**
	 * 统计整个APP所有Activity的处于Active中的Activity个数
	 */
	public static int activeActivityCount = 0;
	public static CrashApplication instance;

	private static final String MI_APP_ID = "YOUR_MI_APP_ID";
	private static final String MI_APP_KEY = "YOUR_MI_APP_KEY";

	public static void initImageLoader(Context context) {

		// Cache directory is getSDPath()/JalsaTec/cache, created with any missing parents.
		File storageDirectory = new File(Constants.getSDPath() +
				"/JalsaTec/cache");
		if (!storageDirectory.exists()) {
			storageDirectory.mkdirs();
		}

		@SuppressWarnings("unused")
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiskCache(storageDirectory)).writeDebugLogs()
				.build();

		// Must run before any loadImage2 call; onCreate runs it before loadImage2 can be reached.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getInstance is non-null for FcmPush.init, stopPingServer and the rest of
		// startup.
		instance = this;
		SharedPreferences sp = getSharedPreferences("IPLocal", MODE_PRIVATE);
		// Defaults to false when the IPLocal preferences hold no saved value.
		isInChina = sp.getBoolean("isInChina", false);
		if (android.os.Build.MANUFACTURER.toLowerCase().equals("xiaomi") || android.os.Build.BRAND.toLowerCase().equals("xiaomi")
				|| MIUIUtils.isMIUI()) {
			// Application.onCreate runs again in every process of the app, so push registration is
			// limited to the main process.
			if (isMainProcess())
				MiPushClient.registerPush(this, MI_APP_ID, MI_APP_KEY);
		}
		try {
			// Captured before reloadLanguage, because setAppLocale uses it when no language was
			// saved.
			Constants.myLocalSystemLanguage = Locale.getDefault().getLanguage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences spLang = getSharedPreferences("language",
				Context.MODE_PRIVATE);
		languageName = spLang.getString("name", "");
		reloadLanguage();
		if (Build.MODEL.toLowerCase().equals("xp8800")) {
			Constants.clientType = 13;
			Constants.isSonimClient = true;
		}

		File f = this.getExternalFilesDir(null);
		Constants.jalsatecDir = f.getAbsolutePath();
		// For example, an external files dir of /x/files gives /x/files/JalsaTec/alertSoundData.
		Constants.ALERT_SOUNDFILE_PATH = Constants.jalsatecDir + "/JalsaTec/"
				+ "alertSoundData";
		Constants.deleteAllTempFile();
		androidx.multidex.MultiDex.install(this);

		FcmPush.init(getInstance());
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		crashHandler.clearCrashFiles();

		initImageLoader(getApplicationContext());
		// Thumbnails are requested at 200 by 100.
		this.thumbSize = new ImageSize(200, 100);
		// Placeholder drawables cover empty URIs and failed loads. Images are scaled exactly and
		// decoded as RGB_565 (2 bytes per pixel against 4 for ARGB_8888), follow EXIF orientation
		// and fade in over 300 ms.
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_empty)
				.showImageOnFail(R.drawable.image_error).resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// Registers nothing below Android 7.0; see registerReceivers.
		registerReceivers();

		this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				// A count of 0 before this start means the app is returning to the foreground:
				// message 9 is sent and both business timers are cancelled, but only when the
				// service handler exists.
				if (activeActivityCount== 0) {
					if (BackGroundService.messageHandler != null){
						BackGroundService.messageHandler.sendEmptyMessage(9);
						try {
							TaskHandler.cancelTask(TimerEventCodes.BUSINESS_MAIN_TIMER_1041);
							TaskHandler.cancelTask(TimerEventCodes.BUSINESS_MAIN_TIMER_1040);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Incremented after the check, so the check above sees the count from before this
				// start.
				activeActivityCount++;
				Log.i("jdoe", "ActivityLifecycleCallbacks onStarted=" + activeActivityCount);
				// While in a group, every activity except the listed ones gets a floating
				// panic-sound button at the right edge, vertically centred. The findViewById check
				// keeps a restarted activity from getting a second copy.
				if(Constants.isInGroup) {
					if (!(activity instanceof MainActivity) && !(activity instanceof NoticeGroupsActivity) && !(activity instanceof BusinessMainActivity) &&
							!(activity instanceof ReportEmergencyActivity) &&
							!(activity instanceof MainActivity)) {
						if(activity.findViewById(R.id.iv_panic_sound) != null){
							return;
						}else {
							LayoutInflater inflater = LayoutInflater.from(activity);
							// Inflated without a parent; its layout comes from the params given to
							// addContentView.
							View view = inflater.inflate(R.layout.panic_sound_btn_float_view, null);
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
									FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
							activity.addContentView(view, params);
						}
					}
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
				activeActivityCount--;
				Log.i("jdoe", "ActivityLifecycleCallbacks onStopped=" + activeActivityCount);
				// Dropping to 0 means the app went to the background: message 8 is sent to the
				// service handler.
				if (activeActivityCount== 0) {
					if (BackGroundService.messageHandler != null){
						BackGroundService.messageHandler.sendEmptyMessage(8);
						if((!Constants.isOffline)&&(BusinessConfig.isSupportorganization)) {
							// Each change flag counts only with its auto-download setting. For
							// example, isEmergencyChanged with autoDownChecklist restarts both
							// timers, while isEmergencyChanged alone does not. Contacts qualify on
							// a contact change, or on an emergency-contact change that must be
							// read while external_contact_permission is not "0".
							if (((JNIMsgProxy.isEmergencyChanged && Constants.autoDownChecklist)
									|| (EvacutionActivity.isChanged && Constants.autoDownMap)
									|| (EmergencyXmlManager.isEmgListChanged && Constants.autoDownRoster)
									|| ((JNIMsgProxy.isContactChanged || (EmergencyXmlManager.emergencyContactChanged && EmergencyXmlManager.isNeedReadEmergency && !Constants.external_contact_permission.equals("0"))) && Constants.autoDownContact))) {
								try {
									// Cancelling before starting leaves one pending run of each
									// timer. Each timer has its own try, so a failure on 1041
									// still restarts 1040.
									TaskHandler.cancelTask(TimerEventCodes.BUSINESS_MAIN_TIMER_1041);
									TaskHandler.startTask(TimerEventCodes.BUSINESS_MAIN_TIMER_1041);
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									TaskHandler.cancelTask(TimerEventCodes.BUSINESS_MAIN_TIMER_1040);
									TaskHandler.startTask(TimerEventCodes.BUSINESS_MAIN_TIMER_1040);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}

			}

			@Override
			public void onActivityResumed(Activity activity) {
				Log.i("jdoe", "ActivityLifecycleCallbacks"
						+ " onResumed");
			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}
		});
		deleteOldLogFiles();
		// Runs last, so googlePlayAvailable keeps its default of true during the rest of startup.
		googlePlayAvailable = GooglePlayServiceCheckUtils.checkGooglePlayServicesAvailable(this);
	}

	/**
	 * Removes JalsaTec/log/.temp_log.txt, JalsaTec/log/error2_log.txt and .uuid.txt under
	 * getSDPath() when present. Any exception is printed and swallowed.
	 */
	public void deleteOldLogFiles(){
		try {
			//delete old temp log
			File	tempFile=new File(Constants.getSDPath()
					+ "/JalsaTec/log/.temp_log.txt");
			if(tempFile.exists())
				tempFile.delete();
			//delete old error log
			File	errorFile=new File(Constants.getSDPath()
					+ "/JalsaTec/log/error2_log.txt");
			if(errorFile.exists())
				errorFile.delete();

			File uuidFile=new File(Constants.getSDPath()
					+ "/.uuid.txt");
			if(uuidFile.exists())
				uuidFile.delete();
		}catch (Exception e){e.printStackTrace();}
	}

	public void registerReceivers() {
		// Does nothing below Android 7.0. Each receiver is registered only while its field is null
		// and inside its own try, so a second call adds nothing and one failure does not block the
		// rest.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {// 安卓7.0
			try {
				// 注册卸载广播接收者
				if (this.appUninstallReceiver == null) {

					this.appUninstallReceiver = new AppUninstallReceiver();
					IntentFilter uninstallFilter = new IntentFilter();

					uninstallFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
					uninstallFilter.addAction("android.intent.action.PACKAGE_ADDED");
					uninstallFilter.addAction("android.intent.action.PACKAGE_REMOVED");
					// Package broadcasts carry package: URIs, so without this scheme the filter
					// matches none of the three actions.
					uninstallFilter.addDataScheme("package");
					registerReceiver(appUninstallReceiver, uninstallFilter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// 注册网络状态广播
				if (this.connectionChangeReceiver == null) {
					IntentFilter filter = new IntentFilter();
					filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 网络状态发生改变的广播
					this.connectionChangeReceiver = new ConnectionChangeReceiver();
					this.registerReceiver(this.connectionChangeReceiver,
							filter);
				}
			} catch (Exception e) {
			}
			try {
				// 注册音量变化监听
				if (this.volumeReceiver == null) {
					this.volumeReceiver = new MyVolumeReceiver();
					IntentFilter mFilter = new IntentFilter();
					mFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
					this.registerReceiver(this.volumeReceiver, mFilter);
				}
			} catch (Exception e) {
			}

			try {
				// 注册踢出广播
				if (this.kickOffReceiver == null) {
					this.kickOffReceiver = new KickOffReceiver();
					IntentFilter kfilter = new IntentFilter();
					kfilter.addAction("com.zallania.jalsatec.broadcastreceiver.exit");
					this.registerReceiver(this.kickOffReceiver, kfilter);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Each receiver is unregistered in its own try, so an exception for one still lets the others
	 * run. The fields keep their values afterwards, so a later registerReceivers call sees them as
	 * non-null.
	 */
	public void unregisterReceivers() {
		try {
			// 卸载应用广播接收者
			if (this.appUninstallReceiver != null) {
				unregisterReceiver(this.appUninstallReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (this.connectionChangeReceiver != null) {
				unregisterReceiver(this.connectionChangeReceiver);
			}
		} catch (Exception e) {
		}

		try {
			if (this.volumeReceiver != null) {
				unregisterReceiver(this.volumeReceiver);
			}
		} catch (Exception e) {
		}

		try {
			if (this.kickOffReceiver != null) {
				unregisterReceiver(this.kickOffReceiver);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onTerminate() {
		Log.i("jdoe", "onTerminate");

		// Stops the ping alarm and timer before the receivers are released.
		stopPingServer();
		unregisterReceivers();
		super.onTerminate();
	}

	/**
	 * Loads one image at thumbSize with the shared display options and no listener. It needs
	 * onCreate to have run, since that initialises the loader and both fields.
	 */
	public synchronized void loadImage2(String url) {

		ImageLoader.getInstance().loadImage(url, this.thumbSize,
				this.displayOptions, null);
	}

	/**
	 * 设置心跳包定时
	 */
	public static long pingIntervalMillis = 60 * 1000;

	public void schedulePingServer() {
		AppLogger.log("jdoe","sendPingMsgDelay isDeviceIdleMode="+isDeviceIdle());
		// Cancels any pending alarm first, so at most one ping alarm is outstanding.
		stopPingServer();
		Intent intent = new Intent(CrashApplication.getInstance(), PingServerService.class);
		PendingIntent sender = PendingIntent.getService(CrashApplication.getInstance(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The alarm is one-shot on the elapsed-time clock and wakes the device. API 23+ allows it
		// during Doze idle, API 19-22 uses exact timing, and older versions use set. Nothing here
		// repeats it once it fires.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + pingIntervalMillis, sender);
		}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + pingIntervalMillis, sender);
		} else {
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + pingIntervalMillis, sender);
		}
		TaskHandler.startTask(TimerEventCodes.PING_TIMER);
	}

	/**
	 * True only on API 23 or later while the device is in Doze idle mode; false on older versions
	 * or on any exception. Here it is used only for logging.
	 */
	public boolean isDeviceIdle() {
		try {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pm.isDeviceIdleMode()) {
				return true;
			} else {
				return false;
			}
		}catch(Exception e){e.printStackTrace();}
		return false;
	}

	/**
	 * Maps languageArrays entries 0-5 to English, Spanish, French, Chinese, Japanese and
	 * Portuguese. An empty name uses the saved system language, and any other name falls back to
	 * English. For example, "" with a system language of "de" gives Locale("de").
	 */
	public static void setAppLocale(Context context, String languageName) {
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Locale locale = null;
		if (languageName.equals(Constants.languageArrays[0])) {
			locale = Locale.ENGLISH;
		} else if (languageName.equals(Constants.languageArrays[1])) {
			locale = new Locale("es");
		} else if (languageName.equals(Constants.languageArrays[2])) {
			locale = new Locale("fr");
		} else if (languageName.equals(Constants.languageArrays[3])) {
			locale = new Locale("zh");
		} else if (languageName.equals(Constants.languageArrays[4])) {
			locale = new Locale("ja");
		} else if (languageName.equals(Constants.languageArrays[5])) {
			locale = new Locale("pt");
		} else if (languageName.equals("")) {
			locale = new Locale(Constants.myLocalSystemLanguage);
			Log.i("jdoe","Locale跟随系统 language="+locale.getLanguage());
		}else {
			locale = Locale.ENGLISH;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			config.setLocale(locale);
		} else {
			config.locale = locale;
		}
		// Applies the locale in place to the given context's resources, here the application's, so
		// strings loaded later use it.
		resources.updateConfiguration(config, dm);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("jdoe", "Application onConfigurationChanged");
		try {
			// Refreshed first, so an empty saved choice picks up the new system language when
			// reloadLanguage runs below.
			Constants.myLocalSystemLanguage = Locale.getDefault().getLanguage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onConfigurationChanged(newConfig);
		// Re-applies the saved language after every configuration change, so a system locale
		// change does not replace it.
		reloadLanguage();
	}

	private void reloadLanguage(){
		// Preferences are read again on each call, so a language saved elsewhere is picked up.
		SharedPreferences spLang = getSharedPreferences("language", Context.MODE_PRIVATE);
		languageName = spLang.getString("name", "");
		setAppLocale(this, languageName);
	}
}
