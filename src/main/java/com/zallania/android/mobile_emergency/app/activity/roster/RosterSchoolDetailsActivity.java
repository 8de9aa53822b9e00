/*
 * Shows one school's roster in two tabs: a staff list and a grade list, each a ListView backed by
 * an adapter over a list that the loaders fill. onCreate runs setupTabs, findViews, initData and
 * bindListeners in that order, and later steps use the views and fields the earlier ones set. The
 * staff list loads when the screen opens, and the grade list loads the first time its tab is shown
 * while its list is empty. Each loader picks one of three sources: parse the school's roster XML
 * and then query RosterManager, query RosterManager directly, or copy the entries already on the
 * school node. The static RosterReader.readingSchools map marks schools whose file has been handed
 * to the parser.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.adapter.RosterByGradeAdapter;
import com.zallania.jalsatec.adapter.RosterByTeacherAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Both roster lists belong to this activity and are changed in place with clear and addAll,
 * followed by notifyDataSetChanged on their adapter.
 */
public class RosterSchoolDetailsActivity extends BaseTabActivity {

	TabHost tabHost;

	public static int currentIndex;
	/**
	 * createTabView fills this list in the order the tabs are built, so index 0 is the staff tab
	 * icon and index 1 is the grade tab icon. onTabChanged depends on that order.
	 */
	public List<ImageView> tabIcons = new ArrayList<ImageView>();

	String pendingKey = "";

	/**
	 * These lists are handed to the adapters in initData. Loaders and the sort task add to them
	 * and never replace them.
	 */
	List<SchoolContact> teacherRoster = new ArrayList<SchoolContact>();
	List<SchoolContact> gradeRoster = new ArrayList<SchoolContact>();

	ListView teacherListView, gradeListView;
	RosterByTeacherAdapter teacherAdapter;
	RosterByGradeAdapter gradeAdapter;

	SharedPreferences preferences;

	ImageView backButton, backButton2, searchButton, searchButton2;
	TextView titleText, titleText2, sortTagText;
	LinearLayout sortLayout;

	ContentDialog loadingDialog, clearDialog, sortDialog;
	Dialog dialog;

	SchoolContact selectedSchool;
	int pageIndex = 0, selectedIndex = 0;

	String keywordFirst = "", keywordSecond = "", keywordThird = "";
	int tabIndex = 0;

	/**
	 * The sort area's click handler flips this value between 0 and 1, and findViews reads it to
	 * pick the sort tag's starting text.
	 */
	int sortOrder = 1;// 1：按姓排序（默认）;0：按名排序
	Handler handler;

