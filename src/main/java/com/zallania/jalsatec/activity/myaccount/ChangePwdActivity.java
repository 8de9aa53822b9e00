/*
 * Lets the signed-in user change their password. The old password is checked locally against the
 * decrypted stored one, and the new one runs through a fixed chain of rule checks. It is then sent
 * with the user's other profile fields through NoticeSender while a loading dialog waits. The
 * outcome reaches the static handler built in initState: what 1 carries a result code and what 2
 * means timeout. On success the new password is encrypted and written to both preferences and
 * Constants.pwd, and a global layout listener tracks the soft keyboard so a touch on the layout
 * can hide it.
 */
package com.zallania.jalsatec.activity.myaccount;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.PasswordTextCheckUtil;

import app.file.FileCrypto;
import logging.LogUtil;

/**
 * Acts as the click listener for both the back button and the submit button, and onClick
 * dispatches on the view id.
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    TextView oldPwdError, pwdRuleError, pwdMismatchError, titleView;

    MaxByteLengthEditText oldPwdInput, newPwdInput, confirmPwdInput;

    ImageView backButton;

    TextView submitButton;

    LinearLayout changePwdLayout;

    /**
     * Static entry point for result messages, set in initState and cleared on back press and in
     * onDestroy. It is therefore null while no change-password screen is listening.
     */
    public static Handler handler;

    /**
     * The handler this instance installed. onDestroy compares against it so it does not clear a
     * handler that a newer instance put in place.
     */
    private Handler ownHandler;

    /**
     * Kept so onResume can remove the previous listener before adding a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Shown after the request is sent and dismissed by either result message. The user can also
     * cancel it with back or by touching outside.
     */
    ContentDialog loadingDialog;

    /**
     * Updated by the global layout listener registered in onResume and starts as true. The touch
     * listener uses it to decide whether to toggle the keyboard off.
     */
    boolean keyboardHidden = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Chromebook the screen is kept on while this activity is in front.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_change_pwd);
        // Order matters: initListeners attaches to the views that initViews looks up, and
        // initState then relies on those same fields.
        initViews();
        initListeners();
        initState();
    }

    /**
     * Shows a one-button dialog whose message is the given string resource id.
     */
    private void showErrorDialog(int businessBusy) {
        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
        builder.setMessageRes(businessBusy);
        builder.setTitleRes(R.string.dialog_title);
        builder.setPositiveButtonRes(R.string.ok,
                new Dialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeHidden(true);
        builder.buildAlertDialog().show();
    }

    public void initListeners() {
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Each field gets its own watcher, but every watcher reads all three fields. A change in
        // any one of them re-evaluates the submit button.
        oldPwdInput.addTextChangedListener(new PwdTextWatcher());
        newPwdInput.addTextChangedListener(new PwdTextWatcher());
        confirmPwdInput.addTextChangedListener(new PwdTextWatcher());

        // Returns false so the touch stays unconsumed. The keyboard is toggled only when the
        // layout listener judged it visible, because toggleSoftInput would otherwise open it.
        changePwdLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
    }

    public void initState() {
        oldPwdInput.setMaxByteLength(32);
        newPwdInput.setMaxByteLength(32);
        confirmPwdInput.setMaxByteLength(32);

        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        // Built with the no-argument constructor, so it runs on the looper of the thread calling
        // initState, which is the main thread when called from onCreate.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {// 提交结果
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The outcome arrives as an int under the "result" key. A missing key reads as
                    // 0 and falls through to the generic failure dialog.
                    Bundle bundle = msg.getData();
                    int ret = bundle.getInt("result");
                    // Code 1 is success: the new password is re-read from its field, encrypted
                    // with the app key, and stored under the account name plus "encrypt_pwd".
                    if (ret == 1) {
                        String newEncoderPwd = newPwdInput.getText().toString().trim();
                        SharedPreferences pref = getSharedPreferences(
                                "mysettings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = pref.edit();

                        String newEncrptPwd = FileCrypto.encryptString(newEncoderPwd, Constants.getEncriptyKey());
                        edit.putString(Constants.account + "encrypt_pwd",
                                newEncrptPwd);
                        // commit writes synchronously. From here on, the old-password check in
                        // onClick compares against this new value through Constants.pwd.
                        edit.commit();
                        Constants.pwd = newEncrptPwd;
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ChangePwdActivity.this);
                        builder.setMessageRes(R.string.emergency_str436);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new Dialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Closing the dialog leaves the screen through
                                        // onBackPressed, which also clears the static handler.
                                        onBackPressed();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    } else if (ret == 3) {
                        // Codes 3 and 4 are shown in the rule error line instead of a dialog, and
                        // the screen stays open for another attempt.
                        pwdRuleError.setVisibility(View.VISIBLE);
                        pwdRuleError.setText(R.string.pwd_error_info7);
                    } else if (ret == 4) {
                        pwdRuleError.setVisibility(View.VISIBLE);
                        pwdRuleError.setText(R.string.result_error_info4);
                    } else {
                        // Any other code, including 0, gets the generic failure dialog, and
                        // nothing is stored.
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ChangePwdActivity.this);
                        builder.setMessageRes(R.string.EditAccountActivity_str5);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new Dialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }
                } else if (msg.what == 2) {//超时
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // A timeout only informs the user; nothing is stored and the fields keep their
                    // contents.
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ChangePwdActivity.this);
                    builder.setMessageRes(R.string.timeout_info);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setNegativeHidden(true);
                    builder.setPositiveButtonRes(R.string.ok,
                            new Dialog.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.buildAlertDialog().show();
                }

                super.handleMessage(msg);
            }
        };
        ownHandler = handler;
    }

    public void initViews() {
        oldPwdInput = findViewById(R.id.et_old_pwd);
        newPwdInput = findViewById(R.id.et_newpwd);
        confirmPwdInput = findViewById(R.id.et_confirmpwd);

        titleView = findViewById(R.id.tv_common_title);
        titleView.setText(R.string.main_str39);

        // Each password field gets the default typeface and a password transformation, so the
        // typed characters are masked on screen.
        oldPwdInput.setTypeface(Typeface.DEFAULT);
        oldPwdInput.setTransformationMethod(new PasswordTransformationMethod());

        // Runs the EmojiFilter first, then strips spaces from whatever it let through. For
        // example, pasting "ab c" inserts "abc". Input without a space returns the emoji filter's
        // own result, where null means the source is accepted unchanged.
        InputFilter emojiFilter = new EmojiFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
                CharSequence text = filtered != null ? filtered : source.subSequence(start, end);
                if (text.toString().contains(" ")) { // 不允许输入空格
                    return text.toString().replace(" ", "");
                }
                return filtered;

            }
        };
        // Only the new and confirm fields share this filter. The old-password field has none, so
        // it accepts whatever characters the old password contained.
        newPwdInput.setFilters(new InputFilter[]{emojiFilter});
        confirmPwdInput.setFilters(new InputFilter[]{emojiFilter});

        newPwdInput.setTypeface(Typeface.DEFAULT);
        newPwdInput.setTransformationMethod(new PasswordTransformationMethod());
        confirmPwdInput.setTypeface(Typeface.DEFAULT);
        confirmPwdInput.setTransformationMethod(new PasswordTransformationMethod());

        oldPwdError = findViewById(R.id.tv_error_info1);
        pwdRuleError = findViewById(R.id.tv_error_info2);
        pwdMismatchError = findViewById(R.id.tv_error_info3);

        backButton = findViewById(R.id.back_btn);

        submitButton = findViewById(R.id.tv_send);

        submitButton.setText(R.string.Submit);
        submitButton.setVisibility(View.VISIBLE);
        // Submit starts disabled and gray until the watcher sees that all three fields are
        // non-empty.
        submitButton.setEnabled(false);
        submitButton.setTextColor(getResources().getColor(R.color.gray));

        backButton.setVisibility(View.VISIBLE);

        changePwdLayout = findViewById(R.id.change_pwd_lay);
    }

    @Override
    public void onBackPressed() {
        // The static handler is cleared before leaving, so a result that arrives afterwards is not
        // delivered to this closing screen.
        handler = null;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.tv_send:
                // The offline check comes before any validation, so nothing is compared or sent
                // without a network.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ChangePwdActivity.this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok,
                            new Dialog.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                    return;
                }

                // All three error lines are hidden first, so only the message from this attempt is
                // visible.
                oldPwdError.setVisibility(View.GONE);
                pwdRuleError.setVisibility(View.GONE);
                pwdMismatchError.setVisibility(View.GONE);

                // Values are trimmed, so leading and trailing spaces never count. For example, an
                // old password typed as " abc1 " matches a stored "abc1".
                String newPwd = newPwdInput.getText().toString().trim();
                String oldPwd = oldPwdInput.getText().toString().trim();
                String confirmPwd = confirmPwdInput.getText().toString().trim();

                // The old password is checked here against the decrypted copy in Constants.pwd
                // before anything is sent.
                String oldDecodePwd = FileCrypto.decryptString(Constants.pwd, Constants.getEncriptyKey());
                // The checks run in this fixed order and stop at the first failure, so at most one
                // error line shows. The order is old password, length, letters and digits, not
                // containing the account, not matching the email, not the current password, then
                // confirm equality.
                if (!oldPwd.equals(oldDecodePwd)) {
                    oldPwdError.setVisibility(View.VISIBLE);
                    oldPwdError.setText(R.string.old_pwd_error);
                    return;
                } else if (!PasswordTextCheckUtil.isPasswordLengthMatche(newPwd)) {
                    pwdRuleError.setVisibility(View.VISIBLE);
                    pwdRuleError.setText(R.string.pwd_error_info1);
                    return;
                } else if (!PasswordTextCheckUtil.isContainsLetterAndNumber(newPwd)) {
                    pwdRuleError.setVisibility(View.VISIBLE);
                    pwdRuleError.setText(R.string.pwd_error_info2);
                    return;
                } else if (!PasswordTextCheckUtil.isMatcheNotContainsAccount(newPwd, Constants.account)) {
                    pwdRuleError.setVisibility(View.VISIBLE);
                    pwdRuleError.setText(R.string.pwd_error_info4);
                    return;
                } else if (!PasswordTextCheckUtil.isMatcheNotMatcheEmail(newPwd, Constants.loginUser.getEmail())) {
                    pwdRuleError.setVisibility(View.VISIBLE);
                    pwdRuleError.setText(R.string.pwd_error_info5);
                    return;
                } else if (!PasswordTextCheckUtil.isNotMatcheCurrentPwd(newPwd)) {
                    pwdRuleError.setVisibility(View.VISIBLE);
                    pwdRuleError.setText(R.string.pwd_error_info6);
                    return;
                } else if (!newPwd.equals(confirmPwd)) {
                    pwdMismatchError.setVisibility(View.VISIBLE);
                    pwdMismatchError.setText(R.string.old_and_new_pwd_nomatch);
                    return;
                }

                // Sends the whole profile with the confirmed password in the third slot, with each
                // string turned into bytes using the platform default charset. The outcome or a
                // timeout is handled by the what 1 and what 2 branches of the handler built in
                // initState.
                NoticeSender.sendCombinedData(
                        Constants.loginUser.getName().getBytes(),
                        Constants.loginUser.getAvatar().getBytes(),
                        confirmPwd.getBytes(),
                        Constants.loginUser.getPhone().getBytes(),
                        Constants.loginUser.getEmail().getBytes(),
                        Constants.loginUser.getJobTitle().getBytes(),
                        null,
                        null);

                // The loading dialog stays up until one of the handler's result branches dismisses
                // it or the user cancels it.
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
                break;
        }
    }

    /**
     * Enables submit only when all three trimmed fields are non-empty, so a field holding only
     * spaces counts as empty.
     */
    private class PwdTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String oldPwd = oldPwdInput.getText().toString().trim();
            String newPwd = newPwdInput.getText().toString().trim();
            String confirmPwd = confirmPwdInput.getText().toString().trim();

            if (!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(confirmPwd)) {
                submitButton
                        .setEnabled(true);
                submitButton.setTextColor(getResources().getColor(R.color.blue));
            } else {
                submitButton
                        .setEnabled(false);
                submitButton.setTextColor(Color.LTGRAY);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    @Override
    protected void onDestroy() {
        // Clears the static handler only if it is still the one this instance set, so a newer
        // instance's handler survives. Pending messages are dropped before it is released.
        if (handler != null && handler == ownHandler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Marks the app as stopped in the shared flag; onResume sets it back to false.
        Constants.isStop = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        final View decorView = getWindow().getDecorView();
        // Removes the listener from an earlier resume so repeated resumes do not stack listeners
        // on the decor view.
        if (layoutListener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                // Computes the fraction of the window height left visible. For example, a decor
                // height of 2000 px and a visible frame of 1100 px give 0.55, so the keyboard
                // counts as shown. Any ratio above 0.8 counts as hidden.
                double ratio = (double) (rect.bottom - rect.top) / decorView.getHeight();
                if (ratio > 0.8) {
                    // keyboard probably hidden
                    keyboardHidden = true;
                } else {
                    // keyboard probably visible
                    keyboardHidden = false;
                }
                LogUtil.debug("tester", "isHidden=" + keyboardHidden);
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Records this activity as the current context and marks the app as running before the
        // base class resumes.
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();
        // If the shared active flag is off, the screen closes at once.
        if (!Constants.isActive) {
            finish();
        }
        // Resets the background unread counter and sends what 5 to NoticeSender's handler, but
        // only when that handler exists.
        if (NoticeSender.handler != null) {
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            NoticeSender.handler.sendMessage(message);
        }
    }
}
