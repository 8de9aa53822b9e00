/*
 * Download button handler set by onMapSelected when the map has no local file and the device is
 * online. When offline by the time it is pressed, it shows a one-button network alert. Otherwise
 * it starts downloadResourceMap for the sort key, refreshes the list, sets the in-progress panel
 * and starts MissingFileWaitThread. That thread opens the map once the download entry clears.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.utils.Constants;

class ResourceMapsActivity$2$7 implements View.OnClickListener {
    final ResourceMapsActivity$2  outer;
    final CategoryNode val$resource;

    ResourceMapsActivity$2$7(ResourceMapsActivity$2 listener, CategoryNode resource) {
        outer=listener;
        this.val$resource = resource;
    }

    public void onClick(View view) {
        // Offline is checked again at press time, because the state may have changed since the
        // panel was shown.
        if(Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(outer.outerActivity);
            builder.setMessageRes(R.string.network_error);
            builder.setTitleRes(R.string.dialog_title);
            builder.setPositiveButtonRes(R.string.ok, new MissingFileDismissListener(this));
            builder.setNegativeHidden(true);
            builder.buildAlertDialog().show();
        } else {
            outer.outerActivity.downloadResourceMap("" + this.val$resource.getSortKey());
            outer.outerActivity.localMapAdapter.notifyDataSetChanged();
            // In-progress look: the info text changes, the download button goes (8) and the
            // progress bar shows (0), so the button cannot be pressed twice from this panel.
            outer.outerActivity.updateFileInfoText.setText(R.string.resources_str18);
            outer.outerActivity.updateFileButton.setVisibility(8);
            outer.outerActivity.downloadProgressBar.setVisibility(0);
            (new MissingFileWaitThread(this)).start();
        }
    }

}
