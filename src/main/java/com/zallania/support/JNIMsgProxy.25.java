package com.zallania.support;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.GrroupDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.handler.NoticeHandler;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import logging.DebugLog;
import logging.Logger;

public class JNIMsgProxy{

    public static boolean is_special_notice_group_list_res;
    /**内部通知列表返回时间**/
    public static long special_notice_group_list_res_time = 0;

    public void special_mm_notice_info(int source_id, byte[] group_name, int msg_id,
                                       byte[] content) {
        if(Constants.isSiyataAlarm){
            return;
        }
        if(BusinessLoginActivity.logStream !=null){
            Date date = new Date();
            //将字符串写入到文件中
            String txt = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date))+"special_mm_notice_info nId:"+msg_id+"groupId="+source_id+"\r\n";



            try {
                BusinessLoginActivity.logStream.write(txt.getBytes(), 0, txt.getBytes().length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] messageIdBytes = new byte[30];
        JniRequestSender.msgProxy.get_current_msgId(messageIdBytes);
        DebugLog.log("lujingang","special_mm_notice_info="+new String(messageIdBytes).trim());
        if(BusinessLoginActivity.loginResult == 0)
        {
            return;
        }

        double id = msg_id;


        byte[] report_count = new byte[1];
        byte[] remark_arr = new byte[100];
        byte[] title_arr = new byte[128];
        byte[] sender_arr = new byte[8];
        byte[] time_arr = new byte[8];
        byte[] url_arr = new byte[50];
        System.arraycopy(content, 0, report_count, 0, 1);
        System.arraycopy(content, 1, remark_arr, 0, 100);
        System.arraycopy(content, 101, title_arr, 0, 128);

        System.arraycopy(content, 229, sender_arr, 0, 8);
        System.arraycopy(content, 237, time_arr, 0, 8);
        System.arraycopy(content, 245, url_arr, 0, 50);

        byte[] senderShortNumBytes = new byte[8];
        try{
            System.arraycopy(content, 299, senderShortNumBytes, 0, 8);
        }catch (Exception e){

        }


        long senderShortNum = ByteUtil.byteToLong(senderShortNumBytes);
        long time = ByteUtil.byteToLong(time_arr);
        IncidentInfo incidentInfo = new IncidentInfo();//将incidentinfo充当noticeinfo
        incidentInfo.setUpdateTime(source_id);
        incidentInfo.setDescription(senderShortNum+"");
        incidentInfo.setLatitude(id);//存储msg_id
        incidentInfo.setRemark(new String(remark_arr).trim());
        incidentInfo.setTitle(new String(title_arr).trim());
        incidentInfo.setSender(new String(sender_arr).trim());
        incidentInfo.setTimestamp(time);
        incidentInfo.setPhotoPath(new String(url_arr).trim());
        incidentInfo.setReportCount(report_count[0]);
        incidentInfo.setNote(new String(group_name).trim());//组名称
        incidentInfo.setDeleted(true);
        if(new String(title_arr).trim().equals("")){
            incidentInfo.setTitle(source_id+" "+id);
        }
        Message m = new Message();
        Bundle b = new Bundle();
        b.putSerializable("internalNotice", incidentInfo);
        b.putString("tag", "special_notice");
        b.putByteArray("confirmMessageId",messageIdBytes);
        m.what = 4;
        m.setData(b);
        try{
            NoticeHandler.pendingBundles.add(b);
            if (NoticeHandler.noticeRunning==false)
            {
                NoticeHandler noticeHandler = new NoticeHandler();
                b.putBoolean("is_sys_info",false);
                noticeHandler.processNotices();
            }
        }catch (Exception e){
        }
    }

