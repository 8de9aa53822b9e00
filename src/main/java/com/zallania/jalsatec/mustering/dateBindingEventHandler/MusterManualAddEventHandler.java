/*
 * Saves a member added by hand at a muster point. submitOnClick fills in the MusterUser given to
 * the constructor and gives it a negative id. It then writes the member to both the report-user
 * table and the user table, submits a manual report, tells every registered listener, and closes
 * the screen with result 1.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.view.View;

import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.android.mobile_emergency.app.db.MusterUsersDao;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import com.zallania.jalsatec.mustering.activity.MusterManualAddMemberActivity;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusterManualAddEventHandler {
    final        String                    tag = "MusterManualAddEventHandler";
    MusterSummary musteringEntity;
    MusterManualAddMemberActivity activity;
    MusterPoint musteringPointEntity;
    MusterUser musterUserEntity;

    public MusterManualAddEventHandler(MusterManualAddMemberActivity activity, MusterSummary musteringEntity, MusterPoint musteringPointEntity, MusterUser musterUserEntity) {
        this.activity = activity;
        this.musteringPointEntity = musteringPointEntity;
        this.musteringEntity = musteringEntity;
        this.musterUserEntity = musterUserEntity;
    }

    public void onClickBack(View v) {
        Logger.log(tag,"onClickBack");
        activity.finish();
    }

    public void submitOnClick(View view) {

        Logger.log(tag, "submitOnClick getComment=" + musterUserEntity.getUserCode());

        // Reply time is the point's sign time, read time is the summary's end time, and confirm
        // time is currentGroup2's receiver id. The sort key is a new UUID that keys the map passed
        // to submitManualReport below.
        musterUserEntity.setAddress(ChatActivity.currentGroup2.getMessageContent());
        musterUserEntity.setLocationTime(Constants.shortNum);
        musterUserEntity.setSignState(1);
        musterUserEntity.setReplyTime(musteringPointEntity.getSignTime());
        musterUserEntity.setReadTime(musteringEntity.getEndTime());
        musterUserEntity.setConfirmTime(ChatActivity.currentGroup2.getReceiverId());
        musterUserEntity.setSendTime(System.currentTimeMillis());
        musterUserEntity.setSortKey(UUIDUtils.getUUID());

        // Manually added members get negative ids below the current minimum
        MusterReportUsersDao reportUsersDao = new MusterReportUsersDao();
        long minUserId = reportUsersDao.getMinManualMemberUserId(musterUserEntity.getReadTime());
        // The minimum is looked up for the muster in the read time just set. When no negative id
        // exists yet (minimum 0 or above), the member gets -1; with a minimum of -3, the member
        // gets -4.
        if (minUserId >= 0) {
            musterUserEntity.setDepartmentId(-1);
        } else {
            musterUserEntity.setDepartmentId(minUserId - 1);
        }

        // The same object goes into the report-user table and, as a one-element list, into the
        // user table.
        reportUsersDao.insertMember(musterUserEntity);

        MusterUsersDao musterUsersDao = new MusterUsersDao();
        List<MusterUser> musterUsers = new ArrayList<MusterUser>();
        musterUsers.add(musterUserEntity);
        musterUsersDao.insertMembers(musterUsers);

        Map<String, MusterUser> map = new HashMap<String, MusterUser>();

        map.put(musterUserEntity.getSortKey() + "", musterUserEntity);
        // submitManualReport gets the group receiver id, the muster end time, the point sign time,
        // and the member mapped by its sort key string.
        musterUsersDao.submitManualReport(
                ChatActivity.currentGroup2.getReceiverId(),
                musteringEntity.getEndTime(),
                musteringPointEntity.getSignTime(),
                map);

        try {
            // Each listener gets offlineSubmit with the new member. An exception stops the rest of
            // the loop and is printed, but the result is still set and the screen closes.
            for (int i = 0; i < MusterEventDetailsActivity.eventListeners.size(); i++) {
                MusterEventDetailsActivity.eventListeners.get(i).offlineSubmit(musterUserEntity);
            }
        } catch (Exception offlineException) {
            offlineException.printStackTrace();
        }

        // Result code 1 reaches the caller that started this screen for a result.
        activity.setResult(1);
        activity.finish();
    }
}
