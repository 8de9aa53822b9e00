/*
 * Positive-button handler for the network-error alert that onMapSelected shows when the map has no
 * local file and the device is offline; it only dismisses the dialog.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.content.DialogInterface;

class OfflineAlertDismissListener implements DialogInterface.OnClickListener {
    final ResourceMapsActivity$2 outer;

    OfflineAlertDismissListener(ResourceMapsActivity$2 listener) {
        this.outer = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
