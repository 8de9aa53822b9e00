/*
 * Handles the taps on the risk report screen, working against a shared RiskReportActivity and the
 * Task2 report being built. Most handlers hide the keyboard first, then call back into the
 * activity or launch another screen for a result. The attachment handlers (file, photo, video,
 * audio) each run only when a permission check returns true, and then close the file-select panel.
 * Submission checks for an attachment or URL before calling activity.submitReport, and the
 * location handler passes the report's current values plus map scope data to the location picker.
 */
package com.zallania.jalsatec.alert.riskReport.eventHandler;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.alert.riskReport.activity.RiskReportActivity;
import com.zallania.jalsatec.alert.riskReport.activity.RiskReportLocationSelectActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.AttachmentItem;
import com.zallania.jalsatec.entity.Task2;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.support.JNIMsgProxy;

import java.util.List;

import logging.Logger;

public class RiskReportEventHandler {
    RiskReportActivity activity;

    /**
     * Report being edited; its fields supply the submit check, the video duration extra and the
     * location picker extras.
     */
    Task2 report;
    public RiskReportEventHandler(RiskReportActivity activity, Task2 report){
        this.activity = activity;
        this.report = report;
    }

    /**
     * Besides hiding the keyboard, it replaces the view's click listener with an empty one, so
     * later taps on this view run no handler code.
     */
    public void onNullClick(View view){
        activity.hideKeyboard();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }


    public void onClickCancelItem(View view){
        activity.hideKeyboard();
        activity.hideFileSelectView();
    }


    /**
     * Back and close both go through onBackPressed, so they share whatever back handling the
     * activity defines.
     */
    public void onClickBack(View view) {
        activity.hideKeyboard();
        activity.onBackPressed();
    }

    public void onClickClose(View view) {
        activity.hideKeyboard();
        activity.onBackPressed();
    }

    /**
     * MIME types passed to the document picker in onClickSelectFiles through EXTRA_MIME_TYPES.
     */
    public static final String audioMime = "audio/*";
    public static final String videoMp4Mime = "video/mp4";
    public static final String videoQuicktimeMime = "video/quicktime";
    public static final String imageJpegMime = "image/jpeg";
    public static final String imagePngMime = "image/png";


    public void onClickSelectFiles(View view){
        activity.hideKeyboard();
        //array of storage permissions
        String[] storagePermissions;
        // From Android 13 (TIRAMISU) the per-media read permissions replace the general storage
        // permission, so the set requested depends on the running SDK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storagePermissions = new String[]{android.Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
        } else {
            storagePermissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        // Permission request code 4 is separate from the activity request code 3 used for the
        // picker result below.
        int storage_permission_Request = 4;
        if (PermissionUtils.checkAndApplyfPermissionActivity(activity, storagePermissions, storage_permission_Request)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // The wildcard type is narrowed by EXTRA_MIME_TYPES, so the picker offers only the
            // five listed types.
            intent.setType("*/*");
            String[] mimeTypes = {audioMime, videoMp4Mime,
                    videoQuicktimeMime, imageJpegMime, imagePngMime};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Single selection: the picker returns at most one file per launch.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            activity.startActivityForResult(intent, 3);
            // The panel closes only after a launch; when the check returns false, the panel stays
            // open and nothing is started.
            activity.hideFileSelectView();
        }
    }


    public void onClickSubmit(View view) {
        boolean shouldBackgroundAlert = false;
        List<AttachmentItem> files = report.getSteps();
        // && binds tighter than ||, so this is true when the list is non-empty and its first item
        // is not selected, or when the URL is non-empty. With no steps and an empty URL, or with
        // one selected step and an empty URL, the dialog is shown instead of submitting.
        if (files.size() > 0 && !files.get(0).isSelected() || !report.getUrl().equals("")) {
            shouldBackgroundAlert = true;
        }

        if(!shouldBackgroundAlert){
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(activity);
            builder.setMessageRes(R.string.risk_report_str17);
            builder.setTitleRes(R.string.dialog_title);

            builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Only the OK button is shown, and it just dismisses the dialog, so the user stays on
            // the form.
            builder.setNegativeHidden(true);

            builder.buildAlertDialog().show();
        }else {
            activity.submitReport();
        }


    }

