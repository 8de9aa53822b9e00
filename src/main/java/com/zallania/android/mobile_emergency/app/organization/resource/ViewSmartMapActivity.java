/*
 * Shows an indoor map built from local MBTiles files, one or more per floor, over a Google map,
 * with a floor picker and a normal/satellite map-type switch. onCreate runs initView, initMap and
 * initListener in that order. initMap reads the category node passed in the intent, and loadFloors
 * opens each child node's file on disk, reads its bounds and zoom range into a DataPoint, and
 * builds the sorted floor list. Once the map is ready, a delayed message to MyHandler calls
 * updateTileOverlays and moves the camera to the chosen floor. The shared selectedFloor field
 * decides which files get overlays: the floor adapter callback sets it, and updateTileOverlays and
 * the handler read it.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.zallania.android.mobile_emergency.app.activity.MyMessageDialog;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.adapter.FloorAdapter;
import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.entity.DataPoint;
import com.zallania.jalsatec.utils.AreaOverlapUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import logging.Logger;
import tiles.MbTilesTileProvider;

/**
 * Fields are filled in onCreate order: view fields by initView, floor data by loadFloors from
 * initMap, and googleMap only once the asynchronous map callback runs, so code that can run
 * earlier must cope with googleMap being null.
 */
public class ViewSmartMapActivity extends BaseFragmentActivity {
    View floorView;
    ListView floorListView;
    ImageView backButton;
    TextView titleView;
    TextView noticeTextView;
    ImageView changeMapTypeButton;
    View selectMapTypeView;
    View selectMapTypeBgView;
    ImageView mapDefaultView;
    ImageView mapSatelliteView;
    ImageView closeMapTypePopView;
    SupportMapFragment mapFragment;
    /**
     * Set to true only when a camera move starts from a user gesture; camera animations started by
     * this class report another reason and leave it unchanged.
     */
    boolean userMovedCamera = false;
    VisibleRegion visibleRegion;

    /**
     * Label of the floor whose tiles are shown; empty until loadFloors picks a default, and
     * compared by exact string with each DataPoint label.
     */
    String selectedFloor = "";
    /**
     * Overlays currently on the map, keyed by floor label followed by the four bounds values as
     * text, so a floor with several files holds one entry per file.
     */
    Map<String, TileOverlay> tileOverlays = new HashMap<String, TileOverlay>();
    Map<String, Map<String, TileOverlay>> nestedTileOverlays = new HashMap<String, Map<String, TileOverlay>>();
    Vector<String> floorNames = new Vector<>();
    /**
     * Label containing "f" with the smallest number, e.g. 1F rather than 3F; preferred as the
     * starting floor.
     */
    String lowestFloor = "";
    /**
     * Label containing "b" nearest ground level, e.g. B1 rather than B3; used as the starting
     * floor only when lowestFloor stays empty.
     */
    String basementFloor = "";
    /**
     * One DataPoint per readable file: start index holds its minimum zoom, end index its maximum
     * zoom, label the floor, values the four bounds numbers and note the file path.
     */
    List<DataPoint> mbtilesEntities = new ArrayList<>();
    /**
     * Smallest and largest zoom seen across all files; 0 counts as not yet set.
     */
    public float minZoom = 0;
    public float maxZoom = 0;
    GoogleMap googleMap;
    CategoryNode resourceMapEntity;
    /**
     * Per floor, the DataPoint with the lowest minimum zoom; used to centre the camera when that
     * floor is chosen.
     */
    Map<String, DataPoint> floorEntityMap = new HashMap<String, DataPoint>();
    FloorAdapter floorAdapter;
    /**
     * Created in initMap after loadFloors; receives the delayed what-1 message posted when the map
     * is ready.
     */
    MyHandler handler;
    View scrollUpView;
    View scrollDownView;
    LinearLayout floorsParentLayout;
    TextView subtitleView;

