/*
 * Button handler for the offline error dialog shown by MapDownloadNoWaitClickListener. Pressing it
 * only dismisses the dialog, and the update panel keeps its current state.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.content.DialogInterface;

class NoWaitDismissListener implements DialogInterface.OnClickListener {
    final MapDownloadNoWaitClickListener clickListener;

    NoWaitDismissListener(MapDownloadNoWaitClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
