package com.zallania.jalsatec.activity.myservice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.FloorAdapter;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.EventInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import api.ChatCallback;

import logging.Logger;

/**
 * Shows an alert location on a map, with a callout and compass placed along a given angle. It also
 * shows location details chosen by alertLocationType, and a floor picker that decides which
 * floor's data is requested.
 */
public class SeeLocationActivity extends BaseFragmentActivity implements View.OnClickListener, ChatCallback {
	/**
	 * Static, so every instance shares the last assigned alert id. It is the alert key and is sent
	 * in every floor request.
	 */
	public static long alertId;
	Marker destMarker;
	View alertSenderView;
	View mapOverlayView;
	TextView durationLabel;
	TextView addressLabel;
	ImageView compassImage;
	TextView coordinatesText;
	View infoContainer;
	ImageView copyCoordinatesButton;
	View bottomBar;
	TextView groupDefaultAddressText;
	TextView groupAddressText;
	TextView groupCoordinatesText;
	ImageView copyGroupCoordinatesButton;
	View floorPanelView;
	View floorScrollUpButton;
	View floorScrollDownButton;
	View floorPanel;
	ListView floorListView;
	LinearLayout floorContainer;
	FloorAdapter floorAdapter;
	double destLatitude;
	Marker infoMarker;
	ImageView autoTrackIcon;
	View closeInfoView;
	View buildingDetailsView;
	View buildingNoDetailsView;
	TextView buildingAddressText;
	TextView buildingLngText;
	TextView buildingNameText;
	TextView buildingAlertText;
	ImageView copyBuildingAddressIcon;
	private GoogleMap googleMap;
	View mapControlView;
	View drawerHandleBar;
	View footerView;
	boolean autoFloorSelect = false;
	List<EventInfo> locations = new ArrayList<>();
	/**
	 * Types 1, 2 and 3 choose the panels in updateLocationInfo; only type 3 uses auto-track.
	 */
	int alertLocationType = 0;
	public String senderBuildingId = "";
	/**
	 * The keys are matched against floorList in updateFloorViews.
	 */
	Map<String, LatLng> buildingCenters = new HashMap<>();
	boolean autoTrackEnabled = true;
	String previousFloor = "";
	int drawerState = 0;
	/**
	 * The callout size clamps its position in updateDirectionArrow. While these stay 0, no inset
	 * is applied.
	 */
	int calloutHeight = 0;
	int calloutWidth = 0;
	String currentFloor = "";
	Vector<String> floorNames;
	@Override
	public void onUnreadChanged(int unread) {

	}

