/*
 * The application object for the app's process. On start it sets device-model flags, the saved
 * display language, storage paths, crash handling, the image loader, broadcast receivers,
 * notification channels and a main-thread Handler that other code posts numbered requests to. The
 * toronto_sd7 model takes a much shorter start. Ping scheduling joins a one-shot AlarmManager
 * broadcast to TaskHandler task -1043, and PingCallback starts and stops the pair. Location
 * getters prefer the beacon coordinates in Constants when both are nonzero, and otherwise the fix
 * held by BgLocationNotificationService. Most state is shared through static fields here, in
 * Constants and in other classes. Much of it reaches the app through getInstance, so instance2
 * must be set before those paths run.
 */
package com.zallania.application;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ProcessLifecycleOwner;

import callback.PingCallback;
import logging.DebugLog;
import logging.Logger;

import com.jalsatec.BaseApplication;
import com.jalsatec.alarm.application.AppBootstrap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.entity.ItemInfo;
import com.zallania.jalsatec.fcm.FcmPush;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.broadcastreceiver.AppUninstallReceiver;
import com.zallania.jalsatec.broadcastreceiver.BLEStateReceiver;
import com.zallania.jalsatec.broadcastreceiver.ConnectionChangeReceiver;
import com.zallania.jalsatec.broadcastreceiver.GeofenceReSendBroadcastReceiver;
import com.zallania.jalsatec.broadcastreceiver.GeofencingRegisterReceiver;
import com.zallania.jalsatec.broadcastreceiver.KickOffReceiver;
import com.zallania.jalsatec.broadcastreceiver.MyBatInfoReceiver;
import com.zallania.jalsatec.broadcastreceiver.MyVolumeReceiver;
import com.zallania.jalsatec.broadcastreceiver.ScreenBroadcastReceiver;
import com.zallania.jalsatec.broadcastreceiver.SendPingBroadcastReceiver;
import com.zallania.jalsatec.broadcastreceiver.WIFIReceiver;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.AlertSoundPlayer;
import com.zallania.jalsatec.service.BgLocationNotificationService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileOperateUtil;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GooglePlayServiceCheckUtils;
import com.zallania.jalsatec.utils.MyBadgeUtil;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends BaseApplication implements PingCallback {

	/**
	 * getMyLatLng falls back to these when the beacon coordinates are not both nonzero. This class
	 * only reads them, so they are (0, 0) until other code assigns them.
	 */
	public static double latitude, longitude;


	/**
	 * The name saved under key "name" in the "language" preferences. The empty string, the
	 * default, means the device's system language.
	 */
	String language = "";

	public static long lastSavedTime;

	public static long lastPingTime;

	/**
	 * The delay for each ping alarm, 60 * 1000 = 60000 ms. schedulePing adds it to the
	 * elapsed-realtime clock each time it arms the alarm.
	 */
	public static long pingIntervalMillis = 60 * 1000;
	/**
	 * Built on first use and then kept, so cancelPing cancels the same PendingIntent that
	 * schedulePing armed. It is static, so it is shared by every caller in the process.
	 */
	private static PendingIntent pingPendingIntent;

	final String logTag = "MyApplication";// log tag
	/**
	 * onCreate replaces this with the Google Play services check. On the toronto_sd7 start path
	 * that check never runs, so the value stays true.
	 */
	public static boolean googlePlayAvailable = true;
	/** Whether the settings screen offers offline messages on Arc devices; nothing turns it on. */
	public static boolean isOfflineMsgEnabled = false;
	/** Whether a map other than Google Maps stands in when Google Maps is not available; nothing turns it on. */
	public static boolean useAlternativeMap = false;
	public static boolean isSonimClient = false;
	/**
	 * Assigned in onCreate on both start paths and never cleared. Until then getInstance returns
	 * null.
	 */
	public static MyApplication instance2 = null;
	/**
	 * A Handler built in onCreate with no Looper argument, so it binds to the main thread. Senders
	 * pick an action with msg.what from 1 to 7.
	 */
	public static Handler messageHandler = null;

	/**
	 * Reads the saved name again on every call, so a choice saved elsewhere takes effect on the
	 * next call.
	 */
	private void loadLanguage() {
		SharedPreferences settings = getSharedPreferences("language",
				Context.MODE_PRIVATE);
		language = settings.getString("name", "");

		setLocale(this, language);
	}

	/**
	 * Applies the locale to the application's own Resources, got through getInstance rather than
	 * from the context argument. A null language or a null instance throws inside the try, is
	 * printed, and leaves the locale as it was. Entries 0 and 7 of Constants.languageArrays both
	 * map to Locale.US. For example, a name equal to entry 3 sets "fr". The empty string uses the
	 * language code captured in Constants.myLocalSystemLanguage, and any unmatched name falls to
	 * Locale.ENGLISH.
	 */
	public static void setLocale(Context context, String language) {
		try {
			Resources resources = MyApplication.getInstance().getResources();
			Configuration configuration = resources.getConfiguration();
			if (language.equals(Constants.languageArrays[0])
					|| language.equals(Constants.languageArrays[7])) {// english
				configuration.setLocale(Locale.US);
			} else if (language.equals(Constants.languageArrays[1])) {// english UK
				configuration.setLocale(Locale.UK);
			} else if (language.equals(Constants.languageArrays[2])) {// spain
				configuration.setLocale(new Locale("es"));
			} else if (language.equals(Constants.languageArrays[3])) {// french
				configuration.setLocale(new Locale("fr"));
			} else if (language.equals(Constants.languageArrays[4])) {// chinese
				configuration.setLocale(new Locale("zh"));
			} else if (language.equals(Constants.languageArrays[5])) {// japenese
				configuration.setLocale(new Locale("ja"));
			} else if (language.equals(Constants.languageArrays[6])) {// portugues
				configuration.setLocale(new Locale("pt"));
			} else if (language.equals("")) {// system
				configuration.setLocale(new Locale(
						Constants.myLocalSystemLanguage));
			} else {
				configuration.setLocale(Locale.ENGLISH);
			}
			// Changes the shared Resources in place, so later string lookups across the app use
			// the new locale.
			resources.updateConfiguration(configuration,
					resources.getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static MyApplication getInstance() {
		return instance2;
	}

	/**
	 * An event conversation's page of messages (ConversationActivity, which compares the returned
	 * sequence with its timeout's). The message proxy carries no conversation request, so nothing is
	 * sent and 0 comes back: the screen's timeout for sequence 0 then lists the stored messages.
	 */
	public static int requestMessageList(int pageSize, int pageIndex, long conversationId,
			long startMessageId, long latestMinNoticeId) {
		return 0;
	}

	/** The last message read in a conversation; ConversationUpdateDao keeps the read mark, as no request carries it. */
	public static void sendReadPosition(long conversationId, long messageId) {
	}

	/**
	 * Scans every card type's alert map and reports whether any alert asks for real-time location.
	 * Such an alert has location type 3, a phone equal to Constants.shortNum as text, and a sort
	 * order equal to Constants.clientType. The inner loop stops at the first match in a card type,
	 * so the count is at most the number of card types, and only whether it is above zero matters.
	 */
	public static boolean hasRelTimeLocationAlert() {
		int relTimeLocationAlertNum = 0;
		Iterator<String> iterator = MainActivity.alertMaps.keySet().iterator();
		while (iterator.hasNext()) {
			String cardType = iterator.next();
			// Card types whose value is null are skipped. Prefixing "" leaves the key unchanged.
			if (MainActivity.alertMaps.get("" + cardType) == null) {
				continue;
			}
			ConcurrentHashMap<String, Alert> alertMap = MainActivity.alertMaps.get(""
					+ cardType);
			Iterator<String> iteratorMap1;
			iteratorMap1 = alertMap.keySet().iterator();

			while (iteratorMap1.hasNext()) {
				String alertKey = iteratorMap1.next();
				Alert alert = alertMap.get(alertKey);
				// For example, an alert with location type 3, phone "1234" and sort order 13
				// counts only when shortNum is 1234 and clientType is 13.
				if (alert.getLocationType() == 3 && alert.getPhone().equals(""+ Constants.shortNum )&& alert.getSortOrder() == Constants.clientType) {
					relTimeLocationAlertNum++;
					break;
				}
			}
		}
		return relTimeLocationAlertNum > 0;
	}

	/**
	 * Sets the image loader up with a disk cache under <SD path>/JalsaTec/cache, creating the
	 * directory first. It uses three loader threads below normal priority and a weak-reference
	 * memory cache that keeps one size per image. Cached files get MD5 names, the disk cache has
	 * no size limit, and LIFO order loads the newest requests first.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,

		File cacheDir = new File(Constants.getSDPath() + "/JalsaTec/cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				// default
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiskCache(cacheDir))
				.writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * Reads the shared background flag in Constants. This class never sets it.
	 */
	public static boolean isAppInBackground() {

		return Constants.isApplicationBackGround;

	}

	/**
	 * Reached through messageHandler with what 1, so the Toast is built on the main thread even
	 * when a worker thread asked for it. The view is inflated with no parent because the Toast
	 * holds it as its own view.
	 */
	private void showToast(String toastInfo) {
		// 显示自定义toast
		// 将toast_view转化为view对象
		View toastView = LayoutInflater.from(getInstance()).inflate(
				R.layout.my_toast_view, null);

		// 实例化TextView组件
		TextView textToast = (TextView) toastView.findViewById(R.id.tv_toast);

		textToast.setText(toastInfo);
		// 利用toast_view布局创建Toast
		Toast toast = new Toast(getInstance());
		toast.setGravity(Gravity.CENTER, 0, 0);// 居中显示
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastView);
		toast.show();
	}


	// 发送ping
	public void schedulePing() {
		DebugLog.d("alexsmith", "sendPingMsgDelay isDeviceIdleMode="+this.isDeviceIdle());
		this.cancelPing();
		// 每隔一个连接持续时间 发送一次Ping Msg 与服务器阵线连接
		try {
			AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			if (pingPendingIntent == null) {

				Intent i = new Intent(MyApplication.getInstance(),
						SendPingBroadcastReceiver.class);
				// Request code 0 and no extras, with FLAG_IMMUTABLE because recent platform levels
				// require a mutability flag on PendingIntents.
				pingPendingIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), 0, i, PendingIntent.FLAG_IMMUTABLE);
			}

			alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
					+ pingIntervalMillis, pingPendingIntent);

		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.d(logTag, "AlarmManager error=" + e.toString());
		}
		// Runs outside the try, so the task starts even when arming the alarm threw.
		TaskHandler.startTask(-1043);
	}


	/**
	 * Stops the background location service and then starts it again, so it gets a fresh start
	 * request. Used the first time an alert needs real-time location (messageHandler, what 2).
	 */
	public void restartLocationService(){
		stopService(new Intent(MyApplication.getInstance(),
				BgLocationNotificationService.class));
		Intent bgLocationServiceIntent = new Intent(MyApplication.getInstance(),
				BgLocationNotificationService.class);
		MyApplication.getInstance().startService(bgLocationServiceIntent);
	}

	
	public void stopLocationService(){
		stopService(new Intent(MyApplication.getInstance(),
				BgLocationNotificationService.class));
	}

	// 注销广播
	public void unregisterReceivers() {
		try {
			if (screenReceiver != null)
				unregisterReceiver(screenReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (appUninstallReceiver != null)
				unregisterReceiver(appUninstallReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (connectionChangeReceiver != null)
				unregisterReceiver(connectionChangeReceiver);
		} catch (Exception e) {
		}
		try {
			if (volumeReceiver != null)
				unregisterReceiver(volumeReceiver);
		} catch (Exception e) {
		}
		try {
			if (kickOffReceiver != null)
				unregisterReceiver(kickOffReceiver);
		} catch (Exception e) {
		}
		try {
			if (batteryInfoReceiver != null)
				unregisterReceiver(batteryInfoReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void stopPing() {
		if (Constants.isSiyataAlarm)
			return;
		this.cancelPing();
	}

	@Override
	public void startPing() {
		if (Constants.isSiyataAlarm)
			return;
		this.schedulePing();

	}

	/**
	 * The alarm is cancelled only if the PendingIntent exists, that is only after schedulePing has
	 * run once. Task -1043 is cancelled in every case. The PendingIntent is kept for the next
	 * schedulePing.
	 */
	public void cancelPing() {
		try {
			DebugLog.d("alexsmith", "stopPingServer cancelSendPingMsg isnull=" + (pingPendingIntent !=null));
			if (pingPendingIntent != null) {
				AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				alarmMgr.cancel(pingPendingIntent);
			}
			TaskHandler.cancelTask(-1043);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	public void createNotificationChannels() {
		try {

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// Deleting an id that does not exist is harmless. Any failure here is ignored so that
			// channel creation still runs.
			try {
				notificationManager.deleteNotificationChannel("offline_alert_sound");
				notificationManager.deleteNotificationChannel("offline_alert_sound2");
				notificationManager.deleteNotificationChannel("offline_release_sound");
				notificationManager.deleteNotificationChannel("offline_panic_sound");
				notificationManager.deleteNotificationChannel("offline_message_sound");
				notificationManager.deleteNotificationChannel("offline_mute");
				notificationManager.deleteNotificationChannel("offline_check_in_sound");
			} catch (Exception e) {
			}

			// Lists only this app's channels. The loop sets one flag per known "new_" id, and any
			// other id is ignored.
			List<NotificationChannel> notificationChannels = notificationManager
					.getNotificationChannels();
			boolean hasOfflineAlertChannel = false;
			boolean hasOfflineReleaseChannel = false;
			boolean hasOfflinePanicChannel = false;
			boolean hasOfflineMessageChannel = false;
			boolean hasOfflineMuteChannel = false;
			boolean hasOfflineCheckInChannel = false;
			for (int i = 0; i < notificationChannels.size(); i++) {
				NotificationChannel notificationChannel = notificationChannels
						.get(i);
				if (notificationChannel.getId().equals(
						"new_offline_alert_sound")) {
					hasOfflineAlertChannel = true;
				} else if (notificationChannel.getId().equals(
						"new_offline_release_sound")) {
					hasOfflineReleaseChannel = true;
				} else if (notificationChannel.getId().equals(
						"new_offline_panic_sound")) {
					hasOfflinePanicChannel = true;
				} else if (notificationChannel.getId().equals(
						"new_offline_message_sound")) {
					hasOfflineMessageChannel = true;
				} else if (notificationChannel.getId().equals(
						"new_offline_mute")) {
					hasOfflineMuteChannel = true;
				} else if (notificationChannel.getId().equals(
						"new_offline_check_in_sound")) {
					hasOfflineCheckInChannel = true;
				}
			}

			Logger.d("cg", "hasAlertChannel=" + hasOfflineAlertChannel
					+ "hasReleaseChannel=" + hasOfflineReleaseChannel
					+ "hasPanicChannel=" + hasOfflinePanicChannel);

			if (!hasOfflineAlertChannel) {
				// Built at IMPORTANCE_DEFAULT and raised to IMPORTANCE_HIGH before
				// createNotificationChannel, so the channel is created at high importance.
				NotificationChannel alertNotificationChannel = new NotificationChannel(
						"new_offline_alert_sound",
						"AlertNotification",
						NotificationManager.IMPORTANCE_DEFAULT);
				alertNotificationChannel.setShowBadge(true);
				alertNotificationChannel
						.setImportance(NotificationManager.IMPORTANCE_HIGH);// 重要
				alertNotificationChannel.enableVibration(true);
				alertNotificationChannel
						.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				alertNotificationChannel.setSound(
						Uri.parse("android.resource://" + this.getPackageName() + "/" + "raw" + "/" + "escalation1"),
						null);
				notificationManager
						.createNotificationChannel(alertNotificationChannel);
			}

			if (!hasOfflinePanicChannel) {
				NotificationChannel panicNotificationChannel = new NotificationChannel(
						"new_offline_panic_sound",
						"PanicNotification",
						NotificationManager.IMPORTANCE_DEFAULT);
				panicNotificationChannel.setShowBadge(true);
				panicNotificationChannel
						.setImportance(NotificationManager.IMPORTANCE_HIGH);
				panicNotificationChannel.enableVibration(true);
				panicNotificationChannel
						.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				panicNotificationChannel.setSound(
						Uri.parse("android.resource://" + this.getPackageName() + "/" + "raw" + "/" + "panic"), null);
				notificationManager
						.createNotificationChannel(panicNotificationChannel);
			}
			if (!hasOfflineReleaseChannel) {
				NotificationChannel releaseNotificationChannel = new NotificationChannel(
						"new_offline_release_sound",
						"ReleaseNotification",
						NotificationManager.IMPORTANCE_DEFAULT);
				releaseNotificationChannel.setShowBadge(true);
				releaseNotificationChannel
						.setImportance(NotificationManager.IMPORTANCE_HIGH);
				releaseNotificationChannel.enableVibration(true);
				releaseNotificationChannel
						.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				releaseNotificationChannel.setSound(Uri.parse("android.resource://"
								+ this.getPackageName() + "/" + "raw" + "/"
								+ "release_sound"), null);
				notificationManager
						.createNotificationChannel(releaseNotificationChannel);
			}
			if (!hasOfflineMessageChannel) {
				NotificationChannel messageNotificationChannel = new NotificationChannel(
						"new_offline_message_sound",
						"MessageNotification",
						NotificationManager.IMPORTANCE_DEFAULT);
				messageNotificationChannel.setShowBadge(true);
				messageNotificationChannel
						.setImportance(NotificationManager.IMPORTANCE_HIGH);
				messageNotificationChannel.enableVibration(true);
				messageNotificationChannel
						.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				messageNotificationChannel.setSound(
						Uri.parse("android.resource://" + this.getPackageName() + "/" + "raw" + "/" + "tweet"),
						null);
				notificationManager
						.createNotificationChannel(messageNotificationChannel);
			}
			if (!hasOfflineMuteChannel) {
				// The only channel with neither sound nor vibration. Both are set off before
				// creation, as they cannot be changed by the app afterwards.
				NotificationChannel muteNotificationChannel = new NotificationChannel(
						"new_offline_mute",
						"MuteNotification",
						NotificationManager.IMPORTANCE_DEFAULT);
				muteNotificationChannel.setShowBadge(true);
				muteNotificationChannel
						.setImportance(NotificationManager.IMPORTANCE_HIGH);
				muteNotificationChannel.enableVibration(false);
				muteNotificationChannel
						.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				muteNotificationChannel.setSound(null, null);
				notificationManager
						.createNotificationChannel(muteNotificationChannel);
			}
			if (!hasOfflineCheckInChannel) {
				// Has a sound but no vibration, unlike the alert, panic, release and message
				// channels.
				NotificationChannel checkInNotificationChannel = new NotificationChannel(
						"new_offline_check_in_sound",
						"CheckInNotification",
						NotificationManager.IMPORTANCE_DEFAULT);
				checkInNotificationChannel.setShowBadge(true);
				checkInNotificationChannel
						.setImportance(NotificationManager.IMPORTANCE_HIGH);
				checkInNotificationChannel.enableVibration(false);
				checkInNotificationChannel
						.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				checkInNotificationChannel.setSound(
						Uri.parse("android.resource://" + this.getPackageName() + "/" + "raw" + "/" + "check_in_sound"),
						null);
				notificationManager
						.createNotificationChannel(checkInNotificationChannel);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 删除临时文件
	 */
	public void deleteTempFiles() {
		try {
			File tlf = new File(Constants.getSDPath() + "/JalsaTec/log/" + ".temp_log.txt");
			if (tlf.exists())
				tlf.delete();
			File uuidFile = new File(Constants.getSDPath() + "/" + ".uuid.txt");
			if (uuidFile.exists())
				uuidFile.delete();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Beacon accuracy wins when both beacon coordinates are nonzero, so a beacon placed exactly on
	 * latitude 0 or longitude 0 counts as absent. Otherwise it returns the service's last fix
	 * accuracy, or 0 with no fix.
	 */
	public float getLocationAccuracyF() {
		if (Constants.iBeaconLatitude != 0
				&& Constants.iBeaconlongitude != 0) {
			return (float) Constants.iBeaconAccuracy;
		} else {
			if (BgLocationNotificationService.currentLocation != null)
				return BgLocationNotificationService.currentLocation.getAccuracy();
		}
		return 0;
	}

	BackgroundViewModel backgroundViewModel;

	/**
	 * Built in onCreate after the notification channels.
	 */
	public BackgroundViewModel getBackgroundViewModel() {
		return backgroundViewModel;
	}

	/**
	 * The floor is given only together with beacon coordinates, and is "" otherwise.
	 */
	public String getBeaconFloor() {
		String floor = "";
		if (Constants.iBeaconLatitude != 0
				&& Constants.iBeaconlongitude != 0) {
			floor = Constants.iBeaconFloor;
		}
		return floor;
	}

	/**
	 * Returns the service's location name only when beacon coordinates are set, and "" otherwise.
	 */
	public String getLocationText() {
		String locationText = "";
		if (Constants.iBeaconLatitude != 0
				&& Constants.iBeaconlongitude != 0) {
			locationText = BgLocationNotificationService.locationName;
		}
		return locationText;
	}

	/**
	 * Unlike getLocationAccuracyF, this ignores beacon data and reports only the service's fix, or
	 * 0 with no fix.
	 */
	public double getLocationAccuracy() {
		if (BgLocationNotificationService.currentLocation != null)
			return BgLocationNotificationService.currentLocation.getAccuracy();
		return 0;

	}

	/**
	 * Returns 0 with no fix, which callers cannot tell apart from a real latitude of 0.
	 */
	public double getLatitude() {
		if (BgLocationNotificationService.currentLocation != null)
			return BgLocationNotificationService.currentLocation.getLatitude();
		return 0;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (Constants.isSiyataAlarm) {
			super.onConfigurationChanged(newConfig);
			return;
		}
		Logger.d("alexsmith", "Application onConfigurationChanged");
		try {
			Constants.myLocalSystemLanguage = Locale.getDefault().getLanguage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onConfigurationChanged(newConfig);
		loadLanguage();
	}

	/**
	 * Starts one of the library providers the manifest declares (by its authority's ending):
	 * lifecycle-process, which lets ProcessLifecycleOwner follow the activities, and
	 * workmanager-init, which sets WorkManager up. The system starts them before onCreate; where it
	 * has not, asking the resolver for one starts it.
	 */
	private void startLibraryProvider(String name) {
		// The client is released at once. Only the provider start caused by acquiring it is
		// needed, and a null client just means none matched.
		android.content.ContentProviderClient client = getContentResolver()
				.acquireContentProviderClient(getPackageName() + name);
		if (client != null) {
			client.release();
		}
	}

	@Override
	public void onCreate() {

		super.onCreate();

		// ========================siyata设置========================
		if (android.os.Build.MODEL != null
				&& android.os.Build.MODEL.toLowerCase().equals("toronto_sd7")) {// siyata
			Constants.isSiyataAlarm = true;
		}
		// On the toronto_sd7 model onCreate stops here, after setting only instance2 and
		// alarmAppManager (and starting WorkManager, which AppBootstrap schedules on). Receivers, language, notification channels, backgroundViewModel and
		// messageHandler are never set up, so messageHandler stays null and getBackgroundViewModel
		// returns null. stopPing, startPing, onTerminate and onConfigurationChanged check the same
		// flag and skip their work too.
		if (Constants.isSiyataAlarm) {
			instance2 = this;
			// The WorkManager provider is started before AppBootstrap.getInstance on this path.
			startLibraryProvider(".workmanager-init");
			alarmAppManager = AppBootstrap.getInstance();
			return;
		}
		// ========================siyata设置========================

		// 监控应用前后台状态
		startLibraryProvider(".lifecycle-process");
		ProcessLifecycleOwner.get().getLifecycle()
				.addObserver(new ApplicationObserver());

		// From here getInstance returns this object, and registerReceivers and checkArcDevice
		// depend on that.
		instance2 = this;
		// push registration, as the other application class does (the push handlers build their
		// notification Intents on FcmPush.context)
		FcmPush.init(this);
		// =====================获取当期那机器系统语言=====================
		try {
			// setLocale's system branch reads this value, so it must be set before loadLanguage
			// runs.
			Constants.myLocalSystemLanguage = Locale.getDefault()
					.getLanguage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ============设置语言===============
		SharedPreferences settings = getSharedPreferences("language",
				Context.MODE_PRIVATE);
		language = settings.getString("name", "");
		loadLanguage();
		// ===============================
		// 设置sonim
		try {
			// Model xp8800 gets client type 13. checkArcDevice runs later and sets 8 on an ARC
			// device, so ARC wins when both hold.
			if (android.os.Build.MODEL != null
					&& android.os.Build.MODEL.toLowerCase().equals("xp8800")) {// sonim
				Constants.clientType = 13;
				Constants.isSonimClient = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// getExternalFilesDir returns null when shared storage is unavailable, and then internal
		// storage is used instead. ALERT_SOUNDFILE_PATH depends on jalsatecDir, so it must stay
		// after this. For example, "<files>" gives
		// "<files>/JalsaTecFiles/JalsaTec/alertSoundData".
		if (MyApplication.getInstance().getExternalFilesDir(null) != null) {
			Constants.jalsatecDir = MyApplication.getInstance()
					.getExternalFilesDir(null).getAbsolutePath()
					+ "/JalsaTecFiles";
		} else {
			Constants.jalsatecDir = MyApplication.getInstance().getFilesDir()
					.getAbsolutePath()
					+ "/JalsaTecFiles";
		}
		Constants.ALERT_SOUNDFILE_PATH = Constants.jalsatecDir
				+ "/JalsaTec/alertSoundData";
		Constants.deleteAllTempFile();
		// 设置全局bug异常监听器
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		crashHandler.processPendingCrashFiles();
		initImageLoader(getApplicationContext());

		// Registered once per process here. Each receiver after the first few is guarded by a null
		// check on its field.
		registerReceivers();

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
				// Activities start again each time they come back to the front, hence the check
				// below against a second copy.
				logging.Logger.d("alexsmith", "ActivityLifecycleCallbacks onStarted");
				if (Constants.isInGroup) {
					// While the user is in a group, every activity except the main, groups,
					// business-main and report screens gets the floating panic-sound button.
					if (!(activity instanceof MainActivity)
							&& !(activity instanceof NoticeGroupsActivity)
							&& !(activity instanceof BusinessMainActivity)
							&& !(activity instanceof ReportEmergencyActivity)
							&& !(activity instanceof MainActivity)) {
						// A view with id iv_panic_sound means the button was already added to this
						// activity on an earlier start.
						if (activity.findViewById(R.id.iv_panic_sound) != null) {
							return;
						}
						View sound_layout = LayoutInflater.from(activity)
								.inflate(R.layout.panic_sound_btn_float_view,
										null);

						FrameLayout.LayoutParams wl = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.WRAP_CONTENT);
						// Pinned to the right edge and centred vertically. addContentView places
						// it over the activity's existing content.
						wl.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

						activity.addContentView(sound_layout, wl);
					}
				}

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity,
													Bundle outState) {

			}

			@Override
			public void onActivityResumed(Activity activity) {
				// Constants.mContext follows the most recently created or resumed activity.
				Constants.mContext = activity;

				logging.Logger.d("alexsmith", "ActivityLifecycleCallbacks onResumed");

			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}

			@Override
			public void onActivityCreated(Activity activity,
										  Bundle savedInstanceState) {
				logging.Logger.d("alexsmith",
						"ActivityLifecycleCallbacks onActivityCreated");
				Constants.mContext = activity;
			}
		});

		deleteTempFiles();// 删除临时文件

		// Later code reads googlePlayAvailable to decide about Google services.
		googlePlayAvailable = GooglePlayServiceCheckUtils
				.checkGooglePlayServicesAvailable(this);

		// Also sets the client types as a side effect, besides returning the flag.
		Constants.isArc = checkArcDevice();

		// 初始化版本号
		initVersionCode();

		// Channels exist only from API 26 on, which matches the @RequiresApi on the method.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannels();

		}

		// Made only after the channels, image loader and receivers are in place.
		backgroundViewModel = new BackgroundViewModel(this);

		messageHandler = new Handler() {

			@Override
			public void handleMessage(@NonNull Message msg) {
				// what 1: shows the "toastInfo" string from the message bundle, and a missing
				// string is skipped.
				if (msg.what == 1) {// toast
					try {
						Bundle bundle = msg.getData();
						String toastInfo = bundle.getString("toastInfo");
						if (toastInfo != null) {
							showToast(toastInfo);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (msg.what == 2) {// start relative time location
					// requester
					try {
						// what 2: the first time a real-time location alert is seen, the location
						// service is restarted once. relTimeLocationStarted is never cleared here,
						// so later messages skip that restart. Task -1049 is then cancelled and
						// started again so its timer starts over, and a location update is sent
						// now. With no such alert, only the task is cancelled.
						boolean hasRelTimeLocationAlert = hasRelTimeLocationAlert();
						Logger.d("MyApplication",
								"hasRelTimeLocationAlert="
										+ hasRelTimeLocationAlert);

						if (hasRelTimeLocationAlert) {
							if (!relTimeLocationStarted) {
								relTimeLocationStarted = true;

								MyApplication.getInstance()
										.restartLocationService();
							}
							TaskHandler
									.cancelTask(-1049);
							TaskHandler
									.startTask(-1049);
							NoticeSender.sendAlertLocationUpdate();
						} else {
							TaskHandler
									.cancelTask(-1049);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (msg.what == 3) {// 监控报警声音的状态
					try {
						DebugLog.d(logTag,
								"monitoringThread start1" + Thread.currentThread().getName());
					} catch (Exception e) {
						e.printStackTrace();
					}

					// what 3: a separate thread so that waiting never blocks the main thread. It
					// checks the alert-sound flag once a second and stops when the flag clears or
					// after 31 checks, about 31 s. It only logs.
					Thread monitoringThread = new Thread() {

						@Override
						public void run() {
							try {
								DebugLog.d(logTag,
										"monitoringThread start2" + Thread.currentThread().getName());
							} catch (Exception e) {
								e.printStackTrace();
							}
							int timewait = 0;
							while (AlertSoundPlayer.alertSoundPlaying) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								timewait++;
								if (timewait > 30)
									break;
							}
							DebugLog.d(logTag,
									"monitoringThread end");
							// Thread.run with no Runnable does nothing, so this call has no
							// effect.
							super.run();
						}

					};
					try {
						monitoringThread.setPriority(Thread.MAX_PRIORITY);
						monitoringThread.start();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (msg.what == 4) {
					// what 4: "registerData" carries JSON. When result is 1 and the geofence list
					// is non-empty, location permissions are checked, and missing ones make
					// MainActivity show its prompt (message 128). The data is broadcast for
					// registration in every case, even when result is not 1 or the JSON fails to
					// parse.
					String reg_data = msg.getData().getString("registerData");
					try {
						JSONObject rootJson = new JSONObject(reg_data);
						int result = rootJson.getInt("result");
						if (result == 1) {
							JSONArray regGeofences = rootJson
									.getJSONArray("geofences");
							if (regGeofences.length() > 0) {
								boolean isGetBackGrounLocation = true;
								String[] permission = new String[2];
								permission[0] = Manifest.permission.ACCESS_FINE_LOCATION;
								permission[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
								String[] noPermissions = PermissionUtils
										.checkPermissions(
												MyApplication.getInstance(),
												permission);

								// Background location is its own permission only from Android 10
								// (Q). Below Q the permission check fails but the version test is
								// false, so isGetBackGrounLocation stays true.
								if (ContextCompat.checkSelfPermission(
										MyApplication.getInstance(),
										Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
										&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
									isGetBackGrounLocation = false;
								}

								if (noPermissions.length > 0
										|| !isGetBackGrounLocation) {// 缺少权限
									DebugLog.d(logTag,
											"GEO REGISTER no location permission isGetBackGrounLocation="
													+ isGetBackGrounLocation);
									Handler handler = MainActivity.mainHandler;
									if (handler != null) {
										handler.sendEmptyMessage(128);
									}
								}

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// 注册地理位置
					Intent geofencingRegisterIntent2 = new Intent(
							"com.zallania.jalsatec.geofencing.register");
					geofencingRegisterIntent2.putExtra("registerData",
							reg_data);
					sendBroadcast(geofencingRegisterIntent2);
				} else if (msg.what == 5) {
					DebugLog.d(logTag,
							"resend saved data:GeofenceReSendBroadcastReceiver");
					// what 5: the action matches the GeofenceReSendBroadcastReceiver filter in
					// registerReceivers.
					Intent geofenceOnline = new Intent(
							"com.jalsatec.geofencing.app.online");
					sendBroadcast(geofenceOnline);
				} else if (msg.what == 6) {
					// what 6: passes the card key under "data" to
					// BackgroundViewModel.showNewMessage.
					String cardKey = msg.getData().getString("data");
					BackgroundViewModel.showNewMessage(cardKey);

				} else if (msg.what == 7) {// ===========BadgeCount========
					try {
						String content = msg.getData().getString("data");
						JSONObject dataJSONObject = new JSONObject(content);
						// what 7: the JSON under "data" gives featureId, badgeCount and version.
						// Preferences are per account, in "JalsatecConfigInfo" plus the account,
						// with keys badge_count_<id> and version_<id>.
						long featureId = dataJSONObject.getLong("featureId");
						int badgeCount = dataJSONObject.getInt("badgeCount");
						long version = dataJSONObject.getLong("version");

						SharedPreferences settings = MyApplication
								.getInstance().getSharedPreferences(
										"JalsatecConfigInfo"
												+ Constants.account,
										Activity.MODE_PRIVATE);
						long saved_version = settings.getLong("version_"
								+ featureId, 0);
						// An equal or newer version overwrites, and an older one is dropped. For
						// example, with saved version 5, version 4 is ignored while 5 or 6 is
						// stored. A feature seen for the first time reads 0, so any version from 0
						// up is stored.
						if (version >= saved_version) {// 避免收到老的版本badge_count
							SharedPreferences.Editor config_info_editor = settings
									.edit();
							config_info_editor.putInt("badge_count_"
									+ featureId, badgeCount);
							config_info_editor.putLong("version_" + featureId,
									version);
							// commit writes to storage before returning, so the screens told below
							// read the new count.
							config_info_editor.commit();
							Logger.d("MyApplication", "badge_count="
									+ badgeCount + " featureId=" + featureId);

						}

						// The screens are told to refresh (77 and 33) even when the update was
						// dropped as stale.
						Handler handler_card = MainActivity.mainHandler;
						if (handler_card != null)
							handler_card.sendEmptyMessage(77);
						Handler handler_card1 = BusinessMainActivity.mainHandler;
						if (handler_card1 != null)
							handler_card1.sendEmptyMessage(33);
						// Only in the background is the launcher badge set, to the total unread
						// count from BackgroundViewModel rather than this feature's count.
						if (MyApplication.isAppInBackground()) {
							int unReadCount = BackgroundViewModel.getUnreadCount();
							MyBadgeUtil.updateBadgeCount(
									MyApplication.getInstance(), unReadCount);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// ===========BadgeCount========

				}
				// Handler's own handleMessage does nothing, and unknown what values end here.
				super.handleMessage(msg);
			}

		};

		DebugLog.d(logTag,
				"onCreate JALSATEC_VERSION=330 BUILD_SERIAL_NUMBER=2425");
		try {
			// Maps SDK 17 has a single renderer; the result code is only logged.
			int mapsResult = MapsInitializer.initialize(getApplicationContext());
			Logger.d("MyApplication", "MapsInitializer result=" + mapsResult);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	// 程序关闭时候调用此接口
	@Override
	public void onTerminate() {
		if (Constants.isSiyataAlarm) {
			return;
		}
		DebugLog.d("alexsmith", "Application onTerminate");
		cancelPing();
		unregisterReceivers();

		super.onTerminate();

	}

	/**
	 * Returns 0 with no fix, the same as getLatitude.
	 */
	public double getLongitude() {
		if (BgLocationNotificationService.currentLocation != null)
			return BgLocationNotificationService.currentLocation.getLongitude();
		return 0;
	}

	/**
	 * Beacon coordinates are used only when both are nonzero. Otherwise it returns the static
	 * latitude and longitude, which are (0, 0) until something assigns them. Each call logs the
	 * beacon values.
	 */
	public LatLng getMyLatLng() {
		logging.Logger.d("MyApplication", "getMyLocation iBeaconLatitude="
				+ Constants.iBeaconLatitude + " iBeaconlongitude="
				+ Constants.iBeaconlongitude);
		if (Constants.iBeaconLatitude != 0
				&& Constants.iBeaconlongitude != 0) {
			return new LatLng(Constants.iBeaconLatitude,
					Constants.iBeaconlongitude);
		} else {
			return new LatLng(MyApplication.latitude, MyApplication.longitude);
		}

	}

	/**
	 * Same beacon rule as getMyLatLng, but the fallback is the service's last fix, and (0, 0) when
	 * there is none.
	 */
	public LatLng getMyLatLngOrZero() {
		logging.Logger.d("MyApplication", "getMyLocation iBeaconLatitude="
				+ Constants.iBeaconLatitude + " iBeaconlongitude="
				+ Constants.iBeaconlongitude);
		if (Constants.iBeaconLatitude != 0
				&& Constants.iBeaconlongitude != 0) {
			return new LatLng(Constants.iBeaconLatitude,
					Constants.iBeaconlongitude);

		} else {
			if (BgLocationNotificationService.currentLocation != null)
				return new LatLng(BgLocationNotificationService.currentLocation.getLatitude(),
						BgLocationNotificationService.currentLocation.getLongitude());
		}
		return new LatLng(0, 0);
	}

	/** Registers a receiver for the app's own broadcasts (not exported from API 33 on). */
	private void registerNotExported(android.content.BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	// 注册广播
	public void registerReceivers() {

		try {
			if (geofenceReSendReceiver == null) {

				geofenceReSendReceiver = new GeofenceReSendBroadcastReceiver();

				IntentFilter reSendFilter = new IntentFilter();
				// Must match the action that messageHandler sends for what 5.
				reSendFilter.addAction("com.jalsatec.geofencing.app.online");

				registerNotExported(geofenceReSendReceiver, reSendFilter);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (geofencingRegisterReceiver == null) {
				// 注册地理位置
				geofencingRegisterReceiver = new GeofencingRegisterReceiver();
				IntentFilter geofencingRegisterFilter = new IntentFilter();
				geofencingRegisterFilter
						.addAction("com.zallania.jalsatec.geofencing.register");
				registerNotExported(geofencingRegisterReceiver, geofencingRegisterFilter);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (bleStateReceiver == null) {
				bleStateReceiver = new BLEStateReceiver();
				IntentFilter bleIntentFilter = new IntentFilter();
				bleIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
				// Registered through getInstance, so this needs instance2 to be set first.
				MyApplication.getInstance().registerReceiver(bleStateReceiver,
						bleIntentFilter);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		try {
			if (wifiReceiver == null) {
				wifiReceiver = new WIFIReceiver();
				IntentFilter wifiIntentFilter = new IntentFilter();
				wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				MyApplication.getInstance().registerReceiver(wifiReceiver,
						wifiIntentFilter);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (appUninstallReceiver == null) {
				appUninstallReceiver = new AppUninstallReceiver();
				IntentFilter intent = new IntentFilter();
				intent.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
				intent.addAction(Intent.ACTION_PACKAGE_ADDED);
				intent.addAction(Intent.ACTION_PACKAGE_REMOVED);
				// Package broadcasts carry package: data URIs, so a filter without this scheme
				// would match none of them.
				intent.addDataScheme("package");
				this.registerReceiver(appUninstallReceiver, intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (connectionChangeReceiver == null) {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				connectionChangeReceiver = new ConnectionChangeReceiver();
				registerReceiver(connectionChangeReceiver, intentFilter);

			}
		} catch (Exception e) {

		}
		// 音量监听广播
		try {
			if (volumeReceiver == null) {
				volumeReceiver = new MyVolumeReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.media.VOLUME_CHANGED_ACTION");
				this.registerReceiver(volumeReceiver, filter);
			}
		} catch (Exception e) {

		}
		try {
			if (kickOffReceiver == null) {
				kickOffReceiver = new KickOffReceiver();
				IntentFilter kickOffFilter = new IntentFilter();
				// Must match the action string the app sends to make the user exit.
				kickOffFilter.addAction("com.zallania.jalsatec.broadcastreceiver.exit");
				registerNotExported(kickOffReceiver, kickOffFilter);
			}

		} catch (Exception e) {

		}

		try {
			if (batteryInfoReceiver == null) {
				batteryInfoReceiver = new MyBatInfoReceiver();
				Logger.d("alex", "registerReceiver ACTION_BATTERY_CHANGED");
				// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state
				// as soon as it is registered.
				registerReceiver(batteryInfoReceiver, new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED));
			}
		} catch (Exception e) {

		}

		try {
			IntentFilter screenIntentFilter = new IntentFilter();
			// Screen on and off broadcasts reach only receivers registered at run time, which is
			// why these are registered here.
			screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
			screenIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
			screenReceiver = new ScreenBroadcastReceiver();
			registerReceiver(screenReceiver, screenIntentFilter);

		} catch (Exception e) {

		}
	}

	/**
	 * Each field holds the object that was registered, so unregisterReceivers can release that
	 * same object. A null field means that receiver was not yet registered.
	 */
	KickOffReceiver kickOffReceiver;
	AppUninstallReceiver appUninstallReceiver;
	GeofencingRegisterReceiver geofencingRegisterReceiver;
	GeofenceReSendBroadcastReceiver geofenceReSendReceiver;
	ConnectionChangeReceiver connectionChangeReceiver;
	com.zallania.jalsatec.broadcastreceiver.BLEStateReceiver bleStateReceiver;
	com.zallania.jalsatec.broadcastreceiver.WIFIReceiver wifiReceiver;
	MyVolumeReceiver volumeReceiver;
	MyBatInfoReceiver batteryInfoReceiver;
	ScreenBroadcastReceiver screenReceiver;// 屏幕解锁的监听

	// 初始化软件版本
	public void initVersionCode() {

		try {
			// Cleared on the calling thread before the mover starts. The mover sets it only while
			// the move is running.
			isCopyingOldFiles = false;
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			int lastVersionCode = preferences.getInt("JALSATEC_VERSION", 0);
			Logger.d("cg",
					"initVersionCode test versionCode=330 lastVersion="
							+ lastVersionCode);
			if (330 > lastVersionCode) {
				// 保存新的版本号
				preferences.edit()
						.putInt("JALSATEC_VERSION", 330)
						.commit();

			}

			// 复制老版本文件到新的位置
			Logger.d("cg", "copyOldCrisisGoFileToNewFileDir0");
			Thread thread = new Thread() {
				@Override
				public void run() {
					Logger.d("cg", "copyOldJalsaTecFileToNewFileDir0-1");
					DebugLog.d("cg", "copyOldCrisisGoFileToNewFileDir1");
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						if (MyApplication.getInstance().getExternalFilesDir(
								null) != null) {
							File oldJalsatecFile = new File(MyApplication
									.getInstance()
									.getExternalFilesDir(null)
									.getAbsolutePath() + "/JalsaTec");// old
							if (oldJalsatecFile.exists()) {
								isCopyingOldFiles = true;
								// The move runs between the two flag writes.
								FileOperateUtil.cutGeneralFile(
										oldJalsatecFile.getAbsolutePath(), Constants.jalsatecDir);

								isCopyingOldFiles = false;
								if (Constants.isLogin
										&& Constants.isActive) {
									// Polls once a second while another reader holds the emergency
									// list. It stops waiting if the app becomes inactive.
									while (EmergencyXmlManager.isReadingEmgList
											&& Constants.isActive) {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									boolean needRedownloadEvavationFiles = false;
									// =======校验文件是否下载正常===========
									File emgListFile2 = new File(
											Constants.getSDPath()
													+ "/JalsaTec/"
													+ Constants.account
													+ "/organization/"
													+ Constants.account
													+ "/"
													+ "xml/emg_list.xml");
									try {
										EmergencyXmlManager emergencyXmlManager2 = new EmergencyXmlManager();
										emergencyXmlManager2
												.readLocalEmgListXml(emgListFile2);
										
										// Set true when any roster unit is not selected, which
										// sends the check straight to a re-download.
										boolean hasSameUnit=false;
										for (Map.Entry<String, ItemInfo> entry : EmergencyXmlManager.mapRosterUnits
												.entrySet()) {
											if (entry.getValue().isSelected()==false) {// 需要下载应急文件
												hasSameUnit=true;
												break;
											}
										}
										
										// With every unit selected, the roster tree is walked. A
										// leaf node marks a re-download and stops the walk. For a
										// parent node, each child's map file must exist under the
										// account's organization map folder.
										if (!hasSameUnit) {
											try {
												Iterator<String> roster_iterator = EmergencyXmlManager.rosterTreeNodes
														.keySet().iterator();
												while (roster_iterator.hasNext()) {
													String rosterKey = roster_iterator
															.next();
													SchoolContact schoolcontact = EmergencyXmlManager.rosterTreeNodes
															.get(rosterKey);
													if (!schoolcontact.isLeaf()) {//!=leaf
														List<SchoolContact> list = schoolcontact
																.getChildren();
														for (int i = 0; i < list
																.size(); i++) {
															// "%20" in a map name is stored as "_", so
															// "Floor%201.png" is looked for as "Floor_1.png".
															String emgMapFilename = list
																	.get(i)
																	.getMapName()
																	.replace(
																			"%20",
																			"_");
															File emgMapFile = new File(
																	Constants
																			.getSDPath()
																			+ "/JalsaTec/"
																			+ Constants.account
																			+ "/organization/"
																			+ Constants.account
																			+ "/"
																			+ "map/"
																			+ emgMapFilename);
															if (!emgMapFile
																	.exists()) {
																// This break leaves only the child loop. The outer
																// walk goes on, but the flag stays true.
																needRedownloadEvavationFiles = true;
																break;
															}
														}
													} else {
														// 遇到叶子节点即视为需要重新下载
														needRedownloadEvavationFiles = true;
														break;
													}
												}
											} catch (Exception e) {
											}
										} else {
											needRedownloadEvavationFiles = true;
										}
										
										// EvacutionActivity.isChanged is cleared only when nothing
										// needs downloading. An exception during the walk keeps
										// the flag value reached so far.
										if (!needRedownloadEvavationFiles) {
											EvacutionActivity.isChanged = false;
										}

									// readLocalEmgListXml reports a missing or unreadable file itself
									// (and clears the reading flag); anything else thrown ends here.
									} catch (Exception e) {

										e.printStackTrace();
										EmergencyXmlManager.isReadingEmgList = false;
										DebugLog.d(
												"readEmglistError1",
												"e="
														+ e.toString());
									}

									Handler handler = MainActivity.mainHandler;
									if (handler != null) {
										// MainActivity is told (72) only on the logged-in path.
										// BusinessMainActivity is told (11) after every move.
										handler.sendEmptyMessage(72);
									}
								}
								Handler handler = BusinessMainActivity.mainHandler;
								if (handler != null) {
									handler.sendEmptyMessage(11);
								}
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					DebugLog.d("cg", "copyOldCrisisGoFileToNewFileDir2");

					super.run();
				}
			};
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 是否运行在 Chrome OS (ARC) 上
	public boolean checkArcDevice() {
		boolean isAndroidOnChrome;

		PackageManager pm = MyApplication.getInstance().getPackageManager();
		isAndroidOnChrome = pm.hasSystemFeature("org.chromium.arc")
				|| pm.hasSystemFeature("org.chromium.arc.device_management");
		if (!isAndroidOnChrome) {
			String deviceModelName = Build.DEVICE;
			if (deviceModelName != null
					&& deviceModelName.matches(".+_cheets|cheets_.+")) {// 设备支持ARC
				isAndroidOnChrome = true;
			} else
				isAndroidOnChrome = false;

			if (deviceModelName != null)
				DebugLog.d("cg", "isArc=" + isAndroidOnChrome
								+ " Build.DEVICE=" + deviceModelName);
		}
		if (isAndroidOnChrome) {
			Constants.clientType = 8;
			Constants.softClientType = 1;
		}
		return isAndroidOnChrome;
	}

	/**
	 * True while the device is in Doze idle mode, and false if the check throws. Only
	 * schedulePing's log uses it.
	 */
	public boolean isDeviceIdle() {
		try {
			PowerManager pm = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
			return pm.isDeviceIdleMode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Static, so other classes can see that the old-file move is in progress.
	 */
	public static boolean isCopyingOldFiles;
	/**
	 * Set once by messageHandler (what 2) so the location service is restarted only once. Nothing
	 * in this class resets it.
	 */
	public static boolean relTimeLocationStarted;
	/**
	 * Assigned only on the toronto_sd7 start path.
	 */
	com.jalsatec.alarm.application.AppBootstrap alarmAppManager;
	public static Location lastLocation;
}
