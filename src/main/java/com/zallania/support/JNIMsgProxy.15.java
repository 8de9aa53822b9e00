package com.zallania.support;

import android.content.SharedPreferences;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.db.MultiDeviceMsgDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.adapter.NoticeGroupsAdapter;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.Notification2;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.SortUtils;
import logging.DebugLog;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handlers for server responses that arrive as (seq, len, data_buf). Each one reads data_buf as
 * JSON text and updates the static maps below and the handlers of open screens. Every handler
 * returns at once when Constants.isSiyataAlarm is set.
 */
public class JNIMsgProxy {

    /**
     * Read with the response seq (as a string) as key. Only the entry keyed by the seq is looked
     * up.
     */
    public static Map<String,String> vip_verify_req_seq_map = new HashMap<>();
    /**
     * Keys and values are both the VIP code. An entry means a response for that code was stored.
     */
    public static Map<String,String> vip_verify_res_seq_map = new HashMap<>();
    /**
     * Keyed by vip_id as a string. Constants.groupVipInfoMap holds the same UserInfo keyed by
     * group_id.
     */
    public static Map<String,UserInfo> vipUserMap = new HashMap<>();
    public static ConcurrentHashMap<String, String> alert_start_read_info_map = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> alert_release_read_info_map = new ConcurrentHashMap<>();
    /**
     * Unlike the two maps above, these are not created here. They must be assigned before
     * notice_group_assessment_readed_info records an id.
     */
    public static ConcurrentHashMap<String, String> assessment_start_read_info_map;
    public static ConcurrentHashMap<String, String> assessment_close_read_info_map;


