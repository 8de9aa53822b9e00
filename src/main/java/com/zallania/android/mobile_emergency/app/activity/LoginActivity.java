/*
 * Drives the sign-in screen: on start it restores server URLs cached per server address, forwards
 * straight to MainActivity when a session is active or a direct login is remembered, and otherwise
 * shows the account and password form. A Login click runs doLogin, which online posts an HTTP
 * account check whose answer returns through check_account_res as loginHandler message 18, and
 * offline compares the encrypted password with the one cached in the "mysettings" preferences.
 * After the account is resolved, checkAliasAndLogin either enters on a cached match or, with
 * connection info cached, posts message 11 to reset the proxy and send the auth request; the
 * sign-in result code is handled as message 1. Most state is shared through static Constants
 * fields and the static loginHandler, which other screens and worker threads post numbered
 * messages to, so its branches run one at a time on the main thread. Small static helpers convert
 * IP address strings to and from BigInteger.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.sensir.Sensir;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.service.VideoCallSound;
import com.zallania.application.MyApplication;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.main.SSOLoginActivity;
import com.zallania.jalsatec.activity.myaccount.MyAccountActivity;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import com.zallania.jalsatec.adapter.DialogItemAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.MyTermPrivacyDialog;
import com.zallania.jalsatec.entity.OmasInfoEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.AlertSoundPlayer;
import com.zallania.jalsatec.service.MessageSoundPlayer;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileOperateUtil;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.OfflineMsgUtils;
import com.zallania.jalsatec.utils.OpenIntentUtils;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.PhoneInfoUtils;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.jalsatec.webview.MyGlobalWebView;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.NetworkAddressUtil;
import com.zallania.support.NetworkTypeHelper;
import com.zallania.sipjni.JniRequestSender;

import api.HttpCallback;
import app.file.FileCrypto;
import logging.DebugLog;
import logging.Logger;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Typed account, capped at 64 bytes in setListeners. Whenever the multi-account row is visible
     * and holds a choice, that choice is used as the account instead of this text, in doLogin,
     * checkAliasAndLogin and the handler branches alike.
     */
    private MaxByteLengthEditText accountEdit;
    /**
     * Password field, capped at 32 bytes. Its trimmed text is encrypted with FileCrypto into
     * Constants.pwd before every cached-password comparison and before the typed (non-SSO) auth
     * request is sent.
     */
    private MaxByteLengthEditText pwdEdit;
    ImageView settingsView;
    TextView loginView;
    private TextView signUpView;
    TextView forgotPwdView;
    TextView errorInfoView;
    /**
     * Account last picked in the multi-account popup; picking a different one than this clears the
     * password field before the new choice is stored here.
     */
    public String selectedAccount = "";
    TextView ssoLoginView;
    ImageView ssoQuestionView;
    /**
     * The "mysettings" store, opened in loadLoginSettings with MODE_MULTI_PROCESS. It holds the
     * remembered account, per-account encrypted passwords under account + "encrypt_pwd", short
     * numbers, name-to-account alias mappings and the isDirectLogin and isSSOLogin flags. It stays
     * null until loadLoginSettings runs, so initAccountFields and the handler must come after it.
     */
    SharedPreferences prefs;
    public static ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Passed to every MainActivity launch as the "messageType" extra, 1 or 0; only onNewIntent
     * changes it from its initial 0.
     */
    int messageType = 0;

    /**
     * Static so handler branches and helper threads can reach it. Several branches treat "dialog
     * showing" as "a sign-in attempt is pending" and drop late answers when it is not, so showing
     * or dismissing it changes which answers are acted on.
     */
    public static ContentDialog loadingDialog;
    /**
     * Static main-thread handler created in initAccountFields. Other screens and worker threads
     * post numbered messages to it; anything posted while it is still null is skipped by the
     * senders' null checks.
     */
    public static Handler loginHandler;

    /**
     * Extras of the launching intent, kept when MainActivity has no handler yet, with the action
     * and type added as strings; they are merged into whichever MainActivity intent this screen
     * starts later.
     */
    Bundle extras;
    /**
     * Set by message 15 for an SSO sign-in; it overrides the typed or picked account name in
     * messages 12, 14 and 18.
     */
    String ssoAccount = "";
    /**
     * SSO token from message 15; sent as the credential bytes in the SSO auth request and
     * encrypted into Constants.pwd by checkAliasAndLogin for the cached comparison.
     */
    String ssoToken = "";
    /**
     * Key in the "privacy_accept" preferences under which acceptance of the terms is recorded; set
     * to the account being signed in when result 121 arrives.
     */
    String privacyKey = "";
    /**
     * True except between onResume and onPause; waitForNetwork(false) stops polling as soon as it
     * becomes true.
     */
    boolean paused = true;
    /**
     * Byte sent in the auth request; reset to 0 on every Login click and set to 1 only after the
     * terms dialog is accepted or an earlier acceptance is found for the account.
     */
    byte privacyAccepted = 0;
    /**
     * Action of the launching intent, replayed on the MainActivity intent when not empty so that
     * screen sees how the app was started.
     */
    String startAction = "";
    /**
     * MIME type of the launching intent, set on the MainActivity intent whenever it is not null.
     */
    String startType = "";
    /**
     * Group id from an app link's "groupid" query parameter. When the proxy is online and the id
     * is positive a subscription request goes out at once, and its sequence number is mapped to
     * the id in SubscribeActivity.sSeqToGroupId so the answer can be matched.
     */
    public static long subscribeGroupId = 0;
    /** A group whose subscription is requested once logged in (ApplicationObserver; 0: none). */
    public static long pendingServiceId = 0;

    /**
     * HTTP client created in onCreate; its two overridden callbacks copy answers into Constants
     * and post them to loginHandler.
     */
    HttpAPIUtils httpApi;
    /**
     * Shown only when an account check reports several accounts (tag result 1009, or more than one
     * login_accounts entry); its visibility decides whether multiAccountView's text is used as the
     * account name.
     */
    LinearLayout multiAccountLayout;
    TextView multiAccountView;
    /**
     * Updated by the global-layout listener from the visible frame ratio. Click handlers toggle
     * the soft keyboard only while this is false and then set it, so a second click does not
     * toggle the keyboard back open.
     */
    boolean keyboardHidden = false;
    /**
     * Makes the form scroll to the bottom only once per keyboard appearance; the layout listener
     * clears it whenever the keyboard hides.
     */
    boolean scrolledToBottom = false;
    /**
     * Added once to the decor view in onResume; the null check there keeps later resumes from
     * adding duplicate listeners.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    ScrollView scrollView;
    LinearLayout scrollLine;
    /**
     * Lets only the first onResume post the delayed server-info request, message 19.
     */
    boolean firstResume = true;

    /**
     * Accounts from the latest account check; the popup builds its list from a snapshot of this.
     */
    List<String> multiAccounts = new ArrayList<String>();
    /**
     * Sent to MainActivity as "isNeedShowFastView"; set from that extra or forced on by the
     * camera-key action in onCreate and onNewIntent.
     */
    boolean showFastView = false;
    boolean isSonimDevice = false;

    /**
     * Clear buttons for the two fields; each is visible only while its field is focused and
     * non-empty, a rule kept by updateInputState and both focus listeners.
     */
    ImageView deleteAccountView;
    ImageView deletePwdView;
    /**
     * Scrolls scroll so the bottom of inner is in view. The work is posted so it runs on a later
     * pass of the loop, after the heights have been measured; a Handler built here uses the
     * calling thread's Looper, so callers must be on a Looper thread, as this class's callers on
     * the UI thread are.
     */
    public static void scrollToBottom(final View scroll, final View inner) {

        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }

                // Example: inner measured at 900 px inside a 600 px tall scroll view gives offset
                // 300; an inner shorter than the view gives a negative offset, clamped to 0 so the
                // view stays at the top.
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }

                scroll.scrollTo(0, offset);
            }
        });
    }
    VolumeReceiver volumeReceiver;
    /**
     * Creates a VolumeReceiver, keeps it in volumeReceiver and registers it for the volume-changed
     * action string.
     */
    private void registerVolumeReceiver() {
        volumeReceiver = new VolumeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, filter);
    }

    /**
     * Static list of live activities. Outside isArc mode onCreate finishes every entry and then
     * leaves only the new login screen in it, so only one login screen stays alive.
     */
    public static List<Activity> activityStack = new ArrayList<Activity>();
    /**
     * Keeps Constants.sysVolum equal to the current media-stream volume after each volume change,
     * the same value readSystemVolume records at start.
     */
    private class VolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                // While any panic, alert, message, release or Sensir sound is active the change is
                // ignored, so the saved level stays what it was before those sounds started.
                if (PanicSound.panicActive || AlertSoundPlayer.alertSoundPlaying ||
                        MessageSoundPlayer.messageSoundPlaying || com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.alertActive ||
                        PlayReleaseSoundService.releasing
                        || Sensir.running){
                    return;
                }
                Constants.sysVolum = ((android.media.AudioManager)getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
                Logger.log("jdoe", "VOLUME_CHANGED_ACTION Constants.sysVolum=" + Constants.sysVolum);
            }
        }
    }

    /**
     * Applies the locale named in the "language" preferences; onCreate calls it before
     * setContentView so the layout is inflated with it. An empty saved name is passed on to
     * setLocale unchanged, and any failure is only printed so start-up continues.
     */
    private void applyLanguage() {
        try {

            // 获取语言
            SharedPreferences prefs = getSharedPreferences("language", Context.MODE_PRIVATE);
            String langName = prefs.getString("name", "");
            MyApplication.getInstance().setLocale(this, langName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start-up runs in a fixed order: alarm-mode redirect, locale, keys and file move, HTTP
     * callbacks, URL restore, early forward when signed in, launch-intent parsing, settings load,
     * views, handler, listeners, then SSO link, kiosk and kiosk auto-login handling. Later steps
     * rely on fields set by earlier ones.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In alarm mode this screen only forwards to the alarm MainActivity and closes; returning
        // here skips all sign-in setup, and onResume, onStop, onBackPressed and onNewIntent check
        // the same flag.
        if(Constants.isSiyataAlarm){
            Intent intent = new Intent(this, com.jalsatec.alarm.MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        applyLanguage();
        // Read first so the value can be passed on even if this screen forwards to MainActivity
        // straight away.
        showFastView = getIntent().getBooleanExtra("isNeedShowFastView",false);
        // The hardware key assignment and the old-folder migration run before the settings load
        // below, and the migration reads the remembered account from "mysettings" itself.
        setKyoceraPttKeys();
        moveJalsaTecFiles();
        String Launch = getIntent().getStringExtra("Launch");
        String action_tmp = getIntent().getAction();
        if (Launch != null) {
            DebugLog.log("Launch by", "Launch by:" + Launch);
        } else {
            DebugLog.log("Launch by", "Launch by: is null");
        }

        DebugLog.log("jdoe", "LoginActivity onCreate messageType=" + messageType + " isNeedShowFastView="+showFastView + " action=" +action_tmp + "IS_DEBUG_CHANNEL=falseCHANNEL=stable");
        // Both callbacks only touch static state and post to loginHandler, so they keep working
        // after this screen has been replaced by another one.
        httpApi = new HttpAPIUtils(new HttpCallback() {
            @Override
            public void check_account_res(String res) {
                // Caches the raw account-check answer in Constants.OMAS_JSON_INFO and in the
                // preferences file named "register_url_res" plus the server address, then passes
                // it to loginHandler as message 18 for parsing. Any answer that reaches this
                // callback marks the internet as reachable.
                Constants.OMAS_JSON_INFO = res;
                Constants.isConnetInternet = true;

                SharedPreferences sPrefs = MyApplication.getInstance().getSharedPreferences("register_url_res" + Constants.serverAddr,Context.MODE_PRIVATE);
                Editor editor3 = sPrefs.edit();
                editor3.putString("OMAS_JSON_INFO", "" + res);
                editor3.commit();

                Message msg = new Message();
                msg.getData().putString("data", res);
                msg.what = 18;
                if (loginHandler != null) {
                    loginHandler.sendMessage(msg);
                }
                super.check_account_res(res);
            }

            @Override
            public void getOMASInfo_res(String res) {
                Constants.isConnetInternet = true;
                int resultCode = 0;
                try {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        resultCode = jsonObject.getInt("result_code");
                        JSONObject dataJSONObject = jsonObject.getJSONObject("data");
                        // Only checks that omas_list exists. If it is missing, the JSONException
                        // skips the URL and frequency blocks, but resultCode was already read, so
                        // a code of 1 still persists whatever URLs Constants held before.
                        dataJSONObject.getJSONArray("omas_list");
                        try {
                            // All required URL keys are read before any field is assigned, so one
                            // missing key skips the whole block and leaves every earlier URL in
                            // place; welcome_url, kiosk_url, location_service_api and muster_api
                            // are copied only when present.
                            JSONObject urlJSONObject = dataJSONObject.getJSONObject("url_list");
                            String faqUrl = urlJSONObject.getString("faq_url");
                            String relUrl = urlJSONObject.getString("features_url");
                            String useUrl = urlJSONObject.getString("uses_url");
                            String termUrl = urlJSONObject.getString("terms_url");
                            String privacyUrl = urlJSONObject.getString("privacy_url");
                            String forgetPwdUrl = urlJSONObject.getString("forgot_password_url");
                            String feedbackAttachmentUrl = urlJSONObject.getString("feedback_attachment_url");
                            String feedbackWebUrl = urlJSONObject.getString("feedback_web_url");
                            String ssoWebUrl = urlJSONObject.getString("sso_web_url");
                            if(urlJSONObject.has("welcome_url")){
                                String welcomeUrl = urlJSONObject.getString("welcome_url");
                                Constants.welcome_url = welcomeUrl;
                            }
                            if(urlJSONObject.has("kiosk_url")){
                                String kioskUrl = urlJSONObject.getString("kiosk_url");
                                Constants.kioskUrl = kioskUrl;
                            }
                            if(urlJSONObject.has("location_service_api")){
                                String location_service_api = urlJSONObject.getString("location_service_api");
                                Constants.location_service_api = location_service_api;
                            }
                            if(urlJSONObject.has("muster_api")){
                                String muster_api = urlJSONObject.getString("muster_api");
                                Constants.muster_api = muster_api;
                            }
                            Constants.URL_FAQ = faqUrl;
                            Constants.URL_USERS = useUrl;
                            Constants.URL_TERMS = termUrl;
                            Constants.URL_PRIVACY = privacyUrl;
                            Constants.URL_FORGET_PWD = forgetPwdUrl;
                            Constants.URL_FEEDBACK_ATTACHMENT = feedbackAttachmentUrl;
                            Constants.URL_FEEDBACK_WEB = feedbackWebUrl;
                            Constants.URL_SSO_WEB = ssoWebUrl;
                            Constants.URL_FEATURES = relUrl;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // news_frequency arrives as a string; a non-numeric value throws
                            // NumberFormatException, which no JSONException catch handles, so the
                            // outermost catch skips persistence and the serverState update, while
                            // the message 20 check below still runs.
                            String frequency = dataJSONObject.getString("news_frequency");
                            Constants.REQ_NEWS_FREQUENCY = Integer.parseInt(frequency);

                            JSONObject objet5 = dataJSONObject.getJSONObject("register_api_res");
                            String customerUrl = objet5.getString("register_url");
                            Constants.URL_REGISTER = customerUrl;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (resultCode == 1) {
                        // 设置服务器状态是正常
                        NetworkAddressUtil.serverState = 1;

                        // These keys are the ones onCreate, initSipProxy and
                        // initSipProxyWithContext read back, so a later start can use the URLs
                        // before any network answer arrives.
                        SharedPreferences sPrefs = MyApplication.getInstance()
                                .getSharedPreferences("register_url_res" + Constants.serverAddr, Context.MODE_PRIVATE);
                        Editor editor = sPrefs.edit();
                        editor.putString("URL_REGISTER", "" + Constants.URL_REGISTER);
                        editor.putString("URL_FAQ", "" + Constants.URL_FAQ);
                        editor.putString("URL_USERS", "" + Constants.URL_USERS);
                        editor.putString("URL_FEATURES", "" + Constants.URL_FEATURES);
                        editor.putString("URL_TERMS", "" + Constants.URL_TERMS);
                        editor.putString("URL_PRIVACY", "" + Constants.URL_PRIVACY);
                        editor.putString("URL_FORGET_PWD", "" + Constants.URL_FORGET_PWD);

                        editor.putInt("REQ_NEWS_FREQUENCY", Constants.REQ_NEWS_FREQUENCY);
                        editor.putString("URL_FEEDBACK_ATTACHMENT", Constants.URL_FEEDBACK_ATTACHMENT);
                        editor.putString("URL_FEEDBACK_WEB", Constants.URL_FEEDBACK_WEB);
                        editor.putString("URL_SSO_WEB", Constants.URL_SSO_WEB);
                        editor.putString("welcome_url", Constants.welcome_url);
                        editor.putString("location_service_api", Constants.location_service_api);
                        editor.putString("muster_api", Constants.muster_api);
                        editor.putString("kiosk_url", Constants.kioskUrl);
                        editor.commit();
                    } else {
                        // 服务器正在维护
                        NetworkAddressUtil.serverState = 2;
                    }
                } catch (Exception e) {
                }

                // Posts message 20, which creates the proxy if needed, only while no one is signed
                // in, the proxy is offline and some screen is registered in Constants.mContext.
                if (LoginActivity.loginHandler != null && Constants.mContext != null
                        && !Constants.isLogin && Constants.isOffline) {
                    LoginActivity.loginHandler.sendEmptyMessage(20);
                }

                super.getOMASInfo_res(res);
            }
        });

        // First restore of the URLs saved for the server address; at this point serverAddr still
        // holds whatever Constants had, possibly empty, because loadLoginSettings sets it only
        // later.
        try {
            SharedPreferences sPrefs = getSharedPreferences("register_url_res" + Constants.serverAddr, Context.MODE_PRIVATE);
            Constants.URL_REGISTER = sPrefs.getString("URL_REGISTER", "");
            Constants.URL_FAQ = sPrefs.getString("URL_FAQ", "");
            Constants.URL_USERS = sPrefs.getString("URL_USERS", "");
            Constants.URL_FEATURES = sPrefs.getString("URL_FEATURES", "");
            Constants.URL_TERMS = sPrefs.getString("URL_TERMS", "");
            Constants.URL_PRIVACY = sPrefs.getString("URL_PRIVACY", "");
            Constants.REQ_NEWS_FREQUENCY = sPrefs.getInt("REQ_NEWS_FREQUENCY", 0);
            Constants.URL_FEEDBACK_ATTACHMENT = sPrefs.getString("URL_FEEDBACK_ATTACHMENT", "");
            Constants.URL_FORGET_PWD = sPrefs.getString("URL_FORGET_PWD", "");
            Constants.URL_SSO_WEB = sPrefs.getString("URL_SSO_WEB", "");
            Constants.URL_FEEDBACK_WEB = sPrefs.getString("URL_FEEDBACK_WEB", "");
            Constants.OMAS_JSON_INFO = sPrefs.getString("OMAS_JSON_INFO", "");
            Constants.welcome_url = sPrefs.getString("welcome_url", "");
            Constants.location_service_api = sPrefs.getString("location_service_api", "");
            Constants.muster_api = sPrefs.getString("muster_api", "");
            Constants.kioskUrl = sPrefs.getString("kiosk_url", "");
        } catch (Exception e) {
        }
        // 应用程序已经进入前台运行，直接进入应用界面
        if (Constants.isLogin) {
            // Forwarding here keeps a second sign-in screen from opening over a live session; the
            // camera-key action forces the fast view and messageType is still 0 at this point.
            Intent intent = new Intent();
            String action = getIntent().getAction();
            if (action!=null && action.equals("com.kyocera.intent.EXTEND_ACTION_CAMERAKEYEVENT")) {
                showFastView = true;
            }
            intent.putExtra("isNeedShowFastView", showFastView);
            if (messageType == 1) {
                intent.putExtra("messageType", 1);
            } else {
                intent.putExtra("messageType", 0);
            }
            if (action != null && action.equals("android.intent.action.MAIN") && messageType == 0) {
                DebugLog.log("jdoe1", "LoginActivity finish2");
            }
            intent.setClass(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            DebugLog.log("jdoe1", "LoginActivity onCreate2");
            return;
        } else {
            // set only for single activity
            if (!Constants.isArc) {
                // Every older activity in activityStack is finished and the list is left holding
                // only this instance.
                for (int i = 0; i < activityStack.size(); i++) {
                    activityStack.get(i).finish();
                }
                activityStack.clear();
                activityStack.add(this);
            }
            Logger.log("jdoe", "LoginActivity onCreate Constants.isActive=" + Constants.isActive + "Constants.isLogin=" + Constants.isLogin);
        }

        // 解析出消息内容
        Intent startIntent = getIntent();
        if (startIntent != null) {
            // App link case
            try {
                // An app link may carry a groupid. Long.parseLong throws for a missing parameter,
                // and the empty catch swallows it, so a link without groupid leaves
                // subscribeGroupId unchanged.
                Uri uri = startIntent.getData();
                if (uri != null) {
                    String subscribeId = uri.getQueryParameter("groupid");
                    subscribeGroupId = Long.parseLong(subscribeId);
                    DebugLog.log("jdoe", "subscribeGroupId=" + subscribeGroupId);
                    // resume subscribe group
                    if (!Constants.isOffline && subscribeGroupId > 0) {
                        // The id goes out as the bytes from ByteUtil.longToByte; the returned
                        // sequence number is stored as a string key so the subscription answer can
                        // be matched to the group.
                        byte[] bGroupID = ByteUtil.longToByte(subscribeGroupId);
                        int seq = NoticeSender.requestOptionalTlv(bGroupID, null);
                        SubscribeActivity.sSeqToGroupId.put("" + seq, "" + subscribeGroupId);
                    }
                }
            } catch (Exception e) {

            }

            // from background to launch
            if (MainActivity.mainHandler != null && startIntent.getExtras() != null) {
                // With a MainActivity handler already present, the launch extras with action and
                // type added are handed to it as message 96 instead of being kept for a later
                // MainActivity launch.
                Message msg = new Message();
                Bundle startExtras = startIntent.getExtras();
                startExtras.putString("action",startIntent.getAction());
                startExtras.putString("type",startIntent.getType());
                Logger.log("jdoe","Action="+startIntent.getAction()+" type= "+startIntent.getType());
                msg.setData(startExtras);
                msg.what = 96;
                MainActivity.mainHandler.sendMessage(msg);
            } else {
                // 缓存传过来的参数
                extras = startIntent.getExtras();
                // For a plain launch with no extras only startAction and startType are kept.
                if (startIntent.getAction() != null && extras != null)
                    extras.putString("action",startIntent.getAction());

                if (startIntent.getType() != null && extras != null) {
                    extras.putString("type", startIntent.getType());
                }
                startAction = startIntent.getAction();
                startType = startIntent.getType();
                Logger.log("jdoe", "startActivityAction=" + startAction);
            }
        }

        // initilize jni proxy
        Constants.isInitProxy = false;

        // Constants.mContext marks the screen in front; handler branches test its type
        // (LoginActivity, RegisterActivity, SSOLoginActivity) to decide whether a sign-in answer
        // still belongs to them. Clearing isInitProxy just above makes the next initSipProxy call
        // create and initialize the proxy again.
        Constants.mContext = LoginActivity.this;
        DebugLog.log("jdoe", "isFirstStartMain LoginActivity1");
        Constants.isActive = true;

        // An empty server address falls back to the default address resource, the same default
        // loadLoginSettings uses for the saved "ip".
        if (Constants.serverAddr.equals("")) {
            Constants.serverAddr = getString(R.string.EditAddressActivity_str2);
        }

        readSystemVolume();
        checkNewVersion();

        // loadLoginSettings must run before initAccountFields because it assigns prefs; when it
        // forwards to MainActivity it calls finish, yet onCreate still runs the remaining setup
        // below. setContentView must precede initViews, which looks the views up.
        loadLoginSettings();

        setContentView(R.layout.login_activity);

        initViews();

        createLogDir();

        initAccountFields();

        setListeners();

        // 清空离线消息计数
        Intent isOfflineIntent = getIntent();
        // Opening the app from an offline-message notification clears every saved offline message
        // count.
        boolean isClickOfflineMsg = isOfflineIntent.getBooleanExtra("isClickOfflineMsg", false);
        if (isClickOfflineMsg) {
            SharedPreferences offlineMsgPrefs = getSharedPreferences("offlineMsgCount", MODE_PRIVATE);
            Editor editor2 = offlineMsgPrefs.edit();
            editor2.clear();
            editor2.commit();
        }

        // 需要在登陆前提供终止警铃声和震动
        try {
            // Any alert sound, vibration or release sound still running is stopped before sign-in;
            // failures are ignored so start-up continues.
            AlertSoundPlayer.stopAlertSound();
            VibrateManager.stop();
            PlayReleaseSoundService.releasing = false;
            PlayReleaseSoundService.stopReleaseSound();
        } catch (Exception e) {
        }

        // 申请读取电话状态的权限
        if (Constants.clientType == 13) {
            // Client type 13 asks for phone-state access with request code 2;
            // onRequestPermissionsResult then fills an empty account field from the first SIM
            // number.
            String[] permissions = {Manifest.permission.READ_PHONE_STATE};
            PermissionUtils.checkAndApplyfPermissionActivity(LoginActivity.this, permissions, 2);
        }


        // Second restore, now keyed by the address loadLoginSettings loaded; it reads fewer keys
        // than the first, so location_service_api and muster_api keep the values the first pass
        // gave them.
        try {
            SharedPreferences sPrefs = MyApplication.getInstance()
                    .getSharedPreferences("register_url_res" + Constants.serverAddr, Context.MODE_PRIVATE);
            Constants.URL_REGISTER = sPrefs.getString("URL_REGISTER", "");
            Constants.URL_FAQ = sPrefs.getString("URL_FAQ", "");
            Constants.URL_USERS = sPrefs.getString("URL_USERS", "");
            Constants.URL_FEATURES = sPrefs.getString("URL_FEATURES", "");
            Constants.URL_TERMS = sPrefs.getString("URL_TERMS", "");
            Constants.URL_PRIVACY = sPrefs.getString("URL_PRIVACY", "");
            Constants.REQ_NEWS_FREQUENCY = sPrefs.getInt("REQ_NEWS_FREQUENCY", 0);
            Constants.URL_FEEDBACK_ATTACHMENT = sPrefs.getString("URL_FEEDBACK_ATTACHMENT", "");
            Logger.log("jdoe", "Constants.URL_REGISTER=" + Constants.URL_REGISTER + "Constants.URL_FEATURES="
                    + Constants.URL_FEATURES);
            Constants.URL_FORGET_PWD = sPrefs.getString("URL_FORGET_PWD", "");
            Constants.URL_SSO_WEB = sPrefs.getString("URL_SSO_WEB", "");
            Constants.URL_FEEDBACK_WEB = sPrefs.getString("URL_FEEDBACK_WEB", "");
            Constants.OMAS_JSON_INFO = sPrefs.getString("OMAS_JSON_INFO", "");
            Constants.welcome_url = sPrefs.getString("welcome_url", "");
            Constants.kioskUrl = sPrefs.getString("kiosk_url", "");
        } catch (Exception e) {
        }


        // An SSO callback link carries account, token and logintype; only logintype "2" with a
        // non-empty account and token starts an SSO sign-in. A link with account and token but no
        // logintype throws inside the try and is only printed.
        Uri uri = startIntent.getData();
        if (uri != null) {
            try {
                String account = uri.getQueryParameter("account");
                String token = uri.getQueryParameter("token");
                String loginType = uri.getQueryParameter("logintype");
                DebugLog.log("jdoe", "account=" + account + "logintype=" + loginType);
                SharedPreferences prefs = getSharedPreferences("mysettings", MODE_PRIVATE);
                boolean isDirectLogin = prefs.getBoolean("isDirectLogin", false);
                if (account != null && token != null && !account.equals("") && !token.equals("") && loginType.equals("2")) {
                    DebugLog.log("jdoe", "sso login1");
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }

                    // Without a confirmed connection a helper thread polls
                    // Constants.isConnetInternet every 500 ms up to 20 times, about 10 s, and then
                    // posts message 15 whether or not the connection came; with a connection
                    // message 15 is posted after 500 ms.
                    if(!Constants.isConnetInternet){
                        new Thread() {
                            public void run() {
                                int count = 0;
                                while (count < 20 && !Constants.isConnetInternet) {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    count++;
                                }

                                if (loginHandler != null) {
                                    Message msg = new Message();
                                    msg.getData().putString("account", account);
                                    msg.getData().putString("pwd", token);
                                    msg.getData().putBoolean("isSSOLogin", true);
                                    msg.what = 15;
                                    loginHandler.sendMessage(msg);
                                }
                                super.run();
                            }
                        }.start();
                    }else{
                        if (loginHandler != null) {
                            Message msg = new Message();
                            msg.getData().putString("account", account);
                            msg.getData().putString("pwd", token);
                            msg.getData().putBoolean("isSSOLogin", true);
                            msg.what = 15;
                            loginHandler.sendMessageDelayed(msg, 500);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        try {
            // A kiosk launch saves the kiosk account (default "kiosk") as the remembered account,
            // clears the alias and shows the account in the field.
            boolean isKiosk = startIntent.getBooleanExtra("isKiosk",false);
            DebugLog.log("LoginActivity","isKiosk="+isKiosk);
            if(isKiosk){
                if(accountEdit != null){
                    SharedPreferences prefs = getSharedPreferences("mysettings", MODE_PRIVATE);
                    String kioskAccount = prefs.getString("kioskAccount", "kiosk");
                    Editor edit = prefs.edit();
                    edit.putString("account", kioskAccount);
                    edit.putString("account_alias", "");
                    edit.commit();
                    accountEdit.setText(kioskAccount);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Once the kiosk sign-in has been used, the flag set by the Login click makes every start
        // of this screen also open the kiosk page, with this screen staying underneath it.
        SharedPreferences prefs = getSharedPreferences("kiosk", MODE_PRIVATE);
        boolean is_kiosk_auto_login = prefs.getBoolean("is_kiosk_auto_login",false);
        if(is_kiosk_auto_login){
            Intent it = new Intent();
            it.setClass(LoginActivity.this, MyGlobalWebView.class);
            it.putExtra("url", Constants.kioskUrl);
            it.putExtra("isKiosk", true);
            startActivity(it);
        }
    }

    public static BigInteger ipToBigInteger(String ip) {
        if (ip.contains(" ")) {
            ip = ip.replace(" ", "");
        }
        byte[] ipArr = null;
        if (ip.contains(":")) {
            ipArr = ipv6ToBytes(ip);
        } else {
            ipArr = ipv4ToBytes(ip);
        }

        BigInteger result = new BigInteger(ipArr);
        return result;
    }

    public static String bigIntegerToIp(BigInteger ip) {
        byte[] oldArr = ip.toByteArray();

        byte[] newArr = Arrays.copyOfRange(oldArr, 1, oldArr.length);
        byte[] ipArr = new byte[4];
        int ipLen = Math.min(4, oldArr.length);
        System.arraycopy(oldArr, oldArr.length - ipLen, ipArr, 4 - ipLen, ipLen);

        InetAddress newInetAddress = null;
        try {
            newInetAddress = InetAddress.getByAddress(ipArr);
        } catch (UnknownHostException e) {
            // getByAddress throws only for an illegal address length, which the fixed four-byte
            // array rules out; the wrap lets the method declare no checked exception.
            throw new RuntimeException(e);
        }

        // 获取IP
        String ipStr = newInetAddress.toString();
        // InetAddress.toString gives "hostname/literal" with an empty host name here, so the text
        // after the slash is the address.
        ipStr = ipStr.substring(ipStr.indexOf('/') + 1);
        ipStr = ipStr.trim();
        return ipStr;
    }

    /**
     * Parses a dotted quad into five bytes: a zero sign byte, then the four octets in order. Each
     * octet is parsed as decimal and cast to byte, so 192 is stored as -64 and read back as 192
     * because the leading zero keeps the BigInteger positive. Input with fewer than three dots
     * makes indexOf return -1 and substring throw.
     */
    private static byte[] ipv4ToBytes(String ip) {
        byte[] bIp = new byte[5];
        bIp[0] = 0;
        int position1 = ip.indexOf(".");
        int position2 = ip.indexOf(".", position1 + 1);
        int position3 = ip.indexOf(".", position2 + 1);
        bIp[1] = (byte) Integer.parseInt(ip.substring(0, position1));
        bIp[2] = (byte) Integer.parseInt(ip.substring(position1 + 1, position2));
        bIp[3] = (byte) Integer.parseInt(ip.substring(position2 + 1, position3));
        bIp[4] = (byte) Integer.parseInt(ip.substring(position3 + 1));

        return bIp;
    }

    /**
     * Fills a 17-byte array from the last group backwards: index 0 stays zero as the sign byte and
     * indexes 1 to 16 hold the address. Walking from the end means an embedded dotted IPv4 tail,
     * which takes the place of two groups, is seen before the "::" gap is sized.
     */
    private static byte[] ipv6ToBytes(String ipv6) {
        byte[] ret = new byte[17];
        ret[0] = 0;
        int ib = 16;
        boolean comFlag = false;// ipv4混合模式标记
        // One leading and one trailing colon are dropped so "::1" splits into "" and "1" rather
        // than two empty strings; the empty entry that remains marks the gap, and the -1 limit
        // keeps a trailing empty entry such as in "1::".
        if (ipv6.startsWith(":"))// 去掉开头的冒号
        {
            ipv6 = ipv6.substring(1);
        }
        ipv6 = ipv6.endsWith(":") ? ipv6.substring(0, ipv6.length() - 1) : ipv6;
        String[] groups = ipv6.split(":", -1);

        for (int ig = groups.length - 1; ig > -1; ig--) {
            if (groups[ig].contains(".")) {
                // 如果是ipv4，要单独处理
                byte[] temp = ipv4ToBytes(groups[ig]);
                ret[ib--] = temp[4];

                ret[ib--] = temp[3];
                ret[ib--] = temp[2];
                ret[ib--] = temp[1];
                comFlag = true;
            } else if ("".equals(groups[ig])) {
                // 用0补齐被"::"省略的分组
                int lenght = 9 - (groups.length + (comFlag ? 1 : 0));

                while (lenght-- > 0) {
                    ret[ib--] = 0;
                    ret[ib--] = 0;
                }
            } else {
                // Each group is parsed in base 16 and stored low byte at the higher index: "ffff"
                // gives 0xff twice, "1" gives 0x00 then 0x01 above it.
                int val = Integer.parseInt(groups[ig], 16);
                ret[ib--] = (byte) val;
                ret[ib--] = (byte) (val >> 8);
            }
        }
        return ret;
    }

    /**
     * Clears every notification the app has posted; errors from the notification service are
     * ignored.
     */
    public void cancelNotifications() {
        NotificationManager notManager;
        try {
            notManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notManager.cancelAll();
        } catch (Exception e) {
        }

    }

    /**
     * Outside alarm mode Back ends the whole process: the activity finishes, NoticeSender.logout
     * runs, Constants.mContext is cleared, notifications are removed and System.exit(0) stops the
     * process, so the super call after it is not reached.
     */
    @Override
    public void onBackPressed() {
        if(Constants.isSiyataAlarm) {
            super.onBackPressed();
        }else{
            finish();
            NoticeSender.logout();
            Constants.mContext = null;
            cancelNotifications();
            System.exit(0);
            super.onBackPressed();
        }
    }

    /**
     * Handles the settings icon, the Login button and the Sign-Up link; each first hides the soft
     * keyboard when keyboardHidden says it is shown.
     */
    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = null;
        switch (v.getId()) {
            case R.id.img_setting:
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                Intent it = new Intent();
                it.setClass(LoginActivity.this,
                        MySettingsActivity.class);
                startActivity(it);
                break;
            case R.id.tv_login:
                // Every Login click first clears notificationPermissionRequested in the
                // "permission" preferences.
                SharedPreferences sharedPreferences = getSharedPreferences("permission", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedPreferences.edit();
                editor2.putBoolean("notificationPermissionRequested", false);
                editor2.apply();

                // A typed Login is never SSO; clearing the flag also makes the account check send
                // an SSO bit of 0.
                Constants.isSSOLogin = false;
                // “Login”
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // 登录
                if (accountEdit.getText().toString().trim().toLowerCase().equals("kiosk") &&
                        pwdEdit.getText().toString().trim().toLowerCase().equals("kiosk")) {
                    // Entering kiosk as both account and password (trimmed, any case) skips
                    // authentication. With a network type above 0 and a known kiosk URL it
                    // remembers the kiosk account, sets the auto-login flag that later starts of
                    // this screen honour, and opens the kiosk page.
                    int networkType = new NetworkTypeHelper().getNetType(LoginActivity.this);
                    if (networkType > 0 && !Constants.kioskUrl.equals("")) {
                        SharedPreferences prefs = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
                        editor = prefs.edit();
                        editor.putString("kioskAccount", accountEdit.getText().toString().trim());
                        editor.putString("account", accountEdit.getText().toString().trim());
                        editor.commit();
                        SharedPreferences prefsKiosk = getSharedPreferences("kiosk", Context.MODE_PRIVATE);
                        editor = prefsKiosk.edit();
                        editor.putBoolean("is_kiosk_auto_login", true);
                        editor.commit();
                        Intent kioskIntent = new Intent();
                        kioskIntent.setClass(LoginActivity.this, MyGlobalWebView.class);
                        kioskIntent.putExtra("url", Constants.kioskUrl);
                        kioskIntent.putExtra("isKiosk", true);
                        startActivity(kioskIntent);
                    } else {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
                        builder.setMessage(R.string.network_error);
                        builder.setTitle(R.string.dialog_title);
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        // Without a network or kiosk URL the error is shown and server info is
                        // requested again; its answer fills Constants.kioskUrl when the server
                        // lists one, ready for the next try.
                        requestOmasInfo();
                    }
                } else {
                    // An account containing '*' is rejected with a dialog before any request is
                    // made.
                    if (accountEdit.getText().toString().trim().indexOf("*") >= 0) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
                        builder.setMessage(R.string.account_invalid);
                        builder.setTitle(R.string.dialog_title);
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    } else {
                        // loginType 1 and privacyAccepted 0 mark a fresh typed attempt; result 121
                        // later re-runs doLogin with privacyAccepted 1.
                        Constants.loginType = 1;
                        privacyAccepted = 0;
                        doLogin();
                    }
                }
                break;
            case R.id.tv_signup:

                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Registration opens only when the server supplied a register URL; otherwise the
                // click does nothing. The link gets this listener only when softClientType is 1.
                if (Constants.URL_REGISTER != null && !"".equals(Constants.URL_REGISTER)) {
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent);

                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks up every view later code uses, so it must run after setContentView and before
     * setListeners and initAccountFields, which use these fields without null checks.
     */
    private void initViews() {
        ssoLoginView = (TextView) findViewById(R.id.tv_sso_login);
        ssoLoginView.setText(R.string.sso_sigin_title);
        multiAccountLayout = (LinearLayout) findViewById(R.id.multi_account_view);
        multiAccountView = (TextView) findViewById(R.id.tv_multi_account);
        ssoQuestionView = (ImageView) findViewById(R.id.iv_sso_question);
        deleteAccountView = (ImageView) findViewById(R.id.iv_delete_account);
        deletePwdView = (ImageView) findViewById(R.id.iv_delete_pwd);
        scrollLine = (LinearLayout) findViewById(R.id.scroll_line);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        accountEdit = (MaxByteLengthEditText) findViewById(R.id.et_account);
        if (Constants.isSonimClient) {
            accountEdit.setHint(R.string.login_activity_xml_str14);
        }
        pwdEdit = (MaxByteLengthEditText) findViewById(R.id.et_pwd);
        settingsView = (ImageView) findViewById(R.id.img_setting);
        loginView = (TextView) findViewById(R.id.tv_login);
        signUpView = (TextView) findViewById(R.id.tv_signup);

        // 设置SignUp超连接
        String str7 = getResources().getString(R.string.login_activity_xml_str7);
        // The Sign-Up text is the two strings joined by a space; positions 0 to str7.length(), the
        // first string, are passed to SpannableUtil with the black text style.
        String str8 = getResources().getString(R.string.login_activity_xml_str8);
        String str = str7 + " " + str8;
        SpannableUtil.initTextViewColor(str, signUpView, this, 0, str7.length(), R.style.black_text_style);

        forgotPwdView = (TextView) findViewById(R.id.tv_forgot_pwd);
        errorInfoView = (TextView) findViewById(R.id.tv_error_info);

        pwdEdit.setTypeface(Typeface.DEFAULT);
        pwdEdit.setTransformationMethod(new PasswordTransformationMethod());
        // For softClientType 2 the Sign-Up text is replaced, and setListeners gives it no click
        // listener in that case.
        if (Constants.softClientType == 2) {
            signUpView.setText(R.string.powed_by);
        }
        pwdEdit.setHintTextColor(getResources().getColor(R.color.hint_text_color));
        accountEdit.setHintTextColor(getResources().getColor(R.color.hint_text_color));
    }

    /**
     * 设置监听
     */
    private void setListeners() {

        // Every text watcher and focus listener here ends in the same visibility rule as
        // updateInputState, and the watchers call it directly so the Login button follows both
        // fields.
        ssoQuestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
                builder.setMessage(R.string.sso_description_info);
                builder.setTitle(R.string.sso_description_dialog_title);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                Dialog dialog = builder.create();
                dialog.show();
            }
        });

        ssoLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ssoWebUrl = Constants.URL_SSO_WEB;
                // An empty SSO URL shows an error dialog instead of opening the browser.
                if (ssoWebUrl == null || ssoWebUrl.equals("")) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
                    builder.setMessage(R.string.sso_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    Dialog dialog = builder.create();
                    dialog.show();
                } else {
                    Constants.loginType = 1;
                    // The device UUID, client type, logintype=2 and a random UUID are appended as
                    // a query string starting with "?", so URL_SSO_WEB must not carry a query of
                    // its own; the random value makes each URL distinct. A returning link with
                    // account, token and logintype=2 is handled in onCreate and onNewIntent.
                    String loginType = "?device_uuid=" + UUIDUtils.getDeviceUUID(LoginActivity.this) + "&device_type=" + Constants.clientType
                            + "&logintype=2" + "&random=" + UUID.randomUUID().toString();
                    Uri uri = Uri.parse(Constants.URL_SSO_WEB + loginType);
                    OpenIntentUtils.openSysBrowser(LoginActivity.this, uri);
                }

            }
        });


        // Shows the accounts from the last check in a centred popup and dims the window to half
        // alpha while it is open; the dismiss listener puts alpha back to 1.
        multiAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                final View v = inflater.inflate(R.layout.pop_alert_sound_type, null);
                final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                // 重要使得 popupWindow 外部或者自身外部点击有效
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // Touches outside the popup dismiss it and are consumed so they reach nothing
                // underneath.
                popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            popupWindow.dismiss();
                            Logger.log("asmith", "popupWindow——setTouchInterceptor");
                            return true;
                        }
                        return false;
                    }
                });
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
                try {
                    // Copying into an array makes the item click use the same snapshot the list
                    // shows, even if multiAccounts is refilled while the popup is open.
                    int size = multiAccounts.size();
                    String[] accounts = new String[size];
                    for (int i = 0; i < size; i++) {
                        accounts[i] = multiAccounts.get(i);
                    }
                    DialogItemAdapter myItemAdapter = new DialogItemAdapter(LoginActivity.this, accounts);
                    ListView listView = (ListView) v.findViewById(R.id.lv_alert_sound_type);
                    TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
                    tvTitle.setText(R.string.LoginActivity_str8);
                    listView.setAdapter(myItemAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                            // 选择账号后，关闭对话框
                            popupWindow.dismiss();
                            if (!accounts[pos].equals(selectedAccount)) {
                                // 如果之前的账号和现在选择的账号，不同，需要清除密码框里的信息
                                pwdEdit.setText("");
                            }
                            selectedAccount = accounts[pos];
                            // 设置TextView显示该账号
                            multiAccountView.setText(selectedAccount);
                            // After a pick, Login becomes enabled once a password is also present,
                            // because the visible multi-account text now counts as the account.
                            updateInputState();
                        }
                    });
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.5f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(lp);
                    popupWindow.showAtLocation(multiAccountLayout, Gravity.CENTER, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        deleteAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                accountEdit.setText("");
                deleteAccountView.setVisibility(View.INVISIBLE);
            }
        });

        deletePwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pwdEdit.setText("");
                deletePwdView.setVisibility(View.INVISIBLE);
            }
        });

        // Both focus listeners apply the same rule: a clear button shows only for the focused,
        // non-empty field, and the other one is hidden.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!TextUtils.isEmpty(accountEdit.getText().toString().trim()) && accountEdit.isFocused()){
                    deleteAccountView.setVisibility(View.VISIBLE);
                } else {
                    deleteAccountView.setVisibility(View.INVISIBLE);
                }

                if (!TextUtils.isEmpty(pwdEdit.getText().toString().trim()) && pwdEdit.isFocused()) {
                    deletePwdView.setVisibility(View.VISIBLE);
                } else {
                    deletePwdView.setVisibility(View.INVISIBLE);
                }
            }
        });
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!TextUtils.isEmpty(accountEdit.getText().toString().trim()) && accountEdit.isFocused()){
                    deleteAccountView.setVisibility(View.VISIBLE);
                } else {
                    deleteAccountView.setVisibility(View.INVISIBLE);
                }

                if (!TextUtils.isEmpty(pwdEdit.getText().toString().trim()) && pwdEdit.isFocused()) {
                    deletePwdView.setVisibility(View.VISIBLE);
                } else {
                    deletePwdView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Limits for MaxByteLengthEditText: 64 for the account, matching the 64-byte user id built
        // for the auth request, and 32 for the password, matching the 32-byte buffer in the SSO
        // branch of message 9.
        accountEdit.setMaxByteLength(64);

        pwdEdit.setMaxByteLength(32);

        // 账号被修改时更新登录按钮状态
        accountEdit.addTextChangedListener(new TextWatcher() {

            // Typing the developer-mode key, compared trimmed and case-insensitively, stores
            // isDeveloperMode in prefs, empties the field and shows a toast; emptying the field
            // runs this watcher again with empty text.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 输入开发者模式口令时开启开发者模式
                if (prefs != null) {
                    if (s.toString().trim().toLowerCase().equals(getString(R.string.develop_mode_key).toLowerCase())) {
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean("isDeveloperMode", true);
                        edit.commit();

                        accountEdit.setText("");
                        Toast.makeText(MyApplication.getInstance(), R.string.develop_mode_info, Toast.LENGTH_LONG).show();
                    }
                }

                // Any account edit hides the multi-account row and its choice along with the error
                // text, so a changed account drops the earlier multi-account result.
                multiAccountLayout.setVisibility(View.GONE);
                multiAccountView.setText("");
                errorInfoView.setVisibility(View.GONE);
                updateInputState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 密码被修改时更新登录按钮状态
        pwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only a non-empty password hides the error, so the password clearing done by
                // failed-result branches keeps their message on screen.
                if (!s.toString().equals("")) {
                    errorInfoView.setVisibility(View.GONE);
                }
                updateInputState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        loginView.setOnClickListener(this);

        // 设置按钮onClick
        settingsView.setOnClickListener(this);

        if (Constants.softClientType == 1) {
            // 注册按钮onClick
            signUpView.setOnClickListener(this);
        }

        // Opens MyWebView with type 8 and the forgot-password URL only when NetworkTypeHelper
        // reports a type above 0; otherwise it shows the network error dialog.
        forgotPwdView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //引导用户到忘记登录界面
                int networkType = new NetworkTypeHelper().getNetType(LoginActivity.this);
                if (networkType <= 0) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
                    builder.setTitle(R.string.dialog_title);
                    builder.setMessage(R.string.network_error);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    Dialog dialog = builder.create();
                    dialog.show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, MyWebView.class);
                    intent.putExtra("type", 8);
                    intent.putExtra("url", Constants.URL_FORGET_PWD);
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * Recomputes both clear buttons and the Login state. The account is the multi-account choice
     * while that row is visible, else the trimmed typed text; the password is tested untrimmed, so
     * a password made only of spaces still enables Login.
     */
    private void updateInputState() {
        if (!TextUtils.isEmpty(accountEdit.getText().toString().trim()) && accountEdit.isFocused()){
            deleteAccountView.setVisibility(View.VISIBLE);
        } else {
            deleteAccountView.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(pwdEdit.getText().toString().trim()) && pwdEdit.isFocused()) {
            deletePwdView.setVisibility(View.VISIBLE);
        } else {
            deletePwdView.setVisibility(View.INVISIBLE);
        }
        String account = multiAccountLayout.getVisibility() == View.VISIBLE ? multiAccountView.getText().toString() : accountEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwdEdit.getText())){
            loginView.setEnabled(true);
        } else {
            loginView.setEnabled(false);
        }
    }

    /**
     * Reads the SIM phone numbers into Constants.localPhoneNums only when that cache is null or
     * empty; later calls reuse it.
     */
    private void loadSimPhoneNums() {
        if (Constants.localPhoneNums == null || Constants.localPhoneNums.size() == 0) {
            Constants.localPhoneNums = PhoneInfoUtils.getSimInfoBySubscriptionManager(LoginActivity.this);
        }
    }

    /**
     * 初始化account或密码框的设置以及一些默认值
     */
    private void initAccountFields() {
        // Built on Constants.mContext, which onCreate has just set to this activity; doLogin
        // rebuilds it on the current context if showing it fails.
        loadingDialog = new ContentDialog(Constants.mContext, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        // The field ends up showing, by precedence, the saved alias, then the remembered account,
        // then for the SIM-account client flag with an empty field the first SIM number.
        accountEdit.setText(Constants.account);
        try {
            if (Constants.account != null && !Constants.account.trim().equals("")) {
                accountEdit.setSelection(accountEdit.getText().length());
            } else {
                accountEdit.setSelected(false);
            }
        } catch (Exception e) {
        }
        String accountAlias = prefs.getString("account_alias", "");
        if (accountAlias != null && !accountAlias.equals("")) {
            accountEdit.setText(accountAlias);
        }
        Logger.log("jdoe", "isSonimClient=" + Constants.isSonimClient + " " + accountEdit.getText().toString().trim().equals("") + " text=" + accountEdit.getText().toString());
        if (accountEdit.getText().toString().trim().equals("") && Constants.isSonimClient) {

            loadSimPhoneNums();
            // 当前手机帐号框没有账号的时候，把第1个sim字段的手机号作为默认值
            if (Constants.localPhoneNums.size() > 0) {
                String phone = Constants.localPhoneNums.get(0);
                if (!phone.equals("")) {
                    accountEdit.setText("" + phone);
                }
            }

        }
        updateInputState();
        // Single dispatch point for the sign-in flow; built with the no-argument Handler
        // constructor on the main thread, so every branch runs there in arrival order and may
        // touch views directly.
        loginHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Message 1 carries a sign-in result code in "result". It is ignored once signed
                // in, and when the loading dialog is no longer showing the attempt counts as
                // abandoned: the proxy is marked offline and logged out instead of acting on the
                // result.
                if (msg.what == 1) {
                    if (Constants.isLogin) {
                        return;
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    } else {
                        DebugLog.log("jdoe", "LoginActivity proxy_uninitilize what=1");
                        Constants.isOffline = true;
                        JniRequestSender.msgProxy.proxy_logout();

                        return;
                    }

                    Bundle bundle = msg.getData();
                    int code = bundle.getInt("result");

                    // 记住登录状态
                    SharedPreferences.Editor editor = prefs.edit();
                    // Saved for every result, success or not, so loadLoginSettings can spot an SSO
                    // sign-in that never completed (isSSOLogin without isDirectLogin) and reset
                    // it.
                    editor.putBoolean("isSSOLogin", Constants.isSSOLogin);
                    editor.commit();

                    Intent intent;
                    // 判断登录是否成功
                    switch (code) {
                        // Result 1: the encrypted password is stored under account + "encrypt_pwd"
                        // for later offline comparisons, direct login is armed unless
                        // isRememberPwd is off (default on), and MainActivity starts with the kept
                        // extras, action and type.
                        case 1:
                            // 清除之前的错误信息
                            errorInfoView.setText("");
                            errorInfoView.setVisibility(View.GONE);
                            if (prefs != null) {
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putString(Constants.account + "encrypt_pwd", Constants.pwd);
                                editor2.commit();
                            }

                            if (prefs.getBoolean("isRememberPwd", true)) {
                                SharedPreferences.Editor editor3 = prefs.edit();
                                editor3.putBoolean("isDirectLogin", true);
                                editor3.commit();
                            }

                            // signed in: a later auth answer (a re-login) opens no second main screen
                            Constants.isLogin = true;
                            intent = new Intent();
                            intent.setClass(Constants.mContext, MainActivity.class);
                            intent.putExtra("isNeedStartLoginService", true);
                            intent.putExtra("isNeedShowFastView", showFastView);
                            intent.putExtra("messageType", 1);
                            intent.putExtra("isFirstStartMain", true);
                            intent.putExtra("isStartMain", true);
                            intent.putExtra("isNeedCheckPermission", true);

                            if (messageType == 1) {
                                intent.putExtra("messageType", 1);
                            } else {
                                intent.putExtra("messageType", 0);
                            }

                            if (extras != null) {
                                intent.putExtras(extras);
                            }

                            if (startAction != null && !startAction.equals("")) {
                                intent.setAction(startAction);
                            }
                            if(startType != null){
                                intent.setType(startType);
                            }
                            startActivity(intent);

                            // A sign-in run from the registration screen notifies its handler with
                            // message 8; one run from the SSO screen closes that screen too.
                            if(Constants.mContext != null && Constants.mContext instanceof RegisterActivity){
                                RegisterActivity.registerHandler.sendEmptyMessage(8);
                            }else if(Constants.mContext != null && Constants.mContext instanceof SSOLoginActivity){
                                SSOLoginActivity sso = (SSOLoginActivity) Constants.mContext;
                                sso.finish();
                            }
                            LoginActivity.this.finish();
                            break;
                        // Results 120, 118, 119 and 140 each show their own red message, empty the
                        // password field and the stored encrypted password; Constants.pwd is
                        // cleared only when no session is active.
                        case 120:
                            // 初始化错误信息
                            errorInfoView.setText(R.string.LoginActivity_str5);
                            errorInfoView.setVisibility(View.VISIBLE);
                            // 设置错误信息红色显示
                            errorInfoView.setTextColor(getResources().getColor(R.color.red));
                            // 清除错误密码
                            pwdEdit.setText("");
                            if (!Constants.isLogin) {
                                // 清除存储密码
                                Constants.pwd = "";
                            }

                            SharedPreferences.Editor editor2 = prefs.edit();
                            editor2.putString(Constants.account + "encrypt_pwd", "");
                            editor2.commit();
                            break;
                        case 118:
                            // 初始化错误信息
                            errorInfoView.setText(R.string.LoginActivity_str4);
                            errorInfoView.setVisibility(View.VISIBLE);
                            // 设置错误信息红色显示
                            errorInfoView.setTextColor(getResources().getColor(R.color.red));
                            // 清除错误密码
                            pwdEdit.setText("");
                            if (!Constants.isLogin) {
                                // 清除存储密码
                                Constants.pwd = "";
                            }

                            SharedPreferences.Editor editor3 = prefs.edit();
                            editor3.putString(Constants.account + "encrypt_pwd", "");
                            editor3.commit();
                            break;
                        case 119:
                            // 初始化错误信息
                            errorInfoView.setText(R.string.LoginActivity_str3);
                            errorInfoView.setVisibility(View.VISIBLE);
                            // 设置错误信息红色显示
                            errorInfoView.setTextColor(getResources().getColor(R.color.red));
                            // 清除错误密码
                            pwdEdit.setText("");
                            if (!Constants.isLogin) {
                                // 清除存储密码
                                Constants.pwd = "";
                            }

                            SharedPreferences.Editor editor4 = prefs.edit();
                            editor4.putString(Constants.account + "encrypt_pwd", "");
                            editor4.commit();
                            break;
                        case 140:
                            // 初始化错误信息
                            errorInfoView.setText(R.string.LoginActivity_str9);
                            errorInfoView.setVisibility(View.VISIBLE);
                            // 设置错误信息红色显示
                            errorInfoView.setTextColor(getResources().getColor(R.color.red));
                            // 清除错误密码
                            pwdEdit.setText("");
                            if (!Constants.isLogin) {
                                // 清除存储密码
                                Constants.pwd = "";
                            }

                            SharedPreferences.Editor editor5 = prefs.edit();
                            editor5.putString(Constants.account + "encrypt_pwd", "");
                            editor5.commit();
                            break;
                        // Results 141 and 138 only show their message; the password field and
                        // stored password are kept.
                        case 141:
                            // 初始化错误信息
                            errorInfoView.setText(R.string.result_error_info1);
                            errorInfoView.setVisibility(View.VISIBLE);
                            // 设置错误信息红色显示
                            errorInfoView.setTextColor(getResources().getColor(R.color.red));

                            break;
                        case 138:
                            // 初始化错误信息
                            errorInfoView.setText(R.string.accountnotallowed);
                            errorInfoView.setVisibility(View.VISIBLE);
                            // 设置错误信息红色显示
                            errorInfoView.setTextColor(getResources().getColor(R.color.red));

                            break;
                        // Result 121 asks for terms acceptance, keyed by the typed account or the
                        // visible multi-account choice. An earlier acceptance under that key
                        // retries doLogin with privacyAccepted 1 at once; otherwise a
                        // non-cancelable dialog either stores acceptance and retries, or runs
                        // onBackPressed, which exits the process outside alarm mode.
                        case 121:
                            if (accountEdit != null) {
                                privacyKey = accountEdit.getText().toString().trim();
                            }

                            if (multiAccountLayout.getVisibility() == View.VISIBLE &&
                                    !multiAccountView.getText().toString().equals("")) {
                                privacyKey = multiAccountView.getText().toString();
                            }

                            SharedPreferences sharedPreferences = getSharedPreferences("privacy_accept",
                                    Context.MODE_PRIVATE);
                            boolean serverAccepted = sharedPreferences.getBoolean(privacyKey, false);
                            if (serverAccepted) {
                                privacyAccepted = 1;
                                doLogin();
                            } else {
                                MyTermPrivacyDialog.Builder privacyBuilder = new MyTermPrivacyDialog.
                                        Builder(Constants.mContext);
                                privacyBuilder.setPositiveButton(R.string.MyTermPrivacyDialog_str2,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 记住用户已接受
                                                SharedPreferences pPrefs = getSharedPreferences(
                                                        "privacy_accept", Context.MODE_PRIVATE);
                                                Editor pEditor = pPrefs.edit();
                                                pEditor.putBoolean(privacyKey, true);
                                                pEditor.commit();

                                                dialog.dismiss();
                                                privacyAccepted = 1;
                                                doLogin();
                                            }
                                        });
                                privacyBuilder.setNegativeButton(R.string.cancel, new
                                        DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                privacyAccepted = 0;
                                                dialog.dismiss();
                                                onBackPressed();
                                            }
                                        });
                                Dialog ad = privacyBuilder.createTermDialog();
                                ad.setCancelable(false);
                                ad.show();
                            }
                            break;
                        // Any other code shows the generic failure message and leaves stored data
                        // alone.
                        default:
                            // 初始化错误信息
                            errorInfoView.setText(R.string.LoginActivity_str2);
                            errorInfoView.setVisibility(View.VISIBLE);
                            // 设置错误信息红色显示
                            errorInfoView.setTextColor(getResources().getColor(R.color.red));
                            break;
                    }
                } else if (msg.what == 2) {

                    // Message 2 opens the given URL with whatever app handles ACTION_VIEW; a null
                    // or empty URL is ignored.
                    String url = msg.getData().getString("url");
                    if (url != null && !url.equals("")) {
                        Intent intent2 = new Intent();
                        intent2.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent2.setData(content_url);
                        startActivity(intent2);
                    }
                } else if (msg.what == 3) {
                    // Message 3, only while a screen is registered: clears this account's apply
                    // list when JNIMsgProxy flagged it, then stores the new version's name, URL
                    // and info URL under keys ending in the current version code, which
                    // checkNewVersion reads on the next start.
                    if (Constants.mContext != null) {
                        Logger.log("jdoe", "ApplyDao LOginActivity359"+ (Constants.mContext != null) + JNIMsgProxy.isNeedDeleteApplyListData);
                        if (JNIMsgProxy.isNeedDeleteApplyListData) {
                            JNIMsgProxy.isNeedDeleteApplyListData = false;

                            ApplyDao applyDao = new ApplyDao();
                            applyDao.deleteByAccount(Constants.account);
                        }

                        // 获取当前版本
                        int nowVersion = getVersionCode();
                        SharedPreferences prefs2 = MyApplication.getInstance().getSharedPreferences("software_info", Context.MODE_PRIVATE);
                        Editor editor2 = prefs2.edit();
                        editor2.putString("name_" + nowVersion, Constants.newVersionName);
                        editor2.putString("url_" + nowVersion, Constants.newVersionUrl);
                        editor2.putString("new_version_info_url_" + nowVersion, "" + Constants.newVersionInfoUrl);
                        editor2.commit();
                    }
                } else if (msg.what == 4) {
                    try {
                        // Message 4 persists the current URL set; it writes fewer keys than
                        // getOMASInfo_res, with no welcome, kiosk, location or muster entries.
                        SharedPreferences sPrefs = getSharedPreferences("register_url_res" + Constants.serverAddr, Context.MODE_PRIVATE);
                        Editor editor3 = sPrefs.edit();
                        editor3.putString("URL_REGISTER", "" + Constants.URL_REGISTER);
                        editor3.putString("URL_FAQ", "" + Constants.URL_FAQ);
                        editor3.putString("URL_USERS", "" + Constants.URL_USERS);
                        editor3.putString("URL_FEATURES", "" + Constants.URL_FEATURES);
                        editor3.putString("URL_TERMS", "" + Constants.URL_TERMS);
                        editor3.putString("URL_PRIVACY", "" + Constants.URL_PRIVACY);
                        editor3.putString("URL_FORGET_PWD", "" + Constants.URL_FORGET_PWD);

                        editor3.putInt("REQ_NEWS_FREQUENCY", Constants.REQ_NEWS_FREQUENCY);
                        editor3.putString("URL_FEEDBACK_ATTACHMENT", Constants.URL_FEEDBACK_ATTACHMENT);
                        editor3.putString("URL_FEEDBACK_WEB", Constants.URL_FEEDBACK_WEB);
                        editor3.putString("URL_SSO_WEB", Constants.URL_SSO_WEB);
                        editor3.commit();
                    } catch (Exception e) {
                    }

                } else if (msg.what == 5) {
                    // Message 5 ends a pending attempt: the loading dialog closes and the generic
                    // failure toast shows.
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(LoginActivity.this, R.string.LoginActivity_str2, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }

                } else if (msg.what == 6) {

                    DebugLog.log("LoginActivity 394 离线注册", "regId=" + Constants.regId + "Constants.isOffline=" + Constants.isOffline);

                    // Message 6 starts offline-message setup through OfflineMsgUtils.
                    OfflineMsgUtils.initOfflineMsg();

                } else if (msg.what == 7) {
                    // Message 7 asks for a notice sync, but only while the proxy is online.
                    if (!Constants.isOffline) {
                        NoticeSender.requestNoticeSync();
                    }
                } else if (msg.what == 8) {
                    // set offline resume result
                    int res = msg.getData().getInt("result");
                    byte operateType = msg.getData().getByte("operateType");

                    // Stores offline_set_res_<account> as true only for result 1 and false
                    // otherwise, then tells a running MainActivity with message 30.
                    try {
                        SharedPreferences sPrefs = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
                        if (res == 1) {
                            // set result is success
                            Editor editor2 = sPrefs.edit();
                            editor2.putBoolean("offline_set_res_" + Constants.account, true);
                            editor2.commit();
                        } else {
                            Editor editor2 = sPrefs.edit();
                            editor2.putBoolean("offline_set_res_" + Constants.account, false);
                            editor2.commit();
                        }
                    } catch (Exception e) {
                    }

                    if (MainActivity.mainHandler != null) {
                        MainActivity.mainHandler.sendEmptyMessage(30);
                    }


                } else if (msg.what == 9) {

                    // auth_credential
                    Logger.log("jdoe", "Auth_In9 Constants.account=" + Constants.account);
                    // The account is copied into a zero-padded 64-byte user id; the copy is
                    // outside any try, so an account longer than 64 bytes throws out of
                    // handleMessage.
                    byte[] byUserID = new byte[64];
                    System.arraycopy(Constants.account.getBytes(), 0, byUserID, 0,
                            Constants.account.getBytes().length);

                    NoticeGroupsActivity.isDataLoaded = false;

                    NoticeSender ns = new NoticeSender();

                    // Server entries come from data.omas_list in Constants.OMAS_JSON_INFO; an
                    // entry missing any of its six fields is skipped and the rest are kept in
                    // order.
                    List<OmasInfoEntity> omasInfoEntities = new ArrayList<OmasInfoEntity>();
                    try {
                        DebugLog.log("jdoe", "auth OMAS_JSON_INFO1=" + Constants.OMAS_JSON_INFO);
                        JSONObject jsonObject = new JSONObject(Constants.OMAS_JSON_INFO);
                        JSONObject dataJSONObject = jsonObject.getJSONObject("data");
                        JSONArray omasArray = dataJSONObject.getJSONArray("omas_list");

                        for (int i = 0; i < omasArray.length(); i++) {
                            try {
                                JSONObject omasJSONObject = omasArray.getJSONObject(i);
                                String ip = omasJSONObject.getString("ip");
                                String port = omasJSONObject.getString("port");
                                String servDomain = omasJSONObject.getString("serv_domain");
                                String servResource = omasJSONObject.getString("serv_resource");
                                String watchdogTimeout = omasJSONObject.getString("watchdog_timeout");
                                String watchdogDelay = omasJSONObject.getString("watchdog_delay");

                                OmasInfoEntity omasInfoEntity = new OmasInfoEntity();
                                omasInfoEntity.setIp(ip);
                                omasInfoEntity.setPort(port);
                                omasInfoEntity.setServDomain(servDomain);
                                omasInfoEntity.setServResource(servResource);
                                omasInfoEntity.setWatchdogDelay(watchdogDelay);
                                omasInfoEntity.setWatchdogTimeout(watchdogTimeout);
                                omasInfoEntities.add(omasInfoEntity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            JSONObject urlJSONObject = dataJSONObject.getJSONObject("url_list");
                            String faqUrl = urlJSONObject.getString("faq_url");
                            String useUrl = urlJSONObject.getString("uses_url");
                            String relUrl = urlJSONObject.getString("features_url");
                            String termUrl = urlJSONObject.getString("terms_url");
                            String privacyUrl = urlJSONObject.getString("privacy_url");
                            String forgetPwdUrl = urlJSONObject.getString("forgot_password_url");

                            String feedbackAttachmentUrl = urlJSONObject.getString("feedback_attachment_url");
                            String feedbackWebUrl = urlJSONObject.getString("feedback_web_url");
                            String ssoWebUrl = urlJSONObject.getString("sso_web_url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Entry 0 supplies the primary address, port, domain, resource and both
                    // watchdog values; an empty list makes get(0) throw and the request is not
                    // sent, only logged. Watchdog values that do not parse as short stay 0. Entry
                    // 1, when present, supplies the second address and port, else a zeroed
                    // 128-byte buffer and port 0 go out.
                    try {
                        byte[] serIp1;
                        short serPort1;
                        byte[] serDomain1;
                        byte[] serResource1;

                        byte[] serIp2;
                        short serPort2;

                        serIp1 = omasInfoEntities.get(0).getIp().getBytes();
                        // The port keeps its low 16 bits in a short, so 50000 is sent as -15536
                        // with the same bits.
                        serPort1 = (short) Integer.parseInt(omasInfoEntities.get(0).getPort());
                        serDomain1 = omasInfoEntities.get(0).getServDomain().getBytes();
                        serResource1 = omasInfoEntities.get(0).getServResource().getBytes();

                        short wctTtl = 0;
                        try {
                            wctTtl = Short.parseShort(omasInfoEntities.get(0).getWatchdogTimeout());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        short whoTtl = 0;
                        try {
                            whoTtl = Short.parseShort(omasInfoEntities.get(0).getWatchdogDelay());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        serIp2 = new byte[128];
                        serPort2 = 0;
                        if (omasInfoEntities.size() > 1) {
                            serIp2 = omasInfoEntities.get(1).getIp().getBytes();
                            serPort2 = (short) Integer.parseInt(omasInfoEntities.get(1).getPort());
                        }

                        // SSO sends no password but the token bytes with flag 1; a typed sign-in
                        // sends the field text encrypted with FileCrypto and
                        // Constants.getEncriptyKey(), with flag 0. The SSO branch copies the field
                        // text into a 32-byte buffer first, which throws for longer text.
                        if (Constants.isSSOLogin) {
                            // 不需要传密码
                            String pwd = pwdEdit.getText().toString().trim();
                            byte[] bPwd = new byte[32];
                            System.arraycopy(pwd.getBytes(), 0, bPwd, 0,
                                    pwd.getBytes().length);

                            NoticeSender.sendProxyAuth(byUserID, null, Constants.softVer,
                                    Constants.clientType, privacyAccepted, Constants.loginType, (byte) 1,
                                    ssoToken.getBytes(), serIp1, serPort1, serIp2, serPort2, serDomain1, serResource1, wctTtl, whoTtl);
                        } else {
                            NoticeSender.sendProxyAuth(byUserID,
                                    FileCrypto.encryptString(pwdEdit.getText().toString().trim(), Constants.getEncriptyKey()),
                                    Constants.softVer, Constants.clientType, privacyAccepted, Constants.loginType, (byte) 0,
                                    null, serIp1, serPort1, serIp2, serPort2, serDomain1, serResource1, wctTtl, whoTtl);
                        }

                        // The resolved account is remembered only after the request has been
                        // handed to NoticeSender.
                        Editor edit = prefs.edit();
                        edit.putString("account", Constants.account);
                        edit.commit();

                    } catch (Exception e) {
                        DebugLog.log("jdoe", "Auth_In error2=" + e.toString());
                        e.printStackTrace();
                    }

                } else if (msg.what == 10) {
                    // Message 10 resets the proxy: marks it offline, logs it out and creates and
                    // initializes it when isInitProxy is false.
                    initSipProxyWithContext(LoginActivity.this);
                } else if (msg.what == 11) {
                    // Message 11 is message 9 preceded by the same reset as message 10, so each
                    // auth attempt starts from a logged-out proxy; checkAliasAndLogin and message
                    // 14 post it when connection info is cached.
                    DebugLog.log("jdoe", "Auth_In11 Constants.account=" + Constants.account + "isSSOLogin=" + Constants.isSSOLogin);
                    initSipProxyWithContext(LoginActivity.this);
                    byte[] byUserID = new byte[64];
                    System.arraycopy(Constants.account.getBytes(), 0, byUserID, 0,
                            Constants.account.getBytes().length);

                    NoticeGroupsActivity.isDataLoaded = false;

                    NoticeSender ns = new NoticeSender();

                    List<OmasInfoEntity> omasInfoEntities = new ArrayList<OmasInfoEntity>();
                    try {
                        DebugLog.log("jdoe", "auth OMAS_JSON_INFO2=" + Constants.OMAS_JSON_INFO);
                        JSONObject jsonObject = new JSONObject(Constants.OMAS_JSON_INFO);
                        JSONObject dataJSONObject = jsonObject.getJSONObject("data");
                        JSONArray omasArray = dataJSONObject.getJSONArray("omas_list");

                        for (int i = 0; i < omasArray.length(); i++) {
                            try {
                                JSONObject omasJSONObject = omasArray.getJSONObject(i);
                                String ip = omasJSONObject.getString("ip");
                                String port = omasJSONObject.getString("port");
                                String servDomain = omasJSONObject.getString("serv_domain");
                                String servResource = omasJSONObject.getString("serv_resource");
                                String watchdogTimeout = omasJSONObject.getString("watchdog_timeout");
                                String watchdogDelay = omasJSONObject.getString("watchdog_delay");

                                OmasInfoEntity omasInfoEntity = new OmasInfoEntity();
                                omasInfoEntity.setIp(ip);
                                omasInfoEntity.setPort(port);
                                omasInfoEntity.setServDomain(servDomain);
                                omasInfoEntity.setServResource(servResource);
                                omasInfoEntity.setWatchdogDelay(watchdogDelay);
                                omasInfoEntity.setWatchdogTimeout(watchdogTimeout);
                                omasInfoEntities.add(omasInfoEntity);
                            } catch (JSONException e) {
                                Logger.log("jdoe", "test error1=" + e.toString());
                                e.printStackTrace();
                            }
                        }

                        try {
                            JSONObject urlJSONObject = dataJSONObject.getJSONObject("url_list");
                            String faqUrl = urlJSONObject.getString("faq_url");
                            String useUrl = urlJSONObject.getString("uses_url");
                            String relUrl = urlJSONObject.getString("features_url");
                            String termUrl = urlJSONObject.getString("terms_url");
                            String privacyUrl = urlJSONObject.getString("privacy_url");
                            String forgetPwdUrl = urlJSONObject.getString("forgot_password_url");

                            String feedbackAttachmentUrl = urlJSONObject.getString("feedback_attachment_url");
                            String feedbackWebUrl = urlJSONObject.getString("feedback_web_url");
                            String ssoWebUrl = urlJSONObject.getString("sso_web_url");
                        } catch (JSONException e) {
                            Logger.log("jdoe", "test error2=" + e.toString());
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        Logger.log("jdoe", "test error3=" + e.toString());
                        e.printStackTrace();
                    }

                    try {
                        byte[] serIp1;
                        short serPort1;
                        byte[] serDomain1;
                        byte[] serResource1;

                        byte[] serIp2;
                        short serPort2;

                        Logger.log("jdoe", "test omasInfoEntities=" + omasInfoEntities.size());
                        serIp1 = omasInfoEntities.get(0).getIp().getBytes();
                        serPort1 = (short) Integer.parseInt(omasInfoEntities.get(0).getPort());
                        serDomain1 = omasInfoEntities.get(0).getServDomain().getBytes();
                        serResource1 = omasInfoEntities.get(0).getServResource().getBytes();

                        short wctTtl = 0;
                        try {
                            wctTtl = Short.parseShort(omasInfoEntities.get(0).getWatchdogTimeout());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        short whoTtl = 0;
                        try {
                            whoTtl = Short.parseShort(omasInfoEntities.get(0).getWatchdogDelay());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        serIp2 = new byte[128];
                        serPort2 = 0;

                        if (omasInfoEntities.size() > 1) {
                            serIp2 = omasInfoEntities.get(1).getIp().getBytes();
                            serPort2 = (short) Integer.parseInt(omasInfoEntities.get(1).getPort());
                        }

                        if (Constants.isSSOLogin) {
                            NoticeSender.sendProxyAuth(byUserID, null, Constants.softVer,
                                    Constants.clientType, privacyAccepted, Constants.loginType, (byte) 1,
                                    ssoToken.getBytes(), serIp1, serPort1, serIp2, serPort2, serDomain1, serResource1, wctTtl, whoTtl);
                        } else {
                            NoticeSender.sendProxyAuth(byUserID,
                                    FileCrypto.encryptString(pwdEdit.getText().toString().trim(), Constants.getEncriptyKey()),
                                    Constants.softVer, Constants.clientType, privacyAccepted, Constants.loginType, (byte) 0,
                                    null, serIp1, serPort1, serIp2, serPort2, serDomain1, serResource1, wctTtl, whoTtl);
                        }

                        Editor edit = prefs.edit();
                        edit.putString("account", "" + Constants.account);
                        edit.commit();

                    } catch (Exception e) {
                        DebugLog.log("jdoe", "auth error3=" + e.toString());
                        e.printStackTrace();
                    }

                } else if (msg.what == 12) {
                    // Message 12 is a binary account-check answer. It cancels task -1026, which
                    // doLogin and message 14 start before each check, and is dropped unless the
                    // loading dialog still shows, meaning an attempt is pending.
                    TaskHandler.cancelTask(-1026);

                    if (loadingDialog == null || !loadingDialog.isShowing()) {
                        return;
                    }

                    short len = msg.getData().getShort("len");
                    byte[] data = msg.getData().getByteArray("data");
                    int msgSeq = msg.getData().getInt("msgSeq");

                    if (accountEdit == null) return;

                    // The account name is, by precedence, the SSO account, then the visible
                    // multi-account choice, then the typed text; it becomes Constants.account
                    // unless tag 2 below supplies another.
                    String name = accountEdit.getText().toString().trim();
                    if (multiAccountLayout.getVisibility() == View.VISIBLE &&
                            !multiAccountView.getText().toString().equals("")) {
                        name = multiAccountView.getText().toString();
                    }
                    // 在ssoLogin成功的时候，用的是account字段来保存sso的身份信息
                    if (Constants.isSSOLogin && !ssoAccount.equals("")) {
                        name = ssoAccount;
                    }
                    Constants.account = name;

                    int count = 0;
                    int loginCode = 0;
                    byte isSonimClientByte = 0;

                    // Layout: a two-byte count, then count entries of one tag byte, a two-byte
                    // length and the value. Example: a count of 1 followed by tag 1, length 4 and
                    // four value bytes takes 2 + 3 + 4 = 9 bytes, ending with index 9. Parsing
                    // stops at the first entry whose header would pass the end.
                    if (len > 0 && data != null && data.length >= 2) {
                        try {
                            // 前两个字节是TLV的个数
                            byte[] nb = new byte[2];
                            System.arraycopy(data, 0, nb, 0, 2);
                            count = ByteUtil.bytesToShort(nb, 0);

                            if (count > 0) {
                                // 需要清除本地的账号的别名信息
                                Editor editor = prefs.edit();
                                editor.remove("account_alias");
                                editor.commit();

                                int index = 2;
                                for (int i = 0; i < count; i++) {
                                    if (index + 3 > data.length) {
                                        break;
                                    }
                                    byte[] seqByte = new byte[1];
                                    System.arraycopy(data, index, seqByte, 0, 1);
                                    byte seq = seqByte[0];

                                    // TLV中长度字段占两个字节
                                    byte[] valLenByte = new byte[2];
                                    System.arraycopy(data, index + 1, valLenByte, 0, 2);
                                    index += 3;

                                    int valueLen = ByteUtil.bytesToShort(valLenByte, 0);
                                    // A negative or oversized length ends parsing rather than
                                    // reading past the data; entries already read stay applied.
                                    if (valueLen < 0 || valueLen > data.length - index) {
                                        break;
                                    }
                                    byte[] valueStart = new byte[valueLen];
                                    System.arraycopy(data, index, valueStart, 0, valueLen);

                                    index += valueLen;

                                    DebugLog.log("jdoe", "account_alias_check_res seq=" + seq + "" + "length=" + valueLen + "index=" + index + "count=" + count);
                                    if (valueLen > 0) {
                                        switch (seq) {
                                            // Tag 1 carries the result code, compared with 1009
                                            // after parsing.
                                            case 1:
                                                loginCode = ByteUtil.bytesToInt(valueStart, 0);
                                                DebugLog.log("jdoe", "account_alias_check_res result=" + loginCode);
                                                break;
                                            // Tag 2 is the account the typed name stands for: it
                                            // replaces Constants.account and is stored both as
                                            // account_alias and as a name-to-account mapping,
                                            // which the offline path and message 13 use later.
                                            case 2:
                                                // user account
                                                Constants.account = new String(valueStart).trim();
                                                DebugLog.log("jdoe", "account_alias_check_res account=" + Constants.account);
                                                Editor editor2 = prefs.edit();
                                                editor2.putString("account_alias", name);
                                                editor2.putString(name, Constants.account);
                                                editor2.commit();
                                                break;
                                            // Tag 4 is a JSON array of account strings that
                                            // replaces multiAccounts; invalid JSON throws into the
                                            // outer catch, which skips the 1009 and SIM checks and
                                            // goes on to checkAliasAndLogin.
                                            case 4:
                                                multiAccounts.clear();
                                                String multiAccountsJson = new String(valueStart).trim();
                                                DebugLog.log("jdoe", "account_alias_check_res multiAccountsJson=" + multiAccountsJson);
                                                if (multiAccountsJson != null && !multiAccountsJson.equals("")) {
                                                    JSONArray array = new JSONArray(multiAccountsJson);
                                                    for (int j = 0; j < array.length(); j++) {
                                                        String accountItem = array.get(j).toString();
                                                        multiAccounts.add(accountItem);
                                                    }
                                                }
                                                break;
                                            // Tag 5 is the flag byte that turns on the SIM-number
                                            // check below.
                                            case 5:
                                                isSonimClientByte = valueStart[0];
                                                break;
                                        }
                                    }
                                }
                            }

                            // 1009 stops the attempt and shows the picker row with an empty choice
                            // and an informational message; Login stays disabled until an account
                            // is picked and a password entered.
                            if (loginCode == 1009) {
                                // 多个账号的处理
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                    errorInfoView.setText(R.string.LoginActivity_str7);
                                    errorInfoView.setTextColor(getResources().getColor(R.color.describe_info_color));
                                    errorInfoView.setVisibility(View.VISIBLE);
                                    // 把多账号按钮显示出来
                                    multiAccountLayout.setVisibility(View.VISIBLE);
                                    multiAccountView.setText("");
                                    pwdEdit.setText("");

                                    loginView.setEnabled(false);
                                }
                                return;
                            }

                            // For client type 13 with the flag set, the typed account must equal
                            // one of the device's SIM numbers, compared trimmed; otherwise the
                            // attempt stops with an error and checkAliasAndLogin is not reached.
                            if (Constants.clientType == 13 && isSonimClientByte == 1) {
                                String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                                PermissionUtils.checkAndApplyfPermissionActivity(LoginActivity.this, permissions, 2);

                                String account = accountEdit.getText().toString().trim();
                                List<String> accountList = PhoneInfoUtils.getSimInfoBySubscriptionManager(LoginActivity.this);
                                boolean isChecked = false;
                                if (accountList != null && accountList.size() > 0) {
                                    for (int i = 0; i < accountList.size(); i++) {
                                        String item = accountList.get(i).trim();
                                        if (item.equals(account)) {
                                            isChecked = true;
                                            break;
                                        }
                                    }
                                }
                                if (!isChecked) {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();

                                        errorInfoView.setText(R.string.sonim_account_invalid);
                                        errorInfoView.setVisibility(View.VISIBLE);
                                        errorInfoView.setTextColor(getResources().getColor(R.color.red));
                                    }
                                    return;
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    // Any answer that passes these checks, including an empty one or one that
                    // failed to parse, continues to checkAliasAndLogin.
                    checkAliasAndLogin();
                } else if (msg.what == 13) {

                    // 账号别名检查超时，继续登陆
                    DebugLog.log("jdoe", "account alias timeout1 Constants.account=" + Constants.account);
                    // Acts only while an attempt is pending; with no server answer the typed or
                    // picked name is resolved through the name-to-account mapping saved by earlier
                    // answers, falling back to the name itself.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        String name = accountEdit.getText().toString().trim();
                        if (multiAccountLayout.getVisibility() == View.VISIBLE &&
                                !multiAccountView.getText().toString().equals("")) {
                            name = multiAccountView.getText().toString();
                        }
                        String accountAlias = prefs.getString(name, "");
                        if (accountAlias != null && !accountAlias.equals("")) {
                            Constants.account = accountAlias;
                        } else {
                            Constants.account = name;
                        }
                        DebugLog.log("jdoe", "account alias timeout2 Constants.account=" + Constants.account);
                        checkAliasAndLogin();
                    }
                } else if (msg.what == 14) {

                    // Message 14 runs the sign-in for callers other than the Login button. Unlike
                    // doLogin it chooses online or offline from Constants.isConnetInternet rather
                    // than the current network type, and it also honours ssoAccount.
                    ContactDao cDao = new ContactDao();
                    cDao.clearContacts();

                    DebugLog.log("jdoe", "Constants.isConnetInternet=" + Constants.isConnetInternet);
                    if (Constants.isConnetInternet) {
                        String name = accountEdit.getText().toString().trim();
                        if (multiAccountLayout.getVisibility() == View.VISIBLE &&
                                !multiAccountView.getText().toString().equals("")) {
                            name = multiAccountView.getText().toString();
                        }
                        if (Constants.isSSOLogin && !ssoAccount.equals("")) {
                            name = ssoAccount;
                        }
                        TaskHandler.cancelTask(-1026);
                        TaskHandler.startTask(-1026);

                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }

                        // Each array below is a tag byte, a two-byte length and the value: account
                        // (tag 2), version (tag 3) and client type (tag 4). For a 5-byte account
                        // the first array is 1 + 2 + 5 = 8 bytes. The request itself goes out
                        // through checkAccountReq with plain parameters.
                        byte[] paramByte2 = ByteUtil.shortToByte((short) 4);

                        byte[] bAc = name.getBytes();
                        int length = bAc.length;
                        byte[] accountLen = ByteUtil.shortToByte((short) length);
                        byte[] typeAcCountByte = {0x02};

                        byte[] accountByte = new byte[typeAcCountByte.length + 2 + length];

                        System.arraycopy(typeAcCountByte, 0, accountByte, 0, typeAcCountByte.length);
                        System.arraycopy(accountLen, 0, accountByte, typeAcCountByte.length, 2);

                        System.arraycopy(bAc, 0, accountByte, typeAcCountByte.length + accountLen.length,
                                bAc.length);

                        // 软件版本
                        byte[] typeSoftVersionByte = {0x03};
                        byte[] softLenByte = ByteUtil.shortToByte((short) 4);
                        byte[] softVerByte = ByteUtil.int2byte(Constants.softVer);

                        byte[] softVerByteNew = new byte[typeSoftVersionByte.length + softLenByte.length +
                                softVerByte.length];
                        System.arraycopy(typeSoftVersionByte, 0, softVerByteNew, 0, typeSoftVersionByte.length);
                        System.arraycopy(softLenByte, 0, softVerByteNew, typeSoftVersionByte.length, softLenByte.length);
                        System.arraycopy(softVerByte, 0, softVerByteNew, typeSoftVersionByte.length + softLenByte.length, softVerByte.length);


                        byte[] typeClientByte = {0x04};

                        byte[] clientLenByte = ByteUtil.shortToByte((short) 4);
                        byte[] clientBByte = ByteUtil.int2byte(Constants.clientType);

                        byte[] clientBByteNew = new byte[typeClientByte.length +
                                clientLenByte.length + clientBByte.length];
                        System.arraycopy(typeClientByte, 0, clientBByteNew, 0, typeClientByte.length);
                        System.arraycopy(clientLenByte, 0, clientBByteNew, typeClientByte.length,
                                clientLenByte.length);
                        System.arraycopy(clientBByte, 0, clientBByteNew, typeClientByte.length +
                                clientLenByte.length, clientBByte.length);

                        String deviceid = UUIDUtils.getDeviceUUID(MyApplication.getInstance());
                        int isSSOBit = Constants.isSSOLogin ? 1 : 0;

                        // The answer comes back through check_account_res as message 18.
                        httpApi.checkAccountReq(name, "", deviceid, Constants.loginType, isSSOBit,
                                Constants.devModel, Constants.opSysVer, Constants.versionCode, Constants.clientType, Constants.netType);
                    } else {
                        String name = accountEdit.getText().toString().trim();
                        if (multiAccountLayout.getVisibility() == View.VISIBLE &&
                                !multiAccountView.getText().toString().equals("")) {
                            name = multiAccountView.getText().toString();
                        }

                        // Offline: the name is resolved through the saved mapping, then the
                        // encrypted field text is compared with the cached password exactly as in
                        // doLogin's offline branch; a match enters MainActivity without the
                        // server.
                        String accountAlias = prefs.getString(name, "");
                        if (accountAlias != null && !accountAlias.equals("")) {
                            Constants.account = accountAlias;
                        } else {
                            Constants.account = name;
                        }
                        Constants.pwd = FileCrypto.encryptString(pwdEdit.getText().toString().trim(), Constants.getEncriptyKey());

                        String cachedPwd = prefs.getString(Constants.account + "encrypt_pwd", "");
                        Constants.shortNum = prefs.getLong(Constants.account + "_shortNum", 0);
                        if (cachedPwd != null && !cachedPwd.equals("") && cachedPwd.equals(Constants.pwd)) {
                            // 账号相同
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("isDirectLogin", true);
                            editor.commit();

                            SharedPreferences.Editor editor2 = prefs.edit();
                            editor2.putBoolean("isSSOLogin", Constants.isSSOLogin);
                            editor2.commit();

                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, MainActivity.class);
                            intent.putExtra("isNeedStartLoginService", true);
                            intent.putExtra("isNeedShowFastView", showFastView);
                            intent.putExtra("isFirstStartMain", true);
                            intent.putExtra("isStartMain", true);
                            intent.putExtra("isNeedCheckPermission", true);
                            if (messageType == 1) {
                                intent.putExtra("messageType", 1);
                            } else {
                                intent.putExtra("messageType", 0);
                            }

                            if (extras != null) {
                                intent.putExtras(extras);
                            }

                            if (startAction != null && !startAction.equals("")) {
                                intent.setAction(startAction);
                            }
                            if(startType != null){
                                intent.setType(startType);
                            }
                            startActivity(intent);
                            LoginActivity.this.finish();

                        } else if (cachedPwd != null && !cachedPwd.equals("") && !cachedPwd.equals(Constants.pwd)) {
                            if (Constants.isConnetInternet) {
                                if (loadingDialog != null && !loadingDialog.isShowing()) {
                                    loadingDialog.show();
                                }
                                if (Constants.OMAS_JSON_INFO.equals("")) {
                                    requestOmasInfo();
                                } else {
                                    if (loginHandler != null) {
                                        if (Constants.mContext != null && Constants.mContext instanceof LoginActivity) {
                                            loginHandler.sendEmptyMessage(11);
                                        }
                                    }
                                }
                            } else {
                                // 弹出密码错误的提示
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
                                builder.setMessage(R.string.LoginActivity_str4);

                                builder.setTitle(R.string.dialog_title);
                                builder.setCancelable(true);
                                builder.setPositiveButton(R.string.ok,
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();
                            }
                        } else {
                            // 网络连接异常
                            if (!Constants.isConnetInternet) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
                                builder.setMessage(R.string.network_error);
                                builder.setTitle(R.string.dialog_title);
                                builder.setCancelable(true);
                                builder.setPositiveButton(R.string.ok,
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();
                            } else {
                                if (loadingDialog != null && !loadingDialog.isShowing()) {
                                    loadingDialog.show();
                                }
                                if (Constants.OMAS_JSON_INFO.equals("")) {
                                    // 如果OMAS信息为空，先去请求一次OMAS的相关信息
                                    requestOmasInfo();
                                } else {
                                    if (loginHandler != null) {
                                        if (Constants.mContext != null && Constants.mContext instanceof LoginActivity) {
                                            loginHandler.sendEmptyMessage(11);
                                        }
                                    }
                                }
                            }
                        }

                    }
                } else if (msg.what == 15) {
                    // Message 15 starts a sign-in carrying account, credential and SSO flag. A
                    // typed one fills both fields; an SSO one keeps them in ssoAccount and
                    // ssoToken and leaves the fields alone. It continues with message 14 when
                    // registration is in front, or for SSO only while the loading dialog shows.
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    String name = msg.getData().getString("account");
                    String token = msg.getData().getString("pwd");
                    Constants.isSSOLogin = msg.getData().getBoolean("isSSOLogin");
                    if (!Constants.isSSOLogin) {
                        accountEdit.setText(name);
                        pwdEdit.setText(token);
                    } else {
                        ssoAccount = name;
                        ssoToken = token;
                    }
                    Constants.account = name;
                    Constants.pwd = FileCrypto.encryptString(token, Constants.getEncriptyKey());
                    Logger.log("jdoe", "sso login2 Constants.isSSOLogin=" + Constants.isSSOLogin);
                    if (loginHandler != null && Constants.mContext!=null &&  Constants.mContext instanceof RegisterActivity) {
                        loginHandler.sendEmptyMessage(14);
                    } else if (loginHandler != null && Constants.mContext != null) {
                        if (loadingDialog != null && loadingDialog.isShowing() && Constants.isSSOLogin) {
                            loginHandler.sendEmptyMessage(14);
                        }
                    }
                } else if (msg.what == 16) {
                    // Message 16 waits for a network even while paused, then requests server info
                    // with message 19.
                    waitForNetwork(true);
                } else if (msg.what == 17) {
                    // 获取用户资料
                    byte[] data = msg.getData().getByteArray("data");
                    // Same count-plus-entries layout as message 12; the payload fills
                    // Constants.loginUser, and the nickname also goes into the "<shortNum>_info"
                    // preferences as alias.
                    byte[] nb = new byte[2];

                    int count = 0;
                    if (data != null && data.length >= 2) {
                        System.arraycopy(data, 0, nb, 0, 2);
                        count = ByteUtil.bytesToShort(nb, 0);
                    }

                    byte emailAuthType = 0;
                    byte phoneAuthType = 0;
                    if (count > 0) {
                        int index = 2;
                        for (int i = 0; i < count; i++) {
                            if (index + 3 > data.length) {
                                break;
                            }
                            byte[] seqByte = new byte[1];
                            System.arraycopy(data, index, seqByte, 0, 1);
                            byte seq = seqByte[0];

                            // TLV中长度字段占两个字节
                            byte[] valLenByte = new byte[2];
                            System.arraycopy(data, index + 1, valLenByte, 0, 2);

                            int valueLen = ByteUtil.bytesToShort(valLenByte, 0);
                            // The length is checked against the bytes after the three-byte header
                            // before the index moves, so an oversized entry ends the loop with the
                            // fields read so far.
                            if (valueLen < 0 || valueLen > data.length - (index + 3)) {
                                break;
                            }
                            byte[] contentStart = new byte[valueLen];
                            index += 3;
                            System.arraycopy(data, index, contentStart, 0, valueLen);
                            Logger.log("jdoe", "seq[0]=" + seq);
                            index += valueLen;
                            // Tags map to profile fields as the cases show; one-byte tags 1, 8, 12
                            // and 13 are skipped when empty, while string tags accept empty values
                            // and most are trimmed.
                            switch (seq) {
                                case 1:
                                    if (valueLen == 0) {
                                        break;
                                    }
                                    byte ignored = contentStart[0];
                                    break;
                                case 2:
                                    // 显示名称
                                    String nickName = ByteUtil.getStringFromByteArray(contentStart, 0, valueLen);
                                    if (nickName == null) {
                                        nickName = "";
                                    }
                                    Logger.log("jdoe", "nickName=" + nickName);
                                    SharedPreferences infoPrefs = getSharedPreferences(Constants.shortNum + "_info",
                                            Context.MODE_PRIVATE);
                                    Editor infoEdit = infoPrefs.edit();
                                    infoEdit.putString("alias", nickName);
                                    infoEdit.commit();

                                    Constants.loginUser.setName(nickName);
                                    break;
                                case 3:
                                    // user account
                                    String account = ByteUtil.getStringFromByteArray(contentStart, 0, valueLen);
                                    Logger.log("jdoe", "account=" + account);
                                    Constants.loginUser.setAccount(account);
                                    break;
                                case 4:
                                    // user pwd
                                    String pwd = new String(contentStart);
                                    Constants.loginUser.setPwd(pwd);
                                    break;
                                case 5:
                                    // phone number
                                    String phone = new String(contentStart).trim();
                                    Logger.log("jdoe", "phone=" + phone);
                                    Constants.loginUser.setPhone(phone);
                                    break;
                                case 6:
                                    // email
                                    String email = new String(contentStart).trim();
                                    Logger.log("jdoe", "email=" + email);
                                    Constants.loginUser.setEmail(email);
                                    break;
                                case 7:
                                    // zipCode邮政编码
                                    String zip = new String(contentStart).trim();
                                    Constants.loginUser.setZipcode(zip);
                                    break;
                                case 8:
                                    // bind type
                                    if (valueLen == 0) {
                                        break;
                                    }
                                    byte bindType = contentStart[0];
                                    Logger.log("jdoe", "bindType=" + bindType);
                                    Constants.loginUser.setBindType(bindType);
                                    break;
                                case 9:
                                    // bind account
                                    String bindAccount = new String(contentStart).trim();
                                    Logger.log("jdoe", "bindAccount=" + bindAccount);
                                    Constants.loginUser.setBindAccount(bindAccount);
                                    break;
                                case 11:
                                    String signName = new String(contentStart).trim();
                                    Logger.log("jdoe", "accountAlias=" + signName);
                                    Constants.loginUser.setAccountAlias(signName);
                                    break;
                                case 12:
                                    // phone auth type
                                    if (valueLen == 0) {
                                        break;
                                    }
                                    phoneAuthType = contentStart[0];
                                    Logger.log("jdoe", "phoneAuthType=" + phoneAuthType);
                                    Constants.loginUser.setPhoneAuthType(phoneAuthType);
                                    break;
                                case 13:
                                    // email auth type
                                    if (valueLen == 0) {
                                        break;
                                    }
                                    emailAuthType = contentStart[0];
                                    Logger.log("jdoe", "emailAuthType=" + emailAuthType);
                                    Constants.loginUser.setEmailAuthType(emailAuthType);
                                    break;
                                case 14:
                                    // first name
                                    String firstName = new String(contentStart).trim();
                                    Constants.loginUser.setFirstName(firstName);
                                    break;
                                case 15:
                                    String lastName = new String(contentStart).trim();
                                    Constants.loginUser.setLastName(lastName);
                                    break;
                                case 16:
                                    //building
                                    String building = new String(contentStart).trim();
                                    Constants.loginUser.setBuilding(building);
                                    break;
                                case 17:
                                    //grade
                                    String grade = new String(contentStart).trim();
                                    Constants.loginUser.setGrade(grade);
                                    break;
                                default:
                                    break;
                            }
                        }

                        // The profile is saved to "userinfo_<account>" only when the count is
                        // above 0. Empty phone, email and zip are not written, so older stored
                        // values stay; both auth types are always written, 0 when their tags were
                        // absent.
                        SharedPreferences settings = getSharedPreferences("userinfo_" + Constants.account,
                                Context.MODE_PRIVATE);
                        Editor editor3 = settings.edit();
                        editor3.putString("name", Constants.loginUser.getName());
                        editor3.putString("account", Constants.loginUser.getAccount());
                        editor3.putString("pwd", Constants.loginUser.getPwd());
                        if (Constants.loginUser.getPhone() != null && !Constants.loginUser.getPhone().equals("")) {
                            editor3.putString("phone", Constants.loginUser.getPhone());
                        }
                        if (Constants.loginUser.getEmail() != null && !Constants.loginUser.getEmail().equals("")) {
                            editor3.putString("email", Constants.loginUser.getEmail());
                        }
                        if (Constants.loginUser.getZipcode() != null && !Constants.loginUser.getZipcode().equals("")) {
                            editor3.putString("zipcode", Constants.loginUser.getZipcode());
                        }

                        if (Constants.loginUser.getAccountAlias() != null) {
                            editor3.putString("accountalias", Constants.loginUser.getAccountAlias());
                        }
                        if (Constants.loginUser.getFirstName() != null) {
                            editor3.putString("firstName", Constants.loginUser.getFirstName());
                        }
                        if (Constants.loginUser.getLastName() != null) {
                            editor3.putString("lastName", Constants.loginUser.getLastName());
                        }
                        if (Constants.loginUser.getBuilding() != null) {
                            editor3.putString("building", Constants.loginUser.getBuilding());
                        }
                        if (Constants.loginUser.getGrade() != null) {
                            editor3.putString("grade", Constants.loginUser.getGrade());
                        }
                        editor3.putInt("phoneAuthType", phoneAuthType);
                        editor3.putInt("emailAuthType", emailAuthType);
                        editor3.commit();
                    }

                    // MyAccountActivity is refreshed with message 2 only when it is in front and
                    // groups are not loading.
                    if (Constants.mContext != null && Constants.mContext instanceof MyAccountActivity &&
                            !BusinessMainActivity.isGroupLoading && MyAccountActivity.handler != null) {
                        MyAccountActivity.handler.sendEmptyMessage(2);
                    }
                } else if (msg.what == 18) {

                    // Message 18 is the JSON form of the account-check answer. Like message 12 it
                    // cancels task -1026 and is dropped when no attempt is pending.
                    TaskHandler.cancelTask(-1026);

                    if (loadingDialog == null || !loadingDialog.isShowing()) {
                        return;
                    }

                    String data = msg.getData().getString("data");

                    if (accountEdit == null) return;

                    String name = accountEdit.getText().toString().trim();
                    if (multiAccountLayout.getVisibility() == View.VISIBLE &&
                            !multiAccountView.getText().toString().equals("")) {
                        name = multiAccountView.getText().toString();
                    }
                    // 在ssoLogin成功的时候，用的是account字段来保存sso的身份信息
                    if (Constants.isSSOLogin && !ssoAccount.equals("")) {
                        name = ssoAccount;
                    }
                    Constants.account = name;

                    try {
                        int isSonimAccount = 0;
                        JSONObject mainData = new JSONObject(data);
                        // result_code and the SIM-account flag under data are required; either
                        // missing throws, skips every check below and goes on to
                        // checkAliasAndLogin.
                        mainData.getInt("result_code");

                        JSONObject dataInfo = mainData.getJSONObject("data");
                        isSonimAccount = dataInfo.getInt("is_sonim_account");
                        // One login_accounts entry resolves the account and saves the alias
                        // mapping; several fill multiAccounts for the picker. Without the key
                        // multiAccounts keeps its previous contents, so an earlier multi-account
                        // list can still trigger the picker.
                        if (dataInfo.has("login_accounts")) {
                            JSONArray loginAccounts = dataInfo.getJSONArray("login_accounts");
                            List<String> accountArray = new ArrayList<>();
                            for (int i = 0; i < loginAccounts.length(); i++) {
                                accountArray.add(loginAccounts.getString(i));
                            }
                            if (accountArray.size() == 1) {
                                multiAccounts.clear();
                                multiAccounts.addAll(accountArray);
                                Constants.account = accountArray.get(0);
                                DebugLog.log("jdoe", "account_alias_check_res account=" + Constants.account);
                                Editor editor2 = prefs.edit();
                                editor2.putString("account_alias", name);
                                editor2.putString(name, Constants.account);
                                editor2.commit();
                            } else if (accountArray.size() > 1) {
                                multiAccounts.clear();
                                multiAccounts.addAll(accountArray);
                            }
                        }

                        if (multiAccounts.size() > 1) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                errorInfoView.setText(R.string.LoginActivity_str7);
                                errorInfoView.setTextColor(getResources().getColor(R.color.describe_info_color));
                                errorInfoView.setVisibility(View.VISIBLE);
                                // 把多账号按钮显示出来
                                multiAccountLayout.setVisibility(View.VISIBLE);
                                multiAccountView.setText("");
                                pwdEdit.setText("");

                                loginView.setEnabled(false);
                            }

                            return;
                        }

                        // Client type 13 with the flag set requires the typed account to match a
                        // SIM number, as in message 12.
                        if (Constants.clientType == 13 && isSonimAccount == 1) {
                            String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                            PermissionUtils.checkAndApplyfPermissionActivity(LoginActivity.this, permissions, 2);

                            String account = accountEdit.getText().toString().trim();
                            List<String> accountList = PhoneInfoUtils.getSimInfoBySubscriptionManager(LoginActivity.this);
                            boolean isChecked = false;
                            if (accountList != null && accountList.size() > 0) {
                                for (int i = 0; i < accountList.size(); i++) {
                                    String item = accountList.get(i).trim();
                                    if (item.equals(account)) {
                                        isChecked = true;
                                        break;
                                    }
                                }
                            }

                            if (!isChecked) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();

                                    errorInfoView.setText(R.string.sonim_account_invalid);
                                    errorInfoView.setVisibility(View.VISIBLE);
                                    errorInfoView.setTextColor(getResources().getColor(R.color.red));
                                }
                                return;
                            }
                        }


                    } catch (Exception e) {

                    }
                    // Reached when no check stopped the attempt, including after a parse failure.
                    checkAliasAndLogin();

                } else if (msg.what == 19) {
                    // Message 19 requests server connection info; message 20, posted by
                    // getOMASInfo_res while offline and signed out, creates the proxy if needed.
                    requestOmasInfo();
                } else if (msg.what == 20) {
                    initSipProxy();
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 账号别名检查完成后，校验本地密码或继续联网登录
     */
    public void checkAliasAndLogin() {
        // Constants.pwd is recomputed from the field, or from the SSO token when present, so the
        // comparison reflects the current input. Example: a cached value equal to encryptString of
        // the typed text takes the direct path.
        int networkType = new NetworkTypeHelper().getNetType(LoginActivity.this);
        Constants.pwd = FileCrypto.encryptString(pwdEdit.getText().toString().trim(), Constants.getEncriptyKey());
        String cachedPwd = prefs.getString(Constants.account + "encrypt_pwd", "");
        Constants.shortNum = prefs.getLong(Constants.account + "_shortNum", 0);
        if (Constants.isSSOLogin && !ssoToken.equals("")) {
            Constants.pwd = FileCrypto.encryptString(ssoToken, Constants.getEncriptyKey());
        }
        Logger.log("jdoe", "checkAliasAndLogin 1");
        // A match enters MainActivity without a server round trip, but only when this screen is in
        // front; from the registration screen a match falls through to the online path at the end.
        if (cachedPwd != null && !cachedPwd.equals("") && cachedPwd.equals(Constants.pwd)) {
            if (Constants.mContext != null && Constants.mContext instanceof LoginActivity) {
                Logger.log("jdoe", "checkAliasAndLogin 2");
                DebugLog.log("jdoe", "checkAliasAndLogin Constants.account=" + Constants.account);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isDirectLogin", true);
                editor.putString("account", "" + Constants.account);
                editor.commit();

                SharedPreferences.Editor editor2 = prefs.edit();
                editor2.putBoolean("isSSOLogin", Constants.isSSOLogin);
                editor2.commit();

                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, MainActivity.class);
                intent.putExtra("isNeedStartLoginService", true);
                intent.putExtra("isNeedShowFastView", showFastView);
                intent.putExtra("isFirstStartMain", true);
                intent.putExtra("isStartMain", true);
                intent.putExtra("isNeedCheckPermission", true);
                if (messageType == 1) {
                    intent.putExtra("messageType", 1);
                } else {
                    intent.putExtra("messageType", 0);
                }

                if (extras != null) {
                    intent.putExtras(extras);
                }
                if (startAction != null && !startAction.equals("")) {
                    intent.setAction(startAction);
                }
                if(startType != null){
                    intent.setType(startType);
                }
                startActivity(intent);
                finish();
                return;
            }
        }
        // A cached password that differs: with a network the server decides, so a password changed
        // on the server can still succeed; without one the wrong-password dialog shows.
        if (cachedPwd != null && !cachedPwd.equals("") && !cachedPwd.equals(Constants.pwd)) {
            Logger.log("jdoe", "checkAliasAndLogin 2");
            if (networkType > 0) {
                Logger.log("jdoe", "checkAliasAndLogin 3");
                Logger.log("jdoe", "checkAliasAndLogin OMAS_JSON_INFO=" + Constants.OMAS_JSON_INFO);
                if (Constants.OMAS_JSON_INFO.equals("")) {
                    requestOmasInfo();
                } else if (loginHandler != null) {
                    if (Constants.mContext != null && (Constants.mContext instanceof LoginActivity
                            || Constants.mContext instanceof RegisterActivity)) {
                        loginHandler.sendEmptyMessage(11);
                    }
                }
                return;
            }
            Logger.log("jdoe", "checkAliasAndLogin 4");
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 弹出密码错误的提示
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
            builder.setMessage(R.string.LoginActivity_str4);
            builder.setTitle(R.string.dialog_title);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return;
        }
        Logger.log("jdoe", "checkAliasAndLogin 5");
        // No cached password for this account: only an online sign-in is possible.
        if (networkType <= 0) {
            // 网络连接异常
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
            builder.setMessage(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // With connection info cached message 11 sends the auth request at once; otherwise the
        // info is requested first.
        if (Constants.OMAS_JSON_INFO.equals("")) {
            Logger.log("jdoe", "checkAliasAndLogin 6");
            requestOmasInfo();
        } else {
            Logger.log("jdoe", "checkAliasAndLogin 7");
            if (loginHandler != null) {
                if (Constants.mContext != null && (Constants.mContext instanceof LoginActivity
                        || Constants.mContext instanceof RegisterActivity)) {
                    Logger.log("jdoe", "checkAliasAndLogin 8");
                    loginHandler.sendEmptyMessage(11);
                }
            }
        }
    }

    /**
     * 用户点击Login按钮后执行的登录操作：联网时先校验账号，离线时校验本地保存的密码
     * */
    public void doLogin() {
        int networkType = new NetworkTypeHelper().getNetType(LoginActivity.this);
        ContactDao cDao = new ContactDao();
        // Contacts are cleared before every attempt, online or offline.
        cDao.clearContacts();

        if (networkType > 0) {
            // 网络连接正常，才请求服务器
            String name = accountEdit.getText().toString().trim();
            if (multiAccountLayout.getVisibility() == View.VISIBLE &&
                    !multiAccountView.getText().toString().equals("")) {
                name = multiAccountView.getText().toString();
            }
            // Task -1026 is restarted for each attempt and cancelled by message 12 or 18 when the
            // answer arrives.
            TaskHandler.cancelTask(-1026);
            TaskHandler.startTask(-1026);

            if (loadingDialog != null && Constants.mContext != null && Constants.mContext instanceof LoginActivity) {

                // show can fail once the dialog's original context has gone; a new dialog on the
                // current context replaces it.
                try {
                    loadingDialog.show();
                } catch (Exception e) {

                    loadingDialog = new ContentDialog(Constants.mContext, R.layout.view_tips_loading2);
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                }
            }

            // 发送消息（账号，软件版本，客户端类型）
            byte[] paramByte2 = ByteUtil.shortToByte((short) 4);

            // Bytes use the default charset; the length field is the byte count, not the character
            // count.
            byte[] bAc = name.getBytes();
            int length = bAc.length;
            byte[] accountLen = ByteUtil.shortToByte((short) length);
            byte[] typeAcCountByte = {0x02};

            byte[] accountByte = new byte[typeAcCountByte.length + 2 + length];

            System.arraycopy(typeAcCountByte, 0, accountByte, 0, typeAcCountByte.length);
            System.arraycopy(accountLen, 0, accountByte, typeAcCountByte.length, 2);

            System.arraycopy(bAc, 0, accountByte, typeAcCountByte.length + accountLen.length, bAc.length);

            // 软件版本
            byte[] typeSoftVersionByte = {0x03};
            byte[] softLenByte = ByteUtil.shortToByte((short) 4);
            byte[] softVerByte = ByteUtil.int2byte(Constants.softVer);

            byte[] softVerByteNew = new byte[typeSoftVersionByte.length + softLenByte.length + softVerByte.length];
            System.arraycopy(typeSoftVersionByte, 0, softVerByteNew, 0, typeSoftVersionByte.length);
            System.arraycopy(softLenByte, 0, softVerByteNew, typeSoftVersionByte.length, softLenByte.length);
            System.arraycopy(softVerByte, 0, softVerByteNew, typeSoftVersionByte.length + softLenByte.length, softVerByte.length);


            byte[] typeClientByte = {0x04};

            byte[] clientLenByte = ByteUtil.shortToByte((short) 4);
            byte[] clientBByte = ByteUtil.int2byte(Constants.clientType);

            byte[] clientBByteNew = new byte[typeClientByte.length + clientLenByte.length + clientBByte.length];
            System.arraycopy(typeClientByte, 0, clientBByteNew, 0, typeClientByte.length);
            System.arraycopy(clientLenByte, 0, clientBByteNew, typeClientByte.length, clientLenByte.length);
            System.arraycopy(clientBByte, 0, clientBByteNew, typeClientByte.length + clientLenByte.length,
                    clientBByte.length);

            DebugLog.log("jdoe", "Login Click check account");

            String deviceid = UUIDUtils.getDeviceUUID(MyApplication.getInstance());
            int isSSOBit = Constants.isSSOLogin ? 1 : 0;

            // The answer returns through check_account_res as message 18, which continues with
            // checkAliasAndLogin.
            httpApi.checkAccountReq(name, "", deviceid, Constants.loginType, isSSOBit,
                    Constants.devModel, Constants.opSysVer, Constants.versionCode,
                    Constants.clientType, Constants.netType);

        } else {
            // 判断是否可以自动登录
            String name = accountEdit.getText().toString().trim();
            if (multiAccountLayout.getVisibility() == View.VISIBLE &&
                    !multiAccountView.getText().toString().equals("")) {
                name = multiAccountView.getText().toString();
            }

            // The saved name-to-account mapping from an earlier online check lets a typed alias
            // work offline.
            String accountAlias = prefs.getString(name, "");
            if (accountAlias != null && !accountAlias.equals("")) {
                Constants.account = accountAlias;
            } else {
                Constants.account = name;
            }

            Constants.pwd = FileCrypto.encryptString(pwdEdit.getText().toString().trim(),
                    Constants.getEncriptyKey());
            // 先检查SP里是否已经存有密码，如果存在，对比一下是否一样的，如果一样，就直接进行下一步操作
            String cachedPwd = prefs.getString(Constants.account + "encrypt_pwd", "");
            Constants.shortNum = prefs.getLong(Constants.account + "_shortNum", 0);
            // Unlike the direct path in checkAliasAndLogin, this one also clears account_alias, so
            // the next start shows the resolved account.
            if (cachedPwd != null && !cachedPwd.equals("") && cachedPwd.equals(Constants.pwd)) {
                // 账号相同
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isDirectLogin", true);
                editor.putString("account", Constants.account);
                editor.putString("account_alias", "");
                editor.commit();

                SharedPreferences.Editor editor2 = prefs.edit();
                editor2.putBoolean("isSSOLogin", Constants.isSSOLogin);
                editor2.commit();

                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, MainActivity.class);
                intent.putExtra("isNeedStartLoginService", true);
                intent.putExtra("isFirstStartMain", true);
                intent.putExtra("isNeedShowFastView", showFastView);
                intent.putExtra("isStartMain", true);
                intent.putExtra("isNeedCheckPermission", true);
                if (messageType == 1) {
                    intent.putExtra("messageType", 1);
                } else {
                    intent.putExtra("messageType", 0);
                }

                if (extras != null) {
                    intent.putExtras(extras);
                }
                if (startAction != null && !startAction.equals("")) {
                    intent.setAction(startAction);
                }
                if(startType != null){
                    intent.setType(startType);
                }
                startActivity(intent);
                LoginActivity.this.finish();

            } else if (cachedPwd != null && !cachedPwd.equals("") && !cachedPwd.equals(Constants.pwd)) {
                // 弹出密码错误的提示
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
                builder.setMessage(R.string.LoginActivity_str4);

                builder.setTitle(R.string.dialog_title);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                // 网络连接异常
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
                builder.setMessage(R.string.network_error);
                builder.setTitle(R.string.dialog_title);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }

        }
    }

    /**
     * Creates the log folder under Constants.getSDPath() when it does not exist yet.
     */
    public void createLogDir() {

        String path = Constants.getSDPath() + "/JalsaTec/log";
        File path2 = new File(path);
        if (!path2.exists()) {
            path2.mkdirs();
        }
    }

    /**
     * Request code 2 fills an empty account field from the first SIM number for the SIM-account
     * client flag, whatever the grant result. Request code 1 requests server info whether or not
     * every permission was granted and only logs that outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.log("jdoe", "onRequestPermissionsResult");
        if (Constants.isSiyataAlarm) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length > 0 && requestCode == 2) {
            if (accountEdit.getText().toString().trim().equals("") && Constants.isSonimClient) {
                loadSimPhoneNums();

                // 当前手机帐号框没有账号的时候，把第1个sim字段的手机号作为默认值
                if (Constants.localPhoneNums.size() > 0) {
                    String phone = Constants.localPhoneNums.get(0);
                    if (!phone.equals("")) {
                        accountEdit.setText("" + phone);
                    }
                }
            }
        } else if (grantResults.length > 0 && requestCode == 1) {
            boolean getPermission = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    getPermission = false;
                }
            }

            try {
                requestOmasInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.log("jdoe", "onRequestPermissionsResults.len=" + grantResults.length + " getPermission=" +
                    getPermission);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Polls only while the screen is resumed and requests nothing afterwards; it just records the
     * network type.
     */
    public void waitForNetwork() {
        waitForNetwork(false);
    }

    /**
     * The server information request (19) follows once the network is there; that wait goes on
     * while the screen is paused, since message 16 comes from the settings screens over it.
     */
    private void waitForNetwork(final boolean thenRequestInfo) {

        // Polls every 500 ms on a plain thread while the type is 0 and stores the final type in
        // Constants.netType as a byte; without thenRequestInfo the loop also ends when the screen
        // pauses, storing 0.
        new Thread() {
            public void run() {
                NetworkTypeHelper helper = new NetworkTypeHelper();
                int netType = helper.getNetType(LoginActivity.this);
                while (netType == 0 && (thenRequestInfo || !paused)) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    netType = helper.getNetType(LoginActivity.this);
                }
                Constants.netType = (byte) netType;
                if (thenRequestInfo && loginHandler != null) {
                    loginHandler.sendEmptyMessage(19);
                }
                super.run();

            }
        }.start();
    }

    // 获取omas地址
    public void requestOmasInfo() {

        // Requests connection info with the device UUID, login type 1 and the SSO bit;
        // getOMASInfo_res handles the answer. onResume starts waitForNetwork and posts message 19
        // a second later, so netType is usually known when this runs.
        DebugLog.log("Loginactivity getPGSInfo", "Constants.serverAddr=" + Constants.serverAddr.trim() + "netType=" + Constants.netType);
        String deviceid = UUIDUtils.getDeviceUUID(MyApplication.getInstance());
        int isSSOBit = Constants.isSSOLogin ? 1 : 0;

        httpApi.getOMASInfo(deviceid, 1, isSSOBit,
                Constants.devModel, Constants.opSysVer, Constants.versionCode,
                Constants.clientType, Constants.netType);
    }

    /**
     * Returns the fixed version code 330 and stores it in Constants.versionCode; checkNewVersion
     * and message 3 use it as a key suffix.
     */
    public int getVersionCode() {
        try {
            Constants.versionCode = 330;
            return 330;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Copies product, model and SDK level strings into Constants; they go into the HTTP requests
     * and, cut to 20 bytes, into proxy_initilize.
     */
    public void initDevInfo() {
        Constants.manufacturer = "" + android.os.Build.PRODUCT;
        Constants.devModel = "" + android.os.Build.MODEL;
        Constants.opSysVer = "" + android.os.Build.VERSION.SDK;
        Constants.softVer = getVersionCode();
        Constants.versionCode = getVersionCode();

        Logger.log("jdoe", "initDevInfo PRODUCT=" + Constants.manufacturer + "MODEL=" + Constants.devModel + "SDK=" + Constants.opSysVer);
    }

    /**
     * Loads saved settings into Constants and may start MainActivity directly; it assigns prefs,
     * so it must run before initAccountFields.
     */
    public void loadLoginSettings() {

        // 音乐告警The alert sound is interrupted
        Intent stopVideocallsound = new Intent(this, VideoCallSound.class);
        // Stops the video-call sound service before the screen appears.
        stopService(stopVideocallsound);

        try {
            String model = Build.MODEL;
            // An exact match of this model string, lowercased and trimmed, sets
            // Constants.isChromeBook, which blocks the direct login path below.
            if (model != null && model.toLowerCase().trim().equals("app runtime for chrome dev")) {
                Constants.isChromeBook = true;
            }
        } catch (Exception e) {

        }

        SharedPreferences sPrefs = getSharedPreferences("soundflash_set",
                Context.MODE_PRIVATE);
        if (sPrefs != null) {
            Constants.sound_flash_type = sPrefs.getInt("type", 0);
        }
        // 获取配置文件
        Logger.log("jdoe", "MODE_MULTI_PROCESS");
        prefs = MyApplication.getInstance().getSharedPreferences("mysettings",
                MODE_MULTI_PROCESS);

        Constants.isSSOLogin = prefs.getBoolean("isSSOLogin", false);
        boolean isDirectLogin = prefs.getBoolean("isDirectLogin", false);

        // An SSO flag without isDirectLogin means an SSO sign-in never completed: the saved
        // account and both its password forms are wiped so the next sign-in starts clean.
        if (Constants.isSSOLogin && !Constants.isLogin && !isDirectLogin) {
            // 复原未完成的sso登录状态
            Constants.isSSOLogin = false;
            String oldAccount = prefs.getString("account", "");
            Editor edit = prefs.edit();
            edit.putString("account", "");
            edit.putString(oldAccount + "encrypt_pwd", "");
            edit.putString(oldAccount + "_pwd", "");
            edit.putBoolean("isDirectLogin", false);
            edit.putBoolean("isSSOLogin", false);
            edit.commit();
        }
        // 获取上次保存的ip地址值
        Constants.serverAddr = prefs.getString("ip",
                getString(R.string.EditAddressActivity_str2));

        Constants.account = prefs.getString("account", "");
        // A password still saved in plain form under account + "_pwd" is encrypted, moved to
        // account + "encrypt_pwd" and used as Constants.pwd; the plain entry is removed.
        String temp = prefs.getString(Constants.account + "_pwd", "");
        if (!temp.equals("")) {
            String encryPwd = FileCrypto.encryptString(temp, Constants.getEncriptyKey());
            Editor edit = prefs.edit();
            edit.remove(Constants.account + "_pwd");
            edit.putString(Constants.account + "encrypt_pwd", "" + encryPwd);
            edit.commit();
            Constants.pwd = encryPwd;
        } else {
            Constants.pwd = prefs.getString(Constants.account + "encrypt_pwd", "");
        }

        Constants.shortNum = prefs.getLong(Constants.account + "_shortNum", 0);

        Constants.IS_DISTURB_MODEL = prefs.getBoolean("isDisturbModel", false);
        // Runs once: marks notification setup as done and turns on isNeedNotification only when an
        // account is already remembered.
        if (!prefs.getBoolean("isInitJalsaTecNotificationSetting", false)) {
            if (Constants.account.equals("")) {
                Editor edit = prefs.edit();
                edit.putBoolean("isInitJalsaTecNotificationSetting", true);
                edit.commit();
            } else if (!Constants.account.equals("")) {
                Editor edit = prefs.edit();
                edit.putBoolean("isInitJalsaTecNotificationSetting", true);
                edit.putBoolean("isNeedNotification", true);
                edit.commit();
            } else {
                Editor edit = prefs.edit();
                edit.putBoolean("isInitJalsaTecNotificationSetting", true);
                edit.commit();
            }
        }
        Constants.SHOW_BACKGROUND_JALSATEC_ICON = prefs.getBoolean("isNeedNotification", false);
        // 如果用户ID存在密码也不为空，就马上进入主界面
        isDirectLogin = prefs.getBoolean("isDirectLogin", false);

        // 获取Intent
        Intent intent = this.getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();

            if (uri != null) {
                String shortNum = uri.getQueryParameter("username");
                String shortPwd = uri.getQueryParameter("pwd");
            }
        }
        initDevInfo();
        Intent borintent = getIntent();
        boolean isReStart = false, isAutoStart = false;
        if (borintent != null) {
            isReStart = borintent.getBooleanExtra("isReStart", false);
            isAutoStart = getIntent().getBooleanExtra("isAutoStart", false);
        }
        DebugLog.log("jdoe","isDirectLogin="+isDirectLogin+"isReStart="+isReStart+"isAutoStart="+isAutoStart);
        //android arc上
        if(Constants.isArc){
            updateResourcesConfig();
        }
        // Direct login needs isDirectLogin, a stored encrypted password and no isChromeBook flag.
        // extras, startAction and startType are already filled because onCreate parses the intent
        // before calling this, and the isReStart and isAutoStart flags are passed on.
        if (isDirectLogin && !Constants.pwd.equals("") && !Constants.isChromeBook) {
            // signed in with the kept account, as a typed sign-in is once accepted: the main
            // screen's account check signs it in, and its auth answer is not this screen's
            Constants.isLogin = true;
            Intent goInIntent = new Intent();
            goInIntent.setClass(LoginActivity.this,
                    MainActivity.class);
            goInIntent.putExtra("isNeedShowFastView", showFastView);
            goInIntent.putExtra("isNeedStartLoginService", true);
            goInIntent.putExtra("isFirstStartMain", true);
            //service 重启相关参数
            goInIntent.putExtra("isReStart", isReStart);
            goInIntent.putExtra("isAutoStart", isAutoStart);
            goInIntent.putExtra("isStartMain", true);
            if (messageType == 1) {
                goInIntent.putExtra("messageType", 1);
            } else {
                goInIntent.putExtra("messageType", 0);
            }
            if (extras != null) {
                goInIntent.putExtras(extras);
            }
            if (startAction != null && !startAction.equals("")) {
                goInIntent.setAction(startAction);
            }
            if(startType != null){
                goInIntent.setType(startType);
            }
            startActivity(goInIntent);

            finish();
        }
    }

    /**
     * Forces the proxy offline and logged out, creates and initializes it when isInitProxy is
     * false, sets the log level to 6 and reloads the URLs saved for the current address from
     * context's preferences.
     */
    public void initSipProxyWithContext(Context context) {
        Constants.isOffline = true;
        JniRequestSender.msgProxy.proxy_logout();
        Logger.log("jdoe", "Constants.clientType=" + Constants.clientType + "ip1=" + Constants.ip1 + "ip2=" + Constants.ip2);
        DebugLog.log("Loginactivity initProxy", "getHostAddress ip2=" + Constants.ip2 + "ip1=" + Constants.ip1);
        if (!Constants.isInitProxy) {
            JniRequestSender.msgProxy.proxy_create(Constants.clientType, new byte[128], (short) 0,
                    new byte[128], (short) 0,
                    (MyApplication.getInstance().getFilesDir() + "/log").getBytes());

            //初始化NAT心跳时间间隔
            try {
                // Each Integer entry of "set_nat_heartbeat" becomes a key of a JSON object, for
                // example an entry k = 30 gives {"k":30}; entries of other types fail the cast and
                // are skipped.
                SharedPreferences sPrefs = MyApplication.getInstance().getSharedPreferences("set_nat_heartbeat", Context.MODE_PRIVATE);
                Map<String, ?> keyMap = sPrefs.getAll();
                Iterator it1 = keyMap.keySet().iterator();
                JSONObject jsonObject = new JSONObject();
                while (it1.hasNext()) {
                    try {
                        String key = (String) it1.next();
                        int value = (Integer) keyMap.get(key);
                        jsonObject.put(key, value);
                    } catch (Exception e) {

                    }
                }
                DebugLog.log("jd", "init_nat_heartbeat=" + jsonObject.toString());
                JniRequestSender.msgProxy.init_nat_heartbeat(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is set before initialization completes; later calls skip the whole creation
            // block until onCreate clears it again.
            Constants.isInitProxy = true;
            byte[] deviceData = new byte[20];
            // Device strings go into 20-byte zero-padded buffers; a 25-byte model keeps its first
            // 20 bytes.
            if (Constants.manufacturer.getBytes().length > 20) {
                System.arraycopy(Constants.manufacturer.getBytes(), 0, deviceData, 0, 20);
            } else {
                System.arraycopy(Constants.manufacturer.getBytes(), 0, deviceData, 0, Constants.manufacturer.getBytes().length);
            }

            byte[] deviceModel = new byte[20];
            if (Constants.devModel.getBytes().length > 20) {
                System.arraycopy(Constants.devModel.getBytes(), 0, deviceModel, 0, 20);
            } else {
                System.arraycopy(Constants.devModel.getBytes(), 0, deviceModel, 0, Constants.devModel.getBytes().length);
            }
            byte[] deviceOpVersion = new byte[20];
            if (Constants.opSysVer.getBytes().length > 20) {
                System.arraycopy(Constants.opSysVer.getBytes(), 0, deviceOpVersion, 0, 20);
            } else {
                System.arraycopy(Constants.opSysVer.getBytes(), 0, deviceOpVersion, 0, Constants.opSysVer.getBytes().length);
            }
            byte[] deviceRegId = new byte[256];
            if (Constants.regId != null && !Constants.regId.equals("")) {
                System.arraycopy(Constants.regId.getBytes(), 0, deviceRegId, 0, Constants.regId.getBytes().length);
            }

            JniRequestSender.msgProxy.proxy_initilize(deviceData, deviceModel, deviceOpVersion, Constants.softVer, Constants.netType, null);
        }
        Logger.log("jni", "LoginActivity  jniUtil.proxy_create after");
        JniRequestSender.msgProxy.set_xmpplog_level(6);

        try {
            SharedPreferences sPrefs = context.getSharedPreferences("register_url_res" + Constants.serverAddr, Context.MODE_PRIVATE);
            Constants.URL_REGISTER = sPrefs.getString("URL_REGISTER", "");
            Constants.URL_FAQ = sPrefs.getString("URL_FAQ", "");
            Constants.URL_USERS = sPrefs.getString("URL_USERS", "");
            Constants.URL_FEATURES = sPrefs.getString("URL_FEATURES", "");
            Constants.URL_TERMS = sPrefs.getString("URL_TERMS", "");
            Constants.URL_PRIVACY = sPrefs.getString("URL_PRIVACY", "");
            Constants.REQ_NEWS_FREQUENCY = sPrefs.getInt("REQ_NEWS_FREQUENCY", 0);
            Constants.URL_FEEDBACK_ATTACHMENT = sPrefs.getString("URL_FEEDBACK_ATTACHMENT", "");
            Logger.log("jdoe", "Constants.URL_REGISTER=" + Constants.URL_REGISTER + "Constants.URL_FEATURES=" + Constants.URL_FEATURES);
            Constants.URL_FORGET_PWD = sPrefs.getString("URL_FORGET_PWD", "");
            Constants.URL_SSO_WEB = sPrefs.getString("URL_SSO_WEB", "");

            Constants.URL_FEEDBACK_WEB = sPrefs.getString("URL_FEEDBACK_WEB", "");
            Constants.OMAS_JSON_INFO = sPrefs.getString("OMAS_JSON_INFO", "");
            Constants.welcome_url = sPrefs.getString("welcome_url", "");
            Constants.kioskUrl = sPrefs.getString("kiosk_url", "");
        } catch (Exception e) {
        }
    }


    /**
     * Same creation steps as initSipProxyWithContext, without forcing logout or offline first and
     * reading the URLs from the application's preferences file of the same name.
     */
    public void initSipProxy() {
        DebugLog.log("Loginactivity initProxy", "getHostAddress ip2=" + Constants.ip2 + "ip1=" + Constants.ip1);
        if (!Constants.isInitProxy) {
            JniRequestSender.msgProxy.proxy_create(Constants.clientType, new byte[128], (short) 0,
                    new byte[128], (short) 0,
                    (MyApplication.getInstance().getFilesDir() + "/log").getBytes());

            //初始化NAT心跳时间间隔
            try {
                SharedPreferences sPrefs = MyApplication.getInstance().getSharedPreferences("set_nat_heartbeat", Context.MODE_PRIVATE);
                Map<String, ?> keyMap = sPrefs.getAll();
                Iterator it1 = keyMap.keySet().iterator();
                JSONObject jsonObject = new JSONObject();
                while (it1.hasNext()) {
                    try {
                        String key = (String) it1.next();
                        int value = (Integer) keyMap.get(key);
                        jsonObject.put(key, value);
                    } catch (Exception e) {

                    }
                }
                DebugLog.log("jd", "init_nat_heartbeat=" + jsonObject.toString());
                JniRequestSender.msgProxy.init_nat_heartbeat(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Constants.isInitProxy = true;
            byte[] deviceData = new byte[20];
            if (Constants.manufacturer.getBytes().length > 20) {
                System.arraycopy(Constants.manufacturer.getBytes(), 0, deviceData, 0, 20);
            } else {
                System.arraycopy(Constants.manufacturer.getBytes(), 0, deviceData, 0, Constants.manufacturer.getBytes().length);
            }

            byte[] deviceModel = new byte[20];
            if (Constants.devModel.getBytes().length > 20) {
                System.arraycopy(Constants.devModel.getBytes(), 0, deviceModel, 0, 20);
            } else {
                System.arraycopy(Constants.devModel.getBytes(), 0, deviceModel, 0, Constants.devModel.getBytes().length);
            }
            byte[] deviceOpVersion = new byte[20];
            if (Constants.opSysVer.getBytes().length > 20) {
                System.arraycopy(Constants.opSysVer.getBytes(), 0, deviceOpVersion, 0, 20);
            } else {
                System.arraycopy(Constants.opSysVer.getBytes(), 0, deviceOpVersion, 0, Constants.opSysVer.getBytes().length);
            }
            byte[] deviceRegId = new byte[256];
            if (Constants.regId != null && !Constants.regId.equals("")) {
                System.arraycopy(Constants.regId.getBytes(), 0, deviceRegId, 0, Constants.regId.getBytes().length);
            }

            JniRequestSender.msgProxy.proxy_initilize(deviceData, deviceModel, deviceOpVersion, Constants.softVer, Constants.netType, null);
        }
        Logger.log("jni", "LoginActivity  jniUtil.proxy_create after");
        JniRequestSender.msgProxy.set_xmpplog_level(6);

        try {
            SharedPreferences sPrefs = MyApplication.getInstance().getSharedPreferences("register_url_res" + Constants.serverAddr, Context.MODE_PRIVATE);
            Constants.URL_REGISTER = sPrefs.getString("URL_REGISTER", "");
            Constants.URL_FAQ = sPrefs.getString("URL_FAQ", "");
            Constants.URL_USERS = sPrefs.getString("URL_USERS", "");
            Constants.URL_FEATURES = sPrefs.getString("URL_FEATURES", "");
            Constants.URL_TERMS = sPrefs.getString("URL_TERMS", "");
            Constants.URL_PRIVACY = sPrefs.getString("URL_PRIVACY", "");
            Constants.REQ_NEWS_FREQUENCY = sPrefs.getInt("REQ_NEWS_FREQUENCY", 0);
            Constants.URL_FEEDBACK_ATTACHMENT = sPrefs.getString("URL_FEEDBACK_ATTACHMENT", "");
            Logger.log("jdoe", "Constants.URL_REGISTER=" + Constants.URL_REGISTER + "Constants.URL_FEATURES=" + Constants.URL_FEATURES);
            Constants.URL_FORGET_PWD = sPrefs.getString("URL_FORGET_PWD", "");
            Constants.URL_SSO_WEB = sPrefs.getString("URL_SSO_WEB", "");

            Constants.URL_FEEDBACK_WEB = sPrefs.getString("URL_FEEDBACK_WEB", "");
            Constants.OMAS_JSON_INFO = sPrefs.getString("OMAS_JSON_INFO", "");
            Constants.welcome_url = sPrefs.getString("welcome_url", "");
            Constants.kioskUrl = sPrefs.getString("kiosk_url", "");

        } catch (Exception e) {
        }
    }

    // 把旧目录下的账号文件迁移到新的应用目录
    public void moveJalsaTecFiles() {
        // Runs until isSafeDir is set and only when external files storage exists: the remembered
        // account's folder moves from the old location unless the new one exists, with
        // Constants.isMovingJalsaTecDir marking the move. With no remembered account nothing
        // moves, yet the old root is still deleted and isSafeDir set.
        SharedPreferences prefs = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        String account = prefs.getString("account", "");
        if (!prefs.getBoolean("isSafeDir", false)) {
            if (getExternalFilesDir(null) != null) {
                Constants.isMovingJalsaTecDir = true;
                boolean moved = true;
                if (getExternalFilesDir(null).exists() && !account.equals("")) {
                    File oldFile = new File(Constants.oldJalsaTecSDPath() + "/" + account);
                    File newFile = new File(Constants.jalsatecDir + "/JalsaTec/" + account);
                    Logger.log("jdoe", "initSafetyHarborFile onCreate2" + Constants.oldJalsaTecSDPath() + "oldFile=" + oldFile.exists());
                    if (!newFile.exists()) {
                        // moved stays true when the old folder does not exist; otherwise
                        // cutGeneralFile's result decides.
                        moved = !oldFile.exists() || FileOperateUtil.cutGeneralFile(oldFile.getAbsolutePath(), Constants.jalsatecDir + "/JalsaTec");
                        Logger.log("jdoe", "initSafetyHarborFile onCreate4");
                    }
                } else if (!account.equals("")) {
                    Logger.log("jdoe", "initSafetyHarborFile onCreate3");
                    getExternalFilesDir(null).mkdirs();

                    File oldFile = new File(Constants.oldJalsaTecSDPath() + "/" + account);
                    File newFile = new File(Constants.jalsatecDir + "/JalsaTec/" + account);
                    if (!newFile.exists()) {
                        moved = !oldFile.exists() || FileOperateUtil.cutGeneralFile(oldFile.getAbsolutePath(), Constants.jalsatecDir + "/JalsaTec");
                        Logger.log("jdoe", "initSafetyHarborFile onCreate5");
                    }
                }

                Constants.isMovingJalsaTecDir = false;

                // a failed move keeps the old folder and leaves isSafeDir unset
                if (moved) {
                    FileUtils.deleteFileSafely(new File(Constants.oldJalsaTecSDPath()));
                    Editor edit = prefs.edit();
                    edit.putBoolean("isSafeDir", true);
                    edit.commit();
                }
            }
        }

    }

    /**
     * Setting paused ends the polling loop of waitForNetwork() started by onResume.
     */
    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * Outside alarm mode Constants.isStop marks the app as stopped; onResume clears it.
     */
    @Override
    protected void onStop() {
        if(Constants.isSiyataAlarm) {
            super.onStop();
        }else{
            Constants.isStop = true;
            super.onStop();
        }
    }

    /**
     * Reads the update info stored by message 3 for the current version code; an update is flagged
     * only when both name and URL are non-empty. Example: code 330 reads name_330 and url_330.
     */
    public void checkNewVersion() {
        // 是否有新版本
        int nowVersion = getVersionCode();

        SharedPreferences prefs2 = getSharedPreferences("software_info", Context.MODE_PRIVATE);

        String newVersionName = prefs2.getString("name_" + nowVersion, "");

        String newVersionUrl = prefs2.getString("url_" + nowVersion, "");
        if (newVersionName.equals("") || newVersionUrl.equals("")) {
            Constants.hasNewVersion = false;
            Logger.log("jdoe", "Constants.hasNewVersion loginactivity91 nowVersion=" + nowVersion);
            Constants.newVersionName = "";
            Constants.newVersionUrl = "";

        } else {
            Constants.hasNewVersion = true;
            Constants.newVersionName = newVersionName;
            Constants.newVersionUrl = newVersionUrl;
        }

    }

    /**
     * Records the current media volume as the starting value VolumeReceiver later updates.
     */
    public void readSystemVolume() {
        AudioManager audioManager;
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        Constants.sysVolum = audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
        Logger.log("jdoe", "Constants.sysVolum=" + Constants.sysVolum);
    }

    @Override
    protected void onResume() {
        if(Constants.isSiyataAlarm) {
            super.onResume();
            return;
        }
        Logger.log("jdoe", "LoginActivity onResume1");
        // With Constants.isActive off, outside isArc, the screen finishes, yet the rest of
        // onResume still runs.
        if (!Constants.isActive && !Constants.isArc) {
            finish();
        }
        final View decorView = getWindow().getDecorView();
        // Keyboard detection: visible frame height over decor height; above 0.8 the keyboard
        // counts as hidden. Example: 1500 of 1920 px gives 0.78, so it counts as shown and the
        // form scrolls to the bottom once.
        if (layoutListener == null) decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                double ratio = (double) (r.bottom - r.top) / decorView.getHeight();
                if (ratio > 0.8) {
                    // keyboard hidden
                    keyboardHidden = true;
                    scrolledToBottom = false;
                } else {
                    // keyboard show
                    keyboardHidden = false;
                }
                try {
                    DebugLog.log("jdoe", "isBottom=" + scrolledToBottom + " isHidden=" + keyboardHidden);
                    if (scrollView != null && !scrolledToBottom && !keyboardHidden) {
                        scrolledToBottom = true;
                        int end = scrollView.getMeasuredHeight();
                        if (end < 0) {
                            end = 0;
                        }
                        DebugLog.log("jdoe", "isHidden=" + keyboardHidden + "end=" + end);
                        scrollToBottom(scrollView, scrollLine);
                    }
                } catch (Exception e) {

                }
                DebugLog.log("jdoe", "isHidden=" + keyboardHidden);
            }
        });
        if (scrollView != null) {
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (view.getId() == R.id.et_pwd) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    return false;
                }
            });
        }

        // Registers this screen as the one in front and starts network polling before the
        // first-resume info request.
        Constants.isStop = false;
        paused = false;
        Constants.mContext = this;
        waitForNetwork();

        // Message 19 is delayed by a second so the polling started above can usually set netType
        // first.
        if (firstResume) {
            firstResume = false;
            if (loginHandler != null) {
                loginHandler.sendEmptyMessageDelayed(19, 1000);
            }
        }
        Logger.log("jdoe", "LoginActivity onResume2");
        super.onResume();
        // Resets the background unread count and notifies NoticeSender's handler with message 5.
        if (NoticeSender.handler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;

            NoticeSender.handler.sendMessage(msg);
        }
    }

    /**
     * Once per install, tracked by a GeneralPref flag, broadcasts vendor key-assignment intents
     * naming this package. The flag is set after the broadcasts whether or not anything received
     * them.
     */
    public void setKyoceraPttKeys() {
        DebugLog.log("jdoe", "setPPTkeyDialog hasSystemFeature=" + getPackageManager().hasSystemFeature("com.kyocera.PTTKEYAPI"));
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("GeneralPref", MODE_PRIVATE);
        Editor editor = prefs.edit();
        if (!prefs.getBoolean("isKyceraKeySetted", false)) {
            String mExtra1 = getPackageName();
            String Moble = Build.MODEL;
            // One model gets a single intent assigning all three keys; other devices get one
            // intent for the push-to-talk key and another for the camera and SOS keys.
            if (Moble != null && Moble.equals("E4810")) {
                DebugLog.log("jdoe", "flip phone setPPT/SOSkeyDialog mExtra1=" + mExtra1);
                Intent intent = new Intent("com.kyocera.intent.action.assignkey");
                intent.putExtra("android.intent.extra.PACKAGE_NAME", mExtra1);
                intent.putExtra("assignKeyPtt", "Kyocera");
                intent.putExtra("assignKeyCamera", "Kyocera");
                intent.putExtra("assignKeySos", "Kyocera");
                sendBroadcast(intent);
            } else {
                DebugLog.log("jdoe", "setPPTkeyDialog mExtra1=" + mExtra1);
                Intent intent = new Intent("com.kyocera.intent.action.assignkey");
                intent.putExtra("android.intent.extra.PACKAGE_NAME", mExtra1);
                intent.putExtra("assignKeyPtt", "Kyocera");
                DebugLog.log("jdoe", "setPPTkeyDialog mExtra1=" + mExtra1);
                Intent intent3 = new Intent("com.kyocera.intent.action.assignkey");
                intent3.putExtra("android.intent.extra.PACKAGE_NAME", mExtra1);
                intent3.putExtra("assignKeyCamera", "Kyocera");//camera
                intent3.putExtra("assignKeySos", "Kyocera");//sos
                sendBroadcast(intent);
                sendBroadcast(intent3);

            }
            editor.putBoolean("isKyceraKeySetted", true);
            editor.commit();

        }
    }


    /**
     * android arc上
     */
    public void updateResourcesConfig() {
        // Pushes the activity's current configuration into the application's resources with their
        // own display metrics, so application-context lookups use the same configuration.
        Resources resources = getApplication().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        resources.updateConfiguration(getResources().getConfiguration(), dm);
    }

    /**
     * A new launch reaching the live screen is handled like onCreate: fast-view flag, kiosk
     * account, SSO callback link, group subscription and launch extras, then messageType and kiosk
     * auto-login.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // In alarm mode a new intent forwards to the alarm MainActivity; any failure is rethrown
        // unchecked.
        if(Constants.isSiyataAlarm){
            try {
                Intent it = new Intent(this, com.jalsatec.alarm.MainActivity.class);
                startActivity(it);
                finish();
                super.onNewIntent(intent);
                return;
            }catch (Exception e){
                throw new RuntimeException(e);
            }
        }
        if (intent != null) {
            // The camera-key action forces the fast view, as in onCreate.
            showFastView = intent.getBooleanExtra("isNeedShowFastView", false);
            String action = intent.getAction();
            if (action !=null && action.equals("com.kyocera.intent.EXTEND_ACTION_CAMERAKEYEVENT")) {
                showFastView = true;
            }
            try {
                 // A kiosk launch stores the kiosk account and clears the alias, as onCreate does.
                 if(intent.getBooleanExtra("isKiosk",false)){
                     if(accountEdit != null){
                         SharedPreferences prefs = getSharedPreferences("mysettings", MODE_PRIVATE);
                         String kioskAccount = prefs.getString("kioskAccount", "kiosk");
                         Editor edit = prefs.edit();
                         edit.putString("account", kioskAccount);
                         edit.putString("account_alias", "");
                         edit.commit();
                         accountEdit.setText(kioskAccount);
                     }
                 }
            }catch (Exception e){
                e.printStackTrace();
            }

            DebugLog.log("jdoe", "Loginactivity onNewIntent action=" + intent.getAction());
            try {
                Uri uri = intent.getData();
                if (uri != null) {
                    try {
                        String account = uri.getQueryParameter("account");
                        String token = uri.getQueryParameter("token");
                        String loginType_tmp = uri.getQueryParameter("logintype");
                        DebugLog.log("jdoe", "account=" + account + "logintype=" + loginType_tmp);
                        SharedPreferences prefs = getSharedPreferences("mysettings", MODE_PRIVATE);
                        boolean isDirectLogin = prefs.getBoolean("isDirectLogin", false);
                        // Only logintype "2" with a non-empty account and token starts an SSO
                        // sign-in; a missing logintype throws and is only printed.
                        if (account != null && token != null && !account.equals("") && !token.equals("")
                                && loginType_tmp.equals("2")) {
                            if (loadingDialog != null && !loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                            // Unlike onCreate, the online case posts message 15 at once rather
                            // than after 500 ms.
                            if (!Constants.isConnetInternet) {
                                new Thread() {
                                    public void run() {
                                        int count = 0;
                                        while (count < 20 && !Constants.isConnetInternet) {
                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            count++;
                                        }

                                        if (loginHandler != null) {
                                            Message msg = new Message();
                                            msg.getData().putString("account", account);
                                            msg.getData().putString("pwd", token);
                                            msg.getData().putBoolean("isSSOLogin", true);
                                            msg.what = 15;
                                            loginHandler.sendMessage(msg);
                                        }
                                        super.run();
                                    }
                                }.start();
                            } else {
                                if (loginHandler != null) {
                                    Message msg = new Message();
                                    msg.getData().putString("account", account);
                                    msg.getData().putString("pwd", token);
                                    msg.getData().putBoolean("isSSOLogin", true);
                                    msg.what = 15;
                                    loginHandler.sendMessage(msg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This parse sits outside the SSO try, so a link without groupid throws here;
                    // the outer empty catch swallows it and the subscription is skipped.
                    subscribeGroupId = Long.parseLong(uri.getQueryParameter("groupid"));
                    DebugLog.log("jdoe", "subscribeGroupId=" + subscribeGroupId);
                    // resume subscribe group
                    if (!Constants.isOffline && subscribeGroupId > 0) {
                        byte[] bGroupID = ByteUtil.longToByte(subscribeGroupId);
                        int msgSeq = NoticeSender.requestOptionalTlv(bGroupID, null);
                        SubscribeActivity.sSeqToGroupId.put("" + msgSeq, "" + subscribeGroupId);
                    }
                }
            } catch (Exception e) {

            }
            // from background to launch
            if (MainActivity.mainHandler != null && intent.getExtras() != null) {
                // With MainActivity's handler present, the extras plus action and type go to it as
                // message 96; otherwise they are kept for the next MainActivity launch from this
                // screen.
                Message msg = new Message();
                Bundle startExtras = intent.getExtras();
                startExtras.putString("action", intent.getAction());
                startExtras.putString("type", intent.getType());
                Logger.log("jdoe", "Action=" + intent.getAction() + " type= " + intent.getType());
                msg.setData(startExtras);
                msg.what = 96;
                MainActivity.mainHandler.sendMessage(msg);
            } else {
                extras = intent.getExtras();
                if (intent.getAction() != null && extras != null)
                    extras.putString("action", intent.getAction());
                if (intent.getType() != null && extras != null) {
                    extras.putString("type", intent.getType());
                }
                startAction = intent.getAction();
                startType = intent.getType();
                Logger.log("jdoe", "startActivityAction=" + startAction);
            }
        }

        if (intent != null) {
            // messageType is updated only here, from the new intent, defaulting to 0.
            messageType = intent.getIntExtra("messageType", 0);
        }
        DebugLog.log("jdoe", "LoginActivity onNewIntent messageType=" + messageType + " isNeedShowFastView=" + showFastView);

        // As in onCreate, the kiosk auto-login flag reopens the kiosk page on every new intent.
        SharedPreferences prefs = getSharedPreferences("kiosk", MODE_PRIVATE);
        boolean is_kiosk_auto_login = prefs.getBoolean("is_kiosk_auto_login",false);
        if(is_kiosk_auto_login){
            Intent it = new Intent();
            it.setClass(LoginActivity.this, MyGlobalWebView.class);
            it.putExtra("url", Constants.kioskUrl);
            it.putExtra("isKiosk", true);
            startActivity(it);
        }
        super.onNewIntent(intent);
    }
}
