package com.zallania.jalsatec.handler;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import badger.BadgeUtil;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.DeleteNoticeDao;
import com.zallania.android.mobile_emergency.app.db.MultiDeviceMsgDao;
import com.zallania.android.mobile_emergency.app.entity.TimeRecord;
import com.zallania.android.mobile_emergency.app.service.VideoCallSound;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.buffer.IoBuffer;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.AlertSoundPlayer;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.JNIMsgProxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import logging.DebugLog;
import logging.Logger;

// Shared static state of the notice sender, including the kick-off handler,
// and the request builders that send notice and group messages to the server.
public class NoticeSender {

	private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
	private static final String BADGE_COUNT_KEY = "badge_count";
	private static final String TAG = "BadgeUtil";

	public static MyMessageDialog messageDialog;

	public static long lastTime = 0L;

	public static Handler kickOffHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Bundle bundle = msg.getData();
					byte[] data = bundle.getByteArray("data");

					// Reply layout: a 2-byte field count, a 1-byte type, a 2-byte length and a
					// 4-byte result, so 9 bytes are needed before the result can be read. A zero
					// count means the reply has nothing to parse.
					if (data == null || data.length < 2)
						return;

					byte[] len = new byte[2];
					System.arraycopy(data, 0, len, 0, 2);
					int len1 = ByteUtil.bytesToShort(len, 0);

					if (len1 == 0)
						return;

					if (data.length < 9)
						return;

					byte[] result = new byte[1];
					System.arraycopy(data, 2, result, 0, 1);

					len = new byte[2];
					System.arraycopy(data, 3, len, 0, 2);
					len1 = ByteUtil.bytesToShort(len, 0);

					byte[] uuid = new byte[4];
					System.arraycopy(data, 5, uuid, 0, 4);
					int result1 = ByteUtil.bytesToInt(uuid, 0);

					Logger.log("devtag", "account_info_res result=" + result1);

					// Only result 1 carries the account fields, which start at offset 9. The
					// parsed values are only written to the log here, with the password masked.
					if (result1 == 1) {
						// Each field below is a 1-byte type, a 2-byte length and the value
						if (data.length < 12)
							break;
						byte[] result3 = new byte[1];
						System.arraycopy(data, 9, result3, 0, 1);

						len = new byte[2];
						System.arraycopy(data, 10, len, 0, 2);
						len1 = ByteUtil.bytesToShort(len, 0);
						// A length read from two bytes can come out negative or past the end. The
						// field is read only after fieldFits passes, otherwise parsing stops.
						if (!fieldFits(data, 12, len1))
							break;
						byte[] result2 = new byte[len1];
						Logger.log("devtag", "len2=" + len1);
						System.arraycopy(data, 12, result2, 0, len1);
						// offset always points at the next field's type byte. Example: a 5-byte
						// name puts the next field at 12 + 5 = 17.
						int offset = 12 + len1;

						if (!fieldFits(data, offset, 3))
							break;
						System.arraycopy(data, offset, result3, 0, 1);
						len = new byte[2];
						System.arraycopy(data, offset + 1, len, 0, 2);
						len1 = ByteUtil.bytesToShort(len, 0);
						if (!fieldFits(data, offset + 3, len1))
							break;
						byte[] result4 = new byte[len1];
						Logger.log("devtag", "len3=" + len1);
						System.arraycopy(data, offset + 3, result4, 0, len1);
						offset = offset + 3 + len1;

						if (!fieldFits(data, offset, 3))
							break;
						System.arraycopy(data, offset, result3, 0, 1);
						len = new byte[2];
						System.arraycopy(data, offset + 1, len, 0, 2);
						len1 = ByteUtil.bytesToShort(len, 0);
						if (!fieldFits(data, offset + 3, len1))
							break;
						byte[] pwd = new byte[len1];
						Logger.log("devtag", "len4=" + len1);
						System.arraycopy(data, offset + 3, pwd, 0, len1);
						offset = offset + 3 + len1;

						if (!fieldFits(data, offset, 3))
							break;
						System.arraycopy(data, offset, result3, 0, 1);
						len = new byte[2];
						System.arraycopy(data, offset + 1, len, 0, 2);
						len1 = ByteUtil.bytesToShort(len, 0);
						if (!fieldFits(data, offset + 3, len1))
							break;
						byte[] phone = new byte[len1];
						Logger.log("devtag", "len5=" + len1);
						System.arraycopy(data, offset + 3, phone, 0, len1);
						offset = offset + 3 + len1;

						if (!fieldFits(data, offset, 3))
							break;
						System.arraycopy(data, offset, result3, 0, 1);
						len = new byte[2];
						System.arraycopy(data, offset + 1, len, 0, 2);
						len1 = ByteUtil.bytesToShort(len, 0);
						if (!fieldFits(data, offset + 3, len1))
							break;
						byte[] email = new byte[len1];
						Logger.log("devtag", "len6=" + len1);
						System.arraycopy(data, offset + 3, email, 0, len1);
						offset = offset + 3 + len1;

						if (!fieldFits(data, offset, 3))
							break;
						System.arraycopy(data, offset, result3, 0, 1);
						len = new byte[2];
						System.arraycopy(data, offset + 1, len, 0, 2);
						len1 = ByteUtil.bytesToShort(len, 0);
						if (!fieldFits(data, offset + 3, len1))
							break;
						byte[] zipcode = new byte[len1];
						Logger.log("devtag", "len7=" + len1);
						System.arraycopy(data, offset + 3, zipcode, 0, len1);

						Logger.log("devtag", "name=" + new String(result2).trim() + "account=" + new String(result4).trim() + "pwd=***" + "phone=" + new String(phone) + "email=" + new String(email).trim() + "zipcode=" + new String(zipcode).trim());
					}
					break;
				case 2:
					// Logs out of the proxy and stops call sound, release sound, the background
					// service and the badge before the dialog appears, so nothing keeps playing
					// while it waits for OK.
					JniRequestSender.msgProxy.proxy_logout();

