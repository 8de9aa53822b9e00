/*
 * Handles the update button shown when none of a category's map files is on disk. Offline, it
 * shows a network-error dialog and changes nothing else. Otherwise it asks the activity to
 * download every child map and refreshes the list. It then switches the panel to the downloading
 * text with a progress bar, and starts a MapWaitThread for this listener.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.utils.Constants;

class MapDownloadClickListener implements View.OnClickListener{
    final CategoryNode category;
    final MapItemClickListener listener;

    MapDownloadClickListener(MapItemClickListener listener, CategoryNode category) {
        this.listener = listener;
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        if (Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(listener.mapsActivity);
            builder.setMessageRes(R.string.network_error);
            builder.setTitleRes(R.string.dialog_title);
            builder.setPositiveButtonRes(R.string.ok, new MapDismissListener(this));
            builder.setNegativeHidden(true);
            builder.buildAlertDialog().show();
        } else {
            listener.mapsActivity.downloadMaps(category.getChildren());
            listener.mapsActivity.smartMapAdapter.notifyDataSetChanged();
            listener.mapsActivity.updateFileInfoText.setText(R.string.resources_str18);
            // The update button is hidden so it cannot be tapped again while the download for this
            // category runs.
            listener.mapsActivity.updateFileButton.setVisibility(View.GONE);
            listener.mapsActivity.downloadProgressBar.setVisibility(View.VISIBLE);
            MapWaitThread waitThread = new MapWaitThread(this);
            waitThread.start();
        }
    }
}
