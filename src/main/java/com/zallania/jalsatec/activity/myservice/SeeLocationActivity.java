/*
 * Shows one alert or shared location on a Google map and keeps it current. onCreate parses the
 * intent's location JSON into EventInfo entries and builds per-building floor rectangles with
 * initVipMbtiles; initView binds the views and installs the map callbacks, and the first state is
 * drawn once the map fragment reports ready. Later updates arrive as messages on the static
 * locationHandler: 2 replaces the location list, 4 draws GeoJSON shapes for the shown floor, 5
 * asks NoticeSender for fresh shape data, 6 reopens the info window and 7 repositions the
 * off-screen callout. Every camera move runs onCameraMoved, which recomputes the visible buildings
 * and floors, updates the floor list and swaps tile overlays so only the selected floor's tiles
 * are fetched. Fields such as currentFloor, previousFloor, autoTrackEnabled and the overlay lists
 * are shared by all these paths, which run on the main thread through the handler, the map
 * listeners and runOnUiThread.
 */
package com.zallania.jalsatec.activity.myservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.VisibleRegion;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.FloorAdapter;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.EventInfo;
import com.zallania.jalsatec.entity.Group;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import api.ChatCallback;

import logging.Logger;
import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.DataPoint;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.AreaOverlapUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.SortUtils;
import java.util.Collections;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import logging.DebugLog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.CircleOptions;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.support.JNIMsgProxy;
import android.content.ClipData;
import android.content.ClipboardManager;
import com.google.android.gms.maps.CameraUpdate;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import java.text.SimpleDateFormat;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.maps.android.SphericalUtil;
import com.zallania.jalsatec.entity.LocationReport;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;
import android.media.AudioManager;
import android.view.WindowManager;
import androidx.core.app.ActivityCompat;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;

/**
 * Activity that implements View.OnClickListener for the back button and ChatCallback so
 * own-position updates reach onLocationUpdate; most other listeners are anonymous classes created
 * in initView and setupListeners.
 */
public class SeeLocationActivity extends BaseFragmentActivity implements View.OnClickListener, ChatCallback {
    TextView groupAddressText;
    TextView groupDefaultAddressText;
    LinearLayout drawerLayout;
    View mapControlView;

    ImageView satelliteMapButton;   // 卫星地图按钮
    ImageView defaultMapButton;     // 普通地图按钮
    ImageView closeMapButton;       // 关闭地图类型面板按钮

    TextView buildingAlertText;
    TextView buildingNameText;
    View closeInfoButton;               // 关闭地图类型面板
    TextView buildingAddressText;
    ImageView copyBuildingAddressIcon;
    View buildingNoDetailsView;
    View buildingDetailsView;
    View mapOverlayView;

    View infoWindowView;         // 地图类型面板

    TextView buildingLngText;
    ImageView copyCoordinatesButton;

    View bottomBar;

    ImageView autoTrackIcon;     // 自动追踪图标

    ImageView drawerArrowIcon;   // 抽屉箭头图标

    TextView addressLabel;
    TextView nameLabel;
    ImageView copyGroupCoordinatesButton;
    ImageView changeMapTypeButton;  // 更改地图类型按钮
    View infoPanel;

    TextView durationLabel;
    ImageView directionButton;
    View panelView;

    ImageView floorSwitchButton;
    ImageView locationIcon;

    View floorPanelView;
    View buildingNoDetailsView2;

    ListView floorListView;             // 楼层列表视图
    LinearLayout floorContainer;
    View floorPanel;

    View floorScrollUpButton;
    View floorScrollDownButton;
    FloorAdapter floorAdapter;

    View contentView;
    View contentView2;
    View drawerHandleBar;
    View bottomPanel;
    View headerView;
    View footerView;
    /**
     * Rotating scan marker drawn by addRotatingMarker at the group default position; the rotation
     * loop stops once this is null.
     */
    Marker locationMarker;
    /**
     * Building pin from addBuildingMarker. It is the only marker that gets the custom info window,
     * and the only one whose tap is passed on to the map's default handling.
     */
    Marker infoMarker;
    /**
     * Own-position marker and its accuracy circle, always replaced together by showMyLocation.
     */
    Marker myLocationMarker;
    Circle myLocationCircle;
    View floorControlsView;
    private ImageView backButton;

    /**
     * Passed to AreaOverlapUtil when updateSenderMarker checks whether a marker is on screen.
     */
    SupportMapFragment mapFragment;
    String[] menuItems;

    static final String AMAP_PACKAGE = "com.autonavi.minimap";      // 高德地图
    static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";       // 百度地图
    static final String TENCENT_PACKAGE = "com.tencent.map";        // 腾讯地图

    /**
     * Plain destination pin placed by updateLocation when a location has no radius; third choice,
     * after alertMarker and infoMarker, as the target of the direction callout.
     */
    Marker destMarker;

    public static long lastUpdateTime;
    boolean drawMarker = false;
    /**
     * Static, so it can be reached without an instance reference. Set in initView and cleared in
     * onDestroy only while it still refers to this instance's handler.
     */
    public static Handler locationHandler;
    private Handler ownLocationHandler;
    String address = "";
    private boolean appFlag = false;

    public static int mapModeFlag;
    /**
     * Static alert id from the intent. Every NoticeSender request and every incoming message 4 or
     * 5 is matched against it, so onCreate resets it to 0 before reading the extra.
     */
    public static long alertId;
    String locationName = "";
    /**
     * Parsed location entries. The setters follow a fixed mapping: setPrice holds the JSON
     * latitude, setLatitude the longitude, setRating and setScore the group default latitude and
     * longitude, setDescription the floor, setLongitude the JSON radius and setDistance the
     * accuracy; the code below reads them back the same way.
     */
    List<EventInfo> locations = new ArrayList<EventInfo>();

    /**
     * From the intent extra alert_location_type. 0 shows only the address line, 1 shows the
     * building panel, 2 and 3 show the sender panel, and 3 also adds the time row and the
     * auto-track control.
     */
    int alertLocationType = 0;

    /**
     * Group name of the building rectangle that last contained a location. onCameraMoved and
     * updateFloorViews compare it with the visible building ids to decide whether the sender's
     * floor should be selected.
     */
    public String senderBuildingId = "";
    /**
     * Building group name mapped to the location point found inside that building; type-1 floor
     * selection looks for a location with exactly these coordinates.
     */
    Map<String, LatLng> buildingCenters = new HashMap<String, LatLng>();

    /**
     * Sender pin drawn by updateAlertSenderMarker; first choice as the target of the direction
     * callout.
     */
    Marker alertMarker;
    Circle alertCircle;

    /**
     * While true, location updates move the camera and set currentFloor from the reported floor. A
     * map drag, the my-location button or a manual floor pick turns it off for an active type-3
     * alert.
     */
    boolean autoTrackEnabled = true;

    /**
     * 0 selects the alert icons, any other value the drill icons.
     */
    int drillMode = 0;

    long lastClickTime = 0;

    int clickCount = 0;

    TextView coordinatesText;
    /**
     * Last location JSON handled by message 2; an identical payload is ignored.
     */
    String addressLine = "";
    TextView addressText;
    /**
     * Raw payload of the shapes last drawn by message 4; an identical payload is ignored so the
     * same shapes are not rebuilt.
     */
    String cityName = "";
    /**
     * Floor whose shapes are on the map, set by message 4; empty both at start and after shapes
     * for the empty floor were drawn. The floor-switch code clears the overlays whenever the
     * wanted floor differs from it.
     */
    String previousFloor = "";
    TextView floorNameText;
    /**
     * 0 means the drawer sits at its minimum height, 1 at its maximum; updateFloorButtons hides
     * the map controls while it is 1.
     */
    int drawerState = 0;


    /**
     * Tile overlays keyed by buildingId + mapId + floor + the four bound values concatenated, so
     * each floor rectangle has at most one overlay.
     */
    Map<String, TileOverlay> tileOverlays = new HashMap<String, TileOverlay>();

    /**
     * Size of the direction callout, measured once after its first layout; updateDirectionArrow
     * uses it to keep the callout inside the map area.
     */
    int calloutHeight = 0;
    int calloutWidth = 0;

    /**
     * Time of the last user camera action. For types 2 and 3 updateLocation does not move the
     * camera until 30 seconds have passed since then; setAutoTrackOn sets it to 0 to lift that
     * hold.
     */
    long lastRefreshTime = 0;

    boolean firstResume = true;


    // 地图相关
    private GoogleMap googleMap;          // 谷歌地图
    /**
     * Radius read from the intent, used only when there are no parsed locations: 0 draws a pin, a
     * positive value a circle in metres.
     */
    double radius = 0.0;
    double destLatitude;
    double destLongitude;
    /**
     * Rotation angle in degrees applied to the scan marker by addRotatingMarker; wraps to 0 at
     * 360.
     */
    float currentZoom = 0.0f;
    /**
     * Floors offered in the floor list and the Vector handed to FloorAdapter. It is the same
     * object as floorList, so clearing or filling one changes the other.
     */
    Vector<String> floorNames = new Vector<String>();
    /**
     * Lowest min_zoom per key buildingId_mapId_floor, for example "B7_0_2F"; the tile provider
     * prefers it over a rectangle's own min zoom.
     */
    public Map<String, Integer> buildingMinZoom = new HashMap<String, Integer>();
    /**
     * Per building id, the above-ground floor with the smallest number, so 1F wins over 3F; used
     * as a default when automatic floor selection needs one.
     */
    public Map<String, String> floorMapping = new HashMap<String, String>();
    /**
     * Per building id, the basement floor closest to ground, so B1 wins over B2; used when no
     * above-ground default exists.
     */
    public Map<String, String> floorIdMap = new HashMap<String, String>();
    List<Polygon> polygons = new ArrayList<Polygon>();  // 多边形列表
    List<Circle> circles = new ArrayList<Circle>();     // 圆形列表
    List<Polyline> polylines = new ArrayList<Polyline>(); // 折线列表
    List<Marker> markers = new ArrayList<Marker>();  // 标记列表
    /**
     * True until the first camera idle opens the building pin's info window; afterwards only
     * addBuildingMarker and message 6 reopen it.
     */
    boolean infoWindowPending = true;
    final String TAG2 = "SeeLocationActivity";
    /**
     * Set on the first camera idle and never cleared; info windows are opened only once it is
     * true.
     */
    boolean cameraIdle = false;


    /**
     * Last visible region, refreshed by onCameraMoved. It is null until then, and code that reads
     * its bounds before that throws and catches the exception.
     */
    VisibleRegion visibleRegion;

    /**
     * Address line built by refreshTitleAndMap and shown only for type 0.
     */
    String fullAddress = "";

    /**
     * Buildings with their floor rectangles, rebuilt by initVipMbtiles. onCameraMoved hides this
     * name with a local Vector of visible building ids.
     */
    List<Group> buildings = new ArrayList<Group>();

    private float maxDrawerHeight = 0;     // 抽屉最大高度
    private float minDrawerHeight = 0;     // 抽屉最小高度

    /**
     * Set to 1 once the sender pin is first drawn; from then on updateAlertSenderMarker leaves the
     * existing pin alone.
     */
    int alertSenderMarkerType = 0;

    List<Marker> alertMarkers = new ArrayList<Marker>();    // 警报标记列表
    List<Circle> alertCircles = new ArrayList<Circle>();    // 警报圆形列表
    /**
     * Floor selected for display. It decides which tile overlays exist and which floor's shape
     * data is requested; empty means no floor.
     */
    String currentFloor = "";

