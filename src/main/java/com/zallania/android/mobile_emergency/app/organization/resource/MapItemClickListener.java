/*
 * Decides what tapping a row in the smart map list does. For the tapped category it checks each
 * child map for three things: whether its file exists on disk, whether it is listed in
 * Constants.needDownResourceMapFiles, and whether it is in Constants.downingResourceMapIds. From
 * these results it either opens the map at once or fills the shared update panel on
 * ResourceMapsActivity with text, buttons and pendingMap. It wires the panel's buttons to the
 * download and open listeners, and while a download runs it starts a thread that waits for it to
 * end. Offline with no file on disk, it shows a network-error dialog instead.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.view.View;
import android.widget.AdapterView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.util.List;

class MapItemClickListener implements AdapterView.OnItemClickListener {
    final ResourceMapsActivity mapsActivity;

    MapItemClickListener(ResourceMapsActivity resourceMapsActivity) {
        this.mapsActivity = resourceMapsActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        // The row index from the AdapterView is used directly, so smartMaps must be in the same
        // order as the adapter's rows.
        CategoryNode category = mapsActivity.smartMaps.get(index);
        List<CategoryNode> categoryList = category.getChildren();
        boolean isExist = false;
        boolean needUpdate = false;
        for (int i = 0; i < categoryList.size(); i++) {
            CategoryNode node = categoryList.get(i);
            String nodeName = node.getName();
            // The file name is the child's sort key plus the extension from its name. For example,
            // name "city.mbtiles" with sort key 42 gives "42.mbtiles", while a name without a dot
            // gives just "42".
            String suffix = "";
            if (nodeName.indexOf(".") >= 0) {
                suffix = nodeName.substring(nodeName.lastIndexOf("."));
            }
            String filePath = node.getSortKey() + suffix;
            String fullPath = MyApplication.getInstance().getFilesDir()
                    .getAbsolutePath() + "/map/" + Constants.shortNum + "/" + filePath;
            // Children with a count of 2 are looked up under the mbtilesMap folder instead of map.
            // Both paths include Constants.shortNum.
            if (node.getCount() == 2) {
                fullPath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/mbtilesMap/" + Constants.shortNum + "/" + filePath;
            }
            File map = new File(fullPath);
            // One existing child file is enough for the whole category to count as present.
            if (map.exists()) {
                isExist = true;
            }
            // Lookups use the sort key as a string, and any single hit marks the category as
            // needing an update.
            if (Constants.needDownResourceMapFiles.get(node.getSortKey() + "") != null) {
                needUpdate = true;
            }
        }
        boolean downloadNow = false;
        // This second pass stops at the first child whose download is running.
        for (int i = 0; i < categoryList.size(); i++) {
            CategoryNode node = categoryList.get(i);
            if (Constants.downingResourceMapIds.get(node.getSortKey() + "") != null) {
                downloadNow = true;
                break;
            }
        }

        // With no file on disk the map cannot be opened, only downloaded.
        if (!isExist) {
            if (Constants.isOffline) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(mapsActivity);
                builder.setMessageRes(R.string.network_error);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.ok, new DismissListener(this));
                builder.setNegativeHidden(true);
                builder.buildAlertDialog().show();
            } else {
                // A download is already running, so the panel shows progress with no buttons, and
                // MapLoadWaitThread opens the map when the download ends.
                if (downloadNow) {
                    mapsActivity.updateFileView.setVisibility(View.VISIBLE);
                    // The waiting threads compare against pendingMap, so it must be set before the
                    // thread starts or its loop ends at once.
                    mapsActivity.pendingMap = category;
                    mapsActivity.updateFileInfoText.setText(R.string.resources_str18);
                    mapsActivity.openFileButton.setText(R.string.resources_str17);
                    mapsActivity.openFileButton.setVisibility(View.GONE);
                    mapsActivity.updateFileButton.setVisibility(View.GONE);
                    mapsActivity.downloadProgressBar.setVisibility(View.VISIBLE);
                    mapsActivity.openedFileNameText.setText(category.getCode());
                    new MapLoadWaitThread(this, category).start();

                } else {
                    // Nothing is downloading, so the panel offers the update button, wired to
                    // MapDownloadClickListener.
                    mapsActivity.updateFileView.setVisibility(View.VISIBLE);
                    mapsActivity.pendingMap = category;
                    mapsActivity.updateFileInfoText.setText(R.string.resources_str16);
                    mapsActivity.updateFileButton.setVisibility(View.VISIBLE);
                    mapsActivity.downloadProgressBar.setVisibility(View.GONE);
                    mapsActivity.openFileButton.setText(R.string.resources_str17);
                    mapsActivity.openFileButton.setVisibility(View.GONE);
                    mapsActivity.openedFileNameText.setText(category.getCode());
                    mapsActivity.updateFileButton.setOnClickListener(new MapDownloadClickListener(this, category));
                }
            }
        } else {
            if (needUpdate) {
                // The file exists but its update is downloading. The old file can still be opened,
                // the update button is hidden but wired to MapDownloadNoWaitClickListener, and
                // MapProgressThread opens the map once the download ends.
                if (downloadNow) {
                    mapsActivity.updateFileView.setVisibility(View.VISIBLE);
                    mapsActivity.pendingMap = category;
                    mapsActivity.updateFileInfoText.setText(R.string.resources_str18);
                    mapsActivity.openFileButton.setText(R.string.resources_str17);
                    mapsActivity.openFileButton.setVisibility(View.VISIBLE);
                    mapsActivity.updateFileButton.setVisibility(View.GONE);
                    mapsActivity.downloadProgressBar.setVisibility(View.VISIBLE);
                    mapsActivity.openedFileNameText.setText(category.getCode());
                    mapsActivity.openFileButton.setOnClickListener(new MapOpenAltClickListener(this, category));
                    mapsActivity.updateFileButton.setOnClickListener(new MapDownloadNoWaitClickListener(this, category));
                    MapProgressThread mapProgressThread = new MapProgressThread(this, category);
                    mapProgressThread.start();
                } else {
                    // The file exists and an update is pending but idle, so the panel offers both
                    // open and update. Updating goes through MapDownloadWaitClickListener, which
                    // opens the map after downloading.
                    mapsActivity.updateFileView.setVisibility(View.VISIBLE);
                    mapsActivity.pendingMap = category;
                    mapsActivity.updateFileInfoText.setText(R.string.resources_str14);
                    mapsActivity.updateFileButton.setVisibility(View.VISIBLE);
                    mapsActivity.downloadProgressBar.setVisibility(View.GONE);
                    mapsActivity.openFileButton.setText(R.string.resources_str17);
                    mapsActivity.openFileButton.setVisibility(View.VISIBLE);
                    mapsActivity.openedFileNameText.setText(category.getCode());
                    mapsActivity.openFileButton.setOnClickListener(new MapOpenClickListener(this, category));
                    mapsActivity.updateFileButton.setOnClickListener(new MapDownloadWaitClickListener(this, category));
                }
            } else {
                // The file exists with no pending update, so the map opens directly without the
                // panel.
                mapsActivity.openSmartMap(category);
            }
        }
    }
}
