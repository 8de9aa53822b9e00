/*
 * Lets the user pick or send a location on a map. In send mode this is their own current position;
 * in choose mode (the isChooseTipLocation extra) it is a point they tap or one passed in through
 * the intent. A pooled background loop polls MyApplication's last fix every few seconds, stores it
 * in currentLatLng and posts message 2 to the static MyHandler, which recentres the marker and
 * camera. searchPlaces asks HttpAPIUtils for a reverse-geocoded address and for nearby places, and
 * its callbacks merge those with cached and beacon places into placeList before message 1 rebuilds
 * the list view. The chosen place goes back through setResult as latitude, longitude and address
 * extras.
 */
package com.zallania.jalsatec.activity.myservice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.LocationInfoAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.entity.PlaceInfo2;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.service.BgLocationNotificationService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.support.CoordinateTransform;
import com.zallania.support.GeoDistance;

import api.HttpCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import logging.DebugLog;

/**
 * Several parts of this class share state: the UI thread, the polling runnable on
 * LoginActivity.threadPool and the HttpAPIUtils callbacks. The fields currentLatLng, destLatLng,
 * userPicked and followMyLocation decide which point the marker shows and which point searchPlaces
 * queries. A change to any of these flags has to be checked against animateToLatLng,
 * refreshLocation and searchPlaces together.
 */
public class LocationActivity extends BaseFragmentActivity implements View.OnClickListener{
    LocationInfoAdapter adapter = null;

