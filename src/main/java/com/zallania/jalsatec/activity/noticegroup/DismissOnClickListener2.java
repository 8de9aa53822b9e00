/*
 * Dialog button callback that closes the dialog which fired it, whatever button was pressed; a
 * dismiss failure reaches the caller.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;

class DismissOnClickListener2 implements DialogInterface.OnClickListener {
    final MessageHandler handler;

    DismissOnClickListener2(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
