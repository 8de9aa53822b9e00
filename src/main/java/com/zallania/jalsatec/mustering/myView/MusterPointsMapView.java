/*
 * Draws a mustering event's muster points as numbered markers on a Google map, and overlays
 * per-floor indoor tiles for buildings described in a VIP user's JSON description. The constructor
 * parses that JSON into building groups whose entries carry each floor's bounds, zoom range and
 * map id, then binds views, requests the map and wires listeners. Once the map is ready, markers
 * are drawn, and every camera move calls refreshTileOverlays. That method works out which
 * buildings and floors are in view, settles the selected floor, updates the floor list, and adds
 * or removes at most one tile overlay per floor entry. The selected floor, the floor name list,
 * the overlay map and the minZoom field are shared across these steps, so most methods depend on
 * parsing and map setup having run first.
 */
package com.zallania.jalsatec.mustering.myView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.FloorAdapter;
import com.zallania.jalsatec.entity.Group;
import com.zallania.jalsatec.entity.DataPoint;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.mustering.activity.MusterEventStaticsActivity;
import com.zallania.jalsatec.mustering.activity.MusterReportedPointDetailsActivity;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.utils.AreaOverlapUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.support.JNIMsgProxy;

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

/**
 * Not a View subclass: it drives views the activity owns, so the activity layout must contain the
 * map fragment and the floor picker ids used here.
 */
public class MusterPointsMapView {

    /**
     * VIP position used to centre the camera. A value of 0.0 in either coordinate is treated as no
     * known position, and the camera falls back to a fixed wide view at zoom 4.
     */
    double vipLatitude = 0.0;
    double vipLongitude = 0.0;


    /**
     * Every marker added through addMarker, in the order added.
     */
    List<Marker> markers = new ArrayList<>();
    /**
     * Label of the floor whose tiles are drawn, compared with plain equals against each entry's
     * label. The empty string means none has been chosen yet, and makes refreshTileOverlays pick
     * one with getShowingMinFloor.
     */
    String selectedFloor = "";

    /**
     * Live tile overlays keyed by building id, map id, floor label and the four bounds values
     * concatenated, so each floor entry owns at most one overlay. A key is dropped here at the
     * same time its overlay is removed from the map.
     */
    Map<String, TileOverlay> tileOverlays = new HashMap<>();
    /**
     * One Group per building from initVipMbtiles. The group name is the building id and each entry
     * is one floor: start index is its min zoom, end index its max zoom, label its floor name,
     * timestamp its map id and values its bounds.
     */
    List<Group> mbtilesBuildings = new ArrayList<>();
    /**
     * True while the floor list is showing, as set by updateFloorList and by refreshTileOverlays
     * when it hides the list.
     */
    boolean floorListShown = false;
    /**
     * Only mode 1 lets updateFloorList make the floor view visible; any other mode leaves its
     * visibility untouched when showing.
     */
    int floorViewMode = 0;
    /**
     * Floor labels last put in the list. refreshTileOverlays compares this with the freshly
     * computed visible floors to decide whether the list must be rebuilt.
     */
    Vector<String> floorNames = new Vector<>();

    /**
     * Per building, the above-ground floor with the smallest number, e.g. 1F out of 1F and 3F.
     */
    public Map<String, String> minFloorByBuilding = new HashMap<>();
    /**
     * Per building, the basement closest to ground, e.g. B1 out of B1 and B2.
     */
    public Map<String, String> maxBasementByBuilding = new HashMap<>();

    /**
     * Smallest min_zoom across all parsed floors, later narrowed by updateMinZoomAt to the floor
     * under a given point. Zero means unknown and makes callers use a fixed zoom instead of this
     * value plus one.
     */
    int minZoom = 0;
    /**
     * Smallest min_zoom per key of building id, map id and floor joined with underscores, e.g.
     * A_0_1F when map_id is absent. Tile providers prefer this value over their own entry's min
     * zoom.
     */
    public Map<String, Integer> minZoomByKey = new HashMap<>();

    /**
     * Set once a camera move is started by a user gesture.
     */
    boolean userMovedMap = false;
    /**
     * True when the user picked a floor that differs from the app's beacon floor while a beacon
     * floor is known.
     */
    boolean floorChangedByUser = false;
    final String logTag = "RiskReportLocationView";

    /**
     * Supplies views, resources, the fragment manager and the context for starting the detail
     * screen.
     */
    MusterEventStaticsActivity activity;
    /**
     * Event whose muster points are drawn; the marker click handler indexes its muster point list
     * by the marker label.
     */
    MusterSummary musteringEvent;

    /**
     * Null until onMapReady runs, and stays null when Google Play services are reported
     * unavailable or the map fragment is not found. showMusterPoints checks for this, but most
     * other map methods need the map ready first.
     */
    GoogleMap googleMap;
    ImageView mapNormalButton;
    ImageView mapSatelliteButton;
    ImageView centerButton;

    /**
     * Floor picker container and its scroll arrows. The list's parent below has its height capped
     * at five rows when there are more floors, and the adapter is created on the list's first
     * show.
     */
    View floorView;
    View scrollUpView;
    View scrollDownView;

    LinearLayout floorListParentView;
    ListView floorListView;
    FloorAdapter floorAdapter;

    /**
     * Visible area cached by refreshTileOverlays. getVisibleFloors and getVisibleBuildingIds only
     * fetch it themselves while it is still null, so after the first refresh they read the region
     * of the most recent refresh.
     */
    VisibleRegion visibleRegion;

    /**
     * Parses the VIP building JSON before initMap, so the tile data and minZoom exist when the map
     * becomes ready and centres on the VIP. The VIP user is looked up first in the group VIP map
     * by the current group's nickname, then in the proxy's user map by VIP user id. If neither has
     * an entry, no buildings are parsed and no floor overlays appear. initViews runs before
     * initListeners and before any floor-list update, since those use the views it finds.
     */
    public MusterPointsMapView(
            MusterEventStaticsActivity activity, Bundle savedInstanceState,
            MusterSummary musteringEvent, ImageView mapNormalButton, ImageView mapSatelliteButton, ImageView centerButton) {
        this.activity = activity;

        this.musteringEvent = musteringEvent;

        this.mapNormalButton = mapNormalButton;

        this.mapSatelliteButton = mapSatelliteButton;

        this.centerButton = centerButton;

        UserInfo groupMemberInfo = Constants.groupVipInfoMap.get(ChatActivity.currentGroup2.getNickName() + "");
        if (groupMemberInfo != null) {
            initVipMbtiles(groupMemberInfo.getDescription());
        } else if (JNIMsgProxy.vipUserMap.get(ChatActivity.currentGroup2.getVipUserId()) != null) {
            com.zallania.jalsatec.entity.UserInfo groupMemberInfo1 = JNIMsgProxy.vipUserMap.get(ChatActivity.currentGroup2.getVipUserId());
            initVipMbtiles(groupMemberInfo1.getDescription());
        }

        initViews();

        initMap();

        initListeners();
    }

