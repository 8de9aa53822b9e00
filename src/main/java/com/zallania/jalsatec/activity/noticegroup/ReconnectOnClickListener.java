/*
 * Dialog button callback for a retry: it closes the dialog and, when the app is not marked
 * offline, shows the loading dialog of the activity held by the handler and asks that activity to
 * reload its tip data. When offline it opens a network-error message on the globally stored
 * context instead, so nothing appears if that context is null.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Context;
import android.content.DialogInterface;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.utils.Constants;

class ReconnectOnClickListener implements DialogInterface.OnClickListener {
    final MessageHandler handler;

    ReconnectOnClickListener(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            //ignore
        }
        if (!Constants.isOffline) {
            try {
                // The loading dialog is shown only if it exists and is not already up; any failure
                // is ignored so the reload below still runs.
                if (handler.activity.loadingDialog != null && !handler.activity.loadingDialog.isShowing()) {
                    handler.activity.loadingDialog.show();
                }
            } catch (Exception e) {
            }
            handler.activity.refreshPending = true;
            handler.activity.initTipData();
        } else {
            Context ctx = Constants.mContext;
            if (ctx != null) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ctx);
                builder.setMessage(R.string.network_error);
                builder.setTitle(R.string.dialog_title);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface offlineDialog, int offlineWhich) {
                        offlineDialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.create().show();
            }
        }
    }
}
