/*
 * Presents a two-tab screen where the signed-in business user edits profile fields on tab "one"
 * and changes the password on tab "two", working against the shared
 * BackgroundViewModel.businessUser record and the Constants globals. onCreate builds both tabs,
 * then runs initUserInfoHandler, initViews and bindListeners in that order, because the listeners
 * use views that initViews looks up. A profile submit packs the fields into a fixed-offset byte
 * buffer sent with personal_info_set_req. A password submit sends a 64-byte buffer with
 * user_info_set_req, and the static userInfoHandler later receives replies with what 1 for
 * password, 2 for profile and 3 for a profile refill. The lifecycle methods keep
 * Constants.mContext, Constants.isStop and JniRequestSender.sharedText pointing at this activity
 * while it is in front.
 */
package com.zallania.android.mobile_emergency.app.activity.changePwd;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.ChooseCountryCodeActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.activity.myaccount.MyVerifyInfoActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.PasswordTextCheckUtil;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.JNIMsgProxy;

import app.file.FileCrypto;
import logging.DebugLog;
import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends BaseTabActivity so that getTabHost supplies the TabHost holding both tabs. Most state
 * sits in package-visible fields that the anonymous listeners and handlers read and write
 * directly.
 */
public class PasswordChangeActivity extends BaseTabActivity {
    TextView titleView;
    TextView titleView2;
    ImageView backButton;
    ImageView backButton2;
    RelativeLayout cellphoneLayout;
    RelativeLayout emailLayout;
    ScrollView scrollView;
    TextView submitButton;
    TextView oldPwdErrorView;
    TextView newPwdErrorView;
    TextView confirmErrorView;
    EditText oldPwdInput;
    EditText newPwdInput;
    EditText repeatPwdInput;

    EditText firstNameInput;
    EditText lastNameInput;
    EditText emailInput;
    EditText extraInput4;
    EditText countryCodeInput;
    EditText phoneInput;
    EditText extraInput7;
    EditText extraInput8;
    EditText extraInput9;
    EditText extraInput10;
    EditText extraInput11;
    EditText extraInput12;
    EditText extraInput6;
    EditText extraInput14;
    TextView firstNameErrorView;
    TextView lastNameErrorView;
    TextView emailErrorView;
    TextView countryCodeView;
    TextView cellphoneView;
    TextView emailView;

    TextView profileSubmitView;

    ContentDialog loadingDialog;

    /**
     * Static, so it can be reached by class name; each initUserInfoHandler call replaces it with a
     * new Handler bound to the instance that created it.
     */
    public static Handler userInfoHandler;
    /**
     * Sequence number returned by the latest user_info_set_req. A password reply whose msgSeq
     * differs is dropped, so only the newest request's reply closes the loading dialog and changes
     * the stored password.
     */
    int requestSeq = 0;

    LinearLayout pwdLayout;

    /**
     * True while the soft keyboard is judged hidden. onGlobalLayout updates it from the visible
     * window height, and the touch and submit handlers set it back to true after asking the input
     * method to hide.
     */
    boolean keyboardHidden = true;
    /**
     * Kept in a field so that onResume registers the layout listener only once across repeated
     * resumes.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Country names in the order of R.array.country_group, so an index into this list is also an
     * index into that array; filled once in initViews.
     */
    List<String> countryNames = new ArrayList<String>();
    /**
     * Maps a dialing code to a country name, built from the same array; on a duplicate code the
     * later entry wins because put overwrites.
     */
    Map<String, String> countryNameByCode = new HashMap<String, String>();

    /**
     * Current dialing code without a plus sign. updateCountryCode branches on this field, so
     * callers assign it before calling.
     */
    String countryCode = "";
    LinearLayout countryCodeLayout;
    TextView countryNameView;
    /**
     * Position in countryNames of the selected country, or -1 for none. It is sent to the country
     * chooser as selectionPostion and read back from its result.
     */
    int selectedCountryIndex = -1;

    TabHost tabHost;
    /**
     * Writes pendingValue into one input chosen by the message's what code; created in
     * bindListeners.
     */
    Handler messageHandler;
    /**
     * 0 for the profile tab and 1 for the password tab, the same indices as tabIcons and the tabId
     * extra.
     */
    int currentTab;

    /**
     * onBackPressed clears this so the next onStop skips BusinessLoginActivity.prepareContext;
     * onStop sets it back to true afterwards.
     */
    private boolean shouldLogoutOnStop = true;
    /**
     * Tab icons in creation order. onTabChanged reads indices 0 and 1, and the two createTabView
     * calls in onCreate provide both.
     */
    public List<ImageView> tabIcons = new ArrayList<ImageView>();

    String pendingText = "";
    /**
     * Text that messageHandler copies into the field selected by the what code.
     */
    String pendingValue = "";
    boolean pendingFlag = false;
    /**
     * Maps a request sequence number, written as a decimal string, to the new password already
     * encrypted with Constants.getEncriptyKey. On a successful reply the handler copies that entry
     * into Constants.pwd.
     */
    public static Map<String, String> pendingPasswords = new HashMap<String, String>();

