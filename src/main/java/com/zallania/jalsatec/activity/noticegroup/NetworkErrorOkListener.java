/*
 * OK-button handler for the network-error dialog that ResendTipListener shows when offline; it
 * dismisses the dialog and ignores any exception from dismiss.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;

class NetworkErrorOkListener implements DialogInterface.OnClickListener{

    NetworkErrorOkListener(ResendTipListener resendTipListener) {
        this.resendTipListener = resendTipListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
    }
    final ResendTipListener resendTipListener;
}
