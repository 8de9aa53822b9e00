package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.db.MultiDeviceMsgDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.creategroup.GroupAliasActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipsManageActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method handles one reply by name and receives account, req_id and the raw JSON bytes. In
 * Siyata alarm mode most of them return at once. Exceptions are caught inside, so nothing is
 * thrown to the caller.
 */
public class JNIMsgProxy {
    public void notice_group_notice_read_info(int account, int req_id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        try {
            // trim() strips leading and trailing characters up to and including space, NUL bytes
            // among them. Several other handlers here parse the untrimmed string.
            String json_data = new String(data).trim();
            Logger.log("tomsen", "notice_group_notice_read_info jsonStr=" + json_data);

            // A parse error or a missing key aborts the remaining groups. It also skips the two
            // handler notifications below, because they are inside this try.
            JSONObject obj = new JSONObject(json_data);
            JSONArray group_array = obj.getJSONArray("notices");

            for (int k = 0; k < group_array.length(); k++) {
                JSONObject group_obj = group_array.getJSONObject(k);
                long group_id = group_obj.getLong("group_id");
                long read_start_notice_id = group_obj.getLong("readed_notice_id");
                int unread_notice_sum = group_obj.getInt("unread_notice_count");
                long latest_notice_id = group_obj.getLong("latest_notice_id");

                try {
                    // This is in its own try so that a missing "furthest_unread_notice_id" key
                    // only skips this value. The unread count below is still written for the
                    // group.
                    SharedPreferences unread_prop = MyApplication.getInstance().getSharedPreferences(Constants.account + "unread_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = null;
                    long furthest_unread_notice_id = group_obj.getLong("furthest_unread_notice_id");
                    editor = unread_prop.edit();
                    // commit() writes to disk synchronously, once here and once more below for
                    // every group in the array.
                    editor.putLong("sys_group_furthest_unread_notice_id_" + group_id, furthest_unread_notice_id);
                    editor.commit();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // This only raises the stored latest id and never lowers it. A group with no entry
                // in latestNoticeMap is not added.
                if (MainActivity.latestNoticeMap.get(group_id+"") != null && latest_notice_id > MainActivity.latestNoticeMap.get(group_id+"").getLatestNoticeId()) {
                    MainActivity.latestNoticeMap.get(group_id+"").setLatestNoticeId(latest_notice_id);
                }

                SharedPreferences unread_prop = MyApplication.getInstance().getSharedPreferences(Constants.account + "unread_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = unread_prop.edit();
                editor.putInt("sys_group_unread_" + group_id, unread_notice_sum);
                editor.commit();

            }

            // The refresh is sent whenever the handler exists, whatever screen is current.
            if(NoticeGroupsActivity.noticeGroupsHandler!=null){
                Message msg = new Message();
                msg.what = 9;
                msg.getData().putBoolean("isNeedSortData",true);
                NoticeGroupsActivity.noticeGroupsHandler.sendMessage(msg);
            }
            if(MainActivity.mainHandler!=null){
                MainActivity.mainHandler.sendEmptyMessage(52);
            }
        }catch (Exception e){

        }
    }

    public void notice_group_notice_readed_state_set_res(int account, int req_id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        String json_data = new String(data);
        Logger.log("tomsen","notice_group_notice_readed_state_set_res data="+json_data);

        final String jsonStr = json_data;
        // Parsing and database writes run on the pool thread, so this method returns before any
        // row is updated. Parse errors are swallowed there.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    JSONArray group_array = obj.getJSONArray("notices");
                    for (int j = 0; j < group_array.length(); j++) {
                        JSONObject group_obj = group_array.getJSONObject(j);
                        long group_id = group_obj.getLong("group_id");
                        long readed_notice_id = group_obj.getLong("readed_notice_id");
                        // These values are read and dropped. If either key is missing, getLong
                        // throws, and this entry and all later ones in the array get no read-state
                        // update.
                        group_obj.getLong("latest_notice_id");
                        group_obj.getLong("unread_notice_count");
                        MultiDeviceMsgDao dao = new MultiDeviceMsgDao();
                        // Read type 1 is used for notices, 3 for panics, 10 for taskm entries and
                        // 5 for reports.
                        dao.updateReadState(1, readed_notice_id, group_id, 0);
                    }
                } catch (Exception e) {

                }
            }
        };
        LoginActivity.threadPool.execute(r);

    }

