/*
 * Lets the user pick a point on a Google map for a risk report and returns it to the caller, with
 * indoor floor tiles drawn over known buildings. onCreate wires the views and reads several values
 * from the launching intent: the building position, any earlier pick, a sender floor and a JSON
 * list of buildings whose floors carry bounds and zoom ranges. It then sets the map up
 * asynchronously. Every camera move runs updateTileOverlays, which works out the visible buildings
 * and floors, refreshes the floor picker through updateFloorList, and adds or removes tile
 * overlays so that only the selected floor is drawn. Map taps and marker drags update
 * selectedLocation and senderFloor, and onBackPressed packs the point and floor into the result
 * intent.
 */
package com.zallania.jalsatec.alert.riskReport.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.gms.maps.model.VisibleRegion;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.adapter.FloorAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Group;
import com.zallania.jalsatec.entity.DataPoint;
import com.zallania.jalsatec.entity.LocationInfo3;
import com.zallania.jalsatec.utils.AreaOverlapUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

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

import logging.Logger;
import logging.DebugLog;

/**
 * Implements View.OnClickListener only for the back button and the send text; every other view
 * gets an anonymous listener in initListener.
 */
public class RiskReportLocationSelectActivity extends BaseFragmentActivity implements View.OnClickListener {
    View tipsView;
    ImageView closeTipsView;
    ImageView changeMapTypeView;
    View selectMapTypeView;
    View selectMapTypeBgView;
    ImageView mapDefaultView;
    ImageView mapSatelliteView;
    ImageView closeMapTypePopView;
    /**
     * Null until onMapReady runs. animateToLatLng, updateTileOverlays and the visible-region
     * getters dereference it inside try blocks, so calls made before the map is ready fail
     * quietly.
     */
    private GoogleMap googleMap;
    /**
     * Created in onMapReady and reused for every selection marker; its position and icon are
     * overwritten before each addMarker call.
     */
    private MarkerOptions markerOptions;
    /**
     * Starting pick passed in by the caller. onMapReady restores a marker only when both values
     * are nonzero, so 0 in either one means no earlier pick.
     */
    double selectLatitude=0;
    double selectLongitude=0;
    /**
     * The current pick. The latitude is held in the longitude slot and the longitude in the
     * altitude slot, and every reader here rebuilds LatLng in that same order:
     * getSelectedPointFloor, the floor listener and onBackPressed. Taps and the restored pick set
     * the latitude slot to 0, and the floor listener treats 0 in either position slot as nothing
     * picked.
     */
    LocationInfo3 selectedLocation=new LocationInfo3();
    /**
     * Last region cached by updateTileOverlays. The getters fetch a fresh one only while this is
     * still null, so between camera moves they test against this cached value.
     */
    VisibleRegion visibleRegion;
    /**
     * The single selection marker. Every placement removes the previous marker first, and the send
     * click removes it as well.
     */
    Marker selectedMarker;


    /**
     * Building position from the intent. When both values are nonzero the first camera view
     * centres on it; otherwise moveCameraToDefault uses its fallback view.
     */
    double buildingLatitude=0;
    double buildingLongitude=0;
    /**
     * Floor reported for the picked point. It starts from the intent extra, which is null when
     * absent, and getSelectedPointFloor recomputes it on taps and drags. updateFloorList moves
     * selectFloor to it whenever it is among the visible floors.
     */
    String senderFloor="";

    TextView tvSend;
    TextView tvCommonLeft;
    ImageView backBtn;

    /**
     * One overlay per building floor entry now on the map. The key joins buildingId, mapId, floor
     * label and the four bound values with no separators: building B, mapId 7, floor 2F and bounds
     * 1.0, 2.0, 3.0, 4.0 give B72F1.02.03.04.0.
     */
    Map<String, TileOverlay> tileOverlays =new HashMap<>();
    final String TAG = "RiskReportLocationSelectActivity";
    /**
     * Filled by initVipMbtiles with one Group per building, named by building id. Each DataPoint
     * entry describes one floor: startIndex is its min zoom, endIndex its max zoom, label its
     * floor name, timestamp its mapId and values its four bounds.
     */
    List<Group> mbtilesBuildings =new ArrayList<Group>();
    /**
     * Floor labels now offered in the picker. updateTileOverlays compares this vector with the
     * fresh visible list and refills it in place, and updateFloorList hands this same vector to
     * FloorAdapter.
     */
    Vector<String> floors =new Vector<>();
    /**
     * Per building, the f floor with the smallest number and the b floor closest to zero.
     * initVipMbtiles fills both maps, and they supply the default floor when the visible floor set
     * changes.
     */
    public Map<String,String> fFloorByBuilding=new HashMap<>();
    public Map<String,String> bFloorByBuilding=new HashMap<>();
    /**
     * Smallest min_zoom over all parsed floors. 0 means nothing was parsed and makes the camera
     * code fall back to zoom 17.
     */
    int minZoom=0;
    /**
     * Smallest min_zoom for each buildingId_mapId_floor key, so repeated entries for one floor
     * share the lowest start zoom in getTileUrl.
     */
    public Map<String,Integer> minZoomByKey=new HashMap<>();
    /**
     * Becomes true on the first gesture-driven camera move and is never reset in this class. After
     * that, animateToLatLng keeps whatever zoom the user chose.
     */
    boolean cameraMovedByUser=false;
    View floorView;
    View  scrollUpView;
    View 	scrollDownView;
    ListView 	floorListView;
    FloorAdapter floorAdapter;
    /**
     * Set by the floor picker: true when the picked floor differs from a nonempty beacon floor
     * held by MyApplication.
     */
    boolean senderFloorDiffers=false;
    LinearLayout floorListParentView;
    /**
     * Floor whose tiles are drawn. An empty string makes the next updateTileOverlays choose one
     * from the visible floors.
     */
    String selectFloor="";
    View searchResultView;
    TextView tvInfo;

