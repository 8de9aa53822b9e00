/*
 * Shows a muster destination on a Google map with a marker, per-floor map tiles for the buildings
 * it lies in, and a floor picker. onCreate reads the destination and its floor from the intent,
 * parses building floor areas from JSON with loadBuildings, and notes the building that contains
 * the destination. initView then requests the map, and once the map is ready animateToLocation
 * places the marker and picks a zoom. Each camera move calls updateMapOverlays, which works out
 * the visible buildings and floors, updates the shared floors list and selectedFloor through
 * updateFloorViews, and adds or removes one tile overlay per floor entry in tileOverlays. The
 * screen closes itself when an event for its muster ends.
 */
package com.zallania.jalsatec.mustering.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.gms.maps.model.VisibleRegion;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.FloorAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.DataPoint;
import com.zallania.jalsatec.entity.Group;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.AreaOverlapUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import listener.MusterEventListener;
import logging.Logger;

/**
 * Implements MusterEventListener only to react to eventEnd; every other muster callback is left
 * empty.
 */
public class SeeMuterLocationActivity extends BaseFragmentActivity implements OnClickListener, MusterEventListener {
    /**
     * Single marker for the destination point, replaced by updateSenderMarker; senderCircle is
     * removed along with it whenever the marker is rebuilt.
     */
    Marker senderMarker;
    Circle senderCircle;
    /**
     * Visible map region cached by updateMapOverlays; getVisibleBuildings and getVisibleFloors
     * read it, and query the projection themselves only when it is still null.
     */
    VisibleRegion visibleRegion;
    /**
     * Copied from MyApplication.googlePlayAvailable in onCreate; when false, initView never
     * requests the map, so googleMap stays null and no map listener or map button handler is
     * installed.
     */
    private boolean mapEnabled = false;
    private GoogleMap googleMap;
    private ImageView backButton;
    View floorView;
    View scrollUpView;
    View scrollDownView;
    ListView floorListView;
    String address = "";
    ImageView myLocationButton;
    ImageView changeMapTypeButton;
    ImageView getDirectionButton;
    /**
     * Destination from the intent extras, 0 when missing; used for the marker, the camera target,
     * the building lookup and the directions link.
     */
    double destLatitude;
    double destLongitude;


    TextView locationInfoText;
    View mapTypeBgView;
    View mapTypeSelectView;
    ImageView defaultMapTypeButton;
    ImageView satelliteMapTypeButton;
    ImageView closeMapTypePopButton;
    FloorAdapter floorAdapter;
    String[] permissions;
    LinearLayout floorListParentView;
    View overlayView;
    /**
     * Set by a user gesture, by the my-location button, or at map-ready time when no floor came
     * with the intent; while true, floor-list updates choose a floor on their own.
     */
    boolean autoSelectFloor = false;
    public String senderBuildingId = "";
    /**
     * Maps a building id to the destination point, filled in onCreate for each building whose
     * footprint contains it; the camera-move code uses it to restore pointFloor when that building
     * is in view.
     */
    Map<String, LatLng> buildingLatLngs = new HashMap<>();
    /**
     * Cleared by user gestures, the my-location button and floor picks; animateToLocation only
     * refreshes overlays while it is still true.
     */
    boolean followLocation = true;

    /**
     * Floor label sent with the destination, empty when absent; empty hides the floor badge on the
     * marker and turns on automatic floor choice once the map is ready.
     */
    String pointFloor = "";
    /**
     * Muster this screen belongs to; 0 means none, and then eventEnd never closes the screen.
     */
    long musterId = 0;

    String pendingText = "";
    String pendingAddress = "";
    String pendingFloor = "";