    public void onClickTryAgainSubmit(View view){
        activity.hideKeyboard();
        activity.refreshBinding();
    }



    public void onClickTakePic(View view){
        activity.hideKeyboard();

        String[] permissions = {Manifest.permission.CAMERA};

        int permission_request = 2;
        // Activity request code 2 matches permission request code 2 here; video uses 1 and
        // location 4.
        if (PermissionUtils.checkAndApplyfPermissionActivity(activity, permissions, permission_request)) {
            // Cleared before each camera or video capture launch.
            ChatActivity.checkInPending = false;
            Intent intent = new Intent(activity, TakePicActivity.class);
            intent.putExtra("isNeedEncryptFile", false);
            activity.startActivityForResult(intent, 2);
            activity.hideFileSelectView();
        }
    }

    public void onClickRecordVideo(View view){
        activity.hideKeyboard();

        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

        int permission_request = 1;
        if (PermissionUtils.checkAndApplyfPermissionActivity(activity, permissions, permission_request)) {
            ChatActivity.checkInPending = false;
            Intent intent = new Intent(activity, RecordVideoActivity.class);
            // The report's level value is passed to the recorder under the duration-limit key.
            intent.putExtra("videoDurationLimit", report.getLevel());
            intent.putExtra("isNeedEncryptFile", false);
            activity.startActivityForResult(intent, 1);
            activity.hideFileSelectView();
        }
    }

    public void onClickRecordAudio(View view){
        activity.hideKeyboard();

        String[] permissions = {Manifest.permission.RECORD_AUDIO};

        int permission_request = 3;
        if (PermissionUtils.checkAndApplyfPermissionActivity(activity, permissions, permission_request)) {
            // Audio opens an in-activity recorder instead of a separate screen, so no activity
            // result code is used.
            activity.showAudioRecorder();
            activity.hideFileSelectView();
        }
    }


    public void onClickLocation(View view){
        activity.hideKeyboard();
        // Sends the report's current values as the preselected point, floor and group defaults so
        // the picker opens on the existing state.
        Intent intent = new Intent(view.getContext(), RiskReportLocationSelectActivity.class);

        intent.putExtra("select_latitude", report.getSpeed());
        intent.putExtra("select_longitude", report.getProgress());
        intent.putExtra("senderFloor", report.getMessage());

        intent.putExtra("group_default_latitude", report.getWeight());
        intent.putExtra("group_default_longitude", report.getVolume());

        // Appending "" turns the group id into the String key of groupVipInfoMap; currentGroup2
        // must be non-null here, as it is dereferenced without a check.
        UserInfo vipInfo = Constants.groupVipInfoMap.get(ChatActivity.currentGroup2.getGroupId() + "");
        if (vipInfo != null) {
            String scope = vipInfo.getDescription();
            Logger.log("cg", "send alert2 vip_mbtiles_building_scope=" + scope);
            intent.putExtra("vip_mbtiles_building_scope", scope);
        } else {
            // Falls back to the VIP user map by the group's VIP user id; if neither map has an
            // entry, the scope extra is left off.
            if (JNIMsgProxy.vipUserMap.get(ChatActivity.currentGroup2.getVipUserId()) != null) {
                UserInfo vipUserInfo = JNIMsgProxy.vipUserMap.get(ChatActivity.currentGroup2.getVipUserId());
                String scope = vipUserInfo.getDescription();
                Logger.log("cg", "send alert3vip_mbtiles_building_scope=" + scope);
                intent.putExtra("vip_mbtiles_building_scope", scope);
            }
        }

        // The result comes back under request code 4, the same number the file picker uses as its
        // permission request code.
        activity.startActivityForResult(intent, 4);
    }





    public void onClickReportAgain(View view){
        activity.hideKeyboard();
        activity.resetReport();
    }
}
