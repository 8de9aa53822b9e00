/*
 * Sends the back tap on the muster users screen to the activity's onBackPressed.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.view.View;

import com.zallania.jalsatec.mustering.activity.MusterUsersActivity;

public class MusterUsersEventHandler {

    MusterUsersActivity activity;

    public MusterUsersEventHandler(MusterUsersActivity activity) {
        this.activity = activity;
    }

    public void onClickBack(View v) {
        activity.onBackPressed();
    }
}
