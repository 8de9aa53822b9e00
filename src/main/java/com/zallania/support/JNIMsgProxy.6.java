package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.jalsatec.alarm.db.JalsaTecConfirmMsgDao;
import com.jalsatec.oleddisplay.RotaryKnobEventReceiver;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.checkin.activity.CheckInListActivity;
import com.zallania.jalsatec.checkin.activity.CheckInReportedMembersActivity;
import com.zallania.jalsatec.checkin.activity.CheckInTypeDetailsActivity;
import com.zallania.jalsatec.checkin.activity.CheckInTypeEditActivity;
import com.zallania.jalsatec.checkin.activity.CheckInTypeListActivity;
import com.zallania.jalsatec.checkin.activity.ManagerCheckInActivity;
import com.zallania.jalsatec.checkin.activity.MemberCheckInActivity;
import com.zallania.jalsatec.checkin.activity.StartCheckInSmsEmailSettingActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupMemberInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import java.util.ArrayList;
import java.util.List;

import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry points for check-in payloads; each method decodes jstr as JSON text with the platform
 * default charset and passes it on to the static handlers of screens that are alive. A null
 * handler means that screen is skipped and the data is not queued for later. Apart from
 * checkin_read_confirm_res, every method returns or does nothing when Constants.isSiyataAlarm is
 * set.
 */
