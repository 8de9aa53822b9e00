package com.zallania.support;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.db.NewsDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipsManageActivity;
import com.zallania.jalsatec.checkin.activity.CheckInListActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.ReportBundle;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.LoginService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import listener.NewsListener;
import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JNI消息代理类 - 处理来自后台的各种消息通知
 */
public class JNIMsgProxy {
    
    // 新闻消息监听器列表
    public static List<NewsListener> NEWS_LISTENERS = new ArrayList<NewsListener>();
    public static Map<String, IncidentDetail> map = new HashMap<String, IncidentDetail>();

    /**
     * Every callback returns at once when Constants.isSiyataAlarm is set, except the disconnect
     * handler, which has its own alarm branch. Here the message is only built and sent when
     * BusinessMainActivity's handler exists.
     */
    public void client_init_info_res(int msgSeq, byte[] initInfoStr, int len, byte[] headInfo){
        if(Constants.isSiyataAlarm)return;
        Message msg=new Message();
        msg.getData().putByteArray("listBytes", headInfo);
        msg.getData().putByteArray("configBytes",initInfoStr);
        msg.getData().putInt("num",len);
        if (BusinessMainActivity.mainHandler!=null){
            msg.what=1;
            BusinessMainActivity.mainHandler.sendMessage(msg);
        }
    }


