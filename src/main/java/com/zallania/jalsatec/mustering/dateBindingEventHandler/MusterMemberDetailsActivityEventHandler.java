/*
 * Click handlers for one member's muster details, built around a MutableLiveData holding that
 * member's MusterUser. With no reply time, submit files a report. Offline, the held record is
 * updated, stored and passed to every listener in MusterEventDetailsActivity.eventListeners.
 * Online, a loading view is shown and the report is sent through NoticeSender. With a reply time,
 * submit opens MusterMemberSubmitActivity on the existing report instead.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import com.zallania.jalsatec.mustering.activity.MusterMemberDetailsActivity;
import com.zallania.jalsatec.mustering.activity.MusterMemberSubmitActivity;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

public class MusterMemberDetailsActivityEventHandler {
    MusterMemberDetailsActivity activity;
    MusterSummary musteringEntity;
    View loadingView;
    MutableLiveData<MusterUser> musterUserData;

    public MusterMemberDetailsActivityEventHandler(
            MusterMemberDetailsActivity activity,
            View loadingView,
            MutableLiveData<MusterUser> musterUserData, MusterSummary musteringEntity) {
        this.loadingView = loadingView;
        this.activity = activity;
        this.musterUserData = musterUserData;
        this.musteringEntity = musteringEntity;
    }

    public void onClickBack(View v) {
        activity.onBackPressed();
    }

    public void onClickSubmit(View v) {
        MusterUser userEntity = musterUserData.getValue();

        // A reply time of 0 means the member has not reported yet.
        if (userEntity.getReplyTime() == 0) {
            if (Constants.isOffline) {
                MusterUser
                        muv = musterUserData.getValue();
                muv.setAddress(
                        ChatActivity.currentGroup2.getMessageContent());
                muv.setLocationTime(Constants.shortNum);
                muv.setSignState(1);
                muv.setReplyTime(userEntity.getPushTime());
                muv.setReadTime(userEntity.getReadTime());
                muv.setConfirmTime(
                        ChatActivity.currentGroup2.getReceiverId());
                muv.setSendTime(System.currentTimeMillis());
                muv.setDepartmentId(userEntity.getDepartmentId());
                List<MusterPoint> musterPoints = musteringEntity.getMusterPoints();
                // Finds the first muster point whose sign time equals the new reply time and
                // stores that point's name in the mobile field. If no point matches, mobile is
                // left as it was.
                for (int i = 0; i < musterPoints.size(); i++) {
                    if (musterPoints.get(i).getSignTime() == muv.getReplyTime()) {
                        muv.setMobile(musterPoints.get(i).getName());
                        break;
                    }
                }
                // setValue notifies LiveData observers, so the screen shows the updated record
                // before it is stored and sent to the listeners.
                musterUserData.setValue(muv);
                new MusterReportUsersDao().insertMember(muv);
                try {
                    for (int i = 0; i < MusterEventDetailsActivity.eventListeners.size(); i++) {
                        MusterEventDetailsActivity.eventListeners.get(i)
                                .offlineSubmit(muv);
                    }
                } catch (Exception offlineException) {
                    offlineException.printStackTrace();
                }
            } else {
                loadingView.setVisibility(View.VISIBLE);
                // When the member's department id equals Constants.shortNum, the three-argument
                // sendMusterReport is used. Otherwise the member record is passed as well. In both
                // cases the returned key drives showProgressView.
                if (musterUserData.getValue().getDepartmentId() == Constants.shortNum) {

                    activity.showProgressView(NoticeSender.sendMusterReport(
                            ChatActivity.currentGroup2.getReceiverId(),
                            userEntity.getReadTime(),
                            userEntity.getPushTime()));
                } else {

                    activity.showProgressView(NoticeSender.sendMusterReport(
                            ChatActivity.currentGroup2.getReceiverId(),
                            userEntity.getReadTime(),
                            userEntity.getPushTime(), userEntity
                    ));
                }
            }
        } else {
            Intent intent = new Intent(activity, MusterMemberSubmitActivity.class);
            // A zero push time is filled from the reply time, and a zero last-check time on the
            // summary from its expire time. Both objects are changed before they go into the
            // intent.
            if (userEntity.getPushTime() == 0) {
                userEntity.setPushTime(userEntity.getReplyTime());
            }

            intent.putExtra("musterUserEntity", userEntity);
            if (musteringEntity.getLastCheckTime() == 0) {
                musteringEntity.setLastCheckTime(musteringEntity.getExpireTime());
            }
            intent.putExtra("musteringEntity", musteringEntity);
            // Request code 1 returns control to this activity when the submit screen closes.
            activity.startActivityForResult(intent, 1);
        }
    }
}
