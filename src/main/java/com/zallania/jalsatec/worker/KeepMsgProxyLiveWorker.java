/*
 * Keeps the app's messaging proxy alive from a WorkManager job, and bundles the start-up helpers
 * that fill the shared static Constants from device data and private preferences. doWork only logs
 * the worker's state and reports success. initSettings loads the server address, account,
 * encrypted password and notification flags, then finishes with initDevInfo. initProxy logs out
 * the native proxy, creates and initialises it once per process using those Constants, then loads
 * the server-specific URLs. initSettings should therefore run before initProxy, because the device
 * byte arrays and the URL preference file name both come from what it sets.
 */
package com.zallania.jalsatec.worker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import com.zallania.sipjni.JniRequestSender;
import app.file.FileCrypto;
import com.zallania.logging.AppLogger;
import logging.ErrorLog;

public class KeepMsgProxyLiveWorker extends Worker {
    /**
     * Kept so doWork can log this run's tags and id.
     */
    WorkerParameters workerParams;
    Context context;
    final String tag="KeepMsgProxyLiveWorker";
    public KeepMsgProxyLiveWorker(@NonNull Context context,
                                  @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        this.workerParams = workerParams;
    }

    /**
     * Returns the fixed value 340 and also records it in Constants.versionCode, so every caller
     * leaves that field at 340.
     */
    public int getVersionCode() {
        int version = 0;
        try {
            version = 340;
            Constants.versionCode = version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     *  加载设备信息
     * */
    public void initDevInfo(){
        // The empty-string prefix turns a null Build value into the text "null", so later getBytes
        // calls never see null. The product name, not the maker, is what goes into the
        // manufacturer field.
        Constants.manufacturer =""+ Build.PRODUCT;
        Constants.devModel =""+ Build.MODEL;
        Constants.opSysVer =""+ Build.VERSION.SDK;
        Constants.softVer = getVersionCode();
        Constants.versionCode = getVersionCode();


        AppLogger.log("lujingang","initDevInfo PRODUCT="+Constants.manufacturer+
                "MODEL="+Constants.devModel+"SDK="+Constants.opSysVer);

    }
    public void initSettings(){
        try{
            // Marks the device as a ChromeBook when the model string matches the app-runtime name,
            // ignoring case and surrounding spaces; any exception leaves the flag unchanged.
            if(Build.MODEL != null &&Build.MODEL.toLowerCase().trim().equals("app runtime for chrome dev")){
                Constants.isChromeBook = true;
            }
        }catch (Exception e){
        }
        SharedPreferences sound_flash_sp = context.getSharedPreferences("soundflash_set", Context.MODE_PRIVATE);
        if(sound_flash_sp !=null){
            Constants.sound_flash_type =sound_flash_sp.getInt("type",0);
        }
        AppLogger.log("lujingang","MODE_PRIVATE");

        // The settings screens and login keep "ip", the account and its keys in the plain "mysettings" prefs.
        SharedPreferences settings = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        Constants.isSSOLogin = settings.getBoolean("isSSOLogin", false);
        boolean isDirectLogin = settings.getBoolean("isDirectLogin", false);
        // A saved SSO session that is not logged in during this process, and was not a direct
        // login, is wiped: the account and both password entries keyed by that name are cleared.
        // commit is synchronous, so the read of "account" below already sees the empty value.
        if(Constants.isSSOLogin&&!Constants.isLogin&&!isDirectLogin) {
            Constants.isSSOLogin = false;
            String unStringName = settings.getString("account", "");
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("account", "");
            edit.putString(unStringName + "encrypt_pwd", "");
            edit.putString(unStringName + "_pwd", "");
            edit.putBoolean("isDirectLogin", false);
            edit.putBoolean("isSSOLogin", false);
            edit.commit();
        }
        Constants.serverAddr = settings.getString("ip", context.getString(R.string.EditAddressActivity_str2));
        Constants.account = settings.getString("account", "");
        // Migrates a plain password: if "<account>_pwd" exists, it is encrypted, removed and
        // stored as "<account>encrypt_pwd" (no underscore). For account "alice" that means
        // "alice_pwd" becomes "aliceencrypt_pwd". With no plain entry, the already-encrypted value
        // is used, or "" if there is none.
        String cryptKey = settings.getString(Constants.account + "_pwd", "");
        if (!cryptKey.equals("")) {
            String encrypt_pwd = FileCrypto.encryptString(cryptKey, Constants.getEncriptyKey());
            SharedPreferences.Editor edit = settings.edit();
            edit.remove(Constants.account + "_pwd");
            edit.putString(Constants.account + "encrypt_pwd", "" + encrypt_pwd);
            edit.commit();
            Constants.pwd = encrypt_pwd;
        } else {
            Constants.pwd = settings.getString(Constants.account + "encrypt_pwd", "");
        }
        Constants.shortNum = settings.getLong(Constants.account + "_shortNum", 0L);
        Constants.IS_DISTURB_MODEL = settings.getBoolean("isDisturbModel", false);
        boolean isInitJalsaTecNotificationSetting = settings.getBoolean("isInitJalsaTecNotificationSetting", false);
        // Runs once, on the first launch: it sets the init flag, and when an account is already
        // saved it also turns "isNeedNotification" on, so existing users keep the background icon.
        if(!isInitJalsaTecNotificationSetting){
            if(Constants.account.equals("")){
                SharedPreferences.Editor edit = settings.edit();
                edit.putBoolean("isInitJalsaTecNotificationSetting", true);
                edit.commit();
            }else {
                if(!Constants.account.equals("")){
                    SharedPreferences.Editor edit = settings.edit();
                    edit.putBoolean("isInitJalsaTecNotificationSetting", true);
                    edit.putBoolean("isNeedNotification", true);
                    edit.commit();
                }else {
                    SharedPreferences.Editor edit = settings.edit();
                    edit.putBoolean("isInitJalsaTecNotificationSetting", true);
                    edit.commit();
                }
            }
        }
        Constants.SHOW_BACKGROUND_JALSATEC_ICON = settings.getBoolean("isNeedNotification", false);
        // Called last, so the device fields and version code are refreshed every time the settings
        // are loaded.
        initDevInfo();
    }

    public void initProxy(Context context){
        // The proxy is logged out and the app marked offline on every call, even when the proxy
        // already exists.
        Constants.isOffline = true;
        JniRequestSender.msgProxy.proxy_logout();
        AppLogger.log("lujingang", "Constants.clientType=" + Constants.clientType+"ip1="+Constants.ip1+
                "ip2="+Constants.ip2);
        ErrorLog.log("Loginactivity initProxy", "getHostAddress ip2=" + Constants.ip2+"ip1="+Constants.ip1);
        // Create and initialise happen only once per process; later calls skip to the log level
        // and URL loading.
        if (!Constants.isInitProxy) {
            // Passes two zeroed 128-byte buffers with length 0, plus the path of a "log" directory
            // under the app files dir.
            JniRequestSender.msgProxy.proxy_create(Constants.clientType, new byte[128],
                    (short) 0, new byte[128], (short) 0,
                    (MyApplication.getInstance().getFilesDir() + "/log").getBytes());

            // ------设置请求心跳时间间隔 ---------------------
            try {
                SharedPreferences settings = MyApplication.getInstance().getSharedPreferences("set_nat_heartbeat", Context.MODE_PRIVATE);
                Map<String, ?> map = settings.getAll();
                Iterator<String> it = map.keySet().iterator();
                JSONObject jsonObject = new JSONObject();
                String key;
                int value;
                // Copies only entries whose values are Integer; any other type fails the cast, is
                // caught, and is left out. A stored key "k" with value 30 ends up as {"k":30}.
                while (it.hasNext()) {
                    try {
                        key = it.next();
                        value = (Integer) map.get(key);
                        jsonObject.put(key, value);
                    } catch (Exception e) {
                    }
                }
                // ---打印heartbeat 心跳带宽时间设置，在←proxy_create同级---------

                ErrorLog.log("lu", "init_nat_heartbeat=" + jsonObject.toString());
                // Any failure while reading or sending the heartbeat settings is caught, so proxy
                // start-up still goes on.
                JniRequestSender.msgProxy.init_nat_heartbeat(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // ------设置请求心跳时间间隔 ---------------------

            Constants.isInitProxy = true;
            // 初始化信令通道
            byte[] manufacturer = new byte[20];
            // Each device string is cut to 20 bytes or zero-padded to 20. For example, a 7-byte
            // model fills 7 bytes and leaves 13 zeros, while a 25-byte string keeps only its first
            // 20.
            if (Constants.manufacturer.getBytes().length > 20) {
                System.arraycopy(Constants.manufacturer.getBytes(), 0, manufacturer, 0,
                        20);
            } else {
                System.arraycopy(Constants.manufacturer.getBytes(), 0, manufacturer, 0,
                        Constants.manufacturer.getBytes().length);
            }
            byte[] devModel = new byte[20];
            if (Constants.devModel.getBytes().length > 20) {
                System.arraycopy(Constants.devModel.getBytes(), 0, devModel, 0, 20);
            } else {
                System.arraycopy(Constants.devModel.getBytes(), 0, devModel, 0,
                        Constants.devModel.getBytes().length);
            }
            byte[] opSysVer = new byte[20];
            if (Constants.opSysVer.getBytes().length > 20) {
                System.arraycopy(Constants.opSysVer.getBytes(), 0, opSysVer, 0, 20);
            } else {
                System.arraycopy(Constants.opSysVer.getBytes(), 0, opSysVer, 0,
                        Constants.opSysVer.getBytes().length);
            }

            byte[] regId = new byte[256];
            if(Constants.regId!=null&&!Constants.regId.equals("")){
                System.arraycopy(Constants.regId.getBytes(), 0, regId, 0, Constants.regId.getBytes().length);
            }
            // Sends the fixed-size device fields with the software version and network type, and
            // passes null for the last argument.
            JniRequestSender.msgProxy.proxy_initilize(manufacturer, devModel, opSysVer,
                    Constants.softVer, Constants.netType, null); //初始化

        }
        AppLogger.log("jni", "LoginActivity  jniUtil.proxy_create after");
        // The log level is set on every call, not only when the proxy is first created.
        JniRequestSender.msgProxy.set_xmpplog_level(6);
        try {
            // The preference file name includes serverAddr, so each server keeps its own URL set,
            // and serverAddr must already be loaded. Missing keys give "" or 0, and any exception
            // leaves the remaining fields as they were.
            SharedPreferences settingConstants = context.getSharedPreferences("register_url_res"+Constants.serverAddr, Context.MODE_PRIVATE);
            Constants.URL_REGISTER = settingConstants.getString("URL_REGISTER", "");
            Constants.URL_FAQ = settingConstants.getString("URL_FAQ", "");
            Constants.URL_USERS = settingConstants.getString("URL_USERS", "");
            Constants.URL_FEATURES = settingConstants.getString("URL_FEATURES", "");
            Constants.URL_TERMS = settingConstants.getString("URL_TERMS", "");
            Constants.URL_PRIVACY = settingConstants.getString("URL_PRIVACY", "");
            Constants.REQ_NEWS_FREQUENCY = settingConstants.getInt("REQ_NEWS_FREQUENCY", 0);
            Constants.URL_FEEDBACK_ATTACHMENT = settingConstants.getString("URL_FEEDBACK_ATTACHMENT", "");
            AppLogger.log("lujingang","Constants.URL_REGISTER="+Constants.URL_REGISTER+"Constants.URL_FEATURES="+Constants.URL_FEATURES);
            Constants.URL_FORGET_PWD = settingConstants.getString("URL_FORGET_PWD", "");
            Constants.URL_SSO_WEB = settingConstants.getString("URL_SSO_WEB", "");
            Constants.URL_FEEDBACK_WEB = settingConstants.getString("URL_FEEDBACK_WEB", "");
            Constants.OMAS_JSON_INFO = settingConstants.getString("OMAS_JSON_INFO", "");

            Constants.welcome_url = settingConstants.getString("welcome_url", "");
            Constants.kioskUrl = settingConstants.getString("kiosk_url", "");
        } catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        ErrorLog.log("KeepMsgProxyLiveWorker","doWork");
        try {
            // The logging is wrapped in try/catch, so a failure here cannot change the result,
            // which is always success.
            if(context!=null){
                ErrorLog.log("KeepMsgProxyLiveWorker","start application isActive="+Constants.isActive+" getTags="+workerParams.getTags()+" id="+workerParams.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Indicate whether the work finished successfully with the Result
        return ListenableWorker.Result.success();
    }

    public void checkNewVersion(){
        int versionCode = getVersionCode();
        String nowVersion = "" + versionCode;
        SharedPreferences software_info = context.getSharedPreferences(
                "software_info", Context.MODE_PRIVATE);
        // Looks up an update recorded against the current version, such as "name_340" and
        // "url_340". Both must be non-empty to flag a new version; otherwise the flag and both
        // fields are cleared.
        String newVersionName = software_info.getString("name_" + nowVersion, "");
        String newVersionUrl = software_info.getString("url_" + nowVersion, "");
        if (!newVersionName.equals("") && !newVersionUrl.equals("")) {
            Constants.hasNewVersion = true;
            Constants.newVersionName = newVersionName;
            Constants.newVersionUrl = newVersionUrl;
        } else {
            Constants.hasNewVersion = false;
            AppLogger.log("lujingang","Constants.hasNewVersion loginactivity91 nowVersion="+nowVersion);
            Constants.newVersionName = "";
            Constants.newVersionUrl = "";
        }
    }
}
