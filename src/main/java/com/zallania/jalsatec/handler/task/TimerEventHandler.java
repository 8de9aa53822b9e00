/*
 * Turns a timer event code into an action. Most cases check a static Handler owned by an activity,
 * service or sender, then post it an empty Message with a fixed what value. A few cases re-arm
 * their own code with TaskHandler.cancelTask and then startTask, which repeats a request on every
 * period until a stop condition holds. Codes with no case are treated as alert, tip or chat
 * message ids. BG_LOGIN_TIMER hands BackgroundLoginTask to LoginActivity.threadPool; that task
 * probes the server over HTTP on another thread, waits up to 30 seconds, sets
 * TaskHandler.backgroundLoginDelayTime and may re-arm itself.
 */
package com.zallania.jalsatec.handler.task;

import android.os.Message;

import api.HttpCallback;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.creategroup.SelectTipFilesActivity;
import com.zallania.jalsatec.activity.main.ChromeScanActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.main.SSOLoginActivity;
import com.zallania.jalsatec.activity.myaccount.ChangePwdActivity;
import com.zallania.jalsatec.activity.myaccount.EditAccountActivity;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.activity.MusterReportedPointDetailsActivity;
import com.zallania.jalsatec.service.AlertSoundPlayer;
import com.zallania.jalsatec.service.BgLocationNotificationService;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.jalsatec.utils.WakeLockUtil;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.NetworkAddressUtil;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.zxing.CaptureActivity;
import logging.DebugLog;
import logging.Logger;

