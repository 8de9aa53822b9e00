/*
 * Click handlers for the screen that starts a muster, all working on the MusterPlan held in
 * templateLiveData. The point and department buttons open editor activities for request codes 1
 * and 2. The email and SMS toggles flip the received and confirmed counts between 0 and 1; a group
 * member whose stored info says not admin gets a notice dialog instead. Starting checks the
 * offline flag, shows the progress view and rejects duplicate point names. It then gathers each
 * picture with a local thumbnail but no server path and hands them to a StartMusterUploadThread,
 * which uploads them and sends the start notice.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.mustering.activity.MusterPointEditActivity;
import com.zallania.jalsatec.mustering.activity.MusterSelectDepartmentActivity;
import com.zallania.jalsatec.mustering.activity.StartMusterEventActivity;
import com.zallania.jalsatec.mustering.entity.MusterPicture;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartMusterActivityEventHandler {
    StartMusterEventActivity activity;
    /**
     * Progress overlay: made visible in onClickStart and set GONE here only when point names
     * clash.
     */
    View view;
    final String logTag="StartMusterActivityEventHandler";
    /**
     * Every handler calls getValue() without a null check, so the LiveData must already hold a
     * plan before any click arrives.
     */
    MutableLiveData<MusterPlan> templateLiveData;
    public StartMusterActivityEventHandler(StartMusterEventActivity activity, View view,MutableLiveData<MusterPlan> templateLiveData){
        this.view=view;
        this.activity=activity;
        this.templateLiveData=templateLiveData;
    }
    public void addPoint(View view){
        Intent intent=new Intent(activity, MusterPointEditActivity.class);
        activity.startActivityForResult(intent,1);
    }
    public void onClickBack(View view){
        activity.onBackPressed();
    }
    public void onClickDepartment(View view){
        Intent intent=new Intent(activity, MusterSelectDepartmentActivity.class);
        // The current plan travels as an intent extra, so MusterPlan has to be Serializable or
        // Parcelable for this putExtra overload to accept it.
        intent.putExtra("musterTemplateEntity",templateLiveData.getValue());
        activity.startActivityForResult(intent,2);
    }

    public void onClickNotificationEmail(View view) {
        // Looked up by the current group's id as a string. With no entry, the toggle goes ahead;
        // any exception here is printed and also lets the toggle go ahead.
        try {
            UserInfo gm = Constants.groupVipInfoMap.get(ChatActivity.currentGroup.getGroupId() + "");
            if(gm!=null) {
                if (!gm.isAdmin()) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(view.getContext());
                    builder.setMessageRes(R.string.muster_str101);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            di.dismiss();
                        }
                    });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                    return;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Toggle: a count of 1 becomes 0, and any other value, 0 included, becomes 1.
        if(templateLiveData.getValue().getReceivedCount()==1){
            templateLiveData.getValue().setReceivedCount(0);
            return;
        }
        templateLiveData.getValue().setReceivedCount(1);

    }

    public void onClickNotificationSMS(View view) {
        try {
            UserInfo gm = Constants.groupVipInfoMap.get(ChatActivity.currentGroup.getGroupId() + "");
            if(gm!=null) {
                if (!gm.isAdmin()) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(view.getContext());
                    builder.setMessageRes(R.string.muster_str100);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            di.dismiss();
                        }
                    });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                    return;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Same toggle as the email handler, but on confirmedCount: 1 becomes 0, anything else
        // becomes 1.
        if(templateLiveData.getValue().getConfirmedCount()==1){
            templateLiveData.getValue().setConfirmedCount(0);
            return;
        }
        templateLiveData.getValue().setConfirmedCount(1);

    }
    public void onClickStart(View view){
        // With Constants.isOffline set, nothing is validated or uploaded, and the progress view is
        // not shown.
        if(Constants.isOffline){
            MyMessageDialog.Builder builder=new MyMessageDialog.Builder(view.getContext());
            builder.setMessageRes(R.string.network_error);
            builder.setTitleRes(R.string.dialog_title);
            builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.dismiss();
                }
            });
            builder.setNegativeHidden(true);
            builder.buildAlertDialog().show();
            return;
        }
        // Shown before validation, so the duplicate-name branch below must hide it again before
        // returning.
        this.view.setVisibility(View.VISIBLE);
        activity.hideKeyboard();
        logging.Logger.log(logTag,"onClickStart1");
        List<MusterPoint> points=templateLiveData.getValue().getMusterPoints();
        // Names seen so far, keyed trimmed and lowercased, so " Gate " and "gate" both become
        // "gate" and clash; only the keys matter.
        Map<String,String> map=new HashMap<>();
        for(int i=0;i<points.size();i++){
            String pName=points.get(i).getName();
            // Blank or whitespace-only names are skipped, so several unnamed points never count as
            // duplicates.
            if(pName.trim().equals(""))
                continue;
            if(map.get(pName.trim().toLowerCase())!=null){
                MyMessageDialog.Builder builder=new MyMessageDialog.Builder(activity);
                builder.setMessageRes(R.string.muster_str110);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                    }
                });
                builder.setNegativeHidden(true);
                builder.buildAlertDialog().show();
                this.view.setVisibility(View.GONE);
                return;
            }
            map.put(pName.trim().toLowerCase(),"");
        }
        // Pending pictures have a non-empty thumbnail path and an empty file path; ones that
        // already hold a file path are not sent again.
        List<MusterPicture> files=new ArrayList<>();
        for(int i=0;i<points.size();i++){
            List<MusterPicture> pointFiles=points.get(i).getPictures();
            for(int j=0;j<pointFiles.size();j++){
                MusterPicture picture=pointFiles.get(j);
                if(!picture.getThumbnailPath().equals("")&& picture.getFilePath().equals("")){
                    files.add(picture);
                }
            }
        }
        logging.Logger.log(logTag,"onClickStart2");
        // The thread does the uploading and sending, so this click handler returns at once on the
        // UI thread.
        StartMusterUploadThread thread=new StartMusterUploadThread(this,files);
        thread.start();
    }

}
