/*
 * Sets up the app-wide runtime once: the app's view models, broadcast receivers, periodic
 * background work and timed alarms, plus start, stop and reschedule entry points that other code
 * calls. getInstance creates the single object from the application, and its constructor runs
 * init, which loads saved settings into static DeviceInfo fields, builds the view models,
 * registers receivers, enqueues a keep-alive worker and arms the first location-scan alarm. Timed
 * work runs as AlarmManager broadcasts to AlarmReceiver, each held in a PendingIntent field that
 * is cancelled before it is set again. The alarm methods depend on init having fetched
 * alarmManager.
 */
package com.jalsatec.alarm.application;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.jalsatec.alarm.bstreceiver.AlarmReceiver;
import com.jalsatec.alarm.bstreceiver.ConnectionChangeReceiver;
import com.jalsatec.alarm.bstreceiver.ScreenBroadcastReceiver;
import com.jalsatec.alarm.bstreceiver.SosReceiver;
import com.jalsatec.alarm.timer.task.TaskScheduler;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.utils.NetworkChecker;
import com.jalsatec.alarm.viewmodel.AlarmViewModel;
import com.jalsatec.alarm.viewmodel.DeviceInitViewModel;
import com.jalsatec.alarm.viewmodel.FeedbackViewModel;
import com.jalsatec.alarm.viewmodel.LocationViewModel;
import com.jalsatec.alarm.viewmodel.LoginViewModel;
import com.jalsatec.alarm.viewmodel.PlaySoundViewModel;
import com.jalsatec.alarm.viewmodel.RecordAlertAudioViewModel;
import com.jalsatec.alarm.viewmodel.ShowLedMessageViewModel;
import com.jalsatec.alarm.worker.KeepLiveWorker;
import com.jalsatec.oleddisplay.LedDisplayController;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;

import model.AlertMessage;

