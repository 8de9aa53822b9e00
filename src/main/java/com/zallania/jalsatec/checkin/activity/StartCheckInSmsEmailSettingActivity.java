/*
 * Runs the last step of starting a check-in for the current chat group. The user picks the
 * delivery channel (in-app only, SMS or email), narrows the SMS or email receivers, edits the
 * prefilled texts and sends. Channel and receiver choices live in static fields of Constants and
 * in selection flags kept by the member DAOs; onCreate, onDestroy and each channel toggle reset
 * both. initData fills the texts, installs resultHandler and asks NoticeSender for receiver
 * counts, and the handler reads message 1 as those counts and message 2 as the send result. On a
 * successful send, message 2 routes the new check-in message to the other screens, trims the
 * activity stack and finishes.
 */
package com.zallania.jalsatec.checkin.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.EmailMemberDao;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.db.SmsMemberDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.EmailSendActivity;
import com.zallania.jalsatec.activity.noticegroup.ExtMembersActivity;
import com.zallania.jalsatec.activity.noticegroup.SmsSendActivity;
import com.zallania.jalsatec.adapter.RevFilterAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.IndexScale;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import model.CheckInEntity;
import model.CheckInOption;
import logging.DebugLog;
import logging.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every clickable view wired in initListeners, so all
 * taps land in one onClick switch keyed by view id.
 */
public class StartCheckInSmsEmailSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so code outside this instance can post receiver and send replies to it. initData
     * creates it, and onDestroy clears it only while it still points at the handler this instance
     * installed.
     */
    public static Handler resultHandler;
    ImageView backButton;
    /**
     * Info rows in the receiver area. groupInfoView and groupInfoText show how many group members
     * the chosen channel cannot reach; memberInfoView and memberInfoText show the same for the SMS
     * or email member list.
     */
    View groupInfoView;
    View memberInfoView;
    View inAppLayout;
    TextView viewInAppUsers;
    TextView groupInfoText;
    TextView memberInfoText;
    TextView sendButton;
    TextView titleView;
    ImageView smsIcon;
    EditText smsContent;
    /**
     * Label of the receiver filter popup. It shows the first filter name for type 0, or the second
     * name followed by the selected count in brackets for type 1.
     */
    TextView filterDropDown;
    View divider;
    ImageView emailIcon;
    EditText emailSubject;
    EditText emailContent;
    ImageView inAppIcon;
    TextView editGroupMembers;
    TextView editMembers;
    View smsLayout;
    View emailLayout;
    /**
     * Receiver counts from the latest successful SMS (type 1) and email (type 2) replies.
     * groupMembersTotal is shared by both channels and holds whichever reply came last. The
     * differences, such as groupMembersTotal minus availableGroupSmsCount, become the numbers
     * shown in the info rows.
     */
    int groupMembersTotal = 0;
    int availableGroupSmsCount = 0;
    int availableGroupEmailCount = 0;
    int allSmsMembersCount = 0;
    int availableSmsMembersCount = 0;
    int allEmailMembersCount = 0;
    int availableEmailMembersCount = 0;
    ContentDialog receiversLoadingDialog;
    /**
     * Raw JSON of the last successful email and SMS receiver replies, passed unchanged to
     * ExtMembersActivity. Both stay empty strings until a reply arrives, so opening an edit screen
     * early sends an empty payload.
     */
    String emailReceiversJson = "";
    String smsReceiversJson = "";
    ContentDialog sendLoadingDialog;
    /**
     * Filled from the launch intent in initData. startCheckIn sends the template id under
     * safety_check_in_id or check_in_tpl_id depending on showSafetyCheckIn, and turns soundOn into
     * a sound flag of 1 or 0.
     */
    long checkInTemplateId = 0;
    String checkInSubject = "";
    boolean showSafetyCheckIn = false;
    boolean soundOn;
    /**
     * Set by the global layout listener from the visible window height. Click and back handlers
     * read it to decide whether the soft keyboard needs to be toggled closed.
     */
    boolean keyboardHidden = true;
    /**
     * Guards onResume so the layout listener is attached to the decor view once, not again on
     * every resume.
     */
    boolean layoutListenerAdded = false;
    /**
     * Remembers the handler this instance put into resultHandler. onDestroy uses it to drop
     * pending messages and to clear the static only when no newer instance has replaced it.
     */
    private Handler ownResultHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constants.mContext is pointed at this screen. The send-result branch later checks its
        // type (ChatActivity or NoticeGroupsActivity) to decide where the new message goes, and
        // reads it for the device uuid and the badge reset.
        Constants.mContext = this;
        setContentView(R.layout.activity_start_check_in_sms_email_setting);
        // Starts from a clean selection state: in-app only (sendType 0), empty id maps, group user
        // type 0 and member user type 1 for both channels. onDestroy writes the same values back,
        // so selections do not outlive the screen.
        Constants.sendType = 0;
        Constants.selectedSMSGroupUserIds = new HashMap<>();
        Constants.selectedSMSGroupUserType = 0;
        Constants.selectedSMSMembersIds = new HashMap<>();
        Constants.selectedSMSMemberUserType = 1;
        Constants.selectedEmailGroupUserIds = new HashMap<>();
        Constants.selectedEmailGroupUserType = 0;
        Constants.selectedEmailMembersIds = new HashMap<>();
        Constants.selectedEmailMemberUserType = 1;
        // Clears the stored selection flags for this account and group in all three DAOs, so the
        // database matches the empty maps above. ChatActivity.currentGroup2 must already be set;
        // any failure is only printed, and the screen still opens.
        try {
            EmailMemberDao emailMemberDao = new EmailMemberDao();
            emailMemberDao.clearSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            SmsMemberDao smsMemberDao = new SmsMemberDao();
            smsMemberDao.resetSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            GroupMemberDao groupMemberDao = new GroupMemberDao();
            groupMemberDao.deselectAllSmsMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            groupMemberDao.deselectAllEmailMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views must be bound before initData fills them. initData runs before initListeners, so
        // setting the prefilled texts does not fire the watchers or write drafts.
        findViews();
        initData();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        Constants.sendType = 0;
        Constants.selectedSMSGroupUserIds = new HashMap<>();
        Constants.selectedSMSGroupUserType = 0;
        Constants.selectedSMSMembersIds = new HashMap<>();
        Constants.selectedSMSMemberUserType = 1;
        Constants.selectedEmailGroupUserIds = new HashMap<>();
        Constants.selectedEmailGroupUserType = 0;
        Constants.selectedEmailMembersIds = new HashMap<>();
        Constants.selectedEmailMemberUserType = 1;
        // Removes queued messages first, so a late reply cannot touch this destroyed screen's
        // views. The static is reset only if it still refers to this instance's handler; a newer
        // instance's handler is left in place.
        if (ownResultHandler != null) {
            ownResultHandler.removeCallbacksAndMessages(null);
            if (resultHandler == ownResultHandler) {
                resultHandler = null;
            }
            ownResultHandler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        // Keyboard visibility is inferred from layout: when the window's visible frame shrinks
        // well below the decor view's height, the soft keyboard is taken to be open.
        final View decorView = getWindow().getDecorView();
        if (!layoutListenerAdded) {
        // The flag is set before the listener is added, so a resume that runs while the listener
        // is still being registered cannot add a second one.
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        decorView.getWindowVisibleDisplayFrame(r);
                        // Compares visible height to decor height. For example, a decor height of
                        // 2000 with a visible frame of 1900 gives 0.95, which is above 0.8, so the
                        // keyboard counts as hidden. With the keyboard up, a frame of 1100 gives
                        // 0.55 and keyboardHidden becomes false.
                        if ((double) (r.bottom - r.top) / decorView.getHeight() > 0.8) {
                            keyboardHidden = true;
                        } else {
                            keyboardHidden = false;
                        }
                        Logger.log("jsmith", "isHidden=" + keyboardHidden);
                    }
                });
        }
        // Reads selection state back from the DAOs each time the screen comes to the front, then
        // updates the dropdown label and count.
        refreshMemberFilter();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Closes the keyboard first when it is up. toggleSoftInput flips the keyboard's state, so
        // it is only called when keyboardHidden says the keyboard is open; the flag is set ahead
        // of the next layout pass.
        if (!keyboardHidden) {
            keyboardHidden = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Clears ChatActivity's pending check-in flag before leaving; the successful send path
        // clears the same flag.
        ChatActivity.checkInPending = false;
        super.onBackPressed();
    }

    /**
     * Binds the views and sets the fixed title and button texts. The in-app receivers link starts
     * hidden.
     */
    public void findViews() {
        titleView = findViewById(R.id.tv_common_title);
        titleView.setText(R.string.send_notification_title);
        sendButton = findViewById(R.id.tv_send);
        sendButton.setText(R.string.Send);
        sendButton.setVisibility(View.VISIBLE);
        backButton = findViewById(R.id.back_btn);
        memberInfoView = findViewById(R.id.rev_info_view2);
        smsIcon = findViewById(R.id.iv_sms_icon);
        emailIcon = findViewById(R.id.iv_email_icon);
        inAppIcon = findViewById(R.id.iv_inapp_icon);
        viewInAppUsers = findViewById(R.id.tv_view_inapp_users);
        viewInAppUsers.setVisibility(View.GONE);
        divider = findViewById(R.id.view3);
        smsLayout = findViewById(R.id.sms_lay);
        emailLayout = findViewById(R.id.email_lay);
        inAppLayout = findViewById(R.id.inapp_lay);
        smsContent = findViewById(R.id.et_sms_content);
        emailSubject = findViewById(R.id.et_email_subject);
        emailContent = findViewById(R.id.et_email_content);
        memberInfoText = findViewById(R.id.tv_rev_info2);
        groupInfoView = findViewById(R.id.rev_info_view);
        groupInfoText = findViewById(R.id.tv_rev_info);
        filterDropDown = findViewById(R.id.tv_drop_down2);
        editGroupMembers = findViewById(R.id.tv_edit_or_edit1);
        editMembers = findViewById(R.id.tv_edit_or_edit2);
    }

    /**
     * Attaches click handling and three text watchers. The watchers keep per-group drafts in the
     * static draft maps of EmailSendActivity and SmsSendActivity, and switch the send button
     * between enabled (blue) and disabled (gray).
     */
    public void initListeners() {
        viewInAppUsers.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        smsIcon.setOnClickListener(this);
        emailIcon.setOnClickListener(this);
        inAppIcon.setOnClickListener(this);
        filterDropDown.setOnClickListener(this);
        editGroupMembers.setOnClickListener(this);
        editMembers.setOnClickListener(this);
        emailSubject.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int arg2, int arg3) {
                MessageEntity me;
                // The draft is keyed by the group id as a string and created on the first change.
                // Each change also copies the current sendType into it.
                if ((me = EmailSendActivity.drafts.get("" + ChatActivity.currentGroup2.getGroupId())) == null) {
                    me = new MessageEntity();
                    me.setSendType((byte) Constants.sendType);
                    String spaceMessage = s.toString().trim();
                    // A subject that is blank after trimming is stored as null. Otherwise the
                    // untrimmed text is stored as bytes in the platform default charset.
                    if (!spaceMessage.equals("")) {
                        me.setEmailSubject(s.toString().getBytes());
                    } else {
                        me.setEmailSubject(null);
                    }
                    EmailSendActivity.drafts.put("" + ChatActivity.currentGroup2.getGroupId(), me);
                } else {
                    me.setSendType((byte) Constants.sendType);
                    String spaceMessage = s.toString().trim();
                    if (!spaceMessage.equals("")) {
                        me.setEmailSubject(s.toString().getBytes());
                    } else {
                        me.setEmailSubject(null);
                    }
                }
                // Send is enabled only when both email fields hold non-blank text and sendType is
                // not negative. The empty catch swallows any failure during this check, leaving
                // the button as it was.
                try {
                    if (!emailSubject.getText().toString().trim().equals("") && !emailContent.getText().toString().trim().equals("") && Constants.sendType >= 0) {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue));

                    } else {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        emailContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int arg2, int arg3) {
                MessageEntity me;
                // Handles the body the same way the subject watcher handles the subject. Both
                // watchers read and fill the same MessageEntity for the group, so subject and body
                // accumulate in one draft.
                if ((me = EmailSendActivity.drafts.get("" + ChatActivity.currentGroup2.getGroupId())) == null) {
                    me = new MessageEntity();
                    me.setSendType((byte) Constants.sendType);
                    String spaceMessage = s.toString().trim();
                    if (!spaceMessage.equals("")) {
                        me.setEmailContent(s.toString().getBytes());
                    } else {
                        me.setEmailContent(null);
                    }
                    EmailSendActivity.drafts.put("" + ChatActivity.currentGroup2.getGroupId(), me);
                } else {
                    me.setSendType((byte) Constants.sendType);
                    String spaceMessage = s.toString().trim();
                    if (!spaceMessage.equals("")) {
                        me.setEmailContent(s.toString().getBytes());
                    } else {
                        me.setEmailContent(null);
                    }
                }
                try {
                    // Uses the same condition as the subject watcher, so the button state does not
                    // depend on which email field changed last.
                    if (!emailSubject.getText().toString().trim().equals("") && !emailContent.getText().toString().trim().equals("") && Constants.sendType >= 0) {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue));

                    } else {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        smsContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int arg2, int arg3) {
                // Looks only at the SMS text, so whichever watcher fired last decides the button
                // state. The null checks cover calls that arrive while sendButton is not bound.
                if (!s.toString().trim().equals("") && sendButton != null && Constants.sendType >= 0) {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.blue));

                } else {
                    if (sendButton != null) {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                    }
                }
                MessageEntity me;
                // The SMS draft lives in a separate map from the email draft. It keeps the text as
                // a String and stores it even when blank, unlike the email fields, which store
                // null.
                if ((me = SmsSendActivity.drafts.get("" + ChatActivity.currentGroup2.getGroupId())) == null) {
                    me = new MessageEntity();
                    me.setMessageContent(s.toString());
                    me.setSendType((byte) Constants.sendType);
                    SmsSendActivity.drafts.put("" + ChatActivity.currentGroup2.getGroupId(), me);
                } else {
                    me.setSendType((byte) Constants.sendType);
                    me.setMessageContent(s.toString());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Reads the launch extras, fills the three text fields from string templates and starts in
     * in-app mode. It then installs resultHandler and, when online, requests receiver counts for
     * both channels.
     */
    public void initData() {
        soundOn = getIntent().getBooleanExtra("isSoundOn",
                false);
        checkInTemplateId = getIntent().getLongExtra(
                "check_in_tpl_id", 0);
        // The subject extra feeds the email subject, the bodies and the request, so the caller is
        // expected to supply it.
        checkInSubject = getIntent().getStringExtra(
                "check_in_subject");
        showSafetyCheckIn = getIntent().getBooleanExtra("isShowSafetyCheckIn", false);
        // Placeholders are replaced as plain text. In the subject template, [%1] becomes the
        // check-in subject. In the body template, [%1] is the user name on the current group and
        // [%2] the subject.
        String emailSubjectStr = getString(R.string.check_in_send_notification_str9).replace("[%1]", checkInSubject);
        String emailContentStr = getString(R.string.check_in_send_notification_str8).replace("[%1]", ChatActivity.currentGroup2.getUserName()).replace("[%2]", checkInSubject);
        emailSubject.setText(emailSubjectStr);
        emailContent.setText(emailContentStr);
        // The SMS text is built from the same template and values as the email body, so both
        // channels start with identical wording.
        String smsContentStr = getString(R.string.check_in_send_notification_str8).replace("[%1]", ChatActivity.currentGroup2.getUserName()).replace("[%2]", checkInSubject);
        smsContent.setText(smsContentStr);
        // The starting icons and the hidden SMS and email panels match the sendType 0 set in
        // onCreate.
        inAppIcon.setImageResource(R.mipmap.in_app_icon);
        smsIcon.setImageResource(R.mipmap.sms_grey);
        emailIcon.setImageResource(R.mipmap.email_grey);
        smsLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.GONE);

        divider.setVisibility(View.GONE);

        // Message 1 carries receiver counts as JSON under the key data. Message 2 carries the
        // check-in send result under jsonData, with msgSeq beside it. Every message, handled or
        // not, is passed on to the base handler at the end.
        resultHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        try {
                            // One loading dialog covers both receiver requests and is closed by
                            // the first reply to arrive, whichever channel it is for.
                            if (receiversLoadingDialog != null && receiversLoadingDialog.isShowing()) {
                                receiversLoadingDialog.dismiss();
                            }
                            String jsonData = msg.getData().getString("data");
                            JSONObject jsonObject = new JSONObject(jsonData);
                            int result = jsonObject.getInt("result");
                            long group_id = jsonObject.getLong("group_id");
                            int type = jsonObject.getInt("type");
                            // Type 1 is the SMS reply and type 2 the email reply. Only replies
                            // with result 1 are stored, and the email branch also requires the
                            // group id to match the current group.
                            if (type == 1 && result == 1) {
                                // The whole reply string is kept, so the SMS edit screens and the
                                // in-app users link get the same data this handler parsed.
                                smsReceiversJson = jsonData;
                                groupMembersTotal = jsonObject.getInt("all_group_members_nums");
                                availableGroupSmsCount = jsonObject.getInt("avaliable_group_members_sms_nums");
                                allSmsMembersCount = jsonObject.getInt("all_sms_members_nums");
                                availableSmsMembersCount = jsonObject.getInt("avaliable_sms_members_nums");

                                // Counts are always cached, but the info rows are redrawn only
                                // while SMS is the active channel; otherwise the SMS toggle in
                                // onClick draws them later. For example, 12 group members with 9
                                // reachable by SMS gives the text with [%1] replaced by 3.
                                if (Constants.sendType == 1) {
                                    if (Constants.selectedSMSGroupUserType == 0) {
                                        if (groupMembersTotal != availableGroupSmsCount) {
                                            String groupSmsOutAppUsers = getString(R.string.SendSMSorEmailActivity_str6).replace("[%1]", "" + (groupMembersTotal - availableGroupSmsCount));
                                            groupInfoText.setText(groupSmsOutAppUsers);
                                            groupInfoView.setVisibility(View.VISIBLE);
                                        } else {
                                            groupInfoView.setVisibility(View.GONE);
                                        }
                                    } else {
                                        groupInfoView.setVisibility(View.GONE);
                                    }
                                    // The member row appears only while the member filter is type
                                    // 0 and some SMS members cannot be reached. For example, 5
                                    // members with 5 available keeps the row hidden.
                                    if (Constants.selectedSMSMemberUserType == 0) {
                                        if (allSmsMembersCount != availableSmsMembersCount) {
                                            String memberSmsOutAppUsers = getString(R.string.SendSMSorEmailActivity_str6).replace("[%1]", "" + (allSmsMembersCount - availableSmsMembersCount));
                                            memberInfoText.setText(memberSmsOutAppUsers);
                                            memberInfoView.setVisibility(View.VISIBLE);
                                        } else {
                                            memberInfoView.setVisibility(View.GONE);
                                        }
                                    } else {
                                        memberInfoView.setVisibility(View.GONE);
                                    }
                                }
                            } else if (type == 2 && result == 1 && group_id == ChatActivity.currentGroup2.getGroupId()) {
                                emailReceiversJson = jsonData;
                                groupMembersTotal = jsonObject.getInt("all_group_members_nums");
                                availableGroupEmailCount = jsonObject.getInt("avaliable_group_members_email_nums");
                                allEmailMembersCount = jsonObject.getInt("all_email_members_nums");
                                availableEmailMembersCount = jsonObject.getInt("avaliable_email_members_nums");

                                // Mirrors the SMS case for email, using the email text template
                                // and the email counts.
                                if (Constants.sendType == 2) {
                                    if (Constants.selectedEmailGroupUserType == 0) {
                                        if (groupMembersTotal != availableGroupEmailCount) {
                                            String groupEmailOutAppUsers = getString(R.string.SendSMSorEmailActivity_str7).replace("[%1]", "" + (groupMembersTotal - availableGroupEmailCount));
                                            groupInfoText.setText(groupEmailOutAppUsers);
                                            groupInfoView.setVisibility(View.VISIBLE);
                                        } else {
                                            groupInfoView.setVisibility(View.GONE);
                                        }
                                    } else {
                                        groupInfoView.setVisibility(View.GONE);
                                    }
                                    if (Constants.selectedEmailMemberUserType == 0) {
                                        if (allEmailMembersCount != availableEmailMembersCount) {
                                            String memberEmailOutAppUsers = getString(R.string.SendSMSorEmailActivity_str7).replace("[%1]", "" + (allEmailMembersCount - availableEmailMembersCount));
                                            memberInfoText.setText(memberEmailOutAppUsers);
                                            memberInfoView.setVisibility(View.VISIBLE);
                                        } else {
                                            memberInfoView.setVisibility(View.GONE);
                                        }
                                    } else {
                                        memberInfoView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Logger.log("jsmith", "sms_or_email_receivers_info_res error=" + e.toString());
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            int msgSeq = msg.getData().getInt("msgSeq");
                            String jsonData = msg.getData().getString("jsonData");
                            JSONObject jsonObject = new JSONObject(jsonData);
                            int result = jsonObject.getInt("result");
                            long group_id = jsonObject.getLong("group_id");
                            String result_desc = "";
                            // result_desc is optional. It defaults to an empty string, so the
                            // equals checks in the failure branch never see null.
                            try {
                                result_desc = jsonObject.getString("result_desc");
                            } catch (Exception e) {
                            }
                            // The send dialog is dismissed only when the user is in a group and
                            // the reply is for this screen's group. Replies for other groups leave
                            // it showing.
                            if (Constants.isInGroup && ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == group_id) {
                                if (sendLoadingDialog != null && sendLoadingDialog.isShowing()) {
                                    sendLoadingDialog.dismiss();
                                }
                            }
                            // On success, the reply's check_in object becomes a MessageEntity of
                            // message type 100 that carries the raw check_in JSON. The entity is
                            // then handed to the open chat, or stored and announced through
                            // MainActivity's maps and handlers.
                            if (result == 1) {
                                try {
                                    long notice_msg_id = jsonObject.getLong("notice_msg_id");
                                    JSONObject props = jsonObject.getJSONObject("check_in");
                                    String check_in_subject = props.getString("check_in_subject");
                                    long check_in_id = props.getLong("check_in_id");
                                    CheckInEntity ce = new CheckInEntity();
                                    ce.setCheckInId(check_in_id);
                                    // NoticeGroupsActivity receives message 6 as soon as the
                                    // success reply is parsed, before the message entity is built.
                                    if (NoticeGroupsActivity.noticeHandler != null) {
                                        NoticeGroupsActivity.noticeHandler.sendEmptyMessage(6);
                                    }
                                    try {
                                        // send_time is divided by 1000 and used as both the create
                                        // time and the send time; for example, 5000 becomes 5. Any
                                        // missing key in this block skips the routing below but
                                        // not the finishing step after it.
                                        long create_date = props.getLong("send_time") / 1000;
                                        String sender_alias = props.getString("sender_alias");
                                        String sender_name = props.getString("sender_name");
                                        long sender_userId = props.getLong("sender_user_id");
                                        int sound = props.getInt("sound");
                                        MessageEntity me = new MessageEntity();
                                        me.setSenderName(sender_name);
                                        me.setSenderUserId(sender_userId);
                                        me.setCreateTime(create_date);
                                        me.setSendTime(create_date);
                                        me.setMessageContent(check_in_subject);
                                        // Send status 1 is set directly, since the reply already
                                        // confirms the check-in was created.
                                        me.setSendStatus((byte) 1);
                                        me.setMessageType((byte) 100);
                                        me.setNoticeMsgId(notice_msg_id);
                                        me.setGroupId(group_id);
                                        me.setCheckInId(check_in_id);
                                        me.setCheckInInfo(props.toString());
                                        // Announcement and alias display depend on the role on the
                                        // entity and a non-blank sender_alias. The alias case also
                                        // requires the group's entry in groupTypeMap to be 0, and
                                        // there the alias replaces the sender name.
                                        if (me.getUserRole() == 0 && sender_alias != null && !sender_alias.equals("")) {
                                            me.setShowAnnouncement(true);
                                        } else if (me.getUserRole() == 1 && sender_alias != null && !sender_alias.equals("")
                                                && NoticeGroupsActivity.groupTypeMap.get("" + group_id) != null && NoticeGroupsActivity.groupTypeMap.get("" + group_id) == 0) {
                                            me.setSenderName(sender_alias);
                                            me.setShowAlias(true);
                                        }

                                        try {
                                            // MainActivity gets message 33 with the entity
                                            // whenever its handler exists, whichever branch
                                            // follows.
                                            if (MainActivity.mainHandler != null) {
                                                Message msg2 = new Message();
                                                msg2.what = 33;
                                                msg2.getData().putSerializable("messageEntity", me);
                                                MainActivity.mainHandler.sendMessage(msg2);
                                            }

                                            MessageDao messageDao = new MessageDao();
                                            // When the chat screen is the current context, it
                                            // receives the entity as message 10, unless the
                                            // database already holds a message with the same
                                            // group, check-in and notice ids. Nothing is inserted
                                            // in this branch.
                                            if (Constants.mContext instanceof ChatActivity) {
                                                boolean is_exist_msg = messageDao.isMessageExist(me.getGroupId(), check_in_id, notice_msg_id);
                                                if (ChatActivity.messageHandler != null && !is_exist_msg) {
                                                    Message msg2 = Message.obtain();
                                                    Bundle data = new Bundle();
                                                    data.putSerializable("message", me);
                                                    msg2.setData(data);
                                                    msg2.what = 10;
                                                    ChatActivity.messageHandler.sendMessage(msg2);
                                                }
                                            } else {
                                                GroupEntity groupEntity = MainActivity.groupMap.get("" + me.getGroupId());
                                                // Otherwise the message is inserted only if no row
                                                // exists for that group, check-in id and notice id.
                                                // This keeps a repeated success reply from storing a
                                                // duplicate.
                                                if (!messageDao.isMessageExist(me.getGroupId(), check_in_id, notice_msg_id)) {
                                                    messageDao.insertMessage(me, Constants.account);
                                                }
                                                GroupEntity currentGroup = MainActivity.groupMap.get("" + me.getGroupId());
                                                if (currentGroup != null) {
                                                    MessageEntity lastEntity = currentGroup.getLastMessageEntity();
                                                    if (lastEntity != null) {
                                                        // Uses a strict comparison, so an existing last
                                                        // message with an equal time is kept.
                                                        if (lastEntity.getMessageTime() < me.getMessageTime()) {
                                                            currentGroup.setLastMessageEntity(me);
                                                        }
                                                    } else {
                                                        currentGroup.setLastMessageEntity(me);
                                                    }
                                                } else {
                                                    // When the group is missing from groupMap, the
                                                    // newest message per group is tracked in
                                                    // lastMessageMap instead, with the same newer-only
                                                    // rule.
                                                    MessageEntity smsEntity = MainActivity.lastMessageMap.get("" + me.getGroupId());
                                                    if (smsEntity == null) {
                                                        MainActivity.lastMessageMap.put("" + me.getGroupId(), me);
                                                    } else if (smsEntity.getMessageTime() < me.getMessageTime()) {
                                                        MainActivity.lastMessageMap.put("" + me.getGroupId(), me);
                                                    }
                                                    DebugLog.log("jsmith", "GetMessage setLastMessageEntity groupEntity==null");
                                                }
                                                // newMessageMap always takes the latest entity for
                                                // the group, without a time check.
                                                MainActivity.newMessageMap.put("" + me.getGroupId(), me);
                                                // If the current chat group is this message's group,
                                                // ChatActivity also gets message 67. MainActivity
                                                // then gets message 30, and NoticeGroupsActivity
                                                // gets message 3 when it is the current context.
                                                if (Constants.mContext != null && Constants.isInGroup && ChatActivity.currentGroup2 != null) {
                                                    if (me.getGroupId() == ChatActivity.currentGroup2.getGroupId() && ChatActivity.messageHandler != null) {
                                                        Message msg2 = new Message();
                                                        msg2.what = 67;
                                                        msg2.getData().putSerializable("messageEntity", me);
                                                        ChatActivity.messageHandler.sendMessage(msg2);
                                                    }
                                                }
                                                if (MainActivity.mainHandler != null) {
                                                    MainActivity.mainHandler.sendEmptyMessage(30);
                                                }
                                                if (Constants.mContext instanceof NoticeGroupsActivity) {
                                                    if (NoticeGroupsActivity.noticeHandler != null) {
                                                        NoticeGroupsActivity.noticeHandler.sendEmptyMessage(3);
                                                    }
                                                }
                                            }
                                            try {
                                                // The badge count is pushed only while the app is in
                                                // the background. Failures here are logged and do
                                                // not stop the rest of the flow.
                                                if (BackgroundViewModel.isAppInBackground) {
                                                    NoticeSender.resetBadge(Constants.mContext, Constants.backgroundUnReadCount);
                                                }
                                            } catch (Exception e) {
                                                Logger.log("jsmith", "check in info error=" + e.toString());
                                            }

                                        } catch (Exception e) {
                                            Logger.log("jsmith", "check in info error=" + e.toString());
                                        }
                                    } catch (Exception e1) {
                                        Logger.log("jsmith", "check in info error=" + e1.toString());
                                    }
                                    try {
                                        // Finishing happens only for a reply about the current
                                        // group; replies for other groups leave this screen open.
                                        if (Constants.isInGroup && ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == group_id) {
                                            // CheckInTypeListActivity gets message 8 before the
                                            // activity stack is trimmed.
                                            if (CheckInTypeListActivity.messageHandler != null) {
                                                CheckInTypeListActivity.messageHandler.sendEmptyMessage(8);
                                            }
                                            // Finishes and removes every tracked activity except
                                            // the main, chat, web and this screen. After a removal
                                            // the index is decremented, so the element that slid
                                            // into the slot is not skipped. For example, with [A,
                                            // B, C] and B removed at index 1, C moves to index 1
                                            // and is checked next.
                                            for (int i = 0; i < Constants.activities.size(); i++) {
                                                if (!Constants.activities.get(i).getClass().getName().equals(MainActivity.class.getName())
                                                        && !Constants.activities.get(i).getClass().getName().equals(NoticeGroupsActivity.class.getName())
                                                        && !Constants.activities.get(i).getClass().getName().equals(MeActivity.class.getName())
                                                        && !Constants.activities.get(i).getClass().getName().equals(FastAlertActivity.class.getName())
                                                        && !Constants.activities.get(i).getClass().getName().equals(BusinessMainActivity.class.getName())
                                                        && !Constants.activities.get(i).getClass().getName().equals(ChatActivity.class.getName())
                                                        && !Constants.activities.get(i).getClass().getName().equals(StartCheckInSmsEmailSettingActivity.class.getName())
                                                        && !Constants.activities.get(i).getClass().getName().equals(MyiPassWebViewActivity.class.getName())) {
                                                    DebugLog.log("jsmith", "remove getClassName()" + Constants.activities.get(i).getClass().getName());
                                                    // Activities that are already finishing are only
                                                    // dropped from the list, not finished again.
                                                    if (!Constants.activities.get(i).isFinishing()) {
                                                        Constants.activities.get(i).finish();
                                                        Constants.activities.remove(i);
                                                        i = i - 1;
                                                    } else {
                                                        Constants.activities.remove(i);
                                                        i = i - 1;
                                                    }
                                                }
                                            }
                                            // Result code 1 goes back to the caller before this
                                            // screen finishes, and the pending flag is cleared as
                                            // on back.
                                            ChatActivity.checkInPending = false;
                                            StartCheckInSmsEmailSettingActivity.this.setResult(1);
                                            StartCheckInSmsEmailSettingActivity.this.finish();
                                        }
                                    } catch (Exception e) {
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                try {
                                    // Failure dialogs appear only for the current group.
                                    // result_desc picks the text: a member permission error, an
                                    // ongoing check-in, or a generic failure for any other value,
                                    // including the empty default.
                                    if (Constants.isInGroup && ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == group_id) {
                                        if (result_desc.equals("ERROR_MEMBER_PERMISSION")) {
                                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(StartCheckInSmsEmailSettingActivity.this);
                                            builder.setMessage(R.string.CheckInTypeDetailsActivity_str4);
                                            builder.setTitle(R.string.dialog_title);
                                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.setCancelable(true);
                                            builder.create().show();
                                        } else if (result_desc.equals("ONGONING_CHECK_IN")) {
                                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(StartCheckInSmsEmailSettingActivity.this);
                                            builder.setMessage(R.string.CheckInTypeDetailsActivity_str5);
                                            builder.setTitle(R.string.dialog_title);
                                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.setCancelable(true);
                                            builder.create().show();
                                        } else {
                                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(StartCheckInSmsEmailSettingActivity.this);
                                            builder.setMessage(R.string.CheckInTypeDetailsActivity_str3);
                                            builder.setTitle(R.string.dialog_title);
                                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.setCancelable(true);
                                            builder.create().show();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                }
                super.handleMessage(msg);
            }

        };
        // Saved right after creation, so onDestroy can recognise its own handler even if another
        // instance later overwrites the static.
        ownResultHandler = resultHandler;
        // Offline, no dialog is shown and no request is sent. The counts stay 0, so the info rows
        // stay hidden because 0 equals 0.
        if (!Constants.isOffline) {
            receiversLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
            receiversLoadingDialog.setCancelable(true);
            receiversLoadingDialog.setCanceledOnTouchOutside(true);
            receiversLoadingDialog.show();
            // Email is requested before SMS, but the handler does not depend on the order the
            // replies arrive in.
            NoticeSender.requestSmsEmailReceivers(ChatActivity.currentGroup2.getGroupId(), 2);
            NoticeSender.requestSmsEmailReceivers(ChatActivity.currentGroup2.getGroupId(), 1);
        }
    }

    /**
     * Builds the check-in request and hands the JSON string to NoticeSender. The request draws on
     * the launch extras, the options from CheckInTypeDetailsActivity, the current group's sender
     * identity, the chosen channel, the receiver scope and the edited texts. Message 2 in
     * resultHandler closes the loading dialog.
     */
    public void startCheckIn() {
        sendLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        sendLoadingDialog.setCancelable(true);
        sendLoadingDialog.setCanceledOnTouchOutside(true);
        if (sendLoadingDialog != null) {
            sendLoadingDialog.show();
        }

        // Any exception while building the JSON is swallowed, and no request is sent in that case.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", ChatActivity.currentGroup2.getGroupId());
            JSONObject check_in_obj = new JSONObject();
            // Safety check-ins send the template id under a different key; exactly one of the two
            // keys is present.
            if (showSafetyCheckIn) {
                check_in_obj.put("safety_check_in_id", checkInTemplateId);
            } else {
                check_in_obj.put("check_in_tpl_id", checkInTemplateId);
            }
            check_in_obj.put("check_in_subject", checkInSubject);
            if (soundOn) {
                check_in_obj.put("sound", 1);
            } else {
                check_in_obj.put("sound", 0);
            }
            // Blank options are skipped, but the order value is the index in the full list, so
            // gaps remain. For example, options Yes, blank, No are sent with orders 0 and 2.
            // Option text is trimmed before sending.
            JSONArray optionListArray = new JSONArray();
            for (int i = 0; i < CheckInTypeDetailsActivity.options.size(); i++) {
                CheckInOption co = CheckInTypeDetailsActivity.options.get(i);
                if (!co.getOptionText().trim().equals("")) {
                    JSONObject cO = new JSONObject();
                    cO.put("check_in_option", co.getOptionText().trim());
                    cO.put("check_in_option_order", i);
                    optionListArray.put(cO);
                }

            }
            check_in_obj.put("check_in_option_list", optionListArray);
            String send_name = ChatActivity.currentGroup2.getUserName();
            boolean showAnnouncement = false;
            boolean showAlias = false;
            // An announcement name is used only for role 0 and also replaces sender_name. An alias
            // is used only for other roles and goes only into sender_alias. With neither,
            // sender_alias is sent as an empty string.
            if (ChatActivity.currentGroup2.getAnnouncementName() != null && !ChatActivity.currentGroup2.getAnnouncementName().trim().equals("") && ChatActivity.currentGroup2.getUserRole() == 0) {
                send_name = ChatActivity.currentGroup2.getAnnouncementName();
                showAnnouncement = true;
            }
            if (ChatActivity.currentGroup2.getAliasName() != null && !ChatActivity.currentGroup2.getAliasName().trim().equals("") && ChatActivity.currentGroup2.getUserRole() != 0) {
                showAlias = true;
            }
            if (showAnnouncement) {
                check_in_obj.put("sender_alias", ChatActivity.currentGroup2.getAnnouncementName());
            } else if (showAlias) {
                check_in_obj.put("sender_alias", ChatActivity.currentGroup2.getAliasName());
            } else {
                check_in_obj.put("sender_alias", "");
            }
            check_in_obj.put("sender_name", send_name);
            // Constants.shortNum is sent as the sender user id.
            check_in_obj.put("sender_user_id", Constants.shortNum);
            JSONObject noticeMethodObj = new JSONObject();
            // in_app is always 1, and sms or email is 1 according to sendType. Any sendType other
            // than 0, 1 or 2 leaves the object empty.
            if (Constants.sendType == 0) {
                noticeMethodObj.put("in_app", 1);
                noticeMethodObj.put("sms", 0);
                noticeMethodObj.put("email", 0);
            } else if (Constants.sendType == 1) {
                noticeMethodObj.put("in_app", 1);
                noticeMethodObj.put("sms", 1);
                noticeMethodObj.put("email", 0);
            } else if (Constants.sendType == 2) {
                noticeMethodObj.put("in_app", 1);
                noticeMethodObj.put("sms", 0);
                noticeMethodObj.put("email", 1);
            }
            jsonObject.put("notification_method", noticeMethodObj);
            JSONObject groupMembersObj = new JSONObject();
            // group_user_scope is always 1; the group selection maps are not part of the request.
            groupMembersObj.put("group_user_scope", 1);
            // Member scope works like this: filter type 0 sends scope 1; type 1 with no ids sends
            // 0; type 1 with ids sends 2 plus an id list. Every sendType other than 1, including
            // in-app only, fills the email fields.
            if (Constants.sendType == 1) {
                try {
                    if (Constants.selectedSMSMemberUserType == 0) {
                        groupMembersObj.put("sms_member_scope", 1);
                    } else {
                        if (Constants.selectedSMSMembersIds.size() == 0) {
                            groupMembersObj.put("sms_member_scope", 0);
                        } else {
                            groupMembersObj.put("sms_member_scope", 2);
                            // The map keys are used only to walk the map. The values are the ids
                            // sent, and null values are skipped. The ids follow the map's
                            // iteration order.
                            Set<String> smsMembersOuid_set = Constants.selectedSMSMembersIds.keySet();
                            Iterator<String> smsMembersOuid_iterator = smsMembersOuid_set.iterator();
                            JSONArray membersArray = new JSONArray();
                            while (smsMembersOuid_iterator.hasNext()) {
                                String cct = smsMembersOuid_iterator.next();
                                Long m_pkid = Constants.selectedSMSMembersIds.get(cct);
                                if (m_pkid != null) {
                                    JSONObject memObj = new JSONObject();
                                    memObj.put("id", m_pkid);
                                    membersArray.put(memObj);
                                }

                            }
                            groupMembersObj.put("sms_members", membersArray);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (Constants.selectedEmailMemberUserType == 0) {
                        groupMembersObj.put("email_member_scope", 1);
                    } else {
                        if (Constants.selectedEmailMembersIds.size() == 0) {
                            groupMembersObj.put("email_member_scope", 0);
                        } else {
                            groupMembersObj.put("email_member_scope", 2);
                            // Walks the email selection map the same way as the SMS one.
                            Set<String> emailMembersOuid_set = Constants.selectedEmailMembersIds.keySet();
                            Iterator<String> emailMembersOuid_iterator = emailMembersOuid_set.iterator();
                            JSONArray membersArray = new JSONArray();
                            while (emailMembersOuid_iterator.hasNext()) {
                                String cct = emailMembersOuid_iterator.next();
                                Long m_pkid = Constants.selectedEmailMembersIds.get(cct);
                                if (m_pkid != null) {
                                    JSONObject memObj = new JSONObject();
                                    memObj.put("id", m_pkid);
                                    membersArray.put(memObj);
                                }

                            }
                            groupMembersObj.put("email_members", membersArray);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            jsonObject.put("scope", groupMembersObj);
            JSONObject noticeContentObj = new JSONObject();
            // Only the active channel's text is sent, untrimmed; in-app only sends an empty
            // content object.
            if (Constants.sendType == 1) {
                noticeContentObj.put("sms", smsContent.getText().toString());
            } else if (Constants.sendType == 2) {
                JSONObject emailObj = new JSONObject();
                emailObj.put("subject", emailSubject.getText().toString());
                emailObj.put("content", emailContent.getText().toString());
                noticeContentObj.put("email", emailObj);
            }
            jsonObject.put("content", noticeContentObj);
            jsonObject.put("check_in", check_in_obj);
            // The device uuid is read through Constants.mContext, which onCreate and onResume
            // point at this screen.
            jsonObject.put("device_uuid", UUIDUtils.getDeviceUUID(Constants.mContext));
            NoticeSender.requestCheckInSend(jsonObject.toString());
        } catch (Exception e) {
        }

    }


    /**
     * For the active channel, reloads the selected id maps from the DAOs when the matching type is
     * not 0, then sets the dropdown label. With type 1 the label gets the count: three selected
     * ids give the second filter name followed by (3). sendType 0 changes nothing.
     */
    public void refreshMemberFilter() {
        if (Constants.sendType == 1) {
            if (Constants.selectedSMSGroupUserType != 0) {
                GroupMemberDao groupMemberDao = new GroupMemberDao();
                Constants.selectedSMSGroupUserIds = groupMemberDao.getSelectedSmsUserIds(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            }
            if (Constants.selectedSMSMemberUserType != 0) {
                SmsMemberDao smsMemberDao = new SmsMemberDao();
                Constants.selectedSMSMembersIds = smsMemberDao.getSelectedIds(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            }
        } else if (Constants.sendType == 2) {
            if (Constants.selectedEmailGroupUserType != 0) {
                GroupMemberDao groupMemberDao = new GroupMemberDao();
                Constants.selectedEmailGroupUserIds = groupMemberDao.getEmailSelectedUserIds(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            }
            if (Constants.selectedEmailMemberUserType != 0) {
                EmailMemberDao emailMemberDao = new EmailMemberDao();
                Constants.selectedEmailMembersIds = emailMemberDao.getSelectedUserIds(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            }
        }
        if (Constants.sendType == 1) {
            // Array index 0 is the type 0 filter and index 1 the type 1 filter, matching the popup
            // positions in onClick.
            String[] filters = getResources().getStringArray(R.array.sms_member_users_filter);
            if (Constants.selectedSMSMemberUserType == 0) {
                filterDropDown.setText(filters[0]);
            } else {
                filterDropDown.setText(filters[1] + "(" + Constants.selectedSMSMembersIds.size() + ")");
            }
        } else if (Constants.sendType == 2) {
            String[] filters = getResources().getStringArray(R.array.email_member_users_filter);
            if (Constants.selectedEmailMemberUserType == 0) {
                filterDropDown.setText(filters[0]);
            } else {
                filterDropDown.setText(filters[1] + "(" + Constants.selectedEmailMembersIds.size() + ")");
            }
        }
    }

    /**
     * Each channel icon toggles between in-app only and its own channel. The edit links open
     * ExtMembersActivity with a type code per channel and level.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_sms_icon:
                // SMS receiver counts are requested on every tap while online, so the cached
                // counts can refresh after the switch below.
                if (!Constants.isOffline) {
                    NoticeSender.requestSmsEmailReceivers(ChatActivity.currentGroup2.getGroupId(), 1);
                }
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Tapping SMS while SMS is active returns to in-app only and clears the SMS
                // selections in memory and the flags in all three DAOs.
                if (Constants.sendType == 1) {
                    Constants.sendType = 0;
                    inAppIcon.setImageResource(R.mipmap.in_app_icon);
                    smsIcon.setImageResource(R.mipmap.sms_grey);
                    emailIcon.setImageResource(R.mipmap.email_grey);
                    inAppLayout.setVisibility(View.VISIBLE);
                    smsLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    Constants.selectedSMSMemberUserType = 1;
                    Constants.selectedSMSGroupUserType = 0;
                    Constants.selectedSMSGroupUserIds.clear();
                    Constants.selectedSMSMembersIds.clear();
                    try {
                        EmailMemberDao emailMemberDao = new EmailMemberDao();
                        emailMemberDao.clearSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
                        SmsMemberDao smsMemberDao = new SmsMemberDao();
                        smsMemberDao.resetSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
                        GroupMemberDao groupMemberDao = new GroupMemberDao();
                        groupMemberDao.deselectAllSmsMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
                        groupMemberDao.deselectAllEmailMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (Constants.sendType != 1) {
                    // A failed lookup of the group's channels still lets SMS be selected
                    try {
                        boolean showSms = false;
                        // SMS is offered only when the group's IndexScale list has an entry with
                        // index 10. Otherwise a dialog explains why, and the method returns before
                        // sendType changes.
                        for (int i = 0; i < ChatActivity.currentGroup2.getIndexScaleList().size(); i++) {
                            if (ChatActivity.currentGroup2.getIndexScaleList().get(i).getIndex() == 10) {
                                showSms = true;
                                break;
                            }
                        }
                        if (!showSms) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                            builder.setMessage(R.string.check_in_send_notification_str10);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Switching to SMS resets the SMS selection to its defaults before the info
                    // rows are drawn from the cached counts.
                    Constants.sendType = 1;
                    smsIcon.setImageResource(R.mipmap.sms_blue);
                    emailIcon.setImageResource(R.mipmap.email_grey);
                    smsLayout.setVisibility(View.VISIBLE);
                    emailLayout.setVisibility(View.GONE);
                    inAppLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.VISIBLE);
                    Constants.selectedSMSMemberUserType = 1;
                    Constants.selectedSMSGroupUserType = 0;
                    Constants.selectedSMSGroupUserIds.clear();
                    Constants.selectedSMSMembersIds.clear();
                    if (Constants.selectedSMSGroupUserType == 0) {
                        if (groupMembersTotal != availableGroupSmsCount) {
                            String groupSmsOutAppUsers = getString(R.string.SendSMSorEmailActivity_str6).replace("[%1]", "" + (groupMembersTotal - availableGroupSmsCount));
                            groupInfoText.setText(groupSmsOutAppUsers);
                            groupInfoView.setVisibility(View.VISIBLE);
                        } else {
                            groupInfoView.setVisibility(View.GONE);
                        }
                    } else {
                        groupInfoView.setVisibility(View.GONE);
                    }
                    // The member user type was set to 1 just above, so the member row ends up
                    // hidden here.
                    if (Constants.selectedSMSMemberUserType == 0) {
                        if (allSmsMembersCount != availableSmsMembersCount) {
                            String memberSmsOutAppUsers = getString(R.string.SendSMSorEmailActivity_str6).replace("[%1]", "" + (allSmsMembersCount - availableSmsMembersCount));
                            memberInfoText.setText(memberSmsOutAppUsers);
                            memberInfoView.setVisibility(View.VISIBLE);
                        } else {
                            memberInfoView.setVisibility(View.GONE);
                        }
                    } else {
                        memberInfoView.setVisibility(View.GONE);
                    }
                    // The label shows the second filter name with a count of 0, because the id map
                    // was just cleared.
                    String[] filters = getResources().getStringArray(R.array.sms_member_users_filter);
                    if (Constants.selectedSMSMemberUserType == 0) {
                        filterDropDown.setText(filters[0]);
                    } else {
                        filterDropDown.setText(filters[1] + "(" + Constants.selectedSMSMembersIds.size() + ")");
                    }
                    editMembers.setText(R.string.SendSMSorEmailActivity_str5);
                    // DAO selection flags for both channels are cleared, so the stored state
                    // matches the reset maps.
                    try {
                        EmailMemberDao emailMemberDao = new EmailMemberDao();
                        emailMemberDao.clearSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
                        SmsMemberDao smsMemberDao = new SmsMemberDao();
                        smsMemberDao.resetSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
                        GroupMemberDao groupMemberDao = new GroupMemberDao();
                        groupMemberDao.deselectAllSmsMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
                        groupMemberDao.deselectAllEmailMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.iv_email_icon:
                // Email toggles the same way as SMS: a second tap returns to in-app only,
                // otherwise the group must have an IndexScale entry with index 11.
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Email receiver counts are refreshed on every tap while online, as for SMS.
                if (!Constants.isOffline) {
                    NoticeSender.requestSmsEmailReceivers(ChatActivity.currentGroup2.getGroupId(), 2);
                }
                if (Constants.sendType == 2) {
                    Constants.sendType = 0;
                    smsLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);
                    inAppLayout.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.GONE);
                    emailIcon.setImageResource(R.mipmap.email_grey);
                    Constants.selectedEmailGroupUserType = 0;
                    Constants.selectedEmailMemberUserType = 1;
                    Constants.selectedEmailGroupUserIds.clear();
                    Constants.selectedEmailMembersIds.clear();
                    try {
                        EmailMemberDao emailMemberDao = new EmailMemberDao();
                        emailMemberDao.clearSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
                        SmsMemberDao smsMemberDao = new SmsMemberDao();
                        smsMemberDao.resetSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
                        GroupMemberDao groupMemberDao = new GroupMemberDao();
                        groupMemberDao.deselectAllSmsMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
                        groupMemberDao.deselectAllEmailMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (Constants.sendType != 2) {
                    // A failed lookup of the group's channels still lets email be selected
                    try {
                        boolean showEmail = false;
                        for (int i = 0; i < ChatActivity.currentGroup2.getIndexScaleList().size(); i++) {
                            if (ChatActivity.currentGroup2.getIndexScaleList().get(i).getIndex() == 11) {
                                showEmail = true;
                                break;
                            }
                        }
                        if (!showEmail) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                            builder.setMessage(R.string.check_in_send_notification_str11);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Email defaults mirror the SMS ones: group user type 0, member type 1 and
                    // empty maps. The info rows use the cached email counts.
                    Constants.sendType = 2;
                    smsIcon.setImageResource(R.mipmap.sms_grey);
                    emailIcon.setImageResource(R.mipmap.email_blue);
                    smsLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.VISIBLE);
                    inAppLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.VISIBLE);
                    Constants.selectedEmailGroupUserType = 0;
                    Constants.selectedEmailMemberUserType = 1;
                    Constants.selectedEmailGroupUserIds.clear();
                    Constants.selectedEmailMembersIds.clear();
                    if (Constants.selectedEmailGroupUserType == 0) {
                        if (groupMembersTotal != availableGroupEmailCount) {
                            String groupEmailOutAppUsers = getString(R.string.SendSMSorEmailActivity_str7).replace("[%1]", "" + (groupMembersTotal - availableGroupEmailCount));
                            groupInfoText.setText(groupEmailOutAppUsers);
                            groupInfoView.setVisibility(View.VISIBLE);
                        } else {
                            groupInfoView.setVisibility(View.GONE);
                        }
                    } else {
                        groupInfoView.setVisibility(View.GONE);
                    }
                    if (Constants.selectedEmailMemberUserType == 0) {
                        if (allEmailMembersCount != availableEmailMembersCount) {
                            String memberEmailOutAppUsers = getString(R.string.SendSMSorEmailActivity_str7).replace("[%1]", "" + (allEmailMembersCount - availableEmailMembersCount));
                            memberInfoText.setText(memberEmailOutAppUsers);
                            memberInfoView.setVisibility(View.VISIBLE);
                        } else {
                            memberInfoView.setVisibility(View.GONE);
                        }
                    } else {
                        memberInfoView.setVisibility(View.GONE);
                    }
                    try {
                        EmailMemberDao emailMemberDao = new EmailMemberDao();
                        emailMemberDao.clearSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
                        SmsMemberDao smsMemberDao = new SmsMemberDao();
                        smsMemberDao.resetSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
                        GroupMemberDao groupMemberDao = new GroupMemberDao();
                        groupMemberDao.deselectAllSmsMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
                        groupMemberDao.deselectAllEmailMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String[] filters = getResources().getStringArray(R.array.email_member_users_filter);
                    if (Constants.selectedEmailMemberUserType == 0) {
                        filterDropDown.setText(filters[0]);
                    } else {
                        filterDropDown.setText(filters[1] + "(" + Constants.selectedEmailMembersIds.size() + ")");
                    }
                    editMembers.setText(R.string.SendSMSorEmailActivity_str5);
                }
                break;
            // Opens ExtMembersActivity with type -1 and the SMS receiver JSON.
            case R.id.tv_view_inapp_users:
                Intent intent = new Intent(this, ExtMembersActivity.class);
                intent.putExtra("type", -1);
                intent.putExtra("jsonData", smsReceiversJson);
                startActivity(intent);
                break;
            case R.id.back_btn:
                onBackPressed();
                break;
            // Builds a popup listing the two filter names of the active channel. Any sendType
            // other than 1 uses the email names.
            case R.id.tv_drop_down2:
                String[] filters = null;
                if (Constants.sendType == 1) {
                    filters = getResources().getStringArray(R.array.sms_member_users_filter);
                } else {
                    filters = getResources().getStringArray(R.array.email_member_users_filter);
                }
                RevFilterAdapter filterAdapter = new RevFilterAdapter(this, filters);
                View popUpView = LayoutInflater.from(this).inflate(R.layout.pop_sms_or_email_rev_filter_view, null);
                // -2 is the wrap-content size for both width and height.
                final PopupWindow popupWindow = new PopupWindow(popUpView, -2, -2);//创建PopupWindow实例
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
// 触摸popupwindow外部，popupwindow消失。这个要求你的popupwindow要有背景图片才可以成功，如上
                popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            popupWindow.dismiss();

                            Logger.log("mdoe", "popupWindow——setTouchInterceptor");
                            return true;
                        } else {
                            return false;
                        }
                    }

                });
                // Copied into a final local so the item listener can read it.
                final String[] filterNames = filters;
                // Restores full window opacity, undoing the dimming applied just before the popup
                // is shown.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
                ListView filterList = popUpView.findViewById(R.id.lv_filter_type);
                filterList.setAdapter(filterAdapter);
                filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        popupWindow.dismiss();
                        // Position 0 sets the filter to type 0. Position 1 sets type 1 and clears
                        // the id map only when coming from type 0. The label gets a count of 0,
                        // and the channel's DAO selection flags are reset in both cases.
                        if (Constants.sendType == 1) {
                            if (position == 0) {
                                filterDropDown.setText(filterNames[0]);
                                Constants.selectedSMSMemberUserType = 0;
                            } else if (position == 1) {
                                filterDropDown.setText(filterNames[1] + "(" + 0 + ")");
                                if (Constants.selectedSMSMemberUserType != 1) {
                                    Constants.selectedSMSMembersIds.clear();
                                }
                                Constants.selectedSMSMemberUserType = 1;
                            }
                            try {
                                SmsMemberDao smsMemberDao = new SmsMemberDao();
                                smsMemberDao.resetSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (position == 0) {
                                filterDropDown.setText(filterNames[0]);
                                Constants.selectedEmailMemberUserType = 0;
                            } else if (position == 1) {
                                filterDropDown.setText(filterNames[1] + "(" + 0 + ")");
                                if (Constants.selectedEmailMemberUserType != 1) {
                                    Constants.selectedEmailMembersIds.clear();
                                }
                                Constants.selectedEmailMemberUserType = 1;
                            }
                            try {
                                EmailMemberDao emailMemberDao = new EmailMemberDao();
                                emailMemberDao.clearSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Position 0 redraws the info rows from the cached counts and changes the
                        // edit link text; position 1 hides the member row.
                        if (position == 0) {
                            editMembers.setText(R.string.SendSMSorEmailActivity_str4);
                            if (Constants.sendType == 1) {
                                if (Constants.selectedSMSGroupUserType == 0) {
                                    if (groupMembersTotal != availableGroupSmsCount) {
                                        String groupSmsOutAppUsers = getString(R.string.SendSMSorEmailActivity_str6).replace("[%1]", "" + (groupMembersTotal - availableGroupSmsCount));
                                        groupInfoText.setText(groupSmsOutAppUsers);
                                        groupInfoView.setVisibility(View.VISIBLE);
                                    } else {
                                        groupInfoView.setVisibility(View.GONE);
                                    }
                                } else {
                                    groupInfoView.setVisibility(View.GONE);
                                }
                                if (Constants.selectedSMSMemberUserType == 0) {
                                    if (allSmsMembersCount != availableSmsMembersCount) {
                                        String memberSmsOutAppUsers = getString(R.string.SendSMSorEmailActivity_str6).replace("[%1]", "" + (allSmsMembersCount - availableSmsMembersCount));
                                        memberInfoText.setText(memberSmsOutAppUsers);
                                        memberInfoView.setVisibility(View.VISIBLE);
                                    } else {
                                        memberInfoView.setVisibility(View.GONE);
                                    }
                                } else {
                                    memberInfoView.setVisibility(View.GONE);
                                }
                            } else if (Constants.sendType == 2) {
                                if (Constants.selectedEmailGroupUserType == 0) {
                                    if (groupMembersTotal != availableGroupEmailCount) {
                                        String groupEmailOutAppUsers = getString(R.string.SendSMSorEmailActivity_str7).replace("[%1]", "" + (groupMembersTotal - availableGroupEmailCount));
                                        groupInfoText.setText(groupEmailOutAppUsers);
                                        groupInfoView.setVisibility(View.VISIBLE);
                                    } else {
                                        groupInfoView.setVisibility(View.GONE);
                                    }
                                } else {
                                    groupInfoView.setVisibility(View.GONE);
                                }
                                if (Constants.selectedEmailMemberUserType == 0) {
                                    if (allEmailMembersCount != availableEmailMembersCount) {
                                        String memberEmailOutAppUsers = getString(R.string.SendSMSorEmailActivity_str7).replace("[%1]", "" + (allEmailMembersCount - availableEmailMembersCount));
                                        memberInfoText.setText(memberEmailOutAppUsers);
                                        memberInfoView.setVisibility(View.VISIBLE);
                                    } else {
                                        memberInfoView.setVisibility(View.GONE);
                                    }
                                } else {
                                    memberInfoView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            editMembers.setText(R.string.SendSMSorEmailActivity_str5);
                            memberInfoView.setVisibility(View.GONE);
                        }
                    }
                });
                // Dims the screen to half opacity while the popup is open; the dismiss listener
                // sets it back to 1.
                WindowManager.LayoutParams lp = getWindow().getAttributes(); //0.0-1.0
                lp.alpha = 0.5f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
                popupWindow.showAtLocation(filterDropDown, Gravity.CENTER, 0, 0);
                break;
            // Editing needs the network; offline, it shows an error and returns. Otherwise the
            // group-level editor opens with type 3 for SMS or 2 for email, passing the cached
            // receiver JSON.
            case R.id.tv_edit_or_edit1:
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }
                if (Constants.sendType == 1) {
                    Intent editMembersIntent = new Intent(this, ExtMembersActivity.class);
                    editMembersIntent.putExtra("type", 3);
                    editMembersIntent.putExtra("jsonData", smsReceiversJson);
                    startActivity(editMembersIntent);
                } else {
                    Intent editMembersIntent = new Intent(this, ExtMembersActivity.class);
                    editMembersIntent.putExtra("type", 2);
                    editMembersIntent.putExtra("jsonData", emailReceiversJson);
                    startActivity(editMembersIntent);
                }
                break;
            // Opens the member-level editor with type 1 for SMS or 0 for email. sendType 0 falls
            // into the email branch.
            case R.id.tv_edit_or_edit2:
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }
                if (Constants.sendType == 1) {
                    Intent editMembersIntent = new Intent(this, ExtMembersActivity.class);
                    editMembersIntent.putExtra("type", 1);
                    editMembersIntent.putExtra("jsonData", smsReceiversJson);
                    startActivity(editMembersIntent);
                } else {
                    Intent editMembersIntent = new Intent(this, ExtMembersActivity.class);
                    editMembersIntent.putExtra("type", 0);
                    editMembersIntent.putExtra("jsonData", emailReceiversJson);
                    startActivity(editMembersIntent);
                }
                break;
            // SMS and email sends first check the network and for non-blank texts. In-app only
            // goes straight to startCheckIn without these checks.
            case R.id.tv_send:
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (Constants.sendType == 1) {
                    if (!keyboardHidden) {
                        keyboardHidden = true;
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    if (Constants.isOffline) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                        builder.setMessage(R.string.network_error);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                        return;
                    }
                    // Text that is blank after trimming blocks the send with a dialog, whatever
                    // state the send button is in.
                    if (smsContent.getText().toString().trim().equals("")) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                        builder.setMessage(R.string.SmsSendActivity_str8);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                        return;
                    }
                    startCheckIn();
                } else if (Constants.sendType == 2) {
                    if (!keyboardHidden) {
                        keyboardHidden = true;
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    if (Constants.isOffline) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                        builder.setMessage(R.string.network_error);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                        return;
                    }
                    // The subject is checked before the body, so only the first missing field is
                    // reported.
                    if (emailSubject.getText().toString().trim().equals("")) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                        builder.setMessage(R.string.EmailSendActivity_str4);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                        return;
                    }
                    if (emailContent.getText().toString().trim().equals("")) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                        builder.setMessage(R.string.EmailSendActivity_str5);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                        return;
                    }
                    startCheckIn();
                } else {
                    // In-app only sends with whatever receiver scope the email fields hold, as
                    // startCheckIn treats every sendType other than 1 that way.
                    startCheckIn();
                }
                break;
        }
    }

}
