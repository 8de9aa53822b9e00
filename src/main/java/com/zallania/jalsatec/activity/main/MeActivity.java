/*
 * Runs the "Me" screen: it shows the user's name and short number and has entries that open
 * account, settings, feedback, training, profile, office and badge screens or the academy login
 * page. onCreate finds the views, fills the texts and creates the static handler, then binds the
 * clicks. The handler toggles rows, the back button and a guide view on messages 1, 2, 4 and 5,
 * and message 3 carries the academy login answer from the HTTP callback. Most state is shared
 * through static fields of Constants and MainActivity, and onResume refreshes badges and sends
 * messages to the MainActivity and NoticeSender handlers.
 */
package com.zallania.jalsatec.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.myaccount.MyAccountActivity;
import com.zallania.jalsatec.activity.setting.FeedbackWebActivity;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;

import api.HttpCallback;
import logging.Logger;

import org.json.JSONObject;

public class MeActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    /**
     * Time of the last click seen by onClick, used to drop clicks that come within 500 ms of it.
     */
    long lastClickTime5 = 0;
    boolean enabled = true;

    RelativeLayout feedbackLay;
    private LinearLayout nameLay;
    LinearLayout accountLay;
    private LinearLayout setLay;
    private LinearLayout extraLay;
    RelativeLayout trainingLay;

    LinearLayout academyLay;
    View myOfficeLay;
    View entryBadgeLay;

    /**
     * Static, so any code can post to it; each initData call replaces it with a handler bound to
     * the newest instance.
     */
    public static Handler handler;
    TextView accountText;
    TextView setNameText;
    ImageView newIcon;
    ImageView accountNewIcon;
    ImageView backBtn;
    TextView titleText;

    HttpAPIUtils httpUtils;

    com.zallania.jalsatec.dialog.ContentDialog loadingDialog;

    private void bindClickListeners() {
        // The academy login-URL answer is not handled here but posted to handler as message 3,
        // where the loading dialog is closed and the result is read; if handler is null the answer
        // is dropped.
        httpUtils = new HttpAPIUtils(new HttpCallback() {

            @Override
            public void getJalsatecAcademyLoginUrl_res(String data) {
                if (handler != null) {
                    Message message = new Message();
                    message.what = 3;
                    message.getData().putString("data", data);
                    handler.sendMessage(message);
                }
            }

            @Override
            public void getJalsatecAcademyStatus_res(final String str) {

            }

        });
        // Needs initView to have run first, since these fields are only set there.
        nameLay.setOnClickListener(this);
        accountLay.setOnClickListener(this);
        setLay.setOnClickListener(this);
        trainingLay.setOnClickListener(this);
        feedbackLay.setOnClickListener(this);
        academyLay.setOnClickListener(this);
        entryBadgeLay.setOnClickListener(this);
        myOfficeLay.setOnClickListener(this);
    }

    private void initData() {

        titleText.setText(getString(R.string.main_str51));

        // Prepending an empty string turns the short number into text before it is shown.
        accountText.setText("" + Constants.shortNum);
        // Client type 1 shows the user's name; any other type shows the extra field and contact
        // info joined by a space.
        if (Constants.softClientType == 1) {
            setNameText.setText(Constants.loginUser.getName());
        } else {
            setNameText.setText(Constants.loginUser.getExtra() + " "
                    + Constants.loginUser.getContactInfo());
        }

        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 1 re-applies the fast-alert button rule from refreshBackButton.
                    case 1:

                        refreshBackButton();

                        break;
                    // Message 2 re-reads the academy flag, so the row can appear or vanish after
                    // the screen is built.
                    case 2:
                        try {
                            if (Constants.isEnableAcademy) {
                                academyLay.setVisibility(View.VISIBLE);
                            } else {
                                academyLay.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    // Message 3 carries the JSON text of the academy login answer from the HTTP
                    // callback.
                    case 3:
                        String data = msg.getData().getString("data");
                        try {
                            // The answer is used only while the loading dialog is still showing;
                            // if the user cancelled the dialog, the late answer is ignored.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                Logger.debug("jdoe", "academyLoginUrl data=" + data);
                                JSONObject jsonObj = new JSONObject(data);

                                // getInt and the getters below throw on a missing key. The catch
                                // then prints the trace and shows the general error message.
                                int resultCode = jsonObj.getInt("resultCode");

                                // resultCode 1 opens data.academyLoginUrl with ACTION_VIEW, 21002
                                // shows Academy_str1, and any other code shows Academy_str2.
                                if (resultCode == 1) {

                                    JSONObject jsObj = jsonObj.getJSONObject("data");

                                    String academyLoginUrl = jsObj.getString("academyLoginUrl");

                                    Uri uri = Uri.parse(academyLoginUrl);
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(it);

                                } else if (resultCode == 21002) {
                                    showAcademyMessage(R.string.Academy_str1);
                                } else {
                                    showAcademyMessage(R.string.Academy_str2);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            showAcademyMessage(R.string.Academy_str2);
                        }
                        break;
                    // Message 4 re-reads the My Office flag and shows or hides that row.
                    case 4:
                        if (Constants.isSupportMyOffice) {
                            myOfficeLay.setVisibility(View.VISIBLE);
                        } else {
                            myOfficeLay.setVisibility(View.GONE);
                        }
                        break;
                    // Message 5 shows the guide over the My Office row, but only when the guide is
                    // wanted and the row is supported, so it is not highlighting a hidden view.
                    case 5:
                        if (Constants.isNeedShowGuideView) {
                            if (Constants.isSupportMyOffice)
                                showGuideView(myOfficeLay);
                        }
                        break;
                }

            }

            ;
        };

    }

    /** Shows the academy answer's message in a dialog whose only button closes it. */
    private void showAcademyMessage(int messageRes) {
        MyMessageDialog.Builder Builder = new MyMessageDialog.Builder(MeActivity.this);
        Builder.setMessageRes(messageRes);
        Builder.setTitleRes(R.string.dialog_title);
        Builder.setPositiveButtonRes(
                R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Builder.setNegativeHidden(true);
        Dialog alertDialog = Builder.buildAlertDialog();
        alertDialog.show();
    }

    /**
     * Must run before initData and bindClickListeners, which use the fields found here.
     */
    private void initView() {

        academyLay = findViewById(R.id.academy_Lay);
        if (Constants.isEnableAcademy) {
            academyLay.setVisibility(View.VISIBLE);
        } else {
            academyLay.setVisibility(View.GONE);
        }

        myOfficeLay = findViewById(R.id.my_office_lay);

        trainingLay = findViewById(R.id.training_lay);
        feedbackLay = findViewById(R.id.feedback_Lay);
        titleText = findViewById(R.id.tv_common_title);
        nameLay = findViewById(R.id.lay_name);
        accountLay = findViewById(R.id.lay_account);
        setLay = findViewById(R.id.lay_set);
        accountText = findViewById(R.id.tv_account);
        setNameText = findViewById(R.id.tv_set_name);
        accountNewIcon = findViewById(R.id.iv_account_new_icon);
        newIcon = findViewById(R.id.tv_new_icon);
        backBtn = findViewById(R.id.back_btn);
        // Starts hidden; refreshBackButton may later show it as the fast-alert button.
        backBtn.setVisibility(View.GONE);

        entryBadgeLay = findViewById(R.id.entry_badge_lay);
        // Always hidden here, though its click listener is still bound.
        entryBadgeLay.setVisibility(View.GONE);

        if (Constants.isSupportMyOffice) {
            myOfficeLay.setVisibility(View.VISIBLE);
        } else {
            myOfficeLay.setVisibility(View.GONE);
        }

    }

    /**
     * Cancels task -1003 and closes this screen before calling NoticeSender.logout.
     */
    public void logoutAndExit() {
        TaskHandler.cancelTask(-1003);
        finish();
        NoticeSender.logout();
    }

    /**
     * Turns the title's back button into a fast-alert button when the user holds at least one
     * alert permission and fast alert is not hidden. It returns early if the views are not yet
     * found.
     */
    public void refreshBackButton() {
        try {
            if (backBtn == null) return;
            if ((MainActivity.hasFastAlertPermission
                    || MainActivity.hasGroupAlertPermission
                    || MainActivity.hasOrgAlertPermission
            ) && !MainActivity.hideFastAlert) {
                backBtn.setVisibility(View.VISIBLE);
                backBtn.setImageResource(R.mipmap.fast_alert_main_icon);
                int padding = getResources().getDimensionPixelOffset(
                        R.dimen.padding_small);
                // Each side gets half of padding_small; for example 10 px gives 5 px left and 5 px
                // right.
                backBtn.setPadding(padding / 2, 0, padding / 2, 0);
                backBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The click only asks MainActivity to act through message 98, and does
                        // nothing while its handler is null.
                        if (MainActivity.mainHandler != null)
                            MainActivity.mainHandler.sendEmptyMessage(98);
                    }
                });
            } else {
                backBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // ignore clicks that follow the previous one within 500 ms
        if (System.currentTimeMillis() - lastClickTime5 < 500) {
            lastClickTime5 = System.currentTimeMillis();
            return;
        }
        lastClickTime5 = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.academy_Lay:
                // When offline, only a network error message is shown and no request is made.
                if (Constants.isOffline) {
                    showAcademyMessage(R.string.network_error);
                } else {
                    // Built on Constants.mContext, which onResume sets to this activity; the
                    // request's answer comes back as handler message 3.
                    loadingDialog = new com.zallania.jalsatec.dialog.ContentDialog(
                            Constants.mContext, R.layout.view_tips_loading2);
                    // Cancelling here lets the user give up waiting; message 3 then skips the
                    // answer, because the dialog is no longer showing.
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                    httpUtils.getJalsatecAcademyLoginUrl(Constants.shortNum);
                }

                break;
            case R.id.my_office_lay: {
                Intent it = new Intent(this, MyOfficeActivity.class);
                startActivity(it);
            }
            break;
            case R.id.entry_badge_lay: {
                Intent it = new Intent(this, EntryBadgeActivity.class);
                startActivity(it);
            }
            break;
            case R.id.feedback_Lay:
                Intent it = new Intent();
                it.setClass(this, FeedbackWebActivity.class);
                startActivity(it);
                break;
            case R.id.lay_account:
                Intent accountIntent = new Intent();
                accountIntent.setClass(MeActivity.this, MyAccountActivity.class);
                startActivity(accountIntent);
                break;
            case R.id.lay_set:
                Intent intent = new Intent();
                intent.setClass(MeActivity.this, MySettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.lay_name:

                Intent it0 = new Intent();
                it0.setClass(this, MyWebView.class);
                it0.putExtra("type", 21);
                it0.putExtra("title", getString(R.string.main_str53));
                // The profile page URL carries the user UUID, the client type cast to int, the
                // language part from AppLanguageUtils, the online token and type=1.
                it0.putExtra("url", Constants.my_user_info_api_url
                        + "&user_uuid=" + Constants.safetyCenterUserUUID
                        + "&resource_id=" + (int) Constants.clientType
                        + AppLanguageUtils.getMyLanguage()
                        + "&token=" + Constants.online_token
                        + "&type=1");
                startActivity(it0);

                break;
            case R.id.training_lay:

                // When the training URL is not in memory, it is read from the preferences file
                // named after the account and stored back into Constants for later clicks.
                if (Constants.trainingCenterUrl == null || Constants.trainingCenterUrl.equals("")) {
                    SharedPreferences shareSet = getSharedPreferences("" + Constants.account, Activity.MODE_PRIVATE);
                    Constants.trainingCenterUrl = shareSet.getString("trainingCenterUrl", "");
                }

                if (Constants.trainingCenterUrl != null && !Constants.trainingCenterUrl.equals("")) {
                    // Reuses the variable declared in the feedback case; a switch is one block, so
                    // the name is in scope here but must be assigned again.
                    it = new Intent();
                    it.setClass(this, MyWebView.class);
                    it.putExtra("type", 12);
                    // The short number is appended straight onto the stored URL, so for short
                    // number 1234 the URL ends in "1234&isNewVersion=1".
                    it.putExtra("url", Constants.trainingCenterUrl
                            + Constants.shortNum + "&isNewVersion=1");
                    startActivity(it);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On ChromeBook the window keeps the screen on while this activity is shown.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The layout must be set before initView looks up views, and refreshBackButton runs last,
        // once backBtn exists.
        setContentView(R.layout.activity_me);
        initView();
        initData();
        bindClickListeners();
        refreshBackButton();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        refreshBackButton();
        // Tells MainActivity, through message 27, that this screen has come to the front.
        if (MainActivity.mainHandler != null)
            MainActivity.mainHandler.sendEmptyMessage(27);
        // The account badge is set only when the organization short number is 0: it shows for a
        // login user whose index is 0 and hides for any other user. With a nonzero organization
        // number the icon is left as it is.
        if (accountNewIcon != null && Constants.organizationShortNum == 0) {
            if (Constants.loginUser != null && Constants.loginUser.getIndex() == 0) {
                accountNewIcon.setVisibility(View.VISIBLE);
            } else {
                accountNewIcon.setVisibility(View.GONE);
            }
        }
        // Without Google Play on an ARC device, the new-version icon follows only whether a new
        // version name is known.
        if (!MyApplication.googlePlayAvailable && Constants.isArc) {
            if (!Constants.newVersionName.equals("")) {
                newIcon.setVisibility(View.VISIBLE);
            } else {
                newIcon.setVisibility(View.GONE);
            }
        } else {
            // The other branch reads per-account keys from the "mysettings" preferences, each
            // defaulting to true when the key is absent.
            SharedPreferences mShare = getSharedPreferences("mysettings", Activity.MODE_PRIVATE);
            if (mShare.getBoolean("offline_set_res_" + Constants.account, true)) {
                if (!Constants.newVersionName.equals("")) {
                    newIcon.setVisibility(View.VISIBLE);
                } else {
                    newIcon.setVisibility(View.GONE);
                }
            } else {
                boolean isRevOfflineMsg = mShare.getBoolean("isRevOfflineMsg_" + Constants.account, true);
                if (!isRevOfflineMsg) {
                    if (!Constants.newVersionName.equals("")) {
                        newIcon.setVisibility(View.VISIBLE);
                    } else {
                        newIcon.setVisibility(View.GONE);
                    }

                } else {
                    if (!Constants.newVersionName.equals("")) {
                        newIcon.setVisibility(View.VISIBLE);
                    } else {
                        newIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        Logger.debug("jdoe", "Me onResume");
        // Later dialogs built on Constants.mContext, such as the academy loading dialog, are
        // attached to this activity.
        Constants.mContext = this;
        if (NoticeSender.handler != null) {
            NoticeSender.handler.sendEmptyMessage(2);
        }

        // Runs after the badges are refreshed and the handlers are messaged; if the app is no
        // longer active, the screen then closes itself.
        super.onResume();
        Logger.debug("jdoe", "isFirstStartMain MeActivity onResume1");
        if (!Constants.isActive) {
            Logger.debug("jdoe", "isFirstStartMain MeActivity onResume2");
            finish();
        }

        if (NoticeSender.handler != null) {
            Message m = new Message();
            // The background unread count is reset before message 5 is sent.
            Constants.backgroundUnReadCount = 0;
            m.what = 5;
            NoticeSender.handler.sendMessage(m);
        }
    }

    /**
     * Dims the screen with alpha 150 and cuts out the target view with 20 rounding and 10 padding.
     * Touches outside are not passed through, and the listener's callbacks do nothing.
     */
    public void showGuideView(View targetView) {

        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(targetView)
                .setAlpha(150)
                .setHighTargetCorner(20)
                .setHighTargetPadding(10)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);

        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
            }
        });
        Guide guideView = builder.createGuide();
        // The guide checks the target's location within the window before it is shown on this
        // activity.
        guideView.setShouldCheckLocInWindow(true);
        guideView.show(this);
    }
}