    /**
     * Parses one VIP verification response into a UserInfo. On success it stores the result and
     * notifies screens. On any failure after parsing starts, only CreateGroupMainActivity is told,
     * and it gets the raw bytes.
     */
    public void new_vip_verify_res(int seq, int len, byte[] data_buf) {
        if(Constants.isSiyataAlarm)
            return;

        Exception error;
        try{
            // The whole buffer is decoded and trimmed. len is only passed on to the screen
            // messages.
            String vipJson = new String(data_buf).trim();
            DebugLog.log("devuser","new_vip_verify_res vipJson=" + vipJson);
            JSONObject jsonObject = new JSONObject(vipJson);
            UserInfo vipUser =  new UserInfo();
            int  vip_result = jsonObject.getInt("result");
            String vip_logo_url = jsonObject.getString("vip_logo_url");
            String vip_mi = jsonObject.getString("vip_code");
            long vip_id = jsonObject.getLong("vip_id");

            long group_id = jsonObject.getLong("group_id");

            double latitude = 0,longitude = 0;
            String geoCodeAddress = "";
            JSONObject jsonLocation = null;
            String groupName = "";
            // A missing "location" leaves 0, 0 and "". Fields read before a missing one keep their
            // values. Example: "lat" present but "address" missing gives that latitude, the
            // longitude read, and an empty address.
            try {
                if (jsonObject.has("location")) {
                    jsonLocation = jsonObject.getJSONObject("location");
                    latitude = jsonLocation.getDouble("lat");
                    // "lon" wins over "lng" when both are present.
                    if (jsonLocation.has("lon")) {
                        longitude = jsonLocation.getDouble("lon");
                    }
                    else if (jsonLocation.has("lng")) {
                        longitude = jsonLocation.getDouble("lng");
                    }
                    geoCodeAddress = jsonLocation.getString("address");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Unlike location, a missing vip_timestamp or organization name throws. The whole
            // response is then handled as failed.
            long vip_timestamp =  jsonObject.getLong("vip_timestamp");

            groupName =  jsonObject.getString("vip_organizationOrbuilding_name");

            if(jsonObject.has("vip_mbtiles_building_scope")){
                JSONArray jsonArray_vip_mbtiles_building_scope = jsonObject.getJSONArray("vip_mbtiles_building_scope");
                vipUser.setMbtilesBuildingScope(jsonArray_vip_mbtiles_building_scope.toString());
            }


            //check-in tip template of this VIP
            JSONObject jsonObjectVipTip = jsonObject.getJSONObject("vip_tip_info" );
            if(jsonObjectVipTip != null){
                long vip_tip_timestamp =  jsonObjectVipTip.getLong("timestamp");
                String tip_template_xml_url =  jsonObjectVipTip.getString("tip_template_xml_url");
                vipUser.setTipTimestamp(vip_tip_timestamp);
                vipUser.setTipTemplateXmlUrl(tip_template_xml_url);
            }


            // If the permission list is absent, no support flag is set and the UserInfo defaults
            // stay.
            JSONObject json_vip_permission_type_list = null;
            try {
                json_vip_permission_type_list = jsonObject.getJSONObject("vip_permission_type_list");
                // a permission that cannot be read stays 0, as do all after it
                int permission_alert = 0;
                int permission_sms = 0;
                int permission_email = 0;
                int permission_check_in = 0;
                int permission_panic = 0;
                int permission_map = 0;
                int permission_muster = 0;
                try {
                    permission_alert =  json_vip_permission_type_list.getInt("is_support_alert");
                    permission_sms =  json_vip_permission_type_list.getInt("is_support_sms");
                    permission_email =  json_vip_permission_type_list.getInt("is_support_email");
                    permission_check_in =  json_vip_permission_type_list.getInt("is_support_check_in");
                    permission_panic =  json_vip_permission_type_list.getInt("is_support_panic");
                    permission_map =  json_vip_permission_type_list.getInt("is_support_map");
                    permission_muster =  json_vip_permission_type_list.getInt("is_support_muster");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only the value 1 enables a feature. Any other number disables it.
                if(permission_alert == 1){
                    vipUser.setSupportAlert(true);
                }
                else{
                    vipUser.setSupportAlert(false);
                }

                if(permission_email == 1){
                    vipUser.setSupportEmail(true);
                }
                else{
                    vipUser.setSupportEmail(false);
                }


                if(permission_sms == 1){
                    vipUser.setSupportSms(true);
                }
                else{
                    vipUser.setSupportSms(false);
                }

                if(permission_check_in == 1){
                    vipUser.setSupportCheckIn(true);
                }
                else{
                    vipUser.setSupportCheckIn(false);
                }

                if(permission_panic == 1){
                    vipUser.setSupportPanic(true);
                }
                else{
                    vipUser.setSupportPanic(false);
                }

                if(permission_map == 1){
                    vipUser.setSupportMap(true);
                }
                else{
                    vipUser.setSupportMap(false);
                }

                if(permission_muster == 1){
                    vipUser.setSupportMuster(true);
                }
                else{
                    vipUser.setSupportMuster(false);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            vipUser.setAddress(geoCodeAddress);
            vipUser.setLatitude(latitude);
            vipUser.setLongitude(longitude);


            //sound list
            List<Notification2> alertSoundList = new ArrayList<>();

            // Required key: without alert_sound_list the response fails.
            JSONArray jsonArraySoundList= jsonObject.getJSONArray("alert_sound_list");

            if(jsonArraySoundList != null){
                // One preferences file per VIP, keyed by sound URL. It holds the last known
                // timestamp of each sound.
                SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences("ALERT_SOUND"+vip_id, 0);

                for(int soundIndex = 0; soundIndex < jsonArraySoundList.length(); soundIndex++){
                    JSONObject jsonObjectSound = jsonArraySoundList.getJSONObject(soundIndex);
                    String sound_name =  jsonObjectSound.getString("sound_name");
                    String sound_url =  jsonObjectSound.getString("alert_sound_url");
                    long new_sound_timestamp =  jsonObjectSound.getLong("timestamp");

                    long existed_sound_timstamp = sharedPreferences.getLong(sound_url, 0);
                    // Sounds live in a directory per VIP, so equal sound names under two VIPs do
                    // not share a file.
                    String soundFileDir = Constants.ALERT_SOUNDFILE_PATH+"/"+vip_id;
                    String soundFileName = FileUtils.bytesToHexString(sound_name.getBytes());
                    final File soundFile = new File(soundFileDir + "/" + soundFileName);

                    Notification2 notification2 = new Notification2();
                    notification2.setSource(sound_url);
                    notification2.setTime(new_sound_timestamp);
                    notification2.setUrl(sound_name);
                    notification2.setContent(soundFileDir + "/" + soundFileName);
                    notification2.setCode(""+vip_id);
                    alertSoundList.add(notification2);

                    // Download again when the server timestamp differs from the stored one or the
                    // file is gone. An unknown URL reads as 0, so it is fetched unless its server
                    // timestamp is also 0 and the file exists.
                    if(existed_sound_timstamp != new_sound_timestamp || !soundFile.exists()){
                        // One downloader is started per queued sound. All of them share the static
                        // alertSoundQueue.
                        AlertSoundDownloader.alertSoundQueue.add(notification2);
                        AlertSoundDownloader alertSoundDownloader = new AlertSoundDownloader();
                        alertSoundDownloader.startAlertSoundDownload();
                    }
                }
            }


            // Local receipt time, not the server's vip_timestamp.
            vipUser.setUpdateTime(System.currentTimeMillis());
            vipUser.setLogoUrl(vip_logo_url);
            vipUser.setVipCode(vip_mi+"");
            vipUser.setVipId(vip_id +"");
            vipUser.setOrganizationName(groupName);

            // Lists of zero or one element are already in order.
            if(alertSoundList.size() > 1) {
                Collections.sort(alertSoundList, SortUtils.customAlertSoundComparator);
            }

            vipUser.setAlertSoundList(alertSoundList);


            String vip_mi_query = vip_verify_req_seq_map.get(seq+"");
            if(vip_mi != null){
                try {
                    // An empty VIP code stores no logo and leaves vip_verify_res_seq_map
                    // unchanged.
                    if(!vip_mi.equals("")){
                        SharedPreferences sharedPreferencesVIP = MyApplication.getInstance().getSharedPreferences("VIP_Info", 0);
                        SharedPreferences.Editor editVIP = sharedPreferencesVIP.edit();
                        // The VIP_Info preferences map a VIP code to its logo URL. The commit
                        // happens before the code is added to vip_verify_res_seq_map.
                        if(vip_logo_url != null){
                            GroupEntity groupEntity = new GroupEntity();
                            groupEntity.setVipLogoUrl(vip_logo_url);
                            editVIP.putString(""+vip_mi, vip_logo_url);
                        }
                        else{
                            editVIP.remove(""+vip_mi);
                        }
                        editVIP.commit();

                        vip_verify_res_seq_map.put(vip_mi, vip_mi);
                    }
                } catch (Exception e) {
                }
            }


            // The tip template is fetched only for a non-empty URL. The VIP id is passed along
            // with it.
            if(vipUser.getTipTemplateXmlUrl() != null){
                if(!vipUser.getTipTemplateXmlUrl().equals("")){
                    VipTipDownloader serviceDownloader = new VipTipDownloader();
                    serviceDownloader.downloadTipList(vipUser.getTipTemplateXmlUrl(), vipUser.getTipTimestamp(), vipUser.getVipId() + "");
                }
            }

            // Both maps are filled before any screen is notified, so handlers that read them see
            // this UserInfo.
            vipUserMap.put(vipUser.getVipId() + "", vipUser);
            Constants.groupVipInfoMap.put(group_id + "", vipUser);

            Logger.log("devuser","vipIdres1="+vip_mi + "groupVipInfoMap group_id=" + group_id);
            // The chat screen is refreshed only while a group is open and its VIP code equals this
            // one.
            if(Constants.isInGroup == true){
                if(ChatActivity.currentGroup2 != null){
                    if(ChatActivity.messageHandler != null){
                        if(vip_mi.equals(ChatActivity.currentGroup2.getVipCode() + "")){
                            Logger.log("devuser","vipIdres2="+vip_mi);
                            ChatActivity.messageHandler.sendEmptyMessage(99);
                        }
                    }
                }
            }


            // DetailsActivity gets the raw response only when it is waiting on this exact seq.
            if(DetailsActivity.pendingOperation == seq){
                if(DetailsActivity.messageHandler != null){
                    Message msg = new Message();
                    msg.getData().putByteArray("data", data_buf);
                    msg.getData().putInt("seq", seq);
                    msg.getData().putInt("len", len);
                    msg.what = 11;
                    DetailsActivity.messageHandler.sendMessage(msg);
                }
            }

            // CreateGroupMainActivity gets every response, whatever its seq. It receives the same
            // what = 11 message on success and on failure, so it must parse the bytes itself.
            if(CreateGroupMainActivity.uiHandler != null){
                Message msg = new Message();
                msg.getData().putByteArray("data", data_buf);
                msg.getData().putInt("seq", seq);
                msg.getData().putInt("len", len);
                msg.what = 11;
                CreateGroupMainActivity.uiHandler.sendMessage(msg);
            }

            // The pending entry is removed before notifying, so a repeated response with the same
            // seq does not notify twice.
            if(NoticeGroupsAdapter.requestGroupIds.get(seq+"") != null){
                NoticeGroupsAdapter.requestGroupIds.remove(seq+"");
                if(NoticeGroupsActivity.noticeHandler != null){
                    NoticeGroupsActivity.noticeHandler.sendEmptyMessage(19);
                }
            }

            // Skips the failure path below, so CreateGroupMainActivity is told only once.
            return;


        }catch (Exception e) {
            error = e;
        }


        if(CreateGroupMainActivity.uiHandler != null){
            Message msg = new Message();
            msg.getData().putByteArray("data", data_buf);
            msg.getData().putInt("seq", seq);
            msg.getData().putInt("len", len);
            msg.what = 11;
            CreateGroupMainActivity.uiHandler.sendMessage(msg);
        }

        DebugLog.log("vip_verify_res error", "e="+error.toString());
    }


    /**
     * Applies read states reported for alerts. State 1 refers to started alerts and any other
     * value to released ones. A failure on one entry stops the rest of the batch.
     */
    public void notice_group_alert_read_info(int seq, int len, byte[] data_buf){
        if(Constants.isSiyataAlarm)
            return;

        try{
            String alert_read_info = new String(data_buf).trim();
            DebugLog.log("devuser","NOTICE_GROUP_ALERT_READ_INFO=" + alert_read_info);
            JSONObject jsonObject = new JSONObject(alert_read_info);
            JSONArray jsonArray_alerts = jsonObject.getJSONArray("alerts");
            for(int i = 0; i < jsonArray_alerts.length(); i++){

                JSONObject jsonObject_alert = jsonArray_alerts.getJSONObject(i);
                long group_id = jsonObject_alert.getLong("group_id");
                long alert_id = jsonObject_alert.getLong("alert_id");
                int alert_state = jsonObject_alert.getInt("alert_state");
                if(alert_state == 1){
                    // The id is saved per account as already processed before the in-memory list
                    // is touched.
                    SharedPreferences sharedPreferencesAlertProcessed = MyApplication.getInstance().getSharedPreferences("emergency_msg"+ Constants.account, 0);
                    SharedPreferences.Editor editAlertByAppAlready = sharedPreferencesAlertProcessed.edit();
                    editAlertByAppAlready.putString(""+alert_id, ""+alert_id);
                    editAlertByAppAlready.commit();
                    // once the main screen has been told of the removal, the id is not recorded
                    boolean isNotified = false;
                    // A started alert matches if its title JSON lists this alert_id in
                    // fast_alert_group_list, or if its end time equals the alert id. Only the
                    // first match is removed, and only one message is sent.
                    for(int k = 0; k < MainActivity.alertStartList.size(); k++){
                        Alert alert =  MainActivity.alertStartList.get(k);
                        if(alert.getTitle() != null && !alert.getTitle().equals("")){

                            boolean isExisted = false;
                            try {
                                JSONObject jsonObject1 = new JSONObject(alert.getTitle());
                                JSONArray jsonArray_fast_alert_group_list = jsonObject1.getJSONArray("fast_alert_group_list");

                                for (int w = 0; w < jsonArray_fast_alert_group_list.length(); w++) {
                                    JSONObject jsonObject_group = jsonArray_fast_alert_group_list.getJSONObject(w);
                                    if(alert_id == jsonObject_group.getLong("alert_id")){
                                        isExisted = true;
                                        break;
                                    }
                                }

                            } catch (Exception e) {
                                // unreadable title: fall back to the alert id check below
                            }

                            if(isExisted){
                                MainActivity.alertStartList.remove(alert);
                            }
                            else if(alert.getEndTime() == alert_id){
                                MainActivity.alertStartList.remove(alert);
                            }
                            else{
                                // No match: keep scanning the remaining alerts.
                                continue;
                            }

                        }
                        else{
                            if(alert.getEndTime() == alert_id){
                                MainActivity.alertStartList.remove(alert);
                            }
                            else{
                                continue;
                            }
                        }

                        if(MainActivity.mainHandler != null){
                            Message msgAlertRead = new Message();
                            msgAlertRead.what = 1;
                            msgAlertRead.getData().putBoolean("isAlertReadInfo", true);
                            MainActivity.mainHandler.sendMessage(msgAlertRead);
                            isNotified = true;
                        }
                        break;
                    }
                    if(!isNotified){
                        alert_start_read_info_map.put(""+alert_id, ""+alert_id);
                    }

                }
                else{
                    // Release ids are always recorded, whether or not a list entry is found or the
                    // main screen is told.
                    alert_release_read_info_map.put(""+alert_id, ""+alert_id);
                    for(int k = 0; k < MainActivity.alertReleaseList.size(); k++){
                        Alert alert =  MainActivity.alertReleaseList.get(k);
                        // Released alerts are matched only by end time, with no title check.
                        if(alert.getEndTime() == alert_id){
                            MainActivity.alertReleaseList.remove(alert);
                            if(MainActivity.mainHandler != null){
                                Message msgAlertRead = new Message();
                                msgAlertRead.what = 82;
                                msgAlertRead.getData().putBoolean("isAlertReleaseReadInfo", true);
                                MainActivity.mainHandler.sendMessage(msgAlertRead);
                            }
                            break;
                        }
                    }
                }
            }
        }catch (Exception e) {
            Logger.log("devuser","error="+e.toString());
        }
    }

    /**
     * Parsing and database work run on LoginActivity.threadPool. The bytes are copied into a
     * String first, so the caller's buffer is not read later. Failures are dropped silently.
     */
    public void notice_group_alert_readed_state_set_res(int seq, int len, final byte[] data_buf){
        if(Constants.isSiyataAlarm)
            return;

        final String data = new String(data_buf);
        Logger.log("devuser","NOTICE_GROUP_ALERT_READED_STATE_SET_RES data=" + data);
        LoginActivity.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray jsonArray_alerts = jsonObject.getJSONArray("alerts");
                    for(int i = 0; i < jsonArray_alerts.length(); i++) {

                        JSONObject jsonObject_alert = jsonArray_alerts.getJSONObject(i);
                        long group_id = jsonObject_alert.getLong("group_id");
                        long alert_id = jsonObject_alert.getLong("alert_id");
                        int alert_state = jsonObject_alert.getInt("alert_state");

                        // Each entry goes to deleteExact with its own group, id and state. Alerts
                        // use 2 here, while the assessment handler uses 11.
                        MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
                        multiDeviceMsgDao.deleteExact(2, alert_id, group_id,alert_state);
                    }
                }catch (Exception e) {
                }
            }
        });
    }



    /**
     * Same flow as the alert read info, for assessments: state 1 means started, anything else
     * closed. The preferences files are named per account, e.g. "<account>assessment_start".
     */
    public void notice_group_assessment_readed_info(int seq, int len, byte[] data_buf){
        if(Constants.isSiyataAlarm)
            return;


        String assessment_read_info = new String(data_buf);
        DebugLog.log("devuser","notice_group_assessment_readed_info="+assessment_read_info);
        try{
            JSONObject jsonObject = new JSONObject(assessment_read_info);
            JSONArray jsonArray_assessment = jsonObject.getJSONArray("assessment");
            for(int i = 0; i < jsonArray_assessment.length(); i++) {
                JSONObject assessmentObj = jsonArray_assessment.getJSONObject(i);
                long group_id = assessmentObj.getLong("group_id");
                long assessment_id = assessmentObj.getLong("assessment_id");
                int assessment_state = assessmentObj.getInt("assessment_state");
                if(assessment_state == 1){

                    // A preferences failure is ignored so the in-memory update below still runs.
                    try {
                        SharedPreferences sharedPreferencesAlertCheckedByWebAlready = MyApplication.getInstance().getSharedPreferences(Constants.account+"assessment_start", 0);
                        SharedPreferences.Editor editAlertByWebAlready = sharedPreferencesAlertCheckedByWebAlready.edit();
                        editAlertByWebAlready.putLong(""+assessment_id, assessment_id);
                        editAlertByWebAlready.commit();
                    } catch (Exception e) {
                    }

                    // Unlike started alerts, the id is recorded before the list scan, even when a
                    // matching entry is then removed.
                    assessment_start_read_info_map.put("" + assessment_id, "" + assessment_id);
                    if(MainActivity.assessmentStartList != null){
                        for(int k = 0; k < MainActivity.assessmentStartList.size(); k++){
                            MessageEntity messageEntity =  MainActivity.assessmentStartList.get(k);
                            // Assessments are matched by their deadline field holding the
                            // assessment id.
                            if(messageEntity.getDeadline() == assessment_id){
                                MainActivity.assessmentStartList.remove(messageEntity);
                                if(MainActivity.mainHandler != null){
                                    Message msgAlertRead = new Message();
                                    msgAlertRead.what = 113;
                                    msgAlertRead.getData().putBoolean("isAssessmentStartReadInfo", true);
                                    MainActivity.mainHandler.sendMessage(msgAlertRead);
                                }
                                break;
                            }
                        }
                    }
                }
                else{
                    try {
                        SharedPreferences sharedPreferencesAssessmentCheckedByWebAlready = MyApplication.getInstance().getSharedPreferences(Constants.account+"assessment_close", 0);
                        SharedPreferences.Editor editAlertByWebAlready = sharedPreferencesAssessmentCheckedByWebAlready.edit();
                        editAlertByWebAlready.putLong(""+assessment_id, assessment_id);
                        editAlertByWebAlready.commit();
                    } catch (Exception e) {
                    }

                    assessment_close_read_info_map.put("" + assessment_id, "" + assessment_id);
                    if (MainActivity.assessmentCloseList != null) {
                        for (int k = 0; k < MainActivity.assessmentCloseList.size(); k++) {
                            MessageEntity messageEntity = MainActivity.assessmentCloseList.get(k);
                            if (messageEntity.getDeadline() == assessment_id) {
                                MainActivity.assessmentCloseList.remove(messageEntity);
                                if(MainActivity.mainHandler != null){
                                    Message msgAlertRead = new Message();
                                    msgAlertRead.what = 114;
                                    msgAlertRead.getData().putBoolean("isAssessmentCloseReadInfo", true);
                                    MainActivity.mainHandler.sendMessage(msgAlertRead);
                                }
                                break;
                            }
                        }
                    }
                }
            }

        }catch (Exception e) {
            // processing stops at the first failure
        }
    }

    /**
     * The JSON is parsed on the calling thread. A malformed body is dropped here without a log.
     * Reading the array and deleting records happen on the thread pool, where errors are logged.
     */
    public void notice_group_assessment_readed_state_set_res(int seq, int len, final byte[] data_buf){
        if(Constants.isSiyataAlarm)
            return;


        final String data = new String(data_buf);
        DebugLog.log("devuser","notice_group_assessment_readed_state_set_res="+data);
        try{
            final JSONObject jsonObject = new JSONObject(data);
            LoginActivity.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        JSONArray jsonArray_assessment = jsonObject.getJSONArray("assessment");
                        for(int i = 0; i < jsonArray_assessment.length(); i++) {

                            JSONObject assessmentObj = jsonArray_assessment.getJSONObject(i);
                            long group_id = assessmentObj.getLong("group_id");
                            long assessment_id = assessmentObj.getLong("assessment_id");
                            int assessment_state = assessmentObj.getInt("assessment_state");

                            MultiDeviceMsgDao multiDeviceMsgDao = new MultiDeviceMsgDao();
                            multiDeviceMsgDao.deleteExact(11, assessment_id, group_id, assessment_state);


                        }
                    }catch (Exception e) {
                        DebugLog.log("devuser","notice_group_assessment_readed_state_set_res error="+e.toString());
                    }
                }
            });

        }catch (Exception e) {
        }
    }

}
