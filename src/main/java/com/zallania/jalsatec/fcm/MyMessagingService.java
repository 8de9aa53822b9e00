/*
 * Handles incoming Firebase Cloud Messaging data messages for an alerting app. Each message wakes
 * the screen and takes a wake lock. dealMessage then reads the data map, drops repeats by uuid,
 * passes uuid, url and user id to HttpAPIUtils.offlineMsgRes, queues custom alert sound downloads
 * and maps the sound file name to an audio type code. It posts a status bar notification with the
 * latest text; types 1 and 3 also open or signal an alert screen and start alert sound and
 * vibration, and type 2 plays a release or message sound. Static playing flags in
 * AlertSoundPlayer, VibrateManager, MessageSoundPlayer and PlayReleaseSoundService are checked
 * first, so a sound already running is not started again. Do-not-disturb, read from preferences on
 * every message, suppresses every sound and vibration start.
 */
package com.zallania.jalsatec.fcm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.jalsatec.alarm.myservice.NotificationChannelFactory;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.MySystemDialog;
import com.zallania.android.mobile_emergency.app.activity.OfflineMessageActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.broadcastreceiver.NotificationReceiver;
import com.zallania.jalsatec.entity.Notification2;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.AlertSoundPlayer;
import com.zallania.jalsatec.service.MessageSoundPlayer;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.MyBadgeUtil;
import com.zallania.jalsatec.utils.WakeLockUtil;
import com.zallania.support.AlertSoundDownloader;

import api.HttpCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import logging.DebugLog;
import logging.Logger;

/**
 * Firebase calls onMessageReceived for each message, and every other method here serves that call;
 * the static fields let other classes read the collected message texts and the application
 * context.
 */
public class MyMessagingService extends FirebaseMessagingService{

	/**
	 * Holds the notification most recently built by showNotification.
	 */
	Notification messageNotification;
	AlertDialog.Builder dialogBuilder;
	
	private static final String TAG="MyMessagingService";
	/**
	 * Texts of every handled message, appended by showDialogActivity. showNotification reads the
	 * last entry as its content text, so the list must hold at least one entry when it runs. Being
	 * static, it outlives this service instance and keeps growing across messages.
	 */
	public static List<String> offlineInfos = new ArrayList<String>();
	/**
	 * Texts of type 1 and type 3 messages only, appended alongside offlineInfos.
	 */
	public static List<String> emergancyOfflineInfos = new ArrayList<String>();
	/**
	 * Copied from the static context at the start of each dealMessage, so it stays null until a
	 * message has been handled.
	 */
	public static Context gcmServiceContext;
	/**
	 * Set to the application instance in onCreate and used for the badge count in
	 * showNotification.
	 */
	private static Context context = null;
	private static int statusCode = 0;
	 /**
	  * Once true, this service instance does not call initVolumn again, so the music volume is
	  * captured at most once per instance.
	  */
	 boolean isInitVolumn = false;
	 Dialog systemMessageDialog= null;
	 
