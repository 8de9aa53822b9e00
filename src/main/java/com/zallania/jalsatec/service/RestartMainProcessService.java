/*
 * Runs on the main-process side as a started service and sets up shared state in static fields of
 * Constants: the context, device and version data and the media volume. It also builds the
 * per-account folder tree on the sdcard and decodes the raw group records held in
 * MainActivity.groupInfoMap. Each record is a count followed by tagged fields, each with a tag
 * byte, a 2-byte length and a payload. showAlertDialog and playAlertSound queue alerts in
 * MainActivity.alertList, show them in one overlay dialog and start the sound or vibration
 * services. Both use Constants.mContext, which onStart sets, so the service must be started first.
 * reserved installs handlers on BackGroundService that act on message codes: they rebuild the
 * internal and special group maps on worker threads, store the data in caches, preferences and
 * blob storage, and forward requests to the native layer or as broadcasts.
 */
package com.zallania.jalsatec.service;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zallania.logging.AppLogger;
import com.zallania.android.mobile_emergency.app.db.GroupMemberStore;
import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.model.AlertItem;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeActiviy;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.android.mobile_emergency.app.entity.BinaryPacket;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.android.mobile_emergency.app.service.NoticeCache;
import com.zallania.android.mobile_emergency.app.service.BlobDataDao;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.dialog.alert.AlertDialogBuilder;
import com.zallania.jalsatec.dialog.AlertDialog2;
import com.zallania.jalsatec.dialog.ListDialog;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * onBind returns no binder, so the service is driven only through startService; the instance
 * fields hold the dialogs and builders that the alert UI uses.
 */
public class RestartMainProcessService extends Service {
	
	double latitude = 0;
	double longitude = 0;
	boolean isStarted = false;
	boolean isRunning = false;

	ListDialog.Builder dialogBuilder;
	Dialog dialog;
	AlertDialog2 noticeDialog;
	AlertDialogBuilder dialogBuilderExtra;
	Dialog dialogSecond;
	com.zallania.jalsatec.dialog.ListDialog.Builder dialogBuilderSecond;
	Dialog dialogThird;
	Dialog dialogFourth;
	/**
	 * Keyed by the group id as a string; fillGroupAlain stores a GroupEntity carrying only the VIP
	 * id, so later calls for the same group skip the byte parsing. Static, so it is shared by
	 * every instance for the life of the process, and nothing in this class removes entries.
	 */
	public static Map<String, GroupEntity> groupInfoCache = new HashMap<String, GroupEntity>();
	
	public static List<Bundle> pendingBundles = new ArrayList<Bundle>();
	AlertDialog2.Builder dialogOptionsA;
	com.zallania.jalsatec.dialog.AlertDialog2.Builder dialogOptionsB;
	AlertDialog2 dialogViewA;
	com.zallania.jalsatec.dialog.AlertDialog2 dialogViewB;
	AlertDialog2 dialogC;
	AlertDialog2.Builder dialogOptionsC;
	/** 当前警报弹出框启用的builder */
	AlertDialogBuilder alertDialogBuilder;
	/**
	 * Dialog built from alertDialogBuilder; showAlertDialog checks whether it is still showing to
	 * choose between adding to the open dialog and building a new one.
	 */
	Dialog alertDialog;

    SharedPreferences prefs;