public class JNIMsgProxy {
    /**
     * Handles a pushed check-in report. The raw payload goes to the manager and reported-member
     * screens whether or not it parses. The NoticeSender path runs only for reports that concern
     * this user and that came from another device.
     */
    public void check_in_report_info (int SessionID, int FunctionID, byte[] jstr) {

        DebugLog.a("devtrace", "check_in_report_info" + new String(jstr));
        if(Constants.isSiyataAlarm){
            return;
        }
        // Any missing key throws before the ping, so ChatActivity gets 110 only for payloads with
        // group_id, version, reported_member_num and report.check_in_id. A failure here is
        // swallowed and does not stop the forwarding below.
        try {
            JSONObject reportJson = new JSONObject(new String(jstr));
            long group_id = reportJson.getLong("group_id");
            long version = reportJson.getLong("version");
            long reported_member_num = reportJson.getLong("reported_member_num");
            JSONObject checkInObj =  reportJson.getJSONObject("report");
            long checkin_id = checkInObj.getLong("check_in_id");
            if(ChatActivity.messageHandler != null) {
                ChatActivity.messageHandler.sendEmptyMessage(110);
            }
        }catch(Exception e) {
        }

        // The unparsed text is forwarded, so a malformed payload still reaches this screen.
        if(Constants.mContext != null && ManagerCheckInActivity.checkInHandler != null){
            Message message = new Message();
            message.what = 7;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            ManagerCheckInActivity.checkInHandler.sendMessage(message);
        }

        if(Constants.mContext != null && CheckInReportedMembersActivity.reportHandler != null){
            Message message = new Message();
            message.what = 4;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            CheckInReportedMembersActivity.reportHandler.sendMessage(message);
        }

        if(NoticeSender.handler != null) {

            try {
                String result = new String(jstr);
                JSONObject jsonObject = new JSONObject(result);
                long group_id = jsonObject.getLong("group_id");
                long report_id = jsonObject.getLong("report_id");
                // device_uuid is optional; a missing key leaves the default in place instead of
                // aborting the report.
                String deviceUUID = "";
                try {
                    deviceUUID = jsonObject.getString("device_uuid");
                }catch (Exception e){

                }
                JSONObject memberJson = jsonObject.getJSONObject("member");
                long member_id = memberJson.getLong("member_id");
                String member_name = memberJson.getString("member_name");
                long report_by_member_id = memberJson.getLong("report_by_member_id");
                String report_by_member_name = memberJson.getString("report_by_member_name");

                // Every listed user is collected, but only a listed id equal to Constants.shortNum
                // marks this user as selected.
                boolean isSelectedMember = false;
                List<GroupMemberInfo> reportUsers = new ArrayList<GroupMemberInfo>();
                if(memberJson.has("report_users")) {
                    JSONArray reportUsersArray = memberJson.getJSONArray("report_users");
                    for (int j = 0; j < reportUsersArray.length(); j++) {
                        JSONObject reportUserJson = reportUsersArray.getJSONObject(j);
                        String user_name = reportUserJson.getString("name");
                        long user_id = reportUserJson.getLong("id");
                        GroupMemberInfo groupMemberEntity = new GroupMemberInfo();
                        groupMemberEntity.setUserName(user_name);
                        groupMemberEntity.setUserId(user_id);
                        reportUsers.add(groupMemberEntity);
                        if(user_id == Constants.shortNum){
                            isSelectedMember = true;
                        }
                    }
                }

                // A report about this user, filed by this user, or naming this user in
                // report_users is acted on. When the sender's device UUID equals this device's
                // UUID it is skipped, so a report made here is not announced again on this device.
                if((member_id == Constants.shortNum || report_by_member_id == Constants.shortNum || isSelectedMember) && !deviceUUID.equals(UUIDUtils.getDeviceUUID(MyApplication.getInstance()))) {
                    // The group detail is requested before the report fields are read. If any
                    // later field is missing, the request has still gone out but message 34 is
                    // never sent.
                    NoticeSender.requestGroupDetail(group_id);
                    JSONObject reportJson = jsonObject.getJSONObject("report");
                    long check_in_id = reportJson.getLong("check_in_id");
                    long reportTime = reportJson.getLong("report_time");
                    int check_in_option_id = reportJson.getInt("check_in_option_id");
                    String comment = reportJson.getString("comment");
                    String check_in_subject = jsonObject.getString("check_in_subject");
                    JSONArray checkInOptionsArray = jsonObject.getJSONArray("check_in_options");
                    // Stays at its default when no option id matches check_in_option_id; the first
                    // match wins.
                    String selected_check_in_option_name = "";
                    for (int k = 0; k < checkInOptionsArray.length(); k++) {
                        JSONObject checkInOptionJson = checkInOptionsArray.getJSONObject(k);
                        if(checkInOptionJson != null){
                            long temp_check_in_option_id = checkInOptionJson.getLong("check_in_option_id");
                            String temp_check_in_option_name = checkInOptionJson.getString("check_in_option");
                            if(check_in_option_id == temp_check_in_option_id){
                                selected_check_in_option_name = temp_check_in_option_name;
                                break;
                            }
                        }
                    }
                    // Message 34 carries the data twice: as JSON text under jsonData and as
                    // separate Bundle fields. report_users and the reporter id and name exist only
                    // in the JSON. Readers of either form must be changed together.
                    Message message = new Message();
                    message.what = 34;
                    JSONObject notifyJson = new JSONObject();
                    notifyJson.put("check_in_id", check_in_id);
                    notifyJson.put("comment", comment);
                    notifyJson.put("check_in_subject", check_in_subject);
                    notifyJson.put("deviceUUID", deviceUUID);
                    notifyJson.put("report_id", report_id);
                    notifyJson.put("group_id", group_id);
                    notifyJson.put("report_time", reportTime);
                    notifyJson.put("check_in_option_id", check_in_option_id);
                    notifyJson.put("selected_check_in_option_name", selected_check_in_option_name);
                    if(memberJson.has("report_users")){
                        notifyJson.put("report_users", memberJson.getJSONArray("report_users"));
                    }
                    notifyJson.put("report_by_user_id", report_by_member_id);
                    notifyJson.put("report_by_user_name", report_by_member_name);

                    message.getData().putString("jsonData", notifyJson.toString());
                    message.getData().putLong("checkInId",check_in_id);
                    message.getData().putString("comment", comment);
                    message.getData().putString("check_in_subject", check_in_subject);
                    message.getData().putString("deviceUUID", deviceUUID);
                    message.getData().putLong("report_id", report_id);
                    message.getData().putLong("group_id", group_id);
                    message.getData().putLong("report_time", reportTime);
                    message.getData().putInt("check_in_option_id", check_in_option_id);
                    message.getData().putString("selected_check_in_option_name", selected_check_in_option_name);
                    NoticeSender.handler.sendMessage(message);

                    // The sound check runs only when someone other than this user filed the
                    // report; a reporter id of 0 also skips it.
                    if(report_by_member_id != 0 && report_by_member_id != Constants.shortNum){
                        // A group that is not in the list counts as not muted
                        boolean isMuted = false;
                        // A null group list is treated the same as a group missing from the list.
                        if(NoticeGroupsActivity.groupList != null){
                            for (GroupEntity groupEntity : NoticeGroupsActivity.groupList) {
                                if(group_id == groupEntity.getGroupId()){
                                    isMuted = groupEntity.isMuted();
                                    break;
                                }
                            }
                        }
                        boolean isNeedPlaySound = true;
                        if(isMuted){
                            isNeedPlaySound = false;
                        }else{
                            // The sound is held back only while this group's chat is the current
                            // screen and the app is in the foreground. In the background it still
                            // plays.
                            if(Constants.mContext != null && Constants.mContext instanceof ChatActivity){
                                if(ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == group_id){
                                    if(!BackgroundViewModel.isAppInBackground){
                                        isNeedPlaySound = false;
                                    }
                                }
                            }
                        }
                        // The flag is always true when this sends, because false skips the message
                        // entirely.
                        if(MainActivity.mainHandler != null && isNeedPlaySound) {
                            message = new Message();
                            message.what = 20;
                            message.getData().putBoolean("isNeedPlaySound", isNeedPlaySound);
                            MainActivity.mainHandler.sendMessage(message);
                        }
                    }

                }
            }catch(Exception e){

            }
        }
    }

