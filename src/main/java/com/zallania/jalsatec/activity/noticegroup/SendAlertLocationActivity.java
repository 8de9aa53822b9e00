/*
 * Lets the user choose the location that an alert is sent from, on a Google map that can also show
 * indoor floor maps. The launching Intent supplies the building and sender coordinates, the indoor
 * floor data and fast-alert details; the activity then centres the map, follows the device fix
 * from MyApplication, and moves a single target marker when the user taps the map or picks a
 * Places autocomplete result. Indoor floors are parsed once into mbtilesBuildings. Each camera
 * move calls refreshTileOverlays, which chooses a floor, rebuilds the floor picker and adds or
 * removes URL tile overlays. A static uiHandler takes messages 1 to 5 from other code and from the
 * Places HTTP callback. "Next" returns coordinates, accuracy, address and floor through
 * setResult(1, data); onCreate must run initHeadView, initView, initLocationSearch and
 * initListener in that order, because each step uses views found by the ones before it.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.Status;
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
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.adapter.FloorAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.DataPoint;
import com.zallania.jalsatec.entity.EventInfo;
import com.zallania.jalsatec.entity.FastAlertInfo;
import com.zallania.jalsatec.entity.Group;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.entity.PlaceInfo2;
import com.zallania.jalsatec.entity.SelectedLocation;
import com.zallania.jalsatec.utils.AreaOverlapUtil;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.support.ViewCacheUtils;

import api.HttpCallback;
import logging.DebugLog;
import logging.Logger;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SendAlertLocationActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Static so that code outside this activity can post results here. initLocationSearch points
	 * it at this instance's handler, and onDestroy clears it only if it still refers to that
	 * handler.
	 */
	public static Handler uiHandler;

	/**
	 * Keeps this instance's own handler, so onDestroy can drop its queued messages and tell
	 * whether the static uiHandler has since been replaced by another instance.
	 */
	private Handler ownUiHandler;

	private static final int REQUEST_TIMEOUT_MS = 30 * 1000;

	final String TAG = "SendAlertLocationActivity";

	TextView leftTitleView;

	/**
	 * Shared builder for the single target marker. It is created only in onMapReady, so
	 * showMarkerAt, animateToLatLng, moveCameraTo and animateToLocation fail before the map is
	 * ready, and their catch blocks absorb that failure.
	 */
	private MarkerOptions markerOptions;
	AutocompleteSupportFragment placeAutocompleteFragment;
	TextView sendButton;
	ImageView backButton;
	ImageView mapTypeButton;
	ImageView mapDefaultButton;
	ImageView updateAddressButton;
	ImageView satelliteButton;

	View mapTypeView;
	View mapTypeBgView;
	ImageView closeMapTypeButton;
	private GoogleMap googleMap;

	ListView locationListView;
	View locationInfoView;
	TextView infoText;
	ContentDialog loadingDialog;

	HttpAPIUtils apiUtils;
	TextView searchResultInfo;
	ProgressBar progressBar;
	View searchResultView;
	/**
	 * Set in onMapReady when neither fine nor coarse location is granted. onResume and
	 * onRequestPermissionsResult read it to decide whether the map's location settings need to be
	 * applied again once permission arrives.
	 */
	boolean needLocationPermission = false;

	List<EventInfo> locationInfoList = new ArrayList<EventInfo>();
	LocationInfoAdapter locationInfoAdapter;

	/**
	 * Renders EventInfo rows with a name, an optional detail line and a tick image. A tap toggles
	 * a single selection, held in selectedInfo, and reports the change to the listener.
	 */
	private static class LocationInfoAdapter extends BaseAdapter {

		private LocationSelectListener listener;
		List<EventInfo> locations;

		Context context;

		/**
		 * Holds the values copied from the row last tapped. Rows compare their own getPrice value
		 * against both of its fields to decide whether to show the tick.
		 */
		private EventInfo selectedInfo = new EventInfo();

		public LocationInfoAdapter(Context aContext,
								   List<EventInfo> list, LocationSelectListener listener) {
			locations = list;
			context = aContext;
			this.listener = listener;
		}

		@Override
		public int getCount() {
			return locations.size();
		}

		/**
		 * Returns no item and a zero id. getView reads rows straight from locations by position,
		 * so these two methods are never needed for binding.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when the ListView recycles a row and inflates a new row only when
		 * none is offered. Every view is then rebound, so no text, visibility or click handler
		 * from an earlier row is left behind.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View newView = convertView;
			if (null == newView) {
				newView = LayoutInflater.from(context).inflate(R.layout.search_place_adapter_item, null);
			}

			TextView placeName = (TextView) ViewCacheUtils
					.findViewCached(newView, R.id.tv_address_name);

			ImageView imageView = (ImageView) ViewCacheUtils
					.findViewCached(newView, R.id.iv_location);

			TextView placeId = (TextView) ViewCacheUtils
					.findViewCached(newView, R.id.tv_address_name2);

			final EventInfo info = locations.get(position);

			placeName.setText(info.getAddressName());

			// The second text line is shown only for a non-null, non-empty detail. Otherwise it is
			// set to GONE, so the row shrinks to a single line.
			if (info.getAddressDetail() != null && !info.getAddressDetail().equals("")) {
				placeId.setVisibility(View.VISIBLE);
				placeId.setText(info.getAddressDetail());
			} else {
				placeId.setVisibility(View.GONE);
			}

			// Uses INVISIBLE rather than GONE for rows that are not selected, so the tick keeps
			// its space and the row layout does not shift when the selection moves.
			if (selectedInfo != null && selectedInfo.getPrice() == info.getPrice() && selectedInfo.getLatitude() == info.getPrice()) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.INVISIBLE);
			}

			// A new click listener is attached on every bind, so it always captures the EventInfo
			// currently at this position rather than the row the recycled view showed before.
			newView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (selectedInfo != null && selectedInfo.getPrice() == info.getPrice() && selectedInfo.getLatitude() == info.getPrice()) {
						// Tapping the row that is already selected zeroes both stored values and
						// reports onLocationCleared. Tapping any other row copies its getPrice
						// value into both fields and reports onLocationSelected.
						selectedInfo.setPrice(0);
						selectedInfo.setLatitude(0);

						listener.onLocationCleared();
					} else {
						selectedInfo.setPrice(info.getPrice());
						selectedInfo.setLatitude(info.getPrice());

						listener.onLocationSelected(info);
					}

					// Rebinds every visible row, so the tick disappears from the old row and
					// appears on the new one in a single pass.
					notifyDataSetChanged();
				}
			});

			return newView;
		}
	}

	/**
	 * Callback from LocationInfoAdapter to its owner: onLocationSelected gives the tapped row, and
	 * onLocationCleared is called when a second tap removes the selection.
	 */
	private interface LocationSelectListener {
		void onLocationSelected(EventInfo item);

		void onLocationCleared();
	}

	/**
	 * Returns a new bitmap resized to exactly newWidth by newHeight, with filtering on. For
	 * example, a 100x200 source scaled to 50x50 uses factors 0.5 and 0.25, so the aspect ratio is
	 * not kept.
	 */
	public Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
		int height = origin.getHeight();
		int width = origin.getWidth();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
				true);
		return newBM;
	}

	/**
	 * Equality that accepts null: two nulls are equal, and a null never equals a non-null.
	 * isBetterLocation uses it to compare provider names, which can be null.
	 */
	private boolean nullSafeEquals(String str1, String str2) {
		if (str1 == null) {
			return str2 == null;
		}

		return str1.equals(str2);
	}

	/**
	 * Makes the marker non-draggable and sets its icon to map_mark_icon, decoded from resources on
	 * every call and scaled to the marker dimension resources. Every target-marker method calls
	 * this just before addMarker.
	 */
	private void configureMarker(GoogleMap googleMap, MarkerOptions markerOptions,
								 String address, int imageId) {
		// 是否要拖来拖去
		markerOptions.draggable(false);
		Bitmap ic = BitmapFactory.decodeResource(getResources(),
				R.drawable.map_mark_icon);
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(scaleBitmap(
				ic,
				getResources().getDimensionPixelOffset(
						R.dimen.aelection_location_map_marker_width),
				getResources().getDimensionPixelOffset(
						R.dimen.aelection_location_map_marker_height))));
	}

	/**
	 * Binds the title bar and shows the right-hand button with the "Next" label. Its click is
	 * wired later in initListener through this activity's onClick.
	 */
	private void initHeadView() {
		updateAddressButton = (ImageView) findViewById(R.id.iv_address_update);
		backButton = (ImageView) findViewById(R.id.back_btn);
		sendButton = (TextView) findViewById(R.id.tv_send);

		leftTitleView = (TextView) findViewById(R.id.tv_common_left);

		TextView title = (TextView) findViewById(R.id.tv_common_title);
		title.setText(R.string.SendAlertLocation_str3);

		sendButton.setVisibility(View.VISIBLE);
		sendButton.setText(R.string.Next);
	}

	/**
	 * Centres the camera on the building from the Intent when both of its coordinates are
	 * non-zero. Otherwise it falls back to a wide country-level view at zoom 4.
	 */
	private void moveCameraToDefault(GoogleMap googleMap) {
		if (buildingLatitude != 0 && buildingLongitude != 0) {
			LatLng latLng2 = new LatLng(buildingLatitude, buildingLongitude);
			int zoom = 17;

			// Zooms one level past the smallest indoor zoom, so that floor tiles are already in
			// range. For example, a minZoom of 15 gives 16; with no indoor data the zoom stays at
			// 17.
			if (minZoom != 0) {
				zoom = minZoom + 1;

			}
			// 移动地图镜头到固定位置
			CameraPosition position2 = new CameraPosition.Builder()
					.target(latLng2).zoom(zoom).bearing(1).tilt(0)
					.build();
			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(position2));
		} else {
			//usa
			LatLng latLng2 = new LatLng(39.00, -100.00);

			// 移动地图镜头到固定位置
			CameraPosition position2 = new CameraPosition.Builder()
					.target(latLng2).zoom(4f).bearing(1).tilt(0)
					.build();
			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(position2));
		}
	}

	/**
	 * Replaces any loading dialog that is already showing, so that only one is tracked. Handler
	 * messages 2 and 3 act only while this dialog is still showing, so a cancelled dialog also
	 * cancels their follow-up.
	 */
	public void showLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.show();
	}

	/**
	 * Place search results rebuilt by handler message 4, with coordinates merged in from
	 * placeLocations.
	 */
	List<PlaceInfo2> placePredictions = new ArrayList<PlaceInfo2>();

	/**
	 * Maps each Place Details request URL to the location JSON text from its response. An empty
	 * string marks a request still pending, and "{}" marks a response that could not be parsed.
	 * The search counts as finished once no value is empty.
	 */
	HashMap<String, String> placeLocations = new HashMap<String, String>();

	public void initLocationSearch() {

		locationListView.setAdapter(locationInfoAdapter);

		// Callback for the Places HTTP requests. Autocomplete XML arrives in
		// getGooglePlaceSearchResult, which fires one details request per prediction; each details
		// reply lands in getGooglePlaceLocationByPlaceIdRes, and the last reply posts message 4
		// with the combined predictions.
		apiUtils = new HttpAPIUtils(new HttpCallback() {

			// JSON array text holding the placeName and placeId of every prediction from the
			// latest search. It is sent with message 4 once all the details replies are in.
			String placeJson = "";

			// accessToken carries the details response body, and url is matched against the keys
			// built in getGooglePlaceSearchResult, so both sides must produce exactly the same
			// string for the result to be stored.
			@Override
			public void getGooglePlaceLocationByPlaceIdRes(String accessToken, String url) {

				if (accessToken != null && !accessToken.equals("")) {
					try {

						JSONObject j2 = new JSONObject(accessToken);

						JSONObject j_geometry = null;
						JSONObject j_location = null;
						String place_id = "";
						// getJSONObject throws when "result" is missing, which sends control to
						// the catch block below rather than past the null check.
						JSONObject j_result = j2.getJSONObject("result");

						if (j_result != null) {
							if (j_result.has("geometry")) {
								j_geometry = j_result.getJSONObject("geometry");
								place_id = j_result.getString("place_id");

								// Stores the location only for URLs registered by the current
								// search, so a late reply from an earlier search adds no key. A
								// reply that parses but has no geometry or location leaves its
								// entry empty, and the check below keeps waiting for it.
								if ( (j_geometry != null) && (j_geometry.has("location") && placeLocations.get(url) != null) ) {

									j_location = j_geometry.getJSONObject("location");

									placeLocations.put(url,j_location.toString());

									Logger.log("alertloc",
											"getGooglePlaceLocationByPlaceIdRes2 locationObject="
													+ j_location + " place_id="
													+ place_id);
								}
							}
						}

					} catch (JSONException e) {
						// A parse failure turns a pending entry into "{}". That entry counts as
						// done, and message 4 later skips its coordinates when getDouble throws on
						// it.
						if ("".equals(placeLocations.get(url))) {
							placeLocations.put(url, "{}");
						}
						DebugLog.log("alertloc", "getGooglePlaceLocationByPlaceIdRes2 e=" + e.toString());
						e.printStackTrace();
					}

					// Checks every registered request. With three URLs registered and only two
					// filled in, one entry is still empty, isParseDone stays false, and no message
					// is sent yet.
					Iterator<String> requestUrl = placeLocations.keySet().iterator();

					boolean isParseDone = true;

					Logger.log("alertloc", "getGooglePlaceLocationByPlaceIdRes2 map size="
							+ placeLocations.size());

					while (requestUrl.hasNext()) {
						String k = requestUrl.next();
						Logger.log("alertloc", "getGooglePlaceLocationByPlaceIdRes2 map location="
								+ placeLocations.get(k));

						if (placeLocations.get(k).equals("")) {
							isParseDone = false;
						}
					}

					if (isParseDone && uiHandler != null) {
						Message m = new Message();
						m.getData().putString("placeJsonArray", this.placeJson);
						m.what = 4;
						uiHandler.sendMessage(m);
					}
				}

				super.getGooglePlaceLocationByPlaceIdRes(accessToken, url);
			}

			// Parses the autocomplete XML response with a pull parser. Each prediction element
			// yields a PlaceInfo2 whose title comes from description and whose address holds the
			// place_id text.
			@Override
			public void getGooglePlaceSearchResult(String result) {

				List<PlaceInfo2> predictionList = new ArrayList<PlaceInfo2>();
				XmlPullParser parser = Xml.newPullParser();
				PlaceInfo2 predictions = null;
				try {
					parser.setInput(new ByteArrayInputStream(result.getBytes()),
							"UTF-8");
					int type = parser.getEventType();

					predictionList.clear();
					// Dropping the previous search's URLs here keeps stale pending entries from
					// blocking the completion check for the new search.
					placeLocations.clear();

					while (type != XmlPullParser.END_DOCUMENT) {
						switch (type) {
						case XmlPullParser.START_TAG:

							if (parser.getName().equals("prediction")) {
								predictions = new PlaceInfo2();
							} else if (parser.getName().equals("description")) {

								// Advances from the start tag to its text event, so that getText
								// returns the element's content. The outer loop's next() then
								// moves on from there.
								try {
									type = parser.next();
								} catch (Exception e) {
									e.printStackTrace();
								}
								String name = parser.getText();

								if (null != name) {
									predictions.setTitle(name);
								}
								Logger.log("alertloc", "description=" + name);
							} else if (parser.getName().equals("place_id")) {

								try {
									type = parser.next();
								} catch (Exception e) {
									e.printStackTrace();
								}

								String addr = parser.getText();

								if (null != addr) {
									predictions.setAddress(addr);
								}
							}

							break;
						case XmlPullParser.END_TAG:

							// A prediction is added only when its closing tag is reached, so a
							// prediction element that is never closed is not included.
							if (parser.getName().equals("prediction")
									&& predictions != null) {
								predictionList.add(predictions);
							}

							break;
						default:
							break;
						}

						try {
							type = parser.next();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (XmlPullParserException e) {

					e.printStackTrace();
				}

				// Builds the JSON array sent with message 4. Each URL is registered as pending
				// before its request is sent, so the reply always finds its key. With no
				// predictions no request is made, and this path posts no message 4.
				JSONArray array = new JSONArray();

				try {
					for (int i = 0; i < predictionList.size(); i++) {
						PlaceInfo2 p = predictionList.get(i);

						JSONObject j = new JSONObject();
						j.put("placeName", p.getTitle());
						j.put("placeId", p.getAddress());
						array.put(j);

						// The Places key is read from the application meta-data entry
						// com.jalsatec.GOOGLE_PLACE_API_KEY. If the package lookup fails, the key
						// stays empty and is still placed in the URL.
						String key = "";
						try {
							ApplicationInfo appInfo = null;
							appInfo = MyApplication
									.getInstance()
									.getPackageManager()
									.getApplicationInfo(
											MyApplication.getInstance()
													.getPackageName(),
											PackageManager.GET_META_DATA);

							key = appInfo.metaData
									.getString("com.jalsatec.GOOGLE_PLACE_API_KEY");
						} catch (PackageManager.NameNotFoundException e) {

							e.printStackTrace();
						}

						String requestUrl ="https://maps.googleapis.com/maps/api/place/details/json?"
										+ "&key="
										+ key
										+ "&placeid="
										+ p.getAddress();

						placeLocations.put(requestUrl, "");
						Logger.log("alertloc", "searchGPSResult puyPlaceId="
								+ p.getAddress());
						apiUtils.getGooglePlaceLocationByPlaceId(p.getAddress());
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

				this.placeJson = array.toString();
				super.getGooglePlaceSearchResult(result);
			}

			// A failed request still posts message 4, with an empty array, so the progress bar is
			// hidden and the "no results" text is shown instead of waiting forever.
			@Override
			public void requestFailed(long closeTime) {

				if (uiHandler != null) {
					JSONArray array = new JSONArray();
					Message m = new Message();
					m.getData().putString("placeJsonArray", array.toString());
					m.what = 4;
					uiHandler.sendMessage(m);
				}

				super.requestFailed(closeTime);
			}
		});

		// Reads the launch extras. Missing coordinates default to 0, which the rest of the class
		// treats as "not set". Any exception here leaves the defaults in place.
		try {
			isSendFastAlert = getIntent().getBooleanExtra(
					"isSendFastAlert", false);

			buildingLatitude = getIntent().getDoubleExtra(
					"building_latitude", 0);
			buildingLongitude = getIntent().getDoubleExtra(
					"building_longitude", 0);
			senderLatitude = getIntent().getDoubleExtra("sender_latitude", 0);
			senderLongitude = getIntent().getDoubleExtra(
					"sender_longitude", 0);
			isAutoLocation = getIntent().getBooleanExtra(
					"isAutoLocation", false);
			senderFloor = getIntent()
					.getStringExtra("senderFloor");
			// A floor passed in by the caller becomes the initial selection. updateFloorList later
			// applies it again once that floor appears in the visible floor list.
			if (senderFloor != null && !senderFloor.equals("")) {
				selectedFloor = senderFloor;
			}

			Logger.log("loc", "senderFloor="+senderFloor+"building_latitude="+buildingLatitude+"building_longitude="+buildingLongitude+" isSendFastAlert="+isSendFastAlert);

			// The fast-alert entity and the multi-group flag are read only when the caller marked
			// this as a fast alert and actually supplied the entity.
			if (isSendFastAlert
					&& getIntent().getSerializableExtra(
					"fastAlertEntity") != null) {
				fastAlertEntity = (FastAlertInfo) getIntent()
						.getSerializableExtra("fastAlertEntity");
				isSelectMultiGroups = getIntent().getBooleanExtra(
						"isSelectMultiGroups", false);

			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		// Indoor floor data is parsed before the map callback is registered, so minZoom and the
		// floor tables are already filled in when onMapReady positions the camera.
		initVipMbtiles();

		// Dispatches on msg.what: 1 is a binary send result, 2 is completion after the loading
		// dialog, 3 is a JSON reply matched by sequence number, 4 is finished place search
		// results, and 5 refreshes the device location.
		uiHandler = ownUiHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Acts only while the loading dialog is showing. If the fast alert's group id,
				// lowercased and trimmed, is in MainActivity.pcGroupIds, it asks whether to open
				// the dialer before closing; otherwise it closes at once with result 1.
				if (msg.what == 2) {
					try {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();

							if (SendAlertActivity.fastAlert != null
									&& MainActivity.pcGroupIds.get((SendAlertActivity.fastAlert.getGroupId()).toLowerCase().trim()) != null) {

								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
										SendAlertLocationActivity.this);
								builder.setMessageRes(R.string.fast_alert_str9);
								builder.setTitleRes(R.string.fast_alert_str10);
								builder.setPositiveButtonRes(R.string.fast_alert_str11,
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													final DialogInterface dialog,
													int which) {
												dialog.dismiss();

												dial911();

												setResult(1);
												finish();

											}
										});
								builder.setNegativeButtonRes(R.string.cancel,
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												dialog.dismiss();

												setResult(1);
												finish();
											}
										});

								builder.setPositiveTextColor(getResources()
										.getColor(R.color.red));
								if (messageDialog != null
										&& messageDialog.isShowing()) {

									messageDialog.dismiss();
								}
								messageDialog = builder.buildAlertDialog();
								messageDialog.setCancelable(false);
								messageDialog.show();
							} else {
								setResult(1);

								finish();
							}
						}

					} catch (Exception e) {

					}
				} else if (msg.what == 1) {
					// The payload is a 2-byte record count followed by that many records, each
					// made of a 1-byte type, a 2-byte length and the value. For example, a count
					// of 2, then type 0x01 with length 1 holding 1, then type 0x02 with length 8,
					// gives a result of 1 and a notice id decoded from those 8 bytes.
					byte[] data = msg.getData().getByteArray("data");
					byte[] len = new byte[2];
					System.arraycopy(data, 0, len, 0, 2);
					int int_len = ByteUtil.bytesToShort(len, 0);
					int prefix = 2;
					byte b_result = 0;
					long noticeid = 0;
					// Every record is consumed in full, including types that are not handled,
					// because prefix must step past each value to reach the next record's header.
					if (int_len > 0) {
						for (int j = 0; j < int_len; j++) {
							byte[] b_tlvType = new byte[1];
							System.arraycopy(data, prefix, b_tlvType, 0, 1);
							prefix += 1;
							byte[] b_tlvLen = new byte[2];
							System.arraycopy(data, prefix, b_tlvLen, 0, 2);
							prefix += 2;
							int i_tlvLen = ByteUtil.bytesToShort(b_tlvLen, 0);
							byte[] b_tlvValue = new byte[i_tlvLen];
							System.arraycopy(data, prefix, b_tlvValue, 0, i_tlvLen);
							prefix += i_tlvLen;
							Logger.log("alertloc", "seq[0]=" + b_tlvType[0]);

							switch (b_tlvType[0]) {
								case 0x06:
									Logger.log("alertloc", "noticeType=" + b_tlvValue[0]);
									break;
								case 0x02:
									noticeid = ByteUtil.bytesToLong(b_tlvValue, 0);
									Logger.log("alertloc", "noticeId=" + noticeid);
									break;
								case 0x01:
									b_result = b_tlvValue[0];
									Logger.log("alertloc", "result=" + b_result);
									break;
							}
						}
					}


					// A result of 1 stores the notice id on alertEntity. Any other result,
					// including a payload with no type 0x01 record (b_result stays 0), shows a
					// failure dialog.
					if (b_result == 1) {
						if (alertEntity != null) {
							alertEntity.setEndTime(noticeid);
						}
					} else {
						// For a fast alert whose group is in pcGroupIds, the failure dialog offers
						// the dialer. Unlike message 2, neither button finishes the activity.
						if (SendAlertActivity.fastAlert != null
								&& MainActivity.pcGroupIds.get((SendAlertActivity.fastAlert.getGroupId()).toLowerCase().trim()) != null) {

							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
									SendAlertLocationActivity.this);
							builder.setMessageRes(R.string.fast_alert_str12);
							builder.setTitleRes(R.string.fast_alert_str10);
							builder.setPositiveButtonRes(R.string.fast_alert_str11,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												final DialogInterface dialog,
												int which) {
											dialog.dismiss();

											dial911();
										}
									});
							builder.setNegativeButtonRes(R.string.cancel,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.dismiss();

										}
									});

							builder.setPositiveTextColor(getResources()
									.getColor(R.color.red));
							if (messageDialog != null
									&& messageDialog.isShowing()) {

								messageDialog.dismiss();
							}
							messageDialog = builder.buildAlertDialog();
							messageDialog.setCancelable(false);
							messageDialog.show();
						} else {
							// In all other cases a plain one-button notice is shown, and the user
							// stays on this screen.
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
									SendAlertLocationActivity.this);
							builder.setMessageRes(R.string.MyAlertDialog_str3);
							builder.setTitleRes(R.string.dialog_title);

							builder.setNegativeHidden(true);

							builder.setPositiveButtonRes(R.string.ok,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.dismiss();
										}
									});
							Dialog d = builder.buildAlertDialog();
							d.show();
						}
					}
				} else if (msg.what == 3) {
					// Replies are accepted only when their sequence number equals msgSeq, so a
					// reply to an earlier request cannot close the screen. The alert entity and
					// the raw JSON go back to the caller.
					int setSeq = msg.getData().getInt("msgSeq");
					String jsonData = msg.getData().getString("jsonData");
					if (setSeq == msgSeq) {

						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();

							Intent data = new Intent();
							Bundle b = new Bundle();

							b.putSerializable("alertEntity", alertEntity);
							b.putString("jsonData", jsonData);
							data.putExtras(b);

							setResult(1, data);
							finish();
						}
					}

				} else if (msg.what == 4) {
					// Message 4: rebuilds placePredictions from the JSON array, then switches
					// between the result list and the "no results" text.
					if (progressBar != null
							&& progressBar.getVisibility() == View.VISIBLE) {
						progressBar.setVisibility(View.GONE);
					}
					placePredictions.clear();

					try {
						String placeJson = msg.getData().getString(
								"placeJsonArray");

						JSONArray array = new JSONArray(placeJson);
						for (int i = 0; i < array.length(); i++) {
							PlaceInfo2 p = new PlaceInfo2();
							JSONObject j = array.getJSONObject(i);

							p.setTitle(j.getString("placeName"));
							p.setAddress(j.getString("placeId"));

							try {
								String apiKey = "";

								try {
									ApplicationInfo appInfo = null;
									appInfo = MyApplication
											.getInstance()
											.getPackageManager()
											.getApplicationInfo(
													MyApplication.getInstance()
															.getPackageName(),
													PackageManager.GET_META_DATA);

									apiKey = appInfo.metaData
											.getString("com.jalsatec.GOOGLE_PLACE_API_KEY");
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}

								String requestUrl ="https://maps.googleapis.com/maps/api/place/details/json?"
												+ "&key="
												+ apiKey
												+ "&placeid="
												+ p.getAddress();

								// Rebuilds the same details URL as getGooglePlaceSearchResult to
								// look up the stored location. Latitude is stored through
								// setDistance and longitude through setLatitude, and the list code
								// reads them back the same way.
								if ( placeLocations.get(requestUrl) != null ){
									JSONObject m = new JSONObject(placeLocations.get(requestUrl));
									double distance = m.getDouble("lat");
									double parent = m.getDouble("lng");

									p.setDistance(distance);
									p.setLatitude(parent);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							placePredictions.add(p);
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}

					// With at least one prediction the list is shown. Otherwise the result panel
					// still opens, but shows only the "no results" text.
					if (placePredictions.size() > 0) {
						if (locationInfoAdapter != null) {
							locationInfoAdapter.notifyDataSetChanged();
						}
						locationListView.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						searchResultInfo.setVisibility(View.GONE);
						searchResultView.setVisibility(View.VISIBLE);
					} else {
						locationListView.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						searchResultInfo.setVisibility(View.VISIBLE);
						searchResultView.setVisibility(View.VISIBLE);
					}
				}else if (msg.what == 5){ //showMyLocationMark
					if (isFinishing()) {
						return;
					}

				try {
					LatLng location = MyApplication.getInstance().getMyLatLngOrZero();
					float ac = MyApplication.getInstance().getLocationAccuracyF();

					if (location != null){
							if (location.longitude!=0&&location.latitude!=0){
								locationInfoView.setVisibility(View.GONE);

								showMyLocationMark(location, ac);
							}
						}

						String beaconFloor = MyApplication.getInstance().getBeaconFloor();

						// The sender position follows the device only while isChooseMyLocation is
						// set and the floor has not been chosen by hand. Within that, it updates
						// when the coordinates differ from senderLocation or when a non-empty
						// beacon floor differs from selectedFloor.
						if (!isChooseMyLocation || isFloorChangedManually) {
						} else if (location.longitude != 0
								&& location.latitude != 0
								&& (location.latitude != senderLocation.getLatitude()
								|| location.longitude != senderLocation
								.getLongitude() || ((!beaconFloor
								.equals("") && !selectedFloor
								.equals(beaconFloor))))) {
							senderLocation.setLatitude(location.latitude);
							senderLocation.setLongitude(location.longitude);
							if (isChooseMyLocation) {
								senderLocation.setAccuracy(MyApplication
										.getInstance()
										.getLocationAccuracyF());

								senderLocation.setAddress(MyApplication
										.getInstance()
										.getLocationText());
							} else
								senderLocation.setAccuracy(0);

							// The first fix jumps to zoom 18, or to minZoom when indoor data
							// exists, and sets hasCenteredCamera. Later fixes only pan the camera
							// through animateToLatLng.
							if (!hasCenteredCamera) {
								int zoom = 18;

								if (minZoom != 0) {
									zoom = minZoom;
								}
								moveCameraTo(location.latitude,
										location.longitude, zoom);
								hasCenteredCamera = true;
							} else {
								animateToLatLng(location.latitude,
										location.longitude);
							}

							// A new beacon floor is highlighted in the picker, but becomes
							// selectedFloor only when the sender point lies inside the visible
							// region's bounds. Otherwise the floor is taken from
							// getSelectedPointFloor.
							if (!beaconFloor.equals(selectedFloor)
									&& !beaconFloor
									.equals("")) {

								if (floorAdapter != null) {
									int selectedPosition = floorAdapter
											.selectFloor(beaconFloor);
									floorListView
											.setSelection(selectedPosition);
								}

								if (senderLocation.getLatitude() != 0
										&& senderLocation.getLongitude() != 0
										&& visibleRegion != null
										&& AreaOverlapUtil
										.isLocationInBuilding(new LatLng(
												senderLocation
														.getLatitude(),
												senderLocation
														.getLongitude()),
												visibleRegion.latLngBounds)) {
									selectedFloor = beaconFloor;
								}
								refreshTileOverlays();
							} else {
								selectedFloor = getSelectedPointFloor();
							}
						}

						// This second call usually returns at once, because showMyLocationMark
						// skips a position equal to myLatLng that the first call already stored.
						if (location != null) {
							if (location.longitude != 0
									&& location.latitude != 0) {
								showMyLocationMark(location, ac);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				super.handleMessage(msg);
			}
		};

		final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);

		try {
			// 判断手机是否支持google地图服务
			if (!MyApplication.googlePlayAvailable) {
				findViewById(R.id.iv_google_not_support_view).setVisibility(
						View.VISIBLE);
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
				builder.setPositiveButtonRes(R.string.ok,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeHidden(true);
				builder.setMessageRes(R.string.notice_str138);
				builder.setTitleRes(R.string.dialog_title);
				Dialog dialog1 = builder.buildAlertDialog();
				dialog1.setCancelable(false);
				dialog1.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 获取地图
		if (mapFragment != null) {
			// Configures the map when it is ready: normal map type, no tilt, compass on, no
			// built-in my-location button, buildings, traffic and indoor layers. It also installs
			// the camera, location, click and button listeners, and applies the starting position
			// from the Intent, which replaces the default camera set first.
			mapFragment.getMapAsync(new OnMapReadyCallback() {

				@Override
				public void onMapReady(GoogleMap googleMap_) {

					googleMap = googleMap_;
					if (googleMap != null) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

						UiSettings uSettings = googleMap.getUiSettings();
						uSettings.setTiltGesturesEnabled(false);
						// 设置指南针可用.
						uSettings.setCompassEnabled(true);
						uSettings.setMyLocationButtonEnabled(false);

						moveCameraToDefault(googleMap);

						googleMap.setBuildingsEnabled(true);
						googleMap.setTrafficEnabled(true);

						UiSettings uiSettings = googleMap.getUiSettings();
						uiSettings.setZoomControlsEnabled(false);

						googleMap.setIndoorEnabled(true);

						// Only when both fine and coarse permission are missing is
						// needLocationPermission set. If either is granted, the map's own location
						// layer is kept off; the device position is drawn by showMyLocationMark
						// instead.
						if ((ContextCompat.checkSelfPermission(SendAlertLocationActivity.this,
								Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(SendAlertLocationActivity.this,
								Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

							needLocationPermission = true;
						} else {
							googleMap.setMyLocationEnabled(false);
						}

						// Asks for permissions (adding the Bluetooth ones on Android 12 and later
						// when BLE location is supported), then, if a fix is known, goes back to
						// following the device: it clears the manual floor flag, moves to the fix
						// at zoom 17 or minZoom, and syncs the floor with the beacon floor.
						updateAddressButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									String[] permissions = {
											Manifest.permission.ACCESS_FINE_LOCATION,
											Manifest.permission.ACCESS_COARSE_LOCATION
									};

									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Constants.isSupportBLELocation) {
										permissions = new String[]{
												Manifest.permission.BLUETOOTH_CONNECT,
												Manifest.permission.BLUETOOTH_SCAN,
												Manifest.permission.ACCESS_FINE_LOCATION,
												Manifest.permission.ACCESS_COARSE_LOCATION
										};
									}

									PermissionUtils.checkAndApplyfPermissionActivity(SendAlertLocationActivity.this, permissions, 1);
									LatLng location = MyApplication.getInstance().getMyLatLngOrZero();
									float ac = MyApplication.getInstance().getLocationAccuracyF();

									// 拖动地图后，点更新位置需再次更新位置
									if (location != null
											&& location.latitude != 0
											&& location.longitude != 0) {
										isChooseMyLocation = true;
										isFloorChangedManually = false;

										senderLocation
												.setLatitude(location.latitude);
										senderLocation
												.setLongitude(location.longitude);
										if (isChooseMyLocation) {
											senderLocation.setAccuracy(MyApplication
													.getInstance()
													.getLocationAccuracyF());

											senderLocation.setAddress(MyApplication
													.getInstance()
													.getLocationText());

										} else
											senderLocation.setAccuracy(0);

										int zoom = 17;

										if (minZoom != 0) {
											zoom = minZoom;
										}
										// 移动地图镜头到固定位置
										moveCameraTo(location.latitude,
												location.longitude, zoom);

										String beaconFloor = MyApplication
												.getInstance().getBeaconFloor();

										// An empty beacon floor, or one already selected, leaves
										// the choice to getSelectedPointFloor. Otherwise the
										// beacon floor is highlighted, and adopted only if the
										// sender lies inside the visible bounds, before the
										// overlays are redrawn.
										if (beaconFloor.equals(selectedFloor)
												|| beaconFloor.equals("")) {
											selectedFloor = getSelectedPointFloor();
										} else {

											if (floorAdapter != null) {
												int selectedPosition = floorAdapter
														.selectFloor(beaconFloor);
												floorListView
														.setSelection(selectedPosition);
											}

											if (senderLocation.getLatitude() != 0
													&& senderLocation.getLongitude() != 0
													&& AreaOverlapUtil
													.isLocationInBuilding(new LatLng(
																	senderLocation
																			.getLatitude(),
																	senderLocation
																			.getLongitude()),
															visibleRegion.latLngBounds)) {
												selectedFloor = beaconFloor;
											}
											refreshTileOverlays();

										}

									}

									if (location != null) {
										if (location.longitude != 0
												&& location.latitude != 0) {
											locationInfoView
													.setVisibility(View.GONE);
											showMyLocationMark(location, ac);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						// Every camera step calls refreshTileOverlays, so the floor list and the
						// tile overlays follow the visible region while the map is being dragged
						// or zoomed.
						googleMap
								.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
									@Override
									public void onCameraMove() {

										Logger.log("loc", "onCameraMove test2");
										refreshTileOverlays();
									}
								});

						googleMap
								.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
									@Override
									public void onCameraMoveCanceled() {

										Logger.log("loc", "onCameraMoveCanceled");
									}
								});

						googleMap
								.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
									@Override
									public void onCameraMoveStarted(int i) {

										Logger.log("loc", "onCameraMoveStarted reason=" + i);
										// Reason 1 is the Maps gesture reason. Once set,
										// cameraMovedByUser is never cleared here, and
										// animateToLatLng keeps the user's zoom for the rest of
										// the activity.
										if (i == 1) {
											cameraMovedByUser = true;
										}
									}
								});

						// Ignores fixes while the user has picked a point by hand, and fixes equal
						// to the current sender position. Otherwise it copies the fix into
						// senderLocation with the app's accuracy and address text, moves the
						// camera and recomputes senderFloor.
						googleMap
								.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
									@Override
									public void onMyLocationChange(Location location) {

										if (location != null
												&& location.getLongitude() != 0
												&& location.getLatitude() != 0) {
											locationInfoView
													.setVisibility(View.GONE);
										}

										if (!isChooseMyLocation
												|| (location.getLatitude() == senderLocation
												.getLatitude() && location
												.getLongitude() == senderLocation
												.getLongitude())) {
											return;
										}

										senderLocation.setLatitude(location
												.getLatitude());
										senderLocation.setLongitude(location
												.getLongitude());
										if (isChooseMyLocation) {
											senderLocation.setAccuracy(MyApplication
													.getInstance()
													.getLocationAccuracyF());

											senderLocation.setAddress(MyApplication
													.getInstance()
													.getLocationText());
										} else
											senderLocation.setAccuracy(0);

										// 移动地图镜头到自己所在的位置

										if (hasCenteredCamera) {
											int zoom = 17;

											if (minZoom != 0) {
												zoom = minZoom;
											}

											moveCameraTo(location.getLatitude(),
													location.getLongitude(),
													zoom);
											hasCenteredCamera = true;
										} else {
											animateToLatLng(location.getLatitude(),
													location.getLongitude());
										}

										senderFloor = getSelectedPointFloor();

									}
								});

						// A tap on the map switches to a manually chosen point. Because
						// isChooseMyLocation was just cleared, the accuracy branch always stores 0
						// here, and no address is set.
						googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
							@Override
							public void onMapClick(LatLng latLng) {

								isChooseMyLocation = false;
								DebugLog.log("SendAlertLocationActivity", "onMapClick isChooseMyLocation="+isChooseMyLocation);

								senderLocation.setLatitude(latLng.latitude);
								senderLocation.setLongitude(latLng.longitude);
								if (isChooseMyLocation) {
									senderLocation.setAccuracy(MyApplication
											.getInstance()
											.getLocationAccuracyF());

									senderLocation.setAddress(MyApplication
											.getInstance()
											.getLocationText());

								} else
									senderLocation.setAccuracy(0);
								animateToLatLng(latLng.latitude, latLng.longitude); // 移动地图镜头

								senderFloor = getSelectedPointFloor();
							}
						});

						// Created only now, which is why the target-marker methods work only after
						// the map is ready.
						markerOptions = new MarkerOptions();

						try {
							// The static flag starts the location service once per process, so
							// reopening this screen does not restart it while updates are already
							// running.
							if (MyApplication.relTimeLocationStarted == false) {
								MyApplication.relTimeLocationStarted = true;
								MyApplication.getInstance()
										.restartLocationService();
							}

						} catch (Exception e) {
						}

						// A starting point from the caller overrides the default camera.
						// isAutoLocation decides whether it is treated as the device's own
						// position, with accuracy and address, or as a manual point with accuracy
						// 0.
						if (senderLatitude != 0
								&& senderLongitude != 0) {

							if (isAutoLocation) {
								isChooseMyLocation = true;
							} else
								isChooseMyLocation = false;

							senderLocation.setLatitude(senderLatitude);
							senderLocation.setLongitude(senderLongitude);
							if (isChooseMyLocation) {
								senderLocation.setAccuracy(MyApplication
										.getInstance()
										.getLocationAccuracyF());

								senderLocation.setAddress(MyApplication
										.getInstance()
										.getLocationText());

							} else
								senderLocation.setAccuracy(0);

							int zoom = 17;

							if (minZoom != 0) {
								zoom = minZoom;
							}
							moveCameraTo(senderLatitude,
									senderLongitude, zoom);
						}

					}

				}
			});
		}
	}

	/**
	 * Parses vip_mbtiles_building_scope: an array of {building_id, floors[{floor, min_zoom,
	 * max_zoom, optional map_id, bounds}]}. Each building becomes a Group of DataPoint entries,
	 * with startIndex as min_zoom, endIndex as max_zoom, label as floor, timestamp as map_id and
	 * values as bounds ordered west, south, east, north.
	 */
	public void initVipMbtiles() {
		String jsonString = getIntent().getStringExtra("vip_mbtiles_building_scope");
		Logger.log("cg", "initVipMbtiles vip_mbtiles_building_scope=" + jsonString);

		if (jsonString != null && ! jsonString.equals("")) {
			try {
				// Clears only the building list; minZoom, minZoomByFloor and the floor tables keep
				// values from any earlier call.
				mbtilesBuildings.clear();

				JSONArray jsonArray = new JSONArray(jsonString);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String buildingId = jsonObject.getString("building_id");

					JSONArray dataArray = jsonObject.getJSONArray("floors");

					List<DataPoint> entries = new ArrayList<>();

					for (int j = 0; j < dataArray.length(); j++) {
						try {
							JSONObject dataObject = dataArray.getJSONObject(j);
							String floor = dataObject.getString("floor");
							int min_zoom = dataObject.getInt("min_zoom");
							int max_zoom = dataObject.getInt("max_zoom");
							long map_id = 0;
							if (dataObject.has("map_id")) {
								map_id = dataObject.getLong("map_id");
							}

							// minZoom ends as the smallest min_zoom across all floors of all
							// buildings. For example, floors at 16, 18 and 17 give 16. 0 means no
							// indoor data was parsed.
							if (minZoom == 0) {
								minZoom = min_zoom;
							} else {

								if (minZoom > min_zoom) {
									minZoom = min_zoom;
								}
							}

							// The key is buildingId_mapId_floor, and the smallest min_zoom seen
							// for it is kept, so duplicate entries for one floor widen its tile
							// zoom range downward.
							if (minZoomByFloor.get(buildingId + "_" + map_id + "_" + floor) != null) {

								if (min_zoom < minZoomByFloor.get(buildingId + "_" + map_id + "_" + floor)) {
									minZoomByFloor.put(buildingId + "_" + map_id + "_" + floor, min_zoom);
								}

							} else {
								minZoomByFloor.put(buildingId + "_" + map_id + "_" + floor, min_zoom);
							}

							try {
								// Keeps each building's lowest above-ground floor: with 1F and 3F,
								// 1F wins because 1 < 3. A label whose digits do not parse is
								// skipped by the catch below.
								if (floor.toLowerCase().contains("f")) {
									if (this.upperFloorByBuilding.get(buildingId) != null) {
										int value = Integer.parseInt(floor.toLowerCase().replace("f", ""));
										int value2 = Integer.parseInt(this.upperFloorByBuilding.get(buildingId).toLowerCase().replace("f", ""));
										if (value < value2) {
											this.upperFloorByBuilding.put(buildingId, floor);
										}
									} else {
										this.upperFloorByBuilding.put(buildingId, floor);
									}
								} else if (floor.toLowerCase().contains("b")) {
									// Basement labels are negated before comparing, so B1 (-1)
									// beats B2 (-2). The kept basement is the one nearest ground
									// level.
									if (this.basementFloorByBuilding.get(buildingId) != null) {
										int value = Integer.parseInt("-" + floor.toLowerCase().replace("b", ""));
										int value2 = Integer.parseInt("-" + this.basementFloorByBuilding.get(buildingId).toLowerCase().replace("b", ""));
										if (value > value2) {
											this.basementFloorByBuilding.put(buildingId, floor);
										}
									} else {
										this.basementFloorByBuilding.put(buildingId, floor);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}


							// A floor entry that is missing a field is skipped by the inner catch,
							// while the other floors of the building are still added. An error at
							// building level stops parsing of the remaining buildings.
							JSONArray floorJson = dataObject.getJSONArray("bounds");
							double[] floorValue = new double[floorJson.length()];
							for (int k = 0; k < floorJson.length(); k++) {
								floorValue[k] = floorJson.getDouble(k);
							}

							DataPoint entry = new DataPoint();
							entry.setEndIndex(max_zoom);
							entry.setStartIndex(min_zoom);
							entry.setLabel(floor);
							entry.setTimestamp(map_id);
							entry.setValues(floorValue);

							entries.add(entry);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					Group entities = new Group();
					entities.setGroupName(buildingId);
					entities.setEntries(entries);

					mbtilesBuildings.add(entities);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decides whether a new fix should replace the current best one, first by age and then by
	 * accuracy. A missing current fix always loses.
	 */
	protected boolean isBetterLocation(Location location,
									   Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		}

		// 检查2个位置的时间间隔是否有意义
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		// Fixes more than 30 seconds apart settle the question by age alone. For example, a fix 40
		// s newer wins, and one 40 s older loses, whatever their accuracy.
		boolean isSignificantlyNewer = timeDelta > 30000;
		boolean isSignificantlyOlder = timeDelta < -30000;
		boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer) {
			return true;
		} else if (isSignificantlyOlder) {
			return false;
		}

		// 检查2个位置的准确度
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
				.getAccuracy());
		// Accuracy values are radii, so a positive delta means the new fix is worse. The delta is
		// truncated to whole metres before comparing.
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		boolean isFromSameProvider = nullSafeEquals(location.getProvider(),
				currentBestLocation.getProvider());

		// Within 30 s, a more accurate fix wins, as does a newer fix that is no less accurate. A
		// newer fix up to 200 m worse wins only from the same provider: 10 s newer at 50 m against
		// 30 m, from the same provider, returns true.
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate
				&& isFromSameProvider) {
			return true;
		}

		// 只取精准的最近的位置信息
		return false;
	}

	Marker targetMarker;

	/**
	 * Replaces the target marker at the given point without moving the camera. It runs when Play
	 * services are available or when the other client flag is off.
	 */
	public void showMarkerAt(double latitude, double longitude) {
		try {
			Logger.log("alertloc", "animateLatLng=" + latitude + "longitude="
					+ longitude);
			if (MyApplication.googlePlayAvailable
					|| !MyApplication.isSonimClient) {
				float currentZoomLevel = googleMap.getCameraPosition().zoom;

				if (targetMarker != null) {
					targetMarker.remove();
				}

				markerOptions.draggable(false);

				LatLng latLng = new LatLng(latitude, longitude);
				markerOptions.position(latLng);

				configureMarker(googleMap, markerOptions, "",
						R.mipmap.tip_location_marker_icon);

				targetMarker = googleMap.addMarker(markerOptions);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Replaces the target marker and animates to it. The zoom is the user's current zoom after any
	 * gesture; otherwise it is minZoom when indoor data exists, or 17.
	 */
	public void animateToLatLng(double latitude, double longitude) {

		try {
			Logger.log("alertloc", "animateLatLng=" + latitude + "longitude="
					+ longitude);
			if (MyApplication.googlePlayAvailable
					|| !MyApplication.isSonimClient) {
				float currentZoomLevel = googleMap.getCameraPosition().zoom;

				float zoom = 17;

				if (cameraMovedByUser) {
					zoom = googleMap.getCameraPosition().zoom;
				} else {
					if (minZoom != 0) {
						zoom = minZoom;
					}
				}

				if (targetMarker != null) {
					targetMarker.remove();
				}

				markerOptions.draggable(false);

				LatLng latLng = new LatLng(latitude, longitude);
				markerOptions.position(latLng);

				configureMarker(googleMap, markerOptions, "",
						R.mipmap.tip_location_marker_icon);

				targetMarker = googleMap.addMarker(markerOptions);

				CameraUpdate cameraPosition = CameraUpdateFactory
						.newLatLngZoom(latLng, zoom);
				googleMap.animateCamera(cameraPosition);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Despite its name this also animates, through animateCamera, using the given zoom. Unlike the
	 * other marker methods it checks only googlePlayAvailable.
	 */
	public void moveCameraTo(double latitude, double longitude, float zoom) {

		try {
			if (MyApplication.googlePlayAvailable) {

				if (targetMarker != null) {
					targetMarker.remove();
				}

				markerOptions.draggable(false);

				LatLng latLng = new LatLng(latitude, longitude);
				markerOptions.position(latLng);

				configureMarker(googleMap, markerOptions, "",
						R.mipmap.tip_location_marker_icon);

				targetMarker = googleMap.addMarker(markerOptions);

				// 移动地图镜头到固定位置
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
						latLng, zoom);
				googleMap.animateCamera(update);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The device-position marker and its accuracy circle are tracked separately from targetMarker,
	 * so moving one never removes the other.
	 */
	Marker myLocationMarker;

	Circle myLocationCircle;
	LatLng myLatLng;

	/**
	 * Draws the device position as a custom marker view with an accuracy circle of radius ac
	 * metres.
	 */
	public void showMyLocationMark(LatLng location, float ac) {

		// Only the exact pair 0,0 is skipped here, because MyApplication reports an unknown
		// position as zero.
		if ((location.latitude == 0) && (location.longitude == 0)) {
			// 如果是0，0 2个数值那么不处理
			Log.i(TAG, "showMyLocationMark return1");
			return;
		}

		// An unchanged position returns early. This keeps repeated location messages from
		// rebuilding the marker bitmap and circle each time.
		if (myLatLng != null
				&& (location.latitude == myLatLng.latitude)
				&& (location.longitude == myLatLng.longitude)) {
			Log.i(TAG, "showMyLocationMark return2");
			return;
		}

		myLatLng = new LatLng(location.latitude, location.longitude);

		// The old marker and circle are removed before the new ones are added, so at most one pair
		// is on the map.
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
		try {
			MarkerOptions locationMarker = new MarkerOptions();

			View mCustomMarkerView = LayoutInflater.from(this).inflate(
					R.layout.my_location_marker, null);

			// Anchoring at 0.5, 0.5 centres the icon on the coordinate, so it sits in the middle
			// of the accuracy circle.
			locationMarker.anchor(0.5f, 0.5f);
			locationMarker.position(location);
			locationMarker.icon(BitmapDescriptorFactory
					.fromBitmap(viewToBitmap(this, mCustomMarkerView)));

			// A translucent fill with an opaque outline in the same colour, drawn at z-index 3 so
			// that it stays above lower overlays.
			CircleOptions circleOptions = new CircleOptions().zIndex(3)
					.fillColor(0x331890FF).center(location).strokeWidth(3f)
					.strokeColor(0xFF1890FF).radius(ac);

			myLocationCircle = googleMap.addCircle(circleOptions);

			myLocationMarker = googleMap.addMarker(locationMarker);

			// The click listener is reinstalled on every redraw. A tap on the marker whose
			// position equals myLatLng repeats the update-address action; returning false keeps
			// the map's default marker-click behaviour for every marker.
			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {

					LatLng latLng = marker.getPosition();
					double lat = latLng.latitude;
					double lng = latLng.longitude;

					if (myLatLng != null
							&& (lat == myLatLng.latitude)
							&& (lng == myLatLng.longitude)) {

						try {
							String[] permissions = {
									Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.ACCESS_COARSE_LOCATION
							};

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Constants.isSupportBLELocation) {
								permissions = new String[]{
										Manifest.permission.BLUETOOTH_CONNECT,
										Manifest.permission.BLUETOOTH_SCAN,
										Manifest.permission.ACCESS_FINE_LOCATION,
										Manifest.permission.ACCESS_COARSE_LOCATION
								};

							}
							PermissionUtils.checkAndApplyfPermissionActivity(SendAlertLocationActivity.this,
									permissions, 1);
							LatLng location = MyApplication.getInstance().getMyLatLngOrZero();

							// 拖动地图后，点更新位置需再次更新位置
							if (location != null
									&& location.latitude != 0
									&& location.longitude != 0) {
								isChooseMyLocation = true;
								isFloorChangedManually = false;

								senderLocation
										.setLatitude(location.latitude);
								senderLocation
										.setLongitude(location.longitude);
								if (isChooseMyLocation) {
									senderLocation.setAccuracy(MyApplication
											.getInstance()
											.getLocationAccuracyF());

									senderLocation.setAddress(MyApplication
											.getInstance()
											.getLocationText());

								} else
									senderLocation.setAccuracy(0);

								int zoom = 17;

								if (minZoom != 0) {
									zoom = minZoom;
								}
								// 移动地图镜头到固定位置
								moveCameraTo(location.latitude,
										location.longitude, zoom);

								String beaconFloor = MyApplication
										.getInstance().getBeaconFloor();

								if (beaconFloor.equals(selectedFloor)
										|| beaconFloor.equals("")) {
									selectedFloor = getSelectedPointFloor();
								} else {

									if (floorAdapter != null) {
										int selectedPosition = floorAdapter
												.selectFloor(beaconFloor);
										floorListView
												.setSelection(selectedPosition);
									}

									if (senderLocation.getLatitude() != 0
											&& senderLocation.getLongitude() != 0
											&& AreaOverlapUtil
											.isLocationInBuilding(new LatLng(
															senderLocation
																	.getLatitude(),
															senderLocation
																	.getLongitude()),
													visibleRegion.latLngBounds)) {
										selectedFloor = beaconFloor;
									}
									refreshTileOverlays();

								}

							}

							if (location != null) {
								if (location.longitude != 0
										&& location.latitude != 0) {
									locationInfoView
											.setVisibility(View.GONE);
									showMyLocationMark(location, ac);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	View floorView;

	View scrollUpView;

	View scrollDownView;

	ListView floorListView;

	LinearLayout floorListParent;

	FloorAdapter floorAdapter;

	/**
	 * Shows the floor picker when floors are visible, sizes it, and makes sure selectedFloor names
	 * a floor that is in the list. The first call creates the FloorAdapter; later calls only
	 * reselect and refresh it.
	 */
	public void updateFloorList(boolean floorSizeEnough, List<String> filteredIds) {
		if (floorListView != null) {
			floorListView.setFocusable(true);
			floorListView.requestFocus();
		}

		if (floorList.size() > 0 && floorSizeEnough) {
			floorView.setVisibility(View.VISIBLE);

			// More than five floors caps the list at five item heights and shows the scroll
			// arrows. With 8 floors, for example, the height is 5 × floor_item_height.
			if (floorList.size() > 5) {
				scrollUpView.setVisibility(View.VISIBLE);
				scrollDownView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams para2;
				para2 = floorListParent.getLayoutParams();
				para2.height = getResources().getDimensionPixelOffset(R.dimen.floor_item_height)*5;
				floorListParent.setLayoutParams(para2);
			} else {
				scrollUpView.setVisibility(View.GONE);
				scrollDownView.setVisibility(View.GONE);
				LinearLayout.LayoutParams para2;
				para2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				floorListParent.setLayoutParams(para2);
			}

			// A floor passed in by the caller takes priority once it appears in the list. The
			// guard against it already being selected stops this from firing on every refresh.
			if (senderFloor != null && !senderFloor.equals("")
					&& floorList.contains(senderFloor)
					&& !selectedFloor.equals(senderFloor)) {
				selectedFloor = senderFloor;
				if (floorAdapter != null) {
					int selectedPosition_ = floorAdapter
							.selectFloor(selectedFloor);
					floorListView.requestFocusFromTouch();
					floorListView.setSelection(selectedPosition_);

					floorAdapter.notifyDataSetChanged();
				}
			}

			// If the current floor is not listed, the fallback is the last entry, in list order,
			// whose label contains "f", or failing that the first containing "b". If neither
			// exists, the selection is left unchanged.
			if (floorAdapter == null) {

				if (!floorList.contains(selectedFloor)) {
					boolean isUpperFloorExist = false;
					for (int i = floorList.size() - 1; i >= 0; i--) {
						// 往上搜索第一个F
						if (floorList.get(i).toLowerCase().contains("f")) {
							selectedFloor = floorList.get(i);
							isUpperFloorExist = true;
							Logger.log("cg", "onCameraMove selectFloor5="
									+ selectedFloor);
							break;
						}
					}

					if (!isUpperFloorExist) {
						for (int i = 0; i < floorList.size(); i++) {
							// 往下搜索第一个b
							if (floorList.get(i).toLowerCase().contains("b")) {
								selectedFloor = floorList.get(i);
								Logger.log("cg", "onCameraMove selectFloor6="
										+ selectedFloor);
								break;
							}
						}
					}

				}

				// Picking a floor by hand records isFloorChangedManually whenever it differs from
				// a non-empty beacon floor, which stops location updates from overriding it.
				floorAdapter = new FloorAdapter(floorList, this,
						new FloorAdapter.OnFloorSelectedListener() {
							@Override
							public void onFloorSelected(String floor) {
								selectedFloor = floor;

								if (!floor.equals(MyApplication
										.getInstance().getBeaconFloor()) && !MyApplication
										.getInstance().getBeaconFloor()
										.equals("")) {
									isFloorChangedManually = true;
								} else {
									isFloorChangedManually = false;
								}

								floorAdapter.selectFloor(selectedFloor);

								// The sender's floor changes only when the sender point lies
								// inside the visible bounds, so choosing a floor while looking
								// elsewhere does not relabel the sender.
								if (senderLocation.getLatitude() != 0
										&& senderLocation.getLongitude() != 0
										&& AreaOverlapUtil
										.isLocationInBuilding(new LatLng(
														senderLocation
																.getLatitude(),
														senderLocation
																.getLongitude()),
												visibleRegion.latLngBounds)) {
									senderFloor = floor;
								}

								refreshTileOverlays();
							}
						});

				floorListView.setAdapter(floorAdapter);

				int selectedPosition = floorAdapter
						.selectFloor(selectedFloor);

				floorListView.requestFocusFromTouch();
				floorListView.setSelection(selectedPosition);

			} else {

				if (!floorList.contains(selectedFloor)) {
					boolean isUpperFloorExist = false;
					for (int i = floorList.size() - 1; i >= 0; i--) {

						if (floorList.get(i).toLowerCase().contains("f")) {
							selectedFloor = floorList.get(i);
							isUpperFloorExist = true;
							Logger.log("cg", "onCameraMove selectFloor5="
									+ selectedFloor + "floors.size="
									+ floorList.size());
							break;
						}
					}

					if (!isUpperFloorExist) {
						for (int i = 0; i < floorList.size(); i++) {

							if (floorList.get(i).toLowerCase().contains("b")) {
								selectedFloor = floorList.get(i);
								Logger.log("cg", "onCameraMove selectFloor6="
										+ selectedFloor);
								break;
							}
						}
					}

					int selectedPosition = floorAdapter
							.selectFloor(selectedFloor);

					floorListView.requestFocusFromTouch();
					floorListView.setSelection(selectedPosition);
				}

				floorAdapter.notifyDataSetChanged();
			}

		} else {
			floorView.setVisibility(View.GONE);
		}

		if (floorListView != null) {
			floorListView.setFocusable(true);
			floorListView.requestFocus();
		}
	}

	/**
	 * The indoor floor whose tiles are drawn. An empty value means none has been chosen yet, and
	 * refreshTileOverlays fills it from the visible floors.
	 */
	String selectedFloor = "";

	/**
	 * Recomputes the visible region, the visible floors and the visible buildings, updates the
	 * floor picker, then adds or removes tile overlays so that only the selected floor's tiles are
	 * drawn for floor entries in view.
	 */
	public void refreshTileOverlays() {

		try {

			String log = "";

			// visibleRegion is cached for the other methods here. A null region returns before any
			// overlay changes.
			visibleRegion = googleMap.getProjection().getVisibleRegion();
			Logger.log("cg", "onCameraMove1" + (visibleRegion != null));

			if (visibleRegion == null) {
				return;
			}

			// Without a selection, it starts from the floor getShowingMinFloor picks from what is
			// currently in view.
			if ((selectedFloor.equals(""))) {
				selectedFloor = getShowingMinFloor(visibleRegion);
			}

			Vector<String> floors = getVisibleFloors();

			Vector<String> buildings = getVisibleBuildingIds();

			Logger.log("cg", "onCameraMove mbtilesBuildings="
					+ mbtilesBuildings.size());

			boolean floorSizeEnough = false;

			// A change in the set of visible floors resets the selection to the first visible
			// building's default: its lowest above-ground floor, or else its basement floor
			// nearest ground.
			if ((!floorList.equals(floors))) {

				if (floors.size() > 0) {
					floorSizeEnough = true;
				}

				if (buildings.size() > 0) {
					String buildingId = buildings.get(0);

					if (upperFloorByBuilding.size() > 0 && upperFloorByBuilding.get(buildingId) != null) {
						selectedFloor = upperFloorByBuilding.get(buildingId);
						Logger.log("cg", "onCameraMove selectFloor1-1=" + selectedFloor);

					} else if (basementFloorByBuilding.size() > 0 && basementFloorByBuilding.get(buildingId) != null) {
						selectedFloor = basementFloorByBuilding.get(buildingId);
						Logger.log("cg", "onCameraMove selectFloor2-2=" + selectedFloor);
					}
				}

				// floorList is refilled in place because FloorAdapter was built on this same
				// Vector, so the adapter sees the new floors without being recreated.
				floorList.clear();
				floorList.addAll(floors);

				if (floorAdapter != null) {
					int selectedPosition = floorAdapter
							.selectFloor(selectedFloor);
					floorListView.requestFocusFromTouch();
					floorListView.setSelection(selectedPosition);
					floorAdapter.notifyDataSetChanged();
				}

				updateFloorList(floorSizeEnough, buildings);
			} else {
				if (floors.size() > 0) {
					floorSizeEnough = true;
				}

				// With the same floors as before, the picker is only shown or hidden as the
				// visible set becomes empty or non-empty.
				if (!floorSizeEnough && (floorView.getVisibility() == View.VISIBLE)) {
					floorView.setVisibility(View.GONE);
				} else if (floorSizeEnough && (floorView.getVisibility() == View.GONE)) {

					updateFloorList(floorSizeEnough, buildings);
				}
			}

			// Walks every floor entry of every building. Each entry's bounds are turned into
			// LatLngBounds with southwest (ll[1], ll[0]) and northeast (ll[3], ll[2]), then tested
			// for overlap with the visible region.
			for (int i = 0; i < mbtilesBuildings.size(); i++) {
				Group group = mbtilesBuildings.get(i);
				final String buildingId = group.getGroupName();
				final int buildingIndex = i;

				List<DataPoint> entries = group.getEntries();

				for (int j = 0; j < entries.size(); j++) {
					final DataPoint entry = entries.get(j);

					final double[] ll = entry.getValues();
					final int minZoom2 = entry.getStartIndex();
					final int maxZoom2 = entry.getEndIndex();
					final String floor = entry.getLabel();
					final long mapId = entry.getTimestamp();

					List<LatLng> latlngs = new ArrayList<LatLng>();

					LatLng southwest2 = new LatLng(ll[1], ll[0]);

					LatLng northeast2 = new LatLng(ll[3], ll[2]);

					latlngs.add(southwest2);
					latlngs.add(northeast2);

					LatLngBounds.Builder builder = new LatLngBounds.Builder();

					for (LatLng point : latlngs) {
						builder = builder.include(point);
					}

					LatLngBounds tresureBounds = builder.build();
					boolean isInVisBounds = AreaOverlapUtil
							.isInVisibleLatlngBounds(visibleRegion.latLngBounds,
									tresureBounds);

					Logger.log("cg", "onCameraMove isInVisibleLatlngBounds="
							+ isInVisBounds + "buildingId=" + buildingId
							+ "floor=" + floor + "selectFloor=" + selectedFloor);

					if (isInVisBounds) {
						Logger.log("cg", "onCameraMove isInVisibleLatlngBounds=true");

						if (!buildings.contains(buildingId)) {
							buildings.add(buildingId);
						}

						Logger.log("cg", "onCameraMove addTileProvider1 selectFloor="
								+ selectedFloor + " floor=" + floor);

						// Overlays are keyed by building id, map id, floor and the four bound
						// values joined together. This lets floors that share a label but have
						// different map ids or bounds keep separate overlays.
						if (tileOverlays.get(buildingId + mapId + floor + ll[0] + ll[1] + ll[2] + ll[3]) == null) {
							if (selectedFloor.equals(floor)) {
								Logger.log("cg", "onCameraMove addTileProvider2");
								// 256-pixel tiles are fetched from Constants.MBTILES_REQ_API with
								// column, row, zoom, building, floor, session values and map id as
								// query parameters.
								UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {

									@Override
									public URL getTileUrl(int x, int y, int z) {

										boolean isZoomInRange = false;

										// The floor's smallest recorded min_zoom takes precedence
										// over this entry's own value. With a range of 17 to 20,
										// zoom 16 returns null and no tile is drawn.
										if (minZoomByFloor.get(buildingId + "_" + mapId + "_" + floor) != null) {
											isZoomInRange = isZoomInRange(x, y, z, minZoomByFloor.get(buildingId + "_" + mapId + "_" + floor), maxZoom2);
										} else {

											isZoomInRange = isZoomInRange(x, y, z, minZoom2, maxZoom2);
										}
										if (isZoomInRange) {

											String path = null;
											URL url = null;

											try {
												path = Constants.MBTILES_REQ_API
														+ "?cloumn="
														+ x
														+ "&row="
														+ y
														+ "&zoom="
														+ z
														+ "&buildingId="
														+ buildingId
														+ "&floor="
														+ floor
														+ "&token="
														+ Constants.online_token
														+ "&userId="
														+ Constants.shortNum
														+ "&resourceId="
														+ Constants.clientType
														+ "&type=1&mapId=" + mapId;

												String s=("tesTileProvider" + buildingIndex
														+ " x=" + x + "y=" + y + "zoom=" + z);
												Logger.log("cg", s);

												url = new URL(path);
											} catch (Exception e) {
												Logger.log("cg", "tesTileProvider1 error=" + e.toString());
												e.printStackTrace();
											}

											return url;
										}
										Logger.log("cg", "TileProvider0 zoom=" + z);
										// A null URL tells the tile provider there is no tile for
										// this position, so the map leaves it empty instead of
										// requesting it.
										return null;
									}
								};

								TileOverlay tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
								tileOverlay.setVisible(true);

								tileOverlays.put(buildingId + mapId + floor + ll[0] + ll[1] + ll[2] + ll[3], tileOverlay);

								log = "addTileProviderMap add buildingId=" + buildingId
										+ "selectFloor=" + selectedFloor
										+ "points=" + ll[0] + ll[1] + ll[2] + ll[3];
								Logger.log("cg", log);
							}
						} else {

							// An overlay for a floor that is no longer selected is hidden, its
							// tile cache cleared, then removed from the map and from tileOverlays,
							// so it can be rebuilt later.
							if (!selectedFloor.equals(floor)
									&& tileOverlays.get(buildingId + mapId + floor + ll[0] + ll[1] + ll[2] + ll[3]) != null) {
								log = "addTileProviderMap remove1 buildingId=" + buildingId
										+ "selectFloor=" + selectedFloor
										+ "removedfloor=" + floor;
								Logger.log("cg", log);

								tileOverlays.get(buildingId + mapId + floor + ll[0] + ll[1] + ll[2] + ll[3])
										.setVisible(false);
								tileOverlays.get(buildingId + mapId + floor + ll[0] + ll[1] + ll[2] + ll[3])
										.clearTileCache();
								tileOverlays.get(buildingId + mapId + floor + ll[0] + ll[1] + ll[2] + ll[3])
										.remove();
								tileOverlays.remove(buildingId + mapId + floor + ll[0] + ll[1] + ll[2] + ll[3]);
							}
						}
					} else {
						// An entry that has left the visible region loses its overlay the same
						// way, whichever floor it belongs to.
						if (tileOverlays.get(buildingId + mapId + floor + ll[0] + ll[1] + ll[2] + ll[3]) != null) {

							log = "addTileProviderMap remove1 buildingId=" + buildingId
									+ "selectFloor=" + selectedFloor
									+ "removedfloor=" + floor;
							Logger.log("cg", log);
							tileOverlays.get(buildingId + mapId + floor + ll[0] + ll[1] + ll[2] + ll[3]).setVisible(false);
							tileOverlays.get(buildingId + mapId + floor + ll[0] + ll[1] + ll[2] + ll[3]).clearTileCache();
							tileOverlays.get(buildingId + mapId + floor + ll[0] + ll[1] + ll[2] + ll[3]).remove();
							tileOverlays.remove(buildingId + mapId + floor + ll[0] + ll[1] + ll[2] + ll[3]);
						}
					}
				}
			}

		} catch (Exception e) {
			Logger.log("cg", "onCameraMove4 error=" + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	MyMessageDialog messageDialog;

	/**
	 * Handles request code 1. If any permission is refused and the system would not show a
	 * rationale for both location permissions, for example after the user chose not to be asked
	 * again, a dialog offers to open this app's settings screen.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {

		Logger.log("alertloc", "onRequestPermissionsResult");
		if (grantResults.length > 0) {

			if (requestCode == 1) {

				boolean isAllGranted = true;

				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						isAllGranted = false;
					}
				}

				if (!isAllGranted) {
					if ((ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.ACCESS_FINE_LOCATION)) && (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.ACCESS_COARSE_LOCATION))) {

					} else {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
						builder.setMessageRes(R.string.permission_request_info5);
						builder.setTitleRes(R.string.dialog_title);
						builder.setPositiveButtonRes(R.string.open_gps_button,
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {

										try {
											Logger.log("loc","startActivity 1");

											Intent intent = new Intent();
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
											Uri uri = Uri.fromParts("package",
													getPackageName(), null);
											intent.setData(uri);
											startActivity(intent);
											Logger.log("loc","startActivity 2");
										} catch (Exception e) {
											Logger.log("loc","startActivity error="+e.toString());
											e.printStackTrace();
										}

										dialog.dismiss();

									}
								});
						builder.setNegativeButtonRes(R.string.cancel,
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {

										dialog.dismiss();
									}
								});

						Dialog d = builder.buildAlertDialog();
						d.show();

					}

				} else {
					// When every permission is granted after onMapReady flagged it as missing, the
					// map's location layer is set to off again, as onMapReady does when permission
					// is present.
					try {
						if (needLocationPermission && googleMap != null ) {
							if ((ContextCompat.checkSelfPermission(SendAlertLocationActivity.this,
									Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(SendAlertLocationActivity.this,
									Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
								googleMap.setMyLocationEnabled(false);
							}
						}
					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Launch values from the Intent. 0 coordinates mean no building or sender position was given.
	 */
	double buildingLatitude = 0;
	double buildingLongitude = 0;
	double senderLatitude = 0;
	boolean isAutoLocation = false;
	String senderFloor = "";
	double senderLongitude = 0;
	boolean isSelectMultiGroups = false;

	/**
	 * Sequence number that a message 3 reply must carry to be accepted.
	 */
	int msgSeq = 0;

	/**
	 * Wires the autocomplete, the title buttons and the map-type panel. This needs the views from
	 * initHeadView and initView to exist already.
	 */
	public void initListener() {

		if (placeAutocompleteFragment != null) {
			placeAutocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
				@Override
				public void onPlaceSelected(Place place) {
					DebugLog.log("loc","onPlaceSelected Place: " + place.getName() + ", " + place.getId());
					// A chosen place becomes a manual point. Because the flag was just cleared,
					// accuracy is always stored as 0; the camera moves with animateToLocation and
					// senderFloor is recomputed.
					isChooseMyLocation = false;

					senderLocation.setLatitude(place.getLatLng().latitude);
					senderLocation.setLongitude(place.getLatLng().longitude);
					if (isChooseMyLocation) {
						senderLocation.setAccuracy(MyApplication
								.getInstance()
								.getLocationAccuracyF());

						senderLocation.setAddress(MyApplication
								.getInstance()
								.getLocationText());
					} else
						senderLocation.setAccuracy(0);
					animateToLocation(place.getLatLng().latitude, place.getLatLng().longitude);
					senderFloor = getSelectedPointFloor();
				}

				@Override
				public void onError(Status status) {

				}
			});
		}

		sendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// The map-type panel opens from its button and closes from its background or its close
		// button; onBackPressed also closes it.
		mapTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mapTypeView.setVisibility(View.VISIBLE);
			}
		});

		mapTypeBgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mapTypeView.setVisibility(View.GONE);
			}
		});
		closeMapTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mapTypeView.setVisibility(View.GONE);
			}
		});

		// Each map-type button changes the map only if it is not already that type, and swaps both
		// icons so the active type is the one highlighted.
		mapDefaultButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (googleMap != null
							&& googleMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						mapDefaultButton.setImageResource(R.mipmap.map_default);
						satelliteButton.setImageResource(R.mipmap.map_satellite_1);
					}
				} catch (Exception e) {
				}

			}
		});

		satelliteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (googleMap != null
							&& googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						mapDefaultButton.setImageResource(R.mipmap.map_default_1);
						satelliteButton.setImageResource(R.mipmap.map_satellite);

					}
				} catch (Exception e) {
				}

			}
		});
	}

	/**
	 * Finds the map-type and result views, initialises Places and configures the address
	 * autocomplete. initFloorViews runs first because refreshTileOverlays and updateFloorList use
	 * those views.
	 */
	public void initView() {
		initFloorViews();
		mapTypeButton = (ImageView) findViewById(R.id.iv_change_map_type);
		mapTypeView = findViewById(R.id.select_map_type_view);
		mapTypeBgView = findViewById(R.id.select_map_type_bg_view);
		mapDefaultButton = (ImageView) findViewById(R.id.iv_map_default);
		satelliteButton = (ImageView) findViewById(R.id.iv_map_satellite);

		mapDefaultButton
				.setImageResource(R.mipmap.map_default);
		satelliteButton
				.setImageResource(R.mipmap.map_satellite_1);

		closeMapTypeButton = (ImageView) findViewById(R.id.iv_close_map_type_pop);

		mapDefaultButton
				.setImageResource(R.mipmap.map_default);
		satelliteButton
				.setImageResource(R.mipmap.map_satellite_1);
		infoText = (TextView) findViewById(R.id.tv_info);
		locationInfoView = findViewById(R.id.lay_location_info);
		searchResultView = findViewById(R.id.search_result_view);

		// The same meta-data key used for the details requests initialises the Places SDK.
		// Initialisation happens only once per process, so a later screen keeps the first key.
		String key = "";
		try {
			ApplicationInfo appInfo = null;
			appInfo = MyApplication
					.getInstance()
					.getPackageManager()
					.getApplicationInfo(
							MyApplication.getInstance()
									.getPackageName(),
							PackageManager.GET_META_DATA);

			key = appInfo.metaData
					.getString("com.jalsatec.GOOGLE_PLACE_API_KEY");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Initialize Places.
		if (!Places.isInitialized()) {
			Places.initialize(getApplicationContext(), key);
		}

		Places.createClient(this);

		placeAutocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

		placeAutocompleteFragment.setTypeFilter(TypeFilter.ADDRESS);

		// LAT_LNG must be requested because onPlaceSelected reads place.getLatLng(). ID and NAME
		// are only logged.
		List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);

		// Set the fields to specify which types of place data to return.
		placeAutocompleteFragment.setPlaceFields(fields);

		progressBar = (ProgressBar) findViewById(R.id.process_bar);
		searchResultInfo = (TextView) findViewById(R.id.tv_search_result_info);
		locationListView = (ListView) findViewById(R.id.lv_location);

	}

	/**
	 * Moves the target marker to a searched place. The zoom starts at the current level, becomes
	 * 17 while following the device, and is then replaced by minZoom whenever indoor data exists.
	 * For example, minZoom 18 with a current zoom of 12 gives 18.
	 */
	public void animateToLocation(double latitude, double longitude) {
		try {
			Logger.log("alertloc", "animateLatLng=" + latitude + "longitude="
					+ longitude);

			if (MyApplication.googlePlayAvailable
					|| !MyApplication.isSonimClient) {
				float currentZoomLevel = googleMap.getCameraPosition().zoom;

				float zoom = currentZoomLevel;

				if (isChooseMyLocation) {
					if (currentZoomLevel != 17) {
						zoom = 17;
					}
				}

				if (minZoom != 0) {
					zoom = minZoom;
				}

				if (targetMarker != null) {
					targetMarker.remove();
				}

				markerOptions.draggable(false);

				LatLng latLng = new LatLng(latitude, longitude);
				markerOptions.position(latLng);

				configureMarker(googleMap, markerOptions, "",
						R.mipmap.tip_location_marker_icon);

				targetMarker = googleMap.addMarker(markerOptions);

				CameraUpdate cameraPosition = CameraUpdateFactory
						.newLatLngZoom(latLng, zoom);
				googleMap.animateCamera(cameraPosition);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * True while the sender position follows the device fix. Only then are the real accuracy and
	 * the address text returned by onClick; manual points report accuracy 0.
	 */
	boolean isChooseMyLocation = true;

	/**
	 * Drops queued messages for this instance. It clears the static handler only if no newer
	 * instance has already replaced it.
	 */
	@Override
	protected void onDestroy() {
		if (ownUiHandler != null) {
			ownUiHandler.removeCallbacksAndMessages(null);
		}
		if (uiHandler == ownUiHandler) {
			uiHandler = null;
		}

		super.onDestroy();
	}

	/**
	 * Returns selectedFloor as soon as any floor entry's bounds overlap the visible region, or an
	 * empty string when no indoor area is in view or the map is not ready.
	 */
	public String getSelectedPointFloor() {
		String result = "";

		try {

			if ((visibleRegion == null)) {
				visibleRegion = googleMap.getProjection().getVisibleRegion();
			}

			double latitude = senderLocation.getLatitude();
			double longtitude = senderLocation.getLongitude();

			LatLng point = new LatLng(latitude, longtitude);

			for (int i = 0; i < mbtilesBuildings.size(); i++) {
				Group group = mbtilesBuildings.get(i);
				String buildingId = group.getGroupName();

				List<DataPoint> entries = group.getEntries();

				for (int j = 0; j < entries.size(); j++) {
					final DataPoint entry = entries.get(j);

					final double[] ll = entry.getValues();
					final int minZoom2 = entry.getStartIndex();
					final int maxZoom2 = entry.getEndIndex();
					final String floor = entry.getLabel();

					List<LatLng> latlngs = new ArrayList<LatLng>();

					LatLng southwest2 = new LatLng(ll[1], ll[0]);

					LatLng northeast2 = new LatLng(ll[3], ll[2]);

					latlngs.add(southwest2);
					latlngs.add(northeast2);

					LatLngBounds.Builder builder = new LatLngBounds.Builder();

					for (LatLng point2 : latlngs) {
						builder = builder.include(point2);
					}

					LatLngBounds tresureBounds = builder.build();

					boolean isLocationInBuilding = AreaOverlapUtil.isLocationInBuilding(point, tresureBounds);

					boolean isInVisBounds = AreaOverlapUtil
							.isInVisibleLatlngBounds(visibleRegion.latLngBounds,
									tresureBounds);

					Logger.log("cg", "onCameraMove isInVisibleLatlngBounds="
							+ isInVisBounds + "buildingId=" + buildingId
							+ "floor=" + floor
							+ "minzoom=" + minZoom2);

					if (isInVisBounds) {

						result = selectedFloor;
						Logger.log("cg", "getSelectedPointFloor=" + result);

						return result;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.log("cg", "getSelectedPointFloor=" + result);
		return result;
	}

	/**
	 * One Group per building, filled by initVipMbtiles and read by every floor and overlay method.
	 */
	List<Group> mbtilesBuildings = new ArrayList<Group>();

	/**
	 * Collects each building id once when at least one of its floors is in view and allowed at the
	 * current zoom. For example, an entry with min_zoom 17 is left out at zoom 16.5.
	 */
	public Vector<String> getVisibleBuildingIds() {

		Vector<String> result = new Vector<String>();

		try {

			if ((visibleRegion == null)) {
				visibleRegion = googleMap.getProjection().getVisibleRegion();
			}

			for (int i = 0; i < mbtilesBuildings.size(); i++) {
				Group group = mbtilesBuildings.get(i);
				String buildingId = group.getGroupName();

				List<DataPoint> entries = group.getEntries();

				for (int j = 0; j < entries.size(); j++) {
					final DataPoint entry = entries.get(j);

					final double[] ll = entry.getValues();
					final int minZoom2 = entry.getStartIndex();
					final int maxZoom2 = entry.getEndIndex();
					final String floor = entry.getLabel();

					List<LatLng> latlngs = new ArrayList<LatLng>();

					LatLng southwest2 = new LatLng(ll[1], ll[0]);

					LatLng northeast2 = new LatLng(ll[3], ll[2]);

					latlngs.add(southwest2);
					latlngs.add(northeast2);

					LatLngBounds.Builder builder = new LatLngBounds.Builder();

					for (LatLng point : latlngs) {
						builder = builder.include(point);
					}

					LatLngBounds tresureBounds = builder.build();
					boolean isInVisBounds = AreaOverlapUtil
							.isInVisibleLatlngBounds(visibleRegion.latLngBounds,
									tresureBounds);

					Logger.log("cg", "onCameraMove isInVisibleLatlngBounds="
							+ isInVisBounds + "buildingId=" + buildingId
							+ "floor=" + floor
							+ "minzoom=" + minZoom2);

					if (isInVisBounds) {
						float zoomLevel = googleMap.getCameraPosition().zoom;

						if (!result.contains(buildingId) && minZoom2 <= zoomLevel) {
							result.add(buildingId);

						}
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Floors currently shown in the picker, shared with FloorAdapter. refreshTileOverlays compares
	 * it with getVisibleFloors to detect a change.
	 */
	Vector<String> floorList = new Vector<String>();

	/**
	 * Same test as getVisibleBuildingIds, but collecting unique floor labels, sorted by
	 * SortUtils.floorComparator so that the picker order is stable.
	 */
	public Vector<String> getVisibleFloors() {

		Vector<String> result = new Vector<String>();

		try {

			if ((visibleRegion == null)) {
				visibleRegion = googleMap.getProjection().getVisibleRegion();
			}

			for (int i = 0; i < mbtilesBuildings.size(); i++) {
				Group group = mbtilesBuildings.get(i);
				String buildingId = group.getGroupName();

				List<DataPoint> entries = group.getEntries();

				for (int j = 0; j < entries.size(); j++) {
					final DataPoint entry = entries.get(j);

					final double[] ll = entry.getValues();
					final int minZoom2 = entry.getStartIndex();
					final int maxZoom2 = entry.getEndIndex();
					final String floor = entry.getLabel();

					List<LatLng> latlngs = new ArrayList<LatLng>();

					LatLng southwest2 = new LatLng(ll[1], ll[0]);

					LatLng northeast2 = new LatLng(ll[3], ll[2]);

					latlngs.add(southwest2);
					latlngs.add(northeast2);

					LatLngBounds.Builder builder = new LatLngBounds.Builder();

					for (LatLng point : latlngs) {
						builder = builder.include(point);
					}

					LatLngBounds tresureBounds = builder.build();
					boolean isInVisBounds = AreaOverlapUtil
							.isInVisibleLatlngBounds(visibleRegion.latLngBounds,
									tresureBounds);

					Logger.log("cg", "onCameraMove isInVisibleLatlngBounds="
							+ isInVisBounds + "buildingId=" + buildingId
							+ "floor=" + floor
							+ "minzoom=" + minZoom2);

					if (isInVisBounds) {
						float zoomLevel = googleMap.getCameraPosition().zoom;

						if (!result.contains(floor) && minZoom2 <= zoomLevel) {
							result.add(floor);

						}
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		Collections.sort(result, SortUtils.floorComparator);

		return result;
	}

	/**
	 * Picks a default floor from what is in view: the last label containing "f" in comparator
	 * order, or else the first containing "b". An empty string means no floor matched.
	 */
	public String getShowingMinFloor(VisibleRegion visibleRegion) {
		String result = "";

		try {

			if (visibleRegion == null) {
				visibleRegion = googleMap.getProjection().getVisibleRegion();
			}
			Vector<String> floors2 = new Vector<String>();

			for (int i = 0; i < mbtilesBuildings.size(); i++) {
				Group group = mbtilesBuildings.get(i);
				String buildingId = group.getGroupName();

				List<DataPoint> entries = group.getEntries();

				for (int j = 0; j < entries.size(); j++) {
					final DataPoint entry = entries.get(j);

					final double[] ll = entry.getValues();
					final int minZoom2 = entry.getStartIndex();
					final int maxZoom2 = entry.getEndIndex();
					final String floor = entry.getLabel();

					List<LatLng> latlngs = new ArrayList<LatLng>();

					LatLng southwest2 = new LatLng(ll[1], ll[0]);

					LatLng northeast2 = new LatLng(ll[3], ll[2]);

					latlngs.add(southwest2);
					latlngs.add(northeast2);

					LatLngBounds.Builder builder = new LatLngBounds.Builder();

					for (LatLng point : latlngs) {
						builder = builder.include(point);
					}

					LatLngBounds tresureBounds = builder.build();
					boolean isInVisBounds = AreaOverlapUtil
							.isInVisibleLatlngBounds(visibleRegion.latLngBounds,
									tresureBounds);

					Logger.log("cg", "getShowingMinFloor isInVisibleLatlngBounds="
							+ isInVisBounds + "buildingId=" + buildingId
							+ "floor=" + floor
							+ "minzoom=" + minZoom2 + " ");

					if (isInVisBounds) {

						float zoomLevel = googleMap.getCameraPosition().zoom;

						if (!floors2.contains(floor) && minZoom2 <= zoomLevel) {
							floors2.add(floor);

						}
					}
				}
			}

			Collections.sort(floors2, SortUtils.floorComparator);
			Logger.log("cg", "getShowingMinFloor floor=" + floors2.size());
			boolean isFind = false;
			for (int i = floors2.size() - 1; i >= 0; i--) {

				if (floors2.get(i).toLowerCase().contains("f")) {
					result = floors2.get(i);
					isFind = true;
					break;
				}
			}

			if (!isFind) {
				for (int i = 0; i < floors2.size(); i++) {

					if (floors2.get(i).toLowerCase().contains("b")) {
						result = floors2.get(i);
						break;
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		Logger.log("cg", "getShowingMinFloor=" + result);

		return result;
	}

	/**
	 * Set by the first user gesture on the map; from then on animateToLatLng keeps the user's
	 * zoom.
	 */
	boolean cameraMovedByUser = false;

	/**
	 * Set when the user picks a floor other than the beacon floor. Message 5 then stops updating
	 * the sender, until update-address or a tap on the own-position marker clears it.
	 */
	boolean isFloorChangedManually = false;

	public void initFloorViews() {
		floorView = findViewById(R.id.floor_view);

		scrollUpView = findViewById(R.id.scroll_up_view);
		scrollDownView = findViewById(R.id.scroll_down_view);
		floorListView = (ListView) findViewById(R.id.lv_floors);
		floorListView.setVerticalScrollBarEnabled(false);

		floorListParent = (LinearLayout) findViewById(R.id.lv_floors_parent_view);
	}

	// Store boolean for initial camera focus on user location
	boolean hasCenteredCamera = false;
	boolean shouldFollowLocation = true;
	VisibleRegion visibleRegion;

	final int MODE_NONE = 0;
	final int MODE_SELECT = 1;

	int selectedIndex = 0;

	/**
	 * Smallest indoor min_zoom, used as the camera zoom whenever it is non-zero, so that indoor
	 * tiles are in range.
	 */
	int minZoom = 0;
	/**
	 * Keyed buildingId_mapId_floor; the tile provider prefers this value over the entry's own
	 * min_zoom.
	 */
	public Map<String, Integer> minZoomByFloor = new HashMap<String, Integer>();

	/**
	 * Handles the back and "Next" buttons. "Next" refuses a point at exactly 0,0, otherwise
	 * returns the chosen point to the caller and closes the screen.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.back_btn:
				onBackPressed();
				break;
			case R.id.tv_send:

				// Only the exact pair 0,0 is rejected, since that is the default of senderLocation
				// before any point is chosen.
				if (senderLocation.getLatitude() == 0
						&& senderLocation.getLongitude() == 0) {

					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
					builder.setMessageRes(R.string.SendAlertLocation_str2);
					builder.setTitleRes(R.string.dialog_title);
					builder.setPositiveButtonRes(R.string.ok,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {

									dialog.dismiss();
								}
							});

					builder.setNegativeHidden(true);

					Dialog d = builder.buildAlertDialog();
					d.show();

					return;
				}

				Intent data = new Intent();
				if (senderLocation != null) {
					data.putExtra("send_longtitude", senderLocation.getLongitude());
					data.putExtra("send_latitude", senderLocation.getLatitude());

					// Accuracy and address are returned only for a followed device position. A
					// manual point always sends 0.0 and no address.
					if (isChooseMyLocation) {
						data.putExtra("send_accuracy",
								senderLocation.getAccuracy());
						if (senderLocation.getAddress() != null) {
							data.putExtra("send_address",
									senderLocation.getAddress());
						}
					} else {
						data.putExtra("send_accuracy", 0.0);
					}


					LatLng latlng =new LatLng(senderLocation.getLatitude(), senderLocation.getLongitude());
					boolean isLocInBuilding=false;

					DebugLog.log("cg", "SendAlert mbtilesBuildings="
							+ mbtilesBuildings.size()+"send_accuracy="+senderLocation.getAccuracy()+"isChooseMyLocation="+isChooseMyLocation);

					for (int i = 0; i < mbtilesBuildings.size(); i++) {
						Group group = mbtilesBuildings.get(i);

						List<DataPoint> entries = group.getEntries();

						for (int j = 0; j < entries.size(); j++) {
							final DataPoint entry = entries.get(j);

							final double[] ll = entry.getValues();
							final int minZoom2 = entry.getStartIndex();
							final int maxZoom2 = entry.getEndIndex();
							final String floor = entry.getLabel();

							List<LatLng> latlngs = new ArrayList<LatLng>();

							LatLng southwest2 = new LatLng(ll[1], ll[0]);
							LatLng northeast2 = new LatLng(ll[3], ll[2]);

							latlngs.add(southwest2);
							latlngs.add(northeast2);

							LatLngBounds.Builder builder = new LatLngBounds.Builder();

							for (LatLng point : latlngs) {
								builder = builder.include(point);
							}

							LatLngBounds tresureBounds = builder.build();

							// send_floor is set to selectedFloor only when the point lies inside
							// some floor entry's bounds, so a point outside every building returns
							// no floor extra.
							isLocInBuilding = AreaOverlapUtil.isLocationInBuilding(latlng, tresureBounds);

							if (isLocInBuilding){
								data.putExtra("send_floor", selectedFloor);
								break;
							}

						}
					}
				}
				this.setResult(1, data);

				// 停止自动定位

				boolean isSendingRelTimeAlert = false;


				// Stops the location service only when no real-time report matches this client,
				// MyApplication has no real-time alert, and the current context is not this
				// activity.
				try {
					for (String key : MainActivity.relTimeLocationReports.keySet()) {
						ConcurrentHashMap<String, LocationReport> hm = MainActivity.relTimeLocationReports
								.get(key);

						for (String key2 : hm.keySet()) {
							LocationReport report = hm.get(key2);

							if ((report.getDuration() == Constants.shortNum)
									&& (report.getStatus() == Constants.clientType)) {

								isSendingRelTimeAlert = true;
								break;
							}

						}
					}

					if (!isSendingRelTimeAlert && !MyApplication.hasRelTimeLocationAlert()) {

						if ((Constants.mContext != null)
								&& !(Constants.mContext instanceof SendAlertLocationActivity)) {
							MyApplication.getInstance().stopLocationService();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				finish();

				break;
		}
	}

	/**
	 * The back key closes the map-type panel first. A second press closes the screen without
	 * setting a result.
	 */
	@Override
	public void onBackPressed() {
		if (mapTypeView != null && mapTypeView.getVisibility() == View.VISIBLE) {
			mapTypeView.setVisibility(View.GONE);
			return;
		}

		finish();
	}

	/**
	 * The point that will be sent. Map taps, place picks and location updates all write into this
	 * object.
	 */
	SelectedLocation senderLocation = new SelectedLocation();

	boolean isSendFastAlert = false;

	FastAlertInfo fastAlertEntity;

	Alert alertEntity;

	/**
	 * Per-building default floors from initVipMbtiles, used when the visible floors change: the
	 * lowest above-ground floor, and the basement floor nearest ground.
	 */
	public Map<String, String> upperFloorByBuilding = new HashMap<String, String>();
	public Map<String, String> basementFloorByBuilding = new HashMap<String, String>();

	//保存图层
	Map<String, TileOverlay> tileOverlays = new HashMap<String, TileOverlay>();

	/**
	 * After building the screen, a dialog offers the system location settings when location is
	 * turned off.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_alert_location);

		initHeadView();
		initView();
		initLocationSearch();
		initListener();

		boolean stat = Constants.isLocationEnabled();
		if (!stat) {

			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
			builder.setMessageRes(R.string.open_gps_info);
			builder.setTitleRes(R.string.gps_dialog_title);
			builder.setPositiveButtonRes(R.string.open_gps_button,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();

							try {
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivityForResult(intent, 1);
							} catch (Exception e) {
							}
						}
					});
			builder.setNegativeButtonRes(R.string.cancel,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();

						}
					});
			Dialog d = builder.buildAlertDialog();
			d.setCancelable(false);
			d.show();
		}
	}

	/**
	 * Registers this screen as the current context and asks for location permissions once per
	 * instance; the Bluetooth ones are added on Android 12 and later when BLE location is
	 * supported. It then reapplies the map's location setting once permission has arrived.
	 */
	@Override
	protected void onResume() {
		Constants.mContext = this;

		if(!permissionRequested){
			permissionRequested=true;
			String[] permissions = {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
			};

			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S && Constants.isSupportBLELocation){
				permissions = new String[]{
						Manifest.permission.BLUETOOTH_CONNECT,
						Manifest.permission.BLUETOOTH_SCAN,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION
				};

			}

			PermissionUtils.checkAndApplyfPermissionActivity(SendAlertLocationActivity.this, permissions, 1);
		}

		try {
			if (needLocationPermission && googleMap != null ) {
				if ((ContextCompat.checkSelfPermission(SendAlertLocationActivity.this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(SendAlertLocationActivity.this,
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
					googleMap.setMyLocationEnabled(false);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		super.onResume();
	}

	boolean permissionRequested=false;

	@Override
	protected void onPause() {

		super.onPause();
	}

	/**
	 * Inclusive on both ends: with a range of 17 to 20, z values of 17 and 20 pass, while 16 and
	 * 21 do not.
	 */
	public boolean isZoomInRange(int x, int y, int z, int minZoom, int maxZoom) {

		if (z >= minZoom && z <= maxZoom) {

			return true;
		} else
			return false;
	}

	public Bitmap viewToBitmap(Context context, View view) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The view is not yet measured, so its measured size is 0, and measure(0, 0) is an
		// unspecified measure spec. The view therefore takes its natural size before being laid
		// out and drawn into an ARGB_8888 bitmap.
		view.setLayoutParams(new ViewGroup.LayoutParams(view.getMeasuredWidth(),
				view.getMeasuredHeight()));
		// 指定固定大小
		view.measure(view.getMeasuredWidth(), view.getMeasuredHeight());
		// 布局位置
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		view.draw(canvas);

		Logger.log("alertloc", "bitmap=" + view.getMeasuredWidth() + "h="
				+ view.getMeasuredHeight());
		return b;
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in. The user must place the call,
	 * so no call permission is needed.
	 */
	public void dial911() {

		try {
			Uri num = Uri.parse("tel:911");
			Intent it = new Intent(Intent.ACTION_DIAL, num);
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
