/*
 * Forwards each alert broadcast to NoticeSender's handler as a message with what = 3 and the
 * intent's extras as its data bundle; if that handler is null, the broadcast is dropped.
 */
package com.zallania.jalsatec.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.zallania.jalsatec.handler.NoticeSender;

import logging.Logger;

/**
 * Handling happens on the handler's thread, not in onReceive itself.
 */
public class AlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("zhujian", "AlertReceiver onReceive");
        if (NoticeSender.handler != null) {
            Message msg = Message.obtain();
            msg.what = 3;
            msg.setData(intent.getExtras());
            NoticeSender.handler.sendMessage(msg);
        }
    }
}