    /**
     * Renders the marker layout to a bitmap icon and sets the anchor so the map position sits at
     * the centre of the round label. With a floor, the icon is taken to be as wide as the label
     * plus floor icon plus left margin, and as tall as the label plus top margin. Example: label
     * 40, top margin 10, floor icon 30, left margin 6 gives width 76 and height 50, so anchorU =
     * 20/76 ≈ 0.26 and anchorV = (20 + 10)/50 = 0.6.
     */
    private void applyMarkerStyle(
            MarkerOptions markerOptions, int bgRes, String markerText, String floor
    ) {
        View markerView =
                LayoutInflater.from(activity)
                        .inflate(R.layout.muster_point_marker_view, null);

        TextView tvMarker =
                markerView.findViewById(R.id.tv_muster_marker);
        tvMarker.setBackgroundResource(bgRes);
        tvMarker.setText(markerText);

        TextView tvFloor =
                markerView.findViewById(R.id.tv_floor);

        // Null and empty floor are treated alike: the floor text is hidden and the icon's centre
        // is the anchor.
        if (floor == null || floor.equals("")) {
            tvFloor.setVisibility(View.GONE);
            markerOptions.anchor(0.5f, 0.5f);
        } else {
            tvFloor.setText(floor);
            tvFloor.setVisibility(View.VISIBLE);

            int totalHeight =
                    activity.getResources()
                            .getDimensionPixelSize(R.dimen.muster_point_map_marker_width)
                            +
                            activity.getResources()
                                    .getDimensionPixelSize(R.dimen.muster_point_map_marker_top_margin);

            int totalWidth =
                    activity.getResources()
                            .getDimensionPixelSize(R.dimen.muster_point_map_marker_width)
                            +
                            activity.getResources()
                                    .getDimensionPixelSize(R.dimen.muster_point_map_marker_floor_icon_width)
                            +
                            activity.getResources()
                                    .getDimensionPixelSize(R.dimen.muster_point_map_marker_floor_view_left_margin);

            float anchorU =
                    activity.getResources()
                            .getDimensionPixelSize(R.dimen.muster_point_map_marker_width) / 2f
                            /
                            totalWidth;

            float anchorV =
                    (activity.getResources()
                            .getDimensionPixelSize(R.dimen.muster_point_map_marker_width) / 2f
                            +
                            activity.getResources()
                                    .getDimensionPixelSize(R.dimen.muster_point_map_marker_top_margin))
                            /
                            totalHeight;

            markerOptions.anchor(anchorU, anchorV);

            Logger.log(logTag, "anchor anchorU=" + anchorU + "anchorV=" + anchorV);
        }

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(activity, markerView)));
    }

    /**
     * Adds a non-draggable numbered marker and keeps it in markers. The tag is the label text,
     * which the click handler parses back into a 1-based index into the event's muster points, so
     * the label must stay a number.
     */
    public void addMarker(LatLng latLng, String markerText, String floor) {

        MarkerOptions markerOptions = new MarkerOptions().position(latLng);

        markerOptions.draggable(false);

        markerOptions.position(latLng);

        applyMarkerStyle(
                markerOptions,
                R.mipmap.muster_point_marker_icon,
                markerText,
                floor
        );

        // The map must be ready here; showMusterPoints checks that before calling.
        Marker marker = googleMap.addMarker(markerOptions);

        marker.setTag(markerText);

        markers.add(marker);

    }

    /**
     * Redraws all markers and frames them with the camera. Does nothing before the map is ready.
     */
    public void showMusterPoints(MusterSummary musteringEntity) {

        Logger.log("zhujian", "animateLatLng");

        if (googleMap != null) {
            googleMap.clear();
            // clear also removes every tile overlay, so the key map is emptied too. Otherwise
            // refreshTileOverlays would find stale keys and never add those overlays again.
            tileOverlays.clear();
            List<LatLng> list = new ArrayList<>();
            List<MusterPoint> musterPoints = musteringEntity.getMusterPoints();
            for (int i = 0; i < musterPoints.size(); i++) {
                MusterPoint musterPoint = musterPoints.get(i);
                // Points with latitude or longitude exactly 0.0 count as unlocated and are
                // skipped. The label still uses the position in the full list: with the second
                // point skipped, markers read 1 and 3 and still map back to the right points.
                if (musterPoint.getLongitude() != 0.0 && musterPoint.getLatitude() != 0.0) {
                    LatLng latLng = new LatLng(musterPoint.getLatitude(), musterPoint.getLongitude());
                    addMarker(latLng, (i + 1) + "", musterPoint.getFloor());
                    list.add(latLng);
                }
            }

            // Two or more located points are all fitted in view with 15 pixels of padding. With no
            // located points, the camera is left as it is.
            if (list.size() >= 2 && googleMap != null) {
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                for (LatLng point : list) {
                    boundsBuilder = boundsBuilder.include(point);
                }
                // newLatLngBounds with only a padding needs the map to have been laid out. Any
                // failure here is swallowed and leaves the camera where it was.
                try {
                    LatLngBounds latLngBounds = boundsBuilder.build();

                    int width =
                            activity.getResources().getDimensionPixelSize(R.dimen.muster_point_map_marker_width);

                    int top =
                            activity.getResources().getDimensionPixelSize(R.dimen.muster_point_map_marker_top_margin);


                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 15);
                    googleMap.animateCamera(cameraUpdate);

                } catch (Exception e) {
                }
            } else {
                // A single point is zoomed to directly: one level past the min zoom of the floor
                // covering it, e.g. min zoom 17 gives 18, or zoom 19 when minZoom is zero.
                if (list.size() == 1 && googleMap != null) {

                    LatLng latLng = new LatLng(list.get(0).latitude, list.get(0).longitude);
                    updateMinZoomAt(list.get(0).latitude, list.get(0).longitude);
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, minZoom != 0 ? minZoom + 1 : 19);
                    googleMap.animateCamera(cameraUpdate);
                }
            }

        }
    }

    /**
     * Inclusive zoom check; the tile column and row are not consulted. Example: zoom 16 with range
     * 16 to 20 is in range, zoom 21 is not.
     */
    public boolean isInRange(int x, int y, int zoom, int minZoom, int maxZoom) {
        if (zoom >= minZoom && zoom <= maxZoom) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lays out a freshly inflated view off screen and draws it into an ARGB bitmap. On an
     * unmeasured view the measured sizes are 0, and a measure spec of 0 is an unspecified spec, so
     * the view measures to the size its content asks for; layout then gives it that width and
     * height. Bitmap.createBitmap throws if either size comes out as 0, so the layout needs some
     * intrinsic size.
     */
    public Bitmap viewToBitmap(Context context, View view) {
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕信息
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        view.setLayoutParams(new ViewGroup.LayoutParams(view.getMeasuredWidth(),
                view.getMeasuredHeight()));
        view.measure(view.getMeasuredWidth(), view.getMeasuredHeight());
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        Logger.log("lujingang", "bitmap=" + view.getMeasuredWidth() + "h=" + view.getMeasuredHeight());
        return bitmap;
    }


    /**
     * Collects each building id, once, that has at least one floor whose bounds overlap the
     * visible region and whose min zoom is at or below the current camera zoom; max zoom is not
     * checked. Any exception, such as a bounds array shorter than four values, stops the scan and
     * returns what was collected so far.
     */
    public Vector<String> getVisibleBuildingIds() {
        Vector<String> buildingIds = new Vector<>();
        try {
            // Reuses the region cached by the last refresh when there is one, so a call made after
            // the camera moves but before the next refresh sees the older area.
            if (visibleRegion == null)
                visibleRegion = googleMap.getProjection().getVisibleRegion();

            for (int m = 0; m < mbtilesBuildings.size(); m++) {
                Group group = mbtilesBuildings.get(m);
                String buildingId = group.getGroupName();
                List<DataPoint> dataPoints = group.getEntries();
                for (int i = 0; i < dataPoints.size(); i++) {
                    DataPoint dataPoint = dataPoints.get(i);
                    double[] values = dataPoint.getValues();
                    int minzoom = dataPoint.getStartIndex();
                    int maxzoom = dataPoint.getEndIndex();
                    String floor = dataPoint.getLabel();
                    List<LatLng> points = new ArrayList<>();
                    // values[1] and values[3] are latitudes, values[0] and values[2] longitudes.
                    // The builder orders the two corners itself, so either corner order works.
                    LatLng point0 = new LatLng(values[1], values[0]);
                    LatLng point1 = new LatLng(values[3], values[2]);
                    points.add(point0);
                    points.add(point1);

                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    for (LatLng point : points) {
                        boundsBuilder = boundsBuilder.include(point);
                    }
                    LatLngBounds latLngBounds = boundsBuilder.build();
                    boolean isInVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, latLngBounds);

                    Logger.log("cg", "onCameraMove isInVisibleLatlngBounds=" + isInVisibleLatlngBounds + "buildingId=" + buildingId + "floor=" + floor + "minzoom=" + minzoom);


                    if (isInVisibleLatlngBounds) {
                        float nowzoom = googleMap.getCameraPosition().zoom;
                        if (!buildingIds.contains(buildingId) && minzoom <= nowzoom) {
                            buildingIds.add(buildingId);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return buildingIds;
    }

    /**
     * Same scan as getVisibleBuildingIds, but it collects floor labels, so a label shared by
     * several visible buildings, such as 1F, appears once. The result is sorted with
     * SortUtils.floorComparator, which lets it be compared element by element with floorNames.
     */
    public Vector<String> getVisibleFloors() {

        Vector<String> floors = new Vector<>();
        try {
            if (visibleRegion == null)
                visibleRegion = googleMap.getProjection().getVisibleRegion();

            for (int m = 0; m < mbtilesBuildings.size(); m++) {
                Group group = mbtilesBuildings.get(m);
                String buildingId = group.getGroupName();
                List<DataPoint> dataPoints = group.getEntries();
                for (int i = 0; i < dataPoints.size(); i++) {
                    DataPoint dataPoint = dataPoints.get(i);
                    double[] values = dataPoint.getValues();
                    int minzoom = dataPoint.getStartIndex();
                    int maxzoom = dataPoint.getEndIndex();
                    String floor = dataPoint.getLabel();
                    List<LatLng> points = new ArrayList<>();
                    LatLng point0 = new LatLng(values[1], values[0]);
                    LatLng point1 = new LatLng(values[3], values[2]);
                    points.add(point0);
                    points.add(point1);

                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    for (LatLng point : points) {
                        boundsBuilder = boundsBuilder.include(point);
                    }
                    LatLngBounds latLngBounds = boundsBuilder.build();
                    boolean isInVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, latLngBounds);

                    Logger.log("cg", "onCameraMove isInVisibleLatlngBounds=" + isInVisibleLatlngBounds + "buildingId=" + buildingId + "floor=" + floor + "minzoom=" + minzoom);

                    if (isInVisibleLatlngBounds) {
                        float nowzoom = googleMap.getCameraPosition().zoom;
                        if (!floors.contains(floor) && minzoom <= nowzoom) {
                            floors.add(floor);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sorting happens even after an exception, over whatever was collected.
        Collections.sort(floors, SortUtils.floorComparator);

        return floors;
    }

    /**
     * Picks a default floor for the given region, or for the map's current region when the
     * argument is null. Visible labels are gathered and sorted as in getVisibleFloors. Returns the
     * empty string when nothing is in view or an error occurs, which leaves selectedFloor unset
     * until the next refresh.
     */
    public String getShowingMinFloor(VisibleRegion region) {
        String floor = "";
        try {

            if (region == null)
                region = googleMap.getProjection().getVisibleRegion();

            Vector<String> floors = new Vector<>();
            for (int m = 0; m < mbtilesBuildings.size(); m++) {
                Group group = mbtilesBuildings.get(m);
                String buildingId = group.getGroupName();
                List<DataPoint> dataPoints = group.getEntries();
                for (int i = 0; i < dataPoints.size(); i++) {
                    DataPoint dataPoint = dataPoints.get(i);
                    double[] values = dataPoint.getValues();
                    int minzoom = dataPoint.getStartIndex();
                    int maxzoom = dataPoint.getEndIndex();
                    String dpfloor = dataPoint.getLabel();
                    List<LatLng> points = new ArrayList<>();
                    LatLng point0 = new LatLng(values[1], values[0]);
                    LatLng point1 = new LatLng(values[3], values[2]);
                    points.add(point0);
                    points.add(point1);

                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    for (LatLng point : points) {
                        boundsBuilder = boundsBuilder.include(point);
                    }
                    LatLngBounds latLngBounds = boundsBuilder.build();
                    boolean isInVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(region.latLngBounds, latLngBounds);

                    Logger.log("cg", "getShowingMinFloor isInVisibleLatlngBounds=" + isInVisibleLatlngBounds + "buildingId=" + buildingId + "floor=" + dpfloor + "minzoom=" + minzoom + " ");


                    if (isInVisibleLatlngBounds) {

                        float nowzoom = googleMap.getCameraPosition().zoom;
                        if (!floors.contains(dpfloor) && minzoom <= nowzoom) {
                            floors.add(dpfloor);
                        }
                    }

                }
            }
            Collections.sort(floors, SortUtils.floorComparator);
            Logger.log("cg", "getShowingMinFloor floor=" + floors.size());
            boolean hasLive = false;
            // The last label in sorted order that contains f, in either case, wins. Only when none
            // contains f does the loop below take the first label containing b.
            for (int i = floors.size() - 1; i >= 0; i--) {
                if (floors.get(i).toLowerCase().contains("f")) {
                    floor = floors.get(i);
                    hasLive = true;
                    break;
                }

            }
            if (!hasLive) {
                for (int i = 0; i < floors.size(); i++) {
                    if (floors.get(i).toLowerCase().contains("b")) {
                        floor = floors.get(i);
                        break;
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("cg", "getShowingMinFloor=" + floor);
        return floor;

    }


    /**
     * Binds the floor picker views from the activity layout. These ids must exist there, or the
     * call on the list view throws.
     */
    public void initViews() {

        floorView = activity.findViewById(R.id.floor_view);
        scrollUpView = activity.findViewById(R.id.scroll_up_view);
        scrollDownView = activity.findViewById(R.id.scroll_down_view);
        floorListView = (ListView) activity.findViewById(R.id.lv_floors);
        floorListView.setVerticalScrollBarEnabled(false);
        floorListParentView = (LinearLayout) activity.findViewById(R.id.lv_floors_parent_view);
    }

    /**
     * Hides the centre button and gives it an empty click handler, then wires the two map-type
     * buttons. Each button switches the map type only when it differs, and swaps both icons so the
     * active type shows the plain icon and the other shows the _1 variant. Before the map is ready
     * googleMap is null and clicks do nothing.
     */
    public void initListeners() {

        centerButton.setVisibility(View.GONE);

        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mapNormalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (googleMap != null && googleMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {


                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                        mapNormalButton.setImageResource(R.mipmap.map_default);
                        mapSatelliteButton.setImageResource(R.mipmap.map_satellite_1);
                    }


                } catch (Exception e) {

                }
            }
        });

        mapSatelliteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (googleMap != null && googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {

                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                        mapNormalButton.setImageResource(R.mipmap.map_default_1);
                        mapSatelliteButton.setImageResource(R.mipmap.map_satellite);
                    }


                } catch (Exception e) {

                }
            }
        });


    }

    /**
     * Requests the map asynchronously only when Google Play services were found available and the
     * map fragment exists; otherwise no map or markers appear. All map setup happens in
     * onMapReady, which runs on the main thread.
     */
    public void initMap() {

        if (MyApplication.googlePlayAvailable) {
            SupportMapFragment map = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);


            if (map != null) {
                map.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // Stored first, since the methods called below read the field rather than
                        // the parameter.
                        MusterPointsMapView.this.googleMap = googleMap;

                        if (googleMap != null) {

                            if (googleMap != null) {


                                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                                UiSettings uiSettings = MusterPointsMapView.this.googleMap.getUiSettings();
                                uiSettings.setTiltGesturesEnabled(false);
                                uiSettings.setCompassEnabled(false);
                                uiSettings.setMyLocationButtonEnabled(false);

                                // setMyLocationEnabled throws a SecurityException when location
                                // permission is missing; that failure is only logged.
                                try {
                                    MusterPointsMapView.this.googleMap.setMyLocationEnabled(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The VIP's coordinates are read with the user id turned into a
                                // string key. With no entry, both stay 0.0 and the fallback view
                                // is used.
                                if (JNIMsgProxy.vipUserMap.get(ChatActivity.currentGroup2.getVipUserId() + "") != null) {
                                    com.zallania.jalsatec.entity.UserInfo groupMemberInfo1 = JNIMsgProxy.vipUserMap.get(ChatActivity.currentGroup2.getVipUserId() + "");
                                    vipLatitude = groupMemberInfo1.getLatitude();
                                    vipLongitude = groupMemberInfo1.getLongitude();
                                }

                                // Centres on the VIP one level past the min zoom of the floor
                                // covering that spot, e.g. min zoom 17 gives zoom 18, or zoom 17
                                // when no min zoom is known. Tilt 0 keeps the view flat.
                                if (vipLatitude != 0.0 && vipLongitude != 0.0) {
                                    LatLng latLng = new LatLng(vipLatitude, vipLongitude);

                                    updateMinZoomAt(vipLatitude,vipLongitude);

                                    CameraPosition mCameraPosition = new CameraPosition.Builder()
                                            .target(latLng).zoom(minZoom != 0 ? minZoom+1 : 17)
                                            .bearing(1).tilt(0).build();

                                    MusterPointsMapView.this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));


                                } else {
                                    // Fallback when no VIP position is known: a fixed target at
                                    // zoom 4.
                                    LatLng latLng = new LatLng(39, -100);
                                    CameraPosition mCameraPosition = new CameraPosition.Builder()
                                            .target(latLng).zoom(4)
                                            .bearing(1).tilt(0).build();

                                    MusterPointsMapView.this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
                                }

                                // Runs on every camera move frame, so overlays and the floor list
                                // follow panning and zooming as they happen.
                                MusterPointsMapView.this.googleMap.setOnCameraMoveListener((new GoogleMap.OnCameraMoveListener() {
                                    @Override
                                    public void onCameraMove() {
                                        Logger.log("lu", "onCameraMove test2");
                                        refreshTileOverlays();

                                    }
                                }));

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

                                        // Only gesture-driven moves set the flag; moves started by
                                        // animations or API calls leave it as it is.
                                        if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                                            userMovedMap = true;
                                        }

                                    }
                                });

                                // Returns true after opening the detail screen, which stops the
                                // map's default marker behaviour of centring and showing an info
                                // window. Markers without a tag, or whose tag is not a number in
                                // range, fall through to false and get the default behaviour.
                                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                    @Override
                                    public boolean onMarkerClick(@NonNull Marker marker) {
                                        Logger.log(logTag, "onMarkerClick1" + marker.getTag());
                                        if (marker.getTag() == null) {
                                            return false;
                                        }

                                        try {
                                            // Tag 3 gives index 2, the third muster point,
                                            // matching the label set in showMusterPoints.
                                            int index = Integer.parseInt((String) marker.getTag()) - 1;
                                            MusterPoint musterPoint = musteringEvent.getMusterPoints().get(index);

                                            Intent intent = new Intent(activity, MusterReportedPointDetailsActivity.class);
                                            intent.putExtra("musteringPointEntity", musterPoint);
                                            intent.putExtra("musteringEntity", musteringEvent);
                                            activity.startActivity(intent);


                                            return true;
                                        } catch (Exception e) {
                                            Logger.log(logTag, "error=" + e.toString());
                                        }
                                        return false;
                                    }
                                });

                                // Drawn last, so whenever any muster point is located, its camera
                                // animation replaces the VIP-centred one started above.
                                showMusterPoints(musteringEvent);
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Parses a JSON array of buildings. Each building has building_id and a floors array whose
     * items hold floor, min_zoom, max_zoom, bounds and an optional map_id, and each building
     * becomes a Group in mbtilesBuildings. Null or empty input returns before anything is cleared.
     * Only the building list is cleared, so the zoom and floor maps keep entries from earlier
     * calls. A building missing building_id or floors ends parsing there, keeping the buildings
     * already added.
     */
    public void initVipMbtiles(String vip_mbtiles_building_scope) {


        Logger.log("cg", "initVipMbtiles vip_mbtiles_building_scope=" + vip_mbtiles_building_scope);

        if (vip_mbtiles_building_scope == null || vip_mbtiles_building_scope.equals("")) {
            return;
        }
        try {
            mbtilesBuildings.clear();

            JSONArray buildingArray = new JSONArray(vip_mbtiles_building_scope);
            for (int i = 0; i < buildingArray.length(); i++) {
                JSONObject building = buildingArray.getJSONObject(i);
                String buildingId = building.getString("building_id");
                JSONArray floorsArray = building.getJSONArray("floors");
                List<DataPoint> dataPoints = new ArrayList<>();
                for (int j = 0; j < floorsArray.length(); j++) {
                    // a malformed floor is skipped, the rest of the building is still read
                    try {
                        JSONObject floorObject = floorsArray.getJSONObject(j);
                        String floor = floorObject.getString("floor");
                        int minZoom = floorObject.getInt("min_zoom");
                        int maxZoom = floorObject.getInt("max_zoom");

                        // Without map_id the id is 0, and it still forms part of every key.
                        long floor_map_id=0;
                        if(floorObject.has("map_id")){
                            floor_map_id=floorObject.getLong("map_id");
                        }

                        // Zero is treated as unset, so this ends as the smallest min_zoom seen;
                        // e.g. floors with 17, 15 and 18 leave 15.
                        if (this.minZoom == 0) {
                            this.minZoom = minZoom;
                        } else {
                            if (this.minZoom > minZoom) {
                                this.minZoom = minZoom;
                            }
                        }

                        // For duplicate keys the smaller min_zoom wins, e.g. 17 then 16 for A_0_1F
                        // stores 16.
                        if (minZoomByKey.get(buildingId+"_"+floor_map_id+"_"+floor) == null) {
                            minZoomByKey.put(buildingId+"_"+floor_map_id+"_"+floor,minZoom);
                        } else if (minZoom < minZoomByKey.get(buildingId+"_"+floor_map_id+"_"+floor)) {
                            minZoomByKey.put(buildingId+"_"+floor_map_id+"_"+floor,minZoom);
                        }
                        //择楼层 从低楼层取 ，地下室从高楼层取
                        try {
                            // Labels with f are checked first, so a label containing both letters
                            // counts as above ground. Example: 3F then 1F stores 1F, since 1 < 3;
                            // for basements the number is negated, so B2 then B1 compares -1 > -2
                            // and stores B1. A label whose number does not parse, such as 1Fa,
                            // stays out of these maps, but the floor itself is still kept.
                            if (floor.toLowerCase().contains("f")) {
                                if (minFloorByBuilding.get(buildingId) != null) {
                                    if (Integer.parseInt(floor.toLowerCase().replace("f", "")) < Integer.parseInt(minFloorByBuilding.get(buildingId).toLowerCase().replace("f", ""))) {
                                        minFloorByBuilding.put(buildingId, floor);
                                    }
                                } else {
                                    minFloorByBuilding.put(buildingId, floor);
                                }
                            } else if (floor.toLowerCase().contains("b")) {
                                if (maxBasementByBuilding.get(buildingId) != null) {
                                    if (Integer.parseInt("-" + floor.toLowerCase().replace("b", "")) > Integer.parseInt("-" + maxBasementByBuilding.get(buildingId).toLowerCase().replace("b", ""))) {
                                        maxBasementByBuilding.put(buildingId, floor);
                                    }
                                } else {
                                    maxBasementByBuilding.put(buildingId, floor);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // All bounds values are copied; later readers use indexes 0 to 3 and
                        // ignore the rest.
                        JSONArray boundsArray = floorObject.getJSONArray("bounds");
                        double[] bounds = new double[boundsArray.length()];
                        for (int k = 0; k < boundsArray.length(); k++) {
                            bounds[k] = boundsArray.getDouble(k);
                        }
                        // A floor entry is added only after every required field has parsed. A
                        // building whose floors all fail is still added with no entries.
                        DataPoint dataPoint = new DataPoint();
                        dataPoint.setEndIndex(maxZoom);
                        dataPoint.setStartIndex(minZoom);
                        dataPoint.setLabel(floor);
                        dataPoint.setTimestamp(floor_map_id);
                        dataPoint.setValues(bounds);
                        dataPoints.add(dataPoint);
                    } catch (JSONException floorException) {
                        floorException.printStackTrace();
                    }
                }
                Group group = new Group();
                group.setGroupName(buildingId);
                group.setEntries(dataPoints);
                mbtilesBuildings.add(group);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public boolean isFloorListShown() {
        return floorListShown;
    }

    /**
     * Lifecycle hooks with nothing to do; the map fragment follows the activity lifecycle on its
     * own.
     */
    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {


    }

    /**
     * Does nothing when initViews has not bound the floor view.
     */
    public void setFloorViewVisibility(int visibility) {
        if (floorView != null) {
            floorView.setVisibility(visibility);
        }

    }

    /**
     * Shows or hides the floor picker from floorNames, which the caller must already have updated.
     * With names present and needShow true, it marks the list shown, sizes it, and makes sure
     * selectedFloor is one of the names before selecting it. Otherwise it hides the floor view,
     * which must have been bound by initViews.
     */
    public void updateFloorList(boolean needShow, List<String> buildingIds) {

        if (floorListView != null) {
            floorListView.setFocusable(true);
            floorListView.requestFocus();
        }

        if (floorNames.size() > 0 && needShow) {
            if (floorViewMode == 1)
                floorView.setVisibility(View.VISIBLE);
            floorListShown = true;
            // More than five floors caps the list at five item heights and shows the arrows; e.g.
            // eight floors with a 48 px item height gives a 240 px list. Five or fewer floors wrap
            // their content.
            if (floorNames.size() > 5) {
                scrollUpView.setVisibility(View.VISIBLE);
                scrollDownView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = floorListParentView.getLayoutParams();
                layoutParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.floor_item_height) * 5;
                floorListParentView.setLayoutParams(layoutParams);
            } else {
                scrollUpView.setVisibility(View.GONE);
                scrollDownView.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                floorListParentView.setLayoutParams(layoutParams);
            }

            // First show: pick a fallback floor if needed, then create the adapter over
            // floorNames.
            if (floorAdapter == null) {


                // When the selected floor is not among the names, the fallback matches
                // getShowingMinFloor: the last name containing f, else the first containing b. If
                // neither exists, selectedFloor keeps its old value.
                if (!floorNames.contains(selectedFloor)) {
                    boolean livecontains = false;
                    for (int i = floorNames.size() - 1; i >= 0; i--) {
                        if (floorNames.get(i).toLowerCase().contains("f")) {
                            livecontains = true;
                            selectedFloor = floorNames.get(i);
                            Logger.log("cg", "onCameraMove selectFloor5=" + selectedFloor);
                            break;
                        }

                    }

                    if (!livecontains) {
                        for (int m = 0; m < floorNames.size(); m++) {

                            if (floorNames.get(m).toLowerCase().contains("b")) {

                                selectedFloor = floorNames.get(m);

                                Logger.log("cg", "onCameraMove selectFloor6=" + selectedFloor);

                                break;
                            }
                        }
                    }

                }


                // A pick from the list becomes the selected floor and triggers an overlay refresh,
                // so its tiles replace the previous floor's at once.
                floorAdapter = new FloorAdapter(floorNames, activity, new FloorAdapter.OnFloorSelectedListener() {
                    @Override
                    public void onFloorSelected(String floor) {
                        selectedFloor = floor;
                        // Choosing the beacon floor, or any floor while the beacon floor is empty,
                        // clears the user-change flag.
                        if (floor.equals(MyApplication.getInstance().getBeaconFloor()) || MyApplication.getInstance().getBeaconFloor().equals("")) {
                            floorChangedByUser = false;
                        } else {
                            floorChangedByUser = true;
                        }
                        floorAdapter.selectFloor(selectedFloor);
                        refreshTileOverlays();
                    }
                });
                floorListView.setAdapter(floorAdapter);
                // selectFloor returns the row position of the floor, used to scroll the list to
                // it.
                int position = floorAdapter.selectFloor(selectedFloor);

                floorListView.requestFocusFromTouch();
                floorListView.setSelection(position);
            } else {
                // Later shows re-select only when the current floor has dropped out of the names;
                // the adapter is refreshed in either case.
                if (!floorNames.contains(selectedFloor)) {
                    boolean livecontains = false;
                    for (int i = floorNames.size() - 1; i >= 0; i--) {
                        if (floorNames.get(i).toLowerCase().contains("f")) {
                            livecontains = true;
                            selectedFloor = floorNames.get(i);
                            Logger.log("cg", "onCameraMove selectFloor5=" + selectedFloor + "floors.size=" + floorNames.size());

                            break;
                        }

                    }

                    if (!livecontains) {
                        for (int m = 0; m < floorNames.size(); m++) {

                            if (floorNames.get(m).toLowerCase().contains("b")) {

                                selectedFloor = floorNames.get(m);

                                Logger.log("cg", "onCameraMove selectFloor6=" + selectedFloor);

                                break;
                            }
                        }
                    }
                    int position1 = floorAdapter.selectFloor(selectedFloor);

                    floorListView.requestFocusFromTouch();
                    floorListView.setSelection(position1);
                }

                floorAdapter.notifyDataSetChanged();
            }
        } else {
            // Hides the picker when there are no names or showing was not asked for.
            floorView.setVisibility(View.GONE);
            floorListShown = false;
        }


        if (floorListView != null) {
            floorListView.setFocusable(true);
            floorListView.requestFocus();
        }

    }

    /**
     * Returns the camera to the view onMapReady opened with, using the VIP coordinates stored
     * then, and redraws the markers; their own framing follows when any point is located. Requires
     * the map to be ready.
     */
    public void moveCameraToDefault() {
        if (vipLatitude != 0.0 && vipLongitude != 0.0) {
            LatLng latLng = new LatLng(vipLatitude, vipLongitude);

            updateMinZoomAt(vipLatitude,vipLongitude);

            CameraPosition mCameraPosition = new CameraPosition.Builder()
                    .target(latLng).zoom(minZoom != 0 ? minZoom+1 : 17)
                    .bearing(1).tilt(0).build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
        } else {
            LatLng latLng = new LatLng(39, -100);
            CameraPosition mCameraPosition = new CameraPosition.Builder()
                    .target(latLng).zoom(4)
                    .bearing(1).tilt(0).build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
        }

        showMusterPoints(musteringEvent);
    }

    /**
     * Runs on each camera move and after each floor pick. Order matters: the region is refreshed
     * first because the visibility helpers reuse it, and a default floor is chosen before floors
     * are compared. selectedFloor is settled before the overlay loop, which keeps tiles only for
     * entries whose label equals it. Any exception is logged and ends the refresh, leaving
     * overlays as they were at that point.
     */
    public void refreshTileOverlays() {
        try {
            visibleRegion = googleMap.getProjection().getVisibleRegion();
            Logger.log("cg", "onCameraMove1" + (visibleRegion != null));

            if (visibleRegion == null)
                return;

            if (selectedFloor.equals("")) {//第一次为空
                selectedFloor = getShowingMinFloor(visibleRegion);
            }


            // Both lists use the region just fetched and the current zoom.
            Vector<String> floors = getVisibleFloors();
            Vector<String> buildingIds = getVisibleBuildingIds();

            Logger.log("cg", "onCameraMove mbtilesBuildings=" + mbtilesBuildings.size());

            if (!floorNames.equals(floors)) {//不相等就说明取了不一样的楼层
                boolean needShow = floors.size() > 0;
                // For each visible building, the selection may move down to that building's lowest
                // above-ground floor, or to its highest basement when it has none above ground.
                if (buildingIds.size() > 0) {
                    for (int b = 0; b < buildingIds.size(); b++) {
                        String buildingId = buildingIds.get(b);

                        String floor = "";
                        if (minFloorByBuilding.size() > 0 && minFloorByBuilding.get(buildingId) != null) {
                            floor = minFloorByBuilding.get(buildingId);
                        } else if (maxBasementByBuilding.size() > 0 && maxBasementByBuilding.get(buildingId) != null) {
                            floor = maxBasementByBuilding.get(buildingId);
                        }

                        try {

                            int floor_i = 0;
                            int selectFloor_i = 0;


                            // Labels become signed numbers: 3F is 3, B2 is -2, anything else 0.
                            // Selected 2F against a building whose lowest floor is 1F gives 1 < 2,
                            // so 1F is selected; a building with only B1 and B2 gives -1 and
                            // selects B1. Selected B3 against 1F gives 1 > -3 and keeps B3. A
                            // label that does not parse skips that building.
                            if (floor.toLowerCase().contains("f")) {
                                floor_i = Integer.parseInt(floor.toLowerCase().replace("f", ""));
                            } else if (floor.toLowerCase().contains("b")) {
                                floor_i = Integer.parseInt("-" + floor.toLowerCase().replace("b", ""));
                            }


                            if (selectedFloor != null && selectedFloor.toLowerCase().contains("f")) {

                                selectFloor_i = Integer.parseInt(selectedFloor.toLowerCase().replace("f", ""));
                            } else if (selectedFloor != null && selectedFloor.toLowerCase().contains("b")) {

                                selectFloor_i = Integer.parseInt("-" + selectedFloor.toLowerCase().replace("b", ""));
                            }

                            if (floor_i < selectFloor_i) {
                                selectedFloor = floor;
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                // floorNames is refreshed before updateFloorList, which reads it.
                floorNames.clear();
                floorNames.addAll(floors);
                if (floorAdapter != null) {
                    int position = floorAdapter.selectFloor(selectedFloor);
                    floorListView.requestFocusFromTouch();
                    floorListView.setSelection(position);
                    floorAdapter.notifyDataSetChanged();
                }

                updateFloorList(needShow, buildingIds);

            } else {
                // Same floors as last time: only sync visibility. The view is hidden when nothing
                // is in view, and reshown through updateFloorList when floors appear while it is
                // hidden.
                boolean needShow = floors.size() > 0;
                if (!needShow && floorView.getVisibility() == View.VISIBLE) {
                    floorView.setVisibility(View.GONE);
                    floorListShown = false;
                } else if (needShow && floorView.getVisibility() == View.GONE) {

                    updateFloorList(needShow, buildingIds);
                }
            }


            // Overlay pass: each floor entry of each building is checked against the region on its
            // own.
            for (int m = 0; m < mbtilesBuildings.size(); m++) {
                Group group = mbtilesBuildings.get(m);
                String buildingId = group.getGroupName();
                List<DataPoint> dataPoints = group.getEntries();
                for (int i = 0; i < dataPoints.size(); i++) {
                    DataPoint dataPoint = dataPoints.get(i);
                    double[] values = dataPoint.getValues();
                    int minzoom = dataPoint.getStartIndex();
                    int maxzoom = dataPoint.getEndIndex();
                    String floor = dataPoint.getLabel();
                    // The map id parsed from map_id travels in the timestamp field.
                    long mapId = dataPoint.getTimestamp();
                    List<LatLng> points = new ArrayList<>();
                    LatLng point0 = new LatLng(values[1], values[0]);
                    LatLng point1 = new LatLng(values[3], values[2]);
                    points.add(point0);
                    points.add(point1);

                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    for (LatLng point : points) {
                        boundsBuilder = boundsBuilder.include(point);
                    }
                    LatLngBounds latLngBounds = boundsBuilder.build();
                    boolean isInVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, latLngBounds);
                    Logger.log("cg", "onCameraMove isInVisibleLatlngBounds=" + isInVisibleLatlngBounds + "buildingId=" + buildingId + "floor=" + floor + "selectFloor=" + selectedFloor);

                    if (isInVisibleLatlngBounds) {
                        Logger.log("cg", "onCameraMove isInVisibleLatlngBounds=true");

                        if (!buildingIds.contains(buildingId)) {
                            buildingIds.add(buildingId);
                        }

                        Logger.log("cg", "onCameraMove addTileProvider1 selectFloor=" + selectedFloor + " floor=" + floor);
                        // An overlay is added only when the entry is visible, has none yet, and is
                        // the selected floor. Example key: building A, map id 0, floor 1F and
                        // bounds 1.5, 2.5, 3.5, 4.5 give A01F1.52.53.54.5.
                        if (tileOverlays.get(buildingId + mapId + floor + values[0] + values[1] + values[2] + values[3]) == null && selectedFloor.equals(floor)) {
                            Logger.log("cg", "onCameraMove addTileProvider2");
                            // Copies captured by the tile provider, which builds URLs for this
                            // entry long after the loop has moved on.
                            String tileBuildingId = buildingId;
                            long tileMapId=mapId;
                            int tileBuildingIndex = m;
                            // 256 by 256 pixel tiles. Returning null means no tile for that
                            // coordinate.
                            UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
                                @Override
                                public URL getTileUrl(int x, int y, int zoom) {
                                    // The shared min zoom for this building, map id and floor
                                    // overrides the entry's own, so duplicate entries of one floor
                                    // all start drawing at the smallest min zoom, e.g. 15 rather
                                    // than 17. The entry's own max zoom always applies.
                                    if(minZoomByKey.get(tileBuildingId+"_"+tileMapId+"_"+floor)!=null){
                                        if (!isInRange(x, y, zoom, minZoomByKey.get(tileBuildingId+"_"+tileMapId+"_"+floor), maxzoom)) {

                                            Logger.log("cg", "TileProvider0 zoom=" + zoom);

                                            return null;
                                        }
                                    }else{
                                        if (!isInRange(x, y, zoom, minzoom, maxzoom)) {

                                            Logger.log("cg", "TileProvider0 zoom=" + zoom);

                                            return null;
                                        }
                                    }

                                    URL url = null;

                                    try {

                                        // Builds the tile request from column, row and zoom plus
                                        // building, floor and map id, and the token, short number
                                        // and client type held in Constants; type is always 1. A
                                        // malformed URL is logged and yields null, leaving that
                                        // tile blank.
                                        String urlString = Constants.MBTILES_REQ_API + "?cloumn=" + x + "&row=" + y + "&zoom=" + zoom + "&buildingId=" + tileBuildingId + "&floor=" + floor + "&token=" + Constants.online_token + "&userId=" + Constants.shortNum + "&resourceId=" + (int) Constants.clientType + "&type=1&mapId="+tileMapId;

                                        // the session token is masked before logging
                                        String safeUrlString = urlString.replace("&token=" + Constants.online_token, "&token=***");
                                        Logger.log("cg", "tesTileProvider" + tileBuildingIndex + " urlString=" + safeUrlString + "x=" + x + "y=" + y + "zoom=" + zoom);
                                        url = new URL(urlString);

                                    } catch (Exception e) {
                                        Logger.log("cg", "tesTileProvider1 error=" + e.toString());
                                        e.printStackTrace();

                                    }
                                    return url;
                                }
                            };

                            // Stored under the same key used to find it later, so the next camera
                            // move does not add a second overlay.
                            TileOverlay overlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
                            overlay.setVisible(true);
                            tileOverlays.put(tileBuildingId + tileMapId + floor + values[0] + values[1] + values[2] + values[3], overlay);
                            Logger.log("cg", "addTileProviderMap add buildingId=" + buildingId + "selectFloor=" + selectedFloor + "points=" + values[0] + values[1] + values[2] + values[3]);
                        } else {
                            // A visible entry that is no longer the selected floor loses its
                            // overlay: it is hidden, its tile cache is cleared, and it is removed
                            // from the map and dropped from the key map, so a later pick of that
                            // floor can add it again.
                            if (!selectedFloor.equals(floor) && tileOverlays.get(buildingId + mapId + floor + values[0] + values[1] + values[2] + values[3]) != null) {
                                Logger.log("cg", "addTileProviderMap remove1 buildingId=" + buildingId + "selectFloor=" + selectedFloor + "removedfloor=" + floor);
                                tileOverlays.get(buildingId + mapId + floor + values[0] + values[1] + values[2] + values[3]).setVisible(false);
                                tileOverlays.get(buildingId + mapId + floor + values[0] + values[1] + values[2] + values[3]).clearTileCache();
                                tileOverlays.get(buildingId + mapId + floor + values[0] + values[1] + values[2] + values[3]).remove();
                                tileOverlays.remove(buildingId + mapId + floor + values[0] + values[1] + values[2] + values[3]);

                            }
                        }
                    } else {
                        // Entries out of view lose their overlay the same way, whatever floor is
                        // selected.
                        if (tileOverlays.get(buildingId + mapId + floor + values[0] + values[1] + values[2] + values[3]) != null) {

                            Logger.log("cg", "addTileProviderMap remove1 buildingId=" + buildingId + "selectFloor=" + selectedFloor + "removedfloor=" + floor);
                            tileOverlays.get(buildingId + mapId + floor + values[0] + values[1] + values[2] + values[3]).setVisible(false);
                            tileOverlays.get(buildingId + mapId + floor + values[0] + values[1] + values[2] + values[3]).clearTileCache();
                            tileOverlays.get(buildingId + mapId + floor + values[0] + values[1] + values[2] + values[3]).remove();
                            tileOverlays.remove(buildingId + mapId + floor + values[0] + values[1] + values[2] + values[3]);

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
     * Only mode 1 lets updateFloorList show the floor view.
     */
    public void setFloorViewMode(int floorViewMode) {
        this.floorViewMode = floorViewMode;
    }

    /**
     * Sets minZoom to the min zoom of a floor entry whose bounds contain the point. Within a
     * building the first containing entry wins, but later buildings are still scanned, so where
     * buildings overlap the last one containing the point decides. If no entry contains the point,
     * minZoom keeps its value, usually the overall smallest from initVipMbtiles. Example: a point
     * inside building A's 1F entry with min zoom 17 sets 17, and callers then zoom to 18.
     */
    public void updateMinZoomAt(double latitude,double longitude){
        LatLng latLng = new LatLng(latitude, longitude);

        for (int m = 0; m < mbtilesBuildings.size(); m++) {
            Group group = mbtilesBuildings.get(m);

            String buildingId = group.getGroupName();

            List<DataPoint> dataPoints = group.getEntries();
            for (int i = 0; i < dataPoints.size(); i++) {
                DataPoint dataPoint = dataPoints.get(i);
                double[] values = dataPoint.getValues();
                int minzoom = dataPoint.getStartIndex();
                int maxzoom = dataPoint.getEndIndex();
                String floor = dataPoint.getLabel();
                long mapId = dataPoint.getTimestamp();
                List<LatLng> points = new ArrayList<>();
                LatLng point0 = new LatLng(values[1], values[0]);
                LatLng point1 = new LatLng(values[3], values[2]);
                points.add(point0);
                points.add(point1);

                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                for (LatLng point : points) {
                    boundsBuilder = boundsBuilder.include(point);
                }
                LatLngBounds latLngBounds = boundsBuilder.build();

                boolean pointContains = latLngBounds.contains(latLng);
                if (pointContains) {
                    minZoom = minzoom;
                    break;

                }

            }

        }
    }
}
