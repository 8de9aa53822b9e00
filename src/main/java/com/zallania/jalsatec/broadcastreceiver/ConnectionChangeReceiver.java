/*
 * Reacts to connectivity broadcasts by storing the current network type and, for a logged-in
 * session that was not kicked, switching the app into or out of offline mode. Going offline logs
 * out of the proxy, resets the reconnect state, restarts task -1003 and posts offline messages to
 * every registered screen handler. Coming back online while active and offline runs an account
 * check on a pool thread after a two-second wait. The result of that check sets
 * TaskHandler.backgroundLoginDelayTime and restarts task -1003 on failure. The class shares state
 * only through static fields on Constants, JNIMsgProxy, TaskHandler and the activity classes.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.main.SSOLoginActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.NetworkTypeHelper;

import api.HttpCallback;

import logging.DebugLog;
import logging.Logger;

/**
 * 用于监听网络变化，并根据联网状况相应主界面UI
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    public ConnectionChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing at all is done while this flag is set, and the stored network type is not
        // updated either.
        if (Constants.isSiyataAlarm) {
            return;
        }
        NetworkTypeHelper networkTypeHelper = new NetworkTypeHelper();
        int netType = networkTypeHelper.getNetType(context);
        // Stored as a byte, so it is kept for later calls such as the account check below.
        Constants.netType = (byte) netType;
        if (netType <= 0) {// 网络未连接状态
            // The SSO login screen gets message 2 for a lost connection whether or not the
            // kick-off checks below pass.
            if (SSOLoginActivity.messageHandler != null && Constants.mContext instanceof SSOLoginActivity) {
                SSOLoginActivity.messageHandler.sendEmptyMessage(2);
            }
        }

        DebugLog.log("ConnectionChangeReceiver", "isLogin=" + Constants.isLogin + "isKickOff=" + JNIMsgProxy.isKickOff);
        // After a kick-off or kick, the online/offline handling is skipped completely.
        if (!JNIMsgProxy.isKickOff && !JNIMsgProxy.isKicked) {
            // Before login, only the login handler is told (message 19) and nothing else runs.
            if (!Constants.isLogin) {
                if (LoginActivity.loginHandler != null) {
                    LoginActivity.loginHandler.sendEmptyMessage(19);
                }
                return;
            }
            Logger.log("lujingang", "网 络 netType " + netType);
            if (netType <= 0) {
                MainActivity.networkConnected = false;
                DebugLog.log("ConnectionChangeReceiver", "network_state=1" + "isActive=" + Constants.isActive);
                if (Constants.isActive) {
                    // Logout is sent only on the first drop; if already offline, a repeat
                    // broadcast does not log out again.
                    if (!Constants.isOffline) {
                        JniRequestSender.msgProxy.proxy_logout();
                    }
                    // Resets the backoff to three minutes (180000 ms) and zeroes the failure count
                    // that the online branch increments.
                    TaskHandler.backgroundLoginDelayTime = 3 * 60 * 1000;
                    JNIMsgProxy.autherInCount = 0;
                    Constants.isConnetInternet = false;
                    // Cancelling before starting keeps a single scheduled instance of task -1003
                    // and restarts its timing.
                    TaskHandler.cancelTask(-1003);
                    TaskHandler.startTask(-1003);
                }
                // Set even when not active, so the online branch below treats the next connection
                // as a return from offline.
                Constants.isOffline = true;

                // Listener failures are caught so the handler messages that follow are still sent.
                try {
                    for (int i = 0; i < MusterEventDetailsActivity.eventListeners.size(); i++) {
                        MusterEventDetailsActivity.eventListeners.get(i).offlineChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (NoticeSender.handler != null) {
                    Message msg = new Message();
                    // Sets netType 0 in the bundle instead of the raw value, so receivers see a
                    // single offline code.
                    msg.getData().putBoolean("ConnectionChange", true);
                    msg.getData().putInt("netType", 0);
                    msg.what = 2;
                    NoticeSender.handler.sendMessage(msg);
                }
                if (NoticeGroupsActivity.noticeHandler != null) {
                    NoticeGroupsActivity.noticeHandler.sendEmptyMessage(5);
                }
                if (BusinessMainActivity.mainHandler != null) {
                    BusinessMainActivity.mainHandler.sendEmptyMessage(25);
                }
                if (FastAlertActivity.fastAlertHandler != null) {
                    FastAlertActivity.fastAlertHandler.sendEmptyMessage(6);
                }
                // Tasks -1041 and -1040 are cancelled only while the app is in the background.
                if (MyApplication.isAppInBackground()) {
                    try {
                        TaskHandler.cancelTask(-1041);
                        TaskHandler.cancelTask(-1040);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                MainActivity.networkConnected = true;

                DebugLog.log("ConnectionChangeReceiver", "network_state=0" + "Constants.isActive=" + Constants.isActive + "Constants.isOffline=" + Constants.isOffline);
                if (Constants.isActive && Constants.isOffline) {
                    // The work runs on LoginActivity's thread pool, so the two-second sleep and
                    // the network request do not block onReceive.
                    LoginActivity.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            HttpAPIUtils httpAPIUtils = new HttpAPIUtils(new HttpCallback() {
                                @Override
                                public void requestFailed(long s) {
                                    // Each failure raises autherInCount and picks the next delay.
                                    // For counts 1 to 9 it is 60000 ms, and for 10 to 12 it is
                                    // 120000 ms; the third failure gives 60000 and the eleventh
                                    // 120000. From 13 on, the value is left as it was.
                                    Constants.isConnetInternet = false;
                                    JNIMsgProxy.autherInCount++;
                                    if (JNIMsgProxy.autherInCount == 1
                                            || JNIMsgProxy.autherInCount == 2
                                            || JNIMsgProxy.autherInCount == 3) {
                                        TaskHandler.backgroundLoginDelayTime = 60 * 1000;
                                    } else if (JNIMsgProxy.autherInCount == 4
                                            || JNIMsgProxy.autherInCount == 5
                                            || JNIMsgProxy.autherInCount == 6) {
                                        TaskHandler.backgroundLoginDelayTime = 60 * 1000;
                                    } else if (JNIMsgProxy.autherInCount == 7
                                            || JNIMsgProxy.autherInCount == 8
                                            || JNIMsgProxy.autherInCount == 9) {
                                        TaskHandler.backgroundLoginDelayTime = 1 * 60 * 1000;
                                    } else if (JNIMsgProxy.autherInCount == 10
                                            || JNIMsgProxy.autherInCount == 11
                                            || JNIMsgProxy.autherInCount == 12) {
                                        TaskHandler.backgroundLoginDelayTime = 2 * 60 * 1000;
                                    }
                                    // Task -1003 is restarted after every failure, so it runs
                                    // again with the delay just chosen.
                                    TaskHandler.cancelTask(-1003);
                                    TaskHandler.startTask(-1003);
                                    Logger.log("lujingang", "ConnectionChangeReceiver START_ALERT_SOUND_TIME_TASK timeout1 BackGroundLoginDelateTime=" + TaskHandler.backgroundLoginDelayTime + "isConnectInternet=" + "false");
                                    // The base HttpCallback handling still runs after this state
                                    // update.
                                    super.requestFailed(s);
                                }

                                @Override
                                public void check_account_res(String body) {
                                    Constants.isConnetInternet = true;
                                    // A successful check restores the three-minute delay;
                                    // autherInCount is not reset here.
                                    TaskHandler.backgroundLoginDelayTime = 3 * 60 * 1000;

                                    if (NoticeSender.handler != null) {
                                        NoticeSender.handler.sendEmptyMessage(1);
                                    }
                                    super.check_account_res(body);
                                }
                            });

                            String uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
                            int isSso = Constants.isSSOLogin ? 1 : 0;
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Uses the stored credentials and device fields, including the net
                            // type saved at the start of onReceive.
                            httpAPIUtils.checkAccountReq(Constants.account, Constants.pwd, uuid, Constants.loginType, isSso, Constants.devModel, Constants.opSysVer, Constants.versionCode, Constants.clientType, Constants.netType);
                        }
                    });
                }

                // This check runs right after the account check is queued, not after it completes,
                // so isOffline still has its value from before this broadcast.
                if (Constants.isOffline) {
                    // Only the screen that is current in Constants.mContext is told: message 24
                    // for the notice groups screen, or else 32 for the business main screen.
                    if (Constants.mContext != null && Constants.mContext instanceof NoticeGroupsActivity
                            && NoticeGroupsActivity.noticeHandler != null) {
                        NoticeGroupsActivity.noticeHandler.sendEmptyMessage(24);
                    } else if (Constants.mContext != null && Constants.mContext instanceof BusinessMainActivity &&
                            BusinessMainActivity.mainHandler != null) {
                        BusinessMainActivity.mainHandler.sendEmptyMessage(32);
                    }
                }
            }
        }

    }
}
