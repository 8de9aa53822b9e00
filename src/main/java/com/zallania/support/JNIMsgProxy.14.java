package com.zallania.support;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.db.JalsaTecMsgDao;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.utils.MessageParser;
import com.jalsatec.oleddisplay.RotaryKnobEventReceiver;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.WakeLockUtil;
import com.zallania.sipjni.JniRequestSender;
import model.AlertMessage;
import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JNIMsgProxy {
	public void new_notice_group_panic_status_res(int type, int len, byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		String jsonStr = new String(data);
		DebugLog.log("cg", "new_notice_group_panic_status_res jsonStr=" + jsonStr);
		// The JSON is queued first and a receiver is started only if none is running.
		NoticeGroupPanicReceiver.pendingJson.add(jsonStr);
		if (!NoticeGroupPanicReceiver.isRunning) {
			new NoticeGroupPanicReceiver().start();
		}
	}

	public void new_notice_group_reunification_status_res(int type, int len, byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}

		String jsonStr = new String(data);
		Logger.log("baoxiaopeng", "NEW_NOTICE_GROUP_REUNIFICATION_STATUS_RES" + jsonStr);
		if (ReunificationOperateActivity.uiHandler != null) {
			Message message = new Message();
			message.what = 1;
			message.getData().putString("data", jsonStr);
			ReunificationOperateActivity.uiHandler.sendMessage(message);
		}
	}

	/**
	 * 收到公告消息
	 */
	public void new_notice_info(int type, int len, byte[] data, int silence_mode, long silence_time, int releasedSoundMode) {
		DebugLog.log("JNIMsgProxy", "new_notice_info len:" + len + "silence_time=" + silence_time);
		if(Constants.isSiyataAlarm){
			if(DeviceInfo.lastErrorCode == 1){
				DeviceInfo.retryCount = 1;
			}
			// Only a silence_time strictly newer than the last one seen changes the mute state.
			// Equal or older values leave it as it is, and so does a silence_time of 0 or less
			// while the stored value is still 0.
			if(local_silence_time < silence_time){
				local_silence_time = silence_time;
				// The first silence_mode 1 only sets lastErrorCode to 1. A later one, with
				// lastErrorCode already 1, sets retryCount to 1. Any other mode clears both.
				if(silence_mode == 1){
					if(DeviceInfo.retryCount == 0){
						if(DeviceInfo.lastErrorCode == 1){
							DeviceInfo.retryCount = 1;
						} else {
							DeviceInfo.lastErrorCode = 1;
						}
					} else {
						DeviceInfo.retryCount = 1;
					}
				} else {
					DeviceInfo.retryCount = 0;
					DeviceInfo.lastErrorCode = 0;
				}
			}
			// The 30-byte buffer is filled by get_current_msgId. trim() strips the trailing NUL
			// and space padding, but only for the log line.
			byte[] confirmMessageId = new byte[30];
			JniRequestSender.msgProxy.get_current_msgId(confirmMessageId);
			DebugLog.log("lujingang", "confirmMessageId=" + new String(confirmMessageId).trim() + "silence_mode=" + silence_mode + "releasedSoundMode=" + releasedSoundMode + "isScreenOn=" + DeviceInfo.isRunning + " userShortNum=" + DeviceInfo.lastSyncTime);
			AlertMessage message = MessageParser.parseMessage(len, data);
			if(message != null) {
				// Messages whose sender id equals DeviceInfo.lastSyncTime are dropped before they
				// are stored or played.
				if(message.getSenderId() == DeviceInfo.lastSyncTime){
					DebugLog.log("JNIMsgProxy", "new_notice_info return getSenderId=" + message.getSenderId());
					return;
				}
				DebugLog.log("JNIMsgProxy", "new_notice_info id=" + message.getId() + " time=" + message.getTime() + " msgType=" + message.getMsgType() + " text=" + message.getText());
				JalsaTecMsgDao dao = new JalsaTecMsgDao(MyApplication.getInstance());
				// Sound, volume and scheduling run only when the insert succeeds.
				boolean ok = dao.insertMessage(message);
				if (ok) {
					try {
						boolean playFlag = false;

						if(message.getMsgType() == 15 && DeviceInfo.SOUND_FILES[0].equals(message.getSoundFile())) {
							playFlag = true;
						}
						// A nonzero retryCount, or a type 15 message naming the first entry of
						// SOUND_FILES, plays the default sound and skips the per-message sound
						// list.
						if(DeviceInfo.retryCount != 0 || playFlag){
							AppBootstrap.getInstance().deviceViewModel.playDefaultSound(DeviceInfo.MAX_ATTEMPTS);
						}else {
							// A missing "sound" array or bad JSON jumps to the catch below. That
							// skips both playback and the volume step, but the bookkeeping and
							// scheduling after the catch still run.
							JSONObject object = new JSONObject(message.getSoundJson());
							JSONArray temp = object.getJSONArray("sound");
							// playFlag is set back to true for each entry. Entries without a
							// "priority" key are always queued.
							for (int index = 0; index < temp.length(); index++) {
								playFlag = true;
								JSONObject jsonObject = temp.getJSONObject(index);
								if(jsonObject.has("priority")){
									int priority = jsonObject.getInt("priority");
									try {
										//priority为0且正在播放时不加入队列
										if (priority == 0 && AppBootstrap.getInstance().deviceViewModel.mediaPlayer != null
												&& AppBootstrap.getInstance().deviceViewModel.mediaPlayer.isPlaying()) {
											playFlag = false;
										}
									}catch (Exception e){
										e.printStackTrace();
									}
									//距startTime不超过20秒时不加入队列
									if(playFlag && priority == 0 && DeviceInfo.isRunning && DeviceInfo.sentAlerts.size() > 0){
										try {
											long time = System.currentTimeMillis() - DeviceInfo.startTime;
											if(time <= 20 * 1000){
												playFlag = false;
											}
										}catch (Exception e){
											e.printStackTrace();
										}
									}
								}
								if(playFlag){
									AppBootstrap.getInstance().deviceViewModel.pendingSounds.add(temp.getJSONObject(index));
								}
							}
							// The size check covers the whole pendingSounds queue. If every entry
							// was skipped and nothing else is waiting, the default sound plays
							// instead.
							if (AppBootstrap.getInstance().deviceViewModel.pendingSounds.size() == 0) {
								AppBootstrap.getInstance().deviceViewModel.playDefaultSound(DeviceInfo.MAX_ATTEMPTS);
							} else {
								AppBootstrap.getInstance().deviceViewModel.playPendingSounds();
							}
						}
						// Type 15 messages take their volume rule from repeatCount and
						// volumeRatio, and all others from maxRepeats and threshold. A value of 1
						// raises the volume to the maximum, 2 only logs it, 3 sets a fraction of
						// the maximum, and any other value leaves it unchanged.
						if (message.getMsgType() == 15) {
							int repeatCount = DeviceInfo.repeatCount;
							if(repeatCount == 1){
								AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
								int sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
								if (sysVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
									// FLAG_REMOVE_SOUND_AND_VIBRATE keeps the volume change from
									// playing its own feedback sound.
									audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
								}
							}else if(repeatCount == 2){
								AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
								int sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
								DebugLog.log("JNIMsgProxy", "sysVolume=" + sysVolume);
							}else if(repeatCount == 3){
								AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
								int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
								// The result is rounded to the nearest step. For example, a
								// maximum of 15 with a ratio of 0.5 gives Math.round(7.5) = 8.
								double volume = Math.round(maxVolume * DeviceInfo.volumeRatio);
								DebugLog.log("JNIMsgProxy", "maxVolume=" + maxVolume + " volume=" + volume);
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
							}
						}else {
							int maxRepeats = DeviceInfo.maxRepeats;
							if(maxRepeats == 1){
								AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
								int sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
								if (sysVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
									audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
								}
							}else if(maxRepeats == 2){
								AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
								int sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
								DebugLog.log("JNIMsgProxy", "sysVolume=" + sysVolume);
							}else if(maxRepeats == 3){
								AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
								int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
								double volume = Math.round(maxVolume * DeviceInfo.threshold);
								DebugLog.log("JNIMsgProxy", "maxVolume=" + maxVolume + " volume=" + volume);
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This applies again the rule that lastErrorCode 1 forces retryCount to 1, now
					// that the message has been handled.
					if(DeviceInfo.lastErrorCode == 1){
						DeviceInfo.retryCount = 1;
					}
					RotaryKnobEventReceiver.onNewMessage(message);
					// Any pending unread check is cancelled before a new update is scheduled 300
					// ms later.
					AppBootstrap.getInstance().cancelUnreadCheck();
					AppBootstrap.getInstance().scheduleUpdate(300L);
				}
			}else {
				DebugLog.log("JNIMsgProxy", "new_notice_info null");
			}
			return;
		}
		// On this path, silence_mode 1 sets only currentOnLineMute while onLineMute is 0, and sets
		// onLineMute otherwise. Each open screen is told to refresh through its handler.
		if (local_silence_time < silence_time) {
			local_silence_time = silence_time;
			if (silence_mode == 1) {
				if (Constants.onLineMute == 0) {
					Constants.currentOnLineMute = 1;
				} else {
					Constants.onLineMute = 1;
				}
			} else {
				Constants.onLineMute = 0;
				Constants.currentOnLineMute = 0;
			}

			if (BusinessMainActivity.mainHandler != null) {
				BusinessMainActivity.mainHandler.sendEmptyMessage(31);
			}
			if (NoticeGroupsActivity.noticeHandler != null) {
				NoticeGroupsActivity.noticeHandler.sendEmptyMessage(22);
			}
			if (FastAlertActivity.messageHandler != null) {
				FastAlertActivity.messageHandler.sendEmptyMessage(9);
			}
		}

		byte[] confirmMessageId = new byte[30];
		JniRequestSender.msgProxy.get_current_msgId(confirmMessageId);
		DebugLog.log("lujingang", "confirmMessageId=" + new String(confirmMessageId).trim() + "silence_mode=" + silence_mode + "releasedSoundMode=" + releasedSoundMode + "isScreenOn=" + Constants.isScreenOn);

		// A releasedSoundMode of 0 is carried on as 2.
		if(releasedSoundMode == 0){
			releasedSoundMode = 2;
		}
		Bundle bundle = new Bundle();
		// len travels as a short, so it holds only values up to 32767.
		bundle.putShort("len", (short) len);
		bundle.putByteArray("data", data);
		bundle.putByteArray("confirmMessageId", confirmMessageId);
		bundle.putInt("releasedSoundMode", releasedSoundMode);

		// The bundle is queued before the running check, so a processor that is already running
		// picks it up.
		NoticeMessageProcessor.bundleQueue.add(bundle);

		// With the screen off, message 101 is sent after 3 seconds, and only if the wake lock was
		// acquired.
		if(!Constants.isScreenOn && MainActivity.mainHandler != null) {
			if (WakeLockUtil.revMessageAcquireWakeLock(MyApplication.getInstance())) {
				MainActivity.mainHandler.sendEmptyMessageDelayed(101, 3 * 1000);
			}
		}

		if (!NoticeMessageProcessor.isRunning) {
			new NoticeMessageProcessor().start();
		}
	}

	/**
	 * This value is shared by all instances and starts at 0.
	 */
	public static long local_silence_time = 0;

	public void new_open_tip_res(int type, int len, byte[] data) {
		if (Constants.isSiyataAlarm) {
			return;
		}
		Logger.log("lujingang", "open_tip_res len=" + len + " data=" + new String(data));
		// type is used as the key into musterTimes. A tip for a group other than the open chat is
		// dropped, and when no chat group is open every tip passes.
		if (NoticeSender.musterTimes.get("" + type) != null) {
			long groupId = NoticeSender.musterTimes.get("" + type);
			if (ChatActivity.currentGroup2 != null
					&& ChatActivity.currentGroup2.getGroupId() != groupId) {
				DebugLog.log("lujingang", "open_tip_res len=" + len + "groupId=" + groupId + "seq=" + type);
				return;
			}
		}
		if (ChatActivity.messageHandler != null) {
			Message message = new Message();
			message.what = 36;
			message.getData().putInt("len", len);
			message.getData().putByteArray("data", data);
			ChatActivity.messageHandler.sendMessage(message);
		}
	}

	public void new_ver_info_res(int type, byte r, byte[] data, int len, byte[] data2, int len2, byte[] data3) {
		if (Constants.isSiyataAlarm) {
			return;
		}
	}

}
