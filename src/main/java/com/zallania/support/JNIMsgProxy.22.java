package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.RegisterActivity;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.GrroupDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.entity.ItemPage;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.myaccount.EditAccountActivity;
import com.zallania.jalsatec.activity.myaccount.MyVerifyInfoActivity;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ExtMembersActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationReleaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationSearchStudentActivity;
import com.zallania.jalsatec.activity.noticegroup.StartReunificationActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.activity.noticegroup.TipsManageActivity;
import com.zallania.jalsatec.checkin.activity.CheckInListActivity;
import com.zallania.jalsatec.dialog.VIPVerifyDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.soinm.Dialog.SosSendDialog;
import com.zallania.jalsatec.soinm.activity.SonimSendMsgActivity;
import com.zallania.jalsatec.utils.Constants;
import logging.DebugLog;
import logging.Logger;

/**
 * JNI层消息转发的桥梁
 */
public class JNIMsgProxy {

    /**
     * These are static fields, so their state is shared by every JNIMsgProxy instance and every
     * caller.
     */
    public static boolean is_synchronous_data_res = false;
    public static int synchronous_data_req_msg_seq = 0;
    public static boolean is_notice_group_list_res = false;

    /**
     * This stays at -1 until a profile or personal-info response carries the permission byte.
     */
    public static int rosterPermission = -1;

    /**
     * Parent link response
     */
    public void parent_link_res(int msgSeq, int dataLen, byte[] data) {
        // In Siyata alarm mode these responses are ignored.
        if (Constants.isSiyataAlarm) return;
        Logger.log("alexdev", "parent_link_res seq="+msgSeq + "len="+dataLen);
        if (ReunificationOperateActivity.uiHandler != null) {
            Message msg = new Message();
            msg.what = 8;
            msg.getData().putInt("seq", msgSeq);
            msg.getData().putInt("len", dataLen);
            msg.getData().putByteArray("data", data);
            ReunificationOperateActivity.uiHandler.sendMessage(msg);
        }
    }

    /**
     * Receives the user's personal info
     */
    public void personal_info_get_res(int seq, byte[] data) {
        if (Constants.isSiyataAlarm) return;
        // The roster permission is the single byte at offset 385, so data must hold at least 386
        // bytes. The byte is sign-extended into an int, so 0xFF is stored as -1 and 0x80 as -128.
        if (data != null && data.length > 385) {
            byte[] temp = new byte[1];
            System.arraycopy(data,385,temp,0,1);
            // The same value goes into AppSettings.defaultIndex and rosterPermission. It is also
            // persisted per account under "jni" plus the account name. commit() writes
            // synchronously on the calling thread.
            AppSettings.defaultIndex = rosterPermission = temp[0];
            Logger.log("alexdev", "personal_info_get_res rosterPermission="+AppSettings.defaultIndex);
            SharedPreferences userSp = MyApplication.getInstance().getSharedPreferences("jni"+ Constants.account, Context.MODE_PRIVATE);
            SharedPreferences.Editor userEdit = userSp.edit();
            userEdit.putInt("rosterPermission",rosterPermission);
            userEdit.commit();
        }

        // The data is forwarded even when it is null or too short. Only the permission update
        // above depends on the length.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        msg.setData(bundle);
        msg.what = 1;
        if (BackgroundViewModel.userInfoHandler != null) {
            BackgroundViewModel.userInfoHandler.sendMessage(msg);
        }

        if(BusinessMainActivity.mainHandler != null){
            BusinessMainActivity.mainHandler.sendEmptyMessage(26);
        }
    }

    /**
     * Result of setting the user's info
     */
    public void personal_info_set_res(int seq, byte result) {
        if (Constants.isSiyataAlarm) return;

        Bundle bundle = new Bundle();
        Message msg = new Message();
        msg.what = 2;
        bundle.putByte("result", result);
        msg.setData(bundle);
        if (PasswordChangeActivity.userInfoHandler != null) {
            PasswordChangeActivity.userInfoHandler.sendMessage(msg);
        }
    }

