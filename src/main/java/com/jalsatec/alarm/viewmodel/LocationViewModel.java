/*
 * Gathers the device's position and nearby radio signals and publishes them through public static
 * fields that other code reads. start2 resets that shared state, then registers platform
 * LocationManager listeners, Google fused location updates when checkPlayServices passes, a BLE
 * beacon scan when DeviceInfo.autoReconnect is set, and a Wi-Fi polling thread when
 * DeviceInfo.keepAlive is set; stopAllScans tears these down. Each location callback stores its
 * fix and arrival time, then calls updateBestLocation, which picks one source and writes latitude,
 * longitude, accuracy and locationType. Beacon results flow through addDevice into devices, Wi-Fi
 * results through collectWifiList into wifiRecords, and MyHandler restarts the BLE scan when it
 * receives message 1.
 */
package com.jalsatec.alarm.viewmodel;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.timer.task.TaskScheduler;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.BatchInfo;
import ble.BleScanParser;
import logging.DebugLog;
import logging.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Most results are static, so they outlive this instance and are shared by every instance; a
 * second view model started with start2 clears and overwrites what the first one published.
 */
public class LocationViewModel extends AndroidViewModel {
    WifiManager wifiManager;
    final String tag = "LocationViewModel";
    /**
     * Beacons seen recently, one entry per address; addDevice replaces an existing entry in place
     * and drops others not seen for over a minute.
     */
    public static ArrayList<BleScanParser.BeaconEntry> devices = new ArrayList<BleScanParser.BeaconEntry>();
    /**
     * 0 means no fix, 1 means the fix came from the fused provider, 2 means it came from a
     * LocationManager provider; set only by updateBestLocation and reset by start2.
     */
    public static int locationType = 0;
    /**
     * All three are zeroed at the start of every updateBestLocation call, so a reader sees 0
     * whenever no source currently holds a fix.
     */
    public static double latitude = 0, longitude = 0, accuracy = 0;
    /**
     * Set by start2 and cleared by stopAllScans; the Bluetooth retry task and the GPS
     * onProviderEnabled callback only restart the beacon scan while it is true.
     */
    public static boolean scanning = false;
    public static String statusText = "";
    private LocationManager locationManager;
    /**
     * Doubles as the stop signal for the Wi-Fi thread in start2: clearing it through stopWifiScan
     * makes the loop exit after its current sleep.
     */
    public static boolean wifiEnabled = false;
    /**
     * Timestamp of the published fix as reported by Location.getTime, unlike the *LocationTime
     * fields below, which hold the wall-clock time the callback arrived.
     */
    long locationTime = 0;
    private BluetoothLeScanner leScanner; //蓝牙扫描
    /**
     * Becomes true the first time the fused callback reports location available and is not set
     * back to false anywhere in this class; while true, the platform listeners ignore their
     * updates and updateBestLocation uses only fusedLocation.
     */
    private boolean fusedAvailable = false;
    /**
     * True only between a successful startScan and the next stopIBeaconScan; the Bluetooth retry
     * task checks it to avoid starting a second scan.
     */
    private boolean scanRunning = false;
    private LocationListener gpsListener;           //gps
    private LocationCallback fusedCallback;         //google fused
    private LocationListener networkListener;       //网络定位
    private LocationListener bestListener;          //其他location provider
    private ScanCallback scanCallback;
    private Location fusedLocation;
    private Location networkLocation;
    private Location bestLocation;
    private Location gpsLocation;
    /**
     * Arrival times in wall-clock milliseconds, written next to each stored fix;
     * updateBestLocation compares them to decide how fresh each source is, and 0 means that source
     * has not reported yet.
     */
    private long bestLocationTime = 0;
    private long gpsLocationTime = 0;
    private long networkLocationTime = 0;
    private long fusedLocationTime = 0;
    private BluetoothAdapter bluetoothAdapter;//蓝牙适配器
    private BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * Volatile so the running Wi-Fi thread sees a replacement; the loop in start2 exits once this
     * no longer points to itself.
     */
    private volatile Thread wifiThread;

    public static ConcurrentHashMap<String, BatchInfo> wifiRecords = new ConcurrentHashMap<>();//最近十分钟的WifiInfo
    /**
     * Static and replaced by each constructor call, so it refers to the most recently created view
     * model.
     */
    public static MyHandler handler;

    private Context context;

    public LocationViewModel(@NonNull Application application) {
        super(application);
        context = application;
        handler = new MyHandler(LocationViewModel.this);
    }

