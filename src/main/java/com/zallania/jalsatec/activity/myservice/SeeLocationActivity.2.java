package com.zallania.jalsatec.activity.myservice;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.VisibleRegion;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.FloorAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.EventInfo;
import com.zallania.jalsatec.entity.Group;
import com.zallania.jalsatec.entity.DataPoint;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.AreaOverlapUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.SortUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ChatCallback;

import logging.DebugLog;
import logging.Logger;

public class SeeLocationActivity extends BaseFragmentActivity implements View.OnClickListener, ChatCallback {

	/**
	 * Fallback destination read from the intent extras, used when no pushed locations exist.
	 */
	double destLatitude;
	double destLongitude;
	
	String address = "";

	boolean autoFloorSelect = false;

	/**
	 * When set, the camera-idle callback shows the info window and then clears this flag.
	 */
	boolean infoWindowPending;

	/**
	 * Becomes true on the first camera-idle callback.
	 */
	boolean cameraIdle;

	FloorAdapter floorAdapter;

	Marker infoMarker;
	
	int calloutHeight = 0;

	int calloutWidth = 0;

	List<Marker> markers;

	/**
	 * The last locationJson payload applied, kept so an identical push can be skipped.
	 */
	String addressLine = "";
	
	/**
	 * The last overlay payload drawn by message 4, kept so an identical reply can be skipped.
	 */
	String cityName = "";

	public static long alertId = 0;

	String locationName = "";

	int alertLocationType = 0;

	List<EventInfo> locations = new ArrayList<EventInfo>();

	int drillMode = 0;

	Marker locationMarker;
	
	private GoogleMap googleMap;
	
	View mapTypeView;

	View infoWindowView;
	
	public String senderBuildingId = "";
	
	Map<String, LatLng> buildingCenters = new HashMap<String, LatLng>();
	
	ImageView floorSwitchButton;
	
	ImageView directionButton;
	
	View alertSenderView;
	
	View drawerHandleBar;

	ImageView compassImage;

	/**
	 * While true, pushed locations drive the selected floor. Gestures and the centering button
	 * turn it off.
	 */
	boolean autoTrackEnabled = true;

	ImageView autoTrackIcon;
	
	View floorPanelView;
	
	ListView floorListView;

	VisibleRegion visibleRegion;
	
	View closeInfoButton;

	ImageView satelliteMapButton;

	ImageView defaultMapButton;

	ImageView changeMapTypeButton;

	ImageView closeMapButton;
	
	TextView nameLabel;

	ImageView drawerArrowIcon;
	
	int drawerState = 0;
	
	LinearLayout drawerLayout;
	
	String currentFloor = "";
	
	/**
	 * The floor of the overlay set drawn last. Empty when nothing has been drawn or the set was
	 * building-wide.
	 */
	String previousFloor = "";
	
	List<Group> buildings = new ArrayList<>();
	
	SupportMapFragment mapFragment;
	
	long lastRefreshTime = 0;

	double radius = 0.0;
	
	Vector<String> floorNames;

	private ImageView backButton;

	TextView addressText;
	
	List<Polygon> polygons;
	
	List<Circle> circles;
	
	List<Polyline> polylines;
	
	private boolean appFlag = false;

	/**
	 * Static, so other components can post to it: 2 for a location update, 3 for a redraw, 4 for
	 * overlays, 5 for an overlay change, 6 for the info window and 7 for the sender marker.
	 */
	public static Handler locationHandler;
	
