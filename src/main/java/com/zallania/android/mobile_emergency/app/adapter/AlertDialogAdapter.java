/*
 * Binds alert entries to list rows that show each alert's source, type, time, note and summary,
 * and adds two optional actions to each row. The constructor reorders the shared
 * BusinessLoginActivity.messageList by getFileSize, largest first, and then copies the given
 * alerts into the adapter's own list. getView fills a reused row through AlertViewHolder and
 * resolves the source name through ContactDao. It also calls setupChecklistButton, which shows a
 * checklist button only when hasMatchingContact finds the alert's label, and its note when
 * present, under EmergencyXmlManager.emergencyDistricts. The checklist and release buttons act
 * through static handlers on MainActivity and ReportEmergencyActivity, and each send is skipped
 * when its handler is null.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.handler.task.TimerEventCodes;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisastersActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class AlertDialogAdapter extends BaseAdapter {

	Context context;
	List<SortableEntry> alerts;
	/**
	 * When false, getView hides the release button on every row, whatever the user type.
	 */
	boolean organizationChecklist = false;

	public AlertDialogAdapter(Context context, List<SortableEntry> alerts,
			boolean organizationChecklist) {
		this.context = context;
		// The adapter keeps its own list, so later changes to the caller's list do not change the
		// row count of this adapter.
		this.alerts = new ArrayList<SortableEntry>();
		this.organizationChecklist = organizationChecklist;
		// Exchange sort over the shared messageList, not over alerts: for every pair (i, j), the
		// two entries are swapped when j's getFileSize is smaller than i's, which leaves the list
		// in descending order. Trace with sizes [1, 2]: at i=0 nothing swaps; at i=1, j=0 finds 1
		// < 2 and swaps, giving [2, 1]. The cost is n squared comparisons on each construction.
		for (int i = 0; i < BusinessLoginActivity.messageList.size(); i++) {
			for (int j = 0; j < BusinessLoginActivity.messageList.size(); j++) {
				SortableEntry temp = BusinessLoginActivity.messageList.get(j);
				if (BusinessLoginActivity.messageList.get(j).getFileSize() < BusinessLoginActivity.messageList
						.get(i).getFileSize()) {
					BusinessLoginActivity.messageList.set(j,
							BusinessLoginActivity.messageList.get(i));
					BusinessLoginActivity.messageList.set(i, temp);
				}
			}
		}
		// The copy keeps the order of alerts as passed in; the sort above only changes that order
		// when alerts and messageList are the same list object.
		this.alerts.addAll(alerts);
	}

	/**
	 * Shows the button and wires its click only when the alert's trimmed, lowercased label names a
	 * school under the emergency districts and, for a non-empty note, a group under that school.
	 * On no match or on any exception the button keeps the visibility the caller gave it, which
	 * getView sets to GONE beforehand.
	 */
	public void setupChecklistButton(final SortableEntry alert,
			TextView checklist) {
		try {
			List<SchoolContact> contactList = new ArrayList<SchoolContact>();
			// The match runs on a local copy of the district list, and the copy is cleared again
			// after use.
			contactList.addAll(EmergencyXmlManager.emergencyDistricts);
			boolean isOk = hasMatchingContact(contactList,
					alert.getLabel().trim().toLowerCase(), alert.getNote());
			contactList.clear();
			if (isOk) {
				checklist.setVisibility(View.VISIBLE);
				checklist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A tap first silences the alert: it sends message 84 to the main screen,
						// cancels the wake-lock timer task, clears the sound flag and stops
						// vibration, then sends message 19 to the report screen when that handler
						// exists.
						if (MainActivity.handler != null) {
							MainActivity.handler.sendEmptyMessage(84);
						}
						TaskHandler.cancelTask(TimerEventCodes.WAKE_LOCK_TIMER);
						AlertSoundPlayer.alertActive = false;
						VibrateManager.stop();
						VibrateManager.isVibrating = false;
						if (ReportEmergencyActivity.messageHandler != null) {
							ReportEmergencyActivity.messageHandler.sendEmptyMessage(19);
						}
						// The preference writes run on a separate thread, so the click does not
						// wait on commit(); the activity below is started without waiting for
						// them.
						new Thread() {
							public void run() {
								try {
									// The preference file is per account, named
									// "alertSharePreference" plus Constants.account, and maps each
									// message's getLastModified, as a string, to that same string.
									SharedPreferences sp = context
											.getSharedPreferences(
													"alertSharePreference"
															+ Constants.account,
													Context.MODE_PRIVATE);
									for (int i = 0; i < BusinessLoginActivity.messageList.size(); i++) {
										String isSaveShareData = sp
												.getString(
														""
																+ BusinessLoginActivity.messageList
																		.get(i)
																		.getLastModified(),
														"");
										// An entry that already holds a non-empty value is left
										// alone. Only messages not yet recorded are written, each
										// with its own commit, and a failure on one entry does not
										// stop the rest.
										if (isSaveShareData != null
												&& !isSaveShareData
														.equals("")) {

										} else {
											try {
												SortableEntry mSortableEntry = BusinessLoginActivity.messageList
														.get(i);
												SharedPreferences.Editor editor = sp
														.edit();
												editor.putString(
														""
																+ mSortableEntry
																		.getLastModified(),
														""
																+ mSortableEntry
																		.getLastModified());
												editor.commit();
											} catch (Exception e) {
											}
										}
									}
								} catch (Exception ex) {
								}
								super.run();
							}
						}.start();
						// The intent carries the alert's label as alertType and its note as
						// action, with isOrganizationChecklist fixed to true;
						// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an
						// Activity.
						Intent intent = new Intent(
								Constants.mContext,
								com.zallania.android.mobile_emergency.app.activity.emergency.DisastersActivity.class);
						intent.putExtra("alertType", alert.getLabel());
						intent.putExtra("isOrganizationChecklist", true);
						intent.putExtra("action", alert.getNote());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Searches two levels below each top-level entry of type 0. Its children are matched to
	 * schoolName, and for a match, that child's own children are matched to groupName, both by
	 * trimmed, case-insensitive name. A null or empty groupName accepts the school match alone.
	 * Example: schoolName "North" with groupName "" returns true when any type-0 entry has a child
	 * named " north ". schoolName must not be null, because it is lowercased outside the try. An
	 * exception inside one entry abandons only the rest of that entry.
	 */
	public static boolean hasMatchingContact(List<SchoolContact> contactList,
			String schoolName, String groupName) {
		schoolName = schoolName.toLowerCase();
		for (int i = 0; i < contactList.size(); i++) {
			try {
				if (contactList.get(i).getType() == 0) {
					List<SchoolContact> sc = contactList.get(i).getChildren();
					for (int j = 0; j < sc.size(); j++) {
						if (sc.get(j).getName().toLowerCase().trim()
								.equals(schoolName.toLowerCase().trim())) {
							if (groupName == null || groupName.equals("")) {
								return true;
							}
							List<SchoolContact> sc1 = sc.get(j)
									.getChildren();
							for (int k = 0; k < sc1.size(); k++) {
								if (sc1.get(k).getName().toLowerCase().trim()
										.equals(groupName.toLowerCase().trim())) {
									return true;
								}
							}
						}
					}
				}
			} catch (Exception ex) {
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return alerts == null ? 0 : alerts.size();
	}

	@Override
	public Object getItem(int arg0) {
		// getItem and getItemId carry no per-row data; rows are read from alerts by position
		// inside getView.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		AlertViewHolder holder = new AlertViewHolder();

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The row is inflated without a parent, so the root layout parameters from the XML are
			// not applied.
			convertView = inflater.inflate(R.layout.alert_dialog_item, null);

			holder = new AlertViewHolder();

			AlertViewHolder.setSourceView(holder, (TextView) convertView
					.findViewById(R.id.emergency_item_src));
			AlertViewHolder.setTypeView(holder, (TextView) convertView
					.findViewById(R.id.emergency_item_type));
			AlertViewHolder.setTimeView(holder, (TextView) convertView
					.findViewById(R.id.emergency_item_time));
			AlertViewHolder.setReleaseButton(holder, (TextView) convertView
					.findViewById(R.id.release_btn));
			AlertViewHolder.setInfoView(holder, (TextView) convertView
					.findViewById(R.id.alert_info));
			AlertViewHolder.setActionView(holder, (TextView) convertView
					.findViewById(R.id.emergency_item_action));
			AlertViewHolder.setUnitView(holder, (TextView) convertView
					.findViewById(R.id.emergency_item_unit));
			AlertViewHolder.setUnitLayout(holder, (LinearLayout) convertView
					.findViewById(R.id.unit_lay));
			AlertViewHolder.setChecklistButton(holder, (TextView) convertView
					.findViewById(R.id.checklist_btn));
			// The holder is stored on the view, so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (AlertViewHolder) convertView.getTag();
		}
		try {
			AlertViewHolder.getUnitLayout(holder).setVisibility(View.VISIBLE);
			// The button is reset to GONE before setupChecklistButton runs, because that method
			// only ever makes it visible; without the reset, a recycled row could keep a previous
			// alert's button.
			AlertViewHolder.getChecklistButton(holder).setVisibility(View.GONE);
			setupChecklistButton(alerts.get(position), AlertViewHolder.getChecklistButton(holder));

			SchoolContact contact = null;
			try {
				// Looks up the contact by the alert's trimmed keyword; any failure leaves contact
				// null, and the row then falls back to showing the keyword itself.
				ContactDao dao = new ContactDao();
				contact = dao.findContact(alerts.get(position)
						.getKeyword().trim());
			} catch (Exception ex) {
			}
			try {
				if (contact != null && !contact.getId().equals("")) {
					contact.getName();
				}
				// A contact counts as found only when its id is non-empty; then its unit and name
				// are shown. Otherwise the unit is blanked and the raw keyword becomes the source
				// text.
				if (contact != null && !contact.getId().equals("")) {
					AlertViewHolder.getUnitView(holder).setText(contact.getUnit());
					AlertViewHolder.getSourceView(holder)
							.setText(contact.getName());
				} else {
					AlertViewHolder.getUnitView(holder).setText("");
					AlertViewHolder.getSourceView(holder).setText(
							alerts.get(position).getKeyword().trim());
				}

				if (alerts.get(position).getSummary() != null) {
					AlertViewHolder.getInfoView(holder).setText(
							alerts.get(position).getSummary());
				}

				AlertViewHolder.getActionView(holder).setText(alerts.get(position).getNote());

				AlertViewHolder.getTypeView(holder).setText(
						alerts.get(position).getLabel().trim());
				// The time text comes from getFileSize, the same value the constructor sorts by,
				// formatted by DateFormatUtils.secondFormat.
				AlertViewHolder.getTimeView(holder).setText(
						DateFormatUtils.secondFormat(context,
								alerts.get(position).getFileSize()).trim());
			} catch (Exception ex) {
			}
		} catch (Exception ex) {
		}

		try {
			// The button shows only for a business user of type 1. If reading the user fails, the
			// trace is printed and the visibility stays as it was before this bind; the check
			// below still hides the button whenever organizationChecklist is false.
			if (BackgroundViewModel.businessUser.getUserType() == 1) {
				AlertViewHolder.getReleaseButton(holder).setVisibility(View.VISIBLE);
			} else {
				AlertViewHolder.getReleaseButton(holder).setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!organizationChecklist) {
			AlertViewHolder.getReleaseButton(holder).setVisibility(View.GONE);
		}
		// The listener is replaced on every bind, so its captured position matches the row's
		// current alert. A tap sends message 6 with arg1 set to the position and the alert stored
		// under "emergency" in the data bundle, which requires SortableEntry to be Serializable.
		AlertViewHolder.getReleaseButton(holder).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ReportEmergencyActivity.messageHandler != null) {
							Message msg = new Message();
							msg.what = 6;
							msg.arg1 = position;
							Bundle data = new Bundle();
							data.putSerializable("emergency",
									alerts.get(position));
							msg.setData(data);
							ReportEmergencyActivity.messageHandler
									.sendMessage(msg);
						}

					}
				});
		return convertView;
	}

	/**
	 * Caches one row's views, reached through static getters and setters that take the holder as
	 * their first argument.
	 */
	public static final class AlertViewHolder {
		private TextView typeView;
		private TextView timeView;
		private TextView sourceView;
		private TextView releaseButton;
		private TextView checklistButton;
		private TextView infoView;
		private TextView actionView;
		private TextView unitView;
		private LinearLayout unitLayout;

		static TextView getActionView(AlertViewHolder alertViewHolder) {
			return alertViewHolder.actionView;
		}

		static TextView getInfoView(AlertViewHolder alertViewHolder) {
			return alertViewHolder.infoView;
		}

		static TextView getChecklistButton(AlertViewHolder alertViewHolder) {
			return alertViewHolder.checklistButton;
		}

		static TextView getReleaseButton(AlertViewHolder alertViewHolder) {
			return alertViewHolder.releaseButton;
		}

		static TextView getSourceView(AlertViewHolder alertViewHolder) {
			return alertViewHolder.sourceView;
		}

		static TextView getTimeView(AlertViewHolder alertViewHolder) {
			return alertViewHolder.timeView;
		}

		static TextView getTypeView(AlertViewHolder alertViewHolder) {
			return alertViewHolder.typeView;
		}

		static LinearLayout getUnitLayout(AlertViewHolder alertViewHolder) {
			return alertViewHolder.unitLayout;
		}

		static TextView getUnitView(AlertViewHolder alertViewHolder) {
			return alertViewHolder.unitView;
		}

		static void setActionView(AlertViewHolder alertViewHolder,
				TextView actionView) {
			alertViewHolder.actionView = actionView;
		}

		static void setInfoView(AlertViewHolder alertViewHolder,
				TextView infoView) {
			alertViewHolder.infoView = infoView;
		}

		static void setChecklistButton(AlertViewHolder alertViewHolder,
				TextView checklistButton) {
			alertViewHolder.checklistButton = checklistButton;
		}

		static void setReleaseButton(AlertViewHolder alertViewHolder,
				TextView releaseButton) {
			alertViewHolder.releaseButton = releaseButton;
		}

		static void setSourceView(AlertViewHolder alertViewHolder,
				TextView sourceView) {
			alertViewHolder.sourceView = sourceView;
		}

		static void setTimeView(AlertViewHolder alertViewHolder,
				TextView timeView) {
			alertViewHolder.timeView = timeView;
		}

		static void setTypeView(AlertViewHolder alertViewHolder,
				TextView typeView) {
			alertViewHolder.typeView = typeView;
		}

		static void setUnitLayout(AlertViewHolder alertViewHolder,
				LinearLayout unitLayout) {
			alertViewHolder.unitLayout = unitLayout;
		}

		static void setUnitView(AlertViewHolder alertViewHolder,
				TextView unitView) {
			alertViewHolder.unitView = unitView;
		}

	}

}
