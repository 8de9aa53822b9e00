/*
 * Shows a settings screen for the group opened in the chat screen, where the user can switch mute
 * on or off, clear history, leave the group, open member, manager, alias or QR screens, or start
 * editing the group. Most actions send a request through NoticeSender and wait. The reply arrives
 * as a numbered Message on the static messageHandler, which closes the loading dialog, updates the
 * shown group and often finishes the activity with RESULT_OK. The group comes from the static
 * ChatActivity.currentGroup2, and several static fields (pendingOperation,
 * isDownloadingReunification, Constants.mContext) decide whether a deferred jump to the edit
 * screen may go ahead. onCreate builds the views, then the dialogs and handler, then the click
 * bindings, and onResume fills them from the group.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.db.GroupDetailDao;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.db.MyGroupDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.creategroup.GroupAliasActivity;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.myaccount.MyQRCodeActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.Notification2;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.support.AlertSoundDownloader;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.RosterXmlReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApplyActionListener;
import api.GroupDeleteListener;

import logging.DebugLog;
import logging.Logger;

/**
 * Activity for one group's details. It is also a GroupDeleteListener: onResume registers it in
 * JNIMsgProxy.SERVICE_DELETE_LISTENERS and onPause removes it, so delete results arrive only while
 * it is in front.
 */
public class DetailsActivity extends BaseActivity implements View.OnClickListener, GroupDeleteListener {
    TextView muteInfoText;
    ImageView muteSwitch;
    LinearLayout mainLayout;
    LinearLayout descalationLayout;

    /**
     * Set in initViews from the display width and used to size the group name and alias labels.
     */
    int screenWidth = 0;

    boolean pendingFlag = true;

    /**
     * Mute value in flight. The switch click sets it to the opposite of the group's current state
     * and sends it, and the handler's case 7 applies it once the server confirms. The alias click
     * instead stores the current state here to pass it on unchanged.
     */
    byte tempMute = 0;

    private TextView groupNameText;
    private TextView groupIdText;

    private TextView aliasText;

    ImageView backButton;
    private TextView sendText;
    private TextView titleText;

    /**
     * Role byte copied from the group in initViewData. Roles 1, 2 and 3 get the member list and
     * possibly the send action, and role 0 gets a reduced view.
     */
    private byte groupStatus;

    private RelativeLayout groupNameLayout;
    private RelativeLayout groupIdLayout;

    private RelativeLayout clearHistoryLayout;
    private RelativeLayout muteLayout;
    private LinearLayout aliasLayout;
    private LinearLayout memberListLayout;
    LinearLayout managerListLayout;

    private Button quitButton;

    private GroupEntity currentGroup;

    /**
     * Copied from the group in initViewData and checked only there, to decide whether the send
     * action is offered to roles 1 to 3.
     */
    private boolean allowSend;

    TextView aliasTagText;
    TextView groupNameTagText;
    TextView groupIdTagText;
    TextView managerTagText;

    /**
     * Shared loading dialog for the leave and mute requests. Handler cases 3, 7 and 12 dismiss it,
     * and case 12 shows a timeout dialog only if it is still up.
     */
    ContentDialog submitLoadingDialog;

    /**
     * Set to true when a mute request is sent. Handler case 6 reads it to choose between a
     * toast-and-finish and the dismissal dialog, then resets it.
     */
    private boolean isGroupDismissed = false;

    /**
     * Static so that other classes and the reunification thread can post to the live instance.
     * onDestroy nulls it only if it still points to this instance's handler.
     */
    public static Handler messageHandler;

    /**
     * This instance's own handler. onDestroy compares it with the static field so that a newer
     * DetailsActivity's handler is not cleared by an older one.
     */
    private Handler ownMessageHandler;

    /**
     * Set to true when the user confirms leaving. Handler cases 3 (result 2) and 5 reset it, and
     * in case 5 it makes the reply finish the screen directly instead of showing a dialog.
     */
    private boolean isLeaving = false;
    /**
     * Loading dialog created by showTipsLoading while an edit waits for downloads or VIP info.
     * Handler cases 9, 10 and 11 move on only while it is showing, so dismissing it by touch
     * outside abandons the pending edit.
     */
    ContentDialog tipsDialog;

    TextView tipText;

    /**
     * VALUE_ONE and VALUE_TWO serve both as parameter tags in the case 2 payload and as result
     * codes in cases 3 and 7.
     */
    private static final int VALUE_ONE = 1;

    private static final int VALUE_TWO = 2;

    private static final int VALUE_THREE = 3;

    private static final int VALUE_FOUR = 4;

    /**
     * Single reusable dialog built in initDialogsAndHandler. Its OK button finishes the screen
     * with RESULT_OK, and handler case 6 shows it.
     */
    protected MyMessageDialog messageDialog;

    protected MyMessageDialog.Builder messageDialogBuilder;

    /**
     * Latest message sequence number recorded when history was cleared, so other screens can read
     * the point up to which messages were removed.
     */
    public static long lastClearedSeq = 0;

    /* 判断当前是否正在下载学校信息 */
    public static boolean isDownloadingReunification = false;
    /* 保存当前页需要执行的操作 */
    public static int pendingOperation;

