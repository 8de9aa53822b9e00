/*
 * Builds a settings screen whose switches for vibration, do-not-disturb, background notification
 * and offline messages update the "mysettings" preferences and shared flags in Constants, and
 * whose rows open further setting screens. onCreate loads preferences, binds views, paints the
 * switch states and installs a Handler, then attaches click listeners. onResume refreshes the
 * server address field and watches the window frame so the logout button is hidden while the
 * keyboard is up. The offline-message switch and retry icon send a mute request through
 * NoticeSender and store its sequence in pendingMsgSeq; the Handler's message 1 applies only the
 * reply carrying that sequence. Back navigation saves the typed server address, and logout stops
 * sounds, tasks and location before finishing.
 */
package com.zallania.jalsatec.activity.setting;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.RosterReader;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.android.mobile_emergency.app.entity.ItemInfo;
import com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.fcm.FcmPush;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import api.PanicReadTask;

import logging.DebugLog;
import logging.Logger;

/**
 * Its PanicReadTask callback, onSettingsChanged, defers a full rebuild to the next onResume.
 * Static fields are shared by every instance and keep their values after a screen is finished.
 */
public class MySettingsActivity extends BaseActivity implements View.OnClickListener, PanicReadTask{
	ContentDialog loadingDialog;
	/**
	 * Updated by the global-layout listener installed in onResume; true means the visible frame is
	 * more than 80% of the window height.
	 */
	boolean isKeyboardHidden = true;
	/**
	 * Kept between resumes so the previous listener can be removed before a new one is added;
	 * otherwise each resume would stack another listener on the same decor view.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
	private Button logoutButton;
	/**
	 * Log tag name; the constants below name the action and extras of the broadcast built in
	 * sendBadgeCount.
	 */
	private static final String TAG = "BadgeUtil";
	private static final String BADGE_PACKAGE_NAME_EXTRA = "badge_count_package_name";
	private static final String BADGE_CLASS_NAME_EXTRA = "badge_count_class_name";
	private static final String BADGE_COUNT_EXTRA = "badge_count";
	private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
	ImageView offlineIcon, disturbSwitchIcon, offlineMsgSwitchIcon,notificationSwitchIcon,vibrateSwitchIcon,backButtonIcon;
	SharedPreferences prefs;
	private RelativeLayout generalSettingLayout, feedbackLayout, msgSoundLayout, disturbLayout;
	RelativeLayout ipLayout, notificationLayout;
	View generalSettingBottomLine,serverSplitView,categorySoundSplitView, categorySoundSplitLine, disturbView, disturbSplitView,notificationSwitchView;
	LinearLayout autoDownloadLayout,warningLayout,vibrateLayout;
	private LinearLayout settingLayout;
	View offlineMsgBottomLine,msgSoundBottomLine;
	TextView aboutText, offlineErrorText,emergencyDownDescText;
	TextView disturbInfoText,notificationInfoText, vibrateInfoText;
	EditText serverAddressEdit;
	LinearLayout aboutLayout,offlineMsgLayout;
	View vibrateSplitView;
	private CheckBox checkBox;
	/**
	 * Set in updateViews from the "ip" preference, falling back to Constants.serverAddr when none
	 * is stored.
	 */
	String oldServerAddr = "";
	LinearLayout feedbackLineLayout;
	ImageView aboutNewTagIcon;
	/**
	 * Read from the "isDeveloperMode" preference in updateViews; when false, the server address
	 * row and its divider are hidden.
	 */
	boolean isDeveloperMode = false;
	TextView placeholderText;
	/**
	 * Shared by every debounced row in onClick, so a tap within 500 ms of the last accepted one is
	 * dropped. For example, About at t=1000 ms and then Feedback at t=1300 ms opens only About.
	 */
	long lastClickTime = 0;
	/**
	 * Sequence returned by the latest sendOfflineMuteRequest. Message 1 ignores replies whose
	 * msgSeq differs, so a late reply to an earlier toggle cannot overwrite the state shown for
	 * the newest request.
	 */
	public static int pendingMsgSeq;
	/**
	 * Static entry point for posting to this screen's Handler. It points at the Handler of the
	 * most recently built instance, or is null after that instance is destroyed.
	 */
	public static Handler messageHandler = null;
	/**
	 * Same object as messageHandler, kept per instance so onDestroy can tell whether the static
	 * reference still belongs to it.
	 */
	private Handler ownHandler;
	/**
	 * Set by resetAccountData to mirror Constants.isOffline at that moment: both false when
	 * online, both true when offline.
	 */
	public static boolean wasOffline = false;
	public static boolean isOffline = false;
	/**
	 * Loading dialog that Handler messages 1 and 5 dismiss if it is showing.
	 */
	ContentDialog offlineDialog;

	/**
	 * Walks the tree depth first and deletes each plain file through deleteFileSafely. Directories
	 * themselves are left in place, and a path that is neither a file nor a directory, such as a
	 * missing one, is ignored.
	 */
	private void deleteRecursively(File file) {
		if (file.isFile()) {
			deleteFileSafely(file);
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles returns null when a directory cannot be listed, so that case and an empty
			// directory both end the recursion here.
			if (children != null && children.length != 0) {
				for (int i = 0; i < children.length; i++) {
					deleteRecursively(children[i]);
				}
			}
		}
	}

	// Renames the file to a unique name before deleting it
	public static boolean deleteFileSafely(File file) {
		// Null input gives false without touching the file system. The new name is the current
		// time in milliseconds inside the same parent directory, and the result is whether
		// deleting that renamed path succeeded.
		if (file != null) {
			String renamedPath = file.getParent() + File.separator + System.currentTimeMillis();
			File renamed = new File(renamedPath);
			file.renameTo(renamed);
			return renamed.delete();
		}
		return false;
	}

