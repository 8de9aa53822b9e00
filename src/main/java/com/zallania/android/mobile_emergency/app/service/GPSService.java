/*
 * Tracks the device position and reports it to BusinessConfig.GPS_server_addr. onStart may promote
 * the service to the foreground, opens an append-mode log, registers GPS and network listeners
 * plus a GPS status listener that counts satellites used in the fix, sends a state-1 message
 * (msgid 1003) and starts one report thread. While isRunning holds, that thread resends state 1
 * every 5 seconds if BusinessConfig.isGPS_Open is false, and otherwise posts a msgid 1001 position
 * built from a last known location every 30 seconds. The listeners and the thread share
 * lastLocation, isRemoved and satelliteCount. onDestroy sends state 2, ends the thread and
 * unregisters everything.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.roster.RosterConnection;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.service.RestartMainProcessService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.logging.AppLogger;
import com.zallania.support.BusinessConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class GPSService extends Service {

    LocationManager locationManager;
    GpsLocationListener gpsListener;
    NetLocationListener netListener;
    GpsStatus.Listener gpsStatusListener;
    /**
     * Best known position. The GPS listener replaces it only with a better fix, the network
     * listener overwrites it while isRemoved is false, and the report thread overwrites it with a
     * last known location in each cycle before sending it.
     */
    Location lastLocation;
    boolean started = false;
    /**
     * Thirty seconds; a fix this much newer or older than the cached one decides isBetterLocation
     * on time alone.
     */
    private static final int TIME_WINDOW_MS = 30 * 1000;
    /**
     * Number of satellites used in the latest fix, written by the status listener and reset to 0
     * when GPS is disabled; the report thread treats 0 or less as having no GPS fix and reads the
     * network provider instead.
     */
    public static int satelliteCount;
    /**
     * Loop condition of the report thread: set true in onStart and false in onDestroy, which ends
     * the thread at its next check.
     */
    public static boolean isRunning;
    /**
     * True once a GPS fix has removed network updates; it returns to false whenever network
     * updates are requested again, so the network listener resumes writing lastLocation.
     */
    private boolean isRemoved = false;

    public GPSService() {
    }

    RosterConnection rosterConnection;
    /**
     * Opened once in append mode; if opening fails it stays null, and every later write throws
     * inside a try block that swallows the error.
     */
    FileOutputStream logStream;
    /**
     * At most one report thread runs, because onStart returns early while this one is alive.
     */
    Thread reportThread;

    /**
     * Builds the tap action from whatever Constants.mContext holds, then posts a silent
     * notification on the "channel_forground2" channel and calls startForeground. When mContext is
     * null or building the intent throws, the notification has no content intent.
     */
    public void showForegroundNotification() {
        PendingIntent contentIntent = null;
        try {

            if (Constants.mContext != null) {
                Intent buzIntent = null;
                // When the context is RestartMainProcessService, tapping opens LoginActivity in a
                // new task.
                if (Constants.mContext instanceof RestartMainProcessService) {
                    buzIntent = new Intent(Constants.mContext, LoginActivity.class);
                    buzIntent.putExtra("flag", 1);
                    buzIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    // Otherwise tapping reopens the class of the current context, except that the
                    // listed screens send the user to MainActivity with isStartMain set.
                    buzIntent = new Intent(Constants.mContext, Constants.mContext.getClass());
                    if (Constants.mContext != null && (Constants.mContext instanceof MeActivity
                            || Constants.mContext instanceof NoticeGroupsActivity
                            || Constants.mContext instanceof BusinessMainActivity
                            || Constants.mContext instanceof MyiPassWebViewActivity
                            || Constants.mContext instanceof FastAlertActivity)) {
                        buzIntent = new Intent(Constants.mContext, MainActivity.class);
                        buzIntent.putExtra("isStartMain", true);
                    }
                    buzIntent.putExtra("flag", 1);
                    buzIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                contentIntent = PendingIntent.getActivity(getApplicationContext()
                        , 0, buzIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                AppLogger.log("devtrace", "AlertSoundService context isnull");
            }
        } catch (Exception e) {
            AppLogger.log("devtrace", "AlertSoundService PendingIntent null error=" + e.toString());
            e.printStackTrace();
        }

        String tickerText = getResources().getString(R.string.login_str2);
        CharSequence contentTitle = getResources().getString(com.huawei.hms.stats.R.string.app_name);
        long when = System.currentTimeMillis();

        // NotificationChannel needs API 26; onStart calls this method only on Android O or later.
        NotificationChannel channel = new NotificationChannel("channel_forground2",
                "JalsaTec", NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        try {
            // Older channel ids are deleted so only the current channel remains; failures are
            // ignored.
            notificationManager.deleteNotificationChannel("channel_1");
            notificationManager.deleteNotificationChannel("channel_forground");
        } catch (Exception e) {

        }
        channel.setShowBadge(false);
        // No sound on the channel, and no sound or vibration on the builder below, keep the
        // persistent notification silent.
        channel.setSound(null, null);
        notificationManager.createNotificationChannel(channel);

        Notification notification = new Notification();
        Notification.Builder builder = new Notification.Builder
                (getApplicationContext(), "channel_forground2");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
        } else {
            builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
        }
        builder.setContentTitle(contentTitle);
        builder.setContentText(tickerText);
        builder.setTicker(tickerText);
        builder.setWhen(when);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        builder.setSound(null);
        builder.setVibrate(null);

        notification = builder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // FLAG_NO_CLEAR keeps the notification from being removed when the user clears all
        // notifications.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

        // Notification id 3 is used in agency mode when the background icon is shown, and id 2
        // otherwise.
        if (MainActivity.isAgencyMode() && Constants.SHOW_BACKGROUND_JALSATEC_ICON) {
            startForeground(3, notification);
        } else {
            startForeground(2, notification);
        }
    }

    @Override
    public void onStart(Intent intent, int countId) {
        super.onStart(intent, countId);

        // The foreground notification is posted only on Android O or later, and only when the
        // starting intent carries isStartForegroundService=true; a null intent counts as false.
        boolean isStartForegroundService = false;

        if (intent != null) {
            isStartForegroundService = intent.getBooleanExtra("isStartForegroundService", false);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && isStartForegroundService) {
            showForegroundNotification();
        }

        Log.i("devtrace", "gpsservice onstart1");
        isRunning = true;
        started = false;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // The log is opened once per service instance and appended to across starts.
            if (logStream == null) {
                logStream = new FileOutputStream(new File(Constants.getSDPath() + "/JalsaTec/log/gps2.txt")
                        , true);
            }
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        }
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(true);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // Both listeners are created together on the first start and then reused, so registering
        // them again replaces their earlier requests instead of adding new ones. The GPS request
        // just after this uses a 2 second and 5 metre minimum.
        if (gpsListener == null) {
            initLocationListeners();
        }

        // 注册监听函数
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 5, gpsListener);
        try {
            // Network updates have no time or distance minimum; a missing or refused network
            // provider is ignored here.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, netListener);
        } catch (Exception e) {
        }

        // A new connection object is made on each start and is used by the state message below and
        // by the report thread.
        rosterConnection = new RosterConnection();

        // State 1 (msgid 1003) announces that tracking has started, with usernumber taken from
        // BusinessLoginActivity.lastTime; failures are only printed.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msgid", 1003);
            jsonObject.put("usernumber", BusinessLoginActivity.lastTime);
            jsonObject.put("domain", BusinessConfig.domain);
            jsonObject.put("state", 1);
            String jsonStr = "" + jsonObject.toString();

            rosterConnection.sendMessage(BusinessConfig.GPS_server_addr, jsonStr.getBytes(), 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The previous status listener is removed before a new one is built, so repeated starts do
        // not stack listeners.
        if (gpsStatusListener != null) {
            locationManager.removeGpsStatusListener(gpsStatusListener);
        }
        gpsStatusListener = new GpsStatus.Listener() {
            public void onGpsStatusChanged(int event) {
                switch (event) {
                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        Log.i("devtrace", "第一次定位");
                        break;
                    // Recounts satellites on each status event. Only satellites with usedInFix are
                    // counted, and the loop ends when the iterator runs out or count passes
                    // getMaxSatellites. For example, 9 visible satellites with 6 used in the fix
                    // give satelliteCount 6.
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        Log.i("devtrace", "卫星状态改变");
                        //获取卫星颗数的默认最大值
                        GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                        int maxSatellites = gpsStatus.getMaxSatellites();
                        //创建一个迭代器保存所有卫星
                        Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                        int count = 0;
                        while (iters.hasNext() && count <= maxSatellites) {
                            GpsSatellite s = iters.next();
                            Log.i("devtrace", "" + s.getAzimuth());
                            Log.i("devtrace", "" + s.getElevation());
                            Log.i("devtrace", "" + s.getPrn());
                            Log.i("devtrace", "" + s.getSnr());
                            Log.i("devtrace", "" + s.hasAlmanac());//卫星历书
                            Log.i("devtrace", "" + s.hasEphemeris());//卫星星历
                            Log.i("devtrace", "卫星状态：" + s.usedInFix());
                            Log.i("devtrace", "" + s.hasAlmanac());
                            if (s.usedInFix())// counts satellites used in the current fix
                            {
                                count++;
                            }
                        }
                        satelliteCount = count;
                        Log.i("devtrace", "搜索到：" + count + "颗卫星");
                        break;

                    case GpsStatus.GPS_EVENT_STARTED:
                        Log.i("devtrace", "定位启动");
                        break;
                    case GpsStatus.GPS_EVENT_STOPPED:
                        Log.i("devtrace", "定位结束");
                        break;
                }
            }
        };
        locationManager.addGpsStatusListener(gpsStatusListener);

        // A repeated start has already re-registered the listeners and resent state 1 by this
        // point, but it keeps the running thread instead of starting another.
        if (reportThread != null && reportThread.isAlive()) {
            return;
        }
        reportThread = new Thread() {
            public void run() {

                try {
                    // One-second delay before the first cycle.
                    this.sleep(1 * 1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                while (isRunning) {

                    // With GPS reporting turned off in BusinessConfig, the thread only resends
                    // state 1 every 5 seconds and skips the location step.
                    if (!BusinessConfig.isGPS_Open) {

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("msgid", 1003);
                            jsonObject.put("usernumber", BusinessLoginActivity.lastTime);
                            jsonObject.put("domain", BusinessConfig.domain);
                            jsonObject.put("state", 1);


                            String jsonStr = "" + jsonObject.toString();
                            rosterConnection.sendMessage(BusinessConfig.GPS_server_addr, jsonStr.getBytes(), 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            this.sleep(5 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    // Waits 100 times 300 ms, that is 30 seconds, between reports, checking
                    // isRunning after each step so that onDestroy ends the thread within about 300
                    // ms.
                    for (int i = 0; i < 100; i++) {
                        try {
                            this.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!isRunning) return;
                    }

                    // Chooses the source for this cycle. With no satellites in the fix and network
                    // updates still registered, it reads the network provider's last known
                    // location. Otherwise, if GPS had removed network updates, it registers them
                    // again, clears isRemoved and reads the network location; if not, it reads the
                    // GPS location. In every branch a null result falls back to the passive
                    // provider, and lastLocation is overwritten here without isBetterLocation.
                    if (!isRemoved && satelliteCount <= 0) {
                        try {
                            boolean isPassiveEnable = locationManager
                                    .isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
                            boolean isNetEnable = locationManager
                                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                            Log.i("devtrace", "isNetEnable=" + isNetEnable
                                    + "isPassiveEnable=" + isPassiveEnable);
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            Log.i("devtrace", "currentLocation2=" + (lastLocation == null));
                        } catch (Exception e) {
                        }

                        if (lastLocation == null) {
                            // The main looper is passed because this thread has no looper of its
                            // own, which requestLocationUpdates needs to deliver callbacks;
                            // passive updates go to netListener.
                            locationManager.requestLocationUpdates(
                                    LocationManager.PASSIVE_PROVIDER, 0, 5, netListener, Looper.getMainLooper());
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                        }
                    } else {
                        if (isRemoved) {
                            try {
                                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                        0, 5, netListener, Looper.getMainLooper());
                                isRemoved = false;
                                lastLocation = locationManager
                                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);


                            } catch (Exception e) {
                            }
                        } else {
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }

                        if (lastLocation == null) {
                            locationManager.requestLocationUpdates(
                                    LocationManager.PASSIVE_PROVIDER, 0, 5, netListener, Looper.getMainLooper());
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        }

                    }

                    // Records the state behind this cycle's choice; when logStream is null the
                    // write throws and is ignored.
                    try {
                        String logInfo = "currentLocation==null" + (lastLocation == null)
                                + "isRemove=" + isRemoved + "countInUse=" + satelliteCount + "\n\n";
                        logStream.write(logInfo.getBytes(), 0, logInfo.getBytes().length);
                    } catch (Exception e1) {

                    }

                    // time is the fix time and is written only to the log; the server message
                    // carries the send time instead.
                    long time = 0;
                    double longitude = 0;
                    double latitude = 0;
                    double altitude = 0;
                    if (lastLocation != null) {
                        time = lastLocation.getTime();
                        longitude = lastLocation.getLongitude();
                        latitude = lastLocation.getLatitude();
                        altitude = lastLocation.getAltitude();
                        Log.i("devtrace", "时间：" + formatTime(time));
                        Log.i("devtrace", "经度：" + longitude);
                        Log.i("devtrace", "纬度：" + latitude);
                        Log.i("devtrace", "海拔：" + altitude);

                    }

                    // A position of exactly 0 latitude and 0 longitude, which is also what
                    // remains when no location is known, is sent as 255 for both values.
                    if (latitude == 0 && longitude == 0) {
                        latitude = 255;
                        longitude = 255;
                    }

                    try {
                        String logInfo = "nowDate="
                                + formatTime(System.currentTimeMillis()) + "time"
                                + formatTime(time) + "latitude=" + latitude + "longitude=" + longitude
                                + "\n\n";
                        logStream.write(logInfo.getBytes(), 0, logInfo.getBytes().length);

                    } catch (Exception e1) {
                    }


                    try {
                        // username stays empty when the business user info cannot be read.
                        String username = "";
                        try {
                            username = BackGroundService.businessUserInfo.getFirstName()
                                    + " " + BackGroundService.businessUserInfo.getLastName();
                        } catch (Exception e) {
                        }


                        // Position message msgid 1001, sent with postMessage while the state
                        // messages use sendMessage; clienttime is the device time at sending.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("msgid", 1001);
                        jsonObject.put("useraccount", Constants.account + "");
                        jsonObject.put("usernumber", BusinessLoginActivity.lastTime);
                        jsonObject.put("username", username);
                        jsonObject.put("domain", BusinessConfig.domain);
                        jsonObject.put("lat", latitude);
                        jsonObject.put("lng", longitude);
                        jsonObject.put("clienttime", System.currentTimeMillis());
                        jsonObject.put("other", "");
                        String jsonStr = "" + jsonObject.toString();
                        rosterConnection.postMessage(BusinessConfig.GPS_server_addr, jsonStr.getBytes());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                super.run();
            }
        };
        reportThread.start();
    }

    /**
     * 判断当前位置是否优于上一次缓存的位置
     * 比较两次定位的时间、精度和来源
     */
    protected boolean isBetterLocation(Location currentLocation, Location cacheLocation) {
        // Without a cached fix, any new fix wins.
        if (cacheLocation == null)
            return true;

        // 检测新位置数据时间是否较新
        long timeDelta = currentLocation.getTime() - cacheLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TIME_WINDOW_MS;
        boolean isSignificantlyOlder = timeDelta < -TIME_WINDOW_MS;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            // 如果在三十秒之外，我们相信新的position
            return true;
        } else if (isSignificantlyOlder) {
            // 如果在三十秒之前，我们相信之前的数据
            return false;
        }

        // 检查新位置数据精度是否较高
        int accuracyDelta = (int) (currentLocation.getAccuracy() - cacheLocation.getAccuracy());
        // The accuracy difference is truncated to whole metres, so accuracy radii of 10.9 and 10.2
        // give 0 and count as neither more nor less accurate.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // A fix more than 200 metres worse counts as significantly less accurate.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // 检查新位置数据是否来源相同
        boolean isFromSameProvider = equalsNullable(currentLocation.getProvider(), cacheLocation.getProvider());

        // Decision order: a more accurate fix always wins; a newer fix wins if it is not less
        // accurate; a newer, somewhat less accurate fix wins only from the same provider. Example:
        // cached fix at 0 s with 10 m, new fix at 20 s with 50 m; 20 s is inside the window and 40
        // m worse is under 200, so the result is true for the same provider and false for
        // different ones.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    // 判断两个字符串是否相同（均为空也视为相同）
    private boolean equalsNullable(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Renders the time in the default time zone as year-month-day, a comma, then 24-hour
     * hours:minutes:seconds and a trailing space; used only for log output.
     */
    private String formatTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        Formatter f = new Formatter(Locale.CHINA);
        return f.format("%1$tY-%1$tm-%1$td,%1$tT ", c).toString();
    }

    /**
     * 初始化位置监听对象
     */
    public void initLocationListeners() {

        // Creates both listeners together; onStart checks only gpsListener before calling this.
        gpsListener = new GpsLocationListener();
        netListener = new NetLocationListener();

    }

    Criteria criteria;

    /**
     * GPS callbacks. A fix replaces lastLocation only when isBetterLocation agrees, and the first
     * fix while network updates are active removes those updates.
     */
    private class GpsLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location currentLocation) {
            if (isBetterLocation(currentLocation, lastLocation)) {
                lastLocation = currentLocation;
            }

            // Once GPS delivers, network updates are dropped and isRemoved is set, so the network
            // listener stops writing lastLocation and the report thread reads the GPS provider.
            if (currentLocation != null && !isRemoved) {
                Log.i("devtrace", "gpsLocationListener removeUpdates");
                locationManager.removeUpdates(netListener);
                isRemoved = true;
            } else {
                Log.i("devtrace", "gpsLocationListener gps");
            }


        }

        /**
         * Each status below registers network updates again and clears isRemoved, so the network
         * source returns whenever GPS reports a change. The platform does not call this method on
         * Android 10 and later.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i("devtrace", "gpsLocationListener onStatusChanged");

            switch (status) {
                case LocationProvider.AVAILABLE:
                    isRemoved = false;
                    Log.i("devtrace", "GPS状态为可见时");
                    try {
                        // 注册监听函数
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 5, netListener);
                        isRemoved = false;
                    } catch (Exception e) {
                    }

                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    isRemoved = false;
                    Log.i("devtrace", "GPS状态为服务区外时");
                    try {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 5, netListener);
                        isRemoved = false;
                    } catch (Exception e) {

                    }

                    break;
                // Unlike the two cases above, isRemoved is cleared only after the request
                // succeeds.
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.i("devtrace", "GPS状态为暂停服务时");
                    try {

                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 5, netListener);
                        isRemoved = false;

                    } catch (Exception e) {

                    }
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i("devtrace", "GPS开启时触发");
        }

        /**
         * Losing GPS brings network updates back and zeroes satelliteCount, so the report thread
         * takes the network path on its next cycle.
         */
        @Override
        public void onProviderDisabled(String provider) {
            Log.i("devtrace", "GPS禁用时触发");
            try {
                // 注册监听函数

                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 5, netListener);
                isRemoved = false;

            } catch (Exception e) {
            }
            satelliteCount = 0;

        }

    }

    /**
     * Receives both network updates and the passive updates registered by the report thread. It
     * takes each fix without isBetterLocation, but only while isRemoved is false, so it does not
     * write lastLocation after GPS has taken over.
     */
    private class NetLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location currentLocation) {
            if (!isRemoved) {
                lastLocation = currentLocation;
            }

            Log.i("devtrace", "netLocationListener onLocationChanged" +
                    "isRemove=" + isRemoved);

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Network status changes are only logged.
            Log.i("devtrace", "netLocationListener onStatusChanged");

            switch (status) {
                case LocationProvider.AVAILABLE:
                    Log.i("devtrace", "Net状态为可见时");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    Log.i("devtrace", "Net状态为服务区外时");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.i("devtrace", "Net状态为暂停服务时");
                    break;
            }

        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i("devtrace", "netLocationListener onProviderEnabled");
            Log.i("devtrace", "Net开启时触发");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i("devtrace", "Net禁用时触发");
            Log.i("devtrace", "netLocationListener onProviderDisabled");
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // stopForeground(true), which also removes the notification, is called only when the
        // background icon flag is off.
        if(!Constants.SHOW_BACKGROUND_JALSATEC_ICON) {
            stopForeground(true);
        }
        // A fresh connection sends state 2 (msgid 1003), marking tracking as stopped.
        rosterConnection = new RosterConnection();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msgid", 1003);
            jsonObject.put("usernumber", BusinessLoginActivity.lastTime);
            jsonObject.put("domain", BusinessConfig.domain);
            jsonObject.put("state", 2);


            String jsonStr = "" + jsonObject.toString();
            rosterConnection.sendMessage(BusinessConfig.GPS_server_addr, jsonStr.getBytes(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing isRunning ends the report thread during its 30-second wait or after its current
        // 5-second sleep.
        isRunning = false;
        Log.i("devtrace", "gpsservice onDestroy");
        try {
            if (logStream != null) {
                logStream.close();
            }
        } catch (Exception e) {
        }
        try {

            // Unregistering runs only if onStart obtained the LocationManager; any exception, for
            // instance from a listener that was never created, is ignored.
            if (locationManager != null) {
                locationManager.removeUpdates(gpsListener);  //这个是监听GPS的
                locationManager.removeUpdates(netListener);
                locationManager.removeGpsStatusListener(gpsStatusListener);
            }


        } catch (Exception e) {
        }
        super.onDestroy();
    }

}
