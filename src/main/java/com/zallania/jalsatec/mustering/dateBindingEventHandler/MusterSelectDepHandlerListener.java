/*
 * Click handlers for the department selection screen. Back finishes without setting a result, so
 * the caller sees a cancel. Save returns the template held here under musterTemplateEntity with
 * result code 1.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.content.Intent;
import android.view.View;

import com.zallania.jalsatec.mustering.activity.MusterSelectDepartmentActivity;
import com.zallania.jalsatec.mustering.entity.MusterPlan;

public class MusterSelectDepHandlerListener {
    MusterPlan templateEntity;
    MusterSelectDepartmentActivity activity;

    public MusterSelectDepHandlerListener(
            MusterSelectDepartmentActivity activity, MusterPlan templateEntity) {
        this.activity = activity;
        this.templateEntity = templateEntity;
    }

    public void onBackClick(View v) {
        activity.finish();
    }

    public void onSaveClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("musterTemplateEntity", templateEntity);
        activity.setResult(1, intent);
        activity.finish();
    }
}
