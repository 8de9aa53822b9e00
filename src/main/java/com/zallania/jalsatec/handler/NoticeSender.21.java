package com.zallania.jalsatec.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.db.MusterDao;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.DebugLog;
import logging.Logger;

/**
 * Static helpers that send JSON requests through JniRequestSender.msgProxy and apply the
 * organization info response to global settings.
 */
public class NoticeSender {
    private static final String TAG = "BadgeUtil";
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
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
    public static Map<String, String> cache = new HashMap<String, String>();
    public static List<String> pendingEntries = new ArrayList<String>();
    public static Map<String, String> mapAccessLog = new HashMap<String, String>();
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
                    (short) jsonLen, jsonByte);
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
            // their previous values, which are then passed to applyRosterSettings and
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
        applyRosterSettings(emg_list_ver, emg_list, absence_ver, absence, Constants.main_building_id, AppSettings.defaultIndex, AppSettings.sequence);
        saveBusinessUser(crisisGroups, firstName, lastName, email, contactCategory, phoneCountryCode, cellPhone,
                workPhone, workExtension, homePhone, buildingGroup, roleGroup, staffId, assistant, AppSettings.defaultIndex, alert);
        checkContactVersion(internal_contact, internal_contact_ver);

        // The delayed message is queued only when logged in and organization support is on, and it
        // fires one minute later.
        if (MainActivity.uiHandler != null && MyApplication.isLoggedIn() && BusinessConfig.isSupportorganization)
            MainActivity.uiHandler.sendEmptyMessageDelayed(106, 1000 * 60);

        if (BusinessMainActivity.mainHandler != null) {
            BusinessMainActivity.mainHandler.sendEmptyMessage(14);
        }
    }
}
