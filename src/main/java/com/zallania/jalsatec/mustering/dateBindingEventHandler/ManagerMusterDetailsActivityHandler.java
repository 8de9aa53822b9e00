/*
 * Handles taps on the muster event details screen for one muster (musterEntity) and the current
 * user's entry in it (userEntity). Ending a muster asks for confirmation, then sends a close
 * request whose description and image URL are taken from ChatActivity.currentGroup2. Submitting a
 * report opens the existing report when there is one. Otherwise it caches a message entity in
 * ChatActivity.groupCache, then either saves the report locally and notifies listeners when
 * offline, or sends it through NoticeSender and shows progress tied to the returned message index.
 * Static fields on ChatActivity and MusterEventDetailsActivity must be populated before these
 * handlers run.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import com.zallania.jalsatec.mustering.activity.MusterMemberSubmitActivity;
import com.zallania.jalsatec.mustering.activity.MusterUsersActivity;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;

import org.json.JSONObject;

import logging.Logger;

public class ManagerMusterDetailsActivityHandler {
    MusterEventDetailsActivity activity;
    MusterSummary musterEntity;
    MusterUser userEntity;
    public ManagerMusterDetailsActivityHandler(MusterEventDetailsActivity activity, MusterUser userEntity, MusterSummary musterEntity){
        this.activity = activity;
        this.musterEntity = musterEntity;
        this.userEntity = userEntity;
    }

    public void onMyReportPointCheckIconClick(View view){

    }

    public void onMyReportPointItemClick(View view){

    }

    public void onClickBack(View view){
        activity.onBackPressed();
    }

    public void onClickMusterEnd(View view){
        // Ending a muster needs the network. Offline, only an error dialog appears, and the
        // confirmation is never shown.
        if(Constants.isOffline){
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(view.getContext());
            builder.setMessage(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();

            return;
        }

        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(activity);
        String musterEndMessage = activity.getString(R.string.muster_str105);
        // The subject is HTML-escaped before it is wrapped in bold and parsed by Html.fromHtml, so
        // "A<B" displays literally as A<B. String.valueOf turns a null subject into "null".
        musterEndMessage = musterEndMessage.replace("[%1]", "<b>" + TextUtils.htmlEncode(String.valueOf(musterEntity.getSubject())) + "</b>");
        builder.setMessageSpanned(Html.fromHtml(musterEndMessage));
        builder.setTitle(R.string.dialog_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                // Progress is shown without an index here, unlike report submission, which passes
                // the message index.
                activity.showProgress();
                String groupDesc = ChatActivity.currentGroup2.getGroupName();
                boolean bAnnouncement = false ;
                // The description defaults to the group name. Only type-0 groups with a non-blank
                // announcement use the announcement instead, and that announcement is then also
                // sent as the image URL.
                if( ChatActivity.currentGroup2.getAnnouncement() != null && ! ChatActivity.currentGroup2.getAnnouncement().trim().equals("") && ChatActivity.currentGroup2.getGroupType() == 0){
                    groupDesc = ChatActivity.currentGroup2.getAnnouncement();
                    bAnnouncement = true ;
                }

                boolean isPublishAvatar = false ;
                // For example, a type-2 group with avatar "u" sends its group name and "u". A
                // type-0 group with a blank announcement sends its group name and an empty URL,
                // because type 0 never uses the avatar.
                if(ChatActivity.currentGroup2.getAvatarUrl() != null &&  !ChatActivity.currentGroup2.getAvatarUrl().trim().equals("") &&  ChatActivity.currentGroup2.getGroupType() != 0){
                    isPublishAvatar = true ;
                }

                String _groupAvatarUrl = "" ;
                if(bAnnouncement){
                    _groupAvatarUrl = ChatActivity.currentGroup2.getAnnouncement() ;
                }else if(isPublishAvatar) {
                    _groupAvatarUrl = ChatActivity.currentGroup2.getAvatarUrl() ;
                }

                // The dialog is dismissed only after the close request has been issued.
                NoticeSender.sendMusterCloseRequest(musterEntity.getGroupId(), musterEntity.getMusterId(), groupDesc,_groupAvatarUrl);

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    public void onClickStaticsView(View view){
        // Opens the member list with the muster as the "musteringEntity" extra. No result is
        // expected back.
        Intent intent = new Intent(activity, MusterUsersActivity.class);
        intent.putExtra("musteringEntity", musterEntity);
        activity.startActivity(intent);
    }

    /**
     * A non-zero reply time (the reported point) means this user already reported. In that case their existing report
     * opens read-style instead of a new one being sent.
     */
    public void onClickSubmitMusterReport(View view){

        try{
            if(userEntity.getReplyTime() != 0){
                Intent intent = new Intent(activity, MusterMemberSubmitActivity.class);
                intent.putExtra("isMyReport", true);
                Logger.log("TAG", "musterReportInfo test7=" + musterEntity.getReportInfo() + "," + userEntity.getReportTime());
                intent.putExtra("musterUserEntity", userEntity);
                intent.putExtra("musteringEntity", musterEntity);
                // Returning here means an existing report is neither cached nor sent again.
                activity.startActivityForResult(intent, 1);
                return;
            }
            JSONObject extMessage = new JSONObject();
            extMessage.put("group_id", musterEntity.getGroupId());

            JSONObject reportJsonObject = new JSONObject();
            reportJsonObject.put("muster_id", musterEntity.getMusterId());
            reportJsonObject.put("muster_point_id", musterEntity.getMusterPointId());

            extMessage.put("report", reportJsonObject);

            try{
                // Any exception in this block is swallowed, so a caching failure does not stop the
                // report from being submitted.
                MessageEntity musterMessage = new MessageEntity();
                musterMessage.setUserId(Constants.shortNum);
                musterMessage.setMessageId(musterEntity.getMusterId());

                JSONObject infoJsonObject = new JSONObject();
                infoJsonObject.put("muster_id", musterEntity.getMusterId());
                infoJsonObject.put("muster_subject", musterEntity.getSubject());
                infoJsonObject.put("muster_point_id", musterEntity.getMusterPointId());
                infoJsonObject.put("muster_point_name", musterEntity.getMusterPointName());

                musterMessage.setExtInfo(infoJsonObject.toString());

                musterMessage.setMessageType((byte) 115);
                musterMessage.setSubject(musterEntity.getSubject());
                musterMessage.setGroupId(musterEntity.getGroupId());

                // Keyed by the muster id as a string, so muster 42 is stored under "42". The
                // message id is also set to the muster id.
                ChatActivity.groupCache.put("" + musterEntity.getMusterId(), musterMessage);
            }catch (Exception e){

            }

            extMessage.put("device_uuid", UUIDUtils.getDeviceUUID(Constants.mContext));
        }catch (Exception e){

        }

        // Offline, the report is marked with status 1 and the current time, stored in the local
        // database, and then given to the activity and to each registered listener.
        if(Constants.isOffline){
            MusterUser musterReportInfo = new MusterUser();
            musterReportInfo.setGroupName(ChatActivity.currentGroup2.getGroupName());
            musterReportInfo.setUserId(Constants.shortNum);
            musterReportInfo.setReportStatus(1);
            musterReportInfo.setMusterPointId(musterEntity.getMusterPointId());
            musterReportInfo.setMusterId(musterEntity.getMusterId());

            musterReportInfo.setGroupId(musterEntity.getGroupId());
            musterReportInfo.setReportTime(System.currentTimeMillis());
            musterReportInfo.setFromId(Constants.shortNum);
            MusterReportUsersDao musterReportUsersDao = new MusterReportUsersDao();
            musterReportUsersDao.insertMember(musterReportInfo);

            activity.offlineSubmit(musterReportInfo);

            try{
                // An exception from one listener stops the remaining listeners but not the submit
                // itself.
                for(int i = 0; i < MusterEventDetailsActivity.eventListeners.size(); i++){
                    MusterEventDetailsActivity.eventListeners.get(i).offlineSubmit(musterReportInfo);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }else {
            // The index returned by the send is passed to showProgress so the progress can be
            // matched to this message.
            int msg_index = NoticeSender.sendMusterReport( musterEntity.getGroupId(), musterEntity.getMusterId(), musterEntity.getMusterPointId());
            activity.showProgress(msg_index);
        }
    }

    /**
     * One button serves two roles. In a group that passes the test setMySubmitOrEndBtnText makes,
     * it ends the muster. Everywhere else it submits a report. Both branches
     * mirror onClickMusterEnd and onClickSubmitMusterReport, so keep them in step.
     */
    public void onClickSubmitOrEndBtnMusterReport(View view){
        // All five checks must hold for the end branch. A null groupEntity, or a value such as
        // displayOrder 2, falls through to the report branch.
        if(MusterEventDetailsActivity.groupEntity != null &&
                MusterEventDetailsActivity.groupEntity.getSortIndex() == 0 &&
                MusterEventDetailsActivity.groupEntity.getRevision() == 0 &&
                MusterEventDetailsActivity.groupEntity.getDisplayOrder() == 1 &&
                MusterEventDetailsActivity.groupEntity.getShareMode() != 0){
            // Same offline rule as onClickMusterEnd: the error dialog appears and no confirmation
            // is shown.
            if(Constants.isOffline){
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(view.getContext());
                builder.setMessage(R.string.network_error);
                builder.setTitle(R.string.dialog_title);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.create().show();

                return;
            }

            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(activity);
            String musterEndMessage = activity.getString(R.string.muster_str105);
            musterEndMessage = musterEndMessage.replace("[%1]", "<b>" + TextUtils.htmlEncode(String.valueOf(musterEntity.getSubject())) + "</b>");
            builder.setMessageSpanned(Html.fromHtml(musterEndMessage));
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    activity.showProgress();
                    String groupDesc = ChatActivity.currentGroup2.getGroupName();
                    boolean bAnnouncement = false ;
                    // Description and image URL are chosen by the same group-type rules worked
                    // through in onClickMusterEnd.
                    if( ChatActivity.currentGroup2.getAnnouncement() != null && ! ChatActivity.currentGroup2.getAnnouncement().trim().equals("") && ChatActivity.currentGroup2.getGroupType() == 0){
                        groupDesc = ChatActivity.currentGroup2.getAnnouncement();
                        bAnnouncement = true ;
                    }

                    boolean isPublishAvatar = false ;
                    if(ChatActivity.currentGroup2.getAvatarUrl() != null &&  !ChatActivity.currentGroup2.getAvatarUrl().trim().equals("") &&  ChatActivity.currentGroup2.getGroupType() != 0){
                        isPublishAvatar = true ;
                    }

                    String _groupAvatarUrl = "" ;
                    if(bAnnouncement){
                        _groupAvatarUrl = ChatActivity.currentGroup2.getAnnouncement() ;
                    }else if(isPublishAvatar) {
                        _groupAvatarUrl = ChatActivity.currentGroup2.getAvatarUrl() ;
                    }

                    NoticeSender.sendMusterCloseRequest(musterEntity.getGroupId(), musterEntity.getMusterId(), groupDesc,_groupAvatarUrl);

                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }else {
            try{
                // Same check as onClickSubmitMusterReport: a user who has already reported gets
                // their report opened, and nothing is sent.
                if(userEntity.getReplyTime() != 0){
                    Intent intent = new Intent(activity, MusterMemberSubmitActivity.class);
                    intent.putExtra("isMyReport", true);
                    Logger.log("TAG", "musterReportInfo test7=" + musterEntity.getReportInfo() + "," + userEntity.getReportTime());
                    intent.putExtra("musterUserEntity", userEntity);
                    intent.putExtra("musteringEntity", musterEntity);
                    activity.startActivityForResult(intent, 1);
                    return;
                }
                JSONObject extMessage = new JSONObject();
                extMessage.put("group_id", musterEntity.getGroupId());

                JSONObject reportJsonObject = new JSONObject();
                reportJsonObject.put("muster_id", musterEntity.getMusterId());
                reportJsonObject.put("muster_point_id", musterEntity.getMusterPointId());

                extMessage.put("report", reportJsonObject);

                try{
                    MessageEntity musterMessage = new MessageEntity();
                    musterMessage.setUserId(Constants.shortNum);
                    musterMessage.setMessageId(musterEntity.getMusterId());

                    JSONObject infoJsonObject = new JSONObject();
                    infoJsonObject.put("muster_id", musterEntity.getMusterId());
                    infoJsonObject.put("muster_subject", musterEntity.getSubject());
                    infoJsonObject.put("muster_point_id", musterEntity.getMusterPointId());
                    infoJsonObject.put("muster_point_name", musterEntity.getMusterPointName());

                    musterMessage.setExtInfo(infoJsonObject.toString());

                    musterMessage.setMessageType((byte) 115);
                    musterMessage.setSubject(musterEntity.getSubject());
                    musterMessage.setGroupId(musterEntity.getGroupId());

                    // The cache key is again the muster id as a string. Failures in this block are
                    // swallowed.
                    ChatActivity.groupCache.put("" + musterEntity.getMusterId(), musterMessage);
                }catch (Exception e){

                }

                extMessage.put("device_uuid", UUIDUtils.getDeviceUUID(Constants.mContext));
            }catch (Exception e){

            }

            // The offline path saves locally and notifies the activity and every listener; the
            // online path sends and shows indexed progress.
            if(Constants.isOffline){
                MusterUser musterReportInfo = new MusterUser();
                musterReportInfo.setGroupName(ChatActivity.currentGroup2.getGroupName());
                musterReportInfo.setUserId(Constants.shortNum);
                musterReportInfo.setReportStatus(1);
                musterReportInfo.setMusterPointId(musterEntity.getMusterPointId());
                musterReportInfo.setMusterId(musterEntity.getMusterId());

                musterReportInfo.setGroupId(musterEntity.getGroupId());
                musterReportInfo.setReportTime(System.currentTimeMillis());
                musterReportInfo.setFromId(Constants.shortNum);
                MusterReportUsersDao musterReportUsersDao = new MusterReportUsersDao();
                musterReportUsersDao.insertMember(musterReportInfo);

                activity.offlineSubmit(musterReportInfo);

                try{
                    for(int i = 0; i < MusterEventDetailsActivity.eventListeners.size(); i++){
                        MusterEventDetailsActivity.eventListeners.get(i).offlineSubmit(musterReportInfo);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }else {
                int msg_index = NoticeSender.sendMusterReport( musterEntity.getGroupId(), musterEntity.getMusterId(), musterEntity.getMusterPointId());
                activity.showProgress(msg_index);
            }
        }
    }
}
