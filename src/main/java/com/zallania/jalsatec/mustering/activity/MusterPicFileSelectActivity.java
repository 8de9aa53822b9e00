/*
 * Lets the user view or edit the pictures of one muster point in a grid. The point comes from the
 * intent's "musteringPointEntity" extra, and its picture list goes to both the event handler and
 * the grid adapter; in edit mode a placeholder item is appended at the end of that list and new
 * pictures are inserted in front of it. Pictures arrive through onActivityResult, from the camera
 * screen under request 1 or from MusterChooseLocalPicActivity.selectedFiles under request 2.
 * onBackPressed takes the placeholder off again, stores the list on the point and returns the
 * point with result code 1.
 */
package com.zallania.jalsatec.mustering.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;

import androidx.databinding.DataBindingUtil;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.MusterPicFileSelectBinding;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.mustering.adapter.MusterPicFileAdapter;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.SelectPicActivityEventHandler;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterPicture;
import com.zallania.jalsatec.utils.AnimationUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import listener.MusterEventListener;
import logging.Logger;

public class MusterPicFileSelectActivity extends BaseAppCompatActivity implements MusterEventListener {
    GridView gridView;
    View pickItemView;
    List<MusterPicture> picEntities = new ArrayList<>();
    MusterPoint musterPointsStatus;
    MusterPicFileAdapter adapter;

    /**
     * True when the screen only shows a template's pictures, in which case no placeholder item is
     * added.
     */
    boolean isViewTemplate = false;
    long templateId = 0;
    /**
     * Value 1 matches the literal request code used in onRequestPermissionsResult and
     * onActivityResult.
     */
    public static int takePicRequestCode = 1;

    final String className = "MusterPicFileSelectActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Constants.mContext = this;