	/**
	 * Reads one message's data map and drives every reaction to it. The work splits on sound_obj:
	 * when present, its JSON decides muting and the custom sound; when absent, the custom sound
	 * fields come as flat keys. Both branches then store the alert id, pick audioType, call
	 * showDialogActivity and start sound or vibration the same way.
	 */
	public void dealMessage(RemoteMessage message){

		gcmServiceContext = context;
		String msg="";
		int badgeNumber=0;
		String msgType="";
		String sound="";
		String alertId="";
		String account="";
		String uuid="";
		String url="";

		// Preferences are reread on every message, so a change to do-not-disturb or vibrate takes
		// effect from the next message on.
		SharedPreferences settings = this
				.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		Constants.IS_DISTURB_MODEL = settings.getBoolean("isDisturbModel",
				false);
		Constants.isVibrateOn = settings.getBoolean("vibrate", true);
		
		String soundObj = "";
		String customSoundUrl = "";
		String customSoundName2 = "";
		String vipId2 = "";
		String customSoundName = "";
		long user_id = 0;
		String audioType;

		try {
			// A missing or blank badge keeps 0, and a non-numeric one such as 3a falls back to 0
			// in the catch.
			if (message.getData().get("badge") != null
					&& !message.getData().get("badge").trim().equals("")) {
				badgeNumber = Integer.parseInt(message.getData().get("badge").trim());
			}
		} catch (NumberFormatException e) {
			badgeNumber = 0;
			e.printStackTrace();
		}

		// Concatenating with "" turns a missing key into the text null, so these four values are
		// never Java null. An absent alert_id, for example, makes alertId the text null, which
		// passes the non-empty check further down.
		msgType = "" + message.getData().get("info_type");
		msg = "" + message.getData().get("content");
		sound = "" + message.getData().get("alert_audio");
		alertId = "" + message.getData().get("alert_id");
		msgType = msgType.trim();
		account = settings.getString("account", "");

		try {
			// url and uuid are read without concatenation and stay null when absent, which skips
			// the whole report block below.
			url = message.getData().get("url");
			uuid = message.getData().get("uuid");
			try {
				// A missing user_id becomes the text null, fails to parse and leaves user_id at 0.
				user_id = Long.parseLong("" + message.getData().get("user_id"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				user_id = 0;
			}
			if (url != null && uuid != null) {
				// An empty uuid skips the repeat check and is not recorded, but the report below
				// still runs.
				if (!uuid.equals("")) {
					// skip messages whose uuid was already handled
					SharedPreferences offlineMsgPrefs = this.getSharedPreferences("OFFLINE_MSG" + account, Context.MODE_PRIVATE);
					// The uuid is stored under its own key in a file per account. A second message
					// with the same uuid for the same account returns here, before any sound,
					// dialog or notification.
					if (!offlineMsgPrefs.getString(uuid, "").equals("")) {
						DebugLog.log("jdoe", "RemoteMessage exits uuid=" + uuid);
						return;
					}
					SharedPreferences.Editor editor = offlineMsgPrefs.edit();
					editor.putString(uuid, uuid);
					// commit writes synchronously, so the uuid is saved before the report and the
					// rest of the handling run.
					editor.commit();
				}
				// The callback adds nothing beyond its superclass. Any exception in this block is
				// caught, so the message is still handled after a failed report.
				new HttpAPIUtils(new HttpCallback() {
					@Override
					public void offlineMsgRes(String result) {
						super.offlineMsgRes(result);
					}
				}).offlineMsgRes(uuid, url, user_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		soundObj = message.getData().get("sound_obj");
		try {
			// Logging only; the try keeps a formatting failure from stopping the handling.
			DebugLog.log("jdoe", "FCM sound_obj_str=" + soundObj + " uuid=" + uuid + " url=" + url
					+ " OriginalPriority=" + message.getOriginalPriority() + " Priority=" + message.getPriority()
					+ " sentTime=" + DateFormatUtils.timeMillisFormat(MyApplication.getInstance(), message.getSentTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A present, non-empty sound_obj takes this branch; otherwise the else branch reads the
		// custom sound fields directly from the data map.
		if (!(soundObj == null || soundObj.equals(""))) {
			try {
				// A value of 0 mutes and 1 takes local_sound_name. Any other value keeps the
				// alert_audio sound, as does a sound_obj that is not JSON or lacks the key.
				JSONObject jsonObject = new JSONObject();
				int is_need_play_sound = -1;
				try {
					jsonObject = new JSONObject(soundObj);
					is_need_play_sound = jsonObject.getInt("is_need_play_sound");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (is_need_play_sound == 0) {
					sound = "disable";
				} else if (is_need_play_sound == 1) {
					try {
						// If local_sound_name is missing, getString throws, and sound keeps its
						// alert_audio value.
						sound = jsonObject.getString("local_sound_name");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(sound == null){
						sound = "";
					}
					try {
						// A missing custom_sound_type, or a missing field inside it, throws and is
						// caught. No download is queued then, and customSoundName and vipId2 keep
						// whatever was assigned before the throw.
						JSONObject jsonObjectAlertSound =  jsonObject.getJSONObject("custom_sound_type");
						if(jsonObjectAlertSound != null){
							String alertSoundName = jsonObjectAlertSound.getString("sound_name");
							customSoundName = alertSoundName;
							String alertSoundUrl = jsonObjectAlertSound.getString("alert_sound_url");
							String vipId = jsonObjectAlertSound.getString("vip_id");
							vipId2 = vipId;
							long alertSoundTime = jsonObjectAlertSound.getLong("sound_timestamp");

							// Each vip id has its own preferences file that maps a sound URL to
							// the timestamp of the copy on disk; 0 means none is recorded.
							SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("ALERT_SOUND"+vipId, Context.MODE_PRIVATE);
							long time = prefs.getLong(alertSoundUrl,0);
							String path = Constants.ALERT_SOUNDFILE_PATH+"/"+vipId;
							String fileName = alertSoundName;
							// The file on disk is named by FileUtils.bytesToHexString of the sound
							// name's bytes and sits in a folder named after the vip id.
							fileName = FileUtils.bytesToHexString(fileName.getBytes());
							File file = new File(path + "/"+fileName);
							// A download is queued when the stored timestamp differs from the
							// message's or the file is absent. A stored 0 against a message value
							// of 42 queues one; 42 against 42 with the file present queues
							// nothing.
							if((time != alertSoundTime || !file.exists())){
								// Notification2 serves as a carrier here: source holds the URL,
								// time the timestamp, url the sound name and code the vip id.
								Notification2 remvieNotification = new Notification2();
								remvieNotification.setSource(alertSoundUrl);
								remvieNotification.setTime(alertSoundTime);
								remvieNotification.setUrl(alertSoundName);
								remvieNotification.setCode(vipId);
								// Adds to the static queue, then asks a new AlertSoundDownloader
								// to start downloading.
								AlertSoundDownloader.alertSoundQueue.add(remvieNotification);
								AlertSoundDownloader downloader = new AlertSoundDownloader();
								downloader.startAlertSoundDownload();
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (!alertId.equals("")) {
					// Only while logged out, the alert id is written to three preference files,
					// one shared and two per account. Each write has its own empty catch, so one
					// failure does not stop the others.
					if (!Constants.isLogin) {
						try {
							SharedPreferences preference = this.getSharedPreferences("emergency_msg", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preference.edit();
							editor.putString("" + alertId, "" + alertId);
							editor.commit();
						} catch (Exception e) {
						}

						try {
							SharedPreferences preference = this.getSharedPreferences("emergency_msg" + account, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preference.edit();
							editor.putString("" + alertId, "" + alertId);
							editor.commit();
						} catch (Exception e) {
						}

						try {
							SharedPreferences preference = this.getSharedPreferences("alertSharePreference" + account, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preference.edit();
							editor.putString("" + alertId, "" + alertId);
							editor.commit();
						} catch (Exception e) {
						}
					}
				}
				// Set to 1 only for a disabled sound. It then blocks the alert sound for types 1
				// and 3 and every sound for type 2, but not vibration.
				int outAppMsgSoundType = 0;
				Logger.log("jdoe", "sound=" + sound + "msgType.trim()=" + msgType.trim() + "msg=" + msg + "alertId=" + alertId + "Constants.isOffline=" + Constants.isOffline);
				DebugLog.log("OfflineMsgInfo","processName="+ "msg=" + msg + "sound=" + sound + "msgType=" + msgType.trim() + "isOffline=" + Constants.isOffline + "account=" + account + "alertId=" + alertId +
						"isLogin=" + Constants.isLogin + "IS_DISTURB_MODEL=" + Constants.IS_DISTURB_MODEL + "isAlertSoundPlaying="+ AlertSoundPlayer.alertSoundPlaying);
		
				// The disable check runs before any lowercasing and compares exactly, so Disable
				// with a capital letter is not treated as muted.
				if (sound != null && sound.trim().equals("disable")) {
					audioType = " ";
					outAppMsgSoundType = 1;
				} else if (msgType.trim().equals("1") || msgType.trim().equals("3")) {
					outAppMsgSoundType = 0;
					if (sound != null) {
						// sound is lowercased only on this path, so the type 2 comparisons further
						// down see the case the sender used.
						sound = sound.toLowerCase();
						if (sound.equals("siren.mp3")) {
							audioType = "1";
						} else if (sound.equals("hardlock_down.mp3")) {
							audioType = "2";
						} else if (sound.equals("shelter_in_place.mp3")) {
							audioType = "3";
						} else if (sound.equals("alert_tones_escalation1.mp3")) {
							audioType = "4";
						} else if (sound.equals("alert_tones_escalation2.mp3")) {
							audioType = "5";
						} else if (sound.equals("alert_tones_escalation3.mp3")) {
							audioType = "6";
						} else if (sound.equals("alert_tones_escalation4.mp3")) {
							audioType = "7";
						} else if (sound.equals("alert_tones_escalation5.mp3")) {
							audioType = "8";
						} else if (sound.equals("alert_tones_escalation6.mp3")) {
							audioType = "9";
						} else if (sound.equals("evacuate_the_building.mp3")) {
							audioType = "10";
						} else if (sound.equals("hold_in_the_classroom.mp3")) {
							audioType = "11";
						} else if (sound.equals("lockdown.mp3")) {
							audioType = "12";
						} else if (sound.equals("lockout.mp3")) {
							audioType = "13";
						} else if (sound.equals("shelter_for_tornado.mp3")) {
							audioType = "14";
						} else if (sound.equals("hold.mp3")) {
							audioType = "15";
						} else if (sound.equals("secure.mp3")) {
							audioType = "16";
						} else if (sound.equals("shelter.mp3")) {
							audioType = "17";
						} else if (sound.equals("panic.wav")) {
							audioType = "panic";
						} else if(sound.equals("alertsound1.mp3")){
							audioType = "alertsound1";
						}else if(sound.equals("alertsound2.mp3")){
							audioType = "alertsound2";
						}else if(sound.equals("alertsound3.mp3")){
							audioType = "alertsound3";
						}else if(sound.equals("alertsound4.mp3")){
							audioType = "alertsound4";
						}else if(sound.equals("alertsound5.mp3")){
							audioType = "alertsound5";
						}else if(sound.equals("alertsound6.mp3")){
							audioType = "alertsound6";
						}else if(sound.equals("alertsound7.mp3")){
							audioType = "alertsound7";
						}else if(sound.equals("alertsound8.mp3")){
							audioType = "alertsound8";
						}else {
							audioType = " ";
						}
					} else {
						audioType = " ";
					}
				} else {
					audioType = " ";
				}
				
				// The dialog and notification are shown before any sound starts, for every message
				// type, muted ones included.
				showDialogActivity(msg, audioType, msgType, badgeNumber);
				
				Logger.log("jdoe", AlertSoundPlayer.alertSoundPlaying + " " + outAppMsgSoundType + " " + Constants.isOffline);
				
				if (msgType.equals("1") || msgType.equals("3")) {
					// The playing flag is set before startAlert, so a second type 1 or 3 message
					// arriving while this flag is true does not start the alert again.
					if (!AlertSoundPlayer.alertSoundPlaying && outAppMsgSoundType == 0 && !Constants.IS_DISTURB_MODEL) {
						TaskHandler.cancelTask(-1015);
						TaskHandler.startTask(-1015);
						AlertSoundPlayer.alertSoundPlaying = true;
						Intent it = new Intent();
						// The alert player receives the audio type code with the custom sound name
						// and vip id found above; both stay empty when the message carried none.
						it.putExtra("audioType", audioType);
						it.putExtra("isGCM", true);
						it.putExtra("custom_alert_sound_name",customSoundName);
						it.putExtra("vip_id",vipId2);
						AlertSoundPlayer.startAlert(it);
					}

					// Vibration has its own guard flag and ignores outAppMsgSoundType, so a muted
					// type 1 or 3 message still vibrates unless do-not-disturb is on.
					if (!VibrateManager.isVibrating
							&& !Constants.IS_DISTURB_MODEL) {
						TaskHandler.cancelTask(-1017);
						TaskHandler.startTask(-1017);
						VibrateManager.isVibrating = true;
						Intent it = new Intent();
						it.putExtra("type", 2);
						VibrateManager.start(it);
					}
				} else if (msgType.equals("2")) {
					if (outAppMsgSoundType != 1) {
						DebugLog.log("jdoe", "outAppMsgSoundType1=" + outAppMsgSoundType
								+ "msgType=" + msgType + " MessageSoundPlayUtils.isDestroy="
								+ MessageSoundPlayer.soundIdle + "sound=" + sound);
						if (sound != null && sound.equals("release_sound.mp3")) {
							try {
								if (!PlayReleaseSoundService.releasing && !Constants.IS_DISTURB_MODEL) {
									PlayReleaseSoundService.releasing = true;
									Intent it = new Intent();
									it.putExtra("isOffline", true);
									PlayReleaseSoundService.playReleaseSound(it);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								// The music stream volume is captured before the first message
								// sound this instance plays.
								if (!isInitVolumn) {
									initVolumn();
								}
								if (!Constants.IS_DISTURB_MODEL && !MessageSoundPlayer.messageSoundPlaying) {
									Intent it2 = new Intent();
									// check_in.mp3 adds the check-in flag to the same message
									// sound request.
									if (sound != null && sound.equals("check_in.mp3")) {
										it2.putExtra("isCheckInSound", true);
									}
									it2.putExtra("isNeedPlaySound", true);
									MessageSoundPlayer.handleIntentSound(it2);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			// Without sound_obj, the custom sound fields come as flat keys. An absent key leaves
			// its value as the empty string, and an absent or non-numeric timestamp stays 0.
			try {
				if (message.getData().get("custom_sound_name") != null) {
					customSoundName2 = message.getData().get("custom_sound_name");
				}
				if (message.getData().get("custom_sound_url") != null) {
					customSoundUrl = message.getData().get("custom_sound_url");
				}
				if (message.getData().get("custom_sound_vip_id") != null) {
					vipId2 = message.getData().get("custom_sound_vip_id");
				}

				String alertSoundUrl = customSoundUrl;
				String alertSoundName = customSoundName2;
				String vipId = vipId2;
				long alertSoundTime = 0;

				if (message.getData().get("custom_sound_timestamp") != null) {
					try {
						alertSoundTime = Long.parseLong(message.getData().get("custom_sound_timestamp"));
					} catch (NumberFormatException e) {
						alertSoundTime = 0;
						e.printStackTrace();
					}
				}

				// Same test as in the sound_obj branch: a download is queued when the recorded
				// timestamp for this URL differs or the file is missing.
				SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("ALERT_SOUND"+vipId, Context.MODE_PRIVATE);
				long time = prefs.getLong(alertSoundUrl,0);

				String path = Constants.ALERT_SOUNDFILE_PATH+"/"+vipId;
				String fileName = alertSoundName;
				fileName = FileUtils.bytesToHexString(fileName.getBytes());
				File file = new File(path + "/"+fileName);

				if((time != alertSoundTime || !file.exists())){
					Notification2 remvieNotification = new Notification2();
					remvieNotification.setSource(customSoundUrl);
					remvieNotification.setTime(alertSoundTime);
					remvieNotification.setUrl(customSoundName2);
					remvieNotification.setCode(vipId2);
					AlertSoundDownloader.alertSoundQueue.add(remvieNotification);
					AlertSoundDownloader downloader = new AlertSoundDownloader();
					downloader.startAlertSoundDownload();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


			// The same three writes as in the sound_obj branch, again only while logged out.
			if (!alertId.equals("")) {
				if (!Constants.isLogin) {
					try {
						SharedPreferences preference = this.getSharedPreferences("emergency_msg", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preference.edit();
						editor.putString("" + alertId, "" + alertId);
						editor.commit();
					} catch (Exception e) {
					}

					try {
						SharedPreferences preference = this.getSharedPreferences("emergency_msg" + account, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preference.edit();
						editor.putString("" + alertId, "" + alertId);
						editor.commit();
					} catch (Exception e) {
					}

					try {
						SharedPreferences preference = this.getSharedPreferences("alertSharePreference" + account, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preference.edit();
						editor.putString("" + alertId, "" + alertId);
						editor.commit();
					} catch (Exception e) {
					}
				}
			}
			int outAppMsgSoundType = 0;
			Logger.log("jdoe", "sound=" + sound + "msgType.trim()=" +
					msgType.trim() + "msg=" + msg + "alertId=" + alertId + "Constants.isOffline=" + Constants.isOffline);
			DebugLog.log("OfflineMsgInfo","processName="+ "msg=" + msg + "sound=" + sound + "msgType=" +
					msgType.trim() + "isOffline=" + Constants.isOffline + "account=" + account + "alertId=" +
					alertId + "isLogin=" + Constants.isLogin + "IS_DISTURB_MODEL=" + Constants.IS_DISTURB_MODEL + "isAlertSoundPlaying="+ AlertSoundPlayer.alertSoundPlaying);

			// This audio type table repeats the one in the sound_obj branch, so a change to the
			// table has to be made in both places.
			if (sound != null && sound.trim().equals("disable")) {
				audioType = " ";
				outAppMsgSoundType = 1;
			} else if (msgType.trim().equals("1") || msgType.trim().equals("3")) {
				outAppMsgSoundType = 0;
				if (sound != null) {
					sound = sound.toLowerCase();
					if (sound.equals("siren.mp3")) {
						audioType = "1";
					} else if (sound.equals("hardlock_down.mp3")) {
						audioType = "2";
					} else if (sound.equals("shelter_in_place.mp3")) {
						audioType = "3";
					} else if (sound.equals("alert_tones_escalation1.mp3")) {
						audioType = "4";
					} else if (sound.equals("alert_tones_escalation2.mp3")) {
						audioType = "5";
					} else if (sound.equals("alert_tones_escalation3.mp3")) {
						audioType = "6";
					} else if (sound.equals("alert_tones_escalation4.mp3")) {
						audioType = "7";
					} else if (sound.equals("alert_tones_escalation5.mp3")) {
						audioType = "8";
					} else if (sound.equals("alert_tones_escalation6.mp3")) {
						audioType = "9";
					} else if (sound.equals("evacuate_the_building.mp3")) {
						audioType = "10";
					} else if (sound.equals("hold_in_the_classroom.mp3")) {
						audioType = "11";
					} else if (sound.equals("lockdown.mp3")) {
						audioType = "12";
					} else if (sound.equals("lockout.mp3")) {
						audioType = "13";
					} else if (sound.equals("shelter_for_tornado.mp3")) {
						audioType = "14";
					} else if (sound.equals("hold.mp3")) {
						audioType = "15";
					} else if (sound.equals("secure.mp3")) {
						audioType = "16";
					} else if (sound.equals("shelter.mp3")) {
						audioType = "17";
					} else if (sound.equals("panic.wav")) {
						audioType = "panic";
					}else if(sound.equals("alertsound1.mp3")){
						audioType = "alertsound1";
					}else if(sound.equals("alertsound2.mp3")){
						audioType = "alertsound2";
					}else if(sound.equals("alertsound3.mp3")){
						audioType = "alertsound3";
					}else if(sound.equals("alertsound4.mp3")){
						audioType = "alertsound4";
					}else if(sound.equals("alertsound5.mp3")){
						audioType = "alertsound5";
					}else if(sound.equals("alertsound6.mp3")){
						audioType = "alertsound6";
					}else if(sound.equals("alertsound7.mp3")){
						audioType = "alertsound7";
					}else if(sound.equals("alertsound8.mp3")){
						audioType = "alertsound8";
					}else {
						audioType = " ";
					}
				} else {
					audioType = " ";
				}
			}else {
				audioType = " ";
			}

			showDialogActivity(msg, audioType, msgType, badgeNumber);

			Logger.log("jdoe", AlertSoundPlayer.alertSoundPlaying + " " + outAppMsgSoundType + " " + Constants.isOffline);
			
			// Unlike the sound_obj branch, each start here has its own try, so a failure in the
			// alert sound does not stop vibration.
			if (msgType.equals("1") || msgType.equals("3")) {
				if (!AlertSoundPlayer.alertSoundPlaying && outAppMsgSoundType == 0 && !Constants.IS_DISTURB_MODEL) {
					try {
						TaskHandler.cancelTask(-1015);
						TaskHandler.startTask(-1015);
						AlertSoundPlayer.alertSoundPlaying = true;
						Intent it = new Intent();
						it.putExtra("audioType", audioType);
						it.putExtra("isGCM", true);
						// customSoundName2, from the flat keys, goes under the same extra name the
						// other branch uses for customSoundName.
						it.putExtra("custom_alert_sound_name",customSoundName2);
						it.putExtra("vip_id",vipId2);
						AlertSoundPlayer.startAlert(it);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				if (!VibrateManager.isVibrating
						&& !Constants.IS_DISTURB_MODEL) {
					try {
						TaskHandler.cancelTask(-1017);
						TaskHandler.startTask(-1017);
						VibrateManager.isVibrating = true;
						Intent it = new Intent();
						it.putExtra("type", 2);
						VibrateManager.start(it);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (msgType.equals("2")) {
				if (outAppMsgSoundType != 1) {
					DebugLog.log("jdoe", "outAppMsgSoundType1=" + outAppMsgSoundType
							+ "msgType=" + msgType + " MessageSoundPlayUtils.isDestroy="
							+ MessageSoundPlayer.soundIdle + "sound=" + sound);
					if (sound != null && sound.equals("release_sound.mp3")) {
						try {
							if (!PlayReleaseSoundService.releasing && !Constants.IS_DISTURB_MODEL) {
								PlayReleaseSoundService.releasing = true;
								Intent it = new Intent();
								it.putExtra("isOffline", true);
								PlayReleaseSoundService.playReleaseSound(it);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							if (!isInitVolumn) {
								initVolumn();
							}
							if (!Constants.IS_DISTURB_MODEL && !MessageSoundPlayer.messageSoundPlaying) {
								Intent it2 = new Intent();
								if (sound != null && sound.equals("check_in.mp3")) {
									it2.putExtra("isCheckInSound", true);
								}
								it2.putExtra("isNeedPlaySound", true);
								MessageSoundPlayer.handleIntentSound(it2);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Stores the current STREAM_MUSIC volume in Constants.sysVolum. The flag is set first, so a
	 * failed read is not retried by this instance; the exception reaches the caller's try.
	 */
	public void initVolumn() {
		isInitVolumn = true;
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		Constants.sysVolum = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		Logger.log("jdoe", "Constants.sysVolum=" + Constants.sysVolum);
	}
	
	/**
	 * Used only in log lines around message handling; any exception gives false.
	 */
	public boolean isDeviceIdleMode(){
		try {
		    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		    return pm.isDeviceIdleMode();
		}catch(Exception e) {
		    e.printStackTrace();
		    return false;
		}

	}
	
	
	/**
	 * Keeps the application instance in the static context before any message arrives, for
	 * dealMessage and showNotification.
	 */
	public void onCreate(){
		super.onCreate();
		context = MyApplication.getInstance();
		Logger.log("MyMessagingService", "fcm message service started");
	}
	
	/**
	 * Firebase calls this when messages were dropped before delivery. Only a log line is written,
	 * so those messages are not recovered here.
	 */
	public void onDeletedMessages() {
		DebugLog.log("MyMessagingService", "onDeletedMessages");
		super.onDeletedMessages();
	};

	public void onDestroy(){
		DebugLog.log("MyMessagingService", "onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Wakes the device, then handles the message. The waking, the thread log and dealMessage each
	 * run in their own try, so a failure in one does not skip the next.
	 */
	@Override
	public void onMessageReceived(RemoteMessage message) {
		try {
			DebugLog.log("MyMessagingService", "isDeviceIdleMode1="+ isDeviceIdleMode());
			WakeLockUtil.APP_WAKEUP_TIMER_DELAY = 30000;
			TaskHandler.cancelTask(-1039);
			TaskHandler.startTask(-1039);

			// The application context is preferred for the screen wake and wake lock; the service
			// itself is used only when no application instance exists.
			if (MyApplication.getInstance() != null) {
				// wake the screen
				turnOnScreen(MyApplication.getInstance());
				WakeLockUtil.revMessageAcquireWakeLock(MyApplication.getInstance());
			} else {
				turnOnScreen(this);
				WakeLockUtil.revMessageAcquireWakeLock(this);
			}
			DebugLog.log("MyMessagingService", "isDeviceIdleMode2="+ isDeviceIdleMode());
		} catch (Exception e) {
			DebugLog.log("jdoe", "onMessageReceived e=" + e.toString());
		}

		try {
			DebugLog.log("jdoe", "onMessageReceived remoteMessage currentThread=" 
		                        + Thread.currentThread().getName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			this.dealMessage(message);
			DebugLog.log("MyMessagingService", "isDeviceIdleMode3="+ isDeviceIdleMode());
		} catch (Exception e) {
			DebugLog.log("jdoe", "onMessageReceived error=" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Records the text, posts the status bar notification and, for types 1 and 3, routes the text
	 * to an alert screen. msg must not be null while offlineInfos is empty, because
	 * showNotification reads its last entry.
	 */
	public void showDialogActivity(String msg, String audioType,
			String msgType, int badgeNumber) {
		if (msg != null) {
			MyMessagingService.offlineInfos.add(msg);
		}
		showNotification(badgeNumber);

		// If the app is not active and MySystemDialog has a handler, the text goes to that
		// handler. If the app is active and OfflineMessageActivity has one, it goes there.
		// Otherwise the prepared intent opens OfflineMessageActivity or MySystemDialog as a new
		// activity.
		if (msgType.equals("1") || msgType.equals("3")) {
			emergancyOfflineInfos.add(msg);
			Intent mIntent = new Intent();
			mIntent.putExtra("msg", msg);
			mIntent.putExtra("alertAudio", audioType);
			// NEW_TASK is required because the activity is started from a service, not from an
			// activity.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Logger.log("jdoe", "rev offline1");
			if (Constants.mContext != null && Constants.isActive) {
				Logger.log("jdoe", "rev offline2");
				mIntent.setClass(Constants.mContext, OfflineMessageActivity.class);
			} else {
				Logger.log("jdoe", "rev offline3");
				mIntent.setClass(this, MySystemDialog.class);
			}

			if (MySystemDialog.handler != null
					&& (Constants.mContext == null || !Constants.isActive)) {
				DebugLog.log("jdoe", "rev offline4");
				Message mes = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("msg", msg);
				mes.setData(bundle);
				MySystemDialog.handler.sendMessage(mes);

				try {
					// When the app is in the background, AlphaActivity is also started; a failure
					// there is swallowed.
					if (MyApplication.isAppInBackground()) {
						Intent it = new Intent();
						it.setClass(this, AlphaActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						this.startActivity(it);
					}
				} catch (Exception e) {
				}
			} else if (OfflineMessageActivity.messageHandler != null
					&& Constants.mContext != null && Constants.isActive) {
				DebugLog.log("jdoe", "rev offline4");
				Message mes = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("msg", msg);
				mes.setData(bundle);
				OfflineMessageActivity.messageHandler.sendMessage(mes);

				try {
					if (MyApplication.isAppInBackground()) {
						Intent it = new Intent();
						it.setClass(this, AlphaActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						this.startActivity(it);
					}
				} catch (Exception e) {
				}
			} else {
				// Whichever inner branch runs, mIntent is started, with its target class chosen
				// above from Constants.mContext and Constants.isActive.
				try {
					if (Constants.mContext == null || !Constants.isActive) {
						DebugLog.log("jdoe", "rev offline startActivity");
						this.startActivity(mIntent);
					} else {
						if (Constants.mContext != null && Constants.isActive) {
							DebugLog.log("jdoe", "rev offline startActivity2");
							this.startActivity(mIntent);
						}
					}
				} catch (Exception e) {
					DebugLog.log("jdoe", "error=" + e.toString());
				}
			}
		}
	}
	
	/**
	 * Builds and posts the one status bar notification for offline messages. It always uses id 3,
	 * so each call replaces the previous one: three messages in a row leave one notification
	 * showing the third text.
	 */
	@SuppressLint("NewApi")
	public void showNotification(int badgeNumber) {
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);


		int versionCode = Build.VERSION.SDK_INT;

        // Channels exist from API 26 on. Creating channel_2 again with the same id on each call is
        // allowed by Android and does not add a second channel.
        if(versionCode >= 26){

			NotificationChannel channel2 = NotificationChannelFactory.createChannel("channel_2", "Alertly", NotificationManager.IMPORTANCE_HIGH);
			channel2.setShowBadge(true);
			notificationManager.createNotificationChannel(channel2);
        }

		Intent mIntent = null;

		// A tap opens AlphaActivity when Constants.mContext is set and LoginActivity otherwise.
		// CLEAR_TOP with SINGLE_TOP brings an existing instance forward and hands it the intent,
		// instead of stacking a new one.
		if (Constants.mContext != null) {
			mIntent = new Intent(Constants.mContext, AlphaActivity.class);
		} else {
			mIntent = new Intent(MyApplication.getInstance(),
					LoginActivity.class);
		}

		mIntent.putExtra("flag", 1);
		mIntent.putExtra("isClickOfflineMsg", true);

		// Throws IndexOutOfBoundsException if offlineInfos is empty; showDialogActivity adds to it
		// before calling here.
		String contentText = MyMessagingService.offlineInfos
				.get(MyMessagingService.offlineInfos.size() - 1);

		long timestamp = System.currentTimeMillis();
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		int NOTIFICATION_REFERENCE = 1;

		// The tap intent's extras never change, so a matching PendingIntent reused from an earlier
		// call carries the same values.
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), NOTIFICATION_REFERENCE, mIntent,
				PendingIntent.FLAG_IMMUTABLE);

		String CHANNEL_ID = "channel_2";
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),CHANNEL_ID);
		builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
		// A badge above 1 adds the count to the title; badge 3 gives the app name followed by (3
		// and the count tag). A badge of 0 or 1 shows the app name alone.
		if (badgeNumber > 1) {
			builder.setContentTitle(getResources().getString(com.binioter.guideview.R.string.app_name)
					+ "(" + badgeNumber + " "+getResources().getString(R.string.offline_msg_count_tag)+")");
		} else {
			builder.setContentTitle(getResources().getString(com.binioter.guideview.R.string.app_name));
		}
		builder.setContentText(contentText);
		builder.setTicker(contentText);
		builder.setWhen(timestamp);
		builder.setAutoCancel(true);
		int SDK_INT = versionCode;
		Logger.log("jdoe", "Build.VERSION.SDK_INT=" + SDK_INT);
		builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		// Priority, lights and defaults apply below API 26; from API 26 on, the channel's high
		// importance governs instead.
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setCategory(Notification.CATEGORY_MESSAGE);
		// The light blinks 800 ms on and 800 ms off.
		builder.setLights(0xff00ff00, 800, 800);
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		builder.setContentIntent(contentIntent);
		/**
		 * delete notification broadcast
		 */
		Intent deleteIntent = new Intent("com.zallania.jalsatec.broadcastreceiver.NotificationReceiver.delete", null,
				getApplicationContext(), NotificationReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				deleteIntent, PendingIntent.FLAG_IMMUTABLE);
		builder.setDeleteIntent(pendingIntent);
		// With the high-priority flag true, the system may present the notification as a heads-up
		// or full-screen alert rather than only in the status bar.
		builder.setFullScreenIntent(PendingIntent.getActivity(
				getApplicationContext(), 2, new Intent(),
				PendingIntent.FLAG_IMMUTABLE), true);
		messageNotification = builder.build();
		// The app badge is set only in offline mode, using the application context kept in
		// onCreate.
		if (Constants.isOffline) {
			MyBadgeUtil.setBadgeCount(context, builder, messageNotification, badgeNumber);
		}
		notificationManager.notify(3, messageNotification);
	}


	/**
	 * Each call makes a new lock and releases it at once. ACQUIRE_CAUSES_WAKEUP turns the screen
	 * on, and ON_AFTER_RELEASE leaves it on for the usual timeout.
	 */
	public void turnOnScreen(Context context) {
		PowerManager pm;
		try {
			pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			int level = PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
			// The tag names this lock in the system's wake lock listings; any failure in creating
			// or using it is caught below.
			PowerManager.WakeLock wakeLock = pm.newWakeLock(level, "Alertly:turnOnScreen");
			wakeLock.acquire();
			wakeLock.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
