/*
 * Lets the user pick a reunification site location on a map and returns or sends it. A map tap or
 * a pin drag sets selectedPoint, and the send button hands its coordinates to NoticeSender.
 * MyHandler applies server replies: it polls for the site map every five seconds, redraws shapes,
 * assets and staff positions through drawMap, shows site details, and closes the screen after a
 * successful save. Every camera move runs refreshTileOverlays, which finds the building floors in
 * view, keeps the floor picker and selectedFloor in step through updateFloorList, and adds or
 * removes one tile overlay for each visible data point on the selected floor. On back, the chosen
 * point and its floor go to the caller as the activity result.
 */
package com.zallania.jalsatec.reunification.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.adapter.FloorAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.PlaceInfo;
import com.zallania.jalsatec.entity.Group;
import com.zallania.jalsatec.entity.Location2;
import com.zallania.jalsatec.entity.DataPoint;
import com.zallania.jalsatec.entity.LocationInfo3;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.reunification.myView.MyMapInfoView;
import com.zallania.jalsatec.utils.AreaOverlapUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import logging.DebugLog;

public class ChooseReunificationSiteActivity extends BaseFragmentActivity implements View.OnClickListener{
    View tipsView;
    TextView send;
    TextView leftText;
    TextView infoText;
    View searchResultView;
    View mapTypeView;
    View mapTypeBgView;
    ImageView backButton;
    ImageView closeTipsButton;
    ImageView changeMapTypeButton;
    ImageView closeMapTypeButton;
    ImageView mapDefaultButton;
    ImageView satelliteButton;
    View progressView;
    TextView siteNameText;
    TextView siteDetailText;
    View bottomSiteView;
    /**
     * Asset whose marker shows its name bubble, or null when none is selected; selection is
     * compared by id, not by reference.
     */
    public Location2 selectedAsset;
    private GoogleMap googleMap;
    private MarkerOptions markerOptions;
    /**
     * The single location pin. Each method that places a pin first removes this one, so at most
     * one pin is on the map.
     */
    Marker tipMarker;
    /**
     * Static so the handler can be reached without an instance reference. Both onDestroy and
     * onBackPressed set it to null.
     */
    public static MyHandler activityHandler;
    /**
     * Keyed by icon URL and static, so downloaded icons survive across instances of this screen
     * and across redraws of the same assets.
     */
    public static  Map<String,Bitmap> bitmapCache=new HashMap<>();    //地图marker图片缓存map
    /**
     * Last visible region of the map. refreshTileOverlays refreshes it on every camera move, and
     * the floor lookups fill it only when it is still null.
     */
    VisibleRegion visibleRegion;
    final String tag = "ChooseReunificationSiteActivity";
    View floorView;
    View scrollUpView;
    View scrollDownView;
    LinearLayout floorListParent;
    ListView floorListView;
    FloorAdapter floorAdapter;
    /**
     * Every map object drawMap creates is kept in one of these lists, so the next redraw can
     * remove all of them before it draws again.
     */
    List<Polygon> polygons = new ArrayList<>();
    List<Circle> circles = new ArrayList<>();
    List<Polyline> polylines = new ArrayList<>();
    List<Marker> textMarkers =new ArrayList<>();
    List<Marker> assetMarkers =new ArrayList<>();
    List<Marker> viewMarkers =new ArrayList<>();
    List<Marker> siteMarkers =new ArrayList<>();