        // With no extra, picEntities stays the empty list created at field initialisation.
        MusterPoint serializableExtra = (MusterPoint) getIntent().getSerializableExtra("musteringPointEntity");
        musterPointsStatus = serializableExtra;
        if (serializableExtra != null) {
            picEntities = serializableExtra.getPictures();
        }
        // Defaults to 0 when absent and is passed on to the adapter.
        templateId = getIntent().getLongExtra("templateId", 0);
        MusterPicFileSelectBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_muster_pic_file_select);
        // The handler is created before the placeholder is appended, but it receives the same list
        // object the adapter gets.
        SelectPicActivityEventHandler eventHandler = new SelectPicActivityEventHandler(this, picEntities);

        binding.setSelectPicEventHandler(eventHandler);

        pickItemView = findViewById(R.id.pic_select_item_view);
        gridView = findViewById(R.id.grid_view);
        isViewTemplate = getIntent().getBooleanExtra("isViewMusterTemplate", false);
        if (!isViewTemplate) {
            // trailing placeholder item used to add new pictures
            MusterPicture addSelectItem = new MusterPicture();
            addSelectItem.setUploaded(true);
            picEntities.add(addSelectItem);
        }
        adapter = new MusterPicFileAdapter(this, picEntities, isViewTemplate, templateId);
        gridView.setAdapter(adapter);
    }

    /**
     * Returns true only when the selection panel was visible and has just been hidden.
     */
    public boolean hideSelectItemView() {
        if (pickItemView.getVisibility() == View.VISIBLE) {
            pickItemView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * The animation is attached before the panel becomes visible, so it plays as the panel
     * appears.
     */
    public void showSelectItemView() {
        TranslateAnimation show = AnimationUtil.moveToViewLocation();
        pickItemView.setAnimation(show);
        pickItemView.setVisibility(View.VISIBLE);
    }

    @Override
    public void musterUserListUpdate() {

    }

    @Override
    public void musterReportInfo(String xmppmsg) {

    }

    @Override
    public void musterReportRes(String xmppmsg) {

    }

    @Override
    public void offlineSubmit(MusterUser userView) {

    }

    @Override
    public void offlineSubmit(List<MusterUser> list) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: a missing "path" extra ends handling early, and any exception is
        // swallowed, so the grid simply stays as it was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                String filePath = data.getStringExtra("path");
                if (filePath == null) {
                    return;
                }
                File file = new File(filePath);
                // The logged existence check does not stop the picture from being added when the
                // file is missing.
                Logger.log(className, "picPath=" + filePath + " isexits=" + file.exists());
                // a picture on the device is its thumbnail; its file path stays empty until the
                // template's save uploads it and keeps the server's url there
                MusterPicture musterPicture = new MusterPicture();
                musterPicture.setThumbnailPath(filePath);
                musterPicture.setFileName(file.getName());
                // Inserting at size - 1 keeps the placeholder last: [a, placeholder] becomes [a,
                // new, placeholder].
                if (picEntities.size() > 0) {
                    picEntities.add(picEntities.size() - 1, musterPicture);
                } else {
                    picEntities.add(musterPicture);
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
        } else if (requestCode == 2 && resultCode == 1) {
            List<MusterPicture> picFileList = new ArrayList<>();
            Set<String> keySet = MusterChooseLocalPicActivity.selectedFiles.keySet();
            for (String path : keySet) {
                File file = new File(path);
                MusterPicture musterPicture = new MusterPicture();
                musterPicture.setThumbnailPath(path);
                musterPicture.setFileName(file.getName());
                picFileList.add(musterPicture);
            }
            if (picEntities.size() > 0) {
                // Same insertion rule as the camera branch, so the whole batch lands in front of
                // the placeholder.
                picEntities.addAll(picEntities.size() - 1, picFileList);
            } else {
                picEntities.addAll(picFileList);
            }
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Drops the trailing placeholder in edit mode, so it is not returned with the
        // point.
        if (!isViewTemplate && picEntities.size() > 0) {
            picEntities.remove(picEntities.size() - 1);
        }
        // The list is written back onto the point and returned under the same key it arrived with,
        // with result code 1, before the activity closes.
        musterPointsStatus.setPictures(picEntities);
        Intent intent = new Intent();
        intent.putExtra("musteringPointEntity", musterPointsStatus);
        MusterPicFileSelectActivity.this.setResult(1, intent);
        super.onBackPressed();
    }

    @Override
    public void eventStart(String xmppmsg) {

    }

    @Override
    public void eventEnd(String xmppmsg) {

    }

    @Override
    public void offlineChanged() {

    }

    @Override
    protected void onDestroy() {
        MusterEventDetailsActivity.eventListeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (PermissionUtils.checkPermission(grantResults)) {
                Intent intent = new Intent(this, TakePicActivity.class);
                intent.putExtra("isMusterTakePic", true);
                intent.putExtra("isNeedEncryptFile", false);
                startActivityForResult(intent, 1);
            }
        } else if (grantResults.length > 0 && requestCode == 5) {
            boolean isGrantedIBeaconPermission = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isGrantedIBeaconPermission = false;
                }
            }

            if (!isGrantedIBeaconPermission) {
                MyMessageDialog.Builder ibeaconDialog = new MyMessageDialog.Builder(MusterPicFileSelectActivity.this);
                ibeaconDialog.setMessageRes(R.string.permission_request_info3);
                ibeaconDialog.setTitleRes(R.string.dialog_title);
                ibeaconDialog.setPositiveButtonRes(R.string.open_gps_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Logger.log("zed", "startActivity 1");
                            Intent intent = new Intent();
                            // The settings intent targets this app's own package details page,
                            // built from getPackageName.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            MusterPicFileSelectActivity.this.startActivity(intent);
                            Logger.log("zed", "startActivity 2");
                        } catch (Exception e) {
                            Logger.log("zed", "startActivity error=" + e.toString());
                            e.printStackTrace();
                        }
                        // The dialog is dismissed whether or not the settings screen could be
                        // started.
                        dialog.dismiss();
                    }
                });
                ibeaconDialog.setNegativeButtonRes(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                ibeaconDialog.buildAlertDialog().show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Each return to the foreground sets the shared context again, and the screen closes
        // itself when Constants.isActive is false.
        Constants.mContext = this;
        super.onResume();
        if (!Constants.isActive) {
            this.finish();
        }
    }

}
