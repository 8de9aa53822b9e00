/*
 * Shows the members of one muster event who have not yet reported, and lets the operator search
 * them, narrow them by department, and mark one or several of them as reported at the current
 * muster point. refreshReportList reloads the list from MusterUsersDao into reportedUsers.
 * filterUsers derives filteredUsers from it by keyword or by department, and each pass builds a
 * fresh MusterUnReportUsersAdapter that shares the same selectedUsers map. When offline, a report
 * is written to MusterReportUsersDao and broadcast through offlineSubmit to every registered event
 * listener. When online, a loading dialog is shown and the report goes out through NoticeSender,
 * with the list refreshed once a response callback arrives. The activity joins
 * MusterEventDetailsActivity.eventListeners in onCreate and leaves it in onDestroy, and its
 * callbacks hand UI work to runOnUiThread or the static uiHandler.
 */
package com.zallania.jalsatec.mustering.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.db.MusterEventFilterDao;
import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.android.mobile_emergency.app.db.MusterUsersDao;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.BindableOption;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.adapter.MusterDepFilterAdapter;
import com.zallania.jalsatec.mustering.adapter.MusterUnReportUsersAdapter;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.utils.Constants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import listener.MusterEventListener;
import logging.Logger;

/**
 * Implements MusterEventListener so that report notifications, report responses, offline
 * submissions and event-end messages all lead back to refreshReportList or finish.
 */
public class MusterUnReportUsersActivity extends BaseActivity implements MusterEventListener {
	ListView userListView;
	ImageView backButton;
	TextView countView;
	TextView pointNameView;
	TextView multiReportButton;
	TextView singleModeBackView;
	TextView clearFilterView;
	EditText searchEdit;
	/**
	 * noDataView and addMemberView are shown together whenever the list being displayed is empty;
	 * filterView opens the department panel filterListView, and depNoDataView replaces the
	 * department list when a department search finds nothing.
	 */
	View noDataView, addMemberView, filterView, unreportListView, filterListView, depNoDataView;
	MusterSummary musteringEntity;
	MusterPoint musteringPointEntity;
	MusterUnReportUsersAdapter userAdapter;
	final int mode = 1;
	TextView filterCountView;
	/**
	 * Millisecond timestamp of the last immediate refresh in musterReportInfo, used to allow at
	 * most one immediate refresh per second.
	 */
	long lastRefreshTime = 0;
	/**
	 * Holds the list returned by getUnReportedList; in multi mode, index 0 is a header placeholder
	 * row and not a real user.
	 */
	List<MusterUser> reportedUsers = new ArrayList<>();
	/**
	 * Subset of reportedUsers shown while a keyword or department filter is active; it is cleared
	 * and rebuilt on every filter pass.
	 */
	List<MusterUser> filteredUsers = new ArrayList<>();
	ContentDialog loadingDialog;
	/**
	 * Kept current by the global layout listener; each handler calls toggleSoftInput only when
	 * this is false, because toggling while the keyboard is hidden would open it.
	 */
	boolean softInputHidden = true;
	boolean layoutListenerAdded = false;
	/**
	 * Passed by reference to every adapter so that a selection survives adapter rebuilds; response
	 * callbacks remove entries using the user id as a decimal string key.
	 */
	Map<String, MusterUser> selectedUsers = new ConcurrentHashMap<>();
	/**
	 * Department options parsed from the filters JSON, with the name stored as title and the uuid
	 * as summary.
	 */
	List<BindableOption> departments = new ArrayList<>();
	/**
	 * Committed department choice, changed only by the confirm button; a user passes the filter
	 * when get(departmentUuid) returns a non-null value.
	 */
	Map<String, String> selectedDepartments = new HashMap<>();
	List<BindableOption> filteredDepartments = new ArrayList<>();
	ListView departmentList;
	Button confirmFilterButton;
	ImageView closeFilterView;
	EditText departmentSearchEdit;
	MusterDepFilterAdapter departmentFilterAdapter;
	/**
	 * True while multi-select is active; it decides both the adapter mode and whether
	 * refreshReportList inserts the header row.
	 */
	boolean multiMode = false;
	/**
	 * Last id returned by NoticeSender for an online report request.
	 */
	int requestId = 0;
	
	/**
	 * Static, and replaced on each onCreate, so the search watcher and musterReportInfo post to
	 * the handler of the most recent instance.
	 */
	public static MyHandler uiHandler;
	
	WeakReference<MusterUnReportUsersActivity> activityRef;
	
	/**
	 * Runs queued work on the main thread for the activity it weakly references.
	 */
	public static class MyHandler extends Handler {
		private WeakReference<MusterUnReportUsersActivity> activityRef;
		
