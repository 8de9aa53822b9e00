package com.zallania.jalsatec.activity.myservice;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.SphericalUtil;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.FloorAdapter;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.DataPoint;
import com.zallania.jalsatec.entity.EventInfo;
import com.zallania.jalsatec.entity.Group;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.AreaOverlapUtil;
import com.zallania.jalsatec.utils.Constants;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import api.ChatCallback;

import logging.Logger;

public class SeeLocationActivity extends BaseFragmentActivity implements View.OnClickListener, ChatCallback {
	private GoogleMap googleMap;
	SupportMapFragment mapFragment;
	View infoWindowView;
	View contentView;
	View alertSenderView;
	View headerView;
	TextView titleView;
	ImageView floorSwitchButton;
	Marker alertMarker;
	Marker infoMarker;
	Marker destMarker;
	ListView floorListView;
	public static long alertId = 0;
	boolean autoFloorSelect = false;
	private boolean appFlag = false;
	VisibleRegion visibleRegion;
	List<EventInfo> locations = new ArrayList<EventInfo>();
	int alertLocationType = 0;
	public String senderBuildingId = "";
	public Map<String, String> floorMapping;
	FloorAdapter floorAdapter;
	Map<String, LatLng> buildingCenters = new HashMap<String, LatLng>();
	String previousFloor = "";
	int drawerState = 0;
	String currentFloor = "";
	Map<String, TileOverlay> tileOverlays = new HashMap<String, TileOverlay>();
	List<Group> buildings = new ArrayList<Group>();
	Vector<String> floorList;
	View floorPanelView;
	public Map<String, String> floorIdMap;
	ImageView changeMapTypeButton;
	ImageView autoTrackIcon;
	ImageView directionButton;
	List<Polygon> polygons;
	List<Circle> circles;
	List<Marker> markers;
	public Map<String, Integer> buildingMinZoom;

	/**
	 * Color.parseColor throws on a malformed colour string. circles and markers must be non-null
	 * before this is called.
	 */
	public void addCircleOverlay(GoogleMap googleMap, LatLng point,
								 double radius, double strokeWidth, String fillColor, String strokeColor
			, String builddingId, String floor, String title) {
		Circle circle = googleMap.addCircle(new CircleOptions().center(point)
				.radius(radius).strokeWidth((float) strokeWidth).strokeColor(Color.parseColor(strokeColor))
				.fillColor(Color.parseColor(fillColor)).clickable(true).zIndex(3));
		MarkerOptions options = new MarkerOptions().position(point);
		options.draggable(true);

		// A text label marker is added only for a non-empty title. The circle itself is always
		// recorded.
		if (!title.equals("")) {
			setTextMarkerIcon(options, title, builddingId, floor);
			Marker marker = googleMap.addMarker(options);
			markers.add(marker);
		}
		circles.add(circle);
	}

