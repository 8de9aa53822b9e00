/*
 * Button handler for the network-error dialog shown when a tapped map has no file on disk;
 * pressing the button just dismisses the dialog.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final MapItemClickListener listener;

    DismissListener(MapItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
