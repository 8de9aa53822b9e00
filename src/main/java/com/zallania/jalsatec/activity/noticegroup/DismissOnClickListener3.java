/*
 * Dialog button callback that dismisses the dialog it is attached to for any button; exceptions
 * from dismiss are not caught here.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;

class DismissOnClickListener3 implements DialogInterface.OnClickListener {
    final MessageHandler handler;

    DismissOnClickListener3(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
