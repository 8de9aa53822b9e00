/*
 * Shows the users of one muster event in a paged view: an unreported list, a reported list and,
 * while the event has no close time and entries are still pending, a third submitting list.
 * onCreate takes the event summary from the intent, initViews builds the pages and the pager,
 * refreshUsers fills them, setupListeners wires the controls, and the first page's server load is
 * requested. Before the close, the lists are reloaded from the local DAO whenever a listener
 * callback reports a change, and handler message 4 holds those refreshes to about one per second.
 * After the close, each list is fetched once from the server when its page is first shown. Each
 * page can be narrowed by a keyword, debounced by 200 ms through MyHandler, or by departments
 * picked in one shared panel whose filterTab says which list it is editing; the filtered copies
 * and the search text kept on each adapter record what a page shows, and item clicks depend on
 * them to pick the right user.
 */
package com.zallania.jalsatec.mustering.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MusterEventFilterDao;
import com.zallania.android.mobile_emergency.app.db.MusterUsersDao;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.BindableOption;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.mustering.adapter.MusterDepFilterAdapter;
import com.zallania.jalsatec.mustering.adapter.MusterUsersAdapter;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.SortUtils;

import api.HttpCallback;
import listener.MusterEventListener;
import logging.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MusterEventListener so that push events about reports, list changes, offline state
 * and event end reach this screen. Each callback that touches views does so through runOnUiThread
 * or the handler, and every list refresh they cause goes through refreshUsers.
 */
public class MusterUsersActivity extends BaseActivity implements MusterEventListener {
	final String logTag = "MusterUsersActivity";
	
	
	/**
	 * Pages handed to the pager adapter, in display order: index 0 is the unreported page, 1 the
	 * reported page and 2 the submitting page once it exists. onPageSelected, the menu buttons and
	 * currentPage all use these same indices.
	 */
	List<View> pageViews;
	View unreportPageView;
	View reportedPageView;
	View submittingPageView;
	View unreportNoDataView;
	View reportedNoDataView;
	View submittingNoDataView;
	View departmentNoDataView;
	TextView unreportTagText;
	TextView reportedTagText;
	TextView submittingTagText;
	TextView unreportFilterCount;
	TextView reportedFilterCount;
	TextView submittingFilterCount;
	TextView submittingMenuCount;
	View unreportMenuButton;
	View reportedMenuButton;
	View submittingMenuButton;
	EditText unreportSearchInput;
	EditText reportedSearchInput;
	EditText submittingSearchInput;
	EditText departmentSearchInput;
	ListView unreportListView;
	ListView reportedListView;
	ListView submittingListView;
	ListView departmentListView;
	TextView unreportUserCount;
	TextView reportedUserCount;
	TextView submittingUserCount;
	/**
	 * Event summary from the "musteringEntity" intent extra. Its group and muster ids key every
	 * DAO and server call, its startTime chooses between local and server data, and its counts
	 * gate the server loads and, after the event, stand in for list sizes.
	 */
	MusterSummary musteringEntity;
	
	/**
	 * Time in milliseconds of the last refresh that musterReportInfo or musterUserListUpdate ran
	 * straight away; the one-second throttle in both methods measures from it.
	 */
	long lastUpdateTime = 0;
	
	/**
	 * True when the intent extra says this screen was opened from the details screen;
	 * onBackPressed then hands control back through the details handler instead of finishing
	 * normally.
	 */
	boolean fromMusterDetails = false;
	
	boolean dataLoaded = false;
	
	/**
	 * These adapters are replaced, not just notified, each time a search or department filter
	 * changes. The keyword set on an adapter through setSearchText is what refreshUsers and the
	 * item click handlers read to tell whether a filtered copy is on screen.
	 */
	MusterUsersAdapter unreportAdapter;
	MusterUsersAdapter reportedAdapter;
	MusterUsersAdapter submittingAdapter;
	
	/**
	 * Pages built so far, 2 or 3. It divides the screen width for the tab indicator, and
	 * refreshUsers builds the submitting page only while it is 2 and refreshes that page only once
	 * it is 3.
	 */
	int pageCount = 0;
	/**
	 * List that the shared department panel is editing: 0 unreported, 1 reported, 2 submitting.
	 * The page filter buttons set it when they open the panel, and the confirm button reads it to
	 * pick which filter map and list to update.
	 */
	int filterTab = 0;
	
	MusterUsersDao musterUserDao;
	
	/**
	 * Created in onCreate on the UI thread, so its messages run there. It carries the debounced
	 * search requests (what 1 to 3) and the throttled refreshes (what 4).
	 */
	MyHandler handler;
	ViewPager viewPager;
	ImageView scrollbarView;
	TextView endText;
	Button confirmFilterButton;
	
	/**
	 * Department options for the filter panel: title holds the name that is shown and searched,
	 * summary holds the uuid. initViews fills it from the stored filter JSON, and a server load
	 * fills it if that left it empty; while it is empty the page filter buttons stay hidden.
	 */
	List<BindableOption> departments = new ArrayList<BindableOption>();
	/**
	 * The three full lists are only ever changed in place with clear and addAll, so adapters built
	 * over these same objects pick up new rows on notifyDataSetChanged.
	 */
	List<MusterUser> unreportUsers = new ArrayList<MusterUser>();
	List<MusterUser> reportedUsers = new ArrayList<MusterUser>();
	List<MusterUser> submittingUsers = new ArrayList<MusterUser>();
	
	View unreportFilterView;
	View reportedFilterView;
	View submittingFilterView;
	View submittingSyncProgress;
	View offlineView;
	TextView clearFilterText;
	ImageView closeFilterButton;
	View filterListView;
	
	/**
	 * Kept in step with the soft keyboard by the global layout listener set up in onResume.
	 * toggleSoftInput flips the keyboard's state, so every handler calls it only while this flag
	 * says the keyboard is up, and sets the flag at once so a second tap before the next layout
	 * pass does not open it again.
	 */
	boolean keyboardHidden = true;
	/**
	 * Makes onResume register the global layout listener only once, although onResume runs on
	 * every return to this screen.
	 */
	boolean layoutListenerAdded = false;
	/**
	 * Panel adapter, rebuilt whenever the panel opens or its search text changes. getSelected
	 * gives the ticks made in the panel, and they reach a page's filter map only when the confirm
	 * button copies them.
	 */
	MusterDepFilterAdapter departmentFilterAdapter;
	
	ImageView backButton;
	View progressView;
	View topMenuView;
	PagerAdapter pagerAdapter;
	TextView commonTitleText;
	
	/**
	 * Width of one tab slot in pixels, the screen width divided by pageCount; the indicator image
	 * is sized to it and slides by multiples of it.
	 */
	int pageWidth = 0;
	/**
	 * Horizontal inset of the indicator inside its slot; because the image is made exactly as wide
	 * as the slot, it works out to 0.
	 */
	float pageOffset = 0;
	/**
	 * Page now shown. onPageSelected reads the old value as the animation start before overwriting
	 * it.
	 */
	int currentPage = 0;
	
	/**
	 * Department filters confirmed for each list, keyed by department uuid. A user passes when get
	 * on its uuid returns non-null, and the map size is the badge count on that page's filter
	 * button.
	 */
	Map<String,String> unreportFilters = new HashMap<String, String>();
	Map<String,String> reportedFilters = new HashMap<String, String>();
	Map<String,String> submittingFilters = new HashMap<String, String>();
	
	/**
	 * Scratch list for the panel's department search, cleared and refilled on every keystroke.
	 */
	List<BindableOption> filteredDepartments = new ArrayList<BindableOption>();
	List<BindableOption> departmentBackup = new ArrayList<BindableOption>();
	List<BindableOption> departmentDraft = new ArrayList<BindableOption>();
	List<BindableOption> departmentCache = new ArrayList<BindableOption>();
	
	/**
	 * Filtered copies shown while a keyword or department filter is active. In that state item
	 * clicks index into these rather than the full lists, so each one must match the adapter on
	 * screen.
	 */
	List<MusterUser> filteredUnreportUsers = new ArrayList<MusterUser>();
	List<MusterUser> filteredReportedUsers = new ArrayList<MusterUser>();
	List<MusterUser> filteredSubmittingUsers = new ArrayList<MusterUser>();
	
	WeakReference<MusterUsersActivity> activityRef;
	/**
	 * Set once the matching server load has been parsed, so later page selections skip the
	 * request. They stay false after a failed or non-success response, and the next selection then
	 * tries again.
	 */
	boolean unreportLoaded = false;
	boolean reportedLoaded = false;
	
	/**
	 * Returns whether anything was hidden, so onBackPressed can use up a back press on dismissing
	 * the progress view alone.
	 */
	public boolean hideProgressView(){
		if(progressView != null && progressView.getVisibility() == View.VISIBLE){
			progressView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
	
	/**
	 * Keeps the tab indicator, the tab text colors and the on-demand server loads in step with the
	 * pager.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// When Constants.isArc is set, the indicator does not move; only the colors and loads
			// below change.
			if(!Constants.isArc){
				// The indicator slides from the old slot to the new one, each slot being
				// offset+pageWidth wide. On a 1080-pixel screen with 3 pages a slot is 360, so
				// going from page 0 to page 2 moves it from 0 to 720. setFillAfter keeps it at the
				// end point, because a TranslateAnimation alone does not move the view.
				float offset = pageOffset*1.0f;
				Animation animation = new TranslateAnimation(currentPage*(offset+pageWidth), arg0*(offset+pageWidth), 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(500);
				scrollbarView.startAnimation(animation);
			}
			// Updated only after the animation is built, since the start point needs the previous
			// page.
			currentPage = arg0;
			if(arg0 == 0){
                unreportTagText.setTextColor(getResources().getColor(R.color.blue_text_color));
                reportedTagText.setTextColor(getResources().getColor(R.color.normal_black_color));
                submittingTagText.setTextColor(getResources().getColor(R.color.normal_black_color));

                // Called on every selection; the load returns at once after its first success or
                // when the summary rules it out, so repeated calls cost nothing.
                loadUnreportedUsers();
			}else if(arg0 == 1){
                unreportTagText.setTextColor(getResources().getColor(R.color.normal_black_color));
                reportedTagText.setTextColor(getResources().getColor(R.color.blue_text_color));
                submittingTagText.setTextColor(getResources().getColor(R.color.normal_black_color));

                loadReportedUsers();
			}else if(arg0 == 2){
                unreportTagText.setTextColor(getResources().getColor(R.color.normal_black_color));
                reportedTagText.setTextColor(getResources().getColor(R.color.normal_black_color));
                submittingTagText.setTextColor(getResources().getColor(R.color.blue_text_color));
			}
			// A page change hides the keyboard so it is not left covering the new page's list.
			if(!keyboardHidden){
                keyboardHidden = true;
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the views are built, so onBackPressed already knows where the screen came
        // from.
        fromMusterDetails = getIntent().getBooleanExtra("isMusterDetailsActivity", false);
        Logger.log("MusterUsersActivity", "isMusterDetailsActivity=" + fromMusterDetails);
        // Registers this screen in the shared Constants context and activity list. onResume claims
        // the context again, and onDestroy removes the list entry.
        Constants.mContext = MusterUsersActivity.this;
        Constants.activities.add(this);
        setContentView(R.layout.activity_muster_users);

        // Required extra: initViews dereferences it straight away for the stored filter lookup, so
        // a missing extra fails at that point.
        musteringEntity = (MusterSummary) getIntent().getSerializableExtra("musteringEntity");
        musterUserDao = new MusterUsersDao();
        // The DAO and the handler must exist before initViews and refreshUsers, which use both.
        handler = new MyHandler(this);

        // Order matters: initViews finds the views and creates the adapters that refreshUsers
        // dereferences, refreshUsers fills the lists before any listener can react to input, and
        // the unreported load covers page 0, the page shown on open.
        initViews();
        refreshUsers();
        setupListeners();
        loadUnreportedUsers();
    }

    /**
     * Attaches listeners to views found by initViews, so it must run after it. The submitting
     * page's search and filter listeners are attached where that page is built; this method
     * handles only its menu button, and only if the layout has one.
     */
    public void setupListeners() {
        // Clear filter button
        clearFilterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Only the panel's ticks are cleared; the page's confirmed filter map keeps its
                // entries until the confirm button is pressed.
                if (departmentFilterAdapter != null) {
                    departmentFilterAdapter.clearSelection();
                }

                // Resetting the panel's search text lets the department search watcher bring back
                // the full department list.
                departmentSearchInput.setText("");
            }
        });

