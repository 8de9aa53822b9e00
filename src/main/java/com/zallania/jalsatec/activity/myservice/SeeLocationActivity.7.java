package com.zallania.jalsatec.activity.myservice;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.DataPoint;
import com.zallania.jalsatec.entity.EventInfo;
import com.zallania.jalsatec.entity.Group;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.AreaOverlapUtil;
import com.zallania.jalsatec.utils.Constants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ChatCallback;

import logging.Logger;

public class SeeLocationActivity extends BaseFragmentActivity implements View.OnClickListener, ChatCallback {
	private GoogleMap googleMap;
	private ImageView backButton;
	TextView address2;
	View rootView;
	double destLatitude;
	double destLongitude;

	String address2Str = "";
	String locationName = "";
	public static long alertId = 0;
	private boolean isAppInstalled_googlemap = false;
	List<EventInfo> locations = new ArrayList<EventInfo>();
	int alertLocationType = 0;
	public String senderBuildingId = "";
	Map<String, LatLng> buildingCenters = new HashMap<>();
	boolean autoTrackEnabled = true;
	int drillType = 0;
	long timeinterval5 = 0;
	long lastRefreshTime = 0;
	public static long lastRefreshTime2 = 0;
	boolean firstResume = true;
	double radius = 0;
	String fullAddress = "";

	int senderMarkerType = 0;
	List<Marker> targetMarkers = new ArrayList<>();
	List<Circle> targetCircles = new ArrayList<>();
	String currentFloor = "";
	List<Group> buildings = new ArrayList<>();
	List<Polygon> polygons3;
	List<Circle> circles3;
	List<Polyline> polylines3;
	List<Marker> markers3;

	Marker destMarker;
	Marker senderMarker;
	Marker locationMarker;
	Marker infoMarker;

