package com.zallania.jalsatec.activity.myservice;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.FloorAdapter;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.EventInfo;
import com.zallania.jalsatec.entity.Group;
import com.zallania.jalsatec.entity.DataPoint;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.AreaOverlapUtil;
import com.zallania.support.JNIMsgProxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ChatCallback;

import logging.Logger;

public class SeeLocationActivity extends BaseFragmentActivity implements View.OnClickListener, ChatCallback {

    public static long alertId; // 记录alert id
    Circle alertCircle; // 绘制alert圈圈
    Marker alertMarker; // 绘制alert marker
    View alertSenderView;
    List<EventInfo> locations = new ArrayList<>(); // 记录alert的位置
    int alertLocationType = 0; // 记录alert地址类型
    ImageView autoTrackIcon; // auto track按钮
    boolean autoTrackEnabled = true;
    int drillMode = 0; // 记录drill还是real

    String addressLine = "";
    String previousFloor = "";
    double destLongitude;
    long lastRefreshTime = 0;
    /**
     * Set to 1 once updateAlertSenderMarker has drawn the marker from the first location. While it
     * is 1 and alertMarker exists, that method draws nothing new.
     */
    int alertSenderMarkerType = 0;
    Marker infoMarker;

    String currentFloor = ""; // 记录current floor
    View contentView, contentView2, floorPanel;
    ListView floorListView;
    FloorAdapter floorAdapter;
    Vector<String> floorNames;// 记录楼层名字
    /**
     * Keys join building id, map id and floor with "_", e.g. "12_0_2F" when the floor has no
     * map_id. The value is the smallest min_zoom seen for that key. Entries build up across calls
     * to initVipMbtiles and are not cleared there.
     */
    public Map<String, Integer> buildingMinZoom; // 记录楼层最小zoom
    /**
     * Holds, per building, the lowest floor whose name contains "f". For example, "3F" then "1F"
     * leaves "1F".
     */
    public Map<String, String> floorMapping;// 记录楼层，地面楼层
    /**
     * Holds, per building, the basement floor nearest ground, taken from names containing "b". For
     * example, "B3" then "B1" leaves "B1".
     */
    public Map<String, String> floorIdMap;// 记录楼层，地下楼层
    List<Group> buildings = new ArrayList<Group>();
    private GoogleMap googleMap;
    View floorPanelView;
    boolean cameraIdle;

