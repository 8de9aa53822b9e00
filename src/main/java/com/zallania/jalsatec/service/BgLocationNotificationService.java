/*
 * Runs as a foreground service that keeps a device position current and shares it through static
 * fields. Platform GPS, network and best-provider listeners feed updateLocation. When available,
 * the fused provider writes the position directly. BLE beacon sightings are gathered in bleDevices
 * and WiFi access-point readings in wifiApCache. A polling thread started by startScanning sends
 * these to a location API every few seconds and stores the returned indoor position in the
 * Constants beacon fields, which the getters prefer while both coordinates are non-zero. MyHandler
 * restarts scanning on request, onDestroy tears it down, and each startScanning call bumps
 * scanGeneration so older polling threads stop.
 */
package com.zallania.jalsatec.service;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.activity.myservice.LocationActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.SendAlertLocationActivity;
import com.zallania.jalsatec.entity.BatchInfo;
import com.zallania.jalsatec.entity.LocationInfo3;
import com.zallania.jalsatec.entity.PlaceInfo2;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.support.CoordinateTransform;

import api.ChatCallback;
import ble.BleScanParser;
import logging.DebugLog;
import logging.Logger;
import listener.BeaconCallback;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BgLocationNotificationService extends Service {

    /**
     * Set false at the start of every onStartCommand and true only once startForeground has
     * returned without throwing.
     */
    public static boolean serviceStarted;
    /**
     * Reset to true at each startForegroundNotification and turned false only when building or
     * posting the notification throws.
     */
    public static boolean serviceReady = true;

    final String tag = "BgLocationNotificationService";


    /**
     * Uses the server-supplied accuracy while both beacon coordinates are non-zero, otherwise the
     * accuracy of the current fix, and 0 when there is neither. Example: iBeaconLatitude 0 with a
     * 12.5 m fix returns 12.5.
     */
    public float getBestAccuracy() {
        float accuracy = 0;
        if (Constants.iBeaconLatitude != 0 && Constants.iBeaconlongitude != 0) {
            accuracy = (float) Constants.iBeaconAccuracy;
        } else {
            Location location = currentLocation;
            if (location != null) {
                accuracy = location.getAccuracy();
            }
        }
        return accuracy;
    }

    /**
     * Returns the server-supplied floor only while a beacon position is held, meaning both
     * coordinates are non-zero; otherwise it returns an empty string.
     */
    public String getBeaconFloor() {
        String floor = "";
        if (Constants.iBeaconLatitude != 0 && Constants.iBeaconlongitude != 0) {
            floor = Constants.iBeaconFloor;
        }
        return floor;
    }

    /**
     * These three getters return the raw, untransformed fields of currentLocation, or 0 when there
     * is no fix. The polling thread sends them with each location API request.
     */
    public double getLocationAccuracy() {
        if (currentLocation != null) {
            return currentLocation.getAccuracy();
        }
        return 0;
    }

    public double getLocationLatitude() {
        if (currentLocation != null) {
            return currentLocation.getLatitude();
        }
        return 0;
    }

    public double getLocationLongitude() {
        if (currentLocation != null) {
            return currentLocation.getLongitude();
        }
        return 0;
    }

    /**
     * Falls back to MyApplication.latitude and longitude, which hold the transformed coordinates
     * rounded to six decimals and are 0 when no fix has been accepted.
     */
    public LatLng getMyLocation() {
        Logger.log("BgLocationNotificationService", "getMyLocation iBeaconLatitude=" + Constants.iBeaconLatitude + " iBeaconlongitude=" + Constants.iBeaconlongitude);
        if (Constants.iBeaconLatitude != 0 && Constants.iBeaconlongitude != 0) {
            return new LatLng(Constants.iBeaconLatitude, Constants.iBeaconlongitude);
        } else {
            return new LatLng(MyApplication.latitude, MyApplication.longitude);
        }
    }

    /**
     * Uses the same beacon-first rule as getMyLocation, but falls back to the raw currentLocation,
     * and to (0,0) when there is no fix at all.
     */
    public LatLng getBestLatLng() {
        Logger.log("BgLocationNotificationService", "getMyLocation iBeaconLatitude=" + Constants.iBeaconLatitude + " iBeaconlongitude=" + Constants.iBeaconlongitude);
        if (Constants.iBeaconLatitude != 0 && Constants.iBeaconlongitude != 0) {
            return new LatLng(Constants.iBeaconLatitude, Constants.iBeaconlongitude);
        } else if (currentLocation != null) {
            return new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        } else {
            return new LatLng(0, 0);
        }
    }

    WifiManager wifiManager;
    LocationManager locationManager;
    LocationListener gpsListener;
    LocationListener networkListener;
    LocationListener bestProviderListener;
    /**
     * Last fix from each platform listener. Each is set to null when its provider is disabled, or
     * for GPS when it goes out of service, so updateLocation stops considering it.
     */
    Location gpsLocation;
    Location networkLocation;
    Location bestProviderLocation;
    Location fusedLocation;
    /**
     * Kept so the stop paths can unregister the exact callback instance from the fused client.
     */
    LocationCallback fusedCallback;

    /**
     * Static so that provider callbacks, and anything holding the class, can post messages 1, 2
     * and 3 to the running service. A new handler replaces it on every onCreate.
     */
    public static MyHandler         handler;

    /**
     * placeKeys records the insertion order of placeCache keys so that the oldest can be evicted.
     * Together they hold place lists from at most four server replies.
     */
    public static List<String> placeKeys = new ArrayList<String>();
    public static Map<String, List<PlaceInfo2>> placeCache = new HashMap<String, List<PlaceInfo2>>();
    /**
     * Looks the coordinates up under a "longitude,latitude" key built from the double values; the
     * loop only logs the stored keys. A miss returns a new empty list. A hit returns the cached
     * list instance itself, so a caller that modifies it also modifies the cache.
     */
    public static List<PlaceInfo2> getBeaconPlaces(double latitude, double longitude) {
        List<PlaceInfo2> places = new ArrayList<PlaceInfo2>();
        String key =  longitude + "," + latitude;
        Log.i("cg", "getBeaconPlaceEntities key=" + key);
        for (int i = 0; i < placeKeys.size(); i++) {
            Log.i("cg", "getBeaconPlaceEntities rev key=" + placeKeys.get(i));
        }
        List<PlaceInfo2> cache = placeCache.get(key);
        if (cache != null) {
            places = cache;
        }
        return places;
    }

    /**
     * Two scan paths are kept. The LE scanner with scanCallback delivers batched results, while
     * the legacy adapter scan with leScanCallback reports single advertisements; both feed
     * recordBleDevice.
     */
    BluetoothLeScanner leScanner;
    ScanCallback scanCallback;
    BluetoothAdapter.LeScanCallback leScanCallback;
    BluetoothAdapter bluetoothAdapter;

    /**
     * bleScanning becomes true only after the LE scanner has started. bleEnabled, by contrast, is
     * set as soon as startBleScan is entered and guards against a second start.
     */
    public static boolean bleScanning = false;
    public static boolean wifiScanning = false;
    /**
     * These throttle attempts to switch the adapter on: one attempt per 30 seconds and six in
     * total, until an enable succeeds or shutdownScanning resets them.
     */
    long bluetoothStartTime = 0;
    int bluetoothRetryCount = 0;
    /**
     * Keyed by BSSID. Each value holds the latest reading for that access point plus its recent
     * sighting times in its item ids. ConcurrentHashMap is used because the polling thread
     * iterates and removes entries while the GPS-disabled callback may clear the map from another
     * thread.
     */
    ConcurrentHashMap<String, BatchInfo> wifiApCache = new ConcurrentHashMap<>();

    /**
     * Wall-clock time of the last WifiManager.startScan call, used to space rescans at least 29
     * seconds apart.
     */
    long wifiLastScanTime = 0;

    /**
     * Read without locking by the polling threads. A thread whose captured value no longer matches
     * stops at its next check.
     */
    public static int scanGeneration = 0; // increment on each startScanning to invalidate old threads

    boolean bleEnabled = false;

    /**
     * Shared between the BLE scan callbacks, which add entries, and the polling thread, which
     * copies the list. The code that changes or copies it synchronizes on the list itself.
     */
    public static ArrayList<BleScanParser.BeaconEntry> bleDevices = new ArrayList<>();

    /**
     * Keeps one entry per device address: a new sighting replaces the stored entry at the same
     * position and inherits its timestamp history. Entries unseen for over 60 seconds are dropped
     * as the loop passes them, but only those ahead of a match, since the loop returns on the
     * first match. Example: a stored entry with 30 timestamps loses its oldest, and the remaining
     * 29 are put before the new entry's single timestamp, giving 30.
     */
    private void recordBleDevice(BleScanParser.BeaconEntry entry) {
        if (entry == null) return;
        synchronized (bleDevices) {
            for (int i = 0; i < bleDevices.size(); i++) {
                if (bleDevices.get(i).address.equals(entry.address)) {
                    if (bleDevices.get(i).timestamps.size() >= 30) {
                        bleDevices.get(i).timestamps.remove(0);
                    }
                    entry.timestamps.addAll(0, bleDevices.get(i).timestamps);
                    // Adding at i+1 and then removing i swaps the new entry into the old slot, so
                    // list order is preserved.
                    bleDevices.add(i + 1, entry);
                    bleDevices.remove(i);
                    return;
                } else if (System.currentTimeMillis() - bleDevices.get(i).lastSeen > 60 * 1000) {
                    // The i-- makes the element that shifted into slot i get examined on the next
                    // pass.
                    bleDevices.remove(i);
                    i--;
                }
            }
            // No stored entry has this address, so the device is appended at the end.
            bleDevices.add(entry);
        }
    }

    // Lifecycle (Binder interface)
    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service cannot be bound; it only runs when started.
        return null;
    }



    @Override
    public void onCreate() {
        Logger.log("BgLocationNotificationService", "onCreate");
        // stopSelf only asks the system to stop the service. onCreate continues, and the handler
        // and scanning below are still set up.
        if (!Constants.isActive) {
            this.stopSelf();
        }
        // Cleared before scanning starts so startBleScan begins from a not-scanning state even if
        // the static flag is left over from an earlier instance.
        bleScanning = false;
        // The handler is published before startScanning so provider callbacks registered there can
        // already post to it; it holds this instance only weakly.
        handler = new MyHandler(this);
        startScanning();
        super.onCreate();
    }

    /**
     * Requests high-accuracy fused updates every 4.5 seconds. The callback writes the shared
     * position itself and maintains fusedAvailable. While fusedAvailable is true, the platform
     * listeners drop their fixes and updateLocation skips its provider choice. Nothing is
     * registered unless fine or coarse location permission is granted.
     */
    public void startFusedLocation() {
        try {
            // 定义定位请求
            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(4500);
            mLocationRequest.setFastestInterval(4500);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // 构建定位的客户端
            if (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Logger.log("cg", "checkSelfPermission no location permission1");
                return;
            }
            // fusedAvailable turns true whenever the client reports availability. It turns false
            // only on a change from available to unavailable, which also clears fusedLocation.
            fusedCallback = new LocationCallback() {
                @Override
                public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
                    Logger.log("GoogleApiClient", "onLocationAvailability=" + locationAvailability.isLocationAvailable());
                    if (locationAvailability.isLocationAvailable()) {
                        fusedAvailable = true;
                    }
                    if (locationAvailability.isLocationAvailable() == false) {
                        if (fusedAvailable) {
                            fusedAvailable = false;
                            fusedLocation = null;
                        }

                    }
                    super.onLocationAvailability(locationAvailability);
                }

                @Override
                public void onLocationResult(@NonNull LocationResult locationResult) {
                    try {
                        List<Location> locations = locationResult.getLocations();
                        DebugLog.log("cg", "onLocationResult=" + locations.size());
                        if (locations.size() > 0) {
                            // The result lists fixes oldest first, so the last element is the
                            // newest.
                            Location location = locations.get(locations.size() - 1);
                            DebugLog.log("cg", "FusedLocationProviderClient getAccuracy=" + location.getAccuracy());
                            // Fixes with an accuracy radius of 200 m or more are ignored and leave
                            // the previous position unchanged. The UI message below is still sent.
                            if (location.getAccuracy() < 200) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                DebugLog.log("GoogleApiClient", "latitude=" + location.getLatitude() + "lontitude=" + location.getLongitude() + "getAccuracy=" + location.getAccuracy() + "time=" + sdf.format(location.getTime()) + "MyApplication.latitude=" + MyApplication.latitude + "MyApplication.longitude=" + MyApplication.longitude);
                                MyApplication.lastSavedTime = System.currentTimeMillis();
                                // The transformed coordinates go to MyApplication.latitude and
                                // longitude, while currentLocation keeps the untransformed fix, so
                                // the two can differ.
                                List<Double> gcjLatLng = CoordinateTransform.transformCoordinates(location.getLatitude(), location.getLongitude());
                                double gcjLatitude = gcjLatLng.get(0);
                                double gcjLongitude = gcjLatLng.get(1);

                                // Formats to six decimals and parses the string back. The comma
                                // replacement handles locales that use a comma as the decimal
                                // separator, which Double.valueOf would reject. Example:
                                // 31.2304567 becomes "31.230457" or "31,230457", and both parse to
                                // 31.230457.
                                NumberFormat ddf1 = new DecimalFormat("0.000000");
                                double latitude = Double.valueOf(ddf1.format(gcjLatitude).toString().replace(",", "."));
                                double longitude = Double.valueOf(ddf1.format(gcjLongitude).toString().replace(",", "."));

                                MyApplication.latitude = latitude;
                                MyApplication.longitude = longitude;

                                currentLocation = location;
                                MyApplication.lastLocation = location;
                            }
                        } else {
                            // An empty result clears every shared position field, so readers see
                            // null and 0 instead of a stale fix.
                            currentLocation = null;
                            MyApplication.lastLocation = null;
                            MyApplication.latitude = 0;
                            MyApplication.longitude = 0;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Message 5 goes to that screen's handler after every fused result, including
                    // ignored inaccurate ones, whenever it is the current Constants.mContext.
                    if (Constants.mContext != null && Constants.mContext instanceof SendAlertLocationActivity && SendAlertLocationActivity.uiHandler != null) {
                        SendAlertLocationActivity.uiHandler.sendEmptyMessage(5);
                    }
                    super.onLocationResult(locationResult);
                }
            };
            // When this is reached from onCreate or MyHandler, Looper.myLooper() is the main
            // looper, so the fused callbacks run on the main thread.
            LocationServices.getFusedLocationProviderClient(this)
                    .requestLocationUpdates(mLocationRequest, fusedCallback, Looper.myLooper());

        } catch (Exception e) {
            Logger.log("GoogleApiClient", "onConnected error=" + e.toString());
        }
    }

    /**
     * Registers up to three platform listeners: GPS (10 s, 5 m), network (10 s, 10 m), and a third
     * provider when the one picked by the criteria is neither of those. Each listener records its
     * fix and receive time and calls updateLocation unless fused updates are available. The GPS
     * and network registrations each have their own try, so one failing provider does not block
     * the other.
     */
    public void startLocationListeners() {
        try {

            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // 设置对电源的需求
            criteria.setPowerRequirement(Criteria.POWER_HIGH);
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);

            // enabledOnly is false, so the name returned may belong to a provider that is
            // currently switched off.
            final String bestProvider = locationManager.getBestProvider(criteria, false);

            try {
                gpsListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (location == null) {
                            Logger.log("cg", "onLocationChanged gps");
                        } else {
                            Logger.log("cg", "onLocationChanged gps la=" + location.getLatitude() + "longitude=" + location.getLatitude() + " provide=" + location.getProvider() + " getAccuracy=" + location.getAccuracy());
                        }

                        // While fused updates are available the fix is neither stored nor passed
                        // on, because the fused callback owns the shared position.
                        if (fusedAvailable) {
                            return;
                        }
                        gpsLocation =location;
                        // gpsTime is the time the fix arrived on this device, not the fix's own
                        // timestamp. updateLocation compares these arrival times.
                        gpsTime = System.currentTimeMillis();
                        updateLocation();

                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        // GPS being switched off is treated as losing all positioning. Callers
                        // receive status 0; every cached position, beacon sighting, access point
                        // and beacon result is cleared; and BLE scanning stops.
                        if (ConfirmSendAlertActivity.activeInstances != null) {
                            for (int i = 0; i < ConfirmSendAlertActivity.activeInstances.size(); i++) {
                                ChatCallback cb = ConfirmSendAlertActivity.activeInstances.get(i);
                                cb.onProviderStatus(0);
                            }
                        }
                        gpsLocation =null;
                        synchronized (bleDevices) {
                            bleDevices.clear();
                        }
                        wifiApCache.clear();
                        MyApplication.latitude = 0;
                        MyApplication.longitude = 0;
                        currentLocation = null;
                        MyApplication.lastLocation = null;
                        Constants.iBeaconLatitude = 0;
                        Constants.iBeaconlongitude = 0;
                        Constants.iBeaconFloor = "";
                        locationName = "";
                        updateLocation();
                        DebugLog.log("cg", "SOSServices onLocationChanged onProviderDisabled");
                        try {
                            if (ChatActivity.activeInstance != null) {
                                ChatActivity.activeInstance.onProviderStatus(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (OngoingAlertActivity.activeInstance != null) {
                                OngoingAlertActivity.activeInstance.onProviderStatus(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // stopBleScan also clears bleEnabled, so a later startBleScan can pass its
                        // guard.
                        if (bleEnabled) {
                            stopBleScan();
                        }

                    }
                    @Override
                    public void onProviderEnabled(String provider) {
                        // Callers receive status 1. If BLE location is supported, BLE is restarted
                        // (stopped first, because startBleScan returns early while bleEnabled is
                        // set). Message 3 then asks MyHandler to restart all location scanning.
                        if (ConfirmSendAlertActivity.activeInstances != null) {
                            for (int i = 0; i < ConfirmSendAlertActivity.activeInstances.size(); i++) {
                                ChatCallback cb = ConfirmSendAlertActivity.activeInstances.get(i);
                                cb.onProviderStatus(1);
                            }
                        }
                        Logger.log("cg", "SOSServices onLocationChanged onProviderEnabled");
                        if (Constants.isSupportBLELocation) {
                            stopBleScan();
                            startBleScan();
                        }
                        try {
                            if (ChatActivity.activeInstance != null) {
                                ChatActivity.activeInstance.onProviderStatus(1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (OngoingAlertActivity.activeInstance != null) {
                                OngoingAlertActivity.activeInstance.onProviderStatus(1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(3);
                        }

                    }

                    @Override
                    public void onStatusChanged(String provide, int status, Bundle extras) {
                        // OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE drop the GPS fix so
                        // updateLocation falls back to network or best-provider fixes. AVAILABLE
                        // only logs.
                        switch (status) {
                            case LocationProvider.OUT_OF_SERVICE: {
                                DebugLog.log("cg", "onStatusChanged gps OUT_OF_SERVICE 服务区外时");
                                gpsLocation =null;
                                updateLocation();
                            }
                            break;
                            case LocationProvider.TEMPORARILY_UNAVAILABLE: {
                                DebugLog.log("cg", "onStatusChanged gps TEMPORARILY_UNAVAILABLE 暂停服务时");
                                gpsLocation =null;
                                updateLocation();
                            }
                            break;
                            case LocationProvider.AVAILABLE: {
                                DebugLog.log("cg", "onStatusChanged gps AVAILABLE");
                            }
                        }
                    }
                };
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 5, gpsListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                networkListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (location == null) {
                            Logger.log("cg", "onLocationChanged network");
                        } else {
                            Logger.log("cg", "onLocationChanged network la=" + location.getLatitude() + "longitude=" + location.getLatitude() + " provide=" + location.getProvider() + " getAccuracy=" + location.getAccuracy());
                        }

                        if (fusedAvailable) {
                            return;
                        }
                        networkLocation =location;
                        networkTime = System.currentTimeMillis();
                        updateLocation();

                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        // Only the network fix is dropped; unlike the GPS disable path, all other
                        // state is left intact.
                        networkLocation =null;
                        updateLocation();
                        DebugLog.log("cg", "onLocationChanged network onProviderDisabled");

                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        DebugLog.log("cg", "onLocationChanged network onProviderEnabled");
                    }

                };
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, networkListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The third listener is added only for a provider other than network or GPS, so
            // neither of those is registered twice.
            if (!bestProvider.equals(LocationManager.NETWORK_PROVIDER) && !bestProvider.equals(LocationManager.GPS_PROVIDER)) {
                bestProviderListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (location == null) {
                            Logger.log("cg", "SOSServices onLocationChanged bestProvider=" + bestProvider);
                        } else {
                            Logger.log("cg", "SOSServices onLocationChanged bestProvider=" + bestProvider + "la=" + location.getLatitude() + "longitude=" + location.getLatitude() + " provide=" + location.getProvider() + " getAccuracy=" + location.getAccuracy());
                        }

                        if (fusedAvailable) {
                            return;
                        }
                        bestProviderLocation =location;
                        // bestProviderTime is compared with networkTime and gpsTime in
                        // updateLocation to decide which fix is used.
                        bestProviderTime = System.currentTimeMillis();
                        updateLocation();

                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        bestProviderLocation =null;
                        updateLocation();
                        Logger.log("cg", "onLocationChanged fused onProviderDisabled");

                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        Logger.log("cg", "onLocationChanged fused onProviderEnabled");
                    }
                };
                locationManager.requestLocationUpdates(bestProvider, 10000, 10, bestProviderListener);
            }

        } catch (SecurityException e) {
            Logger.log("jdoe1", "SOSServices error=" + e.toString());
        } catch (Exception e) {
            Logger.log("jdoe", "SOSServices-1 error=" + e.toString());
        }

    }

    @Override
    public void onDestroy() {
        // shutdownScanning stops BLE and WiFi collection and, unless the alert-location screen is
        // open, the location updates. removeLocationListeners then unregisters them regardless,
        // before the notification is removed.
        shutdownScanning();
        removeLocationListeners();
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Unregisters whichever platform listeners and fused callback exist, with platform and fused
     * in separate try blocks so a failure in one does not skip the other. startScanning calls it
     * first so repeated starts do not stack registrations.
     */
    private void removeLocationListeners() {
        try {
            if (locationManager != null) {
                if (gpsListener != null) {
                    locationManager.removeUpdates(gpsListener);
                }
                if (networkListener != null) {
                    locationManager.removeUpdates(networkListener);
                }
                if (bestProviderListener != null) {
                    locationManager.removeUpdates(bestProviderListener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (fusedCallback != null) {
                LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(fusedCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("BgLocationNotificationService", "onStartCommand");
        // Cleared before posting, so it reads false while startForegroundNotification runs and
        // stays false if posting fails.
        serviceStarted = false;
        startForegroundNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Posts the ongoing notification a foreground service needs, with a tap target that depends on
     * whether any tracked activity is still alive. Errors are caught and recorded in serviceReady
     * instead of reaching onStartCommand.
     */
    public void startForegroundNotification() {
        try {
            serviceReady = true;
            DebugLog.log("BgLocationNotificationService", "start1");
            Intent intent = null;

            // isExitActivity becomes true when at least one activity in Constants.activities is
            // not finishing, and the tap then opens AlphaActivity; otherwise it opens
            // LoginActivity. An exception while iterating leaves it false.
            boolean isExitActivity = false;
            try {
                for (int i = 0; i < Constants.activities.size(); i++) {
                    if (Constants.activities.get(i).isFinishing() == false) {
                        isExitActivity = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.log("BgLocationNotificationService", "isExitActivity=" + isExitActivity);
            if (!isExitActivity) {
                 intent = new Intent(MyApplication.getInstance(), LoginActivity.class);
            } else {
                intent = new Intent(MyApplication.getInstance(), AlphaActivity.class);
            }
            intent.putExtra("flag", 1);
            String sticker_general_location = this.getResources().getString(R.string.bg_location_notification);
            long when = java.lang.System.currentTimeMillis();
            // CLEAR_TOP together with SINGLE_TOP delivers the intent to an existing instance of
            // the target activity instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Apps targeting Android 12 or later must give PendingIntents an explicit mutability
            // flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            // Notification channels exist only from Android 8.0. Creating an already existing
            // channel id does not change its importance or sound, so those settings take effect
            // only the first time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManger = null;
                // 只在Android O之上需要渠道
                String channelId = "channel_forground2";
                String channelName = "AlertDesk";
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationChannel.setShowBadge(false);
                notificationChannel.setSound(null, null);
                notificationManger.createNotificationChannel(notificationChannel);
            }

            //  创建 Notification.Builder 对象,兼容android 8.0
            Notification.Builder builder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This channel id must match the one created above, or the notification has no
                // channel on Android 8.0 and later.
                builder = new Notification.Builder(this, "channel_forground2");
            } else {
                builder = new Notification.Builder(this);
            }

            builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
            builder.setContentTitle(this.getResources().getString(R.string.app_name));
            builder.setContentText(sticker_general_location);
            builder.setTicker(sticker_general_location);
            builder.setVisibility(Notification.VISIBILITY_PRIVATE);
            builder.setWhen(when);
            builder.setContentIntent(pendingIntent);
            builder.setSound(null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and later, foreground-service notifications can otherwise be held
                // back for several seconds; this shows it at once.
                builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
            }
            Notification notification = builder.build();
            // FLAG_NO_CLEAR keeps clear-all from removing the notification.
            notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
            // Id 4 identifies this notification; stopForeground(true) in onDestroy removes it
            // again.
            startForeground(4, notification);
            serviceStarted = true;

            DebugLog.log("BgLocationNotificationService", "finished");
        } catch (Exception e) {
            serviceReady = false;
            DebugLog.log("BgLocationNotificationService", "error=" + e.toString());
            e.printStackTrace();
        }

    }

    //开启位置搜索，这样周围的蓝牙基站的数据才会被记录
    public synchronized void startScanning() {
        // Restarts every position source from scratch. It bumps scanGeneration, unregisters and
        // re-registers the fused and platform listeners, and starts BLE and WiFi collection as
        // configured. It then launches one polling thread. The method is synchronized so two
        // callers cannot interleave registrations.
        Constants.panicSendTimeTask = 5000;
        scanGeneration++; // invalidate any old scanner threads
        // The Bluetooth enable task checks this flag before restarting BLE; both stop methods
        // clear it.
        MyApplication.relTimeLocationStarted = true;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // startScanning runs again on every message 3, so without this removal each restart would
        // add another set of listeners.
        removeLocationListeners();
        cachedLocation = null;
        if (MyApplication.googlePlayAvailable) {
            startFusedLocation();
        }
        startLocationListeners();

        boolean isEnable = Constants.isLocationEnabled();

        // BLE scanning starts only when location services are on; WiFi collection has no such
        // check.
        if (Constants.isSupportBLELocation && isEnable) {
            startBleScan();
        }
        if (Constants.isSupportWIFILocation) {
            startWifiScan();
        }
        if (Constants.isSupportBLELocation || Constants.isSupportWIFILocation) {
            // Each call starts one thread that polls every scanIntervalMs. A newer call bumps
            // scanGeneration, and the older thread exits at its next check.
            new Thread() {
                @Override
                public void run() {
                    // myGen is read when the thread first runs. Comparing it with the static
                    // counter after each sleep shows whether startScanning has been called again.
                    int myGen = scanGeneration;
                    // The loop also ends when both BLE and WiFi collection are stopped, as after
                    // shutdownScanning. stopLocationScan stops only BLE, so active WiFi collection
                    // keeps the thread running.
                    while ((bleEnabled || wifiScanning) && myGen == scanGeneration) {
                        try {

                            Thread.sleep(scanIntervalMs);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Exit if generation changed (another startScanning was called)
                        if (myGen != scanGeneration) break;

                        if (bleEnabled) {
                            if (bleDevices.size() == 0 && wifiApCache.size() == 0) {
                                Constants.iBeaconLatitude = 0;
                                Constants.iBeaconlongitude = 0;
                                locationName = "";
                            }

                            Logger.log("location_service_api", "mLeDevices size=" + bleDevices.size());
                            // With no beacons and no access points seen, the server position is
                            // cleared so the getters fall back to platform fixes.
                            if (bleDevices.size() == 0 && wifiApCache.size() == 0) {
                                Constants.iBeaconLatitude = 0;
                                Constants.iBeaconlongitude = 0;
                                Constants.iBeaconLocationTime = System.currentTimeMillis();
                                Constants.iBeaconAccuracy = 0;
                                Constants.iBeaconFloor = "";
                                locationName = "";
                            }
                        }
                        if (wifiScanning) {

                            // Rescans at most once every 29 seconds. Between rescans, the last
                            // available scan results are read and merged again.
                            if (wifiManager != null && System.currentTimeMillis() - wifiLastScanTime >= 29000) {
                                wifiManager.startScan();
                                wifiLastScanTime = System.currentTimeMillis();
                                Logger.log("BgLocationNotificationService", "start scan wifi test");
                            }
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            List<ScanResult> list = null;
                            try {
                                list = wifiManager.getScanResults();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (list != null) {

                                for (int i = 0; i < list.size(); i++) {
                                    try {
                                        ScanResult scanResult = list.get(i);
                                        String BSSID = scanResult.BSSID;
                                        String SSID = scanResult.SSID;
                                        long timestamp = scanResult.timestamp;
                                        // ScanResult.timestamp is microseconds since boot.
                                        // Dividing by 1000 and subtracting from elapsedRealtime
                                        // gives the age in milliseconds, which is then turned into
                                        // wall-clock time. Example: elapsedRealtime 100000 and
                                        // timestamp 95000000 give an age of 5000, so time = now -
                                        // 5000.
                                        long time = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - timestamp / 1000);
                                        int frequency = scanResult.frequency;
                                        int level = scanResult.level;



                                        boolean isConnected = false;
                                        if (wifiInfo != null) {
                                            // For the connected access point, the live connection
                                            // values replace the scan values and the time becomes
                                            // now.
                                            if (wifiInfo != null && BSSID != null && wifiInfo.getBSSID() != null && wifiInfo.getBSSID().equals(BSSID)) {
                                                BSSID = wifiInfo.getBSSID();
                                                SSID = wifiInfo.getSSID();
                                                isConnected = true;
                                                level = wifiInfo.getRssi();
                                                frequency = wifiInfo.getFrequency();
                                                time = System.currentTimeMillis();
                                            }
                                        }
                                        // The BatchInfo slots carry: label = BSSID, description =
                                        // SSID, finished = connected, done = RSSI level, total =
                                        // frequency, batch number = sighting time in ms.
                                        // location_service_api receives them in this form.
                                        BatchInfo batchInfo = new BatchInfo();

                                        batchInfo.setLabel(BSSID);
                                        batchInfo.setDescription(SSID);
                                        batchInfo.setFinished(isConnected);
                                        batchInfo.setDone(level);
                                        batchInfo.setTotal(frequency);
                                        batchInfo.setBatchNumber(time);

                                        Logger.log("BgLocationNotificationService", "BSSID=" + BSSID + " SSID=" + SSID + " frequency=" + frequency + " level=" + level + " isConnected=" + isConnected + " scanResult.timestamp=" + scanResult.timestamp
                                                + " localtime=" + System.currentTimeMillis() + " time=" + time + " time_difference=" + (System.currentTimeMillis() - time) + " scanResultTimestamp=" + timestamp + " elapsedRealtime" + SystemClock.elapsedRealtime());
                                        //如果已缓存则消主
                                        BatchInfo bi = wifiApCache.get(BSSID);
                                        // For a known BSSID, the old entry's history moves to the
                                        // new entry and gains this sighting. Once the history
                                        // holds more than 10 times, the oldest is removed before
                                        // adding, so it stays at 11. A new BSSID starts with one
                                        // time.
                                        if (bi != null) {
                                            List<Long> itmIdsTemp = bi.getItemIds();
                                            if (itmIdsTemp.size() > 10) {
                                                itmIdsTemp.remove(0);
                                                itmIdsTemp.add(time);
                                            } else {
                                                itmIdsTemp.add(time);
                                            }
                                            batchInfo.setItemIds(itmIdsTemp);
                                            wifiApCache.put(BSSID, batchInfo);
                                        } else {
                                            List<Long> itmIdsTemp = batchInfo.getItemIds();
                                            itmIdsTemp.add(time);
                                            batchInfo.setItemIds(itmIdsTemp);
                                            wifiApCache.put(BSSID, batchInfo);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            //循环移除一些过期的Wifi
                            try {
                                // ConcurrentHashMap iterators allow removal during iteration, so
                                // entries whose batch number is over 10 minutes old are removed
                                // inside the loop.
                                for (String apbssid : wifiApCache.keySet()) {
                                    BatchInfo batchInfo = wifiApCache.get(apbssid);
                                    if (System.currentTimeMillis() - batchInfo.getBatchNumber() > 10 * 60 * 1000) {
                                        wifiApCache.remove(apbssid);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Sent as 1 when the current Constants.mContext is one of these three
                        // screens, otherwise 0.
                        boolean isSendActivity = false;
                        if (Constants.mContext != null) {
                            if (Constants.mContext instanceof LocationActivity) {
                                isSendActivity = true;
                            } else if (Constants.mContext instanceof ConfirmSendAlertActivity) {
                                isSendActivity = true;
                            } else if (Constants.mContext instanceof SendAlertLocationActivity) {
                                isSendActivity = true;
                            }
                        }

                        // The list is copied under its lock so the request uses a stable list
                        // while scan callbacks keep changing bleDevices.
                        ArrayList<BleScanParser.BeaconEntry> bleSnapshot;
                        synchronized (bleDevices) {
                            bleSnapshot = new ArrayList<>(bleDevices);
                        }
                        // The request carries the access-point cache, the BLE copy, the raw
                        // platform position and accuracy, and the screen flag. The reply comes
                        // back through this callback.
                        HttpAPIUtils.location_service_api(wifiApCache, bleSnapshot, new Callback<ResponseBody>() {
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Logger.log("location_service_api", "Retrofit failed");
                                if (t != null) {
                                    try {
                                        if (t.getMessage() != null) {
                                            DebugLog.log("location_service_api", "error1=" + t.getMessage());
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // Only result_code 1 changes state. Any other code, an
                                // unsuccessful response, or a parse error leaves the previous
                                // beacon position in place.
                                if (response != null && response.isSuccessful()) {
                                    try {
                                        String resultJson = response.body().string();
                                        Logger.log("location_service_api", " resultJson=" + resultJson);
                                        JSONObject jsonObject = new JSONObject(resultJson);
                                        int result_code = jsonObject.getInt("result_code");
                                        if (result_code == 1) {
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            double latitude = data.getDouble("latitude");
                                            double longitude = data.getDouble("longitude");
                                            double accuracy = data.getDouble("accuracy");
                                            String floor = data.getString("floor");
                                            // name is optional. The coordinates, accuracy and
                                            // floor are read before any field is written, so a
                                            // missing one throws into the catch below and changes
                                            // nothing.
                                            String resultName = data.has("name") ? data.getString("name") : "";
                                            locationName = resultName;
                                            try {
                                                if (MusterEventDetailsActivity.beaconListeners.size() > 0) {
                                                    for (int n = 0; n < MusterEventDetailsActivity.beaconListeners.size(); n++) {
                                                        BeaconCallback cb = MusterEventDetailsActivity.beaconListeners.get(n);
                                                        cb.onLocationUpdate(latitude, longitude, accuracy, floor);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // While both coordinates are non-zero, these fields
                                            // make the server position win in getBestLatLng,
                                            // getMyLocation, getBestAccuracy and getBeaconFloor.
                                            Constants.iBeaconLatitude = latitude;
                                            Constants.iBeaconlongitude = longitude;
                                            Constants.iBeaconLocationTime = System.currentTimeMillis();
                                            Constants.iBeaconAccuracy = accuracy;
                                            Constants.iBeaconFloor = floor;
                                            if (Constants.mContext != null && Constants.mContext instanceof SendAlertLocationActivity && SendAlertLocationActivity.uiHandler != null) {
                                                SendAlertLocationActivity.uiHandler.sendEmptyMessage(5);
                                            }
                                            //缓存 place result
                                            List<PlaceInfo2> placeEntities = new ArrayList<>();
                                            if (data.has("formatted_address")) {
                                                JSONArray jsonArray = data.getJSONArray("formatted_address");
                                                for (int n = 0; n < jsonArray.length(); n++) {
                                                    JSONObject item = jsonArray.getJSONObject(n);
                                                    String name = item.getString("name");
                                                    double distance = item.getDouble("latitude");
                                                    double latitude2 = item.getDouble("longitude");
                                                    double accuracy2 = item.getDouble("accuracy");
                                                    String floor2 = item.getString("floor");

                                                    PlaceInfo2 placeEntity = new PlaceInfo2();
                                                    placeEntity.setTitle(name);
                                                    placeEntity.setDistance(distance);
                                                    placeEntity.setLatitude(latitude2);
                                                    placeEntity.setAccuracy(accuracy2);
                                                    placeEntity.setTag(floor2);
                                                    placeEntity.setSelected(true);
                                                    placeEntities.add(placeEntity);
                                                }
                                            }
                                            // Caches the places under a "latitude,longitude" key.
                                            // Once placeKeys holds more than three keys, the
                                            // oldest is evicted before adding, so at most four
                                            // remain. Example: with keys A, B, C, D, a new key E
                                            // removes A, leaving B, C, D, E.
                                            if (placeEntities.size() > 0) {
                                                String key = latitude + "," + longitude;
                                                if (placeKeys.size() > 3) {
                                                    String key2 = placeKeys.get(0);
                                                    placeKeys.remove(0);
                                                    placeCache.remove(key2);

                                                    placeKeys.add(key);
                                                    placeCache.put(key, placeEntities);
                                                } else {
                                                    placeKeys.add(key);
                                                    placeCache.put(key, placeEntities);
                                                }
                                            }
                                            // The confirmation callbacks get the server position
                                            // here; updateLocation does not notify them in this
                                            // mode unless the app is offline.
                                            if (ConfirmSendAlertActivity.activeInstances != null) {
                                                for (int n = 0; n < ConfirmSendAlertActivity.activeInstances.size(); n++) {
                                                    ChatCallback cb = ConfirmSendAlertActivity.activeInstances.get(n);
                                                    cb.onLocationUpdate(latitude, longitude, accuracy, floor, resultName);
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Logger.log("location_service_api", " response code=" + response.code());
                                }
                            }
                        }, getLocationLongitude(), getLocationLatitude(), getLocationAccuracy(), isSendActivity?1:0);
                    }
                    // Cleared once the loop ends, whether through a generation change or because
                    // both collectors stopped.
                    locationName = "";
                    super.run();
                }


            }.start();

        }

    }

    /**
     * Sleep between polls, in ms. The field is static, so a new value applies to the next sleep of
     * any running thread.
     */
    public static long scanIntervalMs = 5000;
    /**
     * Message codes for MyHandler. Code 3, the full restart, has no constant.
     */
    private static final int SCAN_BLE = 1;
    private static final int RESTART_BLE = 2;

    /**
     * Untransformed fix currently in use, set by the fused callback or chosen by updateLocation.
     * It is public and static, so it is shared across instances.
     */
    public static Location currentLocation;
    LocationInfo3 cachedLocation = null;
    boolean fusedAvailable = false;
    /**
     * Wall-clock arrival times of the last fix from each platform listener; each is 0 until its
     * first fix.
     */
    long bestProviderTime = 0;
    long gpsTime = 0;
    long networkTime = 0;

    //location by GPS/lbs
    public void updateLocation() {

        // Chooses a platform fix only while fused updates are unavailable, then notifies
        // listeners. GPS wins unless the network or best-provider fix arrived more than 30 seconds
        // after it and after the other of the two. Without GPS, network wins when it is newer than
        // the best-provider fix or when there is no best-provider fix.
        if (!fusedAvailable) {
            // The shared coordinates are zeroed first. If no fix of any kind is held they stay 0,
            // while currentLocation keeps its previous value.
            MyApplication.latitude = 0;
            MyApplication.longitude = 0;
            if (gpsLocation != null) {
                // Example: gpsTime 1000, networkTime 40000 and bestProviderTime 0 give 39000 >
                // 30000, so the network fix is used. With networkTime 20000 the difference is
                // 19000, and GPS is kept.
                if (networkLocation != null && networkTime > bestProviderTime && (networkTime - gpsTime) > 30 * 1000) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    DebugLog.log("network", "latitude=" + networkLocation.getLatitude() + "lontitude=" + networkLocation.getLongitude() + "getAccuracy=" + networkLocation.getAccuracy() + "time=" + sdf.format(networkLocation.getTime()) + "MyApplication.latitude=" + MyApplication.latitude + "MyApplication.longitude=" + MyApplication.longitude);
                    MyApplication.lastSavedTime = System.currentTimeMillis();
                    List<Double> gcjLatLng = CoordinateTransform.transformCoordinates(networkLocation.getLatitude(), networkLocation.getLongitude());
                    double gcjLatitude = gcjLatLng.get(0);
                    double gcjLongitude = gcjLatLng.get(1);

                    NumberFormat ddf1 = new DecimalFormat("0.000000");
                    double latitude = Double.valueOf(ddf1.format(gcjLatitude).toString().replace(",", "."));
                    double longitude = Double.valueOf(ddf1.format(gcjLongitude).toString().replace(",", "."));

                    MyApplication.latitude = latitude;
                    MyApplication.longitude = longitude;

                    currentLocation = networkLocation;
                    MyApplication.lastLocation = currentLocation;
                } else if (bestProviderLocation != null && bestProviderTime > networkTime && (bestProviderTime - gpsTime) > 30 * 1000) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    DebugLog.log("fused", "latitude=" + bestProviderLocation.getLatitude() + "lontitude=" + bestProviderLocation.getLongitude() + "getAccuracy=" + bestProviderLocation.getAccuracy() + "time=" + sdf.format(bestProviderLocation.getTime()) + "MyApplication.latitude=" + MyApplication.latitude + "MyApplication.longitude=" + MyApplication.longitude);
                    MyApplication.lastSavedTime = System.currentTimeMillis();
                    List<Double> gcjLatLng = CoordinateTransform.transformCoordinates(bestProviderLocation.getLatitude(), bestProviderLocation.getLongitude());
                    double gcjLatitude = gcjLatLng.get(0);
                    double gcjLongitude = gcjLatLng.get(1);

                    NumberFormat ddf1 = new DecimalFormat("0.000000");
                    double latitude = Double.valueOf(ddf1.format(gcjLatitude).toString().replace(",", "."));
                    double longitude = Double.valueOf(ddf1.format(gcjLongitude).toString().replace(",", "."));

                    MyApplication.latitude = latitude;
                    MyApplication.longitude = longitude;

                    currentLocation = bestProviderLocation;
                    MyApplication.lastLocation = currentLocation;
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    DebugLog.log("gps", "latitude=" + gpsLocation.getLatitude() + "lontitude=" + gpsLocation.getLongitude() + "getAccuracy=" + gpsLocation.getAccuracy() + "time=" + sdf.format(gpsLocation.getTime()) + "MyApplication.latitude=" + MyApplication.latitude + "MyApplication.longitude=" + MyApplication.longitude);
                    MyApplication.lastSavedTime = System.currentTimeMillis();
                    List<Double> gcjLatLng = CoordinateTransform.transformCoordinates(gpsLocation.getLatitude(), gpsLocation.getLongitude());
                    double gcjLatitude = gcjLatLng.get(0);
                    double gcjLongitude = gcjLatLng.get(1);

                    NumberFormat ddf1 = new DecimalFormat("0.000000");
                    double latitude = Double.valueOf(ddf1.format(gcjLatitude).toString().replace(",", "."));
                    double longitude = Double.valueOf(ddf1.format(gcjLongitude).toString().replace(",", "."));

                    MyApplication.latitude = latitude;
                    MyApplication.longitude = longitude;

                    currentLocation = gpsLocation;
                    MyApplication.lastLocation = currentLocation;
                }
            } else if (networkLocation != null && (networkTime > bestProviderTime || bestProviderLocation == null)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DebugLog.log("network", "latitude=" + networkLocation.getLatitude() + "lontitude=" + networkLocation.getLongitude() + "getAccuracy=" + networkLocation.getAccuracy() + "time=" + sdf.format(networkLocation.getTime()) + "MyApplication.latitude=" + MyApplication.latitude + "MyApplication.longitude=" + MyApplication.longitude);
                MyApplication.lastSavedTime = System.currentTimeMillis();
                List<Double> gcjLatLng = CoordinateTransform.transformCoordinates(networkLocation.getLatitude(), networkLocation.getLongitude());
                double gcjLatitude = gcjLatLng.get(0);
                double gcjLongitude = gcjLatLng.get(1);

                NumberFormat ddf1 = new DecimalFormat("0.000000");
                double latitude = Double.valueOf(ddf1.format(gcjLatitude).toString().replace(",", "."));
                double longitude = Double.valueOf(ddf1.format(gcjLongitude).toString().replace(",", "."));

                MyApplication.latitude = latitude;
                MyApplication.longitude = longitude;

                currentLocation = networkLocation;
                MyApplication.lastLocation = currentLocation;
            } else if (bestProviderLocation != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DebugLog.log("fused", "latitude=" + bestProviderLocation.getLatitude() + "lontitude=" + bestProviderLocation.getLongitude() + "getAccuracy=" + bestProviderLocation.getAccuracy() + "time=" + sdf.format(bestProviderLocation.getTime()) + "MyApplication.latitude=" + MyApplication.latitude + "MyApplication.longitude=" + MyApplication.longitude);
                MyApplication.lastSavedTime = System.currentTimeMillis();
                List<Double> gcjLatLng = CoordinateTransform.transformCoordinates(bestProviderLocation.getLatitude(), bestProviderLocation.getLongitude());
                double gcjLatitude = gcjLatLng.get(0);
                double gcjLongitude = gcjLatLng.get(1);

                NumberFormat ddf1 = new DecimalFormat("0.000000");
                double latitude = Double.valueOf(ddf1.format(gcjLatitude).toString().replace(",", "."));
                double longitude = Double.valueOf(ddf1.format(gcjLongitude).toString().replace(",", "."));

                MyApplication.latitude = latitude;
                MyApplication.longitude = longitude;

                currentLocation = bestProviderLocation;
                MyApplication.lastLocation = currentLocation;
            }
        }
        // Sent even when fused updates are active and nothing was chosen above.
        if (Constants.mContext != null && Constants.mContext instanceof SendAlertLocationActivity && SendAlertLocationActivity.uiHandler != null) {
            SendAlertLocationActivity.uiHandler.sendEmptyMessage(5);
        }
        try {
            // Beacon listeners get the raw currentLocation coordinates with an empty floor; the
            // polling thread passes them the server position separately.
            if (currentLocation != null && MusterEventDetailsActivity.beaconListeners.size() > 0) {
                for (int n = 0; n < MusterEventDetailsActivity.beaconListeners.size(); n++) {
                    BeaconCallback cb = MusterEventDetailsActivity.beaconListeners.get(n);
                    cb.onLocationUpdate(currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getAccuracy(), "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When BLE or WiFi location is supported and the app is online, the polling thread feeds
        // the confirmation callbacks, so the update stops here.
        if (Constants.isSupportBLELocation || Constants.isSupportWIFILocation) {
            if (!Constants.isOffline) {
                return;
            }
        }
        if (ConfirmSendAlertActivity.activeInstances != null) {
                for (int n = 0; n < ConfirmSendAlertActivity.activeInstances.size(); n++) {
                    ChatCallback cb = ConfirmSendAlertActivity.activeInstances.get(n);
                    cb.onLocationUpdate(MyApplication.latitude, MyApplication.longitude, MyApplication.getInstance().getLocationAccuracyF(), MyApplication.getInstance().getBeaconFloor(), "");
                }
            }
    }


    /**
     * Stops BLE collection first. Unless the alert-location screen is the current, unfinished
     * context, it then unregisters all location updates and resets every shared position, beacon
     * and place-cache field. WiFi collection is left running.
     */
    public synchronized void stopLocationScan() {
        stopBleScan();
        DebugLog.log("BgLocationNotificationService", "stopScanLocation1");
        // While that screen is open, the method returns here and leaves location updates and
        // cached positions in place; BLE has already been stopped above.
        if (Constants.mContext != null && Constants.mContext instanceof  SendAlertLocationActivity && ((Activity)Constants.mContext).isFinishing() == false) {
            DebugLog.log("BgLocationNotificationService", "stopScanLocation return1");
            return;
        }
        try {
            if (gpsListener != null) {
                locationManager.removeUpdates(gpsListener);
            }
            if (networkListener != null) {
                locationManager.removeUpdates(networkListener);
            }
            if (bestProviderListener != null) {
                locationManager.removeUpdates(bestProviderListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (fusedCallback != null) {
                LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(fusedCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication.longitude = 0;
        MyApplication.latitude = 0;
        MyApplication.lastLocation = null;
        currentLocation = null;
        MyApplication.relTimeLocationStarted = false;
        placeCache.clear();
        placeKeys.clear();
        Constants.iBeaconLatitude = 0;
        Constants.iBeaconlongitude = 0;
        Constants.iBeaconAccuracy = 0;
        locationName = "";
    }

    /**
     * Does what stopLocationScan does, and also stops WiFi collection (which clears the
     * access-point cache) and resets the Bluetooth enable throttle. With both collectors stopped,
     * the polling thread ends at its next check.
     */
    public synchronized void shutdownScanning() {

        bluetoothStartTime = 0;
        bluetoothRetryCount = 0;
        stopBleScan();
        stopWifiScan();
        DebugLog.log("BgLocationNotificationService", "stopScanLocation1");
        if (Constants.mContext != null && Constants.mContext instanceof  SendAlertLocationActivity && ((Activity)Constants.mContext).isFinishing() == false) {
            DebugLog.log("BgLocationNotificationService", "stopScanLocation return1");
            return;
        }
        try {
            if (gpsListener != null) {
                locationManager.removeUpdates(gpsListener);
            }
            if (networkListener != null) {
                locationManager.removeUpdates(networkListener);
            }
            if (bestProviderListener != null) {
                locationManager.removeUpdates(bestProviderListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (fusedCallback != null) {
                LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(fusedCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication.longitude = 0;
        MyApplication.latitude = 0;
        MyApplication.lastLocation = null;
        currentLocation = null;
        MyApplication.relTimeLocationStarted = false;
        placeCache.clear();
        placeKeys.clear();
        Constants.iBeaconLatitude = 0;
        Constants.iBeaconlongitude = 0;
        Constants.iBeaconAccuracy = 0;
        locationName = "";
    }

    /**
     * Place name from the last successful server reply. It is cleared whenever the beacon position
     * is dropped or the polling thread ends.
     */
    public static String locationName = "";

    /**
     * Starts both BLE scan paths. bleEnabled is set first and blocks re-entry, so a restart needs
     * stopBleScan before this call. If the adapter is off, an enable attempt may be queued on
     * LoginActivity's thread pool, and the method returns without scanning while bleEnabled stays
     * true.
     */
    public void startBleScan(){
        if (bleEnabled) return;
        bleEnabled = true;
        bleScanning = false;
        try {

            BluetoothManager bluetoothManager =(BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            Logger.log("cg","iBeacon startLeScan1");
            if (bluetoothAdapter.isEnabled() == false) {
                Logger.log("cg","iBeacon startLeScan1-0" + " bluetoothStartTime=" + bluetoothStartTime);
                // Example: with bluetoothStartTime 0 the first attempt passes the 30-second test,
                // but a second call 10 seconds later does not.
                if (System.currentTimeMillis() - bluetoothStartTime >= 30 * 1000 && bluetoothRetryCount <= 5) {
                    bluetoothRetryCount++;
                    bluetoothStartTime = System.currentTimeMillis();
                    LoginActivity.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (bluetoothAdapter != null) {
                                    bluetoothAdapter.enable();
                                }
                                int i = 0;
                                // Polls the adapter every 200 ms, up to 26 times (about 5
                                // seconds), before checking the outcome.
                                while (bluetoothAdapter != null && bluetoothAdapter.isEnabled() == false && i <= 25) { //5秒
                                    Thread.sleep(200);
                                    i++;
                                }
                                // A successful enable clears the throttle, so a later failure can
                                // retry at once.
                                if (bluetoothAdapter.isEnabled()) {
                                    bluetoothStartTime = 0;
                                    bluetoothRetryCount = 0;
                                    DebugLog.log("BgLocationNotificationService", "iBeacon startLeScan1-1 setting0");
                                }
                                DebugLog.log("BgLocationNotificationService", "iBeacon startLeScan1-1");
                                if (bluetoothAdapter.isEnabled() && bleScanning == false) {
                                    DebugLog.log("BgLocationNotificationService", "iBeacon startLeScan1-2");
                                    // Restarts only while location scanning is active and no LE
                                    // scan is running. stopBleScan clears the bleEnabled that the
                                    // outer call left set, so startBleScan gets past its guard.
                                    if (MyApplication.relTimeLocationStarted && bleScanning == false) {
                                        DebugLog.log("BgLocationNotificationService", "iBeacon startLeScan1-3");
                                        stopBleScan();
                                        startBleScan();
                                    }
                                }
                            } catch (Exception e) {
                                DebugLog.log("BgLocationNotificationService", "iBeacon startLeScan1-1 error=" + e.toString());
                                e.printStackTrace();
                            }
                        }
                    });
                }
                return;
            }

            Logger.log("cg","iBeacon startLeScan2");

            android.bluetooth.le.ScanSettings.Builder scanSettingsBuilder = new android.bluetooth.le.ScanSettings.Builder();
            // A report delay above zero puts the LE scanner in batch mode, so results arrive
            // through onBatchScanResults.
            scanSettingsBuilder.setReportDelay(100);
            scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            android.bluetooth.le.ScanSettings settings= scanSettingsBuilder.build();
            leScanner = bluetoothAdapter.getBluetoothLeScanner();

            // Each advertisement the parser recognizes gets the current time as lastSeen and in
            // its timestamps (capped at 30) before recordBleDevice merges it with the stored
            // entry.
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] record) {
                    BleScanParser.BeaconEntry entry = BleScanParser.parse(device, rssi, record);
                    if (entry != null) {
                        entry.timestamps.add(System.currentTimeMillis());
                        entry.lastSeen = System.currentTimeMillis();
                        if (entry.timestamps.size() > 30) entry.timestamps.remove(0);
                        recordBleDevice(entry);
                    }
                }
            };
            bluetoothAdapter.startLeScan(leScanCallback);

            scanCallback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
                    // Every batched result goes through the same parsing and recording as the
                    // legacy path; a parse failure skips only that result.
                    for (int i = 0; i < results.size(); i++) {
                        android.bluetooth.le.ScanResult result = results.get(i);
                        BluetoothDevice device = result.getDevice();
                        int rssi = result.getRssi();
                        android.bluetooth.le.ScanRecord scanRecord = result.getScanRecord();
                        byte [] bytes = scanRecord.getBytes();
                        try {
                            BleScanParser.BeaconEntry entry = BleScanParser.parse(device, rssi, bytes);
                            if (entry != null) {
                                entry.timestamps.add(System.currentTimeMillis());
                                entry.lastSeen = System.currentTimeMillis();
                                if (entry.timestamps.size() > 30) entry.timestamps.remove(0);
                                recordBleDevice(entry);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after every batch, even an empty one, so task -1048 is restarted each
                    // time results are delivered.
                    try {
                        TaskHandler.cancelTask(-1047);
                        TaskHandler.cancelTask(-1048);
                        TaskHandler.startTask(-1048);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onBatchScanResults(results);
                }
                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }
            };
            // A list holding a single empty filter matches every device.
            List<android.bluetooth.le.ScanFilter> scanFilterList = Collections.singletonList(new android.bluetooth.le.ScanFilter.Builder().build());
            leScanner.startScan(scanFilterList, settings, scanCallback);
            // Set only after both scans have started. An exception above leaves it false while
            // bleEnabled stays true.
            bleScanning = true;
            Logger.log("cg","iBeacon startLeScan finished");

        }
        catch(Exception e){
            Logger.log("cg","iBeacon startLeScan error=" + e.toString());
            e.printStackTrace();
        }

    }

    //开启wifi搜索，这样周围的wifi热点的数据才会被记录

    public void startWifiScan(){

        // Creates the WifiManager once and reuses it. Setting wifiScanning lets the polling thread
        // read and merge scan results.
        Logger.log("BgLocationNotificationService", "start scan wifi1");
        if (wifiManager == null) {
            wifiManager = ((WifiManager) getSystemService(WIFI_SERVICE));
        }
        if (wifiManager != null) {
            wifiScanning = true;
            Logger.log("BgLocationNotificationService", "start scan wifi2");
            // startScan only requests a scan; the polling thread later reads the results through
            // getScanResults.
            wifiManager.startScan();
            wifiLastScanTime = System.currentTimeMillis();
            Logger.log("BgLocationNotificationService", "start scan wifi3");
        }
    }

    /**
     * Clears both flags first, so startBleScan can run again even if no scanner was ever created.
     * The tasks and scanners are touched only when an LE scanner and its callback exist, and each
     * step has its own try so one failure does not skip the rest.
     */
    public void stopBleScan(){
        try {
            bleEnabled = false;
            bleScanning = false;

            if(leScanner != null && scanCallback != null) {
                try {
                    TaskHandler.cancelTask(-1047);
                    TaskHandler.cancelTask(-1048);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if(leScanner != null && scanCallback != null) {
                        leScanner.stopScan(scanCallback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if(leScanCallback != null && bluetoothAdapter != null) {
                        bluetoothAdapter.stopLeScan(leScanCallback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Clears wifiScanning and the access-point cache. The WifiManager reference is kept for reuse
     * by startWifiScan.
     */
    public void stopWifiScan(){
        wifiScanning = false;

        if (wifiApCache != null) {
            wifiApCache.clear();
        }
    }

    /**
     * Static, with a weak reference, so the long-lived static handler does not keep a destroyed
     * service alive. If the service has been collected, get() returns null and the resulting
     * exception is caught and logged below.
     */
    public static class MyHandler extends Handler {
        private WeakReference<BgLocationNotificationService> serviceRef;

        public MyHandler(BgLocationNotificationService service) {
            serviceRef = new WeakReference<BgLocationNotificationService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // SCAN_BLE restarts both scan paths in place with the same batch settings without
                // touching bleEnabled, and starts task -1047 instead of -1048.
                if (msg.what == SCAN_BLE) {
                    Logger.log("cg","iBeacon onBatchScanResults timeout restart");
                    if (serviceRef.get().leScanner != null && serviceRef.get().scanCallback != null) {

                        android.bluetooth.le.ScanSettings.Builder scanSettingsBuilder = new android.bluetooth.le.ScanSettings.Builder();
                        scanSettingsBuilder.setReportDelay(100);
                        scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                        android.bluetooth.le.ScanSettings settings = scanSettingsBuilder.build();

                        try {
                            TaskHandler.cancelTask(-1047);
                            TaskHandler.cancelTask(-1048);
                            TaskHandler.startTask(-1047);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (serviceRef.get().leScanner != null && serviceRef.get().scanCallback != null) {
                                serviceRef.get().leScanner.stopScan(serviceRef.get().scanCallback);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (serviceRef.get().leScanCallback != null && serviceRef.get().bluetoothAdapter != null) {
                                serviceRef.get().bluetoothAdapter.stopLeScan(serviceRef.get().leScanCallback);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (serviceRef.get().leScanCallback != null && serviceRef.get().bluetoothAdapter != null) {
                                serviceRef.get().bluetoothAdapter.startLeScan(serviceRef.get().leScanCallback);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        List<android.bluetooth.le.ScanFilter> scanFilterList = Collections.singletonList(new android.bluetooth.le.ScanFilter.Builder().build());
                        serviceRef.get().leScanner.startScan(scanFilterList, settings, serviceRef.get().scanCallback);
                    }
                } else if (msg.what == RESTART_BLE) {
                    // Stops first, because startBleScan returns at once while bleEnabled is set.
                    serviceRef.get().stopBleScan();
                    serviceRef.get().startBleScan();
                } else if (msg.what == 3) {
                    // Full restart: stopLocationScan, then startScanning, which bumps
                    // scanGeneration and re-registers everything. If the alert-location screen is
                    // open, stopLocationScan keeps the listeners, and startScanning removes and
                    // re-adds them anyway.
                    serviceRef.get().stopLocationScan();
                    serviceRef.get().startScanning();
                }

            } catch (Exception e) {
                DebugLog.log("BgLocationNotificationService", "error=" + e.toString());
                e.printStackTrace();
            }

            super.handleMessage(msg);
        }
    }
}
