/*
 * Button handler for the offline error dialog shown by MapDownloadWaitClickListener. Pressing it
 * only dismisses the dialog, so no download starts and the panel is unchanged.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.content.DialogInterface;

class WaitDismissListener implements DialogInterface.OnClickListener {
    final MapDownloadWaitClickListener clickListener;

    WaitDismissListener(MapDownloadWaitClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
