/*
 * Backs a roster list view whose rows are SchoolContact nodes kept in one flat list. The rows are
 * drawn either as a plain list of schools or, when itemType is 1 or 2, as an expandable tree
 * indented by level. Expansion is split in two. Click handlers set a node's expanded flag and load
 * its children, grades or staff in background AsyncTasks through RosterReader and RosterManager.
 * getView later splices those lists into items right after the expanded row, and collapsing
 * removes the deeper rows that follow. Leaf rows fetch students from RosterDatabase and open
 * StudentsActivity, handing the list over through the static PeriodActivity.students, while
 * loadingKeys and RosterReader.readingSchools are checked to skip starting a lookup already marked
 * as running.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.RosterManager;
import com.zallania.android.mobile_emergency.app.activity.roster.RosterReader;
import com.zallania.android.mobile_emergency.app.activity.roster.StudentsActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.android.mobile_emergency.app.entity.ContactInfo;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MySectionDetailsDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.support.ViewCacheUtils;
import logging.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BaseAdapter over a list that it changes in place: the constructor stores the caller's list
 * reference, so rows spliced in or removed here also change the caller's list.
 */
public class PeriodActivityAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, read resources and build dialogs, and also the Context that starts
	 * StudentsActivity for grade lookups.
	 */
	private Context context;
	/**
	 * Visible row order. The children of an expanded node sit directly after it with a greater
	 * level, and getCount, getView and the collapse loops all index into this list.
	 */
	private List<SchoolContact> items;
	/**
	 * 0 expands nodes into sections or staff and opens section students; any other value expands
	 * into grades and opens grade students.
	 */
	int viewMode = 0;
	/**
	 * 1 or 2 selects the tree layout in getView; any other value draws a flat school list.
	 */
	int itemType;
	int sortOrder = 0; // 0: sort by first name, otherwise by last name
	List<Integer> selectedPositions = new ArrayList<>();
	/**
	 * Stores the given list by reference, because getView and the click handlers later insert and
	 * remove rows in it.
	 */
	public PeriodActivityAdapter(Context context, List<SchoolContact> items,int viewMode, int itemType,int sortOrder) {
		this.context = context;
		this.viewMode = viewMode;
		this.itemType = itemType;
		this.items = items;
		this.sortOrder = sortOrder;
		// Handler() binds to the looper of the thread running the constructor, so the adapter must
		// be built on the UI thread for the dismiss and redraw below to run there. Message 1
		// closes the current loading dialog and redraws.
		uiHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					Logger.log("devlog","loading8");
					if (rosterDialog != null && rosterDialog.isShowing()) {
						rosterDialog.dismiss();
					}
					notifyDataSetChanged();
				}
				super.handleMessage(msg);
			}
		};
	}

	public int getItemType() {
		return itemType;
	}

	@Override
	public int getCount() {
		// Counts the rows currently visible, a number that grows and shrinks as nodes expand and
		// collapse.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the row; getView reads rows from items by index instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Row views are reused, so the icon visibility, text color and click listener are assigned
		// on every path below rather than left over from an earlier row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.roster_school_adapter_item, null);
		}

		// The listeners below capture this node object, so a click acts on the node drawn here.
		final SchoolContact node = items.get(position);

		TextView schoolName = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_school);
		final ImageView iv = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_dir_icon);
		View itemIndicatorView = ViewCacheUtils.findViewCached(convertView, R.id.right_arrow_view);
		ImageView iv_show_details = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_show_details);

		// Hidden on every call; only leaf rows in viewMode 0 show it again.
		iv_show_details.setVisibility(View.GONE);
		if (itemType != 1 && itemType != 2) {

			iv.setVisibility(View.GONE);
			schoolName.setText(node.getName());
			// Local roster file for this school, at <SD
			// path>/JalsaTec/<account>/organization/<account>/xml/roster/<schoolId>.xml. The same
			// path is built in loadRosterChildren and expandStudents.
			File rosterKey = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account
					+ "/organization/" + Constants.account + "/xml/roster/" + node.getSchoolId() + ".xml");
			// Black means the server roster version equals the local one and the roster is either
			// loaded (loaded version non-empty) or present on disk; anything else is red. For
			// example, rosterVersion "7" with localVersion "6" is red whatever the file state.
			if (node.getRosterVersion().equals(node.getLocalVersion()) && (!node.getLoadedVersion().equals("") || rosterKey.exists())) {
				schoolName.setTextColor(context.getResources().getColor(R.color.normal_black_color));
			} else {
				schoolName.setTextColor(context.getResources().getColor(R.color.red));
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flat list expands nothing itself: PeriodActivity handles message 33 and
					// reads the clicked node from the message data.
					if (PeriodActivity.messageHandler != null) {
						Message msg = new Message();
						msg.what = 33;
						// getData creates the Bundle and attaches it to the message, so putting
						// the node into it is enough for the receiver to find it.
						Bundle bundle = msg.getData();
						bundle.putSerializable("node", node);
						PeriodActivity.messageHandler.sendMessage(msg);
					}
				}
			});

		} else {
			int itemLeftPadding = (int) context.getResources().getDimension(R.dimen.item_left_padding);
			int itemLeftPadding2 = (int) context.getResources().getDimension(R.dimen.item_left_padding);
			int itemRightPadding = (int) context.getResources().getDimension(R.dimen.item_right_padding);
			int itemRightPadding2 = (int) context.getResources().getDimension(R.dimen.item_right_padding);
			// Indent added per tree level.
			int writeDP = (int) context.getResources().getDimension(R.dimen.check_icon_width);
			// Tree rows hide the right arrow; leaf rows turn it back on below.
			itemIndicatorView.setVisibility(View.GONE);
			schoolName.setText(node.getName());
			if (node.isDirectory()) {
				iv.setVisibility(View.VISIBLE);
				schoolName.setTextColor(context.getResources().getColor(R.color.normal_black_color));
				// Only top-level rows with a non-blank school id get the stale-roster red, by the
				// same rule as the flat list.
				if(node.getLevel()== 0 && !node.getSchoolId().trim().equals("")){
					File rosterKey = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account
							+ "/organization/" + Constants.account + "/xml/roster/" + node.getSchoolId() + ".xml");
					if (node.getRosterVersion().equals(node.getLocalVersion()) && (!node.getLoadedVersion().equals("") || rosterKey.exists())) {
						schoolName.setTextColor(context.getResources().getColor(R.color.normal_black_color));
					} else {
						schoolName.setTextColor(context.getResources().getColor(R.color.red));
					}
				}

				// getView itself performs expansion: when an expanded node is drawn and its
				// children aren't yet in items, they are inserted right after it and the list is
				// redrawn.
				if(node.isExpanded()) {
					iv.setImageResource(R.mipmap.open_icon);
					if (viewMode == 0) {
						if (node.isExpanded()) {

							if (node.isExpanded() && node.getChildren().size() > 0) {
								// Children count as already present when the next row is deeper.
								// Example: items [A (level 0, expanded, children c1 and c2 at
								// level 1), B (level 0)] at position 0. B's level 0 <= 0, so c1
								// and c2 go in at index 1, giving [A, c1, c2, B]. On the next draw
								// the next row is c1 at level 1, so nothing is added twice.
								if(position<items.size()-1){
									if (items.get(position+1).getLevel() <= node.getLevel()) {
										items.addAll(position + 1, node.getChildren());
										notifyDataSetChanged();
									}
								}else{
									// The last row has no next row to check, so its children are
									// added at once; afterwards it is no longer last and the check
									// above applies.
									items.addAll(position + 1, node.getChildren());
									notifyDataSetChanged();
								}
							}
						}
					} else {
						// Grade mode does the same with the grades list that loadRosterChildren
						// fills.
						if (node.isExpanded() && node.getGrades().size() > 0) {
							if(position<items.size()-1){
								if (items.get(position+1).getLevel() <= node.getLevel()) {
									items.addAll(position + 1, node.getGrades());
									notifyDataSetChanged();
								}
							}else{
								items.addAll(position + 1, node.getGrades());
								notifyDataSetChanged();
							}

						}
					}
				} else {
					iv.setImageResource(R.mipmap.close_icon);
				}
			} else {
				// INVISIBLE rather than GONE keeps the icon's space in the layout for leaf rows.
				iv.setVisibility(View.INVISIBLE);
				schoolName.setTextColor(context.getResources().getColor(R.color.describe_info_color));
				itemIndicatorView.setVisibility(View.VISIBLE);
				if (viewMode == 0) {
					iv_show_details.setVisibility(View.VISIBLE);
					// Opens a details dialog for this section with only an OK button.
					iv_show_details.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							com.zallania.jalsatec.dialog.MySectionDetailsDialog.Builder builder
									= new com.zallania.jalsatec.dialog.MySectionDetailsDialog.Builder(getContext(PeriodActivityAdapter.this));
							builder.setTitle(R.string.ROSTER_emergency_str357);
							builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.setHideNegativeButton(true);
							MySectionDetailsDialog dialog = builder.create(node);
							dialog.show();
						}
					});
				}
			}

			// Top-level rows get the base padding. Deeper directories are indented level*writeDP,
			// leaves one step less. Example with writeDP of 20px: a directory at level 2 gets
			// left+40, and a leaf at level 2 gets left+20.
			if (node.getLevel() <= 0) {
				convertView.setPadding(itemLeftPadding, 0, itemRightPadding, 0);
			} else {
				if (node.isDirectory()) {
					convertView.setPadding(itemLeftPadding + node.getLevel()*writeDP, 0, itemRightPadding, 0);
				} else {

					if (node.getLevel() >= 1) {
						convertView.setPadding(itemLeftPadding + (node.getLevel()-1)*writeDP, 0, itemRightPadding, 0);
					} else {
						convertView.setPadding(itemLeftPadding + node.getLevel()*writeDP, 0, itemRightPadding, 0);
					}
				}
			}
			// Directory clicks toggle expansion; leaf clicks load students and open
			// StudentsActivity.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (node.isDirectory()) {

						if (viewMode == 0) {
							// In viewMode 0, a pending daily roster reset blocks expansion and
							// PeriodActivity handles message 32 instead.
							if (needsDailyReset()) {
								if (PeriodActivity.messageHandler != null) {
									PeriodActivity.messageHandler.sendEmptyMessage(32);
								}
								return;
							}
							// Level-1 nodes expand into sections through toggleExpand; directories
							// at other levels expand into staff through expandStudents.
							if (node.getLevel() == 1) {
								toggleExpand(node, iv, position, getContext(PeriodActivityAdapter.this));
							} else {
								if (node.isExpanded()) {
									node.setExpanded(false);
									iv.setImageResource(R.mipmap.close_icon);
									// collapse: drop the following rows that are deeper than this node
									int i = position + 1;
									// Collapse removes each following row deeper than this node
									// and clears its expanded flag, so a later expand doesn't make
									// getView splice grandchildren back in on its own. The loop
									// ends at the first row at this node's level or shallower.
									while (i < getItems(PeriodActivityAdapter.this).size()
											&& node.getLevel() < ((SchoolContact) getItems(PeriodActivityAdapter.this).get(i)).getLevel()) {
										((SchoolContact) getItems(PeriodActivityAdapter.this).get(i)).setExpanded(false);
										getItems(PeriodActivityAdapter.this).remove(i);
									}
									notifyDataSetChanged();
								} else {
									// The flag is set first; getView inserts the children once
									// expandStudents has filled them and the list is redrawn.
									node.setExpanded(true);
									iv.setImageResource(R.mipmap.open_icon);
									expandStudents(node);
								}
							}
						} else {
							if (!node.isExpanded()) {
								node.setExpanded(true);
								iv.setImageResource(R.mipmap.open_icon);
								// Grades are loaded into the node's grades list, and getView
								// splices them in on the next draw.
								loadRosterChildren(node);
							} else {
								node.setExpanded(false);
								iv.setImageResource(R.mipmap.close_icon);
								int i = position + 1;
								while (i < getItems(PeriodActivityAdapter.this).size()
										&& node.getLevel() < ((SchoolContact) getItems(PeriodActivityAdapter.this).get(i)).getLevel()) {
									((SchoolContact) getItems(PeriodActivityAdapter.this).get(i)).setExpanded(false);
									getItems(PeriodActivityAdapter.this).remove(i);
								}
								notifyDataSetChanged();
							}
						}
					} else {
						if (viewMode == 0) {
							openSectionStudents(getContext(PeriodActivityAdapter.this), node);
						} else {
							// The dialog and its key are kept in fields so the task's
							// onPostExecute can tell whether this tap is still the latest request.
							rosterDialog = new ContentDialog(getContext(PeriodActivityAdapter.this), R.layout.view_tips_loading2);
							rosterDialogKey = node.getSchoolId() + node.getGradeId();

							rosterDialog.setCancelable(true);
							rosterDialog.setCanceledOnTouchOutside(true);

							rosterDialog.show();
							// If a lookup with the same key is already running, only the dialog is
							// shown. That task's onPostExecute reads the rosterDialog field, which
							// now holds this new dialog, and the key still matches, so it
							// dismisses it and opens the activity.
							if (loadingKeys.get(node.getSchoolId() + node.getGradeId()) == null) {
								loadingKeys.put(node.getSchoolId() + node.getGradeId(), "");

								new AsyncTask<SchoolContact, Void, List<ContactInfo>>() {

									@Override
									protected List<ContactInfo> doInBackground(SchoolContact... params) {
										SchoolContact node = params[0];
										String grade = node.getGradeId();
										RosterDatabase rosterDatabase = new RosterDatabase();
										List<ContactInfo> students = rosterDatabase.getGradeStudents(node.getSchoolId(), grade,
												Constants.account);
										// Removed on the worker thread once the query returns, so
										// a tap after this point starts a new lookup; the map is
										// synchronized for this cross-thread use.
										loadingKeys.remove(node.getSchoolId() + node.getGradeId());
										return students;
									}

									@Override
									protected void onPostExecute(List<ContactInfo> result) {
										// Navigation happens only if the user hasn't dismissed the
										// dialog and no other grade was tapped since; otherwise
										// the result is dropped.
										if (rosterDialog != null && rosterDialog.isShowing()
												&& (node.getSchoolId() + node.getGradeId()).equals(rosterDialogKey)) {
											rosterDialog.dismiss();
											// Students are handed over through a static field, not
											// the Intent; sortMode is set to 1 here and to 0 for
											// sections.
											PeriodActivity.students = result;
											String grade = node.getGradeId();
											Intent intent = new Intent();
											intent.putExtra("gradeId", grade);
											PeriodActivity.sortMode = 1;
											intent.setClass(getContext(PeriodActivityAdapter.this), StudentsActivity.class);
											getContext(PeriodActivityAdapter.this).startActivity(intent);
										}
										super.onPostExecute(result);
									}

								}.execute(node);
							}
						}
					}
				}

			});
		}

		return convertView;
	}

	/**
	 * Loads the students of a section and opens StudentsActivity.
	 */
	public void openSectionStudents(final Context context, SchoolContact node) {
		// Follows the grade-student pattern: one dialog, a key made of school id plus section id,
		// and loadingKeys to skip starting a second lookup for a key already running.
		sectionDialog = new ContentDialog(context, R.layout.view_tips_loading2);
		sectionDialogKey = node.getSchoolId() + node.getSectionId();
		sectionDialog.setCancelable(true);
		sectionDialog.setCanceledOnTouchOutside(true);

		sectionDialog.show();
		if (loadingKeys.get(node.getSchoolId() + node.getSectionId()) == null) {
			loadingKeys.put(node.getSchoolId() + node.getSectionId(), "");
			final SchoolContact finalNode = node;
			new AsyncTask<SchoolContact, Void, List<ContactInfo>>() {

				@Override
				protected List<ContactInfo> doInBackground(SchoolContact... params) {
					SchoolContact node = params[0];
					String schoolId = node.getSchoolId();
					String staffId = node.getStaffId();
					String periodId =  node.getSectionId();
					String sectionName =  "";
					// Looks students up by account, school, staff and section id, with the section
					// name passed as empty.
					List<ContactInfo> students = new RosterDatabase().getSelectedSectionStudents(Constants.account, schoolId,
							staffId,periodId,sectionName);
					loadingKeys.remove(node.getSchoolId() + node.getSectionId());
					return students;
				}

				@Override
				protected void onPostExecute(List<ContactInfo> result) {

					// Opens StudentsActivity only while the dialog is still up and this section is
					// still the latest one requested.
					if (sectionDialog != null && sectionDialog.isShowing()
							&& (finalNode.getSchoolId() + finalNode.getSectionId()).equals(sectionDialogKey)) {
						sectionDialog.dismiss();
						PeriodActivity.students = result;

						Intent intent = new Intent();
						// Section details travel as extras. schoolId and sectionId are turned into
						// strings by concatenation, so a null id arrives as the text null.
						intent.putExtra("period", finalNode.getPeriod());
						intent.putExtra("staffId", finalNode.getStaffId());
						intent.putExtra("roomId", finalNode.getRoomId()  );
						intent.putExtra("course", finalNode.getCourse() );
						intent.putExtra("sectionName", finalNode.getName() );

						intent.putExtra("schoolId", "" + finalNode.getSchoolId());
						intent.putExtra("sectionId", "" + finalNode.getSectionId());
						if (finalNode != null) {
							intent.putExtra("selectedNode", finalNode);
						}
						PeriodActivity.sortMode = 0;
						intent.setClass(context, StudentsActivity.class);
						context.startActivity(intent);
					}
					super.onPostExecute(result);
				}

			}.execute(node);
		}
	}

	long lastTime;
	/**
	 * Loading dialog shared by grade lookups, loadRosterChildren, toggleExpand, expandStudents and
	 * uiHandler. Each new load replaces the reference, so a finishing task dismisses whichever
	 * dialog was shown last.
	 */
	ContentDialog rosterDialog;
	ContentDialog sectionDialog;
	/**
	 * School id plus grade id of the latest grade tap, compared in onPostExecute to ignore results
	 * for earlier taps.
	 */
	String rosterDialogKey;
	/**
	 * School id plus section id of the latest section tap, used the same way by
	 * openSectionStudents.
	 */
	String sectionDialogKey;
	/**
	 * 展开一个SchoolContact
	 */
	public void loadRosterChildren(final SchoolContact node) {
		// Fills the node's grades list and redraws, after which getView inserts the grades below
		// the expanded node. There are three cases by version: the local file is current but not
		// loaded (parse, then read grades); already loaded but no grades cached (read grades
		// only); never loaded (parse if the file exists). In any other case it only redraws.
		final File rosterFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
				+ Constants.account + "/xml/roster/" + node.getSchoolId() + ".xml");
		// The loaded version differs from the server version while the file on disk matches it, so
		// the file must be parsed before grades can be read.
		if (!node.getLoadedVersion().equals(node.getRosterVersion()) && rosterFile.exists()
				&& node.getRosterVersion().equals(node.getLocalVersion())) {
			Logger.log("devlog","loading2");
			// readingSchools marks a school being parsed; while it is marked, a second click does
			// nothing here.
			if (RosterReader.readingSchools.get(node.getSchoolId()) == null && rosterFile.exists()) {
				// 更新当前school
				Logger.log("devlog","loading3");

				// Marked before the task starts; this method removes the mark only when the parse
				// throws.
				RosterReader.readingSchools.put(node.getSchoolId(), node.getSchoolId());

				rosterDialog = new ContentDialog(context, R.layout.view_tips_loading2);

				rosterDialog.setCancelable(true);
				rosterDialog.setCanceledOnTouchOutside(true);

				rosterDialog.show();

				final SchoolContact currentSchool = node;
				new AsyncTask<SchoolContact, Void, List<SchoolContact>>() {

					@Override
					protected void onPostExecute(List<SchoolContact> result) {
						// Grades are appended, not replaced, and the dialog is dismissed even when
						// result is null.
						if (result != null && getContext(PeriodActivityAdapter.this) != null && getItems(PeriodActivityAdapter.this) != null) {
							node.getGrades().addAll(result);
							notifyDataSetChanged();
						}
						try {
							if (rosterDialog != null && rosterDialog.isShowing()) {
								rosterDialog.dismiss();
							}
						} catch (Exception e) {
						}
						super.onPostExecute(result);
					}

					@Override
					protected List<SchoolContact> doInBackground(SchoolContact... arg0) {
						SchoolContact school = arg0[0];
						try {
							Logger.log("devlog","loading4");
							RosterReader reader = new RosterReader();
							// Parses the school's XML into RosterManager. The grades are then read
							// under RosterManager's lock, which the other loaders in this class
							// also take.
							reader.readRosterByPull(school.hasPermission(), school.getSchoolId(), true,
									rosterFile);
							RosterManager rosterManager = RosterManager.getInstance();
							List<SchoolContact> result = null;
							synchronized (rosterManager) {
								result = rosterManager.getSchoolGrades(school.getSchoolId());
								if (currentSchool != null && school.getSchoolId().equals(currentSchool.getSchoolId())) {
									return result;
								}
							}
						} catch (Exception e) {
							// A failure clears the reading mark so a later click can retry; the
							// task then returns null and no rows are added.
							RosterReader.readingSchools.remove(school.getSchoolId());
						}
						return null;
					}
				}.execute(node);
			} else if (RosterReader.readingSchools.get(node.getSchoolId()) != null) {
				if (!rosterFile.exists()) {
				}
			}
		} else if (!node.getLoadedVersion().equals("") && node.getGrades().size() == 0) {
			// Already parsed, so the grades are taken from RosterManager without reading the file.
			rosterDialog = new ContentDialog(context, R.layout.view_tips_loading2);

			rosterDialog.setCancelable(true);
			rosterDialog.setCanceledOnTouchOutside(true);

			rosterDialog.show();

			final SchoolContact currentSchool = node;
			new AsyncTask<SchoolContact, Void, List<SchoolContact>>() {

				@Override
				protected List<SchoolContact> doInBackground(SchoolContact... arg0) {
					SchoolContact school = arg0[0];

					RosterManager rosterManager = RosterManager.getInstance();
					List<SchoolContact> result = null;
					synchronized (rosterManager) {
						result = rosterManager.getSchoolGrades(school.getSchoolId());
						if (currentSchool != null && school.getSchoolId().equals(currentSchool.getSchoolId())) {
							return result;
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(List<SchoolContact> result) {
					if (result != null && getContext(PeriodActivityAdapter.this) != null && getItems(PeriodActivityAdapter.this) != null) {
						node.getGrades().addAll(result);
						notifyDataSetChanged();
					}
					try {
						if (rosterDialog != null && rosterDialog.isShowing()) {
							rosterDialog.dismiss();
						}
					} catch (Exception e) {
					}
					super.onPostExecute(result);
				}

			}.execute(node);
		} else if (node.getLoadedVersion().equals("") && node.getChildren().size() == 0) {
			// Never loaded: the file is parsed only if it exists and no parse of this school is
			// marked; otherwise the click just leaves the node marked expanded.
			Logger.log("devlog","loading1");

			if(node.getChildren().size()==0){
				// open school
					File file = rosterFile;

					Logger.log("devlog","loading2");
					if (RosterReader.readingSchools.get(node.getSchoolId()) == null && file.exists()) {
						// 更新当前school
						Logger.log("devlog","loading3");

						rosterDialog = new ContentDialog(context, R.layout.view_tips_loading2);

						rosterDialog.setCancelable(true);
						rosterDialog.setCanceledOnTouchOutside(true);

						rosterDialog.show();
						RosterReader.readingSchools.put(node.getSchoolId(), node.getSchoolId());
						final SchoolContact currentSchool = node;
						new AsyncTask<SchoolContact, Void, List<SchoolContact>>() {

							@Override
							protected void onPostExecute(List<SchoolContact> result) {
								if (result != null && getContext(PeriodActivityAdapter.this) != null && getItems(PeriodActivityAdapter.this) != null) {
									if (currentSchool != null) {
										// Grades go onto the node captured when the click
										// happened.
										currentSchool.getGrades().addAll(result);
										notifyDataSetChanged();
									}
								}
								try {
									if (rosterDialog != null && rosterDialog.isShowing()) {
										rosterDialog.dismiss();
									}
								} catch (Exception e) {
								}
								super.onPostExecute(result);
							}

							@Override
							protected List<SchoolContact> doInBackground(SchoolContact... arg0) {
								SchoolContact school = arg0[0];
								try {
									Logger.log("devlog","loading4");
									RosterReader reader = new RosterReader();
									reader.readRosterByPull(school.hasPermission(), school.getSchoolId(), true,
											rosterFile);
									RosterManager rosterManager = RosterManager.getInstance();
									List<SchoolContact> result = null;
									synchronized (rosterManager) {
											result = rosterManager.getSchoolGrades(school.getSchoolId());
										if (currentSchool != null && school.getSchoolId().equals(currentSchool.getSchoolId())) {
											return result;
										}
									}
								} catch (Exception e) {
									RosterReader.readingSchools.remove(school.getSchoolId());
								}
								return null;
							}
						}.execute(node);
					} else if (RosterReader.readingSchools.get(node.getSchoolId()) != null) {
						if (!rosterFile.exists()) {
						}
					}
			}

		} else {
			// In any other case, such as grades already loaded, a redraw is enough for getView to
			// splice them in.
			notifyDataSetChanged();
		}
	}

	/**
	 * Expands or collapses a level-1 node whose children are sections. Collapse removes the
	 * non-directory rows that follow it. Expand loads sections only when the node has none, then
	 * redraws so getView can insert them.
	 */
	public void toggleExpand(SchoolContact node, ImageView iv, int position, Context context) {
		if (node.isExpanded()) {
			node.setExpanded(false);
			int index = position+1;
			// Unlike the level-based collapse in getView, this stops at the first directory row,
			// whatever its level.
			while(index < items.size() && !items.get(index).isDirectory()){
				items.remove(index);
			}

			iv.setImageResource(R.mipmap.close_icon);
			notifyDataSetChanged(); // Update the list

		} else {

			node.setExpanded(true);

			iv.setImageResource(R.mipmap.open_icon);
			// Sections are fetched only the first time; a node that already has children is just
			// redrawn.
			if (node.getLevel() == 1) {
				if(node.getChildren().size()==0){
					rosterDialog = new ContentDialog(context, R.layout.view_tips_loading2);
					rosterDialog.setCancelable(true);
					rosterDialog.setCanceledOnTouchOutside(true);
					rosterDialog.show();
					new AsyncTask<Void, Void, List<SchoolContact>>() {

						@Override
						protected List<SchoolContact> doInBackground(Void... arg0) {

							try {
								RosterManager rosterManager = RosterManager.getInstance();
								synchronized (rosterManager) {
									// Reads the sections for this school, staff member and term
									// under RosterManager's lock. Any exception yields null, which
									// leaves the children untouched.
									List<SchoolContact> result = rosterManager.getSections(node.getSchoolId(), node.getStaffId(), node.getStaffCode(),
											node.getTermCode());
									return result;
								}
							} catch (Exception e) {

							}
							return null;
						}

						protected void onPostExecute(List<SchoolContact> result) {
							if (result != null) {
								// Replaces the children list; the redraw below lets getView insert
								// it under the expanded node.
								node.setChildren(result);
							}
							try {
								if (rosterDialog != null && rosterDialog.isShowing()) {
									rosterDialog.dismiss();
								}
								notifyDataSetChanged();
							} catch (Exception e) {
							}
							super.onPostExecute(result);
						}

					}.execute();
				}
			}

			// Runs at once, before any task ends, so children that are already loaded show right
			// away.
			notifyDataSetChanged();
		}
	}
	/**
	 * Handles message 1 by closing the loading dialog and redrawing; created in the constructor.
	 */
	Handler uiHandler;
	/**
	 * Fills the node's children with staff rows for its school and redraws. It has the same three
	 * version cases as loadRosterChildren, plus a fourth: children already present are only
	 * re-sorted by the current sortOrder.
	 */
	public void expandStudents(final SchoolContact node) {
		final File rosterFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
				+ Constants.account + "/xml/roster/" + node.getSchoolId() + ".xml");
		if (!node.getLoadedVersion().equals(node.getRosterVersion()) && rosterFile.exists()
				&& node.getRosterVersion().equals(node.getLocalVersion())) {
			if (RosterReader.readingSchools.get(node.getSchoolId()) == null && rosterFile.exists()) {
				// 更新当前school
				RosterReader.readingSchools.put(node.getSchoolId(), node.getSchoolId());

				rosterDialog = new ContentDialog(context, R.layout.view_tips_loading2);

				rosterDialog.setCancelable(true);
				rosterDialog.setCanceledOnTouchOutside(true);

				rosterDialog.show();
				final SchoolContact currentSchool = node;

				new AsyncTask<SchoolContact, Void, List<SchoolContact>>() {

					@Override
					protected void onPostExecute(List<SchoolContact> result) {
						if (result != null && getContext(PeriodActivityAdapter.this) != null) {
							if (currentSchool != null) {
								// Appended to the children; the delayed message 2 to uiHandler is
								// posted whether or not rows were added.
								currentSchool.getChildren().addAll(result);

								notifyDataSetChanged();
							}
						}
						try {
							if (rosterDialog != null && rosterDialog.isShowing()) {
								rosterDialog.dismiss();
							}
						} catch (Exception e) {
						}
						if (uiHandler != null) {
							uiHandler.sendEmptyMessageDelayed(2, 1 * 1000);
						}
						super.onPostExecute(result);
					}

					@Override
					protected List<SchoolContact> doInBackground(SchoolContact... arg0) {
						SchoolContact school = arg0[0];
						try {
							RosterReader reader = new RosterReader();
							reader.readRosterByPull(school.hasPermission(), school.getSchoolId(), true,
									rosterFile);
							RosterManager rosterManager = RosterManager.getInstance();
							List<SchoolContact> result = null;
							// The permission test and the staff query run under the RosterManager
							// lock shared with the other loaders.
							synchronized (rosterManager) {
								boolean isPermission = school.hasPermission();

								Logger.log("devlog", "isPermission=" + isPermission + "BusinessConstants.rosterPermission=" + AppSettings.defaultIndex + "BusinessConstants.teacherId=" + BackgroundViewModel.businessUser.getTeacherId());
								// Returns only the signed-in teacher's staff list when
								// defaultIndex is 1, or when the school grants permission and
								// defaultIndex is not 3; otherwise it returns every staff member
								// of the school. Example: permission true with defaultIndex 3
								// gives all staff, and permission false with defaultIndex 1 gives
								// the teacher's list.
								if (AppSettings.defaultIndex == 1 || (isPermission == true && AppSettings.defaultIndex!=3)) {
									result = rosterManager.getStaffsForSchool(school.getSchoolId(), BackgroundViewModel.businessUser.getTeacherId());
									if (school.getSchoolId().equals(currentSchool.getSchoolId())) {
										// sortOrder 0 sorts by first name and any other value by
										// last name, in place on the returned list.
										if (sortOrder == 0) {
											Collections.sort(result, SortUtils.rosterFirstNameComparator);
										} else {
											// 如果需要根据lastname排序，则使用rosterLastnameComparator
											Collections.sort(result, SortUtils.rosterLastNameComparator);
										}
										return result;
									}
								} else {
									result = rosterManager.getAllStaffsForSchool(school.getSchoolId());
									if (school.getSchoolId().equals(currentSchool.getSchoolId())) {
										if (sortOrder == 0) {
											Collections.sort(result, SortUtils.rosterFirstNameComparator);
										} else {
											// 如果需要根据lastname排序，则使用rosterLastnameComparator
											Collections.sort(result, SortUtils.rosterLastNameComparator);
										}
										return result;
									}
								}
							}
						} catch (Exception e) {
							// On failure the reading mark is cleared and null is returned, so no
							// rows are added but the dialog still closes.
							if (school != null) {
								RosterReader.readingSchools.remove(school.getSchoolId());
							}
						}
						return null;
					}
				}.execute(node);
			} else if (RosterReader.readingSchools.get(node.getSchoolId()) != null) {
				if (!rosterFile.exists()) {
				}
			}
		} else if (!node.getLoadedVersion().equals("") && node.getChildren().size() == 0) {
			// Already parsed but without children, so staff are queried from RosterManager without
			// reading the file.
			rosterDialog = new ContentDialog(context, R.layout.view_tips_loading2);

			rosterDialog.setCancelable(true);
			rosterDialog.setCanceledOnTouchOutside(true);

			rosterDialog.show();
			final SchoolContact currentSchool = node;
			new AsyncTask<SchoolContact, Void, List<SchoolContact>>() {

				@Override
				protected void onPostExecute(List<SchoolContact> result) {
					if (result != null && getContext(PeriodActivityAdapter.this) != null) {
						if (currentSchool != null) {
							currentSchool.getChildren().addAll(result);
							notifyDataSetChanged();
						}
					}
					try {
						if (rosterDialog != null && rosterDialog.isShowing()) {
							rosterDialog.dismiss();
						}
					} catch (Exception e) {
					}
					if (uiHandler != null) {
						uiHandler.sendEmptyMessageDelayed(2, 1 * 1000);
					}
					super.onPostExecute(result);
				}

				@Override
				protected List<SchoolContact> doInBackground(SchoolContact... arg0) {
					SchoolContact school = arg0[0];

					RosterManager rosterManager = RosterManager.getInstance();
					List<SchoolContact> result = null;
					synchronized (rosterManager) {
						boolean isPermission = school.hasPermission();

						Logger.log("devlog", "isPermission=" + isPermission
								+ "BusinessConstants.rosterPermission=" + AppSettings.defaultIndex
								+ "BusinessConstants.teacherId=" + BackgroundViewModel.businessUser.getTeacherId());
						if (AppSettings.defaultIndex == 1 || (isPermission == true
								&& AppSettings.defaultIndex!=3)) {
							result = rosterManager.getStaffsForSchool(school.getSchoolId(),
									BackgroundViewModel.businessUser.getTeacherId());
							if (school.getSchoolId().equals(currentSchool.getSchoolId())) {
								if (AppSettings.defaultIndex != 1 && (!isPermission || AppSettings.defaultIndex == 3)) {
									if (school.getSchoolId().equals(currentSchool.getSchoolId())) {
										if (sortOrder == 0) {
											Collections.sort(result, SortUtils.rosterFirstNameComparator);
										} else {
											// 如果需要根据lastname排序，则使用rosterLastnameComparator
											Collections.sort(result, SortUtils.rosterLastNameComparator);
										}
										return result;
									}
								} else {
									if (school.getSchoolId().equals(currentSchool.getSchoolId())) {
										if (sortOrder == 0) {
											Collections.sort(result, SortUtils.rosterFirstNameComparator);
										} else {
											// 如果需要根据lastname排序，则使用rosterLastnameComparator
											Collections.sort(result, SortUtils.rosterLastNameComparator);
										}
										return result;
									}
								}
							}
						} else {
							result = rosterManager.getAllStaffsForSchool(school.getSchoolId());
							if (school.getSchoolId().equals(currentSchool.getSchoolId())) {
								if (AppSettings.defaultIndex != 1 && (!isPermission || AppSettings.defaultIndex == 3)) {
									if (school.getSchoolId().equals(currentSchool.getSchoolId())) {
										if (sortOrder == 0) {
											Collections.sort(result, SortUtils.rosterFirstNameComparator);
										} else {
											// 如果需要根据lastname排序，则使用rosterLastnameComparator
											Collections.sort(result, SortUtils.rosterLastNameComparator);
										}
										return result;
									}
								} else {

									if (school.getSchoolId().equals(currentSchool.getSchoolId())) {
										if (sortOrder == 0) {
											Collections.sort(result, SortUtils.rosterFirstNameComparator);
										} else {
											// 如果需要根据lastname排序，则使用rosterLastnameComparator
											Collections.sort(result, SortUtils.rosterLastNameComparator);
										}
										return result;
									}
								}
							}
						}
					}
					return null;
				}
			}.execute(node);
		} else if (node.getLoadedVersion().equals("") && node.getChildren().size() == 0) {
			final File file = rosterFile;
			// Never loaded: the file is parsed only when it exists and no parse of this school is
			// marked running.
			if (RosterReader.readingSchools.get(node.getSchoolId()) == null && file.exists()) {
				// 更新当前school
				rosterDialog = new ContentDialog(context, R.layout.view_tips_loading2);

				rosterDialog.setCancelable(true);
				rosterDialog.setCanceledOnTouchOutside(true);

				rosterDialog.show();
				RosterReader.readingSchools.put(node.getSchoolId(), node.getSchoolId());
				final SchoolContact currentSchool = node;
				new AsyncTask<SchoolContact, Void, List<SchoolContact>>() {

					@Override
					protected void onPostExecute(List<SchoolContact> result) {
						if (result != null && getContext(PeriodActivityAdapter.this) != null) {
							if (currentSchool != null) {
								currentSchool.getChildren().addAll(result);
								notifyDataSetChanged();
							}
						}
						try {
							if (rosterDialog != null && rosterDialog.isShowing()) {
								rosterDialog.dismiss();
							}
						} catch (Exception e) {
						}
						if (uiHandler != null) {
							uiHandler.sendEmptyMessageDelayed(2, 1 * 1000);
						}
						super.onPostExecute(result);
					}

					@Override
					protected List<SchoolContact> doInBackground(SchoolContact... arg0) {
						SchoolContact school = arg0[0];
						try {
							RosterReader reader = new RosterReader();
							reader.readRosterByPull(school.hasPermission(), school.getSchoolId(), true,
									file);
							RosterManager rosterManager = RosterManager.getInstance();
							List<SchoolContact> result = null;
							synchronized (rosterManager) {
								boolean isPermission = school.hasPermission();

								Logger.log("devlog", "isPermission=" + isPermission
										+ "BusinessConstants.rosterPermission=" + AppSettings.defaultIndex
										+ "BusinessConstants.teacherId=" + BackgroundViewModel.businessUser.getTeacherId());
								if (AppSettings.defaultIndex == 1 || (isPermission == true
										&& AppSettings.defaultIndex!=3)) {

									result = rosterManager.getStaffsForSchool(school.getSchoolId(),
											BackgroundViewModel.businessUser.getTeacherId());
									if (school.getSchoolId().equals(currentSchool.getSchoolId())) {
										if (AppSettings.defaultIndex != 1 && (!isPermission || AppSettings.defaultIndex == 3)) {

											if (school.getSchoolId().equals(currentSchool.getSchoolId())) {
												if (sortOrder == 0) {
													Collections.sort(result, SortUtils.rosterFirstNameComparator);
												} else {
													// 如果需要根据lastname排序，则使用rosterLastnameComparator
													Collections.sort(result, SortUtils.rosterLastNameComparator);
												}
												return result;
											}
										} else {

											if (school.getSchoolId().equals(currentSchool.getSchoolId())) {
												if (sortOrder == 0) {
													Collections.sort(result, SortUtils.rosterFirstNameComparator);
												} else {
													// 如果需要根据lastname排序，则使用rosterLastnameComparator
													Collections.sort(result, SortUtils.rosterLastNameComparator);
												}
												return result;
											}
										}
									}
								} else {
									result = rosterManager.getAllStaffsForSchool(school.getSchoolId());
									if (school.getSchoolId().equals(currentSchool.getSchoolId())) {
										if (AppSettings.defaultIndex != 1 && (!isPermission || AppSettings.defaultIndex == 3)) {
											if (school.getSchoolId().equals(currentSchool.getSchoolId())) {
												if (sortOrder == 0) {
													Collections.sort(result, SortUtils.rosterFirstNameComparator);
												} else {
													// 如果需要根据lastname排序，则使用rosterLastnameComparator
													Collections.sort(result, SortUtils.rosterLastNameComparator);
												}
												return result;
											}
										} else {
											if (school.getSchoolId().equals(currentSchool.getSchoolId())) {
												if (sortOrder == 0) {
													Collections.sort(result, SortUtils.rosterFirstNameComparator);
												} else {
													// 如果需要根据lastname排序，则使用rosterLastnameComparator
													Collections.sort(result, SortUtils.rosterLastNameComparator);
												}
												return result;
											}
										}
									}
								}
							}
						} catch (Exception e) {
							if (school != null) {
								RosterReader.readingSchools.remove(school.getSchoolId());
							}
						}
						return null;
					}
				}.execute(node);
			} else if (RosterReader.readingSchools.get(node.getSchoolId()) != null) {
				if (!file.exists()) {
				}
			}
		} else if (node.getChildren() != null && node.getChildren().size() > 0) {

			// Children already loaded: any leftover dialog is closed, the children are re-sorted
			// in place by the current sortOrder, and the list is redrawn, so a change made through
			// setSortOrder shows on the next expand.
			try {
				if (rosterDialog != null && rosterDialog.isShowing()) {
					rosterDialog.dismiss();
				}
			} catch (Exception e) {
			}

			if (sortOrder == 0) {
				Collections.sort(node.getChildren(), SortUtils.rosterFirstNameComparator);
			} else {
				// 如果需要根据lastname排序，则使用rosterLastnameComparator
				Collections.sort(node.getChildren(), SortUtils.rosterLastNameComparator);
			}
			notifyDataSetChanged();
		}
	}
	/**
	 * Static accessors used from the anonymous listeners and tasks; getItems returns a raw List,
	 * hence the casts at its call sites.
	 */
	static Context getContext(PeriodActivityAdapter periodActivityAdapter) {
		return periodActivityAdapter.context;
	}
	static List getItems(PeriodActivityAdapter periodActivityAdapter) {
		return periodActivityAdapter.items;
	}
	// keys (school id + grade or section id) of student lookups that are still running
	public static Map<String, String> loadingKeys = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Returns true when no roster version is stored for today and RosterReader.dayalainItems is
	 * not empty, and the click handler then defers to PeriodActivity. The stored preferences are
	 * cleared when today's stored value is not a key of dayalainItems. Any exception yields false.
	 */
	public boolean needsDailyReset() {
		boolean showDep = false;
		try {
			String ver = "";
			// One preferences file per account, keyed by date.
			SharedPreferences readRosterSharedPreferences = context.getSharedPreferences("roster"+Constants.account, Context.MODE_PRIVATE);
			Date date = new Date();
			// The key is today's date in yyyy-dd-MM form, with the day before the month; a missing
			// entry reads back as the empty string.
			ver = readRosterSharedPreferences.getString("" + new SimpleDateFormat("yyyy-dd-MM").format(date), "");
			// A stored value that is not a known version resets RosterReader.rosterDate and wipes
			// the whole preferences file, other days' entries included; commit writes
			// synchronously.
			if (RosterReader.dayalainItems.get(ver) == null) {
				RosterReader.rosterDate = "";
				SharedPreferences.Editor editor = readRosterSharedPreferences.edit();
				editor.clear();
				editor.commit();
			}
			// Only the size of the type list is used below.
			List<String> dayaliantypes = new ArrayList<String>();
			List<String> dayalainVersions = new ArrayList<String>();
			for (String dayalainType : RosterReader.dayalainItems.keySet()) {
				dayaliantypes.add(RosterReader.dayalainItems.get(dayalainType));
				dayalainVersions.add(dayalainType);
			}

			// Example: nothing stored for today and two entries in dayalainItems gives true; a
			// stored value, or an empty map, gives false.
			if (ver == null || ver.equals("")) {
				if (dayaliantypes.size() > 0) {
					showDep = true;
				} else {
					showDep = false;
				}
			}

		} catch (Exception e) {
		}
		return showDep;
	}

	/**
	 * Takes effect on the next load or re-expand in expandStudents; rows already on screen are not
	 * re-sorted here.
	 */
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	/**
	 * Shell sort of the first size rows by case-insensitive name, halving the gap on each pass
	 * (for size 8, gaps 4, 2, 1). size must not exceed items.size(). An exception, such as from a
	 * null name, ends the sort where it stands and keeps the moves already made.
	 */
	public void sortByName(List<SchoolContact> items, int size) {
		try {
			int i, j, gap, k;
			SchoolContact x;
			for (gap = size / 2; gap > 0; gap /= 2) {
				for (i = 0; i < gap; i++) {
					for (j = i + gap; j < size; j += gap) {
						// Compares each row with the one gap places before it; only a row that
						// sorts earlier is moved.
						if (items.get(j).getName().toLowerCase().compareTo(items.get(j - gap).getName().toLowerCase()) < 0) {

							x = items.get(j);
							// only collapsed top-level rows are moved
							if (x.isExpanded() || x.getLevel() != 0) {
								continue;
							}
							for (k = j - gap; k >= 0 && items.get(k).getName().toLowerCase()
									.compareTo(x.getName().toLowerCase()) > 0; k -= gap) {
								// The shift stops at an expanded or nested row, so it keeps
								// its place.
								if (items.get(k).isExpanded() || items.get(k).getLevel() != 0) {
									break;
								}

								// Shifts the larger row one gap forward to open a slot for x.
								items.set(k + gap, items.get(k));
							}

							// Drops x into the slot after the last shifted row. When the first
							// compared row stopped the shift, that slot is x's own, so nothing
							// moves.
							items.set(k + gap, x);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Delegates to BaseAdapter, which tells attached views to redraw; every refresh in this class
	 * goes through it.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
