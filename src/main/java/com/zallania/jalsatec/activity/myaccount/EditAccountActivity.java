/*
 * Lets the signed-in user change one account field (name, email, phone, zipcode, alias, or a
 * guardian phone or email), chosen by the integer "type" extra that initMessageHandler reads.
 * onCreate wires an HTTP callback that fills the session id and verification URLs, then calls
 * bindViews, initMessageHandler and setupListeners in that order, because each one reads what the
 * one before it set up. Email and phone changes take two steps: step 1 requests a code and starts
 * a 180-second countdown on a pool thread, and step 2 posts the code the user typed. Every reply
 * is turned into a message for the static messageHandler and handled by its what code. Other
 * fields are submitted through NoticeSender, and the screen finishes on success.
 */
package com.zallania.jalsatec.activity.myaccount;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.ChooseCountryCodeActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.jalsatec.widget.MyEditText;
import com.zallania.sipjni.JniRequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import api.HttpCallback;
import logging.DebugLog;
import logging.Logger;

/**
 * 账户修改类
 */
public class EditAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static so that pool threads and network callbacks can reach the live screen; every sender
     * here checks it for null before posting. This class itself posts only what codes 5 to 8;
     * cases 1 to 4 of the handler serve other senders. It is set to null when the screen exits, so
     * late replies are dropped.
     */
    public static Handler messageHandler; // 消息handler
    /**
     * SharedPreferences file in which handler case 3 writes an empty string under the old alias as
     * key when an alias is cleared.
     */
    private static final String PREFS_NAME = "mysettings"; // 设置名称
    ImageView backButton; // 顶部返回按钮
    TextView titleText; // 标题
    TextView sendButton; // 发送按钮
    //======================修改名称==============================
    MaxByteLengthEditText nameEdit; // 姓名输入框
    LinearLayout nameLayout; // Account Name 区域
    LinearLayout nameFieldsLayout; // First/Last Name 区域
    MaxByteLengthEditText firstNameEdit; // First Name 输入框
    MaxByteLengthEditText lastNameEdit; // Last Name 输入框
    TextView firstNameErrorText; // First Name 错误提示
    TextView lastNameErrorText; // Last Name 错误提示
    LinearLayout phoneLayout; // 电话号码区域
    /**
     * Holds the alias as trimmed at submit time in onClick. Handler case 3 reads it after the
     * reply, so it must be assigned before NoticeSender.sendAccountAliasSet is called.
     */
    private String tempAlias; // 临时别名
    /**
     * Filled either by the OMAS callback set up in onCreate or by TLV item 0x02 in handler case 4.
     * It is sent as session_id with every code request and every code check built in this class.
     */
    String sessionId = ""; //注册的sessionId
    String registerUrl = ""; // 注册URL
    /**
     * smsVerifyUrl is the target of requestPhoneCode and emailVerifyUrl the target of
     * requestEmailCode. phoneEmailVerifyUrl is where onClick posts both email and phone codes for
     * checking. All start empty until the OMAS callback or handler case 4 sets them.
     */
    String smsVerifyUrl = ""; // 短信验证URL
    String emailVerifyUrl = ""; // 邮箱验证URL
    String accountNameVerifyUrl = ""; // 账户名验证URL
    String phoneEmailVerifyUrl = ""; // 手机邮箱验证URL
    RelativeLayout chooseCountryCodeLayout; // 选择国家代码区域
    LinearLayout chooseCountryLayout; // 选择国家区域
    TextView countryNameText; // 国家名称
    /**
     * Calling code without '+', for example "44". setCountryFromPhone, refreshCountryDisplay and
     * onActivityResult write it, and it is passed to the country picker. An empty value means no
     * known code matched.
     */
    String countryCode = ""; // 国家代码
    String tempCountrycode = ""; // 临时国家代码
    /**
     * A missing extra leaves 0, which matches none of the listed modes. In that case only the
     * account-info layout is shown and Submit sends nothing.
     */
    int editType = 0; // 1-姓名 2-邮箱 3-电话 4-邮编 5-别名 6-监护人电话 7-监护人邮箱
    //======================修改邮箱==============================
    MaxByteLengthEditText emailEdit; // 邮箱输入框
    LinearLayout emailLayout1; // 邮箱区域1
    //=====================修改电话==============================
    MyEditText phoneEdit; // 电话输入框
    LinearLayout phoneLayout1; // 电话区域1
    //=====================修改邮编==============================
    MaxByteLengthEditText zipcodeEdit; // 邮编输入框
    LinearLayout zipcodeLayout; // 邮编区域
    //======================公共属性==============================
    LinearLayout verifyLayout; // 验证区域
    TextView verifyEmailButton; // 验证邮箱按钮
    TextView verifyPhoneButton; // 验证电话按钮
    LinearLayout emailLayout2; // 邮箱区域2
    TextView emailCodeInfoText; // 邮箱代码信息
    EditText emailCodeEdit; // 邮箱验证码输入框
    EditText phoneCodeEdit; // 电话验证码输入框
    LinearLayout phoneLayout2; // 电话区域2
    TextView phoneCodeInfoText; // 电话代码信息
    //=================================================================
    //==========================监护人=================================
    MaxByteLengthEditText safe2speakupEmailEdit; // 监护人邮箱输入框
    MaxByteLengthEditText safe2speakupPhoneEdit; // 监护人电话输入框
    LinearLayout safe2speakupEmailLayout; // 监护人邮箱区域
    LinearLayout safe2speakupPhoneLayout; // 监护人电话区域
    LinearLayout parentMailboxLayout; // 家长邮箱区域
    LinearLayout parentPhoneLayout; // 家长电话区域
    //=================================================================
    ContentDialog loadingDialog; // 加载对话框
    /**
     * Recreated for each code check in onClick and dismissed in handler case 7, whatever the
     * outcome.
     */
    ContentDialog verifyDialog; // 验证对话框
    /**
     * Maps a calling code to its row index in R.array.country_group and is built by
     * buildCountryMap. When several rows share a code the last row wins, because put overwrites
     * earlier entries.
     */
    Map<String, Integer> countryIndexMap = new HashMap<>(); // 国家代码到序号的映射
    /**
     * Maps a calling code to a country name. countryNameList keeps the names in array order, so a
     * list position equals a country_group row index. Both are filled only for type 3 in
     * initMessageHandler, before setCountryFromPhone runs, and that method depends on them.
     */
    Map<String, String> countryNameMap = new HashMap<>(); // 国家名称映射
    List<String> countryNameList = new ArrayList<>(); // 国家名称列表
    /**
     * The values shown when the screen opened. The text watchers compare current input against
     * them to decide whether Submit is enabled. originalPhone serves both type 3 and type 6, and
     * originalEmail serves both type 2 and type 7.
     */
    private String originalName = ""; // 原始姓名
    private String originalEmail = ""; // 原始邮箱
    private String originalPhone = ""; // 原始电话
    private String originalZipcode = ""; // 原始邮编
    private String originalAlias = ""; // 原始别名
    private String originalFirstName = ""; // first name 原始值
    private String originalLastName = ""; // last name 原始值
    /**
     * True while a 180-second code countdown runs. requestEmailCode and requestPhoneCode return
     * early while it is set, so a second tap cannot send another code. It is volatile because the
     * pool thread in startCountdown reads it while the UI thread clears it.
     */
    volatile boolean isCountingDown = false; // 是否正在倒计时
    /**
     * Incremented by each startCountdown call. A running loop stops as soon as this value no
     * longer equals the id it captured, so only the newest countdown ever ticks.
     */
    private volatile int countdownId = 0; // 当前倒计时编号
    /**
     * The row in country_group of the country currently shown, or -1 when none. It is also passed
     * to the country picker as "selectionPostion" and read back from its reply.
     */
    int selectedCountryIndex = -1; // 所选国家的序号
    LinearLayout aliasLayout; // 别名区域
    MaxByteLengthEditText aliasEdit; // 别名编辑框
    /**
     * Created in onCreate with the OMAS callback. getOMASInfo is called on entry for types 2 and 3
     * and after failed code replies, to refresh sessionId and the verification URLs.
     */
    HttpAPIUtils httpApi; // HTTP API工具
    TextView accountErrorText; // 账户错误文本
    TextView formatErrorText; // 格式错误文本
    TextView emailErrorText; // 邮箱错误文本
    LinearLayout accountInfoLayout; // 账户信息区域
    /**
     * 1 while the user enters the new email or phone, 2 while the verification code is entered.
     * onClick moves it to 2 and onBackPressed moves it back to 1.
     */
    int step = 1; // 步骤

    /**
     * Without flags, \w covers ASCII letters, digits and underscore, and matches() requires the
     * whole string to match. So "a_1" passes, "a-b" fails, and "" fails because + needs at least
     * one character. onClick uses this for the alias check.
     */
    public boolean isAlphanumeric(String str) {
        // 定义正则表达式
        String regex = "\\w+";
        // 创建 Pattern 对象
        Pattern pattern = Pattern.compile(regex);
        // 创建 Matcher 对象，并将输入字符串作为参数传递给它
        java.util.regex.Matcher matcher = pattern.matcher(str);
        // 使用 matches() 方法判断整个字符串是否匹配正则表达式
        return matcher.matches();
    }

    //==================初始化版本==============================
    public int initVersionCode() {
        // Fixes Constants.versionCode at 330 and returns it. That static value is what every JSON
        // body built in this class sends as app_ver.
        int versionCode = 0;
        try {
            versionCode = 330;
            Constants.versionCode = versionCode;
            return versionCode;
        } catch (Exception e1) {
            e1.printStackTrace();
            return 0;
        }
    }

    //=======================发送邮箱验证码==========================
    public void requestEmailCode() {
        String account;
        account = emailEdit.getText().toString().trim();
        if (!account.equals("") && !account.matches("[\\w\\.\\-\\!\\#\\$\\%\\&\\'\\*\\+\\-\\/\\=\\?\\^\\_\\`\\{\\|\\}\\~]+@([\\w\\-]+\\.)+([A-Za-z]{2,6})$")) {
            emailErrorText.setVisibility(View.VISIBLE);
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(EditAccountActivity.this);
            builder.setMessage(
                    R.string.emergency_str441);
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
        } else {
            emailErrorText.setVisibility(View.GONE);
        }

        // The typed address equals the stored one and its status is non-zero, which this screen
        // treats as already verified, so no code is requested.
        if (emailEdit.getText().toString().trim().equals(Constants.loginUser.getEmail().trim()) && Constants.loginUser.getEmailStatus() != 0) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(EditAccountActivity.this);
            builder.setMessage(R.string.EditAccountActivity_str32);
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
        // A countdown from an earlier request is still running. Returning here allows one code per
        // 180-second window.
        if (isCountingDown) {
            return;
        }

        JSONObject jsonObject = new JSONObject();

        // Errors from put are swallowed, so a field that fails to encode is simply missing from
        // the request body.
        try {
            jsonObject.put("session_id", "" + sessionId);
            jsonObject.put("device", 1);
            jsonObject.put("lang", "en-us");
            jsonObject.put("email", emailEdit.getText().toString());
            jsonObject.put("account", Constants.account);
            jsonObject.put("online_token", Constants.online_token);
            jsonObject.put("device_uuid", UUIDUtils.getDeviceUUID(MyApplication.getAppContext()));
            jsonObject.put("device_type", Constants.clientType);
            jsonObject.put("app_ver", Constants.versionCode);
        } catch (Exception e1) {
        }

        String dataString = jsonObject.toString();
        Logger.log("appdev", "dataString length=" + dataString.length());
        // The countdown starts before the post, so the flag is already set if the user taps again
        // while the request is in flight. sendFailed undoes it through cancelCountdown.
        startCountdown();
        new MyRetrofitUtils.Builder()
                .setSrcUrl(emailVerifyUrl)
                .setPostJson(dataString)
                .create()
                .postData(new MyRetrofitUtils.PostDataListener() {
                    @Override
                    public void sendFailed() {
                        Logger.log("appdev", "onLoadFail");
                        cancelCountdown();
                    }

                    @Override
                    public void sendSuccess(String result) {
                        Logger.log("appdev", "onLoadFinish result=" + result);
                        int resultInt = 0;
                        // If the reply is not JSON or has no "result" key, resultInt stays 0.
                        // Handler case 6 treats 0 like any other failure code.
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            resultInt = jsonObject.getInt("result");
                        } catch (Exception e1) {
                        }
                        Logger.log("appdev", "onLoadFinish result=" + resultInt);
                        if (messageHandler != null) {
                            Message message = new Message();
                            message.arg1 = resultInt;
                            message.what = 6;
                            messageHandler.sendMessage(message);
                        }
                    }
                });
        // Shows the full 180 seconds immediately. The first tick from startCountdown only arrives
        // after a one-second sleep and shows the same value.
        if (verifyEmailButton != null) {
            verifyEmailButton.setText("180S");
        }
    }

    //=======================发送手机验证码==========================
    public void requestPhoneCode() {
        // Same flow as requestEmailCode, but for the phone field. The comparison drops '+' on both
        // sides, so "+15550100" equals a stored "15550100". A non-zero phone status then blocks
        // the request.
        if (phoneEdit.getText().toString().trim().replace("+", "").equals(Constants.loginUser.getPhone().trim().replace("+", ""))
                && Constants.loginUser.getPhoneStatus() != 0) {

            MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(EditAccountActivity.this);
            builder2.setMessage(R.string.EditAccountActivity_str33);
            builder2.setTitle(R.string.dialog_title);
            builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder2.setCancelable(true);
            builder2.create().show();
            return;
        }

        // Prevents a second SMS request while the 180-second window from the previous one is still
        // counting.
        if (isCountingDown) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        String getPhone = phoneEdit.getText().toString();
        Logger.log("appdev", "getPhone=" + getPhone);
        getPhone = getPhone.replace("+", "");

        // Without an organization, the whole field text is sent as "phone" with '+' removed, so
        // "+15550100" becomes "15550100". When organizationShortNum is above 0, getRealText() goes
        // as org_phone and the prefix without '+' goes as org_country_code.
        try {
            jsonObject.put("session_id", "" + sessionId);
            jsonObject.put("device", 1);
            jsonObject.put("lang", "en-us");
            if (Constants.organizationShortNum <= 0) {
                jsonObject.put("phone", getPhone);
            } else {
                String pphone = phoneEdit.getRealText();
                String countryCode = phoneEdit.getPreString().replace("+", "");
                Logger.log("appdev", "org pphone=" + pphone + "countryCode=" + countryCode);
                jsonObject.put("org_phone", pphone);
                jsonObject.put("org_country_code", countryCode);
            }
            jsonObject.put("account", Constants.account);
            jsonObject.put("online_token", Constants.online_token);
            jsonObject.put("device_uuid", UUIDUtils.getDeviceUUID(MyApplication.getAppContext()));
            jsonObject.put("device_type", Constants.clientType);
            jsonObject.put("app_ver", Constants.versionCode);
        } catch (Exception e1) {
        }

        String dataString = jsonObject.toString();
        Logger.log("appdev", "dataString length=" + dataString.length());
        // Started before posting for the same reason as in requestEmailCode; a failed post calls
        // cancelCountdown, which triggers handler case 8.
        startCountdown();
        new MyRetrofitUtils.Builder()
                .setSrcUrl(smsVerifyUrl)
                .setPostJson(dataString)
                .create()
                .postData(new MyRetrofitUtils.PostDataListener() {
                    @Override
                    public void sendFailed() {
                        Logger.log("appdev", "onLoadFail");
                        cancelCountdown();
                    }

                    @Override
                    public void sendSuccess(String result) {
                        Logger.log("appdev", "onLoadFinish result=" + result);
                        int resultInt = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            resultInt = jsonObject.getInt("result");
                        } catch (Exception e1) {
                        }
                        Logger.log("appdev", "onLoadFinish result=" + resultInt);
                        if (messageHandler != null) {
                            Message message = new Message();
                            message.arg1 = resultInt;
                            message.what = 6;
                            messageHandler.sendMessage(message);
                        }
                    }
                });
        // The label is set to 180 seconds at once, and case 5 ticks then count it down.
        if (verifyPhoneButton != null) {
            verifyPhoneButton.setText("180S");
        }
    }

    /**
     * 根据手机号设置国家区号
     * @param phone 手机号
     */
    public void setCountryFromPhone(String phone) {
        // Splits a stored phone number into a calling code and a local part, fills phoneEdit's
        // prefix and text, and names the country. Prefixes are tried longest first (four, three,
        // two, then one digit) against countryNameMap, so that map must already be built. Codes 1,
        // 7, 44 and 61 cover several countries, so the local digits pick an entry of
        // R.array.special_country_codes, and that entry's position in countryNameList becomes
        // selectedCountryIndex. The index is not reset on entry, so an earlier value survives when
        // no rule fires.
        String[] areacodecoverget = getResources().getStringArray(R.array.special_country_codes);
        if (phone != null && !phone.equals("")) {
            try {
                // '+' is removed anywhere in the string, so prefix lengths are measured on digits
                // only.
                phone = phone.replace("+", "");
                // Four or more digits allow every prefix length. The later branches handle shorter
                // input, where substring(0, 4) would throw.
                if (phone.length() >= 4) {
                    String areacodestr4 = phone.substring(0, 4);
                    // A four-digit code takes precedence over any shorter code it starts with. The
                    // rest, trimmed, becomes the local part, and the field is rebuilt as "+" +
                    // code + local part.
                    if (countryNameMap.get(areacodestr4) != null) {
                        countryCode = areacodestr4;
                        phoneEdit.setPreString("+" + countryCode);
                        String pphone = phone.substring(4).trim();
                        phoneEdit.setText("+" + countryCode + pphone);
                    } else {
                        String areacodestr3 = phone.substring(0, 3);

                        if (countryNameMap.get(areacodestr3) != null) {
                            countryCode = areacodestr3;
                            phoneEdit.setPreString("+" + countryCode);
                            String pphone = phone.substring(3).trim();
                            phoneEdit.setText("+" + countryCode + pphone);
                        } else {
                            // Reached only when neither the four-digit nor the three-digit prefix
                            // is a known code. For code 44 the first four local digits decide:
                            // "1624" selects entry 5 of special_country_codes, a leading 7 selects
                            // entry 6, and anything else leaves the index unchanged. Local parts
                            // of four digits or fewer skip this step.
                            String areacodestr2 = phone.substring(0, 2);
                            if (countryNameMap.get(areacodestr2) != null) {
                                countryCode = areacodestr2;
                                phoneEdit.setPreString("+" + countryCode);
                                String pphone = phone.substring(2).trim();

                                if (countryCode.equals("44")) { //国际区号44下的两个地区
                                    if (pphone.length() > 4) {
                                        String areacodestr6 = pphone.substring(0, 4);

                                        if (areacodestr6.equals("1624")) {
                                            String findstring = areacodecoverget[5];
                                            // Names can repeat in countryNameList. The loop has no
                                            // break, so the last matching position is the one
                                            // kept.
                                            for (int i = 0; i < countryNameList.size(); i++) {
                                                if (countryNameList.get(i).equals(findstring)) {
                                                    selectedCountryIndex = i;
                                                }
                                            }
                                        } else if (areacodestr6.indexOf("7") == 0) {//7开头
                                            String findstring = areacodecoverget[6];
                                            for (int i = 0; i < countryNameList.size(); i++) {
                                                if (countryNameList.get(i).equals(findstring)) {
                                                    selectedCountryIndex = i;
                                                }
                                            }
                                        }
                                    }

                                } else if (countryCode.equals("61")) { //国际区号61下的三个地区
                                    try {
                                        String firstDigit = pphone.substring(0, 1);

                                        if (firstDigit.equals("8")) {
                                            String findstring = areacodecoverget[8];
                                            for (int i = 0; i < countryNameList.size(); i++) {
                                                if (countryNameList.get(i).equals(findstring)) {
                                                    selectedCountryIndex = i;
                                                }
                                            }
                                        } else {//8以外
                                            String prefix3 = pphone.substring(0, 3);
                                            String localFirstDigit = pphone.substring(0, 1);
                                            if (prefix3.equals("147") || prefix3.equals("145") || localFirstDigit.equals("4")) {//8以外，147,145,4开头

                                                String findstring = areacodecoverget[7];
                                                for (int i = 0; i < countryNameList.size(); i++) {
                                                    if (countryNameList.get(i).equals(findstring)) {
                                                        selectedCountryIndex = i;
                                                    }
                                                }
                                            } else {//8以外，非147,145,4开头
                                                String findstring = areacodecoverget[9];
                                                for (int i = 0; i < countryNameList.size(); i++) {
                                                    if (countryNameList.get(i).equals(findstring)) {
                                                        selectedCountryIndex = i;
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {

                                    }

                                }
                                // The field text is rebuilt as "+" + code + local part whether or
                                // not a special entry matched.
                                phoneEdit.setText("+" + countryCode + pphone);
                            } else {
                                // One-digit codes 1 and 7 are tried last. For code 1 with more
                                // than three local digits, the first three are looked up in the
                                // pipe-joined list. Every token there is three digits and the key
                                // contains no pipe, so contains behaves as exact membership. A hit
                                // selects entry 0, "787" or "939" selects entry 1, and any other
                                // three digits select entry 2.
                                String areacodestr1 = phone.substring(0, 1);

                                if (countryNameMap.get(areacodestr1) != null) {
                                    countryCode = areacodestr1;
                                    phoneEdit.setPreString("+" + countryCode);
                                    String pphone = phone.substring(1).trim();

                                    if (countryCode.equals("1")) {
                                        if (pphone.length() > 3) {
                                            String areacode = pphone.substring(0, 3);
                                            if ("780|403|250|604|807|519|204|506|709|867|902|519|705|613|807|416|905|514|450|418|819|306|867|204|226|289|306|403|416|418|450|506|514|519|604|613|647|705|709|778|780|819|867|902"
                                                    .contains(areacode)) {
                                                String findstring = areacodecoverget[0];
                                                for (int i = 0; i < countryNameList.size(); i++) {
                                                    if (countryNameList.get(i).equals(findstring)) {
                                                        selectedCountryIndex = i;
                                                    }
                                                }
                                            } else if ("787|939".contains(areacode)) {
                                                String findstring = areacodecoverget[1];
                                                for (int i = 0; i < countryNameList.size(); i++) {
                                                    if (countryNameList.get(i).equals(findstring)) {
                                                        selectedCountryIndex = i;
                                                    }
                                                }
                                            } else {
                                                String findstring = areacodecoverget[2];//其他
                                                for (int i = 0; i < countryNameList.size(); i++) {
                                                    if (countryNameList.get(i).equals(findstring)) {
                                                        selectedCountryIndex = i;
                                                    }
                                                }
                                            }
                                        }
                                    } else if (countryCode.equals("7")) {
                                        // For code 7 with at least two local digits, a first digit
                                        // of 6 or 7 selects entry 3; any other first digit selects
                                        // entry 4.
                                        if (pphone.length() > 1) {
                                            String firstDigit = pphone.substring(0, 1);
                                            if ("6|7".contains(firstDigit)) {
                                                String findstring = areacodecoverget[3];
                                                for (int i = 0; i < countryNameList.size(); i++) {
                                                    if (countryNameList.get(i).equals(findstring)) {
                                                        selectedCountryIndex = i;
                                                    }
                                                }
                                            } else {
                                                String findstring = areacodecoverget[4];
                                                for (int i = 0; i < countryNameList.size(); i++) {
                                                    if (countryNameList.get(i).equals(findstring)) {
                                                        selectedCountryIndex = i;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    phoneEdit.setText("+" + countryCode + pphone);
                                } else {
                                    // No known prefix: the prefix is cleared, countryCode becomes
                                    // empty, and the field shows the bare digits without '+'.
                                    countryCode = "";
                                    phoneEdit.setPreString("");
                                    phoneEdit.setText(phone);
                                }
                            }
                        }
                    }
                } else if (phone.length() == 3) {
                    // Exactly three digits: the whole string is tried as a code, then its first
                    // two digits, then its first digit, and whatever is left becomes the local
                    // part. For a three-digit code the local part is empty. For a two-digit code
                    // it is one digit, so the 44 rule cannot fire, and the 61 rule throws on
                    // substring(0, 3) unless that digit is 8.
                    String areacodestr2 = phone.substring(0, 3);

                    if (countryNameMap.get(areacodestr2) != null) {
                        countryCode = areacodestr2;
                        phoneEdit.setPreString("+" + countryCode);
                        String pphone = phone.substring(3).trim();

                        phoneEdit.setText("+" + countryCode + pphone);
                    } else {
                        String areacodestr1 = phone.substring(0, 2);

                        if (countryNameMap.get(areacodestr1) != null) {
                            countryCode = areacodestr1;
                            phoneEdit.setPreString("+" + countryCode);
                            String pphone = phone.substring(2).trim();

                            if (countryCode.equals("44")) {
                                if (pphone.length() > 4) {
                                    String areacodestr6 = pphone.substring(0, 4);

                                    if (areacodestr6.equals("1624")) {
                                        String findstring = areacodecoverget[5];
                                        for (int i = 0; i < countryNameList.size(); i++) {
                                            if (countryNameList.get(i).equals(findstring)) {
                                                selectedCountryIndex = i;
                                            }
                                        }
                                    } else if (areacodestr6.indexOf("7") == 0) {
                                        String findstring = areacodecoverget[6];
                                        for (int i = 0; i < countryNameList.size(); i++) {
                                            if (countryNameList.get(i).equals(findstring)) {
                                                selectedCountryIndex = i;
                                            }
                                        }
                                    }
                                }

                            } else if (countryCode.equals("61")) {
                                try {
                                    String areacodestr = pphone.substring(0, 1);

                                    if (areacodestr.equals("8")) {
                                        String findstring = areacodecoverget[8];
                                        for (int i = 0; i < countryNameList.size(); i++) {
                                            if (countryNameList.get(i).equals(findstring)) {
                                                selectedCountryIndex = i;
                                            }
                                        }
                                    } else {
                                        String prefix3 = pphone.substring(0, 3);
                                        String localFirstDigit = pphone.substring(0, 1);
                                        if (prefix3.equals("147") || prefix3.equals("145") || localFirstDigit.equals("4")) {
                                            String findstring = areacodecoverget[7];
                                            for (int i = 0; i < countryNameList.size(); i++) {
                                                if (countryNameList.get(i).equals(findstring)) {
                                                    selectedCountryIndex = i;
                                                }
                                            }
                                        } else {
                                            String findstring = areacodecoverget[9];
                                            for (int i = 0; i < countryNameList.size(); i++) {
                                                if (countryNameList.get(i).equals(findstring)) {
                                                    selectedCountryIndex = i;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                }

                            }
                            phoneEdit.setText("+" + countryCode + pphone);
                        } else {
                            String areacodestr = phone.substring(0, 1);

                            if (countryNameMap.get(areacodestr) != null) {
                                countryCode = areacodestr;
                                phoneEdit.setPreString("+" + countryCode);
                                String pphone = phone.substring(1).trim();

                                if (countryCode.equals("1")) {
                                    if (pphone.length() > 3) {
                                        String areacodestr3 = pphone.substring(0, 3);
                                        if ("780|403|250|604|807|519|204|506|709|867|902|519|705|613|807|416|905|514|450|418|819|306|867|204|226|289|306|403|416|418|450|506|514|519|604|613|647|705|709|778|780|819|867|902"
                                                .contains(areacodestr3)) {
                                            String findstring = areacodecoverget[0];
                                            for (int i = 0; i < countryNameList.size(); i++) {
                                                if (countryNameList.get(i).equals(findstring)) {
                                                    selectedCountryIndex = i;
                                                }
                                            }
                                        } else if ("787|939".contains(areacodestr3)) {
                                            String findstring = areacodecoverget[1];
                                            for (int i = 0; i < countryNameList.size(); i++) {
                                                if (countryNameList.get(i).equals(findstring)) {
                                                    selectedCountryIndex = i;
                                                }
                                            }
                                        } else {
                                            String findstring = areacodecoverget[2];
                                            for (int i = 0; i < countryNameList.size(); i++) {
                                                if (countryNameList.get(i).equals(findstring)) {
                                                    selectedCountryIndex = i;
                                                }
                                            }
                                        }
                                    }
                                } else if (countryCode.equals("7")) {
                                    if (pphone.length() > 1) {
                                        String areacodestr4 = pphone.substring(0, 1);
                                        if ("6|7".contains(areacodestr4)) {
                                            String findstring = areacodecoverget[3];
                                            for (int i = 0; i < countryNameList.size(); i++) {
                                                if (countryNameList.get(i).equals(findstring)) {
                                                    selectedCountryIndex = i;
                                                }
                                            }
                                        } else {
                                            String findstring = areacodecoverget[4];
                                            for (int i = 0; i < countryNameList.size(); i++) {
                                                if (countryNameList.get(i).equals(findstring)) {
                                                    selectedCountryIndex = i;
                                                }
                                            }
                                        }
                                    }
                                }
                                phoneEdit.setText("+" + countryCode + pphone);
                            } else {
                                countryCode = "";
                                phoneEdit.setPreString("");
                                phoneEdit.setText(phone);
                            }
                        }
                    }
                } else if (phone.length() == 2) {
                    // Two digits: the whole string is tried as a code, then its first digit. With
                    // a two-digit code the local part is empty, so the 44 rule is skipped and the
                    // 61 rule throws inside its try. With a one-digit code the single remaining
                    // digit is too short for the 1 and 7 rules.
                    String areacodestr1 = phone.substring(0, 2);

                    if (countryNameMap.get(areacodestr1) != null) {
                        countryCode = areacodestr1;
                        phoneEdit.setPreString("+" + countryCode);
                        String pphone = phone.substring(2).trim();

                        if (countryCode.equals("44")) {
                            if (pphone.length() > 4) {
                                String areacodestr6 = pphone.substring(0, 4);

                                if (areacodestr6.equals("1624")) {
                                    String findstring = areacodecoverget[5];
                                    for (int i = 0; i < countryNameList.size(); i++) {
                                        if (countryNameList.get(i).equals(findstring)) {
                                            selectedCountryIndex = i;
                                        }
                                    }
                                } else if (areacodestr6.indexOf("7") == 0) {
                                    String findstring = areacodecoverget[6];
                                    for (int i = 0; i < countryNameList.size(); i++) {
                                        if (countryNameList.get(i).equals(findstring)) {
                                            selectedCountryIndex = i;
                                        }
                                    }
                                }
                            }

                        } else if (countryCode.equals("61")) {
                            try {
                                String areacodestr = pphone.substring(0, 1);

                                if (areacodestr.equals("8")) {
                                    String findstring = areacodecoverget[8];
                                    for (int i = 0; i < countryNameList.size(); i++) {
                                        if (countryNameList.get(i).equals(findstring)) {
                                            selectedCountryIndex = i;
                                        }
                                    }
                                } else {
                                    String prefix3 = pphone.substring(0, 3);
                                    String localFirstDigit = pphone.substring(0, 1);
                                    if (prefix3.equals("147") || prefix3.equals("145") || localFirstDigit.equals("4")) {
                                        String findstring = areacodecoverget[7];
                                        for (int i = 0; i < countryNameList.size(); i++) {
                                            if (countryNameList.get(i).equals(findstring)) {
                                                selectedCountryIndex = i;
                                            }
                                        }
                                    } else {
                                        String findstring = areacodecoverget[9];
                                        for (int i = 0; i < countryNameList.size(); i++) {
                                            if (countryNameList.get(i).equals(findstring)) {
                                                selectedCountryIndex = i;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }

                        }
                        phoneEdit.setText("+" + countryCode + pphone);
                    } else {
                        String areacodestr = phone.substring(0, 1);

                        if (countryNameMap.get(areacodestr) != null) {
                            countryCode = areacodestr;
                            phoneEdit.setPreString("+" + countryCode);
                            String pphone = phone.substring(1).trim();

                            if (countryCode.equals("1")) {
                                if (pphone.length() > 3) {
                                    String areacodestr3 = pphone.substring(0, 3);
                                    if ("780|403|250|604|807|519|204|506|709|867|902|519|705|613|807|416|905|514|450|418|819|306|867|204|226|289|306|403|416|418|450|506|514|519|604|613|647|705|709|778|780|819|867|902"
                                            .contains(areacodestr3)) {
                                        String findstring = areacodecoverget[0];
                                        for (int i = 0; i < countryNameList.size(); i++) {
                                            if (countryNameList.get(i).equals(findstring)) {
                                                selectedCountryIndex = i;
                                            }
                                        }
                                    } else if ("787|939".contains(areacodestr3)) {
                                        String findstring = areacodecoverget[1];
                                        for (int i = 0; i < countryNameList.size(); i++) {
                                            if (countryNameList.get(i).equals(findstring)) {
                                                selectedCountryIndex = i;
                                            }
                                        }
                                    } else {
                                        String findstring = areacodecoverget[2];
                                        for (int i = 0; i < countryNameList.size(); i++) {
                                            if (countryNameList.get(i).equals(findstring)) {
                                                selectedCountryIndex = i;
                                            }
                                        }
                                    }
                                }
                            } else if (countryCode.equals("7")) {
                                if (pphone.length() > 1) {
                                    String areacodestr4 = pphone.substring(0, 1);
                                    if ("6|7".contains(areacodestr4)) {
                                        String findstring = areacodecoverget[3];
                                        for (int i = 0; i < countryNameList.size(); i++) {
                                            if (countryNameList.get(i).equals(findstring)) {
                                                selectedCountryIndex = i;
                                            }
                                        }
                                    } else {
                                        String findstring = areacodecoverget[4];
                                        for (int i = 0; i < countryNameList.size(); i++) {
                                            if (countryNameList.get(i).equals(findstring)) {
                                                selectedCountryIndex = i;
                                            }
                                        }
                                    }
                                }
                            }
                            phoneEdit.setText("+" + countryCode + pphone);
                        } else {
                            countryCode = "";
                            phoneEdit.setPreString("");
                            phoneEdit.setText(phone);
                        }
                    }
                } else if (phone.length() == 1) {
                    // One digit: only a one-digit code can match and the local part is empty, so
                    // the length-guarded rules for 1 and 7 never fire, and the name comes from
                    // countryIndexMap below.
                    String areacodestr = phone.substring(0, 1);

                    if (countryNameMap.get(areacodestr) != null) {
                        countryCode = areacodestr;
                        phoneEdit.setPreString("+" + countryCode);
                        String pphone = phone.substring(1).trim();

                        if (countryCode.equals("1")) {
                            if (pphone.length() > 3) {
                                String areacodestr3 = pphone.substring(0, 3);
                                if ("780|403|250|604|807|519|204|506|709|867|902|519|705|613|807|416|905|514|450|418|819|306|867|204|226|289|306|403|416|418|450|506|514|519|604|613|647|705|709|778|780|819|867|902"
                                        .contains(areacodestr3)) {
                                    String findstring = areacodecoverget[0];
                                    for (int i = 0; i < countryNameList.size(); i++) {
                                        if (countryNameList.get(i).equals(findstring)) {
                                            selectedCountryIndex = i;
                                        }
                                    }
                                } else if ("787|939".contains(areacodestr3)) {
                                    String findstring = areacodecoverget[1];
                                    for (int i = 0; i < countryNameList.size(); i++) {
                                        if (countryNameList.get(i).equals(findstring)) {
                                            selectedCountryIndex = i;
                                        }
                                    }
                                } else {
                                    String findstring = areacodecoverget[2];
                                    for (int i = 0; i < countryNameList.size(); i++) {
                                        if (countryNameList.get(i).equals(findstring)) {
                                            selectedCountryIndex = i;
                                        }
                                    }
                                }
                            }
                        } else if (countryCode.equals("7")) {
                            if (pphone.length() > 1) {
                                String areacodestr4 = pphone.substring(0, 1);
                                if ("6|7".contains(areacodestr4)) {
                                    String findstring = areacodecoverget[3];
                                    for (int i = 0; i < countryNameList.size(); i++) {
                                        if (countryNameList.get(i).equals(findstring)) {
                                            selectedCountryIndex = i;
                                        }
                                    }
                                } else {
                                    String findstring = areacodecoverget[4];
                                    for (int i = 0; i < countryNameList.size(); i++) {
                                        if (countryNameList.get(i).equals(findstring)) {
                                            selectedCountryIndex = i;
                                        }
                                    }
                                }
                            }
                        }
                        phoneEdit.setText("+" + countryCode + pphone);
                    } else {
                        countryCode = "";
                        phoneEdit.setPreString("");
                        phoneEdit.setText(phone);
                    }
                }
            } catch (Exception e1) {
            }

            // When a row was found, the label is the part before the comma in that country_group
            // entry, so "Name,44" shows as "Name(+44)". Without a row, countryIndexMap supplies
            // one for the current code. Without any code, the EditAccountActivity_str31 text is
            // shown.
            if (selectedCountryIndex >= 0) {//设置国名
                try {
                    String[] countryGroup = getResources().getStringArray(R.array.country_group);
                    String country = countryGroup[selectedCountryIndex];
                    country = country.substring(0, country.indexOf(","));
                    if (country != null) {
                        countryNameText.setText(country + "(+" + countryCode + ")");
                    }
                } catch (Exception e1) {
                }
            } else if (countryCode != null && !countryCode.equals("")) {
                if (countryNameMap.get(countryCode) != null) {
                    if (countryIndexMap.get(countryCode) != null) {
                        selectedCountryIndex = countryIndexMap.get(countryCode);
                    }
                    countryNameText.setText(countryNameMap.get(countryCode) + "(+" + countryCode + ")");
                } else {
                    countryNameText.setText(R.string.EditAccountActivity_str31);
                }
            } else {
                countryNameText.setText(R.string.EditAccountActivity_str31);
            }
        } else {//没有电话号码时
            // A missing or empty phone defaults to code 1, with a trailing space in the prefix,
            // and first looks up entry 2 of special_country_codes. The countryIndexMap lookup just
            // after replaces that index whenever "1" is in the map.
            countryCode = "1";
            phoneEdit.setPreString("+" + countryCode + " ");
            phoneEdit.showPreviewText();
            if (countryNameMap.get(countryCode) != null) {
                try {
                    if (countryCode.equals("1")) {
                        String findstring = areacodecoverget[2];
                        for (int i = 0; i < countryNameList.size(); i++) {
                            if (countryNameList.get(i).equals(findstring)) {
                                selectedCountryIndex = i;
                            }
                        }
                    }
                } catch (Exception e) {

                }

                if (countryIndexMap.get(countryCode) != null) {
                    selectedCountryIndex = countryIndexMap.get(countryCode);
                }
                countryNameText.setText(countryNameMap.get(countryCode) + "(+" + countryCode + ")");
            } else {
                countryNameText.setText(R.string.EditAccountActivity_str31);
            }
        }
    }

    // 根据当前区号和电话号码刷新国家显示
    public void refreshCountryDisplay(String phonecode, String phone) {
        // Re-runs the multi-country rules for the current countryCode, using a local number that
        // carries no calling code, then rewrites phoneEdit as "+" + code + number. Unlike
        // setCountryFromPhone, this also classifies numbers of three digits or fewer. It relies on
        // countryNameList, countryNameMap and countryIndexMap being filled already.
        String[] areacodecoverget = getResources().getStringArray(R.array.special_country_codes);
        if (phone != null && !phone.equals("")) {
            // Both code checks call equals on the countryCode field, so it must not be null;
            // onActivityResult turns a null into "" before this could run.
            if (countryCode.equals("1")) {
                if (phone.length() > 3) {
                    String areacodestr3 = phone.substring(0, 3);
                    if ("780|403|250|604|807|519|204|506|709|867|902|519|705|613|807|416|905|514|450|418|819|306|867|204|226|289|306|403|416|418|450|506|514|519|604|613|647|705|709|778|780|819|867|902"
                            .contains(areacodestr3)) {
                        String findstring = areacodecoverget[0];
                        for (int i = 0; i < countryNameList.size(); i++) {
                            if (countryNameList.get(i).equals(findstring)) {
                                selectedCountryIndex = i;
                            }
                        }
                    } else if ("787|939".contains(areacodestr3)) {
                        String findstring = areacodecoverget[1];
                        for (int i = 0; i < countryNameList.size(); i++) {
                            if (countryNameList.get(i).equals(findstring)) {
                                selectedCountryIndex = i;
                            }
                        }
                    } else {
                        String findstring = areacodecoverget[2];
                        for (int i = 0; i < countryNameList.size(); i++) {
                            if (countryNameList.get(i).equals(findstring)) {
                                selectedCountryIndex = i;
                            }
                        }
                    }
                } else if ("780|403|250|604|807|519|204|506|709|867|902|519|705|613|807|416|905|514|450|418|819|306|867|204|226|289|306|403|416|418|450|506|514|519|604|613|647|705|709|778|780|819|867|902"
                        .contains(phone)) {
                    // A short number is tested as a substring of the list, so a partial area code
                    // such as "78" already selects entry 0. The same applies to any shorter digit
                    // string that appears inside a listed code.
                    String findstring = areacodecoverget[0];
                    for (int i = 0; i < countryNameList.size(); i++) {
                        if (countryNameList.get(i).equals(findstring)) {
                            selectedCountryIndex = i;
                        }
                    }
                } else if ("787|939".contains(phone)) {
                    String findstring = areacodecoverget[1];
                    for (int i = 0; i < countryNameList.size(); i++) {
                        if (countryNameList.get(i).equals(findstring)) {
                            selectedCountryIndex = i;
                        }
                    }
                } else {
                    String findstring = areacodecoverget[2];
                    for (int i = 0; i < countryNameList.size(); i++) {
                        if (countryNameList.get(i).equals(findstring)) {
                            selectedCountryIndex = i;
                        }
                    }
                }
            } else if (countryCode.equals("7")) {
                // Code 7 needs at least two digits before choosing between entries 3 and 4; a
                // single digit leaves the index unchanged.
                if (phone.length() > 1) {
                    String areacodestr4 = phone.substring(0, 1);
                    if ("6|7".contains(areacodestr4)) {
                        String findstring = areacodecoverget[3];
                        for (int i = 0; i < countryNameList.size(); i++) {
                            if (countryNameList.get(i).equals(findstring)) {
                                selectedCountryIndex = i;
                            }
                        }
                    } else {
                        String findstring = areacodecoverget[4];
                        for (int i = 0; i < countryNameList.size(); i++) {
                            if (countryNameList.get(i).equals(findstring)) {
                                selectedCountryIndex = i;
                            }
                        }
                    }
                }
            } else if (countryCode.equals("44")) {
                // For code 44, a number longer than four digits is judged by its first four.
                // Shorter numbers match entry 5 only when they equal "1624", and entry 6 when they
                // start with 7.
                if (phone.length() > 4) {
                    String areacodestr6 = phone.substring(0, 4);
                    if (areacodestr6.equals("1624")) {
                        String findstring = areacodecoverget[5];
                        for (int i = 0; i < countryNameList.size(); i++) {
                            if (countryNameList.get(i).equals(findstring)) {
                                selectedCountryIndex = i;
                            }
                        }
                    } else if (areacodestr6.indexOf("7") == 0) {
                        String findstring = areacodecoverget[6];
                        for (int i = 0; i < countryNameList.size(); i++) {
                            if (countryNameList.get(i).equals(findstring)) {
                                selectedCountryIndex = i;
                            }
                        }
                    }
                } else if (phone.equals("1624")) {
                    String findstring = areacodecoverget[5];
                    for (int i = 0; i < countryNameList.size(); i++) {
                        if (countryNameList.get(i).equals(findstring)) {
                            selectedCountryIndex = i;
                        }
                    }
                } else if (phone.indexOf("7") == 0) {
                    String findstring = areacodecoverget[6];
                    for (int i = 0; i < countryNameList.size(); i++) {
                        if (countryNameList.get(i).equals(findstring)) {
                            selectedCountryIndex = i;
                        }
                    }
                }

            } else if (countryCode.equals("61")) {
                // Same three-way split for code 61 as in setCountryFromPhone. A one- or two-digit
                // number that does not start with 8 throws on substring(0, 3) and leaves the index
                // unchanged.
                try {
                    String areacodestr = phone.substring(0, 1);
                    if (areacodestr.equals("8")) {
                        String findstring = areacodecoverget[8];
                        for (int i = 0; i < countryNameList.size(); i++) {
                            if (countryNameList.get(i).equals(findstring)) {
                                selectedCountryIndex = i;
                            }
                        }
                    } else {
                        String areacodestr1 = phone.substring(0, 3);
                        String areacodestr5 = phone.substring(0, 1);
                        if (areacodestr1.equals("147") || areacodestr1.equals("145") || areacodestr5.equals("4")) {
                            String findstring = areacodecoverget[7];
                            for (int i = 0; i < countryNameList.size(); i++) {
                                if (countryNameList.get(i).equals(findstring)) {
                                    selectedCountryIndex = i;
                                }
                            }
                        } else {
                            String findstring = areacodecoverget[9];
                            for (int i = 0; i < countryNameList.size(); i++) {
                                if (countryNameList.get(i).equals(findstring)) {
                                    selectedCountryIndex = i;
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }

            }
            // Same naming order as setCountryFromPhone: a found row wins, then countryIndexMap for
            // the code, then the str31 text.
            if (selectedCountryIndex >= 0) {//设置国名
                try {
                    String[] areacodecoverget2 = getResources().getStringArray(R.array.country_group);
                    String country = areacodecoverget2[selectedCountryIndex];
                    country = country.substring(0, country.indexOf(","));
                    if (country != null) {
                        countryNameText.setText(country + "(+" + countryCode + ")");
                    }
                } catch (Exception e1) {
                }

            } else if (countryCode != null && !countryCode.equals("")) {
                if (countryNameMap.get(countryCode) != null) {
                    if (countryIndexMap.get(countryCode) != null) {
                        selectedCountryIndex = countryIndexMap.get(countryCode);
                    }
                    countryNameText.setText(countryNameMap.get(countryCode) + "(+" + countryCode + ")");
                } else {
                    countryNameText.setText(R.string.EditAccountActivity_str31);
                }
            } else {
                countryNameText.setText(R.string.EditAccountActivity_str31);
            }
            // A blank code falls back to "1" with a trailing space in the prefix, as
            // setCountryFromPhone does for an empty phone. Any other code has the field rebuilt
            // from the code and the number.
            if (countryCode.trim().equals("")) {
                countryCode = "1";
                phoneEdit.setPreString("+" + countryCode + " ");
                phoneEdit.showPreviewText();
                if (countryNameMap.get(countryCode) != null) {
                    try {
                        if (countryCode.equals("1")) {
                            String findstring = areacodecoverget[2];
                            for (int i = 0; i < countryNameList.size(); i++) {
                                if (countryNameList.get(i).equals(findstring)) {
                                    selectedCountryIndex = i;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                    if (countryIndexMap.get(countryCode) != null) {
                        selectedCountryIndex = countryIndexMap.get(countryCode);
                    }
                    countryNameText.setText(countryNameMap.get(countryCode) + "(+" + countryCode + ")");
                }
            } else {
                phoneEdit.setPreString("+" + countryCode);
                phoneEdit.setText("+" + countryCode + phone);
            }
        } else {
            // With no number, only the prefix and the country label are refreshed. A known code
            // first takes its index from countryIndexMap, so the country_group name read just
            // below is that row's name.
            if (countryCode.trim().equals("")) {
                countryCode = "1";
                phoneEdit.setPreString("+" + countryCode + " ");
                phoneEdit.showPreviewText();
                if (countryNameMap.get(countryCode) != null) {
                    try {
                        if (countryCode.equals("1")) {
                            String findstring = areacodecoverget[2];
                            for (int i = 0; i < countryNameList.size(); i++) {
                                if (countryNameList.get(i).equals(findstring)) {
                                    selectedCountryIndex = i;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                    if (countryIndexMap.get(countryCode) != null) {
                        selectedCountryIndex = countryIndexMap.get(countryCode);
                    }
                    countryNameText.setText(countryNameMap.get(countryCode) + "(+" + countryCode + ")");
                }
            } else {
                if (countryNameMap.get(countryCode) != null) {
                    if (countryIndexMap.get(countryCode) != null) {
                        selectedCountryIndex = countryIndexMap.get(countryCode);
                    }
                    countryNameText.setText(countryNameMap.get(countryCode) + "(+" + countryCode + ")");
                }
                if (selectedCountryIndex >= 0) {//设置国名
                    try {
                        String[] areacodecoverget2 = getResources().getStringArray(R.array.country_group);
                        String country = areacodecoverget2[selectedCountryIndex];
                        country = country.substring(0, country.indexOf(","));
                        if (country != null) {
                            countryNameText.setText(country + "(+" + countryCode + ")");
                        }
                    } catch (Exception e1) {
                    }

                } else if (countryNameMap.get(countryCode) != null) {
                    if (countryIndexMap.get(countryCode) != null) {
                        selectedCountryIndex = countryIndexMap.get(countryCode);
                    }
                    countryNameText.setText(countryNameMap.get(countryCode) + "(+" + countryCode + ")");
                } else {
                    countryNameText.setText(R.string.EditAccountActivity_str31);
                }
                phoneEdit.setPreString("+" + countryCode);
                phoneEdit.showPreviewText();
            }
        }
    }

    /**
     * Hooks up clicks and the per-type watchers that keep Submit enabled only while the input is
     * non-empty and differs from its original value. It reads editType, so it must run after
     * initMessageHandler.
     */
    public void setupListeners() {
        chooseCountryLayout.setOnClickListener(this); // 选择国家区域
        verifyEmailButton.setOnClickListener(new View.OnClickListener() {//发送邮箱验证码
            @Override
            public void onClick(View v) {
                requestEmailCode();
            }
        });
        verifyPhoneButton.setOnClickListener(new View.OnClickListener() {//发送手机验证码
            @Override
            public void onClick(View v) {
                requestPhoneCode();
            }

        });
        backButton.setOnClickListener(this); // 返回按钮
        sendButton.setOnClickListener(this); // 发送按钮
        // This overrides the enabled state that initMessageHandler chose. Only the email and phone
        // types recompute it below, so for the other types Submit stays gray until the first edit.
        sendButton.setEnabled(false);
        sendButton.setTextColor(getResources().getColor(R.color.gray));

        if (editType == 1) { // 姓名编辑
            if (Constants.softClientType == 1) {
                // Byte length uses String.getBytes with the platform default charset, which is
                // UTF-8 on Android. "ab" is 2 bytes and shows the error, while one three-byte
                // character passes. The error is shown only when focus leaves the field; typing
                // can only hide it.
                nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {//姓名输入框失去焦点时校验
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            String news = nameEdit.getText().toString();
                            byte[] bNews = news.getBytes();
                            if (bNews.length >= 3) {
                                accountErrorText.setVisibility(View.GONE);
                            } else {
                                accountErrorText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                nameEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        byte[] bNews = arg0.toString().getBytes();// 得到该字符串的字节数组
                        if (bNews.length >= 3) {
                            accountErrorText.setVisibility(View.GONE);
                        }

                        // The comparison with originalName is not trimmed, so adding a trailing
                        // space counts as a change.
                        if (arg0.toString().equals("")) {
                            sendButton.setEnabled(false);
                            sendButton.setTextColor(getResources().getColor(R.color.gray));
                        } else if (!arg0.toString().equals(originalName)) {
                            sendButton.setEnabled(true);
                            sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                        } else {
                            sendButton.setEnabled(false);
                            sendButton.setTextColor(getResources().getColor(R.color.gray));
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            } else {
                // Both names must be non-empty after trimming, and Submit turns on when either
                // differs from its original. The two watchers run the same check, so typing in
                // either field re-evaluates both.
                firstNameEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        String first = firstNameEdit.getText().toString().trim();
                        String last = lastNameEdit.getText().toString().trim();
                        if (first.toString().equals("") || last.toString().equals("")) {
                            sendButton.setEnabled(false);
                            sendButton.setTextColor(getResources().getColor(R.color.gray));
                        } else if (!(first.toString().equals(originalFirstName) && last.toString().equals(originalLastName))) {
                            sendButton.setEnabled(true);
                            sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                        } else {
                            sendButton.setEnabled(false);
                            sendButton.setTextColor(getResources().getColor(R.color.gray));
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                lastNameEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        String first = firstNameEdit.getText().toString().trim();
                        String last = lastNameEdit.getText().toString().trim();
                        if (first.toString().equals("") || last.toString().equals("")) {
                            sendButton.setEnabled(false);
                            sendButton.setTextColor(getResources().getColor(R.color.gray));
                        } else if (!(first.toString().equals(originalFirstName) && last.toString().equals(originalLastName))) {
                            sendButton.setEnabled(true);
                            sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                        } else {
                            sendButton.setEnabled(false);
                            sendButton.setTextColor(getResources().getColor(R.color.gray));
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        } else if (editType == 2) {//修改邮箱

            // Initial state for email: any non-empty address enables Submit, which in step 1 acts
            // as the next-step button.
            if (emailEdit.getText().toString().trim().equals("")) {
                sendButton.setEnabled(false);
                sendButton.setTextColor(getResources().getColor(R.color.gray));
            } else {
                sendButton.setEnabled(true);
                sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
            }

            // Format is checked when focus leaves the field and shown through emailErrorText. The
            // text watcher below only toggles buttons and never touches that error text.
            emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {//邮箱输入框失去焦点时校验
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String account = emailEdit.getText().toString().trim();
                        //Match the email format
                        if (!account.equals("") && !account.matches("[\\w\\.\\-\\!\\#\\$\\%\\&\\'\\*\\+\\-\\/\\=\\?\\^\\_\\`\\{\\|\\}\\~]+@([\\w\\-]+\\.)+([A-Za-z]{2,6})$")) {
                            emailErrorText.setVisibility(View.VISIBLE);
                        } else {
                            emailErrorText.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // In step 2, Submit follows the code field alone. This watcher and the email watcher
            // both write to the same button, so whichever fired last decides its state.
            emailCodeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    if (!arg0.toString().equals("")) {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    } else {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // An empty field disables everything. A different, well-formed address enables Submit,
            // the code button and the code field. The unchanged address stays usable only while
            // getEmailStatus() is 0, which this screen treats as unverified. The comparison with
            // originalEmail is untrimmed, while the format check trims.
            emailEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    if (arg0.toString().equals("")) {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));

                        verifyEmailButton.setEnabled(false);
                        emailCodeEdit.setEnabled(false);
                        verifyEmailButton.setTextColor(getResources().getColor(R.color.gray));
                    } else if (!arg0.toString().equals(originalEmail)) {
                        String account;
                        account = emailEdit.getText().toString().trim();
                        if (!account.equals("") && !account.matches("[\\w\\.\\-\\!\\#\\$\\%\\&\\'\\*\\+\\-\\/\\=\\?\\^\\_\\`\\{\\|\\}\\~]+@([\\w\\-]+\\.)+([A-Za-z]{2,6})$")) {
                            sendButton.setEnabled(false);
                            sendButton.setTextColor(getResources().getColor(R.color.gray));

                            verifyEmailButton.setEnabled(false);
                            emailCodeEdit.setEnabled(false);
                            verifyEmailButton.setTextColor(getResources().getColor(R.color.gray));
                        } else {
                            //邮箱不等于原来邮箱
                            sendButton.setEnabled(true);
                            sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));

                            verifyEmailButton.setEnabled(true);
                            emailCodeEdit.setEnabled(true);
                            verifyEmailButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                        }

                    } else {

                        String account;
                        account = emailEdit.getText().toString().trim();
                        if (!account.equals("") && !account.matches("[\\w\\.\\-\\!\\#\\$\\%\\&\\'\\*\\+\\-\\/\\=\\?\\^\\_\\`\\{\\|\\}\\~]+@([\\w\\-]+\\.)+([A-Za-z]{2,6})$")) {
                            sendButton.setEnabled(false);
                            sendButton.setTextColor(getResources().getColor(R.color.gray));

                            verifyEmailButton.setEnabled(false);
                            emailCodeEdit.setEnabled(false);
                            verifyEmailButton.setTextColor(getResources().getColor(R.color.gray));
                        } else {
                            if (Constants.loginUser.getEmailStatus() == 0) {
                                sendButton.setEnabled(true);
                                sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));

                                verifyEmailButton.setEnabled(true);
                                emailCodeEdit.setEnabled(true);
                                verifyEmailButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                            } else {
                                sendButton.setEnabled(false);
                                sendButton.setTextColor(getResources().getColor(R.color.gray));

                                verifyEmailButton.setEnabled(false);
                                emailCodeEdit.setEnabled(false);
                                verifyEmailButton.setTextColor(getResources().getColor(R.color.gray));
                            }
                        }

                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        } else if (editType == 3) {//修改手机

            // The initial state is judged on getRealText(). The watcher below requires both
            // getText() and getRealText() to be non-empty.
            if (phoneEdit.getRealText().trim().equals("")) {
                sendButton.setEnabled(false);
                sendButton.setTextColor(getResources().getColor(R.color.gray));
            } else {
                sendButton.setEnabled(true);
                sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
            }

            phoneCodeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    if (!arg0.toString().equals("")) {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    } else {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The comparison strips spaces and '+' on both sides, the same rule isPhoneChanged
            // uses, so "+1 5550100" equals "15550100". An unchanged number stays usable only while
            // getPhoneStatus() is 0.
            phoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    Logger.log("appdev", "addTextChangedListener1=" + arg0.toString() + "/");
                    if (!arg0.toString().trim().equals("") && !phoneEdit.getRealText().equals("")) {
                        // originalPhone comes from an intent extra that may be missing. Treating
                        // null as "" makes any number count as a change instead of throwing.
                        if (originalPhone == null) {
                            originalPhone = "";
                        }
                        if (!originalPhone.replace(" ", "").replace("+", "").equals(arg0.toString().replace(" ", "").replace("+", ""))) {
                            sendButton.setEnabled(true);
                            sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));

                            verifyPhoneButton.setEnabled(true);
                            phoneCodeEdit.setEnabled(true);
                            verifyPhoneButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                        } else {
                            if (Constants.loginUser.getPhoneStatus() == 0) {
                                sendButton.setEnabled(true);
                                sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));

                                verifyPhoneButton.setEnabled(true);
                                phoneCodeEdit.setEnabled(true);
                                verifyPhoneButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                            } else {
                                sendButton.setEnabled(false);
                                sendButton.setTextColor(getResources().getColor(R.color.gray));

                                verifyPhoneButton.setEnabled(false);
                                phoneCodeEdit.setEnabled(false);
                                verifyPhoneButton.setTextColor(getResources().getColor(R.color.gray));
                            }
                        }
                    } else {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));

                        verifyPhoneButton.setEnabled(false);
                        phoneCodeEdit.setEnabled(false);
                        verifyPhoneButton.setTextColor(getResources().getColor(R.color.gray));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        } else if (editType == 4) {//修改邮编
            // Zipcode: Submit is enabled only when the field is non-empty and differs from the
            // original.
            zipcodeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    if (arg0.toString().equals("")) {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                    } else if (!arg0.toString().equals(originalZipcode)) {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    } else {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else if (editType == 5) {//修改别名
            // An alias may be cleared, so only inequality with originalAlias matters. An emptied
            // alias enables Submit, and onClick then sends it as a removal.
            aliasEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    if (!arg0.toString().equals(originalAlias)) {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    } else {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else if (editType == 6) {//修改监护人电话
            // The guardian phone is compared with originalPhone, which type 6 loads from the
            // signed-in user rather than from the intent.
            safe2speakupPhoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    if (arg0.toString().equals("")) {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                    } else if (!arg0.toString().equals(originalPhone)) {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    } else {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else if (editType == 7) {//修改监护人邮箱
            // The guardian email is likewise compared with originalEmail, which type 7 loads from
            // the signed-in user.
            safe2speakupEmailEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    if (arg0.toString().equals("")) {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                    } else if (!arg0.toString().equals(originalEmail)) {
                        sendButton.setEnabled(true);

                        sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                    } else {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Fills countryIndexMap from R.array.country_group entries of the form "name,code", so
     * "Name,44" at row 12 stores "44" -> 12. Every entry must contain a comma; otherwise
     * substring(0, -1) throws out of this method and the remaining rows are not read.
     */
    public void buildCountryMap(int selectedIndex) {
        String[] areacodecover = getResources().getStringArray(R.array.country_group);
        String[] mItems = new String[areacodecover.length];
        String[] mTels = new String[areacodecover.length];

        for (int j = 0; j < areacodecover.length; j++) {
            String country = areacodecover[j];
            String countryName = country.substring(0, country.indexOf(","));
            String countryCode = country.substring(country.indexOf(",") + 1);
            mItems[j] = countryName + "(+" + countryCode + ")";
            mTels[j] = countryCode;
            countryIndexMap.put(countryCode, j);
        }
    }

    //=======================消息处理器设置==========================
    public void initMessageHandler() {
        // Creates the loading dialog and the handler that turns every network, countdown and
        // verification result into UI changes, then reads "type" and fills the chosen field.
        // bindViews must have run first, and this must run before setupListeners, which reads the
        // editType set here.
        sendButton.setText(R.string.Submit);

        loadingDialog = new ContentDialog(EditAccountActivity.this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        // The no-argument Handler binds to the looper of the calling thread, which is the UI
        // thread here because onCreate calls this method. That is how pool threads and HTTP
        // callbacks reach the views.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Case 1 is the result of a field update, read from the Bundle key
                        // "result", where 1 means success. The loading dialog is closed first,
                        // whatever the outcome.
                        int result = msg.getData().getInt("result");
                        if (result == 1) {
                            if (!Constants.isOffline) {
                                // On success, task -1004 is restarted and NoticeSender is asked
                                // for the account info. The cached Constants.loginUser is also
                                // patched from the field values.
                                TaskHandler.cancelTask(-1004);
                                TaskHandler.startTask(-1004);
                                NoticeSender.requestAccountInfo();
                            }
                            if (Constants.loginUser != null) {
                                if (editType == 1) {
                                    Constants.loginUser.setName(nameEdit.getText().toString());
                                }
                                if (editType == 2) {
                                    // With an organization, org_info_req is sent and the business
                                    // user copy is updated as well, so both user records stay in
                                    // step.
                                    if (Constants.organizationShortNum > 0) {
                                        JniRequestSender.msgProxy.org_info_req();
                                    }
                                    Constants.loginUser.setEmail(emailEdit.getText().toString());
                                    if (Constants.organizationShortNum > 0) {
                                        BackgroundViewModel.businessUser.setEmail(emailEdit.getText().toString());
                                    }
                                }
                                if (editType == 3) {
                                    if (Constants.organizationShortNum > 0) {
                                        JniRequestSender.msgProxy.org_info_req();
                                    }
                                    Constants.loginUser.setPhone(phoneEdit.getText().toString());
                                    if (Constants.organizationShortNum > 0) {
                                        // The business user keeps the number split: getRealText()
                                        // as the cell phone and the prefix without '+' as its
                                        // country code, the same split requestPhoneCode sends as
                                        // org fields.
                                        String pphone = phoneEdit.getRealText();
                                        String countryCode = phoneEdit.getPreString().replace("+", "");
                                        BackgroundViewModel.businessUser.setPhoneCountryCode(countryCode);
                                        BackgroundViewModel.businessUser.setCellPhone(pphone);
                                    }
                                }
                                if (editType == 4) {
                                    Constants.loginUser.setZipcode(zipcodeEdit.getText().toString());
                                }
                            }
                            // Result code 2 tells the caller that a field changed. The static
                            // handler is cleared only if it is still this instance, so a newer
                            // screen's handler is left intact.
                            setResult(2);
                            if (messageHandler == this) {
                                messageHandler = null;
                            }
                            finish();
                        } else {
                            // On failure a message is chosen per type; 12009 for email and 12010
                            // for phone get their own texts. Types 5 to 7 leave result_info empty.
                            String result_info = "";
                            if (editType == 1) {
                                result_info = getString(R.string.EditAccountActivity_str1);
                            } else if (editType == 2) {
                                result_info = getString(R.string.EditAccountActivity_str2);
                                if (result == 12009) {
                                    result_info = getString(R.string.result_error_info2);
                                }
                            } else if (editType == 3) {
                                result_info = getString(R.string.EditAccountActivity_str3);
                                if (result == 12010) {
                                    result_info = getString(R.string.result_error_info3);
                                }
                            } else if (editType == 4) {
                                result_info = getString(R.string.EditAccountActivity_str4);
                            }
                            MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(EditAccountActivity.this);
                            builder2.setMessageText(result_info);
                            builder2.setTitle(R.string.dialog_title);
                            builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder2.setCancelable(true);
                            builder2.create().show();
                        }
                        break;
                    // Case 2 is a timeout: the loading dialog is closed and a notice shown, and
                    // the screen stays open so the user can try again.
                    case 2: {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(EditAccountActivity.this);
                        builder2.setMessage(R.string.timeout_info);
                        builder2.setTitle(R.string.dialog_title);
                        builder2.setCancelable(true);
                        builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder2.create().show();
                        break;
                    }
                    case 3:
                        // Case 3 is the result of setting the alias. On success for type 5, the
                        // cached alias is updated only when Constants.mContext is still an
                        // EditAccountActivity, and the screen then finishes without calling
                        // setResult.
                        int result1 = msg.getData().getInt("result");
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (result1 == 1) {
                            if (!Constants.isOffline) {
                                TaskHandler.cancelTask(-1004);
                                TaskHandler.startTask(-1004);
                                NoticeSender.requestAccountInfo();
                            }

                            if (editType == 5) {
                                if (Constants.loginUser != null && Constants.mContext instanceof EditAccountActivity) {
                                    Constants.loginUser.setAccountAlias(tempAlias);
                                }
                                // Clearing the alias also blanks the preference stored under the
                                // old alias as key. commit writes synchronously before finish
                                // runs.
                                if (tempAlias.trim().equals("")) {
                                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    String key = originalAlias + "";
                                    editor.putString(key, "");
                                    editor.commit();
                                }

                                finish();
                            }
                        } else if (editType == 5) {
                            String result_info = getString(R.string.EditAccountActivity_str13);
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(EditAccountActivity.this);
                            builder.setMessageText(result_info);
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
                        break;
                    case 4:
                        // Case 4 is a TLV payload. The first two bytes give the item count, and
                        // each item is a one-byte type, a two-byte length and that many value
                        // bytes, with lengths decoded by ByteUtil.bytesToShort. If the first item
                        // has length 3, its type is at offset 2, its length at 3 to 4, its value
                        // at 5 to 7, and the next type at 8.
                        byte[] rcvdata4 = msg.getData().getByteArray("data");
                        int seq2 = 2;
                        byte[] b2 = new byte[2];
                        System.arraycopy(rcvdata4, seq2 - 2, b2, 0, 2);
                        int count = ByteUtil.bytesToShort(b2, 0);
                        DebugLog.log("appdev", "register_api_res count=" + count);
                        if (count > 0) {//有解析出一些东西

                            for (int z = 0; z < count; z++) {
                                // get type
                                byte[] seq = new byte[1];
                                System.arraycopy(rcvdata4, seq2, seq, 0, 1);
                                // get length
                                byte[] bSeq = new byte[2];
                                System.arraycopy(rcvdata4, seq2 + 1, bSeq, 0, 2);
                                // get value
                                int len = ByteUtil.bytesToShort(bSeq, 0);
                                byte[] value = new byte[len];
                                System.arraycopy(rcvdata4, seq2 + 3, value, 0, len);

                                Logger.log("appdev", "seq[0]=" + seq[0]);
                                // The offset advances before the switch, so items of unknown type
                                // are skipped without losing alignment.
                                seq2 += 3 + len;
                                switch (seq[0]) {
                                    case 0x01:
                                        int pclt_result = ByteUtil.bytesToInt(
                                                value, 0);
                                        DebugLog.log("register_api_res", "result=" + pclt_result);
                                        break;
                                    case 0x02:
                                        // Values are decoded with the default charset and trimmed.
                                        // They replace whatever the OMAS callback may have stored
                                        // in the same fields.
                                        sessionId = new String(value).trim();
                                        Logger.log("appdev", "sessionId=" + sessionId);
                                        break;
                                    case 0x03:
                                        registerUrl = new String(value).trim();
                                        Logger.log("appdev", "registerUrl=" + registerUrl);
                                        break;
                                    case 0x04:
                                        smsVerifyUrl = new String(value).trim();
                                        Logger.log("appdev", "smsVarifyUrl="
                                                + smsVerifyUrl);
                                        break;
                                    case 0x05:
                                        emailVerifyUrl = new String(value).trim();
                                        Logger.log("appdev", "emailVarifyUrl="
                                                + emailVerifyUrl);
                                        break;
                                    // Type 0x06 fills phoneEmailVerifyUrl, where both kinds of
                                    // code are checked; type 0x07 fills accountNameVerifyUrl.
                                    case 0x06:
                                        phoneEmailVerifyUrl = new String(value).trim();
                                        Logger.log("appdev", "accountNameVarifyUrl="
                                                + accountNameVerifyUrl);
                                        break;
                                    case 0x07:
                                        accountNameVerifyUrl = new String(value).trim();
                                        Logger.log("appdev", "phone_email_auth_url="
                                                + phoneEmailVerifyUrl);
                                        break;

                                }
                            }

                        }
                        break;
                    case 5:
                        // Case 5 is one countdown tick, with arg1 counting seconds from 0. The
                        // label shows 180 - arg1, so tick 0 shows "180S" and tick 179 shows "1S".
                        // Tick 180 clears the flag and restores the str38 label. Only types 2 and
                        // 3 have a button to update.
                        if (editType == 2) {
                            if (msg.arg1 >= 180) {
                                isCountingDown = false;
                                if (verifyEmailButton != null) {
                                    verifyEmailButton.setText(getString(R.string.EditAccountActivity_str38));
                                }
                            } else {
                                if (verifyEmailButton != null) {
                                    verifyEmailButton.setText((180 - msg.arg1) + "S");
                                }
                            }
                        } else if (editType == 3) {
                            if (msg.arg1 >= 180) {
                                isCountingDown = false;
                                if (verifyPhoneButton != null) {
                                    verifyPhoneButton.setText(getString(R.string.EditAccountActivity_str38));
                                }
                            } else {
                                if (verifyPhoneButton != null) {
                                    verifyPhoneButton.setText((180 - msg.arg1) + "S");
                                }
                            }
                        }
                        break;
                    case 6:
                        // Case 6 is the reply to a code request. A result of 1 only shows a toast
                        // and lets the countdown keep running. 12006 stops it and explains why.
                        // Any other value, including 0 from an unreadable reply, stops it and
                        // re-fetches OMAS info, so the onCreate callback refreshes the session id
                        // and URLs.
                        if (msg.arg1 == 1) {
                            Toast.makeText(MyApplication.getAppContext(), R.string.RegisterActivity_str22, Toast.LENGTH_SHORT).show();
                        } else if (msg.arg1 == 12006) {
                            isCountingDown = false;
                            MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(EditAccountActivity.this);
                            builder2.setMessage(R.string.EditAccountActivity_str34);
                            builder2.setTitle(R.string.dialog_title);
                            builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder2.setCancelable(true);
                            builder2.create().show();

                            if (editType == 2) {
                                if (verifyEmailButton != null) {
                                    verifyEmailButton.setText(getString(R.string.EditAccountActivity_str38));
                                }
                            } else if (editType == 3) {
                                if (verifyPhoneButton != null) {
                                    verifyPhoneButton.setText(getString(R.string.EditAccountActivity_str38));
                                }
                            }
                        } else {
                            isCountingDown = false;
                            Toast.makeText(MyApplication.getAppContext(), R.string.RegisterActivity_str23, Toast.LENGTH_SHORT).show();
                            if (editType == 2) {
                                if (verifyEmailButton != null) {
                                    verifyEmailButton.setText(getString(R.string.EditAccountActivity_str38));
                                }
                            } else if (editType == 3) {
                                if (verifyPhoneButton != null) {
                                    verifyPhoneButton.setText(getString(R.string.EditAccountActivity_str38));
                                }
                            }
                            //发送请求给OMAS/ICE，判断返回结果;
                            if (!Constants.isOffline) {
                                try {
                                    String uuidStr = UUIDUtils.getDeviceUUID(Constants.mContext);
                                    int isSSO = Constants.isSSOLogin ? 1 : 0;
                                    httpApi.getOMASInfo(uuidStr, 1, isSSO,
                                            Constants.devModel, Constants.opSysVer,
                                            Constants.versionCode, Constants.clientType,
                                            Constants.netType);
                                } catch (Exception e1) {
                                }
                            }
                        }
                        break;
                    case 7:
                        // Case 7 is the reply to a code check, with arg1 set to -1 when the post
                        // itself failed. The countdown is stopped and the button label restored,
                        // whatever the outcome.
                        try {
                            if (verifyDialog != null && verifyDialog.isShowing()) {
                                verifyDialog.dismiss();
                            }
                        } catch (Exception err) {
                        }
                        isCountingDown = false;
                        if (editType == 2) {
                            if (verifyEmailButton != null) {
                                verifyEmailButton.setText(getString(R.string.EditAccountActivity_str38));
                            }
                        } else if (editType == 3) {
                            if (verifyPhoneButton != null) {
                                verifyPhoneButton.setText(getString(R.string.EditAccountActivity_str38));
                            }
                        }
                        // Success refreshes the account through NoticeSender when online, then
                        // patches the cached user so the screen that receives result 2 sees the
                        // verified value.
                        if (msg.arg1 == 1) {
                            //发送请求，更新账号信息
                            if (!Constants.isOffline) {
                                Logger.log("appdev", "ordinary_account_info_req");
                                NoticeSender.requestAccountInfo();
                            }
                            // A verified email also becomes the account name. Status 1 marks it
                            // verified, so requestEmailCode later refuses the same address.
                            if (editType == 2) {
                                Constants.loginUser.setEmailStatus(1);
                                Constants.loginUser.setEmail(emailEdit.getText().toString().trim());
                                Constants.loginUser.setAccount(emailEdit.getText().toString().trim());//邮箱验证成功后设置账号
                                if (Constants.organizationShortNum > 0) {
                                    JniRequestSender.msgProxy.org_info_req();
                                    BackgroundViewModel.businessUser.setEmail(emailEdit.getText().toString());
                                }
                            } else if (editType == 3) {
                                // A verified phone is stored as the trimmed field text including
                                // its '+' prefix, and status 1 makes requestPhoneCode refuse the
                                // same number later.
                                Constants.loginUser.setPhoneStatus(1);
                                Constants.loginUser.setPhone(phoneEdit.getText().toString().trim());
                                if (Constants.organizationShortNum > 0) {
                                    JniRequestSender.msgProxy.org_info_req();
                                    String pphone = phoneEdit.getRealText();
                                    String countryCode = phoneEdit.getPreString().replace("+", "");
                                    BackgroundViewModel.businessUser.setPhoneCountryCode(countryCode);
                                    BackgroundViewModel.businessUser.setCellPhone(pphone);
                                }
                            }
                            setResult(2);
                            if (messageHandler == this) {
                                messageHandler = null;
                            }
                            finish();
                        } else if (msg.arg1 == 12002) {
                            // Known failure codes get fixed messages built on Constants.mContext.
                            // They leave the typed code and the session untouched, so the user can
                            // retype the code.
                            MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(Constants.mContext);
                            builder2.setMessage(R.string.RegisterActivity_str25);
                            builder2.setCancelable(true);
                            builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder2.create().show();
                        } else if (msg.arg1 == 12003) {
                            MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(Constants.mContext);
                            builder2.setMessage(R.string.RegisterActivity_str26);
                            builder2.setTitle(R.string.dialog_title);
                            builder2.setCancelable(true);
                            builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder2.create().show();
                        } else if (msg.arg1 == 12009) {
                            MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(Constants.mContext);
                            builder2.setMessage(R.string.result_error_info2);
                            builder2.setTitle(R.string.dialog_title);
                            builder2.setCancelable(true);
                            builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder2.create().show();
                        } else if (msg.arg1 == 12010) {
                            MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(Constants.mContext);
                            builder2.setMessage(R.string.result_error_info3);
                            builder2.setTitle(R.string.dialog_title);
                            builder2.setCancelable(true);
                            builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder2.create().show();
                        } else {
                            //发送请求给OMAS/ICE，判断返回结果;
                            if (!Constants.isOffline) {
                                // Any other value, including -1 from a failed post, re-fetches
                                // OMAS info for a new session, clears the typed code, and shows
                                // the type-specific retry message.
                                try {
                                    String uuidStr = UUIDUtils.getDeviceUUID(Constants.mContext);
                                    int isSSO = Constants.isSSOLogin ? 1 : 0;
                                    httpApi.getOMASInfo(uuidStr, 1, isSSO,
                                            Constants.devModel, Constants.opSysVer,
                                            Constants.versionCode, Constants.clientType,
                                            Constants.netType);
                                } catch (Exception err) {
                                }
                            }
                            isCountingDown = false;
                            if (editType == 2) {
                                if (verifyEmailButton != null) {
                                    verifyEmailButton.setText(getString(R.string.EditAccountActivity_str38));
                                }
                                emailCodeEdit.setText("");
                                MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(Constants.mContext);
                                builder2.setMessage(R.string.EditAccountActivity_str25);
                                builder2.setCancelable(true);
                                builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder2.create().show();
                            } else if (editType == 3) {
                                if (verifyPhoneButton != null) {
                                    verifyPhoneButton.setText(getString(R.string.EditAccountActivity_str38));
                                }
                                phoneCodeEdit.setText("");
                                MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(Constants.mContext);
                                builder2.setMessage(R.string.EditAccountActivity_str24);
                                builder2.setCancelable(true);
                                builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder2.create().show();
                            }
                        }

                        break;
                    case 8:
                        // Case 8 is posted by cancelCountdown, which both code requests call on
                        // failure. It resets the flag and the label so the user can request a code
                        // again at once.
                        isCountingDown = false;
                        Toast.makeText(MyApplication.getAppContext(), R.string.RegisterActivity_str23, Toast.LENGTH_SHORT).show();
                        if (editType == 2) {
                            if (verifyEmailButton != null) {
                                verifyEmailButton.setText(getString(R.string.EditAccountActivity_str38));
                            }
                        } else if (editType == 3) {
                            if (verifyPhoneButton != null) {
                                verifyPhoneButton.setText(getString(R.string.EditAccountActivity_str38));
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // A missing extra gives 0, which matches none of the field branches below and only shows
        // the account-info layout.
        editType = getIntent().getIntExtra("type", 0);

        // Email and phone use the two-step verification layout, so step is reset to 1 here and the
        // account-info area is hidden.
        if (editType == 2) {
            step = 1;
            verifyLayout.setVisibility(View.VISIBLE); // 验证区域可见
            parentMailboxLayout.setVisibility(LinearLayout.VISIBLE);//家长邮箱显示
            emailLayout1.setVisibility(View.VISIBLE); // 邮箱区域1可见
            accountInfoLayout.setVisibility(View.GONE); // 账户信息区域隐藏
            sendButton.setText(R.string.EditAccountActivity_str42); // 发送按钮（下一步）
        } else if (editType == 3) {
            step = 1;
            verifyLayout.setVisibility(View.VISIBLE); // 验证区域可见
            parentPhoneLayout.setVisibility(LinearLayout.VISIBLE); // 家长电话区域可见
            phoneLayout1.setVisibility(View.VISIBLE); // 电话区域1可见
            accountInfoLayout.setVisibility(View.GONE);
            sendButton.setText(R.string.EditAccountActivity_str42); // 下一步
        } else {
            accountInfoLayout.setVisibility(View.VISIBLE); // 账户的信息区域
            verifyLayout.setVisibility(View.GONE); // 验证区域隐藏
        }
        if (editType == 1) {//姓名
            if (Constants.softClientType == 1) {
                // Name mode depends on Constants.softClientType: 1 uses a single name field from
                // the "name" extra, and any other value uses separate "firstName" and "lastName"
                // extras.
                originalName = getIntent().getStringExtra("name");
                final String nameStr = originalName; // 原始姓名值
                nameEdit.setText(nameStr);
                if (nameEdit.getText().length() > 0) {
                    nameEdit.setSelection(nameEdit.getText().length()); // 设置光标在最后
                }

                titleText.setText(getString(R.string.EditAccountActivity_str11) + " " + getString(R.string.main_str25));
                nameLayout.setVisibility(View.VISIBLE); // 姓名区域可见
                phoneLayout.setVisibility(View.GONE); // 电话区域隐藏
                zipcodeLayout.setVisibility(View.GONE); // 邮编区域隐藏

                if (nameEdit.getText().toString().equals("")) {
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                }
            } else {
                originalFirstName = getIntent().getStringExtra("firstName");
                originalLastName = getIntent().getStringExtra("lastName");
                final String first = originalFirstName;
                final String last = originalLastName;
                firstNameEdit.setText(first);
                lastNameEdit.setText(last);
                if (firstNameEdit.getText().length() > 0) {
                    firstNameEdit.setSelection(firstNameEdit.getText().length());
                }
                if (lastNameEdit.getText().length() > 0) {
                    lastNameEdit.setSelection(lastNameEdit.getText().length());
                }

                titleText.setText(getString(R.string.EditAccountActivity_str11) + " " + getString(R.string.main_str25));
                nameFieldsLayout.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.GONE);
                zipcodeLayout.setVisibility(View.GONE);
                nameLayout.setVisibility(View.GONE);

                // Submit starts enabled if either name is present, although the watchers require
                // both. setupListeners runs next and disables it until an edit.
                if (firstNameEdit.getText().toString().equals("") && lastNameEdit.getText().toString().equals("")) {
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                }
            }
        } else if (editType == 2) {//邮箱
            // The title depends on verification status; MyVerifyInfoActivity_str9 is used while
            // the email is still unverified.
            if (Constants.loginUser.getEmailStatus() != 0) {//=0表示还未校验通过
                titleText.setText(getString(R.string.EditAccountActivity_str11) + " " + getString(R.string.main_str26));
            } else {
                titleText.setText(getString(R.string.MyVerifyInfoActivity_str9));
            }
            DebugLog.log("appdev", "proxy_register_api_req1");
            // OMAS info is requested so that the callback in onCreate can fill sessionId and the
            // code URLs that requestEmailCode and the code check post to.
            if (!Constants.isOffline) {
                try {
                    String uuidStr = UUIDUtils.getDeviceUUID(Constants.mContext);
                    int isSSO = Constants.isSSOLogin ? 1 : 0;
                    httpApi.getOMASInfo(uuidStr, 1, isSSO,
                            Constants.devModel, Constants.opSysVer,
                            Constants.versionCode, Constants.clientType,
                            Constants.netType);
                } catch (Exception err) {
                }
            }
            DebugLog.log("appdev", "proxy_register_api_req2");

            originalEmail = Constants.loginUser.getEmail(); // 当前登录用户的邮箱
            emailEdit.setText(Constants.loginUser.getEmail());

            if (emailEdit.getText().length() > 0) {
                emailEdit.setSelection(emailEdit.getText().length()); // 光标移动到最后
            }
            // A verified email starts with the code button and code field disabled. The email
            // watcher re-enables them once the address changes.
            if (Constants.loginUser.getEmailStatus() != 0) {
                verifyEmailButton.setEnabled(false);
                emailCodeEdit.setEnabled(false);
                verifyEmailButton.setTextColor(getResources().getColor(R.color.gray));
            }

            nameLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            zipcodeLayout.setVisibility(View.GONE);

            if (emailEdit.getText().toString().trim().equals("")) {
                sendButton.setEnabled(false);
                sendButton.setTextColor(getResources().getColor(R.color.gray));
            } else {
                sendButton.setEnabled(true);
                sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
            }
        } else if (editType == 3) {//手机号
            // The country maps are built before setCountryFromPhone, which looks prefixes up in
            // countryNameMap and names up in countryNameList. Codes repeat across rows, so
            // countryNameMap keeps the last name for each code.
            String[] areacodecoverget = getResources().getStringArray(R.array.country_group);
            for (int j = 0; j < areacodecoverget.length; j++) {
                String country = areacodecoverget[j];
                String countryshort = country.substring(0, country.indexOf(","));
                String countryTel = country.substring(country.indexOf(",") + 1);
                countryNameMap.put(countryTel + "", countryshort + "");
                countryNameList.add(countryshort);
            }
            DebugLog.log("appdev", "proxy_register_api_req1");
            if (Constants.loginUser.getPhoneStatus() != 0) {//=0表示还未校验通过
                titleText.setText(getString(R.string.MyVerifyInfoActivity_str1));
                // While group loading is active and there is no organization raw id, the str10
                // title is used even though the phone status is non-zero.
                if (BusinessMainActivity.isGroupLoading) {
                    String organizationRawId = BackgroundViewModel.instance.getOrganizationRawId();
                    if (organizationRawId.equals("")) {
                        titleText.setText(getString(R.string.MyVerifyInfoActivity_str10));
                    }
                }
            } else {
                titleText.setText(getString(R.string.MyVerifyInfoActivity_str10));
            }
            chooseCountryCodeLayout.setVisibility(View.VISIBLE);
            buildCountryMap(0);
            if (!Constants.isOffline) {
                try {
                    String uuidStr = UUIDUtils.getDeviceUUID(Constants.mContext);
                    int isSSO = Constants.isSSOLogin ? 1 : 0;
                    httpApi.getOMASInfo(uuidStr, 1, isSSO,
                            Constants.devModel, Constants.opSysVer,
                            Constants.versionCode, Constants.clientType,
                            Constants.netType);
                } catch (Exception err) {
                }
            }
            DebugLog.log("appdev", "proxy_register_api_req2");
            // originalPhone keeps the raw extra, not the rebuilt field text. Comparisons strip
            // spaces and '+', so "15550100" and "+15550100" still count as equal.
            String phoneStr = getIntent().getStringExtra("phone"); // 原始电话值
            setCountryFromPhone(phoneStr);
            originalPhone = phoneStr;

            if (phoneEdit.getText().length() > 0) {
                phoneEdit.setSelection(phoneEdit.getText().length());
            }

            nameLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            zipcodeLayout.setVisibility(View.GONE);

            if (phoneEdit.getRealText().trim().equals("")) {
                sendButton.setEnabled(false);
                sendButton.setTextColor(getResources().getColor(R.color.gray));
            } else {
                sendButton.setEnabled(true);
                sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
            }

            if (Constants.loginUser.getPhoneStatus() != 0) {
                verifyPhoneButton.setEnabled(false);
                phoneCodeEdit.setEnabled(false);
                verifyPhoneButton.setTextColor(getResources().getColor(R.color.gray));
            }
        } else if (editType == 4) {//修改邮编
            // The zipcode, alias and guardian types enable Submit here, but setupListeners runs
            // next and turns it off until the first edit.
            originalZipcode = getIntent().getStringExtra("zipcode");
            final String zipcodeStr = originalZipcode; // 原始邮编值
            zipcodeEdit.setText(zipcodeStr);
            titleText.setText(getString(R.string.EditAccountActivity_str11) + " " + getString(R.string.main_str28));
            if (zipcodeEdit.getText().length() > 0) {
                zipcodeEdit.setSelection(zipcodeEdit.getText().length());
            }

            nameLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            zipcodeLayout.setVisibility(View.VISIBLE);

            sendButton.setEnabled(true);
            sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
        } else if (editType == 5) {//别名
            originalAlias = getIntent().getStringExtra("accountalias");

            final String aliasStr = originalAlias; // 原始别名值
            nameLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            zipcodeLayout.setVisibility(View.GONE);
            aliasLayout.setVisibility(View.VISIBLE);

            titleText.setText(getString(R.string.EditAccountActivity_str11) + " " + getString(R.string.MyAccountActivity_str1));
            aliasEdit.setText(aliasStr);
            if (aliasEdit.getText().length() > 0) {
                aliasEdit.setSelection(aliasEdit.getText().length());
            }
            sendButton.setEnabled(true);
            sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));

        } else if (editType == 6) {//监护人电话号码
            nameLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            zipcodeLayout.setVisibility(View.GONE);
            aliasLayout.setVisibility(View.GONE);
            safe2speakupPhoneLayout.setVisibility(View.VISIBLE);
            // Guardian fields load from Constants.loginUser rather than from intent extras, and
            // the loaded value becomes the baseline the watcher compares against.
            originalPhone = Constants.loginUser.getPhone();

            safe2speakupPhoneEdit.setText("" + Constants.loginUser.getPhone());
            sendButton.setEnabled(true);
            sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));

        } else if (editType == 7) {//监护人邮箱
            nameLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            zipcodeLayout.setVisibility(View.GONE);
            aliasLayout.setVisibility(View.GONE);
            safe2speakupEmailLayout.setVisibility(View.VISIBLE);
            originalEmail = Constants.loginUser.getEmail();

            safe2speakupEmailEdit.setText("" + Constants.loginUser.getEmail());
            sendButton.setEnabled(true);
            sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
        }
    }

    /**
     * 查找控件
     */
    public void bindViews() {
        // Looks up every view in activity_account_edit and sets byte caps: 64 for alias and email,
        // 32 for name, 5 for zipcode. It must run before initMessageHandler and setupListeners,
        // which use these fields without null checks.
        nameFieldsLayout = (LinearLayout) this.findViewById(R.id.lay_firstname_lastname);
        lastNameErrorText = this.findViewById(R.id.tvlastname_error_info);
        firstNameErrorText = this.findViewById(R.id.tvfirstname_error_info);
        firstNameEdit = this.findViewById(R.id.et_firstname);
        lastNameEdit = this.findViewById(R.id.et_lastname);
        safe2speakupEmailLayout = (LinearLayout) this.findViewById(R.id.lay_safe2speakup_email);
        safe2speakupPhoneLayout = (LinearLayout) this.findViewById(R.id.lay_safe2speakup_phone);
        safe2speakupEmailEdit = (MaxByteLengthEditText) this.findViewById(R.id.et_email_safe2speakup);
        safe2speakupPhoneEdit = (MaxByteLengthEditText) this.findViewById(R.id.et_phone_safe2speakup);
        accountInfoLayout = (LinearLayout) this.findViewById(R.id.account_info_lay);

        verifyLayout = (LinearLayout) this.findViewById(R.id.verify_linearLayout);
        parentMailboxLayout = (LinearLayout) this.findViewById(R.id.lay_parent_mailbox);
        parentPhoneLayout = (LinearLayout) this.findViewById(R.id.lay_parent_phone);
        emailLayout1 = (LinearLayout) this.findViewById(R.id.email_lay1);
        emailLayout2 = (LinearLayout) this.findViewById(R.id.email_lay2);
        phoneLayout1 = (LinearLayout) this.findViewById(R.id.phone_lay1);
        phoneLayout2 = (LinearLayout) this.findViewById(R.id.phone_lay2);
        emailCodeInfoText = (TextView) this.findViewById(R.id.tv_email_code_send_info);
        phoneCodeInfoText = (TextView) this.findViewById(R.id.tv_phone_code_send_info);
        accountErrorText = (TextView) this.findViewById(R.id.tv_error_info1);

        chooseCountryCodeLayout = (RelativeLayout) this.findViewById(R.id.lay_choose_country_code);
        countryNameText = (TextView) this.findViewById(R.id.tv_country_name);
        chooseCountryLayout = (LinearLayout) this.findViewById(R.id.choose_country_lay); // 选择国家区域

        emailErrorText = (TextView) this.findViewById(R.id.email_error_format);
        phoneCodeEdit = (EditText) this.findViewById(R.id.et_phone_secury_code);
        emailCodeEdit = (EditText) this.findViewById(R.id.et_email_secury_code);
        verifyPhoneButton = (TextView) this.findViewById(R.id.tv_varify_phone); // 发送手机验证码
        verifyEmailButton = (TextView) this.findViewById(R.id.tv_varify_email); // 发送邮箱验证码

        // 别名
        aliasLayout = (LinearLayout) this.findViewById(R.id.lay_alias);
        aliasEdit = this.findViewById(R.id.et_alias);
        aliasEdit.setMaxByteLength(64);
        aliasLayout.setVisibility(View.GONE);
        formatErrorText = (TextView) this.findViewById(R.id.tv_format_error_info);

        titleText = (TextView) this.findViewById(R.id.tv_common_title);
        backButton = (ImageView) this.findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);

        sendButton = (TextView) this.findViewById(R.id.tv_send);
        nameEdit = this.findViewById(R.id.et_modify_name);
        nameEdit.setMaxByteLength(32);
        emailEdit = this.findViewById(R.id.et_modify_mailbox);
        emailEdit.setMaxByteLength(64);
        phoneEdit = (MyEditText) this.findViewById(R.id.et_modify_phonecode);
        zipcodeEdit = this.findViewById(R.id.et_zipcode);
        zipcodeEdit.setMaxByteLength(5);

        nameLayout = (LinearLayout) this.findViewById(R.id.lay_name); // 姓名区域
        phoneLayout = (LinearLayout) this.findViewById(R.id.lay_phone); // 电话号码区域
        zipcodeLayout = (LinearLayout) this.findViewById(R.id.lay_zipcode); // 邮编区域
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Compares the stored phone with the current field text after removing spaces and '+', so "+1
     * 5550100" against "15550100" gives false. A null original counts as "", and any exception
     * gives false.
     */
    public boolean isPhoneChanged() {
        try {
            if (originalPhone == null) {
                originalPhone = "";
            }

            if (!originalPhone.replace(" ", "").replace("+", "").equals(phoneEdit.getText().toString().replace(" ", "").replace("+", ""))) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Clears the flag first, so a running countdown loop quits at its next tick. It then posts
     * what 8 only if the current context is an EditAccountActivity; case 8 restores the button
     * label.
     */
    public void cancelCountdown() {
        isCountingDown = false;
        if (Constants.mContext != null && Constants.mContext instanceof EditAccountActivity) {
            if (messageHandler != null) {
                Message msg = new Message();
                msg.what = 8;
                messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Starts the 180-second code timer on LoginActivity.threadPool, posting one case 5 tick per
     * second to the handler.
     */
    public void startCountdown() {
        // Runs on the shared pool so the one-second sleeps stay off the UI thread. The flag is set
        // by the caller, before the task is queued.
        isCountingDown = true;
        // Pre-increment gives each countdown a fresh id. An older loop sees the mismatch after its
        // next sleep and stops without touching the flag, so rapid restarts never run two timers.
        final int id = ++countdownId;
        LoginActivity.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // i runs from 0 to 180, which is 181 ticks after one-second sleeps, and tick 180
                // is the one that tells case 5 to end. An interrupt only cuts a single sleep short
                // and the loop carries on.
                for (int i = 0; i <= 180; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!isCountingDown || id != countdownId) {
                        break;
                    }
                    // Ticks are posted only while an EditAccountActivity is the current context
                    // and the handler exists; otherwise the loop keeps counting without posting.
                    if (Constants.mContext != null && Constants.mContext instanceof EditAccountActivity
                            && messageHandler != null) {
                        Message msg = new Message();
                        msg.arg1 = i;
                        msg.what = 5;
                        messageHandler.sendMessage(msg);
                    }
                }
                // Only the newest loop clears the flag when it ends, so an older loop finishing
                // cannot end a newer countdown.
                if (id == countdownId) {
                    isCountingDown = false;
                }
            }
        });
    }


    //修改后提交更新
    private void sendUpdateRequest(String name, String account, String mailbox, String phoneCode, String email,
                                   String zipcode, String firstName, String lastName) {
        // Sends the non-null fields to NoticeSender.sendCombinedData as default-charset bytes,
        // passing null for fields left alone. Callers pass exactly one value, or first and last
        // name together. The loading dialog stays up until handler case 1, 2 or 3 dismisses it.
        // When offline, only the network error is shown.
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
        } else {
            NoticeSender.sendCombinedData(name != null ? name.getBytes() : null,
                    account != null ? account.getBytes() : null,
                    mailbox != null ? mailbox.getBytes() : null,
                    phoneCode != null ? phoneCode.getBytes() : null,
                    email != null ? email.getBytes() : null,
                    zipcode != null ? zipcode.getBytes() : null,
                    firstName != null ? firstName.getBytes() : null,
                    lastName != null ? lastName.getBytes() : null);
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Reply from ChooseCountryCodeActivity, which onClick starts with request code 1. Only
     * resultCode 1 with non-null data is used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == 1) {
            countryCode = data.getStringExtra("countryCode");
            selectedCountryIndex = data.getIntExtra("selectionPostion", -1);
            if (countryCode == null) {
                countryCode = "";
            }
            // Removing '+' keeps countryCode in the bare form used everywhere else, whether the
            // picker returned "+44" or "44".
            countryCode = countryCode.replace("+", "");
            if (selectedCountryIndex >= 0) {//设置国名
                try {
                    String[] areacodecoverget = getResources().getStringArray(R.array.country_group);
                    String country = areacodecoverget[selectedCountryIndex];
                    country = country.substring(0, country.indexOf(","));
                    if (country != null) {
                        countryNameText.setText(country + "(+" + countryCode + ")");
                    }
                } catch (Exception e1) {
                }
            }

            // The prefix is updated in every case, but the country label changes only when the
            // picker returned a row of 0 or more.
            phoneEdit.setPreString("+" + countryCode + " ");
            phoneEdit.showPreviewText();
        }
    }

    /**
     * 返回按钮
     */
    @Override
    public void onBackPressed() {
        // In step 2, back returns to step 1 instead of leaving, and clearing the flag makes the
        // running loop quit at its next tick. Otherwise the field is compared with
        // Constants.loginUser, not with the original* fields, and a confirmation appears only for
        // a real change.
        boolean isModified = true;
        if (step == 2) {//验证码步骤返回到输入步骤
            step = 1;
            isCountingDown = false;
            if (editType == 2) {
                sendButton.setText(R.string.EditAccountActivity_str42);
                emailLayout1.setVisibility(View.VISIBLE);
                emailLayout2.setVisibility(View.GONE);
                emailCodeEdit.clearFocus();
                emailEdit.clearFocus();
                return;
            }
            if (editType == 3) {
                sendButton.setText(R.string.EditAccountActivity_str42);
                phoneLayout1.setVisibility(View.VISIBLE); // 电话区域可见
                phoneLayout2.setVisibility(View.GONE); // 电话验证码隐藏
                phoneEdit.clearFocus(); // 电话失去焦点
                phoneCodeEdit.clearFocus(); // 电话验证码失去焦点
                return;
            }
        }
        // For split names, both trimmed parts must equal the stored first and last names to count
        // as unmodified.
        if (editType == 1) {
            if (Constants.softClientType != 1) {
                String org_first = Constants.loginUser.getFirstName().trim();
                String org_last = Constants.loginUser.getLastName().trim();
                String new_first = firstNameEdit.getText().toString().trim();
                String new_last = lastNameEdit.getText().toString().trim();
                if (org_first.equals(new_first) && org_last.equals(new_last)) {
                    isModified = false;
                }
            } else {
                isModified = !Constants.loginUser.getName().trim().equals(nameEdit.getText().toString().trim());
            }

        } else if (editType == 2) {
            String email = Constants.loginUser.getEmail();
            String inputEmail = emailEdit.getText().toString().trim(); // 邮箱
            // An emptied email field counts as unmodified, so leaving with a blank field needs no
            // confirmation.
            if (email.equals(inputEmail) || inputEmail.equals("")) {
                isModified = false;
            }
        } else if (editType == 3) {
            // Uses the same stripped comparison as isPhoneChanged; an empty getRealText() also
            // counts as unmodified.
            boolean phoneChanged = isPhoneChanged();
            String realNumber = phoneEdit.getRealText().toString().trim(); // 电话号码
            if (!phoneChanged || realNumber.equals("")) {
                isModified = false;
            }
        } else if (editType == 4) {
            String input = Constants.loginUser.getZipcode();
            String zipcodeStr = zipcodeEdit.getText().toString().trim(); // 邮编
            isModified = !input.equals(zipcodeStr);
        } else if (editType == 5) {
            String alias = Constants.loginUser.getAccountAlias();
            String tempAlias = aliasEdit.getText().toString().trim();
            if (alias.equals(tempAlias)) {
                isModified = false;
            }
        } else {
            // Guardian types and unknown types never ask for confirmation.
            isModified = false;
        }
        if (isModified) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
            builder.setMessage(R.string.EditAccountActivity_str12);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Nulling the static handler before finish makes late network callbacks and
                    // countdown ticks drop their messages, since every sender checks it for null.
                    messageHandler = null;
                    isCountingDown = false;
                    finish();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            isCountingDown = false;
            messageHandler = null;
            super.onBackPressed();
        }
    }

    //############################################监听点击事件=======================================
    @Override
    public void onClick(View v) {
        // Routes the back button, the country picker and Submit. Submit refuses to run offline,
        // then branches on editType. Each branch validates, then either finishes when nothing
        // changed or shows the loading dialog and sends.
        switch (v.getId()) {
            case R.id.back_btn://监听返回按钮
                onBackPressed();
                break;
            case R.id.choose_country_lay://监听选择国家按钮
                Intent intent3 = new Intent(EditAccountActivity.this, ChooseCountryCodeActivity.class);
                // The current code and row are passed to the picker so it can preselect them; the
                // choice comes back through onActivityResult.
                intent3.putExtra("countryCode", "" + countryCode);
                intent3.putExtra("selectionPostion", selectedCountryIndex);
                startActivityForResult(intent3, 1);
                break;
            case R.id.tv_send://发送按钮，修改后提交更改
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
                    break;
                }
                if (editType == 1) {//姓名
                    if (Constants.softClientType == 1) {
                        // The 3-byte minimum is checked on the trimmed name with the default
                        // charset, matching the focus listener.
                        String nameStr = nameEdit.getText().toString().trim();
                        byte[] bNews = nameStr.getBytes();// 得到该字符串的字节数组
                        if (bNews.length < 3) {
                            accountErrorText.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            accountErrorText.setVisibility(View.GONE);
                        }

                        if (nameStr.equals("")) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(EditAccountActivity.this);
                            builder.setMessage(R.string.EditAccountActivity_str6);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                            break;
                        }

                        // An unchanged name closes the screen without sending a request.
                        if (originalName != null && originalName.equals(nameStr)) {
                            finish();
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.show();
                            }
                            Logger.log("appdev", "account info update request");
                            sendUpdateRequest(nameStr, null, null, null, null, null, null, null);
                        }
                    } else {
                        // First and last name are both required; nothing is shown when either is
                        // blank, and both are sent together even if only one changed.
                        String first = firstNameEdit.getText().toString().trim();
                        String last = lastNameEdit.getText().toString().trim();
                        boolean valid = true;
                        if (first.equals("")) {
                            valid = false;
                        }
                        if (last.equals("")) {
                            valid = false;
                        }
                        if (!valid) {
                            break;
                        }
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        Logger.log("appdev", "account info update request");
                        sendUpdateRequest(null, null, null, null, null, null, first, last);
                    }
                } else if (editType == 2) {//邮箱修改
                    String account = emailEdit.getText().toString().trim(); // 获取校验前邮箱
                    if (!account.equals("") && !account.matches("[\\w\\.\\-\\!\\#\\$\\%\\&\\'\\*\\+\\-\\/\\=\\?\\^\\_\\`\\{\\|\\}\\~]+@([\\w\\-]+\\.)+([A-Za-z]{2,6})$")) {
                        emailErrorText.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        emailErrorText.setVisibility(View.GONE);
                    }

                    // Step 1: moves to the code page and sends the first code. The "[%1]" in the
                    // str49 template is replaced by the typed address.
                    if (step == 1) {//第一步
                        if (emailEdit.getText().toString().trim().equals(Constants.loginUser.getEmail().trim()) && Constants.loginUser.getEmailStatus() != 0) {
                            MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(EditAccountActivity.this);
                            builder2.setMessage(R.string.EditAccountActivity_str32);
                            builder2.setTitle(R.string.dialog_title);
                            builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder2.setCancelable(true);
                            builder2.create().show();
                            break;
                        }
                        step = 2;
                        // Clearing the flag before requestEmailCode lets a new code be requested
                        // even while a countdown is still running. startCountdown then bumps
                        // countdownId, so the older loop stops.
                        isCountingDown = false;//倒计时
                        sendButton.setText(R.string.Submit);
                        emailLayout1.setVisibility(View.GONE);
                        emailEdit.clearFocus(); // 清除焦点
                        emailLayout2.setVisibility(View.VISIBLE);
                        emailCodeEdit.requestFocus();//获取焦点
                        String emailCodeInfoStr = getString(R.string.EditAccountActivity_str49);
                        emailCodeInfoStr = emailCodeInfoStr.replace("[%1]", emailEdit.getText());
                        emailCodeInfoText.setText(emailCodeInfoStr);

                        requestEmailCode();

                        break;
                    }

                    // Step 2: the typed code is posted with auth_type "email" to
                    // phoneEmailVerifyUrl. Success and failure both come back as what 7, failure
                    // with arg1 -1, and verifyDialog stays up until case 7 closes it.
                    String secury_code = emailCodeEdit.getText().toString().trim();//获取邮箱验证码
                    if (secury_code.equals("")) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(EditAccountActivity.this);
                        builder.setMessage(R.string.EditAccountActivity_str23);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                        break;
                    }

                    verifyDialog = new ContentDialog(EditAccountActivity.this, R.layout.view_tips_loading2);
                    verifyDialog.setCancelable(true);
                    verifyDialog.setCanceledOnTouchOutside(true);
                    verifyDialog.show();
                    JSONObject jsonObject = new JSONObject();

                    try {

                        jsonObject.put("session_id", "" + sessionId);
                        jsonObject.put("account", Constants.account);
                        jsonObject.put("online_token", Constants.online_token);
                        jsonObject.put("email", emailEdit.getText().toString());
                        jsonObject.put("auth_type", "email");
                        jsonObject.put("auth_code", emailCodeEdit.getText().toString());
                        jsonObject.put("device_uuid", UUIDUtils.getDeviceUUID(MyApplication.getAppContext()));
                        jsonObject.put("device_type", Constants.clientType);
                        jsonObject.put("app_ver", Constants.versionCode);
                    } catch (Exception e1) {
                    }

                    String dataString = jsonObject.toString();
                    Logger.log("appdev", "dataString length=" + dataString.length());
                    new MyRetrofitUtils.Builder()
                            .setSrcUrl(phoneEmailVerifyUrl)
                            .setPostJson(dataString)
                            .create()
                            .postData(new MyRetrofitUtils.PostDataListener() {
                                @Override
                                public void sendFailed() {
                                    Logger.log("appdev", "onLoadFail");
                                    if (messageHandler != null) {
                                        Message message = new Message();
                                        message.arg1 = -1;
                                        message.what = 7;
                                        messageHandler.sendMessage(message);
                                    }
                                }

                                @Override
                                public void sendSuccess(String result) {
                                    Logger.log("appdev", "onLoadFinish result=" + result);
                                    int resultInt = 0;
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        resultInt = jsonObject.getInt("result");
                                    } catch (Exception e1) {
                                    }
                                    Logger.log("appdev", "onLoadFinish result=" + resultInt);
                                    if (messageHandler != null) {
                                        Message message = new Message();
                                        message.arg1 = resultInt;
                                        message.what = 7;
                                        messageHandler.sendMessage(message);
                                    }
                                }
                            });
                } else if (editType == 3) {//电话修改
                    // Same two-step flow for the phone. Step 1 also disables Submit and empties
                    // the code field, so Submit comes back only when phoneCodeEdit's watcher sees
                    // a typed code.
                    if (step == 1) {//点击下一步按钮
                        if (phoneEdit.getText().toString().trim().replace("+", "").equals(Constants.loginUser.getPhone().trim().replace("+", ""))
                                && Constants.loginUser.getPhoneStatus() != 0) {

                            MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(EditAccountActivity.this);
                            builder2.setMessage(R.string.EditAccountActivity_str33);
                            builder2.setTitle(R.string.dialog_title);
                            builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder2.setCancelable(true);
                            builder2.create().show();
                            break;
                        }
                        step = 2;
                        isCountingDown = false;
                        sendButton.setText(R.string.Submit);
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                        sendButton.setEnabled(false);//设置不可点击
                        phoneCodeEdit.setText("");//清空验证码
                        phoneLayout1.setVisibility(View.GONE);  // 电话区域隐藏
                        phoneLayout2.setVisibility(View.VISIBLE);
                        phoneEdit.clearFocus();
                        phoneCodeEdit.requestFocus(); // 焦点移动到验证码
                        String phoneInputInfo = getString(R.string.EditAccountActivity_str50);
                        phoneInputInfo = phoneInputInfo.replace("[%1]", phoneEdit.getText());
                        phoneCodeInfoText.setText(phoneInputInfo);
                        requestPhoneCode();//请求验证码
                        break;
                    }

                    String secury_code = phoneCodeEdit.getText().toString().trim();//获取电话号码验证码
                    if (secury_code.equals("")) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(EditAccountActivity.this);
                        builder.setMessage(R.string.EditAccountActivity_str23);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                        break;
                    }

                    verifyDialog = new ContentDialog(EditAccountActivity.this, R.layout.view_tips_loading2);
                    verifyDialog.setCancelable(true);
                    verifyDialog.setCanceledOnTouchOutside(true);
                    verifyDialog.show();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Phone fields follow the same organization split as requestPhoneCode, so
                        // the number being checked is sent in the same form as the number that
                        // received the code.
                        String getPhone = phoneEdit.getText().toString();
                        Logger.log("appdev", "getPhone=" + getPhone);
                        getPhone = getPhone.replace("+", "");
                        jsonObject.put("session_id", "" + sessionId);
                        jsonObject.put("account", Constants.account);
                        jsonObject.put("online_token", Constants.online_token);
                        if (Constants.organizationShortNum <= 0) {
                            jsonObject.put("phone", getPhone);
                        } else {
                            String pphone = phoneEdit.getRealText();
                            String countryCode = phoneEdit.getPreString().replace("+", "");
                            Logger.log("appdev", "org pphone=" + pphone + "countryCode=" + countryCode);
                            jsonObject.put("org_phone", pphone);
                            jsonObject.put("org_country_code", countryCode);
                        }
                        jsonObject.put("auth_type", "phone");
                        jsonObject.put("auth_code", phoneCodeEdit.getText().toString());
                        jsonObject.put("device_uuid", UUIDUtils.getDeviceUUID(MyApplication.getAppContext()));
                        jsonObject.put("device_type", Constants.clientType);
                        jsonObject.put("app_ver", Constants.versionCode);
                    } catch (Exception e1) {
                    }

                    String dataString = jsonObject.toString();
                    Logger.log("appdev", "dataString length=" + dataString.length());
                    // Posted to the same phoneEmailVerifyUrl as the email check; auth_type "phone"
                    // is what tells the two apart.
                    new MyRetrofitUtils.Builder()
                            .setSrcUrl(phoneEmailVerifyUrl)
                            .setPostJson(dataString)
                            .create()
                            .postData(new MyRetrofitUtils.PostDataListener() {
                                @Override
                                public void sendFailed() {
                                    Logger.log("appdev", "onLoadFail");
                                    if (messageHandler != null) {
                                        Message message = new Message();
                                        message.arg1 = -1;
                                        message.what = 7;
                                        messageHandler.sendMessage(message);
                                    }
                                }

                                @Override
                                public void sendSuccess(String result) {
                                    Logger.log("appdev", "onLoadFinish result=" + result);
                                    int resultInt = 0;
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        resultInt = jsonObject.getInt("result");
                                    } catch (Exception e1) {
                                    }
                                    Logger.log("appdev", "onLoadFinish result=" + resultInt);
                                    if (messageHandler != null) {
                                        Message message = new Message();
                                        message.arg1 = resultInt;
                                        message.what = 7;
                                        messageHandler.sendMessage(message);
                                    }
                                }
                            });
                } else if (editType == 4) {//邮编
                    // The zipcode must be non-empty, and an unchanged value finishes the screen
                    // without a request.
                    String zipcodeStr = zipcodeEdit.getText().toString().trim(); // 邮编字符串
                    if (zipcodeStr == null || zipcodeStr.equals("")) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(EditAccountActivity.this);
                        builder.setMessage(R.string.EditAccountActivity_str9);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                        break;
                    }
                    if (originalZipcode != null && originalZipcode.equals(zipcodeStr)) {
                        finish();
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        sendUpdateRequest(null, null, null, null, null, zipcodeStr, null, null);
                    }
                } else if (editType == 5) {//别名
                    // Alias rules: an empty alias is allowed and removes the alias; otherwise it
                    // needs 3 to 64 characters, only letters, digits or underscore, and must not
                    // be all digits. "ab" and "12345" fail, "a_1" passes. Length here counts
                    // characters, while the field caps bytes at 64.
                    tempAlias = aliasEdit.getText().toString().trim();
                    if (!tempAlias.equals("")) {
                        if (tempAlias.length() < 3 && tempAlias.length() > 0) {
                            formatErrorText.setVisibility(View.VISIBLE);
                            formatErrorText.setText(R.string.RegisterActivity_str10);
                            break;
                        }
                        if (tempAlias.length() > 64) {
                            formatErrorText.setVisibility(View.VISIBLE);
                            formatErrorText.setText(R.string.RegisterActivity_str10);
                            break;
                        }

                        if (!isAlphanumeric(tempAlias)) {
                            formatErrorText.setVisibility(View.VISIBLE);
                            formatErrorText.setText(R.string.RegisterActivity_str10);
                            break;
                        }

                        try {
                            boolean isNumericPhone = false;
                            isNumericPhone = (TextUtils.isDigitsOnly(tempAlias));
                            if (isNumericPhone) {
                                formatErrorText.setVisibility(View.VISIBLE);
                                formatErrorText.setText(R.string.RegisterActivity_str10);
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                    formatErrorText.setVisibility(View.GONE);
                    formatErrorText.setText("");
                    if (originalAlias != null && originalAlias.equals(tempAlias)) {
                        finish();
                    } else {
                        // Type byte 0x01 sets the alias and 0x02 clears it. Handler case 3 later
                        // reads tempAlias to update the cached user.
                        byte typevalue = 0x01;
                        if (tempAlias.trim().equals("")) {
                            typevalue = 0x02;
                        }
                        byte[] temp = tempAlias.getBytes();
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        DebugLog.log("appdev", "account_alias_set_req tempAccountAlias=" + tempAlias);
                        NoticeSender.sendAccountAliasSet(temp, typevalue);
                    }
                } else if (editType == 6) {//监护人电话号码
                    // Guardian phone and email are sent without format or change checks. The
                    // trimmed text fills the phoneCode or the email slot of sendUpdateRequest.
                    String safe2speakupPhoneEditStr = safe2speakupPhoneEdit.getText().toString().trim(); // 监护人电话
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                    sendUpdateRequest(null, null, null, safe2speakupPhoneEditStr, null, null, null, null);
                } else if (editType == 7) {//监护人邮箱
                    String safe2speakupEmailEditStr = safe2speakupEmailEdit.getText().toString().trim(); // 监护人邮箱
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                    sendUpdateRequest(null, null, null, null, safe2speakupEmailEditStr, null, null, null);
                }
            default:
                break;
        }
    }


    //############################################生命周期=======================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers this screen as Constants.mContext, builds the OMAS callback, and then sets up
        // views, handler and listeners in the order their dependencies require.
        super.onCreate(savedInstanceState);
        // The screen is kept on only when Constants.isChromeBook is set.
        if (Constants.isChromeBook) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_account_edit);
        // Set before any request, so the instanceof checks in startCountdown and cancelCountdown
        // recognise this screen.
        Constants.mContext = this;
        httpApi = new HttpAPIUtils(new HttpCallback() {
            @Override
            public void getOMASInfo_res(String jsonContent) {
                Constants.isConnetInternet = true;
                try {
                    try {
                        JSONObject dataObject = new JSONObject(jsonContent);
                        // Reading result_code and omas_list works as a presence check: if either
                        // key is missing, a JSONException skips every update below, including the
                        // session and URLs.
                        dataObject.getInt("result_code");
                        JSONObject bussData = dataObject.getJSONObject("data");
                        bussData.getJSONArray("omas_list");
                        try {
                            // url_list is handled all or nothing: all nine URLs are read before
                            // any is stored, so one missing key leaves every Constants URL
                            // unchanged. location_service_api and muster_api are stored only when
                            // present.
                            JSONObject urlData = bussData.getJSONObject("url_list");
                            String faq_url = urlData.getString("faq_url");
                            String features_url = urlData.getString("features_url");
                            String uses_url = urlData.getString("uses_url");
                            String terms_url = urlData.getString("terms_url");
                            String privacy_url = urlData.getString("privacy_url");
                            String forgot_password_url = urlData.getString("forgot_password_url");
                            String feedback_attachment_url = urlData.getString("feedback_attachment_url");
                            String feedback_web_url = urlData.getString("feedback_web_url");
                            String sso_web_url = urlData.getString("sso_web_url");
                            if (urlData.has("location_service_api")) {
                                Constants.location_service_api = urlData.getString("location_service_api");
                            }
                            if (urlData.has("muster_api")) {
                                Constants.muster_api = urlData.getString("muster_api");
                            }
                            Constants.URL_FAQ = faq_url;
                            Constants.URL_USERS = uses_url;
                            Constants.URL_TERMS = terms_url;
                            Constants.URL_PRIVACY = privacy_url;
                            Constants.URL_FORGET_PWD = forgot_password_url;
                            Constants.URL_FEEDBACK_ATTACHMENT = feedback_attachment_url;
                            Constants.URL_FEEDBACK_WEB = feedback_web_url;
                            Constants.URL_SSO_WEB = sso_web_url;
                            Constants.URL_FEATURES = features_url;
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                        // news_frequency must be a decimal string. A NumberFormatException is not
                        // a JSONException, so it falls to the outer catch and also skips
                        // register_api_res.
                        String news_frequency = bussData.getString("news_frequency");
                        Constants.REQ_NEWS_FREQUENCY = Integer.parseInt(news_frequency);

                        // These values drive the code flow: sessionId and the SMS and email URLs
                        // for code requests, phoneEmailVerifyUrl for code checks. registerUrl is
                        // also published as Constants.URL_REGISTER.
                        JSONObject registerObject = bussData.getJSONObject("register_api_res");
                        registerUrl = registerObject.getString("register_url");
                        sessionId = registerObject.getString("session_id");
                        smsVerifyUrl = registerObject.getString("sms_verification_code_url");
                        emailVerifyUrl = registerObject.getString("email_verification_code_url");
                        accountNameVerifyUrl = registerObject.getString("account_name_check_url");
                        phoneEmailVerifyUrl = registerObject.getString("sms_email_verify_url");
                        Constants.URL_REGISTER = registerUrl;
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                } catch (Exception err) {

                }
                // The parent callback runs even after a parse failure, because both catches sit
                // inside this method.
                super.getOMASInfo_res(jsonContent);
            }
        });

        DebugLog.log("appdev", "onCreate1");
        // The order matters: views first, then the handler and per-type setup that use them, then
        // listeners that read editType.
        bindViews(); // 查找控件
        DebugLog.log("appdev", "onCreate2");
        initMessageHandler(); // 初始化Handler和控件的数值
        DebugLog.log("appdev", "onCreate3");
        setupListeners(); // 设置监听器
        DebugLog.log("appdev", "onCreate4");
    }

    @Override
    protected void onPause() {
        // Marks the app as stopped while paused; onResume clears the flag.
        Constants.isStop = true;
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Takes back Constants.mContext, which countdown ticks and cancelCountdown check, and finishes
     * when Constants.isActive is false. It then zeroes backgroundUnReadCount and posts what 5 to
     * NoticeSender.handler when that handler exists.
     */
    @Override
    protected void onResume() {
        DebugLog.log("appdev", "onResume");
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();
        if (!Constants.isActive) {
            finish();
        }
        if (NoticeSender.handler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.handler.sendMessage(msg);
        }
    }
}