    public void special_mm_notice_send_out_info_res(int source_id, byte result,
                                                    int size, byte[] extend) {
        if(Constants.isSiyataAlarm){
            return;
        }
        Logger.log("lujingang","special_mm_notice_send_out_info_res result="+(int)result);
        byte[] time_outs_arr = new byte[4];
        if(size >= 12) {
            System.arraycopy(extend, 8, time_outs_arr, 0, 4);
        }
        int time_outs = ByteUtil.bytesToInt(time_outs_arr,0);
        if(InternalNoticeSendActivity.sendHandler !=null){
            Message m = new Message();
            Bundle b = new Bundle();

            b.putByte("result", result);
            b.putInt("seq", source_id);
            b.putInt("time", time_outs);//超时时间
            m.what = 9;
            m.setData(b);
            InternalNoticeSendActivity.sendHandler.sendMessage(m);
        }
    }

    public void special_mm_notice_send_res(int source_id, int msg_id, byte[] url,
                                           byte[] group_name, byte result, int size, byte[] extend) {
        if(Constants.isSiyataAlarm){
            return;
        }
        DebugLog.log("lujingang","special_mm_notice_send_res result="+(int)result+" url="+new String(url).trim()+"noticeId="+msg_id);
        byte[] time_outs_arr = new byte[4];
        if(size >= 16) {
            System.arraycopy(extend, 12, time_outs_arr, 0, 4);
        }
        int time_outs = ByteUtil.bytesToInt(time_outs_arr,0);
        Message m = new Message();
        Bundle b = new Bundle();
        b.putByte("result", result);
        b.putByteArray("urlBytes", url);

        b.putByteArray("sendTokenBytes", group_name);
        b.putInt("time", time_outs);//超时时间
        b.putInt("seq", source_id);
        b.putDouble("id", msg_id);
        m.setData(b);
        m.what = 6;
        if(InternalNoticeSendActivity.sendHandler !=null){
            InternalNoticeSendActivity.sendHandler.sendMessage(m);
        }

    }

    public void special_notice_group_change_info(int group_id, byte[] data) {
        if(Constants.isSiyataAlarm){
            return;
        }
        byte[] group_type=new byte[1];//本次通知操作的类型
        byte[] operation_flag=new byte[1];
        byte[] group_name=new byte[30];
        byte[] alias_name=new byte[64];
        byte[] operator_type=new byte[1];
        byte[] last_modify_time=new byte[4];
        byte[] access_url=new byte[128];

        System.arraycopy(data, 0, group_type, 0, 1);
        System.arraycopy(data, 1, operation_flag, 0, 1);
        System.arraycopy(data, 2, group_name, 0, 30);
        System.arraycopy(data, 32, alias_name, 0, 64);
        System.arraycopy(data, 96, operator_type, 0, 1);
        System.arraycopy(data, 97, last_modify_time, 0, 4);
        System.arraycopy(data, 101, access_url, 0, 128);

        notifications.BadgeCounter.update(-1050);
        Logger.log("lujingang", "special_notice_group_change_info groupId" + group_id + "url="+new String(access_url).trim()+"operType[0]=" + (int)group_type[0]
                + "alainName="+new String(alias_name).trim());
        if(group_type[0] ==(byte)(0x01) || group_type[0] == (byte)(0x03)){
            is_special_notice_group_list_res = false;
            Handler dialogHandler = BackgroundViewModel.dialogHandler;
            if(dialogHandler != null){
                dialogHandler.sendEmptyMessageDelayed(20, 2000);
            }
            try {
                if(group_type[0] ==(byte)(0x01)){
                    if(!Constants.isOffline){
                        NoticeSender.requestOrganizationMessages(group_id, 2, 0L, 20);
                    }
                }
            } catch (Exception e) {
            }

        }
        else{
            Bundle na = new Bundle();
            na.putInt("id", group_id);
            na.putByte("type", (byte)3);
            na.putBoolean("isSpecial",true);
            Message nd = new Message();
            nd.what = 7;
            nd.setData(na);
            NoticeCleanupTask.pendingQueue.add(na);
            if (!NoticeCleanupTask.running) {
                new NoticeCleanupTask().startDeleteThread();
            }
        }
    }

