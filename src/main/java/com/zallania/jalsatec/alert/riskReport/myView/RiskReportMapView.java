/*
 * Shows a report's position on a Google map and draws indoor floor tiles over the buildings in
 * view. The constructor parses a JSON building scope into per-floor entries and zoom and floor
 * maps, then asks for the map asynchronously. Once the map is ready, the code draws the location
 * marker and registers a camera listener. Each camera move runs updateTileOverlays, which
 * recomputes the visible floors and buildings and settles selectFloor. It then adds a URL tile
 * overlay for each visible entry of the selected floor and removes the others. The scope must be
 * parsed before the map is ready, because showLocation reads minZoom for its first zoom.
 */
package com.zallania.jalsatec.alert.riskReport.myView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.gms.maps.model.VisibleRegion;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.alert.riskReport.activity.RiskReportActivity;
import com.zallania.jalsatec.entity.Group;
import com.zallania.jalsatec.entity.DataPoint;
import com.zallania.jalsatec.entity.Task2;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.AreaOverlapUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.support.JNIMsgProxy;

import logging.Logger;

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

/**
 * Holds mutable map state (selection, overlays, parsed scope) that only the camera callbacks and
 * the public methods below change, so it expects to be used from the UI thread.
 */
public class RiskReportMapView {

    /**
     * The floor label whose tiles are drawn. Empty means no choice yet, and updateTileOverlays
     * then seeds it from getShowingMinFloor; a non-empty report message always wins over any other
     * choice.
     */
    String selectFloor = "";

    GoogleMap map;
    /**
     * Key is building id, map id, floor label and the four bound values joined with no separator.
     * Building "A", map id 0, floor "1F" and bounds 120.1, 30.2, 120.3, 30.4 give
     * "A01F120.130.2120.330.4".
     */
    Map<String, TileOverlay> tileOverlays = new HashMap<>();
    /**
     * Refreshed by every updateTileOverlays call; getVisibleBuildings and getVisibleFloors reuse
     * it and only query the projection while it is still null.
     */
    VisibleRegion visibleRegion;
    /**
     * One Group per building, whose group name is the building id. Each entry is a floor:
     * startIndex is min zoom, endIndex is max zoom, label is the floor, timestamp is the map id,
     * and values are bounds in the order west lng, south lat, east lng, north lat.
     */
    List<Group> mbtilesBuildings = new ArrayList<>();
    /**
     * The sorted visible-floor list from the previous camera move; updateTileOverlays compares
     * against it to tell whether the set of floors in view changed.
     */
    Vector<String> showingFloors = new Vector<>();
    /**
     * Per building, the floor label containing "f" with the smallest number: "3F" then "1F" leaves
     * "1F".
     */
    public Map<String, String> floorByBuilding = new HashMap<>();
    /**
     * Per building, the "b" label nearest ground: "B2" then "B1" compare as -2 and -1, so "B1" is
     * kept.
     */
    public Map<String, String> basementByBuilding = new HashMap<>();
    /**
     * Smallest min_zoom over every parsed floor of every building; 0 means nothing parsed, and
     * showLocation then zooms to 18 instead.
     */
    int minZoom = 0;
    /**
     * Key is building id, map id and floor joined by underscores, such as "A_0_1F"; when the same
     * key appears twice, the lower min_zoom is kept.
     */
    public Map<String, Integer> minZoomByKey = new HashMap<>();
    /**
     * Set to true the first time a camera move starts from a user gesture; the shown code never
     * sets it back to false.
     */
    boolean userGestured = false;

    /**
     * Reads ChatActivity.currentGroup2, which must be non-null here. The scope text comes from the
     * group lookup keyed by the group id as a string, or else from the VIP user map; if neither
     * has an entry, no buildings are parsed and only the marker is shown.
     */
    public RiskReportMapView(RiskReportActivity context, Bundle savedInstanceState, Task2 reportLocation, CardView cardView){
        this.activity = context;
        this.cardView = cardView;
        this.reportLocation = reportLocation;

        UserInfo g = Constants.groupVipInfoMap.get(""+ ChatActivity.currentGroup2.getGroupId());
        if (g!=null){
            String vip_mbtiles_building_scope = g.getDescription();
            parseBuildingScope(vip_mbtiles_building_scope);
        }else if (JNIMsgProxy.vipUserMap.get(ChatActivity.currentGroup2.getVipUserId()) != null) {
            String vip_mbtiles_building_scope = JNIMsgProxy.vipUserMap.get(ChatActivity.currentGroup2.getVipUserId()).getDescription();
            parseBuildingScope(vip_mbtiles_building_scope);
        }

        // Runs after parsing so that minZoom is known when onMapReady calls showLocation.
        initMap();
    }

