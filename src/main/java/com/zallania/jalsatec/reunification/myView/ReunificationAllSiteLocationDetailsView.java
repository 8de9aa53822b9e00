/*
 * Shows one reunification event on a Google map. A snapshot JSON draws areas, routes, asset icons
 * and one marker per staffLocations entry with that person's held-child count, while indoor
 * floor-plan tiles are streamed per building and floor. The constructor binds the views, loads
 * floor-map metadata from ReunificationOperateActivity.currentInfo and requests the map;
 * onMapReady then installs the listeners and the shared MarkerOptions that the camera helpers
 * need. Every camera move runs refreshTileOverlays, which works out the visible floors, keeps the
 * floor list and the selected floor in step, and adds or removes tile overlays. updateFloorList
 * redraws the last snapshot through drawMap whenever mbtilesShowing flips, because that flag
 * decides whether floor-tagged features are drawn.
 */
package com.zallania.jalsatec.reunification.myView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.adapter.FloorAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.DataPoint;
import com.zallania.jalsatec.entity.Group;
import com.zallania.jalsatec.entity.Location2;
import com.zallania.jalsatec.entity.PlaceInfo;
import com.zallania.jalsatec.reunification.activity.ReunificationStaticsActivity;
import com.zallania.jalsatec.utils.AreaOverlapUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * googleMap stays null until onMapReady runs, so anything that draws on the map has to wait for
 * that callback; the overlays drawn are kept in lists and maps so each redraw can remove exactly
 * what the previous one added.
 */
public class ReunificationAllSiteLocationDetailsView implements View.OnClickListener{

    ReunificationStaticsActivity activity;
    View rootView;
    /**
     * Cached by refreshTileOverlays on each camera move; the visibility helpers fetch it
     * themselves only while it is still null.
     */
    VisibleRegion visibleRegion;
    /**
     * Copy of currentInfo's buildings, filled by loadFloorMaps; each Group holds the floor maps
     * (bounds, zoom range, floor, map id) that all the visibility and tile code iterates over.
     */
    List<Group> buildings = new ArrayList<>();

    public double buildingLatitude = 0;
    public double buildingLongitude = 0;//获取传过来的经纬度
    String selectedFloor = "";//地图初始化默认的楼层

    View floorPanel;
    View scrollUpButton;
    View scrollDownButton;
    ListView floorListView;
    public GoogleMap googleMap;

    View siteBottomView;
    TextView siteNameView;
    TextView siteDetailsView;

    View staffDetailsView;
    TextView staffNameView;
    TextView staffRoleView;
    View kidholdCountContainer;
    TextView kidholdCountView;
    ImageView closeStaffButton;

    ImageView changeMapTypeButton;
    View mapTypePopup;
    View mapTypeBackground;
    ImageView mapDefaultButton;
    ImageView mapSatelliteButton;
    ImageView closeMapTypeButton;

    /**
     * Everything drawMap adds is kept in these lists so the next drawMap can take it off the map;
     * each list is emptied front to back by removing the map object and then its list entry.
     */
    List<Polygon> polygons = new ArrayList<>();
    List<Circle> circles = new ArrayList<>();
    List<Polyline> polylines = new ArrayList<>();
    List<Marker> decorMarkers = new ArrayList<>();
    List<Marker> staffMarkers = new ArrayList<>();
    /**
     * Bumped by each drawMap; a MarkerIconTask copies it when created and drops its bitmap if the
     * value has moved on, so icons requested for an older snapshot never land on the new one.
     */
    int staffGeneration = 0;
    /**
     * Markers from addViewMarker; drawMap removes these along with the rest.
     */
    List<Marker> viewMarkers = new ArrayList<>();
    /**
     * Site markers keyed by staffUserId as text, the same string that is set as the marker tag, so
     * a tap can find both the PlaceInfo and its marker.
     */
    Map<String, Marker> siteMarkers = new HashMap<>();
    /**
     * Tile overlays now on the map, keyed by building id, map id, floor and the four bound values
     * concatenated with no separator.
     */
    Map<String, TileOverlay> tileOverlays = new HashMap<>();
    /**
     * Floors visible at the current camera, in SortUtils.floorComparator order; it backs the
     * FloorAdapter, so it is cleared and refilled in place rather than replaced.
     */
    Vector<String> floorNames = new Vector<>();
    public Map<String, String> lowestFloorByBuilding=new HashMap<>();//最低楼层
    public Map<String, String> highestBasementByBuilding=new HashMap<>();//最高地下楼层
    /**
     * True while the floor panel is showing; drawMap includes features that carry a floor only in
     * this mode, so flipping it needs a redraw.
     */
    boolean mbtilesShowing = false;
    /**
     * Smallest minZoom over all floor maps, or 0 when none was loaded; used as the default camera
     * zoom.
     */
    int minZoom = 0;
    /**
     * Smallest minZoom per buildingId_eventSiteMapId_floor key; the tile provider prefers it over
     * a single floor map's own minimum.
     */
    public Map<String,Integer> minZoomByKey=new HashMap<>();

    /**
     * Set once the camera starts moving because of a gesture; animateLatLngZoom then keeps the
     * zoom the user chose.
     */
    boolean userZooming = false;
    /**
     * True when the user picked a floor other than a non-empty beacon floor.
     */
    boolean floorChanged=false;

    final String logTag = "RisksLocationDetailsView";
    /**
     * Last snapshot JSON drawn; an empty string means nothing has been drawn, and updateFloorList
     * then skips its redraws.
     */
    public String lastMapJson = "";

    /**
     * Staff locations of the latest snapshot keyed by staffUserId text; drawMap clears and refills
     * it.
     */
    Map<String, PlaceInfo> sitesById = new HashMap<>();
    /**
     * Site whose marker uses the selected layout and whose details panel is shown; null when none
     * is selected.
     */
    PlaceInfo selectedSite;
    /**
     * Markers placed at the event's own position while no floor map is visible; removed once
     * floors are shown.
     */
    List<Marker> fallbackMarkers = new ArrayList<>();

    /**
     * Asset data keyed by the id built in drawMap; used to rebuild every asset marker when the
     * selection changes.
     */
    Map<String, Location2> staffById = new HashMap<>();
    /**
     * Asset whose marker shows its name pop-up; null when none is selected.
     */
    public Location2 selectedStaff;

    /**
     * Single marker placed by the camera helpers; each call removes the previous one first.
     */
    Marker tipMarker;
    /**
     * Shared by the camera helpers and set only at the end of onMapReady, so those helpers end
     * inside their own catch when they are called earlier.
     */
    private MarkerOptions staffMarkerOptions;

    FloorAdapter floorAdapter;
    /**
     * Container whose height caps the list at five rows when more floors are visible.
     */
    LinearLayout floorListParent;

    /**
     * initSiteViews must run first because bindClickListeners uses the views it finds; the map
     * itself arrives later through onMapReady, after this constructor has returned.
     */
    public ReunificationAllSiteLocationDetailsView(ReunificationStaticsActivity activity, Bundle savedInstanceState, View rootView, PlaceInfo site) {
        this.activity = activity;
        this.rootView = rootView;
        initSiteViews(rootView, site);
        initMap(site);
        bindClickListeners();
    }

    /**
     * Tints the arrow layout's background with the route color and renders it as the marker icon.
     * The background must be a LayerDrawable whose layer 0 is a RotateDrawable wrapping a
     * GradientDrawable, or the casts throw ClassCastException; colorHex goes through
     * Color.parseColor, so it must be #RRGGBB or #AARRGGBB.
     */
    private void setArrowIcon(MarkerOptions markerOptions, String colorHex) {
        View arrowView = LayoutInflater.from(activity).inflate(R.layout.arrow_marker, null);
        TextView markerTextView = arrowView.findViewById(R.id.iv_marker);
        LayerDrawable layerDraw = (LayerDrawable) markerTextView.getBackground();
        Drawable draw = layerDraw.getDrawable(0);
        RotateDrawable rotateDrawable = (RotateDrawable) draw;
        GradientDrawable gradientDraw = (GradientDrawable) rotateDrawable.getDrawable();
        gradientDraw.setColor(Color.parseColor(colorHex));
        Bitmap bitmap = viewToBitmap(activity, arrowView);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }


    /**
     * Renders name on a colored label and anchors it at its center, so the label sits on the point
     * given, such as a shape's center.
     */
    private void setTextIcon(MarkerOptions markerOptions, String name, String textColor, String bgColor) {
        View markerView = LayoutInflater.from(activity).inflate(R.layout.text_marker_item, null);
        TextView markerTextView = markerView.findViewById(R.id.tv_marker);
        markerTextView.setText(name);
        markerTextView.setTextColor(Color.parseColor(textColor));
        markerTextView.setBackgroundColor(Color.parseColor(bgColor));
        Bitmap bitmap = viewToBitmap(activity, markerView);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        markerOptions.anchor(0.5f, 0.5f);
    }

