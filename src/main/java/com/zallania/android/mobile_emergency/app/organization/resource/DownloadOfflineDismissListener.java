/*
 * Positive-button handler for the network-error alert raised by the ResourceMapsActivity$2$2
 * update button; it only dismisses the dialog and starts nothing else.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.content.DialogInterface;

class DownloadOfflineDismissListener implements DialogInterface.OnClickListener {
    final ResourceMapsActivity$2$2 outer;

    DownloadOfflineDismissListener(ResourceMapsActivity$2$2 listener) {
        this.outer = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
