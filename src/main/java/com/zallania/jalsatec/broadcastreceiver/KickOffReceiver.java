/*
 * Routes internal broadcasts by their integer type extra to the app's static handlers, mostly by
 * sending fixed message codes to MainActivity.ic. When Constants.isSiyataAlarm is set, every
 * broadcast is ignored. Type 5 stores a new password value in preferences, and type 8 forwards a
 * serialized MessageEntity to the notification handler. kickOff is a separate public method that
 * sends its own message code, cancels a task and logs out.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.Constants;

import logging.Logger;

public class KickOffReceiver extends BroadcastReceiver {

    /**
     * Sends message 17 to BusinessMainActivity.mainHandler when it exists. Task -1003 is then
     * cancelled and NoticeSender.logout called, whether or not the handler was present.
     */
    public void kickOff() {
        Handler handler = BusinessMainActivity.mainHandler;
        if (null != handler) {
            handler.sendEmptyMessage(17);
        }

        TaskHandler.cancelTask(-1003);
        NoticeSender.logout();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Constants.isSiyataAlarm) {
            return;
        }
        // A missing type extra reads as 0 and falls to the final branch.
        int type = intent.getIntExtra("type", 0);
        Logger.log("dev_tag", "KickOffReceiver type=" + type);
        if (type == 3) {

            // Each branch null-checks its static handler before sending; when the handler is null,
            // the message is dropped.
            if (null != MainActivity.ic) {
                MainActivity.ic.sendEmptyMessage(32);
            }
        } else if (type == 4) {
            if (null != Constants.mContext) {
                Logger.log("dev_tag", "KickOffReceiver type=4" + Constants.mContext.getClass().getName() + BusinessMainActivity.isLoading);
            }
            // The loading flag and pending count are reset only when the current context is
            // BusinessMainActivity, before the message-27 check below.
            if (Constants.mContext instanceof BusinessMainActivity) {
                BusinessMainActivity.isLoading = false;
                BusinessMainActivity.pendingCount = 0;
            }
            if (Constants.mContext instanceof MeActivity
                    || Constants.mContext instanceof NoticeGroupsActivity
                    || Constants.mContext instanceof BusinessMainActivity
                    || Constants.mContext instanceof MyiPassWebViewActivity
                    || Constants.mContext instanceof FastAlertActivity) {
                if (null != MainActivity.ic) {
                    MainActivity.ic.sendEmptyMessage(27);
                }
            }
        } else if (type == 5) {
            String newPwd = intent.getStringExtra("newPwd");
            // A null or empty newPwd writes nothing. Otherwise the value is stored in mysettings
            // under the account prefixed to encrypt_pwd.
            if (null != newPwd && !newPwd.equals("")) {
                SharedPreferences settings = context.getSharedPreferences("mysettings", context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(Constants.account + "encrypt_pwd", newPwd);
                editor.commit();
            }
        } else if (type == 7) {
            if (null != MainActivity.ic) {
                MainActivity.ic.sendEmptyMessage(41);
            }
        } else if (type == 8) {
            // Any failure, such as the extra failing the cast, is swallowed and nothing is
            // forwarded. On success the entity goes under messageEntity in the message bundle,
            // with what set to 1.
            try {
                MessageEntity lastMessage = (MessageEntity) intent.getSerializableExtra("messageEntity");
                if (lastMessage != null) {
                    Message msg = new Message();
                    msg.getData().putSerializable("messageEntity", lastMessage);
                    msg.what = 1;
                    if (BackgroundViewModel.notificationHandler != null) {
                        BackgroundViewModel.notificationHandler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
            }
        } else if (type == 9) {
            if (null != MainActivity.ic) {
                MainActivity.ic.sendEmptyMessage(57);
            }
        } else {
            // Any type not matched above, including 0 from a missing extra, sends 31.
            Handler ic = MainActivity.ic;
            if (ic != null) {
                ic.sendEmptyMessage(31);
            }

        }
    }

}