    /**
     * Leaves the options draggable and showing map_mark_icon scaled to the marker width and height
     * dimensions, replacing any icon that was set before.
     */
    private void setDraggableIcon(GoogleMap mMap, MarkerOptions markerOptions, String snippet, int iconRes) {
        markerOptions.draggable(true);
        Bitmap markerBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.map_mark_icon);
        int width = activity.getResources().getDimensionPixelOffset(R.dimen.aelection_location_map_marker_width);
        int height = activity.getResources().getDimensionPixelOffset(R.dimen.aelection_location_map_marker_height);
        markerBitmap = scaleBitmap(markerBitmap, width, height);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
    }

    /**
     * Static setter called from onMapReady; the camera helpers reuse this one MarkerOptions for
     * tipMarker.
     */
    static void setMarkerOptions(ReunificationAllSiteLocationDetailsView placelocationmapview, MarkerOptions markerOptions) {
        placelocationmapview.staffMarkerOptions = markerOptions;
    }

    /**
     * Returns the initial great-circle bearing in degrees from the first point toward the second;
     * addRoutePolyline rotates its arrow marker by it.
     */
    private double computeBearing(LatLng fromLatLng, LatLng toLatLng) {
        double lat1 = fromLatLng.latitude, lng1 = fromLatLng.longitude, lat2 = toLatLng.latitude, lng2 = toLatLng
                .longitude;

        // Integer copies scaled by 360000 decide the special cases, so points closer than 1/360000
        // of a degree count as equal; the trigonometry below uses the exact values in radians.
        int intLat1 = (int) (lat1 * 360000 + 0.5);
        int intLat2 = (int) (lat2 * 360000 + 0.5);
        int intLng1 = (int) (lng1 * 360000 + 0.5);
        int intLng2 = (int) (lng2 * 360000 + 0.5);

        lat1 = Math.toRadians(lat1);
        lng1 = Math.toRadians(lng1);
        lat2 = Math.toRadians(lat2);
        lng2 = Math.toRadians(lng2);

        // 如果两点的经纬度相等，对应的地面距离为0，角度定义为0
        if ((intLat1 == intLat2) && (intLng1 == intLng2)) {
            return 0.0;
        }

        // 如果两点的经度相等，角度为正北0度或正南180度
        if (intLng1 == intLng2) {
            if (intLat1 > intLat2) {
                return 180.0;
            } else {
                return 0.0;
            }
        }

        // 其他情况，计算方位角
        double diffLat, diffLng;

        // Spherical law of cosines; after the acos, diffLat holds the central angle between the
        // two points in radians.
        diffLat = Math.sin(lat2) * Math.sin(lat1) + Math.cos(lat2)
                * Math.cos(lat1) * Math.cos(lng2 - lng1);

        diffLat = Math.acos(diffLat);

        // asin only yields -90 to 90 degrees, so the quadrant branches below map the result onto 0
        // to 360.
        double azimuth = Math.asin(Math.cos(lat2) * Math.sin(lng2 - lng1)
                / Math.sin(diffLat));
        azimuth *= 180 / Math.PI;

        // Examples: north-east keeps 40 as 40; south-east turns asin's 60 into 120; south-west
        // turns -30 into 210; north-west turns -45 into 315. With equal rounded latitudes no
        // branch matches, so due east returns about 90 and due west about -90.
        if ((intLat2 > intLat1) && (intLng2 > intLng1)) {
            return azimuth;
        } else if ((intLat2 < intLat1) && (intLng2 < intLng1)) {
            return 180.0 - azimuth;
        } else if ((intLat2 < intLat1) && (intLng2 > intLng1)) {
            return 180.0 - azimuth;
        } else if ((intLat2 > intLat1) && (intLng2 < intLng1)) {
            return azimuth + 360.0;
        }

        return azimuth;

    }

    /**
     * Collects floor-map metadata from currentInfo: the overall minZoom, the minimum zoom per key,
     * and each building's lowest above-ground and highest basement floor. It does nothing when
     * currentInfo is null or has no buildings; buildings is replaced, but the three maps are only
     * added to here, never cleared.
     */
    public void loadFloorMaps() {
        if (ReunificationOperateActivity.currentInfo != null&&ReunificationOperateActivity.currentInfo.getBuildings().size()>0) {
            buildings.clear();
            buildings.addAll(ReunificationOperateActivity.currentInfo.getBuildings());
            for (int index = 0; index < buildings.size(); index++) {
                Group group = buildings.get(index);
                String siteId = group.getBuildingId();
                List<DataPoint> points = group.getFloorMaps();
                for (int i = 0; i < points.size(); i++) {
                    DataPoint point = points.get(i);
                    // A zero minZoom counts as unset, so the first map sets it and later ones only
                    // lower it; a floor map whose own minZoom is 0 sets it back to 0, and the next
                    // map then takes over.
                    int tempMinZoom=point.getMinZoom();
                    long eventSiteMapId=point.getEventSiteMapId();
                    String floor=point.getFloor();
                    //记录最小缩放级别
                    if (minZoom==0){
                        minZoom=tempMinZoom;
                    }else if (minZoom>tempMinZoom){
                        minZoom=tempMinZoom;
                    }
                    // Key is buildingId_eventSiteMapId_floor, e.g. 7_12_2F; a repeated key keeps
                    // the smaller minZoom, and the tile provider looks up the same key.
                    if (minZoomByKey.get(siteId+"_"+eventSiteMapId+"_"+floor)!=null){
                        int fz=minZoomByKey.get(siteId+"_"+eventSiteMapId+"_"+floor);
                        if (tempMinZoom<fz){
                            minZoomByKey.put(siteId+"_"+eventSiteMapId+"_"+floor,tempMinZoom);
                        }
                    }else {
                        minZoomByKey.put(siteId+"_"+eventSiteMapId+"_"+floor,tempMinZoom);
                    }

                    //获取每栋楼的最低地上楼层和最高地下楼层
                    try {
                        // Floors containing f compare by the number left after removing f, keeping
                        // the lowest, so with 3F stored, 1F replaces it. Floors with b are
                        // negated, so B1 (-1) beats B2 (-2) as the highest basement. The first
                        // name seen for a building is stored unparsed; a later comparison that
                        // hits an unparsable name throws, is caught, and skips that floor map.
                        if (floor.toLowerCase().contains("f")){
                            if (lowestFloorByBuilding.get(siteId)!=null){
                                int f1=Integer.parseInt(floor.toLowerCase().replace("f",""));
                                int f0=Integer.parseInt(lowestFloorByBuilding.get(siteId).toLowerCase().replace("f",""));
                                if (f1<f0)lowestFloorByBuilding.put(siteId,floor);
                            }else {
                                lowestFloorByBuilding.put(siteId,floor);
                            }
                        }else if (floor.toLowerCase().contains("b")){
                            if (highestBasementByBuilding.get(siteId)!=null){
                                int b1=Integer.parseInt("-"+floor.toLowerCase().replace("b",""));
                                int b0=Integer.parseInt("-"+highestBasementByBuilding.get(siteId).toLowerCase().replace("b",""));
                                if (b1>b0)highestBasementByBuilding.put(siteId,floor);
                            }else {
                                highestBasementByBuilding.put(siteId,floor);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Returns false when the map-type popup was open and has just been hidden, and true when there
     * was nothing to close.
     */
    public boolean dismissMapTypePopup() {
        if (mapTypePopup != null && mapTypePopup.getVisibility() == View.VISIBLE) {
            mapTypePopup.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    /**
     * Moves tipMarker to the point and animates the camera there. A gesture-driven camera keeps
     * its zoom; otherwise a zoom of at least 17 and at least minZoom is kept; otherwise minZoom is
     * used, or 17 when minZoom is 0. E.g. zoom 15 with minZoom 16 gives 16, and zoom 18 with
     * minZoom 19 gives 19.
     */
    public void animateLatLngZoom(double latitude, double longitude) {
        try{
            Logger.log("devmap", "animateLatLng="+latitude+"longitude="+longitude);
            // Runs only when googlePlayAvailable is set or isSonimClient is clear; any exception,
            // such as a null map before onMapReady, ends the call silently.
            if (MyApplication.googlePlayAvailable||!MyApplication.isSonimClient) {

                float zoom = googleMap.getCameraPosition().zoom;
                if (userZooming) {

                } else if (zoom >= 17 && zoom >= minZoom) {
                    zoom = googleMap.getCameraPosition().zoom;
                } else {
                    if (minZoom!=0){
                        zoom = minZoom;
                    }else {
                        zoom = 17;
                    }
                }
                if (tipMarker != null) {
                    tipMarker.remove();
                    tipMarker = null;
                }
                // The shared options are reused, so the position and icon are set afresh on every
                // call; setDraggableIcon leaves them draggable.
                staffMarkerOptions.draggable(false);
                LatLng latLng2 = new LatLng(latitude, longitude);
                staffMarkerOptions.position(latLng2);
                setDraggableIcon(googleMap, staffMarkerOptions, "", R.mipmap.tip_location_marker_icon);
                tipMarker = googleMap.addMarker(staffMarkerOptions);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng2, zoom);
                googleMap.animateCamera(cameraUpdate);
            }
        }catch (Exception e){

        }

    }

    /**
     * Fills the staff panel from the site and hides the count row when the count is 0;
     * refreshStaffMarkers calls it again when the selected site's count changes.
     */
    public void showStaffDetails(PlaceInfo site) {
        staffDetailsView.setVisibility(View.VISIBLE);
        staffRoleView.setText(site.getRoleName());
        staffNameView.setText(site.getUserName());
        if (site.getKidHoldCount() == 0) {
            kidholdCountContainer.setVisibility(View.GONE);
        } else {
            kidholdCountContainer.setVisibility(View.VISIBLE);
            kidholdCountView.setText(site.getKidHoldCount() + "");
        }
    }

    /**
     * Shows or hides the floor panel and keeps mbtilesShowing, the floor list and the fallback
     * marker in step. With floors and shouldBeVisible: panel on, floor-tagged features redrawn if
     * the mode has just switched on, fallback markers removed, list capped at five rows.
     * Otherwise: panel off, snapshot redrawn without floor features if the mode has just switched
     * off, and the event's site marker added when none is present; currentInfo must be non-null on
     * that path.
     */
    public void updateFloorList(final boolean shouldBeVisible, List<String> visibleBuildingIds) {
        if (floorListView != null){
            floorListView.setFocusable(true);
            floorListView.requestFocus();
        }
        if (floorNames.size() > 0 && shouldBeVisible) {
            floorPanel.setVisibility(View.VISIBLE);
            // drawMap keeps floor-tagged features only while mbtilesShowing is true, so the flag
            // is set before the redraw, and the redraw happens only when the flag changes.
            if (!mbtilesShowing && !(lastMapJson.equals(""))) {
                mbtilesShowing = true;
                drawMap(lastMapJson,true);
            } else {
                mbtilesShowing = true;
            }
            // Fallback markers go away as soon as floor plans are showing.
            while (fallbackMarkers.size() > 0) {
                fallbackMarkers.get(0).remove();
                fallbackMarkers.remove(0);
            }
            // Six or more floors: the container is fixed at five item heights and the scroll
            // buttons appear; e.g. with 48px rows it becomes 240px tall.
            if (floorNames.size() > 5) {
                scrollUpButton.setVisibility(View.VISIBLE);
                scrollDownButton.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = floorListParent.getLayoutParams();
                layoutParams.height = 5 * activity.getResources().getDimensionPixelOffset(R.dimen.floor_item_height);
                floorListParent.setLayoutParams(layoutParams);
            } else {
                scrollUpButton.setVisibility(View.GONE);
                scrollDownButton.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                floorListParent.setLayoutParams(layoutParams);
            }
            if (floorAdapter == null) {
                // If the selected floor is not in view, the first name containing f scanning from
                // the end of the sorted list is chosen, else the first containing b from the
                // start; if neither matches, the selection stays as it was.
                if (!floorNames.contains(selectedFloor)) {
                    boolean hasF=false;
                    //优先获取地上楼层
                    for (int i=floorNames.size()-1;i>=0;i--){
                        if (floorNames.get(i).toLowerCase().contains("f")){
                            selectedFloor = floorNames.get(i);
                            Logger.log("cg", "onCameraMove selectFloor5=" + selectedFloor);
                            hasF=true;
                            break;
                        }
                    }
                    //地上楼层不存在获取地下楼层
                    if (!hasF){
                        for (int i=0;i< floorNames.size();i++){
                            if (floorNames.get(i).toLowerCase().contains("b")){
                                selectedFloor = floorNames.get(i);
                                Logger.log("cg", "onCameraMove selectFloor6=" + selectedFloor);
                                break;
                            }
                        }
                    }

                }
                // Created once and bound to floorNames, so later calls only refresh it.
                floorAdapter = new FloorAdapter(floorNames, activity, new FloorAdapter.OnFloorSelectedListener() {
                    @Override
                    public void onFloorSelected(String floor) {
                        // A tap sets the floor, records whether it differs from a non-empty beacon
                        // floor, highlights the row, and then refreshTileOverlays swaps the tile
                        // overlays to the new floor.
                        selectedFloor = floor;
                        if (floor.equals(MyApplication.getInstance().getBeaconFloor())||MyApplication.getInstance().getBeaconFloor().equals("")){
                            floorChanged=false;
                        }else {
                            floorChanged=true;
                        }
                        floorAdapter.selectFloor(selectedFloor);
                        refreshTileOverlays();

                    }
                });
                floorListView.setAdapter(floorAdapter);
                // selectFloor returns the row position, which is used to scroll the list to the
                // selection.
                int position = floorAdapter.selectFloor(selectedFloor);
                floorListView.requestFocusFromTouch();
                floorListView.setSelection(position);
            } else {
                // Same fallback choice as above; the list is rescrolled only when the old
                // selection has gone out of view.
                if (!floorNames.contains(selectedFloor)) {
                    boolean hasF=false;
                    //如果没有包含，那么重新设置为地上楼层
                    for (int i=floorNames.size()-1;i>=0;i--){
                        if (floorNames.get(i).toLowerCase().contains("f")){
                            selectedFloor = floorNames.get(i);
                            Logger.log("cg", "onCameraMove selectFloor5=" + selectedFloor+"floors.size="+floorNames.size());
                            hasF=true;
                            break;
                        }
                    }
                    //获取地下楼层
                    if (!hasF){
                        for (int i=0;i< floorNames.size();i++){
                            if (floorNames.get(i).toLowerCase().contains("b")){
                                selectedFloor = floorNames.get(i);
                                Logger.log("cg", "onCameraMove selectFloor6=" + selectedFloor);
                                break;
                            }
                        }
                    }
                    int index = floorAdapter.selectFloor(selectedFloor);
                    floorListView.requestFocusFromTouch();
                    floorListView.setSelection(index);
                }
                // floorNames is shared with the adapter, so a notify is enough after it has been
                // refilled.
                floorAdapter.notifyDataSetChanged();
            }
        } else {
            floorPanel.setVisibility(View.GONE);
            if (mbtilesShowing && !(lastMapJson.equals(""))) {
                mbtilesShowing = false;
                drawMap(lastMapJson,true);
            } else {
                mbtilesShowing = false;
            }
            // Adds the marker at the event's own position once; later calls find the list
            // non-empty and skip it.
            if (fallbackMarkers.size() == 0) {
                double latitude = ReunificationOperateActivity.currentInfo.getLatitude();
                double longitude = ReunificationOperateActivity.currentInfo.getLongitude();
                addSiteMarker(new LatLng(latitude, longitude));
            }
        }
        if (floorListView != null){
            floorListView.setFocusable(true);
            floorListView.requestFocus();
        }
        Logger.log(logTag, "isShowMbtiles=" + mbtilesShowing);
    }

    /**
     * Re-reads each staff member's held-child count from ReunificationStudentDb for the current
     * group and end time. Only markers whose count changed are removed and redrawn, and the
     * details panel is refreshed when that member is the selected site.
     */
    public void refreshStaffMarkers() {
        Iterator<String> idIterator = sitesById.keySet().iterator();
        ReunificationStudentDb stuDB = new ReunificationStudentDb(activity);
        while (idIterator.hasNext()) {
            String id = idIterator.next();
            PlaceInfo site = sitesById.get(id);
            // ChatActivity.currentGroup2 must be set; its group id is passed as text.
            int count = stuDB.getKidHoldCountByStaffId(ChatActivity.currentGroup2.getGroupId() + "", ReunificationOperateActivity.endTime, site.getStaffUserId());
            if (count != site.getKidHoldCount()) {
                site.setKidHoldCount(count);
                Marker siteMarker = siteMarkers.get(site.getStaffUserId() + "");
                if (siteMarker != null) {
                    siteMarker.remove();
                }
                drawSiteMarker(site);
                if (selectedSite != null && selectedSite.getStaffUserId() == site.getStaffUserId()) {
                    showStaffDetails(site);
                }
            }
        }
    }

    /**
     * Redraws the whole snapshot: overlays from the mapData features, then one marker per
     * staffLocations entry. Unless forceRefresh is set, input whose mapData and staffLocations
     * match the last drawn ones is skipped. A JSONException is logged and stops the rest, leaving
     * whatever was already drawn in place.
     */
    public void drawMap(String jsonString, boolean forceRefresh) {//绘制静态图
        try {
            Logger.log("cg", "drawMap 1");
            JSONObject snapshotJsonObject = new JSONObject(jsonString);
            JSONObject mapDataObject = snapshotJsonObject.getJSONObject("mapData");
            JSONArray featuresArray = mapDataObject.getJSONArray("features");
            JSONArray staffLocationsArray = snapshotJsonObject.getJSONArray("staffLocations");
            // Both parts are compared as serialized text; a change elsewhere in the snapshot alone
            // does not cause a redraw.
            if (!lastMapJson.equals("") && !forceRefresh) {
                JSONObject lastSnapshotJsonObject = new JSONObject(lastMapJson);
                JSONObject lastMapDataObject = lastSnapshotJsonObject.getJSONObject("mapData");
                JSONArray lastStaffLocationsArray = lastSnapshotJsonObject.getJSONArray("staffLocations");
                if (lastMapDataObject.toString().equals(mapDataObject.toString())&&lastStaffLocationsArray.toString().equals(staffLocationsArray.toString())) {
                    return;
                }
            }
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
            while (decorMarkers.size() > 0) {
                decorMarkers.get(0).remove();
                decorMarkers.remove(0);
            }
            // Bumping staffGeneration makes icon downloads started for the previous snapshot drop
            // their result in onPostExecute.
            staffById.clear();
            staffGeneration++;
            while (staffMarkers.size() > 0) {
                staffMarkers.get(0).remove();
                staffMarkers.remove(0);
            }
            while (viewMarkers.size() > 0) {
                viewMarkers.get(0).remove();
                viewMarkers.remove(0);
            }
            // Stored before drawing, so if a feature later fails to parse, this snapshot is still
            // the one compared against next time.
            this.lastMapJson = jsonString;

            for (int i = 0; i < featuresArray.length(); i++) {
                JSONObject featureObject = featuresArray.getJSONObject(i);
                String floor = "";
                if (featureObject.has("floor")) {
                    floor = featureObject.getString("floor");
                }
                // A feature with a non-empty floor is drawn only while the floor panel is showing;
                // features without a floor are always drawn.
                if (floor == null || floor.equals("") || mbtilesShowing) {
                } else continue;
                JSONObject geometryObject = featureObject.getJSONObject("geometry");
                String geometryType = geometryObject.getString("type");
                List<LatLng> latLngs = new ArrayList<>();
                // Coordinates follow GeoJSON order, longitude first, so index 1 is the latitude.
                // Point gives one position, LineString a list, and any other type is read as a
                // list of rings whose points are all appended into one list.
                if (geometryObject.has("coordinates")) {
                    if (geometryType.equals("Point")) {
                        JSONArray coordinateArray = geometryObject.getJSONArray("coordinates");
                        LatLng latLng = new LatLng(coordinateArray.getDouble(1), coordinateArray.getDouble(0));
                        latLngs.add(latLng);
                    } else if (geometryType.equals("LineString")) {
                        JSONArray coordinateArray = geometryObject.getJSONArray("coordinates");
                        for (int k = 0; k < coordinateArray.length(); k++) {
                            JSONArray k_coordinateArray = coordinateArray.getJSONArray(k);
                            LatLng latLng = new LatLng(k_coordinateArray.getDouble(1), k_coordinateArray.getDouble(0));
                            latLngs.add(latLng);
                        }
                    } else {
                        JSONArray j_coordinateArray = geometryObject.getJSONArray("coordinates");
                        for (int j = 0; j < j_coordinateArray.length(); j++) {
                            JSONArray k_coordinateArray = j_coordinateArray.getJSONArray(j);
                            for (int k = 0; k < k_coordinateArray.length(); k++) {
                                JSONArray coordinateArray = k_coordinateArray.getJSONArray(k);
                                LatLng latLng = new LatLng(coordinateArray.getDouble(1), coordinateArray.getDouble(0));
                                latLngs.add(latLng);
                            }
                        }
                    }
                }
                Logger.log("cg", "drawMap 2 latLngs=" + latLngs.size());
                JSONObject propertyObject = featureObject.getJSONObject("properties");
                String shape = "";
                if (propertyObject.has("shape")) {
                    shape = propertyObject.getString("shape");
                }
                Logger.log("cg", "drawMap 3 shape=" + shape);
                // The shape property is checked before the geometry type: Circle uses the first
                // point as center with a radius, Rectangle and Polygon use all points plus a
                // separate label center, any other LineString becomes a route, and assets places
                // an icon marker. Features matching none of these are parsed but not drawn.
                if (shape.equals("Circle")) {
                    double radius = propertyObject.getDouble("radius");
                    String name = propertyObject.getString("name");
                    double strokeWidth = propertyObject.getDouble("strokeWidth");
                    String strokeColor = propertyObject.getString("strokeColor");
                    // toArgbColor reorders 9-character colors before Color.parseColor reads them
                    // in the add methods.
                    strokeColor = toArgbColor(strokeColor);
                    String fillColor = propertyObject.getString("fillColor");
                    fillColor = toArgbColor(fillColor);
                    String fontColor = propertyObject.getString("fontColor");
                    fontColor = toArgbColor(fontColor);
                    String fontBgColor = propertyObject.getString("fontBgColor");
                    fontBgColor = toArgbColor(fontBgColor);
                    addCircleArea(googleMap, latLngs.get(0), radius, strokeWidth, fillColor, strokeColor, fontColor, fontBgColor, name);
                } else if (shape.equals("Rectangle") || shape.equals("Polygon")) {
                    JSONArray centerArray = propertyObject.getJSONArray("center");
                    LatLng center = new LatLng(centerArray.getDouble(1), centerArray.getDouble(0));
                    String name = propertyObject.getString("name");
                    double strokeWidth = propertyObject.getDouble("strokeWidth");
                    String strokeColor = propertyObject.getString("strokeColor");
                    strokeColor = toArgbColor(strokeColor);
                    String fillColor = propertyObject.getString("fillColor");
                    fillColor = toArgbColor(fillColor);
                    String fontColor = propertyObject.getString("fontColor");
                    fontColor = toArgbColor(fontColor);
                    String fontBgColor = propertyObject.getString("fontBgColor");
                    fontBgColor = toArgbColor(fontBgColor);
                    addPolygonArea(googleMap, center, latLngs, strokeWidth, fillColor, strokeColor, fontColor, fontBgColor, name);
                } else if (geometryType.equals("LineString")) {
                    double strokeWidth = propertyObject.getDouble("strokeWidth");
                    String strokeColor = propertyObject.getString("strokeColor");
                    strokeColor = toArgbColor(strokeColor);
                    addRoutePolyline(googleMap, latLngs, strokeWidth, strokeColor);
                } else if (shape.equals("assets")) {
                    String deviceName = propertyObject.getString("icon");
                    String name = propertyObject.getString("name");
                    LatLng latLng = latLngs.get(0);
                    Location2 staff = new Location2();
                    // The id joins latitude, longitude and icon, e.g. lat 1.5 and lon 2.5 give
                    // 1.5,2.5 followed by the icon text; it tags the marker and keys staffById,
                    // and the same data gives the same id on the next snapshot.
                    staff.setId(latLng.latitude + "," + latLng.longitude + deviceName);
                    staff.setLatitude(latLng.latitude);
                    staff.setLongitude(latLng.longitude);
                    staff.setName(name);
                    staff.setIcon(deviceName);
                    // The icon property is used as the URL that MarkerIconTask downloads the
                    // marker image from.
                    addAssetMarker(deviceName, latLng, staff);
                }
            }

            // Each entry's held-child count comes from the local ReunificationStudentDb for the
            // current group and end time.
            ReunificationStudentDb stuDB = new ReunificationStudentDb(activity);
            sitesById.clear();
            for (int i = 0; i < staffLocationsArray.length(); i++) {
                JSONObject j_staffLocationObject = staffLocationsArray.getJSONObject(i);
                String name = j_staffLocationObject.getString("name");
                String roleName = j_staffLocationObject.getString("roleName");
                long staffUserId = j_staffLocationObject.getLong("staffUserId");
                JSONObject locationObject = j_staffLocationObject.getJSONObject("location");
                double latitude = locationObject.getDouble("lat");
                double longitude = locationObject.getDouble("lon");
                PlaceInfo site = new PlaceInfo();
                site.setUserName(name);
                site.setRoleName(roleName);
                site.setStaffUserId(staffUserId);
                site.setLatitude(latitude);
                site.setLongitude(longitude);
                int count = stuDB.getKidHoldCountByStaffId(ChatActivity.currentGroup2.getGroupId() + "", ReunificationOperateActivity.endTime, staffUserId);
                site.setKidHoldCount(count);
                // Keyed by staffUserId as a string. The same key is used for siteMarkers and for
                // the marker tag. The map is cleared before this loop and refilled here.
                sitesById.put(staffUserId + "", site);
                // An existing marker for the same staff is removed before drawSiteMarker adds the
                // new one, which then replaces the siteMarkers entry.
                Marker siteMarker = siteMarkers.get(staffUserId + "");
                if (siteMarker != null) {
                    siteMarker.remove();
                    drawSiteMarker(site);

                } else {
                    drawSiteMarker(site);
                }
            }
            // Markers of staff missing from this snapshot are removed, and their entries are
            // dropped through the iterator so the map is not modified behind it.
            Iterator<String> idIterator = siteMarkers.keySet().iterator();
            while (idIterator.hasNext()) {
                try {
                    String id = idIterator.next();
                    PlaceInfo site = sitesById.get(id);
                    if (site == null) {
                        siteMarkers.get(id).remove();
                        idIterator.remove();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (JSONException error) {
            Logger.log(logTag, "updateMapDrawView error=" + error.toString());
            error.printStackTrace();
        }
    }

    /**
     * Runs on every camera move and after a floor pick. It refreshes visibleRegion, chooses a
     * floor when none is set, and rebuilds floorNames when the visible set has changed. Then it
     * walks every floor map: one in view on the selected floor gets a tile overlay if it has none,
     * while one in view on another floor, or out of view, loses its overlay. Exceptions are logged
     * and end the pass.
     */
    public void refreshTileOverlays() {
        try {
            visibleRegion = googleMap.getProjection().getVisibleRegion();
            Logger.log("cg", "onCameraMove1" + (visibleRegion != null));
            if (visibleRegion != null) {
                //尚未选择楼层时获取当前显示的楼层
                if (selectedFloor.equals("")) {
                    selectedFloor = getShowingMinFloor(visibleRegion);
                }
                // Both helpers keep only floor maps whose bounds meet the view and whose minZoom
                // is at most the current zoom.
                Vector<String> newFloorNames = getVisibleFloors();
                List<String> visibleBuildingIds = getVisibleBuildingIds();
                Logger.log("cg", "onCameraMove mbtilesBuildings=" + buildings.size());
                // When the set of visible floors changes, the selection resets to the first
                // visible building's lowest above-ground floor, or to its highest basement when it
                // has none; e.g. a building with 1F, 2F and B1 selects 1F.
                if (!floorNames.equals(newFloorNames)) {
                    boolean shouldBeVisible = newFloorNames.size() > 0;
                    if (visibleBuildingIds.size() > 0) {
                        String id = visibleBuildingIds.get(0);
                        if (lowestFloorByBuilding.size()>0&&lowestFloorByBuilding.get(id)!=null){
                            selectedFloor = lowestFloorByBuilding.get(id);
                            Logger.log("cg", "onCameraMove selectFloor1-1=" + selectedFloor);
                        }else if (highestBasementByBuilding.size()>0&&highestBasementByBuilding.get(id)!=null){
                            selectedFloor = highestBasementByBuilding.get(id);
                            Logger.log("cg", "onCameraMove selectFloor2-2=" + selectedFloor);
                        }
                    }
                    floorNames.clear();
                    floorNames.addAll(newFloorNames);
                    // An adapter that is already bound is reselected here; updateFloorList then
                    // handles the panel, the mode and the list height.
                    if (floorAdapter!=null){
                        int index = floorAdapter.selectFloor(selectedFloor);
                        floorListView.requestFocusFromTouch();
                        floorListView.setSelection(index);
                        floorAdapter.notifyDataSetChanged();
                    }
                    updateFloorList(shouldBeVisible, visibleBuildingIds);
                } else {
                    // Unchanged floor set: the panel is hidden when nothing is visible, reopened
                    // through updateFloorList when floors exist but it is hidden, and the fallback
                    // site marker is added when nothing is visible and none is shown.
                    boolean shouldBeVisible = newFloorNames.size() > 0;
                    if (shouldBeVisible || floorPanel.getVisibility() != View.VISIBLE) {
                    } else {
                        floorPanel.setVisibility(View.GONE);
                    }
                    if (!shouldBeVisible || floorPanel.getVisibility() != View.GONE) {
                    } else {
                        updateFloorList(shouldBeVisible, visibleBuildingIds);
                    }
                    if (!shouldBeVisible && fallbackMarkers.size() == 0) {
                        PlaceInfo placeInfo = ReunificationOperateActivity.currentInfo;
                        if (placeInfo != null) {
                            double latitude = placeInfo.getLatitude();
                            double longitude = placeInfo.getLongitude();
                            addSiteMarker(new LatLng(latitude, longitude));
                        }
                    }
                }

                // Bounds arrive as [lon1, lat1, lon2, lat2]; the builder turns the two corners
                // into a LatLngBounds for the visibility test.
                for (int index = 0; index < buildings.size(); index++) {
                    Group group = buildings.get(index);
                    String siteId = group.getBuildingId();
                    List<DataPoint> points = group.getFloorMaps();
                    for (int i = 0; i < points.size(); i++) {
                        DataPoint point = points.get(i);
                        double[] latlnArr = point.getBounds();
                        int tempMinZoom=point.getMinZoom();
                        int tempMaxZoom=point.getMaxZoom();
                        String floor=point.getFloor();
                        long eventSiteMapId=point.getEventSiteMapId();

                        List<LatLng> latLngs = new ArrayList<>();
                        LatLng latLng1 = new LatLng(latlnArr[1], latlnArr[0]);
                        LatLng latLng2 = new LatLng(latlnArr[3], latlnArr[2]);

                        latLngs.add(latLng1);
                        latLngs.add(latLng2);
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (LatLng latLng : latLngs) {
                            builder = builder.include(latLng);
                        }
                        LatLngBounds latLngBounds = builder.build();
                        boolean judge=AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, latLngBounds);
                        Logger.log("cg", "onCameraMove isInVisibleLatlngBounds="+judge+"buildingId="+siteId+"floor="+floor+"selectFloor="+selectedFloor);
                        if (judge) {
                            Logger.log("cg", "onCameraMove isInVisibleLatlngBounds="+true);
                            // Unlike getVisibleBuildingIds, no zoom filter applies to the
                            // buildings added here.
                            if (!visibleBuildingIds.contains(siteId)) {
                                visibleBuildingIds.add(siteId);
                            }

                            Logger.log("cg", "onCameraMove addTileProvider1 selectFloor="+selectedFloor + " floor=" + floor);
                            // An overlay is created only once per key and only for the selected
                            // floor; the same concatenated key is used later to find and remove
                            // it.
                            if (tileOverlays.get(siteId + eventSiteMapId + floor + latlnArr[0]+latlnArr[1]+latlnArr[2]+latlnArr[3]) == null && selectedFloor.equals(floor)) {
                                Logger.log("cg", "onCameraMove addTileProvider2");
                                int finalIndex = index;
                                // Tiles are 256 by 256 pixels; the provider captures this floor
                                // map's ids and zoom range.
                                UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {

                                    @Override
                                    public URL getTileUrl(int x, int y, int zoom) {
                                        // Outside the zoom range no URL is returned, and the map
                                        // draws no tile there. The lower bound is the smallest
                                        // minZoom recorded for this building, map and floor when
                                        // one exists, else this map's own, and the upper bound is
                                        // this map's maxZoom; e.g. with 16 to 20 nothing is
                                        // requested at zoom 15.
                                        if (minZoomByKey.get(siteId+"_"+eventSiteMapId+"_"+floor)!=null){
                                            if (!isZoomInRange(x, y, zoom, minZoomByKey.get(siteId+"_"+eventSiteMapId+"_"+floor), tempMaxZoom)) {
                                                Logger.log("cg", "TileProvider0 zoom="+zoom);
                                                return null;
                                            }
                                        }else {
                                            if (!isZoomInRange(x, y, zoom, tempMinZoom, tempMaxZoom)) {
                                                Logger.log("cg", "TileProvider0 zoom="+zoom);
                                                return null;
                                            }
                                        }

                                        try {
                                            // The query sends x as cloumn, y as row, the zoom, the
                                            // token, user and source values held in Constants, and
                                            // this map's eventSiteMapId.
                                            String urlString = Constants.REUNIFICATION_SITE_MBTILES_REQ_API+"?cloumn="+x+"&row="+y+"&zoom="+zoom+"&token="+Constants.online_token+"&userId="+Constants.shortNum+"&source="+(int) Constants.clientType+"&eventSiteMapId="+eventSiteMapId;
                                            Logger.log("cg", "tesTileProvider" + finalIndex +" eventSiteMapId="+eventSiteMapId+"x="+x+"y="+y+"zoom="+zoom);
                                            URL url = new URL(urlString);
                                            return url;
                                        } catch (Exception e) {
                                            Logger.log("cg", "tesTileProvider1 error=" + e.toString());
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }
                                };
                                TileOverlay overlay = null;
                                overlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
                                overlay.setVisible(true);
                                tileOverlays.put(siteId + eventSiteMapId + floor+ latlnArr[0]+latlnArr[1]+latlnArr[2]+latlnArr[3], overlay);
                                Logger.log("cg", "addTileProviderMap add buildingId="+siteId+"selectFloor="+selectedFloor+"points="+latlnArr[0]+latlnArr[1]+latlnArr[2]+latlnArr[3]);
                            }else if ((!selectedFloor.equals(floor)&&tileOverlays.get(siteId + eventSiteMapId + floor+ latlnArr[0]+latlnArr[1]+latlnArr[2]+latlnArr[3]) != null)){
                                Logger.log("cg", "addTileProviderMap remove1 buildingId="+siteId+"selectFloor="+selectedFloor+"removedfloor="+floor);
                                tileOverlays.get(siteId + eventSiteMapId + floor+ latlnArr[0]+latlnArr[1]+latlnArr[2]+latlnArr[3]).setVisible(false);
                                tileOverlays.get(siteId + eventSiteMapId + floor+ latlnArr[0]+latlnArr[1]+latlnArr[2]+latlnArr[3]).clearTileCache();
                                tileOverlays.get(siteId + eventSiteMapId + floor+ latlnArr[0]+latlnArr[1]+latlnArr[2]+latlnArr[3]).remove();
                                tileOverlays.remove(siteId + eventSiteMapId + floor+ latlnArr[0]+latlnArr[1]+latlnArr[2]+latlnArr[3]);
                            }
                        }else if (tileOverlays.get(siteId + eventSiteMapId + floor+ latlnArr[0]+latlnArr[1]+latlnArr[2]+latlnArr[3]) != null){
                            Logger.log("cg", "addTileProviderMap remove1 buildingId="+siteId+"selectFloor="+selectedFloor+"removedfloor="+floor);
                            tileOverlays.get(siteId + eventSiteMapId + floor+ latlnArr[0]+latlnArr[1]+latlnArr[2]+latlnArr[3]).setVisible(false);
                            tileOverlays.get(siteId + eventSiteMapId + floor+ latlnArr[0]+latlnArr[1]+latlnArr[2]+latlnArr[3]).clearTileCache();
                            tileOverlays.get(siteId + eventSiteMapId + floor+ latlnArr[0]+latlnArr[1]+latlnArr[2]+latlnArr[3]).remove();
                            tileOverlays.remove(siteId + eventSiteMapId + floor+ latlnArr[0]+latlnArr[1]+latlnArr[2]+latlnArr[3]);
                        }
                    }
                }
            }

        } catch (Exception error2) {
            Logger.log("cg", "onCameraMove4 error=" + error2.toString());
            error2.printStackTrace();
        }
    }

    /**
     * Shows the bottom site panel with the site's name and details, or hides it for a null site.
     */
    public void showSiteDetails(PlaceInfo site) {
        if (site != null) {
            siteBottomView.setVisibility(View.VISIBLE);
            siteNameView.setText(site.getSiteName());
            siteDetailsView.setText(site.getSiteDetails());
        } else {
            siteBottomView.setVisibility(View.GONE);
        }

    }

    /**
     * Adds a non-clickable circle at z-index 3, radius in meters, and for a non-empty name a
     * centered label marker; both go into lists that drawMap clears. The colors must be in a form
     * Color.parseColor accepts, or it throws IllegalArgumentException.
     */
    public void addCircleArea(GoogleMap mMap, LatLng center, double radius, double strokeWidth, String fillColor, String strokeColor, String textColor, String bgColor, String name) {
        Circle circle = mMap.addCircle(new CircleOptions().center(center).radius(radius).strokeWidth((float) strokeWidth)
                .strokeColor(Color.parseColor(strokeColor)).fillColor(Color.parseColor(fillColor)).clickable(false).zIndex(3F));
        MarkerOptions markerOptions = new MarkerOptions().position(center);
        markerOptions.draggable(false);
        if (!name.equals("")) {
            setTextIcon(markerOptions, name, textColor, bgColor);
            Marker marker = mMap.addMarker(markerOptions);
            decorMarkers.add(marker);
        }
        circles.add(circle);
    }

    /**
     * Adds all points as one polygon at z-index 3; the label marker needs both a non-null center
     * and a non-empty name.
     */
    public void addPolygonArea(GoogleMap googleMap1, LatLng center, List<LatLng> latLngs, double strokeWidth, String fillColor, String strokeColor, String textColor, String bgColor, String name) {
        PolygonOptions polygonOptions = new PolygonOptions();
        for (int i = 0; i < latLngs.size(); i++) {
            polygonOptions.add(latLngs.get(i));
        }
        Polygon polygon = googleMap1.addPolygon(polygonOptions.strokeWidth((float) strokeWidth).strokeColor(Color.parseColor(strokeColor)).fillColor(Color.parseColor(fillColor)).clickable(false).zIndex(3F));
        if (center != null) {
            MarkerOptions markerOptions = new MarkerOptions().position(center);
            markerOptions.draggable(false);
            if (!name.equals("")) {
                setTextIcon(markerOptions, name, textColor, bgColor);
                Marker marker = googleMap1.addMarker(markerOptions);
                decorMarkers.add(marker);
            }
        }
        polygons.add(polygon);
    }

    /**
     * Adds a marker at the event position using reunify_site_icon1 scaled to a square whose side
     * is the marker width dimension, centered on the point; callers add it only while
     * fallbackMarkers is empty.
     */
    public void addSiteMarker(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        markerOptions.draggable(true);
        markerOptions.draggable(false);
        Bitmap tipBitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.reunify_site_icon1);
        tipBitmap = scaleBitmap(tipBitmap, activity.getResources().getDimensionPixelOffset(R.dimen.aelection_location_map_marker_width), activity.getResources().getDimensionPixelOffset(R.dimen.aelection_location_map_marker_width));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(tipBitmap));
        markerOptions.anchor(0.5f, 0.5f);
        Marker marker = googleMap.addMarker(markerOptions);
        fallbackMarkers.add(marker);
    }

    /**
     * Scales x and y with separate factors, so the aspect ratio is not kept: 100x50 into 40x40
     * uses 0.4 and 0.8.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        float scaleWidth = (float) newWidth / (float) bitmap.getWidth();
        float scaleHeight = (float) newHeight / (float) bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Like animateLatLngZoom, but zooms to minZoom whenever it is set and otherwise keeps the
     * current zoom, gesture or not; e.g. camera zoom 18 with minZoom 15 goes to 15.
     */
    public void animateToLatLng(double latitude, double longitude) {
        try{
            Logger.log("devmap", "animateLatLng="+latitude+"longitude="+longitude);
            if (MyApplication.googlePlayAvailable||!MyApplication.isSonimClient) {
                float zoom = googleMap.getCameraPosition().zoom;
                if (minZoom!=0){
                    zoom = minZoom;
                }

                if (tipMarker != null) {
                    tipMarker.remove();
                    tipMarker = null;
                }
                staffMarkerOptions.draggable(false);
                LatLng latLng2 = new LatLng(latitude, longitude);
                staffMarkerOptions.position(latLng2);
                setDraggableIcon(googleMap, staffMarkerOptions, "", R.mipmap.tip_location_marker_icon);
                tipMarker = googleMap.addMarker(staffMarkerOptions);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng2, zoom);
                googleMap.animateCamera(cameraUpdate);
            }
        }catch (Exception e){

        }

    }

    /**
     * Places tipMarker and animates to the given zoom; unlike the other two camera helpers it
     * checks only googlePlayAvailable.
     */
    public void moveCameraTo(double latitude, double longitude, float zoom) {
        try{
            if (MyApplication.googlePlayAvailable) {
                if (tipMarker != null) {
                    tipMarker.remove();
                    tipMarker = null;
                }
                staffMarkerOptions.draggable(false);
                LatLng latLng = new LatLng(latitude, longitude);
                staffMarkerOptions.position(latLng);
                setDraggableIcon(googleMap, staffMarkerOptions, "", R.mipmap.tip_location_marker_icon);
                tipMarker = googleMap.addMarker(staffMarkerOptions);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
                googleMap.animateCamera(cameraUpdate);
            }
        }catch (Exception e){

        }

    }

    /**
     * Inclusive at both ends: minzoom 16 and maxzoom 20 accept 16 through 20.
     */
    public boolean isZoomInRange(int x, int y, int zoom, int minzoom, int maxzoom) {
        if (zoom < minzoom || zoom > maxzoom) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Renders a view that is not attached to a window into an ARGB_8888 bitmap of its measured
     * size. On a fresh view the measured size is 0, so measure receives 0 specs, whose mode is
     * UNSPECIFIED, and the view takes the size its content asks for; layout then gives it that
     * size before it draws onto the canvas.
     */
    public Bitmap viewToBitmap(Context context, View addViewContent) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        addViewContent.setLayoutParams(new ViewGroup.LayoutParams(addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight()));
        addViewContent.measure(addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight());
        addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(addViewContent.getWidth(), addViewContent.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        addViewContent.draw(canvas);
        Logger.log("devmap", "bitmap=" + addViewContent.getMeasuredWidth() + "h=" + addViewContent.getMeasuredHeight());
        return bitmap;
    }

    /**
     * Hides the staff panel and redraws the selected site with the normal layout; selectedSite is
     * cleared before drawSiteMarker so that call picks the unselected view. Errors are logged and
     * end the call.
     */
    public void hideStaffDetails() {
        try {

            staffDetailsView.setVisibility(View.GONE);
            if (selectedSite != null) {
                Marker marker = siteMarkers.get(selectedSite.getStaffUserId() + "");
                if (marker != null) {
                    marker.remove();
                }
                PlaceInfo site = sitesById.get(selectedSite.getStaffUserId() + "");
                selectedSite = null;
                if (site != null) {
                    drawSiteMarker(site);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static, so downloaded icons are shared by every instance for the life of the process, keyed
     * by icon URL. A failed download stores null, which the lookup treats as missing, so the next
     * request tries again.
     */
    public static Map<String, Bitmap> markerIconCache = new HashMap<>();

    /**
     * Downloads one asset icon off the main thread and adds the asset marker when it is done.
     */
    public class MarkerIconTask extends AsyncTask<String, Void, Bitmap> {
        private GoogleMap map;
        MarkerOptions markerOptions;
        Location2 staff;
        /**
         * Copied from staffGeneration when the task is created and compared again in
         * onPostExecute.
         */
        int generation = staffGeneration;

        public MarkerIconTask(GoogleMap mMap, MarkerOptions markerOptions1, Location2 staff1) {
            map = mMap;
            this.markerOptions = markerOptions1;
            this.staff = staff1;
        }

        /**
         * Serves the cache first; otherwise it opens the URL, decodes the body as a bitmap, and
         * closes the stream and connection in finally. Any failure leaves the bitmap null.
         */
        protected Bitmap doInBackground(String... urls) {
            if (markerIconCache.get(urls[0]) != null) {
                return markerIconCache.get(urls[0]);
            }
            Bitmap bitmap = null;
            HttpURLConnection conn = null;
            BufferedInputStream bis = null;
            try {
                URL url = new URL(urls[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bis = new BufferedInputStream(is);
                bitmap = BitmapFactory.decodeStream(bis);
            } catch (Exception error) {
                Logger.log(logTag, "MapMarkerTask error=" + error.toString());
                error.printStackTrace();
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            markerIconCache.put(urls[0], bitmap);
            return bitmap;
        }

        /**
         * Runs on the main thread; the marker is added only for a decoded bitmap and only when no
         * drawMap has run since the task was created.
         */
        protected void onPostExecute(Bitmap result) {
            Logger.log(logTag, "MapMarkerTask result=" + (result != null));
            if (result != null && map != null && generation == staffGeneration) {
                addStaffMarker(markerOptions, result, staff);
            }
        }
    }


    /**
     * Starts the icon download; the marker appears later, once MarkerIconTask finishes.
     */
    public void addAssetMarker(String deviceName, LatLng latLng, Location2 staff) {
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        markerOptions.draggable(false);
        new MarkerIconTask(googleMap, markerOptions, staff).execute(deviceName);
    }

    /**
     * Draws a non-clickable route at z-index 3 and puts a flat arrow on its last point, rotated by
     * the bearing of the last segment so it turns with the map. The list needs at least two
     * points, and the arrow uses the route color.
     */
    public void addRoutePolyline(GoogleMap mMap, List<LatLng> latLngList, double strokeWidth, String color) {
        PolylineOptions polylineOptions = new PolylineOptions();
        for (int i = 0; i < latLngList.size(); i++) {
            polylineOptions.add(latLngList.get(i));
        }
        polylineOptions.zIndex(3F);
        polylineOptions.clickable(false);
        polylineOptions.color(Color.parseColor(color));
        polylineOptions.width((float) strokeWidth);
        Polyline polyline = mMap.addPolyline(polylineOptions);
        polyline.setJointType(2);

        polylines.add(polyline);

        //addArrowMarker
        double bearing = computeBearing(latLngList.get(latLngList.size() - 2), latLngList.get(latLngList.size() - 1));
        MarkerOptions markerOptions = new MarkerOptions().position(latLngList.get(latLngList.size() - 1));
        markerOptions.anchor(0.5f, 0.7f);
        markerOptions.rotation((float) bearing);
        markerOptions.flat(true);
        setArrowIcon(markerOptions, color);
        Marker marker = mMap.addMarker(markerOptions);
        decorMarkers.add(marker);
    }

    /**
     * Builds the asset marker from the downloaded bitmap and the name, showing the pop-up part
     * only for selectedStaff, anchored at bottom center. The marker is then tagged and recorded in
     * staffById under the id, which onMarkerClick uses to tell asset taps from site taps.
     */
    public void addStaffMarker(MarkerOptions staffMarkerOptions1, Bitmap bitmap, Location2 staff) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View markerInfoView = inflater.inflate(R.layout.reunify_icon_marker_view, null);
        View popView = markerInfoView.findViewById(R.id.pop_view);
        View infoView = markerInfoView.findViewById(R.id.info_view);
        View downView = markerInfoView.findViewById(R.id.down_view);
        TextView tv = markerInfoView.findViewById(R.id.tv_info);
        ImageView iv = markerInfoView.findViewById(R.id.iv_marker_icon);
        iv.setImageBitmap(bitmap);
        GradientDrawable gdDraw = (GradientDrawable) ContextCompat.getDrawable(activity, R.drawable.alert_marker_win_info_bg);
        gdDraw.setColor(Color.parseColor("#262626"));
        infoView.setBackground(gdDraw);

        // SRC_IN keeps the arrow's shape and replaces only its color with #262626.
        LayerDrawable layerDraw = (LayerDrawable) ContextCompat.getDrawable(activity, R.drawable.red_triangle_icon);
        RotateDrawable draw = (RotateDrawable) layerDraw.findDrawableByLayerId(R.id.rotate);
        draw.getDrawable().setColorFilter(Color.parseColor("#262626"), PorterDuff.Mode.SRC_IN);
        downView.setBackground(layerDraw);
        tv.setText(staff.getName());
        tv.setTextColor(Color.WHITE);

        Logger.log(logTag, "drawMyIconMarker1" + (selectedStaff != null));
        if (selectedStaff != null) {
            Logger.log(logTag, "drawMyIconMarker1 id1=" + selectedStaff.getId() + " id2=" + staff.getId());
        }
        // Ids are compared as strings; since drawMap rebuilds the same id from the same data, a
        // selection still holds after a redraw.
        if (selectedStaff != null && selectedStaff.getId().equals(staff.getId())) {
            Logger.log(logTag, "drawMyIconMarker2");
            popView.setVisibility(View.VISIBLE);
        } else {
            Logger.log(logTag, "drawMyIconMarker3");
            popView.setVisibility(View.GONE);
        }
        staffMarkerOptions1.draggable(false);
        Bitmap viewBitmap = viewToBitmap(activity, markerInfoView);
        staffMarkerOptions1.icon(BitmapDescriptorFactory.fromBitmap(viewBitmap));
        staffMarkerOptions1.anchor(0.5f, 1.0f);
        // A redraw still pending from an earlier tap replaces this staff marker, not doubles it.
        for (int i = staffMarkers.size() - 1; i >= 0; i--) {
            if ((staff.getId() + "").equals(staffMarkers.get(i).getTag())) {
                staffMarkers.remove(i).remove();
            }
        }
        Marker marker = googleMap.addMarker(staffMarkerOptions1);
        marker.setTag(staff.getId() + "");
        staffMarkers.add(marker);
        staffById.put(staff.getId() + "", staff);
    }

    /**
     * Adds a marker rendered from any view with the anchor given; drawMap removes these with the
     * rest.
     */
    public void addViewMarker(LatLng latLng, View markerView, MyMapInfoView myMapInfoView, float anchorX, float anchorY) {
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);

        markerOptions.draggable(false);
        Bitmap viewBitmap = viewToBitmap(activity, markerView);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewBitmap));
        markerOptions.anchor(anchorX, anchorY);
        Marker marker = googleMap.addMarker(markerOptions);
        viewMarkers.add(marker);

    }

    /**
     * Tapping the site panel re-centers on the event position at the current zoom; the close
     * button hides the staff panel.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.bottom_site_view:
                // The camera keeps its zoom and uses bearing 1 and tilt 0, as moveCameraToSite
                // does.
                if (googleMap != null && ReunificationOperateActivity.currentInfo != null) {
                    float f = googleMap.getCameraPosition().zoom;
                    LatLng latLng = new LatLng(ReunificationOperateActivity.currentInfo.getLatitude(), ReunificationOperateActivity.currentInfo.getLongitude());
                    CameraPosition camPos = new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(f)
                            .bearing(1)
                            .tilt(0)
                            .build();
                    CameraUpdate camUpdate = CameraUpdateFactory.newCameraPosition(camPos);
                    googleMap.animateCamera(camUpdate);
                }
                break;
            case R.id.iv_close_staff_details_view:
                hideStaffDetails();
                break;
        }
    }


    /**
     * Draws one site marker from four layouts, chosen by whether the count is above 0 and whether
     * this is selectedSite. It does not remove an older marker: callers remove it first, and
     * siteMarkers keeps only the newest one under the staffUserId key, which is also set as the
     * tag.
     */
    public void drawSiteMarker(PlaceInfo site) {
        LatLng latLng = new LatLng(site.getLatitude(), site.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        markerOptions.draggable(false);
        View view;
        int count = site.getKidHoldCount();
        if (count > 0) {
            if (selectedSite != null && selectedSite.getStaffUserId() == site.getStaffUserId()) {
                view = LayoutInflater.from(activity).inflate(R.layout.site_multi_persons_marker_selected_view, null);
                TextView textView = view.findViewById(R.id.tv_marker_info);
                textView.setText(count + "");
                textView.setTextColor(Color.WHITE);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(activity, view)));
                // anchorU is half the width dimension, scaled by the measured height over the
                // designed total height, divided by the measured width. E.g. width 40, height
                // 50+10=60 and a measured 120 by 60 view give a half width of 40*(60/60)/2=20, so
                // anchorU is 20/120, about 0.17; v is 1.0, the bottom edge.
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                view.setLayoutParams(new LinearLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight()));
                view.measure(view.getMeasuredWidth(), view.getMeasuredHeight());
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                float viewHeight = activity.getResources().getDimension(R.dimen.site_marker_larger_height) + activity.getResources().getDimension(R.dimen.site_marker_count_bg_min_height);
                float viewWidth = activity.getResources().getDimension(R.dimen.site_marker_larger_width);
                float markerViewHeight = view.getMeasuredHeight();
                float markerViewWidth = view.getMeasuredWidth();
                float iconHalfWidth = viewWidth * (markerViewHeight / viewHeight) / 2f;
                float anchorU = iconHalfWidth / markerViewWidth;
                Logger.log(logTag, "iconHalfWidth=" + iconHalfWidth + " markerViewWidth=" + markerViewWidth + " anchorU=" + anchorU);
                try {
                    markerOptions.anchor(anchorU, 1.0f);
                } catch (Exception e) {

                }
            } else {
                // Same anchor calculation using the normal-size dimensions.
                view = LayoutInflater.from(activity).inflate(R.layout.site_multi_persons_marker_view, null);
                TextView textView = view.findViewById(R.id.tv_marker_info);
                textView.setText(count + "");
                textView.setTextColor(Color.WHITE);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(activity, view)));
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                view.setLayoutParams(new LinearLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight()));
                view.measure(view.getMeasuredWidth(), view.getMeasuredHeight());
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                float viewHeight = activity.getResources().getDimension(R.dimen.site_marker_height) + activity.getResources().getDimension(R.dimen.site_marker_count_bg_min_height);
                float viewWidth = activity.getResources().getDimension(R.dimen.site_marker_width);
                float markerViewHeight = view.getMeasuredHeight();
                float markerViewWidth = view.getMeasuredWidth();
                float iconHalfWidth = viewWidth * (markerViewHeight / viewHeight) / 2f;
                float anchorU = iconHalfWidth / markerViewWidth;
                Logger.log(logTag, "iconHalfWidth=" + iconHalfWidth + " markerViewWidth=" + markerViewWidth + " anchorU=" + anchorU);
                try {
                    markerOptions.anchor(anchorU, 1.0f);
                } catch (Exception e) {

                }
            }
        } else {
            // Without a count the marker is anchored at its bottom center.
            if (selectedSite != null && selectedSite.getStaffUserId() == site.getStaffUserId()) {
                view = LayoutInflater.from(activity).inflate(R.layout.site_non_persons_marker_selected_view, null);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.site_non_persons_marker_view, null);
            }
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(activity, view)));
            markerOptions.anchor(0.5f, 1.0f);

        }
        Marker marker = googleMap.addMarker(markerOptions);
        marker.setTag(site.getStaffUserId() + "");
        siteMarkers.put(site.getStaffUserId() + "", marker);
    }

    /**
     * Reorders a 9-character value by moving its last two hex digits in front of the other six:
     * #11223344 becomes #44112233, the #AARRGGBB order Color.parseColor reads. Other lengths pass
     * through unchanged.
     */
    public String toArgbColor(String colorString) {
        if (colorString.length() == 9) {
            colorString = "#" + colorString.substring(7) + colorString.substring(1, 7);
        }
        return colorString;
    }

    /**
     * Buildings with at least one floor map whose bounds meet the view and whose minZoom is at
     * most the current zoom, each listed once in buildings order. A failure returns what was
     * collected so far.
     */
    public Vector<String> getVisibleBuildingIds() {
        Vector<String> visibleBuildingIds = new Vector<>();
        try {
            if (visibleRegion == null) {
                visibleRegion = googleMap.getProjection().getVisibleRegion();
            }
            for (int index = 0; index < buildings.size(); index++) {
                Group group = buildings.get(index);
                String siteId = group.getBuildingId();
                List<DataPoint> points = group.getFloorMaps();
                for (int i = 0; i < points.size(); i++) {
                    DataPoint point = points.get(i);
                    double[] latlnArr = point.getBounds();
                    int tempMinZoom=point.getMinZoom();
                    int tempMaxZoom=point.getMaxZoom();

                    String floor=point.getFloor();

                    List<LatLng> latLngs = new ArrayList<>();
                    LatLng latLng1 = new LatLng(latlnArr[1], latlnArr[0]);
                    LatLng latLng2 = new LatLng(latlnArr[3], latlnArr[2]);

                    latLngs.add(latLng1);
                    latLngs.add(latLng2);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngs) {
                        builder = builder.include(latLng);
                    }
                    LatLngBounds latLngBounds = builder.build();
                    boolean judge=AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, latLngBounds);
                    Logger.log("cg", "onCameraMove isInVisibleLatlngBounds="+judge+"buildingId="+siteId+"floor="+floor+"minzoom="+tempMinZoom);
                    if (judge) {
                        // The zoom test is inclusive, so a floor map with minZoom 15 counts at
                        // zoom 15 but not at 14.5.
                        float cPosistion=googleMap.getCameraPosition().zoom;
                        if (!visibleBuildingIds.contains(siteId)) {
                            if (tempMinZoom<=cPosistion){
                                visibleBuildingIds.add(siteId);
                            }
                        }
                    }
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        return visibleBuildingIds;
    }

    /**
     * Distinct floor names that pass the same bounds and zoom test, sorted by
     * SortUtils.floorComparator; an empty result means no floor map qualifies.
     */
    public Vector<String> getVisibleFloors() {
        Vector<String> newFloorNames = new Vector<>();
        try {
            if (visibleRegion == null) {
                visibleRegion = googleMap.getProjection().getVisibleRegion();
            }
            for (int index = 0; index < buildings.size(); index++) {
                Group group = buildings.get(index);
                String siteId = group.getBuildingId();
                List<DataPoint> points = group.getFloorMaps();
                for (int i = 0; i < points.size(); i++) {
                    DataPoint point = points.get(i);
                    double[] latlnArr = point.getBounds();
                    int tempMinZoom=point.getMinZoom();
                    int tempMaxZoom=point.getMaxZoom();
                    String floor=point.getFloor();
                    List<LatLng> latLngs = new ArrayList<>();
                    LatLng latLng1 = new LatLng(latlnArr[1], latlnArr[0]);
                    LatLng latLng2 = new LatLng(latlnArr[3], latlnArr[2]);

                    latLngs.add(latLng1);
                    latLngs.add(latLng2);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngs) {
                        builder = builder.include(latLng);
                    }
                    LatLngBounds latLngBounds = builder.build();
                    boolean judge=AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, latLngBounds);
                    Logger.log("cg", "onCameraMove isInVisibleLatlngBounds="+judge+"buildingId="+siteId+"floor="+floor+"minzoom="+tempMinZoom);
                    if (judge) {
                        float cPosistion=googleMap.getCameraPosition().zoom;
                        if (!newFloorNames.contains(floor)) {
                            if (tempMinZoom<=cPosistion){
                                newFloorNames.add(floor);
                            }
                        }
                    }
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        Collections.sort(newFloorNames,SortUtils.floorComparator);
        return newFloorNames;
    }

    /**
     * Runs the visible-floor test against the given region, then makes the same choice as
     * updateFloorList: the first name containing f scanning from the end of the sorted list, else
     * the first containing b from the start. Returns an empty string when nothing qualifies.
     */
    public String getShowingMinFloor(VisibleRegion visibleRegion1) {
        String showingMinFloor = "";
        try {
            if (visibleRegion1 == null) {
                visibleRegion1 = googleMap.getProjection().getVisibleRegion();
            }
            Vector<String> newFloorNames = new Vector<>();
            for (int index = 0; index < buildings.size(); index++) {
                Group group = buildings.get(index);
                String siteId = group.getBuildingId();
                List<DataPoint> points = group.getFloorMaps();
                for (int i = 0; i < points.size(); i++) {
                    DataPoint point = points.get(i);
                    double[] latlnArr = point.getBounds();
                    int tempMinZoom=point.getMinZoom();
                    int tempMaxZoom=point.getMaxZoom();
                    String floor=point.getFloor();
                    List<LatLng> latLngs = new ArrayList<>();
                    LatLng latLng1 = new LatLng(latlnArr[1], latlnArr[0]);
                    LatLng latLng2 = new LatLng(latlnArr[3], latlnArr[2]);

                    latLngs.add(latLng1);
                    latLngs.add(latLng2);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngs) {
                        builder = builder.include(latLng);
                    }
                    LatLngBounds latLngBounds = builder.build();
                    boolean judge=AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion1.latLngBounds, latLngBounds);
                    Logger.log("cg", "getShowingMinFloor isInVisibleLatlngBounds="+judge+"buildingId="+siteId+"floor="+floor+"minzoom="+tempMinZoom+" ");
                    if (judge) {
                        float cPosistion=googleMap.getCameraPosition().zoom;
                        if (!newFloorNames.contains(floor)) {
                            if (tempMinZoom<=cPosistion){
                                newFloorNames.add(floor);
                            }
                        }
                    }
                }
            }
            Collections.sort(newFloorNames,SortUtils.floorComparator);
            Logger.log("cg", "getShowingMinFloor floor="+newFloorNames.size());
            boolean hasF=false;
            //优先获取地上楼层
            for (int i=newFloorNames.size()-1;i>=0;i--){
                if (newFloorNames.get(i).toLowerCase().contains("f")){
                    showingMinFloor = newFloorNames.get(i);
                    hasF=true;
                    break;
                }
            }
            //地上楼层不存在获取地下楼层
            if (!hasF){
                for (int i=0;i< newFloorNames.size();i++){
                    if (newFloorNames.get(i).toLowerCase().contains("b")){
                        showingMinFloor = newFloorNames.get(i);
                        break;
                    }
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        Logger.log("cg", "getShowingMinFloor="+showingMinFloor);
        return showingMinFloor;
    }

    /**
     * Must run before any floor-list update, which uses these fields; the list container starts
     * hidden.
     */
    public void findFloorViews() {
        floorPanel = rootView.findViewById(R.id.floor_view);
        scrollUpButton = rootView.findViewById(R.id.scroll_up_view);
        scrollDownButton = rootView.findViewById(R.id.scroll_down_view);
        floorListView = rootView.findViewById(R.id.lv_floors);
        floorListView.setVerticalScrollBarEnabled(false);
        floorListParent = rootView.findViewById(R.id.lv_floors_parent_view);
        floorListParent.setVisibility(View.GONE);
    }

    /**
     * Needs the views from initSiteViews. The map-type popup opens from its button and closes from
     * its background or its close button; each type button switches the map only when the type
     * differs, then swaps both icons to mark the choice.
     */
    public void bindClickListeners() {
        siteBottomView.setOnClickListener(this);
        staffDetailsView.setOnClickListener(this);
        closeStaffButton.setOnClickListener(this);

        changeMapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapTypePopup.setVisibility(View.VISIBLE);
            }
        });

        mapTypeBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapTypePopup.setVisibility(View.GONE);
            }
        });

        closeMapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapTypePopup.setVisibility(View.GONE);
            }
        });

        mapDefaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (googleMap != null) {
                        int mapType = googleMap.getMapType();
                        if (mapType != GoogleMap.MAP_TYPE_NORMAL) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            mapDefaultButton.setImageResource(R.mipmap.map_default);
                            mapSatelliteButton.setImageResource(R.mipmap.map_satellite_1);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

        mapSatelliteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (googleMap != null) {
                        int mapType = googleMap.getMapType();
                        if (mapType != GoogleMap.MAP_TYPE_SATELLITE) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            mapDefaultButton.setImageResource(R.mipmap.map_default_1);
                            mapSatelliteButton.setImageResource(R.mipmap.map_satellite);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Re-centers on the event once the map exists; before onMapReady it does nothing.
     */
    public void refreshCamera() {
        if (googleMap != null) {
            moveCameraToSite(googleMap);
        }
    }

    /**
     * Centers on currentInfo's position when it is set, else on the coordinates kept from initMap.
     * Zoom is minZoom+1 when minZoom is known, else 17; e.g. minZoom 16 gives 17. A zero latitude
     * or longitude sends the camera to a fixed fallback position at zoom 4.
     */
    public void moveCameraToSite(GoogleMap googleMap) {
        if (ReunificationOperateActivity.currentInfo != null) {
            buildingLatitude = ReunificationOperateActivity.currentInfo.getLatitude();
            buildingLongitude = ReunificationOperateActivity.currentInfo.getLongitude();
        }
        if (buildingLatitude!=0&&buildingLongitude!=0){
            LatLng latLng = new LatLng(buildingLatitude, buildingLongitude);
            int zoomLevel = 17;
            if (minZoom != 0) {
                zoomLevel = minZoom + 1;
            }
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(zoomLevel)
                            .bearing(1)
                            .tilt(0)
                            .build()
            );
            googleMap.animateCamera(cameraUpdate);
        }else {
            LatLng latLng = new LatLng(39,-100);
            int zoomLevel = 4;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(zoomLevel)
                            .bearing(1)
                            .tilt(0)
                            .build()
            );
            googleMap.animateCamera(cameraUpdate);
        }

    }

    /**
     * Loads floor metadata before requesting the map so minZoom is ready when onMapReady positions
     * the camera. Without Play services it shows a one-button notice that cannot be cancelled; the
     * map is still requested whenever the fragment is found.
     */
    public void initMap(PlaceInfo site) {
        try {
            // A null site throws here; the exception is logged and the coordinates keep their old
            // values.
            buildingLatitude = site.getLatitude();
            buildingLongitude = site.getLongitude();
            Logger.log("devmap", "selectFloor="+selectedFloor+"building_latitude="+buildingLatitude+"building_longitude="+buildingLongitude);
        }catch (Exception e){
            e.printStackTrace();
        }
        loadFloorMaps();
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map);
        try {
            if (!MyApplication.googlePlayAvailable){
                rootView.findViewById(R.id.iv_google_not_support_view).setVisibility(View.VISIBLE);
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                        activity);
                builder.setPositiveButtonRes(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeHidden(true);
                builder.setMessageRes(R.string.notice_str138);
                builder.setTitleRes(R.string.dialog_title);
                Dialog alter = builder.buildAlertDialog();
                alter.setCancelable(false);
                alter.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The field is set first because every helper reads googleMap.
                    ReunificationAllSiteLocationDetailsView.this.googleMap = googleMap;
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        UiSettings uiSettings = ReunificationAllSiteLocationDetailsView.this.googleMap.getUiSettings();
                        uiSettings.setTiltGesturesEnabled(false);
                        uiSettings.setCompassEnabled(true);
                        uiSettings.setMyLocationButtonEnabled(false);
                        moveCameraToSite(ReunificationAllSiteLocationDetailsView.this.googleMap);



                        // Buildings, traffic and indoor layers are on, while zoom buttons, tilt
                        // gestures and the my-location layer and button are off.
                        ReunificationAllSiteLocationDetailsView.this.googleMap.setBuildingsEnabled(true);
                        ReunificationAllSiteLocationDetailsView.this.googleMap.setTrafficEnabled(true);
                        ReunificationAllSiteLocationDetailsView.this.googleMap.getUiSettings().setZoomControlsEnabled(false);

                        ReunificationAllSiteLocationDetailsView.this.googleMap.setIndoorEnabled(true);
                        ReunificationAllSiteLocationDetailsView.this.googleMap.setMyLocationEnabled(false);

                        // Each camera step recomputes floors and overlays.
                        ReunificationAllSiteLocationDetailsView.this.googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                            @Override
                            public void onCameraMove() {
                                Logger.log("devmap", "onCameraMove test2");
                                refreshTileOverlays();
                            }
                        });

                        ReunificationAllSiteLocationDetailsView.this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(@NonNull LatLng latLng) {
                                try {
                                    // A tap on empty map clears the asset selection: all asset
                                    // markers are removed and requested again so every pop-up
                                    // hides; icons already downloaded come from the cache.
                                    if (selectedStaff!=null){
                                        while (staffMarkers.size() > 0) {
                                            staffMarkers.get(0).remove();
                                            staffMarkers.remove(0);
                                        }
                                        selectedStaff = null;
                                        for (String id : staffById.keySet()) {
                                            Location2 l = staffById.get(id);
                                            final LatLng latLng1 = new LatLng(l.getLatitude(), l.getLongitude());
                                            MarkerOptions markerOptions = new MarkerOptions().position(latLng1);
                                            markerOptions.draggable(false);
                                            new MarkerIconTask(googleMap, markerOptions, l).execute(l.getIcon());

                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                        ReunificationAllSiteLocationDetailsView.this.googleMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
                            @Override
                            public void onCameraMoveCanceled() {
                                Logger.log("devmap", "onCameraMoveCanceled");
                            }
                        });

                        ReunificationAllSiteLocationDetailsView.this.googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                            @Override
                            public void onCameraMoveStarted(int reason) {
                                Logger.log("devmap", "onCameraMoveStarted reason=" + reason);
                                // Reason 1 is
                                // GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE.
                                if (reason == 1) {
                                    userZooming = true;
                                }
                            }
                        });

                        ReunificationAllSiteLocationDetailsView.this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                Logger.log(logTag, "onMarkerClick1" + marker.getTag());
                                // Untagged markers such as tipMarker, labels, arrows and fallback
                                // markers get the default handling.
                                if (marker.getTag() == null) {
                                    return false;
                                }
                                // The tag is looked up as a site first and then as an asset.
                                PlaceInfo site = sitesById.get(marker.getTag());
                                Location2 staff=staffById.get(marker.getTag());
                                if (site!=null){
                                    // The tapped marker is removed and redrawn selected; a
                                    // previously selected different site is redrawn unselected
                                    // first, with selectedSite cleared so drawSiteMarker picks the
                                    // normal layout. Returning true stops the default info window
                                    // and camera move.
                                    marker.remove();
                                    siteMarkers.remove(marker.getTag());
                                    if (selectedSite != null&&selectedSite.getStaffUserId()!=site.getStaffUserId()) {
                                        siteMarkers.get(selectedSite.getStaffUserId() + "").remove();
                                        PlaceInfo lastSite = sitesById.get(selectedSite.getStaffUserId() + "");
                                        selectedSite = null;
                                        if (lastSite!=null){
                                            drawSiteMarker(lastSite);
                                        }

                                    }
                                    selectedSite = site;
                                    drawSiteMarker(site);
                                    showStaffDetails(site);
                                    return true;
                                }else if (staff!=null){
                                    // Tapping the selected asset deselects it, and tapping another
                                    // selects it; either way every asset marker is rebuilt so only
                                    // the selected one shows its pop-up.
                                    if (selectedStaff!=null&&selectedStaff.getId().equals(staff.getId())){
                                        try {
                                            while (staffMarkers.size() > 0) {
                                                staffMarkers.get(0).remove();
                                                staffMarkers.remove(0);
                                            }
                                            selectedStaff = null;
                                            for (String id : staffById.keySet()) {
                                                Location2 l = staffById.get(id);
                                                final LatLng latLng1 = new LatLng(l.getLatitude(), l.getLongitude());
                                                MarkerOptions markerOptions = new MarkerOptions().position(latLng1);
                                                markerOptions.draggable(false);
                                                new MarkerIconTask(googleMap, markerOptions, l).execute(l.getIcon());

                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                    }else {
                                        try {
                                            while (staffMarkers.size() > 0) {
                                                staffMarkers.get(0).remove();
                                                staffMarkers.remove(0);
                                            }
                                            selectedStaff = staff;
                                            for (String id : staffById.keySet()) {
                                                Location2 l = staffById.get(id);
                                                final LatLng latLng1 = new LatLng(l.getLatitude(), l.getLongitude());
                                                MarkerOptions markerOptions = new MarkerOptions().position(latLng1);
                                                markerOptions.draggable(false);
                                                new MarkerIconTask(googleMap, markerOptions, l).execute(l.getIcon());

                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                    }

                                    return true;
                                }
                                return false;
                            }
                        });
                        // Set last, so the camera helpers can use the shared options only once the
                        // map is ready.
                        setMarkerOptions(ReunificationAllSiteLocationDetailsView.this, new MarkerOptions());
                    }
                }
            });
        }

    }

    /**
     * Finds and fills the site and staff panels and the map-type controls; the site panel shows
     * only for a non-null site, and the type buttons start with the normal map marked.
     */
    public void initSiteViews(View rootView1, PlaceInfo site) {
        findFloorViews();
        siteNameView = rootView1.findViewById(R.id.tv_site_name);
        siteDetailsView = rootView1.findViewById(R.id.tv_site_details);
        siteBottomView = rootView1.findViewById(R.id.bottom_site_view);
        if (site != null) {
            siteBottomView.setVisibility(View.VISIBLE);
            siteNameView.setText(site.getSiteName());
            siteDetailsView.setText(site.getSiteDetails());
        } else {
            siteBottomView.setVisibility(View.GONE);
        }

        staffDetailsView = rootView1.findViewById(R.id.staff_details_view);
        kidholdCountContainer = rootView1.findViewById(R.id.kidhold_count_view);
        staffNameView = rootView1.findViewById(R.id.tv_user_name);
        staffRoleView = rootView1.findViewById(R.id.tv_role_name);
        kidholdCountView = rootView1.findViewById(R.id.tv_kidhold_count);
        closeStaffButton = rootView1.findViewById(R.id.iv_close_staff_details_view);

        changeMapTypeButton = rootView1.findViewById(R.id.iv_change_map_type);
        mapTypePopup = rootView1.findViewById(R.id.select_map_type_view);
        mapTypeBackground = rootView1.findViewById(R.id.select_map_type_bg_view);
        mapDefaultButton = rootView1.findViewById(R.id.iv_map_default);
        mapSatelliteButton = rootView1.findViewById(R.id.iv_map_satellite);
        mapDefaultButton.setImageResource(R.mipmap.map_default);
        mapSatelliteButton.setImageResource(R.mipmap.map_satellite_1);

        closeMapTypeButton = rootView1.findViewById(R.id.iv_close_map_type_pop);
        mapDefaultButton.setImageResource(R.mipmap.map_default);
        mapSatelliteButton.setImageResource(R.mipmap.map_satellite_1);
    }

    /**
     * Info window for one marker only: any other marker gets null, and since getInfoContents also
     * returns null, the map shows its default window for them.
     */
    class SiteInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        String tipText;
        Marker tipMarker;

        public SiteInfoWindowAdapter(Marker tipMarker, String tipText) {
            this.tipMarker = tipMarker;
            this.tipText = tipText;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            if (marker == null || marker.getId() == null || tipMarker == null || tipMarker.getId() == null || !marker.getId().equals(tipMarker.getId())) {//使用infowindow不显示infocontents
                return null;
            }
            View markerInfoView = activity.getLayoutInflater().inflate(R.layout.icon_marker_info_window_view, null);

            View infoView = markerInfoView.findViewById(R.id.info_view);
            View downView = markerInfoView.findViewById(R.id.down_view);
            TextView tv = markerInfoView.findViewById(R.id.tv_info);

            GradientDrawable gdDraw = (GradientDrawable) ContextCompat.getDrawable(activity, R.drawable.alert_marker_win_info_bg);
            gdDraw.setColor(Color.parseColor("#262626"));
            infoView.setBackground(gdDraw);

            LayerDrawable layerDraw = (LayerDrawable) ContextCompat.getDrawable(activity, R.drawable.red_triangle_icon);
            RotateDrawable draw = (RotateDrawable) layerDraw.findDrawableByLayerId(R.id.rotate);
            draw.getDrawable().setColorFilter(Color.parseColor("#262626"), PorterDuff.Mode.SRC_IN);
            downView.setBackground(layerDraw);

            tv.setText(tipText);
            tv.setTextColor(Color.WHITE);

            return markerInfoView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}
