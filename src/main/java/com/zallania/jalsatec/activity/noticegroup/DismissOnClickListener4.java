/*
 * Dialog button callback that closes the calling dialog regardless of which button was pressed,
 * letting any dismiss exception propagate.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;

class DismissOnClickListener4 implements DialogInterface.OnClickListener {
    final MessageHandler handler;

    DismissOnClickListener4(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
