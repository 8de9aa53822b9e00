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

/**
 * Map screen for an alert location or a plain destination. It has a bottom drawer the user drags
 * between two heights, a map-type panel, and hand-off to external navigation apps.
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
    Marker locationMarker;
    Marker infoMarker;
    Marker myLocationMarker;
    Circle myLocationCircle;
    View floorControlsView;
    private ImageView backButton;

    SupportMapFragment mapFragment;
    String[] menuItems;

    static final String AMAP_PACKAGE = "com.autonavi.minimap";      // 高德地图
    static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";       // 百度地图
    static final String TENCENT_PACKAGE = "com.tencent.map";        // 腾讯地图

    Marker destMarker;

    public static long lastUpdateTime;
    boolean drawMarker = false;
    public static Handler locationHandler;
    String address = "";
    private boolean appFlag = false;

    public static int mapModeFlag;
    public static long alertId;
    String locationName = "";
    List<EventInfo> locations = new ArrayList<EventInfo>();

    /**
     * 1 selects the building marker, 2 and 3 the sender marker, and only 3 allows the tracking
     * toggle.
     */
    int alertLocationType = 0;

    public String senderBuildingId = "";
    Map<String, LatLng> buildingCenters = new HashMap<String, LatLng>();

    Marker alertMarker;
    Circle alertCircle;

    boolean autoTrackEnabled = true;

    /**
     * 0 selects the normal icons. Any other value selects the drill icons.
     */
    int drillMode = 0;

    long lastClickTime = 0;

    int clickCount = 0;

    TextView coordinatesText;
    String addressLine = "";
    TextView addressText;
    String cityName = "";
    String previousFloor = "";
    TextView floorNameText;
    /**
     * 0 means the drawer is collapsed at min height and 1 means expanded at max height. Only the
     * touch handler changes it.
     */
    int drawerState = 0;


    Map<String, TileOverlay> tileOverlays = new HashMap<String, TileOverlay>();

    int calloutHeight = 0;
    int calloutWidth = 0;

    long lastRefreshTime = 0;

    boolean firstResume = true;


    // 地图相关
    private GoogleMap googleMap;          // 谷歌地图
    double radius = 0.0;
    double destLatitude;
    double destLongitude;
    float currentZoom = 0.0f;
    Vector<String> floorNames = new Vector<String>();
    public Map<String, Integer> buildingMinZoom = new HashMap<String, Integer>();
    public Map<String, String> floorMapping = new HashMap<String, String>();
    public Map<String, String> floorIdMap = new HashMap<String, String>();
    List<Polygon> polygons = new ArrayList<Polygon>();  // 多边形列表
    List<Circle> circles = new ArrayList<Circle>();     // 圆形列表
    List<Polyline> polylines = new ArrayList<Polyline>(); // 折线列表
    List<Marker> markers = new ArrayList<Marker>();  // 标记列表
    boolean infoWindowPending = true;
    final String TAG2 = "SeeLocationActivity";
    boolean cameraIdle = false;


    VisibleRegion visibleRegion;

    String fullAddress = "";

    List<Group> buildings = new ArrayList<Group>();

    private float maxDrawerHeight = 0;     // 抽屉最大高度
    /**
     * Both stay 0 until the first touch on the drawer measures them.
     */
    private float minDrawerHeight = 0;     // 抽屉最小高度

    int alertSenderMarkerType = 0;

    List<Marker> alertMarkers = new ArrayList<Marker>();    // 警报标记列表
    List<Circle> alertCircles = new ArrayList<Circle>();    // 警报圆形列表
    String currentFloor = "";

    // 坐标转换为百度坐标系，偏移量 +0.0065 / +0.006
    private static double[] convertToBd09(double lat, double lng) {
        final double offsetX = 0.0065;
        final double offsetY = 0.006;
        double z = Math.sqrt(lat * lat + lng * lng) + 0.00002 * Math.sin(lng * 52.35987755982988);
        double theta = Math.atan2(lng, lat) + 0.000003 * Math.cos(lat * 52.35987755982988);
        double bdLng = z * Math.cos(theta) + offsetX;
        double bdLat = z * Math.sin(theta) + offsetY;
        // The result holds longitude at index 0 and latitude at index 1.
        return new double[]{bdLng, bdLat};
    }

    //========= 设置终点覆盖物 ==========
    private void setLocationMarkerIcon(MarkerOptions markerOptions) {
        View view = LayoutInflater.from(this).inflate(R.layout.alert_marker_view, null);
        ImageView icon = view.findViewById(R.id.iv_marker_icon);
        TextView textView = view.findViewById(R.id.tv_floor);
        // Old markers are removed first, so at most one location marker and one info marker exist
        // at a time.
        if (locationMarker != null) {
            locationMarker.remove();
            locationMarker = null;
        }
        if (infoMarker != null) {
            infoMarker.remove();
            infoMarker = null;
        }
        // Needs at least one entry in locations. An empty description hides the floor label.
        if (locations.get(0).getDescription().equals("")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(locations.get(0).getDescription());
        }

        // Types 2 and 3 use the sender icon and type 1 uses the building icon, each with a drill
        // variant when drillMode is not 0. Any other type keeps the layout's own image and the
        // default anchor.
        if (alertLocationType == 2 || alertLocationType == 3) {
            if (drillMode == 0) {
                icon.setImageResource(R.mipmap.alert_sender_marker_icon);
            } else {
                icon.setImageResource(R.mipmap.drill_sender_marker_icon);
            }
            // Bottom-centre anchor puts the pin tip on the coordinate.
            markerOptions.anchor(0.5f, 1.0f);
        } else if (alertLocationType == 1) {
            if (drillMode == 0) {
                icon.setImageResource(R.mipmap.building_location_marker_icon);
            } else {
                icon.setImageResource(R.mipmap.building_location_marker_drill_icon);
            }
            markerOptions.anchor(0.5f, 1.0f);
        }
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, view)));
    }

    private void setupListeners() {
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

                // Positive when the finger moves up, which grows the drawer. For example, lastRawY
                // 800 and rawY 770 give disY 30, so a 300 px drawer asks for 330 before clamping.
                float disY = lastRawY - rawY2;

                // lastRawY is stored before the switch, so each MOVE measures from the previous
                // event. It is truncated to whole pixels. On DOWN the computed disY spans two
                // separate gestures, but DOWN does not use it.
                lastRawY = (int) ev.getRawY();
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Bounds are captured once, on the first touch while collapsed, from the
                        // drawer's laid-out height. A min height of 0 means not measured yet. Max
                        // adds half the handle bar: a 300 px drawer with a 40 px handle gives min
                        // 300 and max 320.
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
                        // Direction comes from the height left by the previous MOVE compared with
                        // the start height, not from this event's disY. A slight move back down
                        // after dragging up still counts as opening.
                        if (viewRawY >= startHeight) {
                            isZoomOut = true;
                        } else {
                            isZoomOut = false;
                        }
                        Logger.debug(TAG2, "zoomOut=" + isZoomOut + " disY=" + disY);
                        // The height is always clamped to [min, max], so dragging past either end
                        // just holds the drawer there.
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
                        // If the release is within 10 px of the start height, or there was no MOVE
                        // at all, the start height is restored and drawerState does not change.
                        // Otherwise the drawer snaps fully open (state 1) or fully closed (state
                        // 0).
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
                            updateFloorButtons();
                            // Message 7 is posted 200 ms after the snap, and only when the shared
                            // handler exists.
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
                // Returning true consumes every event, so this listener keeps getting the MOVE and
                // UP events of the same gesture.
                return true;
            }
        });

        autoTrackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking toggles only while this alert is still in the current group's alert map
                // and the location type is 3. In every other case the icon is hidden instead.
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
                try {
                    // The map type is changed, and the two button images swapped, only when the
                    // map exists and is not already in the chosen type. Repeated taps do nothing.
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
        backButton.setOnClickListener(this);
    }

    static GoogleMap getGoogleMap(SeeLocationActivity seeLocationActivity) {
        return seeLocationActivity.googleMap;
    }

    private void moveCameraTo(GoogleMap mGoogleMap, double latitude, double longitude) {
        // A latitude of exactly 0 or a longitude of exactly 0 counts as no location. The camera
        // then shows a wide view centred at 39, -100 at zoom 4.
        if (latitude != 0 && longitude != 0) {
            LatLng pos = new LatLng(latitude, longitude);
            float minzoom = 17;
            try {
                Logger.debug(TAG2, "initMapView1");

                // When the point is inside a known building, the zoom comes from
                // getFloorAtLocation if that is positive. Otherwise, or if the lookup throws, the
                // zoom stays at 17.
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
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(pos)
                    .zoom(minzoom).bearing(1).tilt(0).build()));
        } else {
            LatLng pos = new LatLng(39, -100);
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(pos)
                    .zoom(4).bearing(1).tilt(0).build()));
        }
    }

    private void refreshTitleAndMap() {
        TextView tvTitle = findViewById(R.id.tv_common_title);
        // With no locations, the destination comes from the intent extras "latitude", "longitude"
        // and "radius", each 0 when absent. Nothing is drawn if the map is not ready yet.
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
                showDestinationOnMap();
            }

        } else {
            tvTitle.setText(R.string.SeeLocationActivity_str2);
            if (locations.size() > 0) {
                String description = locations.get(0).getTitle();
                String name = locations.get(0).getName();
                // Example: name "A" and title "B" give "A, B". An empty name gives just "B".
                if (name.equals("")) {
                    fullAddress = description;
                } else {
                    fullAddress = name + ", " + description;
                }
                // The photo gets a trailing space before the avatar is added. Photo "C" and avatar
                // "D" give "A, B, C D". Photo "C" alone appends "C " with the space kept.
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
                // The trim only guards the check. The appended text itself is not trimmed.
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
                updateLocation(locations, true);
            }
        }
    }

    private boolean isAppInstalled(String packageName) {
        // Returns true only when that app's data directory exists at this path.
        File file = new File("/data/data/" + packageName);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public static void openBaiduMap(Context context, double sourceLatitude, double sourceLongitude, String sourceName,
                                    double destLatitude, double destLongitude, String destName) {
        double[] destBd = convertToBd09(destLatitude, destLongitude);
        double destLat = destBd[0];
        double destLng = destBd[1];

        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("baidumap://map/direction?");
        uriBuilder.append("mode=driving&");
        // A latitude of 0 means no origin, so the origin part is left out of the URI.
        if (sourceLatitude != 0) {
            double[] sourceBd = convertToBd09(sourceLatitude, sourceLongitude);
            double sourceLat = sourceBd[0];
            double sourceLng = sourceBd[1];
            uriBuilder.append("origin=latlng:").append(sourceLat).append(",").append(sourceLng);
            uriBuilder.append("|name:").append(sourceName);
        }
        // The leading '&' separates the destination from the origin, or from "mode=driving&" when
        // there is no origin.
        uriBuilder.append("&destination=latlng:").append(destLat).append(",").append(destLng);
        uriBuilder.append("|name:").append(destName);

        // setPackage limits the intent to that one app. If the app is not installed, startActivity
        // throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(BAIDU_PACKAGE);
        intent.setData(Uri.parse(uriBuilder.toString()));
        context.startActivity(intent);
    }

    public static void openAmapRoute(Context context, double sourceLatitude, double sourceLongitude, String sourceName,
                                     double destLatitude, double destLongitude, String destName) {
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("amapuri://route/plan?sourceApplication=maxuslife");
        // As with the other navigation apps, a latitude of 0 leaves out the start coordinates.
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

    public static void openTencentMap(Context context, double sourceLatitude, double sourceLongitude, String sourceName,
                                      double destLatitude, double destLongitude, String destName) {
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("qqmap://map/routeplan?");
        uriBuilder.append("type=drive&");
        uriBuilder.append("policy=0&");

        uriBuilder.append("referer=zhongshuo");
        // The names are added to the URI exactly as given.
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

    private void setArrowMarkerIcon(MarkerOptions markerOptions, String color) {
        View view = LayoutInflater.from(this).inflate(R.layout.arrow_marker, null);
        TextView textView = view.findViewById(R.id.iv_marker);
        // The background must be a LayerDrawable whose first layer is a RotateDrawable wrapping a
        // GradientDrawable. Any other shape makes these casts throw ClassCastException.
        LayerDrawable layerDrawable = ((LayerDrawable) textView.getBackground());
        RotateDrawable rotateDrawable = ((RotateDrawable) layerDrawable.getDrawable(0));
        GradientDrawable gradientDrawable = ((GradientDrawable) rotateDrawable.getDrawable());
        // The colour must be a string Color.parseColor accepts, such as "#FF0000". Anything else
        // throws IllegalArgumentException.
        gradientDrawable.setColor(Color.parseColor(color));

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, view)));
    }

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
        // The parameter named address is used as the drawable resource id for the icon.
        markerView.setImageResource(address);
        markerOptions.anchor(0.5f, 1.0f);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, view)));
    }

    static float getMinDrawerHeight(SeeLocationActivity seeLocationActivity) {
        return seeLocationActivity.minDrawerHeight;
    }

    static float getMaxDrawerHeight(SeeLocationActivity seeLocationActivity) {
        return seeLocationActivity.maxDrawerHeight;
    }

    private void setTextMarkerIcon(MarkerOptions markerOptions, String text, String text_color, String background_color) {
        View view = LayoutInflater.from(this).inflate(R.layout.text_marker_item, null);
        TextView textView = view.findViewById(R.id.tv_marker);
        textView.setText(text);
        textView.setTextColor(Color.parseColor(text_color));
        textView.setBackgroundColor(Color.parseColor(background_color));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, view)));
        // A centre anchor puts the middle of the text label on the coordinate.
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
}
