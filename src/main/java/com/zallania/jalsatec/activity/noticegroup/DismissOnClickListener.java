/*
 * Dialog button callback that closes whichever dialog fired it, for any button, and silently
 * discards any exception thrown while dismissing.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {
    final MessageHandler handler;

    DismissOnClickListener(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }

    }
}