	/**
	 * Finds this package's MAIN/LAUNCHER activity, first restricted to default-category matches
	 * and then, if that resolves nothing, with no flags. The class name is put into the badge
	 * broadcast.
	 */
	private static String getLauncherActivityName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.setPackage(context.getPackageName());
		intent.addCategory("android.intent.category.LAUNCHER");
		ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo == null) {
			resolveInfo = packageManager.resolveActivity(intent, 0);
		}
		return resolveInfo.activityInfo.name;
	}

	/**
	 * Broadcasts the count together with this package name and the launcher activity name; the
	 * logout button calls it with 0.
	 */
	public static void sendBadgeCount(Context context, int count) {
		Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
		intent.putExtra(BADGE_COUNT_EXTRA, count);
		intent.putExtra(BADGE_PACKAGE_NAME_EXTRA, context.getPackageName());
		intent.putExtra(BADGE_CLASS_NAME_EXTRA, getLauncherActivityName(context));
		context.sendBroadcast(intent);
	}

	/**
	 * Joins the AboutVersion string with the installed versionName. If the package lookup fails,
	 * the stack trace is printed and an empty string is returned, leaving the about text blank.
	 */
	private String getAboutVersionText() {
		String ret = "";
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo pi = packageManager.getPackageInfo(getPackageName(), 0);
			ret = getString(R.string.AboutVersion) + pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Must run after findViews, because every listener is attached to a view field that findViews
	 * fills. Both dialogs use the same loading layout and can be dismissed with back or an outside
	 * tap.
	 */
	private void setListeners() {
		offlineDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		offlineDialog.setCancelable(true);
		offlineDialog.setCanceledOnTouchOutside(true);

		loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		backButtonIcon.setOnClickListener(this);
		generalSettingLayout.setOnClickListener(this);
		warningLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		disturbSwitchIcon.setOnClickListener(this);
		notificationSwitchIcon.setOnClickListener(this);
		msgSoundLayout.setOnClickListener(this);
		vibrateSwitchIcon.setOnClickListener(this);
		autoDownloadLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		// Tapping the retry icon sends the register request again through requestOfflineMsg.
		View.OnClickListener ReConnectOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestOfflineMsg();
			}
		};
		offlineIcon.setOnClickListener(ReConnectOnClickListener);
		View.OnClickListener offlineSwitchListener = new View.OnClickListener() {

			// When online, a tap flips the per-account "isRevOfflineMsg_" preference (default
			// true) and sends a mute request that matches the new value. When offline, it only
			// shows a network error and changes nothing.
			public void onClick(View v) {
					
					if(!Constants.isOffline){
						// isOfflineON holds the value before the tap, so true means the user is
						// turning offline messages off.
						boolean isOfflineON = prefs.getBoolean("isRevOfflineMsg_" + Constants.account, true);
						if(isOfflineON){
							Logger.log("devuser", "setOFF1");
							offlineMsgSwitchIcon.setImageResource(R.mipmap.switch_off_icon);
							offlineIcon.setVisibility(View.GONE);
							offlineErrorText.setText(R.string.emergency_str148);
							offlineErrorText.setVisibility(View.VISIBLE);
						}else{
							Logger.log("devuser", "setON1");
							offlineMsgSwitchIcon.setImageResource(R.mipmap.switch_on_icon);
							offlineErrorText.setVisibility(View.GONE);
						}
						// Both branches clear "offline_set_res_", so an earlier confirmation no
						// longer counts until a new reply arrives. The stored receive flag becomes
						// the opposite of isOfflineON.
						if(!isOfflineON){
							android.content.SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("offline_set_res_" + Constants.account, false);
							editor.putBoolean("isRevOfflineMsg_" + Constants.account, true);
							editor.commit();
						}else{
							android.content.SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("offline_set_res_" + Constants.account, false);
							editor.putBoolean("isRevOfflineMsg_" + Constants.account, false);
							editor.commit();
						}
						String regId = "";
						
						// Fixed 256-byte token field for the request; the token copied in must
						// fit, and the bytes after it stay zero.
						byte[] byte_regId = new byte[256];
						regId = FcmPush.getToken();
						DebugLog.log("cb_offline_msg1", "regId=" + regId);

						// Without a token, turning messages off still sends an operation 0 request
						// with the buffer as allocated. Turning them on cannot register, so it
						// shows the failure text, the retry icon and a dialog.
						if (regId == null || regId.equals("")) {
							if (isOfflineON) {
								offlineIcon.setVisibility(View.GONE);
								offlineErrorText.setVisibility(View.VISIBLE);
								offlineErrorText.setText(R.string.emergency_str148);
								MainActivity.offlineMuteReqTime = System.currentTimeMillis();
								// Every send path in this file cancels and starts task -1024 again
								// for each request, after stamping
								// MainActivity.offlineMuteReqTime.
								TaskHandler.cancelTask(-1024);
								TaskHandler.startTask(-1024);
								// The returned sequence replaces pendingMsgSeq, so the Handler
								// accepts only the reply to this request.
								pendingMsgSeq = NoticeSender.sendOfflineMuteRequest((byte) 0, byte_regId,
										ByteUtil.int2byte(Constants.softVer), 0);
							} else {
								offlineIcon.setVisibility(View.VISIBLE);
								offlineErrorText.setVisibility(View.VISIBLE);
								offlineErrorText.setText(R.string.offline_register_failed);
								MyMessageDialog.Builder ab = new MyMessageDialog.Builder(MySettingsActivity.this);
								ab.setMessageRes(R.string.offline_register_failed_info);
								ab.setTitleRes(R.string.dialog_title);
								ab.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								ab.setNegativeHidden(true);
								MyMessageDialog ad = ab.buildAlertDialog();
								ad.show();
							}
						} else {
							// The token bytes fill the front of the 256-byte field; MainActivity
							// gets message 30 before the request when its handler exists.
							System.arraycopy(regId.getBytes(), 0, byte_regId, 0, regId.getBytes().length);
							if (MainActivity.mainHandler != null)
								MainActivity.mainHandler.sendEmptyMessage(30);
							boolean isRevOffineMsg = prefs.getBoolean("isRevOfflineMsg_" + Constants.account, true);
							if (offlineDialog != null) {
								if (offlineDialog.isShowing()) {

								}
							}
							// The operation byte follows the flag just written: 1 after turning
							// messages on, 0 after turning them off.
							if (isRevOffineMsg) {
								MainActivity.offlineMuteReqTime = System.currentTimeMillis();
								TaskHandler.cancelTask(-1024);
								TaskHandler.startTask(-1024);
								pendingMsgSeq = NoticeSender.sendOfflineMuteRequest((byte) 1, byte_regId,
										ByteUtil.int2byte(Constants.softVer), 0);
							} else {
								MainActivity.offlineMuteReqTime = System.currentTimeMillis();
								TaskHandler.cancelTask(-1024);
								TaskHandler.startTask(-1024);
								pendingMsgSeq = NoticeSender.sendOfflineMuteRequest((byte) 0, byte_regId,
										ByteUtil.int2byte(Constants.softVer), 0);
							}
						}
					}else{
						
						// Offline: nothing is written and no request is sent.
						MyMessageDialog.Builder ab=new MyMessageDialog.Builder(MySettingsActivity.this);
						ab.setMessageRes(R.string.network_error);
						ab.setTitleRes(R.string.dialog_title);
						ab.setPositiveButtonRes(R.string.ok,new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
						ab.setNegativeHidden(true);

						MyMessageDialog ad = ab.buildAlertDialog();
						ad.show();
					}
					
			}
		};
		offlineMsgSwitchIcon.setOnClickListener(offlineSwitchListener);

	}

	/**
	 * Paints the stored state onto the views and installs the Handler. It needs prefs and the view
	 * fields to be set already, so onCreate calls it after both.
	 */
	private void updateViews() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_common_title);
		titleTextView.setText(R.string.main_str10);
		String aboutVersionText = "";
		aboutVersionText += getAboutVersionText();
		aboutText.setText(aboutVersionText);
		oldServerAddr = prefs.getString("ip", Constants.serverAddr);

		isDeveloperMode = prefs.getBoolean("isDeveloperMode", false);
		if(!isDeveloperMode ){
			ipLayout.setVisibility(View.GONE);
			serverSplitView.setVisibility(View.GONE);
		}else{
			ipLayout.setVisibility(View.VISIBLE);
			serverSplitView.setVisibility(View.VISIBLE);
		}
		// This visibility is provisional; when logged in, it is set again below from
		// BusinessConfig.isSupportorganization.
		if(Constants.isLogin) {
			generalSettingBottomLine.setVisibility(View.VISIBLE);
		} else {
			generalSettingBottomLine.setVisibility(View.GONE);
		}
		// Offline-message display depends on two per-account flags: receiving wanted (default
		// true) and server confirmation (default false).
		boolean isRevOffineMsg = prefs.getBoolean("isRevOfflineMsg_" + Constants.account, true);
		boolean offlineMute_res = prefs.getBoolean("offline_set_res_" + Constants.account, false);
		// Constants.isVibrateOn is reloaded from the "vibrate" preference (default true) each time
		// the screen is built.
		Constants.isVibrateOn = prefs.getBoolean("vibrate", true);
		Logger.log("devuser", "offline_set_res=" + offlineMute_res);
		// Confirmed: hide the retry icon, and show the off notice only when receiving is turned
		// off. Not confirmed but wanted: show the retry icon and the register-failed text. Not
		// confirmed and not wanted leaves both views as laid out.
		if(offlineMute_res){
			offlineIcon.setVisibility(View.GONE);
			if(isRevOffineMsg){
			  offlineErrorText.setVisibility(View.GONE);
			}else{
			  offlineErrorText.setVisibility(View.VISIBLE);
			  offlineErrorText.setText(R.string.emergency_str148);
			}
		}else{
			if(isRevOffineMsg){
				offlineIcon.setVisibility(View.VISIBLE);
				offlineErrorText.setText(R.string.offline_register_failed);
				offlineErrorText.setVisibility(View.VISIBLE);
			}
		}
		// 设置顶部震动开关状态
		if (Constants.isVibrateOn) {
			vibrateSwitchIcon.setImageResource(R.mipmap.switch_on_icon);
		} else {
			vibrateSwitchIcon.setImageResource(R.mipmap.switch_off_icon);
		}

		// The do-not-disturb and notification switches show the Constants values as they are; this
		// method reads no preference for them.
		if (Constants.IS_DISTURB_MODEL) {
			disturbSwitchIcon.setImageResource(R.mipmap.switch_on_icon);
			disturbInfoText.setVisibility(View.VISIBLE);
		} else {
			disturbSwitchIcon.setImageResource(R.mipmap.switch_off_icon);
			disturbInfoText.setVisibility(View.GONE);
		}
		if (Constants.SHOW_BACKGROUND_JALSATEC_ICON) {
			notificationSwitchIcon.setImageResource(R.mipmap.switch_on_icon);
			notificationInfoText.setText(R.string.activity_my_setting_xml_str18);
		} else {
			notificationSwitchIcon.setImageResource(R.mipmap.switch_off_icon);
			notificationInfoText.setText(R.string.activity_my_setting_xml_str17);
		}
		serverAddressEdit.setText(oldServerAddr);
		// 设置离线消息开关的状态
		if (isRevOffineMsg) {
			Logger.log("devuser", "setON2");
			offlineMsgSwitchIcon.setImageResource(R.mipmap.switch_on_icon);
		} else {
			Logger.log("devuser", "setOFF2");
			offlineMsgSwitchIcon.setImageResource(R.mipmap.switch_off_icon);
		}
		// Logged in: logout shows, and the auto-download row follows isSupportorganization.
		// Constants.isArc also hides the vibration, warning and divider rows, and hides the
		// offline row when MyApplication has offline messages disabled. Logged out: the
		// account-bound rows below and logout are hidden, and the feedback line is shown.
		if(Constants.isLogin) {
			logoutButton.setVisibility(View.VISIBLE);
			feedbackLineLayout.setVisibility(View.GONE);
			if (BusinessConfig.isSupportorganization) {
				autoDownloadLayout.setVisibility(View.VISIBLE);
				generalSettingBottomLine.setVisibility(View.VISIBLE);
			} else {
				autoDownloadLayout.setVisibility(View.GONE);
				generalSettingBottomLine.setVisibility(View.GONE);
			}
			if(!MyApplication.isOfflineMsgEnabled && Constants.isArc) {
				offlineMsgLayout.setVisibility(View.GONE);
				offlineMsgBottomLine.setVisibility(View.GONE);
			}
			if(Constants.isArc) {
				vibrateLayout.setVisibility(View.GONE);
				vibrateSplitView.setVisibility(View.GONE);
				warningLayout.setVisibility(View.GONE);
				notificationSwitchView.setVisibility(View.GONE);
				disturbSplitView.setVisibility(View.GONE);
			}
		} else {
			autoDownloadLayout.setVisibility(View.GONE);
			vibrateLayout.setVisibility(View.GONE);
			vibrateSplitView.setVisibility(View.GONE);
			msgSoundLayout.setVisibility(View.GONE);
			offlineMsgLayout.setVisibility(View.GONE);
			offlineMsgBottomLine.setVisibility(View.GONE);
			msgSoundBottomLine.setVisibility(View.GONE);
			warningLayout.setVisibility(View.GONE);
			logoutButton.setVisibility(View.GONE);
			feedbackLineLayout.setVisibility(View.VISIBLE);
			categorySoundSplitView.setVisibility(View.GONE);
			categorySoundSplitLine.setVisibility(View.VISIBLE);
		}
		// Constants.isChromeBook hides the logout button when the screen is built.
		if(Constants.isChromeBook)
			logoutButton.setVisibility(View.GONE);
		
		// A non-empty Constants.newVersionName shows the new tag next to About.
		if(!Constants.newVersionName.equals("")){
			aboutNewTagIcon.setVisibility(View.VISIBLE);
		}else{
			aboutNewTagIcon.setVisibility(View.GONE);
		}
		
		// Assigning both fields in one step makes the static handler this instance's own,
		// replacing any earlier instance's. The Handler is created with no Looper argument, so it
		// binds to the thread running updateViews, which is the UI thread when called from
		// onCreate.
		messageHandler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message inputMessage) {
				int message_type = inputMessage.what;
				switch (message_type) {
				// Reply to a mute request. operateType echoes the operation byte sent (1 or 0 in
				// this file). A result of 1 is treated as accepted; any other result for operation
				// 1 shows the register-failed text and the retry icon.
				case 1:

					Bundle bundle = inputMessage.getData();
					byte operateType = bundle.getByte("operateType");
					int result = bundle.getInt("result");
					int msgSeq = bundle.getInt("msgSeq");
					// Replies whose sequence is not the latest pendingMsgSeq are dropped before
					// the dialog is touched.
					if(pendingMsgSeq!=msgSeq){
						
						return;
					}
					// Any exception from dismissing the dialog is caught and ignored, and the
					// reply is still applied.
					try{
						if(offlineDialog!=null){
							if(offlineDialog.isShowing()){
								offlineDialog.dismiss();
							}
							
						}
					}catch(Exception e){
						
					}
					if (result == 1) {
						if (operateType == 1) {
							Logger.log("devuser", "setON3");
							// Errors are cleared only when Constants.regId holds a token; with an
							// empty token, the failure state stays visible even after result 1.
							if (offlineIcon != null && operateType == 1&&!Constants.regId.equals("")) {
								offlineErrorText.setVisibility(View.GONE);
								offlineIcon.setVisibility(View.GONE);
							}
						} else {
							Logger.log("devuser", "setOFF3 operateType=" + operateType);
						}
					} else {
						if (operateType == 1) {
							Logger.log("devuser", "setON3");
							offlineIcon.setVisibility(View.VISIBLE);
							offlineErrorText.setVisibility(View.VISIBLE);
							offlineErrorText.setText(R.string.offline_register_failed);
						} else {
							Logger.log("devuser", "setOFF3 operateType=" + operateType);
						}
					}

					break;
				case 2:
					break;
				case 3://hide load dialog
					if(loadingDialog!=null&&loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					break;
				// Re-checks the stored flags and clears the error views only when registration is
				// confirmed, wanted and a token is known; this case never shows them.
				case 4:
					if(prefs != null) {
						if(offlineIcon != null) {
							boolean isRevOffineMsg = prefs.getBoolean("isRevOfflineMsg_" + Constants.account, true);
							boolean offlineMute_res = prefs.getBoolean("offline_set_res_" + Constants.account, false);
							if (offlineMute_res && isRevOffineMsg&&!Constants.regId.equals("")) {

								offlineIcon.setVisibility(View.GONE);
								offlineErrorText.setVisibility(View.GONE);
							}
						}
					}
					break;
					// Dismisses offlineDialog without applying any result.
					case 5:
						try {
							if (offlineDialog != null) {
								if (offlineDialog.isShowing()) {
									offlineDialog.dismiss();
								}
							}
						} catch (Exception e) {

						}
					break;
				}
				super.handleMessage(inputMessage);
			}
		};
	}

	/**
	 * Binds every view field and sets the fixed look: red logout button, visible back button and
	 * general settings row. It must run after setContentView, or every lookup returns null.
	 */
	private void findViews() {
		generalSettingBottomLine = findViewById(R.id.lay_general_setting_bottom_line);
		autoDownloadLayout = (LinearLayout) findViewById(R.id.lay_auto_download);
		vibrateLayout = (LinearLayout) findViewById(R.id.vibrate_view);
		vibrateSplitView = findViewById(R.id.vibrate_split_view);
		vibrateInfoText = (TextView) findViewById(R.id.tv_switch_vibratedisturb_info);
		serverAddressEdit = (EditText) findViewById(R.id.et_server_address);
		offlineMsgSwitchIcon = (ImageView) findViewById(R.id.iv_check_offline_msg);
		feedbackLayout = (RelativeLayout) findViewById(R.id.lay_feedback);
		disturbLayout = (RelativeLayout) findViewById(R.id.lay_disturb);
		disturbSwitchIcon = (ImageView) findViewById(R.id.iv_switch_disturb);
		notificationLayout = (RelativeLayout) findViewById(R.id.lay_notification);
		notificationSwitchIcon = (ImageView) findViewById(R.id.iv_switch_notification);
		notificationInfoText = (TextView) findViewById(R.id.tv_notification_info);
		aboutLayout = (LinearLayout) findViewById(R.id.lay_about);
		msgSoundLayout = (RelativeLayout) findViewById(R.id.lay_msg_sound);
		logoutButton = (Button) findViewById(R.id.btn_logout);
		logoutButton.setBackgroundColor(getResources().getColor(R.color.red));
		aboutText = (TextView) findViewById(R.id.tv_set_aboout);
		offlineMsgLayout = (LinearLayout) findViewById(R.id.lay_offline_msg);
		settingLayout = (LinearLayout) findViewById(R.id.lay_setting);

		backButtonIcon = (ImageView) findViewById(R.id.back_btn);
		backButtonIcon.setVisibility(View.VISIBLE);
		disturbInfoText = (TextView) findViewById(R.id.tv_disturb_info);
		offlineErrorText = (TextView) findViewById(R.id.tv_offline_error_info);
		msgSoundBottomLine = findViewById(R.id.msg_sound_bottom_line);
		offlineMsgBottomLine = findViewById(R.id.offline_msg_bottom_line);
		offlineIcon = (ImageView)findViewById(R.id.img_offline_icon);
		aboutNewTagIcon = (ImageView)findViewById(R.id.tv_about_new_tag);
		vibrateSwitchIcon = (ImageView) findViewById(R.id.iv_switch_vibrate);
		warningLayout = (LinearLayout) findViewById(R.id.lay_warning);
		feedbackLineLayout = (LinearLayout) findViewById(R.id.feadback_linelay);
		generalSettingLayout = (RelativeLayout) findViewById(R.id.lay_general_setting);
		generalSettingLayout.setVisibility(View.VISIBLE);
		generalSettingBottomLine.setVisibility(View.VISIBLE);
		serverSplitView = findViewById(R.id.server_lay_split_view);
		ipLayout = (RelativeLayout) findViewById(R.id.lay_ip);
		categorySoundSplitView = findViewById(R.id.catagory_sound_split_view);
		categorySoundSplitLine = findViewById(R.id.catagory_sound_split_line);
		disturbView = findViewById(R.id.disturb_view);
		disturbSplitView = findViewById(R.id.disturb_split_view);
		notificationSwitchView = findViewById(R.id.notification_switch_view);
		emergencyDownDescText = (TextView) findViewById(R.id.tv_emergency_down_description);
	}

	/**
	 * Order matters: the layout must exist before findViews, prefs before updateViews reads it,
	 * and the view fields before setListeners attaches to them. When Constants.isChromeBook is
	 * set, the screen stays on while this window shows.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_mysettings);
		prefs = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		findViews();
		updateViews();
		setListeners();
	}

	/**
	 * Removes all notifications this app has posted; any exception from the call is ignored.
	 */
	public void cancelAllNotifications() {
		try {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll();
		} catch(Exception e) {}
	}

	/**
	 * Drops cached rosters and the school version for the current account, and cuts its
	 * "xml"+account preferences down to a fixed set of login and feature keys. It then marks
	 * contact, emergency and evacuation data as changed and asks a main screen to refresh.
	 */
	public void resetAccountData() {
		RosterReader.studentRosters.clear();
		RosterReader.unitRosters.clear();
		if(!Constants.isOffline) {
			wasOffline = false;
			isOffline = false;
		}
		else {
			wasOffline = isOffline = true;
		}
		RosterDatabase rosterDatabase = new RosterDatabase();
		rosterDatabase.resetSchoolVersion(Constants.account);
		SharedPreferences offlineAccountSetting = MyApplication.getInstance().getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);
		Map<String, ?> map = offlineAccountSetting.getAll();
		SharedPreferences.Editor offlineAccountEditor = offlineAccountSetting.edit();
		String name = "", ip = "", shortNum = "", role = "", bizDomainId = "", bizGroupId = "";
		boolean isSupportorganization = false;
		// Defaults used when a key is absent or has the wrong type: empty strings, zero numbers,
		// false for organization support, true for the feature flags, and MainActivity's current
		// value for the fast-alert flag.
		boolean isSupportFastAlertFirstShow = MainActivity.isSupportFastAlertFirstShow;
		long loginShortNum = 0;
		long organizationShortnum =0;
		boolean isSupportSafety = offlineAccountSetting.getBoolean("isSupportSafety", true);
		boolean isSupportAlert = offlineAccountSetting.getBoolean("isSupportAlert", true);
		boolean isSupportNotice = offlineAccountSetting.getBoolean("isSupportNotice", true);
		boolean isSupportNoticeCreate = offlineAccountSetting.getBoolean("isSupportNoticeCreate", true);
		boolean isSupportAlertGroupCreate = offlineAccountSetting.getBoolean("isSupportAlertGroupCreate", true);
		// Each cast sits inside the try, so an entry of an unexpected type is skipped and keeps
		// its default. For example, "loginShortNum" stored as an Integer fails the Long cast and
		// is rewritten as 0.
		for (Map.Entry<String, ?> m : map.entrySet()) {
			String key = "";
			try {
				m = (Map.Entry<String, ?>) m;
				key = m.getKey();
				if (key.equals("name"))
					name = (String) m.getValue();
				if (key.equals("ip"))
					ip = (String) m.getValue();
				if (key.equals("shortNum"))
					shortNum = (String) m.getValue();
				if (key.equals("loginShortNum"))
					loginShortNum = (Long) m.getValue();
				if (key.equals("role"))
					role = (String) m.getValue();
				if (key.equals("bizGroupId"))
					bizGroupId = (String) m.getValue();
				if (key.equals("bizDomainId"))
					bizDomainId = (String) m.getValue();
				if (key.equals("isSupportorganization"))
					isSupportorganization = (Boolean) m.getValue();
				if (key.equals("organization_shortnum"))
					organizationShortnum = (Long) m.getValue();
				if (key.equals("isSupportFastAlertFirstShow"))
					isSupportFastAlertFirstShow = (Boolean) m.getValue();
				if( key.equals("isSupportSafety") )
					isSupportSafety = (Boolean)m.getValue();
				if( key.equals("isSupportAlert") )
					isSupportAlert = (Boolean)m.getValue();
				if( key.equals("isSupportNotice") )
					isSupportNotice = (Boolean)m.getValue();
				if( key.equals("isSupportNoticeCreate") )
					isSupportNoticeCreate = (Boolean)m.getValue();
				if( key.equals("isSupportAlertGroupCreate") )
					isSupportAlertGroupCreate = (Boolean)m.getValue();
			} catch (Exception e) {

			}
		}
		// The clear is committed on its own before the kept values are written, so every other key
		// in the file is removed; between the two commits the file is empty.
		offlineAccountEditor.clear();
		offlineAccountEditor.commit();
		offlineAccountEditor.putString("name", name);
		offlineAccountEditor.putString("ip", ip);
		offlineAccountEditor.putString("shortNum", shortNum);
		offlineAccountEditor.putLong("loginShortNum", loginShortNum);
		offlineAccountEditor.putString("role", role);
		offlineAccountEditor.putString("bizDomainId", bizDomainId);
		offlineAccountEditor.putString("bizGroupId", bizGroupId);
		offlineAccountEditor.putLong("organization_shortnum",organizationShortnum);
		offlineAccountEditor.putBoolean("isSupportorganization",isSupportorganization);
		offlineAccountEditor.putBoolean("isSupportFastAlertFirstShow",isSupportFastAlertFirstShow);
		offlineAccountEditor.putBoolean("isSupportSafety", isSupportSafety);
		offlineAccountEditor.putBoolean("isSupportAlert", isSupportAlert);
		offlineAccountEditor.putBoolean("isSupportNotice", isSupportNotice);
		offlineAccountEditor.putBoolean("isSupportNoticeCreate", isSupportNoticeCreate);
		offlineAccountEditor.putBoolean("isSupportAlertGroupCreate", isSupportAlertGroupCreate);
		offlineAccountEditor.commit();
		// A configured internal contact URL marks contacts for reload.
		if(Constants.internal_contact_url!=null&&!Constants.internal_contact_url.equals("")){
			JNIMsgProxy.isContactChanged = true;
		}
		try {
			// Any stored school for the roster date marks the emergency list as changed; an
			// exception from the database read is ignored.
			List<SchoolContact> schoolDatabase = rosterDatabase.getSchools(RosterReader.rosterDate, Constants.account);
			if (schoolDatabase != null && schoolDatabase.size() > 0)
				EmergencyXmlManager.isEmgListChanged = true;
		} catch (Exception e) {

		}
		// Flags the evacuation screen only when at least one roster unit exists, then clears every
		// unit's selection.
		if(EmergencyXmlManager.mapRosterUnits != null) {
			Iterator in = EmergencyXmlManager.mapRosterUnits.entrySet().iterator();
			if (in.hasNext())
				EvacutionActivity.isChanged = true;
			while (in.hasNext()) {
				ItemInfo itemInfo = (ItemInfo) ((Map.Entry) in.next()).getValue();
				itemInfo.setSelected(false);
			}
		}
		// A stored emergency contact with non-empty content is marked as changed.
		if(EmergencyXmlManager.emergencyContactEntry != null &&
				!EmergencyXmlManager.emergencyContactEntry.getContent().equals(""))
			EmergencyXmlManager.emergencyContactChanged = true;
		// Only one refresh is sent: message 29 to BusinessMainActivity when its handler exists,
		// otherwise message 90 to MainActivity.
		if(BusinessMainActivity.mainHandler != null)
			BusinessMainActivity.mainHandler.sendEmptyMessage(29);
		else if(MainActivity.mainHandler != null)
			MainActivity.mainHandler.sendEmptyMessage(90);
	}

	/**
	 * Stops location tracking, cancels tasks -1008, -1007 and -1003, and silences alert and panic
	 * sounds, then finishes and logs out through NoticeSender. Unlike the logout button, it
	 * changes no login flags or preferences.
	 */
	public void stopServicesAndExit() {
		if(MyApplication.relTimeLocationStarted)
			MyApplication.getInstance().stopLocationService();
		TaskHandler.cancelTask(-1008);
		if(com.zallania.jalsatec.service.AlertSoundPlayer.alertSoundPlaying)
			com.zallania.jalsatec.service.AlertSoundPlayer.stopAlertSound();
		TaskHandler.cancelTask(-1007);
		if(PanicSound.panicActive)
			PanicSound.stop();

		TaskHandler.cancelTask(-1003);
		MySettingsActivity.this.finish();
		NoticeSender.logout();
	}

	/**
	 * Calls onCreate directly on this instance, so the layout is set again and the views, Handler
	 * and listeners are rebuilt without the system recreating the activity; no saved state is
	 * passed.
	 */
	public void recreateActivity() {
		onCreate(null);
	}

	/**
	 * Set by onSettingsChanged and consumed once in onResume, which clears it and rebuilds the
	 * screen.
	 */
	boolean pendingRecreate = false;
	/**
	 * Only records the change; the rebuild waits for onResume so it runs with the screen in the
	 * foreground.
	 */
	@Override
	public void onSettingsChanged(String mode) {
		pendingRecreate = true;
	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed so none reach the Handler after this screen is gone. The
		// static messageHandler is nulled only if it still points at this instance's Handler,
		// because a newer instance may have replaced it.
		if (ownHandler != null) {
			ownHandler.removeCallbacksAndMessages(null);
			if (messageHandler == ownHandler) {
				messageHandler = null;
			}
		}
		super.onDestroy();
	}

	/**
	 * Reloads Constants.serverAddr from the "ip" preference, keeping the current value when none
	 * is stored.
	 */
	public void loadServerAddress() {
		Constants.serverAddr = prefs.getString("ip", Constants.serverAddr);
	}

	/**
	 * Retry path for offline-message registration. It clears the confirmation flag and, with a
	 * token, always sends operation 1 whatever the stored receive flag is. Without a token, it
	 * shows the failure dialog and sends nothing; when offline, it only shows the network error.
	 */
	public void requestOfflineMsg() {
		if(!Constants.isOffline) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("offline_set_res_" + Constants.account, false);
			editor.commit();
			String regId = "";
			
			byte[] byte_regId = new byte[256];
			regId = FcmPush.getToken();
			Logger.log("devuser", "OFFLINE_MSG_MUTE_REQ regId=" + regId);
			DebugLog.log("cb_offline_msg1", "regId=" + regId);

			if (regId == null || regId.equals("")) {
				MyMessageDialog.Builder ab = new MyMessageDialog.Builder(this);
				ab.setMessageRes(R.string.offline_register_failed_info);
				ab.setTitleRes(R.string.dialog_title);
				ab.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				ab.setNegativeHidden(true);
				MyMessageDialog ad2 = ab.buildAlertDialog();
				ad2.show();
			} else {
				System.arraycopy(regId.getBytes(), 0, byte_regId, 0, regId.getBytes().length);
				// When MainActivity's handler exists, it is sent messages 30 and 16 before the
				// request.
				if (MainActivity.mainHandler != null)
					MainActivity.mainHandler.sendEmptyMessage(30);
				if (MainActivity.mainHandler != null) {
					MainActivity.mainHandler.sendEmptyMessage(16);
				}
				MainActivity.offlineMuteReqTime = System.currentTimeMillis();
				TaskHandler.cancelTask(-1024);
				TaskHandler.startTask(-1024);
				pendingMsgSeq = NoticeSender.sendOfflineMuteRequest((byte)1, byte_regId, ByteUtil.int2byte(Constants.softVer), 0);
			}
		} else {
			MyMessageDialog.Builder ab=new MyMessageDialog.Builder(MySettingsActivity.this);
			ab.setMessageRes(R.string.network_error);
			ab.setTitleRes(R.string.dialog_title);
			ab.setPositiveButtonRes(R.string.ok,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			ab.setNegativeHidden(true);

			MyMessageDialog ad2 = ab.buildAlertDialog();
			ad2.show();
		}
	}

	/**
	 * Order: reload Constants.serverAddr from storage, write the raw typed text to "ip", then let
	 * saveServerAddress replace a blank entry with the default and react to the change before the
	 * screen closes.
	 */
	@Override
	public void onBackPressed() {
		Logger.log("devuser", "onback1");
		loadServerAddress();
		Logger.log("devuser", "onback2");
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("ip", serverAddressEdit.getText() + "");
			editor.commit();
		}
		saveServerAddress();
		Logger.log("devuser", "onback3");
		super.onBackPressed();
		Logger.log("devuser", "onback4");
	}

	/**
	 * A non-blank entry becomes the server address as typed, and a blank one falls back to the
	 * EditAddressActivity_str2 string. The stored address is compared with oldServerAddr, the value
	 * read when the screen was built.
	 */
	public void saveServerAddress() {
		String newAddr = serverAddressEdit.getText().toString();
		DebugLog.log("devuser", "ipsave oldIP=" + oldServerAddr + "newip=" + newAddr + "Constants.isLogin="
				+ Constants.isLogin + "isOffline=" + Constants.isOffline);
		android.content.SharedPreferences.Editor editor = prefs.edit();
		if (newAddr != null && !newAddr.trim().equals("")) {
			Constants.serverAddr = newAddr + "";
			editor.putString("ip", newAddr + "");
		} else {
			Constants.serverAddr = MySettingsActivity.this.getString(R.string.EditAddressActivity_str2);
			editor.putString("ip", Constants.serverAddr);
			newAddr = Constants.serverAddr;
		}
		editor.commit();
		// Logged in and online with a changed address: the connection is treated as lost and the
		// sync flags are cleared. NoticeSender gets messages 2 and 1, NoticeGroupsActivity gets 5,
		// and FastAlertActivity gets 6, where their handlers exist.
		if (!oldServerAddr.equals(newAddr) && Constants.isLogin && !Constants.isOffline) {
			Logger.log("devuser", "offline_info");
			DebugLog.log("JNIMsgProxy", "offline_info");
			Constants.isOffline = true;
			NoticeGroupsActivity.isMessageSyncing = false;
			NoticeGroupsActivity.isTitleUpdating = false;

			if (NoticeSender.messageHandler != null) {
				NoticeSender.messageHandler.sendEmptyMessage(2);
			}
			if (NoticeSender.messageHandler != null) {
				NoticeSender.messageHandler.sendEmptyMessage(1);
			}
			if (NoticeGroupsActivity.noticeHandler != null) {
				NoticeGroupsActivity.noticeHandler.sendEmptyMessage(5);
			}
			if (FastAlertActivity.fastAlertHandler != null) {
				FastAlertActivity.fastAlertHandler.sendEmptyMessage(6);
			}
		}

		// Not logged in or already offline: only the login screen is told, with message 16.
		// Because the branch above sets isOffline, a change made while logged in and online
		// reaches this branch too.
		if (!oldServerAddr.equals(newAddr) && (!Constants.isLogin || Constants.isOffline)) {
			if (LoginActivity.loginHandler != null) {
				LoginActivity.loginHandler.sendEmptyMessage(16);

			}
		}

		// Server-specific URLs are loaded from a preference file named after the new address. Keys
		// missing there become empty strings, REQ_NEWS_FREQUENCY becomes 0, and any exception
		// leaves the remaining values unchanged.
		try {
			SharedPreferences settings = getSharedPreferences("register_url_res" + Constants.serverAddr, Context.MODE_PRIVATE);
			Constants.URL_REGISTER = settings.getString("URL_REGISTER", "");
			Constants.URL_FAQ = settings.getString("URL_FAQ", "");
			Constants.URL_USERS = settings.getString("URL_USERS", "");
			Constants.URL_FEEDBACK = settings.getString("URL_FEEDBACK", "");
			Constants.URL_FEATURES = settings.getString("URL_FEATURES", "");
			Constants.URL_TERMS = settings.getString("URL_TERMS", "");
			Constants.URL_PRIVACY = settings.getString("URL_PRIVACY", "");
			Constants.REQ_NEWS_FREQUENCY = settings.getInt("REQ_NEWS_FREQUENCY", 0);
			Constants.URL_FEEDBACK_ATTACHMENT = settings.getString("URL_FEEDBACK_ATTACHMENT", "");
			Logger.log("devuser", "Constants.URL_REGISTER=" + Constants.URL_REGISTER + "Constants.URL_FEATURES=" + Constants.URL_FEATURES);
			Constants.URL_FORGET_PWD = settings.getString("URL_FORGET_PWD", "");
			Constants.URL_SSO_WEB = settings.getString("URL_SSO_WEB", "");
			Constants.OMAS_JSON_INFO = settings.getString("OMAS_JSON_INFO", "");
		}catch (Exception e){

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Navigation rows share the 500 ms debounce on lastClickTime; the three switches below
		// have none and act on every tap.
		case R.id.lay_auto_download:
			if(System.currentTimeMillis() - lastClickTime < 500) {
				return;
			}
			lastClickTime = System.currentTimeMillis();
			startActivity(new Intent(this,AutoUpdateSettingActivity.class));
			break;
		case R.id.lay_about:
			if(System.currentTimeMillis() - lastClickTime < 500) {
				return;
			}
			lastClickTime = System.currentTimeMillis();
			Intent intent1 = new Intent();
			intent1.setClass(this, AboutActivity.class);
			startActivity(intent1);
			break;
		case R.id.lay_feedback:
			if(System.currentTimeMillis() - lastClickTime < 500) {
				return;
			}
			lastClickTime = System.currentTimeMillis();
			Intent intent = new Intent();
			intent.setClass(this, FeedbackWebActivity.class);
			startActivity(intent);
			break;
		case R.id.lay_general_setting:
			if(System.currentTimeMillis() - lastClickTime < 500) {
				return;
			}
			lastClickTime = System.currentTimeMillis();
			Intent intent2 = new Intent();
			intent2.setClass(this, GeneralSettingActivity.class);
			startActivity(intent2);
			break;
		case R.id.lay_warning:
			if(System.currentTimeMillis() - lastClickTime < 500) {
				return;
			}
			lastClickTime = System.currentTimeMillis();
			Intent intent3 = new Intent();
			intent3.setClass(this, SoundFlashSettingActivity.class);
			startActivity(intent3);
			break;
		case R.id.lay_msg_sound:
			if(System.currentTimeMillis() - lastClickTime < 500) {
				return;
			}
			lastClickTime = System.currentTimeMillis();
			Intent soundIntent = new Intent();
			soundIntent.setClass(this, SoundSetActivity.class);
			startActivity(soundIntent);
			break;
			// The icon and caption are chosen from the state before the toggle, then the "vibrate"
			// preference and Constants.isVibrateOn are flipped to match.
			case R.id.iv_switch_vibrate:
			if (!Constants.isVibrateOn) {
				vibrateSwitchIcon.setImageResource(R.mipmap.switch_on_icon);
				vibrateInfoText.setText(R.string.MySettingActivity_str9);
			} else {
				vibrateSwitchIcon.setImageResource(R.mipmap.switch_off_icon);
				vibrateInfoText.setText(R.string.MySettingActivity_str8);
			}
			if (Constants.isVibrateOn) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("vibrate", false);
				editor.commit();
				Constants.isVibrateOn = false;
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("vibrate", true);
				editor.commit();

				Constants.isVibrateOn = true;
			}
			break;
			// Flips Constants.SHOW_BACKGROUND_JALSATEC_ICON and stores it as "isNeedNotification";
			// the icon and caption follow the new value.
			case R.id.iv_switch_notification:
			if (Constants.SHOW_BACKGROUND_JALSATEC_ICON) {
				Constants.SHOW_BACKGROUND_JALSATEC_ICON = false;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isNeedNotification", false);
				editor.commit();
				notificationSwitchIcon.setImageResource(R.mipmap.switch_off_icon);
				notificationInfoText.setText(R.string.activity_my_setting_xml_str17);
			} else {
				Constants.SHOW_BACKGROUND_JALSATEC_ICON = true;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isNeedNotification", true);
				editor.commit();
				notificationSwitchIcon.setImageResource(R.mipmap.switch_on_icon);
				notificationInfoText.setText(R.string.activity_my_setting_xml_str18);
			}
			break;
		// Flips Constants.IS_DISTURB_MODEL, stores it as "isDisturbModel", and shows the info text
		// only while it is on.
		case R.id.iv_switch_disturb:
			if (Constants.IS_DISTURB_MODEL) {
				Constants.IS_DISTURB_MODEL = false;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isDisturbModel", false);
				editor.commit();
				disturbSwitchIcon.setImageResource(R.mipmap.switch_off_icon);
				disturbInfoText.setVisibility(View.GONE);
			} else {
				Constants.IS_DISTURB_MODEL = true;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isDisturbModel", true);
				editor.commit();
				disturbSwitchIcon.setImageResource(R.mipmap.switch_on_icon);
				disturbInfoText.setVisibility(View.VISIBLE);
			}
			break;
		// Logout is debounced, then clears notifications and the badge. It switches Constants to
		// logged out, offline and inactive, and stops location, tasks, alert, panic and release
		// sounds and vibration before finishing.
		case R.id.btn_logout:
			if (System.currentTimeMillis() - lastClickTime < 500) {
				return;
			}
			cancelAllNotifications();
			lastClickTime = System.currentTimeMillis();
			sendBadgeCount(MySettingsActivity.this, 0);

			// IS_DISTURB_MODEL is set true in memory only; the "isDisturbModel" preference is not
			// written here.
			Constants.IS_DISTURB_MODEL = true;

			Constants.isLogin = false;

			Logger.log("devuser", "GPSService.isGPSServiceRunning=" + MyApplication.relTimeLocationStarted);
			if (MyApplication.relTimeLocationStarted) {
				MyApplication.getInstance().stopLocationService();
			}
			TaskHandler.cancelTask(-1008);
			if (com.zallania.jalsatec.service.AlertSoundPlayer.alertSoundPlaying) {
				com.zallania.jalsatec.service.AlertSoundPlayer.stopAlertSound();
			}
			TaskHandler.cancelTask(-1007);
			if (PanicSound.panicActive) {
				PanicSound.stop();
			}
			if (VibrateManager.isVibrating) {
				VibrateManager.stop();
			}
			if (PlayReleaseSoundService.releasing) {
				PlayReleaseSoundService.stopReleaseSound();
			}

			Constants.isOffline = true;

			if (VibrateManager.isVibrating) {
				VibrateManager.stop();
			}

			if (AlertSoundPlayer.alertActive) {
				AlertSoundPlayer.stopAlertSound();
			}
			// With isActive false, onResume of this screen finishes it at once.
			Constants.isActive = false;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isDirectLogin", false);
			Logger.log("devuser", "isSSOLogin=" + Constants.isSSOLogin);
			// For single sign-on logins, the stored account and alias are blanked in the same
			// commit that turns off direct login.
			if (prefs.getBoolean("isSSOLogin", false)) {
				editor.putString("account", "");
				editor.putString("account_alias", "");
			}
			editor.commit();

			TaskHandler.cancelTask(-1003);
			// finish is called before NoticeSender.logout, and isOffline is set true again just
			// before that call.
			MySettingsActivity.this.finish();
			Constants.isOffline = true;
			NoticeSender.logout();

			break;
		// The back arrow goes through onBackPressed, so it also saves the server address.
		case R.id.back_btn:
			if(System.currentTimeMillis() - lastClickTime < 500) {
				return;
			}
			lastClickTime = System.currentTimeMillis();
		    onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds first if settings changed while paused, then refreshes the address field, registers
	 * the keyboard listener again, and finishes if no longer active.
	 */
	@Override
	protected void onResume() {
		if (pendingRecreate) {
			pendingRecreate = false;
			recreateActivity();
		}
		// Constants.mContext points at this screen each time it comes to the front.
		Constants.mContext = this;
		if (prefs != null) {
			if (serverAddressEdit != null) {
				String myLastIP = prefs.getString("ip", Constants.serverAddr);

				// A stored address that is null or blank falls back to Constants.serverAddr; the
				// cursor is then placed at the end of the text.
				if (myLastIP != null && !myLastIP.trim().equals("")) {
					serverAddressEdit.setText(myLastIP);
				} else {
					serverAddressEdit.setText(Constants.serverAddr);
				}
				try{
					if(!serverAddressEdit.getText().toString().equals("")){
						serverAddressEdit.setSelection(serverAddressEdit.getText().toString().length());
					}
				}catch(Exception e){
					
				}
				serverAddressEdit.setSelected(false);
			}
		}

		final View decorView = this.getWindow().getDecorView();
		ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
		if (keyboardLayoutListener != null) {
			viewTreeObserver.removeGlobalOnLayoutListener(keyboardLayoutListener);
		}
		keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				Rect r = new Rect();
				decorView.getWindowVisibleDisplayFrame(r);

				// Treat the keyboard as hidden when the visible frame covers most of the window
				if ((double)(r.bottom - r.top)/decorView.getHeight() > 0.8) {

					// Example: a 2000 px window with a 1700 px visible frame gives 0.85, so the
					// keyboard counts as hidden and logout returns when logged in. A 1100 px frame
					// gives 0.55, so logout is hidden while typing.
					isKeyboardHidden = true;

					if (Constants.isLogin) {
						logoutButton.setVisibility(View.VISIBLE);
					}

				} else {

					isKeyboardHidden = false;
					logoutButton.setVisibility(View.GONE);

				}
				Logger.log("devuser", "isHidden=" + isKeyboardHidden);
			}
		};
		viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener);
		super.onResume();

		// Checked after super.onResume; once logout has set isActive false, returning here
		// finishes the screen.
		if (!Constants.isActive) {
			MySettingsActivity.this.finish();
		}
		// Resets the background unread count and posts message 5 to NoticeSender's handler; both
		// happen only when that handler exists.
		if (NoticeSender.messageHandler != null) {
			Message message_send = new Message();
			Constants.backgroundUnReadCount = 0;
			message_send.what = 5;
			if (NoticeSender.messageHandler != null) {
				NoticeSender.messageHandler.sendMessage(message_send);
			}
		}
	}

}