		public MyHandler(MusterUnReportUsersActivity activity){
			activityRef = new WeakReference<MusterUnReportUsersActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// what 1 carries the debounced search keywords for filterUsers; what 2 dismisses the
			// loading dialog and then refreshes; what 3 is the throttled refresh scheduled by
			// musterReportInfo.
			if (msg.what == 1){
				String filterString = msg.getData().getString("keyWords");
				activityRef.get().filterUsers(filterString);
			} else if (msg.what == 2){
				if (activityRef.get().loadingDialog.isShowing()){
					activityRef.get().loadingDialog.dismiss();
				}
				activityRef.get().refreshReportList();
			} else if (msg.what == 3){
				activityRef.get().refreshReportList();
			}
			super.handleMessage(msg);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Constants.mContext is pointed at this activity here and again on every resume.
		Constants.mContext = this;
		// Registers for muster callbacks; the matching removal is in onDestroy.
		MusterEventDetailsActivity.eventListeners.add(this);
		// The extras must be read before initViews, which uses both entities, and uiHandler must
		// exist before bindListeners, because the search watcher posts to it.
		musteringEntity = (MusterSummary) getIntent().getSerializableExtra("musteringEntity");
		musteringPointEntity = (MusterPoint) getIntent().getSerializableExtra("musteringPointEntity");
		this.setContentView(R.layout.activity_muster_un_report_users);
		uiHandler = new MyHandler(this);
		initViews();
		bindListeners();
		// Runs after initViews because it relies on userAdapter and the list views created there.
		refreshReportList();
	}
	