	/**
	 * This is the index of the tab whose label gets the pressed colour. It starts at 0 and is
	 * changed only in onTabChanged.
	 */
	int currentTab =0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resoter_school_details);

		// The preferences file name includes the account, so each account reads and writes its own
		// "roster" file.
		preferences = getSharedPreferences("roster"
				+ Constants.account, MODE_PRIVATE);
		setupTabs();
		findViews();
		initData();
		bindListeners();
	}

	/**
	 * Builds one tab indicator. It inflates the tab item layout, sets the icon and label, and adds
	 * the icon to tabIcons so its image can be swapped on tab changes. It returns the inner
	 * lay_tab layout, not the inflated root.
	 */
	public View createTabView(final String text, int id) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.main_activity_tab_item, null);

		LinearLayout parentLayout = (LinearLayout) view
				.findViewById(R.id.lay_tab_parent);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.lay_tab);
		ImageView img = (ImageView) view.findViewById(R.id.tab_img);
		TextView tabNewTv = (TextView) view.findViewById(R.id.tv_new);
		TextView tabNameTv = (TextView) view.findViewById(R.id.tab_tv);
		// Clearing the outer layout detaches its child views, because Android will not add a view
		// as an indicator while it still has a parent.
		parentLayout.removeAllViews();
		img.setImageResource(id);
		tabIcons.add(img);
		tabNameTv.setText(text);

		return layout;

	}

	/**
	 * Adds the tabs "one" (content tab1, built with its current icon) and "two" (content tab2,
	 * built with its normal icon). It then colours the labels, and it hides the tab bar when
	 * AppSettings.defaultIndex is 1.
	 */
	public void setupTabs() {
		tabHost = getTabHost();

		TabSpec rosterSpec = tabHost.newTabSpec("one");

		rosterSpec
				.setIndicator(
						createTabView(getString(R.string.ROSTER_emergency_str183), R.drawable.ic_tab_roster_current_icon1));

		rosterSpec.setContent(R.id.tab1);

		tabHost.addTab(rosterSpec);

		TabSpec sendMessageSpec = tabHost.newTabSpec("two");
		sendMessageSpec
				.setIndicator(createTabView(getString(R.string.ROSTER_emergency_str184), R.drawable.ic_tab_roster_icon2));

		sendMessageSpec.setContent(R.id.tab2);

		tabHost.addTab(sendMessageSpec);

		// No tab-change listener exists yet, so selecting tab 0 here triggers no load. The first
		// staff load comes from initData instead.
		tabHost.setCurrentTab(0);

		// currentTab is still 0 here, so child 0 gets the pressed colour and child 1 gets the
		// normal colour.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			try{
				if (i == currentTab) {
					TextView tv =  (TextView) tabHost.getTabWidget()
							.getChildAt(currentTab)
							.findViewById(R.id.tab_tv);
					Logger.log("devuser","tv==null"+(tv==null));
					tv.setTextColor(getResources().getColor(
								R.color.tab_pressed_color));
					}
				else {
					((TextView) tabHost.getTabWidget().getChildAt(i)
							.findViewById(R.id.tab_tv)).setTextColor(getResources()
							.getColor(R.color.tab_text_color));
					}
			}catch(Exception e){

			}
		
		}
		// With the tab bar gone, the user cannot switch tabs, so only the first tab's staff list
		// is shown.
		if(AppSettings.defaultIndex == 1){
			tabHost.getTabWidget().setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the views used by the other methods. Each of the two title bars has its own title,
	 * back button and search button, and both search buttons are made visible with the search
	 * image.
	 */
	public void findViews() {

		sortLayout = (LinearLayout) findViewById(R.id.sort_lay1);
		sortTagText = (TextView) findViewById(R.id.tv_sort_tag);
		if(sortOrder == 0){
			sortTagText.setText(R.string.ReunificationOperateActivity_str37);
		}else{
			sortTagText.setText(R.string.ReunificationOperateActivity_str38);
		}

		teacherListView = (ListView) findViewById(R.id.list1);

		gradeListView = (ListView) findViewById(R.id.list2);

		titleText = (TextView) findViewById(R.id.tv_common_title);
		titleText2 = (TextView) findViewById(R.id.tv_common_title2);
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton2 = (ImageView) findViewById(R.id.back_btn2);
		searchButton = (ImageView) findViewById(R.id.iv_update);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setImageResource(R.mipmap.roster_search_icon);
		searchButton2 = (ImageView) findViewById(R.id.iv_update2);
		searchButton2.setVisibility(View.VISIBLE);
		searchButton2.setImageResource(R.mipmap.roster_search_icon);

	}

	/**
	 * bindListeners needs tabHost from setupTabs. The search clicks read selectedSchool only when
	 * clicked, so initData must have set it by then.
	 */
	public void bindListeners() {

		// Both search buttons open StudentSearchActivity with the selected school's id under the
		// key "schoolId".
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RosterSchoolDetailsActivity.this,StudentSearchActivity.class);
				intent.putExtra("schoolId", selectedSchool.getId());
				RosterSchoolDetailsActivity.this.startActivity(intent);
				
			}
		});
		searchButton2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RosterSchoolDetailsActivity.this,StudentSearchActivity.class);
				intent.putExtra("schoolId", selectedSchool.getId());
				RosterSchoolDetailsActivity.this.startActivity(intent);
			}
		});
		// Each click flips sortOrder, updates the tag text and shows sortDialog, then sorts in the
		// background. A new value of 1 uses the last-name comparator, and a new value of 0 uses
		// the first-name comparator.
		sortLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(sortOrder == 0){
					sortOrder = 1;
					sortTagText.setText(R.string.ReunificationOperateActivity_str38);
					if (sortDialog != null) {
						sortDialog.show();
					}
					new AsyncTask<Void, Void, List<SchoolContact>>() {

						@Override
						protected List<SchoolContact> doInBackground(
								Void... arg0) {

							// The copy is what gets filtered and sorted, so the adapter's list is
							// not restructured off the main thread. Only each visible contact's
							// selected flag is changed from here.
							List<SchoolContact> clone = new ArrayList<SchoolContact>();
							clone.addAll(teacherRoster);
							try {
								// After remove(i), the next element moves into slot i, so i--
								// makes the loop test it too. For example, [A visible, B hidden, C
								// hidden] removes B at i=1, steps back to 0, then removes C at i=1
								// and leaves [A].
								for (int i = 0; i < clone.size(); i++) {
									if (clone.get(i).isVisible()){
										clone.get(i).setSelected(false);
									}else{
										clone.remove(i);
										i--;
									}
								}
								Collections.sort(clone, SortUtils.rosterLastNameComparator);
							} catch (Exception e) {
							}
							return clone;
						}

						@Override
						protected void onPostExecute(List<SchoolContact> results) {
							
							// The result replaces teacherRoster only while sortDialog is still
							// showing. Because the dialog can be cancelled by touching outside it,
							// a cancelled sort keeps the old order, but hidden entries are dropped
							// from teacherRoster whenever a sort does apply.
							if (sortDialog != null && sortDialog.isShowing()) {
								sortDialog.dismiss();
								teacherRoster.clear();
								teacherRoster.addAll(results);
								if (teacherAdapter != null) {
									teacherAdapter.notifyDataSetChanged();
								}
							}
							super.onPostExecute(results);
						}

					}.execute();
				}else{
					// Going back to 0 runs the same copy, filter and sort steps, using the
					// first-name comparator.
					sortOrder = 0;
					sortTagText.setText(R.string.ReunificationOperateActivity_str37);
					if (sortDialog != null) {
						sortDialog.show();
					}
					if (sortDialog != null) {
						sortDialog.show();
					}
					// This task is the same as the one above except for the comparator, and its
					// result is applied under the same dialog check.
					new AsyncTask<Void, Void, List<SchoolContact>>() {

						@Override
						protected List<SchoolContact> doInBackground(
								Void... arg0) {

							List<SchoolContact> clone = new ArrayList<SchoolContact>();
							clone.addAll(teacherRoster);
							try {
								for (int i = 0; i < clone.size(); i++) {
									if (clone.get(i).isVisible()){
										clone.get(i).setSelected(false);
									}else{
										clone.remove(i);
										i--;
									}
								}
								Collections.sort(clone, SortUtils.rosterFirstNameComparator);
							} catch (Exception e) {
							}
							return clone;
						}

						@Override
						protected void onPostExecute(List<SchoolContact> results) {
							
							if (sortDialog != null && sortDialog.isShowing()) {
								sortDialog.dismiss();
								teacherRoster.clear();
								teacherRoster.addAll(results);
								if (teacherAdapter != null) {
									teacherAdapter.notifyDataSetChanged();
								}
							}
							super.onPostExecute(results);
						}

					}.execute();
				}
				
			}
		});

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		backButton2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Every change first resets both icons to their normal images, then gives the chosen tab
		// its current icon. It records that tab's index in currentTab and
		// BackgroundViewModel.alertCount, and recolours the labels to match.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				tabIcons
						.get(0)
						.setImageDrawable(
								getResources().getDrawable(
										R.drawable.ic_tab_roster_icon1));
				tabIcons
						.get(1)
						.setImageDrawable(
								getResources().getDrawable(
										R.drawable.ic_tab_roster_icon2));

				if (tabId.equalsIgnoreCase("one")) {
					currentTab = 0;
					// Loading happens only while the list is empty, so the list fills once. A
					// school whose load adds nothing is tried again each time its tab is shown.
					if(teacherRoster.size() ==0){
						loadTeacherRoster(selectedSchool);
					}
					BackgroundViewModel.alertCount = 0;
					tabIcons
					.get(0)
					.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_tab_roster_current_icon1));

				}else if (tabId.equalsIgnoreCase("two")) {
					currentTab = 1;
					// The grade roster is first requested here, not in initData, so it loads only
					// if the user opens tab "two".
					if(gradeRoster.size() ==0){
						loadGradeRoster(selectedSchool);
					}
					BackgroundViewModel.alertCount = 1;
					tabIcons
					.get(1)
					.setImageDrawable(
							getResources().getDrawable(
									R.drawable.ic_tab_roster_current_icon2));
				}

				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
		
					try{
						if (i == currentTab) {
							TextView tv =  (TextView) tabHost.getTabWidget()
									.getChildAt(currentTab)
									.findViewById(R.id.tab_tv);
							Logger.log("devuser","tv==null"+(tv==null));
							tv.setTextColor(getResources().getColor(
										R.color.tab_pressed_color));
							}
						else {
							((TextView) tabHost.getTabWidget().getChildAt(i)
									.findViewById(R.id.tab_tv)).setTextColor(getResources()
									.getColor(R.color.tab_text_color));
							}
					}catch(Exception e){

					}
				
				}
			}
		});
	}

	/**
	 * Reads the school from the "schoolNode" intent extra. getName is called on it straight away,
	 * so the extra must be present. initData also binds both adapters, starts the staff load and
	 * creates the handler.
	 */
	public void initData() {

		sortDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		sortDialog.setCancelable(true);
		sortDialog.setCanceledOnTouchOutside(true);
		
		selectedSchool = (SchoolContact) getIntent().getSerializableExtra(
				"schoolNode");
		titleText.setText(selectedSchool.getName());
		titleText2.setText(selectedSchool.getName());
		teacherAdapter = new RosterByTeacherAdapter(this,
				teacherRoster);
		gradeAdapter = new RosterByGradeAdapter(this, gradeRoster);

		teacherListView.setAdapter(teacherAdapter);
		gradeListView.setAdapter(gradeAdapter);

		// The load's onPostExecute checks handler, and it runs on the main thread only after
		// initData returns, so handler is assigned by then. The branch that copies staffs directly
		// does not use handler.
		loadTeacherRoster(selectedSchool);
		// This handler is created on the main thread, so it runs there. Message 2 dismisses
		// loadingDialog again; each staff load sends it one second after finishing. Message 1
		// dismisses clearDialog and empties the staff list.
		handler  = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 2:
						try {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (Exception e) {

						}
						break;
					case 1:
						if (clearDialog != null && clearDialog.isShowing()) {
							clearDialog.dismiss();
						}
						try {
							if (teacherRoster != null) {
								teacherRoster.clear();
							}
							if (teacherAdapter != null) {
								teacherAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {

						}
						break;
				}
				super.handleMessage(msg);
			}
			
		};
	}

	@Override
	protected void onResume() {

		Constants.mContext = this;

		super.onResume();
		if(!Constants.isActive){finish();}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	/**
	 * Chooses one of four branches in order. The first parses the roster file when the roster
	 * version differs from the local version, the file exists, and the local version equals the
	 * server version. The second and third run when the node has no staffs; they split on whether
	 * the roster version equals the empty string. The fourth uses the staffs on the node. For
	 * example, roster "4", local "3", server "3" with the file present takes the parse branch.
	 */
	public void loadTeacherRoster(final SchoolContact schoolNode) {
		// The file path is built from the SD card path, the account (twice) and the school id, so
		// each account and school has its own roster XML.
		final File rosterFile = new File(Constants.getSDPath() + "/JalsaTec/"
				+ Constants.account + "/organization/" + Constants.account
				+ "/xml/roster/" + schoolNode.getId()
				+ ".xml");
		if (!(schoolNode.getRosterVersion().equals(schoolNode.getLocalVersion()))
				&& rosterFile.exists()
				&& schoolNode.getLocalVersion().equals(schoolNode.getServerVersion())) {// 有文件
			// If the school is already marked, or the file has gone, this branch does nothing and
			// the list is left as it is.
			if (RosterReader.readingSchools.get(schoolNode.getId()) == null && rosterFile.exists()) {
				// mark the school as being read so its file is parsed only once
				RosterReader.readingSchools.put(schoolNode.getId(), schoolNode.getId());
				loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
				loadingDialog.setCancelable(true);
				loadingDialog.setCanceledOnTouchOutside(true);
				loadingDialog.show();
				// The background task parses the file into RosterManager, then reads the staff
				// list while holding the RosterManager lock.
				new AsyncTask<SchoolContact, Void, List<SchoolContact>>() {

					@Override
					protected List<SchoolContact> doInBackground(
							SchoolContact... arg0) {
						SchoolContact schoolContact = arg0[0];
						try {
							RosterReader rosterReader = new RosterReader();
							rosterReader.readRosterByPull(
									schoolContact.hasPermission(),
									schoolContact.getId(), true,
									rosterFile);
							RosterManager rosterManager = RosterManager
									.getInstance();
							// Locking the RosterManager singleton makes this query wait for any
							// other code holding the same lock, including the grade loaders.
							synchronized (rosterManager) {

								boolean isPermission = schoolContact.hasPermission();

								Logger.log(
										"devuser",
										"isPermission="
												+ isPermission
												+ "BusinessConstants.rosterPermission="
												+ AppSettings.defaultIndex
												+ "BackgroundViewModel.user.getStaffId()="
												+ BackgroundViewModel.businessUser.getStaffId());

								// The query is limited to the current user's staff id when
								// defaultIndex is 1, or when the school grants permission and
								// defaultIndex is not 3. Otherwise the whole school's staff is
								// returned. For example, defaultIndex 3 with permission gives the
								// full list, and defaultIndex 1 without permission gives the
								// limited one.
								if (AppSettings.defaultIndex == 1
										|| (isPermission && AppSettings.defaultIndex != 3)) {
									List<SchoolContact> schoolContactsSubrange = rosterManager.getStaffsForSchool(schoolContact.getId(), BackgroundViewModel.businessUser.getStaffId());

									// A result is kept only if it belongs to the school this
									// screen shows. Otherwise null is returned and nothing is
									// added.
									if (selectedSchool == null
											|| !schoolContact
											.getId()
											.equals(
													selectedSchool
															.getId())) {
										return null;
									}

									return schoolContactsSubrange;
								} else {

									List<SchoolContact> courseNodeList = rosterManager.getAllStaffsForSchool(schoolContact.getId());
									if (selectedSchool == null
											|| !schoolContact
											.getId()
											.equals(
													selectedSchool
															.getId())) {
										return null;
									}
									return courseNodeList;
								}
							}

						} catch (Exception e) {
							// Removing the mark on failure lets a later call parse the file again.
							// After a successful parse the mark stays, so the parse branches add
							// nothing on later calls for this school.
							if (schoolContact != null) {
								RosterReader.readingSchools
										.remove(schoolContact
												.getId());
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(
							List<SchoolContact> results) {
						// Results are appended, not swapped in. This gives a correct list because
						// every call site starts a load only while teacherRoster is empty.
						if (results != null) {
							if (teacherAdapter != null
									&& teacherRoster != null) {
								teacherRoster.addAll(results);
								teacherAdapter
										.notifyDataSetChanged();
							}
						}
						try {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (Exception e) {

						}
						if (handler != null) {
							handler.sendEmptyMessageDelayed(2, 1000l);
						}
						super.onPostExecute(results);
					}
				}.execute(selectedSchool);
			} else if (RosterReader.readingSchools.get(schoolNode.getId()) != null
					&& rosterFile.exists()) {
			}
		} else if (!(schoolNode.getRosterVersion().equals("")) 
				&& schoolNode.getStaffs().size() == 0) {
			loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			loadingDialog.show();
			new AsyncTask<SchoolContact, Void, List<SchoolContact>>() {

				@Override
				protected List<SchoolContact> doInBackground(
						SchoolContact... arg0) {
					SchoolContact schoolContact = arg0[0];
					RosterManager rosterManager = RosterManager
							.getInstance();
					// No try block surrounds this task's query, and no readingSchools mark is set
					// or cleared here.
					synchronized (rosterManager) {
						boolean isPermission = schoolContact
								.hasPermission();
						Logger.log(
								"devuser",
								"isPermission="
										+ isPermission
										+ "BusinessConstants.rosterPermission="
										+ AppSettings.defaultIndex
										+ "BackgroundViewModel.user.getStaffId()="
										+ BackgroundViewModel.businessUser.getStaffId());

						if (AppSettings.defaultIndex == 1
								|| (isPermission && AppSettings.defaultIndex != 3)) {
							List<SchoolContact> schoolContactsSubrange = rosterManager
									.getStaffsForSchool(
											schoolContact.getId(),
											BackgroundViewModel.businessUser.getStaffId());
							if (selectedSchool == null
									|| !schoolContact
											.getId()
											.equals(selectedSchool
													.getId())) {
								return null;
							}

							return schoolContactsSubrange;
						} else {
							List<SchoolContact> courseNodeList = rosterManager
									.getAllStaffsForSchool(schoolContact
											.getId());
							if (selectedSchool == null
									|| !schoolContact
											.getId()
											.equals(selectedSchool
													.getId())) {
								return null;
							}
							return courseNodeList;
						}
					}
				}

				@Override
				protected void onPostExecute(
						List<SchoolContact> results) {
					if (results != null) {
						if (teacherAdapter != null
								&& teacherRoster != null) {
							teacherRoster.addAll(results);
							teacherAdapter.notifyDataSetChanged();
						}
					}
					try {
						if (loadingDialog != null
								&& loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} catch (Exception e) {

					}
					if (handler != null) {
						handler.sendEmptyMessageDelayed(2, 1000l);
					}
					super.onPostExecute(results);
				}
			}.execute(selectedSchool);
		} else if (schoolNode.getRosterVersion().equals("") && schoolNode.getStaffs().size() == 0) {

			if (RosterReader.readingSchools.get(schoolNode.getId()) == null && rosterFile.exists()) {
				loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
				loadingDialog.setCancelable(true);
				loadingDialog.setCanceledOnTouchOutside(true);
				loadingDialog.show();
				RosterReader.readingSchools.put(schoolNode.getId(), schoolNode.getId());
				new AsyncTask<SchoolContact, Void, List<SchoolContact>>() {

					@Override
					protected List<SchoolContact> doInBackground(
							SchoolContact... arg0) {
						SchoolContact schoolContact = arg0[0];
						try {
							RosterReader rosterReader = new RosterReader();
							rosterReader.readRosterByPull(
									schoolContact.hasPermission(),
									schoolContact.getId(), true,
									rosterFile);
							RosterManager rosterManager = RosterManager
									.getInstance();
							synchronized (rosterManager) {
								boolean isPermission = schoolContact
										.hasPermission();

								Logger.log(
										"devuser",
										"isPermission="
												+ isPermission
												+ "BusinessConstants.rosterPermission="
												+ AppSettings.defaultIndex
												+ "BackgroundViewModel.user.getStaffId()="
												+ BackgroundViewModel.businessUser.getStaffId());

								if (AppSettings.defaultIndex == 1
										|| (isPermission && AppSettings.defaultIndex != 3)) {
									List<SchoolContact> schoolContactsSubrange = rosterManager
											.getStaffsForSchool(
													schoolContact.getId(),
													BackgroundViewModel.businessUser.getStaffId());
									if (selectedSchool == null
											|| !schoolContact
													.getId()
													.equals(selectedSchool
															.getId())) {
										return null;
									}

									return schoolContactsSubrange;
								} else {
									List<SchoolContact> courseNodeList = rosterManager
											.getAllStaffsForSchool(schoolContact
													.getId());
									if (selectedSchool == null
											|| !schoolContact
													.getId()
													.equals(selectedSchool
															.getId())) {
										return null;
									}
									return courseNodeList;
								}
							}

						} catch (Exception e) {
							if (schoolContact != null) {
								RosterReader.readingSchools
										.remove(schoolContact
												.getId());
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(
							List<SchoolContact> results) {
						if (results != null) {
							if (teacherAdapter != null
									&& teacherRoster != null) {
								teacherRoster.addAll(results);
								teacherAdapter
										.notifyDataSetChanged();
							}
						}
						try {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (Exception e) {

						}
						if (handler != null) {
							handler.sendEmptyMessageDelayed(2, 1000l);
						}
						super.onPostExecute(results);
					}
				}.execute(selectedSchool);
			} else if (RosterReader.readingSchools.get(schoolNode.getId()) != null
					&& rosterFile.exists()) {
			}
		} else if (schoolNode.getStaffs() != null && schoolNode.getStaffs().size() > 0) {
			if(teacherAdapter != null && teacherRoster != null){
				teacherRoster.addAll(schoolNode.getStaffs());
				teacherAdapter.notifyDataSetChanged();
			}
			try {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Has the same four-branch structure as loadTeacherRoster, but tests the node's grades and
	 * fills gradeRoster from getSchoolGrades with no permission filter. It sends no delayed
	 * handler message. Its readingSchools checks use the same school-id mark as the staff loader,
	 * so a school the staff loader has marked skips both parse branches here.
	 */
	public void loadGradeRoster(final SchoolContact schoolNode) {
		
		final File rosterFile = new File(Constants.getSDPath() + "/JalsaTec/"
				+ Constants.account + "/organization/" + Constants.account
				+ "/xml/roster/" + schoolNode.getId()
				+ ".xml"); 
		// This uses the same version test as the staff loader. When it holds, the file is parsed
		// again only if no loader has marked the school yet.
		if (!(schoolNode.getRosterVersion().equals(schoolNode.getLocalVersion()))
				&& rosterFile.exists()
				&& schoolNode.getLocalVersion().equals(schoolNode.getServerVersion())) {// 有文件
			Logger.log("devuser", "loading2");
			if (RosterReader.readingSchools.get(schoolNode.getId()) == null && rosterFile.exists()) {
				Logger.log("devuser", "loading3");
				RosterReader.readingSchools.put(schoolNode.getId(), schoolNode.getId());
				loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
				loadingDialog.setCancelable(true);
				loadingDialog.setCanceledOnTouchOutside(true);
				loadingDialog.show();
				new AsyncTask<SchoolContact, Void, List<SchoolContact>>() {

					@Override
					protected List<SchoolContact> doInBackground(
							SchoolContact... arg0) {
						SchoolContact schoolContact = arg0[0];
						try {
							Logger.log("devuser", "loading4");
							RosterReader rosterReader = new RosterReader();
							rosterReader.readRosterByPull(
									schoolContact.hasPermission(),
									schoolContact.getId(), true,
									rosterFile);
							RosterManager rosterManager = RosterManager
									.getInstance();
							synchronized (rosterManager) {
								// Grades are read under the same RosterManager lock the staff
								// queries use.
								List<SchoolContact> gradeNodeList = rosterManager
										.getSchoolGrades(schoolContact
												.getId());
								if (selectedSchool == null
										|| !schoolContact
												.getId()
												.equals(selectedSchool
														.getId())) {
									return null;
								}
								return gradeNodeList;
							}

						} catch (Exception e) {
							// Clearing the mark on failure makes the school eligible for another
							// parse by either loader.
							RosterReader.readingSchools
									.remove(schoolContact
											.getId());
						}
						return null;
					}

					@Override
					protected void onPostExecute(
							List<SchoolContact> results) {
						// Like the staff list, grades are appended. They are loaded only from
						// onTabChanged while gradeRoster is empty.
						if (results != null) {
							if (gradeAdapter != null
									&& gradeRoster != null) {
								gradeRoster.addAll(results);
								gradeAdapter.notifyDataSetChanged();
							}
						}
						try {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (Exception e) {

						}
						super.onPostExecute(results);
					}
				}.execute(selectedSchool);
			} else if (RosterReader.readingSchools.get(schoolNode.getId()) != null
					&& rosterFile.exists()) {// 已經初始化了
			}
		} else if (!(schoolNode.getRosterVersion().equals("")) && schoolNode.getGrades().size() == 0) {
			loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			loadingDialog.show();
			new AsyncTask<SchoolContact, Void, List<SchoolContact>>() {

				@Override
				protected List<SchoolContact> doInBackground(
						SchoolContact... arg0) {
					SchoolContact schoolContact = arg0[0];
					RosterManager rosterManager = RosterManager
							.getInstance();
					synchronized (rosterManager) {
						List<SchoolContact> gradeNodeList = rosterManager
								.getSchoolGrades(schoolContact
										.getId());
						if (selectedSchool == null
								|| !schoolContact
										.getId()
										.equals(selectedSchool
												.getId())) {
							return null;
						}
						return gradeNodeList;
					}
				}

				@Override
				protected void onPostExecute(
						List<SchoolContact> results) {
					if (results != null) {
						if (gradeAdapter != null
								&& gradeRoster != null) {
							gradeRoster.addAll(results);
							gradeAdapter.notifyDataSetChanged();
						}
					}
					try {
						if (loadingDialog != null
								&& loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} catch (Exception e) {

					}
					super.onPostExecute(results);
				}
			}.execute(selectedSchool);
		} else if (schoolNode.getRosterVersion().equals("") && schoolNode.getGrades().size() == 0) {

			Logger.log("devuser", "loading1");
			Logger.log("devuser", "loading2");

			if (RosterReader.readingSchools.get(schoolNode.getId()) == null && rosterFile.exists()) {
				Logger.log("devuser", "loading3");
				loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
				loadingDialog.setCancelable(true);
				loadingDialog.setCanceledOnTouchOutside(true);
				loadingDialog.show();
				RosterReader.readingSchools.put(schoolNode.getId(), schoolNode.getId());
				new AsyncTask<SchoolContact, Void, List<SchoolContact>>() {

					@Override
					protected List<SchoolContact> doInBackground(
							SchoolContact... arg0) {
						SchoolContact schoolContact = arg0[0];
						try {
							Logger.log("devuser", "loading4");
							RosterReader rosterReader = new RosterReader();
							rosterReader.readRosterByPull(
									schoolContact.hasPermission(),
									schoolContact.getId(), true,
									rosterFile);
							RosterManager rosterManager = RosterManager
									.getInstance();
							synchronized (rosterManager) {
								List<SchoolContact> gradeNodeList = rosterManager
										.getSchoolGrades(schoolContact
												.getId());
								if (selectedSchool == null
										|| !schoolContact
												.getId()
												.equals(selectedSchool
														.getId())) {
									return null;
								}
								return gradeNodeList;
							}

						} catch (Exception e) {
							RosterReader.readingSchools
									.remove(schoolContact
											.getId());
						}
						return null;
					}

					@Override
					protected void onPostExecute(
							List<SchoolContact> results) {
						if (results != null) {
							if (gradeAdapter != null
									&& gradeRoster != null) {
								gradeRoster.addAll(results);
								gradeAdapter.notifyDataSetChanged();
							}
						}
						try {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (Exception e) {

						}
						super.onPostExecute(results);
					}
				}.execute(selectedSchool);
			} else if (RosterReader.readingSchools.get(schoolNode.getId()) != null
					&& rosterFile.exists()) {// 已經初始化了
			}
		}
	}
	
}
