/*
 * Handles a map picked in the local map list. It builds the path where the map's file would be
 * stored and picks one of four outcomes. An existing file that is flagged in
 * Constants.needDownResourceMapFiles, with no download running, shows the update panel with open
 * and update buttons. A sort key present in Constants.downingResourceMapIds shows the panel in
 * progress and starts DownloadingMapThread. A missing file shows a network alert when offline, or
 * the panel with a download button when online. Any other case opens the file directly. Each panel
 * branch sets selectedMap, which the wait threads compare against.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.organization.resource_adapter.LocalMapAdapter;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.utils.Constants;
import logging.Logger;

import java.io.File;

class ResourceMapsActivity$2 implements LocalMapAdapter.MapItemListener {
    /**
     * The activity whose panel views, selectedMap and map-opening methods are used by every
     * callback built here.
     */
    final ResourceMapsActivity  outerActivity;

    ResourceMapsActivity$2(ResourceMapsActivity activity) {
        this.outerActivity=activity;
    }

    @Override
    public void onMapSelected(final CategoryNode resource) {
        // The extension runs from the last dot and includes the dot. A name with no dot gives an
        // empty extension.
        String extension = "";
        String name = resource.getName();
        if(name.indexOf(".") >= 0) {
            extension = name.substring(name.lastIndexOf("."));
        }
        // Example: sort key 42 and name "roads.pdf" give "42.pdf", stored under
        // files/map/<shortNum>/ in the app's files directory.
        String showfile = resource.getSortKey() + extension;
        String fileDownPath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/map/" + Constants.shortNum + "/" + showfile;
        // A count of 2 puts the file in the mbtilesMap folder instead; every other count uses map.
        if (resource.getCount() == 2) {
            fileDownPath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/mbtilesMap/" + Constants.shortNum + "/" + showfile;
        }
        File filedown = new File(fileDownPath);
        // An empty file is deleted, so the checks below treat it as missing and offer a fresh
        // download.
        if(filedown.exists() && filedown.length() == 0)
        {
            filedown.delete();
        }
        Logger.log("cg", "showfile file=" + filedown.getAbsolutePath() + "file.exists=" + filedown.exists() + "filelen=" + filedown.length());
        // The flagged-update case applies only when no download is running for this key. A running
        // download falls through to the next branch instead.
        if(filedown.exists() && Constants.needDownResourceMapFiles.get("" + resource.getSortKey()) != null && Constants.downingResourceMapIds.get("" + resource.getSortKey()) == null) {
            outerActivity.updateFileView.setVisibility(View.VISIBLE);
            outerActivity.selectedMap = resource;
            outerActivity.updateFileInfoText.setText(R.string.resources_str14);
            outerActivity.updateFileButton.setVisibility(View.VISIBLE);
            outerActivity.downloadProgressBar.setVisibility(View.GONE);
            outerActivity.openFileButton.setText(R.string.resources_str17);
            outerActivity.openFileButton.setVisibility(View.VISIBLE);
            outerActivity.openedFileNameText.setText(resource.getName());
            outerActivity.openFileButton.setOnClickListener(new ResourceMapsActivity$2$1(this, resource));
            outerActivity.updateFileButton.setOnClickListener(new ResourceMapsActivity$2$2(this, resource));
        } else if(Constants.downingResourceMapIds.get("" + resource.getSortKey()) != null) {
            outerActivity.updateFileView.setVisibility(View.VISIBLE);
            outerActivity.selectedMap = resource;
            outerActivity.updateFileInfoText.setText(R.string.resources_str18);
            outerActivity.openFileButton.setText(R.string.resources_str17);
            if(filedown.exists()) {
                outerActivity.openFileButton.setVisibility(View.VISIBLE);
            } else {
                outerActivity.openFileButton.setVisibility(View.GONE);
            }
            outerActivity.updateFileButton.setVisibility(View.GONE);
            outerActivity.downloadProgressBar.setVisibility(View.VISIBLE);
            outerActivity.openedFileNameText.setText(resource.getName());
            outerActivity.openFileButton.setOnClickListener(new ResourceMapsActivity$2$3(this, resource));
            outerActivity.updateFileButton.setOnClickListener(new ResourceMapsActivity$2$4(this, resource));
            (new DownloadingMapThread(this, resource)).start();
        } else if(!filedown.exists()) {
            // Missing file while offline: only the alert appears; the panel and selectedMap stay
            // as they were.
            if(Constants.isOffline) {

                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(outerActivity);
                builder.setMessageRes(R.string.network_error);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.ok, new OfflineAlertDismissListener(this));
                builder.setNegativeHidden(true);
                builder.buildAlertDialog().show();
            } else {
                outerActivity.updateFileView.setVisibility(View.VISIBLE);
                outerActivity.selectedMap = resource;
                outerActivity.updateFileInfoText.setText(R.string.resources_str16);
                outerActivity.updateFileButton.setVisibility(View.VISIBLE);
                outerActivity.downloadProgressBar.setVisibility(View.GONE);
                outerActivity.openFileButton.setText(R.string.resources_str17);
                outerActivity.openFileButton.setVisibility(View.GONE);
                outerActivity.openedFileNameText.setText(resource.getName());
                // When pressed, this handler starts the download and MissingFileWaitThread.
                outerActivity.updateFileButton.setOnClickListener(new ResourceMapsActivity$2$7(this, resource));
            }
        } else {
            // File present, no update flagged and no download running: the map opens at once.
            outerActivity.openMap(resource);
        }

    }

}