    public void special_notice_group_create_res(int group_id, int list_count,
                                                byte result, byte[] url, byte[] org_info) {
        if(Constants.isSiyataAlarm){
            return;
        }
        Logger.log("lujingang", "special_notice_group_create_res (int)result=" + (int)result+"groupId="+list_count+"url="+new String(org_info).trim());
        CreateNoticeGroupActivity.responseReceived = true;
        if(CreateNoticeGroupActivity.createHandler != null){
            Message m = new Message();
            m.what = 2;
            m.getData().putByte("result", result);
            m.getData().putBoolean("isSpecial",true);
            CreateNoticeGroupActivity.createHandler.sendMessage(m);
        }
    }

    public void special_notice_group_delete_res(int version_id, byte result) {
        if(Constants.isSiyataAlarm){
            return;
        }
        try{
            String fengeId = NoticeSender.pendingMapAlt.get(""+version_id);
            if(result == (byte)0x01 && fengeId != null){
                if(MainActivity.mainHandler != null){
                    Message msg=new Message();
                    msg.what=89;
                    msg.getData().putString("groupId", fengeId);
                    msg.getData().putBoolean("isSpecial",true);
                    MainActivity.mainHandler.sendMessage(msg);
                }
            }
        }catch(Exception e){
        }
        Logger.log("lujingang", "special_notice_group_delete_res result=" + (int)result);
        Message m = new Message();
        m.getData().putByte("result", result);
        m.getData().putBoolean("isSpecial",true);
        m.what = 2;
        if(GrroupDetailsActivity.uiHandler != null){
            m.what = 1;
            GrroupDetailsActivity.uiHandler.sendMessage(m);
        }

    }

    public void special_notice_group_list_res(int resultType, int list_count,
                                              byte[] list) {
        if(Constants.isSiyataAlarm){
            return;
        }
        is_special_notice_group_list_res = true;
        special_notice_group_list_res_time = System.currentTimeMillis();
         Logger.log("lujingang", "special_notice_group_list_res listCnt="+list_count+"list.size="+list.length);

        Message m = new Message();
        Bundle data = new Bundle();
        m.what = 17;
        data.putInt("listCnt", list_count);
        data.putByteArray("list", list);
        m.setData(data);
        Handler dialogHandler = BackgroundViewModel.dialogHandler;
        if(dialogHandler != null){
            dialogHandler.sendMessage(m);
        }
    }


    public void special_notice_group_modify_res(int resultType, byte result,
                                                byte[] conf_id, byte[] updateUrl) {
        if(Constants.isSiyataAlarm){
            return;
        }
        Logger.log("lujingang", "special_notice_group_modify_res result=" + (int)result + "url=" + new String(updateUrl).trim());
        CreateNoticeGroupActivity.responseReceived = true;
        if(CreateNoticeGroupActivity.createHandler!=null){
            Bundle msg=new Bundle();
            msg.putByte("result", result);
            msg.putByteArray("time", conf_id);
            msg.putByteArray("url", updateUrl);
            Message m=new Message();
            m.setData(msg);
            m.what = 3;
            CreateNoticeGroupActivity.createHandler.sendMessage(m);
        }
    }

    public void special_notice_info(int totalCount, byte[] packet,int index, byte[] data) {
        if(Constants.isSiyataAlarm){
            return;
        }
        if(BusinessLoginActivity.logStream !=null){
            Date date = new Date();
            //将字符串写入到文件中
            String txt = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date))+"special_notice_info nId:"+index+"groupId="+totalCount+"\r\n";


