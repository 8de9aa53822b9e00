package com.zallania.support;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import alarm.AlertMessage;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.oleddisplay.RotaryKnobEventReceiver;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.db.GroupDetailDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationSearchStudentActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunifyScanStuIdResultActivity;
import com.zallania.jalsatec.activity.noticegroup.SendAlertLocationActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.entity.LocationInfo;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.PlaceInfo;
import com.zallania.jalsatec.entity.TimeRange;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.reunification.activity.ReunificationStaticsActivity;
import com.zallania.jalsatec.utils.Constants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logger.DebugLog;
import logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JNIMsgProxy {
    public static long local_silence_time = 0;
    public static Map<String, IncidentDetail> map = new HashMap<String, IncidentDetail>();

    /**
     * Handles the reply to a sent alert. a is the message sequence and b the alert id, as logged
     * and forwarded below.
     */
    public void enhanced_alert_res(int a, int b, byte result, int silence_mode, byte[] bcc, int all_on_off, long silence_time) {
        // if send alert res
        DebugLog.log("lujingang", "enhanced_alert_res result=" + result + "is_alert_report_res=" + ReportEmergencyActivity.pendingReset + "alertId=" + b + "msgSeq=" + a + "silence_mode=" + all_on_off + "silence_time=" + silence_time);
        // Siyata builds only update DeviceInfo here; they never notify the UI handlers or the
        // report screen, and never touch pendingReset.
        if (Constants.isSiyataAlarm) {
            // local_silence_time only moves forward, so a response whose silence_time is equal to
            // or older than the last one applied is ignored. It starts at 0, so the first positive
            // value is always applied.
            if (local_silence_time < silence_time) {
                local_silence_time = silence_time;
                // With mute on, lastErrorCode is set to 1 only while retryCount is 0; a nonzero
                // retryCount is forced to 1 instead. With mute off, both are reset to 0.
                if (all_on_off == 1) {
                    if (DeviceInfo.retryCount == 0) {
                        DeviceInfo.lastErrorCode = 1;
                    } else {
                        DeviceInfo.retryCount = 1;
                    }
                } else {
                    DeviceInfo.retryCount = 0;
                    DeviceInfo.lastErrorCode = 0;
                }
            }
        } else {
            // The silence update runs for every response, even when the report part below returns
            // early on pendingReset.
            if (local_silence_time < silence_time) {
                local_silence_time = silence_time;
                if (all_on_off == 1) {
                    Constants.onLineMute = 1;
                } else {
                    Constants.onLineMute = 0;
                }
                // Each screen's handler is null while that screen does not exist, so each send is
                // guarded separately; the what codes differ per handler.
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
            // Only the first response after pendingReset was cleared reaches the report screen.
            // Later responses return here until the flag is cleared again.
            if (ReportEmergencyActivity.pendingReset) return;
            ReportEmergencyActivity.pendingReset = true;

            Message msg = new Message();
            Bundle bundle = new Bundle();
            // result is a signed byte in -128..127, so this matches only 127, which is reported as
            // 2. Negative codes pass through unchanged.
            if (result >= 127) {
                bundle.putByte("result", (byte) 2); // fix result code 127
            } else {
                bundle.putByte("result", result);
            }
            bundle.putInt("id", b);
            bundle.putInt("msgSeq", a);
            msg.setData(bundle);
            msg.what = 1;
            if (ReportActivity.reportHandler != null) {
                ReportActivity.reportHandler.sendMessage(msg);
            }
        }
    }

    public void fast_alert_list_get_res(int a, int b, byte[] res) {
        if(Constants.isSiyataAlarm){
            return;
        }

        try {
            DebugLog.log(
                    "fast_alert_list_get_res",
                    new String(res).toString());
            SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("fast_alert_types_" + Constants.account, 0);
            SharedPreferences.Editor er = sp.edit();
            er.putString("jsonData", new String(res).toString());
            er.commit();

            if (NoticeGroupsActivity.noticeHandler != null) {
                NoticeGroupsActivity.noticeHandler.sendEmptyMessage(26);
            }
            if (BusinessMainActivity.mainHandler != null) {
                BusinessMainActivity.mainHandler.sendEmptyMessage(34);
            }
            if (MeActivity.handler != null) {
                MeActivity.handler.sendEmptyMessage(1);
            }
            if (MainActivity.mainHandler != null) {
                MainActivity.mainHandler.sendEmptyMessage(99);
            }
        } catch (Exception e) {
        }
    }

    public void fast_alert_data_res(int a, int b, byte[] bcc) {
        if(Constants.isSiyataAlarm){
            return;
        }

        String data = new String(bcc);
        DebugLog.log("lujingang", "fast_alert_data_res " + data);
        SharedPreferences sp1 = MyApplication.getInstance().getSharedPreferences("fast_alert_types_" + Constants.account, 0);
        SharedPreferences.Editor editor = sp1.edit();
        editor.putString("fast_alert_data", data);
        editor.commit();

        if (MainActivity.mainHandler != null) {
            MainActivity.mainHandler.sendEmptyMessage(99);
        }

    }

    public void fast_alert_send_res(int a, int b, byte[] res) {
        if(Constants.isSiyataAlarm){
            return;
        }

        try {
            DebugLog.log("fast_alert_send_res",
                    new String(res).toString());
        } catch (Exception e) {
        }

        // ConfirmSendAlertActivity only gets the reply whose msgSeq matches the alert it sent.
        // This check is independent of the chain below, so one reply can reach both it and one of
        // the other screens.
        if (Constants.mContext != null && Constants.mContext instanceof ConfirmSendAlertActivity) {
            if (ConfirmSendAlertActivity.uiHandler != null) {
                if (ConfirmSendAlertActivity.alertMsgSeq == a) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.getData().putString("jsonData", new String(res).toString());
                    msg.getData().putInt("msgSeq", a);
                    ConfirmSendAlertActivity.uiHandler.sendMessage(msg);
                }
            }
        }
        // At most one of these receives the reply: SendAlertLocationActivity if it is the current
        // context, else FastAlertActivity if its handler exists, else MainActivity.
        if (Constants.mContext != null && Constants.mContext instanceof SendAlertLocationActivity
                && SendAlertLocationActivity.uiHandler != null) {
            Message msg = new Message();
            msg.what = 3;
            msg.getData().putString("jsonData", new String(res).toString());
            msg.getData().putInt("msgSeq", a);
            SendAlertLocationActivity.uiHandler.sendMessage(msg);
        } else {
            if (FastAlertActivity.messageHandler != null) {// if has
                // fast_alert_activity
                // on view
                Message msg = new Message();
                msg.what = 4;
                msg.getData().putString("jsonData", new String(res).toString());
                msg.getData().putInt("msgSeq", a);
                FastAlertActivity.messageHandler.sendMessage(msg);
            } else {// if no exist fast_alert_activity on view
                if (MainActivity.mainHandler != null) {
                    Message msg = new Message();
                    msg.what = 100;
                    msg.getData().putString("jsonData", new String(res).toString());
                    msg.getData().putInt("msgSeq", a);
                    MainActivity.mainHandler.sendMessage(msg);
                }
            }
        }


    }

    public void geo_fencing_area_regist_res(int a, int b, byte[] bcc) {
        DebugLog.log("JNIMsgProxy", "geo_fencing_area_regist_res jsonData=" + new String(bcc));
    }

    /**
     * Set on every config response before parsing, even if the parsing below fails; nothing here
     * resets it.
     */
    public static boolean isGeoConfigDataRes = false;

    /**
     * Drops stored entry/exit records for buildings no longer in the server's geofence list, then
     * stores the raw response.
     */
    public void geo_fencing_config_data_res(int a, int b, byte[] bcc) {
        String jsonData = new String(bcc);
        isGeoConfigDataRes = true;
        DebugLog.log("JNIMsgProxy", "geo_fencing_config_data_res jsonData=" + jsonData);
        try {
            SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("GEO_REGISTER_DATA", 0);

            Map<String, LocationInfo> locMapLocal = new HashMap<String, LocationInfo>();
            String geoEntryOrExitDataJson = sp.getString("geoEntryOrExitData", "");
            DebugLog.log("JNIMsgProxy", "geo_fencing_config_data_res geoEntryOrExitData=" + geoEntryOrExitDataJson);
            // With no stored entry/exit data, pruning is skipped and only the raw response is
            // saved below.
            if (!geoEntryOrExitDataJson.equals("")) {
                //保存本地数据到集合中
                JSONArray geoEntryOrExitDataArr = new JSONArray(geoEntryOrExitDataJson);
                for (int i = 0; i < geoEntryOrExitDataArr.length(); i++) {
                    JSONObject geoEntryOrExitDataJb = geoEntryOrExitDataArr.getJSONObject(i);
                    String building_uuid = geoEntryOrExitDataJb.getString("building_uuid");
                    int type = geoEntryOrExitDataJb.getInt("type");

                    LocationInfo locInfo = new LocationInfo();
                    locInfo.setBuildingUuid(building_uuid);
                    locInfo.setType(type);

                    // Keyed by building_uuid, so a duplicate uuid in the stored array keeps only
                    // its last record.
                    locMapLocal.put(building_uuid, locInfo);
                }

                // Pruning only happens when local records exist and the server reports result 1;
                // any other result leaves the stored records as they are.
                if (locMapLocal.size() > 0) {
                    JSONObject regJsonOb = new JSONObject(jsonData);
                    int result = regJsonOb.getInt("result");
                    if (result == 1) {
                        JSONArray regJsonArr = regJsonOb.getJSONArray("geofences");

                        //从后台响应数据中保存新的数据
                        Map<String, LocationInfo> locMap = new HashMap<String, LocationInfo>();
                        for (int i = 0; i < regJsonArr.length(); i++) {
                            JSONObject buildingOb = regJsonArr.getJSONObject(i);
                            String building_name = buildingOb.getString("building_name");
                            String building_uuid = buildingOb.getString("building_uuid");
                            double radius = buildingOb.getDouble("radius");
                            double latitude = buildingOb.getDouble("latitude");
                            double longitude = buildingOb.getDouble("longitude");
                            long update_time = buildingOb.getLong("update_time");

                            LocationInfo locInfo = new LocationInfo();
                            locInfo.setBuildingName(building_name);
                            locInfo.setBuildingUuid(building_uuid);
                            locInfo.setRadius(radius);
                            locInfo.setLatitude(latitude);
                            locInfo.setLongitude(longitude);
                            locInfo.setUpdateTime(update_time);

                            // A uuid repeated in the server list keeps its last entry.
                            locMap.put(building_uuid, locInfo);
                        }


                        boolean isChangedGeoData = false;
                        Set set = locMapLocal.keySet();
                        Iterator<String> it = set.iterator();
                        while (it.hasNext()) {
                            String uuid = it.next();
                            if (locMap.get(locMapLocal.get(uuid).getBuildingUuid()) == null) {
                                it.remove();//循环遍历时有增删操作会出现ConcurrentModificationException异常
                                isChangedGeoData = true;
                            }
                        }
                        //如果有删除则重新保存本地
                        if (isChangedGeoData) {
                            SharedPreferences.Editor editor = sp.edit();
                            Set set2 = locMapLocal.keySet();
                            Iterator<String> it2 = set2.iterator();
                            JSONArray jsonArr = new JSONArray();
                            while (it2.hasNext()) {
                                String uuid = it2.next();
                                LocationInfo euLoc = locMapLocal.get(uuid);
                                String building_uuid = euLoc.getBuildingUuid();
                                int type = euLoc.getType();

                                JSONObject geoDataJson = new JSONObject();
                                geoDataJson.put("building_uuid", building_uuid);
                                geoDataJson.put("type", type);
                                jsonArr.put(geoDataJson);
                            }
                            DebugLog.log("JNIMsgProxy", "saveGeoEntryOrExitData geoEntryOrExitData=" + jsonArr.toString());
                            editor.putString("geoEntryOrExitData", jsonArr.toString());
                            editor.commit();
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The raw response is saved even when result is not 1 or when it failed to parse.
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("GEO_REGISTER_DATA", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("geofences", jsonData);
        editor.commit();

        if (MyApplication.messageHandler != null) {
            Message msg = new Message();
            msg.what = 4;// save latest data
            msg.getData().putString("registerData", jsonData);
            MyApplication.messageHandler.sendMessage(msg);
        }
    }

    public void get_reunification_status_res(int a, int b, byte[] bcc) {
        if (Constants.isSiyataAlarm) {
            return;
        }

        // softClientType 2 ignores reunification status entirely.
        if (Constants.softClientType == 2) {
            return;
        }

        try {
            Logger.log("lujingang", "get_reunification_status_res =" + new String(bcc));
            JSONObject json_obj = new JSONObject(new String(bcc));
            long group_id = json_obj.getLong("group_id");
            int reunification_state = json_obj.getInt("reunification_state");
            // reunification_id stays 0 when the field is absent.
            long reunification_id = 0l;
            if (json_obj.has("reunification_id")) {
                reunification_id = json_obj.getLong("reunification_id");
            }

            // State 0 removes the group and state 1 adds it; any other value changes nothing, but
            // the screens below are still notified.
            if (reunification_state == 0) {
                MainActivity.ongoingReunifications.remove("" + group_id);
            } else if (reunification_state == 1) {
                TimeRange tr = new TimeRange();
                tr.setGroupId(group_id);
                tr.setReunificationId(reunification_id);
                List<PlaceInfo> psl = new ArrayList<>();

                // If a site entry fails to parse, the sites read before it are kept and the
                // TimeRange is still stored.
                try {
                    if (json_obj.has("sites")) {
                        JSONArray sitesArr = json_obj.getJSONArray("sites");
                        for (int z = 0; z < sitesArr.length(); z++) {
                            JSONObject siteJb = sitesArr.getJSONObject(z);
                            long siteId = siteJb.getLong("id");
                            PlaceInfo psi = new PlaceInfo();
                            psi.setId(siteId);
                            psl.add(psi);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tr.setSites(psl);

                DebugLog.log("NoticeGroupEmergencyStatusThread", "reunificationGroupId=" + group_id);
                byte[] gdata = new GroupDetailDao().getGroupData(Constants.account, "" + group_id);
                // The group counts as ongoing only when this user's shortNum is among its assigned
                // roles. Otherwise, or when no group data is stored locally, it is held in
                // PendingChatCache.reunificationGroups instead.
                if (gdata != null) {
                    if (NoticeSender.parseAssignedRoles(gdata).get("" + Constants.shortNum) != null) {
                        // The map is updated before the chat screen is told to refresh, so the
                        // screen reads the new state.
                        MainActivity.ongoingReunifications.put("" + group_id, tr);
                        if (Constants.mContext != null && Constants.mContext instanceof ChatActivity) {
                            if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == group_id) {
                                ChatActivity.messageHandler.sendEmptyMessage(60);
                            }
                        }
                    } else {
                        PendingChatCache.reunificationGroups.put("" + group_id, tr);
                    }
                } else {// no local group
                    PendingChatCache.reunificationGroups.put("" + group_id, tr);
                }
            }
            /*
			 * 0 ：没有开始 1 ： 开始
			 */

            if (MainActivity.mainHandler != null) {
                MainActivity.mainHandler.sendEmptyMessage(27);
            }
            if (NoticeGroupsActivity.noticeHandler != null) {
                Logger.log("lujingang", "EmergancyStatue updateadapter2 size="
                        + MainActivity.emergencyStatuses.size());
                // Sent 500 ms later instead of at once.
                NoticeGroupsActivity.noticeHandler.sendEmptyMessageDelayed(6, 500);
            }
            if (Constants.mContext != null && Constants.mContext instanceof OngoingAlertActivity) {
                if (OngoingAlertActivity.messageHandler != null) {
                    OngoingAlertActivity.messageHandler.sendEmptyMessage(3);
                }

            } else if (Constants.mContext != null && Constants.mContext instanceof ChatActivity) {
                if (ChatActivity.messageHandler != null) {
                    ChatActivity.messageHandler.sendEmptyMessage(106);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void get_reunification_parent_info_res(int a, int b, byte[] bcc) {
        if(Constants.isSiyataAlarm){
            return;
        }

        DebugLog.log("lu", "getReunificationParentInfoRes data="
                + new String(bcc));
        // Only one screen receives the data, in this priority. The scan-result screen gets it
        // whenever its handler exists, whether or not it is the current context.
        if (ReunificationSearchStudentActivity.messageHandler != null
                && Constants.mContext != null
                && Constants.mContext instanceof ReunificationSearchStudentActivity) {
            Message msg = new Message();
            msg.getData().putString("data", new String(bcc));
            msg.what = 9;
            ReunificationSearchStudentActivity.messageHandler.sendMessage(msg);
        } else if (ReunificationOperateActivity.uiHandler != null
                && Constants.mContext != null
                && (Constants.mContext instanceof ReunificationOperateActivity || Constants.mContext instanceof ReunificationStaticsActivity)) {
            DebugLog.log("lu", "getReunificationParentInfoRes test1");
            Message msg = new Message();
            msg.getData().putString("data", new String(bcc));
            msg.what = 21;
            ReunificationOperateActivity.uiHandler.sendMessage(msg);
        } else if (ReunifyScanStuIdResultActivity.messageHandler != null) {
            Message msg = new Message();
            msg.getData().putString("data", new String(bcc));
            msg.what = 2;
            ReunifyScanStuIdResultActivity.messageHandler.sendMessage(msg);
        }

        DebugLog.log("lu", "getReunificationParentInfoRes test2");

    }

    public void get_unread_ongoing_checkin_list_res(int msgSeq, int result,
                                                    byte[] messageBcc) {
        if (Constants.isSiyataAlarm) {
            return;
        }

        try {
            String data = new String(messageBcc).toString();
            DebugLog.log("lujingang", "get_unread_ongoing_checkin_list_res=" + data);
            boolean isNeedPlaySound = false;
            JSONObject jsonOb = new JSONObject(data);
            // A result other than 1 is ignored without notifying any screen.
            if (jsonOb.getInt("result") == 1) {


                long group_id = jsonOb.getLong("group_id");

                JSONArray checkInListArr = jsonOb.getJSONArray("check_in_list");
                List<MessageEntity> checkInMessages = new ArrayList<>();
                for (int i = 0; i < checkInListArr.length(); i++) {
                    JSONObject checkInJO = checkInListArr.getJSONObject(i);
                    long check_in_id = checkInJO.getLong("check_in_id");
                    String check_in_subject = checkInJO.getString("check_in_subject");
                    long send_time = checkInJO.getLong("send_time");
                    long sender_user_id = checkInJO.getLong("sender_user_id");
                    String sender_alias = checkInJO.getString("sender_alias");
                    String sender_name = checkInJO.getString("sender_name");

                    JSONArray check_in_option_list = checkInJO.getJSONArray("check_in_option_list");
                    for (int k = 0; k < check_in_option_list.length(); k++) {
                        JSONObject check_in_option_list_JO = check_in_option_list.getJSONObject(k);
                        long check_in_option_id = check_in_option_list_JO.getLong("check_in_option_id");
                        String check_in_option = check_in_option_list_JO.getString("check_in_option");
                        int check_in_option_order = check_in_option_list_JO.getInt("check_in_option_order");
                    }

                    MessageEntity messageEntity = new MessageEntity();
                    messageEntity.setSenderName(sender_name);
                    if (sender_alias != null && !sender_alias.equals("")) {
                        // The alias replaces the sender name only when the group's type is 0;
                        // otherwise the real name is kept.
                        if (NoticeGroupsActivity.groupTypeMap.get("" + group_id) != null && NoticeGroupsActivity.groupTypeMap.get("" + group_id) == 0) {
                            messageEntity.setSenderName(sender_alias);
                            messageEntity.setUseAlias(true);
                        }
                    }

                    messageEntity.setMessageId(check_in_id);
                    messageEntity.setSenderId(sender_user_id);
                    // send_time is divided by 1000 with the remainder dropped, e.g. 1234567
                    // becomes 1234.
                    messageEntity.setSendTime(send_time / 1000);
                    messageEntity.setMessageTime(send_time / 1000);
                    messageEntity.setSubject(check_in_subject);
                    messageEntity.setContent(checkInJO.toString());
                    messageEntity.setMessageType((byte) 100);
                    messageEntity.setGroupId(group_id);
                    messageEntity.setStatus((byte) 1);
                    // Anonymous check-ins from other users get sender id 0; the user's own keep
                    // their id.
                    if (messageEntity.getSenderId() != Constants.shortNum) {
                        if (messageEntity.isAnonymous()) {
                            messageEntity.setSenderId(0l);
                        }
                    }
                    // -1 means this check-in id is not recorded in the per-account preferences.
                    // Only such unrecorded check-ins from other users are considered.
                    long msgFlagLong = MyApplication.getInstance().getSharedPreferences(Constants.account + "received_check_in_message", 0).getLong("" + check_in_id, -1l);
                    if (msgFlagLong == -1l) {
                        if (sender_user_id != Constants.shortNum) {
                            boolean isExist = false;
                            // Duplicates are looked for only in the unread list as it was before
                            // this response, not among the entries already collected from it.
                            for (int j = 0; j < MainActivity.unreadCheckInMessages.size(); j++) {
                                if (MainActivity.unreadCheckInMessages.get(j).getMessageId() == check_in_id) {
                                    isExist = true;
                                    break;
                                }
                            }
                            if (!isExist) {
                                checkInMessages.add(messageEntity);
                            }

                            // A sound is wanted once any unrecorded check-in from another user
                            // arrives in a group that is not muted. A group missing from
                            // groupList, or a null list, counts as not muted. An entry already in
                            // the unread list can still trigger the sound.
                            if (!isNeedPlaySound) {
                                boolean isMuted = false;
                                if (NoticeGroupsActivity.groupList != null) {
                                    for (GroupEntity grouEntity : NoticeGroupsActivity.groupList) {
                                        if (group_id == grouEntity.getGroupId()) {
                                            isMuted = grouEntity.isMuted();
                                            break;
                                        }
                                    }
                                }
                                if (messageEntity.getSenderId() != Constants.shortNum && !isMuted) {
                                    isNeedPlaySound = true;
                                }
                            }

                        }
                    }

                }
                DebugLog.log("lujingang", "get_unread_ongoing_checkin_list_res checkInMessages=" + checkInMessages.size());
                /**
                 * start to add message
                 * */
                if (checkInMessages.size() > 0) {
                    // Only check-ins new to the unread list are appended.
                    MainActivity.unreadCheckInMessages.addAll(checkInMessages);
                    if (MainActivity.mainHandler != null) {
                        Message msgTemp = new Message();
                        msgTemp.what = 33;
                        // Only the last new check-in is sent, with notify flag 1.
                        MessageEntity messageEntity = checkInMessages.get(checkInMessages.size() - 1);
                        messageEntity.setNotifyFlag(1);
                        msgTemp.getData().putSerializable("messageEntity", messageEntity);
                        MainActivity.mainHandler.sendMessage(msgTemp);
                    }
                    // The sound request goes as a separate message, only when some new check-in
                    // qualified.
                    if (MainActivity.mainHandler != null && isNeedPlaySound) {
                        Message msgTemp = new Message();
                        msgTemp.getData().putBoolean("isNeedPlaySound", true);
                        msgTemp.getData().putBoolean("isCheckInSound", true);
                        msgTemp.what = 20;
                        MainActivity.mainHandler.sendMessage(msgTemp);
                    }
                    if (MainActivity.mainHandler != null) {
                        Message msgTemp = new Message();
                        msgTemp.what = 94;
                        MainActivity.mainHandler.sendMessage(msgTemp);
                    }
                }
            }

        } catch (JSONException e) {
            DebugLog.log("lujingang", "get_unread_ongoing_checkin_list_res error=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Inserts a received alert into DeviceInfo.sentAlerts.
     */
    public void insertToUnreadList(AlertMessage receiveMessage) {
        /**
         * add alert to unread list
         * */
        if (DeviceInfo.sentAlerts.size() > 0 && RotaryKnobEventReceiver.unReadShowPosition >= 0 && RotaryKnobEventReceiver.currentUnReadMessage!=null) {
            DeviceInfo.sentAlerts.add(1, receiveMessage);
        } else {
            DeviceInfo.sentAlerts.add(0, receiveMessage);
        }
    }
}
