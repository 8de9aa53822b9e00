/*
 * Shows an incoming alert in a themed dialog and lets the user acknowledge it. Builder.create
 * inflates the layout and fills its views from the Alert's fields and JSON strings, then wires
 * three buttons, each of which marks the alert read through NoticeSender before calling the
 * caller's listener. bindAlert later refreshes the same views for another alert, so create must
 * run first on that Builder. matchesContact decides whether the alert's reason names a known
 * contact, which switches the dialog into its checklist layout. While the dialog is shown, a
 * volume key stops every alert sound and vibration.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.jalsatec.handler.task.TaskHandler;
import logging.Logger;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.EventInfo;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.AlertSoundPlayer;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;
import com.zallania.jalsatec.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Builder configures the views, so this class only adds volume-key handling and the static
 * contact matcher.
 */
public class MyAlertDialog extends Dialog {
	/**
	 * Set by the one-argument constructor. The theme constructor used by Builder.create leaves it
	 * null until dispatchKeyEvent copies in Builder's shared context.
	 */
	private Context context;

	/**
	 * Returns true when name matches a contact in the given tree, ignoring case. Contacts of type
	 * 0 are containers whose children are matched, and contacts of type 1 are matched on their own
	 * name. name must not be null, since contains would throw.
	 */
	public static boolean matchesContact(List<SchoolContact> schoolContactList, String name) {
		// A colon with text after it splits the name, so "North:Room 5" gives parent "North" and
		// student "Room 5". A name with no colon, or one ending in a colon such as "North:", takes
		// the plain branch below.
		if (name.contains(":") && (name.indexOf(":") < name.length() - 1)) {
			String parentGroupContactName = name.substring(0, name.indexOf(":"));
			String studentGroupContactName = name.substring(name.indexOf(":") + 1);
			for (int a = 0; a < schoolContactList.size(); a++) {
				// Any exception, such as a null child list or name, skips only that top-level
				// contact and the search goes on with the next one.
				try {
					if (schoolContactList.get(a).getType() == 0) {
						List<SchoolContact> list2 = schoolContactList.get(a).getChildren();
						for (int b = 0; b < list2.size(); b++) {
							SchoolContact s = list2.get(b);
							// This two-level match trims both sides as well as lowering the case,
							// so " north " matches "North".
							if (s.getName().toLowerCase().trim().equals(parentGroupContactName.toLowerCase().trim())) {
								if (studentGroupContactName == null || studentGroupContactName.equals("")) {
									return true;
								}
								// With the parent found, its own children are searched for the
								// student part. A miss here keeps scanning other parents that have
								// the same name.
								List<SchoolContact> list = s.getChildren();
								for (int c = 0; c < list.size(); c++) {
									SchoolContact s1 = list.get(c);
									if (s1.getName().toLowerCase().trim().equals(studentGroupContactName.toLowerCase().trim())) {
										return true;
									}
								}
							}
						}
					}
				} catch (Exception ex) {
				}
			}

			// If no parent/student pair matched, the whole name, colon included, is compared as
			// one string. Here there is no trimming, so "north:room 5" only matches a contact
			// whose name is exactly that, ignoring case.
			name = name.toLowerCase();
			for (int a = 0; a < schoolContactList.size(); a++) {
				try {
					if (schoolContactList.get(a).getType() == 0) {
						List<SchoolContact> list2 = schoolContactList.get(a).getChildren();
						for (int b = 0; b < list2.size(); b++) {
							SchoolContact s = list2.get(b);
							if (s.getName().toLowerCase().equals(name)) {
								return true;
							}
						}
					} else if (schoolContactList.get(a).getType() == 1) {
						// A type 1 contact is compared on its own name and its children are not
						// looked at.
						if (schoolContactList.get(a).getName().toLowerCase().equals(name)) {
							return true;
						}
					}
				} catch (Exception ex) {
				}
			}

			// Returned only after both the pair search and the whole-name search found nothing.
			return false;
		} else {
			// The same whole-name scan as the fallback above, used when the name cannot be split.
			name = name.toLowerCase();
			for (int a = 0; a < schoolContactList.size(); a++) {
				try {
					if (schoolContactList.get(a).getType() == 0) {
						List<SchoolContact> list2 = schoolContactList.get(a).getChildren();
						for (int b = 0; b < list2.size(); b++) {
							SchoolContact s = list2.get(b);
							if (s.getName().toLowerCase().equals(name)) {
								return true;
							}
						}
					} else if (schoolContactList.get(a).getType() == 1) {
						if (schoolContactList.get(a).getName().toLowerCase().equals(name)) {
							return true;
						}
					}
				} catch (Exception ex) {
				}
			}

			return false;
		}
	}

