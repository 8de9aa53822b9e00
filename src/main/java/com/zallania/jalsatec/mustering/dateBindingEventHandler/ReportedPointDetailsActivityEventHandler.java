/*
 * Click handlers for reporting members at one muster point. Each handler for the search list, QR
 * scan, manual add, NFC and external scanner buttons first hides the report-by button panel, and
 * the ones that open another screen use request code 1. The scan, NFC and external scanner buttons
 * do nothing while offline.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.mustering.activity.MusterManualAddMemberActivity;
import com.zallania.jalsatec.mustering.activity.MusterReportedPointDetailsActivity;
import com.zallania.jalsatec.mustering.activity.MusterUnReportUsersActivity;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.zxing.CaptureActivity;

public class ReportedPointDetailsActivityEventHandler {
    MusterSummary musteringEntity;
    MusterPoint musteringPointEntity;
    MusterReportedPointDetailsActivity activity;
    public ReportedPointDetailsActivityEventHandler(
            MusterReportedPointDetailsActivity activity, MusterSummary musteringEntity, MusterPoint musteringPointEntity)  {
        this.activity = activity;
        this.musteringPointEntity = musteringPointEntity;
        this.musteringEntity = musteringEntity;
    }

    public void onClickBack(View v) {
        activity.onBackPressed();
    }

    public void onClickReportByButton(View v) {
        activity.showButtonsView();
    }

    public void onClickSearchButton(View v) {
        activity.hideButtonsView();
        Intent intent = new Intent(activity,
                MusterUnReportUsersActivity.class);
        intent.putExtra("musteringEntity", musteringEntity);
        intent.putExtra("musteringPointEntity", musteringPointEntity);
        activity.startActivityForResult(intent, 1);
    }

    public void onClickScanButton(View v) {
        if(Constants.isOffline) {
            return;
        }
        activity.hideButtonsView();
        Intent intent = new Intent(activity, CaptureActivity.class);
        // The scan screen gets type 7, the summary's getEndTime() as muster_id, and the point's
        // sign time and name as point_id and point_name.
        intent.putExtra("type", 7);
        intent.putExtra("muster_id", musteringEntity.getEndTime());
        intent.putExtra("point_id", musteringPointEntity.getSignTime());
        intent.putExtra("point_name", musteringPointEntity.getName());
        activity.startActivityForResult(intent, 1);
    }

    public void onClickAddManualMember(View v) {
        activity.hideButtonsView();
        Intent intent = new Intent(activity,
                MusterManualAddMemberActivity.class);
        intent.putExtra("musteringEntity", musteringEntity);
        intent.putExtra("musteringPointEntity", musteringPointEntity);

        activity.startActivityForResult(intent, 1);
    }

    public void onClickNull(View v) {
    }

    public void onClickNFCButton(View v) {

        if (Constants.isOffline) {
            return;
        }

        // Without NFC only a toast appears and the button panel stays open. Otherwise the panel is
        // hidden and reading starts with argument 1.
        if (!activity.isNfcAvailable()) {
            Toast.makeText(activity, R.string.muster_str112, Toast.LENGTH_SHORT).show();
        } else {
            activity.hideButtonsView();
            activity.startNfcReading(1);
        }
    }

    public void onClickExternalScannerButton(View v) {
        if (Constants.isOffline) {
            return;
        }
        activity.hideButtonsView();
        // Uses the same reading path as the NFC button, with argument 2, and does not check
        // whether NFC is available.
        activity.startNfcReading(2);
    }

    public void onClickTryAgainNFCScanView(View v) {
        activity.resumeNfcReading();
    }

    public void onClickDismissNFCScanView(View v) {
        activity.hideNfcScanView();
    }

    public void onClickDismissReportByButtonsView(View v) {
        // Hides the clicked view itself, so this handler must be bound to the panel view and not
        // to one of its children.
        v.setVisibility(View.GONE);
    }
}
