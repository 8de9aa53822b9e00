/*
 * Positive-button handler for the network-error alert raised by the ResourceMapsActivity$2$4
 * update button; it only dismisses the dialog and starts nothing else.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.content.DialogInterface;

class ShowingDownloadDismissListener implements DialogInterface.OnClickListener {
    final ResourceMapsActivity$2$4  outer;

    ShowingDownloadDismissListener(ResourceMapsActivity$2$4 listener) {
        this.outer = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
