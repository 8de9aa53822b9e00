/*
 * Button listener for the emergency-contacts dialog that RosterHandler builds on message 15; a
 * click only dismisses that dialog.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.content.DialogInterface;

class CloseContactDetailsListener implements DialogInterface.OnClickListener {
    final RosterHandler handler;

    CloseContactDetailsListener(RosterHandler hnd) {
        handler = hnd;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