    /**
     * Takes the group from ChatActivity.currentGroup2, builds the loading and dismissal dialogs,
     * and installs the handler that turns server replies into UI changes. For a type 6 group with
     * reunification info, it also starts a background thread that loads the student list once the
     * school data download ends. It returns early in that case, so the student collections are
     * cleared here only when no such load starts. Because onCreate resets
     * isDownloadingReunification just before calling this, the outer check passes on each fresh
     * creation.
     */
    @SuppressWarnings("unchecked")
    private void initDialogsAndHandler() {
        // The same object as the chat screen's group, so mute and alias changes made here also
        // show there without copying.
        currentGroup = ChatActivity.currentGroup2;
        submitLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        submitLoadingDialog.setCancelable(true);
        submitLoadingDialog.setCanceledOnTouchOutside(true);
        messageDialogBuilder = new MyMessageDialog.Builder(this);
        messageDialogBuilder.setPositiveButtonRes(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
        messageDialogBuilder.setMessageRes(R.string.notice_str137);
        messageDialogBuilder.setTitleRes(R.string.dialog_title);
        messageDialogBuilder.setNegativeHidden(true);
        messageDialog = messageDialogBuilder.buildAlertDialog();
        messageDialog.setCancelable(false);

        // Every branch runs on the main thread, so the views and dialogs can be touched directly.
        // Message codes are chosen by the senders. The branches below rely only on the bundle keys
        // each one reads.
        messageHandler = ownMessageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Parses a group-operation notice. The first two bytes are skipped. Each
                    // parameter is then a one-byte tag, two further bytes, and the value. Tag 1
                    // carries an 8-byte group id, so the cursor advances 1+2+8=11. Tag 2 carries a
                    // one-byte operate type, so it advances 1+2+1=4. Any other tag advances one
                    // byte. Example with len 17: tag 1 at offset 2 reads the id from offsets 5–12
                    // and the cursor goes to 13; tag 2 at offset 13 reads offset 16 and the cursor
                    // goes to 17, which ends the loop.
                    case 2:
                        Bundle bundle = msg.getData();
                        byte[] groupData = bundle.getByteArray("data");
                        short len = bundle.getShort("len");
                        if (len > 0) {
                            int i = 2;
                            long groupId = 0;
                            while (i < len) {
                                byte[] temp = new byte[1];
                                System.arraycopy(groupData, i, temp, 0, 1);
                                switch (temp[0]) {
                                    case VALUE_ONE:// 参数类型为groupId
                                        byte[] groupIdByte = new byte[8];
                                        System.arraycopy(groupData, i + 1 + 2,
                                                groupIdByte, 0, 8);
                                        groupId = ByteUtil.bytesToLong(
                                                groupIdByte, 0);
                                        i += 11;
                                        break;
                                    case VALUE_TWO:// 参数类型为operateType
                                        byte[] operateTypeTemp = new byte[1];
                                        System.arraycopy(groupData, i + 1 + 2,
                                                operateTypeTemp, 0, 1);
                                        byte operateType = operateTypeTemp[0];
                                        i += 4;
                                        // Operate type 2 shows a toast and finishes with
                                        // RESULT_OK. The parsed group id is only logged and is not
                                        // compared with currentGroup here.
                                        if (operateType == 2) {
                                            Logger.log("zhujian", "groupId:"
                                                    + groupId + ";operateType:"
                                                    + operateType);
                                            Toast.makeText(DetailsActivity.this,
                                                    R.string.notice_str120,
                                                    Toast.LENGTH_SHORT).show();
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                        break;
                                    default:
                                        i++;
                                }
                            }
                        }
                        break;
                    // Result of a group delete, forwarded by onServiceDeleted. Result 1 wipes the
                    // group's local data before finishing, result 2 keeps the screen and clears
                    // the leaving flag so the user can retry, and other values only close the
                    // loading dialog.
                    case 3:
                        int result = msg.getData().getInt("result");
                        try {
                            if (submitLoadingDialog != null
                                    && submitLoadingDialog.isShowing()) {
                                submitLoadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        Logger.log("lujingang", "isLeaving1=" + isLeaving);

                        if (result == VALUE_ONE) {
                            // removeGroupData reads currentGroup for its database and file
                            // deletions, so the group must still be set when this branch runs.
                            removeGroupData(currentGroup.getGroupId());

                            setResult(RESULT_OK);
                            finish();
                        } else if (result == VALUE_TWO) {
                            isLeaving = false;
                            Toast.makeText(DetailsActivity.this,
                                    R.string.notice_str124, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;

                    // Alias pushed from elsewhere. Only the model is updated, and the label picks
                    // it up on the next initViewData.
                    case 4:
                        String alias = msg.getData().getString("alias");
                        if (currentGroup != null) {
                            currentGroup.setAlias(alias);
                        }
                        break;

                    // Leave notice. If this screen sent the leave request, it closes at once.
                    // Otherwise the dialog appears only when the user is still inside this same
                    // group (Constants.inGroupId), and its OK finishes the screen. The dialog is
                    // built on Constants.mContext, which onResume sets to this activity.
                    case 5:
                        Logger.log(
                                "lujingang",
                                "isLeaving2=" + isLeaving + "isfinish="
                                        + isFinishing());
                        if (isLeaving) {
                            isLeaving = false;
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (!isFinishing()) {
                                long groupid = msg.getData().getLong("groupid");
                                if (Constants.isInGroup
                                        && groupid == Constants.inGroupId) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                            Constants.mContext);
                                    builder.setPositiveButtonRes(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            });
                                    builder.setMessageRes(R.string.notice_str136);
                                    builder.setTitleRes(R.string.dialog_title);
                                    builder.setNegativeHidden(true);
                                    Dialog theDialog = builder
                                            .buildAlertDialog();
                                    theDialog.setCancelable(false);
                                    theDialog.show();
                                }
                            }
                        }
                        break;
                    // Dismissal notice. With isGroupDismissed set by a mute request it finishes
                    // after a toast. Otherwise, for the group the user is in, it shows the
                    // prebuilt messageDialog, or only resets its message text if the dialog is
                    // already showing, so no second dialog is stacked.
                    case 6:
                        if (isGroupDismissed) {
                            Toast.makeText(
                                    DetailsActivity.this,
                                    R.string.notice_str137,
                                    Toast.LENGTH_SHORT).show();
                            isGroupDismissed = false;
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            long groupid = msg.getData().getLong("groupid");
                            if (Constants.isInGroup
                                    && groupid == Constants.inGroupId) {
                                if (messageDialog != null
                                        && messageDialog.isShowing()) {
                                    messageDialogBuilder
                                            .setMessageRes(R.string.notice_str137);
                                } else {
                                    if (messageDialog != null && !isFinishing()) {
                                        messageDialog.show();
                                    }
                                }
                            }
                        }
                        break;
                    // Reply to the mute request. The first two bytes hold a count, and a count of
                    // 0 ends handling without closing the loading dialog. Otherwise bytes 5–8 are
                    // read as a 4-byte int result code, and only code 1 applies the change.
                    case 7:
                        byte[] data = msg.getData().getByteArray("data");
                        byte[] userResendData = new byte[2];
                        System.arraycopy(data, 0, userResendData, 0, 2);
                        int count = ByteUtil.bytesToShort(userResendData, 0);
                        Logger.log("zhujian", "count:" + count);
                        if (count == 0) {
                            return;
                        }
                        byte[] returnType = new byte[4];
                        System.arraycopy(data, 5, returnType, 0, 4);
                        int type = ByteUtil.bytesToInt(returnType, 0);
                        try {
                            if (submitLoadingDialog != null
                                    && submitLoadingDialog.isShowing()) {
                                submitLoadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        if (type == VALUE_ONE) {
                            Logger.log("lujingang", "initViewData2 tempMuteByte="
                                    + tempMute);
                            // The answer confirms the mute sent (tempMute): the group shown here
                            // and the open chat's group take it for every role; the group info
                            // requested next brings it to the group list.
                            currentGroup.setMute(tempMute == 1);
                            if (ChatActivity.currentGroup2 != null
                                    && ChatActivity.currentGroup2.getGroupId() == currentGroup.getGroupId()) {
                                ChatActivity.currentGroup2.setMute(tempMute == 1);
                            }
                            NoticeSender.requestGroupInfo(ByteUtil.longToByte(currentGroup
                                    .getGroupId()));
                            // Group type 8 uses its own pair of labels for the same on/off states.
                            // This mirrors the choice made in initViewData, so both places must be
                            // changed together.
                            if (ChatActivity.currentGroup2 != null
                                    && ChatActivity.currentGroup2.getGroupType() == 8) {
                                if (tempMute == 1) {
                                    muteSwitch
                                            .setImageResource(R.mipmap.switch_on_icon);
                                    muteInfoText.setText(R.string.DetailsActivity_str10);
                                } else {
                                    muteSwitch
                                            .setImageResource(R.mipmap.switch_off_icon);
                                    muteInfoText.setText(R.string.DetailsActivity_str11);
                                }
                            } else {
                                if (tempMute == 1) {
                                    muteSwitch
                                            .setImageResource(R.mipmap.switch_on_icon);
                                    muteInfoText.setText(R.string.DetailsActivity_str5);
                                } else {
                                    muteSwitch
                                            .setImageResource(R.mipmap.switch_off_icon);
                                    muteInfoText.setText(R.string.DetailsActivity_str6);
                                }
                            }
                        }
                        break;
                    // Redraws the screen from currentGroup. A failure is logged and swallowed so a
                    // bad group object cannot crash the handler.
                    case 8:
                        Logger.log("lujingang", "initViewData1");
                        try {
                            initViewData();
                            Logger.log("lujingang", "initViewData2");
                        } catch (Exception e) {
                            Logger.log("lujingang", "initViewData3 e="
                                    + e.toString());
                        }
                        break;

                    // Sent by the reunification loader thread when it finishes. It opens the edit
                    // screen only if the user is still waiting in the tips dialog, all downloads
                    // for the chat's group are done, and no VIP request is pending
                    // (pendingOperation is -1). Otherwise another branch or a later click must
                    // start the edit.
                    case 9:
                        if (tipsDialog != null && tipsDialog.isShowing()
                                && ChatActivity.downloadDone && MainActivity.downloadingGroups.get("" + ChatActivity.currentGroup2.getGroupId()) == null) {
                            if (pendingOperation == -1) {
                                try {
                                    if (tipsDialog != null
                                            && tipsDialog.isShowing()) {
                                        tipsDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                }
                                DebugLog.log("Details", "msgwhat=9");
                                try {
                                    // Task -1037 is restarted each time a deferred edit begins
                                    // waiting. It is cancelled here before leaving, and the error
                                    // is ignored if no such task is running.
                                    TaskHandler.cancelTask(-1037);
                                } catch (Exception e) {
                                }
                                Intent intent = new Intent();
                                intent.setClass(DetailsActivity.this, CreateGroupMainActivity.class);
                                intent.putExtra("operateType", (byte) 3);
                                intent.putExtra("isEdit", true);
                                startActivity(intent);
                                finish();
                            }
                        }
                        break;

                    // Deferred edit trigger. Type 8 groups go to CircleEditActivity as soon as the
                    // tips dialog is up. Other groups must also pass the reunification, download
                    // and pending-VIP checks, the same ones used in cases 9 and 11, before the
                    // edit screen opens.
                    case 10:
                        if (tipsDialog != null && tipsDialog.isShowing()) {
                            if (currentGroup.getGroupType() == 8) {
                                try {
                                    tipsDialog.dismiss();
                                } catch (Exception e) {
                                }
                                Intent intent = new Intent();
                                intent.setClass(DetailsActivity.this,
                                        CircleEditActivity.class);
                                intent.putExtra("group", currentGroup);
                                startActivity(intent);
                                finish();
                            } else {
                                if (currentGroup.getGroupType() != 6
                                        || !isDownloadingReunification) {
                                    if (ChatActivity.downloadDone && MainActivity.downloadingGroups.get("" + ChatActivity.currentGroup2.getGroupId()) == null) {
                                        if (pendingOperation == -1) {
                                            try {
                                                tipsDialog.dismiss();
                                            } catch (Exception e) {
                                            }
                                            try {
                                                TaskHandler.cancelTask(-1037);
                                            } catch (Exception e) {
                                            }
                                            DebugLog.log("Details", "msgwhat=10");
                                            Intent intent = new Intent();
                                            intent.setClass(DetailsActivity.this,
                                                    CreateGroupMainActivity.class);
                                            intent.putExtra("operateType",
                                                    (byte) 3);
                                            intent.putExtra("isEdit", true);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    // Handles the VIP verification reply, a JSON text in the "data" bytes. Several
                    // fields are read only to make sure they exist, because a missing key throws
                    // JSONException and the outer catch then drops the whole reply, including the
                    // navigation at the end.
                    case 11:
                        byte[] info = null;
                        msg.getData().getInt("len");
                        msg.getData().getInt("seq");
                        info = msg.getData().getByteArray("data");
                        try {
                            String vipJson = new String(info).trim();
                            DebugLog.log("lujingang", "new_vip_verify_res vipJson="
                                    + vipJson);
                            JSONObject json = new JSONObject(vipJson);
                            String vipLogoUrl;
                            String vipCode;
                            UserInfo groupMemberInfo = new UserInfo();
                            json.getInt("result");
                            vipLogoUrl = json.getString("vip_logo_url");
                            vipCode = json.getString("vip_code");
                            String vipId = json.getLong("vip_id") + "";
                            long groupId = json.getLong("group_id");
                            json.getLong("vip_timestamp");
                            String orgName = json.getString("vip_organizationOrbuilding_name");
                            json.getLong("vip_max_group_nums");
                            json.getLong("vip_has_created_group_nums");
                            int vip_max_group_member_nums = json.getInt("vip_max_group_member_nums");
                            JSONObject vip_tip_info = json.getJSONObject("vip_tip_info");
                            if (vip_tip_info != null) {
                                long timeStamp = vip_tip_info.getLong("timestamp");
                                String downloadUrl = vip_tip_info.getString("tip_template_xml_url");
                                groupMemberInfo.setTipTimestamp(timeStamp);
                                groupMemberInfo.setTipTemplateUrl(downloadUrl);
                            }
                            // The permission list has its own catch, so a reply without it still
                            // goes on to the alert sounds and the group update.
                            try {
                                JSONObject JsonInfo = json.getJSONObject("vip_permission_type_list");
                                int alert = JsonInfo.getInt("is_support_alert");
                                int sms = JsonInfo.getInt("is_support_sms");
                                int email = JsonInfo.getInt("is_support_email");
                                int check_in = JsonInfo.getInt("is_support_check_in");
                                int panic = JsonInfo.getInt("is_support_panic");
                                if (alert == 1) {
                                    groupMemberInfo.setSupportAlert(true);
                                } else {
                                    groupMemberInfo.setSupportAlert(false);
                                }
                                if (email == 1) {
                                    groupMemberInfo.setSupportEmail(true);
                                } else {
                                    groupMemberInfo.setSupportEmail(false);
                                }
                                if (sms == 1) {
                                    groupMemberInfo.setSupportSms(true);
                                } else {
                                    groupMemberInfo.setSupportSms(false);
                                }
                                if (check_in == 1) {
                                    groupMemberInfo.setSupportCheckIn(true);
                                } else {
                                    groupMemberInfo.setSupportCheckIn(false);
                                }
                                if (panic == 1) {
                                    groupMemberInfo.setSupportPanic(true);
                                } else {
                                    groupMemberInfo.setSupportPanic(false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // For each listed alert sound, a SharedPreferences file per VIP id
                            // maps the sound URL to the timestamp of the copy already stored. The
                            // local file name is the hex of the sound name's bytes under a per-VIP
                            // folder. A sound is skipped only when the stored timestamp matches
                            // and the file exists. Otherwise a Notification2 is queued and a
                            // downloader is started for it.
                            JSONArray jsonArray = json.getJSONArray("alert_sound_list");
                            if (jsonArray != null) {
                                SharedPreferences sprfs = MyApplication.getInstance()
                                        .getSharedPreferences("ALERT_SOUND" + vipId, MODE_PRIVATE);

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);

                                    String alertName = object.getString("sound_name");
                                    String saveUrl = object.getString("alert_sound_url");
                                    long timeStamp = object.getLong("timestamp");
                                    long timstamp = sprfs.getLong(saveUrl, 0);

                                    String SoundPath = Constants.ALERT_SOUNDFILE_PATH + "/" + vipId;
                                    byte[] Name = alertName.getBytes();
                                    String showName = FileUtils.bytesToHexString(Name);
                                    File soundFile = new File(SoundPath + "/" + showName);
                                    if (timstamp == timeStamp && soundFile.exists()) {//不用下载,已经下载过了
                                        continue;
                                    } else {
                                        Notification2 notification = new Notification2();
                                        notification.setDownloadUrl(saveUrl);
                                        notification.setTimestamp(timeStamp);
                                        notification.setSoundName(alertName);
                                        notification.setVipId(vipId);

                                        AlertSoundDownloader.alertSoundQueue.add(notification);
                                        new AlertSoundDownloader().startAlertSoundDownload();
                                    }
                                }
                            }

                            groupMemberInfo.setUpdateTime(System.currentTimeMillis());
                            groupMemberInfo.setVipLogoUrl(vipLogoUrl);
                            groupMemberInfo.setVipCode(vipCode + "");
                            groupMemberInfo.setVipId(vipId + "");
                            groupMemberInfo.setOrganizationName(orgName);
                            // Only a reply for the shown group updates it. If its VIP code or id
                            // differs from the stored one, the full group info is requested again
                            // while online. Example: stored code "A" and reply code "B" sends one
                            // request, while equal codes and ids send none. The stored values are
                            // then overwritten either way.
                            if (groupId == currentGroup.getGroupId()) {
                                if (!currentGroup.getVipCode().trim().equals(vipCode) || !currentGroup.getVipId().trim().equals(vipId)) {
                                    if (!Constants.isOffline) {
                                        NoticeSender.requestGroupInfo(ByteUtil.longToByte(groupId));
                                    }
                                }
                                currentGroup.setVipCode(vipCode + "");
                                currentGroup.setVipId(vipId + "");
                                currentGroup.setMaxMemberNum(vip_max_group_member_nums);
                            }
                            // Marks the VIP request as answered, whatever group it was for, so
                            // click and handler checks that wait on pendingOperation may go on.
                            pendingOperation = -1;
                            // The edit screen opens from here only if this activity is the current
                            // context and the user is still waiting in the tips dialog. Downloads
                            // still running, or a type 6 student list still loading, return early
                            // and leave the jump to case 9 or a later click.
                            if (Constants.mContext != null
                                    && Constants.mContext instanceof DetailsActivity) {
                                if (tipsDialog != null && tipsDialog.isShowing()) {
                                    if (!ChatActivity.downloadDone
                                            || MainActivity.downloadingGroups.get("" + ChatActivity.currentGroup2.getGroupId()) != null) {
                                        return;
                                    }
                                    if (currentGroup.getGroupType() == 6
                                            && isDownloadingReunification) {
                                        return;
                                    }
                                    try {
                                        if (tipsDialog != null
                                                && tipsDialog.isShowing()) {
                                            tipsDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                    }
                                    DebugLog.log("Details", "msgwhat=11");
                                    try {
                                        TaskHandler.cancelTask(-1037);
                                    } catch (Exception e) {
                                    }
                                    Intent intent = new Intent();
                                    intent.setClass(DetailsActivity.this,
                                            CreateGroupMainActivity.class);
                                    intent.putExtra("operateType", (byte) 3);
                                    intent.putExtra("isEdit", true);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                        break;
                    // Request timeout. The notice is shown only if a request's loading dialog is
                    // still up, so a timeout after the reply has arrived is ignored.
                    case 12:
                        try {
                            if (submitLoadingDialog != null && submitLoadingDialog.isShowing()) {
                                submitLoadingDialog.dismiss();

                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                                builder.setPositiveButtonRes(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setMessageRes(R.string.timeout_info);
                                builder.setTitleRes(R.string.dialog_title);
                                builder.setNegativeHidden(true);
                                Dialog subDialog = builder.buildAlertDialog();
                                subDialog.setCancelable(false);
                                subDialog.show();
                            }
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        };

        // Inflates a downloading popup and sets its label, but the view is not kept or attached.
        // The display metrics read next are not stored either.
        mainLayout = (LinearLayout) findViewById(R.id.lay_main);
        ((TextView) LayoutInflater.from(this).inflate(R.layout.pop_show_downloading, null)
                .findViewById(R.id.tv_tag1)).setText(R.string.REUNIFY_CreateGroupMainActivity_str23);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (!isDownloadingReunification) {
            if (currentGroup != null && currentGroup.getGroupType() == 6
                    && currentGroup.getReunificationInfo() != null
                    && !currentGroup.getReunificationInfo().equals("")) {
                // Set before the thread starts, so a send click during the load waits in the tips
                // dialog instead of opening the edit screen with a partial list.
                isDownloadingReunification = true;
                CreateGroupMainActivity.reunificationStudents.clear();
                CreateGroupMainActivity.reunificationStudentCache.clear();
                // 等待学校数据下载完成后读取学生列表
                new Thread() {
                    @Override
                    public void run() {
                        DebugLog.log("Details", "isDownReunificationSchoolData="
                                + ChatActivity.isDownloadingSchoolData);
                        // Polls once per second until the chat screen finishes downloading the
                        // school data. The student XML is read only after that file is complete.
                        while (ChatActivity.isDownloadingSchoolData) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        DebugLog.log("Details", "isDownReunificationSchoolData2="
                                + ChatActivity.isDownloadingSchoolData);
                        File file = new File(Constants.getSDPath() + "/JalsaTec/"
                                + Constants.account + "/notice/"
                                + currentGroup.getGroupId() + "/reunification_student.xml");
                        if (file.exists()) {
                            new RosterXmlReader();
                            try {
                                // Parses the student map from the group's
                                // reunification_student.xml and caches a deep copy under the
                                // group's reunification key, so later edits to the live map do not
                                // change the cached one. Parse errors are printed and leave the
                                // collections empty.
                                CreateGroupMainActivity.reunificationStudents = RosterXmlReader
                                        .parseStudentMap(new FileInputStream(file), file);
                                CreateGroupMainActivity.reunificationStudentCache.put(
                                        currentGroup.getReunificationKey(),
                                        (HashMap) deepCopy(CreateGroupMainActivity.reunificationStudents));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Only the thread that still sees the flag set clears it and signals case
                        // 9, and only if a DetailsActivity is the current context. If onCreate
                        // already reset the flag, no message is sent.
                        if (isDownloadingReunification) {
                            isDownloadingReunification = false;
                            if (messageHandler != null) {
                                if (Constants.mContext != null
                                        && Constants.mContext instanceof DetailsActivity) {
                                    messageHandler.sendEmptyMessage(9);
                                }
                            }
                        }
                        super.run();
                    }
                }.start();
                return;
            }
        }
        CreateGroupMainActivity.reunificationStudents.clear();
        CreateGroupMainActivity.reunificationStudentCache.clear();
    }

    /**
     * Removes every local trace of a group after the server confirms it is deleted. This covers
     * the unread count, the tip preferences, the cached notices, the main screen's per-group maps,
     * pending applications, messages, the group and detail rows, and the group's files. The main
     * screen is told through its handler (codes 27 and 21) so it can refresh. The maps and
     * preferences use the groupId argument, while the database and file steps use currentGroup's
     * id, so callers must pass the shown group's id.
     */
    private void removeGroupData(long groupId) {
        // The preference steps need a Context, so they run only while Constants.mContext is set.
        // The remaining cleanup runs either way.
        if (Constants.mContext != null) {
            SharedPreferences.Editor editor = Constants.mContext
                    .getSharedPreferences(Constants.account + "unread_info",
                            Context.MODE_PRIVATE).edit();
            editor.putInt(groupId + "", 0);
            editor.commit();

            // 清除群的tip提示
            SharedPreferences.Editor editor1 = Constants.mContext
                    .getSharedPreferences(
                            "tip_" + Constants.account + "_"
                                    + groupId, Context.MODE_PRIVATE)
                    .edit();
            editor1.clear();
            editor1.commit();
            Handler mainHandler = MainActivity.mainHandler;
            if (mainHandler != null) {
                mainHandler.sendEmptyMessage(27);
            }
        }

        MainActivity.cachedNotices.clear();

        if (MainActivity.groupDataMap != null) {
            MainActivity.groupDataMap.remove(groupId + "");
        }

        if (MainActivity.groupStateMap != null) {
            MainActivity.groupStateMap.remove(groupId + "");
        }

        if (MainActivity.groupExtraMap != null) {
            MainActivity.groupExtraMap.remove(groupId + "");
        }

        if (MainActivity.mainHandler != null) {
            Message message = new Message();
            message.getData().putLong("groupId", groupId);
            message.what = 21;
            MainActivity.mainHandler.sendMessage(message);
        }

        // When application listeners are registered, each is told the group was operated on with
        // code 2 and handles the cleanup. Otherwise the applications are deleted here and the main
        // screen is refreshed directly.
        if (JNIMsgProxy.SERVICE_LISTENERS.size() > 0) {
            for (ApplyActionListener listener : JNIMsgProxy.SERVICE_LISTENERS) {
                listener.onGroupOperated(groupId, (byte) 2);
            }
        } else {
            ApplyDao applyDao = new ApplyDao();
            applyDao.deleteByGroup(groupId);
            Handler mainHandler = MainActivity.mainHandler;
            if (mainHandler != null) {
                mainHandler.sendEmptyMessage(27);
            }
        }

        MessageDao sms = new MessageDao();
        sms.deleteByGroup(currentGroup.getGroupId());

        MyGroupDao mgd = new MyGroupDao();
        mgd.deleteByAccountAndGroupId(Constants.account, currentGroup.getGroupId()
                + "");
        new GroupDetailDao().deleteGroup(Constants.account,
                currentGroup.getGroupId() + "");

        // File deletion errors are swallowed so a missing folder does not stop the screen from
        // finishing afterwards.
        try {
            FileUtils.deleteFileDirSafelyNotDeleteDir(new File(FileUtils.getSDPath()
                    + "/JalsaTec/" + Constants.account + "/notice/"
                    + currentGroup.getGroupId()));
            FileUtils.deleteFileDirSafelyNotDeleteDir(new File(FileUtils.getSDPath()
                    + "/JalsaTec/" + Constants.account + "/"
                    + currentGroup.getGroupId()));
        } catch (Exception e) {
        }
    }

    /**
     * Clears the shown group's history on this device. It drops the group from the notice map,
     * blanks its last message preview on the main screen, deletes its messages, zeroes its unread
     * count, and empties the per-member unread counters and its notice folder. The member counters
     * are keyed by ChatActivity.currentGroup2's id, which is the same object as currentGroup once
     * initDialogsAndHandler has run.
     */
    private void clearGroupNoticeData() {
        MainActivity.groupNoticeMap.remove(currentGroup.getGroupId() + "");
        try {
            if (MainActivity.groupMap
                    .get(currentGroup.getGroupId() + "") != null) {
                MainActivity.groupMap.get(currentGroup.getGroupId() + "").setLastMessageEntity(new MessageEntity());
            }
        } catch (Exception e) {
        }
        MessageDao messageDao = new MessageDao();
        messageDao.deleteByGroup(currentGroup.getGroupId());
        SharedPreferences.Editor editor = getSharedPreferences(Constants.account + "unread_info", MODE_PRIVATE).edit();
        editor.putInt(currentGroup.getGroupId() + "", 0);
        editor.commit();

        editor = getSharedPreferences("members_unread_count" + ChatActivity.currentGroup2.getGroupId(), Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        FileUtils.deleteFileDirSafelyNotDeleteDir(new File(FileUtils.getSDPath()
                + "/JalsaTec/" + Constants.account + "/notice/"
                + currentGroup.getGroupId()));
    }

    /**
     * Makes an independent copy by serializing to a byte array and reading it back. Every object
     * reachable from src must be Serializable, or writeObject throws and the caller's catch skips
     * caching.
     */
    private Object deepCopy(Object src) throws Exception {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutStreem = new ObjectOutputStream(byteOutputStream);
        objectOutStreem.writeObject(src);
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteOutputStream.toByteArray());
        ObjectInputStream objectInStream = new ObjectInputStream(byteInputStream);
        return objectInStream.readObject();
    }

    /**
     * Must run after initViews and initDialogsAndHandler, since every view bound here is looked up
     * there. The quit button and send text are bound later in initViewData.
     */
    private void bindClickListeners() {
        descalationLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        muteLayout.setOnClickListener(this);
        aliasLayout.setOnClickListener(this);
        groupIdLayout.setOnClickListener(this);
        clearHistoryLayout.setOnClickListener(this);
        muteSwitch.setOnClickListener(this);
        memberListLayout.setOnClickListener(this);
        managerListLayout.setOnClickListener(this);
    }

    /**
     * Looks up all views and applies the layout choices that do not depend on the group's current
     * data. Label widths are two fifths of the screen, so a 1080-pixel display gives 432 pixels.
     * Group type 8 gets its own label texts and no member list, and client type 2 hides the alias
     * row.
     */
    private void initViews() {
        descalationLayout = (LinearLayout) findViewById(R.id.lay_descalation);
        aliasTagText = (TextView) findViewById(R.id.tv_alias_tag);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        backButton = (ImageView) findViewById(R.id.back_btn);
        sendText = (TextView) findViewById(R.id.tv_send);
        titleText = (TextView) findViewById(R.id.tv_common_title);
        groupNameLayout = (RelativeLayout) findViewById(R.id.lay_groupname);
        groupIdLayout = (RelativeLayout) findViewById(R.id.lay_groupid);
        muteLayout = (RelativeLayout) findViewById(R.id.lay_mute_notifications);
        aliasLayout = (LinearLayout) findViewById(R.id.linelay_alains);
        memberListLayout = (LinearLayout) findViewById(R.id.linelay_memberlist);
        clearHistoryLayout = (RelativeLayout) findViewById(R.id.lay_clear_history);
        groupNameText = (TextView) findViewById(R.id.tv_groupname);
        groupIdText = (TextView) findViewById(R.id.tv_groupid);
        aliasText = (TextView) findViewById(R.id.tv_alias);
        managerTagText = (TextView) findViewById(R.id.tv_group_manager_tag);
        groupNameText.getLayoutParams().width = screenWidth * 2 / 5;
        aliasText.getLayoutParams().width = screenWidth * 2 / 5;
        muteInfoText = (TextView) findViewById(R.id.tv_mute_info);
        managerListLayout = (LinearLayout) findViewById(R.id.linelay_managerlist);
        quitButton = (Button) findViewById(R.id.btn_quit_group);
        quitButton.setBackgroundColor(getResources().getColor(R.color.red));
        muteSwitch = (ImageView) findViewById(R.id.iv_switch_mute_notifications);
        groupIdTagText = (TextView) findViewById(R.id.tv_group_id_tag);
        groupNameTagText = (TextView) findViewById(R.id.tv_group_name_tag);

        if (Constants.softClientType == 2) {
            aliasLayout.setVisibility(View.GONE);
        }

        if (ChatActivity.currentGroup2 != null
                && ChatActivity.currentGroup2.getGroupType() == 8) {
            memberListLayout.setVisibility(View.GONE);
            managerTagText.setText(R.string.DetailsActivity_str13);
            groupNameTagText.setText(R.string.DetailsActivity_str8);
            groupIdTagText.setText(R.string.DetailsActivity_str9);
            quitButton.setText(R.string.DetailsActivity_str14);
            aliasTagText.setText(R.string.DetailsActivity_str16);
        }
    }

    /**
     * Creates a new cancelable loading dialog each time. Handler cases 9, 10 and 11 check this
     * instance to see whether the user is still waiting for a deferred edit.
     */
    private void showTipsLoading() {
        tipsDialog = new ContentDialog(DetailsActivity.this, R.layout.view_tips_loading2);
        tipsDialog.setCancelable(true);
        tipsDialog.setCanceledOnTouchOutside(true);
        tipsDialog.show();
    }

    /**
     * Fills the screen from currentGroup and is run again on each resume and on handler case 8. It
     * sets the mute switch, offers the send action to roles 1, 2, 3 or type 8 groups when sending
     * is allowed and the client type is 1, and shows the descalation row only for non-type-8
     * groups where the user's role is not 0 and neither escalation nor descalation status is 1.
     * Offline mode greys out and disables the send text.
     */
    public void initViewData() {
        backButton.setVisibility(View.VISIBLE);
        quitButton.setOnClickListener(this);
        groupNameText.setText(currentGroup.getGroupName());
        groupIdText.setText(currentGroup.getGroupId() + "");
        groupStatus = (byte) currentGroup.getRole();
        allowSend = currentGroup.isAllowSend();
        Logger.log("lujingang",
                "initViewData1 ismute=" + currentGroup.isMute());
        if (ChatActivity.currentGroup2 != null
                && ChatActivity.currentGroup2.getGroupType() == 8) {
            if (currentGroup.isMute()) {
                muteSwitch.setImageResource(R.mipmap.switch_on_icon);
                muteInfoText.setText(R.string.DetailsActivity_str10);
            } else {
                muteSwitch.setImageResource(R.mipmap.switch_off_icon);
                muteInfoText.setText(R.string.DetailsActivity_str11);
            }
        } else {
            if (currentGroup.isMute()) {
                muteSwitch.setImageResource(R.mipmap.switch_on_icon);
                muteInfoText.setText(R.string.DetailsActivity_str5);
            } else {
                muteSwitch.setImageResource(R.mipmap.switch_off_icon);
                muteInfoText.setText(R.string.DetailsActivity_str6);
            }
        }
        // Roles other than 0 to 3 in a non-type-8 group match neither branch, so the visibility
        // left from the layout or an earlier call stays as it was.
        if (groupStatus == 1
                || groupStatus == 2
                || currentGroup.getGroupType() == 8 || groupStatus == 3) {
            if (allowSend
                    || currentGroup.getGroupType() == 8) {
                if (Constants.softClientType == 1) {
                    sendText.setText(getString(R.string.main_str72));
                    sendText.setVisibility(View.VISIBLE);
                    sendText.setOnClickListener(this);
                } else {
                    sendText.setVisibility(View.GONE);
                }
            } else {
                sendText.setVisibility(View.GONE);
            }
            memberListLayout.setVisibility(View.VISIBLE);
            memberListLayout
                    .setOnClickListener(DetailsActivity.this);
            titleText.setText(R.string.notice_str52);
            if (currentGroup.getGroupType() == 8) {
                titleText.setText(R.string.notice_str198);
            }
        } else if (groupStatus == 0) {
            sendText.setVisibility(View.GONE);
            memberListLayout.setVisibility(View.GONE);
            managerListLayout.setVisibility(View.GONE);
            titleText.setText(R.string.notice_str52);
            if (currentGroup.getGroupType() == 8) {
                titleText.setText(R.string.notice_str198);
            }
        }

        if (ChatActivity.currentGroup2 != null
                && ChatActivity.currentGroup2
                .getGroupType() != 8) {
            if (groupStatus != 0) {
                if (ChatActivity.currentGroup2
                        .getEscalationStatus() != 1
                        && ChatActivity.currentGroup2
                        .getDescalationStatus() != 1) {
                    descalationLayout.setVisibility(View.VISIBLE);
                } else {
                    descalationLayout.setVisibility(View.GONE);
                }
            } else {
                descalationLayout.setVisibility(View.GONE);
            }
        } else {
            descalationLayout.setVisibility(View.GONE);
        }

        // Repeats the type 8 overrides after the role branch, which may have made the member list
        // visible again.
        if (ChatActivity.currentGroup2 != null
                && ChatActivity.currentGroup2
                .getGroupType() == 8) {
            memberListLayout.setVisibility(View.GONE);
            managerTagText.setText(R.string.DetailsActivity_str13);
        }

        if (Constants.isOffline) {
            sendText.setEnabled(false);
            sendText.setTextColor(Color.LTGRAY);
        } else {
            sendText.setEnabled(true);
            sendText.setTextColor(Color.rgb(2, 154, 228));
        }

        aliasText.setText(currentGroup.getAlias());
    }

    /**
     * Only request code 1 with RESULT_OK passes the result back to the caller and closes this
     * screen. Other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Clears the chat screen's pending check-in flag before closing, for both the system back key
     * and the title-bar back button.
     */
    @Override
    public void onBackPressed() {
        ChatActivity.checkInPending = false;
        finish();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onClick(View v) {
        switch (v.getId()) {

            // Leaving needs the network, so offline only shows an error. Otherwise the
            // confirmation text depends on the group: type 8, broadcast groups linked to
            // escalation, plain broadcast, escalation-linked, or ordinary groups, and all but the
            // type 8 and ordinary cases get a red title and button. Confirming sets isLeaving and
            // sends the leave request. The result comes back through handler case 3 or 5.
            case R.id.btn_quit_group:
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            DetailsActivity.this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                } else {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            DetailsActivity.this);
                    builder.setPositiveButtonRes(R.string.leave_group_btn_text,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    try {
                                        if (submitLoadingDialog != null) {
                                            submitLoadingDialog.setMessage(getString(R.string.submitting));
                                            submitLoadingDialog.show();
                                        }
                                    } catch (Exception e) {
                                    }
                                    isLeaving = true;
                                    NoticeSender
                                            .leaveGroup(ByteUtil.longToByte(currentGroup
                                                    .getGroupId()));
                                }
                            });
                    builder.setNegativeButtonRes(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    if (currentGroup.getGroupType() == 8) {
                        builder.setMessage(getString(R.string.DetailsActivity_str17)
                                .replace("[%1]",
                                        ChatActivity.currentGroup2.getGroupName()));
                        builder.setTitleRes(R.string.dialog_title);
                    } else {
                        if (ChatActivity.currentGroup2 != null
                                && ChatActivity.currentGroup2
                                .isBroadcast()
                                && (ChatActivity.currentGroup2
                                .isEscalationSource()
                                || ChatActivity.currentGroup2
                                .isEscalationTarget() || ChatActivity.currentGroup2
                                .isEscalationMember())) {
                            builder.setMessageRes(R.string.escalation_broadcast_group_leave_info);
                            builder.setTitleColor(this.getResources().getColor(R.color.red));
                            builder.setTitleRes(R.string.leave_group_dialog_title);
                            builder.setPositiveTextColor(this.getResources().getColor(R.color.red));
                        } else if (ChatActivity.currentGroup2 != null
                                && ChatActivity.currentGroup2
                                .isBroadcast()) {
                            builder.setMessage(getString(R.string.broadcast_group_leave_info1)
                                    .replace("[%1]",
                                            ChatActivity.currentGroup2.getGroupName()));
                            builder.setTitleColor(this.getResources().getColor(R.color.red));
                            builder.setTitleRes(R.string.leave_group_dialog_title);
                            builder.setPositiveTextColor(this.getResources().getColor(R.color.red));
                        } else if (ChatActivity.currentGroup2 != null
                                && (ChatActivity.currentGroup2
                                .isEscalationSource()
                                || ChatActivity.currentGroup2
                                .isEscalationTarget() || ChatActivity.currentGroup2
                                .isEscalationMember())) {
                            builder.setMessageRes(R.string.escalation_group_leave_info);
                            builder.setTitleColor(this.getResources().getColor(R.color.red));
                            builder.setTitleRes(R.string.leave_group_dialog_title);
                            builder.setPositiveTextColor(this.getResources().getColor(R.color.red));
                        } else {
                            builder.setMessage(getString(R.string.notice_str134)
                                    .replace("[%1]",
                                            ChatActivity.currentGroup2.getGroupName()));
                            builder.setTitleRes(R.string.dialog_title);
                        }
                    }

                    Dialog dialog = builder.buildAlertDialog();
                    dialog.setCancelable(false);
                    dialog.show();
                }
                break;
            // Sends the opposite of the current mute state along with the unchanged alias. The
            // model is only updated when handler case 7 gets a success code, so a failed request
            // leaves the switch as it was.
            case R.id.iv_switch_mute_notifications:
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            DetailsActivity.this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                } else {
                    try {
                        if (submitLoadingDialog != null) {
                            submitLoadingDialog.setMessage(getString(R.string.DetailsActivity_str1));
                            submitLoadingDialog.show();
                        }
                    } catch (Exception e) {
                    }
                    if (currentGroup.isMute()) {
                        tempMute = 0;
                    } else {
                        tempMute = 1;
                    }
                    byte[] muteResult = ByteUtil.longToByte(currentGroup.getGroupId());
                    isGroupDismissed = true;
                    NoticeSender.setGroupAliasAndMute(muteResult,
                            currentGroup.getAlias().getBytes(), tempMute);

                }
                break;
            // After confirmation, records the latest local sequence as lastClearedSeq and sends it
            // to the server, then clears local history whether or not the send failed. The chat
            // screen is told through message 125 so it can refresh before this screen closes.
            case R.id.lay_clear_history:
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                        DetailsActivity.this);
                builder.setPositiveButtonRes(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                try {
                                    long groupId = ChatActivity.currentGroup2.getGroupId();
                                    long latestSeq = new MessageDao().getLatestSeq(groupId + "");
                                    lastClearedSeq = latestSeq;
                                    NoticeSender.sendClearHistoryRequest(groupId, latestSeq, true);
                                    NoticeSender.sendClearHistoryRequest(groupId, latestSeq, true);
                                } catch (Exception e) {
                                }

                                MainActivity.cachedNotices.clear();
                                clearGroupNoticeData();
                                ChatActivity.checkInPending = false;
                                if (ChatActivity.messageHandler != null) {
                                    ChatActivity.messageHandler.sendEmptyMessage(125);
                                }
                                DetailsActivity.this.finish();
                            }
                        });
                builder.setNegativeButtonRes(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                String str = getString(R.string.notice_str125);
                if (ChatActivity.currentGroup2
                        .getGroupType() == 8) {
                    str = getString(R.string.notice_str234);
                }
                builder.setMessage(str);
                builder.setTitleRes(R.string.dialog_title);
                Dialog dialog = builder.buildAlertDialog();
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.lay_descalation:
                Intent descalationIntent = new Intent(this,
                        ManagerDescalationActivity.class);
                descalationIntent.putExtra("group_id",
                        ChatActivity.currentGroup2.getGroupId());
                startActivity(descalationIntent);
                finish();
                break;
            case R.id.lay_groupid:
                Intent groupIdIntent = new Intent(this, MyQRCodeActivity.class);
                groupIdIntent.putExtra("groupId", currentGroup.getGroupId() + "");
                startActivity(groupIdIntent);
                finish();
                break;
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.linelay_managerlist:
                Intent managerlistIntent = new Intent(this,
                        MemberListActivity.class);
                managerlistIntent.putExtra("type", 1);
                startActivity(managerlistIntent);
                finish();
                break;
            case R.id.linelay_memberlist:
                Intent memberlistIntent = new Intent(this,
                        MemberListActivity.class);
                startActivity(memberlistIntent);
                finish();
                break;
            // Here tempMute holds the current mute state, not the toggled one, so the alias screen
            // can send it back unchanged with the new alias.
            case R.id.linelay_alains:
                if (currentGroup.isMute()) {
                    tempMute = 1;
                } else {
                    tempMute = 0;
                }
                Intent aliasIntent = new Intent();
                aliasIntent.setClass(this, GroupAliasActivity.class);
                aliasIntent.putExtra("alias", currentGroup.getAlias());
                aliasIntent.putExtra("groupid", currentGroup.getGroupId());
                aliasIntent.putExtra("isMute", tempMute);
                startActivity(aliasIntent);
                finish();
                break;
            // Starts editing the group, possibly after a wait. When the group has a VIP code, VIP
            // info is requested again and the id returned is kept in pendingOperation until
            // handler case 11 resets it to -1. With no VIP code there is nothing to wait for.
            // While downloads, the type 6 student load or the VIP reply are still pending, task
            // -1037 is restarted and the tips dialog is shown, and handler cases 9, 10 or 11 later
            // open the edit screen.
            case R.id.tv_send:
                if (!Constants.isOffline) {
                    if (!Constants.isOffline
                            && currentGroup.getVipCode() != null
                            && !currentGroup.getVipCode().equals("")) {
                        try {
                            NoticeSender.vipVerifyGroups.remove(currentGroup.getGroupId() + "");
                            pendingOperation = NoticeSender.requestVipInfo(currentGroup.getGroupId());
                        } catch (Exception e) {
                        }
                    } else {
                        pendingOperation = -1;
                    }
                } else {
                    MyMessageDialog.Builder builder1 = new MyMessageDialog.Builder(
                            DetailsActivity.this);
                    builder1.setMessageRes(R.string.network_error);
                    builder1.setTitleRes(R.string.dialog_title);
                    builder1.setPositiveButtonRes(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder1.setNegativeHidden(true);
                    builder1.buildAlertDialog().show();
                    return;
                }
                if (!ChatActivity.downloadDone || MainActivity.downloadingGroups.get("" + ChatActivity.currentGroup2.getGroupId()) != null) {
                    try {
                        TaskHandler.cancelTask(-1037);
                        TaskHandler.startTask(-1037);
                    } catch (Exception e) {
                    }
                    showTipsLoading();
                    return;
                }

                // Type 8 groups open CircleEditActivity without waiting for the VIP reply. The
                // screen finishes after any successful navigation below.
                if (currentGroup.getGroupType() == 8) {
                    Intent circlEditIntent = new Intent();
                    circlEditIntent.setClass(DetailsActivity.this,
                            CircleEditActivity.class);
                    circlEditIntent.putExtra("group", currentGroup);
                    startActivity(circlEditIntent);
                } else {
                    if (currentGroup.getGroupType() == 6
                            && isDownloadingReunification) {
                        try {
                            TaskHandler.cancelTask(-1037);
                            TaskHandler.startTask(-1037);
                        } catch (Exception e) {
                        }
                        showTipsLoading();
                        return;
                    }
                    if (pendingOperation != -1) {
                        try {
                            TaskHandler.cancelTask(-1037);
                            TaskHandler.startTask(-1037);
                        } catch (Exception e) {
                        }
                        showTipsLoading();
                        return;
                    } else {
                        try {
                            TaskHandler.cancelTask(-1037);
                        } catch (Exception e) {
                        }
                        Intent intent = new Intent();
                        intent.setClass(DetailsActivity.this,
                                CreateGroupMainActivity.class);
                        intent.putExtra("operateType", (byte) 3);
                        intent.putExtra("isEdit", true);
                        startActivity(intent);
                    }
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the screen on for ChromeBook builds. The reunification flag is reset before
     * initDialogsAndHandler so a stale value from an earlier instance cannot block the student
     * list from loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.activity_details);

        isDownloadingReunification = false;

        Logger.log("lujingang", "DetailsActivity1");
        initViews();
        Logger.log("lujingang", "DetailsActivity2");
        initDialogsAndHandler();
        Logger.log("lujingang", "DetailsActivity3");
        bindClickListeners();
        Logger.log("lujingang", "DetailsActivity4");
    }

    /**
     * Marks the app as stopped and stops delete callbacks while in the background. onResume
     * re-registers them.
     */
    @Override
    protected void onPause() {
        Constants.isStop = true;
        JNIMsgProxy.SERVICE_DELETE_LISTENERS.remove(this);
        super.onPause();
    }

    /**
     * Drops queued messages so none runs after the activity is gone, and clears the static handler
     * and context only if they still point to this instance.
     */
    @Override
    protected void onDestroy() {
        if (ownMessageHandler != null) {
            ownMessageHandler.removeCallbacksAndMessages(null);
        }
        if (messageHandler == ownMessageHandler) {
            messageHandler = null;
        }
        if (Constants.mContext == this) {
            Constants.mContext = null;
        }
        super.onDestroy();
    }

    /**
     * initViewData runs before Constants.mContext is set, so the dialogs built from the handler
     * rely on this later assignment. The screen closes right away if the app is no longer active
     * or the user is no longer in a group. The notice handler is sent messages 2 and 5, and the
     * background unread count is zeroed before the second.
     */
    @Override
    protected void onResume() {
        Logger.log("lujingang", "DetailsActivity5");
        initViewData();
        Constants.mContext = this;
        JNIMsgProxy.SERVICE_DELETE_LISTENERS.add(this);
        if (NoticeSender.noticeHandler != null) {
            NoticeSender.noticeHandler.sendEmptyMessage(2);
        }
        Logger.log("lujingang", "DetailsActivity6");
        super.onResume();
        if (!Constants.isActive || !Constants.isInGroup) {
            finish();
        }

        if (NoticeSender.noticeHandler != null) {
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            NoticeSender.noticeHandler.sendMessage(message);
        }
    }

    /**
     * May be called off the main thread, so the result is only packed into a what 3 message for
     * the handler. It is dropped if no handler is set.
     */
    @Override
    public void onServiceDeleted(int result, String body) {
        if (messageHandler != null) {
            Message msg = new Message();
            msg.what = 3;
            Bundle bundle = new Bundle();
            bundle.putInt("result", result);
            msg.setData(bundle);
            messageHandler.sendMessage(msg);
        }
    }
}
