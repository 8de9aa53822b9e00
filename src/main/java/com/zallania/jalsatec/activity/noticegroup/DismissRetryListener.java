/*
 * Dismisses the clicked dialog, then posts empty message 14 to TipTypeActivity's UI handler; with
 * no handler registered, only the dismiss happens.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;

class DismissRetryListener implements DialogInterface.OnClickListener{

    DismissRetryListener(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }
    final MessageHandler messageHandler;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if(TipTypeActivity.uiHandler != null){
            TipTypeActivity.uiHandler.sendEmptyMessage(14);
        }
    }
}
