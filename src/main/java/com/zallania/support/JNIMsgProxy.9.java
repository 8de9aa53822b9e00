package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.application.AppBootstrap;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.GrroupDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.db.MultiDeviceMsgDao;
import com.zallania.android.mobile_emergency.app.db.MusterDao;
import com.zallania.android.mobile_emergency.app.db.MusterDao2;
import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.android.mobile_emergency.app.db.MusterUsersDao;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.handler.NoticeHandler;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.myservice.SeeLocationActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import com.zallania.jalsatec.mustering.activity.MusterEventStaticsActivity;
import com.zallania.jalsatec.mustering.activity.MusterUsersActivity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import logging.DebugLog;
import logging.Logger;
import notifications.BadgeCounter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Receives native callbacks and forwards them to the app's handlers.
public class JNIMsgProxy {
    /**
     * Every callback below returns at once when Constants.isSiyataAlarm is set, though a few log
     * first; kick_off is the only one with its own handling for that mode.
     */
    long time1 = 0;
    public static ConcurrentHashMap<String, String> muster_release_read_info_map;// 读标记信息缓存

    public static ConcurrentHashMap<String, String> muster_start_read_info_map;//缓存一下点名消息的读状态信息！！！！

    public static boolean isKickOff = false;// 判断是否是被踢下线

    public static boolean is_internal_notice_group_list_res = false;

    public static long internal_notice_group_list_res_time = 0;;
    public void internal_notice_group_change_info(int id,
                                                  byte type)
    {
        DebugLog.log("zhangsan", "internal_notice_group_change_info type=" + type);
        if (Constants.isSiyataAlarm) {
            return;
        }
        BadgeCounter.update(-1049);
        // Types 1 and 3 refresh the group in the dialog; only type 1 while online also requests
        // notices, and any failure there is swallowed. Every other type queues the group for
        // deletion.
        if (type == 1 || type ==3) {
            if (BackgroundViewModel.dialogHandler != null) {
                // Marks the group list as stale; internal_notice_group_list_res sets it true again
                // and records when.
                is_internal_notice_group_list_res = false;
                Message message = new Message();
                message.arg1 = id;
                message.what = 12;
                BackgroundViewModel.dialogHandler.sendMessage(message);

            }
            try {
                if (type == 1 && !Constants.isOffline) {
                    NoticeSender.requestGroupNotices(id, 1, 0, 20);
                }
            } catch (Exception e) {
            }
        } else {

            File file = new File("");
            if (file.exists()) {
                file.delete();
            }

            Bundle bundle = new Bundle();
            bundle.putInt("id", (int) id);
            bundle.putByte("type", type);
            bundle.putBoolean("isSpecial", false);
            Message message = new Message();
            message.what = 7;
            message.setData(bundle);
            // Same pattern as the notice queue: the deletion request is queued, and a cleanup
            // thread starts only when none is running.
            NoticeCleanupTask.pendingQueue.add(bundle);
            if (!NoticeCleanupTask.running) {
                NoticeCleanupTask noticeCleanupTask = new NoticeCleanupTask();
                noticeCleanupTask.startDeleteThread();
            }

        }
    }

    public void internal_notice_group_create_res(int id,int seqId, byte result)
    {
        if (Constants.isSiyataAlarm) {
            return;
        }
        // Set before the handler check so the activity can see a result arrived even while its
        // handler is null.
        CreateNoticeGroupActivity.resultReceived = true;
        if (CreateNoticeGroupActivity.createHandler != null ) {
            Message message = new Message();
            message.what = 2;
            message.getData().putByte("result", result);
            CreateNoticeGroupActivity.createHandler.sendMessage(message);
        }
    }

