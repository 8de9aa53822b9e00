/*
 * Runs the screen where a group member answers a check-in by picking one option and an optional
 * comment, either for themselves, on behalf of one other member, or for a list of members held in
 * ManagerCheckInActivity.cachedJson. onCreate reads the intent flags first. initViews sets the
 * banner text for the chosen mode. loadIntentData turns either a prior-selection JSON or a
 * check-in details JSON into option rows and installs the static messageHandler. The submit
 * listener builds the report JSON and hands it to NoticeSender.requestCheckInReport. Replies,
 * close notices, option updates and tip-file results come back as numbered messages to
 * messageHandler, which may refresh the rows, start a tip download or leave the screen.
 */
package com.zallania.jalsatec.checkin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyItemDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenIntentUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.support.TipFileParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.CheckInEvent;
import model.CheckInOption;

import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Much of the state lives in static fields of other screens: ChatActivity.currentGroup2 supplies
 * the group and the reporter's invite code, and Constants supplies the local id (shortNum), the
 * current context and the online flags. Every reply path therefore checks that the current group
 * still matches before it acts.
 */
public class MemberCheckInActivity extends BaseActivity {

    /**
     * View references stay null until initViews runs, so any method that touches them must run
     * after it.
     */
    ImageView backButton;
    TextView submitButton, titleView, selectedInfoView;
    LinearLayout optionsLayout, submittedLayout;
    MaxByteLengthEditText commentEditText;
    /**
     * Raw "checkInSelectedStatusJson" extra. When it is non-empty, it takes precedence over
     * "checkInDetailsJson" in loadIntentData.
     */
    String checkInJson = "";
    /**
     * Id of the check-in being answered. Replies in handler case 1 are matched against it, and
     * case 2 compares a closed check-in's id with it to decide whether to leave the screen.
     */
    long checkInId = 0;
    String checkInSubject = "";
    /**
     * Set true when any parsed option arrives with selected == 1. loadIntentData and
     * refreshOptionsFromJson set it but never reset it, so once true it stays true for this
     * instance.
     */
    boolean hasSelectedOption = false;
    String comment = "";
    TextView commentTitleView, errorInfoView;
    /**
     * Option rows in display order. Index i here matches index i in optionIcons and the i-th child
     * added to optionsLayout. Submit reads the first entry with isSelected() true.
     */
    List<CheckInOption> options = new ArrayList<>();
    int checkInState = 0;
    /**
     * Radio icons for each row, in the same order as options, so a click handler can reset every
     * other row's icon by index.
     */
    ImageView[] optionIcons;
    /**
     * Report state from refreshOptionsFromJson's "check_in_report_state". A value of 1 keeps the
     * submitted banner; any other value switches it to the report description.
     */
    int reportState = 1;
    /**
     * True when reporting on behalf of a single member named by the report_user_* extras. If both
     * flags are set, this mode wins in onCreate and in the submit branches.
     */
    boolean isReportedBy = false;
    /**
     * Id of the member being reported for, defaulting to 0. When it equals Constants.shortNum, the
     * on-behalf report is handled like a self report in several branches.
     */
    long reportUserId = 0;
    /**
     * Member type copied from the "checkInMemberType" extra and sent as member_type in the single
     * report_users entry.
     */
    int memberType = 0;
    /**
     * Display names from the intent. reportUserName goes into report_users; reportByUserName is
     * shown in the on-behalf banner.
     */
    String reportUserName = "", reportByUserName = "";
    /**
     * True when report_users comes from ManagerCheckInActivity.cachedJson instead of one named
     * member.
     */
    boolean isReportMultiUsers = false;
    /**
     * Number shown in the multi-user banner. It is read only when isReportedBy is false.
     */
    int reportUsersCount = 0;
    /**
     * Both use the same loading layout. submitDialog is shown on submit and closed by the failure
     * path or by handler cases 1, 3 and 5.
     */
    ContentDialog loadingDialog, submitDialog;
    /**
     * Static keyboard flag kept current by the layout listener from onResume. It is read before
     * calling toggleSoftInput, which toggles, so calling it while the keyboard is hidden would
     * open the keyboard instead of closing it.
     */
    public static boolean isKeyboardHidden = true;
    /**
     * Ensures the global layout listener is added only once even though onResume runs many times.
     */
    boolean layoutListenerAdded = false;
    ScrollView scrollView;
    /**
     * Static entry point other code posts to. It is set to null on leaving so that late messages
     * are dropped and not handled by a finished screen.
     */
    public static Handler messageHandler;
    /**
     * This instance's own handler, kept so onDestroy clears the static field only if no newer
     * instance has replaced it.
     */
    private Handler ownMessageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_check_in);

        // The mode flags are read before initViews because initViews chooses the banner from
        // isReportedBy, reportUserId, reportByUserName, isReportMultiUsers and reportUsersCount.
        isReportedBy = getIntent().getBooleanExtra("isReportedBy", false);
        isReportMultiUsers = getIntent().getBooleanExtra("isReportMultiUsers", false);
        if (isReportedBy) {
            reportUserId = getIntent().getLongExtra("report_user_id", 0);
            memberType = getIntent().getIntExtra("checkInMemberType", 0);
            reportUserName = getIntent().getStringExtra("report_user_name");
            reportByUserName = getIntent().getStringExtra("report_by_user_name");
        } else if (isReportMultiUsers) {
            reportUsersCount = getIntent().getIntExtra("report_users_count", 0);
        }

        // The order matters: views first, then the data that fills them and creates the handler,
        // then the listeners that read options, and finally the submit state computed from any
        // pre-selected option.
        initViews();

        loadIntentData();

        bindListeners();

        // loadIntentData always leaves submit disabled. This call enables it when a parsed option
        // was already selected, for example from a previous answer.
        updateSubmitState();

    }

    /**
     * Installs three click listeners: the selected-members list, back, and submit. It must run
     * after loadIntentData because submit reads options, checkInId and submitDialog.
     */
    public void bindListeners() {
        // Visible only in multi-user mode (initViews). A tap lists the names of the members in the
        // shared cachedJson array.
        selectedInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    List<UserInfo> userEntities = new ArrayList<>();
                    // Each array entry must carry "name" and "id". A missing key throws a
                    // JSONException, which is caught below, so no dialog appears at all.
                    if (ManagerCheckInActivity.cachedJson != null && !ManagerCheckInActivity.cachedJson.equals("")) {
                        JSONArray jsonArray = new JSONArray(ManagerCheckInActivity.cachedJson);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String userAlias = jsonObject.getString("name");
                            long id = jsonObject.getLong("id");

                            UserInfo userEntity = new UserInfo();
                            userEntity.setName(userAlias);
                            userEntity.setId(id);
                            userEntities.add(userEntity);
                        }
                    }

                    // Names are sorted case-insensitively. For example, "bob", "Alice", "carol"
                    // are shown as "Alice", "bob", "carol".
                    Collections.sort(userEntities, new java.util.Comparator<UserInfo>() {
                        @Override
                        public int compare(UserInfo a, UserInfo b) {
                            return a.getName().compareToIgnoreCase(b.getName());
                        }
                    });
                    // An empty or missing cachedJson produces an empty list, and nothing is shown.
                    if (userEntities.size() > 0) {
                        String[] itemList = new String[userEntities.size()];
                        for (int i = 0; i < itemList.length; i++) {
                            UserInfo userEntity = userEntities.get(i);
                            itemList[i] = userEntity.getName();
                        }
                        // The dialog only lists the names; its single button just closes it.
                        MyItemDialog.Builder cdd = new MyItemDialog.Builder(MemberCheckInActivity.this);
                        cdd.setCancelable(true);
                        cdd.setTitle(R.string.MemberCheckInActivity_str15);
                        cdd.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        cdd.create(itemList, 0).show();
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back goes through the overridden onBackPressed so that the pending flag,
                // keyboard, handler and panic-return steps run.
                onBackPressed();
            }
        });

        // Builds and sends the report. The result is handled later by messageHandler, not here.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // While offline, only the network error dialog is shown, and nothing is built or
                // sent.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder cdd = new MyMessageDialog.Builder(MemberCheckInActivity.this);
                    cdd.setMessage(R.string.network_error);
                    cdd.setTitle(R.string.dialog_title);
                    cdd.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    cdd.setCancelable(true);
                    cdd.create().show();
                } else {
                    // The dialog is shown before the JSON is built. Every later path must close
                    // it: the catch below, or handler cases 1, 3 and 5.
                    if (submitDialog != null) {
                        submitDialog.show();
                    }
                    try {
                        long optionId = 0;
                        String optionName = "";
                        // Takes the first selected option. The row click handlers keep at most one
                        // selected. If none is selected, optionId stays 0 and optionName stays "".
                        for (int i = 0; i < options.size(); i++) {
                            if (options.get(i).isSelected()) {
                                optionId = options.get(i).getOptionId();
                                optionName = options.get(i).getOptionName();
                                break;
                            }
                        }
                        // Request shape: {group_id, report:{check_in_id, check_in_option_id,
                        // comment, optional report_users, report_by_user_id, report_by_user_name},
                        // device_uuid}. Without a current group, only device_uuid is added before
                        // sending.
                        JSONObject jsonObject = new JSONObject();
                        GroupEntity groupEntity = ChatActivity.currentGroup2;
                        if (groupEntity != null) {
                            jsonObject.put("group_id", groupEntity.getGroupId());
                            JSONObject reportObject = new JSONObject();
                            reportObject.put("check_in_id", checkInId);
                            reportObject.put("check_in_option_id", optionId);
                            // The comment is trimmed, so "  ok \n" is sent as "ok". An all-space
                            // comment is sent as "".
                            reportObject.put("comment", commentEditText.getText().toString().trim());

                            // For an on-behalf report about someone else, report_users holds that
                            // one member, and the local id is sent as reporter with the group's
                            // invite code as the reporter name. If reportUserId equals the local
                            // id, this branch is skipped and the report goes out as a self report
                            // with no report_users.
                            if (isReportedBy && reportUserId != Constants.shortNum) {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject reportObject2 = new JSONObject();
                                reportObject2.put("id", reportUserId);
                                reportObject2.put("name", reportUserName);
                                reportObject2.put("member_type", memberType);
                                jsonArray.put(reportObject2);
                                reportObject.put("report_users", jsonArray);

                                reportObject.put("report_by_user_id", Constants.shortNum);
                                reportObject.put("report_by_user_name", ChatActivity.currentGroup2.getInviteCode());
                            } else if (isReportMultiUsers) {
                                // A multi-user report forwards ManagerCheckInActivity.cachedJson
                                // unchanged as report_users. If that string does not parse, the
                                // outer catch closes the submit dialog and shows the failure
                                // dialog; no request is sent.
                                JSONArray jsonArray = new JSONArray(ManagerCheckInActivity.cachedJson);
                                // With cachedJson [{"id":7,"name":"A"},{"id":9,"name":"B"}], both
                                // entries are sent as they are, so any extra keys in them are sent
                                // too.
                                reportObject.put("report_users", jsonArray);

                                reportObject.put("report_by_user_id", Constants.shortNum);
                                reportObject.put("report_by_user_name", ChatActivity.currentGroup2.getInviteCode());
                            }
                            jsonObject.put("report", reportObject);
                        }

                        //动态聊天框内容
                        try {
                            // Builds a local chat message of type 102 that mirrors the report and
                            // stores it in ChatActivity.groupMap. Any exception in this block is
                            // swallowed, so a problem here never stops the request below from
                            // being sent.
                            MessageEntity messageEntity = new MessageEntity();
                            messageEntity.setSenderId(Constants.shortNum);
                            messageEntity.setCheckInId(checkInId);
                            JSONObject jsonObject2 = new JSONObject();
                            jsonObject2.put("check_in_id", checkInId);
                            jsonObject2.put("check_in_subject", checkInSubject);
                            jsonObject2.put("comment", commentEditText.getText().toString().trim());
                            jsonObject2.put("check_in_option_id", optionId);
                            jsonObject2.put("check_in_option_name", optionName);
                            // Unlike the request, the chat copy always carries report_user_id and
                            // report_user_name, even for self reports, where they are 0 and the
                            // unread extra value.
                            jsonObject2.put("report_user_id", reportUserId);
                            jsonObject2.put("report_user_name", reportUserName);

                            if (isReportedBy && reportUserId != Constants.shortNum) {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject reportObject2 = new JSONObject();
                                reportObject2.put("id", reportUserId);
                                reportObject2.put("name", reportUserName);
                                reportObject2.put("member_type", memberType);
                                jsonArray.put(reportObject2);
                                jsonObject2.put("report_users", jsonArray);

                                jsonObject2.put("report_by_user_id", Constants.shortNum);
                                jsonObject2.put("report_by_user_name", ChatActivity.currentGroup2.getInviteCode());
                            } else if (isReportMultiUsers) {
                                // In multi mode, this parse has already succeeded in the request
                                // block whenever a current group is set. Otherwise the request
                                // block skipped it, and a parse failure here only skips the chat
                                // copy.
                                JSONArray jsonArray = new JSONArray(ManagerCheckInActivity.cachedJson);
                                jsonObject2.put("report_users", jsonArray);

                                jsonObject2.put("report_by_user_id", Constants.shortNum);
                                jsonObject2.put("report_by_user_name", ChatActivity.currentGroup2.getInviteCode());
                            } else {

                                // For a plain self report, the chat copy lists the local user as
                                // the only reported member, with the invite code as name and
                                // member_type 0.
                                JSONArray jsonArray = new JSONArray();
                                JSONObject reportObject2 = new JSONObject();
                                reportObject2.put("id", Constants.shortNum);
                                reportObject2.put("name", ChatActivity.currentGroup2.getInviteCode());
                                reportObject2.put("member_type", 0);
                                jsonArray.put(reportObject2);
                                jsonObject2.put("report_users", jsonArray);

                            }

                            messageEntity.setContent(jsonObject2.toString());
                            messageEntity.setMessageType((byte) 102);
                            messageEntity.setSubject(checkInSubject);
                            messageEntity.setGroupId(ChatActivity.currentGroup2.getGroupId());
                            // Keyed by the check-in id as a string. For check-in 42 the key is
                            // "42", so a second submit for the same check-in replaces the earlier
                            // entry.
                            ChatActivity.groupMap.put("" + checkInId, messageEntity);
                        } catch (Exception e) {
                        }

                        // Sent with every report. Handler case 2 compares a close notice's
                        // device_uuid with this value to spot messages from this same device.
                        jsonObject.put("device_uuid", UUIDUtils.getDeviceUUID(Constants.mContext));

                        // Handler case 1 parses a reply of the matching shape {result, group_id,
                        // report:{check_in_id, ...}} and closes submitDialog.
                        NoticeSender.requestCheckInReport(jsonObject.toString());
                    } catch (Exception e) {
                        if (submitDialog != null && submitDialog.isShowing()) {
                            submitDialog.dismiss();
                        }
                        showReportFailedDialog();
                    }
                }
            }
        });

    }

    /**
     * Enables submit when any option is selected. For example, with options [A, B] where only B is
     * selected, the loop returns at B with submit blue and enabled; with none selected, it falls
     * through to gray and disabled.
     */
    public void updateSubmitState() {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).isSelected()) {
                submitButton.setEnabled(true);
                submitButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                return;
            }
        }
        submitButton.setEnabled(false);
        submitButton.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * Runs on its own thread. The tip file lives at <SD>/JalsaTec/<account>/<group
     * id>/sci_tips/<fileName>. A cached copy is reused only when it exists and the timestamp
     * stored for the cover URL equals the entity's start time; otherwise it is downloaded again.
     */
    public void downloadTipFile(String type, String fileName, GroupInfo2 tipTypeEntity) {
        // The body runs on a new thread, so the file and preference work stays off the main
        // thread. The result reaches the UI only through messageHandler case 5.
        Thread mThread = new Thread() {
            @Override
            public void run() {

                String exploreUrl = "";

                String newTipsPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/sci_tips";
                File dir = new File(newTipsPath);
                // Creates the per-account, per-group folder on first use, so the file object below
                // can be written.
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File desFile = new File(newTipsPath + "/" + fileName);

                String oldTimeStamp = "";
                try {
                    if (Constants.mContext != null) {
                        // Timestamps are stored per group in the "group_tip_timestamp_<groupId>"
                        // preference file, keyed by cover URL. A missing entry or an exception
                        // leaves oldTimeStamp "", which forces a download.
                        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences("group_tip_timestamp_" + ChatActivity.currentGroup2.getGroupId(), Context.MODE_PRIVATE);
                        oldTimeStamp = preferences.getString("" + tipTypeEntity.getCoverUrl(), "");
                    }
                } catch (Exception e) {
                }
                Logger.log("janedoe", "initTipFiles oldTimeStamp=" + oldTimeStamp + " newTimestamp=" + tipTypeEntity.getStartTime());
                // Reuse needs both the file on disk and a matching stored stamp. A file without a
                // stamp, or a stamp without a file, leads to a fresh download.
                if (desFile.exists() && oldTimeStamp.equals(tipTypeEntity.getStartTime())) {
                    exploreUrl = TipFileParser.readTipsUrl(desFile);
                } else {//download tips file
                    String srcUrl = tipTypeEntity.getCoverUrl();
                    String newTimeStamp = "" + tipTypeEntity.getStartTime();
                    String desFilePath = newTipsPath + "/" + fileName;
                    // The group id is captured before downloading, so the success callback records
                    // the stamp under the group the download started for.
                    long groupId = ChatActivity.currentGroup2.getGroupId();
                    MyRetrofitUtils.Builder builder = new MyRetrofitUtils.Builder();
                    MyRetrofitUtils mRu = builder.setSrcUrl(srcUrl)
                            .setDesFilePath(desFilePath).create();
                    // On success the new stamp is saved under the source URL, so the next call
                    // with the same URL and start time takes the cached branch. Progress and
                    // failure are ignored.
                    mRu.syncDownFile(new MyRetrofitUtils.DownloadListener() {
                        @Override
                        public void downSuccess() {
                            //save tips timestamp
                            SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences("group_tip_timestamp_" + groupId, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString(srcUrl, newTimeStamp);
                            editor.commit();
                        }

                        @Override
                        public void downProgress(float progress) {

                        }

                        @Override
                        public void downFailed() {

                        }
                    });
                    // Whether or not the download reported success, a file found at the target
                    // path is parsed for its URL. If it is absent, exploreUrl stays "".
                    File checkFile = new File(newTipsPath + "/" + fileName);
                    if (checkFile.exists()) {
                        exploreUrl = TipFileParser.readTipsUrl(desFile);
                    }
                }

                // The result is posted only while this screen type is the current context, the
                // static handler is still set and the submit dialog is still open. If the user
                // left or closed the dialog, the result is dropped.
                if (Constants.mContext != null && Constants.mContext instanceof MemberCheckInActivity) {
                    if (messageHandler != null && submitDialog != null && submitDialog.isShowing()) {
                        Message message = new Message();
                        message.what = 5;
                        message.getData().putString("exploreUrl", exploreUrl);
                        message.getData().putSerializable("tipTypeEntity", tipTypeEntity);
                        messageHandler.sendMessage(message);
                    }
                }
                // The thread was created without a Runnable, so Thread.run here does nothing
                // further.
                super.run();
            }
        };
        mThread.start();
    }

    /**
     * Fills options and banners from one of two intent JSON extras, builds one clickable row for
     * each option, and installs messageHandler. It must run after initViews, because it writes to
     * submitButton, commentEditText, submittedLayout, errorInfoView and optionsLayout.
     */
    public void loadIntentData() {
        loadingDialog = new ContentDialog(MemberCheckInActivity.this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        // Cancelable by back or outside touch. Handler case 5 acts only while this dialog is still
        // showing, so closing it by hand also drops a pending tip result.
        submitDialog = new ContentDialog(MemberCheckInActivity.this, R.layout.view_tips_loading2);
        submitDialog.setCancelable(true);
        submitDialog.setCanceledOnTouchOutside(true);

        // Expected shape: {check_in:{check_in_id, check_in_subject, comment, report_by_user_id,
        // report_by_user_name, check_in_option_list:[{check_in_option_id, check_in_option,
        // check_in_option_order, selected}]}}. A missing top-level key stops the parse silently
        // and leaves later fields at their defaults.
        checkInJson = getIntent().getStringExtra("checkInSelectedStatusJson");
        if (checkInJson != null && !checkInJson.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(checkInJson);
                JSONObject jsonObject2 = jsonObject.getJSONObject("check_in");
                checkInId = jsonObject2.getLong("check_in_id");
                checkInSubject = jsonObject2.getString("check_in_subject");
                comment = jsonObject2.getString("comment");
                long reportByUserId = jsonObject2.getLong("report_by_user_id");
                String reportByUserName = jsonObject2.getString("report_by_user_name");
                JSONArray jsonOptions = jsonObject2.getJSONArray("check_in_option_list");
                // Each option is parsed in its own try, so one bad entry is skipped while the
                // others are still added.
                for (int j = 0; j < jsonOptions.length(); j++) {
                    try {
                        JSONObject jsonObject3 = jsonOptions.getJSONObject(j);
                        int checkInOptionId = jsonObject3.getInt("check_in_option_id");
                        String checkInOption = jsonObject3.getString("check_in_option");
                        int checkInOptionOrder = jsonObject3.getInt("check_in_option_order");
                        int selected = jsonObject3.getInt("selected");

                        CheckInOption inOption = new CheckInOption();
                        inOption.setOptionName(checkInOption);
                        inOption.setOptionOrder(checkInOptionOrder);
                        inOption.setOptionId(checkInOptionId);

                        // Only selected == 1 counts as chosen. For example, 0 or 2 both leave the
                        // option unselected.
                        if (selected == 1) {
                            inOption.setSelected(true);
                            hasSelectedOption = true;

                        } else {
                            inOption.setSelected(false);
                        }
                        options.add(inOption);
                    } catch (Exception e) {
                    }
                }

                // When an option was already chosen by someone other than the local user, the
                // banner names that person in bold on the color3 background.
                if (hasSelectedOption && reportByUserName != null && !reportByUserName.equals("") && reportByUserId != Constants.shortNum) {
                    String userInfo = "";
                    if (reportByUserName != null && !reportByUserName.equals("")) {
                        userInfo += reportByUserName;

                        // escape the name before it is embedded in HTML
                        if (userInfo != null && !userInfo.equals("")) {
                            // Angle brackets are replaced with entities before the name goes into
                            // Html.fromHtml, so a name like "<b>x" shows literally as "<b>x"
                            // rather than being read as markup. Newlines become line breaks.
                            userInfo = userInfo.replace("<", "&lt;");
                            userInfo = userInfo.replace(">", "&gt;");
                            userInfo = userInfo.replace("\n", "<br>");
                        }
                    }
                    // The "[%1]" placeholder in the string resource is replaced with the bold,
                    // escaped name.
                    Spanned commentSpannable = Html.fromHtml(getString(R.string.MemberCheckInActivity_str9).replace("[%1]", "<b>" + userInfo + "</b>"));
                    errorInfoView.setText(commentSpannable);
                    submittedLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color3));
                } else if (isReportedBy && reportUserId != Constants.shortNum && !hasSelectedOption) {
                    String userInfo = "" + reportUserName;

                    // escape the name before it is embedded in HTML
                    if (userInfo != null && !userInfo.equals("")) {
                        userInfo = userInfo.replace("<", "&lt;");
                        userInfo = userInfo.replace(">", "&gt;");
                        userInfo = userInfo.replace("\n", "<br>");
                    }
                    Spanned commentSpannable = Html.fromHtml(getString(R.string.MemberCheckInActivity_str17).replace("[%1]", "<b>" + userInfo + "</b>"));
                    errorInfoView.setText(commentSpannable);
                    submittedLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color3));
                }

            } catch (Exception e) {
            }
        } else {
            // Fallback shape: {result, group_id, check_in:{check_in_id, check_in_subject,
            // reported_member_num, unreported_member_num, version,
            // check_in_options:[{check_in_option_id, check_in_option, check_in_option_order,
            // option_reported_member_num}]}}. No "selected" key is read, so every option here
            // starts unselected.
            String checkInDetailsJson = getIntent().getStringExtra("checkInDetailsJson");
            if (checkInDetailsJson != null && !checkInDetailsJson.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(checkInDetailsJson);
                    int result = jsonObject.getInt("result");
                    long groupId = jsonObject.getLong("group_id");

                    GroupEntity groupEntity = ChatActivity.currentGroup2;

                    // The details are used only when they belong to the open group and the user is
                    // still in it. Otherwise options stays empty and no rows are built.
                    if (groupEntity != null && groupEntity.getGroupId() == groupId && Constants.isInGroup) {
                        JSONObject checkInObject = jsonObject.getJSONObject("check_in");
                        checkInId = checkInObject.getLong("check_in_id");
                        checkInSubject = checkInObject.getString("check_in_subject");
                        long reportedMemberNum = checkInObject.getLong("reported_member_num");
                        long unReportedMemberNum = checkInObject.getLong("unreported_member_num");
                        long version = checkInObject.getLong("version");
                        JSONArray checkInOptions = checkInObject.getJSONArray("check_in_options");

                        CheckInOption checkInOptionEntity = new CheckInOption();
                        checkInOptionEntity.setSubject(checkInSubject);
                        checkInOptionEntity.setHeader(true);

                        for (int i = 0; i < checkInOptions.length(); i++) {
                            JSONObject jsonObject2 = checkInOptions.getJSONObject(i);
                            int checkInOptionId = jsonObject2.getInt("check_in_option_id");
                            String checkInOption = jsonObject2.getString("check_in_option");
                            int checkInOption_Order = jsonObject2.getInt("check_in_option_order");
                            // Read as an int and widened to long, so counts above the int range
                            // would fail to parse and end up in the catch below.
                            long optionReportedMemberNum = jsonObject2.getInt("option_reported_member_num");

                            checkInOptionEntity = new CheckInOption();
                            checkInOptionEntity.setOptionName(checkInOption);
                            checkInOptionEntity.setOptionId(checkInOptionId);
                            checkInOptionEntity.setReportedMemberNum(optionReportedMemberNum);
                            checkInOptionEntity.setOptionOrder(checkInOption_Order);
                            options.add(checkInOptionEntity);
                        }

                    }
                } catch (Exception e) {
                    DebugLog.log("janedoe", "Check in details jsonError=" + e.toString());
                }
            }

        }

        // Sorted before the rows are inflated, so row order, optionIcons order and list order all
        // agree.
        Collections.sort(options, SortUtils.checkInOptionComparator);

        // Submit starts disabled in every path. updateSubmitState, called next from onCreate,
        // re-enables it when an option came in already selected.
        submitButton.setEnabled(false);
        submitButton.setTextColor(getResources().getColor(R.color.gray));
        submitButton.setText(R.string.Submit);
        submitButton.setVisibility(View.VISIBLE);

        commentEditText.setEnabled(true);
        // In the details path, comment is never set and the field stays "".
        commentEditText.setText(comment);

        // Every branch shows the banner. When an answer exists, the text set above is kept. When
        // acting for self via the on-behalf extra, the report description on color1 replaces it.
        // The multi-user and other-member cases keep the initViews text. The plain case shows the
        // description on color1.
        if (hasSelectedOption) {
            submittedLayout.setVisibility(View.VISIBLE);
        } else if (isReportedBy || isReportMultiUsers) {
            submittedLayout.setVisibility(View.VISIBLE);
            if (isReportedBy && reportUserId == Constants.shortNum) {
                submittedLayout.setVisibility(View.VISIBLE);
                errorInfoView.setText(R.string.check_in_report_description);
                submittedLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color1));
            }
        } else {
            submittedLayout.setVisibility(View.VISIBLE);
            errorInfoView.setText(R.string.check_in_report_description);
            submittedLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color1));
        }

        titleView.setText(checkInSubject);
        // Sized from options before the loop, so each row's icon is stored at its own index.
        optionIcons = new ImageView[options.size()];
        for (int i = 0; i < options.size(); i++) {

            View contactLay = getLayoutInflater().inflate(R.layout.check_in_option_select_item, null);
            ImageView checkInOptionItemIcon = (ImageView) contactLay.findViewById(R.id.iv_check_in_option);
            TextView checkInOptionItemName = (TextView) contactLay.findViewById(R.id.tv_check_in_option_item_name);
            LinearLayout optionLay = (LinearLayout) contactLay.findViewById(R.id.option_lay);
            final CheckInOption option = options.get(i);
            checkInOptionItemName.setText(option.getOptionName());
            // Web URLs in option names become tappable links. LinkMovementMethod is what lets the
            // links respond to clicks.
            checkInOptionItemName.setAutoLinkMask(Linkify.WEB_URLS);
            checkInOptionItemName.setMovementMethod(LinkMovementMethod.getInstance());
            if (option.isSelected()) {
                checkInOptionItemIcon.setImageResource(R.mipmap.radio_btn_check);
            } else {
                checkInOptionItemIcon.setImageResource(R.mipmap.radio_btn_no_check);
            }

            final int index = i;
            if (optionIcons != null) {
                optionIcons[index] = checkInOptionItemIcon;
                // Acts as a radio group that also allows deselecting. With rows A, B, C and A
                // selected, tapping B checks B, clears A and C, and enables submit; tapping B
                // again clears it and disables submit.
                optionLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (optionIcons != null) {
                            int changeCol = 0;
                            if (!option.isSelected()) {
                                optionIcons[index].setImageResource(R.mipmap.radio_btn_check);
                                option.setSelected(true);
                                changeCol = 1;
                            } else {
                                optionIcons[index].setImageResource(R.mipmap.radio_btn_no_check);
                                option.setSelected(false);
                                changeCol = 0;
                            }

                            // Clearing the other rows both in the model and in the icons keeps at
                            // most one option selected, which the submit loop relies on.
                            for (int i = 0; i < options.size(); i++) {
                                if (i != index) {
                                    options.get(i).setSelected(false);
                                }
                            }
                            for (int i = 0; i < optionIcons.length; i++) {
                                if (i != index) {
                                    optionIcons[i].setImageResource(R.mipmap.radio_btn_no_check);
                                }
                            }
                            if (changeCol != 0) {
                                submitButton.setEnabled(true);
                                submitButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                            } else {
                                submitButton.setEnabled(false);
                                submitButton.setTextColor(getResources().getColor(R.color.gray));
                            }
                        }
                    }
                });
            }
            optionsLayout.addView(contactLay);
        }

        // Scrolls to the top once all rows are added, so a long option list opens at the title.
        scrollView = (ScrollView) findViewById(com.google.maps.android.R.id.scrollView);
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        // Created on the thread that runs onCreate, so messages are handled on that thread. Other
        // code posts: 1 for a report reply, 2 for a check-in close notice, 3 for an option update
        // reply, 4 for a notice that leaves the screen, and 5 for the tip-file result from
        // downloadTipFile.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A reply that does not match this check-in id and the current group is
                    // ignored, and the submit dialog stays open.
                    case 1: {
                        try {
                            String jsonObjectStr = msg.getData().getString("jsonData");
                            int msgSeq = msg.getData().getInt("msgSeq");
                            JSONObject jsonObject = new JSONObject(jsonObjectStr);
                            // Only result == 1 counts as success. Any other value takes the
                            // failure branch, which checks result_desc.
                            int result = jsonObject.getInt("result");
                            String resultDesc = "";
                            try {
                                resultDesc = jsonObject.getString("result_desc");
                            } catch (Exception e) {

                            }
                            long groupId = jsonObject.getLong("group_id");
                            JSONObject reportObject = jsonObject.getJSONObject("report");
                            String comment = "";
                            if (reportObject != null) {
                                comment = reportObject.getString("comment");
                            }
                            if (reportObject.getLong("check_in_id") == checkInId && Constants.isInGroup && ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == groupId) {
                                if (result == 1) {
                                    boolean isReportSelfFlag = false;
                                    // A multi report whose only entry is the local user counts as
                                    // a self report. For example, cachedJson [{"id":<local
                                    // id>,...}] sets the flag; two entries, or one entry for
                                    // someone else, leave it false.
                                    if (isReportMultiUsers) {
                                        JSONArray jsonArray = new JSONArray(ManagerCheckInActivity.cachedJson);
                                        if (jsonArray.length() == 1) {
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                            if (jsonObject1.getLong("id") == Constants.shortNum) {
                                                isReportSelfFlag = true;
                                            }
                                        }

                                    }

                                    // The trigger_report follow-up runs only for reports about the
                                    // local user: a plain self report, an on-behalf report whose
                                    // member is the local id, or a single-entry multi report of
                                    // self. For reports about others, the screen closes normally
                                    // instead.
                                    if (jsonObject.has("trigger_report") && ((!isReportedBy || reportUserId == Constants.shortNum) && (!isReportMultiUsers || isReportSelfFlag))) {
                                        JSONObject jsonObject2 = jsonObject.getJSONObject("trigger_report");
                                        String reportType = jsonObject2.getString("report_type");
                                        String fileName = jsonObject2.getString("file_name");
                                        String fileUrl = jsonObject2.getString("file_url");
                                        long timeStamp = jsonObject2.getLong("timestamp");
                                        int bullyType = jsonObject2.getInt("bully_type");
                                        long reportId = jsonObject.getLong("report_id");
                                        // These locals shadow the checkInId field with the reply's
                                        // own id. Because of the match check above, the two values
                                        // are equal here.
                                        long checkInId = reportObject.getLong("check_in_id");
                                        long optionId = reportObject.getLong("check_in_option_id");

                                        GroupInfo2 reportSubjectEntity = new GroupInfo2();
                                        reportSubjectEntity.setReportType(reportType);
                                        reportSubjectEntity.setFileUrl(fileUrl);
                                        // The file URL also serves as the cover URL, so
                                        // downloadTipFile downloads from it and keys the stored
                                        // timestamp by it.
                                        reportSubjectEntity.setCoverUrl(fileUrl);
                                        reportSubjectEntity.setFileName(fileName);
                                        reportSubjectEntity.setBullyType((byte) bullyType);
                                        reportSubjectEntity.setTimestamp(timeStamp);
                                        reportSubjectEntity.setCheckInId(checkInId);
                                        reportSubjectEntity.setOptionId(optionId);
                                        reportSubjectEntity.setReportId(reportId);

                                        // The submit dialog stays open, because the download
                                        // thread posts case 5 only while it is showing; case 5
                                        // then closes it and leaves.
                                        downloadTipFile(reportType, fileName, reportSubjectEntity);
                                    } else {
                                        if (submitDialog != null && submitDialog.isShowing()) {
                                            submitDialog.dismiss();
                                        }
                                        // Listeners in MainActivity are told only when the event
                                        // carries a non-zero report user id. For a plain self
                                        // report reportUserId is still 0, so no listener is
                                        // called.
                                        CheckInEvent checkInEvent = new CheckInEvent();
                                        checkInEvent.setComment(comment);
                                        if (isReportedBy) {
                                            checkInEvent.setReportUserId(reportUserId);
                                            checkInEvent.setReportByUserId(Constants.shortNum);
                                            checkInEvent.setReportByUserName(ChatActivity.currentGroup2.getInviteCode());

                                        } else if (!isReportMultiUsers) {
                                            checkInEvent.setReportUserId(reportUserId);
                                        }
                                        if (checkInEvent.getReportUserId() != 0) {
                                            for (int i = 0; i < MainActivity.checkInEventListeners.size(); i++) {
                                                MainActivity.checkInEventListeners.get(i).onCheckInEvent(checkInEvent);
                                            }
                                        }

                                        // Leaves the screen first. For a multi report, the manager
                                        // screen is then sent message 16 if its handler exists.
                                        onBackPressed();
                                        if (isReportMultiUsers) {
                                            if (ManagerCheckInActivity.checkInHandler != null) {
                                                ManagerCheckInActivity.checkInHandler.sendEmptyMessage(16);
                                            }
                                        }
                                    }

                                } else {
                                    if (submitDialog != null && submitDialog.isShowing()) {
                                        submitDialog.dismiss();
                                    }
                                    // Known error codes get their own dialogs, and each returns,
                                    // skipping super.handleMessage. Any other code shows the
                                    // generic failure dialog.
                                    if (resultDesc.equals("CHECK_IN_CLOSED")) {
                                        MyMessageDialog.Builder cdd = new MyMessageDialog.Builder(MemberCheckInActivity.this);
                                        cdd.setMessage(R.string.CheckIn_str2);
                                        cdd.setTitle(R.string.dialog_title);
                                        cdd.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        cdd.setCancelable(true);
                                        cdd.create().show();
                                        return;
                                    }
                                    if (resultDesc.equals("CHECK_IN_REPEATED_REPORT")) {
                                        // Unlike the other dialogs, this one is built on
                                        // Constants.mContext, whichever activity is currently
                                        // registered there.
                                        MyMessageDialog.Builder cdd = new MyMessageDialog.Builder(Constants.mContext);
                                        cdd.setMessage(R.string.MemberCheckInActivity_str6);
                                        cdd.setTitle(R.string.dialog_title);
                                        cdd.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        cdd.setCancelable(true);
                                        cdd.create().show();
                                        return;
                                    }
                                    showReportFailedDialog();
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            Logger.log("janedoe", "memberCheckInActivity error=" + e.toString());
                        }
                        break;
                    }
                    // Handles a check-in close notice. It records a type-101 message, forwards it
                    // to the chat and main screens, marks the check-in closed in the database, and
                    // leaves this screen if its own check-in was closed.
                    case 2: {
                        try {
                            String jsonObjectStr = msg.getData().getString("jsonData");
                            JSONObject jsonObject = new JSONObject(jsonObjectStr);
                            int msgSeq = msg.getData().getInt("msgSeq");
                            long group_id = jsonObject.getLong("group_id");
                            // Both ids come from the same "group_id" key, so they always hold the
                            // same value.
                            long notice_group_id = jsonObject.getLong("group_id");
                            long close_id = jsonObject.getLong("close_id");
                            long check_in_id = jsonObject.getLong("check_in_id");
                            long close_sender_user_id = jsonObject.getLong("close_sender_user_id");
                            String close_sender_alias = jsonObject.getString("close_sender_alias");
                            long close_time = jsonObject.getLong("close_time");
                            String alert_subject = jsonObject.getString("check_in_subject");
                            String close_sender_name = jsonObject.getString("close_sender_name");
                            String device_uuid = "";
                            try {
                                device_uuid = jsonObject.getString("device_uuid");
                            } catch (Exception e) {

                            }

                            MessageEntity messageEntity = new MessageEntity();
                            messageEntity.setSenderName(close_sender_name);
                            messageEntity.setCheckInId(check_in_id);
                            messageEntity.setSenderId(close_sender_user_id);
                            // close_time is divided by 1000 before storing. For example, 5000
                            // becomes 5, so these fields use a unit a thousand times coarser than
                            // the payload.
                            messageEntity.setActivityTime(close_time / 1000);
                            messageEntity.setReadTime((close_time / 1000));
                            messageEntity.setSubject(alert_subject);
                            messageEntity.setRecvFlag((byte) 1);
                            messageEntity.setContent(jsonObjectStr);
                            messageEntity.setMessageType((byte) 101);
                            messageEntity.setGroupId(group_id);
                            messageEntity.setDeviceUuid(device_uuid);
                            messageEntity.setCloseId(close_id);

                            // The alias is used as the shown sender name only when the sender type
                            // is 1 and the group's type in NoticeGroupsActivity.groupTypeMap is 0.
                            // For sender type 0, the entity is only flagged as having an alias.
                            if (messageEntity.getSenderType() == 0 && close_sender_alias != null && !close_sender_alias.equals("")) {
                                messageEntity.setHasAlias(true);
                            } else if (messageEntity.getSenderType() == 1 && close_sender_alias != null && !close_sender_alias.equals("")) {
                                if (NoticeGroupsActivity.groupTypeMap.get("" + notice_group_id) != null && NoticeGroupsActivity.groupTypeMap.get("" + notice_group_id) == 0) {
                                    messageEntity.setSenderName(close_sender_alias);
                                    messageEntity.setAliasShown(true);
                                }
                            }

                            // The mute flag comes from the first group in
                            // NoticeGroupsActivity.groupList with the same id. An unknown group or
                            // a null list counts as not muted.
                            boolean isGroupMute = false;
                            if (NoticeGroupsActivity.groupList != null) {
                                for (GroupEntity groupEntity : NoticeGroupsActivity.groupList) {
                                    if (group_id == groupEntity.getGroupId()) {
                                        isGroupMute = groupEntity.isMute();
                                        break;
                                    }
                                }
                            }

                            boolean isNeedPlaySound = true;
                            // No sound for the local user's own closes or for muted groups. The
                            // flag travels with message 95 below.
                            if (messageEntity.getSenderId() == Constants.shortNum || isGroupMute) {
                                isNeedPlaySound = false;
                            }
                            // Message 33 goes to the main screen before the duplicate check, so it
                            // is sent even for a close that was already stored.
                            if (MainActivity.mainHandler != null) {
                                Message message2 = new Message();
                                message2.what = 33;
                                message2.getData().putSerializable("messageEntity", messageEntity);
                                MainActivity.mainHandler.sendMessage(message2);
                            }
                            // Anonymous closes from others have their sender id zeroed only after
                            // message 33 was posted and before storage or chat forwarding.
                            if (messageEntity.getSenderId() != Constants.shortNum && messageEntity.isAnonymous()) {
                                messageEntity.setSenderId(0);
                            }
                            MessageDao messageDao = new MessageDao();
                            // Duplicate suppression is keyed on (group, check-in, close id). For
                            // example, a repeat of close 12 for check-in 42 in group 3 skips
                            // storing, forwarding and unread counting.
                            if (!messageDao.hasCloseMessage(group_id, check_in_id, close_id)) {

                                // A close by the local user from this same device, matched by
                                // device uuid, takes no action in this block.
                                if (messageEntity.getSenderId() == Constants.shortNum && messageEntity.getSenderId() == Constants.shortNum && messageEntity.getDeviceUuid().equals(UUIDUtils.getDeviceUUID(Constants.mContext))) {

                                } else {
                                    // When the chat screen is active or has a handler, the close
                                    // goes to it as message 10 and is not stored here.
                                    if ((Constants.mContext instanceof ChatActivity) || (ChatActivity.messageHandler != null)) {
                                        if (ChatActivity.messageHandler != null) {
                                            Message message2 = Message.obtain();
                                            Bundle b = new Bundle();
                                            b.putSerializable("message", messageEntity);
                                            message2.setData(b);
                                            message2.what = 10;
                                            ChatActivity.messageHandler.sendMessage(message2);
                                        }
                                    } else {
                                        // Stores the message and updates the group's last message.
                                        // A loaded group keeps the newer of its current and new
                                        // last message by timestamp; an unloaded group parks it in
                                        // pendingLastMessageMap by the same rule.
                                        GroupEntity groupEntity = MainActivity.groupEntityMap.get("" + messageEntity.getGroupId());
                                        if (messageEntity.getSenderId() == Constants.shortNum && (messageEntity.getSenderId() != Constants.shortNum && messageEntity.getDeviceUuid().equals(UUIDUtils.getDeviceUUID(Constants.mContext)))) {

                                        } else {
                                            messageDao.insertMessage(messageEntity, Constants.account);
                                            GroupEntity groupEntity2 = MainActivity.groupEntityMap.get("" + messageEntity.getGroupId());
                                            if (groupEntity2 != null) {
                                                MessageEntity lastMessageEntity = groupEntity2.getLastMessageEntity();
                                                if (lastMessageEntity == null) {
                                                    groupEntity2.setLastMessageEntity(messageEntity);
                                                } else {
                                                    if (lastMessageEntity.getTimestamp() < messageEntity.getTimestamp()) {
                                                        groupEntity2.setLastMessageEntity(messageEntity);
                                                    }
                                                }
                                            } else {
                                                MessageEntity lastMessageEntity = MainActivity.pendingLastMessageMap.get("" + messageEntity.getGroupId());
                                                if (lastMessageEntity == null) {
                                                    MainActivity.pendingLastMessageMap.put("" + messageEntity.getGroupId(), messageEntity);
                                                } else {

                                                    if (lastMessageEntity.getTimestamp() < messageEntity.getTimestamp()) {
                                                        MainActivity.pendingLastMessageMap.put("" + messageEntity.getGroupId(), messageEntity);
                                                    }
                                                }
                                                DebugLog.log("janedoe", "GetMessage setLastMessageEntity groupEntity==null");
                                            }
                                            MainActivity.lastMessageMap.put("" + messageEntity.getGroupId(), messageEntity);

                                            // The unread count is kept in the
                                            // "<account>unread_info" preferences under the group
                                            // id and goes up by 1 per stored close. For example, 2
                                            // becomes 3. The background counter goes up either way
                                            // while the app is in the background.
                                            if (Constants.mContext != null && (messageEntity.getSenderId() != Constants.shortNum || messageEntity.getContentType() == 11)) {
                                                SharedPreferences userPreferences = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = userPreferences.edit();
                                                int unReadCount = userPreferences.getInt("" + messageEntity.getGroupId(), 0);
                                                unReadCount = unReadCount + 1;

                                                editor.putInt("" + messageEntity.getGroupId(), unReadCount);
                                                editor.commit();

                                                if (BackgroundViewModel.isAppInBackground) {
                                                    Constants.backgroundUnReadCount += 1;
                                                }
                                            } else {
                                                if (BackgroundViewModel.isAppInBackground) {
                                                    Constants.backgroundUnReadCount += 1;
                                                }
                                            }

                                            // Message 67 goes to the chat only when its open group
                                            // is the close's group.
                                            if (Constants.mContext != null && Constants.isInGroup && ChatActivity.currentGroup2 != null && messageEntity.getGroupId() == ChatActivity.currentGroup2.getGroupId() && ChatActivity.messageHandler != null) {
                                                Message message2 = new Message();
                                                message2.what = 67;
                                                message2.getData().putSerializable("messageEntity", messageEntity);
                                                ChatActivity.messageHandler.sendMessage(message2);
                                            }

                                            if (MainActivity.mainHandler != null) {
                                                MainActivity.mainHandler.sendEmptyMessage(30);
                                            }

                                            if (Constants.mContext != null && Constants.mContext instanceof NoticeGroupsActivity && NoticeGroupsActivity.noticeHandler != null) {
                                                NoticeGroupsActivity.noticeHandler.sendEmptyMessage(3);
                                            }

                                        }
                                    }

                                    // While the app is in the background, the launcher badge is
                                    // reset to the running background count.
                                    if (BackgroundViewModel.isAppInBackground) {
                                        NoticeSender.resetBadge(Constants.mContext, Constants.backgroundUnReadCount);
                                    }
                                }
                            }

                            // Runs for every valid notice, duplicates included. A failure here is
                            // ignored so the chat and screen steps below still run.
                            try {
                                messageDao.markCheckInClosed(group_id, check_in_id);
                            } catch (Exception e) {

                            }

                            // Message 104 tells the open chat for this group which check-in
                            // closed.
                            if (Constants.mContext != null && Constants.isInGroup && ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == notice_group_id && ChatActivity.messageHandler != null) {
                                Message message2 = new Message();
                                message2.getData().putLong("check_in_id", check_in_id);
                                message2.getData().putLong("group_id", notice_group_id);
                                message2.what = 104;
                                ChatActivity.messageHandler.sendMessage(message2);

                            }

                            // If the closed check-in is the one on this screen, message 95 is
                            // posted with a 1000 ms delay and the screen leaves. Otherwise 95 is
                            // posted at once, and only for closes by someone else.
                            if (checkInId == check_in_id && ChatActivity.currentGroup2 != null && notice_group_id == ChatActivity.currentGroup2.getGroupId()) {

                                if (MainActivity.mainHandler != null) {
                                    Message message = new Message();
                                    message.getData().putSerializable("checkInCloseMessageEntity", messageEntity);
                                    message.getData().putBoolean("isNeedPlaySound", isNeedPlaySound);
                                    message.what = 95;
                                    MainActivity.mainHandler.sendMessageDelayed(message, 1000);
                                }
                                onBackPressed();
                            } else {
                                if (MainActivity.mainHandler != null) {
                                    if (messageEntity.getSenderId() != Constants.shortNum) {
                                        Message message = new Message();
                                        message.getData().putSerializable("checkInCloseMessageEntity", messageEntity);
                                        message.getData().putBoolean("isNeedPlaySound", isNeedPlaySound);
                                        message.what = 95;
                                        MainActivity.mainHandler.sendMessage(message);
                                    }
                                }
                            }

                        } catch (Exception e) {
                        }
                        break;
                    }
                    case 3: {
                        //update options
                        if (submitDialog != null && submitDialog.isShowing()) {
                            submitDialog.dismiss();
                        }
                        try {
                            String jsonObjectStr = msg.getData().getString("jsonData");
                            int msgSeq = msg.getData().getInt("msgSeq");

                            JSONObject jsonObject = new JSONObject(jsonObjectStr);
                            int result = jsonObject.getInt("result");
                            long groupId = jsonObject.getLong("group_id");
                            // On success for the current group, the stored check-in JSON gets the
                            // new comment and option list. The chat screen is sent message 105
                            // with the merged JSON, and the rows here are rebuilt unless the
                            // screen is finishing.
                            if (result == 1) {
                                if (ChatActivity.currentGroup2 != null && groupId == ChatActivity.currentGroup2.getGroupId()) {
                                    JSONObject checkInObject = jsonObject.getJSONObject("check_in");
                                    long checkInId = checkInObject.getLong("check_in_id");

                                    String comment = "";
                                    try {
                                        comment = checkInObject.getString("comment");
                                    } catch (Exception e) {
                                    }
                                    JSONArray checkInOptionListArray = checkInObject.getJSONArray("check_in_option_list");

                                    MessageDao messageDao = new MessageDao();
                                    // Merging needs an existing stored record. If there is none,
                                    // the database and chat are left alone, but the screen still
                                    // refreshes below.
                                    String oldCheckInStr = messageDao.getCheckInJson(groupId, checkInId);
                                    if (oldCheckInStr != null && !oldCheckInStr.equals("")) {
                                        try {
                                            JSONObject jsonObject1 = new JSONObject(oldCheckInStr);
                                            jsonObject1.put("comment", comment);
                                            jsonObject1.put("check_in_option_list", checkInOptionListArray);
                                            messageDao.updateCheckInJson(groupId, checkInId, jsonObject1.toString());

                                            if (ChatActivity.messageHandler != null) {
                                                Message message2 = new Message();
                                                message2.what = 105;
                                                message2.getData().putLong("check_in_id", checkInId);
                                                message2.getData().putLong("group_id", groupId);
                                                message2.getData().putString("check_in_json_data", jsonObject1.toString());

                                                ChatActivity.messageHandler.sendMessage(message2);
                                            }
                                        } catch (Exception e) {

                                        }

                                    }
                                    if (Constants.isInGroup && ChatActivity.currentGroup2 != null && groupId == ChatActivity.currentGroup2.getGroupId()) {
                                        if (!isFinishing()) {
                                            refreshOptionsFromJson(jsonObjectStr);
                                        }
                                    }

                                }
                            } else {
                                String resultDesc = "";
                                try {
                                    resultDesc = jsonObject.getString("result_desc");
                                } catch (Exception e) {

                                }
                                // Failures for another group, or when no group is open, are
                                // dropped without a dialog.
                                if (ChatActivity.currentGroup2 == null || groupId != ChatActivity.currentGroup2.getGroupId()) {
                                    break;
                                }
                                // A closed check-in gets a dialog that cannot be cancelled. Its OK
                                // button sets ManagerCheckInActivity.exiting and then closes
                                // whichever activity is current; other failures get a plain notice
                                // dialog.
                                if (resultDesc.equals("CHECK_IN_CLOSED") && Constants.mContext != null && Constants.mContext instanceof MemberCheckInActivity) {
                                    MyMessageDialog.Builder cdd = new MyMessageDialog.Builder(MemberCheckInActivity.this);
                                    cdd.setMessage(R.string.CheckIn_str2);
                                    cdd.setTitle(R.string.dialog_title);
                                    cdd.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            ManagerCheckInActivity.exiting = true;
                                            if (Constants.mContext instanceof ManagerCheckInActivity) {
                                                onBackPressed();
                                            } else {
                                                ((Activity) Constants.mContext).finish();
                                            }
                                        }
                                    });
                                    cdd.setCancelable(true);
                                    Dialog dialog = cdd.create();
                                    // The dialog's own setCancelable(false) comes after the
                                    // builder's true, so back cannot dismiss it and the user must
                                    // press OK.
                                    dialog.setCancelable(false);
                                    dialog.show();
                                } else if (Constants.mContext != null && Constants.mContext instanceof MemberCheckInActivity) {
                                    MyMessageDialog.Builder cdd = new MyMessageDialog.Builder(MemberCheckInActivity.this);
                                    cdd.setMessage(R.string.notice_str203);
                                    cdd.setTitle(R.string.dialog_title);
                                    cdd.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    cdd.setCancelable(true);
                                    cdd.create().show();
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    }
                    case 4: {
                        // Shown only while this screen is current. It cannot be cancelled, and OK
                        // leaves through onBackPressed.
                        if (Constants.mContext != null && Constants.mContext instanceof MemberCheckInActivity) {
                            MyMessageDialog.Builder cdd = new MyMessageDialog.Builder(MemberCheckInActivity.this);
                            cdd.setMessage(R.string.CheckIn_str1);
                            cdd.setTitle(R.string.dialog_title);
                            cdd.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    onBackPressed();
                                }
                            });
                            cdd.setCancelable(true);
                            Dialog dialog = cdd.create();
                            dialog.setCancelable(false);
                            dialog.show();
                        }

                        break;
                    }
                    case 5:
                        // Acts only while the submit dialog is still open. The background thread
                        // checks the same thing, but the dialog may have been closed between
                        // posting and handling.
                        if (submitDialog != null && submitDialog.isShowing()) {
                            submitDialog.dismiss();
                            String exploreUrl = msg.getData().getString("exploreUrl");
                            GroupInfo2 tipTypeEntity = (GroupInfo2) msg.getData().getSerializable("tipTypeEntity");

                            ChatActivity.checkInPending = false;

                            if (!isKeyboardHidden) {
                                isKeyboardHidden = true;
                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            // The handler is cleared before leaving, so later posts to the static
                            // field are dropped. These steps mirror onBackPressed, but the screen
                            // ends with finish() rather than the default back handling.
                            messageHandler = null;

                            // For panic flows, every activity in ChatActivity.activityStack is
                            // finished and removed. The loop runs from the top down so that
                            // removing index i never shifts indices not yet visited. Then the chat
                            // for the current group is opened in a new task.
                            if (ChatActivity.isFromPanic) {
                                if (ChatActivity.activityStack.size() > 0) {
                                    for (int i = ChatActivity.activityStack.size() - 1; i >= 0; i--) {
                                        try {
                                            if (!ChatActivity.activityStack.get(i).isFinishing()) {
                                                ChatActivity.activityStack.get(i).finish();
                                                ChatActivity.activityStack.remove(i);
                                            } else {
                                                ChatActivity.activityStack.remove(i);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                                Intent intent = new Intent();
                                intent.setClass(MemberCheckInActivity.this, ChatActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                intent.putExtras(mBundle);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }

                            // A URL read from the tip file opens in the system browser. Without
                            // one, the tip entity opens in TipTypeActivity marked as a check-in
                            // report.
                            if (exploreUrl != null && !exploreUrl.equals("")) {
                                Uri webUri = Uri.parse(exploreUrl);
                                OpenIntentUtils.openSysBrowser(MemberCheckInActivity.this, webUri);
                            } else if (tipTypeEntity != null) {
                                Intent intent = new Intent(MemberCheckInActivity.this, TipTypeActivity.class);
                                intent.putExtra("tip", tipTypeEntity);
                                intent.putExtra("listType", tipTypeEntity.getListType());
                                intent.putExtra("isCheckInReport", true);
                                startActivity(intent);
                            }
                            finish();

                        }
                        break;
                }

                // Reached by every case that ends in break. The case 1 failure paths return
                // earlier and skip it.
                super.handleMessage(msg);
            }
        };
        // Remembers this handler so onDestroy can tell whether the static field still points to
        // it.
        ownMessageHandler = messageHandler;
    }

    /**
     * Looks up the views and sets the banner for the current mode. It must run after onCreate has
     * read the mode extras, since the branches below depend on them.
     */
    public void initViews() {
        TextView titleTextView = (TextView) findViewById(R.id.tv_common_title);
        titleTextView.setText(R.string.MemberCheckInActivity_str2);

        backButton = (ImageView) findViewById(R.id.back_btn);
        errorInfoView = (TextView) findViewById(R.id.tv_error_info);
        selectedInfoView = (TextView) findViewById(R.id.tv_selected_info);

        backButton.setVisibility(View.VISIBLE);
        submitButton = (TextView) findViewById(R.id.tv_send);
        submittedLayout = (LinearLayout) findViewById(R.id.submitted_lay);
        titleView = (TextView) findViewById(R.id.tv_check_in_title);
        optionsLayout = (LinearLayout) findViewById(R.id.check_in_item_options_lay);
        commentEditText = (MaxByteLengthEditText) findViewById(R.id.et_check_in_comment);
        commentTitleView = (TextView) findViewById(R.id.tv_check_in_comment);

        // The comment field takes only this filter, configured with setMaxCharacterLength(512).
        // setFilters replaces any filters already set on the field.
        EmojiFilter emojiFilter = new EmojiFilter();
        emojiFilter.setMaxCharacterLength(512);
        InputFilter[] inputFilters = {emojiFilter};
        commentEditText.setFilters(inputFilters);

        Logger.log("janedoe", "isReportedBy=" + isReportedBy + "report_user_id=" + reportUserId);
        // Defaults that the branches below replace in every case.
        submittedLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color1));
        errorInfoView.setText(R.string.MemberCheckInActivity_str1);

        // When acting for another member, the banner names the person in reportByUserName in bold,
        // escaped like the other banners, on the color3 background.
        if (isReportedBy && reportUserId != Constants.shortNum) {
            String userInfo = "" + reportByUserName;

            // escape the name before it is embedded in HTML
            if (userInfo != null && !userInfo.equals("")) {
                userInfo = userInfo.replace("<", "&lt;");
                userInfo = userInfo.replace(">", "&gt;");
                userInfo = userInfo.replace("\n", "<br>");
            }
            Spanned commentSpannable = Html.fromHtml(getString(R.string.MemberCheckInActivity_str9).replace("[%1]", "<b>" + userInfo + "</b>"));
            errorInfoView.setText(commentSpannable);
            submittedLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color3));
        } else if (isReportMultiUsers) {
            selectedInfoView.setVisibility(View.VISIBLE);
            // "[%1]" is replaced with the member count. For example, 3 puts "3" into the str12
            // text, and tapping that line lists the names.
            Spanned selectUsersCountSpannable = Html.fromHtml(getString(R.string.MemberCheckInActivity_str12).replace("[%1]", "" + reportUsersCount));
            selectedInfoView.setText(selectUsersCountSpannable);
            errorInfoView.setText(R.string.MemberCheckInActivity_str14);

            submittedLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color3));
        } else {
            errorInfoView.setText(R.string.MemberCheckInActivity_str1);
            submittedLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color2));
        }
    }

    /**
     * Rebuilds the rows from an option-update reply {check_in:{check_in_id, check_in_subject,
     * check_in_report_state, comment, check_in_option_list:[...]}}. It replaces options with a new
     * sorted list and clears the old rows before adding new ones.
     */
    public void refreshOptionsFromJson(String json) {
        List<CheckInOption> checkInOptionEntities = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);

            JSONObject jsonObject2 = jsonObject.getJSONObject("check_in");
            // The fields are overwritten in order. If a later key is missing, the ones read
            // earlier keep their new values, and the option list stays empty, so every row is
            // removed.
            checkInId = jsonObject2.getLong("check_in_id");
            checkInSubject = jsonObject2.getString("check_in_subject");
            reportState = jsonObject2.getInt("check_in_report_state");
            comment = jsonObject2.getString("comment");
            JSONArray jsonOptions = jsonObject2.getJSONArray("check_in_option_list");
            for (int j = 0; j < jsonOptions.length(); j++) {
                try {
                    JSONObject jsonObject3 = jsonOptions.getJSONObject(j);
                    int checkInOptionId = jsonObject3.getInt("check_in_option_id");
                    String checkInOption = jsonObject3.getString("check_in_option");
                    int checkInOptionOrder = jsonObject3.getInt("check_in_option_order");
                    int selected = jsonObject3.getInt("selected");

                    CheckInOption inOption = new CheckInOption();
                    inOption.setOptionName(checkInOption);
                    inOption.setOptionOrder(checkInOptionOrder);
                    inOption.setOptionId(checkInOptionId);

                    if (selected == 1) {
                        inOption.setSelected(true);
                        hasSelectedOption = true;

                    } else {
                        inOption.setSelected(false);
                    }
                    checkInOptionEntities.add(inOption);
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
            Logger.log("janedoe", "jsonError=" + e.toString());
        }

        Collections.sort(checkInOptionEntities, SortUtils.checkInOptionComparator);
        // The submit listener reads the field, so it sees the new list. The row click handlers
        // below close over the same list object, so both stay in step.
        options = checkInOptionEntities;

        // The server comment replaces whatever is in the field, including unsent text the user
        // typed.
        commentEditText.setText(comment);

        // State 1 shows the banner as it is. Any other state switches to the report description on
        // color1.
        if (reportState == 1) {
            submittedLayout.setVisibility(View.VISIBLE);
        } else {
            errorInfoView.setText(R.string.check_in_report_description);
            submittedLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color1));
        }

        titleView.setText(checkInSubject);
        // Clearing first stops a second refresh from leaving the old rows above the new ones.
        optionsLayout.removeAllViews();
        optionIcons = new ImageView[checkInOptionEntities.size()];
        for (int i = 0; i < checkInOptionEntities.size(); i++) {

            View contactLay = getLayoutInflater().inflate(R.layout.check_in_option_select_item, null);
            ImageView checkInOptionItemIcon = (ImageView) contactLay.findViewById(R.id.iv_check_in_option);
            TextView checkInOptionItemName = (TextView) contactLay.findViewById(R.id.tv_check_in_option_item_name);
            LinearLayout optionLay = (LinearLayout) contactLay.findViewById(R.id.option_lay);
            final CheckInOption option = checkInOptionEntities.get(i);
            checkInOptionItemName.setText(option.getOptionName());

            if (option.isSelected()) {
                checkInOptionItemIcon.setImageResource(R.mipmap.radio_btn_check);
            } else {
                checkInOptionItemIcon.setImageResource(R.mipmap.radio_btn_no_check);
            }

            final int index = i;
            if (optionIcons != null) {
                optionIcons[index] = checkInOptionItemIcon;
                // Same radio-with-deselect behavior as in loadIntentData, but it clears the other
                // rows in checkInOptionEntities, the list now held in options.
                optionLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (optionIcons != null) {
                            int changeCol = 0;
                            if (!option.isSelected()) {
                                optionIcons[index].setImageResource(R.mipmap.radio_btn_check);
                                option.setSelected(true);
                                changeCol = 1;
                            } else {
                                optionIcons[index].setImageResource(R.mipmap.radio_btn_no_check);
                                option.setSelected(false);
                                changeCol = 0;
                            }

                            for (int i = 0; i < checkInOptionEntities.size(); i++) {
                                if (i != index) {
                                    checkInOptionEntities.get(i).setSelected(false);
                                }
                            }
                            for (int i = 0; i < optionIcons.length; i++) {
                                if (i != index) {
                                    optionIcons[i].setImageResource(R.mipmap.radio_btn_no_check);
                                }
                            }
                            if (changeCol != 0) {
                                submitButton.setEnabled(true);
                                submitButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                            } else {
                                submitButton.setEnabled(false);
                                submitButton.setTextColor(getResources().getColor(R.color.gray));

                            }
                        }
                    }
                });
            }

            optionsLayout.addView(contactLay);
        }

    }

    @Override
    public void onBackPressed() {

        ChatActivity.checkInPending = false;

        // toggleSoftInput flips the keyboard's state, so it is called only when the layout
        // listener has seen the keyboard open.
        if (!isKeyboardHidden) {
            isKeyboardHidden = true;
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        messageHandler = null;

        if (ChatActivity.isFromPanic) {
            if (ChatActivity.activityStack.size() > 0) {
                // Walks the stack from the top down, finishing each live activity and removing
                // every entry, so the loop leaves the stack empty unless an exception skips an
                // entry.
                for (int i = ChatActivity.activityStack.size() - 1; i >= 0; i--) {
                    try {
                        if (!ChatActivity.activityStack.get(i).isFinishing()) {
                            ChatActivity.activityStack.get(i).finish();
                            ChatActivity.activityStack.remove(i);
                        } else {
                            ChatActivity.activityStack.remove(i);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            Intent intent = new Intent();
            intent.setClass(MemberCheckInActivity.this, ChatActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
            intent.putExtras(mBundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK is added because the chat is opened while the activities in the stack above
            // are being finished.
            startActivity(intent);
        }

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Handler cases 3, 4 and downloadTipFile check that Constants.mContext is this screen type
        // before showing dialogs or posting results.
        Constants.mContext = this;

        final View decorView = getWindow().getDecorView();
        // The layout listener is added on the first resume. It keeps isKeyboardHidden in step
        // with the visible frame.
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                // The visible frame height is divided by the full decor height. For example,
                // 1800/2000 = 0.9 counts as hidden, while 1100/2000 = 0.55 counts as open, since a
                // keyboard shrinks the visible frame.
                Double ratio = (double) (rect.bottom - rect.top) / ((double) decorView.getHeight());
                if (ratio > 0.8) {
                    isKeyboardHidden = true;
                } else {
                    isKeyboardHidden = false;
                }
                Logger.log("janedoe", "isHidden=" + isKeyboardHidden);
            }
        });
        }

        super.onResume();
        // When the app is flagged as not active, the handler is cleared and the screen closes
        // right after resuming.
        if (!Constants.isActive) {
            messageHandler = null;
            finish();
        }
    }

    /** Shows the check-in report failure in a dialog whose only button closes it. */
    private void showReportFailedDialog() {
        MyMessageDialog.Builder cdd = new MyMessageDialog.Builder(MemberCheckInActivity.this);
        cdd.setMessage(R.string.MemberCheckInActivity_str4);
        cdd.setTitle(R.string.dialog_title);
        cdd.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        cdd.setCancelable(true);
        cdd.create().show();
    }

    @Override
    protected void onDestroy() {
        // Clears the static handler only if it is still this instance's. If a newer
        // MemberCheckInActivity has already installed its own handler, that handler is left alone
        // so it keeps receiving replies.
        if (messageHandler == ownMessageHandler) {
            messageHandler = null;
        }
        super.onDestroy();
    }


}
