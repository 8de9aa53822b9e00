/*
 * Click handlers for the muster template list. Creating a template is a plain start with no
 * result, and back casts the stored Context to MusterTemplateListActivity.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zallania.jalsatec.mustering.activity.MusterTemplateCreateActivity;
import com.zallania.jalsatec.mustering.activity.MusterTemplateListActivity;

public class MusterTempListActivityHandler {
    Context context;
    public MusterTempListActivityHandler(Context context){
        this.context = context;
    }
    public void clickCreateNewTempBtn(View view) {
        Intent intent = new Intent(context, MusterTemplateCreateActivity.class);
        context.startActivity(intent);
    }

    public void onBackClick(View view) {
        ((MusterTemplateListActivity) context).onBackPressed();
    }
}