	private void initView() {
		initHeadView();

		initFloorViews();

		initBuildingViews();
		
		initSenderViews();

		updateLocationInfo();
		
		autoTrackIcon = (ImageView) findViewById(R.id.iv_auto_track_icon);
		
		ConcurrentHashMap<String, Alert> temp = MainActivity.alertMap.get(ChatActivity.currentGroup2.getGroupId() + "");
		if (temp != null) {
			Alert alert = temp.get(alertId + "");
			// The auto-track icon is shown only for type 3 and only while the alert is still in
			// the group's alert map.
			if (alert != null && alertLocationType == 3) {
				autoTrackIcon.setVisibility(View.VISIBLE);
				autoTrackIcon.setImageResource(R.mipmap.auto_track_on_icon);
			}
		}
		
		alertSenderView = findViewById(R.id.guide_view);
		alertSenderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				try {
					// The callout size is measured once, after the first layout. The listener
					// removes itself so later layouts keep that size.
					calloutHeight = alertSenderView.getHeight();
					calloutWidth = alertSenderView.getWidth();

					alertSenderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		compassImage = (ImageView) findViewById(R.id.iv_marker_icon);
		
		if (drillMode == 0) {
			compassImage.setImageResource(R.mipmap.alert_guide_icon);
		} else {
			compassImage.setImageResource(R.mipmap.drill_guide_icon);
		}
		
		drawerHandleBar = findViewById(R.id.map_content_view);
		drawerArrowIcon = (ImageView) findViewById(R.id.iv_drawer_icon);
		
		drawerLayout = (LinearLayout) findViewById(R.id.my_drawer_view);
		// Types 1 to 3 open the drawer at half height with the arrow pointing up. drawerState 0
		// marks that half-open state.
		if (alertLocationType == 1 || alertLocationType == 2 || alertLocationType == 3) {
			float drawerViewHeight = getResources().getDimension(R.dimen.alert_drawer_view_max_half_height);
			ViewGroup.LayoutParams layoutParams = drawerLayout.getLayoutParams();
			layoutParams.height = (int) drawerViewHeight;
			drawerLayout.setLayoutParams(layoutParams);
			
			drawerState = 0;
			drawerArrowIcon.setImageResource(R.mipmap.drawer_up_icon);
			drawerLayout.setVisibility(View.VISIBLE);
		} else {
			drawerLayout.setVisibility(View.GONE);
		}
		
		closeMapButton = (ImageView) findViewById(R.id.iv_close_map_type_pop);
		infoWindowView = findViewById(R.id.select_map_type_view);
		closeInfoButton = findViewById(R.id.select_map_type_bg_view);

		defaultMapButton = (ImageView) findViewById(R.id.iv_map_default);
		satelliteMapButton = (ImageView) findViewById(R.id.iv_map_satellite);
		defaultMapButton.setImageResource(R.mipmap.map_default);
		satelliteMapButton.setImageResource(R.mipmap.map_satellite_1);
		changeMapTypeButton = (ImageView) findViewById(R.id.iv_change_map_type);
	
		nameLabel = (TextView) findViewById(R.id.tv_non_alert_location_info);
		
		if(alertLocationType == 1) {
    		nameLabel.setText(R.string.non_building_location);
		} else if (alertLocationType == 2) {
			nameLabel.setText(R.string.non_sender_alert_location);
		} else if (alertLocationType == 3) {
			nameLabel.setText(R.string.non_sender_alert_location);
		}
		
		mapTypeView = findViewById(R.id.map_type_view);
		floorSwitchButton = (ImageView) findViewById(R.id.iv_my_location);
		directionButton = (ImageView) findViewById(R.id.iv_get_direction);

		locationHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 2:

						Bundle locationBundle = msg.getData();
						String locationJson = locationBundle.getString("locationJson");
	
						Logger.log("SeeLocationActivity", "update locationJson=" + locationJson);
	
						// Identical payloads are dropped so a repeated push does not rebuild
						// markers or request overlays again. A null payload is never treated as a
						// duplicate.
						if (locationJson != null && addressLine.equals(locationJson)) {
							return;
						}
	
						addressLine = locationJson;

						try {
							if (locationJson != null && !locationJson.equals("")) {
								// The list is replaced only for a non-empty payload. An empty or
								// null one keeps the previous entries.
								locations.clear();
								JSONArray jsonArray = new JSONArray(locationJson);
								if (jsonArray.length() > 0) {
									boolean floorFlag = false;
									for (int i = 0; i < jsonArray.length(); i++) {

										EventInfo entityInfo = new EventInfo();

										JSONObject jsonObject = jsonArray.getJSONObject(i);
										String locationName = "";
										try {
											locationName = jsonObject.getString("building_name");
										} catch (JSONException ex) {
											ex.printStackTrace();
										}
										
										double default_latitude = 0;
										double default_longitude = 0;
										if (jsonObject.has("group_default_latitude")) {
											default_latitude = jsonObject.getDouble("group_default_latitude");
										}
								
										if (jsonObject.has("group_default_longitude")) {
											default_longitude = jsonObject.getDouble("group_default_longitude");
										}
								
										if (jsonObject.has("mbtiles_building_scope")) {
											entityInfo.setRemark(jsonObject.getJSONArray("mbtiles_building_scope").toString());
										}

										String streetName = "";
										try {
											streetName = jsonObject.getString("location_name");
										} catch (JSONException ex) {
											ex.printStackTrace();
										}
	
										String streetCode = "";
										try {
											streetCode = jsonObject.getString("street_number");
										} catch (JSONException ex) {
											ex.printStackTrace();
										}
	
										String streetBuildingName = "";
										try {
											streetBuildingName = jsonObject.getString("street_name");
										} catch (JSONException ex) {
											ex.printStackTrace();
										}
	
										double lat = 0;
										try {
											lat = jsonObject.getDouble("latitude");
										} catch (JSONException ex) {
											ex.printStackTrace();
										}
										double lng = 0;
										try {
											lng = jsonObject.getDouble("longitude");
										} catch (JSONException ex) {
											ex.printStackTrace();
										}
										double radius = 0;

										if (jsonObject.has("accuracy")) {
											radius = jsonObject.getDouble("accuracy");
										}

										String floor = "";

										if (jsonObject.has("floor")) {
											floor = jsonObject.getString("floor");
										}

										double level = 0;

										if (jsonObject.has("radius")) {
											level = jsonObject.getDouble("radius");
										}

										long group_id = jsonObject.getLong("group_id");

										if (jsonObject.has("location_address") && jsonObject.getString("location_address") != null) {
											entityInfo.setSummary(jsonObject.getString("location_address"));
										}

										if (jsonObject.has("group_default_building_name") && jsonObject.getString("group_default_building_name") != null) {
											entityInfo.setNote(jsonObject.getString("group_default_building_name"));
										}

										if (jsonObject.has("group_default_address") && jsonObject.getString("group_default_address") != null) {
											entityInfo.setCategory(jsonObject.getString("group_default_address"));
										}

										if (jsonObject.has("location_update_time")) {
											entityInfo.setTimestamp(jsonObject.getLong("location_update_time"));
										}

										if (jsonObject.has("group_default_location_type")) {
											entityInfo.setLevel(jsonObject.getInt("group_default_location_type"));
										}
										
										entityInfo.setTitle(locationName);
										// The group default coordinates go to rating and score.
										// They are the fallback marker position when no entry
										// carries a usable fix.
										entityInfo.setRating(default_latitude);
										entityInfo.setScore(default_longitude);

										entityInfo.setName(streetName);

										// The fix is kept in odd slots: getPrice() returns the
										// "latitude" value and getLatitude() returns the
										// "longitude" value. The validity checks, the building
										// lookup and the directions button all read this pairing,
										// so change writers and readers together.
										entityInfo.setPrice(lat);
										entityInfo.setLatitude(lng);

										// The JSON "radius" value is kept through setLongitude.
										// The fix "accuracy" is kept through setDistance.
										entityInfo.setLongitude(level);

										entityInfo.setDescription(floor);

										entityInfo.setDistance(radius);

										// floorFlag latches true once any entry is on a floor
										// other than the current one, and it stays true for the
										// remaining entries. A failure in the visible-region check
										// is caught, and the entry's visible floor is then left
										// unset.
										if (!floor.equals(currentFloor)) {
											try {
												double boundLat = entityInfo.getPrice();
												double boundLng = entityInfo.getLatitude();

												LatLng latLng = new LatLng(boundLat, boundLng);
												if(AreaOverlapUtil.isLocationInBuilding(latLng, visibleRegion.latLngBounds)) {
													entityInfo.setVisibleFloor(floor);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											floorFlag = true;
										}

										// With auto-track on, currentFloor follows each entry in
										// turn, so the last entry in the payload decides the
										// selected floor.
										if (autoTrackEnabled) {
											currentFloor = floor;

											if (floorAdapter != null && floorListView != null && floorFlag) {
												if (!floorAdapter.getSelectedFloor().equals(currentFloor)) {
													if (floorNames.contains(currentFloor) && floorPanelView.getVisibility() == View.VISIBLE) {
														if (!previousFloor.equals("")) {
															if (!previousFloor.equals(currentFloor)) {
																clearOverlays();
															}
														}

														NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, currentFloor, 1);

													} else {
														if (!previousFloor.equals("")) {
															clearOverlays();
														}

														NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, "", 1);
													}
												}

												int index = floorAdapter.selectFloor(currentFloor);

												floorListView.requestFocusFromTouch();
												// No scroll is done for index 0, and none for a
												// negative index.
												if (index > 0) {
													floorListView.setSelection(index);
												}

												if (floorNames.contains(currentFloor) && floorPanelView.getVisibility() == View.VISIBLE) {
													if (!previousFloor.equals("")) {
														if (!previousFloor.equals(currentFloor)) {
															clearOverlays();
														}
													}

													NoticeSender.sendMapSafetyDate(group_id, alertId, currentFloor, 1);

												} else {
													if (!previousFloor.equals("")) {
														clearOverlays();
													}
													NoticeSender.sendMapSafetyDate(group_id, alertId, "", 1);
												}
											}
										}

										entityInfo.setShortName(streetBuildingName);
										entityInfo.setPhoto(streetCode);

										locations.add(entityInfo);
									}

									// Rebuilt on every update. Each location maps to the building
									// whose box contains it.
									buildingCenters.clear();	
									if(locations.size() > 0) {
										// Building data is reloaded when none is loaded yet, or
										// when the first entry of the first building has a zero
										// timestamp.
										if(buildings.size() == 0)	{
											refreshTitleAndMap();
										} else {
											try {
	    										List<DataPoint> entries = buildings.get(0).getEntries();
	    										
	    										if(entries.size() > 0 && entries.get(0).getTimestamp() == 0) {
	    											DebugLog.log("SeeLocationActivity", "updateMbtiles");
	    											refreshTitleAndMap();	
	    										}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										
										// Sorting happens before matching, so the last location in
										// this order decides senderBuildingId.
										Collections.sort(locations, SortUtils.alertLocationEntityComparator);
										
										for(int i = 0; i < locations.size(); i++) {
											double latitude = locations.get(i).getPrice();
											double longitude = locations.get(i).getLatitude();

											LatLng latLng = new LatLng(latitude, longitude);
											
											for(int j = 0; j < buildings.size(); j++) {
												Group group = buildings.get(j);
            
												List<DataPoint> entries = group.getEntries();
                                                String groupId = group.getGroupName();
                                                String groupName = groupId;
                                                
												for(int k = 0; k < entries.size(); k++) {
													DataPoint entry = entries.get(k);
													
													double[] values = entry.getValues();
													
													entry.getStartIndex();
													entry.getEndIndex();
													entry.getLabel();
													List<LatLng> pointList = new ArrayList<>();
													// values holds the box as [west lng, south lat, east
													// lng, north lat]. For example, {-122.42, 37.77,
													// -122.41, 37.78} gives corners (37.77, -122.42) and
													// (37.78, -122.41).
													LatLng bottomLeftLatLng = new LatLng(values[1], values[0]);
													LatLng topRightLatLng = new LatLng(values[3], values[2]);
													pointList.add(bottomLeftLatLng);
													pointList.add(topRightLatLng);
				
													LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                                                    
                                                    for (LatLng point : pointList) {
                                                    	boundsBuilder = boundsBuilder.include(point);
                                                    }
                                                    
                                                    if(AreaOverlapUtil.isLocationInBuilding(latLng, boundsBuilder.build()) ) {
                                                    	buildingCenters.put(groupName, latLng);
                                                    	senderBuildingId = groupName;
                                                    	
                                                    	Logger.log("cg", "mySenderBuildingId=" + senderBuildingId);
                                                    	// The break only leaves this building's box list. A
                                                    	// later building that also contains the point
                                                    	// overwrites senderBuildingId.
                                                    	break;	
                                                    }
												}
											}
										}
									}
								}
							}
						} catch (JSONException ex) {
							Logger.log("cg", "alert locationJson update error=" + ex.toString());
							ex.printStackTrace();
						}

						if(alertLocationType == 1 || alertLocationType == 2 || alertLocationType == 3) {
							boolean validFlag = false;
							
							for (int i = 0; i < locations.size(); i++) {
    							// A coordinate of exactly 0 on either axis counts as no fix, so
    							// points on the equator or the prime meridian are treated as
    							// missing.
    							if(locations.get(i).getPrice() != 0 && locations.get(i).getLatitude() != 0) {
    								validFlag = true;
    								break;
    							}
    						}
						
							updateLocationInfo();	
    							
							// For types 2 and 3 with no usable fix, the markers are redrawn at the
							// group default position, except when the default location type is 2.
							if(!validFlag && (alertLocationType == 2 || alertLocationType == 3)) {
								if(locationMarker != null) {
									locationMarker.remove();
									locationMarker = null;
								}
								
								if(infoMarker != null) {
									infoMarker.remove();
									infoMarker = null;
								}
								
								if (locations.size() > 0) {
									Logger.log("SeeLocationActivity", "test default_location_type=" + locations.get(0).getLevel());

									if(locations.get(0).getLevel() != 2) {
										MarkerOptions locationMarkerOptions = new MarkerOptions();
    									
										locationMarkerOptions.draggable(false);
    									locationMarkerOptions
    											.position(new LatLng(locations.get(0).getRating(), locations.get(0).getScore()));

    									addRotatingMarker(locationMarkerOptions);
    									
										MarkerOptions markerOptions = new MarkerOptions();
        							
										markerOptions.draggable(false);
                    					markerOptions
                    							.position(new LatLng(locations.get(0).getRating(), locations.get(0).getScore()));

                    					addBuildingMarker(markerOptions);
									}
								}
							}
						}				
	
						// Before the map is ready only the data is updated. The map-ready callback
						// draws it later.
						if (googleMap != null) {
							updateLocation(locations, false);
						}
						
						break;
					case 3:
						updateLocation(locations, true);
						break;
					case 4:
						try {
							String data = msg.getData().getString("data");
							
							JSONObject jsonObject = new JSONObject(data);
							long id = jsonObject.getLong("id");
							int resultCode = jsonObject.getInt("resultCode");
							String floor = jsonObject.getString("floor");
							
							// Overlay replies for another alert, or for a floor that is no longer
							// current, are dropped. An empty floor marks a building-wide set that
							// is accepted on any floor.
							if (alertId == id) {
								if (floor.equals(currentFloor) || floor.equals("")) {
									if (resultCode == 1) {
										// cityName holds the last drawn payload. An identical
										// reply is skipped, so the overlays are not removed and
										// drawn again.
										if (cityName.equals(data)) {
											Logger.log("cg", "drawMap return");
											return;
										}

										// Each shape is removed from the map before its list entry
										// is dropped. Dropping only the list entry would leave the
										// shape drawn.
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
										
										while (markers.size() > 0) {
											markers.get(0).remove();
											markers.remove(0);
										}
										
										Logger.log("cg", "drawMap 1");
										
										JSONObject result = jsonObject.getJSONObject("data");
										JSONArray features = result.getJSONArray("features");
										
										for (int i = 0; i < features.length(); i++) {
											JSONObject featureObject = features.getJSONObject(i);
											
											JSONObject geometryObject = featureObject.getJSONObject("geometry");
											String type = geometryObject.getString("type");

											List<LatLng> latLngs = new ArrayList<>();
											
											// Coordinates are [lng, lat] pairs, as in GeoJSON. A
											// Point holds one pair and a LineString holds a list.
											// Any other type is nested one level deeper, and those
											// rings are flattened into one vertex list.
											if(geometryObject.has("coordinates")) {
												if (type.equals("Point")) {
										  			JSONArray coordinates = geometryObject.getJSONArray("coordinates");
													
										  			double lat = coordinates.getDouble(1);
													double lng = coordinates.getDouble(0);
														
													LatLng latLng = new LatLng(lat, lng);
													latLngs.add(latLng);
												} else if (type.equals("LineString")) {
													JSONArray coordinates = geometryObject.getJSONArray("coordinates");
									
													for (int j = 0; j < coordinates.length(); j++) {
														JSONArray coordinate = coordinates.getJSONArray(j);
														
														double lat = coordinate.getDouble(1);
														double lng = coordinate.getDouble(0);
														
														LatLng latLng = new LatLng(lat, lng);
														latLngs.add(latLng);
													}
												} else {
													JSONArray coordinates = geometryObject.getJSONArray("coordinates");
											
													for (int j = 0; j < coordinates.length(); j++) {
														JSONArray coordinate = coordinates.getJSONArray(j);
														
														for(int k = 0; k < coordinate.length(); k++) {
															JSONArray c = coordinate.getJSONArray(k);
															double lat = c.getDouble(1);
															double lng = c.getDouble(0);
															
															LatLng latLng = new LatLng(lat, lng);
															latLngs.add(latLng);
														}
													}
												}
											}
											
											Logger.log("cg", "drawMap 2 latLngs=" + latLngs.size());
											
											JSONObject propertiesObject = featureObject.getJSONObject("properties");
											
											String shape = "";
											
											if (propertiesObject.has("shape")) {
												shape = propertiesObject.getString("shape");
											}
											
											Logger.log("cg", "drawMap 3 shape=" + shape);
											
											// A circle is centred on the first parsed vertex, so a
											// Circle feature needs Point geometry. An empty vertex
											// list throws here and aborts the remaining features.
											if (shape.equals("Circle")) {
												double circleRadius = propertiesObject.getDouble("radius");
												String name = propertiesObject.getString("name");
											
												double strokeWidth = propertiesObject.getDouble("strokeWidth");
												String strokeColor = propertiesObject.getString("strokeColor");
												String hexStrokeColor = toHexColor(strokeColor);
												
												String fillColor = propertiesObject.getString("fillColor");
												String hexFillColor = toHexColor(fillColor);
												
												String fontColor = propertiesObject.getString("fontColor");
												String hexFontColor = toHexColor(fontColor);
												
												String fontBgColor = propertiesObject.getString("fontBgColor");
												String hexFontBgColor = toHexColor(fontBgColor);
												
												addCircleOverlay(googleMap, latLngs.get(0), circleRadius, strokeWidth, hexFillColor, hexStrokeColor, hexFontColor, hexFontBgColor, name);
											} else if (shape.equals("Rectangle") || shape.equals("Polygon")) {
												JSONArray center = propertiesObject.getJSONArray("center");
												double centerLat = center.getDouble(1);
												double centerLng = center.getDouble(0);
												LatLng centerLatLng = new LatLng(centerLat, centerLng);
												
												String name = propertiesObject.getString("name");
												
												double strokeWidth = propertiesObject.getDouble("strokeWidth");
												String strokeColor = propertiesObject.getString("strokeColor");
												String hexStrokeColor = toHexColor(strokeColor);
												
												String fillColor = propertiesObject.getString("fillColor");
												String hexFillColor = toHexColor(fillColor);
												
												String fontColor = propertiesObject.getString("fontColor");
												String hexFontColor = toHexColor(fontColor);
												
												String fontBgColor = propertiesObject.getString("fontBgColor");
												String hexFontBgColor = toHexColor(fontBgColor);
												
												addPolygonOverlay(googleMap, centerLatLng, latLngs, strokeWidth, hexFillColor, hexStrokeColor, hexFontColor, hexFontBgColor, name);
											} else if (type.equals("LineString")) {
												double strokeWidth = propertiesObject.getDouble("strokeWidth");
												String strokeColor = propertiesObject.getString("strokeColor");
												String hexStrokeColor = toHexColor(strokeColor);
												drawRoute(googleMap, latLngs, strokeWidth, hexStrokeColor);
											}
										}
										
										// This is set only after every feature is drawn. If
										// parsing fails midway, the old overlays are already gone
										// and the same payload can be retried.
										cityName = data;
										// previousFloor records which set is now on the map. The
										// callers compare against it to decide whether to clear
										// before requesting another.
										previousFloor = floor;
									}
								}
							}
						} catch (Exception e) {
							Logger.log("cg", "drawMap error=" + e.toString());
							e.printStackTrace();
						}
						
						break;
					case 5:
						try {
							String data = msg.getData().getString("data");
							
							JSONObject jsonObject = new JSONObject(data);
							long id = jsonObject.getLong("id");
							jsonObject.getInt("type");
							jsonObject.getLong("updateTime");
							String floor = jsonObject.getString("floor");
							if (alertId == id) {
								if (floor.equals(currentFloor) || floor.equals("")) {
									// A change notice carries no shapes; it only triggers a new
									// request. The request is building-wide when the notice has no
									// floor and either no floor is selected or the panel is
									// hidden. It is for the current floor when the panel is
									// visible and lists that floor. Otherwise it is building-wide.
									if (floor.equals("") && (floorPanelView.getVisibility() == View.GONE || currentFloor.equals(""))) {
										if (!previousFloor.equals("")) {
											clearOverlays();
										}
										
										NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, "", 1);
									} else if (floorPanelView.getVisibility() == View.VISIBLE && floorNames.contains(currentFloor)) {
										if (!previousFloor.equals("")) {
											if (!previousFloor.equals(currentFloor)) {
												clearOverlays();
											}
										}
										
										NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, currentFloor, 1);
									} else {
										if (!previousFloor.equals("")) {
											clearOverlays();
										}
										
										NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, "", 1);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						break;
					case 6:
						try {
							// The info window is reopened only after the camera has reported idle.
							// Nothing in this handler resets cameraIdle.
							if (infoMarker != null && !infoMarker.isInfoWindowShown() && cameraIdle) {
								Logger.log("SeeLocationActivity", "onInfoWindowClose4");
								infoMarker.showInfoWindow();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						break;
					case 7:
						try {
							updateSenderMarker();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						break;
				}
				super.handleMessage(msg);
			}
		};

		addressText = (TextView) findViewById(R.id.tv_location_info);
		// The plain address line is shown only for type 0. Types 1 to 3 use the drawer instead.
		if (address != null && !address.equals("") && alertLocationType == 0) {
			addressText.setVisibility(View.VISIBLE);
			addressText.setText(address);
		} else {
			addressText.setVisibility(View.GONE);
		}

		if (appFlag) {
			mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			if(mapFragment != null) {
				mapFragment.getMapAsync(new OnMapReadyCallback() {
	                @Override
	                public void onMapReady(GoogleMap map) {
	                    googleMap = map;
	                    
	                    if (googleMap != null) {
	                    	if (googleMap != null) {
	            			    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

	            			    UiSettings mapSettings;
								mapSettings = googleMap.getUiSettings();

								mapSettings.setTiltGesturesEnabled(false);
								mapSettings.setCompassEnabled(true);
								mapSettings.setMyLocationButtonEnabled(false);
	            			    
	            			    try {
	    							// In the maps API, setMyLocationEnabled is tied to location
	    							// permission. It is therefore called only when a location
	    							// permission is granted, and any exception is caught.
	    							if (ContextCompat.checkSelfPermission(SeeLocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(SeeLocationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
	    							    googleMap.setMyLocationEnabled(false);
	    						    }
	    						} catch (Exception e) {
	    							e.printStackTrace();
	    						}
	    						
	    						googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
	    						    @Override
	    						    public void onCameraIdle() {
	    						    	cameraIdle = true;
	    						    	Logger.log("SeeLocationActivity", "onCameraIdle");
	    					    		if (infoMarker != null && infoWindowPending) {
	    					    			infoMarker.showInfoWindow();
	    					    			infoWindowPending = false;
	    					    		}
	    						    }
	    						});
	    						
	    					    googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
	    						    @Override
	    						    public void onCameraMoveStarted(int i) {
										Logger.log("lu", "onCameraMoveStarted i=" + i);

										// Only user gestures turn auto-track off. Camera moves
										// made by the app keep it on.
										if (i == REASON_GESTURE) {
	    								    ConcurrentHashMap<String, Alert> temp = MainActivity.alertMap.get(ChatActivity.currentGroup2.getGroupId() + "");
	    								    if (temp != null) {
	    		 	    					    Alert alert = temp.get(alertId + "");
	    		 	    					    if (alert != null) {
	    		 	    						    if (alertLocationType == 3) {
													    // The toast appears only on the switch from on to
													    // off.
													    if (autoTrackEnabled) {
													    	Toast.makeText(SeeLocationActivity.this, R.string.auto_track_off_toast, Toast.LENGTH_SHORT).show();
													    }
	    		 	    						    	
	    		 	    						    	autoFloorSelect = true;
	    		 	    						    	
	    		 	    						    	lastRefreshTime = System.currentTimeMillis();
	    		 	    						    	
	    		    		 	    					// The icon for turning auto-track back on is shown
	    		    		 	    					// only while the drawer is half open.
	    		    		 	    					if(drawerState == 0) {
	    		    		 	    						autoTrackIcon.setVisibility(View.VISIBLE);
	    		    		 	    					}
	    		    		 	    					
	    		    		 	    					autoTrackEnabled = false;
	    		    		 	    					autoTrackIcon.setImageResource(R.mipmap.auto_track_off_icon);
												    } else {
	    		    		 	    					autoTrackIcon.setVisibility(View.GONE);
	    		    		 	    			    }
	    		 	    					    } else {
	    		    		 	    				autoTrackIcon.setVisibility(View.GONE);
	    		    		 	    			}
	    								    } else {
	    		    		 	    			autoTrackIcon.setVisibility(View.GONE);
	    		    		 	    		}
	    						        }
	    						    }
	    						});

	    					    googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
	    						    @Override
	    						    public void onCameraMove() {
	    						    	// The sender marker is refreshed on every camera frame,
	    						    	// not only when the camera settles.
	    						    	onCameraMoved();
										updateSenderMarker();
	    						    }
	    						});

	    					    floorSwitchButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The settings dialog does not stop this handler. The
										// permission request and the centering below still run.
										if(!Constants.isLocationEnabled() && !Constants.isArc) {
											MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SeeLocationActivity.this);

											builder.setMessageRes(R.string.open_gps_info);
											builder.setTitleRes(R.string.gps_dialog_title);
	
											builder.setPositiveButtonRes(R.string.open_gps_button, new DialogInterface.OnClickListener() {
												@Override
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
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});

											Dialog gpsDialog = builder.buildAlertDialog();
											gpsDialog.setCancelable(false);
											gpsDialog.show();
										}
	
										String[] mPermissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
										// From Android 12 on, the Bluetooth connect and scan
										// permissions are also requested when BLE location is
										// supported.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
											if (Constants.isSupportBLELocation) {
												mPermissionList = new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
											}
										}
	
										PermissionUtils.checkAndApplyfPermissionActivity(SeeLocationActivity.this, mPermissionList, 1);
	
										try {
											LatLng latLng = MyApplication.getInstance().getMyLatLngOrZero();
                                            
											double lat = latLng.latitude;
                                            double lng = latLng.longitude;

											// (0, 0) means no fix, so the camera moves only for a
											// real position.
											if(lat != 0 && lng != 0) {
												animateCameraTo(lat, lng, 17);
												showMyLocation(latLng, MyApplication.getInstance().getLocationAccuracyF());
												
												// Centering on the user turns auto-track off, the
												// same way a pan gesture does.
												ConcurrentHashMap<String, Alert> temp = MainActivity.alertMap.get(ChatActivity.currentGroup2.getGroupId() + "");
												if (temp != null) {
													Alert alert = temp.get(alertId + "");
													if (alert != null) {
														if (alertLocationType == 3) {
															if (autoTrackEnabled) {
																Toast.makeText(SeeLocationActivity.this, R.string.auto_track_off_toast, Toast.LENGTH_SHORT).show();
															}
												
															autoFloorSelect = true;
												
															lastRefreshTime = System.currentTimeMillis();
												
															if(drawerState == 0) {
																autoTrackIcon.setVisibility(View.VISIBLE);
															}
												
															autoTrackEnabled = false;
															autoTrackIcon.setImageResource(R.mipmap.auto_track_off_icon);
														} else {
															autoTrackIcon.setVisibility(View.GONE);
														}
													} else {
														autoTrackIcon.setVisibility(View.GONE);
													}
												} else {
													autoTrackIcon.setVisibility(View.GONE);
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
	    					  
	    					    directionButton.setOnClickListener(new View.OnClickListener() {
	    							@Override
	    							public void onClick(View v) {
	    								double latitude;
	    								double longitude;
	    								
	    								// The loop leaves the last entry of the sorted list as the
	    								// destination. The intent extras are used only when there
	    								// are no entries.
	    								if (locations.size() > 0) {
	    	                            	latitude = 0;
	    	                            	longitude = 0;
	    	                            	
	   	    	            				for (int i = 0; i < locations.size(); i++) {
	   	    	            					EventInfo entityInfo = locations.get(i);
	   	    	            					latitude = entityInfo.getPrice();
	   	    	            					longitude = entityInfo.getLatitude();
	   	    	            					entityInfo.getLongitude();
	   	    	            				}
	    	                            } else {
	    	                            	latitude = destLatitude;
	    	                            	longitude = destLongitude;
	    	                            }
	    								
	    								Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude);

	    								Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
	    								// The intent is pinned to the Google Maps app. If that app
	    								// cannot handle it, startActivity throws and the error
	    								// dialog is shown.
	    								mapIntent.setPackage("com.google.android.apps.maps");

	    								try {
	    									startActivity(mapIntent);
	    								} catch (Exception e) {
	    									e.printStackTrace();
	    									Log.i("cg", "start Map error=" + e.toString());
	    									MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SeeLocationActivity.this);

	    									builder.setMessageRes(R.string.SendAlertLocation_str5);
	    									builder.setTitleRes(R.string.dialog_title);
	    									builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
	    										@Override
	    										public void onClick(DialogInterface dialog, int which) {
	    											dialog.dismiss();
	    										}
	    									});
	    									builder.setNegativeHidden(true);
	    									builder.buildAlertDialog().show();
	    								}
	    							}
	    						});	

	    					    // With no pushed locations, the destination and radius come from
	    					    // the intent extras, and each one defaults to 0.
	    					    if (locations.size() == 0) {
	                    			if (googleMap != null) {
	                    				Intent intent = getIntent();
	                    				destLatitude = intent.getDoubleExtra("latitude", 0);
	                    				destLongitude = intent.getDoubleExtra("longitude", 0);
	                    				radius = intent.getDoubleExtra("radius", 0);
	                    				
	                    				showDestinationOnMap();
	                    			}
	                    		} else {
	                    			if (googleMap != null) {
	                    				// An empty floor on the first entry turns on automatic
	                    				// floor selection.
	                    				if (locations.get(0).getDescription().equals(""))	{
	                    					autoFloorSelect = true;
	                    				}
	                    				
	                    				updateLocation(locations, true);
	                    				
	                    				if(locationHandler != null) {
	        								locationHandler.sendEmptyMessageDelayed(1, 1000);
	        			        		}
	                    			}
	                    		}

	    					    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
	    						    @Override
	    						    public void onMapClick(LatLng point) {
	    						    	Logger.log("SeeLocationActivity", "onMapClick");
	    						    	
	    						    	if(drawerLayout.getVisibility() == View.VISIBLE) {
	    						    		drawerLayout.setVisibility(View.GONE);
	    						    		
	    						    		if(locationHandler != null) {
				    			        		// The sender marker is updated 200 ms after the
				    			        		// drawer changes, not at once.
				    			        		locationHandler.sendEmptyMessageDelayed(7, 200);
				    			        	}
	    					    		} else {
	    					    			if(alertLocationType == 1 || alertLocationType == 2 || alertLocationType == 3) {
		 	    						    	drawerLayout.setVisibility(View.VISIBLE);
		 	    						    	
		 	    						    	float drawerViewHeight = getResources().getDimension(R.dimen.alert_drawer_view_max_half_height);
		 	    								ViewGroup.LayoutParams layoutParams = drawerLayout.getLayoutParams();
		 	    								layoutParams.height = (int) drawerViewHeight;
		 	    								drawerLayout.setLayoutParams(layoutParams);
	    				 				    	
		 	    				 				drawerState = 0;
		 	    				 				drawerArrowIcon.setImageResource(R.mipmap.drawer_up_icon);
		 	    								
		 	    				 				if(locationHandler != null) {
				    			        			locationHandler.sendEmptyMessageDelayed(7, 200);
				    			        		}
	    				 				    }
	    					    		}
	    						    }
	    						});

	    					    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
	    						    @Override
	    						    public boolean onMarkerClick(final Marker marker) {
	    						    	Logger.log("SeeLocationActivity", "onMarkerClick1" + marker.getRotation());
	    						    	
	    						    	if(drawerLayout.getVisibility() == View.VISIBLE) {
	    						    		drawerLayout.setVisibility(View.GONE);
	    						    		
	    						    		if(locationHandler != null) {
				    			        		locationHandler.sendEmptyMessageDelayed(7, 200);
				    			        	}
	    					    		} else {
	    					    			if(alertLocationType == 1 || alertLocationType == 2 || alertLocationType == 3) {
		 	    						    	drawerLayout.setVisibility(View.VISIBLE);
		 	    						    	
		 	    						    	float drawerViewHeight = getResources().getDimension(R.dimen.alert_drawer_view_max_half_height);
		 	    								ViewGroup.LayoutParams layoutParams = drawerLayout.getLayoutParams();
		 	    								layoutParams.height = (int) drawerViewHeight;
		 	    								drawerLayout.setLayoutParams(layoutParams);
	    				 				    	
		 	    				 				drawerState = 0;
		 	    				 				drawerArrowIcon.setImageResource(R.mipmap.drawer_up_icon);
		 	    								
		 	    				 				if(locationHandler != null) {
				    			        			locationHandler.sendEmptyMessageDelayed(7, 200);
				    			        		}
	    				 				    }
	    					    		}
	    					    		
	    					    		// Returning false for the info marker keeps the map's
	    					    		// default click handling for it. Every other marker click
	    					    		// is consumed.
	    					    		if(marker.getId() != null && infoMarker != null && infoMarker.getId() != null &&
	    					    				marker.getId().equals(infoMarker.getId())) {
	    					    			Logger.log("SeeLocationActivity", "onMarkerClick2");
	    					    			return false;
	    					    		} else {
	    					    			return true;
	    					    		}
	    						    }
	    						});
	                    	}
	                    