    /**
     * These are static, so all instances share them. Keys and values are both the id as a decimal
     * string, which makes a repeated id a no-op. The teamX maps have no initializer here.
     */
    public static ConcurrentHashMap<String, String> panic_start_read_info_map = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> panic_release_read_info_map = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> teamX_start_read_info_map;
    public static ConcurrentHashMap<String, String> teamX_close_read_info_map;

    public void notice_group_taskm_readed_info(int account, int req_id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        String json_data = new String(data);
        DebugLog.log("tomsen","notice_group_taskm_readed_info="+json_data);
        try {
            JSONObject obj = new JSONObject(json_data);
            JSONArray taskm_array = obj.getJSONArray("taskm");
            for (int i = 0; i < taskm_array.length(); i++) {
                JSONObject taskm_obj = taskm_array.getJSONObject(i);
                long group_id = taskm_obj.getLong("group_id");
                long taskm_id = taskm_obj.getLong("taskm_id");
                int taskm_state = taskm_obj.getInt("taskm_state");
                // Any state other than 1 is treated as a close.
                if(taskm_state==1){//teamX开始
                    try {
                        SharedPreferences prop = MyApplication.getInstance().getSharedPreferences(Constants.account  + "teamX_start", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prop.edit();
                        editor.putLong(taskm_id + "", taskm_id);
                        editor.commit();
                    }catch (Exception e){

                    }
                    try{
                        // The id is recorded before the dialog check, so it is kept even when no
                        // dialog is showing. Only the first list entry with this task id is
                        // removed, and one message is sent for it.
                        teamX_start_read_info_map.put(taskm_id+"",taskm_id+"");
                        if(MainActivity.teamXStartDialog!=null){
                            for(int j=0;j<MainActivity.teamXStartList.size();j++){
                                MessageEntity teamx_msg = MainActivity.teamXStartList.get(j);
                                if(teamx_msg.getTaskId()==taskm_id){
                                    MainActivity.teamXStartList.remove(teamx_msg);
                                    if(MainActivity.mainHandler!=null){
                                        Message msg = new Message();
                                        msg.what = 107;
                                        msg.getData().putBoolean("isTeamXStartReadInfo",true);
                                        MainActivity.mainHandler.sendMessage(msg);
                                    }
                                    break;
                                }
                            }
                        }
                    }catch (Exception e){
                        // Any exception in this block ends the whole method. The remaining taskm
                        // entries are not processed.
                        return;
                    }
                }else{//teamX结束
                    try {
                        SharedPreferences prop = MyApplication.getInstance().getSharedPreferences(Constants.account  + "teamX_close", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prop.edit();
                        editor.putLong(taskm_id + "", taskm_id );
                        editor.commit();
                    }catch (Exception e){

                    }
                    try {
                        // As in the start branch, the id is recorded whether or not a list entry
                        // matches.
                        teamX_close_read_info_map.put(taskm_id+"",taskm_id+"");
                        if(MainActivity.teamXCloseList!=null){
                            for(int j=0;j<MainActivity.teamXCloseList.size();j++){
                                MessageEntity teamx_close_msg = MainActivity.teamXCloseList.get(j);
                                if(teamx_close_msg.getTaskId()==taskm_id){
                                    MainActivity.teamXCloseList.remove(teamx_close_msg);
                                    if(MainActivity.mainHandler!=null){
                                        Message msg = new Message();
                                        msg.what = 108;
                                        msg.getData().putBoolean("isTeamXCloseReadInfo",true);
                                        MainActivity.mainHandler.sendMessage(msg);
                                    }
                                    break;
                                }
                            }
                        }
                    }catch (Exception e){
                        // As in the start branch, an exception here returns from the method and
                        // skips the remaining entries.
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void notice_group_taskm_readed_state_set_res(int account, int req_id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        String json_data = new String(data);
        DebugLog.log("tomsen","notice_group_taskm_readed_state_set_res="+json_data);
        try {
            // The JSON is parsed on the calling thread, so malformed data is dropped before any
            // task is queued. After that, only the pool task reads obj.
            final JSONObject obj = new JSONObject(json_data);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        // This handler reads its entries from "collaborative_reports", not from
                        // "taskm".
                        JSONArray report_array = obj.getJSONArray("collaborative_reports");
                        for (int j = 0; j < report_array.length(); j++) {
                            JSONObject report_obj = report_array.getJSONObject(j);
                            long group_id = report_obj.getLong("group_id");
                            long taskm_id = report_obj.getLong("taskm_id");
                            int taskm_state = report_obj.getInt("taskm_state");
                            MultiDeviceMsgDao dao = new MultiDeviceMsgDao();
                            // Unlike the notice path, the taskm state is passed through as the
                            // last argument.
                            dao.updateReadState(10, taskm_id, group_id, taskm_state);
                        }
                    } catch (Exception e) {
                        DebugLog.log("tomsen","notice_group_taskm_readed_state_set_res error="+e.toString());
                    }
                }
            };
            LoginActivity.threadPool.execute(r);
        } catch (Exception e) {
        }
    }

    public void notice_group_panic_read_info(int account, int req_id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        try {
            String json_data = new String(data).trim();
            DebugLog.log("tomsen","notice_group_panic_read_info="+json_data);
            JSONObject obj = new JSONObject(json_data);
            JSONArray reply_array = obj.getJSONArray("panics");
            for (int i = 0; i < reply_array.length(); i++) {
                JSONObject report_obj = reply_array.getJSONObject(i);
                long group_id = report_obj.getLong("group_id");
                long panic_id = report_obj.getLong("panic_id");
                int state = report_obj.getInt("panic_state");
                // Only state 1 counts as a start. Any other value is handled as a release.
                if (state == 1) {
                    // The id is stored as a string key with the same string as its value, in a
                    // file named per account. This write happens even when panicStartList is null.
                    SharedPreferences taskm_start_read_info = MyApplication.getInstance().getSharedPreferences("emergency_msg" + Constants.account, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = taskm_start_read_info.edit();
                    editor.putString(panic_id + "", panic_id + "");
                    editor.commit();
                    if (MainActivity.panicStartList != null) {
                        int j = 0;
                        // the id is recorded only when no handler was notified for it
                        while (true) {
                            if (j < MainActivity.panicStartList.size()) {
                                LocationReport report = MainActivity.panicStartList.get(j);
                                if (report.getId() != panic_id) {
                                    j++;
                                    continue;
                                }
                                MainActivity.panicStartList.remove(report);
                                if (MainActivity.mainHandler != null) {
                                    Message message = new Message();
                                    message.what = 48;
                                    message.getData().putBoolean("isPanicReadInfo", true);
                                    MainActivity.mainHandler.sendMessage(message);
                                    break;
                                }
                            }
                            // This line is reached when no entry matched, when the list is empty,
                            // or when an entry matched but mainHandler was null. A match that did
                            // notify the handler breaks out above without adding the id to the
                            // map.
                            panic_start_read_info_map.put(panic_id+"",panic_id+"");
                            break;
                        }
                    }
                } else {
                    // Unlike the start branch, the release id is always recorded, before the list
                    // is checked and whether or not a handler is notified.
                    panic_release_read_info_map.put(panic_id + "", panic_id + "");
                    if (MainActivity.panicReleaseList != null) {
                        for (int j = 0; j < MainActivity.panicReleaseList.size(); j++) {
                            LocationReport report = MainActivity.panicReleaseList.get(j);
                            if (report.getId() == panic_id) {
                                MainActivity.panicReleaseList.remove(report);
                                if (MainActivity.mainHandler != null) {
                                    Message message = new Message();
                                    message.what = 81;
                                    message.getData().putBoolean("isPanicReleaseReadInfo", true);
                                    MainActivity.mainHandler.sendMessage(message);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void notice_group_panic_readed_state_set_res(int account, int req_id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        String json_data = new String(data);
        Logger.log("tomsen","notice_group_panic_readed_state_set_res data="+json_data);

        final String jsonStr = json_data;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    JSONArray group_array = obj.getJSONArray("panics");
                    for (int j = 0; j < group_array.length(); j++) {
                        JSONObject group_obj = group_array.getJSONObject(j);
                        long group_id = group_obj.getLong("group_id");
                        long panic_id = group_obj.getLong("panic_id");
                        int panic_status = group_obj.getInt("panic_state");
                        MultiDeviceMsgDao dao = new MultiDeviceMsgDao();
                        dao.updateReadState(3, panic_id, group_id, panic_status);
                    }
                } catch (Exception e) {

                }
            }
        };
        LoginActivity.threadPool.execute(r);

    }
    public void notice_group_report_readed_state_set_res(int account, int req_id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        String json_data = new String(data);
        Logger.log("tomsen","notice_group_report_readed_state_set_res data="+json_data);

        final String jsonStr = json_data;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    JSONArray group_array = obj.getJSONArray("reports");
                    for (int j = 0; j < group_array.length(); j++) {
                        JSONObject group_obj = group_array.getJSONObject(j);
                        long group_id = group_obj.getLong("group_id");
                        // Each group carries a nested array. Every report id in it is marked read
                        // on its own, with a new dao for each.
                        JSONArray report_array = group_obj.getJSONArray("report_ids");
                        for (int k = 0; k < report_array.length(); k++) {
                            JSONObject report_obj = report_array.getJSONObject(k);
                            long report_id = report_obj.getLong("report_id");
                            Logger.log("tomsen","notice_group_report_readed_state_set_res report_id="+report_id+"group_id="+group_id);
                            MultiDeviceMsgDao dao = new MultiDeviceMsgDao();
                            dao.markRead(5,report_id,group_id);
                        }
                    }
                } catch (Exception e) {

                }
            }
        };
        LoginActivity.threadPool.execute(r);

    }

    public void notice_group_panic_status_res(int account, int req_id, byte[] data) {
        // The value logged as len is req_id. Apart from this log line, the method does nothing.
        Logger.log("tomsen","notice_group_panic_status_res len="+req_id);
        if (Constants.isSiyataAlarm) {
            return;
        }

    }

    public void notice_group_private_chat_message_get_res(int account, int req_id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        String json_data = new String(data).trim();
        Logger.log("tomsen","notice_group_private_chat_message_get_res jsonStr="+json_data);

        Message msg = new Message();
        msg.what = 117;

        msg.getData().putString("json", json_data);
        // The account argument travels as "msgSeq". The raw JSON is forwarded unchanged and the
        // chat screen parses it again.
        msg.getData().putInt("msgSeq", account);

        try {

            JSONObject obj = new JSONObject(json_data);
            int result = obj.getInt("result");
            long group_id = obj.getLong("group_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The message is sent even if the JSON above failed to parse.
        if(ChatActivity.chatHandler!=null){
            ChatActivity.chatHandler.sendMessage(msg);
        }

    }

    public void notice_group_message_get_res(int account, int req_id, byte[] data) {

        if (Constants.isSiyataAlarm) {
            String json_data = new String(data).trim();
            Logger.log("tomsen","notice_group_message_get_res jsonStr="+json_data);
            try {
                JSONObject obj = new JSONObject(json_data);
                int result = obj.getInt("result");
                long group_id = obj.getLong("group_id");
                // In Siyata alarm mode, every id in "ids" is requested for result 1 or 2 with no
                // local filtering. Any other result, or a parse error, requests nothing.
                if (result == 1 || result ==2) {
                    JSONArray message_id_array = obj.getJSONArray("ids");
                    List<Long> id_list = new ArrayList<>();
                    for(int i=0;i<message_id_array.length();i++){
                        id_list.add(message_id_array.getLong(i));
                    }
                    JniRequestSender.getNoticeMessageDetails(group_id,id_list);
                }
            }catch (Exception e){

            }
            return;
        }
        String json_data = new String(data).trim();
        Logger.log("tomsen","notice_group_message_get_res jsonStr="+json_data);
        Message msg = new Message();
        msg.what = 115;
        msg.getData().putString("json", json_data);
        msg.getData().putInt("msgSeq", account);
        long group_id = 0;
        try {
            JSONObject obj = new JSONObject(json_data);
            int result = obj.getInt("result");
            group_id = obj.getLong("group_id");
        } catch (Exception e) {
        }
        //如果已在对应的聊天页面
        if(ChatActivity.chatHandler!=null&&Constants.isInGroup&&
                Constants.inGroupId==group_id){
            ChatActivity.chatHandler.sendMessage(msg);
        }else{//获取消息
            if(Constants.mContext!=null&&Constants.mContext instanceof ReportChatActivity
                    &&ReportChatActivity.reportChatHandler!=null&&ReportChatActivity.currentGroupId==group_id){
                // The same Message is reused with its what changed to 8, because the report chat
                // screen expects that code. The JSON and msgSeq extras stay the same.
                msg.what = 8;
                ReportChatActivity.reportChatHandler.sendMessage(msg);
            }else{
                final String jsonStr = json_data;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(jsonStr);
                            int result = obj.getInt("result");
                            long group_id = obj.getLong("group_id");
                            if (result == 1 || result ==2) {
                                long read_start_notice_id = obj.getLong("read_start_position_notice_id");
                                JSONArray message_id_array = obj.getJSONArray("ids");
                                List<Long> id_list = new ArrayList<>();
                                long start_id = 0;
                                // This keeps the smallest id and treats 0 as "not set yet". For
                                // example, ids [7, 3, 9] give start_id 3.
                                for (int j = 0; j < message_id_array.length(); j++) {
                                    long id = message_id_array.getLong(j);
                                    if (start_id == 0) {
                                        start_id = id;
                                    } else if (id < start_id) {
                                        start_id = id;
                                    }
                                    id_list.add(id);
                                }
                                MessageDao dao = new MessageDao();
                                // Only ids that findUnreceivedMessages returns for this group are
                                // requested. Messages that are already stored are not fetched
                                // again.
                                NoticeSender.getNoticeMessageDetails(group_id, dao.findUnreceivedMessages(group_id, id_list));
                            }
                        } catch (Exception e) {

                        }
                    }
                };
                LoginActivity.threadPool.execute(r);
            }

        }
    }


    public void notice_group_report_read_info(int account, int req_id, byte[] data) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        String json_str = new String(data);
        List<Long> group_id_list = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json_str);
            JSONArray report_array = obj.getJSONArray("reports");
            Logger.log("tomsen", "notice_group_report_read_info data=" + json_str);
            for (int i = 0; i < report_array.length(); i++) {
                JSONObject report_obj = report_array.getJSONObject(i);
                long group_id = report_obj.getLong("group_id");
                group_id_list.add(group_id);
                // Tip read state is kept in one preferences file per account and group.
                SharedPreferences read_info = MyApplication.getInstance().getSharedPreferences("tip_" + Constants.account + "_" + group_id, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = read_info.edit();
                JSONArray read_array = report_obj.getJSONArray("report_ids");
                for (int j = 0; j < read_array.length(); j++) {
                    JSONObject sub_obj = read_array.getJSONObject(j);
                    long read_id = sub_obj.getLong("report_id");
                    long op_time = sub_obj.getLong("latest_op_time");
                    // Marking a report read stores its id and clears the "_1" and "_2" keys for
                    // that id.
                    edit.putString(read_id + "", read_id + "");
                    edit.remove(read_id + "_1");
                    edit.remove(read_id + "_2");
                    //检测本地也存了
                    try {
                        // The same report id is also marked read in every other local group's tip
                        // file that lacks it. Each group whose file changed is recounted. Groups
                        // that already hold the id are left untouched.
                        for (int k = 0; k < NoticeGroupsActivity.groupList.size(); k++) {
                            GroupEntity local_group = NoticeGroupsActivity.groupList.get(k);
                            SharedPreferences read_id_info = MyApplication.getInstance().getSharedPreferences("tip_" + Constants.account + "_" + local_group.getGroupId(), Context.MODE_PRIVATE);
                            String read_id_str = read_id_info.getString(read_id + "", "");
                            if (read_id_str.equals("")) {
                                SharedPreferences.Editor editor = read_id_info.edit();
                                editor.putString(read_id + "", read_id + "");
                                editor.remove(read_id + "_1");
                                editor.remove(read_id + "_2");
                                editor.commit();
                                NoticeSender.countUnreadTips(local_group.getGroupId());
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // The Editor for group_id is committed only here. So if that group is also in
                // groupList, the loop above still sees read_id as absent in its file, writes it
                // there and recounts that group as well.
                edit.commit();
                NoticeSender.countUnreadTips(group_id);
            }
        } catch (Exception e) {
        }
        // These notifications run even if parsing failed partway. group_id_list then holds only
        // the groups handled before the failure.
        if (TipsManageActivity.tipsHandler != null) {
            TipsManageActivity.tipsHandler.sendEmptyMessage(3);
        }
        // Here the sort refresh is sent only when NoticeGroupsActivity is the current context.
        if (Constants.mContext!=null&&Constants.mContext instanceof NoticeGroupsActivity) {
            if (NoticeGroupsActivity.noticeGroupsHandler != null) {
                Message msg = new Message();
                msg.what = 9;
                msg.getData().putBoolean("isNeedSortData", true);
                NoticeGroupsActivity.noticeGroupsHandler.sendMessage(msg);
            }
        }
        if (MainActivity.mainHandler != null) {
            MainActivity.mainHandler.sendEmptyMessage(72);
        }
        //通知群聊页面刷新未读数
        if(Constants.isInGroup&&ChatActivity.chatHandler!=null){
            // The chat screen is told to refresh only if its current group was among the groups in
            // this payload.
            if(ChatActivity.currentGroup!=null&&
                    group_id_list.contains(ChatActivity.currentGroup.getGroupId())){
                ChatActivity.chatHandler.sendEmptyMessage(72);
            }
        }
    }

    public void notice_group_setting_res(int account, int req_id, byte[] data) {
        Logger.log("JNIMsgProxy", "notice_group_setting_res_len:"+req_id);
        if (Constants.isSiyataAlarm) {
            return;
        }
        // Only the screen that is the current context gets the data, and the alias screen takes
        // priority. If neither screen is current, the reply is dropped.
        if (GroupAliasActivity.aliasHandler != null&&Constants.mContext!=null
                &&Constants.mContext instanceof GroupAliasActivity) {
            Message msg = Message.obtain();
            msg.what = 1;
            Bundle b = new Bundle();
            b.putByteArray("data", data);
            // req_id is narrowed to a short. Values above 32767 wrap, so 40000 is stored as
            // -25536.
            b.putShort("len", (short) req_id);
            msg.setData(b);
            GroupAliasActivity.aliasHandler.sendMessage(msg);
        }else if(DetailsActivity.detailsHandler != null&&Constants.mContext!=null
                &&Constants.mContext instanceof DetailsActivity){
            Message msg = Message.obtain();
            msg.what = 7;
            Bundle b = new Bundle();
            b.putByteArray("data", data);
            b.putShort("len", (short) req_id);
            msg.setData(b);
            DetailsActivity.detailsHandler.sendMessage(msg);
        }
    }
}