    public void internal_notice_group_delete_res(int id, byte result)
    {
        if (Constants.isSiyataAlarm) {
            return;
        }
        try {
            // groupIdMap is keyed by the int id as a string; with no mapping, or when the delete
            // did not succeed, the main screen is not told.
            String group_id = NoticeSender.groupIdMap.get(id + "");
            if (result == 1 && group_id != null && MainActivity.mainHandler != null) {
                Message message = new Message();
                message.what = 89;
                message.getData().putString("groupId", group_id);
                message.getData().putBoolean("isSpecial", false);
                MainActivity.mainHandler.sendMessage(message);
            }
        } catch (Exception e) {
        }
        Message message2 = new Message();
        message2.getData().putByte("result", result);
        message2.getData().putInt("groupType", 0);
        message2.what = 2;
        // message2 is sent only with what set to 1; its earlier value of 2 never reaches a
        // handler.
        if (GrroupDetailsActivity.uiHandler != null) {
            message2.what = 1;
            GrroupDetailsActivity.uiHandler.sendMessage(message2);
        }

    }

    public void internal_notice_group_details_res(int seqId,int id,int listCnt,byte []list)
    {

        if (Constants.isSiyataAlarm) {
            return;
        }
        DebugLog.log("zhangsan", "internal_notice_group_details_res listCnt=" + listCnt);
        if (BackgroundViewModel.dialogHandler != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("listCnt", listCnt);
            bundle.putByteArray("list", list);
            bundle.putInt("id", id);
            message.setData(bundle);
            message.what = 6;
            if (BackgroundViewModel.dialogHandler != null) {
                BackgroundViewModel.dialogHandler.sendMessage(message);
            }

        }
        if (GrroupDetailsActivity.uiHandler != null) {
            // A separate Message is built for each handler because an Android Message can be
            // enqueued only once.
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            bundle.putInt("listCnt", listCnt);
            bundle.putByteArray("list", list);
            message.setData(bundle);
            message.what = 2;
            GrroupDetailsActivity.uiHandler.sendMessage(message);
        }

    }

    public void internal_notice_group_list_res(int seqId,int listCnt,byte []list)
    {

        if (Constants.isSiyataAlarm) {
            return;
        }

        // 已经拉取信息
        internal_notice_group_list_res_time = System.currentTimeMillis();
        is_internal_notice_group_list_res = true;
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("listCnt", listCnt);
        bundle.putByteArray("list", list);

        message.setData(bundle);
        message.what = 3;

        time1 = 0;
        if (BackgroundViewModel.dialogHandler != null) {
            BackgroundViewModel.dialogHandler.sendMessage(message);
        }
    }

    public void internal_notice_group_modify_res(int id,byte result)
    {
        if (Constants.isSiyataAlarm) {
            return;
        }
        // Set before the handler check, as in internal_notice_group_create_res.
        CreateNoticeGroupActivity.resultReceived = true;
        if (CreateNoticeGroupActivity.createHandler != null ) {
            Bundle bundle = new Bundle();
            bundle.putByte("result", result);
            Message message = new Message();
            message.setData(bundle);
            message.what = 3;
            CreateNoticeGroupActivity.createHandler.sendMessage(message);
        }
    }

    public void json_notification_info(short size, byte []data)
    {
        DebugLog.log("json_notification_info", "size=" + size);
        if (Constants.isSiyataAlarm) {
            return;
        }
    }

    public void kick_off() {

        // In this mode the device is marked uninitialized, the alarm screen is told, and a fresh
        // login starts; the kick-off flag is not touched.
        if (Constants.isSiyataAlarm) {
            DeviceInfo.isInitialized=false;
            if(com.jalsatec.alarm.MainActivity.handler!=null) {
                com.jalsatec.alarm.MainActivity.handler.sendEmptyMessage(6);
            }
            if(AppBootstrap.getInstance()!=null ) {
                AppBootstrap.getInstance().reLogin();
            }
            return;
        }
        isKickOff = true;
        Logger.log("zhangsan", "kick_off");
        DebugLog.log("JNIMsgProxy", "kick_off");
        // The logout message is delayed 3000 ms while the login screen is in front and 1000 ms
        // otherwise.
        if(Constants.mContext!=null&&Constants.mContext instanceof LoginActivity)
        {
            if(NoticeSender.loginHandler!=null) {
                NoticeSender.loginHandler.sendEmptyMessageDelayed(2, 3000);
            }
        }else {
            if(NoticeSender.loginHandler!=null) {
                NoticeSender.loginHandler.sendEmptyMessageDelayed(2, 1000);
            }
        }

    }

