/*
 * Lets the user pick a muster point on a Google map, by tapping the map or by choosing a Places
 * autocomplete result, and returns its coordinates, address text and floor to the calling
 * activity. onCreate wires the views, then initData reads the starting point and the building
 * floor rectangles from the intent and sets up the map once it is ready. Every camera move runs
 * updateTileOverlays, which works out the visible floors, refreshes the floor picker through
 * updateFloorList and adds or removes URL tile overlays for the selected floor. A map tap starts a
 * reverse-geocoding request whose reply fills in the address unless a newer request or a manual
 * edit has replaced it. Throughout, selectedLocation's longitude slot holds the latitude and its
 * altitude slot holds the longitude.
 */
package com.zallania.jalsatec.mustering.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.FloorAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.EventInfo;
import com.zallania.jalsatec.entity.Group;
import com.zallania.jalsatec.entity.DataPoint;
import com.zallania.jalsatec.entity.LocationInfo3;
import com.zallania.jalsatec.entity.PlaceInfo2;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.AnimationUtil;
import com.zallania.jalsatec.utils.AreaOverlapUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.ViewCacheUtils;
import api.HttpCallback;
import logging.DebugLog;
import logging.Logger;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that the header back and OK buttons share the onClick dispatch
 * near the end of the class, which switches on the view id.
 */
public class MusterLocationSelectActivity extends BaseFragmentActivity implements OnClickListener {

    ImageView backButton;
    TextView sendButton;