    /**
     * Handles the server's answer to a report this client sent. Only result 1 is acted on, and
     * result_desc is optional. report_time is read from the top level here, but from inside report
     * in check_in_report_info.
     */
    public void check_in_report_res (int SessionID, int FunctionID, byte[] jstr) {
        DebugLog.a("devtrace", "check_in_report_res msgSeq=" + SessionID  + "data=" + new String(jstr));

        // With Constants.isSiyataAlarm set, no screen handler is notified; the only effect is the
        // rotary-knob confirmation.
        if(Constants.isSiyataAlarm){
            try{
                String result = new String(jstr);
                JSONObject jsonObject = new JSONObject(result);
                int resultCode = jsonObject.getInt("result");
                String result_desc = "";
                try {
                    result_desc = jsonObject.getString("result_desc");
                } catch (Exception e) {
                }
                long group_id = jsonObject.getLong("group_id");
                long report_id = jsonObject.getLong("report_id");
                if(resultCode == 1) {
                    JSONObject reportObj = jsonObject.getJSONObject("report");
                    long check_in_id = reportObj.getLong("check_in_id");
                    long report_time = jsonObject.getLong("report_time");
                    int check_in_option_id = reportObj.getInt("check_in_option_id");

                    // Only the report the knob is waiting for shows success. Answers for other
                    // check-ins are dropped.
                    if(check_in_id == RotaryKnobEventReceiver.pendingCheckInId){
                        RotaryKnobEventReceiver.showCheckInSuccess();
                    }
                }
            }catch(Exception e){
                Logger.a("devtrace", "check_in_report_res error=" + e.toString());
            }
            return;
        }

        // These routes are not exclusive, so one answer can reach the member, manager and chat
        // screens together. The member and chat screens must also be the current context; the
        // manager screen only needs a live handler.
        if(Constants.mContext != null && Constants.mContext instanceof MemberCheckInActivity && MemberCheckInActivity.messageHandler != null){
            Message message = new Message();
            message.what = 1;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            MemberCheckInActivity.messageHandler.sendMessage(message);
        }

        if(ManagerCheckInActivity.checkInHandler != null){
            Message message = new Message();
            message.what = 3;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            ManagerCheckInActivity.checkInHandler.sendMessage(message);
        }

        if(Constants.mContext != null && Constants.mContext instanceof ChatActivity && ChatActivity.messageHandler != null){
            Message message = new Message();
            message.what = 102;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            ChatActivity.messageHandler.sendMessage(message);
        }

        if(NoticeSender.handler != null) {
            try{

                String result = new String(jstr);
                JSONObject jsonObject = new JSONObject(result);
                int resultCode = jsonObject.getInt("result");
                String result_desc = "";
                try {
                    result_desc = jsonObject.getString("result_desc");
                } catch (Exception e) {
                }
                long group_id = jsonObject.getLong("group_id");
                long report_id = jsonObject.getLong("report_id");

                if(resultCode == 1) {
                    JSONObject reportObj = jsonObject.getJSONObject("report");
                    long check_in_id = reportObj.getLong("check_in_id");
                    long report_time = jsonObject.getLong("report_time");
                    int check_in_option_id = reportObj.getInt("check_in_option_id");
                    NoticeSender.requestGroupDetail(group_id);
                    Message message = new Message();
                    message.what = 30;
                    // checkInId is sent as a String here, while message 34 carries it as a long.
                    // Receivers must read it with the matching getter.
                    message.getData().putString("checkInId", ""+check_in_id);
                    message.getData().putLong("group_id", group_id);
                    message.getData().putLong("report_id", report_id);
                    message.getData().putLong("report_time", report_time);
                    message.getData().putInt("check_in_option_id", check_in_option_id);
                    NoticeSender.handler.sendMessage(message);
                }
            }catch(Exception e){
                Logger.a("devtrace", "check_in_report_res error=" + e.toString());
            }

        }

    }