        // Filter list background consumes clicks
        filterListView.setOnClickListener(new View.OnClickListener() {
            // An empty handler still makes the panel background clickable, so taps there end at
            // this view.
            @Override
            public void onClick(View v) {
            }
        });

        // Department search text watcher
        departmentSearchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // The trimmed keyword is read from the field itself rather than from the watcher's
                // arguments.
                String keyWords = departmentSearchInput.getText().toString().trim();
                // Nothing happens until the panel has an adapter with a selection. The selection
                // map is passed into each rebuilt adapter, so ticks made before typing survive
                // every rebuild.
                if (departmentFilterAdapter != null && departmentFilterAdapter.getSelected() != null) {
                    Map<String, String> departmentIds = departmentFilterAdapter.getSelected();
                    if (keyWords.isEmpty()) {
                        // With an empty keyword the panel shows every department again, whichever
                        // list it is editing; the three branches build the same adapter.
                        if (filterTab == 0) {
                            departmentFilterAdapter = new MusterDepFilterAdapter(MusterUsersActivity.this, departments, departmentIds, keyWords);
                            departmentListView.setAdapter(departmentFilterAdapter);
                        } else if (filterTab == 1) {
                            departmentFilterAdapter = new MusterDepFilterAdapter(MusterUsersActivity.this, departments, departmentIds, keyWords);
                            departmentListView.setAdapter(departmentFilterAdapter);
                        } else if (filterTab == 2) {
                            departmentFilterAdapter = new MusterDepFilterAdapter(MusterUsersActivity.this, departments, departmentIds, keyWords);
                            departmentListView.setAdapter(departmentFilterAdapter);
                        }

                        departmentNoDataView.setVisibility(View.GONE);
                        departmentListView.setVisibility(View.VISIBLE);
                    } else {
                        // Case-insensitive substring match on department titles: for example "eng"
                        // keeps "Engineering" and "Site Engineering" and drops "Security".
                        filteredDepartments.clear();
                        for (int position = 0; position < departments.size(); position++) {
                            BindableOption department = departments.get(position);
                            String departmentName = department.getTitle();
                            if (departmentName.trim().toLowerCase().contains(keyWords.toLowerCase())) {
                                filteredDepartments.add(department);
                            }
                        }

                        // Update adapter
                        if (filterTab == 0) {
                            departmentFilterAdapter = new MusterDepFilterAdapter(MusterUsersActivity.this, filteredDepartments, departmentIds, keyWords);
                            departmentListView.setAdapter(departmentFilterAdapter);
                        } else if (filterTab == 1) {
                            departmentFilterAdapter = new MusterDepFilterAdapter(MusterUsersActivity.this, filteredDepartments, departmentIds, keyWords);
                            departmentListView.setAdapter(departmentFilterAdapter);
                        } else if (filterTab == 2) {
                            departmentFilterAdapter = new MusterDepFilterAdapter(MusterUsersActivity.this, filteredDepartments, departmentIds, keyWords);
                            departmentListView.setAdapter(departmentFilterAdapter);
                        }

                        // When nothing matches, the department list is swapped for the panel's
                        // no-data view.
                        if (filteredDepartments.isEmpty()) {
                            departmentListView.setVisibility(View.GONE);
                            departmentNoDataView.setVisibility(View.VISIBLE);
                        } else {
                            departmentNoDataView.setVisibility(View.GONE);
                            departmentListView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Close filter button
        closeFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Closing copies nothing into any filter map; only the confirm button applies the
                // ticks.
                if (filterListView != null && filterListView.getVisibility() == View.VISIBLE) {
                    filterListView.setVisibility(View.GONE);
                }
            }
        });