	/**
	 * Catches volume keys for the whole dialog window before any view sees them, so pressing
	 * either volume button silences the alert without closing the dialog.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.log("devuser", "onKeyDown keyCode=" + event.getKeyCode());
		int keyCode = event.getKeyCode();
		// Only these two key codes are taken. Every other key goes to the default dispatch.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			try {
				// Reads the static context of the most recently built Builder, not necessarily the
				// one that created this dialog.
				context = Builder.getAppContext();
				AlertSoundPlayer.stopAlertSound();
				if (VibrateManager.isVibrating) {
					VibrateManager.stop();
					VibrateManager.isVibrating = false;
				}
				// Cancels the scheduled tasks with these ids through TaskHandler before the panic
				// sound is stopped.
				TaskHandler.cancelTask(-1008);
				TaskHandler.cancelTask(-1007);
				PanicSound.stop();
				if (VibrateManager.isVibrating) {
					VibrateManager.stop();
					VibrateManager.isVibrating = false;
				}

				// The releasing flag is cleared before the release sound is stopped.
				PlayReleaseSoundService.releasing = false;
				PlayReleaseSoundService.stopReleaseSound();
				// This has its own try so that an AlarmPlayer failure does not skip clearing the
				// timer and the last vibration stop below.
				try {
					com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.alertActive = false;
					com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer.stopAlertSound();
				} catch (Exception ex) {
				}

				// Task -1039 is cancelled after both sound players are stopped. The vibration
				// check after it stops vibration again if it had been restarted since the earlier
				// checks.
				TaskHandler.cancelTask(-1039);
				if (VibrateManager.isVibrating) {
					VibrateManager.stop();
					VibrateManager.isVibrating = false;
				}
			} catch (Exception e) {
				// A failure in one of the earlier stop calls skips the rest of the sequence, but
				// the key is still consumed below.
				e.printStackTrace();
			}

			// Returning true marks the key as handled, so the system volume does not change while
			// the dialog has focus.
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Keeps the context in the field. The theme constructor below does not.
	 */
	public MyAlertDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Used by Builder.create with MyDialogTheme.
	 */
	public MyAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {
		/**
		 * Static, so every Builder shares it and each new Builder replaces it. It resolves button
		 * and title strings, the recipient-count label and the date, and needsShow compares
		 * against it.
		 */
		private static Context appContext;
		/**
		 * Per-instance context used to get the inflater and to construct the dialog.
		 */
		private final Context builderContext;
		/**
		 * These view fields are assigned in create. bindAlert writes to them without looking them
		 * up again, so they must come from an earlier create on this Builder.
		 */
		TextView senderTagView;
		TextView senderView;
		TextView locationText;
		TextView timeView;
		TextView titleView;
		TextView alertTypeView;
		TextView groupView;
		TextView alertInfoText;
		TextView toCountView;
		TextView toGroupNamesView;
		TextView escalationGroupView;
		private String title;
		private String positiveText;
		private String negativeText;
		private EditText editText;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;
		private String tag;
		private View customView;
		ImageView titleIcon;
		/**
		 * The dialog returned by create. The positive and negative handlers pass it to the
		 * caller's DialogInterface listeners.
		 */
		MyAlertDialog dialog;
		/**
		 * Set by hideNegativeButton. create and bindAlert check it after all other visibility
		 * rules, so it always has the last word on the negative button and its split line.
		 */
		boolean hideNegative = false;
		/**
		 * The alert currently shown. The click handlers read it when clicked, so after bindAlert
		 * the buttons act on the new alert.
		 */
		Alert alert;
		View locationView;
		View splitLine;
		View splitLine2;
		View escalationFromView;
		Button negativeButton;
		Button positiveButton;
		Button checklistButton;
		RelativeLayout alertInfoLayout;

		/**
		 * Static accessor used by the negative button's handler to reach this Builder's listener.
		 */
		static OnClickListener getNegativeListener(Builder builder) {
			return builder.negativeListener;
		}

		/**
		 * Static accessor used by the positive button's handler.
		 */
		static OnClickListener getPositiveListener(Builder builder) {
			return builder.positiveListener;
		}

		/**
		 * Used by MyAlertDialog.dispatchKeyEvent to get the shared context.
		 */
		static Context getAppContext() {
			return appContext;
		}

		/**
		 * Overwrites the shared appContext for all existing Builders as well.
		 */
		public Builder(Context context) {
			appContext = context;
			builderContext = context;
		}

		/**
		 * Builds and returns a new dialog for the alert. Set the button texts, listeners and
		 * hideNegative before this call, because they are read here. alertChangListener may be
		 * null; the checklist button then stays hidden.
		 */
		public MyAlertDialog create(Alert alert, View.OnClickListener alertChangListener) {
			LayoutInflater inflater = (LayoutInflater) builderContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			dialog = new MyAlertDialog(builderContext, R.style.MyDialogTheme);
			// Inflated without a parent and attached by the dialog calls that follow.
			View layout = inflater.inflate(R.layout.my_alert_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			escalationFromView = layout.findViewById(R.id.escalation_from_view);
			escalationGroupView = layout.findViewById(R.id.tv_escalation_group);
			alertInfoText = layout.findViewById(R.id.tv_alert_information);
			alertInfoLayout = layout.findViewById(R.id.alert_information_lay);
			// Hidden until the message check further down finds text to show.
			alertInfoLayout.setVisibility(View.GONE);
			// The escalation JSON is an array of objects that each carry a group_name.
			if (!alert.getEscalationGroupsJson().equals("")) {
				List<String> groupNames = new ArrayList<String>();
				try {
					// If parsing fails partway, the names read so far are still shown, unsorted,
					// because the exception skips the sort.
					JSONArray groupArr = new JSONArray(alert.getEscalationGroupsJson());
					for (int a = 0; a < groupArr.length(); a++) {
						JSONObject object = groupArr.getJSONObject(a);
						groupNames.add(object.getString("group_name"));
					}
					Collections.sort(groupNames, SortUtils.stringNameSort);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Joins the names with comma and space, so two names X and Y become "X, Y". An
				// empty list leaves an empty string while the row still shows.
				String nameString = "";
				for (int a = 0; a < groupNames.size(); a++) {
					if (nameString.equals("")) {
						nameString = groupNames.get(a);
					} else {
						nameString += ", " + groupNames.get(a);
					}
				}
				escalationGroupView.setText(nameString);
				escalationFromView.setVisibility(View.VISIBLE);
			} else {
				escalationFromView.setVisibility(View.GONE);
			}

			// When Constants.sound_flash_type is 1 and the camera is held open, the torch is
			// switched off and the camera released before the dialog shows. If setting the
			// parameters fails, the camera is still released.
			try {
				if (BusinessMainActivity.camera != null) {
					if (Constants.sound_flash_type == 1) {
						Camera.Parameters cmp = BusinessMainActivity.camera.getParameters();
						cmp.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						BusinessMainActivity.camera.setParameters(cmp);
						BusinessMainActivity.camera.release();
						BusinessMainActivity.camera = null;
						BusinessMainActivity.isFlashOn = false;
					}
				}
			} catch (Exception ex) {
				if (Constants.sound_flash_type == 1) {
					BusinessMainActivity.releaseCamera();
				}
			}

			// The surface callback below publishes the holder through NoticeGroupsActivity's
			// static fields for use elsewhere.
			SurfaceView surfaceView = (SurfaceView) layout.findViewById(R.id.surfaceview);
			SurfaceHolder mHolder = surfaceView.getHolder();
			mHolder.addCallback(new SurfaceHolder.Callback() {

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					// The holder and the flag are set every time the surface is created, before
					// the vibration check.
					NoticeGroupsActivity.surfaceHolder = holder;
					NoticeGroupsActivity.isSurfaceCreated = true;

					// Only when a vibration is running and sound_flash_type is 1.
					if (VibrateManager.isVibrating) {
						if (Constants.sound_flash_type == 1) {
							Context mContext = Constants.mContext;
							if (mContext != null &&
									(mContext instanceof TakePicActivity || mContext instanceof RecordVideoActivity)) {
								if (mContext == null) {
									TaskHandler.cancelTask(-1025);
									TaskHandler.startTask(-1025);

									Handler handler = NoticeGroupsActivity.noticeHandler;
									if (handler != null) {
										handler.sendEmptyMessage(13);
									}
								}
							} else {
								// Cancelling before starting keeps a single pending -1025 task
								// however often the surface is recreated. Message 13 goes to the
								// notice handler only if one is registered.
								TaskHandler.cancelTask(-1025);
								TaskHandler.startTask(-1025);

								Handler handler = NoticeGroupsActivity.noticeHandler;
								if (handler != null) {
									handler.sendEmptyMessage(13);
								}
							}
						}
					}
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					// The holder stays in the static field, but the flag tells readers it is no
					// longer valid.
					NoticeGroupsActivity.isSurfaceCreated = false;
				}
			});
			// This setting is deprecated and ignored on newer Android versions, which choose the
			// buffer type themselves.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			// The location row stays hidden unless the reference JSON yields a non-empty
			// location_name.
			locationView = layout.findViewById(R.id.location_view);
			locationView.setVisibility(View.GONE);
			locationText = (TextView) layout
					.findViewById(R.id.tv_location);
			toGroupNamesView = (TextView) layout
					.findViewById(R.id.tv_alert_to_group_names);
			toCountView = (TextView) layout
					.findViewById(R.id.tv_alert_to_count);

			positiveButton = (Button) layout.findViewById(R.id.positive_btn);
			negativeButton = (Button) layout.findViewById(R.id.negitive_btn);

			alertTypeView = (TextView) layout.findViewById(R.id.tv_alerttype);
			titleIcon = (ImageView) layout.findViewById(R.id.iv_title_icon);
			senderView = (TextView) layout.findViewById(R.id.tv_sender);
			timeView = (TextView) layout.findViewById(R.id.tv_time);
			titleView = (TextView) layout.findViewById(R.id.tv_title);
			groupView = (TextView) layout.findViewById(R.id.tv_group);
			splitLine = layout.findViewById(R.id.split_botton_line);
			splitLine2 = layout.findViewById(R.id.split_botton_line2);
			checklistButton = (Button) layout.findViewById(R.id.btn_checklist);
			senderTagView = (TextView) layout.findViewById(R.id.tv_sender_tag);

			// noticeGroupMap is keyed by the group id as a string, and the alert's tag is used as
			// that key.
			GroupEntity groupEntity = MainActivity.noticeGroupMap.get(
					"" + alert.getTag());

			// A non-empty address wins. Otherwise the local group's name is used, and if the group
			// is unknown the group line stays blank.
			String groupName = "";
			if (!alert.getAddress().equals("")) {
				groupName = alert.getAddress();
			} else if (groupEntity != null) {
				groupName = groupEntity.getNoticeGroupName();
			}
			locationView.setVisibility(View.GONE);
			List<EventInfo> eventInfos = new ArrayList<EventInfo>();
			if (!alert.getReference().equals("")) {
				try {
					// Every entry must have building_name, location_name, street_number,
					// street_name, latitude, longitude and group_id. One missing key throws, and
					// the location row stays hidden.
					JSONArray arr = new JSONArray(alert.getReference());
					if (arr.length() > 0) {
						for (int a = 0; a < arr.length(); a++) {
							EventInfo eventInfo = new EventInfo();
							JSONObject obj = arr.getJSONObject(a);
							String buildingName = obj.getString("building_name");
							String locationName = obj.getString("location_name");
							String streetNumber = obj.getString("street_number");
							String streetName = obj.getString("street_name");
							double latitude = obj.getDouble("latitude");
							double longitude = obj.getDouble("longitude");
							// radius is the only optional key and defaults to zero.
							double radius = 0d;
							if (obj.has("radius")) {
								radius = obj.getDouble("radius");
							}
							long group_id = obj.getLong("group_id");
							eventInfo.setTitle(buildingName);
							eventInfo.setName(locationName);
							eventInfo.setPrice(latitude);
							eventInfo.setLatitude(longitude);
							eventInfo.setLongitude(radius);
							eventInfo.setAvatar(streetName);
							eventInfo.setPhoto(streetNumber);
							eventInfos.add(eventInfo);
						}
						// Only the first entry's location_name is shown, even when several entries
						// parse.
						String location = "";
						if (eventInfos.size() > 0) {
							location = eventInfos.get(0).getName();
						}
						if (!location.equals("")) {
							locationText.setText(location);
							locationView.setVisibility(View.VISIBLE);
						} else {
							locationView.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The message block shows only for a non-null, non-empty message.
			if (alert.getMessage() != null
					&& !alert.getMessage().equals("")) {
				alertInfoLayout.setVisibility(View.VISIBLE);
				alertInfoText.setText(alert.getMessage());
			} else {
				alertInfoLayout.setVisibility(View.GONE);
			}
			// Subtypes 0 and 3 share the red alert look. Type 0 chooses one title string and every
			// other type the second one.
			if (alert.getSubType() == 3 || alert.getSubType() == 0) {
				if (alert.getType() == 0) {
					titleView.setText(R.string.MyAlertDialog_str5);
				} else {
					titleView.setText(R.string.MyAlertDialog_str8);
				}
				titleIcon.setImageResource(R.drawable.alert_red);
				senderTagView.setText(R.string.OngoingAlertAdapter_str2);
				toGroupNamesView.setVisibility(View.GONE);
				toCountView.setVisibility(View.GONE);
				// Recipient groups come from the remark JSON when it is non-blank. Otherwise they
				// come from the title JSON.
				if (alert.getRemark() != null
						&& !alert.getRemark().trim().equals("")) {
					try {
						JSONObject object = new JSONObject(alert.getRemark());
						long alert_group_id = object
								.getLong("alert_group_id");
						// Example: alert_group_id 4 is not in the local map and the tag is 5. With
						// scope groups 5, 6 and 7 and only 7 in the map, groups 5 and 7 are listed
						// and the count is 2. If the tag were 4, or group 4 were in the map, all
						// three would be listed.
						if (!alert.getTag().equals("" + alert_group_id)
								&& MainActivity.noticeGroupMap.get("" + alert_group_id) == null) {
							JSONArray scopeArr = object
									.getJSONArray("alert_scope");
							int toGroupCount = 0;
							List<String> names = new ArrayList<String>();
							for (int a = 0; a < scopeArr.length(); a++) {
								JSONObject scopeObj = scopeArr.getJSONObject(a);
								String group_name = scopeObj
										.getString("group_name");
								long group_id = scopeObj.getLong("group_id");
								// A scope group is kept if it is a local group or is the group
								// this alert is tagged with.
								if (MainActivity.noticeGroupMap.get("" + group_id) != null
										|| alert.getTag().equals(
										"" + group_id)) {
									names.add(group_name);
									toGroupCount++;
								}
							}

							Collections.sort(names, SortUtils.StringComparator);

							String toNameString = "";
							for (int a = 0; a < names.size(); a++) {
								String name = names.get(a);
								if (toNameString.equals("")) {
									toNameString = name;
								} else {
									toNameString += ", " + name;
								}
							}
							toGroupNamesView.setVisibility(View.VISIBLE);
							toGroupNamesView.setText(toNameString);
							toCountView.setVisibility(View.VISIBLE);
							// The label is coloured through an HTML font tag and followed by the
							// count, so label L with two groups renders L in that colour followed
							// by " (2)".
							String countString = "<font color='#32383E'>"
									+ appContext.getString(R.string.ChatMessageAdapter_str3)
									+ "</font>" + " ("
									+ toGroupCount + ")";
							toCountView.setText(Html.fromHtml(countString));
						} else {
							// Here every scope name is listed and the count is the full length of
							// the scope array.
							JSONArray scopeArr = object
									.getJSONArray("alert_scope");
							List<String> names = new ArrayList<String>();
							for (int a = 0; a < scopeArr.length(); a++) {
								JSONObject scopeObj = scopeArr.getJSONObject(a);
								String group_name = scopeObj
										.getString("group_name");
								names.add(group_name);
							}

							Collections.sort(names, SortUtils.StringComparator);

							String toNameString = "";
							for (int a = 0; a < names.size(); a++) {
								String name = names.get(a);
								if (toNameString.equals("")) {
									toNameString = name;
								} else {
									toNameString += ", " + name;
								}
							}
							toGroupNamesView.setVisibility(View.VISIBLE);
							toGroupNamesView.setText(toNameString);
							toCountView.setVisibility(View.VISIBLE);
							String countString = "<font color='#32383E'>"
									+ appContext.getString(R.string.ChatMessageAdapter_str3)
									+ "</font>" + " ("
									+ scopeArr.length() + ")";
							toCountView.setText(Html.fromHtml(countString));
						}
					} catch (Exception e) {
					}
				} else if (alert.getTitle() != null
						&& !alert.getTitle().trim().equals("")) {
					// The title JSON must hold fast_alert_group_list. An entry missing group_name,
					// alert_id or group_id throws, and no recipient line is shown.
					try {
						JSONObject titleObj = new JSONObject(
								alert.getTitle());
						List<String> names = new ArrayList<String>();
						JSONArray arr = titleObj
								.getJSONArray("fast_alert_group_list");
						for (int a = 0; a < arr.length(); a++) {
							JSONObject groupObj = arr.getJSONObject(a);
							String group_name = groupObj
									.getString("group_name");
							long alert_id = groupObj.getLong("alert_id");
							long group_id = groupObj.getLong("group_id");
							// The alert's own group is left out, and of the rest only groups
							// present in the local map are listed.
							if (alert.getTag().equals(
									"" + group_id)) {
							} else if (MainActivity.noticeGroupMap.get(
									"" + group_id) != null) {
								names.add(group_name);
							}
						}
						// With no names left, both recipient views stay hidden as set above.
						if (names.size() >= 1) {
							Collections.sort(names,
									SortUtils.StringComparator);

							String toNameString = "";
							for (int a = 0; a < names.size(); a++) {
								String name = names.get(a);
								if (toNameString.equals("")) {
									toNameString = name;
								} else {
									toNameString += ", " + name;
								}
							}
							toGroupNamesView
									.setVisibility(View.VISIBLE);
							toGroupNamesView.setText(toNameString);
							toCountView.setVisibility(View.VISIBLE);
							String countString = "<font color='#32383E'>"
									+ appContext.getString(R.string.ChatMessageAdapter_str3)
									+ "</font>"
									+ " ("
									+ names.size() + ")";
							toCountView.setText(Html
									.fromHtml(countString));
						}
					} catch (Exception e) {
					}

					try {
						// The group line is set here and set again further down for every subtype.
						groupView.setText(groupName);
					} catch (Exception ex) {
					}
				}
			} else if (alert.getSubType() == 4) {
				// Subtype 4 has its own title pair, grey icon and sender label. Subtypes other
				// than 0, 3 and 4 keep the layout's defaults for these three views.
				if (alert.getType() == 0) {
					titleView.setText(R.string.MyAlertDialog_str6);
				} else {
					titleView.setText(R.string.MyAlertDialog_str9);
				}
				titleIcon.setImageResource(R.mipmap.alert_gray_white);
				senderTagView.setText(R.string.MyAlertDialog_str7);
			}

			// The reason text is shown as is. matchesContact also checks it further down.
			alertTypeView.setVisibility(View.VISIBLE);
			alertTypeView.setText(alert.getReason());

			// A blank recipient falls back to the phone value, written out as a string.
			if (alert.getRecipient() != null
					&& !alert.getRecipient().trim().equals("")) {
				senderView.setText(alert.getRecipient());
			} else {
				senderView.setText("" + alert.getPhone());
			}
			// The time text comes from DateFormatUtils.secondFormat applied to the alert id, with
			// a leading space.
			String timeStr = DateFormatUtils.secondFormat(appContext, alert.getAlertId());
			timeView.setText(" " + timeStr);

			groupView.setText(groupName);

			// The checklist button and its split line start hidden and appear only for a
			// warning-type alert.
			checklistButton.setVisibility(View.GONE);
			splitLine2.setVisibility(View.GONE);

			// An alert is warning-type only when group loading is active, a checklist listener was
			// given, the business group and domain ids joined together are non-empty and equal the
			// alert's source, and the reason matches an emergency contact.
			boolean isWarningType = false;
			if (BusinessMainActivity.isGroupLoading && alertChangListener != null
					&& !(Constants.bizGroupId + Constants.bizDomainId)
					.equals("")
					&& (Constants.bizGroupId + Constants.bizDomainId)
					.equals(""
							+ alert.getSource())) {
				// The shared district list is copied into a local list, so the local clear below
				// empties only the copy.
				List<SchoolContact> csl = new ArrayList<SchoolContact>();
				csl.addAll(
						EmergencyXmlManager.emergencyDistricts);
				boolean hasContact = MyAlertDialog
						.matchesContact(csl,
								alert.getReason());
				csl.clear();
				if (hasContact) {
					isWarningType = true;
					checklistButton.setVisibility(View.VISIBLE);
					splitLine2.setVisibility(View.VISIBLE);

					// A warning alert opened from the chat or ongoing-alert screen of its own
					// group hides the positive button. The negative button, labelled ok further
					// down, becomes the way to close it.
					if (Constants.isInGroup
							&& ("" + Constants.inGroupId).equals(alert
							.getTag())) {
						if (Constants.mContext instanceof ChatActivity || Constants.mContext instanceof OngoingAlertActivity) {
							splitLine.setVisibility(View.GONE);
							positiveButton.setVisibility(View.GONE);
						}
					}
				}
			}
			// For other alerts in that same situation the negative button is hidden instead, and
			// the positive button is labelled ok. In every other case both buttons show.
			if (!isWarningType) {
				if (Constants.isInGroup
						&& ("" + Constants.inGroupId).equals(""
						+ alert.getTag())) {
					if (Constants.mContext instanceof ChatActivity || Constants.mContext instanceof OngoingAlertActivity) {
						splitLine.setVisibility(View.GONE);
						negativeButton.setVisibility(View.GONE);
					} else {
						splitLine.setVisibility(View.VISIBLE);
						negativeButton.setVisibility(View.VISIBLE);
					}
				} else {
					splitLine.setVisibility(View.VISIBLE);
					negativeButton.setVisibility(View.VISIBLE);
				}
			} else {
				// The empty branch leaves the negative button at its current visibility while its
				// text is set to ok below.
				if (Constants.isInGroup
						&& ("" + Constants.inGroupId).equals(""
						+ alert.getTag())) {
					if (Constants.mContext instanceof ChatActivity || Constants.mContext instanceof OngoingAlertActivity) {
					} else {
						splitLine.setVisibility(View.VISIBLE);
						negativeButton.setVisibility(View.VISIBLE);
					}
				} else {
					splitLine.setVisibility(View.VISIBLE);
					negativeButton.setVisibility(View.VISIBLE);
				}
			}

			// Applied after all the rules above, so hideNegativeButton overrides them.
			if (hideNegative) {
				negativeButton.setVisibility(View.GONE);
				splitLine.setVisibility(View.GONE);
			}
			// The checklist button is visible only for warning-type alerts, which require
			// alertChangListener to be non-null.
			checklistButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The alert is read when clicked. this.alert is assigned further down,
							// before the dialog can be shown.
							if (Builder.this.alert != null) {
								// Subtype 4 sets the group read state with value 2. Other alerts
								// with a title are marked through markGroupAlertsRead with value
								// 1, and those without a title set the read state with value 1.
								// Failures are ignored so the listener still runs.
								if (Builder.this.alert.getSubType() == 4) {
									try {
										NoticeSender.setNoticeGroupAlertReadState(
												Builder.this.alert.getTag(),
												Builder.this.alert.getEndTime(),
												2L, true);
									} catch (Exception ex) {
									}
								} else {
									if (Builder.this.alert.getTitle() != null
											&& !Builder.this.alert.getTitle()
											.equals("")) {
										try {
											NoticeSender.markGroupAlertsRead(
													Builder.this.alert.getTitle(),
													1L, true);
										} catch (Exception ex) {
										}
									} else {
										try {
											NoticeSender.setNoticeGroupAlertReadState(
													Builder.this.alert.getTag(),
													Builder.this.alert.getEndTime(),
													1L, true);
										} catch (Exception ex) {
										}
									}
								}
							}
							alertChangListener.onClick(arg0);
						}
					});

			// Subtypes 0 and 3 get check, or ok on their own group's chat or ongoing-alert screen.
			// Other subtypes use the text from setPositiveButton, which is null if it was never
			// set.
			if (alert.getSubType() == 3 || alert.getSubType() == 0) {
				if (Constants.isInGroup
						&& ("" + Constants.inGroupId).equals(""
						+ alert.getTag())) {
					if (Constants.mContext instanceof ChatActivity || Constants.mContext instanceof OngoingAlertActivity) {
						positiveButton
								.setText(R.string.ok);
					} else {
						positiveButton.setText(R.string.check);
					}
				} else {
					positiveButton.setText(R.string.check);
				}
			} else {
				positiveButton.setText(positiveText);
			}
			// From here the three click handlers act on this alert until bindAlert replaces it.
			this.alert = alert;
			// if message has positive button

			positiveButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Marks the alert read with the same rules as the checklist handler.
							if (Builder.this.alert != null) {
								if (Builder.this.alert.getSubType() == 4) {
									try {
										NoticeSender.setNoticeGroupAlertReadState(
												Builder.this.alert.getTag(),
												Builder.this.alert.getEndTime(),
												2L, true);
									} catch (Exception ex) {
									}
								} else {
									if (Builder.this.alert.getTitle() != null
											&& !Builder.this.alert.getTitle()
											.equals("")) {
										try {
											NoticeSender.markGroupAlertsRead(
													Builder.this.alert.getTitle(),
													1L, true);
										} catch (Exception ex) {
										}
									} else {
										try {
											NoticeSender.setNoticeGroupAlertReadState(
													Builder.this.alert.getTag(),
													Builder.this.alert.getEndTime(),
													1L, true);
										} catch (Exception ex) {
										}
									}
								}
							}
							// Calls the DialogInterface listener from setPositiveButton with this
							// dialog and BUTTON_POSITIVE. If no listener was set, the call fails
							// inside the try and the click only marks the alert read.
							try {
								Builder.getPositiveListener(Builder.this)
										.onClick(dialog,
												DialogInterface.BUTTON_POSITIVE);
							} catch (Exception ex) {
							}
						}
					});

			// if message has negative button
			if (isWarningType) {
				// The negative button is labelled ok only for a warning alert seen on its own
				// group's chat or ongoing-alert screen, the case where the positive button was
				// hidden.
				if (Constants.isInGroup
						&& ("" + Constants.inGroupId).equals(""
						+ alert.getTag())) {
					if (Constants.mContext instanceof ChatActivity || Constants.mContext instanceof OngoingAlertActivity) {
						negativeButton
								.setText(R.string.ok);
					} else {
						negativeButton.setText(negativeText);
					}
				} else {
					negativeButton.setText(negativeText);
				}
			} else {
				negativeButton.setText(negativeText);
			}
			negativeButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (Builder.this.alert != null) {
								if (Builder.this.alert.getSubType() == 4) {
									try {
										NoticeSender.setNoticeGroupAlertReadState(
												Builder.this.alert.getTag(),
												Builder.this.alert.getEndTime(),
												2L, true);
									} catch (Exception ex) {
									}
								} else {
									if (Builder.this.alert.getTitle() != null
											&& !Builder.this.alert.getTitle()
											.equals("")) {
										try {
											NoticeSender.markGroupAlertsRead(
													Builder.this.alert.getTitle(),
													1L, true);
										} catch (Exception ex) {
										}
									} else {
										try {
											NoticeSender.setNoticeGroupAlertReadState(
													Builder.this.alert.getTag(),
													Builder.this.alert.getEndTime(),
													1L, true);
										} catch (Exception ex) {
										}
									}
								}
							}
							// Calls the listener from setNegativeButton with BUTTON_NEGATIVE. As
							// with the positive button, a missing listener only skips this call.
							try {
								Builder.getNegativeListener(Builder.this)
										.onClick(dialog,
												DialogInterface.BUTTON_NEGATIVE);
							} catch (Exception ex) {
							}
						}
					});

			// Makes the configured layout the dialog's whole content.
			dialog.setContentView(layout);

			// The positive button takes initial focus, which matters for keyboard or D-pad input.
			positiveButton.setFocusable(true);
			positiveButton.requestFocus();
			return dialog;
		}

		/**
		 * The tag is only stored and returned by this Builder.
		 */
		public String getTag() {
			return tag;
		}

		/**
		 * Returns the alert set by create or bindAlert, or null before either has run.
		 */
		public Alert getAlert() {
			return alert;
		}

		/**
		 * Returns false when the screen stored in Constants.mContext has the same class as the
		 * shared appContext. Returns true otherwise, including when either is null or the check
		 * throws.
		 */
		public boolean needsShow() {
			boolean shouldShow = true;
			try {
				// Compares class names, not instances, so two separate instances of the same
				// activity count as a match.
				if (Builder.appContext != null
						&& Constants.mContext != null
						&& Constants.mContext.getClass()
						.getName()
						.equals(Builder.appContext
								.getClass()
								.getName())) {
					shouldShow = false;
				}
			} catch (Exception ex) {
			}

			return shouldShow;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		/**
		 * Stores the view and returns the Builder for chaining.
		 */
		public Builder setCustomView(View v) {
			customView = v;
			return this;
		}

		/**
		 * Looks up the resource through the shared appContext, so a Builder must exist before this
		 * is called.
		 */
		public Builder setNegativeButton(int negativeButtonText,
										 OnClickListener onClickListener) {
			this.negativeText = (String) appContext
					.getText(negativeButtonText);
			negativeListener = onClickListener;
			return this;
		}

		/**
		 * Stores the given text as the negative label, despite the parameter's name.
		 */
		public Builder setNegativeButton(String positiveButtonText,
										 OnClickListener onClickListener) {
			this.negativeText = positiveButtonText;
			negativeListener = onClickListener;
			return this;
		}

		/**
		 * When create has already run, the button hides at once. Its split line is hidden on the
		 * next create or bindAlert.
		 */
		public void hideNegativeButton() {
			hideNegative = true;
			if (negativeButton != null) {
				negativeButton.setVisibility(View.GONE);
			}
		}

		/**
		 * Resolved through the shared appContext, like the negative variant. Only subtypes other
		 * than 0 and 3 show this text.
		 */
		public Builder setPositiveButton(int positiveButtonText,
										 OnClickListener onClickListener) {
			this.positiveText = (String) appContext
					.getText(positiveButtonText);
			positiveListener = onClickListener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
										 OnClickListener onClickListener) {
			this.positiveText = positiveButtonText;
			positiveListener = onClickListener;
			return this;
		}

		/**
		 * Resolved through the shared appContext and stored for chaining.
		 */
		public Builder setTitle(int title) {
			this.title = (String) appContext.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Re-fills an already created dialog for another alert. It repeats create's display rules
		 * but does not touch the camera or the surface. A null alert does nothing. Any exception,
		 * such as views that are null because create never ran, is swallowed and can leave the
		 * views partly updated.
		 */
		public void bindAlert(Alert alert, View.OnClickListener alertChangListener) {
			if (alert != null) {
				try {
					if (!alert.getEscalationGroupsJson().equals("")) {
						List<String> groupNames = new ArrayList<String>();
						try {
							JSONArray groupArr = new JSONArray(
									alert.getEscalationGroupsJson());
							for (int a = 0; a < groupArr.length(); a++) {
								JSONObject object = groupArr
										.getJSONObject(a);
								groupNames.add(object
										.getString("group_name"));
							}
							Collections.sort(groupNames,
									SortUtils.stringNameSort);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String nameString = "";
						for (int a = 0; a < groupNames.size(); a++) {
							if (nameString.equals("")) {
								nameString = groupNames.get(a);
							} else {
								nameString += ", " + groupNames.get(a);
							}
						}
						escalationGroupView.setText(nameString);
						escalationFromView.setVisibility(View.VISIBLE);
					} else {
						escalationFromView.setVisibility(View.GONE);
					}

					// The location row is reset first so a location from the previous alert does
					// not stay visible.
					locationView.setVisibility(View.GONE);
					List<EventInfo> eventInfos = new ArrayList<EventInfo>();
					if (!alert.getReference().equals("")) {
						try {
							JSONArray arr = new JSONArray(
									alert.getReference());
							if (arr.length() > 0) {
								for (int a = 0; a < arr.length(); a++) {
									EventInfo eventInfo = new EventInfo();
									JSONObject obj = arr.getJSONObject(a);
									String buildingName = obj
											.getString("building_name");
									String locationName = obj
											.getString("location_name");
									String streetNumber = obj
											.getString("street_number");
									String streetName = obj
											.getString("street_name");
									double latitude = obj
											.getDouble("latitude");
									double longitude = obj
											.getDouble("longitude");
									double radius = 0d;
									if (obj.has("radius")) {
										radius = obj.getDouble("radius");
									}
									long group_id = obj
											.getLong("group_id");
									eventInfo.setTitle(buildingName);
									eventInfo.setName(locationName);
									eventInfo.setPrice(latitude);
									eventInfo.setLatitude(longitude);
									eventInfo.setLongitude(radius);
									eventInfo.setAvatar(streetName);
									eventInfo.setPhoto(streetNumber);
									eventInfos.add(eventInfo);
								}
								String location = "";
								if (eventInfos.size() > 0) {
									location = eventInfos.get(0).getName();
								}
								if (!location.equals("")) {
									locationText.setText(location);
									locationView
											.setVisibility(View.VISIBLE);
								} else {
									locationView
											.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (alert.getMessage() != null
							&& !alert.getMessage().equals("")) {
						alertInfoLayout.setVisibility(View.VISIBLE);
						alertInfoText.setText(alert.getMessage());
					} else {
						alertInfoLayout.setVisibility(View.GONE);
					}
					// Assigned before the buttons are rewired, so the existing and new click
					// handlers act on this alert.
					this.alert = alert;

					alertTypeView.setText(alert.getReason());

					if (alert.getRecipient() != null
							&& !alert.getRecipient().trim().equals("")) {
						senderView.setText(alert.getRecipient());
					} else {
						senderView.setText("" + alert.getPhone());
					}
					String timeStr = DateFormatUtils.secondFormat(appContext,
							alert.getAlertId());
					timeView.setText(" " + timeStr);

					GroupEntity groupEntity = MainActivity.noticeGroupMap.get(
							"" + alert.getTag());
					String groupName = "";
					// Unlike create, this check also accepts a null or whitespace-only address and
					// falls back to the local group's name.
					if (alert.getAddress() != null
							&& !alert.getAddress().trim().equals("")) {
						groupName = alert.getAddress();
					} else if (groupEntity != null) {
						groupName = groupEntity.getNoticeGroupName();
					}
					if (alert.getSubType() == 3 || alert.getSubType() == 0) {
						if (alert.getType() == 0) {
							titleView.setText(R.string.MyAlertDialog_str5);
						} else {
							titleView.setText(R.string.MyAlertDialog_str8);
						}
						titleIcon.setImageResource(R.drawable.alert_red);
						senderTagView.setText(R.string.OngoingAlertAdapter_str2);
						toGroupNamesView.setVisibility(View.GONE);
						toCountView.setVisibility(View.GONE);
						// Besides the recipients, this branch needs alert_group_name and puts it
						// on the group line. If any key is missing, the group line keeps the
						// previous alert's text.
						if (alert.getRemark() != null && !alert.getRemark().trim().equals("")) {
							try {
								JSONObject object = new JSONObject(alert.getRemark());
								long alert_group_id = object.getLong("alert_group_id");
								String alert_group_name = object.getString("alert_group_name");
								if (!alert.getTag().equals("" + alert_group_id)
										&& MainActivity.noticeGroupMap.get("" + alert_group_id) == null) {
									JSONArray scopeArr = object.getJSONArray("alert_scope");
									int toGroupCount = 0;
									List<String> names = new ArrayList<String>();
									for (int a = 0; a < scopeArr.length(); a++) {
										JSONObject scopeObj = scopeArr.getJSONObject(a);
										String group_name = scopeObj.getString("group_name");
										long group_id = scopeObj.getLong("group_id");
										if (MainActivity.noticeGroupMap.get("" + group_id) != null
												|| alert.getTag().equals("" + group_id)) {
											names.add(group_name);
											toGroupCount++;
										}
									}
									Collections.sort(names, SortUtils.StringComparator);
									String toNameString = "";
									for (int a = 0; a < names.size(); a++) {
										String name = names.get(a);
										if (toNameString.equals("")) {
											toNameString = name;
										} else {
											toNameString += ", " + name;
										}
									}
									toGroupNamesView.setVisibility(View.VISIBLE);
									toGroupNamesView.setText(toNameString);
									toCountView.setVisibility(View.VISIBLE);
									String countString = "<font color='#32383E'>" + appContext.getString(R.string.ChatMessageAdapter_str3) + "</font>" + " (" + toGroupCount + ")";
									toCountView.setText(Html.fromHtml(countString));
								} else {
									JSONArray scopeArr = object.getJSONArray("alert_scope");
									List<String> names = new ArrayList<String>();
									for (int a = 0; a < scopeArr.length(); a++) {
										JSONObject scopeObj = scopeArr.getJSONObject(a);
										String group_name = scopeObj.getString("group_name");
										names.add(group_name);
									}
									Collections.sort(names, SortUtils.StringComparator);
									String toNameString = "";
									for (int a = 0; a < names.size(); a++) {
										String name = names.get(a);
										if (toNameString.equals("")) {
											toNameString = name;
										} else {
											toNameString += ", " + name;
										}
									}
									toGroupNamesView.setVisibility(View.VISIBLE);
									toGroupNamesView.setText(toNameString);
									toCountView.setVisibility(View.VISIBLE);
									String countString = "<font color='#32383E'>" + appContext.getString(R.string.ChatMessageAdapter_str3) + "</font>" + " (" + scopeArr.length() + ")";
									toCountView.setText(Html.fromHtml(countString));
								}
								// Reached only when the remark JSON parsed fully. This name
								// replaces the address or local-group name chosen above.
								groupView.setText(alert_group_name);
							} catch (Exception e) {
							}
						} else if (alert.getTitle() != null && !alert.getTitle().trim().equals("")) {
							try {
								JSONObject titleObj = new JSONObject(
										alert.getTitle());
								List<String> names = new ArrayList<String>();
								JSONArray arr = titleObj.getJSONArray("fast_alert_group_list");
								for (int a = 0; a < arr.length(); a++) {
									JSONObject groupObj = arr.getJSONObject(a);
									String group_name = groupObj.getString("group_name");
									long alert_id = groupObj.getLong("alert_id");
									long group_id = groupObj.getLong("group_id");
									if (alert.getTag().equals("" + group_id)) {
									} else if (MainActivity.noticeGroupMap.get("" + group_id) != null) {
										names.add(group_name);
									}
								}
								if (names.size() >= 1) {
									Collections.sort(names, SortUtils.StringComparator);
									String toNameString = "";
									for (int a = 0; a < names.size(); a++) {
										String name = names.get(a);
										if (toNameString.equals("")) {
											toNameString = name;
										} else {
											toNameString += ", " + name;
										}
									}
									toGroupNamesView.setVisibility(View.VISIBLE);
									toGroupNamesView.setText(toNameString);
									toCountView.setVisibility(View.VISIBLE);
									String countString = "<font color='#32383E'>"
											+ appContext.getString(R.string.ChatMessageAdapter_str3) + "</font>"
											+ " (" + names.size() + ")";
									toCountView.setText(Html.fromHtml(countString));
								}
							} catch (Exception e) {
							}
							try {
								groupView.setText(groupName);
							} catch (Exception ex) {
							}
						} else {
							// With no remark and no title JSON, the group line shows the address
							// or local-group name.
							groupView.setText(groupName);
						}
					} else if (alert.getSubType() == 4) {
						if (alert.getType() == 0) {
							titleView.setText(R.string.MyAlertDialog_str6);
						} else {
							titleView.setText(R.string.MyAlertDialog_str9);
						}
						titleIcon.setImageResource(R.mipmap.alert_gray_white);
						senderTagView.setText(R.string.MyAlertDialog_str7);
						groupView.setText(groupName);
					}
					// Views keep state from the previous alert, so every button and split line is
					// reset here before the rules run again.
					checklistButton.setVisibility(View.GONE);
					splitLine2.setVisibility(View.GONE);
					splitLine.setVisibility(View.VISIBLE);
					positiveButton.setVisibility(View.VISIBLE);
					negativeButton.setVisibility(View.VISIBLE);
					boolean isWarningType = false;
					// Here the warning check has its own try, so a failure in matching leaves the
					// alert non-warning and the button setup continues.
					try {
						if (BusinessMainActivity.isGroupLoading && alertChangListener != null
								&& !(Constants.bizGroupId
								+ Constants.bizDomainId).equals("")
								&& (Constants.bizGroupId + Constants.bizDomainId)
								.equals(""
										+ alert.getSource())) {
							List<SchoolContact> csl = new ArrayList<SchoolContact>();
							csl.addAll(EmergencyXmlManager.emergencyDistricts);
							boolean hasContact = MyAlertDialog
									.matchesContact(csl, alert.getReason());
							csl.clear();
							if (hasContact) {
								isWarningType = true;
								checklistButton.setVisibility(View.VISIBLE);
								splitLine2.setVisibility(View.VISIBLE);

								if (Constants.isInGroup
										&& ("" + Constants.inGroupId)
										.equals(alert.getTag())) {
									if (Constants.mContext instanceof ChatActivity
											|| Constants.mContext instanceof OngoingAlertActivity) {
										splitLine.setVisibility(View.GONE);
										positiveButton
												.setVisibility(View.GONE);
									}
								}
							}
						}
					} catch (Exception ex) {
					}
					if (!isWarningType) {
						if (Constants.isInGroup
								&& ("" + Constants.inGroupId)
								.equals(""
										+ alert.getTag())) {
							if (Constants.mContext instanceof ChatActivity
									|| Constants.mContext instanceof OngoingAlertActivity) {
								splitLine.setVisibility(View.GONE);
								negativeButton.setVisibility(View.GONE);
							} else {
								splitLine.setVisibility(View.VISIBLE);
								negativeButton.setVisibility(View.VISIBLE);
							}
						} else {
							splitLine.setVisibility(View.VISIBLE);
							negativeButton.setVisibility(View.VISIBLE);
						}
					} else {
						if (Constants.isInGroup
								&& ("" + Constants.inGroupId)
								.equals(""
										+ alert.getTag())) {
							if (Constants.mContext instanceof ChatActivity
									|| Constants.mContext instanceof OngoingAlertActivity) {
							} else {
								splitLine.setVisibility(View.VISIBLE);
								negativeButton.setVisibility(View.VISIBLE);
							}
						} else {
							splitLine.setVisibility(View.VISIBLE);
							negativeButton.setVisibility(View.VISIBLE);
						}
					}
					// Replaces the listener set in create so it calls this call's
					// alertChangListener.
					checklistButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									if (Builder.this.alert != null) {
										if (Builder.this.alert.getSubType() == 4) {
											try {
												NoticeSender.setNoticeGroupAlertReadState(
														Builder.this.alert.getTag(),
														Builder.this.alert.getEndTime(),
														2L, true);
											} catch (Exception ex) {
											}
										} else {
											if (Builder.this.alert.getTitle() != null
													&& !Builder.this.alert.getTitle()
													.equals("")) {
												try {
													NoticeSender.markGroupAlertsRead(
															Builder.this.alert.getTitle(),
															1L, true);
												} catch (Exception ex) {
												}
											} else {
												try {
													NoticeSender.setNoticeGroupAlertReadState(
															Builder.this.alert.getTag(),
															Builder.this.alert.getEndTime(),
															1L, true);
												} catch (Exception ex) {
												}
											}
										}
									}
									alertChangListener.onClick(arg0);
								}
							});

					// The same text rules as in create. The positive listener from create is kept
					// and reads the new alert when clicked.
					if (alert.getSubType() == 3
							|| alert.getSubType() == 0) {
						if (Constants.isInGroup
								&& ("" + Constants.inGroupId)
								.equals(""
										+ alert.getTag())) {
							if (Constants.mContext instanceof ChatActivity || Constants.mContext instanceof OngoingAlertActivity) {
								positiveButton
										.setText(R.string.ok);
							} else {
								positiveButton
										.setText(R.string.check);
							}
						} else {
							positiveButton
									.setText(R.string.check);
						}
					} else {
						positiveButton.setText(positiveText);
					}
					// Still the last visibility change for the negative button in this method,
					// since only its text is set afterwards.
					if (hideNegative) {
						negativeButton.setVisibility(View.GONE);
						splitLine.setVisibility(View.GONE);
					}

					// if message has negative button
					if (isWarningType) {
						// Same label rule as in create: ok only for a warning alert on its own
						// group's chat or ongoing-alert screen.
						if (Constants.isInGroup
								&& ("" + Constants.inGroupId)
								.equals(""
										+ alert.getTag())) {
							if (Constants.mContext instanceof ChatActivity
									|| Constants.mContext instanceof OngoingAlertActivity) {
								negativeButton
										.setText(R.string.ok);
							} else {
								negativeButton
										.setText(negativeText);
							}
						} else {
							negativeButton
									.setText(negativeText);
						}
					} else {
						negativeButton.setText(negativeText);
					}
				} catch (Exception ex) {
				}
			}
		}
	}

}
