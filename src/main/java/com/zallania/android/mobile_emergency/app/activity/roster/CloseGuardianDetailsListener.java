/*
 * Button listener for the fallback details dialog that RosterHandler builds on message 15; a click
 * only dismisses the dialog.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.content.DialogInterface;

class CloseGuardianDetailsListener implements DialogInterface.OnClickListener {
    final RosterHandler handler;

    CloseGuardianDetailsListener(RosterHandler hnd) {
        handler = hnd;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