	/**
	 * Depth-first: the contents of a directory are deleted before the directory itself, because
	 * File.delete fails on a non-empty directory. A path that does not exist returns at once, and
	 * the results of delete are not checked.
	 */
	public static void deleteRecursively(File dir) {	      
		if (!dir.exists()) return;  
		if (dir.isFile()) {          
			dir.delete();    
			} 
		else {           
			File[] files = dir.listFiles();   
			for (int i = 0; i < files.length; i++) {             
				deleteRecursively(files[i]);           
				} 
			dir.delete();     
			}
		}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Constants.mContext = RestartMainProcessService.this;
	}

	/**
	 * Registers two fixed pseudo-groups with negative ids and types (-2 and -3), keyed by the id
	 * as a string, e.g. "-2" and "-3". A second call replaces the same two entries, so repeated
	 * calls add no duplicates.
	 */
	public void addSpecialGroups() {
		// 系统特殊群组“团队”和"通知中心"
		GroupEntity teamGroupEntity = new GroupEntity();
		teamGroupEntity.setGroupType((byte) -2);
		teamGroupEntity.setGroupName(getString(R.string.teams));
		teamGroupEntity.setGroupId(-2L);

		GroupEntity noticeCenterGroupEntity = new GroupEntity();
		noticeCenterGroupEntity.setGroupType((byte) -3);
		noticeCenterGroupEntity.setGroupName(getString(R.string.notification_center));
		noticeCenterGroupEntity.setGroupId(-3L);

		MainActivity.groupMap.put("" + teamGroupEntity.getGroupId(),
				teamGroupEntity);
		MainActivity.groupMap.put("" + noticeCenterGroupEntity.getGroupId(),
				noticeCenterGroupEntity);
	}

	/**
	 * 获取当前系统媒体音量
	 */
	public void readSysVolume() {
		// Stores the current music-stream volume, a step from 0 up to that stream's maximum, in
		// Constants.sysVolum.
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		Constants.sysVolum = current;
		Log.i("jsmith", "Constants.sysVolum=" + Constants.sysVolum);

	}

	public void initDeviceInfo() {
		// The manufacturer field is filled from Build.PRODUCT; Build.VERSION.SDK is the API level
		// as a string, and softVer and versionCode both get the fixed value of getVersionCode.
		Constants.manufacturer = android.os.Build.PRODUCT;
		Constants.devModel = android.os.Build.MODEL;
		Constants.opSysVer = android.os.Build.VERSION.SDK;
		Constants.softVer = getVersionCode();
		Constants.versionCode = getVersionCode();
	}

	public void loadNewVersionInfo() {
		// Looks up a cached update offer in the private "software_info" preferences under keys
		// built from the version code, i.e. "name_149" and "url_149". Only when both are non-empty
		// is hasNewVersion set; otherwise both values are reset to empty strings, so no stale
		// offer from an earlier run stays in Constants.
		String nowVersion = "" + getVersionCode();
		SharedPreferences mSharedPreferences = RestartMainProcessService.this
				.getSharedPreferences("software_info", Context.MODE_PRIVATE);
		String name = mSharedPreferences.getString("name_" + nowVersion, "");
		String url = mSharedPreferences.getString("url_" + nowVersion, "");
		if (!name.equals("") && !url.equals("")) {
			// 版本信息已缓存
			Constants.hasNewVersion = true;
			Constants.newVersionName = name;
			Constants.newVersionUrl = url;
		} else {
			Constants.hasNewVersion = false;
			Log.i("jsmith", "Constants.hasNewVersion loginactivity91"
					+ " nowVersion=" + nowVersion);
			Constants.newVersionName = "";
			Constants.newVersionUrl = "";
		}
	}

	public void createOrgDirectories(String account) {
		Log.i("jsmith", "makDir1");
		// The outer folder uses Constants.account and the inner one the account argument, so the
		// two can name different accounts. The log folder is shared by all accounts.
		File f4 = new File("mnt/sdcard/JalsaTec/log/");
		Log.i("jsmith", "makDir2");
		File f = new File("mnt/sdcard/JalsaTec/" + Constants.account
				+ "/organization/" + account + "/xml/roster");
		File f2 = new File("mnt/sdcard/JalsaTec/" + Constants.account
				+ "/organization/" + account + "/background_img/");
		File f3 = new File("mnt/sdcard/JalsaTec/" + Constants.account
				+ "/organization/" + account + "/map/");
		File f6 = new File("mnt/sdcard/JalsaTec/" + Constants.account
				+ "/organization/" + account + "/xml/map");
		File f7 = new File("mnt/sdcard/JalsaTec/" + Constants.account
				+ "/organization/" + account + "/notice/record/");
		File f5 = new File("mnt/sdcard/JalsaTec/" + Constants.account
				+ "/organization/" + account + "/notice/download/");
		File f8 = new File("mnt/sdcard/JalsaTec/" + Constants.account
				+ "/organization/" + account + "/xml/absence/");
		File f9 = new File("mnt/sdcard/JalsaTec/" + Constants.account
				+ "/organization/" + account + "/sponsor_image/");
		File f10=new File("mnt/sdcard/JalsaTec/" + Constants.account
				+ "/organization/" + account + "/xml/group_members/");

		// mkdirs also creates any missing parent folders, so the order of these checks does not
		// matter and each one is skipped once its folder exists.
		if (!f8.exists()) {
			f8.mkdirs();
		}
		if (!f9.exists()) {
			f9.mkdirs();
		}
		if (!f10.exists()) {
			f10.mkdirs();
		}
		if (!f4.exists()) {
			f4.mkdirs();
		}
		if (!f.exists()) {
			f.mkdirs();
		}
		if (!f2.exists()) {
			f2.mkdirs();
		}
		if (!f3.exists()) {
			f3.mkdirs();
		}
		if (!f6.exists()) {
			f6.mkdirs();
		}
		if (!f7.exists()) {
			f7.mkdirs();
		}
		if (!f5.exists()) {
			f5.mkdirs();
		}

		// 离线日志超过200K时删除
		File f4LogFile = new File("mnt/sdcard/JalsaTec/log/offline_log.txt");
		// length() is in bytes and the integer division gives whole KiB, so a file is deleted only
		// from 201 KiB up: 205,823 bytes gives 200 and is kept, 205,824 bytes gives 201 and is
		// deleted.
		if (f4LogFile.exists() && f4LogFile.length() / 1024 > 200) {
			f4LogFile.delete();
		}
	}

	// 群组列表中是否已经有警报
	public boolean containsAlertItem(List<AlertItem> tempList, String name) {
		// name must not be null: toLowerCase is called on it outside the try, so a null name
		// throws to the caller instead of being skipped.
		String lowerName = name.toLowerCase();
		// Walks two levels: items of type 0 are categories whose children are compared, items of
		// type 1 are compared directly, and any other type is ignored. An exception for one item,
		// such as a null name or a null children list, is swallowed and the search goes on with
		// the next item.
		for (int i = 0; i < tempList.size(); i++) {
			try {
				int tempItemType = tempList.get(i).getItemType();
				if (tempItemType == 0) { // item的类型是分类
					List<AlertItem> children = tempList.get(i).getChildren();
					for (int j = 0; j < children.size(); j++) {
						if (children.get(j).getName().toLowerCase()
								.equals(lowerName)) {
							return true;
						}
					}
				} else if (tempItemType == 1) {
					if (tempList.get(i).getName().toLowerCase()
							.equals(lowerName)) {
						return true;
					}
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Fills the VIP id of the alert entity for a group, first from groupInfoCache, otherwise by
	 * parsing the raw record and then caching the result. If the group has no raw record, the
	 * entity is left unchanged and nothing is cached.
	 */
	public void fillGroupAlain(String groupId, AlertEntity ce) {
		try {
			// A cache hit can hold an empty VIP id when the parsed record had no tag 40 field;
			// that empty value is still copied onto the entity.
			if (groupInfoCache.get("" + groupId) != null) {
				ce.setVipId("" + groupInfoCache.get("" + groupId).getVipId());
				return;
			}
			byte[] value = MainActivity.groupInfoMap.get("" + groupId);
			if (value != null) {
				Log.i("jsmith", "NOTICE_GROUP_INFO_GET_RES");
				byte[] count = new byte[2];
				System.arraycopy(value, 0, count, 0, 2);

				// Record layout: a 2-byte field count N read with ByteUtil.bytesToShort, then N
				// fields of a 1-byte tag, a 2-byte length L and L payload bytes. A field of tag 40
				// with L = 3 moves offset forward by 1 + 2 + 3 = 6.
				int count2 = ByteUtil.bytesToShort(count, 0);
				Log.i("jsmith", "公告组详细信息获取响应 count=" + count2 + "len="
						+ value.length);
				int offset = 2;
				String managerAlain = "";
				if (count2 > 0) {
					byte[] n = new byte[1];
					byte[] q = new byte[2];
					for (int u = 0; u < count2; u++) {
						System.arraycopy(value, offset, n, 0, 1);
						offset = offset + 1;
						System.arraycopy(value, offset, q, 0, 2);
						int lq2 = ByteUtil.bytesToShort(q, 0);
						byte[] context = new byte[lq2];
						offset = offset + 2;
						System.arraycopy(value, offset, context, 0, lq2);
						offset = offset + lq2;
						Log.i("jsmith", "seq=" + n[0]);
						// 根据序号取出相应数据
						switch (n[0]) {
						case 1:// 结果编码
							byte[] result = context;
							int res = ByteUtil.bytesToInt(result, 0);
							// Result code 2 leaves before anything is cached, so the next call for
							// this group parses the record again.
							if (res == 2) {
								return;
							}
							break;
						case 40:// vip ALAIN
							byte[] memberAlainB = context;
							managerAlain = new String(memberAlainB).trim();
							// The id is set on the entity as soon as it is read, so the entity
							// keeps it even if a later field makes parsing fail.
							ce.setVipId("" + managerAlain);
							AppLogger.log("jsmith", "vipId=" + managerAlain);
							break;
						default:
							break;
						}
					}
				}

				// Reached after all N fields parse, and caches the id even when no tag 40 field
				// was present, so the cached id is then an empty string.
				GroupEntity tgp = new GroupEntity();
				tgp.setVipId(managerAlain);
				groupInfoCache.put("" + groupId, tgp);
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Returns 0 unless the record says otherwise. A tag 4 field whose first byte is 8 returns 1 at
	 * once, and a tag 32 field sets the state to its first byte, with the last such field winning.
	 * For fields [32 with value 5, 4 with value 8] the state is 5 after the first field, and 1 is
	 * returned at the second.
	 */
	public byte getGpsState(String groupId) {
		byte gpsState = 0;
		// Unlike the other parsers, the id is used as the map key directly, without the "" prefix.
		byte[] value = MainActivity.groupInfoMap.get(groupId);
		if (value != null && value.length >= 2) {
			byte[] count = new byte[2];
			System.arraycopy(value, 0, count, 0, 2);

			int count2 = ByteUtil.bytesToShort(count, 0);
			int offset = 2;
			if (count2 > 0) {

				byte[] n = new byte[1];
				byte[] q = new byte[2];
				for (int u = 0; u < count2; u++) {
					// Field bounds are not checked ahead of time; a copy past the end, or an empty
					// tag 4 or tag 32 payload, throws into the catch, which returns the state
					// found so far.
					try {
						System.arraycopy(value, offset, n, 0, 1);
						offset = offset + 1;
						System.arraycopy(value, offset, q, 0, 2);
						int lq2 = ByteUtil.bytesToShort(q, 0);
						byte[] context = new byte[lq2];
						offset = offset + 2;
						System.arraycopy(value, offset, context, 0, lq2);
						offset = offset + lq2;

						Log.i("jsmith", "seq=" + n[0] + "count=" + count2);
						// 根据序号取出相应数据
						switch (n[0]) {

						case 1:// 结果编码
							byte[] result = context;
							int res = ByteUtil.bytesToInt(result, 0);
							break;
						case 4:
							// 公告组类型
							byte[] groupType = context;
							Log.i("jsmith",
									"getGpsState groupType=" + groupType[0]);
							if (groupType[0] == 8) {
								gpsState = 1;
								return gpsState;
							}
							break;
						case 32:
							gpsState = context[0];
							try {
								Log.i("jsmith", "gpsState=" + gpsState);
							} catch (Exception e) {
								return gpsState;
							}
							break;
						default:
							break;
						}

					} catch (Exception e) {
						return gpsState;
					}

				}

			}
		}
		return gpsState;
	}

	/**
	 * 播放警报提示声音（无论应用内外）
	 */
	@SuppressLint("NewApi")
	public void playAlertSound(String audioType) {
		boolean haveSound = false;
		if (!Constants.isOffline) {
			if (Constants.inAppAlertSoundType != 2) {
				haveSound = true;
			} else {
				haveSound = false;
			}
		} else {
			if (Constants.outAppMsgSoundType == 0
					&& Constants.inAppAlertSoundType != 2) {
				haveSound = true;
			} else {
				haveSound = false;
			}
		}
		// 多公司登录时关闭警报铃声
		if ((Constants.inAlertMsgSoundType == 1)
				&& (BusinessLoginActivity.messageList.size() > 1)) {
			haveSound = false;
		}

		// Disturb mode blocks both branches, so no sound and no vibration start. The audio type is
		// stored in JNIMsgProxy.alertAudioType before ReceiverEmergencyService starts.
		if (haveSound && !Constants.IS_DISTURB_MODEL) {// 播放声音提示
			ReceiverEmergencyService.running = true;
			JNIMsgProxy.alertAudioType = audioType;
			Log.i("jsmith", "audioType2=" + audioType);
			TaskHandler.cancelTask(-1039);
			TaskHandler.startTask(-1039);
			// On Android 8.0 (API 26) and later, a background app may not call startService, so
			// startForegroundService is used with the isStartForegroundService extra; the started
			// service then has to call startForeground within the platform time limit.
			if (MyApplication.isAppInBackground()) {
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					Intent intent = new Intent(Constants.mContext,
							ReceiverEmergencyService.class);
					intent.putExtra("isStartForegroundService", true);
					Constants.mContext.startForegroundService(intent);
				} else {
					Constants.mContext.startService(new Intent(
							Constants.mContext, ReceiverEmergencyService.class));
				}

			} else {// 应用还在前台
				Constants.mContext.startService(new Intent(Constants.mContext,
						ReceiverEmergencyService.class));
			}

		} else if (!VibrateService.isVibrating && !Constants.IS_DISTURB_MODEL) {// 只震动
			Intent intent = new Intent(Constants.mContext,
					VibrateService.class);
			intent.putExtra("type", 2);

			if (MyApplication.isAppInBackground()) {
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					intent.putExtra("isStartForegroundService", true);
					Constants.mContext.startForegroundService(intent);
				} else {
					Constants.mContext.startService(intent);

				}
			} else {
				Constants.mContext.startService(intent);
			}


		}
	}
	
	/**
	 * Packs the certificate number into a fixed 32-byte field in the platform default charset. A
	 * shorter value is zero-padded at the end, e.g. 10 bytes fill positions 0 to 9 and leave 22
	 * zeros, and a longer value is cut to its first 32 bytes, which can split a multi-byte
	 * character. A null number counts as empty.
	 */
	private void sendPanicData(byte[] locationInfo, long alertGroupId, long waId, byte msgType, String certificateNo){
		byte[] carNumArray = new byte[32];
		byte[] picByteNum = ByteUtil.int2byte((int)Constants.shortNum);
		byte[] sendFileEncode = null;
		byte[] sendFileSize = null;
		String myCertificateNo = certificateNo;
		if(myCertificateNo == null){
			myCertificateNo = "";
		}
		if(myCertificateNo.getBytes().length<=32){
			System.arraycopy(myCertificateNo.getBytes(), 0, carNumArray,0, myCertificateNo.getBytes().length);
		}else{
			System.arraycopy(myCertificateNo.getBytes(), 0, carNumArray,0, 32);		//截取了前面的32个
		}
		Log.i("jsmith","operateSendPanicData MainActivity NOTICE_SEND_REQ");
		// Sends with the fixed type byte 17, the location bytes, the alert group id and
		// Constants.shortNum, both as an int and as the byte array from int2byte; the optional
		// parts are passed as null.
		NoticeSender.sendNoticeRequest(waId, (byte) 17, null, null, (byte) 0, msgType, (byte) 0, (short) 0, null, 0, 0, locationInfo, null, null, alertGroupId, (int)Constants.shortNum, null, null,null, carNumArray, picByteNum, null, sendFileEncode, sendFileSize, null, null, null);
	}
	
	/** 获取公告组名称 */
	public String getGroupName(String id) {
		// Uses the same field layout as fillGroupAlain, but every field is bounds-checked, so a
		// truncated record stops parsing and the name found so far is returned instead of
		// throwing. Returns null when there is no record, the record is under 2 bytes or it has no
		// tag 27 field. If tag 27 repeats, the last one wins.
		byte[] value = MainActivity.groupInfoMap.get("" + id);
		String groupName = null;
		if (value != null && value.length >= 2) {
			Log.i("jsmith", "NOTICE_GROUP_INFO_GET_RES");
			byte[] count = new byte[2];
			System.arraycopy(value, 0, count, 0, 2);

			int count2 = ByteUtil.bytesToShort(count, 0);
			Log.i("jsmith", "公告组详细信息获取响应 count=" + count2 + "len="
					+ value.length);
			int offset = 2;
			if (count2 > 0) {
				byte[] n = new byte[1];
				byte[] q = new byte[2];
				for (int u = 0; u < count2; u++) {
					// A field needs at least 3 header bytes, 1 for the tag and 2 for the length;
					// fewer left means the record is truncated.
					if (offset + 3 > value.length) {
						break;
					}
					System.arraycopy(value, offset, n, 0, 1);
					offset = offset + 1;
					System.arraycopy(value, offset, q, 0, 2);
					int lq2 = ByteUtil.bytesToShort(q, 0);
					// The payload must fit in what follows the length bytes: with value.length 10
					// and offset 7, the header check passes (7 + 3 = 10) and then the length may
					// be at most 10 - 7 - 2 = 1.
					if (lq2 < 0 || lq2 > value.length - offset - 2) {
						break;
					}
					byte[] context = new byte[lq2];
					offset = offset + 2;
					System.arraycopy(value, offset, context, 0, lq2);
					offset = offset + lq2;
					Log.i("jsmith", "seq=" + n[0]);
					// 根据序号取出相应数据
					switch (n[0]) {
					case 1:// 结果编码
						byte[] result = context;
						int res = ByteUtil.bytesToInt(result, 0);
						// Result code 2 returns an empty string, not null, so callers can tell it
						// apart from a record that has no name.
						if (res == 2) {
							return "";
						}
						break;

					case 27:// GROUP_NAME 公告组名称
						String groupAddr = "";
						try {
							groupAddr = new String(context).trim();
							groupName = groupAddr;
						} catch (Exception e) {
						}
						break;

					default:
						break;
					}
				}
			}
		}
		return groupName;
	}
	
	/**
	 * 显示警报弹出框
	 * 
	 * @param ce
	 *            警报实例
	 */
	public void showAlertDialog(Alert ce) {
		// The manager alain is copied onto the alert only when it is non-empty and
		// NoticeGroupsActivity.groupTypeMap holds 0 for the group; a group missing from that map
		// leaves the alert unchanged.
		String alains=getManagerAlain(""+ce.getGroupId());
		AppLogger.log("showalertdialog5","alains="+alains+"alertEntity.getname="+ce.getAlertName());
		Byte managerFlag = NoticeGroupsActivity.groupTypeMap.get(""+ce.getGroupId());
		if(!(alains == null) && !(alains.equals("")) && managerFlag != null && managerFlag == 0){
			ce.setManagerAlain(alains);
		}
		
		// When the dialog is already on screen, the alert joins the queue and is added to the open
		// dialog instead of opening a second window; the alpha-activity flag is also cleared.
		if (alertDialog != null && alertDialog.isShowing()) {
			AppLogger.log("showalertdialog6", "");
			Log.i("mchen","1049 g");
			MainActivity.alertList.add(ce);
			alertDialogBuilder.addAlert(ce, null);

			if(BackGroundService.isAlphaActivityVisible){
				BackGroundService.isAlphaActivityVisible = false;
			}

		} else { 
		
			AppLogger.log("showalertdialog7", "");
			Log.i("mchen", "1049 h");
			// The alert is queued before the dialog is built, so alertList already holds it when
			// either button reads the list.
			MainActivity.alertList.add(ce);
			// 组装dialog
			alertDialogBuilder = new AlertDialogBuilder(Constants.mContext);
			alertDialogBuilder.setTitle(R.string.Alert_dialog_title);

			// Check clears the whole queue, runs task -1008, stops AlertSoundService and opens
			// LoginActivity. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
			// a service, which has no task of its own.
			alertDialogBuilder.setPositiveButton(R.string.check,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.currentAlert = null;
							MainActivity.alertList.clear();
							dialog.dismiss();

							TaskHandler.startTask(-1008);

							// 停止闹铃
							Intent mainServiceIntent = new Intent(
									Constants.mContext, AlertSoundService.class);
							stopService(mainServiceIntent);
							Intent intent = new Intent(
									RestartMainProcessService.this,LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					});

			// Cancel stops sound and any vibration, then drops only the newest alert at the end of
			// the list. If alerts remain, the dialog switches to the new last one instead of
			// closing: with three queued alerts, one tap leaves two and shows the second, and the
			// third tap dismisses it.
			alertDialogBuilder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.currentAlert = null;
							// 停止闹铃
							Intent mainServiceIntent = new Intent(
									Constants.mContext, AlertSoundService.class);
							stopService(mainServiceIntent);

							if (VibrateService.isVibrating) {
								Intent sIntent = new Intent(
										RestartMainProcessService.this,
										VibrateService.class);
								stopService(sIntent);
								VibrateService.isVibrating = false;
							}
							TaskHandler.startTask(-1008);
							try {
								// On an empty list, removing index -1 throws; the error is logged
								// and the size check below then dismisses the dialog.
								MainActivity.alertList.remove(MainActivity.alertList.size()-1);
							} catch (Exception e) {
								Log.i("mchen", "移除dialog的时候报错:"+e.getMessage());
							}
							
							if (MainActivity.alertList.size() == 0) {
								dialog.dismiss();
							} else {
								alertDialogBuilder.addAlert(MainActivity.alertList
										.get(MainActivity.alertList.size() - 1), null);
							}
						}
					});
			Log.i("mchen", "1049 i");
			alertDialog = alertDialogBuilder.create(ce, null);

			// Not cancelable, so the back key and outside taps cannot close it; only the two
			// buttons dismiss it.
			alertDialog.setCancelable(false);
			Window win = alertDialog.getWindow();
			// A service has no activity window, so the dialog needs a system window type:
			// TYPE_APPLICATION_OVERLAY from API 26 and TYPE_SYSTEM_ALERT before that. Both need
			// the overlay permission, and show() fails without it.
			win.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			alertDialog.show();
			Log.i("mchen", "1049 j");
		}

	}

	/**
	 * Uses the same bounded parse as getGroupName and returns the trimmed text of tag 11 (the last
	 * one if it repeats), or an empty string when there is none or when the result code is 2. Tags
	 * 9 and 27 are decoded but do not change the result.
	 */
	public String getManagerAlain(String groupId) {
		String managmentAlain = "";
		byte[] value = MainActivity.groupInfoMap.get(""+groupId);
		if (value != null && value.length >= 2) {
			Log.i("jsmith", "NOTICE_GROUP_INFO_GET_RES");
			byte[] count = new byte[2];
			System.arraycopy(value, 0, count, 0, 2);

			int count2 = ByteUtil.bytesToShort(count, 0);
			Log.i("jsmith", "公告组详细信息获取响应 count=" + count2 + "len="
					+ value.length);
			int offset = 2;
			if (count2 > 0) {
				byte[] n = new byte[1];
				byte[] q = new byte[2];
				for (int u = 0; u < count2; u++) {
					if (offset + 3 > value.length) {
						break;
					}
					System.arraycopy(value, offset, n, 0, 1);
					offset = offset + 1;
					System.arraycopy(value, offset, q, 0, 2);
					int lq2 = ByteUtil.bytesToShort(q, 0);
					if (lq2 < 0 || lq2 > value.length - offset - 2) {
						break;
					}
					byte[] context = new byte[lq2];
					offset = offset + 2;
					System.arraycopy(value, offset, context, 0, lq2);
					offset = offset + lq2;
					Log.i("jsmith", "seq=" + n[0]);
					// 根据序号取出相应数据
					switch (n[0]) {
					case 1:// 结果编码
						byte[] result = context;
						int res = ByteUtil.bytesToInt(result, 0);
						if (res == 2) {
							return "";
						}
						break;

					case 9:// MEMBER_ALAIN 成员alain
						byte[] memberAlain = context;
						String memberAlainStr =  new String(memberAlain).trim();
						Log.i("jsmith", "memberAlain="+memberAlainStr);
						break;
					case 11:// GROUP_MANAGER_ALAIN 管理员alain
						byte[] managerAlain = context;
						managmentAlain = new String(managerAlain).trim();
						Log.i("jsmith","managermentAlain="+managmentAlain);
						break;
					case 27:// GROUP_NAME 公告组名称
						new String(context).trim();
						break;
					default:
						break;
					}
				}
			}
		}
		return managmentAlain;
	}
	
	/**
	 * Installs three handlers into static fields of BackGroundService. The no-argument Handler
	 * constructor binds each one to the Looper of the calling thread, so this must run on a thread
	 * that has a Looper, such as the main thread, or the constructor throws.
	 */
	public void reserved() {
		BackGroundService.idleHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		// 收到3时打开AlphaActivity
		BackGroundService.alphaHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 3) {
					Log.i("jsmith", "AlphaActivity showIpservice handler1=3");
					Intent intent = new Intent();
					intent.setClass(RestartMainProcessService.this,
							AlphaActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				super.handleMessage(msg);
			}
		};

		
		// Dispatches on msg.what. The codes 3 to 28 form one if/else chain and 30 to 32 a second
		// one, but only one branch can match any value, and every message reaches
		// super.handleMessage at the end except the two early returns.
		BackGroundService.ipDialogHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 3) {
					// A sync already in progress makes this message a no-op. The flag itself is
					// set here before the worker thread starts.
					if (BackGroundService.isInternalNoticeSyncing) {
						return;
					}
					BackGroundService.isInternalNoticeSyncing = true;
					final Bundle bundle = msg.getData();
					// The rebuild and the cache write run on a worker thread so the handler's
					// thread is not blocked; the bundle is read from there, after handleMessage
					// has returned.
					Thread thread = new Thread() {
						@Override
						public void run() {
							// The map is emptied first and then refilled entry by entry from the
							// new list, so only groups in this message remain.
							BackGroundService.internalGroupMap.clear();
							int listCnt = bundle.getInt("listCnt");
							byte[] array = bundle.getByteArray("list");
							// 和本地缓存比较更新内部公告组
							NoticeCache cache = new NoticeCache(
									RestartMainProcessService.this);
							Map<String, String> tmpMap = new HashMap<String, String>();
							for (int i = 0; i < listCnt; i++) {
								// 取出公告组信息
								if (array == null || array.length / 42 <= i) {
									break;
								}
								byte[] value = new byte[42];
								System.arraycopy(array, 42 * i, value, 0, 42);
								// 取出公告组id
								byte[] noticeGroupId = new byte[4];
								// 取出公告组名称
								byte[] noticeGroupName = new byte[30];
								// 取出时间
								byte[] delTime = new byte[8];

								System.arraycopy(value, 0, noticeGroupId, 0, 4);
								System.arraycopy(value, 0 + 4, noticeGroupName,
										0, 30);
								System.arraycopy(value, 42 - delTime.length, delTime, 0, delTime.length);
								int noticeGroupId2 = ByteUtil.bytesToInt(
										noticeGroupId, 0);
								tmpMap.put("" + noticeGroupId2, "");
								NoticeReceiver nr = new NoticeReceiver();
								nr.setGroupId(noticeGroupId2);
								nr.setDropTime(delTime);
								nr.setGroupNameBytes(noticeGroupName);
								// The stored name length is the character count of the trimmed
								// name, converted by int2byte.
								nr.setGroupNameLength(ByteUtil
										.int2byte(new String(noticeGroupName)
												.trim().length()));
								nr.setGroupName(new String(noticeGroupName).trim());

								BackGroundService.internalGroupMap.put(""
										+ noticeGroupId2, nr);
							}
							// The local cache is replaced in full by the new map, and then
							// InternalNoticeActiviy and BusinessMainActivity are signalled if
							// their handlers exist.
							cache.clear();
							cache.saveAll(BackGroundService.internalGroupMap);
							if (InternalNoticeActiviy.handler != null) {
								Message msg = new Message();
								msg.what = 3;
								InternalNoticeActiviy.handler.sendMessage(msg);
							}
							if(BusinessMainActivity.mainHandler!=null){
								BusinessMainActivity.mainHandler.sendEmptyMessage(11);
							}
							BackGroundService.isInternalNoticeSyncing = false;
							super.run();
						}
					};
					thread.start();
				} else if (msg.what == 4) {
					Bundle bundle = msg.getData();
					// Saves the notice, then also queues it in internalNotices only when its group
					// is absent from the matching map: specialGroupMap for special notices,
					// internalGroupMap otherwise.
					IncidentInfo notice = (IncidentInfo) bundle
							.getSerializable("internalNotice");
					NoticeDao sender = new NoticeDao();
					sender.saveNotice(notice, notice.isSpecial());

					if (notice.isSpecial()) {

						if (BackGroundService.specialGroupMap.get(""
								+ notice.getGroupId()) == null) {
							BackGroundService.internalNotices.add(notice);
						}

					} else {
						if (BackGroundService.internalGroupMap.get(""
								+ notice.getGroupId()) == null) {
							BackGroundService.internalNotices.add(notice);
						}
					}

				} else if (msg.what == 5) {
					Log.i("jsmith", "absence3");
					Bundle bundle = msg.getData();
					int listCnt = bundle.getInt("listCnt");
					byte[] array = bundle.getByteArray("list");
					Log.i("jsmith", "absence4");
					BlobDataDao noticeStorage = new BlobDataDao();

					// An empty list deletes the stored "absence" blob, ignoring any failure, and
					// returns without storing anything.
					if (listCnt == 0) {
						try {
							noticeStorage.deleteById("absence");
						} catch (Exception e) {

						}
						return;// 如果没有数据也不存储
					}
					Log.i("jsmith", "absence5");
					BinaryPacket storedData = noticeStorage.findById("absence");
					// 本地拉取回执的时间
					byte[] current_time = ByteUtil.longToByte(System
							.currentTimeMillis());
					Log.i("jsmith", "absence6");
					byte[] tempArr = new byte[array.length + current_time.length];
					System.arraycopy(array, 0, tempArr, 0, array.length);
					System.arraycopy(current_time, 0, tempArr, array.length,
							current_time.length);
					Log.i("jsmith", "absence7");
					if (storedData != null) {
						Log.i("jsmith", "absence8");
						noticeStorage.update("absence", listCnt, tempArr);
					} else {
						Log.i("jsmith", "absence9");
						noticeStorage.insert("absence", listCnt, tempArr);
					}
					Log.i("jsmith", "absence10");
				} else if (msg.what == 6) {
					Bundle bundle = msg.getData();
					int listCnt = bundle.getInt("listCnt");
					byte[] array = bundle.getByteArray("list");
					// Same update-or-insert as the absence case, keyed by the integer id from the
					// bundle and stored without a timestamp.
					int map_id = bundle.getInt("id");
					BlobDataDao noticeStorage = new BlobDataDao();
					BinaryPacket storedData = noticeStorage.findById(""
							+ map_id);
					if (storedData != null) {
						noticeStorage.update(""
								+ map_id, listCnt, array);
					} else {
						noticeStorage.insert(""
								+ map_id, listCnt, array);
					}
				} else if (msg.what == 11) {
					Bundle bundle = msg.getData();
					long revId = bundle.getLong("revId");
					Log.i("jsmith", "call_in_res revId=" + revId);

					// Replies to the native layer for the call whose revId the bundle carries,
					// with the fixed type byte 3.
					JniRequestSender.msgProxy.call_in_res((byte) 3,
							revId);
				} else if(msg.what == 12){
					// When alerts are supported, requests the details of group msg.arg1 and then
					// the full internal group list, whose reply later arrives as what 3.
					if(BusinessConfig.isSupportAlert){
						JniRequestSender.msgProxy.internal_notice_group_details_req(msg.arg1);

						JniRequestSender.msgProxy.internal_notice_group_list_req();

					}
				} else if (msg.what == 16) {
					Constants.isStop = false;
				} else if (msg.what == 17) {
					// Like what 3, a flag stops overlapping rebuilds. The worker holds the
					// specialGroupMap lock for the whole rebuild, and what 18 takes the same lock,
					// so a single-group update blocks this handler's thread until the rebuild
					// ends.
					final Bundle bundle = msg.getData();

					if (BackGroundService.isSpecialGroupSyncing) {
						return;
					}
					BackGroundService.isSpecialGroupSyncing = true;
					Thread thread = new Thread() {
						@Override
						public void run() {
							synchronized (BackGroundService.specialGroupMap) {
							int listCnt = bundle.getInt("listCnt");
							byte[] array = bundle.getByteArray("list");
							BackGroundService.specialGroupMap.clear();
							GroupMemberStore groupMemberStore = new GroupMemberStore(RestartMainProcessService.this);
							List<NoticeReceiver> allGroupMemberList = new ArrayList<NoticeReceiver>();
							SharedPreferences mSharedPreferences = RestartMainProcessService.this.getSharedPreferences(
									"special_notice" + Constants.account, Context.MODE_PRIVATE);
							SharedPreferences mSharedPreferencesType = RestartMainProcessService.this.getSharedPreferences(
									"special_notice_type" + Constants.account, Context.MODE_PRIVATE);
							SharedPreferences.Editor mEditorType = mSharedPreferencesType.edit();
							SharedPreferences.Editor mEditor = mSharedPreferences.edit();
							// The old modify times are read before the "special_notice"
							// preferences are cleared, so each group's new time can still be
							// compared with its previous one.
							Map<String, ?> oldTimes = mSharedPreferences.getAll();
							mEditor.clear();
							mEditor.commit();
							Map<String, String> tmpMap = new HashMap<String, String>();
							for (int i = 0; i < listCnt; i++) {
								// 取出公告组信息
								try {
									// Fixed 240-byte records: id 4, name 30, flag 1, alain 64,
									// drop time 8, role 1, modify time 4 and url 128 bytes. These
									// sum to 240, so the url ends at the last byte of the record.
									byte[] value = new byte[240];
									System.arraycopy(array, value.length * i, value, 0, value.length);
									// 取出群组id
									byte[] sgId = new byte[4];
									// 取出群组名称
									byte[] sgName = new byte[30];
									// 取出群组标识
									byte[] groupFlag = new byte[1];
									// 取出alain名称
									byte[] alainName = new byte[64];
									// 取出时间戳
									byte[] dropTime = new byte[8];
									// 取出群组角色
									byte[] groupRole = new byte[1];
									// 取出所属群组修改时间
									byte[] groupModifyTime=new byte[4];
									byte[] url=new byte[128];
									
									System.arraycopy(value, 0, sgId, 0, 4);
									System.arraycopy(value, 0 + 4, sgName, 0, 30);
									System.arraycopy(value, 0 + 4 + 30, groupFlag, 0, 1);
									System.arraycopy(value, 0 + 4 + 31, alainName, 0, 64);
									System.arraycopy(value, 0 + 4 + 31 + 64, dropTime, 0, 8);
									System.arraycopy(value, 0 + 4 + 31 + 64 + 8, groupRole, 0, 1);
									System.arraycopy(value, 0 + 4 + 31 + 64 + 8+1, groupModifyTime, 0, 4);
									System.arraycopy(value, 0 + 4 + 31 + 64 + 8+1+4, url, 0, 128);
									Log.i("jsmith","specialgroup url="+ new String(url).trim());
									Log.i("jsmith","specialgroup grouprole="+ groupRole[0]);
									Log.i("jsmith","specialgroup name="+ new String(sgName).trim());
									Log.i("jsmith","specialgroup alainName="+ new String(alainName).trim());
									int sgId2 = ByteUtil.bytesToInt(sgId, 0);
									tmpMap.put("" + sgId2, "");
									
									int timestamp=ByteUtil.bytesToInt(groupModifyTime, 0);
									Object oldTime = oldTimes.get("id_"+sgId2);
									// A missing or non-integer old time counts as 0, so a group
									// seen for the first time with a non-zero modify time loses
									// any member file left from earlier.
									int typeOld = oldTime instanceof Integer ? (Integer) oldTime : 0;
									Log.i("jsmith","specialgroup timestamp="+timestamp+"oldTime="+typeOld);
								   File memberFile=new File(Constants.getSDPath()
										+ "/JalsaTec/" + Constants.account
										+ "/organization/" + Constants.account
										+ "/xml/group_members/" + sgId2+ ".xml");
									// 群组修改时间变化时删除旧的成员文件
									if(memberFile.exists() && typeOld!=timestamp){
										memberFile.delete();
									}
									mEditor.putInt("id_"+sgId2, timestamp);
									mEditor.commit();
									
									mEditorType.putString(""+sgId2, new String(alainName).trim());
									// The role is stored under a key made of
									// BusinessLoginActivity.lastTime, "_" and the group id, and
									// the alain under the bare id.
									mEditorType.putInt(BusinessLoginActivity.lastTime+"_"+sgId2, groupRole[0]);
									mEditorType.commit();

									NoticeReceiver nr = new NoticeReceiver();
									nr.setGroupId(sgId2);
									nr.setGroupFlag(groupFlag[0]);
									
									nr.setGroupRole(groupRole[0]);
									nr.setGroupNameBytes(sgName);
									nr.setAlainNameBytes(alainName);
									nr.setAlainName(new String(alainName).trim());
									Log.i("jsmith", "groupName=" + new String(sgName).trim()+"alainName="+new String(alainName).trim());
									
									nr.setSpecial(true);
									nr.setDropTime(dropTime);
									nr.setGroupName(new String(sgName).trim());
									nr.setUrl(new String(url).trim());
									
									final File memberFile2=new File(Constants.getSDPath()
											+ "/JalsaTec/" + Constants.account
											+ "/organization/" + Constants.account
											+ "/xml/group_members/" + nr.getGroupId()+ ".xml");
									// A missing member file, including one just deleted above
									// because the modify time changed, starts a background
									// download of that group's member XML from its url, with one
									// thread per group.
									if(!memberFile2.exists()){
										final String url2=nr.getUrl();
										final int groupId = nr.getGroupId();
										Thread t = new Thread(){
											@Override
											public void run(){
												new EmergencyXmlManager().downloadNoticeMembersXml(url2, 1, groupId, timestamp);
												super.run();
											}
										};
										t.start();

									}
									// Reached only when the whole record parsed. A failure in one
									// record, e.g. an array shorter than listCnt times 240 bytes,
									// is swallowed and that record is skipped, while later records
									// are still tried.
									BackGroundService.specialGroupMap.put(""+ sgId2, nr);
								} catch (Exception e) {
								}

							}
							
							
							
							// Bytes after the fixed records carry member data: a group id at 0, a
							// 2-byte value at 4, the manager count at 6 followed by its manager
							// entries, then a 2-byte value and the member count at managerLen +
							// 10, with 73-byte members from managerLen + 12. With 2 managers,
							// managerLen = 94 and the third member starts at 94 + 12 + 2 × 73 =
							// 252.
							if(listCnt*240<array.length){
								int exLen=array.length-listCnt*240;
								byte[] exData;
								try{
									Log.i("jsmith", "special_notice_group_list_res exLen="+exLen);
									exData=new byte[exLen];
									System.arraycopy(array, listCnt*240, exData, 0, exLen);
								}catch(Exception e){
									Log.i("jsmith", "special_notice_group_list_res e="+e.toString()+e.getMessage());
									exData=null;
								}
								if(exData!=null){
									try{
										// 解析附加的成员数据
										byte[] sgId = new byte[4];
										System.arraycopy(exData, 0, sgId, 0, 4);
										byte[] orgLen = new byte[2];
										System.arraycopy(exData, 4, orgLen, 0, 2);
										ByteUtil.bytesToShort(orgLen, 0);
										// 每条管理数据47字节
										byte[] managerCount = new byte[2];
										System.arraycopy(exData, 6, managerCount, 0, 2);
										int managerLen=ByteUtil.bytesToShort(managerCount, 0)*(32+15);
										byte[] memberLen=new byte[2];
										System.arraycopy(exData, managerLen+8, memberLen, 0, 2);
										ByteUtil.bytesToShort(memberLen, 0);
										//取出一般成员的数量
										byte[] persionLen=new byte[2];
										System.arraycopy(exData, managerLen+10, persionLen, 0, 2);
										int persionLen2=ByteUtil.bytesToShort(persionLen, 0);
										for(int i=0;i<persionLen2;i++){
											// 取出群组id
											byte[] memberGroupIdB = new byte[4];
											// 取出成员名称
											byte[] memberAlainName = new byte[64];
											// 取出成员类型
											byte[] memberAddr = new byte[1];
											byte[] memberDuty = new byte[4];
											int start=managerLen+12+i*(4+64+1+4);
											System.arraycopy(exData, start, memberGroupIdB, 0, 4);
											System.arraycopy(exData, start+4, memberAlainName, 0, 64);
											System.arraycopy(exData, start+4+64, memberAddr, 0, 1);
											System.arraycopy(exData, start+4+64+1, memberDuty, 0, 4);

											byte memberType=memberAddr[0];
											String memberAlianName=(""+new String(memberAlainName)).trim();
											int memberGroupId=ByteUtil.bytesToInt(memberGroupIdB, 0);
											// A member whose group is not in the list gets an
											// empty placeholder receiver. Each member overwrites
											// the single member name and type of its receiver, so
											// after the loop a group keeps only the last member
											// read for it.
											NoticeReceiver nr=BackGroundService.specialGroupMap.get(""+memberGroupId);
											if(nr==null){
												nr=new NoticeReceiver();
												BackGroundService.specialGroupMap.put(""+memberGroupId, nr);
											}
											Log.i("jsmith", "groupName=" + nr.getGroupName()+"memberAlianName="+memberAlianName);
											nr.setMemberAlainName(memberAlianName);
											nr.setMemberType(memberType);
										}
										
									}catch(Exception e){
										
									}
								}

							}
							
							// The database copy is replaced with every receiver now in the map,
							// including placeholders created from member data.
							groupMemberStore.clear();
							Iterator<String> iterator = BackGroundService.specialGroupMap
									.keySet().iterator();
							List<NoticeReceiver>specialList=new ArrayList<NoticeReceiver>();
							while (iterator.hasNext()) {
								String key = iterator.next();
								NoticeReceiver tempData = BackGroundService.specialGroupMap.get(""
										+ key);
								if(tempData!=null){
									specialList.add(tempData);
								}
							}
							groupMemberStore.saveAll(specialList);	
							
							
							// 删除已不存在的群组的成员文件
							File rootDir=new File(Constants.getSDPath()
									+ "/JalsaTec/" + Constants.account
									+ "/organization/" + Constants.account
									+ "/xml/group_members");
							// Deletes each member file whose base name before ".xml" is not an id
							// from this list. A file name without ".xml" makes indexOf return -1,
							// so substring throws and that file is kept.
							if(rootDir.exists()){
								File[] files=rootDir.listFiles();
								List<String> list=new ArrayList<String>();
								for(int i=0;i<files.length;i++){
									list.add(files[i].getName());
									
								}
								
								for(int i=0;i<list.size();i++){
									try{
										if(tmpMap.get(list.get(i).substring(0, list.get(i).indexOf(".xml")))==null){
											File file=new File(Constants.getSDPath()
													+ "/JalsaTec/" + Constants.account
													+ "/organization/" + Constants.account
													+ "/xml/group_members/" + list.get(i));
											file.delete();
										}
									}catch(Exception e){
									}
								}
							}

							if (InternalNoticeActiviy.handler != null) {
								Message msg = new Message();
								msg.what = 3;
								InternalNoticeActiviy.handler.sendMessage(msg);
							}
							// The flag is cleared while the lock is still held, and
							// BusinessMainActivity is notified after the lock is released.
							BackGroundService.isSpecialGroupSyncing = false;
							}
							if(BusinessMainActivity.mainHandler!=null){
								BusinessMainActivity.mainHandler.sendEmptyMessage(11);
							}
							super.run();
						}

					};
					thread.start();
				} else if (msg.what == 18) {
					Bundle bundle = msg.getData();
					NoticeReceiver tempData = (NoticeReceiver) bundle.getSerializable("noticeReceiver");
					Log.i("jsmith", "pecialGroupList.put add msg.what=" + msg.what);
					// Inserts or replaces one receiver in the special or internal map. On replace,
					// the member ids, types and names of the old entry are carried over, so an
					// update without member lists keeps them.
					if(tempData.isSpecial()){
						synchronized (BackGroundService.specialGroupMap) {
						NoticeReceiver nr=BackGroundService.specialGroupMap.get(""+ tempData.getGroupId());
						if(nr==null){
							BackGroundService.specialGroupMap.put("" + tempData.getGroupId(), tempData);
						}else{
							tempData.setMemberIds(nr.getMemberIds());
							tempData.setMemberTypes(nr.getMemberTypes());
							tempData.setMemberNames(nr.getMemberNames());
							BackGroundService.specialGroupMap.put("" + tempData.getGroupId(), tempData);
						}
						}
					}else{
						NoticeReceiver nr=BackGroundService.internalGroupMap.get(""+ tempData.getGroupId());
						if(nr==null){
							BackGroundService.internalGroupMap.put("" + tempData.getGroupId(), tempData);
						}else{
							tempData.setMemberIds(nr.getMemberIds());
							tempData.setMemberTypes(nr.getMemberTypes());
							tempData.setMemberNames(nr.getMemberNames());
							BackGroundService.internalGroupMap.put("" + tempData.getGroupId(), tempData);
						}
					}
					if (InternalNoticeActiviy.handler != null) {
						InternalNoticeActiviy.handler.sendEmptyMessage(1);
					}

				} else if (msg.what == 20) {
					// what 20 and 23 each send one list request to the native layer, gated by the
					// alert and organization support flags in BusinessConfig.
					if(BusinessConfig.isSupportAlert){
						JniRequestSender.msgProxy.special_notice_group_list_req();
					}

				} else if (msg.what == 23) {
					if(BusinessConfig.isSupportorganization){
						JniRequestSender.msgProxy.alert_group_list_req(0, null);
					}
				} else if (msg.what == 26) {
					Log.i("jsmith","showAlertDialog1 " + (Constants.mContext != null)
							+ "MainActivity.isEnter=" + BusinessMainActivity.isMainShowing);

				} else if (msg.what == 28) {
					Log.i("jsmith", "showIpservice handler 28"
							+ BusinessMainActivity.isMainShowing);
					Intent i = new Intent();
					i.setAction("com.zallania.jalsatec.broadcastreceiver.exit");
					i.putExtra("type", 4);
					sendBroadcast(i);

				}
				if (msg.what == 30) {
					Bundle bundle = msg.getData();
					MessageEntity me = (MessageEntity) bundle
							.getSerializable("messageEntity");
					Intent i = new Intent();
					i.setAction("com.zallania.jalsatec.broadcastreceiver.exit");
					i.putExtra("type", 8);
					i.putExtra("messageEntity", me);
					sendBroadcast(i);
				} else if (msg.what == 31) {
					Intent i = new Intent();
					i.setAction("com.zallania.jalsatec.broadcastreceiver.exit");
					i.putExtra("type", 1);
					sendBroadcast(i);

				} else if (msg.what == 32) {
					AppLogger
							.log("jsmith", "START_ALERT_SOUND_TIME_TASK timeout2");
					// Stops the vibration and emergency sound services, resets their running flags
					// and sends message 19 to ReportEmergencyActivity. All of this is skipped when
					// Constants.mContext is null.
					if(Constants.mContext != null){
						AppLogger
							.log("jsmith", "START_ALERT_SOUND_TIME_TASK timeout3");
						if (VibrateService.isVibrating) {
							Intent mainServiceIntent = new Intent(
									RestartMainProcessService.this,
									VibrateService.class);
							stopService(mainServiceIntent);
						}
						Intent mainServiceIntent = new Intent(
								RestartMainProcessService.this, ReceiverEmergencyService.class);
						stopService(mainServiceIntent);
						ReceiverEmergencyService.running = false;
						VibrateService.isVibrating = false;
						if (ReportEmergencyActivity.messageHandler != null) {
							ReportEmergencyActivity.messageHandler.sendEmptyMessage(19);
						}
					}

				}
				super.handleMessage(msg);
			}
		};
	}

	/** 从字节数组反序列化对象 */
	public Object deserializeObject(byte[] b) throws Exception {
		// Reads one Java-serialized object from the whole array; the caller must cast the result,
		// and IOException or ClassNotFoundException propagate through the throws clause.
		ObjectInputStream inputStream = new ObjectInputStream(
				new ByteArrayInputStream(b));
		Object ret = inputStream.readObject();
		inputStream.close();
		return ret;
	}

	public int getVersionCode() {
		// Fixed value 149, used by initDeviceInfo and to build the preference keys in
		// loadNewVersionInfo.
		return 149;
	}

	public void cleanUp() {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported: bindService clients get no interface.
		return null;
	}


}