    /**
     * The chosen point. A latitude and longitude of both zero means nothing has been chosen yet;
     * onClick and drawMap test for that.
     */
    LocationInfo3 selectedPoint = new LocationInfo3();
    /**
     * Centres the camera on the site. The site coordinates from
     * ReunificationOperateActivity.currentInfo take precedence over the building coordinates read
     * from the intent.
     */
    private void initMapView(GoogleMap map) {
        if (ReunificationOperateActivity.currentInfo != null) {
            buildingLatitude = ReunificationOperateActivity.currentInfo.getLatitude();
            buildingLongitude = ReunificationOperateActivity.currentInfo.getLongitude();

        }
        // The zoom is one level past the smallest tile zoom, so floor tiles can show at once. With
        // minMbtilesZoom 16 the camera goes to 17; when it is still 0, the default of 17 is used.
        if (buildingLatitude != 0.0 && buildingLongitude != 0.0) {
            LatLng mapCicle = new LatLng(buildingLatitude, buildingLongitude);
            int zoom = 17;
            if (minMbtilesZoom != 0) {
                zoom = minMbtilesZoom + 1;
            }
            Logger.log(tag, "initMapView zoom=" + zoom + " minMbtilesBuildingZoom=" + minMbtilesZoom);
            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(mapCicle).zoom(zoom).bearing(1).tilt(0).build()));
        } else {
            // With no coordinates at all, a fixed wide view at zoom 4 is shown.
            LatLng mapCicle = new LatLng(39.0, -100);
            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(mapCicle).zoom(4).bearing(1).tilt(0).build()));
        }

    }
    /**
     * 加载箭头marker 的图标
     *
     * @param markerOptions 箭头marker的选项
     * @param color 箭头颜色
     */
    private void setArrowIcon(MarkerOptions markerOptions, String color) {
        // Layer 0 of the marker background must be a RotateDrawable that wraps a GradientDrawable;
        // the casts fail with ClassCastException for any other layout. Only the inner shape is
        // recoloured, so the rotation set in the layout is kept.
        View arrowMarkerView = LayoutInflater.from(this).inflate(R.layout.arrow_marker, null);
        TextView tvMarker = arrowMarkerView.findViewById(R.id.iv_marker);
        LayerDrawable drawable = (LayerDrawable) tvMarker.getBackground();
        RotateDrawable rotateDrawable = (RotateDrawable) drawable.getDrawable(0);
        GradientDrawable drawable1 = (GradientDrawable) rotateDrawable.getDrawable();
        drawable1.setColor(Color.parseColor(color));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, arrowMarkerView)));
    }
    /**
     * 设置文字marker的图标
     *
     * @param markerOptions
     * @param name
     * @param textColor
     * @param textBgColor
     */
    private void setTextIcon(MarkerOptions markerOptions, String name, String textColor, String textBgColor) {
        // The inflated view is turned into a bitmap by viewToBitmap, so the marker is a fixed
        // image; later changes to the TextView do not reach the map.
        View textMarkerView = LayoutInflater.from(this).inflate(R.layout.text_marker_item, null);
        TextView tvMarker = textMarkerView.findViewById(R.id.tv_marker);
        tvMarker.setText(name);
        tvMarker.setTextColor(Color.parseColor(textColor));
        tvMarker.setBackgroundColor(Color.parseColor(textBgColor));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, textMarkerView)));
        markerOptions.anchor(0.5f, 0.5f);
    }
    /**
     * Sets dragging on and gives the options the map_mark_icon image, scaled to the marker width
     * and height dimens. Callers that set draggable(false) first still end up with a draggable
     * pin, because this runs after them.
     */
    private void setMapMarkIcon(GoogleMap map, MarkerOptions markerOptions, String markName, int resId) {
        markerOptions.draggable(true);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_icon);
        int bitmapWidth = getResources().getDimensionPixelOffset(R.dimen.aelection_location_map_marker_width);
        int bitmapHeight = getResources().getDimensionPixelOffset(R.dimen.aelection_location_map_marker_height);
        bitmap = scaleBitmap(bitmap, bitmapWidth, bitmapHeight);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

    }
    /**
     * Must run before initListener, which sets click listeners on the send and back views found
     * here.
     */
    private void initHeadView() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        send = (TextView) findViewById(R.id.tv_send);
        leftText = (TextView) findViewById(R.id.tv_common_left);
        TextView title = (TextView) findViewById(R.id.tv_common_title);
        send.setVisibility(View.VISIBLE);
        title.setText(R.string.REUNIFY_site_str3);

        // In auto-start mode the button reads Next and can be pressed at once. Otherwise it reads
        // Save and stays grey and disabled until a map tap enables it.
        if(getIntent().getBooleanExtra("isAutoStart",false)){
            send.setText(R.string.Next);
            send.setTextColor(Color.parseColor("#ff029AE4"));
            send.setEnabled(true);

        }else{
            send.setText(R.string.Save);
            send.setEnabled(false);
            send.setTextColor(Color.parseColor("#BFBFBF"));
        }
    }
    /**
     * Building coordinates from the intent. Zero in both means none were given; MyHandler then
     * centres the map once the site details arrive.
     */
    double buildingLatitude = 0;
    double buildingLongitude = 0;
    double selectLatitude = 0;
    /**
     * Floor reported with the chosen point. It starts from the intent extra and is recomputed by
     * getSelectedPointFloor after each tap or drag.
     */
    String senderFloor = "";
    double selectLongitude = 0;
    /**
     * Floor whose tiles are drawn and which the floor picker highlights. The empty string means
     * not chosen yet; refreshTileOverlays then fills it in.
     */
    String selectedFloor = "";
    /**
     * 计算两点间的角度的小工具
     *
     * @param from
     * @param to
     * @return
     */
    private double bearingBetween(LatLng from, LatLng to) {
        // Returns the compass bearing in degrees from one point to another. It gets the raw angle
        // from spherical trigonometry, then fixes the quadrant from the signs of the latitude and
        // longitude differences.
        double fromLatitude = from.latitude;
        double fromLongitude = from.longitude;
        double toLatitude = to.latitude;
        double toLongitude = to.longitude;
        // Coordinates are scaled by 360000 and truncated after adding 0.5, so points closer than
        // about 1/360000 degree count as equal in the comparisons below.
        int fromLatE6 = (int) (fromLatitude * 360000.0 + 0.5);
        int toLatE6 = (int) (toLatitude * 360000.0 + 0.5);
        int fromLongE6 = (int) (fromLongitude * 360000.0 + 0.5);
        int toLongE6 = (int) (toLongitude * 360000.0 + 0.5);
        double bearing=0;
        double lat1 = Math.toRadians(fromLatitude);
        double lng1 = Math.toRadians(fromLongitude);
        double lat2 = Math.toRadians(toLatitude);
        double lng2 = Math.toRadians(toLongitude);
        // The same point gives bearing 0, which also keeps the division by sin(angle) below away
        // from zero.
        if (fromLatE6 == toLatE6 && fromLongE6 == toLongE6) {
            return 0;
        }

        // Same longitude: due south gives 180 and due north gives 0, with no trigonometry needed.
        if (fromLongE6 == toLongE6) {
            return fromLatE6 > toLatE6 ? 180 : 0;
        }

        double dLng = lng2 - lng1;

        // Great-circle angle between the points from the spherical law of cosines. It is the
        // divisor in the sine rule on the next step.
        double angle = Math.acos(Math.sin(lat2) * Math.sin(lat1)
                + Math.cos(lat2) * Math.cos(lat1) * Math.cos(dLng));
        // The sine rule gives the bearing, but asin only returns values from -90 to 90, so the
        // quadrant must be fixed afterwards.
        bearing = Math.toDegrees(Math.asin(Math.cos(lat2) * Math.sin(dLng) / Math.sin(angle)));

        // North-east keeps the raw value, south-east and south-west use 180 minus it, north-west
        // adds 360. From (1,0) to (0,1) the raw value is about 45, which becomes 135; from (0,0)
        // to (1,-1) it is about -45, which becomes 315.
        if (toLatE6 > fromLatE6 && toLongE6 > fromLongE6) {
            ;
        } else if (toLatE6 < fromLatE6 && toLongE6 < fromLongE6) {
            bearing = 180 - bearing;
        } else if (toLatE6 < fromLatE6 && toLongE6 > fromLongE6) {
            bearing = 180 - bearing;
        } else if (toLatE6 > fromLatE6 && toLongE6 < fromLongE6) {
            bearing = 360 + bearing;
        }

        return bearing;
    }
    /**
     * 加载view类型marker标记
     *
     * @param latlng
     * @param contentView
     */
    public void addViewMarker(LatLng latlng, View contentView, MyMapInfoView adapter, float anchordX, float anchordY) {
        // Draws a view as a bitmap marker at the given anchor and keeps it in viewMarkers, which
        // drawMap clears. The adapter argument is not used here.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latlng);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, contentView)));
        markerOptions.anchor(anchordX, anchordY);
        Marker makerView = googleMap.addMarker(markerOptions);
        viewMarkers.add(makerView);
    }
    /**
     * Turns a 9-character colour written as #RRGGBBAA into the #AARRGGBB order that
     * Color.parseColor reads, by moving the last two hex digits to the front: "#11223344" becomes
     * "#44112233". Strings of any other length are returned unchanged.
     */
    public String toColorHex(String colorHex) {
        String returnString = colorHex;

        if (colorHex.length() == 9) {
            returnString = "#" + colorHex.substring(7) + colorHex.substring(1, 7);
        }
        return returnString;


    }
    /**
     * Returns the current selectedFloor as soon as any data point of any building passes
     * AreaOverlapUtil.isInVisibleLatlngBounds against the visible region. It returns "" when none
     * passes or when an exception occurs, for example while the map is not ready.
     */
    public String getSelectedPointFloor(){
        String selectedPointFloor = "";
        try {
            // Uses the region cached by the last camera move. It is fetched here only when none
            // has been cached yet.
            if (visibleRegion == null) {
                visibleRegion = googleMap.getProjection().getVisibleRegion();
            }

            double latitude = selectedPoint.getLatitude();
            double longitude = selectedPoint.getLongitude();

            LatLng selectedLatlng = new LatLng(latitude, longitude);
            for (int i = 0; i < buildings.size(); i++) {

                Group mapGroup = buildings.get(i);
                String mapId = mapGroup.getId();
                List<DataPoint> list = mapGroup.getDataPoints();
                for (int j = 0; j < list.size(); j++) {
                    DataPoint dataPoint = list.get(j);
                    double[] points = dataPoint.getBounds();
                    int minzoom = dataPoint.getMinZoom();
                    int maxzoom = dataPoint.getMaxZoom();
                    String floor = dataPoint.getFloor();
                    List<LatLng> latlngs = new ArrayList<>();
                    // Bounds hold longitude before latitude: index 1 and 0 give one corner, index
                    // 3 and 2 the other. Passing both corners through the builder yields a box
                    // whatever their order.
                    LatLng latlng = new LatLng(points[1], points[0]);
                    LatLng latlng2 = new LatLng(points[3], points[2]);
                    latlngs.add(latlng);
                    latlngs.add(latlng2);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng point : latlngs) {
                        builder = builder.include(point);//build()方法完成,生成LatLngBounds
                    }
                    LatLngBounds latLngBounds = builder.build();

                    boolean isLocationinBuilding = AreaOverlapUtil.isLocationInBuilding(selectedLatlng, latLngBounds);
                    boolean isLocationinVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, latLngBounds);
                    Logger.log("cg","onCameraMove isInVisibleLatlngBounds=" + isLocationinVisibleLatlngBounds + "buildingId=" + mapId + "floor=" + floor  + "minzoom=" + minzoom);
                    // The first match ends both loops, so later buildings are not checked.
                    if (isLocationinVisibleLatlngBounds) {
                        selectedPointFloor = selectedFloor;
                        Logger.log("cg","getSelectedPointFloor=" + selectedPointFloor);
                        return selectedPointFloor;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.log("cg","getSelectedPointFloor=" + selectedPointFloor);

        return selectedPointFloor;
    }
    /**
     * Collects the ids of buildings that have a data point passing the visibility check at a zoom
     * no lower than that data point's minimum zoom. Each id appears once, in the order it is first
     * found.
     */
    public Vector<String> getVisibleBuildings() {
        Vector<String> buildings_tmp = new Vector<>();
        try {
            if (visibleRegion == null) {
                visibleRegion = googleMap.getProjection().getVisibleRegion();
            }
            for (int i = 0; i < buildings.size(); i++) {

                Group mapGroup = buildings.get(i);
                String mapId = mapGroup.getId();
                List<DataPoint> list = mapGroup.getDataPoints();
                for (int j = 0; j < list.size(); j++) {
                    DataPoint dataPoint = list.get(j);
                    double[] points = dataPoint.getBounds();
                    int minzoom = dataPoint.getMinZoom();
                    int maxzoom = dataPoint.getMaxZoom();
                    String floor = dataPoint.getFloor();
                    List<LatLng> latlngs = new ArrayList<>();
                    LatLng latlng = new LatLng(points[1], points[0]);
                    LatLng latlng2 = new LatLng(points[3], points[2]);
                    latlngs.add(latlng);
                    latlngs.add(latlng2);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng point : latlngs) {
                        builder = builder.include(point);//build()方法完成,生成LatLngBounds
                    }
                    LatLngBounds latLngBounds = builder.build();
                    boolean isLocationinVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, latLngBounds);
                    Logger.log("cg","onCameraMove isInVisibleLatlngBounds=" + isLocationinVisibleLatlngBounds + "buildingId=" + mapId + "floor=" + floor  + "minzoom=" + minzoom);
                    if (isLocationinVisibleLatlngBounds) {
                        float currentZoom = googleMap.getCameraPosition().zoom;

                        // A data point whose minzoom is above the current camera zoom is ignored.
                        // With minzoom 18 at camera zoom 17.5, its building is left out.
                        if (!buildings_tmp.contains(mapId) && minzoom <= currentZoom ) {
                            buildings_tmp.add(mapId);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return  buildings_tmp;
    }
    /**
     * Same scan as getVisibleBuildings, but it collects distinct floor names and sorts them with
     * SortUtils.floorComparator. refreshTileOverlays compares this result with floorList, in
     * order, to detect a floor change.
     */
    public Vector<String> getVisibleFloors() {
        Vector<String> floors = new Vector<>();
        try {
            if (visibleRegion == null) {
                visibleRegion = googleMap.getProjection().getVisibleRegion();
            }
            for (int i = 0; i < buildings.size(); i++) {

                Group mapGroup = buildings.get(i);
                String mapId = mapGroup.getId();
                List<DataPoint> list = mapGroup.getDataPoints();
                for (int j = 0; j < list.size(); j++) {
                    DataPoint dataPoint = list.get(j);
                    double[] points = dataPoint.getBounds();
                    int minzoom = dataPoint.getMinZoom();
                    int maxzoom = dataPoint.getMaxZoom();
                    String floor = dataPoint.getFloor();
                    List<LatLng> latlngs = new ArrayList<>();
                    LatLng latlng = new LatLng(points[1], points[0]);
                    LatLng latlng2 = new LatLng(points[3], points[2]);
                    latlngs.add(latlng);
                    latlngs.add(latlng2);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng point : latlngs) {
                        builder = builder.include(point);//build()方法完成,生成LatLngBounds
                    }
                    LatLngBounds latLngBounds = builder.build();
                    boolean isLocationinVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, latLngBounds);
                    Logger.log("cg","onCameraMove isInVisibleLatlngBounds=" + isLocationinVisibleLatlngBounds + "buildingId=" + mapId + "floor=" + floor  + "minzoom=" + minzoom);
                    if (isLocationinVisibleLatlngBounds) {
                        float currentZoom = googleMap.getCameraPosition().zoom;

                        if (!floors.contains(floor) && minzoom <= currentZoom) {
                            floors.add(floor);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Sorting makes the result comparable by order with floorList, and it fixes the order that
        // the backward and forward scans in getShowingMinFloor depend on.
        Collections.sort(floors,SortUtils.floorComparator);
        return  floors;
    }

    /**
     * Picks a default floor name for the given region, or for the live region when it is null. It
     * collects the visible floors like getVisibleFloors, then scans them.
     */
    public String getShowingMinFloor(VisibleRegion visibleRegion_temp) {
        String minFlooringRegion = "";
        try {
            VisibleRegion currentRegion;
            // Unlike the other lookups, this does not read or write the cached visibleRegion
            // field.
            if (visibleRegion_temp == null) {
                currentRegion = googleMap.getProjection().getVisibleRegion();
            }else{
                currentRegion = visibleRegion_temp;
            }
            Vector<String> floors = new Vector<>();
            for (int i = 0; i < buildings.size(); i++) {

                Group mapGroup = buildings.get(i);
                String mapId = mapGroup.getId();
                List<DataPoint> list = mapGroup.getDataPoints();
                for (int j = 0; j < list.size(); j++) {
                    DataPoint dataPoint = list.get(j);
                    double[] points = dataPoint.getBounds();
                    int minzoom = dataPoint.getMinZoom();
                    int maxzoom = dataPoint.getMaxZoom();
                    String floor = dataPoint.getFloor();
                    List<LatLng> latlngs = new ArrayList<>();
                    LatLng latlng = new LatLng(points[1], points[0]);
                    LatLng latlng2 = new LatLng(points[3], points[2]);
                    latlngs.add(latlng);
                    latlngs.add(latlng2);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng point : latlngs) {
                        builder = builder.include(point);//build()方法完成,生成LatLngBounds
                    }
                    LatLngBounds latLngBounds = builder.build();
                    boolean isLocationinVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(currentRegion.latLngBounds, latLngBounds);
                    Logger.log("cg","getShowingMinFloor isInVisibleLatlngBounds=" + isLocationinVisibleLatlngBounds + "buildingId=" + mapId + "floor=" + floor  + "minzoom=" + minzoom+" ");
                    if (isLocationinVisibleLatlngBounds) {
                        float currentZoom = googleMap.getCameraPosition().zoom;

                        if (!floors.contains(floor) && minzoom <= currentZoom) {
                            floors.add(floor);
                        }
                    }
                }
            }

            Collections.sort(floors, SortUtils.floorComparator);
            Logger.log("cg","getShowingMinFloor floor=" + floors.size());

            boolean hasFloor = false;
            // Scans backward through the sorted names for the first one containing "f",
            // case-insensitive. For the sorted list ["B1", "2F", "1F"] it stops at "1F".
            for(int i = floors.size()-1;i >= 0;i--){
                if(floors.get(i).toLowerCase().contains("f")){
                    minFlooringRegion = floors.get(i);
                    hasFloor = true;
                    break;
                }
            }

            // Only when no name contains "f" does it take the first name in forward order that
            // contains "b". If neither is found, it returns "".
            if(!hasFloor){
                for(int i = 0;i < floors.size();i++){
                    if(floors.get(i).toLowerCase().contains("b")){
                        minFlooringRegion = floors.get(i);
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Logger.log("cg","getShowingMinFloor=" + minFlooringRegion);
        return  minFlooringRegion;
    }
    /**
     * Floor picker views. updateFloorList uses them, so this must run before any camera move,
     * which is why initView calls it first.
     */
    public void initFloorViews() {
        floorView = findViewById(R.id.floor_view);
        scrollUpView = findViewById(R.id.scroll_up_view);
        scrollDownView = findViewById(R.id.scroll_down_view);
        floorListView = (ListView) findViewById(R.id.lv_floors);
        floorListView.setVerticalScrollBarEnabled(false);
        floorListParent = (LinearLayout) findViewById(R.id.lv_floors_parent_view);

    }
    /**
     * Reads the intent extras, then sets up the map asynchronously. All map listeners are attached
     * inside onMapReady, so no map interaction is handled before the map exists.
     */
    public void initData() {

        try {

            // Missing extras read as 0 and null. Zero coordinates mean none were given, and a null
            // or empty senderFloor leaves selectedFloor empty.
            buildingLatitude = getIntent().getDoubleExtra("group_default_latitude",0);
            buildingLongitude = getIntent().getDoubleExtra("group_default_longitude",0);
            selectLatitude = getIntent().getDoubleExtra("select_latitude",0);
            selectLongitude = getIntent().getDoubleExtra("select_longitude",0);
            senderFloor = getIntent().getStringExtra("senderFloor");
            if (senderFloor != null && !senderFloor.equals("")){
                selectedFloor = senderFloor;
            }
            Logger.log("lu","senderFloor=" + senderFloor + "building_latitude=" + buildingLatitude + "building_longitude=" + buildingLongitude);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs before the map is ready, so minMbtilesZoom is already known when onMapReady picks
        // the first zoom.
        buildFloorMaps();
        SupportMapFragment supportMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        try {
            // Without Google Play services a notice view and a one-button dialog are shown. Map
            // setup below still goes ahead if the fragment exists.
            if (!MyApplication.googlePlayAvailable) {
                View rl_not_support_view = findViewById(R.id.iv_google_not_support_view);
                rl_not_support_view.setVisibility(View.VISIBLE);
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface xdialog, int which) {
                        xdialog.dismiss();
                    }
                });
                builder.setNegativeHidden(true);
                builder.setMessageRes(R.string.notice_str138);
                builder.setTitleRes(R.string.dialog_title);

                Dialog alert = builder.buildAlertDialog();
                alert.setCancelable(false);
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (supportMapFragment != null) {
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    googleMap = map;
                    if (googleMap != null) {
                        UiSettings mUiSettings;
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mUiSettings = googleMap.getUiSettings();
                        mUiSettings.setTiltGesturesEnabled(false);
                        mUiSettings.setCompassEnabled(true);
                        mUiSettings.setMyLocationButtonEnabled(false);//定位按键
                        // Run again because site data may have arrived since initData, and
                        // initMapView below depends on minMbtilesZoom.
                        buildFloorMaps();
                        initMapView(googleMap);
                        googleMap.setBuildingsEnabled(true);
                        googleMap.setTrafficEnabled(true);
                        googleMap.getUiSettings().setZoomControlsEnabled(false);
                        googleMap.setIndoorEnabled(true);
                        googleMap.setMyLocationEnabled(false);
                        // Every camera step recomputes the visible floors and the tile overlays,
                        // so panning into or out of a building updates the floor picker as it
                        // moves.
                        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                            @Override
                            public void onCameraMove() {
                                Logger.log("lu","onCameraMove test2");
                                refreshTileOverlays();
                            }

                        });
                        googleMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
                            @Override
                            public void onCameraMoveCanceled() {
                                Logger.log("lu","onCameraMoveCanceled");
                            }

                        });

                        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                            @Override
                            public void onCameraMoveStarted(int i) {
                                Logger.log("lu","onCameraMoveStarted reason=" + i);
                                // Reason 1 is
                                // GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE. After the
                                // user pans or zooms by hand, animateLatLng keeps the zoom they
                                // chose.
                                if (i == 1){
                                    userMovedCamera = true;
                                }
                            }

                        });

                        // Taps on asset markers select or deselect them. Asset markers carry the
                        // asset id as their tag, which is looked up in assetMap.
                        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                Logger.log("ChooseReunificationSiteActivity","onMarkerClick1" + marker.getTag());
                                boolean returnValue = false;

                                // Untagged markers, such as the pin, site and text markers, return
                                // false, so the map applies its default marker tap behaviour.
                                if(marker.getTag() != null){

                                    Location2 asset = assetMap.get(marker.getTag());
                                    if(asset != null) {
                                        returnValue = true;

                                        // Tapping the asset that is already selected clears the
                                        // selection; tapping any other asset selects it. Either
                                        // way every asset marker is rebuilt, so only the selected
                                        // one shows its name bubble.
                                        if(selectedAsset != null && Objects.equals(selectedAsset.getId(), asset.getId())){

                                            try {
                                                // Old markers are removed before the rebuild. The
                                                // new markers arrive later from MapMarkerTask, and
                                                // mostly come from bitmapCache because their icons
                                                // were downloaded before.
                                                while(assetMarkers.size() > 0) {
                                                    assetMarkers.get(0).remove();
                                                    assetMarkers.remove(0);
                                                }

                                                selectedAsset = null;
                                                // assetMap is not cleared here, so each known asset
                                                // is redrawn at its stored position with its stored
                                                // icon.
                                                Iterator it = assetMap.keySet().iterator();

                                                while(it.hasNext()){
                                                    String key = (String) it.next();

                                                    Location2 assetItem = assetMap.get(key);

                                                    LatLng latLng = new LatLng(assetItem.getLatitude(), assetItem.getLongitude());
                                                    MarkerOptions markerOptions = new MarkerOptions()
                                                            .position(latLng);

                                                    markerOptions.draggable(false);
                                                    new MapMarkerTask(googleMap, markerOptions,assetItem).execute(assetItem.getIcon());

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }else{
                                            try {
                                                while(assetMarkers.size() > 0) {
                                                    assetMarkers.get(0).remove();
                                                    assetMarkers.remove(0);
                                                }

                                                selectedAsset = asset;

                                                Iterator it = assetMap.keySet().iterator();

                                                while(it.hasNext()){
                                                    String key = (String) it.next();
                                                    Location2 assetItem = assetMap.get(key);

                                                    LatLng latLng = new LatLng(assetItem.getLatitude(), assetItem.getLongitude());
                                                    MarkerOptions markerOptions = new MarkerOptions()
                                                            .position(latLng);

                                                    markerOptions.draggable(false);
                                                    new MapMarkerTask(googleMap, markerOptions,assetItem).execute(assetItem.getIcon());

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }


                                }

                                return returnValue;
                            }
                        });
                        // A map tap makes the tapped point the selection. It enables the send
                        // button, moves the pin and camera there, and recomputes the floor sent
                        // with the point.
                        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                            @Override
                            public void onMapClick(LatLng latlng) {
                                DebugLog.log(tag, "onMapClick");
                                selectedPoint.setLatitude(latlng.latitude);
                                selectedPoint.setLongitude(latlng.longitude);
                                selectedPoint.setAccuracy(0f);

                                send.setTextColor(Color.parseColor("#ff029AE4"));
                                send.setEnabled(true);

                                animateLatLng(latlng.latitude, latlng.longitude);
                                // Runs right after animateCamera starts, so the floor check uses
                                // the visible region cached before the camera moves.
                                senderFloor = getSelectedPointFloor();
                                try {

                                    // An open asset bubble is closed by clearing the selection and
                                    // rebuilding every asset marker without it.
                                    if (selectedAsset != null){

                                        try {
                                            while(assetMarkers.size() > 0) {
                                                assetMarkers.get(0).remove();
                                                assetMarkers.remove(0);
                                            }

                                            selectedAsset = null;
                                            Iterator it = assetMap.keySet().iterator();
                                            while(it.hasNext()){
                                                String key = (String) it.next();
                                                Location2 assetItem = assetMap.get(key);

                                                LatLng latLng = new LatLng(assetItem.getLatitude(), assetItem.getLongitude());
                                                MarkerOptions markerOptions = new MarkerOptions()
                                                        .position(latLng);

                                                markerOptions.draggable(false);
                                                new MapMarkerTask(googleMap, markerOptions,assetItem).execute(assetItem.getIcon());

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                            @Override
                            public void onMarkerDragStart(@NonNull Marker marker) {

                            }

                            @Override
                            public void onMarkerDrag(@NonNull Marker marker) {

                            }

                            // A dragged pin only updates selectedPoint and its floor; the camera
                            // stays where it is.
                            @Override
                            public void onMarkerDragEnd(@NonNull Marker marker) {
                                DebugLog.log(tag, "onMarkerDragEnd");
                                LatLng latlng = marker.getPosition();
                                selectedPoint.setLatitude(latlng.latitude);
                                selectedPoint.setLongitude(latlng.longitude);
                                selectedPoint.setAccuracy(0f);
                                senderFloor = getSelectedPointFloor();
                            }
                        });
                        // Shared by animateLatLng, moveSelectedMarker and moveMarkerWithZoom.
                        // Before this assignment those methods throw, and their empty catch blocks
                        // hide the error.
                        markerOptions = new MarkerOptions();
                        // A point passed in the intent is restored as the selection, with the pin
                        // placed at the smallest tile zoom, or at 17 when no tiles are known.
                        if (selectLatitude != 0 && selectLongitude != 0){
                            selectedPoint.setLatitude(selectLatitude);
                            selectedPoint.setLongitude(selectLongitude);
                            selectedPoint.setAccuracy(0f);

                            int zoom = minMbtilesZoom == 0 ? 17 : minMbtilesZoom;
                            moveMarkerWithZoom(selectLatitude, selectLongitude, zoom);
                        }
                    }
                }
            });
        }

    }
    /**
     * One overlay per data point currently drawn. The key is the building id, event site map id,
     * floor and the four bound numbers joined with no separator.
     */
    Map<String, TileOverlay> tileOverlays = new HashMap<>();
    /**
     * Copy of the buildings from ReunificationOperateActivity.currentInfo, refilled by
     * buildFloorMaps.
     */
    List<Group> buildings = new ArrayList<>();
    /**
     * Floor names the picker shows. Its adapter holds this same Vector, so it is changed in place
     * with clear and addAll and never replaced.
     */
    Vector<String> floorList = new Vector<>();
    /**
     * Per building, the lowest floor whose name contains "f", used as the default floor when the
     * camera enters that building.
     */
    public Map<String, String> minFloorByBuilding = new HashMap<>();
    /**
     * Per building, the basement closest to ground, used as the default only when the building has
     * no "f" floor.
     */
    public Map<String, String> maxBasementByBuilding = new HashMap<>();
    /**
     * Whether floor-level content is shown. While it is false, drawMap skips features that carry a
     * floor.
     */
    boolean mbtilesShowing = false;


    /**
     * Smallest data point minimum zoom seen so far. 0 means none seen, and callers then fall back
     * to zoom 17.
     */
    int minMbtilesZoom = 0;
    /**
     * Smallest minimum zoom per building, event site map and floor, keyed by those three joined
     * with underscores.
     */
    public Map<String, Integer> minZoomByFloor = new HashMap<>();

    /**
     * Refreshes buildings and derives the zoom and floor lookups from each data point. It runs at
     * start-up, on map ready and on each site details reply. The lookups only add or lower entries
     * and are never cleared, so values from earlier calls stay.
     */
    public void buildFloorMaps() {
        // When currentInfo has no buildings, the previous buildings list is kept as it is.
        if (ReunificationOperateActivity.currentInfo != null && ReunificationOperateActivity.currentInfo.getBuildings().size() > 0) {
            buildings.clear();
            buildings.addAll(ReunificationOperateActivity.currentInfo.getBuildings());
            for (int i = 0; i < buildings.size(); i++) {

                Group mapGroup = buildings.get(i);
                String mapId = mapGroup.getId();
                List<DataPoint> list = mapGroup.getDataPoints();
                for (int j = 0; j < list.size(); j++) {
                    DataPoint dataPoint = list.get(j);
                    int minzoom = dataPoint.getMinZoom();
                    long eventSiteMapId = dataPoint.getEventSiteMapId();

                    String floor = dataPoint.getFloor();
                    // Zero acts as unset here, so the first minzoom is taken as it is and later
                    // ones only lower the value. Minimum zooms 18, 16 and 17 leave it at 16.
                    if (minMbtilesZoom == 0) {
                        minMbtilesZoom = minzoom;
                    } else {
                        if (minMbtilesZoom > minzoom) {
                            minMbtilesZoom = minzoom;
                        }
                    }
                    // Several data points for one floor share the smallest minimum zoom, so their
                    // tile providers cut off at the same level.
                    if (minZoomByFloor.get(mapId + "_" + eventSiteMapId + "_" + floor) != null){
                        if (minzoom < minZoomByFloor.get(mapId + "_" + eventSiteMapId + "_" + floor)){
                            minZoomByFloor.put(mapId + "_" + eventSiteMapId + "_" +floor,minzoom);
                        }
                    }else{
                        minZoomByFloor.put(mapId + "_" + eventSiteMapId + "_" +floor,minzoom);
                    }
                    try {
                        // The number left after removing "f" is compared, so between "3F" and "1F"
                        // the building keeps "1F".
                        if (floor.toLowerCase().contains("f")) {
                            if (minFloorByBuilding.get(mapId) != null) {
                                if (Integer.parseInt(floor.toLowerCase().replace("f", "")) < Integer.parseInt(minFloorByBuilding.get(mapId).toLowerCase().replace("f", ""))) {
                                    minFloorByBuilding.put(mapId, floor);
                                }
                            } else {
                                minFloorByBuilding.put(mapId, floor);
                            }

                        } else if (floor.toLowerCase().contains("b")) {
                            // Basements are compared as negative numbers: "B1" is -1 and "B2" is
                            // -2, so the building keeps "B1", the basement closest to ground.
                            if (maxBasementByBuilding.get(mapId) != null) {
                                if (Integer.parseInt("-" + floor.toLowerCase().replace("b", "")) > Integer.parseInt("-" + maxBasementByBuilding.get(mapId).toLowerCase().replace("b", ""))) {
                                    maxBasementByBuilding.put(mapId, floor);
                                }
                            } else {
                                maxBasementByBuilding.put(mapId, floor);
                            }
                        }
                    }catch (Exception e){
                        // A floor name that is not a number once its letter is removed throws
                        // here. Only that data point's floor bookkeeping is skipped; its zoom
                        // entries above are already recorded.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Moves the pin to the point and animates the camera there. Any exception, such as a map that
     * is not ready, is swallowed, and nothing is drawn.
     */
    public void animateLatLng(double latitude, double longitude) {
        try {
            Logger.log("mapdebug", "animateLatLng=" + latitude + "longitude=" + longitude);
            if (MyApplication.googlePlayAvailable || !MyApplication.isSonimClient) {
                float currentZoomLevel = googleMap.getCameraPosition().zoom;

                // After a user gesture the current zoom is kept as it is.
                if (userMovedCamera) {
                    currentZoomLevel = googleMap.getCameraPosition().zoom;
                } else {
                    // Otherwise the camera zooms to the tile level when the map is further out
                    // than 17 or than minMbtilesZoom. At zoom 15 it goes to 18 when minMbtilesZoom
                    // is 18, or to 17 when none is known; at zoom 19 with minMbtilesZoom 18 it
                    // stays at 19.
                    if (currentZoomLevel < 17 || currentZoomLevel < minMbtilesZoom) {
                        if (minMbtilesZoom != 0) {
                            currentZoomLevel = minMbtilesZoom;
                        } else {
                            currentZoomLevel = 17;
                        }
                    }
                }
                if (tipMarker != null) {
                    tipMarker.remove();
                    tipMarker = null;
                }
                // The options object is shared, so position, zIndex and icon are set again each
                // time. zIndex 4 keeps the pin above the shapes, which drawMap draws at 3.
                markerOptions.draggable(false);
                LatLng latLng = new LatLng(latitude, longitude);
                markerOptions.position(latLng);
                markerOptions.zIndex(4);
                setMapMarkIcon(googleMap, markerOptions, "", R.mipmap.tip_location_marker_icon);
                tipMarker = googleMap.addMarker(markerOptions);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, currentZoomLevel);
                googleMap.animateCamera(cameraUpdate);
            }
        } catch (Exception e) {
        }
    }
    /**
     * 更新楼层选择框的显示
     */
    public void updateFloorList(boolean floorsSizeGreater0,List<String> buildings_tmp){
        // Focus is requested both before and after the update so the list can show its selected
        // row.
        if (floorListView != null){
            floorListView.setFocusable(true);
            floorListView.requestFocus();
        }
        // Floors are shown only when the visible floor list is not empty and the caller confirms
        // it.
        if (floorList.size() > 0 && floorsSizeGreater0) {//有楼层要显示
            // Entering floor mode redraws the last payload with force set, so features tied to a
            // floor, skipped while mbtilesShowing was false, now get drawn.
            if (!mbtilesShowing && !latestMapData.equals("")){
                mbtilesShowing = true;
                drawMap(latestMapData,true);
            }else{
                mbtilesShowing = true;
            }

            // While floors are shown the site icon is removed; the floor tiles are on screen
            // instead.
            while (siteMarkers.size() > 0) {
                siteMarkers.get(0).remove();
                siteMarkers.remove(0);
            }
            floorView.setVisibility(View.VISIBLE);
            // More than five floors fixes the list height to five rows and shows the scroll
            // arrows. Five or fewer uses wrap_content with no arrows.
            if (floorList.size() > 5) {//楼层数量大于5，加上上下滚动箭头
                scrollUpView.setVisibility(View.VISIBLE);
                scrollDownView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = floorListParent.getLayoutParams();
                params.height = getResources().getDimensionPixelOffset(R.dimen.floor_item_height) * 5;
                floorListParent.setLayoutParams(params);

            } else {//楼层数量小于等于5
                scrollUpView.setVisibility(View.GONE);
                scrollDownView.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                        , LinearLayout.LayoutParams.WRAP_CONTENT);
                floorListParent.setLayoutParams(params);
            }
            // A floor received with the point takes over the selection when it is among the
            // visible floors and differs from the current one.
            if (senderFloor != null && !senderFloor.equals("") && floorList.contains(senderFloor) && !selectedFloor.equals(senderFloor)) {
                selectedFloor = senderFloor;

                if (floorAdapter != null) {
                    int selectedPosition = floorAdapter.selectFloor(selectedFloor);
                    floorListView.requestFocusFromTouch();
                    floorListView.setSelection(selectedPosition);
                    floorAdapter.notifyDataSetChanged();
                }
            }
            // The adapter is created on first use, and selectedFloor must name a listed floor
            // before it is bound.
            if (floorAdapter == null) {
                // Fallback when the selected floor is not visible: the last "f" name in the sorted
                // list, else the first "b" name, the same rule as getShowingMinFloor.
                if (!floorList.contains(selectedFloor)) {
                    boolean hasFlooor = false;
                    for(int i = floorList.size()-1;i >= 0;i--){
                        if(floorList.get(i).toLowerCase().contains("f")){
                            selectedFloor = floorList.get(i);
                            Logger.log("cg","onCameraMove selectFloor5=" + selectedFloor );
                            hasFlooor = true;
                            break;
                        }
                    }
                    if (!hasFlooor) {
                        for(int i = 0;i < floorList.size();i++){
                            if(floorList.get(i).toLowerCase().contains("b")){
                                selectedFloor = floorList.get(i);
                                Logger.log("cg","onCameraMove selectFloor6=" + selectedFloor );
                                break;
                            }
                        }
                    }
                }
                floorAdapter = new FloorAdapter(floorList, this, new FloorAdapter.OnFloorSelectedListener() {
                    @Override
                    public void onFloorSelected(String floor) {
                        // A pick from the list becomes the drawn floor. floorOverride records
                        // whether it differs from a non-empty beacon floor from MyApplication.
                        selectedFloor = floor;
                        if (!selectedFloor.equals(MyApplication.getInstance().getBeaconFloor()) && !MyApplication.getInstance().getBeaconFloor().equals("")){
                            floorOverride = true;
                        }else{
                            floorOverride = false;
                        }
                        floorAdapter.selectFloor(selectedFloor);
                        // The chosen floor becomes the floor sent only when a point is selected
                        // and it lies inside the cached visible region.
                        if (selectedPoint.getLatitude() != 0 && selectedPoint.getLongitude() != 0) {
                            boolean isLocationinBuilding = AreaOverlapUtil.isLocationInBuilding(new LatLng(selectedPoint.getLatitude(), selectedPoint.getLongitude()),visibleRegion.latLngBounds);
                            if (isLocationinBuilding) {
                                senderFloor = selectedFloor;
                            }

                        }
                        // Swaps the tile overlays to the newly picked floor straight away, without
                        // waiting for a camera move.
                        refreshTileOverlays();
                    }
                });
                floorListView.setAdapter(floorAdapter);
                int selectedPosition = floorAdapter.selectFloor(selectedFloor);
                floorListView.requestFocusFromTouch();
                floorListView.setSelection(selectedPosition);
            } else {
                // With an existing adapter, the same fallback applies. The list is then scrolled
                // to the chosen row before notifyDataSetChanged redraws it.
                if (!floorList.contains(selectedFloor) ) {
                    boolean hasFlooor = false;
                    for(int i = floorList.size()-1;i >= 0;i--){
                        if(floorList.get(i).toLowerCase().contains("f")){
                            selectedFloor = floorList.get(i);
                            Logger.log("cg","onCameraMove selectFloor5=" + selectedFloor + "floors.size=" + floorList.size());
                            hasFlooor = true;
                            break;
                        }
                    }
                    if (!hasFlooor) {
                        for(int i = 0;i < floorList.size();i++){
                            if(floorList.get(i).toLowerCase().contains("b")){
                                selectedFloor = floorList.get(i);
                                Logger.log("cg","onCameraMove selectFloor6=" + selectedFloor);
                                break;
                            }
                        }
                    }
                    int selectedPosition = floorAdapter.selectFloor(selectedFloor);
                    floorListView.requestFocusFromTouch();
                    floorListView.setSelection(selectedPosition);
                }
                floorAdapter.notifyDataSetChanged();
            }

        } else {//楼层不要显示
            // Leaving floor mode hides the picker and, when it was on, redraws the last payload so
            // features tied to a floor disappear.
            floorView.setVisibility(View.GONE);
            if (mbtilesShowing && !latestMapData.equals("")) {
                mbtilesShowing = false;
                drawMap(latestMapData,true);
            } else {
                mbtilesShowing = false;
            }

            // The site icon comes back at the currentInfo position, added only when none is on the
            // map, so repeated calls do not stack icons.
            if (siteMarkers.size() == 0) {
                if (ReunificationOperateActivity.currentInfo != null) {
                    double latitude = ReunificationOperateActivity.currentInfo.getLatitude();
                    double longitude = ReunificationOperateActivity.currentInfo.getLongitude();

                    LatLng latLng = new LatLng(latitude, longitude);
                    addSiteMarker(latLng);
                }
            }

        }

        if (floorListView != null) {
            floorListView.setFocusable(true);
            floorListView.requestFocus();
        }
        Logger.log(tag,"isShowMbtiles="+mbtilesShowing);
    }
    /**
     * Needs the views from initHeadView and initView. The send, back and site panel clicks go to
     * onClick.
     */
    public void initListener() {
        bottomSiteView.setOnClickListener(this);
        // An empty listener makes the tips panel clickable, so taps on it stop there and do not
        // reach the views below.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        closeTipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsView.setVisibility(View.GONE);
            }
        });

        send.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The map type panel opens from this button and closes from its background, its close
        // button, or back.
        changeMapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapTypeView.setVisibility(View.VISIBLE);
            }
        });
        mapTypeBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapTypeView.setVisibility(View.GONE);
            }
        });
        closeMapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapTypeView.setVisibility(View.GONE);
            }
        });
        mapDefaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (googleMap != null) {
                        // Switching type swaps the two button images so the active map type shows
                        // the highlighted one. Tapping the active type changes nothing.
                        if (googleMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                            mapDefaultButton.setImageResource(R.mipmap.map_default);
                            satelliteButton.setImageResource(R.mipmap.map_satellite_1);
                        }

                    }
                } catch (Exception e) {

                }
            }
        });
        satelliteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    if (googleMap != null) {
                        if (googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                            mapDefaultButton.setImageResource(R.mipmap.map_default_1);
                            satelliteButton.setImageResource(R.mipmap.map_satellite);
                        }

                    }
                } catch (Exception e) {

                }
            }
        });
    }
    /**
     * Adds the site icon centred on the point and records it in siteMarkers, so the floor logic
     * and MyHandler can remove it again.
     */
    public void addSiteMarker(LatLng latLng){

        MarkerOptions options = new MarkerOptions().position(latLng);
        options.draggable(false);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.reunify_site_icon1);
        int bitmapWidth = getResources().getDimensionPixelOffset(R.dimen.aelection_location_map_marker_width);
        int bitmapHeight = getResources().getDimensionPixelOffset(R.dimen.aelection_location_map_marker_width);
        bitmap = scaleBitmap(bitmap, bitmapWidth, bitmapHeight);
        options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

        options.anchor(0.5f, 0.5f);
        Marker marker = googleMap.addMarker(options);
        siteMarkers.add(marker);
    }
    /**
     * Returns a copy of the bitmap scaled to exactly the given size, with filtering. A 200×100
     * source asked for 50×50 is scaled by 0.25 across and 0.5 down.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {

        float heightscale =  (float) width/ (float) bitmap.getWidth();
        float widthscale =  (float) height/ (float) bitmap.getHeight();

        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 缩放
        matrix.postScale(heightscale, widthscale);
        // 创建新的图片

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }
    /**
     * Like animateLatLng, except the camera zooms to minMbtilesZoom whenever one is known,
     * whatever the current zoom or any user gesture.
     */
    public void moveSelectedMarker(double latitude, double longitude) {
        try {
            Logger.log("mapdebug", "animateLatLng=" + latitude + "longitude=" + longitude);
            if (MyApplication.googlePlayAvailable ||  !MyApplication.isSonimClient) {
                float currentZoomLevel = googleMap.getCameraPosition().zoom;

                if (minMbtilesZoom != 0) {
                    currentZoomLevel = minMbtilesZoom;
                }
                if (tipMarker != null) {
                    tipMarker.remove();
                    tipMarker = null;
                }
                markerOptions.draggable(false);
                LatLng latLng = new LatLng(latitude, longitude);
                markerOptions.position(latLng);
                markerOptions.zIndex(4);
                setMapMarkIcon(googleMap, markerOptions, "", R.mipmap.tip_location_marker_icon);
                tipMarker = googleMap.addMarker(markerOptions);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, currentZoomLevel);
                googleMap.animateCamera(cameraUpdate);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Draws a circle with a radius in metres at zIndex 3, under the pin. A label marker is added
     * at its centre only when the text is not empty.
     */
    public void drawCircle(GoogleMap map, LatLng centerLatLng, double d, double strokeWidth, String fillColor, String strokeColor, String fontColor, String fontBgColor, String text) {
        Circle circle = map.addCircle(new CircleOptions()
                .center(centerLatLng)                //圆心经纬度
                .radius(d)                    //半径，单位：m
                .strokeWidth((float) strokeWidth)        //圆环宽度，单位:px
                .strokeColor(Color.parseColor(strokeColor))  //圆环颜色
                .fillColor(Color.parseColor(fillColor)).clickable(false).zIndex(3));  //圆内颜色

        MarkerOptions textMarkerOption = new MarkerOptions().position(centerLatLng);
        if (!text.equals("")) {
            setTextIcon(textMarkerOption, text, fontColor, fontBgColor);
            Marker textMarker = map.addMarker(textMarkerOption);

            textMarkers.add(textMarker);
        }
        circles.add(circle);
    }
    /**
     * Adds the vertices in list order as one outline. The label needs both a centre and non-empty
     * text.
     */
    public void drawPolygon(GoogleMap map, LatLng centerLatLng, List<LatLng> latLngs, double strokeWidth, String fillColor, String strokeColor, String fontColor, String fontBgColor, String text) {
        PolygonOptions po1 = new PolygonOptions();

        for (int i = 0; i < latLngs.size(); i++) {
            po1.add(latLngs.get(i));
        }
        Polygon polygon = map.addPolygon(po1.strokeWidth((float) strokeWidth)
                .strokeColor(Color.parseColor(strokeColor))
                .fillColor(Color.parseColor(fillColor)).clickable(false).zIndex(3));
        if (centerLatLng != null) {

            MarkerOptions textMarkerOption = new MarkerOptions().position(centerLatLng);
            if (!text.equals("")) {
                setTextIcon(textMarkerOption, text, fontColor, fontBgColor);
                Marker textMarker = map.addMarker(textMarkerOption);

                textMarkers.add(textMarker);
            }

        }
        polygons.add(polygon);
    }
    /**
     * Handles the back, send and site panel views registered in initListener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            onBackPressed();
        } else if (id == R.id.tv_send) {
            // With no point chosen, send just closes the screen. finish is called directly, so no
            // result is set, unlike onBackPressed.
            if (selectedPoint.getLatitude() == 0 && selectedPoint.getLongitude() == 0){
                finish();
                return;
            }

            // While offline nothing is sent; a one-button network error dialog is shown instead.
            if (Constants.isOffline) {//离线状态不发送
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                builder.setMessageRes(R.string.network_error);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface xdialog, int which) {
                        xdialog.dismiss();
                    }
                });
                builder.setNegativeHidden(true);
                Dialog pop = builder.buildAlertDialog();
                pop.show();
                return;
            }
            // The progress view stays up until MyHandler receives a save result and hides it.
            progressView.setVisibility(View.VISIBLE);
            NoticeSender.sendReunificationSitesLocation(ReunificationOperateActivity.endTime, MainActivity.groupMap.get(ChatActivity.currentGroup2.getGroupId() + "").getOrgId(),selectedPoint.getLatitude(), selectedPoint.getLongitude());
        } else if (id == R.id.bottom_site_view) {
            // The site panel recentres on the site coordinates and keeps the current zoom.
            if (googleMap == null || ReunificationOperateActivity.currentInfo == null){
                return;
            }
            float zoom  = googleMap.getCameraPosition().zoom;

            LatLng latLng = new LatLng(ReunificationOperateActivity.currentInfo.getLatitude(),ReunificationOperateActivity.currentInfo.getLongitude());
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(zoom)
                    .bearing(1)
                    .tilt(0)
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }
    /**
     * Handles both the polling timer and server replies for the current instance. Its weak
     * reference keeps a queued message from holding a closed activity in memory.
     */
    public static class MyHandler extends Handler {
        WeakReference<ChooseReunificationSiteActivity> activityRef = null;

        public MyHandler(ChooseReunificationSiteActivity activity) {
            activityRef = new WeakReference<ChooseReunificationSiteActivity>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {

            // Messages for a collected or finishing activity are dropped. This also stops the
            // five-second poll after finish.
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1://定时请求集合点地图数据
                {
                    // Sends a new map request, then schedules the next one in five seconds.
                    // removeMessages first leaves only one poll pending.
                    NoticeSender.requestReunificationSiteMap(ReunificationOperateActivity.endTime);
                    activityHandler.removeMessages(1);
                    activityHandler.sendEmptyMessageDelayed(1, 5000);
                    break;
                }
                case 2:
                {
                    // The payload is the map JSON under the "data" key. drawMap without force
                    // skips it when it matches the last one drawn.
                    String data = msg.getData().getString("data");
                    activityRef.get().drawMap(data,false);
                    break;
                }
                case 3://event site 数据返回

                    // Site details reply: the bottom panel shows the site name and details, and
                    // the site icon is redrawn only when floors are not showing.
                    if (ReunificationOperateActivity.currentInfo != null) {

                        Logger.log(activityRef.get().tag,"REUNIFICATION_EVENT_SITE_DETAILS_RES test2");
                        activityRef.get().siteNameText.setText(ReunificationOperateActivity.currentInfo.getName());
                        activityRef.get().siteDetailText.setText(ReunificationOperateActivity.currentInfo.getDetails());
                        activityRef.get().bottomSiteView.setVisibility(View.VISIBLE);
                        while (activityRef.get().siteMarkers.size() > 0) {
                            activityRef.get().siteMarkers.get(0).remove();
                            activityRef.get().siteMarkers.remove(0);
                        }
                        if (!activityRef.get().mbtilesShowing) {
                            double latitude = ReunificationOperateActivity.currentInfo.getLatitude();
                            double longitude = ReunificationOperateActivity.currentInfo.getLongitude();

                            LatLng latLng = new LatLng(latitude, longitude);
                            activityRef.get().addSiteMarker(latLng);
                        }
                    }
                    // The details may bring buildings, so the zoom and floor lookups are rebuilt.
                    // With no building coordinates from the intent, the camera is centred on the
                    // site now.
                    activityRef.get().buildFloorMaps();
                    Logger.log(activityRef.get().tag,"minMbtilesBuildingZoom="+activityRef.get().minMbtilesZoom);
                    if (activityRef.get().buildingLatitude == 0 && activityRef.get().buildingLongitude == 0){
                        if (activityRef.get().googleMap != null) {
                            activityRef.get().initMapView(activityRef.get().googleMap);
                        }
                    }
                    if (activityRef.get().googleMap != null){
                        activityRef.get().refreshTileOverlays();
                    }
                    break;
                case 4:
                    try {
                        // Save reply: a JSON object with "result" and "reunification_event_id". A
                        // missing key throws JSONException, which is logged and the message
                        // ignored.
                        JSONObject jsonObject = new JSONObject(msg.getData().getString("data"));
                        int result = jsonObject.getInt("result");
                        long eventid = jsonObject.getLong("reunification_event_id");
                        // Result 1 for the current event closes the screen, but only while the
                        // save progress view is showing.
                        if (result == 1) {
                            if (eventid == ReunificationOperateActivity.endTime) {
                                // Progress is hidden before onBackPressed, because onBackPressed
                                // only hides a visible progress view and returns; hiding it first
                                // lets it go on to set the result and finish.
                                if (activityRef.get().progressView != null && activityRef.get().progressView.getVisibility() == View.VISIBLE) {
                                    activityRef.get().progressView.setVisibility(View.GONE);
                                    activityRef.get().onBackPressed();
                                }
                            }
                        } else {
                            // Any other result hides the progress view and shows a network error
                            // dialog, and the screen stays open.
                            if (activityRef.get().progressView.getVisibility() == View.VISIBLE){
                                activityRef.get().progressView.setVisibility(View.GONE);
                            }
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(activityRef.get());
                            builder.setMessageRes(R.string.network_error);
                            builder.setTitleRes(R.string.dialog_title);
                            builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface xdialog, int which) {
                                    xdialog.dismiss();
                                }
                            });
                            builder.setNegativeHidden(true);
                            Dialog pop = builder.buildAlertDialog();
                            pop.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
    /**
     * The order matters: views are found before initData and initListener use them, and the map
     * data request goes out before the handler schedules its first poll five seconds later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_reunification_site);
        // Constants.mContext is a shared context, pointed at this screen on create and again on
        // resume.
        Constants.mContext = ChooseReunificationSiteActivity.this;
        initHeadView();
        initView();
        initData();
        initListener();
        NoticeSender.requestReunificationSiteMap(ReunificationOperateActivity.endTime);
        activityHandler = new MyHandler(this);
        activityHandler.sendEmptyMessageDelayed(1, 5000);
        // With no site info yet the panel is hidden, so message 3 is posted to build the site view
        // and refresh the map as soon as the looper runs it.
        if (bottomSiteView.getVisibility() == View.GONE){
            activityHandler.sendEmptyMessage(3);
        }
    }
    @Override
    protected void onDestroy() {
        // Clearing the static reference lets the handler, and with it the weak reference, be
        // collected.
        activityHandler = null;
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    /**
     * The bottom site panel is shown filled in only when ReunificationOperateActivity.currentInfo
     * already exists; otherwise MyHandler fills it when the details arrive.
     */
    public void initView() {
        initFloorViews();
        progressView = findViewById(R.id.progress_view);
        siteNameText = (TextView) findViewById(R.id.tv_site_name);
        siteDetailText = (TextView) findViewById(R.id.tv_site_details);
        bottomSiteView = findViewById(R.id.bottom_site_view);
        if (ReunificationOperateActivity.currentInfo != null){
            bottomSiteView.setVisibility(View.VISIBLE);
            siteNameText.setText(ReunificationOperateActivity.currentInfo.getName());
            siteDetailText.setText(ReunificationOperateActivity.currentInfo.getDetails());
        }else{
            bottomSiteView.setVisibility(View.GONE);
        }

        tipsView = findViewById(R.id.tips_view);
        closeTipsButton = (ImageView) findViewById(R.id.iv_close_tips);
        changeMapTypeButton = (ImageView) findViewById(R.id.iv_change_map_type);

        mapTypeView = findViewById(R.id.select_map_type_view);
        mapTypeBgView = findViewById(R.id.select_map_type_bg_view);
        mapDefaultButton = (ImageView) findViewById(R.id.iv_map_default);
        satelliteButton = (ImageView) findViewById(R.id.iv_map_satellite);
        mapDefaultButton.setImageResource(R.mipmap.map_default);
        satelliteButton.setImageResource(R.mipmap.map_satellite_1);
        closeMapTypeButton = (ImageView) findViewById(R.id.iv_close_map_type_pop);

        mapDefaultButton.setImageResource(R.mipmap.map_default);
        satelliteButton.setImageResource(R.mipmap.map_satellite_1);

        infoText = findViewById(R.id.tv_info);
        searchResultView = findViewById(R.id.search_result_view);
    }

    /**
     * Places the pin and zooms to an exact level. Unlike animateLatLng and moveSelectedMarker, it
     * checks only googlePlayAvailable.
     */
    public void moveMarkerWithZoom(double latitude, double longitude,float zoomLevel) {
        try {
            if (MyApplication.googlePlayAvailable) {
                if (tipMarker != null) {
                    tipMarker.remove();
                    tipMarker = null;
                }
                markerOptions.draggable(false);
                LatLng latLng = new LatLng(latitude, longitude);
                markerOptions.position(latLng);
                markerOptions.zIndex(4);
                setMapMarkIcon(googleMap, markerOptions, "", R.mipmap.tip_location_marker_icon);
                tipMarker = googleMap.addMarker(markerOptions);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
                googleMap.animateCamera(cameraUpdate);
            }
        } catch (Exception e) {
        }
    }
    /**
     * True when zoom lies between minzoom and maxzoom, both ends included. For the range 15 to 20,
     * zoom 14 is out, while 15 and 20 are in. The tile coordinates are not used.
     */
    public boolean isTileInZoomRange(int x,int y,int zoom,int minzoom,int maxzoom){
        boolean isrightzoom = false;
        if (zoom >= minzoom && zoom <= maxzoom){
            isrightzoom = true;
        }
        return isrightzoom;
    }
    /**
     * Recomputes everything that depends on the view: the default floor, the floor picker, the
     * site icon and the floor tile overlays. Camera moves, floor picks and site details all call
     * it, and any exception is logged and dropped.
     */
    public void refreshTileOverlays(){
        try {
            // Always fetched fresh here. The other lookups reuse this cached value until the next
            // camera move.
            visibleRegion = googleMap.getProjection().getVisibleRegion();
            Logger.log("cg", "onCameraMove1"+(visibleRegion != null));
            if (visibleRegion != null) {
                // An unset floor is filled from the floors now visible before it is compared with
                // the overlays.
                if (selectedFloor.equals("")) {
                    selectedFloor = getShowingMinFloor(visibleRegion);
                }
                Vector<String> floors = getVisibleFloors();
                Vector<String> buildings_tmp = getVisibleBuildings();

                Logger.log("cg", "onCameraMove mbtilesBuildings=" + buildings.size());
                // Vector.equals compares the elements in order, so any floor entering or leaving
                // the view, or a new order, counts as a change.
                if (!floorList.equals(floors)) {//楼层有变化
                    boolean floorsSizeGreater0 = floors.size() > 0 ;

                    // On a floor change the default becomes the lowest above-ground floor of the
                    // first visible building, or its basement closest to ground. A floor the user
                    // picked inside the same building is replaced too.
                    if (buildings_tmp.size() > 0) {
                        String buildingid = buildings_tmp.get(0);
                        if (minFloorByBuilding.size() > 0 && minFloorByBuilding.get(buildingid) != null) {
                            selectedFloor = minFloorByBuilding.get(buildingid);
                            Logger.log("cg","onCameraMove selectFloor1-1=" + selectedFloor );

                        } else if (maxBasementByBuilding.size() > 0 && maxBasementByBuilding.get(buildingid) != null) {
                            selectedFloor = maxBasementByBuilding.get(buildingid);
                            Logger.log("cg","onCameraMove selectFloor2-2=" + selectedFloor );
                        }
                    }
                    // Updated in place because the adapter holds this same Vector.
                    floorList.clear();
                    floorList.addAll(floors);
                    if (floorAdapter != null){
                        int selectedPosition = floorAdapter.selectFloor(selectedFloor);
                        floorListView.requestFocusFromTouch();
                        floorListView.setSelection(selectedPosition);
                        floorAdapter.notifyDataSetChanged();
                    }
                    updateFloorList(floorsSizeGreater0,buildings_tmp);

                } else {
                    // When the floors have not changed, only the picker visibility and site icon
                    // are corrected, covering a picker hidden or shown without a floor change.
                    boolean floorsSizeGreater0 = floors.size() > 0;

                    if (!floorsSizeGreater0 && floorView.getVisibility() == View.VISIBLE){
                        floorView.setVisibility(View.GONE);
                    }else if (floorsSizeGreater0 && floorView.getVisibility() == View.GONE){
                        updateFloorList(floorsSizeGreater0,buildings_tmp);
                    }
                    if (!floorsSizeGreater0 && siteMarkers.size() == 0) {
                        if (ReunificationOperateActivity.currentInfo != null) {
                            double latitude = ReunificationOperateActivity.currentInfo.getLatitude();
                            double longitude = ReunificationOperateActivity.currentInfo.getLongitude();

                            LatLng latLng = new LatLng(latitude, longitude);
                            addSiteMarker(latLng);
                        }
                    }
                }

                // Second pass over every data point: add an overlay for visible points on the
                // selected floor, and remove overlays for points off screen or on another floor.
                for (int i = 0; i < buildings.size(); i++) {

                    Group mapGroup = buildings.get(i);
                    String mapId = mapGroup.getId();
                    List<DataPoint> list = mapGroup.getDataPoints();
                    for (int j = 0; j < list.size(); j++) {
                        DataPoint dataPoint = list.get(j);
                        double[] points = dataPoint.getBounds();
                        int minzoom = dataPoint.getMinZoom();
                        int maxzoom = dataPoint.getMaxZoom();
                        String floor = dataPoint.getFloor();
                        long eventSiteMapId = dataPoint.getEventSiteMapId();
                        List<LatLng> latlngs = new ArrayList<>();
                        LatLng latlng = new LatLng(points[1], points[0]);
                        LatLng latlng2 = new LatLng(points[3], points[2]);
                        latlngs.add(latlng);
                        latlngs.add(latlng2);
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (LatLng point : latlngs) {
                            builder = builder.include(point);//build()方法完成,生成LatLngBounds
                        }
                        LatLngBounds latLngBounds = builder.build();

                        boolean isLocationinVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, latLngBounds);
                        Logger.log("cg","onCameraMove isInVisibleLatlngBounds=" + isLocationinVisibleLatlngBounds + "buildingId=" + mapId + "floor=" + floor  + "selectFloor=" + selectedFloor);

                        if (isLocationinVisibleLatlngBounds){
                            Logger.log("cg","onCameraMove isInVisibleLatlngBounds=true");
                            if (!buildings_tmp.contains(mapId)) {
                                buildings_tmp.add(mapId);

                            }
                            Logger.log("cg","onCameraMove addTileProvider1"+" selectFloor="+selectedFloor +" floor="+floor);
                            // The key includes the bounds, so two data points of one floor with
                            // different bounds each get their own overlay.
                            if (tileOverlays.get(mapId + eventSiteMapId + floor + points[0] + points[1] + points[2] + points[3]) == null && selectedFloor.equals(floor)) {
                                Logger.log("cg","onCameraMove addTileProvider2");

                                int finalI = i;
                                // Tiles are 256 by 256 pixels. Returning null from getTileUrl
                                // leaves that tile empty on the map.
                                UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
                                    @Override
                                    public URL getTileUrl(int x, int y, int zoom) {
                                        // The shared per-floor minimum zoom is used when known, so
                                        // every data point of a floor appears from the same zoom.
                                        if (minZoomByFloor.get(mapId + "_" + eventSiteMapId + "_" +floor) != null){
                                            if (!isTileInZoomRange(x,y,zoom,minZoomByFloor.get(mapId + "_" + eventSiteMapId + "_" +floor),maxzoom)){
                                                Logger.log("cg","TileProvider0 zoom=" + zoom);
                                                return null;
                                            }
                                        }else{
                                            if (!isTileInZoomRange(x,y,zoom,minzoom,maxzoom )){
                                                Logger.log("cg","TileProvider0 zoom=" + zoom);
                                                return null;
                                            }
                                        }
                                        try {
                                            // The tile request carries the x, y and zoom of the
                                            // tile, the current session values from Constants and
                                            // the event site map id.
                                            String urlString = Constants.REUNIFICATION_SITE_MBTILES_REQ_API + "?cloumn=" + x + "&row=" + y + "&zoom=" + zoom + "&token=" + Constants.online_token + "&userId=" + Constants.shortNum + "&source=" + (int) Constants.clientType+ "&eventSiteMapId=" + eventSiteMapId;
                                            Logger.log("cg","tesTileProvider"+ finalI +" eventSiteMapId="+ eventSiteMapId+"x="+x+"y="+y+"zoom="+zoom);
                                            URL url = new URL(urlString);
                                            return url;
                                        } catch (Exception e) {
                                            Logger.log("cg","tesTileProvider1 error="+ e.toString());
                                            e.printStackTrace();
                                            return null;
                                        }
                                    }
                                };

                                // Kept under the same key so the removal branches can hide, clear
                                // and remove exactly this overlay later.
                                TileOverlay tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
                                tileOverlay.setVisible(true);

                                tileOverlays.put(mapId + eventSiteMapId + floor + points[0] + points[1] + points[2] + points[3], tileOverlay);
                                Logger.log("cg","addTileProviderMap add buildingId=" + mapId + "selectFloor=" + selectedFloor  + "points="+points[0]+points[1]+points[2]+points[3]);
                            } else {
                                // A visible data point on a floor other than the selected one
                                // loses its overlay. Its tile cache is cleared before removal.
                                if (!selectedFloor.equals(floor)
                                        && tileOverlays.get(mapId+eventSiteMapId + floor + points[0] + points[1] + points[2] + points[3]) != null
                                ) {
                                    Logger.log("cg","addTileProviderMap remove1 buildingId=" + mapId + "selectFloor=" + selectedFloor  + "removedfloor="+floor);
                                    tileOverlays.get(mapId+eventSiteMapId+floor+points[0]+points[1]+points[2]+points[3]).setVisible(false);
                                    tileOverlays.get(mapId+eventSiteMapId+floor+points[0]+points[1]+points[2]+points[3]).clearTileCache();
                                    tileOverlays.get(mapId+eventSiteMapId+floor+points[0]+points[1]+points[2]+points[3]).remove();
                                    tileOverlays.remove(mapId+eventSiteMapId+floor+points[0]+points[1]+points[2]+points[3]);

                                }

                            }
                        }else{
                            // A data point out of view loses its overlay, so only data points near
                            // the screen keep overlays.
                            if (tileOverlays.get(mapId + eventSiteMapId + floor + points[0] + points[1] + points[2] + points[3]) != null
                            ) {
                                Logger.log("cg","addTileProviderMap remove1 buildingId=" + mapId + "selectFloor=" + selectedFloor  + "removedfloor="+floor);
                                tileOverlays.get(mapId+eventSiteMapId+floor+points[0]+points[1]+points[2]+points[3]).setVisible(false);
                                tileOverlays.get(mapId+eventSiteMapId+floor+points[0]+points[1]+points[2]+points[3]).clearTileCache();
                                tileOverlays.get(mapId+eventSiteMapId+floor+points[0]+points[1]+points[2]+points[3]).remove();
                                tileOverlays.remove(mapId+eventSiteMapId+floor+points[0]+points[1]+points[2]+points[3]);

                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            Logger.log("cg","onCameraMove4 error="+e.toString());
            e.printStackTrace();
        }

    }
    /**
     * Set on the first gesture-driven camera move and never reset, so after that animateLatLng
     * keeps the user's zoom.
     */
    boolean userMovedCamera = false;
    /**
     * True when the last floor picked differs from a non-empty beacon floor.
     */
    boolean floorOverride = false;
    /**
     * Renders an inflated, unattached view into a bitmap of its own content size. Callers rely on
     * this to turn layouts into marker icons.
     */
    public Bitmap viewToBitmap(Context context, View view) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A new view has a measured size of 0, and a measure spec of 0 is UNSPECIFIED, so measure
        // sizes the view to its content. layout then sets the width and height used for the
        // bitmap.
        view.setLayoutParams(new ViewGroup.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight()));
        view.measure(view.getMeasuredWidth(), view.getMeasuredHeight());
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        Logger.log("mapdebug", "bitmap=" + view.getMeasuredWidth() + "h=" + view.getMeasuredHeight());
        return bitmap;
    }
    /**
     * The marker is added later, once MapMarkerTask has the icon bitmap.
     */
    public  void addAssetMarker(String avatarAddress,LatLng latLng,Location2 asset) {
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        markerOptions.draggable(false);
        new MapMarkerTask(googleMap, markerOptions,asset).execute(avatarAddress);
    }
    /**
     * Fetches an asset icon off the main thread, then adds the asset marker on the main thread. A
     * result from before the last redraw is discarded.
     */
    public class MapMarkerTask extends AsyncTask<String, Void, Bitmap> {

        private GoogleMap map;
        MarkerOptions options;
        Location2 asset;
        /**
         * Records the redraw count at creation. drawMap increments assetGeneration, so tasks
         * started before a redraw add nothing.
         */
        int generation = assetGeneration;
        public MapMarkerTask(GoogleMap map, MarkerOptions markerOptions,Location2 asset) {
            this.map = map;
            options = markerOptions;
            this.asset = asset;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Cache hit: no network request is made.
            if (bitmapCache.get(strings[0]) != null) {
                return bitmapCache.get(strings[0]);
            }
            Bitmap bitmap = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                URL myFileUrl = new URL(strings[0]);
                conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = new BufferedInputStream(conn.getInputStream());

                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) {
                Logger.log(tag, "MapMarkerTask error=" + e.toString());
                e.printStackTrace();

            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Failed downloads store null, which the lookup above treats as a miss, so the next
            // request for that URL tries again.
            bitmapCache.put(strings[0], bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Logger.log(tag,"MapMarkerTask result="+(bitmap != null));
            // A null bitmap or a stale generation adds nothing, so the asset gets no marker until
            // a later attempt succeeds.
            if (bitmap != null && map != null && generation == assetGeneration) {
                addAssetIconMarker(options, bitmap,asset);
            }
        }
    }
    /**
     * Builds the asset marker: the downloaded icon under a dark name bubble, shown only for the
     * selected asset. The marker is tagged with the asset id and recorded in assetMap for the tap
     * handler.
     */
    public void addAssetIconMarker(MarkerOptions markerOptions,Bitmap icon, Location2 asset) {
        View view = getLayoutInflater().inflate(R.layout.reunify_icon_marker_view, null);
        View viewPop = view.findViewById(R.id.pop_view);
        View infoView = view.findViewById(R.id.info_view);
        View downView = view.findViewById(R.id.down_view);
        TextView infoText = view.findViewById(R.id.tv_info);
        ImageView markerIcon = view.findViewById(R.id.iv_marker_icon);
        markerIcon.setImageBitmap(icon);


        GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.alert_marker_win_info_bg);
        gradientDrawable.setColor(Color.parseColor("#262626"));
        infoView.setBackground(gradientDrawable);

        LayerDrawable drawable = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable.red_triangle_icon);

        RotateDrawable rotateDrawable = (RotateDrawable) drawable.findDrawableByLayerId(R.id.rotate);
        rotateDrawable.getDrawable().setColorFilter(Color.parseColor("#262626"), PorterDuff.Mode.SRC_IN);
        downView.setBackground(drawable);

        infoText.setText(asset.getName());
        infoText.setTextColor(Color.WHITE);
        // The bubble shows only on the asset whose id matches selectedAsset; the other assets show
        // their icon alone.
        if (selectedAsset != null && selectedAsset.getId().equals(asset.getId())) {
            viewPop.setVisibility(View.VISIBLE);
        } else {
            viewPop.setVisibility(View.GONE);
        }

        markerOptions.draggable(false);


        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, view)));
        // Bottom-centre anchor puts the foot of the icon on the asset position.
        markerOptions.anchor(0.5f, 1f);
        // A redraw still pending from an earlier tap replaces this asset's marker, not doubles it.
        for (int i = assetMarkers.size() - 1; i >= 0; i--) {
            if (("" + asset.getId()).equals(assetMarkers.get(i).getTag())) {
                assetMarkers.remove(i).remove();
            }
        }
        Marker marker = googleMap.addMarker(markerOptions);
        // The id tag is the link the marker tap listener uses to look up the asset in assetMap.
        marker.setTag("" + asset.getId());
        assetMarkers.add(marker);
        assetMap.put("" + asset.getId(), asset);

    }
    /**
     * Back first closes the progress view, then the map type panel; only a third press returns the
     * result and closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (progressView != null && progressView.getVisibility() == View.VISIBLE){
            progressView.setVisibility(View.GONE);
            return;
        }
        if (mapTypeView != null && mapTypeView.getVisibility() == View.VISIBLE){
            mapTypeView.setVisibility(View.GONE);
            return;
        }
        // The selected coordinates are always returned, zero when nothing was chosen. The floor is
        // added only when the point lies inside some data point's bounds.
        Intent intent = new Intent();
        if (selectedPoint != null){
            intent.putExtra("select_longitude",selectedPoint.getLongitude());
            intent.putExtra("select_latitude",selectedPoint.getLatitude());

            LatLng selectedLatLng = new LatLng(selectedPoint.getLatitude(),selectedPoint.getLongitude());
            DebugLog.log("cg","SendAlert mbtilesBuildings="+buildings.size()+"send_accuracy="+selectedPoint.getAccuracy());
            for (int i = 0; i < buildings.size(); i++) {
                Group mapGroup = buildings.get(i);
                List<DataPoint> list = mapGroup.getDataPoints();
                for (int j2 = 0; j2 < list.size(); j2++) {
                    DataPoint dataPoint = list.get(j2);
                    double[] points = dataPoint.getBounds();
                    int minzoom = dataPoint.getMinZoom();
                    int maxzoom = dataPoint.getMaxZoom();
                    String floor = dataPoint.getFloor();
                    List<LatLng> latlngs = new ArrayList<>();
                    LatLng latlng = new LatLng(points[1], points[0]);
                    LatLng latlng2 = new LatLng(points[3], points[2]);
                    latlngs.add(latlng);
                    latlngs.add(latlng2);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng point : latlngs) {
                        builder = builder.include(point);//build()方法完成,生成LatLngBounds
                    }
                    LatLngBounds latLngBounds = builder.build();

                    boolean isLocationinBuilding = AreaOverlapUtil.isLocationInBuilding(
                            selectedLatLng, latLngBounds);
                    // break ends only the inner loop, so a later building containing the point
                    // writes the same floor again.
                    if (isLocationinBuilding) {
                        intent.putExtra("send_floor",selectedFloor);
                        break;
                    }
                }
            }
        }
        // Result code 1 with the point and floor extras. finish() then makes MyHandler drop any
        // poll message still queued.
        setResult(1,intent);

        activityHandler = null;
        finish();
    }

    /**
     * Info window that shows the floor text in a dark bubble, only for the marker it was made for.
     */
    class SelectedInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        Marker selectedMarker;
        String floorText;
        public SelectedInfoWindowAdapter(Marker selectedMarker,String floorText) {
            this.selectedMarker = selectedMarker;
            this.floorText = floorText;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Markers are matched by id. Any other marker gets null from both methods, so the map
            // uses its default info window.
            if (marker != null && marker.getId() != null && selectedMarker != null && selectedMarker.getId() != null
                    && marker.getId().equals(selectedMarker.getId())) {
                View mInfoWindow = getLayoutInflater().inflate(R.layout.icon_marker_info_window_view, null);
                View infoView = mInfoWindow.findViewById(R.id.info_view);
                View downView = mInfoWindow.findViewById(R.id.down_view);
                TextView infoText = mInfoWindow.findViewById(R.id.tv_info);
                GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(ChooseReunificationSiteActivity.this, R.drawable.alert_marker_win_info_bg);
                gradientDrawable.setColor(Color.parseColor("#262626"));
                infoView.setBackground(gradientDrawable);

                LayerDrawable drawable = (LayerDrawable) ContextCompat.getDrawable(ChooseReunificationSiteActivity.this, R.drawable.red_triangle_icon);
                RotateDrawable rotateDrawable = (RotateDrawable) drawable.findDrawableByLayerId(R.id.rotate);
                rotateDrawable.getDrawable().setColorFilter(Color.parseColor("#262626"), PorterDuff.Mode.SRC_IN);
                downView.setBackground(drawable);
                infoText.setText(floorText);
                infoText.setTextColor(Color.WHITE);

                return mInfoWindow;
            }
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    /**
     * Draws the line at zIndex 3 with round joins, then adds an arrow at the last point. The arrow
     * is kept in textMarkers, so drawMap clears it with the labels.
     */
    public void drawPolyline(GoogleMap map, List<LatLng> latLngs, double strokeWidth, String strokeColor) {
        PolylineOptions po = new PolylineOptions();
        for (int i = 0; i < latLngs.size(); i++) {
            po.add(latLngs.get(i));
        }
        po.zIndex(3);
        po.clickable(false);
        po.color(Color.parseColor(strokeColor));
        po.width((float) strokeWidth);
        Polyline polyLine = map.addPolyline(po);
        polyLine.setJointType(JointType.ROUND);
        polylines.add(polyLine);
        // 在线段末端加一个按方向旋转的箭头
        double angle = bearingBetween(latLngs.get(latLngs.size() - 2), latLngs.get(latLngs.size() - 1));
        MarkerOptions options = new MarkerOptions().position(latLngs.get(latLngs.size() - 1));
        // A flat marker rotates with the map, so the arrow keeps pointing along the segment as the
        // map turns.
        options.anchor(0.5f, 0.7f);
        options.rotation((float) angle);
        options.flat(true);
        setArrowIcon(options, strokeColor);
        Marker marker1 = map.addMarker(options);
        textMarkers.add(marker1);
    }
    /**
     * Draws the site map from a JSON payload with a "mapData" GeoJSON feature collection and a
     * "staffLocations" array. Every drawn object is cleared first and the features are redrawn.
     * force skips the unchanged-payload check so the floor filter can be applied again.
     */
    public void drawMap(String data,boolean force){

        try {
            Logger.log("cg","drawMap 1");
            JSONObject jsonObject = new JSONObject(data);

            JSONObject mapDataJson = jsonObject.getJSONObject("mapData");
            JSONArray featuresArray = mapDataJson.getJSONArray("features");

            JSONArray staffLocationsArray = jsonObject.getJSONArray("staffLocations");

            // Without force, a payload whose mapData and staffLocations match the last one,
            // compared as JSON text, draws nothing, so the five-second poll does not redraw an
            // unchanged map.
            if (!latestMapData.equals("") && !force){

                JSONObject jsonObject2 = new JSONObject(latestMapData);
                JSONObject mapDataJson2 = jsonObject2.getJSONObject("mapData");
                JSONArray staffLocationsArray2 = jsonObject2.getJSONArray("staffLocations");
                if (mapDataJson2.toString().equals(mapDataJson.toString()) &&
                        staffLocationsArray2.toString().equals(staffLocationsArray.toString()) ){

                    Logger.log(tag,"drawMap return data=" + mapDataJson2.toString());
                    Logger.log(tag,"drawMap return latestMapData=" + latestMapData);

                    return;
                }
            }

            // Every shape, label, asset and view marker from the previous payload is removed
            // before the new one is drawn.
            while(polygons.size() > 0){
                polygons.get(0).remove();
                polygons.remove(0);

            }
            while(circles.size() > 0){
                circles.get(0).remove();
                circles.remove(0);

            }
            while(polylines.size() > 0){
                polylines.get(0).remove();
                polylines.remove(0);

            }
            while(textMarkers.size() > 0){
                textMarkers.get(0).remove();
                textMarkers.remove(0);

            }
            assetMap.clear();
            // Bumping the generation discards asset downloads still running, so markers from the
            // old payload cannot appear after the clear.
            assetGeneration++;

            while(assetMarkers.size() > 0){
                assetMarkers.get(0).remove();
                assetMarkers.remove(0);

            }

            while(viewMarkers.size() > 0){
                viewMarkers.get(0).remove();
                viewMarkers.remove(0);

            }

            // Recorded before the features are parsed, so a JSONException later in the loop still
            // counts this payload as the last one drawn.
            latestMapData = data;
            for (int i = 0; i < featuresArray.length(); i++) {

                JSONObject featuresJson = featuresArray.getJSONObject(i);

                String floor = "";

                if (featuresJson.has("floor")) {

                    floor = featuresJson.getString("floor");
                }
                // Features with a floor are drawn only while floors are shown; features without
                // one are always drawn.
                if (floor != null  && !floor.equals("")  && !mbtilesShowing){
                    continue;
                }
                JSONObject geometryJson = featuresJson.getJSONObject("geometry");

                String geometryType = geometryJson.getString("type");

                List<LatLng> latLngs = new ArrayList<LatLng>();

                boolean  hasCoordinates = geometryJson.has("coordinates");

                if (hasCoordinates) {

                    if (geometryType.equals("Point")) {

                        JSONArray coordinatesArray = geometryJson.getJSONArray("coordinates");

                        // GeoJSON lists longitude first, so index 1 is the latitude.
                        latLngs.add(new LatLng(coordinatesArray.getDouble(1), coordinatesArray.getDouble(0)));

                    } else if (geometryType.equals("LineString")) {

                        JSONArray coordinatesArray = geometryJson.getJSONArray("coordinates");

                        for (int j = 0; j < coordinatesArray.length(); j++) {

                            JSONArray coordinateArray = coordinatesArray.getJSONArray(j);

                            latLngs.add(new LatLng(coordinateArray.getDouble(1), coordinateArray.getDouble(0)));

                        }

                    } else {
                        // Any other geometry is read as a list of rings, and every ring's points
                        // are flattened into one list. A polygon with a hole gets its outer ring
                        // and hole joined into one outline.
                        JSONArray coordinatesArray = geometryJson.getJSONArray("coordinates");

                        for (int j = 0; j < coordinatesArray.length(); j++) {

                            JSONArray coordinatearray = coordinatesArray.getJSONArray(j);

                            for (int k = 0; k < coordinatearray.length(); k++) {

                                JSONArray coordinateArray = coordinatearray.getJSONArray(k);

                                latLngs.add(new LatLng(coordinateArray.getDouble(1), coordinateArray.getDouble(0)));

                            }


                        }

                    }
                }
                Logger.log("cg","drawMap 2"+" latLngs="+latLngs.size());

                JSONObject propertiesJson = featuresJson.getJSONObject("properties");
                String shape = "";
                if (propertiesJson.has("shape")) {
                    shape = propertiesJson.getString("shape");
                }

                Logger.log("cg","drawMap 3"+" shape="+shape);
                // The shape property decides first: Circle, then Rectangle or Polygon. A
                // LineString geometry without those shapes is drawn as a line, and "assets" as an
                // icon marker.
                if (shape.equals("Circle")) {
                    double radius = propertiesJson.getDouble("radius");
                    String name = propertiesJson.getString("name");
                    double strokeWidth = propertiesJson.getDouble("strokeWidth");
                    String strokeColor = propertiesJson.getString("strokeColor");
                    strokeColor = toColorHex(strokeColor);
                    String fillColor = propertiesJson.getString("fillColor");
                    fillColor = toColorHex(fillColor);
                    String fontColor = propertiesJson.getString("fontColor");
                    fontColor = toColorHex(fontColor);
                    String fontBgColor = propertiesJson.getString("fontBgColor");
                    fontBgColor = toColorHex(fontBgColor);

                    drawCircle(googleMap, latLngs.get(0), radius, strokeWidth, fillColor, strokeColor, fontColor, fontBgColor, name);

                } else if (shape.equals("Rectangle") || shape.equals("Polygon")) {
                    JSONArray centerArray = propertiesJson.getJSONArray("center");
                    LatLng centerLatLng = new LatLng(centerArray.getDouble(1), centerArray.getDouble(0));
                    String name = propertiesJson.getString("name");
                    double strokeWidth = propertiesJson.getDouble("strokeWidth");
                    String strokeColor = propertiesJson.getString("strokeColor");
                    strokeColor = toColorHex(strokeColor);
                    String fillColor = propertiesJson.getString("fillColor");
                    fillColor = toColorHex(fillColor);
                    String fontColor = propertiesJson.getString("fontColor");
                    fontColor = toColorHex(fontColor);
                    String fontBgColor = propertiesJson.getString("fontBgColor");
                    fontBgColor = toColorHex(fontBgColor);


                    drawPolygon(googleMap, centerLatLng, latLngs, strokeWidth, fillColor, strokeColor, fontColor, fontBgColor, name);
                } else if (geometryType.equals("LineString")) {

                    // Lines use only stroke width and colour; no label is drawn.
                    double strokeWidth = propertiesJson.getDouble("strokeWidth");
                    String strokeColor = propertiesJson.getString("strokeColor");
                    strokeColor = toColorHex(strokeColor);
                    drawPolyline(googleMap, latLngs, strokeWidth, strokeColor);
                } else if (shape.equals("assets")) {
                    String icon = propertiesJson.getString("icon");
                    String name = propertiesJson.getString("name");
                    LatLng latLng = latLngs.get(0);
                    Location2 asset = new Location2();

                    // The id joins position and icon URL, so an asset stays the same across
                    // redraws and its selection survives a refreshed payload.
                    asset.setId(latLng.latitude+","+latLng.longitude+icon);
                    asset.setLatitude(latLng.latitude);
                    asset.setLongitude(latLng.longitude);
                    asset.setName(name);
                    asset.setIcon(icon);
                    addAssetMarker(icon, latLng, asset);

                }

            }

            // Every staff position is stored by staffUserId. A repeated id keeps the last entry.
            for (int i = 0; i < staffLocationsArray.length(); i++) {
                JSONObject staffLocationJson = staffLocationsArray.getJSONObject(i);
                String name = staffLocationJson.getString("name");
                String roleName = staffLocationJson.getString("roleName");
                long shortNumber = staffLocationJson.getLong("staffUserId");

                JSONObject locationJson = staffLocationJson.getJSONObject("location");
                double latitude = locationJson.getDouble("lat");
                double longitude = locationJson.getDouble("lon");

                PlaceInfo placeInfo = new PlaceInfo();
                placeInfo.setName(name);
                placeInfo.setRoleName(roleName);
                placeInfo.setStaffUserId(shortNumber);
                placeInfo.setLatitude(latitude);
                placeInfo.setLongitude(longitude);
                staffLocations.put(shortNumber + "", placeInfo);

                // When the list includes this user and nothing is chosen yet, their own position
                // becomes the starting selection, and the floor sent is cleared.
                if (shortNumber == Constants.shortNum && selectedPoint.getLongitude() == 0 && selectedPoint.getLatitude() == 0) {
                    selectedPoint.setLatitude(latitude);
                    selectedPoint.setLongitude(longitude);
                    selectedPoint.setAccuracy(0f);
                    animateLatLng(latitude, longitude);
                    senderFloor = "";
                }
            }

        } catch (JSONException e) {
            Logger.log("ChooseReunificationSiteActivity","updateMapDrawView error="+e.toString());
            e.printStackTrace();
        }

    }
    /**
     * Assets by the id string also used as their marker tag. drawMap clears it, and
     * addAssetIconMarker fills it again.
     */
    Map<String,Location2> assetMap = new HashMap<>();
    /**
     * Redraw counter checked by MapMarkerTask.
     */
    int assetGeneration = 0;
    /**
     * Last payload drawn. The empty string means nothing drawn yet, so the floor-mode switches in
     * updateFloorList skip the redraw.
     */
    String latestMapData = "";
    /**
     * Staff positions from the last payloads, keyed by staffUserId as a string.
     */
    Map<String, PlaceInfo> staffLocations = new HashMap<>();

}
