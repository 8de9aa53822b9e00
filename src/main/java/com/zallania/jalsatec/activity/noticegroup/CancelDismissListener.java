/*
 * Dialog button handler that only dismisses its dialog, whichever button was pressed, and keeps
 * the given MessageHandler as a field.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnClickListener{

    CancelDismissListener(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }
    final MessageHandler messageHandler;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
