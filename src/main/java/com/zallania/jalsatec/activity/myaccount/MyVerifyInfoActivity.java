/*
 * Shows whether the login user's email (type 2) or phone (type 3) is bound, and lets the user
 * change or unbind it. Unbinding runs in steps. A confirmation dialog leads to a getOMASInfo
 * request, whose callback stores the session id and the verify URL. requestUnbind then posts JSON
 * to that URL and reports the outcome to messageHandler as a what-2 message. The handler is
 * created on the main thread and exposed through a static field; it also accepts a what-1 message
 * that carries the same registration fields in a byte format. State is shared through Constants,
 * BackgroundViewModel.businessUser and this activity's URL fields, and onCreate must bind views
 * before setupContent uses them.
 */
package com.zallania.jalsatec.activity.myaccount;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.sipjni.JniRequestSender;

import api.HttpCallback;
import logging.DebugLog;
import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

//验证信息界面
public class MyVerifyInfoActivity extends BaseActivity {
    TextView tagView;
    TextView myInfoView;
    TextView verifyInfoView;
    Button changeButton;
    Button unbindButton;
    TextView titleView;
    MyMessageDialog errorDialog;
    /**
     * Static, so callbacks and other senders can post without holding the activity. It points at
     * the handler of the newest instance that ran setupContent, and onDestroy nulls it only while
     * it still points at this one, so every sender checks it for null first.
     */
    public static Handler messageHandler;
    /**
     * This instance's own handler, kept apart from the static field so onDestroy can tell whether
     * another instance has since taken that field over.
     */
    private Handler ownHandler;
    ImageView backButton;
    ContentDialog loadingDialog;
    RelativeLayout changeLayout;
    View middleView;
//邮箱绑定类型与手机绑定类型
    int verifyType = 0;
    /**
     * These start empty and are filled either by a what-1 message or by getOMASInfo_res.
     * requestUnbind sends sessionId and posts to phoneEmailVerifyUrl.
     */
    String sessionId = "";
    String registerUrl = "";
    String smsVerifyUrl = "";
    String emailVerifyUrl = "";
    String accountNameVerifyUrl = "";
    String phoneEmailVerifyUrl = "";
    public static int requestCount = 0;
    /**
     * Created in onCreate before any listener is set, because the unbind confirmation calls it
     * without a null check.
     */
    HttpAPIUtils httpAPIUtils;