import logging.DebugLog;
import logging.Logger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AppBootstrap {

    private final String logTag = "MyApplication";
    public LedDisplayController displayManager;

    public PlaySoundViewModel deviceViewModel;
    ConnectionChangeReceiver connectionReceiver;
    DeviceInitViewModel initViewModel;
    SosReceiver sosReceiver;

    /**
     * Alarm handles, one per AlarmReceiver action. They are kept so the same PendingIntent can be
     * cancelled later. Some cancel methods null them so the next schedule call builds a new one.
     */
    PendingIntent scanLocationIntent;
    PendingIntent sendIntent;
    PendingIntent pingIntent;
    PendingIntent loginTimerIntent;
    PendingIntent unreadCheckIntent;

    /**
     * Request codes for the login and unread-check alarms. With the distinct actions, they keep
     * these PendingIntents apart from the others, which use codes 0 and 1.
     */
    final int loginRequestCode = 21;
    final int unreadRequestCode = 20;

    LocationViewModel locationViewModel;
    RecordAlertAudioViewModel uploadViewModel;
    FeedbackViewModel messageViewModel;
    ShowLedMessageViewModel dataViewModel;
    LoginViewModel loginViewModel;
    public AlarmViewModel alarmViewModel;
    AlarmManager alarmManager;

    Handler handler;
    private static final String systemPropertiesClass = "android.os.SystemProperties";

    public static AppBootstrap instance;
    /**
     * Lazily creates the singleton. Being synchronized, concurrent first calls still run the
     * constructor, and so init, only once.
     */
    public static synchronized AppBootstrap getInstance() {
        if (instance == null) {
            instance = new AppBootstrap(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * Shared pool that creates threads on demand and reuses idle ones.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Wall-clock milliseconds at the start of init.
     */
    public static long startTime = 0;
    /**
     * Traffic byte counts for the app's uid, read once at the end of init.
     */
    public static long rxBytes = 0;
    public static long txBytes = 0;
    /**
     * Interval used by schedulePing: the default 60 becomes an alarm 60000 ms ahead.
     */
    public static long pingIntervalSeconds = 60;
    public static long lastCheckTime = 0;
    /**
     * Arms the login alarm `delay` seconds from now. The PendingIntent is built once and reused,
     * so cancel and set always act on the same handle.
     */
    public void scheduleLoginTimer(long delay) {
        int flag = PendingIntent.FLAG_IMMUTABLE;
        Intent alarmIntent = null;
        if (loginTimerIntent == null) {
            alarmIntent = new Intent(MyApplication.getInstance(), AlarmReceiver.class);
            alarmIntent.setAction("com.jalsatec.xmpp_login_timer");
            // FLAG_IMMUTABLE is used because the receiver needs nothing filled in, and apps
            // targeting Android 12 or later must state mutability.
            loginTimerIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), loginRequestCode, alarmIntent, flag);
        }
        try {
            alarmManager.cancel(loginTimerIntent);
            // Seconds become milliseconds on the boot-relative clock; for example, delay 30 fires
            // at elapsedRealtime()+30000. The WAKEUP type counts time spent asleep and wakes the
            // device to deliver it.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + delay * 1000, loginTimerIntent);
        }catch(Exception e){e.printStackTrace();};
    }

    /**
     * Cancels the pending scan alarm but keeps the handle, so rescheduleScanLocation can arm it
     * again.
     */
    public void cancelScanLocation() {
        try {
            if (scanLocationIntent != null) {
                alarmManager.cancel(scanLocationIntent);
            }
        } catch (Exception t) {
            t.printStackTrace();
        }
    }

    public void stopDeviceTask() {
        if (deviceViewModel != null) {
            deviceViewModel.clearVibration();
        }
    }

    /**
     * Cancels the ping alarm and then drops the handle, so schedulePing builds a fresh one.
     */
    public void cancelPing() {
        try {
            if (pingIntent != null) {
                if (alarmManager != null) {
                    alarmManager.cancel(pingIntent);
                    pingIntent = null;
                }
            }
            // Runs even when no ping alarm was pending, so scheduler task -5 is always cancelled.
            TaskScheduler.cancelById(-5);
        } catch (Exception t) {
            t.printStackTrace();
        }

    }

    public void startDeviceTask() {
        if (deviceViewModel != null) {
            deviceViewModel.stopAlert();
        }
    }

    public void onDownloadProgress(long downloadLength,long totalSize) {
    }
    public void onUploadProgress(long downloadLength,long totalSize) {
    }
    public void pauseDeviceTask(long offset) {
        if(deviceViewModel!=null){
            deviceViewModel.stopMessageAudio();
        }
    }

    /**
     * Asks the init view model for a new state check. Its result reaches the observer registered
     * in init, which may start login. When DeviceInfo.isPaused is set, it also submits feedback
     * with false.
     */
    public void deviceInit() {
        DebugLog.log(logTag, "deviceInitReq");
        if (initViewModel != null) initViewModel.requestStateCheck();
        if(DeviceInfo.isPaused)
            getMessageViewModel().submitFeedback(false);
    }
    public void stopUploadTask() {
        if(uploadViewModel!=null)
            uploadViewModel.stopRecording();
    }

    public void stopLocationTask() {
        if(locationViewModel !=null)
            locationViewModel.stopAllScans();
    }

    /**
     * Same pattern as cancelPing: the handle is cleared only when alarmManager exists, so
     * scheduleUnreadCheck builds a new one next time.
     */
    public void cancelUnreadCheck(){
        try {
            if (unreadCheckIntent != null) {
                if (alarmManager != null) {
                    alarmManager.cancel(unreadCheckIntent);
                    unreadCheckIntent=null;
                }
            }
        }catch(Exception t){
            t.printStackTrace();
        }
    }

    public void cancelLoginTimer() {
        try {
            if (loginTimerIntent != null) {
                if (alarmManager != null) {
                    alarmManager.cancel(loginTimerIntent);
                    loginTimerIntent=null;
                }
            }
        }catch(Exception t){
            t.printStackTrace();
        }
    }

    /**
     * cancelAllWork removes every WorkManager job of the app, including the KEEP_LIVE_WORKER job
     * enqueued in init. Logout runs afterwards in its own try block, so a logout failure does not
     * undo the cancellation.
     */
    public void cancelBackgroundWork(){
        WorkManager.getInstance(MyApplication.getInstance()).cancelAllWork();
        try{
            if(loginViewModel!=null)
                loginViewModel.logoutIfNeeded();
        }catch(Exception t){
            t.printStackTrace();
        }
    }

    public LedDisplayController getDisplayManager()
    {
        return displayManager;
    }

    public FeedbackViewModel getMessageViewModel() {
        return messageViewModel;
    }

    // Reads a system property through the hidden SystemProperties API
    public String getSystemProperty(String key, String defaultValue) {
        // On any reflection failure invokeStaticMethod returns null, which is not a String, so the
        // caller gets defaultValue.
        Object value = invokeStaticMethod(systemPropertiesClass, "get", new Class<?>[] {String.class, String.class}, key, defaultValue);
        if(value instanceof String) {
            return (String) value;
        } else {
            return defaultValue;
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
     * that has one. Messages are handled on that thread.
     */
    public void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case 1:
                    case 2:
                        break;
                    // Sent by scheduleHandlerMessage 400 ms after its last call; resets
                    // DeviceInfo.startTime to 0 only when DeviceInfo.isRunning is false.
                    case 3:
                        if (!DeviceInfo.isRunning) {
                            DeviceInfo.startTime = 0;
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }
    public void loadFontSize() {
        // Stores the saved font size in DeviceInfo.mode, or 0 when the key was never written.
        DeviceInfo.mode = MyApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("fontSize", 0);
    }

    public void loadTemplates() {
        try {
            // Each lookup falls back to the current DeviceInfo value, so unsaved keys keep their
            // built-in text. An exception leaves the remaining fields as they were.
            SharedPreferences textTemplates = MyApplication.getInstance().getSharedPreferences("display_template", Context.MODE_PRIVATE);
            DeviceInfo.ALERT_TEXT_TEMPLATE = textTemplates.getString("alert", DeviceInfo.ALERT_TEXT_TEMPLATE);
            DeviceInfo.CHECKIN_TITLE_TEMPLATE = textTemplates.getString("checkin", DeviceInfo.CHECKIN_TITLE_TEMPLATE);
            DeviceInfo.MESSAGE_TEMPLATE = textTemplates.getString("text", DeviceInfo.MESSAGE_TEMPLATE);
            DeviceInfo.VOICE_RECORD_TEMPLATE = textTemplates.getString("audio", DeviceInfo.VOICE_RECORD_TEMPLATE);

            SharedPreferences voiceTemplates = MyApplication.getInstance().getSharedPreferences("voice_template", Context.MODE_PRIVATE);
            DeviceInfo.ALERT_ACTIONS_JSON = voiceTemplates.getString("alert", DeviceInfo.ALERT_ACTIONS_JSON);
            DeviceInfo.CHECKIN_SOUND_JSON = voiceTemplates.getString("checkin", DeviceInfo.CHECKIN_SOUND_JSON);
            DeviceInfo.MESSAGE_SOUND_JSON = voiceTemplates.getString("message", DeviceInfo.MESSAGE_SOUND_JSON);
        }catch (Exception t){t.printStackTrace();}
    }


    /**
     * Calls a static method by class name and signature through reflection. It returns the
     * method's result, or null after logging the exception's simple class name when any step
     * fails.
     */
    public Object invokeStaticMethod(String classPath, String methodName, Class<?>[] parameterTypes, Object... args) {
        Object result = null;
        try {
            Class<?> clazz = Class.forName(classPath);
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            // The method is static, so the receiver argument is ignored and only args are passed
            // to it.
            result = method.invoke(clazz, args);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException
                | SecurityException | ClassNotFoundException e) {
            Logger.log(logTag,"invoke " + e.getClass().getSimpleName());
        } catch (Exception e) {
            Logger.log(logTag,"unknown Exception in invoke");
        }
        return result;
    }



    /**
     * Private, so getInstance is the only way to create it. All wiring happens in init.
     */
    private AppBootstrap(Application app) {
        init(app);
    }
    public void init(Application app) {
        String OSInfo = "";
        // Settings and templates are loaded before any view model is created, so they read the
        // saved values and not the built-in ones.
        loadFontSize();
        loadTemplates();
        startTime = System.currentTimeMillis();
        try {
            // If network detection throws, DeviceInfo.currentIndex keeps its previous value.
            DeviceInfo.currentIndex = new NetworkChecker().getNetworkType(app);
        } catch (Exception t) {
            t.printStackTrace();
        }
        try {
            // GPS state is read only once here and stored in DeviceInfo.isSyncing; nothing in this
            // code refreshes it later.
            boolean isLocationOn = ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            DeviceInfo.isSyncing = isLocationOn;
        }catch(Exception t){
            t.printStackTrace();
        }

        messageViewModel = new FeedbackViewModel(app);
        dataViewModel = new ShowLedMessageViewModel(app);
        deviceViewModel = new PlaySoundViewModel(app);
        initHandler();
        try {
            ScreenBroadcastReceiver screenBroadcastReceiver = new ScreenBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.SCREEN_ON");
            intentFilter.addAction("android.intent.action.SCREEN_OFF");
            // Delivers screen on and off broadcasts to ScreenBroadcastReceiver while the process
            // lives.
            app.registerReceiver(screenBroadcastReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        uploadViewModel = new RecordAlertAudioViewModel(app);
        alarmViewModel = new AlarmViewModel(app);
        try{
            // The default "0" parses to 0. A non-numeric value throws NumberFormatException, which
            // is caught and leaves lastHeartbeat unchanged.
            DeviceInfo.lastHeartbeat = Long.parseLong(getSystemProperty("ro.vendor.build.date.utc", "0"));
        }catch(Exception t){
            t.printStackTrace();
        }
        try {
            DeviceInfo.lastMessage = getSystemProperty("ro.firmware.ver", "");
        }catch(Exception t){
            t.printStackTrace();
        }
        // Without READ_PHONE_STATE, getDeviceSoftwareVersion cannot be called, so OSInfo stays
        // empty in the start log.
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

            try {
                TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceSoftwareVersion = telephonyManager.getDeviceSoftwareVersion();

                String ID = Build.ID;               //版本号
                String Model = Build.MODEL;         //机型
                String Version = Build.VERSION.RELEASE; //系统版本
                String MyVersion = deviceSoftwareVersion;
                String build = Build.VERSION.CODENAME;
                OSInfo = " ID=" + ID + " MODEL=" + Model + " softVersion=" + MyVersion + " RELEASE=" + Version + " CODENAME=" + build;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The display controller is set up before the start log line, which reads
        // LedDisplayController.displayVersion.
        displayManager = new LedDisplayController(app);
        displayManager.initDeviceOptions();
        displayManager.insertTopMenu();
        DebugLog.log(logTag, "MyApplication start APP_VERSION=6.28.0.2425" + " OSInfo=" + OSInfo + " mSDKVersion=" + LedDisplayController.displayVersion + " deviceOSBuildTime=" + DeviceInfo.lastHeartbeat + " isLocationOn=" + DeviceInfo.isSyncing);
        loginViewModel = new LoginViewModel(app);
        initViewModel = new DeviceInitViewModel(app);
        // The check is requested before the observer is attached. A LiveData observer still
        // receives the latest value on registration, so an early result is not lost.
        initViewModel.requestStateCheck();

        // observeForever has no lifecycle owner, so this observer stays active until removed,
        // which this code never does.
        initViewModel.getInitState().observeForever(new Observer<Boolean>()   {
            @Override
            public void onChanged(Boolean isInitSuccess) {
                DebugLog.log(logTag,"isInitSuccess=" + isInitSuccess);
                Logger.log(logTag,"test2 Constants.userAccount="+ DeviceInfo.userAccount+" isLogin="+DeviceInfo.isInitialized);
                // Login starts only if init succeeded, the session is not already initialized and
                // an account is stored. Otherwise reLogin or deviceInit must trigger it later.
                if (isInitSuccess && !DeviceInfo.isInitialized && !DeviceInfo.userAccount.equals("")) {
                    loginViewModel.startLogin();
                }
            }
        });

        try {
            // The null checks keep at most one SOS receiver and one connectivity receiver per
            // instance, even if init runs again.
            if (sosReceiver == null) {
                sosReceiver = new SosReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.SOS.down");
                intentFilter.addAction("android.intent.action.SOS.up");
                app.registerReceiver(sosReceiver, intentFilter);
            }
        } catch (Exception t) {
        }
        try {
            if (connectionReceiver == null) {
                connectionReceiver = new ConnectionChangeReceiver();
                IntentFilter connFilter = new IntentFilter();
                connFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                app.registerReceiver(connectionReceiver, connFilter);
            }
        } catch (Exception t) {
        }

        // Keep-alive work runs every 15 minutes, the smallest period WorkManager allows, and only
        // while a network is connected.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(KeepLiveWorker.class, 15, TimeUnit.MINUTES).setConstraints(constraints).addTag("KEEP_LIVE").build();
        // The explicit cancel plus REPLACE policy leave a single job under this unique name,
        // restarted with the new request on every init.
        WorkManager.getInstance(app).cancelUniqueWork("KEEP_LIVE_WORKER");
        WorkManager.getInstance(app).enqueueUniquePeriodicWork("KEEP_LIVE_WORKER", ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest);

        // alarmManager is assigned only here. Scheduling calls before this point hit null, which
        // the try blocks in most of them catch.
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(app, AlarmReceiver.class);
        alarmIntent.setAction("com.jalsatec.device_init_scan_location");
        int flag = PendingIntent.FLAG_IMMUTABLE;

        // This shares request code 0 with the ping alarm, but the different action makes the two
        // PendingIntents distinct.
        scanLocationIntent = PendingIntent.getBroadcast(app, 0, alarmIntent, flag);
        // Arms the first scan alarm DeviceInfo.timeoutSec seconds after startup.
        rescheduleScanLocation();
        try{
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName() , PackageManager.GET_ACTIVITIES);
            Logger.log("!!","!!"+info.uid);
            // TrafficStats returns bytes counted since boot for this uid, so these are baselines,
            // not per-session totals.
            rxBytes = TrafficStats.getUidRxBytes(info.uid);
            txBytes = TrafficStats.getUidTxBytes(info.uid);
            DebugLog.log(logTag,"statics received="+rxBytes+" sent="+txBytes);
        }catch(Exception t){t.printStackTrace();}
    }
    public void startTaskWithDelay(String content,long delay){
        if(deviceViewModel !=null){
            deviceViewModel.playMessageAudio(content, delay);
        }
    }

    /**
     * With no stored account, only a state check is requested, and the init observer will not log
     * in. With an account, login starts unless the session is already initialized.
     */
    public void reLogin() {
        DebugLog.log(logTag, "reLogin isLogin=" + DeviceInfo.isInitialized + " userAccount=" + DeviceInfo.userAccount);
        if (DeviceInfo.userAccount.equals("")) {
            if(initViewModel!=null)
                initViewModel.requestStateCheck();
        } else {
            if (loginViewModel != null && !DeviceInfo.isInitialized) {
                loginViewModel.startLogin();
            }
        }
    }

    /**
     * Does nothing until startLocation has created the location view model. Exceptions from the
     * update are only printed.
     */
    public void refreshLocation(){
        if(locationViewModel !=null){
            try {
                locationViewModel.updateBestLocation();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    public void cancelHandlerMessage(){
        if (handler != null) {
            handler.removeMessages(3);
        }
    }
    /**
     * Debounces: each call drops the pending message 3 and posts a new one, so after rapid calls
     * only one fires, 400 ms after the last call.
     */
    public void scheduleHandlerMessage(){
        if (handler != null) {
            handler.removeMessages(3);
            int time = 400;
            handler.sendEmptyMessageDelayed(3, time);
        }
    }

    /**
     * uploadRecording calls this after changing DeviceInfo.activeAlerts so the LED view model
     * shows the new list.
     */
    public void refreshData(){
        if(dataViewModel !=null)
            dataViewModel.showLedMessages();
    }
    public void refreshDataWithDelay(long delay){
        if(dataViewModel !=null)
            dataViewModel.showLedMessages();
    }
    /**
     * Arms the device-init send alarm `delaySeconds` ahead using request code 1. The handle is
     * built once and kept, since no method here clears sendIntent.
     */
    public void scheduleDeviceInitSend(long delaySeconds) {
        int flag = PendingIntent.FLAG_IMMUTABLE;
        Intent intent = null;
        if (sendIntent == null) {
            intent = new Intent(MyApplication.getInstance(), AlarmReceiver.class);
            intent.setAction("com.jalsatec.device_init_send");
            sendIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), 1, intent, flag);
        }
        try {
            alarmManager.cancel(sendIntent);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delaySeconds * 1000, sendIntent);
        }catch (Exception e){e.printStackTrace();};
    }
    /**
     * Re-arms the scan alarm from the current DeviceInfo.timeoutSec; for example, 120 gives
     * elapsedRealtime()+120000. Without alarmManager, the resulting exception is printed and
     * nothing is scheduled.
     */
    public void rescheduleScanLocation() {
        try {
            alarmManager.cancel(scanLocationIntent);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + DeviceInfo.timeoutSec * 1000, scanLocationIntent);
        } catch (Exception t) {
            t.printStackTrace();
        }
    }
    /**
     * Rebuilds the ping PendingIntent on every call, so cancelPing's nulling does not prevent
     * rescheduling.
     */
    public void schedulePing() {
        Intent alarmIntent = new Intent(MyApplication.getInstance(), AlarmReceiver.class);
        alarmIntent.setAction("com.jalsatec.xmpp.ping");
        int flag = PendingIntent.FLAG_IMMUTABLE;
        pingIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), 0, alarmIntent, flag);
        try {
            alarmManager.cancel(pingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This set is outside the try block, so an exception here, such as a null alarmManager,
        // reaches the caller.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + pingIntervalSeconds * 1000, pingIntent);
        TaskScheduler.cancelById(-5);
        // Scheduler task -5 is cancelled first and then scheduled again, so repeated calls leave
        // it scheduled once.
        TaskScheduler.scheduleById(-5);
    }
    /**
     * Replaces any type -4 entries in DeviceInfo.activeAlerts with one type -5 "recording audio"
     * entry at the front, refreshes the display, and starts recording with DeviceInfo.totalBytes.
     */
    public void uploadRecording(){
        try {
            // Stepping index back after each removal avoids skipping the element that shifts into
            // its slot. For types [-4,-4,1], index 0 is removed twice and then stops at the 1.
            for(int index=0;index<DeviceInfo.activeAlerts.size();index++) {
                if (DeviceInfo.activeAlerts.get(index).getType() == -4) {
                    DeviceInfo.activeAlerts.remove(index);
                    index--;
                }
            }
        }catch(Exception t){t.printStackTrace();};
        AlertMessage uploadAudio = new AlertMessage();
        uploadAudio.setType(-5);
        uploadAudio.setText(MyApplication.getInstance().getString(R.string.sd7_recording_audio));
        // Index 0 puts the recording notice ahead of every existing alert.
        DeviceInfo.activeAlerts.add(0, uploadAudio);
        refreshData();
        // The listener only logs the uploaded file's name. It does not remove the -5 entry from
        // the list.
        uploadViewModel.startRecording(DeviceInfo.totalBytes, new RecordAlertAudioViewModel.OnFileUploadedListener() {
            @Override
            public void onFileUploaded(File recordingFile, int isDeleteAfterUpload) {
                DebugLog.log(logTag,"uploadFinished file="+recordingFile.getName());
            }
        });
    }

    /**
     * Creates the location view model on first use. The static scanning flag keeps a second start2
     * call from running while a scan is active.
     */
    public void startLocation() {
        if (locationViewModel == null) {
            locationViewModel = new LocationViewModel(MyApplication.getInstance());
        }
        if (!LocationViewModel.scanning) {
            locationViewModel.start2();
        }
    }

    /**
     * Arms the unread check only while DeviceInfo.sentAlerts has entries. With an empty list, any
     * alarm already set is left as it is.
     */
    public void scheduleUnreadCheck(long delaySeconds){
        if(DeviceInfo.sentAlerts.size()>0) {
            int flag = PendingIntent.FLAG_IMMUTABLE;
            Intent alarmIntent = null;
            if (unreadCheckIntent == null) {
                alarmIntent = new Intent(MyApplication.getInstance(), AlarmReceiver.class);
                alarmIntent.setAction("com.jalsatec.unread_message_check_timer");
                unreadCheckIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), unreadRequestCode, alarmIntent, flag);
            }
            try {
                alarmManager.cancel(unreadCheckIntent);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delaySeconds * 1000, unreadCheckIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
