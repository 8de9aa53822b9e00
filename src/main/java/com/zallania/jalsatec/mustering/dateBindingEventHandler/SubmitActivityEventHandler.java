/*
 * Click handlers for the screen where a member submits a muster report. Online, the report goes
 * out through NoticeSender, and the returned push id is handed to the activity's progress view.
 * Offline, a MusterUser record is built from the current group and the user, then stored through
 * MusterReportUsersDao. The record is also passed to each listener registered on
 * MusterEventDetailsActivity and returned to the caller as the activity result with code 1 before
 * the screen finishes.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import com.zallania.jalsatec.mustering.activity.MusterMemberSubmitActivity;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;

public class SubmitActivityEventHandler {
    MusterMemberSubmitActivity activity;
    MusterSummary summary;
    MusterUser user;
    public SubmitActivityEventHandler(MusterMemberSubmitActivity activity,MusterSummary summary, MusterUser user){
        this.activity=activity;
        this.summary=summary;
        this.user=user;
    }

    public void onClickBack(View view){
        activity.onBackPressed();
    }
    public void onClickSubmitMusterReport(View view) {
        if (Constants.isOffline) {
            MusterUser offlineUser = new MusterUser();
            offlineUser.setAddress(ChatActivity.currentGroup.getAddress());
            offlineUser.setLocationTime(Constants.shortNum);
            // Every offline submission gets signState 1, and sendTime is the current clock in
            // milliseconds.
            offlineUser.setSignState(1);
            offlineUser.setReplyTime(user.getPushTime());
            offlineUser.setReadTime(user.getReadTime());
            offlineUser.setConfirmTime(ChatActivity.currentGroup.getGroupId());
            offlineUser.setSendTime(System.currentTimeMillis());
            offlineUser.setDepartmentId(user.getDepartmentId());
            offlineUser.setUserCode(user.getUserCode());
            MusterReportUsersDao reportUsersDao = new MusterReportUsersDao();
            reportUsersDao.insertMember(offlineUser);
            // A listener that throws ends the loop for the listeners after it. The exception is
            // only printed, so the result is still set and the screen still finishes.
            try {
                for (int k = 0; k < MusterEventDetailsActivity.eventListeners.size(); k++){
                    MusterEventDetailsActivity.eventListeners.get(k).offlineSubmit(offlineUser);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            Intent intent = new Intent();
            intent.putExtra("reportedMusterUserEntity", offlineUser);
            // Result code 1, with the record under the extra key reportedMusterUserEntity.
            activity.setResult(1, intent);
            activity.finish();
        } else {
            int pushId;
            // When the user's department id equals the local shortNum, the shorter overload is
            // used; for anyone else, the user object is sent as well.
            if (user.getDepartmentId() == Constants.shortNum) {
                pushId = NoticeSender.sendMusterReport(ChatActivity.currentGroup.getGroupId(), user.getReadTime(), user.getPushTime());
            } else {
                pushId = NoticeSender.sendMusterReport(ChatActivity.currentGroup.getGroupId(), user.getReadTime(), user.getPushTime(), user);
            }
            // The push id from whichever overload ran is handed to the progress view; the screen
            // stays open.
            activity.showProgressView(pushId);
        }
    }
}
