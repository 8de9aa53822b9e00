/*
 * Button listener for the fallback details dialog that ShowStudentDetailsTask opens when a student
 * has no contact list; a click only dismisses it.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.content.DialogInterface;

class CloseEmptyDetailsListener implements DialogInterface.OnClickListener {
    final ShowStudentDetailsTask detailsTask;

    CloseEmptyDetailsListener(ShowStudentDetailsTask task) {
        detailsTask = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