	/**
	 * drawerState 0 shows the map controls and 1 hides them. Any other value leaves them
	 * unchanged. currentGroup2 must be non-null.
	 */
	public void updateFloorButtons() {
		if (drawerState == 0) {
			floorSwitchButton.setVisibility(View.VISIBLE);
			ConcurrentHashMap<String, Alert> group =
					MainActivity.groupAlerts.get("" + ChatActivity.currentGroup2.getGroupId());
			if (group != null) {
				// Auto-track is offered only for type 3 while the group still holds this alert.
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

	public void updateSenderMarker() {
		// Only one marker is tracked, in priority order: alert, then info, then destination.
		LatLng point = null;
		if (alertMarker != null) point = alertMarker.getPosition();
		else if (infoMarker != null) point = infoMarker.getPosition();
		else if (destMarker != null) point = destMarker.getPosition();
		if (point != null) {
			// "me" is the center of the visible map area, not the device position. The arrow
			// points from the screen center toward the marker.
			LatLng me = googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
			boolean isPointOutContainMe = false;
			if (alertMarker != null) {
				isPointOutContainMe = AreaOverlapUtil.isInAreaCompassNotZero(googleMap, alertMarker, mapFragment);
			} else if (infoMarker != null) {
				isPointOutContainMe = AreaOverlapUtil.isInAreaCompassNotZero(googleMap, infoMarker, mapFragment);
			} else if (destMarker != null) {
				isPointOutContainMe = AreaOverlapUtil.isInAreaCompassNotZero(googleMap, destMarker, mapFragment);
			}
			// isInAreaCompassNotZero returning false means the marker is outside the visible area.
			// It is then hidden and only the arrow is shown.
			if (!isPointOutContainMe) {
				// Marker is off screen: hide it and point the direction arrow toward it
				CameraPosition cameraPosition = googleMap.getCameraPosition();
				Logger.log("SeeLocationActivity", "alertSenderMarker GONE");
				if (alertMarker != null) alertMarker.setVisible(false);
				else if (infoMarker != null) infoMarker.setVisible(false);
				else if (destMarker != null) destMarker.setVisible(false);
				// computeHeading gives degrees from north in -180..180; subtracting the camera
				// bearing makes it relative to the screen. Example: camera bearing 30, heading 100
				// gives 430, which as a rotation is 70. Only negative results are shifted, so
				// values from 0 up to 540 reach updateDirectionArrow.
				double bearing = SphericalUtil.computeHeading(me, point);
				bearing = 360 - cameraPosition.bearing + bearing;
				if (bearing < 0) bearing += 360;
				Logger.log("SeeLocationActivity", "point1 angle=" + bearing);
				updateDirectionArrow(bearing);
			} else {
				// Back in view: the hidden marker is shown again and the arrow view is hidden in
				// every branch.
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

	@Override
	public void onPositionUpdate(double lat, double lon, double time,
								 String message, String alert) {
		// The callback may arrive off the UI thread, so map work is posted to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					// A latitude or longitude of exactly 0.0 is treated as no fix and skipped.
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

	public void onCameraMoved() {
		String test = "test2";
		Logger.log("lu", "onCameraMove " + test + " zoom="
				+ googleMap.getCameraPosition().zoom);
		try {
			visibleRegion = googleMap.getProjection().getVisibleRegion();
			Logger.log("cg", "onCameraMove1" + (visibleRegion != null));
			if (visibleRegion == null) return;
			// Type 0 has no floor or indoor tile handling, so the camera move ends here.
			if (alertLocationType == 0) {
				return;
			}
			Vector<String> floors = getShowingFloors();
			int buildings_size = buildings.size();
			Logger.log("cg", "onCameraMove mbtilesBuildings=" + buildings_size);
			// This local list shadows the buildings field. The field's size was saved in
			// buildings_size above, and the tile loop below reads
			// SeeLocationActivity.this.buildings explicitly.
			Vector<String> buildings = getShowingBuildings();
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
			// Vector.equals compares both contents and order, so the same floors in a new order
			// count as a change.
			if (!floorList.equals(floors)) {
				if (autoFloorSelect) {
					if (buildings.size() > 0) {
						String key = buildings.get(0);
						// Auto-selection only replaces currentFloor when it is not among the
						// floors shown before this move. floorMapping wins over floorIdMap for the
						// first visible building.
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
								// This throws if locations is empty. The catch below keeps the
								// rest of the camera update running.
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
										// getPrice() is used as latitude and getLatitude() as
										// longitude, matching how buildingCenters is compared. The
										// exact double equality only matches a center built from
										// the same values.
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
					// Overlays are cleared and a new request is sent only when the list selection
					// differs from currentFloor. This stops every camera move from resending.
					if (!floorAdapter.getSelectedFloor().equals(currentFloor)) {
						if (floorList.contains(currentFloor)
								&& floorPanelView.getVisibility() == View.VISIBLE) {
							if (!previousFloor.equals("")
									&& !previousFloor
									.equals(currentFloor)) {
								// Overlays are cleared only when a previous floor was set and it
								// differs from the new one.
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
					int pos = floorAdapter.getFloorPosition(currentFloor);
					floorListView.requestFocusFromTouch();
					floorListView.setSelection(pos);
					floorAdapter.notifyDataSetChanged();
				}
				updateFloorViews(showFloor, buildings);
			} else {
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
					int pos = floorAdapter.getFloorPosition(currentFloor);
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
				// These final copies are captured by the anonymous tile provider, which runs
				// later, off the UI thread.
				final int buildingIndex = i;
				for (int j = 0; j < floorPoints.size(); j++) {
					DataPoint points = floorPoints.get(j);
					final double[] p = points.getBounds();
					final int minzoom = points.getMinZoom();
					final int maxzoom = points.getMaxZoom();
					final String floor = points.getFloor();
					final long mapId = points.getMapId();
					List<LatLng> point = new ArrayList<LatLng>();
					// The bounds array is read as longitude, latitude pairs: p[0],p[1] is one
					// corner and p[2],p[3] the other. The builder accepts the corners in either
					// order.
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
						// The overlay key is buildingId, mapId, floor and the four bounds values
						// joined with no separators. It must be built exactly the same way here,
						// at put and at every remove, or overlays are duplicated or never removed.
						if (tileOverlays.get(buildingId + mapId + floor + p[0] + p[1]
								+ p[2] + p[3]) == null) {
							if (currentFloor.equals(floor)) {
								Logger.log("cg", "onCameraMove addTileProvider2");
								UrlTileProvider tileProvider = new UrlTileProvider(256,
										256) {
									@Override
									public URL getTileUrl(int x, int y, int zoom) {
										// A per-building minimum zoom, keyed as
										// buildingId_mapId_floor with underscores, overrides the
										// data point's own minzoom. Returning null means no tile
										// is drawn for that x/y/zoom.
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
											// The token and user values are read on each tile
											// request, so later requests pick up their current
											// values.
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
									TileOverlay top = tileOverlays.get(buildingId + mapId + floor + p[0] + p[1]
											+ p[2] + p[3]);
									// Hide, drop cached tiles, remove, then forget the key, so a
									// later pass on this floor creates a fresh overlay.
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
		// With a null label point, only the polygon is drawn and recorded.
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

	@Override
	public void onBackPressed() {
		// Back first closes the info window, then the content view, and only then leaves the
		// screen.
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
					// A report whose duration equals shortNum and status equals clientType keeps
					// the service running, unless real-time location has already started. The
					// break leaves only the inner loop.
					if (UsersLocations.get(pKey).getDuration() == Constants.shortNum && UsersLocations.get(pKey).getStatus() == Constants.clientType) {
						if (!(MyApplication.relTimeLocationStarted)) {
							hasRelTimeLocations = true;
							break;
						}
					}
				}
			}
			// The location service stops only when no such report and no real-time location alert
			// remain.
			if (!hasRelTimeLocations && !(MyApplication.hasRelTimeLocationAlert())) {
				MyApplication.getInstance().stopLocationService();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ChatActivity.checkInPending = false;
		super.onBackPressed();
	}
}
