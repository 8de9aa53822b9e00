package com.zallania.support;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.db.JalsaTecMsgDao;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.viewmodel.PlaySoundViewModel;
import com.jalsatec.oleddisplay.RotaryKnobEventReceiver;
import com.zallania.android.mobile_emergency.app.utils.ProtocolCodes;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.checkin.activity.CheckInReportedMembersActivity;
import com.zallania.jalsatec.checkin.activity.ManagerCheckInActivity;
import com.zallania.jalsatec.checkin.activity.MemberCheckInActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import java.util.Vector;

import logging.DebugLog;
import model.AlertMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every callback returns at once when Constants.isSiyataAlarm is set, except check_in_info, which
 * has its own handling for that mode. Screens are reached only through static handlers, each
 * guarded by the current Constants.mContext.
 */
public class JNIMsgProxy {

    /**
     * Shared call and broadcast state read by call_in_req to decide whether to answer busy.
     */
    public static boolean isCallBusy = false;
    public static boolean isBroadcastSendBusy = false;
    public static boolean isBroadcastRecvBusy = false;

    /*********************广播发起端回调begin**************************/
    public void broadcast_alert_group_list_res(int errCode,int jsonLen,byte[] json){

        if(Constants.isSiyataAlarm){

            return;
        }

        DebugLog.d("lujingang","broadcast_alert_group_list_res len=" + jsonLen + "data="+new String(json));
        String jsonData = new String(json);
        if (Constants.mContext != null) {
            // The confirm-send screen takes precedence. The chat handler gets the list only when
            // that screen is not current and the user is in a group.
            if((Constants.mContext instanceof ConfirmSendAlertActivity) && ConfirmSendAlertActivity.uiHandler!=null) {
                Message message =new Message();
                message.what=6;
                message.getData().putString("json", jsonData);
                ConfirmSendAlertActivity.uiHandler.sendMessage(message);
            }else{
                if(Constants.isInGroup && ChatActivity.chatHandler!=null){
                    Message message =new Message();
                    message.what=114;
                    message.getData().putString("json", jsonData);
                    ChatActivity.chatHandler.sendMessage(message);
                }
            }
        }
    }

    public void bst_send_start_res(int prot_ver,byte res,String ip_port){
        DebugLog.d("lujingang","bst_send_start_res msgSeq="+prot_ver+"ipAndPort="+ip_port+"isBroadcastSendBusy="+isBroadcastSendBusy);
        if(Constants.isSiyataAlarm){

            return;
        }
    }


    public void bst_send_stop_res(int prot_ver,byte res){
        if(Constants.isSiyataAlarm){

            return;
        }

    }
    /*********************广播发起端回调end**************************/
    /*********************广播接收端回调begin**************************/
    public void bst_recv_start_res(int prot_ver,byte res, String ip_port, int alertid){
        if(Constants.isSiyataAlarm){

            return;
        }
    }

    public void bst_recv_stop_res(int prot_ver,byte res){
        if(Constants.isSiyataAlarm){

            return;
        }
    }
    /*********************广播接收端回调end**************************/

    /*********************基站广播端回调接口begin**************************/

    public void bst_epg_get_res(int prot_ver,int jsonLength,byte[] json){
        if(Constants.isSiyataAlarm){

            return;
        }
    }