    /**
     * Rebuilds buildings from the alert locations' building scope arrays. Only when there are no
     * locations does it fall back to the scope array of the current group's VIP user. If that user
     * is absent or has an empty scope, buildings keeps its previous contents.
     */
    public void initVipMbtiles() {
        Logger.log("SeeLocationActivity", "initVipMbtiles alertLocationEntities" + ".size==" + locations.size());
        if (locations.size() > 0) {
            // One try covers every location. A building entry missing "building_id" or "floors"
            // stops parsing of that location and all later ones, and the buildings added so far
            // are kept.
            try {
                buildings.clear();
                for (int i = 0; i < locations.size(); i++) {
                    EventInfo alertLocationEntity = locations.get(i);
                    Logger.log("SeeLocationActivity", "initVipMbtiles getMbtiles_building_scope_array" + "="
                            + alertLocationEntity.getMbtilesBuildingScopeArray());
                    // A location with an empty scope string adds no buildings.
                    if (!(alertLocationEntity.getMbtilesBuildingScopeArray()).equals("")) {
                        JSONArray buildingsArray = new JSONArray(alertLocationEntity.getMbtilesBuildingScopeArray());
                        for (int j = 0; j < buildingsArray.length(); j++) {
                            JSONObject buildingObj = buildingsArray.getJSONObject(j);
                            String buildingId = buildingObj.getString("building_id");
                            JSONArray floorsArray = buildingObj.getJSONArray("floors");
                            List<DataPoint> dataPoints = new ArrayList<>();
                            for (int k = 0; k < floorsArray.length(); k++) {
                                // A floor that fails to parse is skipped on its own. The building
                                // is still added with the floors that did parse.
                                try {
                                    JSONObject floorObj = floorsArray.getJSONObject(k);
                                    String floor = floorObj.getString("floor");
                                    int minZoom = floorObj.getInt("min_zoom");
                                    int maxZoom = floorObj.getInt("max_zoom");

                                    // A floor without map_id uses 0 in its key and in its
                                    // DataPoint.
                                    long mapId = 0;
                                    if (floorObj.has("map_id")) {
                                        mapId = floorObj.getLong("map_id");
                                    }

                                    // The zoom and floor-name maps are updated before "bounds" is
                                    // read. A floor lacking bounds therefore still counts toward
                                    // them but gets no DataPoint.
                                    if (buildingMinZoom.get(buildingId + "_" + mapId + "_" + floor) != null) {
                                        if (minZoom < buildingMinZoom.get(buildingId + "_" + mapId + "_" + floor)) {
                                            buildingMinZoom.put(buildingId + "_" + mapId + "_" + floor, minZoom);
                                        }
                                    } else {
                                        buildingMinZoom.put(buildingId + "_" + mapId + "_" + floor, minZoom);
                                    }
                                    try {
                                        // "f" is tested first, so a name containing both letters
                                        // is treated as above ground. A name whose remaining text
                                        // is not an integer (e.g. "GF" leaves "g") throws inside
                                        // this try. That only skips the name maps, not the
                                        // DataPoint.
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
                                                // Basement numbers are compared as negatives: B1 is
                                                // -1 and B3 is -3. The larger value keeps the floor
                                                // nearer ground.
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
                                    // Bounds are copied as given; isPointInBuildings reads four of
                                    // them.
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
            // Runs only with no alert locations and needs ChatActivity.currentGroup2 to be set.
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
     * Returns true as soon as the point falls inside the bounds of any floor of any building.
     * Returns false when buildings is empty.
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
                // Bounds are laid out as [lng, lat, lng, lat], giving two corners. Fewer than four
                // values throw ArrayIndexOutOfBoundsException. For example, [-122.1, 37.3, -122.0,
                // 37.4] gives the corners (37.3, -122.1) and (37.4, -122.0).
                LatLng west = new LatLng(boundsArray[1], boundsArray[0]);
                LatLng east = new LatLng(boundsArray[3], boundsArray[2]);
                latLngs.add(west);
                latLngs.add(east);

                // Building from both corners yields the rectangle whatever order the corners come
                // in.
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
     * Redraws the sender marker at the first location unless one drawn from it already exists. On
     * that path locations must be non-empty. Always returns true.
     */
    public boolean updateAlertSenderMarker() {
        if (alertSenderMarkerType == 1 && alertMarker != null) {
        } else {
            double radius = locations.get(0).getAccuracy();
            LatLng center = new LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude());
            MarkerOptions options = new MarkerOptions();
            options.draggable(false);
            options.position(center);

            alertSenderMarkerType = 1;

            // The old marker and circle are removed, but only a marker is added back. radius is
            // used only for the log line.
            if (alertMarker != null) {
                alertMarker.remove();
            }
            if (alertCircle != null) {
                alertCircle.remove();
            }

            setLocationMarkerIcon(options);
            alertMarker = googleMap.addMarker(options);

            // This is checked against the camera's current visible region, so the result depends
            // on where the map is when this runs.
            boolean isVisible = AreaOverlapUtil.isLocationInArea(center, googleMap.getProjection().getVisibleRegion().latLngBounds);
            // With auto track off for location type 3, the sender view is hidden while the marker
            // is on screen. updateSenderMarker runs when the marker is off screen and the alert is
            // still listed for the group.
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

    public void setAutoTrackOff() {
        autoTrackEnabled = false;
        autoTrackIcon.setImageResource(R.mipmap.auto_track_off_icon);
        Toast.makeText(this, R.string.auto_track_off_toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Besides turning tracking on, moves the floor selection to the alert's floor when that floor
     * differs and is non-empty, then redraws the location. With no locations, only the flag and
     * icon change.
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
                        // The alert's floor is reported only if the floor panel lists it and is
                        // shown. Otherwise an empty floor is sent.
                        if (floorNames.contains(currentFloor) && floorPanelView.getVisibility() == View.VISIBLE) {
                            // Overlays are cleared only when a different floor was shown before.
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

                    int index = floorAdapter.getFloorPosition(currentFloor);
                    floorListView.requestFocusFromTouch();
                    // Position 0 and negative results leave the list selection as it is.
                    if (index > 0) {
                        floorListView.setSelection(index);
                    }
                }
                setCurrentFloor((locations.get(0)).getFloor());
            }
            // Cleared before updateLocation so that call sees no earlier refresh time.
            lastRefreshTime = 0;
            autoTrackEnabled = true;
            updateLocation(locations, false);
            ConcurrentHashMap<String, Alert> alert = MainActivity.groupAlertMap.get(ChatActivity.currentGroup2.getGroupId() + "");
            if (alert != null && alert.get(alertId + "") != null) {
                if (alertLocationType == 3) {
                    toShow = true;
                }
            }
            // The toast appears only for location type 3 while the alert is still in the group's
            // alert map.
            if (alertLocationType == 3 && toShow) {
                Toast.makeText(this, R.string.auto_track_on_toast, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /* building marker */
    public void addBuildingMarker(MarkerOptions options) {
        // The bottom-centre anchor puts the tip of the icon on the position, and the info window
        // sits at the icon's top edge.
        options.anchor(0.5f, 1.0f);
        options.infoWindowAnchor(0.5f, 0.0f);
        // 最外层view
        View buildingMarkerView = LayoutInflater.from(this).inflate(R.layout.alert_default_building_marker_view, null);

        ImageView ivMarkerIcon = buildingMarkerView.findViewById(R.id.iv_marker_icon);

        // drillMode 0 picks the real-alert icon; any other value picks the drill icon.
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

        // This draws above the my-location circle (3) and the scan marker (0).
        options.zIndex(4f);
        // The view is turned into a bitmap, so the marker shows a picture of it.
        options.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(this, buildingMarkerView)));
        infoMarker = googleMap.addMarker(options);
        MyInfoWindowAdapter myInfoWindowAdapter = new MyInfoWindowAdapter();
        // Replaces the map-wide adapter; other markers get the default window.
        googleMap.setInfoWindowAdapter(myInfoWindowAdapter);

        // 设置infowindow关闭事件
        googleMap.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {
            @Override
            public void onInfoWindowClose(Marker marker) {
                Logger.log("SeeLocationActivity", "onInfoWindowClose1");
            }
        });

        // Clicking the building marker's info window hides it.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Logger.log("SeeLocationActivity", "onInfoWindowClick1");
                if (marker != null && marker.getId() != null) {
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
        // The window opens at once only if the camera has settled; otherwise it stays closed.
        if (cameraIdle) {
            infoMarker.showInfoWindow();
        }
    }

    /**
     * Gives infoMarker a custom window. For any other marker, getInfoWindow returns null and
     * getInfoContents also returns null, so Maps draws its default window.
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
     * Centred on its position at z-index 0, below every other item drawn here.
     */
    public void styleScanMarker(MarkerOptions options) {
        options.anchor(0.5f, 0.5f);
        options.zIndex(0f);
        // 最外层view
        View scanMarkView = LayoutInflater.from(this).inflate(R.layout.location_scan_marker_view, null);
        options.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(SeeLocationActivity.this, scanMarkView)));
    }

    Marker myLocationMarker;
    Circle myLocationCircle;
    /**
     * Replaces any earlier my-location marker and circle, so at most one pair is on the map. If
     * googleMap is null, the old pair is still removed and nothing new is drawn.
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
            // The fill is the stroke colour at alpha 0x33 (51 of 255, about 20%). The radius is in
            // metres, and z-index 3 keeps the circle under the building marker.
            CircleOptions circleOptions = new CircleOptions().zIndex(3f).fillColor(0x331890FF).center(point)
                    .strokeWidth(3f).strokeColor(0xFF1890FF).radius(radius);
            myLocationCircle = googleMap.addCircle(circleOptions);
            myLocationMarker = googleMap.addMarker(options);
        }
        return;
    }
}