    /**
     * Caches each check-in's JSON text in a per-group preferences file, "check_in_status_"
     * followed by group_id, keyed by the check-in id.
     */
    public void check_in_report_status_res (int SessionID, int FunctionID, byte[] jstr) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        DebugLog.a("dev", "check_in_report_status_res data=" + new String(jstr));
        try{
            // Trimmed so trailing whitespace or padding in the buffer does not break parsing.
            String result = new String(jstr).trim();
            JSONObject jsonObject = new JSONObject(result);
            long group_id = jsonObject.getLong("group_id");
            JSONArray checkInList = jsonObject.getJSONArray("check_in_list");
            SharedPreferences sharedPreferences =  MyApplication.getInstance().getSharedPreferences("check_in_status_"+group_id, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for(int i = 0; i < checkInList.length(); i++){
                JSONObject checkInJson = checkInList.getJSONObject(i);
                long check_in_id = checkInJson.getLong("id");
                String checkInOldJsonStr = sharedPreferences.getString(""+check_in_id, "");
                // The comparison is textual, so any difference in the serialized text counts as a
                // change. A check-in not stored before always counts as changed. Each changed
                // entry queues its own delayed 37, so one payload can trigger several refreshes.
                if(!checkInOldJsonStr.equals(checkInJson.toString())){
                    if(ChatActivity.messageHandler != null){
                        ChatActivity.messageHandler.sendEmptyMessageDelayed(37, 100);
                    }
                }
                editor.putString(""+check_in_id, checkInJson.toString());

            }
            // Writes happen only after the whole list parses. A JSONException mid-list leaves the
            // stored state unchanged, even though refreshes for earlier entries were already
            // queued. Only JSONException is caught; other exceptions propagate to the caller.
            editor.commit();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Routing is exclusive and the first match wins: chat, then the check-in list (each only when
     * it is the current context), then the manager screen, then the member screen (only needing a
     * live handler). Nothing is sent unless Constants.isInGroup is set. Reordering the branches
     * changes which screen receives the answer.
     */
    public void check_in_selected_status_res (int SessionID, int FunctionID, byte[] jstr) {
        DebugLog.a("devtrace", "check_in_selected_status_res msgSeq=" + SessionID + "data=" + new String(jstr));
        if(Constants.isSiyataAlarm){
            return;
        }

        if(Constants.mContext != null && Constants.isInGroup && ChatActivity.messageHandler != null && Constants.mContext instanceof ChatActivity){
            Message message = new Message();
            message.what = 103;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            ChatActivity.messageHandler.sendMessage(message);
        }else if(Constants.mContext != null && Constants.isInGroup && CheckInListActivity.messageHandler != null && Constants.mContext instanceof CheckInListActivity){
            Message message = new Message();
            message.what = 3;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            CheckInListActivity.messageHandler.sendMessage(message);
        }else if(Constants.mContext != null && Constants.isInGroup && ManagerCheckInActivity.checkInHandler != null){
            Message message = new Message();
            message.what = 5;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            ManagerCheckInActivity.checkInHandler.sendMessage(message);
        }else if(Constants.mContext != null && Constants.isInGroup && MemberCheckInActivity.messageHandler != null) {
            Message message = new Message();
            message.what = 3;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            MemberCheckInActivity.messageHandler.sendMessage(message);
        }
    }
    /**
     * Exclusive routing. The SMS/email setting screen receives it only while it is current;
     * otherwise the type-details screen if alive. Otherwise NoticeSender gets a bare 27 with no
     * payload or sequence number.
     */
    public void check_in_send_res (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){
            return;
        }
        DebugLog.a("devtrace", "check_in_send_res msgSeq=" + SessionID + "data=" + new String(jstr));

        if(Constants.mContext != null && Constants.mContext instanceof StartCheckInSmsEmailSettingActivity && StartCheckInSmsEmailSettingActivity.resultHandler != null){
            Message message = new Message();
            message.what = 2;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            StartCheckInSmsEmailSettingActivity.resultHandler.sendMessage(message);
        }else if(CheckInTypeDetailsActivity.checkInHandler != null){
            Message message = new Message();
            message.what = 1;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            CheckInTypeDetailsActivity.checkInHandler.sendMessage(message);
        }else if(NoticeSender.handler != null){
            NoticeSender.handler.sendEmptyMessage(27);
        }
    }

    public void check_in_status_res (int SessionID, int FunctionID, byte[] jstr) {
        DebugLog.a("devtrace", "check_in_status_res msgSeq=" + SessionID +"data=" + new String(jstr));
        if(Constants.isSiyataAlarm){
            return;
        }
        try{
            JSONObject checkInStatusObj = new JSONObject(new String(jstr));
            int result = checkInStatusObj.getInt("result");
            long group_id = checkInStatusObj.getLong("group_id");
            int check_in_status = checkInStatusObj.getInt("check_in_status");
            long check_in_id = checkInStatusObj.getLong("check_in_id");
            int check_in_query_type = checkInStatusObj.getInt("check_in_query_type");
            // Stays -1 when the check_in object or its sender_user_id is missing. A missing
            // check_in object does not abort the method here.
            long sender_user_id = -1;
            try{
                JSONObject checkInObj = checkInStatusObj.getJSONObject("check_in");
                sender_user_id = checkInObj.getLong("sender_user_id");
            }catch (Exception e){

            }

            if(check_in_query_type == 0){
                JSONObject checkInObj = checkInStatusObj.getJSONObject("check_in");
                int check_in_reported_count = checkInObj.getInt("check_in_reported_count");
                long checkInversion = checkInObj.getLong("version");

            }else{
                // For any query type other than 0, the status reaches only the chat screen, and
                // only while it is current and showing this group_id.
                if(Constants.mContext != null && Constants.mContext instanceof ChatActivity && ChatActivity.messageHandler != null){
                    if(ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == group_id){
                        if(ChatActivity.messageHandler != null) {
                            Message message = new Message();
                            message.getData().putLong("check_in_id", check_in_id);
                            message.getData().putLong("group_id", group_id);
                            message.getData().putInt("check_in_status", check_in_status);
                            message.getData().putInt("msgSeq", SessionID);
                            message.what = 108;
                            ChatActivity.messageHandler.sendMessage(message);
                        }
                    }
                }
            }
        }catch(Exception e){

        }

    }

    public void check_in_tpl_add_res (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){
            return;
        }
        DebugLog.a("devtrace", "check_in_tpl_add_res msgSeq=" + SessionID + "data=" + new String(jstr));
        // The edit screen takes precedence; NoticeSender receives the result only when the edit
        // screen has no live handler. Add and modify both fall back to NoticeSender as 28, so
        // there the two can be told apart only from the payload.
        if(CheckInTypeEditActivity.resultHandler != null){
            Message message = new Message();
            message.what = 1;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            CheckInTypeEditActivity.resultHandler.sendMessage(message);
        }else if(NoticeSender.handler != null){
            Message message = new Message();
            message.what = 28;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            NoticeSender.handler.sendMessage(message);
        }
    }
    public void check_in_tpl_del_res (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){
            return;
        }
        DebugLog.a("devtrace", "check_in_tpl_del_res msgSeq=" + SessionID +"data=" + new String(jstr));
        // Dropped when the type list screen has no live handler; there is no fallback.
        if(CheckInTypeListActivity.messageHandler != null){
            Message message = new Message();
            message.what = 2;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            CheckInTypeListActivity.messageHandler.sendMessage(message);
        }
    }
    public void check_in_tpl_deltal_res (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){
            return;
        }
        DebugLog.a("devtrace", "check_in_tpl_deltal_res msgSeq=" + SessionID + "data=" + new String(jstr));
        if(CheckInTypeListActivity.messageHandler != null){
            Message message = new Message();
            message.what = 3;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            CheckInTypeListActivity.messageHandler.sendMessage(message);
        }
    }
    public void check_in_tpl_list_res (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){
            return;
        }
        DebugLog.a("devtrace", "check_in_tpl_list_res msgSeq=" + SessionID + "data=" + new String(jstr));
        if(CheckInTypeListActivity.messageHandler != null){
            Message message = new Message();
            message.what = 1;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            CheckInTypeListActivity.messageHandler.sendMessage(message);
        }
    }
    public void check_in_tpl_mod_res (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){
            return;
        }
        DebugLog.a("devtrace", "check_in_tpl_mod_res msgSeq=" + SessionID + "data=" + new String(jstr));
        if(CheckInTypeEditActivity.resultHandler != null){
            Message message = new Message();
            message.what = 2;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            CheckInTypeEditActivity.resultHandler.sendMessage(message);
        }else if(NoticeSender.handler != null){
            Message message = new Message();
            message.what = 28;
            message.getData().putString("jsonData", new String(jstr));
            message.getData().putInt("msgSeq", SessionID);
            NoticeSender.handler.sendMessage(message);
        }
    }
    public void checkin_pro_modify_info (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){

        }
    }

    /**
     * Unlike the other methods, this one acts only when Constants.isSiyataAlarm is set. On result
     * 1 the confirmed check-in ids are removed from the local confirm-message store. An empty or
     * all-whitespace payload is ignored.
     */
    public void checkin_read_confirm_res (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){
            try{
                String resultJson = new String(jstr).trim();
                DebugLog.a("JNIMsgProxy", "CHECKIN_READ_CONFIRM_RES resultJson=" + resultJson);
                if(!resultJson.equals("")){
                    try{
                        JSONObject jsonObject = new JSONObject(resultJson);
                        int result = jsonObject.getInt("result");
                        if(result == 1){
                            JSONArray check_in_ids = jsonObject.getJSONArray("check_in_ids");
                            JalsaTecConfirmMsgDao dao = new JalsaTecConfirmMsgDao(MyApplication.getInstance());
                            for(int i = 0; i < check_in_ids.length(); i++){
                                // A non-numeric id throws and ends the loop, leaving the remaining
                                // ids in the store.
                                dao.deleteMessageById(check_in_ids.getLong(i));
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


    public void checkin_restart_res (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){
            return;
        }
        try{
            Logger.a("devtrace", "checkin_restart_res");
            String restartCheckInResJson = new String(jstr);
            DebugLog.a("devtrace", "checkin_restart_res="+restartCheckInResJson);

            // The raw text is forwarded under "data", not "jsonData", before parsing, so the
            // manager screen receives even a payload that fails to parse. It is sent only while
            // that screen is the current context.
            if(Constants.mContext != null && Constants.mContext instanceof ManagerCheckInActivity && ManagerCheckInActivity.checkInHandler != null){
                Message message =  new Message();
                message.what = 13;
                message.getData().putString("data", restartCheckInResJson);
                message.getData().putInt("msgSeq", SessionID);
                ManagerCheckInActivity.checkInHandler.sendMessage(message);
            }

            JSONObject restartCheckInResJsonObject = new JSONObject(restartCheckInResJson);
            int result = restartCheckInResJsonObject.getInt("result");
            // Only a successful restart refreshes the group detail.
            if(result == 1){
                long group_id = restartCheckInResJsonObject.getLong("group_id");
                NoticeSender.requestGroupDetail(group_id);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    public void checkin_unreported_member_search_res (int SessionID, int FunctionID, byte[] jstr) {
        if(Constants.isSiyataAlarm){
            return;
        }
        String data = new String(jstr);
        DebugLog.a("devtrace", "checkin_unreported_memner_search_res=" + data);
        if(ManagerCheckInActivity.checkInHandler != null) {
            // Carries the payload under "data" and, unlike the other forwards, no msgSeq.
            Message message = new Message();
            message.getData().putString("data", data);
            message.what = 15;
            ManagerCheckInActivity.checkInHandler.sendMessage(message);
        }
    }
}
