/*
 * Registers the device's push token with the server for offline messages, and re-sends that
 * registration on a retry timer. initOfflineMsg reads the per-account receive flag, stamps
 * MainActivity.sc, restarts task -1024 and sends a mute request that carries the token.
 * startTimerRegisterOfflineMsg picks a delay from the time elapsed since that stamp and sends the
 * same request again. Both methods store the returned sequence in
 * MySettingsActivity.pendingMsgSeq, and both return at once when Constants.isOffline is set.
 */
package com.zallania.jalsatec.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import com.zallania.jalsatec.fcm.FcmPush;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.BusinessConfig;

import logging.DebugLog;
import logging.Logger;

/**
 * @Title: OfflineMsgUtils
 * @Package com.zallania.jalsatec.utils
 */
public class OfflineMsgUtils {

    //初始化离线消息注册接口
    public static void initOfflineMsg() {
        if (Constants.isOffline)
            return;
        // The flag is stored per account under "isRevOfflineMsg_" plus the account name and
        // defaults to true, so an account with no saved choice asks to receive offline messages.
        SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        final boolean isRevOfflineMsg = sharedPreferences.getBoolean("isRevOfflineMsg_" + Constants.account, true);

        String regId = FcmPush.getToken();
        // The token's bytes go into a fixed 256-byte buffer whose unused tail stays zero; without
        // a token the buffer stays all zero and no request is sent below.
        byte[] RegId = new byte[256];
        if (regId != null && !regId.equals("")) {
            System.arraycopy(regId.getBytes(), 0, RegId, 0, regId.getBytes().length);
        }
        Logger.log("xiaoming", "OFFLINE_MSG_MUTE_REQ regId=" + regId + "isreceiver=" + isRevOfflineMsg);
        if (isRevOfflineMsg) {
            DebugLog.log("LoginActivity  离线注册", "isRevOfflineMsg1=" + isRevOfflineMsg);
            // This timestamp is the base from which startTimerRegisterOfflineMsg measures elapsed
            // time; both branches set it.
            MainActivity.sc = System.currentTimeMillis();
            TaskHandler.cancelTask(-1024);
            TaskHandler.startTask(-1024);
            if (regId != null && !regId.equals("")) {
                // The first argument is 1 when offline messages are wanted and 0 otherwise, which
                // is the only difference between the two branches.
                MySettingsActivity.pendingMsgSeq = NoticeSender.sendOfflineMuteRequest((byte) 1, RegId, ByteUtil.int2byte(Constants.softVer), 0);
            }
        } else {
            DebugLog.log("Mainactivity  offline register", "isRevOfflineMsg2=" + isRevOfflineMsg);
            MainActivity.sc = System.currentTimeMillis();
            TaskHandler.cancelTask(-1024);
            TaskHandler.startTask(-1024);

            if (regId != null && !regId.equals("")) {
                MySettingsActivity.pendingMsgSeq = NoticeSender.sendOfflineMuteRequest((byte) 0, RegId, ByteUtil.int2byte(Constants.softVer), 0);
            }
        }

        // The notice group-list requests go out whether or not a token was present, with the
        // internal list requested before the special one.
        if (BusinessConfig.isSupportNotice) {
            JniRequestSender.msgProxy.internal_notice_group_list_req();
            Logger.log("xiaoming", "special_notice_group_list_req");
            JniRequestSender.msgProxy.special_notice_group_list_req();
        }
    }

    //离线消息注册接口超时重试
    public static void startTimerRegisterOfflineMsg() {
        if (Constants.isOffline)
            return;
        TaskHandler.offlineRegisterDelay = 60 * 1000;
        // Delay tiers by time since MainActivity.sc: up to 5 minutes gives 60 s, up to 30 minutes
        // gives 5 minutes, and anything longer gives 10 minutes. For example, 12 minutes elapsed
        // gives 300000 ms. sc is not updated here, so later retries move to the longer tiers.
        if (System.currentTimeMillis() - MainActivity.sc <= 5 * 60 * 1000) {
            TaskHandler.offlineRegisterDelay = 60 * 1000;
        } else if (System.currentTimeMillis() - MainActivity.sc <= 30 * 60 * 1000) {
            TaskHandler.offlineRegisterDelay = 5 * 60 * 1000;
        } else {
            TaskHandler.offlineRegisterDelay = 10 * 60 * 1000;
        }

        SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        final boolean isRevOfflineMsg = sharedPreferences.getBoolean("isRevOfflineMsg_" + Constants.account, true);
        // The retry uses the cached Constants.regId instead of asking FcmPush for the token again.
        String regId = Constants.regId;
        byte[] RegId = new byte[256];

        if (regId != null && !regId.equals("")) {
            System.arraycopy(regId.getBytes(), 0, RegId, 0, regId.getBytes().length);
        }
        Logger.log("xiaoming", "计时器超时 OFFLINE_MSG_MUTE_REQ regId=" + regId + "isreceiver=" + isRevOfflineMsg + "MsgManager.OFFLINE_REGISTER_DELAYTIME=" + TaskHandler.offlineRegisterDelay);
        TaskHandler.cancelTask(-1024);
        TaskHandler.startTask(-1024);
        if (isRevOfflineMsg) {
            if (regId != null && !regId.equals("")) {
                MySettingsActivity.pendingMsgSeq = NoticeSender.sendOfflineMuteRequest((byte) 1, RegId, ByteUtil.int2byte(Constants.softVer), 0);
            }
        } else if (regId != null && !regId.equals("")) {
            MySettingsActivity.pendingMsgSeq = NoticeSender.sendOfflineMuteRequest((byte) 0, RegId, ByteUtil.int2byte(Constants.softVer), 0);
        }

    }
}
