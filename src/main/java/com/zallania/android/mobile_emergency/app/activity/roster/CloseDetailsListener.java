/*
 * Button listener for the emergency-contacts dialog that ShowStudentDetailsTask opens; a click
 * only dismisses that dialog.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.content.DialogInterface;

class CloseDetailsListener implements DialogInterface.OnClickListener {
    final ShowStudentDetailsTask detailsTask;

    CloseDetailsListener(ShowStudentDetailsTask task) {
        detailsTask = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
