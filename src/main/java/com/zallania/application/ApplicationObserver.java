/*
 * Switches the app between foreground and background behaviour on lifecycle events, working
 * through static flags and handlers held by Constants, JNIMsgProxy and the activity classes.
 * onStop marks the app as in the background and tells the native proxy. It then updates the badge
 * and the ongoing notification through updateBadgeOnBackground, may restart two download tasks,
 * and ends the process when no activities remain. onResume reverses this: it marks the app
 * foreground, calls restoreForeground to retry login and clear notifications, and cancels those
 * tasks. When Constants.isUpdateUItoForeground is set, it also runs refreshAllUi, which posts
 * message codes to every live screen handler and restarts sync requests.
 */
package com.zallania.application;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.main.ShareToJalsaTecActivity;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.checkin.activity.CheckInReportedMembersActivity;
import com.zallania.jalsatec.checkin.activity.ManagerCheckInActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.BgLocationNotificationService;
import com.zallania.jalsatec.service.LoginService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyBadgeUtil;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.NetworkAddressUtil;

import logging.DebugLog;
import logging.Logger;

/**
 * Keeps no state of its own, so every method acts on static fields of other classes, and the order
 * of steps decides what the screens see.
 */
public class ApplicationObserver implements LifecycleObserver {

    final String tag = "ApplicationObserver";