					if (Constants.mContext != null) {
						TaskHandler.cancelTask(-1003);
						Constants.mContext.stopService(new Intent(Constants.mContext, VideoCallSound.class));
						PlayReleaseSoundService.stopReleaseSound();
						Constants.mContext.stopService(new Intent(Constants.mContext, BackgroundViewModel.class));
						// Badge failures are ignored so the kick-off dialog is still shown.
						try {
							BadgeUtil.sendBadgeNotification(null, 0, Constants.mContext, 0, 0);
						} catch (Exception e1) {

						}
						try {
							resetBadge(Constants.mContext, 0);
						} catch (Exception e1) {

						}
					}

					if (Constants.mContext != null) {
						DebugLog.log("devtag", "kick off " + Constants.mContext.getClass().getName());

						try {
							if (messageDialog != null && messageDialog.isShowing()) {
								messageDialog.dismiss();
							}
						} catch (Exception e) {

						}

						if (NoticeSender.uiHandler != null) {
							Message msg2 = new Message();
							Constants.backgroundUnReadCount = 0;
							msg2.what = 5;
							NoticeSender.uiHandler.sendMessage(msg2);
						}

						MyMessageDialog.Builder messageBuilder = new MyMessageDialog.Builder(Constants.mContext);
						messageBuilder.setNegativeHidden(true);
						messageBuilder.setPositiveButtonRes(R.string.ok, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences settings = Constants.mContext.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("isDirectLogin", false);
								// The password and the direct-login flag are always cleared. The
								// account and its alias are cleared only for SSO logins.
								if (settings.getBoolean("isSSOLogin", false)) {
									editor.putString("account", "");
									editor.putString("account_alias", "");
								}
								editor.putString("pwd", "");
								editor.commit();
								dialog.dismiss();

								if (VibrateManager.isVibrating) {
									VibrateManager.stop();
								}

								if (MyApplication.relTimeLocationStarted) {
									MyApplication.getInstance().stopLocationService();
								}

								TaskHandler.cancelTask(-1008);

								if (AlertSoundPlayer.alertSoundPlaying) {
									AlertSoundPlayer.stopAlertSound();
								}

								TaskHandler.cancelTask(-1007);

								if (PanicSound.panicActive) {
									PanicSound.stop();
								}

								TaskHandler.cancelTask(-1003);

								Constants.isActive = false;

								((Activity) Constants.mContext).finish();

								// Both handlers are null from here on, so any later post to
								// kickOffHandler or uiHandler must check for null.
								NoticeSender.uiHandler = null;
								NoticeSender.kickOffHandler = null;

								try {
									// remove(i) shifts the later entries left, and i-- keeps the
									// index on that same slot. If an entry throws before removal,
									// i is not decremented and the loop moves past it instead of
									// retrying it forever.
									for (int i = 0; i < Constants.activities.size(); i++) {
										DebugLog.log("devtag",
												"remove getClassName()" + Constants.activities.get(i).getClass().getName());
										try {
											if (!Constants.activities.get(i).isFinishing()) {
												Constants.activities.get(i).finish();
												Constants.activities.remove(i);
											} else {
												Constants.activities.remove(i);
											}
											i--;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								// The kick flags are reset just before the process exits.
								JNIMsgProxy.isKickOff = false;
								JNIMsgProxy.isKicked = false;
								DebugLog.log("devtag", "kickoff  System.exit(0)");
								System.exit(0);
							}
						});
						messageBuilder.setMessageRes(R.string.kick_off_info);
						messageBuilder.setTitleRes(R.string.dialog_title);
						messageDialog = messageBuilder.buildAlertDialog();
						// The dialog cannot be cancelled, so OK is the only way out, and OK ends
						// the process.
						messageDialog.setCancelable(false);
						try {
							messageDialog.show();
						} catch (Exception e) {
						}
					} else {
						// Without a context the dialog cannot be built, so message 2 is posted
						// again every 2 seconds for as long as Constants.isActive holds. Each
						// retry runs this case again from the top, including proxy_logout.
						if (Constants.isActive) {
							kickOffHandler.sendEmptyMessageDelayed(2, 2000);
						}
					}

					break;
				// Same dialog as case 2, but this case neither calls proxy_logout nor stops the
				// sound services before showing it. On OK the settings are opened with
				// MODE_MULTI_PROCESS.
				case 3:
					try {
						if (Constants.mContext != null) {
							try {
								if (messageDialog != null && messageDialog.isShowing()) {
									messageDialog.dismiss();
								}
							} catch (Exception e) {

							}

							DebugLog.log("devtag", "kick off2 " + Constants.mContext.getClass().getName());

							if (NoticeSender.uiHandler != null) {
								Message msg2 = new Message();
								Constants.backgroundUnReadCount = 0;
								msg2.what = 5;
								NoticeSender.uiHandler.sendMessage(msg2);
							}

							MyMessageDialog.Builder messageBuilder = new MyMessageDialog.Builder(Constants.mContext);
							messageBuilder.setNegativeHidden(true);
							messageBuilder.setPositiveButtonRes(R.string.ok, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Logger.log("devtag", "MODE_MULTI_PROCESS");
									SharedPreferences settings = Constants.mContext.getSharedPreferences("mysettings", Context.MODE_MULTI_PROCESS);
									SharedPreferences.Editor editor = settings.edit();
									editor.putBoolean("isDirectLogin", false);
									if (settings.getBoolean("isSSOLogin", false)) {
										editor.putString("account", "");
										editor.putString("account_alias", "");
									}
									editor.putString("pwd", "");
									editor.commit();
									dialog.dismiss();

									if (VibrateManager.isVibrating) {
										VibrateManager.stop();
									}

									if (MyApplication.relTimeLocationStarted) {
										MyApplication.getInstance().stopLocationService();
									}

									TaskHandler.cancelTask(-1008);

									if (AlertSoundPlayer.alertSoundPlaying) {
										AlertSoundPlayer.stopAlertSound();
									}

									TaskHandler.cancelTask(-1007);

									if (PanicSound.panicActive) {
										PanicSound.stop();
									}

									TaskHandler.cancelTask(-1003);

									Constants.isActive = false;

									((Activity) Constants.mContext).finish();

									NoticeSender.uiHandler = null;
									NoticeSender.kickOffHandler = null;

									try {
										for (int i = 0; i < Constants.activities.size(); i++) {
											try {
												if (!Constants.activities.get(i).isFinishing()) {
													Constants.activities.get(i).finish();
													Constants.activities.remove(i);
												} else {
													Constants.activities.remove(i);
												}
												i--;
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									JNIMsgProxy.isKickOff = false;
									JNIMsgProxy.isKicked = false;
									DebugLog.log("devtag", "kickoff  System.exit(0)");
									System.exit(0);
								}
							});

							messageBuilder.setMessageRes(R.string.kick_off_info);
							messageBuilder.setTitleRes(R.string.dialog_title);
							messageDialog = messageBuilder.buildAlertDialog();
							messageDialog.setCancelable(false);
							messageDialog.show();
						}

					} catch (Exception e) {
					}

					break;
				default:
					break;
			}

			// Reached for every message except the early returns in case 1.
			super.handleMessage(msg);
		}
	};

	/**
	 * Checks that a field of length bytes starting at offset lies inside data. It compares offset
	 * with data.length - length instead of adding offset + length, so a huge length cannot
	 * overflow the sum. Negative offsets and lengths are rejected. Example: with 20 bytes, offset
	 * 12 and length 8 fits, but length 9 does not.
	 */
	private static boolean fieldFits(byte[] data, int offset, int length) {
		return offset >= 0 && length >= 0 && offset <= data.length - length;
	}

	public static List<String> idList = new ArrayList<>();
	// Request sequence number -> group id of pending group info requests
	public static Map<String, String> mapAccessLog = new HashMap<>();
	public static Map<String, String> seqValueMap = new HashMap<>();
	public static Map<String, Long> seqTimeMap = new HashMap<>();
	public static Map<String, Long> seqLongMap = new HashMap<>();
	public static Map<String, String> keyValueMap = new HashMap<>();
	public static Map<String, String> extraValueMap = new HashMap<>();
	public static List<String> keyList = new ArrayList<>();

	public static int sendCheckInReadedState(final long group_id, final long check_in_id, final long check_in_state, boolean offline_notice) {
		try {
			// The check-in state is stored locally when it is an offline notice or the client is
			// offline. group_id goes into the deadline, check_in_id into the update time and
			// check_in_state into the create time, with status 4.
			if (offline_notice || Constants.isOffline) {
				TimeRecord record = new TimeRecord();
				record.setDeadline(group_id);
				record.setUpdateTime(check_in_id);
				record.setStatus(4);
				record.setCreateTime(check_in_state);
				MultiDeviceMsgDao dao = new MultiDeviceMsgDao();
				dao.insert(record);
			}

		} catch (Exception e) {
		}

		// Offline calls return 0 instead of a request sequence number.
		if (Constants.isOffline) {
			return 0;
		}

		// If building the JSON fails, an empty body of length 0 is sent. The body has the shape
		// {"check_in_ids":[{"group_id":..,"check_in_id":..,"check_in_state":..}]}.
		String jsonString = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("group_id", group_id);
			jsonObject.put("check_in_id", check_in_id);
			jsonObject.put("check_in_state", check_in_state);

			JSONArray jsonArray = new JSONArray();
			jsonArray.put(jsonObject);

			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("check_in_ids", jsonArray);

			jsonString = jsonObject2.toString();
		} catch (Exception e) {
		}

		byte[] data = jsonString.getBytes();
		Logger.log("devtag", "notice_group_checkin_readed_state_set_req=" + jsonString);
		int seq = JniRequestSender.msgProxy.proxy_Request_send((short) 5063, (short) data.length, data);
		return seq;
	}

	public static int sendServiceSearchRequest(byte[] country, byte[] service, byte[] location, byte[] name, byte[] group_id) {
		if (Constants.isOffline) {
			return 0;
		}

		// The buffer starts at 10 bytes and grows as fields are added. Example: only a 2-byte name
		// gives 2 + 1 + 2 + 2 = 7 bytes.
		IoBuffer buffer = IoBuffer.allocate(10);
		buffer.setAutoExpand(true);
		int i = 0;
		// The leading count must equal the number of non-null fields written below.
		if (null != country) {
			i++;
		}
		if (null != service) {
			i++;
		}
		if (null != location) {
			i++;
		}
		if (null != name) {
			i++;
		}
		if (null != group_id) {
			i++;
		}
		buffer.put(ByteUtil.shortToByte((short) i));

		// Fields 1, 2 and 5 carry fixed lengths
		if (null != country) {
			buffer.put((byte) 1);
			buffer.put(ByteUtil.shortToByte((short) 8));
			buffer.put(country);
		}

		if (null != service) {
			buffer.put((byte) 2);
			buffer.put(ByteUtil.shortToByte((short) 4));
			buffer.put(service);
		}

		if (null != location) {
			buffer.put((byte) 3);
			// Field lengths are cast to short, so a location or name longer than 32767 bytes does
			// not keep its length.
			buffer.put(ByteUtil.shortToByte((short) location.length));
			buffer.put(location);
		}

		if (null != name) {
			buffer.put((byte) 4);
			buffer.put(ByteUtil.shortToByte((short) name.length));
			buffer.put(name);
		}

		if (null != group_id) {
			buffer.put((byte) 5);
			buffer.put(ByteUtil.shortToByte((short) 4));
			buffer.put(group_id);
		}

		int len = buffer.position();
		byte[] b = new byte[len];
		System.arraycopy(buffer.array(), 0, b, 0, len);

		Logger.log("devtag", "SERVICE_SEARCH_REQ");

		return JniRequestSender.msgProxy.proxy_Request_send((short) 3039, (short) b.length, b);
	}

	public static int sendGroupJoinApplyListRequest(byte[] group_id) {
		if (Constants.isOffline) {
			return 0;
		}

		Logger.log("devtag", "notice_group_join_apply_list_req");
		byte[] arg1 = group_id;
		// 13 bytes: a 2-byte count of 1, type 1, length 8 and the 8-byte group id. group_id needs
		// at least 8 bytes.
		byte[] data = new byte[13];

		byte[] numberField = ByteUtil.shortToByte((short) 1);
		byte[] group_id_tlv_type = new byte[1];
		group_id_tlv_type[0] = 1;

		byte[] length = ByteUtil.shortToByte((short) 8);

		System.arraycopy(numberField, 0, data, 0, 2);
		System.arraycopy(group_id_tlv_type, 0, data, 2, 1);
		System.arraycopy(length, 0, data, 3, 2);
		System.arraycopy(arg1, 0, data, 5, 8);

		int seq = JniRequestSender.msgProxy.proxy_Request_send((short) 3083, (short) data.length, data);
		return seq;
	}

	public static int sendClearHistoryRequest(long group_id, Long notice_id, boolean offline_notice) {
		try {
			// The deletion is stored locally when it is an offline notice or the client is
			// offline, and the request is sent only when online.
			if (offline_notice || Constants.isOffline) {
				DeleteNoticeDao dao = new DeleteNoticeDao();
				dao.insertNotice(1, group_id, notice_id, 1);
			}

		} catch (Exception e) {
		}

		if (Constants.isOffline) {
			return 0;
		}

		String jsonString = "";
		try {
			// The device UUID goes into the request along with the group and the latest received
			// notice id.
			String deviceUUID = UUIDUtils.getDeviceUUID(Constants.mContext);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("group_id", group_id);
			jsonObject.put("device_uuid", deviceUUID);
			jsonObject.put("latest_received_notice_id", notice_id);
			jsonString = jsonObject.toString();
		} catch (Exception e) {
		}

		Logger.log("devtag", "NOTICE_GROUP_CLEAR_HISTORY_REQ jsonData=" + jsonString);

		byte[] message = jsonString.getBytes();

		int seq = JniRequestSender.msgProxy.proxy_Request_send((short) 5083, (short) message.length, message);

		return seq;
	}

	public static void sendGroupInfoRequest(byte[] group_id) {
		if (Constants.isOffline) {
			return;
		}

		byte[] arg1 = group_id;
		byte[] data = new byte[13];

		byte[] numberField = ByteUtil.shortToByte((short) 1);
		byte[] group_id_tlv_type = new byte[1];
		group_id_tlv_type[0] = 1;

		byte[] length = ByteUtil.shortToByte((short) 8);

		System.arraycopy(numberField, 0, data, 0, 2);
		System.arraycopy(group_id_tlv_type, 0, data, 2, 1);
		System.arraycopy(length, 0, data, 3, 2);
		System.arraycopy(arg1, 0, data, 5, 8);

		int seq = JniRequestSender.msgProxy.proxy_Request_send((short) 3035, (short) data.length, data);
		// The group id is read back from the same 8 bytes that were sent. Replies can then find it
		// through mapAccessLog under the string form of seq.
		long group_id1 = ByteUtil.bytesToLong(group_id, 0);
		NoticeSender.mapAccessLog.put("" + seq, "" + group_id1);

	}

	public static int sendJoinApplyResultRequest(byte[] group_id, List<byte[]> account_id) {
		if (Constants.isOffline) {
			return 0;
		}

		Logger.log("devtag", "notice_group_join_apply_result_info_req");
		// The count covers the group id field plus one field per account. Example: 2 accounts give
		// count 3 and a 13 + 2 * 8 = 29 byte body.
		int count = (int) account_id.size() + 1;

		byte[] data = new byte[13 + account_id.size() * 8];

		byte[] numberField = ByteUtil.shortToByte((byte) count);
		byte[] group_id_tlv_type = new byte[1];
		group_id_tlv_type[0] = 1;

		byte[] length = ByteUtil.shortToByte((short) 8);

		System.arraycopy(numberField, 0, data, 0, 2);
		System.arraycopy(group_id_tlv_type, 0, data, 2, 1);
		System.arraycopy(length, 0, data, 3, 2);
		// group_id must hold at least 8 bytes, and every account id at least 5, or arraycopy
		// throws.
		System.arraycopy(group_id, 0, data, 5, 8);

		// One 8-byte entry per account: type, 2-byte length, 5-byte account id
		for (int i = 0; i < account_id.size(); i++) {
			byte[] account_id_tlv_type = new byte[1];
			account_id_tlv_type[0] = 2;

			byte[] length2 = ByteUtil.shortToByte((short) 5);

			System.arraycopy(account_id_tlv_type, 0, data, 13 + i * 8, 1);
			System.arraycopy(length2, 0, data, 13 + i * 8 + 1, 2);
			System.arraycopy(account_id.get(i), 0, data, 13 + i * 8 + 3, 5);
		}

		int seq = JniRequestSender.msgProxy.proxy_Request_send((short) 3085, (short) data.length, data);
		return seq;
	}

}