    TextView selectedAddressText;
    View scrollUpView;
    View scrollDownView;
    View floorView;
    FloorAdapter floorAdapter;
    ListView floorsListView;
    LinearLayout floorsParentView;
    ProgressBar progressBar;
    ImageView editAddressIcon;
    View editAddressView;
    View selectedAddressView;
    ImageView closeEditAddressButton;
    TextView saveAddressButton;
    EditText addressEditText;
    TextView commonLeftText;
    private GoogleMap map;
    ImageView changeMapTypeButton;
    View selectMapTypeView;
    View selectMapTypeBgView;
    TextView searchResultInfo, infoText;
    View locationInfoLayout, searchResultView;
    ImageView mapDefaultIcon, mapSatelliteIcon,
            closeMapTypeButton;
    /**
     * Created in onMapReady and reused for every selected-point marker; the marker methods
     * dereference it, so they only draw after the map callback has run and silently do nothing
     * before that.
     */
    private MarkerOptions markerOptions;
    Marker myLocationMarker;
    /**
     * The single marker for the chosen point; every placement removes it before adding a new one,
     * so at most one is on the map.
     */
    Marker selectedMarker;
    /**
     * Last position drawn by showMyLocationMark, kept so that a repeated identical fix returns
     * early instead of redrawing.
     */
    LatLng myLatLng;
    Circle myLocationCircle;
    /**
     * Cached camera viewport: updateTileOverlays refreshes it on every camera move, while the
     * floor helpers only fill it when it is still null, so between moves they work with the last
     * stored region.
     */
    VisibleRegion visibleRegion;
    ListView locationListView;
    LocationInfoAdapter locationInfoAdapter;
    boolean needsRefresh = false;
    boolean hasSelection = false;
    /**
     * Written by the global layout listener registered in onResume and checked before toggling the
     * soft keyboard, so the toggle only runs while the keyboard appears to be open.
     */
    boolean isKeyboardHidden = true;
    /**
     * Stops onResume from adding another layout listener each time the activity comes back to the
     * foreground.
     */
    boolean layoutListenerAdded = false;
    final int zeroValue = 0;
    final int oneValue = 1;
    /**
     * The chosen point. Its longitude property holds the latitude and its altitude property holds
     * the longitude, as the tap and place handlers store them; both at zero means nothing has been
     * chosen.
     */
    LocationInfo3 selectedLocation = new LocationInfo3();
    int selectedIndex = 0;
    List<PlaceInfo2> searchResults = new ArrayList<PlaceInfo2>();
    HashMap<String, String> addressCache = new HashMap<String, String>();
    HttpAPIUtils httpApiUtils;
    ContentDialog loadingDialog;
    AutocompleteSupportFragment placeAutocompleteFragment;
    MyMessageDialog messageDialog;
    List<EventInfo> locationInfos = new ArrayList<EventInfo>();
    Alert pendingInfo;
    /**
     * Read from the current group's entry in JNIMsgProxy.vipUserMap; when both are non-zero the
     * first camera view centres on them instead of the fixed wide view.
     */
    double building_longitude = 0, building_latitude = 0;
    /**
     * Starting point from the intent: longitude holds the "selected_latitude" extra and altitude
     * holds the "selected_longitude" extra; zero means none was passed.
     */
    double longitude = 0, altitude = 0;
    /**
     * Address shown in the row and returned on OK; it must be non-empty, together with a non-zero
     * stored latitude, for updateSendButton to enable OK.
     */
    String address = "";
    /**
     * floor is the label currently selected in the picker and drawn as tiles; senderFloor is the
     * label passed in by the caller, which updateFloorList prefers whenever it is among the
     * visible floors.
     */
    String floor = "", senderFloor = "";
    /**
     * Live tile overlays keyed by building id, map id, floor label and the four bound values
     * joined without separators, so each floor rectangle has at most one overlay.
     */
    Map<String, TileOverlay> tileOverlays = new HashMap<>();
    /**
     * One Group per building from the intent JSON, named by building id, whose entries are that
     * building's floor rectangles with zoom range, label and map id.
     */
    List<Group> mbtilesBuildings = new ArrayList<>();
    /**
     * Sorted floor labels the picker is currently showing; updateTileOverlays compares a freshly
     * built list against it to decide whether the picker must be rebuilt.
     */
    Vector<String> floors = new Vector<>();
    /**
     * The value is the lowest above-ground label of the building, for example "1F" rather than
     * "3F".
     */
    public Map<String, String> upper_floors = new HashMap<>();//key为buildingid
    /**
     * The value is the basement label nearest the ground, for example "B1" rather than "B2".
     */
    public Map<String, String> basement_floors = new HashMap<>();//key为buildingid
    /**
     * Smallest min_zoom seen while parsing, later overwritten by updateZoomForLocation with the
     * min_zoom of a rectangle containing a given point; zero counts as unset and callers then use
     * zoom 17.
     */
    int minZoom = 0;
    /**
     * The value is the smallest min_zoom parsed for that key; the tile provider uses it as the
     * lower zoom limit in place of the rectangle's own min_zoom.
     */
    public Map<String, Integer> buildingMinZoom = new HashMap<>();//key为building id + "_" + map id + "_" + floor
    /**
     * Set once the user moves the camera by a gesture; from then on placeMarker keeps the current
     * zoom instead of jumping to the building zoom.
     */
    boolean cameraChange = false;
    /**
     * True when the last floor picked differs from a non-empty beacon floor reported by
     * MyApplication.
     */
    boolean isSelectUser = false;
    private static final int REQUEST_TIMEOUT = 30000;
    final String logTag = "SendAlertLocationActivity";
    /**
     * Number of the latest reverse-geocode request. A manual address save also increments it, and
     * replies that carry an older number are dropped.
     */
    int requestSeq = 0;
    boolean geocodeBusy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.mContext = this;
        setContentView(R.layout.activity_muster_location_select);
        // These calls must run in this order: initView finds the views and the autocomplete
        // fragment that initData and initListener dereference. Constants.mContext is pointed here
        // so shared code can reach this screen; onDestroy clears it again.
        initHeadView();
        initView();
        initData();
        initListener();
    }

    /**
     * Scales by separate x and y factors, so the aspect ratio is not kept: a 100x50 bitmap scaled
     * to 40x40 uses 0.4 horizontally and 0.8 vertically. The final createBitmap argument turns on
     * filtering for smoother edges.
     */
    public Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
                true);
        return newBM;
    }

    /**
     * Centres on the building coordinates when both are non-zero, at minZoom after
     * updateZoomForLocation has tried to match the point, or at 17 when minZoom is still zero;
     * otherwise it shows a fixed wide view at zoom 4. Bearing 1 and tilt 0 keep the map close to
     * north-up and flat.
     */
    private void moveCameraToLocation(GoogleMap map) {
        if (building_latitude != 0 && building_longitude != 0) {
            LatLng latLng = new LatLng(building_latitude, building_longitude);
            updateZoomForLocation(building_latitude, building_longitude);
            int zoom = minZoom == 0 ? 17 : minZoom;
            map.animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder().target(latLng).zoom(zoom)
                            .bearing(1).tilt(0).build()));
        } else {
            LatLng latLng = new LatLng(39, -100);
            map.animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder().target(latLng).zoom(4)
                            .bearing(1).tilt(0).build()));
        }
    }

    /**
     * Null-tolerant equality: two nulls count as equal, and a null never equals a non-null string.
     */
    private boolean isSameString(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * Makes the marker non-draggable and gives it map_mark_icon scaled to the marker width and
     * height dimensions; each marker placement method calls this just before addMarker.
     */
    private void setMarkerIcon(GoogleMap map, MarkerOptions markerOptions,
                               String title, int icon) {
        markerOptions.draggable(false);
        Bitmap markerbitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.map_mark_icon);
        Bitmap resizeBmp = scaleBitmap(markerbitmap, getResources()
                        .getDimensionPixelOffset(
                                R.dimen.aelection_location_map_marker_width),
                getResources().getDimensionPixelOffset(
                        R.dimen.aelection_location_map_marker_height));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(resizeBmp));

    }

    /**
     * Fills the shared header: the title text, and the right-hand send view made visible and
     * relabelled OK; whether it is enabled is decided separately by updateSendButton.
     */
    private void initHeadView() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        sendButton = (TextView) findViewById(R.id.tv_send);
        commonLeftText = findViewById(R.id.tv_common_left);
        TextView titleText = findViewById(R.id.tv_common_title);
        titleText.setText(R.string.muster_str9);

        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText(R.string.ok);
    }

    /**
     * Dismisses any loading dialog still showing before creating the next one, so repeated calls
     * leave a single dialog on screen; the user can cancel it with back or an outside tap.
     */
    public void showLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new ContentDialog(this,
                R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

    /**
     * OK is enabled only when the stored latitude, held in selectedLocation's longitude slot, is
     * non-zero and the address is non-empty. For example, opening the screen without coordinates
     * leaves the latitude at 0, so the button stays gray and disabled. Exceptions from the colour
     * lookup are caught and the state is left as it was.
     */
    public void updateSendButton() {
        try {
            if (selectedLocation.getLongitude() != 0 && !address.equals("")) {
                sendButton.setEnabled(true);
                sendButton.setTextColor(getColor(R.color.blue));
            } else {
                sendButton.setTextColor(getColor(R.color.gray));
                sendButton.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initData() {
        locationListView.setAdapter(locationInfoAdapter);
        // Each step inside this try can throw; if one does, the rest of the intent reading is
        // skipped but the address row, floor parsing and map setup below still run.
        try {
            building_latitude = 0;
            building_longitude = 0;
            // Building coordinates come from the group-wide entry for the current chat group; with
            // no entry they stay zero and the camera uses the fallback view.
            if (JNIMsgProxy.vipUserMap.get("" + ChatActivity.currentGroup2.getGroupId()) != null) {
                com.zallania.jalsatec.entity.UserInfo groupMemberInfo = JNIMsgProxy.vipUserMap.get("" + ChatActivity.currentGroup2.getGroupId());
                building_latitude = groupMemberInfo.getLatitude();
                building_longitude = groupMemberInfo.getLongitude();
            }
            // The latitude extra goes into longitude and the longitude extra into altitude,
            // matching how selectedLocation stores its coordinates.
            longitude = getIntent().getDoubleExtra("selected_latitude", 0);
            altitude = getIntent().getDoubleExtra("selected_longitude", 0);
            address = getIntent().getStringExtra("selectedAddress");
            if (address == null) {
                address = "";
            }
            senderFloor = getIntent().getStringExtra("senderFloor");
            selectedLocation.setLongitude(longitude);
            selectedLocation.setAltitude(altitude);
            updateSendButton();
            // A floor passed in by the caller becomes the initial selection, so the first overlay
            // refresh draws that floor.
            if (senderFloor != null && !senderFloor.equals("")) {
                floor = senderFloor;
            }
            Logger.log("lu", "senderFloor=" + senderFloor + "building_latitude=" + building_latitude + "building_longitude=" + building_longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }

        selectedAddressText.setText(address);
        // The address row is shown only when a starting latitude was passed in.
        if (longitude != 0) {
            selectedAddressView.setVisibility(View.VISIBLE);
        } else {
            selectedAddressView.setVisibility(View.GONE);
        }
        // Rectangles must be parsed before onMapReady runs, because moveCameraToLocation and the
        // starting marker zoom read them through updateZoomForLocation.
        initVipMbtiles();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        try {
            // Without Google Play services a notice view and a single-button dialog that cannot be
            // cancelled explain that the map is unavailable; the remaining setup still proceeds.
            if (!MyApplication.googlePlayAvailable) {
                findViewById(R.id.iv_google_not_support_view).setVisibility(View.VISIBLE);
                MyMessageDialog.Builder mmd = new MyMessageDialog.Builder(this);
                mmd.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                mmd.setSingleButton(true);
                mmd.setMessage(R.string.notice_str138);
                mmd.setTitle(R.string.dialog_title);
                Dialog dialog = mmd.create();
                dialog.setCancelable(false);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mMap) {
                    map = mMap;
                    if (map != null) {
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        UiSettings settings = map.getUiSettings();
                        settings.setTiltGesturesEnabled(false);
                        settings.setCompassEnabled(true);
                        settings.setMyLocationButtonEnabled(false);//my location button
                        // The first camera move happens here, before the listeners below are
                        // attached, so this animation does not trigger updateTileOverlays through
                        // onCameraMove.
                        moveCameraToLocation(map);
                        map.setBuildingsEnabled(true);
                        map.setTrafficEnabled(true);
                        map.getUiSettings().setZoomControlsEnabled(false);//hide zoom in and zoom out button
                        map.setIndoorEnabled(true);
                        // Runs on every camera frame, not just when a move ends, so floors and
                        // overlays follow panning and zooming as they happen.
                        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                            @Override
                            public void onCameraMove() {
                                Logger.log("lu", "onCameraMove test2");
                                updateTileOverlays();
                            }
                        });
                        map.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
                            @Override
                            public void onCameraMoveCanceled() {

                                Logger.log("lu", "onCameraMoveCanceled");
                            }
                        });
                        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                            @Override
                            public void onCameraMoveStarted(int i) {
                                Logger.log("lu", "onCameraMoveStarted reason=" + i);

                                // Check if the move was initiated by the user (gesture)
                                if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                                    // Programmatic animations never set this, so only a user drag
                                    // or pinch makes placeMarker keep the current zoom.
                                    cameraChange = true;
                                }
                            }
                        });
                        // A tap becomes the new selection: stored in the crossed layout, marked,
                        // given the current floor if any floor rectangle is in view, and its
                        // address row blanked until reverse geocoding answers.
                        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {
                                DebugLog.log("SendAlertLocationActivity", "onMapClick");
                                selectedLocation.setLongitude(latLng.latitude);
                                selectedLocation.setAltitude(latLng.longitude);
                                placeMarker(latLng.latitude, latLng.longitude);
                                floor = getSelectedPointFloor();
                                selectedAddressText.setText("");
                                selectedAddressView.setVisibility(View.VISIBLE);
                                updateSendButton();
                                Log.i(logTag, "onMap Click1");
                                reverseGeocode(latLng);
                            }
                        });
                        // The marker options must exist before any marker method runs; a start
                        // point with both coordinates non-zero is then marked at the zoom of a
                        // building containing it, or 17.
                        markerOptions = new MarkerOptions();
                        if (longitude != 0 && altitude != 0) {
                            selectedLocation.setLongitude(longitude);
                            selectedLocation.setAltitude(altitude);
                            updateZoomForLocation(longitude, altitude);
                            int zoom = minZoom == 0 ? 17 : minZoom;
                            moveMarkerWithZoom(longitude, altitude, zoom);
                        }
                    }
                }
            });
        }
    }

    /**
     * Parses the "vip_mbtiles_building_scope" extra, a JSON array of buildings each with
     * "building_id" and "floors"; each floor needs "floor", "min_zoom", "max_zoom" and "bounds",
     * while "map_id" is optional and defaults to 0. A missing or empty extra leaves no buildings,
     * so no floor picker or overlays appear. A malformed floor is skipped on its own, while a
     * malformed building entry stops parsing and keeps the buildings already added.
     */
    public void initVipMbtiles() {
        String boundaries = getIntent().getStringExtra("vip_mbtiles_building_scope");
        Logger.log("cg", "initVipMbtiles vip_mbtiles_building_scope=" + boundaries);
        if (boundaries == null || boundaries.equals("")) {
            return;
        }
        try {
            mbtilesBuildings.clear();
            JSONArray jsonArray = new JSONArray(boundaries);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String building_id = jsonObject.getString("building_id");
                JSONArray boundaryArray = jsonObject.getJSONArray("floors");
                List<DataPoint> entries = new ArrayList<>();
                for (int j = 0; j < boundaryArray.length(); j++) {
                    // 单个楼层解析失败时跳过该楼层
                    try {
                        JSONObject jsonObject1 = boundaryArray.getJSONObject(j);
                        String floor = jsonObject1.getString("floor");
                        int minZoom = jsonObject1.getInt("min_zoom");
                        int maxZoom = jsonObject1.getInt("max_zoom");
                        long map_id = jsonObject1.has("map_id") ? jsonObject1.getLong("map_id") : 0;
                        // Keeps the smallest min_zoom across all floors of all buildings: 16
                        // followed by 15 ends at 15. Zero counts as unset, so the first value is
                        // always taken.
                        this.minZoom = this.minZoom == 0 ? minZoom : this.minZoom > minZoom ? minZoom : this.minZoom;
                        // Stores the smallest min_zoom per key: a later entry with the same key
                        // and a lower min_zoom replaces the stored one, and a higher one is
                        // ignored.
                        if (buildingMinZoom.get(building_id + "_" + map_id + "_" + floor) != null && minZoom < buildingMinZoom.get(building_id + "_" + map_id + "_" + floor)) {
                            buildingMinZoom.put(building_id + "_" + map_id + "_" + floor, minZoom);
                        } else if (buildingMinZoom.get(building_id + "_" + map_id + "_" + floor) == null) {
                            buildingMinZoom.put(building_id + "_" + map_id + "_" + floor, minZoom);
                        }
                        try {
                            // Labels containing "f" are parsed after removing the letter, so "3F"
                            // followed by "1F" compares 1 < 3 and keeps "1F". Labels containing
                            // "b" become negative, so "B1" (-1) beats "B2" (-2). A label that
                            // fails to parse is skipped here, but its floor rectangle is still
                            // added below.
                            if (floor.toLowerCase().contains("f")) {
                                if (upper_floors.get(building_id) != null) {
                                    int f1 = Integer.parseInt(floor.toLowerCase().replace("f", ""));
                                    int f2 = Integer.parseInt(upper_floors.get(building_id).toLowerCase().replace("f", ""));
                                    upper_floors.put(building_id, f1 < f2 ? floor : upper_floors.get(building_id));
                                } else {
                                    upper_floors.put(building_id, floor);
                                }
                            } else if (floor.toLowerCase().contains("b")) {
                                if (basement_floors.get(building_id) != null) {
                                    int f1 = Integer.parseInt("-" + floor.toLowerCase().replace("b", ""));
                                    int f2 = Integer.parseInt("-" + basement_floors.get(building_id).toLowerCase().replace("b", ""));
                                    basement_floors.put(building_id, f1 > f2 ? floor : basement_floors.get(building_id));
                                } else {
                                    basement_floors.put(building_id, floor);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Bounds are read as a list of numbers; later code treats indexes 0 and 2
                        // as the longitudes and 1 and 3 as the latitudes of two opposite corners.
                        JSONArray boundsArray = jsonObject1.getJSONArray("bounds");
                        double[] values = new double[boundsArray.length()];
                        for (int k = 0; k < boundsArray.length(); k++) {
                            values[k] = boundsArray.getDouble(k);
                        }
                        // 创建DataPoint对象并保存起始索引、结束索引、标签、时间戳和值
                        DataPoint dataPoint = new DataPoint();
                        // DataPoint serves as a plain record here: start and end index carry the
                        // zoom range, label the floor, timestamp the map id and values the bounds.
                        dataPoint.setEndIndex(maxZoom);
                        dataPoint.setStartIndex(minZoom);
                        dataPoint.setLabel(floor);
                        dataPoint.setTimestamp(map_id);
                        dataPoint.setValues(values);
                        // 将DataPoint对象添加到entries中
                        entries.add(dataPoint);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Group serves as a building record in the same way: groupName carries the
                // building id and entries its floor rectangles.
                Group multiMbTileFloorInfo = new Group();
                multiMbTileFloorInfo.setGroupName(building_id);
                multiMbTileFloorInfo.setEntries(entries);
                mbtilesBuildings.add(multiMbTileFloorInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Replaces the selection marker and animates to it. Until the user has moved the camera by a
     * gesture, the zoom becomes whatever minZoom holds after updateZoomForLocation, or 17 if that
     * is zero; after a gesture the current zoom is kept. Any exception, such as a map that is not
     * ready yet, is swallowed and nothing is drawn.
     */
    public void placeMarker(double latitude, double longitude) {
        try {
            Logger.log("lujingang", "animateLatLng=" + latitude + "longitude="
                    + longitude);
            // The early return needs both conditions together: Play services missing and a Sonim
            // client.
            if (!MyApplication.googlePlayAvailable
                    && MyApplication.isSonimClient)
                return;
            float zoom_level = map.getCameraPosition().zoom;
            if (cameraChange) {
                zoom_level = map.getCameraPosition().zoom;
            } else {
                updateZoomForLocation(latitude, longitude);
                zoom_level = minZoom == 0 ? 17f : minZoom;
            }
            if (selectedMarker != null)
                selectedMarker.remove();
            markerOptions.draggable(false);
            LatLng latLng = new LatLng(latitude, longitude);
            markerOptions.position(latLng);
            setMarkerIcon(map, markerOptions, "", R.mipmap.muster_location_marker_icon);
            selectedMarker = map.addMarker(markerOptions);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom_level);
            map.animateCamera(cameraUpdate);
        } catch (Exception e) {
        }
    }

    /**
     * Draws the device position as a marker built from the my_location_marker layout, plus an
     * accuracy circle whose radius is the accuracy in metres. The point (0,0) is treated as no
     * fix, and an unchanged position returns early. The previous marker and circle are removed
     * first, so at most one pair is on the map.
     */
    public void showMyLocationMark(LatLng cur_latlng, float accuracy) {
        if ((cur_latlng.latitude == 0 && cur_latlng.longitude == 0)) {
            Log.i(logTag, "showMyLocationMark return1");
            return;
        }
        if (myLatLng != null
                && (cur_latlng.latitude == myLatLng.latitude && cur_latlng.longitude == myLatLng.longitude)) {
            Log.i(logTag, "showMyLocationMark return2");
            return;
        }
        myLatLng = new LatLng(cur_latlng.latitude, cur_latlng.longitude);
        try {
            if (myLocationMarker != null)
                myLocationMarker.remove();
            if (myLocationCircle != null) {
                myLocationCircle.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            MarkerOptions markerOptions = new MarkerOptions();
            View view = LayoutInflater.from(this).inflate(R.layout.my_location_marker, null);
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.position(cur_latlng);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(this, view)));
            // zIndex 3 draws the circle above shapes with a lower z-index; the fill repeats the
            // stroke colour with a low alpha byte, so the map shows through it.
            CircleOptions circleOptions = new CircleOptions().zIndex(3).fillColor(0x331890FF).center(cur_latlng).strokeWidth(3).strokeColor(0xFF1890FF).radius(accuracy);
            myLocationCircle = map.addCircle(circleOptions);
            myLocationMarker = map.addMarker(markerOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the floor picker and settles which floor is selected. The picker appears only
     * when there are floors and the caller says they are current data. More than five floors fix
     * the list at five rows with scroll arrows; fewer let it wrap its content.
     */
    public void updateFloorList(boolean isCurrentShowData, List<String> facilityInfo2List) {
        if (floorsListView != null) {
            floorsListView.setFocusable(true);
            floorsListView.requestFocus();//finish refresh,and then request focus
        }
        if (floors.size() > 0 && isCurrentShowData) {
            floorView.setVisibility(View.VISIBLE);
            // 根据floors的个数调整高度
            if (floors.size() > 5) {
                scrollUpView.setVisibility(View.VISIBLE); // 显示顶部视图
                scrollDownView.setVisibility(View.VISIBLE); // 显示底部视图
                // 设置高度为5，超过5个上下滚动
                ViewGroup.LayoutParams params = floorsParentView.getLayoutParams();
                params.height = getResources().getDimensionPixelOffset(R.dimen.floor_item_height) * 5; // 高度为5
                floorsParentView.setLayoutParams(params);
            } else {
                scrollUpView.setVisibility(View.GONE); // 隐藏顶部视图
                scrollDownView.setVisibility(View.GONE); // 隐藏底部视图
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                floorsParentView.setLayoutParams(params);
            }
            // The caller's floor wins whenever it is among the visible floors and is not already
            // selected.
            if (senderFloor != null && !senderFloor.equals("") && floors.contains(senderFloor) && !floor.equals(senderFloor)) {
                floor = senderFloor;
                if (floorAdapter != null) {
                    int selectPosition = floorAdapter.selectFloor(floor);
                    floorsListView.requestFocusFromTouch();
                    floorsListView.setSelection(selectPosition);
                    floorAdapter.notifyDataSetChanged();
                }
            }
            // On the first call a fallback floor is chosen and the adapter is created with its
            // selection listener; later calls reuse the adapter and only pick a fallback when the
            // selected floor has left the list.
            if (floorAdapter == null) {
                if (!floors.contains(floor)) {
                    boolean isFind = false;
                    // Fallback order: scan from the end of the sorted list for a label containing
                    // "f", and if none exists scan from the start for one containing "b"; with
                    // neither, floor keeps its value.
                    for (int i = floors.size() - 1; i >= 0; i--) {
                        if (floors.get(i).toLowerCase().contains("f")) {
                            floor = floors.get(i);
                            Logger.log("cg", "onCameraMove selectFloor5=" + floor);
                            isFind = true;
                            break;
                        }
                    }
                    if (!isFind) {
                        for (int i = 0; i < floors.size(); i++) {
                            if (floors.get(i).toLowerCase().contains("b")) {
                                floor = floors.get(i);
                                Logger.log("cg", "onCameraMove selectFloor6=" + floor);
                                break;
                            }
                        }
                    }
                }
                floorAdapter = new FloorAdapter(floors, this,
                        new FloorAdapter.OnFloorSelectedListener() {
                            @Override
                            public void onFloorSelected(String selectedFloor) {
                                // When the adapter reports a chosen floor it becomes current and
                                // the overlays are redrawn. visibleRegion is already set by then,
                                // because the picker only becomes visible after updateTileOverlays
                                // has stored a region.
                                floor = selectedFloor;
                                // getBeaconFloor must not return null here, since equals is called
                                // on it.
                                if (!floor.equals(MyApplication.getInstance().getBeaconFloor()) && !MyApplication.getInstance().getBeaconFloor().equals("")) {
                                    isSelectUser = true;
                                } else {
                                    isSelectUser = false;
                                }
                                floorAdapter.selectFloor(floor);//进行选中
                                // senderFloor follows the pick only when a point is selected and
                                // lies inside the current visible bounds, so the caller's floor
                                // stays preferred for points out of view.
                                if (selectedLocation.getLongitude() != 0 && selectedLocation.getAltitude() != 0) {
                                    LatLng latLng1 = new LatLng(selectedLocation.getLongitude(), selectedLocation.getAltitude());
                                    if (AreaOverlapUtil.isLocationInBuilding(latLng1, visibleRegion.latLngBounds)) {
                                        senderFloor = selectedFloor;
                                    }
                                }
                                updateTileOverlays();
                            }
                        });
                floorsListView.setAdapter(floorAdapter);
                // Highlights the chosen floor and scrolls the list to it on first creation.
                int selectPosition = floorAdapter.selectFloor(floor);
                floorsListView.requestFocusFromTouch();
                floorsListView.setSelection(selectPosition);
            } else {
                if (!floors.contains(floor)) {
                    boolean isFind = false;
                    for (int i = floors.size() - 1; i >= 0; i--) {
                        if (floors.get(i).toLowerCase().contains("f")) {
                            floor = floors.get(i);
                            Logger.log("cg", "onCameraMove selectFloor5=" + floor + "floors.size=" + floors.size());
                            isFind = true;
                            break;
                        }
                    }
                    if (!isFind) {
                        for (int i = 0; i < floors.size(); i++) {
                            if (floors.get(i).toLowerCase().contains("b")) {
                                floor = floors.get(i);
                                Logger.log("cg", "onCameraMove selectFloor6=" + floor);
                                break;
                            }
                        }
                    }
                    int selectPosition = floorAdapter.selectFloor(floor);
                    floorsListView.requestFocusFromTouch();
                    floorsListView.setSelection(selectPosition);
                }
                floorAdapter.notifyDataSetChanged();
            }
        } else {
            floorView.setVisibility(View.GONE);
        }
        if (floorsListView != null) {
            floorsListView.setFocusable(true);
            floorsListView.requestFocus();//finish refresh,and then request focus
        }
    }

    /**
     * Called on every camera move and after a floor pick. It refreshes visibleRegion, fills an
     * empty floor from getShowingMinFloor, and rebuilds the picker only when the sorted list of
     * visible floors has changed. It then walks every floor rectangle: rectangles out of view lose
     * their overlay, visible rectangles of other floors lose theirs, and a visible rectangle of
     * the selected floor gets an overlay if it has none. Exceptions, including a null map, are
     * logged and end the pass.
     */
    public void updateTileOverlays() {
        try {
            visibleRegion = map.getProjection().getVisibleRegion();
            Logger.log("cg", "onCameraMove1" + (visibleRegion != null));
            if (visibleRegion == null) {
                return;
            }
            if (floor.equals("")) {
                floor = getShowingMinFloor(visibleRegion);
            }
            Vector<String> floors = getVisibleFloors();
            Vector<String> facilityInfo2List = getVisibleBuildingIds();
            Logger.log("cg", "onCameraMove mbtilesBuildings=" + mbtilesBuildings.size());
            // Vector.equals compares elements in order; both lists are sorted by the same
            // comparator, so any added or removed floor triggers a rebuild.
            if (!this.floors.equals(floors)) {
                boolean isCurrentShowData = floors.size() > 0;
                // For each visible building, its lowest "F" floor, or its nearest basement when it
                // has no "F" floor, replaces the selection if it is numerically lower. With "3F"
                // selected and a building whose lowest floor is "1F", 1 < 3 gives "1F"; "B1" (-1)
                // would in turn beat "1F" (1). A label that fails to parse leaves the selection
                // unchanged.
                if (facilityInfo2List.size() > 0) {
                    for (int m = 0; m < facilityInfo2List.size(); m++) {
                        String buildingId = facilityInfo2List.get(m);
                        String floor = "";
                        if (upper_floors.size() > 0 && upper_floors.get(buildingId) != null) {
                            floor = upper_floors.get(buildingId);
                        } else if (basement_floors.size() > 0 && basement_floors.get(buildingId) != null) {
                            floor = basement_floors.get(buildingId);
                        }
                        try {
                            int currentFacilityFloor;
                            int cur_floor = 0;
                            if (floor.toLowerCase().contains("f")) {
                                currentFacilityFloor = Integer.parseInt(floor.toLowerCase().replace("f", ""));
                            } else if (floor.toLowerCase().contains("b")) {
                                currentFacilityFloor = Integer.parseInt("-" + floor.toLowerCase().replace("b", ""));
                            } else {
                                currentFacilityFloor = 0;
                            }
                            if (this.floor != null && this.floor.toLowerCase().contains("f")) {
                                cur_floor = Integer.parseInt(this.floor.toLowerCase().replace("f", ""));
                            } else if (this.floor != null && this.floor.toLowerCase().contains("b")) {
                                cur_floor = Integer.parseInt("-" + this.floor.toLowerCase().replace("b", ""));
                            }
                            this.floor = currentFacilityFloor < cur_floor ? floor : this.floor;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                this.floors.clear();
                this.floors.addAll(floors);
                if (floorAdapter != null) {
                    int selectPosition = floorAdapter.selectFloor(this.floor);
                    floorsListView.requestFocusFromTouch();
                    floorsListView.setSelection(selectPosition);
                    floorAdapter.notifyDataSetChanged();
                }
                // The picker is refreshed only after this.floors holds the new list, because
                // updateFloorList reads it.
                updateFloorList(isCurrentShowData, facilityInfo2List);
            } else {
                // The floor list is unchanged, so only the picker visibility is synced: it is
                // hidden when no floors remain and rebuilt when floors exist while it is hidden.
                boolean isCurrentShowData = floors.size() > 0;
                if (!isCurrentShowData && floorView.getVisibility() == View.VISIBLE) {
                    floorView.setVisibility(View.GONE);
                } else if (isCurrentShowData && floorView.getVisibility() == View.GONE) {
                    updateFloorList(isCurrentShowData, facilityInfo2List);
                }
            }
            for (int k = 0; k < mbtilesBuildings.size(); k++) {
                String buildingId = mbtilesBuildings.get(k).getGroupName();
                List<DataPoint> dataPoints = mbtilesBuildings.get(k).getEntries();
                for (int i = 0; i < dataPoints.size(); i++) {
                    double[] points = dataPoints.get(i).getValues();
                    int minzoom = dataPoints.get(i).getStartIndex();
                    int maxzoom = dataPoints.get(i).getEndIndex();
                    String floor = dataPoints.get(i).getLabel();
                    long timestamp = dataPoints.get(i).getTimestamp();
                    List<LatLng> latLngs = new ArrayList<>();
                    // Indexes 1 and 3 are latitudes and 0 and 2 longitudes; the builder orders the
                    // corners itself, so either diagonal pair works.
                    LatLng latlng1 = new LatLng(points[1], points[0]);
                    LatLng latlng2 = new LatLng(points[3], points[2]);
                    latLngs.add(latlng1);
                    latLngs.add(latlng2);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngs) {
                        builder.include(latLng);
                    }
                    LatLngBounds bounds = builder.build();
                    boolean isInVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, bounds);
                    Logger.log("cg", "onCameraMove isInVisibleLatlngBounds=" + isInVisibleLatlngBounds + "buildingId=" + buildingId + "floor=" + floor + "selectFloor=" + this.floor);
                    if (!isInVisibleLatlngBounds) {
                        // A rectangle out of view drops its overlay, which is hidden, has its tile
                        // cache cleared and is removed both from the map and from tileOverlays.
                        // Keys simply concatenate: building "12", map id 5, floor "1F" and bounds
                        // 1.0, 2.0, 3.0, 4.0 give "1251F1.02.03.04.0".
                        if (tileOverlays.get(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3]) != null) {
                            Logger.log("cg", "addTileProviderMap remove1 buildingId=" + buildingId + "selectFloor=" + this.floor + "removedfloor=" + floor);
                            tileOverlays.get(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3]).setVisible(false);
                            tileOverlays.get(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3]).clearTileCache();
                            tileOverlays.get(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3]).remove();
                            tileOverlays.remove(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3]);
                        }
                        continue;
                    }
                    Logger.log("cg", "onCameraMove isInVisibleLatlngBounds=true");
                    if (!facilityInfo2List.contains(buildingId)) {
                        facilityInfo2List.add(buildingId);
                    }
                    Logger.log("cg", "onCameraMove addTileProvider1 selectFloor=" + this.floor + " floor=" + floor);
                    // An existing overlay for the selected floor is kept as it is, while an
                    // overlay for any other floor is removed, so only the selected floor's tiles
                    // remain on screen.
                    if (tileOverlays.get(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3]) != null || !this.floor.equals(floor)) {
                        if (!this.floor.equals(floor) && tileOverlays.get(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3]) != null) {
                            Logger.log("cg", "addTileProviderMap remove1 buildingId=" + buildingId + "selectFloor=" + this.floor + "removedfloor=" + floor);
                            tileOverlays.get(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3]).setVisible(false);
                            tileOverlays.get(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3]).clearTileCache();
                            tileOverlays.get(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3]).remove();
                            tileOverlays.remove(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3]);
                        }
                        continue;
                    }
                    Logger.log("cg", "onCameraMove addTileProvider2");
                    // Final copies are captured by the anonymous provider, which the map calls for
                    // tile URLs after this method has returned.
                    final int k2 = k;
                    final String buildingId2 = buildingId;
                    final String floor2 = floor;
                    final long timestamp2 = timestamp;
                    final int minzoom2 = minzoom;
                    final int maxzoom2 = maxzoom;
                    // Tiles are 256 by 256 pixels. Returning null from getTileUrl tells the map
                    // there is no tile at that position, which is how the zoom limits below hide a
                    // floor.
                    UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
                        @Override
                        public URL getTileUrl(int x, int y, int zoom) {
                            boolean inZoomRange = false;
                            // The lower limit prefers the smallest min_zoom stored for this
                            // building, map id and floor, and the upper limit is always this
                            // rectangle's max_zoom. With limits 16 and 20, zooms 15 and 21 return
                            // null and zoom 18 builds a URL.
                            if (buildingMinZoom.get(buildingId2 + "_" + timestamp2 + "_" + floor2) != null) {
                                inZoomRange = isZoomInRange(x, y, zoom, buildingMinZoom.get(buildingId2 + "_" + timestamp2 + "_" + floor2), maxzoom2);
                                if (!inZoomRange) {
                                    Logger.log("cg", "TileProvider0" + " zoom=" + zoom);
                                    return null;
                                }
                            } else if (isZoomInRange(x, y, zoom, minzoom2, maxzoom2)) {

                            } else {
                                Logger.log("cg", "TileProvider0" + " zoom=" + zoom);
                                return null;
                            }
                            // 根据瓦片请求的xy和缩放级别生成URL
                            try {
                                // The request carries tile column, row and zoom, the building id
                                // and floor label, the session token and user number from
                                // Constants, the client type as an integer and the map id.
                                String urlString = Constants.MBTILES_REQ_API + "?cloumn=" + x + "&row=" + y + "&zoom=" + zoom + "&buildingId=" + buildingId2 + "&floor=" + floor2
                                        + "&token=" + Constants.online_token + "&userId=" + Constants.shortNum
                                        + "&resourceId=" + (int) Constants.clientType + "&type=1&mapId=" + timestamp2;
                                Logger.log("cg", "tesTileProvider" + k2 + " urlString=" + urlString + "x=" + x + "y=" + y + "zoom=" + zoom);
                                URL url = new URL(urlString);
                                return url;
                            } catch (Exception e) {
                                Logger.log("cg", "tesTileProvider1 error=" + e.toString());
                                e.printStackTrace();
                            }
                            return null;
                        }
                    };
                    // The overlay is stored under the same key used for the lookups above, so the
                    // next pass finds it instead of adding a duplicate.
                    TileOverlay tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
                    tileOverlay.setVisible(true);
                    tileOverlays.put(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3], tileOverlay);
                    Logger.log("cg", "addTileProviderMap add buildingId=" + buildingId + "selectFloor=" + this.floor + "points=" + points[0] + points[1] + points[2] + points[3]);
                }
            }
        } catch (Exception e) {
            Logger.log("cg", "onCameraMove4 error=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sets minZoom to the min_zoom of the first rectangle in a building that contains the point.
     * The break only leaves the inner loop, so a later building that also contains the point
     * overwrites the value. If no rectangle contains the point, minZoom keeps whatever it held
     * before.
     */
    public void updateZoomForLocation(double latitude, double longitude) {
        LatLng targetLatLng = new LatLng(latitude, longitude);
        for (int k = 0; k < mbtilesBuildings.size(); k++) {
            String buildingId = mbtilesBuildings.get(k).getGroupName();
            List<DataPoint> dataPoints = mbtilesBuildings.get(k).getEntries();
            for (int i = 0; i < dataPoints.size(); i++) {
                double[] points = dataPoints.get(i).getValues();
                int minzoom = dataPoints.get(i).getStartIndex();
                int maxzoom = dataPoints.get(i).getEndIndex();
                String floor = dataPoints.get(i).getLabel();
                long timestamp = dataPoints.get(i).getTimestamp();
                List<LatLng> latLngs = new ArrayList<>();
                LatLng latlng1 = new LatLng(points[1], points[0]);
                LatLng latlng2 = new LatLng(points[3], points[2]);
                latLngs.add(latlng1);
                latLngs.add(latlng2);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latLng : latLngs) {
                    builder.include(latLng);
                }
                LatLngBounds bounds = builder.build();
                boolean isContains = bounds.contains(targetLatLng);//判断点是否在矩形内，矩形不能跨180且不能两点相等
                if (isContains) {
                    this.minZoom = minzoom;
                    break;
                }
            }
        }
    }


    /**
     * ACTION_DIAL opens the dialer with the number already filled in but does not place the call;
     * the exception raised when no app can handle the intent is caught and printed.
     */
    public void dialEmergency() {
        try {
            Intent intent = new Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:" + 911));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires the address editor, the place search, the header buttons and the map type popup. It
     * relies on initView having found every view and the autocomplete fragment beforehand.
     */
    public void initListener() {
        editAddressIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit sheet opens pre-filled with the current address, with the cursor at its
                // end, and slides in using the shared animation.
                addressEditText.setText(address);
                addressEditText.setSelection(address.length());
                TranslateAnimation translateAnimation = AnimationUtil.moveToViewLocation();
                editAddressView.setAnimation(translateAnimation);
                editAddressView.setVisibility(View.VISIBLE);
            }
        });
        closeEditAddressButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                editAddressView.setVisibility(View.GONE);
            }
        });
        // Tapping the sheet's background closes it just as the close button does.
        editAddressView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                editAddressView.setVisibility(View.GONE);
            }
        });
        saveAddressButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A saved manual address increments requestSeq, so a reverse-geocode reply still
                // in flight is discarded and cannot overwrite the typed text.
                address = addressEditText.getText().toString();
                requestSeq++;
                selectedAddressText.setText(address);
                editAddressView.setVisibility(View.GONE);
                updateSendButton();
                // toggleSoftInput flips the keyboard's state, so it is only called while the
                // layout listener reports the keyboard as open; calling it while closed would open
                // it.
                if (!isKeyboardHidden) {
                    isKeyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        if (placeAutocompleteFragment != null) {
            placeAutocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(Place place) {
                    DebugLog.log("lu", "onPlaceSelected Place: " + place.getName() + ", " + place.getId());
                    // Stored in the crossed layout, latitude in the longitude slot and longitude
                    // in the altitude slot. getLatLng and getName are filled in because initView
                    // asked for the LAT_LNG and NAME fields.
                    selectedLocation.setLongitude(place.getLatLng().latitude);
                    selectedLocation.setAltitude(place.getLatLng().longitude);
                    animateToLatLng(place.getLatLng().latitude, place.getLatLng().longitude);
                    floor = getSelectedPointFloor();
                    selectedAddressView.setVisibility(View.VISIBLE);
                    selectedAddressText.setText(place.getName());
                    // The place name becomes the address directly, and no reverse-geocoding
                    // request is made for this selection.
                    address = place.getName();
                    locationInfos.clear();
                    locationListView.setVisibility(View.GONE);
                    searchResultView.setVisibility(View.GONE);
                    updateSendButton();
                    if (!isKeyboardHidden) {
                        isKeyboardHidden = true;
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }

                @Override
                public void onError(Status status) {
                }
            });
        }
        // Both header buttons route to the activity's onClick, which switches on the view id.
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        changeMapTypeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMapTypeView.setVisibility(View.VISIBLE);
            }
        });
        selectMapTypeBgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMapTypeView.setVisibility(View.GONE);
            }
        });
        closeMapTypeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMapTypeView.setVisibility(View.GONE);
            }
        });
        mapDefaultIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (map != null) {
                        // The map type changes only when it differs from the current one, and the
                        // pair of icons swaps images to mark which type is active.
                        if (map.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            mapDefaultIcon
                                    .setImageResource(R.mipmap.map_default);
                            mapSatelliteIcon
                                    .setImageResource(R.mipmap.map_satellite_1);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        mapSatelliteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (map != null) {
                        if (map.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            mapDefaultIcon
                                    .setImageResource(R.mipmap.map_default_1);
                            mapSatelliteIcon
                                    .setImageResource(R.mipmap.map_satellite);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Finds the views and sets up Places autocomplete. The API key is read from the manifest
     * meta-data entry "com.jalsatec.GOOGLE_PLACE_API_KEY", and the isInitialized check stops
     * Places from being initialized a second time in the process. The fragment is limited to
     * address results and asked for id, name and coordinates, the fields the selection listener
     * reads.
     */
    public void initView() {
        selectedAddressText = (TextView) findViewById(R.id.tv_selected_address);
        editAddressIcon = (ImageView) findViewById(R.id.iv_edit_address_icon);
        addressEditText = (EditText) findViewById(R.id.et_address);
        editAddressView = findViewById(R.id.edit_address_view);
        closeEditAddressButton = (ImageView) findViewById(R.id.iv_close_edit_address);
        saveAddressButton = (TextView) findViewById(R.id.tv_save_address);
        selectedAddressView = findViewById(R.id.selected_address_view);
        initFloorViews();
        changeMapTypeButton = (ImageView) findViewById(R.id.iv_change_map_type);
        selectMapTypeView = findViewById(R.id.select_map_type_view);
        selectMapTypeBgView = findViewById(R.id.select_map_type_bg_view);
        mapDefaultIcon = (ImageView) findViewById(R.id.iv_map_default);
        mapSatelliteIcon = (ImageView) findViewById(R.id.iv_map_satellite);

        mapDefaultIcon.setImageResource(R.mipmap.map_default);
        mapSatelliteIcon.setImageResource(R.mipmap.map_satellite_1);

        closeMapTypeButton = (ImageView) findViewById(R.id.iv_close_map_type_pop);

        mapDefaultIcon.setImageResource(R.mipmap.map_default);
        mapSatelliteIcon.setImageResource(R.mipmap.map_satellite_1);


        infoText = (TextView) findViewById(R.id.tv_info);
        locationInfoLayout = findViewById(R.id.lay_location_info);
        searchResultView = findViewById(R.id.search_result_view);
        String apiKey = "";
        try {
            ApplicationInfo appInfo = MyApplication.getInstance()
                    .getPackageManager()
                    .getApplicationInfo(MyApplication.getInstance().getPackageName(),
                            PackageManager.GET_META_DATA);
            apiKey = appInfo.metaData.getString("com.jalsatec.GOOGLE_PLACE_API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), apiKey);
        }
        Places.createClient(this);
        placeAutocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        placeAutocompleteFragment.setTypeFilter(TypeFilter.ADDRESS);
        // Specify the types of place data to return.
        placeAutocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));
        progressBar = (ProgressBar) findViewById(R.id.process_bar);
        searchResultInfo = (TextView) findViewById(R.id.tv_search_result_info);
        locationListView = (ListView) findViewById(R.id.lv_location);
    }

    /**
     * Works like placeMarker, but always looks up the zoom of a rectangle containing the point and
     * ignores cameraChange; when minZoom is zero the current camera zoom is kept instead of 17.
     */
    public void animateToLatLng(double latitude, double longitude) {
        try {
            Logger.log("lujingang", "animateLatLng=" + latitude + "longitude="
                    + longitude);
            if (!MyApplication.googlePlayAvailable
                    && MyApplication.isSonimClient)
                return;
            float zoom_level = map.getCameraPosition().zoom;
            updateZoomForLocation(latitude, longitude);
            zoom_level = minZoom == 0 ? zoom_level : minZoom;
            if (selectedMarker != null) {
                selectedMarker.remove();
            }
            markerOptions.draggable(false);
            LatLng latLng = new LatLng(latitude, longitude);
            markerOptions.position(latLng);
            setMarkerIcon(map, markerOptions, "", R.mipmap.muster_location_marker_icon);
            selectedMarker = map.addMarker(markerOptions);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom_level);
            map.animateCamera(cameraUpdate);
        } catch (Exception e) {
        }
    }

    /**
     * Marks the point at a zoom the caller supplies; onMapReady uses it for the starting point
     * from the intent. Unlike the other marker methods, it returns whenever Play services are
     * missing, whatever the client type.
     */
    public void moveMarkerWithZoom(double latitude, double longitude, float zoom_level) {
        try {
            if (!MyApplication.googlePlayAvailable) {
                return;
            }
            if (selectedMarker != null)
                selectedMarker.remove();
            markerOptions.draggable(false);
            LatLng latLng = new LatLng(latitude, longitude);
            markerOptions.position(latLng);
            setMarkerIcon(map, markerOptions, "", R.mipmap.muster_location_marker_icon);
            selectedMarker = map.addMarker(markerOptions);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom_level);
            map.animateCamera(cameraUpdate);
        } catch (Exception e) {

        }
    }

    /**
     * Inclusive zoom check: true when minZoom <= zoom <= maxZoom, and the tile x and y do not
     * affect the result. With limits 16 and 20, zooms 16 and 20 pass and 15 fails.
     */
    public boolean isZoomInRange(int x, int y, int zoom, int minZoom, int maxZoom) {
        if (zoom < minZoom || zoom > maxZoom) {
            // 超出缩放范围，不加载瓦片
        } else {
            return true;
        }
        return false;
    }

    /**
     * The listener infers the soft keyboard state from how much of the window stays visible. It is
     * registered on the first resume only.
     */
    @Override
    protected void onResume() {
        // Points the shared context back here when returning from another screen that may have
        // replaced it.
        Constants.mContext = this;
        final View decorView = getWindow().getDecorView();
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int screenHeight = decorView.getHeight();
                // Share of the window height left visible: with a decor height of 2000 and a
                // visible frame of 1100 the ratio is 0.55, below 0.8, so the keyboard counts as
                // shown; a frame of 1900 gives 0.95 and counts as hidden.
                double ratio = (double) (r.bottom - r.top) / screenHeight;
                if (ratio > 0.8) {
                    // 键盘被隐藏
                    isKeyboardHidden = true;
                } else {
                    // 键盘显示
                    isKeyboardHidden = false;
                }
                Logger.log("lujingang", "isHidden=" + isKeyboardHidden);
            }
        });
        }
        super.onResume();
    }

    /**
     * The first back press closes the map type popup if it is open; otherwise the screen finishes
     * without calling setResult, so the caller receives the default cancelled result.
     */
    @Override
    public void onBackPressed() {
        if (selectMapTypeView != null
                && selectMapTypeView.getVisibility() == View.VISIBLE) {
            selectMapTypeView.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Rows of EventInfo showing a name, an optional code line and a tick on the selected row;
     * clicks toggle the selection and report through LocationSelectListener. It keeps the list it
     * is given, so changes to that list appear after notifyDataSetChanged.
     */
    private class LocationInfoAdapter extends BaseAdapter {
        List<EventInfo> infos;
        Context context;
        LocationSelectListener listener;
        private EventInfo selectedInfo = new EventInfo();

        public LocationInfoAdapter(Context context, List<EventInfo> infos,
                                   LocationSelectListener listener) {
            this.infos = infos;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled: a new row is inflated only when the list passes no
            // convertView.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.search_place_adapter_item, null);
            }
            TextView nameText = (TextView) ViewCacheUtils.findViewCached(
                    convertView, R.id.tv_address_name);
            ImageView iconImage = (ImageView) ViewCacheUtils.findViewCached(
                    convertView, R.id.iv_location);
            TextView codeText = (TextView) ViewCacheUtils.findViewCached(
                    convertView, R.id.tv_address_name2);
            final EventInfo info = infos.get(position);
            nameText.setText(info.getName());
            // The code line is hidden when the code is null or empty, leaving the name alone in
            // the row.
            if (info.getCode() == null || info.getCode().equals("")) {
                codeText.setVisibility(View.GONE);
            } else {
                codeText.setVisibility(View.VISIBLE);
                codeText.setText(info.getCode());
            }
            if (selectedInfo != null
                    && (selectedInfo.getPrice() == info.getPrice() && selectedInfo
                    .getLatitude() == info.getPrice()))
                iconImage.setVisibility(View.VISIBLE);
            else
                iconImage.setVisibility(View.INVISIBLE);
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the selected row resets the stored values to zero and reports
                    // onLocationCleared; clicking any other row copies its values and reports
                    // onLocationSelected. notifyDataSetChanged then redraws every tick.
                    if (selectedInfo != null
                            && (selectedInfo.getPrice() == info.getPrice() && selectedInfo.getLatitude() == info
                            .getPrice())) {
                        selectedInfo.setPrice(0);
                        selectedInfo.setLatitude(0);
                        listener.onLocationCleared();
                    } else {
                        selectedInfo.setPrice(info.getPrice());
                        selectedInfo.setLatitude(info.getPrice());
                        listener.onLocationSelected(info);
                    }
                    notifyDataSetChanged();
                }

            });
            return convertView;
        }
    }

    /**
     * Callbacks fired by row clicks in LocationInfoAdapter, either when a row is chosen or when
     * the chosen row is tapped again.
     */
    private interface LocationSelectListener {
        void onLocationSelected(EventInfo info);

        void onLocationCleared();
    }

    /**
     * The back button goes through onBackPressed so an open map type popup closes first. OK with
     * no point chosen shows a single-button warning; otherwise the result is returned and the
     * screen finishes.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_btn) {
            onBackPressed();
        } else if (id == R.id.tv_send) {
            if (selectedLocation.getLongitude() == 0 && selectedLocation.getAltitude() == 0) {
                MyMessageDialog.Builder alert = new MyMessageDialog.Builder(this);
                alert.setMessage(R.string.SendAlertLocation_str2);
                alert.setTitle(R.string.dialog_title);
                alert.setPositiveButton(
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                alert.setSingleButton(true);
                Dialog dialog = alert.create();
                dialog.show();
            } else {
                Intent intent = new Intent();
                if (selectedLocation != null) {
                    // "longitude" comes from the altitude slot and "latitude" from the longitude
                    // slot, which undoes the crossed storage so the caller receives correctly
                    // named values.
                    intent.putExtra("longitude",
                            selectedLocation.getAltitude());
                    intent.putExtra("latitude",
                            selectedLocation.getLongitude());
                    intent.putExtra("address",
                            address);
                    LatLng latlng = new LatLng(selectedLocation.getLongitude(), selectedLocation.getAltitude());
                    // The floor is recomputed at send time: it is the selected floor when any
                    // floor rectangle is in view, and an empty string otherwise.
                    floor = getSelectedPointFloor();
                    DebugLog.log("cg", "Save Muster mbtilesBuildings=" + mbtilesBuildings.size() + "send_accuracy=" + selectedLocation.getLatitude() + "selectFloor=" + this.floor);
                    intent.putExtra("floor", floor);
                }
                // Result code 1 is the value of Activity.RESULT_FIRST_USER, not RESULT_OK.
                setResult(oneValue, intent);
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The shared context is cleared only while it still points here, so another screen that
        // has already replaced it keeps its own reference.
        if (Constants.mContext == this) {
            Constants.mContext = null;
        }
        super.onDestroy();
    }

    /**
     * Renders a freshly inflated view into a bitmap so it can serve as a marker icon; the returned
     * bitmap has the view's laid-out width and height.
     */
    public Bitmap createMarkerBitmap(final Context context, View view) {
// 创建一个位图
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The measured sizes are still 0 at this point, so measure receives 0 for both specs,
        // which Android reads as UNSPECIFIED; the view then sizes itself to its content and is
        // laid out at that size.
        view.setLayoutParams(new ViewGroup.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight()));
        view.measure(view.getMeasuredWidth(), view.getMeasuredHeight());
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // ARGB_8888 keeps transparency, so only the view's drawn parts cover the map; a view that
        // measures to zero width or height makes createBitmap throw, which showMyLocationMark
        // catches.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