    // 坐标转换为百度坐标系，偏移量 +0.0065 / +0.006
    private static double[] convertToBd09(double lat, double lng) {
        // Treats (lng, lat) as a point in the plane: z is its distance from the origin and theta
        // its angle, each nudged by a small sine or cosine term, and the fixed offsets are added
        // after converting back to the two axes.
        final double offsetX = 0.0065;
        final double offsetY = 0.006;
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * 52.35987755982988);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * 52.35987755982988);
        double bdLng = z * Math.cos(theta) + offsetX;
        double bdLat = z * Math.sin(theta) + offsetY;
        // The result holds latitude at index 0 and longitude at index 1.
        return new double[]{bdLat, bdLng};
    }

    //========= 设置终点覆盖物 ==========
    private void setLocationMarkerIcon(MarkerOptions markerOptions) {
        // Renders the floor-labelled pin into the options' icon. It first removes the scan marker
        // and the building pin, so only the new pin remains of those. Needs at least one location,
        // since the label is the first entry's floor; an empty floor hides the label.
        View view = LayoutInflater.from(this).inflate(R.layout.alert_marker_view, null);
        ImageView icon = view.findViewById(R.id.iv_marker_icon);
        TextView textView = view.findViewById(R.id.tv_floor);
        if (locationMarker != null) {
            locationMarker.remove();
            locationMarker = null;
        }
        if (infoMarker != null) {
            infoMarker.remove();
            infoMarker = null;
        }
        if (locations.get(0).getDescription().equals("")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(locations.get(0).getDescription());
        }

        // Types 2 and 3 use the sender pin, type 1 the building pin; any other type keeps the
        // layout's default image and anchor. anchor(0.5, 1) puts the pin's tip on the position.
        if (alertLocationType == 2 || alertLocationType == 3) {
            if (drillMode == 0) {
                icon.setImageResource(R.mipmap.alert_sender_marker_icon);
            } else {
                icon.setImageResource(R.mipmap.drill_sender_marker_icon);
            }
            markerOptions.anchor(0.5f, 1.0f);
        } else if (alertLocationType == 1) {
            if (drillMode == 0) {
                icon.setImageResource(R.mipmap.building_location_marker_icon);
            } else {
                icon.setImageResource(R.mipmap.building_location_marker_drill_icon);
            }
            markerOptions.anchor(0.5f, 1.0f);
        }
        // The map keeps only this bitmap snapshot, so later changes to the inflated view are not
        // seen on the marker.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, view)));
    }

    /**
     * Installs the drawer drag handler and the map-control buttons. Must run after initView, which
     * binds every view used here; onCreate calls it last.
     */
    private void setupListeners() {
        // Dragging the drawer resizes it between the captured minimum and maximum and snaps to one
        // of them on release. Example: starting at 400 px, a finger moving up 30 px gives disY 30
        // and a height of 430; releasing there is a change above 10 px, so the drawer snaps to the
        // maximum.
        drawerLayout.setOnTouchListener(new View.OnTouchListener() {
            private float touchDownRawY;
            private float touchStartX;
            private float lastRawY;      // 上一次的 rawY，用于计算拖动距离
            private float touchDownX;
            private float touchDownY;
            private float previousY;

            private float defaultHeight = 200;

            boolean isZoomOut = false;  // 判断是放大还是缩小
            int startHeight = 0;        // 记录开始高度，用于判断是否滑动
            boolean hasMoved = false;   // 判断是否滑动过

            @Override
            public boolean onTouch(View v, final MotionEvent ev) {
                float rawY2 = ev.getRawY();

                // Positive when the finger moved up since the previous event, so adding it to the
                // height grows the drawer upward.
                float disY = lastRawY - rawY2;

                // Stored before the switch so every event measures from the event just before it;
                // ACTION_DOWN thereby sets the baseline for a new gesture.
                lastRawY = (int) ev.getRawY();
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Captures the bounds once, on the first touch while collapsed: the
                        // collapsed height becomes the minimum and the maximum adds half of
                        // drawerHandleBar's height. Example: a 400 px drawer over a 1600 px
                        // drawerHandleBar gives 400 and 1200.
                        if (getMinDrawerHeight(SeeLocationActivity.this) == 0 && drawerState == 0) {
                            setMinDrawerHeight(SeeLocationActivity.this, drawerLayout.getHeight());
                            setMaxDrawerHeight(SeeLocationActivity.this,
                                    drawerLayout.getHeight() + drawerHandleBar.getHeight() / 2);
                        }
                        touchDownRawY = ev.getRawY();
                        touchDownY = ev.getY();            // 子视图坐标
                        startHeight = v.getLayoutParams().height;
                        isZoomOut = false;
                        hasMoved = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                        float viewRawY = layoutParams.height;  // 获取当前高度
                        float newHeight = viewRawY + disY;
                        hasMoved = true;
                        // Direction is judged by comparing the height before this step with the
                        // gesture's start height, not by the sign of the last step, so a release
                        // anywhere above the start height expands the drawer.
                        if (viewRawY >= startHeight) {
                            isZoomOut = true;
                        } else {
                            isZoomOut = false;
                        }
                        Logger.debug(TAG2, "zoomOut=" + isZoomOut + " disY=" + disY);
                        // Clamps the new height into the captured minimum and maximum.
                        if (newHeight > getMaxDrawerHeight(SeeLocationActivity.this)) {
                            layoutParams.height = (int) getMaxDrawerHeight(SeeLocationActivity.this);
                        }
                        else
                        {
                            if (newHeight < getMinDrawerHeight(SeeLocationActivity.this)) {
                                layoutParams.height = (int) getMinDrawerHeight(SeeLocationActivity.this);
                            } else {
                                layoutParams.height = (int) newHeight;
                            }
                        }
                        v.setLayoutParams(layoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ViewGroup.LayoutParams lp3 = v.getLayoutParams();
                        int nowViewHeight = lp3.height;  // 获取当前高度
                        // 拖动超过10个像素时切换抽屉的状态，否则恢复原高度
                        Logger.debug(TAG2, "ACTION_CANCEL=" + Math.abs(nowViewHeight - startHeight));
                        if (hasMoved && Math.abs(nowViewHeight - startHeight) > 10) {
                            Logger.debug(TAG2, "zoomOut=" + isZoomOut + " my_drawer_view_status=" + drawerState);
                            if (isZoomOut == true) {
                                lp3.height = (int) getMaxDrawerHeight(SeeLocationActivity.this);
                                v.setLayoutParams(lp3);
                                drawerArrowIcon.setImageResource(R.mipmap.drawer_down_icon);
                                drawerState = 1;
                            } else {
                                lp3.height = (int) getMinDrawerHeight(SeeLocationActivity.this);
                                v.setLayoutParams(lp3);
                                drawerState = 0;
                                drawerArrowIcon.setImageResource(R.mipmap.drawer_up_icon);
                            }
                            // Control visibility follows drawerState, and message 7 after 200 ms
                            // repositions the direction callout once the resized layout has
                            // settled.
                            updateFloorButtons();
                            if (locationHandler != null) {
                                locationHandler.sendEmptyMessageDelayed(7, 200);
                            }
                        }
                        else
                        {
                            lp3.height = startHeight;
                            v.setLayoutParams(lp3);
                        }
                        break;
                    default:
                        break;
                }
                // Returning true for ACTION_DOWN keeps the MOVE and UP events of this gesture
                // coming to this listener.
                return true;
            }
        });

        autoTrackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles auto-track only for a type-3 alert that still exists in
                // MainActivity.groupAlertMap for the current group; in every other case the icon
                // is hidden.
                ConcurrentHashMap<String, Alert> alerts =
                        MainActivity.groupAlertMap.get("" + ChatActivity.currentGroup2.getGroupId());
                if (alerts != null && alerts.get("" + alertId) != null) {
                    if (alertLocationType == 3) {
                        if (!autoTrackEnabled) {
                            setAutoTrackOn();
                            return;
                        }
                        setAutoTrackOff();
                        return;
                    }
                }
                autoTrackIcon.setVisibility(View.GONE);
            }
        });
        changeMapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoWindowView.setVisibility(View.VISIBLE);
            }
        });
        closeInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoWindowView.setVisibility(View.GONE);
            }
        });
        closeMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoWindowView.setVisibility(View.GONE);
            }
        });
        defaultMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the normal map type and swaps both button images to mark the choice;
                // nothing happens when the map is not ready or already normal.
                try {
                    if (getGoogleMap(SeeLocationActivity.this) != null
                            && getGoogleMap(SeeLocationActivity.this).getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                        getGoogleMap(SeeLocationActivity.this).setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        defaultMapButton.setImageResource(R.mipmap.map_default);
                        satelliteMapButton.setImageResource(R.mipmap.map_satellite_1);
                    }
                } catch (Exception e) {

                }
            }
        });
        satelliteMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same as the normal-map button, for the satellite type.
                    if (getGoogleMap(SeeLocationActivity.this) != null
                            && getGoogleMap(SeeLocationActivity.this).getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                        getGoogleMap(SeeLocationActivity.this).setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        defaultMapButton.setImageResource(R.mipmap.map_default_1);
                        satelliteMapButton.setImageResource(R.mipmap.map_satellite);
                    }
                } catch (Exception e) {

                }
            }
        });
        // The back button is handled by onClick, which stops the location service when no one
        // needs it and finishes.
        backButton.setOnClickListener(this);
    }

    static GoogleMap getGoogleMap(SeeLocationActivity seeLocationActivity) {
        return seeLocationActivity.googleMap;
    }

    /**
     * Animates to the point at zoom 17, or at the min zoom of the floor rectangle that holds the
     * point when that is positive; a point inside a rectangle with min zoom 18 gets zoom 18. A
     * zero latitude or longitude counts as no position and shows a fixed wide view at zoom 4
     * instead.
     */
    private void moveCameraTo(GoogleMap mGoogleMap, double latitude, double longitude) {
        if (latitude != 0 && longitude != 0) {
            LatLng pos = new LatLng(latitude, longitude);
            float minzoom = 17;
            try {
                Logger.debug(TAG2, "initMapView1");

                boolean isMbtilesAlertLocation = isPointInBuildings(latitude, longitude);

                Logger.debug(TAG2, "initMapView2 isMbtilesAlertLocation=" + isMbtilesAlertLocation);

                if (isMbtilesAlertLocation) {
                    float zoomLevel = getFloorAtLocation(latitude, longitude);
                    Logger.debug(TAG2, "initMapView minzoom=" + zoomLevel);
                    if (zoomLevel > 0) {
                        minzoom = zoomLevel;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Bearing 1 and tilt 0 give an almost north-up, flat view.
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(pos)
                    .zoom(minzoom).bearing(1).tilt(0).build()));
        } else {
            LatLng pos = new LatLng(39, -100);
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(pos)
                    .zoom(4).bearing(1).tilt(0).build()));
        }
    }

    /**
     * Sets the title and draws the initial state. With no parsed locations it reads latitude,
     * longitude and radius from the intent and draws a single target; otherwise it builds
     * fullAddress and draws the first location. Map calls are skipped until the map exists, and
     * onMapReady repeats the same drawing.
     */
    private void refreshTitleAndMap() {
        TextView tvTitle = findViewById(R.id.tv_common_title);
        if (locations.size() == 0) {
            tvTitle.setText(R.string.SeeLocationActivity_str1);

            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                UiSettings uiSettings = googleMap.getUiSettings();
                uiSettings.setTiltGesturesEnabled(false);
                uiSettings.setCompassEnabled(true);
                uiSettings.setMyLocationButtonEnabled(false);
                Intent intent = getIntent();
                destLatitude = intent.getDoubleExtra("latitude", 0);
                destLongitude = intent.getDoubleExtra("longitude", 0);
                radius = intent.getDoubleExtra("radius", 0);
                animateToDestLocation();
            }

        } else {
            tvTitle.setText(R.string.SeeLocationActivity_str2);
            if (locations.size() > 0) {
                // fullAddress is "name, title" followed by ", " and the street parts. Example:
                // name "Gate 2", title "Hall A", photo "12" and avatar "Oak St" give "Gate 2, Hall
                // A, 12 Oak St"; an empty name drops the leading part and empty street parts drop
                // the tail.
                String description = locations.get(0).getTitle();
                String name = locations.get(0).getName();
                if (name.equals("")) {
                    fullAddress = description;
                } else {
                    fullAddress = name + ", " + description;
                }
                String extra = "";
                if (!locations.get(0).getPhoto().equals("")) {
                    extra = locations.get(0).getPhoto() + " ";
                }
                if (!locations.get(0).getAvatar().equals("")) {
                    if (!extra.equals("")) {
                        extra += locations.get(0).getAvatar();
                    } else {
                        extra = locations.get(0).getAvatar();
                    }
                }
                if (!extra.trim().equals("")) {
                    fullAddress += (", " + extra);
                }
            }
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                UiSettings uiSettings = googleMap.getUiSettings();
                uiSettings.setTiltGesturesEnabled(false);
                uiSettings.setCompassEnabled(true);
                uiSettings.setMyLocationButtonEnabled(false);
                // true lets updateLocation choose a zoom for the point instead of keeping the
                // current one.
                updateLocation(locations, true);
            }
        }
    }

    /**
     * Answers by testing whether a data directory path for the package exists.
     */
    private boolean isAppInstalled(String packageName) {
        File file = new File("/data/data/" + packageName);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Starts a driving route in the app named by BAIDU_PACKAGE. Both points are first passed
     * through convertToBd09, and the origin is added only for a nonzero source latitude.
     * startActivity throws ActivityNotFoundException when no installed app matches the package, so
     * callers must handle it.
     */
    public static void openBaiduMap(Context context, double sourceLatitude, double sourceLongitude, String sourceName,
                                    double destLatitude, double destLongitude, String destName) {
        double[] destBd = convertToBd09(destLatitude, destLongitude);
        double destLat = destBd[0];
        double destLng = destBd[1];

        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("baidumap://map/direction?");
        uriBuilder.append("mode=driving&");
        if (sourceLatitude != 0) {
            double[] sourceBd = convertToBd09(sourceLatitude, sourceLongitude);
            double sourceLat = sourceBd[0];
            double sourceLng = sourceBd[1];
            uriBuilder.append("origin=latlng:").append(sourceLat).append(",").append(sourceLng);
            uriBuilder.append("|name:").append(sourceName);
        }
        uriBuilder.append("&destination=latlng:").append(destLat).append(",").append(destLng);
        uriBuilder.append("|name:").append(destName);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(BAIDU_PACKAGE);
        intent.setData(Uri.parse(uriBuilder.toString()));
        context.startActivity(intent);
    }

    /**
     * Builds a route URI for the app named by AMAP_PACKAGE from the raw coordinates; the source is
     * added only when its latitude is nonzero, and the same startActivity exception applies.
     */
    public static void openAmapRoute(Context context, double sourceLatitude, double sourceLongitude, String sourceName,
                                     double destLatitude, double destLongitude, String destName) {
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("amapuri://route/plan?sourceApplication=maxuslife");
        if (sourceLatitude != 0) {
            uriBuilder.append("&slat=").append(sourceLatitude);
            uriBuilder.append("&slon=").append(sourceLongitude);
        }
        uriBuilder.append("&dlat=").append(destLatitude);
        uriBuilder.append("&dlon=").append(destLongitude);
        uriBuilder.append("&dev=0");
        uriBuilder.append("&t=0");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(AMAP_PACKAGE);
        intent.setData(Uri.parse(uriBuilder.toString()));
        context.startActivity(intent);
    }

    /**
     * Same pattern for TENCENT_PACKAGE, with names and "lat,lng" pairs in the from and to
     * parameters.
     */
    public static void openTencentMap(Context context, double sourceLatitude, double sourceLongitude, String sourceName,
                                      double destLatitude, double destLongitude, String destName) {
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("qqmap://map/routeplan?");
        uriBuilder.append("type=drive&");
        uriBuilder.append("policy=0&");

        uriBuilder.append("referer=zhongshuo");
        if (sourceLatitude != 0) {
            uriBuilder.append("&from=").append(sourceName);
            uriBuilder.append("&fromcoord=").append(sourceLatitude).append(",").append(sourceLongitude);
        }
        uriBuilder.append("&to=").append(destName);
        uriBuilder.append("&tocoord=").append(destLatitude).append(",").append(destLongitude);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(TENCENT_PACKAGE);
        intent.setData(Uri.parse(uriBuilder.toString()));
        context.startActivity(intent);
    }

    /**
     * Tints the arrow shape to the route colour. The view's background must be a LayerDrawable
     * whose first layer is a RotateDrawable around a GradientDrawable, or the casts throw;
     * Color.parseColor throws IllegalArgumentException for a colour it cannot read.
     */
    private void setArrowMarkerIcon(MarkerOptions markerOptions, String color) {
        View view = LayoutInflater.from(this).inflate(R.layout.arrow_marker, null);
        TextView textView = view.findViewById(R.id.iv_marker);
        LayerDrawable layerDrawable = ((LayerDrawable) textView.getBackground());
        RotateDrawable rotateDrawable = ((RotateDrawable) layerDrawable.getDrawable(0));
        GradientDrawable gradientDrawable = ((GradientDrawable) rotateDrawable.getDrawable());
        gradientDrawable.setColor(Color.parseColor(color));

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, view)));
    }

    /**
     * The label view ends hidden in both branches, so only the icon shows; the third argument is
     * the drawable resource id for that icon.
     */
    private void setRedMarkerIcon(MarkerOptions markerOptions, String name, int address) {
        View view = LayoutInflater.from(this).inflate(R.layout.red_marker_option, null);
        TextView textView = view.findViewById(R.id.tv_marker_info);
        ImageView markerView = view.findViewById(R.id.iv_marker_icon);
        if (name.equals("")) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(name);
            textView.setVisibility(View.GONE);
        }
        markerView.setImageResource(address);
        markerOptions.anchor(0.5f, 1.0f);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, view)));
    }

    /**
     * Static accessors let the anonymous drawer touch listener read and write the drawer bounds.
     */
    static float getMinDrawerHeight(SeeLocationActivity seeLocationActivity) {
        return seeLocationActivity.minDrawerHeight;
    }

    static float getMaxDrawerHeight(SeeLocationActivity seeLocationActivity) {
        return seeLocationActivity.maxDrawerHeight;
    }

    /**
     * Label marker for a shape. Both colours go through Color.parseColor, so they must be forms it
     * accepts such as #RRGGBB or #AARRGGBB; anchor(0.5, 0.5) centres the label on the shape's
     * centre.
     */
    private void setTextMarkerIcon(MarkerOptions markerOptions, String text, String text_color, String background_color) {
        View view = LayoutInflater.from(this).inflate(R.layout.text_marker_item, null);
        TextView textView = view.findViewById(R.id.tv_marker);
        textView.setText(text);
        textView.setTextColor(Color.parseColor(text_color));
        textView.setBackgroundColor(Color.parseColor(background_color));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, view)));
        markerOptions.anchor(0.5f, 0.5f);
    }

    static void setGoogleMap(SeeLocationActivity seeLocationActivity, GoogleMap GoogleMap) {
        seeLocationActivity.googleMap = GoogleMap;
    }

    static void setMinDrawerHeight(SeeLocationActivity seeLocationActivity, float height) {
        seeLocationActivity.minDrawerHeight = height;
    }

    static void setMaxDrawerHeight(SeeLocationActivity seeLocationActivity, float height) {
        seeLocationActivity.maxDrawerHeight = height;
    }

    private void initHeadView() {
        backButton = this.findViewById(R.id.back_btn);
    }


	/**
	 * When true, camera moves and floor-list rebuilds may pick currentFloor by themselves. Set by
	 * user camera actions and when the first location has no floor; never cleared here.
	 */
	boolean autoFloorSelect = false;

	
	View mapTypeView;

	
	/**
	 * Callout (guide_view) that points toward an off-screen marker; updateDirectionArrow moves it
	 * along the map's edge.
	 */
	View alertSenderView;


	/**
	 * Arrow image inside the callout, turned toward the target by updateDirectionArrow.
	 */
	ImageView compassImage;

	
	/**
	 * Binds views and builds the message handler and map callbacks. The three init*Views calls
	 * must come first because updateLocationInfo fills the panels they bind, and for types 1 to 3
	 * updateLocationInfo reads locations.get(0), so onCreate must have parsed at least one
	 * location for those types.
	 */
	private void initView() {
		initHeadView();

		initFloorViews();

		initBuildingViews();
		
		initSenderViews();

		updateLocationInfo();
		
		autoTrackIcon = (ImageView) findViewById(R.id.iv_auto_track_icon);
		
		// The auto-track icon starts visible only for a type-3 alert present in
		// MainActivity.alertMap for the current group.
		ConcurrentHashMap<String, Alert> temp = MainActivity.alertMap.get(ChatActivity.currentGroup2.getGroupId() + "");
		if (temp != null) {
			Alert alert = temp.get(alertId + "");
			if (alert != null && alertLocationType == 3) {
				autoTrackIcon.setVisibility(View.VISIBLE);
				autoTrackIcon.setImageResource(R.mipmap.auto_track_on_icon);
			}
		}
		
		alertSenderView = findViewById(R.id.guide_view);
		// Measures the callout once after its first layout and then removes the listener, so later
		// layouts do not overwrite calloutWidth and calloutHeight.
		alertSenderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				try {
					calloutHeight = alertSenderView.getHeight();
					calloutWidth = alertSenderView.getWidth();

					alertSenderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		compassImage = (ImageView) findViewById(R.id.iv_marker_icon);
		
		if (drillMode == 0) {
			compassImage.setImageResource(R.mipmap.alert_guide_icon);
		} else {
			compassImage.setImageResource(R.mipmap.drill_guide_icon);
		}
		
		drawerHandleBar = findViewById(R.id.map_content_view);
		drawerArrowIcon = (ImageView) findViewById(R.id.iv_drawer_icon);
		
		drawerLayout = (LinearLayout) findViewById(R.id.my_drawer_view);
		// Alert types open the drawer collapsed at the half-height dimension; type 0 has no
		// drawer.
		if (alertLocationType == 1 || alertLocationType == 2 || alertLocationType == 3) {
			float drawerViewHeight = getResources().getDimension(R.dimen.alert_drawer_view_max_half_height);
			ViewGroup.LayoutParams layoutParams = drawerLayout.getLayoutParams();
			layoutParams.height = (int) drawerViewHeight;
			drawerLayout.setLayoutParams(layoutParams);
			
			drawerState = 0;
			drawerArrowIcon.setImageResource(R.mipmap.drawer_up_icon);
			drawerLayout.setVisibility(View.VISIBLE);
		} else {
			drawerLayout.setVisibility(View.GONE);
		}
		
		closeMapButton = (ImageView) findViewById(R.id.iv_close_map_type_pop);
		infoWindowView = findViewById(R.id.select_map_type_view);
		closeInfoButton = findViewById(R.id.select_map_type_bg_view);

		defaultMapButton = (ImageView) findViewById(R.id.iv_map_default);
		satelliteMapButton = (ImageView) findViewById(R.id.iv_map_satellite);
		defaultMapButton.setImageResource(R.mipmap.map_default);
		satelliteMapButton.setImageResource(R.mipmap.map_satellite_1);
		changeMapTypeButton = (ImageView) findViewById(R.id.iv_change_map_type);
	
		nameLabel = (TextView) findViewById(R.id.tv_non_alert_location_info);
		
		// Text of the panel shown when no coordinates are known; type 0 keeps the layout's text.
		if(alertLocationType == 1) {
    		nameLabel.setText(R.string.non_building_location);
		} else if (alertLocationType == 2) {
			nameLabel.setText(R.string.non_sender_alert_location);
		} else if (alertLocationType == 3) {
			nameLabel.setText(R.string.non_sender_alert_location);
		}
		
		mapTypeView = findViewById(R.id.map_type_view);
		floorSwitchButton = (ImageView) findViewById(R.id.iv_my_location);
		directionButton = (ImageView) findViewById(R.id.iv_get_direction);

		// Both references point to the same handler: the static one is reachable without an
		// instance, the instance one lets onDestroy tell whether the static slot still holds this
		// screen's handler. Message codes: 2 new location JSON, 3 redraw with zoom, 4 shape data,
		// 5 notice that shape data changed, 6 reopen the info window, 7 reposition the callout.
		locationHandler = ownLocationHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 2:

						Bundle locationBundle = msg.getData();
						String locationJson = locationBundle.getString("locationJson");
	
						Logger.log("SeeLocationActivity", "update locationJson=" + locationJson);
	
						// An identical payload is dropped. addressLine is updated before parsing,
						// so a payload that fails to parse is also dropped when sent again.
						if (locationJson != null && locationJson.equals(addressLine)) {
							return;
						}
	
						addressLine = locationJson;

						try {
							if (locationJson != null && !locationJson.equals("")) {
								// The list is cleared before parsing; if a required field throws
								// later, it keeps only the entries parsed so far.
								locations.clear();
								JSONArray jsonArray = new JSONArray(locationJson);
								if (jsonArray.length() > 0) {
									boolean floorFlag = false;
									for (int i = 0; i < jsonArray.length(); i++) {

										EventInfo entityInfo = new EventInfo();

										JSONObject jsonObject = jsonArray.getJSONObject(i);
										String locationName = "";
										// Optional text fields default to an empty string;
										// getString throws JSONException for a missing key, which
										// is caught per field.
										try {
											locationName = jsonObject.getString("building_name");
										} catch (JSONException ex) {
											ex.printStackTrace();
										}
										
										double default_latitude = 0;
										double default_longitude = 0;
										if (jsonObject.has("group_default_latitude")) {
											default_latitude = jsonObject.getDouble("group_default_latitude");
										}
								
										if (jsonObject.has("group_default_longitude")) {
											default_longitude = jsonObject.getDouble("group_default_longitude");
										}
								
										if (jsonObject.has("mbtiles_building_scope")) {
											entityInfo.setRemark(jsonObject.getJSONArray("mbtiles_building_scope").toString());
										}

										String streetName = "";
										try {
											streetName = jsonObject.getString("location_name");
										} catch (JSONException ex) {
											ex.printStackTrace();
										}
	
										String streetCode = "";
										try {
											streetCode = jsonObject.getString("street_number");
										} catch (JSONException ex) {
											ex.printStackTrace();
										}
	
										String streetBuildingName = "";
										try {
											streetBuildingName = jsonObject.getString("street_name");
										} catch (JSONException ex) {
											ex.printStackTrace();
										}
	
										double lat = 0;
										try {
											lat = jsonObject.getDouble("latitude");
										} catch (JSONException ex) {
											ex.printStackTrace();
										}
										double lng = 0;
										try {
											lng = jsonObject.getDouble("longitude");
										} catch (JSONException ex) {
											ex.printStackTrace();
										}
										double radius = 0;

										if (jsonObject.has("accuracy")) {
											radius = jsonObject.getDouble("accuracy");
										}

										String floor = "";

										if (jsonObject.has("floor")) {
											floor = jsonObject.getString("floor");
										}

										double level = 0;

										if (jsonObject.has("radius")) {
											level = jsonObject.getDouble("radius");
										}

										// group_id is required: a missing value throws out of the
										// loop to the outer catch, ending parsing for the whole
										// payload.
										long group_id = jsonObject.getLong("group_id");

										if (jsonObject.has("location_address") && jsonObject.getString("location_address") != null) {
											entityInfo.setSummary(jsonObject.getString("location_address"));
										}

										if (jsonObject.has("group_default_building_name") && jsonObject.getString("group_default_building_name") != null) {
											entityInfo.setNote(jsonObject.getString("group_default_building_name"));
										}

										if (jsonObject.has("group_default_address") && jsonObject.getString("group_default_address") != null) {
											entityInfo.setCategory(jsonObject.getString("group_default_address"));
										}

										if (jsonObject.has("location_update_time")) {
											entityInfo.setTimestamp(jsonObject.getLong("location_update_time"));
										}

										if (jsonObject.has("group_default_location_type")) {
											entityInfo.setLevel(jsonObject.getInt("group_default_location_type"));
										}
										
										// Stored with the same field mapping as onCreate, so later
										// readers take getPrice as latitude and getLatitude as
										// longitude.
										entityInfo.setTitle(locationName);
										entityInfo.setRating(default_latitude);
										entityInfo.setScore(default_longitude);

										entityInfo.setName(streetName);

										entityInfo.setPrice(lat);
										entityInfo.setLatitude(lng);

										entityInfo.setLongitude(level);

										entityInfo.setDescription(floor);

										entityInfo.setDistance(radius);

										// A floor change sets floorFlag for the rest of the
										// payload; the floor is also stored as the entry's visible
										// floor when the point lies inside the last visible
										// region. Before the first camera move visibleRegion is
										// null and the catch skips that step.
										if (!floor.equals(currentFloor)) {
											try {
												double boundLat = entityInfo.getPrice();
												double boundLng = entityInfo.getLatitude();

												LatLng latLng = new LatLng(boundLat, boundLng);
												if(AreaOverlapUtil.isLocationInBuilding(latLng, visibleRegion.latLngBounds)) {
													entityInfo.setVisibleFloor(floor);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											floorFlag = true;
										}

										// With auto-track on every entry overwrites currentFloor,
										// so the last entry's floor wins; the floor list is synced
										// only once some entry's floor differed from currentFloor.
										if (autoTrackEnabled) {
											currentFloor = floor;

											if (floorAdapter != null && floorListView != null && floorFlag) {
												// When the adapter shows another floor, shapes of
												// the old floor are cleared and data for the new one
												// requested; a floor that is not in the floor list,
												// or a hidden floor panel, gets a request for the
												// empty floor instead.
												if (!floorAdapter.getSelectedFloor().equals(currentFloor)) {
													if (floorNames.contains(currentFloor) && floorPanelView.getVisibility() == View.VISIBLE) {
														if (!previousFloor.equals("")) {
															if (!previousFloor.equals(currentFloor)) {
																clearOverlays();
															}
														}

														NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, currentFloor, 1);

													} else {
														if (!previousFloor.equals("")) {
															clearOverlays();
														}

														NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, "", 1);
													}
												}

												int index = floorAdapter.selectFloor(currentFloor);

												floorListView.requestFocusFromTouch();
												if (index > 0) {
													floorListView.setSelection(index);
												}

												// The same clear-and-request step runs again, this
												// time with the entry's group_id instead of the
												// current group's id.
												if (floorNames.contains(currentFloor) && floorPanelView.getVisibility() == View.VISIBLE) {
													if (!previousFloor.equals("")) {
														if (!previousFloor.equals(currentFloor)) {
															clearOverlays();
														}
													}

													NoticeSender.sendMapSafetyDate(group_id, alertId, currentFloor, 1);

												} else {
													if (!previousFloor.equals("")) {
														clearOverlays();
													}
													NoticeSender.sendMapSafetyDate(group_id, alertId, "", 1);
												}
											}
										}

										entityInfo.setShortName(streetBuildingName);
										entityInfo.setPhoto(streetCode);

										locations.add(entityInfo);
									}

									// Building centres are rebuilt from scratch for the new list.
									buildingCenters.clear();	
									if(locations.size() > 0) {
										// A full redraw through refreshTitleAndMap happens only
										// when no building rectangles are known, or when the first
										// entry of the first building reports a zero timestamp;
										// otherwise the redraw comes from updateLocation at the
										// end of this case.
										if(buildings.size() == 0)	{
											refreshTitleAndMap();
										} else {
											try {
	    										List<DataPoint> entries = buildings.get(0).getEntries();
	    										
	    										if(entries.size() > 0 && entries.get(0).getTimestamp() == 0) {
	    											DebugLog.log("SeeLocationActivity", "updateMbtiles");
	    											refreshTitleAndMap();	
	    										}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										
										// Sorting happens before matching, so with several hits
										// senderBuildingId ends as the building of the last
										// matching location in this order.
										Collections.sort(locations, SortUtils.alertLocationEntityComparator);
										
										for(int i = 0; i < locations.size(); i++) {
											double latitude = locations.get(i).getPrice();
											double longitude = locations.get(i).getLatitude();

											LatLng latLng = new LatLng(latitude, longitude);
											
											for(int j = 0; j < buildings.size(); j++) {
												Group group = buildings.get(j);
            
												List<DataPoint> entries = group.getEntries();
                                                String groupId = group.getGroupName();
                                                String groupName = groupId;
                                                
												for(int k = 0; k < entries.size(); k++) {
													DataPoint entry = entries.get(k);
													
													double[] values = entry.getValues();
													
													entry.getStartIndex();
													entry.getEndIndex();
													entry.getLabel();
													List<LatLng> pointList = new ArrayList<>();
													// Bound arrays hold longitude at indexes 0 and 2 and
													// latitude at 1 and 3; the builder turns the two
													// corners into a LatLngBounds whatever their order.
													LatLng bottomLeftLatLng = new LatLng(values[1], values[0]);
													LatLng topRightLatLng = new LatLng(values[3], values[2]);
													pointList.add(bottomLeftLatLng);
													pointList.add(topRightLatLng);
				
													LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                                                    
                                                    for (LatLng point : pointList) {
                                                    	boundsBuilder = boundsBuilder.include(point);
                                                    }
                                                    
                                                    if(AreaOverlapUtil.isLocationInBuilding(latLng, boundsBuilder.build()) ) {
                                                    	buildingCenters.put(groupName, latLng);
                                                    	senderBuildingId = groupName;
                                                    	
                                                    	Logger.log("cg", "mySenderBuildingId=" + senderBuildingId);
                                                    	// Leaves only the rectangle loop; later buildings
                                                    	// and locations are still checked and may overwrite
                                                    	// senderBuildingId.
                                                    	break;	
                                                    }
												}
											}
										}
									}
								}
							}
						} catch (JSONException ex) {
							Logger.log("cg", "alert locationJson update error=" + ex.toString());
							ex.printStackTrace();
						}

						// For alert types: if no location has coordinates and the type is 2 or 3,
						// the group default position is shown instead with the scan marker and the
						// building pin; a default location type of 2 suppresses both.
						if(alertLocationType == 1 || alertLocationType == 2 || alertLocationType == 3) {
							boolean validFlag = false;
							
							for (int i = 0; i < locations.size(); i++) {
    							if(locations.get(i).getPrice() != 0 && locations.get(i).getLatitude() != 0) {
    								validFlag = true;
    								break;
    							}
    						}
						
							updateLocationInfo();	
    							
							if(!validFlag && (alertLocationType == 2 || alertLocationType == 3)) {
								if(locationMarker != null) {
									locationMarker.remove();
									locationMarker = null;
								}
								
								if(infoMarker != null) {
									infoMarker.remove();
									infoMarker = null;
								}
								
								if (locations.size() > 0) {
									Logger.log("SeeLocationActivity", "test default_location_type=" + locations.get(0).getLevel());

									if(locations.get(0).getLevel() != 2) {
										MarkerOptions locationMarkerOptions = new MarkerOptions();
    									
										locationMarkerOptions.draggable(false);
    									locationMarkerOptions
    											.position(new LatLng(locations.get(0).getRating(), locations.get(0).getScore()));

    									addRotatingMarker(locationMarkerOptions);
    									
										MarkerOptions markerOptions = new MarkerOptions();
        							
										markerOptions.draggable(false);
                    					markerOptions
                    							.position(new LatLng(locations.get(0).getRating(), locations.get(0).getScore()));

                    					addBuildingMarker(markerOptions);
									}
								}
							}
						}				
	
						// false keeps the user's zoom when it is above 10.
						if (googleMap != null) {
							updateLocation(locations, false);
						}
						
						break;
					case 3:
						updateLocation(locations, true);
						break;
					case 4:
						try {
							// Payload fields are id (the alert), resultCode, floor and data, a
							// GeoJSON-style FeatureCollection. Shapes are drawn only for this
							// alert, for the current or empty floor, and for resultCode 1.
							String data = msg.getData().getString("data");
							
							JSONObject jsonObject = new JSONObject(data);
							long id = jsonObject.getLong("id");
							int resultCode = jsonObject.getInt("resultCode");
							String floor = jsonObject.getString("floor");
							
							if (alertId == id) {
								if (floor.equals(currentFloor) || floor.equals("")) {
									if (resultCode == 1) {
										// cityName holds the last drawn payload string; an
										// identical one would only redraw the same shapes.
										if (cityName.equals(data)) {
											Logger.log("cg", "drawMap return");
											return;
										}

										// Every drawn shape is removed before the new set is
										// drawn, so shapes of a previous floor never remain.
										while (polygons.size() > 0) {
											polygons.get(0).remove();
											polygons.remove(0);
										}
									
										while (circles.size() > 0) {
											circles.get(0).remove();
											circles.remove(0);
										}
									
										while (polylines.size() > 0) {
											polylines.get(0).remove();
											polylines.remove(0);
										}
										
										while (markers.size() > 0) {
											markers.get(0).remove();
											markers.remove(0);
										}
										
										Logger.log("cg", "drawMap 1");
										
										JSONObject result = jsonObject.getJSONObject("data");
										JSONArray features = result.getJSONArray("features");
										
										for (int i = 0; i < features.length(); i++) {
											JSONObject featureObject = features.getJSONObject(i);
											
											JSONObject geometryObject = featureObject.getJSONObject("geometry");
											String type = geometryObject.getString("type");

											List<LatLng> latLngs = new ArrayList<>();
											
											// Coordinates are [longitude, latitude]. Point yields
											// one point, LineString its list, and any other type
											// is read as a list of rings whose points are all
											// appended to one list. Example: a LineString [[121.5,
											// 31.2]] becomes LatLng(31.2, 121.5).
											if(geometryObject.has("coordinates")) {
												if (type.equals("Point")) {
										  			JSONArray coordinates = geometryObject.getJSONArray("coordinates");
													
										  			double lat = coordinates.getDouble(1);
													double lng = coordinates.getDouble(0);
														
													LatLng latLng = new LatLng(lat, lng);
													latLngs.add(latLng);
												} else if (type.equals("LineString")) {
													JSONArray coordinates = geometryObject.getJSONArray("coordinates");
									
													for (int j = 0; j < coordinates.length(); j++) {
														JSONArray coordinate = coordinates.getJSONArray(j);
														
														double lat = coordinate.getDouble(1);
														double lng = coordinate.getDouble(0);
														
														LatLng latLng = new LatLng(lat, lng);
														latLngs.add(latLng);
													}
												} else {
													JSONArray coordinates = geometryObject.getJSONArray("coordinates");
											
													for (int j = 0; j < coordinates.length(); j++) {
														JSONArray coordinate = coordinates.getJSONArray(j);
														
														for(int k = 0; k < coordinate.length(); k++) {
															JSONArray c = coordinate.getJSONArray(k);
															double lat = c.getDouble(1);
															double lng = c.getDouble(0);
															
															LatLng latLng = new LatLng(lat, lng);
															latLngs.add(latLng);
														}
													}
												}
											}
											
											Logger.log("cg", "drawMap 2 latLngs=" + latLngs.size());
											
											JSONObject propertiesObject = featureObject.getJSONObject("properties");
											
											String shape = "";
											
											if (propertiesObject.has("shape")) {
												shape = propertiesObject.getString("shape");
											}
											
											Logger.log("cg", "drawMap 3 shape=" + shape);
											
											// Circle uses the first point and a radius in metres;
											// Rectangle and Polygon use their ring points and the
											// center property for the label; a LineString with
											// neither shape is drawn as a route with an end arrow.
											// Other features are skipped. The font colours travel
											// in the overlay methods' builddingId and floor slots,
											// which setTextMarkerIcon uses as text and background
											// colours.
											if (shape.equals("Circle")) {
												double circleRadius = propertiesObject.getDouble("radius");
												String name = propertiesObject.getString("name");
											
												double strokeWidth = propertiesObject.getDouble("strokeWidth");
												String strokeColor = propertiesObject.getString("strokeColor");
												// toHexColor moves a trailing alpha pair to the
												// front so Color.parseColor can read the value.
												String hexStrokeColor = toHexColor(strokeColor);
												
												String fillColor = propertiesObject.getString("fillColor");
												String hexFillColor = toHexColor(fillColor);
												
												String fontColor = propertiesObject.getString("fontColor");
												String hexFontColor = toHexColor(fontColor);
												
												String fontBgColor = propertiesObject.getString("fontBgColor");
												String hexFontBgColor = toHexColor(fontBgColor);
												
												addCircleOverlay(googleMap, latLngs.get(0), circleRadius, strokeWidth, hexFillColor, hexStrokeColor, hexFontColor, hexFontBgColor, name);
											} else if (shape.equals("Rectangle") || shape.equals("Polygon")) {
												JSONArray center = propertiesObject.getJSONArray("center");
												double centerLat = center.getDouble(1);
												double centerLng = center.getDouble(0);
												LatLng centerLatLng = new LatLng(centerLat, centerLng);
												
												String name = propertiesObject.getString("name");
												
												double strokeWidth = propertiesObject.getDouble("strokeWidth");
												String strokeColor = propertiesObject.getString("strokeColor");
												String hexStrokeColor = toHexColor(strokeColor);
												
												String fillColor = propertiesObject.getString("fillColor");
												String hexFillColor = toHexColor(fillColor);
												
												String fontColor = propertiesObject.getString("fontColor");
												String hexFontColor = toHexColor(fontColor);
												
												String fontBgColor = propertiesObject.getString("fontBgColor");
												String hexFontBgColor = toHexColor(fontBgColor);
												
												addPolygonOverlay(googleMap, centerLatLng, latLngs, strokeWidth, hexFillColor, hexStrokeColor, hexFontColor, hexFontBgColor, name);
											} else if (type.equals("LineString")) {
												double strokeWidth = propertiesObject.getDouble("strokeWidth");
												String strokeColor = propertiesObject.getString("strokeColor");
												String hexStrokeColor = toHexColor(strokeColor);
												drawRoute(googleMap, latLngs, strokeWidth, hexStrokeColor);
											}
										}
										
										// Recorded only after every feature was drawn; an
										// exception skips this, so the same payload will be drawn
										// again when resent.
										cityName = data;
										previousFloor = floor;
									}
								}
							}
						} catch (Exception e) {
							Logger.log("cg", "drawMap error=" + e.toString());
							e.printStackTrace();
						}
						
						break;
					case 5:
						try {
							String data = msg.getData().getString("data");
							
							JSONObject jsonObject = new JSONObject(data);
							long id = jsonObject.getLong("id");
							jsonObject.getInt("type");
							jsonObject.getLong("updateTime");
							String floor = jsonObject.getString("floor");
							// Notice that shape data changed. For this alert and a matching floor,
							// data is requested again: for the empty floor when the notice is for
							// the empty floor and no floor is shown, for currentFloor when the
							// panel is visible and lists it, and for the empty floor otherwise,
							// clearing shapes of another floor first.
							if (alertId == id) {
								if (floor.equals(currentFloor) || floor.equals("")) {
									if (floor.equals("") && (floorPanelView.getVisibility() == View.GONE || currentFloor.equals(""))) {
										if (!previousFloor.equals("")) {
											clearOverlays();
										}
										
										NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, "", 1);
									} else if (floorPanelView.getVisibility() == View.VISIBLE && floorNames.contains(currentFloor)) {
										if (!previousFloor.equals("")) {
											if (!previousFloor.equals(currentFloor)) {
												clearOverlays();
											}
										}
										
										NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, currentFloor, 1);
									} else {
										if (!previousFloor.equals("")) {
											clearOverlays();
										}
										
										NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, "", 1);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						break;
					case 6:
						try {
							// Reopens the building pin's window only after the camera has settled
							// at least once and only when it is not already shown.
							if (infoMarker != null && !infoMarker.isInfoWindowShown() && cameraIdle) {
								Logger.log("SeeLocationActivity", "onInfoWindowClose4");
								infoMarker.showInfoWindow();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						break;
					case 7:
						try {
							// Recomputes the off-screen callout; posted with a 200 ms delay after
							// the drawer changes size.
							updateSenderMarker();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						break;
				}
				super.handleMessage(msg);
			}
		};

		// address2 and addressText are the same view; updateLocation later writes fullAddress into
		// it for type 0.
		addressText = address2 = (TextView) findViewById(R.id.tv_location_info);
		if (address != null && !address.equals("") && alertLocationType == 0) {
			addressText.setVisibility(View.VISIBLE);
			addressText.setText(address);
		} else {
			addressText.setVisibility(View.GONE);
		}

		// Without the map service the fragment is never asked for a map, so googleMap stays null
		// and the paths guarded by null checks do nothing.
		if (isAppInstalled_googlemap) {
			mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			if(mapFragment != null) {
				mapFragment.getMapAsync(new OnMapReadyCallback() {
	                @Override
	                public void onMapReady(GoogleMap map) {
	                    // All map listeners are installed here, since the map object exists only
	                    // from this callback on.
	                    googleMap = map;
	                    
	                    if (googleMap != null) {
	                    	if (googleMap != null) {
	            			    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

	            			    UiSettings mapSettings;
								mapSettings = googleMap.getUiSettings();

								mapSettings.setTiltGesturesEnabled(false);
								mapSettings.setCompassEnabled(true);
								mapSettings.setMyLocationButtonEnabled(false);
	            			    
	            			    try {
	    							// setMyLocationEnabled requires a location permission and
	    							// throws SecurityException without one, so it is called only
	    							// when granted; it is set to false, and the own position is
	    							// drawn by showMyLocation instead.
	    							if (ContextCompat.checkSelfPermission(SeeLocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(SeeLocationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
	    							    googleMap.setMyLocationEnabled(false);
	    						    }
	    						} catch (Exception e) {
	    							e.printStackTrace();
	    						}
	    						
	    						googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
	    						    @Override
	    						    public void onCameraIdle() {
	    						    	// The first idle opens the info window once; later
	    						    	// openings come from addBuildingMarker and message 6.
	    						    	cameraIdle = true;
	    						    	Logger.log("SeeLocationActivity", "onCameraIdle");
	    					    		if (infoMarker != null && infoWindowPending) {
	    					    			infoMarker.showInfoWindow();
	    					    			infoWindowPending = false;
	    					    		}
	    						    }
	    						});
	    						
	    					    googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
	    						    @Override
	    						    public void onCameraMoveStarted(int i) {
										Logger.log("lu", "onCameraMoveStarted i=" + i);

										// Only a user gesture counts: a drag on an active type-3
										// alert turns auto-track off (with a toast if it was on),
										// lets camera moves choose floors and starts the 30-second
										// hold in updateLocation. Camera moves started by the app
										// leave tracking as it is.
										if (i == REASON_GESTURE) {
	    								    ConcurrentHashMap<String, Alert> temp = MainActivity.alertMap.get(ChatActivity.currentGroup2.getGroupId() + "");
	    								    if (temp != null) {
	    		 	    					    Alert alert = temp.get(alertId + "");
	    		 	    					    if (alert != null) {
	    		 	    						    if (alertLocationType == 3) {
													    if (autoTrackEnabled) {
													    	Toast.makeText(SeeLocationActivity.this, R.string.auto_track_off_toast, Toast.LENGTH_SHORT).show();
													    }
	    		 	    						    	
	    		 	    						    	autoFloorSelect = true;
	    		 	    						    	
	    		 	    						    	lastRefreshTime = System.currentTimeMillis();
	    		 	    						    	
	    		    		 	    					if(drawerState == 0) {
	    		    		 	    						autoTrackIcon.setVisibility(View.VISIBLE);
	    		    		 	    					}
	    		    		 	    					
	    		    		 	    					autoTrackEnabled = false;
	    		    		 	    					autoTrackIcon.setImageResource(R.mipmap.auto_track_off_icon);
												    } else {
	    		    		 	    					autoTrackIcon.setVisibility(View.GONE);
	    		    		 	    			    }
	    		 	    					    } else {
	    		    		 	    				autoTrackIcon.setVisibility(View.GONE);
	    		    		 	    			}
	    								    } else {
	    		    		 	    			autoTrackIcon.setVisibility(View.GONE);
	    		    		 	    		}
	    						        }
	    						    }
	    						});

	    					    googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
	    						    @Override
	    						    public void onCameraMove() {
	    						    	// Called repeatedly while the camera moves: floors and
	    						    	// tiles follow the view first, then the callout follows
	    						    	// the target.
	    						    	onCameraMoved();
										updateSenderMarker();
	    						    }
	    						});

	    					    floorSwitchButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Offers the location settings when location is off
										// (unless Constants.isArc), but carries on either way: the
										// permission request and the jump to the last known
										// position run right after the dialog is shown.
										if(!Constants.isLocationEnabled() && !Constants.isArc) {
											MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SeeLocationActivity.this);

											builder.setMessageRes(R.string.open_gps_info);
											builder.setTitleRes(R.string.gps_dialog_title);
	
											builder.setPositiveButtonRes(R.string.open_gps_button, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													try {
														Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
														startActivityForResult(intent, 1);
													} catch (Exception e) {
							
													}
												}
											});
											builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});

											Dialog gpsDialog = builder.buildAlertDialog();
											gpsDialog.setCancelable(false);
											gpsDialog.show();
										}
	
										String[] mPermissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
										// From API level S, when BLE location is supported, the
										// Bluetooth connect and scan permissions are requested as
										// well.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
											if (Constants.isSupportBLELocation) {
												mPermissionList = new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
											}
										}
	
										// Request code 1 is answered in
										// onRequestPermissionsResult.
										PermissionUtils.checkAndApplyfPermissionActivity(SeeLocationActivity.this, mPermissionList, 1);
	
										try {
											LatLng latLng = MyApplication.getInstance().getMyLatLngOrZero();
                                            
											double lat = latLng.latitude;
                                            double lng = latLng.longitude;

											// A zero latitude or longitude is treated as no fix,
											// and the camera stays where it is.
											if(lat != 0 && lng != 0) {
												animateCameraTo(lat, lng, 17);
												showMyLocation(latLng, MyApplication.getInstance().getLocationAccuracyF());
												
												// Jumping to the own position ends auto-track for an
												// active type-3 alert the same way a drag does.
												ConcurrentHashMap<String, Alert> temp = MainActivity.alertMap.get(ChatActivity.currentGroup2.getGroupId() + "");
												if (temp != null) {
													Alert alert = temp.get(alertId + "");
													if (alert != null) {
														if (alertLocationType == 3) {
															if (autoTrackEnabled) {
																Toast.makeText(SeeLocationActivity.this, R.string.auto_track_off_toast, Toast.LENGTH_SHORT).show();
															}
												
															autoFloorSelect = true;
												
															lastRefreshTime = System.currentTimeMillis();
												
															if(drawerState == 0) {
																autoTrackIcon.setVisibility(View.VISIBLE);
															}
												
															autoTrackEnabled = false;
															autoTrackIcon.setImageResource(R.mipmap.auto_track_off_icon);
														} else {
															autoTrackIcon.setVisibility(View.GONE);
														}
													} else {
														autoTrackIcon.setVisibility(View.GONE);
													}
												} else {
													autoTrackIcon.setVisibility(View.GONE);
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
	    					  
	    					    directionButton.setOnClickListener(new View.OnClickListener() {
	    							@Override
	    							public void onClick(View v) {
	    								double latitude;
	    								double longitude;
	    								
	    								// The loop overwrites the values on every pass, so the
	    								// last location in the list becomes the destination;
	    								// without locations the intent's destination is used.
	    								if (locations.size() > 0) {
	    	                            	latitude = 0;
	    	                            	longitude = 0;
	    	                            	
	   	    	            				for (int i = 0; i < locations.size(); i++) {
	   	    	            					EventInfo entityInfo = locations.get(i);
	   	    	            					latitude = entityInfo.getPrice();
	   	    	            					longitude = entityInfo.getLatitude();
	   	    	            					entityInfo.getLongitude();
	   	    	            				}
	    	                            } else {
	    	                            	latitude = destLatitude;
	    	                            	longitude = destLongitude;
	    	                            }
	    								
	    								// The URI goes to the app named by the package; if it is
	    								// not installed, startActivity throws and a dialog says
	    								// so.
	    								Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude);

	    								Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
	    								mapIntent.setPackage("com.google.android.apps.maps");

	    								try {
	    									startActivity(mapIntent);
	    								} catch (Exception e) {
	    									e.printStackTrace();
	    									Log.i("cg", "start Map error=" + e.toString());
	    									MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SeeLocationActivity.this);

	    									builder.setMessageRes(R.string.SendAlertLocation_str5);
	    									builder.setTitleRes(R.string.dialog_title);
	    									builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
	    										@Override
	    										public void onClick(DialogInterface dialog, int which) {
	    											dialog.dismiss();
	    										}
	    									});
	    									builder.setNegativeHidden(true);
	    									builder.buildAlertDialog().show();
	    								}
	    							}
	    						});	

	    					    // Initial drawing, the same as refreshTitleAndMap but now that the
	    					    // map exists. A first location without a floor turns on automatic
	    					    // floor choice.
	    					    if (locations.size() == 0) {
	                    			if (googleMap != null) {
	                    				Intent intent = getIntent();
	                    				destLatitude = intent.getDoubleExtra("latitude", 0);
	                    				destLongitude = intent.getDoubleExtra("longitude", 0);
	                    				radius = intent.getDoubleExtra("radius", 0);
	                    				
	                    				animateToDestLocation();
	                    			}
	                    		} else {
	                    			if (googleMap != null) {
	                    				if (locations.get(0).getDescription().equals(""))	{
	                    					autoFloorSelect = true;
	                    				}
	                    				
	                    				updateLocation(locations, true);
	                    				
	                    				if(locationHandler != null) {
	        								locationHandler.sendEmptyMessageDelayed(1, 1000);
	        			        		}
	                    			}
	                    		}

	    					    // A tap on the map toggles the drawer: an open drawer hides, a
	    					    // hidden one reopens collapsed at half height for alert types.
	    					    // Message 7 repositions the callout after the size change.
	    					    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
	    						    @Override
	    						    public void onMapClick(LatLng point) {
	    						    	Logger.log("SeeLocationActivity", "onMapClick");
	    						    	
	    						    	if(drawerLayout.getVisibility() == View.VISIBLE) {
	    						    		drawerLayout.setVisibility(View.GONE);
	    						    		
	    						    		if(locationHandler != null) {
				    			        		locationHandler.sendEmptyMessageDelayed(7, 200);
				    			        	}
	    					    		} else {
	    					    			if(alertLocationType == 1 || alertLocationType == 2 || alertLocationType == 3) {
		 	    						    	drawerLayout.setVisibility(View.VISIBLE);
		 	    						    	
		 	    						    	float drawerViewHeight = getResources().getDimension(R.dimen.alert_drawer_view_max_half_height);
		 	    								ViewGroup.LayoutParams layoutParams = drawerLayout.getLayoutParams();
		 	    								layoutParams.height = (int) drawerViewHeight;
		 	    								drawerLayout.setLayoutParams(layoutParams);
	    				 				    	
		 	    				 				drawerState = 0;
		 	    				 				drawerArrowIcon.setImageResource(R.mipmap.drawer_up_icon);
		 	    								
		 	    				 				if(locationHandler != null) {
				    			        			locationHandler.sendEmptyMessageDelayed(7, 200);
				    			        		}
	    				 				    }
	    					    		}
	    						    }
	    						});

	    					    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
	    						    @Override
	    						    public boolean onMarkerClick(final Marker marker) {
	    						    	Logger.log("SeeLocationActivity", "onMarkerClick1" + marker.getRotation());
	    						    	
	    						    	if(drawerLayout.getVisibility() == View.VISIBLE) {
	    						    		drawerLayout.setVisibility(View.GONE);
	    						    		
	    						    		if(locationHandler != null) {
				    			        		locationHandler.sendEmptyMessageDelayed(7, 200);
				    			        	}
	    					    		} else {
	    					    			if(alertLocationType == 1 || alertLocationType == 2 || alertLocationType == 3) {
		 	    						    	drawerLayout.setVisibility(View.VISIBLE);
		 	    						    	
		 	    						    	float drawerViewHeight = getResources().getDimension(R.dimen.alert_drawer_view_max_half_height);
		 	    								ViewGroup.LayoutParams layoutParams = drawerLayout.getLayoutParams();
		 	    								layoutParams.height = (int) drawerViewHeight;
		 	    								drawerLayout.setLayoutParams(layoutParams);
	    				 				    	
		 	    				 				drawerState = 0;
		 	    				 				drawerArrowIcon.setImageResource(R.mipmap.drawer_up_icon);
		 	    								
		 	    				 				if(locationHandler != null) {
				    			        			locationHandler.sendEmptyMessageDelayed(7, 200);
				    			        		}
	    				 				    }
	    					    		}
	    					    		
	    					    		// Returning false only for the building pin lets the map
	    					    		// run its default action for it, centring the camera and
	    					    		// opening the info window; returning true suppresses that
	    					    		// for every other marker.
	    					    		if(marker.getId() != null && infoMarker != null && infoMarker.getId() != null &&
	    					    				marker.getId().equals(infoMarker.getId())) {
	    					    			Logger.log("SeeLocationActivity", "onMarkerClick2");
	    					    			return false;
	    					    		} else {
	    					    			return true;
	    					    		}
	    						    }
	    						});
	                    	}
	                    
	    					// When any location has coordinates, the scan marker and building pin
	    					// of the group default position are removed. Otherwise the camera goes
	    					// to the group default position, and for types 2 and 3 those two
	    					// markers are placed there unless the default location type is 2.
	    					if (alertLocationType == 1 || alertLocationType == 2 || alertLocationType == 3) {
								boolean locationFlag = false;
								
	    						for (int i = 0; i < locations.size(); i++) {
		    						if(locations.get(i).getPrice() != 0 && locations.get(i).getLatitude() != 0) {
			    						locationFlag = true;
			    						
			    						if(locationMarker != null) {
				    						locationMarker.remove();
				    						locationMarker = null;
				    					}
				    					
				    					if(infoMarker != null) {
				    						infoMarker.remove();
				    						infoMarker = null;
				    					}
			    						
				    					break;
			    					}
		    					}
	    						
	    						if (!locationFlag && locations.size() > 0) {
	    							if (googleMap != null) {
	    								moveCameraTo(googleMap, locations.get(0).getRating(), locations.get(0).getScore());
										
	    						    	if ((locations.get(0).getRating() != 0 && locations.get(0).getScore() != 0) && (alertLocationType == 2 || alertLocationType == 3)) {
											if(locationMarker != null) {
	    										locationMarker.remove();
	    										locationMarker = null;
	    									}
	    									
	    									if(infoMarker != null) {
	    										infoMarker.remove();
	    										infoMarker = null;
	    									}
	    									
	    									if(locations.get(0).getLevel() != 2) {
												MarkerOptions locationMarkerOptions = new MarkerOptions();
                    				
	    										locationMarkerOptions.draggable(false);
	                    						locationMarkerOptions
	                    								.position(new LatLng(locations.get(0).getRating(), locations.get(0).getScore()));

	                    						addRotatingMarker(locationMarkerOptions);
	                    						
												MarkerOptions markerOptions = new MarkerOptions();
    							
	    										markerOptions.draggable(false);
		                    					markerOptions
		                    							.position(new LatLng(locations.get(0).getRating(), locations.get(0).getScore()));

		                    					addBuildingMarker(markerOptions);
	    									}
	    								}
	        						}
	    						}
							}
	    					
							// Asks for shape data of the starting floor: currentFloor when it is
							// listed and the floor panel is visible, otherwise the empty floor,
							// clearing shapes that belong to another floor first.
							if(locations.size() > 0) {
	    						if(!currentFloor.equals("")) {
	    					    	if (floorNames.contains(currentFloor) && floorPanelView.getVisibility() == View.VISIBLE) {
	    					    		if (!previousFloor.equals("")) {
	    					    			if (!previousFloor.equals(currentFloor)) {
	    					        			clearOverlays();
	    					    			}
	    					    		}
	    					    		
	    					    		NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, currentFloor, 1);
	    					    	} else {
	    					    		if (!previousFloor.equals("")) {
	    					    			clearOverlays();
	    					    		}
	    					    		
	    					    		NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, "", 1);
	    					    	}
	    						} else {
	    							if (!previousFloor.equals("")) {
			    						clearOverlays();
			    					}
	    							
	    							NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, "", 1);
	    						}
				    		}
	                    }
	                }
	            });
			}
		}
	}

	double distance;

    View groupLocationView;


    View infoContainer;

    TextView floorLabel;



	/**
	 * Draws a route polyline at z-index 3 and an arrow marker on its last point. Needs at least
	 * two points, since the arrow's bearing uses the last two; with fewer the index lookup throws,
	 * and message 4 catches it and stops drawing that payload. Both objects go into the overlay
	 * lists, so clearOverlays removes them.
	 */
	public void drawRoute(GoogleMap map, List<LatLng> lstPoint, double lineWidth, String sColor) {
		PolylineOptions lnOpt = new PolylineOptions();
		for (int i = 0; i < lstPoint.size(); i++) {
			lnOpt.add(lstPoint.get(i));
		}

		lnOpt.zIndex(3.0f);
		lnOpt.color(Color.parseColor(sColor));
		lnOpt.width((float)lineWidth);
		Polyline lineRoute = map.addPolyline(lnOpt);
		//让线条连接点圆滑
		lineRoute.setJointType(JointType.ROUND);
		polylines.add(lineRoute);
		
		//在路线终点添加指示方向的标记，方向为最后两个点之间的角度
		double bearing = bearing2(lstPoint.get(lstPoint.size()-2),lstPoint.get(lstPoint.size()-1));		
        MarkerOptions markerOptions = new MarkerOptions()
                .position(lstPoint.get(lstPoint.size()-1));//根据最后一个点的坐标设置标记的位置		
    		
		markerOptions.anchor(0.5f, 0.7f);
	    // A flat marker lies on the map and turns with it, so the bearing from bearing2 stays
	    // measured clockwise from north.
	    markerOptions.rotation((float) bearing);
	    markerOptions.flat(true);
	    setArrowMarkerIcon(markerOptions, sColor);		
		Marker markerBubble= map.addMarker(markerOptions);
		markers.add(markerBubble);
	}//绘制路线


	// 用户调用此方法，表明正在显示哪个楼层。
	public void setCurrentFloor(String floor){
		// Switches the shown floor: records it on the first location when that lies in the visible
		// region, selects it in the list, reruns onCameraMoved so tile overlays follow, clears
		// shapes of another floor and requests data for this one. With no locations or no region
		// yet, the catch skips only the first step.
		currentFloor=floor;
		try {
			boolean isIn = AreaOverlapUtil.isLocationInBuilding(new LatLng(locations.get(0).getPrice(), locations.get(0).getLatitude()), visibleRegion.latLngBounds);
			if(isIn){
				locations.get(0).setShortName(currentFloor);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// 更新楼层列表的选中状态
		if(floorAdapter != null) {
			floorAdapter.selectFloor(currentFloor);
		}

		// Tile overlays depend on currentFloor, so this must run after the assignment.
		onCameraMoved();

		if(previousFloor.equals("")||previousFloor.equals(currentFloor)) {
		}else {
			clearOverlays();
		}
		NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, currentFloor, 1);

	}


	/**
	 * Reorders a 9-character colour, read as #RRGGBBAA, into #AARRGGBB for Color.parseColor.
	 * Example: "#11223344" becomes "#44112233". Other lengths pass through unchanged.
	 */
	public String toHexColor(String color) {
		if (color.length() == 9) {
			color = "#"+color.substring(7)+color.substring(1, 7);
		}
		return color;
	}


	/**
	 * 返回包含该位置的楼层区域的最小缩放级别
	 * @return 不在任何楼层区域内时返回0
	 */
	public float getFloorAtLocation(double lat, double longitude){
		// Scans buildings and their entries in list order and stops at the first rectangle that
		// holds the point, so with overlapping floors the earlier entry decides. Example: a hit on
		// an entry with start index 18 returns 18.0, which callers use as the camera zoom.
		float result=0;
		LatLng tapPoint = new LatLng(lat,longitude);

		// 遍历所有建筑的楼层区域
		Logger.debug("cg", "onCameraMove mbtilesBuildings="+buildings.size());
		for(int i=0;i<buildings.size();i++){
			Group bns= buildings.get(i);
			List<DataPoint> currentFloorOverlay = bns.getEntries();
			for(int j=0;j<currentFloorOverlay.size();j++){
				DataPoint floorInfo = currentFloorOverlay.get(j);
				double[] rect = floorInfo.getValues();
				int minZoom = floorInfo.getStartIndex();
				int maxZoom = floorInfo.getEndIndex();
				String floor = floorInfo.getLabel();

				// 创建包含边界的矩形
				List<LatLng> rectangleLists = new ArrayList<LatLng>();
				LatLng southWest = new LatLng(rect[1], rect[0]);
				LatLng northEast = new LatLng(rect[3], rect[2]);
				rectangleLists.add(southWest);
				rectangleLists.add(northEast);

				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (LatLng rectangleList : rectangleLists) {
					builder.include(rectangleList);
				}

				LatLngBounds newBounds = builder.build();
				if(AreaOverlapUtil.isLocationInBuilding(tapPoint,newBounds)){
					return minZoom;
				}
			}
		}

		return result;
	}


	// 返回当前可见区域内、且已达到最小缩放级别的建筑ID
	public Vector<String> getVisibleBuildingIds(){
		// Each id appears once, in building order. visibleRegion is filled from the projection
		// only when no camera move has set it yet and is not refreshed here, so callers needing
		// current bounds run onCameraMoved first. An exception returns the ids found so far.
		Vector<String> buildingIds = new Vector<String>();
		try {
			if(visibleRegion == null){
				visibleRegion = googleMap.getProjection().getVisibleRegion();
			}
			for(int i=0;i<buildings.size();i++){
				Group bns= buildings.get(i);
				String buildingId = bns.getBuildingId();
				List<DataPoint> currentFloorOverlay = bns.getEntries();
				for(int j=0;j<currentFloorOverlay.size();j++){
					DataPoint floorInfo = currentFloorOverlay.get(j);
					double[] rect = floorInfo.getValues();
					int minZoom = floorInfo.getStartIndex();
					int maxZoom = floorInfo.getEndIndex();
					String floor = floorInfo.getLabel();

					List<LatLng> rectangleLists = new ArrayList<LatLng>();
					LatLng southWest = new LatLng(rect[1], rect[0]);
					LatLng northEast = new LatLng(rect[3], rect[2]);
					rectangleLists.add(southWest);
					rectangleLists.add(northEast);

					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					for (LatLng rectangleList : rectangleLists) {
						builder.include(rectangleList);
					}

					LatLngBounds newBounds = builder.build();
					boolean inVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, newBounds);
					Logger.debug("cg", "onCameraMove isInVisibleLatlngBounds="+inVisibleLatlngBounds+"buildingId="+buildingId+"floor="+floor+"minzoom="+minZoom);
					if(inVisibleLatlngBounds){
						float zoom = googleMap.getCameraPosition().zoom;
						if(!buildingIds.contains(buildingId) && minZoom <= zoom){
							buildingIds.add(buildingId);
						}
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return buildingIds;
	}


	// 返回当前可见区域内、且已达到最小缩放级别的楼层，按楼层排序
	public Vector<String> getShowingFloors(){
		// Same test as getVisibleBuildingIds but collects floor labels; a label shared by several
		// buildings appears once. Sorting with SortUtils.floorComparator gives the order the floor
		// list shows.
		Vector<String> floors = new Vector<String>();
		try {
			if(visibleRegion == null){
				visibleRegion = googleMap.getProjection().getVisibleRegion();
			}
			for(int i=0;i<buildings.size();i++){
				Group bns= buildings.get(i);
				String buildingId = bns.getBuildingId();
				List<DataPoint> currentFloorOverlay = bns.getEntries();
				for(int j=0;j<currentFloorOverlay.size();j++){
					DataPoint floorInfo = currentFloorOverlay.get(j);
					double[] rect = floorInfo.getValues();
					int minZoom = floorInfo.getStartIndex();
					int maxZoom = floorInfo.getEndIndex();
					String floor = floorInfo.getLabel();

					List<LatLng> rectangleLists = new ArrayList<LatLng>();
					LatLng southWest = new LatLng(rect[1], rect[0]);
					LatLng northEast = new LatLng(rect[3], rect[2]);
					rectangleLists.add(southWest);
					rectangleLists.add(northEast);

					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					for (LatLng rectangleList : rectangleLists) {
						builder.include(rectangleList);
					}

					LatLngBounds newBounds = builder.build();
					float zoom = googleMap.getCameraPosition().zoom;
					boolean inVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, newBounds);
					Logger.debug("cg", "getShowingFloors isInVisibleLatlngBounds="+inVisibleLatlngBounds+"buildingId="+buildingId+"floor="+floor+"minzoom="+minZoom+"localzoom="+zoom);
					if(inVisibleLatlngBounds && !floors.contains(floor) && minZoom <= zoom){
						floors.add(floor);
					}
				}
			}
			Collections.sort(floors, SortUtils.floorComparator);
		}catch (Exception e){
			e.printStackTrace();
		}
		return floors;
	}


	// 在可见楼层中优先取排序后最后一个含"f"的楼层，没有时取第一个含"b"的楼层
	public String getShowingMinFloor(VisibleRegion region){
		// A null region means the current projection. Unlike the two methods above, it neither
		// reads nor stores visibleRegion, and it returns an empty string when no label matches.
		String minFloor = "";
		try {
			VisibleRegion currentRegion = region == null ? googleMap.getProjection().getVisibleRegion() : region;
			Vector<String> floors = new Vector<String>();
			for(int i=0;i<buildings.size();i++){
				Group bns= buildings.get(i);
				String buildingId = bns.getBuildingId();
				List<DataPoint> currentFloorOverlay = bns.getEntries();
				for(int j=0;j<currentFloorOverlay.size();j++){
					DataPoint floorInfo = currentFloorOverlay.get(j);
					double[] rect = floorInfo.getValues();
					int minZoom = floorInfo.getStartIndex();
					int maxZoom = floorInfo.getEndIndex();
					String floor = floorInfo.getLabel();

					List<LatLng> rectangleLists = new ArrayList<LatLng>();
					LatLng southWest = new LatLng(rect[1], rect[0]);
					LatLng northEast = new LatLng(rect[3], rect[2]);
					rectangleLists.add(southWest);
					rectangleLists.add(northEast);

					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					for (LatLng rectangleList : rectangleLists) {
						builder.include(rectangleList);
					}

					LatLngBounds newBounds = builder.build();
					boolean inVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(currentRegion.latLngBounds, newBounds);
					Logger.debug("cg", "getShowingMinFloor isInVisibleLatlngBounds="+inVisibleLatlngBounds+"buildingId="+buildingId+"floor="+floor+"minzoom="+minZoom+" ");
					if(inVisibleLatlngBounds){
						float zoom = googleMap.getCameraPosition().zoom;
						if(!floors.contains(floor) && minZoom <= zoom){
							floors.add(floor);
						}
					}
				}
			}
			Collections.sort(floors, SortUtils.floorComparator);
			Logger.debug("cg", "getShowingMinFloor floor="+floors.size());

			boolean found = false;
			for(int i=floors.size()-1;i>=0;i--){
				if(floors.get(i).toLowerCase().contains("f")){
					minFloor = floors.get(i);
					found = true;
					break;
				}
			}
			if(!found){
				for(int i=0;i<floors.size();i++){
					if(floors.get(i).toLowerCase().contains("b")){
						minFloor = floors.get(i);
						break;
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		Logger.debug("cg", "getShowingMinFloor="+minFloor);
		return minFloor;
	}


	//根据距离确定缩放级别，值越大图越大
	public int distanceToZoom(double d){
		// Maps a radius in metres to a zoom: under 1000 gives 16, under 2000 gives 13, under 5000
		// gives 12, and so on down to 1 at 5,000,000 and above; for example 1500 gives 13. Zero or
		// negative gives 19, the zoom for a single point.
		if(d>0){
			int r = 19;
			if(d<20) r = -1;
			else if (d==20) r = 0;
			else r = 1;

			return d<1000?16:
					d<2000?13:
							d<5000?12:
									d<10000?11:
											d<20000?10:
													d<50000?9:
															d<100000?8:
																	d<200000?7:
																			d<500000?6:
																					d<1000000?5:
																							d<2000000?4:
																									d<5000000?2:1;
		}

		return 19;
	}


	/**
	 * Heading from src to dst in degrees clockwise from north. Coordinates are rounded to 1/360000
	 * degree only to test for equal points and pick the quadrant; the angle comes from spherical
	 * trigonometry, with C as the central angle between the points. Same longitude gives 0 going
	 * north and 180 going south; same latitude keeps A as computed, negative toward the west.
	 */
	private double bearing2(LatLng src, LatLng dst) {

	    double Lat1 = src.latitude;
	    double Lng1 = src.longitude;
	    double Lat2 = dst.latitude;
		double Lng2 = dst.longitude;

	    //先换成整数；
	    int dLat1= (int) (src.latitude*360000+0.5) ;
	    int dLat2= (int) (dst.latitude*360000+0.5) ;
	    int dLng1= (int) (src.longitude*360000+0.5) ;
	    int dLng2= (int) (dst.longitude*360000+0.5) ;

	    //换算成弧度；
	    Lat1 = Math.toRadians(Lat1);
	    Lng1 = Math.toRadians(Lng1);
	    Lat2 = Math.toRadians(Lat2);
	    Lng2 = Math.toRadians(Lng2);

	    double br = 0.0;
	    if(dLat1 == dLat2 && dLng1 == dLng2){ //起始点相同
	        br = 0.0;
	    } else if (dLng1 == dLng2){//经度相同；
	        if(dLat1 > dLat2) br = 180.0;
	    } else {

	        //计算角度值；
	        double C = Math.acos(Math.sin(Lat2)*Math.sin(Lat1) + Math.cos(Lat2)*Math.cos(Lat1)*Math.cos((Lng2 - Lng1)));
	        double A = Math.asin(Math.cos(Lat2)*Math.sin(Lng2-Lng1) / Math.sin(C)  );
	        br= Math.toDegrees(A);

	        //根据不同情况决定方向角；
	        if(dLat2 > dLat1 && dLng2 > dLng1){

	        }else if  (dLat2 < dLat1 && dLng2 < dLng1){
	        	br = 180.0 - br ;
	        }else if (dLat2 < dLat1 && dLng2 > dLng1){
	        	br = 180.0 - br;
	        }else if (dLat2 > dLat1 && dLng2 < dLng1){
	        	br = 360 + br;
	        }
	    }

	    return  br;
	}//求两点之间的角度，返回值为：北0顺时针


	/**
	 * Lays out an inflated marker view off screen and draws it into a bitmap of its own size. For
	 * a new view the measured size is 0, and measure(0, 0) then means unspecified in both
	 * directions, so the view takes its natural size. A view that measures to zero width or height
	 * makes createBitmap throw.
	 */
	public Bitmap viewToBitmap(Context context, View view) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		view.setLayoutParams(new ViewGroup.LayoutParams(view.getMeasuredWidth(),view.getMeasuredHeight()));
		view.measure(view.getMeasuredWidth(), view.getMeasuredHeight()); //此处使用view 内实际宽度
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()); //此处使用view 内实际宽度

		Bitmap bitmap = null;
		bitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.ARGB_8888);   //定义一张画板（长宽和该VIEW一致）
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
		Logger.debug("lujingang","bitmap="+view.getMeasuredWidth()+"h="+view.getMeasuredHeight());

		return bitmap;
	}


	/**
	 * Binds the type-1 building panel; closeInfoView and groupLocationView are the same view.
	 */
	public void initBuildingViews(){
		closeInfoView = groupLocationView = findViewById(R.id.group_location_view);
		buildingDetailsView = findViewById(R.id.building_location_details_view);
		buildingNoDetailsView = findViewById(R.id.building_location_no_details_view);
		buildingNameText = (TextView) findViewById(R.id.tv_building_name);
		buildingAddressText = (TextView) findViewById(R.id.tv_building_address);
		buildingLngText = (TextView) findViewById(R.id.tv_building_lng);
		copyBuildingAddressIcon = (ImageView) findViewById(R.id.iv_copy_building_address);
		buildingAlertText = (TextView) findViewById(R.id.tv_building_alert_details);
	}


	public void initFloorViews(){
		floorPanelView = findViewById(R.id.floor_view);
		floorScrollUpButton = findViewById(R.id.scroll_up_view);
		floorScrollDownButton = findViewById(R.id.scroll_down_view);
		floorListView = (ListView) findViewById(R.id.lv_floors);
		floorListView.setVerticalScrollBarEnabled(false);
		floorContainer = (LinearLayout)findViewById(R.id.lv_floors_parent_view);
	}


	/**
	 * Binds the sender panel for types 2 and 3 and the group-default panel below it;
	 * groupCoordinatesText and durationLabel are the same view.
	 */
	public void initSenderViews(){
		mapControlView = findViewById(R.id.sender_location_view);
		footerView = findViewById(R.id.sender_location_details_view);
		mapOverlayView = findViewById(R.id.sender_location_no_details_view);
		floorLabel = (TextView) findViewById(R.id.tv_location_time);
		addressLabel = (TextView) findViewById(R.id.tv_sender_address);//地址
		coordinatesText = (TextView) findViewById(R.id.tv_sender_lng);//经纬度
		infoContainer = findViewById(R.id.rel_time_track_tag);
		copyCoordinatesButton = (ImageView) findViewById(R.id.iv_copy_sender_address);
		copyGroupCoordinatesButton = (ImageView) findViewById(R.id.iv_copy_sender_building_address);

		bottomBar = findViewById(R.id.sender_building_location_details_view);
		groupDefaultAddressText = (TextView) findViewById(R.id.tv_sender_building_name);
		groupAddressText = (TextView) findViewById(R.id.tv_sender_building_address);
		groupCoordinatesText = durationLabel = (TextView) findViewById(R.id.tv_sender_building_lng);
		
	}


    /**
     * Builds the buildings list of floor rectangles from each location's building-scope JSON, or,
     * with no locations, from the building scope of the current group's VIP user in
     * JNIMsgProxy.vipUserMap. It also keeps the lowest min zoom per building, map and floor and
     * the default floors per building. A floor missing a required key is skipped; a building
     * missing building_id or floors ends the whole pass through the outer catch.
     */
    public void initVipMbtiles() {
        Logger.log("SeeLocationActivity", "initVipMbtiles alertLocationEntities" + ".size==" + locations.size());
        if (locations.size() > 0) {
            try {
                buildings.clear();
                for (int i = 0; i < locations.size(); i++) {
                    EventInfo alertLocationEntity = locations.get(i);
                    Logger.log("SeeLocationActivity", "initVipMbtiles getMbtiles_building_scope_array" + "="
                            + alertLocationEntity.getMbtilesBuildingScopeArray());
                    if (!(alertLocationEntity.getMbtilesBuildingScopeArray()).equals("")) {
                        JSONArray buildingsArray = new JSONArray(alertLocationEntity.getMbtilesBuildingScopeArray());
                        for (int j = 0; j < buildingsArray.length(); j++) {
                            JSONObject buildingObj = buildingsArray.getJSONObject(j);
                            String buildingId = buildingObj.getString("building_id");
                            JSONArray floorsArray = buildingObj.getJSONArray("floors");
                            List<DataPoint> dataPoints = new ArrayList<>();
                            for (int k = 0; k < floorsArray.length(); k++) {
                                try {
                                    JSONObject floorObj = floorsArray.getJSONObject(k);
                                    String floor = floorObj.getString("floor");
                                    int minZoom = floorObj.getInt("min_zoom");
                                    int maxZoom = floorObj.getInt("max_zoom");

                                    long mapId = 0;
                                    if (floorObj.has("map_id")) {
                                        mapId = floorObj.getLong("map_id");
                                    }

                                    // Keeps the smallest min zoom per key. Example: floor 2F of
                                    // building B on map 0 listed first at 18 and then at 17 leaves
                                    // B_0_2F at 17.
                                    if (buildingMinZoom.get(buildingId + "_" + mapId + "_" + floor) != null) {
                                        if (minZoom < buildingMinZoom.get(buildingId + "_" + mapId + "_" + floor)) {
                                            buildingMinZoom.put(buildingId + "_" + mapId + "_" + floor, minZoom);
                                        }
                                    } else {
                                        buildingMinZoom.put(buildingId + "_" + mapId + "_" + floor, minZoom);
                                    }
                                    try {
                                        // Above-ground floors compare the number left after
                                        // removing "f", so 1F beats 3F. Basements compare as
                                        // negatives after removing "b": -1 beats -2, so B1 beats
                                        // B2. When a comparison cannot parse a label, the
                                        // NumberFormatException is caught and that floor leaves
                                        // these maps unchanged.
                                        if (floor.toLowerCase().contains("f")) {
                                            if (floorMapping.get(buildingId) != null) {
                                                if (Integer.parseInt(floor.toLowerCase().replace("f", "")) < Integer
                                                        .parseInt(floorMapping.get(buildingId).toLowerCase()
                                                                .replace("f", ""))) {
                                                    floorMapping.put(buildingId, floor);
                                                }
                                            } else {
                                                floorMapping.put(buildingId, floor);
                                            }
                                        } else if (floor.toLowerCase().contains("b")) {
                                            if (floorIdMap.get(buildingId) != null) {
                                                if (Integer.parseInt("-" + floor.toLowerCase().replace("b", "")) > Integer
                                                        .parseInt("-" + floorIdMap.get(buildingId).toLowerCase()
                                                                .replace("b", ""))) {
                                                    floorIdMap.put(buildingId, floor);
                                                }
                                            } else {
                                                floorIdMap.put(buildingId, floor);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // All bound values are kept; readers use indexes 0 to 3 as two
                                    // longitude/latitude corners.
                                    JSONArray boundsArray = floorObj.getJSONArray("bounds");
                                    double[] bounds = new double[boundsArray.length()];
                                    for (int m = 0; m < boundsArray.length(); m++) {
                                        bounds[m] = boundsArray.getDouble(m);
                                    }
                                    DataPoint dataPoint = new DataPoint();
                                    dataPoint.setMaxZoom(maxZoom);
                                    dataPoint.setMinZoom(minZoom);
                                    dataPoint.setMapId(mapId);
                                    dataPoint.setFloor(floor);
                                    dataPoint.setBounds(bounds);

                                    dataPoints.add(dataPoint);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            Group building = new Group();
                            building.setBuildingId(buildingId);
                            building.setFloors(dataPoints);
                            buildings.add(building);
                            Logger.log("SeeLocationActivity", "mbtilesBuildings" + " add" + " building_id" + "="
                                    + buildingId);
                        }

                    }
                }
                Logger.log("SeeLocationActivity", "mbtilesBuildings" + "=" + buildings.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Fallback when no locations were parsed, with the same parsing and bookkeeping.
            UserInfo userInfo2 = JNIMsgProxy.vipUserMap.get(ChatActivity.currentGroup2.getVipUserId() + "");
            if (userInfo2 != null && !userInfo2.getBuildingScopeArray().equals("")) {
                try {
                    buildings.clear();
                    JSONArray buildingsArray = new JSONArray(userInfo2.getBuildingScopeArray());
                    for (int j = 0; j < buildingsArray.length(); j++) {
                        JSONObject buildingObj = buildingsArray.getJSONObject(j);
                        String buildingId = buildingObj.getString("building_id");
                        JSONArray floorsArray = buildingObj.getJSONArray("floors");
                        List<DataPoint> dataPoints = new ArrayList<>();
                        for (int k = 0; k < floorsArray.length(); k++) {
                            try {
                                JSONObject floorObj = floorsArray.getJSONObject(k);
                                String floor = floorObj.getString("floor");
                                int minZoom = floorObj.getInt("min_zoom");
                                long mapId;
                                if (floorObj.has("map_id")) {
                                    mapId = floorObj.getLong("map_id");
                                } else {
                                    mapId = 0;
                                }
                                int maxZoom = floorObj.getInt("max_zoom");

                                if (buildingMinZoom.get(buildingId + "_" + mapId + "_" + floor) != null) {
                                    if (minZoom < buildingMinZoom.get(buildingId + "_" + mapId + "_" + floor)) {
                                        buildingMinZoom.put(buildingId + "_" + mapId + "_" + floor, minZoom);
                                    }
                                } else {
                                    buildingMinZoom.put(buildingId + "_" + mapId + "_" + floor, minZoom);
                                }

                                try {
                                    if (floor.toLowerCase().contains("f")) {
                                        if (floorMapping.get(buildingId) != null) {
                                            if (Integer.parseInt(floor.toLowerCase().replace("f", "")) < Integer
                                                    .parseInt(floorMapping.get(buildingId).toLowerCase()
                                                            .replace("f", ""))) {
                                                floorMapping.put(buildingId, floor);
                                            }
                                        } else {
                                            floorMapping.put(buildingId, floor);
                                        }
                                    } else if (floor.toLowerCase().contains("b")) {
                                        if (floorIdMap.get(buildingId) != null) {
                                            if (Integer.parseInt("-" + floor.toLowerCase().replace("b", "")) > Integer
                                                    .parseInt("-" + floorIdMap.get(buildingId).toLowerCase()
                                                            .replace("b", ""))) {
                                                floorIdMap.put(buildingId, floor);
                                            }
                                        } else {
                                            floorIdMap.put(buildingId, floor);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                JSONArray boundsArray = floorObj.getJSONArray("bounds");
                                double[] bounds = new double[boundsArray.length()];
                                for (int m = 0; m < boundsArray.length(); m++) {
                                    bounds[m] = boundsArray.getDouble(m);
                                }
                                DataPoint dataPoint = new DataPoint();
                                dataPoint.setMaxZoom(maxZoom);
                                dataPoint.setMinZoom(minZoom);
                                dataPoint.setFloor(floor);
                                dataPoint.setMapId(mapId);
                                dataPoint.setBounds(bounds);

                                dataPoints.add(dataPoint);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        Group building = new Group();
                        building.setBuildingId(buildingId);
                        building.setFloors(dataPoints);
                        buildings.add(building);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * True when any floor rectangle of any building contains the point. Callers use it as a check
     * before asking getFloorAtLocation for a zoom.
     */
    public boolean isPointInBuildings(double latitude, double longitude) {
        LatLng point = new LatLng(latitude, longitude);
        Logger.log("cg", "onCameraMove" + " mbtilesBuildings" + "=" + buildings.size() + " latitude" + "=" + latitude);
        // 遍历每栋建筑
        for (int i = 0; i < buildings.size(); i++) {
            List<DataPoint> dataPointsArray = buildings.get(i).getFloors();
            // 遍历每个楼层的数据点
            for (int j = 0; j < dataPointsArray.size(); j++) {
                DataPoint dataPoint = dataPointsArray.get(j);
                double[] boundsArray = dataPoint.getBounds();
                dataPoint.getMinZoom();
                dataPoint.getMaxZoom();
                dataPoint.getFloor();

                List<LatLng> latLngs = new ArrayList<>();
                // Bound indexes: 0 and 2 are longitudes, 1 and 3 latitudes.
                LatLng west = new LatLng(boundsArray[1], boundsArray[0]);
                LatLng east = new LatLng(boundsArray[3], boundsArray[2]);
                latLngs.add(west);
                latLngs.add(east);

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latLng : latLngs) {
                    builder = builder.include(latLng);
                }

                if (AreaOverlapUtil.isLocationInBuilding(point, builder.build())) {
                    return true;
                }
            }
        }
        return false;

    }


    /**
     * Draws the sender pin at the first location once; while alertSenderMarkerType is 1 and the
     * pin exists, later calls change nothing. When drawing, any old pin and circle are removed
     * first, and for type 3 with auto-track off the callout is hidden if the point is on screen or
     * refreshed if it is not. Always returns true.
     */
    public boolean updateAlertSenderMarker() {
        if (alertSenderMarkerType == 1 && alertMarker != null) {
        } else {
            // Reads the first location, so the list must not be empty; radius is only logged.
            double radius = locations.get(0).getAccuracy();
            LatLng center = new LatLng(locations.get(0).getPrice(), locations.get(0).getLatitude());
            MarkerOptions options = new MarkerOptions();
            options.draggable(false);
            options.position(center);

            alertSenderMarkerType = 1;

            if (alertMarker != null) {
                alertMarker.remove();
            }
            if (alertCircle != null) {
                alertCircle.remove();
            }

            // setLocationMarkerIcon also removes the scan marker and the building pin.
            setLocationMarkerIcon(options);
            alertMarker = googleMap.addMarker(options);

            boolean isVisible = AreaOverlapUtil.isLocationInArea(center, googleMap.getProjection().getVisibleRegion().latLngBounds);
            if (!autoTrackEnabled && alertLocationType == 3) {
                if (isVisible && alertSenderView != null && alertSenderView.getVisibility() == View.VISIBLE) {
                    alertSenderView.setVisibility(View.INVISIBLE);
                } else {
                    if (!isVisible && alertSenderView != null && (alertSenderView.getVisibility() != View.VISIBLE)) {
                        ConcurrentHashMap<String, Alert> alerts = MainActivity.groupAlertMap.get(ChatActivity.currentGroup2.getGroupId() + "");
                        if (alerts != null && alerts.get(alertId + "") != null) {
                            if (alertLocationType == 3) {
                                updateSenderMarker();
                            }
                        }
                    }
                }
            }
            Logger.log("cg", "onCameraMove" + " alertSenderMarkerType" + "=" + alertSenderMarkerType + "accuracy" + "="
                    + radius);
        }

        return true;
    }


    /**
     * Ends tracking without moving the camera; reached from the auto-track icon.
     */
    public void setAutoTrackOff() {
        autoTrackEnabled = false;
        autoTrackIcon.setImageResource(R.mipmap.auto_track_off_icon);
        Toast.makeText(this, R.string.auto_track_off_toast, Toast.LENGTH_SHORT).show();
    }


    /**
     * Resumes tracking: switches to the first location's floor when it has one and it differs,
     * syncing the list, overlays and shape requests, then lifts the 30-second hold and redraws
     * without resetting the zoom. With no locations only the flag and icon change.
     */
    public void setAutoTrackOn() {
        boolean toShow = false;
        autoTrackEnabled = true;
        autoTrackIcon.setImageResource(R.mipmap.auto_track_on_icon);
        if (locations.size() > 0) {
            if (!((locations.get(0)).getFloor()).equals(currentFloor)
                    && !((locations.get(0)).getFloor()).equals("")) {
                currentFloor = (locations.get(0)).getFloor();
                if (floorAdapter != null) {
                    if (!floorAdapter.getSelectedFloor().equals(currentFloor)) {
                        if (floorNames.contains(currentFloor) && floorPanelView.getVisibility() == View.VISIBLE) {
                            if (!previousFloor.equals("") && !previousFloor.equals(currentFloor)) {
                                clearOverlays();
                            }
                            NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, currentFloor, 1);
                        } else {
                            if (!previousFloor.equals("")) {
                                clearOverlays();
                            }
                            NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, "", 1);
                        }
                    }

                    int index = floorAdapter.selectFloor(currentFloor);
                    floorListView.requestFocusFromTouch();
                    if (index > 0) {
                        floorListView.setSelection(index);
                    }
                }
                setCurrentFloor((locations.get(0)).getFloor());
            }
            // 0 makes the 30-second check in updateLocation pass at once, so the camera follows
            // right away.
            lastRefreshTime = 0;
            autoTrackEnabled = true;
            updateLocation(locations, false);
            ConcurrentHashMap<String, Alert> alert = MainActivity.groupAlertMap.get(ChatActivity.currentGroup2.getGroupId() + "");
            if (alert != null && alert.get(alertId + "") != null) {
                if (alertLocationType == 3) {
                    toShow = true;
                }
            }
            if (alertLocationType == 3 && toShow) {
                Toast.makeText(this, R.string.auto_track_on_toast, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /* building marker */
    public void addBuildingMarker(MarkerOptions options) {
        // Adds the building pin and keeps it in infoMarker. The anchors put the pin's tip on the
        // position and the info window above its top; zIndex 4 draws it over markers with lower
        // z-index such as the scan marker at 0. The info-window adapter and listeners set here are
        // map-wide. The window opens now if the camera has settled, otherwise the first camera
        // idle opens it while infoWindowPending is set.
        options.anchor(0.5f, 1.0f);
        options.infoWindowAnchor(0.5f, 0.0f);
        // 最外层view
        View buildingMarkerView = LayoutInflater.from(this).inflate(R.layout.alert_default_building_marker_view, null);

        ImageView ivMarkerIcon = buildingMarkerView.findViewById(R.id.iv_marker_icon);

        if (drillMode == 0) {
            ivMarkerIcon.setImageResource(R.mipmap.building_location_marker_icon);
        } else {
            ivMarkerIcon.setImageResource(R.mipmap.building_location_marker_drill_icon);
        }

        LinearLayout infoView = buildingMarkerView.findViewById(R.id.info_view);

        ivMarkerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoView.setVisibility(View.VISIBLE);
            }
        });

        options.zIndex(4f);
        options.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, buildingMarkerView)));
        infoMarker = googleMap.addMarker(options);
        MyInfoWindowAdapter myInfoWindowAdapter = new MyInfoWindowAdapter();
        googleMap.setInfoWindowAdapter(myInfoWindowAdapter);

        // 设置infowindow关闭事件
        googleMap.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {
            @Override
            public void onInfoWindowClose(Marker marker) {
                Logger.log("SeeLocationActivity", "onInfoWindowClose1");
            }
        });

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Logger.log("SeeLocationActivity", "onInfoWindowClick1");
                if (marker != null && marker.getId() != null) {
                    // A tap on the building pin's window hides it.
                    if (infoMarker.getId() != null && marker.getId().equals(infoMarker.getId())) {
                        Logger.log("SeeLocationActivity", "onInfoWindowClick2");
                        if (infoMarker.isInfoWindowShown()) {
                            infoMarker.hideInfoWindow();
                        }
                    }
                }
            }
        });
        Logger.log("SeeLocationActivity", "isMapMoveFinished" + "=" + cameraIdle);
        if (cameraIdle) {
            infoMarker.showInfoWindow();
        }
    }


    /**
     * Supplies the whole window for the building pin only; for other markers both methods return
     * null, so the map shows its default window.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(final Marker marker) {
            View v = null;
            if (marker != null && marker.getId() != null) {
                if (infoMarker != null && infoMarker.getId() != null
                        && marker.getId().equals(infoMarker.getId())) {
                    v = SeeLocationActivity.this.getLayoutInflater().inflate(R.layout.alert_info_window_view, null);

                    ImageView iv_close_win = v.findViewById(R.id.iv_close_win);
                    iv_close_win.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.log("SeeLocationActivity", "iv_close_win");
                            marker.hideInfoWindow();
                        }
                    });
                }
            }
            return v;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }


    /**
     * Centred scan image at z-index 0, below the building pin drawn at the same point.
     */
    public void styleScanMarker(MarkerOptions options) {
        options.anchor(0.5f, 0.5f);
        options.zIndex(0f);
        // 最外层view
        View scanMarkView = LayoutInflater.from(this).inflate(R.layout.location_scan_marker_view, null);
        options.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(SeeLocationActivity.this, scanMarkView)));
    }

    /**
     * Replaces the own-position marker and accuracy circle; radius is in metres. Without a map
     * only the old objects are removed.
     */
    public void showMyLocation(LatLng point, double radius) {
        try {
            if (myLocationMarker != null) {
                myLocationMarker.remove();
            }

            if (myLocationCircle != null) {
                myLocationCircle.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // put me location on screen
        if (googleMap != null) {
            MarkerOptions options = new MarkerOptions();
            View markerView = LayoutInflater.from(this).inflate(R.layout.my_location_marker, null);
            options.anchor(0.5f, 0.5f);
            options.position(point);
            // style marker
            options.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(SeeLocationActivity.this, markerView)));
            CircleOptions circleOptions = new CircleOptions().zIndex(3f).fillColor(0x331890FF).center(point)
                    .strokeWidth(3f).strokeColor(0xFF1890FF).radius(radius);
            myLocationCircle = googleMap.addCircle(circleOptions);
            myLocationMarker = googleMap.addMarker(options);
        }
        return;
    }

	TextView groupCoordinatesText;

	View closeInfoView;

	@Override
	public void onProviderStatus(int unread) {

	}


	/**
	 * Places the callout on the map area's edge in the direction of angle (degrees clockwise from
	 * the top of the screen) and turns its arrow. halfWidth and halfHeight hold the full size of
	 * drawerHandleBar, and angleX is the angle from straight up to a corner, so eight sectors
	 * split the edges: top right, right upper, right lower, bottom right, bottom left, left lower,
	 * left upper, top left. Margins are clamped so the callout stays inside.
	 */
	public void updateDirectionArrow(double angle) {
		int halfWidth = drawerHandleBar.getWidth();
		int halfHeight = drawerHandleBar.getHeight();
		Logger.log("SeeLocationActivity", "mapViewHeight="+halfHeight);
		// Example: a 1000 x 2000 view gives atan(0.5), about 26.57 degrees.
		double tanAngleX = (double) halfWidth / halfHeight;
		double angleX = Math.toDegrees(Math.atan(tanAngleX));
		int padding = 0;
		alertSenderView.setVisibility(View.VISIBLE);
		// A tap brings a hidden target back: it centres the building pin, or else the destination
		// pin, and re-enables tracking for an active type-3 alert; if neither is hidden it only
		// re-enables tracking.
		alertSenderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (infoMarker != null && !infoMarker.isVisible()) {
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(infoMarker.getPosition());
					googleMap.animateCamera(cameraUpdate);
					if (alertLocationType == 3) {
						ConcurrentHashMap<String, Alert> alerts = MainActivity.groupAlerts.get(ChatActivity.currentGroup2.getGroupId() + "");
						if (alerts != null && alerts.get(alertId + "") != null) {
							if (alertLocationType == 3) {
								setAutoTrackOn();
							}
						}
					}
				} else if (destMarker != null && !destMarker.isVisible()) {

					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(destMarker.getPosition());
					googleMap.animateCamera(cameraUpdate);
					if (alertLocationType == 3) {
						ConcurrentHashMap<String, Alert> alerts = MainActivity.groupAlerts.get(ChatActivity.currentGroup2.getGroupId() + "");
						if (alerts != null && alerts.get(alertId + "") != null) {
							if (alertLocationType == 3) {
								setAutoTrackOn();
							}
						}
					}
				} else {
					setAutoTrackOn();
				}
			}
		});
		if (angle > 360) {
			angle -= 360;
		}
		// the compass image points the opposite way, the angle itself stays unchanged
		float rotation = (float) angle + 180;
		if (rotation > 360) {
			rotation -= 360;
		}
		compassImage.setRotation(rotation);

		int[] p1 = new int[2];
		alertSenderView.getLocationInWindow(p1);
		int sl = alertSenderView.getLeft();
		int sr = alertSenderView.getRight();
		int sb = alertSenderView.getBottom();
		int st = alertSenderView.getTop();

		// Top edge, right of centre: x is where the ray meets the top edge. Example with the 1000
		// x 2000 view, angle 10 and a 100 px callout: tan(10°) x 1000 = 176, plus 500 gives 676,
		// so leftMargin is 626. An angle of exactly 0 matches no branch and leaves the callout
		// where it was.
		if (angle > 0 && angle <= angleX) {
			int x = (int) (Math.tan(Math.toRadians(angle)) * halfHeight / 2);
			x += (halfWidth / 2);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (x - (calloutWidth / 2) > (halfWidth - calloutWidth)) {
				mParams.leftMargin = (halfWidth - calloutWidth);
			} else {
				mParams.leftMargin = x - (calloutWidth / 2);
			}
			mParams.topMargin = 0;
			alertSenderView.setLayoutParams(mParams);
			Logger.log("SeeLocationActivity", "angle test1 angle=" + angle + " angleX=" + angleX + "x=" + x);
		} else if (angle > angleX && angle <= 90) {
			// Right edge, above centre: x is where the ray meets that edge, and a point closer to
			// the top than the callout's height pins the callout to the top.
			int x = (int) (halfHeight / 2 - Math.tan(Math.toRadians(90 - angle)) * (halfWidth / 2));
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (x < calloutHeight) {
				mParams.leftMargin = (halfWidth - calloutWidth);
				mParams.topMargin = 0;
			} else {
				mParams.leftMargin = (halfWidth - calloutWidth);
				mParams.topMargin = x - (calloutHeight / 2);
			}
			alertSenderView.setLayoutParams(mParams);
			Logger.log("SeeLocationActivity", "angle test2 angle=" + angle + " leftMargin=" + mParams.leftMargin + " topMargin=" + mParams.topMargin + " x=" + x);
		} else if (angle > 90 && angle <= 180 - angleX) {
			// Right edge, below centre; clamped so the callout's bottom stays within the view.
			int x = (int) (halfHeight / 2 + Math.tan(Math.toRadians(angle - 90)) * (halfWidth / 2));
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (x <= (halfHeight - calloutHeight)) {
				mParams.leftMargin = (halfWidth - calloutWidth);
				mParams.topMargin = x - (calloutHeight / 2);
			} else {
				mParams.leftMargin = (halfWidth - calloutWidth);
				mParams.topMargin = (halfHeight - calloutHeight);
			}
			alertSenderView.setLayoutParams(mParams);
			Logger.log("SeeLocationActivity", "angle test3 angle=" + angle);
		} else if (angle > (180 - angleX) && angle <= 180) {
			// Bottom edge, right of centre; clamped at the right side.
			int x = (int) (Math.tan(Math.toRadians(180 - angle)) * halfHeight / 2);
			x += (halfWidth / 2);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (x >= (halfWidth - calloutWidth)) {
				mParams.leftMargin = (halfWidth - calloutWidth);
				mParams.topMargin = (halfHeight - calloutHeight);
			} else {
				mParams.leftMargin = x - (calloutWidth / 2);
				mParams.topMargin = (halfHeight - calloutHeight);
			}
			alertSenderView.setLayoutParams(mParams);
			Logger.log("SeeLocationActivity", "angle test4 angle=" + angle);
		} else if (angle > 180 && angle <= (180 + angleX)) {
			// Bottom edge, left of centre; a point closer to the left edge than the callout's
			// width pins leftMargin to 0.
			int x = (int) (Math.tan(Math.toRadians(angle - 180)) * halfHeight / 2);
			x = (halfWidth / 2 - x);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (x >= calloutWidth) {
				mParams.leftMargin = x - (calloutWidth / 2);
				mParams.topMargin = (halfHeight - calloutHeight);
			} else {
				mParams.leftMargin = 0;
				mParams.topMargin = (halfHeight - calloutHeight);
			}
			alertSenderView.setLayoutParams(mParams);
			Logger.log("SeeLocationActivity", "angle test5 angle=" + angle);
		} else if (angle > (180 + angleX) && angle <= 270) {
			// Left edge, below centre, with padding as the left margin.
			int x = (int) (halfHeight / 2 + Math.tan(Math.toRadians(270 - angle)) * (halfWidth / 2));
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (x >= (halfHeight - calloutHeight)) {
				mParams.leftMargin = padding;
				mParams.topMargin = (halfHeight - calloutHeight);
			} else {
				mParams.leftMargin = padding;
				mParams.topMargin = x - (calloutHeight / 2);
			}
			alertSenderView.setLayoutParams(mParams);
			Logger.log("SeeLocationActivity", "angle test6 angle=" + angle);
		} else if (angle > 270 && angle <= (360 - angleX)) {
			// Left edge, above centre; a point closer to the top than the callout's height pins it
			// to the top.
			int x = (int) (Math.tan(Math.toRadians(angle - 270)) * halfWidth / 2);
			x = (halfHeight / 2 - x);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (x >= calloutHeight) {
				mParams.topMargin = x - (calloutHeight / 2);
				mParams.leftMargin = padding;
			} else {
				mParams.leftMargin = padding;
				mParams.topMargin = 0;
			}
			alertSenderView.setLayoutParams(mParams);
			Logger.log("SeeLocationActivity", "angle test7 angle=" + angle);
		} else if (angle > (360 - angleX) && angle <= 360) {
			// Top edge, left of centre.
			int x = (int) (Math.tan(Math.toRadians(360 - angle)) * halfHeight / 2);
			x = (halfWidth / 2 - x);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (x >= calloutWidth) {
				mParams.leftMargin = (x - (calloutWidth / 2));
				mParams.topMargin = 0;
			} else {
				mParams.leftMargin = 0;
				mParams.topMargin = 0;
			}
			alertSenderView.setLayoutParams(mParams);
			Logger.log("SeeLocationActivity", "angle test8 angle=" + angle);
		}
	}


	/**
	 * Fills the info panel from the first location according to alertLocationType; type 0 changes
	 * nothing. Types 1 to 3 need at least one location.
	 */
	public void updateLocationInfo() {
		if (alertLocationType == 1) {
			mapControlView.setVisibility(View.GONE);
			closeInfoView.setVisibility(View.VISIBLE);
			EventInfo info = locations.get(0);
			if (!info.getName().equals("")) {
				buildingAlertText.setVisibility(View.VISIBLE);
				buildingAlertText.setText(info.getName());
			} else {
				buildingAlertText.setText("");
				buildingAlertText.setVisibility(View.GONE);
			}
			buildingNameText.setText(info.getTitle());
			// Type 1 shows details only with nonzero coordinates and a default location type other
			// than 2. Coordinates appear as "(lat,lng)", e.g. "(31.2,121.5)", and the copy button
			// puts "lat,lng" on the clipboard.
			if (info.getLatitude() == 0 || info.getPrice() == 0 || info.getLevel() == 2) {
				buildingDetailsView.setVisibility(View.GONE);
				buildingNoDetailsView.setVisibility(View.VISIBLE);
			} else {
				buildingDetailsView.setVisibility(View.VISIBLE);
				if (!info.getSummary().equals("")) {
					buildingAddressText.setVisibility(View.VISIBLE);
				} else {
					buildingAddressText.setVisibility(View.GONE);
				}
				Logger.log("SeeLocationActivity", "getLocation_address=" + info.getSummary() + " getGroup_default_address=" + info.getCategory());
				buildingAddressText.setText(info.getSummary());
				buildingLngText.setText("(" + info.getPrice() + "," + info.getLatitude() + ")");
				buildingNoDetailsView.setVisibility(View.GONE);
				copyBuildingAddressIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setPrimaryClip(ClipData.newPlainText("address", info.getPrice() + "," + info.getLatitude()));

						Toast.makeText(SeeLocationActivity.this, R.string.SeeLocationActivity_str16, Toast.LENGTH_SHORT).show();
					}
				});
			}
		} else if (alertLocationType == 2 || alertLocationType == 3) {
			// Types 2 and 3: the reported position wins; when it is zero, the group default
			// position is shown if known and its type is not 2, otherwise the no-details view.
			if (alertLocationType == 2) {
				infoContainer.setVisibility(View.GONE);
			} else {
				infoContainer.setVisibility(View.VISIBLE);
			}
			mapControlView.setVisibility(View.VISIBLE);
			closeInfoView.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			EventInfo info = locations.get(0);
			if (info.getPrice() != 0 && info.getLatitude() != 0) {
				footerView.setVisibility(View.VISIBLE);
				mapOverlayView.setVisibility(View.GONE);
				// The pattern is two localized format strings joined by a space, in the app's
				// chosen locale, and the timestamp is formatted as epoch milliseconds.
				SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
				String d = sdf.format(info.getTimestamp());
				floorLabel.setText(d);
				if (!info.getSummary().equals("")) {
					addressLabel.setVisibility(View.VISIBLE);
				} else {
					addressLabel.setVisibility(View.GONE);
				}
				addressLabel.setText(info.getSummary());
				coordinatesText.setText("(" + info.getPrice() + "," + info.getLatitude() + ")");
				copyCoordinatesButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setPrimaryClip(ClipData.newPlainText("address", info.getPrice() + "," + info.getLatitude()));
						Toast.makeText(SeeLocationActivity.this, R.string.SeeLocationActivity_str16, Toast.LENGTH_SHORT).show();
					}
				});

			} else {
				if (info.getScore() != 0 && info.getRating() != 0 && info.getLevel() != 2) {
					bottomBar.setVisibility(View.VISIBLE);
					groupDefaultAddressText.setText(info.getNote());
					if (!info.getCategory().equals("")) {
						groupAddressText.setVisibility(View.VISIBLE);
					} else {
						groupAddressText.setVisibility(View.GONE);
					}
					Logger.log("SeeLocationActivity", "getLocation_address=" + info.getSummary() + " getGroup_default_address=" + info.getCategory());
					groupAddressText.setText(info.getCategory());
					groupCoordinatesText.setText("(" + info.getRating() + "," + info.getScore() + ")");
					copyGroupCoordinatesButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setPrimaryClip(ClipData.newPlainText("address", info.getRating() + "," + info.getScore()));
							Toast.makeText(SeeLocationActivity.this, R.string.SeeLocationActivity_str16, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					footerView.setVisibility(View.GONE);
					mapOverlayView.setVisibility(View.VISIBLE);
				}
			}
		}
	}


	/**
	 * Shows or hides the floor list and settles currentFloor. The floorList parameter carries the
	 * visible building ids from onCameraMoved and hides the field of the same name. The first call
	 * creates FloorAdapter; later calls re-pick the floor only while automatic selection is on.
	 * Every shown case ends by clearing shapes of another floor and requesting data for
	 * currentFloor; the hidden case requests the empty floor.
	 */
	public void updateFloorViews(boolean isHaveFloorPlan, List<String> floorList) {

		Logger.log("cg","updateFloorViews" + isHaveFloorPlan);
		if(floorListView !=null) {
			floorListView.setFocusable(true);
			floorListView.requestFocus();
		}
		if(floorNames.size() > 0 && isHaveFloorPlan){
			floorPanelView.setVisibility(View.VISIBLE);
			// More than five floors fix the list at five item heights and show the scroll buttons;
			// five or fewer use wrap content.
			if (floorNames.size() > 5) {
				floorScrollUpButton.setVisibility(View.VISIBLE);
				floorScrollDownButton.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = floorContainer.getLayoutParams();
				params.height = getResources().getDimensionPixelOffset(R.dimen.floor_item_height) * 5;
				floorContainer.setLayoutParams(params);
			} else {
				floorScrollUpButton.setVisibility(View.GONE);
				floorScrollDownButton.setVisibility(View.GONE);
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				floorContainer.setLayoutParams(linearParams);
			}
			if (floorAdapter == null) {
				if(autoFloorSelect) {
					// prefer the highest floor above ground, else the first basement floor
					String selectFloor = "";
					for (int i = floorNames.size() - 1; i >= 0; i--) {
						String name = floorNames.get(i);
						if (name.toLowerCase().contains("f")) {
							currentFloor = floorNames.get(i);
							Logger.log("cg", "onCameraMove selectFloor5=" + currentFloor);
							selectFloor = floorNames.get(i);
							break;
						}
					}
					if (selectFloor.equals("")) {
						for (int i = 0; i < floorNames.size(); i++) {
							String name = floorNames.get(i);
							if (name.toLowerCase().contains("b")) {
								currentFloor = floorNames.get(i);
								Logger.log("cg", "onCameraMove selectFloor6=" + currentFloor);
								selectFloor = floorNames.get(i);
								break;
							}
						}
					}
				}
				// Picking a floor by hand ends tracking for an active type-3 alert, then switches
				// through setCurrentFloor.
				floorAdapter = new FloorAdapter(floorNames, locations, SeeLocationActivity.this, new FloorAdapter.OnFloorSelectedListener() {
					@Override
					public void onFloorSelected(String floorName) {
						ConcurrentHashMap<String, Alert> alerts = MainActivity.groupAlerts.get(ChatActivity.currentGroup2.getGroupId() + "");
						if (alerts != null && alerts.get(alertId + "") != null) {
							if (alertLocationType == 3) {
								if (autoTrackEnabled) {
									Toast.makeText(SeeLocationActivity.this, R.string.auto_track_off_toast, Toast.LENGTH_SHORT).show();
								}
								if (drawerState == 0) {
									autoTrackIcon.setVisibility(View.VISIBLE);
								}
								autoTrackEnabled = false;
								autoTrackIcon.setImageResource(R.mipmap.auto_track_off_icon);
							} else {
								autoTrackIcon.setVisibility(View.GONE);
							}
						} else {
							autoTrackIcon.setVisibility(View.GONE);
						}
						setCurrentFloor(floorName);
					}
				});
				floorListView.setAdapter(floorAdapter);
				String selectFloor = floorAdapter.getSelectedFloor();
				if (!selectFloor.equals(currentFloor)) {
					if (floorNames.contains(currentFloor) && floorPanelView.getVisibility() == View.VISIBLE) {
						if (!previousFloor.equals("") && !previousFloor.equals(currentFloor)) {
							clearOverlays();
						}
						NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, currentFloor, 1);
					} else {
						if (!previousFloor.equals("")) {
							clearOverlays();
						}
						NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, "", 1);
					}
				}
				// The adapter returns the selected floor's position, which the list scrolls to.
				int stateID = floorAdapter.selectFloor(currentFloor);
				floorListView.requestFocusFromTouch();
				floorListView.setSelection(stateID);
			} else {
				if(autoFloorSelect) {
					try {
						// For types 2 and 3 the sender's floor is used when the sender's building
						// is visible; for type 1 a visible building centre equal to a location's
						// exact coordinates gives that location's floor.
						if (alertLocationType == 2 || alertLocationType == 3) {
							if (floorList.contains(senderBuildingId)) {
								currentFloor = locations.get(0).getDisplayName();
								Logger.log("cg", "onCameraMove selectFloor test1-0=" + currentFloor);
							}
						} else {
							for (String floor : buildingCenters.keySet()) {
								LatLng latLng = buildingCenters.get(floor);
								if (floorList.contains(floor)) {
									for (int i = 0; i < locations.size(); i++) {
										LatLng pt = new LatLng(locations.get(i).getPrice(), locations.get(i).getLatitude());
										if (pt.latitude == latLng.latitude && pt.longitude == latLng.longitude) {
											if (!locations.get(i).getDisplayName().equals("")) {
												currentFloor = locations.get(i).getDisplayName();
											}
											Logger.log("cg", "onCameraMove selectFloor test1-1=" + currentFloor);
											break;
										}
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If the chosen floor is not in the list, the same fallback as on the first
					// call picks one: the last floor containing "f", else the first containing
					// "b".
					if (!floorNames.contains(currentFloor)) {
						String selectFloor = "";
						for (int i = floorNames.size() - 1; i >= 0; i--) {
							String name = floorNames.get(i);
							if (name.toLowerCase().contains("f")) {
								currentFloor = floorNames.get(i);
								Logger.log("cg", "onCameraMove selectFloor5-2=" + currentFloor);
								selectFloor = floorNames.get(i);
								break;
							}
						}
						if (selectFloor.equals("")) {
							for (int i = 0; i < floorNames.size(); i++) {
								String name = floorNames.get(i);
								if (name.toLowerCase().contains("b")) {
									currentFloor = floorNames.get(i);
									Logger.log("cg", "onCameraMove selectFloor6=" + currentFloor);
									selectFloor = floorNames.get(i);
									break;
								}
							}
						}
						String selectFloor2 = floorAdapter.getSelectedFloor();
						if (!selectFloor2.equals(currentFloor)) {
							if (floorNames.contains(currentFloor) && floorPanelView.getVisibility() == View.VISIBLE) {
								if (!previousFloor.equals("") && !previousFloor.equals(currentFloor)) {
									clearOverlays();
								}
								NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, currentFloor, 1);
							} else {
								if (!previousFloor.equals("")) {
									clearOverlays();
								}
								NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, "", 1);
							}
						}
						int stateID = floorAdapter.selectFloor(currentFloor);
						floorListView.requestFocusFromTouch();
						floorListView.setSelection(stateID);
					}
				}
				floorAdapter.notifyDataSetChanged();
			}
			// Runs after any choice above, so every change is followed by a request; repeated
			// calls may send the same request again.
			if(!previousFloor.equals("") && !previousFloor.equals(currentFloor)) {
				clearOverlays();
			}
			NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, currentFloor, 1);
		}else {
			floorPanelView.setVisibility(View.GONE);
			if(!previousFloor.equals("")) {
				clearOverlays();
			}
			NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(),alertId, "",1);
		}
		if(floorListView!=null) {
			floorListView.setFocusable(true);
			floorListView.requestFocus();
		}
	}

	TextView titleView;

	/**
	 * Same Vector object as floorNames.
	 */
	Vector<String> floorList = floorNames;


	/**
	 * Draws a clickable circle at z-index 3 and, for a non-empty title, a label marker at its
	 * centre. The builddingId and floor arguments are used as the label's text and background
	 * colours. Both objects go into the lists emptied by clearOverlays.
	 */
	public void addCircleOverlay(GoogleMap googleMap, LatLng point,
								 double radius, double strokeWidth, String fillColor, String strokeColor
			, String builddingId, String floor, String title) {
		Circle circle = googleMap.addCircle(new CircleOptions().center(point)
				.radius(radius).strokeWidth((float) strokeWidth).strokeColor(Color.parseColor(strokeColor))
				.fillColor(Color.parseColor(fillColor)).clickable(true).zIndex(3));
		MarkerOptions options = new MarkerOptions().position(point);
		options.draggable(true);

		if (!title.equals("")) {
			setTextMarkerIcon(options, title, builddingId, floor);
			Marker marker = googleMap.addMarker(options);
			markers.add(marker);
		}
		circles.add(circle);
	}


	/**
	 * A collapsed drawer shows the map buttons, with auto-track only for an active type-3 alert;
	 * an expanded drawer hides them all.
	 */
	public void updateFloorButtons() {
		if (drawerState == 0) {
			floorSwitchButton.setVisibility(View.VISIBLE);
			ConcurrentHashMap<String, Alert> group =
					MainActivity.groupAlerts.get("" + ChatActivity.currentGroup2.getGroupId());
			if (group != null) {
				if (group.get("" + alertId) != null
						&& alertLocationType == 3) {
					autoTrackIcon.setVisibility(View.VISIBLE);
				} else {
					autoTrackIcon.setVisibility(View.GONE);
				}
			} else {
				autoTrackIcon.setVisibility(View.GONE);
			}
			changeMapTypeButton.setVisibility(View.VISIBLE);
			directionButton.setVisibility(View.VISIBLE);
		} else if (drawerState == 1) {
			floorSwitchButton.setVisibility(View.GONE);
			autoTrackIcon.setVisibility(View.GONE);
			changeMapTypeButton.setVisibility(View.GONE);
			directionButton.setVisibility(View.GONE);
		}
	}


	/**
	 * Decides whether the target is on screen and shows either the marker or the edge callout. The
	 * target is the sender pin if any, else the building pin, else the destination pin; the
	 * heading is measured from the centre of the visible bounds.
	 */
	public void updateSenderMarker() {
		LatLng point = null;
		if (alertMarker != null) point = alertMarker.getPosition();
		else if (infoMarker != null) point = infoMarker.getPosition();
		else if (destMarker != null) point = destMarker.getPosition();
		if (point != null) {
			LatLng me = googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
			boolean isPointOutContainMe = false;
			if (alertMarker != null) {
				isPointOutContainMe = AreaOverlapUtil.isInAreaCompassNotZero(googleMap, alertMarker, mapFragment);
			} else if (infoMarker != null) {
				isPointOutContainMe = AreaOverlapUtil.isInAreaCompassNotZero(googleMap, infoMarker, mapFragment);
			} else if (destMarker != null) {
				isPointOutContainMe = AreaOverlapUtil.isInAreaCompassNotZero(googleMap, destMarker, mapFragment);
			}
			if (!isPointOutContainMe) {
				// Marker is off screen: hide it and point the direction arrow toward it
				CameraPosition cameraPosition = googleMap.getCameraPosition();
				Logger.log("SeeLocationActivity", "alertSenderMarker GONE");
				if (alertMarker != null) alertMarker.setVisible(false);
				else if (infoMarker != null) infoMarker.setVisible(false);
				else if (destMarker != null) destMarker.setVisible(false);
				double bearing = SphericalUtil.computeHeading(me, point);
				// Turns a north-based heading into one relative to the screen. Example: heading 45
				// with the map at bearing 90 gives 360 - 90 + 45 = 315; heading -30 at bearing 0
				// gives 330. Sums above 360 are reduced in updateDirectionArrow.
				bearing = 360 - cameraPosition.bearing + bearing;
				if (bearing < 0) bearing += 360;
				Logger.log("SeeLocationActivity", "point1 angle=" + bearing);
				updateDirectionArrow(bearing);
			} else {
				// Back on screen: the hidden marker is shown again and the callout hidden.
				if (alertMarker != null && !alertMarker.isVisible()) {
					Logger.log("SeeLocationActivity", "alertSenderMarker VISIBLE");
					alertSenderView.setVisibility(View.INVISIBLE);
					alertMarker.setVisible(true);
				} else if (infoMarker != null && !infoMarker.isVisible()) {
					Logger.log("SeeLocationActivity", "alertSenderMarker VISIBLE");
					alertSenderView.setVisibility(View.INVISIBLE);
					infoMarker.setVisible(true);
				} else if (destMarker != null && !destMarker.isVisible()) {
					Logger.log("SeeLocationActivity", "alertSenderMarker VISIBLE");
					alertSenderView.setVisibility(View.INVISIBLE);
					destMarker.setVisible(true);
				} else {
					alertSenderView.setVisibility(View.INVISIBLE);
				}
			}

		}
	}


	/**
	 * Own-position update from ChatCallback; the third argument is used as the accuracy radius.
	 * The work runs on the UI thread, the only thread allowed to change map objects, and is
	 * skipped while finishing or without a fix.
	 */
	@Override
	public void onLocationUpdate(double lat, double lon, double time,
								 String message, String alert) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					if (lat != 0.0 && lon != 0.0) {
						if (!SeeLocationActivity.this.isFinishing()) {
							LatLng point = new LatLng(lat, lon);
							showMyLocation(point, time);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}


	/**
	 * Recomputes what the current view shows: the visible region, visible buildings and floors,
	 * the floor list and the tile overlays. Type 0 stops after storing the region. The local
	 * Vector named buildings holds visible building ids and hides the field, so the field is
	 * reached as SeeLocationActivity.this.buildings and its size is read before the local is
	 * declared.
	 */
	public void onCameraMoved() {
		String test = "test2";
		Logger.log("lu", "onCameraMove " + test + " zoom="
				+ googleMap.getCameraPosition().zoom);
		try {
			visibleRegion = googleMap.getProjection().getVisibleRegion();
			Logger.log("cg", "onCameraMove1" + (visibleRegion != null));
			if (visibleRegion == null) return;
			if (alertLocationType == 0) {
				return;
			}
			Vector<String> floors = getShowingFloors();
			int buildings_size = buildings.size();
			Logger.log("cg", "onCameraMove mbtilesBuildings=" + buildings_size);
			Vector<String> buildings = getVisibleBuildingIds();
			String floors_string = "";
			for (int i = 0; i < floorList.size(); i++) {
				if (i == 0) {
					floors_string = floorList.get(i);
				} else {
					floors_string += "," + floorList.get(i);
				}
			}
			String new_floors_string = "";
			for (int i = 0; i < floors.size(); i++) {
				if (i == 0) {
					new_floors_string = floors.get(i);
				} else {
					new_floors_string += "," + floors.get(i);
				}
			}
			Logger.log("cg", "onCameraMove selectFloor0-1=" + currentFloor + " floors=" + floors_string + " new_floors="
					+ new_floors_string);
			// When the visible floors changed and automatic selection is on, a default floor for
			// the first visible building (lowest above ground, else nearest basement) replaces a
			// current floor that is gone; then the sender's or a location's floor overrides it
			// when its building is visible. The list is refilled in place, which also updates
			// floorNames.
			if (!floorList.equals(floors)) {
				if (autoFloorSelect) {
					if (buildings.size() > 0) {
						String key = buildings.get(0);
						if (!floorList.contains(currentFloor)) {
							if (floorMapping.size() > 0 && floorMapping.get(key) != null) {
								Logger.log("cg", "onCameraMove selectFloor1-1=" + currentFloor + " floors=" + floors_string + " new_floors="
										+ new_floors_string);
								currentFloor = floorMapping.get(key);
								Logger.log("cg","onCameraMove selectFloor " + test + "=" + currentFloor);
							} else if (floorIdMap.size() > 0 && floorIdMap.get(key) != null) {
								Logger.log("cg", "onCameraMove selectFloor2-2=" + currentFloor + " floors=" + floors_string + " new_floors="
										+ new_floors_string);
								currentFloor = floorIdMap.get(key);
								Logger.log("cg", "onCameraMove selectFloor test3=" + currentFloor);
							}
						}
					}
					try {
						if (alertLocationType == 2
								|| alertLocationType == 3) {
							if (buildings.contains(senderBuildingId)) {
								currentFloor = locations.get(0)
										.getDisplayName();
								Logger.log("cg", "onCameraMove selectFloor test1-0=" + currentFloor);
							}
						} else {
							for (Iterator i = buildingCenters.keySet().iterator();
								 i.hasNext(); ) {
								String key = (String) i.next();
								LatLng p = buildingCenters.get(key);
								if (buildings.contains(key))
									for (int j = 0; j < locations.size(); j++) {
										LatLng point = new LatLng(
												locations.get(j).getPrice(),
												locations.get(j).getLatitude());
										if (point.latitude == p.latitude
												&& point.longitude == p.longitude) {
											if (!locations.get(j)
													.getDisplayName()
													.equals("")) {
												currentFloor = locations
														.get(j)
														.getDisplayName();
											}
											Logger.log("cg", "onCameraMove selectFloor test1-1=" + currentFloor);
											break;
										}
									}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				boolean showFloor = false;
				if (floors.size() > 0) {
					showFloor = true;
				}
				floorList.clear();
				floorList.addAll(floors);
				if (floorAdapter != null) {
					if (!floorAdapter.getSelectedFloor().equals(currentFloor)) {
						if (floorList.contains(currentFloor)
								&& floorPanelView.getVisibility() == View.VISIBLE) {
							if (!previousFloor.equals("")
									&& !previousFloor
									.equals(currentFloor)) {
								clearOverlays();
							}
							NoticeSender.sendMapSafetyDate(
									ChatActivity.currentGroup2.getGroupId(),
									alertId, currentFloor, 1);
						} else {
							if (!previousFloor.equals("")) {
								clearOverlays();
							}
							NoticeSender.sendMapSafetyDate(
									ChatActivity.currentGroup2.getGroupId(),
									alertId, "", 1);
						}
					}
					int pos = floorAdapter.selectFloor(currentFloor);
					floorListView.requestFocusFromTouch();
					floorListView.setSelection(pos);
					floorAdapter.notifyDataSetChanged();
				}
				updateFloorViews(showFloor, buildings);
			} else {
				// Same floors as before: only toggles the panel, re-picks the floor when the panel
				// reappears and keeps the adapter in step.
				boolean showFloor = false;
				if (floors.size() > 0) {
					showFloor = true;
				}
				if (!showFloor
						&& floorPanelView.getVisibility() == View.VISIBLE) {
					floorPanelView.setVisibility(View.GONE);
				} else if (showFloor
						&& floorPanelView.getVisibility() == View.GONE) {
					try {
						if (alertLocationType == 2
								|| alertLocationType == 3) {
							if (buildings.contains(senderBuildingId)) {
								currentFloor = locations.get(0)
										.getDisplayName();
								Logger.log("cg", "onCameraMove selectFloor test1-0=" + currentFloor);
							}
						} else {
							for (Iterator i = buildingCenters.keySet().iterator();
								 i.hasNext(); ) {
								String key = (String) i.next();
								LatLng p = buildingCenters.get(key);
								if (buildings.contains(key)) {
									for (int j = 0; j < locations.size(); j++) {
										LatLng point = new LatLng(
												locations.get(j).getPrice(),
												locations.get(j).getLatitude());
										if (point.latitude == p.latitude
												&& point.longitude == p.longitude) {
											if (!locations.get(j)
													.getDisplayName()
													.equals("")) {
												currentFloor = locations
														.get(j)
														.getDisplayName();
											}
											Logger.log("cg", "onCameraMove selectFloor test1-1=" + currentFloor);
											break;
										}
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					updateFloorViews(showFloor, buildings);
				}
				if (floorAdapter != null) {
					if (!floorAdapter.getSelectedFloor().equals(currentFloor)) {
						if (floorList.contains(currentFloor)
								&& floorPanelView.getVisibility() == View.VISIBLE) {
							if (!previousFloor.equals("")
									&& !previousFloor
									.equals(currentFloor)) {
								clearOverlays();
							}
							NoticeSender.sendMapSafetyDate(
									ChatActivity.currentGroup2.getGroupId(),
									alertId, currentFloor, 1);
						} else {
							if (!previousFloor.equals("")) {
								clearOverlays();
							}
							NoticeSender.sendMapSafetyDate(
									ChatActivity.currentGroup2.getGroupId(),
									alertId, "", 1);
						}
					}
					int pos = floorAdapter.selectFloor(currentFloor);
					floorListView.requestFocusFromTouch();
					floorListView.setSelection(pos);
					floorAdapter.notifyDataSetChanged();
				}
			}
			// Add tile overlays for visible buildings on the selected floor, remove the others
			for (int i = 0; i < buildings_size; i++) {
				Group group = SeeLocationActivity.this.buildings.get(i);
				String buildingId = group.getBuildingId();
				List<DataPoint> floorPoints = group.getFloorPoints();
				final int buildingIndex = i;
				for (int j = 0; j < floorPoints.size(); j++) {
					DataPoint points = floorPoints.get(j);
					final double[] p = points.getBounds();
					final int minzoom = points.getMinZoom();
					final int maxzoom = points.getMaxZoom();
					final String floor = points.getFloor();
					final long mapId = points.getMapId();
					List<LatLng> point = new ArrayList<LatLng>();
					point.add(new LatLng(p[1], p[0]));
					point.add(new LatLng(p[3], p[2]));
					LatLngBounds.Builder latlngBoundsBuilder =
							new LatLngBounds.Builder();
					for (LatLng latLng2 : point) {
						latlngBoundsBuilder.include(latLng2);
					}
					LatLngBounds latLngBounds = latlngBoundsBuilder
							.build();
					boolean getIn = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, latLngBounds);
					final String buildingIdCopy = buildingId;
					Logger.log("cg", "onCameraMove isInVisibleLatlngBounds="
							+ getIn + "buildingId=" + buildingId
							+ "floor=" + floor + "minzoom=" + minzoom + " " + ((double) googleMap.getCameraPosition().zoom > minzoom));
					if (getIn) {
						Logger.log("cg",
								"onCameraMove addTileProvider1 selectFloor="
										+ currentFloor + " floor=" + floor);
						// A rectangle that already has an overlay keeps it while it still belongs
						// to the selected floor; a missing one is created only for the selected
						// floor.
						if (tileOverlays.get(buildingId + mapId + floor + p[0] + p[1]
								+ p[2] + p[3]) == null) {
							if (currentFloor.equals(floor)) {
								Logger.log("cg", "onCameraMove addTileProvider2");
								// 256-pixel tiles; a URL is built per requested tile, and a null
								// return leaves that tile empty.
								UrlTileProvider tileProvider = new UrlTileProvider(256,
										256) {
									@Override
									public URL getTileUrl(int x, int y, int zoom) {
										// The zoom range uses the building's lowest min zoom for
										// this map and floor when known, else the rectangle's own;
										// isInRange checks only the zoom against it.
										if (buildingMinZoom
												.get(buildingIdCopy + "_"
														+ mapId + "_" + floor) != null) {
											if (!isInRange(x, y, zoom,
													buildingMinZoom
															.get(buildingIdCopy
																	+ "_"
																	+ mapId
																	+ "_"
																	+ floor),
													maxzoom)) {
												Logger.log("cg", "TileProvider0 zoom=" + zoom);
												return null;
											}
										} else {
											if (!isInRange(x, y, zoom, minzoom, maxzoom)) {
												Logger.log("cg", "TileProvider0 zoom=" + zoom);
												return null;
											}
										}
										try {
											String tempUrl;
											// The query carries the tile column, row and zoom, the
											// building, floor and map id, and session values from
											// Constants.
											tempUrl = Constants.MBTILES_REQ_API + "?cloumn=" + x + "&row=" + y + "&zoom=" + zoom + "&buildingId=" + buildingIdCopy + "&floor="
													+ floor + "&token=" + Constants.online_token + "&userId=" + Constants.shortNum + "&resourceId=" + (int) Constants.clientType
													+ "&type=" + 1 + "&mapId=" + mapId;
											Logger.log("cg", "tesTileProvider" + buildingIndex + " x=" + x + "y=" + y + "zoom=" + zoom + " mapId=" + mapId);
											URL url = new URL(tempUrl);
											return url;
										} catch (Exception e) {
											Logger.log("cg", "tesTileProvider1 error=" + e.toString());
											e.printStackTrace();
										}
										return null;
									}
								};
								TileOverlay top = googleMap.addTileOverlay(new TileOverlayOptions()
										.tileProvider(tileProvider));
								top.setVisible(true);
								tileOverlays.put(buildingId + mapId + floor + p[0]
										+ p[1] + p[2] + p[3], top);
								Logger.log(
										"cg",
										"addTileProviderMap add buildingId="
												+ buildingId + "selectFloor="
												+ currentFloor + "points=" + p[0] + p[1]
												+ p[2] + p[3]);
							} else {
								if (tileOverlays.get(buildingId + mapId + floor + p[0] + p[1]
										+ p[2] + p[3]) != null) {
									Logger.log(
											"cg",
											"addTileProviderMap remove1 buildingId="
													+ buildingId + "selectFloor="
													+ currentFloor + "removedfloor="
													+ floor);
									// Overlays of other floors and of rectangles out of view are
									// hidden, their cached tiles dropped and the overlay removed,
									// so only the selected floor's visible rectangles fetch tiles.
									TileOverlay top = tileOverlays.get(buildingId + mapId + floor + p[0] + p[1]
											+ p[2] + p[3]);
									top.setVisible(false);
									top.clearTileCache();
									top.remove();
									tileOverlays.remove(buildingId + mapId + floor + p[0] + p[1]
											+ p[2] + p[3]);
								}
							}
						} else if (!currentFloor.equals(floor)) {
							if (tileOverlays.get(buildingId + mapId + floor + p[0] + p[1]
									+ p[2] + p[3]) != null) {
								Logger.log(
										"cg",
										"addTileProviderMap remove1 buildingId="
												+ buildingId + "selectFloor="
												+ currentFloor + "removedfloor="
												+ floor);
								TileOverlay top = tileOverlays.get(buildingId + mapId + floor + p[0] + p[1]
										+ p[2] + p[3]);
								top.setVisible(false);
								top.clearTileCache();
								top.remove();
								tileOverlays.remove(buildingId + mapId + floor + p[0] + p[1]
										+ p[2] + p[3]);
							}
						}
					} else {
						if (tileOverlays.get(buildingId + mapId + floor + p[0] + p[1]
								+ p[2] + p[3]) != null) {
							Logger.log(
									"cg",
									"addTileProviderMap remove1 buildingId="
											+ buildingId + "selectFloor="
											+ currentFloor + "removedfloor="
											+ floor);
							TileOverlay top = tileOverlays.get(buildingId + mapId + floor + p[0] + p[1]
									+ p[2] + p[3]);
							top.setVisible(false);
							top.clearTileCache();
							top.remove();
							tileOverlays.remove(buildingId + mapId + floor + p[0] + p[1]
									+ p[2] + p[3]);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log("cg", "onCameraMove4 error=" + e.toString());
			e.printStackTrace();
		}
	}


	/**
	 * Same as addCircleOverlay for a polygon; the label needs both a centre and a non-empty title.
	 */
	public void addPolygonOverlay(GoogleMap googleMap, LatLng point, List<LatLng> points,
								  double strokeWidth, String fillColor, String strokeColor,
								  String builddingId, String floor, String title) {
		PolygonOptions polygonOptions = new PolygonOptions();
		for (int i = 0; i < points.size(); i++) {
			polygonOptions.add(points.get(i));
		}
		Polygon polygon = googleMap.addPolygon(polygonOptions.strokeWidth((float) strokeWidth)
				.strokeColor(Color.parseColor(strokeColor))
				.fillColor(Color.parseColor(fillColor)).clickable(true).zIndex(3));
		if (point != null) {
			MarkerOptions options = new MarkerOptions().position(point);
			options.draggable(true);
			if (!title.equals("")) {
				setTextMarkerIcon(options, title, builddingId, floor);
				Marker marker = googleMap.addMarker(options);
				markers.add(marker);
			}
		}
		polygons.add(polygon);
	}


	/**
	 * Back first closes the map-type panel, then contentView; only when neither is open does it
	 * decide on the location service and leave.
	 */
	@Override
	public void onBackPressed() {
		if (infoWindowView != null && infoWindowView.getVisibility() == View.VISIBLE) {
			infoWindowView.setVisibility(View.GONE);
			return;
		}
		if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
			contentView.setVisibility(View.GONE);
			return;
		}
		try {
			Boolean hasRelTimeLocations = false;
			Set<String> groupIds = MainActivity.groupLocations.keySet();
			for (Iterator it = groupIds.iterator(); it.hasNext(); ) {
				String key = (String) it.next();
				ConcurrentHashMap<String, LocationReport> UsersLocations = MainActivity.groupLocations.get(key);
				Set<String> peerIds = UsersLocations.keySet();
				for (Iterator pit = peerIds.iterator(); pit.hasNext(); ) {
					String pKey = (String) pit.next();
					// A report whose short number equals shortNum and client type equals clientType
					// keeps the service running, unless real-time location has already started. The
					// break leaves only the inner loop.
					if (UsersLocations.get(pKey).getShortNum() == Constants.shortNum && UsersLocations.get(pKey).getClientType() == Constants.clientType) {
						if (!(MyApplication.relTimeLocationStarted)) {
							hasRelTimeLocations = true;
							break;
						}
					}
				}
			}
			if (!hasRelTimeLocations && !(MyApplication.hasRelTimeLocationAlert())) {
				MyApplication.getInstance().stopLocationService();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ChatActivity.checkInPending = false;
		super.onBackPressed();
	}

	TextView address2;

	View rootView;


	String address2Str = "";

	private boolean isAppInstalled_googlemap = false;

	int drillType = 0;

	long timeinterval5 = 0;

	public static long lastRefreshTime2 = 0;


	int senderMarkerType = 0;

	List<Marker> targetMarkers = new ArrayList<>();

	List<Circle> targetCircles = new ArrayList<>();

	List<Polygon> polygons3 = polygons;

	List<Circle> circles3 = circles;

	List<Polyline> polylines3 = polylines;

	List<Marker> markers3 = markers;

	Marker senderMarker;

	private final Handler rotationHandler = new Handler();


	public void clearOverlays() {
		// The four overlay lists are the same lists the drawing methods fill. Each shape is
		// removed from the map before its list entry is dropped.
		while (polygons3.size() > 0) {
			polygons3.get(0).remove();
			polygons3.remove(0);
		}
		while (circles3.size() > 0) {
			circles3.get(0).remove();
			circles3.remove(0);
		}
		while (polylines3.size() > 0) {
			polylines3.get(0).remove();
			polylines3.remove(0);
		}
		while (markers3.size() > 0) {
			markers3.get(0).remove();
			markers3.remove(0);
		}

	}


	/**
	 * Back button: same service check as onBackPressed but over MainActivity.userLocationMaps; the
	 * labelled break stops both loops at the first own report found while real-time location is
	 * not started.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			ChatActivity.checkInPending = false;
			// stop send location service
			try {
				Set<String> keys = MainActivity.userLocationMaps.keySet();
				Iterator keys1 = keys.iterator();
				String key;

				ConcurrentHashMap<String, LocationReport> userLocations;
				boolean needStopService = true;
				out: while (keys1.hasNext()) {
					key = (String) keys1.next();
					userLocations = MainActivity.userLocationMaps.get(key);
					Set<String> keysTmps4 = userLocations.keySet();
					Iterator keys3;

					keys3 = keysTmps4.iterator();
					String keyTmp2;

					while (keys3.hasNext()) {
						keyTmp2 = (String) keys3.next();

						LocationReport locationTmp = userLocations.get(keyTmp2);
						if (locationTmp.getShortNum() == Constants.shortNum
								&& locationTmp.getClientType() == Constants.clientType
								&& !MyApplication.relTimeLocationStarted) {
							needStopService = false;
							break out;

						}

					}

				}
				if (needStopService && !MyApplication.hasRelTimeLocationAlert())
					MyApplication.getInstance().stopLocationService();

			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			break;
		}

	}


	/**
	 * Reads the intent extras, parses the location JSON into EventInfo entries and loads building
	 * floors, then binds views, draws and installs listeners in that order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alertId = 0;
		isAppInstalled_googlemap = MyApplication.googlePlayAvailable;

		// Keeps the screen on while this window is visible when Constants.isChromeBook is set.
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		setContentView(R.layout.activity_seelocation);
		String locations = getIntent().getStringExtra("locationJson");
		alertLocationType = getIntent().getIntExtra("alert_location_type", 0);
		drillType = getIntent().getIntExtra("drillType", 0);
		alertId = getIntent().getLongExtra("alert_id", 0);
		lastRefreshTime2 = getIntent().getLongExtra("notice_id", 0);

		Logger.log("jdoe", "locationJson=" + locations + "alert_location_type=" + alertLocationType);

		// Required keys (building_name, location_name, street_number, street_name, latitude,
		// longitude, group_id) throw when absent and stop parsing of the remaining entries,
		// keeping those already added.
		if (locations != null && !locations.equals("")) {
			try {
				JSONArray array = new JSONArray(locations);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						EventInfo e = new EventInfo();
						JSONObject jsonObject = array.getJSONObject(i);
						String region_name = jsonObject.getString("building_name");
						double IndoorGPSlatitude = 0;
						if (jsonObject.has("group_default_latitude"))
							IndoorGPSlatitude = jsonObject.getDouble("group_default_latitude");
						double IndoorGPSlongitude = 0;
						if (jsonObject.has("group_default_longitude"))
							IndoorGPSlongitude = jsonObject.getDouble("group_default_longitude");
						if (jsonObject.has("mbtiles_building_scope")) {
							JSONArray array0 = jsonObject.getJSONArray("mbtiles_building_scope");
							e.setRemark(array0.toString());
						}
						String location_name = jsonObject.getString("location_name");
						String street_number = jsonObject.getString("street_number");
						String street_name = jsonObject.getString("street_name");
						double latitude = jsonObject.getDouble("latitude");
						double longitude = jsonObject.getDouble("longitude");
						String floor = "";
						if (jsonObject.has("floor"))
							floor = jsonObject.getString("floor");
						double accuracy = 0;
						if (jsonObject.has("accuracy"))
							accuracy = jsonObject.getDouble("accuracy");
						double radius = 0;
						if (jsonObject.has("radius"))
							radius = jsonObject.getDouble("radius");
						// required field: throws when missing
						jsonObject.getLong("group_id");
						if (jsonObject.has("location_address") && jsonObject.getString("location_address") != null)
							e.setSummary(jsonObject.getString("location_address"));
						if (jsonObject.has("group_default_building_name")
								&& jsonObject.getString("group_default_building_name") != null) {
							e.setNote(jsonObject.getString("group_default_building_name"));
						}

						if (jsonObject.has("group_default_address")
								&& jsonObject.getString("group_default_address") != null) {
							e.setCategory(jsonObject.getString("group_default_address"));
						}
						if (jsonObject.has("location_update_time")) {
							e.setTimestamp(jsonObject.getLong("location_update_time"));
						}

						if (jsonObject.has("group_default_location_type")) {
							e.setLevel(jsonObject.getInt("group_default_location_type"));
						}
						e.setTitle(region_name);
						e.setName(location_name);
						e.setRating(IndoorGPSlatitude);
						e.setScore(IndoorGPSlongitude);
						e.setPrice(latitude);
						e.setLatitude(longitude);
						e.setDescription(floor);
						e.setDistance(accuracy);
						// Every entry overwrites currentFloor, so the last entry's floor is the
						// starting floor.
						currentFloor = floor;
						e.setLongitude(radius);

						e.setAvatar(street_name);
						e.setPhoto(street_number);
						this.locations.add(e);
					}
					// Matches locations against building rectangles the same way message 2 does.
					if (this.locations.size() > 0) {
						for (int i = 0; i < this.locations.size(); i++) {
							LatLng p1 = new LatLng(this.locations.get(i).getPrice(),
									this.locations.get(i).getLatitude());
							for (int j = 0; j < buildings.size(); j++) {
								Group group = buildings.get(j);
								List<DataPoint> entries = group.getEntries();
								String groupName = group.getGroupName();

								for (int k = 0; k < entries.size(); k++) {
									DataPoint entry = entries.get(k);
									double[] values = entry.getValues();
									int startIndex = entry.getStartIndex();
									int endIndex = entry.getEndIndex();
									String label = entry.getLabel();

									List<LatLng> points1 = new ArrayList<LatLng>();
									LatLng p13 = new LatLng(values[1], values[0]);
									LatLng p2 = new LatLng(values[3], values[2]);
									points1.add(p13);
									points1.add(p2);

									LatLngBounds.Builder builder = new LatLngBounds.Builder();
									for (LatLng point : points1) {
										builder = builder.include(point);
									}
									if (AreaOverlapUtil.isLocationInBuilding(p1, builder.build())) {
										buildingCenters.put(groupName, p1);
										senderBuildingId = groupName;
										Logger.log("tmoss", "mySenderBuildingId=" + senderBuildingId);
										break;
									}
								}
							}
						}
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// Floors are loaded only for a nonzero alert id, and alert types also ask NoticeSender for
		// the alert's details.
		if (alertId != 0) {
			initVipMbtiles();
			if (alertLocationType == 1 || alertLocationType == 2 || alertLocationType == 3)
				NoticeSender.requestAlertDetail(ChatActivity.currentGroup2.getGroupId(), alertId);
		}

		address2Str = getIntent().getStringExtra("address");
		locationName = getIntent().getStringExtra("senderName");
		if (locationName == null)
			locationName = "";

		// initView must run first: it binds the views and sets up the map callback that
		// refreshTitleAndMap and setupListeners rely on.
		initView();
		refreshTitleAndMap();
		setupListeners();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		try {
			// Starts the real-time location service once and marks it started; onBackPressed and
			// the back button later decide whether to stop it.
			if (!MyApplication.relTimeLocationStarted) {
				MyApplication.relTimeLocationStarted = true;
				MyApplication.getInstance().restartLocationService();
			}
		} catch (Exception e) {
		}
		// Registered in ConfirmSendAlertActivity.activeInstances here and removed in onDestroy.
		ConfirmSendAlertActivity.activeInstances.add(this);

	}


	/**
	 * Drops pending messages and the scan rotation loop so no callback runs after destruction. The
	 * static handler is cleared only while it still belongs to this screen, since a newer screen
	 * may have replaced it.
	 */
	@Override
	protected void onDestroy() {
		ConfirmSendAlertActivity.activeInstances.remove(this);
		if (ownLocationHandler != null) {
			ownLocationHandler.removeCallbacksAndMessages(null);
			if (locationHandler == ownLocationHandler) {
				locationHandler = null;
			}
			ownLocationHandler = null;
		}
		rotationHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


	@Override
	protected void onPause() {

		super.onPause();
	}


	/**
	 * Request code 1 comes from the my-location button. If any permission was refused and
	 * shouldShowRequestPermissionRationale is false for fine or coarse location, a dialog offers
	 * the app's settings page, and the early return skips the superclass call.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0) {

			switch (requestCode) {
			case 1:
				boolean resultFlag = true;
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						resultFlag = false;
						break;
					}
				}
				if (!resultFlag) {

					boolean locationFlag = ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.ACCESS_FINE_LOCATION);
					if (!locationFlag || !ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.ACCESS_COARSE_LOCATION)) {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
						builder.setMessage(R.string.permission_request_info5);
						builder.setTitle(R.string.dialog_title);

						builder.setPositiveButton(R.string.open_gps_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									Logger.log("bkim", "startActivity 1");
									Intent intent2 = new Intent();
									intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent2.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									intent2.setData(Uri.fromParts("package", getPackageName(), null));
									startActivity(intent2);
									Logger.log("bkim", "startActivity 2");
								} catch (Exception e) {
									Logger.log("bkim", "startActivity error=" + e.toString());
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						});

						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();

						return;
					}

				}
				break;

			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	/**
	 * Records the first resume time, finishes when Constants.isActive is false, and posts message
	 * 5 to NoticeSender.messageHandler after clearing the background unread count.
	 */
	@Override
	protected void onResume() {
		Constants.mContext = this;
		if (backButton != null) {
			backButton.setFocusable(true);
			backButton.requestFocus();

		}
		try {
			if (firstResume) {
				timeinterval5 = System.currentTimeMillis();
				firstResume = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
		if (!Constants.isActive)
			finish();
		if (NoticeSender.messageHandler != null) {
			Message msg = new Message();

			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			NoticeSender.messageHandler.sendMessage(msg);
		}

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * Draws the intent's destination after removing earlier targets: a red pin when radius is 0, a
	 * circle when it is positive; exactly (0, 0) draws nothing. The zoom comes from
	 * distanceToZoom, e.g. radius 800 gives 16 and radius 0 gives 19, unless a floor rectangle
	 * holds the point with a positive min zoom.
	 */
	public void animateToDestLocation() {

		MarkerOptions mко = new MarkerOptions();

		Logger.log("asmith", "animateLatLng");

		while (targetMarkers.size() > 0) {// remove target

			targetMarkers.get(0).remove();
			targetMarkers.remove(0);
		}
		while (targetCircles.size() > 0) {// remove target

			targetCircles.get(0).remove();
			targetCircles.remove(0);
		}

		senderMarkerType = -1;

		mко.draggable(false);
		double Destlatitude = destLatitude;
		double Destlongitude = destLongitude;
		if (Destlatitude == 0 && Destlongitude == 0)
			;
		else {

			Logger.log("jdoe", "destlatitude=" + Destlatitude + "destlongitude=" + Destlongitude);

			LatLng latlng = new LatLng(Destlatitude, Destlongitude);

			if (radius == 0) {
				mко.position(latlng);
				setRedMarkerIcon(mко, locationName, R.mipmap.red_marker);

				Marker m = googleMap.addMarker(mко);
				targetMarkers.add(m);
			}
			Logger.log("jdoe", "radius=" + radius);
			if (radius > 0) {
				LatLng loc3 = new LatLng(destLatitude, destLongitude);
				// Fill and stroke are ARGB ints, the same pair updateLocation uses for its circle.
				CircleOptions circleOptions = new CircleOptions().fillColor(956248577).center(loc3).strokeWidth(3)
						.strokeColor(2026256174).radius(radius);
				Circle circle = googleMap.addCircle(circleOptions);
				targetCircles.add(circle);
			}

			float zoom = distanceToZoom(radius);
			if (isPointInBuildings(destLatitude, destLongitude)) {
				float zoomTmp = getFloorAtLocation(destLatitude, destLongitude);
				if (zoomTmp > 0)
					zoom = zoomTmp;
			}
			Logger.log("jdoe", "test zoom2=" + zoom + "radius=" + radius);
			CameraUpdate cu_li = CameraUpdateFactory.newLatLngZoom(latlng, zoom);
			googleMap.animateCamera(cu_li);
			// Runs at once with the region from before the animation; the camera move listener
			// repeats it as the camera travels.
			onCameraMoved();

		}

	}


	/**
	 * Any exception, such as a null map before onMapReady, is swallowed and the camera stays put.
	 */
	public void animateCameraTo(double latitude, double longitude, float zoom) {
		try {
			LatLng latlng = new LatLng(latitude, longitude);
			Logger.log("tmoss", "test zoom animateLatLng=" + zoom);

			CameraUpdate cu_li = CameraUpdateFactory.newLatLngZoom(latlng, zoom);
			googleMap.animateCamera(cu_li);
		} catch (Exception e) {
		}

	}


	/**
	 * Redraws the target for the first location and moves the camera when tracking allows; a zero
	 * position draws nothing. Types 2 and 3, or a single location with a floor, use the sender
	 * pin; otherwise a destination pin or, with a radius, a circle in metres.
	 */
	public void updateLocation(List<EventInfo> locations, boolean isNeedUpdateZoom) {
		MarkerOptions mко;

		Logger.log("asmith", "animateLatLng");

		// With nothing drawn yet the zoom is recomputed whatever the caller asked.
		if (targetMarkers.size() == 0 && senderMarker == null) {
			isNeedUpdateZoom = true;

		}
		while (targetMarkers.size() > 0) {// remove target

			targetMarkers.get(0).remove();
			targetMarkers.remove(0);
		}
		while (targetCircles.size() > 0) {// remove target

			targetCircles.get(0).remove();
			targetCircles.remove(0);
		}

		senderMarkerType = -1;

		if (locations.size() > 0) {
			EventInfo destLocationInfo = locations.get(0);
			mко = new MarkerOptions();
			mко.draggable(false);
			double Destlatitude = destLocationInfo.getPrice();
			double Destlongitude = destLocationInfo.getLatitude();
			double radius = destLocationInfo.getLongitude();
			if (Destlatitude == 0 && Destlongitude == 0)
				;
			else {

				Logger.log("jdoe", "destlatitude=" + Destlatitude + "destlongitude=" + Destlongitude);

				LatLng latlng = new LatLng(Destlatitude, Destlongitude);
				if (alertLocationType == 2 || alertLocationType == 3
						|| (this.locations.size() == 1 && !this.locations.get(0).getDescription().equals(""))) {
					updateAlertSenderMarker();

				} else {
					if (radius == 0) {
						mко.position(latlng);
						setLocationMarkerIcon(mко);

						destMarker = googleMap.addMarker(mко);
						targetMarkers.add(destMarker);

					} else if (radius > 0) {
						LatLng loc3 = new LatLng(Destlatitude, Destlongitude);
						CircleOptions circleOptions = new CircleOptions().fillColor(956248577).center(loc3)
								.strokeWidth(3).strokeColor(2026256174).radius(radius);
						Circle circle = googleMap.addCircle(circleOptions);
						targetCircles.add(circle);
					}
				}

				// skip camera tracking within 30s of the last refresh for alert location types 2 and 3
				if ((System.currentTimeMillis() - lastRefreshTime >= 30 * 1000
						|| (alertLocationType != 2 && alertLocationType != 3)) && autoTrackEnabled) {
					// The zoom is distanceToZoom of the radius, replaced by the floor min zoom
					// when the point lies in a rectangle. Without a zoom update the current zoom
					// is kept when above 10: a current 15.5 stays, a current 8 takes the computed
					// value.
					float zoom = distanceToZoom(radius);
					if (isPointInBuildings(destLocationInfo.getPrice(), destLocationInfo.getLatitude())) {
						float zoomTmp = getFloorAtLocation(destLocationInfo.getPrice(),
								destLocationInfo.getLatitude());
						if (zoomTmp > 0)
							zoom = zoomTmp;
					}

					if (!isNeedUpdateZoom) {
						zoom = googleMap.getCameraPosition().zoom > 10 ? googleMap.getCameraPosition().zoom : zoom;

					}

					Logger.log("jdoe",
							"test zoom=" + zoom + "radius=" + radius + "isNeedUpdateZoom=" + isNeedUpdateZoom);
					CameraUpdate cu_li = CameraUpdateFactory.newLatLngZoom(latlng, zoom);
					googleMap.animateCamera(cu_li);

					Logger.log("jdoe", "radius=" + radius);
				} else {
					Logger.log("SeeLocationActivity", "update location return alert_location_type="+alertLocationType);
				}
			}

		}
		// The address line is shown only for type 0.
		if (!fullAddress.equals("") && alertLocationType == 0) {
			address2.setVisibility(View.VISIBLE);
			address2.setText(fullAddress);
		} else {
			address2.setVisibility(View.GONE);

		}
		// With tracking on, floors and tiles are refreshed for the region at call time; the camera
		// move listener repeats this during the animation.
		if (autoTrackEnabled) {
			onCameraMoved();
		}
	}


	/**
	 * Adds the scan marker and spins it: every 40 ms the angle grows by 1.6 degrees, so a full
	 * turn takes 225 steps, about 9 seconds. Pending rotation callbacks are removed first so only
	 * one loop runs; the loop stops once locationMarker is null or the activity is finishing, and
	 * onDestroy cancels it.
	 */
	public void addRotatingMarker(MarkerOptions markerOptions) {
		styleScanMarker(markerOptions);
		locationMarker = googleMap.addMarker(markerOptions);
		locationMarker.setZIndex(0);
		final Handler handler = rotationHandler;
		handler.removeCallbacksAndMessages(null);
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (locationMarker == null || isFinishing())
						return;
					currentZoom += 1.6f;
					locationMarker.setRotation(currentZoom);
					locationMarker.setZIndex(0);

					if (currentZoom >= 360) {
						currentZoom = 0f;

					}
					handler.postDelayed(this, 40);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}


	// check range
	public boolean isInRange(int version, int myVersion, int value, int min, int max) {
		// Only value is checked, inclusive at both ends: zoom 17 with the range 17 to 20 is
		// inside, 21 is not.
		return value >= min && value <= max;
	}
}