	@Override
	protected void onDestroy() {
		MusterEventDetailsActivity.eventListeners.remove(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		Constants.mContext = this;
		final View decorView = getWindow().getDecorView();
		// The flag makes sure the layout listener is attached only once per instance, however many
		// times the activity resumes.
		if (!layoutListenerAdded) {
		layoutListenerAdded = true;
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				// Compares the visible window height with the decor height; for example, 1500 of
				// 1920 px gives about 0.78, which counts as keyboard shown, while 1800 of 1920
				// gives about 0.94, which counts as hidden.
				double heightRatio = (double)(rect.bottom - rect.top) / decorView.getHeight();
				if (heightRatio > 0.8) {// 虚拟键盘隐藏
					softInputHidden = true;
				} else {// 虚拟键盘显示
					softInputHidden = false;
				}
				Logger.debug("debug_tag", "isHidden="+softInputHidden);
			}
		});
		}
		super.onResume();
		// When Constants.isActive is false, the screen closes itself as soon as it resumes.
		if (!Constants.isActive) {
			finish();
		}
	}
	
	public void initViews() {
		MusterEventFilterDao filterDao = new MusterEventFilterDao();
		// Reads the stored filter JSON for this group and muster. A parse failure leaves
		// departments empty on first use, which hides the filter button; an entry missing name or
		// uuid stops the loop and keeps the entries read before it.
		String str = filterDao.getFiltersJson(musteringEntity.getGroupId(), musteringEntity.getMusterId());
		try {
			JSONObject obj = new JSONObject(str);
			
			departments.clear();
			if (obj.has("departments")) {
				JSONArray jArray = obj.getJSONArray("departments");
				for (int i=0; i<jArray.length(); i++) {
					JSONObject dObj = jArray.getJSONObject(i);
					String dn = dObj.getString("name");
					String du = dObj.getString("uuid");
					BindableOption depEntity = new BindableOption();
					depEntity.setTitle(dn);
					depEntity.setSummary(du);
					departments.add(depEntity);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		// The loading dialog can be dismissed by the user, so an online request never locks the
		// screen.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		
		clearFilterView = (TextView) findViewById(R.id.tv_clear_filter);
		departmentSearchEdit = (EditText) findViewById(R.id.et_department_search_content);
		closeFilterView = (ImageView) findViewById(R.id.iv_close_filter_view);
		filterListView = findViewById(R.id.filter_list_view);
		departmentList = (ListView) findViewById(R.id.lv_departments);
		confirmFilterButton = (Button) findViewById(R.id.btn_confirm_filter);
		addMemberView = findViewById(R.id.add_member_view);
		noDataView = findViewById(R.id.no_data_view);
		depNoDataView = findViewById(R.id.dep_no_data_view);
		
		userListView = (ListView) findViewById(R.id.lv_users);
		backButton = (ImageView) findViewById(R.id.back_btn);
		countView = (TextView) findViewById(R.id.tv_count);
		// Shows 0 at this point, because reportedUsers is filled later by refreshReportList.
		countView.setText(""+reportedUsers.size());
		unreportListView = findViewById(R.id.unreport_list_view_tag);
		unreportListView.setVisibility(View.VISIBLE);
		singleModeBackView = (TextView) findViewById(R.id.tv_back_to_single_mode);
		singleModeBackView.setVisibility(View.GONE);
		multiReportButton = (TextView) findViewById(R.id.tv_multi_report);
		pointNameView = (TextView) findViewById(R.id.tv_point_name);
		pointNameView.setText(musteringPointEntity.getPointName());
		selectedUsers.clear();
		
		searchEdit = (EditText) findViewById(R.id.et_search_content);
		filterView = findViewById(R.id.filter_view);
		filterCountView = (TextView) findViewById(R.id.tv_filter_count);
		// The department filter button is offered only when at least one department was parsed.
		if (departments.isEmpty()) {
			filterView.setVisibility(View.GONE);
		} else {
			filterView.setVisibility(View.VISIBLE);
		}
		if (!selectedDepartments.isEmpty()) {
			filterCountView.setVisibility(View.VISIBLE);
			filterCountView.setText(""+selectedDepartments.size());
		} else {
			filterCountView.setVisibility(View.GONE);
		}
		
		// Each adapter built in this class gets the same listener: a non-empty selection enables
		// the multi-report button in blue, and an empty one disables it in grey.
		userAdapter = new MusterUnReportUsersAdapter(this, multiMode, reportedUsers, new MusterUnReportUsersAdapter.OnSelectionChangeListener() {
			
			@Override
			public void onSelectionChanged(Map<String, MusterUser> selectedUsers) {
				if (selectedUsers.size() > 0) {
					multiReportButton.setEnabled(true);
					multiReportButton.setTextColor(Color.parseColor("#0599E9"));
				} else {
					multiReportButton.setEnabled(false);
					multiReportButton.setTextColor(Color.parseColor("#9A9FA3"));
				}
			}
		});
		userAdapter.setSelectedUsers(selectedUsers);
		userListView.setAdapter(userAdapter);
	}
	
	public void bindListeners() {
		// Clears only the selection inside the panel; the committed selectedDepartments stays
		// unchanged until confirm is pressed. Emptying the search text also makes the watcher
		// rebuild the full department list.
		clearFilterView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!softInputHidden) {
					softInputHidden = true;
					InputMethodManager inputMethodManager = (InputMethodManager) MusterUnReportUsersActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}

				if (departmentFilterAdapter != null) {
					departmentFilterAdapter.clearSelection();
				}
				departmentSearchEdit.setText("");
			}
		});
		
		// An empty click listener makes the panel clickable, so taps on its blank area are
		// consumed by the panel and do not reach the user list behind it.
		filterListView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		departmentSearchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Does nothing until the panel has an adapter. Each change rebuilds the adapter
				// and passes along the adapter's current selection map fs, so ticks survive a new
				// search.
				if (departmentFilterAdapter != null && departmentFilterAdapter.getSelected() != null) {
					Map<String, String> fs = departmentFilterAdapter.getSelected();
					String key = departmentSearchEdit.getText().toString().trim();
					if (key.isEmpty()) {
						departmentFilterAdapter = new MusterDepFilterAdapter(MusterUnReportUsersActivity.this, departments, fs, key);
						departmentList.setAdapter(departmentFilterAdapter);
						depNoDataView.setVisibility(View.GONE);
						departmentList.setVisibility(View.VISIBLE);
					} else {
						filteredDepartments.clear();
						for (int i=0; i<departments.size(); i++) {
							BindableOption entity = departments.get(i);
							// Case-insensitive substring match on the trimmed title; for example,
							// the key "eng" matches a department titled "Engineering ".
							if (entity.getTitle().trim().toLowerCase().contains(key.toLowerCase())) {
								filteredDepartments.add(entity);
							}
						}
						departmentFilterAdapter = new MusterDepFilterAdapter(MusterUnReportUsersActivity.this, filteredDepartments, fs, key);
						departmentList.setAdapter(departmentFilterAdapter);
						// When no department matches, the list is swapped for depNoDataView.
						if (filteredDepartments.isEmpty()) {
							departmentList.setVisibility(View.GONE);
							depNoDataView.setVisibility(View.VISIBLE);
						} else {
							depNoDataView.setVisibility(View.GONE);
							departmentList.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Closes the panel without committing, so selectedDepartments keeps its earlier value.
		closeFilterView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!softInputHidden) {
					softInputHidden = true;
					InputMethodManager inputMethodManager = (InputMethodManager) MusterUnReportUsersActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
				if (filterListView != null && filterListView.getVisibility()==View.VISIBLE) {
					filterListView.setVisibility(View.GONE);
				}
			}
		});
		filterView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!softInputHidden) {
					softInputHidden = true;
					InputMethodManager inputMethodManager = (InputMethodManager) MusterUnReportUsersActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// Clearing the text runs the watcher first; its adapter is then replaced by one
				// seeded from the committed selectedDepartments, which drops any ticks left
				// unconfirmed from a previous opening.
				departmentSearchEdit.setText("");
				filterListView.setVisibility(View.VISIBLE);
				departmentFilterAdapter = new MusterDepFilterAdapter(MusterUnReportUsersActivity.this, departments, selectedDepartments, "");
				departmentList.setAdapter(departmentFilterAdapter);
			}
		});
		confirmFilterButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!softInputHidden) {
					softInputHidden = true;
					InputMethodManager inputMethodManager = (InputMethodManager) MusterUnReportUsersActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
				filterListView.setVisibility(View.GONE);
				if (departmentFilterAdapter != null) {
					selectedDepartments.clear();
					// Copies the panel selection with clear plus putAll, so departments that were
					// unticked are removed as well.
					selectedDepartments.putAll(departmentFilterAdapter.getSelected());
				}
				if (!selectedDepartments.isEmpty()) {
					filterCountView.setVisibility(View.VISIBLE);
					filterCountView.setText(""+selectedDepartments.size());
				} else {
					filterCountView.setVisibility(View.GONE);
				}
				
				// Applies only the department filter, to the full reportedUsers list. For example,
				// if two departments are chosen and 5 of 12 users belong to them, the list shows 5
				// rows.
				if (!selectedDepartments.isEmpty()) {
					filteredUsers.clear();
					for (int i=0; i<reportedUsers.size(); i++) {
						String dUuid = reportedUsers.get(i).getDepartmentUuid();
						if (selectedDepartments.get(dUuid) != null) {
							filteredUsers.add(reportedUsers.get(i));
						}
					}
					userAdapter = new MusterUnReportUsersAdapter(MusterUnReportUsersActivity.this, multiMode, filteredUsers, new MusterUnReportUsersAdapter.OnSelectionChangeListener() {
						
						@Override
						public void onSelectionChanged(Map<String, MusterUser> selectedUsers) {
							if (selectedUsers.size() > 0) {
								multiReportButton.setEnabled(true);
								multiReportButton.setTextColor(Color.parseColor("#0599E9"));
							} else {
								multiReportButton.setEnabled(false);
								multiReportButton.setTextColor(Color.parseColor("#9A9FA3"));
							}
						}
					});
					userAdapter.setSelectedUsers(selectedUsers);
					userListView.setAdapter(userAdapter);
					// An empty result shows the no-data view and the add-member shortcut.
					if (filteredUsers.size() == 0) {
						userListView.setVisibility(View.GONE);
						noDataView.setVisibility(View.VISIBLE);
						addMemberView.setVisibility(View.VISIBLE);
					} else {
						userListView.setVisibility(View.VISIBLE);
						noDataView.setVisibility(View.GONE);
					}
				} else {
					// With no departments chosen, the full list is restored.
					userAdapter = new MusterUnReportUsersAdapter(MusterUnReportUsersActivity.this, multiMode, reportedUsers, new MusterUnReportUsersAdapter.OnSelectionChangeListener() {
						
						@Override
						public void onSelectionChanged(Map<String, MusterUser> selectedUsers) {
							if (selectedUsers.size() > 0) {
								multiReportButton.setEnabled(true);
								multiReportButton.setTextColor(Color.parseColor("#0599E9"));
							} else {
								multiReportButton.setEnabled(false);
								multiReportButton.setTextColor(Color.parseColor("#9A9FA3"));
							}
						}
					});
					userAdapter.setSelectedUsers(selectedUsers);
					userListView.setAdapter(userAdapter);
					if (reportedUsers.size() == 0) {
						userListView.setVisibility(View.GONE);
						noDataView.setVisibility(View.VISIBLE);
						addMemberView.setVisibility(View.VISIBLE);
					} else {
						userListView.setVisibility(View.VISIBLE);
						noDataView.setVisibility(View.GONE);
					}
				}
			}
		});
		addMemberView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MusterUnReportUsersActivity.this, MusterManualAddMemberActivity.class);
				i.putExtra("musteringEntity", musteringEntity);
				i.putExtra("musteringPointEntity", musteringPointEntity);
				// Request code 1; onActivityResult closes this screen when the add-member screen
				// returns result code 1.
				startActivityForResult(i, 1);
			}
		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				String keywords = searchEdit.getText().toString().trim();
				if (keywords.isEmpty()) {
					// The department button is hidden while a keyword is typed, because
					// filterUsers ignores departments whenever the keyword is non-empty.
					if (!departments.isEmpty()) {
						filterView.setVisibility(View.VISIBLE);
					} else {
						filterView.setVisibility(View.GONE);
					}
				} else {
					filterView.setVisibility(View.GONE);
				}
				Message msg = new Message();
				msg.what = 1;
				Bundle data = msg.getData();
				data.putString("keyWords", searchEdit.getText().toString().trim());
				// Debounce: any pending search is dropped and a new one is posted 200 ms later, so
				// typing "ann" quickly causes one filterUsers("ann") call, not three.
				uiHandler.removeMessages(1);
				uiHandler.sendMessageDelayed(msg, 200);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!softInputHidden) {
					softInputHidden = true;
					InputMethodManager inputMethodManager = (InputMethodManager) MusterUnReportUsersActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Goes through onBackPressed, so an open department panel is closed before the
				// activity finishes.
				MusterUnReportUsersActivity.this.onBackPressed();
			}
		});
		
		singleModeBackView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Leaves multi mode: it clears the search and the selection, removes the header
				// row if it is at index 0, and rebuilds the adapter in single mode.
				if (!softInputHidden) {
					softInputHidden = true;
					InputMethodManager inputMethodManager = (InputMethodManager) MusterUnReportUsersActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
				multiMode = false;
				singleModeBackView.setVisibility(View.GONE);
				unreportListView.setVisibility(View.VISIBLE);
				searchEdit.setText("");
				selectedUsers.clear();
				if (reportedUsers.size() > 0 && reportedUsers.get(0).isHeaderItem()) {
					reportedUsers.remove(0);
				}
				userAdapter = new MusterUnReportUsersAdapter(MusterUnReportUsersActivity.this, multiMode, reportedUsers, new MusterUnReportUsersAdapter.OnSelectionChangeListener() {
					
					@Override
					public void onSelectionChanged(Map<String, MusterUser> selectedUsers) {
						if (selectedUsers.size() > 0) {
							multiReportButton.setEnabled(true);
							multiReportButton.setTextColor(Color.parseColor("#0599E9"));
						} else {
							multiReportButton.setEnabled(false);
							multiReportButton.setTextColor(Color.parseColor("#9A9FA3"));
						}
					}
				});
				userAdapter.setSelectedUsers(selectedUsers);
				userListView.setAdapter(userAdapter);
				// Puts back the single-mode label and enables the button so it can re-enter multi
				// mode.
				multiReportButton.setText(R.string.ManagerCheckInActivity_str10);
				multiReportButton.setTextColor(Color.parseColor("#0599E9"));
				multiReportButton.setEnabled(true);
			}
		});
		
		multiReportButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!softInputHidden) {
					softInputHidden = true;
					InputMethodManager inputMethodManager = (InputMethodManager) MusterUnReportUsersActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// In multi mode the button submits the selection; otherwise it switches the list
				// into multi mode.
				if (multiMode) {
					showMultiReportConfirmDialog(selectedUsers);
				} else {
					// The clear posts a debounced filterUsers(""), which runs after multiMode is
					// set to true below, so that later rebuild also uses multi mode.
					searchEdit.setText("");
					multiMode = true;
					if (reportedUsers.size() > 0) {
						// placeholder row shown at the top of the list in multi-select mode
						MusterUser dMU = new MusterUser();
						// The header row is added only when there is at least one user, which
						// keeps an empty list empty.
						dMU.setHeaderItem(true);
						reportedUsers.add(0, dMU);
					}
					userAdapter = new MusterUnReportUsersAdapter(MusterUnReportUsersActivity.this, multiMode, reportedUsers, new MusterUnReportUsersAdapter.OnSelectionChangeListener() {
						
						@Override
						public void onSelectionChanged(Map<String, MusterUser> selectedUsers) {
							if (selectedUsers.size() > 0) {
								multiReportButton.setEnabled(true);
								multiReportButton.setTextColor(Color.parseColor("#0599E9"));
							} else {
								multiReportButton.setEnabled(false);
								multiReportButton.setTextColor(Color.parseColor("#9A9FA3"));
							}
						}
					});
					// Starts multi mode with nothing selected, so the button stays grey and
					// disabled until the adapter reports a selection.
					selectedUsers.clear();
					userAdapter.setSelectedUsers(selectedUsers);
					userListView.setAdapter(userAdapter);
					multiReportButton.setText(R.string.ManagerCheckInActivity_str12);
					multiReportButton.setTextColor(Color.parseColor("#9A9FA3"));
					multiReportButton.setEnabled(false);
					singleModeBackView.setVisibility(View.VISIBLE);
					unreportListView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Asks for confirmation before reporting one user, with the user's nickname highlighted in the
	 * message.
	 */
	public void showReportConfirmDialog(final MusterUser user) {
		MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
		builder.setMessage(R.string.send_alert_str29);
		builder.setTitle(R.string.dialog_title);
		builder.setMessageSpanned(Html.fromHtml(getString(R.string.muster_str83).replace("[%1]", "<font color='#0599E9'>"+user.getNickname()+"</font >")));
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (Constants.isOffline) {
					// Offline path: the report fields are stamped onto the same user object, which
					// is then stored locally. getSignTime() supplies the muster point id here, and
					// the same value is passed to the online request.
					user.setReportByName(ChatActivity.currentGroup2.getMyNickname());
					user.setReportById(Constants.shortNum);
					user.setReportStatus(1);
					user.setMusterPointId(musteringPointEntity.getSignTime());
					user.setMusterId(musteringEntity.getMusterId());
					user.setGroupId(ChatActivity.currentGroup2.getGroupId());
					user.setReportTime(System.currentTimeMillis());
					MusterReportUsersDao reportDao = new MusterReportUsersDao();
					reportDao.insertMember(user);
					// Refreshes at once from the DAO; listeners, including this activity, are then
					// told through offlineSubmit, which refreshes again on the UI thread.
					refreshReportList();
					
					try {
						// An exception from any listener ends the loop, so the listeners after it
						// are not notified; the error is only logged.
						for (int i=0; i<MusterEventDetailsActivity.eventListeners.size(); i++) {
							MusterEventDetailsActivity.eventListeners.get(i).offlineSubmit(user);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					loadingDialog.show();
					// Online path: the loading dialog stays up until it is dismissed or a response
					// leads to a refresh; the list is refreshed by musterReportRes.
					requestId = NoticeSender.sendMusterReport(musteringEntity.getGroupId(), musteringEntity.getMusterId(), musteringPointEntity.getSignTime(), user);
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * Asks for confirmation before reporting every selected user, with the selection count
	 * highlighted in the message.
	 */
	public void showMultiReportConfirmDialog(final Map<String, MusterUser> selectedUsers) {
		MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
		builder.setMessage(R.string.send_alert_str29);
		builder.setTitle(R.string.dialog_title);
		builder.setMessageSpanned(Html.fromHtml(getString(R.string.muster_str82).replace("[%1]", "<font color='#0599E9'>"+selectedUsers.size()+"</font >")));
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (Constants.isOffline) {
					Iterator<String> it = selectedUsers.keySet().iterator();
					List<MusterUser> rUsers = new ArrayList<>();
					while (it.hasNext()) {
						String key = it.next();
						MusterUser user = selectedUsers.get(key);
						user.setReportByName(ChatActivity.currentGroup2.getMyNickname());
						user.setReportById(Constants.shortNum);
						user.setReportStatus(1);
						user.setMusterPointId(musteringPointEntity.getSignTime());
						user.setMusterId(musteringEntity.getMusterId());
						user.setGroupId(ChatActivity.currentGroup2.getGroupId());
						// Each user gets its own System.currentTimeMillis() reading, so report
						// times in a batch can differ by a few milliseconds.
						user.setReportTime(System.currentTimeMillis());
						rUsers.add(user);
					}
					MusterReportUsersDao reportDao = new MusterReportUsersDao();
					reportDao.insertMembers(rUsers);
					// The selection is cleared before the refresh, so refreshReportList sees it
					// empty and, in multi mode, disables the button.
					selectedUsers.clear();
					refreshReportList();
					
					try {
						for (int i=0; i<MusterEventDetailsActivity.eventListeners.size(); i++) {
							MusterEventDetailsActivity.eventListeners.get(i).offlineSubmit(rUsers);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (loadingDialog != null) {
						loadingDialog.show();
					}
					// The request is built on the shared thread pool using the live selectedUsers
					// map, which response callbacks may change at the same time; requestId is
					// written from that worker thread.
					LoginActivity.threadPool.execute(new Runnable() {
						public void run() {
							requestId = NoticeSender.sendMusterReportToUsers(musteringEntity.getGroupId(), musteringEntity.getMusterId(), musteringPointEntity.getSignTime(), selectedUsers);
						}
					});
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * Replaces reportedUsers with the DAO's current unreported list, then updates the empty views,
	 * the count, the multi-mode header and any active filter.
	 */
	public void refreshReportList() {
		MusterUsersDao snapshot = new MusterUsersDao();
		List<MusterUser> users = snapshot.getUnReportedList(musteringEntity.getMusterId());
		reportedUsers.clear();
		reportedUsers.addAll(users);
		if (reportedUsers.size() == 0) {
			noDataView.setVisibility(View.VISIBLE);
			userListView.setVisibility(View.GONE);
			addMemberView.setVisibility(View.VISIBLE);
		} else {
			noDataView.setVisibility(View.GONE);
			userListView.setVisibility(View.VISIBLE);
		}
		// The count is set before the header row is inserted, so it counts real users only; for
		// example, 7 users show "7" while the multi-mode list has 8 rows.
		countView.setText(""+reportedUsers.size());
		if (multiMode) {
			if (reportedUsers.size() > 0) {
				MusterUser dMU = new MusterUser();
				dMU.setHeaderItem(true);
				reportedUsers.add(0, dMU);
			}
			// Only disables the button here; enabling is left to the adapter's selection listener.
			if (selectedUsers.size() == 0) {
				multiReportButton.setEnabled(false);
				multiReportButton.setTextColor(Color.parseColor("#9A9FA3"));
			}
		}
		// Reruns filterUsers when the current adapter has search text or departments are chosen,
		// so a filtered view stays filtered after a reload.
		if (!userAdapter.getSearchText().equals("") || !selectedDepartments.isEmpty()) {
			filterUsers(userAdapter.getSearchText());
		}
		// Notifies the adapter that is current at this point, which may be the one filterUsers
		// just created.
		userAdapter.notifyDataSetChanged();
	}
	
	/**
	 * A non-empty keyword takes precedence and filters reportedUsers alone, ignoring
	 * selectedDepartments; an empty keyword falls back to the department filter, or to the full
	 * list if no departments are chosen.
	 */
	public void filterUsers(String keyWords) {
		filteredUsers.clear();
		// The add-member shortcut is hidden first and shown again only when the resulting list is
		// empty.
		addMemberView.setVisibility(View.GONE);
		if (!keyWords.trim().equals("")) {
			for (int i=0; i<reportedUsers.size(); i++) {
				String nickname = reportedUsers.get(i).getNickname();
				String status = reportedUsers.get(i).getStatus();
				String extInfo = reportedUsers.get(i).getExtInfo();
				String email = reportedUsers.get(i).getEmail();
				// Case-insensitive, trimmed substring match on nickname, status, extInfo or email;
				// for example, the keyword "li" matches the nickname "Alice".
				if (nickname.toLowerCase().trim().indexOf(keyWords.toLowerCase().trim()) >= 0 ||
						status.toLowerCase().trim().indexOf(keyWords.toLowerCase().trim()) >= 0 ||
						extInfo.toLowerCase().trim().indexOf(keyWords.toLowerCase().trim()) >= 0 ||
						email.toLowerCase().trim().indexOf(keyWords.toLowerCase().trim()) >= 0) {
					filteredUsers.add(reportedUsers.get(i));
				}
			}
			userAdapter = new MusterUnReportUsersAdapter(this, multiMode, filteredUsers, new MusterUnReportUsersAdapter.OnSelectionChangeListener() {
				
				@Override
				public void onSelectionChanged(Map<String, MusterUser> selectedUsers) {
					if (selectedUsers.size() > 0) {
						multiReportButton.setEnabled(true);
						multiReportButton.setTextColor(Color.parseColor("#0599E9"));
					} else {
						multiReportButton.setEnabled(false);
						multiReportButton.setTextColor(Color.parseColor("#9A9FA3"));
					}
				}
			});
			userAdapter.setSelectedUsers(selectedUsers);
			// The search text is stored on the adapter so that refreshReportList can read it back
			// through getSearchText and reapply it.
			userAdapter.setSearchText(keyWords);
			userListView.setAdapter(userAdapter);
			if (filteredUsers.size() == 0) {
				userListView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
				addMemberView.setVisibility(View.VISIBLE);
			} else {
				userListView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
			}
		} else {
			if (selectedDepartments.isEmpty()) {
				userAdapter = new MusterUnReportUsersAdapter(this, multiMode, reportedUsers, new MusterUnReportUsersAdapter.OnSelectionChangeListener() {
					
					@Override
					public void onSelectionChanged(Map<String, MusterUser> selectedUsers) {
						if (selectedUsers.size() > 0) {
							multiReportButton.setEnabled(true);
							multiReportButton.setTextColor(Color.parseColor("#0599E9"));
						} else {
							multiReportButton.setEnabled(false);
							multiReportButton.setTextColor(Color.parseColor("#9A9FA3"));
						}
					}
				});
				userAdapter.setSelectedUsers(selectedUsers);
				userListView.setAdapter(userAdapter);
				if (reportedUsers.size() == 0) {
					userListView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					addMemberView.setVisibility(View.VISIBLE);
				} else {
					userListView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}
			} else {
				// Keeps the users whose department uuid appears in selectedDepartments.
				filteredUsers.clear();
				for (int i=0; i<reportedUsers.size(); i++) {
					String dUuid = reportedUsers.get(i).getDepartmentUuid();
					if (selectedDepartments.get(dUuid) != null) {
						filteredUsers.add(reportedUsers.get(i));
					}
				}
				userAdapter = new MusterUnReportUsersAdapter(MusterUnReportUsersActivity.this, multiMode, filteredUsers, new MusterUnReportUsersAdapter.OnSelectionChangeListener() {
					
					@Override
					public void onSelectionChanged(Map<String, MusterUser> selectedUsers) {
						if (selectedUsers.size() > 0) {
							multiReportButton.setEnabled(true);
							multiReportButton.setTextColor(Color.parseColor("#0599E9"));
						} else {
							multiReportButton.setEnabled(false);
							multiReportButton.setTextColor(Color.parseColor("#9A9FA3"));
						}
					}
				});
				userAdapter.setSelectedUsers(selectedUsers);
				userListView.setAdapter(userAdapter);
				if (filteredUsers.size() == 0) {
					userListView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					addMemberView.setVisibility(View.VISIBLE);
				} else {
					userListView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	public void musterUserListUpdate() {
	}
	
	/**
	 * Handles a report notification: it takes each reported member id out of selectedUsers, then
	 * schedules a throttled refresh. Any parse error is swallowed and the refresh still happens.
	 */
	@Override
	public void musterReportInfo(final String reportInfo) {
		try {
			JSONObject obj = new JSONObject(new String(reportInfo));
			// group_id, reported_member_num and version are required; a missing one throws and
			// skips the rest of the parsing.
			long group_id = obj.getLong("group_id");
			long reported_member_num = obj.getLong("reported_member_num");
			long version = obj.getLong("version");

			JSONObject report = obj.getJSONObject("report");
			long muster_id = report.getLong("muster_id");
			long muster_point_id = report.getLong("muster_point_id");
			String muster_point_name = report.getString("muster_point_name");
			long report_time = report.getLong("report_time");
			
			if (obj.has("member")) {
				MusterUser data = new MusterUser();
				MusterUser rMU = new MusterUser();
				rMU.setGroupId(group_id);
				rMU.setMusterId(muster_id);
				rMU.setMusterPointName(muster_point_name);
				rMU.setMusterPointId(muster_point_id);
				rMU.setReportTime(report_time);
				rMU.setVersion(version);
				JSONObject mObj = obj.getJSONObject("member");
				if (mObj.has("member_id")) {
					rMU.setUserId(mObj.getLong("member_id"));
				}

				if (mObj.has("member_name")) {
					mObj.getString("member_name");
				}

				// The reporter's id and name default to 0 and "" when absent, and are copied onto
				// every entry built from report_users.
				long loginReportedUserId = 0;
				if (mObj.has("report_by_member_id")) {
					loginReportedUserId = mObj.getLong("report_by_member_id");
					rMU.setReportById(loginReportedUserId);
				}
				String loginReportedUserNickname = "";
				if (mObj.has("report_by_member_name")) {
					loginReportedUserNickname = mObj.getString("report_by_member_name");
					rMU.setReportByName(loginReportedUserNickname);
				}
				if (mObj.has("report_users")) {
					List<MusterUser> currentGroupMembers = new ArrayList<>();
					JSONArray reportUsers = mObj.getJSONArray("report_users");
					for (int j=0; j<reportUsers.length(); j++) {
						JSONObject jsonObject = reportUsers.getJSONObject(j);
						jsonObject.getString("name");
						long userId = jsonObject.getLong("id");
						int memberType = jsonObject.getInt("member_type");
						
						data = new MusterUser();
						data.setMemberType(memberType);
						data.setUserId(userId);
						data.setGroupId(group_id);
						data.setMusterId(muster_id);
						data.setMusterPointName(muster_point_name);
						data.setMusterPointId(muster_point_id);
						data.setReportTime(report_time);
						data.setVersion(version);
						data.setReportById(loginReportedUserId);
						data.setReportByName(loginReportedUserNickname);
						currentGroupMembers.add(data);
						data.toJsonString();
						try {
							if (selectedUsers != null) {
								// Removes the reported member from the current selection so it
								// cannot be submitted a second time; keys are the decimal user id.
								selectedUsers.remove(""+userId);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					rMU.toJsonString();
				}
			}
		} catch (Exception e) {
		}
		
		// Throttle: at most one immediate refresh per 1000 ms. For example, with the last refresh
		// at t=0 and a new event at t=400, a pending what 3 is replaced by one due in 600 ms; if
		// none was pending, one is posted for 1000 ms.
		if (System.currentTimeMillis() - lastRefreshTime >= 1000) {
			lastRefreshTime = System.currentTimeMillis();
			// Any queued delayed refresh is dropped, because the immediate refresh makes it
			// redundant.
			uiHandler.removeMessages(3);
			runOnUiThread(new Runnable() {
				public void run() {
					refreshReportList();
				}
			});
		} else {
			if (uiHandler != null) {
				if (uiHandler.hasMessages(3)) {
					uiHandler.removeMessages(3);
					uiHandler.sendEmptyMessageDelayed(3, 1000 - (System.currentTimeMillis() - lastRefreshTime));
				} else {
					uiHandler.sendEmptyMessageDelayed(3, 1000);
				}
			}
		}
	}
	
	/**
	 * Handles the response to a report request: on result 1 it removes each reported id from
	 * selectedUsers. The list is refreshed whatever the result, even if parsing fails.
	 */
	@Override
	public void musterReportRes(String resInfo) {
		try {
			String str = new String(resInfo);
			JSONObject obj = new JSONObject(str);
			int result = obj.getInt("result");
			String detail = "";
			try {
				// result_desc is optional; when it is missing, detail stays "".
				detail = obj.getString("result_desc");
			} catch (Exception ex) {
			}
			long group_id = obj.getLong("group_id");
			long report_id = obj.getLong("report_id");
			if (result == 1) {

				JSONObject report = obj.getJSONObject("report");
				long muster_id = report.getLong("muster_id");
				long muster_point_id = report.getLong("muster_point_id");
				long report_time = obj.getLong("report_time");
				long report_by_user_id = report.getLong("report_by_user_id");
				String report_by_user_name = report.getString("report_by_user_name");
				JSONArray reportUsers = report.getJSONArray("report_users");
				List<MusterUser> currentGroupMembers = new ArrayList<>();
				for (int i=0; i<reportUsers.length(); i++) {
					JSONObject jsonObject = reportUsers.getJSONObject(i);
					long userId = jsonObject.getLong("id");
					int memberType = jsonObject.getInt("member_type");
					String nickname = jsonObject.getString("name");
					MusterUser member = new MusterUser();
					member.setUserId(userId);
					member.setMemberType(memberType);
					member.setGroupId(group_id);
					member.setMusterId(muster_id);
					try {
						if (selectedUsers != null) {
							selectedUsers.remove(""+userId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					currentGroupMembers.add(member);
				}
			}
		} catch (Exception e) {
		}
		// Runs on the UI thread because refreshReportList updates views.
		runOnUiThread(new Runnable() {
			public void run() {
				refreshReportList();
			}
		});
	}
	
	@Override
	public void offlineSubmit(MusterUser data) {
		// Another screen's offline single report changes the local DAO, so the list is reloaded on
		// the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				refreshReportList();
			}
		});
	}
	
	@Override
	public void offlineSubmit(List<MusterUser> data) {
		// Same reload for an offline batch report.
		runOnUiThread(new Runnable() {
			public void run() {
				refreshReportList();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request code and the result code must be 1 for this screen to close after the
		// add-member screen finishes.
		if (resultCode == 1 && requestCode == 1) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void offlineChanged() {
	}

	@Override
	public void eventStart(String res) {
	}

	/**
	 * Closes this screen when the ended muster id matches the one being displayed; malformed input
	 * is logged and the screen stays open.
	 */
	@Override
	public void eventEnd(String res) {
		try {
			String str = new String(res).trim();
			JSONObject obj = new JSONObject(str);
			long muster_id = obj.getLong("muster_id");
			
			if (musteringEntity != null && muster_id == musteringEntity.getMusterId()) {
				runOnUiThread(new Runnable() {
					public void run() {
						MusterUnReportUsersActivity.this.finish();
					}
				});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * A back press first closes an open department panel; only the next press finishes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if (filterListView != null && filterListView.getVisibility() == View.VISIBLE) {
			filterListView.setVisibility(View.GONE);
		} else {
			finish();
		}
	}
}