    /*********************基站广播端回调接口end**************************/
    public void check_in_info(int msgSeq,int len,byte[] data) {
        DebugLog.d("lujingang","check_in_info msgSeq="+msgSeq + "data="+new String(data));
        if(Constants.isSiyataAlarm){
            try {
                JSONObject jsonObject = new JSONObject(new String(data));
                long groupId = jsonObject.getLong("group_id");
                long noticeMsgId = jsonObject.getLong("notice_msg_id");

                JSONObject checkInJsonObject = jsonObject.getJSONObject("check_in");
                String checkInSubject = checkInJsonObject.getString("check_in_subject");
                long sendTime = checkInJsonObject.getLong("send_time");
                String senderAlias = checkInJsonObject.getString("sender_alias");
                String senderName = checkInJsonObject.getString("sender_name");
                long senderUserId = checkInJsonObject.getLong("sender_user_id");
                long checkInId = checkInJsonObject.getLong("check_in_id");
                int sound = checkInJsonObject.getInt("sound");
                int is_restart_check_in = 0;
                if (checkInJsonObject.has("is_restart_check_in")) {
                    is_restart_check_in = checkInJsonObject.getInt("is_restart_check_in");
                }
                String device_uuid = "";
                // device_uuid is optional. A missing value leaves the empty string in place.
                try {
                    device_uuid = checkInJsonObject.getString("device_uuid");
                }catch (Exception e){

                }
                // A check-in whose sender_user_id equals DeviceInfo.lastSyncTime is dropped before
                // anything is stored or played.
                if(senderUserId == DeviceInfo.lastSyncTime){
                    //不提醒自己

                    return;
                }
                AlertMessage alertMessage = new AlertMessage();
                alertMessage.setSenderName(senderName);
                alertMessage.setNoticeMsgId(noticeMsgId);
                alertMessage.setSenderUserId(senderUserId);
                alertMessage.setSendTime(sendTime);
                alertMessage.setSubject(checkInSubject);
                String checkIn = checkInJsonObject.toString();
                alertMessage.setCheckInJson(checkIn);
                // Restarted check-ins (is_restart_check_in non-zero) return here, so they are
                // neither stored nor played. The field defaults to 0 when absent.
                if (is_restart_check_in != 0) {
                    return;
                }
                alertMessage.setMsgType(100);
                alertMessage.setGroupId(groupId);
                alertMessage.setDeviceUuid(device_uuid);

                //存表

                JSONObject obj = new JSONObject();

                // The stored play info carries the configured sound list and a display title built
                // from the subject. This JSON is read back below to queue the sounds.
                JSONArray array = new JSONArray(DeviceInfo.CHECKIN_SOUND_JSON);
                obj.put("sound", array);

                String display = DeviceInfo.CHECKIN_TITLE_TEMPLATE
                        .replace("{check_in_subject}", checkInSubject);
                obj.put("display", display);
                obj.put("checkIn", checkInJsonObject);
                obj.put("revLocalTime", System.currentTimeMillis());
                alertMessage.setPlayInfo(obj.toString());

                JalsaTecMsgDao tool = new JalsaTecMsgDao(MyApplication.getInstance());
                boolean result = tool.insertMessage(alertMessage);

                //已经存在不给播放
                if(!result){
                    return;
                }
                try {
                    // A non-zero retryCount bypasses the sound queue. Only the value 1 plays the
                    // default sound; any other non-zero value plays nothing here.
                    if(DeviceInfo.retryCount != 0){
                        //直接尝试播放
                        if(DeviceInfo.retryCount == 1){
                            AppBootstrap.getInstance().deviceViewModel.playDefaultSound(DeviceInfo.MAX_ATTEMPTS);
                        }
                    } else {
                        JSONObject jsonOb = new JSONObject(alertMessage.getPlayInfo());
                        JSONArray jsonArray = jsonOb.getJSONArray("sound");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject soundObj = jsonArray.getJSONObject(i);


                            int priority =1;
                            if(soundObj.has("priority")) {
                                priority = soundObj.getInt("priority");
                            }
                            boolean playStatus = true;
                            try {
                                // Only priority-0 sounds yield to an alert that is already
                                // playing. Sounds without a priority field count as 1 and are
                                // always queued.
                                if( priority==0 && AppBootstrap.getInstance().deviceViewModel.alertPlayer != null && AppBootstrap.getInstance().deviceViewModel.alertPlayer.isPlaying() )
                                    playStatus = false;
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            try {
                                long now = System.currentTimeMillis();
                                // A priority-0 sound is also suppressed while DeviceInfo.isRunning
                                // is set, sentAlerts is non-empty and at most 20000 ms (20 s) have
                                // passed since DeviceInfo.startTime.
                                if (playStatus == true && priority==0 && DeviceInfo.isRunning && DeviceInfo.sentAlerts.size() > 0 && (now - DeviceInfo.startTime) <= 20000)
                                {
                                    playStatus = false;
                                }
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            if(playStatus)
                            {
                                //任务入列
                                PlaySoundViewModel.pendingSounds.add(jsonArray.getJSONObject(i));
                            }
                        }

                        // If every sound was suppressed, or the array was empty, the default sound
                        // still plays, so a new check-in never passes silently.
                        if(PlaySoundViewModel.pendingSounds.size() == 0){
                            AppBootstrap.getInstance().deviceViewModel.playDefaultSound(DeviceInfo.MAX_ATTEMPTS);
                        }
                        else {
                            AppBootstrap.getInstance().deviceViewModel.playPendingSounds();
                        }
                    }

                    // DeviceInfo.maxRepeats selects the volume mode. 1 raises the music stream to
                    // its maximum, 2 only logs the level, and 3 sets a fraction of the maximum.
                    // Any other value leaves the volume alone.
                    int volumeSetting = DeviceInfo.maxRepeats;
                    switch (volumeSetting) {
                        case 1://max强制最大音量
                            AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                            int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            if(currVolume < maxVolume){
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }
                            break;

                        case 2:
                            AudioManager audioManager1 = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                            int sysVolume = audioManager1.getStreamVolume(AudioManager.STREAM_MUSIC);
                            DebugLog.d("JNIMsgProxy", "sysVolume="+sysVolume);
                            break;

                        case 3:
                            AudioManager audioManager2 = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                            int maxVolume1 = audioManager2.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            // For example, a maximum of 15 and a threshold of 0.5 give 7.5, which
                            // rounds half up to 8.
                            double volume = Math.round(maxVolume1 * DeviceInfo.threshold);
                            DebugLog.d("JNIMsgProxy", "maxVolume=" + maxVolume1 + " volume="+volume);
                            audioManager2.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RotaryKnobEventReceiver.showUnReadPages(alertMessage);

                // The pending unread check is cancelled before a new one is scheduled, so each new
                // check-in restarts the delay.
                AppBootstrap.getInstance().cancelUnreadCheck();
                AppBootstrap.getInstance().scheduleUnreadCheck(300L);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // Outside Siyata mode the raw JSON is handed on unparsed, as what=23, together with
        // msgSeq.
        if(NoticeSender.kickOffHandler!=null) {
            Message message = new Message();
            message.what = 23;
            message.getData().putString("jsonData", new String(data));
            message.getData().putInt("msgSeq", msgSeq);
            NoticeSender.kickOffHandler.sendMessage(message);
        }
    }


    public void check_in_closed_info(int msgSeq,int len,byte[] data){

        if(Constants.isSiyataAlarm){

            return;
        }

        DebugLog.d("lujingang","check_in_closed_info"+new String(data));
        try {
            JSONObject jsonObject = new JSONObject(new String(data));
            long groupId = jsonObject.getLong("group_id");
            // Listeners are notified and the group detail is re-requested before any screen is
            // routed. A parse failure skips both steps but not the routing.
            for(int i =0;i<MainActivity.checkInListeners.size();i++){
                MainActivity.checkInListeners.get(i).onCheckInClosed(groupId);
            }
            NoticeSender.requestGroupDetail(groupId);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Routing precedence is manager screen (what=4), then member screen (what=2), then the
        // background handler (what=25).
        if(Constants.mContext != null  && Constants.mContext instanceof ManagerCheckInActivity && ManagerCheckInActivity.checkInHandler!=null)
        {
            Message message =new Message();
            message.what=4;
            message.getData().putString("jsonData",new String(data));
            message.getData().putInt("msgSeq", msgSeq);
            ManagerCheckInActivity.checkInHandler.sendMessage(message);
        }else{
            if(Constants.mContext != null  && Constants.mContext instanceof MemberCheckInActivity && MemberCheckInActivity.messageHandler!=null) {
                Message message =new Message();
                message.what=2;
                message.getData().putString("jsonData",new String(data));
                message.getData().putInt("msgSeq", msgSeq);
                MemberCheckInActivity.messageHandler.sendMessage(message);
            }else{

                Message message =new Message();
                message.what=25;
                message.getData().putString("jsonData",new String(data));
                message.getData().putInt("msgSeq", msgSeq);
                NoticeSender.kickOffHandler.sendMessage(message);
            }
        }
    }

    public void check_in_closed_res(int msgSeq,int len,byte[] data){
        DebugLog.d("lujingang","check_in_closed_res"+new String(data));
       
        if(Constants.isSiyataAlarm){

            return;
        }

        if(Constants.mContext != null  && Constants.mContext instanceof ManagerCheckInActivity && ManagerCheckInActivity.checkInHandler!=null)
        {
            Message message =new Message();
            message.what=2;
            message.getData().putString("jsonData",new String(data));
            message.getData().putInt("msgSeq", msgSeq);
            ManagerCheckInActivity.checkInHandler.sendMessage(message);
        }else{
                Message message =new Message();
                message.what=24;
                message.getData().putString("jsonData",new String(data));
                message.getData().putInt("msgSeq", msgSeq);
                NoticeSender.kickOffHandler.sendMessage(message);
        }
        //关闭成功后手动请求新的群组详情
        try {
            JSONObject jsonObject = new JSONObject(new String(data));
            int result = jsonObject.getInt("result");
            if(result == 1){
                long groupId = jsonObject.getLong("group_id");
                NoticeSender.requestGroupDetail(groupId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void check_in_detail_res(int msgSeq,int len,byte[] data){
        DebugLog.d("lujingang","check_in_detail_res="+new String(data));
       
        if(Constants.isSiyataAlarm){

            return;
        }

        if(Constants.mContext != null  && Constants.isInGroup){
            if(ManagerCheckInActivity.checkInHandler!=null ) {
                Message message = new Message();
                message.what = 1;
                message.getData().putString("jsonData", new String(data));
                message.getData().putInt("msgSeq", msgSeq);
                ManagerCheckInActivity.checkInHandler.sendMessage(message);
            }
        }

    }

    public void check_in_option_seleced_member_list_res(int msgSeq,int len,byte[] data){
        if(Constants.isSiyataAlarm){

            return;
        }
        DebugLog.d("lujingang","check_in_option_seleced_member_list_res"+new String(data)+" len="+len);
        // The manager screen and the reported-members screen can both receive the same list.
        if((Constants.mContext != null  && Constants.isInGroup)){
            if(ManagerCheckInActivity.checkInHandler!=null ) {
                Message message = new Message();
                message.what = 6;
                message.getData().putString("jsonData", new String(data));
                message.getData().putInt("msgSeq", msgSeq);
                ManagerCheckInActivity.checkInHandler.sendMessage(message);
            }
        }

        if((Constants.mContext != null  && Constants.isInGroup)) {
            // A missing report handler ends the method. The reported-members handler is used only
            // while that activity is the current context.
            if( CheckInReportedMembersActivity.reportHandler==null){
                return;
            }

            if(Constants.mContext instanceof CheckInReportedMembersActivity) {
                Message message =new Message();
                message.what=1;
                message.getData().putString("jsonData",new String(data));
                message.getData().putInt("msgSeq", msgSeq);
                CheckInReportedMembersActivity.reportHandler.sendMessage(message);
            }
        }
    }

    public void call_verify_res(int prot_ver,long bizmen_id,long bizmen_type){
        if(Constants.isSiyataAlarm){

            return;
        }

    }

    public void business_account_verify_res(int prot_ver,int msgSeq,byte[] data){

        if(Constants.isSiyataAlarm){

            return;
        }

    }

    public void business_offline_info(int msgSeq,int len,byte[] data){

        if(Constants.isSiyataAlarm){

            return;
        }

    }

    /**
     * 来电请求：空闲时交给idleHandler弹出来电界面，忙时回复忙
     */
    public void call_in_req(long biz_caller,byte calltype,long short_number){
        if(Constants.isSiyataAlarm){

            return;
        }else{
            DebugLog.d("lujingang","call_in_req shortNum=" + short_number + "calltype="+calltype+ "biz_caller="+biz_caller +"Constants.phoneState="+Constants.phoneState);
            // A call is answered busy (what=11 carrying the caller id) while another call or any
            // broadcast, sent or received, is active.
            if(!isCallBusy)
            {
                if(isBroadcastRecvBusy || isBroadcastSendBusy){

                    //发送BusyMsg
                    if(BackgroundViewModel.dialogHandler!=null) {
                        Message message = new Message();
                        message.what = 11;
                        message.getData().putLong("revId", biz_caller);
                        BackgroundViewModel.dialogHandler.sendMessage(message);
                    }
                }else{
                    // Call state is set before the message is posted, so the incoming-call screen
                    // sees callState=1 and a reset dial page.
                    ProtocolCodes.callState=1;
                    ProtocolCodes.dialPageState=0;
                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putString("shortNO",short_number+"");
                    b.putInt("callType",(int)calltype);
                    b.putLong("biz_caller",biz_caller);
                    m.setData(b);
                    try {
                        // The message keeps the default what of 0. A failure to post is only
                        // logged, and callState remains 1.
                        BackgroundViewModel.idleHandler.sendMessage(m);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
            else
            {
                //发送BusyMsg
                if(BackgroundViewModel.dialogHandler!=null) {
                    Message message = new Message();
                    message.what = 11;
                    message.getData().putLong("revId", biz_caller);
                    BackgroundViewModel.dialogHandler.sendMessage(message);
                }
            }
        }
    }

    public void call_stop_in(long short_number){
        if(Constants.isSiyataAlarm){
            return;
        }

    }

    public void call_in_cancel(long short_number){
        if(Constants.isSiyataAlarm){

            return;
        }
    }

    public void call_out_res(byte state){
       
        if(Constants.isSiyataAlarm){

            return;
        }
    }

    public void call_switch_to_audio_in(){
        if(Constants.isSiyataAlarm){

            return;
        }
    }

    public void badge_count_update_info(int msgSeq,int len,byte[] data){
        if(Constants.isSiyataAlarm){

            return;
        }
        DebugLog.d("JNIMsgProxy","badge_count_update_info jsonData="+new String(data));

        if(MyApplication.messageHandler!=null) {
            Message message =new Message();
            message.what=7;
            message.getData().putString("data",new String(data));
            MyApplication.messageHandler.sendMessage(message);
        }

    }

    public void biz_alert_list_info(int alertCount, int jsonLen, byte[] json, int urlLen, byte[] url)
    {
       DebugLog.d("lujingang","v5_0_biz_alert_list_res json="+"jsonLen="+jsonLen +"urlLen="+urlLen+"alertCount="+alertCount);
        if(Constants.isSiyataAlarm){

            return;
        }

        // Alert lists are processed only for soft client type 1.
        if(Constants.softClientType != 1 ){
            return;
        }

        Bundle bundle = new Bundle();
        // JSON is attached only when present and jsonLen > 0. The URL is attached whenever it is
        // non-null, even if empty.
        if(json!= null && jsonLen  > 0){
            DebugLog.d("lujingang","v5_0_biz_alert_list_res json="+new String(json)+"alertCount="+alertCount +"urlLen="+urlLen);
            bundle.putString("alertJson",new String(json));
        }
        if(url!=null){
            DebugLog.d("lujingang","v5_0_biz_alert_list_res url="+new String(url)+"alertCount="+alertCount +"urlLen="+urlLen);
            bundle.putString("url",new String(url));
        }
        // isAlertInfo=false marks this bundle as an alert list rather than a single alert.
        bundle.putBoolean("isAlertInfo", false);
        bundle.putInt("jsonLen",jsonLen);
        AlertQueueWorker alertQueueWorker = new AlertQueueWorker();

        ((Vector) AlertQueueWorker.pendingAlerts).add(bundle);
        // Start processing if not already running
        if (!AlertQueueWorker.running) {
            alertQueueWorker.startProcessing();
        }
    }
}