    /**
     * Wall-clock time in milliseconds of the last gesture or my-location jump.
     */
    long lastUserMoveTime = 0;
    /**
     * Distance passed to getZoomForDistance when choosing the camera zoom; at 0.0 that method
     * returns zoom 19.
     */
    double radius = 0.0;
    int senderMarkerMode = 0;
    /**
     * Wires the map-type popup and the back button; it must run after initView, because every view
     * used here is looked up there and would still be null before it.
     */
    private void initListeners() {
        changeMapTypeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mapTypeSelectView.setVisibility(View.VISIBLE);
            }
        });
        mapTypeBgView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mapTypeSelectView.setVisibility(View.GONE);
            }
        });

        closeMapTypePopButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mapTypeSelectView.setVisibility(View.GONE);
            }
        });

        defaultMapTypeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    if(googleMap!=null){
                        // Switches only when the type differs, so repeated taps leave the map
                        // alone; the icon pair is swapped so the active type shows its selected
                        // image.
                        if(googleMap.getMapType()!=googleMap.MAP_TYPE_NORMAL){
                            googleMap.setMapType(googleMap.MAP_TYPE_NORMAL);
                            defaultMapTypeButton.setImageResource(R.mipmap.map_default);
                            satelliteMapTypeButton.setImageResource(R.mipmap.map_satellite_1);
                        }
                    }
                } catch (Exception e1) {}
            }
        });

        satelliteMapTypeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    if(googleMap!=null){
                        // Same pattern for satellite view, with the icon pair swapped the other
                        // way.
                        if(googleMap.getMapType()!=googleMap.MAP_TYPE_SATELLITE){
                            googleMap.setMapType(googleMap.MAP_TYPE_SATELLITE);
                            defaultMapTypeButton.setImageResource(R.mipmap.map_default_1);
                            satelliteMapTypeButton.setImageResource(R.mipmap.map_satellite);
                        }
                    }

                } catch (Exception e1) {}
            }
        });
        backButton.setOnClickListener(this);
    }
    /**
     * Sets the title and copies address into locationInfo, which animateToLocation shows.
     * googleMap is assigned only in the map-ready callback, so while it is still null this block
     * is skipped and that callback does the same setup.
     */
    private void initMap() {
        TextView textView = (TextView) findViewById(R.id.tv_common_title);
        textView.setText(R.string.muster_str9);
        locationInfo = address;
        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            UiSettings setting = googleMap.getUiSettings();
            setting.setTiltGesturesEnabled(false);
            setting.setCompassEnabled(true);
            animateToLocation(true);
        }
    }

    /**
     * Package names used with setPackage by the open*Map helpers, so each intent goes to one
     * specific navigation app.
     */
    static final String AMAP_PACKAGE = "com.autonavi.minimap";
    static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
    static final String TENCENT_MAP_PACKAGE = "com.tencent.map";

    /**
     * Reports true when a directory exists at the app data path built from the package name.
     */
    private boolean isAppInstalled(String pkgName) {
        String packagePath = "/data/data/"+ pkgName;
        File file = new File(packagePath);
        return file.exists();
    }

    /**
     * Builds a driving-route deep link and starts the app named by BAIDU_MAP_PACKAGE. The
     * destination and, when given, the origin go through convertBdToGcj first. An slat of exactly
     * 0 means no origin, so origin and sname are left out; startActivity throws
     * ActivityNotFoundException when no installed app handles the intent.
     */
    public static void openBaiduMap(Context context, double slat, double slon, String sname, double dlat, double dlon, String dname) {
        double[] values = convertBdToGcj(dlat, dlon);
        dlat = values[0];
        dlon = values[1];

        StringBuilder uri = new StringBuilder("baidumap://map/direction?mode=driving&");
        if (slat != 0) {
            values = convertBdToGcj(slat, slon);
            slat = values[0];
            slon = values[1];
            uri.append("origin=latlng:").append(slat).append(",").append(slon).append("|name:").append(sname);
        }
        uri.append("&destination=latlng:").append(dlat).append(",").append(dlon).append("|name:").append(dname);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setPackage(BAIDU_MAP_PACKAGE);
        i.setData(Uri.parse(uri.toString()));
        context.startActivity(i);
    }

    /**
     * Same pattern with unconverted coordinates: the origin parameters are added only when slat is
     * not 0, and sname and dname do not appear in the URI.
     */
    public static void openAmap(Context context, double slat, double slon, String sname, double dlat, double dlon, String dname) {
        StringBuilder uri = new StringBuilder("amapuri://route/plan?sourceApplication=maxuslife");
        if (slat != 0) {
            uri.append("&slat=").append(slat).append("&slon=").append(slon);
        }
        uri.append("&dlat=").append(dlat).append("&dlon=").append(dlon)
                .append("&dev=0").append("&t=0");

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setPackage(AMAP_PACKAGE);
        i.setData(Uri.parse(uri.toString()));
        context.startActivity(i);
    }

    /**
     * Origin name and coordinate are added only when slat is not 0; both names are appended as
     * given, without URL encoding.
     */
    public static void openTencentMap(Context context, double slat, double slon, String sname, double dlat, double dlon, String dname) {
        StringBuilder uri = new StringBuilder("qqmap://map/routeplan?type=drive&policy=0&referer=zhongshuo");
        if (slat != 0) {
            uri.append("&from=").append(sname).append("&fromcoord=").append(slat).append(",").append(slon);
        }
        uri.append("&to=").append(dname).append("&tocoord=").append(dlat).append(",").append(dlon);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setPackage(TENCENT_MAP_PACKAGE);
        i.setData(Uri.parse(uri.toString()));
        context.startActivity(i);
    }
    private void initHeadView() {
        backButton = (ImageView) findViewById(R.id.back_btn);
    }

    /**
     * Looks up every view the listeners need, shows the address bar only for a non-empty address,
     * and, when the map is enabled, requests the map asynchronously. All map listeners and both
     * map button handlers are installed in that callback, so they exist only once the map is
     * ready.
     */
    private void initView() {
        initHeadView();
        initFloorViews();
        closeMapTypePopButton = (ImageView) findViewById(R.id.iv_close_map_type_pop);
        changeMapTypeButton = (ImageView) findViewById(R.id.iv_change_map_type);
        mapTypeSelectView = findViewById(R.id.select_map_type_view);
        mapTypeBgView = findViewById(R.id.select_map_type_bg_view);
        defaultMapTypeButton = (ImageView) findViewById(R.id.iv_map_default);
        satelliteMapTypeButton = (ImageView) findViewById(R.id.iv_map_satellite);
        defaultMapTypeButton.setImageResource(R.mipmap.map_default);
        satelliteMapTypeButton.setImageResource(R.mipmap.map_satellite_1);

        myLocationButton = (ImageView) findViewById(R.id.iv_my_location);
        getDirectionButton = (ImageView) findViewById(R.id.iv_get_direction);
        locationInfoText = (TextView) findViewById(R.id.tv_location_info);
        if(address!=null&&!address.equals("")){
            locationInfoText.setVisibility(View.VISIBLE);
            locationInfoText.setText(address);
        }else{
            locationInfoText.setVisibility(View.GONE);
        }

        // Without the map service none of the callbacks below are set, and the my-location and
        // direction buttons get no click handler.
        if (mapEnabled) {
            SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            if (mapFrag != null) {
                mapFrag.getMapAsync(new OnMapReadyCallback() {

                    @Override
                    public void onMapReady(GoogleMap map) {
                        googleMap = map;
                        if (googleMap != null && googleMap != null) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            UiSettings setting = googleMap.getUiSettings();
                            setting.setTiltGesturesEnabled(false);
                            setting.setCompassEnabled(true);
                            // The built-in location button is hidden; myLocationButton below does
                            // the same job with its own permission and GPS checks.
                            setting.setMyLocationButtonEnabled(false);
                            try {
                                // setMyLocationEnabled needs one of the two location permissions,
                                // so the blue dot is turned on only when fine or coarse is already
                                // granted; any exception is only printed.
                                if (ContextCompat.checkSelfPermission(SeeMuterLocationActivity.this,
                                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                        || ContextCompat.checkSelfPermission(SeeMuterLocationActivity.this,
                                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    googleMap.setMyLocationEnabled(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                                @Override
                                public void onCameraMoveStarted(int i) {
                                    Logger.log("tw", "onCameraMoveStarted i=" + i);
                                    // Only user gestures count; moves started by animateCamera
                                    // leave these flags alone. A gesture turns on automatic floor
                                    // choice and stops following the destination.
                                    if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                                        autoSelectFloor = true;
                                        lastUserMoveTime = System.currentTimeMillis();
                                        followLocation = false;
                                    }
                                }
                            });

                            googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

                                @Override
                                public void onCameraMove() {
                                    // Runs on every camera frame, so floor-list and tile-overlay
                                    // updates happen continuously while the map moves.
                                    updateMapOverlays();
                                }
                            });

                            myLocationButton.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    // The GPS dialog is only advisory. It does not stop the
                                    // permission request or the camera jump below, which run right
                                    // after it is shown; Constants.isArc skips the dialog
                                    // entirely.
                                    if ((!Constants.isLocationEnabled()) && !Constants.isArc) {
                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SeeMuterLocationActivity.this);
                                        builder.setMessageRes(R.string.open_gps_info);
                                        builder.setTitleRes(R.string.gps_dialog_title);
                                        builder.setPositiveButtonRes(R.string.open_gps_button, new DialogInterface.OnClickListener() {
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
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                        Dialog dialog = builder.buildAlertDialog();
                                        dialog.setCancelable(false);
                                        dialog.show();
                                    }
                                    // On Android 12 (VERSION_CODES.S) and later, with BLE location
                                    // support on, the Bluetooth connect and scan permissions are
                                    // requested as well. Request code 1 is the one
                                    // onRequestPermissionsResult handles.
                                    String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                                        if(Constants.isSupportBLELocation){
                                            permissions = new String[]{
                                                    Manifest.permission.BLUETOOTH_CONNECT,
                                                    Manifest.permission.BLUETOOTH_SCAN,
                                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                                    Manifest.permission.ACCESS_COARSE_LOCATION
                                            };
                                        }
                                    }
                                    PermissionUtils.checkAndApplyfPermissionActivity(SeeMuterLocationActivity.this, permissions, 1);
                                    try {
                                        Location location = googleMap.getMyLocation();
                                        // A location with latitude or longitude of exactly 0 is
                                        // treated as not yet known. The jump uses zoom 17 and
                                        // counts as a user move, so automatic floor choice turns
                                        // on and following stops.
                                        if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                                            moveCameraTo(location.getLatitude(),location.getLongitude(),17.0f);
                                            autoSelectFloor = true;
                                            lastUserMoveTime = System.currentTimeMillis();
                                            followLocation = false;
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            });
                            getDirectionButton.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    // Builds a Google Maps URL with only a destination (daddr).
                                    // setPackage limits the intent to the Google Maps app; when
                                    // that app is missing, startActivity throws and the error
                                    // dialog below is shown instead.
                                    Uri uri = Uri.parse("http://maps.google.com/maps?daddr=" + destLatitude + "," + destLongitude);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.setPackage("com.google.android.apps.maps");
                                    try {
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.i("cg", "start Map error=" + e.toString());
                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SeeMuterLocationActivity.this);
                                        builder.setMessageRes(R.string.SendAlertLocation_str5);
                                        builder.setTitleRes(R.string.dialog_title);
                                        builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.setNegativeHidden(true);
                                        builder.buildAlertDialog().show();
                                    }
                                }
                            });
                            if (googleMap != null) {
                                // With no floor from the intent, the first overlay pass chooses a
                                // floor itself.
                                if(pointFloor.equals("")){
                                    autoSelectFloor=true;
                                }
                                // First camera placement; true forces the computed zoom instead of
                                // keeping the current one.
                                animateToLocation(true);
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * Returns a bearing in degrees from start to end, used to rotate the arrow marker. Coordinates
     * are compared after rounding to hundredths of an arc-second (degrees times 360000), so points
     * closer than that count as equal. The great-circle angle alpha feeds an arcsine, which only
     * covers -90 to 90, and the quadrant checks below map that result onto 0 to 360.
     */
    private double calculateBearing(LatLng start, LatLng end) {
        double lat1 = start.latitude;
        double lng1 = start.longitude;
        double lat2 = end.latitude;
        double lng2 = end.longitude;

        final int iLat1 = (int) (lat1 * 360000 + 0.5);
        final int iLat2 = (int) (lat2 * 360000 + 0.5);
        final int iLng1 = (int) (lng1 * 360000 + 0.5);
        final int iLng2 = (int) (lng2 * 360000 + 0.5);

        lat1 = Math.toRadians(lat1);
        lng1 = Math.toRadians(lng1);
        lat2 = Math.toRadians(lat2);
        lng2 = Math.toRadians(lng2);

        // Same rounded point returns bearing 0, which also avoids dividing by sin(alpha) = 0
        // below.
        if (iLat1 == iLat2 && iLng1 == iLng2) {
            return 0;
        }

        // Same rounded longitude: due south (180) when the start is north of the end, otherwise
        // due north (0).
        if (iLng1 == iLng2) {
            return iLat1 > iLat2 ? 180 : 0;
        }

        final double calLng = lng2 - lng1;

        double alpha = Math.acos(
                Math.sin(lat2) * Math.sin(lat1) + Math.cos(lat2)
                        * Math.cos(lat1) * Math.cos(calLng));
        double angle = Math.asin(Math.cos(lat2) * Math.sin(calLng) / Math.sin(alpha));
        angle = Math.toDegrees(angle);

        // Example: an end point north-east of the start keeps the arcsine as is; an end point to
        // the south on either side uses 180 - angle, so 30 gives 150 and -30 gives 210; north-west
        // gives a negative arcsine, so -30 becomes 330. When the rounded latitudes are equal, no
        // branch matches and the raw value between -90 and 90 is returned.
        if ((iLat2 > iLat1) && (iLng2 > iLng1)) {
        } else if ((iLat2 < iLat1) && (iLng2 < iLng1)) {
            angle = 180 - angle;
        } else if ((iLat2 < iLat1) && (iLng2 > iLng1)) {
            angle = 180 - angle;
        } else if ((iLat2 > iLat1) && (iLng2 < iLng1)) {
            angle += 360;
        }
        return angle;
    }

    // Applies the Baidu map coordinate offset to the given pair
    private static double[] convertBdToGcj(double lat, double lon){
        double z = Math.sqrt(lat * lat + lon * lon) + Math.sin(lat * 52.35987755982988) * 0.00002;
        double theta = Math.atan2(lat, lon) + Math.cos(lon * 52.35987755982988) * 0.000003;
        // z and theta are the polar length and angle of (lon, lat), each nudged by a small term,
        // before fixed offsets are added to both results.
        double[] values = new double[]{z * Math.sin(theta) + 0.006, Math.cos(theta) * z + 0.0065};
        // Callers read index 0 as latitude and index 1 as longitude.
        return values;
    }

    /**
     * Tints the arrow layout's background with the given colour and renders it as the marker icon.
     * The background must be a LayerDrawable whose first layer is a RotateDrawable wrapping a
     * GradientDrawable, or the casts throw ClassCastException; Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    private void addArrowMarker(MarkerOptions markerOptions, String colorString){
        View mapLayout = LayoutInflater.from(this).inflate(R.layout.arrow_marker, null);
        TextView tv_marker = mapLayout.findViewById(R.id.iv_marker);
        LayerDrawable ld = (LayerDrawable) tv_marker.getBackground();
        RotateDrawable ibItem = (RotateDrawable) ld.getDrawable(0);
        GradientDrawable gd = (GradientDrawable) ibItem.getDrawable();
        gd.setColor(Color.parseColor(colorString));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, mapLayout)));
    }
    /**
     * Renders the marker layout with the given drawable and, when pointFloor is non-empty, that
     * label as a badge. Anchor (0.5, 1.0) puts the bottom centre of the icon on the position, so
     * the tip of the pin marks the point.
     */
    private void addFloorMarkerIcon(MarkerOptions markerOptions, int drawable) {
        View mapLayout = LayoutInflater.from(this).inflate(R.layout.mster_mark_item, null);
        ImageView parent_view = mapLayout.findViewById(R.id.iv_marker_icon);
        TextView tv_floor = mapLayout.findViewById(R.id.tv_floor);
        if (pointFloor.equals("")){
            tv_floor.setVisibility(View.GONE);
        }else{
            tv_floor.setVisibility(View.VISIBLE);
            tv_floor.setText(pointFloor);
        }
        parent_view.setImageResource(drawable);
        markerOptions.anchor(0.5f, 1.0f);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, mapLayout)));
    }
    /**
     * Anchor (0.5, 0.5) centres the label on the position; both colour strings must be accepted by
     * Color.parseColor.
     */
    private void addTextMarkerIcon(MarkerOptions markerOptions, String text, String textColor, String bgColor){
        View mapLayout = LayoutInflater.from(this).inflate(R.layout.text_marker_item, null);
        TextView tv_marker = mapLayout.findViewById(R.id.tv_marker);
        tv_marker.setText(text);
        tv_marker.setTextColor(Color.parseColor(textColor));
        tv_marker.setBackgroundColor(Color.parseColor(bgColor));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, mapLayout)));
        markerOptions.anchor(0.5f, 0.5f);
    }

    /**
     * Order matters here. Extras are read first; loadBuildings fills buildings before the building
     * lookup uses them; initView must come before initMap and initListeners, because both use
     * views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.mContext = this;
        mapEnabled = MyApplication.googlePlayAvailable;
        setContentView(R.layout.activity_seelocation);

        destLatitude = getIntent().getDoubleExtra("latitude", 0);
        destLongitude = getIntent().getDoubleExtra("longitude", 0);
        address = getIntent().getStringExtra("address");
        pointFloor = getIntent().getStringExtra("point_floor");
        musterId = getIntent().getLongExtra("musterId",0);
        // getStringExtra returns null for a missing extra; using an empty string lets the later
        // equals calls on pointFloor run without null checks.
        if (pointFloor == null){
            pointFloor = "";
        }
        // Starts the selected floor at the destination's floor, so its tiles are the first ones
        // drawn.
        selectedFloor = pointFloor;
        loadBuildings();

        LatLng latlng = new LatLng(destLatitude, destLongitude);
        for (int i = 0; i < buildings.size(); i++) {
            Group buildingGroup = buildings.get(i);
            List<DataPoint> entries = buildingGroup.getEntries();
            String buildingId = buildingGroup.getGroupName();
            for (int j = 0; j < entries.size(); j++) {
                DataPoint entry = entries.get(j);
                double[] points = entry.getValues();
                int minzoom = entry.getStartIndex();
                int maxzoom = entry.getEndIndex();
                String floor = entry.getLabel();
                List<LatLng> latLngs = new ArrayList<>();
                // Bounds are read as [west, south, east, north], with longitudes at even indices
                // and latitudes at odd ones; an entry with fewer than four values throws here.
                LatLng southwest = new LatLng(points[1], points[0]);
                LatLng northeast = new LatLng(points[3], points[2]);
                latLngs.add(southwest);
                latLngs.add(northeast);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latLng : latLngs) {
                    builder = builder.include(latLng);
                }
                LatLngBounds loadArea = builder.build();

                // The break ends only this building's floor loop. When several buildings contain
                // the point, each is added to buildingLatLngs and the last one becomes
                // senderBuildingId.
                if (AreaOverlapUtil.isLocationInBuilding(latlng,loadArea)) {
                    buildingLatLngs.put(buildingId,latlng);
                    senderBuildingId = buildingId;
                    Logger.log("cg","mySenderBuildingId="+senderBuildingId);
                    break;
                }
            }
        }


        address = getIntent().getStringExtra("address");
        initView();
        initMap();
        initListeners();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Registers for muster events so eventEnd can close this screen; onDestroy removes the
        // registration.
        MusterEventDetailsActivity.eventListeners.add(this);
    }

    /**
     * Collects the labels of floors whose bounds intersect the region (the current one when null
     * is passed) and whose min zoom is at or below the camera zoom. It sorts them with
     * SortUtils.floorComparator, then takes the last label containing "f", or else the first
     * containing "b". It returns an empty string when nothing matches or anything throws.
     */
    public String getShowingMinFloor(VisibleRegion visibleRegion_input) {
        String floor="";
        try {
            if(visibleRegion_input==null){
                visibleRegion_input = googleMap.getProjection().getVisibleRegion();
            }
            Vector<String> showfloors = new Vector<>();
            for (int i = 0; i < buildings.size(); i++) {
                Group buildingGroup = buildings.get(i);
                String buildingId = buildingGroup.getGroupName();
                List<DataPoint> entries = buildingGroup.getEntries();
                for (int j = 0; j < entries.size(); j++) {
                    DataPoint entry = entries.get(j);
                    double[] points = entry.getValues();
                    int minzoom  =entry.getStartIndex();
                    entry.getEndIndex();
                    String floor_temp = entry.getLabel();
                    List<LatLng> latLngs = new ArrayList<>();
                    LatLng southwest = new LatLng(points[1], points[0]);
                    LatLng northeast = new LatLng(points[3], points[2]);
                    latLngs.add(southwest);
                    latLngs.add(northeast);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngs) {
                        builder = builder.include(latLng);
                    }
                    LatLngBounds loadArea = builder.build();

                    boolean isIntersect = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion_input.latLngBounds,loadArea);
                    Logger.log("cg","getShowingMinFloor isInVisibleLatlngBounds="+isIntersect
                            +"buildingId="+buildingId+"floor="+floor_temp+"minzoom="+minzoom+" ");
                    if (isIntersect) {
                        float myZoom = googleMap.getCameraPosition().zoom;
                        if (!showfloors.contains(floor_temp)&&(minzoom<=myZoom)) {
                            showfloors.add(floor_temp);
                        }
                    }
                }
            }
            Collections.sort(showfloors,SortUtils.floorComparator);
            Logger.log("cg","getShowingMinFloor floor="+showfloors.size());
            boolean getFloorF = false;
            for (int i = showfloors.size()-1; i >= 0; i--) {
                // The letter test is case-insensitive and matches the letter anywhere in the
                // label.
                if(showfloors.get(i).toLowerCase().contains("f")){
                    floor = showfloors.get(i);
                    getFloorF=true;
                    break;
                }
            }

            if(!getFloorF){
                for (int i = 0; i < showfloors.size(); i++) {
                    if(showfloors.get(i).toLowerCase().contains("b")){
                        floor = showfloors.get(i);
                        break;
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }

        Logger.log("cg","getShowingMinFloor="+floor);
        return floor;
    }
    /**
     * Maps a distance in metres to a zoom level by fixed bands: 0 or negative gives 19, under 1 km
     * gives 16, and each wider band lowers the level down to 1 beyond 5000 km. Example: 1500 m
     * falls in the under-2 km band and gives 13. Levels 3, 14, 15, 17 and 18 are never returned.
     */
    public int getZoomForDistance(double distanceInMeters_input) {
        int zoom = 19;
        double distanceInMeters = distanceInMeters_input;
        if (distanceInMeters > 0) {
            if (distanceInMeters < 1 * 1000) {
                zoom = 16;
            } else if (distanceInMeters < 2 * 1000) {
                zoom = 13;
            } else if (distanceInMeters < 5 * 1000) {
                zoom = 12;
            } else if (distanceInMeters < 10 * 1000) {
                zoom = 11;
            } else if (distanceInMeters < 20 * 1000) {
                zoom = 10;
            } else if (distanceInMeters < 50 * 1000) {
                zoom = 9;
            } else if (distanceInMeters < 100 * 1000) {
                zoom = 8;
            } else if (distanceInMeters < 200 * 1000) {
                zoom = 7;
            } else if (distanceInMeters < 500 * 1000) {
                zoom = 6;
            } else if (distanceInMeters < 1000 * 1000) {
                zoom = 5;
            } else if (distanceInMeters < 2000 * 1000) {
                zoom = 4;
            } else if (distanceInMeters < 5000 * 1000) {
                zoom = 2;
            } else {
                zoom = 1;
            }
        }
        return zoom;
    }

    /**
     * Live tile overlays, keyed by buildingId + mapId + floor + the four bound values joined as
     * one string, so each floor entry has at most one overlay; updateMapOverlays adds and removes
     * the entries.
     */
    Map<String, TileOverlay> tileOverlays = new HashMap<>();
    /**
     * Parsed building definitions: one Group per building, whose entries hold one DataPoint per
     * floor area (see loadBuildings).
     */
    List<Group> buildings = new ArrayList<>();
    /**
     * Floor labels currently offered in the picker. The FloorAdapter is built on this same Vector,
     * so it is changed in place with clear and addAll rather than replaced.
     */
    Vector<String> floors = new Vector<>();
    /**
     * Smallest min_zoom seen for each buildingId_mapId_floor key; tile providers use it as their
     * lower zoom bound.
     */
    public Map<String, Integer> buildingMinZoom = new HashMap<>();
    /**
     * Per building, the above-ground label (containing "f") with the smallest number; for example
     * 1F is kept over 3F.
     */
    public Map<String, String> buildingHighestFloor = new HashMap<>();
    /**
     * Per building, the basement label (containing "b") with the smallest number; for example B1
     * is kept over B3, because -1 > -3.
     */
    public Map<String, String> buildingLowestFloor = new HashMap<>();

    /**
     * Finds the floor picker views; the list's scroll bar is hidden, and up and down arrows are
     * shown instead when there are many floors.
     */
    public void initFloorViews() {
        floorView = findViewById(R.id.floor_view);
        scrollUpView = findViewById(R.id.scroll_up_view);
        scrollDownView = findViewById(R.id.scroll_down_view);
        floorListView = (ListView) findViewById(R.id.lv_floors);
        floorListView.setVerticalScrollBarEnabled(false);
        floorListParentView = (LinearLayout) findViewById(R.id.lv_floors_parent_view);
    }

    /**
     * Parses the JSON array stored as the description of the current group's entry in
     * JNIMsgProxy.vipUserMap, so ChatActivity.currentGroup2 must be set. Each element needs
     * building_id and floors; each floor needs floor, min_zoom, max_zoom and bounds, and map_id is
     * optional (0 when absent). A floor that fails to parse is skipped, while a failure at
     * building level ends the loop and keeps the buildings already added.
     */
    public void loadBuildings() {
        com.zallania.jalsatec.entity.UserInfo groupMemberInfo = JNIMsgProxy.vipUserMap.get(""+ChatActivity.currentGroup2.getId());
        if(groupMemberInfo!=null && !groupMemberInfo.getDescription().equals("")) {
            try {
                buildings.clear();
                JSONArray jsonArray = new JSONArray(groupMemberInfo.getDescription());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String buildingId = jsonObject.getString("building_id");
                    JSONArray entries = jsonObject.getJSONArray("floors");
                    List<DataPoint> floors = new ArrayList<>();
                    for (int j = 0; j < entries.length(); j++) {
                        try {
                            JSONObject entry = entries.getJSONObject(j);
                            String floor = entry.getString("floor");
                            int minzoom = entry.getInt("min_zoom");
                            int maxzoom = entry.getInt("max_zoom");
                            long mapId = 0;
                            if (entry.has("map_id")) {
                                mapId = entry.getLong("map_id");
                            }
                            // Keeps the smaller min_zoom when the same building, map and floor
                            // appear twice; for example 17 then 15 leaves 15.
                            if (buildingMinZoom.get(buildingId + "_" + mapId + "_" + floor) != null) {
                                if (minzoom < buildingMinZoom.get(buildingId + "_" + mapId + "_" + floor)) {
                                    buildingMinZoom.put(buildingId + "_" + mapId + "_" + floor, minzoom);
                                }
                            } else {
                                buildingMinZoom.put(buildingId + "_" + mapId + "_" + floor, minzoom);
                            }

                            // A label whose remaining text is not a number throws
                            // NumberFormatException; that is only printed, and the entry is still
                            // added below.
                            try {
                                if (floor.toLowerCase().contains("f")) {
                                    if (buildingHighestFloor.get(buildingId) != null) {
                                        int floor_Int = Integer.parseInt(floor.toLowerCase().replace("f", ""));
                                        int floor_highest = Integer.parseInt(buildingHighestFloor.get(buildingId).toLowerCase().replace("f", ""));
                                        if (floor_Int < floor_highest) {
                                            buildingHighestFloor.put(buildingId, floor);
                                        }
                                    } else {
                                        buildingHighestFloor.put(buildingId, floor);
                                    }
                                } else if (floor.toLowerCase().contains("b")) {
                                    if (buildingLowestFloor.get(buildingId) != null) {
                                        int floor_Int = Integer.parseInt("-" + floor.toLowerCase().replace("b", ""));
                                        int floor_lowest = Integer.parseInt("-" + buildingLowestFloor.get(buildingId).toLowerCase().replace("b", ""));
                                        if (floor_Int > floor_lowest) {
                                            buildingLowestFloor.put(buildingId, floor);
                                        }
                                    } else {
                                        buildingLowestFloor.put(buildingId, floor);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            JSONArray boundsJson = entry.getJSONArray("bounds");
                            double[] boundsList = new double[boundsJson.length()];
                            for (int k = 0; k < boundsJson.length(); k++) {
                                boundsList[k] = boundsJson.getDouble(k);
                            }
                            // DataPoint fields carry floor data here: start index is min zoom, end
                            // index is max zoom, label is the floor, timestamp is the map id, and
                            // values are the bounds.
                            DataPoint entryData = new DataPoint();
                            entryData.setEndIndex(maxzoom);
                            entryData.setStartIndex(minzoom);
                            entryData.setLabel(floor);
                            entryData.setTimestamp(mapId);
                            entryData.setValues(boundsList);
                            floors.add(entryData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Group buildingGroup = new Group();
                    buildingGroup.setGroupName(buildingId);
                    buildingGroup.setEntries(floors);
                    buildings.add(buildingGroup);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true as soon as any floor entry's bounds contain the point, as judged by
     * AreaOverlapUtil.isLocationInBuilding; with no buildings it returns false.
     */
    public boolean isInAnyBuilding(double latitude, double longitude) {
        LatLng point = new LatLng(latitude, longitude);
        Logger.log("cg", "onCameraMove mbtilesBuildings=" + buildings.size());
        for (int i = 0; i < buildings.size(); i++) {
            List<DataPoint> entries = buildings.get(i).getEntries();
            for (int j = 0; j < entries.size(); j++) {
                DataPoint entry = entries.get(j);
                double[] points = entry.getValues();
                int minzoom  =entry.getStartIndex();
                int maxzoom = entry.getEndIndex();
                String floor = entry.getLabel();
                List<LatLng> latLngs = new ArrayList<>();
                LatLng southwest = new LatLng(points[1], points[0]);
                LatLng northeast = new LatLng(points[3], points[2]);
                latLngs.add(southwest);
                latLngs.add(northeast);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latLng : latLngs) {
                    builder = builder.include(latLng);
                }
                LatLngBounds loadArea = builder.build();
                if (AreaOverlapUtil.isLocationInBuilding(point,loadArea)) {
                    return  true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the destination marker unless one already exists and alertSenderMarkerType is
     * already 1. animateToLocation sets the type to -1 first, so a call from there always replaces
     * the marker. googleMap must be non-null. Always returns true.
     */
    public boolean updateSenderMarker(){

        if (!(alertSenderMarkerType == 1 && senderMarker != null)) {
            LatLng latlng = new LatLng(destLatitude, destLongitude);
            MarkerOptions markerOpt = new MarkerOptions();
            markerOpt.draggable(false);
            markerOpt.position(latlng);
            alertSenderMarkerType = 1;
            if (senderMarker != null) senderMarker.remove();
            if (senderCircle != null) senderCircle.remove();
            addFloorMarkerIcon(markerOpt, R.mipmap.muster_location_marker_icon);
            senderMarker = googleMap.addMarker(markerOpt);
            Logger.log("cg", "onCameraMove alertSenderMarkerType=" + alertSenderMarkerType);
        }
        return true;
    }

    /**
     * Returns at once without a map. Whole-number zooms from 0 to 4 are replaced by 15 before
     * being logged, while fractional zooms such as 3.5 are kept.
     */
    public void showAllViewMap() {
        Logger.log("tomwheeler", "showAllViewMap1");
        if(googleMap == null) return;
        float myZoom = 15.0f;
        if (googleMap != null) {
            myZoom = googleMap.getCameraPosition().zoom;
            if (myZoom == 4.0f || myZoom == 0.0f || myZoom == 2.0f || myZoom == 1.0f || myZoom == 3.0f) {
                myZoom = 15.0f;
            }
        }
        Logger.log("tomwheeler", "showAllViewMap2 myZoom="+myZoom);
    }
    /**
     * Floor whose tiles are drawn; it starts as pointFloor and then changes through automatic
     * choice or the floor list.
     */
    String selectedFloor = "";
    /**
     * Shows the floor picker when floors is non-empty and show is true, and hides it otherwise.
     * The first call creates the FloorAdapter over floors; later calls choose a new floor only
     * when automatic choice is on and the selected floor has left the list. bindex holds the
     * visible building ids, which are used to restore pointFloor when the destination's building
     * is in view.
     */
    public void updateFloorViews(boolean show,List<String> bindex) {
        Logger.log("cg", "updateFloorViews"+show);
        if(floorListView!=null) {
            floorListView.setFocusable(true);
            floorListView.requestFocus();
        }
        if (floors.size() > 0 && show) {
            floorView.setVisibility(View.VISIBLE);
            int dip36 = getResources().getDimensionPixelOffset(R.dimen.floor_item_height);
            // With more than five floors, the list is capped at five item heights and the scroll
            // arrows are shown; for example, seven floors at item height h give a list 5h tall.
            if (floors.size() > 5) {
                scrollUpView.setVisibility(View.VISIBLE);
                scrollDownView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = floorListParentView.getLayoutParams();
                params.height = dip36 * 5;
                floorListParentView.setLayoutParams(params);
            } else {
                scrollUpView.setVisibility(View.GONE);
                scrollDownView.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                floorListParentView.setLayoutParams(params);
            }
            if (floorAdapter == null) {
                // Takes the last label containing "f" in list order, or else the first containing
                // "b"; when neither exists, selectedFloor keeps its old value.
                if(autoSelectFloor) {
                    boolean getFloorF = false;
                    for (int i = floors.size()-1; i >= 0; i--) {
                        if(floors.get(i).toLowerCase().contains("f")){
                            this.selectedFloor = floors.get(i);
                            Logger.log("cg", "onCameraMove selectFloor5="+ selectedFloor);
                            getFloorF = true;
                            break;
                        }
                    }

                    if (!getFloorF) {
                        for (int i = 0; i < floors.size(); i++) {
                            if(floors.get(i).toLowerCase().contains("b")){
                                this.selectedFloor = floors.get(i);
                                Logger.log("cg", "onCameraMove selectFloor6="+selectedFloor);
                                break;
                            }
                        }
                    }
                }

                // A tap on the list stops following the destination before switching floors.
                floorAdapter = new FloorAdapter(floors, this, new FloorAdapter.OnFloorSelectedListener() {
                    @Override
                    public void onFloorSelected(String floor) {
                        followLocation = false;
                        SeeMuterLocationActivity.this.onFloorSelected(floor);
                    }
                });
                floorListView.setAdapter(floorAdapter);
                int pos = floorAdapter.selectFloor(selectedFloor);
                floorListView.requestFocusFromTouch();
                floorListView.setSelection(pos);
            } else {

                if(autoSelectFloor) {
                    try {
                        // Only buildings that contain the destination are in buildingLatLngs, each
                        // with the destination itself as its value, so finding one of them in
                        // bindex restores pointFloor when one was given.
                        for (String key : buildingLatLngs.keySet()) {
                            LatLng value = buildingLatLngs.get(key);
                            if (bindex.contains(key)) {
                                LatLng latlng = new LatLng(destLatitude, destLongitude);
                                if (latlng.latitude == value.latitude && latlng.longitude == value.longitude) {
                                    if(!pointFloor.equals("")) {
                                        selectedFloor = pointFloor;
                                    }
                                    Logger.log("cg", "onCameraMove selectFloor test1-1=" + selectedFloor);
                                    break;
                                }
                            }
                        }
                    }catch (Exception e){e.printStackTrace();}
                    // A new floor is chosen and the selection moved only when the current floor is
                    // no longer listed; otherwise the existing choice stays.
                    if (!floors.contains(selectedFloor)) {
                        boolean getFloorF = false;
                        for (int i = floors.size() - 1; i >= 0; i--) {
                            if (floors.get(i).toLowerCase().contains("f")) {
                                this.selectedFloor = floors.get(i);
                                Logger.log("cg", "onCameraMove selectFloor5-2=" + selectedFloor);
                                getFloorF = true;
                                break;
                            }
                        }
                        if (!getFloorF) {
                            for (int i = 0; i < floors.size(); i++) {
                                if (floors.get(i).toLowerCase().contains("b")) {
                                    this.selectedFloor = floors.get(i);
                                    Logger.log("cg", "onCameraMove selectFloor6=" + selectedFloor);
                                    break;
                                }
                            }
                        }

                        int pos = floorAdapter.selectFloor(selectedFloor);
                        floorListView.requestFocusFromTouch();
                        floorListView.setSelection(pos);
                    }
                }
                floorAdapter.notifyDataSetChanged();
            }
        } else {
            floorView.setVisibility(View.GONE);
        }
        if(floorListView!=null) {
            floorListView.setFocusable(true);
            floorListView.requestFocus();
        }
    }




    /**
     * Cleared and removed from the map by animateToLocation.
     */
    List<Marker>markers = new ArrayList<>();
    List<Circle>circles = new ArrayList<>();
    /**
     * Called on every camera move, after a floor pick, and from animateToLocation. It first syncs
     * the floor list with the floors now visible, then walks every floor entry. An overlay is
     * removed when its bounds leave the view or its floor is not selected, and added when its
     * bounds are in view, it has none yet and its floor is selected. Any exception is logged and
     * ends the pass; googleMap must be set.
     */
    public void updateMapOverlays(){
        Logger.log("tw", "onCameraMove test2 zoom=" + googleMap.getCameraPosition().zoom);
        try {
            visibleRegion = googleMap.getProjection().getVisibleRegion();
            Logger.log("cg", "onCameraMove1"+(visibleRegion!=null));
            if(visibleRegion==null){
                return;
            }
            // The visible floors and building ids are computed from the region just stored in
            // visibleRegion.
            Vector<String> floors_index = getVisibleFloors();
            Logger.log("cg", "onCameraMove mbtilesBuildings=" + buildings.size());
            List<String> bindex = getVisibleBuildings();
            String str_floors="";
            for (int i = 0; i < floors.size(); i++) {
                if(i==0){
                    str_floors = floors.get(i);
                }else{
                    str_floors = str_floors+","+floors.get(i);
                }
            }

            String str_new_floors="";
            for (int i = 0; i < floors_index.size(); i++) {
                if(i==0){
                    str_new_floors = floors_index.get(i);
                }else{
                    str_new_floors = str_new_floors+","+floors_index.get(i);
                }
            }
            Logger.log("cg", "onCameraMove selectFloor0-1="+ selectedFloor+" floors="+str_floors+" new_floors="+ str_new_floors);
            // Vector.equals compares labels in order, so the same floors in a different order
            // count as a change.
            if(floors.equals(floors_index)) {
                boolean showFloorsView = floors_index.size() > 0;
                // For an unchanged floor set, the picker is only toggled when its visibility
                // disagrees with whether any floor is visible, and the current selection is
                // reapplied.
                if(!showFloorsView&&(floorView.getVisibility()==View.VISIBLE)){
                    floorView.setVisibility(View.GONE);
                }else if(showFloorsView && floorView.getVisibility()==View.GONE){
                    try {
                        for (String key : buildingLatLngs.keySet()) {
                            LatLng value = buildingLatLngs.get(key);
                            if (bindex.contains(key)) {
                                LatLng latlng = new LatLng(destLatitude, destLongitude);
                                if (latlng.latitude == value.latitude && latlng.longitude == value.longitude) {
                                    if(!pointFloor.equals("") ) {
                                        selectedFloor = pointFloor;
                                    }
                                    Logger.log("cg", "onCameraMove selectFloor test1-1=" + selectedFloor);
                                    break;
                                }
                            }
                        }
                    }catch (Exception e){e.printStackTrace();}
                    updateFloorViews(showFloorsView,bindex);
                }
                if(floorAdapter!=null){
                    int pos = floorAdapter.selectFloor(selectedFloor);
                    floorListView.requestFocusFromTouch();
                    floorListView.setSelection(pos);
                    floorAdapter.notifyDataSetChanged();
                }
            }else{
                // Changed floor set with automatic choice on. When the selected floor is not in
                // the current list, each visible building's stored above-ground floor (or its
                // basement label when it has none) is compared by number, with f positive and b
                // negative, and the lower one is taken. Example: selected 3F against 1F gives 1 <
                // 3, so 1F wins; an empty selection counts as 0, so only a basement label replaces
                // it.
                if(autoSelectFloor) {
                    if(bindex.size()>0&&!floors.contains(selectedFloor)) {
                        for (int t = 0; t < bindex.size(); t++) {
                            String buildingID = bindex.get(t);
                            String show_floor = "";
                            if(buildingHighestFloor.size()>0&&buildingHighestFloor.get(buildingID)!=null) {
                                show_floor = buildingHighestFloor.get(buildingID);
                            }else if(buildingLowestFloor.size()>0&&buildingLowestFloor.get(buildingID)!=null){
                                show_floor = buildingLowestFloor.get(buildingID);
                            }
                            try {
                                int show_floor_index=0;
                                if (show_floor.toLowerCase().contains("f")) {
                                    show_floor_index = Integer.parseInt(show_floor.toLowerCase().replace("f", ""));
                                }else if (show_floor.toLowerCase().contains("b")) {
                                    show_floor_index = Integer.parseInt("-" + show_floor.toLowerCase().replace("b", ""));
                                }

                                int selected_floor_index=0;
                                if (selectedFloor!=null&&selectedFloor.toLowerCase().contains("f")) {
                                    selected_floor_index = Integer.parseInt(selectedFloor.toLowerCase().replace("f", ""));
                                }else if (selectedFloor!=null&&selectedFloor.toLowerCase().contains("b")) {
                                    selected_floor_index = Integer.parseInt("-" + selectedFloor.toLowerCase().replace("b", ""));
                                }
                                if(show_floor_index < selected_floor_index){
                                    selectedFloor = show_floor;
                                }
                            } catch (Exception e) {e.printStackTrace();}
                        }
                    }
                    // Runs after the comparison above, so a given pointFloor wins whenever the
                    // destination's building is in view.
                    try {
                        for (String key : buildingLatLngs.keySet()) {
                            LatLng value = buildingLatLngs.get(key);
                            if (bindex.contains(key)) {
                                LatLng latlng = new LatLng(destLatitude, destLongitude);
                                if (latlng.latitude == value.latitude && latlng.longitude == value.longitude) {
                                    if(!pointFloor.equals("")) {
                                        selectedFloor = pointFloor;
                                    }
                                    Logger.log("cg", "onCameraMove selectFloor test1-1=" + selectedFloor);
                                    break;
                                }
                            }
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
                boolean showFloorsView = floors_index.size() > 0;
                // Updated in place because the adapter holds this Vector.
                floors.clear();
                floors.addAll(floors_index);

                if (floorAdapter != null) {
                    int pos = floorAdapter.selectFloor(selectedFloor);
                    floorListView.requestFocusFromTouch();
                    floorListView.setSelection(pos);
                    floorAdapter.notifyDataSetChanged();
                }
                // Creating the picker or changing its visibility follows from the new list.
                updateFloorViews(showFloorsView,bindex);
            }



            for (int i = 0; i < buildings.size(); i++) {
                Group buildingGroup = buildings.get(i);
                String buildingId = buildingGroup.getGroupName();
                List<DataPoint> entries = buildingGroup.getEntries();
                for (int j = 0; j < entries.size(); j++) {
                    DataPoint entry = entries.get(j);
                    double[] points = entry.getValues();
                    int minzoom = entry.getStartIndex();
                    int maxzoom = entry.getEndIndex();
                    String floor = entry.getLabel();
                    long timestamp = entry.getTimestamp();
                    List<LatLng> latLngs = new ArrayList<>();
                    LatLng southwest = new LatLng(points[1], points[0]);
                    LatLng northeast = new LatLng(points[3], points[2]);
                    latLngs.add(southwest);
                    latLngs.add(northeast);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngs) {
                        builder = builder.include(latLng);
                    }
                    LatLngBounds loadArea = builder.build();
                    boolean isIntersect = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, loadArea);
                    Logger.log("cg", "onCameraMove isInVisibleLatlngBounds=" + isIntersect
                            + "buildingId=" + buildingId + "floor=" + floor + "minzoom=" + minzoom + " " + (googleMap.getCameraPosition().zoom > minzoom));
                    // Out of view: hide the overlay, drop its cached tiles, remove it from the
                    // map, then forget its key so a later pass can recreate it.
                    if (!isIntersect) {
                        if (tileOverlays.get(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3]) != null) {
                            Logger.log("cg", "addTileProviderMap remove1"
                                    + " buildingId=" + buildingId + "selectFloor=" + selectedFloor+"removedfloor="+floor);
                            tileOverlays.get(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3])
                                    .setVisible(false);
                            tileOverlays.get(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3])
                                    .clearTileCache();
                            tileOverlays.get(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3])
                                    .remove();
                            tileOverlays.remove(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3]);
                        }
                    } else {
                        Logger.log("cg","onCameraMove addTileProvider1 selectFloor="+selectedFloor+" floor="+floor);
                        if (tileOverlays.get(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3]) == null) {
                            // Only the selected floor gets a provider; other floors' entries in
                            // view stay without overlays.
                            if (selectedFloor.equals(floor)) {
                                Logger.log("cg", "onCameraMove addTileProvider2");
                                final String finalBuildingId = buildingId;
                                final long finalMapId = timestamp;
                                final String finalFloor = floor;
                                final int minZoom = minzoom;
                                final int maxZoom = maxzoom;
                                final int buildingIndex = i;
                                // Uses 256x256 tiles. Returning null from getTileUrl means no tile
                                // for that coordinate, which is used below for zooms out of range
                                // and for URL errors.
                                UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {

                                    @Override
                                    public URL getTileUrl(int x, int y, int zoom) {
                                        // The merged minimum from buildingMinZoom takes precedence
                                        // over this entry's own min zoom, while the maximum is
                                        // always the entry's own. Example: merged min 15 and entry
                                        // range 17 to 20 means zoom 16 is requested and 21 is not.
                                        if (buildingMinZoom.get(finalBuildingId + "_" + finalMapId + "_" + finalFloor) != null) {
                                            if (!isZoomInRange(x, y, zoom, buildingMinZoom.get(finalBuildingId + "_" + finalMapId + "_" + finalFloor), maxZoom)) {
                                                Logger.log("cg", "TileProvider0 zoom=" + zoom);
                                                return null;
                                            }
                                        } else {
                                            if (!isZoomInRange(x, y, zoom, minZoom, maxZoom)) {
                                                Logger.log("cg", "TileProvider0 zoom=" + zoom);
                                                return null;
                                            }
                                        }
                                        try {
                                            // Request parameters are tile column x, row y, zoom,
                                            // building, floor and mapId, plus session values from
                                            // Constants; clientType is cast to int.
                                            String urlTag = Constants.MBTILES_REQ_API + "?cloumn=" + x + "&row=" + y + "&zoom=" + zoom + "&buildingId=" + finalBuildingId + "&floor=" + finalFloor + "&token=" + Constants.online_token +
                                                    "&userId=" + Constants.shortNum + "&resourceId=" + (int) Constants.clientType + "&type=" + 1 + "&mapId=" + finalMapId;
                                            Logger.log("cg", "tesTileProvider" + buildingIndex + " urlString=" + urlTag + "x=" + x + "y=" + y + "zoom=" + zoom);
                                            return new URL(urlTag);
                                        } catch (Exception e) {
                                            Logger.log("cg", "tesTileProvider1 error=" + e.toString());
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }
                                };
                                // The overlay is stored under the entry key so later passes find
                                // it and do not add it twice.
                                TileOverlay tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
                                tileOverlay.setVisible(true);
                                tileOverlays.put(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3], tileOverlay);
                                Logger.log("cg", "addTileProviderMap add buildingId=" + buildingId + "selectFloor=" + selectedFloor
                                        + "points=" + points[0] + points[1] + points[2] + points[3]);
                            }
                        } else if (!selectedFloor.equals(floor)) {
                            if (tileOverlays.get(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3]) != null) {
                                Logger.log("cg", "addTileProviderMap remove1"
                                        + " buildingId=" + buildingId + "selectFloor=" + selectedFloor+"removedfloor="+floor);
                                tileOverlays.get(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3])
                                        .setVisible(false);
                                tileOverlays.get(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3])
                                        .clearTileCache();
                                tileOverlays.get(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3])
                                        .remove();
                                tileOverlays.remove(buildingId + timestamp + floor + points[0] + points[1] + points[2] + points[3]);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("cg","onCameraMove4 error="+e.toString());
            e.printStackTrace();
        }
    }



    /**
     * Shapes and labels added by the add* helpers are kept here; animateToLocation does not clear
     * these lists.
     */
    List<Polygon>polygons = new ArrayList<>();
    List<Circle>areaCircles = new ArrayList<>();
    List<Polyline>polylines = new ArrayList<>();
    List<Marker> allMarkers = new ArrayList<>();
    /**
     * Adds a filled circle of meterRadius metres at zIndex 3 and, when tagValue is non-empty, a
     * centred text label marker; tagValue must not be null. All colour strings must parse with
     * Color.parseColor. The circle goes to areaCircles and the label to allMarkers.
     */
    public void addCircleMarker(GoogleMap googleMapLocal,LatLng visibleLatlng,double meterRadius,double strokeWidth,
                                String colorString,String strokeColorString,String textColor,String tagBackgroundColor,String tagValue ){
        Circle circle = googleMapLocal.addCircle(new CircleOptions()
                .center(visibleLatlng)
                .radius(meterRadius)
                .strokeWidth((float) strokeWidth)
                .strokeColor(Color.parseColor(strokeColorString))
                .fillColor(Color.parseColor(colorString))
                .clickable(true).zIndex(3));
        Marker locationMarker = null;
        MarkerOptions locationmarkerOpt = new MarkerOptions().position(visibleLatlng);
        locationmarkerOpt.draggable(true);
        if(!tagValue.equals("")) {
            addTextMarkerIcon(locationmarkerOpt, tagValue, textColor, tagBackgroundColor);
            locationMarker = googleMapLocal.addMarker(locationmarkerOpt);
            allMarkers.add(locationMarker);
        }
        areaCircles.add(circle);
    }
    /**
     * Draws a clickable polygon through the points in order at zIndex 3. visibleLatlng may be
     * null, which skips the label; an empty tagValue also skips it.
     */
    public void addPolygonArea(GoogleMap googleMapLocal, LatLng visibleLatlng, List<LatLng> latLngList, double strokeWidth,
                               String colorString, String strokeColorString, String textColor, String tagBackgroundColor, String tagValue){

        PolygonOptions polygonOptions = new PolygonOptions();
        for (int i = 0; i < latLngList.size(); i++) {
            polygonOptions.add(latLngList.get(i));
        }

        Polygon polygon = googleMapLocal.addPolygon(polygonOptions.strokeWidth((float) strokeWidth)
                .strokeColor(Color.parseColor(strokeColorString))
                .fillColor(Color.parseColor(colorString))
                .clickable(true).zIndex(3));
        Marker locationMarker = null;
        if(visibleLatlng!=null) {
            MarkerOptions locationmarkerOpt = new MarkerOptions().position(visibleLatlng);
            locationmarkerOpt.draggable(true);
            if (!tagValue.equals("")) {
                addTextMarkerIcon(locationmarkerOpt, tagValue, textColor, tagBackgroundColor);
                locationMarker = googleMapLocal.addMarker(locationmarkerOpt);
                allMarkers.add(locationMarker);
            }
        }
        polygons.add(polygon);
    }
    /**
     * latLngList needs at least two points. The bearing of the last segment, from
     * calculateBearing, rotates a flat arrow marker at the final point, anchored at (0.5, 0.7).
     * The line has round joints and zIndex 3.
     */
    public void addPolylineWithArrow(GoogleMap googleMapLocal, List<LatLng> latLngList, double strokeWidth, String strokeColorString){


        PolylineOptions polylineOptions = new PolylineOptions();
        for (int i = 0; i < latLngList.size(); i++) {
            polylineOptions.add(latLngList.get(i));
        }

        polylineOptions.zIndex(3);
        polylineOptions.color(Color.parseColor(strokeColorString));
        polylineOptions.width((float) strokeWidth);
        Polyline polyline = googleMapLocal.addPolyline(polylineOptions);
        polyline.setJointType(JointType.ROUND);
        polylines.add(polyline);

        double rotationAngle = calculateBearing(latLngList.get(latLngList.size() - 2),latLngList.get(latLngList.size() - 1));
        MarkerOptions markerOpt = new MarkerOptions().position(latLngList.get(latLngList.size() - 1));
        markerOpt.anchor(0.5f, 0.7f);
        markerOpt.rotation((float) rotationAngle);
        markerOpt.flat(true);
        addArrowMarker(markerOpt, strokeColorString);
        Marker textMarker = googleMapLocal.addMarker(markerOpt);
        allMarkers.add(textMarker);
    }


    /**
     * Floor list callback. It redraws overlays right away, so the old floor's tiles are removed
     * and the new floor's added in one pass; floorAdapter must already exist.
     */
    public void onFloorSelected(String floor) {
        selectedFloor = floor;
        int pos = floorAdapter.selectFloor(selectedFloor);
        updateMapOverlays();
    }
    /**
     * Inclusive at both ends, and x and y do not affect the result. Example: min 15 and max 20
     * accept 15 and 20 and reject 14 and 21.
     */
    public boolean isZoomInRange(int x, int y, int zoom, int minzoom, int maxzoom) {
        if ((zoom >= minzoom && zoom <= maxzoom)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves the last two hex digits of a nine-character string to just after the "#": "#11223344"
     * becomes "#44112233", which Color.parseColor reads with alpha first. Strings of any other
     * length pass through unchanged.
     */
    public String toHexColor(String argb) {
        if (argb.length() == 9) {
            return "#" + argb.substring(7) + argb.substring(1, 7);
        } else {
            return argb;
        }
    }

    /**
     * Returns the min zoom of the first floor entry, in building and list order, whose bounds
     * contain the point, widened to float; it returns 0 when none does, which animateToLocation
     * treats as not found.
     */
    public float getBuildingMinZoom(double latitude, double longitude) {
        LatLng point= new LatLng(latitude, longitude);
        Logger.log("cg", "onCameraMove mbtilesBuildings=" + buildings.size());
        for (int i = 0; i < buildings.size(); i++) {
            List<DataPoint> entries = buildings.get(i).getEntries();
            for (int j = 0; j < entries.size(); j++) {
                DataPoint entry = entries.get(j);
                double[] points = entry.getValues();
                int minzoom  =entry.getStartIndex();
                int maxzoom = entry.getEndIndex();
                String floor = entry.getLabel();
                List<LatLng> latLngs = new ArrayList<>();
                LatLng southwest = new LatLng(points[1], points[0]);
                LatLng northeast = new LatLng(points[3], points[2]);
                latLngs.add(southwest);
                latLngs.add(northeast);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latLng : latLngs) {
                    builder = builder.include(latLng);
                }
                LatLngBounds loadArea = builder.build();
                if (AreaOverlapUtil.isLocationInBuilding(point,loadArea)) {
                    return  minzoom;
                }
            }
        }
        return  0.0f;
    }

    /**
     * Returns the ids of buildings that have at least one floor entry intersecting the cached
     * visible region at a camera zoom at or above that entry's min zoom. Each id appears once, in
     * building order; the result is empty on any error.
     */
    public Vector<String> getVisibleBuildings() {
        Vector<String> bindex = new Vector<>();
        try {
            if (visibleRegion == null) {
                visibleRegion = googleMap.getProjection().getVisibleRegion();
            }
            for (int i = 0; i < buildings.size(); i++) {
                Group buildingGroup = buildings.get(i);
                String buildingId = buildingGroup.getGroupName();
                List<DataPoint> entries = buildingGroup.getEntries();
                for (int j = 0; j < entries.size(); j++) {
                    DataPoint entry = entries.get(j);
                    double[] points = entry.getValues();
                    int minzoom = entry.getStartIndex();
                    entry.getEndIndex();
                    String floor = entry.getLabel();
                    List<LatLng> latLngs = new ArrayList<>();
                    LatLng southwest = new LatLng(points[1], points[0]);
                    LatLng northeast = new LatLng(points[3], points[2]);
                    latLngs.add(southwest);
                    latLngs.add(northeast);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngs) {
                        builder = builder.include(latLng);
                    }
                    LatLngBounds loadArea = builder.build();
                    boolean isIntersect = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, loadArea);
                    Logger.log("cg", "onCameraMove isInVisibleLatlngBounds=" + isIntersect
                            + "buildingId=" + buildingId + "floor=" + floor + "minzoom=" + minzoom);
                    if (isIntersect) {
                        float myZoom = googleMap.getCameraPosition().zoom;
                        if (!bindex.contains(buildingId) && (minzoom <= myZoom)) {
                            bindex.add(buildingId);
                        }
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        return bindex;
    }

    /**
     * Applies the same test to each floor entry and collects distinct labels across all visible
     * buildings, then sorts them with SortUtils.floorComparator. updateMapOverlays compares this
     * sorted Vector with floors.
     */
    public Vector<String> getVisibleFloors() {
        Vector<String> showfloors = new Vector<>();
        try {
            if (visibleRegion == null) {
                visibleRegion = googleMap.getProjection().getVisibleRegion();
            }
            for (int i = 0; i < buildings.size(); i++) {
                Group buildingGroup = buildings.get(i);
                String buildingId = buildingGroup.getGroupName();
                List<DataPoint> entries = buildingGroup.getEntries();
                for (int j = 0; j < entries.size(); j++) {
                    DataPoint entry = entries.get(j);
                    double[] points = entry.getValues();
                    int minzoom = entry.getStartIndex();
                    entry.getEndIndex();
                    String floor = entry.getLabel();
                    List<LatLng> latLngs = new ArrayList<>();
                    LatLng southwest = new LatLng(points[1], points[0]);
                    LatLng northeast = new LatLng(points[3], points[2]);
                    latLngs.add(southwest);
                    latLngs.add(northeast);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngs) {
                        builder = builder.include(latLng);
                    }
                    LatLngBounds loadArea = builder.build();
                    float myZoom = googleMap.getCameraPosition().zoom;
                    boolean isIntersect = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, loadArea);
                    Logger.log("cg", "getShowingFloors isInVisibleLatlngBounds=" + isIntersect
                            + "buildingId=" + buildingId + "floor=" + floor + "minzoom=" + minzoom + "localzoom=" + myZoom);
                    if (isIntersect && !showfloors.contains(floor) && (minzoom <= myZoom)) {
                        showfloors.add(floor);
                    }
                }
            }
            Collections.sort(showfloors, SortUtils.floorComparator);
        } catch (Exception e) { e.printStackTrace(); }
        return showfloors;
    }

    /**
     * Animates to the point at the given zoom; errors, including a null map, are swallowed.
     */
    public void moveCameraTo(double latitude, double longitude, float zoom) {
        try {
            LatLng latlng = new LatLng(latitude, longitude);
            Logger.log("cg", "test zoom animateLatLng=" + zoom);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, zoom);
            googleMap.animateCamera(cameraUpdate);
        } catch (Exception e) {}
    }

    /**
     * Clears markers and circles, rebuilds the destination marker, then animates the camera to it.
     * The zoom starts as getZoomForDistance(radius), becomes the containing building's min zoom
     * when that is above 0, and becomes the current zoom when isNeedUpdateZoom is false and the
     * map is above zoom 10. Example: radius 0 gives 19, inside a building with min zoom 17 it
     * becomes 17, and a later call with false at zoom 18 keeps 18.
     */
    public void animateToLocation(boolean isNeedUpdateZoom) {
        Logger.log("samreed", "animateLatLng");
        // With nothing drawn yet the computed zoom is forced, so the first placement never keeps
        // the map's starting zoom.
        if(markers.size()==0&&senderMarker==null) {
            isNeedUpdateZoom = true;
        }

        while (markers.size()>0){
            markers.get(0).remove();
            markers.remove(0);
        }

        while (circles.size()>0){
            circles.get(0).remove();
            circles.remove(0);
        }

        // Resetting the type makes updateSenderMarker rebuild the marker.
        alertSenderMarkerType=-1;
        MarkerOptions markerOpt = new MarkerOptions();
        markerOpt.draggable(false);

        LatLng latlng = new LatLng(destLatitude,destLongitude);
        double lat = destLatitude;
        double lng = destLongitude;
        Logger.log("tomwheeler", "destlatitude="+lat+"destlongitude="+lng);
        updateSenderMarker();
        float zoom_distance = getZoomForDistance(radius);
        if(isInAnyBuilding(lat, lng)){
            float zoom = getBuildingMinZoom(lat, lng);
            if(zoom>0.0f) {
                zoom_distance = zoom;
            }
        }
        if(!isNeedUpdateZoom && googleMap.getCameraPosition().zoom>10){
            zoom_distance = googleMap.getCameraPosition().zoom;
        }
        
        Logger.log("tomwheeler", "test zoom="+zoom_distance+"radius="+radius+"isNeedUpdateZoom="+isNeedUpdateZoom);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, zoom_distance);
        googleMap.animateCamera(cameraUpdate);
        if (locationInfo != null && !locationInfo.equals("")) {
            locationInfoText.setVisibility(View.VISIBLE);
            locationInfoText.setText(locationInfo);
        } else {
            locationInfoText.setVisibility(View.GONE);
        }
        // Overlays are refreshed here only while following; after a user move, the camera-move
        // listener drives them instead.
        if (followLocation) {
            updateMapOverlays();
        }
    }
    /**
     * Set to 1 once the destination marker is drawn, and to -1 while animateToLocation rebuilds
     * it.
     */
    int alertSenderMarkerType = 0;
    /**
     * Lays out a view that is not attached to any window and draws it into an ARGB_8888 bitmap of
     * its laid-out size. On a freshly inflated view the measured size is 0, and 0 as a MeasureSpec
     * means UNSPECIFIED, so measure gives the view its content size. Content that measures 0 wide
     * or high makes createBitmap throw.
     */
    public Bitmap viewToBitmap(Context context, View view) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        view.setLayoutParams(new ViewGroup.LayoutParams(view
                .getMeasuredWidth(), view.getMeasuredHeight()));
        view.measure(view.getMeasuredWidth(), view.getMeasuredHeight());
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        view.draw(canvas);
        Logger.log("tomwheeler", "bitmap="+view.getMeasuredWidth()+"h="+view.getMeasuredHeight());
        return bmp;
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in onCreate, so the static list stops referring to this
        // activity.
        MusterEventDetailsActivity.eventListeners.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Text for the location bar, set from address in initMap and shown or hidden by
     * animateToLocation.
     */
    String locationInfo = "";
    @Override
    public void eventEnd(String obj) {
        try {
            JSONObject req_json = new JSONObject((new String(obj)).trim());
            long muster_id = req_json.getLong("muster_id");
            if (musterId!=0&&muster_id == musterId){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The remaining muster callbacks need no action on this screen.
     */
    @Override
    public void eventStart(String obj) {
    }

    @Override
    public void musterReportInfo(String obj) {
    }

    @Override
    public void musterReportRes(String obj) {
    }

    @Override
    public void musterUserListUpdate() {
    }

    @Override
    public void offlineChanged() {}

    @Override
    public void offlineSubmit(MusterUser musterUser) {}

    @Override
    public void offlineSubmit(List<MusterUser> musterUsers) {}

    /**
     * Back first closes the map-type popup, then overlayView, and only then leaves; leaving clears
     * ChatActivity.checkInPending, as the header back button does.
     */
    @Override
    public void onBackPressed() {
        if(mapTypeSelectView!=null && mapTypeSelectView.getVisibility()==View.VISIBLE) {
            mapTypeSelectView.setVisibility(View.GONE);
            return;
        }
        if(overlayView!=null && overlayView.getVisibility()==View.VISIBLE) {
            overlayView.setVisibility(View.GONE);
            return;
        }
        ChatActivity.checkInPending = false;
        super.onBackPressed();
    }

    /**
     * Handles the header back button registered in initListeners; it clears the same pending flag
     * as onBackPressed.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                ChatActivity.checkInPending = false;
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean result = true;
        if (grantResults.length > 0) {
            if (requestCode == 1) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                    }
                }
                if (!result) {
                    // When both rationales are true, nothing is shown, and the next tap asks
                    // again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    } else {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SeeMuterLocationActivity.this);
                        builder.setMessageRes(R.string.permission_request_info5);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.open_gps_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Logger.log("tw", "startActivity 1");
                                    Intent intent = new Intent();
                                    // NEW_TASK lets the settings page open as its own task from
                                    // the dialog callback.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    Logger.log("tw", "startActivity 2");
                                } catch (Exception e) {
                                    Logger.log("tw", "startActivity error=" + e.toString());
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.buildAlertDialog().show();
                        return;
                    }
                } else {
                    if ((!Constants.isLocationEnabled())) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SeeMuterLocationActivity.this);
                        builder.setMessageRes(R.string.open_gps_info);
                        builder.setTitleRes(R.string.gps_dialog_title);
                        builder.setPositiveButtonRes(R.string.open_gps_button, new DialogInterface.OnClickListener() {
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
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        Dialog dialog = builder.buildAlertDialog();
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Runs on every return. It records this activity in Constants.mContext, closes it when
        // Constants.isActive is false, and, when NoticeSender.handler exists, resets
        // Constants.backgroundUnReadCount and sends that handler message 5.
        Constants.mContext = SeeMuterLocationActivity.this;
        if(backButton!=null) {
            backButton.setFocusable(true);
            backButton.requestFocus();
        }
        super.onResume();
        if (!Constants.isActive) {
            finish();
        }
        if (NoticeSender.handler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.handler.sendMessage(msg);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