    public void login_info(int seqId,int id, byte[] data) {

        if (Constants.isSiyataAlarm) {
            return;
        }
        try {
            // String.trim drops every char up to U+0020, which includes trailing NUL bytes from
            // fixed-size buffers.
            String loginrs = new String(data).trim();
            Logger.log("zhangsan", "LOGIN_INFO json=" + loginrs.trim() + "msgSeq=" + seqId);
            if (MainActivity.mainHandler != null) {
                Message message = new Message();
                message.what = 97;
                message.getData().putSerializable("data", loginrs);
                MainActivity.mainHandler.sendMessage(message);
            }
        } catch (Exception e) {
        }
    }

    public void logout_res(byte result)
    {
        DebugLog.log("JNIMsgProxy", "logout_res result=" + result);
        if (Constants.isSiyataAlarm) {
            return;
        }
        Logger.log("zhangsan", "logout_res result=" + result);

    }

    public void map_safety_data_res(int seqId, int id, byte[] data)
    {
        if (Constants.isSiyataAlarm) {
            return;
        }
        String dataa=new String(data);
        DebugLog.log("cg","map_safety_data_res="+dataa);
        try {
            // A missing or non-numeric "id" throws JSONException and the update is dropped.
            JSONObject mapSfetyResJson = new JSONObject(dataa);
            long user_id = mapSfetyResJson.getLong("id");
            // Without a groupId the value stays 0, so the location screen matches only when the
            // current group id is also 0.
            long groupId = 0;
            if (mapSfetyResJson.has("groupId")) {
                groupId = mapSfetyResJson.getLong("groupId");
            }
            // Goes to the location screen only when it is in front, tracks this user and shows the
            // same group; otherwise to the chat screen if in front, else the update is dropped.
            if (SeeLocationActivity.trackedUserId == user_id && Constants.mContext != null &&
                    Constants.mContext instanceof SeeLocationActivity && SeeLocationActivity.locationHandler != null &&
                    ChatActivity.currentGroup != null && ChatActivity.currentGroup.getGroupId()==groupId) {
                Message message = new Message();
                message.what = 4;
                message.getData().putString("data", dataa);
                SeeLocationActivity.locationHandler.sendMessage(message);
            } else {
                if (Constants.mContext != null && Constants.mContext instanceof ChatActivity && ChatActivity.chatHandler != null) {
                    Message message = new Message();
                    message.what = 145;
                    message.getData().putString("data", dataa);
                    ChatActivity.chatHandler.sendMessage(message);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void map_safety_data_update_info(int seqId, int id, byte[] data)
    {
        if (Constants.isSiyataAlarm) {
            return;
        }
        Logger.log("cg","map_safety_data_update_info="+new String(data));
        try {
            String dataa=new String(data);
            JSONObject mapSfetyResJson = new JSONObject(dataa);
            long user_id = mapSfetyResJson.getLong("id");
            long groupId = 0;
            if (mapSfetyResJson.has("groupId")) {
                groupId = mapSfetyResJson.getLong("groupId");
            }
            // Same routing as map_safety_data_res with handler codes 5 and 146.
            if (SeeLocationActivity.trackedUserId == user_id && Constants.mContext != null &&
                    ChatActivity.currentGroup != null &&  ChatActivity.currentGroup.getGroupId() == groupId
                    && Constants.mContext instanceof SeeLocationActivity && SeeLocationActivity.locationHandler != null) {
                Message message = new Message();
                message.what = 5;
                message.getData().putString("data", dataa);
                SeeLocationActivity.locationHandler.sendMessage(message);
            } else {

                if (Constants.mContext != null && Constants.mContext instanceof ChatActivity && ChatActivity.chatHandler != null) {
                    Message message = new Message();
                    message.what = 146;
                    message.getData().putString("data", dataa);
                    ChatActivity.chatHandler.sendMessage(message);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void media_info_in( int seqId, byte[] data)
    {
        if (Constants.isSiyataAlarm) {
            return;
        }

    }

    public void meg_ver_report_res(int seqId, byte result)
    {
        if (Constants.isSiyataAlarm) {
            return;
        }
    }

    public void mm_notice_info( int id,long rsid, int number, byte type,byte []content
            ,byte[] notice_title,byte []sender_alias,byte []sendTime,
                                byte[] requireSignatureStatus) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        // The 30-byte buffer is filled by get_current_msgId before any early return and travels
        // with the notice as confirmMessageId.
        byte[] msgId = new byte[30];
        JniRequestSender.msgProxy.get_current_msgId(msgId);
        if (BusinessLoginActivity.loginResult == 0) {
            return;
        }
        if (BusinessLoginActivity.logStream != null) {
            Date dt = new Date();
            SimpleDateFormat matter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentTime = matter1.format(dt);
            String infoString = currentTime + "mm_notice_info nId:" + number + "groupId=" + id + "\r\n";
            try {
                BusinessLoginActivity.logStream.write(infoString.getBytes(), 0, infoString.getBytes().length);
            } catch (IOException e) {

                e.printStackTrace();
            }

        }
        long sendTime_long = ByteUtil.byteToLong(sendTime);
        IncidentInfo incidentInfo = new IncidentInfo();
        // IncidentInfo fields are reused as carriers: updateTime holds the group id, description
        // the rsid as text, latitude the number, photoPath the signature status and reportCount
        // the type.
        incidentInfo.setUpdateTime(id);
        incidentInfo.setDescription(rsid + "");
        incidentInfo.setLatitude(number);
        String cont = new String(content).trim();
        incidentInfo.setRemark(cont);
        String noticeTitle = new String(notice_title).trim();
        incidentInfo.setTitle(noticeTitle);
        incidentInfo.setSender(new String(sender_alias).trim());
        incidentInfo.setTimestamp(sendTime_long);
        incidentInfo.setPhotoPath(new String(requireSignatureStatus).trim());
        incidentInfo.setReportCount(type);
        // An empty or all-whitespace title falls back to "id number", for example id 12 and number
        // 7 give "12 7".
        if (new String(notice_title).trim().equals("")) {
            incidentInfo.setTitle(id + " " + number);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("internalNotice",incidentInfo);
        bundle.putByteArray("confirmMessageId", msgId);
        try {
            // The bundle is queued first and a new NoticeHandler starts only when none is running,
            // so one processor drains the queue.
            NoticeHandler.pendingBundles.add(bundle);
            if(!NoticeHandler.noticeRunning){
                NoticeHandler noticeHandler = new NoticeHandler();
                // is_sys_info is added after queuing and only when a new processor starts, so
                // bundles queued while one runs carry no such key.
                bundle.putBoolean("is_sys_info", false);
                noticeHandler.processNotices();
            }
        }catch (Exception e1){

        }

    }

    public void mm_notice_send_out_info_res(int seqId, byte result, int id,
                                            int number)
    {
        if (Constants.isSiyataAlarm) {
            return;
        }
        if (InternalNoticeSendActivity.sendHandler != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("time", number);
            bundle.putByte("result", result);
            bundle.putInt("seq", seqId);
            msg.what = 9;
            msg.setData(bundle);
            InternalNoticeSendActivity.sendHandler.sendMessage(msg);
        }
    }

    public void mm_notice_send_res(int len, int id,
                                   byte[]url,byte[] sMsgId, byte type,
                                   int number)
    {
        DebugLog.log("zhangsan", "mm_notice_send_res id=" + id + "url=" + url + "result=" + type + "time=" + number);
        if (Constants.isSiyataAlarm) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putByte("result", type);
        bundle.putByteArray("urlBytes", url);
        bundle.putByteArray("sendTokenBytes", sMsgId);
        bundle.putInt("time", number);
        // The "seq" key carries len here, while mm_notice_send_out_info_res puts seqId under the
        // same key.
        bundle.putInt("seq", len);
        // id is stored as a double, so receivers must read it with getDouble.
        bundle.putDouble("id", id);
        msg.setData(bundle);
        msg.what = 6;
        if (InternalNoticeSendActivity.sendHandler != null) {
            InternalNoticeSendActivity.sendHandler.sendMessage(msg);
        }
    }

    public void muster_close_info( int seqId, int id, byte[]data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        Logger.log("JNIMsgProxy", "muster_close_info data=" + new String(data).trim());
        try {

            // Listeners get the raw JSON first, so they are told even when the parse below fails.
            for (int i = 0; i < MusterEventDetailsActivity.eventListeners.size(); i++) {
                MusterEventDetailsActivity.eventListeners.get(i).eventEnd(new String(data).trim());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // All seven keys are read before any cleanup, so a missing key skips both the
            // ongoing-muster removal and the database cleanup.
            JSONObject object = new JSONObject(new String(data).trim());
            long group_id = object.getLong("group_id");
            group_id = object.getLong("group_id");
            long muster_id = object.getLong("muster_id");
            int close_sender_user_id = object.getInt("close_sender_user_id");
            int close_time = object.getInt("close_time");
            String close_sender_alias = object.getString("close_sender_alias");
            String close_sender_name = object.getString("close_sender_name");

            // ongoingMusterGroupIds maps a group id string to a collection of muster id strings;
            // only this muster is removed from it.
            if (Constants.ongoingMusterGroupIds.get(group_id + "") != null) {
                Constants.ongoingMusterGroupIds.get(group_id + "").remove(muster_id + "");
            }
            // The event is marked ended before the muster, its users and report users are deleted;
            // a failure stops the rest of this block.
            try {
                (new MusterDao2()).updateMusterEventEnd(group_id,muster_id);
                (new MusterDao()).deleteByMusterId(muster_id);
                (new MusterUsersDao()).deleteByMusterId(muster_id);
                (new MusterReportUsersDao()).deleteByMusterId(muster_id);
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject object = new JSONObject(new String(data));
            long groupId = object.getLong("group_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The message is forwarded whether or not the parse and cleanup succeeded.
        if (NoticeSender.msgHandler != null) {
            Message message = new Message();
            message.what = 40;
            message.getData().putString("jsonData", new String(data));
            message.getData().putInt("msgSeq", seqId);
            NoticeSender.msgHandler.sendMessage(message);
        }

        if (Constants.mContext != null && Constants.mContext instanceof ChatActivity) {
            if(ChatActivity.chatHandler != null){
                ChatActivity.chatHandler.sendEmptyMessage(106);
            }
        }
    }

    public void muster_close_res( int seqId, int id,byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        Logger.log("JNIMsgProxy", "muster_close_res data=" + new String(data).trim());
        try {
            JSONObject object = new JSONObject(new String(data).trim());
            int result = object.getInt("result");
            long group_id = object.getLong("group_id");
            long muster_id = object.getLong("muster_id");
            int close_sender_user_id = object.getInt("close_sender_user_id");
            int close_time = object.getInt("close_time");
            String close_sender_alias = object.getString("close_sender_alias");
            String close_sender_name = object.getString("close_sender_name");
            // Local state is cleared only when the server reports result 1.
            if (result == 1) {
                if (Constants.ongoingMusterGroupIds.get(group_id + "") != null) {
                    Constants.ongoingMusterGroupIds.get(group_id + "").remove(muster_id + "");
                }
                try{
                    (new MusterDao2()).updateMusterEventEnd(group_id,muster_id);
                    (new MusterDao()).deleteByMusterId(muster_id);
                    (new MusterUsersDao()).deleteByMusterId(muster_id);
                    (new MusterReportUsersDao()).deleteByMusterId(muster_id);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (Constants.mContext != null) {
            // On the muster users screen the details handler is used only for the group with sort
            // index 0 and revision 1.
            if((Constants.mContext instanceof MusterEventDetailsActivity
                    || Constants.mContext instanceof MusterEventStaticsActivity
                    || (Constants.mContext instanceof MusterUsersActivity &&
                    MusterEventDetailsActivity.currentGroup != null &&
                    MusterEventDetailsActivity.currentGroup.getSortIndex() == 0 &&
                    MusterEventDetailsActivity.currentGroup.getRevision() == 1)) &&
                    MusterEventDetailsActivity.detailsHandler != null){

                Message message = new Message();
                message.what = 2;
                message.getData().putString("jsonData", new String(data));
                message.getData().putInt("msgSeq", seqId);
                if (MusterEventDetailsActivity.detailsHandler != null) {
                    MusterEventDetailsActivity.detailsHandler.sendMessage(message);
                }
                // Returning here keeps msgHandler from also receiving the reply.
                return;

            }
        }
        Message message = new Message();
        message.what = 44;
        message.getData().putString("jsonData", new String(data));
        message.getData().putInt("msgSeq", seqId);
        NoticeSender.msgHandler.sendMessage(message);
    }

    public void muster_event_readed_info( int seqId, int id, byte[] data) {

        if (Constants.isSiyataAlarm) {
            return;
        }
        // One try covers the whole loop, so a malformed entry silently ends processing of the
        // entries after it.
        try {
            String rs = new String(data).trim();
            DebugLog.log("zhangsan", "muster_event_readed_info=" + rs);
            JSONObject json1 = new JSONObject(rs);
            JSONArray jsonArray = json1.getJSONArray("muster_ids");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                long group_id = jo.getLong("group_id");
                long muster_id = jo.getLong("muster_id");
                int muster_state = jo.getInt("muster_state");
                // Muster ids whose state is not 1 are only recorded in the release map.
                if(muster_state!=1) {
                    muster_release_read_info_map.put("" + muster_id, "" + muster_id);
                    continue;
                }
                try {
                    // The read muster id is stored per account under a file named from
                    // Constants.account; commit writes synchronously on this thread.
                    SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(Constants.account + "received_muster_message", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("" + muster_id, muster_id);
                    editor.commit();
                }catch (Exception e2){}

                // The first matching message is removed and the main screen told; if none matches
                // or the handler is null, the id is cached in the start map to be applied later.
                // With no message list, nothing is cached.
                if (MainActivity.musterMessages != null) {
                    // 已通知主页面时不再缓存读状态
                    boolean notified = false;
                    for (int j = 0; j < MainActivity.musterMessages.size(); j++) {
                        MessageEntity messageEntity = MainActivity.musterMessages.get(j);
                        if (messageEntity.getMusterId() == muster_id) {
                            MainActivity.musterMessages.remove(messageEntity);
                            if (MainActivity.mainHandler != null) {
                                Message message = new Message();
                                message.what = 125;
                                message.getData().putBoolean("isMusterReadInfo", true);
                                MainActivity.mainHandler.sendMessage(message);
                                notified = true;
                            }
                            break;
                        }
                    }
                    if (!notified) {
                        muster_start_read_info_map.put("" + muster_id, "" + muster_id);
                    }
                }
            }

        } catch (Exception e) {

        }
        Logger.log("JNIMsgProxy", "muster_event_readed_info data=" + new String(data).trim());
    }

    public void muster_event_readed_set_res( int seqId, int id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        Logger.log("JNIMsgProxy", "muster_event_readed_set_res data=" + new String(data).trim());
        String json = new String(data);

        // Parsing and database deletes run on the shared pool, not on the callback thread; json is
        // captured as a final local.
        LoginActivity.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json1 = new JSONObject(json);
                    JSONArray jsonArray = json1.getJSONArray("muster_ids");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        long group_id = jo.getLong("group_id");
                        long muster_id = jo.getLong("muster_id");
                        int muster_state = jo.getInt("muster_state");
                        (new MultiDeviceMsgDao()).deleteExact(12, muster_id, group_id, muster_state);
                    }
                }catch (Exception e){}
            }
        });

    }
}