    /**
     * Scales the marker drawable to the marker width and height dimension resources, sets it as
     * the icon and marks the options draggable. Callers run it after draggable(false), so the
     * added marker is draggable, which is what lets onMarkerDragEnd fire.
     */
    private void setMarkerIcon(GoogleMap map, MarkerOptions markerOptions, String title, int type) {
        markerOptions.draggable(true);
        Bitmap src = BitmapFactory.decodeResource(getResources(),
                R.drawable.map_mark_icon);

        markerOptions.icon(BitmapDescriptorFactory
                .fromBitmap(scaleBitmap(src, getResources().getDimensionPixelOffset(R.dimen.aelection_location_map_marker_width), getResources().getDimensionPixelOffset(R.dimen.aelection_location_map_marker_height))));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_report_location_select);
        // The order matters: initHeadView and initView look up the views that initMap's callbacks
        // and initListener use, and initListener dereferences those fields at once.
        initHeadView();
        initView();
        initMap();
        initListener();
    }
    private void initHeadView() {

        backBtn = (ImageView) findViewById(R.id.back_btn);
        tvSend=(TextView)findViewById(R.id.tv_send);
        // The send text starts in the inactive color; a map tap or the restored pick switches it
        // to the highlight color.
        tvSend.setTextColor(Color.parseColor("#BFBFBF"));
        tvCommonLeft = (TextView)findViewById(R.id.tv_common_left);
        TextView tvCommonTitle = (TextView)findViewById(R.id.tv_common_title);
        tvSend.setVisibility(View.VISIBLE);

        tvCommonTitle.setText(R.string.risk_report_str1);
        tvSend.setText(R.string.risk_report_str14);
    }
    public void initView() {
        initFloorViews();
        tipsView=findViewById(R.id.tips_view);
        closeTipsView=(ImageView) findViewById(R.id.iv_close_tips);
        changeMapTypeView=(ImageView) findViewById(R.id.iv_change_map_type);
        selectMapTypeView =findViewById(R.id.select_map_type_view);
        selectMapTypeBgView=findViewById(R.id.select_map_type_bg_view);
        mapDefaultView =(ImageView) findViewById(R.id.iv_map_default);
        mapSatelliteView =(ImageView) findViewById(R.id.iv_map_satellite);
        // This icon pair is the one shown for the normal map type, which matches the type
        // onMapReady sets.
        mapDefaultView.setImageResource(R.mipmap.map_default);
        mapSatelliteView.setImageResource(R.mipmap.map_satellite_1);
        closeMapTypePopView =(ImageView) findViewById(R.id.iv_close_map_type_pop);
        mapDefaultView.setImageResource(R.mipmap.map_default);
        mapSatelliteView.setImageResource(R.mipmap.map_satellite_1);

        tvInfo = (TextView)  findViewById(R.id.tv_info);

        searchResultView=findViewById(R.id.search_result_view);
    }
    @Override
    protected void onResume() {
        // Publishes this activity in the shared static Constants.mContext on every resume, before
        // the superclass runs.
        Constants.mContext=this;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void initVipMbtiles() {
        // Expects a JSON array of objects, each with building_id and a floors array. Every floor
        // item has floor, min_zoom, max_zoom and bounds, plus an optional map_id that defaults to
        // 0. A null or empty extra leaves mbtilesBuildings as it was.
        String vip_mbtiles_building_scope=getIntent().getStringExtra("vip_mbtiles_building_scope");
        Logger.log("cg","initVipMbtiles vip_mbtiles_building_scope="+vip_mbtiles_building_scope);
        if(vip_mbtiles_building_scope!=null&&!vip_mbtiles_building_scope.equals("")){
            // A malformed top-level array or building object ends parsing there; buildings added
            // before it stay in the list.
            try{
                mbtilesBuildings.clear();
                JSONArray jaVipMbtiles = new JSONArray(vip_mbtiles_building_scope);
                for(int m = 0; m < jaVipMbtiles.length(); m++){
                    JSONObject joMbtile = jaVipMbtiles.getJSONObject(m);
                    String buildingId=joMbtile.getString("building_id");
                    JSONArray floors = joMbtile.getJSONArray("floors");
                    List<DataPoint> buildingDataPoints=new ArrayList<>();

                    for (int i = 0; i < floors.length(); i++) {
                        // A floor item lacking a required key is skipped by the inner catch, but
                        // its building is still added with the other floors.
                        try {
                            JSONObject floorObject = floors.getJSONObject(i);
                            String floorLabel = floorObject.getString("floor");
                            int minZoom = floorObject.getInt("min_zoom");
                            int maxZoom = floorObject.getInt("max_zoom");
                            long mapId = 0;
                            if(floorObject.has("map_id")) {
                                mapId = floorObject.getLong("map_id");
                            }
                            // 0 counts as unset, so the first floor seeds the minimum, and a floor
                            // whose own min_zoom is 0 gets replaced by the next nonzero value.
                            // Example: 16, 15, 17 leave 15.
                            if(this.minZoom==0){
                                this.minZoom=minZoom;
                            }else if(this.minZoom > minZoom){
                                this.minZoom=minZoom;
                            }

                            // Keeps the smaller min_zoom when the same building, map and floor
                            // repeat. For example, 17 and then 16 for key A_0_1F stores 16.
                            if(minZoomByKey.get(buildingId+"_"+mapId+"_"+floorLabel)!=null){
                                if(minZoom<minZoomByKey.get(buildingId+"_"+mapId+"_"+floorLabel)){
                                    minZoomByKey.put(buildingId+"_"+mapId+"_"+floorLabel,minZoom);
                                }
                            }else{
                                minZoomByKey.put(buildingId+"_" +mapId+"_"+floorLabel,minZoom);
                            }
                            try {
                                // Labels containing f are parsed as positive numbers, so 2F
                                // becomes 2 and the smaller number wins. Labels with b are parsed
                                // with a leading minus, so B1 becomes -1 and beats B2 at -2. A
                                // label holding both letters counts as an f floor. A label that
                                // fails to parse changes nothing, except that a building's first
                                // label is stored unparsed.
                                if (floorLabel.toLowerCase().contains("f")) {
                                    if(fFloorByBuilding.get(buildingId)!=null){
                                        int tmpsfof= Integer.parseInt(floorLabel.toLowerCase().replace("f",""));
                                        int tmpfofc= Integer.parseInt(fFloorByBuilding.get(buildingId).toLowerCase().replace("f",""));
                                        if(tmpsfof<tmpfofc){
                                            fFloorByBuilding.put(buildingId,floorLabel);
                                        }
                                    }else{
                                        fFloorByBuilding.put(buildingId,floorLabel);
                                    }
                                }else if (floorLabel.toLowerCase().contains("b")) {
                                    if(bFloorByBuilding.get(buildingId)!=null){
                                        int tmpsfof= Integer.parseInt("-"+floorLabel.toLowerCase().replace("b",""));
                                        int tmpfofc= Integer.parseInt("-"+bFloorByBuilding.get(buildingId).toLowerCase().replace("b",""));
                                        if(tmpsfof>tmpfofc){
                                            bFloorByBuilding.put(buildingId,floorLabel);
                                        }
                                    }else{
                                        bFloorByBuilding.put(buildingId,floorLabel);
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // bounds needs at least four numbers. Wherever an entry is turned into
                            // LatLngBounds, indexes 0 and 2 are read as longitudes and indexes 1
                            // and 3 as latitudes.
                            JSONArray coordinates = floorObject.getJSONArray("bounds");
                            double[] bounds = new double[coordinates.length()];
                            for (int j = 0; j < coordinates.length(); j++) {
                                bounds[j] = coordinates.getDouble(j);
                            }


                            // DataPoint fields are reused as floor storage: the start and end
                            // index carry the zoom range, and the timestamp carries mapId.
                            DataPoint dataPoint=new DataPoint();
                            dataPoint.setEndIndex(maxZoom);
                            dataPoint.setStartIndex(minZoom);
                            dataPoint.setLabel(floorLabel);
                            dataPoint.setTimestamp(mapId);
                            dataPoint.setValues(bounds);
                            buildingDataPoints.add(dataPoint);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                    Group group=new Group();
                    group.setGroupName(buildingId);
                    group.setEntries(buildingDataPoints);
                    mbtilesBuildings.add(group);
                }

            }catch (JSONException e){
                e.printStackTrace();
            }
        }

    }
    public void initListener() {
        // An empty listener still makes the tips panel clickable, so taps on it are consumed by
        // the panel itself.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        closeTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsView.setVisibility(View.GONE);
            }
        });
        tvSend.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        // The map type popup opens here. Its background, its close icon and the back key (see
        // onBackPressed) all hide it again.
        changeMapTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMapTypeView.setVisibility(View.VISIBLE);
            }
        });
        selectMapTypeBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMapTypeView.setVisibility(View.GONE);
            }
        });
        closeMapTypePopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMapTypeView.setVisibility(View.GONE);
            }
        });
        mapDefaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the type actually changes, then swaps the icon pair to match the
                // new type; any exception is swallowed.
                try {
                    if (googleMap != null
                            && googleMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mapDefaultView.setImageResource(R.mipmap.map_default);
                        mapSatelliteView.setImageResource(R.mipmap.map_satellite_1);
                    }
                } catch (Exception e) {
                }
            }
        });
        mapSatelliteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (googleMap != null
                            && googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        mapDefaultView.setImageResource(R.mipmap.map_default_1);
                        mapSatelliteView.setImageResource(R.mipmap.map_satellite);
                    }
                } catch (Exception e) {
                }
            }
        });
    }
    public void initFloorViews() {
        // The list's scroll bar is turned off; updateFloorList shows the up and down arrow views
        // instead when there are more than five floors.
        floorView=findViewById(R.id.floor_view);
        scrollUpView=findViewById(R.id.scroll_up_view);
        scrollDownView=findViewById(R.id.scroll_down_view);
        floorListView=(ListView)findViewById(R.id.lv_floors);
        floorListView.setVerticalScrollBarEnabled(false);
        floorListParentView=(LinearLayout) findViewById(R.id.lv_floors_parent_view);
    }

    // Centers on the building if known, otherwise shows a wide overview
    private void moveCameraToDefault(GoogleMap map){
        // Building zoom is one step above the smallest floor min_zoom, so the lowest-zoom floor
        // already counts as visible. For example, minZoom 16 gives zoom 17; with no floors parsed
        // the zoom is 17. Bearing 1 and tilt 0 are fixed.
        if(buildingLatitude!=0&&buildingLongitude!=0){
            LatLng latLng=new LatLng(buildingLatitude,buildingLongitude);
            int zoom=minZoom!=0?minZoom+1:17;
            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(zoom)
                    .bearing(1).tilt(0).build()));
        }else{
            LatLng latLng=new LatLng(39,-100);
            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(4)
                    .bearing(1).tilt(0).build()));
        }
    }

    public void initMap(){
        try {
            // Absent double extras default to 0, which the rest of the class reads as not given.
            // getStringExtra returns null when senderFloor is absent, so selectFloor takes it only
            // when it is nonempty.
            buildingLatitude=getIntent().getDoubleExtra("group_default_latitude",0);
            buildingLongitude=getIntent().getDoubleExtra("group_default_longitude",0);
            selectLatitude=getIntent().getDoubleExtra("select_latitude",0);
            selectLongitude=getIntent().getDoubleExtra("select_longitude",0);
            senderFloor=getIntent().getStringExtra("senderFloor");
            if(senderFloor!=null&&!senderFloor.equals("")){
                selectFloor=senderFloor;
            }
            Logger.log("md", "senderFloor="+senderFloor+"building_latitude="+buildingLatitude+"building_longitude="+buildingLongitude);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parsed before the map loads, so minZoom and the building bounds are ready for the first
        // camera position and the first updateTileOverlays.
        initVipMbtiles();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        try {
            // Without Google Play services, a placeholder image appears along with a dialog that
            // cannot be cancelled and whose only OK button just dismisses it. The map setup below
            // still runs.
            if(!MyApplication.googlePlayAvailable){
                findViewById(R.id.iv_google_not_support_view).setVisibility(View.VISIBLE);
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(RiskReportLocationSelectActivity.this);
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
                Dialog alertDialog = builder.buildAlertDialog();
                alertDialog.setCancelable(false);

                alertDialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        if (mapFragment != null) {
            // Everything that touches googleMap or markerOptions is set up in this callback, and
            // both stay null until it runs.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    googleMap = map;
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        UiSettings uiSettings = googleMap.getUiSettings();
                        uiSettings.setTiltGesturesEnabled(false);
                        uiSettings.setCompassEnabled(true);
                        uiSettings.setMyLocationButtonEnabled(false);

                        // Camera movement reaches updateTileOverlays only through the move
                        // listener set below; apart from that listener, only the floor picker
                        // calls it.
                        moveCameraToDefault(googleMap);
                        googleMap.setBuildingsEnabled(true);
                        googleMap.setTrafficEnabled(true);
                        googleMap.getUiSettings().setZoomControlsEnabled(false);
                        googleMap.setIndoorEnabled(true);

                        googleMap.setMyLocationEnabled(false);
                        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

                            @Override
                            public void onCameraMove() {
                                Logger.log("md", "onCameraMove test2");
                                updateTileOverlays();
                            }
                        });
                        googleMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
                            @Override
                            public void onCameraMoveCanceled() {
                                Logger.log("md", "onCameraMoveCanceled");
                            }
                        });
                        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                            @Override
                            public void onCameraMoveStarted(int reason) {
                                Logger.log("md", "onCameraMoveStarted reason="+reason);
                                // 1 is REASON_GESTURE in GoogleMap.OnCameraMoveStartedListener, so
                                // only user gestures set the flag; programmatic animations leave
                                // it alone.
                                if(reason==1){
                                    cameraMovedByUser=true;
                                }
                            }
                        });
                        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                            @Override
                            public void onMarkerDragStart(Marker marker) {
                                // 拖动开始时的回调
                            }

                            @Override
                            public void onMarkerDrag(Marker marker) {
                                // 拖动过程中的回调
                            }

                            @Override
                            public void onMarkerDragEnd(Marker marker) {
                                // 拖动结束时的回调
                                DebugLog.log(TAG, "onMarkerDragEnd");
                                // Stores the dropped position in the same swapped slots a tap
                                // uses, leaves the latitude slot and the send color as they were,
                                // and then recomputes senderFloor.
                                LatLng location= marker.getPosition();
                                selectedLocation.setLongitude(location.latitude);
                                selectedLocation.setAltitude(location.longitude);
                                senderFloor=getSelectedPointFloor();
                            }
                        });
                        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {
                                DebugLog.log(TAG, "onMapClick");
                                // A tap stores the point, zeroes the latitude slot, highlights the
                                // send text, and moves the marker and camera. senderFloor is then
                                // derived from the region cached before this animation began.
                                selectedLocation.setLongitude(latLng.latitude);
                                selectedLocation.setAltitude(latLng.longitude);
                                selectedLocation.setLatitude(0);
                                tvSend.setTextColor(Color.parseColor("#ff029AE4"));
                                animateToLatLng(latLng.latitude,latLng.longitude);
                                senderFloor=getSelectedPointFloor();
                            }
                        });


                        // markerOptions exists only from here on; an animateToLatLng call made
                        // earlier fails inside its own catch.
                        markerOptions=new MarkerOptions();
                        // An earlier pick is restored at minZoom, or 17 when none was parsed,
                        // which is one step below the building zoom moveCameraToDefault uses.
                        if(selectLatitude!=0&&selectLongitude!=0){
                            selectedLocation.setLongitude(selectLatitude);
                            selectedLocation.setAltitude(selectLongitude);
                            selectedLocation.setLatitude(0);
                            int zoom=minZoom==0?17:minZoom;
                            animateToLatLngWithZoom(selectLatitude,selectLongitude,zoom);
                        }
                    }
                }
            });

        }
    }

    /**
     * Places the single selection marker at the point and animates the camera there. It runs when
     * Play services are available or when no alternative map is configured.
     */
    public void animateToLatLng(double latitude,double longitude){
        try {
            Logger.log("mapdev", "animateLatLng="+latitude+"longitude="+longitude);
            if(MyApplication.googlePlayAvailable||!MyApplication.useAlternativeMap){
                float zoom=googleMap.getCameraPosition().zoom;
                // Once the user has moved the camera, the current zoom is kept. Otherwise any zoom
                // below 17 or below minZoom becomes minZoom, or 17 when minZoom is 0. Examples:
                // zoom 12 with minZoom 15 goes to 15; zoom 16 with minZoom 15 also goes to 15;
                // zoom 18 with minZoom 0 stays at 18.
                if(cameraMovedByUser){
                    zoom=googleMap.getCameraPosition().zoom;
                }else
                if(zoom<17
                ||(zoom
                        <minZoom)){
                    if(minZoom!=0){
                        zoom=minZoom;
                    }else{
                        zoom=17;
                    }
                }
                // Removing the old marker first keeps at most one selection marker on the map.
                if(selectedMarker!=null){
                    selectedMarker.remove();
                    selectedMarker=null;
                }
                markerOptions.draggable(false);
                LatLng ltnlonLatLng=new LatLng(latitude,longitude );
                markerOptions.position(ltnlonLatLng);
                setMarkerIcon(googleMap, markerOptions, "", R.mipmap.tip_location_marker_icon);
                Marker marker =googleMap.addMarker(markerOptions);
                selectedMarker=marker;
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(ltnlonLatLng, zoom);
                googleMap.animateCamera(cameraUpdate);
            }
        }catch (Exception e){

        }
    }
    /**
     * Places the marker the same way as animateToLatLng but with a zoom the caller gives. It also
     * highlights the send text, and it runs only when Play services are available.
     */
    public void animateToLatLngWithZoom(double latitude,double longitude, float zoom){
        try {
            if(MyApplication.googlePlayAvailable){
                if(selectedMarker!=null){
                    selectedMarker.remove();
                    selectedMarker=null;
                }
                markerOptions.draggable(false);
                LatLng ltnlonLatLng=new LatLng(latitude,longitude );
                markerOptions.position(ltnlonLatLng);
                setMarkerIcon(googleMap, markerOptions, "", R.mipmap.tip_location_marker_icon);
                Marker marker =googleMap.addMarker(markerOptions);

                selectedMarker=marker;
                tvSend.setTextColor(Color.parseColor("#ff029AE4"));
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(ltnlonLatLng, zoom);
                googleMap.animateCamera(cameraUpdate);
            }
        }catch (Exception e){

        }
    }

    // 缩放函数（双线性插值）
    public Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Each axis is scaled on its own, so the result takes the target size whatever the source
        // proportions. For example, a 120x160 drawable scaled to 60x80 uses 0.5 on both axes.
        float scaleWidth = (float) width / bitmap.getWidth();
        float scaleHeight = (float) height / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Lays the view out at its measured size and draws it through a Canvas into a new ARGB_8888
     * bitmap of that size. A view that has not been measured has width 0, and Bitmap.createBitmap
     * throws when width or height is 0.
     */
    public Bitmap getViewBitmap(Context context, View view) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight()));
        view.measure(view.getMeasuredWidth(), view.getMeasuredHeight());
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        Logger.log("mapdev", "bitmap=" + view.getMeasuredWidth() + "h=" + view.getMeasuredHeight());
        return bitmap;
    }


    /**
     * Called on every camera frame and after each floor pick. It first settles which floors and
     * buildings are visible and which floor is selected. It then walks every floor entry, keeping
     * one overlay for each visible entry of the selected floor and removing the overlays of all
     * other entries.
     */
    public void updateTileOverlays() {
        try {
            visibleRegion=googleMap.getProjection().getVisibleRegion();
            Logger.log("cg", "onCameraMove1"+(visibleRegion!=null));
            // Returns without changes when no visible region is available.
            if(visibleRegion==null)return;
            // When no floor has been chosen yet, for example when the intent carried no
            // senderFloor, the default comes from getShowingMinFloor.
            if(selectFloor.equals("")) {
                selectFloor=getShowingMinFloor(visibleRegion);
            }
            Vector<String> floor=getVisibleFloors();
            Vector<String> buildings =getVisibleBuildingIds();
            Logger.log("cg","onCameraMove mbtilesBuildings="+mbtilesBuildings.size());
            // When the visible floor set changes, selectFloor is reset to the first visible
            // building's default: its lowest-numbered f floor, or else its b floor nearest zero.
            // updateFloorList may then move it to senderFloor, or to another listed floor if the
            // default is not among them.
            if(!floors.equals(floor)){
                boolean showFloorView=floor.size()>0;
                if (buildings.size() > 0) {
                    String buildingId = buildings.get(0);
                    if(fFloorByBuilding.size()>0&&fFloorByBuilding.get(buildingId)!=null){
                        selectFloor=fFloorByBuilding.get(buildingId);
                        Logger.log("cg", "onCameraMove selectFloor1-1="+selectFloor);
                    }else if(bFloorByBuilding.size()>0&&bFloorByBuilding.get(buildingId)!=null){
                        selectFloor=bFloorByBuilding.get(buildingId);
                        Logger.log("cg", "onCameraMove selectFloor2-2="+selectFloor);
                    }
                }
                // Refilled in place, so the vector that updateFloorList passed to FloorAdapter
                // keeps its identity.
                floors.clear();
                floors.addAll(floor);
                // The adapter exists only after the first updateFloorList call that had visible
                // floors; here it is synced to the new selection before the list is rebuilt.
                if(floorAdapter!=null){
                    int pos=floorAdapter.selectFloor(selectFloor);
                    floorListView.requestFocusFromTouch();
                    floorListView.setSelection(pos);
                    floorAdapter.notifyDataSetChanged();
                }
                updateFloorList(showFloorView,buildings);
            }else{
                // Same floors as before, so only the picker's visibility is corrected; a hidden
                // picker that now has floors to show is rebuilt through updateFloorList.
                boolean showFloorView=floor.size()>0;
                if(!showFloorView){
                    if(floorView.getVisibility()==View.VISIBLE){
                        floorView.setVisibility(View.GONE);
                    }
                }else{
                    if(floorView.getVisibility()==View.GONE){

                        updateFloorList(showFloorView,buildings);
                    }
                }
            }
            // Each entry's bounds are rebuilt from values in the order longitude, latitude,
            // longitude, latitude, then tested against the visible region with AreaOverlapUtil.
            for (int i = 0; i < mbtilesBuildings.size(); i++) {
                Group group=mbtilesBuildings.get(i);
                String buildingId=group.getGroupName();
                List<DataPoint> dataPoints=group.getEntries();
                for (int j = 0; j < dataPoints.size(); j++) {
                    DataPoint dataPoint = dataPoints.get(j);
                    double[] values = dataPoint.getValues();
                    int minzoom=dataPoint.getStartIndex();
                    int maxzoom=dataPoint.getEndIndex();
                    String floorLabel=dataPoint.getLabel();
                    long mapId = dataPoint.getTimestamp();
                    List<LatLng> location = new ArrayList<LatLng>();
                    LatLng start = new LatLng(values[1], values[0]);
                    LatLng end = new LatLng(values[3], values[2]);
                    location.add(start);
                    location.add(end);
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    for (LatLng latLng : location) {
                        boundsBuilder=boundsBuilder.include(latLng);
                    }
                    LatLngBounds mapBounds1 = boundsBuilder.build();
                    boolean isInVisibleLatlngBounds=AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds,mapBounds1);
                    Logger.log("cg","onCameraMove isInVisibleLatlngBounds="+isInVisibleLatlngBounds+"buildingId="+buildingId+"floor="+floorLabel+"selectFloor="+selectFloor
                    );
                    if(isInVisibleLatlngBounds){
                        Logger.log("cg","onCameraMove isInVisibleLatlngBounds=true");
                        if(!buildings.contains (buildingId)){
                            buildings.add(buildingId);
                        }
                        Logger.log("cg","onCameraMove addTileProvider1 selectFloor="+selectFloor+" floor="+floorLabel
                        );
                        // A new overlay is created only for the selected floor and only when none
                        // exists under this key, so repeated camera frames do not stack
                        // duplicates.
                        if(tileOverlays.get(buildingId+mapId+floorLabel+values[0]+values[1]+values[2]+values[3])==null) {
                            if(selectFloor.equals(floorLabel)) {
                                Logger.log("cg", "onCameraMove addTileProvider2");
                                int finalI = i;
                                // Tiles are 256 by 256 pixels. The provider captures this entry's
                                // building, mapId, label and max zoom, so each overlay requests
                                // tiles for its own floor only.
                                UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
                                    @Override
                                    public URL getTileUrl(int x, int y, int zoom) {
                                        // Zoom limits are inclusive: the lower one is the smallest
                                        // min_zoom for this building, map and floor when known,
                                        // else this entry's own; the upper one is this entry's
                                        // max_zoom. Returning null tells the Maps SDK there is no
                                        // tile at that position.
                                        if (minZoomByKey.get(buildingId + "_" + mapId + "_" + floorLabel) != null) {
                                            if (!isZoomInRange(x, y, zoom, minZoomByKey.get(buildingId + "_" + mapId + "_" + floorLabel), maxzoom)) {
                                                Logger.log("cg", "TileProvider0 zoom=" + zoom);
                                                return null;
                                            }
                                        } else {
                                            if (!isZoomInRange(x, y, zoom, minzoom, maxzoom)) {
                                                Logger.log("cg", "TileProvider0 zoom=" + zoom);
                                                return null;
                                            }
                                        }
                                        try {
                                            // The request goes to Constants.MBTILES_REQ_API with
                                            // the tile coordinates, building, floor, session
                                            // token, user, client type and mapId as query values.
                                            // The logged copy replaces the token with asterisks.
                                            String urlString = Constants.MBTILES_REQ_API + "?cloumn=" + x + "&row=" + y + "&zoom=" + zoom + "&buildingId=" + buildingId + "&floor=" + floorLabel + "&token=" + Constants.online_token + "&userId=" + Constants.shortNum + "&resourceId=" + (int) Constants.clientType + "&type=" + 1 + "&mapId=" + mapId;
                                            String logUrlString = urlString.replace("&token=" + Constants.online_token, "&token=***");
                                            Logger.log("cg", "tesTileProvider" + finalI + " urlString=" + logUrlString + "x=" + x + "y=" + y + "zoom=" + zoom);
                                            return new URL(urlString);
                                        } catch (Exception e) {
                                            Logger.log("cg", "tesTileProvider1 error=" + e.toString());
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }
                                };
                                TileOverlay tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));


                                tileOverlay.setVisible(true);
                                // The overlay is stored under the same key that the removal
                                // branches below look up.
                                tileOverlays.put(buildingId + mapId + floorLabel + values[0] + values[1] + values[2] + values[3], tileOverlay);

                                Logger.log("cg", "addTileProviderMap add buildingId=" + buildingId + "selectFloor=" + selectFloor + "points=" + values[0] + values[1] + values[2] + values[3]);
                            }
                        }else{
                            // An existing overlay for any floor other than the selected one is
                            // hidden, has its tile cache cleared, is removed from the map and is
                            // dropped from tileOverlays. This is how a floor switch swaps the
                            // drawn tiles.
                            if(!selectFloor.equals(floorLabel)){
                                if(tileOverlays.get(buildingId+mapId+floorLabel+values[0]+values[1]+values[2]+values[3]) != null){
                                    Logger.log("cg", "addTileProviderMap remove1 buildingId=" + buildingId +"selectFloor="+selectFloor +"removedfloor="+floorLabel);
                                    tileOverlays.get(buildingId+mapId+floorLabel+values[0]+values[1]+values[2]+values[3]).setVisible(false);
                                    tileOverlays.get(buildingId+mapId+floorLabel+values[0]+values[1]+values[2]+values[3]).clearTileCache();
                                    tileOverlays.get(buildingId+mapId+floorLabel+values[0]+values[1]+values[2]+values[3]).remove();
                                    tileOverlays.remove(buildingId+mapId+floorLabel+values[0]+values[1]+values[2]+values[3]);
                                }
                            }
                        }
                    } else {
                        // Entries that have left the visible region lose their overlay the same
                        // way, so only on-screen buildings keep tile layers.
                        if(tileOverlays.get(buildingId+mapId+floorLabel+values[0]+values[1]+values[2]+values[3]) != null){
                            Logger.log("cg", "addTileProviderMap remove1 buildingId=" + buildingId +"selectFloor="+selectFloor +"removedfloor="+floorLabel);
                            tileOverlays.get(buildingId+mapId+floorLabel+values[0]+values[1]+values[2]+values[3]).setVisible(false);
                            tileOverlays.get(buildingId+mapId+floorLabel+values[0]+values[1]+values[2]+values[3]).clearTileCache();
                            tileOverlays.get(buildingId+mapId+floorLabel+values[0]+values[1]+values[2]+values[3]).remove();
                            tileOverlays.remove(buildingId+mapId+floorLabel+values[0]+values[1]+values[2]+values[3]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a bounds array with fewer than four values, ends this pass and
            // leaves the remaining entries unprocessed.
            Logger.log("cg", "onCameraMove4 error="+e.toString());

            e.printStackTrace();
        }
    }
    /**
     * Inclusive at both ends: with min 16 and max 20, zooms 16 and 20 pass while 15 and 21 fail.
     */
    public boolean isZoomInRange(int x, int y, int zoom,int minZoom,int maxZoom){
        if(zoom>=minZoom&&zoom<=maxZoom){
            return true;
        }
        return false;
    }

    /**
     * Shows or hides the floor picker and tries to keep selectFloor among floors, creating the
     * adapter on first use.
     */
    public void updateFloorList(final boolean showFloorView, List<String> buildingIds){
        if(floorListView!=null){
            floorListView.setFocusable(true);
            floorListView.requestFocus();
        }
        if (floors.size() > 0 && showFloorView) {
            floorView.setVisibility(View.VISIBLE);
            // With more than five floors, the list area is fixed at five item heights and the
            // scroll arrows appear; otherwise it wraps its content without arrows. For example, 7
            // floors with 40 px items give a 200 px list.
            if (floors.size() > 5) {
                scrollUpView.setVisibility(View.VISIBLE);
                scrollDownView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = floorListParentView.getLayoutParams();
                lp.height = getResources().getDimensionPixelOffset(R.dimen.floor_item_height) * 5;
                floorListParentView.setLayoutParams(lp);
            } else {
                scrollUpView.setVisibility(View.GONE);
                scrollDownView.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                floorListParentView.setLayoutParams(lp);
            }

            // A visible senderFloor takes priority over whatever default updateTileOverlays
            // picked.
            if(senderFloor!=null&&!senderFloor.equals("")&&floors.contains(senderFloor)&&!selectFloor.equals(senderFloor)) {
                selectFloor = senderFloor;
                if (floorAdapter != null) {
                    int pos = floorAdapter.selectFloor(selectFloor);
                    floorListView.requestFocusFromTouch();
                    floorListView.setSelection(pos);
                    floorAdapter.notifyDataSetChanged();
                }
            }
            // On the first call, if selectFloor is not listed, the fallback is the last f floor in
            // the sorted list, else the first b floor. With neither, selectFloor keeps its
            // unlisted value.
            if(floorAdapter ==null){
                if(!floors.contains(selectFloor)){
                    boolean foundFFloor=false;
                    for (int k = floors.size() - 1; k >= 0; k--) {
                        if(floors.get(k).toLowerCase().contains("f")){
                            selectFloor=floors.get(k);
                            Logger.log("cg","onCameraMove selectFloor5="+selectFloor);
                            foundFFloor=true;
                            break;
                        }
                    }
                    if(!foundFFloor){
                        for (int k = 0; k < floors.size(); k++) {
                            if(floors.get(k).toLowerCase().contains("b")){
                                selectFloor=floors.get(k);
                                Logger.log("cg","onCameraMove selectFloor6="+selectFloor);
                                break;
                            }
                        }
                    }
                }
                // A floor pick updates selectFloor and compares it with the beacon floor. If a
                // point is picked inside the cached visible region, senderFloor moves to the new
                // floor. updateTileOverlays then removes the old floor's overlays and adds the new
                // one.
                floorAdapter = new FloorAdapter(floors,this, new FloorAdapter.OnFloorSelectedListener() {
                    @Override
                    public void onFloorSelected(String floor) {
                        selectFloor=floor;
                        if (!floor.equals(MyApplication.getInstance().getBeaconFloor()) && !MyApplication.getInstance().getBeaconFloor().equals("")) {
                            senderFloorDiffers=true;
                        }else{
                            senderFloorDiffers=false;
                        }
                        floorAdapter.selectFloor(selectFloor);
                        if (selectedLocation.getLongitude()!=0&&selectedLocation.getAltitude()!=0&&AreaOverlapUtil.isLocationInBuilding(new LatLng(selectedLocation.getLongitude(),selectedLocation.getAltitude()), visibleRegion.latLngBounds)) {
                            senderFloor = floor;
                        }
                        updateTileOverlays();

                    }
                });
                // The adapter is built only once; later calls just reselect and call
                // notifyDataSetChanged.
                floorListView.setAdapter(floorAdapter);
                int pos = floorAdapter.selectFloor(selectFloor);
                floorListView.requestFocusFromTouch();
                floorListView.setSelection(pos);
            }else{
                // Same fallback as on first creation, after which the list scrolls to the new
                // selection.
                if(!floors.contains(selectFloor)){
                    boolean foundFFloor=false;
                    for (int k = floors.size() - 1; k >= 0; k--) {
                        if(floors.get(k).toLowerCase().contains("f")){
                            selectFloor=floors.get(k);
                            Logger.log("cg","onCameraMove selectFloor5="+selectFloor+"floors.size="+floors.size());
                            foundFFloor=true;
                            break;
                        }
                    }
                    if(!foundFFloor){
                        for (int k = 0; k < floors.size(); k++) {
                            if(floors.get(k).toLowerCase().contains("b")){
                                selectFloor=floors.get(k);
                                Logger.log("cg","onCameraMove selectFloor6="+selectFloor);
                                break;
                            }
                        }
                    }
                    int pos = floorAdapter.selectFloor(selectFloor);
                    floorListView.requestFocusFromTouch();
                    floorListView.setSelection(pos);
                }

                floorAdapter.notifyDataSetChanged();
            }

        } else {
            // The whole picker is hidden when there are no floors or showFloorView is false.
            floorView.setVisibility(View.GONE);
        }
        if(floorListView!=null){
            floorListView.setFocusable(true);
            floorListView.requestFocus();
        }
    }
    /**
     * Returns selectFloor as soon as any floor entry of any building overlaps the cached visible
     * region. It returns an empty string when none does or when an error occurs.
     */
    public String getSelectedPointFloor(){
        String floor="";
        try {
            // Fetches a region only when none is cached, so after the first camera move this uses
            // the value from the last updateTileOverlays.
            if(visibleRegion==null) {
                visibleRegion=googleMap.getProjection().getVisibleRegion();
            }
            LatLng latLng=new LatLng(selectedLocation.getLongitude(),selectedLocation.getAltitude());
            for (int i = 0; i < mbtilesBuildings.size(); i++) {
                Group group=mbtilesBuildings.get(i);
                String buildingId=group.getGroupName();
                List<DataPoint> dataPoints=group.getEntries();
                for (int j = 0; j < dataPoints.size(); j++) {
                    DataPoint dataPoint = dataPoints.get(j);
                    double[] values = dataPoint.getValues();
                    int minzoom=dataPoint.getStartIndex();
                    int maxzoom=dataPoint.getEndIndex();
                    String floorLabel=dataPoint.getLabel();
                    List<LatLng> location = new ArrayList<LatLng>();

                    LatLng start = new LatLng(values[1], values[0]);
                    LatLng end = new LatLng(values[3], values[2]);
                    location.add(start);
                    location.add(end);
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    for (LatLng latLng2 : location) {
                        boundsBuilder=boundsBuilder.include(latLng2);
                    }
                    LatLngBounds mapBounds1 = boundsBuilder.build();
                    boolean pointInMapBounds= AreaOverlapUtil.isLocationInBuilding(latLng,mapBounds1);
                    boolean isInVisibleLatlngBounds=AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds,mapBounds1);
                    Logger.log("cg","onCameraMove isInVisibleLatlngBounds="+isInVisibleLatlngBounds+"buildingId="+buildingId+"floor="+floorLabel+"minzoom="+minzoom
                    );
                    if(isInVisibleLatlngBounds){
                        floor=selectFloor;
                        Logger.log("cg","getSelectedPointFloor="+floor);
                        return floor;

                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("cg","getSelectedPointFloor="+floor);
        return floor;
    }
    /**
     * Collects building ids in mbtilesBuildings order, without duplicates, for each building with
     * at least one entry that overlaps the visible region at a zoom not below that entry's min
     * zoom. updateTileOverlays takes the first id as the building whose default floor applies.
     */
    public Vector<String> getVisibleBuildingIds(){
        Vector<String> buildings=new Vector<>();
        try {
            if(visibleRegion==null) {
                visibleRegion=googleMap.getProjection().getVisibleRegion();
            }
            for (int i = 0; i < mbtilesBuildings.size(); i++) {
                Group group=mbtilesBuildings.get(i);
                String buildingId=group.getGroupName();
                List<DataPoint> dataPoints=group.getEntries();
                for (int j = 0; j < dataPoints.size(); j++) {
                    DataPoint dataPoint = dataPoints.get(j);
                    double[] values = dataPoint.getValues();
                    int minzoom=dataPoint.getStartIndex();
                    int maxzoom=dataPoint.getEndIndex();
                    String floorLabel=dataPoint.getLabel();
                    List<LatLng> location = new ArrayList<LatLng>();

                    LatLng start = new LatLng(values[1], values[0]);
                    LatLng end = new LatLng(values[3], values[2]);
                    location.add(start);
                    location.add(end);
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    for (LatLng latLng : location) {
                        boundsBuilder=boundsBuilder.include(latLng);
                    }
                    LatLngBounds mapBounds1 = boundsBuilder.build();
                    boolean isInVisibleLatlngBounds=AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds,mapBounds1);
                    Logger.log("cg","onCameraMove isInVisibleLatlngBounds="+isInVisibleLatlngBounds+"buildingId="+buildingId+"floor="+floorLabel+"minzoom="+minzoom
                    );
                    if(isInVisibleLatlngBounds){
                        // The float camera zoom is compared with an int min zoom: at 15.5, an
                        // entry with min 15 counts and one with min 16 does not.
                        float zoom=googleMap.getCameraPosition().zoom;
                        if(!buildings.contains(buildingId)&&minzoom<=zoom){
                            buildings.add(buildingId);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildings;
    }
    /**
     * Uses the same test as getVisibleBuildingIds but collects floor labels, so equal labels from
     * different buildings appear once. The list is ordered by SortUtils.floorComparator.
     */
    public Vector<String> getVisibleFloors(){
        Vector<String> floors=new Vector<>();
        try {
            if(visibleRegion==null) {
                visibleRegion=googleMap.getProjection().getVisibleRegion();
            }
            for (int i = 0; i < mbtilesBuildings.size(); i++) {
                Group group=mbtilesBuildings.get(i);
                String buildingId=group.getGroupName();
                List<DataPoint> dataPoints=group.getEntries();
                for (int j = 0; j < dataPoints.size(); j++) {
                    DataPoint dataPoint = dataPoints.get(j);
                    double[] values = dataPoint.getValues();
                    int minzoom=dataPoint.getStartIndex();
                    int maxzoom=dataPoint.getEndIndex();
                    String floorLabel=dataPoint.getLabel();
                    List<LatLng> location = new ArrayList<LatLng>();


                    LatLng start = new LatLng(values[1], values[0]);
                    LatLng end = new LatLng(values[3], values[2]);
                    location.add(start);
                    location.add(end);
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    for (LatLng latLng : location) {
                        boundsBuilder=boundsBuilder.include(latLng);
                    }
                    LatLngBounds mapBounds1 = boundsBuilder.build();
                    boolean isInVisibleLatlngBounds=AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds,mapBounds1);
                    Logger.log("cg","onCameraMove isInVisibleLatlngBounds="+isInVisibleLatlngBounds+"buildingId="+buildingId+"floor="+floorLabel+"minzoom="+minzoom
                    );
                    if(isInVisibleLatlngBounds){
                        float zoom=googleMap.getCameraPosition().zoom;
                        if(!floors.contains(floorLabel)&&minzoom<=zoom){
                            floors.add(floorLabel);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(floors, SortUtils.floorComparator);
        return floors;
    }
    /**
     * Builds the visible floor list from the given region the same way getVisibleFloors does,
     * fetching a region when none is given, and then chooses a default floor from it.
     */
    public String getShowingMinFloor(VisibleRegion vr){
        String floor="";
        try {

            if(vr==null) {
                vr=googleMap.getProjection().getVisibleRegion();
            }

            Vector<String> floors=new Vector<>();
            for (int i = 0; i < mbtilesBuildings.size(); i++) {
                Group group=mbtilesBuildings.get(i);
                String buildingId=group.getGroupName();
                List<DataPoint> dataPoints=group.getEntries();
                for (int j = 0; j < dataPoints.size(); j++) {
                    DataPoint dataPoint = dataPoints.get(j);
                    double[] values = dataPoint.getValues();
                    int minzoom=dataPoint.getStartIndex();
                    int maxzoom=dataPoint.getEndIndex();
                    String floorLabel=dataPoint.getLabel();
                    List<LatLng> location = new ArrayList<LatLng>();


                    LatLng start = new LatLng(values[1], values[0]);
                    LatLng end = new LatLng(values[3], values[2]);
                    location.add(start);
                    location.add(end);
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    for (LatLng latLng : location) {
                        boundsBuilder=boundsBuilder.include(latLng);
                    }
                    LatLngBounds mapBounds1 = boundsBuilder.build();
                    boolean isInVisibleLatlngBounds=AreaOverlapUtil.isInVisibleLatlngBounds(vr.latLngBounds,mapBounds1);
                    Logger.log("cg","getShowingMinFloor isInVisibleLatlngBounds="+isInVisibleLatlngBounds+"buildingId="+buildingId+"floor="+floorLabel+"minzoom="+minzoom+" "
                    );
                    if(isInVisibleLatlngBounds){
                        float zoom=googleMap.getCameraPosition().zoom;
                        if(!floors.contains(floorLabel)&&minzoom<=zoom){
                            floors.add(floorLabel);
                        }
                    }
                }

            }
            Collections.sort(floors, SortUtils.floorComparator);
            Logger.log("cg","getShowingMinFloor floor="+floors.size());
            // Scans from the end of the sorted list for the last label containing f, else from the
            // start for the first label containing b. With neither, or with no visible floors, it
            // returns an empty string, and updateTileOverlays tries again on the next camera
            // frame.
            boolean isfb=false;
                for (int k = floors.size() - 1; k >= 0; k--) {
                    if(floors.get(k).toLowerCase().contains("f")){
                        floor=floors.get(k);
                        isfb=true;
                        break;
                    }
                }
                if(!isfb){
                    for (int k = 0; k < floors.size(); k++) {
                        if(floors.get(k).toLowerCase().contains("b")){
                            floor=floors.get(k);
                            break;
                        }
                    }
                }


        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("cg","getShowingMinFloor="+floor);
        return floor;
    }

    @Override
    public void onClick(View v) {
        // tv_send clears the pick: all three location slots go to 0, the marker is removed and the
        // send text returns to the inactive color, so a following onBackPressed returns 0
        // coordinates.
        switch (v.getId()) {

            case R.id.back_btn:
            {
                // Routed through onBackPressed, so the toolbar back button closes the popup or
                // returns the result exactly as the system back key does.
                onBackPressed();
                break;
            }
            case R.id.tv_send:
            {
                selectedLocation.setLongitude(0);
                selectedLocation.setAltitude(0);
                selectedLocation.setLatitude(0);
                if(selectedMarker!=null){
                    selectedMarker.remove();
                    selectedMarker=null;
                }
                tvSend.setTextColor(Color.parseColor("#BFBFBF"));
                break;
            }

            default:
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // An open map type popup absorbs the back press and is only closed.
        if(selectMapTypeView!=null&&selectMapTypeView.getVisibility()==View.VISIBLE){
            selectMapTypeView.setVisibility(View.GONE);
            return;
        }
        Intent intent = new Intent();
        // selectedLocation is assigned only at its declaration, so this check always passes. The
        // extras swap the slots back, so select_latitude receives the latitude held in the
        // longitude slot.
        if(selectedLocation!=null){
            intent.putExtra("select_longitude",selectedLocation.getAltitude());
            intent.putExtra("select_latitude",selectedLocation.getLongitude());
            LatLng latLng=new LatLng(selectedLocation.getLongitude(),selectedLocation.getAltitude());
                DebugLog.log("cg","SendAlert mbtilesBuildings="+mbtilesBuildings.size()+"send_accuracy="+selectedLocation.getLatitude());
                // send_floor is added only when the point lies inside some floor's bounds. The
                // break leaves only the inner loop, so a later building that also contains the
                // point writes the same selectFloor value again.
                for (int i = 0; i < mbtilesBuildings.size(); i++) {
                    Group group = mbtilesBuildings.get(i);
                    List<DataPoint> dataPoints = group.getEntries();
                    for (int j = 0; j < dataPoints.size(); j++) {
                        DataPoint dataPoint = dataPoints.get(j);
                        double[] values = dataPoint.getValues();
                        int minzoom = dataPoint.getStartIndex();
                        int maxzoom = dataPoint.getEndIndex();
                        String floorLabel = dataPoint.getLabel();
                        List<LatLng> location = new ArrayList<LatLng>();


                        LatLng start = new LatLng(values[1], values[0]);
                        LatLng end = new LatLng(values[3], values[2]);
                        location.add(start);
                        location.add(end);
                        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                        for (LatLng latLng2 : location) {
                            boundsBuilder = boundsBuilder.include(latLng2);
                        }
                        LatLngBounds mapBounds1 = boundsBuilder.build();
                        boolean isInVisibleLatlngBounds = AreaOverlapUtil.isLocationInBuilding(latLng, mapBounds1);
                        if (isInVisibleLatlngBounds) {
                            intent.putExtra("send_floor", selectFloor);
                            break;
                        }
                    }
                }

        }
        // Result code 1 equals Activity.RESULT_FIRST_USER and is sent in every case, including
        // when nothing is picked and both coordinates are 0.
        setResult(1,intent);
        finish();
    }
}
