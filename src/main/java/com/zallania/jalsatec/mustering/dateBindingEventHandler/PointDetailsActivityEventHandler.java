/*
 * Click handlers for the muster point details screen. Besides back, it opens a location view for
 * the point, using the point and summary given to the constructor.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.content.Intent;
import android.view.View;

import com.zallania.jalsatec.mustering.activity.MusterPointDetailsActivity;
import com.zallania.jalsatec.mustering.activity.SeeMuterLocationActivity;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;

public class PointDetailsActivityEventHandler {
    MusterPoint musteringPointEntity;
    MusterSummary musteringEntity;
    MusterPointDetailsActivity activity;
    public PointDetailsActivityEventHandler(
            MusterPointDetailsActivity activity, MusterSummary musteringEntity, MusterPoint musteringPointEntity) {
        this.activity = activity;
        this.musteringPointEntity = musteringPointEntity;
        this.musteringEntity = musteringEntity;
    }

    public void onClickBack(View v) {

        activity.onBackPressed();
    }

    /**
     * The location screen gets the point's latitude, longitude and floor, a flag marking this as a
     * muster-point view, and the summary's getEndTime() as musterId. The address is added only
     * when it is not null.
     */
    public void onClickSeeLocation(View v) {
        double latitude = musteringPointEntity.getLatitude();
        double longitude = musteringPointEntity.getLongitude();
        String addressFlag = musteringPointEntity.getAddress();

        Intent intent = new Intent();
        intent.setClass(activity,
                SeeMuterLocationActivity.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);

        intent.putExtra("point_floor", musteringPointEntity.getFloor());
        intent.putExtra("isSeeMusterPointLocation",
                true);
        intent.putExtra("musterId",
                musteringEntity.getEndTime());

        if (addressFlag != null) {
            intent.putExtra("address", addressFlag);
        }
        activity.startActivity(intent);
    }
}