    /**
     * Returns false only when Play Services reports a user-resolvable error code; success and any
     * other code both return true.
     */
    private boolean checkPlayServices(Context ctx) {
        boolean available = true;
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx);
        if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode))
            available = false;
        return available;
    }

    /**
     * Throttle the Bluetooth-enable attempts made while the adapter is off; stopIBeaconScan and a
     * successful enable reset both to zero.
     */
    long scanRetryCount = 0, scanStartTime = 0;
    /**
     * Wall-clock time of the last WifiManager.startScan request, used by the Wi-Fi thread to space
     * requests at least 29 seconds apart.
     */
    long wifiScanTime = 0;


    /**
     * When Bluetooth is on, starts two scans that feed the same addDevice path: the legacy
     * startLeScan callback and a BluetoothLeScanner scan with batched results. When it is off, it
     * tries to switch Bluetooth on in the background and restarts the scan from there once it
     * comes up. Exceptions are logged and swallowed, so a failure leaves scanRunning false.
     */
    private void startIBeaconScan() {
        try {
            DebugLog.log(tag, "iBeacon startScaniBeacon 1");
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter.isEnabled()) {
                Logger.log("cg", "iBeacon startLeScan");
                ScanSettings.Builder builder = new ScanSettings.Builder();
                // A non-zero report delay makes the scanner deliver results through
                // onBatchScanResults instead of onScanResult, which is the only result method
                // overridden below.
                builder.setReportDelay(100);
                builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                ScanSettings settings = builder.build();
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
                leScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        Logger.log("cg", "iBeacon rssi=" + rssi);
                        BleScanParser.BeaconEntry device1 = BleScanParser.parse(device, rssi, scanRecord);
                        if (device1 != null) {
                            Logger.log("cg", "iBeacon notnull");
                            // A freshly parsed entry holds only this sighting; the list is capped
                            // at 30 here and addDevice later prepends the history of an existing
                            // entry with the same address.
                            device1.timestamps.add(System.currentTimeMillis());
                            device1.lastSeen = System.currentTimeMillis();
                            if (device1.timestamps.size() > 30) {
                                device1.timestamps.remove(0);
                            }
                            addDevice(device1);
                        }
                    }
                };
                // The legacy scan starts before the new-API callback is built, so its results may
                // reach addDevice before leScanner.startScan runs.
                bluetoothAdapter.startLeScan(leScanCallback);
                scanCallback = new ScanCallback() {

                    @Override
                    public void onBatchScanResults(List<ScanResult> results) {
                        Logger.log("cg", "iBeacon onBatchScanResults size=" + results.size());
                        for (int i = 0; i < results.size(); i++) {
                            ScanResult result = results.get(i);
                            BluetoothDevice device = result.getDevice();
                            int rssi = result.getRssi();
                            // Each result is parsed inside its own try block, so a bad
                            // advertisement is logged and skipped without losing the rest of the
                            // batch.
                            byte[] scanRecord = result.getScanRecord().getBytes();
                            try {
                                BleScanParser.BeaconEntry device1 = BleScanParser.parse(device, rssi, scanRecord);
                                if (device1 != null) {
                                    Logger.log("cg", "startScan2-1 iBeacon");
                                    device1.timestamps.add(System.currentTimeMillis());
                                    device1.lastSeen = System.currentTimeMillis();
                                    if (device1.timestamps.size() > 30) {
                                        device1.timestamps.remove(0);
                                    }
                                    addDevice(device1);
                                }
                            } catch (Exception e) {
                                Logger.log("cg", "startScan iBeacon3 error name=" + rssi + device.getName());
                                e.printStackTrace();
                            }
                        }
                        // After every batch the tasks with ids -2 and -1 are cancelled and -1 is
                        // scheduled again; the same ids are cancelled in stopIBeaconScan and
                        // rescheduled by MyHandler.
                        try {
                            TaskScheduler.cancelById(-2);
                            TaskScheduler.cancelById(-1);
                            TaskScheduler.scheduleById(-1);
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
                // An empty filter matches every advertisement, and BleScanParser.parse decides
                // which ones become beacons.
                ScanFilter filter = new ScanFilter.Builder().build();
                List<ScanFilter> list = Collections.singletonList(filter);
                // Settings and callback are stored in fields so MyHandler can stop and restart
                // this same scan later.
                leScanner.startScan(list, settings, scanCallback);
                scanRunning = true;
                DebugLog.log(tag, "iBeacon startLeScan finished");
            } else {
                DebugLog.log(tag, "iBeacon startLeScan1-0"
                        + " startTime=" + scanStartTime
                        + " current=" + System.currentTimeMillis());
                //蓝牙关闭时每隔30秒尝试开启，重试次数有限
                if (System.currentTimeMillis() - scanStartTime >= 30000L) {
                    // With the 30-second spacing checked above, at most six enable attempts are
                    // made (counts 0 to 5) until a successful enable or stopIBeaconScan resets the
                    // counter; scanStartTime starts at 0, so the first attempt runs immediately.
                    if (scanRetryCount <= 5) {
                        scanRetryCount++;
                        scanStartTime = System.currentTimeMillis();
                        // Runs on the shared executor because the wait below sleeps up to about
                        // five seconds.
                        AppBootstrap.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (bluetoothAdapter != null) {
                                        bluetoothAdapter.enable();
                                    }
                                    // Polls up to 26 times at 200 ms, roughly 5.2 seconds, and
                                    // leaves early as soon as the adapter reports enabled.
                                    for (int i = 0; bluetoothAdapter != null && !bluetoothAdapter.isEnabled() && i <= 25; i++) {
                                        Thread.sleep(200);
                                    }

                                    // A successful enable clears the throttle so a later outage
                                    // gets a fresh set of six attempts.
                                    if (bluetoothAdapter.isEnabled()) {
                                        scanStartTime = 0;
                                        scanRetryCount = 0;
                                        DebugLog.log(tag, "iBeacon startLeScan1-1 setting0");
                                    }
                                    DebugLog.log(tag, "iBeacon startLeScan1-1");

                                    // The scan restarts only if the caller still wants scanning,
                                    // nothing is already running and DeviceInfo.autoReconnect is
                                    // set; stopIBeaconScan runs first so callbacks from any
                                    // earlier attempt are removed.
                                    if (bluetoothAdapter.isEnabled()) {
                                        if (!scanRunning) {
                                            DebugLog.log(tag, "iBeacon startLeScan1-2");
                                            if (scanning && !scanRunning) {
                                                DebugLog.log(tag, "iBeacon startLeScan1-3");
                                                if (DeviceInfo.autoReconnect) {
                                                    stopIBeaconScan();
                                                    startIBeaconScan();
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    DebugLog.log(tag, "iBeacon startLeScan1-1 error=" + e.toString());
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(tag, "iBeacon startLeScan error=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Clears scanning first so the Bluetooth retry task and the GPS enable callback stop
     * restarting the beacon scan, then stops beacons, platform listeners, fused updates and Wi-Fi;
     * each step has its own try block so one failure does not skip the others.
     */
    public void stopAllScans() {
        scanning = false;
        stopIBeaconScan();
        if (locationManager != null) {
            try {
                removeLocationListeners();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (fusedCallback != null) {
                FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(context);
                locationClient.removeLocationUpdates(fusedCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopWifiScan();
    }

    /**
     * Caller must have set locationManager; listeners still null because they were never created
     * are skipped.
     */
    private void removeLocationListeners() {
        if (gpsListener != null) {
            locationManager.removeUpdates(gpsListener);
        }
        if (networkListener != null) {
            locationManager.removeUpdates(networkListener);
        }
        if (bestListener != null) {
            locationManager.removeUpdates(bestListener);
        }
    }

    /**
     * Only clears the flag; the Wi-Fi thread notices it at its next loop check and exits, and
     * collectWifiList does nothing while it is false.
     */
    public void stopWifiScan() {
        wifiEnabled = false;
    }


    /**
     * Stops both scan APIs and clears the retry counters; the callback objects stay in their
     * fields, so MyHandler can still restart the scan afterwards.
     */
    public void stopIBeaconScan() {
        scanRunning = false;
        scanStartTime = 0;
        scanRetryCount = 0;

        try {
            TaskScheduler.cancelById(-2);
            TaskScheduler.cancelById(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leScanner != null && scanCallback != null) {
                DebugLog.log(tag, "stopiBeaconScan1");
                leScanner.stopScan(scanCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leScanCallback != null && bluetoothAdapter != null) {
                DebugLog.log(tag, "stopiBeaconScan2");
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.log(tag, "stopiBeaconScan3");
    }

    /**
     * Holds the view model only weakly, so the static handler field does not keep a cleared view
     * model alive; once it is collected, messages are ignored.
     */
    public static class MyHandler extends Handler {
        private WeakReference<LocationViewModel> model;

        public MyHandler(LocationViewModel model) {
            this.model = new WeakReference<LocationViewModel>(model);
        }

        /**
         * Message 1 restarts both BLE scans with the stored callbacks; other message codes only
         * reach the base Handler.
         */
        @Override
        public void handleMessage(@NonNull Message msg) {

            try {
                if (model.get() != null) {
                    switch (msg.what) {
                        case 1:
                            DebugLog.log(model.get().tag, "iBeacon onBatchScanResults timeout restart");
                            if (model.get().leScanner != null && model.get().scanCallback != null) {
                                ScanSettings.Builder builder = new ScanSettings.Builder();
                                builder.setReportDelay(100);
                                builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                                ScanSettings settings = builder.build();
                                // The new-API scan is stopped before task -2 is scheduled and
                                // again afterwards, and it is restarted only at the end with the
                                // same empty filter and batch settings used by startIBeaconScan.
                                model.get().leScanner.stopScan(model.get().scanCallback);
                                try {
                                    TaskScheduler.cancelById(-2);
                                    TaskScheduler.cancelById(-1);
                                    TaskScheduler.scheduleById(-2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (model.get().leScanner != null && model.get().scanCallback != null) {
                                        model.get().leScanner.stopScan(model.get().scanCallback);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (model.get().leScanCallback != null && model.get().bluetoothAdapter != null) {
                                        // The legacy scan is started here with the stored callback
                                        // without being stopped first in this method.
                                        model.get().bluetoothAdapter.startLeScan(model.get().leScanCallback);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                model.get().leScanner.startScan(Collections.singletonList(new ScanFilter.Builder().build()), settings, model.get().scanCallback);
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Reads the cached Wi-Fi scan results, turns each into a BatchInfo record keyed by BSSID,
     * appends the sighting time to that BSSID's history, then drops records whose last sighting is
     * older than ten minutes. Does nothing while wifiEnabled is false.
     */
    public void collectWifiList() {
        if (wifiEnabled) {
            Logger.log(tag, "getWifiList1");
            // Read once before the loop so the connected network's BSSID can be matched against
            // every scan result.
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            List<android.net.wifi.ScanResult> results = null;
            try {
                // A failure here leaves results null, so the method records nothing and also skips
                // the pruning below.
                results = wifiManager.getScanResults();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (results != null) {
                Logger.log(tag, "getWifiList2");
                for (int i = 0; i < results.size(); i++) {
                    Logger.log(tag, "getWifiList3");
                    android.net.wifi.ScanResult scanResult = results.get(i);
                    String wifiBSSID = scanResult.BSSID;
                    String wifiSSID = scanResult.SSID;
                    int frequency = scanResult.frequency;
                    int level = scanResult.level;

                    long timestamp = scanResult.timestamp;

                    /**
                     * 当前连接的WIFI使用其连接信息和当前时间
                     */
                    boolean isConnected = false;

                    // ScanResult.timestamp is microseconds since boot; dividing by 1000 gives
                    // milliseconds, and the difference from elapsedRealtime is the age of the
                    // result. Example: now 1,000,000 ms, elapsedRealtime 500,000 ms, timestamp
                    // 490,000,000 µs gives an age of 10,000 ms and localtime 990,000.
                    long localtime = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - timestamp / 1000);

                    // For the network currently connected, the live connection values and the
                    // current time replace the possibly older scan values.
                    if (wifiInfo != null && wifiInfo.getBSSID() != null && wifiInfo.getBSSID().equals(wifiBSSID)) {
                        wifiBSSID = wifiInfo.getBSSID();
                        wifiSSID = wifiInfo.getSSID();
                        level = wifiInfo.getRssi();
                        frequency = wifiInfo.getFrequency();
                        localtime = System.currentTimeMillis();
                        isConnected = true;
                    }
                    // BatchInfo is reused as a Wi-Fi record: label holds BSSID, description SSID,
                    // finished whether it is connected, done the signal level, total the frequency
                    // and batchNumber the sighting time.
                    BatchInfo wifiInfo1 = new BatchInfo();
                    wifiInfo1.setLabel(wifiBSSID);
                    wifiInfo1.setDescription(wifiSSID);
                    wifiInfo1.setFinished(isConnected);
                    wifiInfo1.setDone(level);
                    wifiInfo1.setTotal(frequency);
                    wifiInfo1.setBatchNumber(localtime);
                    Logger.log(tag, "BSSID="
                            + wifiBSSID
                            + " SSID="
                            + wifiSSID
                            + " frequency="
                            + frequency
                            + " level="
                            + level
                            + " isConnected="
                            + isConnected
                            + " scanResult.timestamp="
                            + scanResult.timestamp
                            + " localtime="
                            + System.currentTimeMillis());

                    // The new record replaces the old one each time, and only the timestamp
                    // history is carried over from it.
                    BatchInfo wifi = wifiRecords.get(wifiBSSID);
                    if (wifi != null) {
                        List<Long> timestampLiset = wifi.getItemIds();
                        // Removing the oldest entry only when there are more than ten keeps the
                        // history at 11 entries: at size 11 one is removed and one added, so it
                        // stays at 11.
                        if (timestampLiset.size() > 10) {
                            timestampLiset.remove(0);
                            timestampLiset.add(localtime);
                        } else {
                            timestampLiset.add(localtime);
                        }
                        wifiInfo1.setItemIds(timestampLiset);
                        wifiRecords.put(wifiBSSID, wifiInfo1);
                    } else {
                        List<Long> list = wifiInfo1.getItemIds();
                        list.add(localtime);
                        wifiInfo1.setItemIds(list);
                        wifiRecords.put(wifiBSSID, wifiInfo1);
                    }
                }//end for

                try {
                    // Removing entries while iterating is allowed on ConcurrentHashMap, whose
                    // key-set iterator is weakly consistent and does not throw
                    // ConcurrentModificationException.
                    Set<String> wifiRecordSets = wifiRecords.keySet();
                    Iterator<String> it = wifiRecordSets.iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        BatchInfo lastWifiInfo = wifiRecords.get(key);
                        if (System.currentTimeMillis() - lastWifiInfo.getBatchNumber() > 10 * 60 * 1000) {
                            wifiRecords.remove(key);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Registers up to three LocationManager listeners: GPS, network, and the best provider chosen
     * by criteria when that is neither of the two. Each listener stores its fix and arrival time,
     * then calls updateBestLocation, but only while fusedAvailable is false. SecurityException
     * from missing permission is logged rather than thrown.
     */
    public void startLocationUpdates() {
        try {
            //获取LocationManager 位置管理器
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Removes listeners from an earlier call so repeated starts do not register
            // duplicates.
            removeLocationListeners();
            //设置获取最佳定位提供者的条件
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE); //设置高精度
            criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);//设置高方向精度
            criteria.setPowerRequirement(Criteria.POWER_HIGH); //设置高功率要求
            // With enabledOnly false, a provider can be chosen even if it is currently disabled.
            String bestProvider = this.locationManager.getBestProvider(criteria, false);//获取最佳提供商
            // DeviceInfo.isSyncing tracks whether the GPS provider is enabled; the GPS listener's
            // enable and disable callbacks keep it updated.
            DeviceInfo.isSyncing = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            DebugLog.log(tag, "isGPSSupportLocation=" + DeviceInfo.isSyncing);

            try {
                gpsListener = new LocationListener() {

                    @Override
                    public void onLocationChanged(@NonNull Location location) {
                        if (location == null) {
                            Logger.log("cg", "onLocationChanged gps");
                        } else {
                            Logger.log("cg", "onLocationChanged gps la=" + location.getLatitude() + "longitude=" + location.getLongitude()
                                    + " provide=" + location.getProvider() + " getAccuracy=" + location.getAccuracy());
                        }
                        // Once fused location is available, GPS fixes are logged but not stored,
                        // so they cannot override the fused fix.
                        if (!fusedAvailable) {
                            gpsLocation = location;
                            gpsLocationTime = System.currentTimeMillis();
                            updateBestLocation();
                        }
                    }

                    // Losing service clears the stored fix but not gpsLocationTime, and
                    // updateBestLocation is not called here, so the published values change only
                    // at the next update from any source.
                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {
                        switch (i) {
                            case android.location.LocationProvider.AVAILABLE:
                                Logger.log("cg", "onStatusChanged gps AVAILABLE");
                                break;
                            case android.location.LocationProvider.OUT_OF_SERVICE:
                                Logger.log("cg", "onStatusChanged gps OUT_OF_SERVICE 服务区外时");
                                gpsLocation = null;
                                break;
                            case android.location.LocationProvider.TEMPORARILY_UNAVAILABLE:
                                Logger.log("cg", "onStatusChanged gps TEMPORARILY_UNAVAILABLE 暂停服务时");
                                gpsLocation = null;
                                break;
                        }
                    }

                    // GPS being switched back on also restarts the beacon scan when scanning is
                    // active and DeviceInfo.autoReconnect is set.
                    @Override
                    public void onProviderEnabled(@NonNull String s) {
                        DeviceInfo.isSyncing = true;
                        DebugLog.log(tag, "onLocationChanged onProviderEnabled provider=" + s);
                        if (scanning) {
                            if (DeviceInfo.autoReconnect) {
                                stopIBeaconScan();
                                startIBeaconScan();
                            }
                        }
                    }

                    // Clearing the fix and recomputing right away lets updateBestLocation fall
                    // back to network or best-provider data.
                    @Override
                    public void onProviderDisabled(@NonNull String s) {
                        DeviceInfo.isSyncing = false;
                        gpsLocation = null;
                        Logger.log("cg", "SOSServices onLocationChanged onProviderDisabled");
                        updateBestLocation();
                    }
                };
                // GPS updates at most every 10 seconds and only after moving at least 5 metres.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10 * 1000, 5, gpsListener);
            } catch (Exception e) {
                DebugLog.log(tag, "GPS requestLocationUpdates error=" + e.toString());
                e.printStackTrace();
            }
            try {
                networkListener = new LocationListener() {

                    @Override
                    public void onLocationChanged(@NonNull Location location) {

                        if (location == null) {
                            Logger.log("cg", "onLocationChanged network");
                        } else {
                            Logger.log("cg", "onLocationChanged network la=" + location.getLatitude() + "longitude=" + location.getLongitude()
                                    + " provide=" + location.getProvider() + " getAccuracy=" + location.getAccuracy());
                        }
                        if (!fusedAvailable) {
                            networkLocation = location;
                            networkLocationTime = System.currentTimeMillis();
                            updateBestLocation();
                        }
                    }

                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {
                        switch (i) {
                            case android.location.LocationProvider.AVAILABLE:
                                Logger.log("cg", "onStatusChanged network AVAILABLE");
                                break;
                            case android.location.LocationProvider.OUT_OF_SERVICE:
                                Logger.log("cg", "onStatusChanged network OUT_OF_SERVICE 服务区外时");
                                networkLocation = null;
                                break;
                            case android.location.LocationProvider.TEMPORARILY_UNAVAILABLE:
                                Logger.log("cg", "onStatusChanged network TEMPORARILY_UNAVAILABLE 暂停服务时");
                                networkLocation = null;
                                break;
                        }
                    }

                    @Override
                    public void onProviderEnabled(@NonNull String s) {
                        Logger.log("cg", "onLocationChanged network onProviderEnabled");
                    }

                    @Override
                    public void onProviderDisabled(@NonNull String s) {
                        networkLocation = null;
                        Logger.log("cg", "onLocationChanged network onProviderDisabled");
                        updateBestLocation();

                    }
                };

                // The network provider uses the same 10-second interval but a 10-metre minimum
                // distance.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10 * 1000, 10, networkListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Only a provider other than network and GPS gets its own listener, since those
                // two are already registered above.
                if (!bestProvider.equals(LocationManager.NETWORK_PROVIDER) && !bestProvider.equals(LocationManager.GPS_PROVIDER)) {
                    bestListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(@NonNull Location location) {
                            if (location == null) {
                                Logger.log("cg", "SOSServices onLocationChanged bestProvider=" + bestProvider);
                            } else {
                                Logger.log("cg", "SOSServices onLocationChanged bestProvider=" + bestProvider
                                        + "la=" + location.getLatitude()
                                        + "longitude=" + location.getLongitude()
                                        + " provide=" + location.getProvider() + " getAccuracy=" + location.getAccuracy());
                            }
                            if (!fusedAvailable) {
                                bestLocation = location;
                                bestLocationTime = System.currentTimeMillis();
                                updateBestLocation();
                            }
                        }

                        public void onProviderEnabled(@NonNull String provider) {
                            Logger.log("cg", "onLocationChanged fused onProviderEnabled");
                        }

                        public void onProviderDisabled(@NonNull String provider) {
                            bestLocation = null;
                            Logger.log("cg", "onLocationChanged fused onProviderDisabled");

                            updateBestLocation();
                        }
                    };
                    // Best-provider fixes go into bestLocation, which updateBestLocation treats as
                    // a third source.
                    locationManager.requestLocationUpdates(bestProvider, 10 * 1000, 10, bestListener);
                }
            } catch (SecurityException e) {
                Logger.log("jsmiith", "SOSServices error=" + e.toString());
            }
        } catch (SecurityException e) {
            Logger.log("jsmiith", "SOSServices error=" + e.toString());
        } catch (Exception e) {
            Logger.log("jsmith", "SOSServices-1 error=" + e.toString());
        }
    }

    /**
     * Recomputes the published fix from scratch: the fused fix when fusedAvailable is set,
     * otherwise a choice among GPS, network and best-provider fixes based on their arrival times.
     * Leaves everything at zero and locationType 0 when the selected source has no fix.
     */
    public void updateBestLocation() {
        // Resetting first means a source that was cleared, for example by onProviderDisabled,
        // stops being published on this call.
        latitude = 0;
        longitude = 0;
        accuracy = 0;
        locationType = 0;
        locationTime = 0;
        // While fused is available, a null fusedLocation publishes no fix even if platform fixes
        // are stored.
        if (fusedAvailable) {
            if (fusedLocation != null) {
                latitude = fusedLocation.getLatitude();
                longitude = fusedLocation.getLongitude();
                accuracy = fusedLocation.getAccuracy();
                locationTime = fusedLocation.getTime();
                locationType = 1;
            }
        } else {
            if (gpsLocation != null) {
                Logger.log("cg", "initGetLocation1 networkLocationGetTime=" + networkLocationTime
                        + " networkLocationGetTime-gpsLocationGetTime="
                        + (networkLocationTime - gpsLocationTime));
                // GPS is kept unless another source is both newer than the other fallback and more
                // than 30 seconds newer than GPS. Example: GPS arrived at 100 s, network at 140 s,
                // best never (0): 140 > 0 and 140 − 100 = 40 s > 30 s, so network wins; with
                // network at 120 s the gap is 20 s and GPS stays.
                if (networkLocation != null
                        && networkLocationTime > bestLocationTime
                        && (networkLocationTime - gpsLocationTime) > 30 * 1000) {
                    Logger.log("cg", "initGetLocation2");
                    latitude = networkLocation.getLatitude();
                    longitude = networkLocation.getLongitude();
                    accuracy = networkLocation.getAccuracy();
                    locationTime = networkLocation.getTime();
                    locationType = 2;
                } else if (bestLocation != null
                        && bestLocationTime > networkLocationTime
                        && (bestLocationTime - gpsLocationTime) > 30 * 1000) {
                    Logger.log("cg", "initGetLocation3");
                    latitude = bestLocation.getLatitude();
                    longitude = bestLocation.getLongitude();
                    accuracy = bestLocation.getAccuracy();
                    locationTime = bestLocation.getTime();
                    locationType = 2;
                } else {
                    // Reached whenever no other source is sufficiently newer, including when
                    // network and best have never reported.
                    Logger.log("cg", "initGetLocation4");
                    latitude = gpsLocation.getLatitude();
                    longitude = gpsLocation.getLongitude();
                    accuracy = gpsLocation.getAccuracy();
                    locationTime = gpsLocation.getTime();
                    locationType = 2;
                }
            } else if (networkLocation != null &&
                    (networkLocationTime > bestLocationTime
                            || bestLocation == null)) {
                // Without GPS, network wins if it arrived later than the best-provider fix or no
                // best-provider fix exists.
                latitude = networkLocation.getLatitude();
                longitude = networkLocation.getLongitude();
                accuracy = networkLocation.getAccuracy();
                locationTime = networkLocation.getTime();
                locationType = 2;
                //定位成功
            } else if (bestLocation != null) {
                // Reached only when the network fix is missing or older than the best-provider
                // fix.
                latitude = bestLocation.getLatitude();
                longitude = bestLocation.getLongitude();
                accuracy = bestLocation.getAccuracy();
                locationTime = bestLocation.getTime();
                locationType = 2;
            }
        }
    }

    /**
     * Requests fused updates on the calling thread's looper, so the callbacks run on that thread.
     * If neither fine nor coarse location permission is granted, nothing is registered and
     * fusedCallback keeps its previous value.
     */
    public void startFusedLocation() {
        try {
            LocationRequest mLocationRequest = new LocationRequest();
            // Fused fixes are requested every 4.5 seconds, more often than the 10-second platform
            // listeners.
            mLocationRequest.setInterval(4500);
            mLocationRequest.setFastestInterval(4500);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // Either permission is enough; the request is skipped only when both are missing.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // TODO: Consider calling
                //    ActivityCompat#requestPermissions
                // here to request the missing permissions, and then overriding
                //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                //                                          int[] grantResults)
                // to handle the case where the user grants the permission. See the documentation
                // for ActivityCompat#requestPermissions for more details.
                Logger.log("cg", "checkSelfPermission no location permission1");
            } else {
                // Any fused result or availability change reaches updateBestLocation only through
                // onLocationResult.
                fusedCallback = new LocationCallback() {
                    @Override
                    public void onLocationAvailability(LocationAvailability locationAvailability) {
                        Logger.log("GoogleApiClient", "onLocationAvailability=" + locationAvailability.isLocationAvailable());
                        if (locationAvailability.isLocationAvailable()) {
                            fusedAvailable = true;
                        }
                        // Unavailability clears only the fused fix; fusedAvailable stays true, so
                        // updateBestLocation publishes no fix until fused reports again.
                        if (!locationAvailability.isLocationAvailable() && fusedAvailable) {
                            fusedLocation = null;
                        }
                        super.onLocationAvailability(locationAvailability);
                    }

                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        try {
                            List<Location> locations = locationResult.getLocations();
                            Logger.log("cg", "onLocationResult=" + locations.size());
                            if (locations.size() > 0) {
                                // A result can hold several locations; the last one in the list is
                                // used.
                                Location location = locations.get(locations.size() - 1);
                                Logger.log("cg", "FusedLocationProviderClient getAccuracy=" + location.getAccuracy());
                                fusedLocation = location;
                                fusedLocationTime = System.currentTimeMillis();
                                updateBestLocation();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        super.onLocationResult(locationResult);
                    }
                };

                FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(context);
                // Looper.myLooper() is null on a thread without a looper, so this is meant to be
                // called from a looper thread such as the main thread.
                locationClient.requestLocationUpdates(mLocationRequest, fusedCallback,
                        Looper.myLooper());
            }
        } catch (Exception ex) {
            Logger.log("GoogleApiClient", "onConnected error=" + ex.toString());
        }
    }

    /**
     * Starting point for a collection session: clears published and collected data, then starts
     * each source. Beacon and Wi-Fi collection are each stopped before being started, so calling
     * start2 again replaces them instead of running them twice.
     */
    public void start2() {
        this.scanning = true;
        locationType = 0;
        latitude = 0;
        longitude = 0;
        accuracy = 0;
        statusText = "";
        // devices and wifiRecords are static, so this clearing also affects anything still reading
        // data from an earlier session.
        devices.clear();
        wifiRecords.clear();
        boolean googleAvailable = checkPlayServices(context);
        // Platform listeners are registered even when fused updates will follow; they stop feeding
        // results once fusedAvailable turns true.
        startLocationUpdates();

        if (googleAvailable) {
            startFusedLocation();
        }

        if (DeviceInfo.autoReconnect) {
            stopIBeaconScan();
            startIBeaconScan();
        }
        if (DeviceInfo.keepAlive) {
            stopWifiScan();
            startWifiScan();
            // Each call creates a new thread; assigning it to wifiThread makes any older thread
            // fail the identity check and exit after its sleep.
            wifiThread = new Thread() {
                @Override
                public void run() {
                    // Exits when stopWifiScan clears wifiEnabled or a newer start2 call replaces
                    // wifiThread.
                    while (wifiEnabled && wifiThread == this) {
                        if (wifiManager != null) {
                            // A fresh scan is requested at most every 29 seconds, while
                            // collectWifiList reads the cached results on every loop.
                            if ((System.currentTimeMillis() - wifiScanTime) >= 29 * 1000) {
                                wifiManager.startScan();
                                wifiScanTime = System.currentTimeMillis();
                                Logger.log("LocationViewModel", "start scan wifi test");
                            }
                        }
                        collectWifiList();
                        try {
                            // The loop period comes from DeviceInfo.CONNECT_TIMEOUT_MS; an
                            // interrupt is logged and the loop continues.
                            Thread.sleep(DeviceInfo.CONNECT_TIMEOUT_MS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    super.run();
                }
            };
            wifiThread.start();
        }

    }

    /**
     * Merges a new sighting into devices. A matching address replaces the old entry at the same
     * index, with the old timestamps placed before the new ones; entries older than 60 seconds
     * that come before the match are removed along the way, and an unmatched device is appended at
     * the end.
     */
    private void addDevice(BleScanParser.BeaconEntry device) {
        if (device == null) {
            Logger.log(tag, "addDevice return1");
            return;
        }
        for (int i = 0; i < devices.size(); i++) {
            // Addresses are compared with equals, so each address should appear at most once in
            // the list.
            if (devices.get(i).address.equals(device.address)) {
                if (devices.get(i).timestamps.size() >= 30)
                    devices.get(i).timestamps.remove(0);
                // The old history is trimmed to at most 29 before being prepended to the new
                // sighting's entries.
                device.timestamps.addAll(0, devices.get(i).timestamps);
                // Inserting after index i and then removing index i puts the new entry exactly
                // where the old one was.
                devices.add(i + 1, device);
                devices.remove(i);
                Logger.log(tag, "addDevice return");
                return;
            } else {
                Logger.log(tag, "addDevice time=" + System.currentTimeMillis()
                        + " latestUpdateTime=" + devices.get(i).lastSeen + ", " + (System.currentTimeMillis() - devices.get(i).lastSeen));
                // Stale entries are removed during the search, and i is decremented so the element
                // shifted into this index is checked next.
                if ((System.currentTimeMillis() - devices.get(i).lastSeen) > (60 * 1000)) {
                    devices.remove(i);
                    i--;
                }
            }
        }
        // Reached when no address matched; stale entries found along the way are already gone.
        devices.add(device);
    }

    /**
     * Gets the WifiManager from the application on first use, sets wifiEnabled and requests an
     * initial scan; collectWifiList relies on wifiManager being set here.
     */
    public void startWifiScan() {
        Logger.log("LocationViewModel", "start scan wifi1");
        if (wifiManager == null) {
            // The WifiManager comes from the application instance rather than the stored context.
            wifiManager = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        }
        if (wifiManager != null) {
            wifiEnabled = true;
            Logger.log("LocationViewModel", "start scan wifi2");
            // The scan request time is recorded so the Wi-Fi thread waits 29 seconds before
            // requesting the next scan.
            wifiManager.startScan();
            wifiScanTime = System.currentTimeMillis();
            Logger.log("LocationViewModel", "start scan wifi3");
        }
    }
}