    /**
     * Get the profile of the user
     */
    public void profile_ext_res(int seq, int dataLen, byte[] data) {
        if (Constants.isSiyataAlarm) return;
        Logger.log("alexdev", "profile_ext_res dataLen="+dataLen+" data.len="+data.length);
        // Here the permission byte sits at offset 455, so at least 456 bytes are needed.
        if (data.length > 455) {
            byte[] temp = new byte[1];
            System.arraycopy(data,455,temp,0,1);
            AppSettings.defaultIndex = rosterPermission = temp[0];
            Logger.log("alexdev", "profile_ext_res rosterPermission="+AppSettings.defaultIndex);
            SharedPreferences userSp = MyApplication.getInstance().getSharedPreferences("jni"+ Constants.account, Context.MODE_PRIVATE);
            SharedPreferences.Editor userEdit = userSp.edit();
            userEdit.putInt("rosterPermission",rosterPermission);
            userEdit.commit();
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        msg.setData(bundle);
        msg.what = 1;
        // Afficher dans l'interface utilisateur
        if (BackgroundViewModel.userInfoHandler != null) {
            BackgroundViewModel.userInfoHandler.sendMessage(msg);
        } else if (NoticeSender.messageHandler != null){
            msg.what = 7;
            NoticeSender.messageHandler.sendMessage(msg);
        }
    }

    /**
     * Get register info
     */
    public void register_api_res(int seq, int len, byte[] data) {

        // This logs before the isSiyataAlarm check, so responses are logged even when they are
        // then ignored.
        DebugLog.log("alexdev", "register_api_res len=" + len);

        if (Constants.isSiyataAlarm) return;

        Message msg = new Message();
        msg.what = 1;
        msg.getData().putByteArray("data", data);
        // len is narrowed to short, so lengths above 32767 wrap, for example 40000 becomes -25536.
        msg.getData().putShort("len", (short) len);
        msg.getData().putInt("msgSeq", seq);
        // Only one screen receives the result, and it is chosen by which activity is current.
        // MyVerifyInfoActivity additionally requires its requestCount to equal seq.
        if (RegisterActivity.registerHandler != null && Constants.mContext != null && Constants.mContext instanceof RegisterActivity) {
            RegisterActivity.registerHandler.sendMessage(msg);
        } else if (EditAccountActivity.messageHandler != null && Constants.mContext != null && Constants.mContext instanceof EditAccountActivity) {
            msg.what = 4;
            EditAccountActivity.messageHandler.sendMessage(msg);
        } else if (MyVerifyInfoActivity.messageHandler != null && Constants.mContext != null && Constants.mContext instanceof MyVerifyInfoActivity && MyVerifyInfoActivity.requestCount == seq) {
            MyVerifyInfoActivity.messageHandler.sendMessage(msg);
        }
    }
    /**
     * Get register url
     */
    public void register_url_res(int seq, int len, byte[] data) {
        if (Constants.isSiyataAlarm) return;

    }
    /**
     * Release reunification student
     */
    public void release_reunification_student_res(int seq,int len,byte[] data){
        if (Constants.isSiyataAlarm) return;
        // new String(data) decodes with the platform default charset, which is UTF-8 on Android.
        DebugLog.log("alexdev", "releaseReunificationStudentRes data=" + new String(data));
        if (ReunificationReleaseActivity.messageHandler != null && Constants.mContext != null && Constants.mContext instanceof ReunificationReleaseActivity) {
            Message msg = new Message();
            // Each receiver gets its own Message, because a Message instance can be queued only
            // once.
            msg.getData().putString("data", new String(data));
            msg.what = 1;
            ReunificationReleaseActivity.messageHandler.sendMessage(msg);
        }
        if (ReunificationOperateActivity.uiHandler != null) {
            Message msg = new Message();
            msg.getData().putString("data", new String(data));
            msg.what = 22;
            ReunificationOperateActivity.uiHandler.sendMessage(msg);
        }
        if (ReunificationSearchStudentActivity.messageHandler != null) {
            Message msg = new Message();
            msg.getData().putString("data", new String(data));
            msg.what = 7;
            ReunificationSearchStudentActivity.messageHandler.sendMessage(msg);
        }
    }


    /**
     *Create report group
     */
    public void report_chat_group_create_res(int seq,int len,byte[] data){
        if (Constants.isSiyataAlarm) return;
        String jsonStr = new String(data);

        // trim() drops every leading and trailing char up to U+0020, which includes NUL padding as
        // well as whitespace.
        jsonStr = jsonStr.trim();
        DebugLog.log("report_chat_group_create_res", " jsonStr=" + jsonStr);
        // The result is delivered only while ReportChatActivity is the current screen. Otherwise
        // it is logged and dropped.
        if (Constants.mContext != null && Constants.mContext instanceof ReportChatActivity) {
            if(ReportChatActivity.uiHandler != null){
                Message msg = new Message();
                msg.what = 7;
                msg.getData().putString("data", jsonStr);
                ReportChatActivity.uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     *Get  report group
     */
    public void report_chat_group_get_res(int seq,int len,byte[] data){

        if (Constants.isSiyataAlarm) return;
        String jsonStr = new String(data);

        jsonStr = jsonStr.trim();
        DebugLog.log("report_chat_group_get_res", " jsonStr=" + jsonStr);
        if (Constants.mContext != null && Constants.mContext instanceof TipTypeActivity) {
            if(TipTypeActivity.uiHandler != null){
                Message msg = new Message();
                msg.what = 27;
                msg.getData().putString("data", jsonStr);
                TipTypeActivity.uiHandler.sendMessage(msg);
            }
        }
    }


    public void report_details_res(int seq,int len,byte[] data){
        if(Constants.isSiyataAlarm)return;
        String jsonStr = new String(data);
        jsonStr = jsonStr.trim();
        if(ChatActivity.messageHandler != null){
            Message msg = new Message();
            msg.what = 142;
            msg.getData().putString("data", jsonStr);
            ChatActivity.messageHandler.sendMessage(msg);
        }

        DebugLog.log("report_details_res", " jsonStr=" + jsonStr);
    }

    //Timeout for request
    public void request_timeout(int seq) {
        DebugLog.log("alexdev", "request_timeout seq="+seq+"synchronous_data_req_msg_seq="+synchronous_data_req_msg_seq);
        // A timeout for the pending synchronous-data request is handled on its own: it clears
        // is_synchronous_data_res, notifies NoticeSender and returns, so none of the screen
        // routing below runs for that seq.
        if (synchronous_data_req_msg_seq == seq) {
            is_synchronous_data_res = false;
            if (NoticeSender.messageHandler != null) {
                NoticeSender.messageHandler.sendEmptyMessage(26);
            }
            return;
        }

        if (Constants.mContext != null && Constants.mContext instanceof CheckInListActivity && CheckInListActivity.messageHandler != null) {
            Message msg = new Message();
            msg.what = 4;
            msg.getData().putInt("msgSeq", seq);
            CheckInListActivity.messageHandler.sendMessage(msg);
        }

        // MainActivity gets every timeout that reaches this point, with the seq in arg1, alongside
        // whichever screens below also match.
        if(MainActivity.uiHandler != null) {
            Message msg = new Message();
            msg.what = 105;
            msg.arg1 = seq;
            MainActivity.uiHandler.sendMessage(msg);
        }

        if (FastAlertActivity.messageHandler != null && Constants.mContext != null && Constants.mContext instanceof FastAlertActivity) {
            Message msg = new Message();
            msg.what = 5;
            msg.arg1 = seq;
            FastAlertActivity.messageHandler.sendMessage(msg);
        }
        if (SosSendDialog.messageHandler != null && Constants.mContext != null && Constants.mContext instanceof SonimSendMsgActivity) {
            Message msg = new Message();
            msg.getData().putInt("msgSeq", seq);
            msg.what = 4;
            SosSendDialog.messageHandler.sendMessage(msg);
        }
        // These are independent ifs rather than a chain, so one seq can notify several screens.
        if (GrroupDetailsActivity.pendingRequestId == seq && GrroupDetailsActivity.uiHandler != null) {
            GrroupDetailsActivity.uiHandler.sendEmptyMessage(8);
        }
        if (SubscribeActivity.sRequestId == seq && SubscribeActivity.sHandler != null) {
            SubscribeActivity.sHandler.sendEmptyMessage(6);
        }
        if (Constants.mContext != null && Constants.mContext instanceof StartReunificationActivity
                && StartReunificationActivity.siteCountState == seq && StartReunificationActivity.uiHandler != null) {
            StartReunificationActivity.uiHandler.sendEmptyMessage(4);
        }
        // If TaskHandler.isCompleted(seq) reports true for a pending chat send, the method returns
        // right after notifying the chat screens. That skips both chains below and the
        // emergency-report lookup. Otherwise execution falls through to the rest.
        if (ChatActivity.sendingMessages.get(seq + "") != null) {
            boolean isUpdate = TaskHandler.isCompleted(seq);
            if (isUpdate) {
                ChatActivity.idNameMap.remove(seq + "");
                if(Constants.mContext != null && Constants.mContext instanceof ReportChatActivity && ReportChatActivity.uiHandler != null){
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.arg1 = seq;
                    ReportChatActivity.uiHandler.sendMessage(msg);
                }
                if (ChatActivity.messageHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = 25;
                    msg.arg1 = seq;
                    ChatActivity.messageHandler.sendMessage(msg);
                }
                return;
            }
        } else if (ChatActivity.chatState == seq && ChatActivity.messageHandler != null && Constants.isInGroup) {
            ChatActivity.messageHandler.sendEmptyMessage(88);
        }


        if(TipTypeActivity.tipRequestId == seq && TipTypeActivity.uiHandler != null){
            TipTypeActivity.uiHandler.sendEmptyMessage(21);
        }

        // Only the first matching branch of this else-if chain runs, so the order decides which
        // request table claims a seq. A seq found in memberMap never reaches the notice-group or
        // group-message tables.
        if(InternalNoticeSendActivity.memberMap.get(seq+"")!= null && InternalNoticeSendActivity.sendHandler != null){
            IncidentInfo ii = InternalNoticeSendActivity.memberMap.get(seq+"");
            if(ii != null){
                // extraInfo is keyed by the latitude of the stored IncidentInfo turned into a
                // string, so the key must be built the same way here and where the entry is added.
                InternalNoticeSendActivity.extraInfo.remove(ii.getLatitude() + "");

            }
            Message msg = new Message();
            msg.what = 25;
            msg.getData().putInt("seq", seq);
            InternalNoticeSendActivity.sendHandler.sendMessage(msg);
        } else if (NoticeSender.noticeGroupListRequests.get(seq + "") != null) {
            // Removing the seq and clearing is_notice_group_list_res means a later response for
            // this seq no longer matches a pending request.
            NoticeSender.noticeGroupListRequests.remove(seq + "");
            is_notice_group_list_res = false;
        } else if (NoticeSender.pendingGroupRequests.get(seq + "") != null) {
            String grpId = NoticeSender.pendingGroupRequests.get(seq + "");
            // The group id is dropped from pendingGroupIds, but the seq entry stays in
            // pendingGroupRequests.
            NoticeSender.pendingGroupIds.remove(grpId);
        } else if (NetworkAddressUtil.retryCount == seq) {
            // This branch does not notify any screen. A timeout whose seq equals retryCount only
            // sets failureCount to 2.
            NetworkAddressUtil.failureCount = 2;
        } else if (ExtMembersActivity.requestGroupIds.get(seq + "") != null) {
            if (Constants.mContext != null && Constants.mContext instanceof ExtMembersActivity && ExtMembersActivity.messageHandler != null) {
                String grpId = ExtMembersActivity.requestGroupIds.get(seq + "");
                Message msg = new Message();
                msg.getData().putString("groupId", grpId);
                msg.what = 5;
                ExtMembersActivity.messageHandler.sendMessage(msg);
            }
        } else if (MyVerifyInfoActivity.requestCount == seq) {
            if (MyVerifyInfoActivity.messageHandler != null && Constants.mContext != null && Constants.mContext instanceof MyVerifyInfoActivity) {
                MyVerifyInfoActivity.messageHandler.sendEmptyMessage(2);
            }
        } else if (NoticeSender.groupMessageRequests.get(seq + "") != null) {
            long groupId = NoticeSender.groupMessageRequests.get(seq + "");
            // This is delivered only when the timed-out request belongs to the group currently
            // open in ChatActivity and the user is in a group.
            if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == groupId && Constants.isInGroup && ChatActivity.messageHandler != null) {
                ChatActivity.messageHandler.sendEmptyMessage(88);
            }
        } else if (NoticeSender.groupMessageRequests.get(seq + "") != null) {
            long groupId = NoticeSender.groupMessageRequests.get(seq + "");
            if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == groupId && ChatActivity.messageHandler != null) {
                ChatActivity.messageHandler.sendEmptyMessage(88);
            }
        }else if(TipTypeActivity.lastRequestId == seq && Constants.mContext != null && Constants.mContext instanceof TipTypeActivity){
            if(TipTypeActivity.uiHandler != null){
                TipTypeActivity.uiHandler.sendEmptyMessage(22);
            }
        }else if(TipsManageActivity.deleteRequestId == seq && Constants.mContext != null && Constants.mContext instanceof TipsManageActivity){
            if(TipsManageActivity.tipHandler != null){
                TipsManageActivity.tipHandler.sendEmptyMessage(9);
            }
        }

        // This runs for every timeout that gets this far, whatever the chains above did.
        ChatActivity.idNameMap.remove(seq + "");
        // This is a second exclusive chain, independent of the one above. The CircleEditActivity
        // branch tests only the current screen and not the seq, so any timeout not claimed by the
        // panic branch is forwarded there with its seq while that screen is shown.
        if (ChatActivity.panicSendId == seq || ChatActivity.stopPanicSeq == seq) {
            if (ChatActivity.messageHandler != null) {
                ChatActivity.messageHandler.sendEmptyMessage(42);
            }
        } else if (Constants.mContext != null && Constants.mContext instanceof CircleEditActivity) {
            if (CircleEditActivity.messageHandler != null) {
                Message msg = new Message();
                msg.getData().putInt("seq", seq);
                msg.what = 14;
                CircleEditActivity.messageHandler.sendMessage(msg);
            }
        } else if (VIPVerifyDialog.verifyResult == seq) {
            if (CreateGroupMainActivity.uiHandler != null) {
                CreateGroupMainActivity.uiHandler.sendEmptyMessage(12);
            }
        } else if (ReportActivity.reportMap.get(seq + "") != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            // The timeout is reported in the same shape as a normal response, with what 1 and a
            // "result" byte, using 0 as the result.
            bundle.putByte("result", (byte) 0);
            msg.setData(bundle);
            msg.what = 1;
            DebugLog.log("ReportEmergencyActivity", "Alert Send Timeout");
            if (ReportActivity.reportHandler != null) {
                ReportActivity.reportHandler.sendMessage(msg);
            }
        }
        // This lookup always runs once the method gets past the synchronous and completed-chat
        // returns. When it matches, two messages carrying the same entry are sent in order, first
        // what 8 and then what 21.
        SortableEntry entry = ReportEmergencyActivity.emergencyByRequest.get(seq + "");
        if (entry != null) {
            if (ReportEmergencyActivity.messageHandler != null) {
                Message msg = new Message();
                msg.what = 8;
                msg.getData().putSerializable("emergency", entry);
                ReportEmergencyActivity.messageHandler.sendMessage(msg);
            }
            if (ReportEmergencyActivity.messageHandler != null) {
                Message msg = new Message();
                msg.what = 21;
                msg.getData().putSerializable("emergency", entry);
                ReportEmergencyActivity.messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Start Video
     */
    public void resVodRecvStart(int seq, byte encLevel, String authKey) {

        if (Constants.isSiyataAlarm) return;
    }

    /**
     * Stop Video
     */
    public void resVodRecvStop(int seq, byte Result) {
        if (Constants.isSiyataAlarm) return;
    }

    /**
     * Video EPG list
     */
    public void resVodEpgListGet(int seq, ItemPage itemPage) {

        if (Constants.isSiyataAlarm) return;
    }

}
