/*
 * Handles the clicks on the muster statistics screen, using the activity, the current user's
 * MusterUser and the MusterSummary given to the constructor. Submitting a report takes one of two
 * paths. If the user already has a reply time, the existing report opens. Otherwise a new report
 * is filed: offline it is built and stored locally, then pushed to every listener in
 * MusterEventDetailsActivity.eventListeners; online it goes out through NoticeSender, and a
 * progress view tracks the request. Ending a muster is refused with an error dialog while offline,
 * and online it needs a confirmation first. All of these paths read the shared static state in
 * Constants and ChatActivity.currentGroup2.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import com.zallania.jalsatec.mustering.activity.MusterEventStaticsActivity;
import com.zallania.jalsatec.mustering.activity.MusterMemberSubmitActivity;
import com.zallania.jalsatec.mustering.activity.MusterUsersActivity;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import logging.Logger;

import org.json.JSONObject;

public class ManagerMusterStaticsActivityHandler {
    MusterEventStaticsActivity activity;
    MusterSummary musteringEntity;
    MusterUser musterUserEntity;
    public ManagerMusterStaticsActivityHandler(MusterEventStaticsActivity activity,
                                               MusterUser musterUserEntity, MusterSummary musteringEntity) {
        this.activity = activity;
        this.musteringEntity = musteringEntity;
        this.musterUserEntity = musterUserEntity;
    }

    public void onClickBack(View v) {
        activity.onBackPressed();
    }

    public void onMyReportPointCheckIconClick(View v) {
    }

    public void onMyReportPointItemClick(View v) {
    }

    public void onClickStaticsView(View v) {
        // Starts MusterUsersActivity with the summary as a plain start; no result is expected
        // back.
        Intent intent = new Intent(activity, MusterUsersActivity.class);
        intent.putExtra("musteringEntity", musteringEntity);
        activity.startActivity(intent);
    }
    public void onClickSubmitMusterReport(View v) {
        try {
            if (musterUserEntity.getReplyTime() != 0) {
                // Already reported: open the existing report
                Intent intent = new Intent(activity, MusterMemberSubmitActivity.class);
                intent.putExtra("isMyReport", true);
                Logger.log("TAG", "musterReportInfo test7=" + musteringEntity.getExpireTime() + "," + musterUserEntity.getReplyTime());
                intent.putExtra("musterUserEntity", musterUserEntity);
                intent.putExtra("musteringEntity", musteringEntity);
                // Request code 1 lets the activity react when the report screen closes, and the
                // return keeps the new-report steps below from running for a user who already
                // reported.
                activity.startActivityForResult(intent, 1);
                return;
            }
            JSONObject msg = new JSONObject();
            msg.put("group_id", musteringEntity.getCreateTime());
            JSONObject report = new JSONObject();
            report.put("muster_id", musteringEntity.getEndTime());
            report.put("muster_point_id", musteringEntity.getLastCheckTime());
            msg.put("report", report);


            try {
                MessageEntity entity = new MessageEntity();
                entity.setSenderShortNum(Constants.shortNum);
                entity.setCacheTime(musteringEntity.getEndTime());

                JSONObject extendInfo = new JSONObject();
                extendInfo.put("muster_id", musteringEntity.getEndTime());
                extendInfo.put("muster_subject", musteringEntity.getSubject());
                extendInfo.put("muster_point_id", musteringEntity.getLastCheckTime());
                extendInfo.put("muster_point_name", musteringEntity.getLocation());

                // The local path field carries the JSON text of extendInfo, not a file path.
                String localPath = extendInfo.toString();
                entity.setLocalPath(localPath);
                entity.setMessageType((byte) 115);
                entity.setMessageContent(musteringEntity.getSubject());
                entity.setGroupId(musteringEntity.getCreateTime());
                // The entity is cached in ChatActivity.groupCache under the decimal string of
                // getEndTime(), with message type 115. Any exception while building it is dropped
                // and the method carries on.
                ChatActivity.groupCache.put("" + musteringEntity.getEndTime(), entity);
            } catch (Exception e) {

            }

            msg.put("device_uuid", UUIDUtils.getDeviceUUID(Constants.mContext));
        } catch (Exception e) {

        }

        // Offline, the report exists only on this device. Online, it is sent and the activity
        // waits on the returned key.
        if (Constants.isOffline) {
            MusterUser
                    userEntity = new MusterUser();
            // Location time and department id both take Constants.shortNum, and sign state is 1.
            // Reply, read and confirm times copy getLastCheckTime(), getEndTime() and
            // getCreateTime() of the summary, and send time is the current clock.
            userEntity.setAddress(
                    ChatActivity.currentGroup2.getMessageContent());
            userEntity.setLocationTime(Constants.shortNum);
            userEntity.setSignState(1);
            userEntity.setReplyTime(musteringEntity.getLastCheckTime());
            userEntity.setReadTime(musteringEntity.getEndTime());
            userEntity.setConfirmTime(musteringEntity.getCreateTime());
            userEntity.setSendTime(System.currentTimeMillis());
            userEntity.setDepartmentId(Constants.shortNum);

            // The row is written before the screen and the listeners are updated, so they see a
            // report that is already stored.
            new MusterReportUsersDao().insertMember(userEntity);
            activity.updateMyReport(userEntity);

            try {
                // Listeners are called in list order with the new record. An exception from one
                // stops the rest and is only printed; the database insert stays in place.
                for (int i = 0; i < MusterEventDetailsActivity.eventListeners.size(); i++) {
                    MusterEventDetailsActivity.eventListeners.get(i)
                            .offlineSubmit(userEntity);
                }
            } catch (Exception offlineException) {
                offlineException.printStackTrace();
            }
        } else {
            // The int returned by sendMusterReport is handed to showProgressView, which ties the
            // progress display to this request.
            int reportKey = NoticeSender.sendMusterReport(musteringEntity.getCreateTime(), musteringEntity.getEndTime(), musteringEntity.getLastCheckTime());

            activity.showProgressView(reportKey);
        }
    }

    public void onClickMusterEnd(View v) {
        if (Constants.isOffline) {
            // The offline dialog is built from the clicked view's context and shows only an OK
            // button.
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(v.getContext());
            builder.setMessageRes(R.string.network_error);
            builder.setTitleRes(R.string.dialog_title);
            builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeHidden(true);
            builder.buildAlertDialog().show();
        } else {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(activity);
            // The string resource holds the placeholder [%1], which is replaced by the subject
            // wrapped in bold tags; for a subject of Drill the text gets <b>Drill</b> before
            // Html.fromHtml renders it.
            String allCountMsgContent = activity.getString(R.string.muster_str105).replace("[%1]", "<b>"+musteringEntity.getSubject()+"</b>");
            builder.setMessageSpanned(Html.fromHtml(allCountMsgContent));
            builder.setTitleRes(R.string.dialog_title);
            builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    activity.showProgressView();

                    String firstGroupMessageContent = ChatActivity.currentGroup2.getMessageContent();
                    String firstGroupMessageFileName = "";
                    // Content and file name come from currentGroup2. With a non-blank file URL and
                    // a send duration of 0, the URL becomes both the content and the file name;
                    // for example, URL u with duration 0 gives content u and name u. With a
                    // non-blank file size and a nonzero duration, the content is kept and the size
                    // string becomes the name. Otherwise the name stays empty.
                    boolean hasFileUrl = false, hasFileSize = false;

                    if (ChatActivity.currentGroup2.getFileUrl() != null && !ChatActivity.currentGroup2.getFileUrl().trim().equals("")
                            && ChatActivity.currentGroup2.getSendDuration() == 0) {
                        firstGroupMessageContent = ChatActivity.currentGroup2.getFileUrl();

                        hasFileUrl = true;
                    }

                    if (ChatActivity.currentGroup2.getFileSize() != null && !ChatActivity.currentGroup2.getFileSize().trim().equals("")
                            && ChatActivity.currentGroup2.getSendDuration() != 0) {

                        hasFileSize = true;
                    }

                    if (hasFileUrl) {
                        firstGroupMessageFileName = ChatActivity.currentGroup2.getFileUrl();

                    } else {
                        if (hasFileSize) {
                            firstGroupMessageFileName = ChatActivity.currentGroup2.getFileSize();
                        }
                    }

                    // The close request uses getCreateTime() and getEndTime() from the summary,
                    // plus the content and file name chosen above.
                    NoticeSender.sendMusterCloseRequest(musteringEntity.getCreateTime(), musteringEntity.getEndTime(),
                            firstGroupMessageContent, firstGroupMessageFileName);

                    // The dialog is dismissed only after the close request has been issued.
                    dialog.dismiss();

                }
            });

            builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.buildAlertDialog().show();
        }
    }
}