    /**
     * Loads the floors first, then shows a notice view and a dialog when Google Play services are
     * reported unavailable, then requests the map asynchronously; nothing map-related happens in
     * this method until onMapReady runs.
     */
    public void initMap() {
        resourceMapEntity = (CategoryNode) getIntent().getSerializableExtra("resourceMapEntity");
        if (resourceMapEntity != null) {
            titleView.setText(resourceMapEntity.getLabel());
        }
        loadFloors();
        handler = new MyHandler(this);
        try {
            if (!MyApplication.googlePlayAvailable) {
                findViewById(R.id.iv_google_not_support_view).setVisibility(View.VISIBLE);
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.setMessage(R.string.notice_str138);
                builder.setTitle(R.string.dialog_title);

                Dialog alertDialog = builder.create();
                // This call on the dialog itself comes after the builder's cancelable setting, so
                // back presses and outside touches do not close the dialog; only its OK button
                // does.
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the layout has no map fragment, the lookup in initView yields null, no map is set up
        // and googleMap stays null.
        if(mapFragment!=null){
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    // Every other use of googleMap in this class either checks for null first or
                    // runs inside a try block.
                    googleMap = map;
                    if (googleMap != null) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        UiSettings uiSettings = googleMap.getUiSettings();
                        uiSettings.setTiltGesturesEnabled(false);
                        uiSettings.setCompassEnabled(true);
                        uiSettings.setMyLocationButtonEnabled(false);
                        googleMap.setBuildingsEnabled(true);
                        googleMap.setTrafficEnabled(true);
                        googleMap.getUiSettings().setZoomControlsEnabled(false);
                        googleMap.setIndoorEnabled(true);
                        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                            @Override
                            public void onCameraMove() {
                                Logger.log("lu", "onCameraMove test2 googlezoom=" +googleMap.getCameraPosition().zoom);
                            }
                        });
                        googleMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
                            @Override
                            public void onCameraMoveCanceled() {

                                Logger.log("lu", "onCameraMoveCanceled");
                            }
                        });
                        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                            @Override
                            public void onCameraMoveStarted(int i) {
                                Logger.log("lu", "onCameraMoveStarted reason=" + i);

                                if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                                    userMovedCamera = true;
                                }
                            }
                        });

                        // Overlays and the first camera move happen in MyHandler 500 ms later
                        // rather than here; handler is set by this point because initMap creates
                        // it before calling getMapAsync.
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(1, 500);
                        }

                    }
                }
            });
        }
    }

    /**
     * Called first in initView because loadFloors, run later from initMap, writes to all of these
     * views.
     */
    public void findFloorViews() {
        floorView = findViewById(R.id.floor_view);
        scrollUpView = findViewById(R.id.scroll_up_view);
        scrollDownView = findViewById(R.id.scroll_down_view);
        floorListView = (ListView) findViewById(R.id.lv_floors);
        floorListView.setVerticalScrollBarEnabled(false);
        floorsParentLayout = (LinearLayout) findViewById(R.id.lv_floors_parent_view);
    }

    /**
     * Does nothing without an intent category node. For each child node it looks for a local
     * MBTiles file, reads its bounds and zoom range, records it and tracks the candidate starting
     * floors; afterwards it picks the starting floor, sorts the labels with
     * SortUtils.floorComparator and fills the floor picker. Nodes whose file is missing or yields
     * no bounds row are skipped.
     */
    public void loadFloors() {
        if (resourceMapEntity != null) {
            List<CategoryNode> categoryNodes = resourceMapEntity.getChildren();
            for (int i = 0; i < categoryNodes.size(); i++) {
                CategoryNode categoryNode = categoryNodes.get(i);
                String floor = categoryNode.getName();
                // The file name on disk is the node's sort key plus the extension taken from the
                // node name's last dot, e.g. name "map.mbtiles" with sort key "7" gives
                // "7.mbtiles"; a name with no dot gives the bare sort key.
                String fileName = categoryNode.getName();
                String extensionName = "";
                if (fileName.indexOf(".") >= 0) {
                    extensionName = fileName.substring(fileName.lastIndexOf("."));
                }
                String orgFileName = categoryNode.getSortKey() + extensionName;

                String filePath = MyApplication.getInstance().getFilesDir()
                        .getAbsolutePath() + "/mbtilesMap" + "/" + Constants.shortNum + "/" + orgFileName;
                File mapFile = new File(filePath);
                if (mapFile.exists()) {
                    double[] defaultMapPoints = null;
                    int maxZoom = 0;
                    int minZoom = 0;
                    SQLiteDatabase db = null;
                    Cursor cursor = null;
                    try {
                        Logger.log("cg", "readBitmapFromDB1");
                        // Opened read-only; any failure while opening or querying is logged, which
                        // leaves defaultMapPoints null so the file is skipped below.
                        db = SQLiteDatabase.openDatabase(mapFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                        cursor = db.rawQuery("select * from metadata", null);
                        // Scans every metadata row but keeps only "bounds", split on commas into
                        // doubles, e.g. "116.30,39.90,116.32,39.92" gives four values; a
                        // non-numeric part throws and the file is skipped.
                        while (cursor.moveToNext()) {
                            String name = cursor.getString(cursor.getColumnIndex("name"));
                            String value = cursor.getString(cursor.getColumnIndex("value"));
                            if (name.equals("bounds")) {
                                String[] points = value.split(",");
                                double[] parsedPoints = new double[points.length];
                                for (int i1 = 0; i1 < points.length; i1++) {
                                    parsedPoints[i1] = Double.parseDouble(points[i1]);
                                }
                                defaultMapPoints = parsedPoints;
                            }
                        }
                        try {
                            cursor.close();
                        } catch (Exception e) {
                        }

                        // One aggregate row gives the highest and lowest zoom level present in the
                        // tiles table.
                        Cursor maxZoomCursor = db.rawQuery("select max(zoom_level) as maxzoom, min(zoom_level) as minzoom from tiles", null);
                        while (maxZoomCursor.moveToNext()) {
                            maxZoom = maxZoomCursor.getInt(maxZoomCursor.getColumnIndex("maxzoom"));
                            minZoom = maxZoomCursor.getInt(maxZoomCursor.getColumnIndex("minzoom"));
                            Logger.log("cg", "SQL maxZoom=" + maxZoom + "minZoom=" + minZoom);
                        }
                        try {
                            maxZoomCursor.close();
                        } catch (Exception e) {
                        }
                        Logger.log("cg", "readBitmapFromDB4");
                    } catch (Exception e) {
                        Logger.log("readBitmapFromDB ", "error=" + e.toString());
                    } finally {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                            }
                        }
                        if (db != null) {
                            try {
                                db.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Only files with a bounds row are recorded; the label list keeps each floor
                    // once even when several files share it.
                    if(defaultMapPoints!=null) {
                        DataPoint mbtilesEntity = new DataPoint();
                        mbtilesEntity.setEndIndex(maxZoom);
                        mbtilesEntity.setStartIndex(minZoom);
                        mbtilesEntity.setLabel(floor);
                        mbtilesEntity.setValues(defaultMapPoints);
                        mbtilesEntity.setNote(mapFile.getAbsolutePath());
                        mbtilesEntities.add(mbtilesEntity);
                        if (!floorNames.contains(floor)) {
                            floorNames.add(floor);
                        }

                        // When several files share a floor, the one with the smallest minimum zoom
                        // wins; a tie keeps the first one seen.
                        if (floorEntityMap.get("" + floor) == null) {
                            floorEntityMap.put("" + floor, mbtilesEntity);
                        } else {
                            if (mbtilesEntity.getStartIndex() < floorEntityMap.get("" + floor).getStartIndex()) {
                                floorEntityMap.put("" + floor, mbtilesEntity);
                            }
                        }
                        // With 0 meaning unset, the first file sets both activity-wide limits;
                        // e.g. files with ranges 14-18 and 16-20 give minZoom 14 and maxZoom 20.
                        if (minZoom < this.minZoom || this.minZoom == 0) {
                            this.minZoom = minZoom;
                        }
                        if (maxZoom > this.maxZoom || this.maxZoom == 0) {
                            this.maxZoom = maxZoom;
                        }
                        // Labels containing "f" compete for lowestFloor by the number left after
                        // removing every "f"; labels containing "b" compete for basementFloor by
                        // that number negated, so B1 (-1) beats B3 (-3). A label matching "f" is
                        // never considered as a basement. A failed parse in a comparison is
                        // printed and keeps the current choice; the lone parseInt in the first-f
                        // branch throws before assignment, so an unparsable label never becomes
                        // the first lowestFloor.
                        try {
                            if (floor.toLowerCase().contains("f")) {
                                if (!lowestFloor.equals("")) {
                                    if (Integer.parseInt(floor.toLowerCase().replace("f", "")) < Integer.parseInt(lowestFloor.toLowerCase().replace("f", ""))) {
                                        lowestFloor = floor;
                                    }
                                } else {
                                    Integer.parseInt(floor.toLowerCase().replace("f", ""));
                                    lowestFloor = floor;
                                }
                            } else if (floor.toLowerCase().contains("b")) {
                                if (!basementFloor.equals("")) {
                                    if (Integer.parseInt("-" + floor.toLowerCase().replace("b", ""))
                                            > Integer.parseInt("-" + basementFloor.toLowerCase().replace("b", ""))) {
                                        basementFloor = floor;
                                    }
                                } else {
                                    basementFloor = floor;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Above-ground floors take priority: with 1F, 2F and B1 loaded, the map opens on 1F.
            // With neither kind found, selectedFloor stays empty.
            if (!lowestFloor.equals("")) {
                selectedFloor = lowestFloor;
                Logger.log("cg", "onCameraMove selectFloor1-1=" + selectedFloor);
            } else if (!basementFloor.equals("")) {
                selectedFloor = basementFloor;
                Logger.log("cg", "onCameraMove selectFloor2-2=" + selectedFloor);
            }
            Collections.sort(floorNames, SortUtils.floorComparator);
            Logger.log("cg", "onCameraMove mbtilesEntities=" + mbtilesEntities.size());
            // selectedFloor must be set before updateTileOverlays, which keeps overlays only for
            // files whose label equals it and removes the rest.
            floorAdapter = new FloorAdapter(floorNames, this, new FloorAdapter.OnFloorSelectedListener() {
                @Override
                public void onFloorSelected(String floor) {
                    selectedFloor = floor;
                    floorAdapter.selectFloor(floor);
                    updateTileOverlays();
                    DataPoint mbtilesEntity = floorEntityMap.get(floor);
                    double[] defaultMapPoints = mbtilesEntity.getValues();
                    List<LatLng> latLngList = new ArrayList<LatLng>();
                    // Bounds values are read as longitude,latitude corners: index 0 and 2 are
                    // longitude, 1 and 3 latitude; e.g. 116.30,39.90,116.32,39.92 centre at
                    // latitude 39.91, longitude 116.31.
                    LatLng latLng = new LatLng(defaultMapPoints[1], defaultMapPoints[0]);
                    LatLng latLng1 = new LatLng(defaultMapPoints[3], defaultMapPoints[2]);
                    latLngList.add(latLng);
                    latLngList.add(latLng1);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng2 : latLngList) {
                        builder.include(latLng2);
                    }
                    LatLngBounds latLngBounds = builder.build();
                    LatLng center = latLngBounds.getCenter();
                    // Zoom is the floor's minimum plus 2 if that stays below its maximum, else
                    // plus 1 if that does, else the minimum: range 15-20 gives 17, 15-17 gives 16,
                    // 15-16 gives 15.
                    float cameraZoom = mbtilesEntity.getStartIndex();
                    if (cameraZoom + 2 < mbtilesEntity.getEndIndex()) {
                        cameraZoom = cameraZoom + 2;
                    } else if (cameraZoom + 1 < mbtilesEntity.getEndIndex()) {
                        cameraZoom = cameraZoom + 1;
                    }
                    // The map is not available until it is ready (or at all without Google Play services)
                    if (googleMap != null) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, cameraZoom));
                    }
                }
            });
            floorListView.setAdapter(floorAdapter);
            // Highlights the starting floor in the adapter and scrolls the list to the index the
            // adapter returns.
            int selectIndex = floorAdapter.selectFloor(selectedFloor);
            floorListView.requestFocusFromTouch();
            floorListView.setSelection(selectIndex);
            if (floorNames.size() > 0) {
                floorView.setVisibility(View.VISIBLE);
                // With more than five floors the list box is capped at five item heights, e.g. 7
                // floors at a 40 px item height give a 200 px box, and the scroll arrows appear;
                // otherwise the box wraps its content and the arrows are hidden.
                if (floorNames.size() > 5) {
                    scrollUpView.setVisibility(View.VISIBLE);
                    scrollDownView.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = floorsParentLayout.getLayoutParams();
                    layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.floor_item_height) * 5;
                    floorsParentLayout.setLayoutParams(layoutParams);
                } else {
                    scrollUpView.setVisibility(View.GONE);
                    scrollDownView.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    floorsParentLayout.setLayoutParams(layoutParams);
                }
            } else {
                floorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Syncs map overlays with selectedFloor: for each loaded file it adds an overlay if the file's
     * floor is selected and none exists under its key, and removes an existing one if its floor is
     * not selected. The overlap test against the visible region is computed only for the log;
     * adding and removing do not depend on it. Any exception, including one from a null googleMap,
     * is logged and ends the pass, leaving later entries as they were.
     */
    public void updateTileOverlays() {
        try {
            visibleRegion = googleMap.getProjection().getVisibleRegion();
            Logger.log("cg", "onCameraMove1"+(visibleRegion!=null));
            if (visibleRegion != null) {
                Map<String,TileOverlay> overlaystemp = new HashMap<>();
                for (int i = 0; i < mbtilesEntities.size(); i++) {
                    DataPoint mbtilesEntity = mbtilesEntities.get(i);
                    double[] defaultMapPoints = mbtilesEntity.getValues();
                    int minZoom = mbtilesEntity.getStartIndex();
                    int maxZoom = mbtilesEntity.getEndIndex();
                    String floor = mbtilesEntity.getLabel();
                    List<LatLng> latLngList = new ArrayList<LatLng>();
                    LatLng latLng = new LatLng(defaultMapPoints[1], defaultMapPoints[0]);
                    LatLng latLng1 = new LatLng(defaultMapPoints[3], defaultMapPoints[2]);
                    latLngList.add(latLng);
                    latLngList.add(latLng1);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng latLng2 : latLngList) {
                        builder.include(latLng2);
                    }
                    LatLngBounds latLngBounds = builder.build();
                    Logger.log("cg", "onCameraMove isInVisibleLatlngBounds="+AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, latLngBounds)+ "floor="+floor+"selectFloor="+selectedFloor+"minZoom="+minZoom+"max="+maxZoom+"position="+i);

                    Logger.log("cg", "onCameraMove isInVisibleLatlngBounds=true");
                    Logger.log("cg", "onCameraMove addTileProvider1 selectFloor=" + selectedFloor + " floor=" + floor);
                    // Key is the floor label plus the four bounds doubles as text, e.g. "1F" with
                    // 116.3, 39.9, 116.32, 39.92 gives "1F116.339.9116.3239.92"; the null check
                    // keeps a file's overlay from being added twice across passes.
                    if (tileOverlays.get(floor+defaultMapPoints[0]+defaultMapPoints[1]+defaultMapPoints[2]+defaultMapPoints[3]) == null && selectedFloor.equals(floor)) {
                        Logger.log("cg", "onCameraMove addTileProvider2");
                        // Tiles are served from the file at 256x256 px; z-index is the file's
                        // minimum zoom, so a file starting at a higher zoom draws above one
                        // starting lower.
                        MbTilesTileProvider tileProvider = new MbTilesTileProvider(new File(mbtilesEntity.getNote()), 256, 256);
                        TileOverlay tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
                        tileOverlay.setZIndex(mbtilesEntity.getStartIndex());
                        tileOverlay.setVisible(true);
                        tileOverlays.put(floor+defaultMapPoints[0]+defaultMapPoints[1]+defaultMapPoints[2]+defaultMapPoints[3], tileOverlay);
                        Logger.log("cg", "addTileProviderMap add selectFloor=" + selectedFloor + "points=" + defaultMapPoints[0]+defaultMapPoints[1]+defaultMapPoints[2]+defaultMapPoints[3]);

                    } else if (!selectedFloor.equals(floor)) {
                        // The overlay is hidden, its tile cache cleared and it is removed from the
                        // map before the key is dropped, so choosing the floor again later builds
                        // a fresh overlay.
                        if (tileOverlays.get(floor+defaultMapPoints[0]+defaultMapPoints[1]+defaultMapPoints[2]+defaultMapPoints[3]) != null) {
                            Logger.log("cg", "addTileProviderMap remove1 selectFloor=" + selectedFloor + "removedfloor=" + floor);
                            tileOverlays.get(floor+defaultMapPoints[0]+defaultMapPoints[1]+defaultMapPoints[2]+defaultMapPoints[3]).setVisible(false);
                            tileOverlays.get(floor+defaultMapPoints[0]+defaultMapPoints[1]+defaultMapPoints[2]+defaultMapPoints[3]).clearTileCache();
                            tileOverlays.get(floor+defaultMapPoints[0]+defaultMapPoints[1]+defaultMapPoints[2]+defaultMapPoints[3]).remove();
                            tileOverlays.remove(floor+defaultMapPoints[0]+defaultMapPoints[1]+defaultMapPoints[2]+defaultMapPoints[3]);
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
     * Wires the back button, the map-type popup open and close controls and the two map-type
     * choices; uses view fields bound by initView.
     */
    public void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewSmartMapActivity.this.onBackPressed();
            }
        });

        changeMapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMapTypeView.setVisibility(View.VISIBLE);
            }
        });

        selectMapTypeBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMapTypeView.setVisibility(View.GONE);
            }
        });

        closeMapTypePopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMapTypeView.setVisibility(View.GONE);
            }
        });

        // Switches to the normal map only when another type is showing and swaps both icons to the
        // pair used for the normal type; does nothing before the map is ready.
        mapDefaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (googleMap != null) {
                        if (googleMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            mapDefaultView.setImageResource(R.mipmap.map_default);
                            mapSatelliteView.setImageResource(R.mipmap.map_satellite_1);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        // Mirror of the normal-type choice: switches to satellite only when another type is
        // showing and swaps both icons to the satellite pair.
        mapSatelliteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (googleMap != null) {
                        if (googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            mapDefaultView.setImageResource(R.mipmap.map_default_1);
                            mapSatelliteView.setImageResource(R.mipmap.map_satellite);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Binds the floor views first, then the header and map-type popup views, setting the icons to
     * the normal-type state that matches the MAP_TYPE_NORMAL set in onMapReady.
     */
    public void initView() {
        findFloorViews();
        backButton = findViewById(R.id.back_btn);
        titleView = findViewById(R.id.tv_common_title);
        changeMapTypeButton = findViewById(R.id.iv_change_map_type);
        selectMapTypeView = findViewById(R.id.select_map_type_view);
        selectMapTypeBgView = findViewById(R.id.select_map_type_bg_view);
        mapDefaultView = findViewById(R.id.iv_map_default);
        mapSatelliteView = findViewById(R.id.iv_map_satellite);
        mapDefaultView.setImageResource(R.mipmap.map_default);
        mapSatelliteView.setImageResource(R.mipmap.map_satellite_1);
        closeMapTypePopView = findViewById(R.id.iv_close_map_type_pop);
        mapDefaultView.setImageResource(R.mipmap.map_default);
        mapSatelliteView.setImageResource(R.mipmap.map_satellite_1);

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
    }

    /**
     * Back closes the map-type popup if it is open and stays on this screen; only otherwise does
     * the default back handling run.
     */
    @Override
    public void onBackPressed() {
        if (selectMapTypeView != null && selectMapTypeView.getVisibility() == View.VISIBLE) {
            selectMapTypeView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Listeners are attached last, after the map has been requested; the map-type choices check
     * googleMap for null because the map may still be loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_smart_map);
        initView();
        initMap();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Holds the activity only weakly so a pending delayed message does not keep a finished
     * activity in memory; each access rereads the reference.
     */
    public static class MyHandler extends Handler {
        private WeakReference<ViewSmartMapActivity> activityRef;

        public MyHandler(ViewSmartMapActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (activityRef.get() != null) {
                    // Message 1 is the only one handled, and it is skipped once the activity is
                    // finishing. It applies the overlays for selectedFloor and animates to that
                    // floor with the same centre and zoom rule as onFloorSelected; if no floor was
                    // loaded, the lookup yields null and the exception is printed instead.
                    if (msg.what == 1&&!activityRef.get().isFinishing()) {
                        activityRef.get().updateTileOverlays();

                        DataPoint mbtilesEntity = activityRef.get().floorEntityMap.get(activityRef.get().selectedFloor);
                        double[] defaultMapPoints = mbtilesEntity.getValues();
                        List<LatLng> latLngList = new ArrayList<LatLng>();
                        LatLng latLng = new LatLng(defaultMapPoints[1], defaultMapPoints[0]);
                        LatLng latLng1 = new LatLng(defaultMapPoints[3], defaultMapPoints[2]);
                        latLngList.add(latLng);
                        latLngList.add(latLng1);
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (LatLng latLng2 : latLngList) {
                            builder.include(latLng2);
                        }
                        LatLngBounds latLngBounds = builder.build();
                        LatLng center = latLngBounds.getCenter();
                        float cameraZoom = mbtilesEntity.getStartIndex();
                        if (cameraZoom + 2 < mbtilesEntity.getEndIndex()) {
                            cameraZoom = cameraZoom + 2;
                        } else if (cameraZoom + 1 < mbtilesEntity.getEndIndex()) {
                            cameraZoom = cameraZoom + 1;
                        }
                        // googleMap is non-null here because this message is only sent from
                        // onMapReady after the map has been assigned and checked.
                        activityRef.get().googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, cameraZoom));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    }

}