    /**
     * Builds the loading dialog and the message handler, then lays out the screen for verifyType.
     * It reads the views found by bindViews, so it must run after that method.
     */
    public void setupContent() {

        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        // Cancelable, so the user can close the spinner while a request is still open. The reply
        // is still handled when it arrives, and its dismiss calls check isShowing first.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        // Handler() with no looper binds to the calling thread's looper. Because this runs in
        // onCreate, messages are handled on the main thread and may update views directly.
        messageHandler = ownHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // A what of 1 carries a byte record under "data": a 2-byte count, then that many
                // entries. Each entry is a 1-byte tag, a 2-byte length and that many value bytes.
                // Tag 1 holds the result int, and tags 2 to 7 hold the session id and the URLs.
                if (msg.what == 1) {
                    // 获取从其他线程发送过来的数据，包装在Bundle中的
                    byte[] dstByte = msg.getData().getByteArray("data");
                    byte[] register_api_res = new byte[2];
                    System.arraycopy(dstByte, 0, register_api_res, 0, 2);
                    int count = ByteUtil.bytesToShort(register_api_res, 0);
                    DebugLog.log("devlog",
                            "register_api_res count=" + count);
                    // index walks the buffer. For a count of 1 with tag 2, length 3 and the bytes
                    // "abc", the tag is read at 2, the length at 3 and 4, and the value at 5 to 7,
                    // and index ends at 8.
                    int index = 2;
                    int result = 0;
                    // A count of zero or less skips parsing entirely. result then stays 0, and the
                    // loading dialog is dismissed below.
                    if (count > 0) {
                        for (int a = 0; a < count; a++) {
                            byte[] seq = new byte[1];
                            System.arraycopy(dstByte, index, seq, 0, 1);
                            index++;
                            byte[] data_res_len = new byte[2];
                            System.arraycopy(dstByte, index, data_res_len, 0, 2);
                            int len = ByteUtil.bytesToShort(data_res_len, 0);
                            index += 2;
                            byte[] value_res = new byte[len];
                            System.arraycopy(dstByte, index, value_res, 0, len);
                            index += len;

                            Logger.log("devlog", "seq[0]=" + seq[0]);

                            // Entries with unknown tags are skipped without being stored, and
                            // index has already moved past them, so later entries still line up.
                            switch (seq[0]) {
                                case 1:
                                    // Only tag 1 sets result, and the unbind request below is sent
                                    // only when it equals 1.
                                    result = ByteUtil.bytesToInt(value_res, 0);
                                    DebugLog.log("register_api_res", "result=" + result);
                                    break;
                                case 2:
                                    // trim() removes leading and trailing characters at or below a
                                    // space, so padding bytes around the text are dropped.
                                    sessionId = new String(value_res).trim();
                                    break;
                                case 3:
                                    registerUrl = new String(value_res).trim();
                                    Logger.log("devlog", "registerUrl=" + registerUrl);
                                    break;
                                case 4:
                                    smsVerifyUrl = new String(value_res).trim();
                                    Logger.log("devlog", "smsVarifyUrl=" + smsVerifyUrl);
                                    break;
                                case 5:
                                    emailVerifyUrl = new String(value_res).trim();
                                    Logger.log("devlog", "emailVarifyUrl=" + emailVerifyUrl);
                                    break;
                                case 6:
                                    phoneEmailVerifyUrl = new String(value_res).trim();
                                    Logger.log("devlog", "accountNameVarifyUrl=" + accountNameVerifyUrl);
                                    break;
                                case 7:
                                    accountNameVerifyUrl = new String(value_res).trim();
                                    Logger.log("devlog", "phone_email_auth_url=" + phoneEmailVerifyUrl);
                                    break;
                            }
                        }
                    }
                    // This is the same decision as in getOMASInfo_res. A result of 1 goes on to
                    // requestUnbind for the current type; any other result only closes the
                    // spinner.
                    if (result == 1) {
                        if (verifyType == 2) {
                            requestUnbind(Constants.loginUser.getMailbox(), null);
                        } else if (verifyType == 3) {
                            requestUnbind(null, Constants.loginUser.getPhone());
                        }
                    } else {
                        try {
                            // The instanceof test matches any instance of this class, so the
                            // spinner is closed only while a screen of this type is the app's
                            // current context. The empty catch ignores any exception thrown by
                            // dismiss.
                            if (Constants.mContext != null && Constants.mContext instanceof MyVerifyInfoActivity) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                } else if (msg.what == 2) {

                    // A what of 2 comes from requestUnbind. arg1 holds the server's result field,
                    // 0 when the reply could not be parsed, or -1 when the request failed. The
                    // spinner is closed first in every case.
                    try {
                        if (Constants.mContext != null && Constants.mContext instanceof MyVerifyInfoActivity) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    } catch (Exception e) {
                    }

                    MyMessageDialog.Builder mBuilder;
                    // 1 means the unbind succeeded. Account info is requested again unless
                    // offline, and the local copies of the value are cleared. Result code 2 then
                    // goes back to the caller before the screen finishes.
                    if (msg.arg1 == 1) {
                        if(!Constants.isOffline){
                            Logger.log("devlog", "ordinary_account_info_req");
                            NoticeSender.requestAccountInfo();
                        }
                        if (Constants.organizationShortNum > 0) {
                            // Only organisation users, those with a short number above 0, also
                            // request organisation info again.
                            JniRequestSender.msgProxy.org_info_req();
                        }
                        if (verifyType == 2) {
                            // Local copies are cleared to match the server. For organisation
                            // users, the business user's email, cell phone and its country code (the
                            // fields the profile answer fills) are cleared, the same fields requestUnbind sends.
                            Constants.loginUser.setEmailVerifyState(0);
                            Constants.loginUser.setMailbox("");
                            Constants.loginUser.setEmail("");
                            if (Constants.organizationShortNum > 0) {
                                BackgroundViewModel.businessUser.setEmail("");
                            }
                        } else if (verifyType == 3) {
                            Constants.loginUser.setPhoneVerifyState(0);
                            Constants.loginUser.setPhone("");
                            if (Constants.organizationShortNum > 0) {
                                BackgroundViewModel.businessUser.setCellPhone("");
                                BackgroundViewModel.businessUser.setPhoneCountryCode("");
                            }
                        }
                        // setResult must come before finish so that the calling activity receives
                        // 2.
                        setResult(2);
                        finish();
                    } else if (msg.arg1 == 12009) {

                        // 12009 and 12010 each map to a fixed error text. The dialog appears only
                        // while the current context is a screen of this type.
                        String response_failed_message = getString(R.string.result_error_info2);

                        if (Constants.mContext != null
                                && Constants.mContext instanceof MyVerifyInfoActivity) {
                            // Any error dialog still on screen is closed first, so at most one
                            // shows at a time; errorDialog always keeps the newest.
                            if (errorDialog != null && errorDialog.isShowing()) {
                                errorDialog.dismiss();
                            }

                            mBuilder = new MyMessageDialog.Builder(
                                    MyVerifyInfoActivity.this);
                            mBuilder.setMessage(response_failed_message);
                            mBuilder.setTitleRes(R.string.dialog_title);
                            mBuilder.setPositiveButtonRes(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                        }
                                    });
                            mBuilder.setNegativeHidden(true);
                            errorDialog = mBuilder.buildAlertDialog();
                            errorDialog.show();
                        }

                    } else if (msg.arg1 == 12010) {

                        String response_failed_message = getString(R.string.result_error_info3);

                        if (Constants.mContext != null
                                && Constants.mContext instanceof MyVerifyInfoActivity) {
                            if (errorDialog != null && errorDialog.isShowing()) {
                                errorDialog.dismiss();
                            }

                            mBuilder = new MyMessageDialog.Builder(
                                    MyVerifyInfoActivity.this);
                            mBuilder.setMessage(response_failed_message);
                            mBuilder.setTitleRes(R.string.dialog_title);
                            mBuilder.setPositiveButtonRes(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                        }
                                    });
                            mBuilder.setNegativeHidden(true);
                            errorDialog = mBuilder.buildAlertDialog();
                            errorDialog.show();
                        }

                    } else {


                        // Every other code, -1 included, gets the unbind-failed text for the
                        // current type. For a type other than 2 or 3, the message stays empty.
                        String response_failed_message = "";
                        if (verifyType == 2) {
                            response_failed_message =  getString(R.string.unbindemail_failed);
                        } else if (verifyType == 3) {
                            response_failed_message =  getString(R.string.unbindphone_failed);
                        }


                        if (Constants.mContext != null
                                && Constants.mContext instanceof MyVerifyInfoActivity) {
                            if (errorDialog != null && errorDialog.isShowing()) {
                                errorDialog.dismiss();
                            }

                            mBuilder = new MyMessageDialog.Builder(
                                    MyVerifyInfoActivity.this);
                            mBuilder.setMessage(response_failed_message);
                            mBuilder.setTitleRes(R.string.dialog_title);
                            mBuilder.setPositiveButtonRes(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                        }
                                    });
                            mBuilder.setNegativeHidden(true);
                            errorDialog = mBuilder.buildAlertDialog();
                            errorDialog.show();
                        }

                    }

                }

                super.handleMessage(msg);
            }

        };


        // The "type" extra chooses email (2) or phone (3) and defaults to email. For any other
        // value no branch below runs, and the change button then only finishes the screen.
        verifyType = getIntent().getIntExtra("type", 2);
        if (verifyType == 2) {
            // While the group is loading, the bound state comes from the business user's email
            // or cell phone (as the profile answer fills them), not from the login user's verify flags. The business user
            // and that field must be non-null here.
            if (BusinessMainActivity.isGroupLoading) {
                // An empty email means not bound. In that case the detail line is hidden and only
                // the change button is labelled. Otherwise the login user's email is shown and the
                // unbind button and the middle view are made visible.
                if(BackgroundViewModel.businessUser.getEmail().equals("")){
                    titleView.setText(R.string.MyVerifyInfoActivity_str4);
                    changeLayout.setVisibility(View.VISIBLE);
                    tagView.setText(R.string.MyVerifyInfoActivity_str5);
                    myInfoView.setVisibility(View.GONE);
                    verifyInfoView.setText(R.string.MyVerifyInfoActivity_str7);
                    changeButton.setText(R.string.MyVerifyInfoActivity_str9);
                    changeButton.setBackgroundResource(R.drawable.green_btn_background);
                }else{
                    titleView.setText(R.string.MyVerifyInfoActivity_str4);
                    changeLayout.setVisibility(View.VISIBLE);
                    tagView.setText(R.string.EditAccountActivity_str26);
                    myInfoView.setText(Constants.loginUser.getEmail());
                    verifyInfoView.setText(R.string.MyAccountActivity_str6);
                    changeButton.setText(R.string.MyVerifyInfoActivity_str2);
                    changeButton.setBackgroundResource(R.drawable.green_btn_background);
                    unbindButton.setVisibility(View.VISIBLE);
                    unbindButton.setText(R.string.unbindemail);
                    middleView.setVisibility(View.VISIBLE);
                }
            }else{
                // Outside group loading, an email verify state of 0 counts as not bound, and any
                // other value shows the bound layout.
                if (Constants.loginUser.getEmailVerifyState() == 0) {
                    titleView.setText(R.string.MyVerifyInfoActivity_str4);
                    changeLayout.setVisibility(View.VISIBLE);
                    tagView.setText(R.string.MyVerifyInfoActivity_str5);
                    myInfoView.setVisibility(View.GONE);
                    verifyInfoView.setText(R.string.MyVerifyInfoActivity_str7);
                    changeButton.setText(R.string.MyVerifyInfoActivity_str9);
                    changeButton.setBackgroundResource(R.drawable.green_btn_background);
                } else {
                    titleView.setText(R.string.MyVerifyInfoActivity_str4);
                    changeLayout.setVisibility(View.VISIBLE);
                    tagView.setText(R.string.EditAccountActivity_str26);
                    myInfoView.setText(Constants.loginUser.getEmail());
                    verifyInfoView.setText(R.string.MyAccountActivity_str6);
                    changeButton.setText(R.string.MyVerifyInfoActivity_str2);
                    changeButton.setBackgroundResource(R.drawable.green_btn_background);
                    unbindButton.setVisibility(View.VISIBLE);
                    unbindButton.setText(R.string.unbindemail);
                    middleView.setVisibility(View.VISIBLE);
                }
            }
        } else if (verifyType == 3) {
            // Phone variant of the same choice, keyed on the cell phone or the phone verify state.
            if (BusinessMainActivity.isGroupLoading) {
                // These are the same two layouts as for email, using the phone strings and the
                // login user's phone.
                if(BackgroundViewModel.businessUser.getCellPhone().equals("")){
                    titleView.setText(R.string.MyVerifyInfoActivity_str3);
                    changeLayout.setVisibility(View.VISIBLE);
                    tagView.setText(R.string.MyVerifyInfoActivity_str6);
                    myInfoView.setVisibility(View.GONE);
                    verifyInfoView.setText(R.string.MyVerifyInfoActivity_str8);
                    changeButton.setText(R.string.MyVerifyInfoActivity_str10);
                    changeButton.setBackgroundResource(R.drawable.green_btn_background);
                }else{
                    titleView.setText(R.string.MyVerifyInfoActivity_str3);
                    changeLayout.setVisibility(View.VISIBLE);
                    tagView.setText(R.string.EditAccountActivity_str27);
                    myInfoView.setText(Constants.loginUser.getPhone());
                    verifyInfoView.setText(R.string.MyAccountActivity_str7);
                    changeButton.setText(R.string.MyVerifyInfoActivity_str1);
                    changeButton.setBackgroundResource(R.drawable.green_btn_background);
                    unbindButton.setVisibility(View.VISIBLE);
                    unbindButton.setText(R.string.unbindphone);
                    middleView.setVisibility(View.VISIBLE);
                }
            }else{
                // A phone verify state of 0 counts as not bound, and any other value shows the
                // bound layout with the unbind button.
                if (Constants.loginUser.getPhoneVerifyState() == 0) {
                    titleView.setText(R.string.MyVerifyInfoActivity_str3);
                    changeLayout.setVisibility(View.VISIBLE);
                    tagView.setText(R.string.MyVerifyInfoActivity_str6);
                    myInfoView.setVisibility(View.GONE);
                    verifyInfoView.setText(R.string.MyVerifyInfoActivity_str8);
                    changeButton.setText(R.string.MyVerifyInfoActivity_str10);
                    changeButton.setBackgroundResource(R.drawable.green_btn_background);
                } else {
                    titleView.setText(R.string.MyVerifyInfoActivity_str3);
                    changeLayout.setVisibility(View.VISIBLE);
                    tagView.setText(R.string.EditAccountActivity_str27);
                    myInfoView.setText(Constants.loginUser.getPhone());
                    verifyInfoView.setText(R.string.MyAccountActivity_str7);
                    changeButton.setText(R.string.MyVerifyInfoActivity_str1);
                    changeButton.setBackgroundResource(R.drawable.green_btn_background);
                    unbindButton.setVisibility(View.VISIBLE);
                    unbindButton.setText(R.string.unbindphone);
                    middleView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Function to bind views
     */
    public void bindViews() {
        // These are looked up before setupContent and setListeners, which use the fields without
        // null checks.
        changeLayout = (RelativeLayout) findViewById(R.id.change_lay);
        tagView = (TextView) findViewById(R.id.tv_tag);
        myInfoView = (TextView) findViewById(R.id.tv_my_info);
        verifyInfoView = (TextView) findViewById(R.id.tv_verify_info);
        changeButton = (Button) findViewById(R.id.btn_change);
        middleView = findViewById(R.id.view_middle);
        titleView = (TextView) findViewById(R.id.tv_common_title);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        unbindButton = (Button) findViewById(R.id.btn_unbind);
    }

    /**
     * Function to set action listener to the views
     */
    public void setListeners() {

        // Unbinding checks Constants.isOffline before asking and again on confirm. On confirm the
        // spinner is shown and getOMASInfo is called. Its callback, not this listener, continues
        // with requestUnbind once the result code is 1.
        unbindButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Constants.isOffline) {
                    MyMessageDialog.Builder mBuilder = new MyMessageDialog.Builder(MyVerifyInfoActivity.this);
                    mBuilder.setMessageRes(R.string.network_error);
                    mBuilder.setTitleRes(R.string.dialog_title);
                    mBuilder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    mBuilder.setNegativeHidden(true);
                    mBuilder.buildAlertDialog().show();
                    return;
                }

                if (verifyType == 2) {
                    MyMessageDialog.Builder mBuilder = new MyMessageDialog.Builder(MyVerifyInfoActivity.this);
                    mBuilder.setMessageRes(R.string.unbindemailinfo);
                    mBuilder.setTitleRes(R.string.dialog_title);
                    mBuilder.setPositiveButtonRes(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Checked again because the offline state may have changed while the
                            // confirmation dialog was open.
                            if (Constants.isOffline) {
                                MyMessageDialog.Builder mBuilder = new MyMessageDialog.Builder(MyVerifyInfoActivity.this);
                                mBuilder.setMessageRes(R.string.network_error);
                                mBuilder.setTitleRes(R.string.dialog_title);
                                mBuilder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                mBuilder.setNegativeHidden(true);
                                mBuilder.buildAlertDialog().show();
                            } else {
                                if (!Constants.isOffline) {
                                    if (loadingDialog != null) {
                                        loadingDialog.show();
                                    }

                                    // Any exception while building the request is swallowed. In
                                    // that case nothing else dismisses the spinner, and it stays
                                    // up until the user cancels it.
                                    try {
                                        String deviceID = UUIDUtils.getDeviceUUID(Constants.mContext);
                                        // isSSO is 1 for a single sign-on login and 0 otherwise.
                                        int isSSO = 0;
                                        if (Constants.isSSOLogin) {
                                            isSSO = 1;
                                        }
                                        httpAPIUtils.getOMASInfo(deviceID, 1, isSSO, Constants.devModel, Constants.opSysVer, Constants.versionCode, Constants.clientType, Constants.netType);
                                    } catch (Exception e) {
                                    }

                                }
                            }
                        }


                    });
                    mBuilder.setNegativeButtonRes(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    mBuilder.buildAlertDialog().show();
                } else if (verifyType == 3) {
                    // This is the same confirmation flow for the phone, with the phone
                    // confirmation text; the type is picked up later from verifyType.
                    MyMessageDialog.Builder mBuilder = new MyMessageDialog.Builder(MyVerifyInfoActivity.this);
                    mBuilder.setMessageRes(R.string.unbindphoneinfo);
                    mBuilder.setTitleRes(R.string.dialog_title);
                    mBuilder.setPositiveButtonRes(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (Constants.isOffline) {
                                MyMessageDialog.Builder mBuilder = new MyMessageDialog.Builder(MyVerifyInfoActivity.this);
                                mBuilder.setMessageRes(R.string.network_error);
                                mBuilder.setTitleRes(R.string.dialog_title);
                                mBuilder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                mBuilder.setNegativeHidden(true);
                                mBuilder.buildAlertDialog().show();
                            } else {
                                if (!Constants.isOffline) {
                                    if (loadingDialog != null) {
                                        loadingDialog.show();
                                    }

                                    try {
                                        String deviceID = UUIDUtils.getDeviceUUID(Constants.mContext);
                                        int isSSO = 0;
                                        if (Constants.isSSOLogin) {
                                            isSSO = 1;
                                        }
                                        httpAPIUtils.getOMASInfo(deviceID, 1, isSSO, Constants.devModel, Constants.opSysVer, Constants.versionCode, Constants.clientType, Constants.netType);
                                    } catch (Exception e) {
                                    }

                                }
                            }
                        }


                    });
                    mBuilder.setNegativeButtonRes(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    mBuilder.buildAlertDialog().show();
                }

            }

        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyVerifyInfoActivity.this.onBackPressed();
            }

        });

        // Opens EditAccountActivity with the current value and the type, then finishes. Leaving
        // the editor therefore does not return to this screen.
        changeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Organisation users keep their contact on the business user. It is copied into
                // loginUser so the editor gets it. Phone is country code followed by number, e.g.
                // country code "1" and cell phone "5550100" give "15550100".
                if(Constants.organizationShortNum > 0){
                    // The copy is skipped when no business user is loaded, so loginUser keeps its
                    // own mailbox and phone.
                    if(BackgroundViewModel.businessUser != null){
                        String note = BackgroundViewModel.businessUser.getEmail();
                        Constants.loginUser.setMailbox(note);
                        String phone = BackgroundViewModel.businessUser.getPhoneCountryCode()+BackgroundViewModel.businessUser.getCellPhone();
                        Constants.loginUser.setPhone(phone);
                    }
                }

                if (verifyType == 2) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(MyVerifyInfoActivity.this, EditAccountActivity.class);
                    mIntent.putExtra("mailbox", Constants.loginUser.getMailbox());
                    mIntent.putExtra("type", 2);
                    startActivity(mIntent);
                } else if (verifyType == 3) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(MyVerifyInfoActivity.this, EditAccountActivity.class);
                    mIntent.putExtra("phone", Constants.loginUser.getPhone());
                    mIntent.putExtra("type", 3);
                    startActivity(mIntent);
                }
                // finish() runs for every type, even when no editor was started.
                finish();
            }

        });

    }

    /**
     * Posts the unbind JSON to phoneEmailVerifyUrl with the session id from the last info reply. A
     * non-null mail wins over phone. Organisation users send the business user's cell phone and
     * country code instead of the phone argument. With both arguments null, only the session,
     * account and token go out. Either way the outcome comes back as a what-2 message.
     */
    public void requestUnbind(String mail, String phone) {

        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("session_id", "" + sessionId);
            mJsonObject.put("account", Constants.account);
            mJsonObject.put("online_token", Constants.online_token);
            if (mail != null) {
                mJsonObject.put("email", mail);
                mJsonObject.put("auth_type", "unbind_email");
            } else if (phone != null) {
                if(Constants.organizationShortNum <= 0){
                    mJsonObject.put("phone", phone);
                    mJsonObject.put("auth_type", "unbind_phone");
                }else{
                    mJsonObject.put("org_phone", BackgroundViewModel.businessUser.getCellPhone());
                    mJsonObject.put("org_country_code", BackgroundViewModel.businessUser.getPhoneCountryCode());
                    mJsonObject.put("auth_type", "unbind_phone");
                }
            }
        } catch (Exception e) {
        }
        String dataString = mJsonObject.toString();

        new MyRetrofitUtils.Builder()//Retrofit网络请求
                .setSrcUrl(phoneEmailVerifyUrl)
                .setPostJson(dataString)
                .create()
                .postData(new MyRetrofitUtils.PostDataListener() {
                    @Override
                    public void sendSuccess(String result) {
                        Logger.log("devlog", "onLoadFinish result=" + result);
                        // result2 stays 0 when the body is not JSON or lacks an int result, and
                        // the handler treats 0 as a generic failure.
                        int result2 = 0;
                        try {
                            JSONObject mJsonObject = new JSONObject(result);
                            result2 = mJsonObject.getInt("result");
                        } catch (Exception e) {
                        }

                        // messageHandler is null once this activity has been destroyed and no
                        // other instance has replaced it, so late replies are then dropped.
                        if (messageHandler != null) {
                            Message msg = new Message();
                            msg.arg1 = result2;
                            msg.what = 2;
                            messageHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void sendFailed() {
                        Logger.log("devlog", "onLoadFail");
                        if (messageHandler != null) {
                            Message msg = new Message();
                            // -1 marks a transport failure, and it also lands in the handler's
                            // generic failure branch.
                            msg.arg1 = -1;
                            msg.what = 2;
                            messageHandler.sendMessage(msg);
                        }
                    }

                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The order matters here. mContext is set so the handler's instanceof checks pass,
     * httpAPIUtils exists before any click, and bindViews runs before setupContent and
     * setListeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myverify_info);
        Constants.mContext = this;
        httpAPIUtils = new HttpAPIUtils(new HttpCallback() {
            @Override
            public void getOMASInfo_res(String response) {

                Constants.isConnetInternet = true;
                int result = 0;
                try {
                    try {

                        JSONObject mJsonObject = new JSONObject(response);
                        // result_code is read first. If a later key is missing, the JSONException
                        // is caught with result already set, and requestUnbind still runs with
                        // whatever session id and URL were stored before.
                        result = mJsonObject.getInt("result_code");

                        JSONObject dataJson = mJsonObject.getJSONObject("data");

                        // only checks that the list is present
                        dataJson.getJSONArray("omas_list");
                        // All nine named URLs are read before any is stored. A single missing key
                        // therefore leaves every Constants URL and both optional APIs unchanged;
                        // the error is printed and parsing carries on.
                        try{
                            JSONObject urlJson = dataJson.getJSONObject("url_list");

                            String URL_FAQ = urlJson.getString("faq_url");
                            String URL_FEATURES = urlJson.getString("features_url");
                            String URL_USERS = urlJson.getString("uses_url");
                            String URL_TERMS = urlJson.getString("terms_url");
                            String URL_PRIVACY = urlJson.getString("privacy_url");
                            String URL_FORGET_PWD = urlJson.getString("forgot_password_url");
                            String URL_FEEDBACK_ATTACHMENT = urlJson.getString("feedback_attachment_url");
                            String URL_FEEDBACK_WEB = urlJson.getString("feedback_web_url");
                            String URL_SSO_WEB = urlJson.getString("sso_web_url");
                            // location_service_api and muster_api are optional, and each keeps its
                            // previous value when absent.
                            if(urlJson.has("location_service_api")){
                                Constants.location_service_api = urlJson.getString("location_service_api");
                            }
                            if(urlJson.has("muster_api")){
                                Constants.muster_api = urlJson.getString("muster_api");
                            }


                            Constants.URL_FAQ = URL_FAQ;
                            Constants.URL_USERS = URL_USERS;
                            Constants.URL_TERMS = URL_TERMS;
                            Constants.URL_PRIVACY = URL_PRIVACY;
                            Constants.URL_FORGET_PWD = URL_FORGET_PWD;
                            Constants.URL_FEEDBACK_ATTACHMENT = URL_FEEDBACK_ATTACHMENT;
                            Constants.URL_FEEDBACK_WEB = URL_FEEDBACK_WEB;
                            Constants.URL_SSO_WEB = URL_SSO_WEB;
                            Constants.URL_FEATURES = URL_FEATURES;



                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        // news_frequency arrives as a string. A non-numeric value throws
                        // NumberFormatException, which only the outer catch takes. The register
                        // fields are then not read, and neither the unbind nor the spinner
                        // dismissal runs.
                        String newsFrequency = dataJson.getString("news_frequency");
                        Constants.REQ_NEWS_FREQUENCY = Integer.parseInt(newsFrequency);

                        // This block fills the fields requestUnbind depends on;
                        // phoneEmailVerifyUrl is the target of its post.
                        JSONObject registerJson = dataJson.getJSONObject("register_api_res");
                        registerUrl = registerJson.getString("register_url");
                        sessionId = registerJson.getString("session_id");
                        smsVerifyUrl = registerJson.getString("sms_verification_code_url");
                        emailVerifyUrl = registerJson.getString("email_verification_code_url");
                        accountNameVerifyUrl = registerJson.getString("account_name_check_url");
                        phoneEmailVerifyUrl = registerJson.getString("sms_email_verify_url");
                        Constants.URL_REGISTER = registerUrl;


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only a result_code of 1 continues to the unbind, and any other code closes
                    // the spinner.
                    if (result == 1) {
                        if (verifyType == 2) {
                            requestUnbind(Constants.loginUser.getMailbox(), null);
                        } else if (verifyType == 3) {
                            requestUnbind(null, Constants.loginUser.getPhone());
                        }
                    } else {
                        if (Constants.mContext != null && Constants.mContext instanceof MyVerifyInfoActivity) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // The base callback runs after this handling, even when parsing failed, because it
                // sits outside the outer try.
                super.getOMASInfo_res(response);
            }

        });
        bindViews();
        setupContent();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.mContext = this;
        // mContext is reset on every resume so that the handler's instanceof checks match while
        // this screen is in front. Execution continues after finish(), so the unread reset and the
        // what-5 message below are still sent when the app is inactive.
        if (!Constants.isActive) {
            finish();
        }
        if (NoticeSender.handler != null) {
            Message mMessage = new Message();
            Constants.backgroundUnReadCount = 0;
            mMessage.what = 5;
            NoticeSender.handler.sendMessage(mMessage);
        }

    }

    /**
     * Pending messages are removed so none reach a destroyed activity. The static field is cleared
     * only if no newer instance has replaced it, so another live screen keeps receiving replies.
     */
    @Override
    protected void onDestroy() {
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
            if (messageHandler == ownHandler) {
                messageHandler = null;
            }
        }
        super.onDestroy();
    }
}
