package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;

class SafeCloseListener implements DialogInterface.OnClickListener {
    final MessageHandler messageHandler;

    SafeCloseListener(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses and ignores any exception, like SafeDismissListener.
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
    }
}
