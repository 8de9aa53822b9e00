/*
 * Click handlers for the muster event list screen. Both methods cast the stored Context to
 * MusterEventListActivity, so the handler must be built with that activity.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zallania.jalsatec.mustering.activity.MusterEventListActivity;
import com.zallania.jalsatec.mustering.activity.MusterTemplateListActivity;

public class MusterEventListActivityHandler {

    Context context;
    long musterId = 0;
    public MusterEventListActivityHandler(Context context, long musterId){
        this.context = context;
        this.musterId = musterId;
    }
    public void clickCreateNewEventBtn(View view) {
        MusterEventListActivity       detailsActivity = (MusterEventListActivity) context;
        Intent            intent          = new Intent(detailsActivity, MusterTemplateListActivity.class);
        // The template list opens with request code 1 so that the event list activity receives its
        // result.
        detailsActivity.startActivityForResult(intent, 1);
    }

    public void onBackClick(View view) {
        ((MusterEventListActivity) context).onBackPressed();
    }
}
