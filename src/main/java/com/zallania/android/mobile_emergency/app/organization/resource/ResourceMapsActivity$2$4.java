/*
 * Update button handler set by onMapSelected while the map is already downloading; the button is
 * hidden in that state. When offline, it shows a one-button network alert. Otherwise it calls
 * downloadResourceMap for the sort key, refreshes the list and sets the in-progress panel. Unlike
 * ResourceMapsActivity$2$2, it starts no wait thread; the one watching this map is the
 * DownloadingMapThread started alongside it.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.utils.Constants;

class ResourceMapsActivity$2$4 implements View.OnClickListener {
    final ResourceMapsActivity$2  outer;
    final CategoryNode val$resource;

    ResourceMapsActivity$2$4(ResourceMapsActivity$2 listener, CategoryNode resource) {
        outer=listener;
        this.val$resource = resource;
    }

    public void onClick(View view) {
        if(Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(outer.outerActivity);
            builder.setMessageRes(R.string.network_error);
            builder.setTitleRes(R.string.dialog_title);
            builder.setPositiveButtonRes(R.string.ok, new ShowingDownloadDismissListener(this));
            builder.setNegativeHidden(true);
            builder.buildAlertDialog().show();
        } else {
            // Uses the same string key form that DownloadingMapThread polls.
            outer.outerActivity.downloadResourceMap("" + this.val$resource.getSortKey());
            outer.outerActivity.localMapAdapter.notifyDataSetChanged();
            outer.outerActivity.updateFileInfoText.setText(R.string.resources_str18);
            outer.outerActivity.updateFileButton.setVisibility(8);
            outer.outerActivity.downloadProgressBar.setVisibility(0);
        }
    }

}
