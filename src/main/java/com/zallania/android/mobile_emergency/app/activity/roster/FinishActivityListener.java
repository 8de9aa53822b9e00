/*
 * Button listener for the send-complete dialog: a click dismisses the dialog and then finishes the
 * students activity, closing the roster screen.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {
    final RosterHandler handler;

    FinishActivityListener(RosterHandler hnd) {
        handler = hnd;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        handler.activity.finish();
    }
}