    /**
     * Keeps the password submit button enabled only while all three password fields are non-blank
     * after trimming. One instance is attached to each field, so typing in any of them re-checks
     * all three.
     */
    private class PasswordTextWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String oldPwd = oldPwdInput.getText().toString().trim();
            String newPwd = newPwdInput.getText().toString().trim();
            String repPwd = repeatPwdInput.getText().toString().trim();
            // Example: old "abc", new "x1" and repeat " " trim to a blank repeat, so the button
            // stays disabled and light grey.
            if (!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(repPwd)) {
                submitButton.setEnabled(true);
                submitButton.setTextColor(getResources().getColor(R.color.blue));
            } else {
                submitButton.setEnabled(false);
                submitButton.setTextColor(Color.LTGRAY);
            }
        }
    }

    /**
     * Shows a dialog with the standard title, the given message and a single OK button that only
     * dismisses it; the negative button is hidden.
     */
    private void showMessageDialog(int messageRes) {
        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
        builder.setMessageRes(messageRes);
        builder.setTitleRes(R.string.dialog_title);
        builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeHidden(true);
        builder.buildAlertDialog().show();
    }
    
	/**
	 * Builds one tab indicator from main_activity_tab_item. lay_tab_parent is emptied, the icon
	 * and label are set, and lay_tab is returned rather than the inflated root. Each call appends
	 * its icon to tabIcons, so the call order fixes each tab's icon index.
	 */
	public View createTabView(String text, int drawableId) {
		View view = LayoutInflater.from(this).inflate(R.layout.main_activity_tab_item, null);
		LinearLayout layParent = (LinearLayout) view.findViewById(R.id.lay_tab_parent);
        RelativeLayout layTab = (RelativeLayout) view.findViewById(R.id.lay_tab);
		ImageView img = (ImageView) view.findViewById(R.id.tab_img);
		TextView tv_new = (TextView)view.findViewById(R.id.tv_new);
		TextView tv_text = (TextView) view.findViewById(R.id.tab_tv);
		layParent.removeAllViews();
		img.setImageResource(drawableId);
		tabIcons.add(img);
		tv_text.setText(text);
		return layTab;
	}
    /**
     * 初始化用户操作的handler
     */
    public void initUserInfoHandler() {
        // The handler is created in onCreate on the main thread, so its branches can update views
        // directly. The result dialogs appear only while Constants.mContext is still a
        // PasswordChangeActivity, so no dialog is raised once another screen has taken over the
        // context.
        userInfoHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Bundle data = msg.getData();
                    // A missing result reads as 0 and falls through to the failure dialog. The
                    // boxed Byte is unboxed for the comparisons below.
                    Byte result = data.getByte("result", (byte) 0);
                    int msgSeq = data.getInt("msgSeq");
                    // Replies for an older request, and replies arriving while offline, return
                    // here before the loading dialog is dismissed.
                    if(msgSeq != requestSeq || Constants.isOffline) return;
                    if(loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    DebugLog.log("user_info_set_res", "result="+result);
                    // Success needs both result 1 and a stored pending password for this sequence.
                    // Without the stored entry, a result of 1 takes the failure path.
                    if(result == 1 && pendingPasswords.get(msgSeq+"") != null) {
                        // Constants.pwd holds the encrypted form, the same form the submit handler
                        // decrypts to check the old password.
                        Constants.pwd = pendingPasswords.get(msgSeq+"");
                        if (oldPwdInput != null && newPwdInput != null && repeatPwdInput != null) {
                            oldPwdInput.setText("");
                            newPwdInput.setText("");
                            repeatPwdInput.setText("");
                        }
                        // Broadcasts the exit action with type 5, carrying the encrypted new
                        // password as newPwd.
                        Intent intent = new Intent("com.zallania.jalsatec.broadcastreceiver.exit");
                        intent.putExtra("type", 5);
                        intent.putExtra("newPwd", Constants.pwd);
                        sendBroadcast(intent);
                        // For accounts containing '@', the encrypted password is also stored in
                        // the private mysettings preferences under the account name followed by
                        // encrypt_pwd. commit writes synchronously on this thread.
                        if(Constants.account.indexOf("@") >= 0) {
                            SharedPreferences.Editor mysettingsEditor = getSharedPreferences("mysettings", MODE_PRIVATE).edit();
                            mysettingsEditor.putString(Constants.account+"encrypt_pwd", Constants.pwd);
                            mysettingsEditor.commit();
                        }
                        if(Constants.mContext != null && Constants.mContext instanceof PasswordChangeActivity) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                            builder.setMessageRes(R.string.passwordActivity_str5);
                            builder.setNegativeHidden(true);
                            builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Closing the success dialog also leaves the screen through
                                    // onBackPressed, which stops onStop from calling
                                    // prepareContext.
                                    onBackPressed();
                                }
                            });
                            builder.buildAlertDialog().show();
                        }
                    } else if(result == 3) {
                        // Result 3 is shown inline under the new password field instead of in a
                        // dialog.
                        newPwdErrorView.setVisibility(View.VISIBLE);
                        newPwdErrorView.setText(R.string.pwd_error_info7);
                    } else {
                        if(Constants.mContext != null && Constants.mContext instanceof PasswordChangeActivity) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                            builder.setMessageRes(R.string.passwordActivity_str6);
                            builder.setNegativeHidden(true);
                            builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.buildAlertDialog().show();
                        }
                    }
                } else if (msg.what == 2) {
                    // The profile reply carries no sequence check, so any what 2 message dismisses
                    // the loading dialog.
                    if(loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Bundle data = msg.getData();
                    byte result = data.getByte("result");
                    if (result == 1) {
                        // On success the input values, including email, country code and phone,
                        // are copied back into businessUser. Later hasProfileChanged calls then
                        // compare against what was just saved.
                        BackgroundViewModel.businessUser.setEmail(emailInput.getText().toString());
                        BackgroundViewModel.businessUser.setPhoneCountryCode(countryCodeInput.getText().toString());
                        BackgroundViewModel.businessUser.setCellPhone(phoneInput.getText().toString());

                        BackgroundViewModel.businessUser.setFirstName(firstNameInput.getText().toString());
                        BackgroundViewModel.businessUser.setLastName(lastNameInput.getText().toString());
                        // The display name is first and last name joined by one space; for example
                        // "Ann" and "Lee" give "Ann Lee".
                        if(Constants.loginUser != null && BackgroundViewModel.businessUser != null)
                            Constants.loginUser.setName(BackgroundViewModel.businessUser.getFirstName() + " " + BackgroundViewModel.businessUser.getLastName());

                        Logger.log("devtag", "profile_ext_req");
                        // Clearing is_profile_ext_res before org_info_req marks profile data as
                        // not received. Tab changes and onCreate check the same flag before asking
                        // again.
                        JNIMsgProxy.is_profile_ext_res = false;
                        JniRequestSender.msgProxy.org_info_req();
                        if(Constants.mContext != null && Constants.mContext instanceof PasswordChangeActivity) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                            builder.setMessageRes(R.string.emergency_str88);
                            builder.setNegativeHidden(true);
                            builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    onBackPressed();
                                }
                            });
                            builder.buildAlertDialog().show();
                        }
                    } else {
                        if(Constants.mContext != null && Constants.mContext instanceof PasswordChangeActivity) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                            builder.setMessageRes(R.string.emergency_str89);
                            builder.setNegativeHidden(true);
                            builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.buildAlertDialog().show();
                        }
                    }
                } else if(msg.what == 3) {
                    // what 3 re-runs fillProfileFields, which refills the inputs only if they are
                    // all blank.
                    fillProfileFields();
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Chooses the country name shown beside the dialing code. For codes 1, 7, 44 and 61 it
     * inspects the leading digits of nationalNumber, picks one special_country_codes name, and
     * stores that name's position in countryNames in selectedCountryIndex. It then shows the name
     * with "(+code)" or falls back to a lookup by code. It branches on the countryCode field, not
     * on pcountryCode.
     */
    public void updateCountryCode(String pcountryCode, String nationalNumber) {
        // Indices 0 to 9 of this array are read below, and each branch uses one fixed index.
        String[] specialCodes = getResources().getStringArray(R.array.special_country_codes);
        String countryName = "";
        // A null or empty number skips all prefix logic and goes straight to the lookup by dialing
        // code at the end.
        if(nationalNumber != null && !nationalNumber.equals("")) {
            if (countryCode.equals("1")) {
                boolean isCanada = false;
                boolean isCaribbeans = false;
                // Numbers longer than three digits are tested on their first three; shorter ones
                // are tested whole.
                if (nationalNumber.length() > 3) {
                    String code = nationalNumber.substring(0, 3);
                    String needCaribbeansCode = "780|403|250|604|807|519|204|506|709|867|902|519|705|613|807|416|905|514|450|418|819|306|867|204";
                    String needCaribbeansQCode = "226|289|306|403|416|418|450|506|514|519|604|613|647|705|709|778|780|819|867|902";
                    String caribbeansCode1 = "787";
                    String caribbeansCode2 = "939";
                    // Membership is tested with String.contains on the pipe-joined list, so the
                    // prefix is searched for as a substring of that whole string.
                    if (needCaribbeansCode.contains(code) || needCaribbeansQCode.contains(code)) {
                        isCanada = true;
                    }
                    if (caribbeansCode1.contains(code) || caribbeansCode2.contains(code)) {
                        isCaribbeans = true;
                    }
                } else {
                    String code = nationalNumber;
                    String needCaribbeansCode = "780|403|250|604|807|519|204|506|709|867|902|519|705|613|807|416|905|514|450|418|819|306|867|204";
                    String needCaribbeansQCode = "226|289|306|403|416|418|450|506|514|519|604|613|647|705|709|778|780|819|867|902";
                    String caribbeansCode1 = "787";
                    String caribbeansCode2 = "939";
                    if (needCaribbeansCode.contains(code) || needCaribbeansQCode.contains(code)) {
                        isCanada = true;
                    }
                    if (caribbeansCode1.contains(code) || caribbeansCode2.contains(code)) {
                        isCaribbeans = true;
                    }
                }
                // isCanada is checked first, so it wins if both flags are set; with neither set,
                // specialCodes[2] is used. The loops have no break, so the last equal name in
                // countryNames sets the index.
                if (isCanada) {
                    countryName = specialCodes[0];
                    for (int i = 0; i < countryNames.size(); i++) {
                        String name = countryNames.get(i);
                        if (name.equals(countryName)) {
                            selectedCountryIndex = i;
                        }
                    }
                } else if (isCaribbeans) {
                    countryName = specialCodes[1];
                    for (int i = 0; i < countryNames.size(); i++) {
                        String name = countryNames.get(i);
                        if (name.equals(countryName)) {
                            selectedCountryIndex = i;
                        }
                    }
                } else {
                    countryName = specialCodes[2];
                    for (int i = 0; i < countryNames.size(); i++) {
                        String name = countryNames.get(i);
                        if (name.equals(countryName)) {
                            selectedCountryIndex = i;
                        }
                    }
                }
            } else if(countryCode.equals("7")) {
                // Needs at least two digits, and only the first digit is tested. For example
                // "7012345678" takes specialCodes[3] and "9012345678" takes specialCodes[4]. A
                // one-digit number leaves selectedCountryIndex as it was.
                if(nationalNumber.length() > 1) {
                    String codeString = nationalNumber.substring(0, 1);
                    String needFilterCode = "6|7";
                    if(needFilterCode.contains(codeString)) {
                        countryName = specialCodes[3];
                        for (int i = 0; i < countryNames.size(); i++) {
                            String name = countryNames.get(i);
                            if (name.equals(countryName)) {
                                selectedCountryIndex = i;
                            }
                        }
                    } else {
                        countryName = specialCodes[4];
                        for (int i = 0; i < countryNames.size(); i++) {
                            String name = countryNames.get(i);
                            if (name.equals(countryName)) {
                                selectedCountryIndex = i;
                            }
                        }
                    }
                }
            } else if(countryCode.equals("44")) {
                // With more than four digits, the first four are tested: "1624" picks
                // specialCodes[5], a leading 7 picks specialCodes[6], and anything else changes
                // nothing. Trace: "1624123456" gives code "1624", which selects specialCodes[5].
                if(nationalNumber.length() > 4) {
                    String code = nationalNumber.substring(0, 4);
                    String isleOfMan = "1624";
                    String jerseyCode = "7";
                    if(code.equals(isleOfMan)) {
                        countryName = specialCodes[5];
                        for (int i = 0; i < countryNames.size(); i++) {
                            String name = countryNames.get(i);
                            if (name.equals(countryName)) {
                                selectedCountryIndex = i;
                            }
                        }
                    } else if(code.indexOf(jerseyCode) == 0) {
                        countryName = specialCodes[6];
                        for (int i = 0; i < countryNames.size(); i++) {
                            String name = countryNames.get(i);
                            if (name.equals(countryName)) {
                                selectedCountryIndex = i;
                            }
                        }
                    }
                } else {
                    // Four digits or fewer are tested whole, so "1624" itself still matches but
                    // "162" does not.
                    String code = nationalNumber;
                    String isleOfMan = "1624";
                    String jerseyCode = "7";
                    if(code.equals(isleOfMan)) {
                        countryName = specialCodes[5];
                        for (int i = 0; i < countryNames.size(); i++) {
                            String name = countryNames.get(i);
                            if (name.equals(countryName)) {
                                selectedCountryIndex = i;
                            }
                        }
                    } else if(code.indexOf(jerseyCode) == 0) {
                        countryName = specialCodes[6];
                        for (int i = 0; i < countryNames.size(); i++) {
                            String name = countryNames.get(i);
                            if (name.equals(countryName)) {
                                selectedCountryIndex = i;
                            }
                        }
                    }
                }
            } else if(countryCode.equals("61")) {
                // Order of tests: a first digit of 8 gives specialCodes[8]. Otherwise a first
                // three of 147 or 145, or a first digit of 4, gives specialCodes[7], and anything
                // else gives specialCodes[9]. A number shorter than three digits that does not
                // start with 8 makes substring(0, 3) throw, and the empty catch leaves the index
                // unchanged.
                try {
                    String first = nationalNumber.substring(0, 1);
                    if(first.equals("8")) {
                        countryName = specialCodes[8];
                        for (int i = 0; i < countryNames.size(); i++) {
                            String name = countryNames.get(i);
                            if (name.equals(countryName)) {
                                selectedCountryIndex = i;
                            }
                        }
                    } else {
                        String code = nationalNumber.substring(0, 3);
                        String macquarieIslandAustralia = "147";
                        String macquarieIslandAustralia2 = "145";
                        if(code.equals(macquarieIslandAustralia) || code.equals(macquarieIslandAustralia2) || first.equals("4")) {
                            countryName = specialCodes[7];
                            for (int i = 0; i < countryNames.size(); i++) {
                                String name = countryNames.get(i);
                                if (name.equals(countryName)) {
                                    selectedCountryIndex = i;
                                }
                            }
                        } else {
                            countryName = specialCodes[9];
                            for (int i = 0; i < countryNames.size(); i++) {
                                String name = countryNames.get(i);
                                if (name.equals(countryName)) {
                                    selectedCountryIndex = i;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            // selectedCountryIndex is not reset on entry, so an index from an earlier call or from
            // the chooser is used when no branch above set one. The name is the part of the
            // country_group entry before its first comma. A bad index, or an entry without a
            // comma, throws, and both views then stay unchanged.
            if (selectedCountryIndex >= 0) {
                try {
                    countryName = getResources().getStringArray(R.array.country_group)[selectedCountryIndex];
                    countryName = countryName.substring(0, countryName.indexOf(","));
                    if(countryName != null) {
                        countryNameView.setText(countryName);
                        countryCodeView.setText("(+" + countryCode + ")");
                    }
                } catch (Exception e) {

                }
            } else if(countryCode == null || countryCode.equals("")) {
                // Without an index: an empty code clears both views, and a known code shows its
                // name from countryNameByCode. An unknown code shows the EditAccountActivity_str31
                // text and clears the code view.
                countryNameView.setText("");
                countryCodeView.setText("");
            } else if(countryNameByCode.get(countryCode) != null){
                countryNameView.setText(countryNameByCode.get(countryCode));
                countryCodeView.setText("(+" + countryCode  + ")");
            } else {
                countryNameView.setText(R.string.EditAccountActivity_str31);
                countryCodeView.setText("");
            }
        } else {
            // Same fallback when there is no number to inspect; selectedCountryIndex is neither
            // read nor changed here.
            if(countryCode == null || countryCode.equals("")) {
                countryNameView.setText("");
                countryCodeView.setText("");
            } else if(countryNameByCode.get(countryCode) != null){
                countryNameView.setText(countryNameByCode.get(countryCode));
                countryCodeView.setText("(+" + countryCode  + ")");
            } else {
                countryNameView.setText(R.string.EditAccountActivity_str31);
                countryCodeView.setText("");
            }
        }
    }

    /**
     * Refills the inputs from businessUser only when every input it checks is blank, so text being
     * edited is not overwritten; countryCodeInput is not part of that check. In both branches the
     * phone and email rows and the country display are refreshed. Any exception is swallowed, so a
     * failure part-way leaves earlier fields already set.
     */
    public void fillProfileFields() {
        try {
            if(firstNameInput.getText().toString().trim().equals("") &&
                    lastNameInput.getText().toString().trim().equals("") &&
                    emailInput.getText().toString().trim().equals("") &&
                    extraInput4.getText().toString().trim().equals("") &&
                    phoneInput.getText().toString().trim().equals("") &&
                    extraInput6.getText().toString().trim().equals("") &&
                    extraInput7.getText().toString().trim().equals("") &&
                    extraInput8.getText().toString().trim().equals("") &&
                    extraInput9.getText().toString().trim().equals("") &&
                    extraInput10.getText().toString().trim().equals("") &&
                    extraInput11.getText().toString().trim().equals("") &&
                    extraInput12.getText().toString().trim().equals("") &&
                    extraInput14.getText().toString().trim().equals("")) {

                firstNameInput.setText(BackgroundViewModel.businessUser.getFirstName());
                lastNameInput.setText(BackgroundViewModel.businessUser.getLastName());
                emailInput.setText(BackgroundViewModel.businessUser.getEmail());
                extraInput4.setText(BackgroundViewModel.businessUser.getLoginId());
                countryCodeInput.setText(BackgroundViewModel.businessUser.getPhoneCountryCode());
                phoneInput.setText(BackgroundViewModel.businessUser.getCellPhone());
                extraInput6.setText(BackgroundViewModel.businessUser.getTitle());
                extraInput7.setText(BackgroundViewModel.businessUser.getGender());
                extraInput8.setText(BackgroundViewModel.businessUser.getAddress());
                extraInput9.setText(BackgroundViewModel.businessUser.getExtra9());
                extraInput10.setText(BackgroundViewModel.businessUser.getExtra10());
                extraInput11.setText(BackgroundViewModel.businessUser.getExtra11());
                extraInput12.setText(BackgroundViewModel.businessUser.getExtra12());
                extraInput14.setText(BackgroundViewModel.businessUser.getDepartment());
                countryCode = BackgroundViewModel.businessUser.getPhoneCountryCode();
                // The phone row shows code and number joined with no separator; for example "44"
                // and "7700900000" give "447700900000".
                String cellphoneStr = BackgroundViewModel.businessUser.getPhoneCountryCode() + BackgroundViewModel.businessUser.getCellPhone();
                cellphoneView.setText(cellphoneStr);
                emailView.setText(BackgroundViewModel.businessUser.getEmail());

                updateCountryCode(countryCode, BackgroundViewModel.businessUser.getCellPhone());
            } else {
                countryCode = BackgroundViewModel.businessUser.getPhoneCountryCode();
                String cellphoneStr = BackgroundViewModel.businessUser.getPhoneCountryCode() + BackgroundViewModel.businessUser.getCellPhone();
                cellphoneView.setText(cellphoneStr);
                emailView.setText(BackgroundViewModel.businessUser.getEmail());
                updateCountryCode(countryCode, BackgroundViewModel.businessUser.getCellPhone());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Enables the profile submit with the blue text colour when hasProfileChanged finds a
     * difference, and otherwise disables it and greys it. Every profile text watcher and
     * onActivityResult call this.
     */
    public void updateSubmitState() {
        if(hasProfileChanged()) {
            profileSubmitView.setEnabled(true);
            profileSubmitView.setTextColor(getResources().getColor(R.color.blue_text_color));
        } else {
            profileSubmitView.setEnabled(false);
            profileSubmitView.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * Wires every listener, the field-writing messageHandler, the input filters and both submit
     * actions. It uses views assigned in initViews and the tabHost and tabIcons set up in
     * onCreate, so it must run after both.
     */
    public void bindListeners() {
        // Phone and email are not edited inline. Each row opens MyVerifyInfoActivity with request
        // code 2: type 3 with the current phone, or type 2 with the current email.
        cellphoneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String countryCode = BackgroundViewModel.businessUser.getPhoneCountryCode();
                String plainValue = BackgroundViewModel.businessUser.getCellPhone();

                Intent intent = new Intent();
                intent.setClass(PasswordChangeActivity.this, MyVerifyInfoActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("phone", BackgroundViewModel.businessUser.getCellPhone());
                startActivityForResult(intent, 2);
            }
        });
        emailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PasswordChangeActivity.this, MyVerifyInfoActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("mailbox", BackgroundViewModel.businessUser.getEmail());
                startActivityForResult(intent, 2);
            }
        });

        // Each profile watcher only re-runs updateSubmitState. Watchers on fields that
        // hasProfileChanged does not compare still fire, but they cannot change its answer.
        firstNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lastNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        extraInput4.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        countryCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        extraInput7.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        extraInput8.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        extraInput9.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        extraInput10.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        extraInput11.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        extraInput6.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        extraInput12.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        extraInput14.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Checks on losing focus: a blank first name shows its error and a non-blank one hides it.
        // Gaining focus does nothing.
        firstNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String username = firstNameInput.getText().toString().trim();
                    if (username.equals("")) {
                        firstNameErrorView.setVisibility(View.VISIBLE);
                    } else {
                        firstNameErrorView.setVisibility(View.GONE);
                    }
                }
            }
        });
        lastNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String lastName = lastNameInput.getText().toString().trim();
                    if (lastName.equals("")) {
                        lastNameErrorView.setVisibility(View.VISIBLE);
                    } else {
                        lastNameErrorView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Both back arrows go through onBackPressed, so shouldLogoutOnStop is cleared before the
        // screen finishes.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        backButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Opens ChooseCountryCodeActivity with request code 1, passing the current code and list
        // position; onActivityResult handles its reply under result code 1.
        countryCodeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PasswordChangeActivity.this, ChooseCountryCodeActivity.class);
                intent.putExtra("countryCode", ""+countryCode);
                intent.putExtra("selectionPostion", selectedCountryIndex);
                startActivityForResult(intent, 1);
            }
        });
        // Touching the layout hides a visible keyboard. toggleSoftInput flips the current state,
        // so the keyboardHidden check stops it from opening a hidden keyboard. Returning false
        // lets the touch carry on to child views.
        pwdLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        // Same keyboard handling for touches on the scroll view.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        // what codes map to fields: 1 first name, 2 country code, 3 last name, 4 email, 5 phone, 6
        // extraInput7, 7 extraInput6, 8 extraInput8, 9 extraInput14. The cursor moves to the end
        // of the text. setSelection throws if a filter shortened the text below pendingValue's
        // length, and the empty catch ignores that.
        messageHandler = new Handler() {
            public void handleMessage(Message msg) {
                if(msg.what == 1) {
                    firstNameInput.setText(pendingValue);
                    try {
                        firstNameInput.setSelection(pendingValue.length());
                    } catch (Exception e) {

                    }
                } else if(msg.what == 2) {
                    countryCodeInput.setText(pendingValue);
                    try {
                        countryCodeInput.setSelection(pendingValue.length());
                    } catch (Exception e) {

                    }
                } else if(msg.what == 3) {
                    lastNameInput.setText(pendingValue);
                    try {
                        lastNameInput.setSelection(pendingValue.length());
                    } catch (Exception e) {

                    }
                } else if(msg.what == 4) {
                    emailInput.setText(pendingValue);
                    try {
                        emailInput.setSelection(pendingValue.length());
                    } catch (Exception e) {

                    }
                } else if(msg.what == 5) {
                    phoneInput.setText(pendingValue);
                    try {
                        phoneInput.setSelection(pendingValue.length());
                    } catch (Exception e) {

                    }
                } else if(msg.what == 6) {
                    extraInput7.setText(pendingValue);
                    try {
                        extraInput7.setSelection(pendingValue.length());
                    } catch (Exception e) {

                    }
                } else if(msg.what == 7) {
                    extraInput6.setText(pendingValue);
                    try {
                        extraInput6.setSelection(pendingValue.length());
                    } catch (Exception e) {

                    }
                } else if(msg.what == 8) {
                    extraInput8.setText(pendingValue);
                    try {
                        extraInput8.setSelection(pendingValue.length());
                    } catch (Exception e) {

                    }
                } else if(msg.what == 9) {
                    extraInput14.setText(pendingValue);
                    try {
                        extraInput14.setSelection(pendingValue.length());
                    } catch (Exception e) {

                    }
                }
                super.handleMessage(msg);
            }
        };

        //setup filter
        EmojiFilter countryCodeFilter = new EmojiFilter();
        // The country code is capped at 10 bytes, the size of its slot at offset 140 in the
        // profile buffer.
        countryCodeFilter.setMaxByteLength(10);
        countryCodeInput.setFilters(new InputFilter[]{countryCodeFilter});

        EmojiFilter firstFilter = new EmojiFilter();
        // One 20-byte filter instance is shared by first and last name, matching their two 20-byte
        // slots.
        firstFilter.setMaxByteLength(20);

        firstNameInput.setFilters(new InputFilter[]{firstFilter});

        lastNameInput.setFilters(new InputFilter[]{firstFilter});
        EmojiFilter mailFilter = new EmojiFilter();
        // 50 bytes matches the email slot at offsets 40 to 89.
        mailFilter.setMaxByteLength(50);
        emailInput.setFilters(new InputFilter[]{mailFilter});

        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String email = emailInput.getText().toString().trim();
                    if (email.equals("")|| email.matches("[\\w\\.\\-\\!\\#\\$\\%\\&\\'\\*\\+\\-\\/\\=\\?\\^\\_\\`\\{\\|\\}\\~]+@([\\w\\-]+\\.)+([A-Za-z]{2,6})$") || email.trim().equals(BackgroundViewModel.businessUser.getEmail().trim())) {
                        emailErrorView.setVisibility(View.GONE);
                    } else {
                        emailErrorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Phone 15, extraInput7 10, extraInput6 15, extraInput8 15, extraInput14 50, extraInput9 50,
        // extraInput10 100 and extraInput12 50 bytes, again matching their slots.
        EmojiFilter cellphoneFilter = new EmojiFilter();
        cellphoneFilter.setMaxByteLength(15);
        phoneInput.setFilters(new InputFilter[]{cellphoneFilter});
        EmojiFilter extra7Filter = new EmojiFilter();
        extra7Filter.setMaxByteLength(10);
        extraInput7.setFilters(new InputFilter[]{extra7Filter});
        EmojiFilter extra6Filter = new EmojiFilter();
        extra6Filter.setMaxByteLength(15);
        extraInput6.setFilters(new InputFilter[]{extra6Filter});
        EmojiFilter extra8Filter = new EmojiFilter();
        extra8Filter.setMaxByteLength(15);
        extraInput8.setFilters(new InputFilter[]{extra8Filter});
        EmojiFilter extra14Filter = new EmojiFilter();
        extra14Filter.setMaxByteLength(50);
        extraInput14.setFilters(new InputFilter[]{extra14Filter});
        EmojiFilter extra9Filter = new EmojiFilter();
        extra9Filter.setMaxByteLength(50);
        extraInput9.setFilters(new InputFilter[]{extra9Filter});
        EmojiFilter extra10Filter = new EmojiFilter();
        extra10Filter.setMaxByteLength(100);
        extraInput10.setFilters(new InputFilter[]{extra10Filter});
        EmojiFilter extra12Filter = new EmojiFilter();
        extra12Filter.setMaxByteLength(50);
        extraInput12.setFilters(new InputFilter[]{extra12Filter});

        //handle tab
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            // Resets both icons, then marks the selected one and sets currentTab and
            // BackgroundViewModel.alertCount to 0 for "one" or 1 for "two". Both submit views are
            // made visible on every change, whichever tab is chosen.
            @Override
            public void onTabChanged(String tabId) {
                profileSubmitView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                tabIcons.get(0).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_profile_icon1));
                tabIcons.get(1).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_profile_icon2));
                if (tabId.equalsIgnoreCase("one")) {
                    BackgroundViewModel.alertCount = 0;
                    currentTab = 0;
                    tabIcons.get(0).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_profile_current_icon1));
                } else if (tabId.equalsIgnoreCase("two")) {
                    BackgroundViewModel.alertCount = 1;
                    currentTab = 1;
                    tabIcons.get(1).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_profile_current_icon2));
                }

                // The selected label gets the fixed ARGB colour and the others get tab_text_color;
                // a child without tab_tv throws and the catch skips it.
                for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++){
                    int current = currentTab;
                    try {
                        if (i == current) {
                            TextView tv = (TextView)tabHost.getTabWidget().getChildAt(currentTab).findViewById(R.id.tab_tv);
                            Logger.log("devtag","tv==null"+(tv == null));
                            tv.setTextColor(Color.argb(255,2,154,228));
                        } else {
                            ((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(
                                    R.id.tab_tv)).setTextColor(getResources().getColor(R.color.tab_text_color));
                        }
                    } catch (Exception e) {

                    }
                }
                // Switching to the profile tab while online asks for profile data again if it has
                // not yet arrived.
                if(tabId.equals("one") && !Constants.isOffline) {
                    if(JNIMsgProxy.is_profile_ext_res == false) {
                        Logger.log("devtag", "profile_ext_req");
                        JniRequestSender.msgProxy.org_info_req();
                    }
                }
            }
        });

        // Starts disabled and grey until a watcher finds a change.
        profileSubmitView.setEnabled(false);
        profileSubmitView.setTextColor(getResources().getColor(R.color.gray));
        // Profile submit: hides the keyboard, refuses when offline or unchanged, and validates
        // names and email. It then packs a 461-byte header plus the licences and sends it. Nothing
        // is sent unless both names are non-blank and commit is still true.
        profileSubmitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if(Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(PasswordChangeActivity.this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeHidden(true);
                    MyMessageDialog dialog = builder.buildAlertDialog();
                    dialog.show();
                    return;
                } else {
                    try {
                        // If hasProfileChanged throws, the catch swallows it and submission
                        // continues as if something had changed.
                        if(!hasProfileChanged()) {
                            Toast.makeText(PasswordChangeActivity.this, R.string.nochanged, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {

                    }
                }
                boolean commit = true;
                // Name errors are shown here but do not clear commit; the check further down is
                // what blocks sending.
                if(firstNameInput.getText().toString().trim().equals("")) {
                    firstNameErrorView.setVisibility(View.VISIBLE);
                } else {
                    firstNameErrorView.setVisibility(View.GONE);
                }
                if(lastNameInput.getText().toString().trim().equals("")) {
                    lastNameErrorView.setVisibility(View.VISIBLE);
                } else {
                    lastNameErrorView.setVisibility(View.GONE);
                }
                String email = emailInput.getText().toString().trim();
                // Same email rule as the blur check. Only this failure clears commit and scrolls
                // to the top.
                if(email.equals("")||email.matches("[\\w\\.\\-\\!\\#\\$\\%\\&\\'\\*\\+\\-\\/\\=\\?\\^\\_\\`\\{\\|\\}\\~]+@([\\w\\-]+\\.)+([A-Za-z]{2,6})$") || email.trim().equals(BackgroundViewModel.businessUser.getEmail().trim())) {
                    emailErrorView.setVisibility(View.GONE);
                } else {
                    emailErrorView.setVisibility(View.VISIBLE);
                    commit = false;
                    scrollView.smoothScrollTo(0, 0);
                }

                // An empty name or a bad email scrolls to the top with its error already shown;
                // otherwise the buffer is built.
                if (firstNameInput.getText().toString().trim().equals("")
                        || lastNameInput.getText().toString().trim().equals("")) {
                    scrollView.smoothScrollTo(0, 0);
                } else if(!commit) {
                    scrollView.smoothScrollTo(0, 0);
                } else {
                    String extra1 = extraInput8.getText().toString().trim();
                    String extra2 = phoneInput.getText().toString().trim();
                    String extra3 = extraInput6.getText().toString().trim();

                    // The dialog is created before the size checks but shown only just before
                    // sending, so the dismiss calls in the early returns are guarded by isShowing.
                    loadingDialog = new ContentDialog(Constants.mContext,
                            R.layout.view_tips_loading2);
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);

                    int licenseSize = BackgroundViewModel.businessUser.getLicenseSize();

                    // 461 fixed bytes followed by 30 bytes per license
                    int size = licenseSize * 30 + 461;

                    // Worked size: licenseSize 2 gives 2 * 30 + 461 = 521 bytes. A new array is
                    // all zeros, so each text slot is zero-padded after its content.
                    byte[] profile = new byte[size];
                    //first
                    byte[] firstNameText = new byte[20];
                    // getBytes uses the default charset, so a multi-byte character counts as more
                    // than one byte. More than 20 bytes aborts with a toast before anything is
                    // sent, and exactly 20 fills the slot with no zero after it.
                    if(firstNameInput.getText().toString().trim().getBytes().length > 20) {
                        Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str109, Toast.LENGTH_SHORT).show();
                        if(loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        return;
                    }
                    // The text goes into a 20-byte scratch array first, and then the full 20 bytes
                    // go to offsets 0 to 19.
                    System.arraycopy(firstNameInput.getText().toString().trim().getBytes(), 0, firstNameText, 0, firstNameInput.getText().toString().trim().getBytes().length);
                    System.arraycopy(firstNameText, 0, profile, 0, 20);
                    //last
                    byte[] lastNameText = new byte[20];
                    if(lastNameInput.getText().toString().trim().getBytes().length > 20) {
                        Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str110, Toast.LENGTH_SHORT).show();
                        if(loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        return;
                    }
                    System.arraycopy(lastNameInput.getText().toString().trim().getBytes(), 0, lastNameText, 0, lastNameInput.getText().toString().trim().getBytes().length);
                    System.arraycopy(lastNameText, 0, profile, 20, 20);
                    //email 40~89
                    byte[] mailbox = new byte[50];
                    // Email, country code and phone are taken from businessUser rather than from
                    // the input fields.
                    String mailboxStr = BackgroundViewModel.businessUser.getEmail().trim();
                    if(mailboxStr.getBytes().length > 50) {
                        Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str111, Toast.LENGTH_SHORT).show();
                        if(loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        return;
                    }
                    System.arraycopy(mailboxStr.getBytes(), 0, mailbox, 0, mailboxStr.getBytes().length);
                    System.arraycopy(mailbox, 0, profile, 40, 50);
                    //extraInput4 90~139
                    byte[] extra4 = new byte[50];
                    if(extraInput4.getText().toString().trim().getBytes().length > 50) {
                        Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str112, Toast.LENGTH_SHORT).show();
                        if(loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        return;
                    }
                    System.arraycopy(extraInput4.getText().toString().trim().getBytes(), 0, extra4, 0, extraInput4.getText().toString().trim().getBytes().length);
                    // extraInput4 holds the login id and is disabled in initViews, so this slot
                    // carries the value loaded from businessUser.
                    System.arraycopy(extra4, 0, profile, 90, 50);
                    //countryCode 140~149
                    byte[] countryCodeData = new byte[10];
                    String countryCodeStr = BackgroundViewModel.businessUser.getPhoneCountryCode().trim();
                    if(countryCodeStr.getBytes().length > 10) {
                        Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str113, Toast.LENGTH_SHORT).show();
                        if(loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        return;
                    }
                    System.arraycopy(countryCodeStr.getBytes(), 0, countryCodeData, 0, countryCodeStr.getBytes().length);
                    System.arraycopy(countryCodeData, 0, profile, 140, 10);
                    //phone 150~164
                    byte[] phoneData = new byte[15];
                    String phoneDataStr = BackgroundViewModel.businessUser.getCellPhone().trim();
                    if(phoneDataStr.getBytes().length > 15) {
                        Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str114, Toast.LENGTH_SHORT).show();
                        if(loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        return;
                    }
                    System.arraycopy(phoneDataStr.getBytes(), 0, phoneData, 0, phoneDataStr.getBytes().length);
                    System.arraycopy(phoneData, 0, profile, 150, 15);
                    //extraInput6 165~179
                    byte[] extraText6 = new byte[15];
                    if(extraInput6.getText().toString().trim().getBytes().length > 15) {
                        Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str115, Toast.LENGTH_SHORT).show();
                        if(loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        return;
                    }
                    System.arraycopy(extraInput6.getText().toString().trim().getBytes(), 0, extraText6, 0, extraInput6.getText().toString().trim().getBytes().length);
                    System.arraycopy(extraText6, 0, profile, 165, 15);
                    //extraInput7 180~189
                    byte[] extraText7 = new byte[10];
                    if(extraInput7.getText().toString().trim().getBytes().length > 10) {
                        Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str116, Toast.LENGTH_SHORT).show();
                        if(loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        return;
                    }
                    System.arraycopy(extraInput7.getText().toString().trim().getBytes(), 0, extraText7, 0, extraInput7.getText().toString().trim().getBytes().length);
                    System.arraycopy(extraText7, 0, profile, 180, 10);
                    //extraInput8 190~204
                    byte[] extraText8 = new byte[15];
                    if(extraInput8.getText().toString().trim().getBytes().length > 15) {
                        Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str117, Toast.LENGTH_SHORT).show();
                        if(loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        return;
                    }
                    System.arraycopy(extraInput8.getText().toString().trim().getBytes(), 0, extraText8, 0, extraInput8.getText().toString().trim().getBytes().length);
                    System.arraycopy(extraText8, 0, profile, 190, 15);
                    //extraInput9 205~254
                    byte[] extraText9 = new byte[50];
                    System.arraycopy(extraInput9.getText().toString().trim().getBytes(), 0, extraText9, 0, extraInput9.getText().toString().trim().getBytes().length);
                    System.arraycopy(extraText9, 0, profile, 205, 50);
                    //extraInput10 255~354
                    byte[] extraText10 = new byte[100];
                    System.arraycopy(extraInput10.getText().toString().trim().getBytes(), 0, extraText10, 0, extraInput10.getText().toString().trim().getBytes().length);
                    System.arraycopy(extraText10, 0, profile, 255, 100);
                    //extraInput12 355~404
                    byte[] extraText12 = new byte[50];
                    System.arraycopy(extraInput12.getText().toString().trim().getBytes(), 0, extraText12, 0, extraInput12.getText().toString().trim().getBytes().length);
                    System.arraycopy(extraText12, 0, profile, 355, 50);
                    //extraInput14 405~454
                    byte[] extraText14 = new byte[50];
                    if(extraInput14.getText().toString().trim().getBytes().length > 50) {
                        Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str111, Toast.LENGTH_SHORT).show();
                        if(loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        return;
                    }
                    System.arraycopy(extraInput14.getText().toString().trim().getBytes(), 0, extraText14, 0, extraInput14.getText().toString().trim().getBytes().length);
                    System.arraycopy(extraText14, 0, profile, 405, 50);
                    //licence 455~
                    //country 455
                    byte[] country = new byte[1];
                    // Bytes 455 and 456 carry the country and order-count bytes unchanged from
                    // businessUser.
                    country[0] = BackgroundViewModel.businessUser.getCountry();
                    System.arraycopy(country, 0, profile, 455, 1);
                    //order_count 456
                    byte[] orderCount = new byte[1];
                    orderCount[0] = BackgroundViewModel.businessUser.getOrderCount();
                    System.arraycopy(orderCount, 0, profile, 456, 1);
                    //license_size 457
                    byte[] licenseSizeData = ByteUtil.int2byte(BackgroundViewModel.businessUser.getLicenseSize());
                    System.arraycopy(licenseSizeData, 0, profile, 457, 4);
                    //license 461
                    if(BackgroundViewModel.businessUser.getLicense() != null) {
                        System.arraycopy(BackgroundViewModel.businessUser.getLicense(), 0, profile, 461, BackgroundViewModel.businessUser.getLicense().length);
                    }
                    // When offline at this point, nothing is sent and the dialog stays hidden.
                    if(!Constants.isOffline) {
                        loadingDialog.show();
                        JniRequestSender.msgProxy.personal_info_set_req(profile, profile.length);
                    }
                }

            }
        });

        // Password submit: when offline it shows the network dialog; otherwise it clears the three
        // errors and runs the checks in a fixed order, showing only the first failure.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(PasswordChangeActivity.this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeHidden(true);
                    MyMessageDialog dialog = builder.buildAlertDialog();
                    dialog.show();
                    return;
                }
                if(!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                oldPwdErrorView.setVisibility(View.GONE);
                newPwdErrorView.setVisibility(View.GONE);
                confirmErrorView.setVisibility(View.GONE);

                String newPwd=newPwdInput.getText().toString().trim();
                String oldPwd=oldPwdInput.getText().toString().trim();
                String repeatPwd=repeatPwdInput.getText().toString().trim();
                // The trimmed old password must equal Constants.pwd decrypted with
                // Constants.getEncriptyKey. The order of checks is: length, letters and numbers,
                // not containing the account, not matching the email, not the current password,
                // then the repeat. For example, a valid new password that differs from the repeat
                // shows only the confirm error.
                if(!oldPwd.equals( FileCrypto.decryptString(Constants.pwd, Constants.getEncriptyKey()))){
                    oldPwdErrorView.setVisibility(View.VISIBLE);
                    oldPwdErrorView.setText(R.string.old_pwd_error);
                }
                else if(!PasswordTextCheckUtil.isPasswordLengthMatche(newPwd)){
                    newPwdErrorView.setVisibility(View.VISIBLE);
                    newPwdErrorView.setText(R.string.pwd_error_info1);
                }
                else if(!PasswordTextCheckUtil.isContainsLetterAndNumber(newPwd)){
                    newPwdErrorView.setVisibility(View.VISIBLE);
                    newPwdErrorView.setText(R.string.pwd_error_info2);
                }
                else if(!PasswordTextCheckUtil.isMatcheNotContainsAccount(newPwd, Constants.account)){
                    newPwdErrorView.setVisibility(View.VISIBLE);
                    newPwdErrorView.setText(R.string.pwd_error_info4);
                }
                else if(!PasswordTextCheckUtil.isMatcheNotMatcheEmail(newPwd, BackgroundViewModel.businessUser.getEmail())){
                    newPwdErrorView.setVisibility(View.VISIBLE);
                    newPwdErrorView.setText(R.string.pwd_error_info5);
                }
                else if(!PasswordTextCheckUtil.isNotMatcheCurrentPwd(newPwd)){
                    newPwdErrorView.setVisibility(View.VISIBLE);
                    newPwdErrorView.setText(R.string.pwd_error_info6);
                }
                else if(!newPwd.equals(repeatPwd)){
                    confirmErrorView.setVisibility(View.VISIBLE);
                    confirmErrorView.setText(R.string.old_and_new_pwd_nomatch);
                }
                else{
                    // new password at 0, old password at 32
                    byte[] data = new byte[64];
                    // The new password is limited by its 32-byte filter; unused bytes in each
                    // 32-byte half stay zero.
                    String pwd = FileCrypto.decryptString(Constants.pwd, Constants.getEncriptyKey());
                    System.arraycopy(newPwd.getBytes(), 0, data, 0, newPwd.toString().getBytes().length);
                    System.arraycopy(pwd.getBytes(), 0, data, 32, pwd.getBytes().length);
                    loadingDialog = new ContentDialog(PasswordChangeActivity.this,
                            R.layout.view_tips_loading2);
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    if(!Constants.isOffline) {
                        loadingDialog.show();
                        // Tags JniRequestSender with this screen before the request; onDestroy
                        // clears the tag only if it still holds this value.
                        JniRequestSender.sharedText = "PasswordChangeActivity_changePwd";
                        // The returned sequence is kept in requestSeq and keys the encrypted new
                        // password in pendingPasswords; userInfoHandler matches both against the
                        // reply's msgSeq.
                        requestSeq = JniRequestSender.msgProxy.user_info_set_req((byte) 2, data);
                        pendingPasswords.put(requestSeq+"", FileCrypto.encryptString(newPwd, Constants.getEncriptyKey()));
                    } else {
                        // Reached only when the offline flag is set at this point; the dialog was
                        // never shown, and nothing is sent.
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Looks up every view, fills the phone and email rows and every profile input from
     * businessUser, configures the password fields and builds the country tables. Setting
     * Constants.mContext here lets the handler's dialogs appear for the first reply.
     */
    public void initViews() {
        cellphoneLayout = (RelativeLayout) findViewById(R.id.ly_cellphone);
        emailLayout = (RelativeLayout) findViewById(R.id.ly_email);
        emailView = (TextView) findViewById(R.id.tv_email);
        cellphoneView = (TextView) findViewById(R.id.tv_cellphone);
        String cellphoneStr = BackgroundViewModel.businessUser.getPhoneCountryCode() + BackgroundViewModel.businessUser.getCellPhone();
        cellphoneView.setText(cellphoneStr);
        emailView.setText(BackgroundViewModel.businessUser.getEmail());
        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView2 = (TextView) findViewById(R.id.tv_common_title2);
        titleView2.setText(R.string.emergency_str84);
        firstNameErrorView = (TextView)findViewById(R.id.firstname_error_format);
        lastNameErrorView = (TextView)findViewById(R.id.lastname_error_format);
        oldPwdErrorView = (TextView) findViewById(R.id.tv_error_info1);
        newPwdErrorView = (TextView) findViewById(R.id.tv_error_info2);
        confirmErrorView = (TextView) findViewById(R.id.tv_error_info3);
        titleView.setText(R.string.emergency_str83);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton2= (ImageView) findViewById(R.id.back_btn2);
        Constants.mContext = this;
        submitButton = (TextView) findViewById(R.id.tv_send);
        submitButton.setText(R.string.Submit);
        submitButton.setEnabled(false);
        // The password submit starts disabled; PasswordTextWatcher enables it once all three
        // fields hold text.
        submitButton.setTextColor(getResources().getColor(R.color.gray));

        oldPwdInput = (EditText) findViewById(R.id.change_pwd_oldpwd);
        newPwdInput = (EditText) findViewById(R.id.change_pwd_newpwd);
        repeatPwdInput = (EditText) findViewById(R.id.change_pwd_repwd);
        EmojiFilter oldFilter = new EmojiFilter();
        // The old password is capped at 32 bytes. The new and repeat fields share one 32-byte
        // filter configured with setEnableSpaceCharacter(false).
        oldFilter.setMaxByteLength(32);

        oldPwdInput.setFilters(new InputFilter[]{oldFilter});
        EmojiFilter newFilter = new EmojiFilter();
        newFilter.setMaxByteLength(32);
        newFilter.setEnableSpaceCharacter(false);
        newPwdInput.setFilters(new InputFilter[]{newFilter});
        repeatPwdInput.setFilters(new InputFilter[]{newFilter});
        oldPwdInput.addTextChangedListener(new PasswordTextWatcher());
        newPwdInput.addTextChangedListener(new PasswordTextWatcher());
        repeatPwdInput.addTextChangedListener(new PasswordTextWatcher());
        oldPwdInput.setTypeface(Typeface.DEFAULT);
        // PasswordTransformationMethod masks the typed characters in all three password fields.
        oldPwdInput.setTransformationMethod(new PasswordTransformationMethod());
        newPwdInput.setTypeface(Typeface.DEFAULT);
        newPwdInput.setTransformationMethod(new PasswordTransformationMethod());
        repeatPwdInput.setTypeface(Typeface.DEFAULT);
        repeatPwdInput.setTransformationMethod(new PasswordTransformationMethod());

        firstNameInput = (EditText) findViewById(R.id.edit1);
        lastNameInput = (EditText) findViewById(R.id.edit2);
        emailInput = (EditText) findViewById(R.id.edit3);
        extraInput4 = (EditText) findViewById(R.id.edit4);
        countryCodeInput = (EditText) findViewById(R.id.edit5);
        phoneInput = (EditText) findViewById(R.id.edit6);
        extraInput7 = (EditText) findViewById(R.id.edit7);
        extraInput8 = (EditText) findViewById(R.id.edit8);
        extraInput9 = (EditText) findViewById(R.id.edit9);
        extraInput10 = (EditText) findViewById(R.id.edit10);
        extraInput11 = (EditText) findViewById(R.id.edit11);
        // Layout ids and field names do not line up one to one: edit12 is extraInput6 and edit13
        // is extraInput12.
        extraInput6 = (EditText) findViewById(R.id.edit12);
        extraInput12 = (EditText) findViewById(R.id.edit13);
        extraInput14 = (EditText) findViewById(R.id.edit14);

        emailErrorView = (TextView)findViewById(R.id.email_error_format);
        countryNameView = (TextView)findViewById(R.id.tv_choose_country);
        pwdLayout = (LinearLayout) findViewById(R.id.change_pwd_lay);
        scrollView = (ScrollView) findViewById(R.id.user_info_listview);

        firstNameInput.setText(BackgroundViewModel.businessUser.getFirstName());
        lastNameInput.setText(BackgroundViewModel.businessUser.getLastName());
        emailInput.setText(BackgroundViewModel.businessUser.getEmail());
        extraInput4.setText(BackgroundViewModel.businessUser.getLoginId());
        // The login id is shown but disabled, so it cannot be edited here.
        extraInput4.setEnabled(false);
        countryCodeInput.setText(BackgroundViewModel.businessUser.getPhoneCountryCode());
        phoneInput.setText(BackgroundViewModel.businessUser.getCellPhone());
        extraInput6.setText(BackgroundViewModel.businessUser.getTitle());
        extraInput7.setText(BackgroundViewModel.businessUser.getGender());
        extraInput8.setText(BackgroundViewModel.businessUser.getAddress());
        extraInput9.setText(BackgroundViewModel.businessUser.getExtra9());
        extraInput10.setText(BackgroundViewModel.businessUser.getExtra10());
        extraInput11.setText(BackgroundViewModel.businessUser.getExtra11());
        extraInput12.setText(BackgroundViewModel.businessUser.getExtra12());
        extraInput14.setText(BackgroundViewModel.businessUser.getDepartment());

        profileSubmitView = (TextView)findViewById(R.id.tv_send2);
        profileSubmitView.setText(R.string.Submit);
        profileSubmitView.setVisibility(View.VISIBLE);

        // Each country_group entry is split at its first comma into name and code; for example
        // "Name,99" gives name "Name" and code "99". Every entry must contain a comma.
        String[] countryGroups = getResources().getStringArray(R.array.country_group);
        for(int i = 0; i < countryGroups.length; i++) {
            String value = countryGroups[i];
            String name = value.substring(0,value.indexOf(","));
            String code = value.substring(value.indexOf(",")+1);
            countryNameByCode.put(code +"",name+"");
            countryNames.add(name);
        }
        countryCodeLayout = (LinearLayout) findViewById(R.id.lay_choose_country_code);
        countryCodeView = (TextView) findViewById(R.id.tv_choose_country_code);
        // countryCode is assigned before updateCountryCode because that method branches on the
        // field.
        countryCode = BackgroundViewModel.businessUser.getPhoneCountryCode();
        updateCountryCode(countryCode, BackgroundViewModel.businessUser.getCellPhone());
    }

    /**
     * Compares only first name, last name, extraInput6 against getTitle, extraInput7 against
     * getGender, extraInput8 against getAddress and extraInput14 against getDepartment, all
     * trimmed. It returns true at the first difference. Email, phone, country code and the extra 9
     * to 12 fields are not compared.
     */
    public boolean hasProfileChanged() {
        String sendFirst = firstNameInput.getText().toString().trim();
        String sendLast = lastNameInput.getText().toString().trim();
        String sendTitle = extraInput6.getText().toString().trim();
        String sendGender = extraInput7.getText().toString().trim();
        String sendAddress = extraInput8.getText().toString().trim();
        String sendDepartment = extraInput14.getText().toString().trim();
        countryCodeInput.getText().toString().trim();
        if(!BackgroundViewModel.businessUser.getFirstName().trim().equals(sendFirst)) {
            return true;
        } else if(!BackgroundViewModel.businessUser.getLastName().trim().equals(sendLast)) {
            return true;
        } else if(!sendTitle.equals(BackgroundViewModel.businessUser.getTitle().trim())) {
            return true;
        } else if(!sendGender.equals(BackgroundViewModel.businessUser.getGender().trim())) {
            return true;
        } else if(!sendAddress.equals(BackgroundViewModel.businessUser.getAddress().trim())) {
            return true;
        } else if(!sendDepartment.equals(BackgroundViewModel.businessUser.getDepartment().trim())) {
            return true;
        }
        return false;
    }

    /**
     * Branches on resultCode rather than requestCode. Code 1 reads the countryCode and
     * selectionPostion extras, code 2 runs fillProfileFields, and any other code only re-checks
     * the submit state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("devtag", "onActivityResult requestCode="+requestCode+"resultCode="+resultCode);
        if(resultCode == 1) {
            if(data != null) {
                countryCode = data.getStringExtra("countryCode");
                selectedCountryIndex = data.getIntExtra("selectionPostion", -1);
                if(countryCode == null) {
                    countryCode = "";
                }
                // A non-empty code with a valid position shows that entry's name and "(+code)"; a
                // negative position leaves both views unchanged. An empty code clears both, and in
                // every case the code is written into countryCodeInput, which fires its watcher.
                if(countryCode != null && !countryCode.equals("")) {
                    if (selectedCountryIndex >= 0) {
                        try {
                            String countryName = getResources().getStringArray(R.array.country_group)[selectedCountryIndex];
                            countryName = countryName.substring(0, countryName.indexOf(","));
                            if (countryName != null) {
                                countryNameView.setText(countryName);
                                countryCodeView.setText("(+" + countryCode + ")");
                            }
                        } catch (Exception e) {

                        }
                    }
                } else {
                    countryNameView.setText("");
                    countryCodeView.setText("");
                }
                countryCodeInput.setText(countryCode);
            }
        } else if(resultCode == 2) {
            fillProfileFields();
        }
        // Runs last so the button reflects any field changed above.
        updateSubmitState();
    }

    /**
     * Clears shouldLogoutOnStop so that leaving by back does not call prepareContext in onStop;
     * finish runs before super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        shouldLogoutOnStop = false;
        finish();
        super.onBackPressed();
    }

    /**
     * Order matters here. Tabs are added before bindListeners because onTabChanged reads tabIcons,
     * and the handler exists before any reply can arrive. setCurrentTab runs before the tab
     * listener exists, so the first selection does not call onTabChanged, and the loop at the end
     * colours the labels instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_pwd);
        // Marks the screen as in front; onStop sets this back to true.
        Constants.isStop = false;
        Logger.log("devtag", "profile_ext_req");
        try {
            // Requests profile data only when online and not yet received; any exception is
            // ignored.
            if(!Constants.isOffline && JNIMsgProxy.is_profile_ext_res == false) {
                JniRequestSender.msgProxy.org_info_req();
            }
        } catch (Exception e) {

        }

        // A caller can open a tab with the tabId extra, 0 for profile and 1 for password; the
        // default is 0.
        currentTab = getIntent().getIntExtra("tabId", 0);
        BackgroundViewModel.alertCount = 0;

        tabHost = this.getTabHost();
        tabHost.addTab(tabHost
                .newTabSpec("one")
                .setIndicator(createTabView(getString(R.string.emergency_str84), R.drawable.ic_tab_profile_current_icon1))
                .setContent(R.id.change_user_info_lay));
        tabHost.addTab(tabHost
                .newTabSpec("two")
                .setIndicator(createTabView(getString(R.string.emergency_str83), R.drawable.ic_tab_profile_icon2))
                .setContent(R.id.change_pwdlay));

        tabHost.setCurrentTab(currentTab);

        initUserInfoHandler();
        initViews();
        bindListeners();

        // Cancels every notification on the shared notification manager when this screen opens,
        // and again in onRestart.
        if (BusinessLoginActivity.notificationManager != null) {
            BusinessLoginActivity.notificationManager.cancelAll();
        }
        JniRequestSender.sharedText = "PasswordChangeActivity_changePwd";

        // Same label colouring as onTabChanged, needed because that listener does not run for the
        // first tab.
        for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++){
            int current = currentTab;
            try {
                if (i == current) {
                    TextView tv = (TextView)tabHost.getTabWidget().getChildAt(currentTab).findViewById(R.id.tab_tv);
                    Logger.log("devtag","tv==null"+(tv == null));
                    tv.setTextColor(Color.argb(255,2,154,228));
                } else {
                    ((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(
                            R.id.tab_tv)).setTextColor(getResources().getColor(R.color.tab_text_color));
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Clears the shared tag and Constants.mContext only if they still refer to this screen, so a
     * newer screen that already replaced them keeps its values.
     */
    @Override
    protected void onDestroy() {
        if(JniRequestSender.sharedText.equals("PasswordChangeActivity_changePwd")) {
            JniRequestSender.sharedText = "";
        }
        if(Constants.mContext == this) {
            Constants.mContext = null;
        }
        super.onDestroy();
    }

    /**
     * Restores the foreground flag and context when the screen returns from being stopped.
     */
    @Override
    protected void onRestart() {
        Constants.isStop = false;
        Constants.mContext = this;
        if (BusinessLoginActivity.notificationManager != null) {
            BusinessLoginActivity.notificationManager.cancelAll();
        }
        super.onRestart();
    }

    /**
     * Registers the keyboard detector once and sends message 16 to dialogHandler after one second.
     * It finishes if the app is no longer active, then zeroes the background unread count and
     * sends what 5 to NoticeSender.
     */
    @Override
    protected void onResume() {
        Constants.mContext = this;
        final View decorView = this.getWindow().getDecorView();
        if (keyboardLayoutListener == null) {
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // The keyboard counts as hidden when more than 80% of the decor height is visible.
                // A decor height of 2000 with a visible frame of 1200 gives 0.6, so keyboardHidden
                // becomes false; a frame of 1900 gives 0.95 and true.
                double visibleHeightPercentage = ((double) (r.bottom - r.top)) / decorView.getHeight();
                if (visibleHeightPercentage > .8) {
                    keyboardHidden = true;
                } else {
                    keyboardHidden = false;
                }
                Logger.log("devtag", "isHidden=" + keyboardHidden);
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        }
        if (BackgroundViewModel.dialogHandler != null) {
            BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(16, 1000);
        }
        super.onResume();
        // Checked after super.onResume; the rest of the method still runs after finish is called.
        if(!Constants.isActive) {
            finish();
        }
        if (NoticeSender.handler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.handler.sendMessage(msg);
        }
    }

    /**
     * Unless onBackPressed cleared the flag, stopping calls BusinessLoginActivity.prepareContext
     * with this screen. The flag is then re-armed for the next stop.
     */
    @Override
    protected void onStop() {
        Constants.isStop = true;
        if(shouldLogoutOnStop) {
            BusinessLoginActivity.prepareContext(this);
        }
        shouldLogoutOnStop = true;

        super.onStop();
    }
}
