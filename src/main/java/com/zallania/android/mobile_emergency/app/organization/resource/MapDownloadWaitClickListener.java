/*
 * Handles the update button shown when an existing map has an update pending but no download is
 * running. Offline, it shows a network-error dialog. Otherwise it starts downloading the
 * category's child maps, refreshes the list and switches the panel to its progress state. It then
 * starts a DownloadWaitThread, which opens the map once the downloads end.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.utils.Constants;

class MapDownloadWaitClickListener implements View.OnClickListener {
    final CategoryNode category;
    final MapItemClickListener listener;

    MapDownloadWaitClickListener(MapItemClickListener listener, CategoryNode category) {
        this.listener = listener;
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        if (Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(listener.mapsActivity);
            builder.setMessageRes(R.string.network_error);
            builder.setTitleRes(R.string.dialog_title);
            builder.setPositiveButtonRes(R.string.ok, new WaitDismissListener(this));
            builder.setNegativeHidden(true);
            builder.buildAlertDialog().show();
        } else {
            listener.mapsActivity.downloadMaps(category.getChildren());
            listener.mapsActivity.smartMapAdapter.notifyDataSetChanged();
            listener.mapsActivity.updateFileInfoText.setText(R.string.resources_str18);
            listener.mapsActivity.updateFileButton.setVisibility(View.GONE);
            listener.mapsActivity.downloadProgressBar.setVisibility(View.VISIBLE);
            // The thread is given this listener itself, because it reads both the category and the
            // activity through it.
            DownloadWaitThread downloadWaitThread = new DownloadWaitThread(this);
            downloadWaitThread.start();
        }
    }
}