    public final int kind = 2;
    private ImageView backBtn;
    private TextView sendView;
    /**
     * Point chosen in choose mode: a map tap, the intent's preset point, or the transformed
     * current position. When the user is not following the device, searchPlaces queries it
     * directly without another CoordinateTransform pass. Nothing in this class sets it back to
     * null.
     */
    private LatLng destLatLng;
    /**
     * Raw fix copied from MyApplication.getMyLatLngOrZero by the polling loop and by message 3.
     * Every place that draws it, returns it or sends it to HttpAPIUtils first runs it through
     * CoordinateTransform.transformCoordinates, taking index 0 as latitude and index 1 as
     * longitude.
     */
    private LatLng currentLatLng;
    /**
     * Rows shown in the list view, rebuilt by the nearby-places callback. MyHandler copies the
     * list (not the entries) into each new adapter, so a later clear here does not empty the rows
     * already on screen.
     */
    List<PlaceInfo2> placeList = new ArrayList<PlaceInfo2>();
    int screenHeight2 = 0;
    /**
     * Keeps the polling loop alive. It is set true in onCreate and false on every exit: back,
     * send, cancel, onDestroy, and onResume when the app is no longer active.
     */
    boolean running = false;
    private GoogleMap map;
    /**
     * Choose mode, read in initHeadView. The send text reads OK, a left text button replaces the
     * back arrow, map taps move the marker, and the result is built from destLatLng or the
     * selected row rather than from the device fix.
     */
    boolean isChooseTip = false;
    TextView commonLeftView;
    private boolean locationFlag;
    boolean extraFlag = false;
    boolean optionFlag = false;
    int counter = 0;
    ProgressBar progressBar;
    TextView searchErrorView;
    /**
     * Copied from MyApplication.googlePlayAvailable in onCreate. When false, the polling loop
     * never starts, and refreshLocation, animateToLatLng, animateToPlace, the send button and
     * stopGpsServiceIfUnused all return without acting.
     */
    private boolean isFeatureOn = false;
    /**
     * Reused for the single picked or sent marker. Each move removes marker, changes this object's
     * position and icon, and adds it again. Taps are ignored until it exists, and it is first
     * created near the end of onMapReady.
     */
    private MarkerOptions markerOptions;
    ImageView mapTypeButton;
    View mapTypeView, mapTypeBgView;
    ImageView defaultMapButton, satelliteMapButton, addressUpdateView;
    ImageView closeMapTypeButton;
    Dialog gpsDialog;
    /**
     * Created in startLocationThread and kept static so the polling runnable and the HTTP
     * callbacks can post to it. It reaches the activity only through a weak reference.
     */
    public static MyHandler handler = null;
    private final static int LOCATION_TIMEOUT_MS = 30000;
    /**
     * True while the marker tracks the device rather than a picked point. In choose mode it also
     * decides whether searchPlaces queries the current position instead of destLatLng, and whether
     * beacon places are merged into the list.
     */
    boolean followMyLocation = true;
    /**
     * Address text passed in through the intent, keyed by latitude + "," + longitude. For example,
     * latitude 40.5 and longitude -74.25 give the key "40.5,-74.25". Lookups must build the key
     * the same way or they never hit.
     */
    Map<String, String> addressCache = new HashMap<>();
    /**
     * Places from BgLocationNotificationService.getBeaconPlaces for the raw current position.
     * searchPlaces fetches them only while this list is empty, so a non-empty result is reused
     * until animateToLatLng replaces it.
     */
    List<PlaceInfo2> nearbyPlaces = new ArrayList<>();
    /**
     * Per-search working copy of nearbyPlaces. It is cleared at the start of searchPlaces and
     * stripped of titles that duplicate the first row before being merged into placeList.
     */
    List<PlaceInfo2> myPlaces = new ArrayList<>();
    HttpAPIUtils httpApi;
    final String logTag = "LocationActivity";
    /**
     * Incremented before each pair of requests in searchPlaces. Both callbacks drop any reply
     * whose id differs: if searches 4 and 5 overlap, late replies tagged 4 are ignored and only
     * replies tagged 5 touch placeList.
     */
    int requestId = 0;
    /**
     * Row for the queried point itself, rebuilt by every searchPlaces with the query coordinates
     * and MyApplication's location text. When that text is empty, the reverse-geocoding reply
     * fills in the title.
     */
    PlaceInfo2 currentPlace;
    /**
     * Set false when a search starts and true once its nearby reply has rebuilt placeList. The
     * reverse-geocoding reply edits placeList only when this is already true; otherwise the
     * pending nearby reply picks up the updated currentPlace itself.
     */
    boolean nearbyLoaded = false;
    /**
     * Must run after initView, because every view it touches is looked up there. The map type
     * panel opens from its button and closes from its background or close button. The two type
     * buttons change the map and swap icons only when the type actually differs, so pressing the
     * active one does nothing. Back, send and the left text view share onClick, and the refresh
     * icon calls refreshLocation.
     */
    private void setClickListeners() {
        // change map type listener
        mapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mapTypeView.setVisibility(View.VISIBLE);
            }
        });
        mapTypeBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mapTypeView.setVisibility(View.GONE);
            }
        });
        closeMapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mapTypeView.setVisibility(View.GONE);
            }
        });
        defaultMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // map stays null until onMapReady runs, so these taps do nothing before the
                    // map loads.
                    if (map != null
                            && map.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        defaultMapButton.setImageResource(R.mipmap.map_default);
                        satelliteMapButton.setImageResource(R.mipmap.map_satellite_1);
                    }
                } catch (Exception e) {
                }
            }
        });

        satelliteMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    if (map != null
                            && map.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        defaultMapButton
                                .setImageResource(R.mipmap.map_default_1);
                        satelliteMapButton
                                .setImageResource(R.mipmap.map_satellite);
                    }
                } catch (Exception e) {

                }
            }
        });
        backBtn.setOnClickListener(this);
        sendView.setOnClickListener(this);
        commonLeftView.setOnClickListener(this);

        addressUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLocation();
            }
        });
    }

    /**
     * Starts the camera at a fixed wide view, latitude 39 and longitude -100 at zoom 4, before any
     * fix is known. animateToLatLng or animateToPlace replace it later.
     */
    private void animateToDefaultView(GoogleMap googleMap) {
        LatLng info = new LatLng(39.0, -100.0);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(info).zoom(4).bearing(1).tilt(0).build();
        googleMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
    }
    /**
     * Row that the send button returns. It is static, reset in onCreate and onDestroy, and cleared
     * whenever a new search, map tap or refresh starts, so a row from an older list cannot be
     * sent. While it is set, animateToLatLng returns at once.
     */
    public static PlaceInfo2 selectedPlace;
    /**
     * Created in onCreate on the UI thread, so its messages run there; the polling runnable and
     * the HTTP callbacks use it to reach views. Message 1 rebuilds the list from placeList.
     * Message 2 recentres on currentLatLng. Message 3 refreshes from the application's fix when no
     * row is selected and the device is being followed.
     */
    public static class MyHandler extends Handler {
        private WeakReference<LocationActivity> activityRef;

        public MyHandler(LocationActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The adapter gets a copy, so clearing placeList later in searchPlaces or on a
                    // map tap leaves the displayed rows intact.
                    List<PlaceInfo2> placeList1 = new ArrayList<PlaceInfo2>();
                    placeList1.addAll(activityRef.get().placeList);
                    // The first row is preselected and shown on the map. Given the order
                    // searchPlaces builds, that row is the cached intent address or currentPlace
                    // whenever either was added.
                    if (placeList1.size() > 0) {
                        activityRef.get().selectedPlace = placeList1.get(0);
                        activityRef.get().animateToPlace(selectedPlace);
                    }
                    // The listener's flag tells whether the tapped row should also move the marker
                    // and camera, or only become the selection.
                    LocationInfoAdapter adapter1 = new LocationInfoAdapter(activityRef.get(), placeList1, new LocationInfoAdapter.OnLocationSelectListener() {
                        @Override
                        public void onLocationSelected(PlaceInfo2 place, boolean flag) {
                            activityRef.get().selectedPlace = place;
                            if (flag) {
                                activityRef.get().animateToPlace(selectedPlace);
                            }
                        }
                    });
                    activityRef.get().listView.setAdapter(adapter1);

                    // With no rows, the list is hidden and the search error text is shown instead.
                    // The progress bar is hidden in both cases.
                    if (activityRef.get().placeList.size() > 0) {
                        activityRef.get().listView.setVisibility(View.VISIBLE);
                        activityRef.get().progressBar.setVisibility(View.GONE);
                        if (activityRef.get().searchErrorView != null) {
                            activityRef.get().searchErrorView
                                    .setVisibility(View.GONE);
                        }

                    } else {

                        activityRef.get().listView.setVisibility(View.GONE);
                        activityRef.get().progressBar.setVisibility(View.GONE);

                        if (activityRef.get().searchErrorView != null) {
                            activityRef.get().searchErrorView
                                    .setVisibility(View.VISIBLE);
                        }

                    }

                    break;

                case 2:

                    try {

                        // The polling loop posts message 2 after each changed fix. animateToLatLng
                        // itself decides, from userPicked and followMyLocation, whether anything
                        // moves.
                        if (activityRef.get().currentLatLng != null) {

                            activityRef.get().animateToLatLng();

                        }

                    } catch (Exception ex) {
                    }
                    break;
                case 3:
                    // Does nothing when any row is marked selected or followMyLocation is false.
                    // Otherwise it copies a non-zero application fix into currentLatLng, queues
                    // message 2 and calls refreshLocation.
                    boolean isExitBeaconLocation = false;
                    for (int i = 0; i < activityRef.get().placeList.size(); i++) {
                        if (activityRef.get().placeList.get(i).isSelected()) {
                            isExitBeaconLocation = true;
                            break;
                        }
                    }
                    Log.i("LocationActivity", "isExitBeaconLocation=" + isExitBeaconLocation);
                    if (!isExitBeaconLocation && activityRef.get().followMyLocation) {
                        try {
                            if (MyApplication.getInstance().getMyLatLngOrZero() != null
                                    && MyApplication.getInstance().getMyLatLngOrZero().longitude != 0
                                    && MyApplication.getInstance().getMyLatLngOrZero().latitude != 0) {
                                activityRef.get().currentLatLng = new LatLng(
                                        MyApplication.getInstance().getMyLatLngOrZero().latitude,
                                        MyApplication.getInstance().getMyLatLngOrZero().longitude
                                );

                                // Message 2 is queued only while Constants.mContext, set in
                                // onCreate and onResume, is a LocationActivity.
                                if (Constants.mContext != null
                                        && Constants.mContext instanceof LocationActivity) {
                                    if (activityRef.get().handler != null) {
                                        activityRef.get().handler
                                                .sendEmptyMessage(2);
                                    }

                                }
                            }
                        } catch (Exception ex) {

                        }
                        // refreshLocation runs even when the application's fix is zero; in that
                        // case it only resets the flags and shows the progress bar.
                        activityRef.get().refreshLocation();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Binds the title bar and the list view, and switches the bar to choose mode when the
     * isChooseTipLocation extra is true. listView must be bound here before MyHandler or any map
     * callback sets an adapter on it.
     */
    private void initHeadView() {
        addressUpdateView = (ImageView) findViewById(R.id.iv_address_update);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        sendView = (TextView) findViewById(R.id.tv_send);
        commonLeftView = (TextView) findViewById(R.id.tv_common_left);

        TextView titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.LocationActivity_str1);
        sendView.setVisibility(View.VISIBLE);
        sendView.setText(R.string.Send);

        isChooseTip = getIntent().getBooleanExtra("isChooseTipLocation", false);
        if (isChooseTip) {
            sendView.setText(R.string.ok);
            backBtn.setVisibility(View.GONE);
            commonLeftView.setVisibility(View.VISIBLE);
        }

        listView = (ListView) findViewById(R.id.lv_location);
    }

    ListView listView;

    /**
     * Binds the map type panel, prebuilds the location-services dialog, calls initHeadView and
     * requests the map asynchronously. The dialog's positive button opens the system location
     * settings with request code 2. onActivityResult uses that code to show the dialog again while
     * location stays off. The dialog is shown here only when Constants.isLocationEnabled and
     * Constants.isArc are both false.
     */
    private void initView() {
        searchErrorView = (TextView) findViewById(R.id.tv_search_error);
        mapTypeButton = (ImageView) findViewById(R.id.iv_change_map_type);
        mapTypeView = findViewById(R.id.select_map_type_view);
        mapTypeBgView = findViewById(R.id.select_map_type_bg_view);
        defaultMapButton = (ImageView) findViewById(R.id.iv_map_default);
        satelliteMapButton = (ImageView) findViewById(R.id.iv_map_satellite);
        defaultMapButton.setImageResource(R.mipmap.map_default);
        satelliteMapButton.setImageResource(R.mipmap.map_satellite_1);
        closeMapTypeButton = (ImageView) findViewById(R.id.iv_close_map_type_pop);
        defaultMapButton.setImageResource(R.mipmap.map_default);
        satelliteMapButton.setImageResource(R.mipmap.map_satellite_1);
        MyMessageDialog.Builder builder1 = new MyMessageDialog.Builder(this);

        builder1.setMessageRes(R.string.open_gps_info);
        builder1.setTitleRes(R.string.gps_dialog_title);

        // Set the positive button
        builder1.setPositiveButtonRes(R.string.open_gps_button,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        try {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 2);
                        } catch (Exception ex) {

                        }
                    }
                });

        builder1.setNegativeButtonRes(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        gpsDialog = builder1.buildAlertDialog();
        // Not cancelable, so it closes only through one of its two buttons.
        gpsDialog.setCancelable(false);

        initHeadView();

        progressBar = (ProgressBar) findViewById(R.id.process_bar);
        // The progress bar stays visible until MyHandler handles message 1 for the first search.
        progressBar.setVisibility(View.VISIBLE);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        if (mapFragment != null) {
            // All map setup waits for this callback. Until it runs, map is null, and calls to
            // animateToLatLng or animateToPlace fail inside their own try blocks and only log.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;

                    if (map != null) {

                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                        UiSettings uisettings = map.getUiSettings();
                        uisettings.setTiltGesturesEnabled(false);
                        uisettings.setCompassEnabled(true);
                        uisettings.setMyLocationButtonEnabled(true);

                        // Starts at the fixed wide view; the recentre at the end of this callback
                        // replaces it once a fix is known.
                        animateToDefaultView(map);

                        map.setBuildingsEnabled(true);
                        map.setTrafficEnabled(true);

                        map.getUiSettings().setZoomControlsEnabled(false);
                        map.setIndoorEnabled(true);

                        // When either location permission is granted, the built-in my-location
                        // layer is switched off. The device position is drawn instead by
                        // showMyLocationMark, as a custom marker with an accuracy circle.
                        if (ContextCompat.checkSelfPermission(LocationActivity.this,
                                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(LocationActivity.this,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            map.setMyLocationEnabled(false);
                        }

                        // Choose mode only: a tap moves the picked marker there, stops following
                        // the device and starts a search at that point.
                        if (isChooseTip) {
                            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                                @Override
                                public void onMapClick(LatLng arg0) {
                                    if (markerOptions == null) {
                                        return;
                                    }
                                    // The tap resets the selection and shows the progress bar over
                                    // an empty list until the search reply posts message 1. The
                                    // current zoom is kept, not raised to 15 as in the animate
                                    // methods.
                                    if (arg0 != null) {
                                        userPicked = true;
                                        final LatLng latLng = arg0;
                                        selectedPlace = null;
                                        placeList.clear();
                                        List<PlaceInfo2> list = new ArrayList<>();
                                        LocationInfoAdapter adapter1 = new LocationInfoAdapter(LocationActivity.this, list,
                                                new LocationInfoAdapter.OnLocationSelectListener() {
                                                    @Override
                                                    public void onLocationSelected(PlaceInfo2 place, boolean isSelected) {
                                                        selectedPlace = place;
                                                        if (isSelected) {
                                                            animateToPlace(place);
                                                        }
                                                    }
                                                });
                                        listView.setAdapter(adapter1);
                                        listView.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.VISIBLE);
                                        if (searchErrorView != null)
                                            searchErrorView.setVisibility(View.GONE);
                                        float zoom_size = map.getCameraPosition().zoom;
                                        try {
                                            if (marker != null) {

                                                marker.remove();

                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        // Steps run in a fixed order: remove the old marker, point
                                        // markerOptions at the tap, rebuild the icon, add it, then
                                        // record markerLatLng so the polling loop can redraw the
                                        // marker at the same spot.
                                        markerOptions.draggable(false);
                                        followMyLocation = false;
                                        destLatLng = latLng;
                                        markerOptions.position(latLng);
                                        setMarkerIcon(markerOptions,
                                                R.mipmap.map_mark_icon);

                                        marker = map.addMarker(
                                                markerOptions);
                                        markerLatLng = new LatLng(
                                                latLng.latitude,
                                                latLng.longitude);

                                        CameraUpdate update = CameraUpdateFactory
                                                .newLatLngZoom(latLng,
                                                        zoom_size);
                                        map.animateCamera(update);

                                        // With userPicked true and followMyLocation false,
                                        // searchPlaces queries destLatLng and leaves beacon places
                                        // out of the list.
                                        markerPlaced = true;
                                        searchPlaces();
                                    }
                                }
                            });

                            // Choose mode can open with a preset point in the latitude and
                            // longitude extras. A point where both are exactly 0.0 counts as
                            // absent.
                            Intent intent = getIntent();

                            double latitude = intent.getDoubleExtra("latitude",
                                    0.0);
                            double longtitude = intent.getDoubleExtra(
                                    "longitude", 0.0);

                            String notice = intent.getStringExtra("address");

                            if (latitude != 0.0 || longtitude != 0.0) {
                                followMyLocation = false;
                                userPicked = true;
                                selectedPlace = null;
                                placeList.clear();
                                List<PlaceInfo2> list = new ArrayList<>();
                                LocationInfoAdapter adapter1 = new LocationInfoAdapter(LocationActivity.this, list,
                                        new LocationInfoAdapter.OnLocationSelectListener() {
                                            @Override
                                            public void onLocationSelected(PlaceInfo2 place, boolean isSelected) {
                                                selectedPlace = place;
                                                if (isSelected) {
                                                    animateToPlace(place);
                                                }
                                            }
                                        });
                                listView.setAdapter(adapter1);
                                listView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                                if (searchErrorView != null)
                                    searchErrorView.setVisibility(View.GONE);
                                try {
                                    if (marker != null) {

                                        marker.remove();

                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                markerOptions = new MarkerOptions();
                                markerOptions.draggable(false);

                                destLatLng = new LatLng(latitude,
                                        longtitude);
                                // A non-empty address extra is cached under the point's key, so
                                // the nearby reply lists it as the first row instead of a
                                // reverse-geocoded title.
                                if (notice != null && !notice.equals("")) {
                                    addressCache.put(latitude + "," + longtitude, notice);
                                }

                                markerOptions.position(destLatLng);
                                setMarkerIcon(markerOptions,
                                        R.mipmap.map_mark_icon);

                                marker = map.addMarker(markerOptions
                                );
                                markerLatLng = new LatLng(latitude, longtitude);


                                // Unlike a map tap, the preset point is shown at a fixed zoom of
                                // 15.
                                CameraUpdate update = CameraUpdateFactory
                                        .newLatLngZoom(destLatLng,
                                                15);
                                map.animateCamera(update);
                                markerPlaced = true;
                                searchPlaces();
                            }
                        }
                        // After recentring on a known fix, returning false lets the map run its
                        // default handling of the button as well.
                        map.setOnMyLocationButtonClickListener(
                                new GoogleMap.OnMyLocationButtonClickListener() {

                                    @Override
                                    public boolean onMyLocationButtonClick() {

                                        try {

                                            if (currentLatLng != null) {

                                                animateToLatLng();
                                            }

                                        } catch (Exception ex) {
                                        }

                                        return false;
                                    }
                                });

                        // The preset-point branch above builds its own MarkerOptions; this fresh
                        // one replaces it for later moves. The marker already added for the preset
                        // point stays on the map and in the marker field.
                        markerOptions = new MarkerOptions();

                        try {
                            // relTimeLocationStarted makes the shared location service restart at
                            // most once while the flag stays set. onResume applies the same rule.
                            if (!MyApplication.relTimeLocationStarted) {
                                MyApplication.relTimeLocationStarted = true;
                                MyApplication.getInstance().restartLocationService();
                            }
                        } catch (Exception ex) {

                        }
                        // If the polling loop stored a fix before the map loaded, recentre now
                        // instead of waiting for the next message 2.
                        if (currentLatLng != null) {

                            animateToLatLng();

                        }
                    }
                }
            });
        }

        if (!Constants.isLocationEnabled() && !Constants.isArc) {
            gpsDialog.show();
        }

    }

    /**
     * Creates the static handler every time, but starts the polling loop only when isFeatureOn.
     * The loop waits 3.5 seconds, then roughly every 3 seconds posts a UI task that redraws the
     * device marker. When the application's fix differs from currentLatLng, it copies the fix and
     * posts message 2. running is checked once per pass, so one more pass can run after the
     * activity closes.
     */
    private void startLocationThread() {
        handler = new MyHandler(this);
        if (isFeatureOn) {
            LoginActivity.threadPool.execute(new Runnable() {

                public void run() {
                    try {
                        Thread.sleep(3500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    while (running) {

                        try {
                            // Map objects are touched only on the UI thread, so drawing is posted
                            // there, while the comparison below runs on the pool thread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    if (MyApplication.getInstance().getMyLatLngOrZero() != null
                                            && MyApplication.getInstance().getMyLatLngOrZero().latitude != 0
                                            && MyApplication.getInstance().getMyLatLngOrZero().longitude != 0) {

                                        if (showMyLocationMark(
                                                MyApplication.getInstance().getMyLatLngOrZero(),
                                                MyApplication.getInstance().getLocationAccuracyF())) {

                                            // When the device marker was redrawn, the picked
                                            // marker is removed and added again at markerLatLng,
                                            // which makes it the most recently added marker. Its
                                            // icon follows the mode.
                                            if (marker != null
                                                    && markerLatLng != null) {
                                                marker.remove();

                                                if (markerOptions != null) {
                                                    if (isChooseTip) {
                                                        markerOptions
                                                                .position(markerLatLng);
                                                        setMarkerIcon(
                                                                markerOptions,
                                                                R.mipmap.map_mark_icon);

                                                    } else {
                                                        markerOptions
                                                                .position(markerLatLng);
                                                        setRedMarkerIcon(markerOptions,
                                                                R.mipmap.red_marker);
                                                    }

                                                    marker = map
                                                            .addMarker(
                                                                    markerOptions);
                                                }
                                            }
                                        }
                                    }
                                }
                            });


                            // A zero latitude or longitude from the application counts as no fix
                            // anywhere in this loop. A fix equal to currentLatLng, compared
                            // exactly, skips the message 2 step.
                            if (currentLatLng != null
                                    && MyApplication.getInstance().getMyLatLngOrZero() != null
                                    && MyApplication.getInstance().getMyLatLngOrZero().longitude != 0
                                    && MyApplication.getInstance().getMyLatLngOrZero().latitude != 0
                            ) {
                                // skip the update while the position is unchanged
                                if (currentLatLng.latitude == MyApplication.getInstance().getMyLatLngOrZero().latitude
                                        && currentLatLng.longitude == MyApplication.getInstance().getMyLatLngOrZero().longitude
                                ) {
                                    Logger.log("janedoe", "LocationActivity continue");
                                    try {
                                        Thread.sleep(3000);


                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();

                                    }
                                    continue;
                                }
                            }

                        } catch (Exception ex) {

                        }

                        try {

                            if (MyApplication.getInstance().getMyLatLngOrZero() != null
                                    && MyApplication.getInstance().getMyLatLngOrZero().latitude != 0
                                    && MyApplication.getInstance().getMyLatLngOrZero().longitude != 0) {

                                // currentLatLng keeps the raw fix; the transform is applied where
                                // the fix is drawn or queried.
                                currentLatLng = new LatLng(
                                        MyApplication.getInstance().getMyLatLngOrZero().latitude,
                                        MyApplication.getInstance().getMyLatLngOrZero().longitude
                                );
                                if (Constants.mContext != null
                                        && Constants.mContext instanceof LocationActivity) {

                                    if (handler != null) {
                                        handler.sendEmptyMessage(2);
                                    }

                                }
                            }

                        } catch (Exception ex) {

                        }

                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }

                    }
                }
            });// end of run thread
        }
    }

    /**
     * myLocationMarker and myLocationCircle show the device position drawn by showMyLocationMark.
     * marker and markerLatLng hold the picked or sent position, and markerLatLng lets the polling
     * loop re-add marker without recomputing its point.
     */
    Marker myLocationMarker;
    Circle myLocationCircle;
    Marker marker;
    LatLng markerLatLng;

    /**
     * Renders red_marker_option with its label hidden and the given image, then sets that bitmap
     * as the marker icon. Send mode uses it for the single marker.
     */
    private void setRedMarkerIcon(MarkerOptions markerOptions, int res) {

        View markerView = LayoutInflater.from(this).inflate(
                R.layout.red_marker_option, null);

        TextView namePop = (TextView) markerView
                .findViewById(R.id.tv_marker_info);
        ImageView markerIcon = (ImageView) markerView
                .findViewById(R.id.iv_marker_icon);
        namePop.setVisibility(View.GONE);

        markerIcon.setImageResource(res);

        markerOptions.icon(BitmapDescriptorFactory
                .fromBitmap(viewToBitmap(this, markerView)));

    }

    /**
     * Chooses the layout by resource. map_mark_icon is drawn through send_alert_location_marker;
     * any other image goes through choose_location_marker_option with its label hidden. The
     * inflated view is never attached to a window; viewToBitmap measures and draws it offscreen.
     */
    private void setMarkerIcon(MarkerOptions markerOptions, int res) {
        if (res == R.mipmap.map_mark_icon) {
            View markerView = LayoutInflater.from(this).inflate(
                    R.layout.send_alert_location_marker, null);
            ImageView markerIcon = (ImageView) markerView
                    .findViewById(R.id.iv_marker_icon);
            markerIcon.setImageResource(res);
            markerOptions.icon(BitmapDescriptorFactory
                    .fromBitmap(viewToBitmap(this, markerView)));
        } else {
            View markerView = LayoutInflater.from(this).inflate(
                    R.layout.choose_location_marker_option, null);

            TextView namePop = (TextView) markerView
                    .findViewById(R.id.tv_marker_info);
            ImageView markerIcon = (ImageView) markerView
                    .findViewById(R.id.iv_marker_icon);
            namePop.setVisibility(View.GONE);

            markerIcon.setImageResource(res);

            markerOptions.icon(BitmapDescriptorFactory
                    .fromBitmap(viewToBitmap(this, markerView)));
        }
    }

    /**
     * Transformed point of the device marker drawn last. showMyLocationMark compares against it to
     * skip redrawing an unchanged position.
     */
    LatLng myLocation;

    /**
     * Draws the device position after CoordinateTransform, replacing the previous marker and
     * circle. It returns false without drawing when the transformed point is 0,0 or equals
     * myLocation, and also when adding to the map throws. It returns true otherwise, including
     * while map is still null. The polling loop treats true as the signal to re-add the picked
     * marker.
     */
    public boolean showMyLocationMark(LatLng myLatLng, float accuracy) {

        List<Double> pointUS = CoordinateTransform.transformCoordinates(myLatLng.latitude, myLatLng.longitude);
        double latitude = pointUS.get(0);
        double logtitute = pointUS.get(1);

        LatLng myLocationReal = new LatLng(latitude, logtitute);

        if (myLocationReal.latitude == 0d
                && myLocationReal.longitude == 0d) {

            Log.i("LocationActivity", "showMyLocationMark return1");
            return false;

        }

        if (myLocation != null) {

            if (myLocationReal.latitude == myLocation.latitude

                    && myLocationReal.longitude == myLocation.longitude) {

                Log.i("LocationActivity", "showMyLocationMark return2");
                return false;

            }

        }

        try {

            if (myLocationMarker != null) {

                myLocationMarker.remove();

            }

            if (myLocationCircle != null) {

                myLocationCircle.remove();

            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        try {
            if (map != null) {

                MarkerOptions markerOptions = new MarkerOptions();
                View markerView = LayoutInflater.from(this).inflate(
                        R.layout.my_location_marker, null);
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.position(myLocationReal);
                markerOptions.icon(BitmapDescriptorFactory
                        .fromBitmap(viewToBitmap(this, markerView)));


                // The accuracy circle is drawn only for values of 3.0 and above, with the accuracy
                // as its radius in meters. An accuracy of 12.5 gives a translucent blue circle of
                // radius 12.5; 2.0 gives no new circle.
                if (accuracy >= 3.0f) {
                    CircleOptions circleOptions = new CircleOptions()
                            .zIndex(3.0f).fillColor(0x331890FF)
                            .center(myLocationReal).strokeWidth(3.0f)
                            .strokeColor(0xFF1890FF)
                            .radius((double) accuracy);

                    myLocationCircle = map.addCircle(circleOptions);
                }

                myLocationMarker = map.addMarker(markerOptions);

                myLocation = new LatLng(myLocationReal.latitude,
                        myLocationReal.longitude);

                // Choose mode only. Tapping the device marker, matched by exact position against
                // myLocation, recentres on the device through refreshLocation; taps on other
                // markers do nothing extra. Returning false keeps the map's default marker tap
                // handling.
                if (isChooseTip) {
                    map.setOnMarkerClickListener(
                            new GoogleMap.OnMarkerClickListener() {

                                @Override
                                public boolean onMarkerClick(Marker marker1) {

                                    LatLng pointPosition = marker1.getPosition();

                                    if (myLocation != null
                                            && myLocation.latitude == pointPosition.latitude
                                            && myLocation.longitude == pointPosition.longitude) {

                                        try {

                                            refreshLocation();

                                        } catch (Exception ex) {
                                            ex.printStackTrace();

                                        }

                                    }
                                    return false;
                                }
                            });
                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();
            return false;
        }

        return true;

    }

    /**
     * Returns to following the device: sets followMyLocation, clears userPicked, and, when
     * isFeatureOn, clears the selection and shows the progress bar until the next list arrives. In
     * choose mode, destLatLng becomes the transformed current position before recentring. In send
     * mode only the recentre and search run, and neither runs while currentLatLng is null.
     */
    public void refreshLocation() {
        followMyLocation = true;
        userPicked = false;

        if (isFeatureOn) {
            selectedPlace = null;
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            if (searchErrorView != null)
                searchErrorView.setVisibility(View.GONE);

            if (isChooseTip) {

                try {
                    if (currentLatLng != null) {
                        // 强制转换成后
                        List<Double> pointUS = CoordinateTransform.transformCoordinates(currentLatLng.latitude, currentLatLng.longitude);
                        double latitude = pointUS.get(0);
                        double logtitute = pointUS.get(1);

                        destLatLng = new LatLng(latitude, logtitute);

                        // With userPicked false and followMyLocation true, animateToLatLng skips
                        // its picked-point branch and takes the device branch. That branch sets
                        // userPicked, places the marker and already calls searchPlaces. The call
                        // below then issues a second search, and its higher requestId makes its
                        // replies the only ones kept.
                        animateToLatLng();
                        searchPlaces();
                    }


                } catch (Exception ex) {

                }

                // userPicked is still false here only when animateToLatLng did not place the
                // marker, for example when currentLatLng is null or zero or the map call threw. A
                // previous destLatLng then still gets a search, which queries the current position
                // or 0,0 because followMyLocation is true.
                if (!userPicked && destLatLng != null) {

                    markerPlaced = true;
                    followMyLocation = true;
                    searchPlaces();
                }
            } else {
                try {
                    if (currentLatLng != null) {

                        animateToLatLng();

                        // 强制转换成后
                        List<Double> pointUS = CoordinateTransform.transformCoordinates(currentLatLng.latitude, currentLatLng.longitude);
                        double latitude = pointUS.get(0);
                        double logtitute = pointUS.get(1);

                        LatLng myLocationReal = new LatLng(latitude, logtitute);

                        followMyLocation = true;
                        searchPlaces();
                    }
                } catch (Exception ex) {

                }

            }
        }
    }

    /**
     * Request code 2 is the return from the location settings opened by the dialog. If location is
     * still off, the dialog is shown again. The map recentres whenever a fix is already known.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    final Intent data) {

        if (requestCode == 2) {

            if (!Constants.isLocationEnabled() && !Constants.isArc) {

                gpsDialog.show();

            }

            if (currentLatLng != null) {

                animateToLatLng();

            }

        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * An open map type panel is closed first and consumes the press. Otherwise leaving runs the
     * same steps as the other exits: stop the location service if no report needs it, clear
     * ChatActivity.checkInPending and stop the polling loop.
     */
    @Override
    public void onBackPressed() {

        if (mapTypeView != null && mapTypeView.getVisibility() == View.VISIBLE) {
            mapTypeView.setVisibility(View.GONE);
            return;
        }

        try {
            stopGpsServiceIfUnused();
        } catch (Exception ex) {

            DebugLog.log("janedoe", "LocationActivity remove listner error="
                    + ex.toString());
        }
        ChatActivity.checkInPending = false;
        running = false;
        super.onBackPressed();
    }


    /**
     * Back and the choose-mode left button leave without a result. The send button (OK in choose
     * mode) returns RESULT_OK with latitude, longitude and address extras. With rows, it sends the
     * selected row; with none, it sends the bare point with an empty address after a confirm
     * dialog.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back_btn: {

                stopGpsServiceIfUnused();
                ChatActivity.checkInPending = false;
                running = false;
                finish();
            }
            break;

            case R.id.tv_send: {
                // When isFeatureOn is false the send button does nothing.
                if (!isFeatureOn)
                    return;
                if (isChooseTip) {

                    if (destLatLng == null) {
                        Toast.makeText(this, R.string.notice_str150, Toast.LENGTH_SHORT).show();
                        return;

                    }
                    if (placeList != null && placeList.size() != 0) {

                        Intent intent = new Intent();

                        if (selectedPlace == null) {
                            Toast.makeText(this, R.string.notice_str150, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // getDistance supplies the latitude extra and getLatitude the longitude
                        // extra, matching the order in which searchPlaces and the intent path fill
                        // PlaceInfo2.
                        intent.putExtra("latitude", selectedPlace.getDistance());
                        intent.putExtra("longitude", selectedPlace.getLatitude());
                        // A non-empty code is appended after a comma, so title "Cafe" with code
                        // "12 Main St" becomes "Cafe, 12 Main St".
                        if (!selectedPlace.getCode().equals("")) {
                            intent.putExtra("address", selectedPlace.getTitle() + ", " + selectedPlace.getCode());
                        } else {
                            intent.putExtra("address", selectedPlace.getTitle());
                        }

                        stopGpsServiceIfUnused();
                        setResult(RESULT_OK, intent);
                        ChatActivity.checkInPending = false;
                        running = false;
                        finish();
                    } else {
                        // An empty list means neither an address nor any nearby place arrived.
                        // After confirmation the picked point is returned with an empty address.
                        // destLatLng was checked above and is never reset to null.
                        MyMessageDialog.Builder builder1 = new MyMessageDialog.Builder(
                                LocationActivity.this);
                        builder1.setMessageRes(R.string.LocationActivity_str2);
                        builder1.setTitleRes(R.string.dialog_title);

                        // Set the positive button
                        builder1.setPositiveButtonRes(R.string.ok,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        dialog.dismiss();

                                        Intent intent = new Intent();

                                        double destLatitude;
                                        double destLontitude;

                                        destLatitude = destLatLng.latitude;
                                        destLontitude = destLatLng.longitude;
                                        DebugLog.log("LocationSend2 noaddress", "destLatitude="
                                                + destLatitude + "destLontitude=" + destLontitude);
                                        intent.putExtra("latitude", destLatitude);
                                        intent.putExtra("longitude", destLontitude);
                                        intent.putExtra("address", "");
                                        stopGpsServiceIfUnused();
                                        setResult(RESULT_OK, intent);
                                        ChatActivity.checkInPending = false;
                                        running = false;
                                        finish();

                                    }
                                });

                        builder1.setNegativeButtonRes(R.string.cancel,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });

                        builder1.buildAlertDialog().show();
                    }

                } else {

                    // Send mode needs location services on, unless Constants.isArc is set, and a
                    // usable fix before anything is returned.
                    if (!Constants.isLocationEnabled() && !Constants.isArc) {
                        gpsDialog.show();
                        return;
                    }
                    // && binds tighter than ||, so this rejects a null fix or one where both
                    // coordinates are 0; a fix with only one zero coordinate passes.
                    if (currentLatLng == null || currentLatLng.latitude == 0d && currentLatLng.longitude == 0d) {
                        Toast.makeText(this, R.string.notice_str150, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (placeList == null || placeList.size() == 0) {

                        MyMessageDialog.Builder builder1 = new MyMessageDialog.Builder(
                                LocationActivity.this);
                        builder1.setMessageRes(R.string.LocationActivity_str2);
                        builder1.setTitleRes(R.string.dialog_title);

                        // Set the positive button
                        builder1.setPositiveButtonRes(R.string.ok,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        dialog.dismiss();

                                        Intent intent = new Intent();

                                        // The bare fix is returned after the same transform used
                                        // for drawing, so the sent point matches the red marker on
                                        // the map.
                                        if (currentLatLng != null) {

                                            // 强制转换成后
                                            List<Double> pointUS = CoordinateTransform.transformCoordinates(currentLatLng.latitude, currentLatLng.longitude);
                                            double latitude = pointUS.get(0);
                                            double logtitute = pointUS.get(1);

                                            DebugLog.log("LocationSend2 noaddress", "destLatitude="
                                                    + latitude + "destLontitude=" + logtitute);
                                            intent.putExtra("latitude", latitude);
                                            intent.putExtra("longitude", logtitute);
                                            intent.putExtra("address", "");
                                            stopGpsServiceIfUnused();
                                            setResult(RESULT_OK, intent);
                                            ChatActivity.checkInPending = false;
                                            running = false;
                                            finish();
                                        } else {
                                            Toast.makeText(LocationActivity.this, R.string.notice_str150, Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });

                        builder1.setNegativeButtonRes(R.string.cancel,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });

                        builder1.buildAlertDialog().show();
                    } else {
                        if (selectedPlace == null) {
                            Toast.makeText(this, R.string.notice_str150, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("latitude", selectedPlace.getDistance());
                        intent.putExtra("longitude", selectedPlace.getLatitude());

                        if (!selectedPlace.getCode().equals("")) {
                            intent.putExtra("address", selectedPlace.getTitle() + ", " + selectedPlace.getCode());
                        } else {
                            intent.putExtra("address", selectedPlace.getTitle());
                        }

                        stopGpsServiceIfUnused();
                        setResult(RESULT_OK, intent);
                        ChatActivity.checkInPending = false;
                        running = false;
                        finish();
                    }
                }

            }
            break;

            case R.id.tv_common_left:

                stopGpsServiceIfUnused();
                ChatActivity.checkInPending = false;
                running = false;
                finish();
                break;
        }
    }

    /**
     * Order matters. isFeatureOn and running must be set before startLocationThread starts the
     * loop, and initView must bind the views before setClickListeners attaches listeners to them.
     * Location permissions are requested last, with request code 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constants.mContext marks this activity as current; the polling loop and message 3 post
        // message 2 only while it is a LocationActivity.
        Constants.mContext = this;
        // selectedPlace is static, so a row left by an earlier instance is dropped here.
        selectedPlace = null;
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        isFeatureOn = MyApplication.googlePlayAvailable;
        setContentView(R.layout.activity_location);

        running = true;
        WindowManager windowManager = this.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        screenHeight2 = display.getHeight();
        initView();
        startLocationThread();
        setClickListeners();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        String[] groupPermissions = {
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
        };
        int LOCATION_PERMISSION_REQUEST_CODE = 1;
        // On Android 12 and later, when Constants.isSupportBLELocation is set, the same request
        // also asks for the Bluetooth connect and scan permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Constants.isSupportBLELocation) {
            String[] groupPermissions2 =
                    {
                            android.Manifest.permission.BLUETOOTH_CONNECT,
                            android.Manifest.permission.BLUETOOTH_SCAN,
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                    };
            groupPermissions = groupPermissions2;
        }
        PermissionUtils.checkAndApplyfPermissionActivity(this, groupPermissions, LOCATION_PERMISSION_REQUEST_CODE);
    }

    /**
     * Stops the polling loop at its next check and drops the static selection; the static handler
     * stays assigned.
     */
    @Override
    protected void onDestroy() {

        selectedPlace = null;
        running = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    /**
     * Only request code 1 with at least one result is handled. When any permission was refused and
     * no rationale may be shown for fine or coarse location, a dialog offers the app details
     * settings page, where the permission can be granted by hand.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        Logger.log("janedoe", "onRequestPermissionsResult");

        if (grantResults.length > 0) {

            switch (requestCode) {

                case 1: {

                    boolean isAllAllowed = true;

                    // Any refused entry counts as a refusal, including the Bluetooth permissions
                    // when they were requested.
                    for (int i = 0, len = grantResults.length; i < len; i++) {
                        int result = grantResults[i];
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            isAllAllowed = false;
                        }
                    }

                    if (isAllAllowed == false) {

                        // shouldShowRequestPermissionRationale returns false, for example, after
                        // the user chose not to be asked again, when the system prompt will no
                        // longer appear; the dialog then points to settings instead.
                        if (!ActivityCompat
                                .shouldShowRequestPermissionRationale(
                                        this,
                                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                                || !ActivityCompat
                                .shouldShowRequestPermissionRationale(
                                        this,
                                        android.Manifest.permission.ACCESS_COARSE_LOCATION)) {

                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                    LocationActivity.this);

                            builder.setMessageRes(R.string.permission_request_info5);
                            builder.setTitleRes(R.string.dialog_title);

                            // Set the positive button
                            builder.setPositiveButtonRes(
                                    R.string.open_gps_button,
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {

                                            try {

                                                Logger.log("jane", "startActivity 1");
                                                Intent appDetailsIntent = new Intent();
                                                appDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                appDetailsIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                appDetailsIntent.setData(Uri.fromParts("package",
                                                        getPackageName(), null));
                                                startActivity(appDetailsIntent);
                                                Logger.log("jane", "startActivity 2");

                                            } catch (Exception ex) {
                                                Logger.log("jane", "startActivity error=" + ex.toString());
                                                ex.printStackTrace();
                                            }
                                            dialog.dismiss();
                                        }
                                    });

                            builder.setNegativeButtonRes(
                                    R.string.cancel,
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            dialog.dismiss();

                                        }
                                    });

                            builder.buildAlertDialog().show();
                        }
                    }
                }
                break;
            }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Restarts the shared location service once when this activity has the feature, no restart is
     * flagged and Constants.isActive is true. When isActive is false, the loop stops and the
     * activity finishes. Constants.mContext is set again so posts from the polling loop resume
     * after another screen took it over.
     */
    @Override
    protected void onResume() {
        try {
            if (this.isFeatureOn && !MyApplication.relTimeLocationStarted && Constants.isActive) {
                MyApplication.relTimeLocationStarted = true;
                MyApplication.getInstance().restartLocationService();
            }
        } catch (Exception ex) {

        }
        Constants.mContext = this;
        super.onResume();

        if (!Constants.isActive) {

            running = false;
            finish();
        }

        if (NoticeSender.handler != null) {
            // Resets the background unread count and notifies NoticeSender.handler with message 5.
            Message msg2 = new Message();
            Constants.backgroundUnReadCount = 0;
            msg2.what = 5;
            NoticeSender.handler.sendMessage(msg2);

        }
        return;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Moves the marker and camera to the point that fits the current flags, then searches. It does
     * nothing while selectedPlace is set or isFeatureOn is false. In choose mode, a destLatLng not
     * yet marked (userPicked and followMyLocation both false) is marked first. Otherwise, while
     * userPicked is false and currentLatLng is non-zero, the device position is marked and
     * userPicked is set. Later message 2 posts then leave the camera alone until refreshLocation
     * clears the flag.
     */
    public void animateToLatLng() {

        try {
            if (selectedPlace != null) return;
            if (this.isFeatureOn) {

                if (isChooseTip) {
                    if (!userPicked && followMyLocation) {

                    } else {
                        if (destLatLng != null) {
                            if (destLatLng.longitude != 0d
                                    && destLatLng.longitude != 0d
                                    && !userPicked
                            ) {
                                userPicked = true;
                                float zoom_size = map.getCameraPosition().zoom;
                                // Zoom is raised to at least 15 but never lowered: a camera at
                                // zoom 11 moves in to 15, while one at 17 stays at 17.
                                if (zoom_size < 15f) {
                                    zoom_size = 15f;
                                }

                                try {
                                    if (marker != null) {
                                        marker.remove();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                markerOptions.draggable(false);

                                markerOptions.position(destLatLng);

                                setMarkerIcon(markerOptions, R.mipmap.map_mark_icon);

                                marker = map.addMarker(markerOptions);
                                markerLatLng = new LatLng(
                                        destLatLng.latitude,
                                        destLatLng.longitude);

                                CameraUpdate update = CameraUpdateFactory
                                        .newLatLngZoom(destLatLng,
                                                zoom_size);

                                map.animateCamera(update);
                                markerPlaced = true;
                                searchPlaces();
                                return;

                            }
                        }

                    }
                }


                if (!userPicked) {
                    if (currentLatLng != null && currentLatLng.latitude != 0d
                            && currentLatLng.longitude != 0d
                    ) {

                        float zoom_size = map.getCameraPosition().zoom;
                        if (zoom_size < 15f) {
                            zoom_size = 15f;
                        }
                        try {
                            if (marker != null) {
                                marker.remove();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        markerOptions.draggable(false);
                        // In choose mode, the device position becomes destLatLng in transformed
                        // coordinates, so the send button returns the point shown on the map.
                        if (isChooseTip) {
                            userPicked = true;
                            // 强制转换成后
                            List<Double> pointUS = CoordinateTransform.transformCoordinates(currentLatLng.latitude, currentLatLng.longitude);
                            double latitude = pointUS.get(0);
                            double logtitute = pointUS.get(1);

                            destLatLng = new LatLng(latitude, logtitute);

                            markerOptions.position(destLatLng);
                            setMarkerIcon(markerOptions, R.mipmap.map_mark_icon);

                            marker = map.addMarker(markerOptions);
                            markerLatLng = new LatLng(latitude, logtitute);

                            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(destLatLng, zoom_size);
                            map.animateCamera(update);
                            // Beacon places are looked up with the raw fix, longitude first, and
                            // replace nearbyPlaces so that searchPlaces uses the fresh set.
                            nearbyPlaces = BgLocationNotificationService.getBeaconPlaces(currentLatLng.longitude, currentLatLng.latitude);
                            if (currentLatLng.latitude == 0d) return;
                            markerPlaced = true;
                            searchPlaces();
                            return;

                        }

                        // 强制转换成后
                        List<Double> pointUS = CoordinateTransform.transformCoordinates(currentLatLng.latitude, currentLatLng.longitude);
                        double latitude = pointUS.get(0);
                        double logtitute = pointUS.get(1);

                        LatLng myLocationReal = new LatLng(latitude, logtitute);
                        markerOptions.position(myLocationReal);
                        setRedMarkerIcon(markerOptions, R.mipmap.red_marker);
                        marker = map.addMarker(markerOptions);
                        markerLatLng = new LatLng(
                                myLocationReal.latitude, myLocationReal.longitude);

                        CameraUpdate update = CameraUpdateFactory
                                .newLatLngZoom(myLocationReal, zoom_size);
                        map.animateCamera(update);
                        nearbyPlaces = BgLocationNotificationService.getBeaconPlaces(currentLatLng.longitude, currentLatLng.latitude);
                        userPicked = true;
                        if (currentLatLng.latitude != 0d) {
                            markerPlaced = true;
                            searchPlaces();
                        }
                    }

                }

            }
        } catch (Exception ex) {
            Logger.log("jane", "animateLatLng error=" + ex.toString());
        }

    }

    /**
     * Moves the single marker and the camera to a list row, using the choose-mode or red icon by
     * mode and a zoom of at least 15. The row's latitude comes from getDistance and its longitude
     * from getLatitude. destLatLng is not changed, so in choose mode the result still comes from
     * selectedPlace.
     */
    public void animateToPlace(PlaceInfo2 place) {
        try {
            Logger.log("jane", "animateLatLng test1" + (place == null));
            if (place == null) return;
            Logger.log("jane", "animateLatLng test2");
            if (this.isFeatureOn) {

                float zoom_size = map.getCameraPosition().zoom;
                if (zoom_size < 15f) {
                    zoom_size = 15f;
                }

                if (isChooseTip) {
                    try {
                        if (marker != null) {
                            marker.remove();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    markerOptions.draggable(false);
                    LatLng latLng = new LatLng(place.getDistance(), place.getLatitude());
                    markerOptions.position(latLng);
                    setMarkerIcon(markerOptions, R.mipmap.map_mark_icon);
                    marker = map.addMarker(markerOptions);
                    markerLatLng = new LatLng(latLng.latitude, latLng.longitude);
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoom_size);
                    map.animateCamera(update);
                } else {
                    try {
                        if (marker != null) {

                            marker.remove();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    markerOptions.draggable(false);


                    LatLng myLocationReal = new LatLng(place.getDistance(), place.getLatitude());
                    markerOptions.position(myLocationReal);

                    setRedMarkerIcon(markerOptions, R.mipmap.red_marker);

                    marker = map.addMarker(markerOptions);
                    markerLatLng = new LatLng(
                            myLocationReal.latitude, myLocationReal.longitude);

                    CameraUpdate update = CameraUpdateFactory
                            .newLatLngZoom(myLocationReal, zoom_size);
                    map.animateCamera(update);
                }
            }
        } catch (Exception ex) {
            Logger.log("jane", "animateLatLng error=" + ex.toString());
        }


    }

    /**
     * Draws an unattached, freshly inflated view into a new ARGB_8888 bitmap. Its measured size
     * starts at 0 by 0, and 0 passed to measure is an UNSPECIFIED spec, so the view measures to
     * its content. layout then gives it that size and draw paints it onto the canvas. A view that
     * measures to zero width or height makes Bitmap.createBitmap throw.
     */
    public Bitmap viewToBitmap(Context context, View view) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        view.setLayoutParams(new ViewGroup.LayoutParams(view.getMeasuredWidth(), view
                .getMeasuredHeight()));
        view.measure(view.getMeasuredWidth(), view.getMeasuredHeight());

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        view.draw(canvas);

        Logger.log("janedoe", "bitmap=" + view.getMeasuredWidth() + "h="
                + view.getMeasuredHeight());

        return bitmap;

    }

    /**
     * userPicked is true once the marker sits on a chosen or already-centred point, which stops
     * animateToLatLng from moving it again. markerPlaced is set each time a marker is placed just
     * before a search.
     */
    boolean userPicked = false;
    boolean markerPlaced = false;
    boolean loadingNearby = false;

    /**
     * Picks the query point, rebuilds myPlaces and currentPlace, and sends a reverse-geocoding
     * request and a nearby-places request under one new requestId. The HttpAPIUtils instance and
     * its callbacks are made on first use and then reused. In choose mode, a picked destLatLng is
     * queried as is, with no beacon places and an empty title. Otherwise the transformed current
     * position is used, with beacon places and MyApplication's location text. With no
     * currentLatLng the query point is 0,0.
     */
    public void searchPlaces() {

        myPlaces.clear();
        String placeTitle = "";
        // 坐标转换
        double latitude;
        double logtitute;

        if (isChooseTip) {
            if (destLatLng == null || followMyLocation) {
                if (currentLatLng == null) {
                    latitude = 0;
                    logtitute = 0;
                } else {
                    // 强制转换成后
                    List<Double> pointUS = CoordinateTransform.transformCoordinates(currentLatLng.latitude, currentLatLng.longitude);
                    latitude = pointUS.get(0);
                    logtitute = pointUS.get(1);
                    Log.i("cg", "getMyCurrentPlaceByGoogle test2=" + nearbyPlaces.size());
                    // Beacon places are fetched only while nearbyPlaces is empty; animateToLatLng
                    // refreshes them when it centres on the device.
                    if (nearbyPlaces.size() == 0) {
                        nearbyPlaces = BgLocationNotificationService.getBeaconPlaces(currentLatLng.longitude,
                                currentLatLng.latitude);
                    }
                    Log.i("cg", "getMyCurrentPlaceByGoogle test2-1=" + nearbyPlaces.size());
                    myPlaces.addAll(nearbyPlaces);
                    placeTitle = MyApplication.getInstance().getLocationText();
                }
            } else {
                latitude = destLatLng.latitude;
                logtitute = destLatLng.longitude;
            }
        } else {
            if (currentLatLng == null) {
                latitude = 0;
                logtitute = 0;
            } else {
                // 强制转换成后
                List<Double> pointUS = CoordinateTransform.transformCoordinates(currentLatLng.latitude, currentLatLng.longitude);
                latitude = pointUS.get(0);
                logtitute = pointUS.get(1);
                Log.i("cg", "getMyCurrentPlaceByGoogle test2=" + nearbyPlaces.size());
                if (nearbyPlaces.size() == 0) {
                    nearbyPlaces = BgLocationNotificationService.getBeaconPlaces(currentLatLng.longitude,
                            currentLatLng.latitude);
                }
                myPlaces.addAll(nearbyPlaces);
                placeTitle = MyApplication.getInstance().getLocationText();
                Log.i("cg", "getMyCurrentPlaceByGoogle test2-1=" + nearbyPlaces.size());
            }
        }

        if (httpApi == null) {
            httpApi = new HttpAPIUtils(new HttpCallback() {
                @Override
                public void getNearbyPlacesByGoogleRes(String response, int requestId2) {

                    Logger.log("jane", "getNearbyPlacesByGoogleRes");

                    if (requestId != requestId2) return;

                    List<PlaceInfo2> list = new ArrayList<>();

                    // A null or empty reply still clears placeList and rebuilds it from the cached
                    // address, currentPlace and beacon places.
                    if (response != null && !response.equals("")) {

                        try {

                            JSONObject jsonobj = new JSONObject(response);

                            if (jsonobj.has("results")) {

                                JSONArray gatway_array = jsonobj
                                        .getJSONArray("results");

                                for (int i = 0; i < gatway_array.length(); i++) {
                                    JSONObject placeJsonObject = gatway_array
                                            .getJSONObject(i);

                                    double lat = 0d;
                                    double lng = 0d;

                                    // getJSONObject and getString throw when geometry, name or
                                    // vicinity is missing. The outer catch then stops parsing, but
                                    // rows already added to list are kept and the rebuild below
                                    // still runs.
                                    JSONObject geoObject = placeJsonObject
                                            .getJSONObject("geometry");
                                    if (geoObject.has("location")) {
                                        JSONObject locationJsonObject = geoObject
                                                .getJSONObject("location");

                                        lat = locationJsonObject.getDouble("lat");
                                        lng = locationJsonObject.getDouble("lng");
                                    }

                                    String name = placeJsonObject.getString("name");
                                    String code = placeJsonObject.getString("vicinity");

                                    // Places whose types are all locality or political, compared
                                    // in lower case, are skipped. Types ["locality", "political"]
                                    // skip a result; ["cafe", "political"] keep it. A types array
                                    // that fails to read keeps the place.
                                    if (placeJsonObject.has("types")) {

                                        List<String> preTags = new ArrayList<String>();

                                        preTags.add("locality");
                                        preTags.add("political");

                                        try {
                                            JSONArray tagArray = placeJsonObject.getJSONArray("types");
                                            if (tagArray.length() > 0) {
                                                String tag = "";
                                                // skip places whose types are all locality/political
                                                boolean onlyUseless = true;
                                                for (int j = 0; j < tagArray.length(); j++) {

                                                    tag = tagArray.getString(j).toLowerCase();

                                                    if (!preTags.contains(tag)) {

                                                        onlyUseless = false;
                                                        break;

                                                    }
                                                }

                                                if (onlyUseless) {

                                                    continue;

                                                }
                                            }
                                        } catch (JSONException e) {

                                            e.printStackTrace();

                                        }
                                    }

                                    // The reference point is destLatLng in choose mode when it is
                                    // set, otherwise the transformed current position.
                                    // GeoDistance.distanceMeters takes longitude before latitude
                                    // for both points. With neither point known, distance stays 0
                                    // and every result passes the filter.
                                    double distance = 0d;
                                    if (isChooseTip) {
                                        if (destLatLng != null) {
                                            distance = GeoDistance.distanceMeters(destLatLng.longitude, destLatLng.latitude, lng, lat);

                                        } else {
                                            if (currentLatLng != null) {
                                                // 强制转换成后
                                                List<Double> pointUS = CoordinateTransform.transformCoordinates(currentLatLng.latitude, currentLatLng.longitude);
                                                double latitude3 = pointUS.get(0);
                                                double logtitute3 = pointUS.get(1);
                                                distance = GeoDistance.distanceMeters(logtitute3, latitude3, lng, lat);
                                            }
                                        }
                                    } else {
                                        if (currentLatLng != null) {
                                            // 强制转换成后
                                            List<Double> pointUS = CoordinateTransform.transformCoordinates(currentLatLng.latitude, currentLatLng.longitude);
                                            double latitude3 = pointUS.get(0);
                                            double logtitute3 = pointUS.get(1);
                                            distance = GeoDistance.distanceMeters(logtitute3, latitude3, lng, lat);

                                            Logger.log("jane", "getNearbyPlacesByGoogleRes distance=" + distance + " longitude=" + currentLatLng.longitude + " latitude=" + currentLatLng.latitude
                                                    + " getWgLon()=" + logtitute3 + " WgLat()=" + latitude3 + " lng=" + lng + " lat=" + lat);
                                        }
                                    }

                                    Logger.log("jane",
                                            "getNearbyPlacesByGoogleRes distance=" + distance);

                                    // Rows farther than 100 meters from the reference point are
                                    // dropped: 80 passes, 120 does not.
                                    if (distance > 100d)
                                        continue;

                                    PlaceInfo2 place1 = new PlaceInfo2();
                                    place1.setTitle(name);
                                    place1.setCode(code);
                                    // PlaceInfo2 fields are used positionally: setDistance holds
                                    // latitude, setLatitude holds longitude and setLongitude holds
                                    // the computed distance. Every reader in this class follows
                                    // the same order.
                                    place1.setDistance(lat);
                                    place1.setLatitude(lng);
                                    place1.setLongitude(distance);

                                    list.add(place1);


                                }

                            }

                        } catch (Exception e) {

                            Logger.log("jane", "getNearbyPlacesByGoogleRes error="
                                    + e.toString());

                            e.printStackTrace();
                        }

                    }

                    if (currentPlace != null)
                        Logger.log("jane", "getNearbyPlacesByGoogleRes getPlaceName="
                                + currentPlace.getTitle());
                    // The selection is cleared because the rows it pointed into are being
                    // replaced; message 1 selects the new first row.
                    selectedPlace = null;

                    placeList.clear();

                    if (destLatLng != null) {

                        // The lookup builds the same string key used when storing, so it hits only
                        // for the exact preset point.
                        String notice = addressCache.get(destLatLng.latitude + "," + destLatLng.longitude);
                        if (notice != null && !notice.equals("")) {
                            PlaceInfo2 place1 = new PlaceInfo2();
                            place1.setDistance(destLatLng.latitude);
                            place1.setLatitude(destLatLng.longitude);

                            place1.setTitle(notice);
                            placeList.add(0, place1);
                            try {
                                for (int i = 0; i < myPlaces.size(); i++) {
                                    if (myPlaces.get(i).getTitle().equals(notice)) {
                                        // i-- keeps the index on the element that slid into the
                                        // removed slot, so adjacent duplicates are all removed.
                                        myPlaces.remove(i--);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    if (currentPlace != null && currentPlace.getTitle() != null && !currentPlace.getTitle().equals("")) {
                        try {
                            // currentPlace is listed only when no cached address exists for
                            // destLatLng, so a preset address takes the place of the
                            // reverse-geocoded row.
                            if (destLatLng == null || addressCache.get(destLatLng.latitude + "," + destLatLng.longitude) == null) {
                                placeList.add(currentPlace);
                                for (int i = 0; i < myPlaces.size(); i++) {
                                    if (myPlaces.get(i).getTitle().equals(currentPlace.getTitle())) {
                                        myPlaces.remove(i--);
                                    }
                                }
                            }
                        } catch (Exception ex) {

                            ex.printStackTrace();

                        }
                    }
                    // In choose mode, beacon places are shown only while following the device,
                    // matching the point that searchPlaces queried.
                    if (isChooseTip) {

                        if (followMyLocation) {
                            placeList.addAll(myPlaces);

                        }
                    } else {
                        placeList.addAll(myPlaces);
                    }
                    placeList.addAll(list);

                    loadingNearby = false;

                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                    // Set only after placeList is final, because the reverse-geocoding reply
                    // checks it to decide whether to insert currentPlace itself.
                    nearbyLoaded = true;
                    super.getNearbyPlacesByGoogleRes(response, requestId2);
                }

                @Override
                public void getReverseGeocodingAddressByGoogleRes(String response, int requestId2) {
                    if (requestId != requestId2) return;
                    Logger.log("jane", "getReverseGeocodingAddressByGoogleRes");
                    if (response != null && !response.equals("")) {
                        try {
                            JSONObject jsonobj = new JSONObject(response);
                            if (jsonobj.has("results")) {
                                JSONArray jsonArray = jsonobj.getJSONArray("results");
                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    String address = jsonObject.getString("formatted_address");
                                    if (currentPlace != null) {
                                        if (currentPlace.getTitle().equals("")) {
                                            currentPlace.setTitle(address);
                                        }
                                    }
                                }
                                if (currentPlace != null)
                                    Logger.log("jane", "getNearbyPlacesByGoogleRes2 isGetNearbyPlacesRes=" + nearbyLoaded);
                                if (nearbyLoaded) {
                                    if (currentPlace != null && currentPlace.getTitle() != null && !currentPlace.getTitle().equals("")) {
                                        try {
                                            int index = 0;
                                            for (; index < placeList.size() && placeList.get(index).isSelected(); index++) {
                                            }
                                            if (placeList.size() > 0) {
                                                PlaceInfo2 place = placeList.get(0);
                                                // The head is compared by coordinates, not by title.
                                                // A row already at the query point, such as the
                                                // cached address or currentPlace added by the nearby
                                                // reply, blocks a second copy.
                                                if (place.getDistance() != currentPlace.getDistance() || place.getLatitude() != currentPlace.getLatitude()) {

                                                    placeList.add(0, currentPlace);
                                                }
                                            } else {
                                                placeList.add(0, currentPlace);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    if (handler != null) {
                                        handler.sendEmptyMessage(1);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (nearbyLoaded) {
                            if (currentPlace != null && currentPlace.getTitle() != null && !currentPlace.getTitle().equals("")) {
                                try {
                                    int index = 0;
                                    for (; index < placeList.size() && placeList.get(index).isSelected(); index++) {
                                    }
                                    if (placeList.size() > 0) {
                                        PlaceInfo2 place = placeList.get(0);
                                        if (place.getDistance() != currentPlace.getDistance() || place.getLatitude() != currentPlace.getLatitude()) {
                                            placeList.add(0, currentPlace);
                                        }
                                    } else {
                                        placeList.add(0, currentPlace);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            if (handler != null) {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                    super.getReverseGeocodingAddressByGoogleRes(response, requestId2);
                }
            });
        }
        try {
            // A new currentPlace is made for each search with the query point and title; rows
            // still shown from the previous search keep their own object.
            currentPlace = new PlaceInfo2();
            currentPlace.setDistance(latitude);
            currentPlace.setLatitude(logtitute);
            currentPlace.setTitle(placeTitle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reset before the requests go out, so the reverse-geocoding reply for this search waits
        // for the matching nearby reply instead of editing the old list.
        nearbyLoaded = false;
        requestId++;
        httpApi.getReverseGeocodingAddressByGoogle(latitude, logtitute, requestId);
        httpApi.getNearbyPlacesByGoogle(latitude, logtitute, requestId);
    }

    /**
     * Stops MyApplication's location service unless something still needs it. A LocationReport in
     * MainActivity.locationReportTable whose duration equals Constants.shortNum and whose status
     * equals Constants.clientType keeps it running, and so does
     * MyApplication.hasRelTimeLocationAlert. The nested search stops at the first match. Nothing
     * happens when isFeatureOn is false.
     */
    public void stopGpsServiceIfUnused() {

        if (!isFeatureOn) return;
        boolean found = false;
        for (String sessionID : MainActivity.locationReportTable.keySet()) {
            ConcurrentHashMap<String, LocationReport> Table = null;
            Table = MainActivity.locationReportTable
                    .get(sessionID);
            for (String requestID : Table.keySet()) {

                if (Table.get(requestID).getDuration() == Constants.shortNum) {
                    DebugLog.log(
                            "janedoe",
                            "panic getSendClientType="
                                    + (Table.get(requestID))
                                    .getStatus());
                }


                if ((Table.get(requestID).getDuration() == Constants.shortNum && (Table
                        .get(requestID)).getStatus() == Constants.clientType)) {

                    found = true;
                    break;

                }

            }

            if (found) {
                break;
            }
        }

        // The service is stopped only when no matching report was found and no real-time location
        // alert is active.
        if (!found) {

            if (!MyApplication.hasRelTimeLocationAlert()) {

                MyApplication.getInstance().stopLocationService();

                DebugLog.log("janedoe", "Mainactivity stopGPSService4");

            }

        }

    }
}