        // Unreported filter button
        unreportFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Clearing the panel search first means the watcher fires against the previous
                // panel adapter. The new adapter built next starts from this page's confirmed
                // filters with an empty keyword.
                departmentSearchInput.setText("");
                filterListView.setVisibility(View.VISIBLE);
                departmentFilterAdapter = new MusterDepFilterAdapter(MusterUsersActivity.this, departments, unreportFilters, "");
                departmentListView.setAdapter(departmentFilterAdapter);
                // filterTab tells the confirm button which list this panel session belongs to.
                filterTab = 0;
            }
        });

        // Reported filter button
        reportedFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Same steps as the unreported filter button, bound to reportedFilters and
                // filterTab 1.
                departmentSearchInput.setText("");
                filterListView.setVisibility(View.VISIBLE);
                departmentFilterAdapter = new MusterDepFilterAdapter(MusterUsersActivity.this, departments, reportedFilters, "");
                departmentListView.setAdapter(departmentFilterAdapter);
                filterTab = 1;
            }
        });

        // Confirm filter button
        confirmFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The panel closes first, then the page list under it is rebuilt within this same
                // click.
                filterListView.setVisibility(View.GONE);

                if (filterTab == 0) {
                    // Unreported filter
                    if (departmentFilterAdapter != null) {
                        // The page's filters are replaced wholesale by the panel's selection, so
                        // unticking every department turns the filter off.
                        unreportFilters.clear();
                        unreportFilters.putAll(departmentFilterAdapter.getSelected());
                    }

                    // The badge shows how many departments are selected, for example "3" after
                    // ticking three; with none selected it is hidden.
                    if (unreportFilterCount != null) {
                        if (!unreportFilters.isEmpty()) {
                            unreportFilterCount.setVisibility(View.VISIBLE);
                            unreportFilterCount.setText("" + unreportFilters.size());
                        } else {
                            unreportFilterCount.setVisibility(View.GONE);
                        }
                    }

                    // With no department selected, a new adapter goes over the full list. No
                    // keyword comes into it, because the search watcher hides the filter button
                    // while the search box has text.
                    if (unreportFilters.isEmpty()) {
                        unreportAdapter = new MusterUsersAdapter(1, MusterUsersActivity.this, unreportUsers);
                        unreportListView.setAdapter(unreportAdapter);
                        if (unreportUsers.size() == 0) {
                            unreportNoDataView.setVisibility(View.VISIBLE);
                            unreportListView.setVisibility(View.GONE);
                        } else {
                            unreportNoDataView.setVisibility(View.GONE);
                            unreportListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A user is kept when its department uuid is a key in the filters. A user
                        // with no department has a null uuid, and get(null) on this HashMap
                        // returns null, so such users drop out whenever any filter is set.
                        filteredUnreportUsers.clear();
                        for (int position = 0; position < unreportUsers.size(); position++) {
                            String departmentId = unreportUsers.get(position).getDepartmentUuid();
                            if (unreportFilters.get(departmentId) != null) {
                                filteredUnreportUsers.add(unreportUsers.get(position));
                            }
                        }

                        // The adapter is rebuilt because the list it shows changes from the full
                        // list to the filtered copy; the item click handler then indexes
                        // filteredUnreportUsers.
                        unreportAdapter = new MusterUsersAdapter(1, MusterUsersActivity.this, filteredUnreportUsers);
                        unreportListView.setAdapter(unreportAdapter);

                        if (filteredUnreportUsers.size() == 0) {
                            unreportNoDataView.setVisibility(View.VISIBLE);
                            unreportListView.setVisibility(View.GONE);
                        } else {
                            unreportNoDataView.setVisibility(View.GONE);
                            unreportListView.setVisibility(View.VISIBLE);
                        }
                    }

                } else if (filterTab == 1) {
                    // Reported filter
                    if (departmentFilterAdapter != null) {
                        reportedFilters.clear();
                        reportedFilters.putAll(departmentFilterAdapter.getSelected());
                    }

                    if (reportedFilterCount != null) {
                        if (!reportedFilters.isEmpty()) {
                            reportedFilterCount.setVisibility(View.VISIBLE);
                            reportedFilterCount.setText("" + reportedFilters.size());
                        } else {
                            reportedFilterCount.setVisibility(View.GONE);
                        }
                    }

                    // Same steps as the unreported branch, with adapter kind 2 and the reported
                    // lists.
                    if (reportedFilters.isEmpty()) {
                        reportedAdapter = new MusterUsersAdapter(2, MusterUsersActivity.this, reportedUsers);
                        reportedListView.setAdapter(reportedAdapter);
                        if (reportedUsers.isEmpty()) {
                            reportedNoDataView.setVisibility(View.VISIBLE);
                            reportedListView.setVisibility(View.GONE);
                        } else {
                            reportedNoDataView.setVisibility(View.GONE);
                            reportedListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        filteredReportedUsers.clear();
                        for (int position = 0; position < reportedUsers.size(); position++) {
                            String departmentId = reportedUsers.get(position).getDepartmentUuid();
                            if (reportedFilters.get(departmentId) != null) {
                                filteredReportedUsers.add(reportedUsers.get(position));
                            }
                        }

                        reportedAdapter = new MusterUsersAdapter(2, MusterUsersActivity.this, filteredReportedUsers);
                        reportedListView.setAdapter(reportedAdapter);

                        if (filteredReportedUsers.isEmpty()) {
                            reportedNoDataView.setVisibility(View.VISIBLE);
                            reportedListView.setVisibility(View.GONE);
                        } else {
                            reportedNoDataView.setVisibility(View.GONE);
                            reportedListView.setVisibility(View.VISIBLE);
                        }
                    }

                } else if (filterTab == 2) {
                    // Submitting filter
                    if (departmentFilterAdapter != null) {
                        submittingFilters.clear();
                        submittingFilters.putAll(departmentFilterAdapter.getSelected());
                    }

                    if (submittingFilterCount != null) {
                        if (!submittingFilters.isEmpty()) {
                            submittingFilterCount.setVisibility(View.VISIBLE);
                            submittingFilterCount.setText("" + submittingFilters.size());
                        } else {
                            submittingFilterCount.setVisibility(View.GONE);
                        }
                    }

                    // Same steps for the submitting page with adapter kind 3. Only that page's
                    // filter button sets filterTab to 2, so this branch runs only after the page
                    // has been built.
                    if (submittingFilters.isEmpty()) {
                        submittingAdapter = new MusterUsersAdapter(3, MusterUsersActivity.this, submittingUsers);
                        submittingListView.setAdapter(submittingAdapter);
                        if (submittingUsers.size() == 0) {
                            submittingNoDataView.setVisibility(View.VISIBLE);
                            submittingListView.setVisibility(View.GONE);
                        } else {
                            submittingNoDataView.setVisibility(View.GONE);
                            submittingListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        filteredSubmittingUsers.clear();
                        for (int position = 0; position < submittingUsers.size(); position++) {
                            String departmentId = submittingUsers.get(position).getDepartmentUuid();
                            if (submittingFilters.get(departmentId) != null) {
                                filteredSubmittingUsers.add(submittingUsers.get(position));
                            }
                        }

                        submittingAdapter = new MusterUsersAdapter(3, MusterUsersActivity.this, filteredSubmittingUsers);
                        submittingListView.setAdapter(submittingAdapter);

                        if (filteredSubmittingUsers.isEmpty()) {
                            submittingNoDataView.setVisibility(View.VISIBLE);
                            submittingListView.setVisibility(View.GONE);
                        } else {
                            submittingNoDataView.setVisibility(View.GONE);
                            submittingListView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // End event button
        endText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While offline the close request is not sent; only an error dialog appears.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(v.getContext());
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                } else {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(v.getContext());
                    // The resource text carries a [%1] placeholder that is replaced by the event
                    // name wrapped in bold markup, and Html.fromHtml turns that markup into styled
                    // text for the dialog.
                    builder.setMessageSpanned(Html.fromHtml(
                        getString(R.string.muster_str105).replace("[%1]",
                            "<b>" + musteringEntity.getName() + "</b>")
                    ));
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress view goes up before sending. Nothing in this handler
                            // takes it down again, so it stays until it is touched, back is
                            // pressed, or eventEnd finishes the screen for this muster.
                            showProgressView();

                            // tempMsg starts as the group's invite code and spreadMsg as empty. A
                            // non-blank announcement with group share mode 0 replaces tempMsg and
                            // later becomes spreadMsg. Otherwise a non-blank avatar url with a
                            // non-zero share mode becomes spreadMsg, and tempMsg stays the invite
                            // code. With share mode 0 and announcement "Drill", both become
                            // "Drill"; with share mode 1 and an avatar url set, tempMsg is the
                            // invite code and spreadMsg is the url.
                            String tempMsg = ChatActivity.currentGroup2.getInviteCode();
                            int shareMode = 0;
                            int avatarMode = 0;
                            String spreadMsg = "";

                            if (ChatActivity.currentGroup2.getAnnouncement() != null
                                && !ChatActivity.currentGroup2.getAnnouncement().trim().equals("")
                                && ChatActivity.currentGroup2.getShareMode() == 0) {
                                tempMsg = ChatActivity.currentGroup2.getAnnouncement();
                                shareMode = 1;
                            }
                            if (ChatActivity.currentGroup2.getAvatarUrl() != null) {
                                if (!ChatActivity.currentGroup2.getAvatarUrl().trim().equals("")
                                        && ChatActivity.currentGroup2.getShareMode() != 0) {
                                    avatarMode = 1;
                                }
                            }
                            // This checks the local shareMode, not the group's share mode; the
                            // local value is 1 only when the announcement was chosen above.
                            if (shareMode != 0) {
                                spreadMsg = ChatActivity.currentGroup2.getAnnouncement();
                            } else {
                                if (avatarMode != 0) {
                                    spreadMsg = ChatActivity.currentGroup2.getAvatarUrl();
                                }
                            }
                            // Sends the close for this group and muster with the two texts worked
                            // out above. The dialog is dismissed right after, without waiting for
                            // any reply.
                            NoticeSender.sendMusterCloseRequest(
                                musteringEntity.getGroupId(),
                                musteringEntity.getMusterId(),
                                tempMsg,
                                spreadMsg);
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
                }
            }
        });

        // Progress view
        progressView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the progress view hides it, and returning false lets the touch
                // carry on to normal handling, so the user can always dismiss it by touching it.
                hideProgressView();
                return false;
            }
        });

        // Unreport search text watcher
        unreportSearchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While a keyword is typed, the page's filter button is hidden so a department
                // filter cannot be opened over a keyword search. On empty text it comes back only
                // if departments are known.
                if (unreportSearchInput.getText().toString().trim().isEmpty()) {
                    if (!departments.isEmpty()) {
                        unreportFilterView.setVisibility(View.VISIBLE);
                    } else {
                        unreportFilterView.setVisibility(View.GONE);
                    }
                } else {
                    unreportFilterView.setVisibility(View.GONE);
                }

                // Debounce: each keystroke cancels the pending what 1 message and posts a new one
                // 200 ms later, so typing "a12" quickly leads to one filter run with "a12", 200 ms
                // after the last key. The keyword is captured now, when the message is sent.
                Message message = new Message();
                message.what = 1;
                message.getData().putString("keyWords", unreportSearchInput.getText().toString().trim());
                handler.removeMessages(1);
                handler.sendMessageDelayed(message, 200);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Reported search text watcher
        reportedSearchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (reportedSearchInput.getText().toString().trim().isEmpty()) {
                    if (!departments.isEmpty()) {
                        reportedFilterView.setVisibility(View.VISIBLE);
                    } else {
                        reportedFilterView.setVisibility(View.GONE);
                    }
                } else {
                    reportedFilterView.setVisibility(View.GONE);
                }

                // Same debounce as the unreported search, using what 2 and filterReportedUsers.
                Message message = new Message();
                message.what = 2;
                message.getData().putString("keyWords", reportedSearchInput.getText().toString().trim());
                handler.removeMessages(2);
                handler.sendMessageDelayed(message, 200);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Back button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Unreport menu button
        unreportMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Changing the pager item fires onPageSelected, which sets the tab colors and
                // triggers the unreported load.
                viewPager.setCurrentItem(0);
            }
        });

        // Reported menu button
        reportedMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                viewPager.setCurrentItem(1);
                // loadReportedUsers is also called directly here; its loaded flag makes the call
                // return at once after a successful load.
                loadReportedUsers();
            }
        });

        // Submitting menu button
        if (submittingMenuButton != null) {
            // The button is hidden until the submitting page is built; its click only switches the
            // pager to index 2.
            submittingMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!keyboardHidden) {
                        keyboardHidden = true;
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    viewPager.setCurrentItem(2);
                }
            });
        }
    }

    /**
     * Builds the page views and the pager, and is called once, from onCreate. The list pages
     * inflate the same layout and differ in title, adapter kind and backing lists. At this point
     * the user lists are still empty; refreshUsers fills them right after.
     */
    public void initViews() {
        // load filters first
        try {
            MusterEventFilterDao musterEventFilterDao = new MusterEventFilterDao();
            // The stored filter JSON for this group and muster supplies the department options.
            // Only JSONException is caught, and because the list is cleared only after parsing
            // succeeds, a malformed string leaves departments as it was.
            String temp = musterEventFilterDao.getFiltersJson(this.musteringEntity.getGroupId(), this.musteringEntity.getMusterId());
            JSONObject obj = new JSONObject(temp);
            departments.clear();
            if (obj.has("departments")) {
                JSONArray depsArr = obj.getJSONArray("departments");
                for (int i = 0; i < depsArr.length(); i++) {
                    JSONObject dep = depsArr.getJSONObject(i);
                    String depName = dep.getString("name");
                    String depId = dep.getString("uuid");

                    BindableOption depOption = new BindableOption();
                    depOption.setTitle(depName);
                    // The uuid goes into summary and the name into title; the panel search matches
                    // on title.
                    depOption.setSummary(depId);
                    departments.add(depOption);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        clearFilterText = (TextView) findViewById(R.id.tv_clear_filter);
        departmentSearchInput = (EditText) findViewById(R.id.et_department_search_content);
        closeFilterButton = (ImageView) findViewById(R.id.iv_close_filter_view);
        filterListView = findViewById(R.id.filter_list_view);
        departmentListView = (ListView) findViewById(R.id.lv_departments);
        departmentNoDataView = findViewById(R.id.dep_no_data_view);
        confirmFilterButton = (Button) findViewById(R.id.btn_confirm_filter);
        commonTitleText = (TextView) findViewById(R.id.tv_common_title);
        endText = (TextView) findViewById(R.id.tv_end);

        // The static groupEntity of the details screen decides the title text and whether the end
        // button shows. When it is null, or its sort index and revision differ, neither is changed
        // here.
        if (MusterEventDetailsActivity.groupEntity != null
            && MusterEventDetailsActivity.groupEntity.getSortIndex() == 0
            && MusterEventDetailsActivity.groupEntity.getRevision() == 1) {
            commonTitleText.setText(R.string.muster_str31);
            if(MusterEventDetailsActivity.groupEntity.getDisplayOrder()==0)
            {
                endText.setVisibility(View.GONE);
            }else {
                endText.setVisibility(View.VISIBLE);
            }
        }
        backButton = (ImageView) findViewById(R.id.back_btn);
        progressView = findViewById(R.id.progress_view);
        topMenuView = findViewById(R.id.top_menu_view);
        unreportMenuButton = findViewById(R.id.unreport_menu);
        reportedMenuButton = findViewById(R.id.reported_menu);
        submittingMenuButton = findViewById(R.id.submitting_menu);
        submittingMenuCount = (TextView) findViewById(R.id.tv_submitting_menu_count);
        submittingTagText = (TextView) findViewById(R.id.tv_submitting_tag);
        reportedTagText = (TextView) findViewById(R.id.tv_reported_tag);
        unreportTagText = (TextView) findViewById(R.id.tv_unreport_tag);
        // The pager starts on page 0, so that tab starts highlighted; onPageSelected handles later
        // changes.
        unreportTagText.setTextColor(getResources().getColor(R.color.blue_text_color));
        viewPager = (ViewPager) findViewById(R.id.users_viewpager);
        scrollbarView = (ImageView) findViewById(R.id.scrollbar);
        pageViews = new ArrayList<View>();

        // Unreport page
        unreportPageView = getLayoutInflater().inflate(R.layout.muster_users_viewpage_view, null);
        // Every page inflates the same layout, so its child views are looked up through that
        // page's own view; the ids are the same on each page.
        pageViews.add(0, unreportPageView);
        unreportListView = (ListView) unreportPageView.findViewById(R.id.lv_users);
        unreportUserCount = (TextView) unreportPageView.findViewById(R.id.tv_user_count);
        unreportSearchInput = (EditText) unreportPageView.findViewById(R.id.et_search_content);
        unreportFilterView = unreportPageView.findViewById(R.id.filter_view);
        unreportFilterCount = (TextView) unreportPageView.findViewById(R.id.tv_filter_count);

        // The filter button shows only when departments are known.
        if (departments.isEmpty()) {
            unreportFilterView.setVisibility(View.GONE);
        } else {
            unreportFilterView.setVisibility(View.VISIBLE);
        }

        // The filter maps are still empty on this first build, so the badge starts hidden.
        if (!unreportFilters.isEmpty()) {
            unreportFilterCount.setVisibility(View.VISIBLE);
            unreportFilterCount.setText("" + unreportFilters.size());
        } else {
            unreportFilterCount.setVisibility(View.GONE);
        }

        // unreportUsers is empty here, so the count reads 0; refreshUsers, called next in
        // onCreate, sets the real number and color.
        if (unreportUsers.size() > 0) {
            unreportUserCount.setTextColor(Color.parseColor("#FF2424"));
        } else {
            unreportUserCount.setTextColor(Color.parseColor("#C0C4C7"));
        }
        unreportUserCount.setText("" + unreportUsers.size());

        TextView unreportTitle = (TextView) unreportPageView.findViewById(R.id.tv_list_name);
        unreportTitle.setText(R.string.muster_str52);
        unreportNoDataView = unreportPageView.findViewById(R.id.no_data_view);

        // Built over the live unreportUsers object, so refreshUsers can refill that list in place
        // and only notify.
        unreportAdapter = new MusterUsersAdapter(1, this, unreportUsers);
        unreportListView.setAdapter(unreportAdapter);
        unreportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // The position is taken from the full list only when the adapter has no keyword
                // and no department filter is set; otherwise it is taken from
                // filteredUnreportUsers. For example, with a keyword matching the users at
                // full-list indices 4 and 9, tapping row 1 opens the user at index 9.
                if (unreportAdapter.getSearchText().equals("") && unreportFilters.isEmpty()) {
                    MusterUser user = unreportUsers.get(position);
                    // The details screen receives both the chosen user and the event summary as
                    // extras.
                    Intent intent = new Intent(MusterUsersActivity.this, MusterMemberDetailsActivity.class);
                    intent.putExtra("musterUserEntity", user);
                    intent.putExtra("musteringEntity", musteringEntity);
                    startActivity(intent);
                } else {
                    MusterUser user = filteredUnreportUsers.get(position);
                    Intent intent = new Intent(MusterUsersActivity.this, MusterMemberDetailsActivity.class);
                    intent.putExtra("musterUserEntity", user);
                    intent.putExtra("musteringEntity", musteringEntity);
                    startActivity(intent);
                }
            }
        });

        // With no users, the list is swapped for the page's no-data view; every refresh below
        // keeps this rule.
        if (unreportUsers.size() == 0) {
            unreportNoDataView.setVisibility(View.VISIBLE);
            unreportListView.setVisibility(View.GONE);
        } else {
            unreportNoDataView.setVisibility(View.GONE);
            unreportListView.setVisibility(View.VISIBLE);
        }

        // Counts built pages for the width split further down.
        pageCount++;

        // Reported page
        reportedPageView = getLayoutInflater().inflate(R.layout.muster_users_viewpage_view, null);
        // Inserted at index 1, right after the unreported page.
        pageViews.add(1, reportedPageView);
        reportedListView = (ListView) reportedPageView.findViewById(R.id.lv_users);
        reportedUserCount = (TextView) reportedPageView.findViewById(R.id.tv_user_count);
        if (reportedUsers.size() == 0) {
            reportedUserCount.setTextColor(Color.parseColor("#C0C4C7"));
        } else {
            reportedUserCount.setTextColor(Color.parseColor("#666B71"));
        }
        reportedUserCount.setText("" + reportedUsers.size());
        reportedSearchInput = (EditText) reportedPageView.findViewById(R.id.et_search_content);
        reportedFilterView = reportedPageView.findViewById(R.id.filter_view);
        reportedFilterCount = (TextView) reportedPageView.findViewById(R.id.tv_filter_count);

        if (departments.isEmpty()) {
            reportedFilterView.setVisibility(View.GONE);
        } else {
            reportedFilterView.setVisibility(View.VISIBLE);
        }

        if (!reportedFilters.isEmpty()) {
            reportedFilterCount.setVisibility(View.VISIBLE);
            reportedFilterCount.setText("" + reportedFilters.size());
        } else {
            reportedFilterCount.setVisibility(View.GONE);
        }

        TextView reportedTitle = (TextView) reportedPageView.findViewById(R.id.tv_list_name);
        reportedTitle.setText(R.string.muster_str53);
        reportedNoDataView = reportedPageView.findViewById(R.id.no_data_view);

        reportedAdapter = new MusterUsersAdapter(2, this, reportedUsers);
        reportedListView.setAdapter(reportedAdapter);
        reportedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Same position rule as the unreported page, applied to reportedUsers and
                // filteredReportedUsers.
                if (reportedAdapter.getSearchText().equals("") && reportedFilters.isEmpty()) {
                    MusterUser user = reportedUsers.get(position);
                    Intent intent = new Intent(MusterUsersActivity.this, MusterMemberDetailsActivity.class);
                    intent.putExtra("musterUserEntity", user);
                    intent.putExtra("musteringEntity", musteringEntity);
                    startActivity(intent);
                } else {
                    MusterUser user = filteredReportedUsers.get(position);
                    Intent intent = new Intent(MusterUsersActivity.this, MusterMemberDetailsActivity.class);
                    intent.putExtra("musterUserEntity", user);
                    intent.putExtra("musteringEntity", musteringEntity);
                    startActivity(intent);
                }
            }
        });

        if (reportedUsers.size() == 0) {
            reportedNoDataView.setVisibility(View.VISIBLE);
            reportedListView.setVisibility(View.GONE);
        } else {
            reportedNoDataView.setVisibility(View.GONE);
            reportedListView.setVisibility(View.VISIBLE);
        }

        pageCount++;

        // The submitting page exists only while the event has no close time and some entry is
        // pending. On this first build the list is still empty, so refreshUsers adds the page
        // later, repeating these steps, once pending entries appear.
        if (musteringEntity.getStartTime() == 0 && submittingUsers.size() > 0) {
            // Submitting page
            submittingPageView = getLayoutInflater().inflate(R.layout.muster_users_viewpage_view, null);
            // Inserted at index 2, after the two fixed pages.
            pageViews.add(2, submittingPageView);
            submittingSyncProgress = submittingPageView.findViewById(R.id.submitting_syn_progress_view);
            offlineView = submittingPageView.findViewById(R.id.offline_view);
            submittingListView = (ListView) submittingPageView.findViewById(R.id.lv_users);
            submittingUserCount = (TextView) submittingPageView.findViewById(R.id.tv_user_count);
            submittingUserCount.setTextColor(Color.parseColor("#FF2424"));
            submittingUserCount.setText("" + submittingUsers.size());

            if (submittingUsers.size() > 0) {
                submittingMenuCount.setText("" + submittingUsers.size());
                submittingMenuCount.setVisibility(View.VISIBLE);
            } else {
                submittingMenuCount.setVisibility(View.GONE);
            }

            submittingSearchInput = (EditText) submittingPageView.findViewById(R.id.et_search_content);
            submittingFilterView = submittingPageView.findViewById(R.id.filter_view);
            submittingFilterCount = (TextView) submittingPageView.findViewById(R.id.tv_filter_count);

            if (departments.isEmpty()) {
                submittingFilterView.setVisibility(View.GONE);
            } else {
                submittingFilterView.setVisibility(View.VISIBLE);
            }

            if (!submittingFilters.isEmpty()) {
                submittingFilterCount.setVisibility(View.VISIBLE);
                submittingFilterCount.setText("" + submittingFilters.size());
            } else {
                submittingFilterCount.setVisibility(View.GONE);
            }

            // Same debounced search as the other pages, using what 3 and filterSubmittingUsers.
            if (submittingSearchInput != null) {
                submittingSearchInput.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (submittingSearchInput.getText().toString().trim().isEmpty()) {
                            if (!departments.isEmpty()) {
                                submittingFilterView.setVisibility(View.VISIBLE);
                            } else {
                                submittingFilterView.setVisibility(View.GONE);
                            }
                        } else {
                            submittingFilterView.setVisibility(View.GONE);
                        }

                        Message message = new Message();
                        message.what = 3;
                        message.getData().putString("keyWords", submittingSearchInput.getText().toString().trim());
                        handler.removeMessages(3);
                        handler.sendMessageDelayed(message, 200);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }

            // Opens the shared panel on submittingFilters and sets filterTab to 2, so the confirm
            // button updates this list.
            submittingFilterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!keyboardHidden) {
                        keyboardHidden = true;
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    departmentSearchInput.setText("");
                    filterListView.setVisibility(View.VISIBLE);
                    departmentFilterAdapter = new MusterDepFilterAdapter(MusterUsersActivity.this, departments, submittingFilters, "");
                    departmentListView.setAdapter(departmentFilterAdapter);
                    filterTab = 2;
                }
            });

            TextView submittingTitle = (TextView) submittingPageView.findViewById(R.id.tv_list_name);
            submittingTitle.setText(R.string.muster_str54);
            submittingNoDataView = submittingPageView.findViewById(R.id.no_data_view);

            submittingAdapter = new MusterUsersAdapter(3, this, submittingUsers);
            submittingListView.setAdapter(submittingAdapter);
            submittingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!keyboardHidden) {
                        keyboardHidden = true;
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // Same position rule, applied to submittingUsers and filteredSubmittingUsers.
                    if (submittingAdapter.getSearchText().equals("") && submittingFilters.isEmpty()) {
                        MusterUser user = submittingUsers.get(position);
                        Intent intent = new Intent(MusterUsersActivity.this, MusterMemberDetailsActivity.class);
                        intent.putExtra("musterUserEntity", user);
                        intent.putExtra("musteringEntity", musteringEntity);
                        startActivity(intent);
                    } else {
                        MusterUser user = filteredSubmittingUsers.get(position);
                        Intent intent = new Intent(MusterUsersActivity.this, MusterMemberDetailsActivity.class);
                        intent.putExtra("musterUserEntity", user);
                        intent.putExtra("musteringEntity", musteringEntity);
                        startActivity(intent);
                    }
                }
            });

            if (submittingUsers.size() == 0) {
                submittingNoDataView.setVisibility(View.VISIBLE);
                submittingListView.setVisibility(View.GONE);
            } else {
                submittingNoDataView.setVisibility(View.GONE);
                submittingListView.setVisibility(View.VISIBLE);
            }

            // Sets the sync spinner and the offline banner now that those views exist.
            refreshOfflineViews();

            pageCount++;
        } else {
            // Hidden until refreshUsers builds the submitting page and shows the button again.
            submittingMenuButton.setVisibility(View.GONE);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Integer division splits the screen into pageCount slots: 1080 pixels over 2 pages gives
        // 540, over 3 pages gives 360. The indicator is sized to one slot, so pageOffset works out
        // to (540 - 540) / 2 = 0 and the image matrix is moved by 0.
        int screenWidth = metrics.widthPixels;
        pageWidth = screenWidth / pageCount;
        android.view.ViewGroup.LayoutParams params = scrollbarView.getLayoutParams();
        params.width = pageWidth;
        pageOffset = (screenWidth / pageCount - params.width) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(pageOffset, 0);
        scrollbarView.setImageMatrix(matrix);

        // Puts the indicator back on the current page with a zero-distance animation held by
        // setFillAfter; this matters when the slot width changes while a page other than 0 is
        // showing.
        if(currentPage != 0 && !Constants.isArc){
            float offset = pageOffset*1.0f;
            Animation animation = new TranslateAnimation(currentPage*(offset+pageWidth), currentPage*(offset+pageWidth), 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(500);
            scrollbarView.startAnimation(animation);
        }

        // Pager adapter over pageViews. Each page's own view is the object the pager tracks, so
        // isViewFromObject compares identity. getCount follows the list size, which lets
        // refreshUsers add the third page with notifyDataSetChanged.
        pagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(View arg0, int arg1, Object arg2) {
                // Any error while removing a page view is printed and swallowed.
                try {
                    ((ViewPager)arg0).removeView(pageViews.get(arg1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Object instantiateItem(View arg0, int arg1) {
                ((ViewPager)arg0).addView(pageViews.get(arg1));
                // Page views are created once and only attached or detached here, so their lists,
                // inputs and filter badges keep their state while off screen.
                return pageViews.get(arg1);
            }

        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // Starts on the unreported page, matching the highlighted tab and the first load in
        // onCreate.
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onDestroy() {
        // Drops this screen from the shared activity list that onCreate added it to.
        Constants.activities.remove(this);
        super.onDestroy();
    }
    
    /**
     * Fetches the reported list from the server once, and only after the event has a close time
     * and the summary reports at least one reported user. The response is parsed and sorted in the
     * callback, then applied on the UI thread.
     */
    public void loadReportedUsers(){
        if (!reportedLoaded) {
            if (musteringEntity.getReportedCount() > 0 && musteringEntity.getStartTime() > 0) {
                showProgressView();
                HttpAPIUtils.musterReportedUsersReq(musteringEntity.getGroupId(), musteringEntity.getMusterId(), 0, new HttpCallback() {
                            @Override
                            public void http_send_res(String res) {
                                try {
                                    Logger.log(logTag, "musterReportedUsersRes=" + res);
                                    JSONObject obj = new JSONObject(res);
                                    // Any result_code other than 1 is ignored: nothing is shown,
                                    // the loaded flag stays false and the progress view stays up.
                                    int result = obj.getInt("result_code");
                                    if (result == 1) {
                                        final JSONObject data = obj.getJSONObject("data");
                                        // The event version and muster id from the response are
                                        // stamped on every user; the group id comes from the
                                        // summary.
                                        long eventVersion = data.getLong("muster_event_version");
                                        long musterId = data.getLong("muster_event_id");
                                        JSONArray users = data.getJSONArray("users");
                                        final List<MusterUser> newReportedUsers = new ArrayList<MusterUser>();
                                        for (int i = 0; i < users.length(); i++) {
                                            JSONObject userObj = users.getJSONObject(i);
                                            // These fields are required: a missing one throws,
                                            // ends parsing for the whole response, and nothing is
                                            // applied.
                                            long memberId = userObj.getLong("user_id");
                                            long pointId = userObj.getLong("point_id");
                                            long reportTime = userObj.getLong("op_time");
                                            long reportByUserId = userObj.getLong("op_user_id");
                                            String reportByUserName = userObj.getString("op_user_name");
                                            String firstName = userObj.getString("first_name");
                                            String lastName = userObj.getString("last_name");
                                            // Optional fields default to empty text or 0 when
                                            // absent.
                                            String email = "";
                                            String staffId = "";
                                            String comments = "";
                                            long onlineTime = 0;

                                            if (userObj.has("staff_id")){
                                                staffId = userObj.getString("staff_id");
                                            }

                                            if (userObj.has("email")){
                                                email = userObj.getString("email");
                                            }

                                            if(userObj.has("comment")){
                                                comments = userObj.getString("comment");
                                            }

                                            if(userObj.has("last_badge_in_time")){
                                                onlineTime = userObj.getLong("last_badge_in_time");
                                            }

                                            MusterUser muster_user = new MusterUser();

                                            // A malformed department object loses only that user's
                                            // department. The user is still added, and with no
                                            // uuid it fails any department filter.
                                            if(userObj.has("department")){
                                                try{
                                                    JSONObject department = userObj.getJSONObject("department");
                                                    String department_name = department.getString("name");
                                                    String department_uuid = department.getString("uuid");

                                                    muster_user.setDepartmentName(department_name);
                                                    muster_user.setDepartmentUuid(department_uuid);
                                                }catch(JSONException json_err){
                                                    json_err.printStackTrace();
                                                }
                                            }

                                            muster_user.setEmail(email);
                                            muster_user.setStaffId(staffId);
                                            muster_user.setComment(comments);
                                            muster_user.setLastBadgeInTime(onlineTime);
                                            muster_user.setUserId(memberId);
                                            muster_user.setPointId(pointId);
                                            muster_user.setReportTime(reportTime);
                                            muster_user.setReportByUserId(reportByUserId);
                                            muster_user.setReportByUserName(reportByUserName);
                                            muster_user.setMusterId(musterId);
                                            muster_user.setGroupId(musteringEntity.getGroupId());
                                            muster_user.setVersion(eventVersion);
                                            muster_user.setFirstName(firstName);
                                            muster_user.setLastName(lastName);
                                            newReportedUsers.add(muster_user);
                                        }

                                        // Sorted with the shared comparator before display. The
                                        // loaded flag is set here, before the UI update, and also
                                        // when the screen is finishing.
                                        Collections.sort(newReportedUsers, SortUtils.musterUserComparator);
                                        reportedLoaded = true;
                                        // No UI work is done once the screen is finishing.
                                        if (!isFinishing()) {
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    hideProgressView();
                                                    // The list is refilled in place so the adapter built
                                                    // over it shows the rows. This path runs only for
                                                    // events with a close time, so refreshUsers takes
                                                    // its else branch and shows the summary's counts,
                                                    // not this list's size.
                                                    reportedUsers.clear();
                                                    reportedUsers.addAll(newReportedUsers);
                                                    refreshUsers();
                                                    try {
                                                        // The response's filters supply departments only
                                                        // when the stored filter JSON gave none. Only the
                                                        // unreported and reported filter buttons are
                                                        // updated, because the submitting page is built only
                                                        // for events without a close time.
                                                        if (data.has("filters") && departments.isEmpty()) {
                                                            JSONObject filters = data.getJSONObject("filters");

                                                            departments.clear();
                                                            if (filters.has("departments")) {
                                                                JSONArray depsArr = filters.getJSONArray("departments");
                                                                for (int i = 0; i < depsArr.length(); i++) {
                                                                    JSONObject dep = depsArr.getJSONObject(i);
                                                                    String depName = dep.getString("name");
                                                                    String depId = dep.getString("uuid");

                                                                    BindableOption depOption = new BindableOption();
                                                                    depOption.setTitle(depName);
                                                                    depOption.setSummary(depId);
                                                                    departments.add(depOption);
                                                                }
                                                            }

                                                            if (departments.isEmpty()) {
                                                                if (unreportFilterView != null) {
                                                                    unreportFilterView.setVisibility(View.GONE);
                                                                }

                                                                if (reportedFilterView != null) {
                                                                    reportedFilterView.setVisibility(View.GONE);
                                                                }
                                                            } else {
                                                                if (unreportFilterView != null) {
                                                                    unreportFilterView.setVisibility(View.VISIBLE);
                                                                }

                                                                if (reportedFilterView != null) {
                                                                    reportedFilterView.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The base callback's http_send_res runs after every response,
                                // whether or not it parsed.
                                super.http_send_res(res);
                            }
                        }
                );
            }
        }
    }

    /**
     * Mirror of loadReportedUsers for the unreported list, gated on the summary's unreported
     * count. Here each user's type is required, and any exception is caught, not only JSON errors.
     */
    public void loadUnreportedUsers(){
        if (!unreportLoaded) {
            if (musteringEntity.getUnreportedCount() > 0 && musteringEntity.getStartTime() > 0) {
                showProgressView();
                HttpAPIUtils.musterUnReportedUsersReq(musteringEntity.getGroupId(), musteringEntity.getMusterId(), 0, new HttpCallback() {
                            @Override
                            public void http_send_res(String res) {
                                try {
                                    Logger.log(logTag, "musterUnReportedUsersRes data=" + res);
                                    JSONObject obj = new JSONObject(res);
                                    int result = obj.getInt("result_code");
                                    if (result == 1) {
                                        final JSONObject data = obj.getJSONObject("data");
                                        JSONArray users = data.getJSONArray("users");
                                        final List<MusterUser> newUnreportedUsers = new ArrayList<MusterUser>();
                                        for (int i = 0; i < users.length(); i++) {
                                            MusterUser new_muster_user = new MusterUser();
                                            JSONObject userObj = users.getJSONObject(i);
                                            long userId = userObj.getLong("user_id");
                                            // type is stored as the member type; this response
                                            // carries no report fields, so those stay unset on
                                            // unreported users.
                                            int type = userObj.getInt("type");
                                            String firstName = userObj.getString("first_name");
                                            String lastName = userObj.getString("last_name");
                                            String email = "";
                                            String staffId = "";
                                            long onlineTime = 0;

                                            if (userObj.has("staff_id")) {
                                                staffId = userObj.getString("staff_id");
                                            }
                                            if (userObj.has("email")) {
                                                email = userObj.getString("email");
                                            }
                                            if (userObj.has("last_badge_in_time")) {
                                                onlineTime = userObj.getLong("last_badge_in_time");
                                            }

                                            if (userObj.has("department")) {
                                                try {
                                                    JSONObject department = userObj.getJSONObject("department");
                                                    String department_name = department.getString("name");
                                                    String department_uuid = department.getString("uuid");

                                                    new_muster_user.setDepartmentName(department_name);
                                                    new_muster_user.setDepartmentUuid(department_uuid);
                                                } catch (JSONException json_err) {
                                                    json_err.printStackTrace();
                                                }
                                            }
                                            new_muster_user.setEmail(email);
                                            new_muster_user.setStaffId(staffId);
                                            new_muster_user.setLastBadgeInTime(onlineTime);
                                            new_muster_user.setUserId(userId);
                                            new_muster_user.setFirstName(firstName);
                                            new_muster_user.setLastName(lastName);
                                            new_muster_user.setMemberType(type);
                                            newUnreportedUsers.add(new_muster_user);
                                        }

                                        Collections.sort(newUnreportedUsers, SortUtils.musterUserComparator);
                                        unreportLoaded = true;
                                        if (!isFinishing()) {
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    hideProgressView();
                                                    unreportUsers.clear();
                                                    unreportUsers.addAll(newUnreportedUsers);
                                                    refreshUsers();
                                                    try {
                                                        // Same department fallback and filter button update
                                                        // as in the reported load.
                                                        if (data.has("filters") && departments.isEmpty()) {
                                                            JSONObject filters = data.getJSONObject("filters");

                                                            departments.clear();
                                                            if (filters.has("departments")) {
                                                                JSONArray depsArr = filters.getJSONArray("departments");
                                                                for (int i = 0; i < depsArr.length(); i++) {
                                                                    JSONObject dep = depsArr.getJSONObject(i);
                                                                    String depName = dep.getString("name");
                                                                    String depId = dep.getString("uuid");

                                                                    BindableOption depOption = new BindableOption();
                                                                    depOption.setTitle(depName);
                                                                    depOption.setSummary(depId);
                                                                    departments.add(depOption);
                                                                }
                                                            }

                                                            if (departments.isEmpty()) {
                                                                if (unreportFilterView != null) {
                                                                    unreportFilterView.setVisibility(View.GONE);
                                                                }

                                                                if (reportedFilterView != null) {
                                                                    reportedFilterView.setVisibility(View.GONE);
                                                                }
                                                            } else {
                                                                if (unreportFilterView != null) {
                                                                    unreportFilterView.setVisibility(View.VISIBLE);
                                                                }

                                                                if (reportedFilterView != null) {
                                                                    reportedFilterView.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                super.http_send_res(res);
                            }
                        }
                );
            }
        }
    }

    /**
     * Shows the view only if it is GONE; a progress view left INVISIBLE is not changed.
     */
    public void showProgressView(){
        if(progressView != null && progressView.getVisibility() == View.GONE){
            progressView.setVisibility(View.VISIBLE);
        }
    }


    @Override
	protected void onResume() {
		// The shared context is set to this screen again on every resume, because another screen
		// may have set it while this one was in the background.
		Constants.mContext = MusterUsersActivity.this;
		
		final View decorView = getWindow().getDecorView();
        // Guarded so that repeated resumes do not stack listeners on the same view tree.
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // The keyboard counts as hidden when the visible frame is more than 0.8 of the
                // decor view's height. With a 2000-pixel decor view, a 1900-pixel frame gives 0.95
                // (hidden); with 900 pixels taken by the keyboard the frame is 1100 and the ratio
                // 0.55 (shown).
                double heightDifference = (double)(r.bottom - r.top) / decorView.getHeight();
                if (heightDifference > 0.8) {
                    keyboardHidden = true;
                }else{
                    keyboardHidden = false;
                }
                Logger.log("jdoe", "isHidden=" + keyboardHidden);
            }
        });
        }
		
		// Reloads the lists on every return, so they match the local store again after another
		// screen has been on top.
		refreshUsers();
		super.onResume();
		// After the base onResume, a false Constants.isActive closes this screen at once.
		if (!Constants.isActive) {
			finish();
		}
	}
	
	/**
	 * Reloads whatever data the event's state calls for and brings the counts, colors, no-data
	 * views and the optional submitting page into line with it. It runs on the UI thread and is
	 * reached from onCreate, onResume, the handler, the server loads and the listener callbacks.
	 */
	public void refreshUsers(){
		
	    // While the event runs (no close time: the event readers keep the close time as startTime
	    // and the event's id as endTime), the lists are reloaded from the local store. After the
	    // end, the lists are filled by the server loads and only counts from the summary are
	    // refreshed here.
	    if(musteringEntity.getStartTime() == 0){
	        // The three lists are reloaded from the DAO by muster id and refilled in place.
	        List<MusterUser> tmpUnreportUsers = musterUserDao.getUnReportedList(musteringEntity.getMusterId());
	        unreportUsers.clear();
	        unreportUsers.addAll(tmpUnreportUsers);
	        
	        if(musteringEntity.getStartTime() > 0){
	            List<MusterUser> tmpReportedUsers = musterUserDao.getReportedList(musteringEntity.getMusterId(), musteringEntity);
	            reportedUsers.clear();
	            reportedUsers.addAll(tmpReportedUsers);
	        }else{
	            List<MusterUser> tmpReportedUsers = musterUserDao.getReportedList(musteringEntity.getMusterId(), musteringEntity);
	            reportedUsers.clear();
	            reportedUsers.addAll(tmpReportedUsers);
	        }
	        // Pending entries decide both the submitting list and whether the third page gets
	        // built below.
	        List<MusterUser> tmpSubmittingUsers = musterUserDao.getSubmittingList(musteringEntity.getMusterId());
	        submittingUsers.clear();
	        submittingUsers.addAll(tmpSubmittingUsers);
	        
	        // An active keyword or department filter is applied again to the fresh list, with the
	        // keyword read back from the current adapter. filterUnreportedUsers also builds a new
	        // adapter, so the notify call below acts on that one.
	        if (!unreportAdapter.getSearchText().equals("") || !unreportFilters.isEmpty()) {
	            filterUnreportedUsers(unreportAdapter.getSearchText());
            }
	        unreportAdapter.notifyDataSetChanged();
	        // The count always shows the full list size, not the filtered one: with 12 unreported
	        // users and a keyword matching 2, it reads 12.
	        unreportUserCount.setText(""+unreportUsers.size());
	        
	        if (unreportUsers.size() > 0) {
                unreportUserCount.setTextColor(Color.parseColor("#FF2424"));
            } else {
                unreportUserCount.setTextColor(Color.parseColor("#C0C4C7"));
            }
	        
	        if (!unreportAdapter.getSearchText().equals("") || !unreportFilters.isEmpty()) {
	            // filterUnreportedUsers above has already set the views for the filtered list.
	        } else if(unreportUsers.size() == 0){
	            unreportNoDataView.setVisibility(View.VISIBLE);
                unreportListView.setVisibility(View.GONE);
	        }else{
	            unreportNoDataView.setVisibility(View.GONE);
	            unreportListView.setVisibility(View.VISIBLE);
	        }
	        
	        // Same reapply, count, color and no-data rules for the reported page.
	        if (!reportedAdapter.getSearchText().equals("") || !reportedFilters.isEmpty()) {
	            filterReportedUsers(reportedAdapter.getSearchText());
            }
	        reportedAdapter.notifyDataSetChanged();
	        reportedUserCount.setText(""+reportedUsers.size());
	        
	        if (reportedUsers.size() == 0) {
                reportedUserCount.setTextColor(Color.parseColor("#C0C4C7"));
            } else {
                reportedUserCount.setTextColor(Color.parseColor("#666B71"));
            }
	        
	        if (!reportedAdapter.getSearchText().equals("") || !reportedFilters.isEmpty()) {
	            // filterReportedUsers above has already set the views for the filtered list.
	        } else if (reportedUsers.size() == 0) {
                reportedNoDataView.setVisibility(View.VISIBLE);
                reportedListView.setVisibility(View.GONE);
            } else {
                reportedNoDataView.setVisibility(View.GONE);
                reportedListView.setVisibility(View.VISIBLE);
	        }

			// The third page is built once: only when pending entries exist, the page count is
			// still 2 and no submitting page view exists yet. It is inserted at index 2, the pager
			// is notified, it is set up the same way as in initViews, and the tab slots are
			// recomputed for three pages.
			if (musteringEntity.getStartTime() == 0 && submittingUsers.size() > 0 && pageCount == 2) {
				if (submittingPageView == null) {
					// Add the submitting page
					submittingMenuButton.setVisibility(View.VISIBLE);
					submittingPageView = getLayoutInflater().inflate(R.layout.muster_users_viewpage_view, null);
					pageViews.add(2, submittingPageView);
					pagerAdapter.notifyDataSetChanged();
					submittingSyncProgress = submittingPageView.findViewById(R.id.submitting_syn_progress_view);
					offlineView = submittingPageView.findViewById(R.id.offline_view);
					submittingListView = (ListView) submittingPageView.findViewById(R.id.lv_users);
					submittingUserCount = (TextView) submittingPageView.findViewById(R.id.tv_user_count);
					submittingUserCount.setTextColor(Color.parseColor("#FF2424"));
					submittingUserCount.setText("" + submittingUsers.size());

					if (submittingUsers.size() > 0) {
						submittingMenuCount.setText("" + submittingUsers.size());
						submittingMenuCount.setVisibility(View.VISIBLE);
					} else {
						submittingMenuCount.setVisibility(View.GONE);
					}

					submittingSearchInput = (EditText) submittingPageView.findViewById(R.id.et_search_content);
					submittingFilterView = submittingPageView.findViewById(R.id.filter_view);
					submittingFilterCount = (TextView) submittingPageView.findViewById(R.id.tv_filter_count);

					if (departments.isEmpty()) {
						submittingFilterView.setVisibility(View.GONE);
					} else {
						submittingFilterView.setVisibility(View.VISIBLE);
					}

					if (!submittingFilters.isEmpty()) {
						submittingFilterCount.setVisibility(View.VISIBLE);
						submittingFilterCount.setText("" + submittingFilters.size());
					} else {
						submittingFilterCount.setVisibility(View.GONE);
					}

					if (submittingSearchInput != null) {
						submittingSearchInput.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								if (submittingSearchInput.getText().toString().trim().isEmpty()) {
									if (!departments.isEmpty()) {
										submittingFilterView.setVisibility(View.VISIBLE);
									} else {
										submittingFilterView.setVisibility(View.GONE);
									}
								} else {
									submittingFilterView.setVisibility(View.GONE);
								}

								Message message = new Message();
								message.what = 3;
								message.getData().putString("keyWords", submittingSearchInput.getText().toString().trim());
								handler.removeMessages(3);
								handler.sendMessageDelayed(message, 200);
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
							}
						});
					}

					submittingFilterView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!keyboardHidden) {
								keyboardHidden = true;
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}

							departmentSearchInput.setText("");
							filterListView.setVisibility(View.VISIBLE);
							departmentFilterAdapter = new MusterDepFilterAdapter(MusterUsersActivity.this, departments, submittingFilters, "");
							departmentListView.setAdapter(departmentFilterAdapter);
							filterTab = 2;
						}
					});

					TextView submittingTitle = (TextView) submittingPageView.findViewById(R.id.tv_list_name);
					submittingTitle.setText(R.string.muster_str54);
					submittingNoDataView = submittingPageView.findViewById(R.id.no_data_view);

					submittingAdapter = new MusterUsersAdapter(3, this, submittingUsers);
					submittingListView.setAdapter(submittingAdapter);
					submittingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (!keyboardHidden) {
								keyboardHidden = true;
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}

							if (submittingAdapter.getSearchText().equals("") && submittingFilters.isEmpty()) {
								MusterUser user = submittingUsers.get(position);
								Intent intent = new Intent(MusterUsersActivity.this, MusterMemberDetailsActivity.class);
								intent.putExtra("musterUserEntity", user);
								intent.putExtra("musteringEntity", musteringEntity);
								startActivity(intent);
							} else {
								MusterUser user = filteredSubmittingUsers.get(position);
								Intent intent = new Intent(MusterUsersActivity.this, MusterMemberDetailsActivity.class);
								intent.putExtra("musterUserEntity", user);
								intent.putExtra("musteringEntity", musteringEntity);
								startActivity(intent);
							}
						}
					});

					if (submittingUsers.size() == 0) {
						submittingNoDataView.setVisibility(View.VISIBLE);
						submittingListView.setVisibility(View.GONE);
					} else {
						submittingNoDataView.setVisibility(View.GONE);
						submittingListView.setVisibility(View.VISIBLE);
					}

					refreshOfflineViews();

					// Counted before the width split, so the indicator takes a third of the
					// screen: 1080 pixels give 360 per slot.
					pageCount++;

					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					int screenW = metrics.widthPixels;
					pageWidth = screenW / pageCount;
					android.view.ViewGroup.LayoutParams params = scrollbarView.getLayoutParams();
					params.width = pageWidth;
					pageOffset = (screenW / pageCount - params.width) / 2;
					Matrix matrix = new Matrix();
					matrix.postTranslate(pageOffset, 0);
					scrollbarView.setImageMatrix(matrix);

                    // Keeps the indicator on the current page under the new slot width; on page 1
                    // of a 1080-pixel screen it moves from 540 to 360.
                    if(currentPage != 0 && !Constants.isArc){
                        float offset = pageOffset*1.0f;
                        Animation animation = new TranslateAnimation(currentPage*(offset+pageWidth), currentPage*(offset+pageWidth), 0, 0);
                        animation.setFillAfter(true);
                        animation.setDuration(500);
                        scrollbarView.startAnimation(animation);
                    }
                }
			}

			// Once the submitting page exists it is refreshed on every call, even after its list
			// empties. No code here removes it again, so it then shows its no-data view.
			if (pageCount == 3) {
				submittingAdapter.notifyDataSetChanged();
				if (!submittingAdapter.getSearchText().equals("") || !submittingFilters.isEmpty()) {
					filterSubmittingUsers(submittingAdapter.getSearchText());
				}
				submittingUserCount.setText("" + submittingUsers.size());

				if (!submittingAdapter.getSearchText().equals("") || !submittingFilters.isEmpty()) {
					// filterSubmittingUsers above has already set the views for the filtered list.
				} else if (submittingUsers.size() == 0) {
					submittingNoDataView.setVisibility(View.VISIBLE);
					submittingListView.setVisibility(View.GONE);
				} else {
					submittingNoDataView.setVisibility(View.GONE);
					submittingListView.setVisibility(View.VISIBLE);
				}

				if (submittingUsers.size() > 0) {
					submittingMenuCount.setText("" + submittingUsers.size());
					submittingMenuCount.setVisibility(View.VISIBLE);
				} else {
					submittingMenuCount.setVisibility(View.GONE);
				}

				// The sync spinner shows while pending entries exist and the app is online;
				// refreshOfflineViews uses a similar rule based on the DAO's pending count.
				if (submittingUsers.size() > 0 && !Constants.isOffline) {
					submittingSyncProgress.setVisibility(View.VISIBLE);
				} else {
					submittingSyncProgress.setVisibility(View.GONE);
				}
			}
		}else{
            // After the event, the lists are not read from the store here; the counts and no-data
            // views follow the summary's counts. With a reported count of 5 and the download still
            // running, the reported list view is visible but empty until loadReportedUsers fills
            // it.
            unreportAdapter.notifyDataSetChanged();
            unreportUserCount.setText(""+musteringEntity.getUnreportedCount());

            if (musteringEntity.getUnreportedCount() > 0) {
                unreportUserCount.setTextColor(Color.parseColor("#FF2424"));
            } else {
                unreportUserCount.setTextColor(Color.parseColor("#C0C4C7"));
            }

            if (musteringEntity.getUnreportedCount() == 0) {
                unreportNoDataView.setVisibility(View.VISIBLE);
                unreportListView.setVisibility(View.GONE);
            } else {
                unreportNoDataView.setVisibility(View.GONE);
                unreportListView.setVisibility(View.VISIBLE);
            }

            reportedAdapter.notifyDataSetChanged();
            reportedUserCount.setText(""+musteringEntity.getReportedCount());

            if (musteringEntity.getReportedCount() == 0) {
                reportedUserCount.setTextColor(Color.parseColor("#C0C4C7"));
            } else {
                reportedUserCount.setTextColor(Color.parseColor("#666B71"));
            }

            if (musteringEntity.getReportedCount() == 0) {
                reportedNoDataView.setVisibility(View.VISIBLE);
                reportedListView.setVisibility(View.GONE);
            } else {
                reportedNoDataView.setVisibility(View.GONE);
                reportedListView.setVisibility(View.VISIBLE);
            }
        }
	}
	
	/**
	 * Rebuilds what the reported page shows from its full list. With a keyword, a user is kept
	 * when the trimmed, lower-cased keyword occurs in the name, report-by name, staff id or token;
	 * for example "a12" keeps staff id "A1203". The keyword path does not apply the department
	 * filter, and with an empty keyword the page falls back to the department filter or to the
	 * full list.
	 */
	public void filterReportedUsers(String keyWords){
        filteredReportedUsers.clear();

        // The keyword is trimmed again here, so text made of spaces alone counts as no keyword.
        if (!keyWords.trim().equals("")) {
            for (int i = 0; i < reportedUsers.size(); i++) {
                String name = reportedUsers.get(i).getName(); 
                String reportByUserName = reportedUsers.get(i).getReportByUserName();
                String staffId = reportedUsers.get(i).getStaffId();
                String token = reportedUsers.get(i).getToken();

                if (name.toLowerCase().trim().indexOf(keyWords.toLowerCase().trim()) >= 0 || reportByUserName.toLowerCase().trim().indexOf(keyWords.toLowerCase().trim()) >= 0 || staffId.toLowerCase().trim().indexOf(keyWords.toLowerCase().trim()) >= 0 || token.toLowerCase().trim().indexOf(keyWords.toLowerCase().trim()) >= 0) {
                    filteredReportedUsers.add(reportedUsers.get(i));
                }
            }

            // A new adapter is built and the keyword stored on it. refreshUsers and the item click
            // handlers read getSearchText() to tell whether a filtered copy is showing.
            reportedAdapter = new MusterUsersAdapter(2, this, filteredReportedUsers);
            reportedAdapter.setSearchText(keyWords);
            reportedListView.setAdapter(reportedAdapter);

            if (filteredReportedUsers.size() == 0) {
                reportedNoDataView.setVisibility(View.VISIBLE);
                reportedListView.setVisibility(View.GONE);
            } else {
                reportedNoDataView.setVisibility(View.GONE);
                reportedListView.setVisibility(View.VISIBLE);
            }
        } else {
            // No keyword: the adapter is rebuilt without search text, so the click handler indexes
            // the full list unless a department filter is set.
            if (reportedFilters.isEmpty()) {
                reportedAdapter = new MusterUsersAdapter(2, this, reportedUsers);
                reportedListView.setAdapter(reportedAdapter);
                if (reportedUsers.size() == 0) {
                    reportedNoDataView.setVisibility(View.VISIBLE);
                    reportedListView.setVisibility(View.GONE);
                } else {
                    reportedNoDataView.setVisibility(View.GONE);
                    reportedListView.setVisibility(View.VISIBLE);
                }
            } else {
                filteredReportedUsers.clear();
                for (int position = 0; position < reportedUsers.size(); position++) {
                    String departmentId = reportedUsers.get(position).getDepartmentUuid();
                    if (reportedFilters.get(departmentId) != null) {
                        filteredReportedUsers.add(reportedUsers.get(position));
                    }
                }

                reportedAdapter = new MusterUsersAdapter(2, this, filteredReportedUsers);
                reportedListView.setAdapter(reportedAdapter);

                if (filteredReportedUsers.size() == 0) {
                    reportedNoDataView.setVisibility(View.VISIBLE);
                    reportedListView.setVisibility(View.GONE);
                } else {
                    reportedNoDataView.setVisibility(View.GONE);
                    reportedListView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
	
	/**
	 * Same rules as filterReportedUsers, applied to the submitting lists and views. It is reached
	 * only from the submitting search watcher and from refreshUsers once pageCount is 3, so the
	 * page's views exist whenever it runs.
	 */
	public void filterSubmittingUsers(String keyWords){
        filteredSubmittingUsers.clear();

        if (!keyWords.trim().equals("")) {
            for (int i = 0; i < submittingUsers.size(); i++) {
                String name = submittingUsers.get(i).getName(); 
                String reportByUserName = submittingUsers.get(i).getReportByUserName();
                String staffId = submittingUsers.get(i).getStaffId();
                String token = submittingUsers.get(i).getToken();

                if (name.toLowerCase().trim().indexOf(keyWords.toLowerCase().trim()) >= 0 || reportByUserName.toLowerCase().trim().indexOf(keyWords.toLowerCase().trim()) >= 0 || staffId.toLowerCase().trim().indexOf(keyWords.toLowerCase().trim()) >= 0 || token.toLowerCase().trim().indexOf(keyWords.toLowerCase().trim()) >= 0) {
                    filteredSubmittingUsers.add(submittingUsers.get(i));
                }
            }

            submittingAdapter = new MusterUsersAdapter(3, this, filteredSubmittingUsers);
            submittingAdapter.setSearchText(keyWords);
            submittingListView.setAdapter(submittingAdapter);

            if (filteredSubmittingUsers.size() == 0) {
                submittingNoDataView.setVisibility(View.VISIBLE);
                submittingListView.setVisibility(View.GONE);
            } else {
                submittingNoDataView.setVisibility(View.GONE);
                submittingListView.setVisibility(View.VISIBLE);
            }
        } else {
            if (submittingFilters.isEmpty()) {
                submittingAdapter = new MusterUsersAdapter(3, this, submittingUsers);
                submittingListView.setAdapter(submittingAdapter);
                if (submittingUsers.size() == 0) {
                    submittingNoDataView.setVisibility(View.VISIBLE);
                    submittingListView.setVisibility(View.GONE);
                } else {
                    submittingNoDataView.setVisibility(View.GONE);
                    submittingListView.setVisibility(View.VISIBLE);
                }
            } else {
                filteredSubmittingUsers.clear();
                for (int position = 0; position < submittingUsers.size(); position++) {
                    String departmentId = submittingUsers.get(position).getDepartmentUuid();
                    if (submittingFilters.get(departmentId) != null) {
                        filteredSubmittingUsers.add(submittingUsers.get(position));
                    }
                }

                submittingAdapter = new MusterUsersAdapter(3, this, filteredSubmittingUsers);
                submittingListView.setAdapter(submittingAdapter);

                if (filteredSubmittingUsers.size() == 0) {
                    submittingNoDataView.setVisibility(View.VISIBLE);
                    submittingListView.setVisibility(View.GONE);
                } else {
                    submittingNoDataView.setVisibility(View.GONE);
                    submittingListView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
	
	/**
	 * Updates the submitting page's sync spinner and offline banner; each view is skipped while it
	 * has not been built. When online, the spinner follows a fresh DAO count of pending entries
	 * rather than the size of submittingUsers.
	 */
	public void refreshOfflineViews() {
        if (submittingSyncProgress != null) {
            if (Constants.isOffline) {
                submittingSyncProgress.setVisibility(View.GONE);
            } else {
                MusterUsersDao musterUsersDao = new MusterUsersDao();
                long unsubmittedCount = musterUsersDao.getSubmittingCount(musteringEntity.getMusterId());
                if (unsubmittedCount > 0) {
                    submittingSyncProgress.setVisibility(View.VISIBLE);
                } else {
                    submittingSyncProgress.setVisibility(View.GONE);
                }
            }
        }

        if (offlineView != null) {
            if (Constants.isOffline) {
                offlineView.setVisibility(View.VISIBLE);
            } else {
                offlineView.setVisibility(View.GONE);
            }
        }
    }
	
	/**
	 * Same rules as filterReportedUsers for the unreported page. It is called from the debounced
	 * search and from refreshUsers; the keyword path ignores unreportFilters, while the
	 * empty-keyword path applies them.
	 */
	public void filterUnreportedUsers(String keyWords) {
		filteredUnreportUsers.clear();
		
		if (!keyWords.trim().equals("")) {
			for (int i = 0; i < unreportUsers.size(); i++) {
				String name = unreportUsers.get(i).getName(); 
				String reportByUserName = unreportUsers.get(i).getReportByUserName();
				String staffId = unreportUsers.get(i).getStaffId();
				String token = unreportUsers.get(i).getToken();
				
				if (name.toLowerCase().trim().indexOf(keyWords.toLowerCase().trim()) >= 0 || reportByUserName.toLowerCase().trim().indexOf(keyWords.toLowerCase().trim()) >= 0 || staffId.toLowerCase().trim().indexOf(keyWords.toLowerCase().trim()) >= 0 || token.toLowerCase().trim().indexOf(keyWords.toLowerCase().trim()) >= 0) {
					filteredUnreportUsers.add(unreportUsers.get(i));
				}
			}

			// setSearchText marks the adapter as filtered for the click handler and refreshUsers.
			unreportAdapter = new MusterUsersAdapter(1, this, filteredUnreportUsers);
			unreportAdapter.setSearchText(keyWords);
			unreportListView.setAdapter(unreportAdapter);
			
			if (filteredUnreportUsers.size() == 0) {
				unreportNoDataView.setVisibility(View.VISIBLE);
				unreportListView.setVisibility(View.GONE);
			} else {
				unreportNoDataView.setVisibility(View.GONE);
				unreportListView.setVisibility(View.VISIBLE);
			}
		} else {
			if (unreportFilters.isEmpty()) {
				unreportAdapter = new MusterUsersAdapter(1, this, unreportUsers);
				unreportListView.setAdapter(unreportAdapter);
				if (unreportUsers.size() == 0) {
					unreportNoDataView.setVisibility(View.VISIBLE);
					unreportListView.setVisibility(View.GONE);
				} else {
					unreportNoDataView.setVisibility(View.GONE);
					unreportListView.setVisibility(View.VISIBLE);
				}
			} else {
				filteredUnreportUsers.clear();
				for (int position = 0; position < unreportUsers.size(); position++) {
					String departmentId = unreportUsers.get(position).getDepartmentUuid();
					if (unreportFilters.get(departmentId) != null) {
						filteredUnreportUsers.add(unreportUsers.get(position));
					}
				}

				unreportAdapter = new MusterUsersAdapter(1, this, filteredUnreportUsers);
				unreportListView.setAdapter(unreportAdapter);
				
				if (filteredUnreportUsers.size() == 0) {
					unreportNoDataView.setVisibility(View.VISIBLE);
					unreportListView.setVisibility(View.GONE);
				} else {
					unreportNoDataView.setVisibility(View.GONE);
					unreportListView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Static and holding only a weak reference, so delayed search and refresh messages do not keep
	 * a closed screen in memory; a message that arrives after the activity is collected is
	 * dropped.
	 */
	public static class MyHandler extends Handler {

		private WeakReference<MusterUsersActivity> activityRef;

		public MyHandler(MusterUsersActivity musterUsersActivity) {
			activityRef = new WeakReference<MusterUsersActivity>(musterUsersActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			MusterUsersActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// what 1 to 3 carry a keyword for the matching page's filter method; what 4 is the
			// throttled refresh.
			if (msg.what == 1) {
				String keyWords = msg.getData().getString("keyWords");
				activity.filterUnreportedUsers(keyWords);
			}else if (msg.what == 2) {
				String keyWords = msg.getData().getString("keyWords");
				activity.filterReportedUsers(keyWords);
			}else if (msg.what == 3) {
				String keyWords = msg.getData().getString("keyWords");
				activity.filterSubmittingUsers(keyWords);
			}else if (msg.what == 4) {
				activity.refreshUsers();
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Start events are ignored on this screen.
	 */
	@Override
	public void eventStart(String values) {}
	
	@Override
	public void eventEnd(String values) {
		try {
			// Only the muster id is read; if it is this event's id, the screen closes on the UI
			// thread. Parse errors are printed and ignored.
			JSONObject obj = new JSONObject(new String(values).trim());
			long musterId = obj.getLong("muster_id"); 
			if (musteringEntity != null && musterId == musteringEntity.getMusterId()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MusterUsersActivity.this.finish();
					}
				});
			}
		}catch(Exception err){
			err.printStackTrace();
		}
	}
	
	/**
	 * Handles a report notification. Every required field is read before the refresh, so a
	 * malformed message throws, is logged, and causes no refresh. The refresh itself takes its
	 * data from refreshUsers, not from the values parsed here.
	 */
	@Override
	public void musterReportInfo(String values) {
		Logger.log(logTag, "musterReportInfo");
		try{
			JSONObject obj = new JSONObject(new String(values));
			long groupId = obj.getLong("group_id");
			long reportedMemberNum = obj.getLong("reported_member_num");
			long version = obj.getLong("version");
			
			JSONObject report_obj = obj.getJSONObject("report");
			long musterId = report_obj.getLong("muster_id");
			long muster_point_id = report_obj.getLong("muster_point_id");
			String muster_point_name = report_obj.getString("muster_point_name");
			long report_time = report_obj.getLong("report_time");
			
			if(obj.has("member")){
				JSONObject member_obj = null;
				MusterUser muster_user;
	            muster_user = new MusterUser();
	            muster_user.setGroupId(groupId);
	            muster_user.setMusterId(musterId);
	            muster_user.setPointName(muster_point_name);
	            muster_user.setPointId(muster_point_id);
	            muster_user.setReportTime(report_time);
	            muster_user.setVersion(version);
	            
				member_obj = obj.getJSONObject("member");
				
				if(member_obj.has("member_id")){
					long memberId = member_obj.getLong("member_id");
					muster_user.setUserId(memberId);
				}
				if(member_obj.has("member_name")){
					String member_name = member_obj.getString("member_name");
				}
				// The report-by id and name default to 0 and empty text, and are copied onto each
				// user listed under report_users.
				long report_by_member_id = 0;
				String report_by_member_name = "";
				if(member_obj.has("report_by_member_id")){
					report_by_member_id = member_obj.getLong("report_by_member_id");
					muster_user.setReportByUserId(report_by_member_id);
				}
				if(member_obj.has("report_by_member_name")){
					report_by_member_name = member_obj.getString("report_by_member_name");
					muster_user.setReportByUserName(report_by_member_name);
				}
				
				if(member_obj.has("report_users")){
					List<MusterUser> report_users = new ArrayList<MusterUser>();
					JSONArray users_arr = member_obj.getJSONArray("report_users");
					for(int k = 0; k < users_arr.length(); k++){
						JSONObject user_obj = users_arr.getJSONObject(k);
						String user_name = user_obj.getString("name");
						long memberId = user_obj.getLong("id");
						int member_type = user_obj.getInt("member_type");
						
						MusterUser report_user = new MusterUser();
			            report_user.setMemberType(member_type);
			            report_user.setUserId(memberId);
			            report_user.setGroupId(groupId);
			            report_user.setMusterId(musterId);
			            report_user.setPointName(muster_point_name);
			            report_user.setPointId(muster_point_id);
			            report_user.setReportTime(report_time);
			            report_user.setVersion(version);
			            report_user.setReportByUserId(report_by_member_id);
			            report_user.setReportByUserName(report_by_member_name);
			            report_users.add(report_user);
			            
			        }
			    }
			}
			
			// Throttle: at most one immediate refresh per second. If a second has passed since the
			// last immediate refresh, it refreshes now and drops any pending what 4; otherwise it
			// posts what 4 for the rest of the second. With the last refresh at t=0, an event at
			// t=300 posts a refresh for t=1300; another event at t=600 finds it pending and
			// reposts it with 1000-600=400 ms, so it runs at t=1000.
			if (System.currentTimeMillis() - lastUpdateTime >= 1000) {
                lastUpdateTime = System.currentTimeMillis();
                handler.removeMessages(4);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUsers();
                    }
                });
            } else {
                if (handler != null) {
                    if (handler.hasMessages(4)) {
                        handler.removeMessages(4);
                        // Only immediate refreshes update lastUpdateTime; a delayed what 4 refresh
                        // leaves it unchanged.
                        handler.sendEmptyMessageDelayed(4, 1000 - (System.currentTimeMillis() - lastUpdateTime));
                    } else {
                        handler.sendEmptyMessageDelayed(4, 1000);
                    }
                }
            }
		}catch(Exception err){
			Logger.log(logTag, "musterReportInfo error=" + err.toString());
		}
	}
	
	/**
	 * Refreshes after a successful report response, without the one-second throttle; result values
	 * other than 1 do nothing. result_desc is optional and its absence is swallowed by the inner
	 * try, while group_id and report_id are required before the result is even looked at.
	 */
	@Override
	public void musterReportRes(String values) {
		Logger.log(logTag, "musterReportRes");
		try{
			JSONObject obj = new JSONObject(new String(values));
			int result = obj.getInt("result");
			String result_desc = null;
			try {
				result_desc = obj.getString("result_desc");
			} catch (Exception e) {
			}
			long group_id = obj.getLong("group_id");
			long msg_id = obj.getLong("report_id");
			if(result == 1){
				JSONObject report_obj = obj.getJSONObject("report");
				long muster_id = report_obj.getLong("muster_id");
				long muster_time = obj.getLong("report_time");
				long muster_location_id = report_obj.getLong("muster_point_id");	
				long report_by_user_id = report_obj.getLong("report_by_user_id");	
				String report_by_user_name = report_obj.getString("report_by_user_name");
				
				// Each listed user must have id, member_type and name, or the whole response is
				// dropped without a refresh.
				JSONArray report_users_arr = report_obj.getJSONArray("report_users");
				List<MusterUser> report_users = new ArrayList<MusterUser>();
				for(int i = 0; i < report_users_arr.length(); i++){
					JSONObject user_obj = report_users_arr.getJSONObject(i);
					long memberId = user_obj.getLong("id");
					int member_type = user_obj.getInt("member_type");
					String name = user_obj.getString("name");
					
					MusterUser muster_user = new MusterUser();
		            muster_user.setUserId(memberId);
		            muster_user.setMemberType(member_type);
		            muster_user.setGroupId(group_id);
		            muster_user.setMusterId(muster_id);
		            muster_user.setReportTime(muster_time);
		            muster_user.setPointId(muster_location_id);
                    muster_user.setReportByUserId(report_by_user_id);
                    muster_user.setReportByUserName(report_by_user_name);
		            report_users.add(muster_user);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUsers();
					}
				});
			}
		}catch(Exception e){
			Logger.log(logTag, "musterReportRes error=" + e.toString());
		}
	}
	
	/**
	 * Same one-second throttle as musterReportInfo, for list-change notices that carry no data.
	 */
	@Override
	public void musterUserListUpdate() {
		if (System.currentTimeMillis() - lastUpdateTime >= 1000) {
            lastUpdateTime = System.currentTimeMillis();
            handler.removeMessages(4);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUsers();
                }
            });
        } else {
            if (handler != null) {
                if (handler.hasMessages(4)) {
                    handler.removeMessages(4);
                    handler.sendEmptyMessageDelayed(4, 1000 - (System.currentTimeMillis() - lastUpdateTime));
                } else {
                    handler.sendEmptyMessageDelayed(4, 1000);
                }
            }
        }
	}
	
	/**
	 * Only the offline-related views change; the lists are left alone.
	 */
	@Override
	public void offlineChanged() {
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshOfflineViews();
				}
			});
		}
	}
	
	/**
	 * Both overloads refresh the whole screen on the UI thread and skip it once the screen is
	 * finishing; the submitted users passed in are not read.
	 */
	@Override
	public void offlineSubmit(final MusterUser musterUser) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					refreshUsers();
				}
			}
		});
	}
	
	@Override
    public void offlineSubmit(List<MusterUser> musterUser) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    refreshUsers();
                }
            }
        });
    }

	/**
	 * A back press is used up by the first thing it can close: the filter panel, then the progress
	 * view, then, when the screen was opened from the details screen and that screen's handler
	 * exists, a message to that handler instead of leaving. Only otherwise does the default back
	 * behavior run. In every case the keyboard is hidden first.
	 */
	@Override
	public void onBackPressed() {
		if (!keyboardHidden) {
            keyboardHidden = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
		
		if(filterListView != null && filterListView.getVisibility() == View.VISIBLE){
			filterListView.setVisibility(View.GONE);
			return;
		}
		
		if (hideProgressView()) {
			return;
		}
		
		Handler detailsHandler = MusterEventDetailsActivity.myHandler;
		if (detailsHandler != null && fromMusterDetails) {
			detailsHandler.sendEmptyMessage(7);
			return;
		}
		super.onBackPressed();
	}
}
