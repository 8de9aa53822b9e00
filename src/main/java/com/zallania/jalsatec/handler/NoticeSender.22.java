package com.zallania.jalsatec.handler;

import com.zallania.android.mobile_emergency.app.db.MultiDeviceMsgDao;
import com.zallania.android.mobile_emergency.app.db.MusterDao;
import com.zallania.android.mobile_emergency.app.entity.TimeRecord;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.entity.DepartmentEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.mustering.entity.MusterFile;
import com.zallania.jalsatec.mustering.entity.MusterInfo;
import com.zallania.jalsatec.mustering.entity.MusterMember;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.soinm.activity.SonimSendMsgActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.sipjni.JniRequestSender;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.DebugLog;
import logging.Logger;

// Builders and senders for muster, roster and other server requests, plus logout.
public class NoticeSender {

    private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * Sends a muster report for one member and caches a local copy of the report as a chat
     * message. Returns the request id, or 0 when offline, in which case nothing is sent or cached.
     */
    public static int sendMusterReport(long group_id,long muster_id,long muster_point_id, MusterMember mUser){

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
            MusterInfo musterBean=musterDao.getMuster(muster_id);
            List<MusterPoint> list_musterPoints=musterBean.getMusterPoints();
            // Stays empty when no point of the muster has the given id.
            String muster_point_name="";
            for (int i=0;i<list_musterPoints.size();i++){
                if(list_musterPoints.get(i).getPointId()==muster_point_id){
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
                record.setEventId(message.getRosterEventId());
                record.setRecordType(9);
                record.setGroupId(message.getGroupId());
                record.setState(state);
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
    public static int sendMusterReportToUsers(long group_id,long muster_id,long muster_point_id, Map<String, MusterMember> mUserList) {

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
                String key = (String) iterator.next();
                MusterMember mUser = (MusterMember) mUserList.get(key);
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
            MusterInfo musterBean=musterDao.getMuster(muster_id);
            List<MusterPoint> list_musterPoints=musterBean.getMusterPoints();
            String muster_point_name="";
            for (int i=0;i<list_musterPoints.size();i++){
                if(list_musterPoints.get(i).getPointId()==muster_point_id){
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
                String key = (String) iterator.next();
                MusterMember mUser = (MusterMember) mUserList.get(key);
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
                        record.setEventId(message.getRosterEventId());
                        record.setRecordType(9);
                        record.setGroupId(message.getGroupId());
                        record.setState(state);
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
        logoutHandler = null;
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
                List<MusterFile> list_files=point.getFiles();
                for(int k=0;k<list_files.size();k++){
                    MusterFile fileBean=list_files.get(k);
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

            Map<String, String> departmentMap=musterPlan.getDepartments();
            Iterator<String> iterator = departmentMap.keySet().iterator();
            List<DepartmentEntity> departmentNewList=new ArrayList<DepartmentEntity>();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = (String) departmentMap.get(key);
                DepartmentEntity department=new DepartmentEntity();
                department.setName(value);
                department.setUuid(key);
                departmentNewList.add(department);
            }
            // Map iteration order is not fixed, so departments are sorted to give the list a
            // defined order.
            Collections.sort(departmentNewList, SortUtils.musterDepComparator);
            JSONArray jsonArray_midify = new JSONArray();
            for (int i=0;i<departmentNewList.size();i++) {
                DepartmentEntity department= departmentNewList.get(i);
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
     * Despite its name, this map holds group ids keyed by the request id string returned by
     * sendNewOpenTip.
     */
    public static Map<String, Long> musterTimes = new HashMap<String,Long>();
    /**
     * Holds the last sendNewOpenTip time per group id string, in milliseconds.
     */
    public static Map<String, Long> groupOpenTimes = new HashMap<String,Long>();
    /**
     * Used as the log tag for the muster start and muster report logs.
     */
    private static final String TAG = "BadgeUtil";
    public static Map<String,String> resultMap= new HashMap<String,String>();
    public static Map<String,String> cachedValues = new HashMap<String,String>();
    public static List<String> pendingIds = new ArrayList<String>();
}