    /**
     * 刷新所有相关页面
     */
    public void refreshAllUi(){

		// Three requests go out unconditionally, and each later message is posted only when its
		// static handler is non-null, so screens that do not exist yet are skipped silently.
		NoticeSender.syncFastAlertTypes();
		NoticeSender.requestClientInfo();
		NoticeSender.requestSonimSosGroup();

		if (NoticeSender.kickOffHandler != null) {
			NoticeSender.kickOffHandler
					.sendEmptyMessage(33);
		}

		if (InternalNoticeSendActivity.atHintHandler != null) {
			InternalNoticeSendActivity.atHintHandler
					.sendEmptyMessage(30);
		}

		if (NoticeSender.kickOffHandler != null) {
			NoticeSender.kickOffHandler.sendEmptyMessage(19);
		}
		if (Constants.mContext != null
				&& Constants.mContext instanceof ShareToJalsaTecActivity) {
			ShareToJalsaTecActivity.updateHandler
					.sendEmptyMessage(2);
		}

		// The reply flag is cleared before code 26 is posted, so whatever handles that code sees
		// it false until it is set again elsewhere.
		JNIMsgProxy.is_synchronous_data_res = false;
		if (NoticeSender.kickOffHandler != null) {
			NoticeSender.kickOffHandler.sendEmptyMessage(26);
		}

		if (ManagerCheckInActivity.checkInHandler != null) {
			ManagerCheckInActivity.checkInHandler
					.sendEmptyMessage(8);
		}
		if (CheckInReportedMembersActivity.reportHandler != null) {
			CheckInReportedMembersActivity.reportHandler
					.sendEmptyMessage(2);
		}

		// Code 120 reaches MainActivity only while the welcome-view flag is set.
		if (Constants.isNeedShowWelcomeView) {
			if (MainActivity.mainHandler != null) {
				MainActivity.mainHandler
						.sendEmptyMessage(120);
			}
		}

		// Code 93 is sent only on the first refresh in which these organization conditions hold;
		// isOrgManageEntered then stays true until a refresh finds them false. For example, three
		// refreshes with organizationShortNum 5, support on and client type 1 send 93 once.
		if (Constants.organizationShortNum > 0
				&& BusinessConfig.isSupportorganization
				&& Constants.softClientType == 1) {
			if (!BusinessMainActivity.isOrgManageEntered) {
				if (MainActivity.mainHandler != null) {
					MainActivity.mainHandler.sendEmptyMessage(93);
				}
			}
			BusinessMainActivity.isOrgManageEntered = true;
		} else {
			BusinessMainActivity.isOrgManageEntered = false;
		}

		if (BusinessMainActivity.mainHandler != null) {
			BusinessMainActivity.mainHandler.sendEmptyMessage(14);
		}

		if (BusinessMainActivity.mainHandler != null) {
			BusinessMainActivity.mainHandler.sendEmptyMessage(31);
		}
		if (MainActivity.mainHandler != null) {
			MainActivity.mainHandler.sendEmptyMessage(77);
		}
		if (MainActivity.mainHandler != null) {
			MainActivity.mainHandler
					.sendEmptyMessage(86);
		}
		// Both caches are emptied before code 16 is posted to kickOffHandler.
		NoticeSender.cachedValues.clear();
		NoticeSender.resultMap.clear();
		if (NoticeSender.kickOffHandler != null) {
			NoticeSender.kickOffHandler.sendEmptyMessage(16);
		}
		// pendingEventMap is replaced with the contents of cachedEventMap before code 75 is
		// posted; when mainHandler is null the copy does not happen at all.
		if (MainActivity.mainHandler != null) {
			MainActivity.pendingEventMap.clear();
			MainActivity.pendingEventMap.putAll(MainActivity.cachedEventMap);
			MainActivity.mainHandler
					.sendEmptyMessage(75);
		}

		// LoginActivity's handler takes precedence for code 3, and MainActivity gets code 38 only
		// when there is no login handler.
		if (LoginActivity.loginHandler != null) {
			LoginActivity.loginHandler.sendEmptyMessage(3);
		} else if (MainActivity.mainHandler != null) {
			MainActivity.mainHandler
					.sendEmptyMessage(38);
		}
		// When logged in, MainActivity gets code 46 at once; if it has no handler, LoginActivity
		// gets code 7 after 1500 ms instead.
		if (Constants.isLogin) {
			if (MainActivity.mainHandler != null) {
				MainActivity.mainHandler
						.sendEmptyMessage(46);
			} else {
				if (LoginActivity.loginHandler != null) {
					LoginActivity.loginHandler.sendEmptyMessageDelayed(
							7, 1500);
				}
			}
		}

		if (ReunificationOperateActivity.uiHandler != null
				&& ReunificationOperateActivity.isInResultPage) {
			ReunificationOperateActivity.uiHandler
					.sendEmptyMessage(10);
		}

		DebugLog.log("jdoe",
				"LoginActivity.shorNum="+BusinessLoginActivity.lastTime);
		if (BusinessMainActivity.mainHandler != null) {
			BusinessMainActivity.mainHandler.sendEmptyMessage(16);
		}

		JNIMsgProxy.is_alert_group_list_res = false;
		if (NoticeSender.kickOffHandler != null) {
			NoticeSender.kickOffHandler.sendEmptyMessage(10);
		}

		// Code 81 reaches the chat screen only when the user is in a group and both the
		// ChatActivity instance and its handler exist.
		if (Constants.isInGroup) {
			if (ChatActivity.instance != null) {
				if (ChatActivity.chatHandler != null) {
					ChatActivity.chatHandler
							.sendEmptyMessage(81);
				}
			}
		}

		// The instanceof checks on Constants.mContext limit a message to the screen that is
		// current; ReportChatActivity also needs a positive currentGroupId.
		if (Constants.mContext != null
				&& Constants.mContext instanceof ReportChatActivity) {
			if (ReportChatActivity.currentGroupId > 0) {
				if (ReportChatActivity.uiHandler != null) {
					ReportChatActivity.uiHandler
							.sendEmptyMessage(14);
				}
			}
		}

		// oldRosterPermission is reset to AppSettings.defaultIndex on every refresh.
		JNIMsgProxy.oldRosterPermission = AppSettings.defaultIndex;

		if (Constants.mContext != null && Constants.mContext instanceof TipTypeActivity) {
			if (TipTypeActivity.uiHandler != null) {
				// TipTypeActivity gets code 23 after a 1000 ms delay, and only while it is the
				// current context.
				TipTypeActivity.uiHandler.sendEmptyMessageDelayed(23, 1000);
			}
		}

		// The pending service id is sent as its long bytes, and the returned serial and the id are
		// stored as strings; for example, serial 7 for id 42 maps "7" to "42".
		if (LoginActivity.pendingServiceId > 0){
			int tempSerialNo = NoticeSender.requestOptionalTlv(
					ByteUtil.longToByte(LoginActivity.pendingServiceId),
					null);
			SubscribeActivity.sSeqToGroupId.put(tempSerialNo+"",
					LoginActivity.pendingServiceId+"");
		}

		// The catch wraps the whole loop, so the first task that throws stops every remaining
		// login task from running.
		try {
			for (int i = 0; i < MainActivity.loginTasks.size(); i++) {
				MainActivity.loginTasks.get(i).execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (MainActivity.mainHandler != null) {
			MainActivity.mainHandler
					.sendEmptyMessage(112);
		}

		// These logged-in messages are posted only after the login tasks above have run.
		if (Constants.isLogin) {
			if (BackgroundViewModel.dialogHandler != null) {
				BackgroundViewModel.dialogHandler
						.sendEmptyMessage(2);
			}
			if (NoticeGroupsActivity.noticeHandler != null) {
				NoticeGroupsActivity.noticeHandler
						.sendEmptyMessage(20);
			}
			if (Constants.isInGroup) {
				if (ChatActivity.instance != null) {
					if (ChatActivity.chatHandler != null) {
						ChatActivity.chatHandler
								.sendEmptyMessage(100);
					}
				}
			}
		}

		DebugLog.log("auth_res  result=1", "");
		// Same fallback as earlier: code 16 goes to MainActivity, or code 6 goes to LoginActivity
		// when MainActivity has no handler.
		if (MainActivity.mainHandler != null) {
			MainActivity.mainHandler
					.sendEmptyMessage(16);
		} else {
			if (LoginActivity.loginHandler != null) {
				LoginActivity.loginHandler.sendEmptyMessage(6);
			}
		}

		TaskHandler.startTask(-1004);
		NoticeSender.requestNoticeSync();
		// Cancelling -1022 before starting it makes each refresh restart that task.
		TaskHandler.cancelTask(-1022);
		TaskHandler.startTask(-1022);

		NoticeSender.sendIdPairRequest(0L, 0L);
		// With organization support, is_profile_ext_res is cleared and code 8 is posted; without
		// it, code 21 is posted instead. Both need kickOffHandler.
		if (NoticeSender.kickOffHandler != null
				&& BusinessConfig.isSupportorganization) {
			JNIMsgProxy.is_profile_ext_res = false;
			NoticeSender.kickOffHandler
					.sendEmptyMessage(8);
		} else {

			if (NoticeSender.kickOffHandler != null) {
				NoticeSender.kickOffHandler
						.sendEmptyMessage(21);
			}
		}
		// Code 13 is posted at once when the notice-groups screen has a handler, otherwise after
		// 3000 ms, and in both cases only if kickOffHandler exists.
		if (NoticeSender.kickOffHandler != null && NoticeGroupsActivity.noticeHandler != null) {
			NoticeSender.kickOffHandler
					.sendEmptyMessage(13);
		} else {
			if (NoticeSender.kickOffHandler != null) {
				NoticeSender.kickOffHandler.sendEmptyMessageDelayed(
						13, 3000);
			}
		}

		// isDataLoaded is reset on every refresh, but NoticeGroupsActivity gets code 10 only while
		// it is the current context.
		NoticeGroupsActivity.isDataLoaded = false;

		if (Constants.mContext != null
				&& Constants.mContext instanceof NoticeGroupsActivity) {

			if (NoticeGroupsActivity.noticeHandler != null) {
				NoticeGroupsActivity.noticeHandler
						.sendEmptyMessage(10);
			}
		}

		if (BackgroundViewModel.dialogHandler != null) {
			BackgroundViewModel.dialogHandler
					.sendEmptyMessage(2);
		}

		// A positive organizationShortNum clears isInitialized and sends code 15 with an int
		// "result" of 1 in its data bundle. isNeedReqOrganizationData then copies the
		// organization-support setting, and the message and emergency lists are emptied before the
		// other screens are told.
		if (Constants.organizationShortNum > 0) {
			BusinessMainActivity.isInitialized = false;

			if (BusinessMainActivity.mainHandler != null) {
				Message msg = new Message();
				msg.what = 15;
				msg.getData().putInt("result", 1);
				BusinessMainActivity.mainHandler.sendMessage(msg);
			}
			if (BusinessConfig.isSupportorganization) {
				JNIMsgProxy.isNeedReqOrganizationData = true;
			} else {
				JNIMsgProxy.isNeedReqOrganizationData = false;
			}

			BusinessLoginActivity.messageList.clear();
			JNIMsgProxy.emergencies.clear();

			if (MainActivity.mainHandler != null) {
				MainActivity.mainHandler
						.sendEmptyMessage(73);
			}

			if (BackgroundViewModel.dialogHandler != null) {
				BackgroundViewModel.dialogHandler.sendEmptyMessage(28);
			}
			if (Constants.mContext != null && Constants.mContext instanceof ReportEmergencyActivity) {
				if (ReportEmergencyActivity.messageHandler != null) {
					ReportEmergencyActivity.messageHandler
							.sendEmptyMessage(4);
				}
			}
		}

    }

	/*
	进入后台时,更新徽章及通知信息
	 */
	public void updateBadgeOnBackground() {
		try {
			// The count stays 0 while offline, so the badge is set to 0 then.
			int totalUnreadCount = 0;
			if (!Constants.isOffline) {
				totalUnreadCount = BackgroundViewModel.getUnreadCount();
			}
			com.zallania.jalsatec.utils.MyBadgeUtil.updateBadgeCount(
					MyApplication.getInstance(), totalUnreadCount);
			// 在系统登录状态下
			if (!Constants.isActive || null == Constants.mContext) {
				return;
			}

			// sysInfoCount is reset and the background and stop flags are set before the
			// notification is shown; restoreForeground clears isStop again.
			JNIMsgProxy.sysInfoCount = 0;
			Constants.isApplicationBackGround = true;
			Constants.isStop = true;

			if (Constants.SHOW_BACKGROUND_JALSATEC_ICON) {
				// 是否显示CrisisGo标识
				if (null != Constants.mContext) {
					// isPopUpShown is set here and cleared by restoreForeground.
					BackgroundViewModel.isPopUpShown = true;
					BackgroundViewModel.isNoticeShown = false;
					DebugLog.log("TAG",
							"showForgroundNotification start0 "
									+ MyApplication.isAppInBackground());
					showForegroundNotification();
				}
			}
		} catch (Exception e) {
			// Any exception is printed and swallowed, so onStop goes on with its remaining steps.
			e.printStackTrace();
		}
	}

	/*
	重新转前台
	 */
	public void restoreForeground() {
		// 如果用户没有登录过.
		try{
			if (!Constants.isLogin)
				return;

			if (Constants.isOffline) {
				// While offline, the background login delay is set to 180000 ms, three minutes,
				// and the auth counter is reset, whether or not the network is up.
				TaskHandler.backgroundLoginDelayTime = 180000;
				JNIMsgProxy.autherInCount = 0;

				boolean isConnectNetWork = NetworkAddressUtil.getInstance().isNetworkAvailable();
				DebugLog.log("backgroundservice", "isOffline="+Constants.isOffline+"isConnectNetWork="+isConnectNetWork);
				// Login is retried only when a network is available and not both kick flags are
				// true; for example, isKickOff true with isKicked false still retries. Task -1003
				// is restarted, and LoginService runs only when a current context exists.
				if (isConnectNetWork && Constants.isOffline&&(!JNIMsgProxy.isKickOff || !JNIMsgProxy.isKicked)) {
					if (Constants.isOffline) {
						TaskHandler.cancelTask(-1003);
						TaskHandler.startTask(-1003);
						if (Constants.mContext != null) {
							LoginService ls = new LoginService();
							ls.checkNetworkAndLogin();
						}

					}

				}

			}

			try {
				if (Constants.SHOW_BACKGROUND_JALSATEC_ICON) {
					if (null != Constants.mContext) {
						BackgroundViewModel.isPopUpShown = false;
						Logger.log("ApplicationObserver",
								"BackgroundViewModel isStartForegroundFinished"
										+ BackgroundViewModel.isNoticeShown);
					}
				}
				NotificationManager notificationManager = (NotificationManager) MyApplication
						.getInstance().getSystemService(
								MyApplication.getInstance().NOTIFICATION_SERVICE);
				// cancelAll removes every notification of this app, including the ongoing one with
				// id 2 from showForegroundNotification, and its failures are ignored.
				notificationManager.cancelAll();
				Logger.log("jdoe", "showNotification cancelAll3");
			}catch (Exception e){

			}
			// This line runs only if nothing above threw; otherwise the outer catch leaves isStop
			// true.
			Constants.isStop = false;

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void showForegroundNotification() {

		try {
			DebugLog.log("ApplicationObserver",
					"showForgroundNotification start1");

			Intent intent;

			// The tap target is LoginActivity when there is no current screen, otherwise the
			// current screen's class. The five screens listed below are instead reached through
			// MainActivity with isStartMain set.
			if (Constants.mContext == null) {

				intent = new Intent(MyApplication.getInstance(),
						LoginActivity.class);
			} else {
				intent = new Intent(MyApplication.getInstance(), Constants.mContext.getClass());
				if (Constants.mContext instanceof MeActivity
						|| (Constants.mContext instanceof NoticeGroupsActivity)
						|| (Constants.mContext instanceof BusinessMainActivity)
						|| (Constants.mContext instanceof MyiPassWebViewActivity)
						|| (Constants.mContext instanceof FastAlertActivity)) {
					intent = new Intent(Constants.mContext, MainActivity.class);
					intent.putExtra("isStartMain", true);
				}

			}

			intent.putExtra("flag", 1);

			String msg = MyApplication.getInstance().getResources().getString(R.string.login_str2);

			long when = System.currentTimeMillis();

			// CLEAR_TOP with SINGLE_TOP brings an existing instance of the target forward and
			// finishes the activities above it, rather than starting another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent
					.getActivity(
							MyApplication.getInstance(),
							0,
							intent,
							PendingIntent.FLAG_IMMUTABLE);
			String channelId = "channel_forground2";
			// From Android 8.0 a channel is required: the two older channel ids are deleted, with
			// failures ignored, and channel_forground2 is registered without badge or sound.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				NotificationManager notificationManager = null;

				String channelName = "JalsaTec";
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				NoOpHelper.noOp();
				NotificationChannel notificationChannel = com.jalsatec.alarm.myservice.NotificationChannelFactory.createChannel(
						channelId, channelName, importance);

				notificationManager = (NotificationManager) MyApplication
						.getInstance().getSystemService(
								Context.NOTIFICATION_SERVICE);
				try {
					notificationManager.deleteNotificationChannel("channel_1");
					notificationManager
							.deleteNotificationChannel("channel_forground");
				}catch (Exception e){

				}
				notificationChannel.setShowBadge(false);
				notificationChannel.setSound(null, null);
				notificationManager.createNotificationChannel(notificationChannel);
			}

			// ******************更改状态栏的默认View
			Intent fastAlertIntent = new Intent(MyApplication.getInstance(),
					MainActivity.class);
			// A tap on the custom layout opens MainActivity with isNeedShowLeft set; this
			// PendingIntent is mutable, unlike the main tap target.
			fastAlertIntent.putExtra("isNeedShowLeft", true);

			PendingIntent pendingNoticeIntent = PendingIntent.getActivity(
					MyApplication.getInstance(), 0, fastAlertIntent,
					PendingIntent.FLAG_MUTABLE);
			RemoteViews contentView = new RemoteViews(MyApplication.getInstance()
					.getPackageName(),
					R.layout.notification_fast_alert_layout);
			contentView
					.setOnClickPendingIntent(R.id.notification_view,
							pendingNoticeIntent);
			RemoteViews bigContentView = new RemoteViews(MyApplication.getInstance()
					.getPackageName(),
					R.layout.notification_fast_alert_layout);
			bigContentView
					.setOnClickPendingIntent(R.id.notification_view,
							pendingNoticeIntent);
			RemoteViews samllContentView = new RemoteViews(MyApplication.getInstance()
					.getPackageName(),
					R.layout.notification_fast_alert_small_layout);

			samllContentView
					.setOnClickPendingIntent(R.id.notification_view,
							pendingNoticeIntent);
			Notification notification = new Notification();
			Notification.Builder builder;
			// On Android 8.0 and later the builder is bound to the channel created above; older
			// versions use the constructor that takes no channel.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				com.jalsatec.alarm.myservice.NoOpUtils.doNothing();

				builder = com.jalsatec.alarm.myservice.NotificationBuilderFactory.createBuilder(

						MyApplication.getInstance(),

						channelId);

			} else {
				builder = new Notification.Builder(MyApplication.getInstance());
			}

			builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
			// Both branches set the same title, text, ticker, time, visibility and tap target;
			// only the fast-alert branch adds the custom collapsed and expanded layouts.
			if (MainActivity.isFastAlertNoticeEnabled()) {
				// 设置标题
				builder.setContentTitle(MyApplication.getInstance().getResources()
						.getString(com.binioter.guideview.R.string.app_name));
				// 設置內容
				builder.setContentText(msg);
				builder.setTicker(msg);
				builder.setVisibility(Notification.VISIBILITY_PRIVATE);
				builder.setWhen(when);
				builder.setContentIntent(pendingIntent);
				builder.setSound(null);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {

					builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
				}
				builder.setCustomContentView(contentView);
				builder.setCustomBigContentView(bigContentView);
				notification = builder.build();
				// FLAG_NO_CLEAR keeps clear-all from removing the notification, and
				// FLAG_FOREGROUND_SERVICE marks it as ongoing.
				notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
			} else {
				// 设置标题
				builder.setContentTitle(MyApplication.getInstance().getResources()
						.getString(com.binioter.guideview.R.string.app_name));
				
				// 設置內容
				builder.setContentText(msg);
				builder.setTicker(msg);
				builder.setWhen(when);
				builder.setVisibility(Notification.VISIBILITY_PRIVATE);
				
				builder.setContentIntent(pendingIntent);
				builder.setSound(null);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {

					builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
				}

				notification = builder.build();
				notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
			}
			NotificationManager nm = (NotificationManager) MyApplication.getInstance()
					.getSystemService(
							MyApplication.getInstance().NOTIFICATION_SERVICE);

			// The fixed id 2 makes each call replace the previous notification instead of adding
			// another.
			nm.notify(2, notification);
			DebugLog.log("TAG",
					"showForgroundNotification finished");

		} catch (Exception e) {
			// Failures are logged and swallowed, so the caller goes on undisturbed.
			DebugLog.log("TAG",
					"showForgroundNotification error="+e.toString());
			e.printStackTrace();
		}

	}

	@OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {


    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Constants.isApplicationBackGround = false;

		if (Constants.isInitProxy) {
			// The native proxy is told 1 for foreground only once it is initialised; onStop sends
			// 0 the same way.
			JniRequestSender.msgProxy.app_foregroud_state((byte) 1);
		}
		if (MyApplication.messageHandler != null) {
			MyApplication.messageHandler.sendEmptyMessage(2);
		}

		DebugLog.log("jdoe","ApplicationObserver ON_RESUME isActive"
							+Constants.isActive+" "+ MyApplication.relTimeLocationStarted+" "+ BgLocationNotificationService.bleScanning);
		restoreForeground();
		try {
			// Cancels the two download tasks that onStop may have started.
			TaskHandler.cancelTask(-1041);
			TaskHandler.cancelTask(-1040);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The flag is cleared before refreshAllUi runs, so one flagged resume runs one refresh;
		// the refresh also needs an active session.
		if (Constants.isUpdateUItoForeground && Constants.isActive) {
			Constants.isUpdateUItoForeground = false;
			refreshAllUi();

		}

		//恢复前台服务
		if (MyApplication.relTimeLocationStarted && !BgLocationNotificationService.serviceReady) {
			MyApplication.getInstance().restartLocationService();
		}else if (MyApplication.relTimeLocationStarted && BgLocationNotificationService.handler != null){
			BgLocationNotificationService.handler.sendEmptyMessage(3);
		}


    }



    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
		// Background state is set and sent to the native proxy before the badge and notification
		// update.
		Constants.isApplicationBackGround = true;

		Logger.log("jdoe","ApplicationObserver ON_STOP");
		DebugLog.log("jdoe","ActivityLifecycleCallbacks APP Background");
		if (Constants.isInitProxy) {
			JniRequestSender.msgProxy.app_foregroud_state((byte) 0);
		}

		updateBadgeOnBackground();


		// Download tasks restart only when online with organization support and at least one
		// supported auto-download has changed data, or resource maps or files are supported and
		// auto-downloaded. For example, online with isEmergencyChanged, autoDownChecklist and
		// isSupportOrgCheckList all true restarts both tasks.
		if(!Constants.isOffline&&BusinessConfig.isSupportorganization
				&&((JNIMsgProxy.isEmergencyChanged&&Constants.autoDownChecklist&&Constants.isSupportOrgCheckList)
				||(EvacutionActivity.isChanged&&Constants.autoDownMap&&Constants.isSupportOrgMap)
				||(Constants.isSupportResourceMap&&Constants.autoDownResourceMap)
				||(Constants.isSupportResourceFiles&&Constants.autoDownResourceDoc)
				||(EmergencyXmlManager.isEmgListChanged&&Constants.autoDownRoster&&Constants.isSupportOrgRoster
				||((JNIMsgProxy.isContactChanged||(EmergencyXmlManager.emergencyContactChanged&& EmergencyXmlManager.isNeedReadEmergency&&!Constants.external_contact_permission.equals("0")))&&Constants.autoDownContact&&Constants.isSupportOrgContact)))){
			try {
				TaskHandler.cancelTask(-1041);
				TaskHandler.startTask(-1041);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				TaskHandler.cancelTask(-1040);
				TaskHandler.startTask(-1040);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		DebugLog.log("ApplicationObserver",
				"activities="+Constants.activities.size()+
						" Constants.isActive="+Constants.isActive);

		// With no tracked activities left while the session is active, the app logs out when
		// online, ignores any logout failure, and ends the process with exit code 0.
		if (Constants.activities.size() == 0 && Constants.isActive) {
			try {
				if (!Constants.isOffline) {
					NoticeSender.logout();
				}
			} catch (Exception ex) {

			}
			System.exit(0);
		}
    }


}
