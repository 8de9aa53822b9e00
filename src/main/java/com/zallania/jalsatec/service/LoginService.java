/*
 * Runs the account-check request and uses its JSON reply to fill shared URL and server settings in
 * Constants, save them to per-server SharedPreferences, and send a proxy authentication through
 * NoticeSender. checkNetworkAndLogin is the entry point: it requires a network and enforces a
 * one-minute window since the last attempt, then calls requestLogin. requestLogin builds one
 * HttpAPIUtils with a callback on first use and sends the check request. When the app is offline
 * and a password is stored, the callback calls prepareSession to set up the native proxy and
 * reload saved URLs, then authenticates against the first one or two servers in omas_list. The
 * static loginInProgress and lastLoginTime are shared by all instances, while loginRunning and
 * responseReceived belong to each instance.
 */
package com.zallania.jalsatec.service;

import android.content.Context;
import android.content.SharedPreferences;

import api.HttpCallback;
import app.file.FileCrypto;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.OmasInfoEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.NetworkAddressUtil;
import com.zallania.support.NetworkTypeHelper;
import logging.DebugLog;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginService {

    /**
     * Cast to byte and passed as the fifth argument of sendProxyAuth, next to the separate
     * Constants.loginType.
     */
    public static int loginType = 0;
    public static String accountInfo = "";
    /**
     * Blocks overlapping requestLogin calls; the callback clears it after a reply is handled or
     * when the request fails.
     */
    boolean loginRunning = false;
    /**
     * Set true once a reply has been fully handled; requestLogin and reset clear it.
     */
    boolean responseReceived = false;
    /**
     * Set by checkNetworkAndLogin. Cleared after authentication is sent, on request failure, when
     * there is no network, or by reset. The early returns in the reply callback leave it set.
     */
    public static boolean loginInProgress = false;
    /**
     * Wall-clock milliseconds of the last attempt, used for the one-minute retry window in
     * checkNetworkAndLogin.
     */
    public static long lastLoginTime = 0l;
    HttpAPIUtils httpApi;

    /**
     * Sends the account check. The reply arrives asynchronously in check_account_res, and a
     * transport failure arrives in requestFailed.
     */
    public void requestLogin() {

        // A second call made before the reply or failure arrives sends nothing.
        if (loginRunning)
            return;

        loginRunning = true;
        responseReceived = false;
        String uuid = UUIDUtils.getDeviceUUID(Constants.mContext);
        // The server takes the SSO choice as an int flag: 1 for SSO, 0 otherwise.
        int isSSO = 0;
        if (Constants.isSSOLogin) {
            isSSO = 1;
        }

        // The callback is built once and reused for later requests, and it writes this instance's
        // flags.
        if(httpApi == null) {
            httpApi = new HttpAPIUtils(new HttpCallback() {
                @Override
                public void check_account_res(String out) {
                    // Stays -1 unless result_code is read, and then decides the failureCount value
                    // below.
                    int result = -1;
                    String TAG_URL_REGISTER = "register_url";
                    String TAG_URL_FAQ = "faq_url";
                    String TAG_URL_USERS = "uses_url";
                    String TAG_URL_FEEDBACK_ATTACHMENT = "feedback_attachment_url";
                    String TAG_URL_FEEDBACK_WEB = "feedback_web_url";
                    String TAG_URL_FEATURES = "features_url";
                    String TAG_URL_TERMS = "terms_url";
                    String TAG_URL_PRIVACY = "privacy_url";
                    String TAG_URL_FORGET_PWD = "forgot_password_url";
                    String TAG_URL_WELCOME = "welcome_url";
                    String TAG_URL_LOCATION = "location_service_api";
                    String TAG_URL_MUSTER = "muster_api";
                    String TAG_URL_SSO_WEB = "sso_web_url";

                    try {
                        try {
                            // A missing data or omas_list key throws here and skips the rest of
                            // this inner block. The preferences below are still written from the
                            // previous Constants values.
                            JSONObject json = new JSONObject(out);
                            result = json.getInt("result_code");
                            JSONObject datas = json.getJSONObject("data");
                            JSONArray omasJsonArray = datas.getJSONArray("omas_list");

                            // All nine required URLs are read into locals before any assignment.
                            // If one key is missing, none of the nine Constants fields change, but
                            // the optional URLs read just above may already have been set.
                            try {
                                JSONObject urlList = datas.getJSONObject("url_list");

                                String strFAQ = urlList.getString(TAG_URL_FAQ);
                                String strUSER = urlList.getString(TAG_URL_USERS);
                                String strFEATURES = urlList.getString(TAG_URL_FEATURES);
                                String strTERMS = urlList.getString(TAG_URL_TERMS);
                                String strPrivacy = urlList.getString(TAG_URL_PRIVACY);
                                String strFORGETPWD = urlList
                                        .getString(TAG_URL_FORGET_PWD);

                                String strFeedBackAt = urlList
                                        .getString(TAG_URL_FEEDBACK_ATTACHMENT);

                                String strFeedBackWeb = urlList
                                        .getString(TAG_URL_FEEDBACK_WEB);

                                String strSSOWeb = urlList.getString(TAG_URL_SSO_WEB);

                                // Optional keys overwrite their Constants value only when present,
                                // so an absent key keeps the earlier value.
                                if (urlList.has(TAG_URL_WELCOME)) {
                                    Constants.welcome_url = urlList
                                            .getString(TAG_URL_WELCOME);
                                }

                                if (urlList.has(TAG_URL_LOCATION)) {
                                    Constants.location_service_api = urlList
                                            .getString(TAG_URL_LOCATION);
                                }

                                if (urlList.has(TAG_URL_MUSTER)) {
                                    Constants.muster_api = urlList
                                            .getString(TAG_URL_MUSTER);
                                }

                                // NOTE: assign value
                                Constants.URL_FAQ = strFAQ;
                                Constants.URL_USERS = strUSER;
                                Constants.URL_TERMS = strTERMS;
                                Constants.URL_PRIVACY = strPrivacy;
                                Constants.URL_FORGET_PWD = strFORGETPWD;
                                Constants.URL_FEEDBACK_ATTACHMENT = strFeedBackAt;
                                Constants.URL_FEEDBACK_WEB = strFeedBackWeb;
                                Constants.URL_SSO_WEB = strSSOWeb;
                                Constants.URL_FEATURES = strFEATURES;

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // A non-numeric news_frequency throws NumberFormatException. The outer
                            // catch handles it, so failureCount and all the preference writes are
                            // skipped.
                            Constants.REQ_NEWS_FREQUENCY = Integer.parseInt(datas
                                    .getString("news_frequency"));
                            Constants.URL_REGISTER = datas.getJSONObject(
                                    "register_api_res").getString(
                                    TAG_URL_REGISTER);

                            // The raw reply is stored only when it lists at least one server, so
                            // an empty list keeps the previous server set.
                            if (omasJsonArray.length() > 0) {
                                Constants.OMAS_JSON_INFO = out;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Any result_code that was read, for example 0, sets 1. A parse failure,
                        // or a server that itself returns -1, sets 2.
                        if (result != -1) {
                            NetworkAddressUtil.failureCount = 1;
                        }
                        else {

                            NetworkAddressUtil.failureCount = 2;
                        }
                        // The file name includes serverAddr, so each server keeps its own saved
                        // set. prepareSession reads the same file.
                        SharedPreferences.Editor editor = MyApplication
                                .getInstance().getSharedPreferences(
                                        "register_url_res"
                                                + Constants.serverAddr,
                                        Context.MODE_PRIVATE).edit();
                        // Concatenating "" turns a null value into the text "null" for these keys.
                        // The keys from URL_FEEDBACK_ATTACHMENT onward are stored unchanged.
                        editor.putString("URL_REGISTER",
                                Constants.URL_REGISTER + "");
                        editor.putString("URL_FAQ", Constants.URL_FAQ + "");
                        editor.putString("URL_USERS", Constants.URL_USERS + "");
                        editor.putString("URL_FEEDBACK",
                                Constants.URL_FEEDBACK + "");
                        editor.putString("URL_FEATURES",
                                Constants.URL_FEATURES + "");
                        editor.putString("URL_TERMS", Constants.URL_TERMS + "");
                        editor.putString("URL_PRIVACY",
                                Constants.URL_PRIVACY + "");
                        editor.putString("URL_FORGET_PWD",
                                Constants.URL_FORGET_PWD + "");
                        editor.putInt("REQ_NEWS_FREQUENCY",
                                Constants.REQ_NEWS_FREQUENCY);
                        editor.putString("URL_FEEDBACK_ATTACHMENT",
                                Constants.URL_FEEDBACK_ATTACHMENT);
                        editor.putString("URL_FEEDBACK_WEB",
                                Constants.URL_FEEDBACK_WEB);
                        editor.putString("URL_SSO_WEB", Constants.URL_SSO_WEB);

                        editor.putString("OMAS_JSON_INFO",
                                Constants.OMAS_JSON_INFO);

                        editor.putString("welcome_url", Constants.welcome_url);

                        editor.putString("location_service_api",
                                Constants.location_service_api);

                        editor.putString("muster_api", Constants.muster_api);
                        // commit writes synchronously on the calling thread.
                        editor.commit();
                    } catch (Exception e) {
                        // other failures skip saving the URL list
                    }
                    // Both flags are updated whatever the parse outcome, before the decision to
                    // authenticate.
                    loginRunning = false;
                    responseReceived = true;
                    // With no stored server info the reply goes to the superclass and the method
                    // ends. With an empty password, or when not offline, it returns without
                    // authenticating and without calling the superclass. Only offline with a
                    // password continues, after prepareSession.
                    if (Constants.OMAS_JSON_INFO != null) {
                        if (!Constants.pwd.equals("")) {
                            if (Constants.isOffline) {
                                prepareSession();

                            }
                            else
                                return;
                        } else
                            return;
                    } else {
                        super.check_account_res(out);
                        return;
                    }
                    // Zero-padded 64-byte account field. An account longer than 64 bytes makes
                    // arraycopy throw IndexOutOfBoundsException.
                    byte[] phoneNumber = new byte[64];
                    System.arraycopy(Constants.account.getBytes(), 0,
                            phoneNumber, 0, Constants.account.getBytes().length);

                    List<OmasInfoEntity> omasInfoEntityList = new ArrayList<OmasInfoEntity>();
                    // Reparses the stored OMAS_JSON_INFO, which may come from an earlier reply if
                    // this one listed no servers.
                    try {
                        JSONObject json = new JSONObject(
                                Constants.OMAS_JSON_INFO);
                        JSONObject datas = json.getJSONObject("data");
                        JSONArray omasJsonArray = datas
                                .getJSONArray("omas_list");

                        for (int i = 0; i < omasJsonArray.length(); i++) {
                            // An entry missing any of the six fields is skipped and does not stop
                            // the loop.
                            try {
                                JSONObject json1 = omasJsonArray.getJSONObject(i);
                                String ip = json1.getString("ip");
                                String port = json1.getString("port");
                                String server_domain = json1
                                        .getString("serv_domain");
                                String server_resourse = json1
                                        .getString("serv_resource");
                                String watchdog_timeout = json1
                                        .getString("watchdog_timeout");
                                String watchdog_delay = json1
                                        .getString("watchdog_delay");
                                OmasInfoEntity omasInfoEntity = new OmasInfoEntity();
                                omasInfoEntity.setIp(ip);
                                omasInfoEntity.setPort(port);
                                omasInfoEntity.setServerDomain(server_domain);
                                omasInfoEntity.setServerResource(server_resourse);
                                omasInfoEntity.setWatchdogDelay(watchdog_delay);
                                omasInfoEntity.setWatchdogTimeout(watchdog_timeout);
                                omasInfoEntityList.add(omasInfoEntity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        JSONObject urlsList = datas.getJSONObject("url_list");
                        urlsList.getString("faq_url");
                        urlsList.getString("uses_url");
                        urlsList.getString("features_url");
                        urlsList.getString("terms_url");
                        urlsList.getString("privacy_url");
                        urlsList.getString("forgot_password_url");
                        urlsList.getString("feedback_attachment_url");
                        urlsList.getString("feedback_web_url");
                        urlsList.getString("sso_web_url");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Entry 0 is the primary server and must exist.
                    String serverIP1 = omasInfoEntityList.get(0).getIp();
                    byte[] LAddr = serverIP1.getBytes();
                    // The port is parsed as an int and narrowed to 16 bits, so "40000" keeps its
                    // low 16 bits.
                    short LPort = (short) Integer.parseInt(omasInfoEntityList.get(0)
                            .getPort());
                    String serverDomain = omasInfoEntityList.get(0)
                            .getServerDomain();
                    byte[] udomain = serverDomain
                            .getBytes();
                    String serverResource = omasInfoEntityList.get(0)
                            .getServerResource();
                    byte[] uresource = serverResource
                            .getBytes();
                    String watchdogTimeOut = omasInfoEntityList.get(0)
                            .getWatchdogTimeout();
                    // The timeout falls back to 0 when the text is not a valid short. For example,
                    // "abc" or "40000" (above 32767) both give 0. The same holds for delay below.
                    short timeout = 0;
                    try {
                        timeout = Short.parseShort(watchdogTimeOut);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    String watchdogDelay = omasInfoEntityList.get(0)
                            .getWatchdogDelay();
                    short delay = 0;
                    try {
                        delay = Short.parseShort(watchdogDelay);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // With a single server the secondary is a zero-filled 128-byte buffer and port
                    // 0. With two servers RAddr becomes the exact bytes of the second IP.
                    String serverIP2 = "";
                    byte[] RAddr = new byte[128];
                    short RPort = 0;
                    if (omasInfoEntityList.size() > 1) {
                        serverIP2 = omasInfoEntityList.get(1).getIp();
                        RAddr = serverIP2.getBytes();
                        RPort = (short) Integer.parseInt(omasInfoEntityList.get(1)
                                .getPort());
                    }

                    Logger.log("devtag","Auth_In Constants.isSSOLogin"+ Constants.isSSOLogin);
                    // For SSO the password is encrypted with FileCrypto and passed in a 32-byte
                    // buffer, with the plain-password argument null and mode byte 1. A 44-byte
                    // encrypted string keeps its first 32 bytes, and a shorter one is zero-padded.
                    // Otherwise the plain password goes as a String with mode byte 0.
                    if (Constants.isSSOLogin) {
                        byte[] password = new byte[32];
                        String pwd = FileCrypto.encryptString(Constants.pwd, Constants.getEncriptyKey());
                        if (pwd.getBytes().length <= 32) {
                            System.arraycopy(pwd.getBytes(), 0, password,
                                    0, pwd.getBytes().length);
                        } else {
                            System.arraycopy(pwd.getBytes(), 0, password, 0, 32);
                        }
                        NoticeSender.sendProxyAuth(phoneNumber, null,
                                Constants.softVer, Constants.clientType,
                                (byte) LoginService.loginType, Constants.loginType,
                                (byte) 1, password, LAddr, LPort, RAddr, RPort, udomain, uresource,
                                timeout, delay);
                    } else {
                        NoticeSender.sendProxyAuth(phoneNumber,
                                Constants.pwd, Constants.softVer,
                                Constants.clientType, (byte) LoginService.loginType,
                                Constants.loginType, (byte) 0, null, LAddr, LPort,
                                RAddr, RPort, udomain, uresource, timeout, delay);
                    }
                    // Cleared only after authentication is sent, so the next checkNetworkAndLogin
                    // can start at once.
                    LoginService.loginInProgress = false;
                    super.check_account_res(out);
                }

                @Override
                public void requestFailed(long requestId) {
                    LoginService.loginInProgress = false;
                    loginRunning = false;
                    super.requestFailed(requestId);
                }
            });
        }
        // Sent on every call that passes the guard, with the reply handled by the callback built
        // above.
        httpApi.checkAccountReq(Constants.account, Constants.pwd, uuid, Constants.loginType, isSSO,
                Constants.devModel, Constants.opSysVer, Constants.versionCode, Constants.clientType,Constants.netType);

    }


    /**
     * Always logs out the current native proxy first. The proxy is created and initialized only
     * once per process (isInitProxy). The method then reloads saved URLs from the current server's
     * preferences and sets the xmpp log level to 6.
     */
    public void prepareSession() {
        Logger.log("devtag","Constants.clientType="+ Constants.clientType+"ip1="+Constants.ip1+"ip2="+Constants.ip2);
        JniRequestSender.msgProxy.proxy_logout();
        if (!Constants.isInitProxy) {
            // proxy create
            Constants.isInitProxy = true;
            // Both server addresses are passed as zero-filled 128-byte buffers, and both ports are
            // Constants.serverPort.
            byte serverIP1[] = new byte[128];

            short serverPort1 = Constants.serverPort;


            byte serverIP2[] = new byte[128];

            short serverPort2 = Constants.serverPort;


            // The native log directory sits under the app's files directory and is passed as raw
            // bytes.
            final String logPath = MyApplication.getInstance().getFilesDir() + "/log";

            JniRequestSender.msgProxy.proxy_create(Constants.clientType, serverIP1,
                    serverPort1, serverIP2, serverPort2,
                    logPath.getBytes());
            // Device fields are fixed 20-byte buffers, truncated or zero-padded. A 25-byte
            // manufacturer keeps its first 20 bytes, and a 6-byte one is followed by 14 zeros.
            // Model and OS version follow the same rule.
            byte manufacture[] = new byte[20];

            if (Constants.manufacturer.getBytes().length > 20) {
                System.arraycopy(Constants.manufacturer.getBytes(), 0, manufacture, 0, 20);
            } else {
                System.arraycopy(Constants.manufacturer.getBytes(), 0, manufacture, 0, Constants.manufacturer.getBytes().length);
            }

            byte deviceModel[] = new byte[20];
            if (Constants.devModel.getBytes().length > 20) {
                System.arraycopy(Constants.devModel.getBytes(), 0, deviceModel, 0, 20);
            } else {
                System.arraycopy(Constants.devModel.getBytes(), 0, deviceModel, 0, Constants.devModel.getBytes().length);
            }
            byte OSVersion[] = new byte[20];
            if (Constants.opSysVer.getBytes().length > 20) {
                System.arraycopy(Constants.opSysVer.getBytes(), 0, OSVersion, 0, 20);
            } else {
                System.arraycopy(Constants.opSysVer.getBytes(), 0, OSVersion, 0, Constants.opSysVer.getBytes().length);
            }
            JniRequestSender.msgProxy.proxy_initilize(manufacture, deviceModel, OSVersion,
                    Constants.softVer, Constants.netType, null);
        }
        // Absent keys load as "" or 0. Any exception is swallowed, leaving the fields loaded so
        // far in place.
        try {
            SharedPreferences mSharedPreferences = MyApplication.getInstance()
                    .getSharedPreferences(
                            "register_url_res" + Constants.serverAddr,
                            Context.MODE_PRIVATE);
            Constants.URL_REGISTER = mSharedPreferences.getString(
                    "URL_REGISTER", "");
            Constants.URL_FAQ = mSharedPreferences.getString("URL_FAQ", "");
            Constants.URL_USERS = mSharedPreferences.getString("URL_USERS", "");
            Constants.URL_FEEDBACK = mSharedPreferences.getString(
                    "URL_FEEDBACK", "");
            Constants.URL_FEATURES = mSharedPreferences.getString(
                    "URL_FEATURES", "");
            Constants.URL_TERMS = mSharedPreferences.getString("URL_TERMS", "");
            Constants.URL_PRIVACY = mSharedPreferences.getString("URL_PRIVACY",
                    "");
            Constants.REQ_NEWS_FREQUENCY = mSharedPreferences.getInt(
                    "REQ_NEWS_FREQUENCY", 0);
            Constants.URL_FEEDBACK_ATTACHMENT = mSharedPreferences.getString(
                    "URL_FEEDBACK_ATTACHMENT", "");
            Logger.log("devtag", "Constants.URL_REGISTER="
                    + Constants.URL_REGISTER + "Constants.URL_FEATURES="
                    + Constants.URL_FEATURES);
            Constants.URL_FORGET_PWD = mSharedPreferences.getString(
                    "URL_FORGET_PWD", "");
            Constants.URL_SSO_WEB = mSharedPreferences.getString("URL_SSO_WEB",
                    "");
        } catch (Exception e) {

        }

        JniRequestSender.msgProxy.set_xmpplog_level(6);
    }

    /**
     * Clears all three flags so the next checkNetworkAndLogin and requestLogin are not blocked.
     * lastLoginTime is left unchanged.
     */
    public void reset() {
        loginInProgress = false;
        loginRunning = false;
        responseReceived = false;
    }

    /**
     * A netType of 0 is handled as no network and clears the flags.
     */
    public void checkNetworkAndLogin() {
        int netType = new NetworkTypeHelper().getNetType(MyApplication.getInstance());
        if (netType != 0) {
            DebugLog.log("devtag", "LoginService startLogin=" + (System.currentTimeMillis() - lastLoginTime));
            // A new attempt starts when none is in progress, or when the last one began over 60000
            // ms ago. For example, an attempt 30 s ago is skipped while still in progress, but one
            // 61 s ago is retried. requestLogin can still return early if loginRunning is set.
            if (!loginInProgress || (System.currentTimeMillis() - lastLoginTime) > 1 * 60 * 1000) {
                loginInProgress = true;
                lastLoginTime = System.currentTimeMillis();
                // Stored as a byte and later sent in checkAccountReq.
                Constants.netType = (byte) netType;
                requestLogin();
            }
        } else {
            loginInProgress = false;
            reset();
        }

    }

}
