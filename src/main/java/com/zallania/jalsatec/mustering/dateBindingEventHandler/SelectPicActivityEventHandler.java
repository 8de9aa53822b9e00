/*
 * Click handlers for a picture-selection screen, bound to a MusterPicFileSelectActivity and the
 * list of pictures already chosen for it. The upload icon opens a chooser panel on the activity
 * unless the list already has six entries. The chooser's options close the panel, ask for a
 * permission where needed, and then launch either the camera screen or the local-picture picker.
 * Results come back to the activity under request code 1 for the camera and 2 for the local
 * picker.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.mustering.activity.MusterChooseLocalPicActivity;
import com.zallania.jalsatec.mustering.activity.MusterPicFileSelectActivity;
import com.zallania.jalsatec.mustering.entity.MusterPicture;

import java.util.List;

public class SelectPicActivityEventHandler {
    MusterPicFileSelectActivity activity;
    /**
     * Stored as passed, not copied; its size when a click arrives caps further picks at six.
     */
    List<MusterPicture> selectedFiles;
    public SelectPicActivityEventHandler(MusterPicFileSelectActivity activity,List<MusterPicture> selectedFiles){
        this.activity=activity;
        this.selectedFiles=selectedFiles;
    }
    public void onClickBack(View view){
        // A true result from hideSelectItemView consumes the click; only a false one falls through
        // to the normal back action.
        if(!activity.hideSelectItemView()){
            activity.onBackPressed();
        }
    }
    public void onClickCancelItem(View view){
        activity.hideSelectItemView();
    }
    public void onClickTakePic(View view){
        activity.hideSelectItemView();
        String[] permissions = {Manifest.permission.CAMERA};
        // If this returns false, nothing is launched in this call; the permission request is keyed
        // to takePicRequestCode, while the camera launch itself uses code 1.
        if(com.zallania.jalsatec.utils.PermissionUtils.checkAndApplyfPermissionActivity(activity, permissions, MusterPicFileSelectActivity.takePicRequestCode)){
            Intent intent = new Intent(activity, TakePicActivity.class);
            intent.putExtra("isMusterTakePic", true);
            intent.putExtra("isNeedEncryptFile", false);
            activity.startActivityForResult(intent, 1);
        }

    }
    public void onClickChooseLocalUpload(View view){
        activity.hideSelectItemView();
        // Below Android 13 (TIRAMISU), the picker is gated on the write-external-storage
        // permission with request code 5; from 13 on, it opens without that check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if(com.zallania.jalsatec.utils.PermissionUtils.checkAndApplyfPermissionActivity(activity, permissions,5)){
                ChatActivity.checkInPending=true;
                Intent intent=new Intent();
                intent.setClass(activity,MusterChooseLocalPicActivity.class);
                intent.putExtra("chooseType",1);
                // The picker is allowed only the remaining slots: with 4 entries already in the
                // list, it gets 6 - 4 = 2.
                intent.putExtra("maxFiles",6-selectedFiles.size());
                activity.startActivityForResult(intent,2);
            }
        }else{
            ChatActivity.checkInPending=true;
            Intent intent=new Intent();
            intent.setClass(activity,MusterChooseLocalPicActivity.class);
            intent.putExtra("chooseType",1);
            intent.putExtra("maxFiles",6-selectedFiles.size());
            activity.startActivityForResult(intent,2);
        }

    }
    public void onClickUploadIcon(View view){
        // With 6 entries, the add tile included, the chooser is not shown, only a toast.
        if(selectedFiles.size()>=6){
            Toast.makeText(activity, R.string.muster_str21, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.showSelectItemView();
    }
}