    RiskReportActivity activity;

    /**
     * Turns the marker layout into a bitmap so the custom view can serve as a map icon, since
     * markers take only bitmap descriptors.
     */
    private void setMarkerIcon(MarkerOptions marker, int smallIconRes) {
        View viewRp = LayoutInflater.from(activity).inflate(R.layout.risk_report_preview_marker,
                null);
        ImageView iconTX = (ImageView) viewRp
                .findViewById(R.id.iv_marker_icon);
        iconTX.setImageResource(smallIconRes);
        marker.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(activity, viewRp)));

    }

    /**
     * Task2 speed is used as latitude and progress as longitude. The map is cleared first, which
     * drops the old marker along with any tile overlays on it. Nothing happens while the map is
     * still null.
     */
    public void showLocation(Task2 task){
        Logger.log("jdoe","animateLatLng");

        if (this.map != null){
            this.map.clear();
            // Both values must be zero to hide the card; latitude 0 with longitude 5 is still
            // drawn as a location.
            if (task.getSpeed() == 0 && task.getProgress() == 0){
                this.cardView.setVisibility(View.GONE);
            }else{
                this.cardView.setVisibility(View.VISIBLE);
                LatLng latLng = new LatLng(task.getSpeed(),task.getProgress());
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.draggable(false);
                markerOptions.position(latLng);
                setMarkerIcon(markerOptions, R.mipmap.map_mark_icon);
                // Anchoring at (0.5, 1) puts the bottom centre of the icon on the point, so a
                // pin-shaped image points at the spot.
                markerOptions.anchor(0.5f, 1.0f);
                this.map.addMarker(markerOptions);

                // With a parsed minZoom of 16 the camera goes to zoom 16; with no scope parsed,
                // minZoom is 0, so it goes to 18.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, minZoom==0 ? 18 : minZoom);
                this.map.animateCamera(cameraUpdate);
            }
        }
    }

    /**
     * Inclusive check on z only; x and y do not change the result. With range 15..20, z 15 and z
     * 20 pass and z 21 fails.
     */
    public boolean isZoomWithin(int x, int y, int z, int minZoom, int maxZoom) {

        if (z >= minZoom && z <= maxZoom) {
            // 在范围内
            return true;
        } else {
            // 不在范围内
            return false;
        }

    }

    /**
     * Redraws the stored report location only when both coordinates are non-zero, then empties the
     * overlay table because map.clear removed those overlays from the map.
     */
    public void refreshMap(){
        if (this.map != null){
            this.map.clear();
            if (this.reportLocation.getSpeed() != 0 && this.reportLocation.getProgress() != 0){
                showLocation(this.reportLocation);
            }
            // Dropping the stale keys lets the next updateTileOverlays run add new overlays
            // instead of treating the removed ones as present.
            tileOverlays.clear();
        }
    }

    /**
     * Draws the view at its current measured size into an ARGB_8888 bitmap. Bitmap.createBitmap
     * throws if the laid-out width or height is zero, so the inflated view must end up with a
     * positive size.
     */
    public Bitmap viewToBitmap(Context context, View view) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 为View指定宽高
        view.setLayoutParams(new ViewGroup.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight()));
        // Fixes the view's layout params and size before layout so that getWidth and getHeight
        // below are set for the bitmap.
        view.measure(view.getMeasuredWidth(), view.getMeasuredHeight());
        // 把view放在从0,0开始、测量宽高的区域内  注意：这里一定要调用
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // 创建对应大小的bitmap
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        view.draw(canvas);     //将view画到我们建立的画布上
        Logger.log("rroe","bitmap="+view.getMeasuredWidth() +"h="+view.getMeasuredHeight());
        return bmp;
    }

    /**
     * Returns building ids in mbtilesBuildings order, each listed once, for buildings with at
     * least one floor whose bounds overlap the visible region and whose min zoom is at or below
     * the current zoom. Max zoom is not checked, and any exception ends the scan early with a
     * partial list.
     */
    public Vector<String> getVisibleBuildings(){
        Vector<String> existBuilding = new Vector<>();
        try {
            // Reuses the cached region, so this sees the area from the last updateTileOverlays run
            // rather than a fresh projection when the cache is set.
            if (visibleRegion == null) {
                visibleRegion = map.getProjection().getVisibleRegion();
            }
            for (int j = 0; j < mbtilesBuildings.size(); j++) {
                Group group = mbtilesBuildings.get(j);
                String buildingId = group.getGroupName();
                List<DataPoint> list = group.getEntries();
                for (int i = 0; i < list.size(); i++) {
                    DataPoint entry = list.get(i);
                    double[] bounds = entry.getValues();
                    int minZoom = entry.getStartIndex();
                    int maxZoom = entry.getEndIndex();
                    String floor = entry.getLabel();


                    // bounds[0] and bounds[1] form the south-west corner and bounds[2] and
                    // bounds[3] the north-east, each as longitude then latitude; fewer than four
                    // values throw and end the scan.
                    List<LatLng> latLngBoundsList = new ArrayList<>();
                    // 解析bounds信息，并创建LatLng对象
                    LatLng southwest = new LatLng(bounds[1], bounds[0]);
                    LatLng northeast = new LatLng(bounds[3], bounds[2]);

                    latLngBoundsList.add(southwest);
                    latLngBoundsList.add(northeast);


                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngBoundsList) {
                        builder = builder.include(latLng);
                    }
                    // Including both corners gives the smallest box that holds them, which is the
                    // building floor's rectangle.
                    LatLngBounds latLngBounds = builder.build();


                    // Overlap with the camera's rectangle decides visibility; the decision itself
                    // is made by AreaOverlapUtil.
                    boolean isInVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, latLngBounds);
                    Logger.log("cg", "onCameraMove isInVisibleLatlngBounds=" + isInVisibleLatlngBounds + "buildingId=" + buildingId + "floor=" + floor + "minzoom=" + minZoom);
                    if (isInVisibleLatlngBounds) {
                        float currentZoom = map.getCameraPosition().zoom;
                        // A min zoom of 17 at camera zoom 16.5 leaves the building out; at 17.0 it
                        // is added.
                        if (!existBuilding.contains(buildingId)&&minZoom <= currentZoom){

                            existBuilding.add(buildingId);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return existBuilding;
    }

    /**
     * Same visibility and min-zoom test as getVisibleBuildings, but it collects floor labels.
     * Equal labels from different buildings count once.
     */
    public Vector<String> getVisibleFloors(){
        Vector<String> existFloor = new Vector<>();
        try {
            if (visibleRegion == null) {
                visibleRegion = map.getProjection().getVisibleRegion();
            }
            for (int j = 0; j < mbtilesBuildings.size(); j++) {
                Group group = mbtilesBuildings.get(j);
                String buildingId = group.getGroupName();
                List<DataPoint> list = group.getEntries();
                for (int i = 0; i < list.size(); i++) {
                    DataPoint entry = list.get(i);
                    double[] bounds = entry.getValues();
                    int minZoom = entry.getStartIndex();
                    int maxZoom = entry.getEndIndex();
                    String floor = entry.getLabel();


                    List<LatLng> latLngBoundsList = new ArrayList<>();
                    // 解析bounds信息，并创建LatLng对象
                    LatLng southwest = new LatLng(bounds[1], bounds[0]);
                    LatLng northeast = new LatLng(bounds[3], bounds[2]);

                    latLngBoundsList.add(southwest);
                    latLngBoundsList.add(northeast);


                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngBoundsList) {
                        builder = builder.include(latLng);
                    }
                    LatLngBounds latLngBounds = builder.build();


                    boolean isInVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, latLngBounds);
                    Logger.log("cg", "onCameraMove isInVisibleLatlngBounds=" + isInVisibleLatlngBounds + "buildingId=" + buildingId + "floor=" + floor + "minzoom=" + minZoom );
                    if (isInVisibleLatlngBounds) {
                        float currentZoom = map.getCameraPosition().zoom;
                        if (!existFloor.contains(floor)&&minZoom <= currentZoom){

                            existFloor.add(floor);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        // Sorting with SortUtils.floorComparator gives a stable order, so updateTileOverlays can
        // compare this list with showingFloors using equals.
        Collections.sort(existFloor, SortUtils.floorComparator);

        return existFloor;
    }

    /**
     * Picks a default floor from the visible floors, using the given region or the live projection
     * when it is null. It returns "" when nothing is visible, when no label has "f" or "b", or
     * when an exception is thrown.
     */
    public String getShowingMinFloor(VisibleRegion visibleRegion){
        String minFloor = "";
        try {
            // This null check applies only to the parameter; the cached field is not read or
            // written here.
            if (visibleRegion == null) {
                visibleRegion = map.getProjection().getVisibleRegion();
            }
            Vector<String> existFloor = new Vector<>();
            for (int j = 0; j < mbtilesBuildings.size(); j++) {
                Group group = mbtilesBuildings.get(j);
                String buildingId = group.getGroupName();
                List<DataPoint> list = group.getEntries();
                for (int i = 0; i < list.size(); i++) {
                    DataPoint entry = list.get(i);
                    double[] bounds = entry.getValues();
                    int minZoom = entry.getStartIndex();
                    int maxZoom = entry.getEndIndex();
                    String floor = entry.getLabel();

                    List<LatLng> latLngBoundsList = new ArrayList<>();
                    // 解析bounds信息，并创建LatLng对象
                    LatLng southwest = new LatLng(bounds[1], bounds[0]);
                    LatLng northeast = new LatLng(bounds[3], bounds[2]);

                    latLngBoundsList.add(southwest);
                    latLngBoundsList.add(northeast);


                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngBoundsList) {
                        builder = builder.include(latLng);
                    }
                    LatLngBounds latLngBounds = builder.build();


                    boolean isInVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, latLngBounds);
                    Logger.log("cg", "getShowingMinFloor isInVisibleLatlngBounds=" + isInVisibleLatlngBounds + "buildingId=" + buildingId + "floor=" + floor + "minzoom=" + minZoom + " ");
                    if (isInVisibleLatlngBounds) {
                        float currentZoom = map.getCameraPosition().zoom;
                        // Same rule as in getVisibleFloors: each label is added once, and only
                        // when its min zoom has been reached.
                        if (!existFloor.contains(floor) && minZoom <= currentZoom) {

                            existFloor.add(floor);
                        }
                    }
                }
            }

            Collections.sort(existFloor, SortUtils.floorComparator);


            Logger.log("cg", "getShowingMinFloor floor=" + existFloor.size());
            boolean hasF = false;
            // Scans from the end of the sorted list and takes the first label containing "f" in
            // any case, so the chosen floor is the last such label in comparator order.
            for (int i = existFloor.size()-1; i >=0; i--){
                if (existFloor.get(i).toLowerCase().contains("f")){
                    minFloor = existFloor.get(i);
                    hasF = true;
                    break;
                }
            }
            // Basements are tried only when no "f" label is visible, and here the first "b" label
            // in sorted order wins.
            if (!hasF){
                for (int i = 0; i < existFloor.size(); i++){
                    if (existFloor.get(i).toLowerCase().contains("b")){
                        minFloor = existFloor.get(i);
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        Logger.log("cg", "getShowingMinFloor=" + minFloor);
        return minFloor;
    }
    Task2 reportLocation;
    CardView cardView;
    final String logTag = "RiskReportLocationView";

    /**
     * Only does anything when Google Play services are marked available and the layout holds a
     * SupportMapFragment with id map; otherwise map stays null and showLocation and refreshMap do
     * nothing.
     */
    public void initMap() {
        if (MyApplication.googlePlayAvailable) {
            SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
            if (mapFragment != null) {
                // The callback runs later, so map is null until it fires and callers must tolerate
                // that.
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = googleMap;

                        if (map != null) {
                            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            UiSettings uiSettings = map.getUiSettings();
                            uiSettings.setTiltGesturesEnabled(false);
                            uiSettings.setCompassEnabled(false);
                            uiSettings.setMyLocationButtonEnabled(false);

                            // Turning off my-location needs location permission and throws a
                            // SecurityException without it, so the call is guarded and the rest of
                            // the setup still runs.
                            try {
                                map.setMyLocationEnabled(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // Fires many times during a single pan or zoom, so updateTileOverlays
                            // runs on each frame and must be cheap when nothing has changed.
                            map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                                @Override
                                public void onCameraMove() {
                                    Logger.log("rroe", "onCameraMove test2");
                                    updateTileOverlays();


                                }
                            });
                            map.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
                                @Override
                                public void onCameraMoveCanceled() {

                                    Logger.log("rroe", "onCameraMoveCanceled");
                                }
                            });
                            // Reason codes distinguish user gestures from programmatic moves such
                            // as the animateCamera in showLocation.
                            map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                                @Override
                                public void onCameraMoveStarted(int i) {

                                    Logger.log("rroe", "onCameraMoveStarted reason=" + i);
                                    if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                                        userGestured = true;
                                    }
                                }
                            });

                            // Draws the initial marker and zoom now that the map exists; the first
                            // camera movement it starts then triggers the first overlay pass.
                            showLocation(reportLocation);
                        }

                    }
                });
            }
        }
    }

    /**
     * Expects a JSON array of objects with building_id and floors, where each floor has floor,
     * min_zoom, max_zoom, optional map_id and a bounds array.
     */
    public void parseBuildingScope(String vip_mbtiles_building_scope) {
        Logger.log("cg", "initVipMbtiles vip_mbtiles_building_scope=" + vip_mbtiles_building_scope);
        // Null or empty input returns at once and keeps whatever an earlier call parsed.
        if (vip_mbtiles_building_scope == null || vip_mbtiles_building_scope.equals("")) {
            return;
        }
        try {
            // Only the building list is reset; minZoom, minZoomByKey and the floor and basement
            // maps keep entries from earlier calls.
            mbtilesBuildings.clear();
            JSONArray buildings = new JSONArray(vip_mbtiles_building_scope);

            for (int i = 0; i < buildings.length(); i++) {
                JSONObject building = buildings.getJSONObject(i);
                String buildingId = building.getString("building_id");
                JSONArray floors = building.getJSONArray("floors");
                List<DataPoint> floorsList = new ArrayList<>();

                for (int j = 0; j < floors.length(); j++) {
                    try {
                        JSONObject floor = floors.getJSONObject(j);
                        String floorName = floor.getString("floor");
                        int min_zoom = floor.getInt("min_zoom");
                        int max_zoom = floor.getInt("max_zoom");
                        // A floor with no map_id gets 0, which then appears in both the overlay
                        // key and the minZoomByKey key, for example "A_0_1F".
                        long mapId = 0;
                        if (floor.has("map_id")) {
                            mapId = floor.getLong("map_id");
                        }
                        // Keeps the lowest min_zoom seen: floors with 17, 15 and 16 leave minZoom
                        // at 15.
                        if (this.minZoom == 0) {
                            this.minZoom = min_zoom;
                        } else {
                            if (this.minZoom > min_zoom) {
                                this.minZoom = min_zoom;
                            }
                        }
                        // The zoom and floor maps are updated before bounds are read, so a floor
                        // with missing bounds is left out of the group by the catch below but
                        // stays in these maps.
                        if (minZoomByKey.get(buildingId + "_" + mapId + "_" + floorName) != null) {
                            if (min_zoom < minZoomByKey.get(buildingId+"_"+mapId+"_"+floorName)) {
                                minZoomByKey.put(buildingId+"_"+mapId+"_"+floorName, min_zoom);
                            }
                        } else {
                            minZoomByKey.put(buildingId+"_"+mapId+"_"+floorName, min_zoom);
                        }
                        // Remember the lowest above-ground floor and the basement nearest to ground per building
                        try {
                            if (floorName.toLowerCase().contains("f")) {
                                if (floorByBuilding.get(buildingId) != null) {
                                    // Strips "f" and parses the rest, so "1F" gives 1. A label
                                    // such as "MF" throws NumberFormatException, the inner catch
                                    // swallows it, and the label is simply not recorded.
                                    if (Integer.parseInt(floorName.toLowerCase().replace("f", "")) < Integer.parseInt(floorByBuilding.get(buildingId).toLowerCase().replace("f", ""))) {
                                        floorByBuilding.put(buildingId, floorName);
                                    }
                                } else {
                                    floorByBuilding.put(buildingId, floorName);
                                }
                            } else if (floorName.toLowerCase().contains("b")) {

                                if (basementByBuilding.get(buildingId) != null) {
                                    // Basement numbers are negated before comparing: "B3" becomes
                                    // -3 and "B1" becomes -1. The larger value is kept, so the
                                    // basement nearest ground stays.
                                    if (Integer.parseInt("-" + floorName.toLowerCase().replace("b", "")) > Integer.parseInt("-" + basementByBuilding.get(buildingId).toLowerCase().replace("b", ""))) {
                                        basementByBuilding.put(buildingId, floorName);
                                    }
                                } else {
                                    basementByBuilding.put(buildingId, floorName);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Every number in the array is copied, but the visibility code reads only
                        // indexes 0 to 3.
                        JSONArray boundsArray = floor.getJSONArray("bounds");
                        double[] boundsValues = new double[boundsArray.length()];
                        for (int k = 0; k < boundsArray.length(); k++) {
                            boundsValues[k] = boundsArray.getDouble(k);
                        }
                        // DataPoint fields carry floor data here, as mapped on mbtilesBuildings;
                        // the readers use the same mapping.
                        DataPoint dataPoint = new DataPoint();
                        dataPoint.setEndIndex(max_zoom);
                        dataPoint.setStartIndex(min_zoom);
                        dataPoint.setLabel(floorName);
                        dataPoint.setTimestamp(mapId);
                        dataPoint.setValues(boundsValues);
                        floorsList.add(dataPoint);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Group group = new Group();
                group.setGroupName(buildingId);
                group.setEntries(floorsList);
                // A building whose floors all failed to parse is still added, with an empty entry
                // list, and is never reported as visible.
                mbtilesBuildings.add(group);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces selectFloor only when floors are visible, allowDel is true, and the current choice
     * is not among them. It uses the same last-"f" then first-"b" rule as getShowingMinFloor; if
     * no label matches, selectFloor stays as it was.
     */
    public void selectDefaultFloor(boolean allowDel) {

        // A selection that is still visible is never changed here, so a floor the user already
        // sees is kept.
        if (showingFloors.size() > 0 && allowDel&&!showingFloors.contains(selectFloor)) {
            boolean hasF = false;
            for (int i = showingFloors.size()-1; i >=0; i--){
                if (showingFloors.get(i).toLowerCase().contains("f")){
                    selectFloor = showingFloors.get(i);
                    hasF = true;
                    Logger.log("cg", "onCameraMove selectFloor5=" + selectFloor);
                    break;
                }
            }
            // The basement scan runs from the front of the sorted list, while the floor scan above
            // runs from the back.
            if (!hasF){
                for (int i = 0; i < showingFloors.size(); i++){
                    if (showingFloors.get(i).toLowerCase().contains("b")){
                        selectFloor = showingFloors.get(i);
                        Logger.log("cg", "onCameraMove selectFloor6=" + selectFloor);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs on every camera move. It settles selectFloor first, then walks every floor entry to add
     * or remove overlays. Any exception is logged and ends the pass, which may leave the overlay
     * table partly updated.
     */
    public void updateTileOverlays() {

        try {
            // Refreshing the cached region here lets getVisibleFloors and getVisibleBuildings
            // below see the same region as this pass.
            visibleRegion = map.getProjection().getVisibleRegion();
            Logger.log("cg", "onCameraMove1" + (visibleRegion != null));

            if (visibleRegion == null) {
                return;
            }
            // Seeds the selection only once, while it is still empty; later passes change it
            // through the branches below.
            if (selectFloor.equals("")) {
                selectFloor = getShowingMinFloor(visibleRegion);
            }

            // Both lists come from the region cached just above, so floors and buildings agree
            // with each other.
            Vector<String> tmpFloorList = getVisibleFloors();
            Vector<String> existBuilding = getVisibleBuildings();

            Logger.log("cg", "onCameraMove mbtilesBuildings=" + mbtilesBuildings.size());
            // Vector.equals compares element by element, and both lists are sorted, so a
            // difference means the set of visible floors changed.
            if (!showingFloors.equals(tmpFloorList)) {
                boolean allowDel = tmpFloorList.size() > 0 ? true : false;

                // The first visible building in parse order decides the new default. Its lowest
                // "f" floor is preferred, then its nearest basement; selectDefaultFloor then
                // corrects the choice only if that floor is not in view.
                if (existBuilding.size() > 0) {
                    String curBuildingId = existBuilding.get(0);
                    if (floorByBuilding.size() > 0 && floorByBuilding.get(curBuildingId) != null) {
                        selectFloor = floorByBuilding.get(curBuildingId);
                        Logger.log("cg", "onCameraMove selectFloor1-1=" + selectFloor);
                    } else if (basementByBuilding.size() > 0 && basementByBuilding.get(curBuildingId) != null) {
                        selectFloor = basementByBuilding.get(curBuildingId);
                        Logger.log("cg", "onCameraMove selectFloor2-2=" + selectFloor);
                    }

                }
                // showingFloors must be updated before selectDefaultFloor, which checks the
                // selection against this list.
                showingFloors.clear();
                showingFloors.addAll(tmpFloorList);

                selectDefaultFloor(allowDel);

            } else {
                // Same floors as before: the selection is kept unless it has left the view.
                boolean allowDel = tmpFloorList.size() > 0 ? true : false;


                if (allowDel) {
                    selectDefaultFloor(allowDel);
                }
            }
            // A non-empty report message names the floor to show and overrides every choice made
            // above.
            if (reportLocation.getMessage() != null && !reportLocation.getMessage().equals("")) {
                selectFloor = reportLocation.getMessage();
            }

            // One pass per floor entry: a visible entry of the selected floor gets an overlay if
            // it has none, and every other visible or off-screen entry loses its overlay.
            for (int j = 0; j < mbtilesBuildings.size(); j++) {
                Group group = mbtilesBuildings.get(j);
                String buildingId = group.getGroupName();
                List<DataPoint> list = group.getEntries();
                for (int i = 0; i < list.size(); i++) {
                    DataPoint entry = list.get(i);
                    double[] bounds = entry.getValues();
                    int minZoom = entry.getStartIndex();
                    int maxZoom = entry.getEndIndex();
                    String floor = entry.getLabel();
                    // mapId, minZoom, maxZoom, floor and buildingId are captured by the tile
                    // provider below, so each overlay requests only its own floor's tiles.
                    long mapId = entry.getTimestamp();

                    List<LatLng> latLngBoundsList = new ArrayList<>();
                    // 解析bounds信息，并创建LatLng对象
                    LatLng southwest = new LatLng(bounds[1], bounds[0]);
                    LatLng northeast = new LatLng(bounds[3], bounds[2]);

                    latLngBoundsList.add(southwest);
                    latLngBoundsList.add(northeast);


                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng : latLngBoundsList) {
                        builder = builder.include(latLng);
                    }
                    LatLngBounds latLngBounds = builder.build();


                    // Same overlap test as the visibility methods; this one decides whether an
                    // entry keeps or gets an overlay.
                    boolean isInVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, latLngBounds);
                    Logger.log("cg", "onCameraMove isInVisibleLatlngBounds=" + isInVisibleLatlngBounds + "buildingId=" + buildingId + "floor=" + floor + "selectFloor=" + selectFloor);


                    // Overlays are keyed by building, map id, floor and bounds
                    if (isInVisibleLatlngBounds) {
                        Logger.log("cg", "onCameraMove isInVisibleLatlngBounds=true");

                        if (!existBuilding.contains(buildingId)) {
                            existBuilding.add(buildingId);
                        }
                        Logger.log("cg", "onCameraMove addTileProvider1 selectFloor=" + selectFloor + " floor=" + floor);
                        // Reapplied on every entry, so no branch can leave the selection different
                        // from the report's floor.
                        if (reportLocation.getMessage() != null && !reportLocation.getMessage().equals("")) {
                            selectFloor = reportLocation.getMessage();
                        }
                        // Adds an overlay only when this exact key has none and the entry is the
                        // selected floor, so repeated camera moves do not stack duplicate
                        // overlays.
                        if (tileOverlays.get(buildingId + mapId + floor + bounds[0] + bounds[1] + bounds[2] + bounds[3]) == null &&
                                selectFloor.equals(floor)
                        ) {
                            Logger.log("cg", "onCameraMove addTileProvider2");
                            String finalBuildingId = buildingId;
                            String finalBuildingId1 = buildingId;
                            int finalJ = j;
                            // Tiles are 256 pixels square. The map calls getTileUrl for each tile
                            // it needs, off the UI thread, and a null result means no tile is
                            // drawn at that position.
                            UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {

                                @Override
                                public URL getTileUrl(int x, int y, int z) {
                                    // The per-key min zoom, the lowest one parsed for this
                                    // building, map and floor, wins over the entry's own min zoom;
                                    // the max zoom is always the entry's.
                                    if (minZoomByKey.get(finalBuildingId +"_"+mapId+"_"+floor) != null) {
                                        if (!isZoomWithin(x, y, z, minZoomByKey.get(finalBuildingId+"_"+mapId+"_"+floor), maxZoom)) {
                                            Logger.log("cg", "TileProvider0 zoom=" + z);
                                            return null;
                                        }
                                    } else {
                                        if (!isZoomWithin(x, y, z, minZoom, maxZoom)) {
                                            Logger.log("cg", "TileProvider0 zoom=" + z);
                                            return null;
                                        }
                                    }

                                    URL url;
                                    try {
                                        // The query names column, row, zoom, building, floor, map
                                        // id and the session values from Constants; a URL that
                                        // cannot be built gives null, so that tile is skipped.
                                        String urlString = Constants.MBTILES_REQ_API + "?cloumn=" + x + "&row=" + y + "&zoom=" + z + "&buildingId=" + finalBuildingId1 + "&floor=" + floor + "&token=" + Constants.online_token
                                                + "&userId=" + Constants.shortNum
                                                + "&resourceId=" + (int) Constants.clientType
                                                + "&type=1" +
                                                "&mapId=" + mapId;
                                        Logger.log("cg", "tesTileProvider" + finalJ + " x=" + x + "y=" + y + "zoom=" + z);
                                        url = new URL(urlString);
                                    } catch (Exception e) {
                                        Logger.log("cg", "tesTileProvider1 error=" + e.toString());
                                        e.printStackTrace();
                                        return null;
                                    }
                                    return url;
                                }
                            };

                            // The overlay is stored under the same key tested above, so later
                            // passes can find it and remove it.
                            TileOverlay tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
                            tileOverlay.setVisible(true);

                            tileOverlays.put(buildingId + mapId + floor + bounds[0] + bounds[1] + bounds[2] + bounds[3], tileOverlay);
                            Logger.log("cg", "addTileProviderMap add buildingId=" + buildingId + "selectFloor=" + selectFloor + "points=" + bounds[0] + bounds[1] + bounds[2] + bounds[3]);

                        } else if (!selectFloor.equals(floor) && tileOverlays.get(buildingId + mapId + floor + bounds[0] + bounds[1] + bounds[2] + bounds[3]) != null) {

                            // A visible entry that is no longer the selected floor is hidden, its
                            // cached tiles are dropped, and it is removed from the map and from
                            // the table; that order keeps stale tiles from reappearing.
                            Logger.log("cg", "addTileProviderMap remove1 buildingId=" + buildingId + "selectFloor=" + selectFloor + "removedfloor=" + floor);
                            tileOverlays.get(buildingId + mapId + floor + bounds[0] + bounds[1] + bounds[2] + bounds[3]).setVisible(false);

                            tileOverlays.get(buildingId + mapId + floor + bounds[0] + bounds[1] + bounds[2] + bounds[3]).clearTileCache();
                            tileOverlays.get(buildingId + mapId + floor + bounds[0] + bounds[1] + bounds[2] + bounds[3]).remove();
                            tileOverlays.remove(buildingId + mapId + floor + bounds[0] + bounds[1] + bounds[2] + bounds[3]);

                        }
                    } else {
                        // Entries that leave the view lose their overlay even when they are the
                        // selected floor; coming back into view builds a new one.
                        if (tileOverlays.get(buildingId + mapId + floor + bounds[0] + bounds[1] + bounds[2] + bounds[3]) != null) {

                            Logger.log("cg", "addTileProviderMap remove1 buildingId=" + buildingId + "selectFloor=" + selectFloor + "removedfloor=" + floor);
                            tileOverlays.get(buildingId + mapId + floor + bounds[0] + bounds[1] + bounds[2] + bounds[3]).setVisible(false);

                            tileOverlays.get(buildingId + mapId + floor + bounds[0] + bounds[1] + bounds[2] + bounds[3]).clearTileCache();
                            tileOverlays.get(buildingId + mapId + floor + bounds[0] + bounds[1] + bounds[2] + bounds[3]).remove();
                            tileOverlays.remove(buildingId + mapId + floor + bounds[0] + bounds[1] + bounds[2] + bounds[3]);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Errors are only logged, so a failing pass leaves the selection and overlays as they
            // were at that point until the next camera move.
            Logger.log("cg", "onCameraMove4 error=" + e.toString());
            e.printStackTrace();
        }

    }

}