	    					if (alertLocationType == 1 || alertLocationType == 2 || alertLocationType == 3) {
								boolean locationFlag = false;
								
	    						// Any entry with a usable fix removes the default-position
	    						// markers.
	    						for (int i = 0; i < locations.size(); i++) {
		    						if(locations.get(i).getPrice() != 0 && locations.get(i).getLatitude() != 0) {
			    						locationFlag = true;
			    						
			    						if(locationMarker != null) {
				    						locationMarker.remove();
				    						locationMarker = null;
				    					}
				    					
				    					if(infoMarker != null) {
				    						infoMarker.remove();
				    						infoMarker = null;
				    					}
			    						
				    					break;
			    					}
		    					}
	    						
	    						// Without a usable fix, the camera moves to the group default
	    						// position. For types 2 and 3 with a non-zero default, the default
	    						// markers are also drawn, unless the default location type is 2.
	    						if (!locationFlag && locations.size() > 0) {
	    							if (googleMap != null) {
	    								refreshMap(SeeLocationActivity.this, googleMap, locations.get(0).getRating(), locations.get(0).getScore());
										
	    						    	if ((locations.get(0).getRating() != 0 && locations.get(0).getScore() != 0) && (alertLocationType == 2 || alertLocationType == 3)) {
											if(locationMarker != null) {
	    										locationMarker.remove();
	    										locationMarker = null;
	    									}
	    									
	    									if(infoMarker != null) {
	    										infoMarker.remove();
	    										infoMarker = null;
	    									}
	    									
	    									if(locations.get(0).getLevel() != 2) {
												MarkerOptions locationMarkerOptions = new MarkerOptions();
                    				
	    										locationMarkerOptions.draggable(false);
	                    						locationMarkerOptions
	                    								.position(new LatLng(locations.get(0).getRating(), locations.get(0).getScore()));

	                    						addRotatingMarker(locationMarkerOptions);
	                    						
												MarkerOptions markerOptions = new MarkerOptions();
    							
	    										markerOptions.draggable(false);
		                    					markerOptions
		                    							.position(new LatLng(locations.get(0).getRating(), locations.get(0).getScore()));

		                    					addBuildingMarker(markerOptions);
	    									}
	    								}
	        						}
	    						}
							}
	    					
							// This requests the overlay set for what is shown: the current floor
							// when the floor panel is visible and lists it, the building-wide set
							// otherwise. Overlays are cleared first only when a different set was
							// drawn last; an empty previousFloor clears nothing.
							if(locations.size() > 0) {
	    						if(!currentFloor.equals("")) {
	    					    	if (floorNames.contains(currentFloor) && floorPanelView.getVisibility() == View.VISIBLE) {
	    					    		if (!previousFloor.equals("")) {
	    					    			if (!previousFloor.equals(currentFloor)) {
	    					        			clearOverlays();
	    					    			}
	    					    		}
	    					    		
	    					    		NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, currentFloor, 1);
	    					    	} else {
	    					    		if (!previousFloor.equals("")) {
	    					    			clearOverlays();
	    					    		}
	    					    		
	    					    		NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, "", 1);
	    					    	}
	    						} else {
	    							if (!previousFloor.equals("")) {
			    						clearOverlays();
			    					}
	    							
	    							NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, "", 1);
	    						}
				    		}
	                    }
	                }
	            });
			}
		}
	}
}