public class TimerEventHandler {
    /**
     * When DelayedTimerTask calls this, it runs on the Timer thread, so UI work is posted to
     * Handlers rather than done here. Case order matters only for the fall-through from
     * CHAT_TIMER_1014 into STOP_ALERT_SOUND_TIMER1.
     */
    public void handleTimerEvent(int timerEvent) {
        switch (timerEvent) {
            // The empty cases here and below still need to be kept. Without them these codes would
            // reach the default branch, be removed from ChatActivity.idNameMap and be posted to
            // the chat screens as message ids.
            case TimerEventCodes.BACKGROUND_TIMER_1001:
                break;
            case TimerEventCodes.BG_LOGIN_TIMER:
                DebugLog.log("devlog", "BackGroundLoginThreadReq timeout BackGroundLoginDelateTime=" + TaskHandler.backgroundLoginDelayTime);
                // This runs on the thread pool because BackgroundLoginTask can sleep for up to 30
                // seconds, which would block the timer thread.
                LoginActivity.threadPool.execute(new BackgroundLoginTask());
                break;
            case TimerEventCodes.ACCOUNT_INFO_TIMER:
                Logger.log("devlog", "ACCOUNT_INFO_REQ timeout");
                // While online, this cancels and restarts its own code so that only one task is
                // pending, and the account request is resent every period. Once offline, no new
                // task is started, so the repetition stops.
                if (!Constants.isOffline) {
                    TaskHandler.cancelTask(TimerEventCodes.ACCOUNT_INFO_TIMER);
                    TaskHandler.startTask(TimerEventCodes.ACCOUNT_INFO_TIMER);
                    NoticeSender.requestAccountInfo();
                }
                break;
            case TimerEventCodes.ACCOUNT_UPDATE_TIMER:
                TaskHandler.cancelTask(TimerEventCodes.ACCOUNT_UPDATE_TIMER);
                // Both the edit-account and change-password screens get what=2, so either one or
                // both receive it, depending on which handlers are set.
                if (EditAccountActivity.messageHandler != null) {
                    EditAccountActivity.messageHandler.sendEmptyMessage(2);
                }
                if (ChangePwdActivity.handler != null) {
                    ChangePwdActivity.handler.sendEmptyMessage(2);
                }
                break;
            case TimerEventCodes.CHAT_TIMER_1006:
                if (ChatActivity.messageHandler != null) {
                    ChatActivity.messageHandler.sendEmptyMessage(19);
                }
                break;
            case TimerEventCodes.CHAT_TIMER_1007:
                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.sendEmptyMessage(11);
                }
                break;
            case TimerEventCodes.CIRCLE_EDIT_TIMER:
                if (CircleEditActivity.messageHandler != null) {
                    CircleEditActivity.messageHandler.sendEmptyMessage(11);
                }
                break;
            case TimerEventCodes.STOP_ALERT_SOUND_TIMER:
                if (MainActivity.mainHandler != null) {
                    DebugLog.log("devlog", "Timer STOP_PLAY_Alert_SOUND");
                    MainActivity.mainHandler.sendEmptyMessage(12);
                }
                break;
            case TimerEventCodes.MAIN_TIMER_1017:
                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.sendEmptyMessage(29);
                }
                break;
            case TimerEventCodes.TIMER_1021:
                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.sendEmptyMessage(41);
                }
                break;
            case TimerEventCodes.MAIN_TIMER_1030:
                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.sendEmptyMessage(67);
                }
                break;
            case TimerEventCodes.MY_SETTINGS_TIMER:
                // The settings screen is told only when it is the current context, but the main
                // screen gets what=51 in every case.
                if (Constants.mContext instanceof MySettingsActivity) {
                    if (MySettingsActivity.messageHandler != null) {
                        MySettingsActivity.messageHandler.sendEmptyMessage(5);
                    }
                }
                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.sendEmptyMessage(51);
                }
                break;
            case TimerEventCodes.CONNECT_TIMER:
                // This uses the same re-arm pattern as ACCOUNT_INFO_TIMER: each period resends
                // sendIdPairRequest(0L, 0L) while online.
                if (!Constants.isOffline) {
                    TaskHandler.cancelTask(TimerEventCodes.CONNECT_TIMER);
                    TaskHandler.startTask(TimerEventCodes.CONNECT_TIMER);
                    NoticeSender.sendIdPairRequest(0L, 0L);
                }
                break;
            case TimerEventCodes.NOTICE_GROUPS_TIMER:
                // While the device is still vibrating, the timer re-arms and posts what=13. Once
                // vibration has stopped it posts what=14 and does not re-arm, which ends the loop.
                if (VibrateManager.isVibrating) {
                    TaskHandler.cancelTask(TimerEventCodes.NOTICE_GROUPS_TIMER);
                    TaskHandler.startTask(TimerEventCodes.NOTICE_GROUPS_TIMER);
                    if (NoticeGroupsActivity.noticeHandler != null) {
                        NoticeGroupsActivity.noticeHandler.sendEmptyMessage(13);
                    }
                } else {
                    if (NoticeGroupsActivity.noticeHandler != null) {
                        NoticeGroupsActivity.noticeHandler.sendEmptyMessage(14);
                    }
                }
                break;
            case TimerEventCodes.LOGIN_TIMER:
                // The plain login screen takes precedence. The SSO screen is notified only when
                // there is no usable login handler or context, isSSOLogin is set, and the SSO
                // screen is current.
                if (LoginActivity.loginHandler != null && Constants.mContext instanceof LoginActivity) {
                    LoginActivity.loginHandler.sendEmptyMessage(13);
                } else if (Constants.isSSOLogin) {
                    if (Constants.mContext instanceof SSOLoginActivity) {
                        SSOLoginActivity.messageHandler.sendEmptyMessage(1);
                    }
                }
                break;
            case TimerEventCodes.TIMER_1027:
                break;
            case TimerEventCodes.TIMER_1028:
                break;
            case TimerEventCodes.TIMER_1029:
                break;
            case TimerEventCodes.TIMER_1020:
                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.sendEmptyMessage(40);
                }
                break;

            case TimerEventCodes.ENTRY_BADGE_TIMER:
                if (CaptureActivity.entryBadgeHandler != null) {
                    CaptureActivity.entryBadgeHandler.sendEmptyMessage(3);
                }
                break;
            case TimerEventCodes.PING_TIMER:
                DebugLog.log("devlog", "MsgProcessor PING_MSG_TIMER LATEST_PING_TIME=" + MyApplication.lastSavedTime + " sys=" + System.currentTimeMillis());
                // Worked example: if lastSavedTime is 1000 ms old, 1000 is not greater than 3000,
                // so the timer is only restarted. If it is 5000 ms old, the time is recorded,
                // on_alarm_timer is called and schedulePing runs. This limits alarms from this
                // path to at most one every 3 seconds. When offline, neither branch re-arms, so
                // the ping chain stops.
                if (!Constants.isOffline && System.currentTimeMillis() - MyApplication.lastSavedTime > 3000L) {
                    MyApplication.lastSavedTime = System.currentTimeMillis();
                    JniRequestSender.msgProxy.on_alarm_timer();
                    MyApplication.getInstance().schedulePing();
                } else {
                    if (!Constants.isOffline) {
                        TaskHandler.startTask(TimerEventCodes.PING_TIMER);
                    }
                }
                break;
            case TimerEventCodes.MUSTER_POINT_TIMER:
                if (ChromeScanActivity.updateHandler != null) {
                    ChromeScanActivity.updateHandler.sendEmptyMessage(7);
                }
                if (MusterReportedPointDetailsActivity.uiHandler != null) {
                    MusterReportedPointDetailsActivity.uiHandler.sendEmptyMessage(3);
                }
                break;
            case TimerEventCodes.APP_TIMER:
                if (MyApplication.messageHandler != null) {
                    MyApplication.messageHandler.sendEmptyMessage(2);
                }
                break;
            case TimerEventCodes.BG_LOCATION_TIMER:
            case TimerEventCodes.BG_LOCATION_TIMER_1048:
                if (BgLocationNotificationService.handler != null) {
                    BgLocationNotificationService.handler.sendEmptyMessage(1);
                }
                break;
            case TimerEventCodes.GEOFENCING_TIMER:
                DebugLog.log("TAG", "GEOFENCING_LOCATION_TIMER stop");
                // The running flag is cleared before the main screen is told with what=10, so the
                // main screen sees geofencing as stopped when it handles the message.
                Constants.isGeoFencingLocationRunning = false;
                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.sendEmptyMessage(10);
                }
                break;
            case TimerEventCodes.GEOFENCING_STOP_TIMER:
                // This requests the geofencing configuration again, passing false.
                NoticeSender.requestGeoFencingConfig(false);
                break;
            case TimerEventCodes.WAKE_LOCK_TIMER:
                try {
                    WakeLockUtil.releaseWakeLock();
                } catch (Exception e) {
                    // releasing an unheld wake lock is ignored
                }
                break;
            case TimerEventCodes.BUSINESS_MAIN_TIMER_1040:
                if (BusinessMainActivity.mainHandler != null) {
                    BusinessMainActivity.mainHandler.sendEmptyMessage(37);
                }
                break;
            case TimerEventCodes.BUSINESS_MAIN_TIMER_1041:
                if (BusinessMainActivity.mainHandler != null) {
                    BusinessMainActivity.mainHandler.sendEmptyMessage(37);
                }
                break;
            case TimerEventCodes.SUBSCRIBE_TIMER:
                if (SubscribeActivity.sHandler != null) {
                    SubscribeActivity.sHandler.sendEmptyMessage(4);
                }
                break;
            case TimerEventCodes.CHAT_TIMER_1011:
                if (ChatActivity.messageHandler != null) {
                    ChatActivity.messageHandler.sendEmptyMessage(26);
                }
                break;
            // Any statement added between this case and the next would also run for
            // CHAT_TIMER_1014.
            case TimerEventCodes.CHAT_TIMER_1014:
                if (ChatActivity.messageHandler != null) {
                    ChatActivity.messageHandler.sendEmptyMessage(30);
                }
                // falls through to stop the alert sound as well
            case TimerEventCodes.STOP_ALERT_SOUND_TIMER1:
                // This path is reached both on its own and after the chat message above. Each
                // time, it logs, stops vibration and stops the alert sound.
                Logger.log("devlog", "START_GCM_SOUND timeout");
                VibrateManager.stop();
                AlertSoundPlayer.stopAlertSound();
                break;
            case TimerEventCodes.CREATE_GROUP_TIMER:
                if (CreateGroupMainActivity.uiHandler != null) {
                    CreateGroupMainActivity.uiHandler.sendEmptyMessage(9);
                }
                break;
            case TimerEventCodes.TIP_TYPE_TIMER:
                if (TipTypeActivity.uiHandler != null) {
                    TipTypeActivity.uiHandler.sendEmptyMessage(14);
                }
                break;
            case TimerEventCodes.TIMER_1033:
                break;
            case TimerEventCodes.NOTICE_SENDER_TIMER:
                if (NoticeSender.statusHandler != null) {
                    NoticeSender.statusHandler.sendEmptyMessage(13);
                }
                break;
            case TimerEventCodes.SELECT_TIP_FILES_TIMER:
                if (SelectTipFilesActivity.uiHandler != null) {
                    // The tip files screen is notified only while it is the current context, even
                    // when its handler is set.
                    if (Constants.mContext != null && Constants.mContext instanceof SelectTipFilesActivity) {
                        SelectTipFilesActivity.uiHandler.sendEmptyMessage(2);
                    }
                }
                break;
            case TimerEventCodes.DETAILS_TIMER:
                if (DetailsActivity.messageHandler != null) {
                    DetailsActivity.messageHandler.sendEmptyMessage(12);
                }
                break;
            case TimerEventCodes.CHAT_GROUP_TIMER:
                // The chat screen gets what=119 only while Constants.isInGroup is true. The notice
                // send screen gets what=28 whenever its handler exists.
                if (ChatActivity.messageHandler != null && Constants.isInGroup) {
                    ChatActivity.messageHandler.sendEmptyMessage(119);
                }
                if (InternalNoticeSendActivity.atHintHandler != null) {
                    InternalNoticeSendActivity.atHintHandler.sendEmptyMessage(28);
                }
                break;
            case TimerEventCodes.TIMER_1046:
                break;

            case TimerEventCodes.SUBTASK_DETAILS_TIMER:
                if (SubTaskDetailsActivity.handler != null){
                    SubTaskDetailsActivity.handler.sendEmptyMessage(5);
                }
                break;

            // Codes with no case above are treated as ids, checked in this order. A match on the
            // pending alert sequence returns at once. A match on the tip request id breaks. Only
            // other values go on to the chat handling below.
            default:
                // All three conditions must hold: the sequence matches, the handler exists, and
                // the confirm screen is current. Otherwise the code falls through to the checks
                // below.
                if (ConfirmSendAlertActivity.alertMsgSeq == timerEvent && ConfirmSendAlertActivity.uiHandler != null
                        && Constants.mContext instanceof ConfirmSendAlertActivity) {
                    ConfirmSendAlertActivity.uiHandler.sendEmptyMessage(2);
                    return;
                }
                if (TipTypeActivity.tipRequestId == timerEvent) {
                    if (TipTypeActivity.uiHandler != null) {
                        TipTypeActivity.uiHandler.sendEmptyMessage(21);
                    }
                    break;
                }
                // idNameMap is keyed by the decimal string of the id, so an event of 42 removes
                // the key "42".
                ChatActivity.idNameMap.remove(timerEvent+"");
                if (Constants.mContext != null) {
                    if (Constants.mContext instanceof ReportChatActivity){
                        if (ReportChatActivity.uiHandler != null){
                            // arg1 carries the id, so the report chat screen knows which message
                            // the timeout is for. It is told only while it is the current context.
                            Message changeServiceStatus = Message.obtain();
                            changeServiceStatus.what = 2;
                            changeServiceStatus.arg1 = timerEvent;
                            ReportChatActivity.uiHandler.sendMessage(changeServiceStatus);
                        }
                    }
                }
                // Unlike the report chat screen, the chat screen is messaged whenever its handler
                // exists, whatever the current context is.
                if (ChatActivity.messageHandler != null) {
                    Message fileUpload = Message.obtain();
                    fileUpload.what = 25;
                    fileUpload.arg1  = timerEvent;
                    ChatActivity.messageHandler.sendMessage(fileUpload);
                }
                break;
        }
    }

    /**
     * A background reconnect probe. With a network available, it starts OmasInfoThread and polls
     * once per second for that thread's result. On success it records the connection, sets a
     * 3-minute delay and posts what=1 to NoticeSender. On failure or timeout it counts the
     * attempt, picks a retry delay and re-arms BG_LOGIN_TIMER. With no network, this method
     * re-arms nothing.
     */
    class BackgroundLoginTask implements Runnable {
        /**
         * Both flags are volatile because the HTTP callback thread writes them while the polling
         * loop below reads them.
         */
        volatile boolean isConnectInternet = false;   //是否连接internet
        volatile boolean checkInternetRes = false;    //是否获取网络结果

        @Override
        public void run() {
            DebugLog.log("devlog", "BackGroundLoginThreadReq timeout 1");

            boolean isConnectedNetwork = NetworkAddressUtil.getInstance().isNetworkAvailable();  //是否已连接网络

            DebugLog.log("devlog", "BackGroundLoginThreadReq timeout 2  isConnectedNetwork=" + isConnectedNetwork);
            isConnectInternet = false; //默认
            if (isConnectedNetwork) {
                checkInternetRes = false;  //默认
                OmasInfoThread omasInfoThread = new OmasInfoThread();   //访问OMAS
                omasInfoThread.start();

                // The worst-case wait is 30 × 1000 ms = 30 s. A result that arrives later still
                // sets the flags, but nothing here reads them again. An interrupt is printed and
                // the loop keeps going.
                for (int i = 0; i < 30; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (checkInternetRes) { //最多等待30秒
                        break;
                    }
                }

                // The result is published even when it is false, so a timed-out probe overwrites
                // an earlier true value.
                Constants.isConnetInternet = isConnectInternet;
                if (isConnectInternet) {
                    // 3*60*1000 = 180000 ms.
                    TaskHandler.backgroundLoginDelayTime = 3*60*1000; //设置轮询连接服务器时间

                    if (NoticeSender.statusHandler != null) {
                        NoticeSender.statusHandler.sendEmptyMessage(1);
                    }
                }

            }

            DebugLog.log("devlog", "BackGroundLoginThreadReq timeout 3  isConnectInternet=" + isConnectInternet + "checkInternetRes=" + checkInternetRes);
            // Retry schedule: counts 1 to 9 give 60000 ms and counts 10 to 12 give 120000 ms. From
            // 13 on, no branch matches, so the delay keeps its last value, which is 120000 if
            // nothing else changed it. Nothing in this method resets the counter after a success.
            if (isConnectedNetwork && !isConnectInternet) {
                JNIMsgProxy.autherInCount++;   //访问OMAS后没有获取到服务器IP
                if (JNIMsgProxy.autherInCount==1||JNIMsgProxy.autherInCount==2||JNIMsgProxy.autherInCount==3){
                    TaskHandler.backgroundLoginDelayTime = 60000;
                } else if (JNIMsgProxy.autherInCount==4||JNIMsgProxy.autherInCount==5||JNIMsgProxy.autherInCount==6){
                    TaskHandler.backgroundLoginDelayTime = 60000;
                } else if (JNIMsgProxy.autherInCount==7||JNIMsgProxy.autherInCount==8||JNIMsgProxy.autherInCount==9){
                    TaskHandler.backgroundLoginDelayTime = 60000;
                } else if (JNIMsgProxy.autherInCount==10||JNIMsgProxy.autherInCount==11||JNIMsgProxy.autherInCount==12){
                    TaskHandler.backgroundLoginDelayTime = 120000;
                }
                // Cancel and then start re-arm BG_LOGIN_TIMER as a single pending task, so the
                // probe runs again later.
                TaskHandler.cancelTask(TimerEventCodes.BG_LOGIN_TIMER);
                TaskHandler.startTask(TimerEventCodes.BG_LOGIN_TIMER);
                DebugLog.log("devlog", "START_ALERT_SOUND_TIME_TASK timeout1 BackGroundLoginDelateTime=" + TaskHandler.backgroundLoginDelayTime + "isConnectInternet=" + isConnectInternet + "isConnectedNetwork=" + isConnectedNetwork);
            }
        }

        /**
         * This makes the getOMASInfo HTTP request with the device UUID, the login type, the SSO
         * flag as 0 or 1, and device and network details. The outcome is reported only through
         * OmasHttpCallbacks.
         */
        class OmasInfoThread extends Thread {
            @Override
            public void run() {

                HttpAPIUtils mHttpAPIUtils = new HttpAPIUtils(new OmasHttpCallbacks());
                String deviceUUID = UUIDUtils.getDeviceUUID(Constants.mContext);
                int isSSO = 0;
                if (Constants.isSSOLogin){   //是否是SSO登录
                    isSSO = 1;
                }

                mHttpAPIUtils.getOMASInfo(deviceUUID,Constants.loginType,isSSO,Constants.devModel, Constants.opSysVer, Constants.versionCode,Constants.clientType,Constants.netType);
                super.run();
            }

            /**
             * Each callback sets isConnectInternet before checkInternetRes. Because both are
             * volatile, once the polling loop sees checkInternetRes as true, it also sees the
             * matching connection result.
             */
            class OmasHttpCallbacks extends HttpCallback {

                @Override
                public void getOMASInfo_res(String response) {
                    // The response body is not inspected here; any successful reply counts as
                    // connected and is then passed on to HttpCallback.
                    isConnectInternet = true;  //是否连接成功
                    checkInternetRes = true; //是否获得网络结果
                    super.getOMASInfo_res(response);
                }

                @Override
                public void requestFailed(long requestCode) {
                    // A failure ends the wait right away instead of letting the loop run its full
                    // 30 seconds.
                    isConnectInternet = false; //是否连接成功
                    checkInternetRes = true; //是否获得网络结果
                    super.requestFailed(requestCode);
                }
            }
        }
    }
}