	public void updateDirectionArrow(double angle) {
		int halfWidth = drawerHandleBar.getWidth();
		int halfHeight = drawerHandleBar.getHeight();
		Logger.log("SeeLocationActivity", "mapViewHeight="+halfHeight);
		// halfWidth and halfHeight hold the full size of drawerHandleBar, so the centre is
		// (halfWidth / 2, halfHeight / 2). angleX is the clockwise angle from straight up to the
		// top-right corner. For 1080 x 1920, atan(0.5625) is about 29.4 degrees, so 0 to 29.4
		// lands on the top edge and 29.4 to 90 on the right edge.
		double tanAngleX = (double) halfWidth / halfHeight;
		double angleX = Math.toDegrees(Math.atan(tanAngleX));
		int padding = 0;
		alertSenderView.setVisibility(View.VISIBLE);
		// The listener is replaced on every call. A hidden info marker takes priority over the
		// destination marker. After the camera moves, auto-track is turned on only for type 3
		// while the alert is still listed for the current group. With neither marker hidden,
		// auto-track is turned on for any type.
		alertSenderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (infoMarker != null && !infoMarker.isVisible()) {
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(infoMarker.getPosition());
					googleMap.animateCamera(cameraUpdate);
					if (alertLocationType == 3) {
						// groupAlerts is keyed by the group id as a string, and each inner map by
						// the alert id as a string.
						ConcurrentHashMap<String, Alert> alerts = MainActivity.groupAlerts.get(ChatActivity.currentGroup2.getGroupId() + "");
						if (alerts != null && alerts.get(alertId + "") != null) {
							if (alertLocationType == 3) {
								setAutoTrackOn();
							}
						}
					}
				} else if (destMarker != null && !destMarker.isVisible()) {

					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(destMarker.getPosition());
					googleMap.animateCamera(cameraUpdate);
					if (alertLocationType == 3) {
						ConcurrentHashMap<String, Alert> alerts = MainActivity.groupAlerts.get(ChatActivity.currentGroup2.getGroupId() + "");
						if (alerts != null && alerts.get(alertId + "") != null) {
							if (alertLocationType == 3) {
								setAutoTrackOn();
							}
						}
					}
				} else {
					setAutoTrackOn();
				}
			}
		});
		// Only one turn is removed, so inputs up to 720 map into 0 to 360. An angle of exactly 0,
		// or below it, matches no branch, and the callout keeps its last position.
		if (angle > 360) {
			angle -= 360;
		}
		// the compass image points the opposite way, the angle itself stays unchanged
		float rotation = (float) angle + 180;
		// For example, angle 270 gives 450, which is stored as 90.
		if (rotation > 360) {
			rotation -= 360;
		}
		compassImage.setRotation(rotation);

		int[] p1 = new int[2];
		alertSenderView.getLocationInWindow(p1);
		int sl = alertSenderView.getLeft();
		int sr = alertSenderView.getRight();
		int sb = alertSenderView.getBottom();
		int st = alertSenderView.getTop();

		// Angles run clockwise from up. Each of the eight branches finds where the ray from the
		// centre meets one edge and pins the callout there. At the corners the position is clamped
		// so the callout stays inside the box.
		if (angle > 0 && angle <= angleX) {
			int x = (int) (Math.tan(Math.toRadians(angle)) * halfHeight / 2);
			x += (halfWidth / 2);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Keeps the right side of the callout inside the box.
			if (x - (calloutWidth / 2) > (halfWidth - calloutWidth)) {
				mParams.leftMargin = (int) (halfWidth - calloutWidth);
			} else {
				mParams.leftMargin = x - (calloutWidth / 2);
			}
			mParams.topMargin = 0;
			alertSenderView.setLayoutParams(mParams);
			Logger.log("SeeLocationActivity", "angle test1 angle=" + angle + " angleX=" + angleX + "x=" + x);
		} else if (angle > angleX && angle <= 90) {
			// x is the vertical offset where the ray meets the right edge. At 90 degrees tan(0) is
			// 0, so x is halfHeight / 2, the middle of that edge.
			int x = (int) (halfHeight / 2 - Math.tan(Math.toRadians(90 - angle)) * (halfWidth / 2));
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Near the top-right corner the callout is held at the top so it does not rise above
			// the box.
			if (x < calloutHeight) {
				mParams.leftMargin = (int) (halfWidth - calloutWidth);
				mParams.topMargin = 0;
			} else {
				mParams.leftMargin = (int) (halfWidth - calloutWidth);
				mParams.topMargin = x - (calloutHeight / 2);
			}
			alertSenderView.setLayoutParams(mParams);
			Logger.log("SeeLocationActivity", "angle test2 angle=" + angle + " leftMargin=" + mParams.leftMargin + " topMargin=" + mParams.topMargin + " x=" + x);
		} else if (angle > 90 && angle <= 180 - angleX) {
			int x = (int) (halfHeight / 2 + Math.tan(Math.toRadians(angle - 90)) * (halfWidth / 2));
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (x <= (halfHeight - calloutHeight)) {
				mParams.leftMargin = (int) (halfWidth - calloutWidth);
				mParams.topMargin = x - (calloutHeight / 2);
			} else {
				mParams.leftMargin = (int) (halfWidth - calloutWidth);
				mParams.topMargin = (int) (halfHeight - calloutHeight);
			}
			alertSenderView.setLayoutParams(mParams);
			Logger.log("SeeLocationActivity", "angle test3 angle=" + angle);
		} else if (angle > (180 - angleX) && angle <= 180) {
			int x = (int) (Math.tan(Math.toRadians(180 - angle)) * halfHeight / 2);
			x += (halfWidth / 2);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (x >= (halfWidth - calloutWidth)) {
				mParams.leftMargin = (int) (halfWidth - calloutWidth);
				mParams.topMargin = (int) (halfHeight - calloutHeight);
			} else {
				mParams.leftMargin = x - (calloutWidth / 2);
				mParams.topMargin = (int) (halfHeight - calloutHeight);
			}
			alertSenderView.setLayoutParams(mParams);
			Logger.log("SeeLocationActivity", "angle test4 angle=" + angle);
		} else if (angle > 180 && angle <= (180 + angleX)) {
			// This is the part of the bottom edge left of centre. When x drops below calloutWidth,
			// the callout is held at left margin 0.
			int x = (int) (Math.tan(Math.toRadians(angle - 180)) * halfHeight / 2);
			x = (int) (halfWidth / 2 - x);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (x >= calloutWidth) {
				mParams.leftMargin = x - (calloutWidth / 2);
				mParams.topMargin = (int) (halfHeight - calloutHeight);
			} else {
				mParams.leftMargin = (int) 0;
				mParams.topMargin = (int) (halfHeight - calloutHeight);
			}
			alertSenderView.setLayoutParams(mParams);
			Logger.log("SeeLocationActivity", "angle test5 angle=" + angle);
		} else if (angle > (180 + angleX) && angle <= 270) {
			int x = (int) (halfHeight / 2 + Math.tan(Math.toRadians(270 - angle)) * (halfWidth / 2));
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (x >= (halfHeight - calloutHeight)) {
				mParams.leftMargin = padding;
				mParams.topMargin = (int) (halfHeight - calloutHeight);
			} else {
				mParams.leftMargin = padding;
				mParams.topMargin = x - (calloutHeight / 2);
			}
			alertSenderView.setLayoutParams(mParams);
			Logger.log("SeeLocationActivity", "angle test6 angle=" + angle);
		} else if (angle > 270 && angle <= (360 - angleX)) {
			int x = (int) (Math.tan(Math.toRadians(angle - 270)) * halfWidth / 2);
			x = (int) (halfHeight / 2 - x);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (x >= calloutHeight) {
				mParams.topMargin = x - (calloutHeight / 2);
				mParams.leftMargin = padding;
			} else {
				mParams.leftMargin = padding;
				mParams.topMargin = 0;
			}
			alertSenderView.setLayoutParams(mParams);
			Logger.log("SeeLocationActivity", "angle test7 angle=" + angle);
		} else if (angle > (360 - angleX) && angle <= 360) {
			int x = (int) (Math.tan(Math.toRadians(360 - angle)) * halfHeight / 2);
			x = (int) (halfWidth / 2 - x);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (x >= calloutWidth) {
				mParams.leftMargin = (int) (x - (calloutWidth / 2));
				mParams.topMargin = 0;
			} else {
				mParams.leftMargin = (int) 0;
				mParams.topMargin = 0;
			}
			alertSenderView.setLayoutParams(mParams);
			Logger.log("SeeLocationActivity", "angle test8 angle=" + angle);
		}
	}

	public void updateLocationInfo() {
		if (alertLocationType == 1) {
			mapControlView.setVisibility(View.GONE);
			closeInfoView.setVisibility(View.VISIBLE);
			// locations must hold at least one entry, or get(0) throws.
			EventInfo info = locations.get(0);
			if (!info.getName().equals("")) {
				buildingAlertText.setVisibility(View.VISIBLE);
				buildingAlertText.setText(info.getName());
			} else {
				buildingAlertText.setText("");
				buildingAlertText.setVisibility(View.GONE);
			}
			buildingNameText.setText(info.getTitle());
			// getPrice() acts as latitude and getLatitude() as longitude, matching the LatLng
			// built in updateFloorViews. A zero in either one, or level 2, counts as no location
			// and shows the no-details view.
			if (info.getLatitude() == 0 || info.getPrice() == 0 || info.getLevel() == 2) {
				buildingDetailsView.setVisibility(View.GONE);
				buildingNoDetailsView.setVisibility(View.VISIBLE);
			} else {
				buildingDetailsView.setVisibility(View.VISIBLE);
				if (!info.getSummary().equals("")) {
					buildingAddressText.setVisibility(View.VISIBLE);
				} else {
					buildingAddressText.setVisibility(View.GONE);
				}
				Logger.log("SeeLocationActivity", "getLocation_address=" + info.getSummary() + " getGroup_default_address=" + info.getCategory());
				buildingAddressText.setText(info.getSummary());
				buildingLngText.setText("(" + info.getPrice() + "," + info.getLatitude() + ")");
				buildingNoDetailsView.setVisibility(View.GONE);
				copyBuildingAddressIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						// Copies the pair as "lat,lng", without the parentheses shown on screen.
						cmb.setPrimaryClip(ClipData.newPlainText("address", info.getPrice() + "," + info.getLatitude()));

						Toast.makeText(SeeLocationActivity.this, R.string.SeeLocationActivity_str16, Toast.LENGTH_SHORT).show();
					}
				});
			}
		} else if (alertLocationType == 2 || alertLocationType == 3) {
			if (alertLocationType == 2) {
				infoContainer.setVisibility(View.GONE);
			} else {
				infoContainer.setVisibility(View.VISIBLE);
			}
			mapControlView.setVisibility(View.VISIBLE);
			closeInfoView.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			EventInfo info = locations.get(0);
			// The sender's own coordinates win. Without them, the group's default coordinates from
			// getRating() and getScore() are shown in bottomBar. With neither, the map overlay
			// covers the footer.
			if (info.getPrice() != 0 && info.getLatitude() != 0) {
				footerView.setVisibility(View.VISIBLE);
				mapOverlayView.setVisibility(View.GONE);
				SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
				String d = sdf.format(info.getTimestamp());
				durationLabel.setText(d);
				if (!info.getSummary().equals("")) {
					addressLabel.setVisibility(View.VISIBLE);
				} else {
					addressLabel.setVisibility(View.GONE);
				}
				addressLabel.setText(info.getSummary());
				coordinatesText.setText("(" + info.getPrice() + "," + info.getLatitude() + ")");
				copyCoordinatesButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setPrimaryClip(ClipData.newPlainText("address", info.getPrice() + "," + info.getLatitude()));
						Toast.makeText(SeeLocationActivity.this, R.string.SeeLocationActivity_str16, Toast.LENGTH_SHORT).show();
					}
				});

			} else {
				// Level 2 hides the group default too, as it does for type 1.
				if (info.getScore() != 0 && info.getRating() != 0 && info.getLevel() != 2) {
					bottomBar.setVisibility(View.VISIBLE);
					groupDefaultAddressText.setText(info.getNote());
					if (!info.getCategory().equals("")) {
						groupAddressText.setVisibility(View.VISIBLE);
					} else {
						groupAddressText.setVisibility(View.GONE);
					}
					Logger.log("SeeLocationActivity", "getLocation_address=" + info.getSummary() + " getGroup_default_address=" + info.getCategory());
					groupAddressText.setText(info.getCategory());
					groupCoordinatesText.setText("(" + info.getRating() + "," + info.getScore() + ")");
					copyGroupCoordinatesButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setPrimaryClip(ClipData.newPlainText("address", info.getRating() + "," + info.getScore()));
							Toast.makeText(SeeLocationActivity.this, R.string.SeeLocationActivity_str16, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					footerView.setVisibility(View.GONE);
					mapOverlayView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * floorNames must be non-null even when isHaveFloorPlan is false, because its size is read
	 * first. floorList is matched against senderBuildingId and against the keys of
	 * buildingCenters.
	 */
	public void updateFloorViews(boolean isHaveFloorPlan, List<String> floorList) {

		Logger.log("cg","updateFloorViews" + isHaveFloorPlan);
		if(floorListView !=null) {
			floorListView.setFocusable(true);
			floorListView.requestFocus();
		}
		if(floorNames.size() > 0 && isHaveFloorPlan){
			floorPanelView.setVisibility(View.VISIBLE);
			// With more than five floors, the list is fixed at five rows of floor_item_height and
			// the scroll buttons appear. Otherwise it wraps its content.
			if (floorNames.size() > 5) {
				floorScrollUpButton.setVisibility(View.VISIBLE);
				floorScrollDownButton.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = floorContainer.getLayoutParams();
				params.height = getResources().getDimensionPixelOffset(R.dimen.floor_item_height) * 5;
				floorContainer.setLayoutParams(params);
			} else {
				floorScrollUpButton.setVisibility(View.GONE);
				floorScrollDownButton.setVisibility(View.GONE);
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				floorContainer.setLayoutParams(linearParams);
			}
			// The first call builds the adapter and picks a floor; later calls only refresh it.
			if (floorAdapter == null) {
				if(autoFloorSelect) {
					// prefer the highest floor above ground, else the first basement floor
					String selectFloor = "";
					for (int i = floorNames.size() - 1; i >= 0; i--) {
						String name = floorNames.get(i);
						// This is a substring test on the lowercased name, so any name containing
						// f or F matches. If no name passes either test, currentFloor keeps its
						// value.
						if (name.toLowerCase().contains("f")) {
							currentFloor = floorNames.get(i);
							Logger.log("cg", "onCameraMove selectFloor5=" + currentFloor);
							selectFloor = floorNames.get(i);
							break;
						}
					}
					if (selectFloor.equals("")) {
						for (int i = 0; i < floorNames.size(); i++) {
							String name = floorNames.get(i);
							if (name.toLowerCase().contains("b")) {
								currentFloor = floorNames.get(i);
								Logger.log("cg", "onCameraMove selectFloor6=" + currentFloor);
								selectFloor = floorNames.get(i);
								break;
							}
						}
					}
				}
				// Choosing a floor by hand turns auto-track off for type 3 while the alert is
				// still listed. The toast shows only when auto-track was on, and the icon only
				// while drawerState is 0.
				floorAdapter = new FloorAdapter(floorNames, locations, SeeLocationActivity.this, new FloorAdapter.OnFloorSelectedListener() {
					@Override
					public void onFloorSelected(String floorName) {
						ConcurrentHashMap<String, Alert> alerts = MainActivity.groupAlerts.get(ChatActivity.currentGroup2.getGroupId() + "");
						if (alerts != null && alerts.get(alertId + "") != null) {
							if (alertLocationType == 3) {
								if (autoTrackEnabled) {
									Toast.makeText(SeeLocationActivity.this, R.string.auto_track_off_toast, Toast.LENGTH_SHORT).show();
								}
								if (drawerState == 0) {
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
						setCurrentFloor(floorName);
					}
				});
				floorListView.setAdapter(floorAdapter);
				String selectFloor = floorAdapter.getSelectedFloor();
				if (!selectFloor.equals(currentFloor)) {
					// A floor is named in the request only if it is known and the panel is
					// visible; otherwise an empty floor is sent.
					if (floorNames.contains(currentFloor) && floorPanelView.getVisibility() == View.VISIBLE) {
						// Overlays are cleared before the request so drawings from the earlier
						// floor do not stay on the new one.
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
				int stateID = floorAdapter.getFloorIndex(currentFloor);
				floorListView.requestFocusFromTouch();
				floorListView.setSelection(stateID);
			} else {
				if(autoFloorSelect) {
					// Any exception here, such as get(0) on an empty list, is printed, and the
					// fallback below picks the floor.
					try {
						if (alertLocationType == 2 || alertLocationType == 3) {
							if (floorList.contains(senderBuildingId)) {
								currentFloor = locations.get(0).getDisplayName();
								Logger.log("cg", "onCameraMove selectFloor test1-0=" + currentFloor);
							}
						} else {
							// Coordinates are compared with exact double equality, so a building
							// centre must carry the same values as a location. break leaves only
							// the inner loop, so when several buildings match, the last one in
							// HashMap order wins.
							for (String floor : buildingCenters.keySet()) {
								LatLng latLng = buildingCenters.get(floor);
								if (floorList.contains(floor)) {
									for (int i = 0; i < locations.size(); i++) {
										LatLng pt = new LatLng(locations.get(i).getPrice(), locations.get(i).getLatitude());
										if (pt.latitude == latLng.latitude && pt.longitude == latLng.longitude) {
											if (!locations.get(i).getDisplayName().equals("")) {
												currentFloor = locations.get(i).getDisplayName();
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
					// The fallback runs only when the resolved floor is not in floorNames.
					if (!floorNames.contains(currentFloor)) {
						String selectFloor = "";
						for (int i = floorNames.size() - 1; i >= 0; i--) {
							String name = floorNames.get(i);
							if (name.toLowerCase().contains("f")) {
								currentFloor = floorNames.get(i);
								Logger.log("cg", "onCameraMove selectFloor5-2=" + currentFloor);
								selectFloor = floorNames.get(i);
								break;
							}
						}
						if (selectFloor.equals("")) {
							for (int i = 0; i < floorNames.size(); i++) {
								String name = floorNames.get(i);
								if (name.toLowerCase().contains("b")) {
									currentFloor = floorNames.get(i);
									Logger.log("cg", "onCameraMove selectFloor6=" + currentFloor);
									selectFloor = floorNames.get(i);
									break;
								}
							}
						}
						String selectFloor2 = floorAdapter.getSelectedFloor();
						if (!selectFloor2.equals(currentFloor)) {
							if (floorNames.contains(currentFloor) && floorPanelView.getVisibility() == View.VISIBLE) {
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
						int stateID = floorAdapter.getFloorIndex(currentFloor);
						floorListView.requestFocusFromTouch();
						floorListView.setSelection(stateID);
					}
				}
				floorAdapter.notifyDataSetChanged();
			}
			// Overlays are cleared when the floor differs from previousFloor. The current floor is
			// then requested whether or not a request was already sent above.
			if(!previousFloor.equals("") && !previousFloor.equals(currentFloor)) {
				clearOverlays();
			}
			NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, currentFloor, 1);
		}else {
			// Without a floor plan, the panel is hidden, floor overlays are cleared, and data for
			// no floor ("") is requested.
			floorPanelView.setVisibility(View.GONE);
			if(!previousFloor.equals("")) {
				clearOverlays();
			}
			NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(),alertId, "",1);
		}
		if(floorListView!=null) {
			floorListView.setFocusable(true);
			floorListView.requestFocus();
		}
	}
}
