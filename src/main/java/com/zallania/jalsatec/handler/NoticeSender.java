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
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.handler.NoticeHandler;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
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
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.entity.IndexScale;
import com.zallania.jalsatec.entity.SelectionEntity;
import com.zallania.jalsatec.entity.UserInfo;
import java.util.Iterator;
import java.util.Map.Entry;
import org.json.JSONException;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.SendAlertActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import android.os.Build;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.android.mobile_emergency.app.entity.Notice;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.activity.myservice.SeeLocationActivity;
import java.util.concurrent.ConcurrentHashMap;
import android.preference.PreferenceManager;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ContactXmlLoader;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.db.MusterEventFilterDao;
import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.android.mobile_emergency.app.db.MusterUsersDao;
import com.zallania.android.mobile_emergency.app.db.SpecialNoticeDB;
import com.zallania.android.mobile_emergency.app.service.NoticeListDao;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.jalsatec.entity.ConversationInfo;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import api.HttpCallback;
import java.io.File;
import android.location.Location;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zallania.jalsatec.entity.LocationInfo;
import java.util.Set;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import com.zallania.support.NetworkTypeHelper;
import app.file.FileCrypto;
import com.zallania.android.mobile_emergency.app.db.MusterDao;
import com.zallania.jalsatec.entity.PlaceInfo;
import com.zallania.jalsatec.mustering.entity.MusterPicture;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.utils.SortUtils;
import java.util.Collections;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.RosterReader;
import com.zallania.android.mobile_emergency.app.db.DisasterOperatedDao;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.support.BusinessConfig;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.entity.MuterPointEntity;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.soinm.activity.SonimSendMsgActivity;





// Shared static state of the notice sender, including the kick-off handler,
// and the request builders that send notice and group messages to the server.
public class NoticeSender {

	private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
	private static final String BADGE_COUNT_KEY = "badge_count";
	private static final String TAG = "BadgeUtil";

	public static MyMessageDialog messageDialog;

	// Handlers of the screen or service that takes the sender's background messages; each stays
	// null until its owner sets it, and senders check for null before posting.
	/**
	 * Takes each pushed notice that MessagePoller hands on (what 4): a message the account has
	 * not stored yet is stored, and the chat of its group, when open, reloads. What 1 (the
	 * account check passed again, e.g. the network is back) logs in again, as a return to the
	 * foreground does. What 9 is the alert report's alert group list (alert_group_list_res), read
	 * into JNIMsgProxy.alertGroups. What 20 is the safety info (safety_info_sys_res) that came
	 * before the groups tab was up, held 5 s: the tab now takes it (its 23). What 37 and 36 are an
	 * ordinary notice group's new notices (receiveNotices).
	 */
	public static Handler handler = new Handler(android.os.Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				new com.zallania.jalsatec.service.LoginService().checkNetworkAndLogin();
				return;
			}
			// the client went offline (the network is gone, or the server address changed): no
			// sign-in is under way any more, so the next one (what 1) starts at once
			if (msg.what == 2) {
				new com.zallania.jalsatec.service.LoginService().reset();
				return;
			}
			if (msg.what == 9) {
				readAlertGroups(msg.getData().getInt("listCnt"), msg.getData().getByteArray("list"));
				return;
			}
			if (msg.what == 20 && NoticeGroupsActivity.noticeHandler != null) {
				Message info = Message.obtain(msg);
				info.what = 23;
				NoticeGroupsActivity.noticeHandler.sendMessage(info);
				return;
			}
			if (msg.what == 37 || msg.what == 36) {
				receiveNotices(msg.what, msg.getData().getString("json"));
				return;
			}
			if (msg.what != 4) {
				return;
			}
			MessageEntity m = parseMessage(msg.getData().getShort("len"), msg.getData().getByteArray("data"));
			MessageDao dao = new MessageDao();
			if (m == null || m.getNoticeId() <= 0
					|| dao.findUnreceivedMessages(m.getGroupId(), Collections.singletonList(m.getNoticeId())).isEmpty()) {
				return;
			}
			m.setNoticeMsgId(m.getNoticeId());
			// the parser keeps item 2, the type, as direction and item 23, the sender, as its short
			// number; the chat reads them as the message's type and sender id
			m.setMsgType((byte) m.getDirection());
			m.setSenderId(m.getSenderShortNum());
			dao.insertMessage(m, Constants.account);
			if (ChatActivity.messageHandler != null && ChatActivity.currentGroup2 != null
					&& ChatActivity.currentGroup2.getGroupId() == m.getGroupId()) {
				ChatActivity.messageHandler.sendEmptyMessage(37);
			}
		}
	};
	/**
	 * An ordinary notice group's newest notice ids (what 37, organization_notice_group_message_get_res,
	 * asked when the group changed and its thread is not reading them): the details of those not
	 * stored yet are asked. Their details (what 36) are kept as the thread's details reader keeps an
	 * ordinary notice and handed to NoticeHandler, which stores each and lists it in the group's open
	 * thread; a notice that reader already took (MainActivity.noticeIdMap) is skipped. A special
	 * group's notices come pushed (special_notice_info).
	 */
	static void receiveNotices(int what, String json) {
		try {
			JSONObject answer = new JSONObject(json);
			if (answer.getInt("result") != 1 || answer.optInt(what == 37 ? "notice_group_type" : "g_type") != 1) {
				return;
			}
			if (what == 37) {
				List<Long> ids = new ArrayList<>();
				for (int i = 0; i < answer.getJSONArray("notice_ids").length(); i++) {
					ids.add(answer.getJSONArray("notice_ids").getLong(i));
				}
				ids = new NoticeDao().getNotExistNoticeIds(false, ids);
				if (!ids.isEmpty()) {
					requestOrganizationNoticeDetails(answer.getLong("group_id"), 1, ids);
				}
				return;
			}
			long groupId = answer.getLong("g_id");
			JSONArray notices = answer.getJSONArray("notices");
			for (int i = 0; i < notices.length(); i++) {
				JSONObject o = notices.getJSONObject(i);
				long mmId = o.getLong("n_id");
				ConcurrentHashMap<String, String> handled = MainActivity.noticeIdMap.computeIfAbsent("" + groupId, g -> new ConcurrentHashMap<>());
				if (handled.put("" + (double) mmId, "") != null) {
					continue;
				}
				IncidentInfo notice = new IncidentInfo();
				notice.setCategory((int) groupId);
				notice.setSender("" + o.getLong("sender_id"));
				notice.setLatitude(mmId);
				notice.setContent(o.getString("msg_content"));
				notice.setTitle(o.getString("file_path").trim().isEmpty() ? groupId + " " + mmId : o.getString("file_path"));
				notice.setToken(o.optString("token").trim());
				notice.setTimestamp(o.getLong("time"));
				notice.setCreateTime(o.getLong("time"));
				notice.setPhotoPath(o.getString("file_name"));
				notice.setStatus(o.getInt("msg_type"));
				notice.setUpdateTime(groupId);
				notice.setDescription("" + o.getLong("sender_id"));
				notice.setReportCount(o.getInt("msg_type"));
				notice.setRemark(o.getString("msg_content"));
				Bundle bundle = new Bundle();
				bundle.putSerializable("internalNotice", notice);
				NoticeHandler.pendingBundles.add(bundle);
			}
			if (!NoticeHandler.noticeRunning) {
				new NoticeHandler().processNotices();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The alert groups of the list answer, 200-byte records: id (4), name (64, as the group's
	 * create request names it), members' version (4) and the address of their member list (128),
	 * kept as the alert group screens read a group: index, name, end time and description. The
	 * alert report screen shows them again (what 22).
	 */
	static void readAlertGroups(int count, byte[] list) {
		List<Notice> groups = new ArrayList<>();
		for (int i = 0; list != null && i < count && (i + 1) * 200 <= list.length; i++) {
			Notice group = new Notice();
			group.setIndex(ByteUtil.bytesToInt(list, 200 * i));
			group.setName(new String(list, 200 * i + 4, 64, java.nio.charset.StandardCharsets.UTF_8).trim());
			group.setEndTime(ByteUtil.bytesToInt(list, 200 * i + 68));
			group.setDescription(new String(list, 200 * i + 72, 128, java.nio.charset.StandardCharsets.UTF_8).trim());
			groups.add(group);
		}
		JNIMsgProxy.alertGroups.clear();
		JNIMsgProxy.alertGroups.addAll(groups);
		if (com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity.messageHandler != null) {
			com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity.messageHandler.sendEmptyMessage(22);
		}
	}
	public static Handler noticeHandler;
	public static Handler mainHandler;
	/** The sender's background messages (MySettingsActivity's 1 and 2, JNIMsgProxy's 9): the handler above. */
	public static Handler messageHandler = handler;
	public static Handler uiHandler;
	public static Handler senderHandler;
	public static Handler sendHandler;
	public static Handler notifyHandler;
	public static Handler statusHandler;
	public static Handler loginHandler;
	public static Handler msgHandler;

	// Requests still waiting for their reply, keyed by request sequence number.
	public static Map<String, Long> groupMessageRequests = new HashMap<>();
	public static Map<String, String> pendingGroupRequests = new HashMap<>();
	public static List<String> pendingGroupIds = new ArrayList<>();
	public static List<String> groupListRequestSeqs = new ArrayList<>();
	public static Map<String, String> vipVerifyGroups = new HashMap<>();

	public static void updateOnlineState(boolean online) {
		Constants.isOffline = !online;
		// back online: the geofence crossings kept while they could not be sent go out again
		if (online && MyApplication.messageHandler != null) {
			MyApplication.messageHandler.sendEmptyMessage(5);
		}
	}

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
		int count = account_id.size() + 1;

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

	/**
	 * Builds a group edit request as a flat buffer of TLV fields (1-byte type, 2-byte length, value)
	 * and hands it to the SIP proxy.
	 */
	
	/**
	 * Works in two passes: first it counts the fields and adds up their sizes, then it fills a
	 * buffer of exactly that size. Each optional field must use the same condition in both passes,
	 * or the write offset drifts from the size that was reserved. A value of -1 in a byte
	 * argument, or null in an object argument, leaves that field out.
	 */
	public static int buildGroupEditRequest(byte[] tran_id, byte[] sendClientType, byte operateType, byte taskType, String temp, String taskName,
			String desc, List<IndexScale> scaleList, List<SelectionEntity> selectionList12, List<SelectionEntity> selectionList13, List<SelectionEntity> selectionList14, List<SelectionEntity> selectionList15, List<SelectionEntity> selectionList16, List<SelectionEntity> selectionList17,
			byte[] groupSenderType, byte[] drillSenderType, List<Alert> alertList ,byte[] gpsPingStatus, byte groupMessageType, byte orgPushType, byte[] emailAutoSummery, byte[] messageReceipt, List<GroupInfo2> tipsList, String userId, byte gpsStateData, String type, String language,List<UserInfo> groupMemberList, byte checkInState, Boolean guardGroupTipTutorialFlag, List<SchoolContact> listBuildings, Map<String, UserInfo> rolesMap, byte mStatus, byte mSendOption)
	{
		// Starts at 2 because the header block and the send-client-type TLV are always written and
		// each counts as one field.
		int tlen = 2;// tlv count
		int msgLen = 0;
		int offset = 0;

		// Fixed part: 2-byte field count + 3-byte header (version, length) + 8-byte transaction id
		// + 4-byte client type TLV = 17 bytes, the same as 8 + 3 + 3 + 3.
		msgLen += 8 + 3 + 3 + 3;// necessary field

		if (operateType != -1)
		{
			tlen++;
			msgLen += 4;
		}
		if (taskType != -1)
		{
			tlen++;
			msgLen += 4;
		}
		if (temp != null && !"".equals(temp))
		{
			tlen++;
			// Fixed 64-byte value plus 1 type byte and 2 length bytes gives 67.
			msgLen += 67;
		}
		// An empty task name or description is still sent, as 64 zero bytes; only null leaves it
		// out.
		if (taskName != null)
		{
			tlen++;
			msgLen += 67;
		}
		if (desc != null)
		{
			tlen++;
			msgLen += 67;
		}
		if (checkInState != -1) {
			tlen++;
			msgLen += 4;
		}
		if (mStatus != -1) {
			tlen++;
			msgLen += 4;
		}
		if (mSendOption != -1) {
			tlen++;
			msgLen += 4;
		}
		if (guardGroupTipTutorialFlag != null) {
			tlen++;
			msgLen += 4;
		}
		
		if (scaleList != null && scaleList.size() != 0)
		{
			// Each scale is 1 type + 2 length + 2 value bytes. For example, three scales add 15
			// bytes and three fields.
			msgLen += 5 * scaleList.size();//TL + value
			tlen += scaleList.size();
		}

		if (selectionList12 != null && selectionList12.size() != 0){
			// Each entry costs the same fixed 199 bytes whatever its text length, so the reserved
			// size does not depend on the strings.
			msgLen += 199 * selectionList12.size();// T + L + 196-byte value
			tlen += selectionList12.size();
		}
		if (selectionList13 != null && selectionList13.size() != 0){
			msgLen += 199 * selectionList13.size();// T + L + 196-byte value
			tlen += selectionList13.size();
		}
		if (selectionList14 != null && selectionList14.size() != 0){
			msgLen += 199 * selectionList14.size();// T + L + 196-byte value
			tlen += selectionList14.size();
		}
		if (selectionList15 != null && selectionList15.size() != 0) {
			msgLen += 199 * selectionList15.size();// T + L + 196-byte value
			tlen += selectionList15.size();
		}
		if (selectionList16 != null && selectionList16.size() != 0) {
			msgLen += 199 * selectionList16.size();// T + L + 196-byte value
			tlen += selectionList16.size();
		}
		if (selectionList17 != null && selectionList17.size() != 0) {
			msgLen += 199 * selectionList17.size();// T + L + 196-byte value
			tlen += selectionList17.size();
		}

		JSONArray alertJsonArray = new JSONArray();
		String alertJsonString = "";
		// Every alert goes into one JSON array that is sent as a single type-41 field, so the
		// field count goes up by one, not by the list size.
		if (alertList != null && alertList.size() != 0) {
			for (int i = 0; i < alertList.size(); i++) {
				Alert alert = alertList.get(i);

				try {
					JSONObject alertJson = new JSONObject();
					alertJson.put("alert_type",alert.getReason());
					alertJson.put("operate_type", alert.getOperateType());
					alertJson.put("drill_send_type", alert.getDrillSendType());
					alertJson.put("alert_sender_type", alert.getAlertSenderType());

					if (alert.isCustomSound()) {
						JSONObject soundJson = new JSONObject();
						soundJson.put("sound_name", alert.getCustomSoundName());

						alertJson.put("custom_alert_sound_type", soundJson);
					}else {
						// If the sound type is not numeric, the fallback 4 is sent.
						int alert_sound_type = 4;
						try {
							alert_sound_type = Integer.parseInt(alert.getAlertSoundType());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

						alertJson.put("alert_sound_type", alert_sound_type);
					}

					alertJsonArray.put(alertJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}



			}
			alertJsonString = alertJsonArray.toString();
			// The byte length comes from the same getBytes() call used when writing, so multi-byte
			// characters are counted the same in both passes.
			msgLen += 3 + alertJsonString.getBytes().length;
			tlen ++;
		}

		if (tipsList != null && tipsList.size() > 0){
			for (int i = 0; i < tipsList.size(); i++) {
				GroupInfo2 tips = tipsList.get(i);
				logging.Logger.log("jdoe", "tip size=" + tips.getUsers().size());
				// Each tip value is 262 + 8 per user bytes (64 name, 64 keyword, 128 url, 2 user
				// count, 8 per user id, 4 single-byte flags), plus 3 bytes of type and length. For
				// example, two users give 278 + 3 = 281.
				int nLen = 265 + tips.getUsers().size() * 8;
				logging.Logger.log("jdoe", "tip len=" + nLen);
				msgLen += nLen;
			}

			tlen = tlen + tipsList.size();
		}

		// The field is sent only for non-negative values.
		if(groupMessageType >= 0 && groupMessageType != -1) {
			tlen++;
			msgLen += 4;
		}
		if(orgPushType >= 0 && orgPushType != -1) {
			tlen++;
			msgLen += 4;
		}
		if (userId != null && !userId.trim().equals("")) {
			msgLen += 3;
			msgLen += userId.getBytes().length;
			tlen++;
		}
		// A byte is never above 127, so this field is sent for every value from -1 up and skipped
		// only below -1.
		if(gpsStateData >= -1){
			tlen++;
			msgLen += 4;
		}

		JSONArray usersJSONArray = new JSONArray();
		JSONArray assignRolesJSONArray = new JSONArray();
		String reunificationAssignRoles = "";
		try {
			// The building list is only sent inside the reunification object, so buildings given
			// without a roles map are dropped.
			if (listBuildings != null && listBuildings.size() != 0) {
				for (int i = 0; i < listBuildings.size(); i++) {
					SchoolContact building = listBuildings.get(i);
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("building_name", building.getBuildingName());
					jsonObj.put("building_id", building.getBuildingId());
					usersJSONArray.put(jsonObj);
				}
			}
			// reunification data is only sent when a roles map is given
			if (rolesMap != null) {
				// An empty roles map still sends the object, with an empty assign_roles array and
				// whatever buildings were given.
				if (rolesMap.size() != 0) {
					Iterator<Entry<String, UserInfo>> iterator = rolesMap.entrySet().iterator();
					while (iterator.hasNext()) {
						Entry<String, UserInfo> entry = iterator.next();
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("role_type", entry.getValue().getRoleType());
						jsonObj.put("role_id", entry.getValue().getRoleId());
						jsonObj.put("user_name", entry.getValue().getUserName());
						jsonObj.put("user_id", entry.getKey());
						assignRolesJSONArray.put(jsonObj);
					}
				}
				// Size and field count are added only after the whole string is built. If an
				// exception occurs first, the string stays empty and the write pass skips type 43
				// as well.
				JSONObject data = new JSONObject();
				data.put("buildings", usersJSONArray);
				data.put("assign_roles", assignRolesJSONArray);
				reunificationAssignRoles = data.toString();
				logging.Logger.log("msmith", "reunificationdata:" + reunificationAssignRoles);
				msgLen += 3 + reunificationAssignRoles.getBytes().length;
				tlen++;
			}
			logging.Logger.log("msmith", "reunificationcount:" + tlen);
		} catch (JSONException e) {
			logging.Logger.log("msmith", "reunifidata exception" + e);
		}
		
		// Java zero-fills new arrays, so any part of a fixed-width value that is not written stays
		// zero.
		byte[] sipMsg = new byte[msgLen];

		// tlv count
		byte[] count;
		count = ByteUtil.shortToByte((short) tlen);
		System.arraycopy(count, 0, sipMsg, offset, 2);
		offset += 2;


		// tlv header
		byte[] msgVersion = new byte[] { 0x01 };
		byte[] msgHeaderLen;
		msgHeaderLen = ByteUtil.shortToByte((short) 8);
		// Header version 1 with length 8, followed by the 8-byte transaction id. tran_id must hold
		// at least 8 bytes and sendClientType at least 1.
		System.arraycopy(msgVersion, 0, sipMsg, offset, 1);
		offset += 1;
		System.arraycopy(msgHeaderLen, 0, sipMsg, offset, 2);
		offset += 2;
		
		// transaction ID
		System.arraycopy(tran_id, 0, sipMsg, offset, 8);
		offset += 8;
		
		// send client type
		byte[] _type = new byte[] { 2 };
		// Type 2 is always present. Its single value byte is the first byte of sendClientType.
		byte[] _len = ByteUtil.shortToByte((short) 1);
		System.arraycopy(_type, 0, sipMsg, offset, 1);
		offset += 1;
		System.arraycopy(_len, 0, sipMsg, offset, 2);
		offset += 2;
		System.arraycopy(sendClientType, 0, sipMsg, offset, 1);
		offset += 1;

		// operateType
		if (operateType != -1) {
			_type = new byte[] { 3 };
			_len = ByteUtil.shortToByte((short) 1);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			System.arraycopy(new byte[] { operateType }, 0, sipMsg, offset, 1);
			offset += 1;
		}

		// task type
		if (taskType != -1) {
			_type = new byte[] { 4 };
			_len = ByteUtil.shortToByte((short) 1);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			System.arraycopy(new byte[] { taskType }, 0, sipMsg, offset, 1);
			offset += 1;
		}

		// group Id
		if(temp != null && !"".equals(temp)){
			_type = new byte[] { 5 };
			_len = ByteUtil.shortToByte((short) 64);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			// Group id is cut to its first 64 bytes or zero-padded up to 64.
			byte[] byteTemp = new byte[64];
			if (temp.getBytes().length <= 64) {
				System.arraycopy(temp.getBytes(), 0, byteTemp, 0, temp.getBytes().length);
			} else {
				System.arraycopy(temp.getBytes(), 0, byteTemp, 0, 64);
			}
			System.arraycopy(byteTemp, 0, sipMsg, offset, 64);
			offset += 64;
		}
		
		// task name
		if (taskName != null) {
			_type = new byte[] { 6 };
			_len = ByteUtil.shortToByte((short) 64);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			// Unlike the group id, the name is copied without a 64-byte scratch array. The offset
			// still moves a full 64 bytes, so shorter names end in zeros from the new buffer.
			byte[] taskNameByte = taskName.getBytes();
			System.arraycopy(taskNameByte, 0, sipMsg, offset, taskNameByte.length);
			offset += 64;
		}
		
		// task description
		if (desc!= null) {
			_type = new byte[] { 9 };
			_len = ByteUtil.shortToByte((short) 64);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			byte[] taskNameByte = desc.getBytes();
			System.arraycopy(taskNameByte, 0, sipMsg, offset, taskNameByte.length);
			offset += 64;
		}

		if(scaleList != null && scaleList.size() != 0){
			for (int i = 0; i < scaleList.size(); i++) {
				IndexScale scale = scaleList.get(i);
				logging.Logger.log("jdoe", "msgTypeByte="+scale.getIndex() + "operateType" + scale.getScale());
				_type = new byte[] { 10 };
				_len = ByteUtil.shortToByte((short) 2);
				byte[] msgType = new byte[]{(byte)scale.getIndex()};
				byte[] opType = new byte[]{(byte) scale.getScale()};
				
				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				System.arraycopy(msgType, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(opType, 0, sipMsg, offset, 1);
				offset += 1;
			}
		}
		
		// selections: name and description sit at value offsets 4 and 68 of a 196-byte value
		if(selectionList12 != null && selectionList12.size() != 0){
			// Types 12 through 17 share one layout. The first 4 value bytes stay zero, the name
			// starts at +4, and the description starts at +68, leaving 128 bytes before the value
			// ends at 196.
			for (int i = 0; i < selectionList12.size(); i++) {
				_type = new byte[] { 12 };
				_len = ByteUtil.shortToByte((short) 196);

				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				SelectionEntity selection = selectionList12.get(i);
				String _name = selection.getTitle();
				String _description = selection.getSubtitle();
				byte[] nameByte = _name.getBytes();
				byte[] desByte = _description.getBytes();
				System.arraycopy(nameByte, 0, sipMsg, offset + 4, nameByte.length);
				System.arraycopy(desByte, 0, sipMsg, offset + 4 + 64, desByte.length);
				offset += 196;
			}
		}

		if(selectionList13 != null && selectionList13.size() != 0){
			for (int i = 0; i < selectionList13.size(); i++) {
				_type = new byte[] { 13 };
				_len = ByteUtil.shortToByte((short) 196);

				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				SelectionEntity selection = selectionList13.get(i);
				String _name = selection.getTitle();
				String _description = selection.getSubtitle();
				byte[] nameByte = _name.getBytes();
				byte[] desByte = _description.getBytes();
				System.arraycopy(nameByte, 0, sipMsg, offset + 4, nameByte.length);
				System.arraycopy(desByte, 0, sipMsg, offset + 4 + 64, desByte.length);
				offset += 196;
			}
		}

		if(selectionList14 != null && selectionList14.size() != 0){
			for (int i = 0; i < selectionList14.size(); i++) {
				_type = new byte[] { 14 };
				_len = ByteUtil.shortToByte((short) 196);

				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				SelectionEntity selection = selectionList14.get(i);
				String _name = selection.getTitle();
				String _description = selection.getSubtitle();
				byte[] nameByte = _name.getBytes();
				byte[] desByte = _description.getBytes();
				System.arraycopy(nameByte, 0, sipMsg, offset + 4, nameByte.length);
				System.arraycopy(desByte, 0, sipMsg, offset + 4 + 64, desByte.length);
				offset += 196;
			}
		}

		if(selectionList15 != null && selectionList15.size() != 0){
			for (int i = 0; i < selectionList15.size(); i++) {
				_type = new byte[] { 15 };
				_len = ByteUtil.shortToByte((short) 196);

				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				SelectionEntity selection = selectionList15.get(i);
				String _name = selection.getTitle();
				String _description = selection.getSubtitle();
				byte[] nameByte = _name.getBytes();
				byte[] desByte = _description.getBytes();
				System.arraycopy(nameByte, 0, sipMsg, offset + 4, nameByte.length);
				System.arraycopy(desByte, 0, sipMsg, offset + 4 + 64, desByte.length);
				offset += 196;
			}
		}

		if(selectionList16 != null && selectionList16.size() != 0){
			for (int i = 0; i < selectionList16.size(); i++) {
				_type = new byte[] { 16 };
				_len = ByteUtil.shortToByte((short) 196);

				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				SelectionEntity selection = selectionList16.get(i);
				String _name = selection.getTitle();
				String _description = selection.getSubtitle();
				byte[] nameByte = _name.getBytes();
				byte[] desByte = _description.getBytes();
				System.arraycopy(nameByte, 0, sipMsg, offset + 4, nameByte.length);
				System.arraycopy(desByte, 0, sipMsg, offset + 4 + 64, desByte.length);
				offset += 196;
			}
		}

		if(selectionList17 != null && selectionList17.size() != 0){
			for (int i = 0; i < selectionList17.size(); i++) {
				_type = new byte[] { 17 };
				_len = ByteUtil.shortToByte((short) 196);

				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				SelectionEntity selection = selectionList17.get(i);
				String _name = selection.getTitle();
				String _description = selection.getSubtitle();
				byte[] nameByte = _name.getBytes();
				byte[] desByte = _description.getBytes();
				System.arraycopy(nameByte, 0, sipMsg, offset + 4, nameByte.length);
				System.arraycopy(desByte, 0, sipMsg, offset + 4 + 64, desByte.length);
				offset += 196;
			}
		}

		// Group MessageType message
		if(groupMessageType >= 0 && groupMessageType != -1) {
			_type = new byte[] { 22 };
			_len = ByteUtil.shortToByte((short) 1);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			System.arraycopy(new byte[] { groupMessageType }, 0, sipMsg, offset, 1);
			offset += 1;
		}
		// Org push type
		if(orgPushType >= 0 && orgPushType != -1) {
			_type = new byte[] { 24 };
			_len = ByteUtil.shortToByte((short) 1);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			System.arraycopy(new byte[] { orgPushType }, 0, sipMsg, offset, 1);
			offset += 1;
		}

		if(tipsList != null && tipsList.size() > 0){
			for (int i = 0; i < tipsList.size(); i++) {
				GroupInfo2 tips = tipsList.get(i);
				DebugLog.log("GroupEditReq", "changedTipType="+tips.getTipName()+ "operateType=" + tips.getOperateType()+ "tipname=" + tips.getTipName() + "url=" + tips.getUrl().trim());
				_type = new byte[] { 29 };// 0x1d
				// Length must match the 262 + 8 per user sizing used in the first pass.
				_len = ByteUtil.shortToByte((short) (262 + tips.getUsers().size() * 8));
				
				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				
				byte[] tipNameByte = new byte[64];
				byte[] _tipNameByte = tips.getTipName().getBytes();
				logging.Logger.log("jdoe", "edit tipname=" + tips.getTipName());
				// Name, keyword and url are each cut or zero-padded to their fixed width (64, 64,
				// 128). A null or empty keyword is sent as all zeros.
				if (_tipNameByte.length > 64) {
					System.arraycopy(_tipNameByte, 0, tipNameByte, 0, 64);
				} else {
					System.arraycopy(_tipNameByte, 0, tipNameByte, 0, _tipNameByte.length);
				}
				System.arraycopy(tipNameByte, 0, sipMsg, offset, 64);
				offset += 64;
				
				byte[] tipKeyWordByte = new byte[64];
				String tipKeyWordString = tips.getKeyword();
				if(tipKeyWordString!=null&&!tipKeyWordString.equals("")){
					if (tipKeyWordString.getBytes().length <= 64) {
						System.arraycopy(tipKeyWordString.getBytes(), 0, tipKeyWordByte, 0, tipKeyWordString.getBytes().length);
					} else {
						System.arraycopy(tipKeyWordString.getBytes(), 0, tipKeyWordByte, 0, 64);
					}
				}
				System.arraycopy(tipKeyWordByte, 0, sipMsg, offset, 64);
				offset += 64;
				
				byte[] strUrl = new byte[128];
				String url = tips.getUrl().trim();
				if(url!=null&&!url.equals("")){
					if (url.getBytes().length <= 128) {
						System.arraycopy(url.getBytes(), 0, strUrl, 0, url.getBytes().length);
					} else {
						System.arraycopy(url.getBytes(), 0, strUrl, 0, 128);
					}
				}
				System.arraycopy(strUrl, 0, sipMsg, offset, 128);
				offset += 128;
				
				// The 2-byte user count comes before the 8-byte user ids, followed by tip type,
				// operate type, priority type and bully type, one byte each.
				byte[] userByte = ByteUtil.shortToByte((short)tips.getUsers().size());
				System.arraycopy(userByte, 0, sipMsg, offset, userByte.length);
				
				offset += 2;
				
				for(int index = 0; index < tips.getUsers().size(); index++){
					UserInfo _user = tips.getUsers().get(index);
        			System.arraycopy(ByteUtil.longToByte(_user.getUserId()), 0, sipMsg, offset, 8);
        			offset += 8;
        		}
				System.arraycopy(new byte[] { Byte.valueOf(tips.getTipType()) }, 0, sipMsg, offset, 1);
				offset += 1;
				
				System.arraycopy(new byte[] { tips.getOperateType() }, 0, sipMsg, offset, 1);
				offset += 1;
				logging.Logger.log("jdoe", "create group getPriorityType=" + tips.getPriorityType() + " getBullyType=" + tips.getBullyType());
				System.arraycopy(new byte[] { tips.getPriorityType() }, 0, sipMsg, offset, 1);
				offset += 1;
				
				System.arraycopy(new byte[] { (byte) tips.getBullyType() }, 0, sipMsg, offset, 1);
				offset += 1;
			}
		}

		// Same condition as in the sizing pass, so every value from -1 up takes 4 bytes.
		if(gpsStateData >= -1){
			_type = new byte[] {32};
			byte[] gpsStateDataBytes = new byte[]{gpsStateData};
			_len = ByteUtil.shortToByte((short) 1);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			System.arraycopy(gpsStateDataBytes, 0, sipMsg, offset, 1);
			offset += 1;
		}
		logging.Logger.log("jdoe", "userId=" + userId + "gpsStateData=" + gpsStateData + " reunifidata=" + reunificationAssignRoles);

		// Type 43 goes out before type 37, in a fixed order that differs from the sizing order.
		// Only the totals need to agree, not the order.
		if (reunificationAssignRoles != null && !reunificationAssignRoles.equals("")) {
			System.arraycopy(new byte[]{43}, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(ByteUtil.shortToByte((short) reunificationAssignRoles.getBytes().length), 0, sipMsg, offset, 2);
			offset += 2;
			System.arraycopy(reunificationAssignRoles.getBytes(), 0, sipMsg, offset, reunificationAssignRoles.getBytes().length);
			offset += reunificationAssignRoles.getBytes().length;
		}
		logging.Logger.log("jdoe", "notice_group_edit reunificationAssignRoles");
		// The trimmed user id is what gets written, and its own byte length goes in the length
		// field.
		if (userId != null && !userId.equals("")) {
			_type = new byte[]{37};
			byte[] userIdByte = userId.trim().getBytes();
			byte[] h = ByteUtil.shortToByte((short) userIdByte.length);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(h, 0, sipMsg, offset, 2);
			offset += 2;
			logging.Logger.log("jdoe", "create group userId="+userId);
			
			System.arraycopy(userIdByte, 0, sipMsg, offset, userIdByte.length);
			offset += userIdByte.length;
		}

			// guard message status
			if (checkInState != -1) {
				logging.Logger.log("jdoe", "notice_group_edit_req checkInState=" + checkInState);
				_type = new byte[] { 40 };
				byte[] _value = new byte[] { checkInState };
				_len = ByteUtil.shortToByte((short) 1);

				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				System.arraycopy(_value, 0, sipMsg, offset, 1);
				offset += 1;
		}

		if (alertList != null && alertList.size() != 0) {
			logging.Logger.log("jdoe", "notice_group_edit_req alertJsonString=" + alertJsonString);
			_type = new byte[] { 41 };
			byte[] value = alertJsonString.getBytes();
			_len = ByteUtil.shortToByte((short) value.length);
			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			System.arraycopy(value, 0, sipMsg, offset, value.length);
			offset+=value.length;
		}

			if (guardGroupTipTutorialFlag != null) {
				logging.Logger.log("jdoe", "notice_group_edit_req checkInState=" + checkInState);
				_type = new byte[] {42};
				byte[] flagTrue = new byte[]{0};
				// The Boolean is sent as one byte: 1 for true, 0 for false.
				if(guardGroupTipTutorialFlag){
					flagTrue = new byte[]{1};
				}
				_len = ByteUtil.shortToByte((short) 1);

				System.arraycopy(_type, 0, sipMsg, offset, 1);
				offset += 1;
				System.arraycopy(_len, 0, sipMsg, offset, 2);
				offset += 2;
				System.arraycopy(flagTrue, 0, sipMsg, offset, flagTrue.length);
				offset += flagTrue.length;
		}

		if (mStatus != -1) {
			// Muster state
			logging.Logger.log("jdoe", "notice_group_edit_req musterState=" + mStatus);
			_type = new byte[] { 44 };
			byte[] _value = new byte[] { mStatus };
			_len = ByteUtil.shortToByte((short) 1);

			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			System.arraycopy(_value, 0, sipMsg, offset, 1);
			offset += 1;
		}

		if (mSendOption != -1) {
			// Send message option
			logging.Logger.log("jdoe", "notice_group_edit_req memberMessageVisibilityType=" + mSendOption);
			_type = new byte[] { 45 };
			byte[] _value = new byte[] { mSendOption };
			_len = ByteUtil.shortToByte((short) 1);

			System.arraycopy(_type, 0, sipMsg, offset, 1);
			offset += 1;
			System.arraycopy(_len, 0, sipMsg, offset, 2);
			offset += 2;
			System.arraycopy(_value, 0, sipMsg, offset, 1);
			offset += 1;
		}

		logging.Logger.log("jdoe", "group_edit_req");
		// The request goes out under code 3021 with the total computed in the first pass as its
		// length.
		return JniRequestSender.msgProxy.proxy_Request_send((short) 3021, (short) msgLen, sipMsg);
	}

	/**
	 * Builds and sends notice-group requests through the native message proxy. Most methods return 0
	 * without sending while Constants.isOffline is set, so a 0 result can also mean nothing went out.
	 */

    /**
     * Set by requestGroupList just before its send.
     */
    public static long lastRequestTime = 0L;

    public static Map<String, String> cache=new HashMap<>();
    /**
     * Keys have the form groupId_alertId; requestAlertAttachFiles skips any key listed here.
     */
    public static List<String> pendingIds=new ArrayList<>();
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * The request carries no body; only the command code is sent.
     */
    public static int requestNoticeSync() {
        if (Constants.isOffline)
            return 0;

        int ret=0;
        ret = JniRequestSender.msgProxy.proxy_Request_send((short) 3077, 0, null);
        return ret;
    }

    public static int requestOptionalTlv(byte[] groupId, byte[] intValue) {
        if (Constants.isOffline)
            return 0;

        // number of TLV entries that follow, one per non-null argument
        int count = groupId != null ? 1 : 0;
        if (intValue != null)
            count++;

        // Body layout is a 2-byte entry count, then per entry a 1-byte tag, a 2-byte length and
        // the value. With both arguments the body is 2 + 11 + 7 = 20 bytes; with neither it is
        // just a count of zero.
        IoBuffer buffer = IoBuffer.allocate(10);
        buffer.setAutoExpand(true);
        buffer.put(ByteUtil.shortToByte((short) count));
        // The declared lengths assume groupId is 8 bytes and intValue 4, but whatever array is
        // passed is written in full.
        if (groupId != null) {
            buffer.put((byte) 1);
            buffer.put(ByteUtil.shortToByte((short) 8));
            buffer.put(groupId);
        }
        if (intValue != null) {
            buffer.put((byte) 2);
            buffer.put(ByteUtil.shortToByte((short) 4));
            buffer.put(intValue);
        }
        // An auto-expanding buffer's backing array can be longer than what was written, so only
        // position() bytes are copied out.
        int len = buffer.position();
        byte[] data = new byte[len];
        System.arraycopy(buffer.array(), 0, data, 0, len);
        return JniRequestSender.msgProxy.proxy_Request_send((short) 3033, (short) len, data);
    }

    public static int sendUserRoleChanges(byte[] groupId, List<UserInfo> users) {
        if (Constants.isOffline)
            return 0;

        // each user entry: user id (4 bytes), op (1 byte), role (1 byte)
        int totalLength = users.size() * 6 + 18;
        byte[] data = new byte[totalLength];

        byte[] count = ByteUtil.shortToByte((short) 2);
        byte[] type1 = {1};
        byte[] len1 = ByteUtil.shortToByte((short) 8);
        System.arraycopy(count, 0, data, 0, 2);
        System.arraycopy(type1, 0, data, 2, 1);
        System.arraycopy(len1, 0, data, 3, 2);
        // groupId must hold at least 8 bytes; only the first 8 are copied.
        System.arraycopy(groupId, 0, data, 5, 8);

        byte[] type2 = {2};
        // The second entry's length covers the 2-byte user count plus 6 bytes per user, e.g. 20
        // for 3 users. The short cast wraps from 5461 users on, where the length reaches 32768.
        byte[] len2 = ByteUtil.shortToByte((short) (users.size() * 6 + 2));
        byte[] num = ByteUtil.shortToByte((short) users.size());
        System.arraycopy(type2, 0, data, 13, 1);
        System.arraycopy(len2, 0, data, 14, 2);
        System.arraycopy(num, 0, data, 16, 2);

        for (int i = 0; i < users.size(); i++) {
            UserInfo user = users.get(i);
            Logger.log("noticeDev",
                    "changed user=" + user.getUserId() + "role=" + (int) user.getRole() + "userEntity.getop=" + (int) user.getOp());
            // Only the low 32 bits of the user id fit in the 4-byte slot.
            byte[] userId = ByteUtil.int2byte((int) users.get(i).getUserId());
            byte[] op = {users.get(i).getOp()};
            byte[] role = {users.get(i).getRole()};
            // Entries start at byte 18 and are 6 bytes each: id at +0, op at +4, role at +5.
            int offset = i * 6;
            System.arraycopy(userId, 0, data, offset + 18, 4);
            System.arraycopy(op, 0, data, offset + 22, 1);
            System.arraycopy(role, 0, data, offset + 23, 1);
        }
        return JniRequestSender.msgProxy.proxy_Request_send((short) 3081, totalLength, data);
    }

    public static void requestGroupList() {
        if (Constants.isOffline)
            return;

        // Six bytes: a count of one entry, then tag 1, length 1 and the single value byte 1.
        int tlv_len = 2 + 1 + 2 + 1;
        byte[] data = new byte[tlv_len];

        byte[] type = ByteUtil.shortToByte((short) 1);
        byte[] fg = new byte[1];
        fg[0] = 1;
        byte[] len = ByteUtil.shortToByte((short) 1);
        byte[] action = new byte[1];
        action[0] = 1;

        //set_request_body
        System.arraycopy(type, 0, data, 0, 2);
        System.arraycopy(fg, 0, data, 2, 1);
        System.arraycopy(len, 0, data, 2 + 1, 2);
        System.arraycopy(action,0, data, 5, 1);

        Logger.log("syncDev", "notice_group_list_req_1");

        // Stamped before the send, so it records when the request was attempted even if the send
        // fails.
        lastRequestTime = System.currentTimeMillis();
        int ret = JniRequestSender.msgProxy.proxy_Request_send((short) 3025, (short) tlv_len, data);

        // The send's return value becomes a key with an empty value; a repeated return value
        // overwrites the same key.
        cache.put(ret+"","");
        Logger.log("syncDev", "notice_group_list_req_2");

    }

    public static int requestGroupInfo(byte[] groupID) {
        if (Constants.isOffline)
            return 0;

        // Adds up to 20 bytes: count (2), tag (1), length (2), group id (8), tag (1), length (2),
        // version (4).
        int tlv_len = 2 + 2 + 8  + 2 + 2 + 4;
        byte[] data = new byte[tlv_len];

        // The leading short is the entry count, two here, not a tag.
        byte[] type2 = ByteUtil.shortToByte((short)2);
        byte[] fg = new byte[1];
        fg[0] = 1;
        byte[] len = ByteUtil.shortToByte((short) 8);

        //set_request_body
        System.arraycopy(type2, 0, data, 0, 2);
        System.arraycopy(fg, 0, data, 2, 1);
        System.arraycopy(len, 0, data, 3, 2);
        System.arraycopy(groupID, 0, data, 5, 8);

        byte[] type3 = new byte[1];
        type3[0] = 2;
        byte[] len3 = ByteUtil.shortToByte((short) 4);
        byte[] version = ByteUtil.int2byte(Constants.versionCode);

        //set_request_body
        System.arraycopy(type3, 0, data, 13, 1);
        System.arraycopy(len3, 0, data, 14, 2);
        System.arraycopy(version, 0, data, 16, 4);

        Logger.log("noticeDev", "NOTICE_GROUP_INFO_GET_REQ");
        int result = JniRequestSender.msgProxy.proxy_Request_send((short) 3027, (short) tlv_len, data);
        return result;
    }

    public static int requestGroupMessages(long groupId, int groupType, long lastGroupMsgId) {
        if (Constants.isOffline)
            return 0;

        int result;

        JSONObject jsonObject;
        String jsonData="";
        try {
            String uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
            jsonObject = new JSONObject();
            jsonObject.put("group_id", groupId);
            jsonObject.put("device_uuid", uuid);

            jsonObject.put("read_start_position_notice_id", lastGroupMsgId);

            jsonData = jsonObject.toString();
            Logger.log("noticeDev", "NOTICE_GROUP_MESSAGE_GET_REQ jsonData=" + jsonData);
        } catch (Exception e) {
        }

        // If building the JSON fails, jsonData stays empty and a zero-length request is still
        // sent. getBytes uses the platform default charset, and the short cast wraps bodies longer
        // than 32767 bytes.
        byte[] data = jsonData.getBytes();
        result = JniRequestSender.msgProxy.proxy_Request_send((short) 5075, (short) data.length, data);

        return result;
    }

    public static int requestOrganizationMessages(long groupId, int groupType,long lastGroupMsgId,int ownPriority){
        if (Constants.isOffline)
            return 0;

        int result=0;
        JSONObject jsonObject;
        String jsonData="";

        try {
            String uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
            try {
                jsonObject = new JSONObject();

                jsonObject.put("group_id", groupId);
                // ownPriority is sent under the read_count key.
                jsonObject.put("read_count", ownPriority);
                jsonObject.put("device_uuid", uuid);
                jsonObject.put("notice_group_type",groupType);
                jsonObject.put("read_start_position_notice_id", lastGroupMsgId);

                jsonData = jsonObject.toString();
                Logger.log("noticeDev", "organization_notice_group_message_get_req jsonData=" + jsonData);
            } catch (Exception e) {
            }

            byte[] data = jsonData.getBytes();

            // This path uses its own native call, which takes an int length. Any exception from it
            // leaves the result at 0.
            result = JniRequestSender.msgProxy.organization_notice_group_message_get_req(data.length,data);
        }catch (Exception e){

        }

        return result;
    }

    public static int requestAlertDetail(long groupId, long alertId) {

        if (Constants.isOffline)
            return 0;

        int result = 0;

        JSONObject jsonObject = new JSONObject();

        {
            try {
                jsonObject.put("group_id", groupId);
                jsonObject.put("alert_id", alertId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String jsonData = jsonObject.toString();
            byte[] data = jsonData.getBytes();
            result = JniRequestSender.msgProxy.proxy_Request_send(
                    (short) 5219, (short) data.length, data);
        }

        return result;
    }

    public static void sendRawCommand(short command, byte[] dataBuf) {
        if (Constants.isOffline)
            return;

        // Ten fixed bytes precede the payload, so a 4-byte dataBuf gives a 14-byte body. dataBuf
        // must not be null.
        byte[] data = new byte[2 + 1 + 2 + 2 + 1 + 2 + dataBuf.length];

        byte[] type2 = ByteUtil.shortToByte((short)2);
        byte[] fg = new byte[1];
        fg[0] = 1;
        byte[] len = ByteUtil.shortToByte((short) 8);

        //set_request_body
        System.arraycopy(type2, 0,  data, 0, 2);
        System.arraycopy(fg, 0,  data, 2, 1);
        System.arraycopy(len, 0, data, 3, 2);
        // The command code takes the two bytes after the first entry's length field, at offset 5.
        System.arraycopy(ByteUtil.shortToByte(command), 0, data, 5, 2);

        byte[] type3 = new byte[1];
        type3[0] = 2;
        byte[] len3 = ByteUtil.shortToByte((short) dataBuf.length);

        //set_request_body
        System.arraycopy(type3, 0, data,  7, 1);
        System.arraycopy(len3, 0, data, 8, 2);

        // The payload starts at offset 10, right after the second entry's length.
        System.arraycopy(dataBuf, 0, data, 10, dataBuf.length);

        JniRequestSender.msgProxy.proxy_Request_send((short) 3045, (short) data.length, data);
    }

    public static int setTaskReadState(long groupId, long taskId, long state, boolean bAddDB) {
        int result = 0;
        try {
            // The local record is written before the offline check, so a change made offline is
            // still stored. Status 10 marks a task read state; deadline, updateTime and createTime
            // carry the group id, task id and state.
            if (bAddDB || Constants.isOffline) {
                TimeRecord timeRecord = new TimeRecord();
                timeRecord.setDeadline(groupId);
                timeRecord.setUpdateTime(taskId);
                timeRecord.setStatus(10);
                timeRecord.setCreateTime(state);

                MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
                multiDeviceMsgDao.insert(timeRecord);
            }
        } catch (Exception e) {

        }

        if (Constants.isOffline) {
            return 0;
        }
        String jsonData = "";
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("group_id", groupId);
            jsonObject.put("taskm_id", taskId);
            jsonObject.put("taskm_state", state);

            JSONArray jsonArray = new JSONArray();
            // The body holds a one-element taskm array, so each call reports a single task.
            jsonArray.put(jsonObject);

            JSONObject jsonObject_data = new JSONObject();
            jsonObject_data.put("taskm", jsonArray);

            jsonData = jsonObject_data.toString();
        } catch (Exception e) {
        }
        byte[] data = jsonData.getBytes();

        Logger.log("noticeDev", "notice_group_taskm_readed_state_set_req=" + jsonData);

        result = JniRequestSender.msgProxy.proxy_Request_send((short) 5143, (short) data.length, data);

        return result;
    }

    public static int requestTipProcessInfo(byte[] groupID, byte[] alertNoticeID) {
        if (Constants.isOffline)
            return 0;

        Logger.log("noticeDev", "TIP_PROCESS_INFO_REQ");

        int tlv_len = 2 + 1 + 2 + 8 + 1 + 2 + 8;
        byte[] data = new byte[tlv_len];

        byte[] type = ByteUtil.shortToByte((short)2);
        byte[] fg = new byte[1];
        fg[0] = 1;
        byte[] len = ByteUtil.shortToByte((short) 8);

        byte[] type2 = new byte[1];
        type2[0] = 2;
        byte[] len2 = ByteUtil.shortToByte((short) 8);

        //set_request_body
        System.arraycopy(type, 0, data, 0, 2);
        System.arraycopy(fg, 0, data, 2, 1);
        System.arraycopy(len, 0, data, 3, 2);
        System.arraycopy(groupID, 0, data, 5, 8);

        System.arraycopy(type2, 0, data, 13, 1);
        System.arraycopy(len2, 0, data, 14, 2);
        System.arraycopy(alertNoticeID, 0, data, 16, 8);

        Logger.log("noticeDev", "notice_group_emergency_status_req");
        int result = JniRequestSender.msgProxy.proxy_Request_send((short) 3067, (short) data.length, data);

        return result;
    }

    public static int requestEmergencyStatus(byte[] groupId) {
        if (Constants.isOffline)
            return 0;

        // 13 bytes: count (2), tag (1), length (2), group id (8).
        int tlv_len = 2 + 2 + 1 + 8;
        byte[] data = new byte[tlv_len];

        byte[] type = ByteUtil.shortToByte((short)1);
        byte[] fg = new byte[1];
        fg[0] = 1;
        byte[] len = ByteUtil.shortToByte((short) 8);

        //set_request_body
        System.arraycopy(type, 0, data, 0, 2);
        System.arraycopy(fg, 0, data, 2, 1);
        System.arraycopy(len, 0, data, 3, 2);
        System.arraycopy(groupId, 0, data, 5, 8);

        DebugLog.log("noticeDev", "notice_group_emergency_status_req");
        int result = JniRequestSender.msgProxy.proxy_Request_send((short) 3089, (short) data.length, data);

        return result;
    }

    public static int requestAlertAttachFiles(long groupId, long alertId) {

        if (Constants.isOffline)
            return 0;

        int result = 0;
        String key=groupId+"_"+alertId;
        // A key such as 12_34 found in pendingIds suppresses the request and returns 0. This
        // method reads the list but never adds to it.
        if(pendingIds.contains(key)){
            return result;
        }
        JSONObject jsonObject = new JSONObject();

        {
            try {
                jsonObject.put("group_id", groupId);
                jsonObject.put("alert_id", alertId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String jsonData = jsonObject.toString();

            byte[] data = jsonData.getBytes();
            Logger.log("cg", "alert_attach_files_get_req jsonStr=" + jsonData);
            result = JniRequestSender.msgProxy.proxy_Request_send(
                    (short) 5227, (short) data.length, data);
        }


        return result;
    }

    public static int requestUserIdValidation(List<UserInfo> users) {
        if (Constants.isOffline)
            return 0;

        Logger.log("syncDev","USER_ID_VALIDATION_QUERY_REQ");
        int userNums=users==null?0:users.size();
        // 10 fixed bytes plus 8 per user id. 3 users give 34 bytes; null or empty users give 10
        // bytes with a count of zero.
        int totalLength=2 + 1 + 2 + 2 + 1 + 2 + userNums*8;
        byte[] data=new byte[totalLength];
        // Two entries: tag 2 carries the 2-byte user count, tag 3 carries the packed 8-byte ids.
        byte[] tlv1 = ByteUtil.shortToByte((short) 2);
        byte[] type1={2};
        byte[] len1 = ByteUtil.shortToByte((short) 2);
        byte[] num = ByteUtil.shortToByte((short) userNums);
        System.arraycopy(tlv1, 0, data, 0, 2);
        System.arraycopy(type1, 0, data, 2, 1);
        System.arraycopy(len1, 0, data, 3, 2);
        System.arraycopy(num, 0, data, 5, 2);

        byte[] type2={3};
        byte[] len2 = ByteUtil.shortToByte((short) (userNums*8) );
        System.arraycopy(type2, 0, data, 7, 1);
        System.arraycopy(len2, 0, data, 8, 2);
        if(users!=null) {
            for (int i = 0; i < users.size(); i++) {
                byte[] userId = ByteUtil.longToByte(users.get(i).getUserId());
                // Ids are written back to back from offset 10 in list order.
                System.arraycopy(userId, 0, data, 10 + i * 8, userId.length);
            }
        }

        return JniRequestSender.msgProxy.proxy_Request_send((short) 3071, (short) totalLength, data);
    }

    public static int requestGroupDetail(long groupId) {


        if (Constants.isOffline)
            return 0;

        int result = 0;

        JSONObject jsonObject = new JSONObject();

        {
            try {
                jsonObject.put("group_id", groupId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String jsonData = jsonObject.toString();
            byte[] data = jsonData.getBytes();
            try {
                result = JniRequestSender.msgProxy.proxy_Request_send((short) 5129, (short) data.length, data);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static int requestUnreadCount() {
        if (Constants.isOffline)
            return 0;

        Logger.log("noticeDev", "NOTICE_GROUP_GET_UNREAD_COUNT_REQ");
        int ret = JniRequestSender.msgProxy.proxy_Request_send((short) 5053, 0, null);
        return ret;
    }

    public static int requestUnreadOngoingTasks(String jsonStr) {
        if (Constants.isOffline)
            return 0;

        // The UI handler gets the raw string (what 109) before parsing, so it is notified even if
        // the JSON turns out invalid.
        if (MainActivity.ic != null) {
            Message message = new Message();
            message.what = 109;
            message.getData().putString("groupsJson", jsonStr);
            MainActivity.ic.sendMessage(message);
        }

        int result = 0;
        JSONArray groups = null;
        long group_id;
        try {
            JSONObject jo = new JSONObject(jsonStr);
            groups = jo.getJSONArray("group_ids");
            // One request goes out per group id. The result is the last send's value, or 0 when
            // group_ids is empty. A parse error stops the loop, and requests already sent stay
            // sent.
            for (int i = 0; i < groups.length(); i++) {
                group_id = groups.getLong(i);

                JSONObject object = new JSONObject();
                object.put("group_id", group_id);

                String jsonData = object.toString();
                byte[] data = jsonData.getBytes();
                DebugLog.log("noticeDev", "notice_group_taskm_unread_ongoing_req=" + jsonData);
                result = JniRequestSender.msgProxy.proxy_Request_send((short) 5147, (short) data.length, data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    public static int setGroupReadCount(long groupId, int unread, int startPosition) {
        if (Constants.isOffline)
            return 0;

        int result = 0;
        String jsonData;

        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("group_id", groupId);
            jsonObject.put("read_count", unread);
            jsonObject.put("read_start_index", startPosition);

            jsonData = jsonObject.toString();
            byte[] data = jsonData.getBytes();
            result = JniRequestSender.msgProxy.proxy_Request_send((short) 5125, (short) data.length, data);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int requestChatGroupTemplate(long groupId) {
        if (Constants.isOffline)
            return 0;

        JSONObject object = new JSONObject();
        try {
            object.put("group_id", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonData = object.toString();
        byte[] jsonBytes = jsonData.getBytes();

        Logger.log("noticeDev", "TEMPLATE_CHAT_GROUP_EDN_REQ =" + jsonData);

        return JniRequestSender.msgProxy.proxy_Request_send(
                (short) 5197, (short) jsonBytes.length, jsonBytes);
    }

    public static int setAssessmentReadState(long groupId, long assessmentId, int unreadCount, boolean bAddDB) {


        if (Constants.isOffline)
            return 0;

        // The offline return above runs first, so this record is written only when bAddDB is set
        // while online. Status 11 marks an assessment entry.
        if (bAddDB || Constants.isOffline) {
            try {
                TimeRecord timeRecord = new TimeRecord();
                timeRecord.setDeadline(groupId);
                timeRecord.setUpdateTime(assessmentId);
                timeRecord.setStatus(11);
                timeRecord.setCreateTime(unreadCount);

                MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
                multiDeviceMsgDao.insert(timeRecord);
            } catch (Exception e) {

            }
        }

        int result = 0;
        String jsonData = "";
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("group_id", groupId);
            jsonObject.put("assessment_id", assessmentId);
            jsonObject.put("assessment_state", unreadCount);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);

            JSONObject jsonObject_data = new JSONObject();
            jsonObject_data.put("assessment", jsonArray);

            jsonData = jsonObject_data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] data = jsonData.getBytes();

        Logger.log("noticeDev", "notice_group_tassessment_readed_state_set_req=" + jsonData);

        result = JniRequestSender.msgProxy.proxy_Request_send((short) 5157, (short) data.length, data);

        return result;
    }

    public static int sendMergedBuffers(
            List<byte[]> assessment,
            List<byte[]> task,
            List<byte[]> muster) {
        // This sender has no offline check. Each array is appended as-is, so every element must
        // already be a complete encoded entry. The 2-byte count is the total across all three
        // lists, with null lists counting as zero.
        IoBuffer mergedBuf = IoBuffer.allocate(10);
        mergedBuf.setAutoExpand(true);
        int num = 0;
        if (assessment != null)
            num += assessment.size();
        if (task != null)
            num += task.size();
        if (muster != null)
            num += muster.size();
        mergedBuf.put(ByteUtil.shortToByte((short) num));

        if (assessment != null) {
            for (int i = 0; i < assessment.size(); i++) {
                mergedBuf.put(assessment.get(i));
            }
        }

        if (task != null) {
            for (int i = 0; i < task.size(); i++) {
                mergedBuf.put(task.get(i));
            }
        }

        if (muster != null) {
            for (int i = 0; i < muster.size(); i++) {
                mergedBuf.put(muster.get(i));
            }
        }

        byte[] array = mergedBuf.array();
        int len = mergedBuf.position();
        byte[] data = new byte[len];
        System.arraycopy(array, 0, data, 0, len);

        Logger.log("syncDev", "JniConfig.jniUtil.proxy_Request_send_1");
        int ret = JniRequestSender.msgProxy.proxy_Request_send((short) 3031, (short) data.length, data);

        Logger.log("syncDev", "JniConfig.jniUtil.proxy_Request_send_2");
        return ret;
    }

    public static int setMusterReadState(long groupId, long musterId, long musterState, boolean bAddDB) {
        // Status 12 marks a muster read state. As with tasks, the record is stored even when
        // offline.
        if (bAddDB || Constants.isOffline) {
            try {
                TimeRecord timeRecord = new TimeRecord();
                timeRecord.setDeadline(groupId);
                timeRecord.setUpdateTime(musterId);
                timeRecord.setStatus(12);
                timeRecord.setCreateTime(musterState);

                MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
                multiDeviceMsgDao.insert(timeRecord);
            } catch (Exception e) {

            }
        }

        if (Constants.isOffline)
            return 0;

        int result = 0;
        String jsonData = "";
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("group_id", groupId);
            jsonObject.put("muster_id", musterId);
            jsonObject.put("muster_state", musterState);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);

            JSONObject jsonObject_data = new JSONObject();
            jsonObject_data.put("muster_ids", jsonArray);

            jsonData = jsonObject_data.toString();
        } catch (Exception e) {

        }
        byte[] data = jsonData.getBytes();

        Logger.log("noticeDev", "NOTICE_GROUP_MUSTER_READED_STATE_SET_REQ=" + jsonData);

        result = JniRequestSender.msgProxy.proxy_Request_send(
                (short) 5243,
                (short) data.length,
                data);

        return result;

    }

    public static int deleteGroupNotices(long groupId, List<Long> messageIds, boolean bAddDB) {
        try {
            // Stored locally when asked or when offline. Any failure here is ignored so the
            // request below still goes out.
            if (bAddDB || Constants.isOffline) {
                new DeleteNoticeDao().insertNotices(1, groupId, messageIds, 0);
            }
        } catch (Exception e) {

        }

        if (Constants.isOffline)
            return 0;

        int result = 0;
        String jsonData = "";
        try {
            String uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("group_id", groupId);
            jsonObject.put("device_uuid", uuid);

            JSONArray noticeIDs = new JSONArray();
            for (int i = 0; i < messageIds.size(); i++) {
                noticeIDs.put(messageIds.get(i).longValue());
            }
            jsonObject.put("delete_notice_ids", noticeIDs);

            jsonData = jsonObject.toString();
        } catch (Exception e) {

        }

        Logger.log("noticeDev", "NOTICE_GROUP_MESSAGE_DELETE_REQ jsonData=" + jsonData);
        byte[] data = jsonData.getBytes();

        result = JniRequestSender.msgProxy.proxy_Request_send(
                (short) 5081,
                (short) data.length,
                data);

        return result;
    }

    public static int requestSmsEmailReceivers(long alertId, int alertType) {
        if (Constants.isOffline)
            return 0;

        int result = 0;

        try {
            JSONObject jsonObject = new JSONObject();
            // The alertId argument is sent under the group_id key.
            jsonObject.put("group_id", alertId);
            jsonObject.put("type", alertType);

            Logger.log("noticeDev", "SMS_OR_EMAIL__RECEIVERS_INFO_REQ=" + jsonObject.toString());

            byte[] data = jsonObject.toString().getBytes();
            result = JniRequestSender.msgProxy.proxy_Request_send(
                    (short) 5111,
                    (short) data.length,
                    data);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    private static final String BADGE_TAG = "BadgeUtil";

    public static int sendRawMessage(String message) {
        // Offline mode sends nothing and returns 0, so callers cannot tell it apart from a
        // response code of 0.
        if (Constants.isOffline) {
            return 0;
        }
        byte[] requestData = message.getBytes();
        // The length is cast to short, so the payload must stay under 32768 bytes. getBytes uses
        // the platform default charset.
        return JniRequestSender.msgProxy.proxy_Request_send((short) 4053, (short) requestData.length, requestData);
    }

    public static int requestOrganizationNoticeDetails(
            long parseLong,
            int noticeGroupType,
            List<Long> groupNoticeIdList
    ) {
        if (Constants.isOffline) {
            return 0;
        }
        try {
            // If building the JSON fails, for example on a null list, jsonData stays empty and a
            // zero-length request is still sent.
            String jsonData = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("group_id", parseLong);
                jsonObject.put("notice_group_type", noticeGroupType);
                JSONArray detailsArray = new JSONArray();
                for (int i = 0; i < groupNoticeIdList.size(); i++) {
                    detailsArray.put(groupNoticeIdList.get(i));
                }
                jsonObject.put("notice_ids", detailsArray);
                jsonData = jsonObject.toString();
                DebugLog.log("devlog", "organization_notices_message_details_get_req jsonData=" + jsonData);
            } catch (Exception e) {
            }
            byte[] requestData = jsonData.getBytes();
            int response_code =
                    JniRequestSender.msgProxy.organization_notices_message_details_get_req(
                            requestData.length,
                            requestData
                    );
            return response_code;
        } catch (Exception e) {
        }
        // Reached when the request call throws. The error is dropped and 0 is returned.
        return 0;
    }

    public static int reportNoticeRead(long noticeId, long updateTime, boolean sentLocalMsg) {

        // 消息离线处理，sentLocalMsg表示可以强制发送
        // 判断是否处于离线状态，或者允许本地消息发送
        try {
            // The local record is written before the offline check, so a read made offline is kept
            // even though nothing is sent. sentLocalMsg forces the write while online too.
            if (sentLocalMsg || Constants.isOffline) {
                // 创建多设备消息记录对象
                TimeRecord timeRecord = new TimeRecord();
                timeRecord.setDeadline(noticeId);
                timeRecord.setUpdateTime(updateTime);
                timeRecord.setStatus(1);
                // Deleting first keeps one record per notice for type 1 and state 0.
                MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
                // 删除已存在的多设备消息记录
                multiDeviceMsgDao.deleteByTypeGroupState(1, noticeId, 0);
                // 保存新的多设备消息记录
                multiDeviceMsgDao.insert(timeRecord);
            }
        } catch (Exception e) {
        }
        if (Constants.isOffline) {
            return 0;
        }
        String jsonData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", noticeId);
            jsonObject.put("readed_notice_id", updateTime);
            JSONArray detailsArray = new JSONArray();
            // The single read entry is wrapped in a one-element "notices" array.
            detailsArray.put(jsonObject);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("notices", detailsArray);
            jsonData = jsonObject2.toString();
        } catch (Exception e) {
        }
        Logger.log("devlog", "NOTICE_GROUP_NOTICE_READED_STATE_SET_REQ=" + jsonData);
        byte[] requestData = jsonData.getBytes();
        int response_code =
                JniRequestSender.msgProxy.proxy_Request_send(
                        (short) 5071,
                        (short) requestData.length,
                        requestData
                );
        return response_code;
    }
    public static int reportCheckIn(long noticeId, long[] checkInIdList) {
        if (Constants.isOffline) {
            return 0;
        }
        JSONObject jsonObject = new JSONObject();

        try {
            // An empty checkInIdList leaves out the "checkin_ids" key. A null one throws, since
            // only JSONException is caught.
            jsonObject.put("group_id", noticeId);
            // 处理签到ID列表
            if (checkInIdList.length > 0) {
                JSONArray detailsArray = new JSONArray();
                for (int i = 0; i < checkInIdList.length; i++) {
                    detailsArray.put(checkInIdList[i]);
                }
                jsonObject.put("checkin_ids", detailsArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String checkInReportStatusInfo = jsonObject.toString();

        byte[] jsonBytes = checkInReportStatusInfo.getBytes();// 将 JSON 字符串转换为字节数组
        Logger.log("devlog", "checkInReportStatusReq =" + checkInReportStatusInfo);
        // 调用 JNI 方法发送请求
        int responseCode =
                JniRequestSender.msgProxy.proxy_Request_send((short) 5209, jsonBytes.length, jsonBytes);
        return responseCode;
    }
	
	public static int sendPanicReadedState(String gId,long panic_id,long panic_state
			,boolean insertdb){
		// An unparsable gId leaves the group id at 0. That 0 is then both saved and sent.
		long g_id=0;
		try {
			g_id =Long.parseLong(gId);
		} catch (Exception e) {
		}
		try {
			// Offline, the state is always stored locally, even when insertdb is false. Storage
			// errors are ignored.
			if(insertdb||Constants.isOffline){
				TimeRecord pnr=new TimeRecord();
				pnr.setDeadline(g_id);
				pnr.setUpdateTime(panic_id);
				pnr.setStatus(3);
				pnr.setCreateTime(panic_state);
				MultiDeviceMsgDao pnrdb =new MultiDeviceMsgDao();
				pnrdb.insert(pnr);				
			}
			
		} catch (Exception e) {
		}
		
		// Offline nothing is sent, and 0 is returned.
		if(Constants.isOffline){
			return 0;
		}
		// If building the JSON fails, json stays empty and a zero-length request is sent. The
		// normal payload is {"panics":[{"group_id":..,"panic_id":..,"panic_state":..}]}.
		String json ="";
		try {
			JSONObject obj=new JSONObject();
			obj.put("group_id", g_id);
			obj.put("panic_id", panic_id);
			obj.put("panic_state",panic_state);
			
			JSONArray arry = new JSONArray();
			arry.put(obj);
			
			JSONObject obj2=new JSONObject();
			obj2.put("panics", arry);
			json =obj2.toString();
		} catch (Exception e) {
		}
		// getBytes() uses the platform default charset.
		byte[] bytes =json.getBytes();
		
		Logger.log("jdoe","notice_group_panic_readed_state_set_req="+json);
		return JniRequestSender.msgProxy.proxy_Request_send((short)5059,(short)bytes.length, bytes);
	}	

	public static MessageEntity parseMessage(short length,byte[] value){

		byte message[] =value;
		// Returns null when length is not positive or the buffer cannot hold the 2-byte item
		// count. Beyond that check, length is not used; bounds come from value.length.
		if(length>0&&message!=null&&message.length>=2){
			MessageEntity entity =new MessageEntity();

			byte reserveByte[] =new byte[2];
			System.arraycopy(message, 0,reserveByte,0,2);
			// Item count from the first 2 bytes. Items are read from offset 2.
			int itemCount =ByteUtil.bytesToShort(reserveByte,0);
			int position=2;
			byte stateCode =0;
			String registName="";
			long noticeId =0;
			long groupId =0;
			boolean hasTipInfo =false;
			boolean setContactName = false;
			// tip fields are shared by all tip tags; a failed parse keeps the earlier values
			String tipType = "";
			String tipSenderName = "";
			int logTime = 0;
			long tipIdBytes = 0;

			// each item: tag (1 byte), length (2 bytes), value
			for(int i = 0; i < itemCount; i++)
			{
				// A truncated or malformed buffer ends the loop early and returns a partly filled
				// entity instead of throwing. Items past the first bad one are lost.
				if(message.length - position < 3){
					break;
				}
				byte data_tag[] = new byte[1];
				System.arraycopy(message, position, data_tag, 0, 1);
				position += 1;
				byte TagNumber = data_tag[0];
				byte data_length[] = new byte[2];
				System.arraycopy(message, position, data_length, 0, 2);
				position += 2;
				int dataLength = ByteUtil.bytesToShort(data_length, 0);
				// A negative or oversized length would make the copy below throw, so parsing stops
				// here instead.
				if(dataLength < 0 || dataLength > message.length - position){
					break;
				}
				byte data_value[] = new byte[dataLength];
				System.arraycopy(message, position, data_value, 0, dataLength);
				position += dataLength;
				// Zero-length items are consumed but never applied, so every case below has at
				// least one byte in data_value.
				if(dataLength > 0){

					switch(TagNumber){
					case 1: // group id
						groupId =ByteUtil.bytesToLong(data_value,0);
						Logger.log("jdoe","revMessage groupId="+groupId);
						entity.setGroupId(groupId);
						break;
					case 2:
						entity.setDirection(data_value[0]);
						break;
					case 3: // message content
						String content =ByteUtil.getStringFromByteArray(data_value, 0, dataLength) ;
						entity.setContent(content);
						Logger.log("parseRevMessage","revMessage content:"+content);
						break;
					case 4: // message extra content
						String extra_content=ByteUtil.getStringFromByteArray(data_value, 0, dataLength);		

						entity.setExtraContent(extra_content);		

						break;
					case 5: // message state code
						stateCode =data_value[0];

						Logger.log("jdoe","msgHandler328 stateCode="+stateCode);
						entity.setStateCode(stateCode);
						break;
					case 6: // sender type
						byte senderType =data_value[0];
						Logger.log("jdoe","senderType="+senderType);
						entity.setSenderType(senderType);
						break;
					case 7: // receiver type
						byte revType =data_value[0];
						Logger.log("jdoe","revType="+revType);
						entity.setRevType(revType);
						break;

					case 9: // receiver array
						String receiverStr=null;
						try {

							// Trailing bytes that do not fill a whole 8-byte id are dropped. A
							// 20-byte value yields 2 ids, stored as "a,b".
							int revCount= dataLength/8;
							Logger.log("jdoe","接收者列表  revCount="+revCount);
							for(int j=0;j<revCount;j++){
								byte[] revNumByte =new byte[8];
								System.arraycopy(data_value, j*8,revNumByte,0,8);

								long revNum =ByteUtil.bytesToLong(revNumByte,0);

								if(receiverStr==null){
									receiverStr=revNum+"";
								}									
								else{
									receiverStr=receiverStr+","+revNum;
								}
							}
							Logger.log("jdoe","revStr="+receiverStr);
							if(receiverStr!=null)
							entity.setReceivers(receiverStr);
						} catch (Exception e) {
						}

						break;
					case 10:
						// Tags 10 and 30 both set the receiver count, so the one that comes later
						// in the buffer wins.
						entity.setReceiverCount(ByteUtil.bytesToInt(data_value,0));
						break;
					case 11:
						entity.setResponseCount(ByteUtil.bytesToInt(data_value,0));
						break;
					case 12: // location
					// Values under 16 bytes are ignored, leaving latitude and longitude unset.
					if(data_value.length >= 16)
					{
						byte[] latitudeByte =new byte[8];
						byte[] longitudeByte =new byte[8];
						System.arraycopy(data_value,0,latitudeByte,0,8);
						System.arraycopy(data_value,8,longitudeByte,0,8);
						double latitude =ByteUtil.getDouble(latitudeByte);
						double longitude =ByteUtil.getDouble(longitudeByte);
						entity.setLatitude(latitude);
						entity.setLongitude(longitude);
					}
					break;
					case 13:
						Logger.log("rsmith","Reunification状态改变信息"+data_value);
						entity.setReunificationState(data_value);
						break;
					case 14:
						entity.setReportGroupName(ByteUtil.getStringFromByteArray(data_value, 0, dataLength));
						break;
					case 16: // read status
						try {
							entity.setReadStatus(ByteUtil.byteToLong(data_value));
						} catch (Exception e) {
						}
						break;

					case 19: // tip
					{
						byte[] tipValueBytes =data_value;
						byte tipIdByte[] = new byte[8];
						// The first 8 bytes hold the id, zero-padded when the value is shorter.
						// Any bytes after them are the tip type, so an 8-byte value gives an empty
						// type.
						System.arraycopy(tipValueBytes,0,tipIdByte,0,Math.min(8,tipValueBytes.length));

						if(tipValueBytes.length-8>0){
							byte tipContentByte[] = new byte[tipValueBytes.length-8];
							System.arraycopy(tipValueBytes,8,tipContentByte,0,tipValueBytes.length-8);
							tipType =new String(tipContentByte).trim();
						}else{
							tipType ="";
						}

						tipIdBytes =ByteUtil.bytesToInt(tipIdByte, 0);

						Logger.log("jdoe", "tipType="+tipType+"tipIdBytes="+tipIdBytes);
						entity.setTipId(tipIdBytes) ;
						entity.setTipType(tipType);
						// Only this tag sets hasTipInfo. Tags 20 and 21 do not, so the sender-name
						// copy at the end skips them.
						hasTipInfo =true;
					}
					break;

					case 20: // shared tip
					{
						String comment="";
						try {
							byte[] tipValueBytes =data_value;
							byte tipTypeByte[] = new byte[64];
							byte tipIdByte[] = new byte[8];
							byte senderNameByte[] = new byte[32];
							byte logTimeByte[] = new byte[4];
							byte commentSize[]= new byte[2];

							// Layout: id at 0-7, type at 8-71, sender name at 72-103, log time at
							// 104-107, comment size at 108-109, comment from 110. A short value
							// throws at the first copy that runs past its end. Fields read before
							// that keep their new values, and the rest keep values from an earlier
							// tip tag, since the setters below still run.
							System.arraycopy(tipValueBytes,0,tipIdByte,0,8);
							tipIdBytes =ByteUtil.bytesToInt(tipIdByte, 0);

							System.arraycopy(tipValueBytes,8,tipTypeByte,0,64);
							tipType =new String(tipTypeByte).trim();//类型

							System.arraycopy(tipValueBytes,72,senderNameByte,0,32);
							tipSenderName =new String(senderNameByte).trim();

							System.arraycopy(tipValueBytes,104,logTimeByte,0,4);
							logTime = ByteUtil.bytesToInt(logTimeByte,0);

							System.arraycopy(tipValueBytes,108,commentSize,0,2);
							comment = new String(tipValueBytes,110,ByteUtil.bytesToShort(commentSize,0)).trim();

							Logger.log("jdoe", "tipType1="+tipType+"tipIdBytes="+tipIdBytes+"tipSenderName="+tipSenderName
									+"comment="+comment+"tipSenderTime="+logTime);
						} catch (Exception e) {
						}

						Logger.log("jdoe", "tipType2="+tipType+"tipIdBytes="+tipIdBytes+"tipSenderName="+tipSenderName
								+"comment="+comment+"tipSenderTime="+logTime);

						entity.setTipId(tipIdBytes) ;
						entity.setTipType(tipType);
						entity.setTipSenderName(tipSenderName);
						entity.setTipSenderTime(logTime);
						entity.setTipComment(comment);
					}
					break;

					case 21: // forwarded tip
					{
						String comment="";
						String forwardgroup = "";
						try {
							byte[] tipValueBytes =data_value;
							byte tipTypeByte[] = new byte[64];
							byte tipIdByte[] = new byte[8];
							byte senderNameByte[] = new byte[32];
							byte logTimeByte[] = new byte[4];
							byte commentSize[]= new byte[2];
							byte forwardgroupByte[] = new byte[64];

							System.arraycopy(tipValueBytes,0,tipIdByte,0,8);
							tipIdBytes =ByteUtil.bytesToInt(tipIdByte, 0);

							System.arraycopy(tipValueBytes,8,tipTypeByte,0,64);
							tipType =new String(tipTypeByte).trim();//类型

							System.arraycopy(tipValueBytes,72,senderNameByte,0,32);
							tipSenderName =new String(senderNameByte).trim();
							Logger.log("jdoe","forward tipSenderName="+tipSenderName+"valueBytes="+tipValueBytes+"valueBytes.len="+tipValueBytes.length);

							System.arraycopy(tipValueBytes,104,logTimeByte,0,4);
							logTime = ByteUtil.bytesToInt(logTimeByte,0);
							Logger.log("jdoe", "forward tipSenderTime=" + logTime);

							// Unlike tag 20, the comment size sits at bytes 124-125 and the
							// comment starts at 126, so bytes 108-123 are skipped. With a size of
							// 10 the forward group is read from 136 to 199, so the value must hold
							// at least 200 bytes for it.
							System.arraycopy(tipValueBytes,124,commentSize,0,2);
							int commentSz =  ByteUtil.bytesToShort(commentSize,0);
							Logger.log("jdoe", "forward commentLen1=" + commentSz);
							byte comment1[] = new byte[commentSz];

							System.arraycopy(tipValueBytes,126,comment1,0,commentSz);
							comment =new String(comment1).trim();

							// A separate catch lets the comment survive when the 64 forward-group
							// bytes are missing; the forward group then stays empty.
							try {
								System.arraycopy(tipValueBytes, 126+commentSz, forwardgroupByte, 0, 64);
								forwardgroup = new String(forwardgroupByte).trim();
								Logger.log("jdoe", "tipType1="+tipType+"tipIdBytes="+tipIdBytes+"tipSenderName="+tipSenderName
										+"comment="+comment+"tipSenderTime="+logTime+"forwardGroup="+forwardgroup);
							} catch (Exception e) {
							}
						} catch (Exception e) {
						}
						Logger.log("jdoe", "tipType2="+tipType+"tipIdBytes="+tipIdBytes+"tipSenderName="+tipSenderName
								+"comment="+comment+"tipSenderTime="+logTime+"forwardGroup="+forwardgroup);


						entity.setTipId(tipIdBytes) ;
						entity.setTipType(tipType);
						entity.setTipSenderName(tipSenderName);
						entity.setTipSenderTime(logTime);
						entity.setTipComment(comment);
						entity.setTipForwardGroup(forwardgroup);
					}
					break;

					case 22: // sender name
						String senderName =ByteUtil.getStringFromByteArray(data_value, 0, dataLength) ;
						Logger.log("jdoe","senderName1111="+senderName);
						entity.setSenderName(senderName);
						break;
					case 23:
						entity.setSenderShortNum(ByteUtil.bytesToInt(data_value,0));
						break;
					case 24: // sender alias
						try {
							// The alias is only kept here. It is applied after the loop, depending
							// on state code, direction and group type.
							registName =new String(data_value).toString().trim();
							if(!registName.equals("")){
								setContactName =true;
							}
						} catch (Exception e) {
						}
						break;
					case 26:
						entity.setSenderEmail(data_value);
						break;
					case 27:
						entity.setReceiverNames(data_value);
						break;
					case 30:
						entity.setReceiverCount(data_value[0]);
						break;

					case 50: // notice id
						noticeId =ByteUtil.byteToLong(data_value);
						Logger.log("jdoe","noticeId="+noticeId);
						entity.setNoticeId(noticeId);
						break;

					case 51: // account name
						String account_name=ByteUtil.getStringFromByteArray(data_value, 0, dataLength);
						entity.setAccountName(account_name);
						break;   
					case 52: // report timestamp
						long report_timestampTemp =ByteUtil.bytesToInt(data_value,0);
						entity.setReportTimestamp( report_timestampTemp);
						// The same timestamp also becomes the create time.
						entity.setCreateTime(report_timestampTemp);
						break;
					case 53: // report group id
						long report_group_id =ByteUtil.bytesToLong(data_value,0);
						entity.setReportGroupId(report_group_id);
						break;
					case 56:
						entity.setThreatLevelName(new String(data_value).toString().trim());
						break;
					case 57:
						String threat_level_name =new String(data_value).toString().trim();
						entity.setThreatLevelName(threat_level_name);
						break;
					case 58: // category title
						entity.setCategoryTitle(new String(data_value).trim());
						break;
					case 60: // group name
						try {
							// A group name set here is overwritten after the loop when the group
							// id is found in MainActivity.groupMap.
							JSONObject obj=new JSONObject(new String(data_value).toString());
							entity.setGroupName(obj.getString("group_name"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						break;
					case 61:
						String uuid = new String(data_value).trim();
						entity.setUuid(uuid);
						Logger.log("jdoe","message uuid="+uuid);
						break;
					case 62:
						String threat_level = new String(data_value).trim();
						entity.setThreatLevel(threat_level);
						break;
					case 64:
					{
						String str = new String(data_value).trim();
						Logger.log("jdoe", "setRoster_event_json_data="+str);
						entity.setRosterEventJson(str);
						try {
							JSONObject j=new JSONObject(str);
							String roster_event_uuid2 = j.getString("roster_event_uuid");
							long roster_event_id2 = j.getLong("roster_event_id");
							entity.setRosterEventId(roster_event_id2);
							entity.setRosterEventUuid(roster_event_uuid2);
						} catch (Exception e) {
						}
					}
					break;
					case 65:
					{
						try {
							entity.setPanicReleaseType(data_value[0]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
					case 67:
					{
						String infojson = new String(data_value);
						Logger.log("jdoe", "new_notice_info mapJson="+infojson);
						entity.setNewNoticeInfo(infojson);
					}
					break;
					case 68:
					{
						String alert_location_infos = new String(data_value);
						try {
							JSONObject jsonObject = new JSONObject(alert_location_infos);
							// A missing alert_location_infos key throws before the type is read,
							// so neither field is set.
							entity.setAlertLocationInfos(jsonObject.getJSONArray("alert_location_infos").toString());

							if (jsonObject.has("alert_location_type")){
								entity.setAlertLocationType(jsonObject.getInt("alert_location_type"));
							}
							if (jsonObject.has("is_share_rel_time_location")){
								// A value of 1 forces type 3 whatever alert_location_type said.
								// The put only changes this local object, not the stored infos
								// string.
								if (jsonObject.getInt("is_share_rel_time_location") == 1){
									jsonObject.put("alert_location_type",3);
									entity.setAlertLocationType(3);
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						Logger.log("jdoe", "new_notice_info alertLocationJson="+alert_location_infos);
					}
					break;
					case 70:
					{
						String str = new String(data_value);
						Logger.log("BadgeUtil", "select_building_json="+str);
						entity.setSelectBuildingJson(str);
					}
					break;
					case 71:
					{
						try {
							String jsonInfo = new String(data_value);
							Logger.log("jdoe", "new_notice_info escalationJSON="+jsonInfo);

							JSONObject jsonObject=new JSONObject(jsonInfo);
							entity.setEscalationGroups(jsonObject.getJSONArray("escalation_groups").toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					break;

					case 72:
					{
						String tipJson = new String(data_value).trim();
						// Tags 72 to 78 all write tip JSON, so the last one in the buffer wins.
						entity.setTipJson(tipJson);
						Logger.log("jdoe", "rev message tipJson1="+tipJson);
					}
					break;

					case 73:
					{
						String tipJson = new String(data_value).trim();
						entity.setTipJson(tipJson);
						Logger.log("jdoe", "rev message tipJson2="+tipJson);
					}
					break;
					case 74:
					{
						String tipJson2 = new String(data_value).trim();
						entity.setTipJson(tipJson2);
						Logger.log("jdoe", "rev message tipJson3="+tipJson2);
					}
					break;

					case 75:
					{
						String comment = new String(data_value).trim();
						entity.setTipJson(comment);
						Logger.log("jdoe", "rev message tipJson4="+comment);
					}
					break;

					case 76:
					{
						String file = new String(data_value).trim();
						entity.setTipJson(file);
						Logger.log("jdoe", "rev message tipJson5="+file);
					}
					break;
					case 77:
					{
						String fileName = new String(data_value).trim();
						entity.setTipJson(fileName);
						Logger.log("jdoe", "rev message tipJson6="+fileName);
					}
					break;	
					case 78:
					{
						String forwardFrom = new String(data_value).trim();
						entity.setTipJson(forwardFrom);
						Logger.log("jdoe", "rev message tipJson7="+forwardFrom);
					}
					break;	

					case 80:
						entity.setExtendedInfo(new String(data_value).toString());
						break;
					case 81:
					{
						String panicReleaseJson = new String(data_value).toString();
						Logger.log("jd", "panic_release_json="+panicReleaseJson);
						entity.setPanicReleaseJson(panicReleaseJson);
					}
					break;
					default://default
						break;
					}
				}
			}
			// without a tip id, the notice id is used as tip id
			if(entity.getTipId()==0&&(stateCode==7||stateCode==12)){
				// noticeId is the value of the last tag 50 seen, or 0 if none was present.
				entity.setTipId(noticeId) ;
			}			

			try {
				if(MainActivity.groupMap.get(""+entity.getGroupId())!=null){
					entity.setGroupName(MainActivity.groupMap.get(""+entity.getGroupId()).getGroupName());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
			try {//处理匿名	
				// An anonymous report hides the sender by zeroing the short number, unless the
				// sender is the local user (Constants.shortNum). A missing key throws
				// JSONException, and the short number is then left unchanged.
				if(entity.getTipJsonType()==1){//report_new的情况
					JSONObject obj =null;
					obj = new JSONObject(entity.getTipJson());
					JSONObject obj2=obj.getJSONObject("report_new");
					if(obj2.getInt("is_anonymous")==1){
						if(entity.getSenderShortNum()!=Constants.shortNum){
							entity.setSenderShortNum(0) ;//设置为匿名
						}
					}
				}else if(entity.getTipJsonType()==7){
					JSONObject obj =null;
					obj = new JSONObject(entity.getTipJson());
					JSONObject obj2 = obj.getJSONObject("report_escalation_from");
					if(obj2.getInt("is_anonymous")==1){
						if(entity.getSenderShortNum()!=Constants.shortNum){
							entity.setSenderShortNum(0) ;//设置为匿名
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			try {
				// For message types 17-19 the subject in the extra-content JSON replaces any
				// content from tag 3. A missing subject throws, and that exception is ignored.
				if(entity.getMessageType()==17&&entity.getExtraContent()!=null&&!entity.getExtraContent().equals("")){
					JSONObject obj  =new JSONObject(entity.getExtraContent());
					if(obj.get("subject")!=null){
						entity.setContent(obj.get("subject").toString());
					}				
				}else if(entity.getMessageType()==18&&entity.getExtraContent()!=null&&!entity.getExtraContent().equals("")){
					JSONObject obj  =new JSONObject(entity.getExtraContent());
					if(obj.get("subject")!=null){
						entity.setContent(obj.get("subject").toString());
					}				
				}else if(entity.getMessageType()==19&&entity.getExtraContent()!=null&&!entity.getExtraContent().equals("")){
					JSONObject obj  =new JSONObject(entity.getExtraContent());
					if(obj.get("subject")!=null){
						entity.setContent(obj.get("subject").toString());
					}				
				}
			} catch (Exception e) {
			}

			// The alias rules are skipped only for notice type 31 combined with message type 15.
			if(entity.getNoticeType()!=31||entity.getMessageType()!=15){
				if(stateCode==3||stateCode==4){
					Byte groupType=NoticeGroupsActivity.groupTypeMap.get(entity.getGroupId()+"");
					// The alias replaces the sender name only in groups whose type is 0.
					if(registName != null &&(!registName.equals(""))&& groupType != null && groupType == 0){
						entity.setSenderName(registName);
					}else if(registName != null && (!registName.equals(""))){
					}
				}

				Logger.log("jdoe", "revMessage senderAlias="+registName);

				// For outgoing messages (direction 0) the alias is only flagged for display. For
				// direction 1 it replaces the sender name.
				if(entity.getDirection()==0&&setContactName){
					entity.setShowSenderAlias(true);
				}	

				else if(entity.getDirection()==1&&registName != null &&(!registName.equals(""))&& NoticeGroupsActivity.groupTypeMap.get(groupId+"")!=null&&NoticeGroupsActivity.groupTypeMap.get(groupId+"")== 0){
					entity.setSenderName(registName);
					entity.setSenderAliasUsed(true);
				}		 
			}			
			if(entity.getNoticeType()==15&&entity.getMessageType()==3){
				entity.setContent(entity.getDescription());
			}else if(entity.getNoticeType()==15&&entity.getMessageType()==4){
				if(NoticeGroupsActivity.groupTypeMap.get(groupId+"")!=null&&
						NoticeGroupsActivity.groupTypeMap.get(groupId+"")!= 0){
					try {
						String messageMask = Constants.mContext.getString(R.string.OngoingAlertActivity_str8);
						messageMask = messageMask.replace("[%1]", entity.getSenderName());
						messageMask = messageMask.replace("[%2]", entity.getDescription());
						entity.setContent(messageMask);
					} catch (Exception e) {
					}			
				}
			}

			if(entity.getNoticeType()==18&&hasTipInfo){
				entity.setTipSenderName(entity.getSenderName());
			}	   

			return entity;
		}

		return null;

	}

    /**
     * There is no offline check. A null jsonData sends the request with no body.
     */
    public static int sendCheckInClosedRequest(String jsonData) {
        Logger.log("lujingang", "check_in_closed_req=" + jsonData);
        int seq;
        if (jsonData == null) {
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)5037, 0, null);
        } else {
            byte[] jsonByte = jsonData.getBytes();
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)5037, (short)jsonByte.length, jsonByte);
        }

        return seq;
    }

    public static int sendPanicQuitMessage(GroupEntity noticeEntity, Context ctx) {
        // Offline, nothing is sent or stored, and 0 is returned.
        if (Constants.isOffline) {
            return 0;
        }
        byte type = 17;
        byte device = 2;
        byte[] contactNum = null;
        // The user name must not be null. String.replace throws on a null replacement.
        String noticeText = noticeEntity.getUserName();
        String separator = ctx.getString(R.string.panic_quit);
        String str = separator.replace("[%1]", noticeText);


        MessageEntity msg = new MessageEntity();
        msg.setGroupId(noticeEntity.getGroupId());
        msg.setMsgType(type);
        msg.setText(str);
        msg.setSenderName(noticeEntity.getUserName());
        msg.setSenderShortNum(Constants.shortNum);
        msg.setTimestamp(System.currentTimeMillis() / 1000);
        msg.setTimestamp(System.currentTimeMillis() / 1000);
        msg.setFilePath("");
        msg.setReadFlag((byte) 0);
        msg.setPlayedFlag(0);
        msg.setSendState(1);
        msg.setDeviceType(device);
        msg.setCodeType((byte)0);
        msg.setOptionFlag((short)0);

        byte[] numberByte = ByteUtil.int2byte((int)Constants.shortNum);
        // sender name, padded or cut to 64 bytes
        byte[] send_user_shortNum1=new byte[64];
        String shortNumStr=noticeEntity.getUserName();
        if (shortNumStr == null) {
            shortNumStr = "";
        }
        if(shortNumStr.getBytes().length<=64){
            System.arraycopy(shortNumStr.getBytes(), 0, send_user_shortNum1, 0, shortNumStr.getBytes().length);
        }else {
            System.arraycopy(shortNumStr.getBytes(), 0, send_user_shortNum1, 0, 64);
        }
        List<UserInfo> mUserList = new ArrayList();
        UserInfo v1 = new UserInfo();
        v1.setShortNum(Constants.shortNum);
        mUserList.add(v1);

        // The sequence number returned here is the key that ties the reply to the locally stored
        // message. That is why the send comes before the database insert and the registration
        // below.
        int send_msg_seq = NoticeSender.sendNotice(noticeEntity.getGroupId(), type, str, null, device, (byte) 0, (byte) 1, (short) 1, mUserList, 0, 0, null, null, null, 0, (int)Constants.shortNum, null,contactNum,null,send_user_shortNum1,numberByte,null);

        try {
            msg.setId(new MessageDao().insertMessage(msg, Constants.account));
            ChatActivity.sendingSeq = send_msg_seq;
            ChatActivity.sendingMessages.put(send_msg_seq + "", msg);
            GroupEntity noticeEntity_chage = MainActivity.groupMap.get(msg.getGroupId() + "");
            if (noticeEntity_chage != null) {
                MessageEntity entity = noticeEntity_chage.getLatestMessage();
                if (entity == null) {
                    noticeEntity_chage.setLatestMessage(msg);
                } else {
                    // Timestamps are in seconds. A message from the same second does not replace
                    // the latest one.
                    if (entity.getTimestamp() < msg.getTimestamp()) {
                        noticeEntity_chage.setLatestMessage(msg);
                    }
                }
                if (Constants.mContext != null) {
                    // The chat screen is told only when it is showing this group.
                    if (Constants.isInGroup && Constants.inGroupId == noticeEntity.getGroupId()) {
                        if (ChatActivity.chatHandler != null) {
                            Message message = new Message();
                            message.what = 128;
                            message.getData().putSerializable(
                                    "messageEntity", msg);

                            ChatActivity.chatHandler.sendMessage(message);
                        }
                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return send_msg_seq;
    }

    public static int requestGroupPrivateChatMessages(long groupId,int noticeType,long readStartPositionNoticeId,long chat_to_user_id) {
        if (Constants.isOffline) {
            return 0;
        }

        String jsonData = "";
        try {
            String device_uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
            JSONObject obj = new JSONObject();
            obj.put("group_id", groupId);
            obj.put("device_uuid", device_uuid);
            obj.put("chat_to_user_id", chat_to_user_id);
            obj.put("read_start_position_notice_id", readStartPositionNoticeId);
            jsonData = obj.toString();
        } catch (Exception e) {

        }

        Logger.log("lujingang", "NOTICE_GROUP_PRIVATE_CHAT_MESSAGE_GET_REQ jsonData=" + jsonData);
        // getBytes uses the platform default charset, which is UTF-8 on Android. The length is
        // cast to short, so the body has to stay under 32768 bytes.
        byte[] byteData = jsonData.getBytes();
        int seqId =
                JniRequestSender.msgProxy.proxy_Request_send((short)5077, (short)byteData.length, byteData);

        return seqId;
    }

    /**
     * Same pattern as the check-in closed request, with no offline check. Null sends an empty
     * body.
     */
    public static int requestCheckInDetail(String jsonData) {
        Logger.log("lujingang", "check_in_detail_req=" + jsonData);
        int seq;
        if (jsonData == null) {
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)5033, 0, null);
        } else {
            byte[] jsonByte = jsonData.getBytes();
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)5033, (short)jsonByte.length, jsonByte);
        }

        return seq;
    }

    public static int  sendReunificationReleaseRequest(String stuId,long groupId, String guardianSignature,List<String>photos){
        if(Constants.isOffline){
            return 0;
        }
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("stuId", stuId);
            jsonObject.put("guardianSignature",guardianSignature);
            jsonObject.put("groupId",groupId);
            // photos must not be null. An empty list leaves the "photos" key out.
            if (photos.size()>0){
                JSONArray jsonArray=new JSONArray();
                for (int i=0;i<photos.size();i++){
                    jsonArray.put(photos.get(i));
                }
                jsonObject.put("photos",jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put failed, the object is sent with whatever keys were added before the error.
        String jsonStr=jsonObject.toString();
        byte[] byteArray=jsonStr.getBytes();
        DebugLog.log("lujingang", "releaseReunificationStudentReq =" + jsonStr);

        return JniRequestSender.msgProxy.proxy_Request_send((short)0x1455, byteArray.length, byteArray);
    }

    public static int setReportsReadedState(long group_id,long report_id,long latest_op_time,boolean is_report_group_mode) {
        //本地存储已读状态
        try {
            // Stored locally only in report-group mode or while offline. When offline, the method
            // then returns 0 without sending.
            if(is_report_group_mode || Constants.isOffline) {
                TimeRecord readedStateEntity=new TimeRecord();
                readedStateEntity.setDeadline(group_id);
                readedStateEntity.setUpdateTime(report_id);
                readedStateEntity.setStatus(5);
                readedStateEntity.setCreateTime(latest_op_time);
                MultiDeviceMsgDao dbManager = new MultiDeviceMsgDao();
                dbManager.insert(readedStateEntity);
            }
        } catch (Exception e) {}
        if (Constants.isOffline) {
            return 0;
        }
        //请求上网
        String jsonData = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("group_id", group_id);
            JSONArray report_ids = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("report_id", report_id);
            object.put("latest_op_time", latest_op_time);
            report_ids.put(object);
            obj.put("report_ids", report_ids);
            JSONArray reports=new JSONArray();
            reports.put(obj);
            JSONObject item = new JSONObject();
            item.put("reports", reports);
            jsonData = item.toString();
        } catch (Exception e) {

        }

        Logger.log("lujingang", "NOTICE_GROUP_REPORT_READED_STATE_SET_REQ=" + jsonData);
        byte[] byteData = jsonData.getBytes();
        return JniRequestSender.msgProxy.proxy_Request_send((short)5067, (short)byteData.length, byteData);
    }

    /**
     * Same pattern: no offline check, and null sends an empty body.
     */
    public static int requestCheckInSelectedMembers(String jsonData) {
        Logger.log("lujingang", "check_in_option_seleced_member_list_req=" + jsonData);
        int seq;
        if (jsonData == null) {
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)5035, 0, null);
        } else {
            byte[] jsonByte = jsonData.getBytes();
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)5035, (short)jsonByte.length, jsonByte);
        }

        return seq;
    }

    public static int requestDocResources(int readStartPage) {
        if (Constants.isOffline) {
            return 0;
        }
        JSONObject item = new JSONObject();
        String jsonData = "";
        try {
            item.put("read_start_page",readStartPage);
            item.put("page_size", Constants.resource_page_size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonData = item.toString();
        byte[] sendData = jsonData.getBytes();
        // Page 1 starts a new listing, so the stored request sequence is reset.
        if(readStartPage==1){
            Constants.docResourceRequestSeq=0;
        }
        Logger.log("cg", "resources_doc_get_req jsonStr=" + jsonData);
        int seq_id = JniRequestSender.msgProxy.proxy_Request_send((short)5223, (short)sendData.length, sendData);
        return seq_id;
    }

    /**
     * Builds a packet of TLVs. It starts with a 13-byte block: TLV count (2 bytes), version 1 (1
     * byte), length 8 (2 bytes), then 8 bytes of group code. The UUID TLV and the tip TLV are
     * added only when present. Example: with a UUID and tip_msg_type 0, len = 13 + 67 + 4 = 84,
     * the count is 3 and the tip TLV starts at 80.
     */
    public static void sendExtendedPacket(byte[] real_group_code, byte[] login_device_uuid,byte tip_msg_type){
        byte [] header = new byte[]{1};
        if(Constants.isOffline){
            return;
        }
        byte extended_content_tlv_cnt=1;
        // 13 is the fixed block. Each optional TLV adds 3 bytes of type and length plus its value.
        int len=13;

        if(login_device_uuid!=null&&login_device_uuid.length>0){
            extended_content_tlv_cnt++;
            len+=64+3;
        }

        // A negative tip_msg_type leaves the tip TLV out.
        if(tip_msg_type>=0){
            extended_content_tlv_cnt++;
            len+=4;
        }

        //long_groupcode +tip_msg_type
        byte[] extended_packet=new byte[len];
        byte[] extended_content_length= ByteUtil.shortToByte((short) 8);

        System.arraycopy(ByteUtil.shortToByte((short)extended_content_tlv_cnt), 0, extended_packet, 0, 2);
        //extended_content_version
        System.arraycopy(header, 0, extended_packet, 2, 1);
        //extended_content_length
        System.arraycopy(extended_content_length, 0, extended_packet, 3, 2);
        // real_group_code must hold at least 8 bytes, or arraycopy throws.
        System.arraycopy(real_group_code, 0, extended_packet, 5, 8);

        // The UUID field always takes 64 bytes. A shorter UUID leaves zero bytes after it, because
        // new arrays are zero-filled. A longer one is cut to 64 in the branch below.
        if(login_device_uuid!=null&&login_device_uuid.length>0&&login_device_uuid.length<=64){
            byte [] login_device_uuid_type = new byte[]{2};
            byte[] login_device_uuid_length= ByteUtil.shortToByte((short) 64);
            System.arraycopy(login_device_uuid_type, 0, extended_packet, 13, 1);
            System.arraycopy(login_device_uuid_length, 0, extended_packet, 14, 2);
            System.arraycopy(login_device_uuid, 0, extended_packet, 13+3, login_device_uuid.length);
        }else if(login_device_uuid!=null&&login_device_uuid.length>64){
            byte [] login_device_uuid_type = new byte[]{2};
            byte[] login_device_uuid_length= ByteUtil.shortToByte((short) 64);
            System.arraycopy(login_device_uuid_type, 0, extended_packet, 13, 1);
            System.arraycopy(login_device_uuid_length, 0, extended_packet, 14, 2);
            System.arraycopy(login_device_uuid, 0, extended_packet, 13+3, 64);
        }

        if(tip_msg_type>=0){
            // Works out the same offset as the UUID block above, so the tip TLV follows it
            // directly.
            int tlv_len=13;
            if(login_device_uuid!=null&&login_device_uuid.length>0){
                tlv_len+=64+3;
            }
            byte [] tip_msg_type_array_type = new byte[]{3};
            byte [] tip_msg_type_array = new byte[]{tip_msg_type};
            byte[] tip_msg_type_array_length= ByteUtil.shortToByte((short) 1);
            System.arraycopy(tip_msg_type_array_type, 0, extended_packet, tlv_len, 1);
            System.arraycopy(tip_msg_type_array_length, 0, extended_packet, tlv_len+1, 2);
            System.arraycopy(tip_msg_type_array, 0, extended_packet, tlv_len+3, tip_msg_type_array.length);
        }

        JniRequestSender.msgProxy.proxy_Request_send((short)3029, (short)len, extended_packet);

    }

    /**
     * Null sends an empty body. Here the length is passed without a short cast.
     */
    public static int requestCheckInReport(String jsonData) {
        Logger.log("lujingang", "check_in_report_req jsonData=" + jsonData);
        int seq;
        if (jsonData == null) {
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)5025, 0, null);
        } else {
            byte[] jsonByte = jsonData.getBytes();
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)5025, jsonByte.length, jsonByte);
        }

        return seq;
    }

    public static int requestMapResources(int readStartPage) {
        if (Constants.isOffline) {
            return 0;
        }
        JSONObject item = new JSONObject();
        String jsonData = "";
        try {
            item.put("read_start_page",readStartPage);
            item.put("page_size", Constants.resource_page_size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonData = item.toString();
        byte[] sendData = jsonData.getBytes();
        // Page 1 starts a new listing, so the stored map request sequence is reset.
        if(readStartPage==1){
            Constants.mapResourceRequestSeq=0;
        }
        Logger.log("cg", "resources_map_get_req jsonStr=" + jsonData);
        int seq_id = JniRequestSender.msgProxy.proxy_Request_send((short)5221, (short)sendData.length, sendData);
        return seq_id;
    }

    /**
     * Returns 0 when offline or when building or sending throws.
     */
    public static int requestGroupTipStatus(long group_id) {
        if (Constants.isOffline) {
            return 0;

        }
        try {
            JSONObject item = new JSONObject();
            item.put("group_id", group_id);
            byte[] sendData = item.toString().getBytes();
            Logger.log("lujingang", "NOTICE_GROUP_TIP_STATUS_REQ");
            return JniRequestSender.msgProxy.proxy_Request_send((short) 5171, (short) sendData.length, sendData);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Null sends an empty body, and there is no offline check.
     */
    public static int requestCheckInSend(String jsonData) {
        Logger.log("lujingang", "check_in_send_req=" + jsonData);
        int seq;
        if (jsonData == null) {
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)0x139d, 0, null);
        } else {
            byte[] jsonByte = jsonData.getBytes();
            seq = JniRequestSender.msgProxy.proxy_Request_send((short)0x139d, (short)jsonByte.length, jsonByte);
        }

        return seq;
    }

    public static int reportSafetyChannelMenuReaded(String group_id,int menu_type) {
        //请求上网
        if (Constants.isOffline) {
            return 0;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("channel_id", group_id);
            // readed_type is always 1 here. The group id is sent under the key "channel_id".
            obj.put("readed_type", 1);
            obj.put("menu_type", menu_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonData = obj.toString();
        byte[] sendData = jsonData.getBytes();
        Logger.log("lujingang", "safety_channel_menu_readed_set_req =" + jsonData);
        int seq_id = JniRequestSender.msgProxy.proxy_Request_send((short)5199, (short)sendData.length, sendData);
        return seq_id;
    }
	
	/**
	 * Fallback sequence counter shared by all callers. It only advances when the native send
	 * returns 0 or less.
	 */
	public static int requestSeq = 1;
	
	/**
	 * Builds a TLV notice packet and sends it as request 3015. The packet starts with a 2-byte
	 * entry count, followed by one entry per field. Empty strings, empty arrays and zero numbers
	 * are left out, so a latitude or longitude of exactly 0 is never sent. Returns the native
	 * sequence number or a local fallback.
	 */
	public static int sendNotice(long receiver, byte messageType,
			String message, String audioMessage,
			byte checkedType, byte checkInteractive, byte bindTemplateType,
			short bindTemplateId, List<UserInfo> list, int latitude,
			int longitude, byte[] audioData, byte[] thumbData,
			String update_time, long magic_id, int panicObjectId, byte[] tp_info, byte[] tp_code,
			byte[] tp_id, byte[] sender_name, byte[] sender_id, String tags,
			byte[] totalSize, byte[] startPosition, String tagName,
			List<SchoolContact> buildSchoolContact, String pkid) {

		// tags 1 (receiver) and 2 (message type) are always sent
		int length = 2;
		// Each TLV entry costs 3 header bytes: a 1-byte tag and a 2-byte value length. value_len
		// sums those headers, starting with the two for tags 1 and 2.
		int value_len = 3 + 3;
		// Despite its name, type sums value bytes only. It starts with 8 for the receiver long and
		// 1 for the message type.
		int type = 8 + 1;
		if (message != null && !"".equals(message)) {
			length++;
			value_len += 3;
			type += message.getBytes().length;
		}
		if (audioMessage != null && !"".equals(audioMessage)) {
			length++;
			value_len += 3;
			type += audioMessage.getBytes().length;
		}
		if (checkedType != 0) {
			length++;
			value_len += 3;
			type += 1;
		}
		// Tags 6, 7 and 8 are always sent, carrying 1, 1 and 2 value bytes.
		length++;
		value_len += 3;
		type += 1;
		length++;
		value_len += 3;
		type += 1;
		length++;
		value_len += 3;
		type += 2;
		if (list != null && list.size() != 0) {
			length++;
			value_len += 3;
			type += 8 * list.size();
		}
		if (latitude != 0) {
			length++;
			value_len += 3;
			type += 4;
		}
		if (longitude != 0) {
			length++;
			value_len += 3;
			type += 4;
		}
		if (update_time != null && !"".equals(update_time)) {
			length++;
			value_len += 3;
			type += update_time.getBytes().length;
		}
		if (audioData != null && audioData.length > 0) {
			length++;
			value_len += 3;
			type += audioData.length;
		}
		if (magic_id != 0) {
			length++;
			value_len += 3;
			type += 8;
		}
		if (panicObjectId != 0) {
			length++;
			value_len += 3;
			type += 4;
		}
		if (pkid != null && !pkid.equals("")) {
			length++;
			value_len += 3;
			type += pkid.getBytes().length;
		}
		// Sender name is always a fixed 64-byte field whenever the array is non-null. When its
		// content is blank, the login user's name is written into the caller's array in place,
		// truncated to 64 bytes. A shorter array throws there, and the exception is ignored so the
		// field is still sent.
		if (sender_name != null) {
			length++;
			value_len += 3;
			type += 64;
			try {
				String sendername = new String(sender_name);
				if(sendername.trim().equals("") && Constants.loginUser!=null){
					sendername = Constants.loginUser.getName().trim();
					if(sendername != null && !sendername.equals("")){
						if(sendername.getBytes().length <= 64) {
							System.arraycopy(sendername.getBytes(), 0, sender_name, 0, sendername.getBytes().length);
						} else {
							System.arraycopy(sendername.getBytes(), 0, sender_name, 0, 64);
						}
					}
				}

			} catch (Exception e) {

			}

		}
		if (sender_id != null) {
			length++;
			value_len += 3;
			type += 4;
		}
		if (tp_info != null) {
			length++;
			value_len += 3;
			type += tp_info.length;
		}
		if (tp_code != null) {
			length++;
			value_len += 3;
			type += tp_code.length;
		}
		if (tp_id != null) {
			length++;
			value_len += 3;
			type += tp_id.length;
		}
		if (thumbData != null && thumbData.length > 0) {
			length++;
			value_len += 3;
			type += thumbData.length;
		}
		// Tags are padded or truncated to exactly 64 bytes, so the count is 64 whatever the string
		// length.
		if (tags != null && !tags.equals("")) {
			length++;
			value_len += 3;
			type += 64;
		}
		// Tags 26 and 27 exist only for message type 20. Their arrays are ignored for every other
		// type.
		if(messageType==20){
			if(totalSize!=null){
				length++;
				value_len += 3;
				type += totalSize.length;
			}
			if(startPosition!=null){
				length++;
				value_len += 3;
				type += startPosition.length;
			}
		}
		// Counted once here. It is written below as tag 57 when checkedType is 19, and as tag 56
		// otherwise.
		if (tagName != null && !tagName.equals("")) {
			length++;
			value_len += 3;
			type += tagName.getBytes().length;
		}
		// Read once and reused by the writing pass, so both passes see the same value.
		String equipment_id = UUIDUtils.getDeviceUUID(Constants.mContext);

		if (equipment_id != null && !equipment_id.equals("")) {
			length++;
			value_len += 3;
			type += equipment_id.getBytes().length;
		}

		JSONArray jsonArray = new JSONArray();
		String str = "";
		// The building list goes out as {"buildings":[{"building_name":..,"building_id":..}]}.
		// Counters change only after str is built, so on a JSONException str stays empty and tag
		// 64 is neither counted nor written.
		try{
			if(buildSchoolContact!=null){
				if(buildSchoolContact.size()!=0){
					for(int i = 0 ;i<buildSchoolContact.size(); i++) {
						SchoolContact bs = buildSchoolContact.get(i);
						JSONObject js = new JSONObject();
						js.put("building_name",bs.getBuildingName());
						js.put("building_id",bs.getBuildingId());
						jsonArray.put(js);
					}
					JSONObject js = new JSONObject();
					js.put("buildings",jsonArray);
					str = js.toString();
					value_len+=3;
					type += str.getBytes().length;
					length++;
				}
			}
		}catch (JSONException e){
            Logger.log("dev_reunify", "reunifidata exception"+e);
		}
		// Both passes must test exactly the same conditions as the sizing code above. A field that
		// is counted but not written leaves zero bytes at the end, and one that is written but not
		// counted overruns the array. With only the five always-sent tags (1, 2, 6, 7, 8),
		// length=5, value_len=15 and type=8+1+1+1+2=13, so the buffer is 2+15+13=30 bytes.
		byte[] data = new byte[2 + value_len + type];
		byte[] len = ByteUtil.shortToByte((short) length);
		System.arraycopy(len, 0, data, 0, 2);
		int dstPos = 2;

		Logger.log("dev_notice", "notice_send_req seq=1");
		byte[] sq = { 1 };
		byte[] msgLen = ByteUtil.shortToByte((short) 8);
		System.arraycopy(sq, 0, data, dstPos, 1);
		dstPos += 1;
		System.arraycopy(msgLen, 0, data, dstPos, 2);
		dstPos += 2;
		System.arraycopy(ByteUtil.longToByte(receiver), 0, data, dstPos, 8);
		dstPos += 8;

		Logger.log("dev_notice", "notice_send_req seq=2 ");
		sq = new byte[] { 2 };
		msgLen = ByteUtil.shortToByte((short) 1);
		System.arraycopy(sq, 0, data, dstPos, 1);
		dstPos += 1;
		System.arraycopy(msgLen, 0, data, dstPos, 2);
		dstPos += 2;
		System.arraycopy(new byte[] { messageType }, 0, data, dstPos, 1);

		dstPos += 1;
		if (message != null && !"".equals(message)) {

			Logger.log("dev_notice", "notice_send_req seq=3");
			sq = new byte[] { 3 };
			msgLen = ByteUtil.shortToByte((short) message.getBytes().length);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(message.getBytes(), 0, data, dstPos,
					message.getBytes().length);
			dstPos += message.getBytes().length;
		}
		if (audioMessage != null && !"".equals(audioMessage)) {

			Logger.log("dev_notice", "notice_send_req seq=4");
			sq = new byte[] { 4 };
			msgLen = ByteUtil
					.shortToByte((short) audioMessage.getBytes().length);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(audioMessage.getBytes(), 0, data, dstPos,
					audioMessage.getBytes().length);
			dstPos += audioMessage.getBytes().length;
		}
		if (checkedType != 0) {

			Logger.log("dev_notice", "notice_send_req seq=5");
			sq = new byte[] { 5 };
			msgLen = ByteUtil.shortToByte((short) 1);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(new byte[] { checkedType }, 0, data, dstPos, 1);
			dstPos += 1;
		}
		// Any non-zero checkInteractive is sent as 1, so the wire value is always 0 or 1.
		byte senderType = 0;
		if (checkInteractive != 0) {
			senderType =  (byte) 1;
		}
		Logger.log("dev_notice", "notice_send_req seq=6"
                + "senderType=" + senderType);
		sq = new byte[] { 6 };
		msgLen = ByteUtil.shortToByte((short) 1);
		System.arraycopy(sq, 0, data, dstPos, 1);
		dstPos += 1;
		System.arraycopy(msgLen, 0, data, dstPos, 2);
		dstPos += 2;
		System.arraycopy(new byte[] { senderType }, 0, data, dstPos, 1);
		dstPos += 1;

		Logger.log("dev_notice", "notice_send_req seq=7");
		sq = new byte[] { 7 };
		msgLen = ByteUtil.shortToByte((short) 1);
		System.arraycopy(sq, 0, data, dstPos, 1);
		dstPos += 1;
		System.arraycopy(msgLen, 0, data, dstPos, 2);
		dstPos += 2;
		System.arraycopy(new byte[] { bindTemplateType }, 0, data, dstPos, 1);
		dstPos += 1;

		Logger.log("dev_notice", "notice_send_req seq=8");
		sq = new byte[] { 8 };
		msgLen = ByteUtil.shortToByte((short) 2);
		System.arraycopy(sq, 0, data, dstPos, 1);
		dstPos += 1;
		System.arraycopy(msgLen, 0, data, dstPos, 2);
		dstPos += 2;
		System.arraycopy(ByteUtil.shortToByte(bindTemplateId), 0, data, dstPos,
				2);
		dstPos += 2;

		if (list != null && list.size() != 0) {

			Logger.log("dev_notice", "notice_send_req seq=9");
			sq = new byte[] { 9 };
			msgLen = ByteUtil.shortToByte((short) (8 * list.size()));
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			for (UserInfo userInfo : list) {
				System.arraycopy(ByteUtil.longToByte(userInfo.getUserId()), 0,
						data, dstPos, 8);
				dstPos += 8;
			}
		}
		if (latitude != 0) {

			Logger.log("dev_notice", "notice_send_req seq=10");
			sq = new byte[] { 10 };
			msgLen = ByteUtil.shortToByte((short) 4);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(ByteUtil.int2byte(latitude), 0, data, dstPos, 4);
			dstPos += 4;
		}
		if (longitude != 0) {

			Logger.log("dev_notice", "notice_send_req seq=11");
			sq = new byte[] { 11 };
			msgLen = ByteUtil.shortToByte((short) 4);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(ByteUtil.int2byte(longitude), 0, data, dstPos, 4);
			dstPos += 4;

		}
		if (audioData != null && audioData.length > 0) {

			Logger.log("dev_notice", "notice_send_req seq=12");
			sq = new byte[] { 12 };
			msgLen = ByteUtil.shortToByte((short) audioData.length);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(audioData, 0, data, dstPos, audioData.length);
			dstPos += audioData.length;
		}

		if (thumbData != null && thumbData.length > 0) {

			Logger.log("dev_notice", "notice_send_req seq=13");
			sq = new byte[] { 13 };
			msgLen = ByteUtil.shortToByte((short) thumbData.length);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(thumbData, 0, data, dstPos, thumbData.length);
			dstPos += thumbData.length;

		}
		if (update_time != null && !"".equals(update_time)) {

			Logger.log("dev_notice", "notice_send_req seq=14");
			sq = new byte[] { 14 };
			msgLen = ByteUtil.shortToByte((short) update_time.getBytes().length);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(update_time.getBytes(), 0, data, dstPos,
                    update_time.getBytes().length);
			dstPos += update_time.getBytes().length;
		}
		if (magic_id != 0) {

			Logger.log("dev_notice", "notice_send_req seq=16");
			sq = new byte[] { 16 };
			msgLen = ByteUtil.shortToByte((short) 8);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			byte[] magic = ByteUtil.longToByte(magic_id);
			System.arraycopy(magic, 0, data, dstPos, magic.length);
			dstPos += 8;
		}
		if (panicObjectId != 0) {

			Logger.log("dev_notice", "notice_send_req seq=18");
			sq = new byte[] { 18 };
			msgLen = ByteUtil.shortToByte((short) 4);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			Logger.log("dev_seq",
					"notice_send before panicObjectId:"
							+ panicObjectId);
			byte panicObjectIdBytes[] = ByteUtil.int2byte(panicObjectId);
			Logger.log("dev_seq",
					"notice_send panicObjectId:"
							+ ByteUtil.bytesToInt(panicObjectIdBytes, 0));
			System.arraycopy(panicObjectIdBytes, 0, data, dstPos,
					panicObjectIdBytes.length);
			dstPos += 4;
		}
		if (tp_info != null) {

			Logger.log("dev_notice", "notice_send_req seq=19");
			sq = new byte[] { 19 };
			msgLen = ByteUtil.shortToByte((short) tp_info.length);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;

			System.arraycopy(tp_info, 0, data, dstPos, tp_info.length);
			dstPos += tp_info.length;
		}
		if (tp_code != null) {

			Logger.log("dev_notice", "notice_send_req seq=20");
			sq = new byte[] { 20 };
			msgLen = ByteUtil.shortToByte((short) tp_code.length);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;

			System.arraycopy(tp_code, 0, data, dstPos, tp_code.length);
			dstPos += tp_code.length;
		}
		if (tp_id != null) {

			Logger.log("dev_notice", "notice_send_req seq=21");
			sq = new byte[] { 21 };
			msgLen = ByteUtil.shortToByte((short) tp_id.length);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;

			System.arraycopy(tp_id, 0, data, dstPos, tp_id.length);
			dstPos += tp_id.length;
		}
		if (sender_name != null) {

			Logger.log("dev_notice", "notice_send_req seq=21");
			sq = new byte[] { 22 };
			msgLen = ByteUtil.shortToByte((short) 64);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(sender_name, 0, data, dstPos, sender_name.length);
			dstPos += 64;
		}
		if (sender_id != null) {

			Logger.log("dev_notice", "notice_send_req seq=21");
			sq = new byte[] { 23 };
			msgLen = ByteUtil.shortToByte((short) 4);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(sender_id, 0, data, dstPos, 4);
			dstPos += 4;
		}
		if (tags != null && !tags.equals("")) {
			sq = new byte[] { 24 };
			msgLen = ByteUtil.shortToByte((short) 64);

			// Zero-filled 64-byte buffer: shorter tags are padded with zeros and longer ones are
			// cut at 64 bytes.
			byte tagByte[] = new byte[64];

			if((tags.getBytes().length)<=64){
				System.arraycopy(tags.getBytes(), 0, tagByte, 0, tags.getBytes().length);
			}else{
				System.arraycopy(tags.getBytes(), 0, tagByte, 0, 64);
			}

			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(tagByte, 0, data, dstPos, 64);
			dstPos += 64;
		}
		if(messageType == 20){
			if(totalSize != null){
				sq = new byte[] { 26 };
				msgLen = ByteUtil.shortToByte((short) totalSize.length);
				System.arraycopy(sq, 0, data, dstPos, 1);
				dstPos += 1;
				System.arraycopy(msgLen, 0, data, dstPos, 2);
				dstPos += 2;
				System.arraycopy(totalSize, 0, data, dstPos, totalSize.length);
				dstPos += totalSize.length;
			}
			if(startPosition != null){
				sq = new byte[] { 27 };
				msgLen = ByteUtil.shortToByte((short) startPosition.length);
				System.arraycopy(sq, 0, data, dstPos, 1);
				dstPos += 1;
				System.arraycopy(msgLen, 0, data, dstPos, 2);
				dstPos += 2;
				System.arraycopy(startPosition, 0, data, dstPos, startPosition.length);
				dstPos += startPosition.length;
			}
		}
		// Same tagName, different tag: 57 for checked type 19, 56 for all others.
		if(checkedType == 19){
			if (tagName != null && !tagName.equals("")) {
				byte[] tag = tagName.getBytes();

				sq = new byte[] { 57 };
				msgLen = ByteUtil.shortToByte((short) tag.length);
				System.arraycopy(sq, 0, data, dstPos, 1);
				dstPos += 1;
				System.arraycopy(msgLen, 0, data, dstPos, 2);
				dstPos += 2;
				System.arraycopy(tag, 0, data, dstPos, tag.length);
				dstPos += tag.length;
			}
		}else {
			if (tagName != null && !tagName.equals("")) {
				byte[] tag = tagName.getBytes();

				sq = new byte[] { 56 };
				msgLen = ByteUtil.shortToByte((short) tag.length);
				System.arraycopy(sq, 0, data, dstPos, 1);
				dstPos += 1;
				System.arraycopy(msgLen, 0, data, dstPos, 2);
				dstPos += 2;
				System.arraycopy(tag, 0, data, dstPos, tag.length);
				dstPos += tag.length;
			}
		}


		if(str!=null&&!str.equals("")){
			sq = new byte[] { 64 };
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;

			msgLen = ByteUtil.shortToByte((short) str.getBytes().length);

			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;

			System.arraycopy(str.getBytes(), 0, data, dstPos,
					str.getBytes().length);
			dstPos += str.getBytes().length;
		}

		if (equipment_id != null && !equipment_id.equals("")) {
			byte[] tag = equipment_id.getBytes();

			sq = new byte[] { 59 };
			msgLen = ByteUtil.shortToByte((short) tag.length);
			System.arraycopy(sq, 0, data, dstPos, 1);
			dstPos += 1;
			System.arraycopy(msgLen, 0, data, dstPos, 2);
			dstPos += 2;
			System.arraycopy(tag, 0, data, dstPos, tag.length);
			dstPos += tag.length;
		}

        // Last entry, so dstPos is not advanced. Any field appended after this one must advance
        // it.
        if(pkid != null && !pkid.equals("")){
            byte[] pkidBytes = pkid.getBytes();

            sq = new byte[] { 65 };
            msgLen = ByteUtil.shortToByte((short) pkidBytes.length);
            System.arraycopy(sq, 0, data, dstPos, 1);
            dstPos += 1;
            System.arraycopy(msgLen, 0, data, dstPos, 2);
            dstPos += 2;
            System.arraycopy(pkidBytes, 0, data, dstPos, pkidBytes.length);
        }

		DebugLog.log("SendNotice", "sendId="+ByteUtil.bytesToInt(sender_id, 0) +
				"messageContent="+message+"messageType="+messageType);
		Logger.log("dev_seq", "notice_send_req_1 data.length=" + data.length);
		int seq = JniRequestSender.msgProxy.proxy_Request_send(
				(short) 3015, data.length, data);
		Logger.log("dev_seq", "notice_send_req_2 seq=" + seq);
		// When the native sender returns 0 or less, a local counter is used instead. The first
		// fallback returns 2.
		if (seq <= 0) {
			seq = ++requestSeq;
		}
		return seq;
	}
	
	public static int sendCheckInStatus(String data) {
		byte[] dataBytes;
		Logger.log("dev_checkin", "check_in_status_req="+data);
		// A null payload is sent as length 0 with no data, not as an empty string.
		if(data==null){
			dataBytes = null;
			return JniRequestSender.msgProxy.proxy_Request_send(
					(short) 5029, 0, dataBytes);
		} else{
			dataBytes = data.getBytes();
			// getBytes uses the platform default charset. The length is the byte count, not the
			// character count.
			return JniRequestSender.msgProxy.proxy_Request_send(
					(short) 5029, (short) dataBytes.length, dataBytes);
		}
	}

	public static int sendChannelReadSet(String channel_id) {
		// Offline mode returns 0 without sending anything.
		if(Constants.isOffline){
			return 0;
		}
		JSONObject obj = new JSONObject();
		// A JSONException is only printed, and whatever fields were put are still sent.
		// readed_type is always 2 here.
		try {
			obj.put("channel_id", channel_id);
			obj.put("readed_type", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		byte[] dataBytes = data.getBytes();
		Logger.log("dev_checkin", "safety_channel_readed_set_req ="+data);
		return JniRequestSender.msgProxy.proxy_Request_send(
                (short) 5199, (short) dataBytes.length,
                dataBytes);
	}

	/**
	 * Fixed 13-byte packet: a count of 1, tag 1, length 8, then the first 8 bytes of accountId.
	 * accountId must hold at least 8 bytes or arraycopy throws.
	 */
	public static int sendPacket3017(byte[] accountId) {
		int messageLength = 2 + 3 + 8;
		byte[] packet = new byte[messageLength];
		byte[] tagCount = ByteUtil.shortToByte((short) 1);
		byte[] tag = {1};
		byte[] valueLength = ByteUtil.shortToByte((short) 8);
		System.arraycopy(tagCount, 0, packet, 0, 2);
		System.arraycopy(tag, 0, packet, 2, 1);
		System.arraycopy(valueLength, 0, packet, 3, 2);
		System.arraycopy(accountId, 0, packet, 5, 8);
		return JniRequestSender.msgProxy.proxy_Request_send((short) 3017, (short) messageLength, packet);
	}

	public static  int sendCheckInTplAdd(String data) {
		byte[] dataBytes;
		Logger.log("dev_checkin", "check_in_tpl_add_req="+data);
		if(data==null){
			dataBytes = null;
			return JniRequestSender.msgProxy.proxy_Request_send(
					(short) 5015, 0, dataBytes);
		} else{
			dataBytes = data.getBytes();
			return JniRequestSender.msgProxy.proxy_Request_send(
					(short) 5015, (short) dataBytes.length, dataBytes);
		}
	}

    /**
     * Sends an alert notice for the group and records a local copy of the message under the
     * returned sequence id.
     */
    public static int sendAlertMessage(Alert alert, GroupEntity groupEntity, Context mContext) {
        int seqId;
        byte[] title = new byte[0];
        byte[] tick = new byte[0];
        byte type = 15;
        String alertName = "";
        String msgContent = "";
        if (alert != null) {
            alertName = alert.getReason();
            String name = groupEntity.getInviteCode();
            // When shareMode is nonzero, a non-blank avatar URL replaces the invite code as the
            // display name. Otherwise a non-blank announcement does.
            if (groupEntity.getShareMode() != 0) {
                if (groupEntity.getAvatarUrl() != null && !groupEntity.getAvatarUrl().trim().equals("")) {
                    name = groupEntity.getAvatarUrl().trim();
                }
            } else {
                if (groupEntity.getAnnouncement() != null && !groupEntity.getAnnouncement().trim().equals("")) {
                    name = groupEntity.getAnnouncement().trim();
                }
            }
            String template = mContext.getString(R.string.sonim_str5);
            // [%1] is replaced by the chosen name and [%2] by the alert reason.
            msgContent = template.replace("[%1]", name).replace("[%2]", alertName);
        }

        MessageEntity msg = new MessageEntity();
        msg.setGroupId(groupEntity.getGroupId());
        msg.setMessageType(type);
        msg.setMessageContent(msgContent);
        msg.setSenderName(groupEntity.getInviteCode());
        msg.setSenderShortNum(Constants.shortNum);
        msg.setMessageTime(System.currentTimeMillis() / 1000);
        msg.setMessageTime(System.currentTimeMillis() / 1000);
        msg.setFileName(null);
        msg.setFileUrl("");
        msg.setFileSize(0);
        msg.setAlertName(alertName);
        msg.setFileLastTime(0);
        msg.setMessageState(1);
        msg.setStateCode((byte) 3);
        msg.setPriority((byte) 0);
        msg.setFileFlags((short) 0);

        // The sender id is the 4-byte form of Constants.shortNum, cut to an int.
        byte[] sendId = ByteUtil.int2byte((int) Constants.shortNum);

        boolean changeName = false;
        boolean changeAvatar = false;

        // The nickname is zero-padded to 64 bytes and truncated by bytes, so a multi-byte
        // character can be cut at the end.
        byte[] tagNickName = new byte[64];
        String groupName = groupEntity.getInviteCode();
        // changeName needs shareMode 0 and changeAvatar needs a nonzero shareMode, so at most one
        // is true and the branch order below does not matter.
        if (groupEntity.getAnnouncement() != null && !groupEntity.getAnnouncement().trim().equals("") && groupEntity
                .getShareMode() == 0) {
            changeName = true;
        }
        if (groupEntity.getAvatarUrl() != null && !groupEntity.getAvatarUrl().trim().equals("") && groupEntity.getShareMode() != 0) {
            changeAvatar = true;
        }

        // the nickname field holds at most 64 bytes
        if (groupName.getBytes().length <= 64) {
            System.arraycopy(groupName.getBytes(), 0, tagNickName, 0, groupName.getBytes().length);
        } else {
            System.arraycopy(groupName.getBytes(), 0, tagNickName, 0, 64);
        }

        if (changeName) {
            seqId = sendNotice(groupEntity.getGroupId(), type, msgContent, null, (byte) 3, (byte) 0, (byte) 0, (short)
                    0, null, 0, 0, title, tick,alert.getReason(), 0, 0, null, null, null, tagNickName, sendId,
                    groupEntity.getAnnouncement());
        } else {
            if (changeAvatar) {
                seqId = sendNotice(groupEntity.getGroupId(), type, msgContent, null, (byte) 3, (byte) 0, (byte) 0, (short)
                        0, null, 0, 0, title, tick,alert.getReason(), 0, 0, null, null, null, tagNickName, sendId,
                        groupEntity.getAvatarUrl());
            } else {
                seqId = sendNotice(groupEntity.getGroupId(), type, msgContent, null, (byte) 3, (byte) 0, (byte) 0, (short)
                        0, null, 0, 0, title, tick,alert.getReason(), 0, 0, null, null, null, tagNickName, sendId,
                        null);
            }

        }
        // The pending message is keyed by the decimal string of the sequence id, and the same id
        // is published in sendState.
        ChatActivity.sendingMessages.put(seqId + "", msg);
        SendAlertActivity.sendState = seqId;
        return seqId;
    }

    /**
     * Builds the notice payload as a 2-byte field count followed by fields of a 1-byte tag, a
     * 2-byte length and the value, then sends it as request 3015. A first pass counts fields and
     * bytes and a second pass writes them. Returns the proxy's sequence id, or a local one if the
     * proxy gives none.
     */
    public static int buildAndSendNotice(long mCurUserId, byte messageType, String messageContent, String title,
                                         byte msgSendType, byte senderType, byte mpriority, short messageFlag, List<UserInfo> list,
                                         int feedbackID, int forwardingID, byte[] mLatitude, byte[] mLongitude, String senderTime, long alertId,
                                         int panicObjectId, byte[] groupName, byte[] groupImg, byte[] groupShortNum, byte[] groupMemeber, byte[] sendId,
                                         String inviteCode, byte[] mRootThreadId, byte[] mThreadId) {
        // Any nonzero sender type is sent as 1.
        if (senderType != 0) {
            senderType = 1;
        }

        // The count starts at 3 for tags 1, 2 and 3 (content). The size starts at 17: a 2-byte
        // count, 11 bytes for tag 1 (3 plus an 8-byte id) and 4 bytes for tag 2 (3 plus 1). With
        // no optional fields the result is 30 bytes and a count of 5.
        int msgContLen = 3;
        int common = 17;
        if (messageContent == null || "".equals(messageContent)) {
            msgContLen = 2;
        } else {
            byte[] msgContByte = messageContent.getBytes();
            common = common + 3 + msgContByte.length;
        }

        if (title == null || "".equals(title)) {

        } else {
            byte[] msgTitleByte = title.getBytes();
            msgContLen = msgContLen + 1;
            common = common + 3 + msgTitleByte.length;
        }
        if (msgSendType != 0) {
            common = common + 4;
            msgContLen = msgContLen + 1;
        }
        // sender type, priority and message flag
        common = common + 4 + 4 + 5;
        msgContLen = msgContLen + 3;
        if (list == null || list.size() == 0) {

        } else {
            // Each member adds an 8-byte user id, so 3 members add 3 + 24 = 27 bytes.
            common = common + 3 + 8 * list.size();
            msgContLen = msgContLen + 1;

        }
        // 7 bytes: a 3-byte header and a 4-byte int. The forwarding id and panic object id are
        // sized the same way.
        if (feedbackID != 0) {
            msgContLen = msgContLen + 1;
            common = common + 7;
        }
        if (forwardingID != 0) {
            msgContLen = msgContLen + 1;
            common = common + 7;
        }

        if (senderTime == null || "".equals(senderTime)) {

        } else {
            msgContLen = msgContLen + 1;
            common = common + 3 + senderTime.getBytes().length;
        }

        if (mLatitude != null && mLatitude.length > 0) {
            msgContLen = msgContLen + 1;
            common = common + 3 + mLatitude.length;
        }

        // 11 bytes: a 3-byte header and an 8-byte alert id.
        if (alertId != 0) {
            msgContLen = msgContLen + 1;
            common = common + 11;
        }
        if (panicObjectId != 0) {// 添加报警对象id
            msgContLen = msgContLen + 1;
            common = common + 7;
        }
        // This slot is counted as a fixed 64-byte value (3 + 64), so callers pass a 64-byte array.
        if (groupMemeber != null) {
            msgContLen = msgContLen + 1;
            common = common + 67;
            try {
                // an empty name falls back to the logged-in user's name
                if (new String(groupMemeber).trim().equals("")) {
                    String name = Constants.loginUser.getName().trim();
                    if (name != null && !name.equals("")) {
                        if (name.getBytes().length <= 64) {
                            System.arraycopy(name.getBytes(), 0, groupMemeber, 0, name.getBytes().length);
                        } else {
                            System.arraycopy(name.getBytes(), 0, groupMemeber, 0, 64);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        if (sendId != null) {
            msgContLen = msgContLen + 1;
            common = common + 3 + 4;
        }
        if (groupName != null) {
            msgContLen = msgContLen + 1;
            common = common + 3 + groupName.length;
        }
        if (groupImg != null) {
            msgContLen = msgContLen + 1;
            common = common + 3 + groupImg.length;
        }
        if (groupShortNum != null) {
            msgContLen = msgContLen + 1;
            common = common + 3 + groupShortNum.length;
        }
        if (mLongitude != null && mLongitude.length > 0) {
            msgContLen = msgContLen + 1;
            common = common + 3 + mLongitude.length;
        }
        if (inviteCode != null && !inviteCode.equals("")) {
            msgContLen = msgContLen + 1;
            common = common + 67;
        }
        // Thread ids are counted only for message type 20, matching the 0x14 check in the write
        // pass.
        if (messageType == 20) {
            if (mRootThreadId != null) {
                msgContLen = msgContLen + 1;
                common = common + 3 + mRootThreadId.length;
            }
            if (mThreadId != null) {
                msgContLen = msgContLen + 1;
                common = common + 3 + mThreadId.length;
            }
        }
        // Read once so the size pass and the write pass see the same string. A second read could
        // differ in length.
        String deviceUuid = UUIDUtils.getDeviceUUID(Constants.mContext);
        if (deviceUuid != null && !deviceUuid.equals("")) {
            msgContLen = msgContLen + 1;
            common = common + 3 + deviceUuid.getBytes().length;
        }

        byte[] deviceInfoJson = null;
        // Device info is added only for type 17 unless msgSendType is 2, and for type 15 only with
        // msgSendType 3.
        if ((messageType == 17 && msgSendType != 2)
                || (messageType == 15 && msgSendType == 3)) {
            try {
                //获取当前wifi名字
                String wifiName = Constants.getWifiName();

                // 获取本地IP地址
                String localIp = Constants.getMyWifiIp();
                String deviceName = Constants.getDeviceName();

                JSONObject deviceInfo = new JSONObject();
                deviceInfo.put("wifi_name", wifiName);
                deviceInfo.put("device_name", deviceName);
                deviceInfo.put("accuracy", MyApplication.getInstance().getLocationAccuracyF());
                deviceInfo.put("floor", MyApplication.getInstance().getBeaconFloor());
                deviceInfo.put("address",MyApplication.getInstance().getLocationText());
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(localIp);
                deviceInfo.put("local_ip", jsonArray);

                String deviceInfoString = deviceInfo.toString();
                Logger.log("sendPanic", "deviceInfoJson=" + deviceInfoString + " messageType=" + messageType);
                deviceInfoJson = deviceInfoString.getBytes();
                msgContLen = msgContLen + 1;
                common = common + 3 + deviceInfoJson.length;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The buffer is sized exactly from the pass above, and every write below must mirror one
        // of those size steps under the same condition. Otherwise arraycopy overruns the array or
        // zero bytes are left at the end.
        byte[] data = new byte[common];
        byte[] msgCont = ByteUtil.shortToByte((short) msgContLen);
        System.arraycopy(msgCont, 0, data, 0, 2);
        Logger.log("lujinagng", "notice_send_req seq=" + 1);
        byte[] seq = new byte[]{1};
        byte[] length = ByteUtil.shortToByte((short) 8);
        System.arraycopy(seq, 0, data, 2, 1);
        System.arraycopy(length, 0, data, 3, 2);
        System.arraycopy(ByteUtil.longToByte(mCurUserId), 0, data, 5, 8);

        Logger.log("lujinagng", "notice_send_req seq=" + 2 + " ");
        seq = new byte[]{2};
        length = ByteUtil.shortToByte((short) 1);
        System.arraycopy(seq, 0, data, 13, 1);
        System.arraycopy(length, 0, data, 14, 2);
        System.arraycopy(new byte[]{messageType}, 0, data, 16, 1);

        // The write position starts after the fixed header of count, tag 1 and tag 2.
        int i = 17;
        if (messageContent == null || "".equals(messageContent)) {

        } else {
            Logger.log("lujinagng", "notice_send_req seq=" + 3);
            byte[] msgContByte = messageContent.getBytes();
            byte[] seq2 = new byte[]{3};
            length = ByteUtil.shortToByte((short) msgContByte.length);
            System.arraycopy(seq2, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(messageContent.getBytes(), 0, data, i + 3, msgContByte.length);
            i = i + 3 + msgContByte.length;
        }

        if (title == null || "".equals(title)) {

        } else {
            Logger.log("lujinagng", "notice_send_req seq=" + 4);
            byte[] msgTitleByte = title.getBytes();
            byte[] seq4 = new byte[]{4};
            length = ByteUtil.shortToByte((short) msgTitleByte.length);
            System.arraycopy(seq4, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(title.getBytes(), 0, data, i + 3, msgTitleByte.length);
            i = i + 3 + msgTitleByte.length;
        }
        if (msgSendType != 0) {
            Logger.log("lujinagng", "notice_send_req seq=" + 5);
            byte[] seq5 = new byte[]{5};
            length = ByteUtil.shortToByte((short) 1);
            System.arraycopy(seq5, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(new byte[]{msgSendType}, 0, data, i + 3, 1);
            i = i + 4;
        }
        Logger.log("lujinagng", "notice_send_req seq=" + 6 + "senderType=" + senderType);
        byte[] seq6 = new byte[]{6};
        length = ByteUtil.shortToByte((short) 1);
        System.arraycopy(seq6, 0, data, i, 1);
        System.arraycopy(length, 0, data, i + 1, 2);
        System.arraycopy(new byte[]{senderType}, 0, data, i + 3, 1);
        Logger.log("lujinagng", "notice_send_req seq=" + 7);
        byte[] seq7 = new byte[]{7};
        length = ByteUtil.shortToByte((short) 1);
        System.arraycopy(seq7, 0, data, i + 4, 1);
        System.arraycopy(length, 0, data, i + 5, 2);
        System.arraycopy(new byte[]{mpriority}, 0, data, i + 7, 1);
        Logger.log("lujinagng", "notice_send_req seq=" + 8);
        byte[] seq8 = new byte[]{8};
        length = ByteUtil.shortToByte((short) 2);
        System.arraycopy(seq8, 0, data, i + 8, 1);
        System.arraycopy(length, 0, data, i + 9, 2);
        System.arraycopy(ByteUtil.shortToByte(messageFlag), 0, data, i + 11, 2);
        // Skips past tags 6, 7 and 8 (3 × 4 bytes plus 1 extra for the 2-byte flag).
        i = i + 13;

        if (list == null || list.size() == 0) {

        } else {
            Logger.log("lujinagng", "notice_send_req seq=" + 9);
            byte[] seq9 = new byte[]{9};
            // The length is 8 bytes per member, written in list order.
            length = ByteUtil.shortToByte((short) (list.size() * 8));
            System.arraycopy(seq9, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            int temp = i + 3;
            Iterator<UserInfo> iterator = list.iterator();
            while (iterator.hasNext()) {
                byte[] member = ByteUtil.longToByte(iterator.next().getUserId());
                System.arraycopy(member, 0, data, temp, 8);
                temp = temp + 8;
            }
            i = temp;
        }
        if (feedbackID != 0) {
            Logger.log("lujinagng", "notice_send_req seq=" + 10);
            byte[] seq10 = new byte[]{10};
            length = ByteUtil.shortToByte((short) 4);
            System.arraycopy(seq10, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(ByteUtil.int2byte(feedbackID), 0, data, i + 3, 4);
            i = i + 3 + 4;
        }

        if (forwardingID != 0) {
            Logger.log("lujinagng", "notice_send_req seq=" + 11);
            byte[] seq11 = new byte[]{11};
            length = ByteUtil.shortToByte((short) 4);
            System.arraycopy(seq11, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(ByteUtil.int2byte(forwardingID), 0, data, i + 3, 4);
            i = i + 3 + 4;
        }

        // Fields are written in a different order than they were sized, for example longitude
        // after latitude here. Only the totals have to agree.
        if (mLatitude == null || mLatitude.length <= 0) {

        } else {
            Logger.log("lujinagng", "notice_send_req seq=" + 12);
            byte[] seq12 = new byte[]{12};
            length = ByteUtil.shortToByte((short) mLatitude.length);
            System.arraycopy(seq12, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(mLatitude, 0, data, i + 3, mLatitude.length);
            i = i + 3 + mLatitude.length;
        }

        if (mLongitude == null || mLongitude.length <= 0) {

        } else {
            Logger.log("lujinagng", "notice_send_req seq=" + 13);
            byte[] seq13 = new byte[]{13};
            length = ByteUtil.shortToByte((short) mLongitude.length);
            System.arraycopy(seq13, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(mLongitude, 0, data, i + 3, mLongitude.length);
            i = i + 3 + mLongitude.length;
        }

        if (senderTime == null || "".equals(senderTime)) {

        } else {
            Logger.log("lujinagng", "notice_send_req seq=" + 14);
            byte[] seq14 = new byte[]{14};
            byte[] vcardBuffer = senderTime.getBytes();
            length = ByteUtil.shortToByte((short) vcardBuffer.length);
            System.arraycopy(seq14, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(senderTime.getBytes(), 0, data, i + 3, vcardBuffer.length);
            i = i + 3 + vcardBuffer.length;
        }

        if (alertId != 0) {
            Logger.log("lujinagng", "notice_send_req seq=" + 16);
            byte[] seq16 = new byte[]{16};
            length = ByteUtil.shortToByte((short) 8);
            System.arraycopy(seq16, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            byte[] alertIdLong = ByteUtil.longToByte(alertId);
            System.arraycopy(alertIdLong, 0, data, i + 3, alertIdLong.length);
            i = i + 3 + 8;
        }
        if (panicObjectId != 0) {// 添加panicId
            Logger.log("lujinagng", "notice_send_req seq=" + 18);
            byte[] seq18 = new byte[]{18};
            length = ByteUtil.shortToByte((short) 4);
            System.arraycopy(seq18, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            Logger.log("zhujian", "notice_send before panicObjectId:" + panicObjectId);
            byte[] panBytes = ByteUtil.int2byte(panicObjectId);
            Logger.log("zhujian", "notice_send panicObjectId:" + ByteUtil.bytesToInt(panBytes, 0));
            System.arraycopy(panBytes, 0, data, i + 3, panBytes.length);
            i = i + 3 + 4;
        }

        if (groupName != null) {
            Logger.log("lujinagng", "notice_send_req seq=" + 19);
            byte[] seq19 = new byte[]{19};
            length = ByteUtil.shortToByte((short) groupName.length);
            System.arraycopy(seq19, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(groupName, 0, data, i + 3, groupName.length);
            i = i + 3 + groupName.length;
        }
        if (groupImg != null) {
            Logger.log("lujinagng", "notice_send_req seq=" + 20);
            byte[] seq20 = new byte[]{20};
            length = ByteUtil.shortToByte((short) groupImg.length);
            System.arraycopy(seq20, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(groupImg, 0, data, i + 3, groupImg.length);
            i = i + 3 + groupImg.length;
        }
        if (groupShortNum != null) {
            Logger.log("lujinagng", "notice_send_req seq=" + 21);
            byte[] seq21 = new byte[]{21};
            length = ByteUtil.shortToByte((short) groupShortNum.length);
            System.arraycopy(seq21, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(groupShortNum, 0, data, i + 3, groupShortNum.length);
            i = i + 3 + groupShortNum.length;
        }
        if (groupMemeber != null) {
            Logger.log("lujinagng", "notice_send_req seq=" + 21);
            byte[] seq22 = new byte[]{22};
            length = ByteUtil.shortToByte((short) 64);
            System.arraycopy(seq22, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(groupMemeber, 0, data, i + 3, groupMemeber.length);
            i = i + 3 + 64;
        }
        if (sendId != null) {
            Logger.log("lujinagng", "notice_send_req seq=" + 21);
            byte[] seq23 = new byte[]{23};
            length = ByteUtil.shortToByte((short) 4);
            System.arraycopy(seq23, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(sendId, 0, data, i + 3, 4);
            i = i + 3 + 4;
        }
        // The invite code is zero-padded or cut to exactly 64 bytes, which matches the 67 bytes
        // counted for it.
        if (inviteCode != null && !inviteCode.equals("")) {
            byte[] seq24 = new byte[]{24};
            length = ByteUtil.shortToByte((short) 64);
            byte[] tag = new byte[64];
            if (inviteCode.getBytes().length <= 64) {
                System.arraycopy(inviteCode.getBytes(), 0, tag, 0, inviteCode.getBytes().length);
            } else {
                System.arraycopy(inviteCode.getBytes(), 0, tag, 0, 64);
            }
            System.arraycopy(seq24, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(tag, 0, data, i + 3, 64);
            i = i + 3 + 64;
        }

        if (messageType == 0x14) {
            if (mRootThreadId != null) {
                byte[] seq26 = new byte[]{26};
                length = ByteUtil.shortToByte((short) mRootThreadId.length);
                System.arraycopy(seq26, 0, data, i, 1);
                System.arraycopy(length, 0, data, i + 1, 2);
                System.arraycopy(mRootThreadId, 0, data, i + 3, mRootThreadId.length);
                i = i + 3 + mRootThreadId.length;
            }
            if (mThreadId != null) {
                byte[] seq27 = new byte[]{27};
                length = ByteUtil.shortToByte((short) mThreadId.length);
                System.arraycopy(seq27, 0, data, i, 1);
                System.arraycopy(length, 0, data, i + 1, 2);
                System.arraycopy(mThreadId, 0, data, i + 3, mThreadId.length);
                i = i + 3 + mThreadId.length;
            }
        }

        if (deviceUuid != null && !deviceUuid.equals("")) {
            byte[] tlv = deviceUuid.getBytes();
            byte[] seq59 = new byte[]{59};
            length = ByteUtil.shortToByte((short) tlv.length);
            System.arraycopy(seq59, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(tlv, 0, data, i + 3, tlv.length);
            i = i + 3 + tlv.length;
        }
        // This is the last field, so the write position is not advanced.
        if(deviceInfoJson != null) {
            byte[] seq67 = new byte[]{67};
            length = ByteUtil.shortToByte((short) deviceInfoJson.length);
            System.arraycopy(seq67, 0, data, i, 1);
            System.arraycopy(length, 0, data, i + 1, 2);
            System.arraycopy(deviceInfoJson, 0, data, i + 3, deviceInfoJson.length);
        }

        DebugLog.log("SendNotice", "sendId=" + ByteUtil.bytesToInt(sendId, 0) + "messageContent=" + messageContent +
                "messageType=" + messageType);
        Logger.log("zhujian", "notice_send_req_1 data.length=" + data.length);
        int seqId = JniRequestSender.msgProxy.proxy_Request_send((short) 3015, data.length, data);
        Logger.log("zhujian", "notice_send_req_2 seq=" + seqId);
        // A non-positive id from the proxy is replaced by the next value of the local counter, so
        // the caller still gets a key to track the send by.
        if (seqId <= 0) {
            // 生成一个seqId
            return ++requestSeq;
        } else {
            return seqId;
        }
    }

    /**
     * Sends request 5019. A null tag sends it with no payload, and otherwise the string's bytes
     * are the payload.
     */
    public static int sendStringRequest(String mCustomTagMdm) {
        int seqId;
        if (mCustomTagMdm == null) {
            seqId = JniRequestSender.msgProxy.proxy_Request_send((short) 5019, 0, null);
        } else {
            byte[] data = mCustomTagMdm.getBytes();
            seqId = JniRequestSender.msgProxy.proxy_Request_send((short) 5019, (short) data.length, data);
        }

        return seqId;
    }

	public static int sendPanicStart(GroupEntity groupEntity, Context mContext){
		// Offline, nothing is sent or stored and 0 is returned as the send id.
		if(Constants.isOffline){
			return 0;
		}
		int mSendId = 0;
		String inviteCode = groupEntity.getInviteCode();
		byte[] longitudeByte = ByteUtil.DoubleToArray(0);
		byte[] latitudeByte = ByteUtil.DoubleToArray(0);
		byte[] locationByte = new byte[16];
		System.arraycopy(longitudeByte, 0, locationByte, 0, 8);
		System.arraycopy(latitudeByte, 0, locationByte, 8, 8);
		String messageContent = mContext.getString(R.string.panic_start).replace("[%1]",inviteCode);
		MessageEntity messageEntity = new MessageEntity();
		messageEntity.setGroupId(groupEntity.getGroupId());
		messageEntity.setChannelType((byte) 0x11);
		messageEntity.setMessageContent(messageContent);
		// the chat's row shows content and tells its own by senderId
		messageEntity.setContent(messageContent);
		messageEntity.setSenderName(groupEntity.getInviteCode());
		messageEntity.setSenderShortNum(Constants.shortNum);
		messageEntity.setSenderId(Constants.shortNum);
		// Time is in whole seconds.
		messageEntity.setMessageTime(System.currentTimeMillis()/1000);
		messageEntity.setMessageTime(System.currentTimeMillis()/1000);
		messageEntity.setFileUrl("");
		messageEntity.setFileSize(0);
		messageEntity.setFileLastTime(0);
		messageEntity.setMessageState(1);
		messageEntity.setStateCode((byte)0x1);
		messageEntity.setPriority((byte)0);
		messageEntity.setFileFlags((short) 0);

		byte[] shortNumBytes = ByteUtil.int2byte((int) Constants.shortNum);
		byte[] groupInfoBytesPanic = new byte[64];

		String pMessage = groupEntity.getInviteCode();

		// Sender info is zero-padded or truncated to 64 bytes
		if (pMessage == null)
			pMessage = "";
		// A 10-byte invite code fills bytes 0–9 and leaves 54 zero bytes.
		if (pMessage.getBytes().length <= 64) {
			System.arraycopy(pMessage.getBytes(), 0, groupInfoBytesPanic, 0, pMessage.getBytes().length);
		} else {
			System.arraycopy(pMessage.getBytes(), 0, groupInfoBytesPanic, 0, 64);
		}

		// The only recipient listed is the sender's own short number.
		List<UserInfo> listMember = new ArrayList<UserInfo>();
		UserInfo member = new UserInfo();
		member.setUserId(Constants.shortNum);
		listMember.add(member);
		mSendId = sendNotice(
				groupEntity.getGroupId(), (byte) 0x11, messageContent, null,
				(byte) 0x01, (byte) 0x0, (byte) 0x01, (short) 1, listMember, 0,
				0, null, null, null, 0L, (int)Constants.shortNum, null, null,
				null, groupInfoBytesPanic, shortNumBytes, null);
		// The notice is already sent here, so storage or UI errors are only printed and the send
		// id is still returned.
		try {
			MessageDao mdao = new MessageDao();
			messageEntity.setMessageId(mdao.insert(messageEntity, Constants.account));
			ChatActivity.panicSendId = mSendId;
			// Keyed by the send id as a string, so later status for this send can find the stored
			// entity.
			ChatActivity.sendingMessages.put(mSendId + "",
					messageEntity);

			GroupEntity groupEntity21 = MainActivity.groupMap.get(messageEntity.getGroupId() + "");
			if (groupEntity21 != null) {
				MessageEntity entitys = groupEntity21.getSettings();
				// The group keeps only its newest message, replaced when absent or older by send
				// time.
				if (entitys == null) {
					groupEntity21.setSettings(messageEntity);
				} else {
					if (entitys.getSendTime() < messageEntity.getSendTime())
						groupEntity21.setSettings(messageEntity);
				}
			}
			// The chat screen is told only when it is open on this same group and its handler
			// exists; message 128 carries the stored entity.
			if (Constants.mContext != null && Constants.isInGroup && Constants.inGroupId == groupEntity.getGroupId() && ChatActivity.messageHandler != null) {
				Message msg = new Message();
				msg.what = 128;
				msg.getData().putSerializable("messageEntity", messageEntity);
				ChatActivity.messageHandler.sendMessage(msg);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		return mSendId;
	}

	/**
	 * Handles some request sending.
	 */

    /**
     * Builds a notice request of tag-length-value items after a 2-byte item count and sends it as
     * request 3015. It returns the sequence number of the send. Optional items are left out when
     * their argument is null, empty or zero, as checked below. The length is computed in a first
     * pass, and the second pass fills the array.
     */
    public static int sendNotice(long groupId,
                                 byte noticeType,
                                 String noticeContent,
                                 String clientId,
                                 byte spare,
                                 byte senderType,
                                 byte panicCat,
                                 short panicPriority,
                                 List<UserInfo> receiverList,
                                 int longitude,
                                 int latitude,
                                 byte[] img,
                                 byte[] video,
                                 String extra,
                                 long attachId,
                                 int panicObjectId,
                                 byte[] areaId,
                                 byte[] fileName,
                                 byte[] blockCellId,
                                 byte[] senderName,
                                 byte[] sendId,
                                 String shortMsg,
                                 byte[] shortMsgImg,
                                 byte[] shortMsgVideo,
                                 byte authState,
                                 String customInputData,
                                 String tagText) {
        // any non-zero sender type is sent as 1
        if (senderType != 0) {
            senderType = 1;
        }
        if (noticeContent != null) {
            noticeContent = noticeContent.trim();
        }
        // Every "encrypt_" occurrence is removed from the client id. If nothing remains, as with
        // "encrypt_" alone, the current time in milliseconds is used so the id is not sent empty.
        // A null or empty id is left as is and omitted.
        if (clientId != null && !clientId.equals("")) {
            clientId = clientId.replace("encrypt_", "");
            if (clientId.equals("")) {
                clientId = "" + System.currentTimeMillis();
            }
        }
        // item count, groupId item and noticeType item
        int messageCount = 2;
        // Two bytes for the item count, then groupId (tag, size, 8 bytes) and noticeType (tag,
        // size, 1 byte), which are always present: 2 + 11 + 4 = 17. With content "hi" the length
        // becomes 17 + 3 + 2 = 22.
        int length = 2 + (1 + 2 + 8) + (1 + 2 + 1);
        // Strings are measured with getBytes(), the same call used when writing, so a multi-byte
        // character counts for more than one byte.
        if (noticeContent != null && !"".equals(noticeContent)) {
            messageCount++;
            length += (1 + 2) + noticeContent.getBytes().length;//1表示 tag,2表示长度
        }
        if (clientId != null && !"".equals(clientId)) {
            messageCount++;
            length += (1 + 2) + clientId.getBytes().length;
        }
        // A spare of 0 means item 5 is not sent.
        if (spare != 0) {
            messageCount++;
            length += (1 + 2) + 1;
        }
        // senderType, panicCat and panicPriority are always sent
        messageCount += 3;
        length += (1 + 2) + 1 + (1 + 2) + 1 + (1 + 2) + 2;
        if (receiverList != null && receiverList.size() != 0) {
            messageCount++;
            length += (1 + 2) + receiverList.size() * 8;
        }
        // Zero counts as absent, so a longitude or latitude of exactly 0 is never sent.
        if (longitude != 0) {
            messageCount++;
            length += (1 + 2) + 4;
        }
        if (latitude != 0) {
            messageCount++;
            length += (1 + 2) + 4;
        }
        if (extra != null && !"".equals(extra)) {
            messageCount++;
            length += (1 + 2) + extra.getBytes().length;
        }
        if (img != null && img.length > 0) {
            messageCount++;
            length += (1 + 2) + img.length;
        }
        if (attachId != 0L) {
            messageCount++;
            length += (1 + 2) + 8;
        }
        if (panicObjectId != 0) {
            messageCount++;
            length += (1 + 2) + 4;
        }
        // Only null omits this item; an empty string still sends a zero-length item.
        if (customInputData != null) {
            messageCount++;
            length += (1 + 2) + customInputData.getBytes().length;
        }
        if (senderName != null) {
            messageCount++;
            // The sender name item always takes 64 bytes in the length, whatever array is passed
            // in.
            length += (1 + 2) + 64;
            try {
                // a blank sender name is replaced by the logged-in user's name
                if (new String(senderName).trim().equals("")) {
                    // The login name is cut to 64 bytes if longer. A shorter name is followed by
                    // zero bytes because the array is fresh. Any exception in this block is
                    // swallowed, and the item is still written.
                    senderName = new byte[64];
                    String userName = Constants.loginUser.getName().trim();
                    if (userName != null && !userName.equals("")) {
                        if (userName.getBytes().length <= 64) {
                            System.arraycopy(userName.getBytes(), 0, senderName, 0, userName.getBytes().length);
                        } else {
                            System.arraycopy(userName.getBytes(), 0, senderName, 0, 64);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (sendId != null) {
            messageCount++;
            length += (1 + 2) + 4;
        }
        if (areaId != null) {
            messageCount++;
            length += (1 + 2) + areaId.length;
        }
        if (fileName != null) {
            messageCount++;
            length += (1 + 2) + fileName.length;
        }
        if (blockCellId != null) {
            messageCount++;
            length += (1 + 2) + blockCellId.length;
        }
        if (video != null && video.length > 0) {
            messageCount++;
            length += (1 + 2) + video.length;
        }
        // Only whether shortMsg is non-empty affects the length; its value always occupies 64
        // bytes.
        if (shortMsg != null && !shortMsg.equals("")) {
            messageCount++;
            length += (1 + 2) + 64;
        }
        // These items are sent only for notice type 20. A non-null empty array still yields a
        // zero-length item.
        if (noticeType == 20) {
            //如果带了图片
            if (shortMsgImg != null) {
                messageCount++;
                length += (1 + 2) + shortMsgImg.length;
            }
            //如果带了视频
            if (shortMsgVideo != null) {
                messageCount++;
                length += (1 + 2) + shortMsgVideo.length;
            }
        }
        // Types 19 and 20 always carry the one-byte auth state item.
        if (noticeType == 20 || noticeType == 19) {
            messageCount++;
            length += (1 + 2) + 1;
        }
        // The UUID is read once and reused when writing, so the counted length and the written
        // bytes come from the same value.
        String uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
        if (uuid != null && !uuid.equals("")) {
            messageCount++;
            length += (1 + 2) + uuid.getBytes().length;
        }
        if (tagText != null && !tagText.equals("")) {
            messageCount++;
            length += (1 + 2) + tagText.getBytes().length;
        }

        byte[] deviceInfoJsonbyte = null;
        // Device info JSON is added for type 17 unless spare is 2, and for type 15 only when spare
        // is 3.
        if ((noticeType == 17 && spare != 2) || (noticeType == 15 && spare == 3)) {
            try {
                String wifiName = Constants.getWifiName();
                String wifiIp = Constants.getMyWifiIp();
                String mDeviceName = Constants.getDeviceName();
                JSONObject obj = new JSONObject();
                obj.put("wifi_name", wifiName);
                obj.put("device_name", mDeviceName);
                obj.put("accuracy", MyApplication.getInstance().getLocationAccuracyF());
                obj.put("floor", MyApplication.getInstance().getBeaconFloor());
                obj.put("address", MyApplication.getInstance().getLocationText());
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(wifiIp);
                obj.put("local_ip", jsonArray);
                String deviceInfoJson = obj.toString();
                Logger.log("sendPanic", "deviceInfoJson=" + deviceInfoJson + " messageType=" + noticeType);
                deviceInfoJsonbyte = deviceInfoJson.getBytes();
                // The count and length grow only after the JSON is built. A JSONException
                // therefore skips the item without leaving a counted but unwritten slot.
                messageCount++;
                length += (1 + 2) + deviceInfoJsonbyte.length;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // each item is written as tag (1 byte), length (2 bytes) and value
        byte[] data = new byte[length];
        // The count and total length above must match the items written below exactly. A counted
        // item that is not written leaves zero bytes at the end and a wrong count. The counting
        // order need not follow the write order; only the write order sets the order on the wire.
        System.arraycopy(ByteUtil.shortToByte((short) (messageCount)), 0, data, 0, 2);
        int index = 2;
        Logger.log("mingtao", "notice_send_req seq=1");
        byte[] tag = new byte[]{0x01};
        byte[] size = ByteUtil.shortToByte((short) 8);
        System.arraycopy(tag, 0, data, index, 1);
        System.arraycopy(size, 0, data, index += 1, 2);
        System.arraycopy(ByteUtil.longToByte(groupId), 0, data, index += 2, 8);

        Logger.log("mingtao", "notice_send_req seq=2 ");
        tag = new byte[]{0x02};
        size = ByteUtil.shortToByte((short) 1);
        System.arraycopy(tag, 0, data, index += 8, 1);
        System.arraycopy(size, 0, data, index += 1, 2);
        byte[] noticeContent2 = new byte[]{noticeType};
        System.arraycopy(noticeContent2, 0, data, index += 2, 1);

        if (noticeContent != null && !"".equals(noticeContent)) {
            Logger.log("mingtao", "notice_send_req seq=3");
            tag = new byte[]{0x03};
            byte[] content = noticeContent.getBytes();
            int contentLength = content.length;
            // The (short) cast keeps only the low 16 bits. A value longer than 65535 bytes cannot
            // be described by its 2-byte size field, and the same holds for every item below.
            size = ByteUtil.shortToByte((short) contentLength);
            // After item 2, index points at the noticeType value byte, not past it, so this tag is
            // written one byte further on.
            System.arraycopy(tag, 0, data, index += 1, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(content, 0, data, index += 2, contentLength);
            index += contentLength;
        } else {
            // No content item, but index must still step past the noticeType value so the next
            // item starts right after the last written byte.
            index += 1;
        }

        if (clientId != null && !"".equals(clientId)) {
            Logger.log("mingtao", "notice_send_req seq=4");
            tag = new byte[]{0x04};
            byte[] cIdbyte = clientId.getBytes();
            int cIdbyteLength = cIdbyte.length;
            size = ByteUtil.shortToByte((short) cIdbyteLength);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(clientId.getBytes(), 0, data, index += 2, cIdbyteLength);
            index += cIdbyteLength;
        }

        if (spare != 0) {
            Logger.log("mingtao", "notice_send_req seq=5");
            tag = new byte[]{0x05};
            size = ByteUtil.shortToByte((short) 1);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(new byte[]{spare}, 0, data, index += 2, 1);
            index += 1;
        }

        Logger.log("mingtao", "notice_send_req seq=6" + "senderType=" + senderType);
        tag = new byte[]{0x06};
        size = ByteUtil.shortToByte((short) 1);
        System.arraycopy(tag, 0, data, index, 1);
        System.arraycopy(size, 0, data, index += 1, 2);
        System.arraycopy(new byte[]{senderType}, 0, data, index += 2, 1);

        Logger.log("mingtao", "notice_send_req seq=7");
        tag = new byte[]{0x07};
        size = ByteUtil.shortToByte((short) 1);
        // Unlike the items around it, index still points at the senderType value byte here. So the
        // tag goes at index+1, the size at index+2..3 and the value at index+4. Index is left on
        // that value byte, and item 8 steps past it with its first +1.
        System.arraycopy(tag, 0, data, index + 1, 1);
        System.arraycopy(size, 0, data, index + 2, 2);
        System.arraycopy(new byte[]{panicCat}, 0, data, index += 4, 1);

        Logger.log("mingtao", "notice_send_req seq=8");
        tag = new byte[]{0x08};
        size = ByteUtil.shortToByte((short) 2);
        System.arraycopy(tag, 0, data, index += 1, 1);
        System.arraycopy(size, 0, data, index += 1, 2);
        System.arraycopy(ByteUtil.shortToByte(panicPriority), 0, data, index += 2, 2);
        index += 2;

        if (receiverList != null && receiverList.size() != 0) {
            Logger.log("mingtao", "notice_send_req seq=9");
            tag = new byte[]{0x09};
            size = ByteUtil.shortToByte((short) (receiverList.size() * 8));
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            index += 2;
            for (UserInfo userInfo : receiverList) {
                // Each receiver takes 8 bytes for its user id, matching receiverList.size() * 8
                // above.
                byte[] temp = ByteUtil.longToByte((userInfo.getUserId()));
                System.arraycopy(temp, 0, data, index, 8);
                index += 8;
            }
        }
        if (longitude != 0) {
            Logger.log("mingtao", "notice_send_req seq=10");
            tag = new byte[]{0x0A};
            size = ByteUtil.shortToByte((short) 4);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(ByteUtil.int2byte(longitude), 0, data, index += 2, 4);
            index += 4;
        }
        if (latitude != 0) {
            Logger.log("mingtao", "notice_send_req seq=11");
            tag = new byte[]{0x0B};
            size = ByteUtil.shortToByte((short) 4);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(ByteUtil.int2byte(latitude), 0, data, index += 2, 4);
            index += 4;
        }
        if (img != null && img.length > 0) {
            Logger.log("mingtao", "notice_send_req seq=12");
            tag = new byte[]{0x0C};
            size = ByteUtil.shortToByte((short) (img.length));
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(img, 0, data, index += 2, img.length);
            index += img.length;
        }
        if (video != null && video.length > 0) {
            Logger.log("mingtao", "notice_send_req seq=13");
            tag = new byte[]{0x0D};
            int videoLength = video.length;
            size = ByteUtil.shortToByte((short) videoLength);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(video, 0, data, index += 2, videoLength);
            index += videoLength;
        }
        if (extra != null && !"".equals(extra)) {
            Logger.log("mingtao", "notice_send_req seq=14");
            tag = new byte[]{0x0E};
            byte[] extraByte = extra.getBytes();
            int extraByteLength = extraByte.length;
            size = ByteUtil.shortToByte((short) extraByteLength);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(extra.getBytes(), 0, data, index += 2, extraByteLength);
            index += extraByteLength;
        }

        if (attachId != 0L) {
            Logger.log("mingtao", "notice_send_req seq=16");
            tag = new byte[]{0x10};
            size = ByteUtil.shortToByte((short) 8);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            byte[] t = ByteUtil.longToByte(attachId);
            System.arraycopy(t, 0, data, index += 2, t.length);
            index += 8;
        }

        if (panicObjectId != 0) {
            Logger.log("mingtao", "notice_send_req seq=18");
            tag = new byte[]{0x12};
            size = ByteUtil.shortToByte((short) 4);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            Logger.log("weilin", "notice_send before panicObjectId:" + panicObjectId);
            byte[] temp = ByteUtil.int2byte(panicObjectId);
            Logger.log("weilin", "notice_send panicObjectId:" + ByteUtil.bytesToInt(temp, 0));
            System.arraycopy(temp, 0, data, index += 2, temp.length);
            index += 4;
        }

        if (areaId != null) {
            Logger.log("mingtao", "notice_send_req seq=19");
            tag = new byte[]{0x13};
            size = ByteUtil.shortToByte((short) areaId.length);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(areaId, 0, data, index += 2, areaId.length);
            index += areaId.length;
        }

        if (fileName != null) {
            Logger.log("mingtao", "notice_send_req seq=20");
            tag = new byte[]{0x14};
            size = ByteUtil.shortToByte((short) (fileName.length));
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(fileName, 0, data, index += 2, fileName.length);
            index += fileName.length;
        }

        if (blockCellId != null) {
            Logger.log("mingtao", "notice_send_req seq=21");
            tag = new byte[]{0x15};
            size = ByteUtil.shortToByte((short) (blockCellId.length));
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(blockCellId, 0, data, index += 2, blockCellId.length);
            index += blockCellId.length;
        }

        if (senderName != null) {
            Logger.log("mingtao", "notice_send_req seq=21");
            tag = new byte[]{0x16};
            // The size field and the advance are fixed at 64 to match the length counted above.
            size = ByteUtil.shortToByte((short) (64));
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(senderName, 0, data, index += 2, senderName.length);
            index += 64;
        }

        if (sendId != null) {
            Logger.log("mingtao", "notice_send_req seq=21");
            tag = new byte[]{0x17};
            size = ByteUtil.shortToByte((short) (4));
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(sendId, 0, data, index += 2, 4);
            index += 4;
        }
        if (shortMsg != null && !shortMsg.equals("")) {
            tag = new byte[]{0x18};
            size = ByteUtil.shortToByte((short) (64));
            byte[] shortMsgTemp = new byte[64];
            // The short message is cut or zero-padded to exactly 64 bytes. For example, "Fire"
            // fills 4 bytes followed by 60 zeros.
            if (shortMsg.getBytes().length <= 64) {
                System.arraycopy(shortMsg.getBytes(), 0, shortMsgTemp, 0, shortMsg.getBytes().length);
            } else {
                System.arraycopy(shortMsg.getBytes(), 0, shortMsgTemp, 0, 64);
            }
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(shortMsgTemp, 0, data, index += 2, 64);
            index += 64;
        }
        if (noticeType == 20) {
            if (shortMsgImg != null) {
                tag = new byte[]{0x1A};
                size = ByteUtil.shortToByte((short) (shortMsgImg.length));
                System.arraycopy(tag, 0, data, index, 1);
                System.arraycopy(size, 0, data, index += 1, 2);
                System.arraycopy(shortMsgImg, 0, data, index += 2, shortMsgImg.length);
                index += shortMsgImg.length;
            }
            if (shortMsgVideo != null) {
                tag = new byte[]{0x1B};
                size = ByteUtil.shortToByte((short) (shortMsgVideo.length));
                System.arraycopy(tag, 0, data, index, 1);
                System.arraycopy(size, 0, data, index += 1, 2);
                System.arraycopy(shortMsgVideo, 0, data, index += 2, shortMsgVideo.length);
                index += shortMsgVideo.length;
            }
        }
        if (noticeType == 20 || noticeType == 19) {
            tag = new byte[]{0x1E};
            size = ByteUtil.shortToByte((short) (1));
            byte[] temp = new byte[]{authState};
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(temp, 0, data, index += 2, 1);
            index += 1;
        }

        if (customInputData != null) {
            tag = new byte[]{0x3A};
            int customInputDataTemp = customInputData.getBytes().length;
            size = ByteUtil.shortToByte((short) customInputDataTemp);
            byte[] temp = customInputData.getBytes();
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(temp, 0, data, index += 2, customInputDataTemp);
            index += customInputDataTemp;
        }
        if (uuid != null && !uuid.equals("")) {
            byte[] uuidbyte = uuid.getBytes();

            tag = new byte[]{0x3B};
            size = ByteUtil.shortToByte((short) uuidbyte.length);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(uuidbyte, 0, data, index += 2, uuidbyte.length);
            index += uuidbyte.length;
        }
        if (tagText != null && !tagText.equals("")) {
            byte[] myTempTagText = tagText.getBytes();
            tag = new byte[]{0x3C};
            size = ByteUtil.shortToByte((short) myTempTagText.length);
            System.arraycopy(tag, 0, data, index, 1);
            System.arraycopy(size, 0, data, index += 1, 2);
            System.arraycopy(myTempTagText, 0, data, index += 2, myTempTagText.length);
            index += myTempTagText.length;
        }
        if (deviceInfoJsonbyte != null) {
            tag = new byte[]{0x43};
            size = ByteUtil.shortToByte((short) deviceInfoJsonbyte.length);
            System.arraycopy(tag, 0, data, index, 1);
            // This is the last item, so index is not advanced.
            System.arraycopy(size, 0, data, index + 1, 2);
            System.arraycopy(deviceInfoJsonbyte, 0, data, index + 3, deviceInfoJsonbyte.length);
        }
        DebugLog.log("SendNotice", "sendId=" + ByteUtil.bytesToInt(sendId, 0) + "messageContent=" + noticeContent + "messageType=" + noticeType);
        Logger.log("weilin", "notice_send_req_1 data.length=" + data.length);
        int seq = JniRequestSender.msgProxy.proxy_Request_send((short) 3015,
                data.length, data);
        Logger.log("weilin", "notice_send_req_2");

        // A non-positive result means no sequence number came back. The local counter is advanced
        // instead; for example, requestSeq 1 gives 2, which is stored for the next fallback.
        if (seq <= 0) {
            seq = requestSeq + 1;
            requestSeq = seq;
        }
        return seq;
    }

    /**
     * Sends the check-in template delta as request 5013. A null delta sends a length of 0 and null
     * data. Otherwise the (short) cast keeps only the low 16 bits of the byte length.
     */
    public static int sendCheckInTplDelta(String deltaStr) {
        Logger.log("mingtao", "check_in_tpl_deltal_req=" + deltaStr);
        int seq = 0;
        byte[] data;
        if (deltaStr == null) {
            seq = JniRequestSender.msgProxy
                    .proxy_Request_send((short) 5013, 0, null);
        } else {
            data = deltaStr.getBytes();
            seq = JniRequestSender.msgProxy
                    .proxy_Request_send((short) 5013, (short) data.length, data);
        }
        return seq;
    }

    public static void resetBadge(Context context, int badgeCount) {
    }

	/**
	 * Builds a notice request and hands it to the native proxy as command 3015. The payload is a
	 * 2-byte TLV count followed by TLVs, each a 1-byte type, a 2-byte length and the value.
	 * Returns the proxy's sequence number, or a local fallback when that is not positive.
	 */
	public static int sendNoticeRequest(long sender, byte messageType, String messageContent, String messageTitle,
			byte messageSubType, byte senderType, byte priority, short priorityLevel, List<UserInfo> receiver,
			int sendReplyCheck, int responseRequired, byte[] picData, byte[] audioData, String latLng,
			long addressCode, int panicObjectId, byte[] imageInfo, byte[] videoInfo, byte[] fileInfo, byte[] name,
			byte[] sendId, String remark, byte[] fwdCapTmpID, byte[] fwdCapTmpSet,String trigger, List<SchoolContact>receiverbuilding)
	{
		// any non-zero sender type is sent as 1
		senderType = senderType != 0 ? (byte) 1 : senderType;
		
		int seq;
		// The fixed part is 2 bytes for the TLV count, plus the sender TLV (3+8=11), plus the
		// message type TLV (3+1=4), giving 17.
		int dataLenth = 17;
		// These are the sender and message type TLVs, which are always written.
		int tlvCount = 2;
		if (messageContent != null && !"".equals(messageContent))
		{
			tlvCount++;
			dataLenth += 3;
			// The size counts encoded bytes, not characters, because the writing pass copies
			// getBytes() too. For example, "é" takes 2 bytes under UTF-8.
			dataLenth += messageContent.getBytes().length;
		}
		if (messageTitle != null && !"".equals(messageTitle))
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += messageTitle.getBytes().length;
		}

		if (messageSubType != 0)
		{
			tlvCount++;
			// This is the 3-byte header plus the 1-byte subtype.
			dataLenth += 4;
		}
		// Sender type, priority and priority level are always written.
		tlvCount += 3;
		// The values are 1 + 1 + 2 bytes, and the three headers add 9 more, so the total here is
		// 13.
		dataLenth += 3 + 10;// senderType, priority, priorityLevel

		// Recipient
		if (receiver != null && receiver.size() != 0)
		{
			tlvCount++;
			dataLenth += 3;
			// Each receiver is an 8-byte user id. For example, 3 receivers give a 24-byte value
			// and a 27-byte TLV.
			dataLenth += 8 * receiver.size();
		}

		if (sendReplyCheck != 0)
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += 4;
		}
		if (responseRequired != 0)
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += 4;
		}
		if (latLng != null && !"".equals(latLng))
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += latLng.getBytes().length;
		}
		
		if (picData != null && picData.length > 0)
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += picData.length;
		}
		// Any non-zero address code is sent, including a negative one.
		int hasAddressCode = addressCode < 0 ? -1 : addressCode == 0 ? 0 : 1;
		if (hasAddressCode != 0)
		{
			tlvCount++;
			// This is the 3-byte header plus the 8-byte address code.
			dataLenth += 11;
		}
		
		if (panicObjectId != 0)
		{
			tlvCount++;
			dataLenth += 7;
		}
		if(name != null)
		{
			tlvCount++;
			// The name always takes a 64-byte value, whatever its length.
			dataLenth += 2 + 1 + 64;
			try {
				// a blank name is filled with the logged-in user's name
				if(new String(name).trim().equals(""))
				{
					String cName = Constants.loginUser.getName().trim();
					if(cName != null && !cName.equals(""))
					{
						if(cName.getBytes().length <= 64)
						{
							System.arraycopy(cName.getBytes(), 0, name, 0, cName.getBytes().length);
							
						}
						else
						{
							System.arraycopy(cName.getBytes(), 0, name, 0, 64);
						}
					}
				}
				
			} catch (Exception e) {
				// the name is sent as given
			}
			
		}
		if(sendId != null)
		{
			tlvCount++;
			dataLenth += 3 + 4;
		}
		if (imageInfo != null)
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += imageInfo.length;
		}
		if (videoInfo != null)
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += videoInfo.length;
		}
		if (fileInfo != null)
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += fileInfo.length;
		}
		if (audioData != null && audioData.length > 0)
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += audioData.length;
		}
		if (remark != null && !remark.equals(""))
		{
			tlvCount++;
			dataLenth += 3;
			// The remark is always sent as exactly 64 bytes, padded or cut to fit.
			dataLenth += 64;
		}
		// The forwarded template TLVs exist only for message type 20. The writing pass below uses
		// the same gate.
		if (messageType == 20)
		{
			if (fwdCapTmpID != null)
			{
				tlvCount++;
				dataLenth += 3;
				dataLenth += fwdCapTmpID.length;
			}
			if (fwdCapTmpSet != null)
			{
				tlvCount++;
				dataLenth += 3;
				dataLenth += fwdCapTmpSet.length;
			}
		}
		// The trigger is counted whatever the subtype. Only its tag differs later, so its size is
		// the same either way.
		if (trigger != null && !trigger.equals(""))
		{
			tlvCount++;
			dataLenth += 3;
			dataLenth += trigger.getBytes().length;
		}
		String deviceId = UUIDUtils.getDeviceUUID(Constants.mContext);
		if (deviceId != null && !deviceId.equals("")){
			tlvCount++;
			dataLenth += 3;
			dataLenth += deviceId.getBytes().length;
		}
		
		// The building JSON is finished before anything is counted. A JSONException therefore
		// leaves both reunifiData empty and the count unchanged, and the writing pass then skips
		// it.
		JSONArray buildingArr = new JSONArray();
		String reunifiData = "";
		if (receiverbuilding != null)
		{
			try {
				reunifiData = "";
				if(receiverbuilding.size() != 0)
				{
					for(int i = 0 ; i < receiverbuilding.size(); i ++)
					{
						SchoolContact buildingItem = receiverbuilding.get(i);
						JSONObject buildingObj = new JSONObject();
						buildingObj.put("building_name",buildingItem.getBuildingName());
						buildingObj.put("building_id",buildingItem.getBuildingId());
						buildingArr.put(buildingObj);
					}
					
					JSONObject uReunifiData = new JSONObject();
					uReunifiData.put("buildings",buildingArr);
					reunifiData = uReunifiData.toString();
					
					tlvCount++;
					dataLenth += 3;
					dataLenth += reunifiData.getBytes().length;
				}
			} catch (JSONException e) {
				Logger.debug("baoxiaopeng","reunifidata exception" + e);
			}
		}
		byte[] deviceInfoData = null;
		// Device info is sent for type 17 unless the subtype is 2, and for type 15 with subtype 3.
		// If building the JSON fails, deviceInfoData stays null and nothing is counted.
		if ((messageType == 17 && messageSubType != 2) || (messageType == 15 && messageSubType == 3))
		{
			try {
				String wifiName = Constants.getWifiName();
				String wifiIp = Constants.getMyWifiIp();
				String deviceName = Constants.getDeviceName();
				JSONObject locObj = new JSONObject();
				locObj.put("wifi_name", wifiName);
				locObj.put("device_name", deviceName);
				locObj.put("accuracy", MyApplication.getInstance().getLocationAccuracy());
				locObj.put("floor", MyApplication.getInstance().getBeaconFloor());
				locObj.put("address", MyApplication.getInstance().getLocationText());
				JSONArray localIPs = new JSONArray();
				localIPs.put(wifiIp);
				locObj.put("local_ip", localIPs);
				
				String msg = locObj.toString();
				
				Logger.debug("sendPanic", "deviceInfoJson="+msg+" messageType="+messageType);
				// Only the byte form is kept, so the writing pass reuses exactly the bytes counted
				// here.
				deviceInfoData = msg.getBytes();
				tlvCount++;
				dataLenth += 3;
				dataLenth += deviceInfoData.length;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The buffer is sized from the pass above. Every TLV written below must use the same
		// condition and size as its counterpart there. Otherwise the copies run past the end, or
		// zero bytes are left at the tail.
		byte[] data = new byte[dataLenth];
		int pos = 0;
		byte[] len;
		// The TLV count header comes first and must equal the number of TLVs written below.
		System.arraycopy(ByteUtil.shortToByte((short) tlvCount), 0, data, pos,
				2);
		pos += 2;
		// sender
		Logger.debug("lujinagng", "notice_send_req seq=1");
		byte[] type = new byte[1];
		type[0] = 0x01;
		len = ByteUtil.shortToByte((short) 8);
		System.arraycopy(type, 0, data, pos, 1);
		pos++;
		System.arraycopy(len, 0, data, pos, 2);
		pos += 2;
		System.arraycopy(ByteUtil.longToByte(sender), 0, data, pos, 8);
		pos += 8;
		// message Type
		Logger.debug("lujinagng", "notice_send_req seq=2 ");
		type = new byte[1];
		type[0] = 0x02;
		len = ByteUtil.shortToByte((short) 1);
		System.arraycopy(type, 0, data, pos, 1);
		pos++;
		System.arraycopy(len, 0, data, pos, 2);
		pos += 2;
		byte[] notType = new byte[1];
		notType[0] = messageType;
		System.arraycopy(notType, 0, data, pos, notType.length);
		pos += notType.length;

		// message Content
		if (messageContent != null && !"".equals(messageContent))
		{
			Logger.debug("lujinagng", "notice_send_req seq=3");
			type = new byte[1];
			type[0] = 0x03;
			int length = messageContent.getBytes().length;
			len = ByteUtil.shortToByte((short) length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(messageContent.getBytes(), 0, data, pos, length);
			pos += length;
		}
		// message title
		if (messageTitle != null && !"".equals(messageTitle))
		{
			Logger.debug("lujinagng", "notice_send_req seq=4");
			type = new byte[1];
			type[0] = 0x04;
			int length = messageTitle.getBytes().length;
			len = ByteUtil.shortToByte((short) length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(messageTitle.getBytes(), 0, data, pos, length);
			pos += length;
		}
		// Message Subtype
		if (messageSubType != 0)
		{
			Logger.debug("lujinagng", "notice_send_req seq=5");
			type = new byte[1];
			type[0] = 0x05;
			len = ByteUtil.shortToByte((short) 1);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			byte[] subType = new byte[1];
			subType[0] = messageSubType;
			System.arraycopy(subType, 0, data, pos, subType.length);
			pos += subType.length;
		}
		// sender type
		Logger.debug("lujinagng", "notice_send_req seq=6" + "senderType="+senderType);
		type = new byte[1];
		type[0] = (byte)0x06;
		len = ByteUtil.shortToByte((short) 1);
		System.arraycopy(type, 0, data, pos, 1);
		pos++;
		System.arraycopy(len, 0, data, pos, 2);
		pos += 2;
		byte[] senderTypeData = new byte[1];
		senderTypeData[0] = senderType;
		System.arraycopy(senderTypeData, 0, data, pos, senderTypeData.length);
		pos += senderTypeData.length;
		
		// priority
		Logger.debug("lujinagng", "notice_send_req seq=7");
		type = new byte[1];
		type[0] = (byte)0x07;
		len = ByteUtil.shortToByte((short) 1);
		System.arraycopy(type, 0, data, pos, 1);
		pos++;
		System.arraycopy(len, 0, data, pos, 2);
		pos += 2;
		byte[] priorityData = new byte[1];
		priorityData[0] = priority;
		System.arraycopy(priorityData, 0, data, pos, priorityData.length);
		pos += priorityData.length;
		
		// priorityLevel
		Logger.debug("lujinagng", "notice_send_req seq=8");
		type = new byte[1];
		type[0] = (byte)0x08;
		len = ByteUtil.shortToByte((short) 2);
		System.arraycopy(type, 0, data, pos, 1);
		pos++;
		System.arraycopy(len, 0, data, pos, 2);
		pos += 2;
		byte[] priorityLevelData = ByteUtil.shortToByte(priorityLevel);
		System.arraycopy(priorityLevelData, 0, data, pos, priorityLevelData.length);
		pos += priorityLevelData.length;
		
		// receiver
		if (receiver != null && receiver.size() != 0)
		{
			Logger.debug("lujinagng", "notice_send_req seq=9");
			type = new byte[1];
			type[0] = (byte)0x09;
			// The length is the receiver count times 8, written as a short.
			len = ByteUtil.shortToByte((short) (receiver.size() * 8));
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			for (UserInfo user : receiver)
			{
				byte[] b = ByteUtil.longToByte(user.getUserId());
				System.arraycopy(b, 0, data, pos, b.length);
				pos += b.length;
			}			
		}

		if (sendReplyCheck != 0)
		{
			Logger.debug("lujinagng", "notice_send_req seq=10");
			type = new byte[1];
			type[0] = 0x0A;
			len = ByteUtil.shortToByte((short) 4);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			byte[] c = ByteUtil.int2byte(sendReplyCheck);
			System.arraycopy(c, 0, data, pos, c.length);
			pos += c.length;
		}
		if (responseRequired != 0)
		{
			Logger.debug("lujinagng", "notice_send_req seq=11");
			type = new byte[1];
			type[0] = 0x0B;
			len = ByteUtil.shortToByte((short) 4);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			byte[] d = ByteUtil.int2byte(responseRequired);
			System.arraycopy(d, 0, data, pos, d.length);
			pos += d.length;
		}

		if (picData != null && picData.length > 0)
		{
			Logger.debug("lujinagng", "notice_send_req seq=12");
			type = new byte[1];
			type[0] = 0x0C;
			len = ByteUtil.shortToByte((short) picData.length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(picData, 0, data, pos, picData.length);
			pos += picData.length;

		}
		if (audioData != null && audioData.length > 0)
		{
			Logger.debug("lujinagng", "notice_send_req seq=13");
			type = new byte[1];
			type[0] = 0x0D;
			int length = audioData.length;
			len = ByteUtil.shortToByte((short) length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(audioData, 0, data, pos, length);
			pos += length;
		}
		if (latLng != null && !"".equals(latLng))
		{
			Logger.debug("lujinagng", "notice_send_req seq=14");
			type = new byte[1];
			type[0] = 0x0E;
			int length = latLng.getBytes().length;
			len = ByteUtil.shortToByte((short) length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(latLng.getBytes(), 0, data, pos, length);
			pos += length;
		}
		if (hasAddressCode != 0)
		{
			Logger.debug("lujinagng", "notice_send_req seq=16");
			type = new byte[1];
			type[0] = 0x10;
			len = ByteUtil.shortToByte((short) 8);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			byte[] g = ByteUtil.longToByte(addressCode);
			System.arraycopy(g, 0, data, pos, g.length);
			pos += g.length;
		}
		if (panicObjectId != 0)
		{
			Logger.debug("lujinagng", "notice_send_req seq=18");
			type = new byte[1];
			type[0] = 0x12;
			len = ByteUtil.shortToByte((short) 4);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			Logger.debug("zhujian","notice_send before panicObjectId:"+panicObjectId);
			byte[] i = ByteUtil.int2byte(panicObjectId);
			Logger.debug("zhujian","notice_send panicObjectId:"+ByteUtil.bytesToInt(i, 0));
			System.arraycopy(i, 0, data, pos, i.length);
			pos += i.length;
		}
		if (imageInfo != null)
		{
			Logger.debug("lujinagng", "notice_send_req seq=19");
			type = new byte[1];
			type[0] = 0x13;
			len = ByteUtil.shortToByte((short) imageInfo.length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(imageInfo, 0, data, pos, imageInfo.length);
			pos += imageInfo.length;
		}
		if (videoInfo != null)
		{
			Logger.debug("lujinagng", "notice_send_req seq=20");
			type = new byte[1];
			type[0] = 0x14;
			len = ByteUtil.shortToByte((short) videoInfo.length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(videoInfo, 0, data, pos, videoInfo.length);
			pos += videoInfo.length;
		}
		if (fileInfo != null)
		{
			Logger.debug("lujinagng", "notice_send_req seq=21");
			type = new byte[1];
			type[0] = 0x15;
			len = ByteUtil.shortToByte((short) fileInfo.length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(fileInfo, 0, data, pos, fileInfo.length);
			pos += fileInfo.length;

		}
		if(name != null)
		{
			Logger.debug("lujinagng", "notice_send_req seq=21");
			type = new byte[1];
			type[0] = 0x16;
			// The declared length is 64, and pos advances by 64 no matter how many name bytes are
			// copied.
			len = ByteUtil.shortToByte((short) 64);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(name, 0, data, pos, name.length);
			pos += 64;
		}
		
		if(sendId != null)
		{
			Logger.debug("lujinagng", "notice_send_req seq=21");
			type = new byte[1];
			type[0] = 0x17;
			len = ByteUtil.shortToByte((short) 4);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(sendId, 0, data, pos, 4);
			pos += 4;
		}
		
		if (remark != null && !remark.equals(""))
		{
			type = new byte[1];
			type[0] = 0x18;
			len = ByteUtil.shortToByte((short) 64);
			// Short remarks are zero-padded to 64 bytes and longer ones are cut at byte 64.
			byte[] remarkData = new byte[64];
			if(remark.getBytes().length <= 64)
			{
				System.arraycopy(remark.getBytes(), 0, remarkData, 0, remark.getBytes().length);
			}
			else
			{
				System.arraycopy(remark.getBytes(), 0, remarkData, 0, 64);
			}
			
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(remarkData, 0, data, pos, remarkData.length);
			pos += remarkData.length;
		}
		
		if (messageType == 20)
		{
			if (fwdCapTmpID != null)
			{
				type = new byte[1];
				type[0] = 0x1A;
				len = ByteUtil.shortToByte((short) fwdCapTmpID.length);
				System.arraycopy(type, 0, data, pos, 1);
				pos++;
				System.arraycopy(len, 0, data, pos, 2);
				pos += 2;
				System.arraycopy(fwdCapTmpID, 0, data, pos, fwdCapTmpID.length);
				pos += fwdCapTmpID.length;
			}
			if (fwdCapTmpSet != null)
			{
				type = new byte[1];
				type[0] = 0x1B;
				len = ByteUtil.shortToByte((short) fwdCapTmpSet.length);
				System.arraycopy(type, 0, data, pos, 1);
				pos++;
				System.arraycopy(len, 0, data, pos, 2);
				pos += 2;
				System.arraycopy(fwdCapTmpSet, 0, data, pos,
						fwdCapTmpSet.length);
				pos += fwdCapTmpSet.length;
			}
		}
		
		// Subtype 19 sends the trigger under tag 0x39. Every other subtype sends it under 0x38.
		if (messageSubType == 19)
		{
			if (trigger != null && !trigger.equals(""))
			{
				byte[] triggerData = trigger.getBytes();
				type = new byte[1];
				type[0] = 0x39;
				len = ByteUtil.shortToByte((short) triggerData.length);
				System.arraycopy(type, 0, data, pos, 1);
				pos++;
				System.arraycopy(len, 0, data, pos, 2);
				pos += 2;
				System.arraycopy(triggerData, 0, data, pos,
						triggerData.length);
				pos += triggerData.length;
			}
		}else
		{
			if (trigger != null && !trigger.equals(""))
			{
				byte[] triggerData = trigger.getBytes();
				type = new byte[1];
				type[0] = 0x38;
				len = ByteUtil.shortToByte((short) triggerData.length);
				System.arraycopy(type, 0, data, pos, 1);
				pos++;
				System.arraycopy(len, 0, data, pos, 2);
				pos += 2;
				System.arraycopy(triggerData, 0, data, pos,
						triggerData.length);
				pos += triggerData.length;
			}
		}
		// An empty reunifiData means there were no buildings or the JSON failed. This matches the
		// sizing pass.
		if (reunifiData != null && !reunifiData.equals(""))
		{
			byte[] reunifiDataByte = reunifiData.getBytes();
			type = new byte[1];
			type[0] = 0x40;
			len = ByteUtil.shortToByte((short) reunifiDataByte.length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(reunifiDataByte, 0, data, pos,
					reunifiDataByte.length);
			pos += reunifiDataByte.length;
		}
		if (deviceId != null && !deviceId.equals("")){
			byte[] deviceIdByte = deviceId.getBytes();
			type = new byte[1];
			type[0] = 0x3B;
			len = ByteUtil.shortToByte((short) deviceIdByte.length);
			System.arraycopy(type, 0, data, pos, 1);
			pos++;
			System.arraycopy(len, 0, data, pos, 2);
			pos += 2;
			System.arraycopy(deviceIdByte, 0, data, pos,
					deviceIdByte.length);
			pos += deviceIdByte.length;
		}
		if (deviceInfoData != null)
		{
			// This is the last TLV, so pos is not advanced after it.
			byte[] index = new byte[1];
			index[0] = 0x43;
			len = ByteUtil.shortToByte((short) deviceInfoData.length);
			System.arraycopy(index, 0, data, pos, 1); pos += 1;
			System.arraycopy(len, 0, data, pos, 2); pos += 2;
			System.arraycopy(deviceInfoData, 0, data, pos, deviceInfoData.length);
		}
		
		DebugLog.log("SendNotice", "sendId=" + ByteUtil.bytesToInt(sendId, 0) + "messageContent="+ messageContent + "messageType=" + messageType );
		Logger.debug("zhujian","notice_send_req_1 data.length="+data.length);
		// The whole buffer is sent, and its length is the total computed in the sizing pass.
		seq=com.zallania.sipjni.JniRequestSender.msgProxy.proxy_Request_send((short) 3015, data.length, data);
		Logger.debug("zhujian","notice_send_req_2 seq="+seq);
		// A non-positive result falls back to the shared counter, raised by one on each such
		// failure. Starting from 1, the first fallback returns 2 and the next returns 3.
		if (seq <= 0)
		{
			seq=NoticeSender.requestSeq + 1;
			NoticeSender.requestSeq = seq;
		}
		
		return seq;
	}

	/**
	 * Asks for the check-in template list with command 5011. The proxy's sequence number is
	 * returned as is, with no fallback.
	 */
	public static int requestCheckInTplList(String address)
	{
		int seq;
		Logger.debug("lujingang", "check_in_tpl_list_req=" + address);
		// A null address sends the request with no payload. Otherwise the address's raw bytes are
		// the payload.
		if (address == null)
		{
			seq = com.zallania.sipjni.JniRequestSender.msgProxy.proxy_Request_send(
					(short) 5011, 0, null);
		} else
		{
			byte[] data = address.getBytes();
			seq = com.zallania.sipjni.JniRequestSender.msgProxy.proxy_Request_send(
					(short) 5011,
					(short) data.length, data);
		}

		return seq;
	}
	private static final String BADGE_COUNT_CLASS_KEY = "badge_count_class_name";
	/**
	 * Shell sort of the first count notices, with gaps of count / 2 halved down to 1. Names are
	 * compared by the pinyin sort key of the lower-cased name. The order is not stable, and a null
	 * name throws a NullPointerException.
	 */
	public static void sortByName(List<Notice> notices, int count) {
		
		int increment = count / 2;
		while (increment > 0) {
			for (int i = 0; i < increment; i++) {
				for (int j = i + increment; j < count; j += increment) {
					// Insertion sort within one gap sequence. The elements are shifted only when
					// the current one sorts before its gap neighbour.
					if (PinyinHelper.toSortKey(notices.get(j).getName()
							.toLowerCase())
							.compareTo(PinyinHelper.toSortKey(notices.get(j - increment)
									.getName().toLowerCase())) < 0) {
						Notice tmpPerson = notices.get(j);
						int k = j - increment;
						while (k >= 0
								&& PinyinHelper
										.toSortKey(notices.get(k)
												.getName().toLowerCase())
										.compareTo(PinyinHelper.toSortKey(tmpPerson
												.getName().toLowerCase())) > 0) {
							notices.set(k + increment,
									notices.get(k));
							k = k - increment;
						}
						notices.set(k + increment, tmpPerson);
					}
				}
			}
			increment /= 2;
		}
	}
	
	/**
	 * Builds the mute request as tag, 2-byte length and value parameters. Sends nothing and
	 * returns 0 when offline.
	 */
	public static int sendOfflineMuteRequest(byte sendId0, byte[] phoneUUID,
			byte[] friendId0, int offineType) {
		if (Constants.isOffline) {

			return 0;
		}

		IoBuffer data = IoBuffer.allocate(10);
		data.setAutoExpand(true);
		// The base 5 covers tags 1, 2, 3, 4 and 6. Tag 5 is added for types 100 and 101, and tag 8
		// is added only for 100.
		short param_count = 5;
		if (offineType == 100 || offineType == 101) {
			param_count = 6;
		}
		if (offineType == 100) {
			param_count = (short) (param_count + 1);
		}
		data.put(ByteUtil.shortToByte(param_count));

		data.put((byte) 1);
		data.put(ByteUtil.shortToByte((short) 1));
		data.put(sendId0);
		data.put((byte) 2);
		// The length field says 256, so phoneUUID must be exactly 256 bytes.
		data.put(ByteUtil.shortToByte((short) 256));
		data.put(phoneUUID);
		data.put((byte) 3);
		data.put(ByteUtil.shortToByte((short) 1));
		DebugLog.log("jdoe", "Constants.clientType="+Constants.clientType+" offineType="+offineType);
		data.put(Constants.clientType);
		data.put((byte) 4);
		// friendId0 must be exactly 4 bytes to match this length.
		data.put(ByteUtil.shortToByte((short) 4));
		data.put(friendId0);

		if (offineType == 100 || offineType == 101) {
			data.put((byte) 5);
			data.put(ByteUtil.shortToByte((short) 1));
			data.put((byte) offineType);
		}
		String description = UUIDUtils.getDeviceUUID(Constants.mContext);
		try {
			DebugLog.log("OFFLINE_MSG_MUTE_REQ", "ID="+description+"regId="+new String(phoneUUID).trim()+"Build.BRAND="+Build.BRAND);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (description != null) {
			data.put((byte) 6);
			data.put(ByteUtil.shortToByte((short) 256));
			// The device id is zero-padded to 256 bytes, or cut to its first 256 bytes.
			byte[] des = new byte[256];
			byte[] desByte = description.getBytes();
			if (desByte.length <= 256) {
				System.arraycopy(desByte, 0, des, 0, desByte.length);
			} else {
				System.arraycopy(desByte, 0, des, 0, 256);
			}
			data.put(des);
		}
		if (offineType == 100) {
			// Re-reads the stored setting so the flag sent reflects the current preference.
			Constants.IS_DISTURB_MODEL = MyApplication.getInstance()
					.getSharedPreferences("mysettings", Context.MODE_PRIVATE)
					.getBoolean("isDisturbModel", false);
			data.put((byte) 8);
			data.put(ByteUtil.shortToByte((short) 1));
			if (Constants.IS_DISTURB_MODEL) {
				data.put((byte) 1);
			} else {
				data.put((byte) 0);
			}
		}

		// The buffer grows automatically from 10 bytes. Copying only up to position() drops the
		// unused capacity.
		byte[] userInfo = new byte[data.position()];
		System.arraycopy(data.array(), 0, userInfo, 0, data.position());

		return JniRequestSender.msgProxy.proxy_Request_send((short) 3059, (short) userInfo.length,
				userInfo);
	}
	
	public static int sendCheckInTemplateRequest(
			String checkinMsg) {
		Logger.log("jdoe", "check_in_tpl_mod_req=" + checkinMsg);
		byte[] data;
		int sendId;
		// A null message sends request 5017 with an empty payload. There is no offline check here.
		if(checkinMsg == null)
		{
			data = null;
			sendId = JniRequestSender.msgProxy.proxy_Request_send((short) 5017, 0,
					data);
		}else {
			data = checkinMsg.getBytes();
			sendId = JniRequestSender.msgProxy.proxy_Request_send((short) 5017, (short) data.length,
					data);
		}
		return sendId;
	}
	

	public static int sendNotice(long groupId, byte messagetype,
			String messageContent, String sendName, byte mediaType,
			byte uploadType, byte priority, short multiSentType,
			List<UserInfo> receivers, int panicuserId,
			int version, byte[] latitude, byte[] conversionText,
			String subType, long closedate, int panicObjectId,
			byte[] residential, byte[] cellphone, byte[] homephone,
			byte[] sid, byte[] sid4Byte, String title) {
		byte[] sidValue = sid;
		// any non-zero sender type is sent as 1
		if (uploadType != 0) {
			uploadType = 1;
		}

		// Counts the group id and message type, which are always sent. The total becomes the
		// 2-byte parameter count at offset 0.
		int items = 2;
		String uu = null;
		// add non-zero params
		int minSize = 17;

		if (messageContent != null) {
			uu = messageContent.trim();
		}

		if (uu != null && !"".equals(uu)) {
			// Sizing and writing both call getBytes() with the default charset, so the byte counts
			// agree. Counting characters instead would undercount multi-byte text.
			byte[] arr = uu.getBytes();
			minSize += arr.length + 3;
			items++;
		}

		if (sendName != null && !"".equals(sendName)) {
			minSize += 3;
			items++;
			minSize += sendName.getBytes().length;

		}

		if (mediaType != 0) {
			minSize += 4;
			items++;
		}

		// Sender type (4), priority (4) and multi-send type (5) are always sent.
		minSize += 13;
		items += 3;

		if (panicuserId != 0) {
			minSize += 7;
			items++;
		}

		if (version != 0) {
			minSize += 7;
			items++;
		}

		if (receivers != null && receivers.size() != 0) {
			minSize += 3;
			minSize += receivers.size() * 8;
			items++;
		}

		if (subType != null && !"".equals(subType)) {
			minSize += 3;
			minSize += subType.getBytes().length;
			items++;
		}

		if (latitude != null && latitude.length > 0) {
			minSize += 3;
			minSize += latitude.length;
			items++;
		}

		boolean hasClosedate = closedate == 0 ? false : true;
		if (hasClosedate) {
			minSize += 11;
			items++;
		}

		if (panicObjectId != 0) {
			minSize += 7;
			items++;
		}

		// a blank sid is replaced by the login user's name
		if (sid != null) {
			// The sid is sent at a fixed length of 64, so it costs 3 + 64 bytes.
			minSize += 67;
			items++;
			try {
				// A sid that is empty after trimming becomes a 64-byte buffer. It holds the login
				// name, cut to 64 bytes and zero-padded, or 64 zero bytes when the name is empty.
				// Any exception leaves the sid as passed.
				if (new String(sid).trim().equals("")) {
					sidValue = new byte[64];
					String loginName = Constants.loginUser.getName().trim();
					if (loginName != null && !loginName.equals("")) {
						if (loginName.getBytes().length <= 64) {
							System.arraycopy(loginName.getBytes(), 0, sidValue, 0, loginName.getBytes().length);
						} else {
							System.arraycopy(loginName.getBytes(), 0, sidValue, 0, 64);
						}
					}
				}
			} catch (Exception e) {
			}
		}
		if (sid4Byte != null) {
			minSize += 7;
			items++;
		}

		if (residential != null) {
			minSize+=3;
			minSize += residential.length;
			items++;
		}
		if (cellphone != null) {
			minSize+=3;
			minSize += cellphone.length;
			items++;
		}
		if (homephone != null) {
			minSize += 3;
			minSize += homephone.length;
			items++;
		}
		if (conversionText != null && conversionText.length > 0) {
			minSize += 3;
			minSize += conversionText.length;
			items++;
		}
		// title parameter
		if (title != null && !title.equals("")) {
			// The title is always sent as 64 bytes, so it costs 3 + 64.
			minSize+=67;
			items++;
		}
		String dd = UUIDUtils
				.getDeviceUUID(Constants.mContext);
		if (dd != null && !dd.equals("")) {
			minSize+=3;
			minSize += dd.getBytes().length;
			items++;
		}

		byte[] data = new byte[minSize];

		byte[] dd41 = ByteUtil.shortToByte((short) items); // parameter count
		System.arraycopy(dd41, 0,
				data, 0, 2);
		
		int start = 2;
		

		{
			Logger.log("jdoe", "notice_send_req seq=1");
			// group id
			short groupid = 1;
			byte[] _param1 = new byte[] { (byte) groupid };
			byte[] _param1_value_size = ByteUtil
					.shortToByte((short) 8);// 2 bytes
			byte[] groupId_value = ByteUtil.longToByte(groupId);
			System.arraycopy(_param1, 0, data,
					start, 1);
			System.arraycopy(_param1_value_size, 0,
					data, start + 1, 2);
			System.arraycopy(groupId_value, 0, data,
					start + 1 + 2, 8);
			// 2-byte count plus the 11-byte group id parameter.
			start = 13;
		}

		{
			// message type
			Logger.log("jdoe", "notice_send_req seq=2 ");
			short mt = 2;
			byte[] param2 = new byte[] { (byte) mt };
			byte[] param2_value_length = ByteUtil
					.shortToByte((short) 1);
			byte[] param2_value = new byte[] { messagetype };
			System.arraycopy(param2, 0, data, start,
					1);
			System.arraycopy(param2_value_length, 0,
					data, start + 1, 2);
			System.arraycopy(param2_value, 0, data,
					start + 1 + 2, 1);
			start += 4;
		}

		{
			// message content
			if (uu != null && !"".equals(uu)) {
				byte[] uueArr = uu.getBytes();
				int content_length = uueArr.length;
				Logger.log("jdoe", "notice_send_req seq=3");
				short messagecontent = 3;
				byte[] param3 = new byte[] { (byte) messagecontent };
				// Lengths are stored in 2 bytes, so each value must fit in a short.
				byte[] param3_value_size = ByteUtil
						.shortToByte((short) content_length);

				System.arraycopy(param3, 0, data,
						start, 1);
				System.arraycopy(param3_value_size, 0,
						data, start + 1, 2);
				System.arraycopy(uueArr, 0, data,
						start + 1 + 2, content_length);
				start += 3 + content_length;
			}
		}

		{
			// send user name
			if (sendName != null && !"".equals(sendName)) {
				Logger.log("jdoe", "notice_send_req seq=4");
				short send = 4;
				byte[] send_param = new byte[] { (byte) send };
				byte[] sn_value = sendName.getBytes();
				byte[] send_value_size = ByteUtil
						.shortToByte((short) sn_value.length);

				System.arraycopy(send_param, 0, data,
						start, 1);
				System.arraycopy(send_value_size, 0,
						data, start + 1, 2);
				System.arraycopy(sn_value, 0, data,
						start + 1 + 2, sn_value.length);
				start += 3 + sn_value.length;
			}
		}

		{
			// media type
			if (mediaType != 0) {
				Logger.log("jdoe", "notice_send_req seq=5");
				short media = 5;
				byte[] m_param = new byte[] { (byte) media };
				byte[] m_value = ByteUtil.shortToByte((short) 1);
				// media value
				byte[] mt_value = new byte[] { mediaType };
				System.arraycopy(m_param, 0, data, start,
						1);
				System.arraycopy(m_value, 0, data,
						start + 1, 2);
				System.arraycopy(mt_value, 0, data,
						start + 3, 1);
				start += 4;
			}
		}

		{
			// sender type
			Logger.log("jdoe", "notice_send_req seq=6senderType="+uploadType);
			short upload = 6;
			byte[] u_param = new byte[] { (byte) upload };
			byte[] u_value = ByteUtil.shortToByte((short) 1);
			byte[] ut_value = new byte[] { uploadType };
			System.arraycopy(u_param, 0, data, start,
					1);
			System.arraycopy(u_value, 0, data,
					start + 1, 2);
			System.arraycopy(ut_value, 0, data,
					start + 3, 1);
		}

		{
			// priority
			Logger.log("jdoe", "notice_send_req seq=7");
			short priority_pc = 7;
			byte[] priority_param = new byte[] { (byte) priority_pc };
			byte[] priority_param_length = ByteUtil.shortToByte((short) 1);
			byte[] priority_param_value = new byte[] { priority };
			System.arraycopy(priority_param, 0,
					data, start + 4, 1);
			System.arraycopy(priority_param_length, 0,
					data, start + 5, 2);
			System.arraycopy(priority_param_value, 0,
					data, start + 7, 1);
		}

		{
			// multi-send type
			Logger.log("jdoe", "notice_send_req seq=8");
			short send = 8;
			byte[] send_param = new byte[] { (byte) send };

			byte[] u_value = ByteUtil.shortToByte((short) 2);
			byte[] uid_value = ByteUtil.shortToByte(multiSentType);
			System.arraycopy(send_param, 0, data,
					start + 8, 1);
			System.arraycopy(u_value, 0, data,
					start + 9, 2);
			System.arraycopy(uid_value, 0, data,
					start + 11, 2);
			start += 13;
		}

		{
			// receiver ids
			if (receivers != null && receivers.size() != 0) {
				Logger.log("jdoe", "notice_send_req seq=9");
				short send = 9;
				byte[] send_param = new byte[] { (byte) send };

				byte[] u_value = ByteUtil
						.shortToByte((short) (8 * receivers.size()));
				// Each receiver id is sent as an 8-byte long, in list order.
				byte[] uid_value = new byte[8 * receivers.size()];
				int index = 0;
				for (UserInfo user : receivers) {
					long userid = user.getUserId();
					byte[] _user1_value = ByteUtil.longToByte(userid);
					System.arraycopy(_user1_value, 0, uid_value, index, 8);
					index += 8;
				}

				System.arraycopy(send_param, 0, data,
						start, 1);
				System.arraycopy(u_value, 0, data,
						start + 1, 2);
				System.arraycopy(uid_value, 0, data,
						start + 3, uid_value.length);

				start += 3 + uid_value.length;
			}
		}

		{
			// panic user id
			if (panicuserId != 0) {
				Logger.log("jdoe", "notice_send_req seq=10");
				short pid = 10;
				byte[] p_param = new byte[] { (byte) pid };
				byte[] pid_value = ByteUtil.shortToByte((short) 4);
				// panic value
				byte[] userId_value = ByteUtil.int2byte(panicuserId);

				System.arraycopy(p_param, 0, data, start,
						1);
				System.arraycopy(pid_value, 0, data,
						start + 1, 2);
				System.arraycopy(userId_value, 0, data,
						start + 3, userId_value.length);

				start += 3 + 4;
			}
		}

		{
			// message version
			if (version != 0) {
				Logger.log("jdoe", "notice_send_req seq=11");
				short version_ = 11;
				byte[] _param = new byte[] { (byte) version_ };
				byte[] _value = ByteUtil.shortToByte((short) 4);// 2 bytes
				byte[] version_value = ByteUtil.int2byte(version);
				System.arraycopy(_param, 0, data, start,
						1);
				System.arraycopy(_value, 0, data,
						start + 1, 2);
				System.arraycopy(version_value, 0, data,
						start + 3, 4);
				start += 7;
			}
		}

		{
			// location
			if (latitude != null && latitude.length > 0) {
				Logger.log("jdoe", "notice_send_req seq=12");
				short location = 12;
				byte[] loction_param = new byte[] { (byte) location };
				byte[] location_value = ByteUtil
						.shortToByte((short) latitude.length);
				byte[] lantitude_value = latitude;
				System.arraycopy(loction_param, 0,
						data, start, 1);
				System.arraycopy(location_value, 0,
						data, start + 1, 2);
				System.arraycopy(lantitude_value, 0,
						data, start + 1 + 2, lantitude_value.length);
				start += 1 + 2 + lantitude_value.length;
			}
		}

		{
			// converse text
			if (conversionText != null && conversionText.length > 0) {
				Logger.log("jdoe", "notice_send_req seq=13");
				short conversion = 13;
				byte[] converse_param = new byte[] { (byte) conversion };
				byte[] converse_value = ByteUtil
						.shortToByte((short) conversionText.length);

				byte[] conText = conversionText;
				System.arraycopy(converse_param, 0,
						data, start, 1);
				System.arraycopy(converse_value, 0,
						data, start + 1, 2);
				System.arraycopy(conText, 0, data,
						start + 1 + 2, conText.length);
				start += 1 + 2 + conText.length;
			}
		}

		{
			// sub type
			if (subType != null && !"".equals(subType)) {
				Logger.log("jdoe", "notice_send_req seq=14");
				short sub = 14;
				byte[] sub_param = new byte[] { (byte) sub };
				byte[] st_value = subType.getBytes();
				byte[] sub_value = ByteUtil.shortToByte((short) st_value.length);
				System.arraycopy(sub_param, 0, data,
						start, 1);
				System.arraycopy(sub_value, 0, data,
						start + 1, 2);
				System.arraycopy(st_value, 0, data,
						start + 3, st_value.length);
				start += 3 + st_value.length;
			}
		}

		{
			// close date
			if (hasClosedate) {
				// Tag 16 follows tag 14 and tag 18 follows 16. The tags are not contiguous, so
				// keep the numbers as written.
				Logger.log("jdoe", "notice_send_req seq=16");
				byte closeCode = 16;
				byte[] close_param = new byte[] { closeCode };
				byte[] close_value = ByteUtil.shortToByte((short) 8);
				System.arraycopy(close_param, 0,
						data, start, 1);
				System.arraycopy(close_value, 0,
						data, start + 1, 2);
				byte[] col = ByteUtil.longToByte(closedate);
				System.arraycopy(col, 0, data,
						start + 3, col.length);
				start += 3 + col.length;
			}
		}

		{
			// panic object id
			if (panicObjectId != 0) {
				Logger.log("jdoe", "notice_send_req seq=18");
				byte panicTypeCode = 18;
				byte[] panicType_param = new byte[] { panicTypeCode };
				byte[] panicType_value = ByteUtil.shortToByte((short) 4);
				System.arraycopy(panicType_param, 0,
						data, start, 1);
				System.arraycopy(panicType_value, 0,
						data, start + 1, 2);
				Logger.log("rroe", "notice_send before panicObjectId:"+panicObjectId);
				byte[] sid4B4 = ByteUtil.int2byte(panicObjectId);
				Logger.log("rroe", "notice_send panicObjectId:"+ByteUtil.bytesToInt(sid4B4, 0));
				System.arraycopy(sid4B4, 0, data,
						start + 3, sid4B4.length);
				start += 3 + sid4B4.length;
			}
		}

		{
			// residential info
			if (residential != null) {
				Logger.log("jdoe", "notice_send_req seq=19");
				short location = 19;
				byte[] loction_param = new byte[] { (byte) location };
				byte[] location_value = ByteUtil
						.shortToByte((short) residential.length);
				byte[] lantitude_value = residential;
				System.arraycopy(loction_param, 0,
						data, start, 1);
				System.arraycopy(location_value, 0,
						data, start + 1, 2);
				System.arraycopy(lantitude_value, 0,
						data, start + 1 + 2, lantitude_value.length);
				start += 1 + 2 + lantitude_value.length;
			}
		}

		{
			// cell info
			if (cellphone != null) {
				Logger.log("jdoe", "notice_send_req seq=20");
				short location = 20;
				byte[] loction_param = new byte[] { (byte) location };
				byte[] location_value = ByteUtil
						.shortToByte((short) cellphone.length);
				byte[] lantitude_value = cellphone;
				System.arraycopy(loction_param, 0,
						data, start, 1);
				System.arraycopy(location_value, 0,
						data, start + 1, 2);
				System.arraycopy(lantitude_value, 0,
						data, start + 1 + 2, lantitude_value.length);
				start += 1 + 2 + lantitude_value.length;
			}
		}

		{
			// home phone
			byte[] homes = homephone;
			if (homes != null) {
				Logger.log("jdoe", "notice_send_req seq=21");
				byte homesCode = 21;
				byte[] homes_param = new byte[] { homesCode };
				byte[] homes_value = ByteUtil.shortToByte((short) homes.length);
				System.arraycopy(homes_param, 0,
						data, start, 1);
				System.arraycopy(homes_value, 0,
						data, start + 1, 2);
				System.arraycopy(homes, 0, data,
						start + 3, homes.length);
				start += 3 + homes.length;
			}
		}

		{
			// sid
			if (sidValue != null) {
				Logger.log("jdoe", "notice_send_req seq=21");
				short priority_pc = 22;
				byte[] priority_param = new byte[] { (byte) priority_pc };
				byte[] priority_param_length = ByteUtil
						.shortToByte((short) 64);
				byte[] priority_param_value = sidValue;
				System.arraycopy(priority_param, 0,
						data, start, 1);
				System.arraycopy(priority_param_length, 0,
						data, start + 1, 2);
				// The length field always says 64, so the value must be exactly 64 bytes to stay
				// in step with the size counted above.
				System.arraycopy(priority_param_value, 0,
						data, start + 3, sidValue.length);
				start += 3 + 64;
			}
		}

		{
			// 4-byte sid
			if (sid4Byte != null) {
				Logger.log("jdoe", "notice_send_req seq=21");
				short priority_pc = 23;
				byte[] priority_param = new byte[] { (byte) priority_pc };
				byte[] priority_param_length = ByteUtil.shortToByte((short) 4);
				byte[] priority_param_value = sid4Byte;
				System.arraycopy(priority_param, 0,
						data, start, 1);
				System.arraycopy(priority_param_length, 0,
						data, start + 1, 2);
				// Exactly 4 bytes are copied, so sid4Byte must hold at least 4.
				System.arraycopy(priority_param_value, 0,
						data, start + 3, 4);
				start += 3 + 4;
			}
		}
		{
			// title parameter
			if (title != null && !title.equals("")) {
				byte title_code = 24;
				byte[] title_param = new byte[] { title_code };
				byte[] title_value = ByteUtil.shortToByte((short) 64);
				// Zero-padded to 64 bytes, or cut to the first 64 bytes when longer.
				byte[] title_byte = new byte[64];
				if(title.getBytes().length <=64){
					System.arraycopy(title.getBytes(), 0, title_byte, 0, title.getBytes().length);
				}else{
					System.arraycopy(title.getBytes(), 0, title_byte, 0, 64);
				}
				System.arraycopy(title_param, 0, data, start, 1);
				System.arraycopy(title_value, 0, data, start + 1, 2);
				System.arraycopy(title_byte, 0, data, start + 3,64);
				start += 3 + 64;
			}
		}
		// device UUID
		if (dd != null && !dd.equals("")) {
			short priority_pc = 59;
			byte[] priority_param = new byte[] { (byte) priority_pc };
			byte[] priority_param_length = ByteUtil
					.shortToByte((short) dd.getBytes().length);
			byte[] priority_param_value = dd.getBytes();
			System.arraycopy(priority_param, 0,
					data, start, 1);
			System.arraycopy(
					priority_param_length, 0, data,
					start + 1, 2);
			System.arraycopy(priority_param_value, 0,
					data, start + 3, dd.getBytes().length);
		}
		DebugLog.log("SendNotice", "sendId=" + ByteUtil.bytesToInt(sid4Byte, 0)
				+ "messageContent=" + uu + "messageType=" + messagetype);
		Logger.log("rroe", "notice_send_req_1 data.length=" + data.length);
		int sendId = JniRequestSender.msgProxy.proxy_Request_send((short) 3015, data.length,
				data);
		Logger.log("rroe", "notice_send_req_2");
		return sendId;
	}

	/**
	 * Records the state locally first, even when offline. The alert id is stored as the update
	 * time and the status as the create time. Local failures are ignored.
	 */
	public static int setOrganizationAlertReadedState(SortableEntry sortItem, int status) {
		try {
			{
				TimeRecord tr = new TimeRecord();
				tr.setUpdateTime(sortItem.getLastModified());
				tr.setStatus(6);
				tr.setCreateTime(status);
				MultiDeviceMsgDao mdmd = new MultiDeviceMsgDao();
				mdmd.insert(tr);
			}
		} catch (Exception e1) {
		}
		try {
			if (Constants.isOffline) {
				return 0;
			}
			int resultCode = 0;
			try {
				// If building the JSON fails, the empty string is sent as the payload.
				String jsonData = "";
				JSONObject sendObj = new JSONObject();
				JSONArray sendArray = new JSONArray();
				try {
					{
						JSONObject obj = new JSONObject();
						obj.put("alert_id", sortItem.getLastModified());
						obj.put("alert_state", status);
						sendArray.put(obj);
					}
					// Payload shape: {"alerts":[{"alert_id":..., "alert_state":...}]}, with one
					// entry per call.
					sendObj.put("alerts", sendArray);
					jsonData = sendObj.toString();
					Logger.log("jdoe",
							"ORGANIZATION_ALERT_READED_STATE_SET_REQ jsonData="
									+ jsonData);
				} catch (Exception e) {
				}
				byte[] myData = jsonData.getBytes();
				resultCode = JniRequestSender.msgProxy.organization_alert_readed_state_set_req(
						myData.length, myData);
			} catch (Exception e) {
			}
			// Returns 0 when offline or when sending throws.
			return resultCode;
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Requests a restart of a group's check-in.
	 * 
	 * @param groupId
	 * @param checkInId
	 */
	public static int sendCheckinRestartRequest(long groupId, long checkInId) {
		if (Constants.isOffline) {
			return 0;
		}

		// Stays 0 when offline or when building or sending fails.
		int sendId = 0;
		try {
			JSONObject obj = new JSONObject();
			obj.put("group_id", groupId);
			obj.put("check_in_id", checkInId);
			byte[] data = obj.toString().getBytes();
			DebugLog.log("jdoe", "checkin_restart_req=" + obj.toString());
			sendId = JniRequestSender.msgProxy.proxy_Request_send((short) 5133,
					(short) data.length, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sendId;
	}
	
	/**
	 * Requests the Sonim SOS group.
	 * 
	 */
	public static int requestSonimSosGroup() {
		if (Constants.isOffline) {
			return 0;
		}
		DebugLog.log("jdoe", "sonim_sos_group_get_req 5107");
		// This request carries no payload.
		return JniRequestSender.msgProxy.proxy_Request_send((short) 5107,
				0, null);
	}

	/**
	 * Each alert is first recorded locally as a TimeRecord with status 6, whose update time is the
	 * alert's last-modified value and whose create time is the state. This happens even offline.
	 * Returns 0 when offline or when sending throws.
	 */
	public static int setAlertsReadState(List<SortableEntry> alertList, int state) {
		int result = 0;
		try {
			for (int i = 0; i < alertList.size(); i++) {
				SortableEntry a = alertList.get(i);
				TimeRecord t = new TimeRecord();
				t.setUpdateTime(a.getLastModified());
				t.setStatus(6);
				t.setCreateTime(state);
				MultiDeviceMsgDao dao = new MultiDeviceMsgDao();
				dao.insert(t);
			}
		} catch (Exception e) {
		}
		// The offline check comes after the local insert, so the read state is still recorded
		// without a connection.
		if (Constants.isOffline)
			return 0;
		try {
			String jsonData = "";
			try {
				JSONObject json = new JSONObject();
				JSONArray arrayInfo = new JSONArray();
				for (int i = 0; i < alertList.size(); i++) {
					SortableEntry a = alertList.get(i);
					JSONObject jsontemp = new JSONObject();
					// The alert's last-modified value is what goes out as alert_id.
					jsontemp.put("alert_id", a.getLastModified());
					jsontemp.put("alert_state", state);
					arrayInfo.put(jsontemp);
				}
				json.put("alerts", arrayInfo);
				jsonData = json.toString();
				Logger.log("hanmoyu","ORGANIZATION_ALERT_READED_STATE_SET_REQ jsonData="+jsonData);
			} catch (Exception e) {

			}
			byte[] data = jsonData.getBytes();
			result = JniRequestSender.msgProxy.organization_alert_readed_state_set_req(data.length,
					data);
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Reports how far a group was read: count is the position reached and startIndex is where
	 * reading began. Returns 0 when offline or on failure.
	 */
	public static int sendGroupReadProgress(long gid,int count,int startIndex) {
		if (Constants.isOffline)
			return 0;
		int result = 0;
		try {
			JSONObject jsontemp = new JSONObject();
			jsontemp.put("group_id", gid);
			jsontemp.put("read_count", count);  //读到了第几条
			jsontemp.put("read_start_index", startIndex);    //从第几条开始读
			byte[] data = jsontemp.toString().getBytes();
			result = JniRequestSender.msgProxy.proxy_Request_send((short) 0x1407, (short) data.length,
					data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int requestSynchronousData() {
		Logger.log("hanmoyu", "synchronous_data_req");
		// The returned value is also kept in JNIMsgProxy.synchronous_data_req_msg_seq. This
		// request carries no body and skips the offline check.
		return JNIMsgProxy.synchronous_data_req_msg_seq = JniRequestSender.msgProxy.proxy_Request_send(
				(short) 0xFB3, (short) 0x00, null);
	}

	/**
	 * Records the read position locally first, even offline. gtype 1 gives status 7 and any other
	 * value gives status 8, and the later of the two calls is the one that counts.
	 */
	public static int setMessageReadState(long nid, int gtype, long setid) {
		try {
			TimeRecord t = new TimeRecord();
			t.setUpdateTime(setid);
			t.setStatus(6);
			t.setDeadline(nid);
			if (gtype == 1) {
				t.setStatus(7);
			} else {
				t.setStatus(8);
			}
			MultiDeviceMsgDao dao = new MultiDeviceMsgDao();
			dao.insert(t);
		} catch (Exception e) {
		}
		// Returns 0 when offline or when sending throws, otherwise the value returned by the
		// sender.
		if (Constants.isOffline)
			return 0;
		try {
			String jsonData = "";
			try {
				JSONArray arrayInfo = new JSONArray();
				JSONObject jsontemp = new JSONObject();
				// nid goes out as the group id and setid as the id of the last read notice.
				// Exactly one entry is sent.
				jsontemp.put("group_id", nid);
				jsontemp.put("readed_notice_id", setid);
				jsontemp.put("notice_group_type", gtype);
				arrayInfo.put(jsontemp);
				JSONObject json = new JSONObject();
				
				json.put("notices", arrayInfo);
				jsonData = json.toString();
				Logger.log("hanmoyu","ORGANIZATION_MESSAGE_READED_STATE_SET_REQ jsonData="+jsonData);

			} catch (Exception e) {

			}

			byte[] data = jsonData.getBytes();
			int result = JniRequestSender.msgProxy.organization_message_readed_state_set_req(
					data.length, data);
			return result;
		} catch (Exception ex) {
		}
		return 0;
	}
	
	public static int sendIdPairRequest(long sender_id,long receiver_id) {
		if (Constants.isOffline)
			return 0;
		// With softClientType 2 nothing is sent and 0 is returned, the same as offline.
		if(Constants.softClientType == 2)
			return 0;
		byte tlvTag = 1;
		// Layout: 2-byte prefix 0x01, 1-byte tag, 2-byte value length 16, 8-byte sender id, 8-byte
		// receiver id. That gives 2+1+2+8+8 = 21 bytes.
		byte[] idPairArray = new byte[21];
		byte[] tlvValueLength = ByteUtil.shortToByte((short) 16);
		byte[] senderIdArray = ByteUtil.longToByte(sender_id);
		System.arraycopy(ByteUtil.shortToByte((short) 0x01), 0, idPairArray, 0, 2);
		System.arraycopy(new byte[] { tlvTag }, 0, idPairArray, 2, 1);
		System.arraycopy(tlvValueLength, 0, idPairArray, 3, 2);
		System.arraycopy(senderIdArray, 0, idPairArray, 5, 8);

		byte[] receiverIdArray = ByteUtil.longToByte(receiver_id);

		System.arraycopy(receiverIdArray, 0, idPairArray, 13, 8);
		return JniRequestSender.msgProxy.proxy_Request_send((short) 0xC07, (short) idPairArray.length,
				idPairArray);
	}

	public static void updateAlertLocation(final long groupId,final long alertId,final JSONArray jsonarray){
		// Runs on LoginActivity.threadPool, so the database lookup and merge happen off the
		// caller's thread. The screen is reached only through its handler.
		LoginActivity.threadPool.execute(new Runnable() {
            
        	@Override
            public void run() {         
        		                                
        		Logger.log("cg","alert_location_update_info1");
        		
        		MessageDao messageDao = new MessageDao();
        		MessageEntity tempMessage = messageDao.findMessage(groupId,alertId);
        		if(tempMessage!=null){
        			try {
        				Logger.log("cg","alert_location_update_info2");
						String alertLocationJson =  tempMessage.getRemindText();
						JSONObject jsonObject = new JSONObject();
						JSONArray typeJsonArray = new JSONArray(alertLocationJson);
						
						// Incoming entries are merged by position into the stored array. Any entry
						// at an index past the stored array's length is dropped, so this never
						// adds new locations.
						for(int i=0;i<jsonarray.length();i++){
							JSONObject oneJsonObject = jsonarray.getJSONObject(i);
							// latitude, longitude and floor are required. If one is missing, a
							// JSONException skips the whole update, and neither the database nor
							// the screen changes.
							double latitude = oneJsonObject.getDouble("latitude");
							double longitude = oneJsonObject.getDouble("longitude");
							String floor = oneJsonObject.getString("floor");
							
							// When accuracy is absent, 0.0 is written, replacing any earlier
							// stored accuracy.
							double accuracy = 0.0;
							if (oneJsonObject.has("accuracy")) {
								accuracy = oneJsonObject.getDouble("accuracy");
							}
							if(i<typeJsonArray.length()){
								JSONObject typeJsonObject = typeJsonArray.getJSONObject(i);
								typeJsonObject.put("latitude", latitude);
								typeJsonObject.put("longitude", longitude);
								typeJsonObject.put("floor", floor);	
								typeJsonObject.put("accuracy", accuracy);			
								if(oneJsonObject.has("mbtiles_building_scope")){
									typeJsonObject.put("mbtiles_building_scope", oneJsonObject.getJSONArray("mbtiles_building_scope"));
								}
								if (oneJsonObject.has("location_address") && oneJsonObject.getString("location_address") != null) {
									String l_address = oneJsonObject.getString("location_address");	
									typeJsonObject.put("location_address", l_address);
								}					
								if (oneJsonObject.has("group_default_building_name") && oneJsonObject.getString("group_default_building_name") != null) {
									String l_building_name= oneJsonObject.getString("group_default_building_name");		
									typeJsonObject.put("group_default_building_name", l_building_name);
								}
								if (oneJsonObject.has("group_default_address") && oneJsonObject.getString("group_default_address") != null) {
									String l_defult_address = oneJsonObject.getString("group_default_address");		
									typeJsonObject.put("group_default_address", l_defult_address);
								}
								if (oneJsonObject.has("location_update_time")) {
									long l_update_time = oneJsonObject.getLong("location_update_time");
									typeJsonObject.put("location_update_time", l_update_time);
								}
								if (oneJsonObject.has("group_default_location_type")) {
									int l_default_location_type = oneJsonObject.getInt("group_default_location_type");
									typeJsonObject.put("group_default_location_type", l_default_location_type);
								}
							}
						}
						
						jsonObject.put("alert_location_type", tempMessage.getAlertLocationType());
						try {
							jsonObject.put("alert_location_infos", typeJsonArray);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						String updateJSON = jsonObject.toString();	
						// The open location screen is only notified when it shows this alert, it
						// is the current context and the chat's group matches. Otherwise only the
						// database is updated.
						if(SeeLocationActivity.alertId==alertId){
							Context context = Constants.mContext;
							if(context!=null){
								if(context instanceof SeeLocationActivity){
									GroupEntity currentGroup = ChatActivity.currentGroup2;
									if(currentGroup!=null){
										if(currentGroup.getGroupId()==groupId){
												Message locationMessage = new Message();
												// what=2 with the "locationJson" key carries only
												// the merged array, while the database gets the
												// wrapping object with alert_location_type.
												locationMessage.what=2;
												Logger.log(TAG, "SeeLocationActivity updateJSON="+typeJsonArray.toString());
												locationMessage.getData().putString("locationJson", typeJsonArray.toString());
												SeeLocationActivity.locationHandler.sendMessage(locationMessage);
										}
									}
								}
							}
						}		     						
						messageDao.updateLocationJson(groupId,alertId,updateJSON);
						return;

					} catch (JSONException e) {
						Logger.log("cg","alert_location_update_info4="+e.toString());
						e.printStackTrace();
					}
        			
        		}else{
        			Logger.log("cg","alert_location_update_info5");
        			if(SeeLocationActivity.alertId==alertId){
        				if(Constants.mContext!=null && SeeLocationActivity.lastRefreshTime2!=0){
							if(Constants.mContext instanceof SeeLocationActivity){
								GroupEntity currentGroup = ChatActivity.currentGroup2;
								if(currentGroup!=null){
									if(currentGroup.getGroupId()==groupId){
										// No stored message matches alertId, so the message keyed
										// by SeeLocationActivity.lastRefreshTime2 is used as the
										// base instead. The merged result is still written under
										// alertId below.
										MessageEntity tempMessage2 = messageDao.findMessage(groupId,SeeLocationActivity.lastRefreshTime2);
										if (tempMessage2!=null) {
											try {
												Logger.log("cg","alert_location_update_info2");
												String alertLocationJson =  tempMessage2.getRemindText();
												JSONObject jsonObject = new JSONObject();
												JSONArray typeJsonArray = new JSONArray(alertLocationJson);
												
												for(int i=0;i<jsonarray.length();i++){
													JSONObject oneJsonObject = jsonarray.getJSONObject(i);
													double latitude = oneJsonObject.getDouble("latitude");
													double longitude = oneJsonObject.getDouble("longitude");
													String floor = oneJsonObject.getString("floor");
													
													double accuracy = 0.0;
													if (oneJsonObject.has("accuracy")) {
														accuracy = oneJsonObject.getDouble("accuracy");
													}
													if(i<typeJsonArray.length()){
														JSONObject typeJsonObject = typeJsonArray.getJSONObject(i);
														typeJsonObject.put("latitude", latitude);
														typeJsonObject.put("longitude", longitude);
														typeJsonObject.put("floor", floor);	
														typeJsonObject.put("accuracy", accuracy);
														if(oneJsonObject.has("mbtiles_building_scope")){
															typeJsonObject.put("mbtiles_building_scope", oneJsonObject.getJSONArray("mbtiles_building_scope"));
														}														
														if (oneJsonObject.has("location_address") && oneJsonObject.getString("location_address") != null) {
															String l_address = oneJsonObject.getString("location_address");	
															typeJsonObject.put("location_address", l_address);
														}					
														if (oneJsonObject.has("group_default_building_name") && oneJsonObject.getString("group_default_building_name") != null) {
															String l_building_name= oneJsonObject.getString("group_default_building_name");		
															typeJsonObject.put("group_default_building_name", l_building_name);
														}
														if (oneJsonObject.has("group_default_address") && oneJsonObject.getString("group_default_address") != null) {
															String l_defult_address = oneJsonObject.getString("group_default_address");		
															typeJsonObject.put("group_default_address", l_defult_address);
														}

														if (oneJsonObject.has("location_update_time")) {
															long l_update_time = oneJsonObject.getLong("location_update_time");
															typeJsonObject.put("location_update_time", l_update_time);
														}
														if (oneJsonObject.has("group_default_location_type")) {
															int l_default_location_type = oneJsonObject.getInt("group_default_location_type");
															typeJsonObject.put("group_default_location_type", l_default_location_type);
														}
													}
												}
												
												jsonObject.put("alert_location_type", tempMessage2.getAlertLocationType());
												try {
													jsonObject.put("alert_location_infos", typeJsonArray);
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
												String updateJSON = jsonObject.toString();	
								
												if(SeeLocationActivity.alertId==alertId){
													Context context = Constants.mContext;
													if(context!=null){
														if(context instanceof SeeLocationActivity){
															GroupEntity group = ChatActivity.currentGroup2;
															if(group!=null){
																if(group.getGroupId()==groupId){
																		Message locationMessage = new Message();
																		locationMessage.what=2;
																		locationMessage.getData().putString("locationJson", typeJsonArray.toString());
																		Logger.log(TAG, "SeeLocationActivity updateJSON="+typeJsonArray.toString());
																		SeeLocationActivity.locationHandler.sendMessage(locationMessage);
																}
															}
														}
													}
												}		     								
												messageDao.updateLocationJson(groupId,alertId,updateJSON);
												return;

											} catch (JSONException e) {
												Logger.log("cg","alert_location_update_info4="+e.toString());
												e.printStackTrace();
											}
											
										}else{
											if(SeeLocationActivity.alertId==alertId){
												Context context = Constants.mContext;
												if(context!=null){
													if(context instanceof SeeLocationActivity){
														GroupEntity group = ChatActivity.currentGroup2;
														if(group!=null){
															if(group.getGroupId()==groupId){
																ConcurrentHashMap<String, Alert> labelsMap2 = MainActivity.alertsByGroup.get(""+groupId);
																if (labelsMap2!=null) {
																	Alert a2 = labelsMap2.get(""+alertId);						
																	if (a2!=null) {
																		String alertLocationJson = "";
																		Logger.log("cg","alert_location_update_info test1");
																		  try {
																			alertLocationJson = a2.getReference();
																			Logger.log("cg","alert_location_update_info test2 alertLocationJson="+alertLocationJson);
																				  if(SeeLocationActivity.alertId==alertId){
																					Context innerContext = Constants.mContext;
											      										if(innerContext!=null){
											      											if(innerContext instanceof SeeLocationActivity){
											      												GroupEntity innerGroup = ChatActivity.currentGroup2;
											      												if(innerGroup!=null){
											      													if(innerGroup.getGroupId()==groupId){
											      														Logger.log("cg","alert_location_update_info test2");
											      															Message locationMessage = new Message();
											      															locationMessage.what=2;
											      															Logger.log(TAG, "SeeLocationActivity updateJSON2="+alertLocationJson.toString());
											      															locationMessage.getData().putString("locationJson", alertLocationJson);
											      															SeeLocationActivity.locationHandler.sendMessage(locationMessage);
											      													}
											      												}
											      											}
											      										}
												    					  }
			      				  
																		  } catch (Exception e) {
			      				  
																			  e.printStackTrace();
																		  }
																	}
																}
															}
														}
													}
												}
												
											}
											
										}
										// This return keeps the fallback at the end of run() from
										// firing a second time once this branch has handled the
										// open screen.
										return;
									}
									
								}
								
							}    								
        					    								
        				}
        			}
        			// Last resort when no stored message could be merged. The raw reference string
        			// of the cached Alert is pushed to the screen unchanged, and nothing is
        			// written to the database.
        			if(SeeLocationActivity.alertId==alertId){
      					Context context = Constants.mContext;
      					if(context!=null){
      						if(context instanceof SeeLocationActivity){
      							GroupEntity currentGroup = ChatActivity.currentGroup2;
      							if(currentGroup!=null){
      								if(currentGroup.getGroupId()==groupId){
      									// alertsByGroup is keyed by the decimal string of the
      									// group id, and each inner map by the decimal string of
      									// the alert id.
      									ConcurrentHashMap<String, Alert> labelsMap = MainActivity.alertsByGroup.get(""+groupId);
      									if (labelsMap!=null) {
											Alert a = labelsMap.get(""+alertId);
											if (a!=null) {
												String alertLocationJson = "";
												Logger.log("cg","alert_location_update_info test1");
												  try {
													alertLocationJson = a.getReference();
													Logger.log("cg","alert_location_update_info test2 alertLocationJson="+alertLocationJson);
														  if(SeeLocationActivity.alertId==alertId){
															Context innerContext = Constants.mContext;
				      										if(innerContext!=null){
				      											if(innerContext instanceof SeeLocationActivity){
				      												GroupEntity innerGroup = ChatActivity.currentGroup2;
				      												if(innerGroup!=null){
				      													if(innerGroup.getGroupId()==groupId){
				      														Logger.log("cg","alert_location_update_info test2");
				      															Message locationMessage = new Message();
				      															locationMessage.what=2;
				      															Logger.log(TAG, "SeeLocationActivity updateJSON2="+alertLocationJson.toString());
				      															locationMessage.getData().putString("locationJson", alertLocationJson);
				      															SeeLocationActivity.locationHandler.sendMessage(locationMessage);
				      													}
				      												}
				      											}
				      										}
					    					  }
	      				  
												  } catch (Exception e) {
	      				  
													  e.printStackTrace();
												  }
												
											}
										}
      										       									
      								}
      							}
      								
      						}
      					}    								
        					    								
        			}
        		}        		
            }
        });			  	
	}

	public static int sendAccountAliasSet(byte[] accountAlias,byte aliasType) {
		if (Constants.isOffline)
			return 0;
		int accountAliasLen = accountAlias.length;
		// Layout: 2-byte prefix 0x02, then tag 1 with a 2-byte length and the alias bytes, then
		// tag 2 with 2 more bytes and a 1-byte value. A 10-byte alias gives 5 + 10 + 4 = 19 bytes.
		int tlvLen = 5 + accountAliasLen + 4;
		byte[] data = new byte[tlvLen];
		System.arraycopy(ByteUtil.shortToByte((short) 02), 0, data, 0, 2);
		byte tlvType = (byte) 1;
		byte[] tlvValueLength = ByteUtil.shortToByte((short) accountAliasLen);
		System.arraycopy(new byte[] { tlvType }, 0, data, 2, 1);
		System.arraycopy(tlvValueLength, 0, data, 2 + 1, 2);
		System.arraycopy(accountAlias, 0, data, 2 + 1 + 2, accountAliasLen);
		
	    byte ta_type = 2;
		byte[] ta_length = ByteUtil.shortToByte((short) 1);
		byte[] ta_value = new byte[1];
		ta_value[0] = aliasType;
		// The second TLV starts right after the alias, at offset 5 + accountAliasLen.
		System.arraycopy(new byte[] { ta_type }, 0, data, 5+accountAliasLen, 1);
		System.arraycopy(ta_length, 0, data, 5+accountAliasLen+1, 2);
		System.arraycopy(ta_value, 0, data, 5+accountAliasLen+3, 1);
		
		Logger.log("hanmoyu", "ACCOUNT_ALIAS_SET_REQ data.length="+data.length+"accountAliasLen="+accountAliasLen);

		int reqresult = JniRequestSender.msgProxy.proxy_Request_send((short) 0xC0f, (short) data.length, data);
		return reqresult;

	}
	
	/**
	 * Each map entry becomes one notice, with the key as group id and the value as the last read
	 * notice id. An empty map sends an empty "notices" array.
	 */
	public static int setNoticeReadStates(Map<String, Long> group_ids) {
		if (Constants.isOffline)
			return 0;
		try {
			String jsonData = "";
			try {
				JSONArray arrayInfo = new JSONArray();

				for (String key : group_ids.keySet()) {
					JSONObject jsontemp = new JSONObject();
					long setid = group_ids.get(key).longValue();
					// Keys must parse as a long, and values must not be null. Otherwise the
					// exception leaves jsonData empty, and a zero-length body is sent.
					jsontemp.put("group_id", Long.parseLong(key));
					jsontemp.put("readed_notice_id", setid);
					arrayInfo.put(jsontemp);
				}
				JSONObject json = new JSONObject();
				json.put("notices", arrayInfo);
				jsonData = json.toString();
				Logger.log("hanmoyu","ORGANIZATION_MESSAGE_READED_STATE_SET_REQ jsonData="+jsonData);

			} catch (Exception e) {

			}

			byte[] data = jsonData.getBytes();
			int result = JniRequestSender.msgProxy.organization_message_readed_state_set_req(data.length,
					data);
			return result;
		} catch (Exception ex) {
		}
		return 0;
	}
	public static List<String> list = new ArrayList<String>();
	// group id -> request id of the pending vip_info_req
	public static Map<String, String> resultMap = new HashMap<>();
	// request id -> group id
	public static Map<String, String> cachedValues = new HashMap<>();

    /**
     * Runs after login. It decides whether the notice groups cached in the DB may be reused,
     * records the login marker, requests org info, and imports contacts from the downloaded XML on
     * a background thread.
     */
    public static void dataReq1() {
		SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);
		String name = sharedPreferences.getString("name", "");
		String ip = sharedPreferences.getString("ip", "");
		String shortNum = sharedPreferences.getString("shortNum", "");
		DebugLog.log("delLogin","oldShortNum=" + shortNum+"BusinessLoginActivity.shorNum="+BusinessLoginActivity.lastTime);
		// The stored shortNum is compared with BusinessLoginActivity.lastTime as a decimal string.
		// When they differ, the new value is stored and the cached groups are not loaded into
		// BackgroundViewModel. Only a matching value reuses the DB copies.
		if (!shortNum.equals(""+ BusinessLoginActivity.lastTime)) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("name", Constants.account.trim());
			editor.putString("shortNum", "" + BusinessLoginActivity.lastTime);
			editor.commit();
		} else {
			Logger.log("devtrace", "au1");
			NoticeListDao dao = new NoticeListDao();
			BackgroundViewModel.internalGroups = dao.loadAll();
			SpecialNoticeDB specialNoticeDB = new SpecialNoticeDB();
            BackgroundViewModel.specialGroups = specialNoticeDB.findAll();
			Logger.log("devtrace", "au3");
		}
		Logger.log("devtrace", "dataReq1");

		// 创建SD卡的物理目录
		Constants.makDir();

		// loginShortNum is written on every call, whichever branch ran above.
		SharedPreferences.Editor editor = Constants.mContext.getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE).edit();
		editor.putLong("loginShortNum", BusinessLoginActivity.lastTime);
		editor.commit();

		Logger.log("devtrace", "dataReq2");

		DebugLog.log("BusinessMainActivity dataReq","account_option_req BusinessLoginActivity.shorNum=" + BusinessLoginActivity.lastTime);

		//获取手机品牌
		String mobilebrand = android.os.Build.BRAND;
		//获取Android的版本号
		String mobileVersion = android.os.Build.VERSION.RELEASE;
		SharedPreferences xmlPreferences = Constants.mContext.getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);

		String mobiletype = android.os.Build.MODEL;
		// 手机型号信息 20
		byte[] type2 = new byte[20];
		// The model goes into a fixed 20-byte field. Longer values are cut to the first 20 bytes
		// and shorter ones leave the rest zero. getBytes uses the platform default charset, so a
		// cut may split a multi-byte character.
		if (mobiletype != null) {
			if (mobiletype.getBytes().length > 20) {
				System.arraycopy(mobiletype.getBytes(), 0, type2, 0,
						20);
			} else {
				System.arraycopy(mobiletype.getBytes(), 0, type2, 0,
						mobiletype.getBytes().length);
			}
		}

		Logger.log("devtrace", "new_meg_info_get_req");

		String checkListUrl = xmlPreferences.getString("checkListUrl","");
		Logger.log("devtrace", "checkListUrl=" + checkListUrl);
		// 请求版本文件路径 128
		final byte[] xmlBytes = new byte[128];
		// Same rule with 128 bytes for the check list URL. An unset URL leaves every byte zero.
		if (checkListUrl.getBytes().length > 128) {
			System.arraycopy(checkListUrl.getBytes(), 0, xmlBytes, 0, 128);
		} else {
			System.arraycopy(checkListUrl.getBytes(), 0, xmlBytes, 0,
					checkListUrl.getBytes().length);
		}

		final byte[] xmlVersionByte = new byte[24];
		// xml版本号
		String xmlVersion = xmlPreferences.getString("xmlVersion", "");
		// Same rule with 24 bytes for the xml version.
		if (xmlVersion.getBytes().length > 24) {
			System.arraycopy(xmlVersion.getBytes(), 0, xmlVersionByte, 0,
					24);
		} else {
			System.arraycopy(xmlVersion.getBytes(), 0, xmlVersionByte, 0,
					xmlVersion.getBytes().length);
		}

		JNIMsgProxy.isScopeRes = false;

		// 手机品牌信息 20
		byte[] type4 = new byte[20];
		// Same 20-byte rule for the brand, and below for the system version. A null value leaves
		// the field all zero.
		if (mobilebrand != null) {
			if (mobilebrand.getBytes().length > 20) {
				System.arraycopy(mobilebrand.getBytes(), 0, type4, 0,
						20);
			} else {
				System.arraycopy(mobilebrand.getBytes(), 0, type4, 0,
						mobilebrand.getBytes().length);
			}
		}
		byte[] type5 = new byte[20];
		// 手机系统版本
		if (mobileVersion != null) {
			if (mobileVersion.getBytes().length > 20) {
				System.arraycopy(mobileVersion.getBytes(), 0, type5, 0,
						20);
			} else {
				System.arraycopy(mobileVersion.getBytes(), 0, type5, 0,
						mobileVersion.getBytes().length);
			}
		}

		DebugLog.log("devtrace", "org_info_req Main2");
		JniRequestSender.msgProxy.org_info_req();

		// Any failure while reading roleGroup leaves AppSettings.separator at its previous value.
		try {
			SharedPreferences xmlSharedPreferences = Constants.mContext.getSharedPreferences("business_user_info" +
					Constants.account, Context.MODE_PRIVATE);
			AppSettings.separator = xmlSharedPreferences.getString("roleGroup", "");
		} catch (Exception e) {
		}

		// Both values default to 0 when never stored.
		JNIMsgProxy.rosterPermission = MyApplication.getInstance().getSharedPreferences("jni" + Constants.account, Context.MODE_PRIVATE).getInt("rosterPermission", 0);
		AppSettings.defaultIndex = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).getInt("setRosterPermission", 0);

		Logger.log("devtrace", "dataReq4");
		// Contact import runs off the calling thread because it reads a file and writes the DB.
		new Thread() {
			public void run() {
				Logger.log("devtrace", "dataReq5");
				File xmlFileDown = new File(Constants.getSDPath()
						+ "/JalsaTec/"
						+ Constants.account
						+ "/organization/"
						+ Constants.account
						+ "/xml/"
						+ "new_contact.xml");
				ContactDao contactDao = new ContactDao();
				// Imports only when the contact table is empty, so an existing contact set is not
				// parsed over again here.
				if (xmlFileDown.exists() && contactDao.getCount() == 0) {
					ContactXmlLoader spaLoader = new ContactXmlLoader();
					spaLoader.readLocalContacts(xmlFileDown, 1, 0);
				}
				super.run();
			}
		}.start();
	}

    /**
     * Fetches muster members changed since the newest timestamp stored for the event, and saves
     * them. Only result_code 1 is handled. A missing required field throws JSONException and
     * nothing from that response is stored, because insertMembers runs only after the whole array
     * is parsed.
     */
    public static void requestMusterUsers(final long groupId, final long eventId) {
        MusterUsersDao dao = new MusterUsersDao();
        long time = dao.getMembersTimestamp(eventId);
        HttpAPIUtils.musterUsersReq(groupId, eventId, time, new HttpCallback() {

            @Override
            public void http_send_res(String result) {
                try {
                    Logger.log(TAG, "musterUsersRes=" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("result_code");
                    if (resultCode == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        long userListVersion = data.getLong("user_list_version");
                        long muster_event_id = data.getLong("muster_event_id");
                        long group_id = data.getLong("group_id");
                        // Filters are saved under group_id from the response, while the users
                        // below keep the groupId passed in.
                        if (data.has("filters")) {
                            org.json.JSONObject filtersObj = data.getJSONObject("filters");
                            MusterEventFilterDao filterDao = new MusterEventFilterDao();
                            filterDao.insertOrUpdateFilters(group_id,muster_event_id,filtersObj.toString());
                        }
                        JSONArray usersArray = data.getJSONArray("users");
                        List<MusterUser> users = new ArrayList<MusterUser>(); //服务器返回的人员列表
                        for (int i = 0; i < usersArray.length(); i++) {
                            JSONObject userObj = usersArray.getJSONObject(i);
                            long user_id = userObj.getLong("user_id");
                            int type = userObj.getInt("type");
                            String first_name = userObj.getString("first_name");
                            String last_name = userObj.getString("last_name");
                            // Optional fields default to "" or 0 when absent.
                            String staff_id = userObj.has("staff_id") ? userObj.getString("staff_id") : "";
                            String email = userObj.has("email") ? userObj.getString("email") : "";
                            long last_badge_in_time = userObj.has("last_badge_in_time") ? userObj.getLong("last_badge_in_time") : 0;
                            MusterUser musterUser = new MusterUser();
                            musterUser.setUserId(user_id);
                            musterUser.setFirstName(first_name);
                            musterUser.setLastName(last_name);
                            musterUser.setType(type);
                            musterUser.setGroupId(groupId);
                            musterUser.setMusterEventId(muster_event_id);
                            musterUser.setUserListVersion(userListVersion);  //additional field
                            musterUser.setEmail(email); //additional field
                            musterUser.setStaffId(staff_id); //additional field
                            musterUser.setLastBadgeInTime(last_badge_in_time); //additional field
                            if (userObj.has("department")) {
                                // A malformed department only skips the department fields; the
                                // user is still added.
                                try {
                                    JSONObject departmentNode = userObj.getJSONObject("department");
                                    String name = departmentNode.getString("name");
                                    String uuid = departmentNode.getString("uuid");
                                    musterUser.setDepartmentName(name);//additional field
                                    musterUser.setDepartmentUuid(uuid);//additional field
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            users.add(musterUser);
                        }

                        dao.insertMembers(users);
                        // Message 6 is sent even when the response had no users. The listeners
                        // below are notified only when at least one user came back.
                        Handler handler = MusterEventDetailsActivity.myHandler;
                        if(null != handler) {
                            handler.sendEmptyMessage(6);
                        }
                        if(users.size() > 0) {
                            try {
                                Logger.log(TAG,"updateMusterMembers Res sendListener size==" + MusterEventDetailsActivity.eventListeners.size());
                                // One listener throwing stops the rest of the loop, since the
                                // catch wraps the whole loop.
                                for(int k = 0 ; k<MusterEventDetailsActivity.eventListeners.size();k++){
                                    MusterEventDetailsActivity.eventListeners.get(k).musterUserListUpdate();

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The base callback runs for every response, including other result codes and
                // failed parses.
                super.http_send_res(result);
            }

        });
    }

    /**
     * Sends request 3009 with no body. Nothing is sent offline.
     */
    public static void reqSettings() {
        if (Constants.isOffline) {

            return;
        }

        JniRequestSender.msgProxy.proxy_Request_send((short) 3009, 0, null);

    }

    /**
     * Records a clear-history marker locally when isSave2DB is set or when offline. Then, if
     * online, it sends the request. Type 1 is stored as kind 2 and type 2 as kind 3. Other types
     * are sent but not stored. Storage errors are swallowed. Returns 0 offline, otherwise the JNI
     * result.
     */
    public static int clearNoticeHistory(long regionID, Long msgId,
                                          int type, boolean isSave2DB) {
        try {
            if((isSave2DB || Constants.isOffline) ){
                DeleteNoticeDao deleteNoticeDao = new DeleteNoticeDao();
                if(type == 1)
                deleteNoticeDao.insertNotice(2,regionID,msgId,1);
                else if(type == 2)
                    deleteNoticeDao.insertNotice(3,regionID,msgId,1);
            }
        }catch (Exception e)
        {
        }

        if (Constants.isOffline) {
            return 0;
        }
        int jniRes =0;
        String jniJsonStr = "";
        try {
            String device_uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", regionID);
            jsonObject.put("device_uuid", device_uuid);
            jsonObject.put("notice_group_type", type);
            // org.json drops the key when msgId is null.
            jsonObject.put("latest_received_notice_id", msgId);
            jniJsonStr = jsonObject.toString();
        }catch (Exception e){
        }
        Logger.log("devtrace", "ORGANIZATION_NOTICE_GROUP_CLEAR_HISTORY_REQ jsonData=" + jniJsonStr);
        // If building the JSON failed, an empty body is sent.
        byte[] sendData = jniJsonStr.getBytes();

        /**
         * organization_notice_group_clear_history_req JSON格式请求
         */
        jniRes = JniRequestSender.msgProxy.organization_notice_group_clear_history_req(sendData.length,sendData);
        return jniRes;
    }

    /**
     * Builds a 3073 request that removes tip entries for the groups in list. The layout is a
     * 2-byte value 1, a 1-byte flag 1, a 2-byte length, a 2-byte count, then each group id as 8
     * bytes. For example, 3 conversations give a 7-byte header, 31 bytes in total and a length
     * field of 26. An empty list sends only the header with count 0. Nothing is sent offline and 0
     * is returned.
     */
    public static int deleteTips(List<ConversationInfo> list) {
        if (Constants.isOffline) {

            return 0;
        }
        int jniRes = 0;
        byte[] cmdLen;
        byte[] delFlag;
        byte[] lenFlag;
        byte[] delRegNum; //数量
        byte[] regionID;
        byte[] jniData;
        int allLen = 0;
        int hearderLen = 0;
        int itemPosition = 0;

        Logger.log("devtrace","delete_tip_req");

        cmdLen = new byte[2];
        delFlag = new byte[1];
        delFlag[0] = 1;

        lenFlag = new byte[2];
        delRegNum = new byte[2];
        // The header size is taken from the placeholder arrays. The values written later by
        // ByteUtil.shortToByte must also be 2 bytes each, or the offsets below shift.
        hearderLen = cmdLen.length + delFlag.length + lenFlag.length + delRegNum.length;
        int allRegionIDLen = 8*list.size();
        allLen = hearderLen + allRegionIDLen;
        jniData = new byte[allLen];

        cmdLen = ByteUtil.shortToByte((short)1);
        // length field covers the count and the group ids
        lenFlag = ByteUtil.shortToByte((short) (delRegNum.length + allRegionIDLen));
        // The count is cast to short, so more than 32767 entries wraps.
        delRegNum = ByteUtil.shortToByte((short) list.size());
        System.arraycopy(cmdLen, 0, jniData, 0, cmdLen.length);
        System.arraycopy(delFlag,0,jniData,cmdLen.length,delFlag.length);
        System.arraycopy(lenFlag,0,jniData,cmdLen.length+delFlag.length,lenFlag.length);
        System.arraycopy(delRegNum,0,jniData,cmdLen.length
                + delFlag.length + lenFlag.length,delRegNum.length);
        for (int o=0;o<list.size();o++){
            // Each id goes at header + 8 * index, in list order.
            itemPosition = hearderLen + o*8;
            regionID = ByteUtil.longToByte(list.get(o).getGroupId());
            System.arraycopy(regionID,0,jniData,itemPosition,regionID.length);
        }

        jniRes = JniRequestSender.msgProxy.proxy_Request_send((short) 3073,(short)jniData.length,jniData);

        return jniRes;
    }

    /**
     * Same flow for members who have reported, keyed by the latest report timestamp. user_id,
     * point_id, op_time, op_user_id and op_user_name are required, and one missing field drops the
     * whole batch. Only the handler is told here, not the listeners.
     */
    public static void requestReportedUsers(final long groupId, final long eventId) {
        MusterReportUsersDao dao = new MusterReportUsersDao();
        long time = dao.getLatestReportTimestamp(eventId);
        HttpAPIUtils.musterReportedUsersReq(groupId, eventId, time, new HttpCallback() {

            @Override
            public void http_send_res(String result) {
                try {
                    Logger.log(TAG, "musterReportedUsersRes=" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("result_code");
                    if (resultCode == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        long muster_event_version = data.getLong("muster_event_version");
                        long muster_event_id = data.getLong("muster_event_id");
                        JSONArray usersArray = data.getJSONArray("users");
                        List<MusterUser> users = new ArrayList<MusterUser>(); //服务器返回的人员列表
                        for (int i = 0; i < usersArray.length(); i++) {
                            JSONObject userObj = usersArray.getJSONObject(i);
                            long user_id = userObj.getLong("user_id"); //用户ID
                            long point_id = userObj.getLong("point_id"); //集合点ID号
                            long op_time = userObj.getLong("op_time");  //操作时间
                            long op_user_id = userObj.getLong("op_user_id"); //操作人ID
                            String op_user_name = userObj.getString("op_user_name"); //操作人名
                            String staff_id = userObj.has("staff_id") ? userObj.getString("staff_id") : "";
                            String email = userObj.has("email") ? userObj.getString("email") : "";
                            String comment = userObj.has("comment") ? userObj.getString("comment") : "";
                            long last_badge_in_time = userObj.has("last_badge_in_time") ? userObj.getLong("last_badge_in_time") : 0;
                            MusterUser user = new MusterUser();
                            user.setUserId(user_id);
                            user.setPointId(point_id);
                            user.setOpTime(op_time);
                            user.setOpUserId(op_user_id);
                            user.setOpUserName(op_user_name);
                            user.setMusterEventId(muster_event_id); //additional field
                            user.setGroupId(groupId); //additional field
                            user.setMusterEventVersion(muster_event_version); //additional field
                            user.setComment(comment);
                            user.setEmail(email);
                            user.setStaffId(staff_id);
                            user.setLastBadgeInTime(last_badge_in_time);
                            users.add(user);
                        }
                        dao.insertMembers(users);
                        Handler handler = MusterEventDetailsActivity.myHandler;
                        if(null != handler) {
                            handler.sendEmptyMessage(6);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                super.http_send_res(result);
            }

        });
    }

    /**
     * Packs up to eight optional byte fields into one 3011 request. Each present field is written
     * as a tag byte (0x01 for b1 through 0x08 for b10), then a 2-byte length from
     * ByteUtil.shortToByte, then the raw bytes. A null field writes nothing. Nothing is sent when
     * offline.
     */
    public static void sendCombinedData(byte[] b1, byte[] b3, byte[] b4, byte[] b6, byte[] b7, byte[] b8, byte[] b9, byte[] b10) {
        if (Constants.isOffline)
            return;
        int allByteLen = 0;
        if (b1 != null) {
            allByteLen += b1.length;
        }
        if (b3 != null) {
            allByteLen += b3.length;
        }
        if (b4 != null) {
            allByteLen += b4.length;
        }
        if (b6 != null) {
            allByteLen += b6.length;
        }
        if (b7 != null) {
            allByteLen += b7.length;
        }
        if (b8 != null) {
            allByteLen += b8.length;
        }
        if (b9 != null) {
            allByteLen += b9.length;
        }
        if (b10 != null) {
            allByteLen += b10.length;
        }
        // 2 bytes for the command and a 3-byte header for each of the eight fields
        allByteLen += 26;
        byte[] jni = new byte[allByteLen];
        byte[] cmd = ByteUtil.shortToByte((short) 0x0006);
        // The first two bytes hold command 0x0006, so b1's data starts at offset 5, after the
        // command and b1's tag and length.
        System.arraycopy(cmd, 0, jni, 0, 2);
        // Each field is a tag byte, a 2-byte length and the data; the offsets
        // reserve a 3-byte header for every earlier field, present or not.
        int dataLen;
        if (b1 != null) {
            cmd = new byte[1];
            cmd[0] = 0x01;
            // Lengths are stored as a signed short, so a field longer than 32767 bytes gets a
            // wrapped length.
            byte[] data = ByteUtil.shortToByte((short) b1.length);
            System.arraycopy(cmd, 0, jni, 2, 1);
            System.arraycopy(data, 0, jni, 3, 2);
            System.arraycopy(b1, 0, jni, 5, b1.length);
            dataLen = b1.length;
        } else {
            dataLen = 0;
        }
        // The b3 header sits right after b1's data. For example, with a 4-byte b1, b3's tag lands
        // at 9, its length at 10 and its data at 12.
        if (b3 != null) {
            cmd = new byte[1];
            cmd[0] = 0x02;
            byte[] data = ByteUtil.shortToByte((short) b3.length);
            System.arraycopy(cmd, 0, jni, b1.length + 5, 1);
            System.arraycopy(data, 0, jni, b1.length + 6, 2);
            System.arraycopy(b3, 0, jni, b1.length + 8, b3.length);
            dataLen += b3.length;
        }
        // From here dataLen is the running sum of earlier field lengths. The constant adds 2 for
        // the command plus 3 per earlier field. For example, with b1 = 4 and b3 = 6 bytes, dataLen
        // is 10 and b4's tag goes to offset 18.
        if (b4 != null) {
            cmd = new byte[1];
            cmd[0] = 0x03;
            byte[] data = ByteUtil.shortToByte((short) b4.length);
            Logger.log("devtrace", "pwd.length=" + b4.length);
            System.arraycopy(cmd, 0, jni, dataLen + 8, 1);
            System.arraycopy(data, 0, jni, dataLen + 9, 2);
            System.arraycopy(b4, 0, jni, dataLen + 11, b4.length);
            dataLen += b4.length;
        }
        if (b6 != null) {
            cmd = new byte[1];
            cmd[0] = 0x04;
            byte[] data = ByteUtil.shortToByte((short) b6.length);
            System.arraycopy(cmd, 0, jni, dataLen + 11, 1);
            System.arraycopy(data, 0, jni, dataLen + 12, 2);
            System.arraycopy(b6, 0, jni, dataLen + 14, b6.length);
            dataLen += b6.length;
        }
        if (b7 != null) {
            cmd = new byte[1];
            cmd[0] = 0x05;
            byte[] data = ByteUtil.shortToByte((short) b7.length);
            System.arraycopy(cmd, 0, jni, dataLen + 14, 1);
            System.arraycopy(data, 0, jni, dataLen + 15, 2);
            System.arraycopy(b7, 0, jni, dataLen + 17, b7.length);
            dataLen += b7.length;
        }
        if (b8 != null) {
            cmd = new byte[1];
            cmd[0] = 0x06;
            byte[] data = ByteUtil.shortToByte((short) b8.length);
            System.arraycopy(cmd, 0, jni, dataLen + 17, 1);
            System.arraycopy(data, 0, jni, dataLen + 18, 2);
            System.arraycopy(b8, 0, jni, dataLen + 20, b8.length);
            dataLen += b8.length;
        }
        if (b9 != null) {
            cmd = new byte[1];
            cmd[0] = 0x07;
            byte[] data = ByteUtil.shortToByte((short) b9.length);
            System.arraycopy(cmd, 0, jni, dataLen + 20, 1);
            System.arraycopy(data, 0, jni, dataLen + 21, 2);
            System.arraycopy(b9, 0, jni, dataLen + 23, b9.length);
            dataLen += b9.length;
        }
        if (b10 != null) {
            cmd = new byte[1];
            cmd[0] = 0x08;
            byte[] data = ByteUtil.shortToByte((short) b10.length);
            System.arraycopy(cmd, 0, jni, dataLen + 23, 1);
            dataLen += 24;
            System.arraycopy(data, 0, jni, dataLen, 2);
            System.arraycopy(b10, 0, jni, dataLen + 2, b10.length);
        }


        Logger.log("devtrace", "proxy_Request_send");
        TaskHandler.startTask(-1005);
        JniRequestSender.msgProxy.proxy_Request_send((short) 3011, (short) allByteLen, jni);

    }
	/**
	 * Sends request 3013 with no body. Nothing is sent offline.
	 */
	public static void requestAccountInfo() {
        if (Constants.isOffline) {

            return;
        }

        Logger.log("devtrace", "ACCOUNT_INFO_REQ");
        JniRequestSender.msgProxy.proxy_Request_send((short) 3013, 0, null);
	}

    /**
     * Same flow as clearNoticeHistory for single notices. Local records pass 0 as the last
     * argument, where the clear passes 1.
     */
    public static int deleteNoticeMessages(long group_id, List<Long> messageIds, int notice_group_type,
                                       boolean b) {
        try {
            if((b || Constants.isOffline) ){
                    DeleteNoticeDao deleteNoticeDao = new DeleteNoticeDao();
                    if(notice_group_type == 1)
                    deleteNoticeDao.insertNotices(2,group_id,messageIds,0);
                    else if(notice_group_type == 2)
                        deleteNoticeDao.insertNotices(3,group_id,messageIds,0);

            }
        }catch (Exception e)
        {
        }
        if (Constants.isOffline) {
            return 0;
        }
        int jniRes = 0;
        String jniJsonStr = "";
        try {
            String device_uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id",group_id);
            jsonObject.put("device_uuid",device_uuid);
            jsonObject.put("notice_group_type",notice_group_type);

            JSONArray delete_notice_ids = new JSONArray();

            // A null list or null id is caught below and leaves an empty body to send.
            for (int i = 0; i < messageIds.size(); i++) {
                long noticeID = messageIds.get(i);
                delete_notice_ids.put(noticeID);
            }

            jsonObject.put("delete_notice_ids",delete_notice_ids);
            jniJsonStr = jsonObject.toString();
        }catch (Exception e){
        }
        Logger.log("devtrace","ORGANIZATION_NOTICE_GROUP_MESSAGE_DELETE_REQ jsonData="+jniJsonStr);
        byte[] sendData = jniJsonStr.getBytes();

        /**
         * organization_notice_group_message_delete_req JSON格式请求
         */
        jniRes = JniRequestSender.msgProxy.organization_notice_group_message_delete_req(sendData.length,sendData);
        return jniRes;
    }

    /**
     * Sends request 5187 with no body and returns the JNI result. Offline returns 0 without
     * sending.
     */
    public static int requestFastAlertData(){
        if (Constants.isOffline) {
            return 0;
        }
        Logger.log("devtrace", "fast_alert_data_req");

        int res = JniRequestSender.msgProxy.proxy_Request_send((short) 5187, 0, null);
        return res;
    }

    /**
     * Sends at most one vip_info_req per group. The first call stores the returned request id in
     * both maps. Later calls for the same group return that stored id without sending again, since
     * nothing here removes the entry. It returns 0 and sends nothing when offline, for group id 0,
     * or when the JSON cannot be built.
     */
    public static int requestVipInfo(long groupId) {
        if (Constants.isOffline) {
            return 0;
        }
        if(groupId == 0){
            return 0;
        }
        int jniRes = 0;
        String jniJsonStr = "";
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject vip_info_req = new JSONObject();
            vip_info_req.put("group_id",groupId);
            jsonObject.put("vip_info_req",vip_info_req);
            jniJsonStr = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
            return 0;
        }
        byte[] sendData = jniJsonStr.getBytes();
        // Keys are the group id and request id as decimal strings. For example, group 42 with
        // request id 7 stores "42" -> "7" in resultMap and "7" -> "42" in cachedValues.
        if(resultMap.get(groupId + "") == null) {
            Logger.log("devtrace", "vip_Infor_req jsonStr=" + jniJsonStr);
            jniRes = JniRequestSender.msgProxy.proxy_Request_send((short) 5109, (short) sendData.length, sendData);
            resultMap.put(groupId+"",jniRes+"");
            cachedValues.put(jniRes+"",groupId+"");
        }else{
            try {
                jniRes = Integer.parseInt(resultMap.get(groupId + ""));
            }catch (Exception e){}
        }

        return jniRes;
    }

	public static Map<String, String> stringCache = new HashMap<>();

	public static int currentMode = 1;

	/**
	 * Returns the sequence number the proxy assigns to the request.
	 */
	public static int requestStatusSync()
	{
		int sequence_number = JniRequestSender.msgProxy.proxy_Request_send((short) 5009, (short) 0, null);
		return sequence_number;
	}

	/**
	 * Builds a fixed-layout packet of three 4-byte fields. Each id array must hold at least 4
	 * bytes; only the first 4 are copied, and a shorter array throws
	 * ArrayIndexOutOfBoundsException. Nothing is sent while offline.
	 */
	public static void sendPacket3047(byte[] private_sender_id,byte[] private_receiver_id, byte[] type_id) {
		if(Constants.isOffline)
		{
			return;
		}
		// The 23-byte size is 2 title bytes plus three fields, each 1 type byte, 2 length bytes
		// and a 4-byte value: 2 + 3 × 7 = 23.
		byte[] buffer = new byte[23];

		byte[] title = ByteUtil.shortToByte((short)3);
		byte[] title_type = new byte[1];
		title_type[0] = 0x01;

		byte[] title_length = ByteUtil.shortToByte((short)4);

		byte[] message_type = new byte[1];
		message_type[0] = 0x02;

		byte[] message_length = ByteUtil.shortToByte((short)4);

		byte[] opener = new byte[1];
		opener[0] = 0x04;

		byte[] opener_length = ByteUtil.shortToByte((short)4);

		int write_pos = 0;

		System.arraycopy(title, 0, buffer, write_pos, 2);
		write_pos += 2;
		System.arraycopy(title_type, 0, buffer, write_pos, 1);
		write_pos += 1;
		System.arraycopy(title_length, 0, buffer, write_pos, 2);
		write_pos += 2;
		System.arraycopy(private_sender_id, 0, buffer, write_pos, 4);
		write_pos += 4;
		System.arraycopy(message_type, 0, buffer, write_pos, 1);
		write_pos += 1;
		System.arraycopy(message_length, 0, buffer, write_pos, 2);
		write_pos += 2;
		System.arraycopy(private_receiver_id, 0, buffer, write_pos, 4);
		write_pos += 4;
		System.arraycopy(opener, 0, buffer, write_pos, 1);
		write_pos += 1;
		System.arraycopy(opener_length, 0, buffer, write_pos, 2);
		write_pos += 2;
		System.arraycopy(type_id, 0, buffer, write_pos, 4);

		JniRequestSender.msgProxy.proxy_Request_send((short)3047, (short)buffer.length, buffer);
	}

	/**
	 * With no cached data for the current account, the full data is requested. Otherwise only the
	 * list request goes out. Always returns 0.
	 */
	public static int syncFastAlertTypes() {
		SharedPreferences alertSp = MyApplication.getInstance().getSharedPreferences("fast_alert_types_" + Constants.account, Context.MODE_PRIVATE);
		String fast_alert_data = alertSp.getString("fast_alert_data", "");
		if (fast_alert_data.equals("")) {
			requestFastAlertData();
		} else {
			sendNewFastAlertListGet();
		}
		return 0;
	}


	public static int requestAlertAdditionalStatus(long groupId, long alertId)
	{
		if(Constants.isOffline)
		{
			return 0;
		}
		// Throttles repeat requests per "groupId_alertId" key, e.g. "12_345". A second call for
		// the same key within 60 seconds returns 0 without sending. Math.abs also blocks the
		// request when the clock has moved back by less than a minute.
		if(Constants.alertAdditionalStatusRequestMap.get(groupId+"_"+alertId) != null)
		{
			long lastTime = Constants.alertAdditionalStatusRequestMap.get(groupId+"_"+alertId);
			if (Math.abs(System.currentTimeMillis() - lastTime) < 60 * 1000) {
				return 0;
			}
		}
		// The time is recorded before sending, so even a failed send blocks retries for that alert
		// for a minute.
		Constants.alertAdditionalStatusRequestMap.put(groupId+"_"+alertId,System.currentTimeMillis());
		JSONObject json  = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject innerObj = new JSONObject();
			innerObj.put("group_id",groupId);
			innerObj.put("alert_id",alertId);
			jsonArray.put(innerObj);
			json.put("alerts", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put fails, the partially built JSON is still sent.
		String jsonStr = json.toString();
		Logger.log("BadgeUtil","ALERT_ADDITIONAL_STATUS_REQ jsonStr=" + jsonStr);
		// The length passed to the proxy is the byte count after encoding, not the character
		// count, so non-ASCII text stays consistent.
		byte[] jsonByte = jsonStr.getBytes();
		return JniRequestSender.msgProxy.proxy_Request_send((short)5271, (short)jsonByte.length, jsonByte);
	}

	public static int requestAlertExtendedData(long groupId, long alertId)
	{
		if(Constants.isOffline)
		{
			return 0;
		}
		JSONObject json  = new JSONObject();
		try {
			json.put("group_id",groupId);
			json.put("alert_id",alertId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonStr = json.toString();
		Logger.log("BadgeUtil","ALERT_EXTENDED_DATA_REQ jsonStr=" + jsonStr);
		byte[] jsonByte = jsonStr.getBytes();
		return JniRequestSender.msgProxy.proxy_Request_send((short)5235, (short)jsonByte.length, jsonByte);
	}

	/**
	 * An empty list sends an empty "geofences" array. If building fails, the partial JSON built so
	 * far is still sent.
	 */
	public static int registerGeoFencingAreas(List<LocationInfo> locationInfos)
	{
		if(Constants.isOffline)
		{
			return 0;
		}
		JSONObject json  = new JSONObject();
		try {
			json.put("user_id", Constants.shortNum);
			JSONArray geofencesArray = new JSONArray();
			for(int i=0; i<locationInfos.size(); i++) {
				LocationInfo locationInfo = locationInfos.get(i);
				JSONObject infoJson = new JSONObject();
				infoJson.put("building_name", locationInfo.getCity());
				infoJson.put("building_uuid", locationInfo.getRegion());
				infoJson.put("radius", locationInfo.getAccuracy());
				infoJson.put("latitude", locationInfo.getLatitude());
				infoJson.put("longitude", locationInfo.getLongitude());
				geofencesArray.put(infoJson);
			}
			json.put("geofences", geofencesArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String jsonStr = json.toString();
		Logger.log("BadgeUtil","geo_fencing_area_regist_req jsonStr=" + jsonStr);
		byte[] jsonByte = jsonStr.getBytes();
		return JniRequestSender.msgProxy.proxy_Request_send((short)5263, (short)jsonByte.length, jsonByte);
	}

	/**
	 * Every path sends the same request. Coordinates are zero when location is not wanted,
	 * permission is missing, the fix is null, the lookup fails or setup throws. On the location
	 * path the send happens later in a callback, so this method returns 0 there.
	 */
	public static int requestGeoFencingConfig(boolean isNeedLocation)
	{
		if(Constants.isOffline)
		{
			return 0;
		}
		int squence_number = 0;
		try {
			// 0 is PackageManager.PERMISSION_GRANTED.
			if (isNeedLocation && ContextCompat.checkSelfPermission(MyApplication.getInstance(), "android.permission.ACCESS_FINE_LOCATION") == 0) {
				FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(MyApplication.getInstance());
				Task<Location> task = fusedLocationClient.getLastLocation();
				task = fusedLocationClient.getLastLocation();
				// Removing before adding keeps a single pending entry for this request. Both
				// callbacks remove it again once the lookup ends.
				TaskHandler.cancelTask(-1051);
				TaskHandler.startTask(-1051);
				task.addOnSuccessListener(new OnSuccessListener<Location>() {
					@Override
					public void onSuccess(Location location) {
						TaskHandler.cancelTask(-1051);
						DebugLog.log("BadgeUtil", "geo_fencing_config_data_req onSuccess1");
						double latitude = 0;
						double longitude = 0;
						double accuracy = 0;
						// getLastLocation can deliver null when no fix is cached, and then the
						// zero defaults are sent.
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							accuracy = location.getAccuracy();
						}
						JSONObject json = new JSONObject();
						try {
							json.put("user_id", Constants.shortNum);
							json.put("device_latitude", latitude);
							json.put("device_longitude", longitude);
							json.put("accuracy", accuracy);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						String jsonStr = json.toString();
						Logger.log("BadgeUtil", "geo_fencing_config_data_req jsonStr=" + jsonStr);
						byte[] jsonByte1 = jsonStr.getBytes();
						JniRequestSender.msgProxy.proxy_Request_send((short) 5261, (short) jsonByte1.length, jsonByte1);
					}
				}).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						TaskHandler.cancelTask(-1051);
						DebugLog.log("BadgeUtil", "geo_fencing_config_data_req onFailure error=" + e.toString());
						JSONObject json  = new JSONObject();
						try {
							json.put("user_id", Constants.shortNum);
							json.put("device_latitude", 0);
							json.put("device_longitude", 0);
							json.put("accuracy", 0);
						} catch (JSONException ee) {
							ee.printStackTrace();
						}
						String jsonStr = json.toString();
						Logger.log("BadgeUtil","geo_fencing_config_data_req jsonStr=" + jsonStr);
						byte[] jsonByte1 = jsonStr.getBytes();
						JniRequestSender.msgProxy.proxy_Request_send((short)5261, (short)jsonByte1.length, jsonByte1);
					}
				});
			} else {
				JSONObject json  = new JSONObject();
				try {
					json.put("user_id", Constants.shortNum);
					json.put("device_latitude", 0);
					json.put("device_longitude", 0);
					json.put("accuracy", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String jsonStr = json.toString();
				DebugLog.log("BadgeUtil","geo_fencing_config_data_req1 jsonStr=" + jsonStr + " isNeedLocation=" + isNeedLocation);
				byte[] jsonByte = jsonStr.getBytes();
				squence_number = JniRequestSender.msgProxy.proxy_Request_send((short)5261, (short)jsonByte.length, jsonByte);
			}
		} catch (Exception e) {
			JSONObject json  = new JSONObject();
			try {
				json.put("user_id", Constants.shortNum);
				json.put("device_latitude", 0);
				json.put("device_longitude", 0);
				json.put("accuracy", 0);
			} catch (JSONException ee) {
				ee.printStackTrace();
			}
			String jsonStr = json.toString();
			DebugLog.log("BadgeUtil","geo_fencing_config_data_req2 jsonStr=" + jsonStr);
			byte[] jsonByte = jsonStr.getBytes();
			squence_number = JniRequestSender.msgProxy.proxy_Request_send((short)5261, (short)jsonByte.length, jsonByte);
			e.printStackTrace();
		}
		return squence_number;
	}

	/**
	 * Reports the current position for alerts with status 3 that this user sent from this client
	 * type. Any exception, whether from the alert maps or the location getters, returns 0 and
	 * sends nothing.
	 */
	public static int sendAlertLocationUpdate()
	{
		if(Constants.isOffline)
		{
			return 0;
		}
		try {
			JSONObject json  = new JSONObject();

			JSONArray alertArray = new JSONArray();
			Set<String> set = MainActivity.alertMap.keySet();
			Iterator<String> it = set.iterator();
			List<String> alertIdList = new ArrayList<>();
			while (it.hasNext()) {
				String groupId = it.next();
				// The key is already a String, so the concatenation produces the same key.
				ConcurrentHashMap<String, Alert> groupAlertMap = MainActivity.alertMap.get("" + groupId);
				if (groupAlertMap != null) {
					Set<String> set_alert = groupAlertMap.keySet();
					Iterator<String> it_alert = set_alert.iterator();
					while (it_alert.hasNext()) {
						String alertId = it_alert.next();
						Alert alert = groupAlertMap.get(alertId);
						if (alert.getAlertStatus() == 3
								&& alert.getSenderClientType() == Constants.clientType
								&& alert.getSenderId().equals("" + Constants.shortNum)
								&& !alertIdList.contains(alert.getEndTime() + "")
						) {
							alertArray.put(alert.getEndTime());
							alertIdList.add(alert.getEndTime() + "");
						}
					}
				}
			}

			json.put("alert_ids", alertArray);

			MyApplication myApp = MyApplication.getInstance();
			json.put("lat", myApp.getMyLatLng().latitude);
			json.put("lon", myApp.getMyLatLng().longitude);
			json.put("floor", myApp.getBeaconFloor());
			json.put("address", myApp.getLocationText());
			json.put("accuracy", myApp.getLocationAccuracy());

			String jsonStr = json.toString();
			Logger.log("BadgeUtil","ALERT_LOCATION_UPDATE_REQ jsonStr=" + jsonStr);
			byte[] jsonByte = jsonStr.getBytes();
			return JniRequestSender.msgProxy.proxy_Request_send((short)5231, (short)jsonByte.length, jsonByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int requestReportDetails(long groupId, long reportId)
	{
		if(Constants.isOffline)
		{
			return 0;
		}
		JSONObject json  = new JSONObject();
		try {
			json.put("group_id", groupId);
			json.put("report_id", reportId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String jString = json.toString();
		byte[] bt = jString.getBytes();
		Logger.log("zhangsan", "REPORT_DETAILS_REQ =" + jString);
		return JniRequestSender.msgProxy.proxy_Request_send((short) 5189, (short)bt.length, bt);
	}
	/**
	 * Sends a 20-byte packet: 2 title bytes, then 1 + 2 + 4 for the token and 1 + 2 + 8 for the
	 * zone. token_inner needs at least 4 bytes and zone_id at least 8. Returns the proxy's
	 * sequence number, or 0 when offline.
	 */
	public static int sendPacket3053(byte[]token_inner, byte[] zone_id)
	{
		if(Constants.isOffline)
		{
			return 0;
		}
		byte[] bytes = new byte[20];

		byte[] title = ByteUtil.shortToByte((short)12);
		byte[] title_type = new byte[1];
		title_type[0] = 0x01;

		byte[] title_length = ByteUtil.shortToByte((short)4);

		byte[] message_type = new byte[1];
		message_type[0] = 0x02;

		byte[] message_length = ByteUtil.shortToByte((short)8);

		int write_pos = 0;
		System.arraycopy(title, 0, bytes, write_pos, 2);
		write_pos += 2;
		System.arraycopy(title_type, 0, bytes, write_pos, 1);
		write_pos += 1;
		System.arraycopy(title_length, 0, bytes, write_pos, 2);
		write_pos += 2;
		System.arraycopy(token_inner, 0, bytes, write_pos, 4);
		write_pos += 4;
		System.arraycopy(message_type, 0, bytes, write_pos, 1);
		write_pos += 1;
		System.arraycopy(message_length, 0, bytes, write_pos, 2);
		write_pos += 2;
		System.arraycopy(zone_id, 0, bytes, write_pos, 8);
		int squenseNumber = JniRequestSender.msgProxy.proxy_Request_send((short)3053, (short)bytes.length, bytes);
		return squenseNumber;
	}

	public static int createReportChatGroup(long reportId)
	{
		if(Constants.isOffline)
		{
			return 0;
		}
		JSONObject json  = new JSONObject();
		try {
			json.put("report_id", reportId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String jString = json.toString();
		byte[] bt = jString.getBytes();
		Logger.log("zhangsan", "REPORT_CHAT_GROUP_CREATE_REQ =" + jString);
		return JniRequestSender.msgProxy.proxy_Request_send((short) 5193, (short)bt.length, bt);
	}

	public static int getReportChatGroup(long reportId)
	{
		if(Constants.isOffline)
		{
			return 0;
		}
		JSONObject json  = new JSONObject();
		try {
			json.put("report_id", reportId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String jString = json.toString();
		byte[] bt = jString.getBytes();
		Logger.log("zhangsan", "REPORT_CHAT_GROUP_GET_REQ =" + jString);
		return JniRequestSender.msgProxy.proxy_Request_send((short) 5191, (short)bt.length, bt);
	}

	/**
	 * A null account returns 0 without sending. A null password is not checked here, and
	 * org.json's put with a null value removes the key rather than adding it.
	 */
	public static int verifyVip(String vipAccount, String vipPwd)
	{
		if(Constants.isOffline || vipAccount == null)
		{
			return 0;
		}
		try {
			JSONObject json  = new JSONObject();
			JSONObject verifyJson  = new JSONObject();
			verifyJson.put("vip_code", vipAccount);
			verifyJson.put("vip_pwd", vipPwd);
			json.put("vip_verify_req", verifyJson);

			String jsonStr = json.toString();
			// the password is kept out of the log
			Logger.log("zhangsan","vip_verify_req vip_code=" + vipAccount);
			byte[] jsonByte = jsonStr.getBytes();
			return JniRequestSender.msgProxy.proxy_Request_send((short)5109, (short)jsonByte.length, jsonByte);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Builds one entry per enabled group. A group whose entry throws is skipped silently, and the
	 * remaining groups are still sent. Returns the proxy's sequence number, or 0 when offline.
	 */
	public static int sendFastAlert(List<GroupEntity> enableGroupEntities, String alertTypeName, String alertInformation, int drillInt, String locationNameStr, double lon, double lat, String buildingId, double accuracy, String addressStr) {
		if(Constants.isOffline)
		{
			return 0;
		}
		JSONObject json  = new JSONObject();

		JSONArray alertArray = new JSONArray();
		for(int i=0; i<enableGroupEntities.size(); i++) {
			try {
				GroupEntity groupEntity = enableGroupEntities.get(i);
				byte userType = groupEntity.getRoleType();
				String sendAlias = groupEntity.getUserName();
				// Role type 0 uses the display alias and other roles use the alias. A null or
				// blank value falls back to the user name, but only in the message text.
				if (userType != 0) {
					if (groupEntity.getAlias() != null && !groupEntity.getAlias().trim().equals("")) {
						sendAlias = groupEntity.getAlias().trim();
					}
				} else {
					if (groupEntity.getDisplayAlias() != null && !groupEntity.getDisplayAlias().trim().equals("")) {
						sendAlias = groupEntity.getDisplayAlias().trim();
					}
				}

				String alertContent = sendAlias + " " + Constants.mContext.getString(R.string.OngoingAlertActivity_str10) + " "
						+ alertTypeName + " " + Constants.mContext.getString(R.string.OngoingAlertActivity_str9);
				// These flags repeat the choice above, so the alias field and the name in the
				// content agree. The field is an empty string when no alias applies.
				boolean hasAnnouncement = groupEntity.getDisplayAlias() != null && !groupEntity.getDisplayAlias().trim().equals("") && groupEntity.getRoleType() == 0;
				boolean hasAlias = groupEntity.getAlias() != null && !groupEntity.getAlias().trim().equals("") && groupEntity.getRoleType() != 0;

				JSONObject alertJson = new JSONObject();
				alertJson.put("group_id", groupEntity.getGroupId());
				alertJson.put("alert_sender_id", Constants.shortNum);
				if (hasAnnouncement) {
					alertJson.put("alert_sender_alias", groupEntity.getDisplayAlias());
				} else if (hasAlias) {
					alertJson.put("alert_sender_alias", groupEntity.getAlias());
				} else {
					alertJson.put("alert_sender_alias", "");
				}
				alertJson.put("alert_sender_name", groupEntity.getUserName());
				alertJson.put("alert_sender_role_type", userType);
				alertJson.put("alert_content", alertContent);

				alertArray.put(alertJson);
			} catch (Exception e) {

			}
		}
		// An exception here stops the later puts, but the request is still sent with whatever
		// fields were set.
		try {
			json.put("alert_group_list", alertArray);
			json.put("alert_type", alertTypeName);
			json.put("alert_information", alertInformation);
			json.put("drill", drillInt);
			json.put("location_name", locationNameStr);
			json.put("address", addressStr);
			json.put("longitude", lon);
			json.put("latitude", lat);
			json.put("floor", buildingId);
			json.put("accuracy", accuracy);
		} catch (Exception e) {

		}

		String jsonData = json.toString();
		byte[] sendBytes = jsonData.getBytes();
		Logger.log("zhangsan", "fast_alert_send_req jsonData=" + jsonData);
		return JniRequestSender.msgProxy.proxy_Request_send((short)5095, (short)sendBytes.length, sendBytes);
	}

	public static void sendPacket3043(byte[] alertId, byte[] sender_short_num, byte[] sender_account, byte[] content){
		if(Constants.isOffline)
		{
			return;
		}
		// Each field takes 1 type byte, 2 length bytes and its value. For example, lengths 8, 4,
		// 10 and 20 give 2 + 4 × 3 + 42 = 56 bytes. Lengths are written as shorts, so each array
		// and the whole buffer must stay below 32768 bytes.
		byte[] buffer = new byte[2 + 1 + 2 + alertId.length + 1 + 2 + sender_short_num.length + 1 + 2 + sender_account.length + 1 + 2 + content.length];

		byte[] title = ByteUtil.shortToByte((short)4);
		// the fields are typed 1 to 4 in the order they are written
		byte[] alertId_type = {1};

		// The length bytes must match the value bytes copied below, because the receiver reads
		// each value by its stated length.
		byte[] alertId_length = ByteUtil.shortToByte((short)alertId.length);

		byte[] sender_short_num_type = {2};

		byte[] sender_short_num_length = ByteUtil.shortToByte((short)sender_short_num.length);

		byte[] type_3 = {3};

		byte[] type_3_length = ByteUtil.shortToByte((short)sender_account.length);

		byte[] type_4 = {4};

		byte[] type_4_length = ByteUtil.shortToByte((short)content.length);

		int write_pos = 0;

		System.arraycopy(title, 0, buffer, write_pos, 2);
		write_pos += 2;
		System.arraycopy(alertId_type, 0, buffer, write_pos, 1);
		write_pos += 1;
		System.arraycopy(alertId_length, 0, buffer, write_pos, 2);
		write_pos += 2;
		System.arraycopy(alertId, 0, buffer, write_pos, alertId.length);
		write_pos += alertId.length;

		System.arraycopy(sender_short_num_type, 0, buffer, write_pos, 1);
		write_pos += 1;
		System.arraycopy(sender_short_num_length, 0, buffer, write_pos, 2);
		write_pos += 2;
		System.arraycopy(sender_short_num, 0, buffer, write_pos, sender_short_num.length);
		write_pos += sender_short_num.length;

		System.arraycopy(type_3, 0, buffer, write_pos, 1);
		write_pos += 1;
		System.arraycopy(type_3_length, 0, buffer, write_pos, 2);
		write_pos += 2;
		System.arraycopy(sender_account, 0, buffer, write_pos, sender_account.length);
		write_pos += sender_account.length;

		System.arraycopy(type_4, 0, buffer, write_pos, 1);
		write_pos += 1;
		System.arraycopy(type_4_length, 0, buffer, write_pos, 2);
		write_pos += 2;
		System.arraycopy(content, 0, buffer, write_pos, content.length);

		JniRequestSender.msgProxy.proxy_Request_send((short)3043, (short)buffer.length, buffer);
	}

	/**
	 * Counts the group's tips with no stored value in its per-account, per-group preferences, and
	 * caches the result. If the group has no tip list, the exception is caught, 0 is returned and
	 * the cached count is left unchanged.
	 */
	public static int countUnreadTips(long groupId)
	{
		try {
			List<String> tipList = MainActivity.tipListMap.get("" + groupId);
			SharedPreferences tipSp = Constants.mContext.getSharedPreferences("tip_" + Constants.account + "_" + groupId, Context.MODE_PRIVATE);
			int countUnreadTips = 0;
			for (int i = 0; i < tipList.size(); i++) {
				if (tipSp.getString(tipList.get(i), "").equals("")) {// 只计算未读的
					countUnreadTips += 1;
				}

			}
			// The cached count is updated only when counting succeeds.
			MainActivity.unreadTipCountMap.put("" + groupId, countUnreadTips);
			return countUnreadTips;
		}catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Builds binary request payloads and hands them to the native message proxy. Notice payloads are a
	 * 2-byte field count followed by TLV fields: a 1-byte type, a 2-byte length, then the value.
	 */
    /**
     * The buffer length and field count are both worked out before any bytes are written. Each
     * optional field must be counted in both passes under the same condition, or the writes run
     * past the array or leave zero bytes at its end. Strings are measured and written with the
     * same getBytes(), so both passes use the same byte count.
     */
    public static int sendNotice(long sendId, byte messageType, String messageContent, byte noticeSubType, byte senderType, byte messageTypeSub, short altitude, List<UserInfo> users, String location, final long msgId, final int forwardMsgId, byte[] sendName, byte[] sipUserId, String sendRole, String fakeOmasMsg) {

        int i = 0;
        byte fieldCount = 0;
        int length = 0;
        // any non-zero sender type is sent as 1
        if(senderType!=0){
            senderType = 1;
        }
        if (messageContent != null && !"".equals(messageContent)) {
            fieldCount += 3; // sendId len 以及 messageType len 和 messageContent len
            // 17 = 2 (field count) + 11 (sendId: 1+2+8) + 4 (messageType: 1+2+1). Content adds 3
            // header bytes plus its bytes, so "abc" gives 17 + 6 = 23.
            length += 17 + (messageContent.getBytes().length + 3); //sendId, messageType length and messageContent length              
        } else {
            fieldCount += 2; // sendId len以及 messageType len
            length += 17; //sendId, messageType length                
        }
        // Sub type 0 means the field is left out entirely.
        if (noticeSubType != 0) {
            fieldCount++; // MessagePanicType len;
            length += 4; //MessagePanicType type, length, value               
        }

        fieldCount += 3; // senderType, messageTypeSub and altitude len
        // Three fixed fields: senderType 1+2+1, messageTypeSub 1+2+1 and altitude 1+2+2, so 4 + 4
        // + 5 = 13.
        length += 10 + 3; //senderType, messageTypeSub and altitude               
        if (users != null && users.size() != 0) {
            fieldCount++; // touser len;
            // Each recipient is an 8-byte user id, so 3 users add 3 + 24 = 27 bytes.
            length += 3 + users.size() * 8;
        }
        if (location != null && !"".equals(location)) {

            fieldCount++; // location len;
            length += 3;
            length += location.getBytes().length; //location type, length, value

        } 
        // Zero ids mean "absent" for both event fields.
        if(msgId != 0){
            fieldCount++; // eventId len
            length += 1 + 2 + 8; //eventId type, length, value
        }

        if(forwardMsgId != 0){
            fieldCount++; // forwardeventId len
            length += 1 + 2 + 4; //messageNoticeForwardEventId type, length, value
        }

        // The sender name always takes a fixed 64-byte slot, whatever the array holds.
        if(sendName != null){
            fieldCount++;
            length += 1 + 2 + 64;
            try {
                // A blank name array is filled in place with the login user's name, cut to 64
                // bytes. This changes the caller's array. Any failure, such as no login user, is
                // swallowed and the name stays blank.
                if (new String(sendName).trim().equals("")) {
                    String userName = Constants.loginUser.getName().trim();
                    if (userName != null && !userName.equals("")) {
                        if (userName.getBytes().length <= 64) {
                            System.arraycopy(userName.getBytes(),
                                    0, sendName, 0,
                                    userName.getBytes().length);
                        } else {
                            System.arraycopy(userName.getBytes(),
                                    0, sendName, 0, 64);
                        }
                    }
                }
            }catch (Exception e){}

        }
        if(sipUserId != null){
            fieldCount++;
            length += 1 + 2 + 4;
        }

        // The role is always padded or cut to 64 bytes, so its length is fixed like the name.
        if(sendRole != null && !sendRole.equals("")){
            fieldCount++; // sendRole len;
            length += 1 +2+ 64;
        } 

        String deviceUUID = UUIDUtils.getDeviceUUID(Constants.mContext);
        if(deviceUUID != null && !deviceUUID.equals("")){
            fieldCount++;
            length += 1 +2;
            length += deviceUUID.getBytes().length;
        }

        if(fakeOmasMsg != null && !fakeOmasMsg.equals("")){
            fieldCount++;
            length += 1 +2;
            length += fakeOmasMsg.getBytes().length;
        }


        byte[] sendData = new byte[length];
        i = 0;
        // The count of TLV fields that follow. The byte counter is widened to the 2-byte header.
        System.arraycopy(ByteUtil.shortToByte((short) fieldCount), 0, sendData, i, 2);
        i += 2;

        Logger.log("hollis", "notice_send_req seq=" + 1);
        byte[] senderIdType = new byte[1];
        senderIdType[0] = 1;
        byte[] senderIdLength = ByteUtil.shortToByte((short) 8);
        System.arraycopy(senderIdType, 0, sendData, i, 1);
        i += 1;
        System.arraycopy(senderIdLength, 0, sendData, i, 2);
        i += 2;
        System.arraycopy(ByteUtil.longToByte(sendId), 0, sendData, i, 8);
        i += 8;
       
        Logger.log("hollis", "notice_send_req seq=" + 2 + " ");
        
        byte[] messageTypeType = new byte[1];
        messageTypeType[0] = 2;
        byte[] messageTypeLength = ByteUtil.shortToByte((short) 1);
        System.arraycopy(messageTypeType, 0, sendData, i, 1);
        i += 1;
        System.arraycopy(messageTypeLength, 0, sendData, i, 2);
        i += 2;
        byte[] messageTypeValue = new byte[1];
        messageTypeValue[0] = messageType;
        System.arraycopy(messageTypeValue, 0, sendData, i, 1);
        i += 1;

        if (messageContent != null && !"".equals(messageContent)) {
            Logger.log("hollis", "notice_send_req seq=" + 3);
            byte[] messageContenType = new byte[1];
            messageContenType[0] = 3;
            int messageContentLength = messageContent.getBytes().length;
            byte[] send_messageContentLength = ByteUtil.shortToByte((short) messageContentLength);
            System.arraycopy(messageContenType, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(send_messageContentLength, 0, sendData, i, 2);
            i += 2;
            System.arraycopy(messageContent.getBytes(), 0, sendData, i, messageContent.getBytes().length);
            i += messageContent.getBytes().length;
        }
        if (noticeSubType != 0) {
            Logger.log("hollis", "notice_send_req seq=" + 5);
            byte[] MessagePanicType = new byte[1];
            MessagePanicType[0] = 5;
            byte[] MessagePanicTypeLength = ByteUtil.shortToByte((short) 1);
            System.arraycopy(MessagePanicType, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(MessagePanicTypeLength, 0, sendData, i, 2);
            i += 2;
            byte[] MessagePanicTypeValue = new byte[1];
            MessagePanicTypeValue[0] = noticeSubType;
            System.arraycopy(MessagePanicTypeValue, 0, sendData, i, 1);
            i += 1;
        }

        Logger.log("hollis", "notice_send_req seq=" + 6 + "senderType=" + senderType);
        byte[] messageSenderType = new byte[1];
        messageSenderType[0] = 6;
        byte[] messageSenderTypeLength = ByteUtil.shortToByte((short) 1);
        System.arraycopy(messageSenderType, 0, sendData, i, 1);
        i += 1;
        System.arraycopy(messageSenderTypeLength, 0, sendData, i, 2);
        i += 2;
        byte[] messageSenderTypeValue = new byte[1];
        messageSenderTypeValue[0] = senderType;
        System.arraycopy(messageSenderTypeValue, 0, sendData, i, 1);
        i += 1;

        Logger.log("hollis", "notice_send_req seq=" + 7);
        byte[] messageTypeSubType = new byte[1];
        messageTypeSubType[0] = 7;
        byte[] messageTypeSubLength = ByteUtil.shortToByte((short) 1);
        System.arraycopy(messageTypeSubType, 0, sendData, i, 1);
        i += 1;
        System.arraycopy(messageTypeSubLength, 0, sendData, i, 2);
        i += 2;
        byte[] messageTypeSubValue = new byte[1];
        messageTypeSubValue[0] = messageTypeSub;
        System.arraycopy(messageTypeSubValue, 0, sendData, i, 1);
        i += 1;


        Logger.log("hollis", "notice_send_req seq=" + 8);		
        byte[] altitudeType = new byte[1];
        altitudeType[0] = 8;
        byte[] altitudeLength = ByteUtil.shortToByte((short) 2);
        System.arraycopy(altitudeType, 0, sendData, i, 1);
        i += 1;
        System.arraycopy(altitudeLength, 0, sendData, i, 2);
        i += 2;
        byte[] altitudeValue = ByteUtil.shortToByte(altitude);
        System.arraycopy(altitudeValue, 0, sendData, i, 2);
        i += 2;

        if (users != null && users.size() != 0) {
            Logger.log("hollis", "notice_send_req seq=" + 9);
            byte[] toUserType = new byte[1];
            toUserType[0] = 9;

            // The length is the total bytes of all ids, 8 per user, not the user count.
            byte[] toUserLengthBuffer = ByteUtil.shortToByte((short) (8 * users.size()));
            System.arraycopy(toUserType, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(toUserLengthBuffer, 0, sendData, i, 2);
            i += 2;
            for (UserInfo user : users) {
                byte[] toUserBuffer = ByteUtil.longToByte(user.getUserId());
                System.arraycopy(toUserBuffer, 0, sendData, i, 8);
                i += 8;
            }
        }

        // Location is UTF-style variable length: its length field is its byte count.
        if (location != null && !"".equals(location)) {
            Logger.log("hollis",
                    "notice_send_req seq=" + 14);
            byte[] locationType = new byte[1];
            locationType[0] = 14;
            int locationLength = location.getBytes().length;
            byte[] send_locationLength = ByteUtil.shortToByte((short) locationLength);
            System.arraycopy(locationType, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(send_locationLength, 0, sendData, i, 2);
            i += 2;
            System.arraycopy(location.getBytes(), 0, sendData, i, locationLength);
            i += locationLength;
        }

        if(msgId != 0){
            Logger.log("hollis", "notice_send_req seq=" + 16);
            byte[] eventIdType = new byte[1];
            eventIdType[0] = 16;
            byte[] eventIdLength = ByteUtil.shortToByte((short) 8);
            System.arraycopy(eventIdType, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(eventIdLength, 0, sendData, i, 2);
            i += 2;
            byte[] eventId = ByteUtil.longToByte(
                    msgId);
            System.arraycopy(eventId, 0, sendData, i, eventId.length);
            i += eventId.length;
        }

        if(forwardMsgId != 0){
            Logger.log("hollis", "notice_send_req seq=" + 18);
            byte[] forwardEventIdType = new byte[1];
            forwardEventIdType[0] = 18;
            byte[] forwardEventIdLength = ByteUtil.shortToByte((short) 4);
            System.arraycopy(forwardEventIdType, 0, sendData,
                    i, 1);
            i += 1;
            System.arraycopy(forwardEventIdLength, 0, sendData,
                    i, 2);
            i += 2;
            Logger.log("brandt",
                    "notice_send before panicObjectId:" + forwardMsgId);
            // The forwarded id is a 4-byte int, unlike the 8-byte event id above.
            byte[] forwardEventId = ByteUtil.int2byte(
                    forwardMsgId);
            Logger.log("brandt",
                    "notice_send panicObjectId:"
                            + ByteUtil
                            .bytesToInt(forwardEventId, 0));
            System.arraycopy(forwardEventId, 0, sendData,
                    i, forwardEventId.length);
            i += forwardEventId.length;
        }

        if (sendName != null) {
            Logger.log("hollis", "notice_send_req seq=" + 21);
            byte[] messageSenderName = new byte[1];
            messageSenderName[0] = 22;
            byte[] messageSenderNameLength = ByteUtil.shortToByte((short) 64);
            System.arraycopy(messageSenderName, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(messageSenderNameLength, 0, sendData, i, 2);
            i += 2;
            // The write pointer moves by 64, the declared slot size, not by the array length.
            System.arraycopy(sendName, 0, sendData, i, sendName.length);
            i += 64;
        }

        if (sipUserId != null) {
            Logger.log("hollis", "notice_send_req seq=" + 21);
            byte[] sipUserIdType = new byte[1];
            sipUserIdType[0] = 23;
            byte[] sipUserIdTypeLength = ByteUtil.shortToByte((short) 4);
            System.arraycopy(sipUserIdType, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(sipUserIdTypeLength, 0, sendData, i, 2);
            i += 2;
            // Exactly 4 bytes are taken, so sipUserId must hold at least 4.
            System.arraycopy(sipUserId, 0, sendData, i, 4);
            i += 4;
        }

        if(sendRole != null && !sendRole.equals("")){
            byte[] sendRoleId = new byte[1];
            sendRoleId[0] = 24;
            byte[] sendRoleLength = ByteUtil.shortToByte((short) 64);
            byte[] sendRoleBuffer = new byte[64];
            if(sendRole.getBytes().length <=64){
                System.arraycopy(sendRole.getBytes(), 0, sendRoleBuffer, 0, sendRole.getBytes().length);
            }else{
                System.arraycopy(sendRole.getBytes(), 0, sendRoleBuffer, 0, 64);
            }
            System.arraycopy(sendRoleId, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(sendRoleLength, 0, sendData, i, 2);
            i += 2;
            System.arraycopy(sendRoleBuffer, 0, sendData, i, 64);
            i += 64;

        }

        if(deviceUUID != null && !deviceUUID.equals("")){
            byte[] deviceUUIDBuffer = deviceUUID.getBytes();
            byte[] deviceUUIDId = new byte[1];
            deviceUUIDId[0] = 59; //0x3B
            byte[] deviceUUIDLength = ByteUtil.shortToByte((short) deviceUUIDBuffer.length);
            System.arraycopy(deviceUUIDId, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(deviceUUIDLength, 0, sendData, i, 2);
            i += 2;
            System.arraycopy(deviceUUIDBuffer, 0, sendData, i, deviceUUIDBuffer.length);
            i += deviceUUIDBuffer.length;
        }

        // This is the last field, so the write pointer is not moved after it.
        if(fakeOmasMsg != null && !fakeOmasMsg.equals("")){
            byte[] fakeOmasMsgBuffer = fakeOmasMsg.getBytes();
            byte[] fakeOmasMsgId = new byte[1];
            fakeOmasMsgId[0] = 60; //0x3C
            byte[] fakeOmasMsgLength = ByteUtil.shortToByte((short) fakeOmasMsgBuffer.length);
            System.arraycopy(fakeOmasMsgId, 0, sendData, i, 1);
            i += 1;
            System.arraycopy(fakeOmasMsgLength, 0, sendData, i, 2);
            i += 2;
            System.arraycopy(fakeOmasMsgBuffer, 0, sendData, i, fakeOmasMsgBuffer.length);
        }

        int seq = 0;
        DebugLog.log("SendNotice", "sendId="+ByteUtil.bytesToInt(sipUserId, 0)+"messageContent="+messageContent+"messageType="+messageType);
        Logger.log("brandt", "notice_send_req_1 data.length=" + sendData.length);
        // 3015 is the request code passed to the native proxy with the whole buffer.
        seq = JniRequestSender.msgProxy.proxy_Request_send((short) 3015, sendData.length, sendData);
        Logger.log("brandt", "notice_send_req_2 seq=" + seq);

        // A non-positive native result is replaced with a local counter so the caller still gets a
        // number. With requestSeq at 1, this returns 2 and stores 2.
        if (seq <= 0) {
            seq = requestSeq + 1;
            requestSeq = seq;
        }
        return seq;
    }


    /**
     * Returns 0 without sending when offline or when the JSON cannot be built. Otherwise it
     * returns the native sequence number for request 5169.
     */
    public static int sendUserId(long user_id) {
        if (Constants.isOffline) {
            return 0;
        }
        int seq = 0;
        try {
            JSONObject object = new JSONObject();
            object.put("user_id", user_id);
            byte[] data = object.toString().getBytes();
            seq = JniRequestSender.msgProxy.proxy_Request_send((short) 5169, (short) data.length, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return seq;
    }

    /**
     * 获取启动Activity的名称
     */
    private static String getLauncherActivityName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setPackage(context.getPackageName());
        intent.addCategory("android.intent.category.LAUNCHER");
        // MATCH_DEFAULT_ONLY finds only activities that also declare the DEFAULT category. The
        // retry with flags 0 drops that filter.
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
            resolveInfo = packageManager.resolveActivity(intent, 0);
        }
        return resolveInfo.activityInfo.name;
    }

    /**
     * Sends login data to the native proxy. The fixed 112-byte header goes alongside the raw
     * fields passed as separate arguments.
     */
    public static void sendProxyAuth(byte[] account, String password, int softVersion, int tcpflag, byte appType, int csClientType, byte osType, byte[] locationAllowed, byte[] voipPushToken,
             short voipPushType, final byte[] resolutionInfo, short timeZoneOffset, byte[] countryCode, byte[] languageCode, short deviceidLen, short osTypeLen) {
		byte[] password_loginBytes = null;
		// The stored password is decrypted, then placed in a zero-padded 32-byte buffer and cut at
		// 32 bytes. An empty password passes null instead.
		if (password != null && !password.equals("")) {
			String asciiKey = FileCrypto.decryptString(password, Constants.getEncriptyKey());
			password_loginBytes = new byte[32];

			if (asciiKey.getBytes().length <= 32) {
				System.arraycopy(asciiKey.getBytes(), 0, password_loginBytes,
						0, asciiKey.getBytes().length);
			} else {
				System.arraycopy(asciiKey.getBytes(), 0, password_loginBytes,
						0, 32);
			}
		}
		String deviceUUID = UUIDUtils.getDeviceUUID(Constants.mContext);
		// Layout: count(2) then seven TLVs.
		byte[] sendData = new byte[112];
		byte[] type1 = ByteUtil.shortToByte((short) 7);
		byte[] type2 = {1};//Version==1
		byte[] type3 = ByteUtil.shortToByte((short) 1);
		byte[] type4 = {1};//Session index
		byte[] type5 = {2};//Account

		byte[] type6 = ByteUtil.shortToByte((short) 64);
		byte[] type7 = {3};//Cryptography Key

		byte[] type8 = ByteUtil.shortToByte((short) 8);
		byte[] type9 = ByteUtil.longToByte(0);
		byte[] type10 = {4};//Reserve
		byte[] type11 = ByteUtil.shortToByte((short) 4);
		byte[] type12 = ByteUtil.int2byte(0);
		byte[] type13 = {5};//Counter
		byte[] type14 = ByteUtil.shortToByte((short) 4);
		byte[] type15 = ByteUtil.int2byte(0);
		System.arraycopy(type1, 0, sendData, 0, 2);
		System.arraycopy(type2, 0, sendData, 2, 1);
		System.arraycopy(type3, 0, sendData, 3, 2);
		System.arraycopy(type4, 0, sendData, 5, 1);
		System.arraycopy(type5, 0, sendData, 6, 1);
		System.arraycopy(type6, 0, sendData, 7, 2);
		// Exactly 64 bytes of account are copied, so the array must hold at least 64.
		System.arraycopy(account, 0, sendData, 9, 64);
		System.arraycopy(type7, 0, sendData, 73, 1);
		System.arraycopy(type8, 0, sendData, 74, 2);
		System.arraycopy(type9, 0, sendData, 76, 8);
		System.arraycopy(type10, 0, sendData, 84, 1);
		System.arraycopy(type11, 0, sendData, 85, 2);
		System.arraycopy(type12, 0, sendData, 87, 4);
		System.arraycopy(type13, 0, sendData, 91, 1);
		System.arraycopy(type14, 0, sendData, 92, 2);
		System.arraycopy(type15, 0, sendData, 94, 4);
		byte[] type16 = {6};//Soft version
		byte[] type17 = ByteUtil.shortToByte((short) 4);
		byte[] type18 = ByteUtil.int2byte(softVersion);

		byte[] type19 = {7};//client
		byte[] type20 = ByteUtil.shortToByte((short) 4);
		// The header carries Constants.clientType. csClientType goes separately, narrowed to a
		// byte.
		byte[] type21 = ByteUtil.int2byte(Constants.clientType);
		System.arraycopy(type16, 0, sendData, 98, 1);
		System.arraycopy(type17, 0, sendData, 99, 2);
		System.arraycopy(type18, 0, sendData, 101, 4);
		System.arraycopy(type19, 0, sendData, 105, 1);
		System.arraycopy(type20, 0, sendData, 106, 2);
		System.arraycopy(type21, 0, sendData, 108, 4);

		String path = Constants.getSDPath() + "/JalsaTec/" + Constants.account +
				Constants.XMPP_MESSAGE_STORAGE_PATH;
        // Creating the storage directory is best effort; failures are ignored.
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }catch (Exception e){}
		// The path is copied into a buffer 2 bytes longer, so it ends in two zero bytes.
		byte[] pathBuffer = new byte[path.getBytes().length+2];
		System.arraycopy(path.getBytes(), 0, pathBuffer, 0, path.getBytes().length);
		String netTypeName;
		String netType = NetworkTypeHelper.netType + "";
		ConnectivityManager cm = (ConnectivityManager) MyApplication.
				getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiManager wifiMgr = (WifiManager) MyApplication.
					getInstance().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			int wifiState = wifiMgr.getWifiState();
			WifiInfo info = wifiMgr.getConnectionInfo();
			String wifiId = info != null ? info.getSSID() : null;
			// The name is the network type joined to the Wi-Fi SSID, the mobile subtype name, or
			// "unknown". For example, type 1 on an unknown network gives "1_unknown".
			netTypeName = netType + "_" + wifiId;
		} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			int networktype = activeNetInfo.getSubtype();
			netTypeName = netType + "_" + activeNetInfo.getSubtypeName();
		} else {
			netTypeName = netType + "_" + "unknown";
		}
		DebugLog.log("hollis", "proxy_auth_in account" + new String(account).trim() + "path=" + path
				+ "softVersion=" + softVersion + "clientType=" + Constants.clientType + "loginType=" +
				csClientType + "netName=" + netTypeName);
		byte[] netNameBytes = netTypeName.getBytes();
		// Each string below gets one extra zero byte after its text.
		byte[] netNameBuffer = new byte[netNameBytes.length + 1];
		System.arraycopy(netNameBytes, 0, netNameBuffer, 0, netNameBytes.length);
		byte[] deviceModelBytes = Constants.getDeviceName().getBytes();
		byte[] deviceModelBuffer = new byte[deviceModelBytes.length + 1];
		System.arraycopy(deviceModelBytes, 0, deviceModelBuffer, 0, deviceModelBytes.length);
		byte[] myWifiIpBytes = Constants.getMyWifiIp().getBytes();
		byte[] myWifiIpBuffer = new byte[myWifiIpBytes.length + 1];
		System.arraycopy(myWifiIpBytes, 0, myWifiIpBuffer, 0, myWifiIpBytes.length);
		byte[] wifiNameBytes = Constants.getWifiName().getBytes();
		byte[] wifiNameBuffer = new byte[wifiNameBytes.length + 1];
		System.arraycopy(wifiNameBytes, 0, wifiNameBuffer, 0, wifiNameBytes.length);
        JniRequestSender.msgProxy.proxy_auth_in_with_omas(112, sendData, account, password_loginBytes, pathBuffer, Constants.netType, appType, (byte) csClientType,
                deviceUUID.getBytes(), osType, locationAllowed, voipPushToken, voipPushType, resolutionInfo, timeZoneOffset, countryCode, languageCode,
                netNameBuffer, deviceModelBuffer, myWifiIpBuffer, wifiNameBuffer);
	}

    /**
     * Requests the reunification building details for the given buildings.
     */
    public static int sendReunificationBuildings(List<SchoolContact> schools) {
        // Offline returns 0 without sending.
        if (Constants.isOffline) {
            return 0;
        }
        JSONObject object = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // A null or empty list sends "{}" with no building_ids key. Ids 3 and 7 give
        // {"building_ids":[3,7]}.
        if (schools != null) {
            try {
                if (schools.size() != 0) {
                    jsonArray = new JSONArray();
                    for (int i = 0; i < schools.size(); i++) {
                        jsonArray.put(schools.get(i).getBuildingId());
                    }
                    object.put("building_ids", jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String jsonStr = object.toString();
        Logger.log(TAG, "REUNIFICATION_BUILDING_DETAILS_REQ jsonStr=" + jsonStr);
        byte[] data = jsonStr.getBytes();
        return JniRequestSender.msgProxy.proxy_Request_send((short) 5273, (short) data.length, data);
    }

	/**
	 * Static senders for muster, reunification, check-in, account and client requests. Every request
	 * method returns 0 without sending while Constants.isOffline is set.
	 */
    public static List<String> pendingEntries = new ArrayList<>();

    /**
     * Fetches the ongoing muster events of a group over HTTP, stores them as MusterSummary rows
     * and announces unread ones to MainActivity.mainHandler.
     */
    public static void loadOngoingMusterEvents(final long groupId, final byte isNewRequest) {
        HttpAPIUtils.musterOngoingEventListReq(groupId, 1,0, new HttpCallback() {
            @Override
            public void http_send_res(final String data) {
                Logger.log(TAG, "musterOngoingEventListRes data=" + data + "threadname=" + Thread.currentThread().getName()+"id="+Thread.currentThread().getId());
                // Parsing and database work run on LoginActivity.threadPool, so
                // super.http_send_res is called without waiting for them.
                LoginActivity.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject parent = new JSONObject(data);
                            int resultCode = parent.getInt("result_code");
                            // Any result_code other than 1 drops the response without touching
                            // stored data or the ongoing-group map.
                            if (resultCode != 1) {
                                return;
                            }
                            List<MusterSummary> muster_datas = new ArrayList<MusterSummary>();
                            JSONObject data = parent.getJSONObject("data");
                            int page_read_count = data.getInt("page_read_count");
                            int read_start_page_index = data.getInt("read_start_page_index");
                            long group_id = data.getLong("group_id");
                            JSONArray ongoing_list = data.getJSONArray("ongoing_list");
                            // An empty list is the only path that clears the group. Its entry
                            // leaves Constants.ongoingMusterGroupIds and its stored musters are
                            // deleted, because the save below runs only for a non-empty list.
                            if (ongoing_list.length() == 0) {
                                Constants.ongoingMusterGroupIds.remove("" + group_id);
                                MusterDao musterdb = new MusterDao();
                                musterdb.deleteByGroupId(group_id);
                            }
                            for (int i = 0; i < ongoing_list.length(); i++) {
                                JSONObject muster_event = ongoing_list.getJSONObject(i);
                                final long event_id = muster_event.getLong("muster_event_id");
                                int read_status = muster_event.getInt("muster_event_read_status");
                                long event_version = muster_event.getLong("muster_event_version");
                                final String subject = muster_event.getString("subject");
                                String information = muster_event.getString("information");
                                // Events without my_report_permission get permission 1.
                                int permission = 1;
                                if (muster_event.has("my_report_permission")) {
                                    permission = muster_event.getInt("my_report_permission");
                                }
                                final long start_time = muster_event.getLong("start_time");
                                final String sender_name = muster_event.getString("sender_name");
                                final long sender_user_id = muster_event.getLong("sender_user_id");
                                final String sender_alias = muster_event.getString("sender_alias");
                                long check_point_id = muster_event.getLong("my_check_point_id");
                                int sync_num_of_checked = muster_event.getInt("num_of_checked");
                                int sync_num_of_unchecked = muster_event.getInt("num_of_unchecked");
                                MusterSummary muster_data = new MusterSummary();
                                muster_data.setGroupId(group_id);
                                muster_data.setReportPermission(permission);
                                muster_data.setEventId(event_id);
                                muster_data.setEventVersion(event_version);
                                muster_data.setSubject(subject);
                                muster_data.setInformation(information);
                                muster_data.setStartTime(start_time);
                                muster_data.setSenderUserId(sender_user_id);
                                muster_data.setSenderName(sender_name);
                                muster_data.setSenderAlias(sender_alias);
                                muster_data.setSyncNumOfChecked(sync_num_of_checked);
                                muster_data.setSyncNumOfUnchecked(sync_num_of_unchecked);
                                muster_data.setCheckPointId(check_point_id);
                                // The same id seeds both the check point and its sync copy.
                                muster_data.setSyncCheckPointId(check_point_id);
                                muster_data.setReadStatus(read_status);
                                // Each group key maps to the ids of its ongoing events, keyed by
                                // the id as a string. The first event seen for a group creates
                                // that map.
                                if (Constants.ongoingMusterGroupIds.get("" + group_id) == null) {
                                    ConcurrentHashMap<String, Long> event_ids = new ConcurrentHashMap<String, Long>();
                                    event_ids.put("" + event_id, event_id);
                                    Constants.ongoingMusterGroupIds.put("" + group_id, event_ids);
                                } else {
                                    Constants.ongoingMusterGroupIds.get("" + group_id).put("" + event_id, event_id);
                                }
                                JSONArray point_list = muster_event.getJSONArray("muster_point_list");
                                List<MusterPoint> loopdata = new ArrayList<MusterPoint>();
                                for (int j = 0; j < point_list.length(); j++) {
                                    MusterPoint one_muster_point = new MusterPoint();
                                    JSONObject point = point_list.getJSONObject(j);
                                    int sort_index;
                                    long point_id;
                                    sort_index = point.getInt("sort_index");
                                    point_id = point.getLong("point_id");
                                    one_muster_point.setName(point.getString("name"));
                                    one_muster_point.setEventId(event_id);
                                    one_muster_point.setPointId(point_id);
                                    one_muster_point.setSortIndex(sort_index);
                                    JSONArray detail = point.getJSONArray("detail");
                                    // A JSONException here stops reading further details of this
                                    // point, but the point is still added with whatever was
                                    // already set.
                                    try {
                                        for (int k = 0; k < detail.length(); k++) {
                                            JSONObject detailinfo = detail.getJSONObject(k);
                                            String type = detailinfo.getString("type");
                                            if (type.equals("information")) {
                                                try {
                                                    one_muster_point.setInformation(detailinfo.getString("content"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (type.equals("location")) {
                                                try {
                                                    if (detailinfo.has("lat")) {
                                                        one_muster_point.setLat(detailinfo.getDouble("lat"));
                                                    }
                                                    if (detailinfo.has("lon")) {
                                                        one_muster_point.setLon(detailinfo.getDouble("lon"));
                                                    }
                                                    if (detailinfo.has("address") && !detailinfo.isNull("address")) {
                                                        one_muster_point.setAddress(detailinfo.getString("address"));
                                                    }
                                                    if (detailinfo.has("floor") && !detailinfo.isNull("floor")) {
                                                        one_muster_point.setFloor(detailinfo.getString("floor"));
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (type.equals("picture")) {
                                                List<MusterPicture> pictures = new ArrayList<MusterPicture>();
                                                if (detailinfo.has("files")) {
                                                    JSONArray files = detailinfo.getJSONArray("files");
                                                    for (int m = 0; m < files.length(); m++) {
                                                        JSONObject fileinfo = files.getJSONObject(m);
                                                        String file_name = fileinfo.getString("file_name");
                                                        String file_path = fileinfo.getString("file_path");
                                                        MusterPicture picture = new MusterPicture();
                                                        picture.setFileName(file_name);
                                                        picture.setFilePath(file_path);
                                                        pictures.add(picture);
                                                    }
                                                }
                                                // Each "picture" detail replaces the point's picture
                                                // list; a detail without "files" leaves it empty.
                                                one_muster_point.setPictures(pictures);
                                            }
                                        }
                                    } catch (JSONException e1) {
                                        String error1 = "error1=" + e1.toString();

                                        Logger.log(TAG, error1);

                                        e1.printStackTrace();
                                    }
                                    loopdata.add(one_muster_point);
                                }
                                // Points are sorted with SortUtils.musterPointSort before they are
                                // stored.
                                Collections.sort(loopdata, SortUtils.musterPointSort);
                                muster_data.setMusterPoints(loopdata);
                                muster_data.setJsonData(muster_event.toString());
                                muster_datas.add(muster_data);

                                // Any nonzero isNewRequest also calls requestMusterUsers and
                                // requestReportedUsers for each event.
                                if (isNewRequest != 0) {
                                    requestMusterUsers(group_id, event_id);
                                    requestReportedUsers(group_id, event_id);
                                }

                                if (read_status == 0) {
                                    MessageEntity msgentity = new MessageEntity();
                                    msgentity.setSenderName(sender_name);
                                    msgentity.setMessageId(event_id);
                                    msgentity.setSenderUserId(sender_user_id);
                                    // start_time is divided by 1000 with truncation, so
                                    // 1712345678901 becomes 1712345678.
                                    msgentity.setSendTime(start_time / 1000);
                                    msgentity.setReceiveTime(start_time / 1000);
                                    msgentity.setMessageContent(subject);
                                    msgentity.setLocalPath(muster_event.toString());
                                    msgentity.setContentType((byte) 113);
                                    // The entity and the mute and group-info lookups use the
                                    // groupId argument, while the stored summaries use group_id
                                    // from the response.
                                    msgentity.setGroupId(groupId);
                                    msgentity.setMusterEventId(event_id);

                                    if (msgentity.getSenderType() == 0 && sender_alias != null && !sender_alias.equals("")) {
                                        msgentity.setHasAlias(true);
                                    } else if (msgentity.getSenderType() == 1) {
                                        if (sender_alias == null || sender_alias.equals("")) {
                                        } else {
                                            if (NoticeGroupsActivity.groupTypeMap.get("" + groupId) != null && NoticeGroupsActivity.groupTypeMap.get("" + groupId) == 0) {
                                                msgentity.setSenderName(sender_alias);
                                                msgentity.setShowAlias(true);
                                            }
                                        }
                                    }


                                    boolean isGroupMuted = false;

                                    // A null group list, or a group missing from it, counts as not
                                    // muted.
                                    List<GroupEntity> groups = NoticeGroupsActivity.groupList;
                                    if (groups != null) {
                                        for (GroupEntity g : groups) {
                                            if (groupId == g.getGroupId()) {
                                                isGroupMuted = g.isMuted();
                                                break;
                                            }
                                        }

                                    }

                                    // Anonymous entities from senders other than shortNum have
                                    // their sender user id set to 0.
                                    if ((msgentity.getSenderNum() == Constants.shortNum) == false) {
                                        if (msgentity.isAnonymous() == true) {
                                            msgentity.setSenderUserId(0);
                                        }
                                    }

                                    // When MainActivity.groupInfoMap has no entry for the group
                                    // yet, all three messages below are posted 5000 ms later
                                    // instead of at once.
                                    boolean needDelay = false;
                                    if (MainActivity.groupInfoMap.get(""+groupId) == null) {
                                        needDelay = true;
                                    }
                                    SharedPreferences messages_history_sp = Constants.mContext.getSharedPreferences(Constants.account + "received_muster_message", Context.MODE_PRIVATE);
                                    long ishistory_msg = messages_history_sp.getLong("" + event_id, -1);
                                    // -1 is the default for a missing key. Only events with no
                                    // value under this account's "received_muster_message"
                                    // preferences are announced; events already recorded there
                                    // stay silent.
                                    if (ishistory_msg == -1) {
                                        // Announce when the sender is not Constants.shortNum, or
                                        // when it is but the entity's device UUID differs from
                                        // this device's.
                                        if ((msgentity.getSenderNum() == Constants.shortNum) == false ||
                                                ((msgentity.getSenderNum() == Constants.shortNum) &&
                                                        (!msgentity.getDeviceUuid().equals(UUIDUtils.getDeviceUUID(Constants.mContext))))) {
                                            // The sound message (what 20) skips muted groups and
                                            // shortNum senders. The content type is always 113
                                            // here, so both sound flags are set.
                                            if ((msgentity.getSenderNum() == Constants.shortNum) == false && !isGroupMuted) {
                                                if (MainActivity.mainHandler != null) {
                                                    // Each post builds its own Message, because a
                                                    // Message already queued on a Handler cannot be sent
                                                    // again.
                                                    Message mess = new Message();
                                                    if (msgentity.getContentType() == 113) {
                                                        mess.getData().putBoolean("isNeedPlaySound", true);
                                                        mess.getData().putBoolean("isCheckInSound", true);
                                                    }
                                                    mess.what = 20;
                                                    if (needDelay) {
                                                        MainActivity.mainHandler.sendMessageDelayed(mess, 5000);
                                                    } else {
                                                        MainActivity.mainHandler.sendMessage(mess);
                                                    }
                                                }
                                            }
                                            // The message entity (what 33) is posted with new flag
                                            // 1 even for muted groups.
                                            if (MainActivity.mainHandler != null) {
                                                Message mess = new Message();
                                                mess.what = 33;
                                                msgentity.setNewFlag(1);
                                                mess.getData().putSerializable("messageEntity", msgentity);
                                                if (needDelay) {
                                                    MainActivity.mainHandler.sendMessageDelayed(mess, 5000);
                                                } else {
                                                    MainActivity.mainHandler.sendMessage(mess);
                                                }
                                            }

                                            // The muster entity (what 125) is posted only for
                                            // senders other than shortNum.
                                            if (MainActivity.mainHandler != null && (msgentity.getSenderNum() == Constants.shortNum) == false && (msgentity.getContentType() == 113) == true) {
                                                Message mess = new Message();
                                                mess.getData().putSerializable("musterMessageEntity", msgentity);
                                                mess.what = 125;
                                                if (needDelay) {
                                                    MainActivity.mainHandler.sendMessageDelayed(mess, 5000);
                                                } else {
                                                    MainActivity.mainHandler.sendMessage(mess);
                                                }
                                            }
                                        }

                                    }
                                }

                            }
                            // Stored musters for the group are replaced only after every event has
                            // parsed. A JSONException anywhere in the response skips this step and
                            // keeps the previous rows. Notifications and user requests for earlier
                            // events may already have gone out by then.
                            if (muster_datas.size() > 0) {
                                MusterDao musterdb = new MusterDao();
                                musterdb.deleteByGroupId(group_id);
                                musterdb.saveMusters(muster_datas);
                            }
                        } catch (JSONException e) {
                            String error = "error1-1=" + e.toString();

                            Logger.log(TAG, error);

                            e.printStackTrace();
                        }
                    }
                });

                super.http_send_res(data);
            }
        });
    }

    /**
     * Builds a fixed 108-byte binary request and sends it as command 3065. Returns what
     * proxy_Request_send returns, or 0 when offline.
     */
    public static int verifyBusinessAccount(String userName, String password, byte identity) {
        if (Constants.isOffline) {
            return 0;
        }
        Logger.log("devuser", "BUSINESS_ACCOUNT_VERIFY_REQ");
        byte[] userNameBytes = new byte[64];
        // The name goes into a zero-padded 64-byte field. A name whose default-charset bytes
        // exceed 64 makes arraycopy throw IndexOutOfBoundsException before anything is sent.
        System.arraycopy(userName.getBytes(), 0, userNameBytes, 0, userName.getBytes().length);
        byte[] passwordBytes = new byte[32];
        // The password follows the same rule, with a 32-byte field.
        System.arraycopy(password.getBytes(), 0, passwordBytes, 0, password.getBytes().length);
        // The 108 bytes are 2 for the header, 3+64 for the name, 3+32 for the password and 3+1 for
        // the identity. Each value starts 3 bytes after its type byte, so the values begin at
        // offsets 5, 72 and 107.
        byte[] reqData = new byte[108];

        // header value 3, then user name, password and identity, each as type (1 byte), length (2 bytes) and value
        System.arraycopy(ByteUtil.shortToByte((short) 3), 0, reqData, 0, 2);

        byte[] userNameByte = {1};
        byte[] userNameLength = ByteUtil.shortToByte((short) 64);
        System.arraycopy(userNameByte, 0, reqData, 2, 1);
        System.arraycopy(userNameLength, 0, reqData, 3, 2);
        System.arraycopy(userNameBytes, 0, reqData, 5, 64);

        byte[] passwordByte = {2};
        byte[] passwordLength = ByteUtil.shortToByte((short) 32);
        System.arraycopy(passwordByte, 0, reqData, 69, 1);
        System.arraycopy(passwordLength, 0, reqData, 70, 2);
        System.arraycopy(passwordBytes, 0, reqData, 72, 32);

        byte[] identityBytes = {identity};
        byte[] identifyByte = {3};
        byte[] identityLength = ByteUtil.shortToByte((short) 1);
        System.arraycopy(identifyByte, 0, reqData, 104, 1);
        System.arraycopy(identityLength, 0, reqData, 105, 2);
        System.arraycopy(identityBytes, 0, reqData, 107, 1);

        return JniRequestSender.msgProxy.proxy_Request_send((short) 3065,
                (short) reqData.length, reqData);
    }

    public static int requestReunificationSiteDetails(long eventId,List<PlaceInfo> siteIds) {
        if (Constants.isOffline) {
            return 0;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("reunification_event_id", eventId);
            JSONArray ids= new JSONArray();
             // An empty list sends an empty site_ids array.
             for (int i=0;i<siteIds.size();i++) {
                 ids.put(siteIds.get(i).getId());
            }
            jsonObj.put("site_ids", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String reqStr = jsonObj.toString();
        Logger.log(TAG, "REUNIFICATION_EVENT_SITE_DETAILS_REQ jsonStr=" + reqStr);
        byte[] reqData = reqStr.getBytes();

        // The (short) cast keeps only the low 16 bits, so the payload must stay under 32768 bytes
        // for the sent length to match. The same limit holds for every short-cast length in this
        // class.
        return JniRequestSender.msgProxy.proxy_Request_send((short) 5277,
                (short) reqData.length, reqData);
    }

    public static int requestReunificationParentInfo(String qrCode,long reunification_event_Id,int reunificationRoleType){
        if(Constants.isOffline){
            return 0;
        }
        JSONObject jsonObject=new JSONObject();
        try {
            // The QR code is trimmed of surrounding whitespace. The reunification event id is sent
            // under the key "groupId".
            jsonObject.put("qrCode",qrCode.trim());
            jsonObject.put("groupId",reunification_event_Id);
            jsonObject.put("reunificationRoleType",reunificationRoleType);
            jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        String reqStr=jsonObject.toString();
        byte[] reqData=reqStr.getBytes();
        Logger.log("devuser","getReunificationParentInfoReq ="+reqStr);
        return JniRequestSender.msgProxy.proxy_Request_send((short) 5203,reqData.length,reqData);
    }

    public static int searchUnreportedCheckInMembers(long groupId, long checkInId,
                                                     int pageStart, int pageSize, String searchKeyWords) {
        if (Constants.isOffline) {
            return 0;
        }
        int sendResult = 0;
        // Any exception while building or sending leaves sendResult at 0.
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", groupId);
            jsonObject.put("check_in_id", checkInId);
            jsonObject.put("page_start", pageStart);
            jsonObject.put("page_size", pageSize);
            // org.json removes a key whose value is null, so a null searchKeyWords sends no
            // search_key_words field.
            jsonObject.put("search_key_words", searchKeyWords);

            byte[] reqData = jsonObject.toString().getBytes();
            DebugLog.log("devuser", "CHECK_IN_UNREPORTED_MEMBER_SEARCH_REQ=" + jsonObject.toString());

            sendResult = JniRequestSender.msgProxy.proxy_Request_send((short) 5149,
                    (short) reqData.length, reqData);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return sendResult;
    }

    public static int requestReunificationSiteMap(long eventId) {
        if (Constants.isOffline) {
            return 0;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("reunification_event_id", eventId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String reqStr = jsonObj.toString();
        Logger.log(TAG, "REUNIFICATION_EVENT_SITE_MAP_DATA_REQ jsonStr=" + reqStr);
        byte[] reqData = reqStr.getBytes();

        return JniRequestSender.msgProxy.proxy_Request_send((short) 5279,
                (short) reqData.length, reqData);
    }

    public static int requestMusterGroupInfo(long groupId) {
        if (Constants.isOffline) {
            return 0;
        }
        // Returns what proxy_Request_send returns, or 0 when offline or when building the request
        // throws.
        int msgId = 0;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", groupId);

            byte[] reqData = jsonObject.toString().getBytes();
            msgId = JniRequestSender.msgProxy.proxy_Request_send((short) 5131,
                    (short) reqData.length, reqData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgId;
    }

    public static int requestClientInfo() {
        if (Constants.isOffline) {
            return 0;
        }
        byte[] reqData = null;
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("client_type", Constants.clientType);
            String jsonStr = jsonObject.toString();
            Logger.log("devuser", "JALSATEC_API_GET_REQ jsonStr=" + jsonStr);
            reqData = jsonStr.getBytes();
        } catch (Exception e) {

        }

        // If building the JSON failed, reqData stays null and nothing is sent.
        if (reqData != null) {
            return JniRequestSender.msgProxy.proxy_Request_send((short) 5097,
                    (short) reqData.length, reqData);
        }
        return 0;
    }
    public static Map<String,String>pendingMapAlt=new HashMap<>();

    // REUNIFICATION_EVENT_STAFF_LOCATION_SET_REQ type:5275
    public static int sendReunificationSitesLocation(long eventId, List<PlaceInfo> sites, double lat, double lon) {
        // Offline mode returns 0 without sending anything.
        if (Constants.isOffline) return 0;
        JSONObject jresp = new JSONObject();
        try {
            jresp.put("reunification_event_id", eventId);
            JSONArray sitesArray = new JSONArray();
            for (int i = 0; i < sites.size(); i++) {
                JSONObject siteObj = new JSONObject();
                siteObj.put("site_id", sites.get(i).getId());
                JSONObject location = new JSONObject();
                // Every site gets the same lat and lon.
                location.put("lat", lat);
                location.put("lon", lon);
                siteObj.put("location", location);
                sitesArray.put(siteObj);
            }
            jresp.put("sites", sitesArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jresp.toString();
        Logger.log(TAG, "REUNIFICATION_EVENT_STAFF_LOCATION_SET_REQ jsonStr=" + jsonStr);
        byte[] data = jsonStr.getBytes();
        // The JSON is sent as the platform's default-charset bytes, and the byte count is the
        // length.
        return JniRequestSender.msgProxy.proxy_Request_send((short) 5275, (short) data.length, data);
    }

    // 解析返回的 userinfo 列表
    public static Map<String, UserInfo> parseAssignedRoles(byte[] bArr) {
        Map<String, UserInfo> assignedRoleUserMap = new HashMap<>();
        Logger.log("devlog", "NOTICE_GROUP_INFO_GET_RES");
        // Layout is a 2-byte entry count followed by entries of type (1 byte), length (2 bytes)
        // and content; a null or 1-byte input yields an empty map.
        if (bArr == null || bArr.length < 2) {
            return assignedRoleUserMap;
        }
        byte[] data = new byte[2];
        System.arraycopy(bArr, 0, data, 0, data.length);
        int tmp = ByteUtil.bytesToShort(data, 0);
        Logger.log("devlog", "公告组详细信息获取响应 count=" + tmp + "len=" + bArr.length);
        if (tmp > 0) {
            // 内容
            int start = 2;
            for (int i = 0; i < tmp; i++) {
                // Each entry needs a 1-byte type and a 2-byte length, so fewer than 3 remaining
                // bytes ends parsing and keeps whatever was collected so far.
                if (bArr.length - start < 3) {
                    break;
                }
                byte[] type = new byte[1];
                System.arraycopy(bArr, start, type, 0, 1);
                start += 1;
                byte[] len = new byte[2]; // 内容长度
                System.arraycopy(bArr, start, len, 0, len.length);
                start += 2;
                int contentLen = ByteUtil.bytesToShort(len, 0);
                // A negative or overlong length stops parsing instead of reading past the buffer;
                // entries already parsed are still returned.
                if (contentLen < 0 || contentLen > bArr.length - start) {
                    break;
                }
                byte[] contentByte = new byte[contentLen]; // 内容
                System.arraycopy(bArr, start, contentByte, 0, contentByte.length);
                start += contentByte.length;
                Logger.log("devlog", "seq=" + type[0]);
                switch (type[0]) {
                    case 1: // result
                        if (contentByte.length < 4) {
                            break;
                        }
                        int result = ByteUtil.bytesToInt(contentByte, 0);
                        Logger.log("devlog", "result=" + result);
                        if (result != 1) {
                            DebugLog.log("devlog", "公告组详细信息获取响应 result!=1 count=" + tmp);
                            // Any result other than 1 returns immediately, so later entries are
                            // ignored, while roles from a type-54 entry that came earlier stay in
                            // the map.
                            return assignedRoleUserMap;
                        }
                        break;
                    case 2:// 组ID
                        if (contentByte.length < 8) {
                            break;
                        }
                        long groupid = ByteUtil.bytesToLong(contentByte, 0);
                        break;
                    case 6:
                        if (contentByte.length < 1) {
                            break;
                        }
                        byte data5 = contentByte[0];
                        break;
                    case 54:  // reunification assigned roles（events）
                        try {
                            String assignedRoleString = new String(contentByte);
                            Logger.log("devlog", "Reunification info=" + assignedRoleString);
                            JSONObject assignedRoleObj = new JSONObject(assignedRoleString);
                            JSONArray assignedRoles = assignedRoleObj.getJSONArray("assign_roles");
                            // Only the last type-54 entry survives, since each one clears the map
                            // before filling it.
                            assignedRoleUserMap.clear();

                            for (int j = 0; j < assignedRoles.length(); j++) {
                                // A malformed role is skipped on its own without dropping the
                                // other roles.
                                try {
                                    JSONObject roleObj = assignedRoles.getJSONObject(j);
                                    int role_type = roleObj.getInt("role_type");
                                    // A missing role_id becomes 0, while missing role_type,
                                    // user_name or user_id skips the whole role.
                                    int role_id = roleObj.has("role_id") ? roleObj.getInt("role_id") : 0;
                                    String user_name = roleObj.getString("user_name");
                                    long user_id = roleObj.getLong("user_id");

                                    UserInfo userInfo = new UserInfo();
                                    userInfo.setUserId(user_id);
                                    userInfo.setRoleId(role_id);
                                    userInfo.setRoleType(role_type);
                                    // Keyed by the user id as a string, so a later role for the
                                    // same user replaces the earlier one.
                                    assignedRoleUserMap.put("" + user_id, userInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
        return assignedRoleUserMap;
    }

    // GET_REUNIFICATION_STATUS_REQ type:5175
    public static int requestReunificationStatus(long groupId) {
        if (Constants.isOffline) return 0;
        try {
            JSONObject object = new JSONObject();
            object.put("group_id", groupId);
            byte[] data = object.toString().getBytes();
            Logger.log("devlog", "GET_REUNIFICATION_STATUS_REQ");
            return JniRequestSender.msgProxy.proxy_Request_send((short) 5175,
                    (short) data.length, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 is returned both when offline and when building or sending throws.
        return 0;

    }


    public static void sendPacketWithHeader(byte[] seqNumberBytes, byte[] payloadBytes) {
        if (Constants.isOffline) return;
        // The header is 16 bytes (type 2, seq 1, len 2, seq number 8, seq 1, len 2) plus the
        // payload, so a 10-byte payload gives a 26-byte packet.
        int totalLength = 2 + 1 + 2 + 8 + 1 + 2 + payloadBytes.length;

        byte[] packet = new byte[totalLength];
        int offset = 0;

        // Type = 2 (Short) - Packet Type
        byte[] typeBytes = ByteUtil.shortToByte((short) 2);
        System.arraycopy(typeBytes, 0, packet, offset, 2);
        offset += 2;

        // Seq = 1 (Byte) - Fixed sequence
        byte[] seqFixed = new byte[]{0x01};
        System.arraycopy(seqFixed, 0, packet, offset, seqFixed.length);
        offset += seqFixed.length;

        // Len = 8 (Short) - Length of seqNumber
        byte[] lenSeqNum = ByteUtil.shortToByte((short) 8);
        System.arraycopy(lenSeqNum, 0, packet, offset, 2);
        offset += 2;

        // Content = seqNumber (8 bytes)
        System.arraycopy(seqNumberBytes, 0, packet, offset, 8);
        offset += 8;

        // Seq = 2 (Byte) - Fixed sequence
        byte[] seqPayload = new byte[]{0x02};
        System.arraycopy(seqPayload, 0, packet, offset, seqPayload.length);
        offset += seqPayload.length;

        // Len = payload length
        byte[] lenPayload = ByteUtil.shortToByte((short) payloadBytes.length);
        System.arraycopy(lenPayload, 0, packet, offset, 2);
        offset += 2;

        // Content = payload
        System.arraycopy(payloadBytes, 0, packet, offset, payloadBytes.length);

        // Send data
        JniRequestSender.msgProxy.proxy_Request_send((short) 3049, (short) packet.length, packet);
    }


    /**
     * Compares the stored contact version with the new one, updates the contact-changed flag
     * and notifies the background handler.
     *
     * @param path
     * @param currVer new contact version
     */
    public static void checkContactVersion(String path, String currVer) {
        boolean isChanged = false;
        try {
            String spFileName = "xml" + Constants.account;
            SharedPreferences sp = Constants.mContext.getSharedPreferences(spFileName, Context.MODE_PRIVATE);

            String oldVer = "";
            try {
                oldVer = sp.getString("contactVersion", "");
            } catch (Exception e) {
            }
            DebugLog.log("devlog", "user_dir_get_res oldContactVersion=" + oldVer + "newContactVersion=" + currVer);
            // An empty stored version always counts as changed; otherwise the versions are
            // compared as strings.
            if ("".equals(oldVer) || !oldVer.equals("" + currVer)) {
                isChanged = true;
            }

            if (isChanged) {
                JNIMsgProxy.isContactChanged = true;
            } else {
                JNIMsgProxy.isContactChanged = false;
                DebugLog.log("devlog", "user_dir_get_res isContactChanged=" + JNIMsgProxy.isContactChanged);
            }
            Handler dialogHandler = BackgroundViewModel.dialogHandler;
            if (dialogHandler != null) {
                // Message 28 is sent whether or not the version changed, and the new version is
                // not saved here.
                dialogHandler.sendEmptyMessage(28);
            }

        } catch (Exception e) {
        }
    }

    //MUSTER_CLOSE_REQ
    public static int sendMusterCloseRequest(long groupId, long musterId, String closeSenderName, String closeSenderAlias) {
        if (Constants.isOffline) return 0;
        JSONObject jresp = new JSONObject();
        try {
            jresp.put("group_id", groupId);
            jresp.put("muster_id", musterId);
            jresp.put("close_sender_alias", closeSenderAlias);
            jresp.put("close_sender_name", closeSenderName);
            // The closer's user id comes from Constants.shortNum rather than from a parameter.
            jresp.put("close_sender_user_id", Constants.shortNum);
            jresp.put("device_uuid", UUIDUtils.getDeviceUUID(Constants.mContext));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jresp.toString();
        Logger.log(TAG, "MUSTER_CLOSE_REQ jsonStr=" + jsonStr);
        byte[] data = jsonStr.getBytes();
        return JniRequestSender.msgProxy.proxy_Request_send((short) 5249, (short) data.length, data);
    }


	/**
	 * Static helpers that store server-sent profile and permission data in per-account
	 * SharedPreferences and send requests through JniRequestSender.msgProxy.
	 */
	public static List<String> APPLY_ACCESS_LOG_TYPE  = new ArrayList<String>();
	public static Map<String, Long> musterTimes = new HashMap<>();


	/**
	 * Stores unitId, xmlVersion and checkListUrl, reacts to a change of
	 * AppSettings.defaultIndex against JNIMsgProxy.oldRosterPermission, reloads the
	 * emergency XML and then tells BusinessMainActivity with message 26.
	 */
	public static void permission_change(String res, String checkListUrl, String detail, String extra, String unitId, int option, int mode){
		try {
			// One-time wipe: the roster_permission file is cleared completely and the xml file is
			// cut down to the keys read below.
			if (Constants.isClearRosterPermissionVersion && Constants.mContext != null) {
				// 清除旧权限key-value
				SharedPreferences permissionDataSharedPreferences = Constants.mContext.getSharedPreferences("roster_permission"+Constants.account, Constants.mContext.MODE_PRIVATE);
				SharedPreferences.Editor permissionDataEditor = permissionDataSharedPreferences.edit();
				permissionDataEditor.clear();
				permissionDataEditor.commit();
				// Reset before the rebuild, so the wipe runs once per time the flag is set, even
				// if a later step throws.
				Constants.isClearRosterPermissionVersion = false;
				SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences("xml"+Constants.account, Constants.mContext.MODE_PRIVATE);
				Map<String, ?> sharedPreferencesMap = sharedPreferences.getAll();
				SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
				Iterator<? extends Map.Entry<String, ?>> iterator = sharedPreferencesMap.entrySet().iterator();
				String bizDomainId = "";
				String bizGroupId = "";
				String name = "";
				String ip = "";
				String shortNumLocal = "";
				long login_shortnumLocal = 0;
				boolean isSupportRoster = true;
				long organization_shortnum = 0;
				boolean isSupportOrganization = false;
				// A missing key keeps these defaults; this one falls back to the current
				// MainActivity value, not to a constant.
				boolean isSupportFastAlertFirstShow = MainActivity.fastAlertFirstShow;
				boolean isSupportSafety = sharedPreferences.getBoolean("isSupportSafety", true);
				boolean isSupportAlert = sharedPreferences.getBoolean("isSupportAlert", true);
				boolean isSupportNotice = sharedPreferences.getBoolean("isSupportNotice", true);
				boolean isSupportNoticeCreate = sharedPreferences.getBoolean("isSupportNoticeCreate", true);
				boolean isSupportAlertGroupCreate = sharedPreferences.getBoolean("isSupportAlertGroupCreate", true);
				while (iterator.hasNext()) {
					// A value of the wrong type leaves the default for that key and does not stop
					// the loop.
					try {
						Map.Entry<String, ?> entry = iterator.next();
						String key = entry.getKey();
						if(key.equals("name")) {
							name = (String) entry.getValue();
						} else if (key.equals("ip")) {
							ip = (String) entry.getValue();
						} else if (key.equals("shortNum")) {
							shortNumLocal = (String) entry.getValue();
						} else if (key.equals("loginShortNum")) {
							login_shortnumLocal = (long) entry.getValue();
						} else if (key.equals("isSupportRoster")) {
							isSupportRoster = (boolean) entry.getValue();
						} else if (key.equals("bizGroupId")) {
							bizGroupId = (String) entry.getValue();
						} else if (key.equals("bizDomainId")) {
							bizDomainId = (String) entry.getValue();
						} else if (key.equals("isSupportorganization")) {
							isSupportOrganization = (boolean) entry.getValue();
						} else if (key.equals("organization_shortnum")) {
							organization_shortnum = (long) entry.getValue();
						} else if (key.equals("isSupportFastAlertFirstShow")) {
							isSupportFastAlertFirstShow = (boolean) entry.getValue();
						} else if (key.equals("isSupportSafety")) {
							isSupportSafety = (boolean) entry.getValue();
						} else if (key.equals("isSupportAlert")) {
							isSupportAlert = (boolean) entry.getValue();
						} else if (key.equals("isSupportNotice")) {
							isSupportNotice = (boolean) entry.getValue();
						} else if (key.equals("isSupportNoticeCreate")) {
							isSupportNoticeCreate = (boolean) entry.getValue();
						}
					else if (key.equals("isSupportAlertGroupCreate")) {
						isSupportAlertGroupCreate = (boolean) entry.getValue();
					}
					} catch (Exception e) {
						// an entry of an unexpected type is skipped
					}
				}
				// The values were read into locals above, so the file can be emptied first; any
				// key not written back below is dropped.
				preferencesEditor.clear();
				preferencesEditor.commit();

				preferencesEditor.putString("name", name);
				preferencesEditor.putString("ip", ip);
				preferencesEditor.putString("shortNum", shortNumLocal);
				preferencesEditor.putLong("loginShortNum", login_shortnumLocal);
				preferencesEditor.putBoolean("isSupportRoster", isSupportRoster);
				preferencesEditor.putString("bizDomainId", bizDomainId);
				preferencesEditor.putString("bizGroupId", bizGroupId);
				preferencesEditor.putLong("organization_shortnum",organization_shortnum);
				preferencesEditor.putBoolean("isSupportorganization", isSupportOrganization);
				preferencesEditor.putBoolean("isSupportFastAlertFirstShow", isSupportFastAlertFirstShow);
				preferencesEditor.putBoolean("isSupportSafety", isSupportSafety);
				preferencesEditor.putBoolean("isSupportAlert", isSupportAlert);
				preferencesEditor.putBoolean("isSupportNotice", isSupportNotice);
				preferencesEditor.putBoolean("isSupportNoticeCreate", isSupportNoticeCreate);
				preferencesEditor.putBoolean("isSupportAlertGroupCreate", isSupportAlertGroupCreate);
				preferencesEditor.commit();
			}
		} catch (Exception e) {
		}
		// Runs whether or not the wipe ran, and after it, so these three keys are never lost to
		// the clear above.
		SharedPreferences cancelEmergencyPreferences = Constants.mContext.getSharedPreferences("xml"+Constants.account, Context.MODE_PRIVATE);
		SharedPreferences.Editor cancelEmergencyEditor =  cancelEmergencyPreferences.edit();
		cancelEmergencyEditor.putString("unitId", unitId);
		cancelEmergencyEditor.putString("xmlVersion", res);
		cancelEmergencyEditor.putString("checkListUrl", checkListUrl);
		cancelEmergencyEditor.commit();
		DebugLog.log("new_meg_info_get_res","mapAccess="+AppSettings.sequence+"rosterPermission="+AppSettings.defaultIndex+"unitId="+Constants.main_building_id+"emg_list_url="+checkListUrl+"oldRosterPermission="+JNIMsgProxy.oldRosterPermission);
		try {
			// Roster transitions: 1 or 2 to 3 clears selections; 3 to 1 or 2 clears and also
			// reloads the roster; any other change clears only. Message 31 is sent only while
			// PeriodActivity is the current context.
			if (RosterReader.studentRosters != null && AppSettings.defaultIndex == 3 && (JNIMsgProxy.oldRosterPermission == 1 || JNIMsgProxy.oldRosterPermission == 2)) {
				try {
					for (int i = 0; i < RosterReader.studentRosters.size(); i++) {
						RosterReader.studentRosters.get(i).setChecked(false);
						RosterReader.studentRosters.get(i).getCheckedStudents().clear();
					}
				} catch (Exception e) {
				}
				if (Constants.mContext != null && Constants.mContext instanceof PeriodActivity) {
					if (PeriodActivity.messageHandler != null) {
						PeriodActivity.messageHandler.sendEmptyMessage(31);
					}
				}

			}else if (JNIMsgProxy.oldRosterPermission == 3 && (AppSettings.defaultIndex == 2 || AppSettings.defaultIndex == 1 )){
				try {
					for (int i = 0; i < RosterReader.studentRosters.size(); i++) {
						RosterReader.studentRosters.get(i).setChecked(false);
						RosterReader.studentRosters.get(i).getCheckedStudents().clear();
					}
				} catch (Exception e) {
				}
				if (Constants.mContext != null && (Constants.mContext instanceof PeriodActivity)) {
					if (PeriodActivity.messageHandler != null) {
						PeriodActivity.messageHandler.sendEmptyMessage(31);
					}
				}
				// The roster file is parsed off the calling thread, and only when the school is in
				// RosterDatabase and the file exists.
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							RosterDatabase localSchoolDatabase = new RosterDatabase();
							boolean isExistSchool = localSchoolDatabase.isSchoolExists(unitId, Constants.account);
							// Example path:
							// <SD>/JalsaTec/<account>/organization/<account>/xml/roster/<unitId>.xml.
							File xmlFile = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account			//获得xml文件
									+"/organization/"+Constants.account+"/xml/roster/"+ unitId +".xml");
							if(isExistSchool && xmlFile.exists()) {
								RosterReader roster = new RosterReader();
								try {
									roster.readRosterByPull(false, unitId, false, xmlFile);
								} catch (Exception e2) {
									e2.printStackTrace();
								}
								if (Constants.mContext != null && (Constants.mContext instanceof PeriodActivity)) {
									if (PeriodActivity.messageHandler != null) {
										PeriodActivity.messageHandler.sendEmptyMessage(31);
									}
								}
							}
						} catch (Exception e) {
						}
						super.run();
					}
				};
				thread.start();

			}
			else {
				if (JNIMsgProxy.oldRosterPermission != AppSettings.defaultIndex) {
					try {
						for (int i = 0; i < RosterReader.studentRosters.size(); i++) {
							RosterReader.studentRosters.get(i).setChecked(false);
							RosterReader.studentRosters.get(i).getCheckedStudents().clear();
						}
					} catch (Exception e) {
					}
					if (Constants.mContext != null && (Constants.mContext instanceof PeriodActivity)) {
						if (PeriodActivity.messageHandler!=null){
							PeriodActivity.messageHandler.sendEmptyMessage(31);
						}
					}
				}
			}

		} catch (Exception e) {
		}

		// Called after the permission handling above, whichever branch ran.
		new EmergencyXmlManager().downloadEmgListXml(1, res, checkListUrl);
		if (BusinessMainActivity.mainHandler!=null){
			BusinessMainActivity.mainHandler.sendEmptyMessage(26);
		}
	}

	/**
	 * Returns 0 without sending while offline; otherwise returns the proxy result.
	 */
	public static int sendMusterReport(long crisis_id, long muster_id, long muster_point_id) {
		if (Constants.isOffline) {
			return 0;
		}

		JSONObject jsonReport = new JSONObject();
		// Shape:
		// {"group_id":crisis_id,"report":{"muster_id":..,"muster_point_id":..},"device_uuid":..}.
		// On a JSONException the fields set so far are still sent.
		try {
			jsonReport.put("group_id", crisis_id);

			JSONObject jsonInner = new JSONObject();
			jsonInner.put("muster_id", muster_id);
			jsonInner.put("muster_point_id", muster_point_id);

			jsonReport.put("report", jsonInner);

			String uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
			jsonReport.put("device_uuid", uuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Caches a local copy of the report in ChatActivity.musterMessages under the group id as a
		// string. Any failure here skips the cache only; the report below is still sent.
		try {
			MusterDao musterDao = new MusterDao();
			MusterSummary musterTemp = musterDao.getMuster(muster_id);
			List<MusterPoint> mustertpoints = musterTemp.getMusterPoints();
			// Stays empty when no point of the muster has muster_point_id.
			String muster_point_name = "";
			for (int z = 0; z < mustertpoints.size(); z++) {
				long p_id = mustertpoints.get(z).getId();
				if (p_id == muster_point_id) {
					muster_point_name = mustertpoints.get(z).getName();
					break;
				}
			}
			MessageEntity localMessage = new MessageEntity();
			localMessage.setFromShortNum(Constants.shortNum);
			localMessage.setMusterId(muster_id);
			JSONObject musterObj = new JSONObject();
			musterObj.put("muster_id", muster_id);
			musterObj.put("muster_subject", musterTemp.getSubject());
			musterObj.put("muster_point_id", muster_point_id);
			musterObj.put("muster_point_name", muster_point_name);
			localMessage.setJson(musterObj.toString());
			localMessage.setAlertType((byte) 115);
			localMessage.setSubject(musterTemp.getSubject());
			localMessage.setCreateTime(musterTemp.getCreateTime());
			ChatActivity.musterMessages.put(""+musterTemp.getGroupId(), localMessage);
		} catch (Exception ignored) {

		}


		String jsonStr = jsonReport.toString();

		Logger.log(TAG, "MUSTER_MY_REPORT_REQ jsonStr="+jsonStr);

		byte[] mustercheckBytes = jsonStr.getBytes();
		// The length is cast to short, so the JSON must stay within 32767 bytes.
		int result = JniRequestSender.msgProxy.proxy_Request_send((short) 5251, (short) mustercheckBytes.length, mustercheckBytes);

		return result;
	}

	/**
	 * Returns 0 without sending while offline. Total size is 13 = 2 + 1 + 2 + 8.
	 */
	public static int sendReunificationStatusReq(byte[] idBytes) {
		if (Constants.isOffline) {
			return 0;
		}
		// request layout: short 1, byte 1, short 8, then the 8 bytes of idBytes
		byte[] reqBytes = new byte[13];
		byte[] countBytes = ByteUtil.shortToByte((short) 1);
		byte[] typeBytes = {1};
		byte[] lengthBytes = ByteUtil.shortToByte((short) 8);
		System.arraycopy(countBytes, 0, reqBytes, 0, 2);
		System.arraycopy(typeBytes, 0, reqBytes, 2, 1);
		System.arraycopy(lengthBytes, 0, reqBytes, 3, 2);
		// idBytes must hold at least 8 bytes or arraycopy throws; bytes past the eighth are not
		// sent.
		System.arraycopy(idBytes, 0, reqBytes, 5, 8);
		DebugLog.log("jsmith", "REUNIFICATION_STATUS_REQ");
		return JniRequestSender.msgProxy.proxy_Request_send((short) 3051, (short) 13, reqBytes);
	}


	/**
	 * Applies the profile to BackgroundViewModel.businessUser, stores it in SharedPreferences and
	 * marks the profile as loaded.
	 */
	public static void updateBusinessUserInfo(List<String> business_premises,String business_firstname, String business_lastname, String business_email, String business_contact_category,
						 String business_mobilephonepre, String business_mobile, String business_office_number, String business_extension,
						 String business_home_number, String business_unit_staff, String business_job_description, String business_jalsatec_group,
						 String business_staffId, int business_alertRelease,String business_rosterPermission) {
		String oldBuildingGroup = BackgroundViewModel.businessUser.getBuildingGroup();
		BackgroundViewModel.businessUser.setFirstName(business_firstname);
		BackgroundViewModel.businessUser.setLastName(business_lastname);
		BackgroundViewModel.businessUser.setEmail(business_email);
		BackgroundViewModel.businessUser.setContactCategory(business_contact_category);
		BackgroundViewModel.businessUser.setPhoneCountryCode(business_mobilephonepre);
		BackgroundViewModel.businessUser.setCellPhone(business_mobile);
		BackgroundViewModel.businessUser.setWorkPhone(business_office_number);
		BackgroundViewModel.businessUser.setWorkExtension(business_extension);
		BackgroundViewModel.businessUser.setHomePhone(business_home_number);
		BackgroundViewModel.businessUser.setBuildingGroup(business_unit_staff);
		BackgroundViewModel.businessUser.setRoleGroup(business_job_description);
		BackgroundViewModel.businessUser.setCrisisGroup(business_jalsatec_group);
		BackgroundViewModel.businessUser.setStaffId(business_staffId);
		// The byte casts keep only the low 8 bits, e.g. 300 becomes 44.
		BackgroundViewModel.businessUser.setAlertRelease((byte) business_alertRelease);
		// A null or non-numeric string throws NumberFormatException here; the setters above have
		// already run by then.
		BackgroundViewModel.businessUser.setRosterPermission((byte) Integer.parseInt(business_rosterPermission));
		BackgroundViewModel.businessUser.setPremisesCount(business_premises.size());

		if(!oldBuildingGroup.toLowerCase().equals(business_unit_staff.toLowerCase())) {
			DisasterOperatedDao disasterOperatedDao = new DisasterOperatedDao();
			disasterOperatedDao.deleteAllOperated();
		}

		// Each premise gets a fixed 30-byte slot: shorter names are zero-padded, longer ones cut
		// to 30 bytes. Example: 3 premises give 90 bytes, the third starting at offset 60.
		int maxadppid = 30;
		byte[] maxPremises = new byte[maxadppid*business_premises.size()];
		String temp= "";
		// With no premises, the text becomes "" and the previous premisesBytes are left as they
		// were.
		if(business_premises.size()>0) {
			for (int i = 0; i < business_premises.size(); i++) {
				String tempPremises = business_premises.get(i);
				if(tempPremises.getBytes().length<=maxadppid) {
					System.arraycopy(tempPremises.getBytes(), 0, maxPremises, i * maxadppid, tempPremises.getBytes().length);
				}else{
					System.arraycopy(tempPremises.getBytes(), 0, maxPremises, i*maxadppid, maxadppid);
				}
				if(i==0)
					temp = tempPremises;
				else
					temp += ","+tempPremises;
			}
			BackgroundViewModel.businessUser.setPremisesBytes(maxPremises);
			BackgroundViewModel.businessUser.setPremises(temp);
		}else
			BackgroundViewModel.businessUser.setPremises("");

		// The "" + prefix stores a null field as the string "null".
		try {
			SharedPreferences editor = Constants.mContext.getSharedPreferences("business_user_info"+ Constants.account, Context.MODE_PRIVATE);
			SharedPreferences.Editor getEditor = editor.edit();
			getEditor.putString("firstName", ""+BackgroundViewModel.businessUser.getFirstName());
			getEditor.putString("lastName", ""+BackgroundViewModel.businessUser.getLastName());
			getEditor.putString("email", ""+BackgroundViewModel.businessUser.getEmail());
			getEditor.putString("contactCategory", ""+BackgroundViewModel.businessUser.getContactCategory());
			getEditor.putString("phoneCountryCode", ""+BackgroundViewModel.businessUser.getPhoneCountryCode());
			getEditor.putString("cellPhone", ""+BackgroundViewModel.businessUser.getCellPhone());
			getEditor.putString("workPhone", ""+BackgroundViewModel.businessUser.getWorkPhone());
			getEditor.putString("workExtension", ""+BackgroundViewModel.businessUser.getWorkExtension());
			getEditor.putString("homePhone", ""+BackgroundViewModel.businessUser.getHomePhone());
			getEditor.putString("buildingGroup",""+BackgroundViewModel.businessUser.getBuildingGroup());
			getEditor.putString("roleGroup",""+BackgroundViewModel.businessUser.getRoleGroup());
			getEditor.putString("CrisisGroup",""+BackgroundViewModel.businessUser.getCrisisGroup());
			getEditor.putString("staffId", ""+BackgroundViewModel.businessUser.getStaffId());
			getEditor.putString("assistant", ""+BackgroundViewModel.businessUser.getAssistant());
			getEditor.putInt("alertRelease", BackgroundViewModel.businessUser.getAlertRelease());
			getEditor.commit();
		} catch (Exception ignored) {

		}
		try {
			AppSettings.separator = BackgroundViewModel.businessUser.getRoleGroup()+"";
			DebugLog.log("jsmith","persional Constants.role1="+AppSettings.separator);
			// Same file as the rebuild in permission_change; role, building and teacherId are not
			// among the keys it keeps.
			SharedPreferences preXmlFile  = Constants.mContext.getSharedPreferences("xml"+ Constants.account, Context.MODE_PRIVATE);
			SharedPreferences.Editor preferEditor =  preXmlFile .edit();
			preferEditor.putString("role", ""+BackgroundViewModel.businessUser.getRoleGroup());
			preferEditor.putString("building", BackgroundViewModel.businessUser.getBuildingGroup());
			preferEditor.putString("teacherId",BackgroundViewModel.businessUser.getStaffId());
			Logger.log("jsmith","persional Constants.role2="+AppSettings.separator);
			preferEditor.commit();
		} catch (Exception ignored) {

		}
		if(Constants.loginUser!=null && BackgroundViewModel.businessUser!=null)
			Constants.loginUser.setName(BackgroundViewModel.businessUser.getFirstName()+" "+BackgroundViewModel.businessUser.getLastName());
		// Set only after the profile is stored above.
		JNIMsgProxy.is_profile_ext_res = true;
		BackgroundViewModel.isProfileLoaded = true;
		SharedPreferences perSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
		SharedPreferences.Editor preferences = perSharedPreferences.edit();
		preferences.putInt("setRosterPermission", BackgroundViewModel.businessUser.getRosterPermission());
		preferences.putString("teacherId",BackgroundViewModel.businessUser.getStaffId());
		preferences.commit();
		// Updated after the value is saved to the default preferences.
		AppSettings.defaultIndex = BackgroundViewModel.businessUser.getRosterPermission();
		// Message 3 goes to PasswordChangeActivity only when this update follows a password change
		// request.
		if (JniRequestSender.sharedText.equals("PasswordChangeActivity_changePwd") && PasswordChangeActivity.userInfoHandler!= null) {
			PasswordChangeActivity.userInfoHandler.sendEmptyMessage(3);
		}

	}

	/**
	 * Static helpers that send JSON requests through JniRequestSender.msgProxy and apply the
	 * organization info response to global settings.
	 */
    public static Map<String, Long> timestampCache = new HashMap<String, Long>();
    public static int sendMusterReport(long MessageId, long musterId, long musterPointId, long userId, String userName, int memberType) {
        // When offline nothing is sent and nothing is cached; 0 is returned.
        if (Constants.isOffline)
            return 0;

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("group_id", MessageId);
            JSONObject report = new JSONObject();
            report.put("muster_id", musterId);
            report.put("muster_point_id", musterPointId);
            JSONArray report_users = new JSONArray();
            try {
                JSONObject obj = new JSONObject();
                obj.put("name", userName);
                obj.put("id", userId);
                obj.put("member_type", memberType);
                report_users.put(obj);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            report.put("report_users", report_users);
            report.put("report_by_user_id", Constants.shortNum);
            report.put("report_by_user_name", ChatActivity.currentGroup2.getMessageContent());
            jsonObj.put("report", report);
            String uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
            jsonObj.put("device_uuid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any exception in this block is ignored, so the request below is still sent even if the
        // local cache entry could not be built.
        try {
            MusterDao msdao = new MusterDao();
            MusterSummary ms = msdao.getMuster(musterId);
            String musterPointName = "";
            List<MusterPoint> list = ms.getMusterPoints();
            for (int i = 0;i<list.size();i++){
                if (list.get(i).getSignTime() == musterPointId){
                    musterPointName = list.get(i).getName();
                    break;
                }
            }
            MessageEntity entity = new MessageEntity();
            entity.setUserId(Constants.shortNum);
            entity.setMsgId(musterId);
            JSONObject jo = new JSONObject();
            jo.put("muster_id", musterId);
            jo.put("muster_subject", ms.getSubject());
            jo.put("muster_point_id", musterPointId);
            jo.put("muster_point_name", musterPointName);
            jo.put("report_user_id", Constants.shortNum);
            jo.put("report_user_name", ChatActivity.currentGroup2.getMessageContent());
            // Reporting someone else records both the reported user and the reporter; reporting
            // oneself records only oneself with member_type 0.
            if (userId != Constants.shortNum) {
                JSONArray jsonArray2 = new JSONArray();
                JSONObject obj = new JSONObject();
                obj.put("id", userId);
                obj.put("name", userName);
                obj.put("member_type", memberType);
                jsonArray2.put(obj);
                jo.put("report_users", jsonArray2);
                jo.put("report_by_user_id", Constants.shortNum);
                jo.put("report_by_user_name", ChatActivity.currentGroup2.getMessageContent());
            } else {
                JSONArray jsonArray2 = new JSONArray();
                JSONObject obj = new JSONObject();
                obj.put("id", Constants.shortNum);
                obj.put("name", ChatActivity.currentGroup2.getMessageContent());
                obj.put("member_type", 0);
                jsonArray2.put(obj);
                jo.put("report_users", jsonArray2);
            }
            entity.setLocalPath(jo.toString());
            entity.setMsgType((byte) 115);
            entity.setMessageContent(ms.getSubject());
            entity.setGroupId(ms.getGroupId());
            long msgid = ms.getMessageId();
            // The entry is keyed by the muster's message id as a string, not by musterId.
            ChatActivity.groupCache.put(msgid + "", entity);
        } catch (Exception e) {

        }

        // If JSON building above failed partway, the partly filled object is still sent.
        String jsonStr = jsonObj.toString();
        Logger.log(TAG, "MUSTER_REPORT_BY_REQ jsonStr=" + jsonStr);
        // The length sent is the byte count, not the character count; getBytes uses the platform
        // default charset, so a name with "é" adds two bytes in UTF-8.
        byte[] jsonByte = jsonStr.getBytes();
        // The length goes out as a short, so the payload must stay within 32767 bytes; a longer
        // one wraps to a wrong or negative length.
        short jsonLen = (short) jsonByte.length;
        int result = JniRequestSender.msgProxy.proxy_Request_send((short) 5251, jsonLen, jsonByte);
        return result;
    }
    public static int sendRosterDetailsRequest(List<Long> idList) {
        // When offline nothing is sent; 0 is returned.
        if (Constants.isOffline)
            return 0;

        byte[] jsonByte = null;
        try {
            JSONObject jobj = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < idList.size(); i++) {
                jsonArray.put(idList.get(i));
            }
            jobj.put("group_ids", jsonArray);
            Logger.log("jdoe", "ROSTER_EVENT_DETAILS_GET_REQ=" + jobj.toString());
            jsonByte = jobj.toString().getBytes();
        } catch (Exception e) {

        }
        // Building the body fails only by exception (for example a null idList), and then the
        // request still goes out with length 0 and no body; an empty list sends "group_ids":[].
        if (jsonByte == null) {
            return JniRequestSender.msgProxy.proxy_Request_send((short) 5099, (short) 0, null);

        } else {
            short jsonLen = (short) jsonByte.length;
            return JniRequestSender.msgProxy.proxy_Request_send((short) 5099,
                    jsonLen, jsonByte);
        }
    }

    /**
     * The raw response is stored before parsing, so even text that is not valid JSON is kept, and
     * new JSONObject then throws to the caller.
     */
    public static void parseOrgInfo(String result) throws Exception {
        if (Constants.mContext != null) {
            SharedPreferences preferences = Constants.mContext.getSharedPreferences("org_info" + Constants.account, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("jsonData", result);
            editor.commit();
        }
        DebugLog.log("org_info_res", "jsonData=" + result);
        JSONObject organization = new JSONObject(result);
        try {
            String org_district_name = organization.getString("district_name");
            Constants.district_name = org_district_name;
        } catch (Exception ex) {
        }

        if (organization.has("org_name")) {
            String orgName = organization.getString("org_name");
            AppSettings.account = orgName;

            try {
                if (BusinessMainActivity.mainHandler != null) {
                    Message msg = new Message();
                    msg.what = 21;
                    Bundle bd = new Bundle();
                    bd.putString("groupName", AppSettings.account);
                    msg.setData(bd);
                    BusinessMainActivity.mainHandler.sendMessage(msg);
                }
            } catch (Exception e) {
            }
        }

        // main_building, url, mgt_scope, buildings, permission and staff_profile are read outside
        // any try, so a missing one aborts the rest of the method after the earlier settings are
        // already applied.
        JSONObject main_building = organization.getJSONObject("main_building");

        try {
            // Any value type is accepted by converting it to a string; a missing key leaves the
            // previous id.
            Constants.main_building_id = main_building.get("building_uid") + "";
            Logger.log("jdoe", "org_info_res main_building_id=" + Constants.main_building_id);
        } catch (Exception ex) {
            Logger.log("jdoe", "org_info_res error1=" + ex.toString());
        }
        boolean isBuildingChanged = false;
        try {
            String building_name = main_building.get("building_name") + "";

            // Constants.main_building_name must be non-null here; otherwise the exception is
            // caught and the stored name is not updated.
            if (!Constants.main_building_name.equals(building_name))
                isBuildingChanged = true;
            Constants.main_building_name = building_name;
            Logger.log("jdoe", "org_info_res building_name=" + building_name);
        } catch (Exception ex) {
            Logger.log("jdoe", "org_info_res error2=" + ex.toString());
        }
        // The other-building maps are replaced only after the whole array parses; a bad entry
        // leaves the old maps as they were, though isBuildingChanged may already be set.
        try {
            JSONArray other_buildings = organization.getJSONArray("other_buildings");
            ConcurrentHashMap<String, String> tempOtherMap = new ConcurrentHashMap<String, String>();
            ConcurrentHashMap<String, String> tempOtherNameMap = new ConcurrentHashMap<String, String>();
            for (int i = 0; i < other_buildings.length(); i++) {
                JSONObject building = other_buildings.getJSONObject(i);
                String building_uid = building.getString("building_uid") + "";
                String building_name = building.getString("building_name") + "";
                tempOtherMap.put(building_uid + "", building_name + "");
                tempOtherNameMap.put(building_name + "", "");

                // A building counts as changed when its uid is new or its name differs from the
                // stored one.
                if (Constants.other_buildings.get(building_uid + "") == null || !Constants.other_buildings.get(building_uid + "").equals(building_name + "")) {
                    isBuildingChanged = true;
                }
            }
            try {
                // A uid that disappeared from the response also counts as a change.
                for (String key : Constants.other_buildings.keySet()) {
                    if (tempOtherMap.get(key) == null)
                        isBuildingChanged = true;
                }
            } catch (Exception ex) {
            }

            Constants.other_buildings.clear();
            Constants.other_buildings.putAll(tempOtherMap);
            Constants.other_buildings_by_name.clear();
            Constants.other_buildings_by_name.putAll(tempOtherNameMap);
        } catch (Exception ex) {
            Logger.log("jdoe", "org_info_res error3=" + ex.toString());
        }
        if (isBuildingChanged) {
            try {
                DebugLog.log("jdoe", "isBuildingChanged=" + isBuildingChanged);
                // On any building change, entries with sourceType above 0 are removed and the rest
                // are unchecked and emptied so they load again; i-- keeps the index on the element
                // shifted into place after a removal.
                for (int i = 0; i < EmergencyXmlManager.emergencyDistricts.size(); i++) {
                    if (EmergencyXmlManager.emergencyDistricts.get(i).getSourceType() > 0) {
                        try {
                            EmergencyXmlManager.emergencyDistricts.get(i).setChecked(false);
                            EmergencyXmlManager.emergencyDistricts.remove(i);
                            i--;
                        } catch (Exception ex) {
                        }
                    } else {
                        EmergencyXmlManager.emergencyDistricts.get(i).setChecked(false);
                        EmergencyXmlManager.emergencyDistricts.get(i).getChildren().clear();
                        EmergencyXmlManager.emergencyDistricts.get(i).setLoaded(false);
                    }
                }
            } catch (Exception ex) {
            }
        }

        JSONObject url = organization.getJSONObject("url");
        String internal_contact_ver = "";
        String internal_contact = "";
        try {
            // If either key is missing, neither contact URL nor version is updated, and the empty
            // strings go on to checkContactVersion.
            internal_contact_ver = url.getString("internal_contact_ver") + "";
            internal_contact = url.getString("internal_contact") + "";
            Constants.internal_contact_url = internal_contact;
            Constants.internal_contact_url_version = internal_contact_ver;
        } catch (Exception ex) {
        }
        String emg_list_ver = "";
        String emg_list = "";
        try {
            emg_list_ver = url.getString("emg_list_ver") + "";
            emg_list = url.getString("emg_list") + "";
        } catch (Exception ex) {
        }
        String absence_ver = "";
        String absence = "";
        try {
            absence_ver = url.getString("absence_ver") + "";
            absence = url.getString("absence") + "";
        } catch (Exception ex) {
        }
        // This flag is set before mgt_scope is read, so it stays true even if that section is
        // missing.
        JNIMsgProxy.isScopeRes = true;
        JSONObject mgt_scope = organization.getJSONObject("mgt_scope");
        String type = mgt_scope.get("type") + "";
        try {
            // A type that is not an integer leaves ManagenmentType at its previous value, and that
            // value is what gets saved as range below.
            JNIMsgProxy.ManagenmentType = Integer.parseInt(type);
        } catch (Exception ex) {
        }
        JSONArray buildings = mgt_scope.getJSONArray("buildings");
        // The scope is cleared before rebuilding, so a building without uid or name throws out of
        // the method and leaves only the entries read so far.
        JNIMsgProxy.MyManagenmentUnits.clear();
        Constants.manager_scope_by_name.clear();
        String manageUnits = "";
        for (int i = 0; i < buildings.length(); i++) {
            JSONObject building = buildings.getJSONObject(i);
            String building_uid = building.getString("building_uid") + "";
            String building_name = building.getString("building_name") + "";
            JNIMsgProxy.MyManagenmentUnits.put(building_uid + "", building_uid + "");
            Constants.manager_scope_by_name.put(building_name + "", "");
            // Uids are comma-joined, for example "12,34"; an empty buildings array saves an empty
            // string.
            if (!manageUnits.equals(""))
                manageUnits += ",";
            manageUnits += building_uid;
        }
        if (Constants.mContext != null) {
            SharedPreferences preferences = Constants.mContext.getSharedPreferences("admin_scope" + Constants.account, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("manageUnits", manageUnits);
            editor.putInt("range", JNIMsgProxy.ManagenmentType);
            editor.commit();
        }
        DebugLog.log("ore_info_res", "admin_scope range=" + JNIMsgProxy.ManagenmentType + "MyManagenmentUnits.size=" + JNIMsgProxy.MyManagenmentUnits.size() + "manageUnits=" + manageUnits);

        JSONObject permission = organization.getJSONObject("permission");
        try {
            // map and roster must be integer strings; otherwise sequence and defaultIndex keep
            // their previous values, which are then passed to permission_change and
            // saveBusinessUser.
            AppSettings.sequence = Integer.parseInt(permission.getString("map") + "");
        } catch (Exception ex) {
        }
        try {
            AppSettings.defaultIndex = Integer.parseInt(permission.getString("roster") + "");
        } catch (Exception ex) {
        }

        String alert = "";
        try {
            alert = permission.getString("alert") + "";
        } catch (Exception ex) {
        }

        String notice_group_create = "";
        try {
            notice_group_create = permission.getString("notice_group_create") + "";
            // Values other than "0" or "1" leave the flag at its previous value.
            if (notice_group_create.equals("0"))
                BusinessConfig.isSupportNoticeCreate = false;
            else if (notice_group_create.equals("1"))
                BusinessConfig.isSupportNoticeCreate = true;
        } catch (Exception ex) {
        }

        String alert_group_create = "";
        try {
            alert_group_create = permission.getString("alert_group_create") + "";
            // Values other than "0" or "1" leave the flag at its previous value.
            if (alert_group_create.equals("0"))
                BusinessConfig.isSupportAlertGroupCreate = false;
            else if (alert_group_create.equals("1"))
                BusinessConfig.isSupportAlertGroupCreate = true;
        } catch (Exception ex) {
        }
        JNIMsgProxy.is_account_option_res = true;
        SharedPreferences preferences0 = Constants.mContext.getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor0 = preferences0.edit();
        editor0.putBoolean("isSupportNoticeCreate", BusinessConfig.isSupportNoticeCreate);
        editor0.putBoolean("isSupportAlertGroupCreate", BusinessConfig.isSupportAlertGroupCreate);
        editor0.commit();
        try {
            Constants.internal_contact_permission = permission.getString("internal_contact") + "";
        } catch (Exception ex) {
        }
        // Read only when present, since getInt would throw on a missing key.
        if (permission.has("internal_contact_permission")) {
            Constants.internal_contact_permission2 = permission.getInt("internal_contact_permission");
        }
        try {
            Constants.external_contact_permission = permission.getString("external_contact") + "";
        } catch (Exception ex) {
        }
        // org functions status
        if (organization.has("org_functions_status")) {
            JSONObject org_functions_status = organization.getJSONObject("org_functions_status");
            if (org_functions_status.getInt("alert") == 1)
                Constants.isSupportOrgAlert = true;
            else
                Constants.isSupportOrgAlert = false;
            if (org_functions_status.getInt("checklist") == 1)
                Constants.isSupportOrgCheckList = true;
            else
                Constants.isSupportOrgCheckList = false;
            if (org_functions_status.getInt("roster") == 1)
                Constants.isSupportOrgRoster = true;
            else
                Constants.isSupportOrgRoster = false;
            if (org_functions_status.getInt("contact") == 1)
                Constants.isSupportOrgContact = true;
            else
                Constants.isSupportOrgContact = false;
            if (org_functions_status.getInt("flash_light") == 1)
                Constants.isSupportOrgLight = true;
            else
                Constants.isSupportOrgLight = false;
            if (org_functions_status.getInt("siren") == 1)
                Constants.isSupportOrgSiren = true;
            else
                Constants.isSupportOrgSiren = false;
            if (org_functions_status.getInt("map") == 1)
                Constants.isSupportOrgMap = true;
            else
                Constants.isSupportOrgMap = false;
            int local_map = org_functions_status.getInt("local_map");
            int intelligent_map = org_functions_status.getInt("intelligent_map");
            // The resource map is enabled when either local_map or intelligent_map is 1.
            if (local_map == 1 || intelligent_map == 1)
                Constants.isSupportResourceMap = true;
            else
                Constants.isSupportResourceMap = false;
            if (local_map == 1)
                Constants.isSupportLocalMap = true;
            else
                Constants.isSupportLocalMap = false;
            if (intelligent_map == 1)
                Constants.isSupportSmartMap = true;
            else
                Constants.isSupportSmartMap = false;
            if (org_functions_status.getInt("document") == 1)
                Constants.isSupportResourceFiles = true;
            else
                Constants.isSupportResourceFiles = false;
            if (org_functions_status.getInt("profiles") == 1)
                Constants.isSupportOrgProfiles = true;
            else
                Constants.isSupportOrgProfiles = false;
            if (org_functions_status.getInt("notice") == 1)
                Constants.isSupportOrgNotice = true;
            else
                Constants.isSupportOrgNotice = false;
        }

        String firstName = "";
        String lastName = "";
        String email = "";
        String contactCategory = "";
        String phoneCountryCode = "";
        String cellPhone = "";
        String workPhone = "";
        String workExtension = "";
        String homePhone = "";
        String buildingGroup = "";
        String roleGroup = "";
        String staffId = "";
        String assistant = "";
        List<String> crisisGroups = new ArrayList<>();

        JSONObject staff_profile = organization.getJSONObject("staff_profile");
        try {
            firstName = staff_profile.getString("firstName") + "";
        } catch (Exception ex) {
        }
        try {
            lastName = staff_profile.getString("lastName") + "";
        } catch (Exception ex) {
        }
        try {
            email = staff_profile.getString("email") + "";
        } catch (Exception ex) {
        }
        try {
            contactCategory = staff_profile.getString("contactCategory") + "";
        } catch (Exception ex) {
        }
        try {
            phoneCountryCode = staff_profile.getString("phoneCountryCode") + "";
        } catch (Exception ex) {
        }
        try {
            cellPhone = staff_profile.getString("cellPhone") + "";
        } catch (Exception ex) {
        }
        try {
            workPhone = staff_profile.getString("workPhone") + "";
        } catch (Exception ex) {
        }
        try {
            workExtension = staff_profile.getString("workExtension") + "";
        } catch (Exception ex) {
        }
        try {
            homePhone = staff_profile.getString("homePhone") + "";
        } catch (Exception ex) {
        }
        try {
            buildingGroup = staff_profile.getString("buildingGroup") + "";
        } catch (Exception ex) {
        }
        try {
            roleGroup = staff_profile.getString("roleGroup") + "";
        } catch (Exception ex) {
        }
        try {
            staffId = staff_profile.getString("staffId") + "";
        } catch (Exception ex) {
        }

        try {
            assistant = staff_profile.getString("assistant") + "";
        } catch (Exception ex) {
        }
        try {
            // Each entry is cast to String; a non-string entry throws, is caught, and keeps only
            // the groups added before it.
            JSONArray buildingArray = staff_profile.getJSONArray("crisisGroup");
            for (int i = 0; i < buildingArray.length(); i++) {
                String buildingId = (String) buildingArray.get(i) + "";
                crisisGroups.add(buildingId);
            }
        } catch (Exception ex) {
        }

        // The version, list URL and unit id are stored under the same "xml" + account file as the
        // create flags above.
        SharedPreferences preferences = Constants.mContext.getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("unitId", Constants.main_building_id);
        editor.putString("xmlVersion", emg_list_ver);
        editor.putString("checkListUrl", emg_list);
        editor.commit();
        permission_change(emg_list_ver, emg_list, absence_ver, absence, Constants.main_building_id, AppSettings.defaultIndex, AppSettings.sequence);
        updateBusinessUserInfo(crisisGroups, firstName, lastName, email, contactCategory, phoneCountryCode, cellPhone,
                workPhone, workExtension, homePhone, buildingGroup, roleGroup, assistant, staffId, "1".equals(alert) ? 1 : 0, "" + AppSettings.defaultIndex);
        checkContactVersion(internal_contact, internal_contact_ver);

        // The delayed message is queued only when logged in and organization support is on, and it
        // fires one minute later.
        if (MainActivity.uiHandler != null && Constants.isLogin && BusinessConfig.isSupportorganization)
            MainActivity.uiHandler.sendEmptyMessageDelayed(106, 1000 * 60);

        if (BusinessMainActivity.mainHandler != null) {
            BusinessMainActivity.mainHandler.sendEmptyMessage(14);
        }
    }

	// Builders and senders for muster, roster and other server requests, plus logout.

    /**
     * Sends a muster report for one member and caches a local copy of the report as a chat
     * message. Returns the request id, or 0 when offline, in which case nothing is sent or cached.
     */
    public static int sendMusterReport(long group_id,long muster_id,long muster_point_id, MusterUser mUser){

        if (Constants.isOffline)
            return 0;

        int rid = 0;
        byte[] bytes = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_id", group_id);
            JSONObject report= new JSONObject();
            report.put("muster_id", muster_id);
            report.put("muster_point_id", muster_point_id);
            JSONArray jsonArray = new JSONArray();
            // If building this member entry fails, report_users goes out as an empty array and the
            // report is still sent.
            try {
                JSONObject userObj = new JSONObject();
                userObj.put("name", mUser.getName());
                userObj.put("id",mUser.getUserId());
                userObj.put("member_type", mUser.getMemberType());
                userObj.put("comment",mUser.getComment());
                jsonArray.put(userObj);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            report.put("report_users",jsonArray);
            report.put("report_by_user_id",Constants.shortNum);
            report.put("report_by_user_name",ChatActivity.currentGroup2.getUserName());
            jsonObject.put("report",report);
            jsonObject.put("device_uuid", UUIDUtils.getDeviceUUID(Constants.mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Local copy for the chat view. Any exception here, such as the muster not being found by
        // the DAO, only skips the caching; the request below is still sent.
        try {
            MusterDao musterDao=new MusterDao();
            MusterSummary musterBean=musterDao.getMuster(muster_id);
            List<MusterPoint> list_musterPoints=musterBean.getMusterPoints();
            // Stays empty when no point of the muster has the given id.
            String muster_point_name="";
            for (int i=0;i<list_musterPoints.size();i++){
                if(list_musterPoints.get(i).getSignTime()==muster_point_id){
                    muster_point_name=list_musterPoints.get(i).getPointName();
                    break;
                }
            }

            MessageEntity messageEntity=new MessageEntity();
            messageEntity.setUserId(Constants.shortNum);
            messageEntity.setMusterId(muster_id);

            JSONObject jsonContent = new JSONObject();
            jsonContent.put("muster_id", muster_id);
            jsonContent.put("muster_subject", musterBean.getSubject());
            jsonContent.put("muster_point_id", muster_point_id);
            jsonContent.put("muster_point_name", muster_point_name);
            jsonContent.put("report_user_id", Constants.shortNum);
            jsonContent.put("report_user_name", ChatActivity.currentGroup2.getUserName());

            // Reporting on behalf of another member carries that member's data plus report_by
            // fields naming the current user.
            if(mUser.getUserId()!=Constants.shortNum){
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObjUsers = new JSONObject();
                jsonObjUsers.put("id", mUser.getUserId());
                jsonObjUsers.put("name", mUser.getName());
                jsonObjUsers.put("member_type", mUser.getMemberType());
                jsonObjUsers.put("comment", mUser.getComment());
                jsonArray.put(jsonObjUsers);
                jsonContent.put("report_users", jsonArray);
                jsonContent.put("report_by_user_id", Constants.shortNum);
                jsonContent.put("report_by_user_name", ChatActivity.currentGroup2.getUserName());
            }else{
                // Self report: the entry is the current user with member_type 0, no comment and no
                // report_by fields.
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObjUsers = new JSONObject();
                jsonObjUsers.put("id", Constants.shortNum);
                jsonObjUsers.put("name", ChatActivity.currentGroup2.getUserName());
                jsonObjUsers.put("member_type", 0);
                jsonArray.put(jsonObjUsers);
                jsonContent.put("report_users", jsonArray);

            }

            messageEntity.setContent(jsonContent.toString());
            messageEntity.setMsgType((byte) 115);
            messageEntity.setSubject(musterBean.getSubject());
            messageEntity.setGroupId(musterBean.getGroupId());
            // Keyed by the muster id as a string, so a later report for the same muster replaces
            // this entry.
            ChatActivity.groupCache.put(musterBean.getMusterId()+"",messageEntity);

        } catch (Exception e1) {

        }
        // Sent even if JSON building threw partway; only the keys added before the failure go out.
        String jsonStr = jsonObject.toString();

        Logger.log(TAG, "MUSTER_REPORT_BY_REQ jsonStr=" + jsonStr);

        // The length passed on is the byte count, not the character count. With UTF-8, "é" is 1
        // character but 2 bytes.
        bytes = jsonStr.getBytes();

        rid = JniRequestSender.msgProxy.proxy_Request_send((short) 5251, (short) bytes.length, bytes);
        return rid;
    }

    /**
     * Marks one roster event with the given state. When talk is true, a type 9 TimeRecord is also
     * stored locally.
     */
    public static int sendRosterEventState(MessageEntity message,int state,boolean talk) {
        if (Constants.isOffline)
            return 0;
        int rid = 0;
        byte[] bytes = null;
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // A failure here is swallowed, and roster_events is sent as an empty array.
            try {
                JSONObject tipObject = new JSONObject();
                tipObject.put("roster_event_id", message.getRosterEventId());
                tipObject.put("roster_event_state", state);
                tipObject.put("group_id", message.getGroupId());

                jsonArray.put(tipObject);
            } catch (Exception e1) {
            }
            jsonObject.put("roster_events", jsonArray);

            String jsonStr = jsonObject.toString();
            Logger.log("devtrace", "ROSTER_EVENT_READ_SET_REQ" + jsonStr);
            bytes = jsonStr.getBytes();
            // The record is stored after bytes is set, so if the insert throws, the request is
            // still sent.
            if (talk) {
                TimeRecord record=new TimeRecord();
                record.setUpdateTime(message.getRosterEventId());
                record.setStatus(9);
                record.setDeadline(message.getGroupId());
                record.setCreateTime(state);
                MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
                multiDeviceMsgDao.insert(record);
            }

        } catch (Exception e) {
        }
        Logger.log("devtrace", "ROSTER_EVENT_READ_SET_REQ");
        // If JSON building failed, the request is sent with length 0 and no body.
        if (bytes != null) {
            rid = JniRequestSender.msgProxy.proxy_Request_send((short) 5101,
                    (short) bytes.length, bytes);
        } else {
            rid = JniRequestSender.msgProxy.proxy_Request_send((short) 5101, 0,
                    null);
        }
        return rid;
    }

    /**
     * Only 1, 2 and 3 are valid; every other value, 0 included, returns false.
     */
    public static boolean isMusterStatusValid(byte status){
        if(status==2 || status==1 || status==3){
            return true;
        }else{
            return false;
        }
    }


    /**
     * Multi-member form of sendMusterReport. Entries follow the map's iteration order. The request
     * carries staff_id and email for each member, while the cached local copy leaves them out.
     */
    public static int sendMusterReportToUsers(long group_id,long muster_id,long muster_point_id, Map<String, MusterUser> mUserList) {

        if (Constants.isOffline)
            return 0;

        int rid = 0;
        byte[] bytes = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_id", group_id);
            JSONObject report= new JSONObject();
            report.put("muster_id", muster_id);
            report.put("muster_point_id", muster_point_id);
            JSONArray jsonArray = new JSONArray();
            Iterator<String> iterator = mUserList.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                MusterUser mUser = mUserList.get(key);
                try {
                    JSONObject userObj = new JSONObject();
                    userObj.put("name", mUser.getName());
                    userObj.put("id",mUser.getUserId());
                    userObj.put("staff_id",mUser.getStaffId());
                    userObj.put("email",mUser.getEmail());
                    userObj.put("comment",mUser.getComment());
                    userObj.put("member_type", mUser.getMemberType());
                    jsonArray.put(userObj);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            report.put("report_users",jsonArray);
            report.put("report_by_user_id",Constants.shortNum);
            report.put("report_by_user_name",ChatActivity.currentGroup2.getUserName());
            jsonObject.put("report",report);
            jsonObject.put("device_uuid", UUIDUtils.getDeviceUUID(Constants.mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            MusterDao musterDao=new MusterDao();
            MusterSummary musterBean=musterDao.getMuster(muster_id);
            List<MusterPoint> list_musterPoints=musterBean.getMusterPoints();
            String muster_point_name="";
            for (int i=0;i<list_musterPoints.size();i++){
                if(list_musterPoints.get(i).getSignTime()==muster_point_id){
                    muster_point_name=list_musterPoints.get(i).getPointName();
                    break;
                }
            }

            MessageEntity messageEntity=new MessageEntity();
            messageEntity.setUserId(Constants.shortNum);
            messageEntity.setMusterId(muster_id);

            JSONObject jsonContent = new JSONObject();
            jsonContent.put("muster_id", muster_id);
            jsonContent.put("muster_subject", musterBean.getSubject());
            jsonContent.put("muster_point_id", muster_point_id);
            jsonContent.put("muster_point_name", muster_point_name);
            jsonContent.put("report_user_id", Constants.shortNum);
            jsonContent.put("report_user_name", ChatActivity.currentGroup2.getUserName());

            // Unlike the single-member self report, this copy always carries the report_by fields.
            JSONArray jsonArray = new JSONArray();
            Iterator<String> iterator = mUserList.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                MusterUser mUser = mUserList.get(key);
                try {
                    JSONObject userObj = new JSONObject();
                    userObj.put("name", mUser.getName());
                    userObj.put("id",mUser.getUserId());
                    userObj.put("comment",mUser.getComment());
                    userObj.put("member_type", mUser.getMemberType());
                    jsonArray.put(userObj);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            jsonContent.put("report_users", jsonArray);
            jsonContent.put("report_by_user_id", Constants.shortNum);
            jsonContent.put("report_by_user_name", ChatActivity.currentGroup2.getUserName());

            messageEntity.setContent(jsonContent.toString());
            messageEntity.setMsgType((byte) 115);
            messageEntity.setSubject(musterBean.getSubject());
            messageEntity.setGroupId(musterBean.getGroupId());
            ChatActivity.groupCache.put(musterBean.getMusterId()+"",messageEntity);

        } catch (Exception e1) {

        }
        String jsonStr = jsonObject.toString();

        Logger.log(TAG, "MUSTER_REPORT_BY_REQ jsonStr=" + jsonStr);

        bytes = jsonStr.getBytes();

        // Uses the same request code as sendMusterReport.
        rid = JniRequestSender.msgProxy.proxy_Request_send((short) 5251, bytes.length, bytes);
        return rid;
    }


    /**
     * Batch form of sendRosterEventState, with one state applied to every message.
     */
    public static int sendRosterEventStates(List<MessageEntity> rosterReadTipArray,int state,boolean talk) {
        if (Constants.isOffline)
            return 0;
        int rid = 0;
        byte[] bytes = null;
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Each item has its own try, so a failing item is dropped and the rest continue. An
            // empty list sends roster_events as [].
            for (int i = 0; i < rosterReadTipArray.size(); i++) {
                try {
                    MessageEntity message = rosterReadTipArray.get(i);
                    JSONObject tipObject = new JSONObject();
                    tipObject.put("roster_event_id", message.getRosterEventId());
                    tipObject.put("roster_event_state", state);
                    tipObject.put("group_id", message.getGroupId());
                    jsonArray.put(tipObject);

                    // One TimeRecord per message. If the insert throws, the item is already in the
                    // array and is still reported.
                    if (talk) {
                        TimeRecord record = new TimeRecord();
                        record.setUpdateTime(message.getRosterEventId());
                        record.setStatus(9);
                        record.setDeadline(message.getGroupId());
                        record.setCreateTime(state);
                        MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
                        multiDeviceMsgDao.insert(record);
                    }
                } catch (Exception e1) {
                }
            }

            jsonObject.put("roster_events", jsonArray);

            String jsonStr = jsonObject.toString();
            Logger.log("devtrace", "ROSTER_EVENT_READ_SET_REQ" + jsonStr);
            bytes = jsonStr.getBytes();


        } catch (Exception e) {
        }
        Logger.log("devtrace", "ROSTER_EVENT_READ_SET_REQ");
        if (bytes != null) {
            rid = JniRequestSender.msgProxy.proxy_Request_send((short) 5101,
                    (short) bytes.length, bytes);
        } else {
            rid = JniRequestSender.msgProxy.proxy_Request_send((short) 5101, 0,
                    null);
        }
        return rid;
    }

    /**
     * Finishes the tracked activities, shuts the proxy down and ends the process.
     */
    public static void logout() {
        // Message 63 is posted only when the main handler exists.
        if (MainActivity.mainHandler != null)
            MainActivity.mainHandler.sendEmptyMessage(63);
        for (int i = 0; i < Constants.activities.size(); i++) {
            try {
                Logger.log("devtrace", "logout finish class=" + Constants.activities.get(i).getClass());
                // SonimSendMsgActivity is neither finished nor removed from the list.
                if (Constants.activities.get(i).getClass().equals(SonimSendMsgActivity.class)) {
                    continue;
                }
                Constants.activities.get(i).finish();
                // After the removal the next activity shifts into slot i. The decrement keeps the
                // loop from skipping it. If finish throws, the entry stays in the list and the
                // loop moves past it.
                Constants.activities.remove(i);
                i--;
            } catch (Exception e) {
                Logger.log("devtrace", "logout finish error=" + e.toString());
            }
        }

        DebugLog.log("logout1", "");

        // Logout is issued before the proxy is uninitialized. The flag is then cleared so code
        // checking it treats the proxy as not set up.
        JniRequestSender.msgProxy.proxy_logout();
        DebugLog.log("logout2", "");
        JniRequestSender.msgProxy.proxy_uninitilize();
        Constants.isInitProxy = false;
        DebugLog.log("logout3", "");
        // Terminates the process.
        System.exit(0);
        DebugLog.log("logout4", "");
        uiHandler = null;
        kickOffHandler = null;
    }

    /**
     * Starts a muster from a plan. The callX arguments go out unchanged as the in_app, sms and
     * email notification flags.
     */
    public static int sendMusterStart(long group_id,String info,int callInApp,int callSMS,int callEmail,MusterPlan musterPlan) {
        if (Constants.isOffline)
            return 0;
        int rid = 0;
        byte[] bytes = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_id", group_id);
            JSONObject muster_notification_method= new JSONObject();
            muster_notification_method.put("in_app", callInApp);
            muster_notification_method.put("sms", callSMS);
            muster_notification_method.put("email", callEmail);
            jsonObject.put("notification_method", muster_notification_method);

            JSONObject muster= new JSONObject();
            muster.put("muster_tpl_id", musterPlan.getTemplateId());
            muster.put("muster_subject", musterPlan.getSubject());
            muster.put("information",info);
            String senderName=ChatActivity.currentGroup2.getUserName();
            boolean bName_alias1=false,bName_alias2=false;
            // Alias rules. With alias mode 0 and a non-blank sender alias, that alias becomes both
            // sender_alias and sender_name. With any other mode and a non-blank default alias,
            // that alias becomes sender_alias while sender_name stays the user name. Otherwise
            // sender_alias is "".
            if(ChatActivity.currentGroup2.getSenderAlias()!=null&&!ChatActivity.currentGroup2.getSenderAlias().trim().equals("")&&ChatActivity.currentGroup2.getAliasMode()==0){
                senderName=ChatActivity.currentGroup2.getSenderAlias();
                bName_alias1=true;
            }
            if(ChatActivity.currentGroup2.getDefaultAlias()!=null&&!ChatActivity.currentGroup2.getDefaultAlias().trim().equals("")&&ChatActivity.currentGroup2.getAliasMode()!=0){
                bName_alias2=true;
            }
            if(bName_alias1){
                muster.put("sender_alias", ChatActivity.currentGroup2.getSenderAlias());
            }else if(bName_alias2){
                muster.put("sender_alias", ChatActivity.currentGroup2.getDefaultAlias());
            }else{
                muster.put("sender_alias", "");
            }
            muster.put("sender_name", senderName);
            muster.put("sender_user_id", Constants.shortNum);

            JSONArray jsonArray = new JSONArray();
            List<MusterPoint> list =musterPlan.getMusterPoints();
            for(int i=0;i<list.size();i++){
                MusterPoint point=list.get(i);
                JSONObject pointObj = new JSONObject();
                pointObj.put("muster_point_name", point.getPointName());
                pointObj.put("muster_point_order", point.getPointOrder());

                JSONArray jsonArray_detail = new JSONArray();
                JSONObject object_detail = null;
                JSONObject object_detail2=null;
                JSONObject object_detail3=null;

                //information
                object_detail =new JSONObject();
                object_detail.put("type", "information");
                object_detail.put("content", point.getInformation());
                //location
                object_detail2 =new JSONObject();
                object_detail2.put("type", "location");
                object_detail2.put("lat", point.getLat());
                object_detail2.put("lon", point.getLon());
                object_detail2.put("floor", point.getFloor());
                object_detail2.put("address", point.getAddress());

                //picture
                object_detail3=new JSONObject();
                object_detail3.put("type", "picture");
                JSONArray jsonFilesArray = new JSONArray();
                JSONObject file = null;
                List<MusterPicture> list_files=point.getFiles();
                for(int k=0;k<list_files.size();k++){
                    MusterPicture fileBean=list_files.get(k);
                    // Files with an empty path are left out, so files can be an empty array.
                    if(!fileBean.getFilePath().equals("")){
                        file=new JSONObject();
                        file.put("file_name", fileBean.getFileName());
                        file.put("file_path", fileBean.getFilePath());
                        jsonFilesArray.put(file);
                    }
                }
                object_detail3.put("files", jsonFilesArray);

                jsonArray_detail.put(object_detail);
                jsonArray_detail.put(object_detail2);
                jsonArray_detail.put(object_detail3);

                pointObj.put("detail",jsonArray_detail);
                jsonArray.put(pointObj);
            }

            Map<String, String> departmentMap=musterPlan.getDepartmentMap();
            Iterator<String> iterator = departmentMap.keySet().iterator();
            List<MuterPointEntity> departmentNewList=new ArrayList<MuterPointEntity>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = departmentMap.get(key);
                MuterPointEntity department=new MuterPointEntity();
                department.setName(value);
                department.setUuid(key);
                departmentNewList.add(department);
            }
            // Map iteration order is not fixed, so departments are sorted to give the list a
            // defined order.
            Collections.sort(departmentNewList, SortUtils.musterDepComparator);
            JSONArray jsonArray_midify = new JSONArray();
            for (int i=0;i<departmentNewList.size();i++) {
                MuterPointEntity department= departmentNewList.get(i);
                String key=department.getUuid();
                String value=department.getName();

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("name", value);
                jsonObj.put("uuid", key);
                jsonArray_midify.put(jsonObj);
            }
            // The departments key is omitted entirely when the plan has none.
            if(jsonArray_midify.length()>0){
                muster.put("departments",jsonArray_midify);
            }

            // Always present, even when the plan has no points.
            muster.put("muster_point_list", jsonArray);

            jsonObject.put("muster",muster);
            jsonObject.put("device_uuid", UUIDUtils.getDeviceUUID(Constants.mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // As with the muster report, a JSON failure still sends whatever was built before it.
        String jsonStr = jsonObject.toString();

        Logger.log(TAG, "MUSTER_START_REQ jsonStr=" + jsonStr);

        bytes = jsonStr.getBytes();

        rid = JniRequestSender.msgProxy.proxy_Request_send((short) 5247, (short) bytes.length, bytes);
        return rid;
    }


    /**
     * Sends a caller-built JSON string. There is no offline check here. A null string sends length
     * 0 with no body.
     */
    public static int sendRequest5003(String jsonString) {
        int nReturnValue = 0;
        if (jsonString == null) {
            nReturnValue = JniRequestSender.msgProxy.proxy_Request_send((short) 5003, 0, null);
        } else {
            byte[] data = jsonString.getBytes();
            nReturnValue = JniRequestSender.msgProxy.proxy_Request_send((short) 5003, (short) data.length, data);
        }
        return nReturnValue;
    }


    /**
     * Unlike most requests here, the group key is spelled groupId. A JSON failure leaves out the
     * remaining keys but still sends the request.
     */
    public static int sendMapSafetyDate(long group_id,long id,String floor,int mapType) {
        if(Constants.isOffline)
            return 0;
        int nReturnValue = 0;
        byte[] bytes = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("groupId", group_id);
            jsonObject.put("type", mapType);
            jsonObject.put("floor", floor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonStr = jsonObject.toString();
        bytes = jsonStr.getBytes();

        Logger.log("cg", "map_safety_date_req jsonStr=" + jsonStr);

        nReturnValue = JniRequestSender.msgProxy.proxy_Request_send((short) 5211,
                (short) bytes.length, bytes);
        return nReturnValue;
    }

    // Sends an empty four-byte buffer with a declared length of zero.
    public static int sendRequest3041(){
        if(Constants.isOffline)
            return 0;
        int nReturnValue = 0;
        int length = 4;
        byte[] bytes = new byte[length];

        nReturnValue = JniRequestSender.msgProxy.proxy_Request_send((short)3041,
                0, bytes);
        return nReturnValue;
    }

    /**
     * Same pattern as sendRequest5003 for code 5005: no offline check, and null sends an empty
     * request.
     */
    public static int sendRequest5005(String jsonString) {
        int nReturnValue = 0;
        if (jsonString == null) {
            nReturnValue = JniRequestSender.msgProxy.proxy_Request_send((short) 5005, 0, null);
        } else {
            byte[] data = jsonString.getBytes();
            nReturnValue = JniRequestSender.msgProxy.proxy_Request_send((short) 5005, (short) data.length, data);
        }
        return nReturnValue;
    }

    /**
     * check in selected status
     */
    public static int sendCheckInSelectedStatus(String jsonStr) {
        // Logged before the null check, so a null argument is logged as "null".
        Logger.log("devtrace", "check_in_selected_status_req=" + jsonStr);
        int nReturnValue;
        // There is no offline check. A null string sends length 0 with no body.
        if (jsonStr == null) {
            nReturnValue = JniRequestSender.msgProxy.proxy_Request_send(
                    (short) 5031, 0, null);
        } else {
            byte[] data = jsonStr.getBytes();
            nReturnValue = JniRequestSender.msgProxy.proxy_Request_send(
                    (short) 5031, (short) data.length, data);
        }
        return nReturnValue;
    }


    /**
     * reunification
     */
    public static int sendReunificationStatus(long groupId,int seq,long reunificationId) {
        // Returns 0 when offline or when JSON building fails; in both cases the session flag is
        // left as it was.
        if (Constants.isOffline)
            return 0;
        int nReturnValue = 0;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", groupId);
            jsonObject.put("local_student_status_seq", seq);
            jsonObject.put("reunification_id", reunificationId);

            byte[] bytes = jsonObject.toString().getBytes();
            DebugLog.log("devlog", "NEW_NOTICE_GROUP_REUNIFICATION_STATUS_REQ="+jsonObject.toString());
            // Set before sending and not tied to the send's return value.
            ReunificationOperateActivity.isInSession = true;
            nReturnValue = JniRequestSender.msgProxy.proxy_Request_send((short) 5167, (short) bytes.length, bytes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nReturnValue;
    }


    /**
     * Same pattern as sendRequest5003 for code 5001.
     */
    public static int sendRequest5001(String jsonString) {
        int nReturnValue = 0;
        if (jsonString == null) {
            nReturnValue = JniRequestSender.msgProxy.proxy_Request_send((short) 5001, 0, null);
        } else {
            byte[] data = jsonString.getBytes();
            nReturnValue = JniRequestSender.msgProxy.proxy_Request_send((short) 5001, (short) data.length, data);
        }
        return nReturnValue;
    }

    /**
     * Has no body, so length 0 and a null buffer are sent.
     */
    public static int sendNewFastAlertListGet() {
        if (Constants.isOffline)
            return 0;
        int nReturnValue = 0;
        byte[] bytes = null;

        Logger.log("devtrace", "new_fast_alert_list_get_req");
        nReturnValue = JniRequestSender.msgProxy.proxy_Request_send((short) 5185,
                0, bytes);
        return nReturnValue;

    }

    /**
     * Requests the open tip for a group and records the request id and time for that group. When
     * offline, neither map is updated.
     */
    public static int sendNewOpenTip(long groupId) {
        if (Constants.isOffline)
            return 0;
        int nReturnValue = 0;
        byte[] bytes = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_id", groupId);
            String jsonStr = jsonObject.toString();
            bytes = jsonStr.getBytes();
            Logger.log("devtrace", "NEW_OPEN_TIP_REQ");
            nReturnValue = JniRequestSender.msgProxy.proxy_Request_send((short) 5173,
                    (short) bytes.length, bytes);

            // Maps the request id (as a string) to the group id, so a later lookup by request id
            // can find the group. Nothing in the shown code removes entries.
            musterTimes.put("" + nReturnValue, groupId);
            // Overwrites the previous time for the same group. The value is in milliseconds since
            // the epoch.
            groupOpenTimes.put("" + groupId, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nReturnValue;
    }


    /**
     * Same pattern as sendRequest5003 for code 5007.
     */
    public static int sendRequest5007(String jsonString) {
        int nReturnValue = 0;
        if (jsonString == null) {
            nReturnValue = JniRequestSender.msgProxy.proxy_Request_send((short) 5007, 0, null);
        } else {
            byte[] data = jsonString.getBytes();
            nReturnValue = JniRequestSender.msgProxy.proxy_Request_send((short) 5007, (short) data.length, data);
        }
        return nReturnValue;
    }
    /**
     * Holds the last sendNewOpenTip time per group id string, in milliseconds.
     */
    public static Map<String, Long> groupOpenTimes = new HashMap<String,Long>();

	/**
	 * Static builders for notice requests. Each method encodes a body and passes it to
	 * JniRequestSender.msgProxy.proxy_Request_send with a fixed request code, returning that call's
	 * result.
	 */

	/**
	 * queryListStr 为null时，请求长度为0
	 */
	public static int sendNoticeGroupAlertStatusReq(String queryListStr) {
		Logger.log(
				"qinmoran",
				"new_notice_group_alert_status_req=" + queryListStr);

		if (queryListStr == null) {
			return JniRequestSender.msgProxy.proxy_Request_send((short) 4051, 0, null);
		} else {
			// The string's default-charset bytes are sent unchanged, with the length cast to
			// short.
			byte[] requestBuf = queryListStr.getBytes();
			return JniRequestSender.msgProxy.proxy_Request_send((short) 4051, (short) requestBuf.length,
					requestBuf);
		}

	}

	/**
	 * 获取消息详情请求
	 * {"group_id":1234,"ids":[54,23,43,324,543]}
	 */
	public static int getNoticeMessageDetails(long groupId,
			List<Long> messageIdList) {
		// When offline, nothing is sent and 0 is returned. Body example:
		// {"group_id":1234,"ids":[54,23]}. Any exception, including one from a null messageIdList,
		// is swallowed, and an empty body of length 0 is sent.
		if (Constants.isOffline) {
			return 0;
		}
		String jsonSendMsg = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("group_id", groupId);
			JSONArray messageIdArray = new JSONArray();
			for (int i = 0; i < messageIdList.size(); i++) {
				messageIdArray.put(messageIdList.get(i));
			}
			jsonObject.put("ids", messageIdArray);
			jsonSendMsg = jsonObject.toString();

		} catch (Exception e) {
		}
		byte[] requestBuf = jsonSendMsg.getBytes();
		Logger.log("qinmoran", "NOTICES_MESSAGE_DETAILS_GET_REQ jsonData="
				+ jsonSendMsg);
		return JniRequestSender.msgProxy.proxy_Request_send(
				(short) 5079,
				(short) requestBuf.length, requestBuf);

	}

	/*
	 * Builds the notice send request (tag, length, value items) and sends it.
	 * Returns the request id, or a local sequence number if sending failed.
	 */
	public static int sendNoticeAlert(long group_id, byte message_type,
			String text, byte ack, byte lang, byte report_cnt,
			short send_mode, List<UserInfo> member_list,
			String request_id, long settingTime, byte[] senderName,
			byte[] sendId, String senderRemark, String extraInfo,
			String deviceName, int ios_tag_reason, Alert alertObj) {

		String allText = text;
		// Any nonzero lang is sent as 1, so the sender type item is only ever 0 or 1.
		if (lang != 0) {
			lang = 1;
		}
		// Sizing and writing are two passes over one layout. This pass sums the buffer length and
		// item count, and the later pass writes the items. Each item is a 1-byte tag, a 2-byte
		// length and the value, so each counted item adds 3 plus its value length. Every condition
		// here must match its twin in the writing pass exactly. Otherwise the copies run past the
		// end of buff, or leave zero bytes behind a wrong item count. The start of 17 is the
		// 2-byte count, plus group_id (1+2+8), plus message_type (1+2+1), which are the two items
		// msgNum starts with.
		int msgLen = 17, msgNum = 2;
		if (allText != null) {
			allText = allText.trim();
		}
		// The text is trimmed before it is measured, and a text that is blank after trimming is
		// left out. Both passes take the length from getBytes(), so they must keep using the same
		// charset.
		if ((allText != null && !"".equals(allText))) {
			msgLen += 3 + allText.getBytes().length;
			msgNum++;
		}
		if (ack != 0) {
			msgLen += 4;
			msgNum++;
		}
		// seq=6, seq=7
		msgLen += 8;
		msgNum += 2;
		// seq=8
		msgLen += 5;
		msgNum++;
		if (member_list != null && member_list.size() != 0) {
			msgLen += 3 + 8 * member_list.size();
			msgNum++;
		}
		if (request_id != null && !"".equals(request_id)) {
			msgLen += 3;
			msgNum++;
			msgLen += request_id.getBytes().length;
		} 
		byte timeT = 1; // 默认
		// Only settingTime 0 drops the time item; a negative value is sent unchanged, just like a
		// positive one.
		if (settingTime < 0) {
			timeT = -1;
		} else if (settingTime == 0) {
			timeT = 0;
		} else {
			timeT = 1;
		}
		if (timeT != 0) {
			msgLen += 11;
			msgNum++;
		}

		if (extraInfo != null) {
			msgLen += 3;
			msgNum++;
			msgLen += extraInfo.getBytes().length;
		}

		if (senderName != null) {
			msgNum++;
			msgLen += 67;

			try {
				String stringSenderName = new String(senderName);
				if (stringSenderName.trim().equals("")) {
					// A blank sender name is replaced by the login user's name in a new 64-byte
					// array, zero-padded or cut at 64 bytes. The cut counts bytes, so it can split
					// a multi-byte character.
					senderName = new byte[64];
					String username = Constants.loginUser.getName();

					username = username.trim();

					if (username != null && !username.equals("")) {

						if (username.getBytes().length <= 64) {
							System
									.arraycopy(username.getBytes(), 0,
											senderName, 0,
											username.getBytes().length);
						} else {
							System.arraycopy(username.getBytes(), 0,
									senderName, 0, 64);
						}

					}

				}

			} catch (Exception e) {

			}

		}

		if (sendId != null) {
			msgNum++;
			msgLen += 7;
		}

		if (senderRemark != null && !senderRemark.equals("")) {
			msgNum++;
			msgLen += 67;
		}


		String device_uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
		if (device_uuid != null && !device_uuid.equals("")) {
			msgNum++;

			msgLen += 3;
			msgLen += device_uuid.getBytes().length;
		}

		if (deviceName != null && !deviceName.equals("")) {
			msgNum++;
			msgLen += 3;
			msgLen += deviceName.getBytes().length;
		}
		String locationTypeStr = "";
		// alertObj and its location name must not be null; both are read unconditionally.
		Logger.log("qin", "send alertgetAlert_location_type=" + alertObj.getAlertLocationType());
		// msgNum and msgLen change only after toString succeeds. A JSONException therefore keeps
		// the string empty, and the writing pass skips this item too.
		if (!alertObj.getLocationName().equals("")) {
			try {
				JSONObject locationTypeJSON = new JSONObject();
				locationTypeJSON.put("location_name", alertObj.getLocationName());
				locationTypeStr = locationTypeJSON.toString();
				msgNum++;
				msgLen += 3;
				msgLen += locationTypeStr.getBytes().length;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		byte[] triggerSource =  { (byte) ios_tag_reason };
		String locationGPSAddressJson = "";
		// GPS data is sent only when both latitude and longitude are nonzero, so a point on the
		// equator or prime meridian counts as no position.
		if (alertObj.getLatitude() != 0 && alertObj.getLongitude() != 0) {
			try {
				JSONObject locationGPSAddressJSON = new JSONObject();

				locationGPSAddressJSON.put("latitude",
						alertObj.getLatitude());
		        locationGPSAddressJSON.put("longitude",
		        		alertObj.getLongitude());
				locationGPSAddressJSON.put("floor",
						alertObj.getFloor());
				locationGPSAddressJSON.put("accuracy",
						alertObj.getAccuracy());
				locationGPSAddressJSON.put("address", alertObj.getAddress());
				locationGPSAddressJson = locationGPSAddressJSON
						.toString();
				Logger.log("sendAlert", "locationGPSAddressJson=" + locationGPSAddressJson);
				msgNum++;
				msgLen += 3;
				msgLen += locationGPSAddressJson.getBytes().length;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String alertReceiverJson = "";
		// Each channel adds its type only when its flag equals 1, and the receiver item is sent if
		// either flag does.
		if (alertObj.getSendAlertToEmail() == 1 || alertObj.getSendAlertToSms() == 1) {
			try {
				JSONObject receiverJSON = new JSONObject();
				if (alertObj.getSendAlertToEmail() == 1)
					receiverJSON.put("send_alert_to_email_type", alertObj.getSendAlertToEmailType());
				if (alertObj.getSendAlertToSms() == 1)
					receiverJSON.put("send_alert_to_sms_type", alertObj.getSendAlertToSmsType());
				alertReceiverJson = receiverJSON.toString();
				msgNum++;
				msgLen += 3;
				msgLen += alertReceiverJson.getBytes().length;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The trigger source item (tag 0x3d) is always sent as 1+2+1 bytes. Only the low byte of
		// ios_tag_reason is kept.
		msgNum++;
		msgLen += 4;
		
		byte[] deviceParamsData = null;
		// Device parameters go only with message type 17 when ack is not 2, or with type 15 when
		// ack is 3. A JSONException leaves deviceParamsData null, so the item is neither counted
		// nor written.
		if((message_type == 17 && ack != 2) || (message_type == 15 && ack == 3)){
			try {
				String wifiName = Constants.getWifiName();
				String ip = Constants.getMyWifiIp();
				String localDeviceName = Constants.getDeviceName();
				JSONObject deviceParamJSON = new JSONObject();
				deviceParamJSON.put("wifi_name", wifiName);
				deviceParamJSON.put("device_name", localDeviceName);
				// For type 15 with ack 3, floor and accuracy come from the alert, with a blank
				// floor when it has no coordinates. Otherwise they come from the application's
				// current beacon floor and location accuracy.
				if(message_type == 15 && ack == 3){
					if (alertObj.getLatitude() != 0 && alertObj.getLongitude() != 0) {
						//经纬度不为0，用告警的楼层
						deviceParamJSON.put("floor", alertObj.getFloor());
					} else {
						//经纬度为0，用空字符串
						deviceParamJSON.put("floor", "");
					}
					deviceParamJSON.put("accuracy", alertObj.getAccuracy());
				} else {
					deviceParamJSON.put("floor", MyApplication.getInstance().getBeaconFloor());
					deviceParamJSON.put("accuracy", MyApplication.getInstance().getLocationAccuracyF());
				}
				deviceParamJSON.put("address", MyApplication.getInstance().getLocationText());
				
				//设备ip地址
		        JSONArray ip_addrs = new JSONArray();
		        ip_addrs.put(ip);
		        deviceParamJSON.put("local_ip", ip_addrs);
				
		        String deviceParamString = deviceParamJSON.toString();
		        Logger.log("sendAlert", "deviceInfoJson=" + deviceParamString);
				deviceParamsData = deviceParamString.getBytes();
				msgNum++;
				msgLen += 3;
				msgLen += deviceParamsData.length;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Worked size: text "hi", ack 1, settingTime 0, an empty device uuid and every other
		// optional item absent gives 17 + 5 + 4 + 8 + 5 + 4 = 43 bytes and 8 items.
		byte[] buff = new byte[msgLen];
		// 消息条数
		byte[] codeByte = ByteUtil.shortToByte((short) msgNum);
		System.arraycopy(codeByte, 0, buff, 0, 2);

		// seq = 1 group_id=1
		Logger.log("qinmoran", "notice_send_req seq=1");
		byte[] code = { 0x01 };
		byte[] valueLen = ByteUtil.shortToByte((short) 8);
		byte[] value = ByteUtil.longToByte(group_id);

		System.arraycopy(code, 0, buff, 2, 1);
		System.arraycopy(valueLen, 0, buff, 3, 2);
		System.arraycopy(value, 0, buff, 5, 8);

		Logger.log("qinmoran", "notice_send_req seq=2 ");
		// seq=2 message_type
		code = new byte[] { 0x02 };
		valueLen = ByteUtil.shortToByte((short) 1);
		value = new byte[] { message_type };

		System.arraycopy(code, 0, buff, 13, 1);
		System.arraycopy(valueLen, 0, buff, 14, 2);
		System.arraycopy(value, 0, buff, 16, 1);

		int start = 17;
		if ((allText != null && !"".equals(allText))) {
			// seq=3 text
			Logger.log("qinmoran", "notice_send_req seq=3");
			code = new byte[] { 0x03 };
			// Lengths are cast to short, so each value must stay below 32768 bytes to keep its
			// length field correct.
			valueLen = ByteUtil.shortToByte((short) allText.getBytes().length);

			System.arraycopy(code, 0, buff, start++, 1);

			System.arraycopy(valueLen, 0, buff, start, 2);
			start += 2;
			System.arraycopy(allText.getBytes(), 0, buff, start,
					allText.getBytes().length);
			start += allText.getBytes().length;
		}

		if (ack != 0) {
			// seq=5 ack
			Logger.log("qinmoran", "notice_send_req seq=5");
			code = new byte[] { 0x05 };
			valueLen = ByteUtil.shortToByte((short) 1);

			System.arraycopy(code, 0, buff, start++, 1);
			System.arraycopy(valueLen, 0, buff, start, 2);
			start += 2;
			System.arraycopy(new byte[] { ack }, 0, buff, start++, 1);
		}

		Logger.log("qinmoran", "notice_send_req seq=6" + "senderType="+lang);
		// seq=6 senderType
		code = new byte[] { 0x06 };
		valueLen = ByteUtil.shortToByte((short) 1);
		value = new byte[] { lang };

		System.arraycopy(code, 0, buff, start++, 1);
		System.arraycopy(valueLen, 0, buff, start, 2);
		start += 2;
		System.arraycopy(value, 0, buff, start++, 1);

		Logger.log("qinmoran", "notice_send_req seq=7");
		// seq=7 report_cnt
		code = new byte[] { 0x07 };
		valueLen = ByteUtil.shortToByte((short) 1);
		value = new byte[] { report_cnt };

		System.arraycopy(code, 0, buff, start++, 1);
		System.arraycopy(valueLen, 0, buff, start, 2);
		start += 2;
		System.arraycopy(value, 0, buff, start++, 1);

		Logger.log("qinmoran", "notice_send_req seq=8");
		// seq=8 send mode
		code = new byte[] { 0x08 };
		valueLen = ByteUtil.shortToByte((short) 2);
		value = ByteUtil.shortToByte(send_mode);

		System.arraycopy(code, 0, buff, start++, 1);
		System.arraycopy(valueLen, 0, buff, start, 2);
		start += 2;
		System.arraycopy(value, 0, buff, start, 2);
		start += 2;

		// seq=9 member_list
		if (member_list != null && member_list.size() != 0) {
			Logger.log("qinmoran", "notice_send_req seq=9");
			code = new byte[] { 0x09 };
			// The same short limit means at most 4095 members, since each id takes 8 bytes.
			valueLen = ByteUtil.shortToByte((short) (8 * member_list.size()));

			System.arraycopy(code, 0, buff, start++, 1);
			System.arraycopy(valueLen, 0, buff, start, 2);
			start += 2;

			for (UserInfo jalsaTecUserInfo : member_list) {
				code = ByteUtil.longToByte(jalsaTecUserInfo.getUserId());
				System.arraycopy(code, 0, buff, start, 8);
				start += 8;
			}
		}

		// request_id
		if (request_id != null && !"".equals(request_id)) {
			Logger.log("qinmoran", "notice_send_req seq=14");
			code = new byte[] { 0x0e };
			valueLen = ByteUtil.shortToByte((short) request_id.getBytes().length);

			System.arraycopy(code, 0, buff, start++, 1);
			System.arraycopy(valueLen, 0, buff, start, 2);
			start += 2;

			System.arraycopy(request_id.getBytes(), 0, buff, start,
					request_id.getBytes().length);
			start += request_id.getBytes().length;
		}
		if (timeT != 0) {
			Logger.log("qinmoran", "notice_send_req seq=16");
			code = new byte[] { 0x10 };
			valueLen = ByteUtil.shortToByte((short) 8);
			value = ByteUtil.longToByte(settingTime);

			System.arraycopy(code, 0, buff, start++, 1);
			System.arraycopy(valueLen, 0, buff, start, 2);
			start += 2;
			System.arraycopy(value, 0, buff, start, value.length);
			start += 8;

		}

		if (senderName != null) {
			Logger.log("qinmoran", "notice_send_req seq=21");
			code = new byte[] { 0x16 };
			valueLen = ByteUtil.shortToByte((short) 64);

			System.arraycopy(code, 0, buff, start++, 1);
			System.arraycopy(valueLen, 0, buff, start, 2);
			start += 2;
			// senderName must be at most 64 bytes. The copy writes its full length, but the slot
			// is fixed at 64 and was counted as 67. A shorter array leaves the rest of the slot
			// zero.
			System.arraycopy(senderName, 0, buff, start, senderName.length);
			start += 64;
		}


		// seq=23 sendId
		if (sendId != null) {
			Logger.log("qinmoran", "notice_send_req seq=21");
			code = new byte[] { 0x17 };
			valueLen = ByteUtil.shortToByte((short) 4);

			System.arraycopy(code, 0, buff, start++, 1);
			System.arraycopy(valueLen, 0, buff, start, 2);
			start += 2;
			// Exactly 4 bytes are taken, so sendId needs at least 4 bytes; any extra bytes are
			// ignored.
			System.arraycopy(sendId, 0, buff, start, 4);
			start += 4;
		}

		// 评论
		if (senderRemark != null && !senderRemark.equals("")){
			code = new byte[] { 0x18 };
			valueLen = ByteUtil.shortToByte((short) 64);
			// The remark is cut or zero-padded to exactly 64 bytes, matching the 67 counted above.
			byte[] senderRemarkBtye = new byte[64];
			if (senderRemark.getBytes().length <= 64) {
				System.arraycopy(senderRemark.getBytes(), 0, senderRemarkBtye, 0,
						senderRemark.getBytes().length);
			} else {
				System.arraycopy(senderRemark.getBytes(), 0, senderRemarkBtye, 0, 64);
			}
			System.arraycopy(code, 0, buff, start++, 1);
			System.arraycopy(valueLen, 0, buff, start, 2);
			start += 2;
			System.arraycopy(senderRemarkBtye, 0, buff, start, 64);
			start += 64;
		}

		// Items are written in a different order from the one they were counted in; only the
		// totals must agree. extraInfo is sent even when empty, as a bare 3-byte item.
		if (extraInfo != null) {
			code = new byte[] { 0x3a };
			valueLen = ByteUtil.shortToByte((short) extraInfo.getBytes().length);
			byte[] extraInfoBytes = extraInfo.getBytes();
			System.arraycopy(code, 0, buff, start, 1);
			System.arraycopy(valueLen, 0, buff, start + 1, 2);
			start += 3;
			System.arraycopy(extraInfoBytes, 0, buff, start,
					extraInfoBytes.length);
			start += extraInfoBytes.length;
		}
		if (device_uuid != null && !device_uuid.equals("")) {
			byte[] deviceUUIDBytes = device_uuid.getBytes();
			code = new byte[] { 0x3b };
			valueLen = ByteUtil.shortToByte((short) deviceUUIDBytes.length);
			System.arraycopy(code, 0, buff, start, 1);
			System.arraycopy(valueLen, 0, buff, start + 1, 2);
			start += 3;
			System.arraycopy(deviceUUIDBytes, 0, buff, start,
					deviceUUIDBytes.length);
			start += deviceUUIDBytes.length;
		}
		if (deviceName != null && !deviceName.equals("")) {
			byte[] deviceNameBytes = deviceName.getBytes();
			code = new byte[] { 0x3c };
			valueLen = ByteUtil.shortToByte((short) deviceNameBytes.length);
			System.arraycopy(code, 0, buff, start, 1);
			System.arraycopy(valueLen, 0, buff, start + 1, 2);
			start += 3;
			System.arraycopy(deviceNameBytes, 0, buff, start,
					deviceNameBytes.length);
			start += deviceNameBytes.length;
		}
		//这里传入告警来源参数
		code = new byte[] { 0x3d };
		valueLen = ByteUtil.shortToByte((short) 1);
		System.arraycopy(code, 0, buff, start, 1);
		System.arraycopy(valueLen, 0, buff, start + 1, 2);
		System.arraycopy(triggerSource, 0, buff, start + 3, 1);
		start += 4;
		// seq=62 location info, location_name json
		if (locationTypeStr != null && !locationTypeStr.equals("")) {
			Logger.log("qin", "locationJsonStr=" + locationTypeStr);
			byte[] locationTypeTobytes = locationTypeStr.getBytes();
			code = new byte[] { 0x3e };
			valueLen = ByteUtil.shortToByte((short) locationTypeTobytes.length);
			System.arraycopy(code, 0, buff, start, 1);
			System.arraycopy(valueLen, 0, buff, start + 1, 2);
			start += 3;
			System.arraycopy(locationTypeTobytes, 0, buff, start,
					locationTypeTobytes.length);
			start += locationTypeTobytes.length;
		}
		// alert receiervJson
		if (alertReceiverJson != null && !alertReceiverJson.equals("")) {
			Logger.log("qin", "alertReceiverJsonStr=" + alertReceiverJson);
			byte[] alertReceiverJsonTobytes = alertReceiverJson.getBytes();
			code = new byte[] { 0x3f };
			valueLen = ByteUtil.shortToByte((short) alertReceiverJsonTobytes.length);
			System.arraycopy(code, 0, buff, start, 1);
			System.arraycopy(valueLen, 0, buff, start + 1, 2);
			start += 3;
			System.arraycopy(alertReceiverJsonTobytes, 0, buff, start,
					alertReceiverJsonTobytes.length);
			start += alertReceiverJsonTobytes.length;

		}
		// location GPS address Json
		if (locationGPSAddressJson != null && !locationGPSAddressJson.equals("")) {
			Logger.log("qin","locationGPSAddressJson=" + locationGPSAddressJson);
			byte[] locationGPSAddressJsonTobytes = locationGPSAddressJson.getBytes();
			code = new byte[] { 0x42 };
			valueLen = ByteUtil.shortToByte((short) locationGPSAddressJsonTobytes.length);
			System.arraycopy(code, 0, buff, start, 1);
			System.arraycopy(valueLen, 0, buff, start + 1, 2);
			start += 3;
			System.arraycopy(locationGPSAddressJsonTobytes, 0, buff, start,
					locationGPSAddressJsonTobytes.length);
			start += locationGPSAddressJsonTobytes.length;
		}
		//设备参数
		if (deviceParamsData != null) {
			code = new byte[] { 0x43 };
			valueLen = ByteUtil.shortToByte((short) deviceParamsData.length);
			System.arraycopy(code, 0, buff, start, 1);
			System.arraycopy(valueLen, 0, buff, start + 1, 2);
			start += 3;
			System.arraycopy(deviceParamsData, 0, buff, start,
					deviceParamsData.length);
			start += deviceParamsData.length;
		}



		DebugLog.log(
				"SendNotice",
				"sendId="
						+ ByteUtil.bytesToInt(sendId, 0)
						+ "messageContent="
						+ allText + "messageType="
						+ message_type);
		Logger.log("hexiaobo", "notice_send_req_1 data.length=" + buff.length);
		int num = JniRequestSender.msgProxy.proxy_Request_send(
				(short) 3015, buff.length, buff);
		Logger.log("hexiaobo", "notice_send_req_2");
		if (num <= 0) {
			// A failed send (result 0 or below) still returns a fresh positive number. The shared
			// counter is bumped first, so the first failure returns 2.
			requestSeq++;
			num = requestSeq;
		}
		return num;
	}

	public static int getGroupAlertInfo(long alertId) {
		// When offline, nothing is sent and 0 is returned.
		if (Constants.isOffline) {
			return 0;
		}
		JSONObject jsonObject = new JSONObject();

		try {

			jsonObject.put("group_id", alertId);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		String jsonSendMsg = jsonObject.toString();
		byte[] requestBuf = jsonSendMsg.getBytes();
		return JniRequestSender.msgProxy.proxy_Request_send(
				(short) 5217,
				(short) requestBuf.length, requestBuf);

	}

	public static int setNoticeGroupAlertReadState(String groupId, long alertId,
			long readTime, boolean saveLocal) {

		// A null or unparsable groupId falls back to group id 0, for both the local record and the
		// request.
		long group_id = 0;
		try {
			group_id = Long.parseLong(groupId);
		} catch (Exception e) {
		}

		try {
			// The read time is stored locally as record type 2 when asked, or whenever offline. A
			// failed insert is ignored and does not stop the request.
			if (saveLocal || Constants.isOffline) {
				TimeRecord timeRecord = new TimeRecord();
				timeRecord.setDeadline(group_id);
				timeRecord.setUpdateTime(alertId);
				timeRecord.setStatus(2);
				timeRecord.setCreateTime(readTime);
				new MultiDeviceMsgDao().insert(timeRecord);
			}
		} catch (Exception e) {
		}

		// When offline, the read state is only stored locally and 0 is returned.
		if (Constants.isOffline) {
			return 0;
		}
		JSONObject jsonObject = new JSONObject();
		String jsonSendMsg = "";
		try {
			JSONObject alert = new JSONObject();
			alert.put("group_id", group_id);
			alert.put("alert_id", alertId);
			// readTime travels under "alert_state", giving for example
			// {"alerts":[{"group_id":12,"alert_id":34,"alert_state":5}]}. A JSON failure sends an
			// empty body.
			alert.put("alert_state", readTime);

			JSONArray alertArray = new JSONArray();
			alertArray.put(alert);
			jsonObject.put("alerts", alertArray);
			jsonSendMsg = jsonObject.toString();
		} catch (Exception e) {
		}

		byte[] requestBuf = jsonSendMsg.getBytes();
		Logger.log("qinmoran", "notice_group_alert_readed_state_set_req="
				+ jsonSendMsg);
		return JniRequestSender.msgProxy.proxy_Request_send(
				(short) 5055,
				(short) requestBuf.length, requestBuf);
	}

    /**
     * 组装通知发送请求（字段序号 + 2字节长度 + 内容），通过代理发送 (3015)。
     * @return 请求序号；代理返回值不大于 0 时使用本地递增序号
     */
    public static int sendNotice( long noticeId,byte noticeType,String noticeData,String messageId,byte senderId,
                                   byte senderType, byte sendTo, short sendToType, List<UserInfo> userInfoList,
                                   int enterpriseId, int employeeId,byte[] panicImageData,
                                   byte[] imageData, String alert_id, long activationTime,int panicId,
                                   byte[] sendDataD,byte[] sendDataE, byte[] sendDataF,
                                   byte[] groupNameData,byte[] userIdData, String bcGroupID, byte[] addressData,
                                   byte[] addressDataPP, byte alertState,String mediaType,String chatroomAttr,String commandExec){
        // Builds a field list in two passes: first count the fields and total bytes, then fill an
        // array of exactly that size. Each field is a 1-byte id, a 2-byte length from
        // ByteUtil.shortToByte, then the value. Fields 1, 2, 6, 7 and 8 are always present; the
        // others depend on their inputs. For example, noticeData "hi", messageId "m1", a 36-byte
        // device UUID and no other optional input give 8 fields and 17 + 5 + 5 + 13 + 39 = 79
        // bytes.
        int position = 0;

        // Normalizes senderType to 0 or 1; any non-zero input is sent as 1.
        if((byte) 0 != senderType){
            senderType = 1;
        }

        if (noticeData != null) {
            noticeData = noticeData.trim();
        }

        // The "encrypt_" marker is removed from the id. If nothing is left, the current time in
        // milliseconds is used so that field 4 is still sent. An id that is null or empty on entry
        // is left out.
        if (messageId != null && !messageId.equals("")) {
            messageId = messageId.replace("encrypt_", "");
            if (messageId.equals("")) {
                messageId = "" + System.currentTimeMillis();
            }
        }

        // 总字段数 2个字节 + 字段1 (11个字节) + 字段2 (4个字节)
        int dataLength = 17;
        int itemCount = 2;

        if (noticeData != null && !"".equals(noticeData)) {
            itemCount++;
            // Lengths count the encoded bytes from getBytes(), not characters, so a multi-byte
            // character adds more than one. The write pass calls getBytes() the same way, which
            // keeps both passes in step.
            dataLength = 3 + dataLength + noticeData.getBytes().length;
        }
        if (messageId != null && !"".equals(messageId)) {
            itemCount++;
            dataLength = 3 + dataLength + messageId.getBytes().length;
        }
        if(senderId != (byte) 0){
            itemCount++;
            dataLength = dataLength + 4;
        }

        // 字段6、7、8
        itemCount += 3;
        // Fields 6, 7 and 8 are mandatory: 1 + 1 + 2 value bytes plus three 3-byte headers, 13
        // bytes in all.
        dataLength = dataLength + 13;

        if(userInfoList != null && userInfoList.size()!=0){
            itemCount++;
            // Field 9 holds 8 bytes per user id; for example, 3 users take 3 + 24 = 27 bytes.
            dataLength = dataLength + 3 + (8 * userInfoList.size());
        }

        if(enterpriseId != 0){
            itemCount++;
            dataLength = dataLength + 7;
        }

        if(employeeId != 0){
            itemCount++;
            dataLength = dataLength + 7;
        }

        if(alert_id != null && !"".equals(alert_id)){
            itemCount++;
            dataLength = dataLength + 3;
            dataLength = dataLength + alert_id.getBytes().length;
        }

        if(panicImageData != null && panicImageData.length > 0){
            itemCount++;
            dataLength = dataLength + 3;
            dataLength = dataLength + panicImageData.length;
        }

        boolean activationTimeValid = false;
        // Any non-zero activationTime, including a negative one, sends field 16; only 0 means
        // absent.
        if (activationTime < 0) {
            activationTimeValid = true;
        } else if (activationTime == 0) {
            activationTimeValid = false;
        } else {
            activationTimeValid = true;
        }
        if(activationTimeValid){
            itemCount++;
            dataLength = dataLength + 11;
        }
        if(panicId != 0){
            itemCount++;
            dataLength = dataLength + 7;
        }

        // Only null omits field 58; an empty string still counts as a field, with a zero-length
        // value.
        if(mediaType != null){
            itemCount++;
            dataLength = 3 + dataLength + mediaType.getBytes().length;
        }

        if(groupNameData != null){
            itemCount++;
            dataLength = dataLength + 3 + 64;
            int length = 0;
            try {
                // A blank name is replaced by a zeroed 64-byte buffer holding the login user's
                // name, cut at 64 bytes. Any exception is ignored, and the name stays as it was at
                // that point.
                String senderName = new String(groupNameData).trim();
                if(senderName.equals("")){
                    // 为空时使用登录用户名，最多 64 个字节
                    groupNameData = new byte[64];
                    String groupname = Constants.loginUser.getName().trim();
                    if(groupname != null && !groupname.equals("")){
                        length = groupname.getBytes().length;
                        if (length <= 64) {
                            System.arraycopy(groupname.getBytes(), 0, groupNameData, 0,
                                    groupname.getBytes().length);
                        } else {
                            System.arraycopy(groupname.getBytes(), 0, groupNameData, 0, 64);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if(userIdData != null){
            itemCount++;
            dataLength = dataLength + 7;
        }

        if(sendDataD != null){
            itemCount++;
            dataLength = 3 + dataLength + sendDataD.length;
        }

        if(sendDataE != null){
            itemCount++;
            dataLength = 3 + dataLength + sendDataE.length;
        }

        if(sendDataF != null){
            itemCount++;
            dataLength = 3 + dataLength + sendDataF.length;
        }

        if(imageData != null && imageData.length > 0){
            itemCount++;
            dataLength = 3 + dataLength + imageData.length;
        }

        if(bcGroupID != null && !bcGroupID.equals("")){
            itemCount++;
            dataLength = dataLength + 3 + 64;
        }

        // Address fields 26 and 27 are sent only for notice type 0x14. Field 30 is sent for types
        // 0x13 and 0x14. The write pass repeats these exact checks.
        if(noticeType == 0x14){
            if(addressData != null){
                itemCount++;
                dataLength = 3 + dataLength + addressData.length;
            }
            if(addressDataPP != null){
                itemCount++;
                dataLength = 3 + dataLength + addressDataPP.length;
            }
        }

        if(noticeType == 0x14 || noticeType == 0x13){
            itemCount++;
            dataLength = dataLength + 4;
        }

        // The UUID is read once here and reused when writing field 59, so the size counted here
        // always matches the bytes written.
        String deviceUUID = UUIDUtils.getDeviceUUID(Constants.mContext);
        if(deviceUUID != null && !deviceUUID.equals("")){
            itemCount++;
            dataLength = dataLength + 3 + deviceUUID.getBytes().length;
        }

        if(chatroomAttr != null && !chatroomAttr.equals("")){
            itemCount++;
            dataLength = dataLength + 3 + chatroomAttr.getBytes().length;
        }

        if(commandExec != null && !commandExec.equals("")){
            itemCount++;
            dataLength = dataLength + 3 + commandExec.getBytes().length;
        }

        // The buffer is sized exactly from the first pass. Every field written below must use the
        // same condition and add the same byte count as in that pass. A mismatch either throws
        // ArrayIndexOutOfBoundsException or leaves trailing zero bytes that are sent as part of
        // the body.
        byte[] data = new byte[dataLength];
        byte[] numberOfMfields = ByteUtil.shortToByte((short) itemCount);// 总字段数 2个字节
        System.arraycopy(numberOfMfields, 0, data, 0, 2);
        position += 2;

        Logger.log("liuming", "notice_send_req seq=1");
        byte[] hseq1 = {1};
        byte[] vlen1 = ByteUtil.shortToByte((short) 8);// 字段的长度 2个字节
        byte[] noticeIdByte = ByteUtil.longToByte(noticeId);
        System.arraycopy(hseq1, 0, data, position, 1);// 字段的序列号,1个字节
        System.arraycopy(vlen1, 0, data, position + 1, 2);// 字段的长度 2个字节
        System.arraycopy(noticeIdByte, 0, data, position + 3, 8);// 内容 8个字节
        position += 11;



        Logger.log("liuming", "notice_send_req seq=2 ");

        byte[] hseq2 = {2};
        byte[] vlen2 = ByteUtil.shortToByte((short) 1);// 字段的长度 2个字节
        byte[] noticeTypeByte = {noticeType};
        System.arraycopy(hseq2, 0, data, position, 1);// 字段的序列号,1个字节
        System.arraycopy(vlen2, 0, data, position + 1, 2);// 字段的长度 2个字节
        System.arraycopy(noticeTypeByte, 0, data, position + 3, 1);// 内容 1个字节
        position += 4;


        if (noticeData != null && !"".equals(noticeData)) {
            Logger.log("liuming", "notice_send_req seq=3");

            byte[] hseq8 = {3};
            byte[] vlen8 = ByteUtil.shortToByte((short) noticeData.getBytes().length);// 字段的长度 2个字节
            System.arraycopy(hseq8, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen8, 0, data, position + 1, 2);// 字段的长度 2个字节

            System.arraycopy(noticeData.getBytes(), 0, data, position + 3,
                    noticeData.getBytes().length);// noticeData 若干字节
            position += 3 + noticeData.getBytes().length;
        }
        if (messageId != null && !"".equals(messageId)) {
            Logger.log("liuming", "notice_send_req seq=4");

            byte[] hseq4 = {4};
            byte[] vlen4 = ByteUtil
                    .shortToByte((short) messageId.getBytes().length);// 字段的长度 2个字节
            System.arraycopy(hseq4, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen4, 0, data, position + 1, 2);// 字段的长度 2个字节

            System.arraycopy(messageId.getBytes(), 0, data, position + 3,
                    messageId.getBytes().length);// messageId 若干字节
            position += 3 + messageId.getBytes().length;
        }

        if (senderId != (byte) 0){
            Logger.log("liuming", "notice_send_req seq=5");

            byte[] hseq3 = {5};
            byte[] vlen3 = ByteUtil.shortToByte((short) 1);// 字段的长度 2个字节
            System.arraycopy(hseq3, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen3, 0, data, position + 1, 2);// 字段的长度 2个字节
            byte[] datasenderId = {senderId};
            System.arraycopy(datasenderId, 0, data, position + 3, 1);
            position += 4;


        }

        Logger.log("liuming", "notice_send_req seq=6" + "senderType=" + senderType);

        byte[] hseq6 = {6};
        byte[] vlen6 = ByteUtil.shortToByte((short) 1);// 字段的长度 2个字节
        System.arraycopy(hseq6, 0, data, position, 1);// 字段的序列号,1个字节
        System.arraycopy(vlen6, 0, data, position + 1, 2);// 字段的长度 2个字节
        byte[] datasenderType = {senderType};
        System.arraycopy(datasenderType, 0, data, position + 3, 1);
        position += 4;

        Logger.log("liuming", "notice_send_req seq=7");

        byte[] hseq7 = {7};
        byte[] vlen7 = ByteUtil.shortToByte((short) 1);// 字段的长度 2个字节
        System.arraycopy(hseq7, 0, data, position, 1);// 字段的序列号,1个字节
        System.arraycopy(vlen7, 0, data, position + 1, 2);// 字段的长度 2个字节
        byte[] datasendTo = {sendTo};
        System.arraycopy(datasendTo, 0, data, position + 3, 1);
        position += 4;

        Logger.log("liuming", "notice_send_req seq=8");

        byte[] hseq8 = {8};
        byte[] vlen8 = ByteUtil.shortToByte((short) 2);// 字段的长度 2个字节
        System.arraycopy(hseq8, 0, data, position, 1);// 字段的序列号,1个字节
        System.arraycopy(vlen8, 0, data, position + 1, 2);// 字段的长度 2个字节
        byte[] datasendTotype = ByteUtil.shortToByte(sendToType);
        System.arraycopy(datasendTotype, 0, data, position + 3, 2);
        position += 5;



        if(userInfoList != null && userInfoList.size()!=0){
            Logger.log("liuming", "notice_send_req seq=9");

            byte[] hseq9 = {9};
            // The length header is a short, so at most 4095 users (4095 × 8 = 32760 bytes) keep
            // this value unchanged. Every variable field below likewise needs its value length to
            // fit in a short.
            byte[] vlen9 = ByteUtil.shortToByte((short) (userInfoList.size() * 8));// 字段的长度 2个字节
            System.arraycopy(hseq9, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen9, 0, data, position + 1, 2);// 字段的长度 2个字节
            position += 3;
            for (UserInfo info:userInfoList) {
                System.arraycopy(ByteUtil.longToByte(info.getUserId()), 0, data, position, 8);
                position += 8;
            }
        }
        if(enterpriseId != 0){
            Logger.log("liuming", "notice_send_req seq=10");

            byte[] hseq10 = {10};
            byte[] vlen10 = ByteUtil.shortToByte((short) 4);// 字段的长度 2个字节
            byte[] dataenterpriseId = ByteUtil.int2byte(enterpriseId);// 内容 4个字节
            System.arraycopy(hseq10, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen10, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(dataenterpriseId, 0, data, position + 3, 4);
            position += 7;
        }

        if(employeeId != 0){
            Logger.log("liuming", "notice_send_req seq=11");

            byte[] hseq11 = {11};
            byte[] vlen11 = ByteUtil.shortToByte((short) 4);// 字段的长度 2个字节
            byte[] dataemployeeId = ByteUtil.int2byte(employeeId);// 内容 4个字节
            System.arraycopy(hseq11, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen11, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(dataemployeeId, 0, data, position + 3, 4);
            position += 7;
        }
        if(panicImageData != null && panicImageData.length > 0){
            Logger.log("liuming", "notice_send_req seq=12");

            byte[] hseq12 = {12};
            byte[] vlen12 = ByteUtil.shortToByte((short) panicImageData.length);
            System.arraycopy(hseq12, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen12, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(panicImageData, 0, data, position + 3, panicImageData.length);
            position += 3 + panicImageData.length;
        }
        if(imageData != null && imageData.length > 0){
            Logger.log("liuming", "notice_send_req seq=13");

            byte[] hseq13 = {13};
            byte[] vlen13 = ByteUtil.shortToByte((short) imageData.length);
            System.arraycopy(hseq13, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen13, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(imageData, 0, data, position + 3, imageData.length);
            position += 3 + imageData.length;
        }
        if(alert_id != null && !"".equals(alert_id)){
            Logger.log("liuming", "notice_send_req seq=14");

            byte[] hseq14 = {14};
            byte[] vlen14 = ByteUtil.shortToByte((short) alert_id.getBytes().length);// 字段的长度 2个字节
            System.arraycopy(hseq14, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen14, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(alert_id.getBytes(), 0, data, position + 3,
                    alert_id.getBytes().length);
            position += 3 + alert_id.getBytes().length;
        }
        if(activationTimeValid){
            Logger.log("liuming", "notice_send_req seq=16");

            byte[] hseq11 = {16};
            byte[] vlen11 = ByteUtil.shortToByte((short) 8);
            byte[] tmp = ByteUtil.longToByte(activationTime);
            System.arraycopy(hseq11, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen11, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(tmp, 0, data, position + 3, tmp.length);
            position += 11;
        }
        if(panicId != 0){
            Logger.log("liuming", "notice_send_req seq=18");
            byte[] hseq13 = {18};
            byte[] vlen13 = ByteUtil.shortToByte((short) 4);// 字段的长度 2个字节
            System.arraycopy(hseq13, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen13, 0, data, position + 1, 2);// 字段的长度 2个字节
            Logger.log("chenhao","notice_send before panicObjectId:"+panicId);
            byte[] tmip = ByteUtil.int2byte(panicId);
            Logger.log("chenhao","notice_send panicObjectId:"+ByteUtil.bytesToInt(tmip,0));
            System.arraycopy(tmip, 0, data, position + 3, tmip.length);
            position += 7;
        }

        if(sendDataD != null){
            Logger.log("liuming", "notice_send_req seq=19");

            // From here the ids are written in hex: 0x13 through 0x18 are 19 through 24, following
            // field 18.
            byte[] hseq14 = {0x13};
            byte[] vlen14 = ByteUtil.shortToByte((short) sendDataD.length);// 字段的长度 2个字节
            System.arraycopy(hseq14, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen14, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(sendDataD, 0, data, position + 3,
                    sendDataD.length);
            position += 3 + sendDataD.length;
        }
        if(sendDataE != null){

            Logger.log("liuming", "notice_send_req seq=20");
            byte[] hseq20 = {0x14};
            byte[] vlen20 = ByteUtil.shortToByte((short) sendDataE.length);// 字段的长度 2个字节
            System.arraycopy(hseq20, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen20, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(sendDataE, 0, data, position + 3,
                    sendDataE.length);
            position += 3 + sendDataE.length;
        }

        if(sendDataF != null){

            Logger.log("liuming", "notice_send_req seq=21");
            byte[] hseq21 = {0x15};
            byte[] vlen21 = ByteUtil.shortToByte((short) sendDataF.length);// 字段的长度 2个字节
            System.arraycopy(hseq21, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen21, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(sendDataF, 0, data, position + 3,
                    sendDataF.length);
            position += 3 + sendDataF.length;
        }

        if(groupNameData != null ){

            Logger.log("liuming", "notice_send_req seq=21");
            byte[] hseq21 = {0x16};
            byte[] vlen21 = ByteUtil.shortToByte((short) 64);// 字段的长度 2个字节
            System.arraycopy(hseq21, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen21, 0, data, position + 1, 2);// 字段的长度 2个字节
            // The header always declares 64 and the cursor moves by 67, but the copy uses
            // groupNameData.length. A caller-supplied array is therefore expected to be exactly 64
            // bytes.
            System.arraycopy(groupNameData, 0, data, position + 3,
                    groupNameData.length);
            position += 3 + 64;
        }

        if(userIdData != null ){

            Logger.log("liuming", "notice_send_req seq=21");
            byte[] hseq21 = {0x17};
            byte[] vlen21 = ByteUtil.shortToByte((short) 4);// 字段的长度 2个字节
            System.arraycopy(hseq21, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen21, 0, data, position + 1, 2);// 字段的长度 2个字节
            // Exactly the first 4 bytes of userIdData are sent, so it must hold at least 4.
            System.arraycopy(userIdData, 0, data, position + 3,
                    4);
            position += 3 + 4;
        }
        // bcGroupID is zero-padded to 64 bytes and sent as field 0x18.
        if(bcGroupID != null && !bcGroupID.equals("")){
            byte[] sequenceNumberBytes = {(byte) 0x18};
            byte[] valueLengthBytes = ByteUtil.shortToByte((short) 64);//字段的长度 2个字节
            // 固定 64 个字节，超出部分截断
            byte[] data2 = new byte[64];
            if (bcGroupID.getBytes().length <= 64) {
                System.arraycopy(bcGroupID.getBytes(), 0, data2, 0, bcGroupID.getBytes().length);
            } else {
                System.arraycopy(bcGroupID.getBytes(), 0, data2, 0, 64);
            }
            System.arraycopy(sequenceNumberBytes, 0, data, position, 1);
            System.arraycopy(valueLengthBytes, 0, data, position + 1, 2);
            System.arraycopy(data2, 0, data, position + 3,
                    64);
            position += 3 + 64;
        }

        if(noticeType == 0x14){
            if(addressData != null){
                byte[] hseq26 = {26};
                byte[] vlen26 = ByteUtil.shortToByte((short) addressData.length);// 字段的长度 2个字节
                System.arraycopy(hseq26, 0, data, position, 1);// 字段的序列号,1个字节
                System.arraycopy(vlen26, 0, data, position + 1, 2);// 字段的长度 2个字节
                System.arraycopy(addressData, 0, data, position + 3,
                        addressData.length);
                position += 3 + addressData.length;
            }

            if(addressDataPP != null){
                byte[] hseq27 = {27};
                byte[] vlen27 = ByteUtil.shortToByte((short) addressDataPP.length);// 字段的长度 2个字节
                System.arraycopy(hseq27, 0, data, position, 1);// 字段的序列号,1个字节
                System.arraycopy(vlen27, 0, data, position + 1, 2);// 字段的长度 2个字节
                System.arraycopy(addressDataPP, 0, data, position + 3,
                        addressDataPP.length);
                position += 3 + addressDataPP.length;
            }
        }

        // Field 30 carries alertState. For other notice types alertState is not sent, so its value
        // does not matter.
        if(noticeType == 0x14 || noticeType == 0x13){
            byte[] hseq23 = {30};
            byte[] vlen23 = ByteUtil.shortToByte((short) 1);// 字段的长度 2个字节
            byte[] tmp = {alertState};
            System.arraycopy(hseq23, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen23, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(tmp, 0, data, position + 3,
                    1);
            position += 4;
        }

        if(mediaType != null){
            byte[] hseq17 = {58};
            byte[] vlen17 = ByteUtil
                    .shortToByte((short) mediaType.getBytes().length);// 字段的长度 2个字节
            byte[] tmp = mediaType.getBytes();
            System.arraycopy(hseq17, 0, data, position, 1);// 字段的序列号,1个字节
            System.arraycopy(vlen17, 0, data, position + 1, 2);// 字段的长度 2个字节
            System.arraycopy(tmp, 0, data, position + 3,
                    tmp.length);
            position += 3 + tmp.length;
        }

        if(deviceUUID != null && !deviceUUID.equals("")){
            byte[] dataDeviceUUID = deviceUUID.getBytes();
            byte[] sequenceNumberBytes = {(byte)59}; // deviceUUID
            byte[] valueLengthBytes = ByteUtil.shortToByte((short) dataDeviceUUID.length);//字段的长度 2个字节
            System.arraycopy(sequenceNumberBytes, 0, data, position, 1);
            System.arraycopy(valueLengthBytes, 0, data, position + 1, 2);
            System.arraycopy(dataDeviceUUID, 0, data, position + 3,
                    dataDeviceUUID.length);
            position += 3 + dataDeviceUUID.length;

        }
        if(chatroomAttr != null && !chatroomAttr.equals("")){
            byte[] dataChatroomAttr = chatroomAttr.getBytes();
            byte[] sequenceNumberBytes = {(byte)60}; //chatroom.
            byte[] valueLengthBytes = ByteUtil.shortToByte((short) dataChatroomAttr.length);//字段的长度 2个字节
            System.arraycopy(sequenceNumberBytes, 0, data, position, 1);
            System.arraycopy(valueLengthBytes, 0, data, position + 1, 2);
            System.arraycopy(dataChatroomAttr, 0, data, position + 3,
                    dataChatroomAttr.length);
            position += 3 + dataChatroomAttr.length;

        }
        // Field 81 is written last, so the cursor is not advanced after it.
        if(commandExec != null && !commandExec.equals("")){
            byte[] dataCommandExec = commandExec.getBytes();
            byte[] sequenceNumberBytes = {(byte)81};
            byte[] valueLengthBytes = ByteUtil.shortToByte((short) dataCommandExec.length);//字段的长度 2个字节
            System.arraycopy(sequenceNumberBytes, 0, data, position, 1);
            System.arraycopy(valueLengthBytes, 0, data, position + 1, 2);
            System.arraycopy(dataCommandExec, 0, data, position + 3,
                    dataCommandExec.length);
        }

        DebugLog.log("SendNotice", "sendId=" + ByteUtil.bytesToInt(userIdData,0) + "messageContent="
                +noticeData+"messageType="+noticeType);

        Logger.log("chenhao", "notice_send_req_1 data.length=" + data.length);
        int seq2 = JniRequestSender.msgProxy.proxy_Request_send((short) 3015, data.length, data);
        Logger.log("chenhao", "notice_send_req_2");

        // A proxy result of 0 or less is replaced by a pre-incremented local counter. The first
        // fallback therefore returns 2, and later ones keep rising.
        if (seq2 <= 0) {
            seq2 = ++requestSeq;
        }

        return seq2;
    }

    /*
     * 请求 通知群组列表 信息
     */
    public static int sendGroupListRequest(long tipid){
        // When offline, nothing is sent and 0 is returned, and nothing is added to pendingEntries.
        if(Constants.isOffline){
            return 0;
        }

        byte[] data = null;

        byte[] numberOfMfieldst = ByteUtil.shortToByte((short) 2);// 总字段数 2个字节
        byte[] hseqt1 = {1};// 字段编号 1个字节
        byte[] vlent1 = ByteUtil.shortToByte((short) 1);// 字段长度 2个字节
        byte[] valuet1 = {2};// 内容 1个字节

        byte[] hseqt2 = {2};// 字段编号 1个字节

        byte[] vlent2 = ByteUtil.shortToByte((short) 8);// 字段长度 2个字节
        byte[] tipidbyte = ByteUtil.longToByte(tipid);// tipid 8个字节

        // Fixed 17-byte layout: a 2-byte field count, then field 1 (id, length 1, value 2) at
        // offsets 2–5, then field 2 carrying the 8-byte tipid at offsets 6–16.
        data = new byte[17];

        System.arraycopy(numberOfMfieldst, 0, data, 0, 2);
        System.arraycopy(hseqt1, 0, data, 2, 1);// 字段的序列号
        System.arraycopy(vlent1, 0, data, 3, 2);// 字段的长度 2个字节
        System.arraycopy(valuet1, 0, data, 5, 1);

        System.arraycopy(hseqt2, 0, data, 6, 1);// 字段的序列号

        System.arraycopy(vlent2, 0, data, 7, 2);// 字段的长度 2个字节
        System.arraycopy(tipidbyte, 0, data, 9, 8);

        Logger.log("chenhao", "notice_group_list_req_1 tipid="+tipid);
        int seq2 = JniRequestSender.msgProxy.proxy_Request_send((short) 3025, (short) data.length, data);
        Logger.log("chenhao", "notice_group_list_req_2");
        // The sequence is stored as its decimal string, whatever the proxy returned, so lookups in
        // pendingEntries must use the same string form.
        pendingEntries.add(seq2 + "");

        return seq2;

    }

    /**
     * For each group in fast_alert_group_list, this may record a TimeRecord of type 2, then sends
     * one 5055 request whose "alerts" array holds only that group. The alert_id parameter is sent
     * as alert_state. Malformed JSON or a missing key ends the loop silently.
     */
    public static void markGroupAlertsRead(final String alert_list, final long alert_id, boolean backupInfo){

        try {
            JSONObject alertsObject = new JSONObject(alert_list);
            JSONArray groups = alertsObject.getJSONArray("fast_alert_group_list");
            for (int i1 = 0; i1 < groups.length(); i1++) {
                JSONObject jobj1 = groups.getJSONObject(i1);
                long res = jobj1.getLong("alert_id");
                long groud_id = jobj1.getLong("group_id");

                String sendState = "";
                try {
                    // The local record is written when backupInfo is set or when offline. A failed
                    // insert is ignored, and the send below still happens.
                    if (backupInfo || Constants.isOffline) {
                        TimeRecord timeRecord = new TimeRecord();
                        timeRecord.setDeadline(groud_id);
                        timeRecord.setUpdateTime(res);
                        timeRecord.setStatus(2);
                        timeRecord.setCreateTime(alert_id);
                        MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
                        multiDeviceMsgDao.insert(timeRecord);
                    }
                } catch (Exception e) {
                }

                // When offline, this returns from the whole method, not just this iteration,
                // before any request is sent.
                if(Constants.isOffline)
                    return;


                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("group_id", groud_id);
                    jsonObj.put("alert_id", res);
                    jsonObj.put("alert_state", alert_id);
                    JSONArray jsonArr = new JSONArray();
                    jsonArr.put(jsonObj);
                    JSONObject sendobj = new JSONObject();
                    sendobj.put("alerts", jsonArr);
                    sendState = sendobj.toString();
                } catch (Exception e) {
                }

                // If building the JSON failed, sendState is still "" and a zero-length 5055
                // request is sent anyway.
                byte[] sData1 = sendState.getBytes();
                Logger.log("liuming", "notice_group_alert_readed_state_set_req=" + sendState);
                JniRequestSender.msgProxy.proxy_Request_send((short) 5055, (short)sData1.length, sData1);

            }
        } catch (Exception e) {
        }
    }

	/**
	 * Builds and sends binary requests through the SIP proxy. Each request body is a sequence of TLV
	 * fields: a 1-byte tag, a 2-byte length and then the value bytes.
	 */

    // Builds the TLV-encoded notice request (tag, 2-byte length, value) and sends it through the SIP proxy
    public static int sendNoticeRequest(long groupId, byte msgType, String content, String scheduleTime, byte notice_provider_type, byte notice_sender_type,
            byte check_in_flag, short block_type, List<UserInfo> gmList, int areaId, int buildId, byte[] ai, byte[] addressInfo, String groupName,
                                        long objectId, int panicObjectId, byte[] livebroadcastAddr, byte[] join_type, byte[] noticeFeature,
                                        byte[] senderNameBytes, byte[] senderIdBytes, String emergency_note, byte[] package_description, byte[] noticeObJ, String noticeSourceId, List<SchoolContact> buildingList,String assessId) {

        if (notice_sender_type != 0) {
            notice_sender_type = 1;
        }

        // The first pass only measures the body, and the second pass fills a buffer of exactly
        // that size. Every optional field must use the same condition in both passes. If the write
        // pass emits more than was counted, arraycopy throws ArrayIndexOutOfBoundsException. If it
        // emits less, the buffer ends in zero bytes that are still sent. The two passes list
        // fields in different orders, so only the totals need to match.
        int data_len = 2;
        // The starting 17 bytes are the 2-byte field count, tag 1 (3 + 8 = 11) and tag 2 (3 + 1 =
        // 4). data_len starts at 2 to count those two fields.
        int dataLen = (short) 17;
        if (content != null) {
            if (!"".equals(content)) {
                dataLen += 3 + content.getBytes().length;
                data_len++;
            }
        }
        if (scheduleTime != null) {
            if (!"".equals(scheduleTime)) {
                dataLen += 3 + scheduleTime.getBytes().length;
                data_len++;
            }
        }
        if (notice_provider_type != 0) {
            data_len++;
            dataLen += 4;
        }
        // sender type, check-in flag and block type are always present
        data_len += 3;
        // These three fields are always present: tag 6 is 3 + 1, tag 7 is 3 + 1 and tag 8 is 3 +
        // 2, which totals 13 bytes.
        dataLen += 3 + 10;
        if (gmList != null && gmList.size() != 0) {
            data_len++;
            // Each member takes an 8-byte user id. For example, 3 members add 3 + 24 = 27 bytes.
            // The length is written as a short, so the list must stay under 4096 members (4096 * 8
            // = 32768).
            dataLen += 3 + gmList.size() * 8;
        }
        if (areaId != 0) {
            data_len++;
            dataLen += 3 + 4;
        }
        if (buildId != 0) {
            data_len++;
            dataLen += 3 + 4;
        }
        if (groupName != null && !"".equals(groupName)) {
            data_len++;
            dataLen += 3;
            dataLen += groupName.getBytes().length;
        }

        if(assessId!=null&&!assessId.equals("")){
            data_len++;
            dataLen+=3;
            dataLen+=assessId.getBytes().length;
        }

        if (ai != null && ai.length > 0) {
            data_len++;
            dataLen += 3;
            dataLen += ai.length;
        }
        if (objectId != 0) {
            data_len++;
            dataLen += 3;
            dataLen += 8;
        }
        if (panicObjectId != 0) {
            data_len++;
            dataLen += 3;
            dataLen += 4;
        }
        if (senderNameBytes != null) {
            data_len++;
            dataLen += 3;
            // The sender name is always a fixed 64-byte value, whatever its content. The write
            // pass copies senderNameBytes.length bytes but advances 64, so the array must be
            // exactly 64 bytes long.
            dataLen += 64;
            try {
                String senderName = new String(senderNameBytes);
                // A blank name is filled in place with the logged-in user's name, cut to at most
                // 64 bytes. This changes the caller's array. Any exception here is swallowed, and
                // the array is then sent as it was passed in.
                if (senderName.trim().equals("")) {
                    String name = Constants.loginUser.getName().trim();
                    if (name != null && !name.equals("")) {
                        if (name.getBytes().length <= 64) {
                            System.arraycopy(name.getBytes(), 0, senderNameBytes, 0,
                                    name.getBytes().length);
                        } else {
                            System.arraycopy(name.getBytes(), 0, senderNameBytes, 0, 64);
                        }
                    }
                }
            }catch (Exception e){}

        }
        if (senderIdBytes != null) {
            data_len++;
            dataLen += 3;
            dataLen += 4;
        }
        if (livebroadcastAddr != null) {
            data_len++;
            dataLen += 3;
            dataLen += livebroadcastAddr.length;
        }
        if (join_type != null) {
            data_len++;
            dataLen += 3;
            dataLen += join_type.length;
        }
        if (noticeFeature != null) {
            data_len++;
            dataLen += 3;
            dataLen += noticeFeature.length;
        }
        if (addressInfo != null && addressInfo.length > 0) {
            data_len++;
            dataLen += 3;
            dataLen += addressInfo.length;
        }
        if (emergency_note != null && !emergency_note.equals("")) {
            data_len++;
            // The emergency note is 3 header bytes plus a value padded or cut to 64 bytes. Cutting
            // happens on a byte boundary, so a multi-byte character at the end can be split.
            dataLen += 67;
        }
        // Tags 26 and 27 are only counted for message type 20. The write pass applies the same
        // gate.
        if (msgType == 20) {
            if (package_description != null) {
                data_len++;
                dataLen += 3;
                dataLen += package_description.length;
            }
            if (noticeObJ != null) {
                data_len++;
                dataLen += 3;
                dataLen += noticeObJ.length;
            }
        }

        String noticeSource="";
        if(noticeSourceId!=null){
            noticeSource=noticeSourceId;
            // Only the size is counted here. Whether this goes out as tag 56 or tag 57 depends on
            // the provider type and is decided in the write pass.
            if (!noticeSource.equals("")){
                dataLen+=3;
                dataLen+=noticeSource.getBytes().length;
                data_len++;
            }
        }

        String buildingInfo="";
        String uuid="";

        // The device UUID is read on every call and sent as tag 59 when it is non-empty.
        uuid=UUIDUtils.getDeviceUUID(Constants.mContext);
        if (uuid!=null&&!uuid.equals("")){
            dataLen+=3;
            dataLen+=uuid.getBytes().length;
            data_len++;
        }
        JSONArray jsonArray=new JSONArray();
        if (buildingList!=null){
            try {
                buildingInfo="";
                // An empty list produces no tag 64 at all. If a JSONException occurs, buildingInfo
                // stays empty and nothing is counted, which matches the write pass skipping it.
                if (buildingList.size()!=0){
                    for (int i = 0; i <buildingList.size() ; i++) {
                        SchoolContact building=buildingList.get(i);
                        JSONObject jsonObject=new JSONObject();
                        jsonObject.put("building_name",building.getBuildingName());
                        jsonObject.put("building_id",building.getBuildingId());
                        jsonArray.put(jsonObject);
                    }

                    JSONObject json= new JSONObject();
                    json.put("buildings",jsonArray);
                    buildingInfo=json.toString();
                    dataLen+=3;
                    // The size is measured on the same serialized string that is written later.
                    // Re-serializing the JSON could change its length.
                    dataLen+=buildingInfo.getBytes().length;
                    data_len++;


                }
            }catch (JSONException e){
                Logger.log("samfield","reunifidata exception"+e);
            }
        }

        int data_index = 0;
        byte[] data = new byte[dataLen];

        // The body starts with the number of TLV fields, not a byte length.
        byte[] s1_data = ByteUtil.shortToByte((short) data_len);
        System.arraycopy(s1_data, 0, data, data_index, 2);
        data_index += 2;
        Logger.log("kevinstone","notice_send_req seq="+1);
        byte S_session_id_tag = 1;
        // Tag 1 carries the group id as an 8-byte value.
        byte[] s2_data = ByteUtil.shortToByte((short) 8);
        System.arraycopy(new byte[]{S_session_id_tag}, 0, data, data_index, 1);
        data_index += 1;
        System.arraycopy(s2_data, 0, data, data_index, 2);
        data_index += 2;
        System.arraycopy(ByteUtil.longToByte(groupId), 0, data, data_index, 8);
        data_index += 8;
        Logger.log("kevinstone","notice_send_req seq=2 ");
        byte params_seq_tag = 2;
        // Tag 2 holds the single message type byte.
        byte[] params_seq_data = ByteUtil.shortToByte((short) 1);
        System.arraycopy(new byte[]{params_seq_tag}, 0, data, data_index, 1);
        data_index += 1;
        System.arraycopy(params_seq_data, 0, data, data_index, 2);
        data_index += 2;
        System.arraycopy(new byte[]{msgType}, 0, data, data_index, 1);
        data_index += 1;
        // String lengths come from getBytes() with the default charset in both passes. This keeps
        // the counted sizes equal to the bytes actually written.
        if (content != null) {
            if (!"".equals(content)) {
                Logger.log("kevinstone","notice_send_req seq=3");
                byte notice_content_tag = 3;
                byte[] notice_content_data = ByteUtil.shortToByte((short) content.getBytes().length);
                System.arraycopy(new byte[]{notice_content_tag}, 0, data, data_index, 1);
                data_index += 1;
                System.arraycopy(notice_content_data, 0, data, data_index, 2);
                data_index += 2;
                System.arraycopy(content.getBytes(), 0, data, data_index, content.getBytes().length);
                data_index += content.getBytes().length;
            }
        }
        if (scheduleTime != null) {
            if (!"".equals(scheduleTime)) {
                Logger.log("kevinstone","notice_send_req seq=4");
                byte schedule_time_tag = 4;
                byte[] schedule_time_len_data = ByteUtil.shortToByte((short) scheduleTime.getBytes().length);
                System.arraycopy(new byte[]{schedule_time_tag}, 0, data, data_index, 1);
                data_index += 1;
                System.arraycopy(schedule_time_len_data, 0, data, data_index, 2);
                data_index += 2;
                System.arraycopy(scheduleTime.getBytes(), 0, data, data_index,
                        scheduleTime.getBytes().length);
                data_index += scheduleTime.getBytes().length;
            }
        }
        if (notice_provider_type != 0) {
            Logger.log("kevinstone","notice_send_req seq=5");
            byte notice_provider_type_tag = 5;
            byte[] notice_provider_type_data = ByteUtil.shortToByte((short) 1);
            System.arraycopy(new byte[]{notice_provider_type_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(notice_provider_type_data, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(new byte[]{notice_provider_type}, 0, data, data_index, 1);
            data_index += 1;
        }
        // notice_sender_type has already been reduced to 0 or 1 above.
        Logger.log("kevinstone","notice_send_req seq="+6+"senderType="+notice_sender_type);
        byte notice_sender_type_tag = 6;
        byte[] notice_sender_type_data = ByteUtil.shortToByte((short) 1);
        System.arraycopy(new byte[]{notice_sender_type_tag}, 0, data, data_index, 1);
        data_index += 1;
        System.arraycopy(notice_sender_type_data, 0, data, data_index, 2);
        data_index += 2;
        System.arraycopy(new byte[]{notice_sender_type}, 0, data, data_index, 1);
        data_index += 1;
        Logger.log("kevinstone","notice_send_req seq="+7);
        byte CHECK_IN_FLAG_TAG = 7;
        byte[] CHECK_IN_FLAG_data = ByteUtil.shortToByte((short) 1);
        System.arraycopy(new byte[]{CHECK_IN_FLAG_TAG}, 0, data, data_index, 1);
        data_index += 1;
        System.arraycopy(CHECK_IN_FLAG_data, 0, data, data_index, 2);
        data_index += 2;
        System.arraycopy(new byte[]{check_in_flag}, 0, data, data_index, 1);
        data_index += 1;
        Logger.log("kevinstone","notice_send_req seq="+8);
        byte NET_TYPE_tag = 8;
        byte[] NET_TYPE_data = ByteUtil.shortToByte((short) 2);
        System.arraycopy(new byte[]{NET_TYPE_tag}, 0, data, data_index, 1);
        data_index += 1;
        System.arraycopy(NET_TYPE_data, 0, data, data_index, 2);
        data_index += 2;
        // block_type is written as two bytes. This matches the 2-byte length declared for tag 8.
        System.arraycopy(ByteUtil.shortToByte(block_type), 0, data, data_index, 2);
        data_index += 2;
        if (gmList != null && gmList.size() != 0) {
            Logger.log("kevinstone","notice_send_req seq="+9);
            byte TOKEN_tag = 9;
            byte[] TOKEN_data = ByteUtil.shortToByte((short) (gmList.size() * 8));
            System.arraycopy(new byte[]{TOKEN_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(TOKEN_data, 0, data, data_index, 2);
            data_index += 2;
            // User ids are written in list order.
            for (UserInfo member : gmList) {
                System.arraycopy(ByteUtil.longToByte(member.getUserId()), 0, data, data_index, 8);
                data_index += 8;
            }
        }
        if (areaId != 0) {
            Logger.log("kevinstone","notice_send_req seq="+10);
            byte NET_TYPE_IDEN_tag = 10;
            byte[] NET_TYPE_IDEN_data = ByteUtil.shortToByte((short) 4);
            System.arraycopy(new byte[]{NET_TYPE_IDEN_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(NET_TYPE_IDEN_data, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(ByteUtil.int2byte(areaId), 0, data, data_index, 4);
            data_index += 4;
        }
        if (buildId != 0) {
            Logger.log("kevinstone","notice_send_req seq="+11);
            byte NET_IDEN_tag = 11;
            byte[] NET_IDEN_data = ByteUtil.shortToByte((short) 4);
            System.arraycopy(new byte[]{NET_IDEN_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(NET_IDEN_data, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(ByteUtil.int2byte(buildId), 0, data, data_index, 4);
            data_index += 4;
        }
        if (ai != null && ai.length > 0) {
            Logger.log("kevinstone","notice_send_req seq="+12);
            byte ai_tag = 12;
            byte[] ai_data = ByteUtil.shortToByte((short) ai.length);
            System.arraycopy(new byte[]{ai_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(ai_data, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(ai, 0, data, data_index, ai.length);
            data_index += ai.length;
        }
        if (addressInfo != null && addressInfo.length > 0) {
            Logger.log("kevinstone","notice_send_req seq="+13);
            byte address_info_tag = 13;
            byte[] address_info_data = ByteUtil.shortToByte((short) addressInfo.length);
            System.arraycopy(new byte[]{address_info_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(address_info_data, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(addressInfo, 0, data, data_index, addressInfo.length);
            data_index += addressInfo.length;
        }
        if (groupName != null) {
            if (!"".equals(groupName)) {
                Logger.log("kevinstone","notice_send_req seq="+14);
                byte params_seq_tag_ = 14;
                byte[] params_seq_data_ = ByteUtil.shortToByte((short) groupName.getBytes().length);
                System.arraycopy(new byte[]{params_seq_tag_}, 0, data, data_index, 1);
                data_index += 1;
                System.arraycopy(params_seq_data_, 0, data, data_index, 2);
                data_index += 2;
                System.arraycopy(groupName.getBytes(), 0, data, data_index, groupName.getBytes().length);
                data_index += groupName.getBytes().length;
            }
        }
        if (objectId != 0) {
            Logger.log("kevinstone","notice_send_req seq="+16);
            byte params_seq_tag_ = 16;
            byte[] params_seq_data_ = ByteUtil.shortToByte((short) 8);
            System.arraycopy(new byte[]{params_seq_tag_}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(params_seq_data_, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(ByteUtil.longToByte(objectId), 0, data, data_index,
                    ByteUtil.longToByte(objectId).length);
            data_index += 8;
        }

        if (panicObjectId != 0) {
            Logger.log("kevinstone","notice_send_req seq=18");
            byte params_seq_tag_ = 18;
            byte[] params_seq_data_ = ByteUtil.shortToByte((short) 4);
            System.arraycopy(new byte[]{params_seq_tag_}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(params_seq_data_, 0, data, data_index, 2);
            data_index += 2;
            Logger.log("markreed","notice_send before panicObjectId:"+panicObjectId);
            byte[] panicObjectIdBytes = ByteUtil.int2byte(panicObjectId);
            Logger.log("markreed","notice_send panicObjectId:"+ByteUtil.bytesToInt(panicObjectIdBytes,0));
            System.arraycopy(panicObjectIdBytes, 0, data, data_index,
                    panicObjectIdBytes.length);
            data_index += 4;
        }
        if (livebroadcastAddr != null) {
            Logger.log("kevinstone","notice_send_req seq="+19);
            byte notification_way_tag = 19;
            byte[] notification_way_data = ByteUtil.shortToByte((short) livebroadcastAddr.length);
            System.arraycopy(new byte[]{notification_way_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(notification_way_data, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(livebroadcastAddr, 0, data, data_index, livebroadcastAddr.length);
            data_index += livebroadcastAddr.length;
        }
        if (join_type != null) {
            Logger.log("kevinstone","notice_send_req seq="+20);
            byte notification_way_tag = 20;
            byte[] notification_way_data = ByteUtil.shortToByte((short) join_type.length);
            System.arraycopy(new byte[]{notification_way_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(notification_way_data, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(join_type, 0, data, data_index, join_type.length);
            data_index += join_type.length;
        }
        if (noticeFeature != null) {
            Logger.log("kevinstone","notice_send_req seq="+21);
            byte notification_way_tag = 21;
            byte[] notification_way_data = ByteUtil.shortToByte((short) noticeFeature.length);
            System.arraycopy(new byte[]{notification_way_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(notification_way_data, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(noticeFeature, 0, data, data_index, noticeFeature.length);
            data_index += noticeFeature.length;
        }
        // The buffer offset advances by the fixed 64 bytes counted for this field, not by the
        // array's length.
        if (senderNameBytes != null) {
            Logger.log("kevinstone","notice_send_req seq="+21);
            byte[] data_body_tag_arry = new byte[1];
            byte[] data_body_len_arry = new byte[2];
            data_body_tag_arry[0] = 22;
            data_body_len_arry = ByteUtil.shortToByte((short) 64);
            System.arraycopy(data_body_tag_arry, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(data_body_len_arry, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(senderNameBytes, 0, data, data_index, senderNameBytes.length);
            data_index += 64;
        }
        if (senderIdBytes != null) {
            Logger.log("kevinstone","notice_send_req seq="+21);
            byte[] data_body_tag_arry = new byte[1];
            byte[] data_body_len_arry = new byte[2];
            data_body_tag_arry[0] = 23;
            data_body_len_arry = ByteUtil.shortToByte((short) 4);
            System.arraycopy(data_body_tag_arry, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(data_body_len_arry, 0, data, data_index, 2);
            data_index += 2;
            // Exactly 4 bytes are taken from senderIdBytes, so it needs at least 4 bytes.
            System.arraycopy(senderIdBytes, 0, data, data_index, 4);
            data_index += 4;
        }
        if (emergency_note != null && !emergency_note.equals("")) {
            byte notification_way_tag = 24;
            byte[] notification_way_data = ByteUtil.shortToByte((short) 64);
            byte empail[] = new byte[64];
            // Shorter notes are zero-padded up to 64 bytes.
            if (emergency_note.getBytes().length <= 64) {
                System.arraycopy(emergency_note.getBytes(), 0, empail, 0,
                        emergency_note.getBytes().length);
            } else {
                System.arraycopy(emergency_note.getBytes(), 0, empail, 0, 64);
            }
            System.arraycopy(new byte[]{notification_way_tag}, 0, data, data_index, 1);
            data_index += 1;
            System.arraycopy(notification_way_data, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(empail, 0, data, data_index, empail.length);
            data_index += empail.length;
        }
        if (msgType == 20) {
            if (package_description != null) {
                byte params_seq_tag_ = 26;
                byte[] params_seq_data_ = ByteUtil.shortToByte((short) package_description.length);
                System.arraycopy(new byte[]{params_seq_tag_}, 0, data, data_index, 1);
                data_index += 1;
                System.arraycopy(params_seq_data_, 0, data, data_index, 2);
                data_index += 2;
                System.arraycopy(package_description, 0, data, data_index,
                        package_description.length);
                data_index += package_description.length;
            }

            if (noticeObJ != null) {
                byte params_seq_tag_ = 27;
                byte[] params_seq_data_ = ByteUtil.shortToByte((short) noticeObJ.length);
                System.arraycopy(new byte[]{params_seq_tag_}, 0, data, data_index, 1);
                data_index += 1;
                System.arraycopy(params_seq_data_, 0, data, data_index, 2);
                data_index += 2;
                System.arraycopy(noticeObJ, 0, data, data_index,
                        noticeObJ.length);
                data_index += noticeObJ.length;
            }
        }
        // The same source id is sent under tag 57 for provider type 19 and under tag 56 for every
        // other type. The counted size is the same either way.
        if (notice_provider_type == 19) {
            if (noticeSource != null && !noticeSource.equals("")) {
                byte[] str = noticeSource.getBytes();
                byte notice_way_tag4 = 57;
                byte[] notice_way_len_data4 = ByteUtil.shortToByte((short) str.length);
                System.arraycopy(new byte[]{notice_way_tag4}, 0, data, data_index,1);
                data_index += 1;
                System.arraycopy(notice_way_len_data4, 0, data, data_index, 2);
                data_index += 2;
                System.arraycopy(str,0,data,data_index, str.length);
                data_index+=str.length;
            }
        }else {
            if (noticeSource != null && !noticeSource.equals("")) {
                byte[] str = noticeSource.getBytes();
                byte notice_way_tag4 = 56;
                byte[] notice_way_len_data4 = ByteUtil.shortToByte((short) str.length);
                System.arraycopy(new byte[]{notice_way_tag4}, 0, data, data_index,1);
                data_index += 1;
                System.arraycopy(notice_way_len_data4, 0, data, data_index, 2);
                data_index += 2;
                System.arraycopy(str,0,data,data_index, str.length);
                data_index+=str.length;
            }
        }
        if (buildingInfo != null && !buildingInfo.equals("")) {
            byte[] str = buildingInfo.getBytes();
            byte notice_way_tag4 = 64;
            byte[] notice_way_len_data4 = ByteUtil.shortToByte((short) str.length);
            System.arraycopy(new byte[]{notice_way_tag4}, 0, data, data_index,1);
            data_index += 1;
            System.arraycopy(notice_way_len_data4, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(str,0,data,data_index, str.length);
            data_index+=str.length;
        }

        if (uuid!=null&&!uuid.equals("")){
            byte[] str = uuid.getBytes();
            byte notice_way_tag4 = 59;
            byte[] notice_way_len_data4 = ByteUtil.shortToByte((short) str.length);
            System.arraycopy(new byte[]{notice_way_tag4}, 0, data, data_index,1);
            data_index += 1;
            System.arraycopy(notice_way_len_data4, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(str,0,data,data_index, str.length);
            data_index+=str.length;
        }
        if (assessId != null && !assessId.equals("")) {
            byte[] str = assessId.getBytes();
            byte notice_way_tag4 = 65;
            byte[] notice_way_len_data4 = ByteUtil.shortToByte((short) str.length);
            System.arraycopy(new byte[]{notice_way_tag4}, 0, data, data_index,1);
            data_index += 1;
            System.arraycopy(notice_way_len_data4, 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(str,0,data,data_index, str.length);
        }

        DebugLog.log("SendNotice","sendId="+ByteUtil.bytesToInt(senderIdBytes,0)+"messageContent="+content+"messageType="+msgType+" checkInfoJson="+assessId);

        Logger.log("markreed","notice_send_req_1 data.length="+data.length);
        // The whole buffer is sent as command 3015.
        int seq = JniRequestSender.msgProxy.proxy_Request_send((short) 3015, data.length, data);
        Logger.log("markreed","notice_send_req_2 seq="+seq);
        // A sequence of zero or less from the proxy is replaced by the next value of a local
        // counter. The counter starts above 1, so callers always receive a positive number.
        if(seq <=0 ){
            seq = ++requestSeq;
        }
        return seq;

    }

    /**
     * Asks for the group's unread assessment state with command 5161. The JSON body carries only
     * the group id, and assessmentType is passed solely in the posted Message. The method returns
     * the proxy's sequence number. It returns 0 when offline or when the JSON cannot be built.
     */
    public static int requestGroupAssessmentUnread(long groupId, int assessmentType) {
        // When offline, nothing is posted or sent.
        if (Constants.isOffline) {
            return 0;
        }
        if (MainActivity.ic != null) {
            // Message 115 is posted to MainActivity's handler before the request goes out,
            // carrying both the group id and the assessment type.
            Message msggm = new Message();
            msggm.what = 115;
            msggm.getData().putLong("group_id",groupId);
            msggm.getData().putInt("assessmentType",assessmentType);
            // If map_api_main_url is empty, the message is delayed by 15000 ms (15 seconds).
            // Otherwise it is delivered immediately.
            if (Constants.map_api_main_url.equals(""))
                MainActivity.ic.sendMessageDelayed(msggm, 15000);
            else {
                MainActivity.ic.sendMessage(msggm);
            }
        }
        int seq = 0;
        try {
            JSONObject jo = new JSONObject();
            jo.put("group_id", groupId);
            String jsonstr = jo.toString();
            byte[] datatem = jsonstr.getBytes();
            Logger.log("kevinstone","notice_group_assessment_unread_ongoing_req="+jsonstr);
            // The length is cast to short, so the body must stay under 32768 bytes. With only a
            // group id it is far below that.
            seq = JniRequestSender.msgProxy.proxy_Request_send((short) 5161, (short) datatem.length, datatem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return seq;
    }

    /*
     * The six requests below are sent by screens and JNIMsgProxy, but their request types do not
     * appear anywhere in the tree: the types used here (3019 to 3063, 5281 to 5285) are
     * free ones of the same ranges. Each follows the packet shapes above: a TLV list (2-byte count,
     * then type, 2-byte length, value) for the binary ones, the JSON text for the JSON ones.
     */

    /** Asks to leave a group; the answer comes back as a group edit (notice_group_edit_res). */
    public static int leaveGroup(byte[] groupId) {
        return sendTlvRequest((short) 3019, new byte[][]{groupId});
    }

    /** Closes a report chat group. */
    public static int closeReportChat(byte[] groupId) {
        return sendTlvRequest((short) 3023, new byte[][]{groupId});
    }

    /**
     * Sets the member's alias in a group together with the group's mute state: the group setting
     * request the alias screen sends (sendExtendedPacket), answered by notice_group_setting_res.
     */
    public static int setGroupAliasAndMute(byte[] groupId, byte[] alias, byte mute) {
        sendExtendedPacket(groupId, alias, mute);
        return 0;
    }

    /** Sets how a group's messages are shared (the group's share mode). */
    public static int sendGroupShareMode(long groupId, byte shareMode) {
        return sendTlvRequest((short) 3055, new byte[][]{ByteUtil.longToByte(groupId), new byte[]{shareMode}});
    }

    /** Asks for the organisation's buildings (answer: reunification_buildings_get_res). */
    public static int requestBuildingList(long shortNum) {
        if (Constants.isOffline) {
            return 0;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("short_num", shortNum);
            byte[] data = json.toString().getBytes();
            return JniRequestSender.msgProxy.proxy_Request_send((short) 5281, (short) data.length, data);
        } catch (JSONException e) {
            return 0;
        }
    }

    /** Asks which groups a broadcast alert may go to (answer: broadcast_alert_group_list_res). */
    public static int requestBroadcastAlertGroups(String json) {
        if (Constants.isOffline) {
            return 0;
        }
        byte[] data = json.getBytes();
        return JniRequestSender.msgProxy.proxy_Request_send((short) 5283, (short) data.length, data);
    }

    /** Pushes the member's new role type in a group. */
    public static int updateGroupRoleType(long groupId, byte roleType) {
        return sendTlvRequest((short) 3057, new byte[][]{ByteUtil.longToByte(groupId), new byte[]{roleType}});
    }

    /** Reports a panic's location read state (state 2: read) for the group. */
    public static int sendPanicRead(long groupId, long panicId, String floor, int state) {
        return sendTlvRequest((short) 3061, new byte[][]{ByteUtil.longToByte(groupId), ByteUtil.longToByte(panicId),
                ("" + floor).getBytes(), new byte[]{(byte) state}});
    }

    /** Confirms to the server that an alert reached this device. */
    public static int sendAlertReceived(long groupId, long alertId) {
        return sendTlvRequest((short) 3063, new byte[][]{ByteUtil.longToByte(groupId), ByteUtil.longToByte(alertId)});
    }

    /** Asks for a team group's details, as the JSON the group edit handler builds. */
    public static int requestGroupTeamInfo(String json) {
        if (Constants.isOffline) {
            return 0;
        }
        byte[] data = json.getBytes();
        return JniRequestSender.msgProxy.proxy_Request_send((short) 5285, (short) data.length, data);
    }

    private static int sendTlvRequest(short type, byte[][] values) {
        if (Constants.isOffline) {
            return 0;
        }
        int len = 2;
        for (byte[] value : values) {
            len += 3 + value.length;
        }
        byte[] data = new byte[len];
        System.arraycopy(ByteUtil.shortToByte((short) values.length), 0, data, 0, 2);
        int offset = 2;
        for (int i = 0; i < values.length; i++) {
            data[offset] = (byte) (i + 1);
            System.arraycopy(ByteUtil.shortToByte((short) values[i].length), 0, data, offset + 1, 2);
            System.arraycopy(values[i], 0, data, offset + 3, values[i].length);
            offset += 3 + values[i].length;
        }
        return JniRequestSender.msgProxy.proxy_Request_send(type, (short) data.length, data);
    }
}
