/*
 * Handles Xiaomi push callbacks. A pass-through message is URL-decoded, and handleFcmMessage reads
 * its "data" JSON (badge, info_type, content, alert_audio, alert_id, account, sound_obj). When
 * nobody is logged in, it records the alert id in several preference files, then calls
 * showOfflineMessage. That method adds the text to MyMessagingService.offlineInfos, posts one
 * notification for the newest entry and, for alert types, sends the text to an open dialog, to the
 * offline-message screen or to a newly started one. Command results only record their arguments in
 * instance fields and log. State is shared through static fields of Constants, MyMessagingService,
 * MySystemDialog and OfflineMessageActivity.
 */
package com.zallania.jalsatec.mipush;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zallania.logging.AppLogger;
import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.MySystemDialog;
import com.zallania.android.mobile_emergency.app.activity.OfflineMessageActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.fcm.FcmPush;
import com.zallania.jalsatec.fcm.MyMessagingService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyBadgeUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushMessageReceiver extends PushMessageReceiver {

	String tag = "MiPush";
	/**
	 * Set to true by saveSystemVolume. It belongs to this receiver instance only.
	 */
	boolean volumeSaved=false;
	
	/**
	 * These fields hold the first argument of the last successful matching command. accept-time
	 * fills both time fields.
	 */
	private String registrationId;
	private String account;
	private String alias;
	private String topic;
	private String acceptTimeStart;
	private String acceptTimeEnd;

	/**
	 * Holds the notification most recently built by showOfflineNotification.
	 */
	Notification notification;


	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		try {
			// Any exception, including a payload that is not JSON or has no "data" object, is only
			// logged, so a bad message shows nothing.
			AppLogger.log(tag, "onReceivePassThroughMessage is called. " + URLDecoder.decode(message.toString()) + " content=" + URLDecoder.decode(message.getContent()));
			// the pass-through content is the push's JSON, as the other push services hand it on
			handleFcmMessage(URLDecoder.decode(message.getContent()), context);
		} catch (Exception e) {
			AppLogger.log(tag, "onReceivePassThroughMessage error=" + e);
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		Log.v(tag, "onNotificationMessageArrived is called. " + message.toString() + " getContent=" + message.getContent());
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		Log.v(tag, "onNotificationMessageClicked is called. " + message.toString() + " content=" + message.getContent());
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.v(tag, "onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A missing or too short argument list leaves the argument null, and a successful command
		// then stores null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if ("register".equals(command)) {
			// Result code 0 means success. Only then is a field updated; other codes are only
			// logged.
			if (message.getResultCode() == 0) {
				registrationId = cmdArg1;
				Log.v(tag, "onCommandResult is called.  register_success");
			} else {
				Log.v(tag, "onCommandResult is called.  register_fail");
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0) {
				alias = cmdArg1;
				Log.v(tag, "onCommandResult is called.  set_alias_success");
			} else {
				Log.v(tag, "onCommandResult is called.  set_alias_fail");
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0) {
				// As with set-alias, the field takes the command's first argument.
				alias = cmdArg1;
				Log.v(tag, "onCommandResult is called.  unset_alias_success");
			} else {
				Log.v(tag, "onCommandResult is called.  unset_alias_fail getReason=" + message.getReason());
			}
		} else if ("set-account".equals(command)) {
			if (message.getResultCode() == 0) {
				account = cmdArg1;
				Log.v(tag, "onCommandResult is called.  set_account_success");
			} else {
				Log.v(tag, "onCommandResult is called.  set_account_fail getReason=" + message.getReason());
			}
		} else if ("unset-account".equals(command)) {
			if (message.getResultCode() == 0) {
				account = cmdArg1;
				Log.v(tag, "onCommandResult is called.  unset_account_success");
			} else {
				Log.v(tag, "onCommandResult is called.  unset_account_fail getReason=" + message.getReason());
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0) {
				topic = cmdArg1;
				Log.v(tag, "onCommandResult is called.  subscribe_topic_success");
			} else {
				Log.v(tag, "onCommandResult is called.  subscribe_topic_fail getReason=" + message.getReason());
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0) {
				topic = cmdArg1;
				Log.v(tag, "onCommandResult is called.  unsubscribe_topic_success");
			} else {
				Log.v(tag, "onCommandResult is called.  unsubscribe_topic_fail getReason=" + message.getReason());
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0) {
				// accept-time is the only command read here that uses two arguments, the start and
				// the end time.
				acceptTimeStart = cmdArg1;
				acceptTimeEnd = cmdArg2;
				Log.v(tag, "onCommandResult is called.  set_accept_time_success");
			} else {
				Log.v(tag, "onCommandResult is called.  set_accept_time_fail getReason=" + message.getReason());
			}
		} else {
			message.getReason();
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		// Handles register results the same way as onCommandResult, so registrationId is set by
		// whichever of the two callbacks reports a successful register.
		Log.v(tag, "onReceiveRegisterResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0) {
               registrationId = cmdArg1;
               Log.v(tag, "onCommandResult is called.  register_success");
			} else {
				Log.v(tag, "onCommandResult is called.  register_fail");
			}
		} else {
			message.getReason();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private static String getTimestamp() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd hh:mm:ss");
		return sdf.format(new Date());
	}


	@SuppressLint("NewApi")
	public void showOfflineNotification(int msgnum, Context ctx) {

		// From Android O on, a notification needs a channel, so "channel_2" is created before the
		// builder uses that id. Creating an existing channel again does not add a second one.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel("channel_2", "SafetyAlerts", NotificationManager.IMPORTANCE_HIGH);
			NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.createNotificationChannel(mChannel);
		}

		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent;
		// A tap opens AlphaActivity through Constants.mContext when that is set, otherwise
		// LoginActivity through FcmPush.context. Both intents carry flag=1 and
		// isClickOfflineMsg=true.
		if (Constants.mContext != null) {
			intent = new Intent(Constants.mContext, AlphaActivity.class);
		} else {
			intent = new Intent(FcmPush.context, LoginActivity.class);
		}

		intent.putExtra("flag", 1);
		intent.putExtra("isClickOfflineMsg", true);
		String msg = MyMessagingService.offlineInfos.get(MyMessagingService.offlineInfos.size() - 1);
		long when = System.currentTimeMillis();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 1 together with FLAG_UPDATE_CURRENT reuses a single PendingIntent and
		// replaces its extras on each call.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx.getApplicationContext(), 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);	
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx.getApplicationContext(), "channel_2");

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			mBuilder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
		else
			mBuilder.setSmallIcon(R.drawable.emergency_logo_notice_bar);

		// For example, msgnum 4 gives the title "<app name>(4 <offline_msg_count_tag>)", while 0
		// or 1 gives just the app name.
		if (msgnum > 1) {
			mBuilder.setContentTitle((CharSequence) (ctx.getResources().getString(com.huawei.hms.stats.R.string.app_name) + "(" + msgnum + " " + ctx.getResources().getString(R.string.offline_msg_count_tag) + ")"));
		} else {
			mBuilder.setContentTitle((CharSequence) ctx.getResources().getString(com.huawei.hms.stats.R.string.app_name));
		}

		mBuilder.setContentText((CharSequence) msg);
		mBuilder.setTicker((CharSequence) msg);
		mBuilder.setWhen(when);
		mBuilder.setAutoCancel(true);
		Log.i("appdev", "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
			mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
			mBuilder.setCategory("msg");
			mBuilder.setLights(Color.GREEN, 800, 800);
			mBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
			mBuilder.setContentIntent(contentIntent);

			// The full-screen intent wraps an Intent with no target, under request code 2, so it
			// does not replace the tap intent's request code 1.
			Intent intent2 = new Intent();
			PendingIntent contentIntent2 = PendingIntent.getActivity(ctx.getApplicationContext(), 2, intent2,
					PendingIntent.FLAG_UPDATE_CURRENT);	

			mBuilder.setFullScreenIntent(contentIntent2, true);

		} else {
			mBuilder.setLights(Color.GREEN, 800, 800);
			mBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
			mBuilder.setContentIntent(contentIntent);
		}

		notification = mBuilder.build();
		// The launcher badge is set only while Constants.isOffline is true. The notification is
		// posted either way.
		if (Constants.isOffline) {
			MyBadgeUtil.setBadgeCount(ctx, mBuilder, notification, msgnum);
		}
		nm.notify(3, notification);

	}


	/**
	 * Steps run in this order: queue, notify, then alert routing. A null msg is not queued, so the
	 * notification repeats the previous last entry. info_type must not be null, because equals is
	 * called on it; handleFcmMessage passes "" when the field is absent.
	 */
	public void showOfflineMessage(String msg, String alert_audio, String info_type, int msgnum, Context context) {		

		if (msg != null) {
			MyMessagingService.offlineInfos.add(msg);	
		}

		showOfflineNotification(msgnum, context);

		//for offline msg
		if(info_type.equals("1") || info_type.equals("3")){//emergancy alert
			MyMessagingService.emergancyOfflineInfos.add(msg);

			Intent intent3 = new Intent();
			intent3.putExtra("msg", msg);
			intent3.putExtra("alertAudio", alert_audio);
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity may be started from a context
			// that is not an activity.
			intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Log.i("appdev", "rev offline1");

			// The target is OfflineMessageActivity when the app's context is set and active,
			// otherwise MySystemDialog.
			if (Constants.mContext != null && Constants.isActive) {
				Log.i("appdev", "rev offline2");
				intent3.setClass(Constants.mContext, OfflineMessageActivity.class);
			} else {
				Log.i("appdev", "rev offline3");
				intent3.setClass(context, MySystemDialog.class);
			}

			// There are three routes. First, if a dialog handler exists and the app is not active,
			// the text goes to that handler. Second, if OfflineMessageActivity's handler exists
			// and the app is active, it goes there. Otherwise intent3 is started. For example,
			// with no context and no handlers, MySystemDialog is started. In the first two routes,
			// AlphaActivity is also launched when the app is in the background, and any failure
			// there is ignored.
			if (MySystemDialog.handler != null && (Constants.mContext == null || !Constants.isActive)) {

				AppLogger.log("appdev", "rev offline4");
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("msg", msg);
				message.setData(bundle);
				MySystemDialog.handler.sendMessage(message);

				try {
					if(MyApplication.isAppInBackground()){
						Intent launcherIntent = new Intent();
						launcherIntent.setClass(context, AlphaActivity.class);
						launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(launcherIntent);
					}
				}catch (Exception e){
					
				}



			} else if (OfflineMessageActivity.messageHandler != null && Constants.mContext != null && Constants.isActive) {
				AppLogger.log("appdev", "rev offline4");
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("msg", msg);
				message.setData(bundle);
				OfflineMessageActivity.messageHandler.sendMessage(message);

				try {
					if(MyApplication.isAppInBackground()){
						Intent launcherIntent = new Intent();
						launcherIntent.setClass(context, AlphaActivity.class);
						launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(launcherIntent);
					}
				}catch (Exception e){
					
				}

			} else {
				try{
					// Both branches start intent3 and differ only in the log line. A failure to
					// start is logged and not thrown.
					if (Constants.mContext != null && Constants.isActive) {
						if (Constants.mContext != null && Constants.isActive) {
							AppLogger.log("appdev", "rev offline startActivity2");
							context.startActivity(intent3);
						}

					} else {
						AppLogger.log("appdev", "rev offline startActivity");
						context.startActivity(intent3);
					}

				}catch (Exception e){
					AppLogger.log("appdev", "error=" + e.toString());
				}

			}
		}

	}

	/**
	 * Stores the current music-stream volume in the static Constants.sysVolum, where any other
	 * code can read it.
	 */
	public void saveSystemVolume(Context context){
		volumeSaved = true;
		AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

		Constants.sysVolum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		Log.i("appdev", "Constants.sysVolum=" + Constants.sysVolum);
	}

	/**
	 * Throws JSONException if msg is not a JSON object with a "data" object. Before parsing the
	 * fields, it stores the context for MyMessagingService and refreshes the do-not-disturb and
	 * vibrate flags from "mysettings", which default to false and true.
	 */
	public void handleFcmMessage(String msg, Context context) throws JSONException {

		JSONObject jsonObject = new JSONObject(msg);
		JSONObject jsonObject1 = jsonObject.getJSONObject("data");

		MyMessagingService.gcmServiceContext = context;
		SharedPreferences mysettings = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		Constants.IS_DISTURB_MODEL = mysettings.getBoolean("isDisturbModel", false);
		Constants.isVibrateOn = mysettings.getBoolean("vibrate", true);
		String alertid = "";
		String info_type = "";
		String alert_audio = "";
		String pin = "";
		String content = "";
		int new_msg_type = -1;
		String account = "";
		String sound_obj_str = "";
		int msgnum = 0;

		// The badge is trimmed first. For example, " 5 " gives 5. An empty value keeps msgnum at
		// 0, and a non-number such as "5a" is caught, also leaving 0.
		try {
			if (jsonObject1.has("badge")) {
				pin = jsonObject1.getString("badge").trim();
				if (!pin.equals("")) {
					msgnum = Integer.parseInt(pin);
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}


		// Each field is read only when present, so missing fields keep "" or -1. A non-numeric
		// new_msg_type makes getInt throw, which ends the whole message.
		if (jsonObject1.has("info_type")) {
			info_type = jsonObject1.getString("info_type");
		}


		if (jsonObject1.has("content")) {
			content = jsonObject1.getString("content");
		}


		int is_need_play_sound = 0;
		String local_sound_name = "";
		if (jsonObject1.has("alert_audio")) {
			alert_audio = jsonObject1.getString("alert_audio");
		}

		if (jsonObject1.has("alert_id")) {
			alertid = jsonObject1.getString("alert_id");
		}


		if (jsonObject1.has("new_msg_type")) {
			new_msg_type = jsonObject1.getInt("new_msg_type");
		}


		if (jsonObject1.has("account")) {
			account = jsonObject1.getString("account");
		}

		if (jsonObject1.has("sound_obj")) {
			sound_obj_str = jsonObject1.getString("sound_obj");
		}
		AppLogger.log("appdev", "FCM sound_obj_str="+sound_obj_str);
		// A malformed sound_obj leaves is_need_play_sound at 0, and the alert-id writes below
		// still run. When local_sound_name is missing, it stays "".
		if(sound_obj_str != null && !sound_obj_str.equals("")){

			try {
				JSONObject sound_obj = new JSONObject();
				try {
					sound_obj = new JSONObject(sound_obj_str);
					is_need_play_sound = sound_obj.getInt("is_need_play_sound");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (is_need_play_sound == 0) {

				} else if (is_need_play_sound == 1) {

					try {
						local_sound_name = sound_obj.getString("local_sound_name");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// Only when not logged in, the alert id is stored as both key and value in
				// "emergency_msg", "emergency_msg"+account and "alertSharePreference"+account. For
				// example, alert_id "A17" with account "u1" writes to emergency_msg,
				// emergency_msgu1 and alertSharePreferenceu1. Each write has its own try, so one
				// failure does not skip the others, and commit writes to disk before returning.
				if (!alertid.equals("") && !Constants.isLogin) {
					try{
						SharedPreferences SP = context.getSharedPreferences("emergency_msg" , Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = SP.edit();
						editor.putString(alertid + "", alertid + "");
						editor.commit();
					}catch(Exception e){}
					try{
						SharedPreferences SP = context.getSharedPreferences("emergency_msg" +account, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = SP.edit();
						editor.putString(alertid + "", alertid + "");
						editor.commit();
					}catch(Exception e){}
					try{
						SharedPreferences SP = context.getSharedPreferences("alertSharePreference"+account, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = SP.edit();
						editor.putString(alertid + "", alertid + "");
						editor.commit();
					}catch(Exception e){}

				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
		else if (!alertid.equals("") && !Constants.isLogin) {
			try{
				SharedPreferences SP = context.getSharedPreferences("emergency_msg" , Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = SP.edit();
				editor.putString(alertid + "", alertid + "");
				editor.commit();
			}catch(Exception e){}
			try{
				SharedPreferences SP = context.getSharedPreferences("emergency_msg"+account, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = SP.edit();
				editor.putString(alertid + "", alertid + "");
				editor.commit();

			}catch(Exception e){}
			try{
				SharedPreferences SP = context.getSharedPreferences("alertSharePreference"+account, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = SP.edit();
				editor.putString(alertid + "", alertid + "");
				editor.commit();
			}catch(Exception e){}
		}

		// shown as the other push services show it: queued and notified, an alert (info_type 1 or
		// 3) also popped up
		showOfflineMessage(content, alert_audio, info_type, msgnum, context);
	}

}
