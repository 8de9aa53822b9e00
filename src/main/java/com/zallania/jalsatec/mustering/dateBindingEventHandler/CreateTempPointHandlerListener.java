/*
 * One instance is bound to each muster point. A click opens MusterPointEditActivity with that
 * point as the "musteringPointEntity" extra and request code 1, using the clicked view's context,
 * which must be a MusterTemplateCreateActivity for the cast to work.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zallania.jalsatec.mustering.activity.MusterPointEditActivity;
import com.zallania.jalsatec.mustering.activity.MusterTemplateCreateActivity;
import com.zallania.jalsatec.mustering.entity.MusterPoint;

public class CreateTempPointHandlerListener {
    Context context;
    /**
     * Each instance holds its own point, and onPointClick sends that instance's point.
     */
    MusterPoint pointEntity;
    public CreateTempPointHandlerListener(Context context, MusterPoint pointEntity){
        this.context = context;
        this.pointEntity = pointEntity;
    }

    public void onPointClick(View view){
        // Uses the view's context rather than the stored context field, so this relies on the view
        // being hosted by the template screen.
        Intent intent = new Intent(view.getContext(), MusterPointEditActivity.class);
        intent.putExtra("musteringPointEntity", pointEntity);
        ((MusterTemplateCreateActivity)view.getContext()).startActivityForResult(intent, 1);
    }
}