            try {
                BusinessLoginActivity.logStream.write(txt.getBytes(), 0, txt.getBytes().length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] messageIdBytes = new byte[30];
        JniRequestSender.msgProxy.get_current_msgId(messageIdBytes);
        if(BusinessLoginActivity.loginResult == 0)
        {
            return;
        }
        byte[] byteCount = new byte[4];
        System.arraycopy(data, 0, byteCount, 0, 4);
        int remarkLen = ByteUtil.bytesToInt(byteCount, 0);
        if (remarkLen < 0 || remarkLen > data.length - 12) {
            Logger.log("lujingang", "special_notice_info invalid remark length data.len=" + data.length + "len=" + remarkLen);
            return;
        }
        byte[] remark_arr = new byte[remarkLen];
        System.arraycopy(data, 4, remark_arr, 0, remarkLen);

        byte[] time_arr = new byte[8];
        System.arraycopy(data, remarkLen+4, time_arr, 0, 8);
        Logger.log("lujingang", "special_notice_info noticeId=" + index+"name="+new String(packet).trim());
        double id = index;

        byte[] senderShortNumBytes = new byte[8];
        try{
            System.arraycopy(data, remarkLen+16, senderShortNumBytes, 0, 8);

        }catch (Exception e){
            Logger.log("lujingang", "special_notice_info eee  "+"data.len="+data.length+"len="+remarkLen +"e="+e.toString()+e.getMessage());

        }

        Logger.log("lujingang", "special_notice_info senderShortNumBytes="+ByteUtil.byteToLong(senderShortNumBytes));


        long senderShortNum = ByteUtil.byteToLong(senderShortNumBytes);
        long time = ByteUtil.byteToLong(time_arr);
        IncidentInfo incidentInfo = new IncidentInfo();//将incidentinfo充当noticeinfo
        incidentInfo.setUpdateTime(totalCount);
        incidentInfo.setDescription(senderShortNum+"");
        incidentInfo.setLatitude(id);//存储msg_id
        incidentInfo.setRemark(new String(remark_arr).trim());
        incidentInfo.setTimestamp(time);
        incidentInfo.setTitle(totalCount+" "+id);
        incidentInfo.setReportCount(4);
        incidentInfo.setNote(new String(packet).trim());//组名称
        incidentInfo.setDeleted(true);
        Bundle b = new Bundle();
        b.putSerializable("internalNotice", incidentInfo);
        b.putString("tag", "special_notice");
        b.putByteArray("confirmMessageId",messageIdBytes);
        try{
            NoticeHandler.pendingBundles.add(b);
            if (NoticeHandler.noticeRunning==false)
            {
                NoticeHandler noticeHandler = new NoticeHandler();
                b.putBoolean("is_sys_info",true);
                noticeHandler.processNotices();
            }
        }catch (Exception e){
        }
    }

    public void special_text_notice_send_res(int seq, int id, byte result,
                                             int size, byte[] extend) {
        if(Constants.isSiyataAlarm){
            return;
        }
        byte[] time_outs_arr = new byte[4];
        if(size >= 16) {
            System.arraycopy(extend, 12, time_outs_arr, 0, 4);
        }
        int time_outs = ByteUtil.bytesToInt(time_outs_arr,0);
        Logger.log("lujingang", "special_text_notice_send_res result="+(int)result+"flag="+ JniRequestSender.sharedText
                + "externSize="+size+"time="+time_outs);
        Message m = new Message();
        m.what = 2;
        Bundle b = new Bundle();
        b.putByte("result", result);
        b.putInt("time", time_outs);//超时时间
        b.putInt("seq", seq);
        b.putInt("id", id);
        m.setData(b);
        if(JniRequestSender.sharedText.equals("InternalNoticeActiviy")){
            Logger.log("lujingang", "special_text_notice_send_res result2="+(int)result+"flag="+JniRequestSender.sharedText);
            m.what = 5;
            if(InternalNoticeSendActivity.sendHandler != null) {
                InternalNoticeSendActivity.sendHandler.sendMessage(m);
            }
        }
    }

    public void stun_turn_addr_res(byte[] url, byte[] time_Out) {
        if(Constants.isSiyataAlarm){
            return;
        }
    }

}
