package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.jalsatec.oleddisplay.RotaryKnobEventReceiver;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.db.MusterUsersDao;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.db.JalsaTecConfirmMsgDao;
import com.jalsatec.alarm.db.JalsaTecMsgDao;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.main.ShareToJalsaTecActivity;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.checkin.activity.CheckInReportedMembersActivity;
import com.zallania.jalsatec.checkin.activity.ManagerCheckInActivity;
import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.handler.task.TimerEventCodes;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import logging.DebugLog;
import logging.Logger;
import model.AlertMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class JNIMsgProxy  {
	/**
	 * Set to the current time on every successful login, together with loginTime.
	 */
	public static long loginInTime=0;
	public static boolean isNeedDeleteApplyListData = false;
	/**
	 * Reset to 0 on each successful login.
	 */
	public static int autherInCount = 0;
	public static long loginTime=0;
	public static int oldRosterPermission = 0;
	/**
	 * Reset to false on each foreground successful login.
	 */
	public static boolean is_synchronous_data_res = false;

	public static boolean isNeedReqOrganizationData = false;
	/**
	* APP是否需要再次登陆。 true 需要再次登陆；false 不需要再次登陆。
	* */

	public static boolean isNeedForceLoginAgain = false;

	/**
	 * Cleared when an organization login succeeds.
	 */
	public static List<SortableEntry> emergencies = new ArrayList<>();

	/**
	 * Reset to false on each foreground successful login.
	 */
	public static boolean is_alert_group_list_res = false;

	/**
	 * Reset to false before message 8 requests the profile again.
	 */
	public static boolean is_profile_ext_res = false;

	public static Map<String, IncidentDetail> map = new HashMap<>();
	
	
	/**
	 * Handles the native authentication result. A result of 1 means success, and other codes
	 * select error handling. userShortNum is saved only when non-zero. organization_shortnum > 0
	 * marks an organization login and is persisted per account.
	 */
	public void auth_res(int result,int userShortNum,long organization_shortnum){

		DebugLog.log("JNIMsgProxy", "auth_res result=" + result+"IS_DISTURB_MODEL="+Constants.IS_DISTURB_MODEL+"organization_shortnum="+organization_shortnum);
		// The alarm-device build handles auth on its own and returns. None of the steps below run
		// for it.
		if (Constants.isSiyataAlarm) {
			if (result == 1) {
				try {
					String auth_res_echo_json = JniRequestSender.msgProxy
							.get_echo_info();
					JSONObject ping_obj = new JSONObject(auth_res_echo_json);
					long ping_echo = ping_obj.getLong("echo");

					// The result is unused, but a missing "timeout" throws here and skips the log
					// line. The login state below is still set.
					ping_obj.getLong("timeout");
					DebugLog.log("JNIMsgProxy", "auth_res echo_json="
							+ auth_res_echo_json + "ping_echo=" + ping_echo);

				} catch (JSONException err) {
					err.printStackTrace();
				}
				DeviceInfo.isLoggedIn = true;
				DeviceInfo.shortNum = userShortNum;
				DeviceInfo.loginRetryCount = 0;

				byte[] silenceModedata = new byte[JniRequestSender.msgProxy
						.get_userInfo_length("silence_mode")];

				JniRequestSender.msgProxy.get_userInfo_payload(
						"silence_mode", silenceModedata);

				String silenceState = new String(silenceModedata).trim();

				byte[] online_token = new byte[JniRequestSender.msgProxy
						.get_userInfo_length("online_token")];


				JniRequestSender.msgProxy.get_userInfo_payload(
						"online_token", online_token);
				DeviceInfo.onlineToken = new String(online_token).trim();
				Constants.updateBizConfig();
				if (silenceState.equals("1")) {
					DeviceInfo.silenceMode = 1;
				} else {
					DeviceInfo.silenceMode = 0;
				}
				DebugLog.log("JNIMsgProxy","auth_res silenceState="+silenceState);
				loginTime=System.currentTimeMillis();
				autherInCount=0;
				loginInTime=System.currentTimeMillis();
				AppBootstrap.getInstance().cancelLoginTimer();
				if(DeviceInfo.unreadMessages.size() == 0)
				{
					// Unread messages, up to 2000, are reloaded only when the in-memory list is
					// empty, so a reconnect keeps what is already held.
					DeviceInfo.unreadMessages = new JalsaTecMsgDao(MyApplication.getInstance()).getRecentUnReadMessages(2000);
					RotaryKnobEventReceiver.showUnReadPages(null);
					AppBootstrap.getInstance().cancelUnreadCheck();
					// 5*60 evaluates to 300.
					long delayMs = 5*60;
					AppBootstrap.getInstance().scheduleUnreadCheck(delayMs);
				}

				JniRequestSender.sendNoticeGroupListReq();
				// Pending confirmations are resent on a separate thread, keeping the database read
				// off the thread that delivered auth_res.
				new Thread(){
					@Override
					public void run() {
						try {
							List<AlertMessage> confirmList = new JalsaTecConfirmMsgDao(MyApplication.getInstance()).getAllMessages();
							if (confirmList.size() > 0) {
								JniRequestSender.resendConfirmMessages(confirmList);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.run();
					}
				}.start();
			} else {
				DeviceInfo.isLoggedIn = false;
			}
			// The alarm main screen gets message 6 for both success and failure, after isLoggedIn
			// has been updated.
			Handler handler = com.jalsatec.alarm.MainActivity.handler;
			if (handler != null) {
				handler.sendEmptyMessage(6);
			}
			return;
		}
		if(result == 1){
			isNeedForceLoginAgain = false;
		}
		// Cleared on every result outside the alarm-device build, failures included.
		NoticeSender.pendingIds.clear();
		// This is a successful re-login while the app is in the background. It refreshes config
		// and state without the foreground UI messages, then returns. The shared steps after the
		// main if/else therefore never run for it; the ones it needs are repeated inside this
		// block.
		if(MyApplication.isAppInBackground() && (result == 1 && Constants.isLogin)){
			// The foreground path resets this to false, so it stays true only after a background
			// login.
			Constants.isUpdateUItoForeground = true;
			isNeedReqOrganizationData = false;
			if(MainActivity.cachedParams != null){
				MainActivity.cachedParams.clear();
			}

			try {
				String auth_res_echo_json = JniRequestSender.msgProxy
                        .get_echo_info();
				JSONObject ping_obj = new JSONObject(auth_res_echo_json);
				long ping_echo = ping_obj.getLong("echo");

				// The value is read and dropped, but getLong still throws if "timeout" is missing
				// or not numeric. That skips the next line, so pingIntervalMillis changes only
				// when both "echo" and "timeout" parse.
				ping_obj.getLong("timeout");
				// "echo" is in seconds and is stored as milliseconds. For example, echo 30 gives
				// 30000.
				MyApplication.pingIntervalMillis = ping_echo * 1000;
				DebugLog.log("JNIMsgProxy", "auth_res echo_json="
						+ auth_res_echo_json + "ping_echo=" + ping_echo);

			} catch (JSONException err) {
				err.printStackTrace();
			}
			try {
				// An account with no stored "json_data" yields "", which makes new JSONObject
				// throw. The outer catch then leaves every URL below at its previous value.
				String jsonStr = MyApplication.getInstance().getSharedPreferences(Constants.account + "_api", Context.MODE_PRIVATE).getString("json_data", "");
				JSONObject jsonObject = new JSONObject(jsonStr);
				// Each key has its own try, so one missing key skips only that URL and the rest
				// still update. "watch_scan_api_url" is checked with has() and never throws when
				// absent.
				try {
					if (jsonObject.has("watch_scan_api_url")) {
						Constants.watch_scan_api_url = jsonObject.getString("watch_scan_api_url");
					}
				}catch (JSONException e){
					e.printStackTrace();
				}

				try {
					Constants.ROSTER_EVENT_MAIN_API = jsonObject.getString("roster_event_api_url");
				}catch (Exception e){
					e.printStackTrace();
				}

				try {
					Constants.URL_DRILL_ALERT_DESCRIPTION = jsonObject.getString("drill_details_api_url");
				}catch (Exception e){
					e.printStackTrace();
				}
				try {
					// All derived URLs are rebuilt from this base together. If the key is missing,
					// none of them change. For example, a base "B" gives "B/v1.0/roster/" for
					// REUNIFICATION_STUDENT_INFO_API.
					Constants.api_service_main_url = jsonObject.getString("api_service_main_url");
					Constants.emergency_main_api_url = Constants.api_service_main_url + "/v1.0/proxy/getDataSourceFromProxy";
					Constants.TeamXAPIUrl = Constants.api_service_main_url + "/v2.0/taskM/";
					Constants.academy_api_url = Constants.api_service_main_url + "/v1.0/academy/";
					Constants.assessAPIUrl = Constants.api_service_main_url + "/v1.0/safetyAssessment/";
					Constants.REUNIFICATION_STUDENT_INFO_API = Constants.api_service_main_url + "/v1.0/roster/";
					Constants.QR_CODE_INFO_API =  Constants.api_service_main_url + "/v1.0/safetyIPassApp/";
					Constants.JALSATEC_CONFIG_API = Constants.api_service_main_url + "/v1.0/cgConfig/";
					Constants.MBTILES_REQ_API = Constants.api_service_main_url + "/ecomm-biz-http/icontrol/http/monitor/eoc/v1.0/getMbitlesMetaDataByApp";
					Constants.REUNIFICATION_SITE_MBTILES_REQ_API = Constants.api_service_main_url + "/reunification-service/http/reunification/v1.0/getEventSiteMbTilesMetaDataByApp";
				}catch (JSONException e){
					e.printStackTrace();
				}
				Logger.log("devlog", "auth_res jsonStr=" + jsonStr+"Constants.QR_CODE_INFO_API="+Constants.QR_CODE_INFO_API);
				try {
					Constants.de_escaltion_api_main_url = jsonObject.getString("de_escalation_api_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.alert_details_api_main_url = jsonObject.getString("alert_details_api_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.map_api_main_url = jsonObject.getString("map_api_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.site_assessment_main_url = jsonObject.getString("site_assessment_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.threat_assessment_main_url = jsonObject.getString("threat_assessment_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.sms_detail_url = jsonObject.getString("sms_detail_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.email_detail_url = jsonObject.getString("email_detail_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
			}catch (Exception e){

			}
			Constants.isOffline = false;
			Constants.loginType = 0;
			Constants.currentOnLineMute = 0;
			try {
				byte[] mainSetting = new byte[JniRequestSender.msgProxy
						.get_userInfo_length("fast_alert_main_interface")];
				JniRequestSender.msgProxy
						.get_userInfo_payload(
								"fast_alert_main_interface",
								mainSetting);
				// Unlike the other payloads this string is not trimmed. Only a payload of exactly
				// "1" turns the flag on; padding or a trailing NUL leaves it false.
				String mainSettingStr = new String(mainSetting);
				Logger.log("devlog", "fast_alert_main_interface="
						+ mainSettingStr);
				if (mainSettingStr.equals("1")) {
					MainActivity.fastAlertFirstShow = true;
				} else {
					MainActivity.fastAlertFirstShow = false;
				}
			} catch (Exception e) {
				// Any failure in this block, including a negative length from get_userInfo_length,
				// falls back to false, so the flag is never left at an old value.
				MainActivity.fastAlertFirstShow = false;
				e.printStackTrace();
			}

			try {
				byte[] mainSetting = new byte[JniRequestSender.msgProxy
						.get_userInfo_length("welcome_interface")];
				JniRequestSender.msgProxy
						.get_userInfo_payload(
								"welcome_interface",
								mainSetting);
				String mainSettingStr = new String(mainSetting);
				Logger.log("devlog", "welcome_interface="
						+ mainSettingStr);
				if (mainSettingStr.equals("1")) {
					Constants.isNeedShowWelcomeView = true;
				} else {
					Constants.isNeedShowWelcomeView = false;
				}
			} catch (Exception e) {
				Constants.isNeedShowWelcomeView = false;
				e.printStackTrace();
			}

			byte[] version_name = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("version_name")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"version_name", version_name);

			String name = new String(version_name).trim();

			byte[] out_new_version_info = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("url")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"url", out_new_version_info);

			String new_version_info = new String(out_new_version_info).trim();

			byte[] out_support_alert = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("alert_property")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"alert_property", out_support_alert);

			String supportAlert = new String(out_support_alert).trim();

			byte[] out_support_notice = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("notice_property")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"notice_property", out_support_notice);

			String supportNotice = new String(out_support_notice).trim();

			byte[] silenceModedata = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("silence_mode")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"silence_mode", silenceModedata);

			String silenceState = new String(silenceModedata).trim();

			byte[] org_property = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("org_property")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"org_property", org_property);

			String org_propert = new String(org_property).trim();
			String org_pro_propert = "";
			// This payload is read only when its length is positive. Otherwise org_pro_propert
			// stays "", which never equals "1".
			int org_pro_property_len = JniRequestSender.msgProxy
					.get_userInfo_length("org_pro_property");
			if (org_pro_property_len > 0) {
				byte[] org_pro_property = new byte[org_pro_property_len];
				JniRequestSender.msgProxy.get_userInfo_payload(
						"org_pro_property", org_pro_property);
				org_pro_propert = new String(org_pro_property).trim();
			}
			byte[] online_token = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("online_token")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"online_token", online_token);

			Constants.online_token = new String(online_token).trim();
			Constants.updateBizConfig();

			byte[] bizGroupIdData = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("bizGroupId")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"bizGroupId", bizGroupIdData);

			String bizGroupId = new String(bizGroupIdData).trim();

			// trim() after new String never yields null. "0" from the server means no group and is
			// stored as "".
			if (bizGroupId == null || bizGroupId.trim().equals("0")) {
				bizGroupId = "";
			}
			Constants.bizGroupId = bizGroupId;

			byte[] bizDomainIdData = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("bizDomainId")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"bizDomainId", bizDomainIdData);

			String bizDomainId = new String(bizDomainIdData).trim();

			if (bizDomainId == null || bizDomainId.trim().equals("0")) {
				bizDomainId = "";
			}
			Constants.bizDomainId = bizDomainId;
			
			// The online token is masked in the log.
			DebugLog.log("auth_res" ,"supportAlert="+supportAlert
								+"supportNotice="+supportNotice
								+"silenceState="+silenceState
								+"org_propert="+org_propert
								+"online_token="+"***"
								+"bizGroupId="+bizGroupId
								+"bizDomainId="+bizDomainId);
						
			// Organization support needs either org flag to be "1" and softClientType == 1. Any
			// other combination turns it off.
			if (!(org_propert.equals("1") || org_pro_propert.equals("1"))
					|| Constants.softClientType != 1) {
				BusinessConfig.isSupportorganization = false;
			} else {
				BusinessConfig.isSupportorganization = true;
			}
			
			if (silenceState.equals("1")) {
				Constants.onLineMute = 1;
			} else {
				Constants.onLineMute = 0;
			}

			if (supportAlert.equals("1")) {
				BusinessConfig.isSupportAlert = true;
			} else {
				BusinessConfig.isSupportAlert = false;
			}

			if (supportNotice.equals("1")) {
				BusinessConfig.isSupportNotice = true;
			} else {
				BusinessConfig.isSupportNotice = false;
			}

			SharedPreferences.Editor xmlEditor = MyApplication
					.getInstance()
					.getSharedPreferences("xml" + Constants.account,
							Context.MODE_PRIVATE).edit();
			
			Logger.log("devlog", "main BusinessConfig.isSupportAlert1="
					+ BusinessConfig.isSupportAlert);

			xmlEditor.putBoolean("isSupportAlert",
					BusinessConfig.isSupportAlert);
			xmlEditor.putBoolean("isSupportNotice",
					BusinessConfig.isSupportNotice);
			xmlEditor.putBoolean("isSupportorganization",
					BusinessConfig.isSupportorganization);
			xmlEditor.putBoolean("isSupportFastAlertFirstShow",
					MainActivity.fastAlertFirstShow);

			xmlEditor.putLong("organization_shortnum",organization_shortnum);
			xmlEditor.putString("bizGroupId",bizGroupId);
			xmlEditor.putString("bizDomainId",bizDomainId);
			// commit() writes synchronously, so these per-account values are on disk before the
			// code below runs.
			xmlEditor.commit();
			// Vibration defaults to on when the setting was never saved.
			Constants.isVibrateOn = MyApplication.getInstance().getSharedPreferences("mysettings", Context.MODE_PRIVATE).getBoolean("vibrate", true);

			if (organization_shortnum > 0
					&& BusinessConfig.isSupportorganization
					&& Constants.softClientType == 1) {
				BusinessMainActivity.isGroupLoading = true;
			} else {
				BusinessMainActivity.isGroupLoading = false;
			}
				
			Logger.log("devlog", "auth_res111=" + result + "userShortNum="
					+ userShortNum + "name=" + name + "url=" + "new_version_info="
					+ new_version_info);
			Constants.isOffline = false;
			loginTime=System.currentTimeMillis();
			// 180000 ms is 3 minutes.
			TaskHandler.loginDelayMs = 180000;
			autherInCount=0;
			isNeedDeleteApplyListData = true;
			NoticeGroupsActivity.isMessageSyncing = false;
			NoticeGroupsActivity.isTitleUpdating = false;
			loginInTime=System.currentTimeMillis();
			// name comes from new String and is never null, so the outcome depends only on whether
			// the "url" payload is empty. newVersionUrl is always cleared. The url payload goes
			// into newVersionInfoUrl.
			if (name != null && !new_version_info.equals("")) {
				Constants.hasNewVersion = true;
				Constants.newVersionName = name;
				Constants.newVersionUrl = "";
				Constants.newVersionInfoUrl = new_version_info;
			} else {
				Constants.hasNewVersion = false;

				Logger.log("devlog", "Constants.hasNewVersion JniMSutil 246");
				Constants.newVersionName = "";
				Constants.newVersionUrl = "";
				Constants.newVersionInfoUrl = "";
			}

			BusinessLoginActivity.lastTime = organization_shortnum;
			Constants.organizationShortNum = organization_shortnum;
			if(userShortNum!=0){
				SharedPreferences mySharedPreferences = MyApplication
						.getInstance().getSharedPreferences("mysettings",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putLong(Constants.account+"_shortNum", userShortNum);
				editor.commit();
			}
			if (Constants.isLogin) {
				Logger.log("devlog", "auth_res1=" + result);
				TaskHandler.stopTimer(-1003);

				Constants.shortNum=userShortNum;
			}
			LoginActivity.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						MessageDao dao=new MessageDao();
						Map<String,List<Long>> groupedList=  dao.getGroupedIds();
						Set<String> keySet=groupedList.keySet();
						for (Iterator<String> i=keySet.iterator(); i.hasNext();)
						{
							String key=i.next();
							List<Long> ids=groupedList.get(key);
							// Keys are group ids parsed as long. A non-numeric key throws, and the
							// empty catch then ends the loop, so later groups are not requested.
							NoticeSender.getNoticeMessageDetails(Long.parseLong(key), ids);
						}
					}catch (Exception e){

					}
				}
			});

			SharedPreferences mySharedPreferences= MyApplication
					.getInstance()
					.getSharedPreferences("ORG_RESOURCE",
							Context.MODE_PRIVATE);
			
			Constants.resource_doc_down_api=mySharedPreferences.getString("resource_doc_down_api"+Constants.account, "");
			Constants.resource_map_down_api=mySharedPreferences.getString("resource_map_down_api"+Constants.account, "");

			NoticeSender.requestMapResources(1);
			NoticeSender.requestDocResources(1);

			try
			{
				// One listener throwing stops the loop, so later listeners miss the offline
				// change.
				for(int i=0;i<MusterEventDetailsActivity.listeners.size();i++)
				{
					MusterEventDetailsActivity.listeners.get(i).offlineChanged();
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}

			if(result==1) {
				try {
					MusterUsersDao mu = new MusterUsersDao();
					mu.uploadAllSubmittingMuster();
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			if (ChatActivity.messageHandler != null) {
				// Removing the pending message first means repeated auth results leave one message
				// 37, fired 500 ms after the latest one.
				ChatActivity.messageHandler.removeMessages(37);
				ChatActivity.messageHandler.sendEmptyMessageDelayed(37, 500);
			}
			if (OngoingAlertActivity.messageHandler != null) {
				OngoingAlertActivity.messageHandler.removeMessages(4);
				OngoingAlertActivity.messageHandler.sendEmptyMessageDelayed(4, 500);
			}

			NoticeSender.updateOnlineState(true);
			return;
		}
		// Foreground path: success refreshes config and notifies screens, and failure marks the
		// client offline.
		Constants.isUpdateUItoForeground = false;
		isNeedReqOrganizationData = false;
		if(MainActivity.cachedParams != null){
			MainActivity.cachedParams.clear();
		}
		if (result == 1) {
			try {
				String auth_res_echo_json = JniRequestSender.msgProxy
						.get_echo_info();
				JSONObject ping_obj = new JSONObject(auth_res_echo_json);
				long ping_echo = ping_obj.getLong("echo");

				ping_obj.getLong("timeout");
				// Same rule as the background path: this runs only if "timeout" parsed too,
				// otherwise the previous ping interval stays. For example, echo 45 gives 45000.
				MyApplication.pingIntervalMillis = ping_echo * 1000;
				DebugLog.log("JNIMsgProxy", "auth_res echo_json="
						+ auth_res_echo_json + "ping_echo=" + ping_echo);

			} catch (JSONException err) {
				err.printStackTrace();
			}
			try {
				String jsonStr = MyApplication.getInstance().getSharedPreferences(Constants.account + "_api", Context.MODE_PRIVATE).getString("json_data", "");
				JSONObject jsonObject = new JSONObject(jsonStr);
				try {
					if (jsonObject.has("watch_scan_api_url")) {
						Constants.watch_scan_api_url = jsonObject.getString("watch_scan_api_url");
					}
				}catch (JSONException e){
					e.printStackTrace();
				}

				try {
					Constants.ROSTER_EVENT_MAIN_API = jsonObject.getString("roster_event_api_url");
				}catch (Exception e){
					e.printStackTrace();
				}

				try {
					Constants.URL_DRILL_ALERT_DESCRIPTION = jsonObject.getString("drill_details_api_url");
				}catch (Exception e){
					e.printStackTrace();
				}
				try {
					// If the key is missing, every URL built from the base keeps its previous
					// value. A base "B" gives "B/v2.0/taskM/" for TeamXAPIUrl.
					Constants.api_service_main_url = jsonObject.getString("api_service_main_url");
					Constants.emergency_main_api_url = Constants.api_service_main_url + "/v1.0/proxy/getDataSourceFromProxy";
					Constants.TeamXAPIUrl = Constants.api_service_main_url + "/v2.0/taskM/";
					Constants.academy_api_url = Constants.api_service_main_url + "/v1.0/academy/";
					Constants.assessAPIUrl = Constants.api_service_main_url + "/v1.0/safetyAssessment/";
					Constants.REUNIFICATION_STUDENT_INFO_API = Constants.api_service_main_url + "/v1.0/roster/";
					Constants.QR_CODE_INFO_API =  Constants.api_service_main_url + "/v1.0/safetyIPassApp/";
					Constants.JALSATEC_CONFIG_API = Constants.api_service_main_url + "/v1.0/cgConfig/";
					Constants.MBTILES_REQ_API = Constants.api_service_main_url + "/ecomm-biz-http/icontrol/http/monitor/eoc/v1.0/getMbitlesMetaDataByApp";
					Constants.REUNIFICATION_SITE_MBTILES_REQ_API = Constants.api_service_main_url + "/reunification-service/http/reunification/v1.0/getEventSiteMbTilesMetaDataByApp";
				}catch (JSONException e){
					e.printStackTrace();
				}
				Logger.log("devlog", "auth_res jsonStr=" + jsonStr+"Constants.QR_CODE_INFO_API="+Constants.QR_CODE_INFO_API);
				try {
					Constants.de_escaltion_api_main_url = jsonObject.getString("de_escalation_api_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.alert_details_api_main_url = jsonObject.getString("alert_details_api_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.map_api_main_url = jsonObject.getString("map_api_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.site_assessment_main_url = jsonObject.getString("site_assessment_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.threat_assessment_main_url = jsonObject.getString("threat_assessment_main_url");
				}catch (JSONException e){
					e.printStackTrace();
				}

				try {
					Constants.sms_detail_url = jsonObject.getString("sms_detail_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
				try {
					Constants.email_detail_url = jsonObject.getString("email_detail_url");
				}catch (JSONException e){
					e.printStackTrace();
				}
			}catch (Exception e){

			}

			Constants.isOffline = false;
			Constants.loginType = 0;
			NoticeSender.syncFastAlertTypes();
			NoticeSender.requestClientInfo();
			NoticeSender.requestSonimSosGroup();
			if(NoticeSender.kickOffHandler != null) {
				NoticeSender.kickOffHandler.sendEmptyMessage(33);
			}
			if(InternalNoticeSendActivity.atHintHandler != null){
				InternalNoticeSendActivity.atHintHandler.sendEmptyMessage(30);
			}
			if(NoticeSender.kickOffHandler != null){
				NoticeSender.kickOffHandler.sendEmptyMessage(19);
			}
			// The instanceof test also rules out a null mContext, so only a visible share screen
			// is told.
			if (Constants.mContext != null && Constants.mContext instanceof ShareToJalsaTecActivity) {
				ShareToJalsaTecActivity.updateHandler.sendEmptyMessage(2);
			}
			is_synchronous_data_res = false;
			if(NoticeSender.kickOffHandler != null){
				NoticeSender.kickOffHandler.sendEmptyMessage(26);
			}
			if(ManagerCheckInActivity.checkInHandler != null){
				ManagerCheckInActivity.checkInHandler.sendEmptyMessage(8);
			}
			if(CheckInReportedMembersActivity.reportHandler != null){
				CheckInReportedMembersActivity.reportHandler.sendEmptyMessage(2);
			}
			Constants.currentOnLineMute = 0;
			try {
				byte[] mainSetting = new byte[JniRequestSender.msgProxy
						.get_userInfo_length("fast_alert_main_interface")];
				JniRequestSender.msgProxy
						.get_userInfo_payload(
								"fast_alert_main_interface",
								mainSetting);
				// Not trimmed, so only an exact "1" enables the fast alert screen. Any exception
				// in the block resets the flag to false.
				String mainSettingStr = new String(mainSetting);
				Logger.log("devlog", "fast_alert_main_interface="
						+ mainSettingStr);
				if (mainSettingStr.equals("1")) {
					MainActivity.fastAlertFirstShow = true;
				} else {
					MainActivity.fastAlertFirstShow = false;
				}
			} catch (Exception e) {
				MainActivity.fastAlertFirstShow = false;
				e.printStackTrace();
			}

			try {
				byte[] mainSetting = new byte[JniRequestSender.msgProxy
						.get_userInfo_length("welcome_interface")];
				JniRequestSender.msgProxy
						.get_userInfo_payload(
								"welcome_interface",
								mainSetting);
				// Not trimmed either, so only an exact "1" shows the welcome view. Message 120
				// below depends on this flag.
				String mainSettingStr = new String(mainSetting);
				Logger.log("devlog", "welcome_interface="
						+ mainSettingStr);
				if (mainSettingStr.equals("1")) {
					Constants.isNeedShowWelcomeView = true;
				} else {
					Constants.isNeedShowWelcomeView = false;
				}
			} catch (Exception e) {
				Constants.isNeedShowWelcomeView = false;
				e.printStackTrace();
			}

			if (Constants.isNeedShowWelcomeView) {
				if (MainActivity.mainUiHandler != null) {
					MainActivity.mainUiHandler.sendEmptyMessage(120);
				}
			}

			byte[] version_name = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("version_name")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"version_name", version_name);

			String name = new String(version_name).trim();

			byte[] out_new_version_info = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("url")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"url", out_new_version_info);

			String new_version_info = new String(out_new_version_info).trim();

			byte[] out_support_alert = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("alert_property")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"alert_property", out_support_alert);

			String supportAlert = new String(out_support_alert).trim();

			byte[] out_support_notice = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("notice_property")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"notice_property", out_support_notice);

			String supportNotice = new String(out_support_notice).trim();

			byte[] silenceModedata = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("silence_mode")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"silence_mode", silenceModedata);

			String silenceState = new String(silenceModedata).trim();

			byte[] org_property = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("org_property")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"org_property", org_property);

			String org_propert =new String(org_property).trim();

			String org_pro_propert = "";
			int org_pro_property_len = JniRequestSender.msgProxy
					.get_userInfo_length("org_pro_property");
			if (org_pro_property_len > 0) {
				byte[] org_pro_property = new byte[org_pro_property_len];
				JniRequestSender.msgProxy.get_userInfo_payload(
						"org_pro_property", org_pro_property);
				org_pro_propert = new String(org_pro_property).trim();
			}

			byte[] online_token = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("online_token")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"online_token", online_token);

			Constants.online_token= new String(online_token).trim();
			Constants.updateBizConfig();

			byte[] bizGroupIdData = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("bizGroupId")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"bizGroupId", bizGroupIdData);

			String bizGroupId = new String(bizGroupIdData).trim();

			// A "0" group id is normalized to "" before it is kept in Constants and saved to
			// prefs.
			if(bizGroupId == null || bizGroupId.trim().equals("0")){
				bizGroupId = "";
			}
			Constants.bizGroupId = bizGroupId;

			byte[] bizDomainIdData = new byte[JniRequestSender.msgProxy
					.get_userInfo_length("bizDomainId")];

			JniRequestSender.msgProxy.get_userInfo_payload(
					"bizDomainId", bizDomainIdData);

			String bizDomainId = new String(bizDomainIdData).trim();

			if(bizDomainId == null || bizDomainId.trim().equals("0")){
				bizDomainId = "";
			}
			Constants.bizDomainId = bizDomainId;

			DebugLog.log("auth_res" ,"supportAlert="+supportAlert
								+"supportNotice="+supportNotice
								+"silenceState="+silenceState
								+"org_propert="+org_propert
								+"online_token="+"***"
								+"bizGroupId="+bizGroupId
								+"bizDomainId="+bizDomainId);

			// True only when org_property or org_pro_property is "1" and softClientType is 1.
			if (!(org_propert.equals("1") || org_pro_propert.equals("1"))
					|| Constants.softClientType != 1) {
				BusinessConfig.isSupportorganization = false;
			} else {
				BusinessConfig.isSupportorganization = true;
			}
			if (silenceState.equals("1")) {
				Constants.onLineMute = 1;
			} else {
				Constants.onLineMute = 0;
			}

			if (supportAlert.equals("1")) {
				BusinessConfig.isSupportAlert = true;
			} else {
				BusinessConfig.isSupportAlert = false;
			}

			if (supportNotice.equals("1")) {
				BusinessConfig.isSupportNotice = true;
			} else {
				BusinessConfig.isSupportNotice = false;
			}

			SharedPreferences.Editor xmlEditor = MyApplication
					.getInstance()
					.getSharedPreferences("xml" + Constants.account,
							Context.MODE_PRIVATE).edit();
			
			Logger.log("devlog", "main BusinessConfig.isSupportAlert1="
					+ BusinessConfig.isSupportAlert);

			xmlEditor.putBoolean("isSupportAlert",
					BusinessConfig.isSupportAlert);
			xmlEditor.putBoolean("isSupportNotice",
					BusinessConfig.isSupportNotice);
			xmlEditor.putBoolean("isSupportorganization",
					BusinessConfig.isSupportorganization);
			xmlEditor.putBoolean("isSupportFastAlertFirstShow",
					MainActivity.fastAlertFirstShow);

			xmlEditor.putLong("organization_shortnum",organization_shortnum);
			xmlEditor.putString("bizGroupId",bizGroupId);
			xmlEditor.putString("bizDomainId",bizDomainId);
			xmlEditor.commit();
			Constants.isVibrateOn = MyApplication.getInstance().getSharedPreferences("mysettings", Context.MODE_PRIVATE).getBoolean("vibrate", true);

			if (organization_shortnum > 0
					&& BusinessConfig.isSupportorganization
					&& Constants.softClientType == 1) {
				// Message 93 is sent only on the change from not loading to loading, so a repeated
				// successful auth does not post it again.
				if (!BusinessMainActivity.isGroupLoading) {
					if (MainActivity.mainUiHandler != null) {
						MainActivity.mainUiHandler.sendEmptyMessage(93);
					}
				}
				BusinessMainActivity.isGroupLoading = true;
			} else {
				BusinessMainActivity.isGroupLoading = false;
			}

			if(BusinessMainActivity.mainHandler != null){
				BusinessMainActivity.mainHandler.sendEmptyMessage(14);
			}
			if(BusinessMainActivity.mainHandler != null){
				BusinessMainActivity.mainHandler.sendEmptyMessage(31);
			}
			if(MainActivity.mainUiHandler != null) {
				MainActivity.mainUiHandler.sendEmptyMessage(77);
			}
			if(MainActivity.mainUiHandler != null) {
				MainActivity.mainUiHandler.sendEmptyMessage(86);
			}

			Logger.log("devlog", "auth_res111=" + result + "userShortNum="
					+ userShortNum + "name=" + name + "url=" + "new_version_info="
					+ new_version_info);

			if(NoticeSender.kickOffHandler!=null){
				NoticeSender.kickOffHandler.sendEmptyMessage(15);
			}

			NoticeSender.cachedValues.clear();
			NoticeSender.resultMap.clear();

			if(NoticeSender.kickOffHandler!=null){
				NoticeSender.kickOffHandler.sendEmptyMessage(16);
			}

			Constants.isOffline = false;

			// pendingParams is replaced by a copy of savedParams before message 75 is posted, and
			// only while the main UI handler exists.
			if(MainActivity.mainUiHandler != null){
				MainActivity.pendingParams.clear();
				MainActivity.pendingParams.putAll(MainActivity.savedParams);
				MainActivity.mainUiHandler.sendEmptyMessage(75);
			}

			loginTime=System.currentTimeMillis();
			TaskHandler.loginDelayMs = 180000;
			autherInCount=0;
			isNeedDeleteApplyListData = true;
			NoticeGroupsActivity.isMessageSyncing = false;
			NoticeGroupsActivity.isTitleUpdating = false;
			loginInTime=System.currentTimeMillis();
			if (name != null && !new_version_info.equals("")) {
				Constants.hasNewVersion = true;
				Constants.newVersionName = name;
				Constants.newVersionUrl = "";
				Constants.newVersionInfoUrl = new_version_info;
			} else {
				Constants.hasNewVersion = false;

				Logger.log("devlog", "Constants.hasNewVersion JniMSutil 246");
				Constants.newVersionName = "";
				Constants.newVersionUrl = "";
				Constants.newVersionInfoUrl = "";
			}
			// The login screen gets message 3 if it exists. Otherwise the main UI gets 38, so
			// exactly one of them is told.
			Handler handler = LoginActivity.loginHandler;
			if (handler != null) {
				handler.sendEmptyMessage(3);
			}else{
				Handler handler2 = MainActivity.mainUiHandler;
				if(handler2 != null){
					handler2.sendEmptyMessage(38);
				}
			}
			// With the main UI gone, the login screen gets message 7 after 1500 ms instead.
			if (Constants.isLogin) {
				Handler mainUiHandler = MainActivity.mainUiHandler;
				if(mainUiHandler != null){
					mainUiHandler.sendEmptyMessage(46);
				}else{
					Handler handler3 = LoginActivity.loginHandler;
					if(handler3 != null){
						handler3.sendEmptyMessageDelayed(7,1500);
					}
				}
			}
			if(ReunificationOperateActivity.uiHandler != null && ReunificationOperateActivity.isClearingData){
				ReunificationOperateActivity.uiHandler.sendEmptyMessage(10);
			}
			BusinessLoginActivity.lastTime = organization_shortnum;
			Constants.organizationShortNum = organization_shortnum;
			DebugLog.log("devlog", "LoginActivity.shorNum="+BusinessLoginActivity.lastTime);

			if(BusinessMainActivity.mainHandler != null){
				BusinessMainActivity.mainHandler.sendEmptyMessage(16);
			}
			is_alert_group_list_res =false;
			if(NoticeSender.kickOffHandler != null) {
				NoticeSender.kickOffHandler.sendEmptyMessage(10);
			}
			if (Constants.isInGroup && ChatActivity.currentGroup2 != null) {
				if (ChatActivity.messageHandler != null) {
					ChatActivity.messageHandler.sendEmptyMessage(81);
				}
			}
			if (Constants.mContext != null && Constants.mContext instanceof ReportChatActivity) {
				if (ReportChatActivity.currentGroupId > 0) {
					if (ReportChatActivity.uiHandler != null) {
						ReportChatActivity.uiHandler.sendEmptyMessage(14);
					}
				}
			}
			// This records the roster permission index as it stands when login succeeds.
			oldRosterPermission = AppSettings.defaultIndex;
			if (Constants.mContext != null && Constants.mContext instanceof TipTypeActivity) {

				if (TipTypeActivity.uiHandler != null) {
					TipTypeActivity.uiHandler.sendEmptyMessageDelayed(23, 1000);
				}
			}

			if(LoginActivity.subscribeGroupId > 0){
				// The returned sequence number is mapped to the group id, both as strings, so the
				// reply can be matched to the group it subscribes.
				int seq = NoticeSender.sendSubscribeReq(ByteUtil.longToByte(LoginActivity.subscribeGroupId),null);
				SubscribeActivity.sSeqToGroupId.put(""+seq, ""+LoginActivity.subscribeGroupId);
			}
			try {
				for(int i=0;i<MainActivity.refreshables.size();i++){
					MainActivity.refreshables.get(i).refresh();
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			if(MainActivity.mainUiHandler != null){
				MainActivity.mainUiHandler.sendEmptyMessage(112);
			}

			SharedPreferences mySharedPreferences= MyApplication
					.getInstance()
					.getSharedPreferences("ORG_RESOURCE",
							Context.MODE_PRIVATE);
			
			Constants.resource_doc_down_api=mySharedPreferences.getString("resource_doc_down_api"+Constants.account, "");
			Constants.resource_map_down_api=mySharedPreferences.getString("resource_map_down_api"+Constants.account, "");

			NoticeSender.requestMapResources(1);
			NoticeSender.requestDocResources(1);

			LoginActivity.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						MessageDao dao=new MessageDao();
						Map<String,List<Long>> groupedList=  dao.getGroupedIds();
						Set<String> keySet=groupedList.keySet();
						for (Iterator<String> i=keySet.iterator(); i.hasNext();)
						{
							String key=i.next();
							List<Long> ids=groupedList.get(key);
							// A parse or request failure for one group ends the loop for all
							// remaining groups, because the catch is outside it.
							NoticeSender.getNoticeMessageDetails(Long.parseLong(key), ids);
						}
					}catch (Exception e){

					}
				}
			});
			if (ChatActivity.messageHandler != null) {
				// Any queued 37 is dropped and re-posted, so back-to-back auths coalesce into a
				// single delayed refresh.
				ChatActivity.messageHandler.removeMessages(37);
				ChatActivity.messageHandler.sendEmptyMessageDelayed(37, 500);
			}
			if (OngoingAlertActivity.messageHandler != null) {
				OngoingAlertActivity.messageHandler.removeMessages(4);
				OngoingAlertActivity.messageHandler.sendEmptyMessageDelayed(4, 500);
			}

		} else {
			// Every non-1 result marks the client offline and sends message 61 before the
			// code-specific handling.
			Constants.isOffline = true;
			if(MainActivity.mainUiHandler!=null) {
				MainActivity.mainUiHandler.sendEmptyMessage(61);
			}
			// && binds tighter than ||, so result 142 forces a new login whether or not
			// Constants.isLogin is set, while 141 does so only when it is set. Either way
			// isNeedForceLoginAgain becomes true, message 127 goes to the main UI and timer -1003
			// is stopped.
			if(result==142 || result==141 && Constants.isLogin) {
				isNeedForceLoginAgain = true;
				if(MainActivity.mainUiHandler !=null){
					MainActivity.mainUiHandler.sendEmptyMessage(127);
				}
				TaskHandler.stopTimer(-1003);
			}
		}

		// From here on the steps are shared by foreground success and failure. The muster upload
		// still runs only on success.
		if(result==1) {
			try {
				MusterUsersDao mu = new MusterUsersDao();
				mu.uploadAllSubmittingMuster();
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		try
		{
			for(int i=0;i<MusterEventDetailsActivity.listeners.size();i++)
			{
				MusterEventDetailsActivity.listeners.get(i).offlineChanged();
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}

		// A zero short number is never saved, so an earlier non-zero value for this account is
		// kept.
		if(userShortNum!=0){
			SharedPreferences mySharedPreferences = MyApplication
					.getInstance().getSharedPreferences("mysettings",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putLong(Constants.account+"_shortNum", userShortNum);
			editor.commit();
		}

		// 118, 119 and 120 stop timer -1003 before notifying. 121 and 138 only notify, and any
		// other failure just logs.
		if (Constants.isLogin) {
			Logger.log("devlog", "auth_res1=" + result);
			if (result == 1) {
				TaskHandler.stopTimer(-1003);

				Constants.shortNum=userShortNum;
				if(NoticeSender.kickOffHandler!=null) {
					NoticeSender.kickOffHandler.sendEmptyMessage(2);
				}
				if (NoticeGroupsActivity.noticeHandler != null) {
					NoticeGroupsActivity.noticeHandler.sendEmptyMessage(20);
				}
				if (Constants.isInGroup && ChatActivity.currentGroup2 != null) {
					if (ChatActivity.messageHandler != null) {
						ChatActivity.messageHandler.sendEmptyMessage(100);
					}
				}
			} else if (result == 118) {
				TaskHandler.stopTimer(-1003);
				if(MainActivity.mainUiHandler != null ){
					MainActivity.mainUiHandler.sendEmptyMessage(50);
				}
			} else if (result == 119) {
				TaskHandler.stopTimer(-1003);
				if(MainActivity.mainUiHandler != null ){
					MainActivity.mainUiHandler.sendEmptyMessage(55);
				}
			} else if (result == 120) {
				TaskHandler.stopTimer(-1003);
				if(MainActivity.mainUiHandler != null ){
					MainActivity.mainUiHandler.sendEmptyMessage(54);
				}

			} else if (result == 121) {
				if(MainActivity.mainUiHandler != null ){
					MainActivity.mainUiHandler.sendEmptyMessage(85);
				}
			} else if (result == 138) {
				if(MainActivity.mainUiHandler != null ){
					MainActivity.mainUiHandler.sendEmptyMessage(92);
				}
			} else {
				DebugLog.log("devlog", "delatTime auth="+TaskHandler.loginDelayMs+"BackGroundLoginThreadReqStartTime="+TimerEventCodes.latestTimestamp);
			}
		} else {
			Logger.log("devlog", "auth_res2=" + result);
			if(result == 1){
				Constants.shortNum=userShortNum;
			}

			// Without an active login session, the login screen gets what=1 with the raw result in
			// the bundle, on failure as well.
			Message msg = new Message();
			msg.getData().putInt("result", result);
			msg.what = 1;
			if(LoginActivity.loginHandler!=null) {
				LoginActivity.loginHandler.sendMessage(msg);
			}
		}
		if(result==1) {
			DebugLog.log("auth_res  result=1", "");
			if (result == 1) {
				Handler handler = MainActivity.mainUiHandler;
				if (handler != null) {
					handler.sendEmptyMessage(16);
				}else{
					Handler handler2 = LoginActivity.loginHandler;
					if (handler2 != null) {
						handler2.sendEmptyMessage(6);
					}
				}
			}

			Logger.log("JNIMsgProxy", "auth_res f ");
			Logger.log("JNIMsgProxy", "auth_res g ");
			TaskHandler.startTimer(-1004);
			NoticeSender.sendLoginSyncReq();

			// Stopping before starting restarts timer -1022 from now instead of leaving an earlier
			// run in place.
			TaskHandler.stopTimer(-1022);
			TaskHandler.startTimer(-1022);

			NoticeSender.requestSyncData(0L,0L);

			// With organization support, is_profile_ext_res is reset before message 8 asks for the
			// profile again. Otherwise message 21 is sent.
			if (NoticeSender.kickOffHandler != null && BusinessConfig.isSupportorganization) {
				is_profile_ext_res = false;
				NoticeSender.kickOffHandler.sendEmptyMessage(8);
			}else {
				if (NoticeSender.kickOffHandler != null){
					NoticeSender.kickOffHandler.sendEmptyMessage(21);
				}

			}
		}
		
		// Message 13 is sent at once when the notice screen's handler exists. Otherwise it is
		// delayed 3000 ms.
		if(NoticeSender.kickOffHandler != null && NoticeGroupsActivity.noticeHandler != null) {
			NoticeSender.kickOffHandler.sendEmptyMessage(13);
		}else if(NoticeSender.kickOffHandler != null){
			NoticeSender.kickOffHandler.sendEmptyMessageDelayed(13, 3000);
		}
		
		// Reset on every result, so the group list reloads. Only a visible notice screen gets
		// message 10.
		NoticeGroupsActivity.isLoaded = false;
		if(Constants.mContext!=null&&Constants.mContext instanceof NoticeGroupsActivity ){
			if(NoticeGroupsActivity.noticeHandler!=null){
				NoticeGroupsActivity.noticeHandler.sendEmptyMessage(10);
			}
		}
		
		if(NoticeSender.kickOffHandler!=null) {
			NoticeSender.kickOffHandler.sendEmptyMessage(2);
		}
		
		// Only for an organization login. Success clears the business message list and emergencies
		// and sets isNeedReqOrganizationData to match organization support. Dialog message 29 goes
		// out whatever the result.
		if(organization_shortnum>0) {
			if (result == 1) {
				BusinessMainActivity.isEmergency = false;
				if (BusinessMainActivity.mainHandler != null) {
					Message msg = new Message();
					msg.what = 15;
					msg.getData().putInt("result", result);
					BusinessMainActivity.mainHandler.sendMessage(msg);
				}
				if (!BusinessConfig.isSupportorganization) {
					isNeedReqOrganizationData = false;
				} else {
					isNeedReqOrganizationData = true;
				}
				BusinessLoginActivity.messageList.clear();
				emergencies.clear();
				if(MainActivity.mainUiHandler != null) {
					MainActivity.mainUiHandler.sendEmptyMessage(73);
				}

				if(BackgroundViewModel.dialogHandler != null) {
					BackgroundViewModel.dialogHandler.sendEmptyMessage(28);
				}

				if(Constants.mContext!=null&&Constants.mContext instanceof ReportEmergencyActivity){
					if(ReportEmergencyActivity.messageHandler != null){
						ReportEmergencyActivity.messageHandler.sendEmptyMessage(4);
					}
				}

			}

			if(BackgroundViewModel.dialogHandler != null) {
				BackgroundViewModel.dialogHandler.sendEmptyMessage(29);
			}

		}
		
		// Online state is set only on success. Failures do not touch it here.
		if(result==1) {
			NoticeSender.updateOnlineState(true);
		}
	}

}
