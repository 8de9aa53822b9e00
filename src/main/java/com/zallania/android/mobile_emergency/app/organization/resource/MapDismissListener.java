/*
 * Positive-button handler for a dialog raised by ResourceMapsActivity$5$3; pressing it only
 * dismisses the dialog.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.content.DialogInterface;

class MapDismissListener implements DialogInterface.OnClickListener {
    final ResourceMapsActivity$5$3  outer;

    MapDismissListener(ResourceMapsActivity$5$3 listener) {
        this.outer = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