// 使用Canvas将视图绘制到位图上
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        Logger.log("lujingang", "bitmap=" + view.getMeasuredWidth() + "h=" + view.getMeasuredHeight());
        return bitmap;
    }

    /**
     * Starts an address lookup for a point. The HttpAPIUtils client and its callback are created
     * on first use and then reused. Each call increments requestSeq and sends the new value along,
     * so with taps A (seq 1) and B (seq 2) a late reply for A is ignored. Only the first result's
     * formatted_address is used; a reply without results leaves the address as it was.
     */
    public void reverseGeocode(LatLng latLng) {
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;
        if (httpApiUtils == null) {
            httpApiUtils = new HttpAPIUtils(new HttpCallback() {
                @Override
                public void getReverseGeocodingAddressByGoogleRes(String response, int seq) {
                    // 只处理最新一次请求的结果
                    if (requestSeq != seq) {
                        return;
                    }
                    Logger.log("lu", "getReverseGeocodingAddressByGoogleRes");
                    if (response != null && !response.equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.has("results")) {
                                JSONArray results = jsonObject.getJSONArray("results");
                                if (results.length() > 0) {
                                    JSONObject result = results.getJSONObject(0);
                                    final String address = result.getString("formatted_address");
                                    final int replySeq = seq;
                                    // The address field and the views are updated through
                                    // runOnUiThread, because the callback may arrive on another
                                    // thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This second check covers a manual save or another
                                            // tap that happens between the reply arriving and the
                                            // posted runnable running.
                                            if (requestSeq != replySeq) {
                                                return;
                                            }
                                            MusterLocationSelectActivity.this.address = address;
                                            selectedAddressText.setText(MusterLocationSelectActivity.this.address);
                                            selectedAddressView.setVisibility(View.VISIBLE);
                                            updateSendButton();
                                        }
                                    });
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Accepted replies are also passed on to the base callback's handler; stale
                    // replies returned earlier and never reach it.
                    super.getReverseGeocodingAddressByGoogleRes(response, seq);
                }
            });
        }
        geocodeBusy = false;
        // Incremented before the request is sent, so the number passed along always matches
        // requestSeq until a newer tap or save changes it.
        requestSeq++;
        httpApiUtils.getReverseGeocodingAddressByGoogle(latitude, longitude, requestSeq);
    }

    /**
     * Returns this.floor as soon as any floor rectangle of any building overlaps the cached
     * visible region, and an empty string when none does or when an exception, such as a null map,
     * occurs.
     */
    public String getSelectedPointFloor() {
        try {
            if (visibleRegion == null) {
                visibleRegion = map.getProjection().getVisibleRegion();
            }
            // 创建一个LatLng对象来表示定位坐标
            double type = selectedLocation.getLongitude();
            LatLng userLatLng = new LatLng(type, selectedLocation.getAltitude());
            for (int k = 0; k < mbtilesBuildings.size(); k++) {
                String buildingId = mbtilesBuildings.get(k).getGroupName();
                List<DataPoint> dataPoints = mbtilesBuildings.get(k).getEntries();
                for (int i = 0; i < dataPoints.size(); i++) {
                    double[] points = dataPoints.get(i).getValues();
                    int minzoom = dataPoints.get(i).getStartIndex();
                    int maxzoom = dataPoints.get(i).getEndIndex();
                    String floor = dataPoints.get(i).getLabel();
                    List<LatLng> latLngs = new ArrayList<>();
                    LatLng latlng1 = new LatLng(points[1], points[0]);
                    LatLng latlng2 = new LatLng(points[3], points[2]);
                    latLngs.add(latlng1);
                    latLngs.add(latlng2);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngs) {
                        builder.include(latLng);
                    }
                    LatLngBounds bounds = builder.build();
                    boolean isContains = AreaOverlapUtil.isLocationInBuilding(userLatLng, bounds);
                    boolean isInVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, bounds);
                    Logger.log("cg", "onCameraMove isInVisibleLatlngBounds=" + isInVisibleLatlngBounds + "buildingId=" + buildingId + "floor=" + floor + "minzoom=" + minzoom);
                    if (isInVisibleLatlngBounds) {
                        Logger.log("cg", "getSelectedPointFloor=" + this.floor);
                        return this.floor;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("cg", "getSelectedPointFloor=" + "");
        return "";
    }

    /**
     * Lists a building id once if at least one of its floor rectangles overlaps the cached visible
     * region and the camera zoom has reached that rectangle's min_zoom; a rectangle with min_zoom
     * 17 at zoom 16.5 does not count.
     */
    public Vector<String> getVisibleBuildingIds() {
        Vector<String> lists = new Vector<>();
        try {
            if (visibleRegion == null) {
                visibleRegion = map.getProjection().getVisibleRegion();
            }
            for (int k = 0; k < mbtilesBuildings.size(); k++) {
                String buildingId = mbtilesBuildings.get(k).getGroupName();
                List<DataPoint> dataPoints = mbtilesBuildings.get(k).getEntries();
                for (int i = 0; i < dataPoints.size(); i++) {
                    double[] points = dataPoints.get(i).getValues();
                    int minzoom = dataPoints.get(i).getStartIndex();
                    int maxzoom = dataPoints.get(i).getEndIndex();
                    String floor = dataPoints.get(i).getLabel();
                    List<LatLng> latLngs = new ArrayList<>();
                    LatLng latlng1 = new LatLng(points[1], points[0]);
                    LatLng latlng2 = new LatLng(points[3], points[2]);
                    latLngs.add(latlng1);
                    latLngs.add(latlng2);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngs) {
                        builder.include(latLng);
                    }
                    LatLngBounds bounds = builder.build();
                    boolean isInVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, bounds);
                    Logger.log("cg", "onCameraMove isInVisibleLatlngBounds=" + isInVisibleLatlngBounds + "buildingId=" + buildingId + "floor=" + floor + "minzoom=" + minzoom);
                    if (isInVisibleLatlngBounds) {
                        float zoom = map.getCameraPosition().zoom;
                        if (!lists.contains(buildingId)) {
                            if (minzoom <= zoom) {
                                lists.add(buildingId);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * Collects floor labels the same way as getVisibleBuildingIds, merged across all buildings so
     * that two buildings with "1F" give one entry, then sorts them with SortUtils.floorComparator
     * so callers can compare the lists by order.
     */
    public Vector<String> getVisibleFloors() {
        Vector<String> lists = new Vector<>();
        try {
            if (visibleRegion == null) {
                visibleRegion = map.getProjection().getVisibleRegion();
            }
            for (int k = 0; k < mbtilesBuildings.size(); k++) {
                String buildingId = mbtilesBuildings.get(k).getGroupName();
                List<DataPoint> dataPoints = mbtilesBuildings.get(k).getEntries();
                for (int i = 0; i < dataPoints.size(); i++) {
                    double[] points = dataPoints.get(i).getValues();
                    int minzoom = dataPoints.get(i).getStartIndex();
                    int maxzoom = dataPoints.get(i).getEndIndex();
                    String floor = dataPoints.get(i).getLabel();
                    List<LatLng> latLngs = new ArrayList<>();
                    LatLng latlng1 = new LatLng(points[1], points[0]);
                    LatLng latlng2 = new LatLng(points[3], points[2]);
                    latLngs.add(latlng1);
                    latLngs.add(latlng2);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngs) {
                        builder.include(latLng);
                    }
                    LatLngBounds bounds = builder.build();
                    boolean isInVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, bounds);
                    Logger.log("cg", "onCameraMove isInVisibleLatlngBounds=" + isInVisibleLatlngBounds + "buildingId=" + buildingId + "floor=" + floor + "minzoom=" + minzoom);
                    if (isInVisibleLatlngBounds) {
                        float zoom = map.getCameraPosition().zoom;
                        if (!lists.contains(floor)) {
                            if (minzoom <= zoom) {
                                lists.add(floor);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 调用Collections.sort方法，传入要排序的List和比较逻辑
        Collections.sort(lists, SortUtils.floorComparator);
        return lists;
    }

    /**
     * Collects visible floors like getVisibleFloors but against the given region, falling back to
     * the live region when it is null, then picks the last "f" label in sorted order, otherwise
     * the first "b" label, otherwise an empty string. updateTileOverlays calls it when no floor is
     * selected yet.
     */
    public String getShowingMinFloor(VisibleRegion visibleRegion1) {
        String floor1 = "";
        try {
            if (visibleRegion1 == null) {
                visibleRegion1 = map.getProjection().getVisibleRegion();
            }
            Vector<String> floors = new Vector<>();
            for (int k = 0; k < mbtilesBuildings.size(); k++) {
                String buildingId = mbtilesBuildings.get(k).getGroupName();
                List<DataPoint> dataPoints = mbtilesBuildings.get(k).getEntries();
                for (int i = 0; i < dataPoints.size(); i++) {
                    double[] points = dataPoints.get(i).getValues();
                    int minzoom = dataPoints.get(i).getStartIndex();
                    int maxzoom = dataPoints.get(i).getEndIndex();
                    String floor = dataPoints.get(i).getLabel();
                    List<LatLng> latLngs = new ArrayList<>();
                    LatLng latlng1 = new LatLng(points[1], points[0]);
                    LatLng latlng2 = new LatLng(points[3], points[2]);
                    latLngs.add(latlng1);
                    latLngs.add(latlng2);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngs) {
                        builder.include(latLng);
                    }
                    LatLngBounds bounds = builder.build();
                    boolean isInVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion1.latLngBounds, bounds);
                    Logger.log("cg", "getShowingMinFloor isInVisibleLatlngBounds=" + isInVisibleLatlngBounds + "buildingId=" + buildingId + "floor=" + floor + "minzoom=" + minzoom + " ");
                    if (isInVisibleLatlngBounds) {
                        float zoom = map.getCameraPosition().zoom;
                        if (!floors.contains(floor)) {
                            if (minzoom <= zoom) {
                                floors.add(floor);
                            }
                        }
                    }
                }
            }
            Collections.sort(floors, SortUtils.floorComparator);
            Logger.log("cg", "getShowingMinFloor floor=" + floors.size());
            boolean isFind = false;
            for (int i = floors.size() - 1; i >= 0; i--) {
                if (floors.get(i).toLowerCase().contains("f")) {
                    floor1 = floors.get(i);
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                for (int i = 0; i < floors.size(); i++) {
                    if (floors.get(i).toLowerCase().contains("b")) {
                        floor1 = floors.get(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("cg", "getShowingMinFloor=" + floor1);
        return floor1;
    }

    /**
     * Finds the floor picker views; the list's scrollbar is turned off, and when there are more
     * than five floors the scroll arrow views are shown instead.
     */
    public void initFloorViews() {
        floorView = findViewById(R.id.floor_view);
        scrollUpView = findViewById(R.id.scroll_up_view);
        scrollDownView = findViewById(R.id.scroll_down_view);

        floorsListView = (ListView) findViewById(R.id.lv_floors);
        floorsListView.setVerticalScrollBarEnabled(false);
        floorsParentView = (LinearLayout) findViewById(R.id.lv_floors_parent_view);
    }

}
