/*
 * Shows the sign-up form, checks the account, password, confirmation and display name on the
 * device, and registers the account through chained HTTP posts. On create it requests service
 * info; the response fills shared URL constants and this screen's session id, register URL and
 * account-check URL, which stay empty strings until it arrives. Leaving a field re-runs that
 * field's checks, and a locally valid account is also sent to the check URL. Submit re-runs every
 * check through validateInputs, repeats the account check and, only when that returns result 1,
 * posts the full form to the register URL. The network callbacks shown here only post what-coded
 * messages to the static registerHandler, which then updates error text, dismisses the loading
 * dialog and, on success, offers sign-in through LoginActivity's handler.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.PasswordTextCheckUtil;
import com.zallania.jalsatec.utils.UUIDUtils;

import api.HttpCallback;
import logging.DebugLog;
import logging.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the back button and the submit view use this class's onClick; the eye, clear and text
 * controls get their own anonymous listeners in setListeners.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static so the network callbacks and other screens can reach this screen's handler;
     * initHandler sets it and onDestroy clears it only while it still holds this instance's
     * handler.
     */
    public static Handler registerHandler;
    TextView titleView;
    ImageView backButton;
    MaxByteLengthEditText accountEdit;
    MaxByteLengthEditText passwordEdit;
    MaxByteLengthEditText confirmPasswordEdit;
    MaxByteLengthEditText nameEdit;
    TextView submitView;
    TextView termsView;
    TextView accountErrorView;
    TextView nameErrorView;
    TextView passwordErrorView;
    TextView confirmErrorView;
    ImageView clearAccountButton;
    ImageView clearNameButton;
    ImageView passwordEyeButton;
    ImageView confirmEyeButton;
    ContentDialog loadingDialog;
    /**
     * The session id and both URLs start empty and are filled either by the service-info response
     * or by handler message 1; every request built before then carries or targets an empty string.
     */
    String sessionId = "";
    String registerUrl = "";
    String accountNameVerifyUrl = "";
    HttpAPIUtils apiUtils;
    RelativeLayout bottomLayout;

    int retryCount = 0;
    /**
     * Trimmed copies taken on submit, kept for the sign-in button shown after registration
     * succeeds.
     */
    String account = "";
    String password = "";
    Map<String, String> pendingParams = new HashMap<String, String>();

    boolean passwordHidden = true;
    boolean confirmPasswordHidden = true;
    /**
     * Set when the account check returns 12001 and reset on every account edit and every what-2
     * message; while it is true validateInputs reports an error without overwriting the server's
     * message.
     */
    boolean accountTaken = false;
    /**
     * Updated by the global layout listener added in onResume and read by the submit click to
     * decide whether to hide the keyboard.
     */
    boolean keyboardHidden = true;
    /**
     * Guards against adding another layout listener each time onResume runs, which would stack
     * duplicate callbacks on the same decor view.
     */
    boolean layoutListenerAdded = false;
    /**
     * The handler this instance created, compared in onDestroy with the static field so a handler
     * from a newer instance of this screen is not cleared.
     */
    private Handler ownHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);
        // Views must be bound before setListeners attaches listeners to them, and the handler must
        // exist before the service-info request can lead to messages being posted.
        initViews();
        setListeners();
        initHandler();
        apiUtils = new HttpAPIUtils(new HttpCallback() {
            @Override
            public void getOMASInfo_res(String resultData) {
                // A response means the server was reached, so the shared connection flag is set
                // before any parsing that may fail.
                Constants.isConnetInternet = true;
                try {

                    JSONObject resultObj = new JSONObject(resultData);
                    // The read values are discarded, but getInt and getJSONArray throw when a key
                    // is missing or of the wrong type, which skips everything after them in the
                    // outer try.
                    resultObj.getInt("result_code");

                    JSONObject resultDataObj = resultObj.getJSONObject("data");
                    resultDataObj.getJSONArray("omas_list");
                    // Own try so that a missing URL key only skips the URL constants, while the
                    // news frequency and register values below are still read.
                    try {
                        JSONObject url_list = resultDataObj.getJSONObject("url_list");
                        String faq_url = url_list.getString("faq_url");
                        String features_url = url_list.getString("features_url");
                        String users_url = url_list.getString("uses_url");
                        String terms_url = url_list.getString("terms_url");
                        String privacy_url = url_list.getString("privacy_url");
                        String forget_pwd_url = url_list.getString("forgot_password_url");
                        String feedback_attachment_url = url_list.getString("feedback_attachment_url");
                        String feedback_web = url_list.getString("feedback_web_url");
                        String sso_web = url_list.getString("sso_web_url");
                        // These two keys are optional; when absent the earlier values of those
                        // constants are left unchanged.
                        if (url_list.has("location_service_api")) {
                            Constants.location_service_api = url_list.getString("location_service_api");
                        }
                        if (url_list.has("muster_api")) {
                            Constants.muster_api = url_list.getString("muster_api");
                        }
                        Constants.URL_FAQ = faq_url;
                        Constants.URL_USERS = users_url;
                        Constants.URL_TERMS = terms_url;
                        Constants.URL_PRIVACY = privacy_url;
                        Constants.URL_FORGET_PWD = forget_pwd_url;
                        Constants.URL_FEEDBACK_ATTACHMENT = feedback_attachment_url;
                        Constants.URL_FEEDBACK_WEB = feedback_web;
                        Constants.URL_SSO_WEB = sso_web;
                        Constants.URL_FEATURES = features_url;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String req_img_frequency = resultDataObj.getString("news_frequency");
                    // A non-numeric frequency throws NumberFormatException, which is caught by the
                    // silent Exception branch below and skips the register values.
                    int frequency = Integer.parseInt(req_img_frequency);
                    Constants.REQ_NEWS_FREQUENCY = frequency;

                    JSONObject proxy_register_api_res = resultDataObj.getJSONObject("register_api_res");
                    registerUrl = proxy_register_api_res.getString("register_url");
                    sessionId = proxy_register_api_res.getString("session_id");
                    accountNameVerifyUrl = proxy_register_api_res.getString("account_name_check_url");
                    // The register URL is stored both on this screen and in the shared constants.
                    Constants.URL_REGISTER = registerUrl;

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e2) {

                }
                // Runs whether parsing succeeded or failed, because both catch blocks fall through
                // to it.
                super.getOMASInfo_res(resultData);
            }
        });
        String devUuid = UUIDUtils.getDeviceUUID(Constants.mContext);
        // The server expects 1 when the app is in SSO login mode and 0 otherwise; the same mapping
        // is repeated wherever service info is requested again.
        int isSSO = 0;
        if (Constants.isSSOLogin) {
            isSSO = 1;
        }
        apiUtils.getOMASInfo(devUuid, 1, isSSO, Constants.devModel, Constants.opSysVer, Constants.versionCode,
                Constants.clientType, Constants.netType);
    }

    @Override
    protected void onResume() {
        DebugLog.log("lujingang", "Chatactivity onResume");
        final View decorView = getWindow().getDecorView();
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Receives the part of the window not covered by system UI such as the soft
                // keyboard.
                Rect r = new Rect();

                decorView.getWindowVisibleDisplayFrame(r);
                int screenHeight = decorView.getHeight();
                int heightDiff = r.bottom - r.top;
                // For a 2000-pixel-tall decor view, a keyboard that leaves 1200 pixels visible
                // gives 0.6, so the keyboard counts as shown and the bottom layout is hidden; with
                // no keyboard the visible height is close to 2000 and the ratio is near 1.0.
                double ratio = (double) heightDiff / screenHeight;

                // The soft keyboard is treated as hidden when the visible area covers most of the window
                if (ratio > 0.8) {
                    keyboardHidden = true;
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    keyboardHidden = false;
                    bottomLayout.setVisibility(View.GONE);
                }
                Logger.log("lujingang", "isHidden=" + keyboardHidden);
            }
        });
        }
        // Published as the current context; submitRegister's callbacks continue only while this
        // value is a RegisterActivity, and the result dialogs are built from it.
        Constants.mContext = this;
        if (NoticeSender.handler != null) {
            Message hintmsg = new Message();
            // Resets the shared unread count and tells the notice handler with message 5, which is
            // only sent when that handler exists.
            Constants.backgroundUnReadCount = 0;
            hintmsg.what = 5;
            NoticeSender.handler.sendMessage(hintmsg);
        }
        // Android requires the superclass call, so it runs before the screen may finish itself
        // below.
        super.onResume();
        // When the shared active flag is false the screen closes right after resuming.
        if (!Constants.isActive) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops any network results still queued for this screen so they are not handled after it
        // is destroyed.
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
            if (registerHandler == ownHandler) {
                registerHandler = null;
            }
        }
        super.onDestroy();
    }

    public void setListeners() {
        confirmEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between plain text and masked dots; the flag tracks the current state so
                // each tap flips it, and the icon changes with it.
                if (confirmPasswordHidden) {
                    confirmPasswordHidden = false;
                    confirmEyeButton.setImageResource(R.mipmap.eye_close);
                    confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    confirmPasswordHidden = true;
                    confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmEyeButton.setImageResource(R.mipmap.eye_open);
                }
            }
        });

        passwordEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordHidden) {
                    passwordHidden = false;
                    passwordEyeButton.setImageResource(R.mipmap.eye_close);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordHidden = true;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordEyeButton.setImageResource(R.mipmap.eye_open);
                }
            }
        });
        backButton.setOnClickListener(this);
        submitView.setOnClickListener(this);

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the name field holds text.
                if (!s.toString().equals("")) {
                    clearNameButton.setVisibility(View.VISIBLE);
                } else {
                    clearNameButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearAccountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                accountEdit.setText("");
            }
        });
        clearNameButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });

        accountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit invalidates an earlier taken result from the server, so submit is not
                // blocked by a stale check.
                accountTaken = false;
                // Checks while typing: the error is hidden first and shown again only if the text
                // fails the format pattern or contains a character in containsChinese's range; the
                // length and all-digit checks run only on focus loss and on submit.
                if (!accountEdit.getText().toString().equals("")) {
                    accountErrorView.setVisibility(View.GONE);
                    if (!isValidAccountFormat(s.toString())) {
                        accountErrorView.setVisibility(View.VISIBLE);
                        accountErrorView.setText(R.string.register_activity_str10);
                    } else {
                        if (containsChinese(s.toString())) {
                            accountErrorView.setVisibility(View.VISIBLE);
                            accountErrorView.setText(R.string.register_activity_str10);
                        }
                    }
                }
                if (!s.toString().equals("")) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Trimmed, so surrounding spaces do not affect the checks or the value sent to the
                // server.
                String edit = accountEdit.getText().toString().trim();
                // Checks run in order and the first failure shows its message and returns: empty,
                // format pattern, containsChinese range, fewer than three characters, then digits
                // only. For example ab fails on length and 12345 fails as all digits, while
                // user_01 passes and is sent for the server check.
                if (!hasFocus) {
                    if (edit.equals("")) {
                        accountErrorView.setVisibility(View.VISIBLE);
                        accountErrorView.setText(R.string.RegisterActivity_str13);
                        return;
                    } else if (!isValidAccountFormat(edit)) {
                        accountErrorView.setVisibility(View.VISIBLE);
                        accountErrorView.setText(R.string.register_activity_str10);
                        return;
                    } else if (containsChinese(edit)) {
                        accountErrorView.setVisibility(View.VISIBLE);
                        accountErrorView.setText(R.string.register_activity_str10);
                        return;
                    } else if (edit.equals("")) {
                        accountErrorView.setVisibility(View.VISIBLE);
                        accountErrorView.setText(R.string.RegisterActivity_str13);
                        return;
                    } else if (edit.length() < 3) {
                        accountErrorView.setVisibility(View.VISIBLE);
                        accountErrorView.setText(R.string.register_activity_str10);
                        return;
                    } else {
                        boolean isNum = false;
                        try {
                            isNum = TextUtils.isDigitsOnly(edit);
                        } catch (Exception e) {
                            isNum = false;
                        }
                        if (isNum) {
                            accountErrorView.setVisibility(View.VISIBLE);
                            accountErrorView.setText(R.string.register_activity_str10);
                            return;
                        }
                    }
                    accountErrorView.setVisibility(View.GONE);
                }
                // Reached only when every local check passed, because each failure returns above,
                // so the server is asked only about well-formed accounts.
                if (!hasFocus) {
                    checkAccountName();
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Shadows the field of the same name; this local copy is the trimmed text of the
                // password box.
                String password = passwordEdit.getText().toString().trim();
                String confirmPassword = confirmPasswordEdit.getText().toString().trim();
                // On focus loss the first failing rule decides the message: empty, the length
                // check, the letter-and-number check, then the check against the current account
                // text.
                if (!hasFocus) {

                    if (password == null || password.equals("")) {
                        passwordErrorView.setVisibility(View.VISIBLE);
                        passwordErrorView.setText(R.string.RegisterActivity_str13);
                        return;
                    } else if (!PasswordTextCheckUtil.isPasswordLengthMatche(password)) {
                        passwordErrorView.setVisibility(View.VISIBLE);
                        passwordErrorView.setText(R.string.pwd_error_info1);
                        return;
                    } else if (!PasswordTextCheckUtil.isContainsLetterAndNumber(password)) {
                        passwordErrorView.setVisibility(View.VISIBLE);
                        passwordErrorView.setText(R.string.pwd_error_info2);
                        return;
                    } else if (!PasswordTextCheckUtil.isMatcheNotContainsAccount(password, accountEdit.getText()
                            .toString().trim())) {
                        passwordErrorView.setVisibility(View.VISIBLE);
                        passwordErrorView.setText(R.string.pwd_error_info4);
                        return;
                    }
                    // A filled, matching confirmation clears the password error and leaves the
                    // confirmation error as it is.
                    if (!password.equals("") && !confirmPassword.equals("") && confirmPassword.equals(password)) {
                        passwordErrorView.setVisibility(View.GONE);
                        passwordErrorView.setText("");
                        return;
                    }
                    passwordErrorView.setVisibility(View.GONE);
                    // When both fields are filled but differ, the mismatch message goes on the
                    // confirmation field, not on the password field.
                    if (!password.equals("") && !confirmPassword.equals("") && !confirmPassword.equals(password)) {
                        confirmErrorView.setVisibility(View.VISIBLE);
                        confirmErrorView.setText(R.string.RegisterActivity_str14);
                        return;
                    }
                }

            }
        });
        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                String password = passwordEdit.getText().toString().trim();
                String confirmPassword = confirmPasswordEdit.getText().toString().trim();
                if (!hasFocus) {
                    // Hidden first so only the outcome of this pass is shown; the password itself
                    // is re-validated because the confirmation is only compared once the password
                    // passes.
                    confirmErrorView.setVisibility(View.GONE);
                    if (password == null || password.equals("")) {
                        passwordErrorView.setVisibility(View.VISIBLE);
                        passwordErrorView.setText(R.string.RegisterActivity_str13);
                        return;
                    } else if (!PasswordTextCheckUtil.isPasswordLengthMatche(password)) {
                        passwordErrorView.setVisibility(View.VISIBLE);
                        passwordErrorView.setText(R.string.pwd_error_info1);
                        return;
                    } else if (!PasswordTextCheckUtil.isContainsLetterAndNumber(password)) {
                        passwordErrorView.setVisibility(View.VISIBLE);
                        passwordErrorView.setText(R.string.pwd_error_info2);
                        return;
                    } else if (!PasswordTextCheckUtil.isMatcheNotContainsAccount(password, accountEdit.getText()
                            .toString().trim())) {
                        passwordErrorView.setVisibility(View.VISIBLE);
                        passwordErrorView.setText(R.string.pwd_error_info4);
                        return;
                    }
                    if (!password.equals("") && !confirmPassword.equals("") && confirmPassword.equals(password)) {
                        passwordErrorView.setVisibility(View.GONE);
                        passwordErrorView.setText("");
                        return;
                    }

                    // Reached only when the password passed its rules and the two values do not
                    // match, so an empty confirmation gets the empty-field message and a different
                    // one gets the mismatch message.
                    if (confirmPassword == null || confirmPassword.equals("")) {
                        confirmErrorView.setVisibility(View.VISIBLE);
                        confirmErrorView.setText(R.string.RegisterActivity_str13);
                        return;
                    } else if (!password.equals("") && !confirmPassword.equals("") && !confirmPassword.equals(password)) {
                        confirmErrorView.setVisibility(View.VISIBLE);
                        confirmErrorView.setText(R.string.RegisterActivity_str14);
                        return;
                    }
                    if (password.equals("") && !confirmPassword.equals("")) {
                        confirmErrorView.setVisibility(View.VISIBLE);
                        confirmErrorView.setText(R.string.RegisterActivity_str14);
                    } else if (!password.equals("") && confirmPassword.equals("") && !confirmPassword.equals(password)) {
                        confirmErrorView.setVisibility(View.VISIBLE);
                        confirmErrorView.setText(R.string.RegisterActivity_str14);
                    }
                }
            }
        });
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String edit = nameEdit.getText().toString().trim();
                if (!hasFocus) {
                    // A name needs at least two characters after trimming; a blank or
                    // one-character name shows an error and anything else clears it.
                    if (edit.equals("")) {
                        nameErrorView.setVisibility(View.VISIBLE);
                        nameErrorView.setText(R.string.RegisterActivity_str13);
                        return;
                    } else if (edit.length() < 2) {
                        nameErrorView.setVisibility(View.VISIBLE);
                        nameErrorView.setText(R.string.register_activity_str11);
                        return;
                    }
                    nameErrorView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Without flags, \w matches ASCII letters, digits and underscore, and matches requires the
     * whole string to match, so an empty string or one with spaces or punctuation fails.
     */
    public boolean isValidAccountFormat(String username) {
        return Pattern.compile("\\w+").matcher(username).matches();
    }

    /**
     * Uses find, so a single character anywhere in the range is enough to return true.
     */
    public static boolean containsChinese(String s) {
        Matcher matcher = Pattern.compile("[\u4e00-\u9fa5]").matcher(s);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when any field has an error, so callers stop on true. Every field is checked
     * without stopping early, so all error messages appear together in one pass.
     */
    public boolean validateInputs() {
        boolean hasError = false;
        String name = nameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();
        String account = accountEdit.getText().toString().trim();

        // When the server already reported the account as taken, its message stays on screen and
        // the form is only flagged as failing.
        if (!accountTaken) {
            if (account.equals("")) {
                accountErrorView.setVisibility(View.VISIBLE);
                accountErrorView.setText(R.string.RegisterActivity_str13);

                hasError = true;
            } else if (account.length() < 3) {
                accountErrorView.setVisibility(View.VISIBLE);
                accountErrorView.setText(R.string.register_activity_str10);

                hasError = true;
            } else {
                // An account that Long.parseLong accepts, such as 12345, is rejected as purely
                // numeric; any other text leaves isNum false through the catch.
                boolean isNum = true;
                try {
                    Long.parseLong(account);
                } catch (Exception e1) {
                    isNum = false;
                }
                if (isNum) {
                    accountErrorView.setVisibility(View.VISIBLE);
                    accountErrorView.setText(R.string.register_activity_str10);
                    hasError = true;
                } else if (!isValidAccountFormat(account)) {
                    accountErrorView.setVisibility(View.VISIBLE);
                    accountErrorView.setText(R.string.register_activity_str10);
                    hasError = true;
                } else if (containsChinese(account)) {
                    accountErrorView.setVisibility(View.VISIBLE);
                    accountErrorView.setText(R.string.register_activity_str10);
                    hasError = true;
                } else {
                    accountErrorView.setVisibility(View.GONE);
                }
            }
        } else {
            hasError = true;
        }

        // Cleared up front so the confirmation error reflects only this pass.
        confirmErrorView.setVisibility(View.GONE);
        if (password == null || password.equals("")) {
            passwordErrorView.setVisibility(View.VISIBLE);
            passwordErrorView.setText(R.string.RegisterActivity_str13);
            hasError = true;
        } else if (!PasswordTextCheckUtil.isPasswordLengthMatche(password)) {
            passwordErrorView.setVisibility(View.VISIBLE);
            passwordErrorView.setText(R.string.pwd_error_info1);
            hasError = true;
        } else if (!PasswordTextCheckUtil.isContainsLetterAndNumber(password)) {
            passwordErrorView.setVisibility(View.VISIBLE);
            passwordErrorView.setText(R.string.pwd_error_info2);
            hasError = true;
        } else if (!PasswordTextCheckUtil.isMatcheNotContainsAccount(password, accountEdit.getText().toString().trim())) {
            passwordErrorView.setVisibility(View.VISIBLE);
            passwordErrorView.setText(R.string.pwd_error_info4);
            hasError = true;
        } else if (confirmPassword.equals(password) || confirmPassword.equals("")) {
            passwordErrorView.setVisibility(View.GONE);
        } else {
            passwordErrorView.setVisibility(View.GONE);
            confirmErrorView.setVisibility(View.VISIBLE);
            confirmErrorView.setText(R.string.RegisterActivity_str14);
            hasError = true;
        }

        if (confirmPassword == null || confirmPassword.equals("")) {
            confirmErrorView.setVisibility(View.VISIBLE);
            confirmErrorView.setText(R.string.RegisterActivity_str13);
            hasError = true;
        }

        if (name.equals("")) {
            nameErrorView.setVisibility(View.VISIBLE);
            nameErrorView.setText(R.string.RegisterActivity_str13);
            hasError = true;
        } else if (name.length() < 2) {
            nameErrorView.setVisibility(View.VISIBLE);
            nameErrorView.setText(R.string.register_activity_str11);
            hasError = true;
        } else {
            nameErrorView.setVisibility(View.GONE);
        }

        return hasError;
    }

    /**
     * Initial handle message object
     */
    public void initHandler() {
        // Created on the thread that runs onCreate, so messages from network callbacks are handled
        // on that thread, where views may be changed.
        registerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 1 carries register info as bytes, 2 an account-check result in
                // arg1, 7 a registration result in arg1, and 8 closes the screen; 3, 5 and 6 are
                // accepted and ignored.
                int sType = msg.what;
                switch (sType) {
                    case 1:
                        Bundle data = msg.getData();
                        byte seq[] = new byte[2];
                        byte msgData[] = data.getByteArray("data");
                        // The first two bytes are the item count; every item after them is read at
                        // a running offset.
                        System.arraycopy(msgData, 0, seq, 0, 2);
                        int count = ByteUtil.bytesToShort(seq, 0);
                        DebugLog.log("lujingang", "proxy_register_api_res count=" + count);
                        if (count > 0) {

                            // Each item: 1-byte tag, 2-byte length, then the item data
                            int index = 2;
                            for (int i = 0; i < count; i++) {
                                byte itemSeq[] = new byte[1];
                                System.arraycopy(msgData, index, itemSeq, 0, 1);
                                byte itemSeqLen[] = new byte[2];
                                System.arraycopy(msgData, index + 1, itemSeqLen, 0, 2);
                                int itemLength = ByteUtil.bytesToShort(itemSeqLen, 0);
                                byte itemData[] = new byte[itemLength];
                                System.arraycopy(msgData, index + 3, itemData, 0, itemLength);
                                Logger.log("lujingang", "seq[0]=" + itemSeq[0]);
                                // For example, an item with tag 2 and length 5 at offset 2 moves
                                // the offset to 2 + 3 + 5 = 10; unknown tags are skipped but still
                                // advance the offset.
                                index = index + 3 + itemLength;
                                switch (itemSeq[0]) {
                                    // Tag 1 is only logged; tags 2, 3 and 7 replace the session
                                    // id, register URL and account-check URL, trimming the decoded
                                    // text.
                                    case 1:
                                        int result = ByteUtil.bytesToInt(itemData, 0);
                                        DebugLog.log("register_api_res", "result=" + result);
                                        break;
                                    case 2:
                                        sessionId = new String(itemData).trim();
                                        DebugLog.log("lujingang", "sessionId=" + sessionId);
                                        break;
                                    case 3:
                                        registerUrl = new String(itemData).trim();
                                        Logger.log("lujingang", "registerUrl=" + registerUrl);
                                        break;
                                    case 7:
                                        accountNameVerifyUrl = new String(itemData).trim();
                                        Logger.log("lujingang", "accountNameVarifyUrl=" + accountNameVerifyUrl);
                                        break;
                                }
                            }
                        }
                        break;
                    case 2:
                        // Every check result clears the taken flag first, and only code 12001 sets
                        // it again.
                        accountTaken = false;
                        // Result 1 means the account is accepted, which only clears the account
                        // error and leaves any loading dialog open, because during submit the
                        // register request is still running.
                        if (msg.arg1 == 1) {
                            if (accountErrorView != null) {
                                accountErrorView.setVisibility(View.GONE);
                            }
                        } else {
                            // Any other code ends the pending action, so the loading dialog is
                            // closed; failure codes such as 3, sent when the check request fails,
                            // then fall to the default branch.
                            try {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            } catch (Exception e) {

                            }
                            switch (msg.arg1) {
                                case 12001:
                                    accountTaken = true;
                                    if (accountErrorView != null) {
                                        // The message template's [%1] placeholder is replaced with
                                        // the account text as currently typed.
                                        String content = getString(R.string.RegisterActivity_str18).replace("[%1]",
                                                accountEdit.getText().toString());
                                        accountErrorView.setText(content);

                                        accountErrorView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 12002:
                                    break;
                                case 12003:
                                    break;
                                case 12004:
                                    // Code 12004 requests service info again, which replaces the
                                    // session id and URLs when the response arrives.
                                    try {
                                        String devUuid = UUIDUtils.getDeviceUUID(Constants.mContext);
                                        int isSSO = 0;
                                        if (Constants.isSSOLogin) {
                                            isSSO = 1;
                                        }
                                        apiUtils.getOMASInfo(devUuid, 1, isSSO, Constants.devModel, Constants.opSysVer,
                                                Constants.versionCode, Constants.clientType, Constants.netType);
                                    } catch (Exception e) {

                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 3:
                        break;
                    case 5:
                        break;
                    case 6:
                        break;
                    case 7:
                        try {
                            // A result that arrives after the user cancelled the loading dialog is
                            // dropped, including super.handleMessage, since the dialog can be
                            // cancelled by back or by touching outside.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            } else {
                                return;
                            }
                        } catch (Exception e) {

                        }

                        // Result 1 means the account was created; the dialog shows the entered
                        // name and offers sign-in or leaving.
                        if (msg.arg1 == 1) {
                            accountErrorView.setVisibility(View.GONE);
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                            String content = getString(R.string.RegisterActivity_str36).replace(
                                    "[%1]",
                                    nameEdit.getText().toString().trim());
                            builder.setMessage(content);
                            builder.setTitle(R.string.RegisterActivity_str34);
                            builder.setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Sign-in is done by LoginActivity's handler with message 15,
                                    // carrying the account and password saved when submit was
                                    // pressed; the loading dialog shown here is stored on
                                    // LoginActivity for that screen to close.
                                    LoginActivity.loadingDialog = new ContentDialog(Constants.mContext,
                                            R.layout.view_tips_loading2);
                                    LoginActivity.loadingDialog.setCancelable(true);
                                    LoginActivity.loadingDialog.setCanceledOnTouchOutside(true);
                                    LoginActivity.loadingDialog.show();
                                    if (LoginActivity.loginHandler != null) {
                                        Message submitMessage = new Message();
                                        submitMessage.getData().putString("account", account);
                                        submitMessage.getData().putString("pwd", password);
                                        submitMessage.what = 15;
                                        LoginActivity.loginHandler.sendMessage(submitMessage);
                                    }
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, (new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Declining sign-in closes the registration screen.
                                    finish();

                                }
                            }));
                            Dialog d = builder.create();
                            // Not cancelable, so the user must pick one of the two buttons.
                            d.setCancelable(false);
                            d.show();
                        } else {
                            try {
                                // Any other result, including -1 for a failed request, refreshes
                                // the session id and URLs before telling the user registration
                                // failed, so a retry uses fresh values.
                                String devUuid = UUIDUtils.getDeviceUUID(Constants.mContext);
                                int isSSO = 0;
                                if (Constants.isSSOLogin) {
                                    isSSO = 1;
                                }
                                apiUtils.getOMASInfo(devUuid, 1, isSSO, Constants.devModel, Constants.opSysVer,
                                        Constants.versionCode, Constants.clientType, Constants.netType);
                            } catch (Exception e) {

                            }
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                            builder.setMessage(R.string.RegisterActivity_str37);
                            builder.setCancelable(true);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                        break;
                    case 8:
                        finish();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        ownHandler = registerHandler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.tv_submit:
                // The keyboard is closed before validation so error messages and the loading
                // dialog are not covered.
                if (!keyboardHidden) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    keyboardHidden = true;
                }
                // validateInputs returns true on error, so nothing is sent while any field is
                // invalid.
                if (validateInputs()) {
                    return;
                }

                loadingDialog = new ContentDialog(RegisterActivity.this, R.layout.view_tips_loading2);
                // Cancelling the dialog does not stop the requests, but it makes handler message 7
                // drop the result.
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(true);
                loadingDialog.show();
                JSONObject json = new JSONObject();
                // These are kept for the sign-in button of the success dialog. They are
                // trimmed, like the values validateInputs checked.
                account = accountEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();
                try {
                    json.put("session_id", "" + sessionId);
                    json.put("device", 1);
                    json.put("account", account);
                    json.put("password", password);
                    json.put("name", nameEdit.getText().toString());
                    json.put("device_uuid", UUIDUtils.getDeviceUUID(MyApplication.getInstance()));
                    json.put("device_type", Constants.clientType);
                    // The same fixed app version is sent with the account check and the register
                    // request.
                    json.put("app_ver", 330);
                } catch (Exception e) {
                }
                String dataString = json.toString();
                Logger.log("lujingang", "register request for account=" + account);
                // The full form is only prepared here; submitRegister sends it after the account
                // check passes.
                submitRegister(dataString);
                break;
        }
    }

    /**
     * Sends the trimmed account with the current session id to the account-check URL and relays
     * the outcome to the handler as message 2.
     */
    public void checkAccountName() {
        JSONObject json = new JSONObject();
        try {
            json.put("session_id", "" + sessionId);
            json.put("account", "" + accountEdit.getText().toString().trim());
            json.put("device_uuid", UUIDUtils.getDeviceUUID(MyApplication.getInstance()));
            json.put("device_type", Constants.clientType);
            json.put("app_ver", 330);
        } catch (Exception e) {
        }
        String dataString = json.toString();
        Logger.log("lujingang", "dataString=" + dataString);
        MyRetrofitUtils retrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(accountNameVerifyUrl)
                .setPostJson(dataString).create();
        retrofitUtils.postData(new MyRetrofitUtils.PostDataListener() {

            @Override
            public void sendSuccess(String result) {
                Logger.log("lujingang", "onLoadFinish result=" + result);
                // Stays 0 when the body is not JSON or has no integer result, and 0 is then
                // handled like any other failure code.
                int resultCode = 0;
                try {
                    JSONObject json = new JSONObject(result);
                    resultCode = json.getInt("result");
                } catch (Exception e) {
                }
                Logger.log("lujingang", "onLoadFinish result=" + resultCode);
                if (registerHandler != null) {
                    Message msg = new Message();
                    msg.arg1 = resultCode;
                    msg.what = 2;
                    registerHandler.sendMessage(msg);
                }
            }

            @Override
            public void sendFailed() {
                Logger.log("lujingang", "onLoadFail");
                if (registerHandler != null) {
                    Message msg = new Message();
                    // A failed request is reported as code 3, which only dismisses the loading
                    // dialog.
                    msg.arg1 = 3;
                    msg.what = 2;
                    registerHandler.sendMessage(msg);
                }

            }
        });

    }

    /**
     * Two-step submit: first checks the account name again with just the session id and account,
     * then, on result 1, posts dataString (the full form built in onClick) to the register URL.
     * Both outcomes come back to the handler, as message 2 for a failed check and message 7 for
     * the registration result.
     */
    public void submitRegister(final String dataString) {
        JSONObject json = new JSONObject();
        try {
            json.put("session_id", "" + sessionId);
            // Uses the account field saved in onClick, so the checked name is the same trimmed
            // value put in the form.
            json.put("account", "" + account);
        } catch (Exception e) {
        }
        String dataString1 = json.toString();
        Logger.log("lujingang", "dataString=" + dataString1);
        MyRetrofitUtils retrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(accountNameVerifyUrl)
                .setPostJson(dataString1).create();
        retrofitUtils.postData(new MyRetrofitUtils.PostDataListener() {

            @Override
            public void sendSuccess(String result) {
                Logger.log("lujingang", "onLoadFinish result=" + result);
                int resultCode = 0;
                try {
                    JSONObject json = new JSONObject(result);
                    resultCode = json.getInt("result");
                } catch (Exception e) {
                }
                Logger.log("lujingang", "onLoadFinish result=" + resultCode);
                if (resultCode == 1) {
                    // Account name is available, so send the actual registration
                    if (Constants.mContext != null && Constants.mContext instanceof RegisterActivity) {
                        if (null != registerHandler) {
                            MyRetrofitUtils retrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(registerUrl)
                                    .setPostJson(dataString).create();
                            retrofitUtils.postData(new MyRetrofitUtils.PostDataListener() {

                                @Override
                                public void sendSuccess(String result) {
                                    Logger.log("lujingang", "onLoadFinish result=" + result);
                                    int resultCode = 0;
                                    try {
                                        JSONObject json = new JSONObject(result);
                                        resultCode = json.getInt("result");
                                    } catch (Exception e) {
                                    }
                                    Logger.log("lujingang", "onLoadFinish result=" + resultCode);
                                    if (registerHandler != null) {
                                        Message msg = new Message();
                                        msg.arg1 = resultCode;
                                        // Message 7 carries the server's result code; anything but
                                        // 1 makes the handler refresh service info and show a
                                        // failure dialog.
                                        msg.what = 7;
                                        registerHandler.sendMessage(msg);
                                    }
                                }

                                @Override
                                public void sendFailed() {
                                    Logger.log("lujingang", "onLoadFail");
                                    if (registerHandler != null) {
                                        Message msg = new Message();
                                        // -1 marks a transport failure and takes the same failure
                                        // path as a rejected registration.
                                        msg.arg1 = -1;
                                        msg.what = 7;
                                        registerHandler.sendMessage(msg);
                                    }

                                }
                            });
                        }
                    }
                } else {
                    // A failed check, such as 12001 for a taken account, goes through message 2,
                    // which closes the loading dialog and shows the matching account error.
                    if (Constants.mContext != null && Constants.mContext instanceof RegisterActivity) {
                        if (registerHandler != null) {
                            Message msg = new Message();
                            msg.arg1 = resultCode;
                            msg.what = 2;
                            registerHandler.sendMessage(msg);
                        }
                    }
                }
            }

            @Override
            public void sendFailed() {
                Logger.log("lujingang", "onLoadFail");
                if (Constants.mContext != null && Constants.mContext instanceof RegisterActivity) {
                    if (registerHandler != null) {
                        Message msg = new Message();
                        // A failed check request is reported as message 7 rather than message 2,
                        // so the user sees the registration failure dialog.
                        msg.arg1 = -1;
                        msg.what = 7;
                        registerHandler.sendMessage(msg);
                    }
                }

            }
        });

    }

    /**
     * Initial view
     */
    public void initViews() {
        bottomLayout = (RelativeLayout) findViewById(R.id.lay_bottom);
        confirmEyeButton = (ImageView) findViewById(R.id.iv_comfirm_pwd_eye);
        passwordEyeButton = (ImageView) findViewById(R.id.iv_new_pwd_eye);
        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.RegisterActivity_str9);
        backButton = (ImageView) findViewById(R.id.back_btn);
        clearAccountButton = (ImageView) findViewById(R.id.iv_clear1);
        clearNameButton = (ImageView) findViewById(R.id.iv_clear2);
        accountEdit = (MaxByteLengthEditText) findViewById(R.id.et_account);
        // Each input is capped through setMaxByteLength: 64 for the account and 32 for the
        // password, confirmation and name.
        accountEdit.setMaxByteLength(64);
        passwordEdit = (MaxByteLengthEditText) findViewById(R.id.et_password);
        passwordEdit.setMaxByteLength(32);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        // Both password boxes start masked, matching the initial true value of their hidden flags.
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());

        confirmPasswordEdit = (MaxByteLengthEditText) findViewById(R.id.et_confirm_password);
        confirmPasswordEdit.setMaxByteLength(32);
        confirmPasswordEdit.setTypeface(Typeface.DEFAULT);
        confirmPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());

        nameEdit = (MaxByteLengthEditText) findViewById(R.id.et_name);
        nameEdit.setMaxByteLength(32);
        accountErrorView = (TextView) findViewById(R.id.tv_error_info1);
        nameErrorView = (TextView) findViewById(R.id.tv_error_info2);
        passwordErrorView = (TextView) findViewById(R.id.tv_error_info3);
        confirmErrorView = (TextView) findViewById(R.id.tv_error_info4);

        submitView = (TextView) findViewById(R.id.tv_submit);
        termsView = (TextView) findViewById(R.id.tv_terms_pricy);

        // Each removed 4-character placeholder shifts the following positions back by 4
        String source_1 = getString(R.string.MyTermPrivacyDialog_str1);
        // Each later index has 4 subtracted per earlier placeholder because all four are removed.
        // With a text like Agree to [%1]Terms[%2] and [%3]Privacy[%4], index_1 is 9 and [%2] sits
        // at 18, so index_2 is 14 and the span covers Terms in the cleaned text.
        int index_1 = source_1.indexOf("[%1]");
        int index_2 = source_1.indexOf("[%2]") - 4;
        int index_3 = source_1.indexOf("[%3]") - 8;
        int index_4 = source_1.indexOf("[%4]") - 12;
        source_1 = source_1.replace("[%1]", "").replace("[%2]", "").replace("[%3]", "").replace("[%4]", "");
        SpannableString spanableInfoItem = new SpannableString(source_1);

        ClickableSpan terms_span = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The terms URL comes from the service-info response, so a tap does nothing until
                // that response has set it.
                if (Constants.URL_TERMS != null && !"".equals(Constants.URL_TERMS)) {
                    Intent it = new Intent();
                    it.setClass(RegisterActivity.this, MyWebView.class);
                    it.putExtra("type", 3);
                    it.putExtra("url", Constants.URL_TERMS);
                    startActivity(it);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Links take the link color without an underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // The terms link spans index_1 to index_2 and the privacy link index_3 to index_4; these
        // ranges are valid only when the string holds all four placeholders in order.
        spanableInfoItem.setSpan(terms_span, index_1, index_2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan privacy_span = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (Constants.URL_PRIVACY != null && !"".equals(Constants.URL_PRIVACY)) {
                    Intent it = new Intent();
                    it.setClass(RegisterActivity.this, MyWebView.class);
                    it.putExtra("type", 4);
                    it.putExtra("url", Constants.URL_PRIVACY);
                    startActivity(it);
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        spanableInfoItem.setSpan(privacy_span, index_3, index_4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The same text style is applied over both link ranges, on top of the clickable spans.
        spanableInfoItem.setSpan(new TextAppearanceSpan(RegisterActivity.this,
                R.style.MyTermPrivacyDialog_text_style), index_1, index_2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfoItem.setSpan(new TextAppearanceSpan(RegisterActivity.this,
                        R.style.MyTermPrivacyDialog_text_style), index_3, index_4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsView.setText(spanableInfoItem, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what passes taps on the text to the ClickableSpans; without it the
        // links would not respond.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        termsView.setGravity(Gravity.CENTER_HORIZONTAL);
    }
}