	public void clearOverlays() {
		// The four overlay lists are not created by the field declarations and must be assigned
		// before this is called. Each shape is removed from the map before its list entry is
		// dropped.
		while (polygons3.size() > 0) {
			polygons3.get(0).remove();
			polygons3.remove(0);
		}
		while (circles3.size() > 0) {
			circles3.get(0).remove();
			circles3.remove(0);
		}
		while (polylines3.size() > 0) {
			polylines3.get(0).remove();
			polylines3.remove(0);
		}
		while (markers3.size() > 0) {
			markers3.get(0).remove();
			markers3.remove(0);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			ChatActivity.checkInPending = false;
			// stop send location service
			try {
				// The location service is kept only when some report matches this device's
				// shortNum and clientType while relTimeLocationStarted is false.
				Set<String> keys = MainActivity.userLocationMaps.keySet();
				Iterator keys1 = keys.iterator();
				String key;

				ConcurrentHashMap<String, LocationReport> userLocations;
				boolean needStopService = true;
				out: while (keys1.hasNext()) {
					key = (String) keys1.next();
					userLocations = MainActivity.userLocationMaps.get(key);
					Set<String> keysTmps4 = userLocations.keySet();
					Iterator keys3;

					keys3 = keysTmps4.iterator();
					String keyTmp2;

					while (keys3.hasNext()) {
						keyTmp2 = (String) keys3.next();

						LocationReport locationTmp = userLocations.get(keyTmp2);
						if (locationTmp.getShortNum() == Constants.shortNum
								&& locationTmp.getClientType() == Constants.clientType
								&& !MyApplication.relTimeLocationStarted) {
							needStopService = false;
							// The labeled break leaves both loops as soon as one matching report
							// is found.
							break out;

						}

					}

				}
				if (needStopService && !MyApplication.hasRelTimeLocationAlert())
					MyApplication.getInstance().stopLocationService();

			} catch (Exception e) {
				// Any failure during the scan, such as a missing map for a key, is swallowed, so
				// finish() still runs.
				e.printStackTrace();
			}
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// alertId is static and shared by every instance, so it is reset before the extras are
		// read and a value from an earlier screen cannot carry over.
		alertId = 0;
		isAppInstalled_googlemap = MyApplication.googlePlayAvailable;

		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		setContentView(R.layout.activity_seelocation);
		String locations = getIntent().getStringExtra("locationJson");
		alertLocationType = getIntent().getIntExtra("alert_location_type", 0);
		drillType = getIntent().getIntExtra("drillType", 0);
		alertId = getIntent().getLongExtra("alert_id", 0);
		lastRefreshTime2 = getIntent().getLongExtra("notice_id", 0);

		Logger.log("jdoe", "locationJson=" + locations + "alert_location_type=" + alertLocationType);

		if (locations != null && !locations.equals("")) {
			try {
				JSONArray array = new JSONArray(locations);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						EventInfo e = new EventInfo();
						JSONObject jsonObject = array.getJSONObject(i);
						// getString throws when building_name, location_name, street_number,
						// street_name, latitude or longitude is missing; the catch then ends
						// parsing, and entries already added stay in this.locations.
						String region_name = jsonObject.getString("building_name");
						double IndoorGPSlatitude = 0;
						if (jsonObject.has("group_default_latitude"))
							IndoorGPSlatitude = jsonObject.getDouble("group_default_latitude");
						double IndoorGPSlongitude = 0;
						if (jsonObject.has("group_default_longitude"))
							IndoorGPSlongitude = jsonObject.getDouble("group_default_longitude");
						if (jsonObject.has("mbtiles_building_scope")) {
							JSONArray array0 = jsonObject.getJSONArray("mbtiles_building_scope");
							e.setRemark(array0.toString());
						}
						String location_name = jsonObject.getString("location_name");
						String street_number = jsonObject.getString("street_number");
						String street_name = jsonObject.getString("street_name");
						double latitude = jsonObject.getDouble("latitude");
						double longitude = jsonObject.getDouble("longitude");
						String floor = "";
						if (jsonObject.has("floor"))
							floor = jsonObject.getString("floor");
						double accuracy = 0;
						if (jsonObject.has("accuracy"))
							accuracy = jsonObject.getDouble("accuracy");
						double radius = 0;
						if (jsonObject.has("radius"))
							radius = jsonObject.getDouble("radius");
						// required field: throws when missing
						jsonObject.getLong("group_id");
						if (jsonObject.has("location_address") && jsonObject.getString("location_address") != null)
							e.setSummary(jsonObject.getString("location_address"));
						if (jsonObject.has("group_default_building_name")
								&& jsonObject.getString("group_default_building_name") != null) {
							e.setNote(jsonObject.getString("group_default_building_name"));
						}

						if (jsonObject.has("group_default_address")
								&& jsonObject.getString("group_default_address") != null) {
							e.setCategory(jsonObject.getString("group_default_address"));
						}
						if (jsonObject.has("location_update_time")) {
							e.setTimestamp(jsonObject.getLong("location_update_time"));
						}

						if (jsonObject.has("group_default_location_type")) {
							e.setLevel(jsonObject.getInt("group_default_location_type"));
						}
						e.setTitle(region_name);
						e.setName(location_name);
						// EventInfo fields are reused for unrelated values: rating/score hold the
						// group default lat/lng, price/latitude hold the point's lat/lng,
						// longitude holds the radius, description holds the floor and distance
						// holds the accuracy. Every reader below depends on this mapping.
						e.setRating(IndoorGPSlatitude);
						e.setScore(IndoorGPSlongitude);
						e.setPrice(latitude);
						e.setLatitude(longitude);
						e.setDescription(floor);
						e.setDistance(accuracy);
						// When there are several entries, currentFloor keeps the floor of the last
						// one.
						currentFloor = floor;
						e.setLongitude(radius);

						e.setAvatar(street_name);
						e.setPhoto(street_number);
						this.locations.add(e);
					}
					if (this.locations.size() > 0) {
						for (int i = 0; i < this.locations.size(); i++) {
							// Built from price and latitude, which by the mapping above are the
							// latitude and longitude.
							LatLng p1 = new LatLng(this.locations.get(i).getPrice(),
									this.locations.get(i).getLatitude());
							for (int j = 0; j < buildings.size(); j++) {
								Group group = buildings.get(j);
								List<DataPoint> entries = group.getEntries();
								String groupName = group.getGroupName();

								for (int k = 0; k < entries.size(); k++) {
									DataPoint entry = entries.get(k);
									double[] values = entry.getValues();
									int startIndex = entry.getStartIndex();
									int endIndex = entry.getEndIndex();
									String label = entry.getLabel();

									List<LatLng> points1 = new ArrayList<LatLng>();
									// Entry values are ordered longitude, latitude, longitude,
									// latitude, so values must hold at least four numbers. The two
									// corners become a bounding box.
									LatLng p13 = new LatLng(values[1], values[0]);
									LatLng p2 = new LatLng(values[3], values[2]);
									points1.add(p13);
									points1.add(p2);

									LatLngBounds.Builder builder = new LatLngBounds.Builder();
									for (LatLng point : points1) {
										builder = builder.include(point);
									}
									if (AreaOverlapUtil.isLocationInBuilding(p1, builder.build())) {
										buildingCenters.put(groupName, p1);
										senderBuildingId = groupName;
										Logger.log("tmoss", "mySenderBuildingId=" + senderBuildingId);
										// This break only leaves the entry loop, so the other
										// groups are still checked; if several buildings contain
										// the point, the last match sets senderBuildingId.
										break;
									}
								}
							}
						}
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		if (alertId != 0) {
			loadAlertInfo();
			// Alert location types 1 to 3 request details for ChatActivity.currentGroup2, so that
			// group must already be set.
			if (alertLocationType == 1 || alertLocationType == 2 || alertLocationType == 3)
				NoticeSender.requestAlertDetail(ChatActivity.currentGroup2.getGroupId(), alertId);
		}

		address2Str = getIntent().getStringExtra("address");
		locationName = getIntent().getStringExtra("senderName");
		if (locationName == null)
			locationName = "";

		initView();
		refreshTitleAndMap();
		setupListeners();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		try {
			// The flag is set before the restart so the service restarts only once. An exception
			// is swallowed and the flag stays true.
			if (!MyApplication.relTimeLocationStarted) {
				MyApplication.relTimeLocationStarted = true;
				MyApplication.getInstance().restartLocationService();
			}
		} catch (Exception e) {
		}
		// Registered here and removed in onDestroy; the add and the remove must stay paired.
		ConfirmSendAlertActivity.activeInstances.add(this);

	}

	@Override
	protected void onDestroy() {
		ConfirmSendAlertActivity.activeInstances.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0) {

			switch (requestCode) {
			case 1:
				boolean resultFlag = true;
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						resultFlag = false;
						break;
					}
				}
				if (!resultFlag) {

					// If rationale is not shown for either location permission after a denial, the
					// system will not ask again, so the user is sent to the app's settings page.
					boolean locationFlag = ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.ACCESS_FINE_LOCATION);
					if (!locationFlag || !ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.ACCESS_COARSE_LOCATION)) {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
						builder.setMessage(R.string.permission_request_info5);
						builder.setTitle(R.string.dialog_title);

						builder.setPositiveButton(R.string.open_gps_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									Logger.log("bkim", "startActivity 1");
									Intent intent2 = new Intent();
									intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent2.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									intent2.setData(Uri.fromParts("package", getPackageName(), null));
									startActivity(intent2);
									Logger.log("bkim", "startActivity 2");
								} catch (Exception e) {
									Logger.log("bkim", "startActivity error=" + e.toString());
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						});

						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();

						// Returning here skips super, so the denial is not passed on after the
						// dialog is shown.
						return;
					}

				}
				break;

			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		// Set before super.onResume() so code run during the resume sees this activity as the
		// current context.
		Constants.mContext = this;
		if (backButton != null) {
			backButton.setFocusable(true);
			backButton.requestFocus();

		}
		try {
			if (firstResume) {
				// Recorded only on the first resume, not on later returns to this screen.
				timeinterval5 = System.currentTimeMillis();
				firstResume = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
		// finish() does not return early; the unread-count reset and message 5 are still sent.
		if (!Constants.isActive)
			finish();
		if (NoticeSender.messageHandler != null) {
			Message msg = new Message();

			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			NoticeSender.messageHandler.sendMessage(msg);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void animateToDestLocation() {

		MarkerOptions mко = new MarkerOptions();

		Logger.log("asmith", "animateLatLng");

		// Old targets are cleared first, so only one destination marker or circle exists at a
		// time.
		while (targetMarkers.size() > 0) {// remove target

			targetMarkers.get(0).remove();
			targetMarkers.remove(0);
		}
		while (targetCircles.size() > 0) {// remove target

			targetCircles.get(0).remove();
			targetCircles.remove(0);
		}

		senderMarkerType = -1;

		mко.draggable(false);
		double Destlatitude = destLatitude;
		double Destlongitude = destLongitude;
		// A destination of exactly 0,0 means "no destination", and nothing is drawn or moved.
		if (Destlatitude == 0 && Destlongitude == 0)
			;
		else {

			Logger.log("jdoe", "destlatitude=" + Destlatitude + "destlongitude=" + Destlongitude);

			LatLng latlng = new LatLng(Destlatitude, Destlongitude);

			// A radius of 0 draws a pin and a positive radius draws a circle. A negative radius
			// draws neither, but the camera still moves.
			if (radius == 0) {
				mко.position(latlng);
				setRedMarkerIcon(mко, locationName, R.mipmap.red_marker);

				Marker m = googleMap.addMarker(mко);
				targetMarkers.add(m);
			}
			Logger.log("jdoe", "radius=" + radius);
			if (radius > 0) {
				LatLng loc3 = new LatLng(destLatitude, destLongitude);
				CircleOptions circleOptions = new CircleOptions().fillColor(956248577).center(loc3).strokeWidth(3)
						.strokeColor(2026256174).radius(radius);
				Circle circle = googleMap.addCircle(circleOptions);
				targetCircles.add(circle);
			}

			float zoom = distanceToZoom(radius);
			// The zoom chosen for the floor overrides the distance-based zoom only when it is
			// positive.
			if (isPointInBuildings(destLatitude, destLongitude)) {
				float zoomTmp = getFloorAtLocation(destLatitude, destLongitude);
				if (zoomTmp > 0)
					zoom = zoomTmp;
			}
			Logger.log("jdoe", "test zoom2=" + zoom + "radius=" + radius);
			CameraUpdate cu_li = CameraUpdateFactory.newLatLngZoom(latlng, zoom);
			googleMap.animateCamera(cu_li);
			onCameraMoved();

		}

	}

	public void animateCameraTo(double latitude, double longitude, float zoom) {
		try {
			LatLng latlng = new LatLng(latitude, longitude);
			Logger.log("tmoss", "test zoom animateLatLng=" + zoom);

			CameraUpdate cu_li = CameraUpdateFactory.newLatLngZoom(latlng, zoom);
			googleMap.animateCamera(cu_li);
		} catch (Exception e) {
		}

	}

	public void updateLocation(List<EventInfo> locations, boolean isNeedUpdateZoom) {
		MarkerOptions mко;

		Logger.log("asmith", "animateLatLng");

		// With nothing drawn yet, the first update always sets the zoom, whatever the caller asked
		// for.
		if (targetMarkers.size() == 0 && senderMarker == null) {
			isNeedUpdateZoom = true;

		}
		while (targetMarkers.size() > 0) {// remove target

			targetMarkers.get(0).remove();
			targetMarkers.remove(0);
		}
		while (targetCircles.size() > 0) {// remove target

			targetCircles.get(0).remove();
			targetCircles.remove(0);
		}

		senderMarkerType = -1;

		if (locations.size() > 0) {
			// Only the first location is drawn.
			EventInfo destLocationInfo = locations.get(0);
			mко = new MarkerOptions();
			mко.draggable(false);
			double Destlatitude = destLocationInfo.getPrice();
			double Destlongitude = destLocationInfo.getLatitude();
			// This local radius hides the field, so it does not change the radius used by
			// animateToDestLocation.
			double radius = destLocationInfo.getLongitude();
			if (Destlatitude == 0 && Destlongitude == 0)
				;
			else {

				Logger.log("jdoe", "destlatitude=" + Destlatitude + "destlongitude=" + Destlongitude);

				LatLng latlng = new LatLng(Destlatitude, Destlongitude);
				// For types 2 and 3, or a single location that has a floor, the sender marker is
				// drawn instead of a pin or circle.
				if (alertLocationType == 2 || alertLocationType == 3
						|| (this.locations.size() == 1 && !this.locations.get(0).getDescription().equals(""))) {
					updateAlertSenderMarker();

				} else {
					if (radius == 0) {
						mко.position(latlng);
						setLocationMarkerIcon(mко);

						destMarker = googleMap.addMarker(mко);
						targetMarkers.add(destMarker);

					} else if (radius > 0) {
						LatLng loc3 = new LatLng(Destlatitude, Destlongitude);
						CircleOptions circleOptions = new CircleOptions().fillColor(956248577).center(loc3)
								.strokeWidth(3).strokeColor(2026256174).radius(radius);
						Circle circle = googleMap.addCircle(circleOptions);
						targetCircles.add(circle);
					}
				}

				// skip camera tracking within 30s of the last refresh for alert location types 2 and 3
				if ((System.currentTimeMillis() - lastRefreshTime >= 30 * 1000
						|| (alertLocationType != 2 && alertLocationType != 3)) && autoTrackEnabled) {
					float zoom = distanceToZoom(radius);
					if (isPointInBuildings(destLocationInfo.getPrice(), destLocationInfo.getLatitude())) {
						float zoomTmp = getFloorAtLocation(destLocationInfo.getPrice(),
								destLocationInfo.getLatitude());
						if (zoomTmp > 0)
							zoom = zoomTmp;
					}

					// A user zoom above 10 is kept. Otherwise the computed zoom is used, for
					// example after zooming out to 8.
					if (!isNeedUpdateZoom) {
						zoom = googleMap.getCameraPosition().zoom > 10 ? googleMap.getCameraPosition().zoom : zoom;

					}

					Logger.log("jdoe",
							"test zoom=" + zoom + "radius=" + radius + "isNeedUpdateZoom=" + isNeedUpdateZoom);
					CameraUpdate cu_li = CameraUpdateFactory.newLatLngZoom(latlng, zoom);
					googleMap.animateCamera(cu_li);

					Logger.log("jdoe", "radius=" + radius);
				} else {
					Logger.log("SeeLocationActivity", "update location return alert_location_type="+alertLocationType);
				}
			}

		}
		// The address row is shown only for location type 0 with a non-empty fullAddress.
		if (!fullAddress.equals("") && alertLocationType == 0) {
			address2.setVisibility(View.VISIBLE);
			address2.setText(fullAddress);
		} else {
			address2.setVisibility(View.GONE);

		}
		if (autoTrackEnabled) {
			onCameraMoved();
		}
	}

	float currentZoom;

	public void addRotatingMarker(MarkerOptions markerOptions) {
		styleScanMarker(markerOptions);
		locationMarker = googleMap.addMarker(markerOptions);
		locationMarker.setZIndex(0);
		final Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					// The loop stops once locationMarker is null or the activity is finishing. An
					// exception also stops it, because the next post is skipped.
					if (locationMarker == null || isFinishing())
						return;
					// currentZoom holds the rotation angle here: 1.6 degrees every 40 ms is 40
					// degrees per second, so a full turn takes 225 steps, or 9 s.
					currentZoom += 1.6f;
					locationMarker.setRotation(currentZoom);
					locationMarker.setZIndex(0);

					if (currentZoom >= 360) {
						currentZoom = 0f;

					}
					handler.postDelayed(this, 40);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	// check range
	public boolean isInRange(int version, int myVersion, int value, int min, int max) {
		// Both bounds are inclusive; only value, min and max decide the result.
		return value >= min && value <= max;
	}

	class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		@Override
		public View getInfoWindow(final Marker marker) {
			View view = null;
			if (marker != null && marker.getId() != null) {
				// A custom window is built only for infoMarker. Returning null lets the map use
				// getInfoContents and then its default window for other markers.
				if (infoMarker != null && infoMarker.getId() != null && marker.getId().equals(infoMarker.getId())) {
					view = getLayoutInflater().inflate(R.layout.alert_info_window_view, null);
					((ImageView) view.findViewById(R.id.iv_close_win)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View closeView) {
							Logger.log("SeeLocationActivity", "iv_close_win");
							marker.hideInfoWindow();
						}
					});
				}
			}
			return view;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	}

}