    public void collaborative_ongoing_report_status_res(int msgSeq, int len, byte[] collaborative_status){
        if(Constants.isSiyataAlarm)return;

        try {
            // Logging is wrapped separately so a failure to build the log string cannot skip the
            // parsing that follows.
            DebugLog.log("samlee","collaborative_ongoing_report_status_res="+new String(collaborative_status));
        }catch (Exception e){
            e.printStackTrace();
        }

        try{

            String jsonStr = new String(collaborative_status);
            // The payload is trimmed before parsing.
            jsonStr = jsonStr.trim();

            if (jsonStr != null) {
                JSONObject jObj = new JSONObject(jsonStr);
                int result = jObj.getInt("result");

                MessageEntity crisisMeg = null;

                if (result == 1) {
                    boolean notifyUnread = false;
                    Map<String, String> getReportGroupIdsMap = new HashMap<String, String>();
                    JSONArray jsonArr1 = jObj.getJSONArray("collaborative_report_status");
                    if (jsonArr1 != null) {
                        for (int j = 0; j < jsonArr1.length(); j++) {
                            JSONObject send_obj = jsonArr1.getJSONObject(j);
                            long group_id = send_obj.getLong("group_id");
                            String group_name = send_obj.getString("group_name");
                            int ongoing_report_count = send_obj.getInt("ongoing_report_count");
                            long timestamp = send_obj.getLong("timestamp");
                            ConcurrentHashMap<String, MessageEntity> report_list_map = new ConcurrentHashMap<String, MessageEntity>();
                            JSONArray report_list = send_obj.getJSONArray("collaborate_report_list");

                            Long latestTimestamp = Constants.ongoingCollaborativeReportsGroupTimestamps.get(group_id + "");
                            // A group snapshot older than the last one applied for that group is
                            // discarded. One with an equal or newer timestamp replaces it.
                            if(latestTimestamp != null && timestamp < latestTimestamp){
                                //说明老服时间，抛弃错误的数据
                            }else {

                                if (report_list != null) {
                                    for (int k = 0; k < report_list.length(); k++) {

                                        JSONObject report_obj = report_list.getJSONObject(k);
                                        long report_id = report_obj.getLong("collaborate_report_id");
                                        String report_name = report_obj.getString("collaborate_report_name");
                                        int read_state = report_obj.getInt("read_state");
                                        String send_user_name = report_obj.getString("send_user_name");
                                        String send_user_alias = report_obj.getString("send_user_alias");
                                        long send_user_id = report_obj.getLong("send_user_id");
                                        long send_time = report_obj.getLong("send_time");
                                        String send_information = report_obj.getString("send_information");

                                        MessageEntity report_me = new MessageEntity();
                                        report_me.setGroupName(group_name);
                                        report_me.setGroupId(group_id);
                                        report_me.setCollaborateReportId(report_id);
                                        report_me.setCollaborateReportName(report_name);
                                        report_me.setSendInformation(send_information);
                                        report_me.setSendUserName(send_user_name);
                                        report_me.setSendUserId(send_user_id);
                                        // send_time arrives in milliseconds and is stored in
                                        // seconds, e.g. 1700000000123 becomes 1700000000.
                                        report_me.setSendTime(send_time/1000);
                                        report_me.setLastUpdateTime(send_time/1000);
                                        report_me.setMessageType((byte) 103);
                                        try{
                                            if(send_user_alias != null && !send_user_alias.equals("")){
                                                // The alias replaces the sender name only when the
                                                // group's type is 0. Any failure here is swallowed
                                                // so the report is still added.
                                                if(NoticeGroupsActivity.groupTypeMap.get(group_id+"") != null && NoticeGroupsActivity.groupTypeMap.get(group_id+"") == 0){
                                                    report_me.setSendUserName(send_user_alias);
                                                    report_me.setUseAlias(true);
                                                }
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }


                                        // Reports already listed in completedTeamXReportsIDs are
                                        // left out of the group's map and raise no alert.
                                        if (Constants.completedTeamXReportsIDs.get(report_id + "") == null) {
                                            report_list_map.put(report_id + "", report_me);
                                            if (read_state == 2) {
                                                SharedPreferences collaborativeReportStartPreferences = MyApplication.getInstance().getSharedPreferences(Constants.account + "received_collaborative_report_start", 0);
                                                // A stored value of -1 means this report has not
                                                // been seen before. The entry is written right
                                                // after, so a report alerts at most once per
                                                // account.
                                                long  report_start_time = collaborativeReportStartPreferences.getLong(report_me.getMessageId() +"",-1L);

                                                SharedPreferences.Editor editor = collaborativeReportStartPreferences.edit();
                                                editor.putLong(report_me.getMessageId()+"",report_me.getMessageId());
                                                editor.commit();

                                                // Reports whose sender id equals Constants.shortNum
                                                // never become alerts.
                                                if(report_start_time == -1L && report_me.getSendUserId() != Constants.shortNum) {
                                                    boolean isHasInAlarmUpdateList = false;
                                                    for (int y = 0; y < MainActivity.alarmUpdateList.size(); y++) {
                                                        // A report already in alarmUpdateList is not added
                                                        // again, so repeated snapshots don't duplicate it.
                                                        if (MainActivity.alarmUpdateList.get(y).getMessageId() == report_me.getMessageId()) {
                                                            isHasInAlarmUpdateList = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!isHasInAlarmUpdateList) {
                                                        if (report_me.getSendUserId() != Constants.shortNum) {
                                                            // Only the last qualifying report across all groups
                                                            // is kept, so one callback yields at most one alert
                                                            // below.
                                                            crisisMeg = report_me;
                                                        }
                                                        MainActivity.alarmUpdateList.add(report_me);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                getReportGroupIdsMap.put(group_id+"",group_id+"");
                                // The group's report map is replaced wholesale, so reports missing
                                // from the latest snapshot drop out of the ongoing set.
                                Constants.ongoingCollaborativeReports.put(group_id + "", report_list_map);
                                Constants.ongoingCollaborativeReportsGroupTimestamps.put(group_id + "", timestamp);
                                notifyUnread = true;

                            }

                        }
                    }

                    if (notifyUnread) {
                        // If the group list screen is current, it refreshes. Otherwise the open
                        // chat's title refreshes, but only when that chat's group was updated in
                        // this snapshot.
                        if(Constants.mContext instanceof NoticeGroupsActivity && NoticeGroupsActivity.noticeHandler != null) {
                            NoticeGroupsActivity.noticeHandler.sendEmptyMessage(6);
                        }else if(Constants.isInGroup){
                            if(getReportGroupIdsMap.get(Constants.inGroupId +"") != null){
                                if (ChatActivity.chatHandler != null) {// 更新标题
                                    ChatActivity.chatHandler.sendEmptyMessage(132);
                                }
                            }
                        }
                    }

                }
                // The alert messages are sent only when a new, unseen report from another user was
                // found in this snapshot.
                if (crisisMeg != null) {
                    if (MainActivity.mainHandler != null) {
                        Message msg = new Message();
                        msg.what = 33;
                        // The read state is set before serializing, so the handler receives the
                        // entity already marked as read.
                        crisisMeg.setReadState(1);
                        msg.getData().putSerializable("messageEntity",crisisMeg);
                        MainActivity.mainHandler.sendMessage(msg);
                    }
                    boolean isMuted = false;
                    if(NoticeGroupsActivity.groupList != null) {
                        for (final GroupEntity groupEntity : NoticeGroupsActivity.groupList) {
                            if (crisisMeg.getGroupId() == groupEntity.getGroupId()) {
                                if (groupEntity.isMuted()) {
                                    isMuted = true;
                                }
                                break;
                            }
                        }
                    }

                    // The sound plays only when the report is from another user and its group is
                    // not muted. A group not found in groupList counts as not muted.
                    if (crisisMeg.getSendUserId() != Constants.shortNum && !isMuted) {
                        if (MainActivity.mainHandler != null) {
                            Message message = new Message();
                            message.getData().putBoolean("isNeedPlaySound",true);
                            message.getData().putBoolean("isCheckInSound",true);
                            message.what = 20;
                            MainActivity.mainHandler.sendMessage(message);
                        }
                    }
                    if (MainActivity.mainHandler != null) {
                        if(crisisMeg.getSendUserId() != Constants.shortNum) {
                            Message message = new Message();
                            message.what = 107;
                            MainActivity.mainHandler.sendMessage(message);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void collaborative_report_close_info(int msgSeq, int len, byte[] close_info){
        if(Constants.isSiyataAlarm)return;

        try {
            DebugLog.log("samlee","collaborative_report_close_info="+new String(close_info));
        }catch (Exception e){
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putByteArray("data",close_info);
        bundle.putInt("messageType",3);
        // Bundles are queued first; a new handler drains the queue only when
        // collaborativeDelRunning is false. messageType is 1 for start, 2 for submit and 3 for
        // close.
        CollaborativeReportHandler.pendingBundles.add(bundle);
        if(!CollaborativeReportHandler.collaborativeDelRunning) {
            new CollaborativeReportHandler().processPending();
        }
    }

    public void collaborative_report_start_info(int msgSeq, int len, byte[] start_info){
        if(Constants.isSiyataAlarm)return;

        try {
            DebugLog.log("samlee","collaborative_report_start_info="+new String(start_info));
        }catch (Exception e){
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putByteArray("data",start_info);
        bundle.putInt("messageType",1);
        // Queued with messageType 1; see the close handler for the queue rule.
        CollaborativeReportHandler.pendingBundles.add(bundle);
        if(!CollaborativeReportHandler.collaborativeDelRunning) {
            new CollaborativeReportHandler().processPending();
        }
    }

    public void collaborative_report_submit_info(int msgSeq, int len, byte[] submit_info){
        if(Constants.isSiyataAlarm)return;

        try {
            Logger.log("samlee","collaborative_report_submit_info="+new String(submit_info));
        }catch (Exception e){
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putByteArray("data",submit_info);
        // Queued with messageType 2; see the close handler for the queue rule.
        bundle.putInt("messageType",2);
        CollaborativeReportHandler.pendingBundles.add(bundle);
        if(!CollaborativeReportHandler.collaborativeDelRunning) {
            new CollaborativeReportHandler().processPending();
        }
    }
    
    /**
     * 处理签到相关回调
     */
    // 已完成签到列表响应
    public void completed_checkin_list_res(int errorCode, int len, byte[] listStr){
        if(Constants.isSiyataAlarm)return;
        // Without a list screen handler, the response is dropped.
        if(CheckInListActivity.messageHandler==null)return;
        Message msg=new Message();
        msg.what=2;
        String complete= new String(listStr).toString();
        DebugLog.log("samlee", "completed_checkin_list_res=" + complete);
        msg.getData().putString("data",complete);
        // The errorCode travels under the bundle key "msgSeq".
        msg.getData().putInt("msgSeq",errorCode);
        CheckInListActivity.messageHandler.sendMessage(msg);
    }
    
    /**
     * API获取响应，保存各种API URL地址和配置信息
     * @param errorCode 错误码
     * @param len 数据长度
     * @param jsonStr JSON字符串
     */
    public void jalsatec_api_get_res(int errorCode, int len, byte[] jsonStr){

        if(Constants.isSiyataAlarm)return;

        String result = null;
        try {
            result = new String(jsonStr);
            result = result.trim();
            Logger.log("samlee","JALSATEC_API_GET_RES jsonStr="+result);
            JSONObject jObj = new JSONObject(result);
            int ret = jObj.getInt("result");
            if (ret == 1){
                //缓存
                try {
                    // The raw response is cached under the account before any field is read, so a
                    // later field failure does not lose the cached copy.
                    SharedPreferences.Editor apiEditor =MyApplication.getInstance().getSharedPreferences(Constants.account + "_api",0).edit();
                    apiEditor.putString("json_data", result);
                    apiEditor.commit();
                }catch (Exception e){}
                try{
                    // Each field is read in its own try, so a missing key leaves that URL at its
                    // previous value and the other fields still update.
                    if(jObj.has("watch_scan_api_url")){
                        Constants.watch_scan_api_url=jObj.getString("watch_scan_api_url");
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try{
                    Constants.ROSTER_EVENT_MAIN_API=jObj.getString("roster_event_api_url");
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    Constants.URL_DRILL_ALERT_DESCRIPTION=jObj.getString("drill_details_api_url");
                }catch (Exception e){
                    e.printStackTrace();
                }

                try{
                    //api的主目录
                    Constants.api_service_main_url=jObj.getString("api_service_main_url");
                    Constants.emergency_main_api_url=Constants.api_service_main_url+"/v1.0/proxy/getDataSourceFromProxy";
                    Constants.TeamXAPIUrl=Constants.api_service_main_url+"/v2.0/taskM/";
                    Constants.academy_api_url=Constants.api_service_main_url+"/v1.0/academy/";
                    Constants.assessAPIUrl=Constants.api_service_main_url+"/v1.0/safetyAssessment/";
                    Constants.REUNIFICATION_STUDENT_INFO_API=Constants.api_service_main_url+"/v1.0/roster/";
                    Constants.QR_CODE_INFO_API=Constants.api_service_main_url+"/v1.0/safetyIPassApp/";
                    Constants.JALSATEC_CONFIG_API=Constants.api_service_main_url+"/v1.0/cgConfig/";
                    Constants.MBTILES_REQ_API=Constants.api_service_main_url+"/ecomm-biz-http/icontrol/http/monitor/eoc/v1.0/getMbitlesMetaDataByApp";
                    Constants.REUNIFICATION_SITE_MBTILES_REQ_API=Constants.api_service_main_url+"/reunification-service/http/reunification/v1.0/getEventSiteMbTilesMetaDataByApp";

                }catch (JSONException e){
                    e.printStackTrace();
                }

                try{
                    Constants.de_escaltion_api_main_url=jObj.getString("de_escalation_api_main_url");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try{
                    Constants.alert_details_api_main_url=jObj.getString("alert_details_api_main_url");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try{
                    Constants.map_api_main_url=jObj.getString("map_api_main_url");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try{
                    Constants.site_assessment_main_url=jObj.getString("site_assessment_main_url");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try{
                    Constants.threat_assessment_main_url=jObj.getString("threat_assessment_main_url");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try{
                    Constants.sms_detail_url=jObj.getString("sms_detail_url");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try{
                    Constants.email_detail_url=jObj.getString("email_detail_url");
                }catch (JSONException e){
                    e.printStackTrace();
                }

                // Sent only when result is 1. Parse errors in the outer block are swallowed, so a
                // bad response sends nothing.
                if (MainActivity.mainHandler!=null)
                    MainActivity.mainHandler.sendEmptyMessage(112);

            }
        }catch (Exception ex){
        }
    }
    
    /**
     * 处理新闻和Tips消息
     * @param errorCode 错误码
     * @param len 数据长度
     * @param newsStr 新闻数据
     */
    public void jalsatec_news_res(int errorCode, int len, byte[] newsStr) {

        // This is logged before the alarm-mode check, so it appears even when the callback is
        // ignored.
        Logger.log("JNIMsgProxy", "jalsatec_news_res len="+len);

        if(Constants.isSiyataAlarm)return;

        List<ReportBundle> reportBundles = new ArrayList<ReportBundle>();
        List<String> deleteTipIDs = new ArrayList<String>();
        // Wire format: a 2-byte record count, then per record a 1-byte type, a 2-byte body length
        // and the body. With a count of 2, the first header sits at index 2 and its body starts at
        // 5; the next header follows right after that body.
        if (len > 0) {
            try {
                // 1、截取新闻条数
                byte[] bySize = new byte[2];
                System.arraycopy(newsStr, 0, bySize, 0, 2);
                int index = 2;
                int size = ByteUtil.bytesToShort(bySize, 0);
                // 2、截取具体新闻内容
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        // 1、截取新闻类型
                        byte[] bySeq = new byte[1];
                        System.arraycopy(newsStr, index, bySeq, 0, 1);
                        byte seq = bySeq[0];
                        // 2、截取每条新闻具体内容的长度
                        byte[] byLen = new byte[2];
                        System.arraycopy(newsStr, index + 1, byLen, 0, 2);
                        index += 3;
                        int len2 = ByteUtil.bytesToShort(byLen, 0);
                        // 3、截取每条新闻具体内容
                        byte[] byInfo = new byte[len2];
                        System.arraycopy(newsStr, index, byInfo, 0, len2);
                        index += len2;
                        Logger.log("samlee", "jalsatec_news_res seq=" + seq +
                                "length=" + len2 + "index=" + index + "count=" + size);

                        if (len2 > 0) {
                            switch (seq) {
                                case 1:
                                    int result = ByteUtil.bytesToInt(byInfo, 0);
                                    DebugLog.log("jalsatec_news_res","jalsatec_news_res result="+result);
                                    // A result other than 1 returns from the whole method, so
                                    // bundles and deletions parsed from earlier records are
                                    // neither dispatched nor stored.
                                    if(result != 1){
                                        return;
                                    }
                                    TaskHandler.execute(-1022);
                                    break;
                                case 2://新闻推送
                                    byte[] bytype = new byte[1];
                                    byte[] byStrid = new byte[32];
                                    byte[] byInt = new byte[4];
                                    byte[] byContent = new byte[4];
                                    System.arraycopy(byInfo, 0, bytype, 0, 1);
                                    System.arraycopy(byInfo, 0 + 1, byStrid, 0, 32);
                                    System.arraycopy(byInfo, 0 + 1 + 32, byInt, 0, 4);
                                    // Type 2 body layout: 1 byte type, 32 bytes id, 4 bytes date,
                                    // 4 bytes content length, then the content. So the length
                                    // field starts at offset 37 and the content at 41.
                                    System.arraycopy(byInfo, 0 + 1 + 32 + 4, byContent, 0,
                                            4);
                                    byte type = bytype[0];
                                    String strid = ByteUtil
                                            .getStringFromByteArray(byStrid, 0, 32);
                                    int iInt = ByteUtil.bytesToInt(byInt, 0);
                                    int contentLen = ByteUtil.bytesToInt(byContent, 0);
                                    byte[] byNewsContent = new byte[contentLen];
                                    System.arraycopy(byInfo, 0 + 1 + 32 + 8,
                                            byNewsContent, 0, contentLen);
                                    String newsContent = ByteUtil
                                            .getStringFromByteArray(byNewsContent, 0,
                                                    contentLen);
                                    Logger.log("JNIMsgProxy",
                                            "jalsatec_news_res newsType=" + type);
                                    Logger.log("JNIMsgProxy",
                                            "jalsatec_news_res newsId=" + strid);
                                    Logger.log("JNIMsgProxy",
                                            "jalsatec_news_res newsDate=" + iInt);
                                    Logger.log("JNIMsgProxy",
                                            "jalsatec_news_res contentLength=" + contentLen);
                                    Logger.log("JNIMsgProxy",
                                            "jalsatec_news_res newsContent=" + newsContent);

                                    ReportBundle reportBundle = new ReportBundle();
                                    reportBundle.setNewsId(strid);
                                    reportBundle.setNewsType(type);
                                    reportBundle.setNewsDate(iInt);
                                    reportBundle.setNewsContent(newsContent);
                                    reportBundles.add(reportBundle);
                                    break;
                                case 3://新闻删除
                                    byte[] bynewsNum = new byte[2];
                                    System.arraycopy(byInfo, 0, bynewsNum, 0, 2);
                                    int newsNum = ByteUtil.bytesToShort(bynewsNum, 0);
                                    Logger.log("JNIMsgProxy", "jalsatec_news_res newsIdNum:"
                                            + newsNum);
                                    if (newsNum > 0) {
                                        for (int j = 0; j < newsNum; j++) {
                                            byte[] byNewsId = new byte[32];
                                            // Type 3 body is a 2-byte id count followed by 32-byte
                                            // ids, so id j starts at 2 + 32*j; for example, the
                                            // second id (j=1) starts at offset 34.
                                            System.arraycopy(byInfo, 0 + (j * 32) + 2,
                                                    byNewsId, 0, 32);
                                            String deleteNewsId = ByteUtil.getStringFromByteArray(
                                                    byNewsId, 0, 32);
                                            Logger.log("JNIMsgProxy",
                                                    "jalsatec_news_res deleteNewsId="
                                                            + deleteNewsId);
                                            deleteTipIDs.add(deleteNewsId);
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log("jalsatec_news_res error", "error=" + e.toString());
            }
        }

        // 已被删除的新闻不再分发
        Iterator<ReportBundle> reportBundleIterator = reportBundles.iterator();
        // A news item whose id also appears in this batch's delete list is dropped, so it is never
        // delivered. The delete ids themselves are still passed on.
        while (reportBundleIterator.hasNext()){
            String deleteItem = reportBundleIterator.next().getNewsId();
            if(deleteTipIDs.contains(deleteItem)){
                reportBundleIterator.remove();
            }
        }

        // When any listener is registered, it receives the batch instead of the database. The
        // insert, the unread counter and the image preload below are then skipped entirely.
        if (NEWS_LISTENERS.size()>0) {
            for (NewsListener listener:NEWS_LISTENERS){
                listener.onNewsReceived(reportBundles,deleteTipIDs);
            }
            return;
        }

        NewsDao newsDao=new NewsDao();
        int newCount=newsDao.insertNews(reportBundles);
        newsDao.deleteNews(deleteTipIDs);

        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(Constants.account + "unread_info",0);
        SharedPreferences.Editor editor = preferences.edit();
        // The unread count under key "-2" accumulates: it grows by the number of rows the insert
        // reports as new.
        editor.putInt("-2", preferences.getInt("-2", 0) + newCount);
        editor.commit();

        new ImagePreloadThread(reportBundles).start();
    }


    // 删除标签响应
    public void delete_tip_res(int msgSeq,int len,byte[] datab ){
        Logger.log("samlee", "delete_tip_res msgSeq"+msgSeq +"len="+len);
        if (Constants.isSiyataAlarm)return;
        // Without a tips screen handler, the response is dropped.
        if(TipsManageActivity.tipHandler==null)return;
        Message msg=new Message();
        msg.getData().putInt("len", len);
        msg.getData().putByteArray("data", datab);
        msg.getData().putInt("msgSeq", msgSeq);
        msg.what=4;
        TipsManageActivity.tipHandler.sendMessage(msg);
    }

    /**
     * 处理连接断开消息
     */
    public void disconnect_info(){
        // In alarm mode, the device is marked uninitialized, the login throttle is reset to 0, and
        // a re-login starts. None of the regular offline handling below runs.
        if(Constants.isSiyataAlarm){
            com.jalsatec.alarm.utils.DeviceInfo.isInitialized = false;
            if(com.jalsatec.alarm.MainActivity.handler != null){
                com.jalsatec.alarm.MainActivity.handler.sendEmptyMessage(6);
            }
            com.jalsatec.alarm.viewmodel.LoginViewModel.lastLoginTime = 0L;
            if(com.jalsatec.alarm.application.AppBootstrap.getInstance() != null){
                com.jalsatec.alarm.application.AppBootstrap.getInstance().reLogin();
            }
            return;
        }
        // The offline flag and the sync flags are reset before any UI handler is notified, so the
        // handlers see the offline state.
        Constants.isOffline = true;// 设为断网状态
        NoticeGroupsActivity.isMessageSyncing = false;
        NoticeGroupsActivity.isTitleUpdating = false;
        MyApplication.getInstance().onDisconnected();

        if (NoticeSender.uiHandler != null)
            NoticeSender.uiHandler.sendEmptyMessage(2);

        // The login time is reset to 0 between the two uiHandler messages, so message 1 is handled
        // after the reset.
        LoginService.lastLoginTime = 0;
        if (NoticeSender.uiHandler != null)
            NoticeSender.uiHandler.sendEmptyMessage(1);

        if(NoticeGroupsActivity.noticeHandler != null){
            NoticeGroupsActivity.noticeHandler.sendEmptyMessage(5);
        }

        if (FastAlertActivity.messageHandler != null)
            FastAlertActivity.messageHandler.sendEmptyMessage(6);

        DebugLog.log("JNIMsgProxy", "offline_info");
        // The background tasks run only while the app is in the background. Their failures are
        // caught so disconnect handling still completes.
        if (MyApplication.isAppInBackground()) {
            try {
                TaskHandler.execute(-1041);
                TaskHandler.execute(-1040);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void emergency_update_info(byte len, byte[] byeraseFlag, byte[] newEmergencyInfo,
                                      int dataLen, byte[] data){
        // The payload is not read; only message 22 is signalled to uiHandler.
        if(Constants.isSiyataAlarm)return;
        if(NoticeSender.uiHandler!=null){
            NoticeSender.uiHandler.sendEmptyMessage(22);
        }
    }

}
