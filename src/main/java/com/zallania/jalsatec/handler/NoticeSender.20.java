package com.zallania.jalsatec.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.RosterReader;
import com.zallania.android.mobile_emergency.app.db.DisasterOperatedDao;
import com.zallania.android.mobile_emergency.app.db.MusterDao;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.android.mobile_emergency.app.utils.UserPermissions;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.mustering.entity.MusterInfo;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.sipjni.SipSession;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import logging.DebugLog;
import logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that store server-sent profile and permission data in per-account
 * SharedPreferences and send requests through SipSession.proxy.
 */
public class NoticeSender {

	private static final String TAG = "BadgeUtil";
	
	private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
	private static final String BADGE_COUNT_KEY = "badge_count";
	public static List<String> APPLY_ACCESS_LOG_TYPE  = new ArrayList<String>();
	public static Map<String,String> mapAccessLog = new HashMap<String, String>();
	public static Map<String, Long> musterTimes = new HashMap<>();


	/**
	 * Stores unitId, xmlVersion and checkListUrl, reacts to a change of
	 * UserPermissions.rosterPermission against JNIMsgProxy.oldRosterPermission, reloads the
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
		SharedPreferences cancelEmergencyPreferences = Constants.mContext.getSharedPreferences("xml"+Constants.account, 0);
		SharedPreferences.Editor cancelEmergencyEditor =  cancelEmergencyPreferences.edit();
		cancelEmergencyEditor.putString("unitId", unitId);
		cancelEmergencyEditor.putString("xmlVersion", res);
		cancelEmergencyEditor.putString("checkListUrl", checkListUrl);
		cancelEmergencyEditor.commit();
		DebugLog.log("new_meg_info_get_res","mapAccess="+UserPermissions.mapAccess+"rosterPermission="+UserPermissions.rosterPermission+"unitId="+Constants.main_building_id+"emg_list_url="+checkListUrl+"oldRosterPermission="+JNIMsgProxy.oldRosterPermission);
		try {
			// Roster transitions: 1 or 2 to 3 clears selections; 3 to 1 or 2 clears and also
			// reloads the roster; any other change clears only. Message 31 is sent only while
			// PeriodActivity is the current context.
			if (RosterReader.studentRosters != null && UserPermissions.rosterPermission == 3 && (JNIMsgProxy.oldRosterPermission == 1 || JNIMsgProxy.oldRosterPermission == 2)) {
				try {
					for (int i = 0; i < RosterReader.studentRosters.size(); i++) {
						RosterReader.studentRosters.get(i).setChecked(false);
						RosterReader.studentRosters.get(i).getCheckedStudents().clear();
					}
				} catch (Exception e) {
				}
				if (Constants.mContext != null && Constants.mContext instanceof PeriodActivity) {
					if (PeriodActivity.handler != null) {
						PeriodActivity.handler.sendEmptyMessage(31);
					}
				}

			}else if (JNIMsgProxy.oldRosterPermission == 3 && (UserPermissions.rosterPermission == 2 || UserPermissions.rosterPermission == 1 )){
				try {
					for (int i = 0; i < RosterReader.studentRosters.size(); i++) {
						RosterReader.studentRosters.get(i).setChecked(false);
						RosterReader.studentRosters.get(i).getCheckedStudents().clear();
					}
				} catch (Exception e) {
				}
				if (Constants.mContext != null && (Constants.mContext instanceof PeriodActivity)) {
					if (PeriodActivity.handler != null) {
						PeriodActivity.handler.sendEmptyMessage(31);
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
									if (PeriodActivity.handler != null) {
										PeriodActivity.handler.sendEmptyMessage(31);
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
				if (JNIMsgProxy.oldRosterPermission != UserPermissions.rosterPermission) {
					try {
						for (int i = 0; i < RosterReader.studentRosters.size(); i++) {
							RosterReader.studentRosters.get(i).setChecked(false);
							RosterReader.studentRosters.get(i).getCheckedStudents().clear();
						}
					} catch (Exception e) {
					}
					if (Constants.mContext != null && (Constants.mContext instanceof PeriodActivity)) {
						if (PeriodActivity.handler!=null){
							PeriodActivity.handler.sendEmptyMessage(31);
						}
					}
				}
			}

		} catch (Exception e) {
		}

		// Called after the permission handling above, whichever branch ran.
		new EmergencyXmlManager().loadXml(1, res, checkListUrl);
		if (BusinessMainActivity.handler!=null){
			BusinessMainActivity.handler.sendEmptyMessage(26);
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
			MusterInfo musterTemp = musterDao.queryMuster(muster_id);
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
		int result = SipSession.proxy.proxy_Request_send((short) 5251, (short) mustercheckBytes.length, mustercheckBytes);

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
		return SipSession.proxy.proxy_Request_send((short) 3051, (short) 13, reqBytes);
	}


	/**
	 * Applies the profile to BackgroundViewModel.userInfo, stores it in SharedPreferences and
	 * marks the profile as loaded.
	 */
	public static void updateBusinessUserInfo(List<String> business_premises,String business_firstname, String business_lastname, String business_email, String business_contact_category,
						 String business_mobilephonepre, String business_mobile, String business_office_number, String business_extension,
						 String business_home_number, String business_unit_staff, String business_job_description, String business_jalsatec_group,
						 String business_staffId, int business_alertRelease,String business_rosterPermission) {
		BackgroundViewModel.userInfo.setFirstName(business_firstname);
		BackgroundViewModel.userInfo.setLastName(business_lastname);
		BackgroundViewModel.userInfo.setEmail(business_email);
		BackgroundViewModel.userInfo.setContactCategory(business_contact_category);
		BackgroundViewModel.userInfo.setPhoneCountryCode(business_mobilephonepre);
		BackgroundViewModel.userInfo.setCellPhone(business_mobile);
		BackgroundViewModel.userInfo.setWorkPhone(business_office_number);
		BackgroundViewModel.userInfo.setWorkExtension(business_extension);
		BackgroundViewModel.userInfo.setHomePhone(business_home_number);
		BackgroundViewModel.userInfo.setBuildingGroup(business_unit_staff);
		BackgroundViewModel.userInfo.setRoleGroup(business_job_description);
		BackgroundViewModel.userInfo.setCrisisGroup(business_jalsatec_group);
		BackgroundViewModel.userInfo.setStaffId(business_staffId);
		// The byte casts keep only the low 8 bits, e.g. 300 becomes 44.
		BackgroundViewModel.userInfo.setAlertRelease((byte) business_alertRelease);
		// A null or non-numeric string throws NumberFormatException here; the setters above have
		// already run by then.
		BackgroundViewModel.userInfo.setRosterPermission((byte) Integer.parseInt(business_rosterPermission));
		BackgroundViewModel.userInfo.setPremisesCount(business_premises.size());

		if(!BackgroundViewModel.userInfo.getBuildingGroup().toLowerCase().equals(business_unit_staff.toLowerCase())) {
			DisasterOperatedDao disasterOperatedDao = new DisasterOperatedDao();
			disasterOperatedDao.clearAll();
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
			BackgroundViewModel.userInfo.setPremisesBytes(maxPremises);
			BackgroundViewModel.userInfo.setPremises(temp);
		}else
			BackgroundViewModel.userInfo.setPremises("");

		// The "" + prefix stores a null field as the string "null".
		try {
			SharedPreferences editor = Constants.mContext.getSharedPreferences("business_user_info"+ Constants.account, Context.MODE_PRIVATE);
			SharedPreferences.Editor getEditor = editor.edit();
			getEditor.putString("firstName", ""+BackgroundViewModel.userInfo.getFirstName());
			getEditor.putString("lastName", ""+BackgroundViewModel.userInfo.getLastName());
			getEditor.putString("email", ""+BackgroundViewModel.userInfo.getEmail());
			getEditor.putString("contactCategory", ""+BackgroundViewModel.userInfo.getContactCategory());
			getEditor.putString("phoneCountryCode", ""+BackgroundViewModel.userInfo.getPhoneCountryCode());
			getEditor.putString("cellPhone", ""+BackgroundViewModel.userInfo.getCellPhone());
			getEditor.putString("workPhone", ""+BackgroundViewModel.userInfo.getWorkPhone());
			getEditor.putString("workExtension", ""+BackgroundViewModel.userInfo.getWorkExtension());
			getEditor.putString("homePhone", ""+BackgroundViewModel.userInfo.getHomePhone());
			getEditor.putString("buildingGroup",""+BackgroundViewModel.userInfo.getBuildingGroup());
			getEditor.putString("roleGroup",""+BackgroundViewModel.userInfo.getRoleGroup());
			getEditor.putString("CrisisGroup",""+BackgroundViewModel.userInfo.getCrisisGroup());
			getEditor.putString("staffId", ""+BackgroundViewModel.userInfo.getStaffId());
			getEditor.putString("assistant", ""+BackgroundViewModel.userInfo.getAssistant());
			getEditor.putInt("alertRelease", BackgroundViewModel.userInfo.getAlertRelease());
			getEditor.commit();
		} catch (Exception ignored) {

		}
		try {
			UserPermissions.role = BackgroundViewModel.userInfo.getRoleGroup()+"";
			DebugLog.log("jsmith","persional Constants.role1="+UserPermissions.role);
			// Same file as the rebuild in permission_change; role, building and teacherId are not
			// among the keys it keeps.
			SharedPreferences preXmlFile  = Constants.mContext.getSharedPreferences("xml"+ Constants.account, 0);
			SharedPreferences.Editor preferEditor =  preXmlFile .edit();
			preferEditor.putString("role", ""+BackgroundViewModel.userInfo.getRoleGroup());
			preferEditor.putString("building", BackgroundViewModel.userInfo.getBuildingGroup());
			preferEditor.putString("teacherId",BackgroundViewModel.userInfo.getStaffId());
			Logger.log("jsmith","persional Constants.role2="+UserPermissions.role);
			preferEditor.commit();
		} catch (Exception ignored) {

		}
		if(Constants.loginUser!=null && BackgroundViewModel.userInfo!=null)
			Constants.loginUser.setName(BackgroundViewModel.userInfo.getFirstName()+" "+BackgroundViewModel.userInfo.getLastName());
		// Set only after the profile is stored above.
		JNIMsgProxy.is_profile_ext_res = true;
		BackgroundViewModel.isUserInfoLoaded = true;
		SharedPreferences perSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
		SharedPreferences.Editor preferences = perSharedPreferences.edit();
		preferences.putInt("setRosterPermission", BackgroundViewModel.userInfo.getRosterPermission());
		preferences.putString("teacherId",BackgroundViewModel.userInfo.getStaffId());
		preferences.commit();
		// Updated after the value is saved to the default preferences.
		UserPermissions.rosterPermission = BackgroundViewModel.userInfo.getRosterPermission();
		// Message 3 goes to PasswordChangeActivity only when this update follows a password change
		// request.
		if (SipSession.currentAction.equals("PasswordChangeActivity_changePwd") && PasswordChangeActivity.handler!= null) {
			PasswordChangeActivity.handler.sendEmptyMessage(3);
		}

	}
}
