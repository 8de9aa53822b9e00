/*
 * Adapter for a flat list of SchoolContact rows in which teacher rows expand to show their section
 * rows, which are inserted into the same list directly after the teacher. getView binds either the
 * teacher layout or the section layout. Expanding a teacher sets its show flag and the next bind
 * splices its children into items; collapsing removes the rows that follow it. Tapping a section
 * loads its students in the background from RosterDatabase and opens StudentsActivity, handing the
 * list over through the static PeriodActivity.students. bindRosterClick and loadRoster pick one of
 * three loading paths from the contact's versions and the roster XML file. They use
 * RosterReader.readingSchools so that only one file read per school starts, and all loads share
 * the loadingDialog field.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.zallania.support.ViewCacheUtils;
import logging.Logger;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows come from the caller's list, which this adapter edits in place as teachers expand and
 * collapse, so getCount and positions always refer to the current flattened list.
 */
public  class RosterByTeacherAdapter extends BaseAdapter{

	/**
	 * Shared by toggleTeacher, bindRosterClick and loadRoster; each new load overwrites it, so a
	 * finishing task dismisses whichever loading dialog is current, not necessarily the one it
	 * opened.
	 */
	ContentDialog loadingDialog;
	ContentDialog sectionDialog;
	/**
	 * School id concatenated with contact id for the section tapped last; a finishing student load
	 * compares its own key against this before opening the students screen.
	 */
	String sectionDialogKey;
	List<SchoolContact> items;
	Context context;

	// keys (school id + section id) whose students are currently being loaded
	public static Map<String, String> loadingSections = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Stores the list reference itself, so inserts and removals made here are visible to whoever
	 * holds the list.
	 */
	public RosterByTeacherAdapter(Context context, List<SchoolContact> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {

		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.roster_by_teacher_adapter_item, null);
		}

		final ImageView icon = ViewCacheUtils.findViewCached(view, R.id.iv_dir_icon);
		final LinearLayout lay_item = ViewCacheUtils.findViewCached(view,
				R.id.lay_item);
		final RelativeLayout lay_section = ViewCacheUtils.findViewCached(view, R.id.lay_section);
		final LinearLayout lay_teacher = ViewCacheUtils.findViewCached(view, R.id.lay_teacher);

		final  TextView tv_teacher = ViewCacheUtils.findViewCached(view, R.id.tv_teacher);
		final TextView tv_section = ViewCacheUtils.findViewCached(view, R.id.tv_section);
		final ImageView iv_show_details = ViewCacheUtils.findViewCached(view, R.id.iv_show_details);
		
		
		float dp_item_left_paddingLeft = context.getResources().getDimension(R.dimen.item_left_padding);
		float dp_item_parent_padding = context.getResources().getDimension(R.dimen.item_left_padding);
		float dp_item_right_paddingLeft = context.getResources().getDimension(R.dimen.item_right_padding);
		float dp_item_root_paddingRight = context.getResources().getDimension(R.dimen.item_right_padding);
		float class_psdding = context.getResources().getDimension(R.dimen.check_icon_width);
		final SchoolContact contact = items.get(position);

