package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;

class SafeDismissListener implements DialogInterface.OnClickListener {
    final MessageHandler messageHandler;

    SafeDismissListener(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any exception from dismiss is swallowed so the click cannot crash.
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
    }
}
