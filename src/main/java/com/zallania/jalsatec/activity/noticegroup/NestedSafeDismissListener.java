/*
 * Dismisses the clicked dialog and swallows any exception thrown by dismiss, so the click never
 * fails; it keeps the ReconnectOnClickListener passed at construction.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;

class NestedSafeDismissListener implements DialogInterface.OnClickListener {
    final ReconnectOnClickListener reconnectOnClickListener;

    NestedSafeDismissListener(ReconnectOnClickListener reconnectOnClickListener) {
        this.reconnectOnClickListener = reconnectOnClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
    }
}