		// One inflated layout holds both row kinds; visibility decides whether this row shows as a
		// teacher or a section, which matters because recycled views may have shown the other kind
		// before.
		if (contact.isTeacher()) {
			lay_teacher.setVisibility(View.VISIBLE);
			lay_section.setVisibility(View.GONE);
			tv_teacher.setText(contact.getName());
			// Children are spliced in lazily while binding an expanded teacher, and only if they
			// are not already there, meaning the next row is another teacher or this is the last
			// row. Example: [T1 expanded with S1,S2; T2], binding position 0 sees T2 at index 1,
			// inserts to give [T1,S1,S2,T2]; the next bind of position 0 sees S1 and inserts
			// nothing.
			if (contact.isShowItems()) {
				icon.setImageResource(R.mipmap.open_icon);
				if(contact.isShowItems() && contact.getChildren().size()>0) {
					if(position < items.size()-1 && items.get(position+1).isTeacher() ) {
						items.addAll(position+1,contact.getChildren());
						// The list changed during binding, so the ListView must requery the count
						// and rebind the shifted rows.
						notifyDataSetChanged();
					} else if(position == items.size()-1 ){
						items.addAll(position+1,contact.getChildren());
						notifyDataSetChanged();
					}
				}
			} else {
				icon.setImageResource(R.mipmap.close_icon);
			}

			// Listeners are set again on every bind because views are recycled; each one captures
			// this bind's contact, icon and position.
			lay_teacher.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					toggleTeacher(contact,icon,position);
				}
			});
		}else{
			lay_teacher.setVisibility(View.GONE);
			lay_section.setVisibility(View.VISIBLE);
			tv_section.setText(contact.getName());
			
			lay_section.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// sectionDialog is a field holding the dialog shown last. A running task
					// dismisses it only when it was shown for the task's own section. If the user
					// cancels it, onPostExecute finds it not showing and skips opening the
					// students screen.
					sectionDialog = new ContentDialog(context, R.layout.view_tips_loading2);
					sectionDialog.setCancelable(true);
					sectionDialog.setCanceledOnTouchOutside(true);
					sectionDialog.show();
					// The key is a plain string concatenation, e.g. school "12" and id "7" give
					// "127"; it is recorded before the running-task check so a tap during an
					// ongoing load still redirects that load's result to this tap.
					sectionDialogKey = contact.getSchoolId() + contact.getId();
					String loadingString = loadingSections.get(contact.getSchoolId() + contact.getId());

					// A new task starts only when no load for this key is running; otherwise the
					// dialog is shown anyway and the running task, seeing the matching key,
					// dismisses it and opens the screen.
					if (loadingString == null) {
						loadingSections.put(contact.getSchoolId() + contact.getId(), "");
						AsyncTask<SchoolContact, Void, List<ContactInfo>> asyncTask = new AsyncTask<SchoolContact, Void, List<ContactInfo>>() {
							@Override
							protected List<ContactInfo> doInBackground(SchoolContact... schoolContact) {
								SchoolContact sch = schoolContact[0];
								String schoolId = sch.getSchoolId();
								String staffId = sch.getStaffId();
								String sectionsId = sch.getSectionId();
								List<ContactInfo> students = new RosterDatabase().getSelectedSectionStudents(Constants.account, schoolId, staffId, sectionsId, "");
								// The key is removed on the background thread once the query
								// returns; the map is synchronized, so this is allowed alongside
								// reads on the UI thread.
								loadingSections.remove(sch.getSchoolId() + sch.getId());
								return students;
							}

							@Override
							protected void onPostExecute(List<ContactInfo> s) {
								// Opens the students screen only if the loading dialog still
								// exists, was not cancelled by the user, and belongs to this
								// task's section; otherwise the result is dropped.
								if (sectionDialog != null && sectionDialog.isShowing()
										&& (contact.getSchoolId() + contact.getId()).equals(sectionDialogKey)) {
									sectionDialog.dismiss();
									// Students travel to the next screen through a static field,
									// not through the intent extras.
									PeriodActivity.students = s;
									Intent intent = new Intent();

									intent.putExtra("period", contact.getPeriod());
									intent.putExtra("staffId", contact.getStaffId());
									intent.putExtra("roomId", contact.getRoomId());
									intent.putExtra("course", contact.getCourse());
									intent.putExtra("sectionName", contact.getName());
									// Appending "" turns the id into a String, so the extra is
									// read back as a string whatever type the getter returns.
									intent.putExtra("schoolId", contact.getSchoolId() + "");
									intent.putExtra("sectionId",contact.getSectionId() +"");
									if(contact != null)
										intent.putExtra("selectedNode",contact);
									PeriodActivity.sortMode = 0;
									intent.setClass(context, StudentsActivity.class);
									context.startActivity(intent);

								}
								super.onPostExecute(s);
							}
						};
						asyncTask.execute(contact);
					}
				}
			});
			
			// Details dialog is built from this section's contact with only an OK button that
			// closes it.
			iv_show_details.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MySectionDetailsDialog.Builder builder = new MySectionDetailsDialog.Builder(context);
                    builder.setTitle(R.string.ROSTER_emergency_str357);
                    builder.setPositiveButton(R.string.ok,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    
                    builder.setHideNegativeButton(true);
					builder.create(contact).show();
				}
			});
		}

		return view;
	}

	/**
	 * Collapses or expands a teacher row. Collapsing removes its section rows at once, while
	 * expanding only sets the flag and lets getView insert the children.
	 */
	public void toggleTeacher(SchoolContact contact,ImageView icon,int position){
		if (contact.isShowItems()) {
			contact.setShowItems(false);
			// Removal keeps t fixed because each remove shifts the next row into t. Example:
			// [T1,S1,S2,T2] at position 0 removes S1, then S2, then stops at T2, giving [T1,T2].
			int t = position +1;
			while( t >=0 && t < items.size()){
				if(!items.get(t).isTeacher()){
					items.remove(t);
					continue;
				}
				break;
			}
			icon.setImageResource(R.mipmap.close_icon);
			notifyDataSetChanged();
		}else{
			contact.setShowItems(true);
			icon.setImageResource(R.mipmap.open_icon);

			// Sections are fetched only for node type 1 with no cached children; any other teacher
			// expands with the children it already has.
			if(contact.getNodeType() == 1 && contact.getChildren().size() == 0){
				loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
				loadingDialog.setCancelable(true);
				loadingDialog.setCanceledOnTouchOutside(true);
				loadingDialog.show();

				AsyncTask<Void, Void, List<SchoolContact>> asyncTask = new AsyncTask<Void, Void, List<SchoolContact>>() {
					@Override
					protected List<SchoolContact> doInBackground(Void... params) {
						List<SchoolContact> sectionNodes = null;
						try {
							RosterManager iTeacher = RosterManager.getInstance();
							// Locks on the RosterManager singleton so this read does not overlap
							// the other RosterManager reads made under the same lock in this
							// class.
							synchronized (iTeacher) {
								sectionNodes = iTeacher.getSections(contact.getSchoolId(),
										contact.getStaffId(), contact.getSectionFilter(), contact.getSectionScope());
							}
						} catch (Exception e) {
							sectionNodes = null;
						}
						return sectionNodes;
					}

					@Override
					protected void onPostExecute(List<SchoolContact> sections) {
						if (sections != null) {
							// Once children are set, the following notifyDataSetChanged makes
							// getView see an expanded teacher with children and splice them in.
							contact.setChildren(sections);
						}
						try {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							notifyDataSetChanged();
						} catch (Exception e) {
						}
						super.onPostExecute(sections);
					}
				};
				asyncTask.execute();
			}

			// Runs straight away, before any async result: the icon and state refresh now, and the
			// rows appear after onPostExecute notifies again.
			notifyDataSetChanged();
		}
	}

	/**
	 * Installs a click handler that toggles a teacher contact's show flag and, on expand, fills
	 * its school grades along one of three paths chosen from loaded, latest and file versions.
	 */
	public void bindRosterClick(final View v,final SchoolContact contact) {
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Roster file path: SD path, then the account twice in the folder layout, then
					// the school id with an .xml suffix.
					File rosterFile = new File(Constants.getSDPath()
							+ "/JalsaTec/" + Constants.account
							+ "/organization/" +  Constants.account  + "/xml/roster/"
							+ contact.getSchoolId() + ".xml");
					if(contact.isTeacher()) {
						if (contact.isShowItems()) {
							// Collapsing only clears the flag; no rows are removed and no refresh
							// is requested here.
							contact.setShowItems(false);
						} else {
							contact.setShowItems(true);
							Logger.log("jdoe","loading0");
							// First path: the loaded version differs from the latest, the file
							// exists, and the latest equals the file version, so the file on disk
							// is newer than what is loaded and is parsed again.
							if((!contact.getLoadedVersion().equals(contact.getLatestVersion())&&rosterFile.exists()) &&contact.getLatestVersion().equals(contact.getFileVersion())) {
								loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
								loadingDialog.setCancelable(true);
								loadingDialog.setCanceledOnTouchOutside(true);
								loadingDialog.show();
								Logger.log("jdoe","loading2");
								// readingSchools acts as a per-school flag put before the task
								// starts; this class removes it only in the catch block.
								if(RosterReader.readingSchools.get(contact.getSchoolId()) == null && rosterFile.exists()) {
									Logger.log("jdoe","loading3");
									RosterReader.readingSchools.put(contact.getSchoolId(),contact.getSchoolId());
									AsyncTask<Void, Void, List<SchoolContact>> asyncTask = new AsyncTask<Void, Void, List<SchoolContact>>() {
										@Override
										protected List<SchoolContact> doInBackground(Void... params) {
											List<SchoolContact> sections = null;
											try {
												Logger.log("jdoe","loading4");
												boolean isPermission = contact.isPermission();
												RosterReader rosterReader = new RosterReader();
												// Reads the school's roster file, then asks
												// RosterManager under its lock for the school's
												// grades.
												rosterReader.readRosterByPull(isPermission, contact.getSchoolId(), true, rosterFile);
												RosterManager iTeacher = RosterManager.getInstance();
												synchronized (iTeacher) {
													sections = iTeacher.getSchoolGrades(contact.getSchoolId());
												}
											} catch (Exception e) {
												sections = null;
												RosterReader.readingSchools.remove(contact.getSchoolId());
											}
											return sections;

										}

										@Override
										protected void onPostExecute(List<SchoolContact> sections) {
											if (sections != null) {
												// Results go to the contact's school grades, not its
												// children.
												contact.setSchoolGrades(sections);
											}
											try {
												if (loadingDialog != null && loadingDialog.isShowing()) {
													loadingDialog.dismiss();
												}
												notifyDataSetChanged();
											} catch (Exception e) {
											}
											super.onPostExecute(sections);
										}
									};
									asyncTask.execute();
									// Returning here leaves the dialog showing until onPostExecute
									// dismisses it.
									return;
								}else if(RosterReader.readingSchools.get(contact.getSchoolId()) != null ){
									if(rosterFile.exists()){
									}
								}
								// Reached when a read for this school is already flagged or the
								// file is missing; the dialog opened above is closed right away.
								loadingDialog.dismiss();
							}
								else if (!contact.getLoadedVersion().equals("")) {
								if (contact.getSchoolGrades().size() == 0 ) {
									loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
									loadingDialog.setCancelable(true);
									loadingDialog.setCanceledOnTouchOutside(true);
									loadingDialog.show();

									AsyncTask<Void, Void, List<SchoolContact>> asyncTask = new AsyncTask<Void, Void, List<SchoolContact>>() {
										@Override
										protected List<SchoolContact> doInBackground(Void... params) {
											List<SchoolContact> sections = null;
											RosterManager iTeacher = RosterManager.getInstance();
											synchronized (iTeacher) {
												sections = iTeacher.getSchoolGrades(contact.getSchoolId());
											}
											return sections;

										}

										@Override
										protected void onPostExecute(List<SchoolContact> sections) {
											if (sections != null) {
												contact.setSchoolGrades(sections);
											}
											try {
												if (loadingDialog != null && loadingDialog.isShowing()) {
													loadingDialog.dismiss();
												}
												notifyDataSetChanged();
											} catch (Exception e) {
											}
											super.onPostExecute(sections);
										}
									};
									asyncTask.execute();
									return;
								}
							} else if (contact.getLoadedVersion().equals("")) {
									if (contact.getChildren().size() == 0){
										Logger.log("jdoe","loading1");
										loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
										loadingDialog.setCancelable(true);
										loadingDialog.setCanceledOnTouchOutside(true);
										loadingDialog.show();
										Logger.log("jdoe","loading2");
										if(RosterReader.readingSchools.get(contact.getSchoolId()) == null && rosterFile.exists()) {
											Logger.log("jdoe","loading3");
											RosterReader.readingSchools.put(contact.getSchoolId(),contact.getSchoolId());
											AsyncTask<Void, Void, List<SchoolContact>> asyncTask = new AsyncTask<Void, Void, List<SchoolContact>>() {
												@Override
												protected List<SchoolContact> doInBackground(Void... params) {
													List<SchoolContact> sections = null;
													try {
														Logger.log("jdoe","loading4");
														boolean isPermission = contact.isPermission();
														RosterReader rosterReader = new RosterReader();
														rosterReader.readRosterByPull(isPermission, contact.getSchoolId(), true, rosterFile);
														RosterManager iTeacher = RosterManager.getInstance();
														synchronized (iTeacher) {
															sections = iTeacher.getSchoolGrades(contact.getSchoolId());
														}
													} catch (Exception e) {
														sections = null;
														RosterReader.readingSchools.remove(contact.getSchoolId());
													}
													return sections;

												}

												@Override
												protected void onPostExecute(List<SchoolContact> sections) {
													if (sections != null) {
														contact.setSchoolGrades(sections);
													}
													try {
														if (loadingDialog != null && loadingDialog.isShowing()) {
															loadingDialog.dismiss();
														}
														notifyDataSetChanged();
													} catch (Exception e) {
													}
													super.onPostExecute(sections);
												}
											};
											asyncTask.execute();
											return;
										}else if(RosterReader.readingSchools.get(contact.getSchoolId()) != null ){
											if(rosterFile.exists()){

											}
										}
										loadingDialog.dismiss();
									}
							}

							}
					}

			}
		});
	}
	
	/**
	 * Same three-way version check as bindRosterClick, but it fills the contact's children with
	 * staff rows instead of grades, and it does not touch the show flag.
	 */
	public void loadRoster(final SchoolContact contact){
		final File rosterFile = new File(Constants.getSDPath()
				+ "/JalsaTec/" + Constants.account
				+ "/organization/" +  Constants.account  + "/xml/roster/"
				+ contact.getSchoolId() + ".xml");
		if((!contact.getLoadedVersion().equals(contact.getLatestVersion())&&rosterFile.exists()) &&contact.getLatestVersion().equals(contact.getFileVersion())) {
			// Unlike bindRosterClick, the dialog appears only after the flag is taken, so no
			// dialog is shown when a read for this school is already running.
			if(RosterReader.readingSchools.get(contact.getSchoolId()) == null && rosterFile.exists()) {
				RosterReader.readingSchools.put(contact.getSchoolId(),contact.getSchoolId());
				loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
				loadingDialog.setCancelable(true);
				loadingDialog.setCanceledOnTouchOutside(true);
				loadingDialog.show();

				AsyncTask<Void, Void, List<SchoolContact>> asyncTask = new AsyncTask<Void, Void, List<SchoolContact>>() {
					@Override
					protected List<SchoolContact> doInBackground(Void... params) {
						List<SchoolContact> sections = null;
						try {
							RosterReader rosterReader = new RosterReader();
							rosterReader.readRosterByPull(contact.isPermission(), contact.getSchoolId(), true, rosterFile);
							RosterManager iTeacher = RosterManager.getInstance();
							synchronized (iTeacher) {
								//process roles
								boolean isPermission = contact.isPermission();
								Logger.log("jdoe", "isPermission=" + isPermission
										+"BusinessConstants.rosterPermission=" + AppSettings.defaultIndex
										+"BackgroundViewModel.user.getStaffId()=" + BackgroundViewModel.businessUser.getStaffId());
								// Chooses between the staff list for the current user's staff id
								// and all staff of the school. Example: permission false with
								// defaultIndex 1 takes the first branch; permission true with
								// defaultIndex 3 takes the second.
								if ((isPermission && AppSettings.defaultIndex != 3) || AppSettings.defaultIndex == 1)   {
									sections = iTeacher
											.getStaffsForSchool(contact.getSchoolId(),BackgroundViewModel.businessUser.getStaffId());
								} else  {
									sections = iTeacher.getAllStaffsForSchool(contact.getSchoolId());
								}
							}
						} catch (Exception e) {
							sections = null;
							RosterReader.readingSchools.remove(contact.getSchoolId());
						}
						return sections;
					}

					@Override
					protected void onPostExecute(List<SchoolContact> sections) {
						if (sections != null) {
							// Setting children, then notifying, lets getView insert them under the
							// contact if it is shown expanded.
							contact.setChildren(sections);
						}
						try {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							notifyDataSetChanged();
						} catch (Exception e) {
						}
						super.onPostExecute(sections);
					}
				};
				asyncTask.execute();
			}
		}else if (!contact.getLoadedVersion().equals("")) {
			// Cached-data path: no file read and no readingSchools flag, only a RosterManager
			// query when the contact has no children.
			if (contact.getChildren().size() == 0 ) {
				loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
				loadingDialog.setCancelable(true);
				loadingDialog.setCanceledOnTouchOutside(true);
				loadingDialog.show();

				AsyncTask<Void, Void, List<SchoolContact>> asyncTask = new AsyncTask<Void, Void, List<SchoolContact>>() {
					@Override
					protected List<SchoolContact> doInBackground(Void... params) {
						List<SchoolContact> sections = null;
						RosterManager iTeacher = RosterManager.getInstance();
						synchronized (iTeacher) {
							//process roles
							boolean isPermission = contact.isPermission();
							Logger.log("jdoe", "isPermission=" + isPermission
									+"BusinessConstants.rosterPermission=" + AppSettings.defaultIndex
									+"BackgroundViewModel.user.getStaffId()=" + BackgroundViewModel.businessUser.getStaffId());
							if ((isPermission && AppSettings.defaultIndex != 3) || AppSettings.defaultIndex == 1)   {
								sections = iTeacher
										.getStaffsForSchool(contact.getSchoolId(),BackgroundViewModel.businessUser.getStaffId());
							} else  {
								sections = iTeacher.getAllStaffsForSchool(contact.getSchoolId());
							}
						}
						return sections;
					}

					@Override
					protected void onPostExecute(List<SchoolContact> sections) {
						if (sections != null) {
							contact.setChildren(sections);
						}
						try {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							notifyDataSetChanged();
						} catch (Exception e) {
						}
						super.onPostExecute(sections);
					}
				};
				asyncTask.execute();
			}


		} else if (contact.getLoadedVersion().equals("")) {
			// Nothing loaded yet: the file is read only when the contact has no children, the file
			// exists and no read for this school is flagged.
			if (contact.getChildren().size() == 0){
				if(RosterReader.readingSchools.get(contact.getSchoolId()) == null && rosterFile.exists()) {
					RosterReader.readingSchools.put(contact.getSchoolId(),contact.getSchoolId());
					loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
					loadingDialog.setCancelable(true);
					loadingDialog.setCanceledOnTouchOutside(true);
					loadingDialog.show();

					AsyncTask<Void, Void, List<SchoolContact>> asyncTask = new AsyncTask<Void, Void, List<SchoolContact>>() {
						@Override
						protected List<SchoolContact> doInBackground(Void... params) {
							List<SchoolContact> sections = null;
							try {
								RosterReader rosterReader = new RosterReader();
								rosterReader.readRosterByPull(contact.isPermission(), contact.getSchoolId(), true, rosterFile);
								RosterManager iTeacher = RosterManager.getInstance();
								synchronized (iTeacher) {
									//process roles
									boolean isPermission = contact.isPermission();
									Logger.log("jdoe", "isPermission=" + isPermission
											+"BusinessConstants.rosterPermission=" + AppSettings.defaultIndex
											+"BackgroundViewModel.user.getStaffId()=" + BackgroundViewModel.businessUser.getStaffId());
									if ((isPermission && AppSettings.defaultIndex != 3) || AppSettings.defaultIndex == 1)   {
										sections = iTeacher
												.getStaffsForSchool(contact.getSchoolId(),BackgroundViewModel.businessUser.getStaffId());
									} else  {
										sections = iTeacher.getAllStaffsForSchool(contact.getSchoolId());
									}
								}
							} catch (Exception e) {
								sections = null;
								RosterReader.readingSchools.remove(contact.getSchoolId());
							}
							return sections;
						}

						@Override
						protected void onPostExecute(List<SchoolContact> sections) {
							if (sections != null) {
								contact.setChildren(sections);
							}
							try {
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								notifyDataSetChanged();
							} catch (Exception e) {
							}
							super.onPostExecute(sections);
						}
					};
					asyncTask.execute();
				}else if(RosterReader.readingSchools.get(contact.getSchoolId()) != null ){
					if(rosterFile.exists()){

					}
				}
			}
		}
	}
}
